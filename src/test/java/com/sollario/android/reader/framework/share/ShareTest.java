/*
 * Opens an edition in the reader for every test, then checks sharing and analytics. Setup logs in,
 * reads from the archive and waits for page 1 of 4. The sharing test fires reader menu items
 * through onMenuItemSelected and inspects the intents started or the dialogs shown. Its Twitter
 * path signs in by fetching the sign-in page itself and handing the callback to the web client.
 * The tracking test replays a session and compares the server's recorded analytics hits, in order,
 * against an expected list.
 */
package com.sollario.android.reader.framework.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.activities.tabs.archive.PS_ArchiveTab;
import com.sollario.android.reader.framework.activities.tabs.reader.PS_Reader;
import com.sollario.android.reader.framework.activities.tabs.reader.dialogs.search.PS_SearchBox;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.testsupport.Boot;
import com.twitter.android.TweetBox;
import com.twitter.android.TwitterWrapper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J8 sharing from the reader (e-mail, Facebook, Twitter through the stand-in services) and J16 analytics hits. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * NAME is the edition's display name. SHARE is the subject and description built from it. LINK
	 * is the launch address for that edition at page 1.
	 */
	static final String NAME = "Daily Harbour 3 March 2024", SHARE = "Check out this e-edition on your PC, Tablet or Smartphone: " + NAME, LINK = "http://edition.publisher.example/launch.aspx?eid=ed-1-3&pnum=1";
	/**
	 * The controller is kept so that a test can take the host through pause, stop and destroy.
	 */
	ActivityController<PS_TabHostActivity> controller;
	PS_TabHostActivity host;
	PS_Application app;
	PS_Reader reader;

	@Before public void up() throws Exception {
		Boot.startServer();
		controller = Boot.boot();
		host = controller.get();
		app = (PS_Application) host.getApplication();
		Boot.login(app);
		host.openArchiveTab();
		((PS_ArchiveTab) host.getLocalActivityManager().getActivity(PS_TabHostActivity.ARCHIVE_TAB)).read(null);
		// read() has already created the reader activity, so it can be fetched right away and the
		// wait can follow.
		reader = (PS_Reader) host.getLocalActivityManager().getActivity(PS_TabHostActivity.READER_TAB);
		Boot.waitFor(() -> "1 / 4".equals(((TextView) reader.findViewById(R.id.reader_pagenumber)).getText().toString()));
	}
	@After public void down() { Boot.server.stop(); }

	@Test
	public void sharesByMailFacebookAndTwitter() throws Exception {
		Intent mail = share(R.id.ps_menu_item_share_email);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(SHARE, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// Passing the body as the assertion message prints it when the check fails.
		assertTrue(body, body.contains(LINK) && body.contains(app.getString(R.string.SentByApp)));

		Uri feed = share(R.id.ps_menu_item_share_facebook).getData();
		// clearQuery strips the parameters so the base address is compared alone; each parameter
		// is then checked on its own.
		assertEquals("http://www.facebook.com/dialog/feed", feed.buildUpon().clearQuery().toString());
		assertEquals(app.getString(R.string.ps_facebook_key), feed.getQueryParameter("app_id"));
		assertEquals(LINK, feed.getQueryParameter("link"));
		assertEquals("http://images.example/get_image.aspx?h=200&eid=ed-1-3", feed.getQueryParameter("picture"));
		assertEquals(SHARE, feed.getQueryParameter("description"));
		assertEquals("Daily Harbour", feed.getQueryParameter("name"));

		// The expected tweet is the share text plus the short link that the server hands back.
		String tweet = SHARE + " http://bit.ly/s1";
		reader.onMenuItemSelected(0, new RoboMenuItem(R.id.ps_menu_item_share_twitter));
		// The sign-in dialog is polled for until it contains a WebView, since it appears only
		// after asynchronous work.
		Boot.waitFor(() -> webView(ShadowDialog.getLatestDialog()) != null);
		WebView web = webView(ShadowDialog.getLatestDialog());
		// The test is the browser: it reads the sign-in page and follows its redirect to the callback.
		String page = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream()).useDelimiter("\\A").next();
		// Pulls the url= value out of the page's redirect. (?s) lets .* span line breaks, and the
		// capture stops at the closing quote. For example, url=cb?a=1&amp;b=2" becomes cb?a=1&b=2.
		String callback = page.replaceAll("(?s).*url=([^\"]*)\".*", "$1").replace("&amp;", "&");
		// A true result means the client intercepted the callback itself rather than letting the
		// WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		// The first post succeeds. Posting the identical text again below is rejected as a
		// duplicate.
		post(tweet, "Posted Successfully");
		// No sign-in step is repeated here: post() waits for the tweet box directly, so the
		// earlier login must have been kept.
		reader.onMenuItemSelected(0, new RoboMenuItem(R.id.ps_menu_item_share_twitter));
		post(tweet, "Posting Failed because of duplicate message...");
		// With the server down, a fresh wrapper's login reports false and shows a toast.
		Boot.server.setDown(true);
		// A one-element array lets the callback set the result from inside the lambda; null means
		// no answer yet.
		Boolean[] login = {null};
		new TwitterWrapper(reader, app.getTwitterAPIKey(), app.getTwitterAPISecret()).logIn(true, result -> login[0] = result);
		Boot.waitFor(() -> login[0] != null);
		assertFalse(login[0]);
		assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());
		Boot.server.setDown(false);

		// Without an active network, sharing is refused with a toast and no activity is started.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		reader.onMenuItemSelected(0, new RoboMenuItem(R.id.ps_menu_item_share_email));
		assertEquals("No Internet: You can only read saved articles and downloads offline.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void tracksOpenEditionPageSearchDownloadShareAndClose() {
		// openSearch only starts an intent, so the search activity is built by hand from that
		// intent.
		reader.openSearch(null);
		PS_SearchBox search = Robolectric.buildActivity(PS_SearchBox.class, shadowOf(app).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.ps_search_text)).setText("harbour");
		search.search(null);
		((PS_ArchiveTab) host.getLocalActivityManager().getActivity(PS_TabHostActivity.ARCHIVE_TAB)).download(null);
		share(R.id.ps_menu_item_share_email);
		// Destroying the host should send the App Close hit. The search tracked afterwards must
		// send nothing, which the exact list comparison below proves.
		controller.pause().stop().destroy();
		app.trackSearch("after close");
		String[] moments = {"t=event&ec=App&ea=Open&sc=start", "t=event&ec=Edition&ea=Open&el=pub-guid-1%2Fed-1-3",
				"t=pageview&dp=%2FDaily+Harbour+3+March+2024%2Fpage%2F1", "t=event&ec=Search&ea=Search&el=harbour",
				"t=event&ec=Download&ea=Edition&el=pub-guid-1%2Fed-1-3", "t=event&ec=Share&ea=Email&el=pub-guid-1%2Fed-1-3%2F1",
				"t=event&ec=App&ea=Close&sc=end"};
		// hits is the server's live list; it keeps growing while the app is still sending.
		List<String> hits = Boot.server.hits();
		Boot.waitFor(() -> hits.size() >= moments.length);
		// Waiting for at least the expected count, then draining pending tasks, means any extra
		// hit also arrives and fails the equality.
		Boot.drain();
		// Keeps everything before the first "&t=" and adds back an "&". For example,
		// "v=1&tid=X&cid=Y&t=event..." gives "v=1&tid=X&cid=Y&", the prefix shared by the session.
		String session = hits.get(0).replaceAll("&t=.*", "&");
		// The client id must have the 36-character hexadecimal-and-dash form.
		assertTrue(session, session.matches("v=1&tid=UA-1-1&cid=[-0-9a-f]{36}&"));
		ArrayList<String> sent = new ArrayList<String>();
		// Hits that do not start with the session prefix are kept whole, so they fail the
		// comparison.
		for (String hit : hits) sent.add(hit.startsWith(session) ? hit.substring(session.length()) : hit);
		assertEquals(Arrays.asList(moments), sent);
	}

	/**
	 * Empties the started-activity queue first, so the intent returned is the one started by this
	 * menu item, or null if none was.
	 */
	Intent share(int item) {
		while (shadowOf(app).getNextStartedActivity() != null);
		reader.onMenuItemSelected(0, new RoboMenuItem(item));
		return shadowOf(app).getNextStartedActivity();
	}

	/** Waits for the tweet box, checks its text and counter, submits it and waits for the outcome. */
	static void post(String tweet, String outcome) {
		// The dialog must be both a TweetBox and showing, because the latest dialog can still be
		// an earlier box or the sign-in dialog.
		Boot.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TweetBox && ShadowDialog.getLatestDialog().isShowing());
		Dialog box = ShadowDialog.getLatestDialog();
		assertEquals(tweet, ((EditText) box.findViewById(R.id.tweet_text)).getText().toString());
		// The counter is 140 minus the text length. For example, a 100-character tweet shows "40
		// Characters remaining".
		assertEquals((140 - tweet.length()) + " Characters remaining", ((TextView) box.findViewById(R.id.tweet_chars)).getText().toString());
		box.findViewById(R.id.tweet_submit_button).performClick();
		Boot.waitFor(() -> outcome.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Searches the dialog's window from its decor view; a null dialog gives null.
	 */
	static WebView webView(Dialog d) {
		return d == null ? null : webView(d.getWindow().getDecorView());
	}

	/**
	 * Depth-first search that returns the first WebView in child order. A view that is not a
	 * ViewGroup skips the loop and yields null.
	 */
	static WebView webView(View v) {
		if (v instanceof WebView) return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}
}
