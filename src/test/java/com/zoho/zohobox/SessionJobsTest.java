/*
 * Drives session-level flows of the app under Robolectric against the test server: a hidden
 * settings dialog that points the app at another server, portal, in-house and stand-alone builds,
 * sign-in after an invalid ticket, sign-out, edit-support app selection, resumed report downloads
 * and push notifications. Build variants come from ShadowBuildSettings, which serves the text in
 * its static SETTINGS map in place of res/raw/zc and res/raw/zcapp. The helpers buildOfProductType
 * and portalBuild fill that map before launch, and forgetBuildSettings empties it after each test
 * and reruns MobileUtil.setInitialTask. CompanionProvider plays the companion sign-in app's
 * provider, and a query returns its static token. Each test seeds state such as a stored token,
 * shared preferences or database rows, then drives activities and dialogs and asserts on the next
 * activity, the stored data and whether the server still accepts the token.
 */
package com.zoho.zohobox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Session jobs: settings dialog, portal, companion-app sign-in, invalid ticket, sign out, edit support, downloads, push. */
@Config(shadows = SessionJobsTest.ShadowBuildSettings.class)
public class SessionJobsTest extends AppTestBase {

	/**
	 * The build's settings files res/raw/zc and res/raw/zcapp as another build of the app has them
	 * (the AppBox, in-house and portal builds differ from this one only there).
	 */
	@Implements(Resources.class)
	public static class ShadowBuildSettings extends ShadowResources {
		/**
		 * Maps a raw resource id to file text. It is static, so it is shared by every shadow
		 * instance and stays filled for the whole test until forgetBuildSettings clears it; while
		 * it is empty every raw resource comes from the real build.
		 */
		static final Map<Integer, String> SETTINGS = new HashMap<Integer, String>();

		/**
		 * The shadowed Resources, needed to call through to the real implementation for ids that
		 * are not mapped.
		 */
		@RealObject
		Resources resources;

		/**
		 * Replaces openRawResource. A mapped id yields its text as ISO-8859-1 bytes, one byte for
		 * each char below 256; any other id goes to the real resource.
		 */
		@Implementation
		protected InputStream openRawResource(int id) {
			String text = SETTINGS.get(id);
			if (text != null) {
				return new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1));
			}
			// The @Direct reflector call reaches the original method rather than this shadow,
			// which would otherwise call itself without end.
			return reflector(ResourcesReflector.class, resources).openRawResource(id);
		}

		@ForType(Resources.class)
		interface ResourcesReflector {
			@Direct
			InputStream openRawResource(int id);
		}
	}

	/** The companion sign-in app's token provider (content://com.zoho.mcreator/auth). */
	public static class CompanionProvider extends ContentProvider {
		/**
		 * The token that query hands out. It is static so tests can set it before and after the
		 * simulated sign-in without a reference to the provider instance that Robolectric creates.
		 */
		static String token = "";

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// One column, authtoken, and always exactly one row, whatever the uri or selection. An
			// empty token still gives a row holding an empty string.
			MatrixCursor cursor = new MatrixCursor(new String[] { "authtoken" });
			cursor.addRow(new Object[] { token });
			return cursor;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			// Acts as a sign-out in the companion app: the token is emptied and one deleted row is
			// reported, whatever the arguments.
			token = "";
			return 1;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** Back to this build's settings (SplashScreen's MobileUtil.setInitialTask keeps the build kind in memory). */
	@After
	public void forgetBuildSettings() {
		// The reset is skipped when no test mapped anything. After clearing, setInitialTask gets a
		// plain set-up Activity and null, so the next test starts from this build's real settings.
		if (!ShadowBuildSettings.SETTINGS.isEmpty()) {
			ShadowBuildSettings.SETTINGS.clear();
			MobileUtil.setInitialTask(Robolectric.buildActivity(Activity.class).setup().get(), null);
		}
	}

	/**
	 * A new MobileUserStorage over the application context on each call, used to seed and read the
	 * stored auth token.
	 */
	private static MobileUserStorage storage() {
		return new MobileUserStorage(context());
	}

	private static void setText(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/**
	 * The custom message dialog's positive container on the most recent dialog, clicked to confirm
	 * sign-out prompts.
	 */
	private static View positiveButtonOfLatestDialog() {
		return ShadowDialog.getLatestDialog().findViewById(R.id.containerpositivebtnDialogMessage);
	}

	/** Whether the server still takes the token. */
	private static boolean isValid(String token) throws Exception {
		// Only a 200 from GET /api/user counts as accepted; any other status, such as after revoke
		// or sign-out, means invalid.
		return serverRequest("GET", "/api/user", token, null).getResponseCode() == 200;
	}

	@Test
	public void settingsDialogPointsTheAppAtAServerAndAStandAloneApplication() {
		Activity login = follow(launch());
		View extraView = login.findViewById(R.id.extraView);
		// The test relies on five taps on extraView to open the hidden settings dialog.
		for (int i = 0; i < 5; i++) {
			extraView.performClick();
		}
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Idling the main looper lets the dialog finish showing, so its views exist before they
		// are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The root view is reached through the spinner so every field of the form can be found
		// from one view.
		View form = dialog.findViewById(R.id.spinnerStartUp).getRootView();
		// The creator and accounts URLs both point at the test server.
		setText(form, R.id.editTextCreatorURL, server.getUrl());
		setText(form, R.id.editTextAccountsURL, server.getUrl());
		setText(form, R.id.editTextServiceName, "ZohoCreator");
		((CheckBox) form.findViewById(R.id.checkBoxStandAlone)).setChecked(true);
		// With stand-alone checked, the owner alice and link name sales pick the single
		// application the app should open.
		setText(form, R.id.editTextAppOwner, "alice");
		setText(form, R.id.editTextAppLnkName, "sales");
		setText(form, R.id.editTextAppDispName, "Sales");
		// The positive button saves the settings; idling lets the activity start that follows be
		// recorded.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Under the new settings the app comes back to the sign-in screen. After alice signs in,
		// the Sales section list is reached directly with no application list, as the asserted
		// class shows.
		Activity again = follow(next(login));
		assertEquals(ZohoCreatorLogin.class, again.getClass());
		signIn(again, "alice", "alice123");
		Activity sections = next(again);

		assertEquals(SectionListActivity.class, sections.getClass());
		assertTrue(texts(sections).toString(), texts(sections).containsAll(List.of("Sales", "Customers", "Customer Card")));
	}

	/** Another kind of build (product type 2: AppBox, 3: in-house) of the app, on this server. */
	static void buildOfProductType(int productType) {
		// Minimal zc settings: product type, both URLs at the test server, service name, an empty
		// prefix, production and scope. For example, productType 3 gives product_type=3 as the
		// first line.
		ShadowBuildSettings.SETTINGS.put(R.raw.zc, "product_type=" + productType + "\nnew_flow=false\nCreatorURL=" + server.getUrl()
				+ "\nAccountsURL=" + server.getUrl() + "\nServiceName=ZohoCreator\nprefix=\nproduction=true\nscope=creatorapi\n");
	}

	/** A single-app AppBox build of the task manager for its customer portal (open to sign-up). */
	private static void portalBuild() {
		// Type 2 plus a zcapp file that fixes the application, its owner, layout 2, the portal id
		// and URL, and enables self sign-up so the sign-up control is offered.
		buildOfProductType(2);
		ShadowBuildSettings.SETTINGS.put(R.raw.zcapp, "ApplicationName=task-manager\nApplicationOwner=alice\nApplicationDisplayName=Task Manager\nLayout=2\n"
				+ "portalid=tasks-portal\nportalurl=" + server.getUrl() + "\nselfSignUp=true\n");
	}

	@Test
	public void portalCustomerSignsUpAndSignsIn() throws Exception {
		portalBuild();
		Activity login = follow(launch());
		WebView page = (WebView) login.findViewById(R.id.login_view_portal);
		// The portal WebView must have loaded the accounts sign-in page with portal=tasks-portal.
		String signInUrl = shadowOf(page).getLastLoadedUrl();
		assertTrue(signInUrl, signInUrl.startsWith(server.getUrl() + "/accounts/signin?portal=tasks-portal"));
		// Robolectric's WebView fetches nothing, so the page load is finished by hand through the
		// app's WebViewClient.
		shadowOf(page).getWebViewClient().onPageFinished(page, signInUrl);

		login.findViewById(R.id.portal_sign_up).performClick();
		Activity signUp = next(login);
		WebView signUpPage = (WebView) signUp.findViewById(R.id.portal_sign_up_view);
		assertTrue(shadowOf(signUpPage).getLastLoadedUrl().startsWith(server.getUrl() + "/accounts/signup?portal=tasks-portal"));
		// The sign-up form is posted straight to the server with redirects off, so the 302 can be
		// checked as proof that dave's account was made.
		HttpURLConnection form = (HttpURLConnection) new URL(server.getUrl() + "/accounts/signup").openConnection();
		form.setInstanceFollowRedirects(false);
		form.setRequestMethod("POST");
		form.setDoOutput(true);
		form.getOutputStream().write("portal=tasks-portal&username=dave&displayName=Dave&email=dave%40example.com&password=dave123"
				.getBytes(StandardCharsets.UTF_8));
		assertEquals(302, form.getResponseCode());
		signUp.finish();

		signIn(login, "dave", "dave123");
		// The portal's sign-in page returns to the portal.
		shadowOf(page).getWebViewClient().onPageStarted(page, server.getUrl(), null);
		// Lets the sign-in's background work and screen changes complete before the next activity
		// is read.
		settle(login);

		Activity home = next(login);
		assertEquals(ComponentsInBottomBarActivity.class, home.getClass());
		// The home screen receives dave as its user, the portal flag AUTHGEN is set, and push
		// registration is recorded in the Login preferences.
		assertEquals("dave", ((ZOHOUser) home.getIntent().getParcelableExtra("ZOHOUSER")).getLoginName());
		assertTrue(context().getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE).getBoolean("AUTHGEN", false));
		assertTrue(context().getSharedPreferences("Login", Context.MODE_PRIVATE).getBoolean("gcmRegistered", false));
	}

	@Test
	public void inHouseBuildSignsInWithTheCompanionAppsToken() {
		buildOfProductType(3);
		// With an empty token the splash hands off to the companion login; the provider is
		// registered under the authority com.zoho.mcreator.
		CompanionProvider.token = "";
		Robolectric.setupContentProvider(CompanionProvider.class, "com.zoho.mcreator");

		SplashScreen splash = (SplashScreen) launch();
		// The companion login is started for a result, carrying ISFROMAPP, this package name and
		// the server URL.
		Intent companion = shadowOf(splash).getNextStartedActivityForResult().intent;
		assertEquals("com.zoho.mcreator.MCreatorLogin", companion.getComponent().getClassName());
		assertTrue(companion.getBooleanExtra("ISFROMAPP", false));
		assertEquals("com.zoho.zohobox", companion.getStringExtra("PACKAGENAME"));
		assertEquals(server.getUrl(), companion.getStringExtra("CREATORURL"));

		// The companion app signs the user in and keeps the token in its provider.
		CompanionProvider.token = tokenOf("alice", "alice123");
		// Request code 1 and RESULT_OK with no data. The token the provider now returns must end
		// up in the app's storage and lead to the application list.
		splash.onActivityResult(1, Activity.RESULT_OK, null);
		settle(splash);
		Activity apps = next(splash);

		assertEquals(AppListActivity.class, apps.getClass());
		assertTrue(texts(apps).containsAll(List.of("Task Manager", "Sales")));
		assertEquals(CompanionProvider.token, storage().loadAuthToken());
	}

	@Test
	public void inHouseBuildWithoutCompanionAppOffersItsInstallation() throws Exception {
		// No provider is registered in this test, so the splash shows the notice that the
		// authenticator app is required.
		buildOfProductType(3);

		Activity splash = launch();
		assertTrue(texts(splash).toString(), texts(splash).contains(
				context().getString(R.string.authenticator_app_is_required_for_single_sign_on_across_all_zoho_corporation_apps)));
		// The package is kept in the app's own storage; the installer may read it through the uri.
		splash.findViewById(R.id.installappbutton).performClick();

		// The install intent views a content uri typed as an Android package and grants read
		// access to it.
		Intent install = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The bytes served through the uri must equal the bundled raw resource mcreatorlogin byte
		// for byte.
		try (InputStream sent = context().getContentResolver().openInputStream(install.getData());
				InputStream apk = context().getResources().openRawResource(R.raw.mcreatorlogin)) {
			assertArrayEquals(apk.readAllBytes(), sent.readAllBytes());
		}
	}

	/**
	 * Alice opened Sales and its customers; then her ticket turned invalid while she refreshed the
	 * list of applications: the sign-in screen for an invalid ticket is shown.
	 */
	private Activity invalidTicketSignIn() throws Exception {
		// Opening Sales caches its section list as sections_alice_salesList.xml, and opening
		// Customers Sheet records it among the accessed components; keepsAlicesData checks both.
		String token = tokenOf("alice", "alice123");
		storage().saveAuthToken(token);
		Activity apps = follow(launch());
		ApplicationsJobsTest.tapRow(apps, R.id.app_list_view, "Sales");
		Activity sections = next(apps);
		ApplicationsJobsTest.tapRow(sections, R.id.section_listheader, "Customers Sheet");
		// Revoking only after the screens are open, then refreshing, makes the refresh meet the
		// invalid ticket.
		revoke(token);
		((AppListActivity) apps).onRefreshStarted(null);
		settle(apps);
		Activity login = next(apps);
		// This flag on the sign-in intent marks the invalid-ticket case.
		assertTrue(login.getIntent().getBooleanExtra("IS_INVALID_TICKET_LOGOUT", false));
		return login;
	}

	/**
	 * True only when both the cached section file and the Customers_Sheet entry remain; if either
	 * is missing, the data counts as dropped.
	 */
	private static boolean keepsAlicesData() {
		return new File(context().getFilesDir(), "sections_alice_salesList.xml").exists()
				&& context().getSharedPreferences("ACCESSED_COMPONENTS", Context.MODE_PRIVATE).getString("COMPONENTS", "").contains("Customers_Sheet");
	}

	@Test
	public void invalidTicketSignInOfAnotherUserDropsTheFormerUsersData() throws Exception {
		Activity login = invalidTicketSignIn();
		assertTrue(keepsAlicesData());

		// A different user signing in on the invalid-ticket screen must clear alice's cached data.
		signIn(login, "carol", "carol123");

		Activity apps = next(login);
		assertEquals(AppListActivity.class, apps.getClass());
		assertFalse(keepsAlicesData());
	}

	@Test
	public void invalidTicketSignInOfTheSameUserKeepsHerData() throws Exception {
		Activity login = invalidTicketSignIn();

		// The same user signing in again keeps the cache.
		signIn(login, "alice", "alice123");

		assertEquals(AppListActivity.class, next(login).getClass());
		assertTrue(keepsAlicesData());
	}

	@Test
	public void signOutFromStandAloneApplicationRevokesTheTokenAndDropsItsData() throws Exception {
		String token = tokenOf("alice", "alice123");
		storage().saveAuthToken(token);
		// URL_REQUIREMENTS with link name, owner and display name makes launch open Sales directly
		// as a stand-alone application.
		context().getSharedPreferences("URL_REQUIREMENTS", Context.MODE_PRIVATE).edit()
				.putString("APPLINKNAME", "sales").putString("APPOWNER", "alice").putString("APPDISPNAME", "Sales").commit();
		Activity sections = follow(launch());
		assertEquals(SectionListActivity.class, sections.getClass());
		assertTrue(new File(context().getFilesDir(), "sections_alice_salesList.xml").exists());

		// Log out from the stand-alone menu, then confirm in the dialog.
		shadowOf(sections).clickMenuItem(R.id.action_log_out_standalone);
		positiveButtonOfLatestDialog().performClick();
		settle(sections);

		assertEquals(ZohoCreatorLogin.class, next(sections).getClass());
		// After sign-out no token is stored, the server rejects the old token, and the cached
		// section file is gone.
		assertNull(storage().loadAuthToken());
		assertFalse(isValid(token));
		assertFalse(new File(context().getFilesDir(), "sections_alice_salesList.xml").exists());
	}

	@Test
	public void signOutFromAppSettingsOfAnApplicationBuild() throws Exception {
		String token = tokenOf("alice", "alice123");
		storage().saveAuthToken(token);
		// IS_INDIVIDUAL_APP_CREATOR_APP marks an application build. setAppStarted(true) is set
		// before AppOptionsActivity is started directly, without the splash.
		context().getSharedPreferences("APP_PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("IS_INDIVIDUAL_APP_CREATOR_APP", true).commit();
		MobileUtil.setAppStarted(true);
		Activity settings = start(new Intent(context(), AppOptionsActivity.class));

		// Sign out is picked by its text from the more popup.
		ApplicationsJobsTest.tapRow(settings, R.id.action_more_popup_window, context().getString(R.string.sign_out));
		positiveButtonOfLatestDialog().performClick();
		settle(settings);

		Activity login = next(settings);
		assertEquals(ZohoCreatorLogin.class, login.getClass());
		// The sign-in screen carries ISINDIVIDUALMOBILECREATORAPP for the application build.
		assertTrue(login.getIntent().getBooleanExtra("ISINDIVIDUALMOBILECREATORAPP", false));
		assertFalse(isValid(token));
	}

	@Test
	public void editSupportUserOpensAnyApplicationByOwnerAndLinkNameOrByURL() {
		// sam's token leads to the edit-support chooser instead of an application list.
		storage().saveAuthToken(tokenOf("sam", "sam123"));
		Activity choose = follow(launch());
		assertEquals(AppNameChangeActivityForEditSupport.class, choose.getClass());

		// The owner alice and link name sales lead to the Sales section list.
		setText(choose.getWindow().getDecorView(), R.id.editTextAppOwnerNameEditSupport, "alice");
		setText(choose.getWindow().getDecorView(), R.id.editTextLnkNameEditSupport, "sales");
		choose.findViewById(R.id.buttonProceed).performClick();

		Activity sections = next(choose);
		assertEquals(SectionListActivity.class, sections.getClass());
		assertTrue(texts(sections).toString(), texts(sections).containsAll(List.of("Customers", "Customer Card")));

		((CheckBox) choose.findViewById(R.id.checkBoxURL)).setChecked(true);
		// With the URL checkbox on, the URL names alice's task-manager, whose Tasks and Add Task
		// sections are expected two activity starts away from the chooser.
		setText(choose.getWindow().getDecorView(), R.id.editTextEnterURL, "https://creator.zoho.com/alice/task-manager");
		choose.findViewById(R.id.buttonProceed).performClick();
		Activity linked = next(next(choose));
		assertTrue(texts(linked).toString(), texts(linked).containsAll(List.of("Tasks", "Add Task")));
	}

	private static String status(String tableName) {
		// STATUS of one table's row in view_details; "1" marks a finished download.
		return ZOHOCreator.getRecordDBHelper().getDownloadedViewDetails("view_details").get(tableName).get("STATUS");
	}

	@Test
	public void startResumesInterruptedReportDownloads() throws Exception {
		String token = tokenOf("alice", "alice123");
		storage().saveAuthToken(token);
		ZCApplication app = new ZCApplication("alice", "Task Manager", "task-manager", false, null);
		// A download of All Tasks was cut off (its row stays at status 0); Open Tasks is complete.
		RecordsDBHelper db = new RecordsDBHelper(context());
		// The helper is set on ZOHOCreator so that the app reads and writes the same database.
		ZOHOCreator.setRecordsDBHelper(db);
		db.insertViewDetails("zc_alice_task-manager_All_Tasks",
				ZOHOCreator.getView(new ZCComponent("alice", "task-manager", "view", "All Tasks", "All_Tasks", 0), true, false), app);
		db.insertViewDetails("zc_alice_task-manager_Open_Tasks",
				ZOHOCreator.getView(new ZCComponent("alice", "task-manager", "view", "Open Tasks", "Open_Tasks", 0), true, false), app);
		// Only Open Tasks is marked complete; All Tasks keeps status 0.
		db.updateValuesInOfflineViewsDetailTable("view_details", "1", "STATUS", "zc_alice_task-manager_Open_Tasks");
		// The app starts again.
		ZOHOCreator.logout(false);
		// The token is saved again after logout so the relaunch starts signed in.
		storage().saveAuthToken(token);

		launch();

		// Exactly one service start is expected: a restart of StoreRecordsInDBService for
		// All_Tasks. The complete Open Tasks is not resumed.
		Intent download = shadowOf((Application) context()).getNextStartedService();
		assertEquals(StoreRecordsInDBService.class.getName(), download.getComponent().getClassName());
		assertTrue(download.getBooleanExtra("RESTART", false));
		assertEquals("zc_alice_task-manager_All_Tasks", download.getStringExtra("TABLE_NAME"));
		assertEquals("All_Tasks", download.getStringExtra("COMP_LINK_NAME"));
		assertNull(shadowOf((Application) context()).getNextStartedService());

		// The service is run by hand with start id 1. Its work finishes off the test thread, so
		// the status is polled every 20 ms for up to 20 seconds.
		Robolectric.buildService(StoreRecordsInDBService.class, download).create().startCommand(0, 1);
		long deadline = System.currentTimeMillis() + 20000;
		while (!"1".equals(status("zc_alice_task-manager_All_Tasks")) && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		assertEquals("1", status("zc_alice_task-manager_All_Tasks"));
		// The All Tasks table must hold all 45 records after the resumed download.
		try (Cursor rows = SQLiteDatabase.openDatabase(context().getDatabasePath("zohocreator").getPath(), null, SQLiteDatabase.OPEN_READONLY).rawQuery("SELECT COUNT(*) FROM [zc_alice_task-manager_All_Tasks]", null)) {
			rows.moveToFirst();
			assertEquals(45, rows.getInt(0));
		}
	}

	/** The notifications shown once the message's background work is done (the screen has settled). */
	private List<Notification> notificationsShown(Activity shown) {
		settle(shown);
		return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void pushMessageOfARecordShowsANotificationThatOpensTheRecord() throws Exception {
		// After sign-in the delegate reports push registration, and a regId is stored.
		Activity login = follow(launch());
		signIn(login, "alice", "alice123");
		Activity apps = next(login);
		ZCreatorDelegate delegate = (ZCreatorDelegate) context();
		assertTrue(delegate.isGCMRegistered());
		assertNotNull(context().getSharedPreferences("Login", Context.MODE_PRIVATE).getString("regId", null));

		// The message has an rfid, bold markup in msg and the app name in addInfo.
		delegate.getGCMNotification().onMessageReceived(new Intent().putExtra("rfid", "rf1001")
				.putExtra("msg", "Task <b>Call the bank</b> is due").putExtra("addInfo", "Task Manager"));

		List<Notification> shown = notificationsShown(apps);
		assertEquals(1, shown.size());
		assertEquals("Task Manager", shadowOf(shown.get(0)).getContentTitle());
		// The markup is stripped from the content text, leaving "Task Call the bank is due".
		assertEquals("Task Call the bank is due", shadowOf(shown.get(0)).getContentText());
		// The tap opens RecordsSummaryActivity for record 1001 of All_Tasks, which is rf1001
		// without its rf prefix, in task-manager with theme colour 2, and it keeps the raw rfid.
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(RecordsSummaryActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("All_Tasks", open.getStringExtra("VIEW_LINK_NAME"));
		assertEquals("1001", open.getStringExtra("RECORD_ID"));
		assertEquals("task-manager", open.getStringExtra("APP_LINK_NAME"));
		assertEquals(2, open.getIntExtra("themeColor", 0));
		assertTrue(open.getBooleanExtra("notification", false));
		assertEquals("rf1001", open.getStringExtra("RFIDCONTENT"));
	}

	@Test
	public void pushMessagesWithoutRecordOrOfSignOutShowNothing() throws Exception {
		storage().saveAuthToken(tokenOf("alice", "alice123"));
		Activity apps = follow(launch());
		ZCreatorDelegate delegate = (ZCreatorDelegate) context();

		// Neither a message without an rfid nor one carrying the sign-out text may post any
		// notification.
		delegate.getGCMNotification().onMessageReceived(new Intent().putExtra("msg", "Hello").putExtra("addInfo", "Task Manager"));
		delegate.getGCMNotification().onMessageReceived(new Intent().putExtra("rfid", "rf1001")
				.putExtra("msg", "You have been logged out").putExtra("addInfo", "Task Manager"));

		assertTrue(notificationsShown(apps).isEmpty());
	}
}
