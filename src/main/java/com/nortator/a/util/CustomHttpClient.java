package com.nortator.a.util;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 共用的HttpClient（使用系统的代理设置）。
 * 只注册http：接口都是http，且android自带的org.apache.http.conn.ssl类与httpclient 4.5的SSL工厂不兼容
 */
public class CustomHttpClient {
	private static final int TIMEOUT = 15000;
	private static HttpClient customerHttpClient;

	public static synchronized HttpClient getHttpClient() {
		if (customerHttpClient == null) {
			RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
					.setSocketTimeout(TIMEOUT).build();
			PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory> create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
			customerHttpClient = HttpClientBuilder.create().useSystemProperties()
					.setConnectionManager(manager).setDefaultRequestConfig(config).build();
		}
		return customerHttpClient;
	}
}
