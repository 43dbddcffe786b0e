/*
 * Makes a PS_DownloadsModule the whole content of this tab activity and passes resume, pause and
 * destroy on to it, so the module starts and stops with the tab. The two show methods let callers
 * switch the module between its page and edition lists.
 */
package com.sollario.android.reader.framework.activities.tabs.downloads;

import android.os.Bundle;

import com.sollario.android.reader.framework.activities.PS_Activity;
import com.sollario.android.reader.framework.activities.tabs.downloads.module.PS_DownloadsModule;
import com.sollario.android.reader.framework.core.PS_Application;

/**
 * Downloads tab: shows a PS_DownloadsModule and forwards resume, pause and destroy to it.
 */
public class PS_DownloadsTab extends PS_Activity {

	private PS_DownloadsModule module;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		module = new PS_DownloadsModule(this, (PS_Application)getApplication());
		setContentView(module);
	}

	@Override
	protected void onResume() {
		super.onResume();
		module.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		module.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		module.onDestroy();
		// The reference is released only after the module's own teardown has run.
		module = null;
	}

	public void showPageDownloads(){
		module.openPages();
	}

	public void showEditionsDownloads(){
		module.openEditions();
	}
}
