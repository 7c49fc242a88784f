/*
 * Binds a list of ZCApplication objects to list rows, showing each app's name and a subtitle that
 * is either who shared it or its creation date, chosen by the group position read from the hosting
 * AppListActivity. At construction it also matches the offlined form link names stored in the
 * record database against these apps to collect the link names of apps that have offline forms;
 * setOfflineAppLinkNames can replace that list later. The context passed in must be an
 * AppListActivity because the constructor casts it.
 */
package com.zoho.zohobox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.List;

public class AppArrayAdapter extends ArrayAdapter<ZCApplication> {

	private LayoutInflater vi;
	private Context context;
	private List<ZCApplication> zcapps;
	private int grpPosition;

	private List<String> offlineAppLinkNames = new ArrayList<String>();

	public AppArrayAdapter(Context context, List<ZCApplication> zcapps) {
		super(context, 0, zcapps);
		this.context = context;
		this.zcapps = zcapps;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cast throws a ClassCastException if the adapter is created from any other kind of
		// context.
		grpPosition=((AppListActivity)context).getGroupPosition();
	long time1 = 	System.currentTimeMillis(); 
	 
	offlineAppLinkNames = getOfflineAppLInkNames();
	}

	void setOfflineAppLinkNames(List<String> offlineAppLinkNames) {
		this.offlineAppLinkNames = offlineAppLinkNames;
	}

	/**
	 * For each offlined form, scans the apps in order and records the link name of the first app
	 * whose "<appLinkName>_split_<appOwner>" prefix the form name starts with. For example, form
	 * "inventory_split_owner1_orders" with app link "inventory" and owner "owner1" adds
	 * "inventory". The break means one form adds at most one entry, but an app with two offlined
	 * forms is added twice; forms matching no app add nothing.
	 */
	List<String> getOfflineAppLInkNames() {
		List<String> offlineAppLinkNames = new ArrayList<String>();
		List<String> offlinedAppForms = new ArrayList<String>();
		List<String> offlinedFormLinkNames = ZOHOCreator.getRecordDBHelper()
				.getOfflinedFormsList();

		// Offlined form link names are prefixed with "<appLinkName>_split_<appOwner>"
		for (int i = 0; i < offlinedFormLinkNames.size(); i++) {
			String offlinedFormLInkName = offlinedFormLinkNames.get(i);
			for (int j = 0; j < zcapps.size(); j++) {
				ZCApplication zcApp = zcapps.get(j);
				if (offlinedFormLInkName.startsWith(zcApp.getAppLinkName()
						+ "_split_" + zcApp.getAppOwner())) {
					offlineAppLinkNames.add(zcApp.getAppLinkName());
					break;
				}
			}
		}
		return offlineAppLinkNames;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;


				
		// Reuses the recycled row when the list supplies one and inflates the layout only
		// otherwise.
		if (v == null) {
			v = vi.inflate(R.layout.list_app_item, null);
		}
		
		ZCApplication zcApp = zcapps.get(position);
		 
		

		ProximaNovaTextView title = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_title_record);
		ProximaNovaTextView subtitle = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_subtitle_record);
		title.setTextStyle(ProximaNovaTextStyle.NORMAL);
		subtitle.setTextStyle(ProximaNovaTextStyle.LIGHT);

		// Falls back to the link name when the app name parses from HTML to an empty string.
		if (title != null) {
			Spanned sp = Html.fromHtml(zcApp.getAppName());
			if (sp == null || sp.toString().isEmpty()) {
				sp = Html.fromHtml(zcApp.getAppLinkName());
			}
			title.setText(sp);
		}
		// Groups 0 and 2 show "Created" and the creation time in the device's date format; any
		// other group shows the shared-by text followed by the owner.
		if (subtitle != null)
			if(grpPosition!=0 && grpPosition!=2)
				subtitle.setText(context.getResources().getString(R.string.shared_by)+zcApp.getAppOwner());
			else
			subtitle.setText( context.getResources().getString(R.string.Created)
					+" "+DateFormat
							.getDateFormat(getContext().getApplicationContext())
							.format(zcApp.getCreatedTime()));

		 

		return v;
	}
	/**
	 * Appends to the backing list and refreshes the view; when that list is null only the refresh
	 * happens.
	 */
	public void addAll(List<ZCApplication> zcapplicationList) {
		if (zcapps != null) {
			zcapps.addAll(zcapplicationList);
		}
		notifyDataSetChanged();
	}
	/**
	 * Replaces only the list getView reads from; the list the ArrayAdapter superclass counts stays
	 * the one given to the constructor, and no refresh is triggered.
	 */
	public void setZCApplicationList(List<ZCApplication> zcapps){
		this.zcapps=zcapps;
	}
}
