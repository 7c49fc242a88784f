/*
 * Shows an application settings screen with a push notifications entry and, when opened from the
 * app list for group 0, a share entry. Clicking an entry starts ComponentSelectForPushNotification
 * or AppShareActivity for a result. A current application must be set in ZOHOCreator, since its
 * theme color is read before anything else.
 */
package com.zoho.zohobox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.List;

public class AppSettingsActivity extends ActionBarActivity {

	List<String> appSettingsList = new ArrayList<String>();
	private final static int REQUEST_NOTIFY_SELECT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ZCApplication zcApp=ZOHOCreator.getCurrentApplication();
		
		MobileUtil.setTheme(zcApp.getThemeColor(), this);
		
		
		setContentView(R.layout.app_settings_layout);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		
		ProximaNovaTextView titleTextView=(ProximaNovaTextView)findViewById(R.id.actionBarTitle);
		titleTextView.setText(getString(R.string.application_settings));
		
		
		setSupportActionBar(toolbar);
		final ListView appSettingsListView = (ListView) findViewById(R.id.app_settings_list_view);
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		appSettingsList.add(getString(R.string.push_notifications));
		// getExtras() must return a bundle here; a missing GROUPPOSITION key reads as group 0.
		int groupPostion = getIntent().getExtras().getInt("GROUPPOSITION", 0);
		boolean isFromAppListActivity = getIntent().getBooleanExtra(
				"ISFROMAPPLISTACTIVITY", false);
		// Sharing is offered only for the first group when opened from the app list
		if (groupPostion == 0 && isFromAppListActivity) {
			appSettingsList.add(getString(R.string.share));
		}
		AppSettingsAdapter adap = new AppSettingsAdapter(this, appSettingsList);
		appSettingsListView.setAdapter(adap);
		appSettingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A click acts only when the entry's text equals, ignoring case, "push
				// Notification" or "share"; any other text, such as a translated resource, does
				// nothing.
				if (appSettingsList.get(position).equalsIgnoreCase(
						"push Notification")) {
					Intent notifyPough = new Intent(AppSettingsActivity.this,
							ComponentSelectForPushNotification.class);
					// Both screens use REQUEST_NOTIFY_SELECT, so a result cannot be told apart by
					// request code alone.
					startActivityForResult(notifyPough, REQUEST_NOTIFY_SELECT);
				} else if (appSettingsList.get(position).equalsIgnoreCase("share")) {
					Intent shareIntent = new Intent(AppSettingsActivity.this,
							AppShareActivity.class);
					startActivityForResult(shareIntent, REQUEST_NOTIFY_SELECT);
				}
			}
		});
	}

}
