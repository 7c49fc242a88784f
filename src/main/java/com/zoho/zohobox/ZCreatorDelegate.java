/*
 * Application class that sets up app-wide helpers at startup and handles push notifications.
 * onCreate stores the instance in the static delegate, installs user storage and the file and
 * records-database helpers, loads saved registration state from the Login preferences, and
 * registers a connectivity receiver. When a message carries an rfid and the package is
 * com.zoho.zohobox, a background task looks up the record and app details, copies them onto the
 * intent, and only then shows the notification. getOnClickIntent later turns those extras into a
 * RecordsSummaryActivity launch. The registration id, instance id and registered flag are each
 * kept in memory and written through to the same preferences file.
 */
package com.zoho.zohobox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import com.zoho.creator.jframework.JSONParser;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;
import com.zoho.notification.application.GCMApplication;
import com.zoho.notification.gcm.NotificationListener;
import com.zoho.notification.util.GCMNotification;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ZCreatorDelegate extends GCMApplication {

    /**
     * Set in onCreate, so it is null until the application has been created.
     */
    public static ZCreatorDelegate delegate = null;

    /**
     * Name of the private preferences file holding regId, insId and gcmRegistered.
     */
    private static final String PREFS_FILE_NAME = "Login";

	private String authToken = "";

    private String regId;
	
	private String insId;
	
	/**
	 * Last record JSON fetched for a notification, written from the background task.
	 */
	private String jsonNotification;
    
    boolean gcmRegistered; 
    
        
    @Override
    public void onCreate() {
    	super.onCreate();
    	delegate = this;
    	TypefaceManager.addTextStyleExtractor(ProximaNovaTextStyleExtractor.getInstance());
        ZOHOUser.setUserStorage(new MobileUserStorage(getApplicationContext()));
        loadPreferences();
        ZOHOCreator.setFileHelper(new FileHelperImpl());
        ZOHOCreator.setRecordsDBHelper(new RecordsDBHelper(this));
        // The receiver is registered on the application context and is not unregistered in this
        // class.
        registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        GCMNotification gcmNotification = getGCMNotification();
        gcmNotification.setNotificatonMode(1004);
        gcmNotification.setNotificationListener(new NotificationListener() {
        	@Override
        	public void onMessageReceived(final Intent intent) {
        		// Only messages with a non-empty rfid under this package name get the record
        		// lookup; every message is logged below.
        		String rfid = intent.getStringExtra("rfid");
                if (rfid != null && !rfid.isEmpty()) {
                    
                    if (getApplication().getPackageName().equals("com.zoho.zohobox")) {
                    	
                		// Fetches the record details for the notification before showing it
                		class RfIdTask extends AsyncTask<Object, Object, Object> {

                			HashMap<String, String> notificationMap = new HashMap<String, String>();
							HashMap<String, String> map = new HashMap<String, String>();

							@Override
							protected Object doInBackground(Object... params) {
								try {
                                    jsonNotification = ZOHOCreator.getRecordInfoFromRefId(rfid);
                                    notificationMap = JSONParser.parseFornotificationMap(jsonNotification);
                                    map = ZOHOCreator.getAppDetailsHashMapFromAppID(notificationMap.get("APP_ID"));
								} catch (ZCException e) {
									e.printStackTrace();
								}
								return null;
							}
                			@Override
                			protected void onPostExecute(Object result) {
                                intent.putExtra("VIEW_LINK_NAME", notificationMap.get("VIEW_LINK_NAME"));
                                intent.putExtra("APP_LINK_NAME", notificationMap.get("APP_LINK_NAME"));
                                intent.putExtra("RECORD_ID", notificationMap.get("RECORD_ID"));
                                intent.putExtra("APP_OWNER", notificationMap.get("APP_OWNER"));
                                intent.putExtra("APP_ID", notificationMap.get("APP_ID"));
                                intent.putExtra("APP_DISP_NAME", notificationMap.get("APP_DISP_NAME"));
                                // themeColor arrives as a string and is stored as an int. Without
                                // one, the value 1 is used, which is the same default
                                // getOnClickIntent reads.
                                if (map.get("themeColor") != null)
                                    intent.putExtra("themeColor", Integer.parseInt(map.get("themeColor")));
                                else
                                    intent.putExtra("themeColor", 1);
                				
                				gcmNotification.notify(intent);
                			}
                		}
                		new RfIdTask().execute();
                    }
                }
                Log.e("TAG:NOTIFICATION", "ON Message received");
        	}
        		
        });
    }
    
    /**
     * Restores the three registration fields; missing keys give null, null and false.
     */
    private void loadPreferences(){
		SharedPreferences sharedPreference = getApplicationContext().getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		regId = sharedPreference.getString("regId", null);
		insId = sharedPreference.getString("insId", null);
		gcmRegistered = sharedPreference.getBoolean("gcmRegistered", false);
    }
    /**
     * Returns addInfo, the text of msg with HTML markup removed, and addInfo again. It returns
     * null when msg is missing or empty, or equals the logged-out message ignoring case.
     */
    @Override
    public String[] parseMessage(Intent intent) {
        Bundle bd = intent.getExtras();
        if (bd != null) {
        	Set<String> sas = bd.keySet();
            Iterator<String> it = sas.iterator();
            while(it.hasNext()){
            	@SuppressWarnings("unused")
				String s = it.next();
            }
        }
        @SuppressWarnings("unused")
		String badge = intent.getStringExtra("badge");
        String msg = intent.getStringExtra("msg");
        String addInfo = intent.getStringExtra("addInfo");
        @SuppressWarnings("unused")
		String rfid = intent.getStringExtra("rfid");  
        @SuppressWarnings("unused")
		String badgeNMsg = badge + " " + msg;    
        if (msg != null && !msg.isEmpty()) {
        	if(!msg.equalsIgnoreCase("You have been logged out"))
        		return new String[] { addInfo, Html.fromHtml(msg).toString(), addInfo };
        }
        return null;
    }

    

    @Override
    public int getNotificationIcon(Intent intent) {
    	// Chooses between the two notification icons according to MobileUtil.isZohoBoxApp for the
    	// application context.
    	if(MobileUtil.isZohoBoxApp(getApplicationContext()))
           return R.drawable.ic_appbox_notification;
    	return R.drawable.ic_creator_notification;
    }

    @SuppressLint("NewApi")
	@Override
    public Intent getOnClickIntent(Intent intent) {
    	// Without an rfid, the result is a bare RecordsSummaryActivity intent with no extras.
    	String rfId = intent.getStringExtra("rfid");
        Intent resultIntent = null;
        resultIntent = new Intent(getApplicationContext(), RecordsSummaryActivity.class);
        if(rfId != null){
            // A timestamp action makes each intent differ under Intent.filterEquals, so intents
            // built at different times are not treated as the same.
            resultIntent.setAction("" + System.currentTimeMillis());
            // Copies the extras added by the notification task, defaulting to empty strings and
            // themeColor 1, and marks the launch as coming from a notification.
            resultIntent.putExtra("VIEW_LINK_NAME", intent.getExtras().getString("VIEW_LINK_NAME", ""));
            resultIntent.putExtra("APP_LINK_NAME", intent.getExtras().getString("APP_LINK_NAME", ""));
            resultIntent.putExtra("RECORD_ID", intent.getExtras().getString("RECORD_ID", ""));
            resultIntent.putExtra("APP_OWNER", intent.getExtras().getString("APP_OWNER", ""));
            resultIntent.putExtra("APP_ID", intent.getExtras().getString("APP_ID", ""));
            resultIntent.putExtra("APP_DISP_NAME", intent.getExtras().getString("APP_DISP_NAME", ""));
            resultIntent.putExtra("themeColor", intent.getExtras().getInt("themeColor",1));
            resultIntent.putExtra("notification", true);
            resultIntent.putExtra("EXTERNAL_NOTIFICATION", true);
            // RFIDCONTENT carries the rfid extra itself, not the fetched JSON.
            String jsonNotification = intent.getStringExtra("rfid");
            resultIntent.putExtra("RFIDCONTENT", jsonNotification);
        }
        return resultIntent;
    }

    /**
     * No intent is supplied for dismissing the notification.
     */
    @Override
    public Intent getDeleteIntent(Intent intent) {
        return null;
    }

    @Override
    public Uri getCustomNotificationToneUri() {
        return null;
    }

    @Override
    public String getSenderId() {
        // The sender id comes from the gcm_sender_id string resource.
        return getString(R.string.gcm_sender_id);
    }

    @Override
    public void registerWithAppServer(String regId) {
    	// Saves the new id first, then registers it with the app server together with the stored
    	// instance id. Registration is marked as done only after that call returns.
    	setRegId(regId);
        MobileUtil.registerWithAppServer(getApplicationContext(), regId, getInsId());
        setGCMRegistered(true);
    }
    
    private void setRegId(String regId) {
		this.regId = regId;
		// Each setter updates its field and then writes it synchronously with commit, so the value
		// survives a restart and is read back by loadPreferences.
		SharedPreferences sharedPreference = getApplicationContext().getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPreference.edit();
		editor.putString("regId", regId);
		editor.commit();
	}
    
    public void setGCMRegistered(boolean value) {
        this.gcmRegistered = value;
    	SharedPreferences sharedPreference = getApplicationContext().getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = sharedPreference.edit();
    	editor.putBoolean("gcmRegistered", value);
    	editor.commit();
    }
	
	public String getInsId() {
        return insId;
    }
    
    public String getRegId() {
        return regId;
    }
    
    public boolean isGCMRegistered() {
    	return gcmRegistered;
    }
    
    public void setInsId(String insId) {
        this.insId = insId;
    	SharedPreferences sharedPreference = getApplicationContext().getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
    	Editor editor = sharedPreference.edit();
    	editor.putString("insId", insId);
    	editor.commit();
    }

    /**
     * Static flag changed only by activityResumed and activityPaused. It starts false, and nothing
     * in this class calls either method.
     */
    private static boolean activityVisible;
    
    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }


}
