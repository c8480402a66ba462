/*
 * Shows search results as rows of title, author, uploader and poster image, reusing inflated rows
 * through a holder. setData keeps the caller's list itself, addData appends to it for further
 * pages or falls back to setData when none is held, and getListData returns that same list.
 */
package com.nortator.a.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.a.R;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.SearchDetailData;

import java.util.ArrayList;

import me.xiaopan.android.imageloader.ImageLoader;

/**
 * 搜索结果adapter
 * 
 */
public class SearchDetailAdapter extends ArrayListAdapter<SearchDetailData> {
	private LayoutInflater layoutInflater;
	private Resources res;

	public SearchDetailAdapter(Activity context) {
		super(context);
		layoutInflater = mContext.getLayoutInflater();
		res = context.getResources();
	}

	public void setData(ArrayList<SearchDetailData> data) {
		// Keeps the reference, not a copy, so addData and clearData change the caller's list too.
		mList = data;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<SearchDetailData> data) {
		if (mList != null) {
			// Appends into the list last passed to setData.
			mList.addAll(data);
			notifyDataSetChanged();
		} else {
			setData(data);
		}
	}

	public ArrayList<SearchDetailData> getListData() {
		return mList;
	}

	public void clearData() {
		if (mList != null) {
			mList.clear();
			// Notifies only when a list is held.
			notifyDataSetChanged();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder_result holder_result;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.item_search_result, null);
			holder_result = new ViewHolder_result();
			holder_result.author_t = (TextView) view.findViewById(R.id.author_t);
			holder_result.img_search_item = (ImageView) view.findViewById(R.id.img_search_item);
			holder_result.last = (TextView) view.findViewById(R.id.last);
			holder_result.push_person_t = (TextView) view.findViewById(R.id.push_person_t);
			holder_result.title = (TextView) view.findViewById(R.id.title);
			view.setTag(holder_result);
		} else {
			holder_result = (ViewHolder_result) view.getTag();
		}

		holder_result.author_t.setText(mList.get(position).getAuthor());
		// The last field is blanked on every bind, so a recycled row shows no earlier text.
		holder_result.last.setText("");
		holder_result.push_person_t.setText(mList.get(position).getUploader());
		holder_result.title.setText(mList.get(position).getTitle());
		// The poster URL is loaded into the row's image by ImageLoader, using the display options
		// held on the application class.
		ImageLoader.getInstance(mContext).display(mList.get(position).getPoster(), holder_result.img_search_item, NortatorAudioApplication.mDisplayOptions_nomal);
		return view;
	}

	class ViewHolder_result {
		ImageView img_search_item;
		TextView title;
		TextView push_person_t;
		TextView author_t;
		TextView last;
	}

}
