/*
 * Shows the sections and components of one application as a list with a search header, and opens
 * the component a row, notification or incoming link points at. onCreate picks the application
 * from an intent extra, saved state or a link Uri, then starts a ZCAsyncTask built with this
 * activity: doInBackground fetches the sections and onPostExecute decides whether to build the
 * list, open a component, report the link, or move to the login or app list screen. mapPosition is
 * shared state between list building, search filtering and row clicks, so every change of adapter
 * content must renumber it the same way. Pull to refresh, network changes seen in onResume and
 * flags left by other screens start new loads through the same task path.
 */
package com.zoho.zohobox;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.agimind.widget.SlideHolder;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;
import com.zoho.zohobox.SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Acts as its own search query listener, task invoker and pull-to-refresh listener, so all three
 * callbacks run on this activity's fields.
 */
public class SectionListActivity extends ZCActionBarActivity implements SearchView.OnQueryTextListener, ZCTaskInvoker, OnRefreshListener {
	
	/**
	 * Value that setState stores in state when it is given the string LINK_NAME_ERROR.
	 */
	public static final int LINK_NAME_ERROR = 1;
	/**
	 * threadState mode in which doInBackground only submits urlString instead of loading sections;
	 * onPostExecute then builds the list if sections existed but the linked component was missing,
	 * and otherwise goes to the app list.
	 */
	private static final int UNSUPPORTEDLINKSUBMIT = 2;

	/**
	 * Maps adapter positions to components, counting one slot for each section header row before
	 * its components; section header slots have no key. Example: sections A (2 components) and B
	 * (1) give header A at 0, A's components at 1 and 2, header B at 3, B's component at 4.
	 */
	private HashMap<Integer, ZCComponent> mapPosition = new HashMap<Integer, ZCComponent>();
	/**
	 * Starts as ZOHOCreator's current application; onCreate may replace it with an intent extra or
	 * with the application named in a link.
	 */
	private ZCApplication zcApplication = ZOHOCreator.getCurrentApplication();
	/**
	 * Full section list, hidden and empty sections included; every display path filters it through
	 * removehiddenSections first.
	 */
	private List<ZCSection> zcSections = new ArrayList<ZCSection>();
	/**
	 * Taken from the intent and handed on to every component screen opened from here;
	 * groupPosition also chooses the options menu and the drawer setup.
	 */
	private int groupPosition = 0, childPosition = 0;
	/**
	 * True when onCreate restored sections from a bundle, which makes the next doInBackground skip
	 * fetching; each doInBackground run sets it back to false.
	 */
	private boolean isSavedinstanceState = false;
	private ZOHOUser zohoUser = null;
	private ListView sectionlistview = null;
	private ProximaNovaEditText editTxtSearch = null;
	private SectionArrayAdapter sectionarrayadapter = null;
	private List<ZCSection> zcSectionsSearchList = null;
	/**
	 * Last text typed in the search box; clearFocusForSearchEditText uses its length to keep the
	 * box left-aligned with cancel shown while a query is active.
	 */
	private String searchedString = "";
	private View searchHeaderLayout;
	private TextView textViewCancel;
	private LinearLayout noResultsFoundLayout, searchResultLayout;
	private int state = 0;
	/**
	 * Set by updateSectionFiles while a refresh load runs; buildSectionsView reads it to reset and
	 * re-enable the search box, then clears it.
	 */
	private boolean isPullToRefreshRunning = false;
	private boolean isShowCrouton = false;
	private boolean doSync = false;
	/**
	 * Network state at the start of the last load; onResume compares it with the current state to
	 * decide whether to reload.
	 */
	private boolean isNetworkAvailableOnstart = true;
	/**
	 * True when a component named by remfragment is to be opened after the load instead of only
	 * showing the list; it also keeps the standalone menu from being inflated.
	 */
	private boolean loadComponent = false;
	/**
	 * Component reference from a link or from the login flow, such as Form:name, View:name,
	 * Report:name or a plain link name, optionally followed by a question mark and a query.
	 */
	private String remfragment = null;
	private String appOwner = "";
	private String appLinkName = "";
	/**
	 * Set when ZOHOCreator.getZohoUser returns null; doInBackground then loads nothing and
	 * onPostExecute sends the user to login.
	 */
	private boolean isAuthtokenNull = false;
	private boolean isFromLink = false;
	private boolean isHttps = false;
	private boolean isZohoCreator = false;
	/**
	 * Either NORMAL or UNSUPPORTEDLINKSUBMIT; onPostExecute puts it back to 1 after a report run.
	 */
	private int threadState = NORMAL;
	private static final int NORMAL = 1;
	private int paramSize = 0;
	/**
	 * Set when sections loaded but the linked component was not among them, so that the report run
	 * that follows builds the list instead of leaving.
	 */
	private boolean doesSectionExistsCompNotObtained = false;
	/**
	 * Full text of the incoming Uri; it is what gets submitted as an unsupported link.
	 */
	private String urlString = "";
	/**
	 * Together with actionVisibility, read by onPrepareOptionsMenu to enable and show the global
	 * search and settings items.
	 */
	private boolean actionMenuEnabled = true;
	/**
	 * Set when the application has no owner or link name; onPostExecute then goes straight to the
	 * app list.
	 */
	private boolean isAppDetailsEmpty = false;
	/**
	 * Set when intent extras show a return from the login flow; it is only used in the report text
	 * built by doInBackground.
	 */
	private boolean isAgainFromLogin = false;
	private boolean actionVisibility = false;

	private ProximaNovaTextView titleTextView = null;
	private ScrollView sectionListEmpty;
	private int progressBarId, reloadPageId;
	/**
	 * Latest load task; menu actions other than global search and onQueryTextChange act only when
	 * its status is FINISHED.
	 */
	private ZCAsyncTask appTask;
	private static final int REQUEST_NOTIFY_SELECT = 999;
	private PullToRefreshLayout sectionsPullToRefreshLayout;
	private SlideHolder mSlideHolder;
	/**
	 * Kept from onCreateOptionsMenu so disableActions, enableActions and changeActionVisibility
	 * can change its items; it is null until the menu is created, which all three check.
	 */
	private Menu menu;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MobileUtil.setUserObject("IS_BACK_FROM_SECTION", true);
		// The application extra replaces the default only when present.
		if(getIntent().getParcelableExtra("ZCAPPLICATION") != null){
			zcApplication = getIntent().getParcelableExtra("ZCAPPLICATION");
		}
		zohoUser = (ZOHOUser)getIntent().getParcelableExtra("ZOHOUSER");
		
		// On recreation the saved sections and user are put back and ZOHOCreator's globals that
		// later code reads are set again: current application, section list, files directory and
		// both helpers.
		if (savedInstanceState != null)
		{
			isSavedinstanceState = true;
			zcSections = savedInstanceState.getParcelableArrayList("ZCSECTIONSLIST");
			zohoUser = savedInstanceState.getParcelable("ZOHOUSER");
			ZOHOCreator.setCurrentApplication(zcApplication);
			ZOHOCreator.setCurrentSectionList(zcSections);
			ZOHOCreator.setUserProperty("FILES_DIR_PATH", getFilesDir().getPath().toString());
			ZOHOCreator.setFileHelper(new FileHelperImpl());
			ZOHOCreator.setRecordsDBHelper(new RecordsDBHelper(this));
		}
		// The records helper is created whenever it is missing, whether or not state was restored.
		if(ZOHOCreator.getRecordDBHelper() == null){
			ZOHOCreator.setRecordsDBHelper(new RecordsDBHelper(this));
		}
		groupPosition = getIntent().getIntExtra("GROUPPOSITION", 0);
		childPosition = getIntent().getIntExtra("CHILDPOSITION", 0);
		setContentView(R.layout.activity_section);
		sectionListEmpty = (ScrollView) findViewById(R.id.listSecempty);
		noResultsFoundLayout = (LinearLayout) findViewById(R.id.listAppNoResultsFound);

		titleTextView = (ProximaNovaTextView) findViewById(R.id.actionBarTitle);
		titleTextView.setSelected(true);
		titleTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		if(zcApplication != null && zcApplication.getAppName() != null){
			titleTextView.setText(Html.fromHtml(zcApplication.getAppName()));
		}
		
		mSlideHolder = MobileUtil.getHamburger(this, R.id.toolbar, R.id.drawer_layout_section_activity, zohoUser, groupPosition, null);
		setReloadPageId(R.id.networkerrorlayout);
		setProgressBarId(R.id.relativelayout_progressbar);
		sectionlistview = (ListView) findViewById(R.id.section_listheader);
		// The search box is a ListView header view, so every ListView position is one higher than
		// the matching adapter position and mapPosition key.
		searchHeaderLayout = getLayoutInflater().inflate(R.layout.search_textview, null);
		sectionlistview.addHeaderView(searchHeaderLayout);
		((LinearLayout) searchHeaderLayout.findViewById(R.id.searchDivider)).setVisibility(View.VISIBLE);
		editTxtSearch = (ProximaNovaEditText) searchHeaderLayout.findViewById(R.id.edittextSearch);
		textViewCancel = (TextView) searchHeaderLayout.findViewById(R.id.textViewSearchCancel);
		searchResultLayout = (LinearLayout) searchHeaderLayout.findViewById(R.id.searchResultLayout);
		SoftKeyboardHandledLinearLayout mainView = (SoftKeyboardHandledLinearLayout) findViewById(R.id.softKeyBoardHandelerLayout);
		mainView.setOnSoftKeyboardVisibilityChangeListener(new SoftKeyboardVisibilityChangeListener() {

			public void onSoftKeyboardShow() {
			}

			// When the keyboard hides, focus moves to the list container and the search box's look
			// is reset to match whether a query is active.
			public void onSoftKeyboardHide() {
				findViewById(R.id.sectionListingLayout).requestFocus();
				clearFocusForSearchEditText();
			}
		});
		
		sectionsPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayoutSeclisting);
		// Every child of the layout can start a pull, which calls onRefreshStarted on this
		// activity.
		ActionBarPullToRefresh.from(this)
        .allChildrenArePullable()
        .listener(this)
        .setup(sectionsPullToRefreshLayout);
		
		// Extras left by the login flow; each one that is present also sets isAgainFromLogin, and
		// a non-empty REMFRAGMENT means a component is to be opened after the load.
		remfragment = getIntent().getStringExtra("REMFRAGMENT");
		if (remfragment != null && remfragment.length() != 0)
		{
			loadComponent = true;
			isAgainFromLogin = true;
		}
		if (getIntent().getBooleanExtra("GETAUTHTOKENFROMSECTIONLIST", false))
		{
			isFromLink = true;
			isAgainFromLogin = true;
		}
		if (getIntent().getBooleanExtra("ISHTTPS", false))
		{
			isHttps = true;
			isAgainFromLogin = true;
		}
		if (getIntent().getBooleanExtra("ISZOHOCREATOR", false))
		{
			isZohoCreator = true;
			isAgainFromLogin = true;
		}

		Uri data = getIntent().getData();
		// The link path runs when a Uri came in or no application is known; otherwise the else
		// branch at the end simply loads the current application.
		if (zcApplication == null || data != null)
		{
			if (data != null)
			{
				String scheme = data.getScheme();
				/**
				 * deeplink and https urls both have the form
				 * "scheme://host/firstlevelpathsegment/other url segment"
				 */

				String authority = data.getHost();
				remfragment = data.getFragment();
				urlString = data.toString();
				// http and https links set isHttps; any other scheme, a null one included, is
				// treated as the app's own link scheme.
				if (scheme != null && (scheme.equals("https") || scheme.equals("http")))
				{
					isHttps = true;
				}
				else
				{
					isZohoCreator = true;
				}

				// Path segments are expected to start with the application owner and the
				// application link name.
				List<String> params = data.getPathSegments();
				if (params != null && params.size() > 0)
				{
					paramSize = params.size();
					// Fewer than two segments, or an empty first or second segment, makes the link
					// unusable as an owner and application pair.
					if (paramSize < 2 || params.get(0) == null || params.get(1) == null || params.get(1).length() <= 0 || params.get(0).length() <= 0)
					{
						// A confirmuser.do link names the application inside its redirectUrl
						// parameter instead of its path.
						if (paramSize == 1 && params.get(0).equalsIgnoreCase("confirmuser.do") && data.getQueryParameter("redirectUrl") != null)
						{
							String key = data.getQueryParameter("redirectUrl");
							if (key.contains("creator.zoho.com/"))
							{
								// Owner and application are read from the text after
								// creator.zoho.com/. Example: a redirect ending in
								// creator.zoho.com/owner1/app1/x gives subString owner1/app1/x, so
								// owner1 and app1.
								String subString = key.substring(key.indexOf("creator.zoho.com") + "creator.zoho.com/".length());
								if (subString.length() > 0 && subString.contains("/"))
								{
									String[] stringArray = subString.split("/", -1);
									appOwner = stringArray[0];
									appLinkName = stringArray[1];
									ZOHOCreator.setCurrentApplication(appOwner, appLinkName, appLinkName);
									zcApplication = ZOHOCreator.getCurrentApplication();
									appTask = new ZCAsyncTask(this);
									appTask.execute();
								}
								else
								{
									// A redirect without an owner and application part is reported
									// as an unsupported link.
									setThreadStateAndExecute();
								}
							}
							else
							{
								setThreadStateAndExecute();
							}
						}
						else if (paramSize > 0)
						{
							// Only these two exact mobile root links go to the app list; any other
							// single-segment link is reported as unsupported.
							if (urlString.equals("zohocreator://creator.zoho.com/m") || urlString.equals("zohocreator://creator.zoho.com/mobile"))
							{
								Intent intent = new Intent(getContext(), AppListActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Bundle bundle = new Bundle();
								bundle.putParcelable("ZOHOUSER", zohoUser);
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							}
							else
							{
								setThreadStateAndExecute();
							}
						}
						else
						{
							Intent intent = new Intent(getContext(), AppListActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Bundle bundle = new Bundle();
							bundle.putParcelable("ZOHOUSER", zohoUser);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}
					}
					else
					{
						// A valid link: the first two segments become the owner and the
						// application link name.
						appOwner = params.get(0);
						appLinkName = params.get(1);
						// The dashboard link opens the app list instead of an application.
						if (appOwner.equals("userhome") && appLinkName.equals("dashboard"))
						{
							Intent intent = new Intent(getContext(), AppListActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Bundle bundle = new Bundle();
							bundle.putParcelable("ZOHOUSER", zohoUser);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}
						else
						{
							// The link name is shown as the title while the real application name
							// is still unknown.
							titleTextView.setText(Html.fromHtml(appLinkName));

							// With four or more segments of a perma or embed kind, segment three
							// is the component link name and a query comes from the Uri query or
							// from a fifth segment containing an equals sign. Example:
							// owner1/app1/form-perma/Add_Item/a=1 with no Uri query gives
							// Add_Item?a=1.
							if (params.size() >= 4)
							{
								if (params.get(2).equalsIgnoreCase("form-perma") || params.get(2).equalsIgnoreCase("view-perma") || params.get(2).equalsIgnoreCase("form-embed") || params.get(2).equalsIgnoreCase("view-embed"))
								{
									if (data.getQuery() != null)
									{
										remfragment = params.get(3) + "?" + data.getQuery();
									}
									else if (params.size() >= 5 && (params.get(4) != null && params.get(4).contains("=")))
									{
										remfragment = params.get(3) + "?" + params.get(4);
									}
									else
									{
										remfragment = params.get(3);
									}
								}
							}
							ZOHOCreator.setCurrentApplication(appOwner, appLinkName, appLinkName);
							zcApplication = ZOHOCreator.getCurrentApplication();
							if (remfragment != null && remfragment.length() != 0)
							{
								loadComponent = true;
							}
							isFromLink = true;
							appTask = new ZCAsyncTask(this);
							// Menu items are disabled while the load runs; enableActions and
							// onPostExecute turn them back on.
							disableActions();
							appTask.execute();
						}
					}
				}
				else
				{
					// A link with no path segments goes to the app list.
					Intent intent = new Intent(getContext(), AppListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					bundle.putParcelable("ZOHOUSER", zohoUser);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}
			else
			{
				// No application and no Uri leaves nothing to show, so the activity closes.
				finish();
			}
		}
		else
		{
			// Offline start hides the global search and settings items until onPostExecute finds
			// the network available.
			if(!MobileUtil.isNetworkAvailable(this)){
				actionVisibility = false;
			}
			else{
				actionVisibility = true;
			}
			appTask = new ZCAsyncTask(this);
			disableActions();
			appTask.execute();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle b)
	{
		super.onSaveInstanceState(b);
		// The cast only holds while zcSections is an ArrayList; any other List implementation
		// would throw ClassCastException here.
		b.putParcelableArrayList("ZCSECTIONSLIST", (ArrayList<? extends Parcelable>) zcSections);
		b.putParcelable("ZOHOUSER", zohoUser);
		// Cleared on the live instance so a load started after saving still fetches; only a
		// recreated instance sees the flag set in onCreate.
		isSavedinstanceState = false;
	}

	int getGroupPosition()
	{
		return groupPosition;
	}

	int getChildPosition()
	{
		return childPosition;
	}

	/**
	 * Starts with the list hidden and the empty view shown, and shows the list only when sections
	 * exist. A normal build sets a new adapter and the row click handler; a build after a refresh
	 * resets the search box and sets a new adapter, while the click handler set earlier stays and
	 * reads the renumbered mapPosition.
	 */
	public void buildSectionsView() {
		sectionlistview.setDivider(null);
		sectionlistview.setVisibility(View.GONE);
		sectionListEmpty.setVisibility(View.VISIBLE);
		if (zcSections.size() > 0 && !isPullToRefreshRunning) {
			sectionlistview.setVisibility(View.VISIBLE);
			sectionListEmpty.setVisibility(View.GONE);
			sectionarrayadapter = getInitialAdapterForListView();
			sectionlistview.setAdapter(sectionarrayadapter);
			sectionlistview.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Subtracting one removes the search header row; section header rows have no
					// key, so clicking them does nothing.
					if (mapPosition.containsKey(position - 1)) {
						Intent intent;
						Class nextActivityClass = null;
						ZCComponent zcCompObj = mapPosition.get(position - 1);
						MobileUtil.insertAccessedComponents(SectionListActivity.this, zcApplication.getAppName(), zcCompObj.getAppLinkName(), zcCompObj.getComponentName(), zcCompObj.getComponentLinkName(),
								zcCompObj.getAppOwner(), zcCompObj.getType());
						// Component type picks the screen to open; a type matched by none of these
						// leaves nextActivityClass null, so the keyboard is still hidden but
						// nothing opens.
						if (zcCompObj.getType().equals("view") || zcCompObj.getType().equals("summary") || zcCompObj.getType().equals("record") || zcCompObj.getType().equals("grid")
								|| zcCompObj.getType().equals("spreadsheet") || zcCompObj.getType().equals("tablereport")) {
							nextActivityClass = ViewActivity.class;
						} else if (zcCompObj.getType().equals("form")) {
							nextActivityClass = FormActivity.class;
						} else if (zcCompObj.getType().equals("calendar")) {
							nextActivityClass = CalenderActivity.class;
						} else if (zcCompObj.getType().equals("html")) {
							nextActivityClass = HTMLViewActivity.class;
						} else if (zcCompObj.getType().equals("pivotchart") || zcCompObj.getType().equals("pivottable")) {
							nextActivityClass = PivotViewActivity.class;
						}

						editTxtSearch.clearFocus();
						clearFocusForSearchEditText();
						if (getCurrentFocus() != null) {

							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						}

						if (nextActivityClass != null) {
							intent = new Intent(SectionListActivity.this, nextActivityClass);
							// Only when offline, and not for tablereport, the application and
							// component names also go along as plain extras.
							if ((zcCompObj.getType().equals("view") || zcCompObj.getType().equals("summary") || zcCompObj.getType().equals("record") || zcCompObj.getType().equals("grid")
									|| zcCompObj.getType().equals("spreadsheet")) && !MobileUtil.isNetworkAvailable(getContext())) {
								intent.putExtra("APP_LINK_NAME", zcCompObj.getAppLinkName());
								intent.putExtra("APP_OWNER", zcCompObj.getAppOwner());
								intent.putExtra("COMP_LINK_NAME", zcCompObj.getComponentLinkName());
								intent.putExtra("COMP_DISP_NAME", zcCompObj.getComponentName());
							}
							Bundle mBundle = new Bundle();
							mBundle.putParcelable("ZCCOMPONENT", zcCompObj);
							mBundle.putParcelable("ZOHOUSER", zohoUser);
							intent.putExtras(mBundle);
							intent.putExtra("ISFROMSECTION", true);
							// ZOHOCreator's current component is set as well as passing the
							// component in the bundle.
							ZOHOCreator.setCurrentComponent(zcCompObj);
							intent.putExtra("ISFROMSECTIONLIST", true);
							intent.putExtra("CHILDPOSITION", childPosition);
							intent.putExtra("GROUPPOSITION", groupPosition);
							startActivity(intent);
						}

					}
				}
			});
		} else if (zcSections.size() > 0 && isPullToRefreshRunning) {
			sectionlistview.setVisibility(View.VISIBLE);
			sectionListEmpty.setVisibility(View.GONE);
			editTxtSearch.setText("");
			editTxtSearch.setHint(getResources().getString(R.string.search));
			editTxtSearch.setGravity(Gravity.CENTER);
			textViewCancel.setVisibility(View.GONE);
			editTxtSearch.clearFocus();
			sectionarrayadapter = getInitialAdapterForListView();
			sectionlistview.setAdapter(sectionarrayadapter);
		}
		// Only gaining focus is handled here; the look for losing focus is restored by
		// clearFocusForSearchEditText wherever focus is cleared.
		editTxtSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					editTxtSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					textViewCancel.setVisibility(View.VISIBLE);
					editTxtSearch.setHint("");
				}
			}
		});
		textViewCancel.setOnClickListener(new OnClickListener() {
			// Changing the text to empty fires onTextChanged, which clears mapPosition and
			// restores the full list; the steps here repeat that restore and reset the box's look
			// and the keyboard.
			public void onClick(View arg0) {
				List<ZCSection> zcSectionsForSearch = new ArrayList<ZCSection>();
				zcSectionsForSearch.addAll(removehiddenSections(zcSections));
				searchedString = "";
				editTxtSearch.setText("");
				sectionarrayadapter.clear();
				// The section map keys are indexes into the same filtered list passed to
				// setZcSectionsList, so the two must always come from one list.
				sectionarrayadapter.setSectionMap(getSectionsForSearchAdapter(zcSectionsForSearch));
				sectionarrayadapter.setZcSectionsList(zcSectionsForSearch);
				sectionarrayadapter.notifyDataSetChanged();
				textViewCancel.setVisibility(View.GONE);
				searchResultLayout.setVisibility(View.GONE);
				editTxtSearch.setText("");
				editTxtSearch.setGravity(Gravity.CENTER);
				editTxtSearch.setHint(getResources().getString(R.string.search));
				editTxtSearch.clearFocus();
				sectionListEmpty.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTxtSearch.getWindowToken(), 0);
			}
		});
		editTxtSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// mapPosition is cleared first so no key from the previous result survives; nothing is
			// filtered before the first build creates the adapter.
			public void onTextChanged(CharSequence searchString, int start, int before, int count) {
				mapPosition.clear();
				int positionCount = 1;
				List<ZCComponent> components;
				List<ZCSection> zcSectionsForSearch = new ArrayList<ZCSection>();
				zcSectionsForSearch.clear();
				zcSectionsForSearch.addAll(removehiddenSections(zcSections));
				searchedString = searchString.toString();
				if (sectionarrayadapter != null) {
					// A query that is empty or only whitespace restores the full list and hides
					// every search message.
					if (searchString.toString().trim().length() == 0) {
						sectionarrayadapter.clear();
						sectionarrayadapter.setSectionMap(getSectionsForSearchAdapter(zcSectionsForSearch));
						sectionarrayadapter.setZcSectionsList(zcSectionsForSearch);
						sectionarrayadapter.notifyDataSetChanged();
						searchResultLayout.setVisibility(View.GONE);
						sectionListEmpty.setVisibility(View.GONE);
						noResultsFoundLayout.setVisibility(View.GONE);
					} else {
						int i;
						// First pass collects every component whose display name contains the
						// query, ignoring case.
						HashMap<ZCComponent, Boolean> mapSearchResult = new HashMap<ZCComponent, Boolean>();
						HashMap<Integer, List<ZCComponent>> comphashMap = new HashMap<Integer, List<ZCComponent>>();
						for (i = 0; i < zcSectionsForSearch.size(); i++) {
							List<ZCComponent> zcComp = zcSectionsForSearch.get(i).getComponents();
							for (int j = 0; j < zcComp.size(); j++) {
								if (zcComp.get(j).getComponentName().toLowerCase().contains(searchString.toString().toLowerCase())) {
									mapSearchResult.put(zcComp.get(j), true);
								}
							}
						}

						if (mapSearchResult.size() > 0) {
							sectionListEmpty.setVisibility(View.GONE);
							// Second pass keeps section order and numbers positions like the full
							// list: the count starts at 1 for the first header and steps once more
							// after each section with matches. Example: matches A1, A2 in one
							// section and B1 in the next get keys 1, 2 and 4, with the second
							// header at 3.
							for (i = 0; i < zcSectionsForSearch.size(); i++) {
								List<ZCComponent> compList = zcSectionsForSearch.get(i).getComponents();
								components = new ArrayList<ZCComponent>();
								for (int j = 0; j < compList.size(); j++) {
									if (mapSearchResult.containsKey(compList.get(j)) && mapSearchResult.get(compList.get(j))) {
										components.add(compList.get(j));
										mapPosition.put(positionCount, compList.get(j));
										positionCount++;
									}
								}

								if (components.size() > 0) {
									// Keys are indexes into zcSectionsForSearch, so sections
									// without matches simply have no entry.
									comphashMap.put(i, components);
									positionCount++;
								}
							}

							sectionarrayadapter.clear();
							sectionarrayadapter.setSectionMap(comphashMap);
							sectionarrayadapter.setZcSectionsList(zcSectionsForSearch);
							sectionarrayadapter.notifyDataSetChanged();
							noResultsFoundLayout.setVisibility(View.GONE);

							searchResultLayout.setVisibility(View.VISIBLE);
							TextView searchResultTextView = (TextView) searchHeaderLayout.findViewById(R.id.searchResultTextView);
							searchResultTextView.setText(getResources().getString(R.string.search_result_for));

							TextView searchResultValue = (TextView) searchHeaderLayout.findViewById(R.id.searchResultValue);

							searchResultValue.setText(" \"" + searchString + "\"");

						} else {
							// No match: the adapter is emptied and mapPosition stays empty, so no
							// row can be clicked.
							sectionarrayadapter.clear();
							searchResultLayout.setVisibility(View.GONE);
							noResultsFoundLayout.setVisibility(View.VISIBLE);

							((TextView) findViewById(R.id.searchStringTextView)).setText("\"" + searchString + "\"");
						}
					}
				}
			}
		});
		editTxtSearch.setOnEditorActionListener(new OnEditorActionListener() {
			// Only the Done action is consumed; it closes the keyboard and resets the search box
			// look.
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					editTxtSearch.clearFocus();
					clearFocusForSearchEditText();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editTxtSearch.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});
		
		// The refresh spinner is stopped whether or not this build followed a refresh.
		sectionsPullToRefreshLayout.setRefreshComplete();
		// Undoes the disabling done by updateSectionFiles when the refresh began.
		if (isPullToRefreshRunning) {
			editTxtSearch.setClickable(true);
			editTxtSearch.setEnabled(true);
			editTxtSearch.setFocusable(true);
			editTxtSearch.setFocusableInTouchMode(true);
		}
		
		
		isPullToRefreshRunning = false;
		setShowCrouton(false);
		enableActions();
		// Opened from a notification: the component whose link name equals VIEW_LINK_NAME is
		// looked up among mapPosition's keys and opened; a name not found opens nothing. The
		// notification extras are passed on.
		if (getIntent().getBooleanExtra("notification", false)) {
			Intent intent;
			Class nextActivityClass = null;
			ZCComponent zcCompObj = null;
			// A notification launch must carry a notificationMap extra; without it the lookup
			// below fails.
			HashMap<String, String> notificationMap = (HashMap) getIntent().getSerializableExtra("notificationMap");
			String reqLnkName = notificationMap.get("VIEW_LINK_NAME");
			// mapPosition was just filled by getInitialAdapterForListView when sections exist;
			// with no sections it is empty and nothing opens.
			for (Integer m : mapPosition.keySet()) {
				if (mapPosition.containsKey(m)) {
					if (mapPosition.get(m).getComponentLinkName().equals(reqLnkName)) {
						zcCompObj = mapPosition.get(m);
						break;
					}
				}
			}
			if (zcCompObj != null) {
			MobileUtil.insertAccessedComponents(this, zcApplication.getAppName(), zcCompObj.getAppLinkName(), zcCompObj.getComponentName(), zcCompObj.getComponentLinkName(), zcCompObj.getAppOwner(),
					zcCompObj.getType());
			// This mapping leaves out tablereport, so a notification for such a component opens
			// nothing.
			if (zcCompObj.getType().equals("view") || zcCompObj.getType().equals("summary") || zcCompObj.getType().equals("record") || zcCompObj.getType().equals("grid") || zcCompObj.getType().equals("spreadsheet")) {
				nextActivityClass = ViewActivity.class;
			} else if (zcCompObj.getType().equals("form")) {
				nextActivityClass = FormActivity.class;
			} else if (zcCompObj.getType().equals("calendar")) {
				nextActivityClass = CalenderActivity.class;
			} else if (zcCompObj.getType().equals("html")) {
				nextActivityClass = HTMLViewActivity.class;
			} else if (zcCompObj.getType().equals("pivotchart") || zcCompObj.getType().equals("pivottable")) {
				nextActivityClass = PivotViewActivity.class;
			}
			if (nextActivityClass != null) {
				intent = new Intent(this, nextActivityClass);
				Bundle mBundle = new Bundle();
				mBundle.putParcelable("ZCCOMPONENT", zcCompObj);
				mBundle.putParcelable("ZOHOUSER", zohoUser);
				intent.putExtras(mBundle);
				ZOHOCreator.setCurrentComponent(zcCompObj);
				intent.putExtra("notification", true);
				intent.putExtra("notificationMap", notificationMap);
				intent.putExtra("CHILDPOSITION", childPosition);
				intent.putExtra("GROUPPOSITION", groupPosition);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
			}
		}
		if(MobileUtil.isNetworkAvailable(this)){
			enableActions();
		}
	}

	/**
	 * Disables the menu, resolves the signed-in user, then either submits the unsupported link or
	 * loads the sections into zcSections.
	 */
	public void doInBackground() throws ZCException {
		actionMenuEnabled = false;
		supportInvalidateOptionsMenu();
		isNetworkAvailableOnstart = MobileUtil.isNetworkAvailable(this);
		// A null user marks the token as missing, which skips all loading and sends the user to
		// login in onPostExecute.
		zohoUser = ZOHOCreator.getZohoUser(MobileUtil.isNetworkAvailable(getContext()));
		if (zohoUser == null)
		{
			isAuthtokenNull = true;
		}
		if (!isAuthtokenNull)
		{
			if (threadState == UNSUPPORTEDLINKSUBMIT)
			{
				// In report mode an empty urlString submits nothing.
				if (urlString.length() > 0)
				{
					ZOHOCreator.submitUnsupportedUrl(urlString);
				}
			}
			else
			{
				if (!isSavedinstanceState)
				{
					sectionlistview = (ListView) findViewById(R.id.section_listheader);
					if(zcApplication.getAppOwner() != null && zcApplication.getAppLinkName() != null && zcApplication.getAppOwner().length() > 0 && zcApplication.getAppLinkName().length() > 0){
						List<ZCSection> tempSections = new ArrayList<ZCSection>();
						// Online, the loaded section list is used as it is.
						tempSections = ZOHOCreator.loadSelectedApplication(zcApplication, false,MobileUtil.isZohoBoxApp(getContext()));
						// Offline, zcSections is rebuilt from the link names of offlined
						// components only. For each name, the first section holding a component
						// with that link name supplies it, and the component is added to the
						// section copy with the same section link name, which is created on first
						// use. Example: names c2 then c1, both in section S, give one copy of S
						// holding c2 and then c1.
						if (!MobileUtil.isNetworkAvailable(this)) {
							List<String> compLinkNames = ZOHOCreator.getOfflinedAppSectionLinkNames(zcApplication.getAppLinkName(), zcApplication.getAppOwner());
							zcSections = new ArrayList<ZCSection>();
							for (int i = 0; i < compLinkNames.size(); i++) {
								String compLinkName = compLinkNames.get(i);
								for (int j = 0; j < tempSections.size(); j++) {
									boolean isCompFound = false;
									ZCSection section = tempSections.get(j);
									List<ZCComponent> comps = section.getComponents();
									for (int k = 0; k < comps.size(); k++) {
										ZCComponent comp = comps.get(k);
										if (compLinkName.equals(comp.getComponentLinkName())) {
											isCompFound = true;
											if (zcSections.size() > 0) {
												// Scans the copies built so far; when the last one
												// does not match, a new copy is appended and the
												// loop ends at once so it does not walk the grown
												// list.
												for(int l = 0 ; l< zcSections.size() ; l++){
													ZCSection tmpsection = zcSections.get(l);
													if(tmpsection.getSectionLinkName().equals(section.getSectionLinkName())){
														tmpsection.addofflinedComponents(comp);
														break;
													}else if(zcSections.size() - 1 == l){
														ZCSection sec = new ZCSection(section.getAppOwner(), section.getAppLinkName(), section.getSectionName(), section.getSectionLinkName(),
																section.isHidden(), section.getSectionID(), section.getModifiedTime());
														sec.addofflinedComponents(comp);
														zcSections.add(sec);
														break;
													}
												}
													
											} else {
												ZCSection sec = new ZCSection(section.getAppOwner(), section.getAppLinkName(), section.getSectionName(), section.getSectionLinkName(),
														section.isHidden(), section.getSectionID(), section.getModifiedTime());
												sec.addofflinedComponents(comp);
												zcSections.add(sec);
											}
											// Stops at the first matching component in this
											// section, and the check below stops at the first
											// section holding it, so each link name is placed
											// once.
											break;
										}
									}

									if (isCompFound) {
										break;
									}
								}
							}
						} else {
							zcSections = tempSections;
						}
					}
					else{
						// Missing owner or link name is reported with extra context and marked so
						// onPostExecute moves to the app list.
						ZOHOCreator.submitUnsupportedUrl(urlString+"   (Additional info - this is to identify the case in which the appowner and applinkname is empty. isAgainFromlogin:"+isAgainFromLogin +",isHTTPS:"+isHttps+",isZohoCreator:"+isZohoCreator+")");
						isAppDetailsEmpty = true;
					}
				}
			}
		}
		// Reset after every run so the next load fetches.
		isSavedinstanceState = false;
	}

	/**
	 * Decides in this order: no application details goes to the app list; a finished report run
	 * builds the list if sections existed and otherwise goes to the app list; a normal run builds
	 * the list unless a component is pending or the user is missing; a missing user goes to login;
	 * otherwise the pending component is looked up and opened.
	 */
	public void onPostExecute() {
		if (isAppDetailsEmpty) {
			Intent intent = new Intent(this, AppListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			bundle.putParcelable("ZOHOUSER", zohoUser);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		} else {
			if (threadState == UNSUPPORTEDLINKSUBMIT && !isAuthtokenNull) {
				// Back to NORMAL so later loads fetch sections again.
				threadState = 1;
				if (doesSectionExistsCompNotObtained) {
					doesSectionExistsCompNotObtained = false;
					buildSectionsView();
				} else {
					Intent intent = new Intent(this, AppListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					bundle.putParcelable("ZOHOUSER", zohoUser);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			} else {
				if (!loadComponent && !isAuthtokenNull) {
					buildSectionsView();
				} else {
					if (isAuthtokenNull) {
						// The login screen gets the link context; several of these keys are the
						// ones onCreate reads when that flow returns here.
						Intent intent = new Intent(this, ZohoCreatorLogin.class);
						intent.putExtra("GETAUTHTOKENFROMSECTIONLIST", true);
						intent.putExtra("APPOWNERFROMSECTIONLIST", appOwner);
						intent.putExtra("APPLINKFROMSECTIONLIST", appLinkName);
						intent.putExtra("REMFRAGMENT", remfragment);
						intent.putExtra("ISHTTPS", isHttps);
						intent.putExtra("ISZOHOCREATOR", isZohoCreator);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					} else {
						// The lookup uses ZOHOCreator's current section list rather than the copy
						// in zcSections.
						zcSections = ZOHOCreator.getCurrentSectionList();
						boolean isComponentObtained = false;
						ZCComponent zcComp = null;
						if (zcSections != null && zcSections.size() > 0) {
							String queryString = "";
							// Reached only with loadComponent set, so remfragment is non-empty.
							// The part before the first question mark is the reference and the
							// next part is the query. Example: Form:Add_Item?a=1 gives
							// Form:Add_Item and a=1.
							if (remfragment.contains("?")) {
								String[] querystringArray = remfragment.split("\\?", -1);
								remfragment = querystringArray[0];
								queryString = querystringArray[1];
							}
							String compLinkName = remfragment;
							// Form: and View: have the same length, so one substring strips
							// either. Example: View:All_Items gives All_Items; a plain name is
							// used as is.
							if (remfragment.startsWith("Form:") || remfragment.startsWith("View:")) {
								compLinkName = remfragment.substring("Form:".length(), remfragment.length());
							} else if (remfragment.startsWith("Report:")) {
								compLinkName = remfragment.substring("Report:".length(), remfragment.length());
							}
							for (int i = 0; i < zcSections.size(); i++) {
								ZCSection zcSec = zcSections.get(i);
								List<ZCComponent> zcComps = zcSec.getComponents();
								for (int j = 0; j < zcComps.size(); j++) {
									// zcComp ends on the last component examined, but it is only
									// used when a match set isComponentObtained.
									zcComp = zcComps.get(j);
									if (zcComp.getComponentLinkName().equals(compLinkName)) {
										isComponentObtained = true;
										// The query, empty when the reference had none, is
										// attached to the component that is about to be opened.
										zcComp.setQueryString(queryString);
										break;
									}
								}
								if (isComponentObtained) {
									break;
								}
							}
							if (isComponentObtained) {
								Class classActivity = MobileUtil.chooseActivity(zcComp.getType());
								ZOHOCreator.setCurrentComponent(zcComp);
								// For app-scheme links the list is built and this activity stays
								// under the component; for https links it finishes after starting
								// the component.
								if(isZohoCreator){
									buildSectionsView();
								}
								Intent intent = new Intent(this, classActivity);
								intent.putExtra("FROM_LINK_URL", true);
								intent.putExtra("ISZOHOCREATOR", isZohoCreator);
								startActivity(intent);
								if (isHttps) {
									finish();
								}

							} else {
								// Sections exist but the component was not found: the link is
								// reported, and the flag makes that run end by building the list.
								doesSectionExistsCompNotObtained = true;
								appTask = new ZCAsyncTask(this);
								threadState = UNSUPPORTEDLINKSUBMIT;
								appTask.execute();
							}
						} else {
							// With no sections the link is reported too, and that run ends on the
							// app list.
							if (!isComponentObtained) {
								appTask = new ZCAsyncTask(this);
								threadState = UNSUPPORTEDLINKSUBMIT;
								appTask.execute();
							}
						}
					}
				}
			}
		}
		// Menu items come back only when online; offline they stay as they were.
		if(MobileUtil.isNetworkAvailable(this)){
			actionMenuEnabled = true;
			actionVisibility = true;
			supportInvalidateOptionsMenu();
		}
		/*start downloading the pending update of the section files*/
		if(getIntent().getParcelableExtra("ZCAPPLICATION") != null && zcApplication != null && zcApplication.getAppOwner() != null && zcApplication.getAppLinkName() != null){
			if(MobileUtil.isNetworkAvailable(this)){
				HashMap<String, Integer> filesHashMap = ZOHOCreator.getFilesHashmap();
				// A count of 1 under SECTION_owner_app marks a pending update. It becomes 2 before
				// the refresh starts, so the refresh's own onPostExecute does not start another.
				// Example key: SECTION_owner1_app1.
				Integer count =  filesHashMap.get("SECTION_"+zcApplication.getAppOwner()+"_"+zcApplication.getAppLinkName());
				if(count != null && count.intValue() == 1){
					sectionsPullToRefreshLayout.setRefreshing(true);
					filesHashMap.put("SECTION_"+zcApplication.getAppOwner()+"_"+zcApplication.getAppLinkName(), 2);
					updateSectionFiles();
				}
			}
		}
	}
	
	public void setRefreshComplete(){
		sectionsPullToRefreshLayout.setRefreshComplete();
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Any subform left current by a component screen is cleared on return.
        ZOHOCreator.setCurrentSubForm(null);
		// Only the first flag found set is handled on each resume. A link-name error reloads the
		// adapter from ZOHOCreator's current section list, which needs the list to have been built
		// so the adapter exists.
		if (MobileUtil.getUserObject("ISLINKNAMEERROR") != null && (Boolean) MobileUtil.getUserObject("ISLINKNAMEERROR"))
		{
			MobileUtil.setUserObject("ISLINKNAMEERROR", false);
			zcSections = ZOHOCreator.getCurrentSectionList();
			sectionarrayadapter.clear();
			zcSections = ZOHOCreator.getCurrentSectionList();
			List<ZCSection> sections = removehiddenSections(zcSections);
			sectionarrayadapter.setZcSectionsList(sections);

			HashMap<Integer, List<ZCComponent>> sectionMap = new HashMap<Integer, List<ZCComponent>>();
			mapPosition.clear();
			int count = 0;
			// Same numbering as getInitialAdapterForListView: one slot for each section header,
			// then one for each component.
			for (int i = 0; i < sections.size(); i++) {
				List<ZCComponent> comp = sections.get(i).getComponents();
				sectionMap.put(i, comp);
				count++;
				for (int j = 0; j < comp.size(); j++) {
					mapPosition.put(count, comp.get(j));
					count++;
				}
			}
			sectionarrayadapter.setSectionMap(sectionMap);
			sectionarrayadapter.notifyDataSetChanged();
		} else if (MobileUtil.getUserObject("ISAPPLINKNAMEERROR") != null && (Boolean) MobileUtil.getUserObject("ISAPPLINKNAMEERROR")) {
			finish();
		} else if (MobileUtil.getUserObject("NETWORK_STATE_CHANGED") != null && (Boolean) MobileUtil.getUserObject("NETWORK_STATE_CHANGED")) {
			appTask = new ZCAsyncTask(this);
			disableActions();
			appTask.execute();
			MobileUtil.setUserObject("NETWORK_STATE_CHANGED", false);
		} else if (MobileUtil.getUserObject("IS_BACK_FROM_COMPONENT") != null && (Boolean) MobileUtil.getUserObject("IS_BACK_FROM_COMPONENT")) {
			// Back from a component, a reload happens only when connectivity differs from the
			// start of the last load; the flag is cleared only in that case.
			if ((!isNetworkAvailableOnstart && MobileUtil.isNetworkAvailable(this)) || (isNetworkAvailableOnstart && !MobileUtil.isNetworkAvailable(this))) {
				appTask = new ZCAsyncTask(this);
				disableActions();
				if(!MobileUtil.isNetworkAvailable(this)){
					actionVisibility = false;
				}
				else{
					actionVisibility = true;
				}
				supportInvalidateOptionsMenu();
				appTask.execute();
				MobileUtil.setUserObject("IS_BACK_FROM_COMPONENT", false);
			}
		}
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.section_list, menu);
		// The base menu is always inflated; standalone or edit-support users without a pending
		// component get the expandable menu, and otherwise group 0 opened from the app list gets
		// the action menu.
		if ((MobileUtil.getIsStandAloneApp() || MobileUtil.isEditSupportUser()) && !loadComponent) {
			inflater.inflate(R.menu.sections_as_expandable_collapsible_list, menu);
			MenuItem actionSearch = menu.findItem(R.id.action_search_standalone);
			
		} else if (groupPosition == 0 && getIntent().getBooleanExtra("ISFROMAPPLISTACTIVITY", false)) {
			inflater.inflate(R.menu.sectionlist_action_menu, menu);
			MenuItem actionSearch = menu.findItem(R.id.action_search);

		}
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		// Global search is allowed even while a load runs and receives the visible sections
		// through a user object.
		if (item.getItemId() == R.id.btn_global_search) {
			intent = new Intent(this, GlobalSearchActivity.class);
			MobileUtil.setUserObject("ZCSectionsForGlobalSearch", removehiddenSections(zcSections));
			startActivity(intent);
		}
		else{
			// All other items wait until the latest load task has finished.
			if(appTask.getStatus() == AsyncTask.Status.FINISHED){
				switch (item.getItemId()) {
				case android.R.id.home:
					onBackPressed();
					break;
				case R.id.notify_select:
					intent = new Intent(this, AppSettingsActivity.class);
					// Settings receive both the visible sections and the full list through user
					// objects.
					MobileUtil.setUserObject("COMPONENTSELECTFORPUSHNOTIFICATION_ZCSECTIONS", removehiddenSections(zcSections));
					MobileUtil.setUserObject("ALLSECTIONS", zcSections);
					intent.putExtra("GROUPPOSITION", groupPosition);
					intent.putExtra("ISFROMAPPLISTACTIVITY", getIntent().getBooleanExtra("ISFROMAPPLISTACTIVITY", false));
					startActivity(intent);
					break;
				case R.id.action_log_out_standalone:
					// Sign-out asks for confirmation; the positive button clears the stored login,
					// runs the logout in a task and then restarts at a login screen.
					final AlertDialog dialog = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(SectionListActivity.this, getResources().getString(R.string.sign_out),
							getResources().getString(R.string.sign_out_confirm_dialogue), getResources().getString(R.string.confirm));
					dialog.findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new OnClickListener() {

						public void onClick(View arg0) {
							Uri uri = Uri.parse("content://com.zoho.mcreator/auth");
							// Only in-house apps that are not the box app delete the shared auth
							// entry through the content resolver.
							if (MobileUtil.isInHouseApp() && !MobileUtil.isZohoBoxApp(getContext())) {
								getContentResolver().delete(uri, null, null);
							}
							new File("/salesforcelogin").delete();
							class LogOutTask extends AsyncTask<Object, Object, Object> {
								protected ProgressDialog progressDialog = null;

								protected void onPreExecute() {
									super.onPreExecute();
									dialog.dismiss();
									progressDialog = new ProgressDialog(getContext());
									progressDialog.setMessage(getString(R.string.signingout));
									if (!progressDialog.isShowing()) {
										progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										progressDialog.show();
									}

								}

								/**
								 * Stored files are deleted and the edit-support flag cleared
								 * before ZOHOCreator logs out.
								 */
								protected Object doInBackground(Object... args) {
									MobileUtil.deleteStoredFiles(SectionListActivity.this);
									MobileUtil.setEditSupportUser(false);
									ZOHOCreator.logout(true);
									return null;
								}

								protected void onPostExecute(Object result) {
									Intent intent;
									// The restart target depends on the app type: the login
									// activity of the package named in the ComponentName, the box
									// dashboard, or the local login screen; the flags clear the
									// whole task.
									if (MobileUtil.isInHouseApp() && !MobileUtil.isZohoBoxApp(getContext())) {
										intent = new Intent();
										intent.putExtra("FROMLOGOUT", true);
										intent.putExtra("PACKAGENAME", getPackageName());
										intent.putExtra("ISFROMAPP", true);
										intent.setComponent(new ComponentName("com.zoho.mcreator", "com.zoho.mcreator.MCreatorLogin"));
									} else if (MobileUtil.isZohoBoxApp(getContext())) {
										intent = new Intent(getContext(), ZohoBoxDashBoardActivity.class);
									} else {
										intent = new Intent(getContext(), ZohoCreatorLogin.class);
									}
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									progressDialog.dismiss();
									finish();
								}
							}
							new LogOutTask().execute();
						}
					});
					// Sign-out returns true; other handled items fall through to the super call.
					return true;
				}
			}
		}

		return super.onOptionsItemSelected(item);
	}
	
	public Menu getMenu(){
		return this.menu;
	}
	
	public boolean onQueryTextChange(String srchTxt)
	{
		// Filters like onTextChanged but sets a new adapter on the ListView; before the load task
		// finishes the query is ignored.
		if(appTask.getStatus() == AsyncTask.Status.FINISHED){
			int i;
			List<ZCComponent> components;
			mapPosition.clear();
			int count = 1;
			ListView sectionListView = (ListView) findViewById(R.id.section_listheader);
			SectionArrayAdapter adapter = (SectionArrayAdapter) sectionListView.getAdapter();
			HashMap<Integer, List<ZCComponent>> comphashMap = new HashMap<Integer, List<ZCComponent>>();
			HashMap<ZCComponent, Boolean> mapSearchResult = new HashMap<ZCComponent, Boolean>();
			List<ZCSection> zcSectionsForAdapter = removehiddenSections(zcSections);
			for (i = 0; i < zcSectionsForAdapter.size(); i++) {
				List<ZCComponent> zcComp = zcSectionsForAdapter.get(i).getComponents();
				for (int j = 0; j < zcComp.size(); j++) {
					// An empty query is contained in every name, so all components match and the
					// full list returns.
					if (zcComp.get(j).getComponentName().toLowerCase().contains(srchTxt.toLowerCase())) {
						mapSearchResult.put(zcComp.get(j), true);
					}
				}
			}

			sectionListView.setVisibility(View.GONE);
			sectionListEmpty.setVisibility(View.VISIBLE);
			// With no match the list stays hidden behind the empty view and mapPosition stays
			// empty.
			if (mapSearchResult.size() > 0) {
				for (i = 0; i < zcSectionsForAdapter.size(); i++) {
					List<ZCComponent> compList = zcSectionsForAdapter.get(i).getComponents();
					components = new ArrayList<ZCComponent>();
					for (int j = 0; j < compList.size(); j++) {
						if (mapSearchResult.containsKey(compList.get(j)) && mapSearchResult.get(compList.get(j)))
						{
							components.add(compList.get(j));
							mapPosition.put(count, compList.get(j));
							count++;
						}
					}

					if (components.size() > 0) {
						comphashMap.put(i, components);
						count++;
					}
				}

				sectionListView.setVisibility(View.VISIBLE);
				sectionListEmpty.setVisibility(View.GONE);
				SectionArrayAdapter sectionArrayAdapter = new SectionArrayAdapter(getApplicationContext(), zcSectionsForAdapter, comphashMap);
				sectionListView.setAdapter(sectionArrayAdapter);
			}
		}
		return true;
	}

	public boolean onQueryTextSubmit(String arg0)
	{
		return false;
	}

	public Context getContext()
	{
		return this;
	}

	@Override
	public void onBackPressed() {
		// Standalone apps other than the box app ask before quitting instead of going back.
		if (MobileUtil.getIsStandAloneApp() && !MobileUtil.isZohoBoxApp(this.getContext())) {
			AlertDialog dialog = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(SectionListActivity.this, "", getString(R.string.quit_message) + getString(R.string.app_name_zoho_creator),
					getResources().getString(R.string.ok));
			dialog.findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					finish();
				}
			});
		} else {
			// An open drawer is closed first, taking the back press.
			if (mSlideHolder != null && mSlideHolder.isOpened()) {
				mSlideHolder.toggle();
			} else {
				// App-scheme links return to a fresh app list instead of the previous screen.
				if (isZohoCreator) {
					Intent intent = new Intent(this, AppListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					bundle.putParcelable("ZOHOUSER", zohoUser);
					intent.putExtras(bundle);
					intent.putExtra("ISZOHOCREATOR", true);
					if (zcApplication != null) {
						intent.putExtra("APPOWNERNAMETHROUGHLINK", zcApplication.getAppOwner());
						// GROUPPOSITION 1 is sent when the application owner differs from the
						// signed-in user's login name.
						if (zohoUser != null && !zcApplication.getAppOwner().equals(zohoUser.getLoginName())) {
							intent.putExtra("GROUPPOSITION", 1);
						}
					}
					startActivity(intent);
					finish();
				} else {
					if (!MobileUtil.isNetworkAvailable(this)) {
						super.onBackPressed();
					} else {
						super.onBackPressed();
					}

				}
			}
		}
	}

	public void setProgressBarId(int progressBarId) {
		this.progressBarId = progressBarId;
	}

	public int getProgressBarId() {
		return progressBarId;
	}

	public void setReloadPageId(int reloadPageId) {
		this.reloadPageId = reloadPageId;
	}

	public int getReloadPageId() {
		return reloadPageId;
	}

	public void setShowCrouton(boolean isShowCrouton) {
		this.isShowCrouton = isShowCrouton;
	}

	public boolean getShowCrouton() {
		return isShowCrouton;
	}

	/**
	 * Builds the adapter and refills mapPosition from index 0 for header slots.
	 */
	private SectionArrayAdapter getInitialAdapterForListView()
	{
		mapPosition.clear();
		List<ZCSection> zcSectionsForAdapter = removehiddenSections(zcSections);
		HashMap<Integer, List<ZCComponent>> sectionMap = new HashMap<Integer, List<ZCComponent>>();
		List<ZCComponent> comp;
		// Example: sections A (2 components) and B (1) give keys 1, 2 and 4 and a section map of
		// index 0 to A's components and 1 to B's.
		int count = 0;
		for (int i = 0; i < zcSectionsForAdapter.size(); i++) {
			comp = zcSectionsForAdapter.get(i).getComponents();
			sectionMap.put(i, comp);
			count++;
			for (int j = 0; j < comp.size(); j++) {
				mapPosition.put(count, comp.get(j));
				count++;
			}
		}
		return new SectionArrayAdapter(this, zcSectionsForAdapter, sectionMap);
	}

	/**
	 * Returns a new list in the same order without hidden sections and sections with no
	 * components; the input must be non-null and is not modified.
	 */
	private List<ZCSection> removehiddenSections(List<ZCSection> zcSectionsWithHiddenFields) {
		List<ZCSection> zcSectionsWithoutHiddenFields = new ArrayList<ZCSection>(zcSectionsWithHiddenFields);
		if (zcSectionsWithoutHiddenFields != null) {
			for (int i = 0; i < zcSectionsWithoutHiddenFields.size(); i++) {
				if (zcSectionsWithoutHiddenFields.get(i).isHidden() || zcSectionsWithoutHiddenFields.get(i).getComponents().size() == 0) {
					zcSectionsWithoutHiddenFields.remove(i);
					// Steps back so the element that shifted into this index is also checked.
					i--;
				}
			}
		}
		return zcSectionsWithoutHiddenFields;
	}

	public boolean isPullToRefreshRunning() {
		return isPullToRefreshRunning;
	}

	/**
	 * Online, ZOHOCreator's pending-update counts are reset and a full refresh starts; offline,
	 * the spinner is stopped and the sections are loaded again without a refresh, only when a task
	 * already exists.
	 */
	public void onRefreshStarted(View view) {
		MobileUtil.hideCrouton();
		if (MobileUtil.isNetworkAvailable(this)) {
			ZOHOCreator.setFilesHashMap(new HashMap<String, Integer>());
			updateSectionFiles();
		} else {
			if (sectionsPullToRefreshLayout.isRefreshing()) {
				sectionsPullToRefreshLayout.setRefreshComplete();
				isPullToRefreshRunning = false;
				setShowCrouton(false);
				if (appTask != null) {
					appTask = new ZCAsyncTask(this);
					disableActions();
					appTask.execute();
				}
			}
		}
	}

	/**
	 * Marks a refresh, blocks the search box until buildSectionsView re-enables it, deletes the
	 * application's cached section file and starts a fresh load.
	 */
	void updateSectionFiles() {
		setShowCrouton(true);
		isPullToRefreshRunning = true;
		editTxtSearch.setClickable(false);
		editTxtSearch.setEnabled(false);
		editTxtSearch.setFocusable(false);
		editTxtSearch.setFocusableInTouchMode(false);
		if (sectionarrayadapter != null) {
			sectionarrayadapter.notifyDataSetChanged();
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTxtSearch.getWindowToken(), 0);
		if (zcApplication != null) {
			// Example path: the files directory followed by sections_owner1_app1List.xml.
			File f = new File(getFilesDir().getPath().toString() + "/sections_" + zcApplication.getAppOwner() + "_" + zcApplication.getAppLinkName() + "List.xml");
			if (f.exists())
				f.delete();
		} else {
			sectionsPullToRefreshLayout.setRefreshComplete();
			finish();
		}
		appTask = new ZCAsyncTask(this);
		disableActions();
		// Cleared so doInBackground fetches rather than keeping restored sections.
		isSavedinstanceState = false;
		appTask.execute();
	}
	
	/**
	 * Does nothing while menu is still null.
	 */
	private void disableActions(){
		if(menu  != null){
			for(int i=0;i<menu.size();i++){
				menu.getItem(i).setEnabled(false);
			}
		}
	}
	
	private void enableActions(){
		if(menu  != null){
			for(int i=0;i<menu.size();i++){
				menu.getItem(i).setEnabled(true);
			}
		}
	}

	ZOHOUser getZOHOUser(){
		return zohoUser;
	}
	
	private void showKeyBoard() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	/**
	 * Numbers mapPosition like the full list but does not clear it: keys are overwritten, not
	 * removed, so callers rely on onTextChanged having cleared it first.
	 */
	private HashMap<Integer, List<ZCComponent>> getSectionsForSearchAdapter(List<ZCSection> zcSectionsSearchList){
		List<ZCSection> zcSectionsForAdapter = removehiddenSections(zcSectionsSearchList);
		HashMap<Integer, List<ZCComponent>> sectionMapSearchList = new HashMap<Integer, List<ZCComponent>>();
		List<ZCComponent> comp;
		int count = 0;
		for (int i = 0; i < zcSectionsForAdapter.size(); i++) {
			comp = zcSectionsForAdapter.get(i).getComponents();
			sectionMapSearchList.put(i, comp);
			count++;
			for (int j = 0; j < comp.size(); j++) {
				mapPosition.put(count, comp.get(j));
				count++;
			}
		}
		return sectionMapSearchList;
	}
	
	public void setState(String state){
		// Only the string LINK_NAME_ERROR changes state; any other value leaves it as it was.
		if(state.equals("LINK_NAME_ERROR")){
			this.state = LINK_NAME_ERROR;
		}
	}

	/**
	 * Applies actionMenuEnabled and actionVisibility to the global search and settings items; an
	 * item absent from the inflated menu is skipped.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
	    if(menu != null){
	    	MenuItem item = menu.findItem(R.id.btn_global_search);
	    	if(item != null){
	    		item.setEnabled(actionMenuEnabled);
	    		item.setVisible(actionVisibility);
	    	}
	    	MenuItem settingsicon = menu.findItem(R.id.notify_select);
	    	if(settingsicon != null){
	    		settingsicon.setEnabled(actionMenuEnabled);
	    		settingsicon.setVisible(actionVisibility);
	    	}
	    }
	    return true;
	}
	
	ZCApplication getZCApplication(){
		return zcApplication;
	}
	
	private void clearFocusForSearchEditText(){
		// With a query kept, the box stays left-aligned with cancel shown; with none, it returns
		// to the centered hint.
		if(searchedString.length() != 0){
			editTxtSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			textViewCancel.setVisibility(View.VISIBLE);
		}
		else{
			editTxtSearch.setHint(getResources().getString(R.string.search));
			editTxtSearch.setGravity(Gravity.CENTER);
			textViewCancel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Starts a report run for urlString without disabling menu items.
	 */
	void setThreadStateAndExecute(){
		threadState = UNSUPPORTEDLINKSUBMIT;
		appTask = new ZCAsyncTask(this);
		appTask.execute();
	}
	
	/**
	 * Every item becomes visible when the argument is true and hidden when it is false.
	 */
	void changeActionVisibility(boolean isHidden){
		if(menu  != null){
			for(int i=0;i<menu.size();i++){
				menu.getItem(i).setVisible(isHidden);
			}
		}
		supportInvalidateOptionsMenu();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The scrolling title goes back to its start after a configuration change.
		titleTextView.setScrollX(0);
	}
	
}
