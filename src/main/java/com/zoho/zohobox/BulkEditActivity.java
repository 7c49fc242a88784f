/*
 * Lets the user pick which fields of the current form to edit in bulk, then hands off to
 * FormActivity. onCreate themes the screen, wires toolbar Next and Cancel buttons, and drops any
 * field that is unsupported, hidden, unique or a filtered lookup. Each row tap toggles a field in
 * BulkEditArrayAdapter and enables Next only while at least one field is selected. Next records
 * the selection and starts FormActivity with request code 7 and entry type 4. An OK result closes
 * this screen with OK, and after any result every field of the current form is passed to
 * removeBulkEditField.
 */
package com.zoho.zohobox;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCForm;
import com.zoho.creator.jframework.ZCTheme;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.List;

public class BulkEditActivity extends ZCActionBarActivity {

	/**
	 * True while at least one field is selected; it drives the enabled state of the Next button.
	 */
	protected boolean menuItemState = false;
	
	private BulkEditArrayAdapter bulkEditArrayAdapter = null; 
	
	private float activityFontScale = 0;
	
	private RelativeLayout doneLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			// Baseline that onConfigurationChanged compares against to detect a font-scale change.
			activityFontScale = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
			

			// An early return here skips all UI setup, leaving the adapter and doneLayout null.
			if(MobileUtil.startAppFromSplashIfAppKilled(BulkEditActivity.this))
			{
				return;
			}
			
			ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
			MobileUtil.setTheme(zcApp.getThemeColor(), this);
			setContentView(R.layout.activity_view_records);

			Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBar);
			mToolbar.setTitle("");
			setSupportActionBar(mToolbar);
			MobileUtil.setTitleBarFromTheme(BulkEditActivity.this, mToolbar, 2, "");
			setListenerForToolbarButtons(mToolbar);

			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowCustomEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayUseLogoEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);

			ProximaNovaTextView titleTextView = (ProximaNovaTextView) mToolbar.findViewById(R.id.actionBarTitle);
			titleTextView.setText(getResources().getString(R.string.title_activity_bulkedit));

			ZCForm zcForm = ZOHOCreator.getCurrentForm();

			// With no current form there is nothing to edit, so the screen closes with a cancelled
			// result.
			if (zcForm == null) {
				setResult(RESULT_CANCELED);
				finish();
			} else {
				List<ZCField> zcFields = zcForm.getFields();

				ListView fieldsListView = (ListView) findViewById(R.id.bulk_edit_list_view);

				// drop fields that cannot be bulk edited
				for (int i = 0; i < zcFields.size(); i++) {
					ZCField field = zcFields.get(i);
					
					
					if (FieldType.isBulkEditUNSupportedField(field.getType()) || field.isHidden() || field.isUnique() || (field.isLookup() && field.hasFilterApplied())) {
						// Decrementing i after a removal keeps the index on the element that
						// shifted down. For example, removing index 2 from [a,b,c,d] moves d to
						// index 2, and the next pass checks it.
						zcFields.remove(i);
						i--;
					}

				}

				float scale = getResources().getDisplayMetrics().density;
				
				if(ZCTheme.isFilterGroupScreenGroupByScreenIsDividerRequired())
				{
					GradientDrawable dividerDrawable = new GradientDrawable();
					dividerDrawable.setShape(GradientDrawable.LINE);
					// The +0.5 rounds the half-dp stroke to the nearest pixel: density 3.0 gives
					// (int)2.0 = 2 px, and density 1.0 gives 1 px.
					dividerDrawable.setStroke((int) (0.5 * scale + 0.5),Color.parseColor("#d3d9df"));
					
					Drawable[] drawables = {dividerDrawable};
					LayerDrawable layer = new LayerDrawable(drawables);
					
					// The left inset converts the theme's padding to pixels, so the divider starts
					// indented from the row edge.
					layer.setLayerInset(0, (int) (ZCTheme.getFilterGroupScreenDividerLeftPadding() * scale), 0, 0, 0);
					fieldsListView.setDivider(layer);
					
					fieldsListView.setDividerHeight((int) (1 * scale));
					

				}
				else
				{
					// A null divider removes the lines between rows entirely.
					fieldsListView.setDivider(null);
				}
				
				bulkEditArrayAdapter = new BulkEditArrayAdapter(this,zcFields);
				
				fieldsListView.setAdapter(bulkEditArrayAdapter);
				fieldsListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								bulkEditArrayAdapter.toggleChecked(position);
								// Counts the selection after the toggle, so deselecting the last
								// field gives 0 and disables Next.
								if(bulkEditArrayAdapter.getSelectedFieldSize()==0){
									menuItemState = false;
									setToolbarDoneLayoutEnabled(menuItemState);
								}
								else{
									menuItemState =true;
									setToolbarDoneLayoutEnabled(menuItemState);
							     }
							   }
								
						});

				// Next starts disabled because no field is selected yet.
				setToolbarDoneLayoutEnabled(menuItemState);
			}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating a menu adds no menu items; the toolbar layouts act as
		// the buttons.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else {
			// Any item other than home takes the same path as the Next button.
			Intent intent = new Intent(BulkEditActivity.this,FormActivity.class);
			
			// The selection is committed before FormActivity opens with entry type 4.
			bulkEditArrayAdapter.setSelectedFields();
			intent.putExtra("FORM_ENTRY_TYPE", 4);
		    startActivityForResult(intent,7);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {       
		
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 7 with OK means the bulk edit went through, so this screen also finishes
		// with OK for its own caller.
		if(resultCode == RESULT_OK && requestCode==7)
		{
			setResult(RESULT_OK);
			finish();
		}
		// Runs for every result, including cancel and after finish() has been called, and walks
		// the current form's fields from last to first.
		for(int i=ZOHOCreator.getCurrentForm().getFields().size()-1;i>=0;i--)
		{
			
			ZOHOCreator.getCurrentForm().removeBulkEditField(ZOHOCreator.getCurrentForm().getFields().get(i));
		}   
	}
	
	@Override
	public void onBackPressed()
	{
		// Both back and the Cancel button report RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		// When the app's configuration has drifted from the system's, the system configuration is
		// replayed so display metrics and font scale are rechecked.
		if(MobileUtil.isAppConfigurationDifferentFromSystem(this))
		{
			onConfigurationChanged(Resources.getSystem().getConfiguration());
		}
	}
	
	
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
		float currentDeviceFontScale = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
		
		MobileUtil.changeDisplayMetricsForConfiguration(this, getResources().getConfiguration());
		
		
		// Only a real change in font scale re-sets the adapter, which redraws the rows at the new
		// size.
		if(currentDeviceFontScale != activityFontScale)
		{
			activityFontScale = currentDeviceFontScale;
			ListView fieldsListView = (ListView) findViewById(R.id.bulk_edit_list_view);
			
	        if(bulkEditArrayAdapter != null && fieldsListView != null)
	        {
	        	fieldsListView.setAdapter(bulkEditArrayAdapter);
	        }
		}
			
	}
	
	/**
	 * Keeps doneLayout in a field so setToolbarDoneLayoutEnabled can toggle it later; the cancel
	 * layout needs no such reference.
	 */
	private void setListenerForToolbarButtons(Toolbar mToolbar)
    {
    	if(mToolbar!= null)
    	{
    		doneLayout = (RelativeLayout) mToolbar.findViewById(R.id.doneActionLayout);
    		
   		RelativeLayout cancelLayout = (RelativeLayout) mToolbar.findViewById(R.id.backCancelActionLayout);

   		ProximaNovaTextView doneTextView = (ProximaNovaTextView) doneLayout.findViewById(R.id.doneActionTextView);
   		ProximaNovaTextView view = (ProximaNovaTextView) cancelLayout.findViewById(R.id.backCancelActionTextView);

   		MobileUtil.setTextAllCaps(doneTextView, getResources().getString(R.string.next_bulkeditfieldsselection), MobileUtil.isToolbarButtonTextCaps());
   		doneLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same hand-off as onOptionsItemSelected; request code 7 is what onActivityResult
				// checks.
				Intent intent = new Intent(BulkEditActivity.this,FormActivity.class);
				
				bulkEditArrayAdapter.setSelectedFields();
				intent.putExtra("FORM_ENTRY_TYPE", 4);
			    startActivityForResult(intent,7);				
			}
		});

   		cancelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();			
			}
		});

   	}    	
    }
    
    private void setToolbarDoneLayoutEnabled(boolean isEnabled)
    {
    	// doneLayout stays null until setListenerForToolbarButtons runs with a toolbar, so earlier
    	// calls do nothing.
    	if(doneLayout != null)
    	{
    		doneLayout.setEnabled(isEnabled);
    	}
    }
    

}
