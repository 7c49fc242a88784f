/*
 * Lets the user pick one value, or none, from a fixed list and writes it into the shared record
 * value on Done. onCreate loads allValues from the name-prefix string array or from ZCCountries,
 * and starts selectedValue from the record value's current prefix or country. shownValues backs
 * the adapter: filter rebuilds it from allValues in place, so the adapter and its positions follow
 * the current search. A row click toggles selectedValue, and the title and check marks are redrawn
 * from it; Cancel goes back without writing anything.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Single-choice list for two parts of a form field, picked by the extra "field": "address" lists
 * the countries for an address field's country (request 39), "name" the prefixes of a name field
 * (request 40). The field's record value is the "choiceValue" user object; Done writes the pick
 * into it (setCountryValue or setPrefixValue) and returns RESULT_OK with no extras.
 */
public class CountrySpinnerActivity extends ZCActionBarActivity {

	/**
	 * Shared record value of the field; written only by Done.
	 */
	private ZCRecordValue recordValue;
	/**
	 * True only when the extra "field" is "name"; any other value, or none, lists countries.
	 */
	private boolean isNameField;
	/**
	 * Every value in load order; not changed after onCreate.
	 */
	private List<String> allValues = new ArrayList<String>();
	/**
	 * The values matching the search; the adapter holds this same list object, so it must be
	 * changed in place, never replaced.
	 */
	private List<String> shownValues = new ArrayList<String>();
	/**
	 * The current pick, or null for none; compared by text, so a stored value absent from the list
	 * shows no check mark.
	 */
	private String selectedValue;
	private ArrayAdapter<String> adapter;
	private EditText editTxtSearch;
	private TextView titleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MobileUtil.startAppFromSplashIfAppKilled(this)) {
			return;
		}
		// Without a record value there is nothing to edit, so the screen cancels before showing
		// any layout.
		recordValue = (ZCRecordValue) MobileUtil.getUserObject("choiceValue");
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
		titleTextView = (TextView) findViewById(R.id.actionBarTitle);

		isNameField = "name".equals(getIntent().getStringExtra("field"));
		// formLayout 1 selects the other search header layout; any other value uses
		// search_textview.
		int formLayoutType = getIntent().getIntExtra("formLayout", 0);
		if (isNameField) {
			allValues.addAll(Arrays.asList(getResources().getStringArray(R.array.form_name_prefixes)));
			selectedValue = recordValue.getPrefixValue();
		} else {
			for (Country country : ZCCountries.COUNTRIES) {
				allValues.add(country.getName());
			}
			selectedValue = recordValue.getCountryValue();
		}
		// An empty stored value counts as no pick, so the title shows the no-selection text; Done
		// writes "" for both.
		if (selectedValue != null && selectedValue.length() == 0) {
			selectedValue = null;
		}
		showTitle();
		// Before any search every value is shown.
		shownValues.addAll(allValues);

		ListView listView = (ListView) findViewById(R.id.listViewLookUpSpinner);
		final View searchHeaderLayout = getLayoutInflater().inflate(formLayoutType == 1 ? R.layout.android_serach_textview_layout : R.layout.search_textview, null);
		// The header takes list position 0, so item positions are shifted by one.
		listView.addHeaderView(searchHeaderLayout);
		// Resource id 0 is never used, because getView inflates its own row; the check mark shows
		// only on the row equal to selectedValue.
		adapter = new ArrayAdapter<String>(this, 0, shownValues) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Reuses a recycled row when given one and inflates only when there is none.
					convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_choice_item_adapter, null);
				}
				String value = getItem(position);
				((TextView) convertView.findViewById(R.id.textview)).setText(value);
				((ImageView) convertView.findViewById(R.id.imageview)).setVisibility(value.equals(selectedValue) ? View.VISIBLE : View.INVISIBLE);
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The search box is the list's header.
				if (position > 0) {
					// Maps the list position to the shownValues index: position 3 is
					// shownValues.get(2).
					String value = shownValues.get(position - 1);
					// Clicking the picked value again clears the pick.
					selectedValue = value.equals(selectedValue) ? null : value;
					// Redraws the rows so the check mark moves to the new pick.
					adapter.notifyDataSetChanged();
					showTitle();
				}
			}
		});

		editTxtSearch = (EditText) searchHeaderLayout.findViewById(R.id.edittextSearch);
		editTxtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		final TextView textViewCancel = (TextView) searchHeaderLayout.findViewById(R.id.textViewSearchCancel);
		final LinearLayout searchResultLayout = (LinearLayout) searchHeaderLayout.findViewById(R.id.searchResultLayout);
		editTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other editor actions only hide the keyboard.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String searchString = editTxtSearch.getText().toString();
					// An empty search shows every value again.
					filter(searchString);
					editTxtSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					textViewCancel.setVisibility(View.VISIBLE);
					searchResultLayout.setVisibility(View.VISIBLE);
					((TextView) searchHeaderLayout.findViewById(R.id.searchResultTextView)).setText(getResources().getString(R.string.search_result_for));
					((TextView) searchHeaderLayout.findViewById(R.id.searchResultValue)).setText(" \"" + searchString + "\"");
				}
				hideKeyboard();
				// Returning true consumes the action.
				return true;
			}
		});
		textViewCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel restores the full list; the pick is kept.
				filter("");
				editTxtSearch.setText("");
				editTxtSearch.setGravity(Gravity.CENTER);
				editTxtSearch.clearFocus();
				textViewCancel.setVisibility(View.GONE);
				searchResultLayout.setVisibility(View.GONE);
				hideKeyboard();
			}
		});
	}

	/**
	 * Shows the values containing the text, ignoring case; the pick survives a search.
	 */
	private void filter(String text) {
		// Refills the adapter's own list object rather than making a new one.
		shownValues.clear();
		for (int i = 0; i < allValues.size(); i++) {
			// Case is ignored by lower-casing both sides in the default locale: "Australia"
			// matches "US".
			if (allValues.get(i).toLowerCase().contains(text.toLowerCase())) {
				shownValues.add(allValues.get(i));
			}
		}
		adapter.notifyDataSetChanged();
		// The empty-state view shows only when nothing matches.
		findViewById(R.id.singleSelOptionsEmpty).setVisibility(shownValues.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void showTitle() {
		titleTextView.setText(selectedValue != null ? selectedValue : getString(R.string.noselected_in_lookupspinneractivity));
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTxtSearch.getWindowToken(), 0);
	}

	private void setListenerForToolbarButtons(Toolbar mToolbar) {
		RelativeLayout doneLayout = (RelativeLayout) mToolbar.findViewById(R.id.doneActionLayout);
		RelativeLayout cancelLayout = (RelativeLayout) mToolbar.findViewById(R.id.backCancelActionLayout);
		doneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				// No pick is written as "", which clears that part of the field.
				String value = selectedValue == null ? "" : selectedValue;
				if (isNameField) {
					recordValue.setPrefixValue(value);
				} else {
					recordValue.setCountryValue(value);
				}
				// The caller reads the pick from the record value, not from the intent.
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				// Cancel leaves the record value as it was.
				onBackPressed();
			}
		});
	}
}
