// Stand-in for Amazon's in-app purchasing library (com.amazon.inapp.purchasing): the user's receipts.
package com.amazon.inapp.purchasing;

import java.util.Set;

public class PurchaseUpdatesResponse {

	private final Set<Receipt> receipts;

	public PurchaseUpdatesResponse(Set<Receipt> receipts) {
		this.receipts = receipts;
	}

	public Set<Receipt> getReceipts() {
		return receipts;
	}
}
