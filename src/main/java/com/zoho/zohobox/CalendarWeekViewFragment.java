/*
 * Shows one calendar view's records for a single selected date: a horizontal RecyclerView strip of
 * dates above a swipeable list of that day's records. All loading and record changes go through
 * ZCAsyncTask, which runs doInBackground and then onPostExecute. Callers set the integer state,
 * create a new task and execute it, and both methods branch on that same state value. The month's
 * events are kept in monthEvents, keyed by Date, and buildAdapterForList picks the selected day's
 * records from that map. The selected day lives in a calendar object shared through MobileUtil;
 * callBuildAdap changes it, and the add-record menu item reads it. Bitmaps go into a static LRU
 * cache that is sized in kilobytes.
 */
package com.zoho.zohobox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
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
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.LruCache;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.agimind.widget.SlideHolder;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zoho.creator.jframework.ActionType;
import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.RecordActionType;
import com.zoho.creator.jframework.ZCAction;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCForm;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordAction;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZCResponse;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZCTheme;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class CalendarWeekViewFragment extends Fragment implements ZCTaskInvoker{
	/**
	 * Request code used when RecordsSummaryActivity is opened from a tapped list row or from a
	 * RECORD_SUMMARY action.
	 */
	private static final int REQUEST_CODE = 10;
	private Menu menu;
	/**
	 * Position of the record an action applies to. executeOnClickAction and setRecordPosition set
	 * it; delete, duplicate, custom action and switch updates turn it into record IDs. onResume
	 * adds one to it because the list carries a header view.
	 */
	private int recordPosition=0;
	/**
	 * Static, so all instances share it, but onCreateView replaces it each time, which drops the
	 * bitmaps cached before.
	 */
	private static LruCache<String, Bitmap> mMemoryCache;
	private ZCComponent zcComponent=null;
	private SwipeMenuListView listCalRec;
	private View calView;
	/**
	 * Its month and year decide which month loadCalendarRecords fetches in the background
	 * branches; callBuildAdap replaces it with the newly picked date.
	 */
	private Calendar cal;
	private ZCAsyncTask calTask;
	/**
	 * Selects the branch taken by both doInBackground and onPostExecute. 1 is the first load, 3
	 * delete, 4 duplicate, 5 reload, 6 load more, 7, 9 and 10 reload-and-append, 11 switch-field
	 * update, 12 push toggle, 13 custom action and 20 open-url section load. 997, 998, 1002, 1003,
	 * 1004 and 1005 are the named reload, bulk and link-name codes.
	 */
	private int state = 1;
	private TextView calendarMonthTitle;
	private TextView calendarYearTitle;
	private TextView todayTextView;
	private int flagCalChk = 0;
	private ProximaNovaTextView textView;
	private int progressBarId;
	private int reloadPageId;
	private boolean isShowCrouton;
	/**
	 * Set by the link-name search in doInBackground when a matching component is found;
	 * onPostExecute reads it, clears it and restarts the load.
	 */
	private boolean isZCComponentObtained = false;
	private boolean isAccessedComponent = false;
	private boolean doSync = false;
	private Display display;
	private float scale ;
	private LinearLayout monthYearLayout;
	private LinearLayout dateLayout;
	private ProximaNovaTextView dateTextView;
	private RelativeLayout listViewParentLayout = null;
	/**
	 * Holds -1 until setCustomId or setBulkActionMode supplies the ID passed to customAction.
	 */
	private long customActionId = -1;
	/**
	 * Date of the list most recently built by the state 1 and LOAD_DATE branches; getDateRecDisp
	 * returns it.
	 */
	private Date dateRecDisp;
	private BaseAdapter viewAdapter;
	private ZCResponse response;
	private ZCView zcView ;
	private List<ZCRecord> zcRecords = new ArrayList<ZCRecord>();
	/**
	 * Records returned by the background reload for states 7, 9 and 10, which onPostExecute
	 * appends to the view. State 11 reuses it to find the record whose switch field is updated.
	 */
	private List<ZCRecord> resultRecords;
	private ZOHOUser zohoUser=null;
	
	/**
	 * LOAD_DATE, RELOADFORADD, RELOAD and LINK_NAME_ERROR are values of state. ADD is a menu item
	 * ID checked in onOptionsItemSelected.
	 */
	private static final int LOAD_DATE = 1005;
	private static final int RELOADFORADD = 997;
	private static final int ADD = 996;
	private static final int RELOAD = 998;
	private static final int REQUEST_CODE_ADDRECORD = 15;
	private static final int REQUEST_CODE_EDITRECORD = 16;
	private static final int LINK_NAME_ERROR = 1004;
	public static final int LIST = 1;
	public static final int MONTH = 0;
	public static final int DAY = 2;
	
	/**
	 * Only when both this and openUrlOtherAppRequestCode are set does the open-url result go
	 * through startOpenUrlIntent; otherwise the new activity is started plainly and this one
	 * finishes.
	 */
	private String openUrlOtherAppWindowType; 
	private boolean isLastViewMonthView;
	
	private SlideHolder mSlideHolder;
	private int groupPosition = 0;
	private int childPosition = 0;
	private List<ZCSection> zcSections = null;
	/**
	 * Comes from the ISFROMSECTION extra. When true, the component's offline table name is built
	 * as "zc_" + owner + "_" + app link name + "_" + component link name + "_cache" before
	 * loading.
	 */
	private boolean isFromCached;
	private String queryString;
	private String compLinkName;
	private String appLinkName;
	private String appOwnerName;
	private int openUrlOtherAppRequestCode = -1;
	/**
	 * When true, state 20 takes the first component it finds instead of matching compLinkName.
	 */
	private boolean isOpenUrlContainsPage;
	private ZCComponent currentComponentBeforeOpenUrl;
	private ZCView currentViewBeforeOpenUrl;
	private boolean isMonthDayViewRequired;
	/**
	 * Events of the loaded month, keyed by Date. Each background branch that reloads records
	 * refreshes it from loadCalendarRecords or from the view's event map.
	 */
	private HashMap<Date, List<ZCRecord>> monthEvents;
	private int nonVisibleItems = 365;
	private RecyclerView recyclerView;
	private RecyclerViewAdapter recyclerAdapter;
	private LinearLayoutManager layoutManager;
	private LinearLayout layoutButton;
	/**
	 * Baseline system font scale; onConfigurationChanged compares the current setting with it to
	 * decide whether text sizes must be refreshed.
	 */
	private float activityFontScale = 0;
	private SubMenu subMenu;
	private ProximaNovaTextView noRecordsAvailableTextView;
	/**
	 * Passed to addMenuOptions; onConfigurationChanged dismisses it if it is showing.
	 */
	private PopupWindow popup = null;
	/**
	 * Bulk action chosen from the menu, set by setBulkActionMode. States 1002 and 1003 read its
	 * type in both background and UI steps.
	 */
	private ZCAction action;
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
	    this.setHasOptionsMenu(true);   // setHasOptionsMenu(true) means menu of this fragment will be generated here
	}
	
	/***************************************************
	 * onCreateView(): To draw UI Components
	***************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){	 	
		// Defaults to 1 when the system has no font-scale setting.
		activityFontScale = Settings.System.getFloat(getActivity().getContentResolver(), Settings.System.FONT_SCALE, 1);
		isAccessedComponent = getActivity().getIntent().getBooleanExtra("isAccessedComponent", false);
		zohoUser = getActivity().getIntent().getParcelableExtra("ZOHOUSER");
		groupPosition = getActivity().getIntent().getIntExtra("GROUPPOSITION",0);
		isFromCached = getActivity().getIntent().getBooleanExtra("ISFROMSECTION", false);
		// Clears the shared calendar object before cal is read back from MobileUtil below; the
		// cast there requires a GregorianCalendar.
		MobileUtil.setCurrentCalObject(null);
		// Without a current component there is nothing to show, so the host activity finishes and
		// no view is returned.
		if(ZOHOCreator.getCurrentComponent()==null)
		{
			getActivity().finish();
			return null;
		}
		else
		{
		
		zcComponent = ZOHOCreator.getCurrentComponent();
		calView = inflater.inflate(R.layout.calendar_weekview_fragment, container, false);
		setProgressBarId(R.id.relativelayout_progressbar);
		cal = (GregorianCalendar) MobileUtil.getCurrentCalObject();
		setReloadPageId(R.id.networkerrorlayout);
		popup = new PopupWindow(getActivity());
		textView=(ProximaNovaTextView) getActivity().findViewById(R.id.actionBarTitle);
		textView.setText(ZOHOCreator.getCurrentComponent().getComponentName());
		textView.setSelected(true);
		textView.setMovementMethod(ScrollingMovementMethod.getInstance());
		display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
		// The hamburger drawer is attached only when hosted by CalenderActivity and not running in
		// box-app mode.
		if(getActivity() instanceof CalenderActivity && !MobileUtil.isZohoBoxApp(getActivity()))
		{
		mSlideHolder=	MobileUtil.getHamburger((CalenderActivity)getActivity(),R.id.toolbar,R.id.drawer_layout_calendarActivity,zohoUser,groupPosition,null);
		
		}
		
		// In box-app mode the UI is tinted with the current application's theme color.
		if(MobileUtil.isZohoBoxApp(getActivity()))
		{
			int color = ZOHOCreator.getCurrentApplication().getThemeColor();
			MobileUtil.getThemeColor(color, getActivity());	
			
		}
		}
		// The intent must carry extras here, because getExtras() is dereferenced directly.
		if(getActivity().getIntent().getExtras().getBoolean("ISFROMSECTION", false))
		{
			doSync = true;
		}
		// Screen density, later multiplied by 4 to give the header bar's elevation in pixels.
		scale = getActivity().getResources().getDisplayMetrics().density;
		zcView = ZOHOCreator.getCurrentView();
		
		if(zcView!=null)
		{
			// The month comes from the first element of the view's record month-year pair and the
			// year from the second. The day comes from the shared calendar object, limited to the
			// month's last day.
			MobileUtil.setMonthAndYear(cal, zcView.getRecordsMonthYear().getOne(), zcView.getRecordsMonthYear().getTwo());
	
		}
		
		// Truncates cal to the start of its day. Date lookups in buildAdapterForList compare whole
		// Date values, so a leftover time of day would keep a day from matching.
		cal.set(Calendar.HOUR_OF_DAY,0);
	    cal.set(Calendar.MINUTE, 0);
	    cal.set(Calendar.SECOND, 0);
	    cal.set(Calendar.MILLISECOND, 0);
		// The task is created now but executed only at the end, after every view it updates in
		// onPostExecute has been found.
		calTask = new ZCAsyncTask( this);
		
		setShowCrouton(false);
		listViewParentLayout = (RelativeLayout)calView.findViewById(R.id.fragment_container_callistRec);
		dateTextView = (ProximaNovaTextView)calView.findViewById(R.id.dateView);
		dateLayout = (LinearLayout)calView.findViewById(R.id.dateLayout);
		dateTextView.setText(MobileUtil.getDateDisplayValue(cal));
		dateLayout.setVisibility(View.VISIBLE);
		dateTextView.setVisibility(View.VISIBLE);
		
		listCalRec = (SwipeMenuListView) calView.findViewById(R.id.listRecCal);
		noRecordsAvailableTextView = (ProximaNovaTextView) calView.findViewById(R.id.textview_to_display_no_records_available);
		// Heap limit in kilobytes. For example, a 256 MB limit gives 262144 KB, so the cache below
		// gets 65536 KB.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/4th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 4;

		// Because sizeOf reports kilobytes, cacheSize is a kilobyte budget. A 1000 x 1000 bitmap
		// at 4 bytes per pixel, 4,000,000 bytes, counts as 3906.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
	        @SuppressLint("NewApi")
			@Override
	        protected int sizeOf(String key, Bitmap bitmap) {
	            // The cache size will be measured in kilobytes rather than
	            // number of items.
	        	return bitmap.getByteCount() / 1024;
	        }
	    };		
		
	    // While the first load runs, the bottom-bar buttons for layout types 3 and 4 are made
	    // unclickable; onPostExecute makes them clickable again.
	    if(getActivity().getClass()==ComponentsInBottomBarActivity.class)
		{
			LinearLayout linearLayoutForTabMenu=null;
			
			if(((ComponentsInBottomBarActivity)getActivity()).getLayoutType()==3)
			{
				linearLayoutForTabMenu=(LinearLayout) getActivity().findViewById(R.id.layoutForTabMenuStartScreen);

				for (int i = 0; i < linearLayoutForTabMenu.getChildCount(); i++) {
					linearLayoutForTabMenu.getChildAt(i).setClickable(false);
				} 
				
			}
			else if(((ComponentsInBottomBarActivity)getActivity()).getLayoutType()==4)
			{
				LinearLayout linLay=(LinearLayout) getActivity().findViewById(R.id.layoutForDispOfCompBtn);
				for (int i = 0; i < linLay.getChildCount(); i++) {
					linLay.getChildAt(i).setClickable(false);

				}
			}
		}

		calTask.execute();
		return calView;
	}
		
	/***************************************************
	 * onPostExecute(): Handles UI updates from doInBackground
	***************************************************/
	@Override
	public void onPostExecute() {
		
		
		// getActivity() is checked because the fragment may no longer be attached when the task
		// completes.
		if(getActivity()!=null&&getActivity().getClass() == ComponentsInBottomBarActivity.class)
		{
			LinearLayout linearLayoutForTabMenu=null;
			
			if(((ComponentsInBottomBarActivity)getActivity()).getLayoutType()==3)
			{
				linearLayoutForTabMenu=(LinearLayout) getActivity().findViewById(R.id.layoutForTabMenuStartScreen);

				for (int i = 0; i < linearLayoutForTabMenu.getChildCount(); i++) {
					linearLayoutForTabMenu.getChildAt(i).setClickable(true);
				} 
				
			}
			else if(((ComponentsInBottomBarActivity)getActivity()).getLayoutType()==4)
			{
				LinearLayout linLay=(LinearLayout) getActivity().findViewById(R.id.layoutForDispOfCompBtn);
				for (int i = 0; i < linLay.getChildCount(); i++) {
					linLay.getChildAt(i).setClickable(true);
	
				}
			}
		}
				
		if(state == LINK_NAME_ERROR)	// If the app link name and view link name changed
		{	
			if(isZCComponentObtained) // if the right component has been found
			{
				 // reload the view list, and perform tasks
				calTask = new ZCAsyncTask( this);
				// Clears the flag and resets state to 1 so that the new task runs the first-load
				// branch for the component just found.
				isZCComponentObtained = false; 
				state = 1;
				calTask.execute();
			}
			else	// if the right component has not been obtained
			{
				// pop up dialog box and close the screen
				final AlertDialog dialog 
					=MobileUtil.showAlertDialog(getActivity(), "Unable to find " + ZOHOCreator.getCurrentComponent().getComponentName(),"");
				dialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						// The ISLINKNAMEERROR user object is set before the screen closes.
						MobileUtil.setUserObject("ISLINKNAMEERROR", true);
						dialog.dismiss();
						getActivity().finish();
					}
				});							
			}
		}
		else	// if there is no linkname error
		{
			
			// Menu options are added only once both the view and the menu exist, since
			// onCreateOptionsMenu may run before the first load finishes.
			if(ZOHOCreator.getCurrentView()!=null&&	menu!=null)
			{
				MobileUtil.addMenuOptions(menu, getActivity(), recordPosition, listCalRec,subMenu,popup,action);
				enableActions();
				showMenu();
			}
			
			setTitleForCalendar();			
			// layoutButton is assigned only inside the state 1 branch below, so this refresh
			// happens only on completions after the first load.
			if(layoutButton!=null&&zcView!=null){
				MobileUtil.updateMenuLayout(layoutButton, zcView.getHeaderMenuAction(), getActivity(), listCalRec, zcView,listCalRec.getWidth(),-1,-1,-1,true);
				MobileUtil.getBannerView(layoutButton, zcView,getContext());
				listCalRec.setZCView(zcView);
			} 
			
			// When the view's tap and long-press actions both have empty action lists, the list
			// selector becomes transparent so that rows show no press highlight.
			if(zcView!=null&&zcView.getOnTapRecordAction()!=null&&zcView.getOnLongPressRecordAction()!=null&&zcView.getOnTapRecordAction().getActions()!=null&&zcView.getOnTapRecordAction().getActions().size()==0&&zcView.getOnLongPressRecordAction().getActions()!=null&&zcView.getOnLongPressRecordAction().getActions().size()==0
					&& listCalRec != null){
				listCalRec.setDrawSelectorOnTop(false);
				listCalRec.setSelector(android.R.color.transparent);

			}
			// Padded views show the record-listing background color on the list container.
			if(zcView.isPadding())
			{
				RelativeLayout fragmentContainerView=(RelativeLayout) getActivity().findViewById(R.id.fragment_container_callistRec);
				fragmentContainerView.setBackgroundColor(Color.parseColor(ZCTheme.getRecordListingBackgroundColor()));
			}
			
        	getActivity().invalidateOptionsMenu();     
			// The date bar and the empty view take the same record-listing background color on
			// every completion.
			dateLayout.setBackgroundColor(Color.parseColor(ZCTheme.getRecordListingBackgroundColor()));
			calView.findViewById(R.id.emptyView).setBackgroundColor(Color.parseColor(ZCTheme.getRecordListingBackgroundColor()));

			if(state == 1)
			{		
				
				
				// State 1 builds the date strip and header once. Later completions only rebuild
				// the list through buildAdapterForList.
				monthEvents = zcView.getEventRecordsMap();
				dateRecDisp=(Date)MobileUtil.getCurrentCalObject().getTime();
				boolean isCalObj=false;
				if(MobileUtil.getCurrentCalObject()!=null)
				{
					MobileUtil.getCurrentCalObject();
					isCalObj=true;
				}
				if(isCalObj)
				{
					// The shared calendar object is replaced by a new Calendar holding the same
					// instant as dateRecDisp.
					Calendar calObj=Calendar.getInstance();
					calObj.setTime(dateRecDisp);
					
					MobileUtil.setCurrentCalObject(calObj);	
				}
				recyclerView = (RecyclerView) calView.findViewById(R.id.activity_main_recyclerview);
				
				calendarMonthTitle =(TextView) calView.findViewById(R.id.month_head);
				calendarYearTitle =(TextView) calView.findViewById(R.id.year_head);
				monthYearLayout = (LinearLayout) calView.findViewById(R.id.month_and_today_layout);
				todayTextView = (TextView) calView.findViewById(R.id.today_textview);
				// The adapter receives the count from MobileUtil.getNonVisibleItems and the strip
				// is scrolled to that index. Starting at index N leaves N earlier positions to
				// scroll back through.
				layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
				recyclerView.setLayoutManager(layoutManager);
				recyclerAdapter = new RecyclerViewAdapter(getActivity(), recyclerView,MobileUtil.getNonVisibleItems());
				recyclerAdapter.setFirstSetup(true);
				recyclerView.setAdapter(recyclerAdapter);	
				recyclerView.scrollToPosition(MobileUtil.getNonVisibleItems());
				layoutButton = (LinearLayout) calView.findViewById(R.id.headerMenuLayout);
				MobileUtil.updateMenuLayout(layoutButton, zcView.getHeaderMenuAction(), getActivity(), listCalRec, zcView,listCalRec.getWidth(),-1,-1,-1,true);
				MobileUtil.getBannerView(layoutButton, zcView,getContext());
				// An empty header view occupies list position 0. This is why the row click
				// listener skips position 0 and reads getItem(position - 1).
				listCalRec.addHeaderView(new View(getContext()));

				// setBackground exists only from API 16 onward, so older devices use
				// setBackgroundDrawable.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
					layoutButton.setBackgroundDrawable(new ColorDrawable(getActivity().getResources().getColor(R.color.default_recordlisting_color)));
				}else{
					layoutButton.setBackground(new ColorDrawable(getActivity().getResources().getColor(R.color.default_recordlisting_color)));
				}
				buildAdapterForList(dateRecDisp);
			
				// Tapping the date bar asks the strip adapter to scroll; the adapter is null until
				// state 1 creates it.
				dateLayout.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
				            if (recyclerAdapter != null) {
				            	recyclerAdapter.scrollToposition();         
				            }
							
						}
					}
				);
			}
			else if (state == LOAD_DATE)
			{
				// LOAD_DATE follows callBuildAdap moving to another month: the list is rebuilt for
				// the shared calendar's date and the menu is enabled again.
				dateRecDisp=(Date)MobileUtil.getCurrentCalObject().getTime();
				buildAdapterForList(dateRecDisp);
				flagCalChk = 0;
				enableActions();
				
				GregorianCalendar calSet = (GregorianCalendar) Calendar.getInstance();
				calSet.setTime(dateRecDisp);
			}
			else if (state == RELOAD||state ==  RELOADFORADD) 
			{				
				// After a plain reload, or a reload following an add, the month events are already
				// fresh, so only the list is rebuilt.
				buildAdapterForList(MobileUtil.getCurrentCalObject().getTime());
			}
			
			else if (state == 9 || state == 10)
			{
				
				
				
				// Records fetched in the background are appended to the view before the list is
				// rebuilt for the shared date.
				zcView.addRecords(resultRecords);
				buildAdapterForList(MobileUtil.getCurrentCalObject().getTime());
			}	
			else if (state == 6)
			{
				// When online, cached, and holding records, the cache service is started with an
				// ISLOADMORE extra and a category built from owner, app and component link names.
				// The view is handed over as the CACHEDZCVIEW user object.
				if(MobileUtil.isNetworkAvailable(getContext()) && isFromCached && MobileUtil.getRecords(zcView) != null && zcView.getRecordsString().length() > 0)
				{
					Intent intent = new Intent(getActivity(), CacheViewService.class);
					intent.addCategory("zc_" + zcView.getAppOwner() + "_" + zcView.getAppLinkName() + "_" + zcView.getComponentLinkName() + "_cache");
					intent.putExtra("ISLOADMORE", true);
					MobileUtil.setUserObject("CACHEDZCVIEW", zcView);
					getActivity().startService(intent);
				}
				if(!MobileUtil.isNetworkAvailable(getContext()) && !zcView.isStoredInOffline())
				{
					// offline and not cached: show a reload footer below the list
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final RelativeLayout footerErrMes = (RelativeLayout) inflater.inflate(R.layout.networkerror_layout_loadmore, null);
					listCalRec.addFooterView(footerErrMes, null, false);
					listCalRec.setOnScrollListener(null);
					// The retry tap does nothing while offline. Once online, it removes the footer
					// and reruns state 6 with loading display turned off.
					footerErrMes.findViewById(R.id.imageViewReloadForNetwork).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if(MobileUtil.isNetworkAvailable(getContext()))
							{
								listCalRec.removeFooterView(footerErrMes);
								calTask = new ZCAsyncTask(CalendarWeekViewFragment.this);
								state = 6;
								MobileUtil.setShowLoading(false);
								calTask.execute();
							}
						}
					});
				}
				else
				{
					// Grouped views rebuild their group position map before the adapter is
					// notified, so group offsets match the new records.
					if(zcView.isGrouped())
						MobileUtil.constructGroupPositionHashMap(zcView, viewAdapter);
					viewAdapter.notifyDataSetChanged();
					enableActions();
				}
				// Loading display is switched back on after the state 6 completion, whichever path
				// ran.
				MobileUtil.setShowLoading(true);
			}
			else if (state == 7)
			{
				// The appended records reach the old adapter through notifyDataSetChanged, and the
				// list is then rebuilt for the shared date.
				zcView.addRecords(resultRecords);
				if (viewAdapter != null)
				{
					viewAdapter.notifyDataSetChanged();
				}				buildAdapterForList(MobileUtil.getCurrentCalObject().getTime());				
				enableActions();
			}			
			else if (state == 4)
			{
				// The host activity's progress bar, shown when the duplicate was confirmed online,
				// is dismissed for either host type.
				displayAlertDialogForAction(getResources().getString(R.string.record_duplicated_successfully));
				if (getActivity() instanceof CalenderActivity) 
				{
					((CalenderActivity)getActivity()).dismissActionProgressBar();
				}
				else if (getActivity() instanceof ComponentsInBottomBarActivity) 
				{
					((ComponentsInBottomBarActivity)getActivity()).dismissActionProgressBar();
				}			
			}
			else if (state == 3 )
			{
				// An empty actions success message falls back to the default deleted-successfully
				// text.
				if(response.getActionsSuccessMessage().equals(""))
				{
					displayAlertDialogForAction(getResources().getString(R.string.record_deleted_successfully));
				}
				else
				{
					displayAlertDialogForAction(response.getActionsSuccessMessage());
				}
				
				if (getActivity() instanceof CalenderActivity) 
				{
					((CalenderActivity)getActivity()).dismissActionProgressBar();
				}	
				else if (getActivity() instanceof ComponentsInBottomBarActivity) 
				{
					((ComponentsInBottomBarActivity)getActivity()).dismissActionProgressBar();
				}		
			}
			else if (state == 13)
			{
				// Without a success message, the follow-up actions run at once; otherwise they run
				// only when the user taps the dialog.
				if (response != null) {
					String successMessage = response.getSuccessMessage();
					if(successMessage.equals(""))
					{
						MobileUtil.performActionsAfterCustomAction(response, zohoUser, (ActionBarActivity) getActivity());
					}
					else
					{
						final AlertDialog alertDialog = MobileUtil.showAlertDialog(getActivity(), successMessage, "");
						alertDialog.setCancelable(false);
						alertDialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener() {			
							@Override
							public void onClick(View arg0) {
								MobileUtil.performActionsAfterCustomAction(response, zohoUser, (ActionBarActivity) getActivity());
								alertDialog.dismiss();
							}
						});	
					}
					
				}
			}
			else if (state == 20)
			{
				boolean isSetCurrentZCComponentDone = false;
				String compType ="";
				if (zcSections != null) {
					// The SEC label lets either break leave both loops at once. With a page URL
					// the first component found supplies compType; otherwise the search stops at
					// the component whose link name equals compLinkName.
					SEC:for (int i = 0; i < zcSections.size(); i++) {
						List<ZCComponent> zcComponents = zcSections.get(i).getComponents();
						for (int j = 0; j < zcComponents.size(); j++) {
							ZCComponent zcComponent = zcComponents.get(j);	
							compType = zcComponent.getType();
							if(isOpenUrlContainsPage){
								ZOHOCreator.setCurrentComponent(ZOHOCreator.getComponent(appOwnerName, appLinkName, compType, compLinkName, compLinkName, queryString));
								isSetCurrentZCComponentDone = true;
								break SEC;
							}else{
								if (((ZCComponent) zcComponent)
										.getComponentLinkName().equals(
												compLinkName)) {
									ZOHOCreator.setCurrentComponent(ZOHOCreator.getComponent(
											appOwnerName, appLinkName, compType,
											compLinkName, compLinkName, queryString));
									isSetCurrentZCComponentDone = true;
									break SEC;
								}
							}
						}
					}
				}
				// The activity class is chosen from the found component's type; nothing happens if
				// no component was set.
				if(isSetCurrentZCComponentDone){
					Intent newIntent = new Intent(getActivity(), MobileUtil.chooseActivity(compType));
					if (openUrlOtherAppWindowType != null
							&& openUrlOtherAppRequestCode != -1) {
						MobileUtil.startOpenUrlIntent(newIntent, openUrlOtherAppWindowType,
								openUrlOtherAppRequestCode,(ActionBarActivity) getActivity());
					}else{
						startActivity(newIntent);
						getActivity().finish();
					}
				}
			
			}
			else if (state == 11)
			{
				// The switch field was updated in the background. state becomes 9 before the new
				// task runs, so its background branch reloads records into resultRecords and the
				// list empties meanwhile.
				state = 9;
				listCalRec.setVisibility(View.GONE);
				ZOHOCreator.getCurrentView().clearRecords();
				if(zcView.isGrouped())
					MobileUtil.constructGroupPositionHashMap(zcView, viewAdapter);
				viewAdapter.notifyDataSetChanged();
				calTask = new ZCAsyncTask( this);
				disableActions();
				calTask.execute();
			}
			else if (state == 12)
			{			

				String successNotificationMessage;
				// The message follows the view's notification flag as it stands after the
				// background toggle.
				if(zcView.isNotificationEnabled())
				{
					successNotificationMessage = getResources().getString(R.string.push_notification_enabled_for_this_report);
				}
				else
				{
					successNotificationMessage = getResources().getString(R.string.push_notification_disabled_for_this_report);
				}
				final AlertDialog alertDialog = MobileUtil.showAlertDialog(getActivity(), successNotificationMessage, "");
				alertDialog.setCancelable(false);
				alertDialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View arg0) {
						alertDialog.dismiss();
					}
				});	
			}
			else if (state == 1003) {

				ActionType actionType = action.getType();
				// For choice and switch actions, only the form field whose name equals
				// fieldLinkName becomes the bulk edit field. The form opens with FORM_ENTRY_TYPE 4
				// and request code 7, which onActivityResult checks for cancellation.
				if (actionType != null && (actionType == ActionType.CHOICE_FIELD || actionType == ActionType.SWITCH)) {

					Intent intent = new Intent(getActivity(), FormActivity.class);
					ZCForm loadedForm = ZOHOCreator.getCurrentForm();
					for (int i = 0; i < loadedForm.getFields().size(); i++) {
						
						if(fieldLinkName.equals(((ZCField) loadedForm.getFields().get(i)).getFieldName())){
							loadedForm.addBulkEditField((ZCField) loadedForm.getFields().get(i));
							break;
						}
					}
					intent.putExtra("FORM_ENTRY_TYPE", 4);
					startActivityForResult(intent, 7);
				} else if (actionType != null && (actionType == ActionType.BULK_EDIT || actionType == ActionType.EDIT)) {

					// Edit and bulk edit actions open BulkEditActivity with the same request code
					// 7.
					Intent intent = new Intent(getActivity(), BulkEditActivity.class);
					startActivityForResult(intent, 7);
				}
			}
			else if (state == 1002) {

				ActionType actionType = action.getType();
				if (actionType != null && (actionType == ActionType.SEND_MAIL_TO || actionType == ActionType.SEND_MESSAGE_TO)) {

					// The chosen action is the first whose ID equals the menuItemId extra of the
					// host intent, or "" when the extra is absent.
					List<ZCAction> actions = zcView.getActionsList();
					ZCAction selectedAction = null;
					for (ZCAction action : actions) {
						if (action.getId().equals(
								getActivity().getIntent().getExtras()
												.getString("menuItemId", ""))) {

							selectedAction = action;
							break;
						}
					}
					// Collects the non-empty display values of the fields named in the action,
					// each followed by ", ". Two records holding a@x and b@x give "a@x, b@x, ".
					StringBuilder selectedRecordValues=new StringBuilder();
					for(int i=0;i<selectedRecords.size();i++){
						List<ZCRecordValue> values=selectedRecords.get(i).getValues();
						for(int j=0;j < values.size();j++){
							if(!values.get(j).getDisplayValue().isEmpty()&&selectedAction.getActionFieldLinkNames().contains(values.get(j).getField().getFieldName())){
								selectedRecordValues.append(values.get(j).getDisplayValue() + ", ");
							}
						}
					}
					
					if (actionType == ActionType.SEND_MAIL_TO) {
						Intent testIntent = new Intent(Intent.ACTION_VIEW);
						
						// The collected values become the mail recipient list; the body is empty
						// and the subject is fixed.
						Uri data = Uri.parse("mailto:?subject=no Subject"+ "&body="+ "" + "&to=" + selectedRecordValues.toString());
						testIntent.setData(data);
						startActivity(Intent.createChooser(testIntent,"Send mail..."));
						reload();
					}
					if (actionType == ActionType.SEND_MESSAGE_TO) {
						// The collected values become the sms: recipients; the records are
						// reloaded right after the intent starts.
						Intent intentsms = new Intent(Intent.ACTION_VIEW,Uri.parse("sms:"+selectedRecordValues));
						startActivity(intentsms);	
						reload();
					}
				} else if (actionType != null && (actionType == ActionType.SEND_AS_MAIL || actionType == ActionType.SEND_AS_MESSAGE || actionType == ActionType.SHARE_ON_WHATSAPP || actionType == ActionType.SHOW_NATIVE_SHARE_WIDGET || actionType == ActionType.COPY)) {

					List<ZCAction> actions = zcView.getActionsList();
					ZCAction selectedAction = null;
					for (ZCAction action : actions) {
						if (action.getId().equals(
								getActivity().getIntent().getExtras()
										.getString("menuItemId", ""))) {
							selectedAction = action;
							break;
						}
					}
					// Each selected record fills the action's content template through
					// changeContentString, and records are separated by a blank line.
					StringBuilder overallContentString = new StringBuilder();
					for (int i = 0; i < selectedRecords.size(); i++) {
						String contentString = MobileUtil.changeContentString(zcView, selectedRecords.get(i),selectedAction.getContentString());
						overallContentString.append(contentString + "\n\n");
					}
					if (actionType == ActionType.SEND_AS_MAIL) {
						Intent testIntent = new Intent(Intent.ACTION_VIEW);
						// The body is the HTML content rendered to text and placed in the mailto
						// query with no recipient; without a mail app a toast is shown, and the
						// records reload either way.
						Uri data = Uri.parse("mailto:?subject=no Subject" + "&body="+ Html.fromHtml(overallContentString.toString()) + "&to=");
						testIntent.setData(data);
						try {

							startActivity(Intent.createChooser(testIntent, "Send mail..."));
						} catch (ActivityNotFoundException e) {

							Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
						}
						reload();

					} else if (actionType == ActionType.SEND_AS_MESSAGE) {

						Intent intentsms = new Intent(Intent.ACTION_VIEW);
						intentsms.setData(Uri.parse("sms:"));
						// The sms body goes in the sms_body extra instead of the URI.
						intentsms.setType("vnd.android-dir/mms-sms");
						intentsms.putExtra("sms_body", overallContentString.toString());
						try {
							startActivity(Intent.createChooser(intentsms, "SMS.."));

						} catch (ActivityNotFoundException e) {
							Toast.makeText(getActivity(), "There are no sms clients installed.", Toast.LENGTH_SHORT).show();
						}
						reload();

					} else if (actionType == ActionType.SHARE_ON_WHATSAPP) {

						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("text/plain");
						// The intent is limited to one fixed package, so the chooser lists only
						// that app when it is installed.
						i.setPackage("com.whatsapp");
						i.putExtra(android.content.Intent.EXTRA_TEXT, overallContentString.toString());
						try {
							startActivity(Intent.createChooser(i, "Share using"));
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getActivity(), "There is no watsapp installed.", Toast.LENGTH_SHORT).show();
						}
						reload();
					} else if (actionType == ActionType.SHOW_NATIVE_SHARE_WIDGET) {

						final Intent i = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
						i.setType("multipart/mixed");
						i.putExtra(android.content.Intent.EXTRA_TEXT, overallContentString.toString());
						// The content is saved as a timestamped .txt entry appended to the static
						// MobileUtil.urlAndLocalPathToStoreIt list. Every entry then in that list,
						// not just the new one, becomes a file URI under external storage.
						MCDownloadFilesTemplateForSharing saveContentString = new MCDownloadFilesTemplateForSharing(null, MobileUtil.getPhotoFileDownloadLocation(getContext().getApplicationContext()) +System.currentTimeMillis() +".txt",overallContentString.toString(), null);
						MobileUtil.urlAndLocalPathToStoreIt.add(saveContentString);
						final ArrayList<Uri> uris = new ArrayList<Uri>();
						for (int pathList = 0; pathList < MobileUtil.urlAndLocalPathToStoreIt.size(); pathList++) {
							String localPath = MobileUtil.urlAndLocalPathToStoreIt.get(pathList).getLocalPathToStore();
							String path = Environment.getExternalStorageDirectory().toString();
							Uri pngUri = Uri.fromFile(new File(path, localPath));
							uris.add(pngUri);
						}
						i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
						try {										
							PackageManager pm = getContext().getPackageManager();
							// Lists every app that can take the multi-file intent, building one
							// label-to-icon map per app in the same order as listOfApps, so the
							// dialog index which maps back to the right ResolveInfo.
							final List<ResolveInfo> listOfApps = pm.queryIntentActivities(i, PackageManager.GET_META_DATA);
							List<HashMap<String, Drawable>> appslist = new ArrayList<HashMap<String, Drawable>>();										
							for (ResolveInfo ri : listOfApps) {
								ActivityInfo activityInfo = ri.activityInfo;
								String appName = ri.loadLabel(pm).toString();									
								Drawable appIcon = ri.loadIcon(pm);
								HashMap<String, Drawable> hashMap = new HashMap<String, Drawable>();
								hashMap.put(appName, appIcon);
								appslist.add(hashMap);
							}
							AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
							alertBuilder.setTitle("Share using");										
							DialogInterface.OnClickListener	listener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {										
									ResolveInfo info = listOfApps.get(which);
									// The chosen app's package is pinned on the intent, and the
									// download task fetches the listed files before sharing; the
									// last argument says whether that app gets the content as a
									// file.
									i.setPackage(info.activityInfo.packageName);
									MCFilesDownloadTask downloadTask = new MCFilesDownloadTask(getActivity(), MobileUtil.urlAndLocalPathToStoreIt);
									downloadTask.setIntentForSharingAction(i, -1, MobileUtil.checkWhetherSelectedAppShouldAddShareContentAsFile(getActivity(), info.activityInfo.packageName));
									downloadTask.execute();
								}
							};
							alertBuilder.setAdapter(new ShareActionAppListAdapter(getActivity(), appslist), listener);
							final AlertDialog alertDialog = alertBuilder.create();
							alertDialog.show();
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getActivity(), "There are no share clients installed.", Toast.LENGTH_SHORT).show();
						}
					}else if(actionType == ActionType.COPY)
					{
						// The joined content goes to the clipboard as plain text, and the records
						// then reload.
						ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("label",overallContentString.toString());
						clipboard.setPrimaryClip(clip);
						Toast.makeText(getActivity(), "Content copied", Toast.LENGTH_LONG).show();
						reload();
					}	
				}
				String messageToDisplay = null;
				if (response != null) {	
					if (response.isError()) {
						// Error status text after the first comma is shown, so "1,Failed" shows
						// "Failed". With no comma, indexOf gives -1 and the whole status is shown.
						messageToDisplay = response.getStatus().substring(response.getStatus().indexOf(",") + 1);
					} else {
						String successMessage = response.getSuccessMessage();
						if(!successMessage.trim().equals("")){
							messageToDisplay = successMessage.trim();
						}else{
							
							if(response.getActionsSuccessMessage().equals(""))
							{
								// Built from the action type name: DELETE gives "Records deleted
								// successfully", DUPLICATE "Records duplicated successfully".
								messageToDisplay = "Records " + actionType.toString().toLowerCase() + "d successfully";
							}
							else
							{
								messageToDisplay = response.getActionsSuccessMessage();
							}
							// When the response carries an open-URL value, that URL opens and no
							// message is shown; MobileUtil's open-URL flag is set before opening.
							if(!response.isError()){
								MobileUtil.setOpenURLValueCustomAction(false);
								if(response.getOpenURLValueForCustomAction() != null && !response.getOpenURLValueForCustomAction().isEmpty())
								{
									messageToDisplay = null;
									String openURLValue = response.getOpenURLValueForCustomAction();
									MobileUtil.setOpenURLValueCustomAction(true);
									openUrl(openURLValue);
								}
							}							
						}
					}
				}
				if(messageToDisplay != null){
					final AlertDialog alertDialog = MobileUtil.showAlertDialog(getActivity(), messageToDisplay, "");
					alertDialog.setCancelable(false);
					alertDialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							
							// On dismissal, a successful response either opens its URL or reloads
							// the records; an error response only closes the dialog.
							if(response != null && !response.isError()){
								MobileUtil.setOpenURLValueCustomAction(false);
								if(response.getOpenURLValueForCustomAction() != null && !response.getOpenURLValueForCustomAction().isEmpty())
								{
									String openURLValue = response.getOpenURLValueForCustomAction();
									MobileUtil.setOpenURLValueCustomAction(true);
									openUrl(openURLValue);
								}
								else
								{
									reload();
								}
							}
							alertDialog.dismiss();
						}
					});
				}
			}
		}
		// These listeners are attached after every completion; todayTextView and monthYearLayout
		// stay null until the state 1 branch finds them.
		if (todayTextView != null) {

			todayTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (recyclerAdapter != null) {
						recyclerAdapter.scrollToToday();
					}

				}
			});
		}
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (recyclerAdapter != null) {
					recyclerAdapter.createDatePickerDialog();
				}
				
			}
		};
		
		// Tap and long press both open the date picker. Returning false leaves the long press
		// unconsumed.
		View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (recyclerAdapter != null) {
					recyclerAdapter.createDatePickerDialog();
				}
				return false;
			}
		};
		
		if (monthYearLayout != null) {

			monthYearLayout.setOnClickListener(onClickListener);
			monthYearLayout.setOnLongClickListener(onLongClickListener);
		}
	}
	
	/***************************************************
	 * displayAlertDialogForAction(): To show messages to the user for the actions like delete, duplicate etc
	 * @param successMessage : The success message which has to be displayed inside the alert dialog 
	***************************************************/
	private void displayAlertDialogForAction(String successMessage) {
		// Errors show the status text after its first comma and re-enable the menu. Success shows
		// the given message, rebuilds the list when tapped, and closes on its own after the
		// response's duration.
		if(response.isError())	
		{		
			AlertDialog alertDialog = 
					MobileUtil.showAlertDialog(getActivity(), response.getStatus().substring(response.getStatus().indexOf(",") + 1), "");
			TextView messageText = (TextView) alertDialog.findViewById(R.id.textViewDialogMessageOneBtn);
			messageText.setGravity(Gravity.CENTER);
			enableActions();
		}
		else {
			final AlertDialog alertDialog = 
					MobileUtil.showAlertDialog(getActivity(), successMessage, "");
			TextView messageText = (TextView) alertDialog.findViewById(R.id.textViewDialogMessageOneBtn);
			messageText.setGravity(Gravity.CENTER);
			alertDialog.setCancelable(false);
			// display alert dialog to the user
			alertDialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View arg0) {		
					buildAdapterForList(MobileUtil.getCurrentCalObject().getTime());				
					alertDialog.dismiss();
				}
			});			
			MobileUtil.dismissAlertDialogForSuccessMsg(alertDialog, response.getActionsSuccessMessageDuration(), getActivity());
		}
	}
	

	/***************************************************
	 * onOptionsItemSelected(): Here we handle the menu clicked
	***************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is passed to the host activity.
		if (item.getItemId() == android.R.id.home) {
			getActivity().onOptionsItemSelected(item);
		} else if(item.getItemId()==ADD) { 
			
				
				// DATE fields get "dd-MMM-yyyy" and DATE_TIME fields "dd-MMM-yyyy HH:mm:ss", in
				// the US locale so month abbreviations stay English.
				DateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
				DateFormat dateTimeFormatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
				Intent intent = new Intent(getActivity(), FormActivity.class);
				intent.putExtra("FORM_ENTRY_TYPE", 2);
				intent.putExtra("START_DATE_FIELD", zcView.getStartDateField().getFieldName());
				intent.putExtra("END_DATE_FIELD", zcView.getEndDateField().getFieldName());
				// Start and end dates are prefilled from the shared calendar; a field of any other
				// type gets no extra.
				if(zcView.getStartDateField().getType() == FieldType.DATE)
				{
					
					intent.putExtra("CAL_SELECTED_STARTDATE", dateFormatter.format(MobileUtil.getCurrentCalObject().getTime()));

				}else if(zcView.getStartDateField().getType() == FieldType.DATE_TIME) {
					
					intent.putExtra("CAL_SELECTED_STARTDATE", dateTimeFormatter.format(MobileUtil.getCurrentCalObject().getTime()));
	
				}
				if(zcView.getEndDateField().getType() == FieldType.DATE)
				{
					
					intent.putExtra("CAL_SELECTED_ENDDATE", dateFormatter.format(MobileUtil.getCurrentCalObject().getTime()));
	
				}else if(zcView.getEndDateField().getType() == FieldType.DATE_TIME) {
					
					intent.putExtra("CAL_SELECTED_ENDDATE", dateTimeFormatter.format(MobileUtil.getCurrentCalObject().getTime()));
	
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// Started through the activity, so the result goes to the activity's
				// onActivityResult, not this fragment's.
				getActivity().startActivityForResult(intent,REQUEST_CODE_ADDRECORD);

		}else if(item.getItemId() == R.id.icon_calender_or_list || item.getItemId() == LIST){
			// Switching to the list layout replaces this fragment in fragment_place with
			// CalendarListFragment.
			MobileUtil.setFlagCal(false);
			MobileUtil.toggleChkLst(0);
			FragmentTransaction ft;
			ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_place, new CalendarListFragment()).commit();
		}
		else if(item.getItemId() != R.id.action_overflow_formlisting){
			ZCAction action;
			ZCRecordAction navigationMenuAction=null;
			if(zcView.getNavigationMenuAction()!=null)
				navigationMenuAction = zcView.getNavigationMenuAction();
			if(navigationMenuAction.isRevealFirstAction())
			{
				action = navigationMenuAction.getActions().get(item.getOrder());
			}else
			{
				action = navigationMenuAction.getActions().get(item.getOrder() -  1);
			}
			MobileUtil.executeAction(getActivity(),action, recordPosition, -1, -1, listCalRec,zcView,true);
		}
		return true;
	}

	@Override
	public Context getContext() {
		// Returns the host activity, so callers get null once the fragment is detached.
		return getActivity();
	}
	
	/***************************************************
	 * doInBackground(): Perform long run tasks for the states in this method. Invoked automatically by the AsyncTask
	***************************************************/
	@Override
	public void doInBackground() throws ZCException, CloneNotSupportedException {

		// For an accessed component, the current application's section list is loaded when both
		// its link name and owner are non-empty; otherwise the case is reported as an unsupported
		// URL.
		if(isAccessedComponent){
			ZCApplication zcApplication = ZOHOCreator.getCurrentApplication();
			if(zcApplication != null && zcApplication.getAppLinkName() != null && zcApplication.getAppOwner() != null && zcApplication.getAppLinkName().length() > 0 && zcApplication.getAppOwner().length() > 0){
				ZOHOCreator.setCurrentSectionList(ZOHOCreator.getSectionList(zcApplication, false, MobileUtil.isZohoBoxApp(getActivity())));
			}else{
				ZOHOCreator.submitUnsupportedUrl("Applinkname and appowner empty inside CalendarFragment..");
			}
		}
		if(doSync){
			doSync = false;
		}
		// The first load fetches the view only when none is held yet; with a view already set,
		// state 1 does no background work.
		if(state == 1 && this.zcView == null)
		{
			if(isFromCached)
			{
					ZOHOCreator.getCurrentComponent().setOfflineStoredTableName("zc_"+ ZOHOCreator.getCurrentComponent().getAppOwner() + "_" +
							ZOHOCreator.getCurrentComponent().getAppLinkName() + "_" + 
							ZOHOCreator.getCurrentComponent().getComponentLinkName() + "_cache");
				
			}	
			// Network availability decides whether loading may go online; the loaded view is read
			// back from the framework's current view.
			ZOHOCreator.loadSelectedView(MobileUtil.isNetworkAvailable(getActivity()), isFromCached);		
			this.zcView = ZOHOCreator.getCurrentView();
			monthEvents=zcView.getEventRecordsMap();
		}
		else if(state == 6)
		{
			if(isFromCached)
			{
				ZOHOCreator.getCurrentComponent().setOfflineStoredTableName("zc_"+ ZOHOCreator.getCurrentComponent().getAppOwner() + "_" +
						ZOHOCreator.getCurrentComponent().getAppLinkName() + "_" + 
						ZOHOCreator.getCurrentComponent().getComponentLinkName() + "_cache");
			}
			
			this.zcView = ZOHOCreator.getCurrentView();
			// Offline-stored views load more without network; online non-offline views load with
			// it. Otherwise the method returns early and leaves monthEvents as it was.
			if (this.zcView != null && this.zcView.isStoredInOffline()) {
				this.zcView.loadMore(false, isFromCached);

			} else {
				if (this.zcView != null && MobileUtil.isNetworkAvailable(getActivity()) && !this.zcView.isStoredInOffline()) {
					this.zcView.loadMore(MobileUtil.isNetworkAvailable(getActivity()), isFromCached);

				} else {
					return;
				}
			}
			
			this.zcView = ZOHOCreator.getCurrentView();
			monthEvents=zcView.getEventRecordsMap();
		}
		else if(state == 3)
		{
			// Record IDs come from recordPosition. Records reload only on success, but the month's
			// events are fetched again for cal either way.
			List<Long> recordIDs = MobileUtil.getRecordIdsForAction(this.zcView, recordPosition);
			response = this.zcView.deleteRecords(recordIDs,MobileUtil.isNetworkAvailable(getActivity()));
			if(!response.isError())
			this.zcView.reloadRecords(MobileUtil.isNetworkAvailable(getActivity()), false);
			monthEvents=zcView.loadCalendarRecords(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR),isFromCached);


		}
		else if(state == 13)
		{
			List<Long> recordIDs = MobileUtil.getRecordIdsForAction(this.zcView, recordPosition);
			response = this.zcView.customAction(customActionId, recordIDs);
			if(!response.isError())
			this.zcView.reloadRecords(MobileUtil.isNetworkAvailable(getActivity()), false);
			monthEvents=zcView.loadCalendarRecords(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR),isFromCached);

		}
		else if(state == 4)
		{
			List<Long> recordIDs = MobileUtil.getRecordIdsForAction(this.zcView, recordPosition);
			response = this.zcView.duplicateRecords(recordIDs);
			if(!response.isError())
			this.zcView.reloadRecords(MobileUtil.isNetworkAvailable(getActivity()), false);
			monthEvents=zcView.loadCalendarRecords(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR),isFromCached);

		}
		else if(state == 9 || state == 7 || state == 10)
		{
			
			this.zcView = ZOHOCreator.getCurrentView();
			// The STORED_VIEW extra forces the view offline and loads without network.
			if(getActivity().getIntent().getBooleanExtra("STORED_VIEW", false))
			{
				 zcView.setStoredInOffline(true);
				 resultRecords  = zcView.getReloadRecords(false,isFromCached);
				 
			}
			else
			{
				resultRecords  = zcView.getReloadRecords(MobileUtil.isNetworkAvailable(getActivity()),isFromCached);
			}
			 monthEvents=zcView.loadCalendarRecords(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR),isFromCached);

			
		}
		else if(state == 5)
		{
			if (this.zcView != null) 
			{
				this.zcView.reloadRecords(MobileUtil.isNetworkAvailable(getActivity()), false);
			} 
			monthEvents=zcView.loadCalendarRecords(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR),isFromCached);

		}
		
		else if(state == 11)
		{
			
			resultRecords  = MobileUtil.getRecords(this.zcView);
			// Updates the switch field of the record at recordPosition in the current records.
			ZOHOCreator.onUpdateSwitchField(this.zcView , resultRecords.get(recordPosition), MobileUtil.isNetworkAvailable(getActivity()));
		}
		else if(state == 12)
		{
			List<ZCComponent> selComponents  = new ArrayList<ZCComponent>();
			selComponents.add(ZOHOCreator.getCurrentComponent());
			// Sends "disable" when notifications are on and "enable" when they are off.
			if(!zcView.isNotificationEnabled())
			{
				ZOHOCreator.enablePushNotificationForComp(selComponents, zcView.getAppLinkName(), zcView.getAppOwner(), "enable");
			}
			else
			{
				ZOHOCreator.enablePushNotificationForComp(selComponents, zcView.getAppLinkName(), zcView.getAppOwner(), "disable");
			}
			
		}
		else if(state == RELOADFORADD)
		{
			zcView.reloadRecords(MobileUtil.isNetworkAvailable(getContext()),isFromCached);
			monthEvents=zcView.loadCalendarRecords(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR),isFromCached);

		}
		else if(state == LINK_NAME_ERROR)
		{
			// drop the cached section list and look the component up again by its display name
			File f = new File(getActivity().getFilesDir().getPath() + "/sections_"
					+ ZOHOCreator.getCurrentApplication().getAppOwner() + "_"
					+ ZOHOCreator.getCurrentApplication().getAppLinkName() + "List.xml");
			// The file deleted is filesDir + "/sections_" + owner + "_" + app link name +
			// "List.xml", so the next load fetches sections again.
			if(f.exists())
			{
				f.delete();
			}
			List<ZCSection> sections = ZOHOCreator.loadSelectedApplication(ZOHOCreator.getCurrentApplication(), false, MobileUtil.isZohoBoxApp(getActivity()));
			for(int i = 0; i < sections.size(); i++)
			{
				ZCSection section = sections.get(i);
				List<ZCComponent> components = section.getComponents();
				String compDispName = ZOHOCreator.getCurrentComponent().getComponentName();
				for(int j = 0; j < components.size(); j++)
				{
					ZCComponent zccomp = components.get(j);
					// && binds tighter than ||, so a component matches when its name contains the
					// current component's name and either the held view has report type 2 or the
					// component type is "calendar". The first match wins and ends the search.
					if((this.zcView != null && this.zcView.getReportType() == 2 || zccomp.getType().equals("calendar"))
							&& zccomp.getComponentName().contains(compDispName))
					{
						ZOHOCreator.setCurrentComponent(zccomp);
						isZCComponentObtained = true;
						return;
					}
				}
			}
		}
		else if (state == 20) {
			// Sections are loaded only with a non-empty app link name and owner; otherwise
			// zcSections keeps its old value.
			if (appLinkName != null && appOwnerName != null
					&& appLinkName.length() > 0
					&& appOwnerName.length() > 0) {
				zcSections = ZOHOCreator.getSectionList(appLinkName,
						appOwnerName, false,
						MobileUtil.isZohoBoxApp(getContext()));
			} else {
				ZOHOCreator
						.submitUnsupportedUrl("Applinkname and appowner empty inside formActivity isAccessedcomp Open url load sections state..");
			}
		}else if(state == LOAD_DATE || state == RELOAD)
		{
			// Date moves and plain reloads only fetch the events of cal's month and year.
			monthEvents=zcView.loadCalendarRecords(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR),isFromCached);
		
		}
		else if(state == 1003)
		{
			// The selected records are registered for bulk edit before the form is loaded for
			// them.
			ZOHOCreator.setCurrentBulkEditRecords(selectedRecords);
			ZOHOCreator.loadFormForBulkEditRecords();
		}
		
		else if (state == 1002) {

			// response is cleared first, so action types other than delete, duplicate and custom
			// action leave it null. The local zcView here hides the field and is the framework's
			// current view.
			response = null;

			List<Long> recordIds = new ArrayList<Long>();

			for (int i = 0; i < selectedRecords.size(); i++)
				recordIds.add(selectedRecords.get(i).getRecordId());
			ZCView zcView = ZOHOCreator.getCurrentView();

			if (action != null && action.getType() == ActionType.DELETE)
				response = zcView.deleteRecords(recordIds, MobileUtil.isNetworkAvailable(getContext()));
			else if (action != null && action.getType() == ActionType.DUPLICATE)
				response = zcView.duplicateRecords(recordIds);
			else if(action != null && action.getType() == ActionType.CUSTOM_ACTION)
				response = zcView.customAction(customActionId, recordIds);
		}
		
	}
	
	
	protected void setNextMonth() {
		// December wraps to January of the next year on day 1; any other month moves forward by
		// one and keeps its day.
		if (cal.get(Calendar.MONTH) == cal.getActualMaximum(Calendar.MONTH)) {
			cal.set((cal.get(Calendar.YEAR) + 1), cal.getActualMinimum(Calendar.MONTH), 1);
		} else {
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
		}
	}

	
	protected void setPreviousMonth() {
		// January wraps to December of the previous year on day 1; any other month moves back by
		// one and keeps its day.
		if (cal.get(Calendar.MONTH) == cal.getActualMinimum(Calendar.MONTH)) {
			cal.set((cal.get(Calendar.YEAR) - 1), cal.getActualMaximum(Calendar.MONTH), 1);

		} else {
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);

		}

	}
	
	/***************************************************
	 * onCreateOptionsMenu(): To display the menu
	***************************************************/
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { 			
		super.onCreateOptionsMenu(menu, inflater);
		// Outside box-app mode, every item stays hidden until showMenu runs after the load. In
		// box-app mode the menu must have at least two items, since the second one's submenu is
		// taken.
		if(!MobileUtil.isZohoBoxApp(getActivity()))
		{
			inflater.inflate(R.menu.view, menu);	
			this.menu = menu;
			hideMenu();
		}
		else
		{
			inflater.inflate(R.menu.navigation_menu, menu);
			this.menu = menu;
			MenuItem menuItem=menu.getItem(1);
			subMenu=menuItem.getSubMenu();
			if(ZOHOCreator.getCurrentView()!=null)
				MobileUtil.addMenuOptions(menu, getActivity(), recordPosition, listCalRec,subMenu,popup,action);
			
			
		}
		
	}
		

	public void buildAdapterForList(Date selDate){
		
		// Looks up the day's records first by matching toString of the keys, then by exact key; a
		// day with neither stays an empty list.
		List<ZCRecord> zcRecords = new ArrayList<ZCRecord>();
		for(Date d:monthEvents.keySet()){
			if(d.toString().equals(selDate.toString()))
			{
				zcRecords=monthEvents.get(d);
				break;
			}
			
		}

		
		 if(monthEvents.containsKey(selDate))
		{
			 zcRecords=monthEvents.get(selDate);
		}
		
		 new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		 RelativeLayout headerView=(RelativeLayout) calView.findViewById(R.id.headerview);
		int themeColor=MobileUtil.getThemeColor(getActivity());
	 	// A calendar background color starting with "#" overrides the theme color on the header.
	 	if(ZCTheme.getCalendarFreeScrollViewBackgroundColor().startsWith("#")) {
	 		themeColor = Color.parseColor(ZCTheme.getCalendarFreeScrollViewBackgroundColor());
	 	}
	 	headerView.setBackgroundColor(themeColor);
		// With no records, the list is hidden, its click listener removed, and the empty text
		// shown.
		if(zcRecords.isEmpty())
		{
			new ArrayList<String>().add("");
			Rect rectangle = new Rect();
			Window window = getActivity().getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			int top = rectangle.top;
			listCalRec.setVisibility(View.GONE);
			listCalRec.setOnItemClickListener(null);
			noRecordsAvailableTextView.setVisibility(View.VISIBLE);
		}
		else{

			listCalRec.setVisibility(View.VISIBLE);
				// A new adapter is built on every call, so the list always reflects the records
				// for selDate.
				viewAdapter = new MCRecordListAdapter(getActivity(), zcRecords, zcView,null, null, MobileUtil.constructRow(zcView, getActivity()));
				listCalRec.setAdapter(viewAdapter); 
			noRecordsAvailableTextView.setVisibility(View.GONE);
			// Row clicks open the record summary only outside box-app mode. Position 0 is the
			// header view, and rows holding the no-records layout are ignored.
			if (!MobileUtil.isZohoBoxApp(getActivity())) {
				listCalRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						if(position > 0 && view.findViewById(R.id.norecordslayout) == null){
						
						Intent intent = new Intent(getActivity(),
								RecordsSummaryActivity.class);
						intent.putExtra("POSITION", position);
						intent.putExtra("RECID", ((ZCRecord)viewAdapter.getItem(position-1)).getRecordId());
						intent.putExtra("FROM", "CAL");							
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						getActivity().startActivityForResult(intent, REQUEST_CODE);
					}
					}
				
				});
			}				 

		
		}
		// The date strip is told to redraw once the list changes.
		if(recyclerView != null && recyclerAdapter != null){
			
			recyclerAdapter.notifyDataSetChanged();
		}
	}
	
	public void notifyMonthFrag(){
		// Reloads the month's events for cal without a crouton.
		state = RELOAD;
		calTask = new ZCAsyncTask( this);
		setShowCrouton(false);
		calTask.execute();
	}
	
	public void notifyRecordsForAdd(){	
		
		state = RELOADFORADD;
		calTask = new ZCAsyncTask( this);
		setShowCrouton(false);
		// Loader type 999 is set before this reload after an add.
		MobileUtil.setLoaderType(999);
		calTask.execute();
	}	
	
		private Date getDateForListView(){
		// Returns the start of today when cal is in the current month and year, or else the start
		// of the 1st of cal's month.
		GregorianCalendar calChk = (GregorianCalendar) GregorianCalendar.getInstance();
		GregorianCalendar g = (GregorianCalendar) cal.clone();
		if (cal.get(Calendar.MONTH) == calChk.get(Calendar.MONTH) &&
				cal.get(Calendar.YEAR) == calChk.get(Calendar.YEAR)){
			g.set(Calendar.DATE, calChk.get(Calendar.DATE));
		}
		else{
			g.set(Calendar.DATE, 1);
		}
		g.set(Calendar.HOUR_OF_DAY,0);
		g.set(Calendar.MINUTE, 0);
		g.set(Calendar.SECOND, 0);
		g.set(Calendar.MILLISECOND, 0);
		
		return g.getTime();	
	}

	/***************************************************
	 * setProgressBarId(): Sets progress bar id to this instance
	 * @param progressBarId : progressBarId of the instance
	***************************************************/
	@Override
	public void setProgressBarId(int progressBarId) {
		this.progressBarId = progressBarId;		
	}

	/***************************************************
	 * getProgressBarId(): Returns progress bar id
	 * @return : progressBarId of the instance
	***************************************************/
	@Override
	public int getProgressBarId() {
		return progressBarId;
	}

	/***************************************************
	 * getFragmentView(): Returns a View
	 * @return : View of the instance
	***************************************************/
	public View getFragmentView() {
		return calView;
	}
	
	/***************************************************
	 * setReloadPageId(): Sets reload page id to this instance
	 * @param reloadPageId : reloadPageId of the instance
	***************************************************/
	@Override
	public void setReloadPageId(int reloadPageId) {
		this.reloadPageId = reloadPageId;		
	}

	/***************************************************
	 * getReloadPageId(): Returns reload page id
	 * @return : reloadPageId of the instance
	***************************************************/
	@Override
	public int getReloadPageId() {
		return reloadPageId;
	}

	/***************************************************
	 * setShowCrouton(): Sets Show Crouton id to this instance
	 * @param isShowCrouton : isShowCrouton of the instance
	***************************************************/
	@Override
	public void setShowCrouton(boolean isShowCrouton) {
		this.isShowCrouton = isShowCrouton;
	}

	/***************************************************
	 * getShowCrouton(): Returns isShowCrouton
	 * @return : isShowCrouton of the instance
	***************************************************/
	@Override
	public boolean getShowCrouton() {
		return isShowCrouton;
	}

	private void setTitleForCalendar() {
	}
	

	public void disableActions(){
		// Requires the options menu to exist; enableActions, hideMenu and showMenu have the same
		// requirement.
		for(int i = 0; i < menu.size(); i++){
			menu.getItem(i).setEnabled(false);
		}
	}
	
	private void enableActions(){
		for(int i = 0; i < menu.size(); i++){
			menu.getItem(i).setEnabled(true);
		}		
	}
	
	public void hideMenu(){
		for(int i = 0; i < menu.size(); i++){
			menu.getItem(i).setVisible(false);
		}		
	}

	public void showMenu(){
		for(int i = 0; i < menu.size(); i++){
			// Item 1 stays hidden when the navigation menu action does not reveal its first
			// action; every other item is shown.
			if(i==1&&zcView!=null&&zcView.getNavigationMenuAction()!=null&&!zcView.getNavigationMenuAction().isRevealFirstAction())
			{
				menu.getItem(i).setVisible(false);
			}
			else {
				menu.getItem(i).setVisible(true);
			}
		}		
	}
		
	public ZCAsyncTask getCurrentTask(){
		return calTask;
	}
	
	public void setState(String linkNameError){
		// Only the exact text "LINK_NAME_ERROR" changes state; any other value leaves it
		// unchanged.
		if(linkNameError.equals("LINK_NAME_ERROR"))
		state = LINK_NAME_ERROR;
	}
	
	public void setState(int state){
		this.state = state;
	}
	
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
	    // An existing entry for the key is never replaced.
	    if (getBitmapFromMemCache(key) == null) {
	        mMemoryCache.put(key, bitmap);
	    }
	}

	public Bitmap getBitmapFromMemCache(String key) {
	    return mMemoryCache.get(key);
	}
   
	public static LruCache<String, Bitmap> getCacheBitmaps(){
		return mMemoryCache;	
	}
	
	public int getCacheSize(){
		// Reports the cache's total size in kilobytes, as measured by sizeOf, rather than an entry
		// count.
		return mMemoryCache.size();
	}
	
	/***************************************************
	 * executeOnClickAction(): Method which executes when onClick event is clicked
	 * @param position :int value of the record position
	 * @param parentView :View object of the Parent view
	 * @param onTapRecordAction : ZCRecordAction object 
	 * @param groupPosition :int value of the group position
	***************************************************/
	void executeOnClickAction(int position, View parentView, ZCRecordAction onTapRecordAction,int groupPosition) {
		this.recordPosition = position;
		
		if(onTapRecordAction != null)
		{
			RecordActionType actionType = onTapRecordAction.getRecordActionType();
			// Only a SHOW_HEADER_OR_PERFORM_ACTION tap with exactly one action runs it; any other
			// tap only stores the position.
			if(actionType == RecordActionType.SHOW_HEADER_OR_PERFORM_ACTION)	
			{
				if(onTapRecordAction.getActions().size() == 1)
				{
					ZCAction performAction = onTapRecordAction.getActions().get(0);
					executeAction(performAction,recordPosition,groupPosition);
						
				}
			}
		}
	}
	
	/***************************************************
	 * executeAction(): Performs the given record action
	 * @param action :ZCAction object to perform
	 * @param position :int value of the record position
	 * @param groupPosition :int value of the group position
	***************************************************/
	
	private void executeAction(ZCAction action,int position,int groupPosition) {
		ActionType type = action.getType();
		Intent intent;
		switch (type) {
			case EDIT:						
								
				intent = new Intent(getActivity(),FormActivity.class);
				intent.putExtra("recordposition", recordPosition);
				// The first record ID for the position becomes RECORDLINKID; the form opens in
				// entry type 3 with request code 16.
				List<Long> recordIds = MobileUtil.getRecordIdsForAction(zcView, recordPosition);
				intent.putExtra("RECORDLINKID", recordIds.get(0).longValue());
				intent.putExtra("FORM_ENTRY_TYPE", 3);
				intent.putExtra("ISFORMSUBFORM", false);
				startActivityForResult(intent, REQUEST_CODE_EDITRECORD);
				break;
			case DELETE:	
				final AlertDialog alertDialog = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(getActivity(), "", getResources().getString(R.string.do_u_want_to_delete_this_record), getResources().getString(R.string.ok));
				alertDialog.findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View arg0) {
						calTask = new ZCAsyncTask( CalendarWeekViewFragment.this);
						
						setShowCrouton(true);							
						state = 3;
						// The progress bar and disabled menu appear only when online, but the
						// delete task runs either way.
						if (MobileUtil.isNetworkAvailable(getActivity())) {
							if (getActivity() instanceof CalenderActivity) 
							{
								((CalenderActivity)getActivity()).showActionProgressBar(getResources().getString(R.string.deleting));
							}
							else if (getActivity() instanceof ComponentsInBottomBarActivity) 
							{
								((ComponentsInBottomBarActivity)getActivity()).showActionProgressBar(getResources().getString(R.string.deleting));
							}
							disableActions();
						}
						calTask.execute();
						alertDialog.dismiss();
					}			
				});
				break;
			case DUPLICATE:
				final AlertDialog alertDialogForDuplicate = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(getActivity(), "", getResources().getString(R.string.do_u_want_to_duplicate_this_record), getResources().getString(R.string.ok));
				alertDialogForDuplicate.findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View arg0) {
						calTask = new ZCAsyncTask( CalendarWeekViewFragment.this);
						
						setShowCrouton(true);	
						state = 4;
						// Same flow as delete, but with state 4 and the duplicating text.
						if (MobileUtil.isNetworkAvailable(getActivity())) {
							if (getActivity() instanceof CalenderActivity) 
							{
								((CalenderActivity)getActivity()).showActionProgressBar(getResources().getString(R.string.duplicating));
							}
							else if (getActivity() instanceof ComponentsInBottomBarActivity) 
							{
								((ComponentsInBottomBarActivity)getActivity()).showActionProgressBar(getResources().getString(R.string.duplicating));
							}
							disableActions();
						}
						calTask.execute();
						alertDialogForDuplicate.dismiss();
					}			
				});
				break;

			case RECORD_SUMMARY:					
				
				
				// Views with several tabs, or a single tab whose layout type is not 2, open the
				// summary for a result; the single layout-2 tab case opens it plainly, with the
				// user and FROM set to VIEW.
				if(zcView.getZCTabs().size()>1||(zcView.getZCTabs().size()==1&&zcView.getZCTabs().get(0).getTabLayoutType()!=2))
				{
					intent =	new Intent(getActivity(), RecordsSummaryActivity.class);
				int posi=position;
				// For grouped rows, the flat position is position - 1 plus the sizes of every
				// group before groupPosition. Position 2 in group 1, after a group of 3, gives 1 +
				// 3 = 4.
				if(zcView.isGrouped()&&groupPosition!=-1)
				{
					posi=position-1;
					for(int i=0;i<groupPosition;i++)
					{
						int grouprecSize=(zcView.getGroups().get(i)).getGroupRecords().size();
						posi=posi+grouprecSize;
						
					}
					intent.putExtra("ISGROUPED", true);
				}
				intent.putExtra("POSITION", posi);

				startActivityForResult(intent, REQUEST_CODE);
					
				}
				else
				{
					Intent intent2 = new Intent(getActivity(), RecordsSummaryActivity.class);
					Bundle mBundle = new Bundle();							
					mBundle.putParcelable("ZOHOUSER", zohoUser);
					intent2.putExtras(mBundle);
					intent2.putExtra("FROM", "VIEW");
					int posi=position;
					if(zcView.isGrouped()&&groupPosition!=-1)
					{
						posi= position-1;
					for(int i=0;i<groupPosition;i++)
					{
						int grouprecSize=(zcView.getGroups().get(i)).getGroupRecords().size();
						posi=posi+grouprecSize;						
					}
					intent2.putExtra("ISGROUPED", true);
				}
					intent2.putExtra("POSITION", posi);
					startActivity(intent2);

				}
				break;

			default:
				break;
		}
	}
	
	public SwipeMenuListView getListView(){
		return listCalRec;
	}
	
	int getGroupPosition() {
		return groupPosition;
	}
	

	int getChildPosition() {
		return childPosition;
	}
	
	public void onBackPressed() {
		// Does nothing when no task has been created; otherwise it cancels the task, returns
		// RESULT_CANCELED and finishes the host.
		if(calTask != null) {
			calTask.cancel(true);
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
		}				
	}	
	
	public Fragment getVisibleFragment(){
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();
		// Returns the first non-null visible fragment in the host's fragment manager, or null when
		// none is visible.
		for(Fragment fragment : fragments){
			if(fragment != null && fragment.isVisible())
				return fragment;
		}
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(MobileUtil.doCloseMenu && listCalRec!=null){
			if(zcView != null && zcView.isPadding()){
				// The swipe menu row is recordPosition + 1 because of the list's header view.
				listCalRec.vanishMenu(recordPosition+1);
			}else{
				listCalRec.vanishMenu(recordPosition+1);
			}
			MobileUtil.doCloseMenu = false;
		}
		// When the app's configuration differs from the system's, the system configuration is
		// applied as if it had just changed.
		if (MobileUtil.isAppConfigurationDifferentFromSystem(getActivity())) {
			onConfigurationChanged(Resources.getSystem().getConfiguration());
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		float currentFontScale = Settings.System.getFloat(getActivity().getContentResolver(), Settings.System.FONT_SCALE, 1);
		// Text-dependent parts are refreshed only when the system font scale changed since the
		// last check.
		if(currentFontScale != activityFontScale) {
			activityFontScale = currentFontScale;
			MobileUtil.changeDisplayMetricsForConfiguration(getActivity(), getResources().getConfiguration());
			MobileUtil.updateReloadPageFontSize((RelativeLayout)getFragmentView().findViewById(getReloadPageId()),getActivity());
			getActivity().invalidateOptionsMenu();
			if(noRecordsAvailableTextView != null) {
				noRecordsAvailableTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.empty_text_display_text));
			}
		}
		MobileUtil.changeDisplayMetricsForConfiguration(getActivity(), newConfig);
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		// The header menu is rebuilt to the current display width, and the list is rebuilt for the
		// shared date.
		recreateHeaderMenu();
	}
	
	private void recreateHeaderMenu(){
		if (ZOHOCreator.getCurrentView() != null) {
			// layoutButton is removed only when the list has at least one header view.
			if(listCalRec.getHeaderViewsCount() > 0)
				listCalRec.removeHeaderView(layoutButton);
			if(layoutButton!=null && listCalRec != null){
				MobileUtil.updateMenuLayout(layoutButton, zcView.getHeaderMenuAction(),
						getActivity(), listCalRec, zcView, getActivity().getWindowManager().getDefaultDisplay().getWidth(), -1, -1, -1, true);
				MobileUtil.getBannerView(layoutButton, zcView,getContext());
			}
			buildAdapterForList(MobileUtil.getCurrentCalObject().getTime());
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a canceled request 7, the bulk edit form, goes to the default handler; every other
		// result goes to MobileUtil.onActivityResultForCalendar.
		if(zcView != null && requestCode == 7 && resultCode == Activity.RESULT_CANCELED){
			super.onActivityResult(requestCode, resultCode, data);
		}else{
			MobileUtil.onActivityResultForCalendar(requestCode, resultCode, data, this, recordPosition, listCalRec);
		}
	}

	public Date getDateRecDisp()
	{
		return dateRecDisp;
	}

	public void setRecordPosition(int recordPosition) {
		this.recordPosition = recordPosition;
	}
	public void changeTitle(String month, String year)
	{
		// Requires the title views, which are found only in the state 1 branch.
		calendarMonthTitle.setText(month);
		calendarYearTitle.setText(year);
	}
	
	public void callBuildAdap(Calendar cal)
	{
		this.cal = cal;
		dateTextView.setText(MobileUtil.getDateDisplayValue(cal));
		// The month and the year are compared. When both match, the events
		// already in monthEvents serve the new date. Otherwise a LOAD_DATE task loads the month of
		// the new cal in the background, and onPostExecute rebuilds the list from the shared
		// calendar object.
		if(MobileUtil.getCurrentCalObject().getTime().getMonth() == cal.getTime().getMonth()
				&& MobileUtil.getCurrentCalObject().get(Calendar.YEAR) == cal.get(Calendar.YEAR)){
			MobileUtil.setCurrentCalObject(cal);
			buildAdapterForList(cal.getTime());
		}else{
			calTask = new ZCAsyncTask( this);      
			MobileUtil.setLoaderType(999);
			MobileUtil.setCurrentCalObject(cal);			
			state = LOAD_DATE;
			calTask.execute();
		}
		
	}
	 
	private String getDay(int day){
		String dayStr;
		// 0 maps to Sunday through 5 to Friday; any other value, including 6 or a negative number,
		// gives Saturday.
		switch (day) {
		case 0:
			dayStr = getResources().getString(R.string.sunday);
			
			break;
		case 1:
			dayStr = getResources().getString(R.string.monday);
			break;
		case 2:
			dayStr = getResources().getString(R.string.tuesday);
			break;
		case 3:
			dayStr = getResources().getString(R.string.wednesday);
			break;
		case 4:
			dayStr = getResources().getString(R.string.thursday);
			break;
		case 5:
			dayStr = getResources().getString(R.string.friday);
			break;
		default:
			dayStr = getResources().getString(R.string.saturday);
			break;
		}
		
		return dayStr;
	}
	
	public void showDateViewDisplay() {
		MobileUtil.showDateViewDisplay(dateTextView, dateLayout);
	}
	
	public void hideDateViewDisplay() {
		MobileUtil.hideDateViewDisplay(dateTextView, dateLayout);
	}
	
	public void setCustomId(long customActionId)
	{
		this.customActionId = customActionId;
	}

	public static void callBuildAdapter(Activity activity,Calendar selectedDate) {
		Fragment frag = null;
		// Finds the fragment in fragment_place of either host type and passes the date to a week
		// or day fragment; any other fragment ignores it.
		if(activity instanceof ComponentsInBottomBarActivity) {
			frag = ((ComponentsInBottomBarActivity)activity).getSupportFragmentManager().findFragmentById(R.id.fragment_place);
		}else if(activity instanceof CalenderActivity) {
			frag = ((CalenderActivity)activity).getSupportFragmentManager().findFragmentById(R.id.fragment_place);
		}
		if(frag instanceof CalendarWeekViewFragment) {
			((CalendarWeekViewFragment) frag).callBuildAdap(selectedDate);
		}else if(frag instanceof CalendarDayViewFragment) {
			((CalendarDayViewFragment) frag).callBuildAdap(selectedDate);
		}
	}

	public ZCComponent getCurrentZCComponent() {
		return zcComponent;
	}

	public void setCurrentTask(ZCAsyncTask calTask) {
		this.calTask = calTask;
	}

	public static void showOrHideDisplay(Activity activity, boolean isShow) {
		Fragment frag = null;
		boolean showDate = isShow;
		// Same lookup as callBuildAdapter, showing or hiding the date bar of the week or day
		// fragment.
		if(activity instanceof ComponentsInBottomBarActivity) {
			frag = ((ComponentsInBottomBarActivity)activity).getSupportFragmentManager().findFragmentById(R.id.fragment_place);
		}else if(activity instanceof CalenderActivity) {
			frag = ((CalenderActivity)activity).getSupportFragmentManager().findFragmentById(R.id.fragment_place);
		}
		if(frag instanceof CalendarWeekViewFragment) {
			if(showDate){
				((CalendarWeekViewFragment) frag).showDateViewDisplay();
			}else{
				((CalendarWeekViewFragment) frag).hideDateViewDisplay();
			}
		}else if(frag instanceof CalendarDayViewFragment) {
			if(showDate){
				((CalendarDayViewFragment) frag).showDateViewDisplay();
			}else{
				((CalendarDayViewFragment) frag).hideDateViewDisplay();
			}
		}
	
	}

	public void setValuesforOpenUrl(boolean isOpenUrlContainsPage, String openurl,
			String queryString, String compLinkName, String appLinkName,
			String appOwnerName, boolean showCrouton,int requestCode,String openUrlWindowType,boolean isOpenRecSummary) {

		this.isOpenUrlContainsPage = isOpenUrlContainsPage;
		// openurl goes to setState(String), so state changes only for the text LINK_NAME_ERROR;
		// the task then runs with whatever state holds.
		setState(openurl);
		this.queryString = queryString;
		this.compLinkName = compLinkName;
		this.appLinkName = appLinkName;
		this.appOwnerName = appOwnerName;		
		setShowCrouton(showCrouton);
		openUrlOtherAppRequestCode = requestCode;
		openUrlOtherAppWindowType = openUrlWindowType;
		this.isOpenRecSummary = isOpenRecSummary;
		
		calTask = new ZCAsyncTask( this);		
		calTask.execute();		
	}

	public BaseAdapter getAdapter() {
		return viewAdapter;
	}

	public ZCView getZcView() {
		return zcView;
	}

	public void setZcRecords(List<ZCRecord> zcRecords) {
		this.zcRecords = zcRecords;

	}
	private String fieldLinkName;
	public void setBulkActionMode(boolean bulkActionMode, ZCAction action, Long customActionId, String fieldLinkName) {
		this.action = action;
		this.customActionId = customActionId;
		this.fieldLinkName = fieldLinkName;
		// Switches the view into or out of bulk selection before the header and menu are
		// refreshed.
		if (zcView != null) {
			zcView.setBulkActionScreen(bulkActionMode);
		}
		if (layoutButton != null && zcView != null) {
			
			MobileUtil.updateMenuLayout(layoutButton, zcView.getHeaderMenuAction(), getContext(), listCalRec, zcView,listCalRec.getWidth(),-1,-1,-1,true);
			// The elevation is 4 dp in pixels; at density 2 it is 8 px. It is set only on API 21
			// and later.
			if (android.os.Build.VERSION.SDK_INT >= 21)
				layoutButton.setElevation(4 * scale);
		}
		getActivity().invalidateOptionsMenu();
		// The adapter is rebuilt from all the view's records, with this fragment passed in. If
		// there are none, the previous adapter is set again.
		zcRecords = MobileUtil.getRecords(zcView);
		if (zcRecords != null && !zcRecords.isEmpty()) {
			viewAdapter = new MCRecordListAdapter(getActivity(), zcRecords, zcView,this, null,
					MobileUtil.constructRow(zcView, getContext()));
		}
		listCalRec.setAdapter(viewAdapter);

	}
	
	public boolean actionMenuClickOperations(ZCAction action) {
		final ActionType actionType = action.getType();
		new ArrayList<ZCRecord>();
		
		
		// Captures the selected records before any branch; every branch uses this list.
		selectedRecords = getCheckedItems();
		if (actionType == ActionType.BULK_EDIT) {
			calTask = new ZCAsyncTask( this);			
			MobileUtil.setLoaderType(999);
			state = 1003;
			enableListAndMenuTouch(false);
			calTask.execute();


		} else if (actionType != null && (actionType == ActionType.DELETE || actionType == ActionType.DUPLICATE)) {

			// The confirmation names the lowercased action type and the number of selected
			// records; only the OK tap starts state 1002.
			final AlertDialog alertDialog = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(getActivity(),
					"",
					getString(
							R.string.confirm_action_on_recs,
							action.getType()
									.toString()
									.toLowerCase(),
							selectedRecords.size()),
					getResources().getString(R.string.ok));
			alertDialog.findViewById(R.id.containerpositivebtnDialogMessage)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {

							state = 1002;
							calTask = new ZCAsyncTask(CalendarWeekViewFragment.this);
							MobileUtil.setLoaderType(999);
							if (actionType == ActionType.DELETE)
								MobileUtil.setLoaderText(getString(R.string.deleting));
							else if (actionType == ActionType.DUPLICATE)
								MobileUtil.setLoaderText(getString(R.string.duplicating));
							calTask.execute();
							alertDialog.dismiss();
						}
					});
			final TextView view1 = (TextView) alertDialog.findViewById(R.id.textViewDialogMessage);
		}else if(actionType != null && actionType == ActionType.PRINT){
			MobileUtil.getRecordSummaryTableLayoutList().clear();
			// Each selected record opens its own summary at its index among the view's records,
			// matched by record ID. Only the last one is started for result 17.
			for (int i = 0; i < selectedRecords.size(); i++) {
				final Intent intent = new Intent(getActivity(),RecordsSummaryActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putParcelable("ZOHOUSER", zohoUser);
				intent.putExtras(mBundle);
				intent.putExtra("FROM", "VIEW");
				intent.putExtra("fromBulkPrint", true);
				for(int j=0;j<MobileUtil.getRecords(zcView).size();j++){
                	if(MobileUtil.getRecords(zcView).get(j).getRecordId() == selectedRecords.get(i).getRecordId()){
                		intent.putExtra("POSITION",j);
                		break;
                	}
                }
								
				if (i == selectedRecords.size() - 1)
					startActivityForResult(intent, 17);
				else
					startActivity(intent);
			}
		}else {

			

			// Any other action runs state 1002 at once, with list and menu touch disabled.
			state = 1002;
			calTask = new ZCAsyncTask(CalendarWeekViewFragment.this);
			enableListAndMenuTouch(false);
			calTask.execute();
		}
		return true;
	}
	private List<ZCRecord> selectedRecords;
	private boolean menuItemEnabledState;

	
	private List<ZCRecord> getCheckedItems() {
		final List<ZCRecord> checkedItems = new ArrayList<ZCRecord>();
		// Grouped views are walked group by group; others walk the view's flat record list. Both
		// keep the records in display order.
		if (zcView.isGrouped()) {
			for (int i = 0; i < zcView.getGroups().size(); i++) {
				List<ZCRecord> zcRecVals = zcView.getGroups().get(i).getGroupRecords();
				for (int j = 0; j < zcRecVals.size(); j++) {
					if (zcRecVals.get(j).isSelected()) {
						checkedItems.add(zcRecVals.get(j));
					}
				}
			}
		} else {
			for (int i = 0; i < MobileUtil.getRecords(zcView).size(); i++) {
				if (MobileUtil.getRecords(zcView).get(i).isSelected()) {
					checkedItems.add(MobileUtil.getRecords(zcView).get(i));
				}
			}
		}
		return checkedItems;
	}
	
	public void enableListAndMenuTouch(boolean enabled) {
		// Stores the flag and asks the host to rebuild its options menu.
		listCalRec.setEnabled(enabled);
		menuItemEnabledState = enabled;
		getActivity().supportInvalidateOptionsMenu();
	}
	
	private void reload() {
		// Leaves bulk mode and runs state 9. viewAdapter must already exist, since it is notified
		// after the records are cleared.
		if (zcView != null) {
			zcView.setBulkActionScreen(false);
		}
		state = 9;
		ZOHOCreator.getCurrentView().clearRecords();
		viewAdapter.notifyDataSetChanged();
		calTask = new ZCAsyncTask(CalendarWeekViewFragment.this);
		disableActions();
		calTask.execute();
	}
	private AlertDialog dialog = null;
	private boolean isOpenRecSummary = false;

	private String openUrl(String openUrl){
		// The current component and view are stored before the URL opens in a new window with
		// request code 1008; the URL passed in is returned.
		storeCurrentComponentForOpenUrl();
		MobileUtil.openUrl(openUrl,(ActionBarActivity)getActivity(),zohoUser,"New window",1008);
		return openUrl;
	}
	public void storeCurrentComponentForOpenUrl() {
		currentComponentBeforeOpenUrl = ZOHOCreator.getCurrentComponent();
		currentViewBeforeOpenUrl = ZOHOCreator.getCurrentView();
	}

}
