/*
 * Boots the app against the local test server for each test and drives three areas through the tab
 * host: the More tab's list and Back handling, the settings panel (cache size and clearing,
 * feedback mail, privacy web dialog), and the Home tab. The helper more() shows the More tab and
 * returns its embedded activity. The helper label() reads the reader's page counter, which the
 * tests poll through Boot.waitFor to tell when an edition has loaded. Every test gets its own
 * fresh copy of the server data. This lets the Home test rewrite appsettings.xml before booting
 * without affecting the other tests.
 */
package com.sollario.android.reader.framework.settings;

import static com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Color;
import android.os.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.activities.tabs.archive.PS_ArchiveTab;
import com.sollario.android.reader.framework.activities.tabs.more.PS_MoreTab;
import com.sollario.android.reader.framework.activities.tabs.subs.dialogs.PS_SubscriptionDialog;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.downloads.DownloadsTest;
import com.sollario.android.reader.framework.testsupport.Boot;
import com.sollario.android.reader.languages.PS_Language;

import java.io.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.Arrays;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** J11 settings, J12 More tab, J14 home tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Boot.startServer copies the data folder anew every time, so file edits made by one test
	 * never reach another; the matching stop in down() frees the server before the next copy
	 * starts.
	 */
	@Before public void up() throws Exception { Boot.startServer(); }
	@After public void down() { Boot.server.stop(); }

	/**
	 * The tab is selected before the lookup because a tab host builds an intent-backed tab's
	 * activity when that tab is first shown, so getActivity could otherwise return null.
	 */
	static PS_MoreTab more(PS_TabHostActivity host) {
		host.tabHost.setCurrentTabByTag(MORE_TAB);
		return (PS_MoreTab) host.getLocalActivityManager().getActivity(MORE_TAB);
	}

	/** In touch mode, as a phone is after a tap: Back from either module returns to the readable list. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void moreListsDownloadsAndSettingsAndBackReturnsToTheList() {
		PS_TabHostActivity host = Boot.boot().get();
		PS_Language lang = ((PS_Application) host.getApplication()).getLanguage();
		PS_MoreTab more = more(host);
		ListView list = (ListView) more.findViewById(R.id.more_list);
		ViewFlipper flipper = (ViewFlipper) more.findViewById(R.id.more_view_flipper);
		// The Back behaviour under test is the touch-mode path, so this precondition is checked
		// before anything else.
		assertTrue(list.isInTouchMode());
		String[] labels = {lang.downloads, lang.settings};
		// shown[i] is a view that exists only while module i is on the flipper's second child; it
		// pairs with labels[i] and with list position i.
		int[] shown = {R.id.downloads_flipper, R.id.settings_storage_button};
		for (int i = 0; i < 2; i++) {
			TextView item = (TextView) list.getAdapter().getView(i, null, list);
			assertEquals(labels[i], item.getText().toString());
			assertEquals(Color.BLACK, item.getCurrentTextColor());
			// Clicking position i should flip to child 1 and inflate that module, which makes its
			// marker view findable.
			list.performItemClick(null, i, i);
			assertEquals(1, flipper.getDisplayedChild());
			assertNotNull(more.findViewById(shown[i]));
			// Runs the main-looper work posted by the click before Back is sent, so the key press
			// meets the fully shown module.
			shadowOf(Looper.getMainLooper()).idle();
			// A full press is sent, down then up, the same as hardware delivers it.
			host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals(0, flipper.getDisplayedChild());
			// findViewById still finds hidden views, so null here shows the module's views were
			// removed, not merely hidden.
			assertNull(more.findViewById(shown[i]));
			// Back must be consumed by the More tab; had it reached the host, the host would be
			// finishing.
			assertFalse(host.isFinishing());
		}
	}

	@Test
	public void settingsCacheSizeClearFeedbackAndWebDialog() throws Exception {
		PS_TabHostActivity host = Boot.boot().get();
		File cache = host.getCacheDir();
		// Sums the lengths of regular files anywhere under the cache directory, counting
		// directories as 0. For example, 3000 bytes gives 3000 / 1024 = 2, so the label must read
		// "(2KB)" because integer division truncates.
		long bytes = Files.walk(cache.toPath()).mapToLong(p -> p.toFile().isFile() ? p.toFile().length() : 0).sum();
		PS_MoreTab more = more(host);
		((ListView) more.findViewById(R.id.more_list)).performItemClick(null, 1, 1);
		TextView size = (TextView) more.findViewById(R.id.settings_storage_button_desc);
		assertEquals("Clear all application cache data (" + bytes / 1024 + "KB)", size.getText().toString());
		more.findViewById(R.id.settings_storage_button).performClick();
		DownloadsTest.confirm("Are you sure you want to delete all application cached data?");
		// An emptied cache is shown as "0B", not "0KB". The directory must also have no entries
		// left, including subdirectories.
		assertEquals("Clear all application cache data (0B)", size.getText().toString());
		assertEquals(0, cache.list().length);

		more.findViewById(R.id.settings_feedback_button).performClick();
		// getNextStartedActivity removes the intent it returns from the queue, so each started
		// activity is inspected once.
		Intent mail = shadowOf(host.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"feedback@publisher.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(host.getString(R.string.feedbackSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail body has to carry the device model.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(android.os.Build.MODEL));

		more.findViewById(R.id.settings_privacy_button).performClick();
		Dialog web = ShadowDialog.getLatestDialog();
		// The privacy dialog must have loaded its page into the WebView with id ps_webview.
		assertEquals("http://mobile.publisher.example/pages/privacy.html", shadowOf((WebView) web.findViewById(R.id.ps_webview)).getLastLoadedUrl());
		web.findViewById(R.id.webviewexit).performClick();
		assertFalse(web.isShowing());

		PS_Application app = (PS_Application) host.getApplication();
		// Reading needs a login first. Without it, read() would be denied and the page counter
		// would never reach "1 / 4".
		Boot.login(app);
		host.openArchiveTab();
		((PS_ArchiveTab) host.getLocalActivityManager().getActivity(ARCHIVE_TAB)).read(null);
		// "1 / 4" means the edition opened on page 1 of its 4 pages.
		Boot.waitFor(() -> "1 / 4".equals(label(host)));
		// Showing the More tab again is what refreshes the same size view found earlier, now after
		// reading has refilled the cache.
		more(host);
		long read = Files.walk(cache.toPath()).mapToLong(p -> p.toFile().isFile() ? p.toFile().length() : 0).sum();
		// The cache must hold at least 1 KB, so the expected KB figure cannot be 0 and confuse
		// this check with the cleared state.
		assertTrue(read >= 1024);
		assertEquals("Clear all application cache data (" + read / 1024 + "KB)", size.getText().toString());
	}

	/** Each Home press opens the selected title's newest edition; unsubscribed, it returns once to the tab before Home. */
	@Test
	public void homeTabOpensTheSelectedTitlesNewestEditionAndADenialGoesBackOnce() throws Exception {
		File settings = new File(Boot.data, "appsettings.xml");
		// The home tab setting is read at start-up, so it is switched on in the data copy before
		// boot().
		Files.writeString(settings.toPath(), Files.readString(settings.toPath()).replace("<showhometab>no", "<showhometab>yes"));
		PS_TabHostActivity host = Boot.boot().get();
		PS_Application app = (PS_Application) host.getApplication();
		// The host opens on tab index 1.
		assertEquals(1, host.tabHost.getCurrentTab());
		host.openArchiveTab();
		// After a reset, and once queued work has run, no edition is selected, so the first Home
		// press has nothing to reuse.
		host.resetTabs();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(app.getSelectedEdition());

		// While unsubscribed, Home first shows the launching text, then the denial returns to the
		// archive, the tab shown before Home.
		host.openHomeTab();
		TextView text = (TextView) host.getLocalActivityManager().getActivity(HOME_TAB).findViewById(R.id.title);
		assertEquals(app.getLanguage().launchingtodaysedition, text.getText().toString());
		Boot.waitFor(() -> ARCHIVE_TAB.equals(host.tabHost.getCurrentTabTag()));
		// Three more seconds of looper time prove the return happens once: the host stays on the
		// archive instead of bouncing again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(ARCHIVE_TAB, host.tabHost.getCurrentTabTag());
		int dialogs = 0;
		// Empties the started-activity queue and counts only subscription dialogs; exactly one
		// means the denial was raised once.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(PS_SubscriptionDialog.class.getName())) dialogs++;
		}
		assertEquals(1, dialogs);

		Boot.login(app);
		host.openHomeTab();
		// Once logged in, Home opens the selected title's newest edition, which has 4 pages.
		Boot.waitFor(() -> "1 / 4".equals(label(host)));
		// Picking coverflow item 1 in the titles tab selects a different title, whose newest
		// edition has 5 pages and the guid checked below.
		host.tabHost.setCurrentTabByTag(TITLES_TAB);
		((AdapterView<?>) host.getLocalActivityManager().getActivity(TITLES_TAB).findViewById(R.id.coverflow)).performItemClick(null, 1, 1);
		host.openHomeTab();
		Boot.waitFor(() -> "1 / 5".equals(label(host)));
		assertEquals("ed-2-3", app.getSelectedEdition().editionguid);
	}

	/**
	 * Returns null while the reader tab has no activity yet, so waitFor conditions stay false
	 * instead of throwing.
	 */
	private static String label(PS_TabHostActivity host) {
		Activity reader = host.getLocalActivityManager().getActivity(READER_TAB);
		return reader == null ? null : String.valueOf(((TextView) reader.findViewById(R.id.reader_pagenumber)).getText());
	}
}
