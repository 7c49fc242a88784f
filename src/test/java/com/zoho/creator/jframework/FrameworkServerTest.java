package com.zoho.creator.jframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zoho.zohobox.server.Server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

	private static Server server;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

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
			token = null;
		}
	}

	/** Plain files, as the app's FileHelperImpl. */
	private static class PlainFiles implements FileHelper {
		public void writeToFile(String content, File file) {
			try {
				Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		public String readFromFile(File file) {
			try {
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
		ZOHOCreator.logout(false);
		ZOHOCreator.setCreatorURL(server.getUrl());
		ZOHOCreator.setAccountsURL(server.getUrl());
		ZOHOCreator.setFileHelper(new PlainFiles());
		ZOHOCreator.setUserProperty("FILES_DIR_PATH", folder.getRoot().getPath());
	}

	private static String tokenOf(String user, String password) {
		return server.signIn(user, password).substring("IAMAUTHTOKEN=".length());
	}

	private static ZCComponent component(List<ZCSection> sections, String linkName) {
		for (ZCSection section : sections) {
			for (ZCComponent component : section.getComponents()) {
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
				return ZOHOCreator.loadSelectedApplication(app, true, false);
			}
		}
		throw new AssertionError("no application " + linkName);
	}

	private static ZCField field(ZCForm form, String fieldName) {
		for (ZCField field : form.getFields()) {
			if (field.getFieldName().equals(fieldName)) {
				return field;
			}
		}
		throw new AssertionError("no field " + fieldName);
	}

	@Test
	public void signInKeepsAValidTokenAndRefusedTokensGiveTheirTypes() throws Exception {
		String token = tokenOf("alice", "alice123");
		ZOHOCreator.login(token, null, true);
		assertEquals("alice", ZOHOCreator.getZohoUser(true).getLoginName());
		assertEquals(token, storage.token);

		// After sign-out the server revokes the token: signing in with it again is "no auth" (10),
		// and the refused token is not kept.
		ZOHOCreator.logout(true);
		assertNull(ZOHOCreator.getZohoUser(true));
		try {
			ZOHOCreator.login(token, true, null);
			fail();
		} catch (ZCException e) {
			assertEquals(10, e.getType());
		}
		assertNull(storage.token);

		// A user without subscription is refused with 2; the token stays for the app to use.
		String bobToken = tokenOf("bob", "bob123");
		try {
			ZOHOCreator.login(bobToken, null, true);
			fail();
		} catch (ZCException e) {
			assertEquals(2, e.getType());
		}
		assertEquals(bobToken, storage.token);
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
		assertEquals(3002, component(offline, "All_Tasks").getComponentID());
	}

	@Test
	public void viewRecordsFollowTheSearchConditionPageByPage() throws Exception {
		ZOHOCreator.login(tokenOf("alice", "alice123"), null, true);
		ZCView view = ZOHOCreator.getView(component(openApp("task-manager"), "All_Tasks"), true, false);
		assertEquals(10, view.getRecords().size());
		assertFalse(view.isLastReached());

		ZCColumn status = view.getColumns().get(2);
		assertEquals("Status", status.getFieldName());
		status.setCondition(new ZCCondition("Open", 18));
		view.reloadRecords(true, false);
		int pages = 1;
		while (!view.isLastReached()) {
			view.loadMore(true, false);
			pages++;
		}
		assertTrue(pages > 1);
		Set<Long> ids = new HashSet<Long>();
		for (ZCRecord record : view.getRecords()) {
			assertEquals("Open", record.getRecordValue("Status").getChoiceValue().getKey());
			assertTrue(ids.add(record.getRecordId()));
		}
		assertEquals(view.totalCount, ids.size());
	}

	@Test
	public void aRecordAddedThroughTheFormCanBeDeletedFromTheView() throws Exception {
		ZOHOCreator.login(tokenOf("alice", "alice123"), null, true);
		List<ZCSection> sections = openApp("task-manager");
		ZOHOCreator.setCurrentComponent(component(sections, "Task"));
		ZOHOCreator.loadSelectedForm(true);
		ZCForm form = ZOHOCreator.getCurrentForm();
		field(form, "Code").getRecordValue().setValue("T-900");
		field(form, "Title").getRecordValue().setValue("Added by the test");
		field(form, "Status").getRecordValue().setChoiceValue(new ZCChoice("Open", "Open"));
		ZCResponse added = form.submitForm(null, 1, -1);
		assertFalse(added.getMainErrorMessage(), added.isError());

		ZCView view = ZOHOCreator.getView(component(sections, "All_Tasks"), true, false);
		view.getColumns().get(1).setCondition(new ZCCondition("T-900", 18));
		view.reloadRecords(true, false);
		assertEquals(1, view.getRecords().size());
		ZCRecord record = view.getRecords().get(0);
		assertEquals("Added by the test", record.getValueFromLinkName("Title"));

		ZCResponse deleted = view.deleteRecords(Collections.singletonList(record.getRecordId()), true);
		assertFalse(deleted.isError());
		view.reloadRecords(true, false);
		assertEquals(0, view.getRecords().size());

		// A required field left empty: the server refuses the whole entry.
		field(form, "Title").getRecordValue().setValue("");
		field(form, "Code").getRecordValue().setValue("T-901");
		assertTrue(form.submitForm(null, 1, -1).isError());
	}

	@Test
	public void formFieldsAndLookupChoicesPageAndSearch() throws Exception {
		ZOHOCreator.login(tokenOf("alice", "alice123"), null, true);
		ZOHOCreator.setCurrentComponent(component(openApp("sales"), "Order"));
		ZOHOCreator.loadSelectedForm(true);
		ZCForm form = ZOHOCreator.getCurrentForm();
		assertEquals(FieldType.SUB_FORM, field(form, "Items").getType());
		assertNotNull(field(form, "Items").getSubForm());
		assertEquals(form, field(form, "Items").getSubForm().getBaseSubFormField().getBaseForm());

		ZCField customer = field(form, "Customer");
		assertTrue(customer.isLookup());
		customer.getRecordValue().reloadChoices(true);
		List<ZCChoice> all = new ArrayList<ZCChoice>(customer.getRecordValue().getChoices());
		assertTrue(all.size() > 1);
		assertTrue(customer.getRecordValue().isLastReachedForChoices());

		customer.getRecordValue().setSearchString(all.get(0).getValue().substring(0, 3).toLowerCase());
		customer.getRecordValue().reloadChoices(true);
		List<ZCChoice> found = customer.getRecordValue().getChoices();
		assertTrue(found.size() >= 1 && found.size() < all.size());
		for (ZCChoice choice : found) {
			assertTrue(choice.getValue().toLowerCase().contains(customer.getRecordValue().getSearchString()));
		}
	}
}
