/*
 * Sends measurement protocol hits as GET requests on one background thread, so they leave in the
 * order they were made and the caller never waits. initialize loads or creates a client id kept in
 * shared preferences, starts the thread and sends an app open event. stop shuts the thread down.
 * Every tracking method goes through send, which drops the hit when the tracker is not running.
 */
package com.sollario.android.reader.framework.thirdparty.googleanalytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends Google Analytics hits (measurement protocol) for one tracking code, in order, off the
 * main thread. Nothing is sent before initialize or after stop.
 */
public class PS_GoogleAnalytics {

	private static final String COLLECT_URL = "http://www.google-analytics.com/collect?v=1";

	private String trackingCode;
	private String clientId;
	private ExecutorService sender;

	public void initialize(String code, Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ps_google_analytics", Context.MODE_PRIVATE);
		clientId = prefs.getString("cid", null);
		if (clientId == null) {
			// A random UUID is made once and stored, so the same install reports as the same
			// client on every start.
			clientId = UUID.randomUUID().toString();
			// commit writes synchronously on the calling thread.
			prefs.edit().putString("cid", clientId).commit();
		}
		trackingCode = code;
		sender = Executors.newSingleThreadExecutor();
		send("t=event&ec=App&ea=Open&sc=start");
	}

	public void trackPageView(String page) {
		send("t=pageview&dp=" + encode(page));
	}

	public void trackEvent(String category, String action, String label) {
		send("t=event&ec=" + encode(category) + "&ea=" + encode(action) + "&el=" + encode(label));
	}

	public void track_app_close() {
		send("t=event&ec=App&ea=Close&sc=end");
	}

	/** Hits already queued still go out; later calls send nothing. */
	public void stop() {
		if (sender != null) sender.shutdown();
		sender = null;
	}

	private void send(String hit) {
		// sender is null before initialize and after stop, so the hit is dropped.
		if (sender == null) return;
		// The tracking code and the hit values are URL-encoded; clientId is a UUID string and goes
		// in unchanged.
		final String url = COLLECT_URL + "&tid=" + encode(trackingCode) + "&cid=" + clientId + "&" + hit;
		sender.execute(new Runnable() {
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					// Reading the response code is what sends the request; the body is ignored,
					// and failures are only logged.
					connection.getResponseCode();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (connection != null) connection.disconnect();
				}
			}
		});
	}

	private static String encode(String value) {
		try {
			// A null value makes URLEncoder throw, so the page, category, action and label must
			// not be null.
			return URLEncoder.encode(value, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
