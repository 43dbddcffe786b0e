/*
 * Robolectric tests of the titles and archive cover flows, the list pickers, archive refresh, the
 * supplements overlay and the thumbnail loader, each starting from a booted tab host against the
 * test server. Child activities are built by hand from the intents the host or the application
 * starts. Their results go back through Activity's non-public result dispatch in result, routed by
 * tab tag. The static helpers read back a thumbnail's cache path, the height of the shown bitmap,
 * whether a file is held open, and the archive's edition order.
 */
package com.sollario.android.reader.framework.coverflow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ComponentCaller;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.picker.PS_Picker;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.activities.tabs.archive.PS_ArchiveTab;
import com.sollario.android.reader.framework.activities.tabs.titles.PS_TitlesTab;
import com.sollario.android.reader.framework.activities.tabs.archive.PS_SupplementsOverlay;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.core.PS_ImageManager;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.testsupport.Boot;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J3 titles and J4 archive: cover flows, headers, list view pickers, refresh, supplements. */
@RunWith(RobolectricTestRunner.class)
public class CoverFlowTest {
	ActivityController<PS_TabHostActivity> hostC;
	PS_TabHostActivity host;

	/**
	 * Each test starts with the server up and a booted host; both the controller and the activity
	 * are kept, because one test destroys the host.
	 */
	@Before public void up() throws Exception { Boot.startServer(); hostC = Boot.boot(); host = hostC.get(); }
	@After public void down() { Boot.server.stop(); }

	@Test
	public void titlesShowBothPublicationsAndPickerOpensSecondArchive() throws Exception {
		host.tabHost.setCurrentTabByTag(PS_TabHostActivity.TITLES_TAB);
		PS_TitlesTab titles = (PS_TitlesTab) host.getLocalActivityManager().getActivity(PS_TabHostActivity.TITLES_TAB);
		Gallery flow = titles.findViewById(R.id.coverflow);
		TextView header = titles.findViewById(R.id.cover_flow_header);
		assertEquals(2, flow.getAdapter().getCount());
		assertEquals("Daily Harbour", header.getText().toString());
		ImageView cover = (ImageView) flow.getAdapter().getView(1, null, flow);
		int height = ((CoverAdapter) flow.getAdapter()).coverHeight;
		// Waits until the second cover's loaded bitmap has the adapter's coverHeight.
		Boot.waitFor(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight() == height);
		flow.setSelection(1);
		// The header follows the selection, moving from the first publication's name to the
		// second's.
		Boot.waitFor(() -> "Weekly Hills".equals(header.getText().toString()));

		titles.findViewById(R.id.cover_list_button).performClick();
		Intent pick = shadowOf((Activity) host).getNextStartedActivity();
		// The list button starts the picker from the host, passing the publication names in the
		// strings extra.
		assertArrayEquals(new String[] {"Daily Harbour", "Weekly Hills"}, pick.getStringArrayExtra("strings"));
		PS_Picker picker = Robolectric.buildActivity(PS_Picker.class, pick).setup().get();
		ListView list = picker.findViewById(R.id.picker_list);
		list.performItemClick(null, 1, 1);
		// Clicking row 1 sets the picker's result code, and result hands that code to the titles
		// tab, which must then switch to the archive.
		result(PS_TabHostActivity.TITLES_TAB, 1986, shadowOf(picker).getResultCode(), null);
		assertEquals(PS_TabHostActivity.ARCHIVE_TAB, host.tabHost.getCurrentTabTag());
		PS_ArchiveTab archive = (PS_ArchiveTab) host.getLocalActivityManager().getActivity(PS_TabHostActivity.ARCHIVE_TAB);
		// The archive must now show the second publication, whose first cover is ed-2-3.
		assertEquals("ed-2-3", ((PS_Edition) ((Gallery) archive.findViewById(R.id.coverflow)).getAdapter().getItem(0)).editionguid);
	}

	@Test
	public void archiveListsNewestFirstRefreshesAndOpensSupplement() throws Exception {
		host.openArchiveTab();
		PS_ArchiveTab archive = (PS_ArchiveTab) host.getLocalActivityManager().getActivity(PS_TabHostActivity.ARCHIVE_TAB);
		PS_Application app = (PS_Application) host.getApplication();
		// The first publication's three editions are listed newest first.
		assertEquals("[ed-1-3, ed-1-2, ed-1-1]", eids(archive));
		Gallery flow = archive.findViewById(R.id.coverflow);
		TextView header = archive.findViewById(R.id.cover_flow_header);
		assertEquals("Daily Harbour 3 March 2024", header.getText().toString());
		flow.setSelection(2);
		// Selecting position 2, the last cover, moves the header to the oldest edition's title.
		Boot.waitFor(() -> "Daily Harbour 1 March 2024".equals(header.getText().toString()));

		// A newer edition is added on the server, so the refresh must place it first.
		Boot.server.addEdition("pub-guid-1", "ed-1-9", "Daily Harbour 9 March 2024", "2024-03-09", "Page one");
		archive.findViewById(R.id.archive_refresh_button).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// The progress dialog closing marks the end of the reload.
		Boot.waitFor(() -> !progress.isShowing());
		assertEquals("[ed-1-9, ed-1-3, ed-1-2, ed-1-1]", eids(archive));

		flow.performItemClick(null, 1, 1);
		// The overlay is started through the application, not the host, so its intent is read from
		// the application's shadow.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(PS_SupplementsOverlay.class.getName(), open.getComponent().getClassName());
		PS_SupplementsOverlay overlay = Robolectric.buildActivity(PS_SupplementsOverlay.class, open).setup().get();
		overlay.onBackPressed();
		result(PS_TabHostActivity.ARCHIVE_TAB, 1989, shadowOf(overlay).getResultCode(), shadowOf(overlay).getResultIntent());
		// Leaving with back returns a result that selects no edition. The second overlay below
		// picks the edition supplement, which must select ed-1-4.
		assertNull(app.getSelectedEdition());
		overlay = Robolectric.buildActivity(PS_SupplementsOverlay.class, open).setup().get();
		overlay.findViewById(R.id.supplements_edition_supplement).performClick();
		result(PS_TabHostActivity.ARCHIVE_TAB, 1989, shadowOf(overlay).getResultCode(), shadowOf(overlay).getResultIntent());
		assertEquals("ed-1-4", app.getSelectedEdition().editionguid);
	}

	@Test
	public void closedTitlesTabLeavesTheApplicationsPublications() {
		// Destroying the host, and with it the titles tab, must leave the application's
		// publication list in place.
		hostC.pause().stop().destroy();
		assertEquals("pub-guid-2", ((PS_Application) host.getApplication()).getPublications().get(1).guid);
	}

	@Test
	public void thumbnailsFollowTheLatestRequestCloseTheirFilesAndStopWithTheirManager() throws Exception {
		PS_Application app = (PS_Application) host.getApplication();
		PS_ImageManager images = app.getImageManager();
		ImageView iv = new ImageView(host);
		((ViewGroup) host.findViewById(R.id.root_container)).addView(iv);
		// The two URLs differ only in height and edition. web has no cached file and must be
		// downloaded; disk has a 7x7 PNG written for it beforehand.
		String web = "http://images.example/get_image.aspx?h=60&eid=ed-1-1", disk = "http://images.example/get_image.aspx?h=90&eid=ed-1-2";
		File onDisk = thumb(app, disk), downloaded = thumb(app, web);
		onDisk.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(7, 7, BufferedImage.TYPE_INT_RGB), "png", onDisk);
		// The download of the older request waits behind a held task until the newer one, on disk, is shown.
		CountDownLatch hold = new CountDownLatch(1);
		// execute uses AsyncTask's serial executor, so tasks queued after this one wait until hold
		// is released.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				try { hold.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
				return null;
			}
		}.execute();
		images.loadImage(iv, web);
		images.loadImage(iv, disk);
		// The disk thumbnail, requested second, shows first, and its file must already be closed.
		Boot.waitFor(() -> height(iv) == 7);
		assertFalse(open(onDisk));
		hold.countDown();
		Boot.drain();
		// Once the older download finishes, the view still shows the 7-pixel bitmap, because only
		// the latest request for a view is applied.
		assertEquals(7, height(iv));
		// The download must still be written to the cache, and its file closed.
		Boot.waitFor(() -> downloaded.length() > 0 && !open(downloaded));

		PS_ImageManager closing = new PS_ImageManager(app, app.getAppSettingsManager().getAppSettings());
		closing.loadImage(new ImageView(host), "http://images.example/get_image.aspx?h=70&eid=ed-1-3");
		// No assertion follows: the check is that draining background work completes after a
		// manager is destroyed with a load in flight.
		closing.destroy();
		Boot.drain();
	}

	static File thumb(PS_Application app, String url) {
		// The cache file is the normalized URL plus .png under the cache directory's thumbs
		// folder; the checks above hold only if the loader writes there.
		return new File(app.getCacheDir(), "thumbs/" + PS_Sollario.normalizeUrl(url) + ".png");
	}

	static int height(ImageView iv) {
		// -1 marks a view without a bitmap yet, so a wait on a height cannot match early.
		return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap().getHeight() : -1;
	}

	/** Whether this process holds the file open. */
	static boolean open(File file) {
		// Each entry of /proc/self/fd is a symbolic link to a file this process holds open, so
		// this check works only where that directory exists.
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			// toRealPath resolves links so that the comparison matches descriptor targets; for a
			// missing file it throws, which ends the call with a RuntimeException.
			Path real = file.toPath().toRealPath();
			for (Path fd : fds) {
				try {
					// A descriptor closed during the scan can no longer be read and is skipped.
					if (Files.readSymbolicLink(fd).equals(real)) return true;
				} catch (IOException gone) {
				}
			}
			return false;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static String eids(PS_ArchiveTab archive) {
		ArrayList<String> ids = new ArrayList<String>();
		Adapter covers = ((Gallery) archive.findViewById(R.id.coverflow)).getAdapter();
		for (int i = 0; i < covers.getCount(); i++) ids.add(((PS_Edition) covers.getItem(i)).editionguid);
		return ids.toString();
	}

	/** Hands a result to a tab's child activity as Android does (the host passes it on by the child's id). */
	void result(String tab, int request, int code, Intent data) throws Exception {
		// Reflection reaches Activity's non-public dispatchActivityResult in the overload that
		// takes a ComponentCaller; on a platform without it, getDeclaredMethod throws
		// NoSuchMethodException.
		Method m = Activity.class.getDeclaredMethod("dispatchActivityResult", String.class, int.class, int.class, Intent.class, ComponentCaller.class, String.class);
		m.setAccessible(true);
		// The tab tag is passed as the child id so that the host routes the result to that tab's
		// activity; the caller is null and the last argument is a fixed label.
		m.invoke(host, tab, request, code, data, null, "test");
	}
}
