/*
 * Every member is static, so the fields below are process-wide and last until the process dies;
 * screens therefore call startAppFromSplashIfAppKilled before reading them. Start-up runs
 * setInitialTask, then doInitialWork off the UI thread. After that, screens pass objects through
 * the user-object map and report loading and errors through the loader and reload page helpers.
 * Record actions enter at executeAction, which either hands a state to the screen's fragment and
 * runs its ZCAsyncTask, runs the server call itself in runRecordAction, or starts a device intent.
 * The calendar screens share the selected day and the toggle maps kept here.
 */
package com.zoho.zohobox;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.agimind.widget.SlideHolder;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zoho.creator.jframework.ActionType;
import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCAction;
import com.zoho.creator.jframework.ZCButton;
import com.zoho.creator.jframework.ZCButtonType;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCCell;
import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCCustomFilter;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCFilter;
import com.zoho.creator.jframework.ZCFilterValue;
import com.zoho.creator.jframework.ZCForm;
import com.zoho.creator.jframework.ZCGroup;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordAction;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZCResponse;
import com.zoho.creator.jframework.ZCRow;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZCTheme;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The app's shared helpers and process-wide state: the build kind and start-up settings, the
 * object bag the screens hand objects through, loader and dialog helpers, theme colours, the
 * record-action dispatcher the list, calendar and summary screens hand their actions to, sign
 * out, offline sync and file helpers. Everything is static.
 */
public class MobileUtil {

	/**
	 * Set when a record action closed a swipe menu; the list closes it and clears the flag.
	 */
	public static boolean doCloseMenu = false;
	/**
	 * Entries that failed in the last bulk submission (updateOfflinePerformedActions).
	 */
	public static int failedBulkEntriesCount = 0;
	/**
	 * System font scale read at start.
	 */
	public static float fontScale = 1f;
	/**
	 * Set to true when the bulk header's Cancel takes a week calendar out of bulk mode.
	 */
	public static boolean isBulkActionToRecordListing = false;
	/**
	 * Chooses how constructRow builds a fields-list cell: true gives one text view tagged with the
	 * first field name; false gives one per field, each followed by a hidden copy tagged with a
	 * comma.
	 */
	public static boolean newConditionalFormat = true;
	/**
	 * File extensions that are shown as pictures.
	 */
	public static List<String> supportedImageFormats = new ArrayList<String>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"));
	/**
	 * Files (url or content, local path) to write before a share action hands them on.
	 */
	public static List<MCDownloadFilesTemplateForSharing> urlAndLocalPathToStoreIt = new ArrayList<MCDownloadFilesTemplateForSharing>();

	/**
	 * Preference file holding PRODUCT_CODE and IS_INDIVIDUAL_APP_CREATOR_APP, read by isZohoBoxApp
	 * and isIndividualMobileCreatorApp.
	 */
	private static final String APP_PREFERENCE = "APP_PREFERENCE";
	/**
	 * Preference file of the server settings and the stand-alone application; saveURLRequirements
	 * writes it and setInitialTask reads it.
	 */
	private static final String URL_PREFERENCE = "URL_REQUIREMENTS";
	/**
	 * Preference file of the recently visited list, a JSON array stored under the key COMPONENTS.
	 */
	private static final String ACCESSED_COMPONENTS_PREFERENCE = "ACCESSED_COMPONENTS";
	/**
	 * Day key of a visited entry, and of getCurentDate and getYesterdayDate, e.g. 05-Mar-2024,
	 * always with English month names.
	 */
	private static final String ACCESSED_DATE_FORMAT = "dd-MMM-yyyy";
	/**
	 * Three loader types: the default overlay with the loading text; an action's overlay with
	 * loaderText; and pull-to-refresh, which shows no overlay and makes the action buttons ignore
	 * taps while it is set.
	 */
	private static final int LOADER_DEFAULT = 998;
	private static final int LOADER_ACTION = 999;
	private static final int LOADER_PULL_TO_REFRESH = 1000;

	/**
	 * States the list and calendar screens share for a record action (ViewFragment's numbers).
	 */
	private static final int STATE_DELETE = 3;
	private static final int STATE_DUPLICATE = 4;
	private static final int STATE_EDIT = 5;
	private static final int STATE_GROUPED = 7;
	private static final int STATE_BULKACTION = 9;
	private static final int STATE_CUSTOMFILTER = 10;
	private static final int STATE_UPDATE = 11;
	private static final int STATE_NOTIFY = 12;
	private static final int STATE_CUSTOM_ACTIONS = 13;
	/**
	 * Given to a calendar fragment in openComponent before that fragment loads an opened link.
	 */
	private static final int STATE_OPEN_URL = 20;
	/**
	 * Request codes of the screens a record action opens.
	 */
	private static final int REQUEST_ADD_RECORD = 15;
	private static final int REQUEST_EDIT_RECORD = 16;
	private static final int REQUEST_PRINT = 17;
	private static final int REQUEST_RECORD_SUMMARY = 18;
	private static final int REQUEST_OPEN_URL = 21;
	/**
	 * States with which SummaryFragment runs a custom action and loads an opened URL's
	 * application.
	 */
	private static final int SUMMARY_STATE_CUSTOM_ACTION = 13;
	private static final int SUMMARY_STATE_OPEN_URL = 999;

	/**
	 * The bag behind setUserObject and getUserObject: screens pass objects under agreed keys such
	 * as CAMERA_FIELD, BITMAPIMAGE, ZCVIEW or SCAN_FIELD_ plus a field name. An entry stays until
	 * the same key is set again, and a missing key reads as null.
	 */
	private static final HashMap<String, Object> userObjects = new HashMap<String, Object>();
	/**
	 * Maps each row of a grouped list to its group and record; constructGroupPositionHashMap swaps
	 * in a whole new map each time.
	 */
	private static HashMap<Integer, String> groupPositionHashMap = new HashMap<Integer, String>();
	private static HashMap<Integer, String> bulkEntriesGroupPositionMap = new HashMap<Integer, String>();
	/**
	 * Sections of the bulk submission list: a copy of the outer list given to
	 * setBulkSubmissionEntries.
	 */
	private static List<List<ZCRecord>> bulkSubmissionEntries = new ArrayList<List<ZCRecord>>();
	/**
	 * Record summary tables gathered for printing. The PRINT action clears the list before the
	 * summary opens, and printImage reads it when that summary returns OK.
	 */
	private static List<TableLayout> recordSummaryTableLayoutList = new ArrayList<TableLayout>();
	/**
	 * Check states of the calendar and list toggles; after toggleChkCal or toggleChkLst exactly
	 * one key is true.
	 */
	private static HashMap<Integer, Boolean> chkCal = new HashMap<Integer, Boolean>();
	private static HashMap<Integer, Boolean> chkLst = new HashMap<Integer, Boolean>();
	/**
	 * The selected calendar day, read by getRecords and formatCalendarDate; setCurrentCalObject
	 * ignores null, so it is never null.
	 */
	private static Calendar currentCalObject = Calendar.getInstance();
	/**
	 * How many days the calendar day strip holds; loadFront doubles it each time the strip reaches
	 * its start.
	 */
	private static int nonVisibleItems = 365;
	private static boolean flagCal = true;

	/**
	 * dismissProgressBar and the end of runRecordAction set this back to LOADER_DEFAULT.
	 */
	private static int loaderType = LOADER_DEFAULT;
	/**
	 * Text of the action loader; showProgressBar uses it only with LOADER_ACTION.
	 */
	private static String loaderText = "Loading";
	private static boolean showLoading = true;
	/**
	 * The task registered through setCurrentASyncTask; setLinkNameErrorState either runs it for a
	 * fragment or cancels it.
	 */
	private static ZCAsyncTask currentAsyncTask = null;
	/**
	 * The toast that showMessage showed last, kept so that hideCrouton can cancel it.
	 */
	private static Toast lastMessage = null;

	private static boolean appBoxNewFlow = false;
	private static boolean notificationFlow = false;
	private static boolean fromReceiver = false;
	/**
	 * False in a fresh process until something sets it; while it is false,
	 * startAppFromSplashIfAppKilled sends every screen to the splash screen.
	 */
	private static boolean appStarted = false;
	private static boolean isFromSplash = false;
	private static boolean isFromLogin = false;
	/**
	 * Set by setInitialTask from the saved application settings, and cleared by
	 * saveURLRequirements when no application is saved.
	 */
	private static boolean isStandAloneApp = false;
	private static boolean editSupportUser = false;
	private static boolean inHouseApp = false;
	private static boolean newAppInstalledFromRecordSummary = false;
	private static boolean fromBulkSubmissionListView = false;
	private static boolean openURLValueCustomAction = false;
	private static String salesForceAuthtoken = null;
	/**
	 * Last theme index given to setTheme or getThemeColor(int); it is used when no application is
	 * current or when the context is not an activity.
	 */
	private static int themeColorIndex = 1;
	/**
	 * product_type from the raw zc resource, read once per process by isZohoBoxApp; an absent
	 * value is stored as an empty string.
	 */
	private static String productTypeOfSettings = null;

	/**
	 * Colour of each app theme index (1 to 10), from the platform's own colour resources.
	 */
	private static final int[] THEME_COLOR_IDS = {
		android.R.color.holo_blue_dark,
		android.R.color.holo_green_dark,
		android.R.color.holo_orange_dark,
		android.R.color.holo_red_dark,
		android.R.color.holo_purple,
		android.R.color.holo_blue_light,
		android.R.color.holo_green_light,
		android.R.color.holo_orange_light,
		android.R.color.holo_red_light,
		android.R.color.darker_gray
	};

	private MobileUtil() {
	}

	// ---------------------------------------------------------------------------------------
	// Start-up settings and the kind of build
	// ---------------------------------------------------------------------------------------

	/**
	 * Applies the app's server settings (raw resource zc, overridden by the ones saved on the
	 * sign-in screen's settings dialog) and a saved stand-alone application. Returns the screen to
	 * open first: the stand-alone one when an application was saved, else the one given.
	 */
	public static Class<?> setInitialTask(Activity activity, Class<?> nextActivityClass) {
		// A missing or unreadable resource gives empty properties, and then every setting below is
		// skipped.
		Properties zcProps = readRawProperties(activity, R.raw.zc);
		String productType = zcProps.getProperty("product_type");
		// Only product type 3, after trimming, marks the in-house build.
		inHouseApp = productType != null && productType.trim().equals("3");
		// applyServerSetting skips null, so a key absent from the resource leaves the framework's
		// own value in place.
		applyServerSetting("AccountsURL", zcProps.getProperty("AccountsURL"));
		applyServerSetting("CreatorURL", zcProps.getProperty("CreatorURL"));
		applyServerSetting("ServiceName", zcProps.getProperty("ServiceName"));
		applyServerSetting("prefix", zcProps.getProperty("prefix"));
		applyServerSetting("production", zcProps.getProperty("production"));
		applyServerSetting("scope", zcProps.getProperty("scope"));

		SharedPreferences prefs = activity.getSharedPreferences(URL_PREFERENCE, Context.MODE_PRIVATE);
		// Settings saved from the sign-in dialog override the resource only when CREATORURL was
		// saved; production is never overridden by them.
		if (prefs.contains("CREATORURL")) {
			applyServerSetting("CreatorURL", prefs.getString("CREATORURL", null));
			applyServerSetting("AccountsURL", prefs.getString("ACCOUNTSURL", null));
			applyServerSetting("ServiceName", prefs.getString("SERVICENAME", null));
			applyServerSetting("prefix", prefs.getString("PREFIX", null));
			applyServerSetting("scope", prefs.getString("SCOPE", null));
		}
		String appLinkName = prefs.getString("APPLINKNAME", null);
		String appOwner = prefs.getString("APPOWNER", null);
		String appDispName = prefs.getString("APPDISPNAME", null);
		// A stand-alone application needs a non-empty link name and a non-empty owner; if either
		// is missing, the normal start is kept.
		if (appLinkName != null && appLinkName.length() > 0 && appOwner != null && appOwner.length() > 0) {
			// Without a saved display name, the link name is shown instead.
			if (appDispName == null || appDispName.length() == 0) {
				appDispName = appLinkName;
			}
			ZOHOCreator.setAppLinkName(appLinkName);
			ZOHOCreator.setAppOwner(appOwner);
			ZOHOCreator.setAppDisplayName(appDispName);
			// Layout 1 becomes the default only when nothing has set a layout yet.
			if (ZOHOCreator.getLayout() == null) {
				ZOHOCreator.setLayout("1");
			}
			ZOHOCreator.setCurrentApplication(appOwner, appDispName, appLinkName);
			String portal = prefs.getString("PORTAL", null);
			if (portal != null && portal.length() > 0) {
				ZOHOCreator.setPortal(portal);
			}
			isStandAloneApp = true;
			// The stand-alone flag is set before getNextActivityForStandAlone reads it, so that
			// call answers SectionListActivity.
			return getNextActivityForStandAlone(activity);
		}
		isStandAloneApp = false;
		return nextActivityClass;
	}

	private static void applyServerSetting(String key, String value) {
		if (value == null) {
			return;
		}
		// Values are trimmed, so saved settings typed with spaces still work.
		value = value.trim();
		if (key.equals("AccountsURL")) {
			ZOHOCreator.setAccountsURL(value);
		} else if (key.equals("CreatorURL")) {
			ZOHOCreator.setCreatorURL(value);
		} else if (key.equals("ServiceName")) {
			ZOHOCreator.setServiceName(value);
		} else if (key.equals("prefix")) {
			ZOHOCreator.setPrefix(value);
		} else if (key.equals("production")) {
			ZOHOCreator.setUserProperty("production", value);
		} else if (key.equals("scope")) {
			ZOHOCreator.setUserProperty("scope", value);
			// The scope goes into the user properties and also to the framework's own setter.
			ZOHOCreator.setScope(value);
		}
	}

	private static Properties readRawProperties(Context context, int rawId) {
		Properties props = new Properties();
		InputStream inputStream = null;
		try {
			inputStream = context.getResources().openRawResource(rawId);
			// Any failure is logged and swallowed; the properties read so far are returned.
			props.load(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return props;
	}

	/**
	 * Keeps the settings typed into the sign-in screen's settings dialog; setInitialTask applies
	 * them on the next start. A null application keeps no stand-alone application.
	 */
	public static void saveURLRequirements(Activity activity, String prefix, String creatorURL, String accountsURL, String serviceName, String scope,
			String appLinkName, String appOwner, String appDispName, String portal) {
		SharedPreferences.Editor editor = activity.getSharedPreferences(URL_PREFERENCE, Context.MODE_PRIVATE).edit();
		editor.putString("PREFIX", prefix);
		editor.putString("CREATORURL", creatorURL);
		editor.putString("ACCOUNTSURL", accountsURL);
		editor.putString("SERVICENAME", serviceName);
		editor.putString("SCOPE", scope);
		// A null link name means no stand-alone application: its keys are removed and the flag is
		// cleared at once, in this process as well.
		if (appLinkName != null) {
			// Application values are trimmed here; the server settings are stored as typed and
			// trimmed when they are applied.
			editor.putString("APPLINKNAME", appLinkName.trim());
			editor.putString("APPOWNER", appOwner == null ? null : appOwner.trim());
			editor.putString("APPDISPNAME", appDispName == null ? null : appDispName.trim());
			editor.putString("PORTAL", portal == null ? null : portal.trim());
		} else {
			editor.remove("APPLINKNAME");
			editor.remove("APPOWNER");
			editor.remove("APPDISPNAME");
			editor.remove("PORTAL");
			isStandAloneApp = false;
		}
		// commit writes synchronously, so the next start reads the new values.
		editor.commit();
	}

	/**
	 * The first screen of a standard build: the sections of the stand-alone application or of the
	 * application a link named before sign-in (ZohoCreatorLogin keeps its owner and link name), or
	 * the list of applications (in an AppBox build its dashboard).
	 */
	public static Class<?> getNextActivityForStandAlone(Context context) {
		// An owner and link name set before sign-in count the same as a stand-alone application.
		if (isStandAloneApp || (ZOHOCreator.getAppOwner() != null && ZOHOCreator.getAppLinkName() != null)) {
			return SectionListActivity.class;
		}
		return isZohoBoxApp(context) ? ZohoBoxDashBoardActivity.class : AppListActivity.class;
	}

	/**
	 * Signed-in work done once after splash or sign-in, off the UI thread: loads the user, keeps
	 * who signed in (ZohoCreatorLogin compares it on the next sign-in) and loads the sections of a
	 * stand-alone application or of a single application's build. A sign-in after an invalid
	 * ticket keeps the earlier user, as the sign-in screen compares the new user with that one
	 * afterwards.
	 */
	public static void doInitialWork(Activity activity) throws ZCException {
		// The user is read with the current network state; without a user, nothing else is loaded.
		ZOHOUser user = ZOHOCreator.getZohoUser(isNetworkAvailable(activity));
		if (user == null) {
			return;
		}
		if (user.getEmailAddresses() != null && user.getEmailAddresses().size() > 0
				&& !activity.getIntent().getBooleanExtra("IS_INVALID_TICKET_LOGOUT", false)) {
			// The first email address is the name that is kept.
			SharedPreferences.Editor editor = activity.getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE).edit();
			editor.putString("PREVIOUS_LOGIN_USER_NAME", user.getEmailAddresses().get(0));
			editor.commit();
		}
		// Edit support is on only for the exact property value true.
		editSupportUser = "true".equals(ZOHOCreator.getUserProperty("EDIT_SUPPORT"));
		// Sections load only when an application is current; a null answer leaves the section list
		// as it was.
		if ((isStandAloneApp || isIndividualMobileCreatorApp(activity)) && ZOHOCreator.getCurrentApplication() != null) {
			List<ZCSection> sections = ZOHOCreator.loadSelectedApplication(ZOHOCreator.getCurrentApplication(), isNetworkAvailable(activity), isZohoBoxApp(activity));
			if (sections != null) {
				ZOHOCreator.setCurrentSectionList(sections);
			}
		}
	}

	/**
	 * Whether this build is the AppBox container (product type 2, kept by SplashScreen).
	 */
	public static boolean isZohoBoxApp(Context context) {
		if (context == null) {
			return false;
		}
		SharedPreferences prefs = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
		// A stored PRODUCT_CODE decides; only when it is absent is the raw resource's product type
		// used.
		if (prefs.contains("PRODUCT_CODE")) {
			return prefs.getInt("PRODUCT_CODE", 1) == 2;
		}
		// The resource is read once per process; a missing product type becomes an empty string
		// and gives false.
		if (productTypeOfSettings == null) {
			String productType = readRawProperties(context, R.raw.zc).getProperty("product_type");
			productTypeOfSettings = productType == null ? "" : productType.trim();
		}
		return productTypeOfSettings.equals("2");
	}

	/**
	 * Whether this build is a single application's app (kept by SplashScreen).
	 */
	public static boolean isIndividualMobileCreatorApp(Context context) {
		if (context == null) {
			return false;
		}
		// False unless the flag was stored; a null context is also false.
		return context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE).getBoolean("IS_INDIVIDUAL_APP_CREATOR_APP", false);
	}

	/**
	 * Whether sign-in goes through the companion sign-in app (product type 3).
	 */
	public static boolean isInHouseApp() {
		return inHouseApp;
	}

	/**
	 * A stand-alone application whose layout is "2" opens its first component, with the
	 * sections in a sliding drawer.
	 */
	public static boolean getSlidingDrawerForSections() {
		return isStandAloneApp && "2".equals(ZOHOCreator.getLayout());
	}

	public static boolean getIsStandAloneApp() {
		return isStandAloneApp;
	}

	public static void setIsStandAloneApp(boolean standAloneApp) {
		isStandAloneApp = standAloneApp;
	}

	public static boolean isAppBoxNewFlow() {
		return appBoxNewFlow;
	}

	public static void setAppBoxNewFlow(boolean newFlow) {
		appBoxNewFlow = newFlow;
	}

	public static void setNotificationFlow(boolean isNotificationFlow) {
		notificationFlow = isNotificationFlow;
	}

	public static boolean isFromReceiver() {
		return fromReceiver;
	}

	public static void setFromReceiver(boolean isFromReceiver) {
		fromReceiver = isFromReceiver;
	}

	public static boolean isAppStarted() {
		return appStarted;
	}

	public static void setAppStarted(boolean started) {
		appStarted = started;
	}

	public static void setIsFromSplash(boolean fromSplash) {
		isFromSplash = fromSplash;
	}

	public static void setIsFromLogin(boolean fromLogin) {
		isFromLogin = fromLogin;
	}

	public static boolean isEditSupportUser() {
		return editSupportUser;
	}

	public static void setEditSupportUser(boolean isEditSupportUser) {
		editSupportUser = isEditSupportUser;
	}

	public static void setNewAppInstalledFromRecordSummary(boolean installed) {
		newAppInstalledFromRecordSummary = installed;
	}

	public static void setFromBulkSubmissionListView(boolean fromBulkSubmission) {
		fromBulkSubmissionListView = fromBulkSubmission;
	}

	public static boolean isOpenURLCustomAction() {
		return openURLValueCustomAction;
	}

	public static void setOpenURLValueCustomAction(boolean isOpenUrl) {
		openURLValueCustomAction = isOpenUrl;
	}

	public static String getSalesForceAuthtoken() {
		return salesForceAuthtoken;
	}

	public static void setSalesForceAuthtoken(String token) {
		salesForceAuthtoken = token;
	}

	public static boolean isToolbarButtonTextCaps() {
		return true;
	}

	/**
	 * When the process was killed while a screen was open, the app's state is gone: the app is
	 * started again from SplashScreen in a new task and the screen finishes. Returns true then.
	 */
	public static boolean startAppFromSplashIfAppKilled(Activity activity) {
		// Nothing happens once the app has started in this process, and a null activity is left
		// alone.
		if (appStarted || activity == null) {
			return false;
		}
		Intent intent = new Intent(activity, SplashScreen.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// CLEAR_TASK together with NEW_TASK starts the splash screen in a fresh task and drops the
		// screens of the old one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.finish();
		return true;
	}

	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// On failure an empty PackageInfo with an empty versionName is returned, so callers
			// can read versionName without a null check.
			PackageInfo info = new PackageInfo();
			info.versionName = "";
			return info;
		}
	}

	/**
	 * Hands the app version and device model to the framework (user agent and device details).
	 */
	public static void getAppDeviceDetails(Activity activity) {
		String versionName = getPackageInfo(activity).versionName;
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model == null) {
			model = "";
		}
		// The manufacturer is put in front only when the model does not already start with it:
		// maker ABC and model Z1 give ABC Z1, while model ABC Z1 stays as it is.
		if (manufacturer != null && !model.startsWith(manufacturer)) {
			model = manufacturer + " " + model;
		}
		ZOHOCreator.setDeviceAndAppDetails(versionName, model, isIndividualMobileCreatorApp(activity), activity);
		// Example: service S, version 2.1, release 9 and model ABC Z1 give S/2.1(Android 9;ABC
		// Z1).
		ZOHOCreator.setUserAgentString(ZOHOCreator.getServiceName() + "/" + versionName + "(Android " + Build.VERSION.RELEASE + ";" + model + ")");
	}

	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Connected means there is an active network that reports isConnected; no manager or no
		// active network gives false.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	// ---------------------------------------------------------------------------------------
	// The object bag and shared lists
	// ---------------------------------------------------------------------------------------

	public static void setUserObject(String key, Object value) {
		// Setting a key again replaces its value; a null value is stored and reads back as null.
		userObjects.put(key, value);
	}

	public static Object getUserObject(String key) {
		return userObjects.get(key);
	}

	/**
	 * The records a view's list, summary pager and actions share; a grouped view's records in
	 * group order.
	 */
	public static List<ZCRecord> getRecords(ZCView zcView) {
		if (zcView == null) {
			return new ArrayList<ZCRecord>();
		}
		// A grouped view yields a new list that joins the groups' records in group order, so
		// changing that list does not touch the groups.
		if (zcView.isGrouped() && zcView.getGroups() != null && zcView.getGroups().size() > 0) {
			List<ZCRecord> records = new ArrayList<ZCRecord>();
			for (ZCGroup group : zcView.getGroups()) {
				records.addAll(group.getGroupRecords());
			}
			return records;
		}
		// Report type 2 with month records is a calendar.
		if (zcView.getReportType() == 2 && zcView.getRecordsMonthYear() != null) {
			// A calendar lists the records of the day it shows (the selected day).
			Calendar day = (Calendar) getCurrentCalObject().clone();
			// The clone is set to midnight because the event map is keyed by each day's start; the
			// shared selected day itself is left unchanged.
			day.set(Calendar.HOUR_OF_DAY, 0);
			day.set(Calendar.MINUTE, 0);
			day.set(Calendar.SECOND, 0);
			day.set(Calendar.MILLISECOND, 0);
			// A day without events gives an empty list.
			List<ZCRecord> dayRecords = zcView.getEventRecordsMap().get(day.getTime());
			return dayRecords == null ? new ArrayList<ZCRecord>() : dayRecords;
		}
		// Otherwise the view's own list is returned, not a copy, so changes to it change the view.
		List<ZCRecord> records = zcView.getRecords();
		if (records == null) {
			return new ArrayList<ZCRecord>();
		}
		return records;
	}

	/**
	 * The ids an action on the record at the given position (in getRecords) works on.
	 */
	public static List<Long> getRecordIdsForAction(ZCView zcView, int recordPosition) {
		List<Long> recordIds = new ArrayList<Long>();
		List<ZCRecord> records = getRecords(zcView);
		// A position outside the records gives an empty list.
		if (recordPosition >= 0 && recordPosition < records.size()) {
			recordIds.add(Long.valueOf(records.get(recordPosition).getRecordId()));
		}
		return recordIds;
	}

	/**
	 * Maps every row of a grouped list (a header, then its records, group after group) to
	 * "group##recordInGroup"; a header's record index is -1.
	 */
	public static void constructGroupPositionHashMap(ZCView zcView, BaseAdapter adapter) {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		if (zcView != null && zcView.getGroups() != null) {
			int position = 0;
			List<ZCGroup> groups = zcView.getGroups();
			for (int i = 0; i < groups.size(); i++) {
				// Example: groups of 2 and 1 records give 0 = 0##-1, 1 = 0##0, 2 = 0##1, 3 =
				// 1##-1, 4 = 1##0.
				map.put(position++, i + "##-1");
				List<ZCRecord> records = groups.get(i).getGroupRecords();
				for (int j = 0; j < records.size(); j++) {
					map.put(position++, i + "##" + j);
				}
			}
		}
		// The whole map is swapped in before the adapter redraws, so getView reads the new
		// positions.
		groupPositionHashMap = map;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public static HashMap<Integer, String> getGroupPostionHashMap() {
		return groupPositionHashMap;
	}

	/**
	 * Keeps the bulk-submission sections (unsynced, then failed) and maps every row (a header,
	 * then its entries) to "section#split#position"; a header's position is -1.
	 */
	public static void setBulkSubmissionEntries(List<List<ZCRecord>> entries) {
		// Only the outer list is copied; the section lists are shared with the caller.
		bulkSubmissionEntries = new ArrayList<List<ZCRecord>>(entries);
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		int position = 0;
		for (int i = 0; i < bulkSubmissionEntries.size(); i++) {
			// Example: sections of 1 and 2 entries give 0 = 0#split#-1, 1 = 0#split#0, 2 =
			// 1#split#-1, 3 = 1#split#0, 4 = 1#split#1.
			map.put(position++, i + "#split#-1");
			for (int j = 0; j < bulkSubmissionEntries.get(i).size(); j++) {
				map.put(position++, i + "#split#" + j);
			}
		}
		bulkEntriesGroupPositionMap = map;
	}

	public static List<List<ZCRecord>> getBulkSubmissionEntries() {
		return bulkSubmissionEntries;
	}

	public static HashMap<Integer, String> getBulkEntriesGroupPositionMap() {
		return bulkEntriesGroupPositionMap;
	}

	public static List<TableLayout> getRecordSummaryTableLayoutList() {
		return recordSummaryTableLayoutList;
	}

	// ---------------------------------------------------------------------------------------
	// Loader, reload page and the running task
	// ---------------------------------------------------------------------------------------

	public static void setCurrentASyncTask(ZCAsyncTask task) {
		currentAsyncTask = task;
	}

	public static int getLoaderType() {
		return loaderType;
	}

	public static void setLoaderType(int type) {
		loaderType = type;
	}

	public static void setLoaderText(String text) {
		loaderText = text;
	}

	public static void setShowLoading(boolean show) {
		showLoading = show;
	}

	/**
	 * Shows the loading overlay, with the loader text for an action. Nothing shows while a
	 * pull-to-refresh runs or when the next task asked for no loading.
	 */
	public static void showProgressBar(ActionBarActivity activity, RelativeLayout progressLayout) {
		// Nothing shows when no layout is given, after setShowLoading(false), or during a
		// pull-to-refresh; the loader type is not reset here.
		if (progressLayout == null || !showLoading || loaderType == LOADER_PULL_TO_REFRESH) {
			return;
		}
		TextView textView = (TextView) progressLayout.findViewById(R.id.textViewLoadingProgressBar);
		if (textView != null) {
			// An action loader shows its own text; any other load shows the default loading
			// string.
			if (loaderType == LOADER_ACTION && loaderText != null) {
				textView.setText(loaderText);
			} else if (activity != null) {
				textView.setText(activity.getString(R.string.loading));
			}
		}
		progressLayout.setVisibility(View.VISIBLE);
		progressLayout.bringToFront();
		// bringToFront and setClickable make the overlay take the taps meant for the views beneath
		// it while loading.
		progressLayout.setClickable(true);
	}

	/**
	 * Hides the loading overlay at the end of a task; the next task loads as usual again (a
	 * pull-to-refresh or an action loader lasts one task).
	 */
	public static void dismissProgressBar(RelativeLayout progressLayout) {
		// The loader type is reset before the null check, so a screen without an overlay still
		// ends a one-task loader.
		loaderType = LOADER_DEFAULT;
		if (progressLayout != null) {
			progressLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the error of a failed task in the screen's reload page; a tap on it (or its reload
	 * image) runs the screen's task again.
	 */
	public static void showReloadPage(final RelativeLayout reloadLayout, ZCException exception, ZCAsyncTask task, final ZCTaskInvoker invoker) {
		if (reloadLayout == null) {
			// Without a reload page the error is shown as a toast, but only when there is an
			// invoker with a context and an exception.
			if (invoker != null && invoker.getContext() != null && exception != null) {
				showMessage(invoker.getContext(), exception.getMessage());
			}
			return;
		}
		String message = exception == null ? null : exception.getMessage();
		// A missing or empty message falls back to the generic try-again text.
		if (message == null || message.length() == 0) {
			message = reloadLayout.getContext().getString(R.string.error_occured_try_again_later);
		}
		TextView messageView = (TextView) reloadLayout.findViewById(R.id.networkerrormessage);
		if (messageView == null) {
			// Layouts without the message id use their first TextView, found depth first.
			messageView = findFirstTextView(reloadLayout);
		}
		if (messageView != null) {
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
		}
		View.OnClickListener retry = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissReloadPage(reloadLayout, invoker);
				// A new ZCAsyncTask is made for every retry, because an AsyncTask instance can run
				// only once.
				new ZCAsyncTask(invoker).execute();
			}
		};
		View reloadImage = reloadLayout.findViewById(R.id.imageViewReloadForNetwork);
		if (reloadImage != null) {
			reloadImage.setVisibility(View.VISIBLE);
			reloadImage.setOnClickListener(retry);
		}
		// The whole page and its reload image both retry, so a tap anywhere on the page reloads.
		reloadLayout.setOnClickListener(retry);
		reloadLayout.setVisibility(View.VISIBLE);
		reloadLayout.bringToFront();
	}

	public static void dismissReloadPage(RelativeLayout reloadLayout, ZCTaskInvoker invoker) {
		if (reloadLayout != null) {
			reloadLayout.setVisibility(View.GONE);
		}
	}

	private static TextView findFirstTextView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findFirstTextView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Sizes the reload page's texts again after the font scale changed.
	 */
	public static void updateReloadPageFontSize(RelativeLayout reloadLayout, FragmentActivity activity) {
		if (reloadLayout == null || activity == null) {
			return;
		}
		float size = activity.getResources().getDimension(R.dimen.empty_text_display_text);
		// Every TextView in the page's tree gets the same size in pixels.
		setTextSizeOfTree(reloadLayout, size);
	}

	private static void setTextSizeOfTree(View view, float sizeInPx) {
		if (view instanceof TextView) {
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPx);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setTextSizeOfTree(group.getChildAt(i), sizeInPx);
			}
		}
	}

	/**
	 * A link name error (7) or application link name error (8) of a task: the screen's state
	 * makes its next run look the component up again; for an application link error the screens
	 * below close.
	 */
	public static void setLinkNameErrorState(Fragment fragment, String state) {
		// ZCAsyncTask made the retry task (the current one) for the fragment before this call and
		// runs only an activity's: a report's or calendar's fragment takes it and runs it in the
		// new state.
		boolean retry = "LINK_NAME_ERROR".equals(state) && currentAsyncTask != null && currentAsyncTask.getStatus() == AsyncTask.Status.PENDING;
		// The retry runs only for LINK_NAME_ERROR while the current task is still PENDING, that
		// is, not yet executed; otherwise only the state is set.
		if (fragment instanceof ViewFragment) {
			((ViewFragment) fragment).setState(state);
			if (retry) {
				((ViewFragment) fragment).setCurrentTask(currentAsyncTask);
				currentAsyncTask.execute();
			}
		} else if (fragment instanceof CalendarFragment) {
			((CalendarFragment) fragment).setState(state);
			if (retry) {
				((CalendarFragment) fragment).setCurrentTask(currentAsyncTask);
				currentAsyncTask.execute();
			}
		} else if (fragment instanceof CalendarDayViewFragment) {
			((CalendarDayViewFragment) fragment).setState(state);
			if (retry) {
				((CalendarDayViewFragment) fragment).setCurrentTask(currentAsyncTask);
				currentAsyncTask.execute();
			}
		} else if (fragment instanceof CalendarWeekViewFragment) {
			((CalendarWeekViewFragment) fragment).setState(state);
			if (retry) {
				((CalendarWeekViewFragment) fragment).setCurrentTask(currentAsyncTask);
				currentAsyncTask.execute();
			}
		} else if (fragment instanceof FormFragment) {
			((FormFragment) fragment).setState(state);
		}
		// The flag stays in the bag, and a later APP_LINK_NAME_ERROR that reaches an activity
		// reads it.
		if ("APP_LINK_NAME_ERROR".equals(state)) {
			setUserObject("ISAPPLINKNAMEERROR", true);
		}
	}

	public static void setLinkNameErrorState(ActionBarActivity activity, String state) {
		// The application was not found again by ZCAsyncTask's retry: the retry it made next is
		// dropped, and the list of applications opens.
		if ("APP_LINK_NAME_ERROR".equals(state) && Boolean.TRUE.equals(getUserObject("ISAPPLINKNAMEERROR"))) {
			// The flag from an earlier error shows that the application is still missing, so the
			// pending retry is cancelled.
			currentAsyncTask.cancel(true);
			// CLEAR_TASK together with NEW_TASK leaves only the application list in the task.
			activity.startActivity(new Intent(activity, AppListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
			activity.finish();
			return;
		}
		// Only these four activities take a state; any other activity gets only the flag set
		// below.
		if (activity instanceof SectionListActivity) {
			((SectionListActivity) activity).setState(state);
		} else if (activity instanceof PivotViewActivity) {
			((PivotViewActivity) activity).setState(state);
		} else if (activity instanceof CalenderActivity) {
			((CalenderActivity) activity).setState(state);
		} else if (activity instanceof RecordsActivity) {
			((RecordsActivity) activity).setState(state);
		}
		if ("APP_LINK_NAME_ERROR".equals(state)) {
			setUserObject("ISAPPLINKNAMEERROR", true);
		}
	}

	/**
	 * Invalid ticket (ZCException 10): the session is dropped and the sign-in screen opens in a
	 * new task, told that the ticket was invalid so the same user keeps his data.
	 */
	public static void logOut(final ActionBarActivity activity, final boolean isInvalidTicket) {
		if (activity == null) {
			return;
		}
		// Logout runs off the UI thread; the sign-in screen starts afterwards, in onPostExecute on
		// the UI thread.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				ZOHOCreator.logout(isNetworkAvailable(activity));
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				Intent intent = getSignInIntent(activity);
				// The extra tells the sign-in screen, and later doInitialWork, that this was an
				// invalid-ticket logout.
				intent.putExtra("IS_INVALID_TICKET_LOGOUT", isInvalidTicket);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				activity.finish();
			}
		}.execute();
	}

	private static Intent getSignInIntent(Context context) {
		Intent intent;
		// The in-house build signs in through the companion app, named by an explicit component.
		// The box build returns to its dashboard unless the new flow is on. Every other build
		// opens the app's own sign-in screen.
		if (isInHouseApp() && !isZohoBoxApp(context)) {
			intent = new Intent();
			intent.putExtra("FROMLOGOUT", true);
			intent.putExtra("PACKAGENAME", context.getPackageName());
			intent.putExtra("ISFROMAPP", true);
			intent.setComponent(new ComponentName("com.zoho.mcreator", "com.zoho.mcreator.MCreatorLogin"));
		} else if (isZohoBoxApp(context) && !isAppBoxNewFlow()) {
			intent = new Intent(context, ZohoBoxDashBoardActivity.class);
		} else {
			intent = new Intent(context, ZohoCreatorLogin.class);
			if (isIndividualMobileCreatorApp(context)) {
				intent.putExtra("ISINDIVIDUALMOBILECREATORAPP", true);
			}
			// Customer portal settings travel with the intent, so the sign-in screen opens in
			// portal mode.
			SharedPreferences portalPrefs = context.getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE);
			if (portalPrefs.getBoolean("ISCUSTOMERPORTAL", false)) {
				intent.putExtra("ISCUSTOMERPORTAL", true);
				intent.putExtra("SELFSIGNUP", portalPrefs.getBoolean("SELFSIGNUP", false));
			}
		}
		return intent;
	}

	/**
	 * Sign out from the application screens: asks first, then clears the shared sign-in, the
	 * stored files and the session, and opens the sign-in screen in a new task.
	 */
	public static void signOutAppCreator(final Context context) {
		// The dialog's default positive listener only dismisses; the line below replaces it with
		// one that signs out.
		final AlertDialog dialog = showAlertDialogWithPositiveAndNegativeButtons(context, context.getString(R.string.sign_out),
				context.getString(R.string.sign_out_confirm_dialogue), context.getString(R.string.confirm));
		dialog.findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (isInHouseApp() && !isZohoBoxApp(context)) {
					// The in-house build also clears the companion app's shared sign-in through
					// its content provider.
					context.getContentResolver().delete(Uri.parse("content://com.zoho.mcreator/auth"), null, null);
				}
				new File("/salesforcelogin").delete();
				new AsyncTask<Object, Object, Object>() {
					private android.app.ProgressDialog progressDialog;

					@Override
					protected void onPreExecute() {
						progressDialog = new android.app.ProgressDialog(context);
						progressDialog.setMessage(context.getString(R.string.signingout));
						progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
						progressDialog.show();
					}

					@Override
					protected Object doInBackground(Object... params) {
						// The stored files go first, then the edit-support flag, then the session,
						// all off the UI thread.
						deleteStoredFiles(context);
						setEditSupportUser(false);
						ZOHOCreator.logout(isNetworkAvailable(context));
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						// The progress dialog is closed before the sign-in screen replaces this
						// task.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Intent intent = getSignInIntent(context);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						// Only an activity context can be finished; any other context just starts
						// the sign-in screen.
						if (context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				}.execute();
			}
		});
	}

	/**
	 * No signed-in user could be read at start: the stored data is removed and the sign-in
	 * screen opens (after signing out when asked to).
	 */
	public static void removeStoredFiles(Object user, final boolean signOut, final Activity activity) {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				// The recently visited list goes with the files; the session goes only when
				// signOut is true.
				deleteStoredFiles(activity);
				deleteAccessedComponents(activity);
				if (signOut) {
					ZOHOCreator.logout(isNetworkAvailable(activity));
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// A null activity stops here; the background calls above accept a null context.
				if (activity == null) {
					return;
				}
				Intent intent = getSignInIntent(activity);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				activity.finish();
			}
		}.execute();
	}

	// ---------------------------------------------------------------------------------------
	// Files and pictures
	// ---------------------------------------------------------------------------------------

	private static String getAppFolderName(Context context) {
		int labelRes = context.getApplicationInfo().labelRes;
		// The app label resource is preferred; an app without one uses its loaded label.
		if (labelRes != 0) {
			return context.getString(labelRes);
		}
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * Folder (under external storage, with leading and trailing separators) of recorded and
	 * downloaded audio.
	 */
	public static String getAudioFileDownloadLocation(Activity activity) {
		// Example: an app labelled MyApp gives /MyApp/Audio/.
		return File.separator + getAppFolderName(activity) + File.separator + "Audio" + File.separator;
	}

	public static String getPhotoFileDownloadLocation(Context context) {
		return File.separator + getAppFolderName(context) + File.separator + context.getString(R.string.photo) + File.separator;
	}

	public static String getVideoFieldDownloadLocation(FragmentActivity activity) {
		return File.separator + getAppFolderName(activity) + File.separator + activity.getString(R.string.video) + File.separator;
	}

	public static String getUserProfilePicFileLocation(Context context) {
		return File.separator + getAppFolderName(context) + File.separator + "Profile" + File.separator;
	}

	public static void deleteFileFromPath(String path) {
		// A null or empty path, a missing file or a folder is left alone.
		if (path == null || path.length() == 0) {
			return;
		}
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}

	/**
	 * Deletes the files in a folder and in its sub-folders; the folders stay.
	 */
	public static void deleteFilesInFolder(File folder) {
		if (folder == null || !folder.isDirectory()) {
			return;
		}
		File[] files = folder.listFiles();
		// listFiles gives null for a folder it cannot read, which ends the walk.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteFilesInFolder(file);
			} else {
				file.delete();
			}
		}
	}

	/**
	 * Removes what a signed-in user left: cached answers and section lists, downloaded files and
	 * the offline tables.
	 */
	public static void deleteStoredFiles(Context context) {
		if (context == null) {
			return;
		}
		// Only plain files of the internal files folder are deleted; its sub-folders stay.
		File[] files = context.getFilesDir().listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
		// The app folder on external storage is emptied, but its folders are kept.
		File appFolder = new File(Environment.getExternalStorageDirectory(), getAppFolderName(context));
		deleteFilesInFolder(appFolder);
		ZCRecordsDBHelper dbHelper = ZOHOCreator.getRecordDBHelper();
		if (dbHelper != null) {
			dbHelper.deleteTablesFromDB();
		}
		// The framework's file map is replaced with an empty one.
		ZOHOCreator.setFilesHashMap(new HashMap<String, Integer>());
	}

	/** Copies the stream to the end into out; closing both is the caller's. */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		// Reads 8 KB at a time until the end of the stream; a short read writes only the bytes it
		// got.
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Decodes a picture, scaled down so that its longer side is at most 1024 pixels (512 for a
	 * thumbnail).
	 */
	public static Bitmap scaleAndDecodeBitmapStream(InputStream inputStream, boolean isThumbnail) {
		if (inputStream == null) {
			return null;
		}
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// The whole stream is buffered because it must be read twice: once for the bounds and
			// once for the pixels.
			copyStream(inputStream, buffer);
			byte[] bytes = buffer.toByteArray();
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
			int maxSide = isThumbnail ? 512 : 1024;
			int sampleSize = 1;
			// The sample size doubles while halving once more still leaves a side at or above
			// maxSide: 4000 x 3000 with maxSide 1024 stops at 2 and decodes 2000 x 1500. Data that
			// cannot be decoded reports a width of -1, keeps size 1, and the final decode returns
			// null.
			while (bounds.outWidth / (sampleSize * 2) >= maxSide || bounds.outHeight / (sampleSize * 2) >= maxSide) {
				sampleSize *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				// The input stream is closed here in every case, unlike in copyStream.
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static Bitmap roundCornerImage(Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawARGB(0, 0, 0, 0);
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps the picture only where
		// the mask is, so the corners become transparent.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Icon of a file by its extension.
	 */
	public static int getFileTypeIcon(String extension) {
		// Matching ignores case, so PNG and png share an icon; a null extension gets the generic
		// file icon.
		String ext = extension == null ? "" : extension.toLowerCase(Locale.ENGLISH);
		if (supportedImageFormats.contains(ext)) {
			return android.R.drawable.ic_menu_gallery;
		} else if (ext.equals("mp4") || ext.equals("3gp") || ext.equals("mkv") || ext.equals("avi") || ext.equals("mov")) {
			return R.drawable.ic_video_small_right_left;
		} else if (ext.equals("mp3") || ext.equals("m4a") || ext.equals("aac") || ext.equals("wav") || ext.equals("amr") || ext.equals("ogg")) {
			return android.R.drawable.ic_media_play;
		}
		return R.drawable.ic_file_small_right_left;
	}

	/**
	 * Keeps a component the user opened, newest first, for the recently visited list.
	 */
	public static void insertAccessedComponents(Activity activity, String appName, String appLinkName, String componentName, String componentLinkName,
			String appOwner, String componentType) {
		SharedPreferences prefs = activity.getSharedPreferences(ACCESSED_COMPONENTS_PREFERENCE, Context.MODE_PRIVATE);
		Date now = new Date();
		try {
			// The list is kept as one JSON string; an unreadable one is logged and left unchanged.
			JSONArray entries = new JSONArray(prefs.getString("COMPONENTS", "[]"));
			JSONArray updated = new JSONArray();
			JSONObject entry = new JSONObject();
			entry.put("appName", appName);
			entry.put("appLinkName", appLinkName);
			entry.put("componentName", componentName);
			entry.put("componentLinkName", componentLinkName);
			entry.put("appOwner", appOwner);
			entry.put("type", componentType);
			// dateValue uses the same pattern as getCurentDate and getYesterdayDate, so it equals
			// the strings those two produce for the same day.
			entry.put("dateValue", new SimpleDateFormat(ACCESSED_DATE_FORMAT, Locale.ENGLISH).format(now));
			entry.put("displayDate", DateFormat.format("EEE, d MMM yyyy", now).toString());
			entry.put("time", DateFormat.format("hh:mm a", now).toString());
			updated.put(entry);
			// The new entry goes first, then the older ones, stopping at 50 entries in all.
			for (int i = 0; i < entries.length() && updated.length() < 50; i++) {
				JSONObject old = entries.getJSONObject(i);
				// An older entry of the same component, with component, application and owner all
				// equal, is dropped, so each component appears once. Adding an empty string turns
				// a null argument into the text null before comparing.
				if (!(componentLinkName + "").equals(old.optString("componentLinkName")) || !(appLinkName + "").equals(old.optString("appLinkName"))
						|| !(appOwner + "").equals(old.optString("appOwner"))) {
					updated.put(old);
				}
			}
			prefs.edit().putString("COMPONENTS", updated.toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void deleteAccessedComponents(Context context) {
		if (context != null) {
			// clear removes every key of the file, not only COMPONENTS.
			context.getSharedPreferences(ACCESSED_COMPONENTS_PREFERENCE, Context.MODE_PRIVATE).edit().clear().commit();
		}
	}

	// ---------------------------------------------------------------------------------------
	// Dates and the calendar screens' shared state
	// ---------------------------------------------------------------------------------------

	public static String getCurentDate() {
		return new SimpleDateFormat(ACCESSED_DATE_FORMAT, Locale.ENGLISH).format(new Date());
	}

	public static String getYesterdayDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		// Subtracting one DAY_OF_YEAR rolls back across month and year ends: 1 January gives
		// 31-Dec of the previous year.
		return new SimpleDateFormat(ACCESSED_DATE_FORMAT, Locale.ENGLISH).format(calendar.getTime());
	}

	/**
	 * The floating date label of the calendar lists, e.g. "Tue, 5 Mar 2024".
	 */
	public static String getDateDisplayValue(Calendar calendar) {
		return DateFormat.format("EEE, d MMM yyyy", calendar).toString();
	}

	public static Calendar getCurrentCalObject() {
		return currentCalObject;
	}

	/**
	 * Moves the calendar to the month and year, keeping its day of the month where that month has
	 * it and taking the month's last day otherwise: the 31st moved to February becomes the 28th.
	 */
	public static void setMonthAndYear(Calendar calendar, int month, int year) {
		int day = calendar.get(Calendar.DATE);
		// The day is set to 1 before the month changes, so 31 January moved to February does not
		// roll over into March.
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.YEAR, year);
		// Example: 31 Mar 2023 moved to February 2023 gives the 28th; moved to February 2024 it
		// gives the 29th.
		calendar.set(Calendar.DATE, Math.min(day, calendar.getActualMaximum(Calendar.DATE)));
	}

	public static void setCurrentCalObject(Calendar calendar) {
		if (calendar != null) {
			// A null calendar is ignored, so the shared day is never null.
			currentCalObject = calendar;
		}
	}

	/**
	 * Title of a calendar screen: the month, or the day.
	 */
	public static void updatePopUpMenu(GregorianCalendar calendar, TextView titleView, boolean isMonthTitle, FragmentActivity activity) {
		if (titleView == null || calendar == null || activity == null) {
			return;
		}
		if (isMonthTitle) {
			// The date patterns come from string resources, so a translation can change them.
			titleView.setText(DateFormat.format(activity.getString(R.string.date_format_MMMM_yyyy), calendar));
		} else {
			titleView.setText(DateFormat.format(activity.getString(R.string.date_format_EEE_d_MMMM_yyyy), calendar));
		}
	}

	public static void showDateViewDisplay(ProximaNovaTextView dateTextView, LinearLayout dateLayout) {
		if (dateLayout != null) {
			dateLayout.setVisibility(View.VISIBLE);
		}
		if (dateTextView != null) {
			dateTextView.setVisibility(View.VISIBLE);
		}
	}

	public static void hideDateViewDisplay(ProximaNovaTextView dateTextView, LinearLayout dateLayout) {
		if (dateTextView != null) {
			dateTextView.setVisibility(View.GONE);
		}
		if (dateLayout != null) {
			dateLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Which calendar view (0 month, 1 list / day) the calendar and list toggles show.
	 */
	public static void setChkCal(HashMap<Integer, Boolean> checkStates) {
		chkCal = checkStates;
	}

	public static void setChkLst(HashMap<Integer, Boolean> checkStates) {
		chkLst = checkStates;
	}

	public static void toggleChkCal(int position) {
		toggle(chkCal, position);
	}

	public static void toggleChkLst(int position) {
		toggle(chkLst, position);
	}

	private static void toggle(HashMap<Integer, Boolean> checkStates, int position) {
		// Every known key is set to false first, so exactly one position is checked afterwards; a
		// position not yet in the map is added.
		for (Integer key : checkStates.keySet()) {
			checkStates.put(key, Boolean.FALSE);
		}
		checkStates.put(position, Boolean.TRUE);
	}

	public static boolean isFlagCal() {
		return flagCal;
	}

	public static void setFlagCal(boolean calendarShown) {
		flagCal = calendarShown;
	}

	public static int getNonVisibleItems() {
		return nonVisibleItems;
	}

	public static void setNonVisibleItems(int count) {
		nonVisibleItems = count;
	}

	/**
	 * The day strip reached its start: as many days again are put in front, and the strip keeps
	 * showing the same days.
	 */
	public static void loadFront(RecyclerViewAdapter adapter, RecyclerView recyclerView) {
		if (recyclerView == null || !(recyclerView.getContext() instanceof Activity)) {
			return;
		}
		// Example: 365 days with the first visible day at 10 become 730 days, scrolled to 375, so
		// the same day stays in view.
		int added = nonVisibleItems;
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		int firstVisible = 0;
		if (layoutManager instanceof android.support.v7.widget.LinearLayoutManager) {
			firstVisible = ((android.support.v7.widget.LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
		}
		setNonVisibleItems(nonVisibleItems + added);
		// A fresh adapter with the larger count replaces the old one; setFirstSetup(false) is
		// called on it before it is attached.
		RecyclerViewAdapter newAdapter = new RecyclerViewAdapter((Activity) recyclerView.getContext(), recyclerView, nonVisibleItems);
		newAdapter.setFirstSetup(false);
		recyclerView.setAdapter(newAdapter);
		recyclerView.scrollToPosition(Math.max(firstVisible, 0) + added);
	}

	/**
	 * The day strip reached its end: more days are added behind.
	 */
	public static void loadBack(RecyclerViewAdapter adapter) {
		if (adapter != null) {
			// addItemAtBack adds the days, then the whole strip redraws.
			adapter.addItemAtBack();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Marks days with events in the month grid: a small white dot.
	 */
	public static Drawable getEventDrawable(Context context) {
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.WHITE);
		// The dot is 6 dp across.
		int size = dp2px(6, context);
		dot.setSize(size, size);
		return dot;
	}

	/**
	 * The selected day of an AppBox month grid: a circle in the theme colour, with a white event
	 * dot.
	 */
	public static void setContainerForAppBox(RelativeLayout dateContainer, View eventIndicator, Context context) {
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		// A context that is not an activity takes the last theme index.
		circle.setColor(context instanceof Activity ? getThemeColor((Activity) context) : getColorOfThemeIndex(context, themeColorIndex));
		if (dateContainer != null) {
			dateContainer.setBackgroundDrawable(circle);
		}
		if (eventIndicator != null) {
			eventIndicator.setBackgroundDrawable(getEventDrawable(context));
		}
	}

	/**
	 * The selected date, or the date and time, typed into a form's date field: the field's value
	 * changes and the form's on-user-input runs.
	 */
	public static void createDatePickerDialog(final ProximaNovaEditText editText, String dateString, ActionBarActivity activity, Fragment fragment,
			final ZCField zcField, final ZCFormMethodsInterface formMethods, ZCFieldlLayoutAndroid fieldLayout) {
		// Locale.US fixes English month names, so stored values like 05-Mar-2024 parse on any
		// device.
		final SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
		// An empty or unparsable value opens the picker on today.
		final Calendar calendar = parseDate(dateString, format);
		DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// Only the date changes; the time parsed from the value stays, which is midnight
				// for a date-only format.
				calendar.set(year, month, dayOfMonth);
				setDateFieldValue(editText, format.format(calendar.getTime()), zcField, formMethods);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	public static void createDateAndTimePickerDialog(final ProximaNovaEditText editText, String dateString, final Context context, Fragment fragment,
			final ZCField zcField, final ZCFormMethodsInterface formMethods, ZCFieldlLayoutAndroid fieldLayout) {
		final SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
		final Calendar calendar = parseDate(dateString, format);
		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				calendar.set(year, month, dayOfMonth);
				// The time picker opens only after a date is picked; cancelling it leaves the
				// field as it was.
				new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						// Seconds are set to zero because the picker gives only hours and minutes.
						calendar.set(Calendar.SECOND, 0);
						setDateFieldValue(editText, format.format(calendar.getTime()), zcField, formMethods);
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(context)).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	private static Calendar parseDate(String dateString, SimpleDateFormat format) {
		Calendar calendar = Calendar.getInstance();
		if (dateString != null && dateString.length() > 0) {
			try {
				// A parse failure is logged and leaves the calendar on the current time.
				calendar.setTime(format.parse(dateString));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return calendar;
	}

	private static void setDateFieldValue(ProximaNovaEditText editText, String value, ZCField zcField, ZCFormMethodsInterface formMethods) {
		if (editText != null) {
			editText.setText(value);
		}
		if (zcField != null && zcField.getRecordValue() != null) {
			// The field's record value gets the same formatted text as the box.
			zcField.getRecordValue().setValue(value);
		}
		if (formMethods != null && zcField != null) {
			// On-user-input runs only when both a form and a field are given, and only after the
			// value is stored.
			formMethods.checkAndCallOnUserInput(zcField);
		}
	}

	/**
	 * Auto-closes a success message after the number of seconds the server asked for (none when
	 * it asked for 0 or less).
	 */
	public static void dismissAlertDialogForSuccessMsg(final AlertDialog dialog, int durationInSeconds, Context context) {
		if (dialog == null || durationInSeconds <= 0) {
			return;
		}
		// The Handler binds to the calling thread's Looper, so this must be called from a thread
		// that has one, such as the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialog.isShowing()) {
					// The OK button is clicked rather than the dialog dismissed, so any listener a
					// caller put on it runs; dismiss follows only if that listener left the dialog
					// open.
					View okButton = dialog.findViewById(R.id.containerOnebtnDialogMessage);
					if (okButton != null) {
						okButton.performClick();
					}
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		}, durationInSeconds * 1000L);
	}

	// ---------------------------------------------------------------------------------------
	// Theme and toolbar
	// ---------------------------------------------------------------------------------------

	/**
	 * Colour resource of an app theme index, or -1 for an index the app has no colour for.
	 */
	public static int getThemeColorId(int themeIndex) {
		// Indexes start at 1: 3 gives holo_orange_dark and 10 gives darker_gray, while 0 or 11
		// give -1.
		if (themeIndex >= 1 && themeIndex <= THEME_COLOR_IDS.length) {
			return THEME_COLOR_IDS[themeIndex - 1];
		}
		return -1;
	}

	private static int getColorOfThemeIndex(Context context, int themeIndex) {
		int colorId = getThemeColorId(themeIndex);
		if (colorId == -1) {
			// An unknown index falls back to the first colour.
			colorId = THEME_COLOR_IDS[0];
		}
		return ContextCompat.getColor(context, colorId);
	}

	/**
	 * Colour of the given theme index, which becomes the theme of the screens that follow.
	 */
	public static int getThemeColor(int themeIndex, Activity activity) {
		// Side effect: the index becomes the fallback for later screens.
		themeColorIndex = themeIndex;
		return getColorOfThemeIndex(activity, themeIndex);
	}

	/**
	 * Colour of the current application's theme.
	 */
	public static int getThemeColor(Activity activity) {
		ZCApplication application = ZOHOCreator.getCurrentApplication();
		// The current application's theme wins; the last index is used only when there is no
		// current application.
		int themeIndex = application != null ? application.getThemeColor() : themeColorIndex;
		return getColorOfThemeIndex(activity, themeIndex);
	}

	/**
	 * Applies the app's theme to a screen, before its views are made.
	 */
	public static void setTheme(int themeIndex, Activity activity) {
		themeColorIndex = themeIndex;
		// Every index uses the same style; the index is kept, and its colour is applied later, for
		// example by setTitleBarFromTheme.
		activity.setTheme(R.style.ZohoCreatorTheme);
	}

	/**
	 * Colours a screen's toolbar with the theme and shows the buttons of its kind: 0 the start
	 * screen's navigation, 1 back, 2 cancel and done, 3 back and done.
	 */
	public static void setTitleBarFromTheme(Activity activity, Toolbar toolbar, int toolbarType, String title) {
		if (toolbar == null) {
			return;
		}
		int themeColor = getThemeColor(activity);
		toolbar.setBackgroundColor(themeColor);
		// The status bar can be coloured from API 21 on.
		if (Build.VERSION.SDK_INT >= 21) {
			float[] hsv = new float[3];
			Color.colorToHSV(themeColor, hsv);
			// The status bar takes the theme colour with its brightness scaled by 0.8: a value of
			// 1.0 becomes 0.8.
			hsv[2] = hsv[2] * 0.8f;
			activity.getWindow().setStatusBarColor(Color.HSVToColor(hsv));
		}
		TextView titleView = (TextView) toolbar.findViewById(R.id.actionBarTitle);
		if (titleView != null) {
			titleView.setTextColor(Color.WHITE);
			// An empty title keeps the text already in the toolbar.
			if (title != null && title.length() > 0) {
				titleView.setText(title);
			}
		}
		View navigationLayout = toolbar.findViewById(R.id.navigationLayout);
		View backLayout = toolbar.findViewById(R.id.backCancelActionLayout);
		View doneLayout = toolbar.findViewById(R.id.doneActionLayout);
		if (navigationLayout != null) {
			// Type 0 shows the navigation and hides back; every other type shows back.
			navigationLayout.setVisibility(toolbarType == 0 ? View.VISIBLE : View.GONE);
		}
		if (backLayout != null) {
			backLayout.setVisibility(toolbarType == 0 ? View.GONE : View.VISIBLE);
		}
		if (doneLayout != null) {
			// Done shows for types 2 and 3 only.
			doneLayout.setVisibility(toolbarType == 2 || toolbarType == 3 ? View.VISIBLE : View.GONE);
		}
		TextView backText = (TextView) toolbar.findViewById(R.id.backCancelActionTextView);
		if (backText != null) {
			backText.setTextColor(Color.WHITE);
			// Type 2 relabels back as Cancel, in capitals when isToolbarButtonTextCaps asks for
			// them.
			if (toolbarType == 2) {
				setTextAllCaps(backText, activity.getString(R.string.Cancel), isToolbarButtonTextCaps());
			}
		}
		TextView doneText = (TextView) toolbar.findViewById(R.id.doneActionTextView);
		if (doneText != null) {
			doneText.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Shows or hides the toolbar's shadow.
	 */
	public static void changeShadowVisibility(Activity activity, Toolbar toolbar, boolean showShadow, boolean onToolbar) {
		// Elevation exists from API 21 on; earlier versions keep their look.
		if (toolbar == null || Build.VERSION.SDK_INT < 21) {
			return;
		}
		// The shadow is 4 dp of elevation, set either on the toolbar or on its parent view.
		float elevation = showShadow ? dp2px(4, activity) : 0;
		if (onToolbar) {
			toolbar.setElevation(elevation);
		} else if (toolbar.getParent() instanceof View) {
			((View) toolbar.getParent()).setElevation(elevation);
		}
	}

	/**
	 * Title texts of a screen's header: the theme's title colour; a header layout gets the theme
	 * colour behind them.
	 */
	public static void setTitleTextViewPropertiesFromTheme(ProximaNovaTextView titleView, boolean isMainTitle, RelativeLayout titleParent, boolean isParent) {
		if (titleView != null) {
			int textColor = Color.WHITE;
			// A theme colour is used only when it starts with #; anything else keeps white.
			if (ZCTheme.getTitleTextColor() != null && ZCTheme.getTitleTextColor().startsWith("#")) {
				textColor = Color.parseColor(ZCTheme.getTitleTextColor());
			}
			titleView.setTextColor(textColor);
			if (isMainTitle) {
				titleView.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
			}
		}
		// The header gets the theme colour as background only when isParent is set and the layout
		// sits in an activity.
		if (titleParent != null && isParent && titleParent.getContext() instanceof Activity) {
			titleParent.setBackgroundColor(getThemeColor((Activity) titleParent.getContext()));
		}
	}

	public static void setTextAllCaps(TextView textView, String text, boolean allCaps) {
		if (textView == null) {
			return;
		}
		if (text != null && allCaps) {
			// Capitals follow the default locale's rules; a null text is set as it is.
			textView.setText(text.toUpperCase(Locale.getDefault()));
		} else {
			textView.setText(text);
		}
	}

	public static int dp2px(int dp, Context context) {
		// Example: 4 dp at density 2.0 gives 8 px, truncated to an int.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Whether the screen's font scale is no longer the system's.
	 */
	public static boolean isAppConfigurationDifferentFromSystem(Activity activity) {
		if (activity == null) {
			return false;
		}
		// A device without the setting is taken as scale 1.
		float systemFontScale = Settings.System.getFloat(activity.getContentResolver(), Settings.System.FONT_SCALE, 1f);
		return activity.getResources().getConfiguration().fontScale != systemFontScale;
	}

	/**
	 * Applies a configuration's font scale to the screen's resources.
	 */
	public static void changeDisplayMetricsForConfiguration(Activity activity, Configuration newConfig) {
		if (activity == null || newConfig == null) {
			return;
		}
		Configuration configuration = new Configuration(activity.getResources().getConfiguration());
		configuration.fontScale = newConfig.fontScale;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// scaledDensity is density times font scale, so sp sizes follow it: density 2 and scale
		// 1.3 give 2.6.
		metrics.scaledDensity = configuration.fontScale * metrics.density;
		activity.getResources().updateConfiguration(configuration, metrics);
		// The static fontScale follows the last configuration applied.
		fontScale = configuration.fontScale;
	}

	/**
	 * Icon of an action.
	 */
	public static int getIconDrawable(ActionType actionType) {
		if (actionType == null) {
			// A null or unknown type uses the generic more icon.
			return R.drawable.ic_more;
		}
		switch (actionType) {
		case ADD:
			return R.drawable.ic_add;
		case EDIT:
		case BULK_EDIT:
		case CHOICE_FIELD:
			return android.R.drawable.ic_menu_edit;
		case DELETE:
			return R.drawable.ic_action_delete;
		case DUPLICATE:
		case COPY:
			return android.R.drawable.ic_menu_add;
		case SEARCH:
			return android.R.drawable.ic_menu_search;
		case FILTER:
			return android.R.drawable.ic_menu_sort_by_size;
		case GROUP_BY:
			return android.R.drawable.ic_menu_agenda;
		case NOTIFY:
			return R.drawable.ic_notify;
		case RECORD_SUMMARY:
		case OPEN_RECORD:
			return R.drawable.ic_record_summary;
		case MAKE_A_PHONE_CALL:
			return android.R.drawable.ic_menu_call;
		case SEND_MAIL_TO:
		case SEND_AS_MAIL:
			return android.R.drawable.ic_dialog_email;
		case SEND_MESSAGE_TO:
		case SEND_AS_MESSAGE:
			return android.R.drawable.sym_action_chat;
		case LOCATED_ON_A_MAP:
			return android.R.drawable.ic_menu_mapmode;
		case ADD_TO_CONTACT:
			return android.R.drawable.ic_menu_myplaces;
		case CREATE_EVENT:
			return android.R.drawable.ic_menu_my_calendar;
		case PRINT:
		case DOWNLOAD:
		case SAVE_OFFLINE:
		case EXPORT:
			return android.R.drawable.ic_menu_save;
		case SHOW_NATIVE_SHARE_WIDGET:
		case SHARE_ON_WHATSAPP:
			return android.R.drawable.ic_menu_share;
		case OPEN_URL_IN_BROWSER:
		case NAVIGATE_TO:
			return android.R.drawable.ic_menu_view;
		case REMOVE_OFFLINE:
			return android.R.drawable.ic_menu_delete;
		default:
			return R.drawable.ic_more;
		}
	}

	// ---------------------------------------------------------------------------------------
	// Dialogs
	// ---------------------------------------------------------------------------------------

	/**
	 * A message with one OK button (R.id.containerOnebtnDialogMessage, which closes it unless the
	 * caller sets its own listener); the message is R.id.textViewDialogMessageOneBtn.
	 */
	public static AlertDialog showAlertDialog(Context context, String message, String title) {
		View content = LayoutInflater.from(context).inflate(R.layout.dialog_message_one_button, null);
		((TextView) content.findViewById(R.id.textViewDialogMessageOneBtn)).setText(message);
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(content).create();
		// This default listener only closes the dialog; a caller may set another one.
		content.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * A question with a positive button (R.id.containerpositivebtnDialogMessage, for the caller
	 * to handle) and a cancel button (R.id.containernegativebtnDialogMessage, which closes it);
	 * the message is R.id.textViewDialogMessage.
	 */
	public static AlertDialog showAlertDialogWithPositiveAndNegativeButtons(Context context, String title, String message, String positiveLabel) {
		View content = LayoutInflater.from(context).inflate(R.layout.dialog_message_two_buttons, null);
		((TextView) content.findViewById(R.id.textViewDialogMessage)).setText(message);
		// The button's label is its first child, a TextView.
		RelativeLayout positiveButton = (RelativeLayout) content.findViewById(R.id.containerpositivebtnDialogMessage);
		((TextView) positiveButton.getChildAt(0)).setText(positiveLabel);
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(content).create();
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		content.findViewById(R.id.containernegativebtnDialogMessage).setOnClickListener(dismiss);
		// The positive button also only closes the dialog until a caller sets its own listener, as
		// signOutAppCreator and executeAction do.
		positiveButton.setOnClickListener(dismiss);
		dialog.show();
		return dialog;
	}

	/**
	 * Hides the in-app message (a task's error shown without a reload page), as on a refresh.
	 */
	public static void hideCrouton() {
		if (lastMessage != null) {
			// Cancelling removes a message that is still showing as well as one still queued.
			lastMessage.cancel();
			lastMessage = null;
		}
	}

	private static void showMessage(Context context, String message) {
		// An earlier message is cancelled first, so messages do not queue behind each other.
		hideCrouton();
		lastMessage = Toast.makeText(context, message, Toast.LENGTH_LONG);
		lastMessage.show();
	}

	// ---------------------------------------------------------------------------------------
	// Record rows and cells
	// ---------------------------------------------------------------------------------------

	/**
	 * The row of a report without a custom layout: one line per ZCRow of the view, one cell per
	 * ZCCell, each tagged as the list adapters look it up (the cell's field link name, the field
	 * names of a fields list, "parent" for the cell's container). A check box serves the bulk
	 * action screen.
	 */
	public static View constructRow(ZCView zcView, Context context) {
		LinearLayout rowLayout = new LinearLayout(context);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setGravity(Gravity.CENTER_VERTICAL);
		// The check box is neither focusable nor clickable, so taps still reach the list's item
		// click; it shows only on the bulk action screen.
		CheckBox checkBox = new CheckBox(context);
		checkBox.setId(R.id.checkbox_multi_select);
		checkBox.setFocusable(false);
		checkBox.setClickable(false);
		checkBox.setVisibility(zcView != null && zcView.isBulkActionScreen() ? View.VISIBLE : View.GONE);
		rowLayout.addView(checkBox, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		LinearLayout linesLayout = new LinearLayout(context);
		linesLayout.setOrientation(LinearLayout.VERTICAL);
		// Width 0 with weight 1 lets the lines take all the space beside the check box.
		rowLayout.addView(linesLayout, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		if (zcView == null || zcView.getRows() == null) {
			return rowLayout;
		}
		// Image height is a percentage of the screen width: 1080 px and a component height of 30
		// give 324 px; no height gives 64 dp.
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int padding = dp2px(4, context);
		for (ZCRow zcRow : zcView.getRows()) {
			LinearLayout line = new LinearLayout(context);
			line.setOrientation(LinearLayout.HORIZONTAL);
			for (ZCCell zcCell : zcRow.getColumns()) {
				RelativeLayout cellLayout = new RelativeLayout(context);
				cellLayout.setPadding(padding, padding, padding, padding);
				View cellView;
				String parentTag;
				// Display type 4 is an image cell, tagged with its link name and showing the
				// placeholder drawable.
				if (zcCell.getRecordComponentDisplayType() == 4) {
					ImageView imageView = new ImageView(context);
					imageView.setTag(zcCell.getLinkName());
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setImageResource(R.drawable.imagedrawable);
					int height = zcCell.getComponentHeight() > 0 ? (int) (screenWidth * 0.01 * zcCell.getComponentHeight()) : dp2px(64, context);
					cellLayout.addView(imageView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
					parentTag = zcCell.getLinkName() + "parent";
				} else if ((zcCell.getRecordComponentDisplayType() == 1 || zcCell.getRecordComponentDisplayType() == 2) && zcCell.getFieldType() == 2) {
					LinearLayout fieldsLayout = new LinearLayout(context);
					fieldsLayout.setOrientation(LinearLayout.HORIZONTAL);
					List<String> fieldNames = zcCell.getFieldsList();
					String linkNames = "";
					if (fieldNames != null) {
						for (int i = 0; i < fieldNames.size(); i++) {
							// The link names are joined with no separator for the parent tag:
							// First and Last give FirstLastparent.
							linkNames += fieldNames.get(i);
							if (newConditionalFormat) {
								if (i == 0) {
									fieldsLayout.addView(createCellTextView(context, fieldNames.get(i)));
								}
							} else {
								fieldsLayout.addView(createCellTextView(context, fieldNames.get(i)));
								ProximaNovaTextView commaView = createCellTextView(context, fieldNames.get(i) + ",");
								commaView.setVisibility(View.GONE);
								fieldsLayout.addView(commaView);
							}
						}
					}
					cellLayout.addView(fieldsLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					parentTag = linkNames + "parent";
				} else {
					// A field of type 3 is tagged by its display name unless its display type is
					// 3; all other cells are tagged by link name.
					String tag = (zcCell.getRecordComponentDisplayType() != 3 && zcCell.getFieldType() == 3) ? zcCell.getDisplayName() : zcCell.getLinkName();
					cellView = createCellTextView(context, tag);
					cellLayout.addView(cellView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					parentTag = tag + "parent";
				}
				cellLayout.setTag(parentTag);
				LinearLayout.LayoutParams cellParams;
				// Widths act as weights: widths 2 and 1 share the line two thirds to one third,
				// and a cell without a width counts as 1.
				if (zcCell.getComponentWidth() > 0) {
					cellParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, (float) zcCell.getComponentWidth());
				} else {
					cellParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
				}
				line.addView(cellLayout, cellParams);
			}
			// Each ZCRow becomes one horizontal line, stacked under the previous one.
			linesLayout.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		return rowLayout;
	}

	private static ProximaNovaTextView createCellTextView(Context context, String tag) {
		ProximaNovaTextView textView = new ProximaNovaTextView(context, null);
		textView.setTag(tag);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		textView.setTextColor(ContextCompat.getColor(context, R.color.opacity_dark));
		return textView;
	}

	/**
	 * A row built from the view's custom layout markup; the layout is child 0 of the returned
	 * frame (the list adapters fill it with setRecordValuesForViews). A layout that cannot be
	 * built gives the plain row.
	 */
	public static View constructRecordListingCustomLayoutFromXml(ZohoMarkUpBuilder markUpBuilder, ZCView zcView, Context context, ZCRecord zcRecord, int position, int section) {
		// Markup needs an ActionBarActivity context; any other context goes straight to the plain
		// row.
		if (markUpBuilder != null && context instanceof ActionBarActivity) {
			markUpBuilder.setActivity((ActionBarActivity) context);
			try {
				// The markup is the view's custom layout XML; a null result or a MarkUpException
				// falls back to the plain row.
				View row = markUpBuilder.buildUI(zcView.getCustomLayoutXML(), true);
				if (row != null) {
					return row;
				}
			} catch (MarkUpException e) {
				e.printStackTrace();
			}
		}
		return constructRow(zcView, context);
	}

	/**
	 * Fills a custom layout with a record: a view tagged with field names (R.id.field_names_tag,
	 * "|" between names) shows their values, joined by its separator; an image holder shows the
	 * picture of its field.
	 */
	public static void setRecordValuesForViews(View view, ZCRecord zcRecord, Context context) {
		if (view == null || zcRecord == null) {
			return;
		}
		Object fieldNamesTag = view.getTag(R.id.field_names_tag);
		if (fieldNamesTag instanceof String) {
			Object separatorTag = view.getTag(R.id.field_names_separator_tag);
			String separator = separatorTag instanceof String ? (String) separatorTag : ", ";
			// The split pattern is quoted because a bare | means alternation in a regular
			// expression. Example: First|Last with a space as separator and values Ann and Lee
			// gives Ann Lee.
			String[] fieldNames = ((String) fieldNamesTag).split(java.util.regex.Pattern.quote("|"));
			StringBuilder text = new StringBuilder();
			ZCRecordValue firstValue = null;
			for (String fieldName : fieldNames) {
				ZCRecordValue recordValue = zcRecord.getRecordValue(fieldName.trim());
				if (recordValue != null) {
					// The first value found is kept for the image download.
					if (firstValue == null) {
						firstValue = recordValue;
					}
					String displayValue = getShownValue(recordValue, context);
					// An empty value adds no separator.
					if (displayValue != null && displayValue.length() > 0) {
						if (text.length() > 0) {
							text.append(separator);
						}
						// HTML in display values is reduced to its text.
						text.append(Html.fromHtml(displayValue).toString());
					}
				}
			}
			if (view instanceof TextView) {
				((TextView) view).setText(text.toString());
			} else if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0 && ((ViewGroup) view).getChildAt(0) instanceof ImageView) {
				// An image holder is a group whose first child is an ImageView; its joined text is
				// taken as the image name.
				ImageView imageView = (ImageView) ((ViewGroup) view).getChildAt(0);
				String imageName = text.toString();
				if (imageName.length() > 0 && firstValue != null) {
					MCImageDownloaderTask task = new MCImageDownloaderTask(imageView, context);
					task.setRecordValue(firstValue);
					// The placeholder shows until the download task finishes.
					imageView.setImageResource(R.drawable.imagedrawable);
					task.execute(imageName);
				} else {
					imageView.setImageResource(R.drawable.imagedrawable);
				}
			}
		}
		// The walk always continues into the children, so tagged views at any depth are filled.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setRecordValuesForViews(group.getChildAt(i), zcRecord, context);
			}
		}
	}

	/**
	 * The display value as a list and a record summary show it: a stored view keeps dates as longs,
	 * which show in its saved date format and time zone, as MCRecordListAdapter.setTextProps does.
	 */
	static String getShownValue(ZCRecordValue zcRecordValue, Context context) {
		String displayValue = zcRecordValue == null ? null : zcRecordValue.getDisplayValue();
		// The field type is looked up only in a stored view and only for a non-null value; the
		// context must be an Activity for the intent check.
		FieldType type = displayValue != null && ((Activity) context).getIntent().getBooleanExtra("STORED_VIEW", false) ? zcRecordValue.getField().getType() : null;
		if (FieldType.DATE.equals(type) || FieldType.DATE_TIME.equals(type)) {
			// The stored view's details are keyed by its offline table name and give its date
			// format and time zone.
			HashMap<String, String> viewDetails = ZOHOCreator.getRecordDBHelper().getDownloadedViewDetails("view_details").get(ZOHOCreator.getCurrentComponent().getOfflineStoredTableName());
			displayValue = FieldType.DATE.equals(type) ? ZOHOCreator.convertLongtoDateString(displayValue, viewDetails.get("DATE_FORMAT"), viewDetails.get("TIME_ZONE"))
					: ZOHOCreator.convertLongTimetoDateTimeString(displayValue, viewDetails.get("DATE_FORMAT"), viewDetails.get("TIME_ZONE"));
		}
		return displayValue;
	}

	/**
	 * A value styled for a list cell: the value's own conditional format (colours, bold, italic,
	 * underline, line-through) over the cell's font style.
	 */
	public static SpannableStringBuilder setTextProperty(ZCRecordValue zcRecordValue, ZCCell zcCell, Context context) {
		String displayValue = getShownValue(zcRecordValue, context);
		SpannableStringBuilder text = new SpannableStringBuilder(displayValue == null ? "" : Html.fromHtml(displayValue).toString());
		int length = text.length();
		// Empty text gets no spans, since a span needs a range.
		if (length == 0) {
			return text;
		}
		int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
		// The text colour applies only when the value says it is applied and the colour starts
		// with #.
		if (zcRecordValue.isTextColorApplied() && zcRecordValue.getTextColor() != null && zcRecordValue.getTextColor().startsWith("#")) {
			text.setSpan(new ForegroundColorSpan(Color.parseColor(zcRecordValue.getTextColor())), 0, length, flags);
		}
		if (zcRecordValue.getBgColor() != null && zcRecordValue.getBgColor().startsWith("#")) {
			text.setSpan(new BackgroundColorSpan(Color.parseColor(zcRecordValue.getBgColor())), 0, length, flags);
		}
		// The value's own bold and italic come first; the cell's bold font style applies only when
		// the value has neither.
		if (zcRecordValue.isBold() && zcRecordValue.isItalic()) {
			text.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, length, flags);
		} else if (zcRecordValue.isBold()) {
			text.setSpan(new StyleSpan(Typeface.BOLD), 0, length, flags);
		} else if (zcRecordValue.isItalic()) {
			text.setSpan(new StyleSpan(Typeface.ITALIC), 0, length, flags);
		} else if (zcCell != null && "bold".equals(zcCell.getFontStyle())) {
			text.setSpan(new StyleSpan(Typeface.BOLD), 0, length, flags);
		}
		if (zcRecordValue.isUnderLine()) {
			text.setSpan(new UnderlineSpan(), 0, length, flags);
		}
		if (zcRecordValue.isLineThrough()) {
			text.setSpan(new StrikethroughSpan(), 0, length, flags);
		}
		return text;
	}

	private static String getFileUrlOfCurrentView(String fileName) {
		ZCView zcView = ZOHOCreator.getCurrentView();
		if (zcView == null || fileName == null) {
			return null;
		}
		// The URL is built for the current view's application and report; no view or no name gives
		// null.
		return ZOHOCreator.getFileUploadURL(fileName, zcView.getAppOwner(), zcView.getAppLinkName(), zcView.getComponentLinkName(), false);
	}

	private static LinearLayout createFileCellView(final Context context, int iconId, String name, final String url, final String mimeType) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		ImageView icon = new ImageView(context);
		icon.setImageResource(iconId);
		layout.addView(icon, new LinearLayout.LayoutParams(dp2px(32, context), dp2px(32, context)));
		TextView nameView = new TextView(context);
		nameView.setText(name == null ? "" : name);
		nameView.setSingleLine(true);
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		nameView.setPadding(dp2px(4, context), 0, 0, 0);
		layout.addView(nameView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		// Only a cell with a URL and a non-empty name opens anything when tapped.
		if (url != null && name != null && name.length() > 0) {
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), mimeType);
					startActivitySafely(context, intent);
				}
			});
		}
		return layout;
	}

	/**
	 * A table-report cell of an audio field: its file, played by the device's player on a tap.
	 */
	public static View getViewForAudioField(Context context, ZCRecordValue zcRecordValue) {
		String name = zcRecordValue == null ? null : zcRecordValue.getValue();
		return createFileCellView(context, android.R.drawable.ic_media_play, name, getFileUrlOfCurrentView(name), "audio/*");
	}

	/**
	 * A table-report cell of a video field: its file, played by the device's player on a tap.
	 */
	public static View getViewForVideoField(Context context, ZCRecordValue zcRecordValue, ZCRecord zcRecord) {
		String name = zcRecordValue == null ? null : zcRecordValue.getValue();
		return createFileCellView(context, R.drawable.ic_video_small_right_left, name, getFileUrlOfCurrentView(name), "video/*");
	}

	/**
	 * A table-report cell of a file-upload field: its file, opened by a viewer on a tap.
	 */
	public static View getViewForFileUploadField(Context context, ZCRecordValue zcRecordValue) {
		String name = zcRecordValue == null ? null : zcRecordValue.getValue();
		String extension = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
		String mimeType = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
		return createFileCellView(context, getFileTypeIcon(extension), name, getFileUrlOfCurrentView(name), mimeType == null ? "*/*" : mimeType);
	}

	private static boolean startActivitySafely(Context context, Intent intent) {
		try {
			// Starting an activity from a context that is not an activity requires NEW_TASK.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		} catch (android.content.ActivityNotFoundException e) {
			// When no app takes the intent, a short toast says so and false is returned.
			Toast.makeText(context, context.getString(R.string.error_opening_screen), Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	// ---------------------------------------------------------------------------------------
	// Phone numbers
	// ---------------------------------------------------------------------------------------

	public static Country getCountryFromRegionCode(String regionCode) {
		if (regionCode == null) {
			return null;
		}
		for (Country country : ZCCountries.COUNTRIES) {
			// Codes match the country list without regard to case; no match gives null.
			if (country.getCode().equalsIgnoreCase(regionCode)) {
				return country;
			}
		}
		return null;
	}

	/**
	 * Region of a full number ("+44..."), or the device's region when the number has none.
	 */
	public static String getRegionCodeFromNumber(String number) {
		PhoneNumberUtil util = PhoneNumberUtil.getInstance();
		try {
			// The device's region is used for numbers without a plus sign; a number with one keeps
			// its own region.
			Phonenumber.PhoneNumber phoneNumber = util.parse(number, Locale.getDefault().getCountry());
			String region = util.getRegionCodeForNumber(phoneNumber);
			// ZZ is the library's unknown region, so it is treated like a failed parse.
			if (region != null && !region.equals("ZZ")) {
				return region;
			}
		} catch (NumberParseException e) {
			e.printStackTrace();
		}
		return Locale.getDefault().getCountry();
	}

	public static int getDialCodeFormRegion(String regionCode) {
		// The region is uppercased first: in gives 91, and an unknown region gives 0.
		return PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode == null ? "" : regionCode.toUpperCase(Locale.ENGLISH));
	}

	/**
	 * Keeps the flag of the region the phone field shows (user object "SELECTED_COUNTRY_FLAG").
	 */
	public static void getFlagFromRegionCode(String regionCode, Context context) {
		Country country = getCountryFromRegionCode(regionCode);
		if (country != null) {
			// The flag is kept only for a known country.
			setUserObject("SELECTED_COUNTRY_FLAG", country.getResId(context));
		}
	}

	/**
	 * An example mobile number of the region without its dial code, as the field's hint.
	 */
	public static String getSamplePhoneNumber(String regionCode, String dialCode) {
		PhoneNumberUtil util = PhoneNumberUtil.getInstance();
		Phonenumber.PhoneNumber example = util.getExampleNumberForType(regionCode == null ? "" : regionCode.toUpperCase(Locale.ENGLISH), PhoneNumberUtil.PhoneNumberType.MOBILE);
		if (example == null) {
			return "";
		}
		// The national significant number is the example without its dial code; a region without
		// an example gives an empty string.
		return util.getNationalSignificantNumber(example);
	}

	public static boolean validatePhoneNumber(String number) {
		if (number == null || number.length() == 0) {
			return false;
		}
		PhoneNumberUtil util = PhoneNumberUtil.getInstance();
		try {
			// Validity follows the library's rules for the parsed region; a parse error gives
			// false.
			return util.isValidNumber(util.parse(number, Locale.getDefault().getCountry()));
		} catch (NumberParseException e) {
			return false;
		}
	}

	// ---------------------------------------------------------------------------------------
	// Permissions, camera and scanner
	// ---------------------------------------------------------------------------------------

	/**
	 * The runtime permissions behind the app's request codes: 124 microphone, 126 storage, 129
	 * contacts, camera for the camera requests.
	 */
	private static String[] getPermissionsForRequest(int requestCode, int count) {
		// Any code not listed asks for the camera.
		switch (requestCode) {
		case 124:
			return new String[] { Manifest.permission.RECORD_AUDIO };
		case 129:
			return new String[] { Manifest.permission.READ_CONTACTS };
		case 126:
			// Storage asks for both read and write when count is 2 or more, otherwise only for
			// write.
			if (count >= 2) {
				return new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
			}
			return new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		default:
			return new String[] { Manifest.permission.CAMERA };
		}
	}

	private static String[] getMissingPermissions(Activity activity, String[] permissions) {
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		return missing.toArray(new String[missing.size()]);
	}

	/**
	 * True when the permissions of the request are granted; otherwise they are asked for (the
	 * answer comes to the activity's onRequestPermissionsResult) and false is returned.
	 */
	public static boolean checkAppPermission(Activity activity, int requestCode, int count) {
		String[] missing = getMissingPermissions(activity, getPermissionsForRequest(requestCode, count));
		if (missing.length == 0) {
			return true;
		}
		// Only the missing permissions are requested, under the caller's request code.
		ActivityCompat.requestPermissions(activity, missing, requestCode);
		return false;
	}

	public static boolean requestAppPermissionIfRequired(Activity activity, int requestCode) {
		// A count of 2 asks for the full storage pair when the request is for storage.
		return checkAppPermission(activity, requestCode, 2);
	}

	/**
	 * Starts the camera intent for its result once the camera may be used.
	 */
	public static void checkCameraPermission(ActionBarActivity activity, Intent intent, int requestCode, int count) {
		if (checkAppPermission(activity, requestCode, count)) {
			// Without the permission the intent is not started from here.
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Opens a bar code or QR code scanner for a field; its result comes back to the form with
	 * FIELD_ID (the user object holding the field's value) and SCAN_RESULT.
	 */
	public static void callQRCodeBarCodeScannerActivity(ZCField zcField, ActionBarActivity activity, Fragment fragment) {
		// The field's record value waits in the bag under a key made from the field name, and the
		// scan result brings that key back as FIELD_ID.
		String fieldId = "SCAN_FIELD_" + zcField.getFieldName();
		setUserObject(fieldId, zcField.getRecordValue());
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		boolean isQRCode = zcField.getZCUserInput() != null && zcField.getZCUserInput().isQRCode();
		// QR input scans QR codes; any other input uses product mode.
		intent.putExtra("SCAN_MODE", isQRCode ? "QR_CODE_MODE" : "PRODUCT_MODE");
		intent.putExtra("FIELD_ID", fieldId);
		// Checking resolveActivity first avoids an ActivityNotFoundException when no scanner is
		// installed.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			Toast.makeText(activity, activity.getString(R.string.error_opening_screen), Toast.LENGTH_SHORT).show();
			return;
		}
		// Starting from the fragment sends the result of request 33 to that fragment and not only
		// to the activity.
		if (fragment != null) {
			fragment.startActivityForResult(intent, 33);
		} else {
			activity.startActivityForResult(intent, 33);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Print and share
	// ---------------------------------------------------------------------------------------

	/**
	 * Prints record summaries (their table layouts) as one A4 job.
	 */
	public static void printImage(List<TableLayout> tableLayouts, Context context) {
		if (tableLayouts == null || tableLayouts.isEmpty()) {
			return;
		}
		PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
		if (printManager == null) {
			return;
		}
		PrintAttributes.Builder attributes = new PrintAttributes.Builder();
		attributes.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
		// The list is copied, so clearing the shared list later does not change this print job.
		printManager.print(context.getString(R.string.app_name_zoho_creator), new ZCPrintDocumentAdapter(context, new ArrayList<TableLayout>(tableLayouts)), attributes.build());
	}

	/**
	 * A share action's text with each ${FieldLinkName} replaced by the record's value of that
	 * field.
	 */
	public static String changeContentString(ZCView zcView, ZCRecord zcRecord, String content) {
		if (content == null) {
			return "";
		}
		if (zcRecord == null || zcRecord.getValues() == null) {
			return content;
		}
		// Each field's placeholder is replaced by its display value with the HTML removed: Hi
		// ${Name} with Name <b>Ann</b> gives Hi Ann. Placeholders of fields the record lacks stay
		// as typed.
		String result = content;
		for (ZCRecordValue recordValue : zcRecord.getValues()) {
			if (recordValue.getField() == null) {
				continue;
			}
			String value = recordValue.getDisplayValue() == null ? "" : Html.fromHtml(recordValue.getDisplayValue()).toString();
			result = result.replace("${" + recordValue.getField().getFieldName() + "}", value);
		}
		return result;
	}

	/**
	 * Whether the chosen app takes no plain text, so the shared content must go as a file.
	 */
	public static boolean checkWhetherSelectedAppShouldAddShareContentAsFile(Context context, String packageName) {
		Intent textIntent = new Intent(Intent.ACTION_SEND);
		textIntent.setType("text/plain");
		textIntent.setPackage(packageName);
		// True when the package has no activity that accepts text/plain sends.
		return context.getPackageManager().queryIntentActivities(textIntent, 0).isEmpty();
	}

	// ---------------------------------------------------------------------------------------
	// Report header: badges, banner, drawer
	// ---------------------------------------------------------------------------------------

	/**
	 * The badge of a search, filter or group-by button (its tag is the action type): how many
	 * conditions, chosen filter values or group-by columns are in force; hidden at 0.
	 */
	public static void updateNotification(ProximaNovaTextView countView, ZCView zcView) {
		if (countView == null || zcView == null) {
			return;
		}
		int count = 0;
		// The tag is compared by identity with the enum constants.
		Object tag = countView.getTag();
		if (tag == ActionType.SEARCH && zcView.getColumns() != null) {
			for (ZCColumn column : zcView.getColumns()) {
				if (column.getCondition() != null) {
					count++;
				}
			}
		} else if (tag == ActionType.FILTER) {
			if (zcView.getFilters() != null) {
				for (ZCFilter filter : zcView.getFilters()) {
					// Each selected filter value counts one, and a selected custom filter adds
					// one: two values plus a custom filter show 3.
					for (ZCFilterValue value : filter.getValues()) {
						if (value.isSelected()) {
							count++;
						}
					}
				}
			}
			if (zcView.getSelectedCustomFilter() != null) {
				count++;
			}
		} else if (tag == ActionType.GROUP_BY) {
			if (zcView.getGroupByColumns() != null) {
				count = zcView.getGroupByColumns().size();
			}
		}
		if (count > 0) {
			countView.setText(String.valueOf(count));
			countView.setVisibility(View.VISIBLE);
		} else {
			countView.setVisibility(View.GONE);
		}
	}

	/**
	 * A notice above the report's header buttons while there is no network (the records shown
	 * are the stored ones).
	 */
	public static void getBannerView(LinearLayout headerLayout, ZCView zcView, Context context) {
		if (headerLayout == null) {
			return;
		}
		// An earlier banner is removed first, so repeated calls never stack banners.
		View oldBanner = headerLayout.findViewWithTag("ZC_BANNER");
		if (oldBanner != null) {
			headerLayout.removeView(oldBanner);
		}
		if (zcView == null || isNetworkAvailable(context)) {
			return;
		}
		TextView banner = new TextView(context);
		banner.setTag("ZC_BANNER");
		banner.setText(context.getString(R.string.no_network_connection));
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(Color.DKGRAY);
		int padding = dp2px(4, context);
		banner.setPadding(padding, padding, padding, padding);
		// Index 0 puts the banner above the existing buttons.
		headerLayout.addView(banner, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		headerLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The screen's sliding drawer (the view with drawerId), opened and closed by the toolbar's
	 * navigation button.
	 */
	public static SlideHolder getHamburger(Activity activity, int toolbarId, int drawerId, ZOHOUser zohoUser, int groupPosition, Object unused) {
		View drawer = activity.findViewById(drawerId);
		// A layout without a SlideHolder gives null, which HTMLViewActivity checks for.
		if (!(drawer instanceof SlideHolder)) {
			return null;
		}
		final SlideHolder slideHolder = (SlideHolder) drawer;
		View toolbarView = activity.findViewById(toolbarId);
		if (toolbarView instanceof Toolbar) {
			Toolbar toolbar = (Toolbar) toolbarView;
			if (activity instanceof ActionBarActivity) {
				// The toolbar is the screen's action bar (its menu); the layout shows the title.
				((ActionBarActivity) activity).setSupportActionBar(toolbar);
				((ActionBarActivity) activity).getSupportActionBar().setDisplayShowTitleEnabled(false);
			}
			toolbar.setNavigationIcon(R.drawable.ic_appbox_menu);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					slideHolder.toggle();
				}
			});
		}
		return slideHolder;
	}

	// ---------------------------------------------------------------------------------------
	// Record actions
	// ---------------------------------------------------------------------------------------

	private static Fragment getFragmentInPlace(Activity activity) {
		if (activity instanceof FragmentActivity) {
			// The fragment is looked up in the fragment_place container; a plain Activity has
			// none.
			return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_place);
		}
		return null;
	}

	/**
	 * The selected calendar day as a calendar's add form takes it: "dd-MMM-yyyy" for a date
	 * field, with " HH:mm:ss" for a date-time field.
	 */
	private static String formatCalendarDate(ZCField field) {
		// The selected day's time is kept in the value, e.g. 05-Mar-2024 14:30:00 for a date-time
		// field.
		String pattern = field.getType() == FieldType.DATE_TIME ? "dd-MMM-yyyy HH:mm:ss" : "dd-MMM-yyyy";
		return new SimpleDateFormat(pattern, Locale.US).format(getCurrentCalObject().getTime());
	}

	/**
	 * Sets the state of the screen's fragment and runs its task. False when the fragment takes no
	 * state from outside.
	 */
	private static boolean runFragmentState(Fragment fragment, int state) {
		ZCAsyncTask task;
		if (fragment instanceof ViewFragment) {
			ViewFragment viewFragment = (ViewFragment) fragment;
			viewFragment.setState(state);
			// A new task is made each time because an AsyncTask runs only once; the fragment keeps
			// it as its current task.
			task = new ZCAsyncTask(viewFragment);
			viewFragment.setCurrentTask(task);
		} else if (fragment instanceof CalendarFragment) {
			CalendarFragment calendarFragment = (CalendarFragment) fragment;
			calendarFragment.setState(state);
			task = new ZCAsyncTask(calendarFragment);
			calendarFragment.setCurrentTask(task);
		} else if (fragment instanceof CalendarWeekViewFragment) {
			CalendarWeekViewFragment weekFragment = (CalendarWeekViewFragment) fragment;
			weekFragment.setState(state);
			task = new ZCAsyncTask(weekFragment);
			weekFragment.setCurrentTask(task);
		} else if (fragment instanceof CalendarDayViewFragment) {
			CalendarDayViewFragment dayFragment = (CalendarDayViewFragment) fragment;
			dayFragment.setState(state);
			task = new ZCAsyncTask(dayFragment);
			dayFragment.setCurrentTask(task);
		} else {
			return false;
		}
		task.execute();
		return true;
	}

	private static void setFragmentRecordPosition(Fragment fragment, int recordPosition) {
		if (fragment instanceof ViewFragment) {
			((ViewFragment) fragment).setRecordPosition(recordPosition);
		} else if (fragment instanceof CalendarFragment) {
			((CalendarFragment) fragment).setRecordPosition(recordPosition);
		} else if (fragment instanceof CalendarWeekViewFragment) {
			((CalendarWeekViewFragment) fragment).setRecordPosition(recordPosition);
		} else if (fragment instanceof CalendarDayViewFragment) {
			((CalendarDayViewFragment) fragment).setRecordPosition(recordPosition);
		} else if (fragment instanceof CalendarListFragment) {
			((CalendarListFragment) fragment).setRecordPosition(recordPosition);
		} else if (fragment instanceof CalendarListDayViewFragment) {
			((CalendarListDayViewFragment) fragment).setRecordPosition(recordPosition);
		} else if (fragment instanceof SummaryFragment) {
			((SummaryFragment) fragment).setRecordPosition(recordPosition);
		}
	}

	private static void setFragmentCustomId(Fragment fragment, long customActionId) {
		if (fragment instanceof ViewFragment) {
			((ViewFragment) fragment).setCustomId(customActionId);
		} else if (fragment instanceof CalendarFragment) {
			((CalendarFragment) fragment).setCustomId(customActionId);
		} else if (fragment instanceof CalendarWeekViewFragment) {
			((CalendarWeekViewFragment) fragment).setCustomId(customActionId);
		} else if (fragment instanceof CalendarDayViewFragment) {
			((CalendarDayViewFragment) fragment).setCustomId(customActionId);
		} else if (fragment instanceof SummaryFragment) {
			((SummaryFragment) fragment).setCustomId(customActionId);
		}
	}

	/**
	 * Index in getRecords of a row: a grouped list's row counts the records of the groups before
	 * its group.
	 */
	private static int getFlatRecordPosition(ZCView zcView, int recordPosition, int groupPosition, int positionInGroup) {
		// Example: groups of 3 and 4 records, with row 2 of group 1, give 3 + 2 = 5.
		if (zcView != null && zcView.isGrouped() && groupPosition >= 0 && positionInGroup >= 0 && zcView.getGroups() != null) {
			int position = positionInGroup;
			for (int i = 0; i < groupPosition && i < zcView.getGroups().size(); i++) {
				position += zcView.getGroups().get(i).getGroupRecords().size();
			}
			return position;
		}
		// An ungrouped view, or a negative group or row, uses the position as given.
		return recordPosition;
	}

	private static ZCRecord getRecordAt(ZCView zcView, int position) {
		List<ZCRecord> records = getRecords(zcView);
		// A position outside the records gives null, which the record cases treat as nothing to
		// do.
		if (position >= 0 && position < records.size()) {
			return records.get(position);
		}
		return null;
	}

	/**
	 * Values of the fields an action names (its field link names), in the record's order.
	 */
	private static List<ZCRecordValue> getActionFieldValues(ZCAction action, ZCRecord zcRecord) {
		List<ZCRecordValue> values = new ArrayList<ZCRecordValue>();
		if (zcRecord == null || zcRecord.getValues() == null) {
			return values;
		}
		List<String> fieldLinkNames = action.getActionFieldLinkNames();
		for (ZCRecordValue recordValue : zcRecord.getValues()) {
			// Values without a field, or with an empty display value, are skipped.
			if (recordValue.getField() == null || recordValue.getDisplayValue() == null || recordValue.getDisplayValue().isEmpty()) {
				continue;
			}
			// When the action names no fields, every remaining value qualifies.
			if (fieldLinkNames == null || fieldLinkNames.isEmpty() || fieldLinkNames.contains(recordValue.getField().getFieldName())) {
				values.add(recordValue);
			}
		}
		return values;
	}

	private static String joinDisplayValues(List<ZCRecordValue> values, String separator) {
		StringBuilder builder = new StringBuilder();
		for (ZCRecordValue value : values) {
			if (builder.length() > 0) {
				builder.append(separator);
			}
			// Display values are reduced to text before they are joined.
			builder.append(Html.fromHtml(value.getDisplayValue()).toString());
		}
		return builder.toString();
	}

	/**
	 * Record actions that, when started from the report, let the user pick records on the bulk
	 * screen.
	 */
	private static boolean needsSelection(ActionType type) {
		return type == ActionType.DELETE || type == ActionType.DUPLICATE || type == ActionType.CUSTOM_ACTION || type == ActionType.BULK_EDIT
				|| type == ActionType.EDIT || type == ActionType.CHOICE_FIELD || type == ActionType.SWITCH || type == ActionType.PRINT
				|| type == ActionType.SEND_MAIL_TO || type == ActionType.SEND_MESSAGE_TO || type == ActionType.SEND_AS_MAIL
				|| type == ActionType.SEND_AS_MESSAGE || type == ActionType.SHARE_ON_WHATSAPP || type == ActionType.SHOW_NATIVE_SHARE_WIDGET
				|| type == ActionType.COPY;
	}

	/**
	 * Performs an action of a report, calendar or record summary. A view-level action
	 * (isViewAction: header or toolbar) works on the report (add, search, filter, group, notify,
	 * store offline) or lets the user pick the records it applies to (bulk screen); a record
	 * action works on the record at the position. Server work is done by the screen's own task,
	 * whose state is set here; device work (call, mail, message, map, contact, event, share, copy,
	 * open URL) starts the matching intent.
	 */
	public static void executeAction(final Activity activity, final ZCAction action, int recordPosition, int groupPosition, int positionInGroup,
			final SwipeMenuListView listView, final ZCView zcView, boolean isViewAction) {
		if (activity == null || action == null) {
			return;
		}
		final Fragment fragment = getFragmentInPlace(activity);
		final ActionType type = action.getType();
		// Grouped rows are turned into one index into getRecords.
		final int position = getFlatRecordPosition(zcView, recordPosition, groupPosition, positionInGroup);
		final ZCRecord zcRecord = getRecordAt(zcView, position);
		ZOHOUser zohoUser = null;
		if (activity.getIntent() != null) {
			// The signed-in user travels on to every screen opened below.
			zohoUser = activity.getIntent().getParcelableExtra("ZOHOUSER");
		}
		// A view action that is not handled at report level falls through to the record cases.
		if (isViewAction && executeViewAction(activity, fragment, action, zcView, listView, zohoUser)) {
			return;
		}
		if (type == null) {
			return;
		}
		switch (type) {
		case EDIT:
		case CHOICE_FIELD:
		case PHOTO_FIELD:
		case SIGNATURE: {
			if (zcRecord == null) {
				return;
			}
			Intent intent = new Intent(activity, FormActivity.class);
			// FORM_ENTRY_TYPE 3 opens the form on an existing record; the first named field goes
			// along as FIELD_LINK_NAME.
			intent.putExtra("recordposition", position);
			intent.putExtra("RECORDLINKID", zcRecord.getRecordId());
			intent.putExtra("FORM_ENTRY_TYPE", 3);
			intent.putExtra("ISFORMSUBFORM", false);
			intent.putExtra("ZOHOUSER", zohoUser);
			if (action.getActionFieldLinkNames() != null && action.getActionFieldLinkNames().size() > 0) {
				intent.putExtra("FIELD_LINK_NAME", action.getActionFieldLinkNames().get(0));
			}
			// The swipe menu closes when the list next checks this flag.
			doCloseMenu = true;
			startForResult(activity, fragment, intent, REQUEST_EDIT_RECORD);
			break;
		}
		case DELETE:
		case DUPLICATE: {
			if (zcRecord == null) {
				return;
			}
			String message = activity.getString(type == ActionType.DELETE ? R.string.do_u_want_to_delete_this_record : R.string.do_u_want_to_duplicate_this_record);
			// The positive listener set below replaces the dialog's dismiss-only default.
			final AlertDialog dialog = showAlertDialogWithPositiveAndNegativeButtons(activity, "", message, activity.getString(R.string.ok));
			dialog.findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					doCloseMenu = true;
					setLoaderType(LOADER_ACTION);
					setLoaderText(activity.getString(type == ActionType.DELETE ? R.string.deleting : R.string.duplicating));
					setFragmentRecordPosition(fragment, position);
					// A fragment that takes no state has the server call run here by
					// runRecordAction.
					if (!runFragmentState(fragment, type == ActionType.DELETE ? STATE_DELETE : STATE_DUPLICATE)) {
						runRecordAction(activity, zcView, type, position, -1, listView);
					}
				}
			});
			break;
		}
		case CUSTOM_ACTION: {
			final long customActionId = action.getCustomActionId();
			// The same work runs either after a confirmation or straight away when the action has
			// none.
			final Runnable run = new Runnable() {
				@Override
				public void run() {
					setLoaderType(LOADER_ACTION);
					setLoaderText(action.getCustomActionDisplayName());
					setFragmentRecordPosition(fragment, position);
					setFragmentCustomId(fragment, customActionId);
					// A record summary runs the action with its own state number, through its own
					// task.
					if (fragment instanceof SummaryFragment) {
						((SummaryFragment) fragment).setState(SUMMARY_STATE_CUSTOM_ACTION);
						new ZCAsyncTask((SummaryFragment) fragment).execute();
					} else if (!runFragmentState(fragment, STATE_CUSTOM_ACTIONS)) {
						runRecordAction(activity, zcView, type, position, customActionId, listView);
					}
				}
			};
			String confirmation = action.getcustomActionConfirmationMsg();
			if (confirmation != null && confirmation.trim().length() > 0) {
				final AlertDialog dialog = showAlertDialogWithPositiveAndNegativeButtons(activity, "", confirmation, activity.getString(R.string.ok));
				dialog.findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						run.run();
					}
				});
			} else {
				run.run();
			}
			break;
		}
		case SWITCH: {
			if (zcRecord == null) {
				return;
			}
			setFragmentRecordPosition(fragment, position);
			// List and summary fragments update the switch themselves; other fragments get
			// STATE_UPDATE.
			if (fragment instanceof ViewFragment) {
				((ViewFragment) fragment).executeUpdateAction();
			} else if (fragment instanceof SummaryFragment) {
				((SummaryFragment) fragment).executeUpdateAction();
			} else if (!runFragmentState(fragment, STATE_UPDATE)) {
				runRecordAction(activity, zcView, type, position, -1, listView);
			}
			break;
		}
		case RECORD_SUMMARY:
		case OPEN_RECORD: {
			if (zcRecord == null) {
				return;
			}
			Intent intent = new Intent(activity, RecordsSummaryActivity.class);
			intent.putExtra("ZOHOUSER", zohoUser);
			intent.putExtra("FROM", "VIEW");
			intent.putExtra("POSITION", position);
			intent.putExtra("STORED_VIEW", activity.getIntent().getBooleanExtra("STORED_VIEW", false));
			if (zcView != null && zcView.getReportType() == 2) {
				// A calendar's summary pages through the day's records and opens the tapped one.
				intent.putExtra("FROM", "CAL");
				intent.putExtra("RECID", zcRecord.getRecordId());
			}
			if (zcView != null && zcView.isGrouped()) {
				intent.putExtra("ISGROUPED", true);
			}
			doCloseMenu = true;
			startForResult(activity, fragment, intent, REQUEST_RECORD_SUMMARY);
			break;
		}
		case PRINT: {
			if (zcRecord == null) {
				return;
			}
			// The shared table list is emptied before the summary opens, so only that record
			// prints.
			recordSummaryTableLayoutList.clear();
			Intent intent = new Intent(activity, RecordsSummaryActivity.class);
			intent.putExtra("ZOHOUSER", zohoUser);
			intent.putExtra("FROM", "VIEW");
			intent.putExtra("fromBulkPrint", true);
			intent.putExtra("POSITION", position);
			startForResult(activity, fragment, intent, REQUEST_PRINT);
			break;
		}
		case MAKE_A_PHONE_CALL: {
			List<ZCRecordValue> values = getActionFieldValues(action, zcRecord);
			if (!values.isEmpty()) {
				// Everything except digits, +, * and # is dropped: (555) 123-4567 gives
				// 5551234567.
				String number = Html.fromHtml(values.get(0).getDisplayValue()).toString().replaceAll("[^0-9+*#]", "");
				startActivitySafely(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
			}
			break;
		}
		case SEND_MAIL_TO: {
			String to = joinDisplayValues(getActionFieldValues(action, zcRecord), ",");
			// Several addresses are joined with commas into one encoded mailto: URI.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(to)));
			startActivitySafely(activity, Intent.createChooser(intent, "Send mail..."));
			break;
		}
		case SEND_MESSAGE_TO: {
			String to = joinDisplayValues(getActionFieldValues(action, zcRecord), ";");
			// Several numbers are joined with semicolons.
			startActivitySafely(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + Uri.encode(to))));
			break;
		}
		case LOCATED_ON_A_MAP: {
			String address = joinDisplayValues(getActionFieldValues(action, zcRecord), ", ");
			// geo:0,0?q= asks the map app to search for the address text.
			startActivitySafely(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
			break;
		}
		case ADD_TO_CONTACT: {
			Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
			intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
			for (ZCRecordValue value : getActionFieldValues(action, zcRecord)) {
				String text = Html.fromHtml(value.getDisplayValue()).toString();
				FieldType fieldType = value.getField().getType();
				// Phone, email and address each fill their own slot once. Any other value, and any
				// value whose slot is already taken, fills NAME while NAME is still empty.
				if (fieldType == FieldType.PHONE_NUMBER && !intent.hasExtra(ContactsContract.Intents.Insert.PHONE)) {
					intent.putExtra(ContactsContract.Intents.Insert.PHONE, text);
				} else if (fieldType == FieldType.EMAIL && !intent.hasExtra(ContactsContract.Intents.Insert.EMAIL)) {
					intent.putExtra(ContactsContract.Intents.Insert.EMAIL, text);
				} else if (fieldType == FieldType.ADDRESS && !intent.hasExtra(ContactsContract.Intents.Insert.POSTAL)) {
					intent.putExtra(ContactsContract.Intents.Insert.POSTAL, text);
				} else if (!intent.hasExtra(ContactsContract.Intents.Insert.NAME)) {
					intent.putExtra(ContactsContract.Intents.Insert.NAME, text);
				}
			}
			startActivitySafely(activity, intent);
			break;
		}
		case CREATE_EVENT: {
			Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
			StringBuilder description = new StringBuilder();
			for (ZCRecordValue value : getActionFieldValues(action, zcRecord)) {
				String text = Html.fromHtml(value.getDisplayValue()).toString();
				FieldType fieldType = value.getField().getType();
				if (fieldType == FieldType.DATE || fieldType == FieldType.DATE_TIME) {
					// The first date becomes the begin time and the next one the end time; a
					// date-only field makes the event all-day. Dates that cannot be parsed are
					// skipped.
					Date date = parseFormDate(text);
					if (date != null) {
						String key = intent.hasExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME) ? CalendarContract.EXTRA_EVENT_END_TIME : CalendarContract.EXTRA_EVENT_BEGIN_TIME;
						intent.putExtra(key, date.getTime());
						if (fieldType == FieldType.DATE) {
							intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
						}
					}
				} else if (!intent.hasExtra(CalendarContract.Events.TITLE)) {
					// The first value that is not a date is the title; later ones form the
					// description, one per line.
					intent.putExtra(CalendarContract.Events.TITLE, text);
				} else {
					if (description.length() > 0) {
						description.append("\n");
					}
					description.append(text);
				}
			}
			if (description.length() > 0) {
				intent.putExtra(CalendarContract.Events.DESCRIPTION, description.toString());
			}
			startActivitySafely(activity, intent);
			break;
		}
		case COPY: {
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			// The clipboard gets the action's text with the record's values filled in.
			clipboard.setPrimaryClip(ClipData.newPlainText("label", changeContentString(zcView, zcRecord, action.getContentString())));
			Toast.makeText(activity, "Content copied", Toast.LENGTH_LONG).show();
			break;
		}
		case SEND_AS_MAIL: {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_TEXT, changeContentString(zcView, zcRecord, action.getContentString()));
			startActivitySafely(activity, Intent.createChooser(intent, "Send mail..."));
			break;
		}
		case SEND_AS_MESSAGE: {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
			intent.putExtra("sms_body", changeContentString(zcView, zcRecord, action.getContentString()));
			startActivitySafely(activity, intent);
			break;
		}
		case SHARE_ON_WHATSAPP:
		case SHOW_NATIVE_SHARE_WIDGET: {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, changeContentString(zcView, zcRecord, action.getContentString()));
			if (type == ActionType.SHARE_ON_WHATSAPP) {
				// setPackage limits the chooser to the one package named.
				intent.setPackage("com.whatsapp");
			}
			startActivitySafely(activity, Intent.createChooser(intent, "Share using"));
			break;
		}
		case OPEN_URL_IN_BROWSER: {
			String url = changeContentString(zcView, zcRecord, action.getContentString());
			// An action text that gives an empty URL opens nothing.
			if (url.length() > 0) {
				openUrl(url, activity, zohoUser, "New window", REQUEST_OPEN_URL);
			}
			break;
		}
		case NAVIGATE_TO: {
			// The report named by the action opens with no query, over this screen.
			openComponent(activity, fragment, zohoUser, action.getAppOwner(), action.getAppLinkName(), action.getReportLinkName(), "", false, "New window", REQUEST_OPEN_URL, false);
			break;
		}
		default:
			// Any other type gets a second chance as a report-level action.
			executeViewAction(activity, fragment, action, zcView, listView, zohoUser);
			break;
		}
	}

	private static Date parseFormDate(String text) {
		// The patterns are tried longest first and the first that parses wins: 05-Mar-2024 10:00
		// fails the pattern with seconds and parses with the second one.
		String[] patterns = { "dd-MMM-yyyy HH:mm:ss", "dd-MMM-yyyy HH:mm", "dd-MMM-yyyy" };
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern, Locale.US).parse(text);
			} catch (ParseException e) {
				// the next pattern may fit
			}
		}
		return null;
	}

	/**
	 * Started by the activity, as the screens do themselves: their activities hand each result to
	 * the fragment in place with the request code as it is.
	 */
	private static void startForResult(Activity activity, Fragment fragment, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The actions of a whole report. Returns false for an action that is not one of them.
	 */
	private static boolean executeViewAction(final Activity activity, final Fragment fragment, final ZCAction action, final ZCView zcView,
			SwipeMenuListView listView, ZOHOUser zohoUser) {
		ActionType type = action.getType();
		// Without a view, no report-level action applies.
		if (type == null || zcView == null) {
			return false;
		}
		switch (type) {
		case ADD: {
			Intent intent = new Intent(activity, FormActivity.class);
			intent.putExtra("FORM_ENTRY_TYPE", 1);
			intent.putExtra("ZOHOUSER", zohoUser);
			// A calendar with start and end fields adds on its selected day, formatted for each
			// field's type.
			if (zcView.getReportType() == 2 && zcView.getStartDateField() != null && zcView.getEndDateField() != null) {
				// A calendar adds on its selected day, as the calendar screens' own ADD does.
				intent.putExtra("FORM_ENTRY_TYPE", 2);
				intent.putExtra("START_DATE_FIELD", zcView.getStartDateField().getFieldName());
				intent.putExtra("END_DATE_FIELD", zcView.getEndDateField().getFieldName());
				intent.putExtra("CAL_SELECTED_STARTDATE", formatCalendarDate(zcView.getStartDateField()));
				intent.putExtra("CAL_SELECTED_ENDDATE", formatCalendarDate(zcView.getEndDateField()));
			}
			startForResult(activity, fragment, intent, REQUEST_ADD_RECORD);
			return true;
		}
		case SEARCH: {
			Intent intent = new Intent(activity, SearchRecordsActivity.class);
			intent.putExtra("ZOHOUSER", zohoUser);
			// Search returns under request code STATE_BULKACTION, which
			// onActivityResultForCalendar answers with a reload when the result is OK.
			startForResult(activity, fragment, intent, STATE_BULKACTION);
			return true;
		}
		case EXPORT: {
			// The records to export are picked on RecordsActivity, which then downloads the file.
			Intent intent = new Intent(activity, RecordsActivity.class);
			intent.putExtra("menuItemType", type);
			intent.putExtra("ZOHOUSER", zohoUser);
			activity.startActivity(intent);
			return true;
		}
		case FILTER:
			showCustomFilterChoice(activity, fragment, zcView);
			return true;
		case GROUP_BY:
			showGroupByChoice(activity, fragment, zcView);
			return true;
		case NOTIFY:
			// Notify toggles through the fragment's task, or through runRecordAction with no
			// record.
			if (!runFragmentState(fragment, STATE_NOTIFY)) {
				runRecordAction(activity, zcView, type, -1, -1, listView);
			}
			return true;
		case DOWNLOAD:
		case SAVE_OFFLINE: {
			// The table name joins owner, application and report as zc_owner_app_report; the view
			// reaches the storing service through the ZCVIEW bag entry.
			String tableName = "zc_" + zcView.getAppOwner() + "_" + zcView.getAppLinkName() + "_" + zcView.getComponentLinkName();
			setUserObject("ZCVIEW", zcView);
			Intent intent = new Intent(activity, StoreRecordsInDBService.class);
			intent.putExtra("RESTART", false);
			intent.putExtra("TABLE_NAME", tableName);
			intent.putExtra("COMP_LINK_NAME", zcView.getComponentLinkName());
			intent.putExtra("APP_LINK_NAME", zcView.getAppLinkName());
			intent.putExtra("APP_OWNER", zcView.getAppOwner());
			activity.startService(intent);
			return true;
		}
		case REMOVE_OFFLINE: {
			ZCRecordsDBHelper dbHelper = ZOHOCreator.getRecordDBHelper();
			if (dbHelper != null) {
				// The table name comes from the helper; without a helper, only the view's flag is
				// cleared.
				String tableName = dbHelper.getSavedViewTableName(zcView.getAppLinkName(), zcView.getAppOwner(), zcView.getComponentLinkName());
				if (tableName != null) {
					dbHelper.dropTable(tableName);
					dbHelper.deleteRow("view_details", tableName);
				}
			}
			zcView.setStoredInOffline(false);
			return true;
		}
		default:
			break;
		}
		// Selection actions start bulk mode only in a list fragment or a week calendar; elsewhere
		// they return false and fall through to the record cases.
		if (needsSelection(type)) {
			long customActionId = action.getCustomActionId();
			String fieldLinkName = action.getActionFieldLinkNames() != null && action.getActionFieldLinkNames().size() > 0 ? action.getActionFieldLinkNames().get(0) : "";
			if (fragment instanceof ViewFragment) {
				((ViewFragment) fragment).setBulkActionMode(true, action, customActionId, fieldLinkName);
				return true;
			} else if (fragment instanceof CalendarWeekViewFragment) {
				((CalendarWeekViewFragment) fragment).setBulkActionMode(true, action, customActionId, fieldLinkName);
				return true;
			}
		}
		return false;
	}

	/**
	 * The report's custom filters to pick from ("All" for none), then its field filters; the
	 * report reloads with the custom filter picked, and a field filter offers its values.
	 */
	private static void showCustomFilterChoice(final Activity activity, final Fragment fragment, final ZCView zcView) {
		final List<ZCCustomFilter> customFilters = zcView.getCustomFilters() == null ? new ArrayList<ZCCustomFilter>() : zcView.getCustomFilters();
		final List<ZCFilter> filters = zcView.getFilters();
		// The choices are All, then the custom filters, then the field filters: 2 custom filters
		// and 1 field filter give All, C1, C2, F1, and picking 3 opens field filter 0.
		String[] names = new String[customFilters.size() + filters.size() + 1];
		names[0] = "All";
		int checked = 0;
		for (int i = 0; i < customFilters.size(); i++) {
			names[i + 1] = customFilters.get(i).getName();
			// The selected custom filter is found by identity.
			if (customFilters.get(i) == zcView.getSelectedCustomFilter()) {
				checked = i + 1;
			}
		}
		for (int i = 0; i < filters.size(); i++) {
			names[customFilters.size() + i + 1] = filters.get(i).getDisplayName();
		}
		new AlertDialog.Builder(activity).setSingleChoiceItems(names, checked, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which > customFilters.size()) {
					showFilterValuesChoice(activity, fragment, zcView, filters.get(which - customFilters.size() - 1));
					return;
				}
				zcView.setSelectedCustomFilter(which == 0 ? null : customFilters.get(which - 1));
				reloadFiltered(fragment, zcView);
			}
		}).show();
	}

	/**
	 * A field filter's values to pick (none for all); the report reloads with those picked.
	 */
	private static void showFilterValuesChoice(Activity activity, final Fragment fragment, final ZCView zcView, ZCFilter filter) {
		final List<ZCFilterValue> values = filter.getValues();
		String[] names = new String[values.size()];
		// Ticks are kept in the array and applied to the values only on OK, so cancelling changes
		// nothing.
		final boolean[] checked = new boolean[values.size()];
		for (int i = 0; i < values.size(); i++) {
			names[i] = values.get(i).getDisplayValue();
			checked[i] = values.get(i).isSelected();
		}
		new AlertDialog.Builder(activity).setTitle(filter.getDisplayName())
				.setMultiChoiceItems(names, checked, new android.content.DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which, boolean isChecked) {
				checked[which] = isChecked;
			}
		}).setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				for (int i = 0; i < values.size(); i++) {
					values.get(i).setSelected(checked[i]);
				}
				reloadFiltered(fragment, zcView);
			}
		}).show();
	}

	private static void reloadFiltered(Fragment fragment, ZCView zcView) {
		// Records are cleared so the reload starts empty; a list fragment also gets actions flag
		// 1.
		zcView.clearRecords();
		if (fragment instanceof ViewFragment) {
			((ViewFragment) fragment).setActionsFlag(1);
		}
		runFragmentState(fragment, STATE_CUSTOMFILTER);
	}

	/**
	 * The report's columns to group by ("None" for no grouping); the report reloads grouped.
	 */
	private static void showGroupByChoice(final Activity activity, final Fragment fragment, final ZCView zcView) {
		final List<ZCColumn> columns = zcView.getColumns() == null ? new ArrayList<ZCColumn>() : zcView.getColumns();
		String[] names = new String[columns.size() + 1];
		names[0] = "None";
		int checked = 0;
		List<ZCColumn> grouped = zcView.getGroupByColumns();
		for (int i = 0; i < columns.size(); i++) {
			names[i + 1] = columns.get(i).getDisplayName();
			// If several columns are grouped, the last one found in the column order is the one
			// checked.
			if (grouped != null && grouped.contains(columns.get(i))) {
				checked = i + 1;
			}
		}
		new AlertDialog.Builder(activity).setSingleChoiceItems(names, checked, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
				List<ZCColumn> groupBy = new ArrayList<ZCColumn>();
				// At most one column is grouped, and None clears grouping.
				if (which > 0) {
					groupBy.add(columns.get(which - 1));
				}
				zcView.setGroupByColumns(groupBy);
				zcView.clearRecords();
				runFragmentState(fragment, STATE_GROUPED);
			}
		}).show();
	}

	/**
	 * A record action for a screen whose task takes no state from outside: the server work runs
	 * here, then the result is shown and the list redrawn.
	 */
	private static void runRecordAction(final Activity activity, final ZCView zcView, final ActionType type, final int position, final long customActionId,
			final SwipeMenuListView listView) {
		if (zcView == null) {
			return;
		}
		// The ids come from the record position; NOTIFY passes -1, which gives an empty list.
		final List<Long> recordIds = getRecordIdsForAction(zcView, position);
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				// The network state decides whether delete, switch and reload go online.
				boolean online = isNetworkAvailable(activity);
				try {
					ZCResponse response = null;
					if (type == ActionType.DELETE) {
						response = zcView.deleteRecords(recordIds, online);
					} else if (type == ActionType.DUPLICATE) {
						response = zcView.duplicateRecords(recordIds);
					} else if (type == ActionType.CUSTOM_ACTION) {
						response = zcView.customAction(customActionId, recordIds);
					} else if (type == ActionType.SWITCH) {
						// A switch gives no response, so it reloads as a success does.
						ZOHOCreator.onUpdateSwitchField(zcView, getRecordAt(zcView, position), online);
					} else if (type == ActionType.NOTIFY) {
						List<ZCComponent> components = new ArrayList<ZCComponent>();
						components.add(ZOHOCreator.getCurrentComponent());
						ZOHOCreator.enablePushNotificationForComp(components, zcView.getAppLinkName(), zcView.getAppOwner(), zcView.isNotificationEnabled() ? "disable" : "enable");
					}
					// Records reload after anything except an error response.
					if (response == null || !response.isError()) {
						zcView.reloadRecords(online, false);
					}
					return response;
				} catch (ZCException e) {
					// An exception is returned as the result, so onPostExecute can show its
					// message.
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// The loader type is reset before the finishing check, so it resets even when the
				// screen has gone.
				setLoaderType(LOADER_DEFAULT);
				if (activity.isFinishing()) {
					return;
				}
				String message = null;
				if (result instanceof ZCException) {
					message = ((ZCException) result).getMessage();
				} else if (result instanceof ZCResponse) {
					ZCResponse response = (ZCResponse) result;
					if (response.isError()) {
						// The message is the status after its first comma: fail,Record locked
						// gives Record locked, and a status without a comma is shown whole.
						message = response.getStatus().substring(response.getStatus().indexOf(",") + 1);
					} else if (response.getSuccessMessage() != null && response.getSuccessMessage().trim().length() > 0) {
						message = response.getSuccessMessage().trim();
					} else if (response.getActionsSuccessMessage() != null && response.getActionsSuccessMessage().length() > 0) {
						message = response.getActionsSuccessMessage();
					} else if (type == ActionType.DELETE) {
						message = activity.getString(R.string.record_deleted_successfully);
					} else if (type == ActionType.DUPLICATE) {
						message = activity.getString(R.string.record_duplicated_successfully);
					}
				}
				// The list redraws whether or not there is a message.
				notifyListAdapter(listView);
				if (message != null) {
					showAlertDialog(activity, message, "");
				}
			}
		}.execute();
	}

	private static void notifyListAdapter(android.widget.AbsListView listView) {
		if (listView == null || listView.getAdapter() == null) {
			return;
		}
		android.widget.Adapter adapter = listView.getAdapter();
		if (adapter instanceof android.widget.HeaderViewListAdapter) {
			// A list with headers or footers wraps its adapter, so the wrapped one is taken out to
			// redraw.
			adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	/**
	 * After a custom action: its URL opens, or the screen's list shows the reloaded records.
	 */
	public static void performActionsAfterCustomAction(ZCResponse response, ZOHOUser zohoUser, ActionBarActivity activity) {
		if (response == null || activity == null) {
			return;
		}
		String openUrl = response.getOpenURLValueForCustomAction();
		// A successful response with an open URL opens it and sets the flag that the calendar
		// result handler clears.
		if (!response.isError() && openUrl != null && openUrl.length() > 0) {
			setOpenURLValueCustomAction(true);
			openUrl(openUrl, activity, zohoUser, "New window", REQUEST_OPEN_URL);
			return;
		}
		Fragment fragment = getFragmentInPlace(activity);
		if (fragment instanceof ViewFragment) {
			notifyListAdapter(((ViewFragment) fragment).getListView());
		} else if (fragment instanceof CalendarFragment) {
			notifyListAdapter(((CalendarFragment) fragment).getListView());
		} else if (fragment instanceof CalendarWeekViewFragment) {
			notifyListAdapter(((CalendarWeekViewFragment) fragment).getListView());
		}
	}

	/**
	 * What a calendar screen does when a screen it opened returns: print, redraw, leave the
	 * bulk screen, or reload the records.
	 */
	public static void onActivityResultForCalendar(int requestCode, int resultCode, Intent data, Fragment fragment, int recordPosition, final SwipeMenuListView listView) {
		ZCView zcView = ZOHOCreator.getCurrentView();
		// A summary that returns OK redraws the list; doCloseMenu is cleared 200 ms later.
		if (requestCode == REQUEST_RECORD_SUMMARY) {
			if (resultCode == Activity.RESULT_OK) {
				notifyListAdapter(listView);
				if (doCloseMenu) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							doCloseMenu = false;
						}
					}, 200);
				}
			}
		} else if (requestCode == REQUEST_PRINT) {
			if (resultCode == Activity.RESULT_OK) {
				// A print result prints the tables the summary gathered.
				printImage(recordSummaryTableLayoutList, fragment.getActivity());
			}
		} else if (resultCode != Activity.RESULT_OK) {
			// Any other result that is not OK only redraws.
			notifyListAdapter(listView);
		} else if (requestCode == REQUEST_ADD_RECORD && notifyRecordsForAdd(fragment)) {
			// A record added from the calendar: its records and month are loaded again.
		} else if (isOpenURLCustomAction()) {
			// After an opened URL's custom action the report reloads once in STATE_EDIT, and the
			// flag is cleared.
			setOpenURLValueCustomAction(false);
			if (zcView != null) {
				zcView.clearRecords();
			}
			runFragmentState(fragment, STATE_EDIT);
		} else {
			if (zcView != null) {
				// Request 7 also leaves the bulk screen before the reload.
				if (requestCode == 7) {
					zcView.setBulkActionScreen(false);
				}
				zcView.clearRecords();
			}
			notifyListAdapter(listView);
			// Every other OK result reloads with STATE_BULKACTION.
			runFragmentState(fragment, STATE_BULKACTION);
		}
	}

	/**
	 * Has a calendar screen load its records again after an add (its RELOADFORADD state). False
	 * for a screen without that state.
	 */
	private static boolean notifyRecordsForAdd(Fragment fragment) {
		if (fragment instanceof CalendarFragment) {
			((CalendarFragment) fragment).notifyRecordsForAdd();
		} else if (fragment instanceof CalendarWeekViewFragment) {
			((CalendarWeekViewFragment) fragment).notifyRecordsForAdd();
		} else if (fragment instanceof CalendarDayViewFragment) {
			((CalendarDayViewFragment) fragment).notifyRecordsForAdd();
		} else {
			return false;
		}
		return true;
	}

	// ---------------------------------------------------------------------------------------
	// Open URL
	// ---------------------------------------------------------------------------------------

	/**
	 * The screen class that shows a component type.
	 */
	public static Class chooseActivity(String componentType) {
		// A null or unknown type opens the report screen.
		if (componentType == null) {
			return ViewActivity.class;
		}
		if (componentType.equals("form")) {
			return FormActivity.class;
		} else if (componentType.equals("calendar")) {
			return CalenderActivity.class;
		} else if (componentType.equals("html")) {
			return HTMLViewActivity.class;
		} else if (componentType.equals("page")) {
			return PageDisplayActivity.class;
		} else if (componentType.equals("pivotchart") || componentType.equals("pivottable")) {
			return PivotViewActivity.class;
		} else if (componentType.equals("record")) {
			return RecordsSummaryActivity.class;
		}
		return ViewActivity.class;
	}

	/**
	 * Opens a URL of a custom action, a page or a record: a link to a component of an
	 * application (same application "#Form:link?query", "#View:", "#Report:", "#Page:"; another
	 * one "/owner/app/#Form:link?query" or "/owner/app/form-perma/link?query") opens that
	 * component, any other URL the browser.
	 */
	public static void openUrl(String url, Activity activity, ZOHOUser zohoUser, String windowType, int requestCode) {
		if (url == null || activity == null) {
			return;
		}
		url = url.trim();
		String appOwner = null;
		String appLinkName = null;
		String fragmentPart = null;
		Uri uri = Uri.parse(url);
		String creatorHost = getHost(ZOHOCreator.getCreatorURL());
		// #Form:emp gives the fragment Form:emp in the current application.
		if (url.startsWith("#")) {
			fragmentPart = url.substring(1);
		} else if (uri.getHost() == null || uri.getHost().equalsIgnoreCase(creatorHost)) {
			List<String> segments = uri.getPathSegments();
			if (segments.size() >= 2) {
				appOwner = segments.get(0);
				appLinkName = segments.get(1);
				if (uri.getFragment() != null) {
					// The fragment is decoded, so %3F becomes ? before the query is split off.
					fragmentPart = uri.getEncodedFragment() == null ? uri.getFragment() : Uri.decode(uri.getEncodedFragment());
				} else if (segments.size() >= 4 && segments.get(2).contains("-")) {
					String kind = segments.get(2).substring(0, segments.get(2).indexOf('-'));
					String prefix = kind.equals("form") ? "Form:" : (kind.equals("page") ? "Page:" : "View:");
					// Example: /owner/app/form-perma/emp?x=1 gives Form:emp?x=1; a kind other than
					// form or page gives View:.
					fragmentPart = prefix + segments.get(3) + (uri.getEncodedQuery() != null ? "?" + uri.getEncodedQuery() : "");
				} else {
					// A link with only owner and application gives an empty link, which opens the
					// section list.
					fragmentPart = "";
				}
			}
		}
		if (fragmentPart == null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, url.startsWith("www.") ? Uri.parse("http://" + url) : uri);
			startActivitySafely(activity, intent);
			return;
		}
		String queryString = "";
		if (fragmentPart.contains("?")) {
			// Example: Form:emp?x=1 splits into Form:emp and x=1.
			queryString = fragmentPart.substring(fragmentPart.indexOf('?') + 1);
			fragmentPart = fragmentPart.substring(0, fragmentPart.indexOf('?'));
		}
		boolean isPage = fragmentPart.startsWith("Page:");
		boolean isRecordSummary = fragmentPart.startsWith("Record:");
		// Everything up to the first colon is dropped: View:orders gives orders; the Page: and
		// Record: prefixes also set their flags.
		String compLinkName = fragmentPart.contains(":") ? fragmentPart.substring(fragmentPart.indexOf(':') + 1) : fragmentPart;
		if (appOwner == null || appLinkName == null) {
			// Links without an owner and application use the current application.
			ZCApplication application = ZOHOCreator.getCurrentApplication();
			if (application != null) {
				appOwner = application.getAppOwner();
				appLinkName = application.getAppLinkName();
			}
		}
		openComponent(activity, getFragmentInPlace(activity), zohoUser, appOwner, appLinkName, compLinkName, queryString, isPage, windowType, requestCode, isRecordSummary);
	}

	private static String getHost(String url) {
		if (url == null) {
			return null;
		}
		// A scheme is added so a bare host parses; a URL that still gives no host is used as it
		// is.
		String host = Uri.parse(url.contains("://") ? url : "https://" + url).getHost();
		return host == null ? url : host;
	}

	/**
	 * Opens a component of an application: the screen's own task loads the application's
	 * sections (state OPENURL) and then calls setCurrentComponentForOpenUrlOtherApps; a screen
	 * without one has the sections loaded here.
	 */
	private static void openComponent(final Activity activity, Fragment fragment, ZOHOUser zohoUser, final String appOwner, final String appLinkName,
			final String compLinkName, final String queryString, final boolean isPage, final String windowType, final int requestCode,
			final boolean isRecordSummary) {
		// A missing component, owner or application opens the section list.
		if (compLinkName == null || compLinkName.length() == 0 || appOwner == null || appLinkName == null) {
			Intent intent = new Intent(activity, SectionListActivity.class);
			intent.putExtra("ZOHOUSER", zohoUser);
			activity.startActivity(intent);
			return;
		}
		// Fragments with their own task load the sections themselves in the OPENURL state.
		if (fragment instanceof ViewFragment) {
			((ViewFragment) fragment).storeCurrentComponentForOpenUrl();
			((ViewFragment) fragment).setValuesforOpenUrl(isPage, "OPENURL", queryString, compLinkName, appLinkName, appOwner, true, requestCode, windowType, isRecordSummary);
			return;
		} else if (fragment instanceof FormFragment) {
			((FormFragment) fragment).setValuesforOpenUrl(isPage, "OPENURL", queryString, compLinkName, appLinkName, appOwner, true, requestCode, windowType, isRecordSummary);
			return;
		} else if (fragment instanceof CalendarWeekViewFragment) {
			((CalendarWeekViewFragment) fragment).storeCurrentComponentForOpenUrl();
			((CalendarWeekViewFragment) fragment).setState(STATE_OPEN_URL);
			((CalendarWeekViewFragment) fragment).setValuesforOpenUrl(isPage, "OPENURL", queryString, compLinkName, appLinkName, appOwner, true, requestCode, windowType, isRecordSummary);
			return;
		} else if (fragment instanceof CalendarFragment) {
			((CalendarFragment) fragment).storeCurrentComponentForOpenUrl();
			((CalendarFragment) fragment).setState(STATE_OPEN_URL);
			((CalendarFragment) fragment).setValuesforOpenUrl(isPage, "OPENURL", queryString, compLinkName, appLinkName, appOwner, true, requestCode, windowType, isRecordSummary);
			return;
		} else if (fragment instanceof CalendarDayViewFragment) {
			((CalendarDayViewFragment) fragment).setState(STATE_OPEN_URL);
			((CalendarDayViewFragment) fragment).setValuesforOpenUrl(isPage, "OPENURL", queryString, compLinkName, appLinkName, appOwner, true, requestCode, windowType, isRecordSummary);
			return;
		} else if (fragment instanceof SummaryFragment) {
			SummaryFragment summaryFragment = (SummaryFragment) fragment;
			summaryFragment.setOpenUrlContainsPage(isPage);
			summaryFragment.setQueryString(queryString);
			summaryFragment.setComponentLinkName(compLinkName);
			summaryFragment.setAppLinkName(appLinkName);
			summaryFragment.setAppOwner(appOwner);
			summaryFragment.setOpenUrlOtherAppRequestCode(requestCode);
			summaryFragment.setOpenUrlOtherAppWindowType(windowType);
			summaryFragment.setIsOpenRecordSummary(isRecordSummary);
			summaryFragment.setState(SUMMARY_STATE_OPEN_URL);
			new ZCAsyncTask(summaryFragment).execute();
			return;
		}
		// A screen without such a fragment loads the sections here; a failure gives null, and the
		// component is then reported as missing.
		new AsyncTask<Object, Object, List<ZCSection>>() {
			@Override
			protected List<ZCSection> doInBackground(Object... params) {
				try {
					return ZOHOCreator.getSectionList(appLinkName, appOwner, false, isZohoBoxApp(activity));
				} catch (ZCException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<ZCSection> sections) {
				// Nothing opens if the screen has finished in the meantime.
				if (!activity.isFinishing()) {
					setCurrentComponentForOpenUrlOtherApps(sections, appOwner, appLinkName, compLinkName, queryString, isPage, activity, windowType, requestCode, isRecordSummary);
				}
			}
		}.execute();
	}

	/**
	 * Finds the component (by link name; for a page URL the page itself) in an application's
	 * sections, makes it current and opens it. False, with a message, when it is not there.
	 */
	public static boolean setCurrentComponentForOpenUrlOtherApps(List<ZCSection> sections, String appOwner, String appLinkName, String compLinkName,
			String queryString, boolean isOpenUrlContainsPage, Activity activity, String windowType, int requestCode, boolean isOpenRecordSummary) {
		ZCComponent found = null;
		if (sections != null) {
			for (ZCSection section : sections) {
				for (ZCComponent component : section.getComponents()) {
					// A page link matches only page components; other links match any type.
					boolean typeMatches = !isOpenUrlContainsPage || "page".equals(component.getType());
					if (typeMatches && compLinkName != null && compLinkName.equals(component.getComponentLinkName())) {
						found = component;
						break;
					}
				}
				if (found != null) {
					break;
				}
			}
		}
		if (found == null) {
			if (activity != null && !activity.isFinishing()) {
				Toast.makeText(activity, activity.getString(R.string.no_such_component_available), Toast.LENGTH_LONG).show();
			}
			return false;
		}
		found.setQueryString(queryString);
		ZCApplication current = ZOHOCreator.getCurrentApplication();
		// A component of another application makes that application current, with its link name as
		// display name, and its sections become the section list.
		if (current == null || !appLinkName.equals(current.getAppLinkName()) || !appOwner.equals(current.getAppOwner())) {
			ZOHOCreator.setCurrentApplication(appOwner, appLinkName, appLinkName);
			ZOHOCreator.setCurrentSectionList(sections);
		}
		ZOHOCreator.setCurrentComponent(found);
		// A record link opens a record summary whatever the component's type.
		Class<?> activityClass = isOpenRecordSummary ? RecordsSummaryActivity.class : chooseActivity(found.getType());
		Intent intent = new Intent(activity, activityClass);
		intent.putExtra("ZCCOMPONENT", found);
		if (activity.getIntent() != null && activity.getIntent().getParcelableExtra("ZOHOUSER") != null) {
			intent.putExtra("ZOHOUSER", (ZOHOUser) activity.getIntent().getParcelableExtra("ZOHOUSER"));
		}
		intent.putExtra("FROM_LINK_URL", true);
		// A window type and a request code other than -1 on an ActionBarActivity start through
		// startOpenUrlIntent; otherwise the screen starts plainly.
		if (activity instanceof ActionBarActivity && windowType != null && requestCode != -1) {
			startOpenUrlIntent(intent, windowType, requestCode, (ActionBarActivity) activity);
		} else {
			activity.startActivity(intent);
		}
		return true;
	}

	/**
	 * Starts an opened URL's screen: "Same window" replaces the current screen, any other window
	 * opens over it and reports back with the request code.
	 */
	public static void startOpenUrlIntent(Intent intent, String windowType, int requestCode, ActionBarActivity activity) {
		// The window type matches without regard to case.
		if (windowType != null && windowType.equalsIgnoreCase("Same window")) {
			activity.startActivity(intent);
			activity.finish();
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Action buttons and menus
	// ---------------------------------------------------------------------------------------

	private static String getActionLabel(ZCRecordAction recordAction, ZCAction action) {
		String label = null;
		if (recordAction != null && recordAction.getActionDisplayLablesMap() != null) {
			// Custom labels are keyed by action id.
			label = recordAction.getActionDisplayLablesMap().get(action.getId());
		}
		if (label == null || label.length() == 0) {
			// Without a custom label, a custom action shows its name and any other action the text
			// of its type.
			label = action.getType() == ActionType.CUSTOM_ACTION ? action.getCustomActionDisplayName() : action.getType().toString();
		}
		return label;
	}

	/**
	 * The buttons of a record's footer or of a report's header: one per action, as many as fit
	 * the width, the rest behind a "more" button. On the bulk screen the header holds the button
	 * that leaves it.
	 */
	public static void updateMenuLayout(LinearLayout menuLayout, final ZCRecordAction recordAction, final Context context, final SwipeMenuListView listView,
			final ZCView zcView, int width, final int recordPosition, final int groupPosition, final int positionInGroup, final boolean isViewAction) {
		if (menuLayout == null) {
			return;
		}
		// The offline banner survives the rebuild because it is taken out first and put back.
		View banner = menuLayout.findViewWithTag("ZC_BANNER");
		menuLayout.removeAllViews();
		if (banner != null) {
			menuLayout.addView(banner);
		}
		final Activity activity = context instanceof Activity ? (Activity) context : null;
		if (activity == null) {
			// Without an activity, only a banner can show.
			menuLayout.setVisibility(banner == null ? View.GONE : View.VISIBLE);
			return;
		}
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		int textColor = getThemeColor(activity);
		// A theme menu colour starting with # overrides the theme colour.
		if (ZCTheme.getRecordListingMenuItemTextColor() != null && ZCTheme.getRecordListingMenuItemTextColor().startsWith("#")) {
			textColor = Color.parseColor(ZCTheme.getRecordListingMenuItemTextColor());
		}
		// On the bulk header only Cancel shows; the fragment decides how to leave bulk mode.
		if (isViewAction && zcView != null && zcView.isBulkActionScreen()) {
			TextView cancel = createMenuButton(context, activity.getString(R.string.Cancel), textColor);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Fragment fragment = getFragmentInPlace(activity);
					if (fragment instanceof ViewFragment) {
						((ViewFragment) fragment).onBackPressed(null);
					} else if (fragment instanceof CalendarWeekViewFragment) {
						isBulkActionToRecordListing = true;
						((CalendarWeekViewFragment) fragment).setBulkActionMode(false, null, -1L, null);
					} else {
						zcView.setBulkActionScreen(false);
					}
				}
			});
			buttons.addView(cancel, new LinearLayout.LayoutParams(0, dp2px(40, context), 1f));
		} else if (recordAction != null && recordAction.getActions() != null && recordAction.getActions().size() > 0) {
			final List<ZCAction> actions = recordAction.getActions();
			// One to three buttons, by how many 90 dp slots the width holds: 1080 px at density 3
			// has 4 slots, capped at 3, and no width gives 3.
			int maxButtons = Math.max(1, Math.min(3, width > 0 ? width / dp2px(90, context) : 3));
			// When the actions do not fit, the last slot becomes More: 5 actions and 3 slots show
			// 2 buttons and More.
			int shown = actions.size() > maxButtons ? maxButtons - 1 : actions.size();
			for (int i = 0; i < shown; i++) {
				final ZCAction action = actions.get(i);
				TextView button = createMenuButton(context, getActionLabel(recordAction, action), textColor);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Taps are ignored while a pull-to-refresh runs.
						if (getLoaderType() != LOADER_PULL_TO_REFRESH) {
							executeAction(activity, action, recordPosition, groupPosition, positionInGroup, listView, zcView, isViewAction);
						}
					}
				});
				buttons.addView(button, new LinearLayout.LayoutParams(0, dp2px(40, context), 1f));
			}
			if (shown < actions.size()) {
				final int startIndex = shown;
				TextView more = createMenuButton(context, activity.getString(R.string.more), textColor);
				more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setMoreActionsDialog(activity, recordAction, startIndex, recordPosition, groupPosition, positionInGroup, listView, zcView, isViewAction);
					}
				});
				buttons.addView(more, new LinearLayout.LayoutParams(0, dp2px(40, context), 1f));
			}
		}
		if (buttons.getChildCount() > 0) {
			if (ZCTheme.getRecordListingMenuItemBackgroundColor() != null && ZCTheme.getRecordListingMenuItemBackgroundColor().startsWith("#")) {
				buttons.setBackgroundColor(Color.parseColor(ZCTheme.getRecordListingMenuItemBackgroundColor()));
			}
			menuLayout.addView(buttons, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		// The layout hides when neither a banner nor buttons are left.
		menuLayout.setVisibility(menuLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}

	private static TextView createMenuButton(Context context, String label, int textColor) {
		ProximaNovaTextView button = new ProximaNovaTextView(context, null);
		setTextAllCaps(button, label, isToolbarButtonTextCaps());
		button.setTextColor(textColor);
		button.setGravity(Gravity.CENTER);
		button.setSingleLine(true);
		button.setEllipsize(TextUtils.TruncateAt.END);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		button.setClickable(true);
		return button;
	}

	/**
	 * The actions of a record (from startIndex on) to pick one from.
	 */
	public static void setMoreActionsDialog(final Activity activity, ZCRecordAction recordAction, final int startIndex, final int recordPosition,
			final int groupPosition, final int positionInGroup, final SwipeMenuListView listView, final ZCView zcView, final boolean isViewAction) {
		if (activity == null || recordAction == null || recordAction.getActions() == null) {
			return;
		}
		final List<ZCAction> actions = new ArrayList<ZCAction>();
		List<String> labels = new ArrayList<String>();
		// A negative start counts from 0; when no action is left, no dialog opens.
		for (int i = Math.max(startIndex, 0); i < recordAction.getActions().size(); i++) {
			actions.add(recordAction.getActions().get(i));
			labels.add(getActionLabel(recordAction, recordAction.getActions().get(i)));
		}
		if (actions.isEmpty()) {
			return;
		}
		View content = activity.getLayoutInflater().inflate(R.layout.action_more_popup, null);
		ListView listOfActions = (ListView) content.findViewById(R.id.action_more_popup_window);
		View titleView = content.findViewById(R.id.action_more_titleView);
		if (titleView != null) {
			titleView.setVisibility(View.GONE);
		}
		listOfActions.setAdapter(new ActionsListViewAdapter(activity, labels, true, zcView, actions));
		final AlertDialog dialog = new AlertDialog.Builder(activity).setView(content).create();
		listOfActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// The dialog list holds the actions in the same order as their labels, so the
				// tapped position gives the action.
				executeAction(activity, actions.get(position), recordPosition, groupPosition, positionInGroup, listView, zcView, isViewAction);
			}
		});
		dialog.show();
	}

	/**
	 * The toolbar items of a calendar report: the first navigation action (or the bulk screen's
	 * action), then the overflow with the others. R.menu.view puts the calendar/list switch
	 * before them, shown for views whose events have times (as the list views' own menus do).
	 */
	public static void addMenuOptions(Menu menu, final FragmentActivity activity, final int recordPosition, final SwipeMenuListView listView, SubMenu subMenu,
			PopupWindow popupWindow, final ZCAction bulkAction) {
		if (subMenu != null) {
			subMenu.clear();
		}
		// When the menu has the calendar or list switch, the action items sit one place later.
		int slot = menu != null && menu.findItem(R.id.icon_calender_or_list) != null ? 1 : 0;
		// A menu with fewer than two items after that offset is left as it is.
		if (menu == null || menu.size() < slot + 2) {
			return;
		}
		// Both action items start hidden and show only when they are filled below.
		menu.getItem(slot).setVisible(false);
		menu.getItem(slot + 1).setVisible(false);
		final ZCView zcView = ZOHOCreator.getCurrentView();
		if (zcView == null) {
			return;
		}
		if (slot == 1) {
			// The switch is hidden for views of all-day events.
			menu.getItem(0).setVisible(!zcView.getIsAllDay());
		}
		int iconColor = Color.WHITE;
		if (ZCTheme.getMenuIconColor() != null && ZCTheme.getMenuIconColor().startsWith("#")) {
			iconColor = Color.parseColor(ZCTheme.getMenuIconColor());
		}
		final ZCRecordAction navigationMenuAction = zcView.getNavigationMenuAction();
		boolean hasOverflow = false;
		// The bulk screen shows only its own action.
		if (zcView.isBulkActionScreen()) {
			if (bulkAction != null) {
				View itemView = setMenuItemView(menu.getItem(slot), activity, getIconDrawable(bulkAction.getType()), iconColor,
						navigationMenuAction == null ? bulkAction.getType().toString() : getActionLabel(navigationMenuAction, bulkAction));
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Fragment fragment = getFragmentInPlace(activity);
						if (fragment instanceof CalendarWeekViewFragment) {
							((CalendarWeekViewFragment) fragment).actionMenuClickOperations(bulkAction);
						} else if (fragment instanceof CalendarFragment) {
							((CalendarFragment) fragment).actionMenuClickOperations(bulkAction);
						}
					}
				});
				menu.getItem(slot).setVisible(true);
			}
			return;
		}
		if (navigationMenuAction == null || navigationMenuAction.getActions() == null || navigationMenuAction.getActions().isEmpty()) {
			return;
		}
		final List<ZCAction> actions = navigationMenuAction.getActions();
		int first = 0;
		// The first action gets its own item when the view asks for that or when it is the only
		// action.
		if (navigationMenuAction.isRevealFirstAction() || actions.size() == 1) {
			final ZCAction action = actions.get(0);
			View itemView = setMenuItemView(menu.getItem(slot), activity, getIconDrawable(action.getType()), iconColor, getActionLabel(navigationMenuAction, action));
			ProximaNovaTextView countView = (ProximaNovaTextView) itemView.findViewById(R.id.actionbar_notifcation_textview);
			if (countView != null) {
				// Only search, filter and group-by show a count badge.
				if (action.getType() == ActionType.SEARCH || action.getType() == ActionType.FILTER || action.getType() == ActionType.GROUP_BY) {
					countView.setTag(action.getType());
					updateNotification(countView, zcView);
				} else {
					countView.setVisibility(View.GONE);
				}
			}
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getLoaderType() != LOADER_PULL_TO_REFRESH) {
						executeAction(activity, action, recordPosition, -1, -1, listView, zcView, true);
					}
				}
			});
			menu.getItem(slot).setVisible(true);
			first = 1;
		}
		// The overflow holds the remaining actions; a single action never gets one.
		if (actions.size() > first && actions.size() > 1) {
			hasOverflow = true;
			final int overflowStart = first;
			View itemView = setMenuItemView(menu.getItem(slot + 1), activity, R.drawable.ic_overflow, iconColor, activity.getString(R.string.more));
			View countView = itemView.findViewById(R.id.actionbar_notifcation_textview);
			if (countView != null) {
				countView.setVisibility(View.GONE);
			}
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getLoaderType() != LOADER_PULL_TO_REFRESH) {
						setMoreActionsDialog(activity, navigationMenuAction, overflowStart, recordPosition, -1, -1, listView, zcView, true);
					}
				}
			});
		}
		menu.getItem(slot + 1).setVisible(hasOverflow);
	}

	private static View setMenuItemView(MenuItem item, Activity activity, int iconId, int iconColor, String title) {
		// The item gets the layout_for_menu_icon view, whose image is tinted below.
		MenuItemCompat.setActionView(item, R.layout.layout_for_menu_icon);
		View itemView = MenuItemCompat.getActionView(item);
		item.setTitle(title);
		ImageView imageView = (ImageView) itemView.findViewById(R.id.actionbar_menu_image);
		if (imageView != null) {
			imageView.setImageResource(iconId);
			imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
		}
		return itemView;
	}

	/**
	 * Rows of the action lists (label and the action's icon).
	 */
	public static class ActionsListViewAdapter extends BaseAdapter {

		private Context context;
		private List<String> labels;
		private boolean showIcons;
		private ZCView zcView;
		private List<ZCAction> actions;
		private LayoutInflater inflater;

		public ActionsListViewAdapter(Context context, List<String> labels, boolean showIcons, ZCView zcView, List<ZCAction> actions) {
			this.context = context;
			this.labels = labels;
			this.showIcons = showIcons;
			this.zcView = zcView;
			this.actions = actions;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return labels.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are the actions when they are given, otherwise the labels.
			return actions != null && position < actions.size() ? actions.get(position) : labels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.app_options_list_item, parent, false);
			}
			TextView itemName = (TextView) view.findViewById(R.id.itemName);
			itemName.setText(labels.get(position));
			ImageView icon = (ImageView) view.findViewById(R.id.iconImageview);
			if (icon != null) {
				if (showIcons && actions != null && position < actions.size()) {
					ZCAction action = actions.get(position);
					// The notify row shows the icon of the other state: un-notify while
					// notifications are on.
					if (action.getType() == ActionType.NOTIFY && zcView != null) {
						icon.setImageResource(zcView.isNotificationEnabled() ? R.drawable.ic_un_notify : R.drawable.ic_notify);
					} else {
						icon.setImageResource(getIconDrawable(action.getType()));
					}
					icon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
					icon.setVisibility(View.VISIBLE);
				} else {
					icon.setVisibility(View.GONE);
				}
			}
			return view;
		}
	}

	// ---------------------------------------------------------------------------------------
	// Server work of the app itself: push registration and offline entries
	// ---------------------------------------------------------------------------------------

	/**
	 * Registers the device's push token (and installation id) with the server for the signed-in
	 * user, in the background.
	 */
	public static void registerWithAppServer(final Context context, final String regId, final String insId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The token is read from the same preferences and key that MobileUserStorage uses;
				// without a token or a push id, nothing is sent.
				String authToken = context.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("zohoAuthToken", null);
				if (authToken == null || regId == null) {
					return;
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("regId", regId);
				// A missing installation id is sent as an empty value.
				params.put("insId", insId == null ? "" : insId);
				postToServer("/api/device/register", params, authToken);
			}
		}).start();
	}

	private static String postToServer(String path, Map<String, String> params, String authToken) {
		String creatorUrl = ZOHOCreator.getCreatorURL();
		if (creatorUrl == null) {
			return null;
		}
		creatorUrl = creatorUrl.trim();
		if (!creatorUrl.contains("://")) {
			creatorUrl = "https://" + creatorUrl;
		}
		while (creatorUrl.endsWith("/")) {
			creatorUrl = creatorUrl.substring(0, creatorUrl.length() - 1);
		}
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Keys and values are URL-encoded as UTF-8 and joined with & into a form body.
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(creatorUrl + path).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Authorization", "Zoho-oauthtoken " + authToken);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 gives null, and so does an IOException.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder answer = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				answer.append(line);
			}
			reader.close();
			return answer.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Submits form entries kept offline, one by one, off the UI thread: each entry is loaded into
	 * its form (a bulk submission's is the current form) and submitted like the form screen does.
	 * A submitted entry leaves the offline tables; a refused one is kept as failed (sync status 3
	 * for a bulk entry, else 1, with the server's message) and counted in failedBulkEntriesCount.
	 */
	public static void updateOfflinePerformedActions(boolean isFailedEntries, boolean isBulkSubmit, HashMap<Integer, HashMap<String, String>> entries, Context context) {
		// The count is reset at each call, so it covers only this run.
		failedBulkEntriesCount = 0;
		if (entries == null) {
			return;
		}
		ZCRecordsDBHelper dbHelper = ZOHOCreator.getRecordDBHelper();
		ZCForm zcForm = ZOHOCreator.getCurrentForm();
		String failedStatus = isBulkSubmit ? "3" : "1";
		// Rows deleted after a success are matched by this status: the failed status when
		// resubmitting failed entries, otherwise 2 for a bulk submission and 0 for the rest.
		String syncStatus = isFailedEntries ? failedStatus : isBulkSubmit ? "2" : "0";
		List<Integer> keys = new ArrayList<Integer>(entries.keySet());
		// Entries are processed in ascending key order.
		java.util.Collections.sort(keys);
		for (Integer key : keys) {
			HashMap<String, String> entry = entries.get(key);
			String recId = entry.get("REC_ID");
			// The offline table name joins the application link name, the owner and the component.
			String tableName = "zc_" + entry.get("APP_LINK_NAME") + "_" + entry.get("APP_OWNER") + "_" + entry.get("COMP_LINK_NAME");
			String errorMessage = null;
			if (!isBulkSubmit) {
				try {
					// Outside a bulk submission each entry's form is loaded; a failure leaves no
					// form, and the entry fails.
					zcForm = ZOHOCreator.loadForm(entry.get("APP_OWNER"), entry.get("APP_LINK_NAME"), entry.get("COMP_LINK_NAME"), true, -1);
				} catch (ZCException e) {
					zcForm = null;
				}
			}
			// The form must belong to the entry's component, application and owner.
			if (zcForm == null || recId == null || !zcForm.getComponentLinkName().equals(entry.get("COMP_LINK_NAME"))
					|| !zcForm.getAppLinkName().equals(entry.get("APP_LINK_NAME")) || !zcForm.getAppOwner().equals(entry.get("APP_OWNER"))) {
				errorMessage = context.getString(R.string.error_occured_try_again_later);
			} else {
				try {
					ZOHOCreator.loadOfflineEntryIntoForm(zcForm, Long.parseLong(recId));
					// The form's first SUBMIT button is used, or null when it has none.
					ZCResponse response = zcForm.submitForm(getSubmitButton(zcForm), 1, -1);
					if (response != null && response.isError()) {
						errorMessage = response.getStatus().substring(response.getStatus().indexOf(",") + 1);
					}
				} catch (ZCException e) {
					errorMessage = e.getMessage();
				} catch (NumberFormatException e) {
					errorMessage = e.getMessage();
				}
			}
			// Without a helper or a record id the entry counts as failed, and no table changes.
			if (dbHelper == null || recId == null) {
				failedBulkEntriesCount++;
				continue;
			}
			if (errorMessage == null) {
				// A submitted entry leaves both its own table and the offline_action table.
				dbHelper.deleteValueFromOfflineSubmissionsTable(tableName, recId, syncStatus);
				dbHelper.deleteValueFromOfflineSubmissionsTable("offline_action", recId, syncStatus);
			} else {
				failedBulkEntriesCount++;
				// A refused entry keeps its rows, marked with the failed status and the server's
				// message.
				dbHelper.updateValuesInOfflineTable(tableName, failedStatus, "SYNC_STATUS", recId);
				dbHelper.updateValuesInOfflineTable(tableName, errorMessage, "ERROR_MES", recId);
				dbHelper.updateValuesInOfflineTable("offline_action", failedStatus, "SYNC_STATUS", recId);
			}
		}
	}

	private static ZCButton getSubmitButton(ZCForm zcForm) {
		if (zcForm.getButtons() != null) {
			for (ZCButton button : zcForm.getButtons()) {
				// Buttons are scanned in order, and the first SUBMIT button wins.
				if (button.getButtonType() == ZCButtonType.SUBMIT) {
					return button;
				}
			}
		}
		return null;
	}
}
