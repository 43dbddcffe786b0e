/*
 * Builds a feed-dialog URI from the app key and the link's fields, then opens it with a view
 * intent, so the sharing happens in whatever app handles the URI and not inside this one.
 */
package com.facebook.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares a link through Facebook's feed dialog, opened in the browser for the app key.
 */
public class FacebookWrapper {

	private static final String FEED_URL = "http://www.facebook.com/dialog/feed";

	private String appKey;

	public FacebookWrapper(String appKey) {
		this.appKey = appKey;
	}

	public void share(Context context, String link, String picture, String description, String name) {
		// The shared link is also sent as the redirect target, so the dialog sends the viewer back
		// to the shared page when it ends.
		Uri uri = Uri.parse(FEED_URL).buildUpon().appendQueryParameter("app_id", appKey)
				.appendQueryParameter("link", link).appendQueryParameter("picture", picture)
				.appendQueryParameter("description", description).appendQueryParameter("name", name)
				.appendQueryParameter("redirect_uri", link).build();
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	// The feed dialog runs in the browser and hands no result back to the activity.
	public void onComplete(int requestCode, int resultCode, Intent data) {
	}
}
