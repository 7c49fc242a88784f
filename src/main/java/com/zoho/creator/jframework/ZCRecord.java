package com.zoho.creator.jframework;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A record: its id (-1 for one not saved yet), the values of its fields and the actions a tap,
 * long press or swipe on it runs. Calendar records also carry a start, an end and a title.
 */
public class ZCRecord {

	private long recordId = -1;
	private List<ZCRecordValue> values = new ArrayList<ZCRecordValue>();

	private ZCRecordAction onTapRecordAction = null;
	private ZCRecordAction onLongPressRecordAction = null;
	private ZCRecordAction onLeftSwipeRecordAction = null;
	private ZCRecordAction onRightSwipeRecordAction = null;
	private ZCRecordAction recordMenuAction = null;

	private ZCRecordAction headerMenuActionInSummary = null;
	private ZCRecordAction navigationMenuActionInSummary = null;
	private ZCRecordAction footerMenuActionInSummary = null;
	private ZCRecordAction onTapRecordActionInSummary = null;
	private ZCRecordAction onLongPressRecordActionInSummary = null;

	private Date startTime = null;
	private Date endTime = null;
	private String eventTitle = "";
	private boolean isSelected = false;
	private boolean syncStatus = false;
	private String crmDisplayName = "";

	public ZCRecord(long recordId) {
		this.recordId = recordId;
	}

	public ZCRecord(long recordId, List<ZCRecordValue> values) {
		this.recordId = recordId;
		this.values = values;
	}

	public long getRecordId() {
		return recordId;
	}

	void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public List<ZCRecordValue> getValues() {
		return values;
	}

	void addValue(ZCRecordValue value) {
		values.add(value);
	}

	/**
	 * The value of the field with this link name, or null when the record has no such field.
	 */
	public ZCRecordValue getRecordValue(String fieldName) {
		for (ZCRecordValue value : values) {
			if (value.getField() != null && fieldName.equals(value.getField().getFieldName())) {
				return value;
			}
		}
		return null;
	}

	/**
	 * The display value of the field with this link name, or null when the record has no such
	 * field.
	 */
	public String getValueFromLinkName(String fieldName) {
		ZCRecordValue value = getRecordValue(fieldName);
		if (value == null) {
			return null;
		}
		return value.getDisplayValue();
	}

	/**
	 * The display value of the named field; with null, of the record's first field.
	 */
	public String getPrimaryDisplay(String fieldName) {
		if (fieldName != null) {
			String value = getValueFromLinkName(fieldName);
			return value == null ? "" : value;
		}
		if (values.size() == 0) {
			return "";
		}
		return values.get(0).getDisplayValue();
	}

	/**
	 * The display value of the named field; with null, the display values of the fields after the
	 * first, the non-empty ones joined with ", ".
	 */
	public String getSecondaryDisplay(String fieldName) {
		if (fieldName != null) {
			String value = getValueFromLinkName(fieldName);
			return value == null ? "" : value;
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 1; i < values.size(); i++) {
			String display = values.get(i).getDisplayValue();
			if (display != null && display.length() > 0) {
				if (builder.length() > 0) {
					builder.append(", ");
				}
				builder.append(display);
			}
		}
		return builder.toString();
	}

	public String getCrmDisplayName() {
		return crmDisplayName;
	}

	void setCrmDisplayName(String crmDisplayName) {
		this.crmDisplayName = crmDisplayName;
	}

	public ZCRecordAction getOnTapRecordAction() {
		return onTapRecordAction;
	}

	void setOnTapRecordAction(ZCRecordAction onTapRecordAction) {
		this.onTapRecordAction = onTapRecordAction;
	}

	public ZCRecordAction getOnLongPressRecordAction() {
		return onLongPressRecordAction;
	}

	void setOnLongPressRecordAction(ZCRecordAction onLongPressRecordAction) {
		this.onLongPressRecordAction = onLongPressRecordAction;
	}

	public ZCRecordAction getOnLeftSwipeRecordAction() {
		return onLeftSwipeRecordAction;
	}

	void setOnLeftSwipeRecordAction(ZCRecordAction onLeftSwipeRecordAction) {
		this.onLeftSwipeRecordAction = onLeftSwipeRecordAction;
	}

	public ZCRecordAction getOnRightSwipeRecordAction() {
		return onRightSwipeRecordAction;
	}

	void setOnRightSwipeRecordAction(ZCRecordAction onRightSwipeRecordAction) {
		this.onRightSwipeRecordAction = onRightSwipeRecordAction;
	}

	public ZCRecordAction getRecordMenuAction() {
		return recordMenuAction;
	}

	void setRecordMenuAction(ZCRecordAction recordMenuAction) {
		this.recordMenuAction = recordMenuAction;
	}

	public ZCRecordAction getHeaderMenuActionInSummary() {
		return headerMenuActionInSummary;
	}

	public void setHeaderMenuActionInSummary(ZCRecordAction headerMenuActionInSummary) {
		this.headerMenuActionInSummary = headerMenuActionInSummary;
	}

	public ZCRecordAction getNavigationMenuActionInSummary() {
		return navigationMenuActionInSummary;
	}

	public void setNavigationMenuActionInSummary(ZCRecordAction navigationMenuActionInSummary) {
		this.navigationMenuActionInSummary = navigationMenuActionInSummary;
	}

	public void setFooterMenuActionInSummary(ZCRecordAction footerMenuActionInSummary) {
		this.footerMenuActionInSummary = footerMenuActionInSummary;
	}

	public void setOnTapRecordActionInSummary(ZCRecordAction onTapRecordActionInSummary) {
		this.onTapRecordActionInSummary = onTapRecordActionInSummary;
	}

	public void setOnLongPressRecordActionInSummary(ZCRecordAction onLongPressRecordActionInSummary) {
		this.onLongPressRecordActionInSummary = onLongPressRecordActionInSummary;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getEventTitle() {
		return eventTitle;
	}

	void setEventTitle(String eventTitle) {
		this.eventTitle = eventTitle;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * For an entry kept on the device: true when sending it to the server failed.
	 */
	public boolean getSyncStatus() {
		return syncStatus;
	}

	void setSyncStatus(boolean syncStatus) {
		this.syncStatus = syncStatus;
	}

	@Override
	public String toString() {
		return "Record " + recordId + " " + values;
	}
}
