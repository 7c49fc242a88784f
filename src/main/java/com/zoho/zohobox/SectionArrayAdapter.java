/*
 * Supplies rows and pinned headers for a list of components grouped by section. sectionMap maps an
 * integer key to that section's components. keySet holds the same keys in ascending order, so list
 * section n shows the components under key keySet[n], and its header takes the section at that
 * same key in zcSections. Each setter rebuilds keySet from the current map and notifies the list.
 * The constructor also collects the link names of offlined forms that belong to the current
 * application, which requires the context to be a SectionListActivity.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class SectionArrayAdapter extends SectionedBaseAdapter {

	private Context context;
	private LayoutInflater inflator;
	/**
	 * One shared field serves both the item and the header view methods; each call overwrites it
	 * before returning.
	 */
	private View v;
	private HashMap<Integer, List<ZCComponent>> sectionMap = new HashMap<Integer, List<ZCComponent>>();
	private List<ZCSection> zcSections;
	/**
	 * Sorted map keys; a list section number is a position in this list, not a map key.
	 */
	private List<Integer> keySet = new ArrayList<Integer>();
	private List<String> offlinedCompLinkNamesList = new ArrayList<String>();

	public SectionArrayAdapter(Context context,
			List<ZCSection> zcSectionsParam, HashMap<Integer, List<ZCComponent>> sectionMapParam) {
		this.context = context;
		this.zcSections = zcSectionsParam;
		this.sectionMap = sectionMapParam;

		inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Set<Integer> unsortedKeySet = new TreeSet<Integer>(sectionMap.keySet());
		createKeySet();
		long time = System.currentTimeMillis();
		offlinedCompLinkNamesList = getOfflineFormLInkNames();
	}

	/**
	 * Replaces the offlined names without rebuilding keys or refreshing the list.
	 */
	void setOfflinedFormLInkNames(List<String> offlinedCompLinkNamesListParam) {
		offlinedCompLinkNamesList = offlinedCompLinkNamesListParam;
	}

	/**
	 * Splits each stored offline entry on "_split_" and keeps it only if it starts with the
	 * current app's link name and owner. The third part is then compared with every component link
	 * name in every section. A name is added once for each component that matches, so a link name
	 * found in two sections is added twice.
	 */
	List<String> getOfflineFormLInkNames() {
		List<String> offlinedCompLinkNamesList = new ArrayList<String>();

		List<String> offlineformLinkName = new ArrayList<String>();
		List<String> offlinedFormLinkNames = ZOHOCreator
				.getRecordDBHelper().getOfflinedFormsList();
		for (int index = 0; index < offlinedFormLinkNames.size(); index++) {
			String offlinedFormLInkName = offlinedFormLinkNames.get(index);
			String[] offlineformlistArray = offlinedFormLInkName
					.split("_split_");
			// The cast throws ClassCastException unless the adapter was built with a
			// SectionListActivity.
			ZCApplication zcApp = ((SectionListActivity) context)
					.getZCApplication();

			String str = zcApp.getAppLinkName() + "_split_"
					+ zcApp.getAppOwner();

			// Only offlined forms of the current application are matched against its components
			if (offlinedFormLInkName
					.startsWith(zcApp.getAppLinkName() + "_split_"
							+ zcApp.getAppOwner())) {

				for (int i = 0; i < zcSections.size(); i++) {
					ZCSection zcSection = zcSections.get(i);
					List<ZCComponent> comps = zcSection.getComponents();
					for (int j = 0; j < comps.size(); j++) {
						ZCComponent comp = comps.get(j);
						if (comp.getComponentLinkName().equals(
								offlineformlistArray[2])) {
							offlinedCompLinkNamesList
									.add(offlineformlistArray[2]);
						}
					}
				}
			}

		}

		return offlinedCompLinkNamesList;
	}

	public void setSectionMap(HashMap<Integer, List<ZCComponent>> sectionMapParam) {
		sectionMap = sectionMapParam;
		// createKeySet only appends, so the old keys must be cleared first or sections would
		// repeat.
		keySet.clear();
		createKeySet();
		notifyDataSetChanged();
	}

	public void setZcSectionsList(List<ZCSection> zcSections) {
		this.zcSections = zcSections;
		keySet.clear();
		createKeySet();
		notifyDataSetChanged();
	}

	/**
	 * The map and list are held by reference, so this also empties the collections the caller
	 * passed in.
	 */
	public void clear() {
		sectionMap.clear();
		zcSections.clear();
		keySet.clear();
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int section, int position) {

		return null;
	}

	@Override
	public long getItemId(int section, int position) {

		return 0;
	}

	@Override
	public int getSectionCount() {
		// The map size equals the length of keySet, because keySet is built from the map's keys.
		return sectionMap.size();
	}

	@Override
	public int getCountForSection(int section) {

		// The list's section position is turned into a map key before the lookup.
		return sectionMap.get(keySet.get(section)).size();
	}

	private void createKeySet() {
		// TreeSet sorts the keys, so map keys {5, 0, 2} give keySet [0, 2, 5], and list section 1
		// then shows key 2.
		SortedSet<Integer> keys = new TreeSet<Integer>(sectionMap.keySet());
		for (Integer key : keys) {
			keySet.add(key);
		}
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {

		v = convertView;
		if (v == null) {
			v = inflator.inflate(R.layout.section_item, null);
		} else
			v = (View) convertView;

		ImageView sectionIcon = (ImageView) v.findViewById(R.id.sectionIcon);

		// The row's position indexes into the component list stored under the section's key.
		ZCComponent component = sectionMap.get(keySet.get(section)).get(
				position);

		// Types not listed, and calendars whose type is neither 1 nor 2, leave a recycled row's
		// previous icon in place.
		String compType = component.getType();
		// Calendars of type 2 get the calendar icon, and calendars of type 1 share the report icon
		// with views.
		if (compType.equals("form")) {

			sectionIcon.setImageResource(R.drawable.ic_form);

		} else if (compType.equals("calendar") && component.getCalendarType()== 2){

			sectionIcon.setImageResource(R.drawable.ic_calander);
		} else if (compType.equals("html")) {
			sectionIcon.setImageResource(R.drawable.ic_html);
	
		} else if (compType.equals("view") || (compType.equals("calendar") && component.getCalendarType()== 1)) {

			sectionIcon.setImageResource(R.drawable.ic_report);
		} else if (compType.equals("grid")) {

			sectionIcon.setImageResource(R.drawable.ic_grid);
		} else if (compType.equals("pivotchart")) {

			sectionIcon.setImageResource(R.drawable.ic_pivotchart);
		} else if (compType.equals("pivottable")){

			sectionIcon.setImageResource(R.drawable.ic_pivottable);
		}else if (compType.equals("spreadsheet")) {

			sectionIcon.setImageResource(R.drawable.ic_spreadsheet);
		} else if (compType.equals("summary")){

			sectionIcon.setImageResource(R.drawable.ic_summary);
		} else if (compType.equals("record")) {
			sectionIcon.setImageResource(R.drawable.ic_record_summary);
		}

		ProximaNovaTextView sectionItemTextView = (ProximaNovaTextView) v
				.findViewById(R.id.list_item_section);
		// Component names are parsed as HTML, so markup in a name is rendered rather than shown as
		// text.
		sectionItemTextView.setText(Html.fromHtml(component.getComponentName()));
		return v;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		v = convertView;
		if (v == null) {
			v = inflator.inflate(R.layout.list_header_sectionlist, null);
		} else
			v = (View) convertView;

		ProximaNovaTextView sectionHeaderTitle = (ProximaNovaTextView) v
				.findViewById(R.id.list_header_title_sectionlist);
		sectionHeaderTitle.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
		// The sorted map key is used as an index into zcSections, so every key must be a valid
		// position in that list.
		sectionHeaderTitle.setText(Html.fromHtml(zcSections.get(
				keySet.get(section)).getSectionName()));

		return v;
	}

}
