/*
 * One value of a filter: the raw value, readable only inside the package, the text shown, and a
 * selection flag that starts false and callers may toggle.
 */
package com.zoho.creator.jframework;

public class ZCFilterValue {

	private String value;
	private String displayValue;
	private boolean isSelected = false;

	public ZCFilterValue(String value, String displayValue) {
		this.value = value;
		this.displayValue = displayValue;
	}

	String getValue() {
		return value;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
