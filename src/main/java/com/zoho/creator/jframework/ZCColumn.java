package com.zoho.creator.jframework;

/**
 * A column of a view: the field it shows, its type, an optional search condition and, when the
 * view groups or sorts by it, the order.
 */
public class ZCColumn {

	private String fieldName;
	private String displayName;
	private FieldType type;
	private ZCCondition condition = null;
	private boolean isSortOrderForGroupByAscending = true;

	public ZCColumn(String fieldName, FieldType type, String displayName) {
		this.fieldName = fieldName;
		this.type = type;
		this.displayName = displayName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public FieldType getType() {
		return type;
	}

	public ZCCondition getCondition() {
		return condition;
	}

	public void setCondition(ZCCondition condition) {
		this.condition = condition;
	}

	public boolean isSortOrderForGroupByAscending() {
		return isSortOrderForGroupByAscending;
	}

	public void setSortOrderForGroupByAscending(boolean isSortOrderForGroupByAscending) {
		this.isSortOrderForGroupByAscending = isSortOrderForGroupByAscending;
	}
}
