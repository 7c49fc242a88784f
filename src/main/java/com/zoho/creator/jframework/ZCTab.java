/*
 * Holds a record-summary tab's name and layout type code, both set once at construction.
 */
package com.zoho.creator.jframework;

/**
 * A tab of a record summary.
 */
public class ZCTab {

	private String name;
	private int tabLayoutType;

	public ZCTab(String name, int tabLayoutType) {
		this.name = name;
		this.tabLayoutType = tabLayoutType;
	}

	String getName() {
		return name;
	}

	public int getTabLayoutType() {
		return tabLayoutType;
	}
}
