/*
 * Feeds a pinned-header list with recently accessed components grouped into sections. The caller
 * supplies a map from integer keys to component lists, plus a separate list. The adapter sorts the
 * map's keys into KeySet, and every section index is turned into a key through KeySet before any
 * lookup. Rows read their data from the map entry. Headers read their date from
 * accessedComponentsDate, using the key as a list index, so each key must also be a valid index
 * into that list. Each setter rebuilds KeySet and then calls notifyDataSetChanged.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class RecentlyVisitedComponentsAdapter extends SectionedBaseAdapter {
	private HashMap<Integer, List<AccessedComponents>> sectionMap = new HashMap<Integer, List<AccessedComponents>>();
	/**
	 * Holds the map's keys in ascending order; position i holds the key for section i. For keys
	 * {5, 0, 2} it holds [0, 2, 5], so section 1 reads key 2.
	 */
	private List<Integer> KeySet = new ArrayList<Integer>();
	private List<AccessedComponents> accessedComponentsDate;
	private Context context;
	private LayoutInflater inflator;
	private View v;

	public RecentlyVisitedComponentsAdapter(Context context,
			List<AccessedComponents> accessedComponentsDate,
			HashMap<Integer, List<AccessedComponents>> sectionMap) {
		this.accessedComponentsDate = accessedComponentsDate;
		this.sectionMap = sectionMap;
		this.context = context;
		inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		createKeySet();
	}

	public void updateResults(List<AccessedComponents> accessedComponentsDate,
			HashMap<Integer, List<AccessedComponents>> sectionMap) {

		this.accessedComponentsDate = accessedComponentsDate;
		this.sectionMap = sectionMap;
		// KeySet is cleared before refilling because keys are appended, not replaced. The loop
		// below repeats createKeySet inline.
		KeySet.clear();
		SortedSet<Integer> keys = new TreeSet<Integer>(this.sectionMap.keySet());
		for (int key : keys) {
			KeySet.add(key);
		}
		notifyDataSetChanged();
	}

	public void setAccessedComponentsDate(
			List<AccessedComponents> accessedComponentsDate) {
		this.accessedComponentsDate = accessedComponentsDate;
		KeySet.clear();
		createKeySet();
		notifyDataSetChanged();
	}

	public void setSectionMap(HashMap<Integer, List<AccessedComponents>> sectionMap) {
		this.sectionMap = sectionMap;
		KeySet.clear();
		createKeySet();
		notifyDataSetChanged();
	}
	
	public void clear() {
		// The list and map are the caller's own objects, held by reference, so this empties them
		// for the caller too.
		this.accessedComponentsDate.clear();
		this.sectionMap.clear();
		KeySet.clear();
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
		return sectionMap.size();
	}

	@Override
	public int getCountForSection(int section) {
		// The section index goes through KeySet to find the map key, and the row count is the size
		// of that key's list.
		return sectionMap.get(KeySet.get(section)).size();
	}

	/**
	 * Appends the map's keys in ascending order. It does not clear KeySet, so every caller clears
	 * it first; otherwise the sections would be duplicated.
	 */
	private void createKeySet() {
		SortedSet<Integer> keys = new TreeSet<Integer>(sectionMap.keySet());
		for (int key : keys) {
			KeySet.add(key);
		}
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		// Reuses the recycled row when one is given and inflates only when convertView is null.
		// The styles and texts below are set on every call, so a reused row keeps no old values.
		v = convertView;
		if (v == null) {
			v = inflator.inflate(R.layout.recently_accessed_list_item, null);
		} else {

		}
		((ProximaNovaTextView) v.findViewById(R.id.component_item))
				.setTextStyle(ProximaNovaTextStyle.NORMAL);
		((ProximaNovaTextView) v.findViewById(R.id.recent_components_secondary))
				.setTextStyle(ProximaNovaTextStyle.LIGHT);
		((ProximaNovaTextView) v.findViewById(R.id.recent_components_time))
				.setTextStyle(ProximaNovaTextStyle.LIGHT);

		((ProximaNovaTextView) v.findViewById(R.id.component_item))
				.setText(sectionMap.get(KeySet.get(section)).get(position)
						.getComponentName());
		((ProximaNovaTextView) v.findViewById(R.id.recent_components_secondary))
				.setText(sectionMap.get(KeySet.get(section)).get(position)
						.getAppName()
						+ " - "
						+ sectionMap.get(KeySet.get(section)).get(position)
								.getAppOwner());
		((ProximaNovaTextView) v.findViewById(R.id.recent_components_time))
				.setText(sectionMap.get(KeySet.get(section)).get(position)
						.getTime());
		return v;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		v = convertView;
		if (v == null) {
			v = inflator.inflate(R.layout.list_header_sectionlist, null);
		} else {

		}
		((ProximaNovaTextView) v
				.findViewById(R.id.list_header_title_sectionlist))
				.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
		// A dateValue equal, ignoring case, to MobileUtil's current date gets the today prefix.
		// One equal to yesterday's date gets the yesterday prefix. Any other date shows only the
		// display date.
		if (MobileUtil.getCurentDate().equalsIgnoreCase(
				accessedComponentsDate.get(KeySet.get(section))
						.getDateValue())) {
			((ProximaNovaTextView) v
					.findViewById(R.id.list_header_title_sectionlist))
					.setText(context.getResources().getString(R.string.today_)
							+ accessedComponentsDate.get(KeySet.get(section))
									.getDisplayDate());
		} else {
			if (MobileUtil.getYesterdayDate().equalsIgnoreCase(
					accessedComponentsDate.get(KeySet.get(section))
							.getDateValue())) {
				((ProximaNovaTextView) v
						.findViewById(R.id.list_header_title_sectionlist))
						.setText(context.getResources().getString(
								R.string.yesterday_)
								+ accessedComponentsDate.get(
										KeySet.get(section)).getDisplayDate());
			} else {
				((ProximaNovaTextView) v
						.findViewById(R.id.list_header_title_sectionlist))
						.setText(accessedComponentsDate.get(KeySet.get(section))
								.getDisplayDate());
			}
		}
		return v;
	}
}
