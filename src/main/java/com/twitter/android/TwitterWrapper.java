package com.twitter.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import twitter4j.TwitterException;

/**
 * The context is cast to Activity wherever a TwitterApp is built, so it must be an Activity.
 */
public class TwitterWrapper {

	private String CONSUMER_KEY;
	private String CONSUMER_SECRET;
	private Context context;
	private TwitterApp mTwitter;
	private String tweet;
	private boolean twitterAuthentication = false;
	private Boolean fullscreen = true;
	private TwitterListener twL;
	private enum FROM {
		TWITTER_POST,
		TWITTER_LOGIN,
	}

	private enum MESSAGE {
		SUCCESS, DUPLICATE, FAILED, CANCELLED,
	}

	/**
	 * 
	 * @param fullscreen
	 *        true means that the status update progress bar will cover the whole screen hiding the rest of
	 *        the application, false means that the progress bar will only appear as a dialog over the rest
	 *        of the application.
	 * @param con
	 */
	public TwitterWrapper(Context con, Boolean fullscreen, String CONSUMERKEY, String CONSUMERSECRET) {
		this.fullscreen = fullscreen;
		this.CONSUMER_KEY = CONSUMERKEY;
		this.CONSUMER_SECRET = CONSUMERSECRET;
		this.context = con;
	}

	/**
	 * Leaves fullscreen at its default of true.
	 */
	public TwitterWrapper(Context con, String CONSUMERKEY, String CONSUMERSECRET) {
		this.CONSUMER_KEY = CONSUMERKEY;
		this.CONSUMER_SECRET = CONSUMERSECRET;
		this.context = con;
	}

	/**
	 * 
	 * @return true if logged in, otherwise false
	 */
	public Boolean isLoggedIn() {
		if (mTwitter == null) {
			mTwitter = new TwitterApp((Activity) context, CONSUMER_KEY, CONSUMER_SECRET);
		}
		return mTwitter.hasAccessToken();
	}

	/**
	 * 
	 * This method removes all stored credentials for authentication.
	 */
	public void discardCredentials() {
		mTwitter = new TwitterApp((Activity) context, CONSUMER_KEY, CONSUMER_SECRET);
		mTwitter.resetAccessToken();
	}

	/**
	 * 
	 * @param authenticate
	 *        true for merely authenticating a user/logging-in, false for social broadcasting...
	 * @param twL
	 */
	public void logIn(Boolean authenticate, TwitterListener twL) {
		// Stays set after this call: a later post() that has to authorize will call twL.finished
		// instead of posting if this was true.
		this.twitterAuthentication = authenticate;
		this.twL = twL;
		if (mTwitter == null) {
			mTwitter = new TwitterApp((Activity) context, CONSUMER_KEY, CONSUMER_SECRET);
		}
		mTwitter.setListener(mTwLoginDialogListener);
		mTwitter.authorize();
	}

	/**
	 * 
	 * @param message
	 *        the message to be posted
	 * @param context
	 *        caller object context, pass (this) when in the caller class.
	 */
	public void post(Context context, String message) {
		this.context = context;
		this.tweet = message;
		// Always builds a fresh TwitterApp from the passed context, replacing any earlier one and
		// its listener.
		mTwitter = new TwitterApp((Activity) context, CONSUMER_KEY, CONSUMER_SECRET);
		mTwitter.setListener(mTwLoginDialogListener);
		if (mTwitter.hasAccessToken()) {
			try {
				mTwitter.updateStatus(message, context, listener, fullscreen);
			} catch (Exception e) {
				// Only failures whose message contains "duplicate" produce a toast; all others are
				// just printed.
				if (e.getMessage().toString().contains("duplicate")) {
					postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
				}
				e.printStackTrace();
			}
		} else {
			// The message is kept in tweet, so onComplete can post it once authorization succeeds.
			mTwitter.authorize();
		}
	}

	// listeners are over here...

	private TwitterApp.TweetListener listener = new TwitterApp.TweetListener() {

		@Override
		public void success() {
			postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS);
		}

		@Override
		public void fail(TwitterException te) {
			// Other failures show no toast.
			if (te.getMessage().toString().contains("duplicate")) {
				postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
			}
		}
	};

	private TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {

		@Override
		public void onError(String value) {
			postAsToast(FROM.TWITTER_LOGIN, MESSAGE.FAILED);
			Log.e("TWITTER", value);
			// A login error also discards the stored access token, and a login from logIn reports it.
			mTwitter.resetAccessToken();
			if (twitterAuthentication) {
				twL.finished(false);
			}
		}

		@Override
		public void onComplete(String authToken) {
			try {
				// The flag set in logIn decides the outcome: false posts the stored tweet, true
				// only reports success to twL.
				if (!twitterAuthentication) {
					mTwitter.updateStatus(tweet, context, listener, fullscreen);
				} else {
					twL.finished(true);
				}
			} catch (Exception e) {
				if (e.getMessage().toString().contains("duplicate")) {
					postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
				}
				e.printStackTrace();
			}
		}
	};

	/**
	 * TODO: If the caller object in itself has communication e.g toasts and progress dialogs, this section
	 * can be modified to provide custom looks and feels.
	 * 
	 * @param from
	 *        where the call is coming from
	 * @param message
	 *        message
	 */
	private void postAsToast(FROM from, MESSAGE message) {
		// CANCELLED shows nothing in either branch, and DUPLICATE shows nothing for a login.
		switch (from) {
			case TWITTER_POST:
				switch (message) {
					case SUCCESS:
						Toast.makeText(this.context, "Posted Successfully", Toast.LENGTH_LONG).show();
						break;

					case DUPLICATE:
						Toast.makeText(this.context, "Posting Failed because of duplicate message...", Toast.LENGTH_LONG)
															.show();
						break;

					case FAILED:
						Toast.makeText(this.context, "Posting Failed", Toast.LENGTH_LONG).show();
						break;

					case CANCELLED:
						break;

					default:
						break;
				}

				break;

			case TWITTER_LOGIN:
				switch (message) {
					case SUCCESS:
						Toast.makeText(this.context, "Login Successful", Toast.LENGTH_LONG).show();
						break;

					case FAILED:
						Toast.makeText(this.context, "Login Failed", Toast.LENGTH_LONG).show();
						break;

					case CANCELLED:
						break;

					default:
						break;
				}

				break;
			default:
				break;
		}
	}

	// Callback interface used when user tries to merely authenticate/login using Twitter instead of
	// broadcasting to social networks...
	public interface TwitterListener {

		public void finished(boolean result);
	}
}
