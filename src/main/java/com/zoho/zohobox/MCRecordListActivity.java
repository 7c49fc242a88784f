/*
 * Hosts a single ViewFragment in fragment_place and forwards activity results, open-URL values,
 * toolbar back taps and hardware back presses to it. Each forward first checks that the fragment
 * in that container is a ViewFragment; getListView does not.
 */
package com.zoho.zohobox;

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

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

/* 
 * This Activity hosts a ViewFragment that lists the records
 */
public class MCRecordListActivity extends ZCActionBarActivity 
{

	/**
	 * Read from the "ZOHOUSER" intent extra in onCreate and left null until then.
	 */
	public ZOHOUser zohoUser=null;
	
/* 
 * This method is to initialize the activity
 *
 * @param savedInstanceState to initialise the activity
 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// When the app has to be restarted from the splash screen, nothing below runs and no
		// layout is set.
		if (MobileUtil.startAppFromSplashIfAppKilled(this)) {
			return;
		}

		// Sets the files directory property only when it is missing or empty, so an existing value
		// is kept.
		if (ZOHOCreator.getUserProperty("FILES_DIR_PATH") == null || ((ZOHOCreator.getUserProperty("FILES_DIR_PATH") != null) && (ZOHOCreator.getUserProperty("FILES_DIR_PATH").length() == 0))) {
			ZOHOCreator.setUserProperty("FILES_DIR_PATH", getFilesDir().getPath().toString());
		}

		ZCApplication zcApp = ZOHOCreator.getCurrentApplication();

		// The theme is applied before setContentView so the inflated layout picks it up.
		int themevalue=zcApp.getThemeColor();
		MobileUtil.setTheme(themevalue,this);   

		setContentView(R.layout.activity_mcrecord);

		zohoUser = getIntent().getParcelableExtra("ZOHOUSER");

		final Toolbar mToolbar=(Toolbar) findViewById(R.id.toolBarStartScreen);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		MobileUtil.setTitleBarFromTheme(this, mToolbar, 1, "");
		setListenerForToolbarButtons(mToolbar);
		TextView titleTextView = (TextView)findViewById(R.id.actionBarTitle);
		// The title is made inert: no click listener and no compound drawables.
		titleTextView.setOnClickListener(null);
		titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


		// Show the record list fragment
		Fragment fr= new ViewFragment();

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// replace puts a fresh ViewFragment in the container on every full onCreate, including
		// after recreation.
		fragmentTransaction.replace(R.id.fragment_place, fr);
		fragmentTransaction.commit(); 

	}	
	@Override
	public void onActivityResult(int requestCode ,int resultCode,Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach the ViewFragment explicitly; any other fragment in the container gets
		// nothing from here.
		if(getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof ViewFragment){
			((ViewFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_place)).onActivityResult(requestCode, resultCode, data);

		}
	}

	public SwipeMenuListView getListView() {
		// Assumes the container holds a ViewFragment; any other fragment causes a
		// ClassCastException.
		return ((ViewFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_place)).getListView();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without inflating a menu.
		return true;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{

		super.onConfigurationChanged(newConfig);

	}
	public void setValuesforOpenUrl(boolean isOpenUrlContainsPage, String openurl, String queryString, String compLinkName, String appLinkName, String appOwnerName, boolean showCrouton, int openUrlId, String windowType, boolean isOpenRecSummaryPage) {
		// The open-URL values are dropped when the container holds anything other than a
		// ViewFragment.
		if(getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof ViewFragment){
			((ViewFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_place)).setValuesforOpenUrl(isOpenUrlContainsPage, openurl, queryString, compLinkName, appLinkName, appOwnerName, showCrouton, openUrlId, windowType, isOpenRecSummaryPage);		
		}

	}
	public void setListenerForToolbarButtons(final Toolbar mToolbar){

		if(mToolbar != null){
			RelativeLayout leftLayout = (RelativeLayout)mToolbar.findViewById(R.id.backCancelActionLayout);

			// The toolbar's back area does the same as the hardware back key: it hands the press
			// to the ViewFragment with a null argument.
			leftLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
					if(frag instanceof ViewFragment){
						((ViewFragment)frag).onBackPressed(null);
					}	
				}


			});
		}

	}

	@Override
	public void onBackPressed() {
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
		if(frag instanceof ViewFragment){
			((ViewFragment)frag).onBackPressed(null);		
		}
	}

}
