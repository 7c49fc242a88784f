/*
 * Drives the app's screens as a user would, on top of the test base: each test sets up a signed-in
 * state, launches at the splash screen, follows the screens it starts and checks texts, shown
 * fragments, started intents and dialogs. There are two ways in: individualApp saves a token and
 * preferences for a build of one application, so the splash goes straight to that application's
 * start screen, while sectionsOf signs in with a token and taps an application in the list. The
 * view helpers match visible TextViews by trimmed text and tap the row of the list holding the
 * text or its nearest clickable ancestor. Build settings that a test puts into the shared shadow
 * are cleared after it.
 */
package com.zoho.zohobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.agimind.widget.SlideHolder;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The start screen of an individual application and the application's own screens. */
@Config(shadows = SessionJobsTest.ShadowBuildSettings.class)
public class AppScreensJobsTest extends AppTestBase {

	/**
	 * Runs after every test of the class, whether or not it put build settings.
	 */
	@After
	public void forgetBuildSettings() {
		// SETTINGS is a static map shared by the tests, so its entries would reach later tests;
		// only when a test filled it is the map cleared and the initial task set back to null,
		// through a throwaway activity.
		if (!SessionJobsTest.ShadowBuildSettings.SETTINGS.isEmpty()) {
			SessionJobsTest.ShadowBuildSettings.SETTINGS.clear();
			MobileUtil.setInitialTask(Robolectric.buildActivity(Activity.class).setup().get(), null);
		}
	}

	/**
	 * Signs alice in, in a build of one application: the mode SplashScreen keeps in APP_PREFERENCE
	 * for a zcapp naming an application. SplashScreen forgets the current application; the one
	 * named in the sign-in screen's settings (MobileUtil.saveURLRequirements) becomes current again
	 * before SplashScreen's task, which then opens ComponentsInBottomBarActivity with ZOHOUSER.
	 */
	static void individualApp(String linkName, String displayName) {
		// The token goes straight into the app's storage, as if a sign-in had already happened, so
		// no sign-in screen is shown.
		new MobileUserStorage(context()).saveAuthToken(tokenOf("alice", "alice123"));
		// Together these two values select the mode of a single application; commit writes
		// synchronously, so the splash screen launched next reads them.
		context().getSharedPreferences("APP_PREFERENCE", Context.MODE_PRIVATE).edit()
				.putInt("PRODUCT_CODE", 1).putBoolean("IS_INDIVIDUAL_APP_CREATOR_APP", true).commit();
		// Names the application that becomes current again, with its owner and display name.
		context().getSharedPreferences("URL_REQUIREMENTS", Context.MODE_PRIVATE).edit()
				.putString("APPLINKNAME", linkName).putString("APPOWNER", "alice").putString("APPDISPNAME", displayName).commit();
	}

	/** The start screen of task-manager with the start-screen layout set as the server's would. */
	Activity taskManagerWithLayout(int layout) {
		individualApp("task-manager", "Task Manager");
		Activity splash = launch();
		// Set after the splash screen has settled and before follow opens the start screen, which
		// then shows this layout.
		ZOHOCreator.setStartScreenLayout(layout);
		return follow(splash);
	}

	/** The application's sections screen, opened from the application list of a signed-in alice. */
	Activity sectionsOf(String appName) {
		new MobileUserStorage(context()).saveAuthToken(tokenOf("alice", "alice123"));
		// follow goes from the splash screen to the application list.
		Activity appList = follow(launch());
		tap(appList, appName);
		// The tap started the sections screen; next opens it.
		return next(appList);
	}

	static Fragment shown(Activity activity) {
		// Null when nothing is in fragment_place, as with the grid layout.
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_place);
	}

	/** Taps the child of the bar whose component has this name. */
	static void tapComponent(Activity activity, int barId, String name) {
		ViewGroup bar = (ViewGroup) activity.findViewById(barId);
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Children whose tag is not a ZCComponent are skipped; the first child whose component
			// name matches is clicked.
			Object tag = bar.getChildAt(i).getTag();
			if (tag instanceof ZCComponent && ((ZCComponent) tag).getComponentName().equals(name)) {
				bar.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no " + name + " in the bar");
	}

	/** Taps the shown text: its list row, or the nearest view that listens for clicks. */
	static void tap(Activity activity, String text) {
		tapIn(activity.getWindow().getDecorView(), text);
	}

	static void tapIn(View root, String text) {
		View view = find(root, text);
		assertNotNull("no " + text + " shown", view);
		// Walks from the matched view up through its parents, stopping when a parent is not a
		// View.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			// A view directly inside a list is tapped through performItemClick with its position
			// and item id, so the list's item-click handling runs as for a real tap on a row.
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			// Outside a list the nearest view with a click listener takes the tap, e.g. a label
			// inside a clickable layout clicks the layout.
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError(text + " can't be tapped");
	}

	/** Taps the row of the list that shows this text, scrolled to or not. */
	static void tapRow(ListView list, String text) {
		// Builds each row from the adapter with no view to reuse, so rows that are not laid out on
		// screen are searched too, and taps by the adapter position.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (find(row, text) != null) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static View find(View view, String text) {
		// Hidden and gone views are skipped along with all their children, so a hidden text never
		// matches.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Text is trimmed before comparing, so " All Tasks " matches "All Tasks".
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the dialog shown last. */
	static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		List<String> texts = new ArrayList<String>();
		collect(dialog.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Unlike the search above, this collects from hidden views as well, and leaves out empty
		// texts; button labels such as "OK" are included.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	static void setNetwork(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Changes the state of the current network info in place, so a later call with true
		// restores the connection.
		shadowOf(manager.getActiveNetworkInfo()).setConnectionStatus(connected
				? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
	}

	// ------------------------------------------------------------------ start screen

	@Test
	public void tabsStartScreenShowsFirstComponentAndOpensTappedOne() {
		// A build of this one application (raw/zcapp names it): the server's layout shows right after sign-in.
		SessionJobsTest.ShadowBuildSettings.SETTINGS.put(R.raw.zcapp,
				"ApplicationName=task-manager\nApplicationOwner=alice\nApplicationDisplayName=Task Manager\nLayout=1\nCreatorURL="
				+ server.getUrl() + "\nAccountsURL=" + server.getUrl() + "\n");
		// The zcapp settings lead the splash screen to the sign-in screen, where follow stops.
		Activity login = follow(launch());
		signIn(login, "alice", "alice123");
		Activity start = next(login);

		assertEquals(ComponentsInBottomBarActivity.class, start.getClass());
		assertTrue(texts(start).containsAll(Arrays.asList("Add Task", "All Tasks", "Task Calendar", "Dashboard", "Home")));
		// The first component, a form, is shown before any tap.
		assertTrue(shown(start) instanceof FormFragment);

		tapComponent(start, R.id.layoutForDispOfCompBtn, "All Tasks");
		// Lets the report's background load finish before its rows are read.
		settle(start);

		assertTrue(shown(start) instanceof ViewFragment);
		assertTrue(texts(start).contains("Call the bank"));
	}

	/** Layout 1 lists every component in the drawer; 3 fills the bar's slots and ends with "More"; 0 shows the first section's grid. */
	@Test
	public void startScreenLayouts() {
		individualApp("sales", "Sales");
		Activity hamburger = follow(launch());
		assertTrue(shown(hamburger) instanceof FormFragment);
		ListView drawer = (ListView) hamburger.findViewById(R.id.lstViewStratScreenHamburger);
		int components = 0;
		// The drawer should list every component of every section, with no extra rows, so its row
		// count equals this sum.
		for (ZCSection section : ZOHOCreator.getCurrentSectionList()) {
			components += section.getComponents().size();
		}
		assertEquals(components, drawer.getAdapter().getCount());
		// On a report, back with the drawer open only closes the drawer; back again leaves.
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (((ZCComponent) drawer.getAdapter().getItem(i)).getComponentName().equals("All Orders")) {
				// Every row named "All Orders" is clicked; the row's position also serves as its
				// id.
				drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
			}
		}
		settle(hamburger);
		assertTrue(shown(hamburger) instanceof ViewFragment);
		((SlideHolder) hamburger.findViewById(R.id.startup_drawer_layout)).open();
		// The first back press, with the drawer open, must not finish the activity; the second one
		// does.
		hamburger.onBackPressed();
		settle(hamburger);
		assertFalse(hamburger.isFinishing());
		hamburger.onBackPressed();
		assertTrue(hamburger.isFinishing());

		Activity bottom = taskManagerWithLayout(3);
		ViewGroup bar = (ViewGroup) bottom.findViewById(R.id.layoutForTabMenuStartScreen);
		List<String> slots = new ArrayList<String>();
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i).getTag() instanceof ZCComponent) {
				// Reads the label of each child tagged with a component; untagged children are not
				// counted.
				slots.add(((TextView) bar.getChildAt(i).findViewById(R.id.textViewSec1)).getText().toString().trim());
			}
		}
		assertEquals(Arrays.asList("Add Task", "All Tasks", "Open Tasks", "More"), slots);

		Activity grid = taskManagerWithLayout(0);
		// The grid layout puts no fragment in fragment_place.
		assertNull(shown(grid));
		// The process ends and the grid comes back from its saved state, which passes through a parcel.
		Bundle saved = new Bundle();
		((ActivityController<?>) ReflectionHelpers.getField(shadowOf(grid), "controller")).saveInstanceState(saved);
		// Writing the bundle to a parcel and reading it back makes the saved state go through
		// marshalling, as it does when the process ends.
		Parcel parcel = Parcel.obtain();
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
		// Without this class loader the section objects in the restored bundle could not be read
		// back.
		restored.setClassLoader(ZCSection.class.getClassLoader());
		// A new activity built from the same intent and the restored state stands in for the one
		// that ended.
		grid = Robolectric.buildActivity(ComponentsInBottomBarActivity.class, grid.getIntent()).setup(restored).get();
		settle(grid);
		// The restored section list still carries the second section's icon position.
		assertEquals("top", ZOHOCreator.getCurrentSectionList().get(1).getIconPosition());
		tap(grid, "All Tasks");
		// The grid opens the report for a result rather than as a plain start.
		ShadowActivity.IntentForResult opened = shadowOf(grid).getNextStartedActivityForResult();
		assertEquals(MCRecordListActivity.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals("All_Tasks", ZOHOCreator.getCurrentComponent().getComponentLinkName());
	}

	// ------------------------------------------------------------------ overflow lists

	@Test
	public void moreListsTheOtherComponentsAndOpensThem() {
		Activity start = taskManagerWithLayout(3);

		tap(start, "More");
		settle(start);
		ListView more = (ListView) shown(start).getView().findViewById(R.id.lstViewCompsBottomMenu);
		assertEquals(8, more.getAdapter().getCount());
		tapRow(more, "Home");

		// Peeked rather than taken, so next(start) can still open this intent.
		Intent intent = shadowOf(start).peekNextStartedActivity();
		assertEquals(PageDisplayActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("ISCACHED", false));
		Activity page = next(start);
		assertTrue(texts(page).containsAll(Arrays.asList("Task Manager", "Tasks so far", "45")));
	}

	/** A section's components as a list (extra POS), searched by name, open their screen. */
	@Test
	public void componentsAsNewListsASectionAndSearchesByName() {
		Activity start = taskManagerWithLayout(4);
		// POS picks the section by its index, 1 being the second section.
		Activity list = start(new Intent(context(), ComponentsAsNewActivity.class).putExtra("POS", 1));
		ListView components = (ListView) list.findViewById(R.id.list_componentasnew);
		assertEquals(5, components.getAdapter().getCount());

		android.support.v7.widget.SearchView search = (android.support.v7.widget.SearchView)
				shadowOf(list).getOptionsMenu().findItem(R.id.action_search_standalone).getActionView();
		// "BOARD" in capitals still finds "Dashboard", so the name search ignores case; the count
		// is checked without settling, so the filter applies at once.
		search.setQuery("BOARD", false);
		assertEquals(1, components.getAdapter().getCount());
		tapRow(components, "Dashboard");

		assertEquals(HTMLViewActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Dashboard", ZOHOCreator.getCurrentComponent().getComponentLinkName());
	}

	// ------------------------------------------------------------------ app options

	@Test
	public void appOptionsOpenTheApplicationNotifications() {
		individualApp("task-manager", "Task Manager");
		Activity start = follow(launch());
		// In this build the navigation layout starts the application options screen.
		start.findViewById(R.id.navigationLayout).performClick();
		Activity options = next(start);
		assertTrue(texts(options).containsAll(Arrays.asList("Downloads", "Notifications", "Offline entries", "Sign out")));

		tap(options, "Notifications");
		// The started intent carries the notifications entry as POSITION, with -1 when the extra
		// is missing.
		assertEquals(AppOptionsActivity.NOTIFICATIONS_APP_MENU, shadowOf(options).peekNextStartedActivity().getIntExtra("POSITION", -1));
		Activity menu = next(options);

		assertEquals(ApplicationMenuSettings.class, menu.getClass());
		assertTrue(texts(menu).containsAll(Arrays.asList("Review budget was reassigned to you", "Call the bank is overdue")));

		// Once the list has loaded, a finger's tap reaches the row and opens its record.
		tapOnScreen(menu, "Call the bank is overdue");
		assertTrue(texts(next(menu)).contains("Call the bank"));
	}

	// ------------------------------------------------------------------ sync

	private Activity appOptions() {
		individualApp("task-manager", "Task Manager");
		Activity start = follow(launch());
		start.findViewById(R.id.navigationLayout).performClick();
		return next(start);
	}

	/** Taps Sync and the confirm dialog's OK. */
	private void sync(Activity options) {
		// Sync first shows a confirm dialog; its positive button starts the work.
		options.findViewById(R.id.doneActionLayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.containerpositivebtnDialogMessage).performClick();
		// Waits until the sync's background tasks are done and the result dialog is shown.
		settle(options);
	}

	@Test
	public void syncFetchesTheOfflineComponentsMetadata() {
		Activity options = appOptions();
		// The offlined form's name joins prefix, application, owner and form link name, e.g.
		// "zc_task-manager_alice_Task".
		assertFalse(ZOHOCreator.getRecordDBHelper().getOfflinedFormsList().contains("zc_task-manager_alice_Task"));

		sync(options);

		// The result dialog's texts in view order: its message, then its button.
		assertEquals(Arrays.asList("Sync complete.", "OK"), dialogTexts());
		assertTrue(ZOHOCreator.getRecordDBHelper().getOfflinedFormsList().contains("zc_task-manager_alice_Task"));
	}

	@Test
	public void syncNeedsNetworkAndAValidSession() throws Exception {
		Activity options = appOptions();

		// With no connection, sync reports the network instead of an error.
		setNetwork(false);
		sync(options);
		assertEquals(Arrays.asList("No network connection", "OK"), dialogTexts());

		setNetwork(true);
		// The token is revoked at the server but stays in the app's storage, so the app signs its
		// requests with a token the server no longer accepts.
		revoke(new MobileUserStorage(context()).loadAuthToken());
		sync(options);
		assertEquals(Arrays.asList("An error occurred. Please try again later.", "OK"), dialogTexts());
		// Neither failed sync offlined any form.
		assertTrue(ZOHOCreator.getRecordDBHelper().getOfflinedFormsList().isEmpty());
	}

	// ------------------------------------------------------------------ profile card

	@Test
	public void profileCardShowsTheUserAndOpensTheFeedbackForm() {
		individualApp("sales", "Sales");
		Activity start = follow(launch());
		// In this application the tap shows the profile card on the same screen, so settle waits
		// on it instead of opening another screen.
		start.findViewById(R.id.navigationLayout).performClick();
		settle(start);
		assertTrue(texts(start).containsAll(Arrays.asList("Alice Kumar", "alice@example.com")));

		tap(start, "Feedback");
		// The feedback form is the same form screen, opened with IS_FEEDBACK_FORM set.
		assertTrue(shadowOf(start).peekNextStartedActivity().getBooleanExtra("IS_FEEDBACK_FORM", false));
		Activity form = next(start);

		assertTrue(texts(form).containsAll(Arrays.asList("Send Feedback", "Subject *", "Message *")));
	}

	// ------------------------------------------------------------------ global search

	@Test
	public void globalSearchFindsRecordsAndOpensOne() {
		Activity sections = sectionsOf("Task Manager");
		shadowOf(sections).clickMenuItem(R.id.btn_global_search);
		Activity search = next(sections);

		EditText text = (EditText) search.findViewById(R.id.global_search_edittext);
		text.setText("passport");
		// Sends the keyboard's search action, which starts the search.
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle(search);
		// Results list the report's name, the record and the summary entry.
		assertTrue(texts(search).containsAll(Arrays.asList("All Tasks", "Renew passport", "Task Summary")));

		tap(search, "Renew passport");
		assertTrue(shadowOf(search).peekNextStartedActivity().getBooleanExtra("isGlobalSearchResult", false));
		Activity summary = next(search);
		assertTrue(texts(summary).containsAll(Arrays.asList("Renew passport", "T-002")));

		// The search screen stays usable after the summary opened, and a second search replaces
		// the results.
		text.setText("zebra");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle(search);
		assertTrue(texts(search).contains("No results for \"zebra\""));
	}

	// ------------------------------------------------------------------ application settings

	/** Push notifications of the application's reports, chosen on the application settings screen. */
	private Activity pushNotificationChoice(String appName) {
		Activity sections = sectionsOf(appName);
		shadowOf(sections).clickMenuItem(R.id.notify_select);
		Activity settings = next(sections);
		tap(settings, "Push Notification");
		return next(settings);
	}

	private static boolean notifies(String appLinkName, String componentLinkName) throws Exception {
		// Reads the flag from the section list the framework returns, not from the screen, so the
		// check sees what the save changed.
		for (ZCSection section : ZOHOCreator.getSectionList(appLinkName, "alice", true, false)) {
			for (ZCComponent component : section.getComponents()) {
				if (component.getComponentLinkName().equals(componentLinkName)) {
					return component.isNotificationEnabled();
				}
			}
		}
		// A report not found in any section fails with its link name.
		throw new AssertionError(componentLinkName);
	}

	@Test
	public void tickedReportSendsPushNotifications() throws Exception {
		Activity select = pushNotificationChoice("Task Manager");
		// Before any change the report does not notify.
		assertFalse(notifies("task-manager", "Open_Tasks"));

		tap(select, "Open Tasks");
		// The menu option saves the choice; the screen then finishes.
		shadowOf(select).clickMenuItem(R.id.menu_option);
		settle(select);

		assertTrue(select.isFinishing());
		assertTrue(notifies("task-manager", "Open_Tasks"));
		// Reports left untouched keep their setting.
		assertFalse(notifies("task-manager", "All_Tasks"));
	}

	/**
	 * An enabled report left unticked is turned off. One the list doesn't offer (a table report)
	 * keeps its notifications.
	 */
	@Test
	public void untickedReportStopsPushNotifications() throws Exception {
		Activity select = pushNotificationChoice("Sales");
		// This report starts enabled and, as the method comment says, is not offered in the list,
		// so neither save below touches it.
		assertTrue(notifies("sales", "All_Orders"));
		// The first tap ticks Customers and the save turns its notifications on.
		tapRow((ListView) select.findViewById(R.id.list_view_component_select_push_notification), "Customers");
		shadowOf(select).clickMenuItem(R.id.menu_option);
		settle(select);
		assertTrue(notifies("sales", "Customers"));

		select = pushNotificationChoice("Sales");
		// The list reopens with Customers ticked; tapping again unticks it, and the save turns it
		// off.
		tapRow((ListView) select.findViewById(R.id.list_view_component_select_push_notification), "Customers");
		shadowOf(select).clickMenuItem(R.id.menu_option);
		settle(select);

		assertFalse(notifies("sales", "Customers"));
		assertTrue(notifies("sales", "All_Orders"));
	}

	/** Sharing needs components ticked and e-mail addresses of users; then the screen closes with RESULT_OK. */
	@Test
	public void shareNeedsComponentsAndKnownUsers() {
		Activity sections = sectionsOf("Task Manager");
		shadowOf(sections).clickMenuItem(R.id.notify_select);
		Activity settings = next(sections);
		tap(settings, "Share");
		Activity share = next(settings);
		EditText emails = (EditText) share.findViewById(R.id.app_share_emails);

		// An address of no user, tried before any component is ticked.
		emails.setText("nobody@example.com");
		shadowOf(share).clickMenuItem(R.id.menu_option);
		// With no component ticked, a dialog asks for one.
		assertTrue(dialogTexts().contains("Select the components to share"));

		tap(share, "All Tasks");
		shadowOf(share).clickMenuItem(R.id.menu_option);
		settle(share);
		// With a component ticked but an unknown address, the screen stays open and names the
		// address inline.
		assertFalse(share.isFinishing());
		assertTrue(texts(share).contains("No user with the email nobody@example.com"));

		// With a known user's address the share goes through.
		emails.setText("bob@example.com");
		shadowOf(share).clickMenuItem(R.id.menu_option);
		settle(share);
		assertTrue(share.isFinishing());
		// The screen closes with RESULT_OK for the screen that opened it.
		assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
	}
}
