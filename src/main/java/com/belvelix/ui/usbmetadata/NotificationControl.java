/*
 * Builds the controls of a media notification and keeps it updated, with all state held in static
 * fields shared across calls. Each setup helper puts an icon on a view in mRemoteView and attaches
 * a PendingIntent that starts MetaDataService with an integer "metaservice.command" extra, so
 * mRemoteView must be assigned before any helper runs. The pause and play helpers bind the same
 * view, so whichever runs last decides both its icon and its command. clearNotification and
 * setMessageText act on the posted notification through NOTIFY_ID and do nothing while the manager
 * or notification is still null.
 */
package com.belvelix.ui.usbmetadata;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.belvelix.imationlink.R;

import java.util.Calendar;

public class NotificationControl {
	private final static boolean ENABLE = false;
	/**
	 * Derived from String.hashCode of a fixed literal, which the language defines exactly, so the
	 * id is the same on every run and cancel and notify always address the same notification.
	 */
	private final static int NOTIFY_ID = "ILNotificationControl".hashCode();
	/**
	 * Each button gets its own request code because PendingIntent matching ignores extras; with
	 * one shared code the four service intents would match, and FLAG_UPDATE_CURRENT would let the
	 * last button's command overwrite the others.
	 */
	private static final int RC_PAUSE = 0;
	private static final int RC_STOP = 1;
	private static final int RC_PLAY = 2;
	private static final int RC_CLOSE = 3;
	public static RemoteViews mRemoteView;
	public static NotificationManager myNotiManager;
	public static Notification mNotification;
	
	public static void initNotification(Context c, int state) {
	}

	private static void setupPauseBtn(Context c) {
		mRemoteView.setImageViewResource(R.id.IView_PauseAndPlay, R.drawable.music_nowplaying_pauseicon);
        Intent intentPlay = new Intent(c, MetaDataService.class);
        intentPlay.putExtra("metaservice.command", 2);
        PendingIntent playIntent = PendingIntent.getService(c, RC_PAUSE, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT); 
        mRemoteView.setOnClickPendingIntent(R.id.IView_PauseAndPlay, playIntent);
	}
	
	private static void setupStopBtn(Context c) {
		mRemoteView.setImageViewResource(R.id.IView_Stop, R.drawable.music_stop_normal);
        Intent intentStop = new Intent(c, MetaDataService.class);
        intentStop.putExtra("metaservice.command", 0);
        PendingIntent stopIntent = PendingIntent.getService(c, RC_STOP, intentStop, PendingIntent.FLAG_UPDATE_CURRENT); 
        mRemoteView.setOnClickPendingIntent(R.id.IView_Stop, stopIntent);
	}
	
	private static void setupPlayBtn(Context c) {
		mRemoteView.setImageViewResource(R.id.IView_PauseAndPlay, R.drawable.music_nowplaying_playicon);
        Intent intentPlay = new Intent(c, MetaDataService.class);
        intentPlay.putExtra("metaservice.command", 1);
        PendingIntent playIntent = PendingIntent.getService(c, RC_PLAY, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT); 
        mRemoteView.setOnClickPendingIntent(R.id.IView_PauseAndPlay, playIntent);
	}
	
	private static void setupCloseBtn(Context c) {
		mRemoteView.setImageViewResource(R.id.IView_Close, R.drawable.icon_close);
        Intent intentClose = new Intent(c, MetaDataService.class);
        intentClose.putExtra("metaservice.command", 99);
        PendingIntent closeIntent = PendingIntent.getService(c, RC_CLOSE, intentClose, PendingIntent.FLAG_UPDATE_CURRENT); 
        mRemoteView.setOnClickPendingIntent(R.id.IView_Close, closeIntent);
	}


	/**
	 * Subtracts a fixed millisecond constant from the current time and casts to int, which keeps
	 * only the low 32 bits, so the result wraps and can be negative; any exception falls back to
	 * 1.
	 */
	private static int getRequestCode() {
		int iRequestCode = 1;
		Calendar canlendar;
		try{
			canlendar = Calendar.getInstance();
			iRequestCode =  (int)(canlendar.getTimeInMillis() - 1370331206036L);
		}catch(Exception e){
			iRequestCode = 1;
		}
		return iRequestCode;
	}
	
	public static int DEF_SERVICE_STATUS_STOP = 0;
	public static int DEF_SERVICE_STATUS_SCANNING = 1;
	public static int DEF_SERVICE_STATUS_PAUSE = 2;
	public static void showNotification(Context c, int state) {
	}
	
	/**
	 * Safe to call before any notification exists, because a null manager skips the cancel.
	 */
	public static void clearNotification(Context c) {
		if ( myNotiManager != null ) {
			myNotiManager.cancel(NOTIFY_ID);
		}
	}
	
	/**
	 * The text is stored before the null checks so the latest message is kept even when no
	 * notification is posted yet.
	 */
	public static String mScanningStr = "Belvelix\nScanning";
	public static void setMessageText(String strMsg) {
		mScanningStr = strMsg;
		if ( mNotification != null ) {
			mNotification.contentView.setTextViewText(R.id.TView_Message, mScanningStr);
		}
		// Changing contentView alone is not shown on screen; notify must be called again with the
		// same id to repost the updated views.
		if (( myNotiManager != null ) && (mNotification!=null)) {
			myNotiManager.notify(NOTIFY_ID, mNotification);
		}
	}
}
