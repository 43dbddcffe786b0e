/*
 * Holds the app-wide state that screens reach through getApplication(): the screen-size flags,
 * lazily built managers, the downloaded publications, and the chosen publication, edition and
 * page. downloadPublicationsXml fills the publications. The tab host then registers itself, which
 * resumes downloads, and launchEdition stores an edition and opens the reader tab. Access requests
 * are queued until the subscription manager reports that it has verified. destroy releases the
 * managers, so the lazy getters rebuild them on the next start.
 */
package com.sollario.android.reader.framework.core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.PS_Splashscreen;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.activities.tabs.archive.PS_ArchiveTab;
import com.sollario.android.reader.framework.activities.tabs.downloads.PS_DownloadsTab;
import com.sollario.android.reader.framework.activities.tabs.home.PS_HomeTab;
import com.sollario.android.reader.framework.activities.tabs.reader.PS_Reader;
import com.sollario.android.reader.framework.activities.tabs.settings.PS_SettingsTab;
import com.sollario.android.reader.framework.activities.tabs.subs.dialogs.PS_SubscriptionDialog;
import com.sollario.android.reader.framework.download.PS_DownloadManager;
import com.sollario.android.reader.framework.download.PS_HttpRetriever;
import com.sollario.android.reader.framework.sql.models.PS_EditionModel;
import com.sollario.android.reader.framework.thirdparty.googleanalytics.PS_GoogleAnalytics;
import com.sollario.android.reader.framework.xml.PS_XmlParser;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettingsManager;
import com.sollario.android.reader.framework.xml.appsettings.PS_PublicationSettings;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;
import com.sollario.android.reader.languages.PS_Language;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.PS_SubscriptionManager;

import java.io.File;
import java.util.ArrayList;

/*
 * Application: settings, publications, selection, tabs, downloads, payments, sharing texts and tracking
 */
public class PS_Application extends Application {
	public boolean isTab = false;
	public boolean isMidTab = false;
	public boolean isInitialized = false;
	public boolean usesPayments = false;
	public boolean midDensity, highDensity, xHighDensity;

	/**
	 * Null until downloadPublicationsXml completes; getSelectedPublication and getPublication need
	 * it set.
	 */
	public ArrayList<PS_Publication> publications;
	/**
	 * An index into publications, not a GUID.
	 */
	public int selectedPublication = 0;
	/**
	 * Pages count from 1; every launchEdition call sets this.
	 */
	public int selectedPage = 1;
	protected PS_Edition selectedEdition;

	private PS_Language language;
	private PS_AppSettingsManager appSettingsManager;
	private PS_ImageManager imageManager;
	private PS_DownloadManager downloadManager;
	private PS_SubscriptionManager subscriptionManager;
	private PS_GoogleAnalytics googleAnalytics;
	private PS_TabHostActivity tabActivity;
	private PS_Reader readerTab;

	// Access requests wait here until the subscription manager has verified the subscriptions
	private boolean paymentsVerified = false;
	private ArrayList<Runnable> pendingRequests = new ArrayList<Runnable>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Screen-size values rise from small through normal and large to xlarge, so this check is
		// true for large and xlarge screens, while isMidTab is true only for large ones.
		int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		isTab = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		isMidTab = size == Configuration.SCREENLAYOUT_SIZE_LARGE;
		// Parsed from a string resource; any value other than "true", in any case, leaves payments
		// off.
		usesPayments = Boolean.parseBoolean(getString(R.string.ps_uses_payments));
	}

	public PS_Language getLanguage() {
		// Built on first use; destroy does not reset it.
		if(language == null) language = new PS_Language(this);
		return language;
	}

	public PS_AppSettingsManager getAppSettingsManager() {
		if(appSettingsManager == null) appSettingsManager = new PS_AppSettingsManager(this);
		return appSettingsManager;
	}

	public String getAppSettingsURL() {
		return PS_Sollario.APP_SETTINGS_URL;
	}

	public boolean isDetectSupplements() {
		return Boolean.parseBoolean(getString(R.string.ps_detect_supplements));
	}

	/**
	 * Fetches every publication's edition list, one after another in the settings' order; the
	 * lists replace the publications only when all of them arrived.
	 */
	public void downloadPublicationsXml(final PS_Sollario.GenericListener listener) {
		downloadPublications(new ArrayList<PS_Publication>(), listener);
	}

	/**
	 * The list's size is the index of the next settings entry. With three entries, the calls at
	 * sizes 0, 1 and 2 each fetch one list, and at size 3 the list is stored and finished is
	 * called. An empty settings list finishes at once with no publications. A cancel or parse
	 * failure stops the chain, drops the partial list and leaves publications unchanged.
	 */
	private void downloadPublications(final ArrayList<PS_Publication> pubs, final PS_Sollario.GenericListener listener) {
		ArrayList<PS_PublicationSettings> settings = getAppSettingsManager().getAppSettings().publications;
		if(pubs.size() == settings.size()) {
			publications = pubs;
			listener.finished();
			return;
		}
		downloadPublication(settings.get(pubs.size()), new PublicationListener() {
			@Override
			public void finished(PS_Publication publication) {
				pubs.add(publication);
				downloadPublications(pubs, listener);
			}
		}, listener);
	}

	private interface PublicationListener {
		void finished(PS_Publication publication);
	}

	/**
	 * Appends the settings GUID to the edition-list URL. A cancelled request and a parse that
	 * returns null both end in listener.cancelled; only a parsed publication reaches done.
	 */
	private void downloadPublication(final PS_PublicationSettings settings, final PublicationListener done, final PS_Sollario.GenericListener listener) {
		new PS_HttpRetriever(this, PS_Sollario.EDITION_LIST_URL + settings.GUID, new PS_HttpRetriever.HttpRetrieverListener() {
			@Override
			public void finished(String response) {
				PS_Publication publication = new PS_XmlParser().parseEditionsResponse(response, settings, isDetectSupplements());
				if(publication == null) {
					listener.cancelled();
				} else {
					done.finished(publication);
				}
			}

			@Override
			public void cancelled() {
				listener.cancelled();
			}
		}).execute();
	}

	/**
	 * Downloads the selected publication's edition list again and replaces its editions.
	 */
	public void refreshPublicationXml(final PS_Sollario.GenericListener listener) {
		final PS_Publication publication = getSelectedPublication();
		downloadPublication(publication.settings, new PublicationListener() {
			@Override
			public void finished(PS_Publication fresh) {
				// Only the edition list is swapped; the publication object and its place in the
				// list stay, so selectedPublication still points at it.
				publication.editions = fresh.editions;
				listener.finished();
			}
		}, listener);
	}

	public ArrayList<PS_Publication> getPublications() {
		return publications;
	}

	public PS_Publication getSelectedPublication() {
		// Needs publications loaded and selectedPublication within its range.
		return publications.get(selectedPublication);
	}

	public PS_Publication getPublication(String guid) {
		for(PS_Publication publication : publications) {
			// The comparison ignores case, the first match wins, and an unknown GUID gives null.
			if(publication.guid.equalsIgnoreCase(guid)) return publication;
		}
		return null;
	}

	public PS_Edition getSelectedEdition() {
		return selectedEdition;
	}

	public void appReady() {
		isInitialized = true;
	}

	public Class<?> getTabHostActivity() {
		return PS_TabHostActivity.class;
	}

	public Class<?> getSplashClass() {
		return PS_Splashscreen.class;
	}

	/**
	 * Black text on light backgrounds, white on dark ones.
	 */
	public int getTextColor() {
		PS_AppSettings appSettings = getAppSettingsManager().getAppSettings();
		if(appSettings.bgColour == null) return Color.BLACK;
		// The brightness weights are 299, 587 and 114 per thousand. For red 255, green 0, blue 0
		// the result is 76, below 128, so the text is white; a white background gives 255 and
		// black text.
		int c = PS_Sollario.getColourCode(appSettings.bgColour);
		return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000 < 128 ? Color.WHITE : Color.BLACK;
	}

	/**
	 * The tab host registers itself at start, which is when an unfinished download queue asks to
	 * resume.
	 */
	public void setTabActivity(PS_TabHostActivity tabActivity) {
		this.tabActivity = tabActivity;
		// Passing null only clears the reference; a non-null host also builds the download manager
		// if it does not exist yet.
		if(tabActivity != null) getDownloadManager().tryResumeDownloads(tabActivity);
	}

	public PS_TabHostActivity getTabActivity() {
		return tabActivity;
	}

	public void setMidDensity(boolean midDensity) {
		this.midDensity = midDensity;
	}

	public void setHighDensity(boolean highDensity) {
		this.highDensity = highDensity;
	}

	public void setXHighDensity(boolean xHighDensity) {
		this.xHighDensity = xHighDensity;
	}

	public boolean isNetworkAvailable() {
		return PS_HttpUtils.isNetworkAvailable(this);
	}

	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public boolean isAmazon() {
		// An unknown installer gives null, which never equals the string, so this returns false
		// and payments use Google.
		return "com.amazon.venezia".equals(getPackageManager().getInstallerPackageName(getPackageName()));
	}

	/**
	 * Releases the managers the tab host used; a new start builds them again.
	 */
	public void destroy() {
		isInitialized = false;
		readerTab = null;
		googleAnalytics = null;
		if(downloadManager != null) downloadManager.destroy();
		downloadManager = null;
		if(subscriptionManager != null) subscriptionManager.destroy();
		subscriptionManager = null;
		// Verification resets and queued requests are dropped, so requests made before the next
		// initializePayments verifies wait again.
		paymentsVerified = false;
		pendingRequests.clear();
		// Dropped, not destroyed: thumbnails still downloading finish into the old manager
		imageManager = null;
	}

	public PS_ImageManager getImageManager() {
		// Built with the settings current at first use; after destroy the next call builds a fresh
		// one.
		if(imageManager == null) imageManager = new PS_ImageManager(this, getAppSettingsManager().getAppSettings());
		return imageManager;
	}

	public PS_DownloadManager getDownloadManager() {
		if(downloadManager == null) {
			// One helper object serves both as the manager's notification helper and as its
			// current-download listener.
			PS_NotificationHelper notificationHelper = new PS_NotificationHelper(this);
			downloadManager = new PS_DownloadManager(this, notificationHelper);
			downloadManager.setCurrentDownloadListener(notificationHelper);
		}
		return downloadManager;
	}

	public String getFullPDFLocation(String pubGuid, String eid) {
		// pbid and eid are added to the query as given, with no encoding.
		return PS_Sollario.PDF_URL + "?pbid=" + pubGuid + "&eid=" + eid;
	}

	public String getFullEditionPath(String eid) {
		// The local file is named after the edition id; eid abc gives "abc.pdf" inside the PDF
		// folder.
		return PS_Sollario.getFolder(PS_Sollario.PDF_FILE_LOCATION, this) + "/" + eid + ".pdf";
	}

	/*
	 * Payments
	 */
	public void initializePayments(Activity activity) {
		int platform = isAmazon() ? PS_SubscriptionManager.AMAZON : PS_SubscriptionManager.GOOGLE;
		// The subclass wraps the listener passed to initialize, so this class learns of
		// verification and can release the queued requests.
		subscriptionManager = new PS_SubscriptionManager(activity, platform, getPackageName(), getResources().getBoolean(R.bool.ps_skip_legacy), null) {
			@Override
			public void initialize(final PS_Misc.SubscriptionsVerifiedListener listener) {
				super.initialize(new PS_Misc.SubscriptionsVerifiedListener() {
					@Override
					public void onSubscriptionsVerified() {
						// The flag is set before the caller's listener runs, so requests made from
						// inside it go straight to the manager. The queue is copied and cleared
						// before running, so it is not changed while being iterated.
						paymentsVerified = true;
						listener.onSubscriptionsVerified();
						ArrayList<Runnable> requests = new ArrayList<Runnable>(pendingRequests);
						pendingRequests.clear();
						for(Runnable request : requests) request.run();
					}
				});
			}
		};
	}

	public PS_SubscriptionManager getSubscriptionManager() {
		return subscriptionManager;
	}

	/**
	 * Grants at once without payments; otherwise the subscription manager answers once it has
	 * verified the subscriptions.
	 */
	public void requestDownloadPermission(Context context, final String pubGuid, final String eid, boolean flag, final PS_Misc.GetAccessListener listener) {
		// Before verification, the request is kept as a runnable with the same arguments and runs
		// in arrival order once verification ends. The context and flag take no part.
		if(!usesPayments) {
			listener.onAccessGranted();
		} else if(paymentsVerified) {
			// paymentsVerified becomes true only inside the manager built by initializePayments,
			// so the manager exists here.
			subscriptionManager.requestPermission(pubGuid, eid, listener);
		} else {
			pendingRequests.add(new Runnable() {
				@Override
				public void run() {
					subscriptionManager.requestPermission(pubGuid, eid, listener);
				}
			});
		}
	}

	public void accessDenied(Context context, String pubGuid, String eid) {
		Intent intent = new Intent(context, PS_SubscriptionDialog.class);
		intent.putExtra("pguid", pubGuid);
		intent.putExtra("eguid", eid);
		// Starting an activity from a context that is not an activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if(!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/*
	 * Editions
	 */
	public void registerReaderTab(PS_Reader readerTab) {
		this.readerTab = readerTab;
	}

	public void launchEdition(Context context, PS_Edition edition) {
		// Every public overload ends in launchEdition(edition, page) and ignores its context; this
		// overload always opens page 1.
		launchEdition(edition, 1);
	}

	public void launchEdition(Context context, String pid, String eid) {
		launchEdition(findEdition(pid, eid), 1);
	}

	public void launchEdition(Context context, String pid, String eid, boolean downloaded) {
		// The downloaded flag is ignored.
		launchEdition(context, pid, eid);
	}

	/**
	 * This overload takes eid before pid, the reverse of the three-argument overload.
	 */
	public void launchEdition(Context context, String eid, String pid, int page) {
		launchEdition(findEdition(pid, eid), page);
	}

	/**
	 * A null edition, such as an id that findEdition could not match, opens nothing. Otherwise the
	 * edition and page are stored before the reader unloads its current edition and the host opens
	 * the reader tab. This requires a registered tab host.
	 */
	protected void launchEdition(PS_Edition edition, int page) {
		if(edition != null) {
			selectedEdition = edition;
			selectedPage = page;
			if(readerTab != null) readerTab.unloadCurrentEdition();
			tabActivity.openReaderTab();
		}
	}

	/**
	 * Looks in the edition lists (supplements too), then among the downloaded editions.
	 */
	protected PS_Edition findEdition(String pid, String eid) {
		// An unknown pid skips straight to the download database.
		PS_Publication publication = getPublication(pid);
		if(publication != null) {
			for(PS_Edition edition : publication.editions) {
				// Matching ignores case; each top-level edition is checked before its supplements,
				// one edition at a time.
				if(edition.editionguid.equalsIgnoreCase(eid)) return edition;
				for(PS_Edition supplement : edition.supplements) {
					if(supplement.editionguid.equalsIgnoreCase(eid)) return supplement;
				}
			}
		}
		// A downloaded edition is rebuilt from its stored row with an empty supplements list, so
		// callers can loop over supplements without a null check. Fields that are not copied keep
		// their defaults.
		PS_EditionModel model = getDownloadManager().getEditionDataSource().getEdition(eid);
		if(model == null) return null;
		PS_Edition edition = new PS_Edition();
		edition.editionguid = model.guid;
		edition.pubguid = model.pubGuid;
		edition.name = model.name;
		// The page count is converted to text because the pages field holds a string.
		edition.pages = String.valueOf(model.pageCount);
		edition.supplements = new ArrayList<PS_Edition>();
		return edition;
	}

	/*
	 * Tabs
	 */
	private PS_TabInfo tabInfo(String tag, String label, int icon, Class<?> c, boolean showHeader) {
		// Only the reader tab is built with showHeader false.
		PS_TabInfo tab = new PS_TabInfo();
		tab.TAG = tag;
		tab.label = label;
		tab.icon = icon;
		tab.c = c;
		tab.showHeader = showHeader;
		return tab;
	}

	public PS_TabInfo getHomeTabInfo() {
		// The home label is fixed text, not taken from the language strings.
		return tabInfo(PS_TabHostActivity.HOME_TAB, "Home", R.drawable.home_icon_selector, PS_HomeTab.class, true);
	}

	public PS_TabInfo getArchiveTabInfo() {
		return tabInfo(PS_TabHostActivity.ARCHIVE_TAB, getLanguage().archive, R.drawable.archive_tab_icon_selector, PS_ArchiveTab.class, true);
	}

	public PS_TabInfo getReaderTabInfo() {
		return tabInfo(PS_TabHostActivity.READER_TAB, getLanguage().reader, R.drawable.reader_tab_icon_selector, PS_Reader.class, false);
	}

	public PS_TabInfo getDownloadsTabInfo() {
		return tabInfo(PS_TabHostActivity.DOWNLOADS_TAB, getLanguage().downloads, R.drawable.downloads_icon_selector, PS_DownloadsTab.class, true);
	}

	public PS_TabInfo getSettingsTabInfo() {
		return tabInfo(PS_TabHostActivity.SETTINGS_TAB, getLanguage().settings, R.drawable.settings_icon_selector, PS_SettingsTab.class, true);
	}

	public boolean showHomeTab() {
		// Only a settings value of "yes", in any case, shows home; null or any other value hides
		// it.
		return "yes".equalsIgnoreCase(getAppSettingsManager().getAppSettings().showhometab);
	}

	public boolean showReaderTab() {
		return true;
	}

	/**
	 * Returns the tag the host remembers, or null when the switch is refused: the reader before an
	 * edition was chosen sends the user back to the archive. Home only hands on to the reader and
	 * is not remembered, so going back after a denial returns to the tab before it.
	 */
	public String tabSwitch(Context context, PS_TabHostActivity tabHost, String tabId) {
		// Any other tab, such as the archive, returns its own tag; home returns null even though
		// the switch to it goes ahead.
		if(PS_TabHostActivity.READER_TAB.equals(tabId) && selectedEdition == null) {
			tabHost.openArchiveTab();
			// TabHost already created the reader, whose delayed setup needs an edition: drop it
			tabHost.getLocalActivityManager().destroyActivity(PS_TabHostActivity.READER_TAB, true);
			return null;
		}
		return PS_TabHostActivity.HOME_TAB.equals(tabId) ? null : tabId;
	}

	/*
	 * Settings screen
	 */
	public void clearData(Context context) {
		// Runs on the calling thread and empties the cache directory but keeps the directory
		// itself; unlike PS_CacheCleaner, it removes subfolders too.
		deleteContents(context.getCacheDir());
	}

	private void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if(files != null) {
			for(File file : files) {
				// Children go first because File.delete fails on a directory that is not empty;
				// failed deletes are ignored.
				if(file.isDirectory()) deleteContents(file);
				file.delete();
			}
		}
	}

	public void showWebDialog(Context context, String url, String title) {
		final Dialog dialog = new Dialog(context);
		// A null or empty title hides the title bar, and that feature must be requested before
		// setContentView.
		if(title == null || title.length() == 0) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			dialog.setTitle(title);
		}
		dialog.setContentView(R.layout.ps_webview);
		final View progressBar = dialog.findViewById(R.id.progress_bar);
		WebView webView = (WebView) dialog.findViewById(R.id.ps_webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The progress spinner hides as soon as a page finishes loading.
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(url);
		dialog.findViewById(R.id.webviewexit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public String getFeedbackEmailSubject() {
		return getString(R.string.feedbackSubject);
	}

	public String getFeedbackEmailBody() {
		String version = "";
		try {
			// If the lookup fails, the version stays empty and the body still has the app name,
			// device model and Android release.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The body starts with two empty lines, followed by the app name with its version, the
		// device model, and "Android" with the release, each on its own line.
		return "\n\n" + getString(R.string.app_name) + " " + version + "\n" + Build.MODEL + "\nAndroid " + Build.VERSION.RELEASE;
	}

	/*
	 * Sharing
	 */
	public String getPubName(PS_Publication publication) {
		// With no publication, the app name from resources is used.
		return publication != null ? publication.settings.name : getString(R.string.app_name);
	}

	public String getShareText(String editionName) {
		return getLanguage().checkoutthisedition + ": " + editionName;
	}

	public String getGetEmailBody(String appName, String editionName, String link) {
		// The link is both the anchor's target and its visible text.
		return "<p>" + getShareText(editionName) + "</p><p>" + appName + ": <a href=\"" + link + "\">" + link + "</a></p>";
	}

	public String getTwitterShareText(String shortUrl, String editionName) {
		return getShareText(editionName) + " " + shortUrl;
	}

	public String getFacebookAPIKey() {
		return getString(R.string.ps_facebook_key);
	}

	public String getTwitterAPIKey() {
		return getString(R.string.ps_twitter_key);
	}

	public String getTwitterAPISecret() {
		return getString(R.string.ps_twitter_secret);
	}

	/*
	 * Tracking: one hit per call once the tab host has started the tracker
	 */
	public PS_GoogleAnalytics getGoogleAnalytics() {
		// Only this getter creates the tracker, so until it is called, and again after destroy,
		// every track method does nothing.
		if(googleAnalytics == null) googleAnalytics = new PS_GoogleAnalytics();
		return googleAnalytics;
	}

	private void trackEvent(String category, String action, String label) {
		if(googleAnalytics != null) googleAnalytics.trackEvent(category, action, label);
	}

	public void trackEdition(String pubGuid, String eid) {
		trackEvent("Edition", "Open", pubGuid + "/" + eid);
	}

	public void trackPage(String editionName, String pageLabel, boolean isDownloaded) {
		// Edition "Daily" with label "3" gives "/Daily/page/3/downloaded" when downloaded;
		// otherwise the last part is dropped.
		if(googleAnalytics != null) googleAnalytics.trackPageView("/" + editionName + "/page/" + pageLabel + (isDownloaded ? "/downloaded" : ""));
	}

	public void trackSearch(String term) {
		trackEvent("Search", "Search", term);
	}

	public void trackDownload(String pubGuid, String eid) {
		trackEvent("Download", "Edition", pubGuid + "/" + eid);
	}

	public void trackEmailShare(String pubGuid, String eid, int page) {
		// Share labels end with the page number, so page 4 gives pubGuid/eid/4.
		trackEvent("Share", "Email", pubGuid + "/" + eid + "/" + page);
	}

	public void trackFacebookShare(String pubGuid, String eid, int page) {
		trackEvent("Share", "Facebook", pubGuid + "/" + eid + "/" + page);
	}

	public void trackTwitterShare(String pubGuid, String eid, int page) {
		trackEvent("Share", "Twitter", pubGuid + "/" + eid + "/" + page);
	}
}
