/*
 * Connects one platform billing manager, Google or Amazon, to the app's subscription access
 * checks. Once billing reports ready or unsupported, a per-user local data source and the legacy,
 * standard and login managers are built. initialize then runs a chain of checks, one per call, and
 * each completion calls initialize again until every flag is set and the client listener fires.
 * Purchases reported by billing are cached locally, checked through API_Helper, stored in memory
 * and announced to observers, and a pending-verification counter holds back the restore callback.
 * Callbacks guarded by isDestroyed stop acting after destroy.
 */
package com.sollario.subscriptionsdk;

import android.app.Activity;

import com.sollario.subscriptionsdk.amazon.PS_AmazonBillingManager;
import com.sollario.subscriptionsdk.api.API_Helper;
import com.sollario.subscriptionsdk.google.PS_GoogleBillingManager;
import com.sollario.subscriptionsdk.managers.legacy.PS_LegacyManager;
import com.sollario.subscriptionsdk.managers.login.PS_LoginManager;
import com.sollario.subscriptionsdk.managers.standard.PS_SubManager;
import com.sollario.subscriptionsdk.models.PS_EditionPurchase;
import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;
import com.sollario.subscriptionsdk.sql.IndexedHashMap;
import com.sollario.subscriptionsdk.sql.PS_SubsDataSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PS_SubscriptionManager
{
	public static boolean SANDBOX = false;
	private static String TAG = PS_SubscriptionManager.class.getSimpleName();

	//Platform types
	public final static int GOOGLE = 0;
	/**
	 * The constructor's switch only handles these two values; any other platform leaves
	 * mBillingManager null, so purchase and restore requests then do nothing.
	 */
	public final static int AMAZON = 1;

	//Billing
	private PS_BillingManager mBillingManager;
	/**
	 * Besides picking the billing manager, the platform is passed to verification and the sub
	 * manager, and it decides how restoreTransactions reports completion.
	 */
	private int mPlatform;
	private Activity mContext;
	private PS_SubsDataSource mDataSource;

	//Android managers
	private PS_LegacyManager mLegacyManager;
	private PS_LoginManager mLoginManager;
	private PS_SubManager mSubManager;

	//User
	private String mCurrentUser;

	//Single editions
	private LinkedHashMap<String, PS_EditionPurchase> mSingleEditions = new LinkedHashMap<String, PS_EditionPurchase>();

	//Loading & initialization
	private PS_Misc.SubscriptionsVerifiedListener mSubscriptionsVerifiedListener;
	private PS_Misc.TransactionRestoreListener mTransactionRestoreListener;
	/**
	 * Counts verifications started in onItemPurchased that have not answered yet; a pending
	 * restore callback fires only once this drops to zero or below.
	 */
	private int mOutstandingRequests = 0;
	private String mBundleID;

	//Flags
	private boolean mLegacyCheck = false;
	/**
	 * Each flag marks a finished step of the initialize chain, so later calls skip it; mSkipLegacy
	 * makes the legacy step count as done from the start.
	 */
	private boolean mSubcheck = false;
	private boolean mLoginCheck = false;
	private boolean mSkipLegacy = false;

	//Access to managers
	public PS_LoginManager getLoginManager(){return mLoginManager;}

	/**
	 * Only the billing manager exists when this returns; the data source and other managers appear
	 * once the billing listener fires, so initialize must wait for that callback.
	 */
	public PS_SubscriptionManager(Activity context, final int platform, String bundleID, boolean skipLegacy, final PS_Misc.BillingReadyListener billingReadyListener)
	{
		mSkipLegacy = skipLegacy;
		mContext = context;
		mPlatform = platform;
		mBundleID = bundleID;

		// Sets availability and builds the managers before forwarding to the caller's listener, so
		// the caller can use them inside its own callback.
		PS_Misc.BillingReadyListener thisBillingReaderListener = new PS_Misc.BillingReadyListener(){
			@Override
			public void onBillingReady(String user_id)
			{
				//Initialize managers
				mBillingAvailable = true;
				onBillingIntialized(user_id);

				if(billingReadyListener != null)
					billingReadyListener.onBillingReady(user_id);
			}
			@Override
			public void onBillingNotSupported()
			{
				//Billing not supported, initialize managers without a user
				mBillingAvailable = false;
				// With billing unsupported, the managers are still built, keyed to an empty user
				// id.
				onBillingIntialized("");

				if(billingReadyListener != null)
					billingReadyListener.onBillingNotSupported();
			}
		};

		//Initialize billing
		switch(mPlatform)
		{
			case GOOGLE:
				// mItemPurchaseListener is declared below, but field initializers run before the
				// constructor body, so it is already set here.
				mBillingManager = new PS_GoogleBillingManager(context, thisBillingReaderListener, mItemPurchaseListener);
				break;
			case AMAZON:
				mBillingManager = new PS_AmazonBillingManager(context, thisBillingReaderListener, mItemPurchaseListener);
				break;
		}
	}

	/**
	 * Boxed and null until a billing callback runs, so isBillingAvailable returns null rather than
	 * false before then.
	 */
	private Boolean mBillingAvailable;

	public Boolean isBillingAvailable()
	{
		return mBillingAvailable;
	}

	/**
	 * Builds fresh instances on each call, all keyed to the given user id.
	 */
	private void onBillingIntialized(String user_id)
	{
		mCurrentUser = user_id;

		mDataSource = new PS_SubsDataSource(mContext, mCurrentUser);

		//Android managers
		mLoginManager = new PS_LoginManager(mContext);
		mLegacyManager = new PS_LegacyManager(mContext, mBundleID);
		mSubManager = new PS_SubManager(mDataSource, mContext, mPlatform);
	}

	/**
	 * Product verification by the billing manager runs first; the check chain starts only when it
	 * reports ready.
	 */
	public void initialize(final PS_Misc.SubscriptionsVerifiedListener subscriptionsVerifiedListener)
	{
		mSubscriptionsVerifiedListener = subscriptionsVerifiedListener;

		//Request verification of all products before loading
		mBillingManager.requestProductVerify(new PS_Misc.ReadyListener(){
			@Override
			public void onReady()
			{
				initialize();
			}
		});
	}

	/**
	 * Each pass runs the first unfinished step. With mSkipLegacy false and no flags set: pass 1
	 * starts the legacy check, pass 2 verifyProducts, pass 3 the login check, and pass 4 calls the
	 * stored listener, which must have been set through initialize(listener).
	 */
	public void initialize()
	{
		if(!isDestroyed)
		{
			// Refreshes the user on every pass so verification uses the billing manager's current
			// account.
			mCurrentUser = mBillingManager.getCurrentUser();

			if(!mLegacyCheck && !mSkipLegacy)
			{
				mLegacyManager.doLegacyCheck(new PS_Misc.SubscriptionsVerifiedListener()
				{
					@Override
					public void onSubscriptionsVerified()
					{
						mLegacyCheck = true;
						initialize();
					}
				});
			}
			else
			{
				if(!mSubcheck)
				{
					mSubManager.verifyProducts(new PS_Misc.SubscriptionsVerifiedListener()
					{
						@Override
						public void onSubscriptionsVerified()
						{
							mSubcheck = true;
							initialize();
						}
					}, mCurrentUser);
				}
				else
				{
					if(!mLoginCheck)
					{
						mLoginManager.doLoginCheck(new PS_Misc.SubscriptionsVerifiedListener()
						{
							@Override
							public void onSubscriptionsVerified()
							{
								mLoginCheck = true;
								initialize();
							}
						});
					}
					else
					{
						//Let client know we're initialized
						mSubscriptionsVerifiedListener.onSubscriptionsVerified();
					}
				}
			}
		}
	}

	/**
	 * A single field holds the listener, so a second request replaces the first request's
	 * listener.
	 */
	public void requestSubscriptionPurchase(String itemId, PS_Misc.PurchaseListener purchaseListener)
	{
		if(mBillingManager != null)
		{
			mCurrentPurchaseListener = purchaseListener;
			mBillingManager.requestSubscriptionPurchase(itemId);
		}
	}

	private PS_Misc.PurchaseListener mCurrentPurchaseListener;

	private PS_Misc.ItemPurchaseListener mItemPurchaseListener = new PS_Misc.ItemPurchaseListener()
	{
		@Override
		public void onItemPurchased(final String user_id, final String product_id, final String purchase_token)
		{
			if(!isDestroyed)
			{
				if(mCurrentUser == null)
				{
					// Falls back to the billing manager's user when a purchase arrives before
					// initialization has set one.
					mCurrentUser = mBillingManager.getCurrentUser();
				}

				//Cache purchase on device immediately
				if(mDataSource != null)
					mDataSource.createSubscription(product_id, purchase_token, "", "", user_id, "");

				// Incremented before the asynchronous check; the matching decrement only happens
				// in onVerified while not destroyed.
				mOutstandingRequests += 1;

				//Platform specific verification
				API_Helper.verifySubscription(product_id, user_id, purchase_token, mPlatform, mContext, new API_Helper.VerifySubscriptionListener()
				{
					@Override
					public void onVerified(PS_SubscriptionPurchase subscription)
					{
						if(!isDestroyed)
						{
							if(subscription != null)
							{
								//Update database
								if(mDataSource != null)
								{
									// Removes the row stored under the verified record's token
									// before writing the verified record in its place.
									mDataSource.deleteSubscriptionByToken(subscription.google_token);
									mDataSource.createSubscription(subscription);
								}

								//Update in memory
								if(mCurrentUser.equals(user_id))
									mSubManager.put(subscription.publication_guid, subscription);
								// Observers are notified even when the purchase belongs to a
								// different user and was not put in memory.
								notifyObservers();

								//Notify client
								if(mCurrentPurchaseListener != null)
									mCurrentPurchaseListener.onPurchaseSuccess();
							}
							else
							{
								//Cleanup database
								mDataSource.deleteSubscriptionByToken(purchase_token);

								//Notify client
								if(mCurrentPurchaseListener != null)
									mCurrentPurchaseListener.onPurchaseFail();
							}

							// Decrementing before the restore check lets the last outstanding
							// verification deliver a Google restore callback that was deferred.
							mOutstandingRequests -= 1;

							//Check for restore callback
							if(mTransactionRestoreListener != null && mOutstandingRequests <= 0)
							{
								// Cleared after firing so the restore listener is called only
								// once.
								mTransactionRestoreListener.onTransactionsRestored();
								mTransactionRestoreListener = null;
							}
						}
					}
				});
			}
		}

		// Only the cached row is deleted here; no entry is removed from mSubManager, and observers
		// are not notified.
		@Override
		public void onItemRevoked(String user_id, String item_id, String token)
		{
			//Cleanup from purchase token
			if(token != null && mDataSource != null)
			{
				mDataSource.deleteSubscriptionByToken(token);
			}
		}

		@Override
		public void onPurchaseFailed()
		{
			if(mCurrentPurchaseListener != null)
				mCurrentPurchaseListener.onPurchaseFail();
		}
	};

	/**
	 * Stops further purchase results from reaching the last listener passed to
	 * requestSubscriptionPurchase.
	 */
	public void clearPurchaseListener()
	{
		mCurrentPurchaseListener = null;
	}

	/**
	 * For Google, restored purchases come back through onItemPurchased, so the callback waits for
	 * pending verifications; it fires here if none are pending, otherwise from onVerified. For
	 * Amazon it fires at once.
	 */
	public void restoreTransactions(final PS_Misc.TransactionRestoreListener transactionRestoreListener)
	{
		if(mBillingManager != null)
		{
			mTransactionRestoreListener = transactionRestoreListener;
			mBillingManager.restoreTransactions(new PS_Misc.TransactionRestoreListener()
			{
				@Override
				public void onTransactionsRestored()
				{
					//Check for destroy state
					if(!isDestroyed)
					{
						//Platform specific
						switch(mPlatform)
						{
							case GOOGLE:
								//Only call back once no verifications are pending
								if(mOutstandingRequests <= 0 && mTransactionRestoreListener != null)
								{
									mTransactionRestoreListener.onTransactionsRestored();
									mTransactionRestoreListener = null;
								}
								break;
							case AMAZON:
								// Marks subscription verification as done, so later initialize
								// passes skip verifyProducts.
								mSubcheck = true;

								if(mTransactionRestoreListener != null)
								{
									mTransactionRestoreListener.onTransactionsRestored();
									mTransactionRestoreListener = null;
								}
								break;

						}
					}
				}
			});
		}
	}

	/**
	 * Sources are tried in order and the first match grants access. The publication guid is
	 * lowercased before lookup, but the edition guid is used as given. A null publication guid
	 * throws before any check runs.
	 */
	public void requestPermission(String publicationGuid, String editionGuid, PS_Misc.GetAccessListener getAccessListener)
	{
		publicationGuid = publicationGuid.toLowerCase();
		if(mLegacyManager.containsKey(publicationGuid))
		{
			getAccessListener.onAccessGranted();
		}
		else if(mSubManager.containsKey(publicationGuid))
		{
			getAccessListener.onAccessGranted();
		}
		else if(mLoginManager.containsKey(publicationGuid))
		{
			getAccessListener.onAccessGranted();
		}
		else if(mSingleEditions.containsKey(editionGuid))
		{
			getAccessListener.onAccessGranted();
		}
		else
		{
			getAccessListener.onAccessDenied();
		}
	}

	//Observer pattern for in memory purchase updates
	private ArrayList<PS_Misc.SubsObserver> mObservers = new ArrayList<PS_Misc.SubsObserver>();

	public void addObserver(PS_Misc.SubsObserver observer)
	{
		mObservers.add(observer);
	}

	/**
	 * Calls observers in the order they were added; the list has no removal.
	 */
	private void notifyObservers()
	{
		for (PS_Misc.SubsObserver observer : mObservers)
		{
			observer.onSubsUpdated();
		}
	}

	/**
	 * Set only by destroy, and never reset.
	 */
	private boolean isDestroyed = false;

	/**
	 * Checks the token under the fixed user "testuser" and puts the result in memory only, with no
	 * database row, counter change or isDestroyed check.
	 */
	public void simulatePuchase(String item_id, String purchase_token)
	{
		API_Helper.verifySubscription(item_id, "testuser", purchase_token, mPlatform, mContext, new API_Helper.VerifySubscriptionListener()
		{
			@Override
			public void onVerified(PS_SubscriptionPurchase details)
			{
				//Update in memory
				if (details != null)
				{
					mSubManager.put(details.publication_guid, details);
					notifyObservers();
				}
			}
		});
	}

	public void getAmazonProduct(PS_Misc.GetProductListener listener)
	{
		API_Helper.getAmazonProduct(mBundleID, mContext, listener);
	}

	public void getGoogleProducts(PS_Misc.GetProductsListener listener)
	{
		API_Helper.getGoogleProducts(mBundleID, mContext, listener);
	}

	/**
	 * Destroys each helper that exists and clears references, so guarded callbacks that arrive
	 * later return without touching them.
	 */
	public void destroy()
	{
		isDestroyed = true;

		//Null references
		mContext = null;

		if (mBillingManager != null)
			mBillingManager.destroy();
		mBillingManager = null;

		if (mDataSource != null)
			mDataSource.destroy();
		mDataSource = null;

		if (mLegacyManager != null)
			mLegacyManager.destroy();
		mLegacyManager = null;

		if (mLoginManager != null)
			mLoginManager.destroy();
		mLoginManager = null;

		if (mSubManager != null)
			mSubManager.destroy();
		mSubManager = null;

		mSubscriptionsVerifiedListener = null;
		mTransactionRestoreListener = null;
	}

	/**
	 * Opens its own data source with an empty user and returns true if any stored subscription
	 * exists for any user, closing the source before returning.
	 */
	public boolean hasUnverifiedSubscription()
	{
		PS_SubsDataSource dataSource = new PS_SubsDataSource(mContext, "");
		IndexedHashMap<String, PS_SubscriptionPurchase> subs = dataSource.getAllSubscriptionsMapAnyUser();

		boolean hasUnverifiedSubscription = false;
		if(subs.size() > 0)
		{
			hasUnverifiedSubscription = true;
		}

		dataSource.destroy();
		return hasUnverifiedSubscription;
	}
}
