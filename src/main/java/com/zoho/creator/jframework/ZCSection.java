/*
 * Holds one application section: its identity, its components, the grid rows of its start screen
 * and two icon display settings, and flattens all of it into an Android Parcel. A Parcel carries
 * no field names, so writeToParcel and CREATOR must list the fields in the same order, and a new
 * field has to go at the same place in both.
 */
package com.zoho.creator.jframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of an application: its components, and the rows of cells a grid start screen lays
 * them out in.
 */
public class ZCSection implements Parcelable {

	private String appOwner;
	private String appLinkName;
	private String sectionName;
	private String sectionLinkName;
	private boolean isHidden;
	private long sectionID;
	private long modifiedTime;
	private List<ZCComponent> components = new ArrayList<ZCComponent>();
	private List<ZCRow> zcRows = new ArrayList<ZCRow>();
	/**
	 * Package-private and not taken by the constructor, so package code sets it after
	 * construction; CREATOR does the same when rebuilding.
	 */
	String iconPosition = "left";
	boolean isIconHidden = false;

	public ZCSection(String appOwner, String appLinkName, String sectionName, String sectionLinkName, boolean isHidden, long sectionID, long modifiedTime) {
		this.appOwner = appOwner;
		this.appLinkName = appLinkName;
		this.sectionName = sectionName;
		this.sectionLinkName = sectionLinkName;
		this.isHidden = isHidden;
		this.sectionID = sectionID;
		this.modifiedTime = modifiedTime;
	}

	public String getAppOwner() {
		return appOwner;
	}

	public String getAppLinkName() {
		return appLinkName;
	}

	public String getSectionName() {
		return sectionName;
	}

	public String getSectionLinkName() {
		return sectionLinkName;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public long getSectionID() {
		return sectionID;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public List<ZCComponent> getComponents() {
		return components;
	}

	void addComponent(ZCComponent component) {
		components.add(component);
	}

	/**
	 * Adds a component kept for offline use to a section rebuilt from the offline store.
	 */
	public void addofflinedComponents(ZCComponent component) {
		// Does what addComponent does but is public; neither checks for duplicates, so adding a
		// component twice lists it twice.
		components.add(component);
	}

	/**
	 * Where the grid shows a component's icon against its name ("left", "top" ...).
	 */
	public String getIconPosition() {
		return iconPosition;
	}

	public boolean isIconHidden() {
		return isIconHidden;
	}

	public List<ZCRow> getZCRows() {
		return zcRows;
	}

	void addRow(ZCRow row) {
		zcRows.add(row);
	}

	@Override
	public String toString() {
		return sectionLinkName + " " + components;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appOwner);
		dest.writeString(appLinkName);
		dest.writeString(sectionName);
		dest.writeString(sectionLinkName);
		// The flag goes as 1 or 0; createFromParcel treats only 1 as true.
		dest.writeInt(isHidden ? 1 : 0);
		dest.writeLong(sectionID);
		dest.writeLong(modifiedTime);
		dest.writeTypedList(components);
		dest.writeTypedList(zcRows);
		dest.writeString(iconPosition);
		dest.writeInt(isIconHidden ? 1 : 0);
	}

	public static final Parcelable.Creator<ZCSection> CREATOR = new Parcelable.Creator<ZCSection>() {
		@Override
		public ZCSection createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so these seven reads match the first seven
			// writes: owner, app link name, both names, hidden flag, id, then modified time.
			ZCSection section = new ZCSection(source.readString(), source.readString(), source.readString(), source.readString(),
					source.readInt() == 1, source.readLong(), source.readLong());
			// Fills the lists the constructor created, components before rows as written; each
			// element type's CREATOR rebuilds its items.
			source.readTypedList(section.components, ZCComponent.CREATOR);
			source.readTypedList(section.zcRows, ZCRow.CREATOR);
			// Read last because writeToParcel wrote these after both lists.
			section.iconPosition = source.readString();
			section.isIconHidden = source.readInt() == 1;
			return section;
		}

		@Override
		public ZCSection[] newArray(int size) {
			return new ZCSection[size];
		}
	};
}
