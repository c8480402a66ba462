package com.nortator.a.fragment;

import android.support.v4.app.Fragment;

/**
 * 下载中心
 */
public class DownLoadPagerScrollerFragment extends Fragment {
}
