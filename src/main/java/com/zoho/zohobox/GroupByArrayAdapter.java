/*
 * Adapts a list of ZCGroup to a pinned-header list: each group is a section, its header joins the
 * group's header values, and its rows are its group records. A row's title and subtitle come from
 * the record's values for linkNames when that list is non-empty, otherwise from its primary and
 * secondary display. The groups are kept as passed and read on every call, so section counts
 * follow that list.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zoho.creator.jframework.ZCGroup;
import com.zoho.creator.jframework.ZCRecord;

import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

/**
 * Calendar list: one pinned section per group (a day), one row per event record. A row shows the
 * record's values for the view's grouped-list link names: the first as title, the others joined
 * as the subtitle.
 */
public class GroupByArrayAdapter extends SectionedBaseAdapter {

	private Context context;
	private List<ZCGroup> zcGroups;
	private List<String> linkNames;
	private LayoutInflater inflator;

	public GroupByArrayAdapter(Context context, List<ZCGroup> zcGroups, List<String> linkNames) {
		this.context = context;
		this.zcGroups = zcGroups;
		this.linkNames = linkNames;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getItem(int section, int position) {
		return zcGroups.get(section).getGroupRecords().get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		// Every item has id 0.
		return 0;
	}

	@Override
	public int getSectionCount() {
		return zcGroups.size();
	}

	@Override
	public int getCountForSection(int section) {
		return zcGroups.get(section).getGroupRecords().size();
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflator.inflate(R.layout.list_app_item, null);
		}
		ZCRecord zcRecord = zcGroups.get(section).getGroupRecords().get(position);
		String title = "";
		StringBuilder subtitle = new StringBuilder();
		// For linkNames [a,b,c] with values "X", "", "Z", the title is "X" and the subtitle is
		// "Z". The first value is the title even when empty, and later empty values are skipped so
		// no doubled ", " appears.
		if (linkNames != null && linkNames.size() > 0) {
			for (int i = 0; i < linkNames.size(); i++) {
				String value = zcRecord.getValueFromLinkName(linkNames.get(i));
				if (value == null) {
					value = "";
				}
				if (i == 0) {
					title = value;
				} else if (value.length() > 0) {
					if (subtitle.length() > 0) {
						subtitle.append(", ");
					}
					subtitle.append(value);
				}
			}
		} else {
			title = zcRecord.getPrimaryDisplay(null);
			subtitle.append(zcRecord.getSecondaryDisplay(null) == null ? "" : zcRecord.getSecondaryDisplay(null));
		}
		ProximaNovaTextView titleView = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_title_record);
		ProximaNovaTextView subtitleView = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_subtitle_record);
		titleView.setText(Html.fromHtml(title == null ? "" : title));
		subtitleView.setText(Html.fromHtml(subtitle.toString()));
		return v;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflator.inflate(R.layout.list_header_groupby, null);
		}
		List<String> headerValues = zcGroups.get(section).getGroupHeaderValues();
		StringBuilder text = new StringBuilder();
		// Values are joined with " - ", and an empty value shows the empty_sqre_bracket string;
		// ["Mon", ""] gives "Mon - " followed by that string.
		for (int i = 0; i < headerValues.size(); i++) {
			if (i > 0) {
				text.append(" - ");
			}
			String value = headerValues.get(i);
			text.append(value.isEmpty() ? context.getResources().getString(R.string.empty_sqre_bracket) : value);
		}
		ProximaNovaTextView header = (ProximaNovaTextView) v.findViewById(R.id.list_header_title_grpby);
		header.setText(Html.fromHtml(text.toString()));
		return v;
	}
}
