/*
 * Hosts one application menu screen. It themes itself from the current application when one exists
 * and titles the toolbar from the POSITION extra. On first creation only, it places an
 * ApplicationMenuSettingsFragment with POSITION and ZOHOUSER as arguments. Back presses, from the
 * key or the toolbar's back layout, are handed to that fragment when it is the one shown.
 */
package com.zoho.zohobox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZOHOCreator;

/**
 * One of the current application's menus as its own screen: POSITION 0 downloaded reports,
 * 1 notifications, 2 offline entries (see ApplicationMenuSettingsFragment), with the user in
 * ZOHOUSER. Opened from a notification it also carries notification, APP_OWNER and RFIDCONTENT.
 */
public class ApplicationMenuSettings extends ZCActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MobileUtil.startAppFromSplashIfAppKilled(this)) {
			return;
		}
		ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
		if (zcApp != null) {
			MobileUtil.setTheme(zcApp.getThemeColor(), this);
		}
		setContentView(R.layout.activity_mcrecord);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBarStartScreen);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		MobileUtil.setTitleBarFromTheme(this, mToolbar, 1, "");
		RelativeLayout backLayout = (RelativeLayout) mToolbar.findViewById(R.id.backCancelActionLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Any value other than NOTIFICATIONS or OFFLINE_ENTRIES, including a missing extra, gets
		// the downloads title.
		int position = getIntent().getIntExtra("POSITION", 0);
		TextView titleTextView = (TextView) findViewById(R.id.actionBarTitle);
		// The title is stripped of any click handler and compound drawables so it acts as plain
		// text on this screen.
		titleTextView.setOnClickListener(null);
		titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		if (position == ApplicationMenuSettingsFragment.NOTIFICATIONS) {
			titleTextView.setText(R.string.notifications);
		} else if (position == ApplicationMenuSettingsFragment.OFFLINE_ENTRIES) {
			titleTextView.setText(R.string.offline_entries);
		} else {
			titleTextView.setText(R.string.downloads);
		}
		// On recreation the fragment manager restores the fragment itself; adding one here as well
		// would stack a second copy.
		if (savedInstanceState == null) {
			ApplicationMenuSettingsFragment settingsMenuFragment = new ApplicationMenuSettingsFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("POSITION", position);
			bundle.putParcelable("ZOHOUSER", getIntent().getParcelableExtra("ZOHOUSER"));
			settingsMenuFragment.setArguments(bundle);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.fragment_place, settingsMenuFragment);
			fragmentTransaction.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so the toolbar shows no options.
		return true;
	}

	@Override
	public void onBackPressed() {
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
		// The fragment's onBackPressed finishes this activity.
		if (frag instanceof ApplicationMenuSettingsFragment) {
			((ApplicationMenuSettingsFragment) frag).onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
