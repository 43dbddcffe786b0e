/*
 * Callback interfaces for the subscription SDK, nested so that callers name them through PS_Misc.
 * The billing managers report store readiness and purchases through BillingReadyListener and
 * ItemPurchaseListener. API_Helper answers product lookups through GetProductListener and
 * GetProductsListener. Each of the other listeners carries one completion signal, and where the
 * operation can fail it is paired with a failure method.
 */
package com.sollario.subscriptionsdk;

import com.sollario.subscriptionsdk.models.PS_SubscriptionProduct;

import java.util.ArrayList;

public class PS_Misc {

	/**
	 * The Amazon manager calls exactly one of these for each user id response: onBillingReady with
	 * the store user id on success, onBillingNotSupported otherwise.
	 */
	public interface BillingReadyListener{
		public void onBillingReady(String user_id);
		public void onBillingNotSupported();
	}

	public interface ItemPurchaseListener{
		public void onItemPurchased(String user_id, String product_id, String purchase_token);
		public void onItemRevoked(String user_id, String item_id, String token);
		public void onPurchaseFailed();
	}

	public interface ReadyListener{
		public void onReady();
	}

	public interface SubscriptionsVerifiedListener{
		public void onSubscriptionsVerified();
	}

	public interface TransactionRestoreListener{
		public void onTransactionsRestored();
	}

	public interface PurchaseListener{
		public void onPurchaseSuccess();
		public void onPurchaseFail();
	}

	public interface GetAccessListener{
		public void onAccessGranted();
		public void onAccessDenied();
	}

	public interface GetProductListener{
		public void onSuccess(String product_sku);
		public void onFail();
	}

	public interface GetProductsListener{
		public void onSuccess(ArrayList<PS_SubscriptionProduct> products);
		public void onFail();
	}

	public interface SubsObserver{
		public void onSubsUpdated();
	}
}
