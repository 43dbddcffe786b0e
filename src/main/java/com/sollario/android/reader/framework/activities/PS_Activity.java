/*
 * Subclasses that call super.onCreate before setContentView, as PS_Splashscreen does, get the
 * fullscreen window flag before their layout is attached.
 */
package com.sollario.android.reader.framework.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;

/*
 * Base activity: applies full screen mode on mid-size tablets when enabled in resources
 */
public class PS_Activity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PS_Application application = (PS_Application)getApplication();
		// Boolean.parseBoolean is true only for the text "true" in any letter case, so any other
		// resource value keeps the status bar.
		if (Boolean.parseBoolean(getString(R.string.ps_fullscreen_mode)) && application.isMidTab){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
