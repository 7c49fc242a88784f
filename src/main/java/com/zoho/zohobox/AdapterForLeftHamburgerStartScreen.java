/*
 * Draws each component row of the drawer: an icon picked from the component's type string, the
 * component's name, and a colour that marks the selected position. setCurrentSelection redraws
 * nothing itself; rows take the new mark the next time getView runs for them.
 */
package com.zoho.zohobox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCTheme;

import java.util.List;

/**
 * Components of an individual app in the start screen's left drawer (layout type 1). The row of
 * the component shown in fragment_place is drawn in the theme colour; -1 selects none.
 */
public class AdapterForLeftHamburgerStartScreen extends ArrayAdapter<ZCComponent> {

	private Context context;
	private List<ZCComponent> zcComponents;
	private LayoutInflater vi;
	/**
	 * Compared directly with getView's position, so any value outside the list, such as -1, marks
	 * no row.
	 */
	private int currentSelection;

	public AdapterForLeftHamburgerStartScreen(Context context, List<ZCComponent> zcComponents, int currentSelection) {
		super(context, 0, zcComponents);
		this.context = context;
		this.zcComponents = zcComponents;
		this.currentSelection = currentSelection;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setCurrentSelection(int currentSelection) {
		this.currentSelection = currentSelection;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused as it comes; only a missing one is inflated.
		if (v == null) {
			v = vi.inflate(R.layout.list_item, null);
		}
		ImageView imgView = (ImageView) v.findViewById(R.id.imgView);
		TextView name = (TextView) v.findViewById(R.id.list_item_section);
		ZCComponent component = zcComponents.get(position);
		String compType = component.getType();
		if (compType.equals("form")) {
			imgView.setImageResource(R.drawable.ic_form);
		} else if (compType.equals("calendar") && component.getCalendarType() == 2) {
			imgView.setImageResource(R.drawable.ic_calander);
		} else if (compType.equals("page")) {
			imgView.setImageResource(R.drawable.ic_customscreen);
		} else if (compType.equals("record")) {
			imgView.setImageResource(R.drawable.ic_record_summary);
		} else if (compType.equals("html")) {
			imgView.setImageResource(R.drawable.ic_html);
		} else if (compType.equals("zc_mbl_downloads")) {
			imgView.setImageResource(R.drawable.ic_downloads_app_option_black);
		} else if (compType.equals("zc_mbl_notifications")) {
			imgView.setImageResource(R.drawable.ic_notification_app_option_black);
		} else if (compType.equals("zc_mbl_offline")) {
			imgView.setImageResource(R.drawable.ic_offline_entries_app_option_black);
		} else {
			imgView.setImageResource(R.drawable.ic_report);
		}
		// The cast requires the adapter to be built with an Activity as its context; any other
		// Context throws ClassCastException here.
		int themeColor = MobileUtil.getThemeColor((Activity) context);
		int textColor = Color.DKGRAY;
		// The theme's component text colour is used only when it starts with '#'; otherwise rows
		// stay dark grey.
		if (ZCTheme.getComponentTextColor().startsWith("#")) {
			textColor = Color.parseColor(ZCTheme.getComponentTextColor());
		}
		name.setText(component.getComponentName());
		if (position == currentSelection) {
			name.setTextColor(themeColor);
			// Text and icon tint are set in both branches, so a recycled row that was once
			// selected loses the theme colour when it is reused for another position.
			imgView.setColorFilter(themeColor);
		} else {
			name.setTextColor(textColor);
			imgView.setColorFilter(textColor);
		}
		return v;
	}
}
