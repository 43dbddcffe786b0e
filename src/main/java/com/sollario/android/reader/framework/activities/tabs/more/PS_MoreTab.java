/*
 * Lets one tab reach both downloads and settings. A list click builds a fresh module for the
 * chosen row, adds it to the flipper and shows it, and closeModule pauses, destroys and removes
 * it. At most one module exists at a time; the activity's resume and pause go on to it, and Back
 * or destroy close it.
 */
package com.sollario.android.reader.framework.activities.tabs.more;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.PS_Activity;
import com.sollario.android.reader.framework.activities.tabs.downloads.module.PS_DownloadsModule;
import com.sollario.android.reader.framework.activities.tabs.settings.module.PS_SettingsModule;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.core.PS_Module;

/**
 * The single tab for downloads and settings: a list of both; the chosen module is shown in the
 * flipper's second place, and back returns to the list.
 */
public class PS_MoreTab extends PS_Activity {

	private PS_Application application;
	private ViewFlipper flipper;
	private PS_Module module;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (PS_Application)getApplication();
		setContentView(R.layout.ps_more);
		flipper = (ViewFlipper) findViewById(R.id.more_view_flipper);
		ListView list = (ListView) findViewById(R.id.more_list);
		// Row order matters: the click handler maps position 0 to downloads and every other row to
		// settings.
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new String[]{application.getLanguage().downloads, application.getLanguage().settings}) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView item = (TextView) super.getView(position, convertView, parent);
				// Rows take the colour derived from the app's background colour, so the text
				// contrasts with it.
				item.setTextColor(application.getTextColor());
				return item;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any earlier module is torn down first, so the flipper holds only the list and
				// one module, which is why child index 1 is always the module.
				closeModule();
				module = position == 0 ? new PS_DownloadsModule(PS_MoreTab.this, application) : new PS_SettingsModule(PS_MoreTab.this, application);
				flipper.addView(module);
				flipper.setDisplayedChild(1);
				// The hidden list loses the focus; the module takes it so that Back reaches this tab in touch mode.
				module.setFocusableInTouchMode(true);
				module.requestFocus();
				module.onResume();
			}
		});
	}

	/**
	 * Pauses before destroying, in the same order an activity goes through, then removes the view.
	 * With no module it does nothing, so click, Back and destroy can all call it.
	 */
	private void closeModule(){
		if(module != null){
			module.onPause();
			module.onDestroy();
			flipper.removeView(module);
			module = null;
		}
	}

	@Override
	public void onBackPressed() {
		if(module != null){
			closeModule();
			flipper.setDisplayedChild(0);
		}
		else
			super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(module != null)
			module.onResume();
		// As the settings tab on each switch to it, the settings shown here measure the cache again.
		if(module instanceof PS_SettingsModule)
			((PS_SettingsModule) module).updateCacheSize();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(module != null)
			module.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeModule();
	}
}
