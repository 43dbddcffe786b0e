/*
 * Robolectric tests of the reader's start-up path against a local test server, which Boot starts
 * before each test and stops after it. The first test covers a first start: an Initializing dialog
 * shows while settings, resource images and edition lists download. The second covers a second
 * start that boots at once from stored settings. The third starts with the server down: the error
 * dialog's negative button finishes the splash, and its positive button retries once the server
 * answers.
 */
package com.sollario.android.reader.framework.boot;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.PS_Splashscreen;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.testsupport.Boot;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettingsManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J1: the start from the splash screen into the tab host. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {
	@Before public void up() throws Exception { Boot.startServer(); }
	@After public void down() { Boot.server.stop(); }

	@Test
	public void firstStartFetchesSettingsImagesAndEditionLists() {
		ActivityController<PS_Splashscreen> splash = Boot.startSplash();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("Initializing", ((TextView) progress.findViewById(android.R.id.message)).getText().toString());
		// The dialog captured right after the splash started is checked again once the tab host
		// has been reached.
		PS_TabHostActivity host = Boot.toTabHost(splash.get()).get();
		assertFalse(progress.isShowing());
		PS_Application app = (PS_Application) host.getApplication();
		for (String name : new String[] {"header_port.jpg", "header_land.jpg", "logo.jpg", "placeholder.png", "splash_port.png"}) {
			// File.length is 0 for both a missing file and an empty one, so each listed resource
			// must exist under resources with content.
			assertTrue(name, new File(app.getFilesDir(), "resources/" + name).length() > 0);
		}
		// Index 1 must be the second publication, and the first publication needs at least three
		// editions.
		assertEquals("pub-guid-2", app.getPublications().get(1).guid);
		assertTrue(app.getPublications().get(0).editions.size() >= 3);
		assertTrue(app.isInitialized);
		assertEquals(PS_TabHostActivity.TITLES_TAB, host.tabHost.getCurrentTabTag());
	}

	@Test
	public void secondStartBootsFromStoredSettingsAndRefreshesThem() throws Exception {
		Boot.boot().pause().stop().destroy();
		Path settings = new File(Boot.data, "appsettings.xml").toPath();
		// The stored settings file is edited between runs, replacing E8EEF4 with 203040, so the
		// second boot's colour shows that the file was read.
		Files.writeString(settings, Files.readString(settings).replace("E8EEF4", "203040"));
		// Reset so that the null check below sees only dialogs from the second start.
		ShadowDialog.reset();
		ActivityController<PS_Splashscreen> splash = Boot.startSplash();
		assertNull("no Initializing dialog: the stored settings boot at once", ShadowDialog.getLatestDialog());
		PS_TabHostActivity host = Boot.toTabHost(splash.get()).get();
		// The six-digit colour is applied with full alpha: 203040 becomes 0xFF203040.
		assertEquals(0xFF203040, ((ColorDrawable) host.findViewById(R.id.root_container).getBackground()).getColor());
		assertEquals("203040", new PS_AppSettingsManager(host).getAppSettings().bgColour);
	}

	@Test
	public void serverDownCancelClosesAndRetryBootsOnceTheServerAnswers() {
		Boot.server.setDown(true);
		ActivityController<PS_Splashscreen> cancelled = Boot.startSplash();
		errorDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work queued by the click before isFinishing is read.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(cancelled.get().isFinishing());
		ActivityController<PS_Splashscreen> splash = Boot.startSplash();
		AlertDialog error = errorDialog();
		assertEquals("A problem occurred. Check your network connection.", org.robolectric.Shadows.shadowOf(error).getMessage());
		// The server comes back before the positive click, so the retry can complete the boot.
		Boot.server.setDown(false);
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(PS_TabHostActivity.TITLES_TAB, Boot.toTabHost(splash.get()).get().tabHost.getCurrentTabTag());
	}

	private static AlertDialog errorDialog() {
		// ProgressDialog extends AlertDialog, so the Initializing dialog is excluded explicitly,
		// and the wait ends only on a showing non-progress alert.
		Boot.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
