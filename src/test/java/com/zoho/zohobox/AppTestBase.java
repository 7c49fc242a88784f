package com.zoho.zohobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.zohobox.server.Server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the screen tests and of the start run. It starts the server stand-in on loopback (one
 * per class, reset before each test) and points the app at it through the app's own saved server
 * settings (the sign-in screen's settings dialog keeps them; SplashScreen applies them over raw/zc).
 * Screens run as on a device: {@link #launch()} starts SplashScreen as the launcher does,
 * {@link #next(Activity)} opens the screen an activity started, and every start waits until the
 * screen's background tasks (ZCAsyncTask, on a real background thread) and its posted and delayed
 * main-thread work are done. {@link #signIn} plays the browser on the sign-in screen, a request for
 * permissions is answered "Allow", and {@link #texts} / {@link #screenshot} show what a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

	/** Simulated time a screen must stay quiet (no background task) before it counts as settled. */
	private static final long QUIET_MS = 3000;
	/** Simulated time from handing a background task over to its start: a few frames (15 ms each). */
	private static final long TASK_START_MS = 50;
	/** Real time allowed to one screen's background work. */
	private static final long TIMEOUT_MS = 30000;

	protected static Server server;

	/** AsyncTasks handed to the executor and not yet done (their result is then posted). */
	private static final AtomicInteger runningTasks = new AtomicInteger();

	@BeforeClass
	public static void startServer() {
		server = Server.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUpApp() {
		server.reset();
		// The framework keeps the session in static fields, which outlive one test.
		ZOHOCreator.logout(false);
		// The server settings as MobileUtil.saveURLRequirements keeps them; SplashScreen applies them.
		context().getSharedPreferences("URL_REQUIREMENTS", Context.MODE_PRIVATE).edit()
				.putString("CREATORURL", server.getUrl()).putString("ACCOUNTSURL", server.getUrl()).commit();
		// AsyncTasks still run on AsyncTask's serial background executor; the count tells when
		// they are done. Each starts TASK_START_MS of simulated time after it was handed over, as
		// on a device, where the screen's first frames (which build its options menu) come long
		// before the server's answer; with the clock standing still while a task runs, the answer
		// could otherwise come first.
		runningTasks.set(0);
		Handler main = new Handler(Looper.getMainLooper());
		ShadowPausedAsyncTask.overrideExecutor(task -> main.postDelayed(() -> {
			runningTasks.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					runningTasks.decrementAndGet();
				}
			});
		}, TASK_START_MS));
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** A fresh auth token of the user (as the sign-in page would issue it). */
	protected static String tokenOf(String user, String password) {
		return server.signIn(user, password).substring("IAMAUTHTOKEN=".length());
	}

	/** Starts the app as the launcher does: SplashScreen, with the launcher's intent. */
	protected Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(context(), SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return start(intent);
	}

	/** Creates, starts and resumes the activity of the intent (as the screen now shown) and waits until it has settled. */
	protected Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// Screens started earlier and not opened stay behind this one.
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			settle(activity);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the next screen the activity started (fails when it started none). */
	protected Activity next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(activity.getClass().getSimpleName() + " started no screen", intent);
		return start(intent);
	}

	/** Follows the screens started one after another and returns the last one. */
	protected Activity follow(Activity activity) {
		while (shadowOf(activity).peekNextStartedActivity() != null) {
			activity = next(activity);
		}
		return activity;
	}

	/**
	 * Plays the browser on the sign-in screen: the sign-in page of the loaded login URL sets the
	 * token cookie, and the page load tells the WebViewClient. Then waits for the screen's work.
	 */
	protected void signIn(Activity login, String user, String password) {
		WebView webView = (WebView) first(login.getWindow().getDecorView(),
				view -> view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null);
		assertNotNull("no WebView on " + login.getClass().getSimpleName(), webView);
		String url = shadowOf(webView).getLastLoadedUrl();
		CookieManager.getInstance().setCookie(url, server.signIn(user, password));
		shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
		settle(login);
	}

	/** The first view, depth first, that the test accepts; null when none does. */
	protected static View first(View view, Predicate<View> test) {
		if (test.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = first(((ViewGroup) view).getChildAt(i), test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Runs the main looper, waiting for background tasks, and moves the clock on in steps until no
	 * background task has run for QUIET_MS of simulated time. Permission requests are granted.
	 */
	protected void settle(Activity activity) {
		long deadline = System.currentTimeMillis() + TIMEOUT_MS;
		ShadowActivity.PermissionsRequest answered = null;
		long quiet = 0;
		while (quiet < QUIET_MS) {
			shadowOf(Looper.getMainLooper()).idle();
			if (runningTasks.get() > 0) {
				quiet = 0;
				if (System.currentTimeMillis() > deadline) {
					fail("background work of " + activity.getClass().getSimpleName() + " did not end in " + TIMEOUT_MS + " ms");
				}
				sleep(5);
				continue;
			}
			ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			if (request != null && request != answered) {
				answered = request;
				if (shadowOf(activity).peekNextStartedActivity() != null
						&& PackageManager.ACTION_REQUEST_PERMISSIONS.equals(shadowOf(activity).peekNextStartedActivity().getAction())) {
					shadowOf(activity).getNextStartedActivity();
				}
				shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
				int[] granted = new int[request.requestedPermissions.length];
				Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
				activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
				quiet = 0;
				continue;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			quiet += 100;
		}
	}

	/** Waits for the background tasks under way and runs what they posted, with the clock standing still. */
	protected static void awaitTasks() {
		while (runningTasks.get() > 0) {
			sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of the screen's shown TextViews (buttons and fields too), in view order. */
	protected static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (text.length() > 0) {
				texts.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	/**
	 * A finger's tap where the screen shows the text, sent to the window at that place: a view
	 * lying over the text takes it, as on a device. Then the screen settles.
	 */
	protected void tapOnScreen(Activity activity, String text) {
		View shown = shownText(activity.getWindow().getDecorView(), text);
		assertNotNull("no " + text + " shown", shown);
		int[] at = new int[2];
		shown.getLocationInWindow(at);
		float x = at[0] + shown.getWidth() / 2f;
		float y = at[1] + shown.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle(activity);
	}

	private static View shownText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = shownText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Draws the screen into target/screens/NAME.png and returns the file. */
	protected static File screenshot(Activity activity, String name) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return file;
	}

	/**
	 * Sends a request to the server stand-in as the framework does: the token in Authorization and,
	 * when given, a form body. The answer is read from the connection returned.
	 */
	protected static HttpURLConnection serverRequest(String method, String path, String token, String formBody) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Authorization", token);
		if (formBody != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(formBody.getBytes(StandardCharsets.UTF_8));
			}
		}
		return connection;
	}

	/** The text of a server answer, also for an error status. */
	protected static String answerOf(HttpURLConnection connection) throws IOException {
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	/** Revokes the token at the server, as a sign-out elsewhere would. */
	protected static void revoke(String token) throws IOException {
		assertEquals(200, serverRequest("POST", "/api/logout", token, null).getResponseCode());
	}
}
