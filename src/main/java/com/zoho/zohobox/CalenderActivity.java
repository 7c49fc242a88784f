/*
 * Shows a calendar screen for the current component by placing one fragment at a time in
 * fragment_place. On the ZohoBox path, onCreate sets up the theme and toolbar, stores shared
 * calendar state in MobileUtil, sets state to CALENDAR_TASK and runs a ZCAsyncTask. That task
 * calls doInBackground to load the selected view, then onPostExecute to show a view, week or day
 * fragment. On the other path, onCreate shows a month grid and wires month and day tabs that swap
 * fragments based on the loaded view and flagCal. Back presses cancel the visible fragment's task,
 * activity results go to the calendar fragment in fragment_place, and the class also supplies the
 * task-invoker callbacks for progress and reload layout ids.
 */
package com.zoho.zohobox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.agimind.widget.SlideHolder;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Implements ZCTaskInvoker so a ZCAsyncTask started with this activity can call back into
 * doInBackground, onPostExecute and the layout-id getters; the state field decides whether those
 * callbacks do any work.
 */
public class CalenderActivity extends ZCActionBarActivity implements ZCTaskInvoker {

    public static final int REQUEST_CODE = 10;
    public static final int REQUEST_CODE_SEARCH = 11;
    public static final int REQUEST_CODE_ACTION = 12;
    public static final int REQUEST_CODE_FILTER = 13;
    /**
     * LOAD is the starting state. Only CALENDAR_TASK makes doInBackground and onPostExecute act,
     * so a task run while state is LOAD does nothing.
     */
    public static final int LOAD=10;

    public static final int REQUEST_CODE_ADDRECORD = 15;

    /**
     * Shares the value 11 with REQUEST_CODE_SEARCH. This class compares it only with state, never
     * with a request code.
     */
    public static final int CALENDAR_TASK=11;

    /**
     * Read from the "ZOHOUSER" extra on both paths; the month-grid path passes it to the drawer
     * builder.
     */
    public ZOHOUser zohoUser = null;
    /**
     * Published through MobileUtil.setCurrentCalObject so fragments can read it; the tab handlers
     * move its month and year and format the title from it.
     */
    private Calendar cal = null;
    /**
     * Picks the branch each tab handler takes. When true, the month tab always shows the grid and
     * the day tab chooses by all-day; when false, the fragment types differ and the day tab titles
     * with the full date.
     */
    private boolean flagCal = true;

    // For Viewing Records

    private HashMap<Integer, Boolean> chkCal = new HashMap<Integer, Boolean>();
    /**
     * Flags keyed 0 and 1 that onCreate fills as chkCal {0: true, 1: false} and chkLst {0: false,
     * 1: false}.
     */
    private HashMap<Integer, Boolean> chkLst = new HashMap<Integer, Boolean>();

    private RelativeLayout monthLayout;
    private RelativeLayout dayLayout;

    /**
     * Holds the most recent action loader; each showActionProgressBar call replaces it, so
     * dismissActionProgressBar closes only the latest one.
     */
    private AlertDialog dialog;
    /**
     * Set only on the month-grid path; on the ZohoBox path it stays null and onBackPressed skips
     * the drawer check.
     */
    private SlideHolder mSlideHolder;
    /**
     * This id and reloadPageId are handed back to the task runner through their getters; they are
     * assigned only on the ZohoBox path and stay 0 otherwise.
     */
    private int progressBarId ;
    private int reloadPageId;

    /**
     * Gives other classes the drawer group position read from the intent.
     */
    int getGroupPosition() {
        return groupPosition;
    }

    int getChildPosition() {
        return childPosition;
    }

    /**
     * Filled from the "GROUPPOSITION" extra, defaulting to 0, and passed to the drawer builder.
     */
    private int groupPosition = 0;
    private int childPosition = 0;

    private ZCView zcView = null;
    private boolean isAccessedComponent = false;
    /**
     * Mirrors the "ISFROMSECTION" extra on the month-grid path; doInBackground reads the same
     * extra straight from the intent instead.
     */
    private boolean isFromCached = false;
    private TextView title;
    private PopupWindow popupWindow;
    private ZCAsyncTask asyncTask;
    /**
     * Stays LOAD until the ZohoBox path switches it to CALENDAR_TASK just before the task starts.
     */
    private int state = LOAD;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app was killed and is restarted from the splash screen, none of the setup below
        // runs.
        if (!MobileUtil.startAppFromSplashIfAppKilled(this)) {

            // Store the files directory path used for downloaded files
            if(ZOHOCreator.getUserProperty("FILES_DIR_PATH") == null ||
                    (ZOHOCreator.getUserProperty("FILES_DIR_PATH") != null && ZOHOCreator.getUserProperty("FILES_DIR_PATH").length() == 0))

            {
                // Written only when the property is missing or empty, so a path stored earlier is
                // kept.
                ZOHOCreator.setUserProperty("FILES_DIR_PATH",getFilesDir().getPath().toString());
            }

            // Used here only for the theme color on the ZohoBox path.
            final ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
            // The ZohoBox path loads the view in the background and shows it in fragment_place.
            // The other path builds month and day tabs that swap fragments in fragment_place.
            if (MobileUtil.isZohoBoxApp(this)) {
                MobileUtil.setTheme(zcApp.getThemeColor(), this);
                this.setContentView(R.layout.activity_mcrecord);
                // These ids must be stored before asyncTask.execute below, because the task runner
                // looks up the progress and network-error layouts through the getters.
                setProgressBarId(R.id.relativelayout_progressbar);
                setReloadPageId(R.id.networkerrorlayout);
                zohoUser = getIntent().getParcelableExtra("ZOHOUSER");

                Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBarStartScreen);
                mToolbar.setTitle("");
                setSupportActionBar(mToolbar);
                MobileUtil.setTitleBarFromTheme(this, mToolbar, 1, "");
                setListenerForToolbarButtons(mToolbar);
                TextView titleTextView = (TextView) findViewById(R.id.actionBarTitle);
                // Removing the listener and the compound drawables makes the title plain text on
                // this path.
                titleTextView.setOnClickListener(null);
                titleTextView.setText(ZOHOCreator.getCurrentComponent().getComponentName());
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // The same object is registered with MobileUtil right away, so fragments and this
                // activity share one calendar.
                cal = (GregorianCalendar) GregorianCalendar.getInstance();
                MobileUtil.setCurrentCalObject(cal);
                // These locals are the ones handed to MobileUtil: calendar entry 0 on, every list
                // entry off.
                final HashMap<Integer, Boolean> chkCal = new HashMap<Integer, Boolean>();
                chkCal.put(0, true);
                chkCal.put(1, false);
                final HashMap<Integer, Boolean> chkLst = new HashMap<Integer, Boolean>();
                chkLst.put(0, false);
                chkLst.put(1, false);
                MobileUtil.setChkLst(chkLst);
                MobileUtil.setChkCal(chkCal);
                // state has to be CALENDAR_TASK before execute, or doInBackground and
                // onPostExecute would skip their work and fragment_place would stay empty.
                asyncTask = new ZCAsyncTask(CalenderActivity.this);
                state = CALENDAR_TASK;
                asyncTask.execute();

            } else {
                isAccessedComponent = getIntent().getBooleanExtra("isAccessedComponent", false);
                zohoUser = getIntent().getParcelableExtra("ZOHOUSER");

                groupPosition = getIntent().getIntExtra("GROUPPOSITION", 0);
                isFromCached = getIntent().getBooleanExtra("ISFROMSECTION", false);
                // With no current component, the activity finishes before any layout is set, so
                // monthLayout, dayLayout and titleDisp stay null.
                if (ZOHOCreator.getCurrentComponent() == null) {
                    finish();
                } else {
                    this.setContentView(R.layout.activity_calender);

                    ProximaNovaTextView textView = (ProximaNovaTextView) findViewById(R.id.actionBarTitle);
                    textView.setText(ZOHOCreator.getCurrentComponent().getComponentName());
                    textView.setSelected(true);
                    textView.setMovementMethod(ScrollingMovementMethod.getInstance());

                    // Builds the hamburger drawer from the user and group position; onBackPressed
                    // closes it first when it is open.
                    mSlideHolder = MobileUtil.getHamburger(this, R.id.toolbar, R.id.drawer_layout_calendarActivity, zohoUser, groupPosition, null);

                    cal = Calendar.getInstance();
                    MobileUtil.setCurrentCalObject(cal);
                    // On this path the maps are filled in the fields and are not passed to
                    // MobileUtil here.
                    chkCal.put(0, true);
                    chkCal.put(1, false);
                    chkLst.put(0, false);
                    chkLst.put(1, false);

                    titleDisp = (RelativeLayout) findViewById(R.id.titleCalDisp);
                    title = (TextView) findViewById(R.id.titleCal);
                    titleDisp.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });

                    Fragment calFragment = new CalendarFragment();
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    // The month grid is the first fragment shown in fragment_place.
                    ft.add(R.id.fragment_place, calFragment).commit();

                    // The two tab layouts; disableIconsandTabs and enableIconsandTabs switch
                    // whether they respond to taps.
                    monthLayout = (RelativeLayout) findViewById(R.id.monthlayout);
                    dayLayout = (RelativeLayout) findViewById(R.id.daylayout);

                    final ProximaNovaTextView monthTextView = (ProximaNovaTextView) findViewById(R.id.monthtext);
                    final ProximaNovaTextView dayTextView = (ProximaNovaTextView) findViewById(R.id.daytext);
                    final View monthbar = (View) findViewById(R.id.monthbar);
                    final View dayBar = (View) findViewById(R.id.daybar);

                    monthLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shows the month underline, hides the day one, and swaps the bold and
                            // color styles between the two labels.
                            dayBar.setVisibility(View.GONE);
                            monthbar.setVisibility(View.VISIBLE);
                            monthTextView.setTextStyle(ProximaNovaTextStyle.BOLD);
                            monthTextView.setTextColor(getResources().getColor(R.color.calenderselectioncolor));
                            dayTextView.setTextStyle(ProximaNovaTextStyle.NORMAL);
                            dayTextView.setTextColor(getResources().getColor(R.color.calenderregularfontcolor));
                            /** Setting date to current calendar object according
                             * to the listview year and month. **/
                            ZCView zcView = ZOHOCreator.getCurrentView();
                            Fragment calFragment;
                            // When the loaded view has recorded a month and year, cal is moved to
                            // them before the title is formatted, so the header matches the
                            // records shown.
                            if (zcView != null) {
                                if (zcView.getRecordsMonthYear() != null) {
                                    MobileUtil.setMonthAndYear(cal, zcView.getRecordsMonthYear().getOne(), zcView.getRecordsMonthYear().getTwo());
                                }
                            }

                            // With flagCal true, the month tab always shows the grid. Otherwise an
                            // all-day view still gets the grid and any other view gets the list
                            // fragment.
                            if (flagCal) {
                                /** For setting the months name and year in the actionbar. **/
                                title.setText((String) DateFormat.format(getString(R.string.date_format_MMMM_yyyy), cal));
                                calFragment = new CalendarFragment();
                            } else {
                                title.setText((String) DateFormat.format(getString(R.string.date_format_MMMM_yyyy), cal));
                                if (zcView.getIsAllDay()) {
                                    calFragment = new CalendarFragment();
                                } else {
                                    // List View
                                    calFragment = new CalendarListFragment();
                                }
                            }
                            // Replace keeps a single fragment in fragment_place, so only one view's
                            // task runs at a time.
                            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, calFragment).commit();

                        }
                    });

                    dayLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The day views read the loaded view's month, so the tab waits for it.
                            if (ZOHOCreator.getCurrentView() == null) {
                                return;
                            }

                            // Same highlighting as the month tab, reversed.
                            monthbar.setVisibility(View.GONE);
                            dayBar.setVisibility(View.VISIBLE);
                            dayTextView.setTextStyle(ProximaNovaTextStyle.BOLD);
                            dayTextView.setTextColor(getResources().getColor(R.color.calenderselectioncolor));
                            monthTextView.setTextStyle(ProximaNovaTextStyle.NORMAL);
                            monthTextView.setTextColor(getResources().getColor(R.color.calenderregularfontcolor));

                            /** Setting date to current calendar object according
                             * to the listview year and month. **/
                            ZCView zcView = ZOHOCreator.getCurrentView();
                            Fragment calFragment;
                            if (zcView != null) {
                                if (zcView.getRecordsMonthYear() != null) {
                                    MobileUtil.setMonthAndYear(cal, zcView.getRecordsMonthYear().getOne(), zcView.getRecordsMonthYear().getTwo());
                                }
                            }

                            // With flagCal true, an all-day view opens the list day view and any
                            // other view opens the day view; with flagCal false, the list day view
                            // is always used and the title shows the full date.
                            if (flagCal) {
                                /** For setting the months name and year in the actionbar. **/
                                title.setText((String) DateFormat.format(getString(R.string.date_format_MMMM_yyyy), cal));
                                if (zcView.getIsAllDay()) {
                                    calFragment = new CalendarListDayViewFragment();
                                } else {
                                    calFragment = new CalendarDayViewFragment();
                                }
                            } else {
                                /** For setting the day name with date and year in the actionbar. **/
                                title.setText(DateFormat.format(getString(R.string.date_format_EEE_d_MMMM_yyyy), cal));
                                calFragment = new CalendarListDayViewFragment();
                            }
                            // Replacing the fragment leaves one calendar fragment in
                            // fragment_place, matching the month tab.
                            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, calFragment).commit();

                        }
                    });

                }
            }
        }
    }

    /**
     * An open drawer is closed first. Otherwise the visible calendar fragment's current task is
     * cancelled before leaving. The match is on the exact class, so with no visible fragment or
     * any other type, back cancels the activity's own load and leaves.
     */
    @Override
    public void onBackPressed() {
        if (mSlideHolder != null && mSlideHolder.isOpened()) {
            mSlideHolder.toggle();
        } else {
            boolean cancelled = false;

            Fragment frag =getVisibleFragment();

            if (frag != null) {
                // Matching is on the exact class, so a subclass of one of these fragments falls
                // through to the activity-level cancel below.
                if (frag.getClass() == CalendarDayViewFragment.class) {
                    ((CalendarDayViewFragment) frag).getCurrentTask().cancel(true);
                    cancelled = true;
                } else if (frag.getClass() == CalendarListFragment.class) {
                    ((CalendarListFragment) frag).getCurrentTask().cancel(true);
                    cancelled = true;
                } else if (frag.getClass() == CalendarListDayViewFragment.class) {
                    ((CalendarListDayViewFragment) frag).getCurrentTask().cancel(true);
                    cancelled = true;
                } else if (frag.getClass() == CalendarFragment.class) {
                    ((CalendarFragment) frag).getCurrentTask().cancel(true);
                    cancelled = true;
                } else if (frag.getClass() == CalendarWeekViewFragment.class) {
                    ((CalendarWeekViewFragment) frag).getCurrentTask().cancel(true);
                    cancelled = true;
                }
                // A matched fragment leaves here; the check below is false for it, so
                // super.onBackPressed runs only once.
                if (cancelled) {
                    super.onBackPressed();
                }
            }
            // Reached with no visible fragment or an unmatched one, such as ViewFragment;
            // asyncTask is null on the month-grid path, hence the check.
            if (!cancelled) {
                if (asyncTask != null) {
                    asyncTask.cancel(true);
                }
                super.onBackPressed();
            }
        }
    }

    /**
     * Turns off taps on both tabs until enableIconsandTabs is called; both methods need the tab
     * layouts, which only the month-grid path creates.
     */
    void disableIconsandTabs()
    {
        monthLayout.setClickable(false);
        dayLayout.setClickable(false);
    }
    void enableIconsandTabs()
    {
        monthLayout.setClickable(true);
        dayLayout.setClickable(true);
    }
    /**
     * Returns the first visible fragment in the manager's list order, or null when the list is
     * null or nothing is visible.
     */
    public Fragment getVisibleFragment(){
        FragmentManager fragmentManager = CalenderActivity.this.getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if(fragments!=null){
            for(Fragment fragment : fragments){
                if(fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true still lets the toolbar's menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.cal_fragment);

        int id = item.getItemId();

        // The home button runs the same cancel-and-leave path as a back press.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Results go only to the calendar fragment types held in fragment_place; a ViewFragment
        // there does not receive them.
        Fragment frag =  getSupportFragmentManager().findFragmentById(R.id.fragment_place);
        if(frag instanceof CalendarFragment ||
                frag instanceof CalendarListDayViewFragment ||
                frag instanceof CalendarListFragment ||
                frag instanceof CalendarWeekViewFragment ||
                frag instanceof CalendarDayViewFragment){
            frag.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Passes the error link name to the visible fragment only when it is exactly a
     * CalendarFragment; for any other fragment the call does nothing.
     */
    public void setState(String linkNameError) {

        Fragment fra = getVisibleFragment();

        if (fra!=null && fra.getClass() == CalendarFragment.class){

            ((CalendarFragment) fra).setState(linkNameError);

        }

    }

    boolean isFromCached() {
        return isFromCached;
    }

    /**
     * Builds the loader with ZohoCreatorTheme. The dialog is shown before its views are looked up,
     * because they exist only after show. The window is then sized to the width and height
     * declared on relLayoutActionLoader. Back can cancel the dialog but a touch outside cannot.
     */
    public void showActionProgressBar(String loaderText) {
        ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.ZohoCreatorTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_action_loader,null);
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
        TextView textView = (TextView) dialog.findViewById(R.id.textViewLoadingProgressBar);
        textView.setText(loaderText);
        RelativeLayout relLayout = (RelativeLayout)dialog.findViewById(R.id.relLayoutActionLoader);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = relLayout.getLayoutParams().width; // Here give the width of the window...
        lp.height = relLayout.getLayoutParams().height; // Here give the height of the window...
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Does nothing when no loader was ever shown or the last one is already closed.
     */
    public void dismissActionProgressBar() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * The title bar area of the month-grid path, set in onCreate.
     */
    private RelativeLayout titleDisp;

    @Override
    public void onResume(){
        super.onResume();
        // When the app's configuration differs from the system's, the system configuration is
        // applied again as if the device had changed it.
        if(MobileUtil.isAppConfigurationDifferentFromSystem(this)){
            onConfigurationChanged(Resources.getSystem().getConfiguration());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // MobileUtil adjusts the display metrics to the new configuration after the framework has
        // handled it.
        MobileUtil.changeDisplayMetricsForConfiguration(this, newConfig);
    }
    @Override
    public void onPostExecute() {
        // Runs after doInBackground loads the view. reportType 1 shows a ViewFragment; otherwise
        // calendarViewType 1 shows the week view and any other value shows the day view. If no
        // view was loaded, nothing is added and fragment_place stays empty.
        if (state == CALENDAR_TASK) {

            Fragment fr;
            ZCView zcView = ZOHOCreator.getCurrentView();
            if(zcView != null) {

                if (zcView.getReportType() == 1) {
                    fr = new ViewFragment();
                }else{
                    if (zcView.getCalendarViewType() == 1) {
                        fr = new CalendarWeekViewFragment();
                    } else {
                        fr = new CalendarDayViewFragment();
                    }
                }
                // Resets the activity's calendar to the current time when the loaded fragment is
                // placed.
                cal = Calendar.getInstance();

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_place, fr);
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public Context getContext() {
        // Gives the task runner this activity as its context.
        return this;
    }

    @Override
    public void doInBackground() throws ZCException, CloneNotSupportedException {
        // For a section launch, the component's offline table name is built as "zc_" plus owner,
        // app link name and component link name joined by underscores, plus "_cache". For example,
        // owner "jo", app "crm" and component "tasks" give "zc_jo_crm_tasks_cache".
        if(state == CALENDAR_TASK){
            if (getIntent().
                    getBooleanExtra("ISFROMSECTION", false)) {
                ZOHOCreator.getCurrentComponent().
                        setOfflineStoredTableName("zc_" + ZOHOCreator.getCurrentComponent().getAppOwner() + "_" + ZOHOCreator.getCurrentComponent().getAppLinkName() + "_" + ZOHOCreator.getCurrentComponent().getComponentLinkName() + "_cache");
            }
            try {
                // Loads the selected view, passing whether the network is up and whether the
                // launch came from a section. A CloneNotSupportedException is printed and
                // swallowed here, while a ZCException goes back to the task runner.
                ZOHOCreator.loadSelectedView(MobileUtil.isNetworkAvailable(this), getIntent().getBooleanExtra("ISFROMSECTION", false));
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setProgressBarId(int progressBarId) {
        // Stored on the ZohoBox path before the task starts; read back by the task runner.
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

    /**
     * Croutons are switched off for this activity: the setter ignores its value and the getter
     * always returns false.
     */
    @Override
    public void setShowCrouton(boolean isShowCrouton) {

    }

    @Override
    public boolean getShowCrouton() {
        return false;
    }

    /**
     * The toolbar's back or cancel layout runs onBackPressed, so it cancels the same tasks as the
     * hardware back key; a null toolbar is skipped.
     */
    public void setListenerForToolbarButtons(Toolbar mToolbar){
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

}
