package com.zoho.creator.jframework;

/**
 * What a tap, long press or swipe on a record does with its ZCRecordAction: nothing, run the first
 * action, or show the list of actions.
 */
public enum RecordActionType {
	DO_NOTHING,
	SHOW_HEADER_OR_PERFORM_ACTION,
	SHOW_ACTION_LIST
}
