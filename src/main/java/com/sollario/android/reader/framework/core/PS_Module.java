/*
 * Gives a frame layout lifecycle hooks that do nothing by default; subclasses override the ones
 * they need, and hosts must call them.
 */
package com.sollario.android.reader.framework.core;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * View base of the screens a tab shows (downloads, settings); the hosting activity forwards its
 * resume, pause and destroy.
 */
public class PS_Module extends FrameLayout {

	public PS_Module(Context context){
		super(context);
	}

	public void onResume(){
	}

	public void onPause(){
	}

	public void onDestroy(){
	}
}
