/*
 * Lets the user share the current application. It gathers the components of every section stored
 * under a user-object key into one checkable list, and reads comma-separated e-mail addresses from
 * a text field. On the confirm menu item (menu_option) it checks the input before running a
 * background task. The task passes the app's link name and owner, the parsed addresses and the
 * checked components to the framework's share call, and afterwards the activity returns RESULT_OK
 * and closes. It serves as the task's invoker, exposing the progress bar and network-error layout
 * ids.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares the current application with other users: the user types their e-mail addresses
 * (separated by commas) and ticks the components to share, from the sections handed over as
 * "COMPONENTSELECTFORPUSHNOTIFICATION_ZCSECTIONS". Done shares on the server and returns
 * RESULT_OK.
 */
public class AppShareActivity extends ZCActionBarActivity implements ZCTaskInvoker {

	private CompSelectionForShareAdapter adap;
	private List<ZCComponent> zcComponents = new ArrayList<ZCComponent>();
	private EditText emailsEditText;
	/**
	 * Rebuilt on each confirm tap and read by doInBackground on the worker thread, so it is filled
	 * before the task starts.
	 */
	private List<String> emailAddresses = new ArrayList<String>();
	private int progressBarId, reloadPageId;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns early when the app is being restarted from the splash screen after its process
		// was killed, so no layout or current application is touched.
		if (MobileUtil.startAppFromSplashIfAppKilled(this)) {
			return;
		}
		ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
		MobileUtil.setTheme(zcApp.getThemeColor(), this);
		setContentView(R.layout.activity_app_share);
		// Exposed through getProgressBarId and getReloadPageId to the task this class invokes.
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBar);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View v = getLayoutInflater().inflate(R.layout.actionbar_layout_reportslisting, null);
		ProximaNovaTextView titleTextView = (ProximaNovaTextView) v.findViewById(R.id.actionBarTitleReportListing);
		titleTextView.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
		titleTextView.setText(getString(R.string.share));
		getSupportActionBar().setCustomView(v);

		List<ZCSection> zcSections = (List<ZCSection>) MobileUtil.getUserObject("COMPONENTSELECTFORPUSHNOTIFICATION_ZCSECTIONS");
		// A null section list leaves the component list empty; otherwise the components of all
		// sections are flattened in section order.
		for (int i = 0; zcSections != null && i < zcSections.size(); i++) {
			zcComponents.addAll(zcSections.get(i).getComponents());
		}
		emailsEditText = (EditText) findViewById(R.id.app_share_emails);
		ListView lstComponents = (ListView) findViewById(R.id.app_share_components);
		adap = new CompSelectionForShareAdapter(this, zcComponents);
		lstComponents.setAdapter(adap);
		lstComponents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adap.toggleChecked(position);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.view_del, menu);
		menu.findItem(R.id.menu_option).setEnabled(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_option) {
			emailAddresses = new ArrayList<String>();
			String[] typed = emailsEditText.getText().toString().split(",");
			for (int i = 0; i < typed.length; i++) {
				if (typed[i].trim().length() > 0) {
					emailAddresses.add(typed[i].trim());
				}
			}
			// Addresses are checked before components, so when both are missing only the field
			// error shows.
			if (emailAddresses.isEmpty()) {
				emailsEditText.setError(getString(R.string.enter_email_to_share));
			} else if (adap.getCheckedItems().isEmpty()) {
				MobileUtil.showAlertDialog(this, getString(R.string.select_components_to_share), getString(R.string.share));
			} else {
				new ZCAsyncTask(this).execute();
			}
		} else if (id == R.id.menu_cancel) {
			onBackPressed();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void doInBackground() throws ZCException {
		ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
		// Uses the addresses parsed at tap time and the components the adapter reports as checked
		// when the task runs.
		ZOHOCreator.shareApplication(zcApp.getAppLinkName(), zcApp.getAppOwner(), emailAddresses, adap.getCheckedItems());
	}

	@Override
	public void onPostExecute() {
		setResult(RESULT_OK);
		finish();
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
