/*
 * Shows a dialog with no title where the user edits a tweet, sees how many of 140 characters
 * remain, and submits or cancels. The constructor wires both buttons to onClick. It also adds a
 * watcher that copies each edit into theTweet and refreshes the counter. The text is then loaded,
 * and submit hands theTweet to the Tweeter callback.
 */
package com.twitter.android;

import alvatec.blogspot.com.R;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class TweetBox extends Dialog implements View.OnClickListener {

	private Tweeter tweeter;
	private String theTweet = "";

	public TweetBox(final Context context, final int theme, final String tweet, final Tweeter tweeter) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.tweeter = tweeter;
		theTweet = tweet;
		final View view = LayoutInflater.from(context).inflate(R.layout.tweet, null);
		setContentView(view);

		Button submitButton = (Button) findViewById(R.id.tweet_submit_button);
		submitButton.setOnClickListener(this);

		Button cancelButton = (Button) findViewById(R.id.tweet_cancel_button);
		cancelButton.setOnClickListener(this);

		EditText editText = (EditText) findViewById(R.id.tweet_text);
		editText.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			public void afterTextChanged(Editable s) {
				theTweet = s.toString();
				// The count is not clamped; a 150-character text shows -10.
				int remain = 140 - s.length();
				TextView cCount = (TextView) findViewById(R.id.tweet_chars);
				cCount.setText(String.valueOf(remain) + " Characters remaining");
			}
		});
		editText.requestFocus();
		// The watcher is already attached, so this fires afterTextChanged and fills the counter
		// and theTweet before any typing.
		editText.setText(tweet);
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by their view tags, compared ignoring case; any other tag leaves
		// the dialog open.
		String whichButton = (String) v.getTag();
		if (whichButton.equalsIgnoreCase("close")) { // Cancel of the Tweet
			TweetBox.this.dismiss();
		} else if (whichButton.equalsIgnoreCase("submit")) { // Send the
																										// Tweets to Twitter Handler
			Toast toast = Toast.makeText(getContext(), "Sending Tweet...", Toast.LENGTH_SHORT);
			toast.show();
			// Passes the last edited text to the callback before the dialog closes.
			tweeter.getTweet(theTweet);
			TweetBox.this.dismiss();
		}
	}

	/**
	 * @param theTweet the theTweet to set
	 */
	public void setTweet(String theTweet) {
		this.theTweet = theTweet;
		// This setText also runs the watcher, so the counter follows the new text.
		EditText editText = (EditText) findViewById(R.id.tweet_text);
		editText.setText(this.theTweet);
	}

	/**
	 * 
	 * @ClassName: Tweeter
	 * @Description: Callback interface to interact between the dialog and its parent activity...
	 */
	public interface Tweeter {

		public void getTweet(String strTweet);
	}
}
