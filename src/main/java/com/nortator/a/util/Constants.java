/*
 * Shared constants: a log tag, API endpoints each built by appending a path to BASE_URL, and two
 * directories under the external storage root.
 */
package com.nortator.a.util;

import android.os.Environment;

/**
 * 常量：日志标签、接口地址、缓存目录
 */
public class Constants {
	/**
	 * Tag passed to Log calls such as the one in BaseConn.
	 */
	public static final String TAG = "nortator";

	/**
	 * Each path below is appended directly, so changing this base moves every endpoint at once,
	 * and it must keep its trailing slash.
	 */
	public static final String BASE_URL = "http://a.storyapp.example/api/";
	// 广告列表
	public static final String AD_URL = BASE_URL + "ad/get_ad_list";
	// 广告点击统计（跳转到应用页）
	public static final String AD_LOG = BASE_URL + "ad/ad_log";
	// 软件市场
	public static final String SOFTMARKET = BASE_URL + "app/get_app_list";
	// 评论列表
	public static final String GET_COMMENT_LIST = BASE_URL + "comment/get_comment_list";
	// 搜索
	public static final String SEARCHURL = BASE_URL + "search/query";
	// 最热搜索词
	public static final String GET_QUERY_HOT_WORD = BASE_URL + "search/get_hot_word";
	// 最新专辑列表
	public static final String GET_LASTEST_BOOK_LIST = BASE_URL + "audio/get_lastest_book_list";
	// 分类列表
	public static final String GET_CATEGORY_LIST = BASE_URL + "category/get_category_list";
	// 专辑信息
	public static final String GET_AUDIO_INFO = BASE_URL + "audio/get_audio_info";
	// 意见反馈
	public static final String FEEDBACK_URL = BASE_URL + "feedback/add";

	// 图片缓存目录
	public static final String ENVIROMENT_DIR_SAVE = Environment.getExternalStorageDirectory() + "/nortator/cache/";
	// 下载目录
	public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/nortator/download/";
}
