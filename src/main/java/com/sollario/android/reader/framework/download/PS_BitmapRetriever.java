/*
 * Fetches one image with a plain GET in the background and decodes it. On the main thread it then
 * calls finished with the bitmap. It calls cancelled instead when the status is not 200, the
 * connection throws, the bytes do not decode, or the task is cancelled. The listener gets exactly
 * one answer per execute.
 */
package com.sollario.android.reader.framework.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * Downloads an image off the main thread and answers on the main thread; a failure, an answer
 * that is no image, or cancel() answers cancelled()
 */
public class PS_BitmapRetriever extends AsyncTask<Void, Void, Bitmap> {
	private String url;
	private BitmapRetrieverListener listener;

	public PS_BitmapRetriever(String url, BitmapRetrieverListener listener) {
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Any status but 200 returns null, which onPostExecute turns into cancelled.
				if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
				InputStream in = connection.getInputStream();
				// decodeStream returns null for data that is no image, which also ends in
				// cancelled.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} finally {
				// The connection is disconnected on every way out of the inner try, including the
				// early return.
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if(bitmap == null) {
			listener.cancelled();
		} else {
			listener.finished(bitmap);
		}
	}

	@Override
	protected void onCancelled() {
		listener.cancelled();
	}

	public interface BitmapRetrieverListener {
		void finished(Bitmap bitmap);
		void cancelled();
	}
}
