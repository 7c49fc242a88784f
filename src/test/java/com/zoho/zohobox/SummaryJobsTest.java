/*
 * Drives the record summary screen under Robolectric on a 360 by 800 dp screen. Each test opens a
 * report, taps a row to reach the summary, and then pages, edits, runs overflow actions, opens
 * subform rows or images, or arrives from a push notification. It checks both the screen and the
 * server's answer from serverGet. The private helpers read the title, page count and current page
 * from the summary's ViewPager and toolbar. They reach dialogs only through ShadowDialog's latest
 * dialog, so each dialog must be read and dismissed before another one is shown. pageTo,
 * tapOverflow and tapDialogButton call settle after acting, so the screen has finished its work
 * before the next assertion.
 */
package com.zoho.zohobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Record summary: view and page, edit, actions, from a notification, subform rows, images. */
@Config(qualifiers = "w360dp-h800dp")
public class SummaryJobsTest extends FormTestBase {

	/** Opens the report and taps the record's row: the record's summary. */
	private Activity summaryOf(String appName, String reportName, String record) {
		Activity report = open(appName, reportName);
		ReportTestBase.clickRow(ReportTestBase.list(report), record);
		// The activity that opened(report) returns must be the summary; the class check fails the
		// test at once if the tap started anything else.
		Activity summary = opened(report);
		assertEquals(RecordsSummaryActivity.class, summary.getClass());
		return summary;
	}

	private static String title(Activity summary) {
		// The title is the shown record's name, so the tests use it to tell which page is current.
		return ((TextView) summary.findViewById(R.id.actionBarTitle)).getText().toString();
	}

	/** Pages the summary to the page, as a swipe ends. */
	private void pageTo(Activity summary, int page) {
		((ViewPager) summary.findViewById(R.id.viewpager)).setCurrentItem(page, false);
		// setCurrentItem without smooth scrolling jumps straight to the page. settle then lets the
		// work the page change starts, such as loading more records, finish.
		settle(summary);
	}

	private static int pages(Activity summary) {
		// Counts the pages in the adapter, including the trailing load-more page, not just the
		// page views now attached.
		return ((ViewPager) summary.findViewById(R.id.viewpager)).getAdapter().getCount();
	}

	/** Taps the item with the title in the summary's overflow menu. */
	private void tapOverflow(Activity summary, String title) {
		Menu menu = ((Toolbar) summary.findViewById(R.id.toolBarStartScreen)).getMenu();
		for (int i = 0; i < menu.size(); i++) {
			// Only items inside submenus are searched, because the loop over j runs only while the
			// top-level item has a submenu. A title on a top-level item ends in the AssertionError
			// below.
			for (int j = 0; menu.getItem(i).hasSubMenu() && j < menu.getItem(i).getSubMenu().size(); j++) {
				MenuItem item = menu.getItem(i).getSubMenu().getItem(j);
				if (title.equals(item.getTitle().toString())) {
					// Passing the item with the options-panel feature acts as a user's tap through
					// the activity's menu handling; the first item with a matching title is used.
					summary.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
					settle(summary);
					return;
				}
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Taps the button of the dialog shown last and lets the screen settle. */
	private void tapDialogButton(Activity activity, int buttonId) {
		// getLatestDialog is the most recently shown dialog, so after a second dialog appears this
		// presses that one's button, not the first's.
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		settle(activity);
	}

	private static String dialogMessage() {
		// A dialog of another layout has no such TextView, so this chain throws a
		// NullPointerException instead of returning a message.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewDialogMessageOneBtn)).getText().toString();
	}

	/** The server's answer for one task (by id) of All Tasks. */
	private String task(long id) {
		return serverGet("/api/alice/task-manager/view/All_Tasks?metadata=false&recordId=" + id);
	}

	@Test
	public void summaryShowsTheRecordAndPagesThroughLoadingMore() {
		Activity summary = summaryOf("Task Manager", "All Tasks", "Call the bank");

		assertEquals("Call the bank", title(summary));
		assertTrue(texts(summary).containsAll(Arrays.asList("Code", "T-001", "Tags", "Home, Work")));
		// The first page of ten and the page that loads more.
		assertEquals(11, pages(summary));

		pageTo(summary, 1);
		assertEquals("Water plants", title(summary));

		// Index 10 is the load-more page. Landing on it fetches the next ten, which gives 20
		// records plus the load-more page, 21 in all, and index 10 then shows the eleventh record.
		pageTo(summary, 10);
		assertEquals(21, pages(summary));
		assertEquals("Code review", title(summary));
	}

	@Test
	public void offlineLoadMorePageShowsTheErrorAndReloadsWhenBackOnline() {
		Activity summary = summaryOf("Task Manager", "All Tasks", "Call the bank");
		ReportTestBase.setNetwork(false);

		// With the network off the load-more page cannot fetch, so the count stays 11 and the page
		// shows the error instead.
		pageTo(summary, 10);

		assertEquals(11, pages(summary));
		assertTrue(texts(summary).contains("No network connection"));

		ReportTestBase.setNetwork(true);
		// The reload image sits in the view tagged emptyview in the pager. Tapping it once the
		// network is back retries the fetch and gives the same 21 pages as the online test.
		tap(summary, ((ViewPager) summary.findViewById(R.id.viewpager)).findViewWithTag("emptyview").findViewById(R.id.imageViewReloadForNetwork));

		assertEquals(21, pages(summary));
		assertEquals("Code review", title(summary));
	}

	@Test
	public void editFromTheSummaryShowsTheChangedRecord() {
		Activity summary = summaryOf("Task Manager", "All Tasks", "Call the bank");

		tapOverflow(summary, "Edit");

		Activity form = opened(summary);
		// The form gets entry type 3 and link id 1001, the same id that task(1001) reads back
		// below.
		assertEquals(3, form.getIntent().getIntExtra("FORM_ENTRY_TYPE", 0));
		assertEquals(1001, form.getIntent().getLongExtra("RECORDLINKID", 0));
		type(form, "Title", "Call the bank today");
		tap(form, "Submit");
		// The summary must show the edited title on return, without being reopened.
		returnTo(summary, form);

		assertEquals("Call the bank today", title(summary));
		String edited = task(1001);
		assertTrue(edited.contains("display=\"Call the bank today\""));
		// The values the form does not change stay: the assignee and the link's text.
		assertTrue(edited, edited.contains("display=\"bob@example.com\" field=\"Assignee\""));
		assertTrue(edited, edited.contains("display=\"Ticket 1001\" field=\"Link\""));
	}

	@Test
	@Config(shadows = RecordActionJobsTest.RecordingPrintManager.class)
	public void customActionAndDeleteFromTheSummaryChangeTheServer() {
		Activity summary = summaryOf("Task Manager", "All Tasks", "Call the bank");

		// Print hands over the record shown, on any page.
		pageTo(summary, 1);
		// Page 1 shows Water plants, so the printed table must hold that record, not the one the
		// summary opened on. RecordingPrintManager keeps the printed document in a static field,
		// which is read here by reflection.
		tapOverflow(summary, "Print");
		List<TableLayout> printed = ReflectionHelpers.getField(RecordActionJobsTest.RecordingPrintManager.document, "tableLayoutList");
		assertTrue(ReportTestBase.textsOf(printed.get(0)).contains("Water plants"));
		pageTo(summary, 0);

		tapOverflow(summary, "Mark Done");

		assertEquals("1 task(s) marked done", dialogMessage());
		assertTrue(task(1001).contains("value=\"Done\""));
		// The result dialog is dismissed before Delete, because the dialog helpers only see the
		// latest dialog.
		tapDialogButton(summary, R.id.containerOnebtnDialogMessage);

		tapOverflow(summary, "Delete");
		tapDialogButton(summary, R.id.containerpositivebtnDialogMessage);

		assertEquals("Record deleted successfully.", dialogMessage());
		// 44 is one fewer than the 45 records the duplicate test still finds after its copy is
		// refused.
		assertTrue(serverGet("/api/alice/task-manager/view/All_Tasks?metadata=false").contains("total=\"44\""));
	}

	@Test
	public void duplicateTheServerRefusesShowsItsReason() {
		Activity summary = summaryOf("Task Manager", "All Tasks", "Call the bank");

		tapOverflow(summary, "Duplicate");
		tapDialogButton(summary, R.id.containerpositivebtnDialogMessage);

		// The server refuses the copy, and the one-button dialog shows the server's reason.
		assertEquals("Code must be unique: a copy of record 1001 would repeat it", dialogMessage());
		assertTrue(serverGet("/api/alice/task-manager/view/All_Tasks?metadata=false").contains("total=\"45\""));
	}

	@Test
	public void notificationTapOpensTheRecordOnceTheAppIsInstalled() {
		applications();
		Intent push = new Intent().putExtra("rfid", "rf1001").putExtra("msg", "Call the bank is due").putExtra("addInfo", "Task Manager");
		// The push goes through the app's GCMNotification, which hands it to its listener when one
		// is set and otherwise posts it at once.
		ZCreatorDelegate.delegate.getGCMNotification().onMessageReceived(push);
		settle(applications());
		NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);

		// Starting the Intent saved in the notification's PendingIntent acts as a tap on the
		// notification.
		Activity summary = start(shadowOf(notification.contentIntent).getSavedIntent());

		Dialog install = ShadowDialog.getLatestDialog();
		assertTrue(ReportTestBase.textsOf(install.getWindow().getDecorView()).contains("Task Manager"));
		// The first tap turns the button's label to OPEN; the second tap shows the pushed record's
		// summary.
		tap(summary, install.findViewById(R.id.installButton));
		assertEquals("OPEN", ((TextView) install.findViewById(R.id.installButtonTextview)).getText().toString());
		tap(summary, install.findViewById(R.id.installButton));

		assertEquals("Call the bank", title(summary));
		assertTrue(texts(summary).containsAll(Arrays.asList("T-001", "Home, Work")));
	}

	@Test
	public void subformRowSummaryShowsAndDeletesTheRow() {
		Activity form = open("Sales", "New Order");
		tapField(form, "Items", R.id.fieldValueEditText);
		Activity row = opened(form);
		chooseLookup(row, "Product", "Desk Lamp");
		type(row, "Quantity", "2");
		tap(row, row.findViewById(R.id.doneActionLayout));
		returnTo(form, row);
		// With a row added, the same tap that first opened the new-row form now opens the list of
		// rows.
		tapField(form, "Items", R.id.fieldValueEditText);
		Activity rows = opened(form);

		tap(rows, "Desk Lamp");

		Activity detail = opened(rows);
		assertTrue(texts(detail).containsAll(Arrays.asList("Product", "Desk Lamp", "Quantity", "2")));

		tapMenu(detail, detail.getString(R.string.Delete));
		returnTo(rows, detail);

		// Deleting from the row's detail returns to the list, which must then be empty.
		assertEquals(0, ((ListView) rows.findViewById(R.id.subFormRecordsListView)).getAdapter().getCount());
	}

	@Test
	public void subformValueOpensTheRowsToPageAndDelete() {
		Activity order = summaryOf("Sales", "All Orders", "Initech");

		tap(order, find(currentPage(order), "2 rows"));

		Activity rows = opened(order);
		assertEquals("Garden Light", title(rows));
		assertTrue(texts(rows).containsAll(Arrays.asList("Product", "Garden Light", "Quantity", "10")));
		// The rows screen pages like the record summary, with one page per subform row, so the
		// same helpers apply.
		assertEquals(2, pages(rows));
		pageTo(rows, 1);
		assertEquals("Monitor Arm", title(rows));

		tapOverflow(rows, "Delete");
		tapDialogButton(rows, R.id.containerpositivebtnDialogMessage);
		tapDialogButton(rows, R.id.containerOnebtnDialogMessage);

		assertEquals(1, pages(rows));
		assertEquals("Garden Light", title(rows));
		// The row must also be gone on the server, not only on screen.
		assertTrue(!serverGet("/api/alice/sales/view/Order_Items/subform?parentViewId=3113&recordId=4103").contains("Monitor Arm"));
	}

	@Test
	public void tappedImageOpensItsPreview() {
		Activity summary = summaryOf("Sales", "Products", "Desk Lamp");
		ImageView image = shownImage(currentPage(summary));
		assertNotNull(image);

		tap(summary, image);

		Activity preview = opened(summary);
		assertEquals(SummaryImagePreviewActivity.class, preview.getClass());
		assertTrue(preview.getIntent().getStringExtra("PREVIEW_IMAGE_URL").contains("name=1704067200000_desk-lamp.png"));
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) preview.findViewById(R.id.preview_image)).getDrawable();
		BitmapDrawable inSummary = (BitmapDrawable) image.getDrawable();
		// Width and height are compared, not pixels, to check that the preview shows an image of
		// the summary image's size.
		assertEquals(inSummary.getBitmap().getWidth(), shown.getBitmap().getWidth());
		assertEquals(inSummary.getBitmap().getHeight(), shown.getBitmap().getHeight());

		// Paged away and back, the page takes the image from the memory cache; a tap still opens it.
		pageTo(summary, 3);
		// If the pager keeps the ViewPager default offscreen limit of one, page 1 is dropped while
		// page 3 shows, so coming back builds page 1 again.
		pageTo(summary, 1);
		// The page is searched afresh, because the view seen before paging may have been replaced.
		image = shownImage(currentPage(summary));
		assertNotNull("the image from the cache opens nothing", image);
		tap(summary, image);
		assertEquals(SummaryImagePreviewActivity.class, opened(summary).getClass());
	}

	/** The page of the pager that shows the record of the title. */
	private static View currentPage(Activity summary) {
		ViewPager pager = (ViewPager) summary.findViewById(R.id.viewpager);
		// Pager children are the attached page views in the order they were added, which need not
		// be page order, so the page is found by its texts.
		for (int i = 0; i < pager.getChildCount(); i++) {
			List<String> texts = ReportTestBase.textsOf(pager.getChildAt(i));
			// A page matches when its second text equals the title; the size check guards get(1).
			if (texts.size() > 1 && texts.get(1).equals(title(summary))) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page of " + title(summary));
	}

	/** The image of the page that opens a preview when tapped. */
	private static ImageView shownImage(View view) {
		// Only an ImageView with a click listener counts, so images that cannot be tapped are
		// passed over and the search continues depth first.
		if (view instanceof ImageView && view.hasOnClickListeners()) {
			return (ImageView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ImageView found = shownImage(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
