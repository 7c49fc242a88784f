package com.zoho.zohobox;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zoho.creator.jframework.ZCRow;

import java.util.List;

/**
 * Grid start screen of an individual app (layout type 0 or above 4): one list row per ZCRow of the
 * first section, each built by ComponentsInBottomBarActivity.constructRow with its tap handling.
 */
public class MCComponentListAdapter extends ArrayAdapter<ZCRow> {

	private Context context;
	private List<ZCRow> zcRows;
	private String iconPosition;
	private boolean isIconHidden;

	public MCComponentListAdapter(Context context, List<ZCRow> zcRows, String iconPosition, boolean isIconHidden) {
		super(context, 0, zcRows);
		this.context = context;
		this.zcRows = zcRows;
		this.iconPosition = iconPosition;
		this.isIconHidden = isIconHidden;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are built anew every time: each holds its own cells and click handlers.
		return ((ComponentsInBottomBarActivity) context).constructRow(zcRows.get(position), position, isIconHidden, iconPosition);
	}
}
