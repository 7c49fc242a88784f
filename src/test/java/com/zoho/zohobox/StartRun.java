package com.zoho.zohobox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;

/**
 * The start command (README; not part of the test run): starts the server stand-in and the app as
 * the launcher does, follows each screen the app opens, signs in as alice on the sign-in screen,
 * and for each screen prints its activity and shown texts and saves target/screens/NN-Activity.png.
 * Run with: mvn -B test -Dtest=StartRun
 */
public class StartRun extends AppTestBase {

	@Test
	public void start() {
		System.out.println("Server stand-in on " + server.getUrl() + " (users alice/alice123, bob/bob123)");
		Activity activity = launch();
		int number = 1;
		boolean signedIn = false;
		while (true) {
			show(activity, number++);
			if (activity instanceof ZohoCreatorLogin && !signedIn) {
				System.out.println("Signing in as alice");
				signIn(activity, "alice", "alice123");
				signedIn = true;
			}
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent == null) {
				break;
			}
			activity = start(intent);
		}
		assertEquals(AppListActivity.class, activity.getClass());
	}

	private static void show(Activity activity, int number) {
		String name = String.format("%02d-%s", number, activity.getClass().getSimpleName());
		File file = screenshot(activity, name);
		System.out.println("== " + name + " (" + file.getPath() + ")");
		for (String text : texts(activity)) {
			System.out.println("   " + text.replace('\n', ' '));
		}
	}
}
