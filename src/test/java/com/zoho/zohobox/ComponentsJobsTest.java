/*
 * Opens the pivot, HTML, page and single-record components of the test apps and checks what each
 * screen shows. Pivot and HTML screens load a WebView, so loadedPage takes the URL it was last
 * asked to load and fetches that page from the test server for checking. Page tests tap the page's
 * buttons, which run server functions whose results come back in dialogs, in inline messages or by
 * opening a report.
 */
package com.zoho.zohobox;

import static com.zoho.zohobox.AppScreensJobsTest.dialogTexts;
import static com.zoho.zohobox.AppScreensJobsTest.individualApp;
import static com.zoho.zohobox.AppScreensJobsTest.shown;
import static com.zoho.zohobox.AppScreensJobsTest.tap;
import static com.zoho.zohobox.AppScreensJobsTest.tapComponent;
import static com.zoho.zohobox.AppScreensJobsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.zoho.creator.jframework.ZOHOCreator;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Pivot, page, HTML and single-record components. */
public class ComponentsJobsTest extends AppTestBase {

	/** Opens the component from the section list of task-manager, as a signed-in alice taps it. */
	private Activity openFromSections(String componentName) {
		// A token is stored before launch, so the app starts signed in and shows the application
		// list.
		new MobileUserStorage(context()).saveAuthToken(tokenOf("alice", "alice123"));
		Activity apps = follow(launch());
		tap(apps, "Task Manager");
		Activity sections = next(apps);
		tapRow((ListView) sections.findViewById(R.id.section_listheader), componentName);
		return next(sections);
	}

	/** The page the component's WebView loaded, as the server gives it. */
	private static String loadedPage(Activity activity) throws Exception {
		// The WebView shadow records the URL it was asked to load but renders nothing, so the page
		// is fetched here instead.
		String url = shadowOf((WebView) activity.findViewById(R.id.pivot_view)).getLastLoadedUrl();
		// The URL must point at the test server's task-manager API before it is opened.
		assertTrue(url, url.startsWith(server.getUrl() + "/api/alice/task-manager/"));
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void pivotTableShowsTheServersPivotOfTheForm() throws Exception {
		Activity pivot = openFromSections("Tasks by Status");

		assertEquals(PivotViewActivity.class, pivot.getClass());
		String page = loadedPage(pivot);
		// One row of the pivot: status Open with its three counts.
		assertTrue(page, page.contains("<h1>Tasks by Status</h1>") && page.contains("<td>Open</td><td>2</td><td>15</td><td>2</td>"));
	}

	@Test
	public void htmlViewShowsTheComponentsPage() throws Exception {
		Activity html = openFromSections("Dashboard");

		assertEquals(HTMLViewActivity.class, html.getClass());
		assertTrue(texts(html).contains("Dashboard"));
		assertTrue(loadedPage(html).contains("45 tasks in total."));
	}

	/** The Home page of task-manager shown from its tab. */
	private Activity homePage() {
		individualApp("task-manager", "Task Manager");
		Activity start = follow(launch());
		tapComponent(start, R.id.layoutForDispOfCompBtn, "Home");
		settle(start);
		assertTrue(shown(start) instanceof PageFragment);
		return start;
	}

	@Test
	public void pageShowsItsMarkupAndRunsAFunction() {
		Activity start = homePage();
		assertTrue(texts(start).containsAll(Arrays.asList("Task Manager", "Tasks so far", "45", "Add a quick task", "Open Tasks")));

		tap(start, "Add a quick task");
		settle(start);

		// The new record's id is not fixed, so the message is matched with \d+.
		assertTrue(dialogTexts().get(0).matches("Task \"Call back the customer\" added \\(id \\d+\\)"));
	}

	/** A function whose effect fails shows the server's message; a function's open-URL opens its report. */
	@Test
	public void pageFunctionFailureAndOpenUrl() {
		Activity start = homePage();
		tap(start, "Add a quick task");
		settle(start);
		// Dismisses the success dialog through its only button.
		ShadowDialog.getLatestDialog().findViewById(R.id.containerOnebtnDialogMessage).performClick();

		// Adding the same quick task again breaks the unique code rule, and the server's message
		// is shown on the page.
		tap(start, "Add a quick task");
		settle(start);
		assertTrue(texts(start).contains("Code must be unique: Q-001 exists already"));

		tap(start, "Close all low priority tasks");
		settle(start);
		assertEquals("15 low priority task(s) closed", dialogTexts().get(0));
		ShadowDialog.getLatestDialog().findViewById(R.id.containerOnebtnDialogMessage).performClick();
		settle(start);
		// peekNextStartedActivity reads the pending intent without removing it.
		Intent intent = shadowOf(start).peekNextStartedActivity();
		assertEquals(ViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("All_Tasks", ZOHOCreator.getCurrentComponent().getComponentLinkName());
	}

	@Test
	public void recordComponentShowsItsRecord() {
		individualApp("sales", "Sales");
		Activity start = follow(launch());
		// The navigation layout opens the list of components, where Customer Card is chosen.
		start.findViewById(R.id.navigationLayout).performClick();
		settle(start);
		tap(start, "Customer Card");
		settle(start);

		assertTrue(shown(start) instanceof SummaryFragment);
		assertTrue(texts(start).containsAll(Arrays.asList("Acme Corp", "jane@acme.example", "+49 421 555 0101")));
	}
}
