/*
 * Exercises entries the app keeps on the device instead of sending them at once. network() swaps
 * the active network of the shadow ConnectivityManager, and a CONNECTIVITY_ACTION broadcast makes
 * the app send the waiting entries; the tests then compare the server's views, the records
 * database and the entry lists shown by ApplicationMenuSettings. The bulk test queues entries from
 * a form, submits them together and clears the failed one through a swipe menu, with rowShowing()
 * and swipeRight() serving it.
 */
package com.zoho.zohobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Entries kept on the device: saved offline and managed, queued and bulk-submitted. */
public class OfflineJobsTest extends FormTestBase {

	/**
	 * Online sets a connected Wi-Fi NetworkInfo as the active network; offline sets none.
	 */
	private static void network(boolean isOn) {
		ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(isOn ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void entrySavedOfflineIsListedEditedAndDeleted() {
		Activity form = open("Task Manager", "Add Task");
		// The network goes off only after the form is open, so just the submit runs offline.
		network(false);
		// finally turns the network back on even when an assertion fails.
		try {
			type(form, "Code", "T-950");
			type(form, "Title", "Offline task");
			tap(form, "Open");
			tap(form, "Submit");

			assertEquals("Saved offline. It is submitted when you are online.", ShadowToast.getTextOfLatestToast());
			// After an offline save the form is emptied for the next entry.
			assertEquals("", shown(form, "Code"));

			// The entries screen is started directly, with POSITION 2 and the user copied from the
			// form's intent.
			Activity entries = start(new Intent(context(), ApplicationMenuSettings.class).putExtra("POSITION", 2)
					.putExtra("ZOHOUSER", (Parcelable) form.getIntent().getParcelableExtra("ZOHOUSER")));
			assertTrue(texts(entries).toString(), texts(entries).contains("Add Task"));
			tapOnScreen(entries, "Add Task");
			Activity summary = opened(entries);
			assertTrue(texts(summary).toString(), texts(summary).contains("Offline task"));

			tapMenu(summary, "Edit");
			Activity edit = opened(summary);
			assertEquals("Offline task", shown(edit, "Title"));
			type(edit, "Title", "Offline task, edited");
			tap(edit, "Submit");
			returnTo(summary, edit);
			assertTrue(texts(summary).toString(), texts(summary).contains("Offline task, edited"));

			tapMenu(summary, "Delete");
			// Delete asks first; the dialog's positive button confirms, and the summary then
			// finishes back to the entry list.
			touch(ShadowDialog.getLatestDialog().findViewById(R.id.containerpositivebtnDialogMessage));
			settle(summary);
			returnTo(entries, summary);
			// With its only entry gone, the form's row leaves the list.
			assertTrue(texts(entries).toString(), !texts(entries).contains("Add Task"));
		} finally {
			network(true);
		}
	}

	@Test
	public void entriesSavedOfflineAreSentWhenTheNetworkReturns() {
		Activity form = open("Task Manager", "Add Task");
		network(false);
		// Three entries wait; the server refuses two of them, so only T-951 arrives.
		for (String code : new String[] { "T-951", "T-001", "T-002" }) {
			type(form, "Code", code);
			type(form, "Title", "Sent later " + code);
			tap(form, "Open");
			tap(form, "Submit");
		}
		network(true);
		// The broadcast sends the waiting entries, and settle() lets the requests finish.
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle(form);

		assertTrue(serverGet("/api/alice/task-manager/view/All_Tasks?metadata=false&c0.field=Title&c0.op=18&c0.value=Sent%20later%20T-951").contains("total=\"1\""));
		ZCRecordsDBHelper db = ZOHOCreator.getRecordDBHelper();
		// With true the list holds only the refused entries, two here; the first is T-001's, whose
		// server message is kept in ERROR_MES.
		List<String> failed = db.getOfflineEntriesRecIdList("task-manager_alice_Task", true);
		assertEquals(2, failed.size());
		Map<String, String> entry = db.readValueFromTableWithRecId("zc_task-manager_alice_Task", failed.get(0));
		assertEquals("Code must be unique: T-001 exists already", entry.get("ERROR_MES"));
		// Refused entries no longer count as unsynced.
		assertEquals(0, db.getOfflineUnsyncedEntriesCount());

		// A new entry waits beside them.
		network(false);
		// T-953 is saved offline and stays waiting, since no broadcast follows this time.
		type(form, "Code", "T-953");
		type(form, "Title", "Sent later T-953");
		tap(form, "Open");
		tap(form, "Submit");
		network(true);

		// The refused entries are listed as not sent; deleting one shows the other and the list counts one; it goes again once edited.
		Activity entries = start(new Intent(context(), ApplicationMenuSettings.class).putExtra("POSITION", 2)
				.putExtra("ZOHOUSER", (Parcelable) form.getIntent().getParcelableExtra("ZOHOUSER")));
		// The one waiting entry and the two refused ones are counted apart.
		assertTrue(texts(entries).toString(), texts(entries).containsAll(List.of("Add Task", "1 entries", "2 failed entries")));
		tapOnScreen(entries, "2 failed entries");
		Activity summary = opened(entries);
		assertTrue(texts(summary).toString(), texts(summary).contains("Sent later T-001"));
		tapMenu(summary, "Delete");
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.containerpositivebtnDialogMessage));
		settle(summary);
		// The failed summary shows only refused entries, so after T-001 is deleted T-002 shows and
		// T-953 does not.
		assertTrue(texts(summary).toString(), texts(summary).contains("Sent later T-002") && !texts(summary).contains("Sent later T-953"));
		summary.onBackPressed();
		returnTo(entries, summary);
		assertTrue(texts(entries).toString(), texts(entries).containsAll(List.of("1 entries", "1 failed entry")));
		tapOnScreen(entries, "1 failed entry");
		summary = opened(entries);
		tapMenu(summary, "Edit");
		Activity edit = opened(summary);
		// Editing the refused entry to an unused code moves it back among the waiting entries: 2
		// entries and no failed row.
		type(edit, "Code", "T-952");
		tap(edit, "Submit");
		returnTo(summary, edit);
		summary.onBackPressed();
		returnTo(entries, summary);
		assertTrue(texts(entries).toString(), texts(entries).contains("2 entries") && !texts(entries).toString().contains("failed"));
		// A second broadcast sends it, and the server then holds T-952.
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle(entries);
		assertTrue(serverGet("/api/alice/task-manager/view/All_Tasks?metadata=false&c0.field=Code&c0.op=18&c0.value=T-952").contains("total=\"1\""));
	}

	@Test
	public void queuedEntriesAreBulkSubmittedFailuresKeptAndSwipedAway() {
		Activity form = open("Field Inspections", "New Inspection");
		type(form, "Site", "Pier 9");
		pickDateTime(form, "Visited");
		tap(form, "Submit");
		// This form queues the entry for bulk submission instead of sending it.
		assertEquals("Added to bulk submission", ShadowToast.getTextOfLatestToast());
		type(form, "Site", "Dock 2");
		pickDateTime(form, "Visited");
		// A lone minus passes the number box but is no number for the server.
		type(form, "Score", "-");
		tap(form, "Submit");

		tapMenu(form, "Bulk submission");
		Activity bulk = opened(form);
		assertTrue(texts(bulk).toString(), texts(bulk).containsAll(List.of("Pier 9", "Dock 2")));
		// Done asks to confirm; the positive button submits both queued entries, and one comes
		// back failed.
		tap(bulk, bulk.findViewById(R.id.doneActionLayout));
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.containerpositivebtnDialogMessage));
		settle(bulk);
		assertEquals("1 failed entry", dialogText(R.id.textViewDialogMessageOneBtn));
		bulk.onBackPressed();
		// While the result dialog shows, back leaves the screen open.
		assertTrue("back is blocked while the result is shown", !bulk.isFinishing());
		// Its single button closes it; the sent Pier 9 leaves the list and the refused Dock 2
		// stays.
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.containerOnebtnDialogMessage));
		settle(bulk);

		assertTrue(serverGet("/api/alice/inspections/view/Inspections?metadata=false&c0.field=Site&c0.op=18&c0.value=Pier%209").contains("total=\"1\""));
		List<String> shown = texts(bulk);
		assertTrue(shown.toString(), shown.contains("Dock 2") && !shown.contains("Pier 9"));

		ListView list = (ListView) bulk.findViewById(R.id.bulk_submit_entries_listview);
		// rowShowing() searches only the laid-out rows, so Dock 2 must be on screen.
		View row = rowShowing(list, "Dock 2");
		swipeRight(list, row);
		SwipeMenuLayout swiped = (SwipeMenuLayout) first(row, view -> view instanceof SwipeMenuLayout);
		// The swipe opens the row's right-hand menu; touching its second button empties the list,
		// and the empty view shows.
		touch(((ViewGroup) swiped.getMenuViewRight()).getChildAt(1));
		settle(bulk);
		assertEquals(View.VISIBLE, bulk.findViewById(R.id.no_bulk_submit_entries).getVisibility());
	}

	/** The shown row of the list that holds the text. */
	private static View rowShowing(ListView list, String text) {
		// getChildCount() covers the rows laid out on screen, not every adapter item.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}


	/** A finger's drag across most of the row, to the right. */
	private void swipeRight(ListView list, View row) {
		// The drag starts at x = 10 in the row's middle and moves in ten steps of 9% of the list
		// width, 16 ms apart; on a 1000-pixel list it ends at 10 + 900 = 910 and lifts there at
		// 200 ms.
		long time = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		float x = 10;
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 16, MotionEvent.ACTION_MOVE, x + step * list.getWidth() * 0.09f, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x + list.getWidth() * 0.9f, y, 0));
		// The list's context is the activity, which settle() needs so the swipe menu finishes
		// opening.
		settle((Activity) list.getContext());
	}
}
