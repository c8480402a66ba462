/*
 * Fills a list of comments, one row per entry, showing the content, nickname, creation time and
 * avatar. Rows are recycled through ViewHolder, and avatars load with this adapter's own display
 * options rather than the app-wide ones.
 */
package com.nortator.a.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.a.R;
import com.nortator.a.datas.CommentsData;

import me.xiaopan.android.imageloader.ImageLoader;
import me.xiaopan.android.imageloader.process.RoundedCornerBitmapProcessor;
import me.xiaopan.android.imageloader.task.display.DisplayOptions;

public class CommentsLvAdapter extends ArrayListAdapter<CommentsData> {

	// 头像
	private DisplayOptions mDisplayOptions;

	public CommentsLvAdapter(Activity context) {
		super(context);
		// default_user appears while loading, on failure and for an empty address; images are
		// cached on disk and in memory, center-cropped and given rounded corners of radius 18.
		mDisplayOptions = new DisplayOptions(context).setLoadingDrawable(R.drawable.default_user).setLoadFailDrawable(R.drawable.default_user)
				.setEmptyUriDrawable(R.drawable.default_user).setEnableDiskCache(true).setEnableMemoryCache(true).setScaleType(ImageView.ScaleType.CENTER_CROP)
				.setProcessor(new RoundedCornerBitmapProcessor(18));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		ViewHolder holder = null;

		if (v == null) {
			// Inflated without a parent, so the layout params on the item layout's root are not
			// applied.
			v = mContext.getLayoutInflater().inflate(R.layout.item_comments_lv, null);

			holder = new ViewHolder();
			holder.img_comments_head = (ImageView) v.findViewById(R.id.img_comments_head);
			holder.tv_comments_content = (TextView) v.findViewById(R.id.tv_comments_content);
			holder.tv_comments_name = (TextView) v.findViewById(R.id.tv_comments_name);
			holder.tv_comments_time = (TextView) v.findViewById(R.id.tv_comments_time);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.tv_comments_content.setText(mList.get(position).getContent());
		holder.tv_comments_name.setText(mList.get(position).getNickname());
		holder.tv_comments_time.setText(mList.get(position).getCreate_time());
		ImageLoader.getInstance(mContext).display(mList.get(position).getAvatar_url(), holder.img_comments_head, mDisplayOptions);

		return v;
	}

	/**
	 * Cached views for one row, kept as the row's tag.
	 */
	class ViewHolder {
		ImageView img_comments_head;
		TextView tv_comments_content, tv_comments_name, tv_comments_time;
	}

}
