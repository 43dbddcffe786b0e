/*
 * Adapts the billing controller's callbacks to the SDK's billing-ready, purchase and restore
 * listeners. The constructor picks a user name and registers an anonymous observer that forwards
 * each controller callback to a private handler here. It then asks the controller whether
 * subscriptions are supported, and the answer leads to onBillingReady or onBillingNotSupported.
 * Purchase and restore requests go straight to the static BillingController with mContext, and
 * their results come back later through the same observer until destroy unregisters it.
 */
package com.sollario.subscriptionsdk.google;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import com.sollario.subscriptionsdk.PS_BillingManager;
import com.sollario.subscriptionsdk.PS_Misc;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

public class PS_GoogleBillingManager extends PS_BillingManager {

	private static final String DEFAULT_USER = "GOOGLE_PLAY_DEFAULT_USER";

	private static String TAG = PS_GoogleBillingManager.class.getSimpleName();
	
	private AbstractBillingObserver mGoogleBillingObserver; 
	
	private PS_Misc.TransactionRestoreListener mTransactionRestoreListener;
	
	public PS_GoogleBillingManager(Activity context,
			PS_Misc.BillingReadyListener billingReadyListener, PS_Misc.ItemPurchaseListener itemPurchaseListener) {
		super(context, billingReadyListener, itemPurchaseListener);
		
		// The default stays if the account lookup throws or no accounts are returned; otherwise
		// the first account's name is used, so with several accounts only the one at index 0 is
		// reported as the user.
		mCurrentUser = DEFAULT_USER;
		try{
			AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
			Account[] list = accountManager.getAccounts();
			if(list!=null && list.length>0)
				mCurrentUser = list[0].name;
		}catch(Exception ex){
			//Failed to get user details, use default
		}
		
		//Register the google billing observer
		mGoogleBillingObserver = new AbstractBillingObserver(mContext) {
			
			@Override
			public void onBillingChecked(boolean supported) {
				PS_GoogleBillingManager.this.onBillingChecked(supported);
			}

			@Override
			public void onPurchaseStateChanged(String itemId,
					Transaction.PurchaseState state, String purchase_token) {
				PS_GoogleBillingManager.this.onPurchaseStateChanged(itemId, state, purchase_token);
			}

			@Override
			public void onRequestPurchaseResponse(String itemId,
					BillingRequest.ResponseCode response) {
				PS_GoogleBillingManager.this.onRequestPurchaseResponse(itemId, response);
			}

			@Override
			public void onSubscriptionChecked(boolean supported) {
				PS_GoogleBillingManager.this.onSubscriptionChecked(supported);
			}

			@Override
			public void onTransactionsRestored() {
				PS_GoogleBillingManager.this.onTransactionsRestored();
			}

			@Override
			public void onRemoteException() {
				PS_GoogleBillingManager.this.onRemoteException();
			}
			
		};
		
		// The observer must be registered before the support check on the next line, because the
		// check's answer is delivered through this observer.
		BillingController.registerObserver(mGoogleBillingObserver);
		BillingController.checkSubscriptionSupported(mContext);
	}
	
	private void onBillingChecked(boolean supported){
		//We can ignore this, we check for subscription support instead
	}
	
	private void onRemoteException(){
		if(mItemPurchaseListener!=null)
			mItemPurchaseListener.onPurchaseFailed();
	}

	private void onPurchaseStateChanged(String itemId, Transaction.PurchaseState response, String purchase_token){
		if(mItemPurchaseListener!=null){
			// Only PURCHASED reports success, passing the user chosen in the constructor along
			// with the purchase token; EXPIRED is ignored, CANCELLED reports failure, and any
			// other state produces no callback.
			if(response == Transaction.PurchaseState.PURCHASED){
				mItemPurchaseListener.onItemPurchased(mCurrentUser, itemId, purchase_token);
			}else if(response == Transaction.PurchaseState.EXPIRED){
				//Invalid receipt
			}else if(response == Transaction.PurchaseState.CANCELLED){
				if(mItemPurchaseListener!=null){
					mItemPurchaseListener.onPurchaseFailed();
				}
			}
		}
	}
	
	private void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response){
		// Any response code other than RESULT_OK counts as a failure; an OK response reports
		// nothing here, since success is reported from onPurchaseStateChanged.
		if(response != BillingRequest.ResponseCode.RESULT_OK){
			//We have had an error, handle this
			if(mItemPurchaseListener!=null){
				mItemPurchaseListener.onPurchaseFailed();
			}
		}
	}
	
	private void onSubscriptionChecked(boolean supported){
		if(mBillingReadyListener!=null){
			// Readiness depends on subscription support alone, and onProductsReady runs only after
			// the listener is told billing is ready; neither runs when no ready listener was
			// given.
			if(supported){
				mBillingReadyListener.onBillingReady(mCurrentUser);
				onProductsReady();
			}else{
				mBillingReadyListener.onBillingNotSupported();
			}
		}
	}
	
	@Override
	public void restoreTransactions(PS_Misc.TransactionRestoreListener transactionRestoreListener){
		// Only one restore listener is kept, so a second call before the first restore completes
		// replaces it and only the later listener is notified.
		mTransactionRestoreListener = transactionRestoreListener;
		BillingController.restoreTransactions(mContext);
	}

	@Override
	public void onTransactionsRestored(){
		if(mTransactionRestoreListener!=null)
			mTransactionRestoreListener.onTransactionsRestored();
		// Cleared after notifying, so a later restore callback with no new request notifies
		// nobody.
		mTransactionRestoreListener = null;
	}
	
	@Override
	public void destroy(){
		mTransactionRestoreListener=null;
		// Unregistering stops further controller callbacks to this instance; mItemPurchaseListener
		// and mBillingReadyListener are not cleared here.
		BillingController.unregisterObserver(mGoogleBillingObserver);
		mGoogleBillingObserver = null;
	}
	
	@Override
	public void requestSubscriptionPurchase(String productID){
		BillingController.requestSubscription(mContext, productID);
	}
	
	/**
	 * Edition purchases use the controller's one-off purchase request rather than the subscription
	 * request used above.
	 */
	@Override
	public void requestEditionPurchase(String productID){
		BillingController.requestPurchase(mContext, productID);
	}
}
