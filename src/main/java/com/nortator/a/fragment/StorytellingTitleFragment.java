/*
 * Shows two story-list pages in a ViewPager with a tab indicator above them, and ties page changes
 * to a global left-slider switch. onCreateView reads the "id" argument and calls setTabsAndAdapter
 * to build the child fragments and adapter. It then wires the pager and indicator and moves both
 * to defaultTab. While the pager scrolls, its offset is passed to the indicator in pixels.
 * Selecting a page updates the indicator, gives the second page its id once, and enables the left
 * slider only on the first page.
 */
package com.nortator.a.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.a.R;
import com.nortator.a.adapter.StorytellingTabFragmentsAdapter;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.FrgMag;
import com.nortator.a.datas.StorytellingTabData;
import com.nortator.a.weight.LeftSliderLayout;
import com.nortator.a.weight.StorytellingTitleIndicator;

import java.util.ArrayList;

public class StorytellingTitleFragment extends Fragment implements ViewPager.OnPageChangeListener {
	/**
	 * Order sets page positions: index 0 holds the hot-list fragment and index 1 the new-list
	 * fragment.
	 */
	protected ArrayList<StorytellingTabData> tabs;
	private StorytellingTitleIndicator title;
	protected StorytellingTabFragmentsAdapter adapter;
	private ViewPager viewPager;
	private StorytellingNewFragment storytellingNewFragment;
	private StorytellingHotFragment storytellingHotFragment;
	/**
	 * Read only in onCreateView, so setDefaultTab must be called before the view is created to
	 * change the first page shown.
	 */
	private int defaultTab = 0;
	private String id;
	/**
	 * One-shot guard: the second page receives its id arguments on its first selection only, not
	 * on later returns to it.
	 */
	private boolean thrIsActive = true;
	/**
	 * List shared through the application; its last entry gets the left flag for the selected
	 * page, so it must not be empty when pages change.
	 */
	private ArrayList<FrgMag> fragments = NortatorAudioApplication.getFragMags();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The id must be read before setTabsAndAdapter, because the hot-list fragment's bundle
		// copies it there; missing arguments make getArguments() null and this line throws.
		id = getArguments().getString("id");
		View rootView = inflater.inflate(R.layout.fragment_storytitle,
				container, false);
		setTabsAndAdapter();
		viewPager = (ViewPager) rootView.findViewById(R.id.vPager);
		viewPager.setAdapter(adapter);
		// With a limit of 2 on each side, both tab fragments stay alive while swiping instead of
		// being recreated.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(this);

		title = (StorytellingTitleIndicator) rootView.findViewById(R.id.title);
		// The indicator needs both the tab list and a pager that already has its adapter, so it is
		// initialised after those two steps.
		title.init(tabs, viewPager);
		try {
			// An index outside the tabs, such as 2 with two tabs, throws
			// IndexOutOfBoundsException; the handler below catches only NullPointerException, so
			// it leaves onCreateView.
			if (defaultTab < 0 || defaultTab >= tabs.size()) {
				Log.v("default", String.valueOf(defaultTab));
				throw new IndexOutOfBoundsException();
			}
			title.setDefaultTab(defaultTab);
			viewPager.setCurrentItem(defaultTab);
		} catch (NullPointerException e) {
			throw e;
		}
		return rootView;
	}

	/**
	 * Must fill both tabs and adapter, since onCreateView uses them right after. The hot-list page
	 * gets the id now through getInstance. The new-list page gets it later from onPageSelected.
	 */
	protected void setTabsAndAdapter() {
		storytellingNewFragment = new StorytellingNewFragment();
		Bundle mBundle = new Bundle();
		mBundle.putString("id", id);
		storytellingHotFragment = StorytellingHotFragment.getInstance(mBundle);
		tabs = new ArrayList<StorytellingTabData>(3);
		tabs.add(new StorytellingTabData(0, "今日最热", storytellingHotFragment));
		tabs.add(new StorytellingTabData(1, "最近更新", storytellingNewFragment));
		adapter = new StorytellingTabFragmentsAdapter(getActivity(),
				getChildFragmentManager(), tabs);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Absolute scroll position in pixels: (width + margin) × position + offset; with width
		// 1080, margin 0, position 0 and offset 540 the indicator is told 540, halfway to the
		// second tab.
		title.onScroll((viewPager.getWidth() + viewPager.getPageMargin()) * position
				+ positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		title.setCurrentTab(position);

		// Loading of the second page is deferred until it is first shown; after that thrIsActive
		// stays false for this fragment instance.
		if (position == 1 && thrIsActive) {
			thrIsActive = false;
			Bundle mB = new Bundle();
			mB.putString("id", id);
			if (storytellingNewFragment != null) {
				storytellingNewFragment.setUIArguments(mB);
			}
		}
		// The left slider is enabled only while the first page is showing, and the last shared
		// entry's left flag follows the same rule.
		if (position == 0) {
			fragments.get(fragments.size() - 1).setLeft(true);
			LeftSliderLayout.setEnable(true);
		} else {
			fragments.get(fragments.size() - 1).setLeft(false);
			LeftSliderLayout.setEnable(false);
		}

	}

	public void setDefaultTab(int index) {
		defaultTab = index;
	}

	@Override
	public void onDestroyView() {
		// Re-enables the slider, since leaving while the second page is selected would otherwise
		// keep it disabled globally.
		LeftSliderLayout.setEnable(true);
		super.onDestroyView();
	}

}
