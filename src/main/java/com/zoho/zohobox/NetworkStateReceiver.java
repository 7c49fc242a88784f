package com.zoho.zohobox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zoho.creator.jframework.ZOHOCreator;

/**
 * Told of connectivity changes while the app runs (registered by ZCreatorDelegate; the state
 * current at registration is skipped). When the network is back, the section list reloads
 * (NETWORK_STATE_CHANGED) and the entries saved offline are sent to the server.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (!isInitialStickyBroadcast() && MobileUtil.isNetworkAvailable(context)) {
			MobileUtil.setUserObject("NETWORK_STATE_CHANGED", true);
			new AsyncTask<Object, Object, Object>() {
				@Override
				protected Object doInBackground(Object... params) {
					MobileUtil.updateOfflinePerformedActions(false, false, ZOHOCreator.getRecordDBHelper().getActionCompLinkNameFromOfflineTable(false), context);
					return null;
				}
			}.execute();
		}
	}
}
