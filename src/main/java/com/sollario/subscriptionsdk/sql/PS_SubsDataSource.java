/*
 * Wraps one SQLite table of subscription purchases. The constructor opens the database, creating
 * it at version 1 if needed, and keeps a writable handle for the object's life. destroy closes the
 * helper, after which no other method may be used. Rows are inserted from loose fields or from a
 * purchase, and deleted by token or by id. query reads them back as purchases keyed by row id,
 * filtered either to the user given at construction or to all users.
 */
package com.sollario.subscriptionsdk.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;

/**
 * Purchases stored on the device until the publisher's API has verified them.
 */
public class PS_SubsDataSource {

	private static final String DATABASE_NAME = "subscriptions.db";
	private static final String TABLE = "subscriptions";
	/**
	 * query reads the cursor by position, so this order must match its indexes: 0 id, 1
	 * product_id, 2 google_token, 3 publication_guid, 4 end_date, 5 user_id, 6 start_date.
	 */
	private static final String[] COLUMNS = {"id", "product_id", "google_token", "publication_guid", "end_date", "user_id", "start_date"};

	private SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDatabase;
	private String mCurrentUser;

	public PS_SubsDataSource(Context context, String currentUser){
		mCurrentUser = currentUser;
		mHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// AUTOINCREMENT keeps deleted ids from being reused, so the row-id keys in query
				// results stay unique.
				db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, product_id TEXT, google_token TEXT, "
						+ "publication_guid TEXT, end_date TEXT, user_id TEXT, start_date TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		// Opening the database here runs onCreate the first time, so the table exists before any
		// other method is called.
		mDatabase = mHelper.getWritableDatabase();
	}

	public void destroy(){
		mHelper.close();
	}

	public long createSubscription(String product_id, String google_token, String publication_guid, String end_date, String user_id, String start_date){
		ContentValues values = new ContentValues();
		values.put("product_id", product_id);
		values.put("google_token", google_token);
		values.put("publication_guid", publication_guid);
		values.put("end_date", end_date);
		values.put("user_id", user_id);
		values.put("start_date", start_date);
		// Returns the new row id, or -1 when the insert fails.
		return mDatabase.insert(TABLE, null, values);
	}

	public long createSubscription(PS_SubscriptionPurchase sub){
		return createSubscription(sub.product_id, sub.google_token, sub.publication_guid, sub.end_date, sub.user_id, sub.start_date);
	}

	public void deleteSubscriptionByToken(String token){
		mDatabase.delete(TABLE, "google_token = ?", new String[]{token});
	}

	public void deleteSubscription(long id){
		mDatabase.delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
	}

	public IndexedHashMap<String, PS_SubscriptionPurchase> getSubscriptions(){
		// mCurrentUser is fixed at construction, so a different user needs a new data source.
		return query("user_id = ?", new String[]{mCurrentUser});
	}

	public IndexedHashMap<String, PS_SubscriptionPurchase> getAllSubscriptionsMapAnyUser(){
		return query(null, null);
	}

	private IndexedHashMap<String, PS_SubscriptionPurchase> query(String where, String[] args){
		IndexedHashMap<String, PS_SubscriptionPurchase> subs = new IndexedHashMap<String, PS_SubscriptionPurchase>();
		// Ordered by id, so the returned map iterates and indexes from the oldest insert.
		Cursor cursor = mDatabase.query(TABLE, COLUMNS, where, args, null, null, "id");
		while(cursor.moveToNext()){
			PS_SubscriptionPurchase sub = new PS_SubscriptionPurchase(cursor.getString(3), cursor.getString(4));
			sub.id = cursor.getLong(0);
			sub.product_id = cursor.getString(1);
			sub.google_token = cursor.getString(2);
			sub.user_id = cursor.getString(5);
			sub.start_date = cursor.getString(6);
			// Keyed by the id as a string, so callers look rows up with String.valueOf(id).
			subs.put(String.valueOf(sub.id), sub);
		}
		cursor.close();
		return subs;
	}
}
