/*
 * Runs the tab-hosted reader screen, which shows one edition as a PDF in a PDFNet viewer and keeps
 * the page-number label, spinners and analytics in step with it. onCreate initialises PDFNet and
 * posts setupPDFView a second later. setupPDFView configures the viewer, reads the selected
 * edition through getGUIDS and calls start, which either opens a fully downloaded local file or
 * asks the application for access and then streams the PDF page by page from a URL. Page changes
 * reported by the viewer go through pageChange into setPages and setCurrentPageTv, while the
 * pageChange flag, editionFlag and downloadFlags are shared state that several callbacks read.
 * Menu items, search and page dialogs return through onActivityResult to goToPage, and onResume
 * reloads the edition whenever editionFlag was raised.
 */
package com.sollario.android.reader.framework.activities.tabs.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.FacebookWrapper;
import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.PS_FullPageAd;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.activities.tabs.reader.dialogs.pagenumber.PS_PageNumberDialog;
import com.sollario.android.reader.framework.activities.tabs.reader.dialogs.pages.PS_PagesDialog;
import com.sollario.android.reader.framework.activities.tabs.reader.dialogs.search.PS_SearchBox;
import com.sollario.android.reader.framework.activities.tabs.reader.tools.PS_ToolManager;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.core.PS_CacheCleaner;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.sql.models.PS_EditionModel;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;
import com.sollario.subscriptionsdk.PS_Misc;
import com.twitter.android.BitLyTask;
import com.twitter.android.TwitterWrapper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import pdftron.Common.PDFNetException;
import pdftron.PDF.PDFDoc;
import pdftron.PDF.PDFNet;
import pdftron.PDF.PDFViewCtrl;

public class PS_Reader extends Activity {
	
	/**
	 * Raised when the current edition is unloaded, refused or abandoned. onResume clears it and
	 * reloads whatever edition the application has selected.
	 */
	public boolean editionFlag = false;
	protected ProgressDialog progressDialog;
	protected PDFViewCtrl mPDFView;
	protected Context context;
	private PS_LinkLoader linkLoader;
	protected PS_TabHostActivity tabHost;
	protected PS_Application application;
	protected String editionGuid;
	protected String publicationGuid;
	private Handler handler;
	
	protected PS_AppSettings appSettings;
	protected PS_Edition edition;
	protected PS_Publication publication;
	
	/**
	 * True only when the edition was opened from the local file. It is passed to page tracking, so
	 * each page view is reported together with how the edition was read.
	 */
	protected boolean isDownloaded = false;
	
	protected View centerSpinner;
	protected View leftSpinner;
	protected View rightSpinner;

	protected Button menuButton;
	
	/**
	 * Parsed from the edition metadata in doStart and 0 until then. While it is 0, getCurrentPage
	 * turns any page of 1 or more into 0.
	 */
	protected int pageCount = 0;
	/**
	 * Page to open first, copied from the application's selected page in getGUIDS.
	 */
	protected int startingPage = 1;
	/**
	 * Last text written to the page label. setCurrentPageTv compares against it, so a page is
	 * tracked only when the label text actually changes.
	 */
	protected String oldPageText = "";
	
	protected int currentOrientation = -1;
	private boolean debug = false;

	/**
	 * Pages shown on each side in landscape, or alone in portrait, as computed by setPages. A
	 * value of 0 means that slot holds no page.
	 */
	private int leftPage = 1;
	private int rightPage = 1;
	private int centerPage = 1;
	
	ArrayList<Integer> displayedPages = new ArrayList<Integer>();
	/**
	 * Per-page flag keyed from 1 to pageCount that tells whether a page has arrived. It is all
	 * true for a local file; when streaming it starts all false and pages are set one by one.
	 */
	protected HashMap<Integer, Boolean> downloadFlags = new HashMap<Integer, Boolean>();
	/**
	 * Cleared together with pageQueue whenever the document is closed.
	 */
	protected HashMap<Integer, PAGE_STATE> pages = new HashMap<Integer, PAGE_STATE>();
	protected ArrayList<Integer> pageQueue = new ArrayList<Integer>();
	
	private enum PAGE_STATE
	{
		NOT_LOADED,
		LOADING,
		DOWNLOADED,
		INSERTED
	}
	
	/**
	 * Maps a page reported by the viewer to the page used for labels. Anything below 1 gives 1,
	 * and anything at or past pageCount gives pageCount. Otherwise, in portrait or on an odd page
	 * the page is kept, while an even page in landscape moves up to the next odd page. With
	 * pageCount 10 in landscape, 4 gives 5 and 7 stays 7; in portrait, 4 stays 4.
	 */
	private int getCurrentPage(int pnum) 
	{
		int current = 1;
		if(pnum >= 1)
		{
			if(pnum >= pageCount)
			{
				current = pageCount;
			}
			else
			{
				boolean even = false;
				if(pnum % 2 == 1)
				{
					even = false;
				}
				else 
				{
					even = true;
				}
				
				if(portraitMode || !even)
				{
					current = pnum;
				}
				else
				{
					current = pnum+1;
				}
				
			}
		}
		return current;
	}

	/**
	 * Set only by setOrientation. Portrait also forces singlePageMode off.
	 */
	boolean portraitMode = false;
	boolean singlePageMode = false;
	/**
	 * Raised before each navigation this class starts, so the viewer's next callback updates the
	 * label even when its state is not 1. pageChange clears it after one update.
	 */
	protected boolean pageChange = false;
	
	/**
	 * Closes the document and returns to the previous tab. Nothing happens if the viewer was never
	 * created.
	 */
	protected void cancelPDF()
	{
		if(mPDFView != null)
		{		
			closeDoc();
			((PS_TabHostActivity) getParent()).goBack();
		}
	}
	
	/**
	 * Runs once, a second after onCreate. Orientation is applied first so the presentation mode is
	 * in place before a document opens. getGUIDS must run before start, because start reads
	 * editionGuid and publicationGuid.
	 */
	protected void setupPDFView()
	{
		// complete the setup of the pdf view
		setOrientation(getResources().getConfiguration().orientation);	
		// The sliding setting of 200 matches double-page mode; goSinglePage later raises it to
		// 1000 and goDoublePage restores it.
		mPDFView.setUseThumbView(true, false);
		mPDFView.setPageSpacing(0, 3, 0, 0);
		mPDFView.setZoomLimits(2, 1.0, 4.0);
		mPDFView.setBuiltInPageSlidingSpeed(5000,200);
		mPDFView.setAntiAliasing(true);
		mPDFView.setCaching(true);

		mPDFView.setToolManager(new PS_ToolManager());
		
		ViewGroup container = (ViewGroup) findViewById(R.id.pdfcontainer);
		// Adding the viewer here gives it the parent that onConfigurationChanged later removes it
		// from.
		container.addView(mPDFView);
		getGUIDS();
		start();
		application.registerReaderTab(this);
		mPDFView.setClientBackgroundColor(255, 255, 255, false);
		
		try {
			Log.d("DevA", "PDF Version: "+PDFNet.getVersion());
		} catch (PDFNetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Closes the document without reloading. The raised flag makes the next onResume read the
	 * newly selected edition and start it.
	 */
	public void unloadCurrentEdition()
	{		
		closeDoc();
		editionFlag = true;
	}
	
	/**
	 * Binds the search box and menu button of the current layout. It is called again after each
	 * layout rebuild, because setContentView replaces those views.
	 */
	protected void initialize()
	{
		setTextListener();
		menuButton = (Button)findViewById(R.id.ps_reader_menu_btn);
		registerButton();	
	}
	
	protected void registerButton()
	{
		registerForContextMenu(menuButton);	
	}

		
	/**
	 * When the application is not initialized, the activity finishes here, and mPDFView, context
	 * and handler stay null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	
		//request for window features *must be done before setting the content view
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// One progress dialog is reused for every load. start and showSpinners show it, and
		// hideSpinners or the download callbacks dismiss it. Cancelling it only closes the dialog,
		// since the cancel listener is empty.
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
	    progressDialog.setMessage("Loading...");
	    progressDialog.setCancelable(true);
	    progressDialog.setCanceledOnTouchOutside(true);
	    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
	    });
	    
	    application = (PS_Application) getApplication();
	    appSettings = application.getAppSettingsManager().getAppSettings();
		tabHost = ((PS_TabHostActivity) getParent());
		
		if(!application.isInitialized)
		{
			finish();
		}
		else
		{		
		// Initialize PDFNet
		context = this;
		// PDFNet is initialised before the viewer is constructed, and onDestroy pairs this call
		// with PDFNet.terminate.
		PDFNet.initialize(this, "YOUR_PDFNET_LICENSE_KEY");
				
		// Instantiate the class that is used to display selected pdf documents
		mPDFView = new PDFViewCtrl(this, null);
		
		// Set the content view
		setContentView(R.layout.ps_reader);

		initialize();	
		setLanguage();
		
		// This handler runs every piece of delayed work in the class. setupPDFView is posted
		// rather than called, so the viewer joins the layout a second after the content view is
		// set.
		handler = new Handler();
		handler.postDelayed(new Runnable() {
            public void run() {
				setupPDFView();
            }
		}, 1000);
		
		}
	}
	
	/**
	 * Labels the four toolbar buttons in the application's current language. Each button may be
	 * absent from a layout, so each is checked before it is labelled.
	 */
	private void setLanguage()
	{
		Button button = (Button) findViewById(R.id.ps_reader_menu_btn);
		if(button != null)
			button.setText(application.getLanguage().menu);
			
		button = (Button) findViewById(R.id.ps_reader_pages_button);
		if(button != null)
			button.setText(application.getLanguage().pages);
				
		button = (Button) findViewById(R.id.ps_reader_search_btn);
		if(button != null)
			button.setText(application.getLanguage().search);
		
		button = (Button) findViewById(R.id.ps_reader_exit_btn);
		if(button != null)
			button.setText(application.getLanguage().exit);
		
	}
			
	/**
	 * Copies the edition selected in the application into this activity's fields. The selected
	 * edition must be non-null here, because its fields are read without a check.
	 */
	protected void getGUIDS()
	{
		edition = application.getSelectedEdition();
		editionGuid = edition.editionguid;
		publicationGuid = edition.pubguid;
		publication = application.getPublication(publicationGuid);
		startingPage = application.selectedPage;		
	}
	
	protected void getEdition()
	{

	}
	
	protected void getPublication()
	{

	}
	
	/**
	 * Shows the progress dialog and decides how to open the edition. A local record in download
	 * state 4 goes straight to doStart; any other record, or none, asks the application for access
	 * first.
	 */
	protected void start() 
	{	
		if(progressDialog != null)
			progressDialog.show();
		
		// Check if the permission has been granted
		// Check against the local database.
		PS_EditionModel thisEdition = application.getDownloadManager().getEditionDataSource().getEdition(editionGuid);
		if(thisEdition != null && thisEdition.download_state == 4)
		{
			doStart();
		}
		// And on check on the server for subscription status (or preview!)
		else
		{
			// Access is requested for this publication and edition. If it is granted, the same
			// doStart path runs as for a local copy.
			application.requestDownloadPermission(this, publicationGuid, editionGuid, false, new PS_Misc.GetAccessListener() {

				@Override
				public void onAccessGranted() {
					doStart();
				}

				@Override
				public void onAccessDenied() {
					// edition is subscription only and user should subscribe
					editionFlag = true;
					// editionFlag is raised here and again in the delayed block, so coming back to
					// this tab reloads instead of showing the refused edition.
					application.accessDenied(PS_Reader.this, publicationGuid, editionGuid);
					
					// After 100 ms the dialog is dismissed, the tab host is marked as denied and
					// the tab host goes back.
					handler.postDelayed(new Runnable() {
			            public void run() {
							if(progressDialog != null)
								progressDialog.dismiss();
							
							editionFlag = true;
							tabHost.accessDeniedFlag = true;
							tabHost.goBack();
			            }
					}, 100);
				}
				
			});
		}
	}
	
	/**
	 * Shows the spinners, then loads the document half a second later through the handler. The
	 * full-page advert, when one is configured, starts at once and does not wait for that load.
	 */
	private void doStart() 
	{
		showSpinners();
		handler.postDelayed(new Runnable() {
            public void run() {
		        
				// Raised before loading, so the first page change from the viewer updates the
				// label whatever state it reports.
				pageChange = true;
				try
				{
					getEdition();
					getPublication();
					
					if(edition != null)
					{
						application.trackEdition(publicationGuid, editionGuid);
						
						// A non-numeric page count throws here, the outer catch takes it, and
						// nothing is opened. The page listener is attached before either open path
						// runs, so early page changes also reach pageChange.
						pageCount = Integer.parseInt(edition.pages);
															
						// add a page change listener to the view
						mPDFView.setPageChangeListener(new PDFViewCtrl.PageChangeListener() {
							@Override
							public void onPageChange(int oldPage, int newPage, int state)
							{
								pageChange(oldPage, newPage, state);
							}
						});
						
						// does the pdf document exist locally
						PDFDoc doc;
						try {
						
							// The record is checked again on this delayed path. State 4 opens the
							// local file; any other state, or no record, streams the edition.
							PS_EditionModel thisEdition = application.getDownloadManager().getEditionDataSource().getEdition(editionGuid);
							if(thisEdition != null)
							{
								if(thisEdition.download_state == 4)
								{
									// the file exists locally
									// we'd better load it from there
									for(int i = 1; i <= pageCount; i++)
									{
										downloadFlags.put(i, true);
									}
									
									isDownloaded = true;

									
									// open the file, from the local path to begin rendering
									doc = new PDFDoc(new FileInputStream(application.getFullEditionPath(editionGuid)));
									mPDFView.setDoc(doc);
									// Jumps to startingPage, then creates the link loader from the
									// opened document and polls until rendering ends so that every
									// page can be passed to the loader.
									mPDFView.gotoPage(startingPage);
									createLinkLoader();
									waitForRendering();
								}
								else
								{
									loadDynamic();
								}
							}
							else
							{
								loadDynamic();
							}
							
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (PDFNetException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
            }
		}, 500);
		
		// The advert needs a network plus both a target and a delay. Tablets read the IPad
		// settings and other devices read the general ones. A delay setting of "5" becomes the int
		// extra 5.
		if(application.isNetworkAvailable())
		{
			if(application.isTab)
			{
				if(appSettings.IPadCustomAdvertSplash != null && appSettings.IPadSplashTime != null && !appSettings.IPadCustomAdvertSplash.equalsIgnoreCase("") && !appSettings.IPadSplashTime.equalsIgnoreCase(""))
				{
					Intent fullPageAd = new Intent(this, PS_FullPageAd.class);
					fullPageAd.putExtra("urlTarget", appSettings.IPadCustomAdvertSplash);
					fullPageAd.putExtra("timeDelay", Integer.parseInt(appSettings.IPadSplashTime));
					startActivity(fullPageAd);
				}
			}
			else
			{
				if(appSettings.CustomAdvertSplash != null && appSettings.splashtime != null && !appSettings.CustomAdvertSplash.equalsIgnoreCase("") && !appSettings.splashtime.equalsIgnoreCase(""))
				{
					Intent fullPageAd = new Intent(this, PS_FullPageAd.class);
					fullPageAd.putExtra("urlTarget", appSettings.CustomAdvertSplash);
					fullPageAd.putExtra("timeDelay", Integer.parseInt(appSettings.splashtime));
					startActivity(fullPageAd);
				}
			}
		}
	}


	protected void setTextListener()
	{
		// Set the listener for the search box
		final EditText et = (EditText) findViewById(R.id.ps_reader_search_box);
		if(et != null)
		{
			// Pressing the keyboard's search action opens the search screen with the typed text.
			// For any other action the listener returns false, so the action is not consumed here.
			et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
				{
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_SEARCH) 
					{
						openSearchStr(v.getText().toString());
						handled = true;
					}
					return handled;
				}
			});
			setAdditionalSearchActions(et);
		}
	}
	
	/**
	 * Hook for subclasses to attach more behaviour to the search box; it does nothing here.
	 */
	protected void setAdditionalSearchActions(EditText et)
	{
		
	}
	
	/**
	 * Click handler that switches the parent tab host to its archive tab.
	 */
	public void openArchive(View v)
	{
		PS_TabHostActivity parent =((PS_TabHostActivity) getParent());
		parent.openArchiveTab();
	}

	/**
	 * Viewer callback for page changes. State -1 hides the spinners, and either state 1 or a
	 * raised pageChange flag recomputes the slots and the label. In landscape single-page mode the
	 * viewer is set back to view mode 1 after each change.
	 */
	protected void pageChange(int old, int newPage, int state) {
		if(state == -1) {
			hideSpinners();
		}
		
		if(state == 1 || this.pageChange)
		{	
			int currentPage = getCurrentPage(newPage);
			setPages(currentPage);
			pageChange = false;
			setCurrentPageTv(currentPage);
			if(!portraitMode && singlePageMode && mPDFView != null)
			{
				mPDFView.setPageViewMode(1);
			}
		}
	}
	

	/**
	 * Closes the current document and runs the whole start path again, including the access check.
	 */
	protected void reload()
	{
		closeDoc();
		start();
	}
	
	/**
	 * Polls every 200 ms until the viewer reports that rendering is finished, then calls
	 * renderingFinished. The chain stops as soon as the activity is finishing, and onDestroy
	 * removes any poll still pending.
	 */
	private void waitForRendering()
	{
		// check if all pages are loaded
		if(!this.isFinishing())
		{
			handler.postDelayed(new Runnable() {
		        public void run() {
					if(!isFinishing())
					{
						if(mPDFView.isFinishedRendering(true))
						{
							renderingFinished();
						}
						else
						{
							waitForRendering();
						}
					}
		        }
			}, 200);
		}
	}
	
	/**
	 * Once the local document has fully rendered, passes every page from 1 to pageCount to the
	 * link loader. linkLoader must already exist; on the local path createLinkLoader runs before
	 * polling starts.
	 */
	private void renderingFinished()
	{
		//find the links in the pdf document
		for(int i = 1; i <= pageCount; i++)
		{
			linkLoader.pageReady(i); // will cause this page's links to load
		}
		hideSpinners();
	}
	
	
	/**
	 * Refreshes the label from the viewer's own current page.
	 */
	protected void setCurrentPageTv()
	{
		setCurrentPageTv(mPDFView.getCurrentPage());
	}
	
	// SET THE PAGE NUMBERS TO THE CORRECT VALUES
	private void setPages(int newPage)
	{
		// Portrait clears the side slots and puts the page in the centre, while landscape clears
		// the centre. The pairing below then runs in both modes: page 1 stands alone on the right,
		// the last page of an even-length edition goes on the left, and any other page pairs an
		// even left page with an odd right page. With pageCount 10, page 1 gives left 0 and right
		// 1, page 10 gives left 10, and page 4 or 5 gives left 4 and right 5.
		if(portraitMode)
		{
			leftPage = 0;
			rightPage = 0;
			centerPage = newPage;
		}
		else
		{
			centerPage = 0;
		}
		
		boolean pageCountEven;
		if (pageCount % 2 == 0)
		{
			pageCountEven = true;
		}
		else
		{
			pageCountEven = false;
		}
	
		
		if (newPage == 1)
		{
			rightPage = newPage;
			leftPage = 0;
		}
		else if (newPage >= pageCount && pageCountEven)
		{
			leftPage = newPage;
		}
		else
		{
			if (isEven(newPage))
			{
				newPage++;
			}

			leftPage = newPage - 1;
			rightPage = newPage;
		}
	}

	
	// Set the current page to the number passed as the argument
	private void setCurrentPageTv(int newPage) 
	{
		// A page of 0 or below leaves the label unchanged. Portrait shows the single page, and
		// landscape applies the same pairing as setPages, so with pageCount 10, page 4 shows "4-5
		// / 10" and page 10 shows "10 / 10". A change is tracked only when the text differs from
		// oldPageText, and nothing happens at all when the layout has no page-number view.
		if(newPage > 0)
		{
			TextView tvPageNum = ((TextView) this.findViewById(R.id.reader_pagenumber));
			
			String newValue;
			// if screen is portrait
			if(portraitMode)
			{
				newValue = new Integer(newPage).toString();
			}
			else
			{
				boolean pageCountEven;
				if (pageCount % 2 == 0)
				{
					pageCountEven = true;
				}
				else
				{
					pageCountEven = false;
				}
			
				
				if (newPage == 1)
				{
					newValue = newPage + "";
				}
				else if (newPage >= pageCount && pageCountEven)
				{
					newValue = newPage + "";
				}
				else
				{
					if (isEven(newPage))
					{
						newPage++;
					}
					
					newValue = (newPage - 1) + "-" + newPage;
				}
			}
			
			String newPageText = newValue+" / "+ pageCount;
			
			if(tvPageNum != null)
			{
				if(!oldPageText.equalsIgnoreCase(newPageText))
				{
					if(application != null && edition != null)
					{
						trackPageChange(newValue);
						application.trackPage(edition.name, newValue, isDownloaded);
					}
					tvPageNum.setText(newValue + " / "+ pageCount);
					oldPageText = newPageText;
				}
				else
				{
					tvPageNum.setText(oldPageText);
				}
						
				
			}
		}
	}
	
	/**
	 * Hook for subclasses to react to a new label value such as "4-5"; it does nothing here.
	 */
	protected void trackPageChange(String newValue)
	{
		
	}
	
	/**
	 * Shows only the centre spinner and the progress dialog; the side spinners keep their current
	 * visibility.
	 */
	private void showSpinners()
	{
		if(centerSpinner != null) centerSpinner.setVisibility(View.VISIBLE);
		if(progressDialog != null)
			progressDialog.show();
	}
	
	/**
	 * Hides all three spinners at once, but dismisses the progress dialog 750 ms later through the
	 * handler.
	 */
	private void hideSpinners()
	{
		if(centerSpinner != null) centerSpinner.setVisibility(View.GONE);
		if(leftSpinner != null)  leftSpinner.setVisibility(View.GONE);
		if(rightSpinner != null)  rightSpinner.setVisibility(View.GONE);
		if(progressDialog != null)
		{		
			handler.postDelayed(new Runnable() {
		        public void run() {
					progressDialog.dismiss();
		        }
			}, 750);
		}
	}
	
	/**
	 * Sets spinner visibility from the page slots and downloadFlags. A slot of 0, or a page that
	 * has arrived, hides its spinner; a page not yet arrived shows it. Each nonzero slot must have
	 * an entry in downloadFlags, because the flag is unboxed directly.
	 */
	private void showHideSpinners()
	{
		if(portraitMode)
		{
			if(leftSpinner != null) leftSpinner.setVisibility(View.GONE);
			if(rightSpinner != null) rightSpinner.setVisibility(View.GONE);
			
			if(centerPage == 0)
			{
				if(centerSpinner != null) centerSpinner.setVisibility(View.GONE);
			}
			else if(downloadFlags.get(centerPage))
			{
				if(centerSpinner != null) centerSpinner.setVisibility(View.GONE);
			}
			else
			{
				if(centerSpinner != null) centerSpinner.setVisibility(View.VISIBLE);

			}
				
		}
		else
		{
			if(centerSpinner != null) centerSpinner.setVisibility(View.GONE);
			
			if(leftPage == 0)
			{
				if(leftSpinner != null) leftSpinner.setVisibility(View.GONE);
			}
			else if(downloadFlags.get(leftPage))
			{
				if(leftSpinner != null) leftSpinner.setVisibility(View.GONE);
			}
			else
			{
				if(leftSpinner != null) leftSpinner.setVisibility(View.VISIBLE);

			}
			
			if(rightPage == 0)
			{
				if(rightSpinner != null) rightSpinner.setVisibility(View.GONE);
			}
			else if(downloadFlags.get(rightPage))
			{
				if(rightSpinner != null) rightSpinner.setVisibility(View.GONE);
			}
			else
			{
				if(rightSpinner != null) rightSpinner.setVisibility(View.VISIBLE);

			}
			
			
		}
		
	}
	
 
	/**
	 * Marks all pages as missing, registers the download listener and opens the edition URL, so
	 * the viewer fetches pages one by one. Events are handled by type. Type 6 with a nonzero page
	 * shows a failure dialog whose dismissal opens the archive tab. Type 0 marks a page as
	 * downloaded and passes it to the link loader. Type 5 creates the link loader.
	 */
	private void loadDynamic()
	{
		for(int i = 1; i <= pageCount; i++)
		{
			downloadFlags.put(i, false);
		}
		
		// open the pdf document using the listener 				
		mPDFView.setDocumentDownloadListener(new PDFViewCtrl.DocumentDownloadListener() {					
			@Override
			public void onDownloadEvent(int type, int pnum, int pages_downloaded, int page_count) 
			{
				// download failure
				if(type == 6 && pnum != 0)
				{
					closeDoc();
					progressDialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("The edition failed to load.")
					       .setCancelable(false)
					       .setNeutralButton("OK", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   dialog.cancel();
					           }
					       });
					AlertDialog alert = builder.create();
					alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							tabHost.openArchiveTab();
						}
					});
					alert.show();
				}
				
				// page finished downloading
				if(type == 0)
				{
					// When the starting page arrives, the label is set, the dialog dismissal is
					// scheduled and the viewer moves to that page. Any other page only updates its
					// flag and the link loader.
					if(pnum == startingPage)
					{
						setCurrentPageTv(pnum);
						if(progressDialog != null)
						{
							handler.postDelayed(new Runnable() {
						        public void run() {
									progressDialog.dismiss();
						        }
							}, 750);
						}
						mPDFView.setCurrentPage(startingPage);
					}
					downloadFlags.put(pnum, true);
					// A page that arrives before the start event has created the link loader is
					// not passed to it.
					if(linkLoader != null)
						linkLoader.pageReady(pnum);
					return;
				}
				
				// download started
				if(type == 5)
				{
					Log.i("DevB", "DOWNLOAD START");
					createLinkLoader();
				}
			}
		});
		
		// open the file, using the URL above to load each page individually
		String url = application.getFullPDFLocation(publication.guid, edition.editionguid);
		Log.d("DevA", "PDF url: "+url);
		openURL(url);
	}
	
	/**
	 * Without a network, a dialog offers Retry, which calls this method again with the same URL,
	 * or Cancel, which raises editionFlag and goes back to the previous tab. With a network, the
	 * viewer streams into a cache file: the shared cache.pdf by default, or one file per edition
	 * GUID when the ps_use_cache string resource is "true". Any exception while opening is shown
	 * as a long toast.
	 */
	protected void openURL(final String url)
	{
		if(application.isNetworkAvailable())
		{
			try
			{
				String use_cache = getResources().getString(R.string.ps_use_cache);
				String cacheFileName = context.getCacheDir() + "/" + "cache.pdf";
				
				if(use_cache.equalsIgnoreCase("true"))
				{
					cacheFileName = context.getCacheDir() + "/" + edition.editionguid + ".pdf";
				}
				
				mPDFView.openURL(url, cacheFileName, "");
			}
			catch(Exception ex)
			{
				Toast t = Toast.makeText(mPDFView.getContext(), ex.getMessage(), Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("Network Unavailable")
			       .setCancelable(false)
			       .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   dialog.cancel();
			        	   openURL(url);
			           }
			       })
			       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   progressDialog.dismiss();
				        	   editionFlag = true;
				        	   dialog.cancel();
				        	   ((PS_TabHostActivity) getParent()).goBack();
				           }
				       });
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * Builds the link loader from the document the viewer currently holds, so it must run after
	 * setDoc or after streaming has started.
	 */
	protected void createLinkLoader()
	{
		linkLoader = new PS_LinkLoader(this, editionGuid, mPDFView.getDoc());
					
	}
		
	// an error occurred while loading the pdf document.
	// inform the user and return to the parent tab
	protected void errorLoading()
	{
		// Shows the error as a long toast and returns to the archive tab.
		progressDialog.dismiss();
		Toast.makeText(context, "Error loading PDF", Toast.LENGTH_LONG).show();
		tabHost.openArchiveTab();
	}
				
	// return true if the integer passed into 'x' is an even number otherwise
	// return false
	private static boolean isEven(int x) 
	{
		// Any x whose remainder is not 1 counts as even, for example 4 and 0.
		return ((x % 2) == 1) ? false : true;
	}
	
	
	protected void reboot(int startingPage)
	{
		finish();
	}
	
	// go back via the parent activity
	public void backClick(View v)
	{
		// Back handling belongs to the tab host; with no parent, nothing happens.
		if(getParent() != null)
		{
			getParent().onBackPressed();
		}
	}
	
	/**
	 * Pauses the viewer while the activity is not in front; onResume resumes it.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
		if (mPDFView != null) 
		{
			mPDFView.pause();
		}
	}


	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Same guard as in onCreate: an uninitialized application ends the activity.
		if(!application.isInitialized)
		{
			finish();
		}
		else
		{
			// Keeps the soft keyboard hidden whenever the reader comes back to the front.
			getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			if (mPDFView != null) 
			{
				System.gc();
				mPDFView.resume();
			}
			
			// if we've selected a new edition, load the new pdf document
			if (editionFlag) 
			{
				// The flag is cleared first. Then the newly selected edition is read, the old
				// document is closed, and start runs the access check and opening again before
				// subclasses reset their text.
				editionFlag = false;
				getGUIDS();
				closeDoc();
				start();
				resetText();
			}
		}
	}
	
	protected void resetText()
	{
		
	}
	
	/**
	 * The link loader is destroyed and dropped before the viewer closes the document it was built from. There
	 * is no null check on mPDFView, so this must only run after onCreate has created it.
	 */
	protected void closeDoc()
	{
		if(linkLoader != null)
			linkLoader.destroy();
		linkLoader = null;
		mPDFView.closeDoc();
		pages.clear();
		pageQueue.clear();
	}
	
	/**
	 * Asks the viewer to free cached memory when the system runs low.
	 */
	@Override
	public void onLowMemory() 
	{
		super.onLowMemory();

		if (mPDFView != null) 
		{			
			mPDFView.purgeMemory();
		}
	}
	
	
	/**
	 * currentOrientation starts at -1, so the first change always rebuilds. The viewer is taken
	 * out of the old container first, because a view with a parent cannot be added to another one.
	 * initialize then binds the menu button and search box in the new layout, and setLanguage
	 * labels its buttons again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		if(currentOrientation != newConfig.orientation)
		{
			ViewGroup oldContainer = ((ViewGroup)mPDFView.getParent());
			oldContainer.removeView(mPDFView);
			
			setContentView(R.layout.ps_reader);
			
			initialize();
			setLanguage();
			
			ViewGroup container = (ViewGroup) findViewById(R.id.pdfcontainer);
			container.addView(mPDFView);
			
			setOrientation(newConfig.orientation);
			currentOrientation = newConfig.orientation;
		}
	}
	


		
	// TOGGLE BETWEEN SINGLE/DOUBLE PAGE MODE
	public void togglePageMode(View v) 
	{
		// Switches to the opposite of the current mode. The icon set in each branch shows the mode
		// that a further tap would select.
		if (singlePageMode) 
		{
			goDoublePage();
		} 
		else 
		{
			goSinglePage();
		}
	}

	/**
	 * Single-page mode uses view mode 1 and presentation mode 1, with a slower sliding setting of
	 * 1000. Nothing changes when the viewer is missing.
	 */
	private void goSinglePage() 
	{		
		if (mPDFView != null) 
		{		
			ImageView iv = (ImageView) this.findViewById(R.id.iv_dps);
			if (iv != null)
				iv.setImageResource(R.drawable.ic_double_page);

			mPDFView.setPageViewMode(1);
			mPDFView.setPagePresentationMode(1);
			singlePageMode = true;
			mPDFView.setBuiltInPageSlidingSpeed(5000,1000);
		}

	}

	/**
	 * Double-page mode uses view mode 0 and presentation mode 5, and restores the sliding setting
	 * of 200.
	 */
	private void goDoublePage() 
	{
		if (mPDFView != null) 
		{			
			ImageView iv = (ImageView) this.findViewById(R.id.iv_dps);
			if (iv != null)
				iv.setImageResource(R.drawable.ic_single_page);

			mPDFView.setPageViewMode(0);
			mPDFView.setPagePresentationMode(5);
			singlePageMode = false;
			mPDFView.setBuiltInPageSlidingSpeed(5000,200);
		}
	}

	/**
	 * Landscape sets presentation mode 5 and keeps singlePageMode as it is. Portrait resets to
	 * presentation mode 1 and view mode 0, leaving double-page state. Any other orientation value
	 * changes no mode but still refreshes the label.
	 */
	private void setOrientation(int orientation) 
	{
		if (mPDFView != null) 
		{
			// device in landscape mode
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) 
			{
				portraitMode = false;
				mPDFView.setPagePresentationMode(5);
			}
			// device in portrait mode view
			else if (orientation == Configuration.ORIENTATION_PORTRAIT) 
			{
				portraitMode = true;
				singlePageMode = false;
				mPDFView.setPagePresentationMode(1);
				mPDFView.setPageViewMode(0);
				mPDFView.setBuiltInPageSlidingSpeed(5000,200);
			}
			
			// force pagenumber text to update
			setCurrentPageTv(mPDFView.getCurrentPage());
		}
	}

	public void quit(View v) 
	{	
		finish();
	}

	// GO TO THE FIRST PAGE OF THE DOCUMENT
	public void goFirst(View v) 
	{
		// Each navigation handler raises pageChange before moving, so the viewer's next callback
		// updates the label.
		pageChange = true;
		mPDFView.gotoFirstPage();
	}

	// GO BACK ONE PAGE
	public void goBack(View v) 
	{
		pageChange = true;
		mPDFView.gotoPreviousPage();
	}

	// GO FORWARD ONE PAGE
	public void goNext(View v) 
	{
		pageChange = true;
		mPDFView.gotoNextPage();
	}

	// GO TO THE LAST PAGE IN THE DOCUMENT
	public void goLast(View v) 
	{
		pageChange = true;
		mPDFView.gotoLastPage();
	}

	/**
	 * Simulates a long click on the clicked view; for the menu button, which is registered for a
	 * context menu, this opens that menu.
	 */
	public void openMenu(View v)
	{
		v.performLongClick();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) 
	{
		// Inflates the menu, then relabels the header and each item in the application's language.
		// Every id looked up must exist in the menu resource, because the items are used without a
		// null check.
		super.onCreateContextMenu(menu, v, menuInfo);
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ps_menu, menu);	
		menu.setHeaderTitle(application.getLanguage().selectanoption);
		
		MenuItem item = menu.findItem(R.id.ps_menu_item_pages);
		item.setTitle(application.getLanguage().pages);
		
		item = menu.findItem(R.id.ps_menu_item_share);
		item.setTitle(application.getLanguage().share);
		
		item = menu.findItem(R.id.ps_menu_item_save);
		item.setTitle(application.getLanguage().save);
		
		item = menu.findItem(R.id.ps_menu_item_search);
		item.setTitle(application.getLanguage().search);
		
		item = menu.findItem(R.id.ps_menu_item_share_facebook);
		item.setTitle(application.getLanguage().facebook);
		
		item = menu.findItem(R.id.ps_menu_item_share_twitter);
		item.setTitle(application.getLanguage().twitter);
		
		item = menu.findItem(R.id.ps_menu_item_share_email);
		item.setTitle(application.getLanguage().email);
		
		item = menu.findItem(R.id.ps_menu_item_save_edition);
		item.setTitle(application.getLanguage().downloadedition);
		
		item = menu.findItem(R.id.ps_menu_item_save_page);
		item.setTitle(application.getLanguage().downloadpage);
	}
	
	/**
	 * The hardware menu key opens the context menu through a long click on the menu button, in
	 * addition to the default options handling.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		if(menuButton != null)
			menuButton.performLongClick();
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return super.onOptionsItemSelected(item);	
	}
	
	public void openPagesDialog(View v)
	{
		Intent pagesDialogIntent = new Intent(context, PS_PagesDialog.class);
		pagesDialogIntent.putExtra("eid", editionGuid);
		pagesDialogIntent.putExtra("pageCount", pageCount);
		
		startActivityForResult(pagesDialogIntent, PS_PagesDialog.PAGES_RESULT_CODE);
	}
	
	public void openPageNumberDialog(View v)
	{
		Intent pageNumDialogIntent = new Intent(context, PS_PageNumberDialog.class);
		pageNumDialogIntent.putExtra("pageCount", pageCount);
		
		startActivityForResult(pageNumDialogIntent, PS_PageNumberDialog.RESULT_CODE);
	}
	
	private FacebookWrapper facebookWrapper;
	
	final static int SHARE_VIA_FACEBOOK = 1;
	final static int SHARE_VIA_TWITTER = 2;
	final static int SHARE_VIA_EMAIL = 3;
	final static int DOWNLOAD_EDITION = 4;
	final static int DOWNLOAD_PAGE = 5;
	
	/**
	 * The share link, app name, thumbnail address, description and email body are built before the
	 * item is known, so every selection needs edition and publication to be set. Saving and the
	 * pages dialog work offline, and the share parent item does nothing. Facebook, Twitter, email
	 * and search need a network; without one a toast explains why, with its own text for search.
	 * The event is always reported as handled.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{	
		String link = PS_Sollario.generateShareUrl(editionGuid, mPDFView.getCurrentPage());
				
		String appName = application.getPubName(publication);
		String thumb = "http://images.example/get_image.aspx?h=200&eid=" + editionGuid;
		String description = application.getShareText(edition.name);		
		String emailBody = application.getGetEmailBody(appName, edition.name, link);
				
		int itemId = item.getItemId();
		if (itemId == R.id.ps_menu_item_save_edition)
		{
			application.getDownloadManager().downloadEdition(edition, context);
		}
		else if (itemId == R.id.ps_menu_item_save_page)
		{
			final int pageNum = mPDFView.getCurrentPage();
			application.getDownloadManager().savePage(edition.editionguid+"_"+pageNum, edition.editionguid, edition.pubguid, pageNum, edition.name);
		}
		else if (itemId == R.id.ps_menu_item_pages)
		{
			openPagesDialog(null);
		}
		else if (itemId != R.id.ps_menu_item_share)
		{
			// check for share options if network connection is available
			if(application.isNetworkAvailable())
			{
				if (itemId == R.id.ps_menu_item_share_facebook)
				{
					application.trackFacebookShare(publicationGuid, editionGuid, mPDFView.getCurrentPage());
					
					if(facebookWrapper == null)
					{
						// The Facebook wrapper is created once and kept, because onActivityResult
						// forwards unmatched results to it.
						facebookWrapper = new FacebookWrapper(application.getFacebookAPIKey());
					}
				
					facebookWrapper.share(context, link, thumb, description, appName);
				}
				else if (itemId == R.id.ps_menu_item_share_twitter)
				{
					// The link is shortened first, and tracking and posting happen only in the
					// callback that receives the short URL. When the override_twitter_size string
					// is "true", the wrapper flag is false; otherwise the flag is true on phones
					// and false on tablets.
					new BitLyTask(link, new BitLyTask.BitLyListener() {
						
						@Override
						public void finished(String url) {
							application.trackTwitterShare(publicationGuid, editionGuid, mPDFView.getCurrentPage());
							String post = application.getTwitterShareText(url, edition.name);
							TwitterWrapper twitter;
							String twitterOverride = getString(R.string.override_twitter_size);
							if(twitterOverride.equalsIgnoreCase("true"))
							{
								twitter = new TwitterWrapper(context, false, application.getTwitterAPIKey(), application.getTwitterAPISecret());
							}
							else
							{
								twitter = new TwitterWrapper(context, !application.isTab, application.getTwitterAPIKey(), application.getTwitterAPISecret());
							}
							twitter.post(context, post);		
						}
					}).execute();
				}
				else if (itemId == R.id.ps_menu_item_share_email)
				{
					application.trackEmailShare(publicationGuid, editionGuid, mPDFView.getCurrentPage());
					try 
					{
						// If no app can handle the send intent, startActivity throws
						// ActivityNotFoundException, which the catch below turns into a short
						// toast.
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("application/octet-stream");
						intent.putExtra(Intent.EXTRA_SUBJECT, description);
						intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody
								+ "<p>"
								+ context.getString(R.string.SentByApp)
								+ "</p>"));
						context.startActivity(intent);
					} 
					catch (Exception ex) 
					{
						ex.printStackTrace();
						Toast.makeText(context, "No email client found for this feature", Toast.LENGTH_SHORT).show();
					}
				}
				else if (itemId == R.id.ps_menu_item_search)
				{
					openSearch(null);
				}
			}
			else
			{					
				Toast.makeText(this, itemId == R.id.ps_menu_item_search
						? "Connection error: An internet connection is required to search this page."
						: "No Internet: You can only read saved articles and downloads offline.", Toast.LENGTH_LONG).show();
			}
		}
		
		return true;
	}
	
	/**
	 * Opens the search screen with a preset term; its result comes back under SEARCH_RESULT_CODE.
	 */
	protected void openSearchStr(String term)
	{
		Intent searchIntent = new Intent(context, PS_SearchBox.class);
		searchIntent.putExtra("eid", editionGuid);
		searchIntent.putExtra("term", term);
		
		startActivityForResult(searchIntent, PS_SearchBox.SEARCH_RESULT_CODE);
	}
	
	public void openSearch(View v) 
	{
		// Opens the search screen for this edition with no preset term.
		Intent searchIntent = new Intent(context, PS_SearchBox.class);
		searchIntent.putExtra("eid", editionGuid);
		
		startActivityForResult(searchIntent, PS_SearchBox.SEARCH_RESULT_CODE);
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// The search, pages and page-number screens each return a pnum extra, which is sent to
		// goToPage; a missing pnum reads as 0 from the Bundle. Any other request code goes to the
		// Facebook wrapper, if one has been created.
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == PS_SearchBox.SEARCH_RESULT_CODE)
		{
			if(data != null)
			{		
				Bundle extras = data.getExtras();
				if(extras != null)
				{
					String eid = extras.getString("eid");
					int pnum = extras.getInt("pnum");
					
					goToPage(pnum);
				}
				
			}
		}
		else if (requestCode == PS_PagesDialog.PAGES_RESULT_CODE)
		{
			if(data != null)
			{		
				Bundle extras = data.getExtras();
				if(extras != null)
				{
					int pnum = extras.getInt("pnum");
					goToPage(pnum);
				}
			}
		}
		else if (requestCode == PS_PageNumberDialog.RESULT_CODE)
		{
			if(data != null)
			{		
				Bundle extras = data.getExtras();
				if(extras != null)
				{
					int pnum = extras.getInt("pnum");
					goToPage(pnum);
				}
			}
		}
		else if(facebookWrapper != null)
		{
			facebookWrapper.onComplete(requestCode, resultCode, data);
		}
		
	}

	/**
	 * Raises pageChange so the label follows the jump once the viewer reports it.
	 */
	protected void goToPage(int pnum)
	{
		pageChange = true;
		mPDFView.gotoPage(pnum);
	}
	
	/**
	 * Opens the search screen and still returns the default answer from Activity.
	 */
	@Override
	public boolean onSearchRequested() 
	{
		openSearch(null);
		return super.onSearchRequested();
	}
			
	
	@Override
	protected void onDestroy()
	{
		// Pending delayed work is removed first, so no posted setup, load or poll runs against the
		// destroyed viewer. After the viewer is destroyed, the cache directory is cleaned in the
		// background and PDFNet is shut down, matching its initialisation in onCreate.
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		
		if (mPDFView != null) {
			mPDFView.destroy();
			mPDFView = null;
			System.gc();
		}
		
		// clean the cache directory
		new PS_CacheCleaner(getApplicationContext()).execute() ;
		
		context = null;
		application = null;
		PDFNet.terminate();

	}

	public interface RenderFinishedListener
	{
		public void finished();
	}


	@Override
	public void onBackPressed() {
		// Back is passed to the tab host; with no parent, the key does nothing.
		if(getParent() != null)
		{
			getParent().onBackPressed();
		}
	}
	
}
