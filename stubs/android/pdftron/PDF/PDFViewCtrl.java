// Stands in for the PDFTron PDF SDK: the PDF view. It keeps the document, the current page and the settings,
// routes taps to the tools and streams documents; it draws a plain page-coloured rectangle, no rendering.
package pdftron.PDF;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import pdftron.Common.PDFNetException;

public class PDFViewCtrl extends View {
	public interface PageChangeListener {
		void onPageChange(int oldPage, int curPage, int state);
	}

	public interface DocumentDownloadListener {
		void onDownloadEvent(int type, int pageNum, int pagesDownloaded, int pageCount);
	}

	public interface Tool {
		int getMode();

		int getNextToolMode();

		boolean onSingleTapConfirmed(MotionEvent e);
	}

	public interface ToolManager {
		Tool createDefaultTool(PDFViewCtrl ctrl);

		Tool createTool(int mode, PDFViewCtrl ctrl, Tool current);
	}

	public static final int e_facing_cover = 5;

	private PDFDoc mDoc;
	private int mPage;
	private int mGeneration;
	private PageChangeListener mPageListener;
	private DocumentDownloadListener mDownloadListener;
	private ToolManager mToolManager;
	private Tool mTool;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final GestureDetector mGestures;
	private int mBackground = Color.LTGRAY;
	private int mPresentationMode = 1, mViewMode;
	private boolean mThumbView, mAntiAliasing, mCaching, mSliding;
	private int[] mSpacing, mSlidingSpeed;
	private double[] mZoomLimits;

	public PDFViewCtrl(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				tap(e);
				return true;
			}
		});
	}

	public void setUseThumbView(boolean use, boolean whileScrolling) { mThumbView = use; }
	public void setPageSpacing(int horiz, int vert, int horizPad, int vertPad) { mSpacing = new int[] {horiz, vert, horizPad, vertPad}; }
	public void setZoomLimits(int type, double min, double max) { mZoomLimits = new double[] {type, min, max}; }
	public void setBuiltInPageSlidingSpeed(int fling, int slide) { mSlidingSpeed = new int[] {fling, slide}; }
	public void setBuiltInPageSlidingEnabled(boolean enabled) { mSliding = enabled; }
	public void setAntiAliasing(boolean on) { mAntiAliasing = on; }
	public void setCaching(boolean on) { mCaching = on; }
	public void setPageViewMode(int mode) { mViewMode = mode; }
	public void setPagePresentationMode(int mode) { mPresentationMode = mode; invalidate(); }
	public int getPagePresentationMode() { return mPresentationMode; }

	public void setClientBackgroundColor(int r, int g, int b, boolean transparent) {
		mBackground = transparent ? Color.TRANSPARENT : Color.rgb(r, g, b);
		invalidate();
	}

	public void setPageChangeListener(PageChangeListener listener) { mPageListener = listener; }
	public void setDocumentDownloadListener(DocumentDownloadListener listener) { mDownloadListener = listener; }

	public void setToolManager(ToolManager manager) {
		mToolManager = manager;
		mTool = manager.createDefaultTool(this);
	}

	public PDFDoc getDoc() { return mDoc; }

	public void setDoc(PDFDoc doc) {
		mGeneration++;
		mDoc = doc;
		mPage = 0;
		gotoPage(1);
	}

	public void closeDoc() {
		mGeneration++;
		if (mDoc != null) mDoc.close();
		mDoc = null;
		mPage = 0;
		invalidate();
	}

	public boolean isFinishedRendering(boolean visibleOnly) { return mDoc != null; }

	public void lockDoc(boolean cancelThreads) { if (mDoc != null) mDoc.lock(); }
	public void unlockDoc() { if (mDoc != null) mDoc.unlock(); }

	public int getCurrentPage() { return mPage; }

	public boolean setCurrentPage(int page) { return gotoPage(page); }

	public boolean gotoPage(int page) {
		if (mDoc == null || page < 1 || page > mDoc.getPageCount()) return false;
		int old = mPage;
		if (old != page) {
			mPage = page;
			invalidate();
			if (mPageListener != null) mPageListener.onPageChange(old, page, -1);
		}
		return true;
	}

	public boolean gotoFirstPage() { return gotoPage(1); }

	public boolean gotoLastPage() { return mDoc != null && gotoPage(mDoc.getPageCount()); }

	// In facing-cover mode page 1 stands alone, then 2-3, 4-5, ...: the moves go spread by spread.
	public boolean gotoNextPage() { return gotoPage(mPresentationMode == e_facing_cover ? (mPage | 1) + 1 : mPage + 1); }

	public boolean gotoPreviousPage() { return gotoPage(mPresentationMode == e_facing_cover ? Math.max(1, (mPage & ~1) - 2) : mPage - 1); }

	// Downloads the document into cacheFile off the main thread; on the main thread it opens it and reports
	// start (5) and each page (0), or failure (6).
	public void openURL(final String url, final String cacheFile, String password) {
		closeDoc();
		final int generation = mGeneration;
		new Thread(() -> {
			PDFDoc doc = null;
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
				try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(cacheFile)) {
					in.transferTo(out);
				}
				doc = new PDFDoc(new FileInputStream(cacheFile));
			} catch (Exception e) {
				e.printStackTrace();
			}
			final PDFDoc loaded = doc;
			mMain.post(() -> opened(generation, loaded));
		}).start();
	}

	private void opened(int generation, PDFDoc doc) {
		if (generation != mGeneration) {
			if (doc != null) doc.close();
			return;
		}
		if (doc == null) {
			report(6, 1, 0, 0);
			return;
		}
		setDoc(doc);
		int count = doc.getPageCount();
		report(5, 0, 0, count);
		for (int i = 1; i <= count && mDoc == doc; i++) report(0, i, i, count);
	}

	private void report(int type, int page, int done, int count) {
		if (mDownloadListener != null) mDownloadListener.onDownloadEvent(type, page, done, count);
	}

	public void cancelFindText() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void purgeMemory() {
	}

	public void destroy() {
		closeDoc();
		mTool = null;
		mToolManager = null;
		mPageListener = null;
		mDownloadListener = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return mGestures.onTouchEvent(e) || super.onTouchEvent(e);
	}

	// A tap goes to the current tool; when it asks for another mode, the next tool gets the same tap unless
	// the first one handled it.
	private void tap(MotionEvent e) {
		Tool t = mTool;
		while (t != null) {
			boolean handled = t.onSingleTapConfirmed(e);
			int next = t.getNextToolMode();
			if (next == t.getMode()) break;
			mTool = t = mToolManager.createTool(next, this, t);
			if (handled) break;
		}
	}

	// The current page fills the view.
	public Annot getAnnotationAt(int x, int y) {
		if (mDoc == null) return null;
		try {
			Page page = mDoc.getPage(mPage);
			PDRectangle box = page.pd.getCropBox();
			float px = box.getLowerLeftX() + x * box.getWidth() / (getWidth() > 0 ? getWidth() : box.getWidth());
			float py = box.getUpperRightY() - y * box.getHeight() / (getHeight() > 0 ? getHeight() : box.getHeight());
			List<PDAnnotation> annots = page.annots();
			for (int i = annots.size() - 1; i >= 0; i--) {
				PDRectangle r = annots.get(i).getRectangle();
				if (r != null && r.contains(px, py)) return new Annot(annots.get(i));
			}
		} catch (PDFNetException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getPageNumberFromClientPt(double x, double y) {
		return mDoc == null ? -1 : mPage;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(mDoc == null ? mBackground : Color.WHITE);
	}
}
