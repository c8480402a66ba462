/*
 * Lays out categories three to a list row and opens a storytelling fragment when one is tapped.
 * setData stores the list, rebuilds the parallel name list and name-to-id maps that every click
 * passes on, then refreshes the view. getCount turns the item count into a row count and caches it
 * in mCount, which getView uses to spot the last row. getView recycles rows through ViewHolder,
 * picks rounded-corner backgrounds for the first and last rows, and hands each cell to
 * initViewAndListener. A click checks the connection and shows the failure views when offline;
 * otherwise it adds the fragment over R.id.container on the back stack.
 */
package com.nortator.a.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortator.a.R;
import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.HomeGridViewItemData;
import com.nortator.a.datas.IntentStorytellingData;
import com.nortator.a.fragment.StorytellingPagerScrollerFragment;
import com.nortator.a.util.NetUtil;
import com.nortator.a.util.Utils;
import com.nortator.a.weight.LoadingDialog;
import com.nortator.a.weight.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.xiaopan.android.imageloader.ImageLoader;

public class ClassifyLvAdapter extends ArrayListAdapter<HomeGridViewItemData> {
	/**
	 * Row count from the latest getCount call; getView compares positions against it, so it is
	 * only valid once getCount has run for the current list.
	 */
	private int mCount = 0;
	/**
	 * Number of rows meant to fit on one screen; used only to divide the available height.
	 */
	public static int ROW_NUMBER = 4;
	private AbsListView.LayoutParams params;
	private RelativeLayout.LayoutParams paramsForImage;
	/**
	 * A single instance reused for every click; each click overwrites its title and lists before
	 * it goes into the Bundle.
	 */
	private IntentStorytellingData intentStorytellingData = new IntentStorytellingData();

	private LinearLayout loading_fail_layout;
	private LinearLayout loading_fail_conn;
	private LoadingDialog mLoadingDialog;
	private PullToRefreshListView lv;
	private FragmentManager mFragmentManager;

	private LayoutInflater inflater;
	/**
	 * Category names in list order, rebuilt by getIntentDate.
	 */
	private ArrayList<String> recommentIntentDataList = new ArrayList<String>();
	/**
	 * One single-entry map per category, mapping name to id, in list order; duplicate names still
	 * give separate entries because each item gets its own map.
	 */
	private ArrayList<Map<String, String>> titles_ids = new ArrayList<Map<String, String>>();
	private Map<String, String> titles = new HashMap<String, String>();

	/**
	 * 初始化资源
	 * @param context
	 * @param loading_fail_layout
	 * @param loading_fail_conn
	 * @param lv
	 * @param mLoadingDialog
	 * @param mFragmentManager
	 */
	public ClassifyLvAdapter(Activity context, LinearLayout loading_fail_layout, LinearLayout loading_fail_conn, PullToRefreshListView lv,
			LoadingDialog mLoadingDialog, FragmentManager mFragmentManager) {
		super(context);

		this.loading_fail_layout = loading_fail_layout;
		this.loading_fail_conn = loading_fail_conn;
		this.lv = lv;
		this.mLoadingDialog = mLoadingDialog;
		this.mFragmentManager = mFragmentManager;
		// mContext is set by super(context), so this line must follow that call.
		this.inflater = mContext.getLayoutInflater();

		// 设置每一行的高宽和位置
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (HomeTabPagerScrollerFragmentActivity.screenHeight - Utils.Dp2Px(
				mContext, 180))
				/ ROW_NUMBER);

		// Row height is the screen height less 180 dp, split over ROW_NUMBER rows. Each image is
		// one third of the screen width less 180 dp and keeps a 53:39 ratio. For example, a
		// 975-pixel width less 540 pixels (180 dp at 3x) gives an image 145 wide and 145*39/53 =
		// 106 high. Both sizes read static fields of HomeTabPagerScrollerFragmentActivity, which
		// must be set before this constructor runs.
		int width = (HomeTabPagerScrollerFragmentActivity.screenWidth - Utils.Dp2Px(mContext, 180)) / 3;
		paramsForImage = new RelativeLayout.LayoutParams(width, width * 39 / 53);

	}

	/**
	 * 设置数据传入adapter
	 * @param mHomeGridViewItemDataList
	 */
	public void setData(ArrayList<HomeGridViewItemData> mHomeGridViewItemDataList) {
		// The adapter keeps the caller's list object itself, so a later clearData empties the
		// caller's list too.
		mList = mHomeGridViewItemDataList;
		// Rebuilt before notifying, so clicks on the new rows pass the matching names and ids.
		getIntentDate();
		notifyDataSetChanged();
	}

	/**
	 * 清空数据
	 */
	public void clearData() {
		// Clears the list passed to setData rather than dropping the reference; the name lists
		// built by getIntentDate are left as they were.
		if (mList != null) {
			mList.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// 当mList为空时返回0
		if (mList != null) {
			// Ceiling division by three: 7 items give 7/3 + 1 = 3 rows, and 6 items give 2.
			if (mList.size() % 3 != 0) {
				mCount = mList.size() / 3 + 1;
			} else {
				mCount = mList.size() / 3;
			}
		} else
			return 0;

		// An empty list returns 0 here, and mCount is 0 as well, since 0 % 3 is 0 and 0/3 is 0.
		return mList.size() != 0 ? mCount : 0;
	}

	@SuppressWarnings("null")
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = convertView;

		ViewHolder holder = null;

		if (row == null) {
			// Inflated without a parent, so the row is given params explicitly to set its height.
			row = inflater.inflate(R.layout.item_home_gridview, null);
			row.setLayoutParams(params);
			holder = new ViewHolder();
			holder.img_gridview_item_one = (ImageView) row.findViewById(R.id.img_gridview_item_one);
			holder.img_ishot_item_one = (ImageView) row.findViewById(R.id.img_ishot_item_one);
			holder.name_one = (TextView) row.findViewById(R.id.name_one);
			holder.rel_one = (RelativeLayout) row.findViewById(R.id.rel_one);

			holder.img_gridview_item_two = (ImageView) row.findViewById(R.id.img_gridview_item_two);
			holder.img_ishot_item_two = (ImageView) row.findViewById(R.id.img_ishot_item_two);
			holder.name_two = (TextView) row.findViewById(R.id.name_two);
			holder.rel_two = (RelativeLayout) row.findViewById(R.id.rel_two);

			holder.img_gridview_item_thr = (ImageView) row.findViewById(R.id.img_gridview_item_thr);
			holder.img_ishot_item_thr = (ImageView) row.findViewById(R.id.img_ishot_item_thr);
			holder.name_thr = (TextView) row.findViewById(R.id.name_thr);
			holder.rel_thr = (RelativeLayout) row.findViewById(R.id.rel_thr);

			// All three images share the one LayoutParams object sized in the constructor.
			holder.img_gridview_item_one.setLayoutParams(paramsForImage);
			holder.img_gridview_item_two.setLayoutParams(paramsForImage);
			holder.img_gridview_item_thr.setLayoutParams(paramsForImage);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// The first row gets the top-left and top-right rounded backgrounds.
		if (position == 0) {
			holder.rel_one.setBackgroundResource(R.drawable.classfy_gv_left_up_radius_shape);
			holder.rel_thr.setBackgroundResource(R.drawable.classfy_gv_right_up_radius_shape);
		}

		// 显示最后一个越界item时
		if (mCount - 1 == position) {
			// 先初始化最后一个item，再判断还有几个item

			holder.rel_one.setBackgroundResource(R.drawable.classfy_gv_left_bottom_radius_shape);
			// On the last row, cell one always holds an item, because the row exists only when
			// index position*3 is below the size. With 7 items, row 2 shows index 6 and hides the
			// other two cells as INVISIBLE, which keeps their space so cell one stays in the left
			// column.
			holder.rel_two.setVisibility(View.VISIBLE);
			holder.rel_thr.setVisibility(View.VISIBLE);
			initViewAndListener(position * 3, holder.img_gridview_item_one, holder.img_ishot_item_one, holder.name_one, holder.rel_one);

			if (position * 3 + 1 < mList.size()) {
				initViewAndListener(position * 3 + 1, holder.img_gridview_item_two, holder.img_ishot_item_two, holder.name_two, holder.rel_two);
			} else
				holder.rel_two.setVisibility(View.INVISIBLE);

			if (position * 3 + 2 < mList.size()) {
				initViewAndListener(position * 3 + 2, holder.img_gridview_item_thr, holder.img_ishot_item_thr, holder.name_thr, holder.rel_thr);
				// The bottom-right rounded background is applied only when the last row is full.
				holder.rel_thr.setBackgroundResource(R.drawable.classfy_gv_right_bottom_radius_shape);
			} else
				holder.rel_thr.setVisibility(View.INVISIBLE);

		} else {
			// Visibility is reset here because a recycled row may come from the last row with some
			// cells hidden.
			holder.rel_one.setVisibility(View.VISIBLE);
			holder.rel_two.setVisibility(View.VISIBLE);
			holder.rel_thr.setVisibility(View.VISIBLE);

			initViewAndListener(position * 3, holder.img_gridview_item_one, holder.img_ishot_item_one, holder.name_one, holder.rel_one);
			initViewAndListener(position * 3 + 1, holder.img_gridview_item_two, holder.img_ishot_item_two, holder.name_two, holder.rel_two);
			initViewAndListener(position * 3 + 2, holder.img_gridview_item_thr, holder.img_ishot_item_thr, holder.name_thr, holder.rel_thr);

		}
		return row;
	}

	/**
	 * 对item需要的View初始化
	 * @param position
	 * @param poster
	 * @param isHot
	 * @param name
	 * @param relativeLayout
	 */
	private void initViewAndListener(final int position, ImageView poster, ImageView isHot, TextView name, RelativeLayout relativeLayout) {

		// Guards the index lookups; only the last row can be short, so the other rows always pass
		// indexes in range.
		if (position < mList.size()) {

			ImageLoader.getInstance(mContext).display(mList.get(position).getCategory_poster(), poster, NortatorAudioApplication.mDisplayOptions);

			// 设置是否显示热点
			if (!"".equals(mList.get(position).getHot_tag())) {
				// A non-empty hot tag is treated as an image address for the badge; an empty one
				// hides it.
				isHot.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(mContext).display(mList.get(position).getHot_tag(), isHot, NortatorAudioApplication.mDisplayOptions);
			} else
				isHot.setVisibility(View.INVISIBLE);

			name.setText(mList.get(position).getCategory_name());

			// 设置item的点击事件
			relativeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// When offline, shows the connection-failure view, hides the list and the
					// other failure view, and closes the loading dialog if it is open; nothing is
					// opened.
					if (!NetUtil.isConnnected(mContext)) {
						// 网络连接异常时显示
						loading_fail_conn.setVisibility(View.VISIBLE);
						loading_fail_layout.setVisibility(View.GONE);
						lv.setVisibility(View.GONE);
						if (mLoadingDialog.isShowing()) {
							mLoadingDialog.dismiss();
						}
					} else {
						// Skips the tap when Utils.isFastDoubleClick reports true.
						if (!Utils.isFastDoubleClick()) {
							intentStorytellingData.setTitle(mList.get(position).getCategory_name());
							intentStorytellingData.setTitles(recommentIntentDataList);
							intentStorytellingData.setTitles_ids(titles_ids);
							final Bundle bd = new Bundle();
							// The clicked category name and the full name and name-to-id lists go
							// to the fragment under the key "data".
							bd.putSerializable("data", intentStorytellingData);
							addStorytellingPagerScrollerFragment(bd);
						}

					}
				}
			});

		}
	}

	/**
	 * Holds the three cells of one row; it is stored as the row's tag so recycled rows skip the
	 * findViewById lookups.
	 */
	class ViewHolder {
		ImageView img_gridview_item_one, img_ishot_item_one;
		TextView name_one;
		RelativeLayout rel_one;

		ImageView img_gridview_item_two, img_ishot_item_two;
		TextView name_two;
		RelativeLayout rel_two;

		ImageView img_gridview_item_thr, img_ishot_item_thr;
		TextView name_thr;
		RelativeLayout rel_thr;
	}

	/**
	 * 获取所有故事分类title以及title的id
	 */
	private void getIntentDate() {
		// Both lists are cleared first, so repeated setData calls replace their entries rather
		// than add to them.
		titles_ids.clear();
		recommentIntentDataList.clear();
		for (int i = 0; i < mList.size(); i++) {
			recommentIntentDataList.add(mList.get(i).getCategory_name());
			// A fresh map for each item; reusing one map would make every entry in titles_ids the
			// same object.
			titles = new HashMap<String, String>();
			titles.put(mList.get(i).getCategory_name(), mList.get(i).getId());
			titles_ids.add(titles);
		}
	}

	/**
	 * 添加视图
	 * @param bd
	 */
	private void addStorytellingPagerScrollerFragment(Bundle bd) {

		final StorytellingPagerScrollerFragment storytellingFragment = StorytellingPagerScrollerFragment.getInstance(bd);

		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

		// Sets the enter and exit animations, then the same pair for popping the back stack.
		fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out, R.anim.push_right_in, R.anim.push_right_out);

		// Using add, not replace, keeps the current view under the new fragment; addToBackStack
		// lets Back remove it again.
		fragmentTransaction.add(R.id.container, storytellingFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}
}
