/*
 * Identifies one component of an application and holds its offline and notification state, and
 * passes it between Android components as a Parcel. The constructor fixes owner, app, type, names
 * and sequence number. The id, calendar type, offline table name, query string and flags are set
 * afterward, several of them only by package code. The offline entry count only grows, through
 * increaseOfflineEntriesCount. writeToParcel and CREATOR share one field order, and the two must
 * stay matched.
 */
package com.zoho.creator.jframework;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of a section: a form, view, calendar, page ... ("form", "view", "calendar", "page",
 * "html" and the report layouts). A component opened from a URL carries the URL's query string.
 */
public class ZCComponent implements Parcelable {

	private String appOwner;
	private String appLinkName;
	private String type;
	private String componentName;
	private String componentLinkName;
	/**
	 * Fixed at construction and carried through the parcel.
	 */
	private int sequenceNumber;
	/**
	 * Stays -1 until setComponentID is called.
	 */
	private long componentID = -1;
	private int calendarType = 0;
	/**
	 * null until a table name is set; a null string comes back from the parcel as null.
	 */
	private String offlineStoredTableName = null;
	/**
	 * null unless set; getQueryString is package-private, so only framework code reads it back.
	 */
	private String queryString = null;
	private boolean isNotificationEnabled = false;
	/**
	 * Separate from isStoredInOffline: the setters change each flag on its own, and both travel in
	 * the parcel.
	 */
	private boolean shouldStoredInOffline = false;
	private boolean isStoredInOffline = false;
	private int offlineEntriesCount = 0;

	public ZCComponent(String appOwner, String appLinkName, String type, String componentName, String componentLinkName, int sequenceNumber) {
		this.appOwner = appOwner;
		this.appLinkName = appLinkName;
		this.type = type;
		this.componentName = componentName;
		this.componentLinkName = componentLinkName;
		this.sequenceNumber = sequenceNumber;
	}

	public String getAppOwner() {
		return appOwner;
	}

	public String getAppLinkName() {
		return appLinkName;
	}

	public String getType() {
		return type;
	}

	public String getComponentName() {
		return componentName;
	}

	public String getComponentLinkName() {
		return componentLinkName;
	}

	public long getComponentID() {
		return componentID;
	}

	void setComponentID(long componentID) {
		this.componentID = componentID;
	}

	public int getCalendarType() {
		return calendarType;
	}

	void setCalendarType(int calendarType) {
		this.calendarType = calendarType;
	}

	public String getOfflineStoredTableName() {
		return offlineStoredTableName;
	}

	public void setOfflineStoredTableName(String offlineStoredTableName) {
		this.offlineStoredTableName = offlineStoredTableName;
	}

	String getQueryString() {
		return queryString;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public boolean isNotificationEnabled() {
		return isNotificationEnabled;
	}

	void setNotificationEnabled(boolean isNotificationEnabled) {
		this.isNotificationEnabled = isNotificationEnabled;
	}

	public void setShouldStoredInOffline(boolean shouldStoredInOffline) {
		this.shouldStoredInOffline = shouldStoredInOffline;
	}

	boolean isStoredInOffline() {
		return isStoredInOffline;
	}

	public void setStoredInOffline(boolean isStoredInOffline) {
		this.isStoredInOffline = isStoredInOffline;
	}

	/**
	 * Counts one more entry made offline in this form.
	 */
	public void increaseOfflineEntriesCount() {
		offlineEntriesCount++;
	}

	public int getOfflineEntriesCount() {
		return offlineEntriesCount;
	}

	@Override
	public String toString() {
		// Example: a form with link name "orders" in app "shop" of owner "owner1" prints "form
		// owner1/shop/orders".
		return type + " " + appOwner + "/" + appLinkName + "/" + componentLinkName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appOwner);
		dest.writeString(appLinkName);
		dest.writeString(type);
		dest.writeString(componentName);
		dest.writeString(componentLinkName);
		dest.writeInt(sequenceNumber);
		dest.writeLong(componentID);
		dest.writeInt(calendarType);
		dest.writeString(offlineStoredTableName);
		dest.writeString(queryString);
		// Each boolean is written as 1 or 0, and createFromParcel maps only 1 back to true.
		dest.writeInt(isNotificationEnabled ? 1 : 0);
		dest.writeInt(shouldStoredInOffline ? 1 : 0);
		dest.writeInt(isStoredInOffline ? 1 : 0);
		dest.writeInt(offlineEntriesCount);
	}

	public static final Parcelable.Creator<ZCComponent> CREATOR = new Parcelable.Creator<ZCComponent>() {
		@Override
		public ZCComponent createFromParcel(Parcel source) {
			// Arguments are evaluated left to right, so the five strings and the int are read in
			// the order they were written; the remaining fields follow in write order.
			ZCComponent comp = new ZCComponent(source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readInt());
			comp.componentID = source.readLong();
			comp.calendarType = source.readInt();
			comp.offlineStoredTableName = source.readString();
			comp.queryString = source.readString();
			comp.isNotificationEnabled = source.readInt() == 1;
			comp.shouldStoredInOffline = source.readInt() == 1;
			comp.isStoredInOffline = source.readInt() == 1;
			comp.offlineEntriesCount = source.readInt();
			return comp;
		}

		@Override
		public ZCComponent[] newArray(int size) {
			return new ZCComponent[size];
		}
	};
}
