/*
 * A floating activity that shows every page of an edition as a thumbnail grid and returns the
 * chosen page. It reads the "eid" and "pageCount" extras, so both must be present. It builds the
 * grid through getAdapter and sends the picked page, counted from 1, back under PAGES_RESULT_CODE.
 * A close button or an outside touch ends it without a result.
 */
package com.sollario.android.reader.framework.activities.tabs.reader.dialogs.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;

public class PS_PagesDialog extends Activity{

	 //FINISHING PROPERTY BAG
    public static int PAGES_RESULT_CODE = 1987;
	
    /**
     * Must be assigned before getAdapter runs, because the adapter receives it.
     */
    public PS_Application application;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The title feature must be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ps_pages_box);
		super.onCreate(savedInstanceState);    
		
		// getExtras() is dereferenced without a check, so starting this activity with no extras
		// throws here.
		String eid = getIntent().getExtras().getString("eid");
		int pageCount = getIntent().getExtras().getInt("pageCount");
		
		// These flags report touches outside the window as ACTION_OUTSIDE, which onTouchEvent
		// turns into a close.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
		WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, 
		WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		
		//SET LANGUAGE
		application = (PS_Application)this.getApplication();
		setLanguage();
		
		//SET ADAPTER
		BaseAdapter adapter = getAdapter(eid, pageCount);
		// The grid has one cell per page, as counted by the adapter.
		GridView gv = (GridView) findViewById(R.id.ps_pages_grid);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Grid positions start at 0, so position 0 is returned as page 1.
				intent.putExtra("pnum", position+1);
				PS_PagesDialog.this.setResult(PAGES_RESULT_CODE, intent);
				PS_PagesDialog.this.finish();
			}
		});
	}

	/**
	 * Being protected, a subclass can override it to supply a different adapter for the same grid.
	 */
	protected BaseAdapter getAdapter(String eid, int pageCount){
		return new PS_PagesDialogAdapter(this, application, eid, pageCount);
	}
	
	/*LANGUAGE*/
	private void setLanguage(){
		((TextView)findViewById(R.id.ps_custom_title)).setText(application.getLanguage().selectapage);
		((Button)findViewById(R.id.ps_custom_title_button)).setText(application.getLanguage().close);
	}
	
	/*ON TOUCH EVENT*/
	public void close(View v){
		this.finish();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An outside touch closes the dialog with no result set.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			this.finish();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
