/*
 * Shows a record value's choices as a checkable list with a search header. When the record value
 * is not on its last page, choices come through ZCAsyncTask. The state field, set by startTask,
 * picks what doInBackground asks of the record value, and onPostExecute shows the result.
 * Scrolling to the end of the list starts the next page. A search either reloads from the server
 * through the record value's search string or filters the current list here. Each new adapter
 * takes over the previous adapter's checked items, so a selection survives searching and paging
 * until Done stores it.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCChoice;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-choice picker for a choice field (request 1 of the form). The field's record value comes
 * as the "choiceValue" user object; extras TITLE, formLayout and ISSALESFORCE. Choices that live
 * on the server (lookups, large lists) are loaded in pages and searched there; the others are
 * searched here. Done writes the checked choices into the record value and returns RESULT_OK;
 * the result intent carries nothing.
 */
public class MultiSelectActivity extends ZCActionBarActivity implements ZCTaskInvoker, AbsListView.OnScrollListener {

	/**
	 * Task kinds stored in state. They choose the record value call in doInBackground and whether
	 * onPostExecute keeps the scroll position.
	 */
	private static final int LOAD = 1;
	private static final int SEARCH = 2;
	private static final int LOADMORE = 3;

	protected ZCRecordValue recordValue;
	protected ChoiceArrayAdapter adapter;
	protected ListView listView;
	protected int formLayoutType;
	protected String title;
	/** Choices checked while a search result was shown; ChoiceArrayAdapter keeps them in step. */
	private List<ZCChoice> searchedSelectedChoices = new ArrayList<ZCChoice>();
	/**
	 * Written by doInBackground as a copy of the record value's choices, then shown by
	 * onPostExecute.
	 */
	private List<ZCChoice> zcChoices = new ArrayList<ZCChoice>();
	private EditText editTxtSearch;
	private TextView textViewCancel;
	private LinearLayout searchResultLayout;
	private View searchHeaderLayout;
	private RelativeLayout footer;
	/**
	 * Kept so onScroll can tell whether the last request has finished before it asks for another.
	 */
	private ZCAsyncTask choicesTask;
	private int state = LOAD;
	private int progressBarId;
	private int reloadPageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this returns true, nothing else is set up.
		if (MobileUtil.startAppFromSplashIfAppKilled(this)) {
			return;
		}
		recordValue = (ZCRecordValue) MobileUtil.getUserObject("choiceValue");
		// Without the shared record value there is nothing to edit, so the picker closes as
		// cancelled.
		if (recordValue == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
		MobileUtil.setTheme(zcApp != null ? zcApp.getThemeColor() : 1, this);
		setContentView(R.layout.activity_look_up_spinner);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBar);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		MobileUtil.setTitleBarFromTheme(this, mToolbar, 2, "");
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		setListenerForToolbarButtons(mToolbar);
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);

		title = getIntent().getStringExtra("TITLE");
		formLayoutType = getIntent().getIntExtra("formLayout", 0);
		((TextView) findViewById(R.id.actionBarTitle)).setText(title == null ? "" : title);

		listView = (ListView) findViewById(R.id.listViewLookUpSpinner);
		// Layout type 1 uses a different search header layout. Both layouts must contain the
		// search, cancel and result views looked up below.
		if (formLayoutType == 1) {
			searchHeaderLayout = getLayoutInflater().inflate(R.layout.android_serach_textview_layout, null);
		} else {
			searchHeaderLayout = getLayoutInflater().inflate(R.layout.search_textview, null);
		}
		// The header is added before any adapter is set, which older ListView versions require.
		listView.addHeaderView(searchHeaderLayout);
		footer = (RelativeLayout) getLayoutInflater().inflate(R.layout.footer, null);
		editTxtSearch = (EditText) searchHeaderLayout.findViewById(R.id.edittextSearch);
		editTxtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		textViewCancel = (TextView) searchHeaderLayout.findViewById(R.id.textViewSearchCancel);
		searchResultLayout = (LinearLayout) searchHeaderLayout.findViewById(R.id.searchResultLayout);
		editTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard is hidden on any editor action, but only the search action runs a
				// search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(editTxtSearch.getText().toString());
				}
				hideKeyboard();
				return true;
			}
		});
		textViewCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editTxtSearch.setText("");
				editTxtSearch.setGravity(Gravity.CENTER);
				editTxtSearch.clearFocus();
				textViewCancel.setVisibility(View.GONE);
				searchResultLayout.setVisibility(View.GONE);
				hideKeyboard();
				// An empty search restores the full list, either by reloading without a search
				// string or by matching every choice locally.
				search("");
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The search box is the list's header, so choice i is at position i + 1.
				if (adapter != null && position > 0 && position <= adapter.getCount()) {
					adapter.toggleChecked(position - 1);
				}
			}
		});
		// Without a pending load, the choices already in the record value are shown at once with
		// no task.
		if (isChoiceLoadNeeded()) {
			startTask(LOAD);
		} else {
			showChoices(getChoicesToShow());
		}
	}

	/**
	 * True while more choices are on the server than the record value holds.
	 */
	protected boolean isChoiceLoadNeeded() {
		return !recordValue.isLastReachedForChoices();
	}

	protected List<ZCChoice> getChoicesToShow() {
		// A copy, so filtering and new adapters never change the record value's own list.
		return new ArrayList<ZCChoice>(recordValue.getChoices());
	}

	/**
	 * A new adapter keeps what is checked so far: the record value's choices at first, then the
	 * previous adapter's selection.
	 */
	protected void showChoices(List<ZCChoice> choices) {
		// The first adapter is seeded from the stored choice values. Later ones take the previous
		// adapter's checks, so ticks made before a search or a new page are kept.
		List<ZCChoice> selected = (adapter == null) ? new ArrayList<ZCChoice>(recordValue.getChoiceValues()) : adapter.getSelectedItems();
		adapter = new ChoiceArrayAdapter(this, 0, choices, selected, true, title, formLayoutType);
		listView.setAdapter(adapter);
		// The empty view also appears when a search matches nothing.
		findViewById(R.id.singleSelOptionsEmpty).setVisibility(choices.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void search(String text) {
		if (text.length() > 0) {
			searchResultLayout.setVisibility(View.VISIBLE);
			textViewCancel.setVisibility(View.VISIBLE);
			editTxtSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			((TextView) searchHeaderLayout.findViewById(R.id.searchResultTextView)).setText(getResources().getString(R.string.search_result_for));
			((TextView) searchHeaderLayout.findViewById(R.id.searchResultValue)).setText(" \"" + text + "\"");
		}
		// A server search is needed when more choices are on the server, or when a search string
		// is still set, because the record value then holds only the filtered subset. Clearing
		// that search must reload.
		if (isChoiceLoadNeeded() || (recordValue.getSearchString() != null && recordValue.getSearchString().length() > 0)) {
			// The footer is removed here. onPostExecute adds it back only if more pages remain.
			listView.removeFooterView(footer);
			// Empty text is stored as null, so the reload fetches the unfiltered list.
			recordValue.setSearchString(text.length() > 0 ? text : null);
			startTask(SEARCH);
		} else {
			List<ZCChoice> searched = new ArrayList<ZCChoice>();
			List<ZCChoice> all = getChoicesToShow();
			for (int i = 0; i < all.size(); i++) {
				// This is a case-insensitive substring match on the value. For example, "ab"
				// matches "Tab" and "ABC". Empty text matches every choice.
				if (all.get(i).getValue().toLowerCase().contains(text.toLowerCase())) {
					searched.add(all.get(i));
				}
			}
			showChoices(searched);
		}
	}

	private void startTask(int taskState) {
		state = taskState;
		choicesTask = new ZCAsyncTask(this);
		choicesTask.execute();
	}

	@Override
	public void doInBackground() throws ZCException {
		boolean isNetworkAvailable = MobileUtil.isNetworkAvailable(this);
		if (state == LOAD) {
			// The first load runs once per record value. If reloadChoices throws, the flag stays
			// false, and a later LOAD tries again.
			if (!recordValue.isLookupLoadingStarted()) {
				recordValue.reloadChoices(isNetworkAvailable);
				recordValue.setLookupLoadingStarted(true);
			}
		} else if (state == SEARCH) {
			recordValue.reloadChoices(isNetworkAvailable);
		} else if (state == LOADMORE) {
			recordValue.loadMoreChoices(isNetworkAvailable);
		}
		zcChoices = new ArrayList<ZCChoice>(recordValue.getChoices());
	}

	@Override
	public void onPostExecute() {
		// The footer and scroll listener stay only while more pages remain. The footer count check
		// stops a second footer from being added after each page.
		if (recordValue.isLastReachedForChoices()) {
			listView.removeFooterView(footer);
			listView.setOnScrollListener(null);
		} else if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footer);
			listView.setOnScrollListener(this);
		}
		// Taken before the adapter is replaced, because a new adapter moves the list back to the
		// top. It is restored only after a page load, so the new rows appear below where the user
		// was.
		int firstVisible = listView.getFirstVisiblePosition();
		showChoices(zcChoices);
		if (state == LOADMORE) {
			listView.setSelection(firstVisible);
		}
		// Restores the loading flag that onScroll clears before a page load.
		MobileUtil.setShowLoading(true);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Triggers when the last row, counting header and footer, is visible. For example, first
		// 10 plus 8 visible equals a total of 18. It also waits until the previous task has
		// finished, so only one page request runs at a time.
		if (firstVisibleItem + visibleItemCount == totalItemCount && choicesTask != null
				&& choicesTask.getStatus() == AsyncTask.Status.FINISHED && !recordValue.isLastReachedForChoices()) {
			MobileUtil.setShowLoading(false);
			startTask(LOADMORE);
		}
	}

	private void setListenerForToolbarButtons(Toolbar mToolbar) {
		RelativeLayout doneLayout = (RelativeLayout) mToolbar.findViewById(R.id.doneActionLayout);
		RelativeLayout cancelLayout = (RelativeLayout) mToolbar.findViewById(R.id.backCancelActionLayout);
		doneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				if (adapter != null) {
					// Without an adapter, the stored choice values are left unchanged.
					recordValue.setChoiceValues(adapter.getSelectedItems());
				}
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				onBackPressed();
			}
		});
	}

	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (editTxtSearch != null) {
			imm.hideSoftInputFromWindow(editTxtSearch.getWindowToken(), 0);
		}
	}

	public List<ZCChoice> getSearchedSelectedChoices() {
		return searchedSelectedChoices;
	}

	/**
	 * Choices are matched by key, so checking the same choice twice adds it once.
	 */
	public void setSearchedSelectedChoices(ZCChoice choice) {
		for (int i = 0; i < searchedSelectedChoices.size(); i++) {
			if (searchedSelectedChoices.get(i).getKey().equals(choice.getKey())) {
				return;
			}
		}
		searchedSelectedChoices.add(choice);
	}

	public void removeSelectedSearchedChoice(ZCChoice choice) {
		// The loop walks backwards so that removing an entry does not skip the next one. Every
		// entry with the key is removed.
		for (int i = searchedSelectedChoices.size() - 1; i >= 0; i--) {
			if (searchedSelectedChoices.get(i).getKey().equals(choice.getKey())) {
				searchedSelectedChoices.remove(i);
			}
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public boolean getShowCrouton() {
		return false;
	}

	/**
	 * Ignored, so getShowCrouton stays false.
	 */
	@Override
	public void setShowCrouton(boolean showCrouton) {
	}

	/**
	 * Both ids are set in onCreate before any task is started.
	 */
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
