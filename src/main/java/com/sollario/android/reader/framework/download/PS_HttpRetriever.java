/*
 * Reads a URL's whole body in the background and decodes it as UTF-8 text. On the main thread it
 * then calls finished with the text. It calls cancelled instead when the status is not 200, an
 * exception is thrown, or the task is cancelled. The context argument is accepted but not kept.
 */
package com.sollario.android.reader.framework.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * Fetches a URL as text off the main thread and answers on the main thread; any failure or a
 * status other than 200 answers cancelled()
 */
public class PS_HttpRetriever extends AsyncTask<Void, Void, String> {
	private String url;
	private HttpRetrieverListener listener;

	public PS_HttpRetriever(Context context, String url, HttpRetrieverListener listener) {
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Returning null here, as the catch below also does, leads to cancelled rather
				// than finished.
				if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				// The body is copied 8 KB at a time until read reports no more bytes, and all of
				// it is held in memory.
				for(int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
				in.close();
				// The bytes are decoded as UTF-8 whatever charset the response declares.
				return out.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if(result == null) {
			listener.cancelled();
		} else {
			listener.finished(result);
		}
	}

	@Override
	protected void onCancelled() {
		listener.cancelled();
	}

	public interface HttpRetrieverListener {
		void finished(String response);
		void cancelled();
	}
}
