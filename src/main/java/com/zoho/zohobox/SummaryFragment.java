/*
 * Shows records one page each in a ViewPager and runs record actions (edit, delete, duplicate,
 * print, custom and navigation actions, subform rows, CRM choices) from the options menu.
 * onCreateView reads the intent's extras to pick the integer state. It then either fills records
 * from a shared subform field or choice value, or starts a ZCAsyncTask. doInBackground does the
 * loading or server work for that state, and onPostExecute updates the pager or shows dialogs for
 * the same state, so state is set before each task runs. The current component and view live in
 * ZOHOCreator's static state, which this fragment reads, overwrites and restores.
 */
package com.zoho.zohobox;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ActionType;
import com.zoho.creator.jframework.JSONParser;
import com.zoho.creator.jframework.ZCAction;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCChoice;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCNavList;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordAction;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZCResponse;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZCTab;
import com.zoho.creator.jframework.ZCTheme;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Acts as the ZCTaskInvoker for its own ZCAsyncTasks, supplying the doInBackground and
 * onPostExecute steps plus the progress-bar, reload-page and crouton settings. It also listens to
 * its own pager, so each scroll updates the titles and may start paging.
 */
@SuppressLint("NewApi")
public class SummaryFragment extends Fragment implements ZCTaskInvoker, ViewPager.OnPageChangeListener {
	

	private ZCComponent zcComponent=null;
	/**
	 * Backs the pager: page i shows records.get(i). The list is replaced wholesale by
	 * getRecords(zcView), subform entries, CRM choices or a single notification record, so a
	 * reference taken before a reload can go stale.
	 */
	private List<ZCRecord> records = new ArrayList<ZCRecord>();
	public static final int ON_DELETE_ROW = 18;
	/**
	 * State codes that select the branch in doInBackground and onPostExecute; state starts at LOAD
	 * and is overwritten before each new task.
	 */
	private static final int LOAD = 1000;
	private int state = LOAD;
	private static final int LOADMORE = 1004;
	private static final int OPEN_APP_FOR_NOTIFICATION = 1006;
	private static final int INSTALL_NEW_APP = 1005;
	private static final int LOAD_RECORD_FOR_NOTIFICATION = 1007;
	/**
	 * PRINT and DUPLICATE also serve as menu item ids. Both are at least 1000, so
	 * onOptionsItemSelected does not read them as custom-action indices, which use ids below 1000.
	 */
	private static final int PRINT = 1008;
	private static final int DELETE=1001;
	private static final int DUPLICATE=1002;
	private static final int EDIT=1003;
	/**
	 * Serves both as a state code and as the request code for opening a URL; onActivityResult
	 * restores the saved component for it whatever the result code.
	 */
	private static final int OPEN_URL_CODE = 999; 
	private static final int GLOBAL_SEARCH_RESULT = 2001;
	private static final int LOADMORE_GLOBAL_SEARCH_RESULT = 2002;
	private static final int UPDATE_SWITCH = 10003;
	/**
	 * Request codes for the form screens started with startActivityForResult; onActivityResult
	 * matches on these, not on the state codes.
	 */
	private static final int REQUEST_CODE_EDITRECORD=16;
	public static final int REQUEST_CODE_OFFLINE_EDITRECORD=19;
	public static final int REQUEST_CODE_SUBFORM_EDIT_RECORD=20;
	private static final int SUBFORM_RECORD_SUMMARY = 1009;
	private int progressBarId;
	private int reloadPageId;
	private boolean isShowCrouton;
	private ViewPager pager;
	private ZCResponse response;
	private ZOHOUser zohoUser;
	private long customActionID;
	/**
	 * Has the same value, 1006, as OPEN_APP_FOR_NOTIFICATION, so a check against either constant
	 * matches the other. doInBackground has no branch for it, and onPostExecute treats it like
	 * LOAD, building the pager from records already held; the install dialog's open path uses it
	 * for that reason.
	 */
	private static final int CRM_RECORDS = 1006;
	public static boolean subform_edit = false;
	private Menu menu;
	/**
	 * The fragments handed to the current RecordsPageAdapter, rebuilt by setAdapterForPager; the
	 * current pager index is used to find the visible RecordsSummaryFragment.
	 */
	private List<Fragment> fragmentsforPager;
	private RecordsPageAdapter pageAdapter;
	/**
	 * Set to 1 by delete, duplicate and successful edit returns; finish() then reports RESULT_OK
	 * in cases where it otherwise would not (no FROM extra, or FROM is CAL).
	 */
	private int flagAction =0;
	/**
	 * Pager position captured when an edit, custom action or switch update starts, so the pager
	 * can return to the same page after the adapter is rebuilt.
	 */
	private int currentEditRecordPosition;
	/**
	 * Recreated on each getFragments call and shared by all of that round's pages; onPageScrolled
	 * gives it the visible record, its position and the current view.
	 */
	private ZohoMarkUpBuilder markUpBuilder=null;
	/**
	 * File name to bitmap, filled through setLoadedBitmap; cleared after duplicate, edit and
	 * switch updates.
	 */
	private HashMap<String, Bitmap> imagesLoaded = new HashMap<String,Bitmap>(); 
	/**
	 * App details fetched in doInBackground when the record's app is not installed; the install
	 * dialog reads appDisplayName, appLinkName, appOwner, themeColor, isAlphabetIcon, appIconName
	 * and serviceType from it.
	 */
	private HashMap<String, String> map;
	/**
	 * Open-url target set through the package-private setters and read by the OPEN_URL_CODE
	 * branches; the section list is fetched only when appLinkName and appOwnerName are both
	 * non-empty.
	 */
	private boolean isOpenUrlContainsPage=false;
	private String compLinkName=null,queryString=null;
	private String appLinkName = null;
	private String appOwnerName = null;
	private List<ZCSection> zcSections=null;
	/**
	 * Component saved by storeCurrentComponentDetailsForOpenUrl and put back by
	 * restoreCurrentComponentAfterOpenUrl.
	 */
	private ZCComponent currentComponentBeforeOpenUrl;
	/**
	 * Tabs passed to each RecordsSummaryFragment; taken from the current view in the LOAD and
	 * CRM_RECORDS branch, or from the subform view.
	 */
	private List<ZCTab> zcTabs=new ArrayList<ZCTab>();
	/**
	 * The most recent task; onKeyDown cancels it. Each run creates a new ZCAsyncTask rather than
	 * reusing this one.
	 */
	private ZCAsyncTask recordsTask;
	private boolean isGlobalSearchResult=false;
	/**
	 * Index of the visible record; -1 means none. It is 0 for a "record" component, the intent's
	 * POSITION otherwise, 0 after a notification load, and each onPageScrolled overwrites it.
	 */
	private int recordPosition=-1;
	/**
	 * The view this screen shows. onResume writes it back through ZOHOCreator.setCurrentView, so
	 * after a subform summary or notification load it stays the active view.
	 */
	private ZCView zcView=null;
	/**
	 * True once addMenuOptions adds at least one overflow entry; decides whether menu item 1 is
	 * shown.
	 */
	private boolean menuVisibility=false;
	/**
	 * Static LRU cache sized in kilobytes. onCreateView replaces it, so getCacheBitmaps returns
	 * the cache of the newest instance.
	 */
	private static LruCache<String, Bitmap> mMemoryCache;
	private ProximaNovaTextView primaryTitileTextView = null, secondaryTitleTextView1 = null, secondaryTitleTextView2 = null, secondaryTitleTextView3 = null,
			secondaryTitleTextViewComma1 = null, secondaryTitleTextViewComma2 = null;
	private Toolbar mToolbar;
	private DownloadManager downloadManager=null;
	private boolean isOffline=false;
	/**
	 * Filled with the default display's metrics in onCreateView and used with scale by
	 * getDisplayMetrics.
	 */
	DisplayMetrics metrics = new DisplayMetrics();
	float scale =0;
	private int currentTab = 0;
	private ProximaNovaTextView noRecordsTextView;
	/**
	 * Set in doInBackground when the record's app link name appears in the local installed-app
	 * table; false leads to INSTALL_NEW_APP.
	 */
	private boolean isAppInstalled=false;
	/**
	 * MobileUtil.isAppStarted() as it was before onCreateView set it to true. False means this
	 * screen opened the app, so in box apps back goes to the dashboard.
	 */
	boolean isAppStarted=false;
	private SubMenu subMenu;
	/**
	 * True only for the IS_SUBFORM_RECORD_SUMMAR launch; exposed through
	 * getIsSubformRecordSummary.
	 */
	private boolean isSubFormRecordSummary = false;
	private String openUrlOtherAppWindowType;
	/**
	 * Passed on to MobileUtil.setCurrentComponentForOpenUrlOtherApps; -1 until its setter runs.
	 */
	private int openUrlOtherAppRequestCode = -1;
	/**
	 * System font scale when the view was created; onConfigurationChanged rebuilds pages only when
	 * the scale has changed since.
	 */
	private float activityFontScale = 0;
	/**
	 * Theme colour put back after open url; stays 1 when no application was current at store time.
	 */
	private int themeColorBeforeOpenUrl =1;
	/**
	 * The loader from showActionProgressBar; dismissActionProgressBar closes it at the end of each
	 * onPostExecute.
	 */
	private AlertDialog dialog;
	private View summaryFragmentView;


	/**
	 * The options menu is enabled only when MobileUtil does not restart the app from its splash
	 * screen; without it onCreateOptionsMenu is not called for this fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!MobileUtil.startAppFromSplashIfAppKilled(getActivity())){
			setHasOptionsMenu(true);
		}
	}

	/**
	 * Colour resource id from the application's theme colour, or from theme 1 when no application
	 * is current; the install dialog's open path also overwrites it.
	 */
	private int toolbarColor;
	/**
	 * Builds the layout, toolbar titles and bitmap cache, then picks the loading path from the
	 * intent. Subform edit and CRM choice launches fill records and the pager at once. Subform
	 * summary and the default path run a ZCAsyncTask. Without a current view, and with no
	 * notification, open-record or subform flag, the activity finishes.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Font scale read now so onConfigurationChanged can detect a later change; 1.0 is used
		// when the setting is missing.
		activityFontScale = Settings.System.getFloat(getActivity().getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
		// The previous started flag is kept before being set to true, so isAppStarted tells
		// whether another screen had already started the app.
		isAppStarted = MobileUtil.isAppStarted();
		MobileUtil.setAppStarted(true);
		zohoUser=((ZOHOUser)getActivity().getIntent().getParcelableExtra("ZOHOUSER"));
		ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
		// An external notification applies the theme colour from the intent (1 when absent) and
		// marks app memory as kept, skipping the splash restart check in the else branch.
		if (getActivity().getIntent().hasExtra("EXTERNAL_NOTIFICATION")
				&& getActivity().getIntent().getBooleanExtra("EXTERNAL_NOTIFICATION", false)) 
		{
			MobileUtil.setTheme(getActivity().getIntent().getExtras()
					.getInt("themeColor", 1),
					(ZCActionBarActivity) getActivity());
			ZOHOCreator.setIsAppMemoryNotCleared(true);
		}else {
			// finish() only ends the activity; the rest of this method still runs.
			if(MobileUtil.startAppFromSplashIfAppKilled(this.getActivity())){
				this.finish();
			}
			if (zcApp != null) {
				toolbarColor = MobileUtil.getThemeColorId(ZOHOCreator.getCurrentApplication().getThemeColor());
				MobileUtil.setTheme(zcApp.getThemeColor(), (ZCActionBarActivity)getActivity());
			}else{
				toolbarColor = MobileUtil.getThemeColorId(1);
			}
		}
		// Exact class match, not instanceof. In bottom-bar layout type 4 each child of the button
		// row is made clickable.
		if(getActivity().getClass()==ComponentsInBottomBarActivity.class){
			if(((ComponentsInBottomBarActivity)getActivity()).getLayoutType()==4){
				LinearLayout linLay = (LinearLayout)getActivity().findViewById(R.id.layoutForDispOfCompBtn);
				for(int i = 0 ; i < linLay.getChildCount() ; i++){
					linLay.getChildAt(i).setClickable(true);
				}

			}
		}
		// Saves the current component and theme colour now, so a later open-url round trip can
		// restore them.
		if(ZOHOCreator.getCurrentComponent() != null){
			this.zcComponent = ZOHOCreator.getCurrentComponent();
			storeCurrentComponentDetailsForOpenUrl();
		}
		this.downloadManager = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE); 
		summaryFragmentView = inflater.inflate(R.layout.activity_records_detail, container, false);  

		// Ids returned through the ZCTaskInvoker getters getProgressBarId and getReloadPageId.
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);

		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The fragment's own toolbar stays hidden; titles go into the activity toolbar's custom
		// title layout below.
		this.noRecordsTextView = (ProximaNovaTextView)this.summaryFragmentView.findViewById(R.id.textview_to_display_no_components_available);
		this.mToolbar = (Toolbar) summaryFragmentView.findViewById(R.id.toolBar);
		this.mToolbar.setTitle("");
		this.mToolbar.setVisibility(View.GONE);
		if(MobileUtil.getIsStandAloneApp()){
			((ZCActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
		}
		// Pixels per dp; getDisplayMetrics multiplies 20 by it.
		this.scale = getContext().getResources().getDisplayMetrics().density;
		if(getActivity().getIntent().hasExtra("isGlobalSearchResult")){
			isGlobalSearchResult=getActivity().getIntent().getBooleanExtra("isGlobalSearchResult",false);
		}
		((ZCActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		((ZCActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
		((ZCActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
		((ZCActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		((ZCActionBarActivity) getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(false);
		((ZCActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
		this.pager = (ViewPager)summaryFragmentView.findViewById(R.id.viewpager);
		// A "record" component always starts on record 0; other launches use the intent's
		// POSITION, -1 when absent.
		if(ZOHOCreator.getCurrentComponent() != null && ZOHOCreator.getCurrentComponent().getType().equals("record")){
			recordPosition = 0;
		}else{
			recordPosition=getActivity().getIntent().getIntExtra("POSITION", -1);
		}
		zcView=ZOHOCreator.getCurrentView();
		// Title layout with one primary and up to three secondary text views plus two comma views;
		// onPageScrolled fills them per record.
		View actionBarView = getActivity().getLayoutInflater().inflate(R.layout.actionbar_layout_recordsummary, null);
		this.primaryTitileTextView = (ProximaNovaTextView)actionBarView.findViewById(R.id.actionBarTitle);
		this.primaryTitileTextView.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
		this.secondaryTitleTextView1 = (ProximaNovaTextView)actionBarView.findViewById(R.id.secondaryTitle1);
		this.secondaryTitleTextView2 = (ProximaNovaTextView)actionBarView.findViewById(R.id.secondaryTitle2);
		this.secondaryTitleTextView3 = (ProximaNovaTextView)actionBarView.findViewById(R.id.secondaryTitle3);		
		this.secondaryTitleTextViewComma1 = (ProximaNovaTextView)actionBarView.findViewById(R.id.secondaryTitleComma1);
		this.secondaryTitleTextViewComma2 = (ProximaNovaTextView)actionBarView.findViewById(R.id.secondaryTitleComma2);
		// The host toolbar's shadow is changed only when the host is RecordsSummaryActivity and
		// the record at recordPosition has at least one header menu action; the bounds checks keep
		// a stale POSITION from indexing past the list.
		if(ZOHOCreator.getCurrentView()!=null && recordPosition>=0 && recordPosition<MobileUtil.getRecords(ZOHOCreator.getCurrentView()).size()&& MobileUtil.getRecords(ZOHOCreator.getCurrentView()).get(recordPosition).getHeaderMenuActionInSummary()!=null && MobileUtil.getRecords(ZOHOCreator.getCurrentView()).get(recordPosition).getHeaderMenuActionInSummary().getActions().size()>0){
			Toolbar activityToolbar = null;
			if(getActivity() instanceof RecordsSummaryActivity){
				activityToolbar = (Toolbar) getActivity().findViewById(R.id.toolBarStartScreen);
			}
			if(activityToolbar!=null){
				MobileUtil.changeShadowVisibility(getActivity(),activityToolbar,true,true);
			}
		}
		RelativeLayout primaryTitleTextViewParentRelativeLayout = (RelativeLayout)actionBarView.findViewById(R.id.actionBarTitleRecordSummaryPrimaryParentRelativeLayout);
		RelativeLayout secondaryTitleTextViewParentRelativeLayout = (RelativeLayout)actionBarView.findViewById(R.id.actionBarTitleRecordSummarySecondaryParentRelativeLayout);
		MobileUtil.setTitleTextViewPropertiesFromTheme(null, false, primaryTitleTextViewParentRelativeLayout, true);
		MobileUtil.setTitleTextViewPropertiesFromTheme(null, false, secondaryTitleTextViewParentRelativeLayout, true);
		MobileUtil.setTitleTextViewPropertiesFromTheme(this.primaryTitileTextView, false, null, false);
		MobileUtil.setTitleTextViewPropertiesFromTheme(this.secondaryTitleTextView1, false, null, false);
		MobileUtil.setTitleTextViewPropertiesFromTheme(this.secondaryTitleTextView2, false, null, false);
		MobileUtil.setTitleTextViewPropertiesFromTheme(this.secondaryTitleTextView3, false, null, false);
		MobileUtil.setTitleTextViewPropertiesFromTheme(this.secondaryTitleTextViewComma1, false, null, false);
		MobileUtil.setTitleTextViewPropertiesFromTheme(this.secondaryTitleTextViewComma2, false, null, false);
		// The activity's title container is emptied first so only this fragment's title view is
		// inside it.
		RelativeLayout toolBarTitleViewParent = (RelativeLayout)getActivity().findViewById(R.id.customToolbarTitleLayout);
		toolBarTitleViewParent.removeAllViews();
		toolBarTitleViewParent.addView(actionBarView);	
		this.pager = (ViewPager)summaryFragmentView.findViewById(R.id.viewpager);

		// Heap limit in kilobytes; with a 256 MB limit this is 262144, giving a cache of 65536 KB.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/4th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 4;

		// Replaces any cache from a previous instance. Entries are weighed in KB, so a 400 by 300
		// ARGB_8888 bitmap (480000 bytes) counts 468.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@SuppressLint("NewApi") 
            protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return bitmap.getByteCount() / 1024;
			}
		};

		// Starting state; a notification or open_record launch below overrides the global-search
		// choice.
		if(isGlobalSearchResult){
			state = GLOBAL_SEARCH_RESULT;
		}else{
			state = LOAD;
		}
		if(getActivity().getIntent().getBooleanExtra("notification", false)
				|| getActivity().getIntent().getBooleanExtra("open_record", false)){
			state = LOAD_RECORD_FOR_NOTIFICATION;
		}

		// Subform edit: rows come from the BASESUBFORMFIELD user object with no task; a missing
		// field finishes the activity.
		if(getActivity().getIntent().getBooleanExtra("SubFormedit", false))
		{
			int displayPosition = getActivity().getIntent().getIntExtra("POSITION", 0);
			ZCField zcField=(ZCField)MobileUtil.getUserObject("BASESUBFORMFIELD");
			if(zcField == null){
				finish();
			}else{
				records = new ArrayList<ZCRecord>();
				for(int i = 0; i<zcField.getSubFormEntriesSize(); i++){
					records.add(zcField.getSubFormEntry(i));					
				}
				setAdapterForPager();
				dismissProgressBar();			
				pager.setCurrentItem(displayPosition);
				pager.setOnPageChangeListener(this);
			}
		}
		else if (getActivity().getIntent().getBooleanExtra("ISCRMCHOICES", false)) {
			// CRM choice list: each ZCChoice becomes a page, and the title shows the choice at
			// POSITION (0 by default). A missing ZCRECORDVALUE finishes the activity.
			state = CRM_RECORDS;
			int displayPosition = getActivity().getIntent().getIntExtra("POSITION", 0);
			ZCRecordValue recordValue =(ZCRecordValue)MobileUtil.getUserObject("ZCRECORDVALUE");

			if(recordValue == null){
				finish();
			}else{
				List<ZCChoice> choices = recordValue.getChoices();
				records = new ArrayList<ZCRecord>();
				for(int i = 0; i<choices.size(); i++){
					records.add(choices.get(i));					
				}
				setAdapterForPager();
				dismissProgressBar();	
				pager.setCurrentItem(displayPosition);
				pager.setOnPageChangeListener(this);
				// Html.fromHtml renders markup in the display name instead of showing tags.
				this.primaryTitileTextView.setText(Html.fromHtml(records.get(displayPosition).getCrmDisplayName()));
			}			
		} else if(getActivity().getIntent().getBooleanExtra("IS_SUBFORM_RECORD_SUMMAR", false)){
			// Subform summary: the title stays blank until onPostExecute shows the first row's
			// primary display.
			this.primaryTitileTextView.setText("");
			state = SUBFORM_RECORD_SUMMARY;
			isSubFormRecordSummary = true;
			recordsTask=new ZCAsyncTask(this);
			recordsTask.execute();

		}else if(ZOHOCreator.getCurrentView()==null && !getActivity().getIntent().getBooleanExtra("notification", false)
				&& !getActivity().getIntent().getBooleanExtra("open_record", false)
				&& !getActivity().getIntent().getBooleanExtra("IS_SUBFORM_RECORD_SUMMAR", false)){
			// There is nothing to show without a current view unless a notification, open-record
			// or subform flag supplies the data.
			this.finish();
		}else{
			// OFFLINE_ENTRIES switches the menu to edit and delete, and sends deletes to the local
			// database.
			isOffline = getActivity().getIntent().getBooleanExtra("OFFLINE_ENTRIES", false);
			recordsTask=new ZCAsyncTask(this);
			recordsTask.execute();	
		}

		// One-shot layout listener: it removes itself first so it runs once, then finishes the
		// activity after the first layout for print, bulk print and custom-action launches.
		final ViewPager layout=this.pager;
		ViewTreeObserver vto = layout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if(getActivity().getIntent().getBooleanExtra("fromPrint", false) || getActivity().getIntent().getBooleanExtra("fromBulkPrint", false) || getActivity().getIntent().getBooleanExtra("fromCustomAction",false)){
					finish();
				}
			}
		});


		return summaryFragmentView;
	}

	/**
	 * Picks the menu resource by launch kind, checked in this order: offline, CRM choices, subform
	 * edit or notification or open_record, then the normal summary menu. Notification and
	 * open_record launches inflate nothing here and leave this.menu as it was.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		this.zcView = ZOHOCreator.getCurrentView();
		if(this.isOffline){
			inflater.inflate(R.menu.delete_and_edit_menu, menu);
			this.menu = menu;
		}
		else if (getActivity().getIntent().getBooleanExtra("ISCRMCHOICES", false)) {
			inflater.inflate(R.menu.select_and_cancel_menu, menu);
			this.menu = menu;
		}
		else if(getActivity().getIntent().getBooleanExtra("SubFormedit", false)|| getActivity().getIntent().getBooleanExtra("notification", false)
				|| getActivity().getIntent().getBooleanExtra("open_record", false))
		{
			if(!getActivity().getIntent().getBooleanExtra("notification", false)
					&& !getActivity().getIntent().getBooleanExtra("open_record", false)){				
				// Uses the activity's inflater; delete is hidden when isSubformDeleteEntryHidden
				// is true.
				getActivity().getMenuInflater().inflate(R.menu.delete_and_edit_menu, menu);
				this.menu = menu;
				if(getActivity().getIntent().hasExtra("isSubformDeleteEntryHidden")){
					MenuItem deleteEntryButton = menu.findItem(R.id.action_delete);
					deleteEntryButton.setVisible(getActivity().getIntent().getBooleanExtra("isSubformDeleteEntryHidden", false)?false:true);
				}
			}
		}else{				
			// Item 0 and item 1's submenu are read by index here and in addMenuOptions,
			// disableActions and enableActions, so both resources need an item at 0 and a submenu
			// item at 1.
			if (MobileUtil.isZohoBoxApp(getContext())) {
				inflater.inflate(R.menu.navigation_menu, menu);
			} else {
				inflater.inflate(R.menu.view_summary_menu, menu);
			}

			this.menu = menu;

			MenuItem menuItem = menu.getItem(1);
			this.subMenu = menuItem.getSubMenu();
			if(ZOHOCreator.getCurrentView() != null)
				addMenuOptions();
			if((getActivity().getIntent().getBooleanExtra("OFFLINE_ENTRIES", false))){ 
			}
			// Stored views hide the overflow item found by id, after addMenuOptions has run.
			boolean storedView = getActivity().getIntent().getBooleanExtra("STORED_VIEW", false);
			if(storedView){
				if (MobileUtil.isZohoBoxApp(getContext())) {
					menu.findItem(R.id.action_overflow_formlisting).setVisible(false);
				} else {
					menu.findItem(R.id.action_overflow_view_summary).setVisible(false);
				}
			}
		}

	}
	/**
	 * Rebuilds the overflow submenu from scratch: items 0 and 1 are hidden first and shown again
	 * only when there is something to put in them. Box apps take the visible record's navigation
	 * actions; other apps take the view's permissions, print and custom actions.
	 */
	@SuppressLint("NewApi") private void addMenuOptions(){
		this.menuVisibility = false;
		if(this.subMenu != null){
			this.subMenu.clear();
		}
		if(this.menu != null)
		{
			this.menu.getItem(0).setVisible(false);
			this.menu.getItem(1).setVisible(false);
		}
		int count = 1;
		this.zcView = ZOHOCreator.getCurrentView();
		this.records = getRecords(this.zcView);
		// Icon tint is the application's theme colour, overridden by ZCTheme's menu icon colour
		// when that is a "#" colour string; it stays -1 with neither.
		int colorToSetForIcons = -1 ;
		ZCApplication zcApplication = ZOHOCreator.getCurrentApplication();
		if(zcApplication != null ){
			colorToSetForIcons = MobileUtil.getThemeColor(zcApplication.getThemeColor(), getActivity());
		}
		if (ZCTheme.getMenuIconColor().startsWith("#")) {
			colorToSetForIcons = Color.parseColor(ZCTheme.getMenuIconColor());
		}
		// Box apps use the visible record's navigation actions only when recordPosition is inside
		// the list; otherwise the else branch hides the overflow item.
		if(this.zcView !=null && recordPosition >=0 && recordPosition< this.records.size() && MobileUtil.isZohoBoxApp(getContext())){
			ZCRecord record = this.records.get(recordPosition);
			ZCRecordAction navigationMenuActionInsummary = record
					.getNavigationMenuActionInSummary();
			// The first action goes on item 0 as a tinted icon when reveal-first is set with at
			// least one action, or when there is exactly one action. Tapping the icon calls
			// executeAction directly, not onOptionsItemSelected.
			if (navigationMenuActionInsummary != null
					&& (navigationMenuActionInsummary.getActions().size() > 0
					&& navigationMenuActionInsummary.isRevealFirstAction()
					|| navigationMenuActionInsummary.getActions()
					.size() == 1)) {
				MenuItem addMenuItem = this.menu.getItem(0);
				final ZCAction action = navigationMenuActionInsummary
						.getActions().get(0);
				ActionType actionType = action.getType();
				MenuItemCompat.setActionView(addMenuItem,
						R.layout.layout_for_menu_icon);
				RelativeLayout menuLayout = (RelativeLayout) MenuItemCompat
						.getActionView(addMenuItem);
				ImageView imageView = (ImageView) menuLayout
						.findViewById(R.id.actionbar_menu_image);
				addMenuItem.setTitle(navigationMenuActionInsummary
						.getActionDisplayLablesMap().get(action.getId()));
				imageView
				.setImageResource(MobileUtil
						.getIconDrawable(actionType));
				addMenuItem.setVisible(true);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						executeAction(action);
					}
				});
				imageView.setColorFilter(colorToSetForIcons,
						PorterDuff.Mode.SRC_ATOP);
			}
			// Remaining actions go in the submenu with item id 0 and orders from 1, skipping
			// action 0 when item 0 already shows it. With reveal-first and 3 actions, actions 1
			// and 2 get orders 1 and 2; without it, actions 0 to 2 get orders 1 to 3.
			// onOptionsItemSelected maps the order back.
			if (navigationMenuActionInsummary != null
					&& navigationMenuActionInsummary.getActions().size() > 1) {
				this.menuVisibility = true;
				int start = 0;
				if (navigationMenuActionInsummary.isRevealFirstAction() == true) {
					start = 1;
				}
				String labels;
				for (int i = start; i < navigationMenuActionInsummary
						.getActions().size(); i++) {
					ZCAction action = navigationMenuActionInsummary
							.getActions().get(i);
					labels = navigationMenuActionInsummary
							.getActionDisplayLablesMap().get(
									action.getId());
					this.subMenu.add(0, 0, count++, labels);
				}
			}
			MenuItem overFlowIcon = this.menu.getItem(1);
			overFlowIcon.setVisible(this.menuVisibility);
			if (overFlowIcon.getIcon() != null) {
				overFlowIcon.getIcon().setColorFilter(colorToSetForIcons,
						PorterDuff.Mode.SRC_ATOP);
			}
		} else {
			if (!MobileUtil.isZohoBoxApp(getContext())) {
				MenuItem menuItem = this.menu.getItem(1);
				// Edit, delete, duplicate and print keep fixed ids; each custom action's id is its
				// list index, which onOptionsItemSelected uses to find it.
				if (this.zcView.isEditAllowed()){
					this.menuVisibility = true;
					this.subMenu.add(0, R.id.action_edit,count++, getResources().getString(R.string.Edit));
				}
				if (this.zcView.isDeleteAllowed()){
					this.menuVisibility = true;
					this.subMenu.add(0, R.id.action_delete,count++, getResources().getString(R.string.Delete));
				}
				if (this.zcView.isDuplicateAllowed()){
					this.menuVisibility = true;
					this.subMenu.add(0, DUPLICATE, count++, getResources().getString(R.string.Duplicate));
				}
				// Print uses PrintManager, which exists from API 19.
				if(Build.VERSION.SDK_INT >= 19){
					this.menuVisibility = true;
					this.subMenu.add(0, PRINT, count++, getResources().getString(R.string.print));
				}

				List<ZCAction> listCustomActions = this.zcView.getRecordCustomActions();
				for(int i=0; i< listCustomActions.size(); i++){
					this.menuVisibility = true;
					this.subMenu.add(0, i, count++, listCustomActions.get(i).getCustomActionDisplayName());
				}
				menuItem.setVisible(this.menuVisibility);
			} else {
				this.menu.getItem(1).setVisible(false);
			}
		}

	}

	/**
	 * One RecordsSummaryFragment per record, numbered from 1, all sharing zcTabs and a new markup
	 * builder. A trailing EmptyFragment is added when more records can be loaded, so the page at
	 * index records.size() is the load-more page.
	 */
	@SuppressLint("NewApi") private List<Fragment> getFragments(){
		List<Fragment> fList = new ArrayList<Fragment>();
		this.markUpBuilder=new ZohoMarkUpBuilder();
		this.markUpBuilder.setActivity((android.support.v7.app.ActionBarActivity)getActivity());
		for (int i=0;i<records.size();i++) {
			fList.add(new RecordsSummaryFragment(records.get(i),i+1,this.zcTabs,this.markUpBuilder));
		}


		// The trailing page applies only to launches with FROM equal to "VIEW" or "", or to
		// "record" components, and only when a global search has more elements or a normal view
		// has not reached its last record.
		if((getActivity() != null && getActivity().getIntent().hasExtra("FROM") || ZOHOCreator.getCurrentComponent() != null && ZOHOCreator.getCurrentComponent().getType().equals("record")) &&
				(getActivity().getIntent().getStringExtra("FROM")!= null && getActivity().getIntent().getStringExtra("FROM").equals("VIEW") || getActivity().getIntent().getStringExtra("FROM")!= null && getActivity().getIntent().getStringExtra("FROM").equals("") || ZOHOCreator.getCurrentComponent().getType().equals("record")) )
		{
			this.zcView = ZOHOCreator.getCurrentView();
			if(this.zcView.isGlobalSearchResultView() && this.zcView.isHasMoreElements() || ! this.zcView.isGlobalSearchResultView() && ! this.zcView.isLastReached()){
				// The EmptyFragment gets the network state as it is now; onPageScrolled later
				// shows its error views when still offline.
				fList.add(new EmptyFragment(this.isNetworkAvailable()));
			}
		}

		return fList;
	}

	/**
	 * Does the work for the current state and leaves results in fields (records, response,
	 * zcSections, map, zcView) for onPostExecute. The notification branch changes state on the
	 * way, to LOAD or INSTALL_NEW_APP, and onPostExecute then handles the changed state.
	 */
	@Override
	public void doInBackground() throws ZCException, CloneNotSupportedException {
		this.zcView = ZOHOCreator.getCurrentView();
		if(state == LOAD){ 
			records = getRecords(this.zcView);
		}else if(state == LOAD_RECORD_FOR_NOTIFICATION){
			if(getActivity().getIntent().getBooleanExtra("notification", false)
					|| getActivity().getIntent().getBooleanExtra("open_record", false)){
				// Set to LOAD first so onPostExecute builds the pager, unless the app turns out
				// not to be installed below.
				state = LOAD;
				// Cold start from a notification: when this activity is the task root and the
				// launch is not from the notification list, the shared ZOHOCreator settings are
				// filled here: files path, device details, file helper, server settings from raw
				// zc, then the user and the app navigation list.
				if(getActivity().isTaskRoot() && !getActivity().getIntent().getBooleanExtra("notificationList", false)){
					ZOHOCreator.setUserProperty("FILES_DIR_PATH", getActivity().getFilesDir().getPath().toString());
					MobileUtil.getAppDeviceDetails(getActivity());
					ZOHOCreator.setFileHelper(new FileHelperImpl());
					InputStream zcappInpStream = getResources().openRawResource(com.zoho.zohobox.R.raw.zc);
					Properties zcappProps = new Properties();
					try {
						zcappProps.load(zcappInpStream);
					} catch (IOException e1) {
						e1.printStackTrace();
					} finally {
						try {
							zcappInpStream.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					// Only the six known keys are applied; other keys in the file are ignored.
					Set<?> keys = zcappProps.keySet();
					Iterator<?> keysIterator = keys.iterator();
					while (keysIterator.hasNext()) {
						String key = (String)keysIterator.next();
						String value = zcappProps.getProperty(key);
						if(key.equals("AccountsURL")){
							ZOHOCreator.setAccountsURL(value);
						}else if(key.equals("CreatorURL")){
							ZOHOCreator.setCreatorURL(value);
						}else if(key.equals("ServiceName")){
							ZOHOCreator.setServiceName(value);
						}else if(key.equals("prefix")){
							ZOHOCreator.setPrefix(value);
						}else if(key.equals("production")){
							ZOHOCreator.setUserProperty("production", value);
						}else if(key.equals("scope")){
							ZOHOCreator.setUserProperty("scope", value);
						}
					}			
					// The server settings saved on the sign-in screen apply over raw zc, as at start.
					MobileUtil.setInitialTask(getActivity(), null);
					this.zohoUser = ZOHOCreator.getZohoUser(true);
					ZCNavList navigationListForApps = ZOHOCreator.getNavigationListForApps(false);
					ZOHOCreator.setCurrentNavigationListForApps(navigationListForApps);

				}
				String viewLinkName = "", appLinkName = "", appOwner = "", recordId = "", appId = "";
				boolean isNetworkCallNeeded = false;
				// open_record takes the record and view from the intent and the app from the
				// current application; notifications take them from the extras or, when needed,
				// from the server.
				if(getActivity().getIntent().getBooleanExtra("open_record", false)){
					recordId = getActivity().getIntent().getStringExtra("RECORD_ID");
					viewLinkName = getActivity().getIntent().getStringExtra("VIEW_LINK_NAME");
					appLinkName = ZOHOCreator.getCurrentApplication().getAppLinkName();
					appOwner = ZOHOCreator.getCurrentApplication().getAppOwner();
				}else if(getActivity().getIntent().getBooleanExtra("notification", false)){
					String rfid = getActivity().getIntent().getStringExtra("RFIDCONTENT");				
					// From the notification list the owner is appended as "rfid,owner" and the
					// server lookup is always made.
					if(getActivity().getIntent().getBooleanExtra("notificationList", false)){
						String owner = getActivity().getIntent().getStringExtra("APP_OWNER");
						rfid = rfid + "," + owner;
						isNetworkCallNeeded = true;
					}
					if(getActivity().getIntent().hasExtra("EXTERNAL_NOTIFICATION") &&  getActivity().getIntent().getBooleanExtra("EXTERNAL_NOTIFICATION", false)) {
						viewLinkName = getActivity().getIntent().getExtras().getString("VIEW_LINK_NAME","");
						appLinkName = getActivity().getIntent().getExtras().getString("APP_LINK_NAME","");
						recordId = getActivity().getIntent().getExtras().getString("RECORD_ID","");
						appOwner = getActivity().getIntent().getExtras().getString("APP_OWNER","");
						appId = getActivity().getIntent().getExtras().getString("APP_ID","");
						String appDispName = getActivity().getIntent().getExtras().getString("APP_DISP_NAME","");
						// External notification extras are used as they are unless any of view,
						// app, owner or app id is empty, in which case the server lookup fills
						// them.
						if(viewLinkName.equals("") || appLinkName.equals("") || appOwner.equals("") || appId.equals("")){
							isNetworkCallNeeded = true;
						}else{
							isNetworkCallNeeded = false;
						}
					}
					if(isNetworkCallNeeded){
						String rfidcontent = ZOHOCreator.getRecordInfoFromRefId(rfid);		
						HashMap<String, String> notificationMap = JSONParser.parseFornotificationMap(rfidcontent);
						viewLinkName = notificationMap.get("VIEW_LINK_NAME");
						appLinkName = notificationMap.get("APP_LINK_NAME");
						String appType = notificationMap.get("APP_TYPE");
						recordId = notificationMap.get("RECORD_ID");
						appOwner = notificationMap.get("APP_OWNER");
						appId = notificationMap.get("APP_ID");
						String appDispName = notificationMap.get("APP_DISP_NAME");
						String formLinkName = notificationMap.get("FORM_LINK_NAME");
					}
				}
				// Without a local database helper only the install check runs; the record is not
				// loaded.
				ZCRecordsDBHelper dbHelper = ZOHOCreator.getRecordDBHelper();
				if(dbHelper!= null){
					List<String> installedApps = dbHelper.readAppLinkNamesZohoBoxTable();
					for(int i=0; i<installedApps.size();i++){
						String appDetails = installedApps.get(i);
						// Each table entry is compared by the part before the first "##": an entry
						// "sales##x" matches appLinkName "sales".
						String [] token = appDetails.split("##");
						if(token[0].equals(appLinkName)){
							isAppInstalled = true;
							break;
						}
					}
					ZOHOCreator.setNotificationTriggered(true);
					// The record's report becomes the current component and view (after a cold start
					// there is none).
					ZOHOCreator.setCurrentComponent(new ZCComponent(appOwner, appLinkName, "view", viewLinkName, viewLinkName, 0));
					this.zcView = ZOHOCreator.getView(ZOHOCreator.getCurrentComponent(), true, false);
					ZOHOCreator.setCurrentView(this.zcView);
					ZCRecord record = ZOHOCreator.loadRecordForNotification(recordId,this.zcView,false);		

					// The view's records are replaced by the one loaded record, so the pager shows
					// just that page at position 0.
					records.clear();
					this.zcView.clearRecords();
					recordPosition = 0;
					if(record != null){
						// Summary actions are cleared on the loaded record, so addMenuOptions adds
						// no navigation actions for it.
						record.setNavigationMenuActionInSummary(null);
						record.setHeaderMenuActionInSummary(null);
						record.setFooterMenuActionInSummary(null);
						record.setOnTapRecordActionInSummary(null);
						record.setOnLongPressRecordActionInSummary(null);
						records.add(record);
					}else{		
						// When the record cannot be loaded, an empty placeholder with the same id
						// takes its place; Long.parseLong throws NumberFormatException if recordId
						// is null or not numeric.
						List<ZCRecordValue> values = new ArrayList<ZCRecordValue>();
						ZCRecord zcRecord = new ZCRecord(Long.parseLong(recordId), values);
						records.add(zcRecord);

					}
					this.zcView.addRecords(records);			
					// Unless MobileUtil.isIndividualMobileCreatorApp is true, a missing app
					// fetches its details by app id and switches to INSTALL_NEW_APP, so
					// onPostExecute offers the install dialog instead of the pager.
					if(!isAppInstalled && !MobileUtil.isIndividualMobileCreatorApp(getContext())){
						this.map = ZOHOCreator.getAppDetailsHashMapFromAppID(appId);
						state=INSTALL_NEW_APP;
					}
				}else{
					if(!isAppInstalled && !MobileUtil.isIndividualMobileCreatorApp(getContext())){
						this.map = ZOHOCreator.getAppDetailsHashMapFromAppID(appId);
						state=INSTALL_NEW_APP;
					}
				}			

			}
			// The signed-in user's photo is downloaded and decoded in this same branch; an
			// IOException leaves the bitmap unset.
			if(this.zohoUser !=null){
				URL url = null;
				try {
					url = new URL(ZOHOCreator.getPersonalPhotoURL());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				InputStream photoStream = null;
				try {
					photoStream = url.openConnection().getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(photoStream);
					this.zohoUser.setBitmap(bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if(photoStream != null){
						try {
							photoStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}else if(state == LOADMORE){
			// loadMore's first argument is false for stored views and the live network state
			// otherwise.
			if (getActivity().getIntent().getBooleanExtra("STORED_VIEW",false)) {
				this.zcView.loadMore(false, false);
			}else{
				this.zcView.loadMore(MobileUtil.isNetworkAvailable(getContext()),false); // Lazy Load for records in normal list view.
			}
		}else if(state == LOADMORE_GLOBAL_SEARCH_RESULT){
			// Only the new batch is kept here; onPostExecute appends it to the view and rereads
			// the full list.
			records = this.zcView.loadMoreGlobalSearchResult();
		}else if(state == DELETE){
			// Offline delete works on the local database. The visible record is removed from the
			// form's table, named "zc_" + app + "_" + owner + "_" + component (app a, owner o,
			// form f gives "zc_a_o_f"), and from offline_action, then the form's offline records
			// are reloaded.
			if(isOffline){
				ZCRecordsDBHelper dbHelper = ZOHOCreator.getRecordDBHelper();
				int curentPosition = pager.getCurrentItem(); 
				ZCRecord zcRecord = records.get(curentPosition);
				dbHelper.deleteValueFromOfflineSubmissionsTable("zc_"+(ZOHOCreator.getCurrentForm().getAppLinkName()+"_"+ZOHOCreator.getCurrentForm().getAppOwner()+"_"+ZOHOCreator.getCurrentForm().getComponentLinkName()),"" + zcRecord.getRecordId(),ZOHOCreator.getDBSyncStatus());
				dbHelper.deleteValueFromOfflineSubmissionsTable("offline_action","" + zcRecord.getRecordId() ,ZOHOCreator.getDBSyncStatus());
				MobileUtil.getRecords(this.zcView).clear();					
				ZOHOCreator.loadFormOfflinedRecords(ZOHOCreator.getCurrentForm(),"1".equals(ZOHOCreator.getDBSyncStatus()));
				this.zcView = ZOHOCreator.getCurrentView();
				this.records = getRecords(this.zcView);
			}else{
				// Online delete sends the visible record's id and reloads the list only when the
				// response is not an error, so a failed delete keeps the old list for the error
				// dialog.
				List<Long> recordIDs = getRecordIdsForAction();
				response = this.zcView.deleteRecords(recordIDs,MobileUtil.isNetworkAvailable(getContext()));
				if(!response.isError()){
					this.zcView.reloadRecords(MobileUtil.isNetworkAvailable(getContext()),false);
				}
			}
		}else if(state == DUPLICATE){
			List<Long> recordIDs = getRecordIdsForAction();		
			response = this.zcView.duplicateRecords(recordIDs);
			this.imagesLoaded.clear();
			if(!response.isError()){
				this.zcView.reloadRecords(MobileUtil.isNetworkAvailable(getContext()),false);
			}
		}else if(state == 13){
			List<Long> recordIDs = getRecordIdsForAction();
			this.response =this.zcView.customAction(customActionID,recordIDs);				
		}else if(state == EDIT){
			if(this.zcView != null){
				this.zcView.reloadRecords(MobileUtil.isNetworkAvailable(getContext()),false);
				this.imagesLoaded.clear();
			}
		}else if(state == ON_DELETE_ROW){
			// The base form's on-delete-row handler runs for the visible subform row;
			// onPostExecute then removes the row locally.
			ZCField baseSubFormField=(ZCField)MobileUtil.getUserObject("BASESUBFORMFIELD");
			baseSubFormField.getBaseForm().onDeleteRowForSubForm(baseSubFormField, getSubFormRecordId(), getCurrentPosition());
		}else if(state == OPEN_URL_CODE){
			if(this.appLinkName != null && this.appOwnerName != null && appLinkName.length() > 0 && appOwnerName.length() > 0){
				this.zcSections = ZOHOCreator.getSectionList(this.appLinkName, this.appOwnerName, false,MobileUtil.isZohoBoxApp(getContext()));
			}else{
				ZOHOCreator.submitUnsupportedUrl("Applinkname and appowner empty inside RecordsDetailActivity..");
			}
		}else if(state == GLOBAL_SEARCH_RESULT){
			records = getRecords(this.zcView);
		}else if(state == UPDATE_SWITCH){
			// The switch update is for records.get(recordPosition), the record last scrolled to,
			// and the list is reloaded afterwards.
			records = getRecords(this.zcView);
			ZOHOCreator.onUpdateSwitchField(this.zcView, records.get(recordPosition), isNetworkAvailable());
			if(this.zcView != null){
				this.zcView.reloadRecords(MobileUtil.isNetworkAvailable(getContext()),false);
				this.imagesLoaded.clear();
			}
		}else if(state == SUBFORM_RECORD_SUMMARY){
			// Each extra is read only when present; absent ones keep -1, "" or false.
			Intent intent = getActivity().getIntent();
			long subFormRecordId = -1;
			String subformAppLinkName = "";
			String subformViewLinkName = "";
			long subformViewComponentId = -1;
			boolean isLinkedSubform = false;	
			if(intent.hasExtra("SUBFORM_REC_ID"))
				subFormRecordId = (long)intent.getLongExtra("SUBFORM_REC_ID", -1);
			if(intent.hasExtra("LINKED_VIEW_APP_LINKNAME"))
				subformAppLinkName = (String)intent.getStringExtra("LINKED_VIEW_APP_LINKNAME");
			if(intent.hasExtra("LINKED_VIEW_LINK_NAME"))
				subformViewLinkName = (String)intent.getStringExtra("LINKED_VIEW_LINK_NAME");
			if(intent.hasExtra("LINK_SUB_VIEW_COMPONENT_ID"))
				subformViewComponentId = (long)intent.getLongExtra("LINK_SUB_VIEW_COMPONENT_ID", -1);
			if(intent.hasExtra("IS_LINKED_SUBFORM"))
				isLinkedSubform = (boolean)intent.getBooleanExtra("IS_LINKED_SUBFORM", false);
			ZCView subformView = ZOHOCreator.loadViewForSubformSummary(subformAppLinkName,subformViewLinkName,subformViewComponentId,subFormRecordId,isLinkedSubform,MobileUtil.isNetworkAvailable(getContext()));
			// The rows' view is this screen's view from here on: titles, paging, images, onResume.
			this.zcView = subformView;
			records = MobileUtil.getRecords(subformView);
			this.zcTabs = subformView.getZCTabs();
		}



	}

	/**
	 * Applies the state's result on the UI. An empty "record" component shows the no-records text
	 * and the component name instead of the pager; otherwise each state rebuilds the adapter,
	 * restores a page or shows a dialog. The action loader is dismissed last in every case.
	 */
	@SuppressLint("NewApi") @Override
	public void onPostExecute() {
		if(ZOHOCreator.getCurrentComponent() != null && ZOHOCreator.getCurrentComponent().getType().equals("record") && this.zcView != null && MobileUtil.getRecords(this.zcView).size() == 0){
			this.noRecordsTextView.setVisibility(View.VISIBLE);
			this.pager.setVisibility(View.GONE);
			this.noRecordsTextView.bringToFront();
			recordPosition=-1;
			if(ZOHOCreator.getCurrentComponent() != null){
				View v = getActivity().getLayoutInflater().inflate(R.layout.actionbar_layout_components_in_bottom_bar, null);
				RelativeLayout toolBarTitleViewParent = (RelativeLayout)getActivity().findViewById(R.id.customToolbarTitleLayout);
				toolBarTitleViewParent.removeAllViews();
				toolBarTitleViewParent.addView(v);
				TextView titleTextView = (TextView)getActivity().findViewById(R.id.actionBarTitle);
				if(getActivity().findViewById(R.id.actionBarTitleRecordSummarySecondaryParentRelativeLayout) != null)
					getActivity().findViewById(R.id.actionBarTitleRecordSummarySecondaryParentRelativeLayout).setVisibility(View.GONE);
				titleTextView.setText(ZOHOCreator.getCurrentComponent().getComponentName());		
			}
		}else{
			this.pager.setVisibility(View.VISIBLE);
			this.noRecordsTextView.setVisibility(View.GONE);
			// LOAD and CRM_RECORDS both rebuild from records and start at recordPosition.
			if(state == LOAD || state == CRM_RECORDS){
				ZCView zcView = ZOHOCreator.getCurrentView();
				if(zcView != null){
					this.zcTabs = zcView.getZCTabs();
				}

				setAdapterForPager();
				int displayPosition=recordPosition;

				// For ungrouped lists, or any list opened from the calendar ("CAL"), the page
				// moves to the record whose id equals the RECID extra; with no match
				// recordPosition stays.
				if(zcView !=null && ( (getActivity().getIntent().getStringExtra("ISGROUPED") == null || !getActivity().getIntent().getExtras().getBoolean("ISGROUPED", false)) &&  ((!zcView.isGrouped() || ("CAL".equals(getActivity().getIntent().getCharSequenceExtra("FROM")) ))))){
					for(int j=0;j<records.size();j++){
						if(records.get(j).getRecordId() == getActivity().getIntent().getLongExtra("RECID", 0)){
							displayPosition=j;
							break;
						}
					}
				}
				pager.setCurrentItem(displayPosition);
				pager.setOnPageChangeListener(this);
			}else if(state == LOADMORE || state == LOADMORE_GLOBAL_SEARCH_RESULT){
				if(state == LOADMORE_GLOBAL_SEARCH_RESULT){
					this.zcView = ZOHOCreator.getCurrentView();
					this.zcView.addRecords(records);
					records = getRecords(this.zcView);
				}
				// Load more keeps the page the user is on while the adapter is replaced with one
				// that has the new records, then re-enables item 0 and turns back on the loading
				// indicator switched off before the task.
				int pos = pager.getCurrentItem();
				pageAdapter.clearFragments();
				setAdapterForPager();
				pager.setCurrentItem(pos);
				enableActions();
				MobileUtil.setShowLoading(true);
			}else if(state == DELETE){
				// Offline delete finishes the activity when no records remain; online delete shows
				// the server's success message or the default text through
				// displayAlertDialogForAction.
				if(isOffline){
					pageAdapter.clearFragments();	
					setAdapterForPager();
					enableActions();
					if(records != null && records.size() == 0)
						finish();
				}else{
					if(response.getActionsSuccessMessage().equals("")){
						displayAlertDialogForAction(getResources().getString(R.string.record_deleted_successfully));
					}else{
						displayAlertDialogForAction(response.getActionsSuccessMessage());
					}
				}

			}
			else if(state == DUPLICATE){
				displayAlertDialogForAction(getResources().getString(R.string.record_duplicated_successfully));


			}
			else if(state == EDIT){
				// After an edit the list is reread from the view and the pager returns to the
				// edited record's position.
				records = MobileUtil.getRecords(this.zcView);
				pageAdapter.clearFragments();
				setAdapterForPager();
				enableActions();	
				pager.setCurrentItem(currentEditRecordPosition);
			}else if(state == 13){
				// Custom action: an empty success message runs the follow-up actions at once;
				// otherwise they run when the user taps the message dialog.
				if(response != null){
					pageAdapter.clearFragments();
					setAdapterForPager();
					enableActions();
					pager.setCurrentItem(currentEditRecordPosition);
					final String successMessage=response.getSuccessMessage();
					
					if(successMessage != null && successMessage.equals("") ){
						MobileUtil.performActionsAfterCustomAction(response, this.zohoUser, (ActionBarActivity)getActivity());
					}else{
						final AlertDialog alertDialog =MobileUtil.showAlertDialog(getActivity(),successMessage, "");
						alertDialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								MobileUtil.performActionsAfterCustomAction(response, zohoUser, (ActionBarActivity)getActivity());
								alertDialog.dismiss();
								TextView messageText = (TextView)alertDialog.findViewById(R.id.textViewDialogMessageOneBtn);
								messageText.setGravity(Gravity.CENTER);
							}
						});
					}
					enableActions();
				}			
			}else if (state == ON_DELETE_ROW) {
				// Removes the row from both the subform field and records at the current page,
				// before the adapter is rebuilt and the current page can change; with no rows left
				// the activity finishes.
				ZCField zcField=(ZCField)MobileUtil.getUserObject("BASESUBFORMFIELD");				
				zcField.removeSubFormEntry(pager.getCurrentItem());
				records.remove(pager.getCurrentItem());
				pageAdapter.clearFragments();
				setAdapterForPager();
				if(records.size() == 0)
				{
					finish();
				}
			}else if(state == OPEN_URL_CODE){			
				// A false result from MobileUtil.setCurrentComponentForOpenUrlOtherApps finishes
				// the activity.
				if(!MobileUtil.setCurrentComponentForOpenUrlOtherApps(zcSections, appOwnerName, appLinkName, compLinkName, queryString, isOpenUrlContainsPage, getActivity(),openUrlOtherAppWindowType,this.openUrlOtherAppRequestCode,this.isOpenRecSummary)){
					finish();
				}
			}else if(state == GLOBAL_SEARCH_RESULT){
				setAdapterForPager();
				// Global search opens at the intent's POSITION, 0 when absent.
				int displayPosition = getActivity().getIntent().getIntExtra("POSITION", 0);
				this.zcView=ZOHOCreator.getCurrentView();
				pager.setCurrentItem(displayPosition);
				pager.setOnPageChangeListener(this);
			}else if(state == UPDATE_SWITCH){
				pageAdapter.clearFragments();
				setAdapterForPager();
				enableActions();	
				pager.setCurrentItem(currentEditRecordPosition);
			}else if(state == INSTALL_NEW_APP){
				// Install dialog for a notification whose app is missing; touching outside does
				// not close it. On back key release it opens the dashboard when this screen
				// started a box app, otherwise it calls this fragment's onBackPressed, which does
				// not finish the activity.
				if(!isAppInstalled && this.map != null){
					MobileUtil.setNewAppInstalledFromRecordSummary(true);
					final ZCRecordsDBHelper dbHelper = ZOHOCreator.getRecordDBHelper();
					ContextThemeWrapper ctw = new ContextThemeWrapper( getContext(), R.style.ZohoCreatorTheme);
					AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
					LayoutInflater inflater1 = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater1.inflate(R.layout.app_install_dialog_view, null);
					builder.setView(view);
					final AlertDialog dialog = builder.create();
					TextView appNameTextView =((TextView)view.findViewById(R.id.app_name));
					appNameTextView.setText(this.map.get("appDisplayName"));
					TextView txtView = (TextView) view.findViewById(R.id.install_title);
					txtView.setText(R.string.install_app_for_notification);
					txtView.setVisibility(View.VISIBLE);
					builder.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
								if(!isAppStarted && MobileUtil.isZohoBoxApp(getActivity())){
									Intent intent = new Intent(getContext(), ZohoBoxDashBoardActivity.class);
									intent.putExtra("ZOHOUSER", zohoUser);
									startActivity(intent);
									finish();
								}else{
									onBackPressed();
								}
							}
							return false;
						}
					});
					// isAlphabetIcon "1" shows the icon name upper-cased on a rounded shape tinted
					// with the app's theme colour; otherwise the dashboard's cached icon keyed
					// "appLinkName##appOwner" is shown when present.
					if (Integer.parseInt(this.map.get("isAlphabetIcon")) == 1) {
						ImageView appIconView = (ImageView) view
								.findViewById(R.id.app_icon_confrm_install);
						appIconView.setVisibility(View.GONE);
						ProximaNovaTextView appIconNameTextView = (ProximaNovaTextView) view
								.findViewById(R.id.app_icon_text_confrm_install);
						appIconNameTextView.setVisibility(View.VISIBLE);
						appIconNameTextView.setText(this.map.get("appIconName")
								.toUpperCase());
						LayerDrawable bgDrawableRight = (LayerDrawable) getActivity()
								.getResources().getDrawable(
										R.drawable.round_corner_app_icon).mutate();
						GradientDrawable shape = (GradientDrawable) bgDrawableRight
								.findDrawableByLayerId(R.id.shape_app_icon);
						int colorID = MobileUtil.getThemeColorId(Integer
								.parseInt(this.map.get("themeColor")));
						shape.setColor(getActivity().getResources().getColor(colorID));
						appIconNameTextView.setBackgroundDrawable(bgDrawableRight);
					} else {
						if(ZohoBoxDashBoardActivity.iconsMap != null){
							Bitmap iconBitmap = ZohoBoxDashBoardActivity.iconsMap.get(this.map.get("appLinkName")+"##"+ map.get("appOwner"));
							ImageView appIconView = (ImageView) view.findViewById(R.id.app_icon_confrm_install);
							if (iconBitmap != null) {
								appIconView.setVisibility(View.VISIBLE);
								appIconView.setImageBitmap(MobileUtil.roundCornerImage(iconBitmap, 10)); 
								((ProximaNovaTextView) view.findViewById(R.id.app_icon_text_confrm_install)).setVisibility(View.GONE);
							}
						}
					}

					final ProximaNovaTextView dialogMessagePostiveBtnTxt = (ProximaNovaTextView)view.findViewById(R.id.installButtonTextview);
					final LinearLayout installButton = (LinearLayout)view.findViewById(R.id.installButton);
					installButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View clickedView) {
							// A row for this app already exists, so the tap takes the open path:
							// the app's theme color is applied and the task reruns as CRM_RECORDS,
							// which shows the record.
							if(dbHelper.readValuesFromZohoBoxTable(map.get("appLinkName"),map.get("appOwner")).size() > 0){
								toolbarColor = MobileUtil.getThemeColorId(Integer
										.parseInt((map.get("themeColor"))));
								MobileUtil.setLoaderType(999);
								MobileUtil.setLoaderText("Loading");
								recordsTask=new ZCAsyncTask(SummaryFragment.this);
								state = CRM_RECORDS;
								recordsTask.execute();
								dialog.dismiss();
							} else{
								// The first tap inserts the app row with status "0" and the
								// current time, shows INSTALLING..., and after 1000 ms shows OPEN
								// and allows taps again; the next tap finds the row and takes the
								// open path above.
								installButton.setClickable(false);
								dialog.setCanceledOnTouchOutside(false);
								HashMap<String, String> map1 = new HashMap<String, String>();
								map1.put("APP_LINK_NAME",map.get("appLinkName"));
								map1.put("APP_DISP_NAME",map.get("appDisplayName"));
								map1.put("CREATOR_URL","");
								map1.put("ACCOUNTS_URL","");	
								map1.put("APP_OWNER", map.get("appOwner"));
								map1.put("SERVICE_TYPE", map.get("serviceType"));
								map1.put("APP_ICON_NAME", map.get("appIconName"));
								map1.put("THEME_COLOR", map.get("themeColor"));
								map1.put("IS_ALPHABET_ICON", map.get("isAlphabetIcon"));
								map1.put("APP_STATUS", "0");
								map1.put("INSTALLED_TIME", System.currentTimeMillis()+"");
								dbHelper.insertValuesIntoZohoBoxTable(map1);
								String temp = map.get("appDisplayName");
								int tempLength = temp.length();
								dialogMessagePostiveBtnTxt.setText("INSTALLING...");
								installButton.getHandler().postDelayed(new Runnable() {
									@Override
									public void run() {
										dialogMessagePostiveBtnTxt.setText("OPEN");
										installButton.setClickable(true);
									}
								}, 1000);
							}
						}
					});
					dialog.show();
				}
			}else if(state == SUBFORM_RECORD_SUMMARY){
				// Subform summary with rows: the title shows the first row and the menu is
				// rebuilt; with no rows nothing changes.
				if(records != null && records.size() > 0){
					setAdapterForPager();
					this.primaryTitileTextView.setText(records.get(0).getPrimaryDisplay(null));
					pager.setCurrentItem(0);
					pager.setOnPageChangeListener(this);
					// The menu was built before the rows loaded, for the report opened before; now it
					// is built for the rows' report.
					getActivity().invalidateOptionsMenu();
				}
			}
		}	
		dismissActionProgressBar();
	}

	/**
	 * The ZCTaskInvoker context is the host activity; it is null while the fragment is detached.
	 */
	@Override
	public Context getContext() {
		return getActivity();
	}
	
	private int getCurrentPosition() {
		return pager.getCurrentItem();
	}

	/**
	 * Handles returns from the form screens, open url and printing. For record edits, RESULT_OK is
	 * passed on to this activity's caller: an offline edit or RECORDSTATUS reruns LOAD (state
	 * 1000), a null intent reruns EDIT, and a non-null intent without those flags changes nothing
	 * else.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_EDITRECORD:
			if(resultCode == Activity.RESULT_OK){
				getActivity().setResult(Activity.RESULT_OK);
				if(data != null && (data.getBooleanExtra("OFFLINE_EDIT", false) || data.getBooleanExtra("RECORDSTATUS", false))){
					if(data.getBooleanExtra("RECORDSTATUS", false)){						
						// RECORDSTATUS true reloads the form's offline submissions first so the
						// LOAD task sees them.
						ZOHOCreator.loadRecordsFromOfflineSubmissions(ZOHOCreator.getCurrentForm(),true);
					}
					ZCAsyncTask EditRecordTask = new ZCAsyncTask(this);
					flagAction = 1;
					state = 1000;
					EditRecordTask.execute();			
				}else if(data == null){
					// The saved component and this screen's view are put back before the EDIT
					// reload reads the current view.
					restoreCurrentComponentAfterOpenUrl();
					recordsTask = new ZCAsyncTask(this);
					flagAction = 1;
					state = EDIT;
					MobileUtil.setLoaderText(getResources().getString(R.string.loading));
					MobileUtil.setLoaderType(999);
					disableActions();
					recordsTask.execute();
				}				
			}
			break;
		case REQUEST_CODE_SUBFORM_EDIT_RECORD:
			if(resultCode == Activity.RESULT_OK){
				getActivity().setResult(Activity.RESULT_OK);
				// Subform edits are applied locally: pages are rebuilt from the field's entries
				// and the pager returns to the edited row.
				pageAdapter.clearFragments();
				ZCField zcField = (ZCField)MobileUtil.getUserObject("BASESUBFORMFIELD");
				records = new ArrayList<ZCRecord>();
				for (int i = 0; i<zcField.getSubFormEntriesSize(); i++) {
					records.add(zcField.getSubFormEntry(i));
				}
				setAdapterForPager();
				pager.setCurrentItem(currentEditRecordPosition);
				pager.setOnPageChangeListener(this);
			}
			break;
		case REQUEST_CODE_OFFLINE_EDITRECORD:
			if(resultCode == Activity.RESULT_OK){
				getActivity().setResult(Activity.RESULT_OK);
				// When MobileUtil.isFromReceiver is true the screen closes instead of reloading.
				if(MobileUtil.isFromReceiver()){
					getActivity().setResult(Activity.RESULT_OK);
					finish();
				} else if(data != null && (data.getBooleanExtra("OFFLINE_EDIT", false) || data.getBooleanExtra("RECORDSTATUS", false))){
					if(data.getBooleanExtra("RECORDSTATUS", false)){
						ZOHOCreator.loadRecordsFromOfflineSubmissions(ZOHOCreator.getCurrentForm(),true);
					}
					ZCAsyncTask EditRecordTask = new ZCAsyncTask(this);
					flagAction = 1;
					state = 1000;
					EditRecordTask.execute();
				}else if(data == null){
					ZCAsyncTask EditRecordTask = new ZCAsyncTask(this);
					flagAction = 1;
					state = EDIT;
					showProgressBar();
					disableActions();
					EditRecordTask.execute();
				}
			}
			break;
		case OPEN_URL_CODE:
			restoreCurrentComponentAfterOpenUrl();
			break;
		// Request code 17 prints the record summary table layouts held by MobileUtil.
		case 17:
			MobileUtil.printImage(MobileUtil.getRecordSummaryTableLayoutList(), getContext());
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the activity result before finishing. Offline lists return RESULT_OK with OFFLINE true;
	 * otherwise RESULT_OK is set when FROM is present and not "CAL", or when flagAction is 1, and
	 * in any other case the result set earlier stays.
	 */
	public void finish() {
		if(this.isOffline){
			Intent data = new Intent();
			data.putExtra("OFFLINE", true);		
			getActivity().setResult(Activity.RESULT_OK, data);
		}else{
			if(getActivity().getIntent().getCharSequenceExtra("FROM")!=null){
				if(!getActivity().getIntent().getCharSequenceExtra("FROM").equals("CAL")){
					getActivity().setResult(Activity.RESULT_OK);
				}else if(flagAction == 1){
					getActivity().setResult(Activity.RESULT_OK);
				}
			}else if(flagAction == 1){
				getActivity().setResult(Activity.RESULT_OK);
			}
		}
		super.getActivity().finish();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Called on each scroll step, so this work repeats many times during one swipe.
	 */
	@SuppressLint("NewApi") @Override
	public void onPageScrolled(int position, float arg1, int arg2) {
		//Handle the Page change listener for views in From
		this.recordPosition=position;
		if(ZOHOCreator.getCurrentView() != null)
		{
			records = getRecords(this.zcView);
			if (position<records.size()) {
				if(this.markUpBuilder!=null)
				{
					HashMap<Integer, Object>customLayoutBuilderMap = new HashMap<Integer, Object>();
					customLayoutBuilderMap.put(R.id.position_tag_list_view, recordPosition);
					customLayoutBuilderMap.put(R.id.data_tag_list_view,records.get(position));
					customLayoutBuilderMap.put(R.id.zcview_tag_list_view,ZOHOCreator.getCurrentView());
					this.markUpBuilder.setCustomLayoutBuilderObjectMap(customLayoutBuilderMap);
				}
				// Title order: in box apps a view-level primary display name wins, then the
				// record's primary field value (blank when missing); other apps show the record's
				// first value as plain text, since toString drops the HTML formatting.
				if (MobileUtil.isZohoBoxApp(getContext()) && !zcView.getPrimaryDisplayName().isEmpty()) {
					this.primaryTitileTextView.setText(Html.fromHtml(this.zcView.getPrimaryDisplayName()));
				} else {  
					if(MobileUtil.isZohoBoxApp(getContext())){

						if(records.get(position).getValueFromLinkName(this.zcView.getPrimaryLinkName()) != null )
							this.primaryTitileTextView.setText(Html.fromHtml( MobileUtil.getShownValue(records.get(position).getRecordValue(this.zcView.getPrimaryLinkName()), getActivity())));
						else
							this.primaryTitileTextView.setText("");
					}else
						this.primaryTitileTextView.setText(Html.fromHtml(records.get(position).getValues().isEmpty() ? "" : MobileUtil.getShownValue(records.get(position).getValues().get(0), getActivity())).toString()); 
				}        		
			}
			// One to three secondary fields fill that many text views, with commas between them;
			// more than three leaves the previous texts and visibility unchanged. The trailing
			// load-more page has no record, so it shows none.
			if(position<records.size() && this.zcView.getSecondaryLinkNamesList().size() > 0)
			{
				if(this.zcView.getSecondaryLinkNamesList().size() == 1)
				{
					this.secondaryTitleTextView1.setText(Html.fromHtml(MobileUtil.getShownValue(records.get(position).getRecordValue(this.zcView.getSecondaryLinkNamesList().get(0)), getActivity())));
					this.secondaryTitleTextView1.setVisibility(View.VISIBLE);
					this.secondaryTitleTextViewComma1.setVisibility(View.GONE);
					this.secondaryTitleTextViewComma2.setVisibility(View.GONE);
				}
				else if(this.zcView.getSecondaryLinkNamesList().size() == 2)
				{
					this.secondaryTitleTextView1.setText(Html.fromHtml(MobileUtil.getShownValue(records.get(position).getRecordValue(this.zcView.getSecondaryLinkNamesList().get(0)), getActivity())));
					this.secondaryTitleTextView2.setText(Html.fromHtml(MobileUtil.getShownValue(records.get(position).getRecordValue(this.zcView.getSecondaryLinkNamesList().get(1)), getActivity())));
					this.secondaryTitleTextView1.setVisibility(View.VISIBLE);
					this.secondaryTitleTextView2.setVisibility(View.VISIBLE);
					this.secondaryTitleTextViewComma1.setVisibility(View.VISIBLE);
					this.secondaryTitleTextViewComma2.setVisibility(View.GONE);
				}
				else if(this.zcView.getSecondaryLinkNamesList().size() == 3)
				{
					this.secondaryTitleTextView1.setText(Html.fromHtml(MobileUtil.getShownValue(records.get(position).getRecordValue(this.zcView.getSecondaryLinkNamesList().get(0)), getActivity())));
					this.secondaryTitleTextView2.setText(Html.fromHtml(MobileUtil.getShownValue(records.get(position).getRecordValue(this.zcView.getSecondaryLinkNamesList().get(1)), getActivity())));
					this.secondaryTitleTextView3.setText(Html.fromHtml(MobileUtil.getShownValue(records.get(position).getRecordValue(this.zcView.getSecondaryLinkNamesList().get(2)), getActivity())));
					this.secondaryTitleTextView1.setVisibility(View.VISIBLE);
					this.secondaryTitleTextView2.setVisibility(View.VISIBLE);
					this.secondaryTitleTextView3.setVisibility(View.VISIBLE);
					this.secondaryTitleTextViewComma1.setVisibility(View.VISIBLE);
					this.secondaryTitleTextViewComma2.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				this.secondaryTitleTextView1.setVisibility(View.GONE);
				this.secondaryTitleTextView2.setVisibility(View.GONE);
				this.secondaryTitleTextView3.setVisibility(View.GONE);
				this.secondaryTitleTextViewComma1.setVisibility(View.GONE);
				this.secondaryTitleTextViewComma2.setVisibility(View.GONE);
			}		
		}
		// CRM choice titles replace whatever was set above.
		if(getActivity().getIntent().getBooleanExtra("ISCRMCHOICES", false)){
			this.primaryTitileTextView.setText(Html.fromHtml(records.get(position).getCrmDisplayName()));
		}	
		else if((getActivity().getIntent().hasExtra("FROM") && !getActivity().getIntent().getStringExtra("FROM").equals("CAL")  && !getActivity().getIntent().getStringExtra("FROM").equals("Form") || ZOHOCreator.getCurrentComponent().getType().equals("record")) && 
				(getActivity().getIntent().getStringExtra("FROM")!= null && getActivity().getIntent().getStringExtra("FROM").equals("VIEW") || ZOHOCreator.getCurrentComponent().getType().equals("record")) )
		{	
			// Reached only for launches from "VIEW" or for "record" components. When the position
			// equals the record count the trailing page is showing: with a network a load-more
			// task starts, global search or normal; without one, the empty page shows its error
			// views. With 20 records, position 20 triggers it.
			ZCView currentView=ZOHOCreator.getCurrentView();			

			if(currentView != null && currentView.isGlobalSearchResultView() && currentView.isHasMoreElements()){

				if(position == MobileUtil.getRecords(ZOHOCreator.getCurrentView()).size()){
					if(isNetworkAvailable())
					{
						state = LOADMORE_GLOBAL_SEARCH_RESULT;
						recordsTask = new ZCAsyncTask(this);
						MobileUtil.setShowLoading(false);
						disableActions();
						recordsTask.execute();
					}else
					{
						// The error views are not shown while the state is LOADMORE.
						if(state != LOADMORE){
							View view = this.pager.findViewWithTag("emptyview");
							view.findViewById(R.id.progressBarLBE).setVisibility(View.GONE);
							view.findViewById(R.id.networkerrormessage).setVisibility(View.VISIBLE);
							view.findViewById(R.id.imageViewReloadForNetwork).setVisibility(View.VISIBLE);
						}
					}
				}
			}else if(currentView!= null && !currentView.isLastReached() && !currentView.isGlobalSearchResultView()){
				if(position == MobileUtil.getRecords(ZOHOCreator.getCurrentView()).size()){				
					if(isNetworkAvailable())
					{
						state = LOADMORE;
						recordsTask = new ZCAsyncTask(this);
						MobileUtil.setShowLoading(false);
						disableActions();
						recordsTask.execute();
					}else
					{				
						if(state != LOADMORE){
							View view = this.pager.findViewWithTag("emptyview");
							view.findViewById(R.id.progressBarLBE).setVisibility(View.GONE);
							view.findViewById(R.id.networkerrormessage).setVisibility(View.VISIBLE);
							view.findViewById(R.id.imageViewReloadForNetwork).setVisibility(View.VISIBLE);

						}
					}
				}
			}
		}

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	/**
	 * Connected only when an active network exists and reports connected; no active network counts
	 * as offline.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm =(ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

		return isConnected;
	}
	/**
	 * Replaces the adapter each time with fresh fragments. For load more and offline lists the old
	 * adapter's fragments are cleared first; notification launches reset the title to the first
	 * record's primary display.
	 */
	private void setAdapterForPager(){
		this.fragmentsforPager = new ArrayList<Fragment>();
		this.fragmentsforPager = getFragments();	
		if(state == LOADMORE || state == LOADMORE_GLOBAL_SEARCH_RESULT|| isOffline){
			if(this.pageAdapter != null)
				this.pageAdapter.clearFragments();
		}
		this.pageAdapter=new RecordsPageAdapter(getChildFragmentManager(),this.fragmentsforPager);
		pager.setAdapter(this.pageAdapter);
		pager.setOnPageChangeListener(this);
		if(getActivity().getIntent() !=null && getActivity().getIntent().getBooleanExtra("notification", false) && primaryTitileTextView!=null ){
			this.primaryTitileTextView.setText(Html.fromHtml(records.get(0).getPrimaryDisplay(null)));
		}
	}
	/**
	 * Starts the LOADMORE task directly, without the position and network checks in
	 * onPageScrolled.
	 */
	public void  loadMoreTaskRestart(){
		recordsTask = new ZCAsyncTask(this);
		MobileUtil.setShowLoading(false);
		disableActions();
		state = LOADMORE;
		recordsTask.execute();
	}
	/**
	 * Pages are tagged with their record, so the page view is found by tag; when it is not in the
	 * pager, no spinner is shown.
	 */
	private void showProgressBar() {
		View view = this.pager.findViewWithTag(records.get(pager.getCurrentItem()));
		if(view != null)
			view.findViewById(R.id.relativelayout_recsummaryprogress).setVisibility(View.VISIBLE);

	}
	/**
	 * Only the custom-action state (13) hides the page spinner here.
	 */
	private void dismissProgressBar() {
		if(state == 13){
			(this.pager.findViewWithTag(records.get(pager.getCurrentItem()))).findViewById(R.id.relativelayout_recsummaryprogress).setVisibility(View.GONE);
		}
	}
	/**
	 * Back key: an offline list with no records returns RESULT_OK and finishes. Otherwise the
	 * running task is cancelled; a box app started by this screen opens the dashboard (an
	 * individual app just finishes), a task-root non-box screen opens the app list in a new
	 * cleared task, and other cases cancel the visible page's task and return RESULT_CANCELED.
	 */
	public void onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(this.isOffline && records != null && records.size() == 0){
				Intent intent = new Intent();
				intent.putExtra("RECORDSSIZEZERO", true);
				getActivity().setResult(Activity.RESULT_OK);
				finish();
			}else{
				if(recordsTask != null){
					recordsTask.cancel(true);
				}
				if(!isAppStarted && MobileUtil.isZohoBoxApp(getActivity())){
					if(!MobileUtil.isIndividualMobileCreatorApp(getContext())){
					Intent intent = new Intent(getContext(), ZohoBoxDashBoardActivity.class);
					intent.putExtra("ZOHOUSER", zohoUser);
					startActivity(intent);
					finish();
					}else{
						finish();
					}
				}
				
				if(getActivity().isTaskRoot() && !MobileUtil.isZohoBoxApp(getContext())){
					Intent intent= new Intent(getContext(), AppListActivity.class);
					if (fragmentsforPager != null) {
						RecordsSummaryFragment recFrag = ((RecordsSummaryFragment) this.fragmentsforPager
								.get(pager.getCurrentItem()));
						recFrag.cancelTask();
					}
					intent.putExtra("notification", "true");
					intent.putExtra("GROUPPOSITION", 0);
					intent.putExtra("ZOHOUSER", zohoUser);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else{
					if(fragmentsforPager != null && this.pager!=null){
                        if(getActivity().getIntent().getBooleanExtra("OFFLINE_ENTRIES", false) && records != null && records.size() == 0){
                            Intent intent = new Intent();
                    intent.putExtra("RECORDSSIZEZERO", true);
                    getActivity().setResult(Activity.RESULT_OK);
                    finish();
                        }else{
                        	if(fragmentsforPager != null && this.pager != null){
        						RecordsSummaryFragment recFrag = (RecordsSummaryFragment)fragmentsforPager.get(pager.getCurrentItem());
        						recFrag.cancelTask();
        					}
        					getActivity().setResult(Activity.RESULT_CANCELED);
        					finish();
                        }
						RecordsSummaryFragment recFrag = (RecordsSummaryFragment)fragmentsforPager.get(pager.getCurrentItem());
						recFrag.cancelTask();
					}
					getActivity().setResult(Activity.RESULT_CANCELED);
					finish();
				}

			}
		}
	}

	@Override
	public void setProgressBarId(int progressBarId) {
		this.progressBarId = progressBarId;
	}

	@Override
	public int getProgressBarId() {
		return progressBarId;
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
	 * Only menu item 0 is toggled; the overflow stays usable while a task runs.
	 */
	private void disableActions(){
		this.menu.getItem(0).setEnabled(false);
	}
	private void enableActions(){
		this.menu.getItem(0).setEnabled(true);
	}

	/**
	 * Stored under the file name, replacing any earlier bitmap for it.
	 */
	public void setLoadedBitmap(String fileName, Bitmap bmp) {
		this.imagesLoaded.put(fileName, bmp);
	}

	public HashMap<String, Bitmap> getLoadedBitmaps() {
		return this.imagesLoaded;
	}

	/**
	 * Below API 12 the size is row bytes times height: a 100 by 50 ARGB_8888 bitmap gives 400 * 50
	 * = 20000 bytes, the same value getByteCount returns.
	 */
	@SuppressLint("NewApi") private int sizeOf(Bitmap data) {
		return  android.os.Build.VERSION.SDK_INT < 12 ? data.getRowBytes()*data.getHeight() :   data.getByteCount();       
	}
	/**
	 * Errors show the status text after its first comma ("1,Failed" shows "Failed"; with no comma
	 * the index is -1 and the whole status shows) and re-enable item 0. Success shows a
	 * non-cancelable message; tapping it rebuilds pages from the view, or finishes when no records
	 * remain, and MobileUtil dismisses it after the response's duration.
	 */
	private void displayAlertDialogForAction(String successMessage){
		if(response.isError()){
			final AlertDialog alertDialog =MobileUtil.showAlertDialog(getActivity(),response.getStatus().substring( response.getStatus().indexOf(",")+1) , "");
			TextView messageText = (TextView)alertDialog.findViewById(R.id.textViewDialogMessageOneBtn);
			messageText.setGravity(Gravity.CENTER);
			enableActions();
		}else{
			final AlertDialog alertDialog =MobileUtil.showAlertDialog(getActivity(),successMessage, "");
			TextView messageText = (TextView)alertDialog.findViewById(R.id.textViewDialogMessageOneBtn);
			messageText.setGravity(Gravity.CENTER);
			alertDialog.setCancelable(false);
			alertDialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					records = MobileUtil.getRecords(zcView);
					if(records.size()>0){
						pageAdapter.clearFragments();
						setAdapterForPager();
						enableActions();
						alertDialog.dismiss();
					}else{
						finish();
						alertDialog.dismiss();
					}
				}
			});
			MobileUtil.dismissAlertDialogForSuccessMsg(alertDialog, response.getActionsSuccessMessageDuration(), getActivity());
		}

	}
	//to open url
	private String openUrl(String openUrl){
		// Opens the URL in a new window with OPEN_URL_CODE as request code and returns the URL
		// unchanged; onActivityResult restores the saved component when it comes back.
		MobileUtil.openUrl(openUrl,(ZCActionBarActivity)getActivity(),zohoUser,"New window",OPEN_URL_CODE);
		return openUrl;
	}
	/**
	 * A state set here is used by the next task this fragment executes.
	 */
	void setState(int state) {
		this.state = state;
	}
	/**
	 * Open-url settings read by the OPEN_URL_CODE branches; they need to be set before a task runs
	 * in that state.
	 */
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
	void setOpenUrlContainsPage(boolean isOpenUrlContainsPage) {
		this.isOpenUrlContainsPage = isOpenUrlContainsPage;
	}
	boolean isOpenUrlContainsPage() {
		return isOpenUrlContainsPage;
	}
	/**
	 * Returns an animator that sets the layout's height to each value from start to end pixels;
	 * the caller starts it.
	 */
	private ValueAnimator slideAnimator(final LinearLayout layout, int start,
			int end) {

		ValueAnimator animator = ValueAnimator.ofInt(start, end);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// Update Height
				int value = (Integer) valueAnimator.getAnimatedValue();

				ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
				layoutParams.height = value;
				layout.setLayoutParams(layoutParams);
			}
		});
		return animator;
	}

	/**
	 * Creates a new loader dialog each time and keeps it in dialog. Its size is copied from the
	 * root layout's params after show(), once the dialog's views exist; back can cancel it,
	 * touching outside cannot.
	 */
	private void showActionProgressBar(String loaderText) {
		ContextThemeWrapper ctw = new ContextThemeWrapper( getContext(), R.style.ZohoCreatorTheme);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_action_loader, null);
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
		((TextView)dialog.findViewById(R.id.textViewLoadingProgressBar)).setText(loaderText);
		RelativeLayout relLayout = (RelativeLayout) dialog.findViewById(R.id.relLayoutActionLoader);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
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
	 * Sets a factory on the activity's inflater that gives menu item views and plain TextViews a
	 * bundled font, applied in a posted runnable after inflation. A failed creation returns null
	 * so normal inflation proceeds. LayoutInflater.setFactory throws IllegalStateException when a
	 * factory is already set.
	 */
	private void setMenuTextStyle(){		
		getActivity().getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override 
			public View onCreateView(final String name, final Context context, final AttributeSet attrs) {
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView") || name.equalsIgnoreCase("TextView")) { 
					try { 
						final View view = LayoutInflater.from(context).createView(name, null, attrs);
						new Handler().post(new Runnable() { 
							@Override public void run() {
								((TextView) view).setTypeface(Typeface.createFromAsset(getActivity().getAssets(),  "proximanova/ProximaNova-Regular.otf"));
							} });
						return view; 
					} catch (InflateException | ClassNotFoundException e) { } 
				} 
				return null; 
			}});

	}



	//to perform action on pressing menu key
	public void onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key opens the view-summary overflow item.
		if (keyCode == KeyEvent.KEYCODE_MENU) {	
			menu.performIdentifierAction(R.id.action_overflow_view_summary,0);
		}
	}


	/**
	 * Non-box apps send ids below 1000 to custom actions by index, and fixed ids to print, cancel,
	 * select, edit, delete and duplicate. Box apps map any non-overflow item back to a navigation
	 * action by its order. Home calls onBackPressed and then still goes through the same matching.
	 */
	@SuppressLint("NewApi") @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home)
		{
			onBackPressed();
		}
		if (!MobileUtil.isZohoBoxApp(getContext())) {
			// Custom action: the position is saved, state 13 is set and the task sends the chosen
			// action for the visible record.
			if (item.getItemId() < 1000) {
				this.currentEditRecordPosition = pager.getCurrentItem();
				state = 13;
				this.zcView = ZOHOCreator.getCurrentView();
				List<ZCAction> listCustomActions = this.zcView
						.getRecordCustomActions();
				customActionID = listCustomActions.get(
						item.getItemId()).getCustomActionId();
				ZCAsyncTask customActionTask = new ZCAsyncTask(this);
				disableActions();
				showProgressBar();
				customActionTask.execute();
				return super.onOptionsItemSelected(item);
			} else {

				switch (item.getItemId()) {
				// Prints only the visible page's table, at A4 size, through a
				// ZCPrintDocumentAdapter.
				case PRINT:
					PrintManager printManager = (PrintManager) getActivity()
							.getSystemService(Context.PRINT_SERVICE);
					String jobName = getString(R.string.app_name_zoho_creator)
							+ '\n';
					PrintAttributes.Builder attributesBuilder = new PrintAttributes.Builder();
					attributesBuilder
							.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
					TableLayout table = (TableLayout) this.pager.findViewWithTag(records.get(pager.getCurrentItem()))
							.findViewById(R.id.tablelayout);
					List<TableLayout> tableList = new ArrayList<TableLayout>();
					tableList.add(table);
					printManager.print(jobName, new ZCPrintDocumentAdapter(
							getActivity(), tableList), attributesBuilder
							.build());
					break;
				case R.id.action_cancel:
					getActivity().setResult(Activity.RESULT_CANCELED);
					finish();
					break;

				// CRM selection stores the choice at the current page on the shared ZCRecordValue
				// and returns RESULT_OK.
				case R.id.action_select:
					ZCRecordValue recValue = ((ZCRecordValue) MobileUtil
							.getUserObject("ZCRECORDVALUE"));
					recValue.setChoiceValue((ZCChoice) recValue.getChoices()
							.get(pager.getCurrentItem()));
					getActivity().setResult(Activity.RESULT_OK);
					finish();
					break;


				case R.id.action_edit:
					Intent intent = new Intent(getActivity(), FormActivity.class);
					currentEditRecordPosition = pager.getCurrentItem();
					ZCRecord currentEditRecord = records
							.get(currentEditRecordPosition);
					// Offline entries open the form with the offline extras and the record's sync
					// status. Online edits target either the subform row, with the field marked
					// with the row position and stored as TEMPSUBFORMFIELD, or the full record
					// after RecordsSummaryFragment.cancelAllImageFillingTask().
					if (getActivity().getIntent().getBooleanExtra(
							"OFFLINE_ENTRIES", false)) {
						intent.putExtra("TOCONSTRUCTCOMP", getActivity()
								.getIntent().getStringExtra("TOCONSTRUCTCOMP"));
						intent.putExtra("recordposition",
								currentEditRecordPosition);
						intent.putExtra("RECORDLINKID",
								(long) getRecordIdsForAction().get(0));
						intent.putExtra("OFFLINE_ENTRY_EDIT", true);
						intent.putExtra("IS_OFFLINE_ENTRIES_UNSYNCED",
								getActivity()
										.getIntent()
										.getExtras()
										.getBoolean(
												"IS_OFFLINE_ENTRIES_UNSYNCED",
												false));
						intent.putExtra("COMPCOMPLETELINK", getActivity()
								.getIntent().getExtras()
								.getString("COMPCOMPLETELINK", ""));
						intent.putExtra("RECORDSTATUS",
								currentEditRecord.getSyncStatus());
						startActivityForResult(intent,
								REQUEST_CODE_OFFLINE_EDITRECORD);
					} else {
						intent.putExtra("recordposition",
								currentEditRecordPosition);
						intent.putExtra("RECORDLINKID",
								(long) getRecordIdsForAction().get(0));
						intent.putExtra("FORM_ENTRY_TYPE", 3);
						if (getActivity().getIntent().getBooleanExtra(
								"SubFormedit", false)) {
							SUBFormRecordListingActivity.subFormRecordListingStateModified = true;
							ZCField subFormField = (ZCField) MobileUtil
									.getUserObject("BASESUBFORMFIELD");
							for (int i = 0; i < subFormField.getSubForm()
									.getFields().size(); i++) {
							}
							subFormField
									.setSubFormEntryPosition(currentEditRecordPosition);
							MobileUtil.setUserObject("TEMPSUBFORMFIELD",
									subFormField);
							ZOHOCreator.setCurrentSubForm(subFormField
									.getSubForm(currentEditRecord));
							startActivityForResult(intent,
									REQUEST_CODE_SUBFORM_EDIT_RECORD);
						} else {
							intent.putExtra("ISFORMSUBFORM", false);
							RecordsSummaryFragment.cancelAllImageFillingTask();
							startActivityForResult(intent, REQUEST_CODE_EDITRECORD);
						}
					}
					break;
				case R.id.action_delete:
					flagAction = 1;
					// A subform with an on-delete-row handler runs it through the ON_DELETE_ROW
					// task; without one the row is removed at once. Other records ask for
					// confirmation and then run DELETE, showing the loader only when online.
					if (getActivity().getIntent().getBooleanExtra("SubFormedit", false)) {
						SUBFormRecordListingActivity.subFormRecordListingStateModified = true;
						ZCField zcField = (ZCField) MobileUtil.getUserObject("BASESUBFORMFIELD");
						if(zcField.isOnDeleteRowExists()){
							ZCAsyncTask deleteTask = new ZCAsyncTask(this);
							state = ON_DELETE_ROW;
							showProgressBar();
							deleteTask.execute();
						}else{
							zcField.removeSubFormEntry(pager.getCurrentItem());
							records.remove(pager.getCurrentItem());
							pageAdapter.clearFragments();
							setAdapterForPager();
							if (records.size() == 0) {
								finish();
							}
						}
					} else {
						final AlertDialog alertDialog = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(getActivity(),
								"",getResources().getString(R.string.do_u_want_to_delete_this_record),getResources().getString(R.string.ok));
						(alertDialog.findViewById(R.id.containerpositivebtnDialogMessage)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								recordsTask=new ZCAsyncTask(SummaryFragment.this);
								SummaryFragment.this.setShowCrouton(true);
								state=DELETE;
								if(isNetworkAvailable()){
									showActionProgressBar(getResources().getString(R.string.deleting));
									disableActions();
								}
								recordsTask.execute();
								alertDialog.dismiss();
							}
						});
						TextView messageView = (TextView)alertDialog.findViewById(R.id.textViewDialogMessage);
					}
					break;
				case DUPLICATE:
					flagAction = 1;
					// Duplicate also asks first; on OK the task runs even offline, just without
					// the loader.
					final AlertDialog alertDialog = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(getActivity(),
							"",getResources().getString(R.string.do_u_want_to_duplicate_this_record),getResources().getString(R.string.ok));
					alertDialog.findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							recordsTask=new ZCAsyncTask(SummaryFragment.this);
							setShowCrouton(true);
							state=DUPLICATE;
							if(isNetworkAvailable()){
								showActionProgressBar(getResources().getString(R.string.duplicating));
								disableActions();
							}
							recordsTask.execute();
							alertDialog.dismiss();
						}
					});
					TextView messageView = (TextView)alertDialog.findViewById(R.id.textViewDialogMessage);
					break;
				default:
					return super.onOptionsItemSelected(item);
				}
			}
		} else if (item.getItemId() != R.id.action_overflow_formlisting) {
			// The order carries the action index as set up in addMenuOptions: with reveal-first,
			// order 2 is action 2; without it, order 2 is action 1.
			ZCRecordAction navigationMenuAction = null;
			this.records = getRecords(this.zcView);
			if (this.records.size() > 0
					&& this.records.size() > recordPosition) {
				if (this.records.get(recordPosition)
						.getNavigationMenuActionInSummary() != null) {
					navigationMenuAction = this.records.get(recordPosition)
							.getNavigationMenuActionInSummary();
				}
			}
			ZCAction action;
			if (navigationMenuAction.isRevealFirstAction()) {
				action = navigationMenuAction.getActions().get(
						item.getOrder());
			}
			else {
				action = navigationMenuAction.getActions().get(
						item.getOrder() - 1);
			}
			return executeAction(action);
		}

		return true;
	}
	
	/**
	 * Returns the visible record's id, or an empty list when there are no records or the pager is
	 * on the trailing load-more page (page 5 with 5 records).
	 */
	private List<Long> getRecordIdsForAction() {
		List<Long> recordIDs = new ArrayList<Long>();
		if(records.size()>0 && records.size()>pager.getCurrentItem()){
			ZCRecord zcRecord = records.get(pager.getCurrentItem());
			recordIDs.add(zcRecord.getRecordId());
		}
		return recordIDs;
	}
	/**
	 * Expects the current page to hold a record; supplies the id for the ON_DELETE_ROW call.
	 */
	private long getSubFormRecordId() {
		int currentPosition = pager.getCurrentItem();
		ZCRecord zcRecord=records.get(currentPosition);
		return zcRecord.getRecordId();
	}
	/**
	 * Never returns null: an empty list when zcView is null, otherwise MobileUtil's list for the
	 * view.
	 */
	public List<ZCRecord> getRecords(ZCView zcView) {
		List<ZCRecord> zcRecords = new ArrayList<ZCRecord>();
		if(zcView != null)
			zcRecords = MobileUtil.getRecords(zcView);
		return zcRecords;
	}

	DownloadManager getDownloadManager(){
		return this.downloadManager;
	}

	/**
	 * Runs one navigation or menu action for the visible record. Edit, delete and duplicate follow
	 * the same steps as the matching menu items, and delete and duplicate also set RESULT_OK on
	 * confirm; these return true. Any other type goes to MobileUtil.executeAction with the current
	 * position and view, and false is returned.
	 */
	public boolean executeAction(ZCAction action) {
		if (action.getType() == ActionType.EDIT) {
			// Edit goes ahead only when MobileUtil.checkAppPermission passes; true is returned
			// either way.
			if (MobileUtil.checkAppPermission(getActivity(), 126, 2)) {
				Intent intent = new Intent(getActivity(), FormActivity.class);
				currentEditRecordPosition = pager.getCurrentItem();
				ZCRecord currentEditRecord = records
						.get(currentEditRecordPosition);
				if (getActivity().getIntent().getBooleanExtra(
						"OFFLINE_ENTRIES", false)) {
					intent.putExtra("TOCONSTRUCTCOMP", getActivity()
							.getIntent().getStringExtra("TOCONSTRUCTCOMP"));
					intent.putExtra("recordposition",
							currentEditRecordPosition);
					intent.putExtra("RECORDLINKID",
							(long) getRecordIdsForAction().get(0));
					intent.putExtra("OFFLINE_ENTRY_EDIT", true);
					intent.putExtra("IS_OFFLINE_ENTRIES_UNSYNCED",
							getActivity()
									.getIntent()
									.getExtras()
									.getBoolean(
											"IS_OFFLINE_ENTRIES_UNSYNCED",
											false));
					intent.putExtra("COMPCOMPLETELINK", getActivity()
							.getIntent().getExtras()
							.getString("COMPCOMPLETELINK", ""));
					intent.putExtra("RECORDSTATUS",
							currentEditRecord.getSyncStatus());
				} else {
					intent.putExtra("recordposition",
							currentEditRecordPosition);
					intent.putExtra("RECORDLINKID",
							(long) getRecordIdsForAction().get(0));
					intent.putExtra("FORM_ENTRY_TYPE", 3);
					if (getActivity().getIntent().getBooleanExtra(
							"SubFormedit", false)) {
						SUBFormRecordListingActivity.subFormRecordListingStateModified = true;
						ZCField subFormField = (ZCField) MobileUtil
								.getUserObject("BASESUBFORMFIELD");
						for (int i = 0; i < subFormField.getSubForm()
								.getFields().size(); i++) {
						}
						subFormField
								.setSubFormEntryPosition(currentEditRecordPosition);
						MobileUtil.setUserObject("TEMPSUBFORMFIELD",
								subFormField);
						ZOHOCreator.setCurrentSubForm(subFormField
								.getSubForm(currentEditRecord));
						startActivityForResult(intent,
								REQUEST_CODE_SUBFORM_EDIT_RECORD);
					} else {
						intent.putExtra("ISFORMSUBFORM", false);
						startActivityForResult(intent, REQUEST_CODE_EDITRECORD);
					}
				}
			}
			return true;
		} else if (action.getType() == ActionType.DELETE) {
			flagAction = 1;
			if (getActivity().getIntent().getBooleanExtra("SubFormedit", false)) {
				SUBFormRecordListingActivity.subFormRecordListingStateModified = true;
				ZCField zcField = (ZCField) MobileUtil
						.getUserObject("BASESUBFORMFIELD");
				if (zcField.isOnDeleteRowExists()) {
					ZCAsyncTask deleteTask = new ZCAsyncTask(this);
					state = ON_DELETE_ROW;
					showProgressBar();
					deleteTask.execute();
				} else {
					zcField.removeSubFormEntry(pager.getCurrentItem());
					records.remove(pager.getCurrentItem());
					pageAdapter.clearFragments();
					setAdapterForPager();
					if (records.size() == 0) {
						finish();
					}
				}
			} else {
				final AlertDialog alertDialog = MobileUtil
						.showAlertDialogWithPositiveAndNegativeButtons(
								getActivity(), "", getResources().getString(
										R.string.do_u_want_to_delete_this_record),
										getResources().getString(R.string.ok));
				(alertDialog.findViewById(R.id.containerpositivebtnDialogMessage))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								getActivity().setResult(Activity.RESULT_OK);
								recordsTask = new ZCAsyncTask(
										SummaryFragment.this);
								SummaryFragment.this.setShowCrouton(true);
								state = DELETE;
								if (isNetworkAvailable()) {
									showActionProgressBar(getResources().getString(
											R.string.deleting));
									MobileUtil.setLoaderType(999);
									disableActions();
								}
								recordsTask.execute();
								alertDialog.dismiss();
							}
						});
				TextView messageView = (TextView) alertDialog
						.findViewById(R.id.textViewDialogMessage);
			}
			return true;

		} else if (action.getType() == ActionType.DUPLICATE) {
			flagAction = 1;
			final AlertDialog alertDialog = MobileUtil
					.showAlertDialogWithPositiveAndNegativeButtons(getActivity(), "",
							getResources().getString(
									R.string.do_u_want_to_duplicate_this_record),
									getResources().getString(R.string.ok));
			alertDialog.findViewById(R.id.containerpositivebtnDialogMessage)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							getActivity().setResult(Activity.RESULT_OK);
							recordsTask = new ZCAsyncTask(SummaryFragment.this);
							setShowCrouton(true);
							state = DUPLICATE;
							if (isNetworkAvailable()) {
								showActionProgressBar(getResources().getString(
										R.string.duplicating));
								MobileUtil.setLoaderType(999);
								disableActions();
							}
							recordsTask.execute();
							alertDialog.dismiss();
						}
					});
			TextView messageView = (TextView) alertDialog
					.findViewById(R.id.textViewDialogMessage);
			return true;
		} else {
			currentEditRecordPosition = pager.getCurrentItem();
			int groupStartPosition=-1,groupEndPosition=-1;
			if(zcView.isGrouped()){
				HashMap<String,Long> groupObj=new HashMap<String,Long>();
				HashMap<Integer, String> groupPositionHashMap = MobileUtil.getGroupPostionHashMap();
				if(groupPositionHashMap!=null){
					if(currentEditRecordPosition<groupPositionHashMap.size()){
						String[] token = (groupPositionHashMap.get(currentEditRecordPosition)).split("##");
						groupStartPosition=Integer.parseInt(token[0]);
						groupEndPosition=Integer.parseInt(token[1]);
					}
				}
			}
			MobileUtil.executeAction(getActivity(), action, currentEditRecordPosition,
					-1, -1, null, zcView, false);
		}
		return false;


	}
	/**
	 * Cancels the visible page's task when the pager is on one of its fragments and clears the
	 * notification flags; it does not finish the activity.
	 */
	public void onBackPressed() {
		if (fragmentsforPager != null && pager != null) {
			if(pager.getCurrentItem() < fragmentsforPager.size()){
				RecordsSummaryFragment recFrag = (RecordsSummaryFragment) this.fragmentsforPager
						.get(pager.getCurrentItem());
				if(recFrag != null)
					recFrag.cancelTask();
			}
		}
		if(ZOHOCreator.isNotificationTriggered()) {
			ZOHOCreator.setNotificationTriggered(false);
		}
		MobileUtil.setNotificationFlow(false);
	}
	/**
	 * Saves the page and runs the UPDATE_SWITCH task for the record at recordPosition.
	 */
	public void executeUpdateAction() {
		this.currentEditRecordPosition = pager.getCurrentItem();
		this.state = UPDATE_SWITCH;
		recordsTask = new ZCAsyncTask(this);
		recordsTask.execute();
	}

	public void setRecordPosition(int recordPosition){
		this.recordPosition = recordPosition;
	}

	/**
	 * Reapplies the system configuration when it differs from the app's, and makes this screen's
	 * view the shared current view again after other screens.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(MobileUtil.isAppConfigurationDifferentFromSystem(getActivity())){
			onConfigurationChanged(Resources.getSystem().getConfiguration());
		}
		ZOHOCreator.setCurrentView(this.zcView);
	}

	/**
	 * Half the screen width minus 20 dp: 1080 px wide at density 3 gives 540 - 60 = 480.
	 */
	int getDisplayMetrics(){

		return (metrics.widthPixels/2) - (int)(20*scale);
	}

	/**
	 * The id sent by the state 13 task; onOptionsItemSelected also sets it directly.
	 */
	public void setCustomId(long customActionId )	{
		this.customActionID = customActionId;
	}

	/**
	 * Adds only non-null keys and bitmaps not yet cached; an existing key keeps its first bitmap.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null && key != null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}	
	public Bitmap getBitmapFromMemCache(String key) {

		return mMemoryCache.get(key);
	}
	public static LruCache<String, Bitmap> getCacheBitmaps(){
		return mMemoryCache;
	}

	/**
	 * Total size in kilobytes, as weighed by the cache's sizeOf.
	 */
	public int getCacheSize(){
		return mMemoryCache.size();
	}

	public void setCurrentTab(int tab){
		this.currentTab = tab;
	}
	public int getCurrentTab(){
		return this.currentTab;
	}
	public ZCView getZCView(){
		return this.zcView;
	}
	public RecordsPageAdapter getPageAdapter(){
		return this.pageAdapter;
	}

	public boolean getIsSubformRecordSummary(){
		return isSubFormRecordSummary;
	}

	/**
	 * A font-scale change re-attaches the same adapter so the pager lays its pages out again,
	 * keeps the current page and rebuilds the menu; other changes only update the display metrics.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MobileUtil.changeDisplayMetricsForConfiguration(getActivity(),newConfig);
		float currentFontScale = Settings.System.getFloat(getActivity().getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
		if (currentFontScale != activityFontScale) {
			activityFontScale = currentFontScale;
			if (pageAdapter != null && pager != null) {
				int currentPagePosition = pager.getCurrentItem();
				pager.setAdapter(pageAdapter);
				pager.setCurrentItem(currentPagePosition);
			}
			getActivity().invalidateOptionsMenu();
		}
	}
	public void setOpenUrlOtherAppRequestCode(int requestCode) {
		this.openUrlOtherAppRequestCode = requestCode;
	}

	public void setOpenUrlOtherAppWindowType(String openUrlWindowType) {
		this.openUrlOtherAppWindowType = openUrlWindowType;
	}
	private boolean isOpenRecSummary=false;
	public void setIsOpenRecordSummary(boolean isOpenRecSummary){
		this.isOpenRecSummary=isOpenRecSummary;
	}

	/**
	 * onCreateView calls this when a component is current; the theme colour is saved only when an
	 * application is current.
	 */
	public void storeCurrentComponentDetailsForOpenUrl(){
		this.currentComponentBeforeOpenUrl = ZOHOCreator.getCurrentComponent();
		ZCApplication zcApplication = ZOHOCreator.getCurrentApplication();
		if (zcApplication != null)
			themeColorBeforeOpenUrl = zcApplication.getThemeColor();
	}
	/**
	 * Puts back the saved component, this screen's view and the saved theme colour; each is
	 * skipped when its value or the application is null.
	 */
	public void restoreCurrentComponentAfterOpenUrl(){
		if(currentComponentBeforeOpenUrl != null){
			ZOHOCreator.setCurrentComponent(currentComponentBeforeOpenUrl);
		}
		if(zcView != null){
			ZOHOCreator.setCurrentView(zcView);

		}
		if (ZOHOCreator.getCurrentApplication() != null) {
			ZOHOCreator.getCurrentApplication().setThemeColor(themeColorBeforeOpenUrl);
		}
	}
	/**
	 * The toolbar's back or cancel area calls onBackPressed; a null toolbar is ignored.
	 */
	public void setListenerForToolbarButtons(Toolbar mToolbar) {
		if(mToolbar != null){
			RelativeLayout cancelLayout = (RelativeLayout) mToolbar.findViewById(R.id.backCancelActionLayout);
			cancelLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	public View getFragmentView(){
		return this.summaryFragmentView;
	}

}
