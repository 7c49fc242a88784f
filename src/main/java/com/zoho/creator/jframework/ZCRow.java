package com.zoho.creator.jframework;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a grid (a section's start screen or a view's custom record layout): its height and
 * cells.
 */
public class ZCRow {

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
}
