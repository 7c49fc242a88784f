/*
 * Shows the summary of one record in a SummaryFragment placed in fragment_place. onCreate picks a
 * theme and sets up the toolbar. It then either places the fragment at once or, when the current
 * component has type record and no view is loaded yet, starts a ZCAsyncTask with this activity as
 * its invoker. The state field links the steps: doInBackground loads the view only in SUMMARY_TASK
 * state, and onPostExecute then places the fragment if a view was loaded. Activity results are
 * passed on to the fragment.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

public class RecordsSummaryActivity extends ZCActionBarActivity implements ZCTaskInvoker {

	public ZOHOUser zohoUser = null;
	
	/**
	 * Starts as LOAD, in which doInBackground and onPostExecute do nothing. onCreate switches it
	 * to SUMMARY_TASK just before starting the task.
	 */
	private int state = LOAD;
	public static final int LOAD = 10;
	public static final int SUMMARY_TASK = 11;
	private ZCAsyncTask asyncTask;
	
	private int progressBarId;
	private int reloadPageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stores the files directory path when the property is unset or empty.
		if (ZOHOCreator.getUserProperty("FILES_DIR_PATH")==null || (ZOHOCreator.getUserProperty("FILES_DIR_PATH")!=null && ZOHOCreator.getUserProperty("FILES_DIR_PATH").length()==0)) {
			ZOHOCreator.setUserProperty("FILES_DIR_PATH", getFilesDir().getPath().toString());
		}
		ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
		// The theme comes from the first source available: the themeColor extra (default 1) when
		// the activity was opened from an external notification, then the current application's
		// theme color, and otherwise 1.
		if (getIntent().hasExtra("EXTERNAL_NOTIFICATION") && getIntent().getBooleanExtra("EXTERNAL_NOTIFICATION", false)){
			MobileUtil.setTheme(getIntent().getExtras().getInt("themeColor", 1), this);
			ZOHOCreator.setIsAppMemoryNotCleared(true);
		} else if (zcApp != null) {
			MobileUtil.setTheme(zcApp.getThemeColor(), this);
		} else {
			MobileUtil.setTheme(1, this);
		}
		setContentView(R.layout.activity_mcrecord);

		this.setProgressBarId(R.id.relativelayout_progressbar);
		this.setReloadPageId(R.id.networkerrorlayout);
		zohoUser = (ZOHOUser) getIntent().getParcelableExtra("ZOHOUSER");

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBarStartScreen);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		MobileUtil.setTitleBarFromTheme(this, mToolbar, 1, "");
		setListenerForToolbarButtons(mToolbar);
		TextView titleTextView = (TextView) findViewById(R.id.actionBarTitle);
		titleTextView.setOnClickListener(null);
		titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		if (ZOHOCreator.getCurrentComponent()!=null && ZOHOCreator.getCurrentComponent().getType().equals("record")) {
			if (ZOHOCreator.getCurrentView()==null) {
				asyncTask = new ZCAsyncTask(this);
				// The state is set before execute so that the task's work sees SUMMARY_TASK.
				this.state=SUMMARY_TASK;
				asyncTask.execute();
			} else if (ZOHOCreator.getCurrentView()!=null) {
				Fragment fr = new SummaryFragment();
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				fragmentTransaction.replace(R.id.fragment_place, fr);
				fragmentTransaction.commit();
			}
		} else {
			// A component that is not of type record goes straight to the fragment, and no view is
			// loaded here.
			Fragment fr = new SummaryFragment();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_place, fr);
			fragmentTransaction.commit();
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded by hand only when a SummaryFragment currently occupies
		// fragment_place.
		if (getSupportFragmentManager().findFragmentById(
				R.id.fragment_place) instanceof SummaryFragment) {
			((SummaryFragment) (getSupportFragmentManager()
					.findFragmentById(R.id.fragment_place)))
					.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onConfigurationChanged(
			Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	public void setListenerForToolbarButtons(Toolbar mToolbar){
		if (mToolbar != null) {
			RelativeLayout cancelLayout = (RelativeLayout) mToolbar.findViewById(R.id.backCancelActionLayout);
			cancelLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					onBackPressed();
				}

			});		
		}
	}


	@Override
	public void onPostExecute() {
		if (state == SUMMARY_TASK) {
			ZCView zcView = ZOHOCreator.getCurrentView();
			// If loading left no current view, no fragment is placed.
			if (zcView != null) {
				Fragment fr = new SummaryFragment();
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				fragmentTransaction.replace(R.id.fragment_place, fr);
				fragmentTransaction.commit();
			}
		}
	}


	@Override
	public Context getContext() {
		return this;
	}


	@Override
	public void doInBackground() throws ZCException,
			CloneNotSupportedException {
		if (state==SUMMARY_TASK) {
			// When opened from a section, the component is pointed at its owner-first cache table.
			// For owner "o", app "a" and component "c" the name is "zc_o_a_c_cache", the form that
			// RecordsDataBaseStorage parses with the owner first.
			if (getIntent().getBooleanExtra("ISFROMSECTION", false)) { 
				ZOHOCreator.getCurrentComponent().setOfflineStoredTableName("zc_" + ZOHOCreator.getCurrentComponent().getAppOwner() + "_" +
						ZOHOCreator.getCurrentComponent().getAppLinkName() + "_" + ZOHOCreator.getCurrentComponent().getComponentLinkName() + "_" + "cache");
			}
			try {
				// Passes the current network availability and the same section flag to the view
				// load.
				ZOHOCreator.loadSelectedView(MobileUtil.isNetworkAvailable(this), getIntent().getBooleanExtra("ISFROMSECTION", false));
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setProgressBarId(int progressBarId) {
		this.progressBarId = progressBarId;
	}


	@Override
	public int getProgressBarId() {
		return progressBarId;
	}


	@Override
	public void setReloadPageId(int reloadPageId) {
		this.reloadPageId = reloadPageId;
	}


	@Override
	public int getReloadPageId() {
		return reloadPageId;
	}


	/**
	 * Always returns false, and setShowCrouton ignores its argument, so the flag stays false.
	 */
	@Override
	public boolean getShowCrouton() {
		return false;
	}


	@Override
	public void setShowCrouton(boolean isShowCrouton) {
		
	}
	
	
	
}
