package com.zoho.notification.application;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.zoho.notification.util.GCMNotification;

/**
 * Plain stand-in for the push-notification library's Application base (the push service itself is
 * not part of this build). The application says how a message is read and shown through the
 * abstract methods; getGCMNotification gives the one GCMNotification that receives messages and
 * posts notifications for it.
 */
public abstract class GCMApplication extends Application {

	private GCMNotification mGCMNotification;

	/** The message's texts: {title, text, details}, or null when it is not to be shown. */
	public abstract String[] parseMessage(Intent intent);

	public abstract int getNotificationIcon(Intent intent);

	/** The activity Intent started when the notification is tapped. */
	public abstract Intent getOnClickIntent(Intent intent);

	/** The broadcast Intent sent when the notification is dismissed, or null. */
	public abstract Intent getDeleteIntent(Intent intent);

	/** The notification's sound, or null for the default. */
	public abstract Uri getCustomNotificationToneUri();

	public abstract String getSenderId();

	/** Called with the registration id once the device is registered for push messages. */
	public abstract void registerWithAppServer(String regId);

	/**
	 * Registers the device for push messages. There is no push service here, so the registration
	 * id is made on the device, and it is handed on to registerWithAppServer as the service would.
	 */
	public void registerNotification() {
		registerWithAppServer(java.util.UUID.nameUUIDFromBytes((getPackageName() + getSenderId()).getBytes()).toString());
	}

	public Application getApplication() {
		return this;
	}

	public synchronized GCMNotification getGCMNotification() {
		if (mGCMNotification == null) {
			mGCMNotification = new GCMNotification(this);
		}
		return mGCMNotification;
	}
}
