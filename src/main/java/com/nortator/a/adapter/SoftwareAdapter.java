/*
 * Lists apps from the software market by name and logo, and opens a link when an app's download
 * button is tapped. setData keeps a copy of the list. Each bind gives the button a new listener
 * that carries the row's position. jumpToWeb builds the URL with Conn.requestAdVartLog from the
 * app's id, app id and type id and opens it through ACTION_VIEW.
 */
package com.nortator.a.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.a.R;
import com.nortator.a.datas.SoftwareData;
import com.nortator.a.util.Conn;

import java.util.ArrayList;

import me.xiaopan.android.imageloader.ImageLoader;

import org.json.JSONException;

/**
 * 软件市场的adapter
 * 
 */
public class SoftwareAdapter extends ArrayListAdapter<SoftwareData> {
	/**
	 * Holder of the row last bound, shared by every row and overwritten on each getView.
	 */
	private ViewHolder holder;

	public SoftwareAdapter(Activity context) {
		super(context);
	}

	/**
	 * 设置软件市场的数据
	 * @param mSoftwareDatas
	 */
	public void setData(ArrayList<SoftwareData> mSoftwareDatas) {
		if (mSoftwareDatas != null) {
			// A shallow copy, so later changes to the caller's list don't reach this adapter.
			mList = (ArrayList<SoftwareData>) mSoftwareDatas.clone();
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.item_softwaremarket, null);
			holder = new ViewHolder();
			// 软件下载评分
			holder.app_ratingbar = (ImageView) v.findViewById(R.id.app_ratingbar);
			// 下载按钮
			holder.btn_free = (ImageView) v.findViewById(R.id.btn_free);
			// 软件的LOGO
			holder.img_softHead = (ImageView) v.findViewById(R.id.img_softHead);
			// 软件的名称
			holder.tv_softName = (TextView) v.findViewById(R.id.tv_softName);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		holder.tv_softName.setText(mList.get(position).getTitle());
		
		// The app's picture is loaded into the logo view with ImageLoader's default options.
		ImageLoader.getInstance(mContext).display(mList.get(position).getPictrue(), holder.img_softHead);
		// A new listener on each bind, so a recycled button always carries the current row's
		// position.
		holder.btn_free.setOnClickListener(new lvImgListener(position));
		return v;
	}

	/**
	 * 
	 * 下载的点击事件
	 */
	class lvImgListener implements View.OnClickListener {
		private int position;

		/**
		 * @param position
		 */
		public lvImgListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			// Compares the tapped view's id with the button id in the holder last bound; every row
			// uses the same layout id, so any row's button passes.
			if (vid == holder.btn_free.getId()) {
				try {
					jumpToWeb(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	class ViewHolder {

		private ImageView app_ratingbar;

		private ImageView btn_free;

		private TextView tv_softName;

		private ImageView img_softHead;
	}

	/**
	 * 广告的跳转方法
	 * 
	 * @param position
	 * @throws JSONException
	 */
	private void jumpToWeb(int position) throws JSONException {
		String app_id = mList.get(position).getApp_id();
		String type_id = mList.get(position).getType_id();
		String id = mList.get(position).getId();

		String url = Conn.requestAdVartLog(id, app_id, type_id);

		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		// The built URL opens in whatever activity handles ACTION_VIEW for it.
		mContext.startActivity(it);

	}

}
