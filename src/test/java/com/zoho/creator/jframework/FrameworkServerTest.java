/*
 * Drives the framework's sign-in, application list and section loading against a local HTTP
 * server, checking both the online answer and what is read back from the kept file offline. Before
 * each test, setUp resets the server, logs out the framework's static session, points both its
 * URLs at the server and gives it in-memory token storage and plain file access under a fresh
 * temporary folder. The helpers turn a sign-in into a token, open an application by link name and
 * find a component across its sections.
 */
package com.zoho.creator.jframework;

import static org.junit.Assert.assertEquals;

import com.zoho.zohobox.server.Server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The framework's calls against the server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkServerTest {

	/**
	 * Shared by every test of the class; started on port 0 so a free port is chosen, and reached
	 * only through getUrl.
	 */
	private static Server server;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Replaced in each setUp, so no token saved by an earlier test is seen.
	 */
	private MemoryStorage storage;

	/** Keeps the token as the app's SharedPreferences storage would. */
	private static class MemoryStorage implements UserStorage {
		String token;
		String dataCenter;

		public String loadAuthToken() {
			return token;
		}

		public void saveAuthToken(String authToken) {
			token = authToken;
		}

		public String loadDataCenter() {
			return dataCenter;
		}

		public void saveDataCenter(String center) {
			dataCenter = center;
		}

		public void removeAuthToken() {
			// Clears only the token; the saved data centre stays.
			token = null;
		}
	}

	/** Plain files, as the app's FileHelperImpl. */
	private static class PlainFiles implements FileHelper {
		public void writeToFile(String content, File file) {
			try {
				// Replaces the whole file with the content's UTF-8 bytes.
				Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		public String readFromFile(File file) {
			try {
				// A file that does not exist reads as null instead of failing.
				return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@BeforeClass
	public static void startServer() {
		server = Server.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		server.reset();
		storage = new MemoryStorage();
		ZOHOUser.setUserStorage(storage);
		// The framework's session lives in static fields, so it is logged out before the URLs and
		// helpers are set for this test.
		ZOHOCreator.logout(false);
		ZOHOCreator.setCreatorURL(server.getUrl());
		ZOHOCreator.setAccountsURL(server.getUrl());
		ZOHOCreator.setFileHelper(new PlainFiles());
		// Files the framework keeps go under the per-test temporary folder, so every test starts
		// without files from an earlier one.
		ZOHOCreator.setUserProperty("FILES_DIR_PATH", folder.getRoot().getPath());
	}

	private static String tokenOf(String user, String password) {
		// signIn answers with cookie text, e.g. "IAMAUTHTOKEN=abc"; cutting off the prefix's
		// length leaves "abc".
		return server.signIn(user, password).substring("IAMAUTHTOKEN=".length());
	}

	private static ZCComponent component(List<ZCSection> sections, String linkName) {
		for (ZCSection section : sections) {
			for (ZCComponent component : section.getComponents()) {
				// The first match in section order is returned; a later component with the same
				// link name is never reached.
				if (component.getComponentLinkName().equals(linkName)) {
					return component;
				}
			}
		}
		throw new AssertionError("no component " + linkName);
	}

	private static List<ZCSection> openApp(String linkName) throws ZCException {
		for (ZCApplication app : ZOHOCreator.getNavigationListForApps(true).getApplications()) {
			if (app.getAppLinkName().equals(linkName)) {
				// The offline read below passes false as the second argument instead of true.
				return ZOHOCreator.loadSelectedApplication(app, true, false);
			}
		}
		throw new AssertionError("no application " + linkName);
	}

	@Test
	public void applicationsAndSectionsAreListedAndReadBackOffline() throws Exception {
		ZOHOCreator.login(tokenOf("alice", "alice123"), null, true);
		List<ZCSection> sections = openApp("task-manager");
		assertEquals("task-manager", ZOHOCreator.getCurrentApplication().getAppLinkName());
		assertEquals(2, ZOHOCreator.getCurrentApplication().getThemeColor());
		assertEquals("view", component(sections, "All_Tasks").getType());
		assertEquals("form", component(sections, "Task").getType());
		// The app's theme overrides the default one; the app adds the "#" to this colour itself.
		assertEquals("43a047", ZCTheme.getSubmitButtonColor());

		// Offline the sections come from the file kept from the last answer.
		List<ZCSection> offline = ZOHOCreator.loadSelectedApplication(ZOHOCreator.getCurrentApplication(), false, false);
		assertEquals(sections.size(), offline.size());
		// The component's ID survives the write to and the read from the kept file.
		assertEquals(3002, component(offline, "All_Tasks").getComponentID());
	}
}
