package com.sollario.android.reader.framework.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowAlertDialog;

import pdftron.PDF.PDFViewCtrl;

/** J5 reader, J6 links, J7 search: edition ed-1-3 (4 pages) streamed from the stand-in server after a publisher login. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	@Before public void up() throws Exception { Boot.startServer(); }
	@After public void down() { Boot.server.stop(); }

	private PS_TabHostActivity host;

	@Test
	public void readsEditionMovesThroughPagesAndShowsAdvert() {
		PS_Reader r = open(true);
		Boot.waitFor(() -> "1 / 4".equals(label(r)));
		PS_FullPageAd ad = started(PS_FullPageAd.class);
		assertEquals("http://mobile.publisher.example/pages/advert.html", shadowOf((WebView) ad.findViewById(R.id.ps_fullpagead_webview)).getLastLoadedUrl());
		String[] moves = {"2 / 4", "4 / 4", "3 / 4", "1 / 4"};
		int[] buttons = {R.id.reader_next_page, R.id.reader_last_page, R.id.reader_previous_page, R.id.reader_first_page};
		for (int i = 0; i < moves.length; i++) {
			r.findViewById(buttons[i]).performClick();
			assertEquals(moves[i], label(r));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertFalse(ad.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(ad.isFinishing());

		r.findViewById(R.id.reader_pagenumber).performClick();
		PS_PageNumberDialog number = started(PS_PageNumberDialog.class);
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
		grid.performItemClick(null, 3, 3);
		result(r, pages, PS_PagesDialog.PAGES_RESULT_CODE);
		assertEquals("4 / 4", label(r));

		RuntimeEnvironment.setQualifiers("+land");
		host.onConfigurationChanged(host.getResources().getConfiguration());
		r.findViewById(R.id.reader_first_page).performClick();
		r.findViewById(R.id.reader_next_page).performClick();
		assertEquals("2-3 / 4", label(r));
		r.findViewById(R.id.reader_next_page).performClick();
		assertEquals("4 / 4", label(r));
		r.findViewById(R.id.iv_dps).performClick();
		assertEquals(1, view(r).getPagePresentationMode());
		r.findViewById(R.id.reader_previous_page).performClick();
		assertEquals(3, view(r).getCurrentPage());
		r.findViewById(R.id.iv_dps).performClick();
		assertEquals(PDFViewCtrl.e_facing_cover, view(r).getPagePresentationMode());
	}

	@Test
	public void tapOnLinkBoxOpensItsUrlAndSecondEditionReplacesFirst() {
		PS_Reader r = open(true);
		Boot.waitFor(() -> "1 / 4".equals(label(r)));
		assertEquals("http://www.publisher.example/news/council-budget", tap(r, 0.5f, 0.26f));
		assertNull(tap(r, 0.5f, 0.6f));
		r.findViewById(R.id.reader_last_page).performClick();
		r.findViewById(R.id.reader_previous_page).performClick();
		assertEquals("http://www.publisher.example/weather", tap(r, 0.25f, 0.65f));

		host.openArchiveTab();
		((PS_Application) host.getApplication()).launchEdition(host, "pub-guid-2", "ed-2-3");
		Boot.waitFor(() -> "1 / 5".equals(label(r)));
		assertEquals("http://www.publisher.example/farming/lambing", tap(r, 0.5f, 0.26f));
	}

	@Test
	public void searchListsPageAndGoesThere() {
		PS_Reader r = open(true);
		Boot.waitFor(() -> "1 / 4".equals(label(r)));
		EditText box = r.findViewById(R.id.ps_reader_search_box);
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
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
		Boot.waitFor(() -> PS_TabHostActivity.ARCHIVE_TAB.equals(host.tabHost.getCurrentTabTag()));
	}

	/** Boots, logs in as reader@example.com, then reads the archive's newest edition (the server down unless up). */
	private PS_Reader open(boolean up) {
		host = Boot.boot().get();
		((PS_Application) host.getApplication()).accessDenied(host, "pub-guid-1", "ed-1-3");
		PS_SubscriptionDialog login = started(PS_SubscriptionDialog.class);
		((EditText) login.findViewById(R.id.ps_sollario_login_email)).setText("reader@example.com");
		((EditText) login.findViewById(R.id.ps_sollario_login_password)).setText("secret");
		login.findViewById(R.id.ps_sollario_login_button).performClick();
		Boot.waitFor(login::isFinishing);
		Boot.server.setDown(!up);
		host.openArchiveTab();
		((PS_ArchiveTab) host.getLocalActivityManager().getActivity(PS_TabHostActivity.ARCHIVE_TAB)).read(null);
		return (PS_Reader) host.getLocalActivityManager().getActivity(PS_TabHostActivity.READER_TAB);
	}

	private static <T extends Activity> T started(Class<T> type) {
		Intent i;
		do {
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (!i.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, i).setup().get();
	}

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

	/** Taps the page view at a fraction of its size once links are loaded; answers the URL opened, or null. */
	private static String tap(PS_Reader r, float fx, float fy) {
		PDFViewCtrl v = view(r);
		float x = fx * v.getWidth(), y = fy * v.getHeight();
		long t = SystemClock.uptimeMillis();
		Boot.drain();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (i != null && !Intent.ACTION_VIEW.equals(i.getAction())) i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return i == null ? null : i.getDataString();
	}
}
