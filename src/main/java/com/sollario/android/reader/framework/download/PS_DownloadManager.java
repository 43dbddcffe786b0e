/*
 * Keeps a queue of edition downloads in a local database and runs at most one retriever at a time.
 * When a download finishes or is interrupted, the next queued edition is started. After each
 * database change the cached savedEditions map is reloaded and every registered db listener is
 * told through notifiyDataChanged. A download starts only after a permission request succeeds,
 * unless the caller passes accessGranted. The retriever's callbacks write progress to the database
 * and forward it to the current download listener and the edition listeners. removeAll with a
 * download running only sets clearMode, and the wipe happens when tryStartDownload next runs.
 */
package com.sollario.android.reader.framework.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.sollario.android.reader.framework.core.IndexedHashMap;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.core.PS_NotificationHelper;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.sql.PS_EditionDataSource;
import com.sollario.android.reader.framework.sql.models.PS_EditionModel;
import com.sollario.android.reader.framework.sql.models.PS_PageModel;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;
import com.sollario.subscriptionsdk.PS_Misc;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PS_DownloadManager {
	
	/**
	 * Keyed by tag, so adding a second listener under the same tag replaces the first. Listeners
	 * are called in insertion order.
	 */
	private LinkedHashMap<String, PS_Sollario.GenericListener>dbListeners = new LinkedHashMap<String, PS_Sollario.GenericListener>();
	
	/**
	 * A snapshot of the database rows, reloaded after every write. Both getEditionToDownload
	 * overloads scan it in its iteration order.
	 */
	IndexedHashMap<String, PS_EditionModel> savedEditions;

	/**
	 * Non-null exactly while a download runs. doDownload refuses to start another while it is set,
	 * and prepareNextDownload clears it.
	 */
	PS_PDFRetrieverFull downloader;
	
	protected PS_EditionDataSource editionDataSource;
	
	protected Context context;
	protected PS_Application application;
	/**
	 * Set by removeAll while a retriever is running. The next tryStartDownload clears it and wipes
	 * the queue instead of starting a download.
	 */
	private boolean clearMode = false;
	
	public PS_EditionDataSource getEditionDataSource(){
		return editionDataSource;
	}

	/**
	 * Opens the data source at once and loads the snapshot, so every other method assumes both are
	 * ready.
	 */
	public PS_DownloadManager(PS_Application application, PS_NotificationHelper notificationHelper){
		this.application = application;
		this.context = application;
		editionDataSource = new PS_EditionDataSource(context);
		editionDataSource.open();
		savedEditions = editionDataSource.getEditions();
	}
	
	protected PS_Sollario.DownloaderListener currentDownloadListener;
	
	public void setCurrentDownloadListener(PS_Sollario.DownloaderListener currentDownloadListener){
		this.currentDownloadListener = currentDownloadListener;
	}

	/**
	 * Fields nulled here are used elsewhere without null checks, so no other method may be called
	 * afterwards.
	 */
	public void destroy(){
		this.application = null;
		this.context = null;
		savedEditions.clear();
		savedEditions =  null;
		editionDataSource.close();
		editionDataSource = null;
		dbListeners.clear();
		dbListeners = null;
		if(downloader!=null)
			downloader.cancel(true);
		downloader = null;
	}
	
	/**
	 * Looks up the model before the data source resumes it, so the object passed on comes from the
	 * old snapshot. An unknown guid, or a state of 4 or more, gives null and nothing starts.
	 */
	public void resumeDownload(String guid){
		PS_EditionModel downloadEdition = getEditionToDownload(guid);
		editionDataSource.resumeDownload(guid);
		savedEditions = editionDataSource.getEditions();
		notifiyDataChanged();
		tryStartDownload(downloadEdition);
	}

	/**
	 * Only prompts when idle and at least one edition in the snapshot has state below 4 other than
	 * 1.
	 */
	public void tryResumeDownloads(Context context){
		if(downloader==null){
			PS_EditionModel downloadEdition = getEditionToDownload();
			if(downloadEdition!=null){
				tryResumeDownloads(context, downloadEdition);
			}
		}
	}
	
	public boolean downloadInProgress(){
		return downloader!=null;
	}
	
	public PS_EditionModel getCurrentdownload(){
		if(downloader!=null)
			return downloader.getEdition();
		else
			return null;
	}

	/**
	 * The Yes button runs a fresh queue lookup. downloadEdition only decides whether the dialog is
	 * shown.
	 */
	public void tryResumeDownloads(Context context, final PS_EditionModel downloadEdition){
		if(downloader==null){
			if(downloadEdition!=null){
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("Resume downloads?")
				       .setCancelable(false)
				       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				                tryStartDownload();
				           }
				       })
				       .setNegativeButton("No", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	protected void tryStartDownload(){
		tryStartDownload(getEditionToDownload());
	}
	
	protected void tryStartDownload(final PS_EditionModel downloadEdition){
		tryStartDownload(downloadEdition, false);
	}
	
	/**
	 * clearMode is checked first, so a pending wipe takes the place of a start. Without access the
	 * request is asynchronous, and doDownload runs only in the granted callback.
	 */
	protected void tryStartDownload(final PS_EditionModel downloadEdition, final boolean accessGranted){
		if(clearMode){
			clearMode = false;
			doRemoveAll();
		}
		else{
			if(downloadEdition!=null){
				if(accessGranted)
					doDownload(downloadEdition);
				else{
					application.requestDownloadPermission(context, downloadEdition.pubGuid, downloadEdition.guid, false, new PS_Misc.GetAccessListener(){
						@Override
						public void onAccessGranted() {
							doDownload(downloadEdition);
						}
						@Override
						public void onAccessDenied() {
							application.accessDenied(context, downloadEdition.pubGuid, downloadEdition.guid);
						}
					});
				}
			}
		}
	}
	
	/**
	 * If a retriever is already running this does nothing. The edition stays queued in the
	 * database and is picked up when the chain calls tryStartDownload.
	 */
	private void doDownload(final PS_EditionModel downloadEdition){
		if(downloader==null){
			downloadEdition.downloadProgress = 0;
			editionDataSource.startDownload(downloadEdition.guid);
			downloader = new PS_PDFRetrieverFull();
			downloader.setEdition(downloadEdition);
			downloader.setEditionDataSource(editionDataSource);
			downloader.setContext(context);
			downloader.setApplication(application);
			downloader.setProgressListener(new PS_PDFRetrieverFull.ProgressListener() {
				@Override
				public void updateProgress(Integer progress) {
					if(currentDownloadListener!=null)
						currentDownloadListener.progressUpdate(progress);
					editionDataSource.setDownloadProgress(downloadEdition.guid, progress);
					notifiyDataChanged();
				}

				@Override
				public void finished() {
					if(currentDownloadListener!=null)
						currentDownloadListener.finished();
					editionDataSource.notifyDownloadFinished(downloadEdition.guid);
					downloadFinished(downloadEdition.guid);
					notifiyDataChanged();
					tryStartDownload();
				}
				@Override
				public void interupted() {
					if(currentDownloadListener!=null)
						currentDownloadListener.cancelled();
					editionDataSource.pauseDownload(downloadEdition.guid);
					downloadInterupted();
					notifiyDataChanged();
					tryStartDownload();
				}
			});
			// downloadStarted runs only after execute, so edition listeners are told once the
			// retriever is launched.
			downloader.execute();
			downloadStarted(downloadEdition.guid);
			savedEditions = editionDataSource.getEditions();
			notifiyDataChanged();
		}
	}

	public void downloadEdition(final PS_Edition edition, final Context context){
		downloadEdition(edition, context, false);
	}
	/**
	 * With no network, the user sees a toast and no permission request is made.
	 */
	public void downloadEdition(final PS_Edition edition, final Context context, final boolean accessGranted){
		if(application.isNetworkAvailable()){
			if(accessGranted)
				doDownloadEdition(edition);
			else
				application.requestDownloadPermission(context, edition.pubguid, edition.editionguid, false, new PS_Misc.GetAccessListener(){
					@Override
					public void onAccessGranted() {
						doDownloadEdition(edition);
					}
					@Override
					public void onAccessDenied() {
						application.accessDenied(context, edition.pubguid, edition.editionguid);
					}
				});
		}
		else
			Toast.makeText(context, application.getLanguage().nonetworkconnection, 1000).show();
	}

	private void doDownloadEdition(final PS_Edition edition) {
		PS_EditionModel thisEdition = editionDataSource.getEdition(edition.editionguid);
		if(thisEdition!=null){
			// States 0, 2 and 4 only show a toast, and state 1 restarts with access already
			// granted. Any other state does nothing.
			if(thisEdition.download_state==4 || thisEdition.download_state==2 || thisEdition.download_state==0){
				// Notify downloading
				Toast.makeText(context, application.getLanguage().editionalreadyindownloads, 1000).show();
			}
			else if(thisEdition.download_state==1){
				// Restart this download
				Toast.makeText(context, application.getLanguage().downloadwillberesumed, 1000).show();
				tryStartDownload(thisEdition, true);
			}
		}
		else{
			// trackDownload and the toast happen before parsing. If edition.pages is not a number,
			// parseInt throws and no row is created.
			application.trackDownload(edition.pubguid, edition.editionguid);
			Toast.makeText(context, application.getLanguage().editionaddedtodownloadqueue, 1000).show();
			editionDataSource.createEdition(edition.editionguid, edition.pubguid, Integer.parseInt(edition.pages), edition.name);
			savedEditions = editionDataSource.getEditions();
			notifiyDataChanged();
			tryStartDownload();
		}
	}

	/**
	 * Matches the guid case-sensitively, unlike cancelDownload and pauseEdition. State 1 is
	 * accepted here.
	 */
	protected PS_EditionModel getEditionToDownload(String guid) {
		for(PS_EditionModel e : savedEditions.values()){
			if(e.guid.equals(guid) && e.download_state<4){
				return e;
			}
		}
		return null;
	}

	/**
	 * Returns the first match in iteration order. For example, states 1, 0, 2 yield the second
	 * edition.
	 */
	protected PS_EditionModel getEditionToDownload() {
		for(PS_EditionModel e : savedEditions.values()){
			if(e.download_state<4 && e.download_state != 1){
				return e;
			}
		}
		return null;
	}
	
	/**
	 * The row is deleted in every branch. A running retriever for this guid is first cancelled
	 * with false, so a running task is not interrupted.
	 */
	public void cancelDownload(String guid){
		if(downloader!=null){
			if(downloader.getEditionGuid().equalsIgnoreCase(guid)){
				downloader.cancel(false);
				deleteEdition(guid);
			}
			else{
				deleteEdition(guid);
			}
		}
		else{
			deleteEdition(guid);
		}
	}
	
	public void deleteEdition(String guid) {
		editionDataSource.deleteEdition(guid);
		savedEditions = editionDataSource.getEditions();
		notifiyDataChanged();
		editionDeleted(guid);
	}
	
	/**
	 * A running retriever for this guid is cancelled with true before its row is paused. Listeners
	 * are notified once at the end, whichever branch ran.
	 */
	public void pauseEdition(String guid){
		if(downloader!=null){
			if(downloader.getEditionGuid().equalsIgnoreCase(guid)){
				downloader.cancel(true);
				pauseQueuedItem(guid);
			}
			else{
				pauseQueuedItem(guid);
			}
		}
		else{
			pauseQueuedItem(guid);
		}
		savedEditions = editionDataSource.getEditions();
		notifiyDataChanged();
	}
	
	protected void pauseQueuedItem(String guid){
		editionDataSource.pauseDownload(guid);
		savedEditions = editionDataSource.getEditions();
	}
		
	/**
	 * Does the same work as pauseQueuedItem, and neither notifies the db listeners.
	 */
	public void pauseDownload(String guid) {
		editionDataSource.pauseDownload(guid);
		savedEditions = editionDataSource.getEditions();
	}
	
	/**
	 * Runs on every progress tick as well as on queue changes, so listeners should be cheap.
	 */
	protected void notifiyDataChanged(){
		for(PS_Sollario.GenericListener dbLlistener : dbListeners.values()){
			dbLlistener.finished();
		}
	}
	
	public void addDbListener(String tag, PS_Sollario.GenericListener dbListener){
		dbListeners.put(tag, dbListener);
	}
	
	public void removeDbListener(String tag){
		dbListeners.remove(tag);
	}
	
	/**
	 * Clearing downloader reopens doDownload's guard for the next edition.
	 */
	protected void prepareNextDownload(){
		downloader = null;
		savedEditions = editionDataSource.getEditions();
	}
	
	private ArrayList<EditionsListener> editionsListeners = new ArrayList<EditionsListener>();
	
	/**
	 * Edition listeners run before the downloader is cleared, so downloadInProgress still reports
	 * true inside editionFinished.
	 */
	protected void downloadFinished(final String editionGuid){
		for(EditionsListener editionsListener : editionsListeners){
			editionsListener.editionFinished(editionGuid);
		}
		prepareNextDownload();
	}
	
	protected void downloadInterupted(){
		prepareNextDownload();
	}

	protected void editionDeleted(final String editionGuid){
		for(EditionsListener editionsListener : editionsListeners){
			editionsListener.editionDeleted(editionGuid);
		}
	}

	protected void downloadStarted(String guid){
		for(EditionsListener editionsListener : editionsListeners){
			editionsListener.downloadStarted(guid);
		}
	}
	
	public interface EditionsListener{
		void editionFinished(String editionguid);
		void editionDeleted(String editionguid);
		void downloadStarted(String editionguid);
	}

	/**
	 * Creates the page row only if that pageguid is absent. Unlike deletePage, it does not notify
	 * the db listeners.
	 */
	public void savePage(String pageguid, String eid, String pid, int pnum, String name) {
		PS_PageModel page = editionDataSource.getPage(pageguid);
		if(page==null){
			editionDataSource.createPage(pageguid, eid, pid, pnum, name);
			Toast.makeText(context, application.getLanguage().pageaddedtodownloads, 1000).show();
		}
		else
			Toast.makeText(context, application.getLanguage().pagealreadyindownloads, 1000).show();
	}

	public void deletePage(String pageGuid) {
		editionDataSource.deletePage(pageGuid);
		Toast.makeText(context, application.getLanguage().pagedeleted, 1000).show();
		notifiyDataChanged();
	}

	/**
	 * Affects later toasts, permission requests and newly created retrievers. A running retriever
	 * keeps the context it was given.
	 */
	public void setContext(final Context context) {
		this.context = context;
	}

	public void addEditionListener(EditionsListener editionsListener) {
		editionsListeners.add(editionsListener);
	}
	
	public void removeEditionListener(EditionsListener editionsListener){
		editionsListeners.remove(editionsListener);
	}

	/**
	 * With a download running, the wipe waits for tryStartDownload to see clearMode. Otherwise it
	 * happens at once.
	 */
	public void removeAll() {
		if(downloader!=null){
			clearMode = true;
			downloader.cancel(true);
		}
		else
			doRemoveAll();		
	}

	/**
	 * Clears every row in the data source, then reloads the snapshot and notifies the db
	 * listeners, but not the edition listeners.
	 */
	private void doRemoveAll() {
		editionDataSource.removeAll();
		savedEditions = editionDataSource.getEditions();
		notifiyDataChanged();
	}
}
