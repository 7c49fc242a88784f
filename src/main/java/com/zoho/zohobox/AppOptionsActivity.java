/*
 * Shows an app settings screen listing downloads, notifications and offline entries, plus sign-out
 * when isIndividualMobileCreatorApp returns true, and a toolbar Sync button. Each list choice
 * except sign-out opens ApplicationMenuSettings with a POSITION constant and the ZOHOUSER handed
 * on, also forwarding notification extras when this screen itself came from a notification. Sync
 * asks for confirmation, checks the network, then runs UpdateTask, which shows a blocking loader,
 * fetches the current application's sections and offlined component meta in the background, and
 * reports success or a generic error. The screen reads ZOHOCreator's current application
 * throughout.
 */
package com.zoho.zohobox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.util.ArrayList;
import java.util.List;

public class AppOptionsActivity extends ActionBarActivity {
	/**
	 * Values sent as the POSITION extra to ApplicationMenuSettings to say which option was chosen.
	 */
	public static final int DOWNLOADS_APP_MENU = 0;
	public static final int NOTIFICATIONS_APP_MENU = 1;
	public static final int OFFLINE_ENTRIES_APP_MENU = 2;
	private ZOHOUser zohoUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this helper returns true, no layout is set and the rest of the setup is skipped.
		if (!MobileUtil.startAppFromSplashIfAppKilled(this)) {
			ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
			// The theme is applied only when a current application exists, and before the layout
			// is set.
			if (zcApp != null) {
				MobileUtil.setTheme(zcApp.getThemeColor(), this);
			}
			setContentView(R.layout.activity_app_settings);
			Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBarAppSettingsActivity);
			mToolbar.setTitle("");

			setSupportActionBar(mToolbar);
			String title = "";
			
			MobileUtil.setTitleBarFromTheme(this, mToolbar,
					3, title);
			setListenerForToolbarButtons(mToolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayUseLogoEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			ProximaNovaTextView textViewTitle = ((ProximaNovaTextView) findViewById(R.id.actionBarTitle));
			textViewTitle.setText("App settings");
			// The intent extra is read after the saved state and overwrites it, so the user always
			// comes from the intent, or is null when the intent lacks it.
			if(savedInstanceState!=null)
			zohoUser=savedInstanceState.getParcelable("ZOHOUSER");
			zohoUser=getIntent().getParcelableExtra("ZOHOUSER");
			ListView listViewAppOPtions = (ListView) findViewById(R.id.action_more_popup_window);
			List<String> menuItems = new ArrayList<String>();
			menuItems
					.add(getResources().getString(R.string.downloads));
			menuItems.add(getResources().getString(
					R.string.notifications));
			menuItems.add(getResources().getString(
					R.string.offline_entries));

			// Sign-out is added only as the fourth item, after the three fixed options.
			if (MobileUtil.isIndividualMobileCreatorApp(this)) {
				menuItems.add(getResources().getString(R.string.sign_out));
			}
			AppOptionsPopUpAdapter appOptionsPopUpAdapter= new AppOptionsPopUpAdapter(
					this, menuItems);
			listViewAppOPtions.setAdapter(appOptionsPopUpAdapter);
			listViewAppOPtions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
						// The option is identified by comparing the clicked row's displayed text
						// with the same string resources the list was built from; the position is
						// not used, so labels and this matching must stay in step.
						String selectedOption = ((ProximaNovaTextView) view
							.findViewById(R.id.itemName)).getText()
							.toString();
					if (selectedOption != null && selectedOption.length() > 0) {
						if (selectedOption.equals(getResources().getString(R.string.downloads))) {
							callIntent(DOWNLOADS_APP_MENU);

						} else if (selectedOption.equals(getResources()
								.getString(R.string.offline_entries))) {
							callIntent(OFFLINE_ENTRIES_APP_MENU);

						} else if (selectedOption.equals(getResources()
								.getString(R.string.notifications))) {

							callIntent(NOTIFICATIONS_APP_MENU);
					
						} else if (selectedOption.equals(getResources()
								.getString(R.string.sign_out))) {
							MobileUtil.signOutAppCreator(AppOptionsActivity.this);
						}
					}
				
				}
			});;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.app_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Copies APP_OWNER, RFIDCONTENT and the notification flag only when this activity's own intent
	 * has notification set to true.
	 */
	void callIntent(int position) {
		Intent intent= new Intent(this,ApplicationMenuSettings.class);
		intent.putExtra("POSITION",position);
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("ZOHOUSER", zohoUser);
		intent.putExtras(mBundle);
		if(getIntent().getBooleanExtra("notification",false)){	
		intent.putExtra("APP_OWNER", getIntent().getStringExtra("APP_OWNER"));
		intent.putExtra("RFIDCONTENT",getIntent().getStringExtra("RFIDCONTENT"));
		intent.putExtra("notification",true);
		}
		startActivity(intent);
		
	}
	private android.content.Context getContext() {
		return this;
	}
	/**
	 * Labels the done button Sync and wires it to a confirm dialog, and wires the back/cancel
	 * button to onBackPressed; a null toolbar skips all wiring.
	 */
	private void setListenerForToolbarButtons(Toolbar mToolbar) {
		if (mToolbar != null) {
			RelativeLayout updateButton = (RelativeLayout) mToolbar
					.findViewById(R.id.doneActionLayout);
			RelativeLayout cancelLayout = (RelativeLayout) mToolbar
					.findViewById(R.id.backCancelActionLayout);
			ProximaNovaTextView doneActionTextView = (ProximaNovaTextView) mToolbar
					.findViewById(R.id.doneActionTextView);
			MobileUtil.setTextAllCaps(doneActionTextView, getResources()
					.getString(R.string.sync), MobileUtil
					.isToolbarButtonTextCaps());
			updateButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final AlertDialog dialog = MobileUtil
							.showAlertDialogWithPositiveAndNegativeButtons(
									AppOptionsActivity.this,
									"",
									getString(R.string.are_you_sure_want_to_sync_form_data_with_the_cloud_this_could_take_few_minutes_to_complete),
									getString(R.string.ok));
					// The dialog's positive button container gets the listener that starts the
					// sync; without network the dialog closes and a no-network alert shows
					// instead.
					RelativeLayout containerpositivebtnDialogMessage = (RelativeLayout) dialog
							.findViewById(R.id.containerpositivebtnDialogMessage);
					containerpositivebtnDialogMessage
							.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.bg_positive_button_dialog_message_greencolor));
					containerpositivebtnDialogMessage
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (MobileUtil
											.isNetworkAvailable(AppOptionsActivity.this)) {
										UpdateTask updateTask = new UpdateTask();
										updateTask.execute();
										dialog.dismiss();
									} else {
										dialog.dismiss();
										MobileUtil
												.showAlertDialog(
														AppOptionsActivity.this,
														getResources()
																.getString(
																		com.zoho.zohobox.R.string.no_network_connection),
														"");
									}

								}
							});

				}
			});
			cancelLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

		}

	}

	/**
	 * Returns null from the background work on success or the caught Exception on failure, and
	 * onPostExecute picks the message from that.
	 */
	class UpdateTask extends AsyncTask<Object, Object, Object> {
		AlertDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The builder uses a ZohoCreatorTheme wrapper so the loader dialog is styled with that
			// theme.
			ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(),
					R.style.ZohoCreatorTheme);
			AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
			builder.setCancelable(false);
			LayoutInflater layoutInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.layout_action_loader,
					null);
			builder.setView(view);
			dialog = builder.create();
			dialog.show();
			TextView textViewProgressBar = (TextView) dialog
					.findViewById(R.id.textViewLoadingProgressBar);

			textViewProgressBar.setText(R.string.syncing);
			RelativeLayout relLayout = (RelativeLayout) dialog
					.findViewById(R.id.relLayoutActionLoader);
			// Copies the window's attributes and sizes the dialog window to the loader layout's
			// declared width and height, and the dialog cannot be dismissed by the user while
			// syncing.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());

			lp.width = relLayout.getLayoutParams().width;
			lp.height = relLayout.getLayoutParams().height;
			dialog.getWindow().setAttributes(lp);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Object doInBackground(Object... params) {

			try {

				// Both calls pass the current network state; getSectionList also receives whether
				// this is the Zoho Box app, and its sections feed the offlined-meta call.
				List<ZCSection> sections = ZOHOCreator.getSectionList(
						ZOHOCreator.getCurrentApplication().getAppLinkName(),
						ZOHOCreator.getCurrentApplication().getAppOwner(),
						MobileUtil.isNetworkAvailable(getContext()), MobileUtil
								.isZohoBoxApp(getContext()));

				ZOHOCreator.getAllOfflinedComponentsMeta(ZOHOCreator
						.getCurrentApplication().getAppLinkName(), ZOHOCreator
						.getCurrentApplication().getAppOwner(), ZOHOCreator
						.getCurrentApplication().getAppName(), sections,
						MobileUtil.isNetworkAvailable(getContext()));
				return null;
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(null);
			// The loader is dismissed before either the success or the error alert is shown.
			dialog.dismiss();
			if (result == null) {
				MobileUtil.showAlertDialog(AppOptionsActivity.this.getContext(),
						AppOptionsActivity.this.getResources().getString(R.string.sync_complete), "");
			}
			else {
				MobileUtil.showAlertDialog(getContext(), getResources()
						.getString(R.string.error_occured_try_again_later), "");

			}
		}
	}
}
