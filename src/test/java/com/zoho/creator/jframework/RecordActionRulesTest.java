/*
 * Checks that removing a record action by id drops only its first occurrence and leaves the list
 * unchanged for an id that is absent.
 */
package com.zoho.creator.jframework;

import static org.junit.Assert.assertEquals;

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
			// Every action gets the EDIT type; only the ids differ, kept in argument order.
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
		// An absent id leaves the list as it was, with no exception.
		recordAction.removeAction("x");
		assertEquals(Arrays.asList("b", "a"), ids(recordAction));
	}
}
