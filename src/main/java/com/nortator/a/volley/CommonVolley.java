/*
 * Lazily builds one Volley RequestQueue on the application instance and returns that same queue to
 * every caller; the synchronized getter keeps two concurrent first calls from building two queues.
 */
package com.nortator.a.volley;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nortator.a.application.NortatorAudioApplication;

/**
 * 全局共用的Volley请求队列
 */
public class CommonVolley {
	private static RequestQueue mRequestQueue;

	public static synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(NortatorAudioApplication.getInstance());
		}
		return mRequestQueue;
	}
}
