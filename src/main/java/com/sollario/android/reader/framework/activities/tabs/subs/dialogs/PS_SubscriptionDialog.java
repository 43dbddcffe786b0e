/*
 * An activity drawn as a floating dialog offering the ways to gain access to a publication and
 * issue identified by the "pguid" and "eguid" extras. onCreate shows or hides the login fields and
 * the info box according to the app settings. It also applies custom button labels. purchase sends
 * Amazon builds through a fetch-SKU-then-buy flow and Google builds to PS_GooglePurchaseDialog.
 * restore restores store transactions, then asks for permission for the two ids. issues opens a
 * feedback email, and login signs in with the entered credentials.
 */
package com.sollario.android.reader.framework.activities.tabs.subs.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.managers.login.PS_LoginManager;

@SuppressWarnings("deprecation")
public class PS_SubscriptionDialog extends Activity {
	
	/**
	 * Read from the launching intent's extras; only restore uses them, passing both to
	 * requestPermission.
	 */
	private String pguid, eguid;

	protected PS_Application mApplication;

	private PS_AppSettings appSettings;

	/**
	 * Looked up only when the first publication's psintegration is YES; login reads these fields.
	 */
	private EditText email;

	private EditText password;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        pguid = extras.getString("pguid");
        eguid = extras.getString("eguid");
        
        // Window features must be requested before setContentView, which comes a few lines below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        mApplication = (PS_Application)getApplication();
        appSettings = mApplication.getAppSettingsManager().getAppSettings();

        setContentView(R.layout.ps_subscription_dialog);

        boolean ps_integration = false;
        // Only the first publication's flag decides, and the comparison ignores case, so "yes"
        // also enables login.
        if(appSettings.publications.get(0).psintegration.equalsIgnoreCase("YES")){
            ps_integration = true;
        }

        if(ps_integration){
            email = (EditText)findViewById(R.id.ps_sollario_login_email);
            email.setHint(mApplication.getLanguage().email);
            password = (EditText)findViewById(R.id.ps_sollario_login_password);
            password.setHint(mApplication.getLanguage().password);
        } else{
            View v = findViewById(R.id.login_container);
            v.setVisibility(View.GONE);
        }


        boolean showInfoBox = false;
        if(appSettings.showsubinfobox.equalsIgnoreCase("YES")){
            showInfoBox = true;
        }

        if(showInfoBox){
            View v = findViewById(R.id.ps_subscription_info_box);
            v.setVisibility(View.VISIBLE);

            ImageView iv = (ImageView)findViewById(R.id.ps_iv_trial_info);

            // The image is loaded through the application's image manager when a location is set;
            // otherwise the image view is removed from the layout.
            if(appSettings.subinfoboximage != null){
                mApplication.getImageManager().loadImage(iv, appSettings.subinfoboximage);
            }else{
                iv.setVisibility(View.GONE);
            }

            if(appSettings.subinfoboxtext != null){
                TextView tv = (TextView)findViewById(R.id.ps_tv_trial_info);
                tv.setText(appSettings.subinfoboxtext);
            }
            // Custom labels apply only when non-empty, and only inside the info-box branch;
            // otherwise the layout's own labels stay.
            if(appSettings.purchaseButtonText != null && appSettings.purchaseButtonText.length() > 0){
                Button btn = (Button)findViewById(R.id.btn_purchase);
                btn.setText(appSettings.purchaseButtonText);
            }
            if(appSettings.restoreButtonText != null && appSettings.restoreButtonText.length() > 0){
                Button btn = (Button)findViewById(R.id.btn_restore);
                btn.setText(appSettings.restoreButtonText);
            }
        } else{
            View v = findViewById(R.id.ps_subscription_info_box);
            v.setVisibility(View.GONE);
        }

        if (mApplication.isTab) {
            getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            // Phones lock to portrait and use the full width; tablets size the window to its
            // content.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

	/**
	 * The store is chosen per build by isAmazon, so each build takes only one of the two flows.
	 */
	public void purchase(View v) {
		if(mApplication.isAmazon()){
			purchaseAmazon();
		}else{
			purchaseGoogle();
		}
	}

	/**
	 * A two-step flow: fetch the SKU, then purchase it. One progress dialog stays up through both
	 * steps and is dismissed in each final callback. It is not set non-cancelable here.
	 */
	private void purchaseAmazon() {
		if(mApplication.isNetworkAvailable()){
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(mApplication.getLanguage().pleasewait);
			progressDialog.show();
			mApplication.getSubscriptionManager().getAmazonProduct(new PS_Misc.GetProductListener(){
				@Override
				public void onSuccess(String product_sku) {
					mApplication.getSubscriptionManager().requestSubscriptionPurchase(product_sku, new PS_Misc.PurchaseListener(){
						@Override
						public void onPurchaseSuccess() {
							progressDialog.dismiss();
							finish();
						}

						@Override
						public void onPurchaseFail() {
							progressDialog.dismiss();
							showMessage("Error","Purchase Failed");
						}
					});
				}
				@Override
				public void onFail() {
					progressDialog.dismiss();
					showMessage("Error","Failed to retrieve product details");
				}
			});
		}else{
			// Without network, no progress dialog is shown, only the message.
			showMessage("Error","No network connection");
		}
	}
	
	/**
	 * Hands off to the Google product list and finishes this activity, so going back from that
	 * list does not return here.
	 */
	private void purchaseGoogle(){
		Intent intent = new Intent(this, PS_GooglePurchaseDialog.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Restoring comes first. requestPermission runs only after onTransactionsRestored fires, and
	 * the listener handles no other outcome.
	 */
	public void restore(View v) {
		if(mApplication != null){
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(mApplication.getLanguage().pleasewait);
			progressDialog.show();

			mApplication.getSubscriptionManager().restoreTransactions(new PS_Misc.TransactionRestoreListener() {
				@Override
				public void onTransactionsRestored() {
					mApplication.getSubscriptionManager().requestPermission(pguid, eguid, new PS_Misc.GetAccessListener() {

						@Override
						public void onAccessGranted() {
							progressDialog.dismiss();
							// Access granted closes the dialog; denial keeps it open with a
							// message.
							finish();
						}

						@Override
						public void onAccessDenied() {
							progressDialog.dismiss();
							showMessage("Error","No subscription found");
						}
					});
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
	    // ACTION_OUTSIDE arrives because of the watch-outside-touch flag set in onCreate; it
	    // closes the activity.
	    if ( MotionEvent.ACTION_OUTSIDE == event.getAction() ) {
	        finish();
	        return true;
	    }
	    return super.onTouchEvent(event);
	}

	/**
	 * Sends the same feedback email as the settings screen. If no activity handles the intent,
	 * startActivity throws and a toast is shown instead.
	 */
	public void issues(View v) {
		try{
			String emailAddress = appSettings.ContactDeveloperEmail;
		    String[] aEmailList = { emailAddress };
		    
		    String subject = mApplication.getFeedbackEmailSubject();
		    
		    String body = mApplication.getFeedbackEmailBody();
		    
		    Intent intent = new Intent(Intent.ACTION_SEND);
			
			intent.setType("application/octet-stream");
			
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
			intent.putExtra(Intent.EXTRA_TEXT, body);

			startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(this,"No email client found for this feature",Toast.LENGTH_SHORT).show();
		}
	}
	
	public void login(View v) {

		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for both fields, since either may hold focus.
        imm.hideSoftInputFromWindow(email.getWindowToken(), 0);

        imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
		
		String usernameET = email.getText().toString();
		String passwordET = password.getText().toString();
		
		// Only empty strings are rejected; whitespace-only input passes on to the login manager.
		if(usernameET.equals("") || passwordET.equals("")) {
			showMessage("Error", "Incomplete details entered");
		} else {
			// Network is checked before the non-cancelable progress dialog appears. Without
			// network, only the error message is shown.
			if(mApplication.isNetworkAvailable()){
				 final ProgressDialog progressDialog = new ProgressDialog(PS_SubscriptionDialog.this);
				 progressDialog.setMessage(mApplication.getLanguage().pleasewait);
				 progressDialog.setCancelable(false);
				 progressDialog.show();
			
			PS_LoginManager loginManager = mApplication.getSubscriptionManager().getLoginManager();
			loginManager.login(usernameET, passwordET, new PS_LoginManager.LoginListener() {
				
				@Override
				public void success() {
					progressDialog.dismiss();
					// On success a toast confirms the login, then the dialog closes.
					Toast toast = Toast.makeText(PS_SubscriptionDialog.this, "Login Successful", Toast.LENGTH_LONG);
					toast.show();
					finish();
				}
				
				@Override
				public void failure() {
					progressDialog.dismiss();
					// On failure the dialog stays open with the typed values, so the user can
					// correct them and retry.
					AlertDialog.Builder builder = new AlertDialog.Builder(PS_SubscriptionDialog.this);
					builder.setTitle("Login Unsuccessful");
			    	builder.setMessage("Please re-enter the correct details")
			    	.setCancelable(false)
			    	.setPositiveButton("OK", null);
			    	AlertDialog alert = builder.create();
			    	alert.show();
				}
			});
			}else{
				showMessage("Error","No network connection");
			}
		}
	}
	
	/**
	 * The OK button has no listener, so it only dismisses the alert; back cannot dismiss it.
	 */
	private void showMessage(String title, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
    	builder.setMessage(message)
    	.setCancelable(false)
    	.setPositiveButton("OK", null);
    	AlertDialog alert = builder.create();
    	alert.show();
	}
}
