/*
 * Shows one calendar day as an hour grid: events covering the whole day go in a strip at the top,
 * and timed events go in side-by-side columns beside 12 AM to 12 PM hour labels. The integer field
 * state chooses the work. A caller sets it and executes a new ZCAsyncTask built on this fragment.
 * doInBackground then fetches or changes records and fills monthEvents for that state, and
 * onPostExecute redraws the grid, shows dialogs and restores the menu for the same state. The
 * shown date is kept in cal and in the shared calendar object held by MobileUtil; buildScrollView
 * reads the shared one, so it must be set before each redraw. A static bitmap LRU cache, counted
 * in kilobytes, is also kept for other code to use.
 */
package com.zoho.zohobox;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.LruCache;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCRecord;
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
public class CalendarDayViewFragment extends Fragment implements ZCTaskInvoker {

	/**
	 * Root view inflated in onCreateView. getFragmentView returns it, and the all-day content and
	 * empty views are looked up through it.
	 */
	private View calDayViewFragment;
	private TextView textView, todayTextView, calendarMonthTitle,
			calendarYearTitle;
	private LinearLayout monthYearLayout;
	private ScrollView scrollView;
	private ZCView zcView;
	private ZCComponent zcComponent = null;
	private ArrayAdapter calAdap;
	private SwipeMenuListView listDayView;
	/**
	 * State codes. state selects a branch in both doInBackground and onPostExecute; besides these
	 * named constants the code also uses bare values 3, 4, 5, 6, 7, 9, 10, 11, 12, 13 and 20.
	 */
	private static final int ADD = 0, LIST = 1;
	private static final int LINK_NAME_ERROR = 1002;
	protected static final int LOADNXTDAY = 1001;
	protected static final int LOADPREVDAY = 10003;
	private static final int LOAD_DATE = 1003;
	/**
	 * Starts at LIST, so the first task only takes the month events the view already holds.
	 */
	private int state = LIST;
	/**
	 * Index passed to MobileUtil.getRecordIdsForAction for delete, duplicate and custom actions.
	 * State 11 also uses it to pick the record whose switch field is updated.
	 */
	private int recordPosition = 0;
	private Menu menu;
	private SubMenu subMenu;
	private PopupWindow popup = null;
	/**
	 * Date being shown. onCreate sets it to midnight so that cal.getTime() can match the Date keys
	 * of monthEvents exactly.
	 */
	private Calendar cal = null;
	/**
	 * The same value 999 is also passed to MobileUtil.setLoaderType before reloads.
	 */
	private static final int RELOADFORADD = 999;
	private boolean isShowCrouton;
	private ZCAsyncTask dayViewTask;
	private boolean isAccessedComponent = false;
	/**
	 * Set when the activity was started with the ISFROMSECTION extra; the first background pass
	 * clears it.
	 */
	private boolean doSync = false;
	private int progressBarId, reloadPageId;
	/**
	 * Result of a delete, duplicate or custom action. onPostExecute and
	 * displayAlertDialogForAction read it, and it stays null until one of those actions has run.
	 */
	private ZCResponse response;
	/**
	 * Read from the ISFROMSECTION extra and passed as the cached flag to every record load in
	 * doInBackground.
	 */
	private boolean isFromCached = false;
	/**
	 * Stays -1 until setCustomId supplies the action that state 13 runs.
	 */
	private long customActionId = -1;
	private LinearLayout layoutButton;
	/**
	 * Set by the LINK_NAME_ERROR background pass when a matching component is found. onPostExecute
	 * reads it and clears it before retrying.
	 */
	private boolean isZCComponentObtained = false;
	/**
	 * System font scale when the view was built. onConfigurationChanged compares the current scale
	 * with it to decide whether text sizes need refreshing.
	 */
	private float activityFontScale = 0;
	private ProximaNovaTextView dateTextView;
	private LinearLayout dateLayout;
	private View parentHeaderView;
	private ZOHOUser zohoUser = null;
	/**
	 * Events of the loaded month, keyed by Date. buildScrollView looks up the shown day with
	 * cal.getTime(), so only a key equal to that exact instant is found.
	 */
	private HashMap<Date, List<ZCRecord>> monthEvents;
	private List<ZCRecord> zcRecords;
	private List<ZCSection> zcSections = null;

	private LinearLayout dayViewLinLay, dayViewTimeLinLay;
	private LinearLayout eventDispLayout;

	/**
	 * Display density. Each dp literal in this class is converted as (int)(dp * scale + 0.5f); for
	 * example 65 dp at density 2.0 gives 130 px.
	 */
	private float scale;
	/**
	 * Fields from here through appOwnerName are filled by setValuesforOpenUrl and read by the
	 * state 20 branch of onPostExecute.
	 */
	private String openUrlOtherAppWindowType;
	private boolean isLastViewMonthView, isOpenUrlContainsPage;
	private ZCComponent currentComponentBeforeOpenUrl;
	private ZCView currentViewBeforeOpenUrl;
	private String compLinkName, appLinkName, queryString, appOwnerName;
	/**
	 * Records reloaded in states 7, 9 and 10, which onPostExecute appends to the view. In state 11
	 * it holds the list from which the switched record is taken.
	 */
	private List<ZCRecord> resultRecords;
	/**
	 * Static, so it is shared by every instance, and each onCreateView replaces it with a new
	 * empty cache.
	 */
	private static LruCache<String, Bitmap> mMemoryCache;
	/**
	 * -1 means no request code was given. State 20 then starts the chosen activity directly and
	 * finishes this one.
	 */
	private int openUrlOtherAppRequestCode = -1;
	private LinearLayout allDayLayout;
	private LinearLayout dayViewLayout;
	/**
	 * Height in px of one hour row, 45 dp. buildScrollView divides it by 60 to get pixels per
	 * minute.
	 */
	private int hourViewHeight = 0;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private RecyclerViewAdapter recyclerAdapter;
	private boolean isOpenRecSummary = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!MobileUtil.startAppFromSplashIfAppKilled(getActivity())) {
			setHasOptionsMenu(true);
			cal = MobileUtil.getCurrentCalObject();
			ZCView zcView = ZOHOCreator.getCurrentView();
			MobileUtil.setMonthAndYear(cal, zcView.getRecordsMonthYear().getOne(), zcView.getRecordsMonthYear().getTwo());
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			MobileUtil.setCurrentCalObject(cal);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Falls back to a scale of 1 when the system setting has no value.
		activityFontScale = Settings.System.getFloat(getActivity()
				.getContentResolver(), Settings.System.FONT_SCALE, 1);
		calDayViewFragment = inflater.inflate(
				R.layout.cal_dayview_fragment, container, false);
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);
		isAccessedComponent = getActivity().getIntent().getBooleanExtra(
				"isAccessedComponent", false);
		zohoUser = (ZOHOUser) getActivity().getIntent().getParcelableExtra(
				"ZOHOUSER");
		isFromCached = getActivity().getIntent().getBooleanExtra(
				"ISFROMSECTION", false);
		zcView = ZOHOCreator.getCurrentView();
		dayViewLinLay = (LinearLayout) calDayViewFragment
				.findViewById(R.id.dayviewlinlayout);
		dayViewTimeLinLay = (LinearLayout) calDayViewFragment
				.findViewById(R.id.dayviewtimelinlayout);
		listDayView = (SwipeMenuListView) calDayViewFragment
				.findViewById(R.id.listview_cal_dayview);
		scrollView = (ScrollView) calDayViewFragment
				.findViewById(R.id.list_cal_dayview);
		textView = (TextView) calDayViewFragment
				.findViewById(R.id.cal_listemptyday);
		parentHeaderView = (LinearLayout) calDayViewFragment
				.findViewById(R.id.parentHeaderView);

		dateTextView = (ProximaNovaTextView) parentHeaderView
				.findViewById(R.id.dateView);
		dateLayout = (LinearLayout) parentHeaderView
				.findViewById(R.id.dateLayout);
		allDayLayout = (LinearLayout) calDayViewFragment
				.findViewById(R.id.allDayLayout);
		eventDispLayout = (LinearLayout) calDayViewFragment
				.findViewById(R.id.eventsDispLayout);
		popup = new PopupWindow(getActivity());
		todayTextView = (TextView) calDayViewFragment
				.findViewById(R.id.today_textview);
		todayTextView.bringToFront();
		dateTextView.setText(MobileUtil.getDateDisplayValue(cal));
		dateLayout.setVisibility(View.VISIBLE);
		dateTextView.setVisibility(View.VISIBLE);
		// The shared calendar is kept set to the shown date, because buildScrollView reads it
		// back when the grid is built, as refreshList and callBuildAdap also rely on.
		MobileUtil.setCurrentCalObject(cal);

		scale = getContext().getResources().getDisplayMetrics().density;

		// For example, density 2.0 gives (int)(90 + 0.5) = 90 px per hour.
		hourViewHeight = (int) (45 * scale + 0.5f);

		if (getActivity().getIntent().getExtras()
				.getBoolean("ISFROMSECTION", false)) {
			doSync = true;
		}

		if (ZOHOCreator.getCurrentComponent() != null) {
			zcComponent = ZOHOCreator.getCurrentComponent();
		}
		RelativeLayout headerView = (RelativeLayout) parentHeaderView
				.findViewById(R.id.headerview);
		ProximaNovaTextView monthHeader = (ProximaNovaTextView) parentHeaderView
				.findViewById(R.id.month_head);
		int color = ZOHOCreator.getCurrentApplication().getThemeColor();
		MobileUtil.getThemeColor(color, getActivity());
		// A theme value starting with "#" is parsed as a colour string; any other value falls back
		// to the app theme colour from MobileUtil.
		if (ZCTheme.getCalendarFreeScrollViewBackgroundColor().startsWith("#")) {
			headerView.setBackgroundColor(Color.parseColor(ZCTheme
					.getCalendarFreeScrollViewBackgroundColor()));
		} else {
			headerView.setBackgroundColor(MobileUtil
					.getThemeColor(getActivity()));
		}
		monthHeader.setTextColor(Color.BLACK);

		// Tapping a list row opens the record summary through the host activity with request code
		// 10, so the result reaches the activity rather than this fragment directly.
		listDayView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CalendarDayViewFragment.this
						.getContext(), RecordsSummaryActivity.class);
				intent.putExtra("POSITION", position);
				intent.putExtra("RECID",
						((ZCRecord) calAdap.getItem(position)).getRecordId());
				intent.putExtra("FROM", "CAL");
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				getActivity().startActivityForResult(intent, 10);
			}
		});
		// Runtime.maxMemory is in bytes, so dividing by 1024 gives kilobytes. For example, a 256
		// MB heap gives 262144 KB and a cache of 65536 KB.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Use a quarter of the available memory for this memory cache.
		final int cacheSize = maxMemory / 4;

		// Since sizeOf returns kilobytes, a 1 MB bitmap uses 1024 units of the cacheSize limit.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return bitmap.getByteCount() / 1024;
			}
		};

		dayViewTask = new ZCAsyncTask(this);
		// The crouton flag is cleared before the task runs and is kept in this fragment for the
		// task to read through getShowCrouton.
		setShowCrouton(false);
		dayViewTask.execute();
		return calDayViewFragment;
	}

	@Override
	public void onPostExecute() {
		if (getActivity() != null
				&& getActivity().getClass() == ComponentsInBottomBarActivity.class) {
			if (((ComponentsInBottomBarActivity) getActivity()).getLayoutType() == 3) {
				LinearLayout linearLayoutForTabMenu = (LinearLayout) getActivity()
						.findViewById(R.id.layoutForTabMenuStartScreen);
				for (int i = 0; i < linearLayoutForTabMenu.getChildCount(); i++) {
					linearLayoutForTabMenu.getChildAt(i).setClickable(true);
				}
			} else if (((ComponentsInBottomBarActivity) getActivity())
					.getLayoutType() == 4) {
				LinearLayout linLay = (LinearLayout) getActivity()
						.findViewById(R.id.layoutForDispOfCompBtn);
				for (int i = 0; i < linLay.getChildCount(); i++) {
					linLay.getChildAt(i).setClickable(true);
				}
			}
		}
		// When the background pass found the component, the task runs again as LIST. The flag is
		// cleared first so that a later failure is not taken as a success.
		if (state == LINK_NAME_ERROR) {
			if (isZCComponentObtained) {
				dayViewTask = new ZCAsyncTask(this);
				isZCComponentObtained = false;
				state = LIST;
				dayViewTask.execute();
			} else {
				final AlertDialog dialog = MobileUtil.showAlertDialog(
						getActivity(),
						"Unable to find "
								+ ZOHOCreator.getCurrentComponent()
										.getComponentName(), "");
				dialog.findViewById(R.id.containerOnebtnDialogMessage)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Stores ISLINKNAMEERROR as true in MobileUtil's user object
								// before the activity is finished.
								MobileUtil.setUserObject(
										"ISLINKNAMEERROR", true);
								dialog.dismiss();
								CalendarDayViewFragment.this.getActivity()
										.finish();
							}
						});
			}
		} else {
			// menu is null until onCreateOptionsMenu has run, so the menu refresh is skipped
			// before then.
			if (ZOHOCreator.getCurrentView() != null && menu != null) {
				MobileUtil.addMenuOptions(menu, getActivity(), recordPosition,
						listDayView, subMenu, popup, null);
				enableActions();
				showMenu();
			}
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			// layoutButton is null on the first pass and is assigned in the LIST branch below, so
			// only later passes update it here.
			if (layoutButton != null && zcView != null) {
				MobileUtil.updateMenuLayout(layoutButton, zcView
						.getHeaderMenuAction(), getActivity(), listDayView,
						zcView, display.getWidth(), -1, -1, -1, true);
				MobileUtil.getBannerView(layoutButton, zcView, getContext());
			}
			listDayView.setZCView(zcView);
			setTitleForCalendar();
			if (zcView != null && zcView.isPadding()) {
				LinearLayout fragmentContainerView = (LinearLayout) getActivity()
						.findViewById(R.id.container_callistdayfrag);
				fragmentContainerView.setBackgroundColor(getResources()
						.getColor(R.color.recordsummarybgcolor));
			}
			dateLayout.setBackgroundColor(Color.parseColor(ZCTheme
					.getRecordListingBackgroundColor()));
			calDayViewFragment.findViewById(R.id.emptyView)
					.setBackgroundColor(
							Color.parseColor(ZCTheme
									.getRecordListingBackgroundColor()));
			// First load: draws the grid, then sets up the horizontal date strip, scrolled to the
			// position MobileUtil.getNonVisibleItems returns. It also builds the header menu and
			// banner and makes a tap on the date scroll the strip.
			if (state == LIST) {
				buildScrollView();
				recyclerView = (RecyclerView) parentHeaderView
						.findViewById(R.id.activity_main_recyclerview);
				calendarMonthTitle = (TextView) parentHeaderView
						.findViewById(R.id.month_head);
				calendarYearTitle = (TextView) parentHeaderView
						.findViewById(R.id.year_head);
				monthYearLayout = (LinearLayout) parentHeaderView
						.findViewById(R.id.month_and_today_layout);
				layoutManager = new LinearLayoutManager(getActivity(),
						LinearLayoutManager.HORIZONTAL, false);

				recyclerView.setLayoutManager(layoutManager);
				recyclerAdapter = new RecyclerViewAdapter(getActivity(),
						recyclerView, MobileUtil.getNonVisibleItems());
				recyclerAdapter.setFirstSetup(true);
				recyclerView.setAdapter(recyclerAdapter);
				recyclerView.scrollToPosition(MobileUtil.getNonVisibleItems());
				layoutButton = (LinearLayout) parentHeaderView
						.findViewById(R.id.headerMenuLayout);
				MobileUtil.updateMenuLayout(layoutButton, zcView
						.getHeaderMenuAction(), getActivity(), listDayView,
						zcView, display.getWidth(), -1, -1, -1, true);
				MobileUtil.getBannerView(layoutButton, zcView, getContext());
				dateLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (recyclerAdapter != null) {
							recyclerAdapter.scrollToposition();
						}
					}
				});
				setTitleForCalendar();
			} else if (state == LOADNXTDAY) {
				refreshList();
				setTitleForCalendar();
				enableActions();
			} else if (state == LOADPREVDAY) {
				refreshList();
				setTitleForCalendar();
				enableActions();
			}

			else if (state == RELOADFORADD) {

				buildScrollView();
			} else if (state == LOAD_DATE) {
				buildScrollView();
				enableActions();
				GregorianCalendar calSet = (GregorianCalendar) Calendar
						.getInstance();
				calSet.setTime(MobileUtil.getCurrentCalObject().getTime());
			} else if (state == 9 || state == 10) {
				zcView.addRecords(resultRecords);
				buildScrollView();

			} else if (state == 7) {
				zcView.addRecords(resultRecords);
				buildScrollView();
				enableActions();
			} else if (state == 4) {
				displayAlertDialogForAction(getResources().getString(
						R.string.record_duplicated_successfully));
				if (getActivity() instanceof CalenderActivity) {
					((CalenderActivity) getActivity())
							.dismissActionProgressBar();
				} else if (getActivity() instanceof ComponentsInBottomBarActivity) {
					((ComponentsInBottomBarActivity) getActivity())
							.dismissActionProgressBar();
				}
			} else if (state == 3) {
				// Delete result: an empty server success message falls back to the built-in text.
				if (response.getActionsSuccessMessage().equals("")) {
					displayAlertDialogForAction(getResources().getString(
							R.string.record_deleted_successfully));
				} else {
					displayAlertDialogForAction(response
							.getActionsSuccessMessage());
				}
				if (getActivity() instanceof CalenderActivity) {
					((CalenderActivity) getActivity())
							.dismissActionProgressBar();
				} else if (getActivity() instanceof ComponentsInBottomBarActivity) {
					((ComponentsInBottomBarActivity) getActivity())
							.dismissActionProgressBar();
				}
			} else if (state == 13) {
				// Custom action result: with no success message the follow-up actions run at once;
				// otherwise they run when the dialog is tapped. The dialog cannot be cancelled, so
				// the tap is the only way to continue.
				if (response != null) {
					String successMessage = response.getSuccessMessage();
					if (successMessage.equals("")) {
						MobileUtil.performActionsAfterCustomAction(response,
								zohoUser, (ActionBarActivity) getActivity());
					} else {
						final AlertDialog alertDialog = MobileUtil
								.showAlertDialog(
										getActivity(),
										successMessage,
										"");
						alertDialog.setCancelable(false);
						alertDialog
								.findViewById(R.id.containerOnebtnDialogMessage)
								.setOnClickListener(
										new View.OnClickListener() {
											public void onClick(View arg0) {
												MobileUtil
														.performActionsAfterCustomAction(
																response,
																zohoUser,
																(ActionBarActivity) getActivity());
												alertDialog.dismiss();
											}
										});
					}
				}
			} else if (state == 20) {
				// Open-URL result: searches the loaded sections for the target component. If
				// isOpenUrlContainsPage is true, the first component of the first section ends the
				// search; otherwise the first one whose link name equals compLinkName does.
				// compType keeps the type of the component that stopped the search and chooses
				// which activity starts.
				boolean isSetCurrentZCComponentDone = false;
				String compType = "";
				if (zcSections != null) {
					for (int i = 0; i < zcSections.size(); i++) {
						List<ZCComponent> zcComponents = zcSections.get(i)
								.getComponents();
						for (int j = 0; j < zcComponents.size(); j++) {
							ZCComponent zcComponent = zcComponents.get(j);
							compType = zcComponent.getType();
							if (isOpenUrlContainsPage) {
								ZOHOCreator.setCurrentComponent(ZOHOCreator
										.getComponent(appOwnerName,
												appLinkName, compType,
												compLinkName, compLinkName,
												queryString));
								isSetCurrentZCComponentDone = true;
								break;
							} else if (zcComponent.getComponentLinkName()
									.equals(compLinkName)) {
								ZOHOCreator.setCurrentComponent(ZOHOCreator
										.getComponent(appOwnerName,
												appLinkName, compType,
												compLinkName, compLinkName,
												queryString));
								isSetCurrentZCComponentDone = true;
								break;

							}
						}
						if (isSetCurrentZCComponentDone) {
							break;
						}
					}
				}
				if (isSetCurrentZCComponentDone) {
					Intent newIntent = new Intent(getActivity(),
							MobileUtil.chooseActivity(compType));

					// With both a window type and a request code, the intent goes through
					// MobileUtil.startOpenUrlIntent. Otherwise the activity is started and this
					// one finishes.
					if ((openUrlOtherAppWindowType != null)
							&& (openUrlOtherAppRequestCode != -1)) {
						MobileUtil.startOpenUrlIntent(newIntent,
								openUrlOtherAppWindowType,
								openUrlOtherAppRequestCode,
								(ActionBarActivity) getActivity());
					} else {
						startActivity(newIntent);
						getActivity().finish();
					}
				}
			} else if (state == 11) {
				// Switches to state 9 before the next task, so that pass reloads the records.
				// Meanwhile the list is hidden and the view's records cleared. For grouped views
				// the group position map is rebuilt before the adapter is notified.
				state = 9;
				listDayView.setVisibility(View.GONE);
				ZOHOCreator.getCurrentView().clearRecords();
				if (calAdap != null) {
					if (zcView.isGrouped()) {
						MobileUtil.constructGroupPositionHashMap(zcView, calAdap);
					}
					calAdap.notifyDataSetChanged();
				}
				dayViewTask = new ZCAsyncTask(this);
				disableActions();
				dayViewTask.execute();
			} else if (state == 12) {

				String successNotificationMessage = "";
				// Runs after the background toggle, so the message reports the view's notification
				// setting as it now stands.
				if (zcView.isNotificationEnabled()) {
					successNotificationMessage = getResources().getString(
							R.string.push_notification_enabled_for_this_report);
				} else {
					successNotificationMessage = getResources()
							.getString(
									R.string.push_notification_disabled_for_this_report);
				}

				final AlertDialog alertDialog = MobileUtil.showAlertDialog(
						getActivity(), successNotificationMessage, "");
				alertDialog.setCancelable(false);
				alertDialog.findViewById(R.id.containerOnebtnDialogMessage)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								alertDialog.dismiss();
							}
						});
			}
		}
		// These listeners are attached again after every pass. The today label scrolls the strip
		// to today, and a tap or long press on the month and year opens the date picker. Each one
		// checks recyclerAdapter because it is created only in the LIST branch.
		if (todayTextView != null) {
			todayTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (recyclerAdapter != null)
						recyclerAdapter.scrollToToday();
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

	/**
	 * On error the message is the status text after its first comma: "1,Record locked" shows
	 * "Record locked", and a status with no comma shows in full because indexOf gives -1 and the
	 * substring starts at 0. On success the dialog cannot be cancelled, redraws the grid when
	 * tapped, and is handed to MobileUtil.dismissAlertDialogForSuccessMsg with the response's
	 * duration.
	 */
	private void displayAlertDialogForAction(String successMessage) {
		if (response.isError()) {
			final AlertDialog alertDialog = MobileUtil.showAlertDialog(
					getActivity(),
					response.getStatus().substring(
							response.getStatus().indexOf(",") + 1), "");
			TextView messageText = (TextView) alertDialog
					.findViewById(R.id.textViewDialogMessageOneBtn);
			messageText.setGravity(Gravity.CENTER);
			enableActions();
		} else {
			final AlertDialog alertDialog = MobileUtil.showAlertDialog(
					getActivity(), successMessage, "");
			TextView messageText = (TextView) alertDialog
					.findViewById(R.id.textViewDialogMessageOneBtn);
			messageText.setGravity(Gravity.CENTER);
			alertDialog.setCancelable(false);
			alertDialog.findViewById(R.id.containerOnebtnDialogMessage)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							buildScrollView();
							alertDialog.dismiss();
						}
					});
			MobileUtil.dismissAlertDialogForSuccessMsg(alertDialog, response
					.getActionsSuccessMessageDuration(), getActivity());
		}
	}

	private void showMenu() {
		for (int i = 0; i < menu.size(); i++) {

			// Every item is shown except the one at index 1, which is hidden when the view's
			// navigation menu action says its first action is not revealed.
			if (i == 1 && zcView != null
					&& zcView.getNavigationMenuAction() != null
					&& !zcView.getNavigationMenuAction().isRevealFirstAction()) {
				menu.getItem(i).setVisible(false);
			} else {
				menu.getItem(i).setVisible(true);
			}
		}

	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	@Override
	public void doInBackground() throws ZCException, CloneNotSupportedException {
		if (isAccessedComponent) {
			ZCApplication zcApplication = ZOHOCreator.getCurrentApplication();
			if (zcApplication != null
					&& zcApplication.getAppLinkName() != null
					&& zcApplication.getAppOwner() != null
					&& zcApplication.getAppLinkName().length() > 0
					&& zcApplication.getAppOwner().length() > 0) {
				ZOHOCreator.setCurrentSectionList(ZOHOCreator.getSectionList(
						zcApplication, false, MobileUtil
								.isZohoBoxApp(getActivity())));
			} else {
				ZOHOCreator
						.submitUnsupportedUrl("Applinkname and appowner empty inside CalendarFragment..");
			}
		}
		if (doSync) {
			doSync = false;
		}
		zcView = ZOHOCreator.getCurrentView();
		// LIST does no fetch and only takes the event map the view already holds.
		if ((state == LIST)) {
			monthEvents = zcView.getEventRecordsMap();
		} else if (state == 6) {
			// For cached data the component is pointed at a table named from its owner, app and
			// component link names. For example, owner "a", app "b" and component "c" give
			// "zc_a_b_c_cache".
			if (isFromCached)
				ZOHOCreator.getCurrentComponent().setOfflineStoredTableName(
						"zc_" + ZOHOCreator.getCurrentComponent().getAppOwner()
								+ "_"
								+ ZOHOCreator.getCurrentComponent().getAppLinkName()
								+ "_"
								+ ZOHOCreator.getCurrentComponent()
										.getComponentLinkName() + "_cache");
			zcView = ZOHOCreator.getCurrentView();
			// Offline-stored views load more without the network. Online views load only when the
			// network is available, and otherwise the method returns with monthEvents unchanged.
			if (zcView != null && zcView.isStoredInOffline()) {
				zcView.loadMore(false, isFromCached);
			} else if (zcView != null
					&& MobileUtil.isNetworkAvailable(getActivity())
					&& !zcView.isStoredInOffline()) {
				zcView.loadMore(MobileUtil.isNetworkAvailable(getActivity()),
						isFromCached);
			} else {
				return;
			}
			zcView = ZOHOCreator.getCurrentView();
			monthEvents = zcView.getEventRecordsMap();
		} else if (state == 3) {
			// Delete, custom action (13) and duplicate (4) all act on the records chosen by
			// recordPosition and reload only when the response has no error. All three then load
			// the month of cal whether or not the action succeeded.
			List<Long> recordIDs = MobileUtil.getRecordIdsForAction(zcView,
					recordPosition);
			response = zcView.deleteRecords(recordIDs, MobileUtil
					.isNetworkAvailable(getActivity()));
			if (!response.isError()) {
				zcView.reloadRecords(MobileUtil.isNetworkAvailable(getActivity()), false);
			}
			monthEvents = zcView.loadCalendarRecords(cal.get(Calendar.MONTH),
					cal.get(Calendar.YEAR), isFromCached);
		} else if (state == 13) {
			List<Long> recordIDs = MobileUtil.getRecordIdsForAction(zcView,
					recordPosition);
			response = zcView.customAction(customActionId, recordIDs);
			if (!response.isError()) {
				zcView.reloadRecords(MobileUtil.isNetworkAvailable(getActivity()), false);
			}
			monthEvents = zcView.loadCalendarRecords(cal.get(Calendar.MONTH),
					cal.get(Calendar.YEAR), isFromCached);
		} else if (state == 4) {
			List<Long> recordIDs = MobileUtil.getRecordIdsForAction(zcView,
					recordPosition);
			response = zcView.duplicateRecords(recordIDs);
			if (!response.isError()) {
				zcView.reloadRecords(MobileUtil.isNetworkAvailable(getActivity()), false);
			}
			monthEvents = zcView.loadCalendarRecords(cal.get(Calendar.MONTH),
					cal.get(Calendar.YEAR), isFromCached);
		} else if (state == 5) {
			if (zcView != null) {
				zcView.reloadRecords(MobileUtil.isNetworkAvailable(getActivity()), false);
			}
			monthEvents = zcView.loadCalendarRecords(cal.get(Calendar.MONTH),
					cal.get(Calendar.YEAR), isFromCached);
		} else if ((state == 9)
				|| (state == 7)
				|| (state == 10)) {
			zcView = ZOHOCreator.getCurrentView();
			// The STORED_VIEW extra marks the view as offline and forces the reload to skip the
			// network.
			if (getActivity().getIntent().getBooleanExtra("STORED_VIEW",
					false)) {
				zcView.setStoredInOffline(true);
				resultRecords = zcView.getReloadRecords(false, isFromCached);
			} else {
				resultRecords = zcView.getReloadRecords(MobileUtil
						.isNetworkAvailable(getActivity()), isFromCached);
			}
			monthEvents = zcView.loadCalendarRecords(cal.get(Calendar.MONTH),
					cal.get(Calendar.YEAR), isFromCached);
		} else if (state == 11) {
			// Updates the switch field of the record at recordPosition and leaves monthEvents
			// unchanged.
			resultRecords = MobileUtil.getRecords(zcView);
			ZOHOCreator.onUpdateSwitchField(zcView,
					resultRecords.get(recordPosition), MobileUtil
							.isNetworkAvailable(getActivity()));
		} else if (state == 12) {

			List<ZCComponent> selComponents = new ArrayList<ZCComponent>();
			selComponents.add(ZOHOCreator.getCurrentComponent());
			// Toggles push notifications for the current component: "enable" when they are off,
			// "disable" when they are on.
			if (!zcView.isNotificationEnabled()) {
				ZOHOCreator.enablePushNotificationForComp(selComponents, zcView
						.getAppLinkName(), zcView.getAppOwner(),
						"enable");
			} else {
				ZOHOCreator.enablePushNotificationForComp(selComponents, zcView
						.getAppLinkName(), zcView.getAppOwner(),
						"disable");
			}
		} else if (state == RELOADFORADD) {
			zcView.reloadRecords(MobileUtil.isNetworkAvailable(getContext()), isFromCached);
			monthEvents = zcView.getEventRecordsMap();
		} else if (state == LINK_NAME_ERROR) {
			// Deletes the cached section file first so the load below cannot return the stale
			// list. The file name is built from the app owner and link name.
			File f = new File(getActivity().getFilesDir().getPath().toString()
					+ "/sections_"
					+ ZOHOCreator.getCurrentApplication().getAppOwner() + "_"
					+ ZOHOCreator.getCurrentApplication().getAppLinkName()
					+ "List.xml");
			if (f.exists()) {
				f.delete();
			}
			List<ZCSection> sections = ZOHOCreator.loadSelectedApplication(
					ZOHOCreator.getCurrentApplication(), false, MobileUtil
							.isZohoBoxApp(getActivity()));
			for (int i = 0; i < sections.size(); i++) {
				ZCSection section = sections.get(i);
				List<ZCComponent> components = section.getComponents();
				String compDispName = ZOHOCreator.getCurrentComponent()
						.getComponentName();
				for (int j = 0; j < components.size(); j++) {
					ZCComponent zccomp = components.get(j);
					// A component matches when its name contains the current component's display
					// name and it is a calendar, or when the view's report type is 2. The first
					// match becomes the current component and the method returns.
					if (((zcView != null && zcView.getReportType() == 2) || zccomp
							.getType().equals("calendar"))
							&& zccomp.getComponentName().contains(compDispName)) {
						ZOHOCreator.setCurrentComponent(zccomp);
						isZCComponentObtained = true;
						return;
					}
				}
			}
		} else if (state == 20) {
			if (appLinkName != null && appOwnerName != null
					&& appLinkName.length() > 0 && appOwnerName.length() > 0) {
				zcSections = ZOHOCreator.getSectionList(appLinkName,
						appOwnerName, false, MobileUtil
								.isZohoBoxApp(getContext()));
			} else {
				ZOHOCreator
						.submitUnsupportedUrl("Applinkname and appowner empty inside formActivity isAccessedcomp Open url load sections state..");
			}
		} else if (state == LOADNXTDAY) {
			// Loads only when cal has moved past the loaded period: month is compared with getOne
			// and year with getTwo. For example, with loaded values 3 and 2016, a date in month 4
			// of 2016 triggers a load, and a date in month 3 keeps the map as it is.
			int month = cal.get(Calendar.MONTH);
			int year = cal.get(Calendar.YEAR);
			if (month > (Integer) zcView.getRecordsMonthYear().getOne()
					|| year > (Integer) zcView.getRecordsMonthYear().getTwo()) {
				monthEvents = zcView.loadCalendarRecords(
						cal.get(Calendar.MONTH), cal.get(Calendar.YEAR),
						isFromCached);
			}
		} else if (state == LOADPREVDAY) {
			// Mirror of the next-day check: loads only when the month or the year of cal is below
			// the loaded values.
			int month = cal.get(Calendar.MONTH);
			int year = cal.get(Calendar.YEAR);
			if (month < (Integer) zcView.getRecordsMonthYear().getOne()
					|| year < (Integer) zcView.getRecordsMonthYear().getTwo()) {
				monthEvents = zcView.loadCalendarRecords(
						cal.get(Calendar.MONTH), cal.get(Calendar.YEAR),
						isFromCached);
			}
		} else if (state == LOAD_DATE) {
			// Always loads the month of cal, which callBuildAdap has already set to the picked
			// date.
			monthEvents = zcView.loadCalendarRecords(cal.get(Calendar.MONTH),
					cal.get(Calendar.YEAR), isFromCached);
		}
	}

	protected void setNextDay() {
		// Calendar is lenient by default, so stepping past the month end rolls over; day 31 of
		// January plus one becomes day 1 of February. Only cal changes here, and refreshList
		// copies it to the shared calendar.
		cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
	}

	protected void setPreviousDay() {

		cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);

	}

	/**
	 * The shared calendar must hold cal before buildScrollView runs, because the grid reads the
	 * date only from there.
	 */
	private void refreshList() {
		MobileUtil.setCurrentCalObject(cal);
		buildScrollView();
	}

	private void buildAdapterForList() {

		zcView = ZOHOCreator.getCurrentView();
		List<ZCRecord> zcRecords = new ArrayList<ZCRecord>();
		if (monthEvents.containsKey(cal.getTime())) {
			zcRecords = monthEvents.get(cal.getTime());
		}
	}

	/**
	 * Rebuilds the whole day from monthEvents for the date in the shared calendar, so monthEvents
	 * must not be null. It clears the three containers and splits the day's records into all-day
	 * and timed ones. It lays out the all-day strip, packs timed records into columns, writes
	 * their titles, then builds the hour rows with a coloured cell per column per hour.
	 */
	public void buildScrollView() {
		parentHeaderView.setVisibility(View.VISIBLE);
		if (dayViewTimeLinLay != null) {
			dayViewTimeLinLay.removeAllViews();
		}
		if (dayViewLinLay != null) {
			dayViewLinLay.removeAllViews();
		}
		if (eventDispLayout != null) {
			eventDispLayout.removeAllViews();
		}
		ZOHOCreator.getCurrentView();
		List<ZCRecord> zcRecords = new ArrayList<ZCRecord>();
		cal = MobileUtil.getCurrentCalObject();
		for (Date d : monthEvents.keySet()) {
			if (d.toString().equals(cal.getTime())) {
				zcRecords = monthEvents.get(d);
				break;
			}
		}
		// The exact-key lookup decides the list; a day with no key keeps the empty list.
		if (monthEvents.containsKey(cal.getTime())) {
			zcRecords = monthEvents.get(cal.getTime());
		}
		listDayView.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
		textView.setVisibility(View.GONE);
		HashMap<Integer, List<ZCRecord>> fillRecs = new HashMap<Integer, List<ZCRecord>>();
		// Calendar.getTime returns a new Date each time, so changing its hours here leaves the
		// shared calendar as it is.
		Date startDate = MobileUtil.getCurrentCalObject().getTime();
		startDate.setHours(0);
		startDate.setMinutes(0);
		startDate.setSeconds(0);
		// The end bound is 23:00, not 23:59. A record from midnight to 23:00 counts as all-day,
		// while one from midnight to 22:30 is timed.
		Date endDate = MobileUtil.getCurrentCalObject().getTime();
		endDate.setHours(23);
		endDate.setMinutes(00);
		endDate.setSeconds(0);
		ZCRecord zcRecord = null;
		List<ZCRecord> fullDayRecords = new ArrayList<ZCRecord>();
		List<ZCRecord> notFullDayrecords = new ArrayList<ZCRecord>();
		if (!zcRecords.isEmpty()) {
			scrollView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			for (int i = 0; i < zcRecords.size(); i++) {
				zcRecord = zcRecords.get(i);
				// A record is all-day when it starts at or before midnight of the shown day and
				// ends at or after 23:00; anything else goes to the timed list.
				if ((zcRecord.getStartTime().before(startDate) || zcRecord
						.getStartTime().equals(startDate))
						&& (zcRecord.getEndTime().after(endDate) || zcRecord
								.getEndTime().equals(endDate))) {
					fullDayRecords.add(zcRecord);
				} else {
					notFullDayrecords.add(zcRecord);
				}
			}

		}
		if (notFullDayrecords.isEmpty()) {
			// With no timed records, a placeholder with id -1 that starts and ends at midnight is
			// added so the hour grid is still drawn. Id -1 is skipped when titles and cells are
			// filled.
			zcRecord = new ZCRecord(-1);
			zcRecord.setStartTime(startDate);
			zcRecord.setEndTime(startDate);
			notFullDayrecords.add(zcRecord);
		}
		// Each all-day title is tagged with its record id so a tap opens that record's summary
		// with request code 10. A 5 px spacer follows each title.
		if (!fullDayRecords.isEmpty()) {
			allDayLayout.setVisibility(View.VISIBLE);
			LinearLayout allDayContentLayout = (LinearLayout) calDayViewFragment
					.findViewById(R.id.allDayContentLayout);
			allDayContentLayout.removeAllViews();
			for (int i = 0; i < fullDayRecords.size(); i++) {
				ProximaNovaTextView textView = new ProximaNovaTextView(
						getContext(), null);
				textView.setText(Html.fromHtml(fullDayRecords.get(i)
						.getEventTitle()));
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(param);
				int padding = MobileUtil.dp2px(10, getContext());
				textView.setPadding(padding, padding, padding, padding);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.parseColor("#000000"));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				// setBackground exists only from API 16, so older devices use
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < 16) {
					textView.setBackgroundDrawable(getActivity()
							.getResources()
							.getDrawable(
									R.drawable.cal_dayview_roundfoursides));
				} else {
					textView.setBackground(getActivity()
							.getResources()
							.getDrawable(
									R.drawable.cal_dayview_roundfoursides));
				}
				textView.setTag(fullDayRecords.get(i).getRecordId());
				allDayContentLayout.addView(textView);
				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v.getTag() != null) {
							Intent intent = new Intent(
									CalendarDayViewFragment.this.getContext(),
									RecordsSummaryActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							intent.putExtra("POSITION", 0);
							intent.putExtra("RECID", ((Long) v.getTag())
									.longValue());
							intent.putExtra("FROM", "CAL");
							getActivity().startActivityForResult(intent, 10);
						}
					}
				});
				View emptyView = new View(getContext());
				LinearLayout.LayoutParams emptyViewParam = new LinearLayout.LayoutParams(
						5, LinearLayout.LayoutParams.MATCH_PARENT);
				emptyView.setLayoutParams(emptyViewParam);
				allDayContentLayout.addView(emptyView);
			}
		} else {
			allDayLayout.setVisibility(View.GONE);
		}
		if (!notFullDayrecords.isEmpty()) {
			// Group the timed records into columns of non-overlapping events
			int count = 0;
			// Column 0 starts with the first record, and count is the next free column key. Key 0
			// is always present and the inner loop stops at the first present key, so each later
			// record is tested only against column 0. It joins column 0 when it starts on the
			// day-of-month every record there ends on, at an hour and a minute no smaller than
			// theirs; otherwise it opens a new column. For example, with column 0 holding 9:00 to
			// 10:00, a record starting at 10:30 joins column 0.
			List<ZCRecord> toAD = new ArrayList<ZCRecord>();
			toAD.add(notFullDayrecords.get(0));
			fillRecs.put(count++, toAD);
			for (int j = 1; j < notFullDayrecords.size(); j++) {
				ZCRecord rec = notFullDayrecords.get(j);
				List<ZCRecord> toAdd = new ArrayList<ZCRecord>();
				for (int k = 0; k < j; k++) {
					if (fillRecs.containsKey(k)) {
						int flag = 0, flagChk = 0;
						List<ZCRecord> zcRec = fillRecs.get(k);
						for (int m = 0; m < zcRec.size(); m++) {
							if (rec.getStartTime().getDate() == zcRec.get(m)
									.getEndTime().getDate()) {
								if (rec.getStartTime().getHours() >= zcRec.get(
										m).getEndTime().getHours()
										&& rec.getStartTime().getMinutes() >= zcRec
												.get(m).getEndTime()
												.getMinutes()) {
									flag++;
									flagChk = zcRec.get(m).getEndTime()
											.getDate();
								}
							} else {
								flagChk = zcRec.get(m).getEndTime().getDate();
							}
						}
						// flag must count every record in the column. flagChk holds the end day of
						// the last record checked, and the new record's start day must equal it.
						if (flag == zcRec.size()
								&& rec.getStartTime().getDate() == flagChk) {
							toAdd = fillRecs.get(k);
							toAdd.add(rec);
							fillRecs.remove(k);
							fillRecs.put(k, toAdd);
						} else {
							toAdd.add(rec);
							fillRecs.put(count++, toAdd);
						}
						break;
					}

				}
			}
			// The event columns are the screen width minus 70 dp wide, with a 65 dp left margin,
			// so they sit to the right of the 55 dp hour labels. For example, at density 2.0 and
			// 1080 px wide they are 940 px wide with a 130 px margin.
			Display display = getActivity()
					.getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int oneListItemHeightSpace = (int) MobileUtil.dp2px(26,
					getContext());
			FrameLayout.LayoutParams linparams1 = new FrameLayout.LayoutParams(
					width - (int) (70 * scale + 0.5f),
					FrameLayout.LayoutParams.MATCH_PARENT);
			LinearLayout.LayoutParams verticalParams;
			linparams1.setMargins((int) (65 * scale + 0.5f), 0, 0, 0);

			eventDispLayout.setLayoutParams(linparams1);
			eventDispLayout.setGravity(Gravity.RIGHT);
			// For each column, a vertical layout of titles is built over 24 hour steps. A record
			// gets its title at hour 0 if it started before the shown day, or at its start hour if
			// it starts that day. In other steps an empty title view is added while records
			// remain, and j advances only when a title is written.
			for (int i = 0; i < fillRecs.size(); i++) {
				List<ZCRecord> zcRecordList = fillRecs.get(i);
				LinearLayout verticalLinearLayout = new LinearLayout(
						getContext());
				verticalParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				verticalLinearLayout.setGravity(Gravity.LEFT | Gravity.TOP);
				verticalLinearLayout.setLayoutParams(verticalParams);
				verticalLinearLayout.setOrientation(LinearLayout.VERTICAL);
				int lastTop = 0, j = 0;
				for (int k = 0; k < 24; k++) {
					if (j < zcRecordList.size()) {
						zcRecord = zcRecordList.get(j);
						ProximaNovaTextView titleTextView = new ProximaNovaTextView(
								getContext(), null);
						int top = oneListItemHeightSpace;
						LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						if (lastTop != 0) {
							textparams.setMargins(0, lastTop, 0, 0);
						} else {
							textparams.setMargins(0, top, 0, 0);
						}
						lastTop = 0;
						if (zcRecord.getRecordId() != -1
								&& ((zcRecord.getStartTime().before(
										MobileUtil.getCurrentCalObject()
												.getTime()) && k == 0) || (zcRecord
										.getStartTime().getDate() == MobileUtil
										.getCurrentCalObject().getTime()
										.getDate() && k == zcRecord
										.getStartTime().getHours()))) {
							// Minutes move the title down by minutes × 26 dp / 40. For example,
							// with 26 dp = 52 px and a start at 9:20, the shift is 26 px, so top
							// becomes 78 and lastTop 26 for the next view.
							if (zcRecord.getRecordId() != -1
									&& zcRecord.getStartTime().getDate() == MobileUtil
											.getCurrentCalObject().getTime()
											.getDate()
									&& zcRecord.getStartTime().getMinutes() > 0) {
								lastTop = top
										- (int) (zcRecord.getStartTime()
												.getMinutes()
												* oneListItemHeightSpace / 40f);
								top = top
										+ (int) (zcRecord.getStartTime()
												.getMinutes()
												* oneListItemHeightSpace / 40f);
							}
							titleTextView.setText(Html.fromHtml(zcRecord
									.getEventTitle()));
							textparams.setMargins(0, top, 0, 0);
							verticalLinearLayout.addView(titleTextView,
									textparams);
							j++;
						} else {
							verticalLinearLayout.addView(titleTextView,
									textparams);
						}
					}
				}
				eventDispLayout.addView(verticalLinearLayout);
			}
			// Pixels per minute; with a 90 px hour this is 1.5, so 20 minutes is 30 px.
			float percentHeight = hourViewHeight / 60f;
			// Builds 25 rows, from 0 to 24, each with a 55 × 45 dp label and a 45 dp tall event
			// row. Row 0 is "12 AM", rows 1 to 11 are AM, row 12 is "12 PM" and later rows
			// subtract 12; row 15 shows "3 PM" and row 24 shows "12 PM". Row 24 gets a label but
			// no event cells.
			for (int position = 0; position < 25; position++) {
				View listitem = getActivity().getLayoutInflater().inflate(
						R.layout.cal_dayview_fragment_item, null, false);
				LinearLayout.LayoutParams linTimeparams = new LinearLayout.LayoutParams(
						(int) (55 * scale + 0.5f), (int) (45 * scale + 0.5f));

				View listitemTime = getActivity().getLayoutInflater().inflate(
						R.layout.cal_dayview_time_fragment_item, null, false);
				LinearLayout.LayoutParams linparams = new LinearLayout.LayoutParams(
						width - (int) (70 * scale + 0.5f),
						(int) (45 * scale + 0.5f));
				dayViewTimeLinLay.addView(listitemTime, linTimeparams);
				dayViewLinLay.addView(listitem, linparams);
				TextView hourTV = (TextView) listitemTime
						.findViewById(R.id.hourTV);
				TextView meridian = (TextView) listitemTime
						.findViewById(R.id.meridian);
				LinearLayout eventDisp = (LinearLayout) listitem
						.findViewById(R.id.eventsDisp);
				if (position == 0) {
					hourTV.setText("12");
					meridian.setText("AM");
				} else if ((position >= 1) && (position < 12)) {
					hourTV.setText(position + "");
					meridian.setText("AM");
				} else if (position == 12) {
					hourTV.setText(position + "");
					meridian.setText("PM");
				} else if (position >= 12) {
					hourTV.setText((position - 12) + "");
					meridian.setText("PM");
				}
				if (position != 24) {
					if (!notFullDayrecords.isEmpty()) {
						// Zero-length animations that keep their end value act as fixed opacities:
						// 0.8 for cells that hold an event and 1.0 for others.
						AlphaAnimation alpha80 = new AlphaAnimation(1.0F, 0.8F);
						alpha80.setDuration(0);
						alpha80.setFillAfter(true);
						AlphaAnimation alpha = new AlphaAnimation(1.0F, 1.0F);
						alpha.setDuration(0);
						alpha.setFillAfter(true);
						// Each column gets one equally weighted cell per hour. The drawable chosen
						// shows whether the hour is the record's first, middle or last, and the
						// cell is tagged with the record id.
						for (int i = 0; i < count; i++) {
							ProximaNovaTextView tv = new ProximaNovaTextView(
									getContext(), null);
							tv.setTextStyle(ProximaNovaTextStyle.NORMAL);
							tv.setLeft(10);
							tv.setTop(10);
							tv.startAnimation(alpha);
							Drawable topDrawable = getResources().getDrawable(
									R.drawable.cal_dayview_roundtop);
							Drawable bottomDrawable = getResources()
									.getDrawable(
											R.drawable.cal_dayview_roundbottom);
							Drawable midDrawable = getResources().getDrawable(
									R.drawable.cal_dayview_roundmiddle);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									0, LinearLayout.LayoutParams.MATCH_PARENT,
									1);
							params.setMargins(1, 0, 0, 0);
							int flag = 0;
							List<ZCRecord> toFillRecs = fillRecs.get(i);
							int fillrecsize = 0;
							for (fillrecsize = 0; fillrecsize < toFillRecs
									.size(); fillrecsize++)
								;
							for (int j = 0; j < toFillRecs.size(); j++) {
								zcRecord = toFillRecs.get(j);
								if (zcRecord.getRecordId() != -1) {
									// Records spanning days: on the start day, every hour from the
									// start hour on is a middle cell, and the start hour gets the
									// top drawable and a top margin of start minutes ×
									// percentHeight. On the end day, hours before the end hour are
									// middle cells. On any other day, every hour is a middle cell.
									if (zcRecord.getStartTime().getDate() != zcRecord
											.getEndTime().getDate()) {
										if (zcRecord.getStartTime().getDate() == cal
												.getTime().getDate()) {
											if (position >= zcRecord
													.getStartTime().getHours()) {
												tv.setBackgroundDrawable(midDrawable);
												tv
														.startAnimation(alpha80);
												tv
														.setTag(zcRecord
																.getRecordId());
												if (position == zcRecord
														.getStartTime()
														.getHours()) {

													params
															.setMargins(
																	1,
																	(int) (zcRecord
																			.getStartTime()
																			.getMinutes() * percentHeight),
																	0, 0);
													tv
															.setBackgroundDrawable(topDrawable);
													tv
															.startAnimation(alpha80);

												}
												flag = 1;
												if (tv.getParent() != eventDisp)
													eventDisp.addView(tv,
															params);
											}

										} else if (zcRecord.getEndTime()
												.getDate() == cal.getTime()
												.getDate()) {
											if (position == zcRecord
													.getEndTime().getHours()) {
												if (zcRecord.getEndTime()
														.getMinutes() > 0) {
													tv
															.setBackgroundDrawable(bottomDrawable);
													tv
															.startAnimation(alpha80);
													tv
															.setTag(zcRecord
																	.getRecordId());
													tv
															.setHeight((int) (zcRecord
																	.getEndTime()
																	.getMinutes() * percentHeight));
													// The bottom margin leaves the rest of the hour
													// empty. For example, an end at 10:40 with a 90 px
													// hour gives a 60 px cell and a 30 px margin.
													params
															.setMargins(
																	1,
																	0,
																	0,
																	(int) (hourViewHeight - zcRecord
																			.getEndTime()
																			.getMinutes()
																			* percentHeight));
													if (tv.getParent() != eventDisp)
														eventDisp.addView(tv,
																params);
													flag = 1;
												}

											} else if (position < zcRecord
													.getEndTime().getHours()) {
												tv.setBackgroundDrawable(midDrawable);
												tv.startAnimation(alpha80);
												tv.setTag(zcRecord
														.getRecordId());
												if (tv.getParent() != eventDisp)
													eventDisp.addView(tv,
															params);
												flag = 1;
											}
										} else {
											{
												tv
														.setBackgroundDrawable(midDrawable);
												tv.startAnimation(alpha80);
												tv.setTag(zcRecord
														.getRecordId());
												flag = 1;
												if (tv.getParent() != eventDisp)
													eventDisp.addView(tv,
															params);
											}
										}
									} else {
										// Same-day records: hours from the start hour up to one
										// before the end hour are filled, and the start hour gets
										// the top drawable with its minute offset as top margin. A
										// record within one hour, such as 9:10 to 9:25, is not
										// filled here.
										if (zcRecord.getStartTime().getHours() <= (position)
												&& (zcRecord.getEndTime()
														.getHours()) - 1 >= position) {
											tv.setTag(zcRecord.getRecordId());
											if (position == zcRecord
													.getStartTime().getHours()) {
												tv
														.setBackgroundDrawable(topDrawable);
												tv
														.startAnimation(alpha80);
												params
														.setMargins(
																1,
																(int) (zcRecord
																		.getStartTime()
																		.getMinutes() * percentHeight),
																0, 0);
											} else {
												tv
														.setBackgroundDrawable(midDrawable);
												tv
														.startAnimation(alpha80);
											}
											flag = 1;
											if (tv.getParent() != eventDisp)
												eventDisp.addView(tv, params);
										}
										if (position == zcRecord.getEndTime()
												.getHours()) {
											if (zcRecord.getEndTime()
													.getMinutes() == 0) {
												tv
														.setBackgroundDrawable(bottomDrawable);
												tv
														.startAnimation(alpha80);
												tv.setTag(zcRecord
														.getRecordId());
											} else {
												tv
														.setBackgroundDrawable(midDrawable);
												tv
														.startAnimation(alpha80);
												tv.setTag(zcRecord
														.getRecordId());
											}
											flag = 1;
											if (tv.getParent() != eventDisp)
												eventDisp.addView(tv, params);
										}
										// Any minute value is at least 0, so at the end hour this
										// block always runs. It sets the bottom drawable and a
										// height of end minutes × percentHeight.
										if (position == zcRecord.getEndTime()
												.getHours()
												&& (zcRecord.getEndTime()
														.getMinutes() >= 0)) {
											LinearLayout l = new LinearLayout(
													getContext());
											l
													.setOrientation(LinearLayout.VERTICAL);
											tv
													.setBackgroundDrawable(bottomDrawable);
											tv.startAnimation(alpha80);
											tv.setTag(zcRecord.getRecordId());
											tv
													.setHeight((int) (zcRecord
															.getEndTime()
															.getMinutes() * percentHeight));
											// Records inside one hour that last under 30 minutes
											// get both margins. For 9:10 to 9:25 at 1.5 px per
											// minute, the top is (int)(15 - 15) = 0 and the bottom
											// is (int)(90 - 55 × 1.5) = 7.
											if (zcRecord.getEndTime()
													.getHours() == zcRecord
													.getStartTime().getHours()
													&& (zcRecord.getEndTime()
															.getMinutes() - zcRecord
															.getStartTime()
															.getMinutes()) < 30) {

												params
														.setMargins(
																1,
																(int) (zcRecord
																		.getStartTime()
																		.getMinutes()
																		* percentHeight - 15),
																0,
																(int) (hourViewHeight - (zcRecord
																		.getEndTime()
																		.getMinutes() + 30)
																		* percentHeight));

											} else {
												params
														.setMargins(
																1,
																0,
																0,
																(int) (hourViewHeight - zcRecord
																		.getEndTime()
																		.getMinutes()
																		* percentHeight));
											}
											if (tv.getParent() != eventDisp)
												eventDisp.addView(tv, params);
											flag = 1;
										}
									}
								}
							}
							// A cell with no record is still added so every column keeps one cell
							// per hour and the rows stay aligned.
							if (flag == 0) {
								if (tv.getParent() != eventDisp)
									eventDisp.addView(tv, params);
							}
							// Only tagged cells react. The tap opens that record's summary through
							// the host activity with request code 10.
							tv.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (v.getTag() != null) {
										Intent intent = new Intent(
												CalendarDayViewFragment.this
														.getContext(),
												RecordsSummaryActivity.class);
										intent
												.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
										intent.putExtra("POSITION", 0);
										intent.putExtra("RECID",
												((Long) v.getTag())
														.longValue());
										intent.putExtra("FROM", "CAL");
										getActivity().startActivityForResult(
												intent, 10);
									}
								}
							});
						}
					} else {
						TextView tv = new TextView(getContext());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT, 1);
						tv.setBackgroundResource(R.drawable.view_bg_calday_default);
						eventDisp.addView(tv, params);
					}
				}
			}
		}

	}

	/**
	 * Reloads in LIST state, which only takes the event map the view already holds.
	 */
	public void notifyDayFrag() {

		state = LIST;
		setShowCrouton(false);
		dayViewTask = new ZCAsyncTask(this);
		dayViewTask.execute();
	}

	/**
	 * Runs the RELOADFORADD pass, which reloads the view's records and takes its new event map.
	 * The loader type is set before the task starts.
	 */
	public void notifyRecordsForAdd() {
		state = RELOADFORADD;
		setShowCrouton(false);
		dayViewTask = new ZCAsyncTask(this);
		MobileUtil.setLoaderType(999);
		dayViewTask.execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			getActivity().onOptionsItemSelected(item);
		} else if ((item.getItemId() == 0)) {
			DateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy",
					Locale.US);
			DateFormat dateTimeFormatter = new SimpleDateFormat(
					"dd-MMM-yyyy HH:mm:ss", Locale.US);
			Intent intent = new Intent(getActivity(), FormActivity.class);
			intent.putExtra("FORM_ENTRY_TYPE", 2);
			intent.putExtra("START_DATE_FIELD", zcView.getStartDateField()
					.getFieldName());
			intent.putExtra("END_DATE_FIELD", zcView.getEndDateField()
					.getFieldName());
			if (zcView.getStartDateField().getType() == FieldType.DATE) {
				intent
						.putExtra(
								"CAL_SELECTED_STARTDATE",
								dateFormatter.format(MobileUtil
										.getCurrentCalObject().getTime()));
			} else if (zcView.getStartDateField().getType() == FieldType.DATE_TIME) {
				intent
						.putExtra(
								"CAL_SELECTED_STARTDATE",
								dateTimeFormatter.format(MobileUtil
										.getCurrentCalObject().getTime()));
			}
			if (zcView.getEndDateField().getType() == FieldType.DATE) {
				intent
						.putExtra(
								"CAL_SELECTED_ENDDATE",
								dateFormatter.format(MobileUtil
										.getCurrentCalObject().getTime()));
			} else if (zcView.getEndDateField().getType() == FieldType.DATE_TIME) {
				intent
						.putExtra(
								"CAL_SELECTED_ENDDATE",
								dateTimeFormatter.format(MobileUtil
										.getCurrentCalObject().getTime()));
			}
			getActivity().startActivityForResult(intent, 15);

		} else if (item.getItemId() == R.id.icon_calender_or_list) {
			MobileUtil.setFlagCal(false);

			MobileUtil.toggleChkLst(1);
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_place, new CalendarListDayViewFragment())
					.commit();

		}

		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (!MobileUtil.isZohoBoxApp(getActivity())) {
			inflater.inflate(R.menu.view, menu);
			this.menu = menu;
			hideMenu();
		} else {
			inflater.inflate(R.menu.navigation_menu, menu);
			this.menu = menu;
			MenuItem menuItem = menu.getItem(1);
			subMenu = menuItem.getSubMenu();
			if (ZOHOCreator.getCurrentView() != null) {
				MobileUtil.addMenuOptions(menu, getActivity(), recordPosition,
						listDayView, subMenu, popup, null);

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

	private void setTitleForCalendar() {
	}

	public void disableActions() {
		// Needs menu to be set, which happens only in onCreateOptionsMenu; state 11 calls this
		// before the next task.
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setEnabled(false);
		}
	}

	private void enableActions() {
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setEnabled(true);
		}
	}

	public ZCAsyncTask getCurrentTask() {
		return dayViewTask;
	}

	public ListView getListView() {
		return listDayView;
	}

	public void setRecordPosition(int recordPosition) {
		this.recordPosition = recordPosition;
	}

	public View getFragmentView() {
		return calDayViewFragment;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MobileUtil.changeDisplayMetricsForConfiguration(getActivity(),
				newConfig);
		float currentFontScale = Settings.System.getFloat(getActivity()
				.getContentResolver(), Settings.System.FONT_SCALE, 1);
		if (currentFontScale != activityFontScale) {
			activityFontScale = currentFontScale;

			if ((getFragmentView() != null)) {
				MobileUtil.updateReloadPageFontSize(((RelativeLayout) getFragmentView()
						.findViewById(getReloadPageId())), getActivity());
				if (textView != null) {
					textView
							.setTextSize(
									TypedValue.COMPLEX_UNIT_PX,
									getResources()
											.getDimension(
													R.dimen.empty_text_display_text));
				}

			}
		}
		if (ZOHOCreator.getCurrentView() != null
				&& MobileUtil.getCurrentCalObject().getTime() != null) {
			if (layoutButton != null) {
				MobileUtil.updateMenuLayout(layoutButton, ZOHOCreator
						.getCurrentView().getHeaderMenuAction(), getActivity(),
						listDayView, ZOHOCreator.getCurrentView(),
						getActivity().getWindowManager()
								.getDefaultDisplay().getWidth(), -1, -1, -1,
						true);
				MobileUtil.getBannerView(layoutButton, ZOHOCreator
						.getCurrentView(), getContext());
			}
			buildScrollView();
		}
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (MobileUtil.isAppConfigurationDifferentFromSystem(getActivity())) {
			onConfigurationChanged(Resources.getSystem().getConfiguration());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All results, including request codes 10 and 15, are handled by
		// MobileUtil.onActivityResultForCalendar together with this fragment and the current
		// recordPosition.
		MobileUtil.onActivityResultForCalendar(requestCode, resultCode, data,
				CalendarDayViewFragment.this, recordPosition, listDayView);
	}

	public BaseAdapter getAdapter() {
		return calAdap;
	}

	public ZCView getZcView() {
		return zcView;
	}

	public void setState(int state) {
		// Not checked; it takes effect only when the next task is executed.
		this.state = state;

	}

	public void hideMenu() {
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(false);
		}
	}

	public void setZcRecords(List<ZCRecord> zcRecords) {
		this.zcRecords = zcRecords;
	}

	public void setCustomId(long customActionId) {
		this.customActionId = customActionId;
	}

	public ZCComponent getCurrentZCComponent() {
		return zcComponent;
	}

	public void setCurrentTask(ZCAsyncTask dayViewTask) {
		this.dayViewTask = dayViewTask;
	}

	/**
	 * The date label is updated at once, before any data for the new date is loaded.
	 */
	public void callBuildAdap(Calendar cal) {
		this.cal = cal;
		dateTextView.setText(MobileUtil.getDateDisplayValue(cal));
		// The month and year are compared before the shared calendar is replaced, so the new date
		// is checked against the one shown before it. In the same month and year the loaded events
		// are redrawn directly; otherwise the month is fetched in LOAD_DATE state.
		if ((MobileUtil.getCurrentCalObject().getTime().getMonth() == cal
				.getTime().getMonth())
				&& (MobileUtil.getCurrentCalObject().getTime().getYear() == cal
						.getTime().getYear())) {
			MobileUtil.setCurrentCalObject(cal);
			buildScrollView();
		} else {
			// The shared calendar gets the new date before the task runs, because LOAD_DATE loads
			// the month of cal and the redraw reads the shared calendar.
			dayViewTask = new ZCAsyncTask(this);
			MobileUtil.setLoaderType(999);
			MobileUtil.setCurrentCalObject(cal);
			state = LOAD_DATE;
			dayViewTask.execute();
		}

	}

	public void showDateViewDisplay() {
		MobileUtil.showDateViewDisplay(dateTextView, dateLayout);
	}

	public void hideDateViewDisplay() {
		MobileUtil.hideDateViewDisplay(dateTextView, dateLayout);
	}

	public void changeTitle(String month, String year) {
		// The title views are found only in the LIST branch of onPostExecute, so they are null
		// before the first load finishes.
		calendarMonthTitle.setText(month);
		calendarYearTitle.setText(year);
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// A bitmap already cached under the key is kept; the first one stored wins.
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

	public int getCacheSize() {
		// LruCache.size sums sizeOf, so this is kilobytes rather than a count of bitmaps.
		return mMemoryCache.size();
	}

	public void setValuesforOpenUrl(boolean isOpenUrlContainsPage,
			String openurl, String queryString, String compLinkName,
			String appLinkName, String appOwnerName, boolean showCrouton,
			int requestCode, String openUrlWindowType, boolean isOpenRecSummary) {
		this.isOpenUrlContainsPage = isOpenUrlContainsPage;
		setState(openurl);
		this.queryString = queryString;
		this.compLinkName = compLinkName;
		this.appLinkName = appLinkName;
		this.appOwnerName = appOwnerName;
		setShowCrouton(showCrouton);
		this.openUrlOtherAppRequestCode = requestCode;
		this.openUrlOtherAppWindowType = openUrlWindowType;
		this.isOpenRecSummary = isOpenRecSummary;
		dayViewTask = new ZCAsyncTask(this);
		dayViewTask.execute();
	}

	public void setState(String linkNameError) {
		// Any other string leaves state unchanged, and a null argument throws
		// NullPointerException.
		if (linkNameError.equals("LINK_NAME_ERROR")) {
			state = LINK_NAME_ERROR;
		}
	}
}
