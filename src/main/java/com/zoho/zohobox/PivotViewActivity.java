/*
 * Shows a pivot chart or pivot table of the current application in a WebView, fetching the URL
 * through a ZCAsyncTask that is given this activity as its ZCTaskInvoker. In the LOAD state
 * doInBackground fills signInUrl, and onPostExecute then loads it into the WebView. When setState
 * switches to LINK_NAME_ERROR, the next background run drops the cached section list and searches
 * the reloaded sections for a pivot component with the same display name. onPostExecute then
 * restarts the task in the LOAD state if one was found, or otherwise shows an alert and closes.
 * Both callbacks share the state, the found flag and the URL fields.
 */
package com.zoho.zohobox;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.agimind.widget.SlideHolder;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.io.File;
import java.util.List;

public class PivotViewActivity extends ZCActionBarActivity implements ZCTaskInvoker
{
	/**
	 * Taken from the layout in onPostExecute and stays null until a non-empty URL arrives.
	 */
	WebView wvLoginPage = null;
	String signInUrl = null;

	private SlideHolder mSlideHolder;
	private ZCAsyncTask pivotTask;
	private ZOHOUser zohoUser;
	/**
	 * Layout ids returned by getReloadPageId and getProgressBarId; onCreate sets them to the
	 * network-error layout and the progress-bar layout.
	 */
	private int reloadPageId=0;
	private int progressBarId=0;
	private static final int LOAD = 1000;
	private static final int LINK_NAME_ERROR = 1002;
	/**
	 * Starts as LOAD; only setState moves it to LINK_NAME_ERROR, and only onPostExecute moves it
	 * back after a successful lookup.
	 */
	private int state=LOAD;
	/**
	 * Set by doInBackground when the lookup finds a matching component, then read and reset by
	 * onPostExecute.
	 */
	private boolean isZCComponentObtained =false;
	private boolean isAccessedComponent=false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stores the app's files directory as FILES_DIR_PATH only when the property is absent or
		// empty, so an existing value is kept.
		if(ZOHOCreator.getUserProperty("FILES_DIR_PATH")==null || (ZOHOCreator.getUserProperty("FILES_DIR_PATH")!=null && ZOHOCreator.getUserProperty("FILES_DIR_PATH").length()==0)){
			ZOHOCreator.setUserProperty("FILES_DIR_PATH", getFilesDir().getPath().toString());
		}
		isAccessedComponent=getIntent().getBooleanExtra("isAccessedComponent",false);
		zohoUser=(ZOHOUser) getIntent().getParcelableExtra("ZOHOUSER");
		ZCApplication zcApp=ZOHOCreator.getCurrentApplication();
		MobileUtil.setTheme(zcApp.getThemeColor(), PivotViewActivity.this);
		setContentView(R.layout.activity_pivot_view);
		setReloadPageId(R.id.networkerrorlayout);
		setProgressBarId(R.id.relativelayout_progressbar);
		// Builds the slide-out drawer; onBackPressed closes it before leaving the screen.
		mSlideHolder = MobileUtil.getHamburger(this,R.id.toolbar,R.id.drawer_layout_pivotActivity,zohoUser,0,null);
		if (getIntent().hasExtra("ISFROMSECTION")) {
			if (getIntent().getExtras().getBoolean("ISFROMSECTION", false)) {
				doSync = true;
			}
		}
		ProximaNovaTextView actionBarText=(ProximaNovaTextView) findViewById(R.id.actionBarTitle);
		actionBarText.setText(ZOHOCreator.getCurrentComponent().getComponentName());
		actionBarText.setSelected(true);
		actionBarText.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Kept in a field so onBackPressed can cancel it and onPostExecute can replace it with a
		// new task.
		pivotTask=new ZCAsyncTask(this);
		pivotTask.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag=true;
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			flag=super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}
	/**
	 * Set in onCreate when the activity is launched with ISFROMSECTION true, and cleared by the
	 * next doInBackground.
	 */
	private boolean doSync=false;
	@Override
	public void onBackPressed() 
	{
		// A back press with the drawer open only closes the drawer; with it closed, the running
		// task is cancelled and the activity leaves.
		if(mSlideHolder.isOpened()){
			mSlideHolder.toggle();
		}else{
			if(pivotTask!=null){
				pivotTask.cancel(true);
			}
			super.onBackPressed();
		}
	}

	public void onPostExecute() 
	{
		if(state==LINK_NAME_ERROR)
		{
			// Reload with the component found again, or tell the user it is gone
			if(isZCComponentObtained)
			{
				pivotTask=new ZCAsyncTask(this);
				isZCComponentObtained=false;
				state = LOAD;
				pivotTask.execute();
			}
			else
			{	
				final AlertDialog dialog = MobileUtil.showAlertDialog(PivotViewActivity.this,"Unable to find "+ ZOHOCreator.getCurrentComponent().getComponentName(),"");
				dialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobileUtil.setUserObject("ISLINKNAMEERROR", true);
						dialog.dismiss();
						finish();
					}
				});
			}
		}
		else{
			// With a null or empty URL nothing is loaded into the WebView.
			if (signInUrl != null && signInUrl.length() > 0) {
				wvLoginPage = (WebView)findViewById(R.id.pivot_view);
				// Wide viewport together with overview mode fits the page to the screen width,
				// built-in zoom lets the user enlarge the pivot, and JavaScript is switched on for
				// the page.
				wvLoginPage.getSettings().setUseWideViewPort(true);
				WebSettings webSettings = wvLoginPage.getSettings();
				webSettings.setBuiltInZoomControls(true);
				webSettings.setJavaScriptEnabled(true);
				wvLoginPage.requestFocus(8);
				wvLoginPage.setWebChromeClient(new SignInWebChromeClient());
				wvLoginPage.getSettings().setUseWideViewPort(true);
				wvLoginPage.getSettings().setLoadWithOverviewMode(true);
				// Setting any WebViewClient keeps link navigation inside this WebView instead of
				// handing it to a browser.
				wvLoginPage.setWebViewClient(new SignInWebViewClient());
				wvLoginPage.loadUrl(signInUrl);
				wvLoginPage.requestFocus(View.FOCUS_DOWN);
			}
		}
	}

	@Override
		public Context getContext()
		{
			return this;
		}

		public void doInBackground() throws ZCException
		{

			// For a directly accessed component, the current section list is refreshed first, but
			// only if the application has a non-empty link name and owner; otherwise the case is
			// reported through submitUnsupportedUrl and the method carries on.
			if(isAccessedComponent)
			{
				ZCApplication zcApplication=ZOHOCreator.getCurrentApplication();
				if(zcApplication!=null && zcApplication.getAppLinkName()!=null && zcApplication.getAppOwner()!=null && zcApplication.getAppLinkName().length() > 0 && zcApplication.getAppOwner().length() > 0)
				{
					ZOHOCreator.setCurrentSectionList(ZOHOCreator.getSectionList(zcApplication,false, MobileUtil.isZohoBoxApp(getContext())));
				}
				else
				{
					ZOHOCreator.submitUnsupportedUrl("Applinkname and appowner empty inside pivotviewactivity..");
				}
			}
			if (doSync) {
				doSync = false;
			}
			if(state == LOAD){
				signInUrl = ZOHOCreator.getPivotViewURL();
			}else if(state==LINK_NAME_ERROR){
				// Drop the cached section list and look the component up again by its name
				File f=new File(getFilesDir().getPath().toString()+ "/sections_"+ZOHOCreator.getCurrentApplication().getAppOwner()+"_"+ZOHOCreator.getCurrentApplication().getAppLinkName()+"List"+".xml");
				if(f.exists()){
					f.delete();
				}
				List<ZCSection> sections=ZOHOCreator.loadSelectedApplication(ZOHOCreator.getCurrentApplication(),false, MobileUtil.isZohoBoxApp(getContext()));
				// A component matches when its type is pivotchart or pivottable and its name
				// equals the current component's name. The first match in section order wins and
				// returns at once; with no match, isZCComponentObtained stays false.
				for(int i=0;i<sections.size();i++)
				{
					ZCSection section=sections.get(i);
					List<ZCComponent> components=section.getComponents();
					String compDispName=ZOHOCreator.getCurrentComponent().getComponentName();
					for(int j=0;j<components.size();j++)
					{
						ZCComponent zccomp=components.get(j);
						if((zccomp.getType().equals("pivotchart") || zccomp.getType().equals("pivottable")) && zccomp.getComponentName().equals(compDispName))
						{
							ZOHOCreator.setCurrentComponent(zccomp);
							isZCComponentObtained =true;
							return;
						}
					}
				}
			}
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
		/**
		 * Crouton messages are off: the setter ignores its argument and the getter always returns
		 * false.
		 */
		public void setShowCrouton(boolean isShowCrouton) {
		}
		public boolean getShowCrouton() {
			return false;
		}
		/**
		 * curState must not be null; any string other than "LINK_NAME_ERROR" leaves the state
		 * unchanged.
		 */
		public void setState(String curState)
		{
			if(curState.equals("LINK_NAME_ERROR"))
			{
				state=LINK_NAME_ERROR;
			}
		}
		/**
		 * Both page callbacks are empty overrides, so page start and page finish trigger no extra
		 * work.
		 */
		private class SignInWebViewClient extends WebViewClient
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

			}

			@Override
			public void onPageFinished(final WebView view, String url) {

			}
		}
		final class SignInWebChromeClient extends WebChromeClient
		{

			/**
			 * Defers to WebChromeClient's default alert handling.
			 */
			@Override
			public boolean onJsAlert(WebView view, String url, String message,final JsResult result) 
			{
				return super.onJsAlert(view, url, message, result);
			}

		}
	}
