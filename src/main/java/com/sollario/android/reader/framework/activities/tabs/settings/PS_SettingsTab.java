/*
 * Makes a PS_SettingsModule the tab's content and forwards only destroy to it. updateCacheSize
 * lets the host make the module measure the cache again.
 */
package com.sollario.android.reader.framework.activities.tabs.settings;

import android.os.Bundle;

import com.sollario.android.reader.framework.activities.PS_Activity;
import com.sollario.android.reader.framework.activities.tabs.settings.module.PS_SettingsModule;
import com.sollario.android.reader.framework.core.PS_Application;

/**
 * Settings tab: shows a PS_SettingsModule and forwards destroy to it.
 */
public class PS_SettingsTab extends PS_Activity {

	private PS_SettingsModule module;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		module = new PS_SettingsModule(this, (PS_Application)getApplication());
		setContentView(module);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		module.onDestroy();
		// Released after its own teardown; updateCacheSize must not run after this point.
		module = null;
	}

	public void updateCacheSize(){
		module.updateCacheSize();
	}
}
