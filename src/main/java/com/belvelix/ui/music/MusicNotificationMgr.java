/*
 * Builds and posts the ongoing status-bar notification for music playback, whose custom layout
 * carries play, pause, previous, next and close buttons. Each button is bound to a PendingIntent
 * that starts MusicService with an integer BK_CMD extra, and the play/pause pair and a status line
 * are switched by the given ControlTag. The constructor posts a fresh notification from instance
 * state, while the static updateNotification reuses one cached Notification and gives it a new
 * RemoteViews on each call. Both post under the same notification id, so each post replaces
 * whatever is shown.
 */
package com.belvelix.ui.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.belvelix.imationlink.R;
import com.belvelix.ui.music.MusicService.ControlTag;
import com.belvelix.util.LogUtils;

public class MusicNotificationMgr {
	private NotificationManager mNotificationManager;
	private Context mContext;
	private ControlTag tag;
	private String musicName;
	/**
	 * Set only by the constructor; updateNotification builds its own local RemoteViews and never
	 * touches this field.
	 */
	private static RemoteViews contentView;
	/**
	 * Created lazily on the first updateNotification call and then reused, so its icon, ongoing
	 * flag and priority are fixed after that first build; later calls change only its timestamp
	 * and content view.
	 */
	private static Notification notification;

	public static void updateNotification(Context ctx, ControlTag tag, String musicName) {
		// 初始化Notification
		if (notification == null) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					ctx)
					.setSmallIcon(R.drawable.app_icon_belvelix)
					.setOngoing(true)
					.setPriority(Notification.PRIORITY_HIGH);
			notification = builder.build();
		}
		LogUtils.printLog("do cmd", "notification=" + notification);
		// A fresh RemoteViews on each call means every button binding and text is rebuilt from the
		// current tag and name rather than patched onto the old view.
		RemoteViews contentView = new RemoteViews(ctx.getPackageName(),
				R.layout.music_control);

		setOnClickListener(ctx, contentView, tag, musicName);

		// 将含有RemoteView的notification显示在状态栏中
		notification.when = System.currentTimeMillis();
		notification.contentView = contentView;
		NotificationManager ntyMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		// Same id as the constructor's notify, so this replaces the constructor's notification
		// rather than adding a second one.
		ntyMgr.notify(25202, notification);
	}

	/**
	 * register pending listener
	 */
	public static void setOnClickListener(Context ctx, RemoteViews contentView, ControlTag tag, String musicName) {
		// Stays empty for START, STOP or any other tag, so the status text view is cleared; only
		// PLAYING and PAUSE set a message.
		String status = "";
		// play
		Intent playIntent = new Intent(ctx, MusicService.class);
		Bundle bkp = new Bundle();// send data 2 service
		bkp.putInt("BK_CMD", 1);
		playIntent.putExtras(bkp);
		// Each button uses its own request code (0, 1, 3, 4, 5) because PendingIntents to the same
		// service compare equal regardless of extras; with a shared code, FLAG_UPDATE_CURRENT
		// would overwrite the extras and every button would send the last BK_CMD written.
		PendingIntent playPIntent = PendingIntent
				.getService(ctx, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);// 得到添加监听所需的PendingIntent
		contentView.setOnClickPendingIntent(R.id.music_play, playPIntent);
		contentView.setImageViewResource(R.id.music_play, R.drawable.control1_play);
		

		// pause
		Intent pauseIntent = new Intent(ctx, MusicService.class);
		Bundle bkp2 = new Bundle();// send data 2 service
		bkp2.putInt("BK_CMD", 2);
		pauseIntent.putExtras(bkp2);
		PendingIntent pausePIntent = PendingIntent
				.getService(ctx, 1, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);// 得到添加监听所需的PendingIntent
		contentView.setOnClickPendingIntent(R.id.music_pause, pausePIntent);
		contentView.setImageViewResource(R.id.music_pause, R.drawable.control1_pause);
		
		// Only PLAYING shows the pause button; START, PAUSE and STOP show play, and a tag matching
		// none of these leaves both buttons at the layout's own visibility.
		if (tag == ControlTag.START) {
			contentView.setViewVisibility(R.id.music_play, View.VISIBLE);
			contentView.setViewVisibility(R.id.music_pause, View.GONE);
		} else if (tag == ControlTag.PLAYING) {
			status = ctx.getString(R.string.ILMessageTipMusicPlaying);
			contentView.setViewVisibility(R.id.music_play, View.GONE);
			contentView.setViewVisibility(R.id.music_pause, View.VISIBLE);
		} else if (tag == ControlTag.PAUSE) {
			status = ctx.getString(R.string.ILMessageTipMusicPause);
			contentView.setViewVisibility(R.id.music_play, View.VISIBLE);
			contentView.setViewVisibility(R.id.music_pause, View.GONE);
		} else if (tag == ControlTag.STOP) {
			contentView.setViewVisibility(R.id.music_play, View.VISIBLE);
			contentView.setViewVisibility(R.id.music_pause, View.GONE);
		} 
		contentView.setTextViewText(R.id.music_status, status);
		contentView.setTextViewText(R.id.music_name, musicName);
		LogUtils.printLog("notification", "musicName "+musicName);
		
		// play previous
		Intent prevIntent = new Intent(ctx, MusicService.class);
		Bundle bkp3 = new Bundle();// send data 2 service
		bkp3.putInt("BK_CMD", 4);
		prevIntent.putExtras(bkp3);
		PendingIntent prevPIntent = PendingIntent
				.getService(ctx, 3, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);// 得到添加监听所需的PendingIntent
		contentView.setOnClickPendingIntent(R.id.music_previous, prevPIntent);
		contentView.setImageViewResource(R.id.music_previous, R.drawable.control1_prev);

		// play next
		Intent nextIntent = new Intent(ctx, MusicService.class);
		Bundle bkp4 = new Bundle();// send data 2 service
		bkp4.putInt("BK_CMD", 5);
		nextIntent.putExtras(bkp4);
		PendingIntent nextPIntent = PendingIntent
				.getService(ctx, 4, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);// 得到添加监听所需的PendingIntent
		contentView.setOnClickPendingIntent(R.id.music_next, nextPIntent);
		contentView.setImageViewResource(R.id.music_next, R.drawable.control1_next);

		// close
		Intent closeIntent = new Intent(ctx, MusicService.class);
		Bundle bk = new Bundle();// send data 2 service
		bk.putInt("BK_CMD", 9999);
		closeIntent.putExtras(bk);
		PendingIntent closePIntent = PendingIntent
				.getService(ctx, 5, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);// 得到添加监听所需的PendingIntent
		// Unlike the other buttons, the close button gets no image here, so it keeps the layout's
		// own drawable.
		contentView.setOnClickPendingIntent(R.id.music_close, closePIntent);
	}
	
	public MusicNotificationMgr(Context ctx, ControlTag tag, String musicName) {
		// These fields must be assigned before setListeners runs, since setListeners reads
		// mContext, tag and musicName instead of taking them as arguments.
		mContext = ctx;
		this.tag = tag;
		this.musicName = musicName;
		//定制Notification上的View
		contentView = new RemoteViews(ctx.getPackageName(), R.layout.music_control);
		setListeners(contentView);

		//获取NotificationManager的方法
		mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// This builder adds a ticker and timestamp and attaches the view through setContent, but
		// sets no priority, unlike the cached notification in updateNotification.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
		.setSmallIcon(R.drawable.app_icon_belvelix)
		.setWhen(System.currentTimeMillis())
		.setTicker("play...")
		.setOngoing(true)
		.setContent(contentView);
		
		//在NotificationManager中发送Notification
		
		mNotificationManager.notify(25202, builder.build());
	}
	
	/**
	 * Applies the same bindings as setOnClickListener, with the same request codes and BK_CMD
	 * values, but reads the context, tag and name from the instance; because the request codes
	 * match, both paths refer to the same PendingIntents and FLAG_UPDATE_CURRENT keeps their
	 * extras current.
	 */
	public void setListeners(RemoteViews view) {
		String status = "";
		// play
		Intent playIntent = new Intent(mContext, MusicService.class);
		Bundle bkp = new Bundle();// send data 2 service
		bkp.putInt("BK_CMD", 1);
		playIntent.putExtras(bkp);
		PendingIntent playPIntent = PendingIntent
				.getService(mContext, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);// 得到添加监听所需的PendingIntent
		view.setOnClickPendingIntent(R.id.music_play, playPIntent);
		view.setImageViewResource(R.id.music_play, R.drawable.control1_play);

		// pause
		Intent pauseIntent = new Intent(mContext, MusicService.class);
		Bundle bkp2 = new Bundle();// send data 2 service
		bkp2.putInt("BK_CMD", 2);
		pauseIntent.putExtras(bkp2);
		PendingIntent pausePIntent = PendingIntent
				.getService(mContext, 1, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);// 得到添加监听所需的PendingIntent
		view.setOnClickPendingIntent(R.id.music_pause, pausePIntent);
		view.setImageViewResource(R.id.music_pause, R.drawable.control1_pause);
		
		if (tag == ControlTag.START) {
			view.setViewVisibility(R.id.music_play, View.VISIBLE);
			view.setViewVisibility(R.id.music_pause, View.GONE);
		} else if (tag == ControlTag.PLAYING) {
			status = mContext.getString(R.string.ILMessageTipMusicPlaying);
			view.setViewVisibility(R.id.music_play, View.GONE);
			view.setViewVisibility(R.id.music_pause, View.VISIBLE);
		} else if (tag == ControlTag.PAUSE) {
			status = mContext.getString(R.string.ILMessageTipMusicPause);
			view.setViewVisibility(R.id.music_play, View.VISIBLE);
			view.setViewVisibility(R.id.music_pause, View.GONE);
		} else if (tag == ControlTag.STOP) {
			view.setViewVisibility(R.id.music_play, View.VISIBLE);
			view.setViewVisibility(R.id.music_pause, View.GONE);
		}
		view.setTextViewText(R.id.music_status, status);
		view.setTextViewText(R.id.music_name, musicName);
		// play previous
		Intent prevIntent = new Intent(mContext, MusicService.class);
		Bundle bkp3 = new Bundle();// send data 2 service
		bkp3.putInt("BK_CMD", 4);
		prevIntent.putExtras(bkp3);
		PendingIntent prevPIntent = PendingIntent
				.getService(mContext, 3, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);// 得到添加监听所需的PendingIntent
		view.setOnClickPendingIntent(R.id.music_previous, prevPIntent);
		view.setImageViewResource(R.id.music_previous, R.drawable.control1_prev);

		// play next
		Intent nextIntent = new Intent(mContext, MusicService.class);
		Bundle bkp4 = new Bundle();// send data 2 service
		bkp4.putInt("BK_CMD", 5);
		nextIntent.putExtras(bkp4);
		PendingIntent nextPIntent = PendingIntent
				.getService(mContext, 4, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);// 得到添加监听所需的PendingIntent
		view.setOnClickPendingIntent(R.id.music_next, nextPIntent);
		view.setImageViewResource(R.id.music_next, R.drawable.control1_next);

		// close
		Intent closeIntent = new Intent(mContext, MusicService.class);
		Bundle bk = new Bundle();// send data 2 service
		bk.putInt("BK_CMD", 9999);
		closeIntent.putExtras(bk);
		PendingIntent closePIntent = PendingIntent
				.getService(mContext, 5, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);// 得到添加监听所需的PendingIntent
		view.setOnClickPendingIntent(R.id.music_close, closePIntent);
	}
}
