/*
 * Shows a splash screen while it readies the app, then hands over to the application's tab host
 * activity. onCreate calls tryBoot, which renders cached settings at once; when there are no
 * cached settings, initialize downloads them under a progress dialog and calls tryBoot again.
 * Dynamic apps download fresh settings and their images through loadNewSettings, and every path
 * continues through preLoadFeeds to launch. Each network failure ends in initializeError, whose
 * Retry restarts initialize. The flags usesCustomSplash and loaded, and the two splash URLs, are
 * shared between these steps and decide what the callbacks still draw.
 */
package com.sollario.android.reader.framework.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.core.PS_Counter;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.core.PS_Resource;
import com.sollario.android.reader.framework.download.PS_BitmapRetriever;
import com.sollario.android.reader.framework.download.PS_HttpRetriever;
import com.sollario.android.reader.framework.xml.PS_XmlParser;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/*
 * File: Splashscreen
 * Purpose: Used to load application updates and render the splashscreen
 */
public class PS_Splashscreen extends PS_Activity{	
	//Members
    protected PS_Application application;
    /**
     * Set once the tab host has been started; after that, initializeError, setBgColour and the
     * logo runnable stop changing the splash.
     */
    protected boolean loaded = false;
    
    /**
     * Set by boot when the platform's opening-screen URL is longer than one character; it gates
     * loadCustomSplash and makes finish send the kill broadcast.
     */
    boolean usesCustomSplash = false;
    
    /**
     * landURL falls back to portURL, and loadNewSettings downloads each non-null URL as
     * splash_port.png or land_port.png.
     */
    private String portURL = null;
    private String landURL = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // When the intent carries the brought-to-front bit, an instance is already running, so
        // this one closes without booting.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            finish();
        }else{
        	// setOrientation and setLanguage read application, so it must be assigned first, and
        	// setLanguage needs the layout set before it looks up views.
        	application = (PS_Application)getApplication();
            
			   //Set orientation
			   setOrientation();
			   
			   //Set full screen
			   if(application.isMidTab){
				   // Sets the flag on every mid-size tablet, whatever the fullscreen resource in
				   // PS_Activity says.
				   setFullScreen();
			   }
			   
			   //Set layout
			   setContentView(R.layout.ps_splashscreen);
			   
			   //Set Language
			   setLanguage();
			   
			   //Attempt to boot the app with the cached app settings
			   tryBoot();
        }
    }
	
	protected void setFullScreen(){
		//Hide the status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		
	}
	
	protected void setOrientation(){
		//Lock phones to portrait
        if(!application.isTab){
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}		
	}
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		application = null;

	}
	
    protected void setLanguage() {
    	final TextView tv = (TextView)findViewById(R.id.splash_tv_1);
    	if (tv != null) {
    		// The null checks let a layout without these text views still boot.
    		tv.setText(application.getLanguage().pleasewait);
    	}
    	TextView tv2 = (TextView)findViewById(R.id.splash_tv_2);
    	if (tv2 != null) {
    		tv2.setText(application.getLanguage().loading + "...");
    	}
    }
    
    protected void tryBoot(){
    	// tryBoot is also reached from the initialize callback, so a finished activity, for
    	// example after Cancel in the error dialog, boots nothing.
    	if(!isFinishing()){
			//Apply cached app settings (if they exist)
			PS_AppSettings appSettings = application.getAppSettingsManager().getAppSettings();
			if(appSettings != null){
				boot(appSettings);
				loadLogoImg(appSettings);
				setTextColors();
				
				//Load settings if the app is dynamic
				if(appSettings.isDynamic){
					// Dynamic apps show the cached look first, then wait for fresh settings and
					// their images before loading publications; only a failed settings download
					// stops the start.
					loadNewSettings(new PS_Sollario.GenericListener(){
						@Override
						public void finished() {
							preLoadFeeds();
							appSettingsLoaded();
						}
						
						@Override
						public void cancelled() {
							initializeError();				
						}
					});
				}else{
					// Static apps skip the settings download and go straight to the publications.
					preLoadFeeds();
				}				
			}else{
				//No cached settings: initialize from the network
				initialize();
			}
    	}
	}
    
    protected void preLoadFeeds(){
    	if(!isFinishing()){
    		// The publications XML must arrive before launch; on failure, Retry in the error
    		// dialog reruns the whole initialize path.
    		application.downloadPublicationsXml(new PS_Sollario.GenericListener() {
				
				@Override
				public void finished() {
					tryLaunch();
				}
				
				@Override
				public void cancelled() {
					initializeError();	
				}
			});
		}
    }
    
    protected void tryLaunch(){
    	// Protected hook: a subclass can delay or replace the launch, while the base class
    	// launches at once.
    	launch();
    }
    
    public void launch(){
    	if(!isFinishing()){
    		//Tell the application the app is ready
			application.appReady();
			
			//Launch app into tabhost activity
			Intent intent = new Intent(this, application.getTabHostActivity());
			startActivity(intent);
			// Set after startActivity so a late failure callback no longer opens the error dialog
			// over the handed-off app.
			loaded = true;
			this.finish();
    	}
    }
    
    @Override
    public void finish() {
    	super.finish();
    	// The broadcast goes out on every finish with a custom splash, including Cancel and Back,
    	// so local receivers for that action close too.
    	if(usesCustomSplash){
    		LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
    		bm.sendBroadcast(new Intent(PS_FullPageAd.SPLASH_KILL_INTENT));
    	}
    }
    
    protected void boot(final PS_AppSettings appSettings){
    	if (appSettings.bgColour != null) {
        	setBgColour(appSettings.bgColour);
        }
        
        // A null or "no" (any case) hides the logo, while any other value shows it.
        if (appSettings.showlogo != null && !appSettings.showlogo.equalsIgnoreCase("no")) {
	        loadLogoImg(appSettings);
        }

        // Cleared on each boot so settings without opening-screen URLs drop the custom splash.
        usesCustomSplash = false;
        if(application.isTab){
            // A length above one means a one-character URL counts as absent: "x" gives no custom
            // splash, a full URL does.
            if(appSettings.openingscreenurlIPad != null && appSettings.openingscreenurlIPad.length() > 1){
            	usesCustomSplash = true;
            	portURL = appSettings.openingscreenurlIPad;
            	// With only the portrait URL set, both orientation files are downloaded from that
            	// same URL.
            	landURL = portURL;
            	if(appSettings.openingscreenurlIPadLand != null && appSettings.openingscreenurlIPadLand.length() > 1){
            		landURL = appSettings.openingscreenurlIPadLand;
            	}
            	
            }
        }else{
        	if(appSettings.openingscreenurlIPhone != null && appSettings.openingscreenurlIPhone.length() > 1){
            	usesCustomSplash = true;
            	portURL = appSettings.openingscreenurlIPhone;
            	landURL = portURL;
            	if(appSettings.openingscreenurlIPhoneLand != null && appSettings.openingscreenurlIPhoneLand.length() > 1){
            		landURL = appSettings.openingscreenurlIPhoneLand;
            	}
            }
        }
        
        //Load custom splash if it exists
        if(usesCustomSplash){
     	   // Only a file saved by an earlier download can show now; after a fresh download, the
     	   // counter's finished calls loadCustomSplash again.
     	   loadCustomSplash();
        }
    }
    
    
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	// Picks the image for the new orientation, and does nothing when no custom splash is in
    	// use.
    	loadCustomSplash();
    }
    
    protected void loadCustomSplash(){
    	if(usesCustomSplash){
    		String fileUri;
    		final Bitmap bm;
    		
    		// Any orientation other than portrait, including square or undefined, uses the
    		// landscape file.
    		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
    			fileUri = this.getFilesDir() + "/resources/splash_port.png";
    		}else{
    			fileUri = this.getFilesDir() + "/resources/land_port.png";
    		}
    		
    		bm = getBitmap(fileUri);
    		if(bm != null){
    			//Create fullscreen imageview
    			runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    					setContentView(R.layout.ps_custom_splash);
    			        ImageView iv = (ImageView)findViewById(R.id.iv_custom_splash);
    		        	iv.setImageBitmap(bm);					
    				}
    			});
    	        
    	   }
       }
    }
    
    protected void loadNewSettings(final PS_Sollario.GenericListener listener){
    	PS_HttpRetriever httpRetriever = new PS_HttpRetriever(this, application.getAppSettingsURL(),
			new PS_HttpRetriever.HttpRetrieverListener() {
				@Override
				public void finished(String response) {
					// A response that arrives while finishing is dropped and the listener is never
					// called.
					if(!isFinishing()){
						PS_XmlParser parser = new PS_XmlParser();
						final PS_AppSettings appSettings = parser.parseAppSettingsResponse(response);	
						
						//Set the app settings
						application.getAppSettingsManager().setAppSettings(appSettings);
						if(appSettings.bgColour != null){
			        	 	setBgColour(appSettings.bgColour);
						}
						
						//Collect all resources to download under a single counter
						final ArrayList<PS_Resource> resources = new ArrayList<PS_Resource>();
						// Only "yes" in any case adds headers. Tablets always add both sizes, and
						// phones prefer the Ret variant whenever it is non-null.
						if(appSettings.showHeader != null && appSettings.showHeader.equalsIgnoreCase("yes")){
							if(application.isTab){
			    				resources.add(new PS_Resource(appSettings.LogoPortTablet, "header_port.jpg"));
			    				resources.add(new PS_Resource(appSettings.LogoLandTablet, "header_land.jpg"));
			    			}else{
			    				if(appSettings.LogoPortPhoneRet != null){
			    					resources.add(new PS_Resource(appSettings.LogoPortPhoneRet, "header_port.jpg"));
			    				}else{
			    					resources.add(new PS_Resource(appSettings.LogoPortPhone, "header_port.jpg"));
			    				}
			    				
			    				if(appSettings.LogoLandPhoneRet != null){
			    					resources.add(new PS_Resource(appSettings.LogoLandPhoneRet, "header_land.jpg"));
			    				}else{
			    					resources.add(new PS_Resource(appSettings.LogoLandPhone, "header_land.jpg"));
			    				}
			    			}
			    	     }
		    			
		    			//Logo, placeholder and splash images
		    			if(appSettings.brandlogo != null && appSettings.brandlogo.length() > 0 &&
		    					appSettings.showlogo != null && appSettings.showlogo.equalsIgnoreCase("yes")){
		    				resources.add(new PS_Resource(appSettings.brandlogo, "logo.jpg"));
		    			}
		    			
		    			if(appSettings.placeholderimage != null && appSettings.placeholderimage.length() > 0){
		    				resources.add(new PS_Resource(appSettings.placeholderimage, "placeholder.png"));
		    			}
		    			
		    			// These URLs come from the last boot of cached settings, not from the
		    			// response just parsed; on a first start with no cache they are null, so
		    			// no splash images are fetched.
		    			if(portURL != null){
		    				resources.add(new PS_Resource(portURL, "splash_port.png"));
			            }
                   
			            if(landURL != null){
			            	resources.add(new PS_Resource(landURL, "land_port.png"));
			            }
                   
			            // Each retrieveResource decrements once, on success or on a cancelled
			            // download, unless the activity is finishing; finished redraws the logo
			            // and custom splash from the new files.
			            final PS_Counter counter = new PS_Counter(resources.size(),  new PS_Sollario.GenericListener() {
							
							@Override
							public void finished() {
								loadLogoImg(appSettings);
								loadCustomSplash();
								listener.finished();
							}
							
							@Override
							public void cancelled() {
								// Either outcome lets the boot go on, so missing images never
								// block launch.
								listener.finished();
									
							}
						});
					    	                   
					  //Commence download of resources
		    		  for(PS_Resource res : resources){
		    			  retrieveResource(res, counter);
		    		  }
				}
			}
			
			@Override
			public void cancelled() {
				// A failed settings download shows the retry dialog and never calls the listener.
				initializeError();
			}
		}
	);
	// RUN IT!
	httpRetriever.execute();
    }
    
    protected void retrieveResource(final PS_Resource resource, final PS_Counter counter){
    	// mkdirs does nothing when the folder already exists.
    	final String folderPath = this.getFilesDir() + "/resources";
    	File folder = new File(folderPath);
    	folder.mkdirs();
    	
    	PS_BitmapRetriever bitmapRetriever = new PS_BitmapRetriever(resource.url, new PS_BitmapRetriever.BitmapRetrieverListener() {
			@Override
			public void finished(Bitmap bitmap) {
				// While finishing, the bitmap is neither written nor counted.
				if(!isFinishing()){
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			        // PNG is lossless, so Android ignores the quality value of 40, and files named
			        // .jpg hold PNG data, which BitmapFactory decodes from content.
			        bitmap.compress(Bitmap.CompressFormat.PNG, 40, bytes);
			         
			        //Write it to the device
			        try {
						File file = new File(folderPath + "/" + resource.filePath);
						// An existing file stays; FileOutputStream truncates it, so the new image
						// replaces the old one.
						file.createNewFile();
						//write the bytes in file
						FileOutputStream fo = new FileOutputStream(file);
						fo.write(bytes.toByteArray());
						fo.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
			        
			        // Write errors are only logged and still count, so later reads get the old
			        // image or null.
			        counter.dec();
				}
			}
			
			@Override
			public void cancelled() {
				// A failed download still counts toward the total.
				counter.dec();
			}
		});
		bitmapRetriever.execute();
    }
    
    protected void initialize(){
    	// Both outcomes cancel the dialog before moving on.
    	final ProgressDialog progressDialog = new ProgressDialog(this);  
        progressDialog.setMessage(application.getLanguage().initializing);  
        progressDialog.show();  
        
        //Download app settings
        loadNewSettings(new PS_Sollario.GenericListener() {
			@Override
			public void finished() {
				if(progressDialog != null){
        			progressDialog.cancel();
        		}
				
				// Boots from the settings loadNewSettings just stored; appSettingsLoaded then
				// gives subclasses their hook.
				tryBoot();	
				appSettingsLoaded();
			}
			
			@Override
			public void cancelled() {
				if(progressDialog != null){
        			progressDialog.cancel();
        		}
				initializeError();				
			}
		});
    }
    
    //Overridable method
    protected void appSettingsLoaded(){
    	
    }
    
    protected void initializeError(){
    	// Once launched or finishing, failures stay silent. Retry runs initialize again with a new
    	// progress dialog, and Cancel closes the splash.
    	if(!loaded && !isFinishing()){
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage("A problem occurred. Check your network connection.")
	    	       .setCancelable(false)
	    	       .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	        	    dialog.cancel();
	    	                initialize();
	    	           }
	    	       })
	    	       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	                dialog.cancel();
	    	                finish();
	    	           }
	    	       });
	    	AlertDialog alert = builder.create();
	    	alert.show();
    	}
    	
    }
    
    protected void setBgColour(final String bgColour) {
        if(!loaded){
	        final View view = findViewById(R.id.splash_background);
	        if(view != null){
	        	// Posted to the view because download callbacks call this method.
	        	view.post(new Runnable() {
					@Override
					public void run() {
						view.setBackgroundColor(PS_Sollario.getColourCode(bgColour));
					}
				});
	        }
        }
    }
    
    /**
     * Returns null on a missing file, a read error or OutOfMemoryError, and callers check for
     * null.
     */
    protected Bitmap getBitmap(String fileUri){
    	Bitmap bitmap = null;
    	
    	try {
			File file = new File(fileUri);
            FileInputStream fis = new FileInputStream(file);
             
			BitmapFactory.Options bfOptions=new BitmapFactory.Options();
            bfOptions.inDither=false;                     //Disable Dithering mode
            bfOptions.inPurgeable=true;                 //Tell to gc that whether it needs free memory, the Bitmap can be cleared
            bfOptions.inInputShareable=true;             //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
            
            if(fis != null){
            	bitmap = BitmapFactory.decodeStream(fis, null, bfOptions);
            	fis.close();
            }
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
    	return bitmap;
    }
    
    protected void loadLogoImg(final PS_AppSettings appSettings) {
    	// As in boot, only settings whose showlogo is set and not "no" load the logo.
    	if(appSettings.showlogo == null || appSettings.showlogo.equalsIgnoreCase("no")){
    		return;
    	}
    	final ImageView view = (ImageView)findViewById(R.id.splash_logo);
    	if(view != null){
    		view.post(new Runnable() {
				@Override
				public void run() {
					// Dynamic apps show the downloaded logo.jpg and static apps show the bundled
					// drawable; when the file cannot be decoded, the view keeps its current image.
					if(appSettings.isDynamic){
						if(!loaded){
					    	Bitmap bm = getBitmap(getFilesDir() + "/resources/logo.jpg");
							if(bm != null){
								view.setImageBitmap(bm);
							}
						}
					}else{
						view.setImageResource(R.drawable.ps_splash_logo);
					}
				}
			});
    	}
	}
    
    protected void setTextColors(){
    	final TextView tv = (TextView)findViewById(R.id.splash_tv_1);
    	if(tv != null){
    		tv.post(new Runnable() {
				@Override
				public void run() {
					// The colour is read from the application when the runnable runs, not when it
					// is posted.
					tv.setTextColor(application.getTextColor());
				}
			});
    	}
    	final TextView tv2 = (TextView)findViewById(R.id.splash_tv_2);
    	if(tv2 != null){
    		tv2.post(new Runnable() {
				@Override
				public void run() {
					tv2.setTextColor(application.getTextColor());
				}
			});
    	}
    }
    
    @Override
    public void onBackPressed() {
    	// Back goes through the finish override, so a custom splash also gets its kill broadcast.
    	this.finish();
    }
}
