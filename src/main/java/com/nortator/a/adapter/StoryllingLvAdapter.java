/*
 * Book list adapter: each row shows poster, title, author and intro from a StorytellingItemData,
 * and tapping it replaces the R.id.container fragment with a DetailPagerScrollerFragment for that
 * book, added to the back stack. Rows are recycled through a ViewHolder kept in the view tag.
 * addData appends a page of results to the list the constructor creates.
 */
package com.nortator.a.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.a.R;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.StorytellingItemData;
import com.nortator.a.fragment.DetailPagerScrollerFragment;

import java.util.ArrayList;

import me.xiaopan.android.imageloader.ImageLoader;

/**
 * 书目列表：一行一本书（封面、书名、作者、简介），点击打开书的详情页
 */
public class StoryllingLvAdapter extends ArrayListAdapter<StorytellingItemData> {
	/**
	 * Fallback category passed to the detail page; DetailThrAdapter can change it.
	 */
	protected String category;
	private FragmentManager mFragmentManager;

	public StoryllingLvAdapter(Activity context, FragmentManager fragmentManager, String category) {
		super(context);
		mFragmentManager = fragmentManager;
		this.category = category;
		// Starts with an empty list so addData can append at once.
		mList = new ArrayList<StorytellingItemData>();
	}

	public void addData(ArrayList<StorytellingItemData> data) {
		// Appends instead of replacing, so loading a further page keeps the earlier rows.
		mList.addAll(data);
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView poster;
		TextView title;
		TextView author;
		TextView intro;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			v = mContext.getLayoutInflater().inflate(R.layout.item_storytelling_lv, parent, false);
			holder = new ViewHolder();
			holder.poster = (ImageView) v.findViewById(R.id.storytelling_item_poster);
			holder.title = (TextView) v.findViewById(R.id.storytelling_item_title);
			holder.author = (TextView) v.findViewById(R.id.storytelling_item_author);
			holder.intro = (TextView) v.findViewById(R.id.storytelling_item_intro);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		final StorytellingItemData item = mList.get(position);
		holder.title.setText(item.getTitle());
		holder.author.setText(item.getAuthor());
		holder.intro.setText(item.getIntro());
		// mDisplayOptions_nomal caches images in memory only, not on disk.
		ImageLoader.getInstance(mContext).display(item.getPoster_180_260(), holder.poster, NortatorAudioApplication.mDisplayOptions_nomal);
		// The listener is set on every bind, so a recycled row opens the book it shows now, not
		// the one it showed before.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openBook(item);
			}
		});
		return v;
	}

	// 打开书的详情页，书自带分类时用它的分类
	private void openBook(StorytellingItemData item) {
		Bundle mB = new Bundle();
		// A book with an empty or null category gets the adapter's category; any other category is
		// passed as is.
		mB.putString("category", TextUtils.isEmpty(item.getCategory()) ? category : item.getCategory());
		mB.putString("bookid", item.getId());
		DetailPagerScrollerFragment fragment = new DetailPagerScrollerFragment();
		fragment.setArguments(mB);
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
		fragmentTransaction.replace(R.id.container, fragment);
		// Added to the back stack, so Back returns to this list.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
}
