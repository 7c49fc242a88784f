package com.zoho.zohobox;

import android.content.Intent;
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
 * A page component opened from the start screen's grid or "More" list: the current component in a
 * PageFragment, hosted as MCRecordListActivity hosts a report.
 */
public class PageDisplayActivity extends ZCActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MobileUtil.startAppFromSplashIfAppKilled(this)) {
			return;
		}
		if (ZOHOCreator.getUserProperty("FILES_DIR_PATH") == null || ZOHOCreator.getUserProperty("FILES_DIR_PATH").length() == 0) {
			ZOHOCreator.setUserProperty("FILES_DIR_PATH", getFilesDir().getPath());
		}
		ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
		MobileUtil.setTheme(zcApp.getThemeColor(), this);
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
		TextView titleTextView = (TextView) findViewById(R.id.actionBarTitle);
		titleTextView.setOnClickListener(null);
		titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		if (ZOHOCreator.getCurrentComponent() != null) {
			titleTextView.setText(ZOHOCreator.getCurrentComponent().getComponentName());
		}

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_place, new PageFragment());
		fragmentTransaction.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
		if (frag instanceof PageFragment) {
			frag.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
