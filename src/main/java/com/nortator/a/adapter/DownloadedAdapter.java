/*
 * Binds each downloaded item to a row and switches every row between play mode and edit mode.
 * Rows, the edit flag and the check states all come from static fields on DownloadedFragment, and
 * playback state comes from MediaService, so the fragment must update those fields and then call
 * notifyDataSetChanged. In play mode, a row whose URL equals MediaService.PLAY_PATH shows the
 * running animation in place of the play icon. In edit mode, the play views are hidden and a
 * checkbox shows the entry at the same index in DownloadedFragment.mCheckOrNotList.
 */
package com.nortator.a.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortator.a.R;
import com.nortator.a.datas.DownloadInfo;
import com.nortator.a.fragment.DownloadedFragment;
import com.nortator.a.service.MediaService;
import com.nortator.a.util.FormatUtil;

import java.util.ArrayList;

/**
 * Adapter whose row count and row contents come from DownloadedFragment.mDownloadInfoList.
 */
public class DownloadedAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<DownloadInfo> mDownloadInfoList = null;
	/**
	 * Assigned only when MediaService.isPlaying is true; the not-playing branch uses whatever an
	 * earlier getView left here, and skips start when it is still null.
	 */
	private AnimationDrawable frameanim;

	public DownloadedAdapter(Context context,
			ArrayList<DownloadInfo> downloadInfoList) {
		super();
		this.mContext = context;
		this.mDownloadInfoList = downloadInfoList;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Counts the static fragment list, so it must stay in step with the list getView indexes, or
	 * get(position) goes out of range.
	 */
	@Override
	public int getCount() {
		return DownloadedFragment.mDownloadInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with no parent, so the row's root layout params are not taken from the
			// list.
			convertView = mInflater.inflate(R.layout.item_downloaded, null);
			holder = new ViewHolder();
			holder.rl_download_play = (RelativeLayout) convertView
					.findViewById(R.id.rl_download_play);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
			holder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
			holder.iv_divider = (ImageView) convertView
					.findViewById(R.id.iv_divider);
			holder.iv_play_anim = (ImageView) convertView
					.findViewById(R.id.iv_play_anim);
			holder.iv_check = (ImageView) convertView
					.findViewById(R.id.iv_check);

			// Caching the holder on the view lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_title.setText(DownloadedFragment.mDownloadInfoList.get(position).getTitle());
		// A fixed prefix is followed by the total size, cast to long and formatted by
		// FormatUtil.formatSize.
		holder.tv_size.setText("\u951f\u65a4\u62f7\u5c0f\u951f\u65a4\u62f7"+FormatUtil.formatSize((long)DownloadedFragment.mDownloadInfoList.get(position).getTotalSize()));
		// Row 0 hides its divider with INVISIBLE, not GONE, so every row keeps the same height.
		holder.iv_divider.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);

		// 试听按钮
		if (DownloadedFragment.editOrNot == false) {
			// Play mode: play icon and status are shown and the checkbox is removed.
			holder.iv_play.setVisibility(View.VISIBLE);
			holder.tv_status.setVisibility(View.VISIBLE);
			holder.iv_check.setVisibility(View.GONE);
			
			if (MediaService.isPlaying) {
				frameanim = (AnimationDrawable) holder.iv_play_anim
						.getBackground();
				String downLoadUrl = DownloadedFragment.mDownloadInfoList.get(
						position).getUrl();
				if (MediaService.PLAY_PATH != "") {
					// The row is matched to the current track by comparing its download URL with
					// MediaService.PLAY_PATH.
					if (MediaService.PLAY_PATH.equals(downLoadUrl)) {
						// 如果这首歌正在播放
						holder.iv_play.setVisibility(View.INVISIBLE);
						holder.iv_play_anim.setVisibility(View.VISIBLE);
						// The background may not be an AnimationDrawable frame set, so start is
						// guarded.
						if (frameanim != null) {
							frameanim.start();
						}
						holder.tv_status.setText("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
					} else {
						holder.iv_play.setVisibility(View.VISIBLE);
						holder.iv_play_anim.setVisibility(View.GONE);
						holder.iv_play.setImageResource(R.drawable.play_detail);
						holder.tv_status.setText("\u951f\u65a4\u62f7\u951f\u65a4\u62f7");

						if (frameanim != null) {
							frameanim.stop();
						}
					}
				}
			} else {
				// If PLAY_PATH is null, equals throws, and the catch block shows the idle play
				// icon and status instead.
				try {
					if (MediaService.PLAY_PATH.equals(DownloadedFragment.mDownloadInfoList
							.get(position).getUrl())) {
						holder.iv_play.setVisibility(View.INVISIBLE);
						holder.iv_play_anim.setVisibility(View.VISIBLE);
						if (frameanim != null) {
							frameanim.start();
						}
						holder.tv_status.setText("\u951f\u65a4\u62f7\u505c\u951f\u65a4\u62f7");
					} else {
						holder.iv_play_anim.setVisibility(View.GONE);
						holder.iv_play.setImageResource(R.drawable.play_detail);
						holder.tv_status.setText("\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
					}
				} catch (Exception e) {
					holder.iv_play_anim.setVisibility(View.INVISIBLE);
					holder.iv_play.setImageResource(R.drawable.play_detail);
					holder.tv_status.setText("\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
					e.printStackTrace();
				}

			}
		} else {
			// Edit mode: all play views are removed and only the checkbox is shown.
			holder.iv_play_anim.setVisibility(View.GONE);
			holder.iv_play.setVisibility(View.GONE);
			holder.tv_status.setVisibility(View.GONE);
			holder.iv_check.setVisibility(View.VISIBLE);
			try {
				// Reads the check state at the same index; if that list is shorter or holds a
				// null, the exception is caught and the checkbox keeps its previous image.
				if (DownloadedFragment.mCheckOrNotList.get(position)) {
					holder.iv_check.setImageResource(R.drawable.cingle_box_active);
				} else {
					holder.iv_check.setImageResource(R.drawable.cingle_box);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	class ViewHolder {
		private RelativeLayout rl_download_play;
		private TextView tv_title;
		private TextView tv_status;
		private TextView tv_size;
		private ImageView iv_play;
		private ImageView iv_divider;
		private ImageView iv_play_anim;
		private ImageView iv_check;
	}

}
