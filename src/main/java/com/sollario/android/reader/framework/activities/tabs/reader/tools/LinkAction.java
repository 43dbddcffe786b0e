/*
 * Serves as the tool the view switches to after a link is hit. The confirmed tap turns the
 * selected link annotation's action into a view intent, and the tool always asks to return to
 * panning.
 */
package com.sollario.android.reader.framework.activities.tabs.reader.tools;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;

import pdftron.PDF.Action;
import pdftron.PDF.Annot;
import pdftron.PDF.Annots.Link;
import pdftron.PDF.PDFViewCtrl;

/**
 * Opens the URI of the link that LinkTool selected, then returns to pan mode.
 */
public class LinkAction extends Tool
{
	public LinkAction(PDFViewCtrl ctrl)
	{
		super(ctrl);
	}

	@Override
	public int getMode()
	{
		return PS_ToolManager.e_link_action;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		if (mAnnot != null && mAnnot.getType() == Annot.e_Link)
		{
			Action action = new Link(mAnnot).getAction();
			if (action != null)
			{
				try
				{
					mPDFView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(action.getURI())));
				}
				catch (Exception ex)
				{
					// Any failure while reading the URI or starting the activity is only printed;
					// the tap still counts as handled and the tool still returns to pan mode.
					ex.printStackTrace();
				}
			}
		}
		mNextToolMode = PS_ToolManager.e_pan;
		return true;
	}
}
