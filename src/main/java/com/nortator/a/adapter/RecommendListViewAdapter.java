/*
 * Binds the recommend page's rows and routes taps made inside them. Each row is a category title
 * over a horizontal TwoWayView of books, and each strip has its own RecommendGvAdapter. getView
 * tags each strip with its row index and restores the strip's scroll position from the row data.
 * onScrollStateChanged writes that position back, and the click and scroll callbacks use the tag
 * to find their row. On the first bind after setData, saveData builds the title and category lists
 * that moreClick and HandIntent pass to the storytelling fragment. Book taps open a detail
 * fragment through addFragment and ad items open their URL; both paths first check the network and
 * show the no-connection layout when it is down.
 */
package com.nortator.a.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortator.a.R;
import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.datas.IntentStorytellingData;
import com.nortator.a.datas.RecommendListViewData;
import com.nortator.a.fragment.DetailPagerScrollerFragment;
import com.nortator.a.fragment.StorytellingPagerScrollerFragment;
import com.nortator.a.util.Constants;
import com.nortator.a.util.NetUtil;
import com.nortator.a.util.Utils;
import com.nortator.a.weight.PullToRefreshListView;
import com.nortator.a.weight.TwoWayView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 推荐页listView的adapter 包括二级列表
 * 
 */
@SuppressWarnings("deprecation")
public class RecommendListViewAdapter extends ArrayListAdapter<RecommendListViewData> implements TwoWayView.OnScrollListener {

	/**
	 * Holder of the row last bound by getView, shared by all rows and overwritten on each call.
	 */
	ViewHolder holder;
	/**
	 * Titles of rows 1 to size-2, filled by saveData. getView calls saveData while this list is
	 * empty, which is why setData resets it.
	 */
	ArrayList<String> recommentIntentDataList = new ArrayList<String>();
	/**
	 * One single-entry map per title, from row title to row category, handed to the storytelling
	 * fragment.
	 */
	ArrayList<Map<String, String>> titles_ids = new ArrayList<Map<String, String>>();
	Map<String, String> titles = new HashMap<String, String>();
	/**
	 * Same titles as recommentIntentDataList but rebuilt by each saveData call; entry i-1 belongs
	 * to row i.
	 */
	ArrayList<String> recommentIntentId = new ArrayList<String>();
	/**
	 * Indexed by row position: slot i holds row i's title for rows 1 to size-2, while slots 0 and
	 * size-1 stay null. The array is null until saveData first runs.
	 */
	String[] cateData = null;
	/**
	 * One instance is reused for every 更多 tap, and HandIntent overwrites its fields before each
	 * use.
	 */
	IntentStorytellingData intentStorytellingData = new IntentStorytellingData();
	/** Listview的item的背景 */
	private int[] bookmarks = { R.drawable.bookmarks_01, R.drawable.bookmarks_02, R.drawable.bookmarks_03, R.drawable.bookmarks_04, R.drawable.bookmarks_05, R.drawable.bookmarks_06, R.drawable.bookmarks_07 };
	FragmentManager mFragmentManager;
	/** 网络请求失败的提示layout */
	private LinearLayout loading_fail_layout;
	/** 没有网络的提示layout */
	private LinearLayout loading_fail_conn;
	/** 刷新列表 */
	private PullToRefreshListView lv;
	/** 二级列表的布局参数 */
	private LinearLayout.LayoutParams param;

	public RecommendListViewAdapter(Activity context, FragmentManager mFragmentManager, LinearLayout loading_fail_layout, LinearLayout loading_fail_conn, PullToRefreshListView lv) {
		super(context);
		this.mFragmentManager = mFragmentManager;
		this.loading_fail_conn = loading_fail_conn;
		this.loading_fail_layout = loading_fail_layout;
		this.lv = lv;
		// Every strip is full width and a quarter of the screen height, so a 1920 px tall screen
		// gives 480 px strips.
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, HomeTabPagerScrollerFragmentActivity.screenHeight / 4);
	}

	/**
	 * 设置推荐的数据
	 */
	public void setData(ArrayList<RecommendListViewData> mRecommendListViewDataList) {
		if (mRecommendListViewDataList != null) {
			// ArrayList.clone makes a shallow copy, so later adds or removes on the caller's list
			// don't show here. The row objects are still shared, and onScrollStateChanged writes
			// scroll positions into them.
			mList = (ArrayList<RecommendListViewData>) mRecommendListViewDataList.clone();
			// the categories for 更多 are taken anew from the new rows
			recommentIntentDataList = new ArrayList<String>();
			notifyDataSetChanged();
		}

	}

	/**
	 * 清除所有的数据
	 */
	public void clearData() {
		if (mList != null) {
			mList.clear();
		}
		notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		holder = null;
		// Inflation, the scroll listener and the strip's adapter are set up once per new row view;
		// recycled views reuse them through the tag.
		if (v == null) {

			v = mContext.getLayoutInflater().inflate(R.layout.item_main_lv_gallery, null);

			holder = new ViewHolder();
			// 分类标签
			holder.category_name = (TextView) v.findViewById(R.id.title_name);
			// Listview中的item分类名称的底部的图片
			holder.relate = (RelativeLayout) v.findViewById(R.id.relate);
			// 二级列表
			holder.mTwoWayView = (TwoWayView) v.findViewById(R.id.mTwoWayView);
			holder.mTwoWayView.setOnScrollListener(this);
			holder.mTwoWayView.setLayoutParams(param);
			// 新建adapter，将数据放进去
			holder.adapter = new RecommendGvAdapter(mContext);
			holder.mTwoWayView.setAdapter(holder.adapter);
			holder.mTwoWayView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			// 二级列表尾部的“更多”
			holder.more = (RelativeLayout) v.findViewById(R.id.rl_more);
			// Listview中item的分类名称下面的线条
			holder.blackView = v.findViewById(R.id.blackView);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		if (mList != null && mList.size() != 0) {
			// 分类名称
			String name = mList.get(position).getTitle();

			// All parts are made visible again on every bind, because a recycled view may come
			// from a row that hid some of them.
			holder.category_name.setVisibility(View.VISIBLE);// 分类名称可见
			holder.more.setVisibility(View.VISIBLE);// 更多可见
			holder.relate.setVisibility(View.VISIBLE);// 分类名称下面的横线可见
			holder.mTwoWayView.setVisibility(View.VISIBLE);// 滚动列表可见
			holder.blackView.setVisibility(View.GONE);// 分类名称下面的线条消失

			holder.category_name.setText(name);
			// A row with a null title collapses to just the black line.
			if (name != null) {//设置分类底部的图片资源
				holder.more.setOnClickListener(new moreClick(name));
				// The ad row shows only its strip, with no title and no 更多, over the first
				// background.
				if (name.equals("广告")) {
					holder.category_name.setVisibility(View.GONE);// 分类名称隐藏
					holder.more.setVisibility(View.GONE);// 更多隐藏
					holder.relate.setBackgroundDrawable(mContext.getResources().getDrawable(bookmarks[0]));
				} else if (position - 6 > 0) {
					// Past row 6 the backgrounds of rows 1 to 6 repeat: row 7 takes row 1's, row 13 too.
					holder.relate.setBackgroundDrawable(mContext.getResources().getDrawable(bookmarks[(position - 1) % 6 + 1]));
				} else {
					// Rows 0 to 6 map straight onto the seven drawables.
					holder.relate.setBackgroundDrawable(mContext.getResources().getDrawable(bookmarks[position]));
				}

				// 传递给故事页面的数据
				if (recommentIntentDataList.size() == 0 && mList.size() != 0) {
					// This runs on the first bind after setData, so the lists used by 更多 are built
					// before any 更多 tap can happen.
					saveData();
				}
				// 二级列表的tag标志(方便查找listview中数据项的设置)
				holder.mTwoWayView.setTag(position);

				System.out.println("mmmm------>" + mList.get(position).getBook_list());
				// 往二级列表中放入数据
				holder.adapter.setData(mList.get(position).getBook_list());
				// Restores the strip to the index and left offset last saved by
				// onScrollStateChanged for this row.
				holder.mTwoWayView.setSelectionFromOffset(mList.get(position).getIndex(), mList.get(position).getOffSet());
				// Only row 0's taps are treated as possible ads, so a tap in row 3 always opens a
				// detail page.
				holder.mTwoWayView.setOnItemClickListener(new MyOnclickListener(position == 0));

			} else {
				holder.category_name.setVisibility(View.GONE);// 分类名称隐藏
				holder.more.setVisibility(View.GONE);// 更多隐藏
				holder.relate.setVisibility(View.GONE);// 分类名称下面的横线隐藏
				holder.mTwoWayView.setVisibility(View.GONE);// 滚动列表隐藏
				holder.blackView.setVisibility(View.VISIBLE);// 分类名称下面的线条可见
			}
		} else {
			v = null;
		}

		return v;
	}

	/**
	 * 二级列表item的点击事件
	 */
	class MyOnclickListener implements AdapterView.OnItemClickListener {

		boolean isAd = false;

		/**
		 * @param ifAd 是否是广告
		 */
		public MyOnclickListener(boolean ifAd) {
			isAd = ifAd;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
			// parent is the strip that was tapped, and its tag is the row position set in getView.
			int aposition = Integer.parseInt(parent.getTag().toString());
			if (!NetUtil.isConnnected(mContext)) {
				loading_fail_conn.setVisibility(View.VISIBLE);
				loading_fail_layout.setVisibility(View.GONE);
				lv.setVisibility(View.GONE);
				Toast.makeText(mContext, "暂无网络...", Toast.LENGTH_SHORT).show();
			} else {

				if (!isAd) {
					// Outside row 0 the category comes from the row and the book id from the
					// item's getBook.
					Bundle mB = new Bundle();
					mB.putString("category", mList.get(aposition).getCategory());
					Log.d(Constants.TAG, "category-----------" + mList.get(aposition).getCategory());
					mB.putString("bookid", mList.get(aposition).getBook_list().get(p).getBook());
					DetailPagerScrollerFragment fragment = new DetailPagerScrollerFragment();
					fragment.setArguments(mB);
					addFragment(fragment);
				} else {
					// An ad item in row 0 opens its jump URL in whatever activity handles
					// ACTION_VIEW.
					if (mList.get(aposition).getBook_list().get(p).isIs_ad()) {
						Uri uri = Uri.parse(mList.get(aposition).getBook_list().get(p).getJump_url());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						mContext.startActivity(it);
					} else {
						Bundle mB = new Bundle();
						// A non-ad item in row 0 uses its own category and its getId as the book
						// id.
						mB.putString("category", mList.get(aposition).getBook_list().get(p).getCategory());
						Log.d(Constants.TAG, "category-----------" + mList.get(aposition).getBook_list().get(p).getCategory());
						mB.putString("bookid", mList.get(aposition).getBook_list().get(p).getId());
						DetailPagerScrollerFragment fragment = new DetailPagerScrollerFragment();
						fragment.setArguments(mB);
						addFragment(fragment);
					}
				}
			}

		}
	}

	class ViewHolder {
		TextView category_name;
		TwoWayView mTwoWayView;
		View blackView;
		RecommendGvAdapter adapter;
		RelativeLayout relate;
		RelativeLayout more;

	}

	/**
	 * 更多的点击事件
	 */
	private class moreClick implements View.OnClickListener {
		/**
		 * The title of the row whose 更多 was tapped.
		 */
		String category = "";

		public moreClick(String category) {
			this.category = category;
		}

		@Override
		public void onClick(View v) {
			// Taps that come too quickly after the previous one are ignored.
			if (!Utils.isFastDoubleClick()) {
				// Scans for the row whose title matches this one and opens the storytelling page
				// for it. For example, if row 2 is tapped, cateData[2] matches and
				// recommentIntentId.get(1) is passed. Any exception in an iteration is printed and
				// the scan goes on.
				for (int i = 1; i < mList.size(); i++) {
					try {
						// 判断接收到的点击列表项的名字
						if (category.equals(cateData[i])) {
							HandIntent(recommentIntentId.get(i - 1));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}

	}

	@Override
	public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(TwoWayView view, int scrollState) {
		// 非惯性滚动时记录二级列表的滚动位置
		if (scrollState != TwoWayView.SCROLL_FLING) {
			int index = view.getFirstVisiblePosition();// 获得当前第一个可见的位置
			View v = view.getChildAt(0);
			// The strip scrolls sideways, so the first child's left edge is the offset that
			// getView later passes to setSelectionFromOffset.
			int top = (v == null) ? 0 : v.getLeft();// 条目内容的左边开始位置
			// The view's tag is the row position that getView set.
			mList.get((Integer) view.getTag()).setIndex(index);
			mList.get((Integer) view.getTag()).setOffSet(top);
		}
	}

	/**
	 * 传递给故事页面的数据
	 * 
	 */
	private void saveData() {
		// The array is sized to all rows so that it can be indexed by row position.
		cateData = new String[mList.size()];
		recommentIntentId = new ArrayList<String>();
		titles_ids = new ArrayList<Map<String, String>>();
		// Skips the first and the last row. With fewer than three rows nothing is added, so
		// recommentIntentDataList stays empty and getView calls this again on every bind.
		for (int i = 1; i < mList.size() - 1; i++) {
			recommentIntentDataList.add(mList.get(i).getTitle());
			recommentIntentId.add(mList.get(i).getTitle());
			titles = new HashMap<String, String>();
			titles.put(mList.get(i).getTitle(), mList.get(i).getCategory());
			titles_ids.add(titles);
			cateData[i] = mList.get(i).getTitle();
		}
	}

	/**
	 * 处理二级列表点击更多的点击事件
	 * 
	 * @param recommentIntentData
	 */
	private void HandIntent(String recommentIntentData) {
		if (!NetUtil.isConnnected(mContext)) {
			loading_fail_conn.setVisibility(View.VISIBLE);
			loading_fail_layout.setVisibility(View.GONE);
			lv.setVisibility(View.GONE);
			Toast.makeText(mContext, "暂无网络...", Toast.LENGTH_SHORT).show();
		} else {
			// Adds the storytelling fragment over the container instead of replacing it, with
			// enter, exit and matching pop animations. The back stack entry makes the back key
			// return to this list.
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			// 加入自定义切换动画
			fragmentTransaction.setCustomAnimations(R.anim.push_right_in,
					R.anim.push_right_out, R.anim.push_right_in,
					R.anim.push_right_out);
			// The shared instance is refilled with the tapped title and the lists built by
			// saveData.
			intentStorytellingData.setTitle(recommentIntentData);
			intentStorytellingData.setTitles(recommentIntentDataList);
			intentStorytellingData.setTitles_ids(titles_ids);
			Bundle mB = new Bundle();
			mB.putSerializable("data", intentStorytellingData);
			StorytellingPagerScrollerFragment storytellingFragment = StorytellingPagerScrollerFragment.getInstance(mB);
			fragmentTransaction.add(R.id.container, storytellingFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
	}

	/**
	 * 点击listview的item管理fragment的方法
	 * 
	 * @param fragment
	 */
	private void addFragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
		// Replaces the container's content with enter and exit animations only; the back stack
		// entry lets the back key restore the previous fragment.
		fragmentTransaction.replace(R.id.container, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
}
