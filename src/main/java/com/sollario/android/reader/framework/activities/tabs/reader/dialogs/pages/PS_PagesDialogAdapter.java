/*
 * Adapter for the page-picker grid, with one cell for each of count pages. Each cell shows a "Page
 * N" label and a thumbnail loaded by URL through the application's image manager. The thumbnail
 * height is chosen once, in the constructor, from the screen size and density. That same height
 * sets both the ImageView's height and the size requested from the server.
 */
package com.sollario.android.reader.framework.activities.tabs.reader.dialogs.pages;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;

public class PS_PagesDialogAdapter extends BaseAdapter {

	private static final String EDITION_THUMB_INDEXURL = "http://edition.reader.example/get_image.aspx";

	protected Context context;
	protected String eid;
	protected int count;
	protected PS_Application application;
	
	/**
	 * Set once by setupDeviceVariables; it is used both as the view height and as the h parameter
	 * in the URL.
	 */
	protected int imageHeight;

	/**
	 * pnum is 1-based. For example, height 170 and page 3 give
	 * "...get_image.aspx?h=170&eid=<eid>&pnum=3".
	 */
	private static String getThumbUrl(String eid, int pnum, int imageHeight){
		return EDITION_THUMB_INDEXURL + "?h=" + imageHeight + "&eid=" + eid + "&pnum=" + pnum;
	}
	
	/*CONSTRUCTOR*/
	public PS_PagesDialogAdapter(Context context, PS_Application application, String eid, int count) {
		/*Set Context*/
		this.context = context;
		
		/*Set Application*/
		this.application = application;
		
		/*Set Eid*/
		this.eid = eid;
		
		/*Set Page Count*/
		this.count = count;
		
		setupDeviceVariables();
	}

	/**
	 * Normal screens get 250 on xhdpi and 150 otherwise. Large screens get 170, and every other
	 * size class falls back to 150.
	 */
	private void setupDeviceVariables(){
		int height = 150;
		int screenSize = context.getResources().getConfiguration().screenLayout &
			    Configuration.SCREENLAYOUT_SIZE_MASK;
		
		switch(screenSize) {
		    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
		        DisplayMetrics metrics = new DisplayMetrics();
		        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		        display.getMetrics(metrics);
		        //Larger thumbs on xhdpi screens
		        if(metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH){
		        	height = 250;
		        }
		        break;

		    case Configuration.SCREENLAYOUT_SIZE_LARGE:
		    	height = 170;
		        break;

		    default:
		        height = 150;
		}
		this.imageHeight = height;
	}
	
	@Override
	public int getCount() {
		return count;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * getItem and getItemId return placeholders; clicks are resolved by position alone. A recycled
	 * convertView has its label, height and image reset for the new position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/*Layout Inflater*/
		if(convertView == null)
			convertView = (LayoutInflater.from(this.context).inflate(R.layout.ps_pages_gv_item, parent, false));;

		/*Page Number*/
		TextView tv = (TextView)convertView.findViewById(R.id.tv_page);
		tv.setText("Page " + (position+1));
			
		/*Thumbnail*/
		
		//Set Imageview height to image height
		ImageView iv = (ImageView)convertView.findViewById(R.id.thumb);
		// The cast assumes the thumbnail's parent in the item layout is a LinearLayout.
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lParams.height = imageHeight;
		iv.setLayoutParams(lParams);
		
		//Get Thumb Url
		String thumb = PS_PagesDialogAdapter.getThumbUrl(eid, (position+1), this.imageHeight);
		Log.i("imageManager", "Adapter, getView: Position: " + position + " , thumb:" + thumb);

		//Load Thumb image
		loadImage(iv, thumb);
		
		return convertView;
	}

	/**
	 * Protected, so a subclass can replace how the thumbnail is fetched.
	 */
	protected void loadImage(ImageView iv, String thumb){
		application.getImageManager().loadImage(iv, thumb, true);
	}
}
