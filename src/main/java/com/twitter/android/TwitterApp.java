/*
 * Wraps a twitter4j client for one activity. The constructor sets the consumer key and restores a
 * saved access token from private SharedPreferences. authorize runs the OAuth flow in three steps.
 * First it fetches a request token in the background. Then a web view dialog watches for the
 * callback URL. Finally the verifier is exchanged in the background for an access token, which is
 * saved and reported to the listener given to setListener. updateStatus posts through the same
 * client once the user submits the tweet box.
 */
package com.twitter.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter sign-in (OAuth in a web view dialog, token kept in SharedPreferences) and status posting
 * through twitter4j, whose endpoints come from its own configuration.
 */
public class TwitterApp {

	/**
	 * The authorisation page redirects here, and the web view intercepts any URL with this prefix
	 * instead of loading it.
	 */
	private static final String CALLBACK_URL = "twitterapp://connect";
	private static final String PREFS = "twitter_oauth";
	private static final String TOKEN = "access_token";
	private static final String SECRET = "access_token_secret";

	private Activity activity;
	private Twitter twitter;
	private RequestToken requestToken;
	private SharedPreferences prefs;
	private TwDialogListener listener;

	public TwitterApp(Activity activity, String consumerKey, String consumerSecret) {
		this.activity = activity;
		// Only TOKEN and SECRET are written to this preferences file, so clear() in
		// resetAccessToken removes both.
		prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(consumerKey, consumerSecret);
		if (hasAccessToken()) {
			// getAccessToken writes token and secret together, so a stored token implies a stored
			// secret.
			twitter.setOAuthAccessToken(new AccessToken(prefs.getString(TOKEN, null), prefs.getString(SECRET, null)));
		}
	}

	public boolean hasAccessToken() {
		return prefs.getString(TOKEN, null) != null;
	}

	public void resetAccessToken() {
		prefs.edit().clear().commit();
		// The in-memory client is reset as well, so later calls stop using the old credentials at
		// once.
		twitter.setOAuthAccessToken(null);
	}

	/**
	 * Must be set before authorize, because every outcome of the flow calls this listener.
	 */
	public void setListener(TwDialogListener listener) {
		this.listener = listener;
	}

	/** Gets a request token, shows the authorisation page and, once it calls back, the access token. */
	public void authorize() {
		// twitter4j asks for a request token only without an access token; a stored one is replaced on success
		twitter.setOAuthAccessToken(null);
		new AsyncTask<Void, Void, Object>() {
			protected Object doInBackground(Void... params) {
				try {
					// Kept in a field because getAccessToken needs the same request token after
					// the dialog round trip.
					requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
					return requestToken.getAuthorizationURL();
				} catch (TwitterException e) {
					// The exception is returned rather than thrown, so onPostExecute on the main
					// thread can branch on the result's type.
					return e;
				}
			}

			protected void onPostExecute(Object result) {
				if (result instanceof String) showLoginDialog((String) result);
				else listener.onError(((Exception) result).getMessage());
			}
		}.execute();
	}

	private void showLoginDialog(String url) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Other URLs load normally in the web view. The callback returns true, which
				// consumes it, so the custom scheme is never loaded.
				if (!url.startsWith(CALLBACK_URL)) return false;
				dialog.dismiss();
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				// A callback without oauth_verifier is reported as denied instead of being
				// exchanged for a token.
				if (verifier == null) listener.onError("Authorisation denied");
				else getAccessToken(verifier);
				return true;
			}
		});
		webView.loadUrl(url);
		dialog.setContentView(webView);
		dialog.show();
	}

	private void getAccessToken(final String verifier) {
		new AsyncTask<Void, Void, Object>() {
			protected Object doInBackground(Void... params) {
				try {
					return twitter.getOAuthAccessToken(requestToken, verifier);
				} catch (TwitterException e) {
					return e;
				}
			}

			protected void onPostExecute(Object result) {
				if (result instanceof AccessToken) {
					AccessToken token = (AccessToken) result;
					// commit writes synchronously, so hasAccessToken is already true when the
					// listener runs.
					prefs.edit().putString(TOKEN, token.getToken()).putString(SECRET, token.getTokenSecret()).commit();
					listener.onComplete(token.getToken());
				} else {
					listener.onError(((Exception) result).getMessage());
				}
			}
		}.execute();
	}

	/** Shows the tweet box with the message; its submit posts the edited text. */
	public void updateStatus(String message, final Context context, final TweetListener tweetListener, final boolean fullscreen) {
		new TweetBox(context, android.R.style.Theme_Dialog, message, new TweetBox.Tweeter() {
			public void getTweet(final String tweet) {
				final ProgressDialog progress = fullscreen
						? new ProgressDialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) : new ProgressDialog(context);
				progress.setMessage("Posting...");
				// The progress dialog is shown before the post starts, and onPostExecute dismisses
				// it on both success and failure.
				progress.show();
				new AsyncTask<Void, Void, TwitterException>() {
					protected TwitterException doInBackground(Void... params) {
						try {
							// Posts the text the tweet box hands back, which may differ from
							// message if the user edited it.
							twitter.updateStatus(tweet);
							return null;
						} catch (TwitterException e) {
							return e;
						}
					}

					protected void onPostExecute(TwitterException error) {
						progress.dismiss();
						if (error == null) tweetListener.success();
						else tweetListener.fail(error);
					}
				}.execute();
			}
		}).show();
	}

	public interface TweetListener {
		public void success();

		public void fail(TwitterException te);
	}

	public interface TwDialogListener {
		public void onComplete(String value);

		public void onError(String value);
	}
}
