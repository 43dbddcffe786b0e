/*
 * Drives the downloads feature through the real tab host and checks toasts, stored edition records
 * and files on disk. Each test boots the host, starts Boot's server and logs in. The helpers then
 * switch tabs, open the More tab's downloads list and build its rows. Turning the server down is
 * how a download is made to stall, or how a read is made to rely on the saved copy. The fields are
 * filled by up() before every test, and the server is stopped after each one.
 */
package com.sollario.android.reader.framework.downloads;

import static com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.activities.tabs.archive.PS_ArchiveTab;
import com.sollario.android.reader.framework.activities.tabs.more.PS_MoreTab;
import com.sollario.android.reader.framework.activities.tabs.reader.PS_Reader;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.download.PS_DownloadManager;
import com.sollario.android.reader.framework.sql.models.PS_EditionModel;
import com.sollario.android.reader.framework.testsupport.Boot;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;
import com.sollario.android.reader.languages.PS_Language;

import java.io.*;
import java.nio.file.*;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J9 save from the reader menu, J10 downloads; logged in through the publisher login. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	ActivityController<PS_TabHostActivity> hostC;
	PS_TabHostActivity host;
	PS_Application app;
	PS_Language lang;

	/**
	 * The server starts before the host boots, and login comes last because it needs the
	 * application taken from that host.
	 */
	@Before public void up() throws Exception {
		Boot.startServer();
		hostC = Boot.boot();
		host = hostC.get();
		app = (PS_Application) host.getApplication();
		lang = app.getLanguage();
		Boot.login(app);
	}
	@After public void down() { Boot.server.stop(); }

	/**
	 * Selects the tab first so its child activity exists, then fetches that child from the host's
	 * LocalActivityManager by the same tag.
	 */
	Object tab(String tag) {
		host.tabHost.setCurrentTabByTag(tag);
		return host.getLocalActivityManager().getActivity(tag);
	}

	PS_MoreTab downloads() {
		PS_MoreTab more = (PS_MoreTab) tab(MORE_TAB);
		((ListView) more.findViewById(R.id.more_list)).performItemClick(null, 0, 0);
		return more;
	}

	/**
	 * Waits until the adapter holds more than i rows, then builds row i afresh through getView
	 * with no recycled view, so its buttons carry the handlers the adapter sets.
	 */
	static View row(PS_MoreTab more, int i) {
		ListView list = (ListView) more.findViewById(R.id.downloads_list);
		Boot.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > i);
		return list.getAdapter().getView(i, null, list);
	}

	/** Answers yes in the shown dialog asking the given question. */
	public static void confirm(String question) {
		// Clicks yes on every shown AlertDialog whose message equals the question exactly, so
		// callers must include the trailing question mark; with no match nothing is clicked and no
		// error is raised. The idle then runs whatever the click posted.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && question.equals(shadowOf((AlertDialog) d).getMessage().toString()))
				((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	PS_DownloadManager dm() {
		return app.getDownloadManager();
	}

	PS_EditionModel saved(String eid) {
		return dm().getEditionDataSource().getEdition(eid);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search for a PDFViewCtrl with a document loaded; a PDFViewCtrl without one gives
	 * false, but later siblings are still searched.
	 */
	static boolean open(View v) {
		if (v instanceof pdftron.PDF.PDFViewCtrl) return ((pdftron.PDF.PDFViewCtrl) v).getDoc() != null;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (open(((ViewGroup) v).getChildAt(i))) return true;
		return false;
	}

	@Test
	public void failPausesResumeFinishesDuplicateReadOfflineDelete() throws Exception {
		PS_MoreTab more = downloads();
		Boot.waitFor(() -> lang.youhavenosavededitions.equals(text(more.getWindow().getDecorView(), R.id.ps_downloads_empty_text)));
		PS_ArchiveTab archive = (PS_ArchiveTab) tab(ARCHIVE_TAB);
		String eid = app.getSelectedPublication().editions.get(0).editionguid;
		File pdf = new File(app.getFullEditionPath(eid));
		// With the server down, the queued download is expected to stall at stored state 1 with no
		// PDF written, and its row then reads paused and offers resume.
		Boot.server.setDown(true);
		archive.download(null);
		assertEquals(lang.editionaddedtodownloadqueue, ShadowToast.getTextOfLatestToast());
		Boot.waitFor(() -> saved(eid).download_state == 1);
		assertFalse(pdf.exists());
		tab(MORE_TAB);
		View row = row(more, 0);
		assertEquals(lang.paused, text(row, R.id.download_list_item_status));
		assertEquals(lang.resume, text(row, R.id.download_list_item_pause_button));

		// The listener samples downloadProgress on each database change, but only while the state
		// is 2 and exactly one notification shows, so it records the running download's progress.
		Boot.server.setDown(false);
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		ArrayList<Integer> progress = new ArrayList<Integer>();
		dm().addDbListener("test", new PS_Sollario.GenericListener() {
			public void finished() {
				PS_EditionModel e = saved(eid);
				if (e.download_state == 2 && shadowOf(nm).size() == 1) progress.add(e.downloadProgress);
			}
			public void cancelled() {}
		});
		row.findViewById(R.id.download_list_item_pause_button).performClick();
		Boot.waitFor(() -> saved(eid).download_state == 4);
		// Removed before the asserts so later writes can't add samples; the samples must rise
		// strictly, for example 12, 40, 100, and must end at 100.
		dm().removeDbListener("test");
		assertTrue(progress.size() > 1 && progress.get(progress.size() - 1) == 100);
		for (int i = 1; i < progress.size(); i++) assertTrue(progress.get(i) > progress.get(i - 1));
		assertEquals(0, shadowOf(nm).size());
		// The first four bytes are decoded as ISO-8859-1, one character per byte, so a real PDF
		// header reads %PDF.
		assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "ISO-8859-1"));
		// A finished row shows switcher child 1, and queueing the same edition again is refused
		// with a toast.
		assertEquals(1, ((ViewFlipper) row(more, 0).findViewById(R.id.downloads_list_switcher)).getDisplayedChild());
		archive.download(null);
		assertEquals(lang.editionalreadyindownloads, ShadowToast.getTextOfLatestToast());

		// With the server down again, the reader can only get a document from the saved file.
		Boot.server.setDown(true);
		row(more, 0).findViewById(R.id.download_list_item_read_btn).performClick();
		Boot.waitFor(() -> open(host.getLocalActivityManager().getActivity(READER_TAB).getWindow().getDecorView()));
		tab(MORE_TAB);
		// Deleting removes both the record and the file, and the flipper returns to child 0.
		row(more, 0).findViewById(R.id.download_list_delete_button).performClick();
		confirm(lang.deletethisedition + "?");
		assertNull(saved(eid));
		assertFalse(pdf.exists());
		Boot.waitFor(() -> ((ViewFlipper) more.findViewById(R.id.downloads_flipper)).getDisplayedChild() == 0);
	}

	@Test
	public void cancelRunningThenQuitDuringDownloadAsksToResume() {
		PS_MoreTab more = downloads();
		PS_Edition edition = app.getSelectedPublication().editions.get(0);
		String eid = edition.editionguid;
		Boot.server.setDown(true);
		dm().downloadEdition(edition, host);
		// The row is built once the download offers resume, then reused for both clicks; the
		// resume click sets state 2 at once, so the cancel hits a running download.
		Boot.waitFor(() -> lang.resume.equals(text(row(more, 0), R.id.download_list_item_pause_button)));
		View row = row(more, 0);
		Boot.server.setDown(false);
		row.findViewById(R.id.download_list_item_pause_button).performClick();
		assertEquals(2, saved(eid).download_state);
		row.findViewById(R.id.download_list_item_cancel_btn).performClick();
		confirm(lang.cancelanddeletethusedition + "?");
		// After draining, the cancelled edition has no record and its folder holds no files.
		Boot.drain();
		assertNull(saved(eid));
		assertEquals(0, new File(app.getFullEditionPath(eid)).getParentFile().list().length);

		// A new download is started and the host is destroyed part way through; a fresh boot must
		// ask to resume, and accepting finishes the edition with a non-empty file.
		more.onBackPressed();
		dm().downloadEdition(edition, host);
		hostC.pause().stop().destroy();
		Boot.boot();
		confirm("Resume downloads?");
		Boot.waitFor(() -> saved(eid).download_state == 4);
		assertTrue(new File(app.getFullEditionPath(eid)).length() > 0);
	}

	@Test
	public void saveEditionAndPageFromReaderMenu() {
		((PS_ArchiveTab) tab(ARCHIVE_TAB)).read(null);
		PS_Reader reader = (PS_Reader) host.getLocalActivityManager().getActivity(READER_TAB);
		Boot.waitFor(() -> open(reader.getWindow().getDecorView()));
		// Page 2 is the page saved; saving it a second time is refused with its own toast.
		reader.goNext(null);
		String eid = app.getSelectedEdition().editionguid;
		reader.onMenuItemSelected(0, new RoboMenuItem(R.id.ps_menu_item_save_page));
		assertEquals(lang.pageaddedtodownloads, ShadowToast.getTextOfLatestToast());
		reader.onMenuItemSelected(0, new RoboMenuItem(R.id.ps_menu_item_save_page));
		assertEquals(lang.pagealreadyindownloads, ShadowToast.getTextOfLatestToast());
		reader.onMenuItemSelected(0, new RoboMenuItem(R.id.ps_menu_item_save_edition));
		assertEquals(lang.editionaddedtodownloadqueue, ShadowToast.getTextOfLatestToast());
		Boot.waitFor(() -> saved(eid).download_state == 4);
		// Going back to page 1 means that reading the saved page later visibly moves the reader to
		// 2 / 4.
		reader.goFirst(null);

		PS_MoreTab more = downloads();
		more.findViewById(R.id.rbPages).performClick();
		Boot.waitFor(() -> "Page 2".equals(text(row(more, 0), R.id.downloads_list_edition_pages)));
		row(more, 0).findViewById(R.id.download_list_item_read_btn).performClick();
		assertEquals(2, app.selectedPage);
		assertEquals(eid, app.getSelectedEdition().editionguid);
		Boot.waitFor(() -> "2 / 4".equals(text(reader.getWindow().getDecorView(), R.id.reader_pagenumber)));
		row(more, 0).findViewById(R.id.download_list_delete_button).performClick();
		confirm(lang.deletethispage + "?");
		assertTrue(dm().getEditionDataSource().getAllPages().isEmpty());
	}

	@Test
	public void secondEditionWaitsQueuedThenFollows() {
		List<PS_Edition> eds = app.getSelectedPublication().editions;
		// Editions 1 and 2 are queued back to back: the second waits at state 0, and by the time
		// it reaches 4 the first has too.
		for (int i = 1; i < 3; i++) dm().downloadEdition(eds.get(i), host);
		assertEquals(0, saved(eds.get(2).editionguid).download_state);
		Boot.waitFor(() -> saved(eds.get(2).editionguid).download_state == 4);
		assertEquals(4, saved(eds.get(1).editionguid).download_state);

		PS_MoreTab more = downloads();
		// Waiting for row 1 ensures both editions are listed before removeAll empties the list.
		row(more, 1);
		dm().removeAll();
		Boot.waitFor(() -> ((ViewFlipper) more.findViewById(R.id.downloads_flipper)).getDisplayedChild() == 0);
	}

	@Test
	public void backRightAfterOpeningDownloadsDropsItsPendingRefresh() throws Exception {
		PS_MoreTab more = (PS_MoreTab) tab(MORE_TAB);
		((ListView) more.findViewById(R.id.more_list)).performItemClick(null, 0, 0);
		// The sleep is real time, not looper time, so background work from opening downloads can
		// run; the back press comes before the idle, so nothing posted meanwhile may bring the
		// downloads flipper back.
		Thread.sleep(500);
		more.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(more.findViewById(R.id.downloads_flipper));
	}
}
