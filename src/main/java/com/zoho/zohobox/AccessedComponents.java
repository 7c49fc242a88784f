package com.zoho.zohobox;

/**
 * One entry of the recently visited components: which component of which application was opened,
 * and when. dateValue is the day in the form MobileUtil.getCurentDate() gives (the list compares
 * the two to show "Today"), displayDate the day as shown in the section header and time the time
 * of day shown on the row.
 */
public class AccessedComponents {

	private String appName;
	private String componentName;
	private String appOwner;
	private String dateValue;
	private String displayDate;
	private String time;

	public AccessedComponents(String appName, String componentName, String appOwner, String dateValue, String displayDate, String time) {
		this.appName = appName;
		this.componentName = componentName;
		this.appOwner = appOwner;
		this.dateValue = dateValue;
		this.displayDate = displayDate;
		this.time = time;
	}

	public String getAppName() {
		return appName;
	}

	public String getComponentName() {
		return componentName;
	}

	public String getAppOwner() {
		return appOwner;
	}

	public String getDateValue() {
		return dateValue;
	}

	public String getDisplayDate() {
		return displayDate;
	}

	public String getTime() {
		return time;
	}
}
