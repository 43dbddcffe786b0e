/*
 * Puts thumbnail images into ImageViews from three tiers, tried in order: a weak in-memory map
 * keyed by thumb URL, a PNG file under the cache dir's thumbs folder, then a web download through
 * PS_BitmapRetriever. The public loadImage overloads choose a placeholder (default, small, a
 * cached custom drawable, or none) and all funnel into the private loadImage. pendingRequests
 * records the latest URL asked for per view, so trySetImage drops download results meant for an
 * earlier request. downloadQueue holds one retriever per view, and disk reads and writes each run
 * on a new thread.
 */
package com.sollario.android.reader.framework.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.download.PS_BitmapRetriever;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.WeakHashMap;

public class PS_ImageManager 
{
	private Bitmap defaultPlaceholder;
	/**
	 * Used instead of defaultPlaceholder when the view's tag is Boolean true; it starts as the
	 * same bitmap as defaultPlaceholder.
	 */
	private Bitmap defaultSmallPlaceholder;
	/**
	 * WeakHashMap keys are the thumb strings, so an entry can disappear once no strong reference
	 * to that string remains elsewhere.
	 */
	private WeakHashMap<String, Bitmap> mBitmaps;
	/**
	 * Custom placeholder bitmaps keyed by drawable resource id; each is decoded once and kept
	 * until destroy.
	 */
	private HashMap<Integer, Bitmap> mPlaceholders;
	
	private Context context;
	private Handler handler;
	
	public PS_ImageManager(Context context, PS_AppSettings settings)
	{
		this.context = context;
		handler = new Handler();
		mBitmaps = new WeakHashMap<String, Bitmap>();
		mPlaceholders = new HashMap<Integer, Bitmap>();
		// With no custom placeholder configured the bundled drawable is used; otherwise
		// resources/placeholder.png in the files dir is read, and a missing file falls back to the
		// bundled drawable.
		if(settings.placeholderimage == null || settings.placeholderimage.equals("")) {
			defaultPlaceholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
		} else {
			File file;
				try {
					file = new File(context.getFilesDir()+"/resources/placeholder.png");
					FileInputStream fis = new FileInputStream(file);
					
					// Initialize Bitmap Options to optimise memory use
					BitmapFactory.Options bfOptions=new BitmapFactory.Options();
					bfOptions.inDither = false;                     //Disable Dithering mode
					bfOptions.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
					bfOptions.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
					
					if (fis!=null) {
						defaultPlaceholder = BitmapFactory.decodeStream(fis,null,bfOptions);
						fis.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					defaultPlaceholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		defaultSmallPlaceholder = defaultPlaceholder;
			
	}
	public void setDefaultPlaceholder(Bitmap bmp)
	{
		this.defaultPlaceholder = bmp;
	}
	public void setDefaultSmallPlaceholder(Bitmap bmp)
	{
		this.defaultSmallPlaceholder = bmp;
	}
	/**
	 * After this, every load call fails because the maps and context are null. Downloads still
	 * running are cancelled, and disk loads still running leave the cache alone.
	 */
	public void destroy()
	{
		for (PS_BitmapRetriever retriever : downloadQueue.values()) {
			retriever.cancel(true);
		}
		// Drops any 100 ms retries that trySetImage queued on this handler.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		context = null;
		defaultPlaceholder.recycle();
		defaultPlaceholder =null;
		mBitmaps.clear();
		mBitmaps = null;
		mPlaceholders.clear();
		mPlaceholders = null;
	}
	private void setScale(final ImageView iv)
	{
		if ((Boolean) iv.getTag()==true) {
		}
	}
	public void loadImageNoPlaceHolder(ImageView iv,String thumb)
	{
		loadImage(iv, thumb,null);
	}
	public void loadImage(ImageView iv,String thumb,boolean smallPlaceHolder)
	{
		
		// A false flag leaves the view's current scale type untouched.
		if (smallPlaceHolder) {
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		// The tag carries the flag that the two-argument loadImage reads to choose the small
		// placeholder.
		iv.setTag(smallPlaceHolder);
		loadImage(iv, thumb);
	}
	public void loadImage(ImageView iv,String thumb,int customPlaceHolderDrawableId)
	{
		Bitmap placeHolderBitmap = null;
		// Example: two calls with the same drawable id decode it once; the second call reuses the
		// bitmap stored in mPlaceholders.
		if (mPlaceholders.containsKey(customPlaceHolderDrawableId))
		{
			placeHolderBitmap = mPlaceholders.get(customPlaceHolderDrawableId);
		} else {
			placeHolderBitmap = BitmapFactory.decodeResource(context.getResources(), customPlaceHolderDrawableId);
			mPlaceholders.put(customPlaceHolderDrawableId, placeHolderBitmap);
		}
		loadImage(iv, thumb,placeHolderBitmap);
	}
	public void loadImage(ImageView iv,String thumb)
	{
		// A null view is ignored; a non-null tag must be a Boolean, or the cast throws.
		if (iv!=null) {
			Boolean useSmall = false;
			if (iv.getTag()!=null) {
				useSmall = (Boolean)iv.getTag(); 
			}
			if (useSmall) {
				loadImage(iv, thumb, defaultSmallPlaceholder);
			} else {
				loadImage(iv, thumb, defaultPlaceholder);
			}
		}
	}
	
	/**
	 * Latest thumb requested per view that is still waiting on a download; entries are cleared on
	 * memory or disk hits and once a download result has been posted.
	 */
	HashMap<ImageView,String> pendingRequests = new HashMap<ImageView,String>();
	private void loadImage(ImageView iv, String thumb,Bitmap placeholder)
	{
		
		// A hit in either cache removes the view's pending entry, so a download started earlier
		// for the same view can no longer overwrite the newer image.
		if (isThumbInMemoryCache(thumb)) {
			pendingRequests.remove(iv);
			iv.setImageBitmap(loadFromMemoryCache(thumb));
		} else if (isThumbInDiskCache(thumb)) {
			pendingRequests.remove(iv);
			if (placeholder!=null) {
				iv.setImageBitmap(placeholder);
			}
			// The placeholder shows until the background decode posts its result to the view.
			loadThumbFromDiskCache(thumb,iv);
		} else {
			if (placeholder!=null) {
				iv.setImageBitmap(placeholder);
			}
			// The pending entry is recorded before the download starts so trySetImage can match
			// the result against it.
			pendingRequests.put(iv,thumb);
			getThumbFromWeb(thumb,iv);
		}
		
	}
	private void trySetImage(final ImageView iv,final String thumb,final Bitmap bitmap)
	{
		// Applies the bitmap only if this thumb is still the view's latest pending request;
		// otherwise the result is discarded.
		if (pendingRequests.containsKey(iv) && pendingRequests.get(iv).equals(thumb)) {
			if (iv.post(new Runnable()
			    {
			        public void run()
			        {
			            if (iv!=null) {
			            	iv.setImageBitmap(bitmap);
			            }
			        }
			    })) {
				pendingRequests.remove(iv);
			} else {
				// When iv.post returns false, the attempt is repeated every 100 ms through the
				// manager's handler, and the pending entry stays until a post succeeds.
				handler.postDelayed(new Runnable()
			    {
			        public void run()
			        {
			            trySetImage(iv, thumb, bitmap);
			        }
			    }, 100L);
			}
		}
	}
	
	private void saveInMemoryCache(String thumb,Bitmap bitmap)
	{
		mBitmaps.put(thumb, bitmap);
	}
	private Bitmap loadFromMemoryCache(String thumb)
	{
		return mBitmaps.get(thumb);
	}
	private boolean isThumbInMemoryCache(String thumb)
	{
		return mBitmaps.containsKey(thumb);
	}
	
	private boolean isThumbInDiskCache(String thumb)
	{
		// Any exception, including one thrown while building the path, is reported as not cached.
		boolean inCache = false;
		try {
			String filePath = getThumbPath(thumb);
			File file = new File(filePath);
			inCache = file.exists();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inCache;
	}
	private void loadThumbFromDiskCache(final String thumb,final ImageView iv)
	{
		// Decodes on a new thread per call, then posts the result back to the view's thread.
		new Thread(new Runnable() {
			public void run() {
				final Bitmap b = loadBitmapFromDisk(thumb);
				iv.post(new Runnable() {
					@Override public void run() {
						// The cache is only touched on the UI thread; a file that can't be decoded
						// is not cached, so a later request reads it again.
						if (mBitmaps != null && b != null) {
							mBitmaps.put(thumb, b);
						}
						// A null bitmap clears the view, replacing the placeholder.
						iv.setImageBitmap(b);
					}
				});
			}
		}).start();
	}
	/**
	 * Returns null when the file is missing, cannot be decoded, or decoding runs out of memory.
	 */
	private Bitmap loadBitmapFromDisk(String thumb)
	{
		Bitmap loadedBitmap = null;
		try {
			FileInputStream fis;
			fis = new FileInputStream(getThumbPath(thumb));
			// Initialize Bitmap Options to optimise memory use
			BitmapFactory.Options bfOptions=new BitmapFactory.Options();
			bfOptions.inDither = false;                     //Disable Dithering mode
			bfOptions.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
			bfOptions.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
			if (fis!=null) {
				loadedBitmap = BitmapFactory.decodeStream(fis,null,bfOptions);
				fis.close();
			}
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loadedBitmap;
	}
	
	private String getThumbPath(String thumb)
	{
		// Example: thumb "img/a.b" normalizes to "imgab", giving cacheDir/thumbs/imgab.png.
		return context.getCacheDir() + "/thumbs/" + PS_Sollario.normalizeUrl(thumb)+".png";
	}
	private void saveThumbInCache(final String thumb,final Bitmap bitmap)
	{
		new Thread(new Runnable() {
			public void run() {
				
				String folderPath = context.getCacheDir() + "//thumbs//";
				File folder = new File(folderPath);
				// The folder is created before the file, as createNewFile fails when the parent
				// directory is missing.
				folder.mkdirs();
				
				String fileName = getThumbPath(thumb);
				FileOutputStream fos = null;
				
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				int compression = 40;
				// PNG is lossless, so the quality value of 40 is ignored by compress; the whole
				// image is encoded into memory before writing.
				bitmap.compress(Bitmap.CompressFormat.PNG, compression, bytes);
				try {
					File file = new File(fileName);
					file.createNewFile();
					fos = new FileOutputStream(fileName);
					fos.write(bytes.toByteArray()); 
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		}).start();
		
	}
	/**
	 * At most one retriever per view; a new request for the same view cancels the previous one.
	 */
	private HashMap<ImageView, PS_BitmapRetriever> downloadQueue = new HashMap<ImageView, PS_BitmapRetriever>();
	private void getThumbFromWeb(final String thumb,final ImageView iv)
	{
	    if (downloadQueue.get(iv)!=null) {
	    	downloadQueue.get(iv).cancel(true);
	    }
		PS_BitmapRetriever bitmapRetriever = new PS_BitmapRetriever(thumb,new PS_BitmapRetriever.BitmapRetrieverListener() {

			@Override
			public void finished(final Bitmap bitmap) {
			    // The entry is removed in both finished and cancelled, so the queue only holds
			    // downloads still in progress.
			    downloadQueue.remove(iv);
				// The bitmap is cached in memory first, then applied only if the view still wants
				// this thumb, then written to disk on a background thread.
				mBitmaps.put(thumb, bitmap);
				trySetImage(iv, thumb, bitmap);
				saveThumbInCache(thumb,bitmap);
			}

            @Override
            public void cancelled() {
                downloadQueue.remove(iv);
            }
		});
		downloadQueue.put(iv, bitmapRetriever);
		bitmapRetriever.execute();
	}
}
