/*
 * Turns a Volley error into a fixed message by testing its class in order: timeout, then no
 * connection or network, then server or auth failure. Anything else, null included, gets the
 * general retry message.
 */
package com.nortator.a.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * 把Volley的错误转成提示文字
 */
public class CommonVolleyErrorHelper {

	public static String getExceptionInfo(VolleyError error, Context context) {
		if (error instanceof TimeoutError) {
			return "网络请求超时，请稍后重试";
		} else if (error instanceof NoConnectionError || error instanceof NetworkError) {
			return "网络连接失败，请检查网络";
		} else if (error instanceof ServerError || error instanceof AuthFailureError) {
			return "服务器异常，请稍后重试";
		}
		return "加载失败，请稍后重试";
	}
}
