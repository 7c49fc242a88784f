/*
 * Shows one row per section, putting the section name into the list_item layout.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCSection;

import java.util.List;

public class SectionAsNewActivityAdapter extends ArrayAdapter<ZCSection> {

	private Context context;
	private LayoutInflater vi;
	private List<ZCSection> zcSections;
	private LinearLayout linearLayout;

	public SectionAsNewActivityAdapter(Context context,
			List<ZCSection> zcSections) {
		// The resource id is 0 because getView inflates its own layout and never uses the one
		// ArrayAdapter would.
		super(context, 0, zcSections);
		this.context = context;
		this.zcSections = zcSections;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		// A recycled row is reused as it is, and only its title text is replaced.
		if (v == null) {
			v = vi.inflate(R.layout.list_item, null);
		} else
			v = (View) convertView;

		ZCSection zcSection = zcSections.get(position);

		final TextView title = (TextView) v.findViewById(R.id.list_item_section);

		// If the layout has no view with this id, the row is returned with no text set.
		if (title != null) {
			title.setText(zcSection.getSectionName());
		}

		return v;
	}
}
