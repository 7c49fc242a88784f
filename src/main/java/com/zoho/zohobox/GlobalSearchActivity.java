/*
 * Runs a global search on the current application for typed text and lists the results as a flat
 * list of report header rows and record rows. Only reports that match a component of the sections
 * stored under "ZCSectionsForGlobalSearch" are kept. search starts a ZCAsyncTask with this
 * activity as invoker. doInBackground fills searchedViews, and onPostExecute copies it into
 * resultViews before setting a new adapter, so the list reads only resultViews. getViewAndRecord
 * maps a flat row position to a report and record index for both the adapter and openResult.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the records of every report of the current application for the typed text. The
 * results are grouped by report, limited to the reports of the sections handed over as
 * "ZCSectionsForGlobalSearch". A tapped record opens RecordsSummaryActivity on that report's
 * results (isGlobalSearchResult), which pages through them and loads more as needed.
 */
public class GlobalSearchActivity extends ZCActionBarActivity implements ZCTaskInvoker {

	/**
	 * Sections whose components limit which reports are shown. If the user object is absent this
	 * stays empty, getComponent matches nothing, and every search shows no results.
	 */
	private List<ZCSection> zcSections = new ArrayList<ZCSection>();
	/**
	 * Backs the adapter and getViewAndRecord. It is replaced only in onPostExecute, so the rows
	 * change only when a new adapter is set.
	 */
	private List<ZCView> resultViews = new ArrayList<ZCView>();
	/**
	 * Written by doInBackground and handed to resultViews in onPostExecute.
	 */
	private List<ZCView> searchedViews = new ArrayList<ZCView>();
	/**
	 * Trimmed text of the last submitted search, used both for the query and for the no-results
	 * message.
	 */
	private String searchText = "";
	private ZOHOUser zohoUser;
	private EditText searchEditText;
	private ListView resultsListView;
	private TextView noResultsTextView;
	/**
	 * Layout ids set in onCreate and read back through the ZCTaskInvoker getters.
	 */
	private int progressBarId, reloadPageId;
	private boolean isShowCrouton = false;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this returns true, the rest of setup is skipped, so the current application is
		// never read here.
		if (MobileUtil.startAppFromSplashIfAppKilled(this)) {
			return;
		}
		ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
		MobileUtil.setTheme(zcApp.getThemeColor(), this);
		setContentView(R.layout.activity_global_search);
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBar);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		zohoUser = getIntent().getParcelableExtra("ZOHOUSER");
		// Kept as an untyped user object, hence the unchecked cast below.
		Object sections = MobileUtil.getUserObject("ZCSectionsForGlobalSearch");
		if (sections != null) {
			zcSections = (List<ZCSection>) sections;
		}
		searchEditText = (EditText) findViewById(R.id.global_search_edittext);
		resultsListView = (ListView) findViewById(R.id.global_search_list);
		noResultsTextView = (TextView) findViewById(R.id.global_search_no_results);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Only the search or done key submits; returning false lets other actions keep
				// their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					search(view.getText().toString());
					return true;
				}
				return false;
			}
		});
		resultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openResult(position);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void search(String text) {
		// Blank or whitespace-only input is ignored and leaves the previous results on screen; "
		// foo " is searched as "foo".
		if (text.trim().length() == 0) {
			return;
		}
		searchText = text.trim();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		new ZCAsyncTask(this).execute();
	}

	@Override
	public void doInBackground() throws ZCException {
		ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
		List<ZCView> views = ZOHOCreator.getGlobalSearchResults(zcApp.getAppLinkName(), zcApp.getAppOwner(), searchText);
		List<ZCView> shownViews = new ArrayList<ZCView>();
		// A null result list is treated as empty.
		for (int i = 0; views != null && i < views.size(); i++) {
			// Drops reports with no component in the given sections; e.g. three returned reports,
			// one of them outside the sections, gives two shown.
			if (getComponent(views.get(i)) != null) {
				shownViews.add(views.get(i));
			}
		}
		searchedViews = shownViews;
	}

	@Override
	public void onPostExecute() {
		resultViews = searchedViews;
		// With no results, the message is shown and the list still gets an adapter with zero rows.
		noResultsTextView.setVisibility(resultViews.isEmpty() ? View.VISIBLE : View.GONE);
		if (resultViews.isEmpty()) {
			noResultsTextView.setText(getString(R.string.no_search_results, searchText));
		}
		resultsListView.setAdapter(new ResultsAdapter());
	}

	/**
	 * The component of the searched sections that shows this report, or null.
	 */
	private ZCComponent getComponent(ZCView view) {
		// Sections are checked in order, and the first component with the same link name wins.
		for (int i = 0; i < zcSections.size(); i++) {
			List<ZCComponent> components = zcSections.get(i).getComponents();
			for (int j = 0; j < components.size(); j++) {
				if (components.get(j).getComponentLinkName().equals(view.getComponentLinkName())) {
					return components.get(j);
				}
			}
		}
		return null;
	}

	/**
	 * Returns {view index, record index} of a record row, or {view index, -1} of a report header.
	 */
	private int[] getViewAndRecord(int position) {
		// Each report takes one header row followed by one row per record. With reports of 2 and 3
		// records, position 5 goes: i=0, count becomes 1, then 3; i=1, count becomes 4, 5<7,
		// giving {1,1}. Positions past the end give {-1,-1}.
		int count = 0;
		for (int i = 0; i < resultViews.size(); i++) {
			if (position == count) {
				return new int[] { i, -1 };
			}
			count++;
			int size = MobileUtil.getRecords(resultViews.get(i)).size();
			if (position < count + size) {
				return new int[] { i, position - count };
			}
			count += size;
		}
		return new int[] { -1, -1 };
	}

	private void openResult(int position) {
		int[] viewAndRecord = getViewAndRecord(position);
		// Header rows and out-of-range positions open nothing.
		if (viewAndRecord[1] < 0) {
			return;
		}
		ZCView zcView = resultViews.get(viewAndRecord[0]);
		// Sets the tapped report as the current component and view before the start; POSITION
		// carries the record's index within that report.
		ZOHOCreator.setCurrentComponent(getComponent(zcView));
		ZOHOCreator.setCurrentView(zcView);
		Intent intent = new Intent(this, RecordsSummaryActivity.class);
		intent.putExtra("isGlobalSearchResult", true);
		intent.putExtra("FROM", "VIEW");
		intent.putExtra("POSITION", viewAndRecord[1]);
		intent.putExtra("ZOHOUSER", zohoUser);
		startActivity(intent);
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public boolean getShowCrouton() {
		return isShowCrouton;
	}

	@Override
	public void setShowCrouton(boolean showCrouton) {
		this.isShowCrouton = showCrouton;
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

	/**
	 * One header row per report (its name), then its records' primary and secondary display.
	 */
	private class ResultsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Must follow the same layout as getViewAndRecord (one header plus its records per
			// report), or positions would map to the wrong rows.
			int count = 0;
			for (int i = 0; i < resultViews.size(); i++) {
				count += 1 + MobileUtil.getRecords(resultViews.get(i)).size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Headers (type 0) and records (type 1) use different layouts, so separate types make
			// convertView in getView always arrive with the matching layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getViewAndRecord(position)[1] < 0 ? 0 : 1;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows are not clickable.
			return getViewAndRecord(position)[1] >= 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			int[] viewAndRecord = getViewAndRecord(position);
			ZCView zcView = resultViews.get(viewAndRecord[0]);
			LayoutInflater inflater = getLayoutInflater();
			if (viewAndRecord[1] < 0) {
				if (v == null) {
					v = inflater.inflate(R.layout.list_header_groupby, null);
				}
				((ProximaNovaTextView) v.findViewById(R.id.list_header_title_grpby)).setText(Html.fromHtml(zcView.getComponentName()));
				return v;
			}
			if (v == null) {
				v = inflater.inflate(R.layout.list_app_item, null);
			}
			ZCRecord zcRecord = MobileUtil.getRecords(zcView).get(viewAndRecord[1]);
			// Null displays are replaced by an empty string before Html.fromHtml.
			String primary = zcRecord.getPrimaryDisplay(null);
			String secondary = zcRecord.getSecondaryDisplay(null);
			((ProximaNovaTextView) v.findViewById(R.id.list_item_entry_title_record)).setText(Html.fromHtml(primary == null ? "" : primary));
			((ProximaNovaTextView) v.findViewById(R.id.list_item_entry_subtitle_record)).setText(Html.fromHtml(secondary == null ? "" : secondary));
			return v;
		}
	}
}
