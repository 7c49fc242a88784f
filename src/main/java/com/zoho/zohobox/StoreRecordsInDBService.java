package com.zoho.zohobox;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zoho.creator.jframework.XMLParser;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.w3c.dom.Document;

/**
 * Started service that downloads every record of one report into the offline table TABLE_NAME, so
 * the report opens without network (STORED_VIEW). Extras: TABLE_NAME, COMP_LINK_NAME,
 * APP_LINK_NAME, APP_OWNER (RESTART marks a download begun again; a report whose view_details row
 * exists is always downloaded again from its first record); the user object "ZCVIEW" may hold the
 * report (its name is used when it is the same report). Downloads
 * run one after another on a worker thread. The view_details row of the table carries the state:
 * STATUS "0" while downloading, "1" when complete, "2" when the download failed (the splash
 * screen restarts 0 and 2). The view's metadata is kept beside it in files/TABLE_NAME.xml.
 */
public class StoreRecordsInDBService extends Service {
	private static final String TAG = "StoreRecordsInDBService";
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		if (intent == null) {
			stopSelf(startId);
			return Service.START_NOT_STICKY;
		}
		final String tableName = intent.getStringExtra("TABLE_NAME");
		final String compLinkName = intent.getStringExtra("COMP_LINK_NAME");
		final String appLinkName = intent.getStringExtra("APP_LINK_NAME");
		final String appOwner = intent.getStringExtra("APP_OWNER");
		// The user object is read now: the starter may set it again for the next report.
		ZCView handedView = (ZCView) MobileUtil.getUserObject("ZCVIEW");
		String compName = compLinkName;
		if (handedView != null && compLinkName != null && compLinkName.equals(handedView.getComponentLinkName())
				&& appLinkName != null && appLinkName.equals(handedView.getAppLinkName()) && handedView.getComponentName() != null) {
			compName = handedView.getComponentName();
		}
		final String componentName = compName;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				storeRecords(tableName, appOwner, appLinkName, componentName, compLinkName);
				stopSelf(startId);
			}
		});
		return Service.START_NOT_STICKY;
	}

	private void storeRecords(String tableName, String appOwner, String appLinkName, String compName, String compLinkName) {
		ZCRecordsDBHelper recordsDBHelper = ZOHOCreator.getRecordDBHelper();
		if (recordsDBHelper == null) {
			ZOHOCreator.setRecordsDBHelper(new RecordsDBHelper(this));
			recordsDBHelper = ZOHOCreator.getRecordDBHelper();
		}
		if (tableName == null || appOwner == null || appLinkName == null || compLinkName == null) {
			return;
		}
		try {
			ZCView view = ZOHOCreator.getView(new ZCComponent(appOwner, appLinkName, "view", compName, compLinkName, 0), true, false);
			if (view == null) {
				throw new ZCException("No view " + compLinkName, 5, "");
			}
			if (recordsDBHelper.getListOfAvailableTableNamesForOfflineViews("view_details").contains(tableName)) {
				recordsDBHelper.dropTable(tableName);
			} else {
				ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
				if (zcApp == null || !appLinkName.equals(zcApp.getAppLinkName()) || !appOwner.equals(zcApp.getAppOwner())) {
					zcApp = new ZCApplication(appOwner, appLinkName, appLinkName, false, null);
				}
				recordsDBHelper.insertViewDetails(tableName, view, zcApp);
				recordsDBHelper.insertIntoAppTablesList(appLinkName, appOwner, tableName);
			}
			recordsDBHelper.updateValuesInOfflineViewsDetailTable("view_details", "0", "STATUS", tableName);
			recordsDBHelper.createTable(tableName, view, view.getColumns());
			String response = view.getRecordsString();
			if (response != null && response.length() > 0) {
				Document document = ZOHOCreator.stringToDocument(response);
				ZOHOCreator.writeResponseToFile(ZOHOCreator.getString(ZOHOCreator.removeElementFromViewDocument(document, "records")),
						new File(getFilesDir(), tableName + ".xml"));
			}
			int startIndex = 0;
			while (true) {
				response = view.getRecordsString();
				view.setRecordsString(null);
				if (response != null && response.length() > 0) {
					XMLParser.domParseAndInsertRecord(response, view, view.getRecordsCount(), tableName, view.getRecordsCount(), startIndex,
							view.getColumns(), false);
				}
				startIndex = view.getRecordsCount();
				if (view.isLastReached()) {
					break;
				}
				view.loadMore(true, false);
			}
			recordsDBHelper.updateValuesInOfflineViewsDetailTable("view_details", "1", "STATUS", tableName);
		} catch (ZCException e) {
			Log.e(TAG, "Download of " + tableName + " failed", e);
			recordsDBHelper.updateValuesInOfflineViewsDetailTable("view_details", "2", "STATUS", tableName);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is used only through startService.
		return null;
	}

	@Override
	public void onDestroy() {
		executor.shutdown();
		super.onDestroy();
	}
}
