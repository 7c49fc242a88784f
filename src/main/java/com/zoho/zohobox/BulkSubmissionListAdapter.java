/*
 * Groups offline form entries into up to two sections, unsynced then failed, for a list with
 * pinned section headers. getBulkSubmissionRecords builds the sections together with a parallel
 * list of section codes, and the sections are then handed to MobileUtil, whose group position map
 * ties flat entry indexes to "section#split#position" strings. Rows take their colour from each
 * record's sync status, and each header words its count by the section's code. removeEntry
 * rebuilds the sections from fresh lists and passes them to the swipe-menu adapter that wraps this
 * one.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zoho.creator.jframework.ZCRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class BulkSubmissionListAdapter extends SectionedBaseAdapter {
	

	/**
	 * One inner list per non-empty section, in the same order as headerList.
	 */
	List<List<ZCRecord>> zcRecords = new ArrayList<List<ZCRecord>>();
	// "2" marks the unsynced section, "3" the failed section
	List<String> headerList = new ArrayList<String>();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Taken from MobileUtil after the sections are stored there; it maps a flat entry index to its
	 * section and its position within that section.
	 */
	private HashMap<Integer, String> groupPositionMap = new HashMap<Integer, String>();
	private ZCRecord currentRecord;
	private int failedRecordcolor = Color.parseColor("#fc0b1a");
	private int primaryTextColor = Color.parseColor("#000000");
	private int secondaryTextColor = Color.parseColor("#686868");
	

	public BulkSubmissionListAdapter(Context context,List<ZCRecord> unSyncedRecords,List<ZCRecord> failedRecords) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		zcRecords.clear();
		getBulkSubmissionRecords(unSyncedRecords,failedRecords);
		// The sections are stored first and the map is read afterwards, so the map is taken after
		// this adapter's sections are in place.
		MobileUtil.setBulkSubmissionEntries(zcRecords);
		groupPositionMap = MobileUtil.getBulkEntriesGroupPositionMap();

	}

	private void getBulkSubmissionRecords(List<ZCRecord> unSyncedRecords,List<ZCRecord> failedRecords) {
		// An empty list adds no section, so when nothing is unsynced section 0 holds the failed
		// entries; headerList records which kind each index is.
		if(unSyncedRecords.size() > 0){
			zcRecords.add(unSyncedRecords);
			headerList.add("2");
		}
		if(failedRecords.size() > 0){
			zcRecords.add(failedRecords);
			headerList.add("3");
		}
	}

	@Override
	public Object getItem(int section, int position) {
		return zcRecords.get(section).get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		// Linear search of the map values, e.g. section 1, position 0 looks for "1#split#0" and
		// returns that entry's key. A null map, a negative index or no match gives 0.
		if (groupPositionMap != null && section >= 0 && position >= 0) {
			// Map values have the form "section#split#position"
			Iterator<Map.Entry<Integer, String>> iterator = groupPositionMap
					.entrySet().iterator();
			while (iterator.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry iterator1 = (Map.Entry) iterator.next();
				Integer key = (Integer) iterator1.getKey();
				String value = (String) iterator1.getValue();
				if (value.equals(section + "#split#" + position)) {
					return key;
				}
			}
		}
		return 0;
	}


	@Override
	public int getSectionCount() {
		return zcRecords.size();
	}

	@Override
	public int getCountForSection(int section) {
		return zcRecords.get(section).size();
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = (View)inflater.inflate(R.layout.list_item_entry_offline, null);
		}
		ProximaNovaTextView title = (ProximaNovaTextView) convertView.findViewById(R.id.list_item_entry_title);
		ProximaNovaTextView summary = (ProximaNovaTextView) convertView.findViewById(R.id.list_item_entry_summary);
		title.setTextStyle(ProximaNovaTextStyle.NORMAL);
		summary.setTextStyle(ProximaNovaTextStyle.NORMAL);
		currentRecord = zcRecords.get(section).get(position);
		// A true sync status draws both lines in the failed colour; otherwise the title is black
		// and the summary grey.
		if(currentRecord.getSyncStatus()){
			title.setTextColor(failedRecordcolor);
			summary.setTextColor(failedRecordcolor);
		}else{
			title.setTextColor(this.primaryTextColor);
			summary.setTextColor(this.secondaryTextColor);
		}
		// Both display strings are parsed as HTML, so any markup in them is rendered rather than
		// shown as text.
		title.setText(Html.fromHtml(currentRecord.getPrimaryDisplay(null)));
		summary.setText(Html.fromHtml(currentRecord.getSecondaryDisplay(null)));
		return convertView;
	}
	
	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		String sectionText = "";
		if (convertView == null) {
			convertView = (View)inflater.inflate(R.layout.bulk_entries_header_view, null);
		}
		ProximaNovaTextView sectionTitle = (ProximaNovaTextView) convertView.findViewById(R.id.bulk_entries_header_textview);

			// A count of 0 matches neither branch and leaves the header empty. One entry uses the
			// singular strings, and more put the count first, e.g. "3 " followed by the
			// failed-entries text for any section not coded "2".
			if(getCountForSection(section) == 1){
				if(headerList.get(section).equals("2")){
					sectionText = context.getResources().getString(R.string.one_entry_to_be_submit);
				}else{
					sectionText = context.getResources().getString(R.string.one_failed_entry);
				}

			}else if(getCountForSection(section) > 1) {
				if(headerList.get(section).equals("2")){
					sectionText = getCountForSection(section) + " " + context.getResources().getString(R.string.entries_to_be_submit);
				}else{
					sectionText = getCountForSection(section) + " " + context.getResources().getString(R.string.failed_entries);
				}
			}
		sectionTitle.setText(sectionText);
		return convertView;
	}


	/**
	 * Returns the map held by this adapter, which removeEntry does not replace.
	 */
	public HashMap<Integer, String> getGroupPositionMap() {
		return groupPositionMap;
	}
	
	public void removeEntry(List<ZCRecord> unSyncEntries,List<ZCRecord> failedEntries,BulkSubmissionListSwipeMenuAdapter bulkSubmissionListSwipeMenuAdapter) {
		// zcRecords and headerList are cleared here, because getBulkSubmissionRecords appends to them. The
		// swipe adapter gets the new sections and map before this adapter notifies.
		zcRecords.clear();
		headerList.clear();
		getBulkSubmissionRecords(unSyncEntries,failedEntries);
		MobileUtil.setBulkSubmissionEntries(zcRecords);
		bulkSubmissionListSwipeMenuAdapter.updateRecords(zcRecords,MobileUtil.getBulkEntriesGroupPositionMap());
		this.notifyDataSetChanged();
	}


}
