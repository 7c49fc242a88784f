/*
 * Shows the records of one calendar day in a swipeable list, with a header row of action buttons
 * and arrows to step to the previous or next day. The work runs through ZCAsyncTask: a caller sets
 * the `state` code and starts a new task, which calls doInBackground to load or change data into
 * monthEvents, then onPostExecute to update the screen for the day held in the shared Calendar
 * `cal`. monthEvents maps each day of the loaded month to its records, so a day change loads again
 * only when `cal` moves outside the loaded month. Menu items, arrows and the title bar are
 * disabled before the task runs for an arrow tap and before the reloads started from
 * onActivityResult, and onPostExecute enables them again. Results from launched screens come back
 * through onActivityResult, which either redraws the adapter or starts another reload.
 */
package com.zoho.zohobox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zoho.creator.jframework.ActionType;
import com.zoho.creator.jframework.ZCAction;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordAction;
import com.zoho.creator.jframework.ZCResponse;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements ZCTaskInvoker so ZCAsyncTask can call doInBackground, onPostExecute and the progress,
 * reload-page and crouton accessors; every run creates a new ZCAsyncTask before execute.
 */
public class CalendarListDayViewFragment extends Fragment implements ZCTaskInvoker{
	private ZCComponent zcComponent = null; 
	private SwipeMenuListView listDayView;
	/**
	 * Chooses what doInBackground does and how onPostExecute follows up; it starts at LOAD so the
	 * task started in onCreateView reads the month map and builds the first day's list.
	 */
	private int state = 1000;
	private Calendar  cal = null;//Current Calendar object.
	/**
	 * Records of the loaded month keyed by day; buildAdapterForList takes the list whose key
	 * prints the same as cal's time, so keys and cal must agree to the second.
	 */
	private HashMap<Date, List<ZCRecord>> monthEvents;  
	protected static final int LOAD = 1000; //action for load
	private static final int RELOADFORADD = 999;
    private static final int ADD = 998;
    private static final int CALENDAR = 997;
    /**
     * Set by the day arrows; onPostExecute has no branch of its own for LOADNXTDAY or LOADPREVDAY
     * and handles both through refreshList in its final else.
     */
    protected static final int LOADNXTDAY = 1001; //action for load next day
	protected static final int LOADPREVDAY = 10003; //action for load previous day
	/**
	 * Records of the shown day; after a match in buildAdapterForList this is the map's own list
	 * object, and getRecordIdsForAction replaces it with the view's record list.
	 */
	private List<ZCRecord> zcRecords = new ArrayList<ZCRecord>();
	private ArrayAdapter calAdap;
	private ZCView zcView;
	private List<ZCRecord> resultRecords;
	private boolean isFromCached;
	private ZCAsyncTask dayViewTask;
	private int progressBarId;
	private boolean isShowCrouton;
	private int reloadPageId;
	private View calListviewFragment;
	private LinearLayout layoutButton;
	/**
	 * Record that the action paths and the revealed menu action work on; set through
	 * setRecordPosition and defaults to the first record.
	 */
	private int recordPosition = 0;
	private ZCResponse response;
	private boolean isLastViewMonthView;
	private long customActionId = -1;
	private Menu menu;
	/**
	 * Screen density, used to turn the popup's 30dp vertical offset into pixels.
	 */
	private float scale;
	/**
	 * Kept as a field so the popup's item listener and onConfigurationChanged can dismiss it.
	 */
	private PopupWindow popup = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When startAppFromSplashIfAppKilled returns true the rest of the setup is skipped and cal
		// stays null.
		if(MobileUtil.startAppFromSplashIfAppKilled(getActivity())){
	        return;
	    }
		// Without this, onCreateOptionsMenu is not called for this fragment.
		setHasOptionsMenu(true);
		cal = MobileUtil.getCurrentCalObject();
		// Keeps the current day of the month, capped at the last day of the loaded month, while
		// month and year come from the month the view has loaded. The time fields are zeroed below
		// so that the day matching in buildAdapterForList can succeed.
		ZCView zcView = ZOHOCreator.getCurrentView();
		MobileUtil.setMonthAndYear(cal, zcView.getRecordsMonthYear().getOne(), zcView.getRecordsMonthYear().getTwo());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Stores the adjusted calendar back in MobileUtil; refreshList does the same after each
		// day change.
		MobileUtil.setCurrentCalObject(cal);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	  super.onCreateOptionsMenu(menu, inflater);
	  inflater.inflate(R.menu.view, menu);
	  // Saved because addMenuOptions, disableActions and enableActions all work on this reference.
	  this.menu = menu;
	  if(ZOHOCreator.getCurrentView() != null){
		  addMenuOptions();
	  }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		calListviewFragment = inflater.inflate(R.layout.cal_listview_fragment, container,false);
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);
		listDayView = (SwipeMenuListView)calListviewFragment.findViewById(R.id.list_cal_dayview);
		RelativeLayout header = (RelativeLayout)calListviewFragment.findViewById(R.id.header);
		// Inflated without a parent so it can be added to and removed from the list as a header
		// view, which takes list position 0.
		layoutButton = (LinearLayout)inflater.inflate(R.layout.three_buttons, null);
		// Feeds isFromCached, used for record reloads and as the month-load cache flag when the
		// host is not CalenderActivity.
		isFromCached = getActivity().getIntent().getBooleanExtra("ISFROMSECTION", false);
		scale = getContext().getResources().getDisplayMetrics().density;
		if(MobileUtil.isZohoBoxApp(getActivity())){
			header.setBackgroundColor(Color.WHITE);
		}
		listDayView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
					// Header views take the first positions, so with one header a tap at position
					// 3 opens record index 2; a tap on the header gives a negative index and is
					// ignored.
					int recordIndex = position - listDayView.getHeaderViewsCount();
					if(recordIndex < 0){
						return;
					}
					Intent intent = new Intent(getContext(), RecordsSummaryActivity.class);
					intent.putExtra("POSITION", recordIndex);
					intent.putExtra("RECID", ((ZCRecord)calAdap.getItem(recordIndex)).getRecordId());
					intent.putExtra("FROM", "CAL");
					// Started through the activity rather than the fragment, so the result reaches
					// the activity's onActivityResult first; request code 10 is handled below by
					// redrawing the adapter.
					getActivity().startActivityForResult(intent, 10);
			} 
		 });
		
		if(ZOHOCreator.getCurrentComponent() != null) {
		   zcComponent = ZOHOCreator.getCurrentComponent();
		}
		
		// This first run uses the initial LOAD state and shows no crouton.
		dayViewTask = new ZCAsyncTask(this);
		setShowCrouton(false);
		dayViewTask.execute();
		return calListviewFragment;
	}

	@SuppressWarnings("deprecation")
	public void onPostExecute() {
		if (ZOHOCreator.getCurrentView() != null) { 
			addMenuOptions();
		}
		
		if(layoutButton != null){
			MobileUtil.updateMenuLayout(layoutButton, zcView.getHeaderMenuAction(), getContext(), listDayView, zcView, listDayView.getWidth(),-1,-1,-1, true);
		}
		
		// Undoes disableActions; every path through this method passes here before the state
		// branches.
		enableActions();
		
		
		if(zcView != null && zcView.isPadding()){
			LinearLayout fragmentContainerView = (LinearLayout)getActivity().findViewById(R.id.container_callistdayfrag);
			fragmentContainerView.setBackgroundColor(getResources().getColor(R.color.recordsummarybgcolor));
		}
		// The header is removed before being added back, so repeated LOAD runs, such as from
		// notifyListDayFrag, leave one copy above the list.
		if(state == LOAD){
			buildAdapterForList();
			if (listDayView.getHeaderViewsCount() > 0) {
				listDayView.removeHeaderView(layoutButton);
			}
			MobileUtil.updateMenuLayout(layoutButton, zcView.getHeaderMenuAction(), getContext(), listDayView, zcView, listDayView.getWidth(),-1,-1,-1, true);
			listDayView.addHeaderView(layoutButton);
			setTitleForCalendar();
		}else if(state == RELOADFORADD){
			buildAdapterForList();
		}
		else if(state == 9 || state == 10){
			// Records from getReloadRecords are appended to the view, group positions are rebuilt
			// for grouped views, and the day is rebuilt from the refreshed monthEvents.
			zcView.addRecords(resultRecords);
			if(calAdap != null && zcRecords.size() > 0){
				if(zcView.isGrouped()){
					MobileUtil.constructGroupPositionHashMap(zcView, calAdap);
				}
				calAdap.notifyDataSetChanged();
			}
			buildAdapterForList();
		}
		else if(state == 4){
			displayAlertDialogForAction(getResources().getString(R.string.record_duplicated_successfully));
			if(getActivity() instanceof CalenderActivity){
				((CalenderActivity) getActivity()).dismissActionProgressBar();
			}else if(getActivity() instanceof ComponentsInBottomBarActivity){
				((ComponentsInBottomBarActivity)getActivity()).dismissActionProgressBar();
			}
		}else if(state == 3){
			// An empty success message in the response falls back to the default deleted text.
			if(response.getActionsSuccessMessage().equals("")){
				displayAlertDialogForAction(getResources().getString(R.string.record_deleted_successfully));
			}else{
				displayAlertDialogForAction(response.getActionsSuccessMessage());
			}
			if(getActivity() instanceof CalenderActivity){
				((CalenderActivity) getActivity()).dismissActionProgressBar();
			}else if(getActivity() instanceof ComponentsInBottomBarActivity){
				((ComponentsInBottomBarActivity)getActivity()).dismissActionProgressBar();
			}
		}else{
			// Covers both arrow states, state 7 and any other code: refreshList stores cal and
			// updates the title popup before rebuilding the list.
			refreshList();
			enableActions();
		}
		// The arrow listeners are set again after each task; setOnClickListener replaces the
		// previous one, so each arrow keeps a single listener.
		RelativeLayout previousMnth = (RelativeLayout)getActivity().findViewById(R.id.previousMnth);
		
		/*Call loadCalendarRecords when user clicks on previous day*/

		previousMnth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The state is set before the day moves so doInBackground compares the new day
				// with the loaded month; the title changes at once, before the records arrive.
				state = LOADPREVDAY;
				setPreviousDay();
				setTitleForCalendar();
				disableActions();
				dayViewTask = new ZCAsyncTask(CalendarListDayViewFragment.this);
				// Day changes show a crouton, unlike the first load and the notify entry points.
				setShowCrouton(true);
				dayViewTask.execute();

			}
		});

		RelativeLayout nextMnth = (RelativeLayout)getActivity().findViewById(R.id.nextMnth);
		
		/*Call loadCalendarRecords when user clicks on next day*/
		
		nextMnth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				state = LOADNXTDAY;
				setNextDay();
				setTitleForCalendar();
				disableActions();
				dayViewTask = new ZCAsyncTask(CalendarListDayViewFragment.this);
				setShowCrouton(true);
				dayViewTask.execute();

			}
		});
	}
	
	
	@Override
	public Context getContext() {
		 
		// Returns the host activity, so every getContext call here gives the activity, which is
		// null while the fragment is detached.
		return getActivity();
	}

	/**
	 * Does the data work for the current state; most branches end by reading getEventRecordsMap,
	 * leaving monthEvents ready for buildAdapterForList, while LOAD and 6 only read the map
	 * already held.
	 */
	public void doInBackground() throws ZCException, CloneNotSupportedException {
	
		// Read again on each run, so later steps use whatever view the framework holds now.
		zcView  = ZOHOCreator.getCurrentView();
		if(state == LOAD || state == 6){ 
			monthEvents = zcView.getEventRecordsMap();			
		}else if(state == 3){
			// Delete, custom action and duplicate all act on the one record at recordPosition,
			// reload the view only when the response has no error, and read the month map either
			// way.
			List<Long> recordIDs = getRecordIdsForAction();
			response = zcView.deleteRecords(recordIDs, MobileUtil.isNetworkAvailable(getContext()));
			if(! response.isError()){
				zcView.reloadRecords(MobileUtil.isNetworkAvailable(getContext()), false);
			}
			monthEvents = zcView.getEventRecordsMap();	
		}else if(state == 5){
			if(zcView != null){
				zcView.reloadRecords(MobileUtil.isNetworkAvailable(getContext()), false);
			}
			monthEvents = zcView.getEventRecordsMap();
		}else if(state == 13){
			List<Long> recordIDs = getRecordIdsForAction();
			response = zcView.customAction(customActionId,recordIDs);
			if(!response.isError()){
				zcView.reloadRecords(MobileUtil.isNetworkAvailable(getContext()), false);
			}
			monthEvents = zcView.getEventRecordsMap();
		}else if(state == 4){
			List<Long> recordIDs = getRecordIdsForAction();
			response = zcView.duplicateRecords(recordIDs);
			if(!response.isError()){
				zcView.reloadRecords(MobileUtil.isNetworkAvailable(getContext()), false);
			}
			monthEvents = zcView.getEventRecordsMap();
		}else if(state == 9 || state == 7 || state == 10){
			zcView = ZOHOCreator.getCurrentView();
			// The STORED_VIEW extra marks the view as stored offline and reloads without network;
			// otherwise the network check decides.
			if(getActivity().getIntent().getBooleanExtra("STORED_VIEW", false)){
				zcView.setStoredInOffline(true);
				resultRecords = zcView.getReloadRecords(false,isFromCached);
			}else{
				resultRecords = zcView.getReloadRecords(MobileUtil.isNetworkAvailable(getContext()),isFromCached);	
			}
			monthEvents = zcView.getEventRecordsMap();
		}else if(state == 11){
			ZOHOCreator.onUpdateSwitchField(zcView, (ZCRecord)MobileUtil.getRecords(zcView).get(recordPosition), isNetworkAvailable());
		}else if(state == 12){
			List<ZCComponent> selComps = new ArrayList<ZCComponent>();
			selComps.add(ZOHOCreator.getCurrentComponent());
			if(!zcView.isNotificationEnabled()){
				ZOHOCreator.enablePushNotificationForComp(selComps, zcView.getAppLinkName(), zcView.getAppOwner(), "enable");			
			}else{
				ZOHOCreator.enablePushNotificationForComp(selComps, zcView.getAppLinkName(), zcView.getAppOwner(), "disable");
			}
		}else if(state ==  LOADNXTDAY){
			// Loads only when the new day lies after the loaded month: stepping from day 31 to day
			// 1 of the next month raises MONTH and loads it, while a step inside the month keeps
			// monthEvents; in January the MONTH test fails (0 > 11 is false) but the YEAR test
			// triggers the load.
			if(cal.get(Calendar.MONTH) > (Integer)zcView.getRecordsMonthYear().getOne() || cal.get(Calendar.YEAR) > (Integer)zcView.getRecordsMonthYear().getTwo()){
				// The RELOADFORADD branch casts the host to CalenderActivity. It needs that host,
				// or it throws ClassCastException.
				monthEvents = zcView.loadCalendarRecords(cal.get(Calendar.MONTH),cal.get(Calendar.YEAR), isFromCachedForHost());
			}
		}else if(state == LOADPREVDAY){
			// Mirror of the next-day test: stepping back from day 1 of January reaches December of
			// the year before, and the YEAR test makes it load.
			if(cal.get(Calendar.MONTH) < (Integer)zcView.getRecordsMonthYear().getOne() || cal.get(Calendar.YEAR) < (Integer)zcView.getRecordsMonthYear().getTwo()){
				monthEvents = zcView.loadCalendarRecords(cal.get(Calendar.MONTH),cal.get(Calendar.YEAR), isFromCachedForHost());
			}
		}else if(state == RELOADFORADD){
			zcView.reloadRecords(MobileUtil.isNetworkAvailable(getContext()), ((CalenderActivity)getActivity()).isFromCached());
			monthEvents = zcView.getEventRecordsMap();		
		}
	}

	/**
	 * Refreshes zcRecords from the view and wraps the id of the record at recordPosition in a
	 * one-element list; recordPosition must lie inside the list, or List.get throws
	 * IndexOutOfBoundsException.
	 */
	private List<Long> getRecordIdsForAction(){
		if(zcView != null){
			zcRecords = MobileUtil.getRecords(zcView);
		}
		ZCRecord zcRecord = zcRecords.get(recordPosition);
		List<Long> recordIDs = new ArrayList<Long>();
		recordIDs.add(zcRecord.getRecordId());
		return recordIDs;
	}

	/**
	 * Cache flag for month loads: the host CalenderActivity's own flag when it is the host,
	 * otherwise the ISFROMSECTION extra.
	 */
	private boolean isFromCachedForHost(){
		if(getActivity() instanceof CalenderActivity){
			return ((CalenderActivity)getActivity()).isFromCached();
		}
		return isFromCached;
	}
	
	public void setProgressBarId(int progressBarId) {
		
		this.progressBarId = progressBarId;
	}

	public int getProgressBarId() {
		
		return progressBarId;
	}
	
	/**
     * Method to change date to view the records of next date.
     */

	protected void setNextDay() {
		// On a lenient Calendar, day 31 of a 31-day month plus one becomes day 1 of the next month
		// on the next read, carrying into the next year in December.
		cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
	}
	
	/**
     * Method to change date to view the records of previous date.
     */

	protected void setPreviousDay() {
		// Day 1 minus one gives day 0, which a lenient Calendar reads as the last day of the
		// previous month.
		cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);
	}

	 /* This method is used to build Adapter for List View
     */
	
	private void buildAdapterForList() {
		// Starts empty so that a day with no key in monthEvents shows the empty-day view.
		zcRecords = new ArrayList<ZCRecord>();
        for(Date d : monthEvents.keySet()) {
            // Date.toString drops milliseconds and prints in the default time zone, so a key
            // matches only when it falls on the same second as cal's time.
            if(d.toString().equals(cal.getTime().toString())) {
                zcRecords = monthEvents.get(d);
                break;
            }
        }
        
		LinearLayout layForView = (LinearLayout)calListviewFragment.findViewById(R.id.container_callistdayfrag);
		
		// Empty day: the adapter is removed, the empty text shown, the list set to wrap its
		// content and the header buttons kept visible.
		if(zcRecords.isEmpty() || zcRecords.size() <= 0){
			listDayView.setAdapter(null);
			layForView.findViewById(R.id.cal_listemptyday).setVisibility(View.VISIBLE);
			listDayView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layoutButton.setVisibility(View.VISIBLE);
		}else{
		   layForView.findViewById(R.id.cal_listemptyday).setVisibility(View.GONE);
		   layForView.findViewById(R.id.list_cal_dayview).setVisibility(View.VISIBLE);
		   // A new adapter is made on each build, over the list object now held in zcRecords.
		   calAdap = new MCRecordListAdapter(getActivity(), zcRecords, zcView,this, null,MobileUtil.constructRow(zcView,getContext()));
		   listDayView.setAdapter(calAdap);
		}			
	}
	
	
	/**
	 * Two menu layouts: when isZohoBoxApp is false the menu is cleared and built in code;
	 * otherwise the items inflated from R.menu.view are reused by position (0 calendar, 1 first
	 * revealed action, 2 overflow), so that menu must hold at least three items.
	 */
	@SuppressLint("NewApi") private void addMenuOptions() {
		final ZCView zcView = ZOHOCreator.getCurrentView();
			if(!MobileUtil.isZohoBoxApp(getActivity())){
				menu.clear();	
				if(! zcView.getIsAllDay()){
					MenuItem calendarMenu = menu.add(Menu.NONE, CALENDAR, 1,getResources().getString(R.string.Calendar)).setIcon(R.drawable.ic_month);
					// 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so the item always sits on the action
					// bar.
					MenuItemCompat.setShowAsAction(calendarMenu, 2);
					if(zcView.isAddAllowed()){
						MenuItem addMenu = menu.add(Menu.NONE, ADD, 2,getResources().getString(R.string.add_record)).setIcon(R.drawable.ic_add);
						MenuItemCompat.setShowAsAction(addMenu, 2);
					}
				}
				else{
					// All-day views get no calendar toggle, only the add item, which then takes
					// order 0.
					if(zcView.isAddAllowed()){
					 	MenuItem menuItem = menu.add(Menu.NONE, ADD, 0,getResources().getString(R.string.add_record)).setIcon(R.drawable.ic_add);
					 	MenuItemCompat.setShowAsAction(menuItem, 2);
					}
				}
				 
			}else{
				if(!zcView.getIsAllDay()){
					final MenuItem calendarIcon = menu.getItem(0);
					calendarIcon.setIcon(R.drawable.ic_month);
					calendarIcon.setTitle(getResources().getString(R.string.Calendar));
					if(zcView != null){
						final ZCRecordAction navigationMenuAction = zcView.getNavigationMenuAction();
						int count = 0;
						// The first navigation action gets its own bar icon only when
						// isRevealFirstAction is set; count is 0 here, so that is always action
						// index 0.
						if(navigationMenuAction != null && navigationMenuAction.getActions().size() > 0 && navigationMenuAction.isRevealFirstAction()){
							MenuItem addMenuItem = menu.getItem(1);
							final ZCAction action = navigationMenuAction.getActions().get(count);
							ActionType actionType = action.getType();
							MenuItemCompat.setActionView(addMenuItem, R.layout.layout_for_menu_icon);
							RelativeLayout menuLayout = (RelativeLayout) MenuItemCompat.getActionView(addMenuItem);
							ProximaNovaTextView countView = (ProximaNovaTextView) menuLayout.findViewById(R.id.actionbar_notifcation_textview);
							ImageView imageView = (ImageView) menuLayout.findViewById(R.id.actionbar_menu_image);
							addMenuItem.setTitle(navigationMenuAction.getActionDisplayLablesMap().get(action.getId()));
							imageView.setImageResource(MobileUtil.getIconDrawable(actionType));
							// Search, filter and group-by show a badge through updateNotification;
							// notify switches its label and icon to match the current notification
							// setting.
							if(actionType == ActionType.SEARCH || actionType == ActionType.FILTER || actionType == ActionType.GROUP_BY){
								countView.setTag(actionType);
								MobileUtil.updateNotification(countView, zcView);
							}else if(actionType == ActionType.NOTIFY){
								if(zcView.isNotificationEnabled()){
									addMenuItem.setTitle(getResources().getString(R.string.dontnotify));
									imageView.setImageResource(R.drawable.ic_un_notify);
								}else{
									addMenuItem.setTitle(getResources().getString(R.string.notify));
									imageView.setImageResource(R.drawable.ic_notify);
								}
							}
							imageView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Runs the revealed action against the record at
									// recordPosition.
									MobileUtil.executeAction(getActivity(), action,recordPosition,-1,-1, listDayView, zcView,true);
								}
							});
							addMenuItem.setVisible(true);
							count++;
						}
						if(navigationMenuAction != null  && navigationMenuAction.getActions().size() > 0){
							MenuItem addedMoreOptionMenuItem = menu.getItem(2);
							MenuItemCompat.setActionView(addedMoreOptionMenuItem, R.layout.layout_for_menu_icon);
							RelativeLayout menuLayout = (RelativeLayout) MenuItemCompat.getActionView(addedMoreOptionMenuItem);
							ProximaNovaTextView countView = (ProximaNovaTextView) menuLayout.findViewById(R.id.actionbar_notifcation_textview);
							countView.setVisibility(View.GONE);
							ImageView imageView = (ImageView) menuLayout.findViewById(R.id.actionbar_menu_image);
							imageView.setImageResource(R.drawable.ic_overflow);
							imageView.setOnClickListener(new View.OnClickListener() {
								@SuppressLint("ResourceAsColor") @Override
								public void onClick(View v) {
									int count = 0;
									// When the first action is already on the bar the popup skips
									// it, so for actions A, B, C with A revealed it lists B and C.
									if(zcView.getNavigationMenuAction().isRevealFirstAction()){
										count = 1;
									}
									popup = new PopupWindow(getActivity());
									View layout = getActivity().getLayoutInflater().inflate(R.layout.action_more_popup, null);
									
									ListView lv = (ListView) layout.findViewById(R.id.action_more_popup_window);
									ProximaNovaTextView txtTitle = (ProximaNovaTextView)layout.findViewById(R.id.action_more_titleView);
									txtTitle.setVisibility(View.GONE);
									List<String> actions = new ArrayList<String>();
									List<ZCAction> zcActions = new ArrayList<ZCAction>();
									for(int i=count;i<navigationMenuAction.getActions().size();i++){
										actions.add(navigationMenuAction.getActionDisplayLablesMap().get(navigationMenuAction.getActions().get(i).getId()));
										zcActions.add(navigationMenuAction.getActions().get(i));
									}
								    final MobileUtil.ActionsListViewAdapter adapter = new MobileUtil.ActionsListViewAdapter(getActivity(), actions, true,zcView,zcActions);
								    
								    lv.setDivider(null);
								    lv.setAdapter(adapter);
								    final int actionButtonCount = count;
								    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								        public void onItemClick(AdapterView<?> parent, View layout,
								                int position, long id) {
								        	// The tapped row maps back by adding the skipped
								        	// count: in that example, position 1 runs action index
								        	// 2, which is C.
								        	MobileUtil.executeAction(getActivity(),navigationMenuAction.getActions().get(actionButtonCount+position),-1,-1,-1, listDayView, zcView,true);
								            popup.dismiss();
								            }
								        });
								    // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; there
								    // the width is half the display height, otherwise half the
								    // list width.
								    if(getResources().getConfiguration().orientation == 2){
										popup.setWidth((int) (getActivity().getWindowManager().getDefaultDisplay().getHeight()/2));
								    }
									else{
										popup.setWidth((int) (listDayView.getWidth()/2));
									 }
									popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
								    popup.setOutsideTouchable(true);
								    popup.setFocusable(true);
								    popup.setContentView(layout);
								    popup.setAnimationStyle(R.style.popup_overflow_animation);
								    popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_view_bg));
									// PopupWindow.setElevation exists only from API 21.
									if (Build.VERSION.SDK_INT >= 21) {
										popup.setElevation(30.0f);
									}
									// x is the list width and y is 30dp in pixels, e.g. 60 px at
									// density 2.0.
									popup.showAtLocation(v, Gravity.NO_GRAVITY, listDayView.getWidth(),(int) (30.0f * scale));
								}
							});
						}
						// Made visible whenever the view is not all-day, whether or not the
						// overflow listener above was attached.
						menu.getItem(2).setVisible(true);
					}
				}
			}
			
	}
	
	/**
	 * Returns true for every item, including ones it does not handle.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			getActivity().onOptionsItemSelected(item);
		}else if(item.getItemId() == ADD){
		       
			final DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
		    Intent intent = new Intent(getActivity(), FormActivity.class);
			intent.putExtra("FORM_ENTRY_TYPE",2);
						
			// The form gets a half-hour slot: the start is cal's time, midnight of the shown day
			// because only DATE changes after onCreate zeroes the time, and the end is a copy with
			// MINUTE 30, so 00:00:00 to 00:30:00; cal must be a GregorianCalendar for the cast.
			GregorianCalendar g = (GregorianCalendar)cal.clone();
			g.set(Calendar.MINUTE, 30);
								
			intent.putExtra("CAL_SELECTED_STARTDATE",dateFormatter.format(cal.getTime()));
			intent.putExtra("CAL_SELECTED_ENDDATE", dateFormatter.format(g.getTime()));
			// In onActivityResult, code 15 with RESULT_OK reaches the final branch and reloads
			// with state 9; a cancel only redraws the adapter.
			getActivity().startActivityForResult(intent, 15);
			
		} else if (item.getItemId() == R.id.icon_calender_or_list || item.getItemId() == CALENDAR) {
			// MobileUtil's calendar flags are set first, then CalendarDayViewFragment replaces
			// this fragment in R.id.fragment_place.
			MobileUtil.setFlagCal(true);
		    MobileUtil.toggleChkCal(1);
		    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		    ft.replace(R.id.fragment_place, new CalendarDayViewFragment()).commit();
		}
		
		return true;
	}
	
	
	  /* This method is used to refresh List View when user clicks on Next/Previous button
	    */
		private void refreshList() {
			// Publishes the moved day before rebuilding, and the rebuild uses the monthEvents left
			// by doInBackground.
			MobileUtil.setCurrentCalObject(cal);	
			MobileUtil.updatePopUpMenu((GregorianCalendar)cal, (TextView)calListviewFragment.findViewById(R.id.titleCal), false,getActivity());
			buildAdapterForList();
			
		}
		
		public void notifyListDayFrag(){
			// Entry point for the host: LOAD only reads the view's month map again, then
			// onPostExecute rebuilds the list and header.
			state = LOAD;
			setShowCrouton(false);
			dayViewTask = new ZCAsyncTask(this);
			dayViewTask.execute();

		}
		
		public void notifyRecordsForAdd(){
			// Entry point for the host after adding a record: the view's records are reloaded and
			// the day list rebuilt.
			state = RELOADFORADD;
			setShowCrouton(false);
			dayViewTask = new ZCAsyncTask(this);
			dayViewTask.execute();
		}

		@Override
		public void setReloadPageId(int reloadPageId) {
			this.reloadPageId = reloadPageId;
			
		}

		@Override
		public int getReloadPageId() {
			
			 return reloadPageId;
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
	     * Set the title to the view.
	     */

		private void setTitleForCalendar() {
			((TextView)calListviewFragment.findViewById(R.id.titleCal)).setText(android.text.format.DateFormat.format(getString(R.string.date_format_EEE_d_MMMM_yyyy),cal));
		}
		
	    /* This method is used to disable the actions while the async task is being executed. 
	     */

		private void disableActions() {
			// menu must already be set by onCreateOptionsMenu before this runs.
			for(int i=0;i<menu.size();i++){
				menu.getItem(i).setEnabled(false);
			}
			((RelativeLayout)calListviewFragment.findViewById(R.id.previousMnth)).setEnabled(false);
			((RelativeLayout)calListviewFragment.findViewById(R.id.nextMnth)).setEnabled(false);
			((RelativeLayout)calListviewFragment.findViewById(R.id.titleCalDisp)).setEnabled(false);
		}
		
		/* This method is used to enable the actions again once the async task has finished. 
	     */

		private void enableActions() {
			for(int i=0;i<menu.size();i++){
				menu.getItem(i).setEnabled(true);
			}
			((RelativeLayout)calListviewFragment.findViewById(R.id.nextMnth)).setEnabled(true);
			((RelativeLayout)calListviewFragment.findViewById(R.id.titleCalDisp)).setEnabled(true);
			((RelativeLayout)calListviewFragment.findViewById(R.id.previousMnth)).setEnabled(true);
		}
		
		 /**
	    * Returns the current task.
	    * @return Current task.
	    */

		public ZCAsyncTask getCurrentTask() {
			// Returns the latest task only; earlier tasks are no longer referenced.
			return dayViewTask;
		}
			
		public ListView getListView()
		{
			return this.listDayView;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// zcView is the one set by the last doInBackground, so a task must have run before any
			// result arrives here.
			if(zcView.isGrouped()){
				MobileUtil.constructGroupPositionHashMap(zcView, calAdap);
			}
			// Request 18 with RESULT_OK only redraws the adapter; doCloseMenu is cleared 200 ms
			// later through a Handler on this thread.
			if(requestCode == 18){
				if(resultCode == Activity.RESULT_OK){
					calAdap.notifyDataSetChanged();
					if(MobileUtil.doCloseMenu){
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								MobileUtil.doCloseMenu = false;
							}
						}, 200);
					}
				}
			}else if(resultCode == Activity.RESULT_OK && requestCode == 14){
				// Code 14 with RESULT_OK: full reload with state 7, which onPostExecute finishes
				// through refreshList.
				state = 7;
				dayViewTask = new ZCAsyncTask(this);
				MobileUtil.setLoaderType(999);
				disableActions();
				dayViewTask.execute();
			}else if(resultCode == Activity.RESULT_OK && requestCode == 10){
				// Code 10 with RESULT_OK: MobileUtil.getRecords is called for the current view
				// before the adapter is told to redraw.
				MobileUtil.getRecords(ZOHOCreator.getCurrentView());
				calAdap.notifyDataSetChanged();
			}else if((resultCode == Activity.RESULT_CANCELED) && (requestCode == 14 || requestCode == 13 || requestCode == 11 || requestCode == 12 || requestCode == 15 || requestCode == 16)){
				if(calAdap != null && calAdap.getCount() > 0){
					calAdap.notifyDataSetChanged();
				}
			}else if(17 == requestCode){
				if((resultCode == Activity.RESULT_OK) && (MobileUtil.getRecordSummaryTableLayoutList() != null)){
					MobileUtil.printImage(MobileUtil.getRecordSummaryTableLayoutList(),getContext());
				}
			}else if(MobileUtil.isOpenURLCustomAction()){
				MobileUtil.setOpenURLValueCustomAction(false);
				getActivity().finish();
			}else{ 
			     // Any other result, including a form saved under code 15, reloads with state 9:
			     // the new records are appended and the day is rebuilt.
			     state = 9;
			     dayViewTask = new ZCAsyncTask(this);
			     disableActions();
			     MobileUtil.setLoaderType(999);
			     dayViewTask.execute();
			}
		}
		
		public void setRecordPosition(int recordPosition) {
			// Selects the record used by getRecordIdsForAction and by the revealed menu action.
			this.recordPosition = recordPosition;
		}
		
		public boolean isNetworkAvailable() {
			ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			// True only when an active network exists and reports connected; no active network
			// gives false.
			return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}
		
		private void displayAlertDialogForAction(String successMessage){
			final AlertDialog alertDialog;
			if(response.isError()){
				// The error text is the status after its first comma, so "a,b" shows "b"; with no
				// comma indexOf returns -1 and the whole status shows; after an error only the
				// actions are re-enabled.
				alertDialog = MobileUtil.showAlertDialog(getActivity(), response.getStatus().substring(response.getStatus().indexOf(",")+1), "");
				TextView messageText = (TextView) alertDialog.findViewById(R.id.textViewDialogMessageOneBtn);
				messageText.setGravity(Gravity.CENTER);
				enableActions();
			}else{
				alertDialog = MobileUtil.showAlertDialog(getActivity(), successMessage, "");
				TextView messageText = (TextView) alertDialog.findViewById(R.id.textViewDialogMessageOneBtn);
				messageText.setGravity(Gravity.CENTER);
			    // The dialog cannot be cancelled, so it closes through the tap handler below,
			    // which also rebuilds the list, or through dismissAlertDialogForSuccessMsg after
			    // the response's duration.
			    alertDialog.setCancelable(false);
				alertDialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Actions are re-enabled here only when the day still has records.
						if(zcRecords.size()  > 0){
							 calAdap.notifyDataSetChanged();
						     enableActions();
						 }else{
							calAdap.notifyDataSetChanged();
						 }
						buildAdapterForList();
						alertDialog.dismiss();
					}
				});
				MobileUtil.dismissAlertDialogForSuccessMsg(alertDialog,response.getActionsSuccessMessageDuration(), getActivity());
			}
		}
		
		public View getFragmentView(){
			return calListviewFragment;
		}
		
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			// Display metrics are adjusted before the header is rebuilt from the new display
			// width.
			MobileUtil.changeDisplayMetricsForConfiguration(getActivity(), newConfig);
			
			// The header menu is rebuilt from the new display width, and once the events are
			// loaded the adapter is rebuilt after the header is added again.
			if(ZOHOCreator.getCurrentView() != null && layoutButton != null){
				  if (listDayView.getHeaderViewsCount() > 0) {
					 listDayView.removeHeaderView(layoutButton);
				   }
				  MobileUtil.updateMenuLayout(layoutButton, ZOHOCreator.getCurrentView().getHeaderMenuAction(), getContext(), listDayView, ZOHOCreator.getCurrentView(), getActivity().getWindowManager().getDefaultDisplay().getWidth(),-1,-1,-1, true);
				  listDayView.addHeaderView(layoutButton);
				  if(monthEvents != null){
					  buildAdapterForList();
				  }
			}
			// Closed because its width and position were computed from the previous layout.
			if(popup != null && popup.isShowing()){
				popup.dismiss();
			  }
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// When the app's configuration no longer matches the system's, the system
			// configuration is applied as if it had just changed.
			if(MobileUtil.isAppConfigurationDifferentFromSystem(getActivity())){
				onConfigurationChanged(Resources.getSystem().getConfiguration());
			}
		}
}
