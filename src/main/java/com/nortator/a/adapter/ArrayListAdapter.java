/*
 * Base adapter over an ArrayList: getCount and getItem treat a null list as empty, getItemId is
 * the position, and setList swaps the list reference and refreshes the attached view.
 */
package com.nortator.a.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 以ArrayList为数据的adapter基类，子类只需实现getView
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
	protected Activity mContext;
	protected ArrayList<T> mList;

	public ArrayListAdapter(Activity context) {
		mContext = context;
	}

	public void setList(ArrayList<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public ArrayList<T> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
