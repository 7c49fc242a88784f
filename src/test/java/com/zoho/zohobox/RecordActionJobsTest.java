/*
 * Drives record actions on the Task Manager and Sales reports as a user would, through
 * ReportTestBase's helpers, then checks the screen the app starts, the dialog it shows or the
 * value the test server now holds. Single-record actions come from a tap, a swipe menu button or
 * the long-press dialog. Bulk actions begin in the toolbar overflow, go on with row taps that
 * select records, and end with the toolbar's first item. Each test opens its report afresh by
 * signing in and walking the application and section lists, and printing runs against a shadow
 * print manager that keeps the job name and document adapter for inspection.
 */
package com.zoho.zohobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.widget.TableLayout;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

/** Actions on records: by tap, long press and swipe, delete, duplicate, custom actions, bulk work, sharing, print, export, open URL, switch. */
public class RecordActionJobsTest extends ReportTestBase {

	/**
	 * A plain tap opens the record summary at the row's position, the swipe menu's Edit opens the
	 * form for the record's link id, and a long press lists the report's record actions in the
	 * order checked below.
	 */
	@Test
	public void tapOpensSummarySwipeEditsLongPressListsActions() {
		Activity report = openReport("Task Manager", "All Tasks");
		ListView list = list(report);

		clickRow(list, "Water plants");
		Intent summary = shadowOf(report).getNextStartedActivity();
		assertEquals(RecordsSummaryActivity.class.getName(), summary.getComponent().getClassName());
		// Water plants sits at position 1 of the flat list, so the summary opens at that record.
		assertEquals(1, summary.getIntExtra("POSITION", -1));

		swipeAndTap(report, list, "Renew domain", "Edit");
		Intent edit = shadowOf(report).getNextStartedActivity();
		assertEquals(FormActivity.class.getName(), edit.getComponent().getClassName());
		// The form gets the swiped record's id, 1041 for Renew domain, not its row position.
		assertEquals(1041L, edit.getLongExtra("RECORDLINKID", -1));

		longPressRow(report, list, "Water plants");
		// The long-press dialog holds the three built-in actions followed by the report's two
		// custom ones.
		assertEquals(Arrays.asList("Edit", "Delete", "Duplicate", "Mark Done", "Reopen"), dialogTexts());
		tapInDialog(report, "Edit");
		assertEquals(1021L, shadowOf(report).getNextStartedActivity().getLongExtra("RECORDLINKID", -1));
	}

	/**
	 * Deletes a task after its confirm dialog and duplicates an order item, checking both the
	 * message and the list the report shows afterwards.
	 */
	@Test
	public void deletesTaskAndDuplicatesOrderItem() {
		Activity report = openReport("Task Manager", "All Tasks");
		longPressRow(report, list(report), "Call the bank");
		tapInDialog(report, "Delete");
		confirm(report);

		assertEquals(report.getString(R.string.record_deleted_successfully), message());
		assertFalse(firstTexts(list(report)).contains("Call the bank"));
		// serverValue gives null when the report no longer holds a value for record 1001, which
		// shows the delete reached the server.
		assertEquals(null, serverValue("task-manager", "All_Tasks", 1001, "Title"));

		Activity items = openReport("Sales", "Order Items");
		longPressRow(items, list(items), "Garden Light");
		tapInDialog(items, "Duplicate");
		confirm(items);

		assertEquals(report.getString(R.string.record_duplicated_successfully), message());
		// The copy sorts beside its original, so seven names come back with Garden Light twice.
		assertEquals(Arrays.asList("Bookshelf", "Desk Lamp", "Garden Light", "Garden Light", "Monitor Arm", "Office Chair", "Standing Desk"), firstTexts(list(items)));
	}

	/**
	 * A custom action shows its own confirmation text, then reports a count and changes the Status
	 * field on the server.
	 */
	@Test
	public void runsCustomActionOnRecord() {
		Activity report = openReport("Task Manager", "All Tasks");
		longPressRow(report, list(report), "Call the bank");
		tapInDialog(report, "Mark Done");
		assertEquals("Mark the selected tasks as done?", ((android.widget.TextView) dialog().findViewById(R.id.textViewDialogMessage)).getText().toString());
		confirm(report);

		assertEquals("1 task(s) marked done", message());
		// Call the bank stays the first row and now shows Done among its texts.
		assertTrue(rows(list(report)).get(0).toString(), rows(list(report)).get(0).toString().contains("Done"));
		assertEquals("Done", serverValue("task-manager", "All_Tasks", 1001, "Status"));
	}

	/**
	 * The Reopen action opens another report: after its OK the next screen is Open Tasks, and it
	 * lists the record acted on.
	 */
	@Test
	public void customActionOpensItsUrl() {
		Activity report = openReport("Task Manager", "All Tasks");
		longPressRow(report, list(report), "Water plants");
		tapInDialog(report, "Reopen");
		tapIn(report, dialog().getWindow().getDecorView(), "OK");

		Activity open = next(report);
		assertEquals("Open Tasks", ((android.widget.TextView) open.findViewById(R.id.actionBarTitle)).getText().toString());
		assertTrue(firstTexts(list(open)).contains("Water plants"));
	}

	/**
	 * The switch in the swipe menu writes the Done field of record 1041 to the server with no
	 * confirm step.
	 */
	@Test
	public void switchFromSwipeUpdatesRecord() {
		Activity report = openReport("Task Manager", "Open Tasks");
		swipeAndTap(report, list(report), "Renew domain", "Done");

		assertEquals("true", serverValue("task-manager", "All_Tasks", 1041, "Done"));
	}

	// ------------------------------------------------------------------ rules and error paths

	@Test
	public void tapInGroupedReportActsOnTappedRecord() {
		// Group headers are rows of the list too, so the tapped row's position is not the record's
		// index; the form must still get record 1001.
		Activity report = openReport("Task Manager", "Open Tasks");

		// Open Tasks edits a record on tap; "Call the bank" is in the second group.
		clickRow(list(report), "Call the bank");

		Intent edit = shadowOf(report).getNextStartedActivity();
		assertEquals(FormActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1001L, edit.getLongExtra("RECORDLINKID", -1));
	}

	/**
	 * The server refuses the copy: its reason becomes the message and the report's total stays the
	 * same.
	 */
	@Test
	public void refusedDuplicateShowsServerReasonAndAddsNothing() {
		Activity report = openReport("Task Manager", "All Tasks");
		longPressRow(report, list(report), "Call the bank");
		tapInDialog(report, "Duplicate");
		confirm(report);

		assertEquals("Code must be unique: a copy of record 1001 would repeat it", message());
		// limit=1 keeps the answer small while the total attribute counts every record, so 45
		// means no copy was added.
		assertTrue(serverGet("/api/alice/task-manager/view/All_Tasks?limit=1").contains("total=\"45\""));
	}

	/** Starts the toolbar's action on the report's bulk screen and selects the records there. */
	private void bulk(Activity report, String action, String... titles) {
		// The rows are tapped after the overflow action, on the bulk screen it opens, so each tap
		// selects its record instead of opening its summary.
		tapToolbarOverflow(report, action);
		for (String title : titles) {
			clickRow(list(report), title);
		}
		settle(report);
	}

	/**
	 * Deletes two of the three earliest tasks in one bulk run: toolbar item 0 starts the action,
	 * then a confirm and a one-button count dialog follow.
	 */
	@Test
	public void bulkDeletesSelectedRecords() {
		Activity report = openReport("Task Manager", "All Tasks");
		bulk(report, "Delete", "Call the bank", "Water plants");
		toolbarItem(report, 0).performClick();
		settle(report);
		confirm(report);

		assertEquals("2 record(s) deleted", message());
		tapIn(report, dialog().getWindow().getDecorView(), "OK");
		assertFalse(firstTexts(list(report)).contains("Water plants"));
		assertEquals(null, serverValue("task-manager", "All_Tasks", 1021, "Title"));
		// Renew domain was not selected, so record 1041 keeps its title.
		assertEquals("Renew domain", serverValue("task-manager", "All_Tasks", 1041, "Title"));
	}

	/**
	 * Bulk Edit from the header's More dialog selects two rows, picks the Hours field on
	 * BulkEditActivity and enters 5 in the form it opens.
	 */
	@Test
	public void bulkEditsSelectedRecords() {
		Activity report = openReport("Task Manager", "All Tasks");
		tapHeader(report, "More");
		tapInDialog(report, "Bulk Edit");
		clickRow(list(report), "Call the bank");
		clickRow(list(report), "Water plants");
		toolbarItem(report, 0).performClick();
		settle(report);

		Activity bulkEdit = next(report);
		assertEquals(BulkEditActivity.class, bulkEdit.getClass());
		clickRow(findListIn(bulkEdit), "Hours");
		bulkEdit.findViewById(R.id.doneActionLayout).performClick();
		settle(bulkEdit);
		Activity form = next(bulkEdit);
		assertEquals(4, form.getIntent().getIntExtra("FORM_ENTRY_TYPE", -1));
		((android.widget.EditText) form.findViewById(R.id.fieldValueEditText)).setText("5");
		tapIn(form, form.getWindow().getDecorView(), "Done");
		// The form's result goes to the bulk-edit screen first, which then finishes, and its own
		// result goes back to the report; returnResult hands each one over as the system would.
		returnResult(bulkEdit, form);
		assertTrue(bulkEdit.isFinishing());
		returnResult(report, bulkEdit);

		assertEquals("5", serverValue("task-manager", "All_Tasks", 1001, "Hours"));
		assertEquals("5", serverValue("task-manager", "All_Tasks", 1021, "Hours"));
		// Record 1041 was not selected and keeps its 1.5 hours.
		assertEquals("1.5", serverValue("task-manager", "All_Tasks", 1041, "Hours"));
	}

	/**
	 * Both shares wrap the mail or SMS intent in a chooser, so each check unwraps EXTRA_INTENT
	 * first.
	 */
	@Test
	public void sharesSelectedRecordsByMailAndMessage() {
		Activity report = openReport("Task Manager", "All Tasks");
		bulk(report, "Mail assignees", "Call the bank");
		toolbarItem(report, 0).performClick();
		settle(report);

		Intent chooser = shadowOf(report).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The mailto URI carries a default subject, an empty body and the assignee of the one
		// selected record, followed by a separator.
		assertEquals("mailto:?subject=no Subject&body=&to=bob@example.com, ", mail.getDataString());

		bulk(report, "Send as message", "Water plants");
		toolbarItem(report, 0).performClick();
		settle(report);
		Intent sms = ((Intent) shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
		// The due date in the body varies, so only the title and the words before the date are
		// compared.
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("Water plants is due on "));
	}

	/**
	 * Prints two records: the app starts one summary screen per record, then hands one print job
	 * to the shadowed print manager.
	 */
	@Test
	@Config(shadows = RecordingPrintManager.class)
	public void printsSelectedRecords() {
		Activity report = openReport("Task Manager", "All Tasks");
		bulk(report, "Print", "Call the bank", "Water plants");
		toolbarItem(report, 0).performClick();
		settle(report);

		// One summary screen a record; the last one reports back.
		Intent last = shadowOf(report).getNextStartedActivity();
		// getNextStartedActivity takes the newest intent first, so the last summary's intent comes
		// out before the first one's: positions 1, then 0.
		Intent first = shadowOf(report).getNextStartedActivity();
		assertEquals(Arrays.asList(0, 1), Arrays.asList(first.getIntExtra("POSITION", -1), last.getIntExtra("POSITION", -1)));
		// The summaries are started in order; only the last one finishes, and its result goes back
		// to the report, which then prints.
		start(first);
		Activity lastSummary = start(last);
		assertTrue(lastSummary.isFinishing());
		returnResult(report, lastSummary);

		assertEquals(report.getString(R.string.app_name_zoho_creator), RecordingPrintManager.jobName);
		// The adapter keeps one table layout per printed record in a private field, read here by
		// reflection.
		List<TableLayout> pages = ReflectionHelpers.getField(RecordingPrintManager.document, "tableLayoutList");
		assertEquals(2, pages.size());
		assertTrue(textsOf(pages.get(0)).contains("Call the bank"));
		assertTrue(textsOf(pages.get(1)).contains("Water plants"));
	}

	/** The device's print service: keeps the job the app hands it. */
	@Implements(PrintManager.class)
	public static class RecordingPrintManager {
		/**
		 * Static, because the app reaches the shadow through the platform class and the test has
		 * no handle on the instance to read afterwards.
		 */
		static String jobName;
		static PrintDocumentAdapter document;

		/**
		 * Replaces PrintManager.print: it keeps the job name and adapter for the test and creates
		 * no print job.
		 */
		@Implementation
		protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
			jobName = printJobName;
			document = documentAdapter;
			return null;
		}
	}

	/**
	 * Export goes through RecordsActivity: two records picked, CSV chosen, then exactly one
	 * download request queued and the picker closed.
	 */
	@Test
	public void exportsSelectedRecords() {
		Activity report = openReport("Task Manager", "All Tasks");
		tapToolbarOverflow(report, "Export");
		Activity records = next(report);
		assertEquals(RecordsActivity.class, records.getClass());
		clickRow(findListIn(records), "Call the bank");
		clickRow(findListIn(records), "Water plants");
		records.findViewById(R.id.doneActionLayout).performClick();
		settle(records);
		tapInDialog(records, "CSV");
		tapIn(records, dialog().getWindow().getDecorView(), "Export");

		DownloadManager downloads = (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		// The shadow's static counter is read as the id of the request just queued, to look that
		// request up.
		long id = ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "queueCounter");
		String url = shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString();
		// The auth token ends the URL, so only the part before it is compared: the export path,
		// csv format and both record ids in the order picked.
		assertTrue(url, url.startsWith(server.getUrl() + "/api/alice/task-manager/view/All_Tasks/export?format=csv&recordId=1001&recordId=1021&authtoken="));
		assertTrue(records.isFinishing());
	}
}
