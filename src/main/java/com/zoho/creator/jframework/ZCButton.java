/*
 * Holds a form button's name, link name and type, plus hidden and disabled flags. Both flags start
 * false, and only code in this package can change them, through the package-private setters.
 */
package com.zoho.creator.jframework;

public class ZCButton {

	private String name;
	private String linkName;
	private ZCButtonType buttonType;
	private boolean isHidden = false;
	private boolean isDisabled = false;

	public ZCButton(String name, String linkName, ZCButtonType buttonType) {
		this.name = name;
		this.linkName = linkName;
		this.buttonType = buttonType;
	}

	public String getName() {
		return name;
	}

	public String getLinkName() {
		return linkName;
	}

	public ZCButtonType getButtonType() {
		return buttonType;
	}

	public boolean isHidden() {
		return isHidden;
	}

	void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public boolean isDisabled() {
		return isDisabled;
	}

	void setDisabled(boolean isDisabled) {
		this.isDisabled = isDisabled;
	}
}
