package com.zoho.creator.jframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** The record-action rules that the list screens rest on. */
public class RecordActionRulesTest {

	private static ZCRecordAction actions(String... ids) {
		List<ZCAction> list = new ArrayList<ZCAction>();
		for (String id : ids) {
			list.add(new ZCAction(ActionType.EDIT, id));
		}
		return new ZCRecordAction(list, new HashMap<String, String>());
	}

	private static List<String> ids(ZCRecordAction recordAction) {
		List<String> ids = new ArrayList<String>();
		for (ZCAction action : recordAction.getActions()) {
			ids.add(action.getId());
		}
		return ids;
	}

	@Test
	public void removeActionDropsOnlyTheFirstMatch() {
		ZCRecordAction recordAction = actions("a", "b", "a");
		recordAction.removeAction("a");
		assertEquals(Arrays.asList("b", "a"), ids(recordAction));
		recordAction.removeAction("x");
		assertEquals(Arrays.asList("b", "a"), ids(recordAction));
	}

	@Test
	public void cloneHasItsOwnListButTheCopyConstructorShares() throws CloneNotSupportedException {
		ZCRecordAction original = actions("a", "b");
		original.setRecordActionType(RecordActionType.SHOW_HEADER_OR_PERFORM_ACTION);

		ZCRecordAction clone = (ZCRecordAction) original.clone();
		clone.removeAction("a");
		assertEquals(Arrays.asList("a", "b"), ids(original));
		assertEquals(Arrays.asList("b"), ids(clone));
		assertSame(original.getActions().get(1), clone.getActions().get(0));
		assertSame(RecordActionType.SHOW_HEADER_OR_PERFORM_ACTION, clone.getRecordActionType());

		ZCRecordAction copy = new ZCRecordAction(original);
		copy.removeAction("b");
		assertEquals(Arrays.asList("a"), ids(original));
	}

	@Test
	public void actionTypeLookups() {
		assertSame(ActionType.SEND_MAIL_TO, ActionType.getActionType(8));
		assertSame(ActionType.UNKNOWN, ActionType.getActionType(999));
		assertSame(ActionType.OPEN_URL_IN_BROWSER, ActionType.getActionType("OpenURL"));
		assertSame(ActionType.UNKNOWN, ActionType.getActionType(""));
		assertSame(ActionType.UNKNOWN, ActionType.getActionType("NoSuchAction"));
	}
}
