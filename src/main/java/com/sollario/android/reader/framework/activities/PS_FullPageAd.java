/*
 * Shows a web page full screen with no title bar and ends the activity on whichever comes first:
 * the delay timer or a local kill broadcast. Both paths call finish, and onDestroy removes the
 * pending timer and unregisters the receiver so neither can fire on a finished activity.
 */
package com.sollario.android.reader.framework.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.sollario.android.reader.framework.R;

/**
 * Full-page advert: shows the page at the "urlTarget" extra and closes after "timeDelay" seconds,
 * or earlier when SPLASH_KILL_INTENT is broadcast.
 */
public class PS_FullPageAd extends Activity
{
	public static final String SPLASH_KILL_INTENT = "com.sollario.android.reader.framework.SPLASH_KILL";

	private final Handler handler = new Handler();

	/**
	 * Posted once in onCreate; an early kill broadcast leaves it pending until onDestroy removes
	 * it.
	 */
	private final Runnable closer = new Runnable() {
		public void run() {
			finish();
		}
	};

	private final BroadcastReceiver killReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ps_fullpagead);

		WebView webView = (WebView) findViewById(R.id.ps_fullpagead_webview);
		webView.loadUrl(getIntent().getStringExtra("urlTarget"));

		LocalBroadcastManager.getInstance(this).registerReceiver(killReceiver, new IntentFilter(SPLASH_KILL_INTENT));
		// The extra is in seconds, so 5 gives 5000 ms; getIntExtra returns 0 when the extra is
		// missing, which makes the page close almost at once.
		handler.postDelayed(closer, getIntent().getIntExtra("timeDelay", 0) * 1000L);
	}

	@Override
	protected void onDestroy()
	{
		handler.removeCallbacks(closer);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(killReceiver);
		super.onDestroy();
	}
}
