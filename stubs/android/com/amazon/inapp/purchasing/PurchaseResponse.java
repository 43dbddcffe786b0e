// Stand-in for Amazon's in-app purchasing library (com.amazon.inapp.purchasing): answer to a purchase request.
package com.amazon.inapp.purchasing;

public class PurchaseResponse {

	/**
	 * Amazon's library also has INVALID_SKU and ALREADY_ENTITLED.
	 */
	public enum PurchaseRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final PurchaseRequestStatus status;
	private final Receipt receipt;

	public PurchaseResponse(PurchaseRequestStatus status, Receipt receipt) {
		this.status = status;
		this.receipt = receipt;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return status;
	}

	public Receipt getReceipt() {
		return receipt;
	}
}
