/*
 * A subscription record built from a guid and an end date. Its other fields are set by the verify
 * handler or read back from the local database, where id is the row id.
 */
package com.sollario.subscriptionsdk.models;

public class PS_SubscriptionPurchase {
	public long id;
	public String product_id;
	public String google_token;
	public String user_id;
	public String publication_guid;
	public String start_date;
	public String end_date;

	public PS_SubscriptionPurchase(String publication_guid, String end_date){
		this.publication_guid = publication_guid;
		this.end_date = end_date;
	}
}
