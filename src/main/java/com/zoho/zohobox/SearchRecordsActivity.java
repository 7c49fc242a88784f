/*
 * Lets the user pick one column of the current view and enter a search value, then stores the
 * search as a condition on that column. The columns come from ZOHOCreator.getCurrentView() and are
 * changed in place, so any code holding the same view sees the new condition once this activity
 * finishes. onCreate must run before the menu is built, because onCreateOptionsMenu reads
 * zcColoumns to prefill the query. Submitting ends with RESULT_OK. Cancelling gives RESULT_OK only
 * when a condition was removed, and the back key always gives RESULT_CANCELED.
 */
package com.zoho.zohobox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCCondition;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.List;

@SuppressLint("NewApi")
public class SearchRecordsActivity extends ZCActionBarActivity implements
		SearchView.OnQueryTextListener {

	/**
	 * These are the current view's own column objects, so setting or clearing a condition here
	 * changes the view itself.
	 */
	private List<ZCColumn> zcColoumns = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_records);
		
		Toolbar mToolbar = (Toolbar)findViewById(R.id.toolBar); 
    	mToolbar.setTitle("");
    	setSupportActionBar(mToolbar);
    	
    	if (MobileUtil.getIsStandAloneApp()) {
    	
			getSupportActionBar().setDisplayShowHomeEnabled(false);
    	}
    	
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		
		ListView listViewSrch = (ListView) findViewById(R.id.srchlistview);

		// With no current view the activity closes at once and no adapter is attached.
		final ZCView zcView = ZOHOCreator.getCurrentView();
		if(zcView == null){
			finish();
		}else{
			zcColoumns = zcView.getColumns();

			final SelectionArrayAdapter adapSelection = new SelectionArrayAdapter(
					this, zcColoumns);
			listViewSrch.setAdapter(adapSelection);
			listViewSrch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Tapping a row only marks that column in the adapter; onQueryTextSubmit reads
					// the choice back through getCheckedItem.
					adapSelection.toggleChecked(position);
				}
			});
			
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_records, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search_records);

		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(searchItem);
		searchView.setQueryHint(getResources().getString(R.string.search));
		// The search field opens expanded so the user can type straight away.
		MenuItemCompat.expandActionView(searchItem);
		
		// Prefills the query from the first column that already has a condition; passing false
		// fills the text without submitting it.
		for (int i=0; i< zcColoumns.size() ;i++) {
			if(zcColoumns.get(i).getCondition() != null){
				searchView.setQuery(zcColoumns.get(i).getCondition().getValue(), false);
				break;
			}
			
		}
		
		searchView.setFocusable(true);
		searchView.setOnQueryTextListener(this);

		return true;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String srchTxt) {

		// All earlier conditions are cleared first, so after a submit only the chosen column
		// carries a search.
		for (int i=0; i< zcColoumns.size() ;i++) {
			if(zcColoumns.get(i).getCondition() != null){
				zcColoumns.get(i).setCondition(null);
				
			}
		}

			ListView listViewSrch = (ListView) findViewById(R.id.srchlistview);

			SelectionArrayAdapter adapSelection = (SelectionArrayAdapter) listViewSrch.getAdapter();
			ZCColumn colName = adapSelection.getCheckedItem();
			
			// Starts from the default operator for the column's type; only decision check boxes
			// override it below.
			int srchConditionType = ZCCondition.getDefaultSearchOperator(colName.getType());
			
			// Decision check boxes are searched by checked / unchecked operator codes
			if(colName.getType().equals(FieldType.DECISION_CHECK_BOX)){
				// The match ignores case, so "TRUE" picks 49, while "false", an empty string or
				// any other text picks 50.
				if(srchTxt.equalsIgnoreCase("true")){
					srchConditionType = 49;
				}else{
					srchConditionType = 50;
				}
			}

			
			// The condition is set on the shared column object before RESULT_OK tells the caller
			// to reload.
			colName.setCondition(new ZCCondition(srchTxt, srchConditionType));
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(listViewSrch.getWindowToken(), 0);
			setResult(RESULT_OK);
			finish();
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.cancel_search:

			// Records whether any condition existed, so the caller is told to reload only when the
			// search really changed.
			boolean falgSearch = false;
			for (int i=0; i< zcColoumns.size() ;i++) {
				if(zcColoumns.get(i).getCondition() != null){
					falgSearch = true;
					zcColoumns.get(i).setCondition(null);
					
				}
			}
			
			ListView listViewSrch = (ListView) findViewById(R.id.srchlistview);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(listViewSrch.getWindowToken(), 0);
			// For example, cancelling with no active search returns RESULT_CANCELED and the caller
			// keeps its current data.
			if(falgSearch)
				setResult(RESULT_OK);
			else
				setResult(RESULT_CANCELED);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also closes with RESULT_CANCELED, and the event is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
}
