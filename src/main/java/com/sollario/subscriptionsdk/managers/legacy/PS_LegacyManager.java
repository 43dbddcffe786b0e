/*
 * Holds legacy subscriptions in the map itself, keyed by publication guid. doLegacyCheck sends the
 * device's Android ID and the bundle id to the legacy endpoint. On the main thread it then
 * replaces the map's contents with the returned subscriptions and notifies the listener. destroy
 * drops the context and turns any late answer into a no-op, including the listener call.
 */
package com.sollario.subscriptionsdk.managers.legacy;

import android.content.Context;
import android.provider.Settings;

import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.api.API_Helper;
import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subscriptions this device holds from before the store subscriptions, by publication guid, as the
 * publisher's legacy check answers them.
 */
public class PS_LegacyManager extends LinkedHashMap<String, PS_SubscriptionPurchase> {

	private static final long serialVersionUID = 1L;

	private Context mContext;
	private String mBundleID;
	private boolean isDestroyed = false;

	public PS_LegacyManager(Context context, String bundleID){
		mContext = context;
		mBundleID = bundleID;
	}

	public void destroy(){
		isDestroyed = true;
		mContext = null;
	}

	public void doLegacyCheck(final PS_Misc.SubscriptionsVerifiedListener listener){
		// Call only before destroy, which clears the mContext read here.
		String user = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		new API_Helper.Request(API_Helper.API_URL + "legacy.aspx?" + API_Helper.form("bundleid", mBundleID, "user", user), null){
			@Override
			protected void onPostExecute(String result){
				if(isDestroyed)
					return;
				// The map is cleared before parsing, so a failed request leaves it empty yet still
				// reports the subscriptions as verified.
				clear();
				JSONObject json = API_Helper.parse(result);
				JSONArray subs = json == null ? null : json.optJSONArray("subscriptions");
				for(int i=0; subs != null && i<subs.length(); i++){
					JSONObject item = subs.optJSONObject(i);
					String pubGuid = item.optString("publicationGUID");
					// A repeated guid keeps the later entry's end date, in the iteration position
					// of its first occurrence.
					put(pubGuid, new PS_SubscriptionPurchase(pubGuid, item.optString("endDate")));
				}
				listener.onSubscriptionsVerified();
			}
		}.execute();
	}
}
