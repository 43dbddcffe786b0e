/*
 * Connects the SDK's billing flow to Amazon's in-app purchasing library through one observer that
 * the constructor registers. When the SDK becomes available the observer requests the user id. A
 * successful user id reaches the ready listener and then onProductsReady. Purchase responses and
 * purchase-update responses go to the item purchase listener, tagged with that user.
 * restoreTransactions stores a one-shot listener, which the update response fires and then clears.
 * After destroy, every observer callback returns early.
 */
package com.sollario.subscriptionsdk.amazon;

import android.app.Activity;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.sollario.subscriptionsdk.PS_BillingManager;
import com.sollario.subscriptionsdk.PS_Misc;

public class PS_AmazonBillingManager extends PS_BillingManager {

	private PS_Misc.TransactionRestoreListener mTransactionRestoreListener;

	/**
	 * Set by destroy and checked first in each observer callback, so that responses arriving after
	 * teardown reach no listener.
	 */
	private boolean isDestroyed = false;

	public PS_AmazonBillingManager(Activity context,
			PS_Misc.BillingReadyListener billingReadyListener, PS_Misc.ItemPurchaseListener itemPurchaseListener) {
		super(context, billingReadyListener, itemPurchaseListener);

		PurchasingManager.registerObserver(new BasePurchasingObserver(mContext) {

			@Override
			public void onSdkAvailable(boolean isSandboxMode) {
				if(!isDestroyed)
					PurchasingManager.initiateGetUserIdRequest();
			}

			@Override
			public void onGetUserIdResponse(GetUserIdResponse response) {
				if(isDestroyed || mBillingReadyListener==null)
					return;
				if(response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL){
					// The user id stored here is passed with every later purchase and restore
					// callback.
					mCurrentUser = response.getUserId();
					mBillingReadyListener.onBillingReady(mCurrentUser);
					onProductsReady();
				}else{
					mBillingReadyListener.onBillingNotSupported();
				}
			}

			@Override
			public void onPurchaseResponse(PurchaseResponse response) {
				if(isDestroyed || mItemPurchaseListener==null)
					return;
				if(response.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL){
					Receipt receipt = response.getReceipt();
					mItemPurchaseListener.onItemPurchased(mCurrentUser, receipt.getSku(), receipt.getPurchaseToken());
				}else{
					mItemPurchaseListener.onPurchaseFailed();
				}
			}

			@Override
			public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
				// A missing purchase listener does not end this path: the receipts are skipped,
				// but the restore listener still fires.
				if(isDestroyed)
					return;
				if(mItemPurchaseListener!=null){
					// Each restored receipt is reported as a new purchase, with the same arguments
					// as a live one.
					for(Receipt receipt : response.getReceipts())
						mItemPurchaseListener.onItemPurchased(mCurrentUser, receipt.getSku(), receipt.getPurchaseToken());
				}
				onTransactionsRestored();
			}
		});
	}

	@Override
	public void restoreTransactions(PS_Misc.TransactionRestoreListener transactionRestoreListener){
		mTransactionRestoreListener = transactionRestoreListener;
		PurchasingManager.initiatePurchaseUpdatesRequest();
	}

	@Override
	public void onTransactionsRestored(){
		if(mTransactionRestoreListener!=null)
			mTransactionRestoreListener.onTransactionsRestored();
		// Cleared after firing, so one restore request answers its listener once; a second update
		// response finds it null.
		mTransactionRestoreListener = null;
	}

	@Override
	public void destroy(){
		isDestroyed = true;
		// Dropping the restore listener here means a pending restore never calls back into a
		// torn-down caller.
		mTransactionRestoreListener = null;
	}

	@Override
	public void requestSubscriptionPurchase(String productID){
		PurchasingManager.initiatePurchaseRequest(productID);
	}

	@Override
	public void requestEditionPurchase(String productID){
		// Editions and subscriptions go through the same purchase request; only the SKU tells them
		// apart.
		PurchasingManager.initiatePurchaseRequest(productID);
	}
}
