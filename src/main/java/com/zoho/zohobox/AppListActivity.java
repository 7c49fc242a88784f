/*
 * Loads the signed-in user's applications in a background task and shows them in a searchable
 * list. onCreate builds the views and starts a ZCAsyncTask, which runs doInBackground to fetch the
 * user and navigation list and keep the current group's applications in zcApps, then onPostExecute
 * to redraw or send the user to sign in. showApplications narrows zcApps into shownApps on each
 * keystroke, and the row click reads shownApps, so the list adapter always holds that same list. A
 * pull starts a new task only after the previous one has finished.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.agimind.widget.SlideHolder;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCNavList;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * The user's applications, in two groups chosen from the drawer menu: GROUPPOSITION 1 lists the
 * applications others shared with the user (owner shown), any other group the user's own
 * (creation date shown). The list is searchable by name and refreshed by pulling. A tapped
 * application opens SectionListActivity with ZCAPPLICATION, ZOHOUSER, GROUPPOSITION, CHILDPOSITION
 * and ISFROMAPPLISTACTIVITY. APPOWNERNAMETHROUGHLINK scrolls to that owner's first application.
 * Started with notification=true and RFIDCONTENT, it opens that notification's record first.
 */
public class AppListActivity extends ZCActionBarActivity implements ZCTaskInvoker, OnRefreshListener {

	private ZOHOUser zohoUser = null;
	/**
	 * groupPosition 1 is the shared group and any other value the user's own; childPosition is
	 * only passed on to SectionListActivity.
	 */
	private int groupPosition = 0, childPosition = 0;
	/**
	 * Applications of the current group from the last load; replaced whole by each load.
	 */
	private List<ZCApplication> zcApps = new ArrayList<ZCApplication>();
	/**
	 * The search subset now in the adapter, in the same order as the rows below the header.
	 */
	private List<ZCApplication> shownApps = new ArrayList<ZCApplication>();
	/**
	 * Written by doInBackground and read by onPostExecute to choose between the login screen and
	 * the list.
	 */
	private boolean isUserNotAvailable = false;
	private boolean isPullToRefreshRunning = false;
	private boolean isShowCrouton = false;
	private int progressBarId, reloadPageId;
	private ListView appListView;
	private ProximaNovaEditText editTxtSearch;
	private TextView textViewCancel;
	private View searchHeaderLayout;
	private LinearLayout searchResultLayout;
	private View noAppsView;
	private SlideHolder mSlideHolder;
	private PullToRefreshLayout appsPullToRefreshLayout;
	private ZCAsyncTask appTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the app is restarted from its splash screen, nothing below runs, so the fields stay
		// unset.
		if (MobileUtil.startAppFromSplashIfAppKilled(this)) {
			return;
		}
		// Created only when none is set yet, so an existing helper is kept.
		if (ZOHOCreator.getRecordDBHelper() == null) {
			ZOHOCreator.setRecordsDBHelper(new RecordsDBHelper(this));
		}
		// May be null; doInBackground replaces it with the user returned by getZohoUser.
		zohoUser = (ZOHOUser) getIntent().getParcelableExtra("ZOHOUSER");
		// Screens above the list close for an application that was not found; the list ends that.
		MobileUtil.setUserObject("ISAPPLINKNAMEERROR", false);
		groupPosition = getIntent().getIntExtra("GROUPPOSITION", 0);
		childPosition = getIntent().getIntExtra("CHILDPOSITION", 0);
		setContentView(R.layout.activity_app_list);
		setReloadPageId(R.id.networkerrorlayout);
		setProgressBarId(R.id.relativelayout_progressbar);
		mSlideHolder = MobileUtil.getHamburger(this, R.id.toolbar, R.id.drawer_layout_app_list, zohoUser, groupPosition, null);
		ProximaNovaTextView titleTextView = (ProximaNovaTextView) findViewById(R.id.actionBarTitle);
		// Same rule as the group filter in doInBackground: 1 means shared, anything else the
		// user's own.
		titleTextView.setText(groupPosition == 1 ? R.string.shared_applications : R.string.my_applications);
		findViewById(R.id.app_list_menu_my_apps).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showGroup(0);
			}
		});
		findViewById(R.id.app_list_menu_shared_apps).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showGroup(1);
			}
		});

		noAppsView = findViewById(R.id.app_list_empty);
		appListView = (ListView) findViewById(R.id.app_list_view);
		// The search box is a list header, so list positions are one above adapter indexes.
		searchHeaderLayout = getLayoutInflater().inflate(R.layout.search_textview, null);
		appListView.addHeaderView(searchHeaderLayout);
		editTxtSearch = (ProximaNovaEditText) searchHeaderLayout.findViewById(R.id.edittextSearch);
		textViewCancel = (TextView) searchHeaderLayout.findViewById(R.id.textViewSearchCancel);
		searchResultLayout = (LinearLayout) searchHeaderLayout.findViewById(R.id.searchResultLayout);
		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For example position 3 opens shownApps.get(2); position 0, the header, and any
				// position past the last row do nothing.
				if (position >= 1 && position - 1 < shownApps.size()) {
					openApplication(shownApps.get(position - 1));
				}
			}
		});
		editTxtSearch.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Refilters on every change, including the clearing done by the cancel button.
				showApplications(s.toString());
			}

			public void afterTextChanged(Editable s) {
			}
		});
		editTxtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					// Text is left-aligned while the box is in use; the cancel button centres it
					// again.
					editTxtSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					textViewCancel.setVisibility(View.VISIBLE);
				}
			}
		});
		textViewCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editTxtSearch.setText("");
				editTxtSearch.setGravity(Gravity.CENTER);
				editTxtSearch.clearFocus();
				textViewCancel.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTxtSearch.getWindowToken(), 0);
			}
		});

		appsPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayoutAppListing);
		// This activity is the listener, so a pull arrives in onRefreshStarted.
		ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this).setup(appsPullToRefreshLayout);

		// Only on a fresh start, not on recreation from saved state, so a notification's record
		// opens once; it is started on top of this list before the list has loaded.
		if (savedInstanceState == null && getIntent().getBooleanExtra("notification", false) && getIntent().getStringExtra("RFIDCONTENT") != null) {
			Intent intent = new Intent(this, RecordsSummaryActivity.class);
			intent.putExtra("notification", true);
			intent.putExtra("EXTERNAL_NOTIFICATION", true);
			intent.putExtra("RFIDCONTENT", getIntent().getStringExtra("RFIDCONTENT"));
			intent.putExtra("ZOHOUSER", zohoUser);
			startActivity(intent);
		}
		// Kept in a field so back can cancel it and a pull can check whether it has finished.
		appTask = new ZCAsyncTask(this);
		appTask.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void doInBackground() throws ZCException {
		ZOHOUser user = ZOHOCreator.getZohoUser(MobileUtil.isNetworkAvailable(this));
		// A null user means no one is signed in; onPostExecute then opens the login screen instead
		// of showing the list.
		isUserNotAvailable = user == null;
		if (isUserNotAvailable) {
			return;
		}
		zohoUser = user;
		ZCNavList navList = ZOHOCreator.getNavigationListForApps(MobileUtil.isNetworkAvailable(this));
		ZOHOCreator.setCurrentNavigationListForApps(navList);
		List<ZCApplication> apps = new ArrayList<ZCApplication>();
		// A null navigation list gives an empty group rather than an error.
		List<ZCApplication> allApps = navList != null ? navList.getApplications() : new ArrayList<ZCApplication>();
		for (int i = 0; i < allApps.size(); i++) {
			// Ownership is an exact match of the owner with the login name. With groupPosition 1
			// an application is kept when it is not owned, with any other group when it is; an
			// application the user owns therefore appears only outside group 1.
			boolean isOwnApp = allApps.get(i).getAppOwner().equals(zohoUser.getLoginName());
			if ((groupPosition == 1) != isOwnApp) {
				apps.add(allApps.get(i));
			}
		}
		// Replaced in one step once filtering ends, rather than filled in place.
		zcApps = apps;
	}

	@Override
	public void onPostExecute() {
		// Stops any pull-to-refresh spinner, whether this load came from a pull or from onCreate.
		appsPullToRefreshLayout.setRefreshComplete();
		isPullToRefreshRunning = false;
		if (isUserNotAvailable) {
			Intent intent = new Intent(this, ZohoCreatorLogin.class);
			// Clearing the task leaves the login screen as the only one, so back cannot return to
			// this list.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			return;
		}
		// Reapplies the text already in the search box, so a refresh keeps the user's filter.
		showApplications(editTxtSearch.getText().toString());
		String ownerThroughLink = getIntent().getStringExtra("APPOWNERNAMETHROUGHLINK");
		if (ownerThroughLink != null) {
			for (int i = 0; i < shownApps.size(); i++) {
				if (ownerThroughLink.equals(shownApps.get(i).getAppOwner())) {
					// A match at i = 2, the third shown application, selects list row 3 because
					// the header is row 0.
					appListView.setSelection(i + 1);
					break;
				}
			}
		}
		// The URL an edit-support user entered (AppNameChangeActivityForEditSupport) opens its
		// application once, as the application's link would.
		File editSupportURL = new File(getFilesDir(), "editSupportURL.txt");
		// When a URL was read, the file is deleted before the link opens, so that URL opens only
		// once.
		String url = new FileHelperImpl().readFromFile(editSupportURL);
		if (url != null) {
			editSupportURL.delete();
			// The view intent names SectionListActivity explicitly, which receives the trimmed URL
			// as its data.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()), this, SectionListActivity.class));
		}
	}

	/**
	 * Shows the applications whose name contains the search text, ignoring case.
	 */
	private void showApplications(String searchString) {
		List<ZCApplication> apps = new ArrayList<ZCApplication>();
		// Trimmed and lowercased, so "  Sales " matches "Monthly sales"; an empty or all-space
		// search keeps every application.
		String search = searchString.trim().toLowerCase();
		for (int i = 0; i < zcApps.size(); i++) {
			// Falls back to the link name when an application has no display name.
			String name = zcApps.get(i).getAppName() != null ? zcApps.get(i).getAppName() : zcApps.get(i).getAppLinkName();
			if (search.length() == 0 || name.toLowerCase().contains(search)) {
				apps.add(zcApps.get(i));
			}
		}
		shownApps = apps;
		// A new adapter on each call keeps the rows exactly equal to shownApps.
		appListView.setAdapter(new AppArrayAdapter(this, shownApps));
		// The result line shows only when a non-empty search found something; an empty result
		// shows the empty view instead.
		if (search.length() > 0 && apps.size() > 0) {
			searchResultLayout.setVisibility(View.VISIBLE);
			((TextView) searchHeaderLayout.findViewById(R.id.searchResultTextView)).setText(getString(R.string.search_result_for));
			((TextView) searchHeaderLayout.findViewById(R.id.searchResultValue)).setText(" \"" + searchString + "\"");
		} else {
			searchResultLayout.setVisibility(View.GONE);
		}
		noAppsView.setVisibility(apps.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * A group chosen in the drawer replaces this screen with the list of that group.
	 */
	private void showGroup(int newGroupPosition) {
		if (mSlideHolder != null && mSlideHolder.isOpened()) {
			mSlideHolder.toggle();
		}
		// Choosing the group already shown only closes the drawer.
		if (newGroupPosition != groupPosition) {
			Intent intent = new Intent(this, AppListActivity.class);
			intent.putExtra("ZOHOUSER", zohoUser);
			intent.putExtra("GROUPPOSITION", newGroupPosition);
			startActivity(intent);
			// The new screen runs its own load; finishing this one leaves a single list on the
			// back stack.
			finish();
		}
	}

	private void openApplication(ZCApplication zcApp) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTxtSearch.getWindowToken(), 0);
		// Set as the current application before SectionListActivity starts, alongside the
		// parcelled copy in the intent.
		ZOHOCreator.setCurrentApplication(zcApp);
		Intent intent = new Intent(this, SectionListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("ZCAPPLICATION", zcApp);
		bundle.putParcelable("ZOHOUSER", zohoUser);
		intent.putExtras(bundle);
		intent.putExtra("GROUPPOSITION", groupPosition);
		intent.putExtra("CHILDPOSITION", childPosition);
		intent.putExtra("ISFROMAPPLISTACTIVITY", true);
		startActivity(intent);
	}

	@Override
	public void onRefreshStarted(View view) {
		// Offline, or while a load is still running, the spinner stops at once and nothing loads.
		// Otherwise the search box stays locked until the task calls enableSearchEditText.
		if (MobileUtil.isNetworkAvailable(this) && appTask.getStatus() == android.os.AsyncTask.Status.FINISHED) {
			isPullToRefreshRunning = true;
			editTxtSearch.setEnabled(false);
			appTask = new ZCAsyncTask(this);
			appTask.execute();
		} else {
			appsPullToRefreshLayout.setRefreshComplete();
		}
	}

	public boolean isPullToRefreshRunning() {
		return isPullToRefreshRunning;
	}

	/**
	 * Called by ZCAsyncTask after every task, failed ones too: the search box is usable again and
	 * a pull-to-refresh has ended.
	 */
	public void enableSearchEditText() {
		editTxtSearch.setEnabled(true);
		appsPullToRefreshLayout.setRefreshComplete();
		isPullToRefreshRunning = false;
	}

	int getGroupPosition() {
		return groupPosition;
	}

	int getChildPosition() {
		return childPosition;
	}

	@Override
	public void onBackPressed() {
		if (mSlideHolder != null && mSlideHolder.isOpened()) {
			mSlideHolder.toggle();
		} else {
			if (appTask != null) {
				// Asks the running load to stop, interrupting it if needed, before the screen
				// closes.
				appTask.cancel(true);
			}
			super.onBackPressed();
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * These accessors let ZCAsyncTask read the notice flag and the progress-bar and network-error
	 * layout ids that onCreate registered.
	 */
	@Override
	public boolean getShowCrouton() {
		return isShowCrouton;
	}

	@Override
	public void setShowCrouton(boolean showCrouton) {
		this.isShowCrouton = showCrouton;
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
