/*
 * Lists the applications available to the user and lets each one be installed into the local app
 * table or opened. A background task fetches the app list and the keys of the locally installed
 * apps, and onPostExecute builds a new adapter that is given those keys. Tapping an installed app
 * returns its link name and owner to the caller and closes. Tapping any other app writes a table
 * row, marks it installed in the adapter and sets RESULT_OK without closing. Pulling the list runs
 * the same task again.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zoho.creator.jframework.MCAppInfo;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The applications the user can put into the AppBox, each marked INSTALL or OPEN. Tapping INSTALL
 * adds the application to the zoho_box table; tapping OPEN returns it to the dashboard
 * (RESULT_OK with APP_LINK_NAME and APP_OWNER), which opens it. Installing returns RESULT_OK so
 * the dashboard reloads. The list is refreshed by pulling.
 */
public class AvailableAppsListActivity extends ZCActionBarActivity implements ZCTaskInvoker {

	private List<MCAppInfo> availableApps = new ArrayList<MCAppInfo>();
	/**
	 * Compared with keys built as link name + "##" + owner in installOrOpen.
	 */
	private List<String> installedAppKeys = new ArrayList<String>();
	private AvailableAppsListAdapter adapter;
	private ListView appsListView;
	private View noAppsView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private int progressBarId, reloadPageId;

	/**
	 * Whether a package of that name is installed on the device.
	 */
	public static boolean isAppInstalled(String packageName, Context context) {
		try {
			// Throws NameNotFoundException when the package is absent, which is the false case;
			// the returned info is not used.
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper is created here when missing, since doInBackground and installOrOpen reach it
		// through ZOHOCreator.
		if (ZOHOCreator.getRecordDBHelper() == null) {
			ZOHOCreator.setRecordsDBHelper(new RecordsDBHelper(this));
		}
		setContentView(R.layout.activity_available_apps_list);
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBar);
		mToolbar.setTitle(getString(R.string.add_apps));
		setSupportActionBar(mToolbar);
		appsListView = (ListView) findViewById(R.id.available_apps_list);
		noAppsView = findViewById(R.id.available_apps_empty);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.available_apps_swipe_refresh);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull runs with the loading flag off while the swipe layout shows its own
				// spinner.
				MobileUtil.setShowLoading(false);
				new ZCAsyncTask(AvailableAppsListActivity.this).execute();
			}
		});
		appsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null app from the adapter is ignored in installOrOpen.
				installOrOpen(adapter.getappAtIndex(position));
			}
		});
		new ZCAsyncTask(this).execute();
	}

	@Override
	public void doInBackground() throws ZCException {
		List<MCAppInfo> apps = ZOHOCreator.getAvailableApps();
		// A null list becomes empty, which shows the no-apps view.
		availableApps = apps != null ? apps : new ArrayList<MCAppInfo>();
		installedAppKeys = ZOHOCreator.getRecordDBHelper().readAppLinkNamesZohoBoxTable();
	}

	@Override
	public void onPostExecute() {
		noAppsView.setVisibility(availableApps.isEmpty() ? View.VISIBLE : View.GONE);
		// Each load builds a new adapter from the fresh app list and installed keys; icons come
		// from the dashboard's static icon map.
		adapter = new AvailableAppsListAdapter(this, availableApps, ZohoBoxDashBoardActivity.iconsMap, installedAppKeys, false);
		appsListView.setAdapter(adapter);
	}

	private void installOrOpen(MCAppInfo app) {
		if (app == null) {
			return;
		}
		String key = app.getAppLinkName() + "##" + app.getAppOwner();
		// Already installed: its ids are returned and the screen closes so the caller can open it.
		if (installedAppKeys.contains(key)) {
			Intent data = new Intent();
			data.putExtra("APP_LINK_NAME", app.getAppLinkName());
			data.putExtra("APP_OWNER", app.getAppOwner());
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("APP_LINK_NAME", app.getAppLinkName());
		values.put("APP_OWNER", app.getAppOwner());
		values.put("APP_DISP_NAME", app.getAppDispName());
		// The URLs are stored empty, the status as "0", and the install time as epoch milliseconds
		// in text.
		values.put("CREATOR_URL", "");
		values.put("ACCOUNTS_URL", "");
		values.put("APP_STATUS", "0");
		values.put("INSTALLED_TIME", System.currentTimeMillis() + "");
		values.put("APP_ICON_NAME", app.getAppIconName());
		values.put("THEME_COLOR", app.getThemeColor() + "");
		values.put("IS_ALPHABET_ICON", app.getIsAlphabetIcon() + "");
		ZCRecordsDBHelper dbHelper = ZOHOCreator.getRecordDBHelper();
		dbHelper.insertValuesIntoZohoBoxTable(values);
		// Marks the key installed in the adapter and redraws the list at once, without running a
		// new task.
		adapter.addToInstalledAppsLinkName(key);
		adapter.notifyDataSetChanged();
		// RESULT_OK is set without finishing, so the caller learns of the install when the user
		// leaves.
		setResult(RESULT_OK);
	}

	/**
	 * Called by ZCAsyncTask after every task: ends a pull-to-refresh.
	 */
	public void resetPullToRefreshAction() {
		// Stops the swipe spinner; this does nothing harmful when no pull was in progress.
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public boolean getShowCrouton() {
		return false;
	}

	@Override
	public void setShowCrouton(boolean isShowCrouton) {
	}

	@Override
	public int getReloadPageId() {
		return reloadPageId;
	}

	@Override
	public void setReloadPageId(int reloadPageId) {
		this.reloadPageId = reloadPageId;
	}

	@Override
	public int getProgressBarId() {
		return progressBarId;
	}

	@Override
	public void setProgressBarId(int progressBarId) {
		this.progressBarId = progressBarId;
	}
}
