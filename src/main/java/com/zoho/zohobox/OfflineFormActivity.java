package com.zoho.zohobox;

import android.content.Context;

import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZOHOCreator;

/**
 * Form screen for a form kept for offline use. It loads the form from the stored offline
 * metadata first (state LOAD_OFFLINE_FORM, also the state ZCAsyncTask sets before retrying after a
 * link-name error) and then shows it in a FormFragment, which keeps every entry in the offline
 * tables, network or not.
 */
public class OfflineFormActivity extends FormActivity implements ZCTaskInvoker {

	public static final int LOAD_OFFLINE_FORM = 3;

	private int state = LOAD_OFFLINE_FORM;
	private int progressBarId;
	private int reloadPageId;
	private boolean showCrouton;

	@Override
	protected void addFormFragment() {
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);
		state = LOAD_OFFLINE_FORM;
		new ZCAsyncTask(this).execute();
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public void doInBackground() throws ZCException, CloneNotSupportedException {
		if (state == LOAD_OFFLINE_FORM) {
			ZOHOCreator.setCurrentSubForm(null);
			ZOHOCreator.loadSelectedForm(false);
		}
	}

	@Override
	public void onPostExecute() {
		if (state == LOAD_OFFLINE_FORM && !isFinishing()) {
			if (ZOHOCreator.getCurrentForm() == null) {
				finish();
			} else {
				super.addFormFragment();
			}
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public boolean getShowCrouton() {
		return showCrouton;
	}

	@Override
	public void setShowCrouton(boolean showCrouton) {
		this.showCrouton = showCrouton;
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
