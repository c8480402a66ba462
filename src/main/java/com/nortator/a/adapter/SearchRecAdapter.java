/*
 * Shows the search page's hot words as a ranked list, each row with its 1-based rank and word. The
 * first three rows get blue text on their own backgrounds, and the rest get white text on a common
 * background. Rows are reused through a holder, setData keeps the caller's list, and addData
 * appends to it or falls back to setData.
 */
package com.nortator.a.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortator.a.R;
import com.nortator.a.datas.QueryHotWordData;

import java.util.ArrayList;

/**
 * 搜索页推荐列表adapter
 * 
 */
public class SearchRecAdapter extends ArrayListAdapter<QueryHotWordData> {
	private LayoutInflater layoutInflater;
	private Resources res;

	public SearchRecAdapter(Activity context) {
		super(context);
		layoutInflater = mContext.getLayoutInflater();
		res = mContext.getResources();
	}

	public void setData(ArrayList<QueryHotWordData> data) {
		// Stores the caller's list itself, so addData appends into that same list.
		mList = data;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<QueryHotWordData> data) {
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
		ViewHolder_comment holder_comment;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.item_search_recomment, null);
			holder_comment = new ViewHolder_comment();
			holder_comment.search_lv_textlv = (RelativeLayout) view.findViewById(R.id.search_lv_textlv);
			holder_comment.search_lv_textid = (TextView) view.findViewById(R.id.search_lv_textid);
			holder_comment.search_lv_textname = (TextView) view.findViewById(R.id.search_lv_textname);
			view.setTag(holder_comment);
		} else {
			holder_comment = (ViewHolder_comment) view.getTag();
		}
		// The rank is position plus one, so the first row shows 1.
		holder_comment.search_lv_textid.setText(String.valueOf(position + 1));

		// Colour and background are set on every bind, because a recycled row from the top three
		// would otherwise keep its blue styling in a lower row.
		if (position == 0) {
			holder_comment.search_lv_textname.setTextColor(res.getColor(R.color.search_blue));
			holder_comment.search_lv_textlv.setBackgroundDrawable(res.getDrawable(R.drawable.search_first_shape));
		} else if (position == 1) {
			holder_comment.search_lv_textname.setTextColor(res.getColor(R.color.search_blue));
			holder_comment.search_lv_textlv.setBackgroundDrawable(res.getDrawable(R.drawable.search_second_shape));
		} else if (position == 2) {
			holder_comment.search_lv_textname.setTextColor(res.getColor(R.color.search_blue));
			holder_comment.search_lv_textlv.setBackgroundDrawable(res.getDrawable(R.drawable.search_third_shape));
		} else {
			holder_comment.search_lv_textname.setTextColor(res.getColor(R.color.white));
			holder_comment.search_lv_textlv.setBackgroundDrawable(res.getDrawable(R.drawable.search_four_shape));
		}
		holder_comment.search_lv_textname.setText(mList.get(position).getWord());
		holder_comment.search_lv_textid.setText(String.valueOf(position + 1));
		return view;

	}

	class ViewHolder_comment {
		RelativeLayout search_lv_textlv;
		TextView search_lv_textname;
		TextView search_lv_textid;
	}

}
