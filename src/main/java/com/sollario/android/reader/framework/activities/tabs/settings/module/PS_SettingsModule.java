/*
 * A settings panel that inflates the settings layout into itself, fills its titles and
 * descriptions from the application's language strings, and tints every text view with the
 * application's text colour. It wires five buttons. Storage clears cached data after a Yes/No
 * confirmation. Feedback opens an email send intent. Terms, privacy and FAQ open web dialogs at
 * URLs read from the app settings. The storage description shows the cache directory's total size,
 * measured recursively and printed in the largest whole unit. The constructor stores the
 * application and context before calling init, because init reads both.
 */
package com.sollario.android.reader.framework.activities.tabs.settings.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.core.PS_Module;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;

import java.io.File;

public class PS_SettingsModule extends PS_Module {
	
	/**
	 * Used to inflate the layout, find the cache directory, build dialogs and start the email
	 * activity.
	 */
	protected Context context;
	/**
	 * Filled by init; the click listeners read the contact email and the three page URLs from it
	 * when clicked.
	 */
	private PS_AppSettings appSettings;
	private PS_Application application;
	/**
	 * The storage button's description view; it is looked up near the end of init, which is why
	 * updateCacheSize checks it for null.
	 */
	private TextView cacheText;
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        application = null;
    }
	
	/**
	 * Sums the cache directory with dirSize and formats it using integer division, so values
	 * truncate. For example, 1,572,864 bytes falls in the MB band and shows as "1MB", not 1.5. Any
	 * exception is printed, and the label keeps its old text.
	 */
	public void updateCacheSize(){
		try{
			File cacheDir =  context.getCacheDir();
			
			long cacheSize = dirSize(cacheDir);
			
			String cache = "";
			
    		// The bands are contiguous and cover every non-negative size, so one branch always
    		// sets the unit.
    		if(cacheSize < 1024) {
    			cache = Long.toString(cacheSize ) + "B";
    		}else if(cacheSize >= 1024 && cacheSize < 1024*1024) {
    			cache = Long.toString(cacheSize / 1024) + "KB";
    		}else if(cacheSize >= 1024 * 1024 && cacheSize < 1024*1024*1024) {
    			cache = Long.toString(cacheSize / 1024 / 1024) + "MB";
    		}else if(cacheSize >= 1024 * 1024 * 1024) {
    			cache = Long.toString(cacheSize / 1024 / 1024 / 1024) + "GB";
    		}	
    		
    		if(cacheText!=null){
    			cacheText.setText("Clear all application cache data ("+cache+")");
    		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * super(context) runs first so the view exists before init adds children to it.
	 */
	public PS_SettingsModule(Context context, PS_Application replicApplication){
		super(context);
		this.application = replicApplication;
		this.context = context;
		init();
	}
	
	public void init(){
		appSettings = application.getAppSettingsManager().getAppSettings();
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated without attaching it, then added explicitly. The following
		// findViewById calls in setLanguage and init only work once it is added.
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.ps_settings, this, false);
		addView(root);
		
		setLanguage();
		// Button subclasses TextView, so the button labels are recoloured as well.
		recurse(root);

        // The same listener serves both dialog buttons; only Yes does anything, and No simply lets
        // the dialog close.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                 switch (which){
                      case DialogInterface.BUTTON_POSITIVE:
                             application.clearData(context);
                             // The label is set to zero directly rather than measured again after
                             // clearing.
                             cacheText.setText("Clear all application cache data (0B)");
                             break;
                 }
            }
        };

		View view = null;
		
		view = findViewById(R.id.settings_storage_button);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Are you sure you want to delete all application cached data?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
			}
		});

		view = findViewById(R.id.settings_feedback_button);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					String emailAddress = appSettings.ContactDeveloperEmail;
				    String[] aEmailList = { emailAddress };
				    
				    String subject = application.getFeedbackEmailSubject();
				    
				    String body = application.getFeedbackEmailBody();
				    
				    Intent intent = new Intent(Intent.ACTION_SEND);
					
					// If no activity can handle this send intent, startActivity throws, and the
					// catch below shows a toast.
					intent.setType("application/octet-stream");
					
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					intent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
					intent.putExtra(Intent.EXTRA_TEXT, body);
					
					context.startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(context,"No email client found for this feature", Toast.LENGTH_SHORT).show();
				}
			}
		});

		view = findViewById(R.id.settings_terms_button);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored URL string is parsed and turned back into a string before being
				// handed to the web dialog with an empty third argument.
				application.showWebDialog(context, Uri.parse(appSettings.aboutlocation).toString(), "");
			}
		});
		
		view = findViewById(R.id.settings_privacy_button);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					application.showWebDialog(context, Uri.parse(appSettings.privacylocation).toString(), "");
			}
		});
		
		view = findViewById(R.id.settings_faq_button);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				application.showWebDialog(context, Uri.parse(appSettings.faqlocation).toString(), "");
			}
		});
		
		// Looked up only after the listeners are set, then filled at once by updateCacheSize.
		cacheText = ((TextView)findViewById(R.id.settings_storage_button_desc));
		
		updateCacheSize();
	}

	/**
	 * Both the FAQ title and its description receive the same frequentlyaskedquestions string.
	 */
	private void setLanguage() {

		((TextView)findViewById(R.id.settings_feedback_button_title)).setText(application.getLanguage().feedback);

		((TextView)findViewById(R.id.settings_feedback_button_desc)).setText(application.getLanguage().contactthedeveloper);

		((TextView)findViewById(R.id.settings_terms_button_title)).setText(application.getLanguage().termsandconditions);

		((TextView)findViewById(R.id.settings_terms_button_desc)).setText(application.getLanguage().readourtermsandconditions);
		
		((TextView)findViewById(R.id.settings_privacy_button_title)).setText(application.getLanguage().privacypolicy);

		((TextView)findViewById(R.id.settings_privacy_button_desc)).setText(application.getLanguage().readourprivacypolicy);
		
		((TextView)findViewById(R.id.settings_faq_button_title)).setText(application.getLanguage().frequentlyaskedquestions);

		((TextView)findViewById(R.id.settings_faq_button_desc)).setText(application.getLanguage().frequentlyaskedquestions);

	}
	
	/**
	 * Walks the tree depth-first. A TextView is coloured and not descended into; any other
	 * ViewGroup is recursed.
	 */
	private void recurse(ViewGroup view) {
		for(int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			if(child instanceof TextView) {
				((TextView)child).setTextColor(application.getTextColor());
			} else if(child instanceof ViewGroup) {
				recurse((ViewGroup)child);
			}
		}
	}
	
	/**
	 * Adds up the byte lengths of regular files, recursing into subdirectories, and does not count
	 * directory entries themselves. A directory that does not exist yields 0.
	 */
	private static long dirSize(File dir) {
		if (dir.exists()) {
			long result = 0;
			File[] fileList = dir.listFiles();
			for(int i = 0; i < fileList.length; i++) {
				// Recursive call if it's a directory
				if(fileList[i].isDirectory()) {
					result += dirSize(fileList[i]);
				} else {
					// Sum the file size in bytes
					result += fileList[i].length();
				}
			}
			return result; // return the file size
		}
		return 0;
	}
}
