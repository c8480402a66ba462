/*
 * Lists the finished downloads read from the Dao, with an edit mode for checking and deleting rows
 * and, outside edit mode, a tap that opens the player. init loads the list and builds two
 * structures kept in step with it by index: the static check flags, one per item, and the shared
 * MusicList.list play queue. followList rebuilds both after a deletion or a DOWNLOAD_FINISH
 * broadcast. Edit state lives in the static editOrNot, mirrored into DownLoadingFragment.editOrNot
 * and coordinated across tabs through EDIT_NOTIFY broadcasts. Redraws are requested by sending an
 * empty message to myHandler, which calls notifyDataSetChanged on the adapter.
 */
package com.nortator.a.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortator.a.R;
import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.activity.MusicMainActivity;
import com.nortator.a.adapter.DownloadedAdapter;
import com.nortator.a.datas.DetailEpisode;
import com.nortator.a.datas.DownloadInfo;
import com.nortator.a.db.Dao;
import com.nortator.a.list.MusicList;
import com.nortator.a.service.MediaService;
import com.nortator.a.util.Constants;
import com.nortator.a.util.EditButtonListener;
import com.nortator.a.util.Utils;

import java.util.ArrayList;

public class DownloadedFragment extends Fragment implements EditButtonListener {

	private ListView lv_downloaded;
	private RelativeLayout iv_select_all, iv_delete;
	private LinearLayout rl_buttons;
	/**
	 * Which action the select-all button takes next: true checks every row, false unchecks every
	 * row. tabEditButton resets it to true.
	 */
	private boolean SelectAllOrNonSelect = true;
	/**
	 * Static and public, so it is shared across instances; tabEditButton and onPause set
	 * DownLoadingFragment.editOrNot to the same value.
	 */
	public static boolean editOrNot = false;
	/**
	 * One flag per entry of mDownloadInfoList, matched by index. init, followList and
	 * tabEditButton refill it with false at the list's length, and deleteDownloadTask reads it to
	 * pick the rows to delete.
	 */
	public static ArrayList<Boolean> mCheckOrNotList;
	private DownloadCompleteBroadcastReceiver mDownloadCompleteBroadcastReceiver;
	private DownloadedAdapter mDownloadedAdapter;
	private Dao dao;
	private TextView tv_select_all;
	private myHandler handler;
	private ImageView iv_no_content;

	protected View mMainView;
	/**
	 * Filled from dao.getFinishedTasks(); init hands this same list object to the adapter.
	 */
	public static ArrayList<DownloadInfo> mDownloadInfoList;
	private HomeTabPagerScrollerFragmentActivity mActivity;
	private DetailEpisode mDetailEpisode;
	/**
	 * While true, an item tap reopens the player without extras instead of starting the tapped
	 * download.
	 */
	public static boolean downloaded_isPlaing = false;

	private Intent playIntent;
	private String title;
	private String author;
	private String path;
	private String poster_path;
	private String webPath;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		mActivity = (HomeTabPagerScrollerFragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_downloaded, container,
				false);
		init(view);
		setListener();
		// 绑定广播
		mDownloadCompleteBroadcastReceiver = new DownloadCompleteBroadcastReceiver();
		IntentFilter mChangeProgressFilter = new IntentFilter(
				"com.nortator.broadcast.DOWNLOAD_FINISH");
		mChangeProgressFilter
				.addAction("com.downloading.broadcast.EDIT_NOTIFY");
		mChangeProgressFilter.addAction("com.nortator.broadcast.BEGIN_PLAY");
		mChangeProgressFilter.addAction("com.nortator.broadcast.BEGIN_PAUSE");
		getActivity().registerReceiver(mDownloadCompleteBroadcastReceiver,
				mChangeProgressFilter);
		return view;
	}

	/**
	 * handler is created last in init, and init runs from onCreateView, so the handler exists
	 * before onResume sends its first message.
	 */
	private void init(View view) {
		dao = Dao.getInstance(getActivity());
		mDownloadInfoList = dao.getFinishedTasks();
		mDownloadedAdapter = new DownloadedAdapter(getActivity(),
				mDownloadInfoList);
		lv_downloaded = (ListView) view.findViewById(R.id.lv_downloaded);

		iv_select_all = (RelativeLayout) view.findViewById(R.id.iv_select_all);
		iv_delete = (RelativeLayout) view.findViewById(R.id.iv_delete);
		rl_buttons = (LinearLayout) view.findViewById(R.id.rl_buttons);
		iv_no_content = (ImageView) view.findViewById(R.id.iv_no_content);

		mCheckOrNotList = new ArrayList<Boolean>();
		tv_select_all = (TextView) view.findViewById(R.id.tv_select_all);

		// The shared play queue is emptied before refilling, so afterwards it holds only these
		// downloads, in list order, each with its local path as source file.
		MusicList.list.clear();
		// The footer is a 30dp ImageView with no image set, inside a RelativeLayout. As a footer
		// it takes the list position just after the last item.
		RelativeLayout rl_footer = new RelativeLayout(getActivity());
		ImageView mImageView = new ImageView(getActivity());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Utils.Dp2Px(getActivity(), 30), Utils.Dp2Px(getActivity(), 30));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mImageView.setLayoutParams(params);
		rl_footer.addView(mImageView);
		// The footer is added before setAdapter because older ListView implementations throw if a
		// footer is added after an adapter is set.
		lv_downloaded.addFooterView(rl_footer);
		lv_downloaded.setAdapter(mDownloadedAdapter);

		if (mDownloadInfoList.size() == 0) {
			iv_no_content.setVisibility(View.VISIBLE);
		} else {
			iv_no_content.setVisibility(View.GONE);
		}
		// Example: 3 finished tasks give flags [false, false, false] and three queue episodes, one
		// per task.
		for (int i = 0; i < mDownloadInfoList.size(); i++) {
			mCheckOrNotList.add(false);
			mDetailEpisode = new DetailEpisode();
			mDetailEpisode.setTitle(mDownloadInfoList.get(i).getTitle());
			mDetailEpisode.setSource_file(mDownloadInfoList.get(i)
					.getLocalUrl());
			MusicList.list.add(mDetailEpisode);
		}
		handler = new myHandler();
	}

	@Override
	public void onResume() {
		Log.d(Constants.TAG, "onResume");
		// Refreshes the rows each time the page returns to the foreground, for example after the
		// player activity closes.
		handler.sendEmptyMessage(0);
		super.onResume();
	}

	private void setListener() {
		iv_select_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: with 4 rows the first click sets all 4 flags true and switches the
				// label, and the next click sets them all false and switches it back.
				if (SelectAllOrNonSelect) {
					for (int i = 0; i < mCheckOrNotList.size(); i++) {
						mCheckOrNotList.set(i, true);
					}
					SelectAllOrNonSelect = false;
					tv_select_all.setText("反选");

				} else {
					for (int i = 0; i < mCheckOrNotList.size(); i++) {
						mCheckOrNotList.set(i, false);
					}
					SelectAllOrNonSelect = true;
					tv_select_all.setText("全选");
				}
				handler.sendEmptyMessage(0);
			}

		});

		iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// contains(true) autoboxes the argument and compares with equals, so it finds any
				// checked row.
				if (!mCheckOrNotList.contains(true)) {
					Toast.makeText(getActivity(), "请选中至少一本书",
							Toast.LENGTH_SHORT).show();
				} else {
					// deleteDownloadTask runs only from the positive button; the negative button
					// just dismisses the dialog.
					new AlertDialog.Builder(getActivity())
							.setTitle("删除任务")
							.setMessage("确定要删除选中的任务吗？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											deleteDownloadTask();
											dialog.dismiss();
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				}
			}
		});

		lv_downloaded.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private String webPicSmall;

			private int category;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the footer spacer has no backing item
				if (position >= mDownloadInfoList.size()) {
					return;
				}
				// In edit mode a tap flips that row's flag and redraws; otherwise it opens the
				// player.
				if (editOrNot) {
					if (mCheckOrNotList.get(position)) {
						mCheckOrNotList.set(position, false);
					} else {
						mCheckOrNotList.set(position, true);
					}
					handler.sendEmptyMessage(0);
				} else {
					if (!downloaded_isPlaing) {
						// type and isCircle are static fields on the activity, set before the
						// player starts.
						HomeTabPagerScrollerFragmentActivity.type = "download";
						HomeTabPagerScrollerFragmentActivity.isCircle = false;
						// The thread id and category are sent as strings through + "", along with
						// the item's title, author, local path, web URL and poster URLs.
						int mId = mDownloadInfoList.get(position).getThreadId();

						webPicSmall = mDownloadInfoList.get(position)
								.getPicWebUrlSmall();
						title = mDownloadInfoList.get(position).getTitle();
						author = mDownloadInfoList.get(position).getAuthor();
						path = mDownloadInfoList.get(position).getLocalUrl();
						webPath = mDownloadInfoList.get(position).getUrl();
						poster_path = mDownloadInfoList.get(position)
								.getPicWebUrl();
						category = mDownloadInfoList.get(position)
								.getCategory();
						playIntent = new Intent(getActivity(),
								MusicMainActivity.class);
						playIntent.putExtra("id", mId + "");
						playIntent.putExtra("title", title);
						playIntent.putExtra("author", author);
						playIntent.putExtra("path", path);
						playIntent.putExtra("poster_path", poster_path);
						playIntent.putExtra("webPath", webPath);
						playIntent.putExtra("webPicSmall", webPicSmall);
						playIntent.putExtra("type", "download");
						playIntent.putExtra("page", "main");
						playIntent.putExtra("positon", 0);
						playIntent.putExtra("category", category + "");

						startActivity(playIntent);
					} else {
						// Already playing: the player opens with no extras, after isCircle is set
						// to true.
						HomeTabPagerScrollerFragmentActivity.isCircle = true;
						startActivity(new Intent(getActivity(),
								MusicMainActivity.class));
					}
				}

			}
		});

	}

	/**
	 * The selection is captured on the UI thread, database rows and files are removed in the
	 * background, then the list, the flags and the play queue are updated on the UI thread.
	 */
	public void deleteDownloadTask() {
		new AsyncTask<Void, Void, Void>() {
			private ArrayList<DownloadInfo> mNeed2DeleteDownloadInfoList;

			protected void onPreExecute() {

				// Flags and list share indexes, so the selected items are collected before any
				// removal shifts them. Example: flags [true, false, true] pick items 0 and 2.
				mNeed2DeleteDownloadInfoList = new ArrayList<DownloadInfo>();
				for (int i = 0; i < mCheckOrNotList.size(); i++) {
					if (mCheckOrNotList.get(i)) {
						mNeed2DeleteDownloadInfoList.add(mDownloadInfoList
								.get(i));
					}
				}
				super.onPreExecute();
			};

			@Override
			protected Void doInBackground(Void... params) {
				// The database rows go first, then the files through Utils.deleteListFile, both
				// off the UI thread.
				dao.deleteDownload(mNeed2DeleteDownloadInfoList);

				Utils.deleteListFile(mNeed2DeleteDownloadInfoList);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// removeAll drops every list entry that DownloadInfo.equals matches to a selected
				// item; on the UI thread, which the list view reads it on.
				mDownloadInfoList.removeAll(mNeed2DeleteDownloadInfoList);
				Toast.makeText(mActivity, "删除成功！", Toast.LENGTH_SHORT).show();
				// Rebuilds the flags and the play queue at the new length. For example, 5 items
				// with 2 deleted leave 3 unchecked flags.
				followList();

				// For each deleted item whose getUrl equals MediaService.PLAY_PATH, an episode
				// built from that path and title is removed from the queue (matched by
				// DetailEpisode.equals), a DELETE broadcast is sent, and MediaService is stopped.
				for (int i = 0; i < mNeed2DeleteDownloadInfoList.size(); i++) {

					// Skipped when PLAY_PATH is null, so equals is never called on null.
					if (MediaService.PLAY_PATH != null) {
						if (MediaService.PLAY_PATH
								.equals(mNeed2DeleteDownloadInfoList.get(i)
										.getUrl())) {
							DetailEpisode detailEpisode = new DetailEpisode();
							detailEpisode
									.setSource_file(MediaService.PLAY_PATH);
							detailEpisode
									.setTitle(mNeed2DeleteDownloadInfoList
											.get(i).getTitle());
							MusicList.list.remove(detailEpisode);
							Intent intent = new Intent(
									"com.nortator.broadcast.DELETE");
							mActivity.sendBroadcast(intent);
							Intent stopIntent = new Intent(mActivity,
									MediaService.class);
							mActivity.stopService(stopIntent);
						}
					}
				}
				// The empty-state image follows the list size after removal, for example shown
				// when 2 of 2 items were deleted.
				if (mDownloadInfoList.size() == 0) {
					iv_no_content.setVisibility(View.VISIBLE);
				} else {
					iv_no_content.setVisibility(View.GONE);
				}
				handler.sendEmptyMessage(0);
			}

		}.execute();
	}

	/**
	 * The flags and the play queue follow mDownloadInfoList, as init builds them: one unchecked
	 * flag and one episode per finished download.
	 */
	private void followList() {
		// Both structures are cleared first, so calling this twice in a row leaves the same
		// lengths, not doubled ones.
		mCheckOrNotList.clear();
		MusicList.list.clear();
		for (int i = 0; i < mDownloadInfoList.size(); i++) {
			mCheckOrNotList.add(false);
			mDetailEpisode = new DetailEpisode();
			mDetailEpisode.setTitle(mDownloadInfoList.get(i).getTitle());
			mDetailEpisode.setSource_file(mDownloadInfoList.get(i).getLocalUrl());
			MusicList.list.add(mDetailEpisode);
		}
	}

	@Override
	public void tabEditButton() {
		// Entering and leaving edit mode both start with every row unchecked and the button set to
		// select-all.
		mCheckOrNotList.clear();
		SelectAllOrNonSelect = true;
		tv_select_all.setText("全选");
		for (int i = 0; i < mDownloadInfoList.size(); i++) {
			mCheckOrNotList.add(false);
		}
		// Toggles edit mode: showing or hiding the button bar and setting the flag here and in
		// DownLoadingFragment together.
		if (editOrNot) {
			rl_buttons.setVisibility(View.GONE);
			editOrNot = false;
			DownLoadingFragment.editOrNot = false;
		} else {
			rl_buttons.setVisibility(View.VISIBLE);
			iv_select_all.setVisibility(View.VISIBLE);
			iv_delete.setVisibility(View.VISIBLE);
			editOrNot = true;
			DownLoadingFragment.editOrNot = true;
		}
		// The ABOVE rule is set again on each call. addRule replaces the rule's anchor instead of
		// adding to it, so repeated calls do not pile up.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lv_downloaded.getLayoutParams();
		lp.addRule(RelativeLayout.ABOVE, R.id.rl_buttons);
		lv_downloaded.setLayoutParams(lp);
		handler.sendEmptyMessage(0);

		// The action begins com.downloaded, which this fragment's filter does not include, so only
		// other receivers get it.
		Intent editNotifyIntent = new Intent(
				"com.downloaded.broadcast.EDIT_NOTIFY");
		getActivity().sendBroadcast(editNotifyIntent);
	}

	@Override
	public void onPause() {
		// Leaving the page always turns edit mode off, for both tabs, and hides the edit bar.
		editOrNot = false;
		DownLoadingFragment.editOrNot = false;
		rl_buttons.setVisibility(View.GONE);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in onCreateView.
		getActivity().unregisterReceiver(mDownloadCompleteBroadcastReceiver);
		super.onDestroy();
	}

	public class DownloadCompleteBroadcastReceiver extends BroadcastReceiver {
		String DOWNLOAD_FINISH = "com.nortator.broadcast.DOWNLOAD_FINISH";
		String EDIT_NOTIFY = "com.downloading.broadcast.EDIT_NOTIFY";
		String BEGIN_PLAY = "com.nortator.broadcast.BEGIN_PLAY";
		String BEGIN_PAUSE = "com.nortator.broadcast.BEGIN_PAUSE";

		public void onReceive(Context context, Intent intent) {
			// A finished download reloads the list from the database and rebuilds the flags and
			// the play queue.
			if (intent.getAction().equals(DOWNLOAD_FINISH)) {
				mDownloadInfoList = dao.getFinishedTasks();
				followList();
			}
			// Shows or hides the edit bar to match the current editOrNot, then sets the same ABOVE
			// rule as tabEditButton.
			if (intent.getAction().equals(EDIT_NOTIFY)) {
				Log.d(Constants.TAG, "已下载界面接受到广播-->");
				if (editOrNot) {
					rl_buttons.setVisibility(View.VISIBLE);
					iv_select_all.setVisibility(View.VISIBLE);
					iv_delete.setVisibility(View.VISIBLE);
				} else {
					Log.d(Constants.TAG, "已下载界面-----显示按钮-->");
					rl_buttons.setVisibility(View.GONE);
				}
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lv_downloaded
						.getLayoutParams();
				lp.addRule(RelativeLayout.ABOVE, R.id.rl_buttons);
				lv_downloaded.setLayoutParams(lp);
				handler.sendEmptyMessage(0);
			}
			if (intent.getAction().equals(BEGIN_PLAY)) {
			}
			if (intent.getAction().equals(BEGIN_PAUSE)) {
			}
			// Runs for each of the four actions: a redraw and an update of the empty-state image
			// from the current list size.
			handler.sendEmptyMessage(0);
			if (mDownloadInfoList.size() == 0) {
				iv_no_content.setVisibility(View.VISIBLE);
			} else {
				iv_no_content.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Built on the UI thread in init with the no-argument constructor, so its messages run on that
	 * thread's looper. Every message is handled the same way, whatever its what value.
	 */
	class myHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mDownloadedAdapter.notifyDataSetChanged();
		}

	}
}
