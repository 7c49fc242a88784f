/*
 * Shows one section's components as a list, opens the screen that matches a tapped component's
 * type, and filters the list by name from an action-bar search. The section index comes from the
 * intent extra POS. That section's full component list stays in zcComponents, while each search
 * rebuilds the adapter over a filtered list. Collapsing the search restores the full list, and the
 * menu also offers sign-out, which removes local auth data and returns to the login screen.
 */
package com.zoho.zohobox;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZOHOCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ComponentsAsNewActivity extends ZCActionBarActivity implements SearchView.OnQueryTextListener{
	private ListView listComp;
	private ComponentsAsNewActivityAdapter adapComp;
	private List<ZCComponent> zcComponents;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_components_as_new);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBar);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		
		List<ZCSection> zcSections = ZOHOCreator.getCurrentSectionList();
		// POS picks the section and defaults to the first one. The same index sets both the title
		// and the components, so it must fall within the current section list.
		getSupportActionBar().setTitle(zcSections.get(getIntent().getIntExtra("POS",0)).getSectionName());
		zcComponents=zcSections.get(getIntent().getIntExtra("POS",0)).getComponents();
		adapComp = new ComponentsAsNewActivityAdapter(getApplicationContext(), zcComponents);
		
		listComp=(ListView) findViewById(R.id.list_componentasnew);
		listComp.setDivider(null);
		listComp.setAdapter(adapComp);
		
		listComp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("rawtypes")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Class nextActivityClass = null;
				// Reads from whichever adapter is currently set, so after a search the position
				// maps into the filtered list rather than into zcComponents.
				ZCComponent zcComp = (ZCComponent) adapComp.getItem(position);
				if (zcComp.getType().equals("form")) {
					nextActivityClass = FormActivity.class;
				} else if (zcComp.getType().equals("view")) {
					nextActivityClass = ViewActivity.class;
				} else if (zcComp.getType().equals("calendar")) {
					nextActivityClass = CalenderActivity.class;
				} else if (zcComp.getType().equals("html")) {
					nextActivityClass = HTMLViewActivity.class;
				}else if(zcComp.getType().equals("record"))
				{
					nextActivityClass=MCRecordListActivity.class;
				}

				// Only form, view, calendar, html and record have a target screen, and taps on any
				// other type are ignored.
				if (nextActivityClass == null) {
					return;
				}
				Intent intent = new Intent(ComponentsAsNewActivity.this, nextActivityClass);
				// The intent carries no extras, so the component is set as the current component
				// before the next screen starts.
				ZOHOCreator.setCurrentComponent(zcComp);
				startActivity(intent);
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sections_as_expandable_collapsible_list, menu);
		final MenuItem searchItem=menu.findItem(R.id.action_search_standalone);
		SearchView searchView=(SearchView)MenuItemCompat.getActionView(searchItem);
		searchView.setQueryHint(getResources().getString(R.string.search));
		searchView.setOnQueryTextListener(this);
		MenuItemCompat.setOnActionExpandListener(searchItem,new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Collapsing the search view rebuilds the adapter over the full list, which undoes
				// any filter.
				adapComp = new ComponentsAsNewActivityAdapter(getApplicationContext(), zcComponents);
				listComp.setAdapter(adapComp);
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				
				return true;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();    
		switch (id) {
		case R.id.action_log_out_standalone:
			// Sign-out runs only from the dialog's confirm button.
			MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(this, getResources().getString(R.string.sign_out), getResources().getString(R.string.sign_out_confirm_dialogue),
					getResources().getString(R.string.confirm)).findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Deletes the auth rows behind this content URI and a local file on
							// the UI thread before the background logout starts.
							Uri uri = Uri.parse("content://com.zoho.mcreator/auth");
							getContentResolver().delete(uri, null, null);
							File file = new File("/salesforcelogin");
							file.delete();
							class LogOutTask extends AsyncTask<Object, Object, Object>{

								@Override
								protected Object doInBackground(Object... args) {
									// Logout is told whether the network is currently available.
									ZOHOCreator.logout(MobileUtil.isNetworkAvailable(ComponentsAsNewActivity.this));
									return null;
								}
								@Override
								protected void onPostExecute(Object result) {
									// These flags start the login screen in a new task and clear
									// the existing one, so Back cannot return to this list.
									Intent intent = new Intent(ComponentsAsNewActivity.this, ZohoCreatorLogin.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}
							}
							new LogOutTask().execute();
						}
					});

			break;

		// Home is consumed without any action.
		case android.R.id.home:
			break;

		default:

			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	@Override
	public boolean onQueryTextChange(String srchTxt) {

		List<ZCComponent> srchResultComps = new ArrayList<ZCComponent>();
		// Blank or whitespace-only text shows every component, and a copy is passed to the adapter
		// rather than zcComponents itself.
		if (srchTxt.trim().length() == 0) 
		{
			srchResultComps.addAll(zcComponents);
			adapComp = new ComponentsAsNewActivityAdapter(getApplicationContext(), srchResultComps);
			listComp.setAdapter(adapComp);
		}
		else
		{
			// Otherwise a component is kept when its name contains the query, ignoring case.
			// Example: the query "ord" keeps "Orders" and "Records".
			for (int i = 0; i < zcComponents.size() ; i++)
			{
				if (zcComponents.get(i).getComponentName().toLowerCase().contains(srchTxt.toLowerCase()))
				{
					srchResultComps.add(zcComponents.get(i));
				}
			}
			adapComp = new ComponentsAsNewActivityAdapter(getApplicationContext(), srchResultComps);
			listComp.setAdapter(adapComp);
		} 
		// Returning false leaves the default SearchView handling in place. Submit does the same,
		// since filtering already happens as the text changes.
		return false;
	}


	@Override
	public boolean onQueryTextSubmit(String arg0) {

		return false;
	}

}
