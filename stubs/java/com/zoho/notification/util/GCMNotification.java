package com.zoho.notification.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.zoho.notification.application.GCMApplication;
import com.zoho.notification.gcm.NotificationListener;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plain stand-in for the push-notification library's notifier (no push service or network here).
 * It keeps the notification mode and the listener, hands each incoming message Intent to the
 * listener, and notify posts an Android notification for a message, built from the application's
 * parseMessage, icon, click and delete intents and tone.
 */
public class GCMNotification {

	private static final String CHANNEL_ID = "push_messages";
	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	private final GCMApplication mApplication;
	private int mNotificationMode;
	private NotificationListener mListener;

	public GCMNotification(GCMApplication application) {
		mApplication = application;
	}

	public void setNotificatonMode(int mode) {
		mNotificationMode = mode;
	}

	public void setNotificationListener(NotificationListener listener) {
		mListener = listener;
	}

	/**
	 * An incoming push message, its fields as extras. It goes to the listener; without one it is
	 * shown at once.
	 */
	public void onMessageReceived(Intent intent) {
		if (mListener != null) {
			mListener.onMessageReceived(intent);
		} else {
			notify(intent);
		}
	}

	/**
	 * Posts a notification for the message. A message that parseMessage turns down (null) is not
	 * shown. Each notification gets its own id, so none replaces another.
	 */
	@SuppressWarnings("deprecation")
	public void notify(Intent intent) {
		String[] texts = mApplication.parseMessage(intent);
		if (texts == null) {
			return;
		}
		String appName = mApplication.getApplicationInfo().loadLabel(mApplication.getPackageManager()).toString();
		String title = texts.length > 0 && texts[0] != null && !texts[0].isEmpty() ? texts[0] : appName;
		String text = texts.length > 1 ? texts[1] : null;
		String ticker = texts.length > 2 ? texts[2] : null;
		int id = NEXT_ID.incrementAndGet();
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

		NotificationManager manager = (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			if (manager.getNotificationChannel(CHANNEL_ID) == null) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
			}
			builder = new Notification.Builder(mApplication, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(mApplication);
		}
		builder.setSmallIcon(mApplication.getNotificationIcon(intent))
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(ticker)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		Intent clickIntent = mApplication.getOnClickIntent(intent);
		if (clickIntent != null) {
			builder.setContentIntent(PendingIntent.getActivity(mApplication, id, clickIntent, flags));
		}
		Intent deleteIntent = mApplication.getDeleteIntent(intent);
		if (deleteIntent != null) {
			builder.setDeleteIntent(PendingIntent.getBroadcast(mApplication, id, deleteIntent, flags));
		}
		Uri tone = mApplication.getCustomNotificationToneUri();
		if (tone != null) {
			builder.setSound(tone);
		} else {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		manager.notify(id, builder.build());
	}
}
