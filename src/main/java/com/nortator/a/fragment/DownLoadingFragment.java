package com.nortator.a.fragment;

import android.support.v4.app.Fragment;

/**
 * 下载中
 */
public class DownLoadingFragment extends Fragment {
	public static boolean editOrNot = false;
}
