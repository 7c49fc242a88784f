package com.zoho.notification.gcm;

import android.content.Intent;

/**
 * Plain stand-in for the push-notification library's listener: it is handed each incoming push
 * message as an Intent whose extras are the message's fields.
 */
public interface NotificationListener {

	void onMessageReceived(Intent intent);
}
