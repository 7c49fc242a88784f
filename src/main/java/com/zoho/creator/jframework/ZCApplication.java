/*
 * Models one application's identity and display state and carries it between Android components as
 * a Parcel. The constructor takes the fixed identity; theme colour and the offline entry count
 * start at 0 and change only through setThemeColor and increaseEntriesCount. writeToParcel and
 * CREATOR must list the fields in the same order, because a parcel carries no field names.
 */
package com.zoho.creator.jframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * An application of a user: owner, name, link name and the theme colour (an index) it shows in.
 */
public class ZCApplication implements Parcelable {

	private String appOwner;
	private String appName;
	private String appLinkName;
	private boolean isPrivate;
	private Date createdTime;
	/**
	 * Stays 0 until setThemeColor is called, and travels in the parcel.
	 */
	private int themeColor = 0;
	/**
	 * Starts at 0, only increaseEntriesCount raises it, and it is written to the parcel with the
	 * rest.
	 */
	private int entriesCount = 0;

	public ZCApplication(String appOwner, String appName, String appLinkName, boolean isPrivate, Date createdTime) {
		this.appOwner = appOwner;
		this.appName = appName;
		this.appLinkName = appLinkName;
		this.isPrivate = isPrivate;
		this.createdTime = createdTime;
	}

	public String getAppOwner() {
		return appOwner;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppLinkName() {
		return appLinkName;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public int getThemeColor() {
		return themeColor;
	}

	public void setThemeColor(int themeColor) {
		this.themeColor = themeColor;
	}

	/**
	 * Counts one more entry made offline in this application.
	 */
	public void increaseEntriesCount() {
		entriesCount++;
	}

	@Override
	public String toString() {
		return appOwner + "/" + appLinkName + " (" + appName + ")";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appOwner);
		dest.writeString(appName);
		dest.writeString(appLinkName);
		dest.writeInt(isPrivate ? 1 : 0);
		// A missing time is written as -1, which createFromParcel turns back into null.
		dest.writeLong(createdTime == null ? -1 : createdTime.getTime());
		dest.writeInt(themeColor);
		dest.writeInt(entriesCount);
	}

	public static final Parcelable.Creator<ZCApplication> CREATOR = new Parcelable.Creator<ZCApplication>() {
		@Override
		public ZCApplication createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the three strings and the flag are read
			// in the order writeToParcel wrote them; the time is read next because it was written
			// right after the flag.
			ZCApplication app = new ZCApplication(source.readString(), source.readString(), source.readString(), source.readInt() == 1, null);
			long time = source.readLong();
			app.createdTime = time == -1 ? null : new Date(time);
			app.themeColor = source.readInt();
			app.entriesCount = source.readInt();
			return app;
		}

		@Override
		public ZCApplication[] newArray(int size) {
			return new ZCApplication[size];
		}
	};
}
