package com.zoho.zohobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuView;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Base of the report and record-action job tests: opens a report as the user does (application
 * list, section list, tap on the report), reads the rows it shows, taps its buttons and dialogs,
 * and reads or changes what the server holds.
 */
public abstract class ReportTestBase extends AppTestBase {

	protected String token;

	/** Signs alice in with a stored token and opens the application from the application list: its sections. */
	protected Activity openApplication(String appName) {
		token = tokenOf("alice", "alice123");
		new MobileUserStorage(context()).saveAuthToken(token);
		Activity apps = follow(launch());
		clickRow((ListView) apps.findViewById(R.id.app_list_view), appName);
		return next(apps);
	}

	/** Opens the report from the application's section list. */
	protected Activity openReport(Activity sections, String reportName) {
		clickRow((ListView) sections.findViewById(R.id.section_listheader), reportName);
		Activity report = next(sections);
		assertEquals(ViewActivity.class, report.getClass());
		return report;
	}

	protected Activity openReport(String appName, String reportName) {
		return openReport(openApplication(appName), reportName);
	}

	/** Runs the service of the type the activity started last, as the system would, until it stops itself. */
	protected <T extends Service> T runService(Activity activity, Class<T> type) {
		Intent intent;
		do {
			intent = shadowOf(activity).getNextStartedService();
			assertNotNull("no " + type.getSimpleName() + " started", intent);
		} while (!type.getName().equals(intent.getComponent().getClassName()));
		T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
		long deadline = System.currentTimeMillis() + 30000;
		while (!shadowOf(service).isStoppedBySelf()) {
			assertTrue("the service did not end", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(10);
		}
		return service;
	}

	protected static ViewFragment fragment(Activity activity) {
		return (ViewFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_place);
	}

	/** The list that shows the report's records now (flat, grouped or table). */
	protected static ListView list(Activity report) {
		return fragment(report).getListView();
	}

	/**
	 * The texts each row of the list shows, without its swipe menus and record buttons (group
	 * headers are rows too; the list's header and footer are not).
	 */
	protected static List<List<String>> rows(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter == null) {
			return rows;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			collectRecordTexts(adapter.getView(i, null, list), texts);
			rows.add(texts);
		}
		return rows;
	}

	private static void collectRecordTexts(View view, List<String> texts) {
		if (view == null || view.getVisibility() != View.VISIBLE || view instanceof SwipeMenuView || view.getId() == R.id.footer_layout_record_three_button) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
			texts.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectRecordTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The first text of each row: a record's first column, or a group's header. */
	protected static List<String> firstTexts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (List<String> row : rows(list)) {
			texts.add(row.isEmpty() ? "" : row.get(0));
		}
		return texts;
	}

	/** Taps the row of the list that shows the text (a list item click, as a finger's tap gives). */
	protected static void clickRow(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (textsOf(row).contains(text)) {
				list.performItemClick(row, i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row shows " + text + " in " + rows(list));
	}

	/** The position in the list (counting its header) of the row that shows the text. */
	protected static int positionOf(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (textsOf(adapter.getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row shows " + text + " in " + rows(list));
	}

	/** Long-presses the row of the list that shows the text and lets the screen settle. */
	protected void longPressRow(Activity activity, ListView list, String text) {
		int position = positionOf(list, text);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		settle(activity);
	}

	/** Swipes the row that shows the text aside and taps the button with the label in the swipe menu it shows. */
	protected void swipeAndTap(Activity activity, ListView list, String text, String label) {
		View row = list.getAdapter().getView(positionOf(list, text), null, list);
		for (SwipeMenuView menu : swipeMenus(row)) {
			if (find(menu, label) != null) {
				tapIn(activity, menu, label);
				return;
			}
		}
		throw new AssertionError("no swipe menu button " + label);
	}

	private static List<SwipeMenuView> swipeMenus(View view) {
		List<SwipeMenuView> menus = new ArrayList<SwipeMenuView>();
		if (view instanceof SwipeMenuView) {
			menus.add((SwipeMenuView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				menus.addAll(swipeMenus(((ViewGroup) view).getChildAt(i)));
			}
		}
		return menus;
	}

	/** Taps the view with the text under root (or the first clickable view around it) and lets the screen settle. */
	protected void tapIn(Activity activity, View root, String text) {
		View view = find(root, text);
		assertNotNull("no " + text + " in " + textsOf(root), view);
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		settle(activity);
	}

	/** The texts of the view's shown TextViews, in view order. */
	protected static List<String> textsOf(View view) {
		List<String> texts = new ArrayList<String>();
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
			texts.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The shown view under root whose text is the text (case ignored). */
	protected static View find(View root, String text) {
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().trim().equalsIgnoreCase(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the report's header button with the label and lets the screen settle. */
	protected void tapHeader(Activity report, String label) {
		View button = find(report.findViewById(R.id.headerMenuLayout), label);
		assertNotNull("no header button " + label, button);
		button.performClick();
		settle(report);
	}

	/** The toolbar's menu item at the index (its action view). */
	protected static View toolbarItem(Activity activity, int index) {
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolBarStartScreen);
		MenuItem item = toolbar.getMenu().getItem(index);
		assertTrue("toolbar item " + index + " is hidden", item.isVisible());
		return MenuItemCompat.getActionView(item);
	}

	/** Taps the toolbar's overflow and the action with the label in the list it shows. */
	protected void tapToolbarOverflow(Activity activity, String label) {
		toolbarItem(activity, 1).findViewById(R.id.actionbar_menu_image).performClick();
		settle(activity);
		tapInPopup(activity, label);
	}

	/** The first list the screen shows. */
	protected static ListView findListIn(Activity activity) {
		return findList(activity.getWindow().getDecorView());
	}

	/** The dialog shown last (and still showing). */
	protected static AlertDialog dialog() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		return dialog;
	}

	/** The texts the dialog shows. */
	protected static List<String> dialogTexts() {
		return textsOf(dialog().getWindow().getDecorView());
	}

	/** Taps the dialog's view with the text (a row of its list, or a button) and lets the screen settle. */
	protected void tapInDialog(Activity activity, String text) {
		View root = dialog().getWindow().getDecorView();
		ListView list = findList(root);
		if (list != null && list.getAdapter() != null) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (textsOf(list.getAdapter().getView(i, null, list)).contains(text)) {
					list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
					settle(activity);
					return;
				}
			}
		}
		tapIn(activity, root, text);
	}

	protected static ListView findList(View view) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The content of the popup window shown last. */
	protected static View popupContent() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no popup", popup);
		return popup.getContentView();
	}

	/** Taps the row with the text in the list of the popup shown last (a popup menu) and lets the screen settle. */
	protected void tapInPopup(Activity activity, String text) {
		ListView list = findList(popupContent());
		assertNotNull("no list in the popup", list);
		clickRow(list, text);
		settle(activity);
	}

	/** Confirms the question shown last (its positive button) and lets the screen settle. */
	protected void confirm(Activity activity) {
		dialog().findViewById(R.id.containerpositivebtnDialogMessage).performClick();
		settle(activity);
	}

	/** The message of the one-button dialog shown last. */
	protected static String message() {
		return ((TextView) dialog().findViewById(R.id.textViewDialogMessageOneBtn)).getText().toString();
	}

	/** The screen shows again after the one it started finished (paused and resumed, as the system does). */
	protected void backTo(Activity activity) {
		ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
		controller.pause().resume();
		settle(activity);
	}

	/** Hands the result the finished screen set to the screen that started it, as the system does. */
	protected void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		settle(caller);
	}

	/**
	 * The user pulls the list down to refresh it: the refresh layout's listener runs (it runs at
	 * the end of the layout's spinner animation, which Robolectric does not play).
	 */
	protected void pullToRefresh(Activity report) {
		SwipeRefreshLayout layout = (SwipeRefreshLayout) report.findViewById(R.id.swiperefreshview);
		SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(layout, "mListener");
		listener.onRefresh();
		settle(report);
	}

	/** Turns the device's network on or off. */
	protected static void setNetwork(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
	}

	/** GET of a server path as alice (the answer's text, also for an error status). */
	protected String serverGet(String path) {
		return call("GET", path, null);
	}

	/**
	 * The raw value the server holds for the field of the record, as the report shows it (null
	 * when the report does not show the record).
	 */
	protected String serverValue(String app, String report, long recordId, String field) {
		try {
			String xml = serverGet("/api/alice/" + app + "/view/" + report + "?metadata=false&recordId=" + recordId);
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			NodeList values = document.getElementsByTagName("value");
			for (int i = 0; i < values.getLength(); i++) {
				Element value = (Element) values.item(i);
				if (value.getAttribute("field").equals(field)) {
					return value.getAttribute("value");
				}
			}
			return null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** POST of form parameters (name, value, name, value ...) to a server path as alice. */
	protected String serverPost(String path, String... params) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < params.length; i += 2) {
				body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			return call("POST", path, body.toString());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private String call(String method, String path, String body) {
		try {
			return answerOf(serverRequest(method, path, token, body));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
