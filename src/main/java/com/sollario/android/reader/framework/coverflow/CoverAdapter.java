/*
 * Supplies the cover flow's views. Each position becomes an ImageView sized from coverHeight, and
 * the image manager loads the picture from the URL the subclass gives for that position.
 * Subclasses must call initialize before views are requested, because coverHeight stays 0 until
 * then. Items and ids are just the positions.
 */
package com.sollario.android.reader.framework.coverflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sollario.android.reader.framework.core.PS_Application;

/**
 * Cover flow adapter: one thumbnail per item, fetched at coverHeight through the image manager.
 */
public abstract class CoverAdapter extends BaseAdapter {

	protected Context context;
	protected PS_Application application;
	protected int coverHeight;

	public CoverAdapter(Context context, PS_Application application) {
		this.context = context;
		this.application = application;
	}

	// Covers take half the shorter side of the screen; the server is asked for that height.
	protected void initialize() {
		android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		coverHeight = Math.min(metrics.widthPixels, metrics.heightPixels) / 2;
	}

	protected abstract String getThumbUrl(int position);

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is an ImageView; anything else is replaced by a
		// new one.
		ImageView imageView = convertView instanceof ImageView ? (ImageView)convertView : new ImageView(context);
		// Width is three quarters of the height, so a coverHeight of 360 gives a 270 by 360 view.
		imageView.setLayoutParams(new Gallery.LayoutParams(coverHeight * 3 / 4, coverHeight));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		loadImage(imageView, getThumbUrl(position));
		return imageView;
	}

	protected void loadImage(ImageView imageView, String imageUrl) {
		application.getImageManager().loadImage(imageView, imageUrl);
	}

	/**
	 * Drops both references; after this, getView and loadImage have no context or application to
	 * use, so this must be the adapter's last call.
	 */
	public void destroy() {
		context = null;
		application = null;
	}
}
