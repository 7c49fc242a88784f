/*
 * Lists the current application's sections by acting as its own ZCTaskInvoker. onCreate sets up
 * the list view, toolbar and view ids, then starts a ZCAsyncTask. The task's background step loads
 * the selected application, and onPostExecute reads the loaded section list and puts it in an
 * MCSectionListAdapter.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;

import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCRow;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MCSectionListActivity extends ActionBarActivity implements ZCTaskInvoker{

	/**
	 * Variable declarations
	 */
	private	List<ZCRow> rows = new ArrayList<ZCRow>();

	/**
	 * Bound in onCreate and given its adapter only in onPostExecute.
	 */
	ListView lstView = null;
	List<ZCSection> mcSections = new ArrayList<ZCSection>();

	/**
	 * onCreate initializing the necessary control
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mcsection);


		lstView = (ListView)findViewById(R.id.mcsection_listheader);

		// Creating the custom layout for tool bar
		final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBar);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		// The action bar title is the application's display name, not the toolbar's own title,
		// which is cleared.
		getSupportActionBar().setTitle(ZOHOCreator.getAppDisplayName());

		// These ids are stored for the getters below: the progress bar layout and the
		// network-error layout.
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);

		// Starts the load; this activity's doInBackground and onPostExecute are the task's two
		// steps.
		ZCAsyncTask task = new ZCAsyncTask(this);
		task.execute();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onPostExecute() {

		// A null or empty section list leaves the list with no adapter.
		mcSections = ZOHOCreator.getCurrentSectionList();
		if (mcSections != null) {
			if(mcSections.size() > 0){
				HashMap<Integer, List<ZCRow>> sectionMap = new HashMap<Integer, List<ZCRow>>();

				for(int i = 0; i < mcSections.size(); i++){
				}

				MCSectionListAdapter sectionAdapter = new MCSectionListAdapter(this, mcSections, sectionMap);
				lstView.setAdapter(sectionAdapter);
			}
		}



	}


	@Override
	public Context getContext() {
		return this;
	}
	@Override
	public void doInBackground() throws ZCException {
		// Loads whatever application is current, passing false and whether this is the Zoho Box
		// app.
		ZOHOCreator.loadSelectedApplication(ZOHOCreator.getCurrentApplication(), false, MobileUtil.isZohoBoxApp(getContext()));

	}
	private int progressBarId;

	@Override
	public void setProgressBarId(int id) {
		this.progressBarId = id;

	}

	@Override
	public int getProgressBarId() {
		return progressBarId;
	}

	private int reloadPageId;


	@Override
	public void setReloadPageId(int id) {
		this.reloadPageId = id;

	}
	@Override
	public void setShowCrouton(boolean show)
	{
	}
	@Override
	public int getReloadPageId() {
		return reloadPageId;
	}

	@Override
	public boolean getShowCrouton() {
		// Always false; setShowCrouton ignores its argument, so crouton messages are never
		// requested.
		return false;
	}

}
