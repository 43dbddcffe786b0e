package com.sollario.android.reader.framework.activities.tabs.reader.tools;

import android.view.MotionEvent;

import pdftron.PDF.Annot;
import pdftron.PDF.PDFViewCtrl;

/**
 * Tool manager for the PDF view with two modes: pan (LinkTool) and link action.
 */
public class PS_ToolManager implements PDFViewCtrl.ToolManager
{
  // Tool Modes

  public static final int e_pan = 1;

  public static final int e_link_action = 9;

  @Override
  public PDFViewCtrl.Tool createDefaultTool(PDFViewCtrl ctrl)
  {
    Tool t = new LinkTool(ctrl);

    t.onCreate();

    return t;
  }

  @Override
  public Tool createTool(int mode, PDFViewCtrl ctrl, PDFViewCtrl.Tool current_tool)
  {
    Tool t = null;

    if(mode == e_link_action)
    {
      t = new LinkAction(ctrl);
      t.onCreate();
    }
    else
    {
      t = new LinkTool(ctrl);
    }

    // Carries the selected annotation, its box and page over from the old tool so a LinkAction
    // acts on what LinkTool selected; the old tool is closed only after copying.
    if (current_tool != null && current_tool instanceof PDFViewCtrl.Tool)
    {
      Tool ot = (Tool) current_tool;

      t.mAnnot = ot.mAnnot;
      t.mAnnotBBox = ot.mAnnotBBox;
      t.mAnnotPageNum = ot.mAnnotPageNum;
      t.mShowPageNum = ot.mShowPageNum;

      ot.onClose();

      // The flag is set only on a real mode change.
      if (ot.getMode() != t.getMode())
      {
        t.setJustCreatedFromAnotherTool();
      }
    }
    return t;
  }

  private class LinkTool extends Tool
  {

    public LinkTool(PDFViewCtrl ctrl)
    {
      super(ctrl);
      this.mPDFView.setBuiltInPageSlidingEnabled(true);
    }

    @Override
    public int getMode()
    {
      return e_pan;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
      // Rounds to the nearest pixel for non-negative coordinates, e.g. 10.6 becomes 11.
      int x = (int) (e.getX() + 0.5);
      int y = (int) (e.getY() + 0.5);

      // Select the annotation at this point

      selectAnnot(x, y); // 'x' and 'y' are in screen coordinate system

      if (this.mAnnot != null)
      {
        try
        {
          // Locked while reading the annotation type and page; the finally block always unlocks.
          this.mPDFView.lockDoc(true);

          if (mAnnot.getType() == Annot.e_Link)
          {
            // Maintain this annotation, but set the next tool mode to
            // the link action (instead of returning to pan mode)

            this.mNextToolMode = e_link_action;
          }

          // Calculate the page number of the selected annot
          this.mAnnotPageNum = this.mPDFView.getPageNumberFromClientPt(x, y);
        }
        catch (Exception ex)
        {

        }
        finally
        {
          this.mPDFView.unlockDoc();
        }
      }
      this.mPDFView.invalidate();

      this.mJustSwitchedFromAnotherTool = false;

      return false;
    }

    // Helper function to set the current annotation, page number, and
    // bounding box
    private void selectAnnot(int x, int y)
    {
      // Reset old values
      this.mAnnot = null;
      // Cleared first so a tap with no valid annotation leaves nothing selected.
      this.mAnnotPageNum = 0;

      this.mPDFView.cancelFindText();

      try
      {
        this.mPDFView.lockDoc(true);

        Annot a = this.mPDFView.getAnnotationAt(x, y);
        if (a != null && a.isValid())
        {
          this.mAnnot = a;
          this.buildAnnotBBox();
        }
      }
      catch (Exception ex)
      {

      }
      finally
      {
        this.mPDFView.unlockDoc();
      }
    }
  }
}
