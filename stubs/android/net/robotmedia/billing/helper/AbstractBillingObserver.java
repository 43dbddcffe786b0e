// Stand-in for the Google Play billing library's observer (net.robotmedia.billing): the callbacks
// BillingController answers with.
package net.robotmedia.billing.helper;

import android.content.Context;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

public abstract class AbstractBillingObserver {

	private final Context context;

	public AbstractBillingObserver(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public abstract void onBillingChecked(boolean supported);

	public abstract void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state, String purchase_token);

	public abstract void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);

	public abstract void onSubscriptionChecked(boolean supported);

	public abstract void onTransactionsRestored();

	public abstract void onRemoteException();
}
