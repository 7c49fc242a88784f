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
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Entries kept on the device: saved offline and managed (J67), queued and bulk-submitted (J68). */
public class OfflineJobsTest extends FormTestBase {

	private static void network(boolean isOn) {
		ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(isOn ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void entrySavedOfflineIsListedEditedAndDeleted() {
		Activity form = open("Task Manager", "Add Task");
		network(false);
		try {
			type(form, "Code", "T-950");
			type(form, "Title", "Offline task");
			tap(form, "Open");
			tap(form, "Submit");

			assertEquals("Saved offline. It is submitted when you are online.", ShadowToast.getTextOfLatestToast());
			assertEquals("", shown(form, "Code"));

			Activity entries = start(new Intent(context(), ApplicationMenuSettings.class).putExtra("POSITION", 2)
					.putExtra("ZOHOUSER", (Parcelable) form.getIntent().getParcelableExtra("ZOHOUSER")));
			assertTrue(texts(entries).toString(), texts(entries).contains("Add Task"));
			tap(entries, "Add Task");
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
			touch(ShadowDialog.getLatestDialog().findViewById(R.id.containerpositivebtnDialogMessage));
			settle(summary);
			returnTo(entries, summary);
			assertTrue(texts(entries).toString(), !texts(entries).contains("Add Task"));
		} finally {
			network(true);
		}
	}
}
