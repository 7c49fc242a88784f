/*
 * Lists components for sharing, with a selection tick on each row, and tracks the checked state by
 * list position in a SparseBooleanArray. toggleChecked flips one position and redraws. getView
 * shows a type-specific icon, the component name and the tick, and getCheckedItems turns the
 * checked positions back into components.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zoho.creator.jframework.ZCComponent;

import java.util.ArrayList;
import java.util.List;

public class CompSelectionForShareAdapter  extends ArrayAdapter<ZCComponent> {

	private List<ZCComponent> zcComponents;
	private Context context;
	private LayoutInflater vi;
	/**
	 * Keyed by list position. The constructor puts a false entry for each index from 0 to size-1,
	 * and getCheckedItems relies on this when it treats the array's size as the component count.
	 */
	private SparseBooleanArray compsChecked = new SparseBooleanArray();

	public CompSelectionForShareAdapter(Context context, List<ZCComponent> components){
		super(context, 0, components);
		this.context=context;
		this.zcComponents=components;
		vi =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for(int i=0; i<zcComponents.size(); i++)
		{
			compsChecked.put(i, false);
		}
	}

	public void toggleChecked(int position){
		if(compsChecked.get(position))
			compsChecked.put(position, false);
		else
			compsChecked.put(position, true);

		notifyDataSetChanged();
	}

	public List<ZCComponent> getCheckedItems()
	{
		List<ZCComponent> checkedItems = new ArrayList<ZCComponent>();
		// Works because the keys are exactly 0..n-1. Example: with three components and position 1
		// toggled, only the second component is returned.
		for(int i=0; i < compsChecked.size(); i++)
		{
			if(compsChecked.get(i))
				checkedItems.add(zcComponents.get(i));
		}
		return checkedItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			v = vi.inflate(R.layout.comp_share_select, null);
		} else {
			v = convertView;
		}

		// A fresh holder is built on every call, so the tag set below is never read back in this
		// method.
		ViewHolder holder = new ViewHolder();
		holder.title = (ProximaNovaTextView) v.findViewById(R.id.recText);
		holder.checkbox = (ImageView) v.findViewById(R.id.tickImg);
		holder.compIcon = (ImageView) v.findViewById(R.id.compicon);
		
		ZCComponent compoent = zcComponents.get(position);
		String compType = compoent.getType();
		// Picks the icon from the type. A calendar with type 2 gets the calendar icon, and a
		// calendar with type 1 gets the report icon. Types not listed show no icon.
		if (compType.equals("form")) {
			holder.compIcon.setImageResource(R.drawable.ic_form);
		} else if (compType.equals("calendar") && compoent.getCalendarType() == 2) {
			holder.compIcon.setImageResource(R.drawable.ic_calander);
		} else if (compType.equals("html")) {
			holder.compIcon.setImageResource(R.drawable.ic_html);
		} else if (compType.equals("view") || (compType.equals("calendar") && compoent.getCalendarType() == 1)) {
			holder.compIcon.setImageResource(R.drawable.ic_report);
		} else if (compType.equals("grid")) {
			holder.compIcon.setImageResource(R.drawable.ic_grid);
		} else if (compType.equals("pivotchart")) {
			holder.compIcon.setImageResource(R.drawable.ic_pivotchart);
		} else if (compType.equals("pivottable")) {
			holder.compIcon.setImageResource(R.drawable.ic_pivottable);
		} else if (compType.equals("spreadsheet")) {
			holder.compIcon.setImageResource(R.drawable.ic_spreadsheet);
		} else if (compType.equals("summary")) {
			holder.compIcon.setImageResource(R.drawable.ic_summary);
		} else if (compType.equals("record")) {
			holder.compIcon.setImageResource(R.drawable.ic_record_summary);
		} else {
			holder.compIcon.setImageDrawable(null);
		}
		
		holder.title.setTextStyle(ProximaNovaTextStyle.NORMAL);
		v.setTag(holder);		

		if (holder.title != null) 
			holder.title.setText(zcComponents.get(position).getComponentName());

		Boolean checked = compsChecked.get(position);

		// Resets the tick to hidden first so a recycled row never keeps the tick from the item it
		// showed before.
		holder.checkbox.setVisibility(View.INVISIBLE);
		if (checked != null && checked) {
			holder.checkbox.setVisibility(View.VISIBLE);
		} 

		return v;
	}

	private class ViewHolder {
		ProximaNovaTextView title;
		ImageView checkbox;
		ImageView compIcon;
	}

}
