package com.zoho.zohobox;

/**
 * The element names of the page and custom record layout markup (see ZohoMarkUpBuilder).
 */
public enum LayoutTagsType {
	PAGE("page"),
	LAYOUT("layout"),
	ROW("row"),
	COLUMN("column"),
	TEXT("text"),
	IMAGE("image"),
	BUTTON("button"),
	REPORT("report"),
	FORM("form"),
	PANEL("panel");

	private String tagName;

	private LayoutTagsType(String tagName) {
		this.tagName = tagName;
	}

	/**
	 * The type of an element name, or null for any other name (text and comment nodes included).
	 */
	public static LayoutTagsType getTagType(String nodeName) {
		for (LayoutTagsType type : values()) {
			if (type.tagName.equals(nodeName)) {
				return type;
			}
		}
		return null;
	}
}
