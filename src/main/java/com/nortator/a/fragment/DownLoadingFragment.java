/*
 * Lists unfinished download tasks read from Dao and lets the user pause or resume a task, or, in
 * edit mode, select tasks by URL and delete them along with their partial files. Taps reach
 * DownloadService through startService. The service's progress and finish broadcasts, and the
 * other tab's edit notice, arrive at ProgressReceiver, which reloads the list. Edit mode lives in
 * the static editOrNot, which tabEditButton copies into DownloadedFragment.editOrNot before it
 * broadcasts its own notice. The receiver is registered in onCreateView and unregistered in
 * onDestroy.
 */
package com.nortator.a.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortator.a.R;
import com.nortator.a.datas.DownloadInfo;
import com.nortator.a.db.Dao;
import com.nortator.a.service.DownloadService;
import com.nortator.a.util.EditButtonListener;
import com.nortator.a.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 下载中：未完成的任务，点击暂停或继续；编辑时选中后删除（连同已下的部分文件）
 */
public class DownLoadingFragment extends Fragment implements EditButtonListener {
	/** 与DownloadedFragment.editOrNot一起改，两个tab共用一个编辑状态 */
	public static boolean editOrNot = false;

	private ListView lv_downloading;
	private LinearLayout rl_buttons;
	private TextView tv_select_all;
	private ImageView iv_no_content;
	/**
	 * Replaced on every refresh, so the selection is kept by URL in mChecked and survives the
	 * reload.
	 */
	private ArrayList<DownloadInfo> mList = new ArrayList<DownloadInfo>();
	// 选中的任务的url
	private HashSet<String> mChecked = new HashSet<String>();
	private DownloadingAdapter mAdapter = new DownloadingAdapter();
	private ProgressReceiver mReceiver;
	private Dao dao;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the downloaded tab's layout and view ids; only the adapter and the row contents
		// differ.
		View view = inflater.inflate(R.layout.fragment_downloaded, container, false);
		dao = Dao.getInstance(getActivity());
		lv_downloading = (ListView) view.findViewById(R.id.lv_downloaded);
		rl_buttons = (LinearLayout) view.findViewById(R.id.rl_buttons);
		tv_select_all = (TextView) view.findViewById(R.id.tv_select_all);
		iv_no_content = (ImageView) view.findViewById(R.id.iv_no_content);
		lv_downloading.setAdapter(mAdapter);
		setListener(view);
		mReceiver = new ProgressReceiver();
		IntentFilter filter = new IntentFilter(DownloadService.CHANGE_PROGRESS);
		filter.addAction(DownloadService.DOWNLOAD_FINISH);
		// The downloaded tab's edit notice. This fragment sends a different action, so it never
		// receives its own notice.
		filter.addAction("com.downloaded.broadcast.EDIT_NOTIFY");
		getActivity().registerReceiver(mReceiver, filter);
		refresh();
		return view;
	}

	private void refresh() {
		mList = dao.getUnfinishedTasks();
		iv_no_content.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
		rl_buttons.setVisibility(editOrNot ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	private void setListener(View view) {
		view.findViewById(R.id.iv_select_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fewer checked than listed means select all and offer the inverse; otherwise
				// everything is cleared. With 3 rows and 1 checked, a tap checks all 3.
				if (mChecked.size() < mList.size()) {
					for (DownloadInfo info : mList) {
						mChecked.add(info.getUrl());
					}
					tv_select_all.setText("反选");
				} else {
					mChecked.clear();
					tv_select_all.setText("全选");
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		view.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mChecked.isEmpty()) {
					Toast.makeText(getActivity(), "请选中至少一本书", Toast.LENGTH_SHORT).show();
					return;
				}
				new AlertDialog.Builder(getActivity()).setTitle("删除任务")
						.setMessage("确定要删除选中的任务吗？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								delete();
							}
						}).setNegativeButton("否", null).show();
			}
		});
		lv_downloading.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String url = mList.get(position).getUrl();
				if (editOrNot) {
					// remove returns false when the URL was not selected, so this one call toggles
					// the selection.
					if (!mChecked.remove(url)) {
						mChecked.add(url);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// 暂停的继续，等待和下载中的暂停
					Intent intent = new Intent(getActivity(), DownloadService.class);
					intent.putExtra("url", url);
					// pause is true for waiting and downloading tasks and false only for paused
					// ones, so the service resumes a paused task and pauses any other.
					intent.putExtra("pause", mList.get(position).getStatus() != DownloadInfo.STATUS_PAUSE);
					getActivity().startService(intent);
				}
			}
		});
	}

	private void delete() {
		ArrayList<DownloadInfo> list = new ArrayList<DownloadInfo>();
		for (DownloadInfo info : mList) {
			if (mChecked.contains(info.getUrl())) {
				list.add(info);
			}
		}
		// 正在下的任务写进度时发现行已删除，自己停下
		dao.deleteDownload(list);
		Utils.deleteListFile(list);
		mChecked.clear();
		Toast.makeText(getActivity(), "删除成功！", Toast.LENGTH_SHORT).show();
		refresh();
	}

	/**
	 * 切换两个tab的编辑状态，并通知已下载页
	 */
	@Override
	public void tabEditButton() {
		mChecked.clear();
		// Both tabs' flags get the same value, so they agree even though only this tab's flag is
		// toggled.
		editOrNot = !editOrNot;
		DownloadedFragment.editOrNot = editOrNot;
		refresh();
		getActivity().sendBroadcast(new Intent("com.downloading.broadcast.EDIT_NOTIFY"));
	}

	@Override
	public void onPause() {
		// 离开页面时退出编辑
		editOrNot = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	class ProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the other tab's edit notice clears the selection; progress and finish
			// broadcasts keep it and just reload the rows.
			if ("com.downloaded.broadcast.EDIT_NOTIFY".equals(intent.getAction())) {
				mChecked.clear();
			}
			refresh();
		}
	}

	class DownloadingAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_downloaded, parent, false);
				// The play icon is hidden once, when the row view is created; recycled views keep
				// that state.
				convertView.findViewById(R.id.iv_play).setVisibility(View.GONE);
			}
			DownloadInfo info = mList.get(position);
			((TextView) convertView.findViewById(R.id.tv_title)).setText(info.getTitle());
			((TextView) convertView.findViewById(R.id.tv_size)).setText(info.getPercent() + "%");
			TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			// Any status other than paused or downloading is shown as waiting.
			tv_status.setText(info.getStatus() == DownloadInfo.STATUS_PAUSE ? "暂停"
					: info.getStatus() == DownloadInfo.STATUS_DOWNLOADING ? "下载中" : "等待中");
			// The first row hides its divider; INVISIBLE keeps the divider's space.
			convertView.findViewById(R.id.iv_divider).setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
			ImageView iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
			// Checkboxes show only in edit mode, filled when the row's URL is in mChecked.
			iv_check.setVisibility(editOrNot ? View.VISIBLE : View.GONE);
			iv_check.setImageResource(mChecked.contains(info.getUrl()) ? R.drawable.cingle_box_active
					: R.drawable.cingle_box);
			return convertView;
		}
	}
}
