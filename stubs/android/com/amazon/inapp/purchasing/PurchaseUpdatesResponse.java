// Stand-in for Amazon's in-app purchasing library (com.amazon.inapp.purchasing): the user's receipts and revoked skus.
package com.amazon.inapp.purchasing;

import java.util.Set;

public class PurchaseUpdatesResponse {

	private final Set<Receipt> receipts;
	private final Set<String> revokedSkus;

	public PurchaseUpdatesResponse(Set<Receipt> receipts, Set<String> revokedSkus) {
		this.receipts = receipts;
		this.revokedSkus = revokedSkus;
	}

	public Set<Receipt> getReceipts() {
		return receipts;
	}

	public Set<String> getRevokedSkus() {
		return revokedSkus;
	}
}
