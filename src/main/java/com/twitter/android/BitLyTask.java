/*
 * Runs one shortening request off the main thread and hands the result to the listener on the main
 * thread. The long link is URL-encoded into the shorten endpoint's query, asking for plain-text
 * output. A non-200 status, an empty body, a first line not starting with http, or any exception
 * all fall back to the long link, so finished never receives an error.
 */
package com.twitter.android;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Shortens a link through the link shortener; the listener gets the short link, or the long one
 * when shortening fails.
 */
public class BitLyTask extends AsyncTask<Void, Void, String> {

	private static final String SHORTEN_URL = "http://api.bitly.com/v3/shorten?longUrl=";

	private String longUrl;
	private BitLyListener listener;

	public BitLyTask(String longUrl, BitLyListener listener) {
		this.longUrl = longUrl;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(SHORTEN_URL + URLEncoder.encode(longUrl, "UTF-8") + "&format=txt").openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return longUrl;
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String shortUrl = reader.readLine();
			reader.close();
			// Only the first line is read and trimmed, and the http prefix check rejects any other
			// text in a 200 response.
			return shortUrl != null && shortUrl.trim().startsWith("http") ? shortUrl.trim() : longUrl;
		} catch (Exception e) {
			e.printStackTrace();
			return longUrl;
		} finally {
			// The finally block runs on every path, including the early return for a non-200
			// status, so the connection is always released.
			if (connection != null) connection.disconnect();
		}
	}

	@Override
	protected void onPostExecute(String url) {
		listener.finished(url);
	}

	public interface BitLyListener {
		public void finished(String url);
	}
}
