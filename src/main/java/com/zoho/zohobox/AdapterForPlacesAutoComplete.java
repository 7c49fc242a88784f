package com.zoho.zohobox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Suggestions of AutoCompletePlacesActivity: the keys of the places map (the names argument) the
 * places service returned for the typed text, in placesName. The service has matched them already, so the filter lets every
 * suggestion through.
 */
public class AdapterForPlacesAutoComplete extends ArrayAdapter<String> {

	private List<String> placesName;
	private LayoutInflater vi;

	public AdapterForPlacesAutoComplete(Context context, List<String> placesName, HashMap<String, String> names) {
		super(context, 0, placesName);
		this.placesName = placesName;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = vi.inflate(R.layout.textview_for_adapter, null);
		}
		((TextView) convertView.findViewById(R.id.itemTextView)).setText(getItem(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				results.values = placesName;
				results.count = placesName.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}
}
