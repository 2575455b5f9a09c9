/*
 * Opens HTTP connections and follows redirects by hand, passing each hop through rewriteUrl.
 * openUrlStream adds a 2xx check on top of openConnection, and fetchString reads that body as
 * text. The connectivity checks read the active network from ConnectivityManager. The only shared
 * state is the system property that rewriteUrl reads on every call.
 */
package com.veldavel.xanimateclock.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Every URL the app opens goes through here. When the system property "xanimateclock.server" is
 * set (e.g. "http://127.0.0.1:8123"), "scheme://host[:port]/path?query" is sent to
 * "<server>/host/path?query" instead; unset, URLs go as written.
 */
public class NetworkUtil {

	public static final String SERVER_PROPERTY = "xanimateclock.server";

	public static String rewriteUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0 || url == null) return url;
		int s = url.indexOf("://");
		if (s < 0) return url;
		String rest = url.substring(s + 3);
		int p = rest.indexOf('/');
		String host = p < 0 ? rest : rest.substring(0, p);
		String path = p < 0 ? "/" : rest.substring(p);
		int q = host.indexOf('?');
		if (q >= 0) {
			path = "/" + host.substring(q);
			host = host.substring(0, q);
		}
		int c = host.indexOf(':');
		if (c >= 0) host = host.substring(0, c);
		if (server.endsWith("/")) server = server.substring(0, server.length() - 1);
		return server + "/" + host + path;
	}

	/**
	 * Opens the URL with redirects followed (also from http to https and back).
	 */
	public static HttpURLConnection openConnection(String url) throws IOException {
		return openConnection(url, 30);
	}

	static HttpURLConnection openConnection(String url, int timeoutSeconds) throws IOException {
		String target = rewriteUrl(url);
		// At most five requests are made; if all five are redirects, the call throws.
		for (int i = 0; i < 5; i++) {
			HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(timeoutSeconds * 1000);
			conn.setReadTimeout(timeoutSeconds * 1000);
			// Redirects are followed here rather than by the connection, so hops between http and
			// https are followed and each Location is rewritten too.
			conn.setInstanceFollowRedirects(false);
			int code = conn.getResponseCode();
			// A 3xx without a Location is returned as it is, and openUrlStream then rejects it.
			if (code < 300 || code >= 400 || conn.getHeaderField("Location") == null) {
				return conn;
			}
			// The Location is resolved against the current target, so a relative "/b" keeps the
			// current host.
			target = rewriteUrl(new URL(new URL(target), conn.getHeaderField("Location")).toString());
			conn.disconnect();
		}
		throw new IOException("too many redirects: " + url);
	}

	/**
	 * The body of a successful (2xx) response; an error status throws IOException.
	 */
	public static InputStream openUrlStream(String url, int timeoutSeconds) throws IOException {
		HttpURLConnection conn = openConnection(url, timeoutSeconds);
		int code = conn.getResponseCode();
		// Any status outside 200-299 throws, for example 304 or 404.
		if (code / 100 != 2) {
			conn.disconnect();
			throw new IOException("HTTP " + code + ": " + url);
		}
		return conn.getInputStream();
	}

	/**
	 * The body as UTF-8 text, or null on any failure.
	 */
	public static String fetchString(String url, int timeoutSeconds) {
		try {
			// readStreamText closes the stream.
			return TextUtil.readStreamText(openUrlStream(url, timeoutSeconds));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isAvailable();
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo activeNetwork(Context context) {
		// A null context makes both isNetworkAvailable and isConnected return false.
		if (context == null) return null;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
