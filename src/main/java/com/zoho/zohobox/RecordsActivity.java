/*
 * Shows the current view's records, a subform's entries or the view's group-by columns as a
 * checkable list, and runs the chosen menu action on the checked rows. One state field picks the
 * branch taken by doInBackground and onPostExecute of every ZCAsyncTask this activity starts with
 * itself as invoker. Those branches cover loading and paging records, delete, duplicate, custom
 * and share actions, bulk-edit setup, subform row removal and open-url hand-off.
 * actionMenuClickOperations reads the checked rows from the adapter into selectedRecords, sets the
 * state and starts the task. Results come back through fields such as response, viewAdap and
 * zcSections. The activity reads and writes the shared static current application, view and
 * component, and reports to its caller through setResult before finishing.
 */
package com.zoho.zohobox;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.util.LruCache;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zoho.creator.jframework.ActionType;
import com.zoho.creator.jframework.ZCAction;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCForm;
import com.zoho.creator.jframework.ZCGroup;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZCResponse;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZCTheme;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * This class is used to show records or perform an action on set of records
 */
public class RecordsActivity extends ZCActionBarActivity implements ZCTaskInvoker,AbsListView.OnScrollListener{
	
	/*States of the background task*/
	private static final int LOAD= 1000;
	private static final int LOADMORE=1001;
	private static final int ACTION=1002;
	private static final int BULKEDIT=1003;
	private static final int OPEN_URL_CODE=1004;
	private static final int REMOVE_GROUP_RECORD=1005;
	private static final int REMOVE_SUBFORM_RECORD=1006;
	private static final int REMOVE_SELECTED_GROUP=1007;
	/**
	 * Public because it is also the request code given to MobileUtil.openUrl; onActivityResult
	 * treats a result with this code as the return from an open-url window.
	 */
	public static final int OPEN_URL_CUSTOM_ACTION=1008;
	/**
	 * Used once the user confirms subform row removal and the subform has an on-delete-row
	 * handler; its onPostExecute branch only sets RESULT_OK and finishes.
	 */
	private static final int REMOVE_SUBFORM_RECORDS_EXECUTING_ON_DELETE_ROW=1009;
	
	/**
	 * Request code for the last RecordsSummaryActivity launched by a bulk print. Only that one is
	 * started for a result, so printing runs once, after it returns OK.
	 */
	private static final int REQUEST_CODE_PRINT = 17;
	/**
	 * Stored through the ZCTaskInvoker setter; onCreate sets it to this screen's progress bar
	 * layout.
	 */
	private int progressBarId;
	private boolean isShowCrouton;
	
	/*Variables for locally maintaining the data*/
	private  ZCApplication zcApp;
	private ZOHOUser zohoUser;
	/**
	 * Filled on a non-grouped LOAD and handed to the flat-list adapter.
	 */
	private List<ZCRecord> zcRecords;
	/**
	 * The one adapter behind listForAction. Its class depends on state, grouping and isZohoBoxApp,
	 * and every cast elsewhere must match the class chosen in onPostExecute or doInBackground.
	 */
	private BaseAdapter viewAdap=null;
	private List<ZCRecord> selectedRecords=null;	//List of records to perform action upon
	/**
	 * Static, so each onCreate replaces it and getCacheBitmaps hands out the latest instance.
	 */
	private static LruCache<String, Bitmap> mMemoryCache;		//Recycling bitmap
	
	/*Other helper variable*/
	private ListView listForAction;
	/**
	 * The latest task. Back and cancel only finish when it is not RUNNING, and they do nothing
	 * while it is still null.
	 */
	private ZCAsyncTask recordsTask=null;
	/**
	 * Loading footer, inflated once in onCreate and then added or removed as paging goes on.
	 */
	private RelativeLayout footer;
	/**
	 * Selects the branch in doInBackground, onPostExecute, the item-click handler and
	 * actionMenuClickOperations. It starts at LOAD and is overwritten before each new task.
	 */
	private int state = LOAD;
	/**
	 * Read by onPrepareOptionsMenu to enable either the action item or the toolbar done button.
	 */
	private boolean menuItemEnabledState = false;;
	/**
	 * Result of a delete, duplicate or custom action. doInBackground resets it to null at the
	 * start of every ACTION run, and onPostExecute reads it to pick the message.
	 */
	private ZCResponse response = null;
	
	/*Variables to store open url details so that we can  redirect to thw window which requested for*/
	private boolean isOpenUrlContainsPage = false;
    /**
     * These open-url fields are filled by the package-private setters before a task runs in
     * OPEN_URL_CODE state, and are passed as they are to
     * MobileUtil.setCurrentComponentForOpenUrlOtherApps.
     */
    private String compLinkName=null;
    private String queryString=null;
    private String appLinkName=null;
    private String appOwnerName=null;
    /**
     * Restored from the saved bundle, replaced by the target app's sections in OPEN_URL_CODE, and
     * saved again in onSaveInstanceState.
     */
    private List<ZCSection> zcSections= null;
    /**
     * Taken from the REMOVE_GROUP_SELECTED extra; it also stops onScroll from paging while columns
     * are listed.
     */
    private boolean isRemoveSelectedGroup = false;
    
	/*variable to store menu name*/
    private ActionType actionType = ActionType.UNKNOWN;
	/**
	 * Compared with localized resource strings to choose the action. onCreateOptionsMenu may
	 * shorten it in place to 30 characters.
	 */
	private String menuItemName="";
	
	/**
	 * Ids of the rows checked when export was chosen; rebuilt only when that selection is not
	 * empty.
	 */
	private List<Long> selectedRecordsID =null;
    private String openUrlOtherAppWindowType;
	/**
	 * Stays -1 unless a caller sets it before the open-url hand-off.
	 */
	private int openUrlOtherAppRequestCode = -1;
	/**
	 * Font scale seen at creation; onConfigurationChanged compares it with the system value to
	 * rebuild the rows after a text-size change.
	 */
	private float activityFontScale = 0;
	/**
	 * Adapter positions of the checked subform entries; sorted before removal so that the index
	 * shift can be applied.
	 */
	private List<Integer> subform_DeletedPositions = new ArrayList<Integer>();
	/**
	 * Found in setListenerForToolbarButtons; used in place of the menu item when the done/cancel
	 * toolbar is shown.
	 */
	private RelativeLayout doneLayoutInToolbar = null;
    /**
     * Done-button label, set as a side effect of isDoneCancelRecordsActivityScreen.
     */
    private String doneButtonString = "";
	private boolean isOpenRecSummary = false;
	/**
	 * Snapshot taken by storeCurrentComponentForOpenUrl and put back by
	 * restoreCurrentComponentAfterOpenUrl, so that returning from an open-url window shows this
	 * view again.
	 */
	private ZCView currentViewBeforeOpenUrl;
	private ZCComponent currentComponentBeforeOpenUrl;
	/**
	 * Captured in onCreate and always written back on restore, even when no component snapshot
	 * exists.
	 */
	private int themeColorBeforeOpenUrl;

	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Captured so onConfigurationChanged can detect a later font-size change; 1 is used when
		// the setting is missing.
		activityFontScale = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE, 1);
		// When the helper restarts the app from the splash screen it returns true, and nothing
		// else in onCreate runs.
		if(!MobileUtil.startAppFromSplashIfAppKilled(this))
		{
			// After the process is recreated, the static current application and section list are
			// put back from the bundle before they are read below.
			if(savedInstanceState!=null)
			{
				zcApp = savedInstanceState.getParcelable("ZCAPPLICATION");
				zohoUser = savedInstanceState.getParcelable("ZOHOUSER");
				zcSections = savedInstanceState.getParcelableArrayList("ZCSECTIONS");
				ZOHOCreator.setCurrentApplication(zcApp);
				ZOHOCreator.setCurrentSectionList(zcSections);
			}
			// Read from the static holder in both cases, so the restored or already-current
			// application decides the theme.
			zcApp = ZOHOCreator.getCurrentApplication();
			MobileUtil.setTheme(zcApp.getThemeColor(),RecordsActivity.this);
			themeColorBeforeOpenUrl = ZOHOCreator.getCurrentApplication().getThemeColor();
			setContentView(R.layout.activity_records);
			Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBar);
			mToolbar.setTitle("");
			setSupportActionBar(mToolbar);
			// The launching intent must carry extras; an absent menuItemType gives null here.
			actionType = (ActionType) getIntent().getExtras().getSerializable("menuItemType");
			if(actionType != null)
			{
				menuItemName = actionType.toString();
			}
			else
			{
				menuItemName = getIntent().getExtras().getString("menuItemName", "");
			}

			// isDoneCancelRecordsActivityScreen also fills doneButtonString, which
			// setListenerForToolbarButtons reads, so it must run first. The two branches pass a
			// different style value to setTitleBarFromTheme.
			if(isDoneCancelRecordsActivityScreen())
			{
				MobileUtil.setTitleBarFromTheme(RecordsActivity.this,mToolbar,2,"");
				setListenerForToolbarButtons(mToolbar,true);
			}
			else
			{
				MobileUtil.setTitleBarFromTheme(RecordsActivity.this,mToolbar,1,"");
				setListenerForToolbarButtons(mToolbar,false);
			}
			if(MobileUtil.getIsStandAloneApp())
			{
				getSupportActionBar().setDisplayShowHomeEnabled(false);
			}
			// The user object comes from the intent and is forwarded to record summaries and
			// open-url windows.
			zohoUser = getIntent().getParcelableExtra("ZOHOUSER");
			setProgressBarId(R.id.relativelayout_progressbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayUseLogoEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			// Set early so that the task started below lists group-by columns instead of records;
			// the subform flag, when also present, overrides it.
			isRemoveSelectedGroup= getIntent().getBooleanExtra("REMOVE_GROUP_SELECTED",false);
			if(isRemoveSelectedGroup)
			{
				state=REMOVE_SELECTED_GROUP;
			}
			ProximaNovaTextView textView = (ProximaNovaTextView) findViewById(R.id.actionBarTitle);
			textView.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
			textView.setText(menuItemName + " "+ getResources().getString(R.string.records));
			// A caller-supplied title replaces the default "<menu name> records" heading.
			String title = getIntent().getStringExtra("TitleForRemoveSelectedGroup");
			if(title!=null)
			{
				textView.setText(title);
			}
			if(MobileUtil.isZohoBoxApp(getContext())) {
				Drawable upArrow;
				if(Build.VERSION.SDK_INT > 21) {
					upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
				} else {
					upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
				}
				if(upArrow != null) {
					upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
					getSupportActionBar().setHomeAsUpIndicator(upArrow);
					getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				}
			}
			setShowCrouton(true);
			
		    // Maximum heap available to the app, in kilobytes.
		    final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
		    // Use a quarter of the available memory for this memory cache.
		    final int cacheSize =  memClass / 4;
		    // Example: with a 256 MB heap, maxMemory/1024 is 262144 KB, so the cache holds 65536
		    // KB, and a 1,048,576-byte bitmap counts 1024 toward it.
		    mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
		        @SuppressLint("NewApi")
				@Override
		        protected int sizeOf(String key, Bitmap bitmap) {
		            // The cache size will be measured in kilobytes rather than
		            // number of items.
		        	return bitmap.getByteCount() / 1024;
		        }
		    };

			// Without a current view only subform removal can run; any other launch ends at once
			// with RESULT_CANCELED.
			if(ZOHOCreator.getCurrentView() == null)
			{
				boolean  isSubFormRemoveDialog = getIntent().getBooleanExtra("REMOVE_SUBFORM_RECORD",false);
				if(isSubFormRemoveDialog)
				{
					state=REMOVE_SUBFORM_RECORD;
					recordsTask= new ZCAsyncTask(RecordsActivity.this);
					recordsTask.execute();
					listForAction =(ListView) findViewById(R.id.list_view_recordsaction);
					footer = (RelativeLayout) ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer,null);
				}
				else
				{ 
					setResult(RESULT_CANCELED);
					finish();
				}
			}
			else
			{
				// With a current view the task runs in the state already chosen: LOAD by default,
				// REMOVE_SELECTED_GROUP from its extra, or REMOVE_SUBFORM_RECORD, which is set
				// last and so wins.
				boolean  isSubFormRemoveDialog = getIntent().getBooleanExtra("REMOVE_SUBFORM_RECORD",false);
				if(isSubFormRemoveDialog)
				{
					state=REMOVE_SUBFORM_RECORD;
				}
				recordsTask= new ZCAsyncTask(RecordsActivity.this);
				recordsTask.execute();
				listForAction = (ListView) findViewById(R.id.list_view_recordsaction);
				footer = (RelativeLayout) ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer,null);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Rebuilt each time supportInvalidateOptionsMenu is called. On the done/cancel screen
		// nothing is inflated, and the toolbar buttons take the menu's place.
		menu.clear();
		if(!isDoneCancelRecordsActivityScreen()) {
			getMenuInflater().inflate(R.menu.view_del, menu);
			MenuItem item = menu.findItem(R.id.menu_option);
			// The colour starts as white, then becomes the app theme colour when an application
			// exists, and a theme menu colour beginning with # overrides both.
			int colorToSetForIcons = Color.WHITE;
			if(ZOHOCreator.getCurrentApplication()!=null)
			{
				colorToSetForIcons = MobileUtil.getThemeColor(ZOHOCreator.getCurrentApplication().getThemeColor(),this);
			}
			if(ZCTheme.getMenuIconColor().startsWith("#"))
			{
				colorToSetForIcons = Color.parseColor(ZCTheme.getMenuIconColor());
			}
			// Example: a 35-character name keeps its first 27 characters plus "...", giving 30.
			// The short form is stored back into menuItemName, so later comparisons see it.
			if (menuItemName.length() > 30) {
				CharSequence sub = menuItemName.subSequence(0, 27);
				menuItemName = sub.toString().concat("...");
			}
			item.setTitle(menuItemName);
			MenuItem cancelItem = menu.findItem(R.id.menu_cancel);
			SpannableStringBuilder actionBarCancelMenuString = new SpannableStringBuilder(
					cancelItem.getTitle());
			actionBarCancelMenuString.setSpan(new ForegroundColorSpan(
							colorToSetForIcons), 0, cancelItem.getTitle().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			cancelItem.setTitle(actionBarCancelMenuString);
			// Edit and export keep a text title (Done or export), and onOptionsItemSelected passes
			// that text on to actionMenuClickOperations. Other non-null action types show only a
			// tinted icon and hide cancel.
			if (menuItemName.equals(getResources().getString(R.string.Edit))) {
				item.setTitle(getResources().getString(R.string.Done));
				SpannableStringBuilder actionBarEditMenuString = new SpannableStringBuilder(
						item.getTitle());
				actionBarEditMenuString
						.setSpan(new ForegroundColorSpan(
										colorToSetForIcons), 0, item.getTitle().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				item.setTitle(actionBarEditMenuString);
			} else if (menuItemName.equals(getResources().getString(R.string.export))) {
				item.setTitle(getResources().getString(R.string.export));
				SpannableStringBuilder actionBarEditMenuString = new SpannableStringBuilder(
						item.getTitle());
				actionBarEditMenuString
						.setSpan(new ForegroundColorSpan(
										colorToSetForIcons), 0, item.getTitle().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				item.setTitle(actionBarEditMenuString);
			} else if((actionType !=null && actionType==ActionType.BULK_EDIT) || actionType == ActionType.EDIT) {
				item.setTitle(getResources().getString(R.string.Done));
				SpannableStringBuilder actionBarEditMenuString = new SpannableStringBuilder(
						item.getTitle());
				actionBarEditMenuString.setSpan(new ForegroundColorSpan(
								colorToSetForIcons), 0, item.getTitle().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				item.setTitle(actionBarEditMenuString);
			} else if(actionType !=null) {
				item.setIcon(MobileUtil.getIconDrawable(actionType));

				item.getIcon().setColorFilter(colorToSetForIcons, PorterDuff.Mode.SRC_ATOP);
				cancelItem.setVisible(false);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			// Cancel is ignored while a task is RUNNING and before any task exists.
			case R.id.menu_cancel:
				if (recordsTask != null) {
					if (!recordsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
						setResult(RESULT_CANCELED);
						finish();
					}
				}
				break;
			case R.id.menu_option:
				// The item's title, not its id, chooses the action, so the title set in
				// onCreateOptionsMenu decides what runs.
				returnValue = actionMenuClickOperations(item.getTitle().toString());
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}
		return returnValue;
	}

	/* (non-Javadoc)
	 * @see com.zoho.zohobox.ZCTaskInvoker#onPostExecute()
	 */
	@SuppressLint("NewApi")
	@Override
	public void onPostExecute() 
	{
		// Every state except the on-delete-row removal shows or updates the list; that one only
		// reports OK and closes.
		if(state != REMOVE_SUBFORM_RECORDS_EXECUTING_ON_DELETE_ROW)
		{
			ZCView zcView = ZOHOCreator.getCurrentView();
			// Padded views get the record-listing background, except on the Remove screen.
			if(zcView!=null && zcView.isPadding() && !menuItemName.equals("Remove"))
			{
				LinearLayout fragmentContainerView = (LinearLayout) findViewById(R.id.fragment_container_view);
		    	fragmentContainerView.setBackgroundColor(Color.parseColor(ZCTheme.getRecordListingBackgroundColor()));
			}
			/* When action type is LOAD */
			if(state==LOAD)
			{
				/* * If has group by */
				if(zcView.isGrouped())
				{
					// Grouped views use the separate group-by ListView, so listForAction is
					// repointed and the flat list hidden.
					listForAction = (ListView) findViewById(R.id.groupbylistview);
					findViewById(R.id.list_view_recordsaction).setVisibility(View.GONE);
					findViewById(R.id.groupbylistview).setVisibility(View.VISIBLE);
					MobileUtil.dismissProgressBar((RelativeLayout) findViewById(R.id.relativelayout_progressbar));
					List<ZCGroup> zcGroups=zcView.getGroups();
					if(MobileUtil.isZohoBoxApp(getContext())) {
						viewAdap = new MCGroupByArrayAdapter(this,zcGroups,zcView);
						((MCGroupByArrayAdapter)viewAdap).setFromActions(true);
					} else {
						viewAdap = new ViewArrayAdapGroupMultiSelect(this,zcGroups);
					}
				}
				else /* No group by */
				{
					zcRecords = MobileUtil.getRecords(zcView);
					if(MobileUtil.isZohoBoxApp(getContext())) {
						viewAdap = new MCRecordListAdapter(this,zcRecords,zcView,null,null,MobileUtil.constructRow(zcView,getContext()));
						((MCRecordListAdapter)viewAdap).setFromActions(true);
					} else {
						viewAdap = new ViewArrayAdapMultiSelect(this,zcRecords);
					}
				}
				
				// The loading footer is added before setAdapter, as older ListView versions
				// require, and only while more pages exist.
				if(!zcView.isLastReached())
				{
					listForAction.addFooterView(footer);
				}
				// With no records both lists are hidden and a no-records message is shown. No
				// scroll listener is attached, so paging never starts.
				if(MobileUtil.getRecords(zcView).size()>0)
				{
					listForAction.setAdapter(viewAdap);
					if(zcView!=null && zcView.isPadding())
					{
					     listForAction.setDivider(null);
					}
					listForAction.setOnScrollListener(this);
				}
				else
				{
					findViewById(R.id.list_view_recordsaction).setVisibility(View.GONE);
					findViewById(R.id.groupbylistview).setVisibility(View.GONE);
					findViewById(R.id.textview_to_display_no_records_available).setVisibility(View.VISIBLE);
				}
			}
			/* When Action type is LOADMORE */
			else if(state==LOADMORE)
			{
				// Each adapter rebuilds its map from the view's grown record list before the
				// data-changed notice redraws the rows.
				if(isNetworkAvailable())
				{
					/* If has group by */
					if(zcView.isGrouped())
					{
						if(MobileUtil.isZohoBoxApp(getContext())) {
							((MCGroupByArrayAdapter) viewAdap).updateMap();
						} else {
							((ViewArrayAdapGroupMultiSelect) viewAdap).updateMap();
						}
					}
					else
					{
						if(MobileUtil.isZohoBoxApp(getContext())) {
							((MCRecordListAdapter)viewAdap).updateMap();
						}else {
							((ViewArrayAdapMultiSelect) viewAdap).updateMap();
						}
					}
					viewAdap.notifyDataSetChanged();
					// Once the last page is in, the listener and footer are removed so onScroll
					// cannot start another load.
					if(zcView.isLastReached())
					{
						listForAction.setOnScrollListener(null);
						listForAction.removeFooterView(footer);
					}
				}
				else
				{
					// Offline, the loading footer is swapped for a non-selectable error footer,
					// and paging stops until its reload icon is tapped while online.
					listForAction.removeFooterView(footer);
					final RelativeLayout footerErrMes = (RelativeLayout) getLayoutInflater().inflate(R.layout.networkerror_layout_loadmore, null);
					listForAction.addFooterView(footerErrMes,null,false);
					listForAction.setOnScrollListener(null);
					footerErrMes.findViewById(R.id.imageViewReloadForNetwork).setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v) 
						{
							if(isNetworkAvailable())
							{
								// Reload swaps the footers back, disables the menu and reruns
								// LOADMORE with a fresh task.
								listForAction.removeFooterView(footerErrMes);
								listForAction.addFooterView(footer);
								recordsTask= new ZCAsyncTask(RecordsActivity.this);
								MobileUtil.setShowLoading(false);
								state=LOADMORE;
								MobileUtil.setShowLoading(false);
								menuItemEnabledState = false;
								supportInvalidateOptionsMenu();
								recordsTask.execute();
							}
						}
					});
				}
				// Turned back on after the page load; onScroll and the reload handler switch it
				// off before starting one.
				MobileUtil.setShowLoading(true);
			}
			/* If Action type is ACTION */
			else if(state==ACTION)
			{
				/* If ActionType is SEND_MAIL_TO or SEND_MESSAGE_TO */
				if(actionType != null && (actionType==ActionType.SEND_MAIL_TO || actionType == ActionType.SEND_MESSAGE_TO))
				{
					// The chosen action is found by matching its id with the menuItemId extra.
					List<ZCAction> actions=zcView.getActionsList();
					ZCAction action = null;
					for(ZCAction zcAction : actions)
					{
						if(zcAction.getId().equals(getIntent().getExtras().getString("menuItemId","")))
						{
							action=zcAction;
							break;
						}
					}
					// Collects the non-empty display values of the action's fields from every
					// checked record, each followed by ", ". For values A and B the result is "A,
					// B, ", which becomes the mail recipients or the SMS address.
					StringBuilder userInputFieldValues=new StringBuilder();
					for(int i =0;i<selectedRecords.size();i++)
					{
						List<ZCRecordValue> values=selectedRecords.get(i).getValues();
						for(int j =0;j<values.size();j++)
						{
							if(!values.get(j).getDisplayValue().isEmpty())
							{
								if(action.getActionFieldLinkNames().contains(values.get(j).getField().getFieldName()))
								{
									userInputFieldValues.append(values.get(j).getDisplayValue()+", ");
								}
							}
						}
					}
					if(actionType == ActionType.SEND_MAIL_TO)
					{
						Intent testIntent = new Intent(android.content.Intent.ACTION_VIEW);
					    Uri data = Uri.parse("mailto:?subject="+"no Subject" + "&body=" + "" + "&to="+userInputFieldValues.toString());
					    testIntent.setData(data);
					    startActivity(Intent.createChooser(testIntent, "Send mail..."));
						setResult(RESULT_OK);
					    finish();
					}
					if(actionType == ActionType.SEND_MESSAGE_TO)
					{
						Intent intentsms = new Intent( Intent.ACTION_VIEW, Uri.parse("sms:" + userInputFieldValues));
						startActivity(intentsms);
						setResult(RESULT_OK);
						finish();
					}
				}
				/* If ActionType Is SEND_AS_MAIL ,SEND_AS_MESSAGE ,SHARE_ON_WHATSAPP,SHOW_NATIVE_SHARE_WIDGET ,COPY*/
				else if(actionType != null && (actionType==ActionType.SEND_AS_MAIL || actionType==ActionType.SEND_AS_MESSAGE || actionType==ActionType.SHARE_ON_WHATSAPP||actionType==ActionType.SHOW_NATIVE_SHARE_WIDGET || actionType==ActionType.COPY))
				{
					List<ZCAction> actions=zcView.getActionsList();
					ZCAction action = null;
					for(ZCAction zcAction : actions)
					{
						if(zcAction.getId().equals(getIntent().getExtras().getString("menuItemId","")))
						{
							action=zcAction;
							break;
						}
					}
					// Each record's text is the action's content template filled in by
					// MobileUtil.changeContentString, and records are separated by a blank line.
					StringBuilder overallContentString =new StringBuilder();
					for(int i =0;i<selectedRecords.size();i++)
					{
						String contentString=MobileUtil.changeContentString(zcView,selectedRecords.get(i),action.getContentString());
						overallContentString.append(contentString+"\n\n");
					}
					if(actionType == ActionType.SEND_AS_MAIL)
					{
						Intent testIntent = new Intent(android.content.Intent.ACTION_VIEW);
			         
						// Html.fromHtml turns the template's markup into plain text for the mail
						// body.
						Uri data = Uri.parse("mailto:?subject="+"no Subject" + "&body=" +Html.fromHtml(overallContentString.toString())+ "&to=");
						testIntent.setData(data);
			         
				        try {
				            startActivity(Intent.createChooser(testIntent, "Send mail..."));
				        }
				        catch (android.content.ActivityNotFoundException ex) {
				            Toast.makeText(RecordsActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				        }
						setResult(RESULT_OK);
				        finish();
					}
					else if(actionType == ActionType.SEND_AS_MESSAGE)
					{
						Intent intentsms = new Intent( Intent.ACTION_VIEW );       
				        intentsms.setData( Uri.parse("sms:"));
				        intentsms.setType("vnd.android-dir/mms-sms");
				        intentsms.putExtra("sms_body",overallContentString.toString());
				        try {
				        	startActivity(Intent.createChooser(intentsms, "SMS.."));
				        }
				        catch (android.content.ActivityNotFoundException ex) {
				        	Toast.makeText(RecordsActivity.this, "There are no sms clients installed.", Toast.LENGTH_SHORT).show();
				        }
						setResult(RESULT_OK);
				        finish();
					}
					else if(actionType == ActionType.SHARE_ON_WHATSAPP)
					{
						Intent i = new Intent(android.content.Intent.ACTION_SEND);
				        i.setType("text/plain");
				        // Limits the share to a single package.
				        i.setPackage("com.whatsapp");
				        i.putExtra(Intent.EXTRA_TEXT, overallContentString.toString());
				        
				        try {
				        	startActivity(Intent.createChooser(i, "Share using"));
				        }
				        catch (android.content.ActivityNotFoundException ex) {
				        	Toast.makeText(RecordsActivity.this, "There is no watsapp installed.", Toast.LENGTH_SHORT).show();
				        }
						setResult(RESULT_OK);
				        finish();
					}
					else if(actionType == ActionType.SHOW_NATIVE_SHARE_WIDGET)
					{
						final Intent i = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
				        i.setType("multipart/mixed");
				        i.putExtra(Intent.EXTRA_TEXT, overallContentString.toString());
						// The combined text is also queued as a .txt file named after the current
						// time in milliseconds, appended to the shared
						// MobileUtil.urlAndLocalPathToStoreIt list.
						MCDownloadFilesTemplateForSharing saveContentString=new MCDownloadFilesTemplateForSharing(null,MobileUtil.getPhotoFileDownloadLocation(getApplicationContext())+System.currentTimeMillis()+".txt",overallContentString.toString(),null);
						MobileUtil.urlAndLocalPathToStoreIt.add(saveContentString);
						ArrayList<Uri> uris = new ArrayList<Uri>();
						// One file URI under external storage is built for every entry in that
						// shared list, including entries queued before this action.
						for(int pathList=0; pathList < MobileUtil.urlAndLocalPathToStoreIt.size() ; pathList++ ) {
				        	String localPath = MobileUtil.urlAndLocalPathToStoreIt.get(pathList).getLocalPathToStore();
				        	String path = Environment.getExternalStorageDirectory().toString();
				        	Uri pngUri = Uri.fromFile(new File(path,localPath));
				        	uris.add(pngUri);
				        }
				        i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				        try {
				        	PackageManager pm = getPackageManager();
				        	// Apps able to take the multi-file intent are shown in a custom
				        	// dialog. Rows are built in listOfApps order, so the clicked index
				        	// picks the matching ResolveInfo.
				        	final List<ResolveInfo> listOfApps = pm.queryIntentActivities(i, PackageManager.GET_META_DATA);
				        	List<HashMap<String, Drawable>> appslist = new ArrayList<>();
				        	for (ResolveInfo ri : listOfApps) {
                                ActivityInfo activityInfo = ri.activityInfo;
				        		String appName = ri.loadLabel(pm).toString();
				        		Drawable appIcon = ri.loadIcon(pm);
				        		HashMap<String, Drawable> hashMap = new HashMap<>();
				        		hashMap.put(appName, appIcon);
				        		appslist.add(hashMap);
				        	}
				        	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
				        	alertBuilder.setTitle("Share using");
				        	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				        		@Override
				        		public void onClick(DialogInterface dialog, int which) {
                                    ResolveInfo info = listOfApps.get(which);
				        			// The chosen package is set on the intent, and the download
				        			// task gets it along with the whole file list and whether that
				        			// app should receive the text as a file.
				        			i.setPackage(info.activityInfo.packageName);
									MCFilesDownloadTask downloadTask = new MCFilesDownloadTask(RecordsActivity.this, MobileUtil.urlAndLocalPathToStoreIt);
									downloadTask.setIntentForSharingAction(i,-1,MobileUtil.checkWhetherSelectedAppShouldAddShareContentAsFile(RecordsActivity.this,info.activityInfo.packageName));
									downloadTask.execute();
				        		}
				        	};
				        	alertBuilder.setAdapter(new ShareActionAppListAdapter(this, appslist),listener);
				        	alertBuilder.create().show();
				        }
				        catch (android.content.ActivityNotFoundException ex) {
				        	Toast.makeText(RecordsActivity.this, "There are no share clients installed.", Toast.LENGTH_SHORT).show();
				        }
					}
					else if(actionType == ActionType.COPY)
					{
						ClipboardManager clipboard = (ClipboardManager)
                                getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("label", overallContentString.toString());
						clipboard.setPrimaryClip(clip);
						Toast.makeText(RecordsActivity.this, "Content copied", Toast.LENGTH_LONG).show();	
						setResult(RESULT_OK);
						finish();
					}
				}
				// For the mail, SMS, share and copy types, response stays null because
				// doInBackground only fills it for delete, duplicate and custom action, so those
				// paths end at the final finish() below.
				String messageToDisplay = null;
				if(response != null)
				{				
					if(response.isError())
					{
						// An error shows the status text after its first comma: "2,Failed" gives
						// "Failed". A status with no comma is shown whole, because indexOf returns
						// -1.
						messageToDisplay= response.getStatus().substring(response.getStatus().indexOf(",") + 1);
					}
					else
					{	
						String successMessage=response.getSuccessMessage();
						if(!successMessage.trim().equals(""))
						{
							messageToDisplay=successMessage.trim();
						}
						else
						{
							// A custom action with no success message shows nothing by default.
							if(actionType == ActionType.CUSTOM_ACTION)
							{
								messageToDisplay = null;
							}
							else
							{			
								if(response.getActionsSuccessMessage().equals(""))
								{
									// Example: menu name "Delete" gives "Records deleted
									// successfully".
									messageToDisplay = "Records " + menuItemName.toLowerCase() + "d successfully";
								}
								else
								{
									messageToDisplay = response.getActionsSuccessMessage();
								}
							}
							if(!response.isError())
							{
								MobileUtil.setOpenURLValueCustomAction(false);
								// A returned open-url value suppresses the message and opens the
								// URL instead, flagging the custom-action case through MobileUtil.
								if(response.getOpenURLValueForCustomAction()!=null && !response.getOpenURLValueForCustomAction().isEmpty()) {
									messageToDisplay=null;
									String openURLValue = response.getOpenURLValueForCustomAction();
									MobileUtil.setOpenURLValueCustomAction(true);
									openUrl(openURLValue);
								}
							}
						}
					}
				}
				if(messageToDisplay !=null)
				{
					// The dialog cannot be cancelled. Its button opens the returned URL or
					// finishes; on an error response it only dismisses, leaving this screen open.
					final AlertDialog alertDialog = MobileUtil.showAlertDialog(RecordsActivity.this, messageToDisplay, "");
					alertDialog.setCancelable(false);
					alertDialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							if(response != null) {
								if (!response.isError()) {
									MobileUtil.setOpenURLValueCustomAction(false);
									if (response.getOpenURLValueForCustomAction() != null && !response.getOpenURLValueForCustomAction().isEmpty()) {
										String openURLValue = response.getOpenURLValueForCustomAction();
										MobileUtil.setOpenURLValueCustomAction(true);
										openUrl(openURLValue);
									} else {
										finish();
									}
								}
							}
							alertDialog.dismiss();
						}
					});

					MobileUtil.dismissAlertDialogForSuccessMsg(alertDialog,response.getActionsSuccessMessageDuration(),this);
				}
				else
					finish();
			}
			/* If ActionType is OPENURL */
			else if(state==OPEN_URL_CODE)
			{
				{
					// Hands the sections loaded in doInBackground and the stored open-url details
					// to MobileUtil, then closes this screen.
					MobileUtil.setCurrentComponentForOpenUrlOtherApps(zcSections,appOwnerName,appLinkName,compLinkName,queryString,isOpenUrlContainsPage,this,openUrlOtherAppWindowType,openUrlOtherAppRequestCode,isOpenRecSummary);
		    		finish();	
				}
			}
			/* If ActionType is BULKEDIT or Done from the menu item */
			else if(state==BULKEDIT)
			{
				// For a choice field or switch, the form field named by the FIELD_LINK_NAME extra
				// is added as a bulk-edit field before the form opens; the loop stops at the first
				// name match.
				if(actionType !=null && (actionType==ActionType.CHOICE_FIELD || actionType == ActionType.SWITCH))
                {
                    Intent intent = new Intent(RecordsActivity.this, FormActivity.class);
                    ZCForm loadedForm = ZOHOCreator.getCurrentForm();
                    for (int i = 0; i < loadedForm.getFields().size(); i++)
                    {
                        if (getIntent().getStringExtra("FIELD_LINK_NAME").equals(loadedForm.getFields().get(i).getFieldName()))
                        {
                            loadedForm.addBulkEditField(loadedForm.getFields().get(i));
                            break;
                        }
                    }
                    intent.putExtra("FORM_ENTRY_TYPE", 4);
                    // Request code 7 has no case of its own; onActivityResult finishes with
                    // RESULT_OK for any OK result under it.
                    startActivityForResult(intent,7);
                }
                else if(menuItemName.equals(getResources().getString(R.string.Edit)) || actionType !=null && (actionType==ActionType.BULK_EDIT || actionType == ActionType.EDIT))
                {

                    Intent intent = new Intent(RecordsActivity.this, BulkEditActivity.class);
                    startActivityForResult(intent,7);
                }
			}
			/* If ActionType is REMOVE FROM SELECTED SUBFORM RECORDS*/
			else if(state == REMOVE_SUBFORM_RECORD)
			{
				// Attaches the adapter built in doInBackground.
				listForAction.setAdapter(viewAdap);
			}
			else if(state == REMOVE_SELECTED_GROUP)
			{
				listForAction.setAdapter(viewAdap);
				listForAction.setOnScrollListener(this);
			}
			// Replaced after every task. It toggles the tapped row in whichever adapter class
			// matches the current state and grouping.
			listForAction.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@SuppressLint("NewApi")
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
						ZCView zcView = ZOHOCreator.getCurrentView();
						int checkedItemsize;
						if(state == REMOVE_SUBFORM_RECORD)
						{
							((RemoveSubformRecordAdapter)viewAdap).toggleChecked(position);
							checkedItemsize=((RemoveSubformRecordAdapter)viewAdap).getCheckedItems().size();
						}
						else if(state == REMOVE_SELECTED_GROUP)
						{
							((RemoveSelectedGroupAdapter)viewAdap).toggleChecked(position);
							checkedItemsize=((RemoveSelectedGroupAdapter)viewAdap).getCheckedItems().size();
						}
						else if(zcView.isGrouped())
						{
							if(MobileUtil.isZohoBoxApp(getContext())) {
								((MCGroupByArrayAdapter) viewAdap).toggleChecked(position,view);
								checkedItemsize = ((MCGroupByArrayAdapter) viewAdap).getCheckedItems().size();
							} else {
								((ViewArrayAdapGroupMultiSelect) viewAdap).toggleChecked(position);
								checkedItemsize = ((ViewArrayAdapGroupMultiSelect) viewAdap).getCheckedItems().size();
							}
						}
						else
						{
							if(MobileUtil.isZohoBoxApp(getContext())) {
								((MCRecordListAdapter)viewAdap).toggleChecked(position);
								checkedItemsize = ((MCRecordListAdapter)viewAdap).getCheckedItems().size();
								// The tapped row's checkbox is set from the adapter's state here,
								// so it shows the toggle at once.
								CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_multi_select);
								checkBox.setChecked(((MCRecordListAdapter) viewAdap).recsChecked.get(position));
							}
							else {
								((ViewArrayAdapMultiSelect) viewAdap).toggleChecked(position);
								checkedItemsize = ((ViewArrayAdapMultiSelect) viewAdap).getCheckedItems().size();
							}
						}
						// The action menu is enabled exactly when at least one row is checked.
						if(checkedItemsize==0)
						{
							menuItemEnabledState = false;
							supportInvalidateOptionsMenu();
						}
						else
						{
							menuItemEnabledState = true;
							supportInvalidateOptionsMenu();
						}
				}
			});
			// Re-enables the list and menu that an action disabled while its task ran; the menu
			// stays enabled until the next row click recomputes it.
			enableListAndMenuTouch(true);
		}
		else if(state == REMOVE_SUBFORM_RECORDS_EXECUTING_ON_DELETE_ROW)
		{
			setResult(RESULT_OK);
			finish();
		}
		// Loader type 998 is set after every task; the delete, duplicate and subform removal paths
		// set 999 before starting one.
		MobileUtil.setLoaderType(998);

	}

	/* (non-Javadoc)
	 * @see com.zoho.zohobox.ZCTaskInvoker#getContext()
	 */
	@Override
	public Context getContext() 
	{
		return RecordsActivity.this;
	}

	/* (non-Javadoc)
	 * @see com.zoho.zohobox.ZCTaskInvoker#doInBackground()
	 */
	@SuppressLint("NewApi")
	@Override
	public void doInBackground() throws ZCException, CloneNotSupportedException
	{
		/* If ActionType is LOAD */
		if(state==LOAD)
		{
			// LOAD fetches nothing here; onPostExecute reads the records straight from the current
			// view.
			ZCView zcView =  ZOHOCreator.getCurrentView();
		}
		/* If ActionType is LOADMORE */
		else if(state==LOADMORE)
		{
			if(isNetworkAvailable())
			{
				ZCView zcView =  ZOHOCreator.getCurrentView();
				// Appends the next page to the current view; the adapters take it in through
				// updateMap.
				zcView.loadMore(MobileUtil.isNetworkAvailable(getContext()),false);
			}
		}
		/* If ActionType is ACTION */
		else if(state==ACTION)
		{
			// Cleared first, so a response from an earlier run never reaches onPostExecute.
			response=null;
			List<Long> recordIds=new ArrayList<Long>();
			for(int i =0;i<selectedRecords.size();i++)
			{
				recordIds.add(selectedRecords.get(i).getRecordId());
			}
			ZCView zcView =  ZOHOCreator.getCurrentView();
			// Delete and duplicate match either the localized menu name or the action type. Other
			// types, such as the share actions, make no call here and leave response null.
			if(menuItemName.equals(getResources().getString(R.string.Delete)) || actionType != null && actionType==ActionType.DELETE)
			{
				response = zcView.deleteRecords(recordIds,MobileUtil.isNetworkAvailable(getContext()));
				setResult(RESULT_OK);
			}
			else if(menuItemName.equals(getResources().getString(R.string.Duplicate)) || actionType!=null && actionType==ActionType.DUPLICATE)
			{
				response = zcView.duplicateRecords(recordIds);
				setResult(RESULT_OK);
			}
			else if(actionType != null && actionType==ActionType.CUSTOM_ACTION)
			{
				// The custom action id comes from the customId extra, or -1 when it is absent.
				Long customActionId =  getIntent().getLongExtra("customId",-1);
				response = zcView.customAction(customActionId, recordIds);
				// RESULT_OK is set as soon as the call returns, so the caller gets OK even if the
				// user leaves before another result is set.
				setResult(RESULT_OK);
			}	
		}
		/* If ActionType is OPENURL */
		else if(state==OPEN_URL_CODE)
		{
			// Snapshots the current component and view for restoreCurrentComponentAfterOpenUrl.
			storeCurrentComponentForOpenUrl();
			// Both target app names must be non-empty. Otherwise the URL is reported as
			// unsupported and zcSections keeps its old value.
			if(appLinkName!=null && appOwnerName!=null && appLinkName.length()>0 && appOwnerName.length()>0)
			{
				zcSections = ZOHOCreator.getSectionList(appLinkName, appOwnerName, false, MobileUtil.isZohoBoxApp(getContext()));
			}
			else
			{
				ZOHOCreator.submitUnsupportedUrl("Applinkname and appowner empty inside RecordsActivity..");
			}
		}
		// If ActionType is EDIT or BULKEDIT
		else if(state==BULKEDIT)
		{
			// The checked records become the global bulk-edit set before the form for them is
			// loaded.
			ZOHOCreator.setCurrentBulkEditRecords(selectedRecords);
			ZOHOCreator.loadFormForBulkEditRecords();
		}
		//If action is loading fields to remove the selected subform records
		else  if(state== REMOVE_SUBFORM_RECORD)
		{
			// The caller must have stored the subform field under BASESUBFORMFIELD; its entries
			// are copied into a list for the adapter.
			ZCField subFormField= (ZCField) MobileUtil.getUserObject("BASESUBFORMFIELD");
			List<ZCRecord> subFormRecords=new ArrayList<ZCRecord>();
			for(int i=0;i<subFormField.getSubFormEntriesSize();i++)
			{
				subFormRecords.add(subFormField.getSubFormEntry(i));
			}
			viewAdap = new RemoveSubformRecordAdapter(this,subFormRecords,subFormField);
		}
		//If action is loading fields to remove the selected Groups which had been grouping the current view.
		else  if(state== REMOVE_SELECTED_GROUP)
		{
			ZCView zcView =  ZOHOCreator.getCurrentView();
			List<ZCGroup> zcGroups=new ArrayList<ZCGroup>();
			// The view's group-by columns become the checkable rows for group removal.
			List<ZCColumn> zcColumns = zcView.getGroupByColumns();
			viewAdap = new RemoveSelectedGroupAdapter(this,zcColumns);
		}
		//Performing onDeleteRow for selected subForm records value.
		else  if(state== REMOVE_SUBFORM_RECORDS_EXECUTING_ON_DELETE_ROW)
		{
			Collections.sort(subform_DeletedPositions);
			ZCField baseSubFormField= (ZCField) MobileUtil.getUserObject("BASESUBFORMFIELD");
			for(int positionCount=0;positionCount<subform_DeletedPositions.size();positionCount++)
			{
				// Each earlier removal shifts the later entries up by one
				int entryPositionInSubform = subform_DeletedPositions.get(positionCount)-positionCount;
				// Example: checked positions 2, 5 and 7 remove entries 2, 4 and 5 of the shrinking
				// list. The on-delete-row handler runs before each removal, so it can still read
				// that entry's record id.
				baseSubFormField.getBaseForm().onDeleteRowForSubForm(baseSubFormField,baseSubFormField.getSubFormEntry(entryPositionInSubform).getRecordId(),entryPositionInSubform);
				baseSubFormField.removeSubFormEntry(entryPositionInSubform);
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount)
	{
		// Fires when the last row, footer included, is visible; the group-column removal screen
		// never pages.
		if(((firstVisibleItem+visibleItemCount)==totalItemCount)&& !isRemoveSelectedGroup)
		{
			ZCView zcView = ZOHOCreator.getCurrentView();
			// A new page starts only after the previous task has FINISHED, so repeated scroll
			// callbacks do not stack loads.
			if(recordsTask.getStatus()==AsyncTask.Status.FINISHED)
			{
				// Report type 1 always pages, while type 2 pages only once more than 50 records
				// are loaded; with 40 records nothing starts.
				if(zcView!=null && zcView.getReportType()==1 || zcView!=null && zcView.getReportType()==2 && MobileUtil.getRecords(zcView).size()>50)
				{
					recordsTask=new ZCAsyncTask(RecordsActivity.this);
					MobileUtil.setShowLoading(false);
					state=LOADMORE;
					menuItemEnabledState = false;
					supportInvalidateOptionsMenu();
					recordsTask.execute();
				}
			}	
		}

	}

	/* (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		
	}

	@SuppressLint("NewApi")
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// After the last print summary returns OK, the collected table layouts are printed and
		// this screen closes; a null list closes nothing.
		if((requestCode == REQUEST_CODE_PRINT))
        {  
            if(resultCode == RESULT_OK)
            {
            	if(MobileUtil.getRecordSummaryTableLayoutList() != null)
            	{
                    setResult(RESULT_OK);                       
                    MobileUtil.printImage(MobileUtil.getRecordSummaryTableLayoutList(),getContext());
            		finish();	
            	}
            }
        } 
		else if(requestCode == OPEN_URL_CUSTOM_ACTION)
		{
			// Returning from an open-url window restores the snapshot and reports that the URL did
			// not open in the same window.
			restoreCurrentComponentAfterOpenUrl();
			Intent intent = new Intent();
			intent.putExtra("IS_SAME_WINDOW_OPEN_URL_TYPE", false);
			setResult(RESULT_OK, intent);
			finish();
		}
		else if(resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// On the done/cancel screen no menu is inflated, so the toolbar done layout is enabled or
		// disabled instead.
		MenuItem someMenuItem = menu.findItem(R.id.menu_option);
		if(someMenuItem != null)
		{
			someMenuItem.setEnabled(menuItemEnabledState);
		}
		else
		{
			if (doneLayoutInToolbar != null)
			{
				doneLayoutInToolbar.setEnabled(menuItemEnabledState);
			}
		}
		return true;
	}

	@Override
	public void setProgressBarId(int progressBarId) {
		this.progressBarId = progressBarId;
		
	}
	@Override
	public int getProgressBarId() {
		return this.progressBarId;
	}

	/**
	 * Reload pages are not used here; the getter reports 0.
	 */
	@Override
	public void setReloadPageId(int reloadPageId) {
		
	}
	@Override
	public int getReloadPageId() {
		return 0;
	}
	@Override
	public void setShowCrouton(boolean isShowCrouton) {
		this.isShowCrouton = isShowCrouton;
	}
	@Override
	public boolean getShowCrouton() {
		return isShowCrouton;
	}

	
	/**
	 * Checks wheather network is available or not.
	 * @return true if network is available and false if network is not available.
	 */
	private boolean isNetworkAvailable() {
	    // Counts only a network that is both present and connected.
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	private String openUrl(String openUrl) {
		// Snapshots first so that onActivityResult with OPEN_URL_CUSTOM_ACTION can put this view
		// back; returns its argument unchanged.
		storeCurrentComponentForOpenUrl();
		MobileUtil.openUrl(openUrl, this,zohoUser,"New window",OPEN_URL_CUSTOM_ACTION);
		return openUrl;	
	}

	void setState(String status){
		// Only "OPENURL" changes the state; any other string is ignored.
		if(status.equals("OPENURL")){	
			state = OPEN_URL_CODE;
		}
	}
	void setAppLinkName(String appLinkName)
	{
		this.appLinkName = appLinkName;
	}
	
	void setAppOwner(String appOwnerName)
	{
		this.appOwnerName = appOwnerName;
	}
	void setQueryString(String queryString) {	
		this.queryString = queryString;
	}	
	void setComponentLinkName(String compLinkName){
		this.compLinkName = compLinkName;
	}
	void setOpenUrlContainsPage(boolean isOpenUrlContainsPage){
		this.isOpenUrlContainsPage = isOpenUrlContainsPage;
	}
	boolean isOpenUrlContainsPage() {
		return this.isOpenUrlContainsPage;
	}

	public void setOpenUrlOtherAppRequestCode(int openUrlOtherAppRequestCode) {
		this.openUrlOtherAppRequestCode = openUrlOtherAppRequestCode;
	}

	public void setOpenUrlOtherAppWindowType(String openUrlOtherAppWindowType) {
		this.openUrlOtherAppWindowType = openUrlOtherAppWindowType;
	}
	public void setIsOpenRecordSummary(boolean  isOpenRecSummary)
	{
        this.isOpenRecSummary = isOpenRecSummary;
	}

    @Override
    public void onBackPressed()
    {
		// Back finishes with RESULT_CANCELED only when a task exists and is not RUNNING; otherwise
		// it is ignored.
		if(recordsTask!=null)
		{
			if(!recordsTask.getStatus().equals(AsyncTask.Status.RUNNING))
			{
				setResult(RESULT_CANCELED);
				finish();
			}

		}
    }
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // The first bitmap stored under a key is kept; later puts for that key and null bitmaps
        // are skipped.
        if (getBitmapFromMemCache(key) == null && bitmap!=null) {
            mMemoryCache.put(key, bitmap);
        }
    }
    
    public Bitmap getBitmapFromMemCache(String key) {
    	
        return mMemoryCache.get(key);
    }
    
    public static LruCache<String, Bitmap> getCacheBitmaps()
    {
        return mMemoryCache;
    }
    public int getCacheSize()
    {
       // Gives the total size in kilobytes, as measured by sizeOf, not the number of bitmaps.
       return  mMemoryCache.size();
    }

	public ListView getListView()
	{
		return listForAction;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("ZCAPPLICATION",zcApp);
		// zcSections must be an ArrayList or null for this cast.
		outState.putParcelableArrayList("ZCSECTIONS", (ArrayList<? extends Parcelable>) zcSections);
		outState.putParcelable("ZOHOUSER",zohoUser);
		super.onSaveInstanceState(outState);	
	}

	@Override
	public void onResume() {
		// Applies the system configuration first when the app's own configuration has drifted from
		// it.
		if(MobileUtil.isAppConfigurationDifferentFromSystem(this))
		{
			onConfigurationChanged(Resources.getSystem().getConfiguration());
		}
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MobileUtil.changeDisplayMetricsForConfiguration(this,newConfig);
		float currentDeviceFontScale = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE, 1);
		// On a font-scale change the adapter is re-set so every row is rebuilt at the new size,
		// and the menu is redrawn.
		if(currentDeviceFontScale != activityFontScale)
		{
			activityFontScale = currentDeviceFontScale;
			if(viewAdap != null)
			{
				if(listForAction != null)
				{
					listForAction.setAdapter(viewAdap);
				}
			}
			invalidateOptionsMenu();
		}
	}

	public void enableListAndMenuTouch(boolean shouldEnable)
	{
		// Disabled while an action's task runs, so rows and the action cannot be tapped again
		// mid-run.
		listForAction.setEnabled(shouldEnable);
		menuItemEnabledState = shouldEnable;
		supportInvalidateOptionsMenu();
	}

	public void storeCurrentComponentForOpenUrl()
	{
		currentComponentBeforeOpenUrl = ZOHOCreator.getCurrentComponent();
		currentViewBeforeOpenUrl = ZOHOCreator.getCurrentView();
	}

	public void restoreCurrentComponentAfterOpenUrl()
	{
		// The view is restored only when a component snapshot exists.
		if(currentComponentBeforeOpenUrl != null)
		{
			ZOHOCreator.setCurrentComponent(currentComponentBeforeOpenUrl);
			ZOHOCreator.setCurrentView(currentViewBeforeOpenUrl);
		}
		ZOHOCreator.getCurrentApplication().setThemeColor(themeColorBeforeOpenUrl);
	}

	public void setListenerForToolbarButtons(Toolbar mToolbar,boolean isDoneCancelEnabled)
	{
		if(mToolbar!=null)
		{
			doneLayoutInToolbar = (RelativeLayout) mToolbar.findViewById(R.id.doneActionLayout);
			final RelativeLayout cancelLayout = (RelativeLayout) mToolbar.findViewById(R.id.backCancelActionLayout);
			final ProximaNovaTextView doneTextView = (ProximaNovaTextView) mToolbar.findViewById(R.id.doneActionTextView);
			final ProximaNovaTextView backCancelTextView = (ProximaNovaTextView) mToolbar.findViewById(R.id.backCancelActionTextView);
			if(isDoneCancelEnabled)
			{
		    	MobileUtil.setTextAllCaps(doneTextView,doneButtonString,MobileUtil.isToolbarButtonTextCaps());
			}
			cancelLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// With the done button hidden, cancel behaves as back; otherwise it cancels
					// only when a task exists and is not RUNNING.
					if(doneLayoutInToolbar.getVisibility() != View.VISIBLE)
					{
						RecordsActivity.this.onBackPressed();
					}
					else
					{
						if(recordsTask!=null)
						{
							if(!recordsTask.getStatus().equals(AsyncTask.Status.RUNNING))
							{
								setResult(RESULT_CANCELED);
								finish();
							}
						}
					}
				}
			});
			doneLayoutInToolbar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Done passes its own label to the same dispatcher as the menu item, so an
					// "export" label triggers export.
					RecordsActivity.this.actionMenuClickOperations(doneTextView.getText().toString());
				}
			});
		}
	}

	public boolean isDoneCancelRecordsActivityScreen ()
	{
		// Returns false only for a non-null actionType other than EDIT and BULK_EDIT whose name is
		// neither Edit nor export. Every other case uses the done/cancel toolbar, labelled export
		// for export and Done otherwise.
		if(menuItemName.equals(getResources().getString(R.string.Edit)))
		{
			doneButtonString = getResources().getString(R.string.Done);
		}
		else if(menuItemName.equals(getResources().getString(R.string.export)))
		{
			doneButtonString = getResources().getString(R.string.export);
		}
		else if((actionType !=null && actionType==ActionType.BULK_EDIT) || actionType == ActionType.EDIT)
		{
			doneButtonString = getResources().getString(R.string.Done);
		}
		else if(actionType !=null)
		{
			return false;
		}
		else
		{
			doneButtonString = getResources().getString(R.string.Done);
		}
		return true;
	}

	private boolean actionMenuClickOperations(String menuItemText)
	{
		List<ZCRecord> records = new ArrayList<ZCRecord>();
		ZCView zcView =  ZOHOCreator.getCurrentView();
		// The checked rows are read from the adapter class that matches the state and grouping
		// before any action is chosen.
		if(state==REMOVE_SUBFORM_RECORD)
		{
			selectedRecords=((RemoveSubformRecordAdapter)viewAdap).getCheckedItems();
		}
		else if(state == REMOVE_SELECTED_GROUP)
		{
			List<ZCColumn> selectedColumns=((RemoveSelectedGroupAdapter)viewAdap).getCheckedItems();
			// Removing groups stores the checked columns under REMOVE_SELECTED_COLUMNS for the
			// caller and closes with OK; no task runs.
			MobileUtil.setUserObject("REMOVE_SELECTED_COLUMNS",selectedColumns);
			setResult(RESULT_OK);
			finish();
			return true;
		}
		else if(zcView.isGrouped())
		{
			if(MobileUtil.isZohoBoxApp(getContext())) {
				selectedRecords = ((MCGroupByArrayAdapter)viewAdap).getCheckedItems();
			} else {
				selectedRecords = ((ViewArrayAdapGroupMultiSelect) viewAdap).getCheckedItems();
			}
		}
		else
		{
			if(MobileUtil.isZohoBoxApp(getContext())) {
				selectedRecords = ((MCRecordListAdapter)viewAdap).getCheckedItems();
			} else {
				selectedRecords = ((ViewArrayAdapMultiSelect) viewAdap).getCheckedItems();
			}
		}
		// Export is matched on the clicked text, ignoring case, and offers PDF, XLS and CSV in a
		// single-choice dialog.
		if(menuItemText.equalsIgnoreCase(getResources().getString(R.string.export)))
		{
			if(MobileUtil.isZohoBoxApp(getContext()))
			{
				if(zcView.isGrouped())
					selectedRecords = ((MCGroupByArrayAdapter)viewAdap).getCheckedItems();
				else
					selectedRecords = ((MCRecordListAdapter)viewAdap).getCheckedItems();
			}
			else if(zcView.isGrouped())
				selectedRecords = ((ViewArrayAdapGroupMultiSelect) viewAdap).getCheckedItems();
			else
				selectedRecords = ((ViewArrayAdapMultiSelect) viewAdap).getCheckedItems();

			// With nothing checked, selectedRecordsID keeps its earlier value, null on the first
			// export.
			if(selectedRecords.size() != 0)
			{
				selectedRecordsID = new ArrayList<Long>();
				for(int i=0;i<selectedRecords.size();i++)
				{
					selectedRecordsID.add(selectedRecords.get(i).getRecordId());
				}
			}

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater factory = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			View dialogView = factory.inflate( R.layout.layout_dialog_with_listview_two_buttons, null );				
			builder.setView(dialogView);
			final ListView fileFormatChooser = (ListView) dialogView.findViewById(R.id.listViewFileFormatChooser);
			List<String> fileFormatsList=new ArrayList<String>();
			fileFormatsList.add(getResources().getString(R.string.pdf));
			fileFormatsList.add(getResources().getString(R.string.xls));
			fileFormatsList.add(getResources().getString(R.string.csv));
			final AlertDialogListAdapter adapter=new AlertDialogListAdapter(this, fileFormatsList);
			fileFormatChooser.setAdapter(adapter);
			final AlertDialog dialog=builder.show();
			fileFormatChooser.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id)
					{
						adapter.toggleChecked(position);						
					}
				});
		
			final RelativeLayout negativeButton=(RelativeLayout) dialogView.findViewById(R.id.containernegativebtnDialogMessage);
			negativeButton.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{					
					dialog.dismiss();
				}
			});
			
			final RelativeLayout possitiveButton=(RelativeLayout) dialogView.findViewById(R.id.containerpositivebtnDialogMessage);
			possitiveButton.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{					
					
							// Without a chosen format the dialog stays open and its title asks for
							// one; otherwise the file is downloaded for the checked ids and the
							// screen closes.
							if(adapter.getCheckedItem()==null)
							{
								dialog.setTitle(getResources().getString(R.string.select_one_format));
								
							}
							else
							{
								ViewActivity.downloadFile(adapter.getCheckedItem(),RecordsActivity.this,selectedRecordsID);
								dialog.dismiss();
								finish();
								
							}
					
				}
			});
		}
		else if(menuItemText.equalsIgnoreCase(getResources().getString(R.string.Done)))
		{
			{
				// Done starts a BULKEDIT task with the list and menu disabled; onPostExecute then
				// opens the bulk-edit or form screen.
				recordsTask= new ZCAsyncTask(RecordsActivity.this);
				state=BULKEDIT;
				enableListAndMenuTouch(false);
				recordsTask.execute();
			}
		}
		else if(menuItemName.equalsIgnoreCase(getResources().getString(R.string.Delete)) || menuItemName.equalsIgnoreCase(getResources().getString(R.string.Duplicate)) || actionType != null && (actionType==ActionType.DELETE || actionType == ActionType.DUPLICATE))
		{
			// Delete and duplicate are matched on menuItemName, not on the clicked text.
			if(state == REMOVE_SUBFORM_RECORD)
			{
				subform_DeletedPositions = ((RemoveSubformRecordAdapter)viewAdap).getCheckedItemPositions();
				ZCField subFormField= (ZCField) MobileUtil.getUserObject("BASESUBFORMFIELD");
				// Without an on-delete-row handler, entries are removed at once with the same
				// shift: checked 1, 3 and 4 remove indices 1, 2 and 2.
				if(!subFormField.isOnDeleteRowExists())
				{
					List<ZCRecord> subFormRecords=new ArrayList<ZCRecord>();
					for(int i=0;i<subFormField.getSubFormEntriesSize();i++)
					{
						subFormRecords.add(subFormField.getSubFormEntry(i));
					}
					Collections.sort(subform_DeletedPositions);
					if(subform_DeletedPositions.size()>0)
					{
						subFormField.removeSubFormEntry(subform_DeletedPositions.get(0).intValue());
					}
					// Each earlier removal shifts the later entries up by one
					for(int i=1;i<subform_DeletedPositions.size();i++)
					{
						subFormField.removeSubFormEntry(subform_DeletedPositions.get(i).intValue()-i);
					}
					setResult(RESULT_OK);
					finish();
				}
				else
				{
					// With a handler, removal runs in a task so each row's handler is called
					// first.
					recordsTask=new ZCAsyncTask(RecordsActivity.this);
					state = REMOVE_SUBFORM_RECORDS_EXECUTING_ON_DELETE_ROW;
					MobileUtil.setLoaderText(getResources().getString(R.string.deleting));
					MobileUtil.setLoaderType(999);
					recordsTask.execute();
				}
			}
			else
			{
				// The confirmation names the lower-cased action and the number of checked records;
				// the task starts only from its OK button.
				final AlertDialog alertDialog = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(this, "",getString(R.string.confirm_action_on_recs,menuItemText.toString().toLowerCase(),selectedRecords.size()), getResources().getString(R.string.ok));
				alertDialog.findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						state = ACTION;
						recordsTask=new ZCAsyncTask(RecordsActivity.this);
						MobileUtil.setLoaderType(999);
						// Only the loader text differs between delete and duplicate; both run as
						// ACTION.
						if(actionType==ActionType.DELETE || menuItemName.equals(getResources().getString(R.string.Delete)))
						{
							MobileUtil.setLoaderText(getString(R.string.deleting));
						}
						else if(actionType==ActionType.DUPLICATE || menuItemName.equals(getResources().getString(R.string.Duplicate)))
						{
							MobileUtil.setLoaderText(getString(R.string.duplicating));
						}
						recordsTask.execute();
						alertDialog.dismiss();
					}
				});
				TextView dialogMessageView = (TextView) alertDialog.findViewById(R.id.textViewDialogMessage);
			}
		}
		else if (actionType != null && actionType==ActionType.PRINT)
		{
			// Clears the layouts left from any earlier print, then opens one summary per checked
			// record.
			MobileUtil.getRecordSummaryTableLayoutList().clear();
			for(int i=0;i<selectedRecords.size();i++)
			{
				Intent intent = new Intent(this,RecordsSummaryActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putParcelable("ZOHOUSER", zohoUser);
				intent.putExtras(mBundle);
				intent.putExtra("FROM", "VIEW");
				intent.putExtra("fromBulkPrint",true);
				// POSITION is the record's index in the view's loaded records; a record not found
				// there is sent without it.
				for (int j = 0; j <MobileUtil.getRecords(zcView).size() ; j++)
				{
					if(MobileUtil.getRecords(zcView).get(j).getRecordId()==selectedRecords.get(i).getRecordId())
					{
						intent.putExtra("POSITION",j);
						break;
					}
				}
				// Only the last summary is started for a result, so onActivityResult prints once,
				// after all of them.
				if(i==selectedRecords.size()-1)
				{
					startActivityForResult(intent, REQUEST_CODE_PRINT);
				}
				else
				{
					startActivity(intent);
				}											
			}
		}
		else
		{
			// Custom, mail, message, share and copy actions run as ACTION tasks with the list and
			// menu disabled.
			state = ACTION;
			recordsTask=new ZCAsyncTask(RecordsActivity.this);
			enableListAndMenuTouch(false);
			recordsTask.execute();
		}
		return true;

	}
}
