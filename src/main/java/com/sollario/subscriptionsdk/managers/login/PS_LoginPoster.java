/*
 * Sends username, password and package as a form POST to the login endpoint, using
 * API_Helper.Request for the background work. onPostExecute maps Request's null result to
 * cancelled, and any body, including an error body, to finished.
 */
package com.sollario.subscriptionsdk.managers.login;

import com.sollario.subscriptionsdk.api.API_Helper;

/**
 * Posts a login to the publisher and hands the response text on; cancelled when no answer comes.
 */
public class PS_LoginPoster extends API_Helper.Request {

	private static final String LOGIN_URL = "http://mobile.publisher.example/subscription_login.aspx";

	private HttpRetrieverListener mListener;

	public interface HttpRetrieverListener{
		public void finished(String string);
		public void cancelled();
	}

	public PS_LoginPoster(String username, String password, String applicationPackage, HttpRetrieverListener listener){
		super(LOGIN_URL, API_Helper.form("username", username, "password", password, "package", applicationPackage));
		mListener = listener;
	}

	@Override
	protected void onPostExecute(String result){
		if(result == null)
			mListener.cancelled();
		else
			mListener.finished(result);
	}
}
