package com.zoho.zohobox;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the "Share using" chooser: each entry maps one app label to its icon, in the order of
 * the resolved share targets, so a row index is also the index of its target.
 */
public class ShareActionAppListAdapter extends ArrayAdapter<HashMap<String, Drawable>> {

	private List<HashMap<String, Drawable>> appsList;
	private LayoutInflater vi;

	public ShareActionAppListAdapter(Context context, List<HashMap<String, Drawable>> appsList) {
		super(context, 0, appsList);
		this.appsList = appsList;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = vi.inflate(R.layout.app_options_list_item, null);
		}
		ProximaNovaTextView appName = (ProximaNovaTextView) v.findViewById(R.id.itemName);
		ImageView appIcon = (ImageView) v.findViewById(R.id.iconImageview);
		HashMap<String, Drawable> app = appsList.get(position);
		for (String name : app.keySet()) {
			appName.setText(name);
			appIcon.setImageDrawable(app.get(name));
		}
		return v;
	}
}
