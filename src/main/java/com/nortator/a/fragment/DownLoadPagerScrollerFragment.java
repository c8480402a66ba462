/*
 * Hosts the download center as two ViewPager tabs, downloaded and downloading, each a child
 * fragment, with a title indicator that follows the pager's scroll and selection. On attach it
 * pushes an entry for itself onto the application-wide FrgMag list. Its back button removes the
 * fragment, pops that list and then the activity back stack. The edit label forwards to the
 * current tab through EditButtonListener and then shows the edit flag held in the tab fragments'
 * static fields.
 */
package com.nortator.a.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.a.R;
import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.adapter.StorytellingTabFragmentsAdapter;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.FrgMag;
import com.nortator.a.datas.StorytellingTabData;
import com.nortator.a.util.EditButtonListener;
import com.nortator.a.weight.StorytellingTitleIndicator;

import java.util.ArrayList;

/**
 * 下载中心：已下载、下载中两个tab，编辑按钮切换两个tab的编辑状态
 */
public class DownLoadPagerScrollerFragment extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	/**
	 * Application-wide list used as a stack: this fragment pushes on attach and pops the top entry
	 * on back.
	 */
	private ArrayList<FrgMag> fragments = NortatorAudioApplication.getFragMags();
	private ArrayList<StorytellingTabData> tabs;
	private StorytellingTitleIndicator title;
	private ViewPager viewPager;
	private TextView tv_edit;
	private HomeTabPagerScrollerFragmentActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (HomeTabPagerScrollerFragmentActivity) activity;
		// 首页的返回键和其他页面按这个列表出栈
		FrgMag mFrgMag = new FrgMag();
		mFrgMag.setFragment(this);
		mFrgMag.setLeft(true);
		fragments.add(mFrgMag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_download, container, false);
		view.findViewById(R.id.download_back).setOnClickListener(this);
		tv_edit = (TextView) view.findViewById(R.id.tv_edit);
		tv_edit.setOnClickListener(this);
		// 打开时不在编辑状态，与“编辑”一致
		DownloadedFragment.editOrNot = DownLoadingFragment.editOrNot = false;
		// The pager's page index equals the index in tabs, the same list handed to the adapter,
		// which the edit handler relies on to find the current fragment.
		tabs = new ArrayList<StorytellingTabData>();
		tabs.add(new StorytellingTabData(0, "已下载", new DownloadedFragment()));
		tabs.add(new StorytellingTabData(1, "下载中", new DownLoadingFragment()));
		viewPager = (ViewPager) view.findViewById(R.id.download_pager);
		viewPager.setAdapter(new StorytellingTabFragmentsAdapter(getActivity(),
				getChildFragmentManager(), tabs));
		viewPager.setOnPageChangeListener(this);
		title = (StorytellingTitleIndicator) view.findViewById(R.id.download_title);
		title.init(tabs, viewPager);
		title.setDefaultTab(0);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download_back:
			getFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out)
					.remove(this).commit();
			// Drops the top entry, which assumes nothing was pushed after this fragment's own
			// entry.
			if (fragments.size() > 0) {
				fragments.remove(fragments.size() - 1);
			}
			// The back stack pop runs 300 ms later on this thread's handler, after the remove
			// transaction has been committed.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mActivity.getSupportFragmentManager().popBackStack();
				}
			}, 300);
			mActivity.buttonChanged();
			break;
		case R.id.tv_edit:
			// 当前tab切换编辑状态，再广播给另一个tab
			((EditButtonListener) tabs.get(viewPager.getCurrentItem()).getFragment()).tabEditButton();
			// The label reads DownLoadingFragment.editOrNot whichever tab is current, so it is
			// right only when that tab's handler updates that field;
			// DownLoadingFragment.tabEditButton does.
			tv_edit.setText(DownLoadingFragment.editOrNot ? "完成" : "编辑");
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Turns page index plus offset into a pixel scroll: a 1080 px page, no margin, position 1
		// and a 200 px offset give 1280.
		title.onScroll((viewPager.getWidth() + viewPager.getPageMargin()) * position
				+ positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		title.setCurrentTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
