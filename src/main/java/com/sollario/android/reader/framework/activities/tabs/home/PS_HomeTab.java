/*
 * Shows a launching message in the app's text colour. While active, it asks the application to
 * open the selected publication's first edition, and the application selects that edition and
 * opens the reader tab. setActive lets the tab host suppress this launch.
 */
package com.sollario.android.reader.framework.activities.tabs.home;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.PS_Activity;
import com.sollario.android.reader.framework.core.PS_Application;

/**
 * Today's paper: each time this tab becomes current while active, the selected publication's
 * newest edition is launched. The tab host deactivates it while it rebuilds the tabs.
 */
public class PS_HomeTab extends PS_Activity {

	private PS_Application application;
	/**
	 * Starts true, so the first resume launches unless the host turned it off before.
	 */
	private boolean active = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (PS_Application)getApplication();
		setContentView(R.layout.ps_todays_paper);
		TextView text = (TextView) findViewById(R.id.title);
		text.setTextColor(application.getTextColor());
		text.setText(application.getLanguage().launchingtodaysedition);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(active){
			// Launched once the tab host has finished its switch to this tab.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					// This launchEdition overload ignores the context and opens the edition at
					// page 1.
					application.launchEdition(PS_HomeTab.this, application.getSelectedPublication().editions.get(0));
				}
			});
		}
	}

	public void setActive(boolean active){
		this.active = active;
	}
}
