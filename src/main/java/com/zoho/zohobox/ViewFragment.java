/*
 * Shows the records of the current ZCView report as a flat list, a grouped list or a horizontally
 * scrolling table, and runs every load and record action through ZCAsyncTask. Each operation sets
 * the state field, plus recordPosition, action or customActionId where needed, then creates a
 * fresh ZCAsyncTask and executes it. doInBackground does the ZOHOCreator and ZCView work off the
 * UI thread, and onPostExecute rebuilds adapters, footers, menus and dialogs; both switch on the
 * same state value and pass results through fields such as response and resultRecords. The
 * fragment also relies on global state held by ZOHOCreator (current application, component and
 * view) and by MobileUtil (loader type, bulk and open-URL flags), and makes its own view and
 * component current again whenever it resumes or gets an activity result.
 */
package com.zoho.zohobox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.agimind.widget.SlideHolder;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zoho.creator.jframework.ActionType;
import com.zoho.creator.jframework.ZCAction;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCCondition;
import com.zoho.creator.jframework.ZCCustomFilter;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCForm;
import com.zoho.creator.jframework.ZCGroup;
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
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the ZCTaskInvoker whose doInBackground and onPostExecute the task calls. It is also the
 * list's scroll listener, so reaching the last row can start a LOADMORE fetch.
 */
public class ViewFragment extends Fragment implements ZCTaskInvoker, OnScrollListener {

	/**
	 * Action picked for the bulk-action screen, set only by setBulkActionMode. It decides which
	 * menu icon appears in bulk mode and which branch runs for BULK_ACTION_BULKEDIT and
	 * BULK_ACTION_ACTIONS, so those states need it set first.
	 */
	private ZCAction action;
	/**
	 * Field name matched against the current form's fields when a choice or switch field is
	 * bulk-edited; only the first field with this name is added.
	 */
	private String fieldLinkName;

	/**
	 * Values for the state field. Several of them (BULK_EDIT, CUSTOMFILTER, CUSTOM_ACTIONS,
	 * UPDATE, NOTIFY and the two sort codes) are also checked as request codes in
	 * onActivityResult, so changing a number changes both meanings.
	 */
	public static final int LOAD = 1;
	public static final int DELETE = 3;
	public static final int DUPLICATE = 4;
	public static final int EDIT = 5;
	public static final int LOADMORE = 6;
	public static final int GROUPED = 7;
	public static final int BULKACTION = 9;
	private static final int LOAD_OFFLINE_ENTRIES = 1004;
	private static final int LOAD_UNSYNCED_ENTRIES = 1005;
	public static final int CUSTOMFILTER = 10;
	public static final int UPDATE = 11;
	public static final int NOTIFY = 12;
	public static final int CUSTOM_ACTIONS = 13;
	public static final int BULK_EDIT = 14;
	public static final int STATE_SORT_ASCENDING = 15;
	public static final int STATE_SORT_DECENDING = 16;
	/**
	 * Chosen in onCreateView when the intent asks for a stored view. doInBackground loads the
	 * records from offlineSavedViewTableName and then switches the state to LOAD, so onPostExecute
	 * builds the list through its normal LOAD branch.
	 */
	private static final int LOAD_STORED_RECORDS_CODE = 1007;
	
	/**
	 * BULK_ACTION_BULKEDIT and BULK_ACTION_ACTIONS are states for bulk actions on the checked
	 * records. BULK_ACTION_OPEN_URL_CUSTOM_ACTION is instead the request code handed to
	 * MobileUtil.openUrl.
	 */
	public static final int BULK_ACTION_BULKEDIT = 1003;
	public static final int BULK_ACTION_ACTIONS = 1002;
	public static final int BULK_ACTION_OPEN_URL_CUSTOM_ACTION = 1008;
	

	private ZCComponent zcComponent = null;
	private SwipeMenuListView lstView = null;

	private ZCView zcView = null;

	private List<ZCRecord> zcRecords = null;
	private List<ZCGroup> zcGroups = null;
	private ZCResponse response = null;
	public static final int LINK_NAME_ERROR = 8;

	/**
	 * Index into zcRecords of the record a single-record action works on; -1 means none.
	 * getRecordIdsForAction and the UPDATE branch read it, so setRecordPosition must run before
	 * those states. Swipe-menu calls use recordPosition + 1 because buildListView puts
	 * dummyHeaderView at list position 0.
	 */
	private int recordPosition = -1;
	private long customActionId = -1;

	private LinearLayout layoutButton = null;
	private RelativeLayout footer = null;
	private Menu menu = null;
	private SubMenu subMenu = null;
	private boolean menuVisibility = false;
	/**
	 * Gates reloads from the custom-filter popup. 0 means no filter has been picked, 1 is set once
	 * one is, and -1 (from setActionsFlag) sends an empty BULKACTION or CUSTOMFILTER result
	 * through the branch that also shows the header menu layout.
	 */
	private int actionsFlag = 0;
	
	private BaseAdapter viewAdap = null;
	/**
	 * An AsyncTask instance can execute only once, so every operation below assigns a new
	 * ZCAsyncTask here before calling execute. onOptionsItemSelected and onScroll read its status
	 * so they do not start work while a task is running.
	 */
	private ZCAsyncTask viewTask = null;
	public ZOHOUser zohoUser = null;
	private TextView noRecordstextView = null;
	private LayoutInflater inflater=null;
	private AlertDialog dialog = null;
	private View fragmentView = null;
	/**
	 * Set by doInBackground in LINK_NAME_ERROR when a view with the same display name is found.
	 * onPostExecute then clears it and retries with LOAD instead of showing the error dialog.
	 */
	private boolean isZCComponentObtained=false;
	
	RelativeLayout buttonThreeRelLayout = null;
	RelativeLayout buttonTwoRelLayout = null;
	RelativeLayout buttonOneRelLayout = null;


	/**
	 * Theme color read when the view is created. It is put back on the current application when an
	 * open-URL custom action returns, before the report reloads.
	 */
	private int themeColorBeforeOpenUrl;
	private Display display;
	private String queryString;
	private String compLinkName;
	private String appLinkName;
	private String appOwnerName;
	private boolean isOpenUrlContainsPage;
	private int reloadPageId;
	private int progressBarId;

	private int grpPosition = -1;
	/**
	 * Records fetched by doInBackground for BULKACTION, GROUPED and CUSTOMFILTER. onPostExecute
	 * appends them to the view with addRecords. A null fetch raises a ZCException instead of
	 * reaching the UI thread.
	 */
	private List<ZCRecord> resultRecords=new ArrayList<ZCRecord>();
	/**
	 * Title of the last custom filter picked from the title popup. setTitleView shows it instead
	 * of the component name while it is non-empty.
	 */
	private String titleString="";
	private boolean isOfflineEntries=false;
	/**
	 * True only while the list is flinging. onBackPressed uses it to stop the fling before closing
	 * the drawer, and waits longer in that case.
	 */
	private boolean isScrolling=false;

	/**
	 * Read from the ISCACHED extra. When true, loads use the table name
	 * zc_<owner>_<app>_<component>_cache, and successful loads start CacheViewService with the
	 * same name as its category.
	 */
	private boolean isFromCached=false;
	private boolean isStoredView = false;
	private boolean doSync = false;
	/**
	 * Set just before the drawer closes after a back press. The next onScroll call skips the
	 * load-more check and clears it.
	 */
	private boolean isOnBackPressed = false;
	private HorizontalScrollView horizontalScrollView;
	
	private SwipeRefreshLayout swiperefreshview=null;
	/**
	 * Selects what both halves of the task do. Callers set it before creating and executing a
	 * ZCAsyncTask. doInBackground may change it (LOAD_STORED_RECORDS_CODE becomes LOAD) before
	 * onPostExecute reads it.
	 */
	private int state = ViewFragment.LOAD;
	private PopupWindow popup = null;
	/**
	 * Font scale the views were last laid out for. onConfigurationChanged compares the system
	 * value against it to decide whether header and text sizes must be rebuilt.
	 */
	private float activityFontScale = 0f;
	float scale;

	private boolean isOpenRecSummary = false;
	/**
	 * Empty view kept as the list's only header. buildListView removes and re-adds it on every
	 * build, so it is not added twice.
	 */
	View dummyHeaderView = null; 
	/**
	 * Filled by constructHeaderForTableReport and handed to the table adapter. This list and
	 * totalWidth are reset at the start of each call.
	 */
	private List<Integer> widthList=new ArrayList<Integer>();
 
	/**
	 * Sum of the measured header cell widths from constructHeaderForTableReport, passed with
	 * widthList to MCTableRecordListAdapter.
	 */
	private int totalWidth;
	/**
	 * Sort columns last applied from a header tooltip, with the most recently tapped column first.
	 * It also sets the ascending check box when a tooltip opens.
	 */
	private List<ZCColumn> sortByColoumns = new ArrayList<ZCColumn>();
	private PopupWindow tooltipPopupWindow;
	private String offlineSavedViewTableName = null;
	private Snackbar snackbar;
	
	/**
	 * Bitmap cache shared by all instances because it is static. Each onCreateView replaces it
	 * with a new, empty cache, so earlier bitmaps are dropped.
	 */
	private static LruCache<String, Bitmap> mMemoryCache;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// The options menu is enabled only when startAppFromSplashIfAppKilled returns false;
		// otherwise no menu callbacks run for this fragment.
		if (!MobileUtil.startAppFromSplashIfAppKilled(getActivity())) {
			setHasOptionsMenu(true);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// System font scale at creation, compared later in onConfigurationChanged.
		activityFontScale = Settings.System.getFloat(getActivity().getContentResolver(), Settings.System.FONT_SCALE, 1);

		fragmentView = inflater.inflate(R.layout.activity_viewfragment, container, false);


		MobileUtil.isBulkActionToRecordListing = false;
		// When the app is restarted from the splash screen, the inflated layout is returned
		// without list setup or a load task, so none of the fields below are set.
		if (MobileUtil.startAppFromSplashIfAppKilled(getActivity())) {
			return fragmentView;
		}

		lstView = (SwipeMenuListView) fragmentView.findViewById(R.id.listview);
		lstView.setChoiceMode(1);
		horizontalScrollView=(HorizontalScrollView)fragmentView.findViewById(R.id.scrollViewRecordListing);
		dummyHeaderView=new View(getContext());


		display = getActivity().getWindowManager().getDefaultDisplay();
		LayoutInflater inflater1 = (LayoutInflater) getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		footer = (RelativeLayout) inflater1.inflate(R.layout.footer, null);
		layoutButton = (LinearLayout) fragmentView.findViewById(R.id.headerMenuLayout);
		swiperefreshview = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swiperefreshview);
		// getThemeColorId returns -1 when no color resource matches. In that case the refresh
		// spinner keeps its default colors.
		int colorForSwipeRefresh = MobileUtil.getThemeColorId(ZOHOCreator.getCurrentApplication().getThemeColor());
		themeColorBeforeOpenUrl = ZOHOCreator.getCurrentApplication().getThemeColor();
		if(colorForSwipeRefresh != -1)
			swiperefreshview.setColorSchemeResources(colorForSwipeRefresh);

		OnRefreshListener OnRefreshListener = new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh is ignored until zcView has been set and while the bulk-action
				// screen is shown.
				if(zcView != null && !(zcView.isBulkActionScreen())) {
					pullToRefreshAction(zcView, fragmentView, getContext(), lstView, swiperefreshview);
				}
			}
		};
		swiperefreshview.setOnRefreshListener(OnRefreshListener);

		noRecordstextView = (ProximaNovaTextView) fragmentView
				.findViewById(R.id.textview_to_display_no_records_available);
		
				
		// Intent extras decide the load mode. STORED_VIEW switches the first state to
		// LOAD_STORED_RECORDS_CODE below, and TABLE_NAME gives the offline table that state reads.
		isOfflineEntries=getActivity().getIntent().getBooleanExtra("OFFLINE_ENTRIES", false);
		getActivity().getIntent().getBooleanExtra("UNSYNCED_ENTRIES", false);
		isStoredView = getActivity().getIntent().getBooleanExtra("STORED_VIEW", false);
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);
		zohoUser = getActivity().getIntent().getParcelableExtra("ZOHOUSER");

		scale = getContext().getResources().getDisplayMetrics().density;
		final Toolbar mToolbar=(Toolbar) getActivity().findViewById(R.id.toolBarStartScreen);
		MobileUtil.changeShadowVisibility(getActivity(),mToolbar,true,true);
		if(getActivity().getIntent().hasExtra("ISCACHED")){

			isFromCached=getActivity().getIntent().getBooleanExtra("ISCACHED",false);
		}

		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception. Stored in kilobytes as LruCache takes an
		// int in its constructor.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/4th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 4;

		// Each entry costs its bitmap's bytes / 1024, matching the kilobyte budget. With a 256 MB
		// heap, maxMemory is 262144 KB and cacheSize is 65536 KB. A 1000×1000 ARGB_8888 bitmap
		// (4,000,000 bytes) counts as 3906 KB, so about 16 of them fit before the least recently
		// used one is evicted.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.

				return bitmap.getByteCount() / 1024;
			}
		};

		// The first task; it runs at the end of this method, once the views and state below are
		// ready.
		viewTask = new ZCAsyncTask(this);

		ProximaNovaTextView formTitleView = (ProximaNovaTextView) getActivity().findViewById(R.id.actionBarTitle);
		if (ZOHOCreator.getCurrentComponent() != null) {

			String formtitle=ZOHOCreator.getCurrentComponent().getComponentName();
			if(formtitle!=null && formTitleView!=null)
				formTitleView.setText(formtitle);


			// Kept so onPostExecute can check the component type and onActivityResult can make it
			// current again after open-URL screens.
			zcComponent = ZOHOCreator.getCurrentComponent();

		}if(getActivity().getClass()==ComponentsInBottomBarActivity.class){
			// layout type 4: component buttons shown in a scrolling bar
			if(((ComponentsInBottomBarActivity)getActivity()).getLayoutType()==4){
				// Component buttons are made unclickable during the first load. onPostExecute
				// makes them clickable again after each task.
				LinearLayout linLay=(LinearLayout)getActivity().findViewById(R.id.layoutForDispOfCompBtn);
				for(int i=0; i<linLay.getChildCount();i++){
					linLay.getChildAt(i).setClickable(false);
				}
			}
		} if(isStoredView){
			state = LOAD_STORED_RECORDS_CODE;
		}
		if(getActivity().getIntent().hasExtra("TABLE_NAME")){
			offlineSavedViewTableName = getActivity().getIntent().getStringExtra("TABLE_NAME");
		}

		// Type 99 sets the title from titleString, the component name or, for offline entries, the
		// intent extra.
		setTitleView(99);


		// Loader settings go into MobileUtil before the task starts, with state LOAD or
		// LOAD_STORED_RECORDS_CODE chosen above.
		MobileUtil.setLoaderType(998);
		MobileUtil.setShowLoading(true);
		 
		viewTask.execute();
 
		return fragmentView;
	}

	/**
	 * Sets the action-bar title for two modes. Type 99 shows titleString, else the component name.
	 * With no current component name and offline entries, it uses the fourth part of the
	 * TOCONSTRUCTCOMP extra split on _split_, so a_split_b_split_c_split_Tasks shows Tasks. Type
	 * 100, used with custom filters, shows the same title as a horizontally scrollable line and
	 * reveals the dropdown arrow. Any other type only applies the theme properties.
	 */
	@SuppressLint("NewApi")
	private void setTitleView(final int type) {
		final ProximaNovaTextView titleTextView = (ProximaNovaTextView) getActivity().findViewById(R.id.actionBarTitle);
		MobileUtil.setTitleTextViewPropertiesFromTheme(titleTextView, true, null, false);
		if(type==99){
			if (ZOHOCreator.getCurrentComponent() != null&&ZOHOCreator.getCurrentComponent().getComponentName()!=null){
				if(!titleString.equals("")){
					titleTextView.setText(titleString);
				}else{
					titleTextView.setText(ZOHOCreator.getCurrentComponent().getComponentName());
				}} else if(isOfflineEntries){

					titleTextView.setText(getActivity().getIntent().getStringExtra("TOCONSTRUCTCOMP").split("_split_")[3]);}
			titleTextView.setVisibility(View.VISIBLE);

		}else if(type==100){
			if(ZOHOCreator.getCurrentComponent().getComponentName()!=null){
				if(!titleString.equals("")){
					titleTextView.setText(titleString);
				}else{
					titleTextView.setText(ZOHOCreator.getCurrentComponent().getComponentName());
				}} 
			titleTextView.setHorizontallyScrolling(true);
			titleTextView.setScrollX(0);
			titleTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

			getActivity().findViewById(R.id.dropdown).setVisibility(View.VISIBLE);
			titleTextView.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Item 0 of the inflated menu is the slot for one revealed action, and item 1 is the overflow
	 * with its submenu. The menu is stored before addMenuOptions, which does nothing while menu is
	 * null; enableActions and disableActions also use it later.
	 */
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.navigation_menu, menu);
		this.menu = menu;
		final MenuItem menuItem = menu.getItem(1);
		subMenu = menuItem.getSubMenu();

		if (ZOHOCreator.getCurrentView() != null) {
			addMenuOptions();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	public View getFragmentView(){
		
		return fragmentView;
		
	}

	@SuppressLint("NewApi")
	private void addMenuOptions() {
		menuVisibility = false;

		if(subMenu != null)
		{
			subMenu.clear();
		}

		if(menu != null){
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(false);
		}

		zcView = ZOHOCreator.getCurrentView();
		if ((zcView != null) && menu != null) {
			int colorToSetForIcons=Color.WHITE; //Icon color
			int colorToSetForCountView=Color.BLACK; //Notification Background color
			int count = 0;


			ZCApplication zcApplication = ZOHOCreator.getCurrentApplication();
			if (zcApplication != null) {
				colorToSetForIcons = MobileUtil.getThemeColor(zcApplication.getThemeColor(), getActivity());
				colorToSetForCountView = colorToSetForIcons;
			}
			if(ZCTheme.getMenuIconColor().startsWith("#")){
				colorToSetForIcons = Color.parseColor(ZCTheme.getMenuIconColor());
			}
			if(ZCTheme.getRecordListingHeaderNotificationTextBackgroundColor().startsWith("#")){
				colorToSetForCountView = Color.parseColor(ZCTheme.getRecordListingHeaderNotificationTextBackgroundColor());
			}
			ZCRecordAction navigationMenuAction = zcView.getNavigationMenuAction();

			// With three actions and reveal-first set, action 0 goes into item 0 and the overflow
			// lists actions 1 and 2. With three actions and no reveal, item 0 stays hidden and the
			// overflow lists all three. With one action, item 0 shows it whatever the reveal flag,
			// and no overflow appears.
			if (!zcView.isBulkActionScreen() && navigationMenuAction != null && ((navigationMenuAction.getActions().size() > 0 && navigationMenuAction.isRevealFirstAction()) || (navigationMenuAction.getActions().size() == 1)))  {
				ZCAction action = navigationMenuAction.getActions().get(count); 
				final ActionType actionType = action.getType();

				MenuItem addMenuItem = menu.getItem(0);
				MenuItemCompat.setActionView(addMenuItem, R.layout.layout_for_menu_icon);

				final RelativeLayout menuLayout = (RelativeLayout) MenuItemCompat.getActionView(addMenuItem);
				final ProximaNovaTextView countView = (ProximaNovaTextView) menuLayout.findViewById(R.id.actionbar_notifcation_textview);
				final ImageView imageView =	(ImageView) menuLayout.findViewById(R.id.actionbar_menu_image);

				addMenuItem.setTitle(navigationMenuAction.getActionDisplayLablesMap().get(action.getId()));
				imageView.setImageResource(MobileUtil.getIconDrawable(actionType));
				imageView.setColorFilter(colorToSetForIcons, PorterDuff.Mode.SRC_ATOP);
				countView.setTextColor(Color.parseColor(ZCTheme.getRecordListingHeaderNotificationTextColor()));     //Notification Text color
				GradientDrawable gradientDrawable = (GradientDrawable)countView.getBackground();
				gradientDrawable.setColor(colorToSetForCountView);
				// Search, filter and group-by icons carry a badge tagged with their type and
				// refreshed by updateNotification. The notify action swaps title and icon to offer
				// the opposite of the view's current notification setting.
				if((actionType == ActionType.SEARCH)|| 
						(actionType == ActionType.FILTER) || 
						(actionType == ActionType.GROUP_BY)) {
					countView.setTag(actionType);
					MobileUtil.updateNotification(countView, zcView);
				} else if(actionType == ActionType.NOTIFY){
					if(zcView.isNotificationEnabled()){
						addMenuItem.setTitle(getResources().getString(R.string.dontnotify));
						imageView.setImageResource(R.drawable.ic_un_notify);
					} else{
						addMenuItem.setTitle(getResources().getString(R.string.notify));
						imageView.setImageResource(R.drawable.ic_notify);
					}
				}

				menuLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// loader type 1000: a pull-to-refresh is in progress
						if( MobileUtil.getLoaderType() != 1000){ 
							dismissSnackBar();
							MobileUtil.executeAction(getActivity(), action, recordPosition, grpPosition, -1, lstView, zcView, true);
						}
					}
				});

				addMenuItem.setVisible(true);
				count++;
			} else if (zcView.isBulkActionScreen()) {
				
				// On the bulk screen only the action stored by setBulkActionMode is shown. A tap
				// runs it on the checked records through actionMenuClickOperations.
				if(action != null){
					MenuItem addMenuItem = menu.getItem(0);
					final ActionType actionType = action.getType();
					MenuItemCompat.setActionView(addMenuItem, R.layout.layout_for_menu_icon);
	
					final RelativeLayout menuLayout = (RelativeLayout) MenuItemCompat.getActionView(addMenuItem);
					final ProximaNovaTextView countView = (ProximaNovaTextView) menuLayout.findViewById(R.id.actionbar_notifcation_textview);
					final ImageView imageView =	(ImageView) menuLayout.findViewById(R.id.actionbar_menu_image);
	
					addMenuItem.setTitle(navigationMenuAction.getActionDisplayLablesMap().get(action.getId()));
					imageView.setImageResource(MobileUtil.getIconDrawable(actionType));
					imageView.setColorFilter(colorToSetForIcons, PorterDuff.Mode.SRC_ATOP);
					countView.setTextColor(Color.parseColor(ZCTheme.getRecordListingHeaderNotificationTextColor()));     //Notification Text color
					GradientDrawable gradientDrawable = (GradientDrawable)countView.getBackground();
					gradientDrawable.setColor(colorToSetForCountView);
	
	
					menuLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if( MobileUtil.getLoaderType() != 1000){ 
								dismissSnackBar();
								actionMenuClickOperations(action);
							}
	
						}
					});
					addMenuItem.setVisible(true); 
					count++;
				}
			}


			if(!zcView.isBulkActionScreen() && navigationMenuAction != null && navigationMenuAction.getActions().size() > 1) {

				menuVisibility = true;
				MenuItem item1 = menu.getItem(1);
				int iconId = R.drawable.ic_overflow;

				MenuItemCompat.setActionView(item1, R.layout.layout_for_menu_icon);
				RelativeLayout menuLayout = (RelativeLayout) MenuItemCompat.getActionView(item1);
				ProximaNovaTextView countView = (ProximaNovaTextView) menuLayout.findViewById(R.id.actionbar_notifcation_textview);
				countView.setVisibility(View.GONE);
				ImageView imageView = (ImageView) menuLayout.findViewById(R.id.actionbar_menu_image);
				imageView.setImageResource(iconId);
				imageView.setColorFilter(colorToSetForIcons, PorterDuff.Mode.SRC_ATOP);
				countView.setTextColor(Color.parseColor(ZCTheme.getRecordListingHeaderNotificationTextColor()));     //Notification Text color
				GradientDrawable gradientDrawable = (GradientDrawable)countView.getBackground();
				gradientDrawable.setColor(colorToSetForCountView);

				imageView.setOnClickListener(new OnClickListener() {

					@SuppressLint("ResourceAsColor")

					@Override
					public void onClick(View v) {

						if( MobileUtil.getLoaderType() != 1000){ 
							dismissSnackBar();
							int count = 0;
							// Skips the action already shown in item 0: count is 1 with
							// reveal-first, else 0.
							if (zcView.getNavigationMenuAction().isRevealFirstAction()) {
								count = 1;
							}

							popup = new PopupWindow(getActivity());
							View contentView = getActivity().getLayoutInflater().inflate(R.layout.action_more_popup, null);
							ListView lv = (ListView) contentView.findViewById(R.id.action_more_popup_window);
							ProximaNovaTextView titleView=(ProximaNovaTextView) contentView.findViewById(R.id.action_more_titleView);
							titleView.setVisibility(View.GONE);

							List<String> actions = new ArrayList<String>();
							List<ZCAction> zcActions = new ArrayList<ZCAction>();

							for (int i = count; i < navigationMenuAction.getActions().size(); i++){
								actions.add(navigationMenuAction.getActionDisplayLablesMap().get(navigationMenuAction.getActions().get(i).getId()));
								zcActions.add(navigationMenuAction.getActions().get(i));
							}

							
							MobileUtil.ActionsListViewAdapter adapter = new MobileUtil.ActionsListViewAdapter(getActivity(), actions, true, zcView, zcActions);

							lv.setDivider(null);
							lv.setAdapter(adapter);
							// Popup rows start at action index fcount, so with reveal-first, row 0
							// runs action 1.
							final int fcount = count;
							lv.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									MobileUtil.executeAction(getActivity(), navigationMenuAction.getActions().get(fcount + position), -1, -1, -1, lstView, zcView, true);

									popup.dismiss();
								}
							});
							// Uses the height in landscape, so the width is half the display's
							// shorter side in either orientation. A 1920×1080 landscape display
							// gives 540 pixels, as does 1080×1920 in portrait.
							if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
								popup.setWidth((getActivity().getWindowManager().getDefaultDisplay().getHeight()) / 2);

							}else{
								popup.setWidth((getActivity().getWindowManager().getDefaultDisplay().getWidth()) / 2);

							}
							popup.setHeight(LayoutParams.WRAP_CONTENT);
							popup.setOutsideTouchable(true);
							popup.setFocusable(true);
							popup.setContentView(contentView);
							popup.setAnimationStyle(R.style.popup_overflow_animation);
							popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_view_bg));
							if(Build.VERSION.SDK_INT >= 21){
								popup.setElevation(30f);
							}

							// y is 30 dp converted with the screen density, e.g. 90 pixels at
							// density 3.
							popup.showAtLocation(v, Gravity.NO_GRAVITY, lstView.getWidth(), (int) (30f*scale));

						}
					}
				});

			}
			MenuItem item1 = menu.getItem(1);
			item1.setVisible(menuVisibility);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Menu taps are ignored while a task is still running. Other items map to actions by their
		// menu order: used as is with reveal-first, minus one otherwise.
		if (viewTask.getStatus()
				== Status.FINISHED) {
			if (item.getItemId()==android.R.id.home) {
				getActivity().onBackPressed();
			}else if ((item.getItemId() == R.id.action_overflow_formlisting )){
			}else{
				ZCRecordAction navigationMenuAction = null;

				if (zcView.getNavigationMenuAction() != null) {
					navigationMenuAction = zcView.getNavigationMenuAction();
				}

				ZCAction action = null;
				if (navigationMenuAction.isRevealFirstAction()) {
					action = navigationMenuAction.getActions().get(item.getOrder());
				} else {
					action = navigationMenuAction.getActions().get(item.getOrder() - 1);
				}

				MobileUtil.executeAction(getActivity(), action, recordPosition, grpPosition, -1, lstView, zcView, true);

			}		
		}
		return true;
	}

	/**
	 * Shows a modal loader with the given text and keeps it in dialog so dismissActionProgressBar
	 * can close it. Views are looked up only after show, because the dialog's content exists from
	 * then on. The window then takes the width and height declared on the loader layout.
	 */
	public void showActionProgressBar(final String loaderText) {
		final ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.ZohoCreatorTheme);
		final Builder builder = new Builder(ctw);
		final LayoutInflater cInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = cInflater.inflate(R.layout.layout_action_loader, null);
		builder.setView(view);
		dialog = builder.create();

		dialog.show();
		((TextView)dialog.findViewById(R.id.textViewLoadingProgressBar)).setText(loaderText);
		final RelativeLayout relLayout = (RelativeLayout)dialog.findViewById(R.id.relLayoutActionLoader);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width= relLayout.getLayoutParams().width;
		lp.height=relLayout.getLayoutParams().height;
		dialog.getWindow().setAttributes(lp);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Runs on the UI thread after doInBackground and applies its result according to state. The
	 * header menu, banner and options menu are refreshed first for every state. Then one branch
	 * per state rebuilds adapters, footers and empty-record views, or shows result dialogs. It
	 * ends by stopping the refresh spinner and re-enabling the list that pullToRefreshAction
	 * disabled.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onPostExecute() {
		// Falls back to the global current view if no task has set zcView.
		if (zcView == null) {

			zcView = ZOHOCreator.getCurrentView();
		}
		
		lstView.setZCView(zcView);

		if (layoutButton != null && zcView != null) {

			MobileUtil.updateMenuLayout(layoutButton, zcView.getHeaderMenuAction(), getContext(), lstView, zcView, lstView.getWidth(), -1, -1, -1, true);
			MobileUtil.getBannerView(layoutButton, zcView, getContext());
		}
		// Makes the host rebuild the options menu, which runs onCreateOptionsMenu and
		// addMenuOptions again.
		getActivity().invalidateOptionsMenu();

		if(zcView != null)
		{
			// With neither tap nor long-press actions, rows get a transparent selector, so tapping
			// shows no highlight.
			if(zcView.getOnTapRecordAction() != null && zcView.getOnLongPressRecordAction() != null){
				if(zcView.getOnTapRecordAction().getActions() != null && zcView.getOnTapRecordAction().getActions().size() == 0 &&
						zcView.getOnLongPressRecordAction().getActions() != null && zcView.getOnLongPressRecordAction().getActions().size() == 0){
					if(lstView != null){
						lstView.setDrawSelectorOnTop(false);
						lstView.setSelector(android.R.color.transparent);
					}
				}

			}
		}

		addMenuOptions();

		if(zcView != null && zcView.isPadding())
		{
			LinearLayout fragmentContainerView = (LinearLayout) getActivity().findViewById(R.id.fragment_container_view);
			fragmentContainerView.setBackgroundColor(Color.parseColor(ZCTheme.getRecordListingBackgroundColor()));
		}

		if(getActivity().getClass()==ComponentsInBottomBarActivity.class){
			if(((ComponentsInBottomBarActivity)getActivity()).getLayoutType()==4){
				LinearLayout linLay=(LinearLayout)getActivity().findViewById(R.id.layoutForDispOfCompBtn);
				for(int i=0; i<linLay.getChildCount();i++){
					linLay.getChildAt(i).setClickable(true);
				}

		}}
		// If doInBackground found a view with the same display name, the load is retried as LOAD.
		// Otherwise an alert names the component, and its button sets the ISLINKNAMEERROR user
		// object and closes the activity.
		if (state == LINK_NAME_ERROR) {

			if(isZCComponentObtained){
				viewTask = new ZCAsyncTask(
						this);
				isZCComponentObtained=false;
				state = LOAD;
				viewTask.execute();

			}else{
				AlertDialog dialog=MobileUtil.showAlertDialog(getActivity(), "Unable to find "
						+ ZOHOCreator.getCurrentComponent().getComponentName(), "");
				dialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						MobileUtil.setUserObject("ISLINKNAMEERROR", true);

						dialog.dismiss();
						getActivity().finish();
					}
				});
			}

		} else {
			
			zcView.getRows();

			if (state == LOAD) {
				// Starts the cache service with a category built from owner, app and component
				// link names: owner1, app1 and orders give zc_owner1_app1_orders_cache. The view
				// is handed over as the CACHEDZCVIEW user object.
				if (zcView != null && isFromCached) {
					final Intent intent = new Intent(getActivity(), CacheViewService.class);
					intent.addCategory("zc_" + zcView.getAppOwner() + "_"+ zcView.getAppLinkName() + "_"+ zcView.getComponentLinkName() + "_cache");
					MobileUtil.setUserObject("CACHEDZCVIEW", zcView);
					getActivity().startService(intent);
				}

				zcRecords = MobileUtil.getRecords(zcView);
				addMenuOptions();
				MobileUtil.updateMenuLayout(layoutButton, zcView.getHeaderMenuAction(), getContext(), lstView, zcView, lstView.getWidth(), -1, -1, -1, true);
				MobileUtil.getBannerView(layoutButton, zcView, getContext());

				// Table reports hide the plain list, switch lstView to the list inside the
				// horizontal scroll view and turn pull-to-refresh off. The header must be built
				// before the adapter, because constructHeaderForTableReport fills the widthList
				// and totalWidth the adapter receives.
				if(zcComponent.getType().equals("tablereport")){

					fragmentView.findViewById(R.id.listview).setVisibility(View.GONE);
					horizontalScrollView.setVisibility(View.VISIBLE);
					zcRecords = MobileUtil.getRecords(zcView);
					lstView = (SwipeMenuListView) fragmentView.findViewById(R.id.scroll_listview);

					swiperefreshview.setEnabled(false);
					LinearLayout headerScrollView=(LinearLayout)fragmentView.findViewById(R.id.headerScrollView);

					constructHeaderForTableReport(zcView.getColumns(),headerScrollView);
					
					if(zcRecords != null && zcRecords.size() == 0){

						lstView.setVisibility(View.GONE);
						noRecordstextView.setVisibility(View.VISIBLE);
					}

					viewAdap = new MCTableRecordListAdapter(getContext(), zcView, zcRecords,	lstView,totalWidth,widthList);
					lstView.setAdapter(viewAdap);
				}else {
					// Grouped views use the group-by list with an adapter over zcView.getGroups().
					// Group positions are mapped before the list is built.
					if (zcComponent.getType().equals("view") && zcView.isGrouped()) {

						fragmentView.findViewById(R.id.listview).setVisibility(View.GONE);
						lstView = (SwipeMenuListView) fragmentView.findViewById(R.id.groupbylistviewviewfragment);
						lstView.setVisibility(View.VISIBLE);
						zcGroups = zcView.getGroups();

						viewAdap = new MCGroupByArrayAdapter(getActivity(), zcGroups, zcView);
						MobileUtil.constructGroupPositionHashMap(zcView, viewAdap);
						MobileUtil.dismissProgressBar((RelativeLayout) fragmentView.findViewById(R.id.relativelayout_progressbar));
						enableActions();

					} else {

						fragmentView.findViewById(R.id.groupbylistviewviewfragment).setVisibility(View.GONE);
						lstView = (SwipeMenuListView) fragmentView.findViewById(R.id.listview);
						lstView.setVisibility(View.VISIBLE);
						zcRecords = MobileUtil.getRecords(zcView);
						viewAdap = new MCRecordListAdapter(
								getActivity(), zcRecords, zcView, this, null, MobileUtil.constructRow(zcView, getContext()));
					}
				}

				// The custom-filter title popup is set up only when the view has filters and the
				// records are not from a stored view.
				if(zcView != null && (zcView.getCustomFilters().size() > 0) && !isStoredView){
					setCustomFilterView(zcView);
				}

				// Table reports already had their adapter set above. Other layouts get header,
				// footer and adapter from buildListView.
				if(!zcComponent.getType().equals("tablereport")){
					enableActions();
					buildListView();
				}

			}else if (state == BULKACTION ||state == CUSTOMFILTER){

				// BULKACTION and CUSTOMFILTER follow a reload into a cleared view: the fetched
				// records are appended and the existing adapter is notified. With no adapter yet,
				// the activity is closed.
				zcView.addRecords(resultRecords);
				zcGroups = zcView.getGroups();
				zcRecords = MobileUtil.getRecords(zcView);

				if (viewAdap != null) {
					viewAdap.notifyDataSetChanged();

					if(zcView.isGrouped()){
						MobileUtil.constructGroupPositionHashMap(zcView, viewAdap);
					}
				} else {
					getActivity().finish();
				}

				// The loading footer and scroll listener enable load-more. Both are removed once
				// the view reports its last page.
				if (lstView.getFooterViewsCount() == 0) {
					lstView.addFooterView(footer);
				}
				lstView.setOnScrollListener(this);
				if (ZOHOCreator.getCurrentView().isLastReached()) {
					lstView.setOnScrollListener(null);
					if (lstView.getFooterViewsCount() > 0) {
						lstView.removeFooterView(footer);
					}
				}

				// An empty result with actionsFlag -1 shows the empty text and the header menu
				// layout and hides the overflow.
				if ((actionsFlag == -1)
						&& (zcRecords == null 
						|| zcRecords.isEmpty())
						&& (zcGroups == null 
						|| zcGroups.isEmpty())) {

					noRecordstextView.setVisibility(View.VISIBLE);
					lstView.setAdapter(null);

					layoutButton.setVisibility(View.VISIBLE);
					menuVisibility = false;
					getActivity().supportInvalidateOptionsMenu();

				} else {

					if ((zcRecords == null 
							|| zcRecords.isEmpty())
							&& (zcGroups == null 
							|| zcGroups.isEmpty())) {

						menuVisibility = false;
						getActivity().supportInvalidateOptionsMenu();
						lstView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						layoutButton.setVisibility(View.VISIBLE);
						lstView.setAdapter(null);
						noRecordstextView.setVisibility(View.VISIBLE);
						menuVisibility = false;
						getActivity().supportInvalidateOptionsMenu();

					} else {

						noRecordstextView.setVisibility(View.GONE);
						lstView.setVisibility(View.VISIBLE);

						// Otherwise the adapter is rebuilt for the kind of data. Table reports get
						// a table adapter. A flat adapter is used when records exist and the group
						// list is empty, and a group adapter when both are non-empty. If records
						// exist but zcGroups is null, the previous adapter is kept.
						if (zcComponent.getType().equals("tablereport")) {

							fragmentView.findViewById(R.id.listview).setVisibility(View.GONE);
							horizontalScrollView.setVisibility(View.VISIBLE);
							zcRecords = MobileUtil.getRecords(zcView);
							lstView = (SwipeMenuListView) fragmentView.findViewById(R.id.scroll_listview);

							swiperefreshview.setEnabled(false);
							LinearLayout headerScrollView = (LinearLayout) fragmentView.findViewById(R.id.headerScrollView);

							constructHeaderForTableReport(zcView.getColumns(), headerScrollView);
							
							if(zcRecords != null && zcRecords.size() == 0){

								lstView.setVisibility(View.GONE);
								noRecordstextView.setVisibility(View.VISIBLE);
							}

							viewAdap = new MCTableRecordListAdapter(getContext(), zcView, zcRecords, lstView,totalWidth,widthList);

						} else if ((zcRecords != null && 
								!zcRecords.isEmpty()) && 
								(zcGroups != null && 
								zcGroups.isEmpty())) {

							lstView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
							viewAdap = new MCRecordListAdapter(	getActivity(), zcRecords, zcView, this, null, MobileUtil.constructRow(zcView, getContext()));

						} else if ((zcRecords != null && !zcRecords.isEmpty()) && (zcGroups != null && !zcGroups.isEmpty())) {

							viewAdap = new MCGroupByArrayAdapter(getActivity(), zcGroups, zcView);
						}

						lstView.setAdapter(viewAdap);

					}
				}

				// The header menu uses the wider of the list and the display. A list 600 pixels
				// wide on a 1080-pixel display is laid out for 1080.
				if(lstView.getWidth() < display.getWidth()){
					MobileUtil.updateMenuLayout(layoutButton, zcView.getHeaderMenuAction(), getContext(), lstView, zcView, display.getWidth(), -1, -1, -1, true);
				} else{
					MobileUtil.updateMenuLayout(layoutButton, zcView.getHeaderMenuAction(), getContext(), lstView, zcView, lstView.getWidth(), -1, -1, -1, true);
				}
				MobileUtil.getBannerView(layoutButton, zcView, getContext());
				enableActions();
				addMenuOptions();
				lstView.setOnScrollListener(this);

			} else if (state == LOADMORE) {

				// For cached views with network, the cache service is told through ISLOADMORE to
				// store the page just appended.
				if (isNetworkAvailable() && isFromCached && MobileUtil.getRecords(zcView) != null
						&& zcView.getRecordsString() != null && zcView.getRecordsString().length() > 0) {
					final Intent intent = new Intent(getActivity(), CacheViewService.class);
					intent.addCategory("zc_" + zcView.getAppOwner() + "_"+ zcView.getAppLinkName() + "_"+ zcView.getComponentLinkName() + "_cache");
					intent.putExtra("ISLOADMORE", true);
					MobileUtil.setUserObject("CACHEDZCVIEW", zcView);
					getActivity().startService(intent);
				}

				// Offline and not stored: the loading footer is replaced by a non-selectable error
				// footer, and load-more stops. Its reload button acts only once the network is
				// back. It then restores the footer and listener and re-runs LOADMORE without the
				// full-screen loader.
				if (!isNetworkAvailable() && !zcView.isStoredInOffline()) {
					lstView.removeFooterView(footer);
					inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final RelativeLayout footerErrMes = (RelativeLayout) inflater.inflate(R.layout.networkerror_layout_loadmore, null);
					lstView.addFooterView(footerErrMes, null, false);
					lstView.setOnScrollListener(null);
					footerErrMes.findViewById(R.id.imageViewReloadForNetwork).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (isNetworkAvailable()) {
								lstView.removeFooterView(footerErrMes);
								lstView.addFooterView(footer);
								viewTask = new ZCAsyncTask(ViewFragment.this);
								state = LOADMORE;
								lstView.setOnScrollListener(ViewFragment.this);
								MobileUtil.setShowLoading(false);
								viewTask.execute();
							}
						}
					});
				} else {
					// A grouped list gets a new adapter over the view's current groups; a flat
					// adapter is only notified.
					if (viewAdap instanceof MCGroupByArrayAdapter) {
						viewAdap = new MCGroupByArrayAdapter(getActivity(), zcView.getGroups(), zcView);
						lstView.setZCView(zcView);
						lstView.setAdapter(viewAdap);
					} else {
						viewAdap.notifyDataSetChanged();
					}
					zcRecords = MobileUtil.getRecords(zcView);
					if (zcView.isGrouped()) {
						MobileUtil.constructGroupPositionHashMap(zcView, viewAdap);
					}
					if (zcView.isLastReached()) {
						lstView.removeFooterView(footer);
					}
					enableActions();
				}
				// Turns the loader back on after onScroll or the retry button turned it off for
				// this fetch.
				MobileUtil.setShowLoading(true);

			} else if(state==GROUPED){

				// GROUPED follows a group-by change, and the fetched records are appended. If the
				// view is no longer grouped and has no group-by columns, the flat list replaces
				// the group list. Otherwise the group list and its position map are rebuilt.
				zcView.addRecords(resultRecords);
				if(viewAdap!=null)
					viewAdap.notifyDataSetChanged();
				if (!zcView.isGrouped()&&zcView.getGroupByColumns().size()<=0) {
					fragmentView.findViewById(R.id.groupbylistviewviewfragment).setVisibility(View.GONE);
					lstView = (SwipeMenuListView) fragmentView.findViewById(R.id.listview);
					lstView.setVisibility(View.VISIBLE);
					zcRecords = MobileUtil.getRecords(zcView);
					viewAdap = new MCRecordListAdapter(getActivity(), zcRecords, zcView, this, null, MobileUtil.constructRow(zcView, getContext()));
					MobileUtil.dismissProgressBar((RelativeLayout) getActivity().findViewById(R.id.relativelayout_progressbar));
				}else{
					viewAdap.notifyDataSetChanged();
					MobileUtil.constructGroupPositionHashMap(zcView, viewAdap);

					fragmentView.findViewById(R.id.listview).setVisibility(View.GONE);
					lstView = (SwipeMenuListView) fragmentView.findViewById(R.id.groupbylistviewviewfragment);
					lstView.setVisibility(View.VISIBLE);
					zcGroups = zcView.getGroups();


					viewAdap = new MCGroupByArrayAdapter(getActivity(), zcGroups, zcView);

					MobileUtil.constructGroupPositionHashMap(zcView, viewAdap);
					MobileUtil.dismissProgressBar((RelativeLayout) fragmentView.findViewById(R.id.relativelayout_progressbar));
				}

				buildListView();
				enableActions();

			}else if (state == DUPLICATE) {
				
				displayAlertDialogForAction(getResources().getString(R.string.record_duplicated_successfully));
				dismissActionProgressBar();
				
			} else if (state == DELETE) {

				// Uses the server's action message when it is non-empty, else the built-in text.
				// displayAlertDialogForAction shows the error instead if the response failed.
				if(response.getActionsSuccessMessage().equals("")){
					displayAlertDialogForAction(getResources().getString(R.string.record_deleted_successfully));
				}else{
					displayAlertDialogForAction(response.getActionsSuccessMessage());
				}
				dismissActionProgressBar();

			} else if (state == EDIT) {
				// Rebuilds the adapter for the grouped or flat layout after doInBackground
				// reloaded the records.
				if (zcView.isGrouped()) {
					setProgressBarId(R.id.relativelayout_progressbar);
					lstView = (SwipeMenuListView) fragmentView.findViewById(R.id.groupbylistviewviewfragment);

					zcGroups = zcView.getGroups();
					MobileUtil.constructGroupPositionHashMap(zcView, viewAdap);
					viewAdap = new MCGroupByArrayAdapter(getActivity(), zcGroups, zcView);
					MobileUtil.dismissProgressBar((RelativeLayout) fragmentView.findViewById(R.id.relativelayout_progressbar));
					enableActions();

				} else {

					zcRecords = MobileUtil.getRecords(zcView);
					viewAdap = new MCRecordListAdapter(getActivity(), zcRecords, zcView, this, null, MobileUtil.constructRow(zcView, getContext()));

				}
			} else if(state == CUSTOM_ACTIONS){

				// With no success message the follow-up actions run at once; otherwise they run
				// when the user confirms the message.
				if(response != null){

					String successMessage = response.getSuccessMessage(); 
					if (successMessage.equals("")) {
						MobileUtil.performActionsAfterCustomAction(response, zohoUser, (ActionBarActivity)getActivity());

						} else {

						final AlertDialog  alertDialog = MobileUtil.showAlertDialog(getActivity(), successMessage, "");
						alertDialog.setCancelable(false);
						alertDialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								MobileUtil.performActionsAfterCustomAction(response, zohoUser, (ActionBarActivity)getActivity());
								alertDialog.dismiss();
							}
						});                    	
					}
				}

			}else if(state == 20){

				// open url pointing to another application
				MobileUtil.setCurrentComponentForOpenUrlOtherApps(
						zcSections, 
						appOwnerName, 
						appLinkName, 
						compLinkName, 
						queryString, 
						isOpenUrlContainsPage, 
						getActivity(), 
						openUrlOtherAppWindowType, 
						openUrlOtherAppRequestCode,
						isOpenRecSummary);

			}else if(state == UPDATE){

				// UPDATE follows a switch-field change. The list is hidden and cleared, and a new
				// task reloads it as BULKACTION.
				state = BULKACTION;
				lstView.setVisibility(View.GONE);  

				ZOHOCreator.getCurrentView().clearRecords();
				viewAdap.notifyDataSetChanged();
				if(zcView.isGrouped()){
					MobileUtil.constructGroupPositionHashMap(zcView, viewAdap);
				}
				viewTask = new ZCAsyncTask(this);  
				disableActions();
				viewTask.execute();

			}else if(state == NOTIFY){

				// The message follows the view's notification flag as read after the background
				// enable or disable call.
				String successNotificationMessage;
				if(zcView.isNotificationEnabled()){
					successNotificationMessage = getResources().getString(R.string.push_notification_enabled_for_this_report);
				} else{
					successNotificationMessage = getResources().getString(R.string.push_notification_disabled_for_this_report);
				}
				final AlertDialog  alertDialog = MobileUtil.showAlertDialog(getActivity(), successNotificationMessage, "");
				alertDialog.setCancelable(false);
				alertDialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						alertDialog.dismiss();
					}
				});                    	

			} else if(state == BULK_ACTION_BULKEDIT){

				// Choice and switch fields open the form as a bulk-edit entry with only the
				// matching field added. Bulk edit and edit open BulkEditActivity. Both use request
				// code 7: onActivityResult does nothing when it is cancelled and, on success,
				// leaves the bulk screen and reloads.
				ActionType actionType = action.getType();

				if(actionType != null && (actionType == ActionType.CHOICE_FIELD || actionType == ActionType.SWITCH)){
					Intent intent = new Intent(getActivity(), FormActivity.class); 

					ZCForm loadedForm = ZOHOCreator.getCurrentForm();
					for(int i=0; i<loadedForm.getFields().size();i++){
						if(fieldLinkName.equals(loadedForm.getFields().get(i).getFieldName())){
							loadedForm.addBulkEditField(loadedForm.getFields().get(i));
							break;
						}
					}

					// form entry type 4: bulk edit
					intent.putExtra("FORM_ENTRY_TYPE", 4);

					getActivity().startActivityForResult(intent, 7);

				} else if(actionType != null && (actionType == ActionType.BULK_EDIT || actionType == ActionType.EDIT)){
					Intent intent = new Intent(getActivity(), BulkEditActivity.class); 
					getActivity().startActivityForResult(intent, 7);
				}

			} else if(state == BULK_ACTION_ACTIONS){

				ActionType actionType = action.getType();

				if(actionType != null && (actionType == ActionType.SEND_MAIL_TO || actionType == ActionType.SEND_MESSAGE_TO)){

					ZCView view = zcView;
					view.getActionsList();

					ZCAction selectedAction = action;

					// Joins each selected record's non-empty display values for the action's
					// fields, each followed by a comma and space. Values v1 and v2 give v1, v2,
					// which becomes the mail recipients or the SMS address.
					StringBuilder selectedRecordValues = new StringBuilder();
					for(int i = 0; i < selectedRecords.size(); i++){

						List<ZCRecordValue> values = selectedRecords.get(i).getValues();
						for(int j = 0; j < values.size(); j++){

							if(!values.get(j).getDisplayValue().isEmpty() && selectedAction.getActionFieldLinkNames().contains(values.get(j).getField().getFieldName())){
								selectedRecordValues.append(values.get(j).getDisplayValue() +", ");
							}
						}

					}
					if(actionType == ActionType.SEND_MAIL_TO){

						Intent testIntent =  new Intent(Intent.ACTION_VIEW);
						Uri data = Uri.parse("mailto:?subject=" + "no Subject" + "&body=" + "" + "&to=" + selectedRecordValues.toString());
						testIntent.setData(data);
						startActivity(Intent.createChooser(testIntent, "Send mail..."));
						// Each share path ends with reload, which leaves the bulk screen and
						// refetches the records as BULKACTION.
						reload();
					}

					if (actionType == ActionType.SEND_MESSAGE_TO){

						Intent intentsms = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+selectedRecordValues ));
						startActivity(intentsms);
						reload();
					}

				} else if(actionType != null && (actionType == ActionType.SEND_AS_MAIL || actionType == ActionType.SEND_AS_MESSAGE 
						|| actionType == ActionType.SHARE_ON_WHATSAPP || actionType == ActionType.SHOW_NATIVE_SHARE_WIDGET || actionType == ActionType.COPY)){

					ZCView view = zcView;
					view.getActionsList();

					ZCAction selectedAction = action;

					// Each selected record's content string, filled in by changeContentString, is
					// followed by a blank line. Records A and B give A, a blank line, B, a blank
					// line.
					StringBuilder overallContentString = new StringBuilder();
					for(int i = 0; i < selectedRecords.size(); i++){
						String contentString = MobileUtil.changeContentString(view, selectedRecords.get(i), selectedAction.getContentString());
						overallContentString.append(contentString + "\n\n");
					}
					if (actionType == ActionType.SEND_AS_MAIL){

						Intent testIntent =  new Intent(Intent.ACTION_VIEW);
						Uri data = Uri.parse("mailto:?subject=" + "no Subject" + "&body=" + Html.fromHtml(overallContentString.toString()) + "&to=" + "");
						testIntent.setData(data);
						try {
							startActivity(Intent.createChooser(testIntent, "Send mail..."));
						} catch (android.content.ActivityNotFoundException ex) {
							Toast.makeText(getActivity(),"There are no email clients installed.",Toast.LENGTH_SHORT).show();
						}
						reload();
					}

					if (actionType == ActionType.SEND_AS_MESSAGE){

						Intent intentsms = new Intent(Intent.ACTION_VIEW);
						intentsms.setData(Uri.parse("sms:"));
						intentsms.setType("vnd.android-dir/mms-sms");
						intentsms.putExtra("sms_body", overallContentString.toString());
						try {
							startActivity(Intent.createChooser(intentsms, "SMS.."));
						} catch (android.content.ActivityNotFoundException ex) {
							Toast.makeText(getActivity(),"There are no sms clients installed.",Toast.LENGTH_SHORT).show();
						}
						reload();
					}

					// The share intent is limited to one fixed package. A toast is shown if no
					// activity handles it.
					if(actionType == ActionType.SHARE_ON_WHATSAPP){

						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("text/plain");
						i.setPackage("com.whatsapp");
						i.putExtra(Intent.EXTRA_TEXT, overallContentString.toString());
						try {   
							startActivity(Intent.createChooser(i, "Share using")); 
						} catch (android.content.ActivityNotFoundException ex) {
							Toast.makeText(getActivity(),"There is no watsapp installed.",Toast.LENGTH_SHORT).show();
						}
						reload();
					}

					if(actionType == ActionType.SHOW_NATIVE_SHARE_WIDGET){

						// Writes the text as a new .txt entry named by the current time into
						// MobileUtil.urlAndLocalPathToStoreIt, then attaches a file URI under
						// external storage for every entry in that list. A custom chooser lists
						// the apps that resolve the intent. On a pick, the intent is bound to that
						// package, and MCFilesDownloadTask fetches the files and sends it.
						final Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
						i.setType("multipart/mixed");
						i.putExtra(Intent.EXTRA_TEXT, overallContentString.toString());



						MCDownloadFilesTemplateForSharing saveContentString=new MCDownloadFilesTemplateForSharing(null, MobileUtil.getPhotoFileDownloadLocation(getContext().getApplicationContext())+ System.currentTimeMillis()+".txt", overallContentString.toString(), null);
						MobileUtil.urlAndLocalPathToStoreIt.add(saveContentString);

						ArrayList<Uri> uris = new ArrayList<Uri>();	
						for (int pathList = 0; pathList < MobileUtil.urlAndLocalPathToStoreIt.size(); pathList++) {
							String localPath = MobileUtil.urlAndLocalPathToStoreIt.get(pathList).getLocalPathToStore();
							String imagePath = Environment.getExternalStorageDirectory().toString();
							Uri pngUri = Uri.fromFile(new File(imagePath, localPath));
							uris.add(pngUri);

						}
						i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>) uris);


						try {
							PackageManager pm = getContext().getPackageManager();
							final List<ResolveInfo> listOfApps = pm.queryIntentActivities(i, PackageManager.GET_META_DATA);
							List<HashMap<String,Drawable>> appslist  = new ArrayList<HashMap<String,Drawable>>();
							for (ResolveInfo ri : listOfApps) {
								ActivityInfo activityInfo = ri.activityInfo;
								String appName = ri.loadLabel(pm).toString();

								Drawable appIcon = ri.loadIcon(pm);
								HashMap<String, Drawable> hashMap = new HashMap<String, Drawable>();
								hashMap.put(appName, appIcon);
								appslist.add(hashMap);


							}
							Builder alertBuilder = new AlertDialog.Builder(getActivity());
							alertBuilder.setTitle("Share using");
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									ResolveInfo info = listOfApps.get(which);
									i.setPackage(info.activityInfo.packageName);
									MCFilesDownloadTask downloadTask =new MCFilesDownloadTask(getActivity(), MobileUtil.urlAndLocalPathToStoreIt);
									downloadTask.setIntentForSharingAction(i,-1,MobileUtil.checkWhetherSelectedAppShouldAddShareContentAsFile(getActivity(), info.activityInfo.packageName));
									downloadTask.execute();
								}
							};
							alertBuilder.setAdapter(new ShareActionAppListAdapter(getActivity(), appslist), listener);
							Builder alert = alertBuilder;
							alert.create().show(); 


						} catch (android.content.ActivityNotFoundException ex) {
							Toast.makeText(getActivity(),"There are no share clients installed.",Toast.LENGTH_SHORT).show();
						}



					}

					if(actionType == ActionType.COPY){

						ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("label", overallContentString.toString());
						clipboard.setPrimaryClip(clip);
						Toast.makeText(getActivity(), "Content copied", Toast.LENGTH_LONG).show();
						reload();
					}
				}

				String messageToDisplay = null;

				if(response != null){

					if(response.isError()){
						// Error text is the status after its first comma: 5,Record locked gives
						// Record locked. A status with no comma is shown whole, since indexOf
						// returns -1 and substring starts at 0.
						messageToDisplay = response.getStatus().substring(response.getStatus().indexOf(",") + 1);
					} else{
						String successMessage = response.getSuccessMessage(); 
						if(!successMessage.trim().isEmpty()){
							messageToDisplay = successMessage.trim();
						} else {
							if(response.getActionsSuccessMessage().equals("")){
								// Fallback text builds on the lowercased action type: a DELETE
								// type gives Records deleted successfully.
								messageToDisplay = "Records " + actionType.toString().toLowerCase() + "d successfully";
							} else{
								messageToDisplay = response.getActionsSuccessMessage();
							}

							if(!response.isError()){
								MobileUtil.setOpenURLValueCustomAction(false);
	
								// When a custom action returns an open-URL value, no message is
								// shown and the URL opens at once. The flag makes onActivityResult
								// restore the theme and reload as LOAD.
								if(response.getOpenURLValueForCustomAction() != null && !(response.getOpenURLValueForCustomAction().isEmpty())){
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
					final AlertDialog  alertDialog = MobileUtil.showAlertDialog(getActivity(), messageToDisplay, "");
					alertDialog.setCancelable(false);
					alertDialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {

							// Confirming the message opens the returned URL if there is one,
							// otherwise reloads the records. After an error it only closes.
							if(response != null && !(response.isError())){

								MobileUtil.setOpenURLValueCustomAction(false);
	
								if(response.getOpenURLValueForCustomAction() != null && !(response.getOpenURLValueForCustomAction().isEmpty())){
	
									String openURLValue = response.getOpenURLValueForCustomAction();
									MobileUtil.setOpenURLValueCustomAction(true);
									openUrl(openURLValue);
	
								} else {
									reload();
								}
							}
							alertDialog.dismiss();
						}
					});                    	
				}

			}
		}
		// Runs for every state, so a pull-to-refresh never leaves the spinner on or the list
		// disabled.
		swiperefreshview.setRefreshing(false); 
		lstView.setEnabled(true);
		
	}

	/**
	 * Builds one header cell per column and records each width in widthList and the sum in
	 * totalWidth, so rows can match. If the cells are narrower than the display, a filler cell
	 * takes the rest minus 20 dp. Columns of 200, 300 and 250 pixels on a 1080-pixel display at
	 * density 3 leave 1080 − 750 − 60 = 270 pixels. Tapping a cell opens its sort tooltip.
	 */
	private LinearLayout constructHeaderForTableReport(List<ZCColumn> zcColumns, LinearLayout headerScrollView) {

		headerScrollView.removeAllViews();
		widthList = new ArrayList<Integer>();
		totalWidth = 0;

		ColorDrawable div = new ColorDrawable(getContext().getResources().getColor(R.color.lst_view_dividercolor_for_components));
		lstView.setDivider(div);
		float scale = getContext().getResources().getDisplayMetrics().density;
		lstView.setDividerHeight((int) (1 * scale));
		for (int j = 0; j < zcColumns.size(); j++) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			LinearLayout parentView = (LinearLayout) inflater.inflate(R.layout.layout_for_table_report_header, null);
			final ZCColumn column = zcColumns.get(j);
			ProximaNovaTextView txtView = (ProximaNovaTextView) parentView.findViewById(R.id.tableLayoutheaderTextView);
			txtView.setText(column.getDisplayName());

			ImageView view1 = (ImageView) parentView.findViewById(R.id.tableLayoutheaderDropDown);

			parentView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					createTooltipPopupWindow(column);
					if (tooltipPopupWindow != null && !isTooltipShown()) {
						showToolTip(v);
					}   
				}
			});
			// measure(0, 0) passes UNSPECIFIED specs, so the width is the cell's natural size.
			// Setting it as the minimum keeps the laid-out cell at that width.
			parentView.measure(0, 0);
			final int currWidth = parentView.getMeasuredWidth();
			
			widthList.add(currWidth);
			parentView.setMinimumWidth(currWidth);
			totalWidth += currWidth;
			headerScrollView.addView(parentView);
		}

		if(totalWidth < display.getWidth()){

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			LinearLayout parentView=(LinearLayout) inflater.inflate(R.layout.layout_for_table_report_header,null);
			ProximaNovaTextView txtView=(ProximaNovaTextView)parentView.findViewById(R.id.tableLayoutheaderTextView);
			ImageView view=(ImageView)parentView.findViewById(R.id.tableLayoutheaderDropDown);
			view.setVisibility(View.GONE);



			DisplayMetrics dm = new DisplayMetrics();

			LinearLayout.LayoutParams viewParams=new LinearLayout.LayoutParams(display.getWidth()-totalWidth-MobileUtil.dp2px(20, getContext()), LayoutParams.WRAP_CONTENT);
			txtView.setLayoutParams(viewParams);
			txtView.setGravity(Gravity.CENTER);
			headerScrollView.addView(parentView);
		}
		return headerScrollView;
	}

	/**
	 * Creates a fresh sort tooltip for one column, replacing tooltipPopupWindow. The ascending row
	 * and the descending label share one listener that rewrites the view's sort columns and
	 * reloads the records as BULKACTION.
	 */
	private void createTooltipPopupWindow(final ZCColumn zcColumn) {
		tooltipPopupWindow = new PopupWindow(getContext());
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.tooltip_layout,null);

		tooltipPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		tooltipPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		tooltipPopupWindow.setOutsideTouchable(true);
		tooltipPopupWindow.setTouchable(true);
		tooltipPopupWindow.setFocusable(true);
		tooltipPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		tooltipPopupWindow.setContentView(contentView);  

		final ProximaNovaTextView fieldNameTextView = (ProximaNovaTextView) contentView.findViewById(R.id.title);
		fieldNameTextView.setText(getContext().getResources().getString(R.string.sort));
		fieldNameTextView.setTextColor(MobileUtil.getThemeColor(getActivity()));

		LinearLayout ascendingLinearLayout = (LinearLayout)contentView.findViewById(R.id.sortByAscendingLayout);

		CustomCheckBox checkBox = (CustomCheckBox)contentView.findViewById(R.id.checkbox_ascending);
		ProximaNovaTextView sortByAscending = (ProximaNovaTextView)contentView.findViewById(R.id.sortByAscending);
		sortByAscending.setText(getContext().getResources().getString(R.string.ascending));

		// The check shows whether the report sorts by this column, ascending. An empty list
		// leaves the layout's default.
		for(ZCColumn column : sortByColoumns){
			if(column.equals(zcColumn)){
				checkBox.setChecked(zcColumn.isSortOrderForGroupByAscending());
				break;
			}else{
				checkBox.setChecked(false);
			}
		}

		OnClickListener sortListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Copies the view's current sort columns and puts this one first, in the order
				// tapped. The records reload as BULKACTION.
				sortByColoumns = new ArrayList<ZCColumn>();
				if(zcView.getSortByColumns() != null){
					sortByColoumns.addAll(zcView.getSortByColumns());
				}

				// Any earlier entry for this column is dropped so it appears once, then it goes
				// first. With sort [B, A], tapping A descending gives [A descending, B].
				for(Iterator<ZCColumn> iterator = sortByColoumns.iterator(); iterator.hasNext();){

					if(iterator.next().equals(zcColumn)){
						iterator.remove();
					}
				}
				// Ascending only when the tapped view is the ascending row; the descending label
				// gives false.
				zcColumn.setSortOrderForGroupByAscending(v.getId() == R.id.sortByAscendingLayout);
				sortByColoumns.add(0, zcColumn);

				if(sortByColoumns.isEmpty()){
					zcView.setSortByColumns(null);
				}else{
					zcView.setSortByColumns(sortByColoumns);
				}
				tooltipPopupWindow.dismiss();
				viewTask = new ZCAsyncTask(ViewFragment.this);

				state = BULKACTION;
				viewTask.execute();
			}
		};
		ascendingLinearLayout.setOnClickListener(sortListener);

		ProximaNovaTextView sortByDescending = (ProximaNovaTextView)contentView.findViewById(R.id.sortByDescending);
		sortByDescending.setText(getContext().getResources().getString(R.string.descending));
		sortByDescending.setOnClickListener(sortListener);

	}

	private boolean isTooltipShown() {
		return (tooltipPopupWindow != null && tooltipPopupWindow.isShowing());
	}

	/**
	 * Places the tooltip at the tapped header cell, at least 10 pixels from the screen edges, and
	 * moves its up-arrow under the cell's dropdown icon.
	 */
	private void showToolTip(View anchor) {

		View contentView = tooltipPopupWindow.getContentView();

		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		int[] popupPosition = new int[2];
		int [] tooltipPos = new int[2];
		anchor.getLocationOnScreen(popupPosition);
		anchor.findViewById(R.id.tableLayoutheaderDropDown).getLocationOnScreen(tooltipPos);

		int popupPositionX = popupPosition[0];
		int popupPositionY = popupPosition[1];
		contentView.measure(0, 0);
		int contentViewHeight = contentView.getMeasuredHeight();
		int contentViewWidth = contentView.getMeasuredWidth();
		ImageView toolTipNavUp = (ImageView) contentView.findViewById(R.id.tooltip_nav_up);

		int positionXDropdown = tooltipPos[0];

		if (popupPosition[0] <= 10) {
			popupPositionX = 10;
		}

		// Take a cell at x 100, its dropdown at x 250 and a tooltip 300 wide on a 1080 display.
		// 100 + 300 is below 1070, so the popup stays at 100 and the arrow sits 150 pixels in.
		// When the right edge would pass 1070, the popup moves to display width − 10 − tooltip
		// width.
		if (popupPositionX + contentViewWidth >= display.getWidth() - 10){
			if(positionXDropdown + 10 > display.getWidth()){
				positionXDropdown = popupPositionX - (display.getWidth() - 10 - contentViewWidth);
			} else{
				positionXDropdown = tooltipPos[0] - popupPositionX;
			}
			popupPositionX = display.getWidth() - 10 - contentViewWidth;
		} else{
			positionXDropdown = tooltipPos[0] - popupPositionX;
		}

		toolTipNavUp.setX(positionXDropdown);
		toolTipNavUp.requestLayout();
		toolTipNavUp.measure(0, 0);

		// Shown a sixth of the tooltip's height below the cell's top.
		tooltipPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, popupPositionX, popupPositionY + contentViewHeight/6);
	}

	void dismissTooltip() {
		if (tooltipPopupWindow != null &&  tooltipPopupWindow.isShowing()) {
			tooltipPopupWindow.dismiss();
		}
	}

	/**
	 * Leaves bulk mode and refetches the records into the cleared view as BULKACTION. Actions stay
	 * disabled until onPostExecute enables them.
	 */
	private void reload(){

		if( zcView != null){
			zcView.setBulkActionScreen(false);
		}
		state = BULKACTION;
		ZOHOCreator.getCurrentView().clearRecords();
		viewAdap.notifyDataSetChanged();
		viewTask = new ZCAsyncTask(ViewFragment.this);  
		disableActions();
		viewTask.execute();
	}

	/**
	 * Saves the current component and view, then opens the URL with
	 * BULK_ACTION_OPEN_URL_CUSTOM_ACTION as the request code. Returns its argument.
	 */
	private String openUrl(String openUrl) {
		
		storeCurrentComponentForOpenUrl();
		MobileUtil.openUrl(openUrl, (ActionBarActivity)getActivity(), zohoUser, "New window", BULK_ACTION_OPEN_URL_CUSTOM_ACTION);
		return openUrl;
	}

	private ZCComponent currentComponentBeforeOpenUrl; 
	private ZCView currentViewBeforeOpenUrl; 
	public void storeCurrentComponentForOpenUrl() {
		currentComponentBeforeOpenUrl =  ZOHOCreator.getCurrentComponent();
		currentViewBeforeOpenUrl = ZOHOCreator.getCurrentView();			   		
	}
	
	private String openUrlOtherAppWindowType;
	/**
	 * Request code for an open URL into another application. -1 means none, and onActivityResult
	 * then skips this check.
	 */
	private int openUrlOtherAppRequestCode = -1;

	/**
	 * Reports the result of a single-record delete or duplicate. On error it shows the status text
	 * after the first comma when anything follows it: E1,Failed gives Failed, while E1, is shown
	 * whole. On success the dialog cannot be cancelled. Its button refreshes the grouped or flat
	 * adapter and rebuilds the list, and the dialog also closes itself after the response's
	 * message duration.
	 */
	private void displayAlertDialogForAction(String successMessage) {
		if(response.isError()){
			String status = response.getStatus();
			String[] failureMessages = response.getStatus().split(",");
			String errMessage;
			response.getMainErrorMessage();
			if(failureMessages != null && failureMessages.length > 1){
				if(status != null && status.length() > failureMessages[0].length() + 1){
					errMessage = status.substring(failureMessages[0].length() + 1);
				} else{
					errMessage = status;
				}
			} else{
				errMessage = status;
			}
			final AlertDialog  alertDialog = MobileUtil.showAlertDialog(getActivity(), errMessage, "");
			final TextView messageText = (TextView) alertDialog.findViewById(R.id.textViewDialogMessageOneBtn);
			messageText.setGravity(Gravity.CENTER);
			enableActions();

		} else{
			final AlertDialog  alertDialog = MobileUtil.showAlertDialog(getActivity(), successMessage, "");
			final TextView messageText = (TextView) alertDialog.findViewById(R.id.textViewDialogMessageOneBtn);
			messageText.setGravity(Gravity.CENTER);
			alertDialog.setCancelable(false);
			alertDialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(zcView.isGrouped()){
						setProgressBarId(R.id.relativelayout_progressbar);
						lstView = (SwipeMenuListView) fragmentView.findViewById(R.id.groupbylistviewviewfragment);
						zcGroups = zcView.getGroups();
						viewAdap = new MCGroupByArrayAdapter(getActivity(), zcGroups, zcView);
						lstView.setAdapter(viewAdap);
						viewAdap.notifyDataSetChanged();
						MobileUtil.constructGroupPositionHashMap(zcView, viewAdap);
						MobileUtil.dismissProgressBar((RelativeLayout) fragmentView.findViewById(R.id.relativelayout_progressbar));
						enableActions();
					} else{
						if (zcRecords.size() > 0) {
							viewAdap.notifyDataSetChanged();
							enableActions();
						} else {
							viewAdap.notifyDataSetChanged();
						}
					}

					buildListView();
					alertDialog.dismiss();
				}
			});
			MobileUtil.dismissAlertDialogForSuccessMsg(alertDialog, response.getActionsSuccessMessageDuration(), getActivity());
		}
	}

	public void dismissActionProgressBar() {
		if (dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	/**
	 * Wraps the ID of the record at recordPosition in zcRecords in a one-element list, the form
	 * the ZCView action calls take. recordPosition must be a valid index.
	 */
	private List<Long> getRecordIdsForAction(){
		ZCRecord zcRecord = zcRecords.get(recordPosition);
		List<Long> recordIDs = new ArrayList<Long>();
		recordIDs.add(Long.valueOf(zcRecord.getRecordId())); 
		return recordIDs;
	}

	private List<ZCSection> zcSections = null;

	/**
	 * Runs off the UI thread and only calls the data layer; all view changes wait for
	 * onPostExecute. Failures are thrown as ZCException. Most action states store their result in
	 * response for onPostExecute to read.
	 */
	@Override
	public void doInBackground() throws ZCException, CloneNotSupportedException {
		if (state == LOAD) {

			if(isFromCached){
				ZOHOCreator.getCurrentComponent().setOfflineStoredTableName("zc_" + ZOHOCreator.getCurrentComponent().getAppOwner()
						+ "_"+ ZOHOCreator.getCurrentComponent().getAppLinkName() + "_" + ZOHOCreator.getCurrentComponent().getComponentLinkName() +"_cache");
			}

			ZOHOCreator.loadSelectedView(MobileUtil.isNetworkAvailable(getContext()), isFromCached);
			zcView = ZOHOCreator.getCurrentView();
			// Custom layouts are parsed here, so markup errors surface as a ZCException with the
			// standard error text. Any other exception is printed and the load continues.
			if(zcView.isCustomLayout()){
				String customLayoutRes = zcView.getCustomLayoutXML();
				ZohoMarkUpBuilder markUpBuilder = new ZohoMarkUpBuilder();
				try {
					markUpBuilder.buildUI(customLayoutRes, true);
					
				} catch (MarkUpException e) {
					e.printStackTrace();
					throw new ZCException(getResources().getString(R.string.an_error_has_occured), 2, e.getMessage());
				}catch(Exception e){
					e.printStackTrace();
				}
			}

		} else if (state == LOADMORE) {
			
			if(isFromCached){
				ZOHOCreator.getCurrentComponent().setOfflineStoredTableName("zc_" + ZOHOCreator.getCurrentComponent().getAppOwner()
						+ "_"+ ZOHOCreator.getCurrentComponent().getAppLinkName() + "_" + ZOHOCreator.getCurrentComponent().getComponentLinkName() +"_cache");
			}

			zcView = ZOHOCreator.getCurrentView();

				// Stored offline views load the next page without network. Other views load only
				// when connected; otherwise nothing is fetched and onPostExecute shows the offline
				// footer.
				if(zcView != null && zcView.isStoredInOffline()){
					zcView.loadMore(false, isFromCached);
				} else if(zcView != null && isNetworkAvailable() && !zcView.isStoredInOffline()){
					zcView.loadMore(MobileUtil.isNetworkAvailable(getContext()), isFromCached);
				}


		} else if (state == DELETE) {
			List<Long> recordIDs = getRecordIdsForAction();
			response = zcView.deleteRecords(recordIDs, MobileUtil.isNetworkAvailable(getContext()));
			// After a successful delete the records are reloaded, so the list drops the deleted
			// row.
			if (!response.isError()) {
				zcView.reloadRecords(MobileUtil.isNetworkAvailable(getContext()), false);
			}
		} else if(state==LOAD_STORED_RECORDS_CODE){
			ZOHOCreator.getCurrentComponent().setStoredInOffline(true);
			ZOHOCreator.getCurrentComponent().setOfflineStoredTableName(offlineSavedViewTableName);
			ZOHOCreator.loadSelectedView(false, isFromCached);
			ZOHOCreator.getCurrentView().setStoredInOffline(true);
			// Switches to LOAD so onPostExecute builds the list as for a normal load.
			state = LOAD;

		} else if (state == CUSTOM_ACTIONS) {
			List<Long> recordIDs = getRecordIdsForAction();
			response = zcView.customAction(customActionId, recordIDs);
			if (!response.isError()) {
				zcView.reloadRecords(MobileUtil.isNetworkAvailable(getContext()), false);
			}
		} else if (state == DUPLICATE) {
			List<Long> recordIDs = getRecordIdsForAction();
			response = zcView.duplicateRecords(recordIDs);
			if (!response.isError()) {
				zcView.reloadRecords(MobileUtil.isNetworkAvailable(getContext()), false);
			}
		}

		else if (state == EDIT) {
			if (zcView != null) {
				zcView.reloadRecords(MobileUtil.isNetworkAvailable(getContext()), false);
			}
		} else if ((state == BULKACTION) || (state == GROUPED) || (state == CUSTOMFILTER)) {
			zcView = ZOHOCreator.getCurrentView();
			if(isStoredView){
				zcView.setStoredInOffline(true);
				resultRecords = zcView.getReloadRecords(false, isFromCached);
			}else{
				resultRecords = zcView.getReloadRecords(MobileUtil.isNetworkAvailable(getContext()), isFromCached);
			}

			// A null fetch becomes a ZCException here, so onPostExecute never appends null.
			if(resultRecords == null){

				throw new ZCException(getResources().getString(R.string.an_error_has_occured), 2, "");
			}

		}else if(state == UPDATE){
			// Sends the switch-field change for the record at recordPosition, which
			// executeUpdateAction's caller must set.
			ZOHOCreator.onUpdateSwitchField(zcView, MobileUtil.getRecords(zcView).get(recordPosition), isNetworkAvailable());

		}else if (state == NOTIFY) {
			List<ZCComponent> selComponents = new ArrayList<ZCComponent>();
			selComponents.add(ZOHOCreator.getCurrentComponent());
			// Toggles push notifications for the current component: enable when off, disable when
			// on.
			if (!zcView.isNotificationEnabled()) {
				ZOHOCreator.enablePushNotificationForComp(selComponents, zcView.getAppLinkName(), zcView.getAppOwner(),"enable");
			} else {
				ZOHOCreator.enablePushNotificationForComp(selComponents, zcView.getAppLinkName(), zcView.getAppOwner(),"disable");
			}
		} else if(state == LINK_NAME_ERROR){

			// Deletes the stored section list, e.g. <files dir>/sections_owner1_app1List.xml, so
			// the application is loaded afresh. It then makes the first view component with the
			// same display name current.
			File f = new File(getActivity().getFilesDir().getPath().toString()+"/sections_"+
					ZOHOCreator.getCurrentApplication().getAppOwner()+"_"+
					ZOHOCreator.getCurrentApplication().getAppLinkName()+"List.xml");
			if(f.exists()){
				f.delete();
			}

			List<ZCSection> sections = ZOHOCreator.loadSelectedApplication(ZOHOCreator.getCurrentApplication(), false,
					MobileUtil.isZohoBoxApp(getActivity()));
			
			for(int i =0; i < sections.size(); i++){
				ZCSection section = sections.get(i);
				List<ZCComponent> components = section.getComponents();
				String compDispName = ZOHOCreator.getCurrentComponent().getComponentName();
				for(int j=0; j < components.size(); j++){
					ZCComponent zccomp = components.get(j);
					if(zccomp.getType().equals("view") && zccomp.getComponentName().equals(compDispName)){
						ZOHOCreator.setCurrentComponent(zccomp);
						isZCComponentObtained=true;
						break;
					}
				}
				if(isZCComponentObtained){
					break;
				}

			}
		}else if(state == 20){

			// State 20 comes from setState with OPENURL. Sections of the target application load
			// only when both owner and link name are non-empty; otherwise the URL is reported as
			// unsupported. onPostExecute hands zcSections to
			// setCurrentComponentForOpenUrlOtherApps.
			if(appLinkName != null && appOwnerName != null && appLinkName.length()>0 && appOwnerName.length()>0){

				zcSections = ZOHOCreator.getSectionList(appLinkName, appOwnerName, false, MobileUtil.isZohoBoxApp(getContext()));
			}else{

				ZOHOCreator.submitUnsupportedUrl("Applinkname and appowner empty inside formActivity isAccessedcomp Open url load sections state..");
			}

		}else if(state == BULK_ACTION_BULKEDIT){
			ZOHOCreator.setCurrentBulkEditRecords(selectedRecords);
			ZOHOCreator.loadFormForBulkEditRecords();
		}else if(state == BULK_ACTION_ACTIONS){

			response = null;
			List<Long> recordIds = new ArrayList<Long>();

			for(int i = 0; i < selectedRecords.size(); i++){
				recordIds.add(Long.valueOf(selectedRecords.get(i).getRecordId()));
			}

			ZCView view = ZOHOCreator.getCurrentView();

			// Applies the chosen action to all selected record IDs at once. Types other than
			// delete, duplicate and custom action leave response null.
			if(action != null && action.getType() == ActionType.DELETE){
				response = view.deleteRecords(recordIds, MobileUtil.isNetworkAvailable(getContext()));
			} else if(action != null && action.getType() == ActionType.DUPLICATE){
				response = view.duplicateRecords(recordIds);
			} else if(action != null && action.getType() == ActionType.CUSTOM_ACTION){
				response = view.customAction(customActionId, recordIds);
			}



		} 
	}

	/**
	 * Attaches lstView to the swipe layout and adapter. It adds the loading footer when more pages
	 * remain and shows the empty text when there is nothing to show. The dummy header is removed
	 * and added again so there is exactly one, and it goes in before setAdapter, which older
	 * ListView versions require. The scroll listener is registered only when the adapter has rows.
	 */
	@SuppressLint("NewApi")
	private void buildListView() {

		zcView = ZOHOCreator.getCurrentView();
		lstView.setSwipeRefreshLayout(swiperefreshview);
		if(zcView.isGrouped()){
			if (!zcGroups.isEmpty()) {

				noRecordstextView.setVisibility(View.GONE);
				if(!zcView.isLastReached())
				{
					lstView.addFooterView(footer);
				}

			} else {
				menuVisibility = false;
				lstView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				lstView.setAdapter(null);
				noRecordstextView.setVisibility(View.VISIBLE);
			}

			if(lstView.getHeaderViewsCount() > 0){

				lstView.removeHeaderView(dummyHeaderView);
			}

			lstView.addHeaderView(dummyHeaderView);

		}else{
			if (!zcRecords.isEmpty()) {

				noRecordstextView.setVisibility(View.GONE);
				if(!zcView.isLastReached())
				{
					lstView.addFooterView(footer);
				}

			} else {
				menuVisibility = false;

				// For an empty flat list, BULKACTION and GROUPED only shrink the list and show the
				// empty text; other states also show the header menu layout.
				if ((state == BULKACTION) || (state == GROUPED)) {
					lstView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					fragmentView.findViewById(R.id.textview_to_display_no_records_available).setVisibility(View.VISIBLE);
					
				}else{
					lstView.setAdapter(null);
					noRecordstextView.setVisibility(View.VISIBLE);
					layoutButton.setVisibility(View.VISIBLE);
					lstView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				}
				
			}
			
			if(lstView.getHeaderViewsCount() > 0){

				lstView.removeHeaderView(dummyHeaderView);
			}

			lstView.addHeaderView(dummyHeaderView);
		}

		

		lstView.setZCView(zcView);
		lstView.setAdapter(viewAdap);


		if(viewAdap.getCount()>0){
			lstView.setOnScrollListener(this);

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled request 7 changes nothing, and the fragment keeps its state.
		if (zcView != null && requestCode == 7) {
			if (resultCode == Activity.RESULT_CANCELED) {
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
		}

		if(zcView != null){

			// For request codes 20 and 21 and the open-URL code, this fragment's component is made
			// current again; its view is made current for every result.
			if ((requestCode == 21) || 
				(requestCode == 20) ||
				(requestCode == openUrlOtherAppRequestCode && openUrlOtherAppRequestCode != -1)) {
					
				if (zcComponent != null) {
					ZOHOCreator.setCurrentComponent(zcComponent);
				}
			}
			ZOHOCreator.setCurrentView(zcView);
			
			if(zcView.isGrouped()){
				MobileUtil.constructGroupPositionHashMap(zcView, viewAdap);
			}
			if(requestCode == 18){
				if(resultCode == Activity.RESULT_OK){

					viewAdap.notifyDataSetChanged();
					// Closes the swipe menu of the acted-on row after 200 ms, offset by one for
					// the dummy header.
					if (MobileUtil.doCloseMenu) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								lstView.smoothCloseMenu(recordPosition + 1);
								MobileUtil.doCloseMenu = false;
							}

						}, 200);
					}
				}
			}else if(resultCode== Activity.RESULT_OK&&requestCode==BULK_EDIT){
					// A finished bulk edit reloads as GROUPED into a cleared view.
					state = GROUPED;
					ZOHOCreator.getCurrentView().clearRecords();
					viewAdap.notifyDataSetChanged();
					viewTask = new ZCAsyncTask(ViewFragment.this);  
					disableActions();
					viewTask.execute();

			}else if(resultCode== Activity.RESULT_OK&&requestCode==CUSTOMFILTER){

				zcRecords = MobileUtil.getRecords(ZOHOCreator.getCurrentView());
				if(zcRecords.isEmpty()){
					buildListView();
				}else{

					viewAdap.notifyDataSetChanged();
				}

			}else if(resultCode==Activity.RESULT_CANCELED&&(requestCode==BULK_EDIT||requestCode==CUSTOM_ACTIONS||requestCode==UPDATE||requestCode==NOTIFY||requestCode==STATE_SORT_ASCENDING||requestCode==STATE_SORT_DECENDING||requestCode==CUSTOMFILTER)){
				if(viewAdap.getCount()>0){
					viewAdap.notifyDataSetChanged();
				}

				lstView.setOnScrollListener(this);


			}else if(requestCode == 17){
				// bulk print result
				if(resultCode== Activity.RESULT_OK) {
					if (MobileUtil.getRecordSummaryTableLayoutList() != null) {
						MobileUtil.printImage(MobileUtil.getRecordSummaryTableLayoutList(), getContext());
					}
				}
			}else if(resultCode== Activity.RESULT_OK){

				// Back from an open-URL custom action, the saved theme color returns and the
				// report reloads as LOAD. Any other successful result reloads as BULKACTION, and
				// request 7 also leaves the bulk screen.
				if(MobileUtil.isOpenURLCustomAction()){

					MobileUtil.setOpenURLValueCustomAction(false);
					
					if (zcComponent != null) {
						ZOHOCreator.getCurrentApplication().setThemeColor(themeColorBeforeOpenUrl);
					}

					state = LOAD;
					viewAdap.notifyDataSetChanged();
					viewTask = new ZCAsyncTask(ViewFragment.this);  
					disableActions();
					viewTask.execute();

				} else {

					if( zcView != null && requestCode == 7){

						if(resultCode== Activity.RESULT_OK){
							zcView.setBulkActionScreen(false);
						}
					}
					state = BULKACTION;
					ZOHOCreator.getCurrentView().clearRecords();
					viewAdap.notifyDataSetChanged();
					viewTask = new ZCAsyncTask(ViewFragment.this);  
					disableActions();
					viewTask.execute();

				}
			}
		}

	}

	/**
	 * Both need the menu from onCreateOptionsMenu. disableActions runs before reloads, and
	 * enableActions after the results are applied.
	 */
	public void disableActions() {
		for(int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setEnabled(false);
		}
	}

	private void enableActions() {
		for(int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setEnabled(true);
		}
	}

	@Override
	public void setProgressBarId(final int progressBarId) {
		this.progressBarId = progressBarId;
	}

	@Override
	public int getProgressBarId() {
		return this.progressBarId;
	}

	@Override
	public void setReloadPageId(final int reloadPageId) {
		this.reloadPageId = reloadPageId;
	}

	@Override
	public int getReloadPageId() {
		return this.reloadPageId;
	}

	@Override
	public void setShowCrouton(final boolean isShowCrouton) {

	}

	@Override
	public boolean getShowCrouton() {
		return false;
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		// Only a fling counts as scrolling for onBackPressed.
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_FLING)
			isScrolling=true;
		else 
			isScrolling=false;
	}

	/**
	 * Starts LOADMORE when the last row, footer included, is visible, no refresh is running and
	 * the previous task has finished. With 20 items, first visible 12 and 8 visible, 12 + 8 equals
	 * 20. Pull-to-refresh is enabled only when the first child's top is at or below the list's top
	 * edge.
	 */
	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
		if (!swiperefreshview.isRefreshing()) {
			if (((firstVisibleItem + visibleItemCount) == totalItemCount) && !isOnBackPressed) {
				if (viewTask.getStatus() == Status.FINISHED && ZOHOCreator.getCurrentView() != null
						&& !ZOHOCreator.getCurrentView().isLastReached()){
					viewTask = new ZCAsyncTask(ViewFragment.this);
					MobileUtil.setShowLoading(false);
					setShowCrouton(true);
					state = LOADMORE;
					viewTask.execute();
				}
			}

			int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ?
					0 : view.getChildAt(0).getTop();
					swiperefreshview.setEnabled(topRowVerticalPosition >= 0);
					lstView.setCanSwipeRefreshLayoutEnable(topRowVerticalPosition < 0 ? false : true);
					if(isOnBackPressed){
						isOnBackPressed=false;
					}
		}
	}

	/**
	 * Counts as connected only when an active network exists and reports itself connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager  = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return ((activeNetworkInfo != null) && activeNetworkInfo.isConnected());
	}

	/**
	 * Builds the title popup with the view itself at order 0 and each custom filter at order i +
	 * 1. Picking order 0 clears the filter; any other order picks filter order − 1 and sets
	 * actionsFlag to 1. The records are then cleared and reloaded as CUSTOMFILTER. While
	 * actionsFlag is still 0, picking the plain view only changes the title. Both the title and
	 * the dropdown arrow open the popup.
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void setCustomFilterView(final ZCView zcView) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		Display display=null;

		if(getActivity()instanceof ComponentsInBottomBarActivity)
			display = ((ComponentsInBottomBarActivity) getContext()).getWindowManager().getDefaultDisplay();
		else if(getActivity()instanceof MCRecordListActivity)
			display = ((MCRecordListActivity) getContext()).getWindowManager().getDefaultDisplay();

		int displayWidth = display.getWidth();

		setTitleView(100);
		List<String> custFiltersList = new ArrayList<String>();
				custFiltersList.add(zcView.getComponentName());
		List<ZCCustomFilter> zcCustomFilters = zcView.getCustomFilters();

		for(int i=0; i<zcCustomFilters.size();i++){
			custFiltersList.add(zcCustomFilters.get(i).getName());
		}

		final ProximaNovaTextView textView = (ProximaNovaTextView) getActivity().findViewById(R.id.actionBarTitle);

		final PopupMenu popupMenu = new PopupMenu(getContext(), textView, 17);

		int count = 0;
		popupMenu.getMenu().add(0, 0, count++, zcView.getComponentName());
		for (int i = 0; i < zcCustomFilters.size(); i++) {
			popupMenu.getMenu().add(0, 0, count++, zcCustomFilters.get(i).getName());
		}

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				titleString=item.getTitle().toString();
				textView.setText(item.getTitle().toString());

				if (item.getOrder() == 0) {
					zcView.setSelectedCustomFilter(null);
				} else {

					ZCCustomFilter custFil=zcCustomFilters.get(item.getOrder() - 1);
					
					zcView.setSelectedCustomFilter(custFil);
					actionsFlag = 1;
				}

				if(actionsFlag != 0) {
					state = CUSTOMFILTER;
					zcView.clearRecords();
					viewAdap.notifyDataSetChanged();
					disableActions();
					viewTask = new ZCAsyncTask(ViewFragment.this);
					viewTask.execute();
				}
				return false;
			}
		});

		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupMenu.show();
			}
		});

		getActivity().findViewById(R.id.dropdown).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.show();				
			}
		});
	}
	
	/**
	 * Keeps the first bitmap stored under a key. LruCache.put rejects null keys and values, hence
	 * the check.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			if (key != null && bitmap != null)
				mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public static LruCache<String, Bitmap> getCacheBitmaps() {
		return mMemoryCache;
	}

	/**
	 * Returns the cached total in kilobytes, since sizeOf counts each bitmap in KB rather than as
	 * one entry.
	 */
	public int getCacheSize() {
		return mMemoryCache.size();
	}

	/**
	 * Maps LINK_NAME_ERROR to state 8 and OPENURL to state 20. Any other string leaves the state
	 * unchanged.
	 */
	public void setState(String state){
		if(state.equals("LINK_NAME_ERROR")){
			this.state = LINK_NAME_ERROR;
		}
		if(state.equals("OPENURL")){
			this.state = 20;
		}
	}
	
	public void setState(int state){
		this.state = state;
	}

	/**
	 * Cancels a running task and closes the network snackbar, so neither outlives the fragment.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(viewTask != null){
			viewTask.cancel(true);
		}
		if(snackbar != null && snackbar.isShown()){
			snackbar.dismiss();
		}
	}


	@Override
	public void onResume(){
		super.onResume(); 
		// Applies the system configuration when the app's own differs from it.
		if(MobileUtil.isAppConfigurationDifferentFromSystem(getActivity())){
			onConfigurationChanged(Resources.getSystem().getConfiguration());
		}

		// Hides the swipe menu left open on the acted-on row, at recordPosition + 1 because of the
		// dummy header.
		if (MobileUtil.doCloseMenu) {
			if(lstView!=null)
				lstView.vanishMenu(recordPosition + 1);
			MobileUtil.doCloseMenu = false;
		}
		// The current view is global in ZOHOCreator, so this fragment's view is made current
		// again.
		if(zcView != null){
			ZOHOCreator.setCurrentView(zcView);
		}

		if(viewAdap != null){
			if(!(lstView == null) && !(zcView.isBulkActionScreen())){
				lstView.setAdapter(viewAdap);
			}
		}
		
	}

	/**
	 * Converts dp to whole pixels with the display density: 20 dp at density 2 gives 40.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	public void setActionsFlag(int actionsFlag){
		this.actionsFlag = actionsFlag;
	}

	/**
	 * Runs the switch-field update for recordPosition; setRecordPosition must come first.
	 */
	public void executeUpdateAction(){
		state = UPDATE;
		viewTask = new ZCAsyncTask(ViewFragment.this);
		viewTask.execute();
	}

	public void setRecordPosition(int recordPosition){

		this.recordPosition = recordPosition;
	}

	public void setCustomId(long customActionId){
		this.customActionId = customActionId;
	}

	public SwipeMenuListView getListView(){
		return lstView;
	}

	/**
	 * On the bulk screen a back press only leaves bulk mode: the header and options menu are
	 * rebuilt, the adapter is recreated and the activity stays open. Otherwise, with a drawer
	 * holder, the drawer closes after 500 ms when a fling was running, stopping it first, or after
	 * 150 ms if not. Without a holder, the task is cancelled and the activity finishes with result
	 * 0.
	 */
	@SuppressLint("NewApi")
	public void onBackPressed(final SlideHolder mSlideHolder) {

		if( zcView != null && zcView.isBulkActionScreen()){


			MobileUtil.isBulkActionToRecordListing = true;
			

			if( zcView != null){
				zcView.setBulkActionScreen(false);
			}

			if (layoutButton != null && zcView != null) {

				MobileUtil.updateMenuLayout(layoutButton, zcView.getHeaderMenuAction(), getContext(), lstView, zcView, lstView.getWidth(), -1, -1, -1, true);
				if(android.os.Build.VERSION.SDK_INT >= 21){
					layoutButton.setElevation(4*scale);			
				}
			}
			getActivity().invalidateOptionsMenu();

			zcRecords = MobileUtil.getRecords(zcView);

			if ((zcRecords != null && 
					!zcRecords.isEmpty()) && 
					(zcGroups != null && 
					zcGroups.isEmpty())) {

				viewAdap = new MCRecordListAdapter(getActivity(), zcRecords, zcView, this, null, MobileUtil.constructRow(zcView, getContext()));

			} else if ((zcRecords != null && !zcRecords.isEmpty()) && (zcGroups != null && !zcGroups.isEmpty())) {

				viewAdap = new MCGroupByArrayAdapter(getActivity(), zcGroups, zcView);
			}
			lstView.setAdapter(viewAdap);

		} else{
			MobileUtil.isBulkActionToRecordListing = false;
			if(mSlideHolder != null) {
				if(isScrolling){
					try{
						// Stops the fling through AbsListView's private fling runnable by
						// reflection. Any failure is ignored, and the drawer still closes.
						Field field=AbsListView.class.getDeclaredField("mFlingRunnable");
						field.setAccessible(true);
						Object flingRunnable=field.get(lstView );

						if(flingRunnable != null){
							Method method=Class.forName("android.widget.AbsListView$FlingRunnable").getDeclaredMethod("endFling");
							method.setAccessible(true);
							method.invoke(flingRunnable);
						}
					}catch (Exception e)
					{

					}
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(!MobileUtil.isFromReceiver()) {
								// The fragment may be detached by then, so the
								// activity is null-checked.
								mSlideHolder.close();
								if ((getActivity() != null) && (getActivity().findViewById(R.id.slidingDrawerStartScreen) != null)) {
									getActivity().findViewById(R.id.slidingDrawerStartScreen).requestFocus();
								}
							}
						}

					}, 500);
				} else {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(!MobileUtil.isFromReceiver()) {
								isOnBackPressed=true;
								mSlideHolder.close();
								if ((getActivity() != null) && (getActivity().findViewById(R.id.slidingDrawerStartScreen) != null)) {
									getActivity().findViewById(R.id.slidingDrawerStartScreen).requestFocus();
								}
							}
						}

					}, 150);
				}
			}else {
				if(viewTask!= null){
					viewTask.cancel(true);
					getActivity().setResult(0);
					getActivity().finish();
				}
			}

			// Runs for a non-bulk back press unless an open drawer is being closed.
			if(mSlideHolder == null || !mSlideHolder.isOpened()) {
				getActivity().finish();
			}
		}
	}

	public void dismissSnackBar() {
		if(snackbar != null && snackbar.isShown()){
			snackbar.dismiss();
		}
	}

	public ZOHOUser getZohoUser() {

		return zohoUser;
	}

	public void setCurrentTask(ZCAsyncTask viewTask){


		this.viewTask = viewTask;
	}

	/**
	 * Re-applies display metrics. On a font-scale change it also rebuilds the header sizes, the
	 * reload page and the empty-text size, then updates the menu. The overflow popup is dismissed
	 * because its width came from the previous display.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MobileUtil.changeDisplayMetricsForConfiguration(getActivity(), newConfig);
		float currentFontScale = Settings.System.getFloat(getActivity().getContentResolver(), Settings.System.FONT_SCALE, 1);
		if(currentFontScale != activityFontScale){
			activityFontScale = currentFontScale;
			recreateHeaderMenu();
			MobileUtil.updateReloadPageFontSize((RelativeLayout)getFragmentView().findViewById(getReloadPageId()),getActivity());
			if(fragmentView != null){
				((TextView)fragmentView.findViewById(R.id.textview_to_display_no_records_available)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.empty_text_display_text));
			}
			getActivity().invalidateOptionsMenu();
		}
		MobileUtil.changeDisplayMetricsForConfiguration(getActivity(), newConfig);
		if(popup != null && popup.isShowing()){
			popup.dismiss();
		}
		recreateHeaderMenu();
	}

	/**
	 * Lays out the header menu for the full display width and rebuilds the list. Nothing happens
	 * without a current view.
	 */
	public void recreateHeaderMenu(){
		if(ZOHOCreator.getCurrentView() != null){
			if(layoutButton != null && lstView != null){
				MobileUtil.updateMenuLayout(layoutButton, ZOHOCreator.getCurrentView().getHeaderMenuAction(), getContext(), lstView, ZOHOCreator.getCurrentView(), getActivity().getWindowManager().getDefaultDisplay().getWidth(), -1, -1, -1, true);
				MobileUtil.getBannerView(layoutButton, ZOHOCreator.getCurrentView(), getContext());
			}
			buildListView();
		}
	}
	
	/**
	 * Stores the target of an open URL and runs a task. The state becomes 20 only when openurl is
	 * OPENURL; otherwise the current state runs again.
	 */
	public void setValuesforOpenUrl(boolean isOpenUrlContainsPage, 
			String openurl, 
			String queryString, 
			String compLinkName, 
			String appLinkName,
			String appOwnerName, 
			boolean showCrouton, int openUrlOtherAppRequestCode,
			String openUrlOtherAppWindowType, boolean isOpenRecSummary){
		
		setOpenUrlContainsPage(isOpenUrlContainsPage);
		setState(openurl);
		setQueryString(queryString);
		setComponentLinkName(compLinkName);
		setAppLinkName(appLinkName);
		setAppOwner(appOwnerName);
		setShowCrouton(showCrouton);
		setOpenUrlOtherAppRequestCode(openUrlOtherAppRequestCode);
		setOpenUrlOtherAppWindowType(openUrlOtherAppWindowType);
		setIsOpenRecordSummary(isOpenRecSummary);
		viewTask = new ZCAsyncTask(this);
		viewTask.execute();
	}
	
	void setOpenUrlContainsPage(boolean isOpenUrlContainsPage) {
		this.isOpenUrlContainsPage = isOpenUrlContainsPage;
	}

	boolean isOpenUrlContainsPage() {
		return this.isOpenUrlContainsPage;
	}	
	
	void setAppLinkName(String appLinkName) {
		this.appLinkName = appLinkName;
	}

	void setAppOwner(String appOwnerName) {
		this.appOwnerName = appOwnerName;
	}

	void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	void setComponentLinkName(String compLinkName) {
		this.compLinkName = compLinkName;
	}

	public void setOpenUrlOtherAppRequestCode(int requestCode){
		openUrlOtherAppRequestCode = requestCode;
	}
	
	public void setOpenUrlOtherAppWindowType(String openUrlOtherAppWindowType){
		this.openUrlOtherAppWindowType = openUrlOtherAppWindowType;
	}

	public void setIsOpenRecordSummary(boolean isOpenRecSummary) {
		this.isOpenRecSummary = isOpenRecSummary;
	}
	
	public void setSnackbar(Snackbar snackBar){
		this.snackbar = snackBar;
	}

	public void resetPullToRefreshAction(){
		if(swiperefreshview != null){
			swiperefreshview.setRefreshing(false);
		}
		if(lstView != null){
			lstView.setEnabled(true);
		}
	}

	/**
	 * Chooses the reload state from the view: GROUPED if grouped, else CUSTOMFILTER if filters
	 * exist, else BULKACTION if any column has a search condition, else LOAD. The task runs for
	 * the fragment found in fragment_place of the hosting activity, which may be a calendar
	 * fragment. Offline, a RETRY snackbar is shown and stored on that fragment and the list, and
	 * the refresh still starts.
	 */
	public void pullToRefreshAction(final ZCView zcView, final View fragmentView, final Context context, final SwipeMenuListView lstView, 
			final SwipeRefreshLayout swipeRefreshLayout){

		boolean isSearched = false;//check if report is searched based on any criteria
		boolean doShowSnackBar = false;//check if the network error snack bar should be shown or hidden
		Snackbar snackbar = null;
		Activity activity  = getActivity();
		int state;//holds the state of the action to be performed of refresh

		ZCColumn column;
		List<ZCColumn> columns = zcView.getColumns();
		// Any column with a condition marks the report as searched.
		for(int i = 0; i < columns.size(); i++){
			column = columns.get(i);
			ZCCondition condition = column.getCondition();
			if(condition != null){
				isSearched = true;
				break;
			}
		}

		if(zcView.isGrouped()){
			state = GROUPED;
		} else if(zcView.getFilters().size() > 0){
			state = CUSTOMFILTER;
		} else if(isSearched){
			state = BULKACTION;
		}else{
			state = LOAD;
		}

		Fragment frag = null;
		if(activity instanceof ComponentsInBottomBarActivity){
			frag = ((ComponentsInBottomBarActivity)activity).getSupportFragmentManager().findFragmentById(R.id.fragment_place); 
		} else if(activity instanceof MCRecordListActivity){
			frag = ((MCRecordListActivity)activity).getSupportFragmentManager().findFragmentById(R.id.fragment_place);
		} else if(activity instanceof CalenderActivity){
			frag = ((CalenderActivity)activity).getSupportFragmentManager().findFragmentById(R.id.fragment_place);
		}

		if(!MobileUtil.isNetworkAvailable(context)){

			snackbar = Snackbar.make(fragmentView, "No internet connection!", Snackbar.LENGTH_INDEFINITE)
					.setAction("RETRY", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							pullToRefreshAction(zcView, fragmentView, context, lstView, swipeRefreshLayout);
						}
					});

			if(frag instanceof ViewFragment){
				((ViewFragment)frag).setSnackbar(snackbar);
			}

			lstView.setSnackBar(snackbar);

			snackbar.show();

		}  else {//network is available
			
			lstView.setEnabled(false);

			if(doShowSnackBar){//dismiss network error snack bar if shown
				if(snackbar.isShown()){
					snackbar.dismiss();
				}
			} 
		}

		swipeRefreshLayout.setRefreshing(true);
		if(zcView.isGrouped()){
			// Grouped views are cleared first, since GROUPED appends the fetched records.
			ZOHOCreator.getCurrentView().clearRecords();
		}

		// loader type 1000: pull-to-refresh in progress
		MobileUtil.setLoaderType(1000);

		if(frag instanceof ViewFragment){
			((ViewFragment)frag).setState(state);
			viewTask = new ZCAsyncTask((ViewFragment)frag);
		}else if(frag instanceof CalendarFragment){
			viewTask = new ZCAsyncTask((CalendarFragment)frag);
		}else if(frag instanceof CalendarDayViewFragment){
			viewTask = new ZCAsyncTask((CalendarDayViewFragment)frag);
		}else if(frag instanceof CalendarWeekViewFragment){
			viewTask = new ZCAsyncTask((CalendarWeekViewFragment)frag);
		}

		if(viewTask != null){
			viewTask.execute();
		}
	}

	/**
	 * Turns bulk mode on or off for an action. It stores the action, its custom ID and field name
	 * for the bulk states, redraws the header menu with elevation and rebuilds the adapter for the
	 * mode.
	 */
	@SuppressLint("NewApi") 
	public void setBulkActionMode(boolean bulkActionMode, ZCAction action, Long customActionId, String fieldLinkName) {
		this.action = action;
		this.customActionId = customActionId;
		this.fieldLinkName = fieldLinkName;

		if( zcView != null){
			zcView.setBulkActionScreen(bulkActionMode);	
		}

		if (layoutButton != null && zcView != null) {

			MobileUtil.updateMenuLayout(layoutButton, zcView.getHeaderMenuAction(), getContext(), lstView, zcView, lstView.getWidth(), -1, -1, -1, true);
			if(android.os.Build.VERSION.SDK_INT >= 21){
				layoutButton.setElevation(4*scale);			
			}
		}
		getActivity().invalidateOptionsMenu();

		zcRecords = MobileUtil.getRecords(zcView);

		if ((zcRecords != null && 
				!zcRecords.isEmpty()) && 
				(zcGroups != null && 
				zcGroups.isEmpty())) {

			viewAdap = new MCRecordListAdapter(getActivity(), zcRecords, zcView, this, null, MobileUtil.constructRow(zcView, getContext()));

		} else if ((zcRecords != null && !zcRecords.isEmpty()) && (zcGroups != null && !zcGroups.isEmpty())) {

			viewAdap = new MCGroupByArrayAdapter(getActivity(), zcGroups, zcView);
		}
		lstView.setAdapter(viewAdap);
	}


	private List<ZCRecord> selectedRecords = null;
	private List<Long> selectedRecordsID = null;
	/**
	 * Runs the bulk action on the checked records. Bulk edit loads the form at once. Delete and
	 * duplicate first ask for confirmation with the record count. Print opens one summary screen
	 * per record, and any other type runs BULK_ACTION_ACTIONS directly. Returns true in every
	 * case.
	 */
	private boolean actionMenuClickOperations(final ZCAction action){

		ActionType actionType = action.getType();
		selectedRecords = new ArrayList<ZCRecord>();
		selectedRecords =  getCheckedItems();

		if(actionType == ActionType.BULK_EDIT){

			viewTask = new ZCAsyncTask(ViewFragment.this);
			// loader type 999: bulk action loader
			MobileUtil.setLoaderType(999);
			state = BULK_ACTION_BULKEDIT;
			enableListAndMenuTouch(false);//added to disable touch of list item while form is loaded.
			viewTask.execute();

		} else if((actionType != null && ((actionType == ActionType.DELETE) || 
				(actionType == ActionType.DUPLICATE)))){

			final AlertDialog alertDialog=MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(getActivity(), "",
					getString(R.string.confirm_action_on_recs, action.getType().toString().toLowerCase(), selectedRecords.size()), getResources().getString(R.string.ok));
			alertDialog.findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

					state = BULK_ACTION_ACTIONS;
					viewTask = new ZCAsyncTask(ViewFragment.this);
					MobileUtil.setLoaderType(999);

					if(actionType == ActionType.DELETE){
						MobileUtil.setLoaderText(getString(R.string.deleting));
					} else if (actionType == ActionType.DUPLICATE){
						MobileUtil.setLoaderText(getString(R.string.duplicating));
					}

					viewTask.execute();
					alertDialog.dismiss();

				}
			});
			TextView view = (TextView)alertDialog.findViewById(R.id.textViewDialogMessage);

		} else if((actionType != null && (actionType == ActionType.PRINT))){
			// Each record's POSITION is its index in the full record list, matched by ID. Only the
			// last summary is started for result 17, so onActivityResult prints the collected
			// layouts once.
			MobileUtil.getRecordSummaryTableLayoutList().clear();
			for(int i=0; i<selectedRecords.size();i++) {
				Intent intent = new Intent(getActivity(), RecordsSummaryActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putParcelable("ZOHOUSER", zohoUser);
				intent.putExtras(mBundle);
				intent.putExtra("FROM", "VIEW");
				intent.putExtra("fromBulkPrint",true);
				for(int j=0;j<MobileUtil.getRecords(zcView).size();j++){
					if(MobileUtil.getRecords(zcView).get(j).getRecordId() == selectedRecords.get(i).getRecordId()){
						intent.putExtra("POSITION", j);
						break;
					}

				}
				if(i== selectedRecords.size()-1)
					getActivity().startActivityForResult(intent, 17);
				else
					startActivity(intent);
			}


		}else{

			state = BULK_ACTION_ACTIONS;
			viewTask = new ZCAsyncTask(ViewFragment.this);
			enableListAndMenuTouch(false);
			viewTask.execute();

		}

		return true;
	}

	/**
	 * Walks every group's records when grouped, else the flat record list, and collects those
	 * marked selected in list order.
	 */
	private List<ZCRecord> getCheckedItems(){
		final List<ZCRecord> checkedItems = new ArrayList<ZCRecord>();
		if(zcView.isGrouped()){
			for(int i=0; i<zcView.getGroups().size(); i++){
				List<ZCRecord> zcRecVals = zcView.getGroups().get(i).getGroupRecords();
				for(int j = 0; j < zcRecVals.size(); j++){
					ZCRecord rec = zcRecVals.get(j);
					if(rec.isSelected()){
						checkedItems.add(zcRecVals.get(j));
					}
				}
			}

		} else {

			for(int i=0; i< MobileUtil.getRecords(zcView).size();i++){

				if(MobileUtil.getRecords(zcView).get(i).isSelected()){
					checkedItems.add(MobileUtil.getRecords(zcView).get(i));
				}
			}

		}
		return checkedItems;
	}
	
	private boolean menuItemEnabledState = false;
	/**
	 * Sets the list's enabled state and asks the host to rebuild the menu.
	 */
	public void enableListAndMenuTouch(boolean doEnable){
		lstView.setEnabled(doEnable);
		menuItemEnabledState=doEnable;
		getActivity().supportInvalidateOptionsMenu();
	}

}
