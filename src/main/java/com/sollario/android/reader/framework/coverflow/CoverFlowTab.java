/*
 * Base activity for cover flow screens. onCreate fetches the application and its app settings,
 * inflates the ps_archive layout and calls doCreate, which finds the Gallery. Subclasses call
 * initialise when they are ready. It attaches their adapter and click listener and labels the
 * download, read and list buttons in upper case from the current language. The handler is created
 * on the main thread, so work posted to it runs there.
 */
package com.sollario.android.reader.framework.coverflow;

import android.os.Bundle;
import android.os.Handler;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.PS_Activity;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;

/**
 * Base of the titles and archive tabs: one cover flow of thumbnails with read, download and list
 * buttons under a header.
 */
public abstract class CoverFlowTab extends PS_Activity {

	protected PS_Application application;
	protected PS_AppSettings appSettings;
	protected Handler handler;
	protected Gallery coverFlow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (PS_Application)getApplication();
		// This can be null when no settings have been stored yet, because getAppSettings returns
		// null in that case.
		appSettings = application.getAppSettingsManager().getAppSettings();
		handler = new Handler();
		setContentView(R.layout.ps_archive);
		// doCreate runs after setContentView, so overrides that call super can already find views
		// in the layout.
		doCreate();
	}

	protected void doCreate() {
		// The cast assumes the coverflow view in ps_archive is a Gallery.
		coverFlow = (Gallery)findViewById(R.id.coverflow);
	}

	protected void initialise() {
		// getAdapter is called again each time initialise runs, so a second call attaches a fresh
		// adapter.
		coverFlow.setAdapter(getAdapter());
		coverFlow.setOnItemClickListener(getOnItemClickListener());
		setUpButtons();
	}

	protected void setUpButtons() {
		((TextView)findViewById(R.id.cover_download_button)).setText(application.getLanguage().download.toUpperCase());
		((TextView)findViewById(R.id.cover_read_button)).setText(application.getLanguage().read.toUpperCase());
		((TextView)findViewById(R.id.cover_list_button)).setText(application.getLanguage().listview.toUpperCase());
	}

	protected abstract CoverAdapter getAdapter();

	protected abstract AdapterView.OnItemClickListener getOnItemClickListener();
}
