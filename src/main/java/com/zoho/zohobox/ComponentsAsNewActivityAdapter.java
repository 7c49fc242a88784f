/*
 * Renders each component as a list row showing an icon chosen from its type string (and, for
 * calendars, its calendar type) plus its name. The icon is tinted with the theme's component icon
 * color, or with the activity theme color when that value is not a "#" color string.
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

public class ComponentsAsNewActivityAdapter extends ArrayAdapter<ZCComponent> {
	private Context context;
	private List<ZCComponent> zcComponents;
	private LayoutInflater vi;
	public ComponentsAsNewActivityAdapter(Context con,  List<ZCComponent> zcComponents){
		super(con, 0, zcComponents);
		context = con;
		this.zcComponents = zcComponents;
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v == null) {
			// Inflates only when the list supplies no recycled row, so most calls reuse an
			// existing view and just rebind it.
			v = vi.inflate(R.layout.list_item, null);
		}
		ImageView imgView = (ImageView) v.findViewById(R.id.imgView);
		ZCComponent component = zcComponents.get(position);     	
		String compType = component.getType();
		// A calendar whose calendar type is 1 shares the report icon, while type 2 gets the
		// calendar icon. Types not listed here show no icon.
		if(compType.equals("view") || (compType.equals("calendar") && component.getCalendarType() == 1)) {
			imgView.setImageResource(R.drawable.ic_report);
		}
		else if(compType.equals("form")) {
			imgView.setImageResource(R.drawable.ic_form);
		}
		else if(compType.equals("calendar") && component.getCalendarType() == 2) {
			imgView.setImageResource(R.drawable.ic_calander);
		}
		else if(compType.equals("page")) {
			imgView.setImageResource(R.drawable.ic_customscreen);
		}
		else if(compType.equals("record")) {
			imgView.setImageResource(R.drawable.ic_record_summary);
		}
		else if(compType.equals("zc_mbl_downloads")){
			imgView.setImageResource(R.drawable.ic_downloads_app_option_black);
		}
		else if(compType.equals("zc_mbl_notifications")){
			imgView.setImageResource(R.drawable.ic_notification_app_option_black);
		}
		else if(compType.equals("zc_mbl_offline")){
			imgView.setImageResource(R.drawable.ic_offline_entries_app_option_black);
		}
		else {
			// Clearing the drawable matters because a recycled row would otherwise keep the
			// previous component's icon.
			imgView.setImageDrawable(null);
		}
		// A value starting with "#" is parsed by Color.parseColor, e.g. "#FF0000" gives red. Any
		// other value falls back to MobileUtil's theme color, which needs the context passed to
		// the constructor to be an Activity because of the cast.
		if(ZCTheme.getComponentIconColor().startsWith("#"))
		{
			imgView.setColorFilter(Color.parseColor(ZCTheme.getComponentIconColor()));
		}
		else
		{
			imgView.setColorFilter(MobileUtil.getThemeColor((Activity)context));
		}
		imgView.setVisibility(View.VISIBLE);
		TextView section = (TextView) v.findViewById(R.id.list_item_section);
		section.setText(zcComponents.get(position).getComponentName());
		return v;
	}
}
