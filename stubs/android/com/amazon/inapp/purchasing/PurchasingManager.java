// Stand-in for Amazon's in-app purchasing library (com.amazon.inapp.purchasing): no Amazon store is
// reachable here. It has one local user, answers every purchase as failed and has no receipts.
// Answers go to the registered observer on the main thread.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.function.Consumer;

public class PurchasingManager {

	private static BasePurchasingObserver observer;

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		// Always reports non-sandbox mode, whatever the environment.
		post(o -> o.onSdkAvailable(false));
	}

	public static void initiateGetUserIdRequest() {
		post(o -> o.onGetUserIdResponse(new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, "local-amazon-user")));
	}

	/**
	 * The sku is ignored here; Amazon's library starts its purchase flow for it.
	 */
	public static void initiatePurchaseRequest(String sku) {
		post(o -> o.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null)));
	}

	public static void initiatePurchaseUpdatesRequest() {
		post(o -> o.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(Collections.<Receipt>emptySet())));
	}

	private static void post(Consumer<BasePurchasingObserver> answer) {
		BasePurchasingObserver target = observer;
		new Handler(Looper.getMainLooper()).post(() -> answer.accept(target));
	}
}
