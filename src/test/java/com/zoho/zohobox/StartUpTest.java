/*
 * Checks what the app does at start, depending on the stored token, under Robolectric against the
 * test server. With no token the server's sign-in page loads, and a valid stored token leads to
 * the application list. bob's token keeps the splash showing with the server's message as a toast.
 * A revoked token leads to invalid-ticket sign-in and is removed, and a user with too many tokens
 * must first remove them on the accounts token page.
 */
package com.zoho.zohobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The start: SplashScreen with or without a stored token, and sign-in. */
public class StartUpTest extends AppTestBase {

	private static MobileUserStorage storage() {
		return new MobileUserStorage(context());
	}

	/**
	 * The application list must show all three of alice's applications.
	 */
	private static void assertShowsApplications(Activity activity) {
		assertEquals(AppListActivity.class, activity.getClass());
		List<String> texts = texts(activity);
		assertTrue(texts.toString(), texts.containsAll(List.of("Task Manager", "Sales", "Field Inspections")));
	}

	@Test
	public void withoutTokenOpensSignInPageOfServer() {
		Activity login = follow(launch());

		assertEquals(ZohoCreatorLogin.class, login.getClass());
		WebView webView = (WebView) login.findViewById(R.id.login_view);
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(server.getUrl() + "/accounts/signin?"));
	}

	@Test
	public void signInOpensApplicationListOnceOldTokensAreRemoved() throws Exception {
		// Twenty tokens fill alice's allowance, so the sign-in that follows is refused.
		for (int i = 0; i < 20; i++) {
			tokenOf("alice", "alice123");
		}
		Activity login = follow(launch());
		// The sign-in page turns her down: she has as many tokens as she may have.
		HttpURLConnection refused = serverRequest("POST", "/accounts/signin", null, "username=alice&password=alice123");
		refused.getResponseCode();
		WebView page = (WebView) login.findViewById(R.id.login_view);
		// The WebView is told that the refused answer's final URL started loading; the center
		// button then leads to the token page.
		shadowOf(page).getWebViewClient().onPageStarted(page, refused.getURL().toString(), null);
		login.findViewById(R.id.centerbutton).performClick();
		// She removes them on the token page of the accounts server (first load, a wrong password, then hers); Done shows once they are gone.
		String tokenPage = shadowOf(page).getLastLoadedUrl();
		assertTrue(tokenPage, tokenPage.startsWith(server.getUrl() + "/iam/ui/settings/api-tokens.jsp"));
		// null means a plain GET first, then a wrong and the right password are posted. Server
		// cookies go into CookieManager for the token page, and Done may show only after the right
		// password.
		for (String password : new String[] { null, "wrong", "alice123" }) {
			HttpURLConnection answer = serverRequest(password == null ? "GET" : "POST", "/iam/ui/settings/api-tokens.jsp", null,
					password == null ? null : "username=alice&password=" + password);
			for (String cookie : answer.getHeaderFields().getOrDefault("Set-cookie", List.of())) {
				CookieManager.getInstance().setCookie(tokenPage, cookie);
			}
			shadowOf(page).getWebViewClient().onPageFinished(page, tokenPage);
			assertEquals("alice123".equals(password), login.findViewById(R.id.donetextview).isShown());
		}
		// Done returns the WebView to the sign-in page.
		login.findViewById(R.id.donetextview).performClick();
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.getUrl() + "/accounts/signin?"));

		signIn(login, "alice", "alice123");

		assertShowsApplications(next(login));
		assertNotNull(storage().loadAuthToken());
	}

	@Test
	public void storedTokenOpensApplicationList() {
		storage().saveAuthToken(tokenOf("alice", "alice123"));

		assertShowsApplications(follow(launch()));
	}

	@Test
	public void unsubscribedUserStaysOnSplashWithServerMessage() {
		String token = tokenOf("bob", "bob123");
		storage().saveAuthToken(token);

		Activity splash = launch();

		assertEquals(SplashScreen.class, splash.getClass());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The server's reason is shown as a toast, and the token is kept even though the splash
		// does not move on.
		assertEquals("The user bob has no subscription", ShadowToast.getTextOfLatestToast());
		assertEquals(token, storage().loadAuthToken());
	}

	@Test
	public void revokedTokenSignsOut() throws Exception {
		String token = tokenOf("alice", "alice123");
		revoke(token);
		storage().saveAuthToken(token);

		Activity login = follow(launch());

		assertEquals(ZohoCreatorLogin.class, login.getClass());
		assertTrue(login.getIntent().getBooleanExtra("IS_INVALID_TICKET_LOGOUT", false));
		// The revoked token is removed from storage.
		assertNull(storage().loadAuthToken());
	}
}
