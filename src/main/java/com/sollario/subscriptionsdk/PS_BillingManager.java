/*
 * Holds the shared state and the ready handshake for store managers. Subclasses call
 * onProductsReady once their products are known. requestProductVerify then answers at once, or
 * keeps its listener until that call comes.
 */
package com.sollario.subscriptionsdk;

import android.app.Activity;

/**
 * Base of the store managers. requestProductVerify answers once the store has called onProductsReady().
 */
public abstract class PS_BillingManager {

	protected Activity mContext;
	protected String mCurrentUser;
	protected PS_Misc.BillingReadyListener mBillingReadyListener;
	protected PS_Misc.ItemPurchaseListener mItemPurchaseListener;

	private boolean mProductsReady = false;
	private PS_Misc.ReadyListener mReadyListener;

	public PS_BillingManager(Activity context, PS_Misc.BillingReadyListener billingReadyListener, PS_Misc.ItemPurchaseListener itemPurchaseListener){
		mContext = context;
		mBillingReadyListener = billingReadyListener;
		mItemPurchaseListener = itemPurchaseListener;
	}

	public String getCurrentUser(){
		return mCurrentUser;
	}

	public void requestProductVerify(PS_Misc.ReadyListener readyListener){
		if(mProductsReady){
			readyListener.onReady();
		}else{
			// Only one waiting listener is kept, so a second request before ready replaces the
			// first, and the first is never called.
			mReadyListener = readyListener;
		}
	}

	protected void onProductsReady(){
		mProductsReady = true;
		// The slot is cleared before the listener runs, so each waiting listener is called at most
		// once.
		PS_Misc.ReadyListener readyListener = mReadyListener;
		mReadyListener = null;
		if(readyListener!=null)
			readyListener.onReady();
	}

	public abstract void restoreTransactions(PS_Misc.TransactionRestoreListener transactionRestoreListener);

	public abstract void onTransactionsRestored();

	public abstract void destroy();

	public abstract void requestSubscriptionPurchase(String productID);

	public abstract void requestEditionPurchase(String productID);
}
