// Stands in for the PDFTron PDF SDK: the PDF view. It keeps the document, the current page and the settings,
// routes taps to the tools and streams documents; PDFBox renders the pages it shows.
package pdftron.PDF;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
	private int mPresentationMode = 1;
	// Bitmaps of the pages shown, by page and its annotation count, rendered at mRenderedScale.
	private final Map<List<Integer>, Bitmap> mBitmaps = new HashMap<List<Integer>, Bitmap>();
	private float mRenderedScale;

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

	/**
	 * These settings are accepted and dropped in this stub, unlike PDFTron's view, where they set
	 * thumbnails, page spacing, zoom limits, page sliding, anti-aliasing, caching and view mode.
	 */
	public void setUseThumbView(boolean use, boolean whileScrolling) {}
	public void setPageSpacing(int horiz, int vert, int horizPad, int vertPad) {}
	public void setZoomLimits(int type, double min, double max) {}
	public void setBuiltInPageSlidingSpeed(int fling, int slide) {}
	public void setBuiltInPageSlidingEnabled(boolean enabled) {}
	public void setAntiAliasing(boolean on) {}
	public void setCaching(boolean on) {}
	public void setPageViewMode(int mode) {}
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
		mBitmaps.clear();
		gotoPage(1);
	}

	public void closeDoc() {
		mGeneration++;
		if (mDoc != null) mDoc.close();
		mDoc = null;
		mPage = 0;
		mBitmaps.clear();
		invalidate();
	}

	/**
	 * True whenever a document is set, as pages render while drawing; PDFTron's answers whether
	 * its rendering has finished.
	 */
	public boolean isFinishedRendering(boolean visibleOnly) { return mDoc != null; }

	/**
	 * cancelThreads is ignored, as no rendering threads run here.
	 */
	public void lockDoc(boolean cancelThreads) { if (mDoc != null) mDoc.lock(); }
	public void unlockDoc() { if (mDoc != null) mDoc.unlock(); }

	public int getCurrentPage() { return mPage; }

	public boolean setCurrentPage(int page) { return gotoPage(page); }

	// A change is reported as it begins (-1) and, once the page is shown and still current, as ended (1).
	public boolean gotoPage(final int page) {
		if (mDoc == null || page < 1 || page > mDoc.getPageCount()) return false;
		final int old = mPage, generation = mGeneration;
		if (old != page) {
			mPage = page;
			invalidate();
			if (mPageListener != null) mPageListener.onPageChange(old, page, -1);
			mMain.post(() -> {
				if (generation == mGeneration && mPage == page && mPageListener != null) mPageListener.onPageChange(old, page, 1);
			});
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
		// password is ignored, and the whole file downloads before it opens, unlike PDFTron's
		// progressive streaming, so every page event comes at once after the download.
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

	/**
	 * Empty here, as are pause and resume, unlike PDFTron's view: there is no text search to
	 * cancel and no rendering to pause or resume.
	 */
	public void cancelFindText() {
	}

	public void pause() {
	}

	public void resume() {
	}

	/**
	 * The cached page bitmaps are kept, where PDFTron's view frees what it can.
	 */
	public void purgeMemory() {
	}

	public void destroy() {
		closeDoc();
		mTool = null;
		mToolManager = null;
		mPageListener = null;
		mDownloadListener = null;
	}

	/**
	 * Only single taps reach the tools here; PDFTron's view also passes tools long presses,
	 * scrolls, flings and scaling.
	 */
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

	// The pages shown: the current one or, in facing-cover mode, its spread (1, 2-3, 4-5, ...).
	private int[] shownPages() {
		if (mDoc == null || mPage < 1) return new int[0];
		if (mPresentationMode != e_facing_cover || mPage == 1) return new int[] {mPage};
		int left = mPage & ~1;
		return left < mDoc.getPageCount() ? new int[] {left, left + 1} : new int[] {left};
	}

	// Where each shown page stands: side by side, scaled (by scale[0]) to fit the view, and centred.
	private RectF[] frames(int[] pages, float[] scale) {
		PDRectangle[] boxes = new PDRectangle[pages.length];
		float width = 0, height = 0;
		for (int i = 0; i < pages.length; i++) {
			boxes[i] = mDoc.pd.getPage(pages[i] - 1).getCropBox();
			width += boxes[i].getWidth();
			height = Math.max(height, boxes[i].getHeight());
		}
		scale[0] = Math.min(getWidth() / width, getHeight() / height);
		RectF[] frames = new RectF[pages.length];
		float x = (getWidth() - width * scale[0]) / 2, y = (getHeight() - height * scale[0]) / 2;
		for (int i = 0; i < pages.length; i++) {
			frames[i] = new RectF(x, y, x + boxes[i].getWidth() * scale[0], y + boxes[i].getHeight() * scale[0]);
			x = frames[i].right;
		}
		return frames;
	}

	// The page drawn under a point, with the point in that page's units; null off the pages.
	private double[] pageAt(double x, double y) {
		int[] pages = shownPages();
		float[] scale = new float[1];
		RectF[] frames = frames(pages, scale);
		for (int i = 0; i < pages.length; i++) {
			if (frames[i].contains((float) x, (float) y)) {
				PDRectangle box = mDoc.pd.getPage(pages[i] - 1).getCropBox();
				return new double[] {pages[i], box.getLowerLeftX() + (x - frames[i].left) / scale[0], box.getUpperRightY() - (y - frames[i].top) / scale[0]};
			}
		}
		return null;
	}

	public Annot getAnnotationAt(int x, int y) {
		double[] at = mDoc == null ? null : pageAt(x, y);
		if (at == null) return null;
		try {
			List<PDAnnotation> annots = mDoc.getPage((int) at[0]).annots();
			for (int i = annots.size() - 1; i >= 0; i--) {
				PDRectangle r = annots.get(i).getRectangle();
				if (r != null && r.contains((float) at[1], (float) at[2])) return new Annot(annots.get(i));
			}
		} catch (PDFNetException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getPageNumberFromClientPt(double x, double y) {
		double[] at = mDoc == null ? null : pageAt(x, y);
		return at == null ? -1 : (int) at[0];
	}

	/**
	 * Pages are only fitted and centred, with no zoom or scrolling, unlike PDFTron's view.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(mBackground);
		int[] pages = shownPages();
		if (pages.length == 0 || getWidth() == 0 || getHeight() == 0) return;
		float[] scale = new float[1];
		RectF[] frames = frames(pages, scale);
		if (scale[0] != mRenderedScale) mBitmaps.clear();
		mRenderedScale = scale[0];
		try {
			List<List<Integer>> keys = new ArrayList<List<Integer>>();
			for (int page : pages) keys.add(List.of(page, mDoc.getPage(page).annots().size()));
			mBitmaps.keySet().retainAll(keys);
			for (int i = 0; i < pages.length; i++) {
				Bitmap bitmap = mBitmaps.get(keys.get(i));
				if (bitmap == null) {
					BufferedImage image = new PDFRenderer(mDoc.pd).renderImage(pages[i] - 1, scale[0]);
					int w = image.getWidth(), h = image.getHeight();
					bitmap = Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
					mBitmaps.put(keys.get(i), bitmap);
				}
				canvas.drawBitmap(bitmap, null, frames[i], null);
			}
		} catch (IOException | PDFNetException e) {
			e.printStackTrace();
		}
	}
}
