/*
 * Sends form-encoded GET or POST requests over HttpURLConnection and returns the body decoded as
 * UTF-8. get puts the encoded params in the URL's query, and post sends them as the body. Both go
 * through encode and request, which sets 15-second connect and read timeouts and always
 * disconnects.
 */
package com.nortator.a.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 基础网络请求：返回响应体，失败或非200时返回null
 */
public class BaseConn {
	private static final int TIMEOUT = 15000;

	public static String get(String url, List<NameValuePair> params) {
		String query = encode(params);
		if (query.length() > 0) {
			// Joins with & if the URL already has a query, so "x?a=1" plus b=2 gives "x?a=1&b=2".
			url += (url.contains("?") ? "&" : "?") + query;
		}
		return request(url, "GET", null);
	}

	public static String post(String url, List<NameValuePair> params) {
		// encode never returns null, so a POST always writes a body, which is empty when params is
		// null.
		return request(url, "POST", encode(params));
	}

	private static String encode(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (NameValuePair p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			// An encoding failure keeps the pairs appended before it.
			e.printStackTrace();
		}
		return sb.toString();
	}

	private static String request(String url, String method, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200, such as 204 or 302, yields null, just like a network
			// failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			Log.d(Constants.TAG, "request failed: " + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
