/*
 * Supplies the rows of a settings list: each row shows one string from the given list and picks
 * its icon by comparing that string with the localized push-notifications label, and any other
 * label gets the share icon. Rows are recycled through convertView, so every call sets both the
 * text and the icon again.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Rows of the application settings screen (push notifications, share), one label each with the
 * matching icon.
 */
public class AppSettingsAdapter extends ArrayAdapter<String> {

	private Context context;
	private List<String> settings;
	private LayoutInflater vi;

	public AppSettingsAdapter(Context context, List<String> settings) {
		super(context, 0, settings);
		this.context = context;
		this.settings = settings;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = vi.inflate(R.layout.app_options_list_item, null);
		}
		ProximaNovaTextView itemName = (ProximaNovaTextView) v.findViewById(R.id.itemName);
		ImageView icon = (ImageView) v.findViewById(R.id.iconImageview);
		String setting = settings.get(position);
		itemName.setText(setting);
		// Matching is on the displayed text, so the list must hold exactly this string resource's
		// value for the notification icon to appear.
		if (setting.equals(context.getString(R.string.push_notifications))) {
			icon.setImageResource(R.drawable.ic_notification_app_option_black);
		} else {
			icon.setImageResource(R.drawable.ic_share);
		}
		return v;
	}
}
