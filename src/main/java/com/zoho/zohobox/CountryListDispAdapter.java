/*
 * Backs the country picker with a single-choice tick kept in a position-keyed map. The constructor
 * ticks the row equal to seltext (case-insensitive) and any row matching the activity's searched
 * choice. toggleChecked reports each pick back to the activity so it survives refiltering, and
 * getCheckedItem reads it. The context must be a CountryListDispActivity because of the casts.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CountryListDispAdapter extends ArrayAdapter<String>
{
	private Context context;
	private List<String> lstStr;
	private LayoutInflater vi;
	private HashMap<Integer,Boolean> checked = new HashMap<Integer,Boolean>();
	public CountryListDispAdapter(Context con, List<String> lstStr, String seltext)
	{
		super(con, 0, lstStr);
		this.context = con;
		this.lstStr = lstStr;
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Every position gets an entry, so checked.size() equals the list size and unboxing in
		// getView is safe.
		for(int i=0; i<lstStr.size();i++)
		{
			checked.put(i, false);
			if(lstStr.get(i).equalsIgnoreCase(seltext))
			{
					checked.put(i, true);
			}
		}
		
		// Keep the country picked during an earlier search checked
				List<String> searchSelLst = new ArrayList<String>();
				searchSelLst = ((CountryListDispActivity) context).getSearchedSelectedCountry();
				// Uses case-sensitive equals, unlike seltext; a searched choice missing from the
				// filtered list simply ticks nothing.
				if(searchSelLst.size() > 0)
				{
					for(int x = 0; x<searchSelLst.size(); x++)
					{
						for(int y = 0; y<lstStr.size(); y++) {
							if(searchSelLst.get(x).equals(lstStr.get(y)))
							{
								checked.put(y, true);
								break;
							}
						}
					}
					
				}
	}
	
	public void toggleChecked(int position)
	{
		// Clearing every entry first means the test below always sees false, so each tap ticks the
		// tapped row, records it in the activity and leaves only that row ticked.
		for(int i=0; i<lstStr.size();i++)
		{
			 checked.put(i, false);
		}
		if(checked.get(position)) {
			checked.put(position,false);
			((CountryListDispActivity) context).removeSelectedSearchedCountry(lstStr.get(position));
		}
		else {
			checked.put(position, true);
			((CountryListDispActivity) context).setSearchedSelectedCountry(lstStr.get(position));
		}

		notifyDataSetChanged();
	}
	
	public String getCheckedItem()
	{
		// The first ticked position wins. Otherwise it falls back to the activity's searched
		// choice, e.g. after picking "Spain" and then typing a query that hides it, "Spain" is
		// returned; null when neither exists.
		for(int i=0; i<checked.size();i++)
		{
			if(checked.get(i))
				return lstStr.get(i);
		}
		List<String> searchSelCntry = new ArrayList<String>();
		searchSelCntry = ((CountryListDispActivity) context).getSearchedSelectedCountry();
		if(searchSelCntry.size() > 0)
			return searchSelCntry.get(0);
		else
			return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v == null) {
			v = vi.inflate(R.layout.list_choice_item_adapter, null);
		}
		
		TextView fieldNameTxtView = (TextView)v.findViewById(R.id.textview);
		ImageView image = (ImageView)v.findViewById(R.id.imageview);
	    
		if (fieldNameTxtView != null) 
		{
			fieldNameTxtView.setText(lstStr.get(position));
		}
	  	// A recycled row must be explicitly set to visible or invisible so it doesn't keep another
	  	// row's tick.
	  	if (checked.get(position)) {
	  		image.setVisibility(View.VISIBLE);
	  	}
	  	else
	  	{
	  		image.setVisibility(View.INVISIBLE);
	  	}
		return v;
	}

}
