/*
 * Shows the records of one calendar view for a single month as a grouped, swipeable list, with
 * previous and next month controls, a header row of actions, and month and day tabs that swap in
 * other calendar fragments. All data work goes through ZCTaskInvoker: a caller sets the state
 * field, builds a fresh ZCAsyncTask and executes it. doInBackground branches on state to load,
 * reload, delete, duplicate or run actions against the current ZCView, and onPostExecute branches
 * on the same state to rebuild the adapter, refresh it or show a result dialog. The shared
 * Calendar cal holds the month on screen and feeds both the title and the month passed to
 * loadCalendarRecords. Menu items and month controls are disabled before most runs and re-enabled
 * near the start of onPostExecute.
 */
package com.zoho.zohobox;

import android.annotation.SuppressLint;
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
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zoho.creator.jframework.ActionType;
import com.zoho.creator.jframework.ZCAction;
import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCFilter;
import com.zoho.creator.jframework.ZCFilterValue;
import com.zoho.creator.jframework.ZCGroup;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordAction;
import com.zoho.creator.jframework.ZCResponse;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The fragment is both the owner of the UI and the ZCTaskInvoker that each ZCAsyncTask is built
 * with, so task results land directly in its fields.
 */
@SuppressLint("NewApi")
public class CalendarListFragment extends Fragment implements ZCTaskInvoker
{

	/**
	 * The root view is kept so later callbacks can look up the month controls, title and
	 * empty-state views, and so getFragmentView can return it.
	 */
	private View calListFragmentView;
	private ZCComponent zcComponent = null;
	/**
	 * Selects the work done in doInBackground and the result handling in onPostExecute. It starts
	 * at LOAD, so the task started in onCreateView fetches the view and builds the list. Bare
	 * values such as 7 and 9, set in onActivityResult, are branched on as well.
	 */
	private int state = 1000;
	/**
	 * Holds the latest task; a fresh one is built for every run, and getCurrentTask hands it out.
	 */
	private ZCAsyncTask calListTask = null;
	/**
	 * Spacer or no-records footer added by adjustListView; it is kept so it can be removed before
	 * a new one is added.
	 */
	private TextView extraFooter;
	private Menu menu;
	private GroupByArrayAdapter calListAdap;
	private ZCResponse response;
	/**
	 * Filled in doInBackground for states 7, 9 and 10, then appended to the view in onPostExecute
	 * for states 9 and 10.
	 */
	private List<ZCRecord> resultRecords;
	/**
	 * Set in doInBackground and in addMenuOptions; several branches use a local from
	 * ZOHOCreator.getCurrentView() that shadows it.
	 */
	private ZCView zcView;
	private List<ZCGroup> zcGroups;

	/**
	 * The month on screen. It stays null when onCreate skips setup.
	 */
	private Calendar cal;

	private SwipeMenuListView recordsListView;
	/**
	 * Snapshot of the view's records, refreshed by getRecordIdsForAction and read by the success
	 * dialog to decide whether to re-enable actions.
	 */
	private List<ZCRecord> zcRecords = new ArrayList<ZCRecord>();
	/**
	 * Index into the view's records for the record an action targets; it is set through
	 * setRecordPosition.
	 */
	private int recordPosition = 0;
	/**
	 * CALENDAR and ADD are menu item ids passed to menu.add and matched in onOptionsItemSelected;
	 * the constants that follow are state values.
	 */
	private static final int CALENDAR = 998;
	private static final int ADD = 999;
	private static final int LOAD = 1000;
	private static final int LOADNXTMNTH = 1001;
	private static final int ACTION = 10002;
	private static final int LOADPREVMNTH = 10003;
	private static final int RELOADFORADD = 10004;
	/**
	 * Read from the ISFROMSECTION intent extra in onCreateView and passed as the cached flag to
	 * the reload and load calls.
	 */
	private boolean isFromCached;
	private RelativeLayout monthLayout, dayLayout;
	/**
	 * Passed to customAction when state is 13; it is -1 until assigned.
	 */
	private long customActionId = -1;
	/**
	 * Chooses which tab onCreateView highlights: the month tab when true, the day tab otherwise.
	 */
	private boolean isLastViewMonthView;

	/**
	 * When startAppFromSplashIfAppKilled returns true, the options menu is not requested and cal
	 * stays null. Otherwise the fragment asks for menu callbacks and takes the current calendar
	 * from MobileUtil.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (!MobileUtil.startAppFromSplashIfAppKilled(getActivity()))
		{
			this.setHasOptionsMenu(true);
			cal = MobileUtil.getCurrentCalObject();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		calListFragmentView = inflater.inflate(R.layout.calendar_list_fragment, container, false);
		// Both ids are registered before the first task is executed below.
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);

		recordsListView = (SwipeMenuListView) calListFragmentView.findViewById(R.id.cal_list);

		calListTask = new ZCAsyncTask(this);

		// The initial run uses state LOAD and shows no crouton; month navigation later turns the
		// crouton on.
		setShowCrouton(false);
		calListTask.execute();

		LinearLayout monthDayLayout=(LinearLayout)calListFragmentView.findViewById(R.id.month_and_day_layout);
		monthLayout = (RelativeLayout) calListFragmentView.findViewById(R.id.monthlayout);
		dayLayout = (RelativeLayout) calListFragmentView.findViewById(R.id.daylayout);

		final ProximaNovaTextView monthTextView = (ProximaNovaTextView) calListFragmentView.findViewById(R.id.monthtext);
		final ProximaNovaTextView dayTextView = (ProximaNovaTextView) calListFragmentView.findViewById(R.id.daytext);

		final View monthbar = (View) calListFragmentView.findViewById(R.id.monthbar);
		final View dayBar = (View) calListFragmentView.findViewById(R.id.daybar);
		final RelativeLayout header=(RelativeLayout)calListFragmentView.findViewById(R.id.header);

		// Inflated once and reused as the list header. Every re-add is preceded by a
		// removeHeaderView, so the list does not carry it twice.
		layButton = (LinearLayout) inflater.inflate(R.layout.three_buttons, null);
		isFromCached = getActivity().getIntent().getBooleanExtra("ISFROMSECTION", false);
		// Screen density used to offset the overflow popup by 30 dp; at density 3 that is 90 px.
		scale= getContext().getResources().getDisplayMetrics().density;

		// The stored component is replaced only when a current one exists.
		if (ZOHOCreator.getCurrentComponent() != null)
		{
			zcComponent = ZOHOCreator.getCurrentComponent();
		}

		//Highlight the MONTH or DAY text depending on the last viewed mode
		if ( 	isLastViewMonthView)
		{
			monthbar.setVisibility(View.VISIBLE);
			dayBar.setVisibility(View.GONE);

			monthTextView.setTextStyle(ProximaNovaTextStyle.BOLD);
			monthTextView.setTextColor(getResources().getColor(R.color.calenderselectioncolor));

			dayTextView.setTextStyle(ProximaNovaTextStyle.NORMAL);
			dayTextView.setTextColor(getResources().getColor(R.color.calenderregularfontcolor));
		}
		else
		{
			monthbar.setVisibility(View.GONE);
			dayBar.setVisibility(View.VISIBLE);

			dayTextView.setTextStyle(ProximaNovaTextStyle.BOLD);
			dayTextView.setTextColor(getResources().getColor(R.color.calenderselectioncolor));
			monthTextView.setTextStyle(ProximaNovaTextStyle.NORMAL);
			monthTextView.setTextColor(getResources().getColor(R.color.calenderregularfontcolor));
		}

		if (monthLayout != null)
		{
			// The month tab moves the highlight to itself, syncs cal with the loaded records'
			// month, and may replace this fragment.
			monthLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
						dayBar.setVisibility(View.GONE);
						monthbar.setVisibility(View.VISIBLE);

					monthTextView.setTextStyle(ProximaNovaTextStyle.BOLD);
					monthTextView.setTextColor(getResources().getColor(R.color.calenderselectioncolor));

					dayTextView.setTextStyle(ProximaNovaTextStyle.NORMAL);
					dayTextView.setTextColor(getResources().getColor(R.color.calenderregularfontcolor));
					Fragment nextFragment;
					ZCView zcView = ZOHOCreator.getCurrentView();
					// Aligns cal with the month and year the view's records were loaded for, so
					// the title set below shows that month.
					if (zcView != null && zcView.getRecordsMonthYear() != null)
					{
						MobileUtil.setMonthAndYear(cal, zcView.getRecordsMonthYear().getOne(), zcView.getRecordsMonthYear().getTwo());
					}
					// With the flag set, the month calendar always opens. Without it, only all-day
					// views switch to CalendarFragment, and other views keep this list with just
					// the tab highlight changed.
					if(MobileUtil.isFlagCal())
					{
						setTitleForCalendar();
						nextFragment = new CalendarFragment();
						FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						ft.replace(R.id.fragment_place, nextFragment).commit();
					}
					else
					{
						setTitleForCalendar();

						if (zcView.getIsAllDay())
						{
							nextFragment = new CalendarFragment();
							FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
							ft.replace(R.id.fragment_place, nextFragment).commit();
						}
					}
				}
			});
		}

		if (dayLayout != null)
		{
			// The day tab always replaces this fragment. The replacement depends on the flag and
			// on whether the view is all-day.
			dayLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					monthbar.setVisibility(View.GONE);
					dayBar.setVisibility(View.VISIBLE);

					dayTextView.setTextStyle(ProximaNovaTextStyle.BOLD);
					dayTextView.setTextColor(getResources().getColor(R.color.calenderselectioncolor));

					monthTextView.setTextStyle(ProximaNovaTextStyle.NORMAL);
					monthTextView.setTextColor(getResources().getColor(R.color.calenderregularfontcolor));
					Fragment nextFragment;
					ZCView zcView = ZOHOCreator.getCurrentView();
					if (zcView != null && zcView.getRecordsMonthYear() != null)
					{
						MobileUtil.setMonthAndYear(cal, zcView.getRecordsMonthYear().getOne(), zcView.getRecordsMonthYear().getTwo());
					}
					// With the flag set, all-day views get CalendarListDayViewFragment and other
					// views get CalendarDayViewFragment. Without the flag,
					// CalendarListDayViewFragment is used for every view.
					if (MobileUtil.isFlagCal()) {

						setTitleForCalendar();

						if (zcView.getIsAllDay()) {
							nextFragment = new CalendarListDayViewFragment();
						} else {
							nextFragment = new CalendarDayViewFragment();
						}
					}
					else
					{
						setTitleForCalendar();

						nextFragment = new CalendarListDayViewFragment();
					}
					getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, nextFragment).commit();
				}
			});
		}

		//To show the Calender Fragment(month, day Title layout) for Zoho Box only and for the Listview  based on certain conditions
		if(MobileUtil.isZohoBoxApp(getActivity())){
			monthDayLayout.setVisibility(View.GONE);
			View lineView=(View)calListFragmentView.findViewById(R.id.lineview);
			lineView.setVisibility(View.GONE);

			int color=ZOHOCreator.getCurrentApplication().getThemeColor();
			int themeColor=MobileUtil.getThemeColor(color,getActivity());
			header.setBackgroundColor(themeColor);
			monthDayLayout.setBackgroundColor(themeColor);

			if((ZOHOCreator.getCurrentView() != null) && (ZOHOCreator.getCurrentView().isCalenderDayView()))
			{
				//This is for the List view based on certain conditions
				monthDayLayout.setVisibility(View.VISIBLE);
			}

		}
		// The title is set once more from cal after the tab setup.
		setTitleForCalendar();
		return calListFragmentView;
	}

	/**
	 * Applies the result of the run chosen by state. Header actions, menu options, enabled state
	 * and menu visibility are refreshed first. One branch then rebuilds or refreshes the list, and
	 * finally the previous and next month controls get their click handlers.
	 */
	@Override
	public void onPostExecute()
	{
		final ZCView zcView = ZOHOCreator.getCurrentView();
		if (layButton != null)
		{
			// Lays out the header actions to the list's current width.
			MobileUtil.updateMenuLayout(layButton, zcView.getHeaderMenuAction(), getContext(), recordsListView, zcView, recordsListView.getWidth(), -1, -1, -1,true);
		}
		if (zcView != null)
		{
			addMenuOptions();
		}
		enableActions();
		showMenu();

		// On first load the header is removed before it is re-added, keeping a single copy. cal
		// takes the month and year of the loaded records, so the title and later month steps start
		// from the data's month.
		if (state == LOAD)
		{
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (recordsListView.getHeaderViewsCount() > 0)
			{
				recordsListView.removeHeaderView(layButton);
			}
			MobileUtil.updateMenuLayout(layButton, zcView.getHeaderMenuAction(), getContext(), recordsListView, zcView, recordsListView.getWidth(), -1, -1, -1,true);
			MobileUtil.setMonthAndYear(cal, zcView.getRecordsMonthYear().getOne(), zcView.getRecordsMonthYear().getTwo());
			recordsListView.addHeaderView(layButton);
			buildListView();
		}
		else if (state == ACTION)
		{
			calListAdap.notifyDataSetChanged();
			int searchCount = 0;
			List<ZCColumn> zcColoumns = zcView.getColumns();
			for (int i = 0; i < zcColoumns.size(); i++)
			{
				if (zcColoumns.get(i).getCondition() != null)
				{
					searchCount++;
				}
			}
			if (zcView.getFilters() != null)
			{
				int count = 0;
				List<ZCFilter> zcFilters = zcView.getFilters();
				for (int i = 0; i < zcFilters.size(); i++)
				{
					List<ZCFilterValue> zcFilVal = zcFilters.get(i).getValues();
					for (int j = 0; j < zcFilVal.size(); j++)
					{
						if (zcFilVal.get(j).isSelected())
						{
							count++;
						}
					}
				}
			}
			adjustListView();
			enableActions();
		}
		else if (state == RELOADFORADD)
		{
			// A null adapter means the list was never built, for example because the first month
			// had no groups, so it is built now. Otherwise the existing adapter is refreshed.
			if (calListAdap == null)
			{
				refreshList();
			}
			else
			{
				calListAdap.notifyDataSetChanged();
			}
			enableActions();
		}
		else if (state == 9 || state == 10)
		{
			zcView.addRecords(resultRecords);
			if (calListAdap != null)
			{
				if (zcView.isGrouped())
				{
					MobileUtil.constructGroupPositionHashMap(zcView, calListAdap);
				}
				calListAdap.notifyDataSetChanged();
			}
			else
			{
				getActivity().finish();
			}
			buildListView();
		}
		else if (state == 3)
		{
			if (response.getActionsSuccessMessage().equals(""))
			{
				displayAlertDialogForAction(getResources().getString(R.string.record_deleted_successfully));
			}
			else
			{
				displayAlertDialogForAction(response.getActionsSuccessMessage());
			}
			if (getActivity() instanceof CalenderActivity)
			{
				((CalenderActivity) getActivity()).dismissActionProgressBar();
			}
			else if (getActivity() instanceof ComponentsInBottomBarActivity)
			{
				((ComponentsInBottomBarActivity) getActivity()).dismissActionProgressBar();
			}
		}
		else if (state == 4)
		{
			displayAlertDialogForAction(getResources().getString(R.string.record_duplicated_successfully));
			if (getActivity() instanceof CalenderActivity)
			{
				((CalenderActivity) getActivity()).dismissActionProgressBar();
			}
			else if (getActivity() instanceof ComponentsInBottomBarActivity)
			{
				((ComponentsInBottomBarActivity) getActivity()).dismissActionProgressBar();
			}
		}
		else
		{
			refreshList();
			enableActions();
		}

		// Handlers are rebound after every run. setOnClickListener replaces the earlier handler,
		// so each control keeps only one.
		RelativeLayout pre_month = (RelativeLayout) calListFragmentView.findViewById(R.id.previousMnth);

		pre_month.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The footer is removed first because its height was sized for the old month's
				// rows.
				if (recordsListView.getFooterViewsCount() > 0)
				{
					recordsListView.removeFooterView(extraFooter);
				}
				// LOADPREVMNTH has no branch of its own. doInBackground falls through to
				// loadCalendarRecords with the stepped month and year, and onPostExecute falls
				// through to refreshList.
				state = LOADPREVMNTH;
				setPreviousMonth();
				setTitleForCalendar();
				disableActions();
				calListTask = new ZCAsyncTask(CalendarListFragment.this);
				setShowCrouton(true);
				calListTask.execute();
			}
		});

		RelativeLayout next_month = (RelativeLayout) calListFragmentView.findViewById(R.id.nextMnth);
		next_month.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (recordsListView.getFooterViewsCount() > 0)
				{
					recordsListView.removeFooterView(extraFooter);
				}
				// Same flow as the previous-month handler, stepping cal forward one month instead.
				state = LOADNXTMNTH;
				setNextMonth();
				setTitleForCalendar();
				disableActions();
				calListTask = new ZCAsyncTask(CalendarListFragment.this);
				setShowCrouton(true);
				calListTask.execute();
			}
		});
	}

	/**
	 * Returns the host activity, so the result is null while the fragment is detached.
	 */
	@Override
	public Context getContext()
	{
		return getActivity();
	}

	/**
	 * The work half of each run. It branches on the same state value that onPostExecute reads, and
	 * it stores any ZCResponse in response for the dialogs.
	 */
	@Override
	public void doInBackground() throws ZCException, CloneNotSupportedException
	{
		// LOAD and 6 only pick up the current view; the list is then built from what the view
		// already holds.
		if ((state == LOAD) || (state == 6))
		{
			zcView = ZOHOCreator.getCurrentView();
		}
		else if (state == 3)
		{
			List<Long> recordIDs = getRecordIdsForAction();
			response = zcView.deleteRecords(recordIDs, MobileUtil.isNetworkAvailable(getContext()));
			if (!response.isError())
			{
				zcView.reloadRecords(MobileUtil.isNetworkAvailable(getContext()), false);
			}
		}
		else if (state == 13)
		{
			List<Long> recordIDs = getRecordIdsForAction();
			response = zcView.customAction(customActionId, recordIDs);
			if (!response.isError())
			{
				zcView.reloadRecords(MobileUtil.isNetworkAvailable(getContext()), false);
			}
		}
		else if (state == 4)
		{
			List<Long> recordIDs = getRecordIdsForAction();
			response = zcView.duplicateRecords(recordIDs);
			if (!response.isError())
			{
				zcView.reloadRecords(MobileUtil.isNetworkAvailable(getContext()), false);
			}
		}
		else if (state == 5)
		{
			if (zcView != null)
			{
				zcView.reloadRecords(MobileUtil.isNetworkAvailable(getContext()), false);
			}
		}
		else if (state == 9 || state == 7 || state == 10)
		{
			zcView = ZOHOCreator.getCurrentView();
			Intent intent = getActivity().getIntent();
			if (intent.getBooleanExtra("STORED_VIEW", false))
			{
				zcView.setStoredInOffline(true);
				resultRecords = zcView.getReloadRecords(false, isFromCached);
			}
			else
			{
				resultRecords = zcView.getReloadRecords(MobileUtil.isNetworkAvailable(getContext()), isFromCached);
			}
		}
		else if (state == 11)
		{
			// Sends the switch-field update for the record at recordPosition, using this
			// fragment's own connectivity check.
			ZOHOCreator.onUpdateSwitchField(zcView, MobileUtil.getRecords(zcView).get(recordPosition), isNetworkAvailable());
		}
		else if (state == 12)
		{

			List<ZCComponent> selComponents = new ArrayList<ZCComponent>();
			selComponents.add(ZOHOCreator.getCurrentComponent());
			if (!zcView.isNotificationEnabled())
			{
				ZOHOCreator.enablePushNotificationForComp(selComponents, zcView.getAppLinkName(), zcView.getAppOwner(), "enable");
			}
			else
			{
				ZOHOCreator.enablePushNotificationForComp(selComponents, zcView.getAppLinkName(), zcView.getAppOwner(), "disable");
			}
		}
		else if (state == ACTION)
		{
			ZCView zcView = ZOHOCreator.getCurrentView();
			// This branch and the final else take the cached flag from CalenderActivity when it is
			// the host, and from the intent flag otherwise.
			zcView.reloadRecords(MobileUtil.isNetworkAvailable(getContext()), (getActivity() instanceof CalenderActivity) ? ((CalenderActivity) getActivity()).isFromCached() : isFromCached);
		}
		else
		{
			ZCView zcView = ZOHOCreator.getCurrentView();
			zcView.loadCalendarRecords(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), (getActivity() instanceof CalenderActivity) ? ((CalenderActivity) getActivity()).isFromCached() : isFromCached);
		}
	}

	/**
	 * Refreshes zcRecords from the view when one is set and wraps the record id at recordPosition
	 * in a single-element list. A position outside the list throws IndexOutOfBoundsException.
	 */
	private List<Long> getRecordIdsForAction()
	{
		if (zcView != null)
		{
			zcRecords = MobileUtil.getRecords(zcView);
		}
		ZCRecord zcRecord = zcRecords.get(recordPosition);
		List<Long> recordIDs = new ArrayList<Long>();
		recordIDs.add(zcRecord.getRecordId());
		return recordIDs;
	}

	/**
	 * In the calendar's last month the year is incremented and the day reset to 1. Otherwise
	 * Calendar.add moves forward one month and clamps the day, so day 31 stepping into a 30-day
	 * month becomes day 30.
	 */
	protected void setNextMonth()
	{
		if (cal.get(Calendar.MONTH) == cal.getActualMaximum(Calendar.MONTH))
		{
			cal.set((cal.get(Calendar.YEAR) + 1), cal.getActualMinimum(Calendar.MONTH), 1);
		}
		else
		{
			cal.add(Calendar.MONTH, 1);
		}
	}

	/**
	 * The mirror of setNextMonth: from the first month it goes to the last month of the previous
	 * year on day 1, and otherwise it steps back one month with the day clamped.
	 */
	protected void setPreviousMonth()
	{
		if (cal.get(Calendar.MONTH) == cal.getActualMinimum(Calendar.MONTH))
		{
			cal.set((cal.get(Calendar.YEAR) - 1), cal.getActualMaximum(Calendar.MONTH), 1);
		}
		else
		{
			cal.add(Calendar.MONTH, -1);
		}
	}

	/**
	 * Kept as a separate name for callers; it only rebuilds the list.
	 */
	private void refreshList()
	{
		buildListView();
	}

	/**
	 * Density captured in onCreateView and read when positioning the overflow popup.
	 */
	private float scale;
	
	/**
	 * Converts using the screen's physical horizontal dpi (xdpi) over the 160 dpi baseline, not
	 * the logical density. At xdpi 320, 65 dp becomes 130 px.
	 */
	private int dpToPx(int dp)
	{
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}
	
	/**
	 * Inverse of dpToPx with the same xdpi ratio and rounding: at xdpi 320, 130 px becomes 65 dp.
	 */
	private int pxToDp(int px)
	{
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}

	/**
	 * Looks up the platform's status_bar_height dimension and returns 0 when the identifier is not
	 * found.
	 */
	private int getStatusBarHeight()
	{
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * With groups present, this shows the list, installs a new GroupByArrayAdapter and re-fits the
	 * footer. With no groups, it shows the empty view and leaves the adapter and footer as they
	 * were.
	 */
	private void buildListView()
	{
		ZCView zcView = ZOHOCreator.getCurrentView();
		zcGroups = zcView.getGroups();
		if (!zcGroups.isEmpty())
		{
			if (recordsListView.getFooterViewsCount() > 0)
			{
				recordsListView.removeFooterView(extraFooter);
			}
			LinearLayout layForView = (LinearLayout) calListFragmentView.findViewById(R.id.container_callistfrag);
			layForView.findViewById(R.id.cal_listempty).setVisibility(View.GONE);
			layForView.findViewById(R.id.cal_list).setVisibility(View.VISIBLE);

			calListAdap = new GroupByArrayAdapter(getContext(), zcGroups, zcView.getGroupedListLinkNames());
			recordsListView.setAdapter(calListAdap);

			adjustListView();
			// Position 0 is the layButton header when it is attached, so selecting 1 scrolls the
			// first record row to the top.
			recordsListView.setSelection(1);
		}
		else
		{
			LinearLayout layForView = (LinearLayout) calListFragmentView.findViewById(R.id.container_callistfrag);
			layForView.findViewById(R.id.cal_listempty).setVisibility(View.VISIBLE);
			layForView.findViewById(R.id.cal_list).setVisibility(View.GONE);
		}
	}

	/**
	 * Estimates the list's height as 45 dp per section row plus 65 dp per record row, then pads
	 * with a footer so the list fills the screen. It needs calListAdap to be set.
	 */
	private void adjustListView()
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screenHeight = displaymetrics.heightPixels;
		// Two positions and the section rows are taken off getCount to get the record rows. With 3
		// sections and getCount 12, that is 3*45 + 7*65 = 590 dp.
		int listViewHeight = dpToPx((calListAdap.getSectionCount() * 45) + ((recordsListView.getCount() - 2 - calListAdap.getSectionCount()) * 65));
		int headerHeight=dpToPx(46);
		int actionBarHeight = (((ActionBarActivity) getActivity()).getSupportActionBar().getHeight());
		int stausBarHeight = getStatusBarHeight();

		if (!zcGroups.isEmpty())
		{
			if (recordsListView.getFooterViewsCount() > 0)
			{
				recordsListView.removeFooterView(extraFooter);
			}
			// At xdpi 160 (1 px per dp), with a 1920 px screen, 590 px of rows, a 112 px action
			// bar, a 48 px status bar and a 46 px header, the footer height is 1920 - 796 - 65 =
			// 1059 px.
			if (screenHeight - (listViewHeight + actionBarHeight + stausBarHeight + headerHeight) > 0)
			{
				int diff = screenHeight - (listViewHeight + actionBarHeight + stausBarHeight+headerHeight) - dpToPx(65);
				extraFooter = new TextView(getActivity());
				extraFooter.setHeight(diff);
				recordsListView.addFooterView(extraFooter, null, false);
			}
		}
		else
		{
			if (screenHeight - (listViewHeight + actionBarHeight + stausBarHeight) > 0)
			{
				if (recordsListView.getFooterViewsCount() > 0)
				{
					recordsListView.removeFooterView(extraFooter);
				}
				int diff = screenHeight - (dpToPx((calListAdap.getSectionCount() * 45) + ((recordsListView.getCount() - 2 - calListAdap.getSectionCount()) * 65)) + actionBarHeight + stausBarHeight) - dpToPx(65);
				extraFooter = new TextView(getActivity());
				extraFooter.setHeight(diff);
				if (zcGroups.isEmpty())
				{
					extraFooter.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
					extraFooter.setTextSize(25);
					extraFooter.setTextColor(Color.rgb(170, 170, 170));
					extraFooter.setText(getResources().getString(R.string.no_records_available));
				}
				recordsListView.addFooterView(extraFooter, null, false);
			}
		}
	}

	/**
	 * Expects the list to have been built, since it uses calListAdap directly.
	 */
	public void notifyChange()
	{
		calListAdap.notifyDataSetChanged();
	}

	/**
	 * Runs with RELOADFORADD, which has no doInBackground branch of its own. It reloads the month
	 * in cal through loadCalendarRecords, and onPostExecute then builds or refreshes the list.
	 */
	public void notifyForAddRecords()
	{
		state = RELOADFORADD;
		disableActions();
		calListTask = new ZCAsyncTask(CalendarListFragment.this);
		setShowCrouton(false);
		calListTask.execute();
	}

	/**
	 * Runs with ACTION. doInBackground reloads the view's records, and onPostExecute refreshes the
	 * adapter and re-measures the footer.
	 */
	public void startTask()
	{
		state = ACTION;
		disableActions();
		calListTask = new ZCAsyncTask(CalendarListFragment.this);
		setShowCrouton(false);
		calListTask.execute();
	}

	/**
	 * Stores the menu for the enable, disable, show and hide helpers, which need it to be
	 * non-null. Action items are added only once a current view exists.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.view, menu);
		this.menu = menu;
		if (ZOHOCreator.getCurrentView() != null)
		{
			addMenuOptions();
		}
	}

	/**
	 * Returns true for every item, so no item falls through to other handlers.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			getActivity().onOptionsItemSelected(item);
		}
		else if (item.getItemId() == ADD)
		{
			Intent intent = new Intent(getActivity(), FormActivity.class);
			intent.putExtra("FORM_ENTRY_TYPE", 2);
			intent.putExtra("CAL_SELECTED_STARTDATE", "");
			intent.putExtra("CAL_SELECTED_ENDDATE", "");
			// Started from the host activity, so request 15's result goes to the activity's
			// onActivityResult.
			getActivity().startActivityForResult(intent, 15);
		}
		else if (item.getItemId() == R.id.icon_calender_or_list || item.getItemId() == CALENDAR)
		{
			Fragment nextFragment = new CalendarFragment();
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_place, nextFragment).commit();
		}

		return true;

	}

	private LinearLayout layButton;

	/**
	 * When MobileUtil's app check is false, the menu is rebuilt with a calendar item for views
	 * that are not all-day and an add item when adding is allowed. When it is true, the three
	 * inflated items are reused: item 0 becomes the calendar icon, item 1 may show the first
	 * navigation action, and item 2 opens an overflow popup of the other actions.
	 */
	private void addMenuOptions()
	{
		zcView = ZOHOCreator.getCurrentView();

		if (!MobileUtil.isZohoBoxApp(getActivity()))
		{
			menu.clear();

			if (!ZOHOCreator.getCurrentView().getIsAllDay())
			{
				MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, CALENDAR, 1, getResources().getString(R.string.Calendar)).setIcon(R.drawable.ic_month), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
				if (ZOHOCreator.getCurrentView().isAddAllowed())
				{
					MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, ADD, 2, getResources().getString(R.string.add_record)).setIcon(R.drawable.ic_add), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
				}
			}
			else
			{
				if (ZOHOCreator.getCurrentView().isAddAllowed())
				{
					MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, ADD, 0, getResources().getString(R.string.add_record)).setIcon(R.drawable.ic_add), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
				}
			}
		}
		else
		{
			if (!zcView.getIsAllDay())
			{
				MenuItem calendarIcon = menu.getItem(0);
				calendarIcon.setIcon(R.drawable.ic_month);
				calendarIcon.setTitle(getResources().getString(R.string.Calendar));
				if (zcView != null)
				{
					{
						int i = 0;

						final ZCRecordAction navigationMenuAction = zcView.getNavigationMenuAction();

						// Item 1 is filled only when the view reveals its first navigation action.
						// That action is then action 0, and the popup below starts from action 1.
						if (navigationMenuAction != null && navigationMenuAction.getActions().size() > 0 && navigationMenuAction.isRevealFirstAction())
						{
							MenuItem addMenuItem = menu.getItem(i + 1);
							final ZCAction action = navigationMenuAction.getActions().get(i);

							ActionType actionType = action.getType();

							MenuItemCompat.setActionView(addMenuItem, R.layout.layout_for_menu_icon);
							RelativeLayout menuLayout = (RelativeLayout) MenuItemCompat.getActionView(addMenuItem);
							ProximaNovaTextView countView = (ProximaNovaTextView) menuLayout.findViewById(R.id.actionbar_notifcation_textview);

							ImageView imageView = (ImageView) menuLayout.findViewById(R.id.actionbar_menu_image);
							addMenuItem.setTitle(navigationMenuAction.getActionDisplayLablesMap().get(action.getId()));
							imageView.setImageResource(MobileUtil.getIconDrawable(actionType));

							// Search, filter and group-by actions carry a count badge tagged with
							// their type. The notify action's label and icon reflect the current
							// notification setting.
							if (actionType == ActionType.SEARCH || actionType == ActionType.FILTER || actionType == ActionType.GROUP_BY)
							{
								countView.setTag(actionType);
								MobileUtil.updateNotification(countView, zcView);
							}
							else if (actionType == ActionType.NOTIFY)
							{
								if (zcView.isNotificationEnabled())
								{
									addMenuItem.setTitle(getResources().getString(R.string.dontnotify));
									imageView.setImageResource(R.drawable.ic_un_notify);
								}
								else
								{
									addMenuItem.setTitle(getResources().getString(R.string.notify));
									imageView.setImageResource(R.drawable.ic_notify);
								}
							}
							imageView.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									MobileUtil.executeAction(getActivity(), action, recordPosition, -1, -1, recordsListView, zcView, true);
								}
							});
							addMenuItem.setVisible(true);
							i++;
						}

						// Item 2 becomes an overflow button whenever navigation actions exist; its
						// badge is hidden.
						if (navigationMenuAction != null && navigationMenuAction.getActions().size() > 0 )
						{
							MenuItem overflowMenu = menu.getItem(2);
							MenuItemCompat.setActionView(overflowMenu, R.layout.layout_for_menu_icon);
							RelativeLayout menuLayout = (RelativeLayout) MenuItemCompat.getActionView(overflowMenu);
							ProximaNovaTextView countView = (ProximaNovaTextView) menuLayout.findViewById(R.id.actionbar_notifcation_textview);
							countView.setVisibility(View.GONE);
							ImageView imageView = (ImageView) menuLayout.findViewById(R.id.actionbar_menu_image);
							imageView.setImageResource(R.drawable.ic_overflow);
							
							imageView.setOnClickListener(new View.OnClickListener()
							{
								@SuppressLint("ResourceAsColor")
								public void onClick(View v)
								{
									// Skips the action already shown in item 1. With 4 actions and
									// the first revealed, the popup lists actions 1 to 3.
									int j = 0;
									if (zcView.getNavigationMenuAction().isRevealFirstAction())
									{
										j = 1;
									}
									final int count = j;
									
									popup = new PopupWindow(getActivity());
			     					
			     				    final View contentView = getActivity().getLayoutInflater().inflate(R.layout.action_more_popup, null);
			     				    final ListView lv = (ListView) contentView.findViewById(R.id.action_more_popup_window);
			     				   ProximaNovaTextView title=(ProximaNovaTextView)contentView.findViewById(R.id.action_more_titleView);
			     				   title.setVisibility(View.GONE);
			     				    List<String> actions = new ArrayList<String>();
			     				    final List<ZCAction> zcActions = new ArrayList<ZCAction>();
			     				    for (int i = j; i < navigationMenuAction.getActions().size(); i++) {
			     	                    actions.add(navigationMenuAction.getActionDisplayLablesMap().get(navigationMenuAction.getActions().get(i).getId()));
			     	                    zcActions.add(navigationMenuAction.getActions().get(i));
			     	                }
			     				    
			     				    MobileUtil.ActionsListViewAdapter adapter = new MobileUtil.ActionsListViewAdapter(getActivity(), actions, true, zcView, zcActions);
			     	                lv.setDivider(null);
			     	                lv.setAdapter(adapter);
			     	                lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			     	                {
			     	                    @Override
			     	                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			     	                    {
			     	                    	// Maps the list position back by the skipped count. In
			     	                    	// that example, tapping position 0 runs action 1.
			     	                    	MobileUtil.executeAction(getActivity(), navigationMenuAction.getActions().get(count + position), -1, -1, -1, recordsListView, zcView, true);
			     	                    	popup.dismiss();
			     	                    }
			     	                });
			     				    
			     				    // Half the display height is used in landscape and half the
			     				    // list width otherwise.
			     				    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			     				    {
			     				    	popup.setWidth(getActivity().getWindowManager().getDefaultDisplay().getHeight()/2);
			     				    }
			     				    else
			     				    {
			     				    	popup.setWidth(recordsListView.getWidth()/2);
			     				    }
    	                    		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);    	                    		
    	                    		popup.setOutsideTouchable(true);   	                    		
    	                    		popup.setFocusable(true);
    	                    		popup.setContentView(contentView);
    	                    		popup.setAnimationStyle(R.style.popup_overflow_animation);
    	                    		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.profile_view_bg));
    	                    		
    	                    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    	                    		{
    	                    			popup.setElevation(30);
    	                    		}
    	                    		// Placed at x equal to the list width, which the popup window
    	                    		// clamps to the screen edge, and 30 dp from the top.
    	                    		popup.showAtLocation(v, Gravity.NO_GRAVITY, recordsListView.getWidth(), (int)(30 * scale));
									
								}
							});
							menu.getItem(2).setVisible(true);
						}
					}
				}
			}
		}
	}

	/**
	 * Clears the support Fragment's private mChildFragmentManager field by reflection. If the
	 * field cannot be found or written, the checked exception is rethrown as a RuntimeException.
	 */
	@Override
	public void onDetach()
	{
		super.onDetach();

		try
		{
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		}
		catch (NoSuchFieldException e)
		{
			throw new RuntimeException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}

	private int progressBarId;
	private int reloadPageId;
	private boolean isShowCrouton;
	private PopupWindow popup = null;

	@Override
	public void setProgressBarId(int progressBarId)
	{
		this.progressBarId = progressBarId;
	}

	@Override
	public int getProgressBarId()
	{
		return progressBarId;
	}

	/**
	 * Rebuilds the menu with the calendar item and, when adding is allowed, the add item, using
	 * the same ids and order as addMenuOptions.
	 */
	private void clearMenu()
	{
		menu.clear();
		MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, CALENDAR, 1, getResources().getString(R.string.Calendar)).setIcon(R.drawable.ic_month), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		if (ZOHOCreator.getCurrentView().isAddAllowed())
		{

			MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, ADD, 2, getResources().getString(R.string.add_record)).setIcon(R.drawable.ic_add), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}
	}

	@Override
	public void setReloadPageId(int reloadPageId)
	{
		this.reloadPageId = reloadPageId;
	}

	@Override
	public int getReloadPageId()
	{
		return reloadPageId;
	}

	@Override
	public void setShowCrouton(boolean isShowCrouton)
	{
		this.isShowCrouton = isShowCrouton;
	}

	@Override
	public boolean getShowCrouton()
	{
		return isShowCrouton;
	}
	
	/**
	 * Formats cal with the localized month-and-year pattern, so it needs cal to be non-null.
	 */
	private void setTitleForCalendar()
    {
		((TextView) calListFragmentView.findViewById(R.id.titleCal)).setText((String) DateFormat.format(getString(R.string.date_format_MMMM_yyyy), cal));
    }

	/**
	 * Disables every menu item and the previous, next and title controls while a task runs, so no
	 * second run can be started from them.
	 */
	private void disableActions()
	{
		for (int i = 0; i < menu.size(); i++)
		{
			menu.getItem(i).setEnabled(false);
		}
		
		RelativeLayout pre_month = (RelativeLayout) calListFragmentView.findViewById(R.id.previousMnth);
		RelativeLayout next_month = (RelativeLayout) calListFragmentView.findViewById(R.id.nextMnth);
		RelativeLayout title = (RelativeLayout)calListFragmentView.findViewById(R.id.titleCalDisp);
		
		pre_month.setEnabled(false);
		next_month.setEnabled(false);
		title.setEnabled(false);
	}

	/**
	 * Mirror of disableActions. It is called near the start of onPostExecute, once the task result
	 * has arrived.
	 */
	private void enableActions()
	{
		for (int i = 0; i < menu.size(); i++)
		{
			menu.getItem(i).setEnabled(true);
		}
		
		RelativeLayout pre_month = (RelativeLayout) calListFragmentView.findViewById(R.id.previousMnth);
		RelativeLayout next_month = (RelativeLayout) calListFragmentView.findViewById(R.id.nextMnth);
		RelativeLayout title = (RelativeLayout)calListFragmentView.findViewById(R.id.titleCalDisp);
		
		next_month.setEnabled(true);
		title.setEnabled(true);
		pre_month.setEnabled(true);
	}

	public ZCAsyncTask getCurrentTask()
	{
		return calListTask;
	}

	/**
	 * Branches on request code and result; any combination not matched earlier falls into the
	 * final reload.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 18)
		{
			if (getActivity().RESULT_OK == resultCode)
			{
				calListAdap.notifyDataSetChanged();
				if (MobileUtil.doCloseMenu)
				{
					// After request 18 succeeds, a set doCloseMenu flag is cleared 200 ms later.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							MobileUtil.doCloseMenu = false;
						}
					}, 200);
				}
			}
		}
		else if (getActivity().RESULT_OK == resultCode && requestCode == 14)
		{
			// State 7 fetches records in doInBackground and falls through to refreshList in
			// onPostExecute. Clearing the records and notifying first empties the list while the
			// task runs.
			state = 7;
			ZCView zcView = ZOHOCreator.getCurrentView();
			zcView.clearRecords();
			calListAdap.notifyDataSetChanged();
			calListTask = new ZCAsyncTask(CalendarListFragment.this);
			disableActions();
			calListTask.execute();
		}
		else if (getActivity().RESULT_OK == resultCode && requestCode == 10)
		{
			MobileUtil.getRecords(ZOHOCreator.getCurrentView());
			calListAdap.notifyDataSetChanged();
		}
		else if (getActivity().RESULT_CANCELED == resultCode && (requestCode == 14 || requestCode == 13 || requestCode == 11 || requestCode == 12 || requestCode == 15 || requestCode == 16))
		{
			// A cancelled result only refreshes an adapter that has rows.
			if (calListAdap.getCount() > 0)
			{
				calListAdap.notifyDataSetChanged();
			}
		}
		else if (requestCode == 17)
		{
			if (getActivity().RESULT_OK == resultCode)
			{
				if (MobileUtil.getRecordSummaryTableLayoutList() != null)
				{
					// Prints the stored record summary layouts only when MobileUtil holds some.
					MobileUtil.printImage(MobileUtil.getRecordSummaryTableLayoutList(), getContext());
				}
			}
		}
		else if (MobileUtil.isOpenURLCustomAction())
		{
			// The open-URL flag is reset before the host activity is closed.
			MobileUtil.setOpenURLValueCustomAction(false);
			getActivity().finish();
		}
		else
		{
			// State 9 fetches the records, and onPostExecute appends them to the view, remaps
			// groups and rebuilds the list. Clearing the records first keeps them from being added
			// twice.
			state = 9;
			ZCView zcView = ZOHOCreator.getCurrentView();
			zcView.clearRecords();
			calListAdap.notifyDataSetChanged();

			calListTask = new ZCAsyncTask(this);
			disableActions();
			calListTask.execute();
		}
	}

	public void setRecordPosition(int recordPosition)
	{
		this.recordPosition = recordPosition;
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Shows the outcome of the response stored by doInBackground. An error shows the status text
	 * and re-enables actions at once. A success shows a dialog that cannot be cancelled and
	 * rebuilds the list when it is tapped.
	 */
	private void displayAlertDialogForAction(String successMessage)
	{
		if (response.isError())
		{
			// Shows the status text after its first comma, so "500,Failed" shows "Failed". With no
			// comma, indexOf returns -1, so the whole status is shown.
			AlertDialog alertDialog = MobileUtil.showAlertDialog(getActivity(), response.getStatus().substring(response.getStatus().indexOf(",") + 1), "");
			TextView messageText = (TextView) alertDialog.findViewById(R.id.textViewDialogMessageOneBtn);
			messageText.setGravity(Gravity.CENTER);
			enableActions();
		}
		else
		{
			final AlertDialog alertDialog = MobileUtil.showAlertDialog(getActivity(), successMessage, "");
			TextView messageText = (TextView) alertDialog.findViewById(R.id.textViewDialogMessageOneBtn);
			messageText.setGravity(Gravity.CENTER);
			alertDialog.setCancelable(false);
			alertDialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Actions are re-enabled only while records are held. In both cases the
					// adapter is refreshed and the list rebuilt before the dialog closes.
					if (zcRecords.size() > 0)
					{
						calListAdap.notifyDataSetChanged();
						enableActions();
					}
					else
					{
						calListAdap.notifyDataSetChanged();
					}
					buildListView();
					alertDialog.dismiss();
				}
			});
			// Closes the dialog automatically after the duration given in the response.
			MobileUtil.dismissAlertDialogForSuccessMsg(alertDialog, response.getActionsSuccessMessageDuration(), getActivity());
		}
	}
	
	public void hideMenu()
	{
		for (int i = 0; i < menu.size(); i++)
		{
			menu.getItem(i).setVisible(false);
		}
	}

	/**
	 * Shows every item except item 1 when the view has a navigation action that does not reveal
	 * its first action, matching the slot addMenuOptions leaves empty.
	 */
	public void showMenu()
	{
		for (int i = 0; i < menu.size(); i++)
		{
			if (i == 1 && zcView != null && (zcView.getNavigationMenuAction() != null && !zcView.getNavigationMenuAction().isRevealFirstAction()))
			{
				menu.getItem(i).setVisible(false);
			}
			else
			{
				menu.getItem(i).setVisible(true);
			}
		}
	}
	
	public View getFragmentView()
	{
		return calListFragmentView;
	}
	
	/**
	 * Re-applies display metrics for the new configuration and re-lays the header to the full
	 * display width before rebuilding the list. Any open overflow popup is dismissed, since its
	 * width was sized for the old orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		MobileUtil.changeDisplayMetricsForConfiguration(getActivity(), newConfig);
		if (ZOHOCreator.getCurrentView() != null && layButton != null)
		{

			if (recordsListView.getHeaderViewsCount() > 0)
			{
				recordsListView.removeHeaderView(layButton);
			}
			MobileUtil.updateMenuLayout(layButton, ZOHOCreator.getCurrentView().getHeaderMenuAction(), getContext(),
					recordsListView, ZOHOCreator.getCurrentView(),
					getActivity().getWindowManager().getDefaultDisplay().getWidth(), -1, -1, -1,true);
			recordsListView.addHeaderView(layButton);
			buildListView();

		}
		if (popup != null && popup.isShowing())
		{
			popup.dismiss();
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// When the app's configuration differs from the system's, the system configuration is
		// re-applied through the same path as a live configuration change.
		if(MobileUtil.isAppConfigurationDifferentFromSystem(getActivity()))
		{
			onConfigurationChanged(Resources.getSystem().getConfiguration());
		}
	}
}
