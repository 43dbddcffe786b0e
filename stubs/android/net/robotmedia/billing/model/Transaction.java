// Stand-in for the Google Play billing library's transaction model (net.robotmedia.billing): purchase states only.
package net.robotmedia.billing.model;

public class Transaction {

	public enum PurchaseState {
		PURCHASED, CANCELLED, EXPIRED
	}
}
