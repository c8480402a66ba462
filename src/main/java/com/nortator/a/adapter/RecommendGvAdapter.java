/*
 * Supplies the cells of a TwoWayView of recommended books. The constructor builds the cell size
 * once from the screen size, and one reflected frame bitmap shared by every cell. getView loads
 * the cover and optional tag image through ImageLoader. Items with a null img_url use the poster
 * URL and alias; all other items use img_url and name.
 */
package com.nortator.a.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortator.a.R;
import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.RecommendGvData;
import com.nortator.a.util.BitmapUtil;
import com.nortator.a.weight.TwoWayView;

import java.util.ArrayList;

import me.xiaopan.android.imageloader.ImageLoader;

public class RecommendGvAdapter extends ArrayListAdapter<RecommendGvData> {

	private ImageLoader mImageLoader;
	private Bitmap mFrameBitmap = null;
	private TwoWayView.LayoutParams param;

	public RecommendGvAdapter(Activity context) {
		super(context);
		mImageLoader = ImageLoader.getInstance(mContext);
		/* 计算整个格子的大小，因为图片的大小是固定的，而屏幕大小不一样，所以用这种方法使其在不同分辨率自动缩放 */
		int gvWidth = context.getWindowManager().getDefaultDisplay().getWidth();

		System.out.println("height------->"
				+ HomeTabPagerScrollerFragmentActivity.screenHeight / 6);
		// Cell width is 5/16 of the display width and height is 1/6 of screenHeight, using integer
		// division: a width of 1080 gives 337 and a screenHeight of 1920 gives 320.
		param = new TwoWayView.LayoutParams(gvWidth * 5 / 16,
				HomeTabPagerScrollerFragmentActivity.screenHeight / 6);
		/* 相框图片实现倒影，让其更接近真图 */
		try {
			// The decoded frame is recycled once the reflected bitmap has been built. If decoding
			// runs out of memory, mFrameBitmap stays null and frames show no image.
			Bitmap frameBitmap = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.book_aframe);
			if (mFrameBitmap == null) {
				mFrameBitmap = BitmapUtil.createReflectedImage(frameBitmap);
			}
			if (frameBitmap != null && !frameBitmap.isRecycled()) {
				frameBitmap.recycle();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the list reference and redraws the cells.
	 */
	public void setData(ArrayList<RecommendGvData> gvdata) {
		mList = gvdata;
		notifyDataSetChanged();
	}

	class ViewHolder {
		RelativeLayout rl_item;
		TextView book_name;
		ImageView book_img;
		ImageView book_aframe;
		ImageView img_tag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			v = mContext.getLayoutInflater().inflate(R.layout.item, null);
			holder = new ViewHolder();
			holder.rl_item = (RelativeLayout) v.findViewById(R.id.rl_item);
			// Set only when a cell is inflated; every cell shares this single params object.
			holder.rl_item.setLayoutParams(param);
			holder.book_name = (TextView) v.findViewById(R.id.ItemText);
			holder.book_img = (ImageView) v.findViewById(R.id.ItemImage);
			holder.book_aframe = (ImageView) v.findViewById(R.id.book_aframe);
			holder.img_tag = (ImageView) v.findViewById(R.id.img_tag);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// A null img_url selects the 180x260 poster and the alias; otherwise the image URL and
		// name are used.
		if (mList.get(position).getImg_url() == null) {
			mImageLoader.display(
					mList.get(position).getPoster_180_260(),
					holder.book_img,
					NortatorAudioApplication.mDisplayOptions_Reflection);
			holder.book_aframe.setImageBitmap(mFrameBitmap);
			holder.book_name.setText(mList.get(position).getAlias());
		} else {
			mImageLoader.display(
					mList.get(position).getImg_url(), holder.book_img,
					NortatorAudioApplication.mDisplayOptions_Reflection);
			holder.book_aframe.setImageBitmap(mFrameBitmap);
			holder.book_name.setText(mList.get(position).getName());
		}
		
		// The tag image is shown only for a non-empty tag URL; otherwise it is set GONE, which
		// also clears a tag left on a recycled cell.
		if (mList.get(position).getTag() != null && !TextUtils.isEmpty(mList.get(position).getTag())) {
			holder.img_tag.setVisibility(View.VISIBLE);
			mImageLoader.display(mList.get(position).getTag(), holder.img_tag, NortatorAudioApplication.mDisplayOptions);
		}else {
			//如果没有tag，动态隐藏
			holder.img_tag.setVisibility(View.GONE);
		}

		return v;
	}
}
