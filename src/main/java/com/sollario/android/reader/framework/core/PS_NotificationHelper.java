/*
 * Posts and clears one ongoing status bar notification for the running download. Each
 * progressUpdate call builds the whole notification again from the download manager's current
 * edition and the given percentage. It always posts under the same id, so each call replaces the
 * one before it. finished and cancelled remove the notification by that id.
 */
package com.sollario.android.reader.framework.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.sql.models.PS_EditionModel;

/**
 * Shows the running download's progress in the status bar (layout ps_status_bar_download_progress);
 * the application sets it as the download manager's current download listener.
 */
public class PS_NotificationHelper implements PS_Sollario.DownloaderListener {

	/**
	 * Every post and cancel uses this one id, so the download never shows more than one
	 * notification.
	 */
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL = "downloads";

	private PS_Application application;
	private NotificationManager notificationManager;

	public PS_NotificationHelper(PS_Application application){
		this.application = application;
		notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void progressUpdate(int progress) {
		// The edition's name is read below, so a current download must be set whenever progress is
		// reported.
		PS_EditionModel edition = application.getDownloadManager().getCurrentdownload();
		RemoteViews views = new RemoteViews(application.getPackageName(), R.layout.ps_status_bar_download_progress);
		views.setImageViewResource(R.id.status_icon, R.drawable.downloads_icon);
		views.setTextViewText(R.id.status_text, application.getLanguage().downloading + " " + edition.name + " " + progress + "%");
		// The maximum is 100 with progress as the current value, so progress is taken as a
		// percentage from 0 to 100; false makes the bar determinate.
		views.setProgressBar(R.id.status_progress, 100, progress, false);
		Notification.Builder builder;
		// From Android O a notification must name a channel; creating a channel that already
		// exists on every update leaves it in place.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL, application.getLanguage().downloads, NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(application, CHANNEL);
		}
		else
			builder = new Notification.Builder(application);
		notificationManager.notify(NOTIFICATION_ID, builder.setSmallIcon(R.drawable.downloads_icon).setContent(views).setOngoing(true).build());
	}

	@Override
	public void finished() {
		notificationManager.cancel(NOTIFICATION_ID);
	}

	@Override
	public void cancelled() {
		notificationManager.cancel(NOTIFICATION_ID);
	}
}
