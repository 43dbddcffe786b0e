/*
 * Covers subscription checks end to end against the local test server. A denied edition sends the
 * reader back to the archive and starts the subscription dialog. That dialog's login, purchase,
 * restore and feedback buttons are then exercised. Started dialogs are not launched automatically,
 * so nextStarted() polls for the intent of a given class and open() builds that activity from it.
 * access() asks the application for download permission and blocks until the listener answers, so
 * each check reads the current grant state. Extra accounts and tokens are appended to the test's
 * own data copy before boot.
 */
package com.sollario.android.reader.framework.subs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.activities.tabs.archive.PS_ArchiveTab;
import com.sollario.android.reader.framework.activities.tabs.subs.dialogs.PS_GooglePurchaseDialog;
import com.sollario.android.reader.framework.activities.tabs.subs.dialogs.PS_SubscriptionDialog;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.testsupport.Boot;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;
import com.sollario.subscriptionsdk.sql.PS_SubsDataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;

import net.robotmedia.billing.BillingController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J13: subscription check at start, denial (back to the archive), subscription dialog (login, purchase, restore, feedback), verified purchases; ended subscriptions grant nothing. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
	@Before public void up() throws Exception { Boot.startServer(); }
	@After public void down() { Boot.server.stop(); }

	@Test
	public void deniedEditionLoginGrantsAccessAndIsRemembered() {
		// The first controller is kept so its host can be destroyed before a second boot checks
		// that the login persisted.
		ActivityController<PS_TabHostActivity> first = Boot.boot();
		PS_TabHostActivity host = first.get();
		// The verify spinner must have been shown at start and already closed.
		assertVerifiedAtStart();
		PS_Application app = (PS_Application) host.getApplication();
		host.openArchiveTab();
		((PS_ArchiveTab) host.getLocalActivityManager().getActivity(PS_TabHostActivity.ARCHIVE_TAB)).read(null);
		// read() first switches to the reader tab; the denial then sends the host back to the
		// archive.
		assertEquals(PS_TabHostActivity.READER_TAB, host.tabHost.getCurrentTabTag());
		Intent denied = nextStarted(app, PS_SubscriptionDialog.class);
		Boot.waitFor(() -> PS_TabHostActivity.ARCHIVE_TAB.equals(host.tabHost.getCurrentTabTag()));
		assertEquals("pub-guid-1", denied.getStringExtra("pguid"));
		assertEquals("ed-1-3", denied.getStringExtra("eguid"));
		PS_SubscriptionDialog dialog = open(PS_SubscriptionDialog.class, denied);

		// An empty password is rejected with an alert naming incomplete details.
		login(dialog, "reader@example.com", "");
		assertEquals("Incomplete details entered", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		login(dialog, "reader@example.com", "wrong");
		// A wrong password brings an alert titled as an unsuccessful login, and access stays
		// denied.
		Boot.waitFor(() -> "Login Unsuccessful".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
		assertFalse(access(app, "pub-guid-1"));
		login(dialog, "reader@example.com", "secret");
		// A correct login finishes the dialog and grants access.
		Boot.waitFor(dialog::isFinishing);
		assertEquals("Login Successful", ShadowToast.getTextOfLatestToast());
		assertTrue(access(app, "pub-guid-1"));

		// Draining lets pending work finish before the host is destroyed. The new boot must still
		// grant access, checked here for pub-guid-2.
		Boot.drain();
		first.pause().stop().destroy();
		assertTrue(access((PS_Application) Boot.boot().get().getApplication(), "pub-guid-2"));
	}

	@Test
	public void purchaseFailsUnpaidRestoreFindsNothingFeedbackMails() {
		PS_Application app = (PS_Application) Boot.boot().get().getApplication();
		PS_SubscriptionDialog dialog = subscriptionDialog(app);
		// The purchase button starts the purchase dialog, which is then built from its intent.
		dialog.findViewById(R.id.btn_purchase).performClick();
		PS_GooglePurchaseDialog purchase = open(PS_GooglePurchaseDialog.class, nextStarted(app, PS_GooglePurchaseDialog.class));
		// The product boxes appear only after the prices arrive, so the test waits for them.
		Boot.waitFor(() -> purchase.findViewById(R.id.ps_annual_box) != null);
		Button monthly = purchase.findViewById(R.id.ps_monthly_box).findViewById(R.id.btn_purchase);
		assertEquals("£2.99", monthly.getText().toString());
		assertEquals("£29.99", ((Button) purchase.findViewById(R.id.ps_annual_box).findViewById(R.id.btn_purchase)).getText().toString());
		monthly.performClick();
		// Buying without payment ends in a failure alert.
		Boot.waitFor(() -> "Purchase Failed".equals(message(ShadowAlertDialog.getLatestAlertDialog())));

		// A new subscription dialog is raised for the restore step.
		dialog = subscriptionDialog(app);
		dialog.findViewById(R.id.btn_restore).performClick();
		Boot.waitFor(() -> "No subscription found".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		// A restore that finds nothing leaves the dialog open.
		assertFalse(dialog.isFinishing());

		dialog.findViewById(R.id.ps_subscription_issues_button).performClick();
		// The feedback mail is started from the dialog, so the dialog's own queue is read, not the
		// application's.
		Intent mail = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[]{"feedback@publisher.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void recordedPurchaseIsVerifiedAndUnknownTokenRemoved() {
		PS_Application app = (PS_Application) Boot.boot().get().getApplication();
		// Two purchases are recorded, but the server verifies only test-token-1. After restore,
		// only pub-guid-1 is granted and the unverified token has left the local store.
		BillingController.recordTestPurchase(app, "monthly_sub", "test-token-1");
		BillingController.recordTestPurchase(app, "annual_sub", "forged-token");
		PS_SubscriptionDialog dialog = subscriptionDialog(app);
		dialog.findViewById(R.id.btn_restore).performClick();
		Boot.waitFor(dialog::isFinishing);
		assertTrue(access(app, "pub-guid-1"));
		assertFalse(access(app, "pub-guid-2"));
		assertEquals("[test-token-1]", storedTokens(app));
	}

	@Test
	public void endedSubscriptionsGrantNothing() throws Exception {
		// Appends an account and a token whose subscriptions have ended, before boot, so the
		// server loads them.
		Files.writeString(new File(Boot.data, "accounts.txt").toPath(), "ended@example.com|secret|pub-guid-1:2020-05-31\n", StandardOpenOption.APPEND);
		Files.writeString(new File(Boot.data, "tokens.txt").toPath(), "ended-token|monthly_sub|pub-guid-1|2020-01-31\n", StandardOpenOption.APPEND);
		PS_Application app = (PS_Application) Boot.boot().get().getApplication();
		PS_SubscriptionDialog dialog = subscriptionDialog(app);
		// An account whose subscription has ended cannot log in successfully.
		login(dialog, "ended@example.com", "secret");
		Boot.waitFor(() -> "Login Unsuccessful".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
		BillingController.recordTestPurchase(app, "monthly_sub", "ended-token");
		dialog.findViewById(R.id.btn_restore).performClick();
		Boot.waitFor(() -> "No subscription found".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		assertFalse(access(app, "pub-guid-1"));
		// The ended token is not kept, so the local store ends up empty.
		assertEquals("[]", storedTokens(app));
	}

	/**
	 * Lists the google_token of every stored purchase for any user, in the map's value order. It
	 * closes the store before returning, in the form "[a, b]".
	 */
	private static String storedTokens(PS_Application app) {
		PS_SubsDataSource store = new PS_SubsDataSource(app, "");
		ArrayList<String> tokens = new ArrayList<String>();
		for (PS_SubscriptionPurchase p : store.getAllSubscriptionsMapAnyUser().values()) tokens.add(p.google_token);
		store.destroy();
		return tokens.toString();
	}

	/**
	 * Looks for a progress dialog with the verifying message. It must no longer be showing, and
	 * the test fails if it was never shown.
	 */
	private static void assertVerifiedAtStart() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && "Verifying subscription".equals(String.valueOf(shadowOf((ProgressDialog) d).getMessage()))) {
				assertFalse(d.isShowing());
				return;
			}
		}
		fail("no verify spinner");
	}

	/**
	 * Raises the denial directly, so the subscription dialog opens without going through the
	 * reader.
	 */
	private static PS_SubscriptionDialog subscriptionDialog(PS_Application app) {
		app.accessDenied(app, "pub-guid-1", "ed-1-3");
		return open(PS_SubscriptionDialog.class, nextStarted(app, PS_SubscriptionDialog.class));
	}

	/**
	 * Polls the application's started activities, discarding intents for other classes, until one
	 * for type arrives.
	 */
	private static Intent nextStarted(PS_Application app, Class<?> type) {
		Intent[] found = {null};
		Boot.waitFor(() -> {
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void login(PS_SubscriptionDialog d, String user, String password) {
		((EditText) d.findViewById(R.id.ps_sollario_login_email)).setText(user);
		((EditText) d.findViewById(R.id.ps_sollario_login_password)).setText(password);
		d.findViewById(R.id.ps_sollario_login_button).performClick();
	}

	/**
	 * Asks for permission on edition "ed-x" of the given publication. The Boolean stays null until
	 * one of the listener callbacks answers.
	 */
	private static boolean access(PS_Application app, String pubGuid) {
		Boolean[] granted = {null};
		app.requestDownloadPermission(app, pubGuid, "ed-x", false, new PS_Misc.GetAccessListener() {
			public void onAccessGranted() { granted[0] = true; }
			public void onAccessDenied() { granted[0] = false; }
		});
		Boot.waitFor(() -> granted[0] != null);
		return granted[0];
	}

	/**
	 * Both helpers return null for a missing dialog, so waitFor conditions stay false until an
	 * alert exists.
	 */
	private static String title(AlertDialog d) { return d == null ? null : String.valueOf(shadowOf(d).getTitle()); }
	private static String message(AlertDialog d) { return d == null ? null : String.valueOf(shadowOf(d).getMessage()); }
}
