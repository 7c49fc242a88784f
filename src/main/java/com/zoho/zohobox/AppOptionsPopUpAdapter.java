/*
 * Backs the settings option list: each row shows a menu label and picks an icon by comparing that
 * label with the downloads, offline entries, notifications and sign-out string resources. getItem
 * returns null and getItemId returns 0 for every row, so callers read the chosen option from the
 * row's text.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class AppOptionsPopUpAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	Context context;
	List<String> menuItems = new ArrayList<String>();

	public AppOptionsPopUpAdapter(Context context, List<String> menuItems) {
		this.context = context;
		this.menuItems = menuItems;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Reuses a recycled row when given one and inflates the item layout only otherwise.
		if (view == null) {
			view = mInflater.inflate(R.layout.app_options_list_item, null);
		}
		ProximaNovaTextView itemName = (ProximaNovaTextView) view
				.findViewById(R.id.itemName);
		itemName.setText(menuItems.get(position));
		ImageView iconImageview = (ImageView) view
				.findViewById(R.id.iconImageview);
		// A label matching none of the four strings leaves the icon untouched, so a recycled row
		// keeps its previous image.
		if (menuItems.get(position).equals(
				context.getResources().getString(R.string.downloads))) {
			iconImageview
					.setImageResource(R.drawable.ic_downloads_app_option_black);

		} else if (menuItems.get(position).equals(
				context.getResources().getString(
						R.string.offline_entries))) {
			iconImageview
					.setImageResource(R.drawable.ic_offline_entries_app_option_black);

		}
		else if (menuItems.get(position).equals(
				context.getResources().getString(
						R.string.notifications))) {
			iconImageview
					.setImageResource(R.drawable.ic_notification_app_option_black);

		}
		else if (menuItems.get(position).equals(
				context.getResources().getString(
						R.string.sign_out))) {
			iconImageview
			.setImageResource(R.drawable.ic_signout_black);

		}
		
			return view;
	}

}
