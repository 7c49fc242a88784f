/*
 * Acts as the ZCTaskInvoker of its own ZCAsyncTask. onCreate prepares the theme, layout, drawer
 * and title, then starts the task. The task's doInBackground asks the framework for the page URL,
 * and its onPostExecute hands that URL to the WebView. onPostExecute reads the htmlViewUrl field
 * that doInBackground fills, so it shows nothing unless that call ran first and set a URL. The
 * reload page and progress bar ids set in onCreate are given back through the getters the invoker
 * interface asks for.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.agimind.widget.SlideHolder;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

/**
 * Shows the current html component: the page the server renders for it, in a WebView, laid out
 * like the pivot view screen. A component opened from the recently visited list
 * (isAccessedComponent) first reloads its application's section list.
 */
public class HTMLViewActivity extends ZCActionBarActivity implements ZCTaskInvoker {

	private WebView htmlWebView = null;
	private String htmlViewUrl = null;
	private SlideHolder mSlideHolder;
	private ZCAsyncTask htmlTask;
	private ZOHOUser zohoUser;
	private int reloadPageId = 0;
	private int progressBarId = 0;
	private boolean isAccessedComponent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restarted process has lost the static app state read below, and the splash screen has
		// already replaced this screen, so nothing else may run.
		if (MobileUtil.startAppFromSplashIfAppKilled(this)) {
			return;
		}
		// The files path property is set only when it is missing or empty; an existing path is
		// kept.
		if (ZOHOCreator.getUserProperty("FILES_DIR_PATH") == null || ZOHOCreator.getUserProperty("FILES_DIR_PATH").length() == 0) {
			ZOHOCreator.setUserProperty("FILES_DIR_PATH", getFilesDir().getPath());
		}
		isAccessedComponent = getIntent().getBooleanExtra("isAccessedComponent", false);
		zohoUser = (ZOHOUser) getIntent().getParcelableExtra("ZOHOUSER");
		ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
		MobileUtil.setTheme(zcApp.getThemeColor(), this);
		setContentView(R.layout.activity_pivot_view);
		setReloadPageId(R.id.networkerrorlayout);
		setProgressBarId(R.id.relativelayout_progressbar);
		// The drawer opens and closes from the toolbar's navigation button; it is null when the
		// layout has no SlideHolder, which onBackPressed allows for.
		mSlideHolder = MobileUtil.getHamburger(this, R.id.toolbar, R.id.drawer_layout_pivotActivity, zohoUser, getIntent().getIntExtra("GROUPPOSITION", 0), null);
		ProximaNovaTextView actionBarText = (ProximaNovaTextView) findViewById(R.id.actionBarTitle);
		actionBarText.setText(ZOHOCreator.getCurrentComponent().getComponentName());
		actionBarText.setSelected(true);
		actionBarText.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Kept in a field so that leaving with back can cancel a load that is still running.
		htmlTask = new ZCAsyncTask(this);
		htmlTask.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first, and leaves the screen only when the drawer is shut.
		if (mSlideHolder != null && mSlideHolder.isOpened()) {
			mSlideHolder.toggle();
		} else {
			if (htmlTask != null) {
				htmlTask.cancel(true);
			}
			super.onBackPressed();
		}
	}

	public void doInBackground() throws ZCException {
		if (isAccessedComponent) {
			ZCApplication zcApplication = ZOHOCreator.getCurrentApplication();
			ZOHOCreator.setCurrentSectionList(ZOHOCreator.getSectionList(zcApplication, MobileUtil.isNetworkAvailable(this), MobileUtil.isZohoBoxApp(this)));
		}
		htmlViewUrl = ZOHOCreator.getHtmlViewURL();
	}

	public void onPostExecute() {
		// A null or empty URL leaves the WebView unloaded.
		if (htmlViewUrl != null && htmlViewUrl.length() > 0) {
			htmlWebView = (WebView) findViewById(R.id.pivot_view);
			WebSettings webSettings = htmlWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			// A plain WebViewClient keeps followed links inside this WebView instead of handing
			// them to another app.
			htmlWebView.setWebViewClient(new WebViewClient());
			htmlWebView.loadUrl(htmlViewUrl);
		}
	}

	public Context getContext() {
		return this;
	}

	public void setProgressBarId(int progressBarId) {
		this.progressBarId = progressBarId;
	}

	public int getProgressBarId() {
		return progressBarId;
	}

	public void setReloadPageId(int reloadPageId) {
		this.reloadPageId = reloadPageId;
	}

	public int getReloadPageId() {
		return reloadPageId;
	}

	public void setShowCrouton(boolean isShowCrouton) {
	}

	/**
	 * This screen never asks for a crouton: the setter keeps nothing and the getter always answers
	 * false.
	 */
	public boolean getShowCrouton() {
		return false;
	}
}
