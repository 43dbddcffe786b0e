/*
 * Supplies cover-flow thumbnails for a list of publications: the cover count is the list size, and
 * each cover's image URL is built from the inherited cover height and that publication's guid.
 */
package com.sollario.android.reader.framework.activities.tabs.titles;

import android.content.Context;

import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.coverflow.CoverAdapter;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;

import java.util.ArrayList;

public class PS_TitlesCoverAdapter extends CoverAdapter {
	
	private ArrayList<PS_Publication> publications;

	public PS_TitlesCoverAdapter(Context context, final PS_Application application, final ArrayList<PS_Publication> pubs) {
		super(context, application);
		// The given list reference is stored before initialize() runs, so the overrides below can
		// already read it during setup.
		publications = pubs;
		initialize();
	}

	@Override
	protected String getThumbUrl(int position) {
		return "http://edition.reader-images.example/get_image.aspx?h=" + coverHeight + "&pbid=" + publications.get(position).guid;
	}

	@Override
	public int getCount() {
		return publications.size();
	}
	
}
