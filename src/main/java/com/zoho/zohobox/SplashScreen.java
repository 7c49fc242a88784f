/*
 * Splash activity that resets the framework's shared static state on each launch, creates the
 * external media folders, and reads the bundled zc and zcapp property resources to set up server
 * URLs, app identity and an optional customer portal. Depending on the product type and which
 * identity values exist, it either opens the dashboard after a short delay or runs a ZCAsyncTask
 * with this activity as invoker. doInBackground resolves the user and records the chosen screen in
 * nextActivityClass and zohoUser, and onPostExecute turns those fields into the launch Intent.
 * In-house builds first get an auth token from a content provider, launching its login screen for
 * a result or offering to install a bundled package.
 */
package com.zoho.zohobox;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

/**
 * Serves as its own task invoker, so the fields below are how doInBackground passes its user and
 * screen choice to onPostExecute.
 */
public class SplashScreen extends ZCActionBarActivity implements ZCTaskInvoker {

	/**
	 * Request code passed to startActivityForResult for the provider's login screen and matched
	 * again in onActivityResult.
	 */
	private static final int INHOUSE_APP = 1;

	/**
	 * Default target screen. Background work may replace it, and onPostExecute launches whatever
	 * class it holds at that point.
	 */
	private Class<?> nextActivityClass = AppListActivity.class;
	/**
	 * Stays empty until getAuthTokenFromProvider reads a row. doInBackground logs in with it only
	 * when it is non-empty.
	 */
	private String authToken = "";
	private TextView textView = null;
	/**
	 * Set by onResume once the provider's package is found among installed apps. Nothing in this
	 * class sets it back to false.
	 */
	private boolean authAppToBeInstalled = false;
	/**
	 * Marks that a successful login result already triggered a provider query, so onResume does
	 * not start a second one.
	 */
	private boolean isOnActivityResult = false;
	private RelativeLayout progressbarLayout = null;
	private ProgressBar largeProgressBar = null;
	private LinearLayout messageLayout = null;
	private ZCAsyncTask navTask;
	private Handler handler;
	private Runnable runnable;
	/**
	 * Set when the install button is tapped. onResume retries the provider only after this has
	 * happened.
	 */
	private boolean isAppInstallation = false;
	private ZOHOUser zohoUser = null;
	/**
	 * This field and the next two are filled only by initialTasks, so onBackPressed can remove
	 * that pending runnable and cancel its task.
	 */
	private Handler handlerForInitialTask = null;
	private Runnable runnableForInitialTask = null;
	private ZCAsyncTask navForInitialTask = null;
	private int progressBarId;

	private int reloadPageId;
	private boolean cancelTask = false;
	private boolean isIndividualMobileCreatorApp = false;
	boolean isAppBoxNewFlow = false;
	private boolean isNotification = false;
	private String rfidContent = "";
	private boolean customerportal = false;
	private String portalUrl = "";
	private String creatorUrl = "";
	private boolean selfSignUp = false;

	/**
	 * Static, so it outlives this activity instance within the process. doInBackground needs it
	 * set before using the provider token to log in.
	 */
	private static boolean isFromMcreatorLogin = false;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the app's display metrics before any layout is inflated below.
		MobileUtil.changeDisplayMetricsForConfiguration(this, getResources()
				.getConfiguration());
		// Caches the system font scale, falling back to 1 when the setting is missing.
		MobileUtil.fontScale = Settings.System.getFloat(getContentResolver(),
				Settings.System.FONT_SCALE, 1);
		ZOHOCreator.setIsAppMemoryNotCleared(true);
		ZOHOCreator.setAppRunning(true);
		ZOHOCreator.setUnSyncedLayout(false);

		MobileUtil.setFromReceiver(false);
		MobileUtil.setAppStarted(true);

		// Clears the app selection from any earlier session, so identity values come only from
		// setInitialTask or the zcapp resource below.
		ZOHOCreator.setAppLinkName(null);
		ZOHOCreator.setAppOwner(null);
		ZOHOCreator.setAppDisplayName(null);
		ZOHOCreator.setLayout(null);
		ZOHOCreator.setCurrentApplication(null);
		ZOHOCreator.setPortal(null);

		ZOHOCreator.setFilesHashMap(new HashMap<>());

		// Folder names come from the app's label resource, so each build writes its media under
		// its own top-level directory.
		int stringId = getApplicationInfo().labelRes;
		String appName = getString(stringId);
		File myDirectory = new File(Environment.getExternalStorageDirectory(),
				appName + File.separator + "Audio");

		// The result of mkdirs is ignored, so a folder that cannot be created goes unnoticed here.
		if (!myDirectory.exists()) {
			myDirectory.mkdirs();
		}

		File myDirectoryForPhoto = new File(
				Environment.getExternalStorageDirectory(), appName
						+ File.separator
						+ getResources().getString(R.string.photo)
						+ File.separator + "original");
		if (!myDirectoryForPhoto.exists()) {
			myDirectoryForPhoto.mkdirs();
		}

		File myDirectoryForVideo = new File(
				Environment.getExternalStorageDirectory(), appName
						+ File.separator
						+ getResources().getString(R.string.video));
		if (!myDirectoryForVideo.exists()) {
			myDirectoryForVideo.mkdirs();
		}

		File myDirectoryForEncryptedImages = new File(
				Environment.getExternalStorageDirectory(),
				appName
						+ File.separator
						+ getResources().getString(R.string.zoho_appbox_images));
		// This folder is emptied on every launch but never created here.
		if (myDirectoryForEncryptedImages.exists()) {
			MobileUtil.deleteFilesInFolder(myDirectoryForEncryptedImages);
		}

		ZOHOCreator.setUserProperty("FILES_DIR_PATH", getFilesDir().getPath()
				.toString());
		MobileUtil.getAppDeviceDetails(this);

		MobileUtil.setNewAppInstalledFromRecordSummary(false);
		// Helpers are installed only when absent, so a relaunch in the same process reuses the
		// existing instances.
		if (ZOHOCreator.getFileHelper() == null) {
			ZOHOCreator.setFileHelper(new FileHelperImpl());
		}
		if (ZOHOCreator.getRecordDBHelper() == null) {
			ZOHOCreator.setRecordsDBHelper(new RecordsDBHelper(this));
		}

		// The zc resource supplies CreatorURL, product_type and new_flow for the branching below.
		InputStream zcappInpStream = this.getResources().openRawResource(
				R.raw.zc);
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the manufacturer: manufacturer "acme" with model "X1" gives "Acme X1",
		// while a model already starting with "acme" is only capitalized.
		if (model.startsWith(manufacturer)) {
			model = capitalize(model);
		} else {
			model = capitalize(manufacturer) + " " + model;
		}

		ZOHOCreator.setDeviceAndAppDetails(pInfo.versionName, model,
				MobileUtil.isIndividualMobileCreatorApp(this), getContext());
		// Produces a user agent such as service/1.2(Android 9;Acme X1).
		ZOHOCreator.setUserAgentString(ZOHOCreator.getServiceName() + "/"
				+ pInfo.versionName + "(Android " + Build.VERSION.RELEASE + ";"
				+ model + ")");
		Properties zcappProps = new Properties();
		try {
			zcappProps.load(zcappInpStream);
			zcappInpStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Kept in a field because doInBackground and onPostExecute switch the framework back to
		// this URL after portal setup replaces it.
		creatorUrl = zcappProps.getProperty("CreatorURL");
		this.isNotification = getIntent().getBooleanExtra("notification",
				false);
		if (this.isNotification) {
			MobileUtil.setNotificationFlow(true);
		}
		this.rfidContent = getIntent().getStringExtra("RFIDCONTENT");
		// parseInt below throws when this property is missing or not numeric, which stops
		// onCreate.
		String product_type = zcappProps.getProperty("product_type");

		isAppBoxNewFlow = Boolean.parseBoolean(zcappProps
				.getProperty("new_flow"));

		MobileUtil.setAppBoxNewFlow(isAppBoxNewFlow);

		Boolean flow = Boolean.parseBoolean(zcappProps.getProperty("new_flow"));

		if (Integer.parseInt(product_type) == 2) {
			// setInitialTask may fill in the app identity, and the values read back next reflect
			// that.
			MobileUtil.setInitialTask(this, nextActivityClass);

			String linkName = ZOHOCreator.getAppLinkName();
			String owner = ZOHOCreator.getAppOwner();
			String displayName = ZOHOCreator.getAppDisplayName();
			String layout = ZOHOCreator.getLayout();
			String portalId = ZOHOCreator.getPortalValue();
			portalUrl = ZOHOCreator.getCreatorURL();
			String tpServiceName = ZOHOCreator.getTpPortalServiceName();

			// Falls back to zcapp only when all four identity values are null. If some are set,
			// the missing ones stay null.
			if (linkName == null && owner == null && displayName == null
					&& layout == null) {
				zcappInpStream = this.getResources().openRawResource(
						R.raw.zcapp);
				Properties zcappProps1 = new Properties();
				try {
					zcappProps1.load(zcappInpStream);
					zcappInpStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				linkName = zcappProps1.getProperty("ApplicationName");
				owner = zcappProps1.getProperty("ApplicationOwner");
				displayName = zcappProps1
						.getProperty("ApplicationDisplayName");
				layout = zcappProps1.getProperty("Layout");
				portalId = zcappProps1.getProperty("portalid");
				portalUrl = zcappProps1.getProperty("portalurl");
				tpServiceName = zcappProps1.getProperty("tp_servicename");
				selfSignUp = Boolean.parseBoolean(zcappProps1
						.getProperty("selfSignUp"));

				ZOHOCreator.setAppDisplayName(displayName);
				ZOHOCreator.setAppLinkName(linkName);
				ZOHOCreator.setAppOwner(owner);
				ZOHOCreator.setLayout(layout);
			}

			setContentView(R.layout.zoho_box_start_screen);
			setReloadPageId(R.id.relativeLayoutneterrorsplash);
			setProgressBarId(R.id.relativelayout_splashprogress);

			ProximaNovaTextView tView = (ProximaNovaTextView) findViewById(R.id.splashtextview);

			// All four values must be present for the build to count as a single-app one, whose
			// display name then becomes the splash text.
			if (linkName != null && owner != null && displayName != null
					&& layout != null) {
				tView.setText(displayName);
				isIndividualMobileCreatorApp = true;
				ZOHOCreator.setCurrentApplication(owner, displayName,
						linkName);
			}

			// Persists the product code and single-app flag for other screens to read.
			SharedPreferences preferences = getSharedPreferences(
					"APP_PREFERENCE", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("PRODUCT_CODE", Integer.parseInt(product_type));
			editor.putBoolean("IS_INDIVIDUAL_APP_CREATOR_APP",
					isIndividualMobileCreatorApp);
			editor.commit();

			// A portal is enabled only when both id and URL are non-empty, and then the portal URL
			// replaces the creator URL in framework state.
			if (portalId != null && portalId.length() > 0
					&& portalUrl != null && portalUrl.length() > 0) {
				customerportal = true;
				SharedPreferences preferences1 = getSharedPreferences(
						"CUSTOMERPORTAL", MODE_PRIVATE);
				SharedPreferences.Editor portaleditor = preferences1.edit();
				portaleditor.putBoolean("ISCUSTOMERPORTAL", true);
				portaleditor.putString("PORTALID", portalId);
				portaleditor.putString("PORTALURL", portalUrl);
				portaleditor.putBoolean("SELFSIGNUP", selfSignUp);
				// The third-party service name and creator URL are saved only for single-app
				// builds that provide a service name.
				if (MobileUtil
						.isIndividualMobileCreatorApp(getContext())
						&& tpServiceName != null && tpServiceName.length() > 0) {
					portaleditor.putString("TP_SERVICENAME", tpServiceName);
					portaleditor.putString("CREATORURL", creatorUrl);
				}
				portaleditor.commit();
				ZOHOCreator.setPortal(portalId);
				ZOHOCreator.setCreatorURL(portalUrl);
				ZOHOCreator.setTpPortalServiceName(tpServiceName);
				ZOHOCreator.setPortalUrl(portalUrl);
			}

			// Unlike initialTasks, this handler and runnable are not stored in fields, so
			// onBackPressed cannot remove them.
			Handler handler = new Handler();

			handler.postDelayed(new Runnable() {
				public void run() {
					// Single-app or new-flow builds resolve the user in the task. Other builds go
					// straight to the dashboard with the notification and RFID extras.
					if ((MobileUtil
							.isIndividualMobileCreatorApp(getContext()))
							|| isAppBoxNewFlow) {
						ZCAsyncTask navTask = new ZCAsyncTask(SplashScreen.this);
						navTask.execute();
					} else {
						Intent intent = new Intent(SplashScreen.this,
								ZohoBoxDashBoardActivity.class);
						intent.putExtra("notification", isNotification);
						intent.putExtra("RFIDCONTENT", rfidContent);
						startActivity(intent);
						finish();
					}
				}
			}, 300);

		} else {
			// For any other product type, zcapp is the only source of the app identity.
			zcappInpStream = this.getResources().openRawResource(R.raw.zcapp);
			Properties zcappProps1 = new Properties();
			try {
				zcappProps1.load(zcappInpStream);
				zcappInpStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			String linkName = zcappProps1.getProperty("ApplicationName");
			String owner = zcappProps1.getProperty("ApplicationOwner");
			String displayName = zcappProps1.getProperty("ApplicationDisplayName");
			String layout = zcappProps1.getProperty("Layout");

			ZOHOCreator.setAppDisplayName(displayName);
			ZOHOCreator.setAppLinkName(linkName);
			ZOHOCreator.setAppOwner(owner);
			// Layout defaults to "1", so the completeness check at 353 depends only on the other
			// three values.
			if (layout == null) {
				layout = "1";
			}
			ZOHOCreator.setLayout(layout);

			setContentView(R.layout.activity_splashscreen);

			textView = (TextView) findViewById(R.id.splashtextview);

			progressbarLayout = (RelativeLayout) findViewById(R.id.relativelayout_splashprogress);
			largeProgressBar = (ProgressBar) findViewById(R.id.spalshprogressbarlarge);
			messageLayout = (LinearLayout) findViewById(R.id.installapplinlayout);
			// The progress area stays hidden unless the in-house auth path reveals it.
			progressbarLayout.setVisibility(View.GONE);

			// Account description used for authentication (app name and its version)
			String version_name = "";
			try {
				version_name = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The version part is empty when the package lookup throws.
			ZOHOCreator.setAuthDescription("ZohoCreator Android/"
					+ version_name);

			// Copies server settings from zcapp by key name, so their order in the file does not
			// matter and unrecognized keys are skipped.
			if (linkName != null && owner != null && displayName != null
					&& layout != null) {
				Iterator<?> keysIterator = zcappProps1.keySet().iterator();
				while (keysIterator.hasNext()) {
					String key = (String) keysIterator.next();
					String value = zcappProps1.getProperty(key);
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
					}
				}

				String linkName1 = ZOHOCreator.getAppLinkName();
				String owner1 = ZOHOCreator.getAppOwner();
				String displayName1 = ZOHOCreator.getAppDisplayName();
				String layout1 = ZOHOCreator.getLayout();
				// zcapp is reloaded only when the framework reports all four identity values as
				// null after they were set just above.
				if (linkName1 == null && owner1 == null && displayName1 == null
						&& layout1 == null) {
					zcappInpStream = this.getResources().openRawResource(
							R.raw.zcapp);
					Properties zcappProps3 = new Properties();
					try {
						zcappProps3.load(zcappInpStream);
						zcappInpStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					linkName1 = zcappProps3.getProperty("ApplicationName");
					owner1 = zcappProps3.getProperty("ApplicationOwner");
					displayName1 = zcappProps3
							.getProperty("ApplicationDisplayName");
					layout1 = zcappProps3.getProperty("Layout");
					ZOHOCreator.setAppDisplayName(displayName1);
					ZOHOCreator.setAppLinkName(linkName1);
					ZOHOCreator.setAppOwner(owner1);
					ZOHOCreator.setLayout(layout1);
				}

				// Replaces the splash layout inflated at 333 with the start screen, and sets the
				// reload and progress ids only for that layout.
				setContentView(R.layout.zoho_box_start_screen);
				setReloadPageId(R.id.relativeLayoutneterrorsplash);
				setProgressBarId(R.id.relativelayout_splashprogress);

				ProximaNovaTextView tView = (ProximaNovaTextView) findViewById(R.id.splashtextview);
				if (linkName1 != null && owner1 != null && displayName1 != null
						&& layout1 != null) {
					tView.setText(displayName1);
					isIndividualMobileCreatorApp = true;
					ZOHOCreator.setCurrentApplication(owner1, displayName1,
							linkName1);
				}

				SharedPreferences preferences = getSharedPreferences(
						"APP_PREFERENCE", MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("PRODUCT_CODE", Integer.parseInt(product_type));
				editor.putBoolean("IS_INDIVIDUAL_APP_CREATOR_APP",
						isIndividualMobileCreatorApp);
				editor.commit();
				Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					public void run() {
						// Unlike the product-type branch above, this check ignores new_flow.
						if (MobileUtil
								.isIndividualMobileCreatorApp(getContext())) {
							ZCAsyncTask navTask = new ZCAsyncTask(
									SplashScreen.this);
							navTask.execute();
						} else {
							Intent intent = new Intent(SplashScreen.this,
									ZohoBoxDashBoardActivity.class);
							intent.putExtra("notification", isNotification);
							intent.putExtra("RFIDCONTENT", rfidContent);
							startActivity(intent);
							finish();
						}
					}
				}, 300);

			} else {
				// An incomplete identity keeps the splash text visible and falls through to
				// initialTasks after its delay.
				textView.setVisibility(View.VISIBLE);
				initialTasks();
			}
		}
	}

	/**
	 * Uppercases only the first character: "acme x1" becomes "Acme x1", text that already starts
	 * uppercase is returned unchanged, and null or empty input gives "".
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void doInBackground() throws ZCException {
		// This flag is checked and cleared by the last branch of onPostExecute, which cleans up
		// stored files when the flag is no longer set.
		ZOHOCreator.setGettingUserDetails(true);
		boolean isUnsubscribedUser = false;
		if (MobileUtil.isIndividualMobileCreatorApp(getContext())) {
			if (customerportal) {
				SharedPreferences preferences = getSharedPreferences(
						"CUSTOMERPORTAL", MODE_PRIVATE);
				String tpServiceName = preferences.getString("TP_SERVICENAME",
						"");
				// An empty stored service name, which is also the default when none is stored,
				// makes the user lookup use the bundled creator URL instead of the portal URL.
				if (tpServiceName != null && tpServiceName.length() == 0) {
					ZOHOCreator.setCreatorURL(creatorUrl);
				}
			}
			zohoUser = ZOHOCreator
					.getZohoUser((MobileUtil.isNetworkAvailable(getContext())));
			// A null user skips the app load and stats, so onPostExecute sends the user to login.
			if (zohoUser != null) {
				if (MobileUtil.isZohoBoxApp(getContext())) {
					if (customerportal) {
						ZOHOCreator.setCreatorURL(creatorUrl);
					}
				}
				ZOHOCreator.loadSelectedApplication(
						ZOHOCreator.getCurrentApplication(),
						(MobileUtil.isNetworkAvailable(getContext())),
						MobileUtil.isZohoBoxApp(getContext()));
				// A stats failure is caught so it cannot stop navigation.
				try {
					ZOHOCreator.postLoginStats("splash", MobileUtil
							.getPackageInfo(this).versionName, "apk",
							getContext());
				} catch (ZCException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (isAppBoxNewFlow) {
				MobileUtil.setIsFromSplash(true);
				zohoUser = null;
				try {
					// The stored credential is reset before the lookup, so the result reflects a
					// fresh user check.
					ZOHOUser.setUserCredentialNull();
					zohoUser = ZOHOCreator
							.getZohoUser((MobileUtil
									.isNetworkAvailable(getContext())));
				} catch (ZCException zce) {
					// 10: no auth
					if (zce.getType() == 10) {
						zohoUser = null;
					}
					// 2: not subscribed yet
					if (zce.getType() == 2) {
						isUnsubscribedUser = true;
						zohoUser = new ZOHOUser();
					}
					// Only the two handled error types are absorbed here. Any other type
					// propagates out of doInBackground.
					if (zce.getType() != 2 && zce.getType() != 10) {
						throw zce;
					}
				}
				// Decision order: no user leads to login, an unsubscribed user gets an empty
				// placeholder and the dashboard without initial work, and anyone else gets initial
				// work and the dashboard.
				nextActivityClass = ZohoBoxDashBoardActivity.class;

				if (zohoUser == null) {
					nextActivityClass = ZohoCreatorLogin.class;
				} else if (!isUnsubscribedUser) {
					MobileUtil.doInitialWork(this);
				}
			} else if (MobileUtil.isInHouseApp()) {
				// Both the flag and a non-empty token from getAuthTokenFromProvider are needed
				// before logging in.
				if (isFromMcreatorLogin && !authToken.isEmpty()) {
					ZOHOCreator.login(authToken, null, true);
				}
			} else {
				MobileUtil.doInitialWork(this);
				// Opens the first component of the first section that has any components. For
				// sections with 0, 2 and 5 components, the first component of the second section
				// is chosen and stored as current.
				if (ZOHOCreator.getZohoUser(true) != null
						&& MobileUtil.getSlidingDrawerForSections()) {
					List<ZCSection> zcSections = ZOHOCreator
							.getCurrentSectionList();
					ZCComponent comp = null;
					for (int i = 0; i < zcSections.size(); i++) {
						if (zcSections.get(i).getComponents().size() > 0) {
							comp = zcSections.get(i).getComponents().get(0);
							ZOHOCreator.setCurrentComponent(zcSections.get(i)
									.getComponents().get(0));
							break;
						}
					}

					// A component whose type is not one of the four listed leaves the default
					// standalone screen unchanged.
					if (comp == null) {
						// no component to open; keep the current next screen
					} else if (comp.getType().equals("calendar")) {
						nextActivityClass = CalenderActivity.class;
					} else if (comp.getType().equals("view")) {
						nextActivityClass = ViewActivity.class;
					} else if (comp.getType().equals("html")) {
						nextActivityClass = HTMLViewActivity.class;
					} else if (comp.getType().equals("form")) {
						nextActivityClass = FormActivity.class;
					}
				} else if (MobileUtil.isEditSupportUser()) {
					// Reached only when no user was found or sections are not shown in a sliding
					// drawer.
					nextActivityClass = AppNameChangeActivityForEditSupport.class;
				}
			}
		}
	}

	@Override
	public void onPostExecute() {
		MobileUtil.setIsFromSplash(true);
		// Single-app builds go to login when doInBackground found no user, or to the bottom-bar
		// screen carrying the user, flagged as portal when a portal id is set.
		if (MobileUtil.isIndividualMobileCreatorApp(getContext())) {
			Intent intent = null;
			new Intent(this, ZohoCreatorLogin.class);
			if (zohoUser == null) {
				intent = new Intent(this, ZohoCreatorLogin.class);
				if (customerportal) {
					// Switches the framework back to the portal URL that doInBackground may have
					// replaced, before login.
					ZOHOCreator.setCreatorURL(portalUrl);
					intent.putExtra("ISCUSTOMERPORTAL", true);
					intent.putExtra("SELFSIGNUP", selfSignUp);
				}
				intent.putExtra("ISINDIVIDUALMOBILECREATORAPP", true);
			} else {
				intent = new Intent(this, ComponentsInBottomBarActivity.class);
				intent.putExtra("ZOHOUSER", zohoUser);
				if (ZOHOCreator.getPortalValue() != null
						&& ZOHOCreator.getPortalValue().length() > 0) {
					intent.putExtra("ISCUSTOMERPORTAL", true);
				}
			}
			startActivity(intent);
			finish();

		} else {
			if (isAppBoxNewFlow) {
				Intent intent = new Intent(SplashScreen.this, nextActivityClass);
				// Clearing the task with these flags removes the splash from the back stack, so
				// Back does not return here.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putParcelable("ZOHOUSER", zohoUser);
				intent.putExtras(bundle);
				intent.putExtra("notification", isNotification);
				intent.putExtra("RFIDCONTENT", rfidContent);
				startActivity(intent);
				finish();
			} else if (MobileUtil.isZohoBoxApp(this)) {
				ZOHOUser user = null;
				try {
					// A second lookup. Navigation and offline restarts run only when it returns
					// null, while a found user leads to stored files being removed instead.
					user = ZOHOCreator
							.getZohoUser((MobileUtil
									.isNetworkAvailable(getContext())));
				} catch (ZCException e1) {
					e1.printStackTrace();
				}
				if (user == null) {
					// Clearing the flag before retrying with true changes how the framework
					// resolves the user.
					ZOHOCreator.setGettingUserDetails(false);
					try {
						user = ZOHOCreator.getZohoUser(true);
					} catch (ZCException e) {
						e.printStackTrace();
					}

					ZCRecordsDBHelper recordsDBHelper = ZOHOCreator
							.getRecordDBHelper();
					HashMap<String, HashMap<String, String>> offlineVwTableName = recordsDBHelper
							.getDownloadedViewDetails("view_details");
					// Each downloaded view whose STATUS is "0" or "2" is reset to "0" and gets its
					// own restart of the store service, which receives the table and app
					// identifiers.
					if (offlineVwTableName.size() > 0) {
						Iterator<?> iterator = offlineVwTableName.entrySet()
								.iterator();
						while (iterator.hasNext()) {
							Map.Entry<?, ?> pairs = (Map.Entry<?, ?>) iterator
									.next();
							String tableName = (String) pairs.getKey();
							HashMap<String, String> hmap = offlineVwTableName
									.get(tableName);
							String appLinkName = hmap.get("APP_LINK_NAME");
							String appOwner = hmap.get("APP_OWNER");
							String linkName = hmap.get("COMP_LINK_NAME");
							String status = hmap.get("STATUS");
							if (status.equals("0") || status.equals("2")) {
								ZCView zcView = new ZCView(appOwner,
										appLinkName, "view", linkName, linkName);
								MobileUtil.setUserObject("ZCVIEW", zcView);
								recordsDBHelper
										.updateValuesInOfflineViewsDetailTable(
												"view_details", "0", "STATUS",
												tableName);
								Intent intent = new Intent(this,
										StoreRecordsInDBService.class);
								intent.putExtra("RESTART", true);
								intent.putExtra("TABLE_NAME", tableName);
								intent.putExtra("COMP_LINK_NAME", linkName);
								intent.putExtra("APP_LINK_NAME", appLinkName);
								intent.putExtra("APP_OWNER", appOwner);
								startService(intent);
							}
						}
					}

					// Only a still-missing user overrides the screen chosen in doInBackground with
					// the login activity.
					if (user == null) {
						nextActivityClass = ZohoCreatorLogin.class;
					}

					Intent intent = new Intent(SplashScreen.this,
							nextActivityClass);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					// The extras carry the zohoUser field set in doInBackground, not the local
					// user looked up in this method.
					bundle.putParcelable("ZOHOUSER", zohoUser);
					intent.putExtras(bundle);
					intent.putExtra("notification", isNotification);
					intent.putExtra("RFIDCONTENT", rfidContent);
					startActivity(intent);
					finish();
				} else {
					MobileUtil.removeStoredFiles(null, false, this);
				}
			} else if (MobileUtil.isInHouseApp()) {
				// In-house builds pick their first screen after the provider login, without
				// clear-task flags.
				initialMcreatorTasks();
			} else {
				// Depends on the flag set at the start of doInBackground. If it was cleared, only
				// the stored-file cleanup runs.
				if (ZOHOCreator.isGettingUserDetails()) {
					ZOHOCreator.setGettingUserDetails(false);
					ZOHOUser user = null;
					try {
						user = ZOHOCreator.getZohoUser(true);
					} catch (ZCException e) {
						e.printStackTrace();
					}

					ZCRecordsDBHelper recordsDBHelper = ZOHOCreator
							.getRecordDBHelper();
					HashMap<String, HashMap<String, String>> offlineVwTableName = recordsDBHelper
							.getDownloadedViewDetails("view_details");
					if (offlineVwTableName.size() > 0) {
						Iterator<?> iterator = offlineVwTableName.entrySet()
								.iterator();
						while (iterator.hasNext()) {
							Map.Entry<?, ?> pairs = (Map.Entry<?, ?>) iterator
									.next();
							String tableName = (String) pairs.getKey();
							HashMap<String, String> hmap = offlineVwTableName
									.get(tableName);
							String appLinkName = hmap.get("APP_LINK_NAME");
							String appOwner = hmap.get("APP_OWNER");
							String linkName = hmap.get("COMP_LINK_NAME");
							String status = hmap.get("STATUS");
							if (status.equals("0") || status.equals("2")) {
								ZCView zcView = new ZCView(appOwner,
										appLinkName, "view", linkName, linkName);
								MobileUtil.setUserObject("ZCVIEW", zcView);
								recordsDBHelper
										.updateValuesInOfflineViewsDetailTable(
												"view_details", "0", "STATUS",
												tableName);
								Intent intent = new Intent(this,
										StoreRecordsInDBService.class);
								intent.putExtra("RESTART", true);
								intent.putExtra("TABLE_NAME", tableName);
								intent.putExtra("COMP_LINK_NAME", linkName);
								intent.putExtra("APP_LINK_NAME", appLinkName);
								intent.putExtra("APP_OWNER", appOwner);
								startService(intent);
							}
						}
					}

					if (user == null) {
						nextActivityClass = ZohoCreatorLogin.class;
					}

					Intent intent = new Intent(SplashScreen.this,
							nextActivityClass);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					bundle.putParcelable("ZOHOUSER", zohoUser);
					intent.putExtras(bundle);
					intent.putExtra("notification", isNotification);
					intent.putExtra("RFIDCONTENT", rfidContent);
					startActivity(intent);
					finish();
				} else {
					MobileUtil.removeStoredFiles(null, false, this);
				}
			}
		}
	}

	private void getAuthTokenFromProvider() {
		// When no client can be acquired for this authority, the method shows the install prompt
		// instead of querying.
		String URL = "content://com.zoho.mcreator/auth";

		Uri uri = Uri.parse(URL);
		ContentProviderClient yourCR = this.getContentResolver()
				.acquireContentProviderClient(uri);
		Cursor c = null;
		if (yourCR != null) {
			try {
				c = yourCR.query(uri, null, null, null, "authtoken");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Every row is read and the last row's token wins. A null or empty cursor leaves
			// authToken unchanged.
			if (c != null && c.moveToFirst()) {
				do {
					authToken = c.getString(c.getColumnIndex("authtoken"));
				} while (c.moveToNext());
			}
			if (c != null) {
				c.close();
			}
			yourCR.release();
			// Set even when no token was found, so the later login only waits for a non-empty
			// token.
			isFromMcreatorLogin = true;
			// Without a token, the provider's login screen is started for a result with this app's
			// server settings. A successful result calls back into this method through
			// onActivityResult.
			if (authToken.length() == 0) {
				Intent i = new Intent();
				i.putExtra("ISFROMAPP", true);
				i.putExtra("PACKAGENAME", getPackageName());
				i.putExtra("CREATORURL", ZOHOCreator.getCreatorURL());
				i.putExtra("ACCOUNTSURL", ZOHOCreator.getAccountsURL());
				i.putExtra("PREFIX", ZOHOCreator.getPrefix());
				i.setComponent(new ComponentName("com.zoho.mcreator",
						"com.zoho.mcreator.MCreatorLogin"));
				startActivityForResult(i, INHOUSE_APP);
			} else {
				// With a token, the task runs and doInBackground logs in with it.
				ZCAsyncTask asyncTask = new ZCAsyncTask(this);
				asyncTask.execute();
			}
		} else {
			TextView installAppTextView = (TextView) findViewById(R.id.installapptextview);
			Button installAppButton = (Button) findViewById(R.id.installappbutton);
			// Swaps the splash text and progress for the install message and button.
			messageLayout.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			progressbarLayout.setVisibility(View.GONE);
			installAppTextView
					.setText(getResources()
							.getString(
									R.string.authenticator_app_is_required_for_single_sign_on_across_all_zoho_corporation_apps));

			installAppButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Set before copying, so after returning onResume retries the provider once
					// the package is installed.
					isAppInstallation = true;
					InputStream inpStream = getResources().openRawResource(
							R.raw.mcreatorlogin);
					OutputStream fout;
					try {
						fout = new FileOutputStream(new File(getCacheDir(), "mcreatorlogin.apk"));
						// Copies the bundled package into the cache in 5 KB chunks. Any
						// IOException returns early, so the installer is not opened with a partial
						// file.
						byte buffer[] = new byte[5 * 1024];
						int bytesRead;

						try {
							while ((bytesRead = inpStream.read(buffer)) != -1) {
								fout.write(buffer, 0, bytesRead);
							}
							fout.flush();

						} catch (IOException e) {
							e.printStackTrace();
							return;
						} finally {
							fout.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						return;
					} finally {
						try {
							inpStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The package stays in the app's own storage; the installer gets a content uri
					// that it may read.
					intent.setDataAndType(FileProvider.getUriForFile(SplashScreen.this, getPackageName() + ".fileprovider",
							new File(getCacheDir(), "mcreatorlogin.apk")), "application/vnd.android.package-archive");
					// NEW_TASK starts the installer from this listener, and the read grant lets it
					// open the content uri.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(intent);
				}
			});
		}
	}

	private void initialTasks() {
		// Resets the list positions to 0 before the first screen is chosen.
		MobileUtil.setUserObject("GROUPPOSITION", 0);
		MobileUtil.setUserObject("CHILDPOSITION", 0);

		handler = new Handler();

		runnable = new Runnable() {
			public void run() {
				// The class returned by setInitialTask is replaced at once by the standalone
				// choice on the next line.
				nextActivityClass = MobileUtil.setInitialTask(
						SplashScreen.this, nextActivityClass);
				nextActivityClass = MobileUtil
						.getNextActivityForStandAlone(getContext());
				setShowCrouton(true);

				Scanner scan = null;
				String token = null;
				try {
					StringBuilder buf = new StringBuilder();

					// Joins the lines of a file at the filesystem root without separators. When
					// the file is missing, a null token is stored.
					scan = new Scanner(new FileInputStream("/salesforcelogin"));

					// Reading the contents of the file line by line
					while (scan.hasNextLine()) {
						buf.append(scan.nextLine());
					}
					token = buf.toString();
				} catch (FileNotFoundException e) {
					// no Salesforce login file; token stays null
				} finally {
					if (scan != null) {
						scan.close();
					}
				}
				MobileUtil.setSalesForceAuthtoken(token);
				// In-house builds sign in with the companion app's token first.
				if (MobileUtil.isInHouseApp()) {
					getAuthTokenFromProvider();
					return;
				}
				// Kept in navForInitialTask so onBackPressed can cancel this task.
				navTask = new ZCAsyncTask(SplashScreen.this);
				navForInitialTask = navTask;
				setShowCrouton(true);
				navTask.execute();
				boolean cancel = cancelTask && navTask != null;
				if (cancel) {
					navTask.cancel(true);
				}
			}
		};

		handlerForInitialTask = handler;
		runnableForInitialTask = runnable;
		// The one-second delay gives onBackPressed time to remove this runnable before any auth or
		// network work begins.
		handler.postDelayed(runnable, 1000);
	}

	/* Opens the first screen of the app after the in-house login */
	private void initialMcreatorTasks() {
		// This local shadows the field, starts from the standalone screen, and applies the same
		// first-component rule as doInBackground.
		Class<?> nextActivityClass = MobileUtil
				.getNextActivityForStandAlone(getContext());
		if (MobileUtil.getSlidingDrawerForSections()) {
			List<ZCSection> zcSections = ZOHOCreator.getCurrentSectionList();
			ZCComponent comp = null;
			for (int i = 0; i < zcSections.size(); i++) {
				if (zcSections.get(i).getComponents().size() > 0) {
					comp = zcSections.get(i).getComponents().get(0);
					ZOHOCreator.setCurrentComponent(zcSections.get(i)
							.getComponents().get(0));

					break;
				}
			}

			if (comp == null) {
				// no component to open; keep the current next screen
			} else if (comp.getType().equals("calendar")) {
				nextActivityClass = CalenderActivity.class;
			} else if (comp.getType().equals("view")) {
				nextActivityClass = ViewActivity.class;
			} else if (comp.getType().equals("html")) {
				nextActivityClass = HTMLViewActivity.class;
			} else if (comp.getType().equals("form")) {
				nextActivityClass = FormActivity.class;
			}
		}
		Intent splashIntent = new Intent(SplashScreen.this, nextActivityClass);
		splashIntent.putExtra("notification", isNotification);
		splashIntent.putExtra("RFIDCONTENT", rfidContent);
		startActivity(splashIntent);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case INHOUSE_APP:
			// A successful login shows the large spinner and queries the provider again. Any other
			// result closes the splash.
			if (resultCode == RESULT_OK) {
				largeProgressBar.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
				progressbarLayout.setVisibility(View.GONE);
				messageLayout.setVisibility(View.GONE);
				isOnActivityResult = true;
				getAuthTokenFromProvider();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the system configuration when the app's own configuration has drifted from it.
		if (MobileUtil.isAppConfigurationDifferentFromSystem(this)) {
			onConfigurationChanged(Resources.getSystem().getConfiguration());
		}
		// Scans installed applications for the provider's package by name.
		List<ApplicationInfo> list = getPackageManager()
				.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo appPackage : list) {

			if (appPackage.packageName.equals("com.zoho.mcreator")) {
				authAppToBeInstalled = true;
				break;
			}
		}
		// Retries the provider only for in-house builds, after the install button was used, and
		// not when a login result already did so.
		if ((authAppToBeInstalled && MobileUtil.isInHouseApp())
				&& (!isOnActivityResult && isAppInstallation)) {
			largeProgressBar.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			progressbarLayout.setVisibility(View.GONE);
			messageLayout.setVisibility(View.GONE);
			getAuthTokenFromProvider();
		}
	}

	@Override
	public void onBackPressed() {
		// Removes the delayed initial runnable and cancels its task before the default back
		// handling finishes the activity.
		if (handlerForInitialTask != null) {
			handlerForInitialTask.removeCallbacks(runnableForInitialTask);
		}
		if (navForInitialTask != null) {
			navForInitialTask.cancel(true);
		}

		super.onBackPressed();
	}

	@Override
	public void setProgressBarId(int id) {
		progressBarId = id;
	}

	@Override
	public int getProgressBarId() {
		return progressBarId;
	}

	@Override
	public void setReloadPageId(int id) {
		reloadPageId = id;
	}

	@Override
	public int getReloadPageId() {
		return reloadPageId;
	}

	/**
	 * A no-op, so getShowCrouton always returns false regardless of the setShowCrouton calls in
	 * initialTasks.
	 */
	@Override
	public void setShowCrouton(boolean isShowCrouton) {
	}

	@Override
	public boolean getShowCrouton() {
		return false;
	}

	/**
	 * Package-level access to the user that doInBackground resolves and onPostExecute forwards.
	 */
	void setZOHOUser(ZOHOUser user) {
		this.zohoUser = user;
	}

	ZOHOUser getZOHOUser() {
		return this.zohoUser;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// onResume also calls this with the system configuration, so display metrics follow both
		// real and detected configuration changes.
		super.onConfigurationChanged(newConfig);
		MobileUtil.changeDisplayMetricsForConfiguration(this, newConfig);
	}

}
