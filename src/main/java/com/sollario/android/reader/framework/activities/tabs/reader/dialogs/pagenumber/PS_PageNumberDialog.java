/*
 * A small floating activity that asks for a page number and returns it to the caller. It needs a
 * "pageCount" extra and shows it as "/ N" beside the input field. Pressing Go on the keyboard, or
 * calling go(View), validates the typed number; a valid one is returned under the "pnum" extra.
 * Touching outside the window, the close handler, or any other finish also hides the soft
 * keyboard.
 */
package com.sollario.android.reader.framework.activities.tabs.reader.dialogs.pagenumber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;

public class PS_PageNumberDialog extends Activity{
	
	/**
	 * Passed to setResult in place of the standard result codes, so callers must compare against
	 * this value.
	 */
	public static int RESULT_CODE = 1989;

	private PS_Application application;
	
	private int pageCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With no extras at all, none of this setup runs and the activity stays open with no
		// content.
		if(getIntent().getExtras() != null){
			if(getIntent().getExtras().containsKey("pageCount")){
				// The title feature must be requested before setContentView adds the content.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				this.pageCount = getIntent().getExtras().getInt("pageCount");
				
				// Together these flags let outside touches pass through and report them as
				// ACTION_OUTSIDE, which onTouchEvent uses to close.
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, 
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);		
				
				setContentView(R.layout.ps_page_number_dialog);
				
				//SET LANGUAGE
				application = (PS_Application)this.getApplication();
				setLanguage();
				
				//SET PAGE COUNT
				TextView tv = (TextView)findViewById(R.id.tv_page_count);
				tv.setText("/ " + this.pageCount);

				//DIALOG SETTINGS
				EditText et = (EditText) findViewById(R.id.et_page_num);
				et.setOnEditorActionListener(new TextView.OnEditorActionListener(){
					public boolean onEditorAction( TextView v, int actionId, KeyEvent event) {
						if(actionId == EditorInfo.IME_ACTION_GO){
							return go(v.getText().toString());
						}
						return false;
					}
				});
			}else{
				// Runs before setContentView, which is why finish null-checks the EditText.
				this.finish();
			}
		}
	}

	/*LANGUAGE*/
	private void setLanguage(){
		((TextView)findViewById(R.id.ps_custom_title)).setText(application.getLanguage().enterpagenumber);
		((Button)findViewById(R.id.ps_custom_title_button)).setText(application.getLanguage().close);
		((Button)findViewById(R.id.tv_page_button)).setText(application.getLanguage().go);
	}
	
	/**
	 * The View argument is ignored; the number is read from the input field.
	 */
	public void go(View v){
		EditText et = (EditText) findViewById(R.id.et_page_num);
		if(et != null){
			go(et.getText().toString());
		}
	}
	
	/**
	 * Returns false on unparseable text or a page above pageCount, leaving the dialog open. With
	 * pageCount 40, "12" returns pnum 12, while "41" and "abc" return false.
	 */
	private boolean go(String text){
		int pnum;
		try{
			pnum = Integer.parseInt(text);
		}catch(Exception e){
			return false;
		}
		//Check of page number is within 
		if(pnum > this.pageCount ||pnum < -1){
			return false;
		}
		
		// Only this path sets a result; every other way of closing sets none.
		Intent result = new Intent();
		result.putExtra("pnum", pnum);
		this.setResult(RESULT_CODE, result);
		this.finish();
		
		return true;
	}

	public void close(View v){
		this.finish();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch outside the window dismisses the dialog.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			this.finish();
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Hides the soft keyboard before closing, so it doesn't stay on screen over the caller.
	 */
	public void finish(){
		EditText et = (EditText) findViewById(R.id.et_page_num);
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(et != null){
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
		
		super.finish();
	}

}
