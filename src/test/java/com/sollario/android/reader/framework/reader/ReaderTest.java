/*
 * Checks the reader end to end. Each test calls open() to boot the tab host, log in through the
 * subscription dialog that a denied access starts, set the server up or down, and read the
 * archive's newest edition. Dialog activities the app starts are built by started(), and their
 * results are fed back to the reader by result(). onPage() maps fractions of a page onto the
 * PDFViewCtrl, and tap() and draw() act on those points. The host and its controller are kept in
 * fields so turn() can apply configuration changes.
 */
package com.sollario.android.reader.framework.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.PS_FullPageAd;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.activities.tabs.archive.PS_ArchiveTab;
import com.sollario.android.reader.framework.activities.tabs.reader.PS_Reader;
import com.sollario.android.reader.framework.activities.tabs.reader.dialogs.pagenumber.PS_PageNumberDialog;
import com.sollario.android.reader.framework.activities.tabs.reader.dialogs.pages.PS_PagesDialog;
import com.sollario.android.reader.framework.activities.tabs.reader.dialogs.search.PS_SearchBox;
import com.sollario.android.reader.framework.activities.tabs.subs.dialogs.PS_SubscriptionDialog;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.testsupport.Boot;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import pdftron.PDF.PDFViewCtrl;

/** J5 reader (pages drawn, turning the device), J6 links, J7 search: edition ed-1-3 (4 pages) streamed from the stand-in server after a publisher login. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	@Before public void up() throws Exception { Boot.startServer(); }
	@After public void down() { Boot.server.stop(); }

	/**
	 * Set by open(); turn() checks that a configuration change leaves this same host in place.
	 */
	private ActivityController<PS_TabHostActivity> hostC;
	private PS_TabHostActivity host;

	@Test
	public void readsEditionMovesThroughPagesAndShowsAdvert() {
		PS_Reader r = open(true);
		Boot.waitFor(() -> "1 / 4".equals(label(r)));
		// The full-page advert is built from its start intent and must have loaded the advert page
		// into its web view.
		PS_FullPageAd ad = started(PS_FullPageAd.class);
		assertEquals("http://mobile.publisher.example/pages/advert.html", shadowOf((WebView) ad.findViewById(R.id.ps_fullpagead_webview)).getLastLoadedUrl());
		String[] moves = {"2 / 4", "4 / 4", "3 / 4", "1 / 4"};
		int[] buttons = {R.id.reader_next_page, R.id.reader_last_page, R.id.reader_previous_page, R.id.reader_first_page};
		// Each button gives the label at the same index: next goes to 2, last to 4, previous to 3
		// and first to 1.
		for (int i = 0; i < moves.length; i++) {
			r.findViewById(buttons[i]).performClick();
			assertEquals(moves[i], label(r));
		}
		// The advert stays open through 2500 ms more of main-looper time and is finishing after a
		// further 600 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertFalse(ad.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(ad.isFinishing());

		r.findViewById(R.id.reader_pagenumber).performClick();
		PS_PageNumberDialog number = started(PS_PageNumberDialog.class);
		// 5 is past the last of 4 pages and three is not a number, so only 3 closes the dialog.
		for (String text : new String[] {"5", "three", "3"}) {
			((EditText) number.findViewById(R.id.et_page_num)).setText(text);
			number.findViewById(R.id.tv_page_button).performClick();
			assertEquals(text.equals("3"), number.isFinishing());
		}
		result(r, number, PS_PageNumberDialog.RESULT_CODE);
		assertEquals("3 / 4", label(r));

		r.findViewById(R.id.ps_reader_pages_button).performClick();
		PS_PagesDialog pages = started(PS_PagesDialog.class);
		GridView grid = pages.findViewById(R.id.ps_pages_grid);
		assertEquals(4, grid.getAdapter().getCount());
		// Grid positions count from 0, so position 3 is page 4.
		grid.performItemClick(null, 3, 3);
		result(r, pages, PS_PagesDialog.PAGES_RESULT_CODE);
		assertEquals("4 / 4", label(r));

		r.findViewById(R.id.reader_previous_page).performClick();
		// From page 3 the landscape turn shows the facing pair 2-3, and next then reaches 4. The
		// dps button switches to mode 1, where previous lands on page 3, and a second press
		// returns to facing-cover.
		turn(r, "+land");
		assertEquals("2-3 / 4", label(r));
		r.findViewById(R.id.reader_next_page).performClick();
		assertEquals("4 / 4", label(r));
		r.findViewById(R.id.iv_dps).performClick();
		assertEquals(1, view(r).getPagePresentationMode());
		r.findViewById(R.id.reader_previous_page).performClick();
		assertEquals(3, view(r).getCurrentPage());
		r.findViewById(R.id.iv_dps).performClick();
		assertEquals(PDFViewCtrl.e_facing_cover, view(r).getPagePresentationMode());
		turn(r, "+port");
		assertEquals("3 / 4", label(r));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawsTheShownPagesWithTheirTextAndEachLinksOwnColour() {
		PS_Reader r = open(true);
		Boot.waitFor(() -> "1 / 4".equals(label(r)));
		Boot.drain();
		PDFViewCtrl v = view(r);
		Bitmap first = draw(v);
		// Samples colours at fixed fractions of page 1, and counts dark pixels below 15% of the
		// page height, which must number more than 100.
		assertColour(0x1F4E79, first, onPage(v, 0, 1, 0.5f, 0.05f));
		assertTrue(ink(first, onPage(v, 0, 1, 0, 0.15f)[1]) > 100);
		assertColour(0xFF9999, first, onPage(v, 0, 1, 0.9f, 0.3f));
		r.findViewById(R.id.reader_next_page).performClick();
		Boot.drain();
		Bitmap second = draw(v);
		assertFalse(first.sameAs(second));
		assertColour(0xB3B3FF, second, onPage(v, 0, 1, 0.9f, 0.3f));
		turn(r, "+land");
		Bitmap spread = draw(v);
		// In landscape both pages of the spread carry the same colour at the same spot.
		assertColour(0x1F4E79, spread, onPage(v, 0, 2, 0.5f, 0.05f));
		assertColour(0x1F4E79, spread, onPage(v, 1, 2, 0.5f, 0.05f));
		assertColour(0xB3E6B3, spread, onPage(v, 1, 2, 0.25f, 0.65f));
	}

	@Test
	public void tapOnLinkBoxOpensItsUrlAndSecondEditionReplacesFirst() throws Exception {
		PS_Reader r = open(true);
		Boot.waitFor(() -> "1 / 4".equals(label(r)));
		PDFViewCtrl v = view(r);
		assertEquals("http://www.publisher.example/news/council-budget", tap(r, onPage(v, 0, 1, 0.5f, 0.26f)));
		// A tap away from any link box opens nothing.
		assertNull(tap(r, onPage(v, 0, 1, 0.5f, 0.6f)));
		// Page 4's link has a colour that can't be read: it still opens, and the document is free again.
		r.findViewById(R.id.reader_last_page).performClick();
		assertEquals("http://www.publisher.example/letters", tap(r, onPage(v, 0, 1, 0.5f, 0.26f)));
		// A daemon thread tries lock and unlock; if the document stayed locked the thread would
		// block, and join gives up after 2 seconds, leaving it alive.
		Thread other = new Thread(() -> { v.getDoc().lock(); v.getDoc().unlock(); });
		other.setDaemon(true);
		other.start();
		other.join(2000);
		assertFalse(other.isAlive());
		r.findViewById(R.id.reader_first_page).performClick();
		turn(r, "+land");
		r.findViewById(R.id.reader_next_page).performClick();
		assertEquals("2-3 / 4", label(r));
		assertEquals("http://www.publisher.example/weather", tap(r, onPage(v, 1, 2, 0.25f, 0.65f)));
		assertNull(tap(r, onPage(v, 1, 2, 0.5f, 0.26f)));
		assertEquals("http://www.publisher.example/news/new-quay", tap(r, onPage(v, 0, 2, 0.5f, 0.26f)));

		// Launching a second edition reuses this reader, whose label becomes 1 / 5 and whose first
		// page carries the new edition's link.
		host.openArchiveTab();
		((PS_Application) host.getApplication()).launchEdition(host, "pub-guid-2", "ed-2-3");
		Boot.waitFor(() -> "1 / 5".equals(label(r)));
		assertEquals("http://www.publisher.example/farming/lambing", tap(r, onPage(v, 0, 1, 0.5f, 0.26f)));
	}

	@Test
	public void searchListsPageAndGoesThere() {
		PS_Reader r = open(true);
		Boot.waitFor(() -> "1 / 4".equals(label(r)));
		EditText box = r.findViewById(R.id.ps_reader_search_box);
		// The keyboard search action opens the search box activity, whose single result moves the
		// reader to page 2.
		box.setText("harbour");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		PS_SearchBox search = started(PS_SearchBox.class);
		ListView list = search.findViewById(R.id.ps_search_results_lv);
		Boot.waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		result(r, search, PS_SearchBox.SEARCH_RESULT_CODE);
		assertEquals("2 / 4", label(r));

		r.findViewById(R.id.ps_reader_search_btn).performClick();
		PS_SearchBox empty = started(PS_SearchBox.class);
		// Searching with the box empty leaves the results list with no adapter, while searching
		// zeppelin switches the flipper to child 1.
		empty.findViewById(R.id.ps_search_button).performClick();
		Boot.drain();
		assertNull(((ListView) empty.findViewById(R.id.ps_search_results_lv)).getAdapter());
		((EditText) empty.findViewById(R.id.ps_search_text)).setText("zeppelin");
		empty.findViewById(R.id.ps_search_button).performClick();
		ViewFlipper flipper = empty.findViewById(R.id.ps_results_flipper);
		Boot.waitFor(() -> flipper.getDisplayedChild() == 1);
	}

	@Test
	public void unreachableServerReportsFailureAndReturnsToArchive() {
		open(false);
		Boot.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "The edition failed to load.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The neutral button dismisses the failure alert, after which the host must return to the
		// archive tab.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
		Boot.waitFor(() -> PS_TabHostActivity.ARCHIVE_TAB.equals(host.tabHost.getCurrentTabTag()));
	}

	/** Boots, logs in as reader@example.com, then reads the archive's newest edition (the server down unless up). */
	private PS_Reader open(boolean up) {
		hostC = Boot.boot();
		host = hostC.get();
		((PS_Application) host.getApplication()).accessDenied(host, "pub-guid-1", "ed-1-3");
		PS_SubscriptionDialog login = started(PS_SubscriptionDialog.class);
		((EditText) login.findViewById(R.id.ps_sollario_login_email)).setText("reader@example.com");
		((EditText) login.findViewById(R.id.ps_sollario_login_password)).setText("secret");
		login.findViewById(R.id.ps_sollario_login_button).performClick();
		Boot.waitFor(login::isFinishing);
		// Set only after login, so the login never depends on up.
		Boot.server.setDown(!up);
		host.openArchiveTab();
		((PS_ArchiveTab) host.getLocalActivityManager().getActivity(PS_TabHostActivity.ARCHIVE_TAB)).read(null);
		return (PS_Reader) host.getLocalActivityManager().getActivity(PS_TabHostActivity.READER_TAB);
	}

	/**
	 * Takes started intents in order until one names the requested class, dropping the others, and
	 * then builds that activity fully; an intent for the class must already be queued.
	 */
	private static <T extends Activity> T started(Class<T> type) {
		Intent i;
		do {
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (!i.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/**
	 * The dialog was built apart from the reader, so its result code and intent are passed into
	 * the reader's onActivityResult by hand with the given request code.
	 */
	private static void result(PS_Reader r, Activity dialog, int requestCode) {
		assertTrue(dialog.isFinishing());
		r.onActivityResult(requestCode, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	private static String label(PS_Reader r) {
		return ((TextView) r.findViewById(R.id.reader_pagenumber)).getText().toString();
	}

	private static PDFViewCtrl view(PS_Reader r) {
		return (PDFViewCtrl) ((ViewGroup) r.findViewById(R.id.pdfcontainer)).getChildAt(0);
	}

	/** Turns the device as Android does, following the manifest: the tab host and its reader stay. */
	private void turn(PS_Reader r, String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		hostC.configurationChange();
		// Idling runs the work posted by the change before the same-object checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(host, hostC.get());
		assertFalse(host.isFinishing());
		assertSame(r, host.getLocalActivityManager().getActivity(PS_TabHostActivity.READER_TAB));
	}

	/** A point at a fraction of one of the pages (420 x 595) that the view shows side by side, scaled to fit and centred. */
	private static float[] onPage(PDFViewCtrl v, int slot, int slots, float fx, float fy) {
		// Worked example for a 1000 x 1000 view: one slot gives scale min(2.38, 1.68) = 1.68, left
		// 147 and top 0, so (0.5, 0.05) maps to (500, 50); two slots give scale 1.19, each page
		// 500 wide, slot 1 starting at 500 and top about 146.
		float scale = Math.min(v.getWidth() / (420f * slots), v.getHeight() / 595f);
		float left = (v.getWidth() - 420 * slots * scale) / 2 + slot * 420 * scale, top = (v.getHeight() - 595 * scale) / 2;
		return new float[] {left + fx * 420 * scale, top + fy * 595 * scale};
	}

	private static Bitmap draw(PDFViewCtrl v) {
		// Renders the view's current contents into an ARGB_8888 bitmap of its size.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	private static void assertColour(int rgb, Bitmap b, float[] at) {
		// Compares blue, green and red in turn with a tolerance of 2 and ignores alpha; the
		// failure message shows the pixel in hex.
		int c = b.getPixel((int) at[0], (int) at[1]);
		for (int shift = 0; shift < 24; shift += 8) assertEquals(Integer.toHexString(c), rgb >> shift & 0xFF, c >> shift & 0xFF, 2);
	}

	/** Pixels of print (all channels dark) below the given height. */
	private static int ink(Bitmap b, float fromY) {
		// The 0x808080 mask keeps the top bit of each channel, so a pixel counts only when all
		// three channels are below 128: 0x7F7F7F counts, but 0x807F7F does not.
		int n = 0;
		for (int y = (int) fromY; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++) if ((b.getPixel(x, y) & 0x808080) == 0) n++;
		return n;
	}

	/** Taps the page view at a point once links are loaded; answers the URL opened, or null. */
	private static String tap(PS_Reader r, float[] at) {
		PDFViewCtrl v = view(r);
		float x = at[0], y = at[1];
		// Drains before touching, then sends down and up at the same point 50 ms apart and idles
		// 500 ms so the tap is handled.
		long t = SystemClock.uptimeMillis();
		Boot.drain();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Started intents other than ACTION_VIEW are skipped; the data of the first view intent
		// gives the URL.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (i != null && !Intent.ACTION_VIEW.equals(i.getAction())) i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return i == null ? null : i.getDataString();
	}
}
