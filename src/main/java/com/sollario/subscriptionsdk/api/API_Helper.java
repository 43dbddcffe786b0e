/*
 * Sends form-encoded requests to the publisher's subscription API and turns the JSON answers into
 * SDK models. Each public call creates an anonymous Request: its doInBackground fetches the body
 * off the main thread, and its onPostExecute parses it with parse and answers the listener. A
 * network failure or an unparsable body becomes null JSON and so takes the failure branch. The
 * legacy check and the login poster also use form, for both query strings and POST bodies.
 */
package com.sollario.subscriptionsdk.api;

import android.content.Context;
import android.os.AsyncTask;

import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.models.PS_SubscriptionProduct;
import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls to the publisher's subscription API. Every answer arrives on the main thread; a failed
 * request answers null (or onFail).
 */
public class API_Helper {

	public static final String API_URL = "http://subscriptions.publisher.example/api/";

	public interface VerifySubscriptionListener{
		public void onVerified(PS_SubscriptionPurchase subscription);
	}

	public static void verifySubscription(final String product_id, final String user_id, final String purchase_token, int platform, Context context, final VerifySubscriptionListener listener){
		// platform is sent as its decimal string, and bundleid always comes from the calling app's
		// package rather than from a parameter.
		String form = form("product_id", product_id, "user_id", user_id, "purchase_token", purchase_token,
				"platform", String.valueOf(platform), "bundleid", context.getPackageName());
		new Request(API_URL + "verify.aspx", form){
			@Override
			protected void onPostExecute(String result){
				PS_SubscriptionPurchase subscription = null;
				JSONObject json = parse(result);
				// Only a status field equal to 200 counts as verified; a missing status reads as
				// 0, so a JSON error body still gives the listener null.
				if(json != null && json.optInt("status") == 200){
					subscription = new PS_SubscriptionPurchase(json.optString("publicationGUID"), json.optString("endDate"));
					// These identifying fields come from the request arguments, not from the
					// response.
					subscription.product_id = product_id;
					subscription.google_token = purchase_token;
					subscription.user_id = user_id;
				}
				listener.onVerified(subscription);
			}
		}.execute();
	}

	public static void getGoogleProducts(String bundleID, Context context, final PS_Misc.GetProductsListener listener){
		// A null form makes Request send a GET, so the bundle id travels in the query string.
		new Request(API_URL + "products.aspx?" + form("bundleid", bundleID), null){
			@Override
			protected void onPostExecute(String result){
				JSONObject json = parse(result);
				// A missing or non-array products key is treated the same as a failed request.
				JSONArray array = json == null ? null : json.optJSONArray("products");
				if(array == null){
					listener.onFail();
					return;
				}
				ArrayList<PS_SubscriptionProduct> products = new ArrayList<PS_SubscriptionProduct>();
				for(int i=0; i<array.length(); i++){
					JSONObject item = array.optJSONObject(i);
					PS_SubscriptionProduct product = new PS_SubscriptionProduct();
					product.product_id = item.optString("product_id");
					product.display_price = item.optString("display_price");
					product.monthly = item.optBoolean("monthly");
					product.annually = item.optBoolean("annually");
					products.add(product);
				}
				// An empty products array still succeeds, with an empty list.
				listener.onSuccess(products);
			}
		}.execute();
	}

	public static void getAmazonProduct(String bundleID, Context context, final PS_Misc.GetProductListener listener){
		new Request(API_URL + "amazon_product.aspx?" + form("bundleid", bundleID), null){
			@Override
			protected void onPostExecute(String result){
				JSONObject json = parse(result);
				// An empty or missing sku counts as failure, so onSuccess only ever receives a
				// non-empty SKU.
				if(json != null && json.optString("sku").length() > 0)
					listener.onSuccess(json.optString("sku"));
				else
					listener.onFail();
			}
		}.execute();
	}

	public static JSONObject parse(String text){
		try {
			// A null body and malformed JSON both map to null, so callers test a single value.
			return text == null ? null : new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	/** URL-encodes name/value pairs as a=1&b=2. */
	public static String form(String... pairs){
		StringBuilder sb = new StringBuilder();
		// Pairs are read two at a time. Names are appended as they are, and only values are
		// encoded, with a null value sent as empty. Example: form("a", "x y", "b", null) gives
		// a=x+y&b=.
		for(int i=0; i<pairs.length; i+=2){
			if(i > 0)
				sb.append('&');
			sb.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i+1] == null ? "" : pairs[i+1], StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	/**
	 * GET (form null) or form POST in the background; onPostExecute gets the response text,
	 * or null when the server could not be reached.
	 */
	public static class Request extends AsyncTask<Void, Void, String>{

		/**
		 * mForm null selects a GET; otherwise mForm is the body of a POST.
		 */
		private String mUrl;
		private String mForm;

		public Request(String url, String form){
			mUrl = url;
			mForm = form;
		}

		@Override
		protected String doInBackground(Void... params){
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
				if(mForm != null){
					// setDoOutput switches HttpURLConnection to POST, and the form is written as
					// UTF-8.
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(mForm.getBytes(StandardCharsets.UTF_8));
					out.close();
				}
				// Responses with status 400 or above are read from the error stream, so
				// onPostExecute gets the server's error body. Only a missing stream or an
				// IOException yields null.
				InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
				if(in == null)
					return null;
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				// The loop reads 4096-byte chunks until end of stream, and the whole body is
				// decoded as UTF-8 at once, so a multi-byte character split across two chunks
				// stays intact.
				while((read = in.read(buffer)) != -1)
					bytes.write(buffer, 0, read);
				in.close();
				return bytes.toString("UTF-8");
			} catch (IOException e) {
				return null;
			}
		}
	}
}
