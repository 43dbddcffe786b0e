// Stand-in for the Google Play billing library (net.robotmedia.billing): no store is reachable here.
// It reports subscriptions as supported, owns nothing, answers every purchase request as cancelled and
// restores nothing. Only a test's own recordTestPurchase call makes a product owned; it is then
// reported PURCHASED with the recorded token. Answers are posted to the main thread.
package net.robotmedia.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.Consumer;

public class BillingController {

	private static final ArrayList<AbstractBillingObserver> observers = new ArrayList<AbstractBillingObserver>();

	public static void registerObserver(AbstractBillingObserver observer) {
		observers.add(observer);
	}

	public static void unregisterObserver(AbstractBillingObserver observer) {
		observers.remove(observer);
	}

	/** Test only: the device now owns productId under this purchase token. */
	public static void recordTestPurchase(Context context, String productId, String token) {
		owned(context).edit().putString(productId, token).commit();
	}

	public static void checkSubscriptionSupported(Context context) {
		post(context, o -> o.onSubscriptionChecked(true));
	}

	/**
	 * Unlike the library, a subscription takes the one-time purchase path here, so the same
	 * recorded token answers both.
	 */
	public static void requestSubscription(Context context, String itemId) {
		requestPurchase(context, itemId);
	}

	/**
	 * No purchase screen is shown, unlike the library; the answer rests only on the token
	 * recordTestPurchase stored for itemId.
	 */
	public static void requestPurchase(Context context, String itemId) {
		String token = owned(context).getString(itemId, null);
		post(context, o -> {
			o.onRequestPurchaseResponse(itemId, token == null ? BillingRequest.ResponseCode.RESULT_USER_CANCELED : BillingRequest.ResponseCode.RESULT_OK);
			if (token != null)
				o.onPurchaseStateChanged(itemId, Transaction.PurchaseState.PURCHASED, token);
		});
	}

	public static void restoreTransactions(Context context) {
		Map<String, ?> purchases = owned(context).getAll();
		post(context, o -> {
			for (Map.Entry<String, ?> p : purchases.entrySet())
				o.onPurchaseStateChanged(p.getKey(), Transaction.PurchaseState.PURCHASED, (String) p.getValue());
			o.onTransactionsRestored();
		});
	}

	private static SharedPreferences owned(Context context) {
		return context.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
	}

	/** Answers the observers registered from the same application as the request. */
	private static void post(Context context, Consumer<AbstractBillingObserver> answer) {
		Context app = context.getApplicationContext();
		new Handler(Looper.getMainLooper()).post(() -> {
			for (AbstractBillingObserver o : new ArrayList<AbstractBillingObserver>(observers))
				if (o.getContext().getApplicationContext() == app)
					answer.accept(o);
		});
	}
}
