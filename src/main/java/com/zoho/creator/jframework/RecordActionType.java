package com.zoho.creator.jframework;

/**
 * What a tap, long press or swipe on a record does with its ZCRecordAction: nothing, or run the
 * first action (any other type shows the list of actions).
 */
public enum RecordActionType {
	DO_NOTHING,
	SHOW_HEADER_OR_PERFORM_ACTION
}
