/*
 * Adapter for the category popup grid; each entry is a map whose "itemRadioImg" holds a drawable
 * resource id written as decimal text and whose "itemRadioText" holds the label.
 */
package com.nortator.a.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.a.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分类下拉菜单的格子：itemRadioImg为图片资源id的文本，itemRadioText为分类名
 */
public class StorytellingPopuLvAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HashMap<String, String>> mData;

	public StorytellingPopuLvAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// No holder is kept, so the two child views are looked up again on each bind.
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.item_popup_grid, parent, false);
		}
		// Integer.parseInt throws when "itemRadioImg" is missing or not a decimal int, so every
		// entry needs a valid resource id.
		HashMap<String, String> map = mData.get(position);
		((ImageView) v.findViewById(R.id.popup_item_img)).setImageResource(Integer.parseInt(map.get("itemRadioImg")));
		((TextView) v.findViewById(R.id.popup_item_text)).setText(map.get("itemRadioText"));
		return v;
	}
}
