/*
 * Holds one grid row's height and its cells, and flattens both into an Android Parcel;
 * writeToParcel and CREATOR must handle the height and then the cell list, in that order.
 */
package com.zoho.creator.jframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a grid (a section's start screen or a view's custom record layout): its height and
 * cells.
 */
public class ZCRow implements Parcelable {

	private double height;
	private List<ZCCell> columns = new ArrayList<ZCCell>();

	public ZCRow(double height) {
		this.height = height;
	}

	public double getHeight() {
		return height;
	}

	public List<ZCCell> getColumns() {
		return columns;
	}

	void addCell(ZCCell cell) {
		columns.add(cell);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(height);
		dest.writeTypedList(columns);
	}

	public static final Parcelable.Creator<ZCRow> CREATOR = new Parcelable.Creator<ZCRow>() {
		@Override
		public ZCRow createFromParcel(Parcel source) {
			ZCRow row = new ZCRow(source.readDouble());
			// Fills the list the constructor left empty, using the cell type's CREATOR; it has to
			// come after the height read because the height was written first.
			source.readTypedList(row.columns, ZCCell.CREATOR);
			return row;
		}

		@Override
		public ZCRow[] newArray(int size) {
			return new ZCRow[size];
		}
	};
}
