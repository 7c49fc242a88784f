/*
 * Adapter for a popup list of strings that shows a tick on each row whose position maps to true in
 * chkValues. The constructor ticks only position 0. copyHashMap replaces the whole tick map with a
 * shallow clone of the caller's map.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class PopUpWindowCalAdapter extends ArrayAdapter<String>{
	private List<String> values;
	private Context context;
	private LayoutInflater inflator;

	public PopUpWindowCalAdapter(Context context, List<String> objects) {
		super(context, 0, objects);
		this.context = context;
		inflator=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.values=objects;
		// Only the first item starts out ticked
		for (int i=0;i<values.size();i++)
		{
			if(i==0)
				chkValues.put(i, true);
			else
				chkValues.put(i, false);
		}
	}
	private View v;
	/**
	 * Keyed by row position; getView unboxes the value, so every position shown needs an entry.
	 */
	private HashMap<Integer, Boolean> chkValues=new HashMap<Integer, Boolean>();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = inflator.inflate(R.layout.list_item_popup_window_cal, null);
		TextView tvListItem=(TextView) v.findViewById(R.id.list_item_title_popUpWndw);
		tvListItem.setText(values.get(position));
		if(chkValues.get(position))
			v.findViewById(R.id.tickImgPopUpWndw).setVisibility(View.VISIBLE);
		else
			v.findViewById(R.id.tickImgPopUpWndw).setVisibility(View.GONE);
		return v;
	}

	/**
	 * Because the map is cloned, later changes to the caller's map don't alter the ticks; no
	 * notifyDataSetChanged is called here.
	 */
	public void copyHashMap(HashMap<Integer, Boolean> chk)
	{
		chkValues=(HashMap<Integer, Boolean>) chk.clone();
	}
}
