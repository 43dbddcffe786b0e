/*
 * Adapts a list of editions for a cover flow. It holds the list it is given, reports its size and
 * items, and builds each thumbnail request from the base class's coverHeight and the edition's
 * guid. After destroy() the list is gone, so it must not be queried again.
 */
package com.sollario.android.reader.framework.activities.tabs.archive;

import android.content.Context;
import android.widget.ImageView;

import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.coverflow.CoverAdapter;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;

import java.util.ArrayList;

public class PS_ArchiveCoverAdapter extends CoverAdapter {

	protected ArrayList<PS_Edition> editions;

	public PS_ArchiveCoverAdapter(Context context, PS_Application replicApplication,ArrayList<PS_Edition> editions) {
		super(context, replicApplication);
		this.editions = editions;
		
		// Runs only after the list is assigned, so anything initialize() does through getCount()
		// or getItem() already sees the editions.
		startInit();
	}

	protected void startInit() {
		initialize();
	}

	@Override
	public void destroy() {
		super.destroy();
		editions = null;
	}

	@Override
	protected String getThumbUrl(int position) {
		// The image height comes from coverHeight, so covers are requested at the size the cover
		// flow shows them.
		return "http://edition.reader-images.example/get_image.aspx?h=" + coverHeight + "&eid=" + editions.get(position).editionguid;
	}

	@Override
	public int getCount() {
		return editions.size();
	}

	@Override
	public PS_Edition getItem(int i) {
		return editions.get(i);
	}
	
	@Override
	protected void loadImage(ImageView imageView, String imageUrl) {
		super.loadImage(imageView, imageUrl);
	}

}
