/*
 * Hosts the app's main tab screen: on create it checks that the application is initialized and
 * otherwise sends the user to the splash activity class, then starts payment verification if
 * payments are used, sets up analytics, the header image, the background colour and an optional
 * web banner, and builds the tabs from the application's tab infos and the publication count. Each
 * tab runs an embedded activity reached through the local activity manager, and the PS_TabInfo
 * stored per tag in tabInfos decides whether the header shows. Tab switches go through
 * changeTheTab, which delegates to the application's tabSwitch and records lastTab and oldTab so
 * that goBack and onResume can return to an earlier tab.
 */
package com.sollario.android.reader.framework.activities.tabs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.tabs.downloads.PS_DownloadsTab;
import com.sollario.android.reader.framework.activities.tabs.home.PS_HomeTab;
import com.sollario.android.reader.framework.activities.tabs.more.PS_MoreTab;
import com.sollario.android.reader.framework.activities.tabs.settings.PS_SettingsTab;
import com.sollario.android.reader.framework.activities.tabs.titles.PS_TitlesTab;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.core.PS_TabInfo;
import com.sollario.android.reader.framework.thirdparty.googleanalytics.PS_GoogleAnalytics;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.PS_SubscriptionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class PS_TabHostActivity extends TabActivity {

	/**
	 * Created by showVerifySpinner and dismissed and nulled by onSubscriptionsVerified.
	 */
	protected ProgressDialog verifyProgressDialog;		

	public PS_AppSettings appSettings;
	
	private static String TAG = "PSREADER";
	
	public static String HOME_TAB = "home_tab";
	public static String TITLES_TAB = "titles_tab";
	public static String ARCHIVE_TAB = "archive_tab";
	public static String READER_TAB = "reader_tab";
	public static String DOWNLOADS_TAB = "downloads_tab";
	public static String SUBS_TAB = "subs_tab";
	public static String SETTINGS_TAB = "settings_tab";
	public static String MORE_TAB = "more_tab";
	
	public TabHost tabHost;
	/**
	 * Keyed by tab tag and filled by addTab; showHideHeader and showHideBanner ignore tags that
	 * are not in it.
	 */
	public HashMap<String, PS_TabInfo> tabInfos;
	public ArrayList<PS_Publication> publications;
	
	public WebView bannerAd;
	/**
	 * Becomes true only when a custom advert URL for the device type is configured.
	 */
	public boolean showBanner = false;
	
	/**
	 * The tab id returned by the application's tabSwitch on the latest switch; oldTab keeps the
	 * value it had before that switch.
	 */
	public String lastTab;
	
	private String oldTab;
	
	public boolean usesPayments;
	public PS_Application application;
	
	public boolean hasHomeTab = false;
	
    protected TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
  	  	
    	@Override
    	public void onTabChanged(String tabId) {
			changeTheTab(tabId);
    	}
    };

	/**
	 * When set, the next goBack returns to oldTab instead of lastTab and clears the flag.
	 */
	public boolean accessDeniedFlag = false;
	
	/**
	 * Once set through setResetFlag, onResume calls goBack.
	 */
	boolean resetFlag = false;
	
	private PS_GoogleAnalytics googleAnalytics;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "TABHOST: oncreate");
		   
		super.onCreate(savedInstanceState);
		
		application = (PS_Application)getApplication();
		
		// On failure validityCheck has already started the splash activity and finished this one,
		// so nothing else is set up.
		if(validityCheck()) {
			
			// Both flags come from string resources; parseBoolean gives true only for "true" in
			// any letter case.
			boolean showTabBar = Boolean.parseBoolean(getString(R.string.ps_show_tab_bar));
			
			boolean fullscreen = Boolean.parseBoolean(getString(R.string.ps_fullscreen_mode));
			if(fullscreen && application.isMidTab) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			
	    	setContentView(R.layout.ps_main);
	        
	    	tabHost = getTabHost();
	    	
	    	// The tab bar is hidden only when the resource flag is not true; the tabs still exist
	    	// and can be switched in code.
	    	tabHost.getTabWidget().setStripEnabled(false);
	    	if(!showTabBar) {
	    		tabHost.getTabWidget().setVisibility(View.GONE);
	    	}
	    	
	    	tabInfos = new HashMap<String, PS_TabInfo>();

		    tabHost.setOnTabChangedListener(tabChangeListener);
			application.getDownloadManager().setContext(this);
			application.setTabActivity(this);
				    
		    appSettings = application.getAppSettingsManager().getAppSettings();
		    
		    // Verification starts before publications are read; its spinner stays up until the
		    // subscription manager's callback arrives.
		    if(application.usesPayments) {
		    	initializePayments();
		    }
		    
			publications = application.getPublications();
			
			// Without app settings or publications the screen can't be built, so control goes back
			// to the splash activity.
			if(appSettings != null && publications != null) {

				doMoreCreating();
				
		        DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int density = metrics.densityDpi;
				
				setScreenDensity(density);
				
				// Tablets and phones use separate analytics codes; with an empty or missing code
				// googleAnalytics stays null, and onDestroy checks for that.
				if(application.isTab) {
					if(appSettings.GAIpadCode != null && appSettings.GAIpadCode.length() > 0) {
						googleAnalytics = application.getGoogleAnalytics();
						googleAnalytics.initialize(appSettings.GAIpadCode, getApplicationContext());
					}
				}
				else {
					if(appSettings.GAIphoneCode != null && appSettings.GAIphoneCode.length() > 0) {
						googleAnalytics = application.getGoogleAnalytics();
						googleAnalytics.initialize(appSettings.GAIphoneCode, getApplicationContext());
					}
				}

				//header first
				if( appSettings.showHeader != null && appSettings.showHeader.equalsIgnoreCase("yes")) {
					setHeaderImg();					
				}

				if( appSettings.bgColour != null && appSettings.bgColour != null) {
					setBgColour(appSettings.bgColour);
				}

				// The banner web view is loaded here but only shown or hidden by showHideBanner;
				// on tablets it also starts at the smallest scale.
				bannerAd = (WebView) findViewById(R.id.ps_main_banner);
				//is there custom advert info?
				if(application.isTab) {
					if(appSettings.IPadCustomAdvertURLOnOtherScreens != null && appSettings.IPadCustomAdvertURLOnOtherScreens.length() > 0)
					{
						String cAdvertURL = appSettings.IPadCustomAdvertURLOnOtherScreens;
						showBanner = true;
						bannerAd.loadUrl(cAdvertURL);						
						bannerAd.setInitialScale(1);
					}
				}
				else {
					if(appSettings.CustomAdvertURLOtherScreens != null && appSettings.CustomAdvertURLOtherScreens.length() > 0) {
						
						String cAdvertURL = appSettings.CustomAdvertURLOtherScreens;
						showBanner = true;
						bannerAd.loadUrl(cAdvertURL);

					}
				}
				if(showBanner) {
				}
				
				showHideBanner();
				
				// Copied before addTabs, which reads this field to choose between the More tab and
				// the downloads and settings tabs.
				usesPayments = application.usesPayments;

					addTabs();
				
			}
			else {

				Intent intent = new Intent(PS_TabHostActivity.this, application.getSplashClass());
				startActivity(intent);
				finish();	
				
			}			
		}
    }

	/**
	 * Only medium, high and extra-high densities set a flag on the application; for example
	 * densityDpi 240 equals DENSITY_HIGH and calls setHighDensity(true), while any other value
	 * sets none.
	 */
	private void setScreenDensity(int density) {

		if(density == DisplayMetrics.DENSITY_MEDIUM) {
			application.setMidDensity(true);
		}
		else if(density == DisplayMetrics.DENSITY_HIGH) {
			application.setHighDensity(true);
		}
		else if(density == DisplayMetrics.DENSITY_XHIGH) {
			application.setXHighDensity(true);
		}
		
	}	
	
	/**
	 * Shows the spinner first, then lets the application set up payments before the subscription
	 * manager starts, with onSubscriptionsVerified as the completion callback.
	 */
	protected void initializePayments() {

		showVerifySpinner();
		
		application.initializePayments(this);
		
		PS_SubscriptionManager subManager = application.getSubscriptionManager();
		Log.i("verify", "initializePayments PS_TabHostActivity 253");
		subManager.initialize(new PS_Misc.SubscriptionsVerifiedListener() {					
			@Override
			public void onSubscriptionsVerified() {
				PS_TabHostActivity.this.onSubscriptionsVerified();
			}
		});
	}	
	
	protected void showVerifySpinner() {
		verifyProgressDialog = new ProgressDialog(PS_TabHostActivity.this);
		verifyProgressDialog.setMessage("Verifying subscription");
		verifyProgressDialog.show();				
	}
	
	protected void onSubscriptionsVerified() {
		if(verifyProgressDialog != null) {
			verifyProgressDialog.dismiss();
			verifyProgressDialog = null;
		}		
	}

	/**
	 * Hook for subclasses, called once settings and publications are known to be present and
	 * before density, analytics, header and tabs are set up.
	 */
	protected void doMoreCreating() {
		
	}

	protected boolean validityCheck() {
		
		if(application == null || !application.isInitialized) {
			Intent intent = new Intent(PS_TabHostActivity.this, application.getSplashClass());
			startActivity(intent);
			finish();		
			return false;
		}
		return true;
	}
	
	/**
	 * Passes the change on to the reader and archive tab activities if they exist, then reloads
	 * the header, whose image depends on orientation, and rechecks the banner for the current tab.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Activity readerActivity = getLocalActivityManager().getActivity(READER_TAB);
		if(readerActivity != null) {
			readerActivity.onConfigurationChanged(newConfig);
		}

		Activity archiveActivity = getLocalActivityManager().getActivity(ARCHIVE_TAB);
		if(archiveActivity != null) {
			archiveActivity.onConfigurationChanged(newConfig);
		}

		//header
		if( appSettings.showHeader != null && appSettings.showHeader.equalsIgnoreCase("yes")) {
			
			setHeaderImg();				

		}
		
		showHideBanner(tabHost.getCurrentTabTag());
		
	}	

	/**
	 * Tab order sets the tab indices: optional home, titles only for more than one publication,
	 * archive, optional reader, then either a single More tab (payments with several publications)
	 * or downloads and settings; for example three publications with payments and no home or
	 * reader tab give titles, archive, More.
	 */
	protected void addTabs() {

		if(application.showHomeTab()) {
			hasHomeTab  = true;
			addTab( application.getHomeTabInfo() );
		}
		
		//if 1 edition, no need to show titles
		if(publications.size() > 1) {
			addTab(TITLES_TAB, appSettings.nametitles, R.drawable.reader_tab_icon_selector, PS_TitlesTab.class, true);
		}				
		
		addTab(application.getArchiveTabInfo());
		
		if(application.showReaderTab()) {
			addTab(application.getReaderTabInfo());
		}
		
		//payments with more than one publication: only a More tab; otherwise downloads & settings tabs
		if(publications.size() > 1 && usesPayments) {
			addTab(MORE_TAB, "More", R.drawable.reader_tab_icon_selector, PS_MoreTab.class, true);

		}
		else if(usesPayments) {
			addTab( application.getDownloadsTabInfo() );
			addTab( application.getSettingsTabInfo() );			
		}
		else {
			addTab(application.getDownloadsTabInfo());	
			addTab(application.getSettingsTabInfo());
		}
			
		// When the home tab's activity is a PS_HomeTab, the second tab (index 1) is selected at
		// start.
		if(hasHomeTab) {
			Activity a = getLocalActivityManager().getActivity(HOME_TAB);
			if(a instanceof PS_HomeTab) {	
				tabHost.setCurrentTab(1);
				
			}
		}

		showHideHeader(tabHost.getCurrentTabTag());
		
	}
	
	/**
	 * Builds a PS_TabInfo from the arguments and hands it to the PS_TabInfo overload.
	 */
	protected void addTab(String tag, String label, int icon, Class c, boolean showHeader) {
		PS_TabInfo tab = new PS_TabInfo();
		tab.TAG = tag;
		tab.label = label;
		tab.icon = icon;
		tab.c = c;
		tab.showHeader = showHeader;
	    addTab(tab);	    
	}
	
	/**
	 * The indicator view is inflated without attaching it because TabHost adds it itself; the tab
	 * content is an intent for the tab info's class, and the info is stored under its tag
	 * afterwards, so a repeated tag replaces the earlier map entry.
	 */
	protected void addTab(PS_TabInfo tabInfo) {
		
		Intent intent = new Intent(this, tabInfo.c);
	    TabHost.TabSpec spec = tabHost.newTabSpec(tabInfo.TAG);
	    View tabIndicator = LayoutInflater.from(this).inflate(R.layout.ps_tab_indicator, getTabWidget(), false);	                    
	    TextView text = (TextView) tabIndicator.findViewById(R.id.title);
	    text.setText(tabInfo.label);
	    // The current tab's label takes the text colour of the background, the others stay grey.
	    text.setTextColor(new ColorStateList(new int[][] {{android.R.attr.state_selected}, {}}, new int[] {application.getTextColor(), 0xFF808080}));
	    ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
	    icon.setImageResource(tabInfo.icon);           
	    spec.setIndicator(tabIndicator);
	    spec.setContent(intent);
	    tabHost.addTab(spec);
	    tabInfos.put(tabInfo.TAG, tabInfo);
	}


	/**
	 * Rebuilds every tab and returns to the tab that was current; the home tab activity is made
	 * inactive during the rebuild and active again afterwards.
	 */
	public void resetTabs() {
		
		if(tabHost != null) {
			// Saved before clearing, because addTabs may change the current tab.
			String tabTag = tabHost.getCurrentTabTag();

			if(hasHomeTab) {
				Activity a = getLocalActivityManager().getActivity(HOME_TAB);
				if(a instanceof PS_HomeTab) {					
					PS_HomeTab homeTab = (PS_HomeTab)a;
					homeTab.setActive(false);
				}
			}
			
			tabHost.setCurrentTab(0);
			tabHost.clearAllTabs();
		
			addTabs();
		
			tabHost.setCurrentTabByTag(tabTag);
			// Marks the restored tab's indicator selected and focused after the rebuild.
			tabHost.getTabWidget().getChildTabViewAt(tabHost.getCurrentTab()).setSelected(true);
			tabHost.getTabWidget().getChildTabViewAt(tabHost.getCurrentTab()).requestFocus();
			
			if(hasHomeTab) {
				Activity a = getLocalActivityManager().getActivity(HOME_TAB);
				if(a instanceof PS_HomeTab) {					
					PS_HomeTab homeTab = (PS_HomeTab)a;
					homeTab.setActive(true);
				}
			}
				
		}
	}

	public void openReaderTab() {
		if(READER_TAB != null) {			
			tabHost.setCurrentTabByTag(READER_TAB);
		}
	}

	public void openDownloadsTab() {
		tabHost.setCurrentTabByTag(DOWNLOADS_TAB);
	}

	/**
	 * Switching first lets the tab's activity be started before it is looked up; if it is missing
	 * or of another type, the caught exception only prints a stack trace.
	 */
	public void openDownloadsTabToPages() {
		tabHost.setCurrentTabByTag(DOWNLOADS_TAB);
		try {
			PS_DownloadsTab downloadsTab = (PS_DownloadsTab)getLocalActivityManager().getActivity(DOWNLOADS_TAB);
			downloadsTab.showPageDownloads();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public void openDownloadsTabToEditions() {
		tabHost.setCurrentTabByTag(DOWNLOADS_TAB);
		try {
			PS_DownloadsTab downloadsTab = (PS_DownloadsTab)getLocalActivityManager().getActivity(DOWNLOADS_TAB);
			downloadsTab.showEditionsDownloads();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void openArchiveTab() {
		tabHost.setCurrentTabByTag(ARCHIVE_TAB);
	}
	
	public void openSettingsTab() {
		tabHost.setCurrentTabByTag(SETTINGS_TAB);
	}

	public void openHomeTab() {
		tabHost.setCurrentTabByTag(HOME_TAB);
	}

	
	public void openSubsTab() {		
		tabHost.setCurrentTabByTag(SUBS_TAB);
	}

	/**
	 * Dynamic settings load header_land.jpg or header_port.jpg, chosen by orientation, from the
	 * resources folder under the app's files directory; otherwise the built-in portrait header
	 * drawable is used.
	 */
	protected void setHeaderImg() {
	
		ImageView view = (ImageView) findViewById(R.id.main_banner);
		FileInputStream fis;
		
		if(appSettings.isDynamic) {
			try {

				String img = "header_port.jpg";
				int orientation = getResources().getConfiguration().orientation; 
				switch(orientation) {				
				case Configuration.ORIENTATION_LANDSCAPE:				
					img = "header_land.jpg";
					break;
				case Configuration.ORIENTATION_SQUARE:
				case Configuration.ORIENTATION_PORTRAIT:
				case Configuration.ORIENTATION_UNDEFINED:
					img = "header_port.jpg";
					break;
				}
				
				File file = new File(getFilesDir() + "/resources/" + img);
				
				fis = new FileInputStream(file);
				BitmapFactory.Options bfOptions = new BitmapFactory.Options(); 
		        bfOptions.inDither = false; 
		            
		        // Purgeable, shareable decoding lets the system reclaim the bitmap's pixel memory
		        // and decode again when needed.
		        bfOptions.inPurgeable = true; 
		        bfOptions.inInputShareable = true; 
		        
		        if (fis != null)
		        {

		        	Bitmap headerBitmap = BitmapFactory.decodeStream(fis, null, bfOptions);
		        	fis.close();
		        	view.setImageBitmap(headerBitmap);
		        	
		        }
			}
			catch(FileNotFoundException fnfe) {
				fnfe.printStackTrace();
			}
			catch(IOException ioe) {
				ioe.printStackTrace();
			}
		}
		else {
			view.setImageResource(R.drawable.ps_header_img_port);						
		}			
	}

	/**
	 * The colour string is turned into a colour value by PS_Sollario.getColourCode.
	 */
	private void setBgColour(String bgColour) {

		View view = findViewById(R.id.root_container);		
		view.setBackgroundColor(PS_Sollario.getColourCode(bgColour));
		
	}

	
    /**
     * The previous lastTab goes into oldTab before anything else; lastTab changes only when
     * tabSwitch returns a non-null id, and reaching settings refreshes its cache size.
     */
    protected void changeTheTab(String tabId) {

		oldTab = lastTab;    	
		
		showHideHeader(tabId);
		
		showHideBanner(tabId);
		
		String newTabId = application.tabSwitch(PS_TabHostActivity.this, this, tabId);
		
		if(newTabId != null) {
			lastTab = newTabId;
			
			if(newTabId.equalsIgnoreCase(SETTINGS_TAB)) {
				
				updateCacheSize();
								
			}
		}
		
		// The slide-in plays only when the show_tab_animation resource reads "true".
		if(Boolean.parseBoolean(getString(R.string.show_tab_animation))) {
			animateView();
		}
	
    }
	
	protected void animateView() {
		
		final TabHost tabHost = getTabHost();

		final View currentView = tabHost.getCurrentView();
		currentView.setAnimation(inFromRightAnimation());

	}
	
	public void animateViewBack() {
		
		final TabHost tabHost = getTabHost();

		final View currentView = tabHost.getCurrentView();
		currentView.setAnimation(outToRightAnimation());

	}	

    /**
     * Starts one parent width to the right (+1.0) and slides to its normal place in 240 ms,
     * speeding up as it goes.
     */
    public Animation inFromRightAnimation()  {
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,
                 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,                 0.0f
                );
        inFromRight.setDuration(240);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    /**
     * Starts one parent width to the left (-1.0) and slides to its normal place in 240 ms,
     * speeding up as it goes.
     */
    public Animation outToRightAnimation()  {
        Animation inFromLeft = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
                        0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,                 0.0f
                );
        inFromLeft.setDuration(240);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

	/**
	 * Shows or removes the header container per the tab's showHeader; an unknown tag changes
	 * nothing.
	 */
	protected void showHideHeader(String tag) {
		if(tabInfos.containsKey(tag)) {
		
			PS_TabInfo tabInfo = tabInfos.get(tag);
			View view = findViewById(R.id.ps_main_banner_container);
			if(view != null) {
				if(tabInfo.showHeader) {
					view.setVisibility(View.VISIBLE);
				}
				else {
					view.setVisibility(View.GONE);
				}
			}
			
		}
	}

    /**
     * The reader tab always hides the banner, other known tags use the general rule, and nothing
     * changes when the tag is unknown or no banner is configured.
     */
    private void showHideBanner(String tag) {    
    	if(tabInfos.containsKey(tag) && showBanner) {
			if(tag.equals(READER_TAB)) {
				hideBanner();
			}    		
    		else {
    			showHideBanner();
    		}
    	}
	}

	/**
	 * Shows the banner only with a network and a configured banner: always on tablets, and on
	 * phones only when not in landscape; every other case hides it.
	 */
	private void showHideBanner() {
		if(application.isNetworkAvailable() && showBanner)  {
			
			if(application.isTab) {
				showBanner();
			}
			else {			
				if(!application.isLandscape()) {
					showBanner();
				}
				else {
					hideBanner();
				}
			}		
		}
		else {
			hideBanner();
		}
	}

	private void showBanner() {
		if(bannerAd != null) {
			bannerAd.setVisibility(View.VISIBLE);
		}
	}

	private void hideBanner() {
		if(bannerAd != null) {
			bannerAd.setVisibility(View.GONE);
		}
	}

	/**
	 * Example: on archive, a switch to reader makes oldTab archive and lastTab reader; goBack then
	 * returns to archive if access was denied, otherwise to reader.
	 */
	public void goBack() {
		if(accessDeniedFlag) {
			accessDeniedFlag = false;
			
			if(oldTab != null) {				
			    tabHost.setCurrentTabByTag(oldTab);				
				return;						
			}			
		}
		
		if(lastTab != null) {
			tabHost.setCurrentTabByTag(lastTab);
		}
		
	}
	
	@Override
	protected void onResume() {
		Log.i(TAG, "TABHOST: onresume");
		super.onResume();
		
		if(validityCheck() && resetFlag) {
			goBack();
		}
		
		// The try also covers lastTab still being null before any tab switch.
		try {
			if(lastTab.equalsIgnoreCase(SETTINGS_TAB)) {
				updateCacheSize();				
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}	

	private void updateCacheSize() {
		try {
			PS_SettingsTab settingsTab = (PS_SettingsTab)getLocalActivityManager().getActivity(SETTINGS_TAB);
			if(settingsTab != null) {
				settingsTab.updateCacheSize();				
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setResetFlag() {
		resetFlag = true;		
	}
	
	/**
	 * Analytics records the app close and stops before the application is destroyed and the
	 * references are dropped.
	 */
	@Override
	protected void onDestroy() {
    	Log.i(TAG, "ondestroy");

    	super.onDestroy();

		if(googleAnalytics != null) {
			googleAnalytics.track_app_close();
			googleAnalytics.stop();
			googleAnalytics = null;
		}

  		application.destroy();  		
		application.setTabActivity(null);
		application = null;
		tabHost = null;
		publications = null;
		appSettings = null;
		
	}		
	
}
