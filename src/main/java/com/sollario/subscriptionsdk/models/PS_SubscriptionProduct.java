/*
 * Fields filled from each entry of the publisher's products list by API_Helper.getGoogleProducts.
 */
package com.sollario.subscriptionsdk.models;

public class PS_SubscriptionProduct {
	public String product_id;
	public String display_price;
	public boolean monthly;
	public boolean annually;
}
