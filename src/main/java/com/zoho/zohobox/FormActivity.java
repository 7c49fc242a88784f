/*
 * Hosts a FormFragment and hands it the activity-level events it needs. The toolbar's Done is
 * shown only for bulk edits and subform entries and submits the form without a button; Cancel and
 * Back go to the fragment's own back handling. The fragment is added only on a fresh start, since
 * after recreation the fragment manager restores it. getFormFragment looks it up in fragment_place
 * each time, and when it is missing Done and results do nothing and Back uses the default.
 */
package com.zoho.zohobox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZOHOCreator;

/**
 * Screen of one form: a toolbar and a FormFragment in R.id.fragment_place, which reads this
 * activity's intent (see FormFragment). Results the field layouts start from this activity, and
 * permission results, are passed on to the fragment; back is the fragment's.
 */
public class FormActivity extends ZCActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MobileUtil.startAppFromSplashIfAppKilled(this)) {
			return;
		}
		ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
		MobileUtil.setTheme(zcApp != null ? zcApp.getThemeColor() : 1, this);
		setContentView(R.layout.activity_form);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBar);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		// A subform row and a bulk edit are finished with Done; other forms with their buttons.
		boolean isDoneRequired = getIntent().getIntExtra("FORM_ENTRY_TYPE", 1) == 4 || FormFragment.isSubFormEntry(getIntent());
		MobileUtil.setTitleBarFromTheme(this, mToolbar, isDoneRequired ? 2 : 1, "");
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		setListenerForToolbarButtons(mToolbar, isDoneRequired);
		// After recreation the restored fragment is kept; adding another would replace the form
		// and its state.
		if (savedInstanceState == null) {
			addFormFragment();
		}
	}

	/**
	 * Puts the form into R.id.fragment_place.
	 */
	protected void addFormFragment() {
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, new FormFragment()).commit();
	}

	public void setFormTitle(String title) {
		ProximaNovaTextView titleTextView = (ProximaNovaTextView) findViewById(R.id.actionBarTitle);
		// A null title leaves the current one.
		if (titleTextView != null && title != null) {
			titleTextView.setText(title);
		}
	}

	private void setListenerForToolbarButtons(Toolbar mToolbar, boolean isDoneRequired) {
		RelativeLayout doneLayout = (RelativeLayout) mToolbar.findViewById(R.id.doneActionLayout);
		RelativeLayout cancelLayout = (RelativeLayout) mToolbar.findViewById(R.id.backCancelActionLayout);
		doneLayout.setVisibility(isDoneRequired ? View.VISIBLE : View.GONE);
		doneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FormFragment formFragment = getFormFragment();
				if (formFragment != null) {
					// Done counts as a submit with no ZCButton.
					formFragment.setButtonClickDone(true);
					formFragment.setZCButton(null);
					if (getCurrentFocus() != null) {
						getCurrentFocus().clearFocus();
					}
					// While on-user-input work is running no submit starts here; only the flags
					// above are set.
					if (!formFragment.isOnUserInputRunning()) {
						formFragment.doButtonClick(null);
					}
				}
			}
		});
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private FormFragment getFormFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
		return (fragment instanceof FormFragment) ? (FormFragment) fragment : null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of requests the fragment made itself (request index in the high bits) reached it
		// in super already.
		FormFragment formFragment = getFormFragment();
		// requestCode >> 16 is 0 only for codes the activity started: 39 gives 0 and is forwarded,
		// while 0x10027 gives 1 and is skipped.
		if (formFragment != null && (requestCode >> 16) == 0) {
			formFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		FormFragment formFragment = getFormFragment();
		// The activity's own handling runs first, then the fragment's.
		if (formFragment != null) {
			formFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onBackPressed() {
		FormFragment formFragment = getFormFragment();
		// The fragment decides whether and how to leave the form.
		if (formFragment != null) {
			formFragment.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
