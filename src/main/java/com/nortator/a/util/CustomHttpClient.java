/*
 * Builds one lazily created Apache HttpClient shared by all callers. It has 15-second connect and
 * socket timeouts, a pooled connection manager, plain sockets for http and a custom TLS factory
 * for https. The factory connects a plain socket, then layers TLS over it with host-name checks
 * turned on for the handshake.
 */
package com.nortator.a.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * 共用的HttpClient（使用系统的代理设置）。
 * https用系统的SSLSocketFactory，证书和主机名由系统校验：android自带的org.apache.http.conn.ssl类与
 * httpclient 4.5的SSL工厂不兼容
 */
public class CustomHttpClient {
	private static final int TIMEOUT = 15000;
	private static HttpClient customerHttpClient;

	/**
	 * synchronized, so concurrent first calls cannot build two clients; every later call returns
	 * the same instance.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (customerHttpClient == null) {
			RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
					.setSocketTimeout(TIMEOUT).build();
			PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory> create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory())
							.register("https", new TlsSocketFactory()).build());
			// useSystemProperties makes the client read the JVM's proxy and related system
			// properties.
			customerHttpClient = HttpClientBuilder.create().useSystemProperties()
					.setConnectionManager(manager).setDefaultRequestConfig(config).build();
		}
		return customerHttpClient;
	}

	/** TLS over a plain connection, or over a proxy's tunnel; the host name must match the certificate. */
	private static class TlsSocketFactory implements LayeredConnectionSocketFactory {
		@Override
		public Socket createSocket(HttpContext context) throws IOException {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
				InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
				throws IOException {
			// Binds a local address only when the connection manager supplies one.
			if (localAddress != null) {
				socket.bind(localAddress);
			}
			socket.connect(remoteAddress, connectTimeout);
			// Passes the host name rather than the resolved address, so the certificate is checked
			// against the name the caller asked for.
			return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			// The true flag makes closing the TLS socket also close the plain socket beneath it.
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
					.createSocket(socket, target, port, true);
			SSLParameters parameters = ssl.getSSLParameters();
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(parameters);
			// Handshaking here raises certificate or host-name failures as an IOException while
			// connecting, rather than on the first read or write.
			ssl.startHandshake();
			return ssl;
		}
	}
}
