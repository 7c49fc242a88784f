/*
 * Lists components as rows with a tick that marks which ones are selected for push notifications.
 * The selection lives in a map keyed by list position. The constructor seeds it from
 * isNotificationEnabled, toggleChecked flips entries and redraws, and getCheckedItems reads it
 * back in list order.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zoho.creator.jframework.ZCComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ComponentsForPushNotificationAdapter extends ArrayAdapter<ZCComponent>
{
	private Context context;
	private List<ZCComponent> zcComponents;
	private LayoutInflater vi;
	/**
	 * Holds one entry for each index from 0 to size-1, so positions stay valid only while the list
	 * keeps the size it had at construction.
	 */
	private HashMap<Integer,Boolean> compsChecked = new HashMap<Integer,Boolean>();
	public ComponentsForPushNotificationAdapter(Context con,  List<ZCComponent> zcComponents)
	{
		super(con, 0, zcComponents);
		this.context = con;
		this.zcComponents = zcComponents;
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for(int i=0;i<this.zcComponents.size();i++)
		{
			compsChecked.put(i, false);
			if(zcComponents.get(i).isNotificationEnabled())
			{
				compsChecked.put(i, true);
			}
		}
	}
	
	/**
	 * The position must lie inside that seeded range, because its Boolean is unboxed directly.
	 */
	public void toggleChecked(int position)
	{
		if(compsChecked.get(position)) {
			compsChecked.put(position,false);
		}
		else {
			compsChecked.put(position, true);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Walks positions in order, e.g. with entries {0:true, 1:false, 2:true} it returns components
	 * 0 and 2.
	 */
	public List<ZCComponent> getCheckedItems()
	{
		List<ZCComponent> checkedItems = new ArrayList<ZCComponent>();
		for(int i=0; i<compsChecked.size();i++)
		{
			if(compsChecked.get(i))
			{
				checkedItems.add(zcComponents.get(i));
			}
		}
		return checkedItems;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if(v == null) {
			v = vi.inflate(R.layout.choice_single_select, null);
		}
        ViewHolder holder = new ViewHolder();
        holder.title = (ProximaNovaTextView) v.findViewById(R.id.recText);
        holder.checkbox = ((ImageView) v.findViewById(R.id.tickImg));
        holder.title.setTextStyle(ProximaNovaTextStyle.NORMAL);
        v.setTag(holder);
		
		if (holder.title != null) 
		{
			holder.title.setText(zcComponents.get(position).getComponentName());
		}
		Boolean checked = compsChecked.get(position);
		// Hides the tick first, since a recycled row may still show the tick from another
		// position.
		holder.checkbox.setVisibility(View.INVISIBLE);
	  	if (checked != null && checked) {
	  		holder.checkbox.setVisibility(View.VISIBLE);
	  	}
		return v;
	}

	private class ViewHolder
    {
    	public ProximaNovaTextView title;
    	public ImageView checkbox;
    }
}
