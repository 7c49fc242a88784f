/*
 * Shows a calendar report as a month grid, placed as the header of a SwipeMenuListView whose rows
 * are the records of one selected day. Every load runs through a ZCAsyncTask built with this
 * fragment as its invoker. The int field state picks both the work done in doInBackground and the
 * screen update done in onPostExecute, so state must be set before each task is created and
 * executed. The month on screen lives in cal and its records in monthEvents, keyed by day. The
 * chosen day is kept in dateRecDisp and in the calendar held by MobileUtil, which later steps read
 * back through getCurrentCalObject. onPostExecute binds the month arrows and grid taps again after
 * every run, and record actions, bulk actions and open-URL handling each start a new task with a
 * state of their own.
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
import android.text.Html;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.agimind.widget.SlideHolder;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.examples.android.calendar.CalendarAdapter;
import com.zoho.creator.jframework.ActionType;
import com.zoho.creator.jframework.FieldType;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements ZCTaskInvoker so the fragment itself can be handed to each ZCAsyncTask. The
 * overridden progress bar id, reload page id and crouton getters and setters are the values that
 * the invoker contract exposes to the task.
 */
@SuppressLint("NewApi")
public class CalendarFragment extends Fragment implements ZCTaskInvoker {

    /**
     * Menu item id that onOptionsItemSelected treats as "add a record". It opens FormActivity with
     * the selected day filled into the start and end date fields.
     */
    public static final int ADD = 996;
    public static final int MONTH = 0;
    public static final int LIST = 1;
    public static final int DAY = 2;
    /**
     * State value set only through setState("LINK_NAME_ERROR"). doInBackground then searches the
     * reloaded sections for a matching component, and onPostExecute either restarts the normal
     * load or shows an error and finishes.
     */
    private static final int LINK_NAME_ERROR = 1002;
    /**
     * State used for actions applied to the checked records in selectedRecords. Delete, duplicate
     * and custom actions run in doInBackground, and the mail, message, share and copy steps run in
     * onPostExecute.
     */
    private static final int BULK_ACTION = 1004;
    /**
     * LOADNXTMNTH and LOADPREVMNTH are set by the month arrows. Both load the events for cal's new
     * month in doInBackground and follow the same refresh steps in onPostExecute.
     */
    private static final int LOADNXTMNTH = 1001;
    private static final int LOADPREVMNTH = 10003;
    /**
     * State set by notifyRecordsForAdd. It reloads the report's records and the month's events,
     * then rebuilds the day list from the shared calendar.
     */
    private static final int RELOADFORADD = 997;
    /**
     * Passed to the activity's startActivityForResult, not the fragment's, so the add-form result
     * arrives at the host activity under this code.
     */
    private static final int REQUEST_CODE_ADDRECORD = 15;
    /**
     * The month currently drawn. setNextMonth and setPreviousMonth move it, and every
     * loadCalendarRecords call takes its MONTH and YEAR fields.
     */
    private GregorianCalendar cal;
    private ZCComponent zcComponent = null;
    private ZCAsyncTask calTask;
    /**
     * Starts at 1, so the first task started from onCreateView loads the report when zcView is
     * still null and builds the grid adapter in onPostExecute. This holds unless setState or
     * setValuesforOpenUrl changed the value earlier.
     */
    private int state = 1;
    private CalendarAdapter adapCal;
    private View calView;
    private SwipeMenuListView listCalRec;
    private ProximaNovaTextView noRecordsAvailableTextView;
    private TextView title;
    /**
     * The month-change states recompute dateRecDisp from cal only while this is 0, and both of
     * them set it back to 0 after refreshing.
     */
    private int flagCalChk = 0;
    private View parentHeaderView = null;
    private GridView gridview = null;
    private static final int REQUEST_CODE = 10;

    /**
     * Set by the LINK_NAME_ERROR branch of doInBackground when a matching component is found.
     * onPostExecute reads it to decide between reloading and showing the error, and clears it
     * before reloading.
     */
    private boolean isZCComponentObtained = false;
    private boolean isAccessedComponent = false;
    /**
     * Set from the ISFROMSECTION extra in onCreateView and cleared by the next doInBackground; no
     * other shown code reads it.
     */
    private boolean doSync = false;
    private RelativeLayout listViewParentLayout = null;
    /**
     * Stays -1 until setCustomId is called. It is passed as the action id to customAction in state
     * 13 and in the custom-action case of BULK_ACTION.
     */
    private long customActionId = -1;

    /**
     * Replaced by setZcRecords. In the shown code only its size is read, by the success dialog in
     * displayAlertDialogForAction; buildAdapterForList uses a local list of the same name.
     */
    private List<ZCRecord> zcRecords = new ArrayList<ZCRecord>();
    private ZOHOUser zohoUser = null;
    private int groupPosition = 0;
    /**
     * Index of the record that record-level actions work on. setRecordPosition sets it, and
     * getRecordIdsForAction, the switch update of state 11 and the menu helpers all read it.
     */
    private int recordPosition = 0;
    private int childPosition = 0;

    RelativeLayout previousMnth = null;
    RelativeLayout nextMnth = null;
    private RelativeLayout titleDisp;
    private RelativeLayout header;
    private BaseAdapter viewAdapter;
    private PopupWindow popup = null;
    private Menu menu;
    private int progressBarId;
    private int reloadPageId;
    private boolean isShowCrouton;
    private ZCView zcView;
    /**
     * Last seen system font scale. onConfigurationChanged compares it with the current one and
     * refreshes the reload page's text size only when they differ.
     */
    private float activityFontScale = 0.0F;
    private List<ZCSection> zcSections = null;
    private String appLinkName;
    private String appOwnerName;
    private boolean isOpenUrlContainsPage;
    private List<ZCRecord> resultRecords;
    private boolean isFromCached;
    private float scale;
    private ZCResponse response;
    /**
     * -1 means no request code was supplied. State 20 then starts the chosen activity directly and
     * finishes this one, instead of going through startOpenUrlIntent.
     */
    private int openUrlOtherAppRequestCode = -1;
    private String openUrlOtherAppWindowType;
    private SubMenu subMenu;
    private SlideHolder mSlideHolder;
    private LinearLayout layoutButton;
    /**
     * Records of cal's month grouped by day. doInBackground fills it from the report,
     * CalendarAdapter receives it for drawing the grid, and buildAdapterForList picks one day's
     * list out of it.
     */
    private HashMap<Date, List<ZCRecord>> monthEvents;
    /**
     * Day whose records the list shows after a month load. It is today when cal holds the current
     * month and year, otherwise day 1, always at midnight.
     */
    private Date dateRecDisp;
    private boolean menuItemEnabledState;
    private LinearLayout weekdaysHeaderView;
    private RelativeLayout footer = null;

    /**
     * Together with the next field, a snapshot of ZOHOCreator's current component and view, taken
     * just before an open-URL action replaces them.
     */
    private ZCView currentViewBeforeOpenUrl;
    private ZCComponent currentComponentBeforeOpenUrl;
    /**
     * Checked records captured by actionMenuClickOperations. They are read by the bulk edit state
     * 1003 and by every BULK_ACTION step, in both doInBackground and onPostExecute.
     */
    private List<ZCRecord> selectedRecords = null;
    private ZCAction action;
    private String fieldLinkName;
    private String queryString;
    private String compLinkName;
    private boolean isOpenRecSummary = false;

    /**
     * Static, so one cache is shared by all instances; each onCreateView builds a new cache and
     * replaces the previous one, dropping its bitmaps.
     */
    private static LruCache<String, Bitmap> mMemoryCache;
    private AlertDialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When startAppFromSplashIfAppKilled returns true, nothing below runs and onCreateView
        // returns null for the same check.
        super.onCreate(savedInstanceState);
        if (!MobileUtil.startAppFromSplashIfAppKilled(getActivity())) {
            setHasOptionsMenu(true);
            // May be null here. In that case the first doInBackground, with state 1, loads the
            // report and stores it in this field.
            zcView = ZOHOCreator.getCurrentView();
            cal = (GregorianCalendar) MobileUtil.getCurrentCalObject();
            if (zcView != null) {
                // getOne is used as the month and getTwo as the year. The day of month is then
                // copied from the shared calendar, limited to the month's last day: day 31 in
                // February of a non-leap year becomes February 28.
                MobileUtil.setMonthAndYear(cal, zcView.getRecordsMonthYear().getOne(), zcView.getRecordsMonthYear().getTwo());
            }
            // Clearing the time makes getTime of the shared calendar land on midnight.
            // buildAdapterForList matches days by Date.toString and by map key equality, and both
            // include the time of day, so any other time would find no records.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            MobileUtil.setCurrentCalObject(cal);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Returns no view when the app is being restarted from the splash screen, matching the
        // early exit in onCreate.
        if (MobileUtil.startAppFromSplashIfAppKilled(getActivity())) {
            return null;
        } else {
            // FONT_SCALE falls back to 1 when the setting is missing. The value is kept so
            // onConfigurationChanged can tell when the user changed the text size.
            activityFontScale = Settings.System.getFloat(getActivity().getContentResolver(), Settings.System.FONT_SCALE, 1);
            isAccessedComponent = getActivity().getIntent().getBooleanExtra("isAccessedComponent", false);
            zohoUser = (ZOHOUser) getActivity().getIntent().getParcelableExtra("ZOHOUSER");
            groupPosition = getActivity().getIntent().getIntExtra("GROUPPOSITION", 0);
            isFromCached = getActivity().getIntent().getBooleanExtra("ISFROMSECTION", false);

            // Inflated without a parent because it only joins the screen later, as the list's
            // header view, in the state 1 branch of onPostExecute; the arrows, title and grid are
            // all looked up inside it.
            parentHeaderView = (getActivity()).getLayoutInflater().inflate(R.layout.calendar_fragment_header_view, null);
            footer = (RelativeLayout) (getActivity()).getLayoutInflater().inflate(R.layout.footer, null);
            popup = new PopupWindow(getActivity());
            // Without a current component there is nothing to show, so the host activity is
            // finished and no view is returned.
            if (ZOHOCreator.getCurrentComponent() == null) {
                getActivity().finish();
                return null;
            } else {
                zcComponent = ZOHOCreator.getCurrentComponent();
                calView = inflater.inflate(R.layout.calendar_fragment_layout, container, false);
                setProgressBarId(R.id.relativelayout_progressbar);
                setReloadPageId(R.id.networkerrorlayout);
                ProximaNovaTextView textView = (ProximaNovaTextView) getActivity().findViewById(R.id.actionBarTitle);
                // setSelected(true) keeps the title in the selected state, which a TextView needs
                // for marquee scrolling of a long component name when its layout asks for marquee.
                textView.setText(ZOHOCreator.getCurrentComponent().getComponentName());
                textView.setSelected(true);
                textView.setMovementMethod(ScrollingMovementMethod.getInstance());

                if (getActivity() instanceof CalenderActivity) {
                    // The slide-out navigation holder is built only inside CalenderActivity and
                    // only when isZohoBoxApp is false.
                    if (!MobileUtil.isZohoBoxApp(getActivity())) {
                        mSlideHolder = MobileUtil.getHamburger((CalenderActivity) getActivity(), R.id.toolbar, R.id.drawer_layout_calendarActivity, zohoUser, groupPosition, null);
                    }
                }
                previousMnth = (RelativeLayout) parentHeaderView.findViewById(R.id.previousMnth);
                nextMnth = (RelativeLayout) parentHeaderView.findViewById(R.id.nextMnth);
                titleDisp = (RelativeLayout) parentHeaderView.findViewById(R.id.titleCalDisp);
                title = (TextView) parentHeaderView.findViewById(R.id.titleCal);
                header = (RelativeLayout) parentHeaderView.findViewById(R.id.header);
                weekdaysHeaderView = (LinearLayout) parentHeaderView.findViewById(R.id.weekdays_header_layout);
                // For the isZohoBoxApp case the divider line is hidden and the header and weekday
                // row are painted white.
                if (MobileUtil.isZohoBoxApp(getActivity())) {
                    parentHeaderView.findViewById(R.id.lineview).setVisibility(View.GONE);
                    header.setBackgroundColor(Color.WHITE);
                    weekdaysHeaderView.setBackgroundColor(Color.WHITE);
                }
            }

            if (getActivity().getIntent().getExtras().getBoolean("ISFROMSECTION", false)) {
                doSync = true;
            }

            // Screen density, used in buildAdapterForList to turn the 50 dp height of each grid
            // row into pixels.
            scale = getActivity().getResources().getDisplayMetrics().density;

            // The task is created with the current value of state, which is the initial 1 on a
            // plain first open.
            calTask = new ZCAsyncTask(this);
            setShowCrouton(false);
            listViewParentLayout = (RelativeLayout) calView.findViewById(R.id.fragment_container_callistRec);
            listCalRec = (SwipeMenuListView) calView.findViewById(R.id.listRecCal);
            noRecordsAvailableTextView = (ProximaNovaTextView) calView.findViewById(R.id.textview_to_display_no_records_available);
            // Max available VM memory in kilobytes, as LruCache takes an
            // int in its constructor.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            // Use 1/4th of the available memory for this memory cache.
            final int cacheSize = maxMemory / 4;
            // Capacity and entry sizes are both in kilobytes. For example, a 64 MB heap gives
            // maxMemory 65536 and cacheSize 16384, and a 100×100 ARGB_8888 bitmap (40000 bytes)
            // counts as 39 after integer division.
            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

                @Override
                @SuppressLint("NewApi")
                protected int sizeOf(String key, Bitmap bitmap) {
                    // The cache size will be measured in kilobytes rather
                    // than number of items.
                    return bitmap.getByteCount() / 1024;
                }
            };

            // For layout type 3 or 4 of ComponentsInBottomBarActivity, the buttons in the matching
            // container are made unclickable while the first load runs, and onPostExecute makes
            // them clickable again. The getClass() test matches that exact class only, not
            // subclasses.
            if (getActivity().getClass() == ComponentsInBottomBarActivity.class) {
                if (((ComponentsInBottomBarActivity)getActivity()).getLayoutType() == 3) {
                    LinearLayout linearLayoutForTabMenu = (LinearLayout) getActivity().findViewById(R.id.layoutForTabMenuStartScreen);
                    for(int i=0; i<linearLayoutForTabMenu.getChildCount();i++){
                        linearLayoutForTabMenu.getChildAt(i).setClickable(false);
                    }
                }
                else if (((ComponentsInBottomBarActivity)getActivity()).getLayoutType() == 4) {
                    LinearLayout linLay = (LinearLayout)getActivity().findViewById(R.id.layoutForDispOfCompBtn);
                    for(int i=0; i<linLay.getChildCount();i++){
                        linLay.getChildAt(i).setClickable(false);
                    }
                }
            }

            // Starts the first load; all later tasks are started from onPostExecute, from
            // listeners or from the public state-setting methods.
            calTask.execute();
            return calView;
        }
    }

    @Override
    public void onPostExecute() {
        // Undoes the button lock set in onCreateView. The check on getActivity skips it when the
        // fragment is no longer attached.
        if (getActivity() != null) {
            if (getActivity().getClass() == ComponentsInBottomBarActivity.class) {
                if (((ComponentsInBottomBarActivity)getActivity()).getLayoutType() == 3) {
                    LinearLayout linearLayoutForTabMenu = (LinearLayout) getActivity().findViewById(R.id.layoutForTabMenuStartScreen);
                    for(int i=0; i<linearLayoutForTabMenu.getChildCount();i++){
                        linearLayoutForTabMenu.getChildAt(i).setClickable(true);
                    }
                }
                else if (((ComponentsInBottomBarActivity)getActivity()).getLayoutType() == 4) {
                    LinearLayout linLay = (LinearLayout)getActivity().findViewById(R.id.layoutForDispOfCompBtn);
                    for(int i=0; i<linLay.getChildCount();i++){
                        linLay.getChildAt(i).setClickable(true);
                    }
                }
            }
        }
        // After a link-name search, a found component resets state to 1 and runs a fresh task.
        // Otherwise a one-button dialog names the component, and its tap stores ISLINKNAMEERROR as
        // a user object and finishes the activity.
        if(state == LINK_NAME_ERROR) {
            if (isZCComponentObtained) {
                calTask = new ZCAsyncTask(this);
                isZCComponentObtained = false;
                state = 1;
                calTask.execute();
            } else {
                final AlertDialog dialog = MobileUtil.showAlertDialog(getActivity(), "Unable to find "+ ZOHOCreator.getCurrentComponent().getComponentName(), "");

                dialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobileUtil.setUserObject("ISLINKNAMEERROR", true);
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });
            }
        } else {
            // menu is null until onCreateOptionsMenu has run, so the action items are added,
            // enabled and made visible only after the menu exists.
            if (menu != null && menu.size() > 0) {
                MobileUtil.addMenuOptions(menu, getActivity(), recordPosition, listCalRec, subMenu, popup, null);
                enableActions();
                showMenu();
            }
            listCalRec.setZCView(zcView);
            setTitleForCalendar();
            // layoutButton is still null on the first pass because the state 1 branch below looks
            // it up, so this refresh only applies to later runs.
            if (layoutButton != null && zcView != null) {
                MobileUtil.updateMenuLayout(layoutButton, zcView.getHeaderMenuAction(), getActivity(), listCalRec, zcView, listCalRec.getWidth(), -1, -1,-1, true);
            }
            // Asks the host to rebuild the options menu, which calls onCreateOptionsMenu again and
            // adds the view's menu options.
            getActivity().invalidateOptionsMenu();

            // When both the tap and long-press record actions exist but have empty action lists,
            // rows do nothing on touch, so the list selector is made transparent to show no
            // pressed highlight.
            if (zcView != null && zcView.getOnTapRecordAction() != null && zcView.getOnLongPressRecordAction() != null) {
                if (zcView.getOnTapRecordAction().getActions() != null && zcView.getOnTapRecordAction().getActions().size() == 0
                        && zcView.getOnLongPressRecordAction().getActions() != null && zcView.getOnLongPressRecordAction().getActions().size() == 0
                        && listCalRec != null) {
                    listCalRec.setDrawSelectorOnTop(false);
                    listCalRec.setSelector(android.R.color.transparent);
                }
            }

            // First display. The grid adapter is built from cal and monthEvents, the list header
            // is attached once here, and the list is filled for dateRecDisp.
            if (state == 1) {
                monthEvents = ((ZCView)zcView).getEventRecordsMap();
                adapCal = new CalendarAdapter(getActivity(), cal, monthEvents);
                dateRecDisp = getDateForListView();
                boolean isCalObj = false;
                if (MobileUtil.getCurrentCalObject() != null) {
                    isCalObj = true;
                }
                // The shared calendar is moved to dateRecDisp, and the grid adapter is told that
                // day as its current date in the yyyy-MM-dd form, with Locale.US so digits do not
                // depend on the device language.
                if (isCalObj) {
                    Calendar calObj = Calendar.getInstance();
                    calObj.setTime(dateRecDisp);
                    MobileUtil.setCurrentCalObject(calObj);
                    adapCal.setCurrentDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dateRecDisp));
                }
                gridview = (GridView) parentHeaderView.findViewById(R.id.gridview);
                title.setText((String) DateFormat.format(getString(R.string.date_format_MMMM_yyyy), cal));

                gridview.setAdapter(adapCal);
                changeTitleDayColor();

                // The header's action buttons are built only now, after the first load, because
                // they depend on the loaded report's header menu action.
                layoutButton = (LinearLayout) parentHeaderView.findViewById(R.id.headerMenuLayout);
                MobileUtil.updateMenuLayout(layoutButton, zcView.getHeaderMenuAction(), getActivity(), listCalRec, zcView, listCalRec.getWidth(), -1, -1,-1, true);

                // Header views are added only in this first-display branch, so the grid appears
                // once. List positions are shifted by one, which is why row taps in
                // buildAdapterForList use position - 1.
                listCalRec.addHeaderView(parentHeaderView);
                // setBackground exists only from API 16 (JELLY_BEAN); older releases use
                // setBackgroundDrawable for the same colour.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                    listCalRec.setBackgroundDrawable(new ColorDrawable(getActivity().getResources().getColor(R.color.recordsummarybgcolor)));
                }else{
                    listCalRec.setBackground(new ColorDrawable(getActivity().getResources().getColor(R.color.recordsummarybgcolor)));
                }
                buildAdapterForList(dateRecDisp);

            } else if (state == LOADPREVMNTH) {
                if (flagCalChk == 0) {
                    dateRecDisp = getDateForListView();
                }
                refreshCalendar();
                buildAdapterForList(dateRecDisp);
                flagCalChk = 0;
                enableActions();
                GregorianCalendar calSet = (GregorianCalendar) Calendar.getInstance();
                calSet.setTime(dateRecDisp);
                MobileUtil.setCurrentCalObject(calSet);
            } else if (state == LOADNXTMNTH) {
                if (flagCalChk == 0) {
                    dateRecDisp = getDateForListView();
                }
                refreshCalendar();
                buildAdapterForList(dateRecDisp);
                flagCalChk = 0;
                enableActions();
                GregorianCalendar calSet = (GregorianCalendar) Calendar.getInstance();
                calSet.setTime(dateRecDisp);
                MobileUtil.setCurrentCalObject(calSet);
            } else if (state == RELOADFORADD) {
                adapCal.notifyDataSetChanged();
                buildAdapterForList(MobileUtil.getCurrentCalObject().getTime());
            } else if (state == 6) {
                if (MobileUtil.isNetworkAvailable(getContext()) && isFromCached && MobileUtil.getRecords(zcView) != null && zcView.getRecordsString().length() > 0) {
                    Intent intent = new Intent(getActivity(), CacheViewService.class);
                    intent.addCategory("zc_" + zcView.getAppOwner() + "_" + zcView.getAppLinkName()
                            + "_" + zcView.getComponentLinkName() + "_cache");
                    intent.putExtra("ISLOADMORE",true);
                    MobileUtil.setUserObject("CACHEDZCVIEW", zcView);
                    getActivity().startService(intent);
                }

                // When offline and the report is not stored offline, a footer with a reload icon
                // replaces further scroll loading. A tap when the network is back removes the
                // footer and runs state 6 again with the loading indicator switched off.
                if (!MobileUtil.isNetworkAvailable(getContext()) && !zcView.isStoredInOffline()) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    final RelativeLayout  footerErrMes = (RelativeLayout) inflater.inflate(R.layout.networkerror_layout_loadmore, null);
                    listCalRec.addFooterView(footerErrMes, null, false);
                    listCalRec.setOnScrollListener(null);
                    footerErrMes.findViewById(R.id.imageViewReloadForNetwork).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (MobileUtil.isNetworkAvailable(getContext())) {
                                listCalRec.removeFooterView(footerErrMes);
                                calTask = new ZCAsyncTask(((ZCTaskInvoker) getActivity()));
                                state = 6;
                                MobileUtil.setShowLoading(false);
                                calTask.execute();
                            }
                        }
                    });
                } else {
                    if (zcView.isGrouped()) {
                        MobileUtil.constructGroupPositionHashMap(zcView, adapCal);
                    }
                    adapCal.notifyDataSetChanged();
                    enableActions();
                }
                // Switches the loading indicator back on after either path, undoing the
                // setShowLoading(false) done by the retry tap.
                MobileUtil.setShowLoading(true);
            } else if (state == 7) {
                zcView.addRecords(resultRecords);
                if (adapCal != null) {
                    adapCal.notifyDataSetChanged();
                }
                buildAdapterForList(MobileUtil.getCurrentCalObject().getTime());
                enableActions();
            } else if (state == 4) {
                displayAlertDialogForAction(getResources().getString(R.string.record_duplicated_successfully));
                if (getActivity() instanceof CalenderActivity) {
                    ((CalenderActivity) (getActivity())).dismissActionProgressBar();
                } else if (getActivity() instanceof ComponentsInBottomBarActivity) {
                    ((ComponentsInBottomBarActivity) (getActivity())).dismissActionProgressBar();
                }
            } else if (state == 3) {
                if (response.getActionsSuccessMessage().equals("")) {
                    displayAlertDialogForAction(getResources().getString(R.string.record_deleted_successfully));
                } else {
                    displayAlertDialogForAction(response.getActionsSuccessMessage());
                }
                if (getActivity() instanceof CalenderActivity) {
                    ((CalenderActivity) (getActivity())).dismissActionProgressBar();
                } else if (getActivity() instanceof ComponentsInBottomBarActivity) {
                    ((ComponentsInBottomBarActivity) (getActivity())).dismissActionProgressBar();
                }
            } else if (state == 13) {
                if (response != null) {
                    String successMessage = response.getSuccessMessage();
                    if (successMessage.equals("")) {
                        MobileUtil.performActionsAfterCustomAction(response, zohoUser, (ActionBarActivity) getActivity());
                    } else {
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
            } else if (state == 20) {
                boolean isSetCurrentZCComponentDone = false;
                String compType = "";
                if (zcSections != null) {
                    searchSetZCComp : for (int i = 0; i < zcSections.size(); i++) {
                        List<ZCComponent> zcComponents = zcSections.get(i).getComponents();
                        for (int j = 0; j < zcComponents.size(); j++) {
                            ZCComponent zcComponent = zcComponents.get(j);
                            compType = zcComponent.getType();
                            if (isOpenUrlContainsPage) {
                                ZOHOCreator.setCurrentComponent(ZOHOCreator.getComponent(appOwnerName, appLinkName, compType, compLinkName, compLinkName, queryString));
                                isSetCurrentZCComponentDone = true;
                                break searchSetZCComp;
                            } else {
                                if (zcComponent.getComponentLinkName().equals(compLinkName)) {
                                    ZOHOCreator.setCurrentComponent(ZOHOCreator.getComponent(appOwnerName, appLinkName, compType, compLinkName, compLinkName, queryString));
                                    isSetCurrentZCComponentDone = true;
                                    break searchSetZCComp;
                                }
                            }
                        }
                    }
                }
                // compType holds the type of the component that stopped the search and picks the
                // activity class. A known request code and window type go through
                // startOpenUrlIntent; otherwise the activity is started and this one finishes.
                if (isSetCurrentZCComponentDone) {
                    Intent newIntent = new Intent(getActivity(),MobileUtil.chooseActivity(compType));
                    if (openUrlOtherAppWindowType != null && openUrlOtherAppRequestCode != -1) {
                        MobileUtil.startOpenUrlIntent(newIntent, openUrlOtherAppWindowType, openUrlOtherAppRequestCode,(ActionBarActivity) getActivity());
                    } else {
                        startActivity(newIntent);
                        getActivity().finish();
                    }
                }
            } else if (state == 11) {
                state = 9;
                listCalRec.setVisibility(View.GONE);
                ZOHOCreator.getCurrentView().clearRecords();
                if(zcView.isGrouped()){
                    MobileUtil.constructGroupPositionHashMap(zcView, adapCal);
                }
                adapCal.notifyDataSetChanged();
                calTask = new ZCAsyncTask(this);
                disableActions();
                calTask.execute();
            } else if (state == 12) {
                String successNotificationMessage;
                if (zcView.isNotificationEnabled()) {
                    successNotificationMessage = getResources().getString(R.string.push_notification_enabled_for_this_report);
                } else {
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
            } else if (state == 1003) {
                ActionType actionType = this.action.getType();
                if (actionType != null && (actionType == ActionType.CHOICE_FIELD || actionType == ActionType.SWITCH)) {
                    Intent intent = new Intent(getActivity(), FormActivity.class);
                    ZCForm loadedForm = ZOHOCreator.getCurrentForm();
                    for (int i = 0; i < loadedForm.getFields().size(); i++) {
                        if (fieldLinkName.equals(((ZCField) loadedForm.getFields().get(i)).getFieldName())) {
                            loadedForm.addBulkEditField((ZCField) loadedForm.getFields().get(i));
                            break;
                        }
                    }
                    intent.putExtra("FORM_ENTRY_TYPE", 4);
                    startActivityForResult(intent, 7);
                } else if (actionType != null && (actionType == ActionType.BULK_EDIT || actionType == ActionType.EDIT)) {
                    Intent intent = new Intent(getActivity(), BulkEditActivity.class);
                    startActivityForResult(intent, 7);
                }
            } else if (state == BULK_ACTION) {
                ActionType actionType = this.action.getType();
                if (actionType != null && (actionType == ActionType.SEND_MAIL_TO || actionType == ActionType.SEND_MESSAGE_TO)) {
                    List<ZCAction> actions = zcView.getActionsList();
                    ZCAction selectedAction = null;
                    for (ZCAction action : actions) {
                        if (action.getId().equals(getActivity().getIntent().getExtras().getString("menuItemId", ""))) {
                            selectedAction = action;
                            break;
                        }
                    }
                    // Each non-empty display value of a field named in the action's field link
                    // names is appended with ", ". For example, two records with addresses a and b
                    // give "a, b, ", which becomes the mailto recipients or the sms number list.
                    StringBuilder selectedRecordValues = new StringBuilder();
                    for (int i = 0; i < selectedRecords.size(); i++) {
                        List<ZCRecordValue> values = selectedRecords.get(i).getValues();
                        for (int j = 0; j < values.size(); j++) {
                            if (!values.get(j).getDisplayValue().isEmpty() && selectedAction.getActionFieldLinkNames().contains(values.get(j).getField().getFieldName())) {
                                selectedRecordValues.append(values.get(j).getDisplayValue() + ", ");
                            }
                        }
                    }
                    // The chooser is started and then reload runs straight away, so the report
                    // refreshes while the mail app is open.
                    if (actionType == ActionType.SEND_MAIL_TO) {
                        Intent testIntent = new Intent(Intent.ACTION_VIEW);
                        Uri data = Uri.parse("mailto:?subject=" + "no Subject" + "&body=" + "" + "&to=" + selectedRecordValues.toString());
                        testIntent.setData(data);
                        startActivity(Intent.createChooser(testIntent, "Send mail..."));
                        reload();
                    }
                    if (actionType == ActionType.SEND_MESSAGE_TO) {
                        Intent intentsms = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + selectedRecordValues));
                        startActivity(intentsms);
                        reload();
                    }
                } else if (actionType != null && (actionType == ActionType.SEND_AS_MAIL || actionType == ActionType.SEND_AS_MESSAGE
                        || actionType == ActionType.SHARE_ON_WHATSAPP || actionType == ActionType.SHOW_NATIVE_SHARE_WIDGET || actionType == ActionType.COPY)) {
                    List<ZCAction> actions = zcView.getActionsList();
                    ZCAction selectedAction = null;
                    for (ZCAction action : actions) {
                        if (action.getId().equals(getActivity().getIntent().getExtras().getString("menuItemId", ""))) {
                            selectedAction = action;
                            break;
                        }
                    }
                    StringBuilder overallContentString = new StringBuilder();
                    for (int i = 0; i < selectedRecords.size(); i++) {
                        String contentString = MobileUtil.changeContentString(zcView, selectedRecords.get(i), selectedAction.getContentString());
                        overallContentString.append(contentString + "\n\n");
                    }
                    if (actionType == ActionType.SEND_AS_MAIL) {
                        Intent testIntent = new Intent(Intent.ACTION_VIEW);
                        // The body passes through Html.fromHtml and string concatenation, so HTML
                        // tags in the content are dropped and only their text reaches the mail
                        // body.
                        Uri data = Uri.parse("mailto:?subject=" + "no Subject" + "&body=" + Html.fromHtml(overallContentString.toString()) + "&to=" + "");
                        testIntent.setData(data);
                        try {
                            startActivity(Intent.createChooser(testIntent, "Send mail..."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                        }
                        reload();
                    } else if (actionType == ActionType.SEND_AS_MESSAGE) {
                        // The text goes in the sms_body extra, with an empty sms: address and the
                        // mms-sms type, so the messaging app opens with the body filled and no
                        // recipient.
                        Intent intentsms = new Intent(Intent.ACTION_VIEW);
                        intentsms.setData(Uri.parse("sms:"));
                        intentsms.setType("vnd.android-dir/mms-sms");
                        intentsms.putExtra("sms_body", overallContentString.toString());
                        try {
                            startActivity(Intent.createChooser(intentsms, "SMS.."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), "There are no sms clients installed.", Toast.LENGTH_SHORT).show();
                        }
                        reload();
                    } else if(actionType == ActionType.SHARE_ON_WHATSAPP) {
                        // The send intent is limited to one package by setPackage; if no activity
                        // handles it, the toast is shown and the report still reloads.
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.setPackage("com.whatsapp");
                        i.putExtra(Intent.EXTRA_TEXT, overallContentString.toString());
                        try {
                            startActivity(Intent.createChooser(i, "Share using"));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), "There is no watsapp installed.", Toast.LENGTH_SHORT).show();
                        }
                        reload();
                    } else if(actionType == ActionType.SHOW_NATIVE_SHARE_WIDGET) {
                        // The combined text is also queued as a .txt file in the shared
                        // MobileUtil.urlAndLocalPathToStoreIt list. Every entry of that list
                        // becomes a file URI under the external storage root, and all of them are
                        // attached as EXTRA_STREAM.
                        final Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        i.setType("multipart/mixed");
                        i.putExtra(Intent.EXTRA_TEXT, overallContentString.toString());

                        MCDownloadFilesTemplateForSharing saveContentString = new MCDownloadFilesTemplateForSharing(null,MobileUtil.getPhotoFileDownloadLocation(getContext().getApplicationContext()) + System.currentTimeMillis() + ".txt",overallContentString.toString(),null);
                        MobileUtil.urlAndLocalPathToStoreIt.add(saveContentString);
                        ArrayList<Uri> uris = (new ArrayList<Uri>());
                        for (int pathList = 0; pathList < MobileUtil.urlAndLocalPathToStoreIt.size(); pathList++) {
                            String localPath = MobileUtil.urlAndLocalPathToStoreIt.get(pathList).getLocalPathToStore();
                            String path = Environment.getExternalStorageDirectory()
                                    .toString();
                            Uri pngUri;
                            pngUri = Uri.fromFile(new File(path, localPath));
                            uris.add(pngUri);
                        }
                        i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        try {
                            PackageManager pm = getContext().getPackageManager();
                            // The dialog lists the apps that resolve the share intent, one
                            // single-entry name-to-icon map per app in the same order as
                            // listOfApps, so the tapped index which selects the matching
                            // ResolveInfo.
                            final List<ResolveInfo> listOfApps = pm.queryIntentActivities(i, PackageManager.GET_META_DATA);
                            List<HashMap<String, Drawable>> appslist = new ArrayList<HashMap<String, Drawable>>();
                            for (ResolveInfo ri : listOfApps) {
                                ActivityInfo activityInfo = ri.activityInfo;
                                String appName = (ri.loadLabel(pm)).toString();
                                Drawable appIcon = ri.loadIcon(pm);
                                HashMap<String, Drawable> hashMap = new HashMap<String, Drawable>();
                                hashMap.put(appName, appIcon);
                                appslist.add(hashMap);
                            }
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                            alertBuilder.setTitle("Share using");
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The chosen app's package is pinned on the intent, then
                                    // MCFilesDownloadTask receives the queued file list and the
                                    // intent, along with whether that app should get the content
                                    // as a file.
                                    ResolveInfo info = listOfApps.get(which);
                                    i.setPackage(info.activityInfo.packageName);
                                    MCFilesDownloadTask downloadTask = new MCFilesDownloadTask(getActivity(),MobileUtil.urlAndLocalPathToStoreIt);
                                    downloadTask.setIntentForSharingAction(i,-1,MobileUtil.checkWhetherSelectedAppShouldAddShareContentAsFile(getActivity(),info.activityInfo.packageName));
                                    downloadTask.execute();
                                }

                            };
                            alertBuilder.setAdapter(new ShareActionAppListAdapter(getActivity(), appslist), listener);
                            AlertDialog alert = alertBuilder.create();
                            alert.show();
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), "There are no share clients installed.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (actionType == ActionType.COPY) {
                        // Puts the combined text on the clipboard as plain text under the label
                        // "label" and confirms with a long toast.
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                        ClipData clip = ClipData.newPlainText("label", overallContentString.toString());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getActivity(), "Content copied", Toast.LENGTH_LONG).show();
                        reload();

                    }
                }
                // Builds the result message. On error it is the status text after its first comma,
                // so "x,Failed" shows "Failed", and a status with no comma is shown whole because
                // indexOf gives -1 and substring starts at 0.
                String messageToDisplay = null;

                if (response != null) {
                    if (response.isError()) {
                        messageToDisplay = response.getStatus().substring(response.getStatus().indexOf(",") + 1);
                    } else {
                        String successMessage = response.getSuccessMessage();
                        if (!successMessage.trim().isEmpty()) {
                            messageToDisplay = successMessage.trim();
                        } else {
                            // When the server gives no text, the action type is lowercased and
                            // followed by "d". If ActionType's toString returns the constant name,
                            // DELETE gives "Records deleted successfully".
                            if (response.getActionsSuccessMessage().equals("")) {
                                messageToDisplay = "Records " + actionType.toString().toLowerCase() + "d successfully";
                            } else {
                                messageToDisplay = response.getActionsSuccessMessage();
                            }
                            if (!response.isError()) {
                                MobileUtil.setOpenURLValueCustomAction(false);
                                // A non-empty open-URL value from the response replaces the
                                // message: no dialog is shown and openUrl runs at once.
                                if (response.getOpenURLValueForCustomAction() != null && !response.getOpenURLValueForCustomAction().isEmpty()) {
                                    messageToDisplay = null;
                                    String openURLValue = response.getOpenURLValueForCustomAction();
                                    MobileUtil.setOpenURLValueCustomAction(true);
                                    openUrl(openURLValue);
                                }
                            }
                        }
                    }
                }

                // The dialog cannot be cancelled. Its button opens the response's URL if there is
                // one, otherwise reloads the report; after an error it only closes.
                if (messageToDisplay != null) {
                    final AlertDialog alertDialog = MobileUtil.showAlertDialog(getActivity(), messageToDisplay, "");
                    alertDialog.setCancelable(false);
                    alertDialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (response != null) {
                                if (!response.isError()) {
                                    MobileUtil.setOpenURLValueCustomAction(false);
                                    if (response.getOpenURLValueForCustomAction() != null && !response.getOpenURLValueForCustomAction().isEmpty()) {
                                        String openURLValue = response.getOpenURLValueForCustomAction();
                                        MobileUtil.setOpenURLValueCustomAction(true);
                                        openUrl(openURLValue);
                                    } else {
                                        reload();
                                    }
                                }
                            }
                            alertDialog.dismiss();
                        }
                    });
                }
            } else if (state == 9 || state == 10) {
                zcView.addRecords(resultRecords);
                if (adapCal != null) {
                    if (zcView.isGrouped()) {
                        MobileUtil.constructGroupPositionHashMap(zcView, adapCal);
                    }
                    adapCal.notifyDataSetChanged();
                } else {
                    getActivity().finish();
                }
                buildAdapterForList(MobileUtil.getCurrentCalObject().getTime());
            }

            // Listeners are bound again after every task. A tap moves cal, updates the weekday
            // highlight, disables actions until the next onPostExecute, and clears the adapter's
            // current date so refreshCalendar sets it from dateRecDisp.
            previousMnth.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    state = LOADPREVMNTH;
                    setPreviousMonth();
                    changeTitleDayColor();
                    disableActions();
                    adapCal.setCurrentDate(null);
                    calTask = new ZCAsyncTask(CalendarFragment.this);
                    setShowCrouton(true);
                    MobileUtil.setLoaderType(999);
                    calTask.execute();
                }
            });

            nextMnth.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    state = LOADNXTMNTH;
                    setNextMonth();
                    changeTitleDayColor();
                    disableActions();
                    adapCal.setCurrentDate(null);
                    calTask = new ZCAsyncTask(CalendarFragment.this);
                    setShowCrouton(true);
                    MobileUtil.setLoaderType(999);
                    calTask.execute();
                }
            });
            // A grid tap takes the cell's day string from CalendarAdapter.dayString by position in
            // yyyy-MM-dd form. The parsed day becomes the selected cell, the shared calendar and
            // the list's date, all at midnight, as monthEvents lookups need.
            if (gridview != null) {
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        String selDate = CalendarAdapter.dayString.get(position);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        Date dateSel = null;
                        try {
                            dateSel = format.parse(selDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        adapCal.setCurrentDate(null);
                        ((CalendarAdapter) parent.getAdapter()).setSelected(v.findViewById(R.id.datecontainer), dateSel, position);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(dateSel);
                        MobileUtil.setCurrentCalObject(calendar);
                        buildAdapterForList(dateSel);
                    }
                });
            }
        }
    }

    /**
     * Paints all seven weekday labels black, then paints today's weekday label in the theme
     * colour, or in the calendar today-selection colour when that starts with "#". The today
     * colour is applied only when cal's MONTH equals the current month.
     */
    private void changeTitleDayColor() {
        int selectedTodayColor = MobileUtil.getThemeColor(getActivity());
        if (ZCTheme.getCalendarMonthViewTodaySelectionColor().startsWith("#")) {
            selectedTodayColor = Color.parseColor(ZCTheme.getCalendarMonthViewTodaySelectionColor());
        }
        ProximaNovaTextView sunTextView = (ProximaNovaTextView) parentHeaderView.findViewById(R.id.d0_label);
        ProximaNovaTextView monTextView = (ProximaNovaTextView) parentHeaderView.findViewById(R.id.d1_label);
        ProximaNovaTextView tueTextView = (ProximaNovaTextView) parentHeaderView.findViewById(R.id.d2_label);
        ProximaNovaTextView wedTextView = (ProximaNovaTextView) parentHeaderView.findViewById(R.id.d3_label);
        ProximaNovaTextView thurTextView = (ProximaNovaTextView) parentHeaderView.findViewById(R.id.d4_label);
        ProximaNovaTextView friTextView = (ProximaNovaTextView) parentHeaderView.findViewById(R.id.d5_label);
        ProximaNovaTextView satTextView = (ProximaNovaTextView) parentHeaderView.findViewById(R.id.d6_label);

        sunTextView.setTextColor(Color.parseColor("#000000"));
        monTextView.setTextColor(Color.parseColor("#000000"));
        tueTextView.setTextColor(Color.parseColor("#000000"));
        wedTextView.setTextColor(Color.parseColor("#000000"));
        thurTextView.setTextColor(Color.parseColor("#000000"));
        friTextView.setTextColor(Color.parseColor("#000000"));
        satTextView.setTextColor(Color.parseColor("#000000"));

        if (cal.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) {
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching the d0 to d6
            // labels.
            switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                case 1:
                    sunTextView.setTextColor(selectedTodayColor);
                    break;
                case 2:
                    monTextView.setTextColor(selectedTodayColor);
                    break;
                case 3:
                    tueTextView.setTextColor(selectedTodayColor);
                    break;
                case 4:
                    wedTextView.setTextColor(selectedTodayColor);
                    break;
                case 5:
                    thurTextView.setTextColor(selectedTodayColor);
                    break;
                case 6:
                    friTextView.setTextColor(selectedTodayColor);
                    break;
                case 7:
                    satTextView.setTextColor(selectedTodayColor);
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Result dialog for delete and duplicate. On error the status text after the first comma is
     * shown, centred, and actions are enabled at once; on success the dialog cannot be cancelled
     * and its button redraws the grid and list.
     */
    private void displayAlertDialogForAction(String successMessage) {
        if (response.isError()) {
            final AlertDialog alertDialog = MobileUtil.showAlertDialog(
                    getActivity(),
                    response.getStatus().substring(
                            response.getStatus().indexOf(",") + 1), "");
            TextView messageText = (TextView) alertDialog.findViewById(R.id.textViewDialogMessageOneBtn);
            messageText.setGravity(Gravity.CENTER);

            enableActions();
        } else {
            final AlertDialog alertDialog = MobileUtil.showAlertDialog(getActivity(), successMessage, "");
            TextView messageText = (TextView) alertDialog.findViewById(R.id.textViewDialogMessageOneBtn);
            messageText.setGravity(Gravity.CENTER);
            alertDialog.setCancelable(false);
            alertDialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Actions are enabled again only when zcRecords is non-empty; either way the
                    // grid redraws and the list is rebuilt for the shared calendar's day.
                    if (zcRecords.size() > 0) {
                        adapCal.notifyDataSetChanged();
                        enableActions();
                    } else {
                        adapCal.notifyDataSetChanged();
                    }
                    buildAdapterForList(MobileUtil.getCurrentCalObject()
                            .getTime());
                    alertDialog.dismiss();
                }
            });
            // Hands the dialog and the response's display duration to
            // MobileUtil.dismissAlertDialogForSuccessMsg.
            MobileUtil.dismissAlertDialogForSuccessMsg(alertDialog, response.getActionsSuccessMessageDuration(), getActivity());
        }
    }

    /**
     * Handles the fragment's menu items. Every path returns true, so the host activity's handler
     * is reached only through the explicit call for the home item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onOptionsItemSelected(item);
        } else if (item.getItemId() == ADD) {
            // A DATE field receives the selected day as day-month-year with an English month
            // abbreviation. A DATE_TIME field also receives the time, which reads 00:00:00 when
            // the shared calendar sits at midnight, as after a grid tap.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
            Intent intent = new Intent(getActivity(), FormActivity.class);
            intent.putExtra("FORM_ENTRY_TYPE", 2);
            intent.putExtra("START_DATE_FIELD", ((ZCView)zcView).getStartDateField().getFieldName());
            intent.putExtra("END_DATE_FIELD", ((ZCView)zcView).getEndDateField().getFieldName());
            if(((ZCView)zcView).getStartDateField().getType() == FieldType.DATE) {
                intent.putExtra("CAL_SELECTED_STARTDATE", dateFormatter.format(MobileUtil.getCurrentCalObject().getTime()));
            } else if(((ZCView)zcView).getStartDateField().getType() == FieldType.DATE_TIME) {
                intent.putExtra("CAL_SELECTED_STARTDATE", dateTimeFormatter.format(MobileUtil.getCurrentCalObject().getTime()));
            }
            if(((ZCView)zcView).getEndDateField().getType() == FieldType.DATE) {
                intent.putExtra("CAL_SELECTED_ENDDATE", dateFormatter.format(MobileUtil.getCurrentCalObject().getTime()));
            } else if(((ZCView)zcView).getEndDateField().getType() == FieldType.DATE_TIME) {
                intent.putExtra("CAL_SELECTED_ENDDATE", dateTimeFormatter.format(MobileUtil.getCurrentCalObject().getTime()));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            getActivity().startActivityForResult(intent, REQUEST_CODE_ADDRECORD);
        } else if (item.getItemId() == R.id.icon_calender_or_list || item.getItemId() == 1) {
            MobileUtil.setFlagCal(false);
            MobileUtil.toggleChkLst(0);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_place, new CalendarListFragment()).commit();
        } else if(item.getItemId() != R.id.action_overflow_formlisting) {
            // Other items, except the overflow item, run a navigation menu action. Item order is
            // the action index when isRevealFirstAction is true, otherwise order - 1; order 2
            // gives index 2 or 1.
            ZCRecordAction navigationMenuAction = null;
            if (zcView.getNavigationMenuAction() != null) {
                navigationMenuAction = zcView.getNavigationMenuAction();
            }
            ZCAction action;
            if (navigationMenuAction.isRevealFirstAction()) {
                action = (ZCAction) navigationMenuAction.getActions().get(item.getOrder());
            } else {
                action = (ZCAction) navigationMenuAction.getActions().get(item.getOrder() - 1);
            }
            MobileUtil.executeAction(getActivity(), action, recordPosition, -1, -1, listCalRec, zcView, true);
        }
        return true;
    }

    /**
     * Returns the host activity, so it is null whenever the fragment is not attached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Does the work selected by state, before onPostExecute updates the screen. Most branches end
     * by reloading monthEvents for cal's month and year; Calendar.MONTH is zero-based, so January
     * is passed as 0.
     */
    @Override
    public void doInBackground() throws ZCException, CloneNotSupportedException {
        // For an accessed component, the application's section list is loaded and stored as
        // current when both link name and owner are non-empty; otherwise the empty values are
        // reported through submitUnsupportedUrl.
        if (isAccessedComponent) {
            ZCApplication zcApplication = ZOHOCreator.getCurrentApplication();
            if (zcApplication != null && zcApplication.getAppLinkName() != null && zcApplication.getAppOwner() != null && zcApplication.getAppLinkName().length() > 0 && zcApplication.getAppOwner().length() > 0) {
                ZOHOCreator.setCurrentSectionList(ZOHOCreator.getSectionList(zcApplication, false, MobileUtil.isZohoBoxApp(getActivity())));
            } else {
                ZOHOCreator.submitUnsupportedUrl("Applinkname and appowner empty inside CalendarFragment..");
            }
        }
        if (doSync) {
            doSync = false;
        }
        // First load when no report was available in onCreate. A cached source first points the
        // component at the offline table "zc_<owner>_<app>_<component>_cache"; then the report is
        // loaded and its event map taken.
        if (state == 1 && this.zcView == null) {
            if (isFromCached) {
                ZOHOCreator.getCurrentComponent().setOfflineStoredTableName("zc_"+ZOHOCreator.getCurrentComponent().getAppOwner()+"_"+ZOHOCreator.getCurrentComponent().getAppLinkName()
                        +"_"+ZOHOCreator.getCurrentComponent().getComponentLinkName()+"_cache");
            }
            ZOHOCreator.loadSelectedView(MobileUtil.isNetworkAvailable(getActivity()),isFromCached);
            this.zcView = ZOHOCreator.getCurrentView();
            monthEvents = ((ZCView)zcView).getEventRecordsMap();
        } else if (state == 6) {
            if (isFromCached) {
                ZOHOCreator.getCurrentComponent().setOfflineStoredTableName("zc_"+ZOHOCreator.getCurrentComponent().getAppOwner()+"_"+ZOHOCreator.getCurrentComponent().getAppLinkName()
                        +"_"+ZOHOCreator.getCurrentComponent().getComponentLinkName()+"_cache");
            }
            this.zcView = ZOHOCreator.getCurrentView();
            if (this.zcView != null && this.zcView.isStoredInOffline()) {
                this.zcView.loadMore(false, isFromCached);
            } else if (this.zcView != null && MobileUtil.isNetworkAvailable(getActivity()) && !this.zcView.isStoredInOffline()) {
                this.zcView.loadMore(MobileUtil.isNetworkAvailable(getActivity()),isFromCached);
            } else {
                return;
            }
            this.zcView = ZOHOCreator.getCurrentView();
            monthEvents = ((ZCView)zcView).getEventRecordsMap();
        } else if (state == 3) {
            List<Long> recordIDs = MobileUtil.getRecordIdsForAction(zcView, recordPosition);
            response = this.zcView.deleteRecords(recordIDs, MobileUtil.isNetworkAvailable(getActivity()));
            if (!response.isError()) {
                this.zcView.reloadRecords(MobileUtil.isNetworkAvailable(getActivity()), false);
            }
            monthEvents = ((ZCView)zcView).loadCalendarRecords(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), isFromCached);
        } else if (state == 13) {
            List<Long> recordIDs = MobileUtil.getRecordIdsForAction(zcView, recordPosition);
            response = this.zcView.customAction(customActionId, recordIDs);
            if (!response.isError()) {
                this.zcView.reloadRecords(MobileUtil.isNetworkAvailable(getActivity()), false);
            }
            monthEvents = ((ZCView)zcView).loadCalendarRecords(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), isFromCached);
        } else if (state == 4) {
            List<Long> recordIDs = MobileUtil.getRecordIdsForAction(zcView, recordPosition);
            response = this.zcView.duplicateRecords(recordIDs);
            if (!response.isError()) {
                this.zcView.reloadRecords(MobileUtil.isNetworkAvailable(getActivity()), false);
            }
            monthEvents = ((ZCView)zcView).loadCalendarRecords(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), isFromCached);
        } else if (state == 5) {
            if (this.zcView != null) {
                this.zcView.reloadRecords(MobileUtil.isNetworkAvailable(getActivity()), false);
            }
            monthEvents = ((ZCView)zcView).loadCalendarRecords(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), isFromCached);
        } else if (state == 9 || state == 7 || state == 10) {
            this.zcView = ZOHOCreator.getCurrentView();
            if(getActivity().getIntent().getBooleanExtra("STORED_VIEW", false)) {
                ((ZCView) (zcView)).setStoredInOffline(true);
                resultRecords = zcView.getReloadRecords(false, isFromCached);
            } else {
                resultRecords = zcView.getReloadRecords(MobileUtil.isNetworkAvailable(getActivity()), isFromCached);
            }
            monthEvents = ((ZCView)zcView).loadCalendarRecords(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), isFromCached);
        } else if (state == 11) {
            resultRecords = MobileUtil.getRecords(zcView);
            ZOHOCreator.onUpdateSwitchField(zcView, resultRecords.get(recordPosition), MobileUtil.isNetworkAvailable(getActivity()));
        } else if (state == 12) {
            List<ZCComponent> selComponents = new ArrayList<ZCComponent>();
            selComponents.add(ZOHOCreator.getCurrentComponent());
            if (!zcView.isNotificationEnabled()) {
                ZOHOCreator.enablePushNotificationForComp(selComponents, zcView.getAppLinkName(), zcView.getAppOwner(), "enable");
            } else {
                ZOHOCreator.enablePushNotificationForComp(selComponents, zcView.getAppLinkName(), zcView.getAppOwner(), "disable");
            }
        } else if (state == RELOADFORADD) {
            this.zcView.reloadRecords(MobileUtil.isNetworkAvailable(getActivity()), isFromCached);
            monthEvents = ((ZCView)zcView).loadCalendarRecords(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), isFromCached);
        } else if (state == LINK_NAME_ERROR) {

            File f = new File(getActivity().getFilesDir().getPath().toString() + "/sections_"+ZOHOCreator.getCurrentApplication().getAppOwner()
                    +"_"+ZOHOCreator.getCurrentApplication().getAppLinkName()+"List.xml");
            if(f.exists()){
                f.delete();
            }
            List<ZCSection> sections = ZOHOCreator.loadSelectedApplication(ZOHOCreator.getCurrentApplication(), false, MobileUtil.isZohoBoxApp(getActivity()));
            for (int i = 0; i < sections.size(); i++) {
                ZCSection section = sections.get(i);
                List<ZCComponent> components = section.getComponents();
                String compDispName = ZOHOCreator.getCurrentComponent().getComponentName();
                for (int j = 0; j < components.size(); j++) {
                    ZCComponent zccomp = components.get(j);
                    // The first component whose name contains the current component's name and
                    // that either has type "calendar" or comes with a report of type 2 becomes
                    // current. A hit sets isZCComponentObtained and stops the search.
                    if (((this.zcView != null && this.zcView.getReportType() == 2) || zccomp.getType().equals("calendar")) && zccomp.getComponentName().contains(compDispName)) {
                        ZOHOCreator.setCurrentComponent(zccomp);
                        isZCComponentObtained = true;
                        return;
                    }
                }
            }
        } else if (state == 20) {
            if (appLinkName != null && appOwnerName != null && appLinkName.length() > 0 && appOwnerName.length() > 0) {
                zcSections = ZOHOCreator.getSectionList(appLinkName, appOwnerName, false, MobileUtil.isZohoBoxApp(getContext()));
            } else {
                ZOHOCreator.submitUnsupportedUrl("Applinkname and appowner empty inside formActivity isAccessedcomp Open url load sections state..");
            }
        } else if (state == LOADPREVMNTH || state == LOADNXTMNTH) {
            monthEvents = ((ZCView)zcView).loadCalendarRecords(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), isFromCached);
        } else if (state == 1003) {
            ZOHOCreator.setCurrentBulkEditRecords(selectedRecords);
            ZOHOCreator.loadFormForBulkEditRecords();
        } else if (state == BULK_ACTION) {
            response = null;
            List<Long> recordIds = new ArrayList<Long>();
            for (int i = 0; i < selectedRecords.size(); i++) {
                recordIds.add(selectedRecords.get(i).getRecordId());
            }
            ZCView zcView = ZOHOCreator.getCurrentView();
            if (action != null && action.getType() == ActionType.DELETE) {
                response = zcView.deleteRecords(recordIds, MobileUtil.isNetworkAvailable(getContext()));
            } else if (action != null && action.getType() == ActionType.DUPLICATE) {
                response = zcView.duplicateRecords(recordIds);
            } else if (action != null && action.getType() == ActionType.CUSTOM_ACTION) {
                response = zcView.customAction(customActionId, recordIds);
            }
        }

    }

    /**
     * Advances cal by one month; onCreate and getDateForListView also rely on cal being at
     * midnight, which this keeps.
     */
    protected void setNextMonth() {
        // December wraps to January of the next year and day 1. Any other month moves forward by
        // one and keeps the day, limited to the new month's last day.
        if (cal.get(GregorianCalendar.MONTH) == cal.getActualMaximum(GregorianCalendar.MONTH)) {
            cal.set(cal.get(GregorianCalendar.YEAR) + 1,
                    cal.getActualMinimum(GregorianCalendar.MONTH), 1);
        } else {
            int day = cal.get(GregorianCalendar.DATE);
            // Going to day 1 before changing the month stops a lenient roll-over: day 31 moved
            // into a 30-day month would otherwise land in the month after. The old day is then
            // limited to the new month's length, so 31 becomes 30.
            cal.set(GregorianCalendar.DATE, 1);
            cal.set(GregorianCalendar.MONTH, cal.get(GregorianCalendar.MONTH) + 1);
            cal.set(GregorianCalendar.DATE, Math.min(day, cal.getActualMaximum(GregorianCalendar.DATE)));
        }

    }

    /**
     * Moves cal back by one month, with the same day handling as setNextMonth.
     */
    protected void setPreviousMonth() {
        // January wraps to December of the previous year and day 1. Any other month moves back by
        // one and keeps the day, limited to the new month's last day.
        if (cal.get(GregorianCalendar.MONTH) == cal.getActualMinimum(GregorianCalendar.MONTH)) {
            cal.set(cal.get(GregorianCalendar.YEAR) - 1,
                    cal.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            int day = cal.get(GregorianCalendar.DATE);
            // Same day-1 step as in setNextMonth, so a day such as 31 cannot push the earlier
            // month forward again.
            cal.set(GregorianCalendar.DATE, 1);
            cal.set(GregorianCalendar.MONTH, cal.get(GregorianCalendar.MONTH) - 1);
            cal.set(GregorianCalendar.DATE, Math.min(day, cal.getActualMaximum(GregorianCalendar.DATE)));
        }

    }

    /**
     * Redraws the grid for cal. The current-date mark is taken from dateRecDisp only when a month
     * arrow cleared it, and the tapped-cell selection is reset to -1.
     */
    public void refreshCalendar() {

        adapCal.setCalObject(cal);

        adapCal.refreshDays();
        if(adapCal.getCurrentDate() == null)
            adapCal.setCurrentDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dateRecDisp));
        adapCal.setSelectedPosition(-1);
        adapCal.notifyDataSetChanged();
    }

    /**
     * Outside isZohoBoxApp the view menu is inflated and filled. Inside it, the navigation menu is
     * used, the submenu of its second item receives the options, and every item stays hidden until
     * onPostExecute calls showMenu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!MobileUtil.isZohoBoxApp(getActivity())) {
            inflater.inflate(R.menu.view, menu);
            this.menu = menu;
            MobileUtil.addMenuOptions(menu, getActivity(), recordPosition, listCalRec, subMenu, popup, null);
        } else {
            inflater.inflate(R.menu.navigation_menu, menu);
            this.menu = menu;
            MenuItem menuItem = menu.getItem(1);
            subMenu = menuItem.getSubMenu();
            if (ZOHOCreator.getCurrentView() != null) {
                MobileUtil.addMenuOptions(menu, getActivity(), recordPosition, listCalRec, subMenu, popup, null);
                hideMenu();
            }
        }
    }

    /**
     * Fills the list under the grid with the records of selDate. A key with the same toString is
     * tried first, then an exact key match overrides it; with neither, the list is empty.
     */
    public void buildAdapterForList(Date selDate) {
        List<ZCRecord> zcRecords = new ArrayList<ZCRecord>();
        for (Date d : monthEvents.keySet()) {
            if (d.toString().equals(selDate.toString())) {
                zcRecords = monthEvents.get(d);
                break;
            }
        }
        if(monthEvents.containsKey(selDate)) {
            zcRecords = monthEvents.get(selDate);
        }
        // Grid height in rows comes from the adapter's max week number, or from the grid's cell
        // count divided by 7 when that is 0, so 42 cells give 6 rows.
        int rowCount = 0;
        if(adapCal != null ) {
            int maxWeeknum = adapCal.getMaxWeekNumber();
            if (maxWeeknum != 0) {
                rowCount = maxWeeknum;
            } else {
                rowCount = gridview.getCount() / 7;
            }
        }
        // Each row counts 50 dp, converted with density and rounded by the added 0.5, plus 46 dp
        // and 30 dp for the header parts. Five rows at density 2.0 give 500 px before those two
        // parts.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(rowCount * 50 * scale + 0.5f + MobileUtil.dp2px(46, getContext()) + MobileUtil.dp2px(30, getContext())));
        LinearLayout headerView = (LinearLayout)parentHeaderView.findViewById(R.id.headerview);
        headerView.setLayoutParams(params);
         // With no records for the day, the list keeps only its header (the month grid), the
         // no-records text is shown, and row taps are removed.
         if (zcRecords.isEmpty()) {
             Display display = getActivity().getWindowManager().getDefaultDisplay();
             List<String> list = new ArrayList<String>();
             list.add("");
             Rect rectangle = new Rect();
             Window window = getActivity().getWindow();
             window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
             int top = rectangle.top;

             listCalRec.setVisibility(View.VISIBLE);
             listCalRec.setAdapter(null);
             noRecordsAvailableTextView.setVisibility(View.VISIBLE);
             listCalRec.setOnItemClickListener(null);
         } else {
             listCalRec.setVisibility(View.VISIBLE);
             viewAdapter = new MCRecordListAdapter(getActivity(), zcRecords, (ZCView)zcView, null, null, MobileUtil.constructRow(zcView, getActivity()));
             listCalRec.setAdapter(viewAdapter);
             noRecordsAvailableTextView.setVisibility(View.GONE);
             if (!MobileUtil.isZohoBoxApp(getActivity())) {
                 listCalRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                     @Override
                     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                         if(position > 0 && view.findViewById(R.id.norecordslayout) == null){
                             Intent intent = new Intent(getActivity(), RecordsSummaryActivity.class);
                             intent.putExtra("POSITION", position);
                             intent.putExtra("RECID", ((ZCRecord)viewAdapter.getItem(position-1)).getRecordId());
                             intent.putExtra("FROM", "CAL");
                             intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                             // Started through the activity with REQUEST_CODE 10, so the summary's
                             // result goes to the host activity.
                             getActivity().startActivityForResult(intent,REQUEST_CODE);
                         }
                     }
                 });
             }
        }

    }

    /**
     * Entry point after a record was added: reloads records and events with state RELOADFORADD,
     * without a crouton and with loader type 999.
     */
    public void notifyRecordsForAdd() {
          state = RELOADFORADD;
            calTask = new ZCAsyncTask(CalendarFragment.this);
            setShowCrouton(false);
            MobileUtil.setLoaderType(999);
            calTask.execute();
    }

    private Date getDateForListView() {
        // today when the shown month is the current one, otherwise the first day of the month
        GregorianCalendar calChk  = (GregorianCalendar) GregorianCalendar.getInstance();
        // Works on a clone, so cal itself keeps its day; the result is the map-key form used by
        // buildAdapterForList.
        GregorianCalendar g = (GregorianCalendar) cal.clone();
        if ((cal.get(GregorianCalendar.MONTH) == calChk.get(GregorianCalendar.MONTH))
                && (cal.get(GregorianCalendar.YEAR) == calChk.get(GregorianCalendar.YEAR))) {
            g.set(GregorianCalendar.DATE, calChk.get(GregorianCalendar.DATE));
        } else {
            g.set(GregorianCalendar.DATE, 1);
        }
        g.set(GregorianCalendar.HOUR_OF_DAY, 0);
        g.set(GregorianCalendar.MINUTE, 0);
        g.set(GregorianCalendar.SECOND, 0);
        g.set(GregorianCalendar.MILLISECOND, 0);
        return g.getTime();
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

    private void setTitleForCalendar() {
        title.setText((String) DateFormat.format(getString(R.string.date_format_MMMM_yyyy), cal));
    }

    /**
     * Disables every menu item and the month and title controls while a task runs; it expects menu
     * to be set already. enableActions restores them.
     */
    public void disableActions() {
        for (int i = 0; i <menu.size(); i++) {
            menu.getItem(i).setEnabled(false);
        }

        previousMnth.setEnabled(false);
        nextMnth.setEnabled(false);
        titleDisp.setEnabled(false);
    }

    private void enableActions() {
        for (int i = 0; i <menu.size(); i++) {
            menu.getItem(i).setEnabled(true);
        }
        nextMnth.setEnabled(true);
        titleDisp.setEnabled(true);
        previousMnth.setEnabled(true);
    }
    public void hideMenu() {
        for(int i =0; i < menu.size();i++){
            menu.getItem(i).setVisible(false);
        }
    }

    /**
     * All items become visible, except item 1, which is visible only when there is no navigation
     * menu action or that action reveals its first action, matching the index offset in
     * onOptionsItemSelected.
     */
    public void showMenu() {
        for (int i = 0; i < menu.size(); i++) {
            if (i == 1) {
                if (zcView != null && zcView.getNavigationMenuAction() != null) {
                    if (!zcView.getNavigationMenuAction().isRevealFirstAction()) {
                        menu.getItem(i).setVisible(false);
                    } else {
                        menu.getItem(i).setVisible(true);
                    }
                } else {
                    menu.getItem(i).setVisible(true);
                }
            } else {
                menu.getItem(i).setVisible(true);
            }
        }
    }

    public ZCAsyncTask getCurrentTask() {
        return calTask;
    }

    /**
     * Only the exact text "LINK_NAME_ERROR" changes state; any other text leaves the current state
     * unchanged.
     */
    public void setState(String linkNameError) {
        if (linkNameError.equals("LINK_NAME_ERROR")) {
            state = LINK_NAME_ERROR;
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    /***************************** BitMap Caching *****************************/

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Adds the bitmap only when the key is missing, so an existing bitmap for that key is
        // kept. The lookup through LruCache.get also marks that entry as recently used.
        if (getBitmapFromMemCache(key) == null) {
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
     * LruCache.size() returns the sum of sizeOf values, so this is kilobytes in use, not a bitmap
     * count.
     */
    public int getCacheSize() {

        return mMemoryCache.size();
    }

    /***************************** BitMap Caching ends *****************************/

    public SwipeMenuListView getListView() {
        return listCalRec;
    }

    int getGroupPosition() {
        return groupPosition;
    }

    int getChildPosition() {
        return childPosition;
    }

    /**
     * With a task present, it cancels the task with interruption allowed, sets RESULT_CANCELED and
     * finishes the activity. With no task it does nothing.
     */
    public void onBackPressed() {
        if (calTask != null) {
            calTask.cancel(true);
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    /**
     * Returns the first non-null visible fragment in the manager's list order, or null when none
     * is visible.
     */
    public Fragment getVisibleFragment(){
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for(Fragment fragment : fragments){
            if(fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    public View getFragmentView(){
        return calView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the app's configuration no longer matches the system one, the system configuration
        // is applied through onConfigurationChanged as if it had just changed.
        if(MobileUtil.isAppConfigurationDifferentFromSystem(getActivity())){
            onConfigurationChanged(Resources.getSystem().getConfiguration());
        }
        if(listCalRec != null)
            listCalRec.vanishMenu(recordPosition);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (zcView != null) {
            // A cancelled result for request code 7, the bulk edit and field edit forms, goes only
            // to the superclass; every other result goes to onActivityResultForCalendar.
            if (requestCode == 7) {
                if(resultCode == Activity.RESULT_CANCELED)
                    super.onActivityResult(requestCode, resultCode, data);
                else
                MobileUtil.onActivityResultForCalendar(requestCode,resultCode, data,this, recordPosition, listCalRec);
            } else {
                MobileUtil.onActivityResultForCalendar(requestCode,resultCode, data,this, recordPosition, listCalRec);
            }
        } else {
            MobileUtil.onActivityResultForCalendar(requestCode,resultCode, data,this, recordPosition, listCalRec);
        }
    }

    public Date getDateRecDisp(){
        return dateRecDisp;
    }

    public void setRecordPosition(int recordPosition){
        this.recordPosition = recordPosition;
    }

    /**
     * Adapts to a new configuration. Header buttons are laid out again for the display width, and
     * the day list is rebuilt once dateRecDisp exists, that is after the first month display.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MobileUtil.changeDisplayMetricsForConfiguration(getActivity(), newConfig);
        if(ZOHOCreator.getCurrentView() != null && dateRecDisp != null) {
            if (layoutButton != null) {
                MobileUtil.updateMenuLayout(layoutButton, ZOHOCreator.getCurrentView().getHeaderMenuAction(), getActivity(), listCalRec, ZOHOCreator.getCurrentView(), getActivity().getWindowManager().getDefaultDisplay().getWidth(), -1, -1,-1, true);
            }
            buildAdapterForList(MobileUtil.getCurrentCalObject().getTime());
        }
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        // Only a changed font scale triggers the reload page's text size update, and the new value
        // is remembered for the next comparison.
        float currentDeviceFontScale = Settings.System.getFloat(getActivity().getContentResolver(), Settings.System.FONT_SCALE, 1);
        if (currentDeviceFontScale != activityFontScale) {
            activityFontScale = currentDeviceFontScale;
            if (getFragmentView() != null) {
                MobileUtil.updateReloadPageFontSize(((RelativeLayout) getFragmentView().findViewById(getReloadPageId())), getActivity());
            }
        }
        // Setting the same adapter again makes the list lay out its rows anew for the new
        // configuration.
        if (listCalRec != null && viewAdapter != null)
            listCalRec.setAdapter(viewAdapter);
    }

    public BaseAdapter getAdapter() {
        return viewAdapter;
    }

    public ZCView getZcView() {
        return zcView;
    }

    /**
     * Besides storing the list, it takes a fresh event map from the report, so later day lists
     * reflect the report's current records.
     */
    public void setZcRecords(List<ZCRecord> zcRecords) {
        this.zcRecords = zcRecords;
        monthEvents = ((ZCView)zcView).getEventRecordsMap();
    }

    public void setCustomId(long customActionId) {
        this.customActionId = customActionId;
    }

    /**
     * Stores the open-URL target and starts a task at once. setState(openurl) switches to
     * LINK_NAME_ERROR only for that exact text, so otherwise the task runs under whatever state is
     * current.
     */
    public void setValuesforOpenUrl(boolean isOpenUrlContainsPage, String openurl, String queryString, String compLinkName, String appLinkName, String appOwnerName, boolean showCrouton, int requestCode, String openUrlWindowType
    ,boolean isOpenRecSummary){
        this.isOpenUrlContainsPage = isOpenUrlContainsPage;
        setState(openurl);
        this.queryString = queryString;
        this.compLinkName = compLinkName;
        this.appLinkName = appLinkName;
        this.appOwnerName = appOwnerName;
        setShowCrouton(showCrouton);
        openUrlOtherAppRequestCode = requestCode;
        openUrlOtherAppWindowType = openUrlWindowType;
        this.isOpenRecSummary = isOpenRecSummary;
        calTask = new ZCAsyncTask(this);
        calTask.execute();
    }

    public ZCComponent getCurrentZCComponent() {
        return zcComponent;
    }

    public void setCurrentTask(ZCAsyncTask calTask) {
        this.calTask = calTask;
    }
    public int getOpenUrlOtherAppRequestCode() {
        return openUrlOtherAppRequestCode;
    }

    /**
     * Runs a bulk action on the rows checked in the list adapter, which is read as a group-by or a
     * plain record adapter according to isGrouped. Always returns true.
     */
    public boolean actionMenuClickOperations(ZCAction action) {

        this.action = action;
        ActionType actionType = action.getType();
        selectedRecords = new ArrayList<ZCRecord>();
        if(zcView.isGrouped()) {
            selectedRecords = ((MCGroupByArrayAdapter)viewAdapter).getCheckedItems();
        } else {
            selectedRecords = ((MCRecordListAdapter)viewAdapter).getCheckedItems();
        }
        // Bulk edit loads the form for the checked records in state 1003, with list and menu touch
        // disabled until the form opens.
        if (actionType == ActionType.BULK_EDIT) {
            calTask = new ZCAsyncTask(CalendarFragment.this);
            MobileUtil.setLoaderType(999);
            state = 1003;
            enableListAndMenuTouch(false);
            calTask.execute();
        }else if (actionType!=null && (actionType == ActionType.DELETE || actionType == ActionType.DUPLICATE)){
            // Delete and duplicate ask first; the message carries the lowercased action name and
            // the number of checked records. Only the positive button starts the BULK_ACTION task,
            // with a deleting or duplicating loader text.
            final AlertDialog alertDialog = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(getActivity(), "", (String)getString(R.string.confirm_action_on_recs, action.getType().toString().toLowerCase(), selectedRecords.size()), getResources().getString(R.string.ok));
            alertDialog.findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    state = BULK_ACTION;
                    calTask = new ZCAsyncTask(CalendarFragment.this);
                    MobileUtil.setLoaderType(999);
                    if (actionType == ActionType.DELETE) {
                        MobileUtil.setLoaderText(CalendarFragment.this.getString(R.string.deleting));
                    } else {
                        MobileUtil.setLoaderText(CalendarFragment.this.getString(R.string.duplicating));
                    }
                    calTask.execute();
                    alertDialog.dismiss();
                }
            });
            final TextView view1 = (TextView) alertDialog.findViewById(R.id.textViewDialogMessage);
        } else if(actionType != null && actionType == ActionType.PRINT){
            MobileUtil.getRecordSummaryTableLayoutList().clear();
            for(int i = 0;i<selectedRecords.size();i++) {
                Intent intent = new Intent(getActivity(), RecordsSummaryActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putParcelable("ZOHOUSER",zohoUser);
                intent.putExtras(mBundle);
                intent.putExtra("FROM", "VIEW");
                intent.putExtra("fromBulkPrint", true);
                for (int j = 0; j < MobileUtil.getRecords(zcView).size(); j++) {
                    if (((ZCRecord) MobileUtil.getRecords(zcView).get(j)).getRecordId() == selectedRecords.get(i).getRecordId()) {
                        intent.putExtra("POSITION", j);
                        break;
                    }
                }
                if(i == selectedRecords.size()-1){
                    startActivityForResult(intent, 17);
                }else{
                    startActivity(intent);
                }
            }
        } else{
            state = BULK_ACTION;
            calTask = new ZCAsyncTask(CalendarFragment.this);
            enableListAndMenuTouch(false);
            calTask.execute();
        }
        return true;
    }

    /**
     * Enables or disables list touch and stores the flag, then asks the activity to rebuild its
     * options menu.
     */
    public void enableListAndMenuTouch(boolean enabled) {
        listCalRec.setEnabled(enabled);
        menuItemEnabledState = enabled;
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Snapshots the current component and view, then opens the URL as a "New window" with request
     * code 1008. It returns its own argument unchanged.
     */
    private String openUrl(String openUrl) {
        storeCurrentComponentForOpenUrl();
        MobileUtil.openUrl(openUrl, (ActionBarActivity) getActivity(), zohoUser, "New window", 1008);
        return openUrl;
    }

    public void storeCurrentComponentForOpenUrl() {
        currentComponentBeforeOpenUrl = ZOHOCreator.getCurrentComponent();
        currentViewBeforeOpenUrl = ZOHOCreator.getCurrentView();
    }

    /**
     * Leaves the bulk action screen and reloads the report through state 9. Records are cleared
     * first and the list adapter notified, then actions stay disabled until onPostExecute appends
     * the fetched records; viewAdapter must already exist.
     */
    private void reload() {
        if (zcView != null) {
            zcView.setBulkActionScreen(false);
        }
        state = 9;
        ZOHOCreator.getCurrentView().clearRecords();
        viewAdapter.notifyDataSetChanged();
        calTask = new ZCAsyncTask(CalendarFragment.this);
        disableActions();
        calTask.execute();
    }
}
