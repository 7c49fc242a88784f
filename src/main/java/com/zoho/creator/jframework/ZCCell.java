/*
 * Holds the layout and content of one grid cell and carries it across Android components as a
 * Parcel. Package code fills the fields directly after the no-argument constructor, and the public
 * getters only read them. Every field has a default, so a cell left unset has empty strings, zero
 * sizes and margins, font size 1, "normal" style and opacity "1". writeToParcel and CREATOR walk
 * the same field order, and the two must stay matched when a field is added.
 */
package com.zoho.creator.jframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A cell of a grid row. On a section's start screen it shows a component (type, icon, name); in a
 * view's custom record layout it shows a field's value, a label, or a list of fields, and may run
 * an action on tap. Sizes and margins are fractions of the row/grid.
 */
public class ZCCell implements Parcelable {

	/**
	 * Text values start as empty strings, not null, until package code sets them.
	 */
	String type = "";
	String linkName = "";
	String displayName = "";
	ZCComponent zcComponent = null;
	int calendarType = 0;

	/**
	 * Kept as doubles to hold fractions, such as 0.5 for half the row.
	 */
	double componentWidth = 0;
	double componentHeight = 0;
	double marginLeft = 0;
	double marginTop = 0;
	int horizontalAlignment = 0;
	int verticalAlignment = 0;
	int borderRight = 0;
	int borderBottom = 0;
	int background = 0;
	int displayType = 0;
	String iconLocation = "";
	int fontSize = 1;
	String fontStyle = "normal";
	/**
	 * Opacity is kept as text, with "1" as the default.
	 */
	String opacity = "1";

	int recordComponentDisplayType = 0;
	int fieldType = 0;
	boolean isFieldsList = false;
	/**
	 * Created empty here; createFromParcel reads into this same list object, so it must exist
	 * before unparcelling.
	 */
	List<String> fieldsList = new ArrayList<String>();
	/**
	 * Stays null after unparcelling, because the parcel does not carry it.
	 */
	ZCRecordAction onTapCellAction = null;

	ZCCell() {
	}

	public String getType() {
		return type;
	}

	public String getLinkName() {
		return linkName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public ZCComponent getZCComponent() {
		return zcComponent;
	}

	public int getCalendarType() {
		return calendarType;
	}

	public double getComponentWidth() {
		return componentWidth;
	}

	public double getComponentHeight() {
		return componentHeight;
	}

	public double getMarginLeft() {
		return marginLeft;
	}

	public double getMarginTop() {
		return marginTop;
	}

	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public int getVerticalAlignment() {
		return verticalAlignment;
	}

	public int getBorderRight() {
		return borderRight;
	}

	public int getBorderBottom() {
		return borderBottom;
	}

	public int getBackground() {
		return background;
	}

	public int getDisplayType() {
		return displayType;
	}

	public String getIconLocation() {
		return iconLocation;
	}

	public int getFontSize() {
		return fontSize;
	}

	public String getFontStyle() {
		return fontStyle;
	}

	public String getOpacity() {
		return opacity;
	}

	public int getRecordComponentDisplayType() {
		return recordComponentDisplayType;
	}

	public int getFieldType() {
		return fieldType;
	}

	public boolean isFieldsList() {
		return isFieldsList;
	}

	public List<String> getFieldsList() {
		return fieldsList;
	}

	public ZCRecordAction getOnTapCellAction() {
		return onTapCellAction;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes a start-screen cell. The tap action belongs to a view's record layout only, which is
	 * not passed in a parcel, so it is not written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(linkName);
		dest.writeString(displayName);
		// writeParcelable records the component's class ahead of its data, and a null component
		// reads back as null.
		dest.writeParcelable(zcComponent, flags);
		dest.writeInt(calendarType);
		dest.writeDouble(componentWidth);
		dest.writeDouble(componentHeight);
		dest.writeDouble(marginLeft);
		dest.writeDouble(marginTop);
		dest.writeInt(horizontalAlignment);
		dest.writeInt(verticalAlignment);
		dest.writeInt(borderRight);
		dest.writeInt(borderBottom);
		dest.writeInt(background);
		dest.writeInt(displayType);
		dest.writeString(iconLocation);
		dest.writeInt(fontSize);
		dest.writeString(fontStyle);
		dest.writeString(opacity);
		dest.writeInt(recordComponentDisplayType);
		dest.writeInt(fieldType);
		dest.writeInt(isFieldsList ? 1 : 0);
		dest.writeStringList(fieldsList);
	}

	public static final Parcelable.Creator<ZCCell> CREATOR = new Parcelable.Creator<ZCCell>() {
		@Override
		public ZCCell createFromParcel(Parcel source) {
			ZCCell cell = new ZCCell();
			cell.type = source.readString();
			cell.linkName = source.readString();
			cell.displayName = source.readString();
			// ZCComponent's class loader is passed so the component's CREATOR can be found when
			// the parcel is read.
			cell.zcComponent = source.readParcelable(ZCComponent.class.getClassLoader());
			cell.calendarType = source.readInt();
			cell.componentWidth = source.readDouble();
			cell.componentHeight = source.readDouble();
			cell.marginLeft = source.readDouble();
			cell.marginTop = source.readDouble();
			cell.horizontalAlignment = source.readInt();
			cell.verticalAlignment = source.readInt();
			cell.borderRight = source.readInt();
			cell.borderBottom = source.readInt();
			cell.background = source.readInt();
			cell.displayType = source.readInt();
			cell.iconLocation = source.readString();
			cell.fontSize = source.readInt();
			cell.fontStyle = source.readString();
			cell.opacity = source.readString();
			cell.recordComponentDisplayType = source.readInt();
			cell.fieldType = source.readInt();
			// Booleans travel as 1 or 0, and any value other than 1 reads as false.
			cell.isFieldsList = source.readInt() == 1;
			// Fills the list set by the field initializer, in the order writeStringList wrote it.
			source.readStringList(cell.fieldsList);
			return cell;
		}

		@Override
		public ZCCell[] newArray(int size) {
			return new ZCCell[size];
		}
	};
}
