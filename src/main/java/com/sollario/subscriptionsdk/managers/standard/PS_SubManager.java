/*
 * Re-verifies locally stored subscription purchases against the server and keeps the verified ones
 * in this map, keyed by publication GUID. verifyProducts reads every stored purchase from
 * PS_SubsDataSource and starts one asynchronous verification per purchase. The inner Semaphore
 * countdown calls the verified listener once every purchase has been verified, rejected or
 * skipped. The data source is updated as each answer arrives. Without a network connection the
 * listener is called straight away and nothing changes.
 */
package com.sollario.subscriptionsdk.managers.standard;

import android.content.Context;

import com.sollario.httputils.PS_HttpUtils;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.api.API_Helper;
import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;
import com.sollario.subscriptionsdk.sql.IndexedHashMap;
import com.sollario.subscriptionsdk.sql.PS_SubsDataSource;

import java.util.LinkedHashMap;

public class PS_SubManager extends LinkedHashMap<String , PS_SubscriptionPurchase>{

	private static final long serialVersionUID = 1L;
	
	private static String APP_SUBSCRIPTION = "com.sollario.subscription";
	
	private boolean isDestroyed = false;
	
	private PS_SubsDataSource mDataSource;
	private Context mContext;
	private int mPlatform;
	
	public PS_SubManager(PS_SubsDataSource dataSource, Context context, int platform){
		mDataSource = dataSource;
		mContext = context;
		mPlatform = platform;
	}
	
	@Override
	public boolean containsKey(Object key){
		// An entry under APP_SUBSCRIPTION makes every key count as contained; get is not
		// overridden, so get can still return null for a key reported here as contained.
		if(super.containsKey(APP_SUBSCRIPTION))
			return true;
		else
			return super.containsKey(key);
	}
	
	public void destroy(){
		isDestroyed = true;
		mContext = null;
		mDataSource = null;
	}
	
	public void verifyProducts(final PS_Misc.SubscriptionsVerifiedListener subscriptionsVerifiedListener, final String currentUser){
		if(PS_HttpUtils.isNetworkAvailable(mContext)){
			
			IndexedHashMap<String, PS_SubscriptionPurchase> unverifiedSubscriptions = mDataSource.getSubscriptions();
			
			int count = unverifiedSubscriptions.size();
			// The countdown starts at the number of stored purchases, and each purchase must call
			// count exactly once for the listener to fire; with none stored, the constructor calls
			// the listener at once.
			final Semaphore semaphore = new Semaphore(count, new SemaphoreListener() {
				@Override
				public void onFinished() {
					if(!isDestroyed)
						subscriptionsVerifiedListener.onSubscriptionsVerified();
				}
			});
			
			for(int i=0; i<unverifiedSubscriptions.size(); i++){
				final PS_SubscriptionPurchase unverifiedSubscription = unverifiedSubscriptions.getByIndex(i);
				//On platforms other than 0, only verify subscriptions of the current user
				if(!unverifiedSubscription.user_id.equals(currentUser) && mPlatform != 0){
					semaphore.count();
				}else{
					API_Helper.verifySubscription(unverifiedSubscription.product_id,
							unverifiedSubscription.user_id,
							unverifiedSubscription.google_token,
							mPlatform, mContext, new API_Helper.VerifySubscriptionListener() {
						
						@Override
						public void onVerified(PS_SubscriptionPurchase subscription) {
							if(!isDestroyed){
								if(subscription!=null){
									//Subscription was verified, put it into our subscriptions store
									put(subscription.publication_guid, subscription);
									// When the server returns a different token, the stored row is
									// replaced by the verified subscription, so the next run sends
									// the new token.
									if(!subscription.google_token.equals(unverifiedSubscription.google_token)){
										mDataSource.deleteSubscription(unverifiedSubscription.id);
										mDataSource.createSubscription(subscription);
									}
								}else{					
									//Subscription not valid, delete it
									mDataSource.deleteSubscription(unverifiedSubscription.id);
								}
								
								// count is only reached while not destroyed, so after destroy the
								// listener is not called.
								semaphore.count();
							}
						}
					});
				}
			}
		}else{
			if(!isDestroyed)
				subscriptionsVerifiedListener.onSubscriptionsVerified();
		}
	}

	private interface SemaphoreListener{
		public void onFinished();
	}
	
	private class Semaphore{
		
		private int count;
		private SemaphoreListener listener;
		
		public Semaphore(int waitingCounter, SemaphoreListener listener){
			this.count = waitingCounter;
			this.listener = listener;
			// A starting count of zero or less fires immediately, which covers an empty data
			// source.
			if(count<=0){
				listener.onFinished();
			}
		}
		
		public void count(){
			count--;
			// The check runs after every decrement, so the listener fires on the call that reaches
			// zero and again on any later call.
			if(count<=0 && listener!=null){
				listener.onFinished();
			}
		}
	}
}
