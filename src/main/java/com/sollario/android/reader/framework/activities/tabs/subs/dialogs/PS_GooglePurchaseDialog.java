/*
 * An activity drawn as a floating dialog that lists the Google subscription products and starts a
 * purchase. onCreate sets up the window, shows a non-cancelable progress dialog and fetches the
 * products. On success, doStart sets the content view and fills the monthly and annual boxes,
 * storing each product id in its button's tag. purchase reads that tag and requests the
 * subscription. A touch outside the window closes the activity.
 */
package com.sollario.android.reader.framework.activities.tabs.subs.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.models.PS_SubscriptionProduct;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class PS_GooglePurchaseDialog extends Activity {
	
	private PS_Application mApplication;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApplication = (PS_Application)getApplication();
        
        // This has to run before any content is set; here content is set later, in doStart.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not-touch-modal lets outside touches pass to the windows behind. Watch-outside-touch
        // also delivers ACTION_OUTSIDE to this activity, and onTouchEvent uses that to finish.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // Tablets size the window to its content; phones lock to portrait and use the full width.
        if (mApplication.isTab) {
            getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        
        final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(mApplication.getLanguage().pleasewait);
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		if(mApplication.isNetworkAvailable()){
			mApplication.getSubscriptionManager().getGoogleProducts( new PS_Misc.GetProductsListener(){
				@Override
				public void onSuccess(ArrayList<PS_SubscriptionProduct> products) {
					progressDialog.dismiss();
					// An empty list shows an error and closes the activity instead of building the
					// product boxes.
					if(products.size() > 0){
						doStart(products);
					}else{
						showMessage("Error","There are no products available");
						finish();
					}
				}

				@Override
				public void onFail() {
					progressDialog.dismiss();
					showMessage("Error","An Error Occurred");
					finish();
				}
			});
		}else{
			progressDialog.dismiss();
			showMessage("Error","No network connection");
		}
    }
	
	/**
	 * The monthly flag is checked first, so a product flagged both ways fills only the monthly
	 * box. Products with neither flag are skipped. If two products share a flag, the later one
	 * overwrites the box.
	 */
	private void doStart(ArrayList<PS_SubscriptionProduct> products){
		setContentView(R.layout.ps_google_purchase_dialog);

        for(PS_SubscriptionProduct product : products){
            if(product.monthly){
                View v = findViewById(R.id.ps_monthly_box);
                v.setVisibility(View.VISIBLE);
                Button btn = (Button)v.findViewById(R.id.btn_purchase);
                // The tag carries the product id that purchase reads when this button is clicked.
                btn.setTag(product.product_id);
                btn.setText(product.display_price);
            }else if(product.annually){
                View v = findViewById(R.id.ps_annual_box);
                v.setVisibility(View.VISIBLE);
                Button btn = (Button)v.findViewById(R.id.btn_purchase);
                btn.setTag(product.product_id);
                btn.setText(product.display_price);
            }
        }
	}

	/**
	 * A button whose tag was never set yields null and is ignored.
	 */
	public void purchase(View v) {
		if(mApplication != null){
			String product_id = (String) v.getTag();
			if(product_id != null){
                final ProgressDialog progressDialog = new ProgressDialog(PS_GooglePurchaseDialog.this);
                progressDialog.setMessage(mApplication.getLanguage().pleasewait);
                progressDialog.setCancelable(false);
                progressDialog.show();

				mApplication.getSubscriptionManager().requestSubscriptionPurchase(product_id, new PS_Misc.PurchaseListener() {
					@Override
					public void onPurchaseSuccess() {
                        progressDialog.dismiss();
						// Success closes the activity. On failure the dialog stays open, so the
						// user can try again.
						finish();
					}

					@Override
					public void onPurchaseFail() {
                        progressDialog.dismiss();
						showMessage("Error", "Purchase Failed");
					}
				});
			}
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
	    if ( MotionEvent.ACTION_OUTSIDE == event.getAction() ) {
	        finish();
	        return true;
	    }
	    return super.onTouchEvent(event);
	}
	
	/**
	 * The OK button has no listener, so it only dismisses the alert, and setCancelable(false)
	 * blocks dismissing it with back.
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
