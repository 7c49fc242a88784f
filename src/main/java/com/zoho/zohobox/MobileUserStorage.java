package com.zoho.zohobox;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zoho.creator.jframework.UserStorage;

/**
 * Keeps the signed-in user's auth token and data centre in the "Login" preferences, where the
 * screens also read the token (key "zohoAuthToken"). Keeping a token registers the device for push
 * messages once.
 */
public class MobileUserStorage implements UserStorage {

	private static final String PREFS_FILE_NAME = "Login";
	private static final String AUTH_TOKEN_KEY = "zohoAuthToken";
	private static final String DATA_CENTER_KEY = "dataCenter";

	private Context context;

	public MobileUserStorage(Context context) {
		this.context = context;
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public String loadAuthToken() {
		return getPreferences().getString(AUTH_TOKEN_KEY, null);
	}

	@Override
	public void saveAuthToken(String authToken) {
		Editor editor = getPreferences().edit();
		editor.putString(AUTH_TOKEN_KEY, authToken);
		editor.commit();
		// A sign-in: the device is registered for push messages once, as the push library does.
		ZCreatorDelegate delegate = ZCreatorDelegate.delegate;
		if (delegate != null && !delegate.isGCMRegistered()) {
			delegate.registerNotification();
		}
	}

	@Override
	public String loadDataCenter() {
		return getPreferences().getString(DATA_CENTER_KEY, null);
	}

	@Override
	public void saveDataCenter(String dataCenter) {
		Editor editor = getPreferences().edit();
		editor.putString(DATA_CENTER_KEY, dataCenter);
		editor.commit();
	}

	@Override
	public void removeAuthToken() {
		Editor editor = getPreferences().edit();
		editor.remove(AUTH_TOKEN_KEY);
		editor.commit();
	}
}
