/*
 * Robolectric tests that drive the app's list of applications, the AppBox dashboard, the section
 * list and its deep links against the test server, checking what each screen shows and which
 * screen it starts. The helpers `rows`, `collect`, `tapRow` and `type` read and work the lists the
 * way a user sees them: only laid-out, visible rows count, and every tap or typed query is
 * followed by idling the main looper so posted work has run before the next assertion.
 * `ShadowBuildSettings.SETTINGS` is static state shared with other test classes; a test that
 * changes it relies on `forgetBuildSettings` to undo it after the test.
 */
package com.zoho.zohobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZOHOCreator;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Applications, sections and links: app list, AppBox, section list, components, deep links. */
@Config(shadows = SessionJobsTest.ShadowBuildSettings.class)
public class ApplicationsJobsTest extends AppTestBase {

	/**
	 * Runs after every test but acts only when a test put build settings in place, as the AppBox
	 * test does. It then clears them and resets the initial task through a freshly set-up
	 * activity, so later tests start with the default settings.
	 */
	@After
	public void forgetBuildSettings() {
		if (!SessionJobsTest.ShadowBuildSettings.SETTINGS.isEmpty()) {
			SessionJobsTest.ShadowBuildSettings.SETTINGS.clear();
			MobileUtil.setInitialTask(Robolectric.buildActivity(Activity.class).setup().get(), null);
		}
	}

	/** The list of applications of a signed-in user, as the app opens it. */
	private Activity applicationsOf(String user, String password) {
		new MobileUserStorage(context()).saveAuthToken(tokenOf(user, password));
		Activity apps = follow(launch());
		assertEquals(AppListActivity.class, apps.getClass());
		return apps;
	}

	/** The texts of each shown row of the list. */
	static List<List<String>> rows(Activity activity, int listId) {
		// Reads only children the list has laid out, so rows scrolled out of view are absent and
		// index i is relative to the first visible position.
		ListView list = (ListView) activity.findViewById(listId);
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> texts = new ArrayList<String>();
			collect(list.getChildAt(i), texts);
			rows.add(texts);
		}
		return rows;
	}

	/**
	 * Walks depth first, so texts keep screen order; any view that is INVISIBLE or GONE hides its
	 * whole subtree, and empty TextViews are skipped.
	 */
	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	static void tapRow(Activity activity, int listId, String text) {
		ListView list = (ListView) activity.findViewById(listId);
		List<List<String>> rows = rows(activity, listId);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				// The adapter position is the first visible position plus the child index; the
				// first row containing the text wins.
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				// Idling lets the click's posted work, such as starting the next activity, run
				// before the caller checks the result.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Listing the shown rows in the failure message shows what the screen held when no row
		// matched.
		throw new AssertionError("no row " + text + " in " + rows);
	}

	private static void type(Activity activity, String text) {
		((EditText) activity.findViewById(R.id.edittextSearch)).setText(text);
		// Idling lets the search filter apply before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Task Manager's sections, opened from the list of applications. */
	private Activity taskManagerSections() {
		Activity apps = applicationsOf("alice", "alice123");
		tapRow(apps, R.id.app_list_view, "Task Manager");
		Activity sections = next(apps);
		assertEquals(SectionListActivity.class, sections.getClass());
		return sections;
	}

	@Test
	public void applicationListIsSearchedAndOpensTheTappedApplication() {
		Activity apps = applicationsOf("alice", "alice123");
		assertTrue(texts(apps).containsAll(List.of("Task Manager", "Sales", "Field Inspections")));

		type(apps, "SAL");
		assertEquals(1, rows(apps, R.id.app_list_view).size() - 1);
		assertTrue(texts(apps).containsAll(List.of("Sales", "\"SAL\"")));
		assertFalse(texts(apps).contains("Task Manager"));

		tapRow(apps, R.id.app_list_view, "Sales");
		Intent open = shadowOf(apps).getNextStartedActivity();
		assertEquals(SectionListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("sales", ((ZCApplication) open.getParcelableExtra("ZCAPPLICATION")).getAppLinkName());
		assertTrue(open.getBooleanExtra("ISFROMAPPLISTACTIVITY", false));
	}

	@Test
	public void sharedApplicationsShowTheirOwnerAndARefreshShowsNewShares() throws Exception {
		Activity mine = applicationsOf("carol", "carol123");
		// Carol owns no application: one row is shown, yet the empty-list view is visible.
		assertTrue(rows(mine, R.id.app_list_view).toString(), rows(mine, R.id.app_list_view).size() == 1);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.app_list_empty).getVisibility());

		mine.findViewById(R.id.app_list_menu_shared_apps).performClick();
		Activity shared = next(mine);
		List<List<String>> rows = rows(shared, R.id.app_list_view);
		assertEquals(2, rows.size());
		// Row 1 of the shared list must name both the application and its owner.
		assertTrue(rows.get(1).toString(), rows.get(1).contains("Field Inspections") && rows.get(1).toString().contains("alice"));

		// Alice shares Sales with Carol on the server; the refresh below must pick up this new
		// share without restarting the screen.
		assertEquals(200, serverRequest("POST", "/api/alice/sales/share", tokenOf("alice", "alice123"), "email=carol%40example.com").getResponseCode());
		((AppListActivity) shared).onRefreshStarted(null);
		settle(shared);

		assertTrue(texts(shared).containsAll(List.of("Field Inspections", "Sales")));
	}

	@Test
	public void appBoxInstallsOpensAndUninstallsApplications() {
		// Sets the build settings for this test; forgetBuildSettings clears them afterwards.
		SessionJobsTest.buildOfProductType(2);
		// The app starts after an update from version 1, whose database holds a report cache of
		// Sales, named owner first.
		try (SQLiteDatabase old = SQLiteDatabase.openDatabase(context().getDatabasePath("zohocreator").getPath(), null, 0)) {
			old.execSQL("CREATE TABLE [zc_alice_sales_All_Orders_cache](REC_ID text PRIMARY KEY)");
			old.setVersion(1);
		}
		((ZCreatorDelegate) context()).onCreate();
		Activity login = follow(launch());
		signIn(login, "alice", "alice123");
		Activity dashboard = next(login);
		assertEquals(ZohoBoxDashBoardActivity.class, dashboard.getClass());
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.dashboard_no_apps).getVisibility());

		shadowOf(dashboard).clickMenuItem(1);
		int requestCode = shadowOf(dashboard).peekNextStartedActivityForResult().requestCode;
		Activity available = next(dashboard);
		assertTrue(rows(available, R.id.available_apps_list).toString(), rows(available, R.id.available_apps_list).get(1).containsAll(List.of("Sales", "INSTALL")));
		tapRow(available, R.id.available_apps_list, "Sales");
		// After the first tap installs Sales, its row offers OPEN, and the second tap finishes the
		// screen with a result.
		assertTrue(rows(available, R.id.available_apps_list).get(1).contains("OPEN"));
		tapRow(available, R.id.available_apps_list, "Sales");
		assertTrue(available.isFinishing());

		((ZohoBoxDashBoardActivity) dashboard).onActivityResult(requestCode, shadowOf(available).getResultCode(), shadowOf(available).getResultIntent());
		settle(dashboard);
		Intent open = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(ComponentsInBottomBarActivity.class.getName(), open.getComponent().getClassName());
		// The returned result both starts the components screen and makes Sales the current
		// application.
		assertEquals("sales", ZOHOCreator.getCurrentApplication().getAppLinkName());

		Activity again = start(new Intent(context(), ZohoBoxDashBoardActivity.class));
		assertEquals(1, rows(again, R.id.dashboard_apps_list).size());
		assertTrue(rows(again, R.id.dashboard_apps_list).get(0).contains("Sales"));
		ListView list = (ListView) again.findViewById(R.id.dashboard_apps_list);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		// A long press on the installed application asks for confirmation; the positive button
		// uninstalls it.
		ShadowDialog.getLatestDialog().findViewById(R.id.containerpositivebtnDialogMessage).performClick();
		settle(again);

		assertEquals(View.VISIBLE, again.findViewById(R.id.dashboard_no_apps).getVisibility());
		assertTrue(ZOHOCreator.getRecordDBHelper().readAppLinkNamesZohoBoxTable().isEmpty());
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("zohocreator").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
			assertEquals(0, DatabaseUtils.queryNumEntries(db, "sqlite_master", "name = ?", new String[] { "zc_alice_sales_All_Orders_cache" }));
		}
	}

	@Test
	public void applicationShowsItsVisibleSectionsAndComponents() {
		Activity sections = taskManagerSections();

		List<String> texts = texts(sections);
		assertTrue(texts.toString(), texts.containsAll(List.of("Task Manager", "Tasks", "Add Task", "All Tasks", "Task Calendar")));
		assertFalse(texts.contains("Tasks Table"));
		ListView list = (ListView) sections.findViewById(R.id.section_listheader);
		// Expected count 13: one leading row plus two groups of one heading and five components,
		// with the hidden Tasks Table not counted.
		assertEquals(1 + (1 + 5) + (1 + 5), list.getCount());
	}

	@Test
	public void sectionSearchFiltersComponentsAndRefreshReloadsTheApplication() throws Exception {
		Activity sections = taskManagerSections();

		type(sections, "STATUS");
		// Filtering keeps only the Reports section and its components whose names contain the
		// query; Add Task drops out.
		assertTrue(texts(sections).toString(), texts(sections).containsAll(List.of("Reports", "Tasks by Status", "Hours per Status", "\"STATUS\"")));
		assertFalse(texts(sections).contains("Add Task"));
		type(sections, "nothing like this");
		assertEquals(View.VISIBLE, sections.findViewById(R.id.listAppNoResultsFound).getVisibility());
		assertTrue(texts(sections).contains("\"nothing like this\""));

		// The sections are kept on the device; another copy of the screen shows the kept ones.
		File kept = new File(context().getFilesDir(), "sections_alice_task-managerList.xml");
		// Renaming a component in the kept file makes the cached copy distinguishable from the
		// server's, so the second screen proves it read the file and the refresh proves it
		// reloaded.
		Files.writeString(kept.toPath(), Files.readString(kept.toPath()).replace("componentName=\"Add Task\"", "componentName=\"Old Task\""));
		Intent same = new Intent(context(), SectionListActivity.class).putExtra("ZCAPPLICATION",
				(ZCApplication) sections.getIntent().getParcelableExtra("ZCAPPLICATION"));
		Activity stale = start(same);
		assertTrue(texts(stale).contains("Old Task"));

		((SectionListActivity) stale).onRefreshStarted(null);
		settle(stale);

		assertTrue(texts(stale).toString(), texts(stale).contains("Add Task"));
		assertFalse(texts(stale).contains("Old Task"));
	}

	@Test
	public void eachComponentTypeOpensItsScreen() {
		Activity sections = taskManagerSections();
		ListView list = (ListView) sections.findViewById(R.id.section_listheader);

		Map<String, String> opened = new LinkedHashMap<String, String>();
		// Position 0 is skipped; rows whose click starts no activity give a null intent and add
		// nothing to the map.
		for (int position = 1; position < list.getCount(); position++) {
			list.performItemClick(null, position, 0);
			Intent intent = shadowOf(sections).getNextStartedActivity();
			if (intent != null) {
				ZCComponent component = intent.getParcelableExtra("ZCCOMPONENT");
				assertTrue(intent.getBooleanExtra("ISFROMSECTION", false));
				// Opening a component also makes it the current component.
				assertEquals(component.getComponentLinkName(), ZOHOCreator.getCurrentComponent().getComponentLinkName());
				opened.put(component.getComponentName(), intent.getComponent().getShortClassName());
			}
		}

		Map<String, String> expected = new LinkedHashMap<String, String>();
		expected.put("Add Task", ".FormActivity");
		expected.put("All Tasks", ".ViewActivity");
		expected.put("Open Tasks", ".ViewActivity");
		expected.put("Task Calendar", ".CalenderActivity");
		expected.put("Task Summary", ".ViewActivity");
		expected.put("Tasks by Status", ".PivotViewActivity");
		expected.put("Hours per Status", ".PivotViewActivity");
		expected.put("Task Cards", ".ViewActivity");
		expected.put("Dashboard", ".HTMLViewActivity");
		// Map.equals ignores order, so only the name-to-screen pairs are checked, not the click
		// order.
		assertEquals(expected, opened);
		assertTrue(context().getSharedPreferences("ACCESSED_COMPONENTS", Context.MODE_PRIVATE).getString("COMPONENTS", "").contains("Home"));
	}

	private Activity openLink(String link) {
		// Setting the class targets SectionListActivity directly, so the link is handled without
		// intent resolution.
		return start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(context(), SectionListActivity.class));
	}

	@Test
	public void linkOpensTheNamedComponentWithItsQuery() {
		applicationsOf("alice", "alice123");

		Activity sections = openLink("zohocreator://creator.zoho.com/alice/task-manager/view-perma/All_Tasks?Priority=High");
		assertTrue(texts(sections).contains("Add Task"));
		Activity report = next(sections);

		assertEquals(ViewActivity.class, report.getClass());
		assertTrue(report.getIntent().getBooleanExtra("FROM_LINK_URL", false));
		assertTrue(texts(report).toString(), texts(report).contains("Renew passport"));
		assertFalse(texts(report).contains("Call the bank"));
	}

	@Test
	public void linkOpenedWhileSignedOutOpensAfterSignIn() {
		// The login screen is finished so that the link, not the first launch, decides what opens
		// after signing in.
		Activity login = follow(launch());
		login.finish();

		Activity sections = openLink("https://creator.zoho.com/alice/task-manager/form-perma/Task");
		Activity signIn = next(sections);
		assertEquals(ZohoCreatorLogin.class, signIn.getClass());
		signIn(signIn, "alice", "alice123");
		Activity resumed = next(signIn);

		assertEquals(SectionListActivity.class, resumed.getClass());
		// After sign-in the section list resumes and goes on to the form the link named.
		assertEquals(FormActivity.class.getName(), shadowOf(resumed).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Task", ZOHOCreator.getCurrentComponent().getComponentLinkName());
	}

	@Test
	public void linksNamingNoComponentShowTheApplicationOrTheApplicationList() {
		applicationsOf("alice", "alice123");

		Activity sections = openLink("zohocreator://creator.zoho.com/alice/task-manager/view-perma/No_Such_Report");
		// An unknown report starts nothing and leaves the application's sections shown, though the
		// name still reaches the server.
		assertNull(shadowOf(sections).getNextStartedActivity());
		assertTrue(texts(sections).contains("Add Task"));
		assertTrue(server.log().toString(), server.log().toString().contains("No_Such_Report"));

		assertEquals(AppListActivity.class.getName(), shadowOf(openLink("https://creator.zoho.com/userhome/dashboard"))
				.getNextStartedActivity().getComponent().getClassName());
		assertEquals(AppListActivity.class.getName(), shadowOf(openLink("zohocreator://creator.zoho.com/m"))
				.getNextStartedActivity().getComponent().getClassName());
		// An application that does not exist: after the one retry, the list of applications.
		assertEquals(AppListActivity.class, next(openLink("https://creator.zoho.com/bob/no-such-app")).getClass());
	}
}
