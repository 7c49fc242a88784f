package com.zoho.creator.jframework;

import java.util.ArrayList;
import java.util.List;

/**
 * Records that share the values of the group-by columns; the header values are those shared values.
 */
public class ZCGroup {

	private List<String> groupHeaderValues = new ArrayList<String>();
	private List<ZCRecord> groupRecords = new ArrayList<ZCRecord>();

	public ZCGroup(List<String> groupHeaderValues) {
		this.groupHeaderValues = groupHeaderValues;
	}

	public List<String> getGroupHeaderValues() {
		return groupHeaderValues;
	}

	public List<ZCRecord> getGroupRecords() {
		return groupRecords;
	}

	void addRecord(ZCRecord record) {
		groupRecords.add(record);
	}
}
