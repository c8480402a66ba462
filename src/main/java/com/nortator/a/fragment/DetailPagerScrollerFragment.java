package com.nortator.a.fragment;

import android.support.v4.app.Fragment;

/**
 * 专辑详情页
 */
public class DetailPagerScrollerFragment extends Fragment {
	public static boolean isVisible = false;

	public static boolean getIsVisible() {
		return isVisible;
	}
}
