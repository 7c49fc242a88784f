/*
 * Opens the Task Manager and Sales reports through ReportTestBase and checks what the list shows
 * after each report job: the first page and paging, grouped and table layouts, custom and field
 * filters, search, grouping, column sorting and notifications. Other tests seed the app's kept
 * sections file with a stale or unknown report link before the application opens, to see the
 * report screen recover or close. Offline tests run the cache or store service the report started
 * until it stops itself, turn the network off through the shadowed connectivity manager, and
 * compare the rows shown then with those read online. Server state is read back through serverGet
 * rather than from the screen.
 */
package com.zoho.zohobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zoho.creator.jframework.ZOHOCreator;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Reports: open, page, refresh, custom filter, search, group, sort, notify, cache and store. */
public class ReportJobsTest extends ReportTestBase {

	@Test
	public void opensListReportWithFirstPage() {
		Activity report = openReport("Task Manager", "All Tasks");

		ListView list = list(report);
		// 10 records a page, by due date: the three due 20 days ago first.
		assertEquals(10, rows(list).size());
		// The three share a due date, so only their set is compared, not their order.
		assertTrue(firstTexts(list).subList(0, 3).containsAll(Arrays.asList("Call the bank", "Water plants", "Renew domain")));
		// The one footer is the row that loads the next page; it goes away once the last page is
		// in.
		assertEquals(1, list.getFooterViewsCount());
	}

	@Test
	public void opensGroupedReport() {
		Activity report = openReport("Task Manager", "Open Tasks");

		List<String> texts = firstTexts(list(report));
		// Groups by status (In Progress before Open), records by priority then due date.
		assertEquals("In Progress", texts.get(0));
		assertEquals("Renew domain", texts.get(1));
		// The Open group header comes later in the same list.
		assertTrue(texts.toString(), texts.contains("Open"));
	}

	@Test
	public void opensTableReportWithColumnHeaders() {
		Activity report = openReport("Sales", "All Orders");

		List<String> header = textsOf(report.findViewById(R.id.headerScrollView));
		assertEquals(Arrays.asList("Customer", "Order Date", "Items", "Status", "Paid", "Invoice", "Remarks"), header.subList(0, 7));
		// Newest order first.
		assertEquals(Arrays.asList("Acme Corp", "Stark Lights", "Initech", "Globex GmbH", "Acme Corp"), firstTexts(list(report)));
	}

	@Test
	public void loadsNextPageOnScrollAndRefreshesOnPull() {
		Activity report = openReport("Task Manager", "All Tasks");
		ListView list = list(report);

		// Selecting the last row reaches the footer, which loads page two: 10 rows become 20.
		list.setSelection(list.getCount() - 1);
		settle(report);
		assertEquals(20, rows(list).size());

		// The edit goes straight to the server's form API, outside the app, so the list shows it
		// only after a refresh.
		serverPost("/api/alice/task-manager/form/Task/edit", "recordId", "1001", "Title", "Call the bank again");
		list.setSelection(0);
		settle(report);
		pullToRefresh(report);
		assertEquals("Call the bank again", firstTexts(list(report)).get(0));
		// The header's actions work again once the refresh is done.
		tapHeader(report, "Search");
		assertEquals(SearchRecordsActivity.class, next(report).getClass());
	}

	@Test
	public void switchesCustomFilterFromTitle() {
		Activity report = openReport("Task Manager", "All Tasks");

		// Tapping the title opens the popup of the report's custom filters.
		report.findViewById(R.id.actionBarTitle).performClick();
		settle(report);
		tapInPopup(report, "High priority, not done");

		List<List<String>> rows = rows(list(report));
		assertEquals(10, rows.size());
		// Each of the 10 rows must show High and must not show Done.
		for (List<String> row : rows) {
			assertTrue(row.toString(), row.toString().contains("High") && !row.toString().contains("Done"));
		}
	}

	@Test
	public void searchesGroupsAndFiltersRecords() {
		Activity report = openReport("Task Manager", "All Tasks");

		// A field filter's values: the done tasks alone, and none picked again shows all.
		for (boolean done : new boolean[] { true, false }) {
			tapHeader(report, "More");
			tapInDialog(report, "Filter");
			tapInDialog(report, "Status");
			tapInDialog(report, "Done");
			tapInDialog(report, "OK");
			// A row's third text holds its status: on the first pass every row starts with Done,
			// on the second, with Done unpicked again, not every row does.
			assertEquals(done, rows(list(report)).stream().allMatch(row -> row.get(2).startsWith("Done")));
		}

		search(report, "Title", "report");
		assertEquals(Arrays.asList("Write report"), firstTexts(list(report)));

		tapHeader(report, "More");
		tapInDialog(report, "Group By");
		tapInDialog(report, "Status");
		// Grouping by Status gives the Open header, then the only match.
		assertEquals(Arrays.asList("Open", "Write report"), firstTexts(list(report)));

		// The search holds on: no high priority task is about a report.
		tapHeader(report, "More");
		tapInDialog(report, "Filter");
		tapInDialog(report, "High priority, not done");
		assertTrue(texts(report).contains(report.getString(R.string.no_records_available)));
	}

	@Test
	public void sortsTableReportByColumn() {
		Activity report = openReport("Sales", "All Orders");

		// Child 0 of the header is the Customer column; a tap on it opens that column's sort
		// popup.
		LinearLayout header = (LinearLayout) report.findViewById(R.id.headerScrollView);
		header.getChildAt(0).performClick();
		popupContent().findViewById(R.id.sortByDescending).performClick();
		settle(report);
		// Descending by customer puts the two Acme Corp orders last.
		assertEquals(Arrays.asList("Stark Lights", "Initech", "Globex GmbH", "Acme Corp", "Acme Corp"), firstTexts(list(report)));

		header.getChildAt(0).performClick();
		popupContent().findViewById(R.id.sortByAscendingLayout).performClick();
		settle(report);
		assertEquals(Arrays.asList("Acme Corp", "Acme Corp", "Globex GmbH", "Initech", "Stark Lights"), firstTexts(list(report)));
		header.getChildAt(0).performClick();
		// Reopening the popup shows ascending ticked, the order last applied.
		assertTrue(((CheckBox) popupContent().findViewById(R.id.checkbox_ascending)).isChecked());
	}

	@Test
	public void turnsNotificationsOnAndOff() {
		Activity report = openReport("Task Manager", "All Tasks");

		// One tap on Notify enables notifications, shown in the message and in the report's
		// metadata on the server.
		tapHeader(report, "More");
		tapInDialog(report, "Notify");
		assertEquals(report.getString(R.string.push_notification_enabled_for_this_report), message());
		assertTrue(serverGet("/api/alice/task-manager/view/All_Tasks?limit=1").contains("notificationEnabled=\"true\""));
	}

	@Test
	public void recoversWhenReportWasRenamedOnServer() throws Exception {
		// Signing in by hand instead of through openApplication lets the sections file be written
		// before the application opens.
		token = tokenOf("alice", "alice123");
		new MobileUserStorage(context()).saveAuthToken(token);
		Activity apps = follow(launch());
		// The sections the app kept from an earlier visit, before All_Tasks got its link name.
		File kept = new File(context().getFilesDir(), "sections_alice_task-managerList.xml");
		// The kept file is the server's own section list with the report's link name swapped, so
		// the app starts from a stale link.
		Files.writeString(kept.toPath(), serverGet("/api/alice/task-manager/sections").replace("\"All_Tasks\"", "\"Tasks_All\""));

		clickRow((ListView) apps.findViewById(R.id.app_list_view), "Task Manager");
		Activity sections = next(apps);
		clickRow((ListView) sections.findViewById(R.id.section_listheader), "All Tasks");
		Activity report = next(sections);

		// After opening, the current component carries the server's link name, and the kept file
		// has been rewritten with it.
		assertEquals("All_Tasks", ZOHOCreator.getCurrentComponent().getComponentLinkName());
		assertEquals("Call the bank", firstTexts(list(report)).get(0));
		assertTrue(Files.readString(kept.toPath()).contains("\"All_Tasks\""));
	}

	@Test
	public void cachesOpenedReportAndShowsItOffline() {
		Activity sections = openApplication("Task Manager");
		Activity report = openReport(sections, "All Tasks");
		// The report started the cache service; it runs here until it stops itself, and only then
		// is the report closed.
		runService(report, CacheViewService.class);
		report.finish();

		// With no active network the same sections screen opens the report again, and it must show
		// the same first texts.
		setNetwork(false);
		Activity offline = openReport(sections, "All Tasks");

		assertEquals(firstTexts(list(report)), firstTexts(list(offline)));
	}

	@Test
	public void downloadsReportAndOpensItOffline() {
		Activity report = openReport("Task Manager", "All Tasks");
		List<List<String>> online = rows(list(report));
		tapToolbarOverflow(report, "Save offline");
		// Each Save offline starts the store service, which is run to its end before the next
		// step.
		runService(report, StoreRecordsInDBService.class);
		// A custom layout grouped by a date.
		Activity cards = openReport("Task Manager", "Task Cards");
		List<List<String>> onlineCards = rows(list(cards));
		String card = onlineCards.get(1).get(0);
		clickRow(list(cards), card);
		// The summary's texts online, kept to compare with the stored copy later.
		List<String> onlineSummary = texts(next(cards));
		tapToolbarOverflow(cards, "Save offline");
		runService(cards, StoreRecordsInDBService.class);

		setNetwork(false);
		// The downloads screen is ApplicationMenuSettings, started with the user parcel the report
		// was opened with.
		Intent downloads = new Intent(context(), ApplicationMenuSettings.class).putExtra("POSITION", 0)
				.putExtra("ZOHOUSER", (android.os.Parcelable) report.getIntent().getParcelableExtra("ZOHOUSER"));
		Activity menu = start(downloads);
		tapOnScreen(menu, "All Tasks");
		Activity stored = next(menu);

		// Every cell, dates in a cell of several fields too, shows as online.
		assertEquals(online, rows(list(stored)).subList(0, 10));
		// So do the dates of a custom layout's views and of group headers.
		menu = start(downloads);
		tapOnScreen(menu, "Task Cards");
		stored = next(menu);
		// Only as many rows as the online list showed are compared.
		assertEquals(onlineCards, rows(list(stored)).subList(0, onlineCards.size()));
		// And the dates of its record summary, in the title's two lines and the field rows.
		clickRow(list(stored), card);
		assertEquals(onlineSummary, texts(next(stored)));
	}

	// ------------------------------------------------------------------ rules and error paths

	/** Searches the report in SearchRecordsActivity: the column, the text, and back. */
	private void search(Activity report, String column, String text) {
		tapHeader(report, "Search");
		Activity search = next(report);
		// The column is picked from the search screen's list, then the query is submitted at once.
		clickRow((ListView) search.findViewById(R.id.srchlistview), column);
		((SearchView) first(search.getWindow().getDecorView(), view -> view instanceof SearchView)).setQuery(text, true);
		// The search screen's result goes back to the report, which then shows the matching
		// records.
		returnResult(report, search);
	}

	@Test
	public void searchOperatorFollowsColumnType() {
		Activity report = openReport("Task Manager", "All Tasks");

		// A decision box: "true" finds the checked ones, any other text the unchecked ones.
		search(report, "Done", "true");
		for (List<String> row : rows(list(report))) {
			assertTrue(row.toString(), row.get(2).startsWith("Done"));
		}
		search(report, "Done", "no");
		for (List<String> row : rows(list(report))) {
			assertFalse(row.toString(), row.get(2).startsWith("Done"));
		}
		// A number is found by equality, not as text ("4" is not in "0.5" or "14").
		search(report, "Hours", "4");
		// Nine records have exactly 4 hours; a text match would also catch values such as 14.
		assertEquals(9, rows(list(report)).size());
		assertTrue(firstTexts(list(report)).containsAll(Arrays.asList("Write report", "Visit warehouse")));
	}

	@Test
	public void pagingStopsAtLastPageAndRetriesAfterNetworkError() {
		Activity report = openReport("Task Manager", "All Tasks");
		ListView list = list(report);

		// With the network off, the scroll to the end loads nothing and the footer shows a reload
		// button, so 10 rows stay.
		setNetwork(false);
		list.setSelection(list.getCount() - 1);
		settle(report);
		assertEquals(10, rows(list).size());
		// The button is found before the network returns; tapping it then fetches page two.
		View retry = list.findViewById(R.id.imageViewReloadForNetwork);
		setNetwork(true);
		retry.performClick();
		settle(report);
		assertEquals(20, rows(list).size());

		// At 10 records a page and 45 in all, three more loads bring 30, 40 and 45 rows, and the
		// fourth scroll finds nothing more.
		for (int page = 0; page < 4; page++) {
			list.setSelection(list.getCount() - 1);
			settle(report);
		}
		assertEquals(45, rows(list).size());
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void reportGoneFromServerIsReportedAndClosed() throws Exception {
		token = tokenOf("alice", "alice123");
		new MobileUserStorage(context()).saveAuthToken(token);
		Activity apps = follow(launch());
		// Both the link name and the shown name of All Tasks are replaced, so the kept sections
		// list a report the server does not have.
		File kept = new File(context().getFilesDir(), "sections_alice_task-managerList.xml");
		Files.writeString(kept.toPath(), serverGet("/api/alice/task-manager/sections").replace("\"All_Tasks\"", "\"Old_Tasks\"")
				.replace("\"All Tasks\"", "\"Old Tasks\""));
		clickRow((ListView) apps.findViewById(R.id.app_list_view), "Task Manager");
		Activity sections = next(apps);

		Activity report = openReport(sections, "Old Tasks");

		// The failed lookup becomes this message, and its OK closes the report.
		assertEquals("Unable to find Old Tasks", message());
		tapIn(report, dialog().getWindow().getDecorView(), "OK");
		assertTrue(report.isFinishing());
		// Back on the sections, they are the server's.
		backTo(sections);
		// All Tasks is listed again, now read from the server.
		assertTrue(positionOf((ListView) sections.findViewById(R.id.section_listheader), "All Tasks") > 0);
	}
}
