package com.zoho.creator.jframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zoho.zohobox.CacheViewService;
import com.zoho.zohobox.FileHelperImpl;
import com.zoho.zohobox.MobileUtil;
import com.zoho.zohobox.RecordsDBHelper;
import com.zoho.zohobox.server.Server;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A report opened online is cached by CacheViewService and read back offline, searched by the store. */
@RunWith(RobolectricTestRunner.class)
public class CachedViewOfflineTest {

	private static Server server;

	@BeforeClass
	public static void startServer() {
		server = Server.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static List<Long> ids(ZCView view) {
		List<Long> ids = new ArrayList<Long>();
		for (ZCRecord record : view.getRecords()) {
			ids.add(record.getRecordId());
		}
		return ids;
	}

	@Test
	public void aCachedReportIsReadBackOffline() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		ZOHOUser.setUserStorage(null);
		ZOHOCreator.logout(false);
		ZOHOCreator.setCreatorURL(server.getUrl());
		ZOHOCreator.setFileHelper(new FileHelperImpl());
		ZOHOCreator.setRecordsDBHelper(new RecordsDBHelper(app));
		ZOHOCreator.setUserProperty("FILES_DIR_PATH", app.getFilesDir().getPath());
		ZOHOCreator.login(server.signIn("alice", "alice123").substring("IAMAUTHTOKEN=".length()), null, true);
		ZCApplication taskManager = null;
		for (ZCApplication application : ZOHOCreator.getNavigationListForApps(true).getApplications()) {
			if (application.getAppLinkName().equals("task-manager")) {
				taskManager = application;
			}
		}
		ZCComponent allTasks = null;
		for (ZCSection section : ZOHOCreator.loadSelectedApplication(taskManager, true, false)) {
			for (ZCComponent component : section.getComponents()) {
				if (component.getComponentLinkName().equals("All_Tasks")) {
					allTasks = component;
				}
			}
		}
		// As ViewFragment does for a report opened from a section.
		allTasks.setOfflineStoredTableName("zc_alice_task-manager_All_Tasks_cache");
		ZOHOCreator.setCurrentComponent(allTasks);
		ZOHOCreator.loadSelectedView(true, true);
		ZCView online = ZOHOCreator.getCurrentView();
		MobileUtil.setUserObject("CACHEDZCVIEW", online);
		Robolectric.buildService(CacheViewService.class, new Intent()).create().startCommand(0, 1);
		ZCRecordsDBHelper store = ZOHOCreator.getRecordDBHelper();
		String table = "zc_alice_task-manager_All_Tasks_cache";
		for (int i = 0; i < 100 && !(store.isTableAvailable(table) && store.getRowsCount(table) == online.getRecords().size()); i++) {
			Thread.sleep(50);
		}
		Thread.sleep(200);

		ZOHOCreator.loadSelectedView(false, true);
		ZCView offline = ZOHOCreator.getCurrentView();
		assertEquals(ids(online), ids(offline));
		assertEquals(online.getRecords().get(0).getValueFromLinkName("Title"), offline.getRecords().get(0).getValueFromLinkName("Title"));
		// Dates are kept as milliseconds and shown again in the report's format.
		assertEquals(online.getRecords().get(0).getValueFromLinkName("Due"), offline.getRecords().get(0).getValueFromLinkName("Due"));

		offline.getColumns().get(2).setCondition(new ZCCondition("Open", 18));
		offline.reloadRecords(false, true);
		assertTrue(offline.getRecords().size() > 0 && offline.getRecords().size() < online.getRecords().size());
		for (ZCRecord record : offline.getRecords()) {
			assertEquals("Open", record.getValueFromLinkName("Status"));
		}
	}
}
