/*
 * Full-screen picker for choosing one country from the countrylist string array, with a search box
 * that filters by substring. Each keystroke builds a new CountryListDispAdapter over the matches.
 * A choice made while filtering is kept in searchLst, which every new adapter reads back so the
 * row stays ticked. Done returns the checked name as the "cntry" extra with RESULT_OK, and Cancel
 * returns RESULT_CANCELED.
 */
package com.zoho.zohobox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class CountryListDispActivity extends ActionBarActivity {

	private CountryListDispAdapter adapCntrylist;
/**
 * Initial selection taken from the "country" extra and passed to every adapter so that row starts
 * ticked; it stays an empty string when a "timezone" extra is present.
 */
private String currentValue = "";
// Country picked while the list is filtered; survives rebuilding the adapter on each search
private List<String> searchLst = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_list_disp);
		Toolbar toolbarReportsList = (Toolbar) findViewById(R.id.toolbar); // Attaching the layout to the toolbar object
		setSupportActionBar(toolbarReportsList);// Setting toolbar as the ActionBar with setSupportActionBar() call
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		ProximaNovaTextView titleTextView = (ProximaNovaTextView)findViewById(R.id.actionBarTitle);
		getSupportActionBar().setElevation(0);

		final SoftKeyboardHandledLinearLayout  mainView = (SoftKeyboardHandledLinearLayout ) findViewById(R.id.containerForCountryList);
		mainView.setOnSoftKeyboardVisibilityChangeListener(new SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener() {

			@Override
			public void onSoftKeyboardShow() {

			}

			@Override
			public void onSoftKeyboardHide() {
				// Moving focus to the container when the keyboard hides takes it away from the
				// search box, whose focus listener then re-centres its text.
				mainView.requestFocus();

			}
		});


		final List<String> lstCountry = new ArrayList<String>();
		// The list is filled only when there is no "timezone" extra; with that extra the title is
		// left unset and the list stays empty.
		if(getIntent().getStringExtra("timezone") == null)
		{
			titleTextView.setText(getString(R.string.LABEL_COUNTRY));
			currentValue = getIntent().getStringExtra("country");
			String[] countryArray=getResources().getStringArray(R.array.countrylist);
			StringBuffer dataCountry=new StringBuffer();
			for(int i = 0;i<countryArray.length;i++)
			{
				lstCountry.add(countryArray[i]);
			}
		}
		final ListView lstViewCntry = (ListView) findViewById(R.id.lstViewCountryList);
		// The adapter constructor calls back into getSearchedSelectedCountry, which works here
		// because searchLst is already initialised by its field declaration.
		adapCntrylist = new CountryListDispAdapter(CountryListDispActivity.this, lstCountry, currentValue);
		lstViewCntry.setAdapter(adapCntrylist);
		lstViewCntry.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				adapCntrylist.toggleChecked(position);
			}
		});

		final EditText editTxtSearch = (EditText) findViewById(R.id.EditTxtSearchCountrylisting);
		editTxtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					editTxtSearch.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				}
				else{
					editTxtSearch.setGravity(Gravity.CENTER);
				}

			}
		});


		editTxtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				List<String> srchresult = new ArrayList<String>();
				// A blank or whitespace-only query restores the full list as a copy, so later
				// adapters never modify lstCountry.
				if(s.toString().trim().length() == 0)
				{
					srchresult.addAll(lstCountry);
					adapCntrylist = new CountryListDispAdapter(CountryListDispActivity.this, srchresult, currentValue);
					lstViewCntry.setAdapter(adapCntrylist);
				}
				else
				{
					for(int i=0;i<lstCountry.size();i++)
					{
						// Case-insensitive substring match, e.g. the query "ind" matches "India"
						// because both are lowercased before contains.
						if(lstCountry.get(i).toLowerCase().contains(s.toString().toLowerCase()))
						{
							srchresult.add(lstCountry.get(i)); 
						}
					}
					// Replacing the adapter rebuilds the ticks from currentValue and searchLst,
					// which is how a choice survives each filter change.
					adapCntrylist = new CountryListDispAdapter(CountryListDispActivity.this, srchresult, currentValue);
					lstViewCntry.setAdapter(adapCntrylist);
				}	
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.country_list_disp, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		case android.R.id.home:
		{
			this.onBackPressed();
			break;
		}
		case R.id.done_country_select:
		{
			ListView lstViewCntry = (ListView) findViewById(R.id.lstViewCountryList);

			Intent intent = new Intent();
			// Reads the adapter currently on the ListView, i.e. the one for the latest filter;
			// getCheckedItem returns null when nothing is chosen, and that null is what goes into
			// the extra.
			intent.putExtra("cntry", ((CountryListDispAdapter) lstViewCntry.getAdapter()).getCheckedItem());
			setResult(RESULT_OK, intent);                    		
			this.finish();
			break;
		}
		case R.id.cancel_country_select:
			setResult(RESULT_CANCELED);                    		
			this.finish();
			break;
		}
		// Returns false even for handled items.
		return false;
	}
	
	public void setSearchedSelectedCountry(String setVal)
	{
		// Replaces the list, so at most one searched choice is remembered, the latest.
		searchLst = new ArrayList<String>();
		searchLst.add(setVal);
	}
	public List<String> getSearchedSelectedCountry()
	{
		return searchLst;
	}
	
	public void removeSelectedSearchedCountry(String remVal)
	{
		// Removes only the first matching entry, then stops.
		for(int i=0; i<searchLst.size();i++)
		{
			if(searchLst.get(i).equals(remVal))
			{
				searchLst.remove(i);
				break;
			}
		}
		
	}
}
