/*
 * Forms the base of the PDF view's tools. Each tool reports its mode, and the view keeps the same
 * tool until a subclass changes mNextToolMode, because the constructor seeds that field from
 * getMode. mAnnot holds the selected annotation, and buildAnnotBBox copies its rectangle, or null
 * when no annotation is set.
 */
package com.sollario.android.reader.framework.activities.tabs.reader.tools;

import android.view.MotionEvent;

import pdftron.PDF.Annot;
import pdftron.PDF.PDFViewCtrl;
import pdftron.PDF.Rect;

/**
 * Base of the PDF view's tools: holds the selected annotation, its box and page, and the mode the
 * view switches to after a tap.
 */
public abstract class Tool implements PDFViewCtrl.Tool
{
	protected PDFViewCtrl mPDFView;
	protected Annot mAnnot;
	protected Rect mAnnotBBox;
	protected int mAnnotPageNum;
	protected boolean mShowPageNum;
	protected int mNextToolMode;
	protected boolean mJustSwitchedFromAnotherTool = false;

	public Tool(PDFViewCtrl ctrl)
	{
		mPDFView = ctrl;
		// The subclass's getMode runs during this constructor, before the subclass's fields are
		// set, so it must not depend on them.
		mNextToolMode = getMode();
	}

	public abstract int getMode();

	@Override
	public int getNextToolMode()
	{
		return mNextToolMode;
	}

	public void onCreate()
	{
	}

	public void onClose()
	{
	}

	public void setJustCreatedFromAnotherTool()
	{
		mJustSwitchedFromAnotherTool = true;
	}

	protected void buildAnnotBBox()
	{
		mAnnotBBox = (mAnnot != null) ? mAnnot.getRect() : null;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		return false;
	}
}
