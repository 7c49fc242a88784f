/*
 * Shows an application's start screen and, inside it, the fragment for the component the user
 * picks. The start screen is laid out as top tabs, a hamburger drawer, a bottom menu or a custom
 * card list, depending on the stored layout number. The activity is its own ZCAsyncTask invoker:
 * doInBackground and onPostExecute both branch on the state field. A LOAD pass flattens every
 * section's components into zcComponents, then onPostExecute builds the navigation and
 * setUpFragmentForComponent fills fragment_place. Calendar and record components first show an
 * EmptyFragment and start a second pass. The framework's static current component is the shared
 * selection: click handlers set it and the builders read it.
 */
package com.zoho.zohobox;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.agimind.widget.SlideHolder;
import com.zoho.creator.jframework.RecordActionType;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCCell;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCRecordAction;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZCRow;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZCTheme;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class ComponentsInBottomBarActivity extends ZCActionBarActivity implements ZCTaskInvoker
{
	/**
	 * Section list taken from the framework or from saved state. doInBackground reloads it only
	 * when it is null or a pull-to-refresh is running. onSaveInstanceState casts it to ArrayList,
	 * so it must stay one.
	 */
	private List<ZCSection> zcSections = new ArrayList<ZCSection>();
	/**
	 * All components of all sections in section order, cleared and refilled by each LOAD pass; for
	 * example, sections holding [f1, v1] and [p1] give [f1, v1, p1]. Its size picks the empty,
	 * single and multi-item case in every builder.
	 */
	private List<ZCComponent> zcComponents = new ArrayList<ZCComponent>();
	/**
	 * Start-screen layout number, overwritten in onCreate. 4 builds tabs, 1 the hamburger drawer,
	 * 3 the bottom menu, and 0 or any value above 4 the custom card list.
	 */
	private int layoutType = 3;
	/**
	 * Components reached through the bottom menu's More slot. The list is refilled on each tap of
	 * that slot and handed to BottomMenuComponentsFragment.
	 */
	private List<ZCComponent> listCompmoreThanThree = new ArrayList<ZCComponent>();
	/**
	 * Index in zcComponents of the highlighted drawer item, or -1 when there is none. The drawer
	 * builder also treats -1 as a cue to search for the position again.
	 */
	private int selPosition = 0;
	/**
	 * Card list of the custom layout; constructRow removes its dividers for layouts 6, 8 and 10.
	 */
	private ListView lstView = null;
	/**
	 * First section's components in the custom layout, searched by link name in constructRow to
	 * match each cell to its component.
	 */
	private List<ZCComponent> comps = new ArrayList<ZCComponent>();
	/**
	 * Outer container of the custom layout, recoloured by constructRow with the section-listing
	 * background.
	 */
	private RelativeLayout parentLayoutForComponentsActivity = null;
	/**
	 * Child layout moved by the two slide animation listeners below; it is looked up in the
	 * custom-layout branch of onPostExecute.
	 */
	private RelativeLayout relativeLayout = null;
	/**
	 * Added to the lower-half height when the slide-down animation ends.
	 */
	int statusBarHeight = 0;
	/**
	 * Drawer adapter, replaced on each drawer build and each toggle. setUpFragmentForComponent
	 * passes it the selection when it is not null.
	 */
	private AdapterForLeftHamburgerStartScreen adapComponents;
	/**
	 * Positions sent as the POSITION extra by callIntent. They match the 0, 1 and 2 that
	 * setUpFragmentForComponent and the next-activity methods give to downloads, notifications and
	 * offline entries.
	 */
	public static final int DOWNLOADS_APP_MENU = 0, NOTIFICATIONS_APP_MENU = 1, OFFLINE_ENTRIES_APP_MENU = 2;
	/**
	 * Request code passed by callNextActivity and checked in onActivityResult.
	 */
	private static final int REQUST_CODE_ACTIVITY_CALLING = 0;
	/**
	 * Values of state; doInBackground and onPostExecute branch on them.
	 */
	public static final int LOAD = 10, CALENDAR_TASK = 11, SUMMARY_TASK = 12, SUMMARY_ACTIVITY_TASK = 13;
	/**
	 * The task started last. Click handlers cancel it before they change the selection.
	 */
	private ZCAsyncTask asyncTask;
	/**
	 * Calendar set to the current time when a calendar pass ends, exposed through
	 * getCurrentCalObject and replaceable through setCurrentCalObject.
	 */
	private Calendar cal = null;
	private ImageView dropDown;
	private boolean isAppOptionsVisible = false;
	/**
	 * Offline notice shown by pullToRefreshAction and hidden by dismissSnackBar.
	 */
	private Snackbar snackbar;
	private int progressBarId, reloadPageId;
	/**
	 * Set when setUpFragmentForComponent catches an IllegalStateException; onResume clears it and
	 * starts the task again.
	 */
	private boolean isCached = false, isIllegalStateExceptionOccured = false;
	private Toolbar mToolbar;
	private ImageView navigationIcon;
	private LinearLayout navigationLayout;
	private AlertDialog dialog;
	/**
	 * Looked up only by the drawer builder. In the other layouts it stays null, and the null
	 * checks in doInBackground allow for that.
	 */
	SwipeRefreshLayout swiperefreshlayout = null;
	/**
	 * isCodeFlow lets one programmatic drawer click pass the refreshing guard.
	 * isConfigurationChangeFlow is true only while onConfigurationChanged rebuilds the bars, so
	 * the builders keep the current component and do not reload the fragment.
	 */
	private boolean isCodeFlow = false, isConfigurationChangeFlow = false;
	/**
	 * Font scale seen at creation or at the last configuration change; onConfigurationChanged
	 * compares against it.
	 */
	private float activityFontScale = 0;
	private ZOHOUser zohoUser;
	/**
	 * Display density, refreshed in onCreate and setAppOptionsLayoutListener, and used to size the
	 * app options pop-up.
	 */
	private float scale;
	/**
	 * List inside the app options pop-up. Its adapter is set again when the font scale changes.
	 */
	private ListView listViewAppOPtions = null;
	private ZCApplication zcApp;
	/**
	 * Drawer container, found only for layout 1.
	 */
	private SlideHolder mSlideHolder;
	/**
	 * Starts as LOAD. setUpFragmentForComponent switches it to CALENDAR_TASK or SUMMARY_TASK
	 * before starting a task, and only pull-to-refresh sets it back to LOAD. The retry in
	 * onResume runs with whatever state was set last.
	 */
	private int state = LOAD;
	/**
	 * Component sent to RecordsSummaryActivity by the SUMMARY_ACTIVITY_TASK branch of
	 * onPostExecute.
	 */
	private ZCComponent component;

	// Once sliding down ends, the child layout keeps the lower half of the screen.
	private Animation.AnimationListener slideDownAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			relativeLayout.getLeft();
			relativeLayout.getTop();
			relativeLayout.getRight();
			relativeLayout.getBottom();
			Display display = getWindowManager().getDefaultDisplay();
			int height = display.getHeight();
			// Clearing the animation first drops its transform, so the final position comes from
			// the new layout params alone.
			relativeLayout.clearAnimation();
			// With a 1920 px display and statusBarHeight 60, the layout gets a 960 px top margin
			// and a height of 1020 px.
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height / 2 + statusBarHeight);
			lParams.setMargins(0, height / 2, 0, 0);
			relativeLayout.setLayoutParams(lParams);
		}
	};

	// Once sliding up ends, the child layout fills its parent.
	private Animation.AnimationListener slideUpAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			relativeLayout.getLeft();
			relativeLayout.getTop();
			relativeLayout.getRight();
			relativeLayout.getBottom();
			Display display = getWindowManager().getDefaultDisplay();
			display.getHeight();
			relativeLayout.clearAnimation();
			// MATCH_PARENT in both directions, with no margins, undoes the half-screen placement
			// set by the slide-down listener.
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			relativeLayout.setLayoutParams(lParams);
		}
	};
	
	/**
	 * Sets up the window, theme, toolbar and content view, then starts the first LOAD pass. The
	 * rest of the screen is built in onPostExecute when that pass ends.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Recorded so onConfigurationChanged can tell a font-scale change from other changes; 1 is
		// used when the setting is absent.
		activityFontScale = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE , 1f);
		MobileUtil.changeDisplayMetricsForConfiguration(ComponentsInBottomBarActivity.this,Resources.getSystem().getConfiguration());
		// When the app is sent back to its splash screen, nothing below runs.
		if(MobileUtil.startAppFromSplashIfAppKilled(ComponentsInBottomBarActivity.this)){
			return;
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		// Stores the app's files directory as FILES_DIR_PATH when the property is missing or
		// empty, and leaves an existing value untouched.
		if(ZOHOCreator.getUserProperty("FILES_DIR_PATH") == null || (ZOHOCreator.getUserProperty("FILES_DIR_PATH") != null && ZOHOCreator.getUserProperty("FILES_DIR_PATH").length() == 0))
		{
			ZOHOCreator.setUserProperty("FILES_DIR_PATH", ComponentsInBottomBarActivity.this.getFilesDir().getPath().toString());
		}
		// After a restart, the saved application, sections and layout number are pushed back into
		// the framework first, because the lines below read them from the framework, not from the
		// bundle.
		if(savedInstanceState != null){
			zcApp = savedInstanceState.getParcelable("ZCAPPLICATION");
			zohoUser = savedInstanceState.getParcelable("ZOHOUSER");
			zcSections = savedInstanceState.getParcelableArrayList("ZCSECTIONS");
			ZOHOCreator.setCurrentApplication(zcApp);
			ZOHOCreator.setCurrentSectionList(zcSections);
			ZOHOCreator.setStartScreenLayout(savedInstanceState.getInt("LAYOUT_TYPE"));
		}
		// zcApp comes from the framework in both cases. getThemeColor is called on it at once, so
		// a current application must already be set.
		zcApp = ZOHOCreator.getCurrentApplication();
		ZCTheme.setLayoutType(2);
		MobileUtil.setTheme(zcApp.getThemeColor(), this);
		// The user comes from the launching intent and replaces any value restored above.
		zohoUser = getIntent().getParcelableExtra("ZOHOUSER");
		layoutType = ZOHOCreator.getStartScreenLayout();
		if(this.getIntent().hasExtra("ISCACHED"))
		{
			isCached = this.getIntent().getBooleanExtra("ISCACHED", false);
		}
		// Each layout number has its own content view. The views looked up later (toolbar, bars,
		// drawer list) must exist in the one chosen here.
		if(layoutType == 4){
			setContentView(R.layout.activity_components_in_bottom_bar);
		}else if(layoutType == 1){
			setContentView(R.layout.layout_hamburger_start_screen);
			mSlideHolder = (SlideHolder) findViewById(R.id.startup_drawer_layout);
			// The drawer starts disabled and with touch interception off;
			// buildHamburgerForStartScreen opens and closes it with toggle().
			mSlideHolder.setEnabled(false);
			mSlideHolder.setAllowInterceptTouch(false);
		}else if(layoutType == 3){
			setContentView(R.layout.layout_bottom_menu_start_screen);
		}else if(layoutType == 0 || layoutType > 4){
			setContentView(R.layout.activity_components_custom);
		}
		scale = getContext().getResources().getDisplayMetrics().density;
		dropDown = (ImageView) findViewById(R.id.dropdown);

		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Ids of the network-error and progress views, returned by getReloadPageId and
		// getProgressBarId.
		setReloadPageId(R.id.networkerrorlayout);
		setProgressBarId(R.id.relativelayout_progressbar);

		mToolbar = (Toolbar) findViewById(R.id.toolBarStartScreen);
		// The toolbar's own title stays empty; the visible title is the actionBarTitle view inside
		// the custom title layout.
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);

		MobileUtil.setTitleBarFromTheme(ComponentsInBottomBarActivity.this, mToolbar, 0, "");
		navigationLayout = (LinearLayout) mToolbar.findViewById(R.id.navigationLayout);
		navigationIcon = (ImageView) mToolbar.findViewById(R.id.navigationIcon);
		
		// Sections are read after any restore, so the LOAD pass starts with a list in hand and
		// reloads it only on refresh or when it is null.
		zcSections = ZOHOCreator.getCurrentSectionList();

		// state is LOAD here, so this pass fills zcComponents and onPostExecute then builds the
		// navigation for the chosen layout.
		asyncTask = new ZCAsyncTask(ComponentsInBottomBarActivity.this);
		asyncTask.execute();
	}

	/**
	 * UI half of each ZCAsyncTask pass. After LOAD it builds the navigation; after the other
	 * states it places the fragment, or starts the activity, that the pass prepared.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onPostExecute(){
		if(state == LOAD){
			if(layoutType == 4){
				LinearLayout linearLayoutForTabs = (LinearLayout)findViewById(R.id.layoutForDispOfCompBtn);
				LinearLayout layout = (LinearLayout) findViewById(R.id.layoutForListViewTab);
				setAppOptionsLayoutListener(mToolbar);
				// Tabs go into layoutForDispOfCompBtn; onConfigurationChanged empties that same
				// layout before building it again.
				buildTabsForSections(zcSections, linearLayoutForTabs);
			}else if(layoutType == 1){
				buildHamburgerForStartScreen();
			}else if(layoutType == 3){
				setAppOptionsLayoutListener(mToolbar);
				buildBottomMenuForStartScreen();
			}else if(layoutType == 0 || layoutType > 4){
				// The custom layout lists only the first section's components.
				comps = zcSections.get(0).getComponents();
				RelativeLayout com = (RelativeLayout) findViewById(R.id.parentRelativeLayout);
				lstView = (ListView) findViewById(R.id.list_view);
				parentLayoutForComponentsActivity = (RelativeLayout) findViewById(R.id.componentactivity);
				relativeLayout = (RelativeLayout) findViewById(R.id.compchildlayout);
				ProximaNovaTextView actionBarTitleTV = (ProximaNovaTextView) findViewById(R.id.actionBarTitle);
				actionBarTitleTV.setText(ZOHOCreator.getAppDisplayName());
				dropDown.setVisibility(View.GONE);

				setAppOptionsLayoutListener(mToolbar);

				// Layouts 6, 8 and 10 take the section-listing background colour from the theme.
				if(layoutType == 6 || layoutType == 8 || layoutType == 10)
				{
					int color = Color.parseColor(ZCTheme.getSectionListingBackgroundColor());
					if(android.os.Build.VERSION.SDK_INT < 16) 
					{
						com.setBackgroundColor(color);
					} 
					else 
					{
						com.setBackgroundColor(color);
					}
				}
				// With no components, the app name becomes the title and a notice is shown in
				// place of the list.
				if(zcComponents.size() <= 0){
					TextView actionBarTitleTextView = (TextView)findViewById(R.id.actionBarTitle);
					actionBarTitleTextView.setText(zcApp.getAppName());
					dropDown.setVisibility(View.GONE);
					ProximaNovaTextView noComponentsAvailableTxtView = (ProximaNovaTextView)findViewById(R.id.textview_to_display_no_components_available);
					noComponentsAvailableTxtView.setVisibility(View.VISIBLE);
				}else if(zcComponents.size() == 1){
					ZCRow row = zcSections.get(0).getZCRows().get(0);
					callNextActivity(row.getColumns().get(0));
				}
				else{
					// Otherwise each row of the first section becomes a list item, drawn with the
					// section's icon position and hidden flag.
					List<ZCRow> zcRows = zcSections.get(0).getZCRows();
					lstView.setAdapter(new MCComponentListAdapter(ComponentsInBottomBarActivity.this, zcRows, zcSections.get(0).getIconPosition(), zcSections.get(0).isIconHidden()));
				}
			}
		}else if(state == CALENDAR_TASK){
			// Calendar pass: the view loaded by doInBackground decides which fragment is shown.
			ZCView zcView = ZOHOCreator.getCurrentView();

			// Resets the shared calendar to now, and stores the two flag maps in MobileUtil,
			// before the calendar fragment is created.
			cal = (GregorianCalendar)GregorianCalendar.getInstance();
			MobileUtil.setCurrentCalObject(cal);
			HashMap<Integer, Boolean> chkCal = new HashMap<Integer, Boolean>();
			chkCal.put(0, true);
			chkCal.put(1, false);
			HashMap<Integer, Boolean> chkLst = new HashMap<Integer, Boolean>();
			chkLst.put(0, false);
			chkLst.put(1, false);
			MobileUtil.setChkLst(chkLst);
			MobileUtil.setChkCal(chkCal);
			// If no view was loaded, the EmptyFragment put up by setUpFragmentForComponent stays
			// in place.
			if(zcView != null){
				Fragment fr;
				// Report type 1 is shown in ViewFragment. Otherwise calendar view type 1 gives the
				// week view, and any other value gives the day view.
				if(zcView.getReportType() == 1){
					fr = new ViewFragment();
				}
				else if(zcView.getCalendarViewType() == 1){
					fr = new CalendarWeekViewFragment();
				}
				else{
					fr = new CalendarDayViewFragment();
				}
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				fragmentTransaction.replace(R.id.fragment_place, fr);
				fragmentTransaction.commit();
			}
		}else if(state == SUMMARY_TASK){
			// Record pass: the summary fragment replaces the EmptyFragment.
			Fragment fr = new SummaryFragment();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_place, fr);
			fragmentTransaction.commit();
		}else if(state == SUMMARY_ACTIVITY_TASK){
			// Summary-activity pass: the summary opens as its own activity, with the component,
			// the user and ISCACHED as extras, not inside fragment_place.
			Intent intent = new Intent(ComponentsInBottomBarActivity.this, RecordsSummaryActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putParcelable("ZCCOMPONENT", component);
			mBundle.putParcelable("ZOHOUSER", zohoUser);
			intent.putExtra("ISCACHED", true);
			intent.putExtras(mBundle);
			startActivity(intent);
		}
	}

	/**
	 * Consumes no menu item.
	 */
	@Override 
	public boolean onOptionsItemSelected(MenuItem item){
		return false;
	}


	/**
	 * Reports the menu as shown without adding items to it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Builds the bottom menu for layout 3. With no components it shows a notice. With one, it
	 * hides the bar and loads that component at full height. Otherwise it fills up to the theme's
	 * slot count and turns the last slot into More when there are more components than slots.
	 */
	private void buildBottomMenuForStartScreen(){
		LinearLayout mainView = (LinearLayout) findViewById(R.id.layoutForListViewTabMenu);
		android.widget.RelativeLayout.LayoutParams mVparams = (android.widget.RelativeLayout.LayoutParams)mainView.getLayoutParams();
		mVparams.setMargins(0, 0, 0, MobileUtil.dp2px(ZCTheme.getBottomBarHeight(), getContext()));
		mainView.requestLayout();

		final LinearLayout linearLayoutForTabMenu = (LinearLayout) findViewById(R.id.layoutForTabMenuStartScreen);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,MobileUtil.dp2px(ZCTheme.getBottomBarHeight(), getContext()));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		linearLayoutForTabMenu.setLayoutParams(params);

		View separatorView = (View) findViewById(R.id.sepAboveTabMenu);
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.layoutForSec1);
		RelativeLayout layout1 = (RelativeLayout)findViewById(R.id.layoutForSec2);
		RelativeLayout layout2 = (RelativeLayout)findViewById(R.id.layoutForSec3);

		// The theme's slot count is capped at the component count further down.
		int noOfItemsInBottomBar = ZCTheme.getNoOfItemsInBottomBar();

		if (zcComponents.size() <= 0) {
			separatorView.setVisibility(View.GONE);
			linearLayoutForTabMenu.setVisibility(View.GONE);
			mainView.setVisibility(View.GONE);

			TextView actionBarTitleTextView = (TextView) findViewById(R.id.actionBarTitle);
			actionBarTitleTextView.setText(zcApp.getAppName());
			dropDown.setVisibility(View.GONE);

			ProximaNovaTextView noComponentsAvailableTxtView = (ProximaNovaTextView) findViewById(R.id.textview_to_display_no_components_available);
			noComponentsAvailableTxtView.setVisibility(View.VISIBLE);
		} else if (zcComponents.size() == 1) {
			separatorView.setVisibility(View.GONE);
			linearLayoutForTabMenu.setVisibility(View.GONE);

			RelativeLayout.LayoutParams mainViewParams = (RelativeLayout.LayoutParams)mainView.getLayoutParams();
			mainViewParams.setMargins(0, 0,0, 0);
			mainView.requestLayout();

			if(!isConfigurationChangeFlow ){
				ZOHOCreator.setCurrentComponent(zcComponents.get(0));
				setUpFragmentForComponent(ZOHOCreator.getCurrentComponent());
			}
		} else {
			// The separator keeps its theme colour only when the theme gives it a width above
			// zero.
			if(ZCTheme.getWidthOfSepatatorAboveBottombar() > 0){
				separatorView.setBackgroundColor(Color.parseColor(ZCTheme.getBottomBarSeparatorBackgroundColor()));
			}
			else{
				separatorView.setVisibility(View.GONE);
			}

			final Display display = getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth();
			boolean isMoreRequired = false,isEllipsizeFirst = false;
			int[] componentsWidthArray = new int[zcComponents.size()];
			LayoutInflater infl = getLayoutInflater();
			// Emptied first so that a rebuild after a configuration change does not add a second
			// set of slots.
			linearLayoutForTabMenu.removeAllViews();

			// For example, 4 slots and 3 components give 3 slots and no More; 4 slots and 6
			// components keep 4 slots and set isMoreRequired.
			if(zcComponents.size() < noOfItemsInBottomBar){
				noOfItemsInBottomBar = zcComponents.size();
			}
			final int headerMenuActionSize = noOfItemsInBottomBar;

			// Equal widths by integer division: a 1080 px screen with 4 slots gives 270 px each.
			// Only the first noOfItemsInBottomBar entries of the array are filled.
			for(int i = 0; i < noOfItemsInBottomBar ;i++){
				componentsWidthArray[i] = (int)(display.getWidth()/noOfItemsInBottomBar);
			}
			if(zcComponents.size() > noOfItemsInBottomBar){
				isMoreRequired = true;
			}
			// Colours are parsed once here and captured by every slot's click handler.
			final int bottomBarIconColor = Color.parseColor(ZCTheme.getBottomBarIconColor());
			final int bottomBarTextColor = Color.parseColor(ZCTheme.getBottomBarTextColor());
			final int bottomBarTextSize = ZCTheme.getBottomBarTextSize();
			final int bottomBarBGColor = Color.parseColor(ZCTheme.getBottomBarBackgroundColor());
			final int bottomBarSelectedIconColor;
			final int bottomBarSelectedTextColor;
			final int bottomBarSelectedBGColor;

			// A selected colour that starts with # is parsed; any other value falls back to the
			// app's theme colour. The same rule applies to the selected text and background
			// colours below.
			if(ZCTheme.getBottomBarSelectedIconColor().startsWith("#")){
				bottomBarSelectedIconColor = (Color.parseColor(ZCTheme.getBottomBarSelectedIconColor()));
			}else{
				bottomBarSelectedIconColor = MobileUtil.getThemeColor(zcApp.getThemeColor(), this);
			}
			if(ZCTheme.getBottomBarSelectedTextColor().startsWith("#")){
				bottomBarSelectedTextColor = (Color.parseColor(ZCTheme.getBottomBarSelectedTextColor()));
			}else{
				bottomBarSelectedTextColor = MobileUtil.getThemeColor(zcApp.getThemeColor(), this);
			}
			if(ZCTheme.getBottomBarSelectedBackgroundColor().startsWith("#")){
				bottomBarSelectedBGColor = (Color.parseColor(ZCTheme.getBottomBarSelectedBackgroundColor()));
			}else{
				bottomBarSelectedBGColor = MobileUtil.getThemeColor(zcApp.getThemeColor(), this);
			}		
			for(int i =0; i < noOfItemsInBottomBar; i++){
				final LinearLayout layout3 = (LinearLayout)infl.inflate(R.layout.layout_for_single_tab_menu, null);
				TextView textView;
				ImageView imgView;
				textView = (TextView) layout3.findViewById(R.id.textViewSec1);
				imgView = (ImageView) layout3.findViewById(R.id.imgViewSec1);
				imgView.setColorFilter(bottomBarIconColor);
				textView.setTextColor(bottomBarTextColor);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP , bottomBarTextSize);
				layout3.setBackgroundColor(bottomBarBGColor);

				// Position value 4 stacks the icon above the text, centred, with 10 dp of top
				// padding and 4 dp between icon and label.
				if(ZCTheme.getPositionOfTextWithRespectToIconInBottomBar() == 4){
					LinearLayout menuLayout = (LinearLayout) layout3.findViewById(R.id.bottombarMenuItemlayout);
					menuLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					menuLayout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams imgTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
					imgTextParams.gravity = Gravity.CENTER;
					menuLayout.setPadding(0, MobileUtil.dp2px(10, getContext()), 0, 0);
					imgView.setLayoutParams(imgTextParams);
					textView.setPadding(0, MobileUtil.dp2px(4, getContext()), 0, 0);
					textView.setLayoutParams(imgTextParams);
				}

				// Final copies for the anonymous click handler, since Java lets it capture only
				// effectively final locals.
				final boolean isMoreMenuHere = isMoreRequired;
				final int j = i;
				int increaseWidthBy = 0;
				// The highlighted slot is the first one on a normal build. On a rebuild it is the
				// slot whose component is the same object as the current component; the test uses
				// ==, not the link name.
				if(i == 0 && this.isConfigurationChangeFlow == false || this.isConfigurationChangeFlow == true && ZOHOCreator.getCurrentComponent() == zcComponents.get(i)){
					layout3.setBackgroundColor(bottomBarSelectedBGColor);
					layout3.findViewById(R.id.bottom_selected).setBackgroundColor(bottomBarSelectedBGColor);
					imgView.setColorFilter(bottomBarSelectedIconColor);
					textView.setTextColor(bottomBarSelectedTextColor);
				}
				// On a normal build the first component becomes current, and its fragment loads as
				// soon as slot 0 is made.
				if(i == 0 && this.isConfigurationChangeFlow == false){
					ZOHOCreator.setCurrentComponent(zcComponents.get(0));
					setUpFragmentForComponent(ZOHOCreator.getCurrentComponent());
				}

				// The last slot shows either More, or the last component's own label and icon when
				// every component fits. No divider is added after it.
				if(i == noOfItemsInBottomBar - 1){
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(componentsWidthArray[i],LinearLayout.LayoutParams.MATCH_PARENT);
					layout3.setLayoutParams(params1);
					if(isMoreRequired){
						// The More slot still carries the component at its index as its tag; the
						// click handler checks the slot's index and flag, not the tag.
						textView.setText(getResources().getString(R.string.more) + " ");
						imgView.setImageResource(R.drawable.ic_more);
						imgView.setVisibility(View.VISIBLE);
					}
					else{
						textView.setText(zcComponents.get(i).getComponentName());
							imgView.setImageResource(R.drawable.ic_report);
							ZCComponent component = zcComponents.get(i);
							String compType = component.getType();
							// View components and calendar type 1 get the report icon, calendar
							// type 2 gets the calendar icon, and unknown types keep the report
							// icon set just above.
							if(compType.equals("view") || (compType.equals("calendar") && component.getCalendarType() == 1)){
								imgView.setImageResource(R.drawable.ic_report);
							}
							else if(compType.equals("form")){
								imgView.setImageResource(R.drawable.ic_form);
							}else if(compType.equals("page")){
								imgView.setImageResource(R.drawable.ic_customscreen);
							}else if(compType.equals("calendar") && component.getCalendarType() == 2){
								imgView.setImageResource(R.drawable.ic_calander);
							}else if(compType.equals("record")){
								imgView.setImageResource(R.drawable.ic_record_summary);
							}else if(compType.equals("zc_mbl_downloads")){
								imgView.setImageResource(R.drawable.ic_downloads_app_option_black);
							}else if(compType.equals("zc_mbl_notifications")){
								imgView.setImageResource(R.drawable.ic_notification_app_option_black);
							}else if(compType.equals("zc_mbl_offline")){
								imgView.setImageResource(R.drawable.ic_offline_entries_app_option_black);
							}
							imgView.setVisibility(View.VISIBLE);
					}
					textView.setVisibility(View.VISIBLE);
					layout3.setTag(zcComponents.get(i));
					linearLayoutForTabMenu.addView(layout3);
				}
				else{
					if(isEllipsizeFirst){
						LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(screenWidth - componentsWidthArray[zcComponents.size()-1],LinearLayout.LayoutParams.MATCH_PARENT);
						layout3.setLayoutParams(params1);
						textView.setEllipsize(TextUtils.TruncateAt.END);
					}
					else{
						LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(componentsWidthArray[i] + increaseWidthBy,LinearLayout.LayoutParams.MATCH_PARENT);
						layout3.setLayoutParams(params1);
					}

					// Slots before the last use the same icon rules as the last slot.
					ZCComponent component = zcComponents.get(i);
					String compType = component.getType();
					textView.setText(component.getComponentName());
					imgView.setImageResource(R.drawable.ic_report);
					if(compType.equals("view") || (compType.equals("calendar") && component.getCalendarType() == 1)){
						imgView.setImageResource(R.drawable.ic_report);
					}
					else if(compType.equals("form")){
						imgView.setImageResource(R.drawable.ic_form);
					}else if(compType.equals("page")){
						imgView.setImageResource(R.drawable.ic_customscreen);
					}else if(compType.equals("calendar") && component.getCalendarType() == 2){
						imgView.setImageResource(R.drawable.ic_calander);
					}else if(compType.equals("record")){
						imgView.setImageResource(R.drawable.ic_record_summary);
					}else if(compType.equals("zc_mbl_downloads")){
						imgView.setImageResource(R.drawable.ic_downloads_app_option_black);
					}else if(compType.equals("zc_mbl_notifications")){
						imgView.setImageResource(R.drawable.ic_notification_app_option_black);
					}else if(compType.equals("zc_mbl_offline")){
						imgView.setImageResource(R.drawable.ic_offline_entries_app_option_black);
					}
					textView.setVisibility(View.VISIBLE);
					imgView.setVisibility(View.VISIBLE);
					layout3.setTag(zcComponents.get(i));
					linearLayoutForTabMenu.addView(layout3);
					// A divider 1 px wide follows each slot before the last, added only when the
					// theme's divider width is above zero. Its "divider" tag lets the click
					// handlers skip it when they reset backgrounds.
					final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(1,LinearLayout.LayoutParams.MATCH_PARENT);
					final LinearLayout relLayout = new LinearLayout(this);
					relLayout.setLayoutParams(params1);
					relLayout.setTag("divider");
					if(ZCTheme.getBottomBarDividerWidth() > 0){
						relLayout.setBackgroundColor(Color.parseColor(ZCTheme.getBottomBarSeparatorBackgroundColor()));
						linearLayoutForTabMenu.addView(relLayout);
					}
				}
				View.OnClickListener onclickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						// More tapped: collects the components from this slot's index to the end.
						// With 4 slots and 6 components, that is indexes 3, 4 and 5.
						if(j == headerMenuActionSize - 1 && isMoreMenuHere){
							listCompmoreThanThree.clear();
							for(int compcount = j ; compcount < zcComponents.size(); compcount++){
								listCompmoreThanThree.add(zcComponents.get(compcount));
							}
							((TextView)findViewById(R.id.actionBarTitle)).setText(getResources().getString(R.string.more));
							dropDown.setVisibility(View.GONE);
							// Resets every child to the normal colours. Dividers keep their
							// background because of the tag check, and since they have no child,
							// the icon and text step is skipped for them.
							int linaerLayoutChildCount = linearLayoutForTabMenu.getChildCount();
							for(int k = 0; k < linaerLayoutChildCount; k++ ){
								if(!linearLayoutForTabMenu.getChildAt(k).getTag().equals("divider")){
									linearLayoutForTabMenu.getChildAt(k).setBackgroundColor(bottomBarBGColor);
								}
								
								if(((LinearLayout)linearLayoutForTabMenu.getChildAt(k)).getChildAt(0) != null ){
									((LinearLayout)linearLayoutForTabMenu.getChildAt(k)).getChildAt(0).setBackgroundColor(bottomBarBGColor);
									ImageView imgView = (ImageView)((LinearLayout)linearLayoutForTabMenu.getChildAt(k)).findViewById(R.id.imgViewSec1);
									ProximaNovaTextView textView = (ProximaNovaTextView)((LinearLayout)linearLayoutForTabMenu.getChildAt(k)).findViewById(R.id.textViewSec1);
									
									textView.setTextColor(bottomBarTextColor);
									imgView.setColorFilter(bottomBarIconColor);
								}
							}
							ImageView imgView = (ImageView)v.findViewById(R.id.imgViewSec1);
							ProximaNovaTextView textView = (ProximaNovaTextView)v.findViewById(R.id.textViewSec1);
							
							v.setBackgroundColor(bottomBarSelectedBGColor);
							((LinearLayout)v).getChildAt(0).setBackgroundColor(bottomBarSelectedBGColor);
							imgView.setColorFilter(bottomBarSelectedIconColor);
							textView.setTextColor(bottomBarSelectedTextColor);

							// The More list replaces whatever fragment is shown; the current
							// component is left unchanged.
							Fragment fr = new BottomMenuComponentsFragment(listCompmoreThanThree);
							FragmentManager fm = getSupportFragmentManager();
							FragmentTransaction fragmentTransaction = fm.beginTransaction();
							fragmentTransaction.replace(R.id.fragment_place, fr);
							fragmentTransaction.commit();
						}
						else{
							// Any running pass is cancelled before the tap is handled.
							if(asyncTask != null){
								asyncTask.cancelAsyncTask();
							}
							// A sync component only shows the sync dialog; the selection and the
							// fragment stay as they were.
							if(doApplicationSyncTaskIfComponentIsSyncComponent(zcComponents.get(j))){
							}else{
								((TextView)findViewById(R.id.actionBarTitle)).setText(zcComponents.get(j).getComponentName());
								dropDown.setVisibility(View.GONE);
								int linaerLayoutChildCount = linearLayoutForTabMenu.getChildCount();
								for(int k = 0; k < linaerLayoutChildCount; k++ ){
									if(!linearLayoutForTabMenu.getChildAt(k).getTag().equals("divider")){
										linearLayoutForTabMenu.getChildAt(k).setBackgroundColor(bottomBarBGColor);
									}
									if(((LinearLayout)linearLayoutForTabMenu.getChildAt(k)).getChildAt(0) != null ){
										((LinearLayout)linearLayoutForTabMenu.getChildAt(k)).getChildAt(0).setBackgroundColor(bottomBarBGColor);
										ImageView imgView = (ImageView)((LinearLayout)linearLayoutForTabMenu.getChildAt(k)).findViewById(R.id.imgViewSec1);
										ProximaNovaTextView textView = (ProximaNovaTextView)((LinearLayout)linearLayoutForTabMenu.getChildAt(k)).findViewById(R.id.textViewSec1);
										textView.setTextColor(bottomBarTextColor);
										imgView.setColorFilter(bottomBarIconColor);
									}
								}
								v.setBackgroundColor(bottomBarSelectedBGColor);
								((LinearLayout)v).getChildAt(0).setBackgroundColor(bottomBarSelectedBGColor);
								ImageView imgView = (ImageView)v.findViewById(R.id.imgViewSec1);
								ProximaNovaTextView textView = (ProximaNovaTextView)v.findViewById(R.id.textViewSec1);
								imgView.setColorFilter(bottomBarSelectedIconColor);
								textView.setTextColor(bottomBarSelectedTextColor);
								// Set before setUpFragmentForComponent, which reads it to find the
								// drawer position and, for calendar and record types, to load data
								// in the background.
								ZOHOCreator.setCurrentComponent((ZCComponent)zcComponents.get(j));
								if(asyncTask != null)
								{
									asyncTask.cancelAsyncTask();
								}
								setUpFragmentForComponent(ZOHOCreator.getCurrentComponent());
							}
						}
					}
				};
				layout3.setOnClickListener(onclickListener);
			}
		}
	}

	/**
	 * Builds the drawer list for layout 1 after each LOAD pass, including passes started by
	 * pull-to-refresh. Outside a refresh it recomputes the selection and loads the current
	 * component. During a refresh it keeps the shown fragment if the current component still
	 * exists, clicks the first item if nothing was current, and clears the screen if the component
	 * is gone.
	 */
	private void buildHamburgerForStartScreen(){
		navigationLayout.setVisibility(View.VISIBLE);
		// Menu icon colour is white by default, or the app theme colour when an application is
		// set; a theme value starting with # overrides both.
		int navigationIconColor = Color.WHITE;
		if(ZOHOCreator.getCurrentApplication() != null ){
			navigationIconColor = MobileUtil.getThemeColor(ZOHOCreator.getCurrentApplication().getThemeColor(), this);
		}
		if(ZCTheme.getMenuIconColor().startsWith("#")){
			navigationIconColor = (Color.parseColor(ZCTheme.getMenuIconColor()));
		}
		navigationIcon.setColorFilter(navigationIconColor,PorterDuff.Mode.SRC_ATOP);
		final ListView lstComponents = (ListView)findViewById(R.id.lstViewStratScreenHamburger);
		lstComponents.setDivider(null);
		lstComponents.setVisibility(View.VISIBLE);

		// The refresh layout and its listener are set up once and reused by later builds.
		if(swiperefreshlayout == null) {
			swiperefreshlayout = (SwipeRefreshLayout) this.findViewById(R.id.swiperefreshlayout);
			swiperefreshlayout.setOnRefreshListener(
					new SwipeRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {
							pullToRefreshAction();
						}
					}
			);
		}

		final ProximaNovaTextView noComponentsAvailableTxtView = (ProximaNovaTextView)findViewById(R.id.textview_to_display_no_components_available);

		// The selection is recomputed by link name unless a refresh is running while a selection
		// is held. For example, a current link name found at index 2 gives selPosition 2, and no
		// match leaves -1.
		if((this.swiperefreshlayout != null && !this.swiperefreshlayout.isRefreshing()) || selPosition == -1){
			if(selPosition != -1 ) {
				selPosition = -1;
			}
			for(int i = 0; i < zcComponents.size(); i++){
				ZCComponent component = zcComponents.get(i);
				if(component != null){
					if(ZOHOCreator.getCurrentComponent() != null){
						if(component.getComponentLinkName().equals(ZOHOCreator.getCurrentComponent().getComponentLinkName())){
							selPosition = i;
							break;
						}
					}
				}
			}
		}

		// A new adapter on each build, so it shows the refilled zcComponents.
		adapComponents = new AdapterForLeftHamburgerStartScreen(this.getContext(), zcComponents, selPosition);
		lstComponents.setAdapter(adapComponents);
		if(selPosition != -1){
			lstComponents.setSelection(selPosition);
		}

		LinearLayout drawerPopUpView=(LinearLayout)findViewById(R.id.drawerPopUpView);
		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.drawerPopUpViewContainer);
		// Installs the profile pop-up listener on navigationLayout; the setOnClickListener call
		// further down replaces it with the drawer toggle.
		setListenerForProfileViewLayout(navigationLayout, (RelativeLayout) findViewById(R.id.parentProfileLayout));
		drawerPopUpView.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// App options open only when a login token is saved in the Login preferences;
				// without one, the tap does nothing.
				String zohoAuthToken = getContext().getSharedPreferences("Login", Context.MODE_PRIVATE).getString("zohoAuthToken", null);
				if(zohoAuthToken != null){
					dismissSnackBar();
					if(asyncTask != null){
						asyncTask.cancel(true);
					}
					Intent intent = new Intent(getContext(), AppOptionsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("ZOHOUSER", zohoUser);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		navigationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while refreshing. Otherwise the keyboard is hidden; after 150 ms the
				// drawer toggles and the list gets a fresh adapter holding the current selection.
				if(!swiperefreshlayout.isRefreshing()){
					dismissSnackBar();
					if(getCurrentFocus() != null ){
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mSlideHolder.toggle();
							adapComponents = new AdapterForLeftHamburgerStartScreen(getContext(), zcComponents, selPosition);
							lstComponents.setAdapter(adapComponents);
							if(selPosition != -1){
								lstComponents.setSelection(selPosition);
							}
							if(mToolbar.getNavigationIcon() != null ){
								// An empty state array clears any pressed look left on the
								// toolbar's navigation icon before it is redrawn.
								mToolbar.getNavigationIcon().setState(new int[]{});
								mToolbar.getNavigationIcon().invalidateSelf();
							}
						}
					},150);
				}
			}
		});
		// Item clicks are wired up only when there are components.
		if(zcComponents.size() > 0){
			lstComponents.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int position, long arg3) 
				{
					// Clicks are ignored while refreshing unless isCodeFlow marks the programmatic
					// click below. The flag is cleared at once, so it covers a single click.
					if(isCodeFlow || !swiperefreshlayout.isRefreshing()){
						isCodeFlow = false;
						ZCComponent component = (ZCComponent)adapComponents.getItem(position);
						dropDown.setVisibility(View.GONE);
						// The drawer closes only for a click made outside a refresh; the
						// programmatic click during a refresh leaves it as it is.
						if(!swiperefreshlayout.isRefreshing()){
							dismissSnackBar();
							mSlideHolder.toggle();
						}
						if(asyncTask != null){
							asyncTask.cancelAsyncTask();
						}
						if(doApplicationSyncTaskIfComponentIsSyncComponent(component)){
						}
						else{
							ZOHOCreator.setCurrentComponent(component);
							// Offline, the fragment is set up 250 ms later instead of at once.
							if(!MobileUtil.isNetworkAvailable(ComponentsInBottomBarActivity.this)){
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										setUpFragmentForComponent(ZOHOCreator.getCurrentComponent());
									}
								}, 250);
							} else {
								setUpFragmentForComponent(ZOHOCreator.getCurrentComponent());
							}
							// The adapter and selPosition get the new position, so the highlight
							// follows the tapped item.
							noComponentsAvailableTxtView.setVisibility(View.GONE);
							adapComponents.setCurrentSelection(position);
							selPosition = position;
							adapComponents.notifyDataSetChanged();
						}
					}
				};
			});

			// Normal build: loads the current component, which the LOAD pass set to the first
			// component of the first section.
			if(!swiperefreshlayout.isRefreshing()){
				this.setUpFragmentForComponent(ZOHOCreator.getCurrentComponent());
				noComponentsAvailableTxtView.setVisibility(View.GONE);
			}else{
				// Refresh with no current component: item 0 is selected and clicked in code, with
				// isCodeFlow letting the click past the refresh guard.
				if(ZOHOCreator.getCurrentComponent() == null && zcComponents.size() > 0 ){
					isCodeFlow = true;
					lstComponents.setSelection(0);
					lstComponents.performItemClick(lstComponents.getAdapter().getView(0, null, null), 0, lstComponents.getAdapter().getItemId(0));
					noComponentsAvailableTxtView.setVisibility(View.GONE);
				}
				else{
					// Refresh with a current component: finds where it now sits, and keeps the
					// shown fragment if the component is still there.
					int newPosition = this.findNewPositionOfCurrentComponent(selPosition);
					if(newPosition != -1 && newPosition < zcComponents.size()){
						dropDown.setVisibility(View.GONE);
						noComponentsAvailableTxtView.setVisibility(View.GONE);
						adapComponents.setCurrentSelection(newPosition);
						selPosition = newPosition;
						adapComponents.notifyDataSetChanged();
					}else{
						// Component gone after the refresh: the fragment is removed, a notice is
						// shown, and the selection is cleared to -1 with no current component.
						dropDown.setVisibility(View.GONE);
						noComponentsAvailableTxtView.setText(R.string.no_such_component_available);
						noComponentsAvailableTxtView.setVisibility(View.VISIBLE);
						Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
						if(frag != null){
							FragmentManager fm = getSupportFragmentManager();
							fm.beginTransaction().remove(frag).commit();
						}
						ZOHOCreator.setCurrentComponent(null);
						selPosition = -1;
						adapComponents.setCurrentSelection(selPosition);
						adapComponents.notifyDataSetChanged();
					}
				}
			}
		}
		else{
			// No components: removes any fragment and shows the empty notice.
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
			if(fragment != null){
				FragmentManager fm = getSupportFragmentManager();
				fm.beginTransaction().remove(fragment).commit();
			}
			dropDown.setVisibility(View.GONE);
			noComponentsAvailableTxtView.setText(R.string.no_components_available);
			noComponentsAvailableTxtView.setVisibility(View.VISIBLE);
			selPosition = -1;
			ZOHOCreator.setCurrentComponent(null);
			adapComponents.setCurrentSelection(selPosition);
			adapComponents.notifyDataSetChanged();
		}
	}

	private void buildPopUpMenuInActionBar(){

	}
	/**
	 * Shows currentComponent in fragment_place and refreshes the toolbar title. The highlighted
	 * position comes from the framework's current component, so callers set that to the same
	 * component first. Calendar and record types need data first: an EmptyFragment is shown, state
	 * is switched and a new pass is started, and onPostExecute then places the real fragment. An
	 * IllegalStateException from a commit is caught and flagged for onResume.
	 */
	@SuppressLint("NewApi")
	protected void setUpFragmentForComponent(ZCComponent currentComponent) 
	{
		try
		{
			// Searches by link name; selPosition stays -1 when nothing is current or no component
			// matches.
			this.selPosition = -1;
			for(int i = 0; i < zcComponents.size(); i++){
				ZCComponent component = zcComponents.get(i);
				if(component != null){
					if(ZOHOCreator.getCurrentComponent() != null){
						if(component.getComponentLinkName().equals(ZOHOCreator.getCurrentComponent().getComponentLinkName())){
							selPosition = i;
							break;
						}
					}
				}
			}
			if(adapComponents != null){
				adapComponents.setCurrentSelection(selPosition);
				adapComponents.notifyDataSetChanged();
			}

			// A fresh title view replaces the old one on each call, which also drops any
			// record-summary title views.
			View v = getLayoutInflater().inflate(R.layout.actionbar_layout_components_in_bottom_bar, null);
			RelativeLayout toolBarTitleViewParent = (RelativeLayout)findViewById(R.id.customToolbarTitleLayout);
			toolBarTitleViewParent.removeAllViews();
			toolBarTitleViewParent.addView(v);
			TextView title = (TextView) findViewById(R.id.actionBarTitle);

			if(findViewById(R.id.actionBarTitleRecordSummarySecondaryParentRelativeLayout) != null){
				findViewById(R.id.actionBarTitleRecordSummarySecondaryParentRelativeLayout).setVisibility(View.GONE);
			}

			ImageView dropDown = (ImageView) v.findViewById(R.id.dropdown);

			if(dropDown != null){
				dropDown.setColorFilter(Color.parseColor(ZCTheme.getTitleTextColor()),PorterDuff.Mode.SRC_ATOP);
			}
			title.setText(currentComponent.getComponentName());
			title.setOnClickListener(null);
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// Long names scroll sideways instead of wrapping, starting from the left edge.
			title.setHorizontallyScrolling(true);
			title.setScrollX(0);
			title.setMovementMethod(ScrollingMovementMethod.getInstance());
			MobileUtil.setTitleTextViewPropertiesFromTheme((ProximaNovaTextView)title, true, null, false);

			dropDown.setVisibility(View.GONE);
			// Types with no branch here change only the title; the fragment already shown stays.
			if(currentComponent.getType().equals("view") || currentComponent.getType().equals("tablereport")){
				Fragment fr = new ViewFragment();
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				fragmentTransaction.replace(R.id.fragment_place, fr);
				fragmentTransaction.commit();
			}else if(currentComponent.getType().equals("form")){
				Fragment fr = new FormFragment();
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				fragmentTransaction.replace(R.id.fragment_place, fr);
				fragmentTransaction.commit();
			}else if(currentComponent.getType().equals("calendar")){
				// state must be set before execute so that doInBackground takes the calendar
				// branch.
				setupEmptyFragment();
				asyncTask=new ZCAsyncTask(ComponentsInBottomBarActivity.this);
				state = CALENDAR_TASK;
				asyncTask.execute();
			}else if(currentComponent.getType().equals("page"))
			{
				PageFragment pageFrag=new PageFragment();
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.fragment_place, pageFrag);
				fragmentTransaction.commit();
			}
			else if(currentComponent.getType().equals("record"))
			{
				((TextView)findViewById(R.id.actionBarTitle)).setText("");
				// The title was blanked just above; SummaryFragment is placed when the
				// SUMMARY_TASK pass ends.
				setupEmptyFragment();
				asyncTask = new ZCAsyncTask(ComponentsInBottomBarActivity.this);
				state = SUMMARY_TASK;
				asyncTask.execute();
			}
			else if(currentComponent.getType().equals("zc_mbl_downloads") || currentComponent.getType().equals("zc_mbl_notifications") || currentComponent.getType().equals("zc_mbl_offline"))
			{
				// Downloads map to 0, notifications to 1 and offline entries to 2, the same values
				// as the *_APP_MENU constants.
				int appMenuPosition = 0;
				if(currentComponent.getType().equals("zc_mbl_notifications")) {
					appMenuPosition = 1;
				} else if(currentComponent.getType().equals("zc_mbl_offline")) {
					appMenuPosition = 2;
				}
				ApplicationMenuSettingsFragment settingsMenuFragment=new ApplicationMenuSettingsFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("POSITION", appMenuPosition);
				bundle.putParcelable("ZOHOUSER", zohoUser);
				settingsMenuFragment.setArguments(bundle);
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.fragment_place, settingsMenuFragment);
				fragmentTransaction.commit();
			}
		} catch(IllegalStateException e)
		{
			// Fragment commits throw IllegalStateException once the activity state has been saved;
			// the flag makes onResume start a new pass.
			isIllegalStateExceptionOccured = true;
			e.printStackTrace();
		}
	}

	/**
	 * Placeholder shown while a calendar or record pass runs. It is told at creation whether the
	 * network is available.
	 */
	private void setupEmptyFragment(){
		Fragment fr = new EmptyFragment(MobileUtil.isNetworkAvailable(ComponentsInBottomBarActivity.this));
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_place, fr);
		fragmentTransaction.commit();
	}

	/**
	 * Builds the tab strip for layout 4, with one tab per component and no More slot. The empty
	 * and single-component cases match the bottom menu. After the tabs are added, the current
	 * component's fragment loads unless this is a configuration-change rebuild.
	 */
	private void buildTabsForSections(List<ZCSection> zcSections, final LinearLayout linearLayoutForTabs){
		LinearLayout linearLayoutForBottomBar = (LinearLayout)findViewById(R.id.containerscrollViewBottomBar);
		View separatorView = (View)findViewById(R.id.sepAboveTabBar);

		LinearLayout mainView = (LinearLayout) findViewById(R.id.layoutForListViewTab);
		android.widget.RelativeLayout.LayoutParams mVparams = (android.widget.RelativeLayout.LayoutParams)mainView.getLayoutParams();
		mVparams.setMargins(0, 0, 0, MobileUtil.dp2px(ZCTheme.getBottomBarHeight(), getContext()));
		mainView.requestLayout();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,MobileUtil.dp2px(ZCTheme.getBottomBarHeight(), getContext()));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		linearLayoutForBottomBar.setLayoutParams(params);

		if (zcComponents.size() <= 0) {

			separatorView.setVisibility(View.GONE);
			linearLayoutForBottomBar.setVisibility(View.GONE);
			mainView.setVisibility(View.GONE);

			TextView actionBarTitleTextView = (TextView) findViewById(R.id.actionBarTitle);
			actionBarTitleTextView.setText(zcApp.getAppName());
			dropDown.setVisibility(View.GONE);

			ProximaNovaTextView noComponentsAvailableTxtView = (ProximaNovaTextView) findViewById(R.id.textview_to_display_no_components_available);
			noComponentsAvailableTxtView.setVisibility(View.VISIBLE);
			
		} else if (zcComponents.size() == 1) {		

			separatorView.setVisibility(View.GONE);
			linearLayoutForBottomBar.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams mainViewParams = (RelativeLayout.LayoutParams)mainView.getLayoutParams();
			mainViewParams.setMargins(0, 0,0, 0);
			mainView.requestLayout();

			if(!isConfigurationChangeFlow){
				ZOHOCreator.setCurrentComponent(zcComponents.get(0));
				setUpFragmentForComponent(ZOHOCreator.getCurrentComponent());
			}
		} else {	

			if(ZCTheme.getWidthOfSepatatorAboveBottombar() > 0){
				separatorView.setVisibility(View.VISIBLE);
				separatorView.setBackgroundColor(Color.parseColor(ZCTheme.getBottomBarSeparatorBackgroundColor()));
			}
			else{
				separatorView.setVisibility(View.GONE);
			}
			linearLayoutForBottomBar.setVisibility(View.VISIBLE);

			final int bottomBarIconColor = Color.parseColor(ZCTheme.getBottomBarIconColor());
			final int bottomBarTextColor = Color.parseColor(ZCTheme.getBottomBarTextColor());
			final int bottomBarTextSize = ZCTheme.getBottomBarTextSize();
			final int bottomBarBGColor = Color.parseColor(ZCTheme.getBottomBarBackgroundColor());
			final int bottomBarSelectedIconColor;
			final int bottomBarSelectedTextColor;
			final int bottomBarSelectedBGColor;

			if(ZCTheme.getBottomBarSelectedIconColor().startsWith("#")){
				bottomBarSelectedIconColor = (Color.parseColor(ZCTheme.getBottomBarSelectedIconColor()));
			}else{
				bottomBarSelectedIconColor = MobileUtil.getThemeColor(zcApp.getThemeColor(), this);
			}
			if(ZCTheme.getBottomBarSelectedTextColor().startsWith("#")){
				bottomBarSelectedTextColor = (Color.parseColor(ZCTheme.getBottomBarSelectedTextColor()));
			}else{
				bottomBarSelectedTextColor = MobileUtil.getThemeColor(zcApp.getThemeColor(), this);
			}
			if(ZCTheme.getBottomBarSelectedBackgroundColor().startsWith("#")){
				bottomBarSelectedBGColor = (Color.parseColor(ZCTheme.getBottomBarSelectedBackgroundColor()));
			}else{
				bottomBarSelectedBGColor = MobileUtil.getThemeColor(zcApp.getThemeColor(), this);
			}	
			// Every component gets a tab, so the strip grows with the component count, unlike the
			// bottom menu's capped slots.
			int totalBtns = zcComponents.size();
			for(int i =0; i < totalBtns; i++){

				final ZCComponent component = zcComponents.get(i);
				String compType = component.getType();
				RelativeLayout relLayoutForBtn = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_for_tabs_in_sectionsastab, null);
				relLayoutForBtn.setTag(component);
				TextView textView;
				ImageView imgView;
				textView = (TextView) relLayoutForBtn.findViewById(R.id.textViewSecAsTab);
				imgView = (ImageView) relLayoutForBtn.findViewById(R.id.imgViewSecAsTab);

				imgView.setColorFilter(bottomBarIconColor);
				textView.setTextColor(bottomBarTextColor);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP , bottomBarTextSize);
				relLayoutForBtn.setBackgroundColor(bottomBarBGColor);

				if(ZCTheme.getPositionOfTextWithRespectToIconInBottomBar() == 4){
					LinearLayout menuLayout = (LinearLayout) relLayoutForBtn.findViewById(R.id.container_bottom_tab_bar);
					menuLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					menuLayout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams imgTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
					imgTextParams.gravity = Gravity.CENTER;
					// With icons stacked, the first tab also gets 13 dp of left padding; every tab
					// gets 10 dp at the top and 13 dp on the right.
					if(i == 0){
						menuLayout.setPadding(MobileUtil.dp2px(13, getContext()), MobileUtil.dp2px(10, getContext()), MobileUtil.dp2px(13, getContext()), 0);
					}else{
						menuLayout.setPadding(0, MobileUtil.dp2px(10, getContext()), MobileUtil.dp2px(13, getContext()), 0);
					}
					imgView.setLayoutParams(imgTextParams);
					textView.setPadding(0, MobileUtil.dp2px(4, getContext()), 0, 0);
					textView.setLayoutParams(imgTextParams);
				}
				textView.setText(zcComponents.get(i).getComponentName());
				if(compType.equals("view") || (compType.equals("calendar") && component.getCalendarType() == 1)){
					imgView.setImageResource(R.drawable.ic_report);
				}
				else if(compType.equals("form")){
					imgView.setImageResource(R.drawable.ic_form);
				}else if(compType.equals("calendar") && component.getCalendarType() == 2){
					imgView.setImageResource(R.drawable.ic_calander);
				}else if(compType.equals("page")){
					imgView.setImageResource(R.drawable.ic_customscreen);
				}else if(compType.equals("record")){
					imgView.setImageResource(R.drawable.ic_record_summary);
				}else if(compType.equals("zc_mbl_downloads")){
					imgView.setImageResource(R.drawable.ic_downloads_app_option_black);
				}else if(compType.equals("zc_mbl_notifications")){
					imgView.setImageResource(R.drawable.ic_notification_app_option_black);
				}else if(compType.equals("zc_mbl_offline")){
					imgView.setImageResource(R.drawable.ic_offline_entries_app_option_black);
				}

				// Same highlight rule as the bottom menu: the first tab on a normal build, or the
				// tab holding the very object that is current on a rebuild.
				if(i == 0 && this.isConfigurationChangeFlow == false || this.isConfigurationChangeFlow == true && ZOHOCreator.getCurrentComponent() == zcComponents.get(i) ){
					relLayoutForBtn.setBackgroundColor(bottomBarSelectedBGColor);
					relLayoutForBtn.findViewById(R.id.layout_for_tabs_in_sectionsastab).setBackgroundColor(bottomBarSelectedBGColor);
					imgView.setColorFilter(bottomBarSelectedIconColor);
					textView.setTextColor(bottomBarSelectedTextColor);
				}

				// The tag is the component, read back by the click handler to know which tab was
				// tapped.
				relLayoutForBtn.setTag(zcComponents.get(i));
				linearLayoutForTabs.addView(relLayoutForBtn);
				// A divider 1 px wide after every tab, added only when the theme's divider width
				// is above zero.
				final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(1,LinearLayout.LayoutParams.MATCH_PARENT);
				final RelativeLayout relLayout = new RelativeLayout(this);
				relLayout.setLayoutParams(params1);
				relLayout.setTag("divider");
				if(ZCTheme.getBottomBarDividerWidth() > 0){
					relLayout.setBackgroundColor(Color.parseColor(ZCTheme.getBottomBarSeparatorBackgroundColor()));
					linearLayoutForTabs.addView(relLayout);
				}

				relLayoutForBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						// The tapped component comes from the view's tag, not from a loop index.
						ZCComponent clickedComponent = (ZCComponent)v.getTag();
						if(asyncTask!=null){
							asyncTask.cancelAsyncTask();
						}
						if(doApplicationSyncTaskIfComponentIsSyncComponent(clickedComponent)){
						}
						else{
							// Resets the colours. Dividers are skipped for the background by their
							// tag, and for the icon and text because they have no
							// container_bottom_tab_bar.
							int linaerLayoutChildCount = linearLayoutForTabs.getChildCount();
							for(int j = 0; j < linaerLayoutChildCount ; j++){
								if(!linearLayoutForTabs.getChildAt(j).getTag().equals("divider")){
									linearLayoutForTabs.getChildAt(j).setBackgroundColor(bottomBarBGColor);
								}
								if(((RelativeLayout)linearLayoutForTabs.getChildAt(j)).findViewById(R.id.container_bottom_tab_bar) != null){
									((RelativeLayout)linearLayoutForTabs.getChildAt(j)).findViewById(R.id.container_bottom_tab_bar).setBackgroundColor(bottomBarBGColor);
									ImageView imgView = (ImageView)((RelativeLayout)linearLayoutForTabs.getChildAt(j)).findViewById(R.id.container_bottom_tab_bar).findViewById(R.id.imgViewSecAsTab);
									ProximaNovaTextView textView = (ProximaNovaTextView)((RelativeLayout)linearLayoutForTabs.getChildAt(j)).findViewById(R.id.container_bottom_tab_bar).findViewById(R.id.textViewSecAsTab);
									textView.setTextColor(bottomBarTextColor);
									imgView.setColorFilter(bottomBarIconColor);
								}
							}
							v.setBackgroundColor(bottomBarSelectedBGColor);
							v.findViewById(R.id.container_bottom_tab_bar).setBackgroundColor(bottomBarSelectedBGColor);
							ImageView imgView = (ImageView)v.findViewById(R.id.imgViewSecAsTab);
							ProximaNovaTextView textView = (ProximaNovaTextView)v.findViewById(R.id.textViewSecAsTab);
							imgView.setColorFilter(bottomBarSelectedIconColor);
							textView.setTextColor(bottomBarSelectedTextColor);
							((TextView)findViewById(R.id.actionBarTitle)).setText(clickedComponent.getComponentName());
							dropDown.setVisibility(View.GONE);
							ZOHOCreator.setCurrentComponent((ZCComponent)clickedComponent);
							if(asyncTask != null)
							{
								asyncTask.cancelAsyncTask();
							}
							setUpFragmentForComponent(ZOHOCreator.getCurrentComponent());
						}
					}
				});
			}
			// The first tab is highlighted above, and after a plain LOAD pass the current
			// component is that first component, so the highlight and the fragment agree.
			if(!this.isConfigurationChangeFlow ) {
				setUpFragmentForComponent(ZOHOCreator.getCurrentComponent());
			}
		}			
	}

	/**
	 * Returns this activity. It is the Context used for inflating, dialogs and intents throughout.
	 */
	@Override
	public Context getContext()
	{
		return this;
	}

	/**
	 * Background half of a ZCAsyncTask pass. LOAD reloads the sections when needed, flattens their
	 * components and fetches the user's photo. The other states load the current component's view
	 * for onPostExecute to show. A ZCException from the framework is passed on to the task.
	 */
	@Override
	public void doInBackground() throws ZCException 
	{
		if(state == LOAD){
			// Sections are fetched only when missing or during a pull-to-refresh, passing network
			// availability and MobileUtil's app-type flag.
			if(zcSections == null || (this.swiperefreshlayout != null && this.swiperefreshlayout.isRefreshing())){
				zcSections = ZOHOCreator.loadSelectedApplication(ZOHOCreator.getCurrentApplication(), MobileUtil.isNetworkAvailable(this), MobileUtil.isZohoBoxApp(getContext()));
			}
			// Cleared and refilled in place, so the builders keep working with the same list
			// object.
			if(zcComponents != null)
				zcComponents.clear();
			// The list is filled only when the first section has at least one component; otherwise
			// zcComponents stays empty and the builders show the no-components notice.
			if(zcSections.size() > 0&& zcSections.get(0).getComponents().size() > 0){
				// During a refresh the current component is kept so the drawer can find it again;
				// otherwise it resets to the first component of the first section.
				if(this.swiperefreshlayout == null || (this.swiperefreshlayout != null && !this.swiperefreshlayout.isRefreshing())){
					ZOHOCreator.setCurrentComponent(zcSections.get(0).getComponents().get(0));
				}
				for(int i = 0; i < zcSections.size(); i++){
					ZCSection section = zcSections.get(i);
					List<ZCComponent> components = section.getComponents();
					for(int j = 0; j < components.size(); j++){
						zcComponents.add(components.get(j));
					}
				}
				// The photo URL is parsed first; a malformed one is logged and the download
				// skipped.
				URL url = null;
				try {
					url = new URL(ZOHOCreator.getPersonalPhotoURL());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				if(url != null){
					try {
						// Decodes the photo straight from the connection and stores it statically
						// for the profile views. The stream is closed even if decoding throws, and
						// I/O errors are only logged.
						InputStream in = url.openConnection().getInputStream();
						try {
							Bitmap bitmap = BitmapFactory.decodeStream(in);
							ZOHOUser.setBitmap(bitmap);
						} finally {
							in.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else if(state == CALENDAR_TASK || state == SUMMARY_TASK || state == SUMMARY_ACTIVITY_TASK){
			// When started from a section, the component gets an offline table name made of the
			// owner, app and component link names between zc_ and _cache. For example, owner1,
			// app1 and comp1 give zc_owner1_app1_comp1_cache.
			if (getIntent().getBooleanExtra("ISFROMSECTION", false)) {
				String tableName = "zc_"
						+ ZOHOCreator.getCurrentComponent().getAppOwner() + "_"
						+ ZOHOCreator.getCurrentComponent().getAppLinkName() + "_"
						+ ZOHOCreator.getCurrentComponent().getComponentLinkName()
						+ "_cache";
				ZOHOCreator.getCurrentComponent().setOfflineStoredTableName(tableName);
			}
			try {
				// CloneNotSupportedException is only logged, so onPostExecute still runs and may
				// find no current view.
				ZOHOCreator.loadSelectedView(MobileUtil.isNetworkAvailable(this), this.getIntent().getBooleanExtra("ISFROMSECTION", false));
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}

	public void setProgressBarId(int progressBarId) 
	{
		this.progressBarId = progressBarId;
	}

	public int getProgressBarId() 
	{
		return progressBarId;
	}

	public void setReloadPageId(int reloadPageId) 
	{
		this.reloadPageId = reloadPageId;
	}

	public int getReloadPageId() 
	{
		return reloadPageId;
	}

	/**
	 * Crouton messages are not used here: the setter ignores its argument and the getter returns
	 * false.
	 */
	public void setShowCrouton(boolean isShowCrouton) 
	{}

	public boolean getShowCrouton() 
	{
		return false;
	}

	/**
	 * Opens comp in its own activity, chosen by type; unknown types start nothing. Unlike
	 * callNextActivity, it adds the component as a parcelable, skips the sync check and does not
	 * wait for a result.
	 */
	public void startNextActivity(ZCComponent comp) 
	{
		Class nextActivityClass = null;
		Bundle extraBundle = new Bundle();
		if(comp.getType().equals("view") || comp.getType().equals("summary") || comp.getType().equals("grid") || comp.getType().equals("spreadsheet") || comp.getType().equals("tablereport")){
			nextActivityClass = MCRecordListActivity.class;
		}else if(comp.getType().equals("form")){
			nextActivityClass = FormActivity.class;
		}else if(comp.getType().equals("calendar")){
			nextActivityClass = CalenderActivity.class;
		}else if(comp.getType().equals("html")){
			nextActivityClass = HTMLViewActivity.class;
		}else if(comp.getType().equals("pivotchart") || comp.getType().equals("pivottable")){
			nextActivityClass = PivotViewActivity.class;
		}else if(comp.getType().equals("page"))
		{
			nextActivityClass = PageDisplayActivity.class;
		}
		else if(comp.getType().equals("record"))
		{
			nextActivityClass = RecordsSummaryActivity.class;
		}
		else if(comp.getType().equals("zc_mbl_downloads") || comp.getType().equals("zc_mbl_notifications") || comp.getType().equals("zc_mbl_offline"))
		{
			int appMenuPosition = 0;
			if(comp.getType().equals("zc_mbl_notifications")) {
				appMenuPosition = 1;
			} else if(comp.getType().equals("zc_mbl_offline")) {
				appMenuPosition = 2;
			}
			extraBundle.putInt("POSITION", appMenuPosition);
			extraBundle.putParcelable("ZOHOUSER", zohoUser);
			nextActivityClass = ApplicationMenuSettings.class;
		}

		// The app-menu extras are merged first, then the component, the user and ISCACHED are
		// added. The framework's current component is set just before the start.
		if(nextActivityClass != null){
			Intent intent = new Intent(getContext(), nextActivityClass);
			Bundle mBundle = new Bundle();
			mBundle.putAll(extraBundle);
			mBundle.putParcelable("ZCCOMPONENT", comp);
			mBundle.putParcelable("ZOHOUSER", zohoUser);
			intent.putExtra("ISCACHED", true);
			intent.putExtras(mBundle);
			ZOHOCreator.setCurrentComponent(comp);
			startActivity(intent);
		}
	}

	/**
	 * Builds one row of the custom start screen from a ZCRow whose sizes are percentages of screen
	 * width. Each cell becomes a card, placed by margins inside the row and holding an icon and a
	 * label. Tapping the card opens its component through callNextActivity.
	 */
	public RelativeLayout constructRow(ZCRow cZCRow, int position, boolean isIconHidden, String iconPostion)
	{
		// Every cell is laid out with its icon shown to the left of the label.
		int iconHiddenState = 0;
		String iconPositionValue = "left";
		LayoutInflater lInflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View forParentOfComponentsInSameSection = lInflater.inflate(R.layout.recorditemlayout, null);
		RelativeLayout overallParentLayout = (RelativeLayout)forParentOfComponentsInSameSection.findViewById(R.id.overallparentlayout);		
		LinearLayout parentLayout = (LinearLayout)forParentOfComponentsInSameSection.findViewById(R.id.parentlinLayout);
		LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		View parentRelLayout = lInflater.inflate(R.layout.sectionitemlayout, null);
		RelativeLayout relLayout = (RelativeLayout)parentRelLayout.findViewById(R.id.relativelayout);
		View viewforLin = lInflater.inflate(R.layout.sectionitemlayoutwithlin, null);
		RelativeLayout linLayout = (RelativeLayout)viewforLin.findViewById(R.id.rellinlayout);

		float scale = getResources().getDisplayMetrics().density;
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		double dwidth = (double)width;
		// Row height is a percentage of width: a 1080 px screen and a row height of 20 give 216
		// px.
		RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(width, (int)(0.01 * dwidth * cZCRow.getHeight()) );

		int layType = (int) ZOHOCreator.getStartScreenLayout();

		int color = Color.parseColor(ZCTheme.getSectionListingBackgroundColor());
		// Layouts 6, 8 and 10 show cards on one background colour with no list dividers; the other
		// layouts colour only the outer container.
		if(layType == 6 || layType == 8 || layType == 10)
		{
			overallParentLayout.setBackgroundColor(color);
			parentLayoutForComponentsActivity.setBackgroundColor(color);
			parentLayout.setBackgroundColor(color);
			lstView.setDivider(null);
		}
		else
		{
			parentLayoutForComponentsActivity.setBackgroundColor(color);
		}

		List<ZCCell> zcCells = cZCRow.getColumns();
		// h is the row height rounded to the nearest pixel; it bounds the bottom inset further
		// down.
		double rh = (double)(0.01 * dwidth * cZCRow.getHeight());
		int h = (int)(0.5 + rh);
		if((rh + 0.5) > rh)
		{
			h = (int)(0.5 + rh);
		}

		for(int i=0; i < zcCells.size(); ++i)
		{
			final ZCCell cZCCell = zcCells.get(i);
			ZCComponent component = null;
			int currentCompoPosition =0;
			// Finds the cell's component in comps by link name; its index decides whether the card
			// counts as the first one and gets top padding.
			for(int j=0; j<comps.size(); j++)
			{
				component = comps.get(j);
				if(component.getComponentLinkName().equals(cZCCell.getLinkName()))
				{
					currentCompoPosition = j;
					break;
				}
			}

			// Cell width and height are both percentages of screen width, rounded to the nearest
			// pixel. On a 1080 px screen, width 50 gives 540 and height 20 gives 216.
			int tempwidth = (int)(width * 0.01 * cZCCell.getComponentWidth());
			int newheight = (int)(width * 0.01 * cZCCell.getComponentHeight());
			double newwidth = (double)(0.01 * dwidth * cZCCell.getComponentWidth());
			double newheight1 = (double)(0.01 * dwidth * cZCCell.getComponentHeight());
			if((newwidth + 0.5) > newwidth)
			{
				tempwidth = (int)(0.5 + newwidth);
			}
			if((newheight1 + 0.5) > newheight1)
			{
				newheight = (int)(0.5 + newheight1);
			}

			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(tempwidth, newheight);
			rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);


			// Margins follow the same percentage rule and also round to the nearest pixel.
			int left = 0;
			double marginLeft = (double)cZCCell.getMarginLeft();
			left = (int)(marginLeft * 0.01 * dwidth );
			int top = 0;
			double marginTop = (double)cZCCell.getMarginTop();
			top = (int)(marginTop * 0.01 * dwidth);

			int newleft = (int)(0.5 + (marginLeft * 0.01 * dwidth ));
			int newtop = (int)(0.5 + (marginTop * 0.01 * dwidth));

			if(newleft > left)
			{
				left = (int)(0.5 + (marginLeft * 0.01 * dwidth ));
			}

			if(newtop > top)
			{
				top = (int)(0.5 + (marginTop * 0.01 * dwidth));
			}

			rp.leftMargin = left;
			rp.topMargin = top;
			Object obj = cZCCell.getOnTapCellAction();
			if(obj instanceof ZCRecordAction)
			{
				ZCRecordAction cZCRecordAction = (ZCRecordAction)obj;
				if(cZCRecordAction != null)
				{
					RecordActionType type = cZCRecordAction.getRecordActionType();

					if(type != RecordActionType.DO_NOTHING)
					{}
					else
					{}
				}
			}

			View forComponentsInSameSection = lInflater.inflate(R.layout.customcomponentslayout, null);
			LinearLayout linLayoutForComponent = (LinearLayout)forComponentsInSameSection.findViewById(R.id.linlayoutforcomponent);

			final LinearLayout totalLinLay = new LinearLayout(this);

			if(layType == 6 || layType == 8 || layType == 10)
			{
				// Only the first component's card gets the theme's gap below the title bar as top
				// padding.
				if(currentCompoPosition == 0)
				{
					linLayoutForComponent.setPadding(0, MobileUtil.dp2px(ZCTheme.getSectionListingWidthBetweenTitlebarToListview(), getContext()), 0,0);
				}
				// The card drawable follows shadow width 1, 0 or 2. Both branches set the same
				// three drawables, using different calls depending on the API level.
				if(android.os.Build.VERSION.SDK_INT < 16) 
				{
					if(ZCTheme.getSectionListingCardsShadowWidth() == 1)
					{
						linLayoutForComponent.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_componentlist_selector_unselector)); 
					}
					else if(ZCTheme.getSectionListingCardsShadowWidth() == 0)
					{
						linLayoutForComponent.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_componentlist_selector_unselector_no_shadow)); 
					}
					else if(ZCTheme.getSectionListingCardsShadowWidth() == 2)
					{
						linLayoutForComponent.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_componentlist_selector_unselector_material_shadow)); 
					}
				} 
				else 
				{
					if(ZCTheme.getSectionListingCardsShadowWidth() == 1)
					{
						linLayoutForComponent.setBackgroundResource(R.drawable.round_corner_componentlist_selector_unselector); 
					}
					else if(ZCTheme.getSectionListingCardsShadowWidth() == 0)
					{
						linLayoutForComponent.setBackgroundResource(R.drawable.round_corner_componentlist_selector_unselector_no_shadow); 
					}
					else if(ZCTheme.getSectionListingCardsShadowWidth() == 2)
					{
						linLayoutForComponent.setBackgroundResource(R.drawable.round_corner_componentlist_selector_unselector_material_shadow); 
					}
				}
			}
			else
			{
				// Other layouts draw borders only: bottom and right, bottom only, or right only,
				// as the cell asks.
				if(cZCCell.getBorderBottom() > 0 && cZCCell.getBorderRight() > 0)
				{
					linLayoutForComponent.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomandrightborderforcomponents_selector_unselector));
				}
				else if(cZCCell.getBorderBottom() > 0)
				{
					linLayoutForComponent.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomborderforcomponents_selector_unselector));
				}
				else if(cZCCell.getBorderRight() > 0)
				{
					linLayoutForComponent.setBackgroundDrawable(getResources().getDrawable(R.drawable.rightborderforcomponents_selector_unselector));
				}
			} 

			final ProximaNovaTextView labelView = new ProximaNovaTextView(ComponentsInBottomBarActivity.this, null);

			final ImageView iconView = new ImageView(this);

			// Form cells get the form icon; the other rules match the bottom bar, and an unknown
			// type gets no icon.
			if(cZCCell.getType().equals("form")){
				iconView.setImageResource(R.drawable.ic_form);
			}
			else if(cZCCell.getType().equals("view") || (cZCCell.getType().equals("calendar") && cZCCell.getCalendarType() == 1)){
				iconView.setImageResource(R.drawable.ic_report);
			}else if(cZCCell.getType().equals("calendar") && cZCCell.getCalendarType() == 2){
				iconView.setImageResource(R.drawable.ic_calander);
			}else if(cZCCell.getType().equals("page")){
				iconView.setImageResource(R.drawable.ic_customscreen);
			}else if(cZCCell.getType().equals("record")){
				iconView.setImageResource(R.drawable.ic_record_summary);
			}else if(cZCCell.getType().equals("zc_mbl_downloads")){
				iconView.setImageResource(R.drawable.ic_downloads_app_option_black);
			}else if(cZCCell.getType().equals("zc_mbl_notifications")){
				iconView.setImageResource(R.drawable.ic_notification_app_option_black);
			}else if(cZCCell.getType().equals("zc_mbl_offline")){
				iconView.setImageResource(R.drawable.ic_offline_entries_app_option_black);
			}
			
			// Icon tint is the theme's component colour when it starts with #, otherwise the app
			// theme colour.
			if(ZCTheme.getComponentIconColor().startsWith("#")){
				iconView.setColorFilter(Color.parseColor(ZCTheme.getComponentIconColor()));
			}
			else{
				iconView.setColorFilter(MobileUtil.getThemeColor(zcApp.getThemeColor(), this));
			}
			
			iconView.setLeft(50);

			labelView.setSingleLine(true);
			labelView.setLeft(100);
			labelView.setEllipsize(TextUtils.TruncateAt.END);
			TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21, getResources().getDisplayMetrics());
			labelView.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);

			if(cZCCell.getFontSize() == 1)
			{
				labelView.setTextSize(14);
			}
			else if(cZCCell.getFontSize() == 2)
			{
				labelView.setTextSize(18);
			}
			else
			{
				labelView.setTextSize(21);
			}
			
			// The theme's component text size is applied last, so the label ends up at this size.
			labelView.setTextSize(ZCTheme.getComponentTextSize());
			labelView.setText(component.getComponentName());

			// A bold style gives semi-bold and any other style gives normal; with no style, the
			// semi-bold set above stays.
			if(cZCCell.getFontStyle()!=null)
			{
				if(cZCCell.getFontStyle().equals("bold"))
				{
					labelView.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);	
				}
				else
				{
					labelView.setTextStyle(ProximaNovaTextStyle.NORMAL);
				}
			}

			final int pressedColor = Color.parseColor("#717984");
			final int unpressedColor;
			if(cZCCell.getOpacity() != null && cZCCell.getOpacity().equals("dark"))
			{
				unpressedColor = Color.parseColor("#404954");
			}
			final int unpressedColor1;
			// Label colour is the theme's component text colour when it starts with #, otherwise
			// the app theme colour.
			if(ZCTheme.getComponentTextColor().startsWith("#")){
				unpressedColor1 = Color.parseColor(ZCTheme.getComponentTextColor());
			}
			else{
				unpressedColor1 = MobileUtil.getThemeColor(zcApp.getThemeColor(), this);
			}
			labelView.setTextColor(unpressedColor1);

			// Keeps each card roughly 10 dp from the row edges, less 3 dp. At density 3, a left
			// margin of 0 becomes 30 - 0 - 9 = 21 px; a margin of 30 px or more stays as it is.
			if(left < 10.0f*scale) {
				left = (int)(10.0f*scale - left - (int)(3.0f*scale));
			}
			// Right side: a 1080 px card starting at 21 px overshoots by 21, so the gap is 30 + 21
			// = 51 and the width becomes 1080 - 51 - 9 = 1020, leaving 39 px on the right.
			if(width - (left + tempwidth) < 10.0f*scale) {
				double gapValue = 10.0f*scale - (width - (left + tempwidth) );
				tempwidth = (int) (tempwidth - gapValue - (int)(3.0f*scale));
			}
			// Top and bottom follow the same rule against the rounded row height h. With h at 216
			// and a card 216 px high, a top of 0 becomes 21 and the height becomes 156.
			if(top < 10.0f*scale) {
				top = (int)(10.0f*scale - top - (int)(3.0f*scale));
			}
			if(h - (top + newheight) < 10.0f*scale){
				double gapValue = 10.0f*scale - (h - (top + newheight)); 
				newheight = (int) (newheight - gapValue - (int)(3.0f*scale));
			}

			// Background type 2 runs a second pass with a 6 dp limit. At density 3, a left of 21
			// and a right gap of 39 are both at least 18 px, so nothing changes.
			if(cZCCell.getBackground() == 2) 
			{
				double marginConstantfromCSS = 6;
				int newleftmargin = (int)(marginConstantfromCSS * scale);
				int newtopmargin = (int)(marginConstantfromCSS * scale);
				if(left < marginConstantfromCSS * scale)
				{
					left = (int)(marginConstantfromCSS * scale - left - (int)(3.0f*scale));
				}
				if(width - (left + tempwidth) < marginConstantfromCSS * scale) 
				{
					double gapValue = marginConstantfromCSS * scale - (width - (left + tempwidth) );
					tempwidth = (int) (tempwidth - gapValue - (int)(3.0f*scale));
				}
			}
			// The adjusted sizes and margins replace those set when rp was created.
			rp.width = tempwidth;
			rp.height = newheight;
			rp.leftMargin = left;
			rp.topMargin = top;

			// Tapping the card opens the cell's component.
			linLayoutForComponent.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) {
					callNextActivity(cZCCell);
				}
			}); 

			LinearLayout.LayoutParams imagetextlayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			int heightWidth = MobileUtil.dp2px(ZCTheme.getComponentIconWidth(), getContext());
			LinearLayout.LayoutParams imageviewparams = new LinearLayout.LayoutParams(heightWidth,heightWidth);	
			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);		

			if(iconHiddenState == 0) {
				if(iconPositionValue.equals("left")) {
					totalLinLay.setPadding((int)(10.0f*scale) , (int)(10.0f*scale)  ,(int)(10.0f*scale), (int) (10.0f*scale));
					if(cZCCell.getType().equals("form")){
						iconView.setPadding(0, (int)(1.0f*scale), 0, 0);
					}
					
					// This second setPadding replaces the 10 dp padding above, leaving only a left
					// inset equal to the theme icon width. The label gets the icon width minus 8
					// dp on each side; 24 dp icons give 16 dp.
					totalLinLay.setPadding(MobileUtil.dp2px(ZCTheme.getComponentIconWidth(), getContext()), 0, 0, 0);
					labelView.setPadding(MobileUtil.dp2px(ZCTheme.getComponentIconWidth() - 8, getContext()), 0, MobileUtil.dp2px(ZCTheme.getComponentIconWidth() - 8, getContext()), 0);
					 
					totalLinLay.setOrientation(LinearLayout.HORIZONTAL);
					totalLinLay.addView(iconView, imageviewparams);
					totalLinLay.setGravity(Gravity.CENTER_VERTICAL);
					totalLinLay.addView(labelView, textViewParams);
				}
				else if(iconPositionValue.equals("top")) {
					totalLinLay.setPadding((int)(10.0f*scale) , (int)(10.0f*scale)  ,(int)(10.0f*scale), (int) (10.0f*scale));
					labelView.setPadding((int)(0 * scale), (int)(6*scale), (int)(0 * scale), (int)(0 * scale));
					totalLinLay.setOrientation(LinearLayout.VERTICAL);
					totalLinLay.addView(iconView, imageviewparams);
					totalLinLay.addView(labelView, textViewParams);
				}
			}
			else {
				labelView.setPadding((int)(10.0f*scale) , (int)(10.0f*scale)  ,(int)(10.0f*scale), (int) (10.0f*scale));
				totalLinLay.addView(labelView, textViewParams);
			}

			linLayoutForComponent.setGravity(Gravity.CENTER_VERTICAL);
			linLayoutForComponent.addView(totalLinLay, imagetextlayoutparams);
			// Each card is placed in the row layout with its computed size and margins.
			linLayout.addView(forComponentsInSameSection, rp);	
		}
		// The row is sized by lparams and nested into the outer layout that is returned.
		relLayout.addView(viewforLin, lparams);
		parentLayout.addView(parentRelLayout, parentParams);

		return overallParentLayout;
	}
	/**
	 * Opens the component behind a tapped cell in its own activity and waits for a result; a sync
	 * component only shows the sync dialog. The current component is set before the activity
	 * starts. Unlike startNextActivity, the component itself is not put in the extras.
	 */
	protected void callNextActivity(ZCCell cZCCell)
	{
		ZCComponent comp = cZCCell.getZCComponent();

		if(doApplicationSyncTaskIfComponentIsSyncComponent(comp)){

		}else{
			ZOHOCreator.setCurrentComponent(comp);
			Class nextActivityClass = null;
			Bundle extraBundle = new Bundle();

			if(comp.getType().equals("form"))
			{
				nextActivityClass = FormActivity.class;
			}
			else if(comp.getType().equals("view") || comp.getType().equals("summary") || comp.getType().equals("grid") || comp.getType().equals("spreadsheet") || comp.getType().equals("tablereport"))
			{
				nextActivityClass = MCRecordListActivity.class;
			}
			else if(comp.getType().equals("calendar"))
			{
				nextActivityClass = CalenderActivity.class;
			}
			else if(comp.getType().equals("html"))
			{
				nextActivityClass = HTMLViewActivity.class;
			}
			else if(comp.getType().equals("pivotchart") || comp.getType().equals("pivottable"))
			{
				nextActivityClass = PivotViewActivity.class;
			}
			else if(comp.getType().equals("page"))
			{
				nextActivityClass = PageDisplayActivity.class;
			}
			else if(comp.getType().equals("record"))
			{
				nextActivityClass = RecordsSummaryActivity.class;
			}
			else if(comp.getType().equals("zc_mbl_downloads") || comp.getType().equals("zc_mbl_notifications") || comp.getType().equals("zc_mbl_offline"))
			{
				int appMenuPosition = 0;
				if(comp.getType().equals("zc_mbl_notifications")) {
					appMenuPosition = 1;
				} else if(comp.getType().equals("zc_mbl_offline")) {
					appMenuPosition = 2;
				}
				extraBundle.putInt("POSITION", appMenuPosition);
				extraBundle.putParcelable("ZOHOUSER", zohoUser);
				nextActivityClass = ApplicationMenuSettings.class;
			}
			if( nextActivityClass != null){
				Intent intent = new Intent(getContext(), nextActivityClass);
				Bundle mBundle = new Bundle();
				mBundle.putAll(extraBundle);
				mBundle.putParcelable("ZOHOUSER", zohoUser);
				intent.putExtra("ISCACHED", true);
				intent.putExtras(mBundle);
				this.startActivityForResult(intent, REQUST_CODE_ACTIVITY_CALLING);
			}
		}
	}

	/**
	 * callNextActivity uses this request code; with exactly one component, this activity finishes
	 * when that screen returns. Otherwise the result goes to the fragment in fragment_place when
	 * it is one of the listed form, view, page, calendar or summary fragments.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
		if(requestCode == REQUST_CODE_ACTIVITY_CALLING && zcComponents.size() == 1) {
			finish();
		} else if(frag instanceof FormFragment  || frag instanceof ViewFragment || frag instanceof PageFragment || frag instanceof CalendarFragment || frag instanceof CalendarListDayViewFragment || frag instanceof CalendarListFragment || frag instanceof CalendarWeekViewFragment || frag instanceof CalendarDayViewFragment || frag instanceof SummaryFragment){
			frag.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Cancels any running pass, then lets the shown fragment handle Back. In the drawer layout, an
	 * open drawer is closed first: ViewFragment is handed the drawer, and otherwise it closes
	 * after 150 ms unless MobileUtil reports the call came from a receiver. Fragments without a
	 * handler fall back to the default Back behaviour.
	 */
	@Override
	public void onBackPressed() 
	{
		if(asyncTask != null){
			asyncTask.cancel(true);
		}
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
		if(layoutType == 1){
			if(mSlideHolder != null && mSlideHolder.isOpened()){
				if(getCurrentFocus() != null ){
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
				if(frag instanceof ViewFragment) {
					((ViewFragment)frag).onBackPressed(mSlideHolder);
				} else {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(!MobileUtil.isFromReceiver())
							{
								mSlideHolder.close();
							}
						}
					},150);
				}

			}else{
				if(frag instanceof FormFragment)
					((FormFragment)frag).onBackPressed();
				else if(frag instanceof SummaryFragment)
					((SummaryFragment)frag).onBackPressed();
				else if(frag instanceof ViewFragment)
					((ViewFragment)frag).onBackPressed(mSlideHolder);
				 else if(frag instanceof ApplicationMenuSettingsFragment)
					((ApplicationMenuSettingsFragment)frag).onBackPressed();
				else super.onBackPressed();
			}
		}else{
			if(frag instanceof FormFragment)
				((FormFragment)frag).onBackPressed();
			else if(frag instanceof SummaryFragment)
				((SummaryFragment)frag).onBackPressed();
			else if(frag instanceof ViewFragment)
				((ViewFragment)frag).onBackPressed(mSlideHolder);
			else if(frag instanceof ApplicationMenuSettingsFragment)
				((ApplicationMenuSettingsFragment)frag).onBackPressed();
			else super.onBackPressed();
		}
	}

	public int getStartScreenLayoutType() {
		return layoutType;
	}

	/**
	 * Uses the framework's current component rather than the argument.
	 */
	public void replaceFragmentForOpenURL(ZCComponent zcComponent) {
		setUpFragmentForComponent(ZOHOCreator.getCurrentComponent());		
	}

	/**
	 * Shows the bar again for the tab and bottom-menu layouts; other layouts are left alone.
	 */
	public void makeBottomBarVisibile() {
		if(layoutType == 4){

			findViewById(R.id.sepAboveTabBar).setVisibility(View.VISIBLE);
			findViewById(R.id.containerscrollViewBottomBar).setVisibility(View.VISIBLE);
		}
		else if(layoutType == 3){
			findViewById(R.id.layoutForTabMenuStartScreen).setVisibility(View.VISIBLE);
			findViewById(R.id.sepAboveTabMenu).setVisibility(View.VISIBLE);
		}
	}

	public int getLayoutType() {
		return layoutType;
	}

	/**
	 * Calendar set when the last calendar pass ended, or whatever setCurrentCalObject stored after
	 * that.
	 */
	public Calendar getCurrentCalObject() {
		return cal;
	}

	public void startFileUploadTask(String type, Uri selectedFile,
									ZCRecordValue recordValue, String fileName) {

	}

	public void setCurrentCalObject(Calendar cal) {
		this.cal = cal;
	}

	public boolean isAppOptionsVisible() { return isAppOptionsVisible; }

	/**
	 * Turns navigationLayout into the app-options button for the tab, bottom-menu and custom
	 * layouts. It shows the menu icon, tints it by the same rules as the drawer icon, and opens
	 * AppOptionsActivity after cancelling any running pass.
	 */
	private void setAppOptionsLayoutListener(Toolbar mToolbar) {
		navigationLayout.setVisibility(View.VISIBLE);
		navigationIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_appbox_menu));
		int navigationIconColor = Color.WHITE;
		if(ZOHOCreator.getCurrentApplication() != null ){
			navigationIconColor = MobileUtil.getThemeColor(ZOHOCreator.getCurrentApplication().getThemeColor(), this);
		}
		if(ZCTheme.getMenuIconColor().startsWith("#")){
			navigationIconColor = (Color.parseColor(ZCTheme.getMenuIconColor()));
		}
		navigationIcon.setColorFilter(navigationIconColor,PorterDuff.Mode.SRC_ATOP);

		scale = getContext().getResources().getDisplayMetrics().density;
		navigationLayout.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if(asyncTask != null){
					asyncTask.cancel(true);
				}
				Intent intent = new Intent(getContext(), AppOptionsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("ZOHOUSER", zohoUser);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Opens ApplicationMenuSettings at the given position after cancelling any running pass. When
	 * this activity was started from a notification, the owner and content extras and the
	 * notification flag are passed on.
	 */
	void callIntent(int position) {
		if(asyncTask != null){
			asyncTask.cancel(true);
		}
		Intent intent = new Intent(ComponentsInBottomBarActivity.this, ApplicationMenuSettings.class);
		intent.putExtra("POSITION", position);
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("ZOHOUSER", zohoUser);
		intent.putExtras(mBundle);
		if(this.getIntent().getBooleanExtra("notification", false) == true) {
			intent.putExtra("APP_OWNER", this.getIntent().getStringExtra("APP_OWNER"));
			intent.putExtra("RFIDCONTENT", this.getIntent().getStringExtra("RFIDCONTENT"));
			intent.putExtra("notification", true);
		}
		startActivity(intent);
	}

	/**
	 * Builds a pop-up 200 dp wide listing downloads, notifications, offline entries and, when
	 * MobileUtil.isIndividualMobileCreatorApp is true, sign-out. At density 3 the width is
	 * (int)(600.5) = 600 px. Taps are matched by label text against the same string resources used
	 * to fill the list.
	 */
	@SuppressLint("NewApi")
	private PopupWindow getPopUpWindowForAppOptions() {
		final PopupWindow popUpAppOptions = new PopupWindow(getContext());
		LayoutInflater mInflater = (LayoutInflater) ((Activity) getContext()).getLayoutInflater();
		View contentView = mInflater.inflate(R.layout.action_more_popup, null);
		LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.parentLinearLayout);
		listViewAppOPtions = (ListView) contentView.findViewById(R.id.action_more_popup_window);
		ProximaNovaTextView titleView = (ProximaNovaTextView) contentView.findViewById(R.id.action_more_titleView);
		titleView.setVisibility(View.GONE);
		popUpAppOptions.setOutsideTouchable(true);
		// Focusable, with outside touches allowed and a background set, so a tap elsewhere closes
		// it.
		popUpAppOptions.setFocusable(true);
		popUpAppOptions.setContentView(contentView);
		popUpAppOptions.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_view_bg));
		if(android.os.Build.VERSION.SDK_INT >= 21)
		{
			// Elevation is available only from API 21.
			popUpAppOptions.setElevation(30f);
		}
		popUpAppOptions.setWidth((int) (200 * scale + 0.5));
		popUpAppOptions.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		List<String> menuItems = new ArrayList<String>();
		menuItems.add(getResources().getString(R.string.downloads));
		menuItems.add(getResources().getString(R.string.notifications));
		menuItems.add(getResources().getString(R.string.offline_entries));
		if(MobileUtil.isIndividualMobileCreatorApp(getContext())){
			menuItems.add(getResources().getString(R.string.sign_out));
		}
		AppOptionsPopUpAdapter adapter = new AppOptionsPopUpAdapter(ComponentsInBottomBarActivity.this, menuItems);
		listViewAppOPtions.setAdapter(adapter);

		listViewAppOPtions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pop-up closes before the chosen action starts.
				String selectedOption = ((ProximaNovaTextView)view.findViewById(R.id.itemName)).getText().toString();
				popUpAppOptions.dismiss();
				if(selectedOption != null && selectedOption.length() > 0){
					if(selectedOption.equals(getResources().getString(R.string.downloads))) {
						callIntent(DOWNLOADS_APP_MENU);
					}
					else if(selectedOption.equals(getResources().getString(R.string.offline_entries))) {
						callIntent(OFFLINE_ENTRIES_APP_MENU);
					}
					else if(selectedOption.equals(getResources().getString(R.string.notifications))) {
						callIntent(NOTIFICATIONS_APP_MENU);
					}
					else if(selectedOption.equals(getResources().getString(R.string.sign_out))) {
						MobileUtil.signOutAppCreator(getContext());
					}
				}
			}
		});
		return popUpAppOptions;
	}

	/**
	 * Reapplies the system configuration when the app's configuration differs from it. Then, if a
	 * fragment commit failed earlier, it starts the task again with whatever state is current.
	 */
	@Override
	public void onResume()
	{
		if(MobileUtil.isAppConfigurationDifferentFromSystem(this)) {
			onConfigurationChanged(Resources.getSystem().getConfiguration());
		}
		if(isIllegalStateExceptionOccured == true){
			isIllegalStateExceptionOccured = false;
			asyncTask = new ZCAsyncTask(ComponentsInBottomBarActivity.this);
			asyncTask.execute();
		}
		super.onResume();
	}

	/**
	 * Starts a LOAD pass with the refresh indicator on, which makes doInBackground reload the
	 * sections. Offline, an indefinite snackbar with a RETRY action that calls this method again
	 * is shown, but the pass still starts.
	 */
	public void pullToRefreshAction() {
		swiperefreshlayout.setRefreshing(true);
		if(!MobileUtil.isNetworkAvailable(this)){
			snackbar = Snackbar
					.make(swiperefreshlayout, "No internet connection!", Snackbar.LENGTH_INDEFINITE)
					.setAction("RETRY", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							pullToRefreshAction();
						}
					});
			snackbar.show();
		} else {
			dismissSnackBar();
		}
		state = LOAD;
		asyncTask = new ZCAsyncTask(ComponentsInBottomBarActivity.this);
		asyncTask.execute();
	}
	/**
	 * Hides this activity's offline snackbar and, when a ViewFragment is shown, that fragment's
	 * snackbar too.
	 */
	public void dismissSnackBar() {
		if(snackbar != null &&  snackbar.isShown()){
			snackbar.dismiss();
		}
		if(getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof  ViewFragment){
			((ViewFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_place)).dismissSnackBar();
		}
	}
	/**
	 * Shows a loader dialog with the given text; Back can cancel it but a touch outside cannot.
	 * dismissActionProgressBar closes it.
	 */
	public void showActionProgressBar(String loaderText) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.ZohoCreatorTheme);
		AlertDialog.Builder  builder = new AlertDialog.Builder(ctw);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_action_loader, null);
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
		((TextView)dialog.findViewById(R.id.textViewLoadingProgressBar)).setText(loaderText);
		RelativeLayout relLayout =  (RelativeLayout)dialog.findViewById(R.id.relLayoutActionLoader);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		// The window takes its size from the loader layout's params, so the dialog matches that
		// layout rather than the default dialog width.
		lp.width = relLayout.getLayoutParams().width;
		lp.height = relLayout.getLayoutParams().height;
		dialog.getWindow().setAttributes(lp);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
	}
	public void dismissActionProgressBar() {
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	/**
	 * Saves what onCreate restores: the application, sections, user and layout number. zcSections
	 * must be an ArrayList for the cast to succeed.
	 */
	@Override
	protected void onSaveInstanceState(Bundle b) {
		b.putParcelable("ZCAPPLICATION", zcApp);
		b.putParcelableArrayList("ZCSECTIONS", (ArrayList<? extends Parcelable>) zcSections);
		b.putParcelable("ZOHOUSER", zohoUser);
		b.putInt("LAYOUT_TYPE", ZOHOCreator.getStartScreenLayout());
		super.onSaveInstanceState(b);
	}
	/**
	 * Passes permission results on to a FormFragment when one is shown.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof FormFragment){
			((FormFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_place)).onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	/**
	 * Stops both the swipe indicator and the drawer's refreshing state, whichever exist.
	 */
	public void resetPullToRefreshAction() {
		if(swiperefreshlayout != null){
			swiperefreshlayout.setRefreshing(false);
		}
		if(mSlideHolder != null){
			mSlideHolder.setRefreshing(false);
		}
	}
	/**
	 * Updates the display metrics. When the font scale has changed, it also resizes the empty
	 * notice, sets the adapters again and rebuilds the bars. The tabs and bottom menu are then
	 * rebuilt once more on every call. Both rebuilds run with isConfigurationChangeFlow true, so
	 * the highlight follows the current component and no fragment reloads.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MobileUtil.changeDisplayMetricsForConfiguration(ComponentsInBottomBarActivity.this,newConfig);
		float currentDeviceFontScale = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE, 1f);
		if(currentDeviceFontScale != activityFontScale){
			activityFontScale = currentDeviceFontScale;
			ProximaNovaTextView noComponentsAvailableTxtView = (ProximaNovaTextView)findViewById(R.id.textview_to_display_no_components_available);
			if(noComponentsAvailableTxtView != null )
				noComponentsAvailableTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.empty_text_display_text));
			if(listViewAppOPtions != null ){
				// Setting the same adapter again makes the list redraw its rows at the new text
				// size.
				listViewAppOPtions.setAdapter((AppOptionsPopUpAdapter) listViewAppOPtions.getAdapter());
			}
			this.isConfigurationChangeFlow = true;
			if(layoutType == 4){
				LinearLayout linearLayoutForTabs = (LinearLayout)findViewById(R.id.layoutForDispOfCompBtn);
				linearLayoutForTabs.removeAllViews();
				buildTabsForSections(zcSections, linearLayoutForTabs);
			}
			else if(layoutType == 3){
				buildBottomMenuForStartScreen();
			}
			else if(layoutType == 1){
				if(adapComponents != null){
					ListView lstComponents = (ListView)findViewById(R.id.lstViewStratScreenHamburger);
					lstComponents.setAdapter(adapComponents);
				}
			}
			else if(layoutType == 0 || layoutType > 4){
				if(lstView != null){
					lstView.setAdapter((MCComponentListAdapter)lstView.getAdapter());
				}
			}
			this.isConfigurationChangeFlow = false;
		}

		// Runs on every configuration change. For layout 4 the tab container is emptied first,
		// because buildTabsForSections only adds to it.
		this.isConfigurationChangeFlow = true;
		if(layoutType == 4){
			LinearLayout linearLayoutForTabs = (LinearLayout)findViewById(R.id.layoutForDispOfCompBtn);
			linearLayoutForTabs.removeAllViews();
			buildTabsForSections(zcSections, linearLayoutForTabs);
		}
		else if(layoutType == 3){
			buildBottomMenuForStartScreen();
		}
		this.isConfigurationChangeFlow = false;
	}
	/**
	 * Finds the current component's index in the refreshed zcComponents by component ID. The old
	 * position is kept when it is in range and still holds the same ID; otherwise the list is
	 * searched. For example, an old position of 2 whose component moved to 4 returns 4. It returns
	 * -1 when nothing is current or the ID is no longer present.
	 */
	public int findNewPositionOfCurrentComponent(int oldPosition) {
		int newPosition = -1;
		if(ZOHOCreator.getCurrentComponent() != null){
			ZCComponent currentComponent = ZOHOCreator.getCurrentComponent();
			if(oldPosition == -1 || oldPosition >= zcComponents.size()|| currentComponent.getComponentID() != zcComponents.get(oldPosition).getComponentID()){
				for(int i=0; i < zcComponents.size(); i++){
					if(currentComponent.getComponentID() == zcComponents.get(i).getComponentID()){
						newPosition = i;
						break;
					}
				}
			}else{
				newPosition = oldPosition;
			}
		}
		return newPosition;
	}
	/**
	 * Passes open-URL values to a form or view fragment in fragment_place; any other fragment gets
	 * nothing.
	 */
	public void setValuesforOpenUrl(boolean isOpenUrlContainsPage, String openurl, String queryString, String compLinkName, String appLinkName, String appOwnerName, boolean showCrouton, int requestCode, String openUrlWindowType, boolean isOpenRecSummary) {
		if(getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof FormFragment){
			((FormFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_place)).setValuesforOpenUrl(isOpenUrlContainsPage, openurl, queryString, compLinkName, appLinkName, appOwnerName, showCrouton, requestCode, openUrlWindowType, isOpenRecSummary);
		}
		if(getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof ViewFragment){
			((ViewFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_place)).setValuesforOpenUrl(isOpenUrlContainsPage, openurl, queryString, compLinkName, appLinkName, appOwnerName, showCrouton, requestCode, openUrlWindowType, isOpenRecSummary);
		}
	}
	/**
	 * SummaryFragment sees each key first, but the default handling always runs and decides the
	 * return value.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
		if(frag instanceof SummaryFragment){
			((SummaryFragment)frag).onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	};

	public boolean onKeyUp(int keyCode, KeyEvent event){
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
		if(frag instanceof SummaryFragment){
			((SummaryFragment)frag).onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * Returns true only for zc_mbl_sync components, after showing a confirmation dialog; callers
	 * skip selection and navigation when it returns true. Confirming starts UpdateTask when online
	 * and shows a no-network alert otherwise.
	 */
	public boolean doApplicationSyncTaskIfComponentIsSyncComponent(ZCComponent zcComponent){
		boolean isContains = false;
		if(zcComponent.getType().equals("zc_mbl_sync")){
			isContains = true;
			final AlertDialog dialog = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(ComponentsInBottomBarActivity.this, "", getString(R.string.are_you_sure_want_to_sync_form_data_with_the_cloud_this_could_take_few_minutes_to_complete), getString(R.string.ok));
			RelativeLayout containerpositivebtnDialogMessage = (RelativeLayout)dialog.findViewById(R.id.containerpositivebtnDialogMessage);
			containerpositivebtnDialogMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_positive_button_dialog_message_greencolor));
			containerpositivebtnDialogMessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(MobileUtil.isNetworkAvailable(ComponentsInBottomBarActivity.this)){
						UpdateTask updateTask = new UpdateTask();
						updateTask.execute();
						dialog.dismiss();
					} else {
						dialog.dismiss();
						MobileUtil.showAlertDialog(ComponentsInBottomBarActivity.this, ComponentsInBottomBarActivity.this.getResources().getString(R.string.no_network_connection), "");
					}
				}
			});
		}
		return isContains;
	}

	/**
	 * Syncs the current application's offline data off the UI thread, behind a loader dialog that
	 * cannot be cancelled. doInBackground returns null on success or the caught exception, and
	 * onPostExecute shows a completion or error alert to match.
	 */
	class UpdateTask extends AsyncTask<Object, Object, Object> {
		AlertDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.ZohoCreatorTheme);
			AlertDialog.Builder  builder = new AlertDialog.Builder(ctw);
			builder.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.layout_action_loader, null);
			builder.setView(view);
			dialog = builder.create();
			dialog.show();
			((TextView)dialog.findViewById(R.id.textViewLoadingProgressBar)).setText(R.string.syncing);
			RelativeLayout relLayout =  (RelativeLayout)dialog.findViewById(R.id.relLayoutActionLoader);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = relLayout.getLayoutParams().width;
			lp.height = relLayout.getLayoutParams().height;
			dialog.getWindow().setAttributes(lp);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}
		@Override
		protected Object doInBackground(Object... params) {
			Object result = null;
			try {
				// The section list is fetched first because the offline metadata call takes it as
				// input.
				List<ZCSection> sections = ZOHOCreator.getSectionList(ZOHOCreator.getCurrentApplication().getAppLinkName(), ZOHOCreator.getCurrentApplication().getAppOwner(), MobileUtil.isNetworkAvailable(getContext()), MobileUtil.isZohoBoxApp(getContext()));
				ZOHOCreator.getAllOfflinedComponentsMeta(ZOHOCreator.getCurrentApplication().getAppLinkName(), ZOHOCreator.getCurrentApplication().getAppOwner(), ZOHOCreator.getCurrentApplication().getAppName(), sections, MobileUtil.isNetworkAvailable(getContext()));
			} catch (Exception e) {
				result = e;
			}
			return result;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(null);
			dialog.dismiss();
			if(result == null) {
				MobileUtil.showAlertDialog(getContext(),
						getResources().getString(R.string.sync_complete),
						"");
			} else {
				MobileUtil.showAlertDialog(getContext(),
						getResources().getString(R.string.error_occured_try_again_later),
						"");
			}
		}
	}

	/**
	 * Turns the toolbar's navigation area into a profile button. The menu icon is hidden, the
	 * photo thumbnail shown, and the pop-up filled with the user's display name, first email
	 * address, and the photo or a placeholder. Tapping opens the pop-up with a scale animation,
	 * and tapping the transparent backdrop reverses it. The feedback and sign-out entries hide the
	 * pop-up before acting.
	 */
	public void setListenerForProfileViewLayout(LinearLayout navigationLayoutInToolbar, final RelativeLayout parentProfileLayout) {

		final LinearLayout profileView = (LinearLayout) parentProfileLayout.findViewById(R.id.profileView);
		final ProximaNovaTextView userDispName = (ProximaNovaTextView) parentProfileLayout.findViewById(R.id.userDisplayName);
		final ProximaNovaTextView userEmailId = (ProximaNovaTextView) parentProfileLayout.findViewById(R.id.userEmailId);
		ProximaNovaTextView signOutView = (ProximaNovaTextView) parentProfileLayout.findViewById(R.id.signOutView);
		ProximaNovaTextView feedBackLayout  = (ProximaNovaTextView) parentProfileLayout.findViewById(R.id.feedbackView);
		final LinearLayout profileImageViewLayout = (LinearLayout)parentProfileLayout.findViewById(R.id.profileImageView);
		final LinearLayout transparentView = (LinearLayout) parentProfileLayout.findViewById(R.id.transparentView);
		ImageView userPicImageView = (ImageView) parentProfileLayout.findViewById(R.id.userProfilePicImageView);
		RelativeLayout profilePicLayoutInToolbar = (RelativeLayout) navigationLayoutInToolbar.findViewById(R.id.profilePicLayoutInToolbar);
		ImageView userPicImageViewInToolbar = (ImageView) navigationLayoutInToolbar.findViewById(R.id.toolbarProfilePicThumbnail);
		ImageView  navigationIcon = (ImageView) navigationLayoutInToolbar.findViewById(R.id.navigationIcon);
		float scale = getContext().getResources().getDisplayMetrics().density;
		// 15 dp of left padding and 10 dp of right padding around the thumbnail.
		navigationLayoutInToolbar.setPadding((int) (15 * scale), 0, (int) (10 * scale), 0);
		if(navigationIcon != null){
			navigationIcon.setVisibility(View.GONE);
		}

		if(profilePicLayoutInToolbar != null){
			profilePicLayoutInToolbar.setVisibility(View.VISIBLE);
		}

		if(zohoUser != null){
			userDispName.setText(zohoUser.getDisplayName());
			if(zohoUser.getEmailAddresses().size() > 0){
				userEmailId.setText(zohoUser.getEmailAddresses().get(0));
			}
			Bitmap userImage = ZOHOUser.getBitmap();
			if(userImage != null){
				userPicImageView.setImageBitmap(userImage);
				if(userPicImageViewInToolbar != null){
					userPicImageViewInToolbar.setImageBitmap(userImage);	
				}
			} else {
				userPicImageView.setImageResource(R.drawable.ic_dummy_profile);
				if(userPicImageViewInToolbar != null){
					userPicImageViewInToolbar.setImageResource(R.drawable.ic_dummy_profile);	
				}
			}
		} else {
			userPicImageView.setImageResource(R.drawable.ic_dummy_profile);
			if(userPicImageViewInToolbar != null){
				userPicImageViewInToolbar.setImageResource(R.drawable.ic_dummy_profile);
			}
		}

		final View.OnClickListener listener = new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Opens only while hidden, so repeated taps do not restart the animation.
				if(profileView.getVisibility() == View.GONE){
					parentProfileLayout.setVisibility(View.VISIBLE);
					profileView.setVisibility(View.VISIBLE);
					profileImageViewLayout.setVisibility(View.VISIBLE);
					transparentView.setVisibility(View.VISIBLE);
					float scale = getContext().getResources().getDisplayMetrics().density;
					// Pivots at the left edge, with the image's pivot 16 dp down, make both parts
					// grow out from the toolbar corner: the profile view from 26% and the image
					// from 35% of full size.
					profileImageViewLayout.setPivotX(0);
					profileImageViewLayout.setPivotY(16*scale);
					profileView.setPivotX(0);
					profileView.setPivotY(0);
					ObjectAnimator objectAnimatorscalexmenuProfileView = ObjectAnimator.ofFloat(profileView, View.SCALE_X,  0.26f, 1f);
					ObjectAnimator objectAnimatorscaleYmenuProfileView = ObjectAnimator.ofFloat(profileView, View.SCALE_Y, 0.26f, 1f);
					ObjectAnimator objectAnimatorscalexmenuProfileImageView = ObjectAnimator.ofFloat(profileImageViewLayout, View.SCALE_X,  0.35f, 1f);
					ObjectAnimator objectAnimatorscaleYmenuProfileImageView = ObjectAnimator.ofFloat(profileImageViewLayout, View.SCALE_Y, 0.35f, 1f);
					AnimatorSet animSetXYmenuClick = new AnimatorSet();
					animSetXYmenuClick.playTogether(objectAnimatorscalexmenuProfileImageView, objectAnimatorscaleYmenuProfileImageView, objectAnimatorscalexmenuProfileView, objectAnimatorscaleYmenuProfileView);
					animSetXYmenuClick.setDuration(300);
					animSetXYmenuClick.start();
				}
			}
		};
		navigationLayoutInToolbar.setOnClickListener(listener);
		transparentView.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				ObjectAnimator objectAnimatorscalexmenuProfileView = ObjectAnimator.ofFloat(profileView, View.SCALE_X,  1f, 0.26f);
				ObjectAnimator objectAnimatorscaleYmenuProfileView = ObjectAnimator.ofFloat(profileView, View.SCALE_Y, 1f, 0.26f);
				ObjectAnimator objectAnimatorscalexmenuProfileImageView = ObjectAnimator.ofFloat(profileImageViewLayout, View.SCALE_X,  1f, 0.3f);
				ObjectAnimator objectAnimatorscaleYmenuProfileImageView = ObjectAnimator.ofFloat(profileImageViewLayout, View.SCALE_Y, 1f, 0.3f);
				AnimatorSet animSetXYmenuClick = new AnimatorSet();
				animSetXYmenuClick.playTogether(objectAnimatorscalexmenuProfileImageView, objectAnimatorscaleYmenuProfileImageView, objectAnimatorscalexmenuProfileView, objectAnimatorscaleYmenuProfileView);
				animSetXYmenuClick.setDuration(300);
				animSetXYmenuClick.start();
				// The views are hidden after 300 ms, when the 300 ms shrink ends, so the animation
				// finishes before they disappear.
				transparentView.getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						parentProfileLayout.setVisibility(View.GONE);
						transparentView.setVisibility(View.GONE);
						profileImageViewLayout.setVisibility(View.GONE);
						profileView.setVisibility(View.GONE);	
					}
				}, 300);
			}
		});

		feedBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				profileView.setVisibility(View.GONE);
				profileImageViewLayout.setVisibility(View.GONE);
				Intent intent = new Intent(getContext(), FormActivity.class);
				// FormActivity is opened with the IS_FEEDBACK_FORM flag set.
				intent.putExtra("IS_FEEDBACK_FORM", true);
				startActivity(intent);
			}
		});

		signOutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				profileView.setVisibility(View.GONE);
				profileImageViewLayout.setVisibility(View.GONE);
				MobileUtil.signOutAppCreator(ComponentsInBottomBarActivity.this.getContext());
			}
		});
	}
}
