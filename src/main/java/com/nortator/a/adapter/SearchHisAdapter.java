/*
 * Lists past search strings, one TextView per row. setData keeps the caller's list itself, and
 * addData appends to it or falls back to setData when none is held.
 */
package com.nortator.a.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.a.R;

import java.util.ArrayList;

/**
 * 搜索历史adapter
 * 
 */
public class SearchHisAdapter extends ArrayListAdapter<String> {
	private LayoutInflater layoutInflater;

	public SearchHisAdapter(Activity mContext) {
		super(mContext);
		layoutInflater = mContext.getLayoutInflater();
	}

	public void setData(ArrayList<String> data) {
		// Keeps the reference, so appends through addData also change the caller's list.
		mList = data;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<String> data) {
		if (mList != null) {
			mList.addAll(data);
			notifyDataSetChanged();
		} else {
			setData(data);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder_history holder;
		// A row view is inflated only when none can be recycled; otherwise its holder comes back
		// from the tag.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.item_search_history, null);
			holder = new ViewHolder_history();
			holder.text_search_his = (TextView) view.findViewById(R.id.text_search_his);
			view.setTag(holder);
		} else {
			holder = (ViewHolder_history) view.getTag();
		}
		holder.text_search_his.setText(mList.get(position));
		return view;

	}

	class ViewHolder_history {
		TextView text_search_his;
	}

}
