/*
 * Shows a list of strings passed in the launching intent and returns the tapped item's zero-based
 * index as the activity result code, under a title chosen by the "mode" extra; closing it without
 * a choice returns RESULT_OK.
 */
package com.sollario.android.reader.framework.activities.picker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;

public class PS_Picker extends Activity {

	public final static int EDITION_MODE = 0;
	public final static int TITLE_MODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        overridePendingTransition(R.anim.animation_enterup, R.anim.animation_leaveup);
        
        setContentView(R.layout.ps_picker);
        
        // Set before any choice so that closing with back or the close button yields RESULT_OK
        // (-1), which no list index can equal; a tap replaces it with the position.
        setResult(RESULT_OK);
        
        // The launching intent must carry extras, with "strings" as the list items and "mode" as
        // EDITION_MODE or TITLE_MODE.
        String[] strings = getIntent().getExtras().getStringArray("strings");
        int mode = getIntent().getExtras().getInt("mode");
        TextView tv = (TextView)findViewById(R.id.ps_picker_title);
        
        PS_Application application = (PS_Application)getApplication();
        
        // Any other mode leaves the title text as the layout defines it.
        switch(mode) {
        case EDITION_MODE:
        	tv.setText(application.getLanguage().list_of_editions);
        	break;
        case TITLE_MODE:
        	tv.setText(application.getLanguage().list_of_titles);
        	break;        	
        }
        
        ListView lv = (ListView)findViewById(R.id.picker_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.ps_picker_list_item, R.id.picker_list_item_tv, strings);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {				
				setResult(position);
				finishActivity();
			}
        	
        });
        
	}

	/**
	 * Its View parameter is the signature a layout onClick handler needs.
	 */
	public void close(View v) {
		finishActivity();
	}

	private void finishActivity() {
		// The reverse transition is set right after finish() so that it plays as this screen
		// leaves.
		finish();						
        overridePendingTransition(R.anim.animation_leaveup_back, R.anim.animation_enterup_back);
	}
	
	@Override
    public void onBackPressed() {
		finishActivity();
	}
	
}
