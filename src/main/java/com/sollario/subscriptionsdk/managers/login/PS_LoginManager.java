/*
 * Signs a user in against a remote login service and holds the subscriptions it returns in this
 * map, keyed by publication GUID. login posts the credentials through PS_LoginPoster. On a status
 * 200 reply it saves them in shared preferences and refills the map from the subscriptions array.
 * doLoginCheck replays the saved credentials and always ends by calling the verified listener,
 * whatever the outcome. destroy makes later replies be ignored and nulls mContext, so the
 * preference methods must not be called after it.
 */
package com.sollario.subscriptionsdk.managers.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PS_LoginManager extends LinkedHashMap<String, PS_SubscriptionPurchase> {

	private static final long serialVersionUID = 1L;

	private static String PREFS_NAME = "login_prefs_file";
	
	private Context mContext;
	
	private String mApplicationPackage;
	
	private boolean isDestroyed = false;
	
	public PS_LoginManager(Context context){
		mContext = context;
		mApplicationPackage = context.getApplicationContext().getPackageName();
	}
	
	public void destroy(){
		isDestroyed = true;
		mContext = null;
	}
	
	public void doLoginCheck(final PS_Misc.SubscriptionsVerifiedListener listener){
		// Success and failure finish the check the same way; a rejected reply leaves the map
		// empty, because finished clears it before parsing.
		if(isLoggedIn()){
			login(getLogin(), new LoginListener() {
				
				@Override
				public void success() {
					listener.onSubscriptionsVerified();
				}
				
				@Override
				public void failure() {
					listener.onSubscriptionsVerified();
				}
			});
		}else{
			listener.onSubscriptionsVerified();
		}
	}
	
	/**
	 * Holds the credential pair that getLogin reads back and login(Login, ...) unpacks.
	 */
	public class Login{
		public String username;
		public String password;
		
		public Login(String username, String password){
			this.username = username;
			this.password = password;
		}
	}
	
	public void login(Login login, LoginListener listener){
		login(login.username, login.password, listener);
	}
	
	public void login(final String username, final String password, final LoginListener listener){
		new PS_LoginPoster(username, password, mApplicationPackage, new PS_LoginPoster.HttpRetrieverListener() {
			
			@Override
			public void finished(String string) {
				if(!isDestroyed){
					// Earlier entries are cleared before parsing, so any reply that is not a
					// success leaves the map empty rather than stale.
					clear();
					try {
						JSONObject mainObject = new JSONObject(string);
						// The credentials are saved as soon as the status is 200, even if the
						// reply has no subscriptions; for example, status 200 with an empty
						// subscriptions array saves the login, leaves the map empty and calls
						// failure.
						if(mainObject.has("status") && mainObject.getInt("status")==200 ){
							saveLogin(username, password);
							if(mainObject.has("subscriptions")){
								JSONArray subsObject = mainObject.getJSONArray("subscriptions");
								
								if(subsObject.length() > 0){
									for(int i=0; i< subsObject.length(); i++){
										String pubGuid = subsObject.getJSONObject(i).getString("publicationGUID");
										String endDate = subsObject.getJSONObject(i).getString("endDate");
										PS_SubscriptionPurchase sub = new PS_SubscriptionPurchase(pubGuid, endDate);
										// A repeated publicationGUID overwrites the earlier entry,
										// so the last one in the array wins.
										put(pubGuid, sub);
									}
									if(listener!=null)
										listener.success();
									return;
								}
							}
						}
					} catch (JSONException e) {
						// A parse error, or a missing publicationGUID or endDate, falls through to
						// failure, possibly after some entries were already put into the map.
						e.printStackTrace();
					}
					if(listener!=null)
						listener.failure();
				}
			}
			
			@Override
			public void cancelled() {
				if(listener!=null)
					listener.failure();
			}
		}).execute();
	}
	
	private void saveLogin(String username, String password){
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
	    SharedPreferences.Editor editor = settings.edit();
	    
	    // isLoggedIn reads this flag; commit writes synchronously, so an isLoggedIn call right
	    // after sees it.
	    editor.putBoolean("loggedin", true);
	    
	    editor.putString("username", username);
	    editor.putString("password", password);
	    
	    editor.commit();
	}
	
	public Boolean isLoggedIn(){
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean("loggedin", false);
	}
	
	public Login getLogin(){
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
		// Defaults are used for missing keys, so a Login object is always returned even when
		// nothing was saved.
		String username = settings.getString("username", "");
		String password = settings.getString("password", "");
		return new Login(username, password);
	}
	
	public void logout(){
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
	    SharedPreferences.Editor editor = settings.edit();
	    // Clearing the editor removes the flag and both credentials, and the following clear drops
	    // the in-memory subscriptions too.
	    editor.clear();
	    editor.commit();
	    clear();
	}
	
	public interface LoginListener{
		public void success();
		public void failure();
	}
}
