package com.esri.arcgis.webgis.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	/**
	 * Sends one GET to <code>url</code>.
	 * @param url URL to ping
	 * @return true when the server answers with any HTTP status; false for a malformed URL or no answer
	 */
	public static boolean ping(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Each ping can wait up to 2 s to connect and 2 s to read, so one ping can take about
			// 4 s.
			connection.setConnectTimeout(2000);
			connection.setReadTimeout(2000);
			try {
				// Any status counts, even 404 or 500. All that matters is that something answers
				// over HTTP.
				connection.getResponseCode();
				return true;
			} finally {
				connection.disconnect();
			}
		} catch (IOException | IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * Pings <code>url</code> about once a second until it answers or the deadline has passed.
	 * @param url URL to ping
	 * @param deadline time in milliseconds after which it stops trying
	 * @return true when the URL answered before the deadline
	 */
	public static boolean isURLAvailable(String url, long deadline) {
		// It always pings at least once, even when the deadline has already passed. The last ping
		// can run past the deadline by up to its timeouts.
		while (!ping(url)) {
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				// The interrupt flag is set again so the caller can still see it. The method then
				// gives up and returns false.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}
}
