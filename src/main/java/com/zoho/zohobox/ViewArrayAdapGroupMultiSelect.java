/*
 * Flattens groups into one list of header and record slots and keeps a check state for each
 * record. getGroupAndRecord turns a flat position into a group and an index in it, and getCount,
 * getItem, getItemViewType, isEnabled, toggleChecked and getView all rely on that mapping;
 * getHeaderText walks the groups again to find the group of a header slot. Check states live in
 * checked, one map per group at the same index as zcGroups, so updateMap has to run after more
 * groups or records load, before those rows are shown or toggled.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.zoho.creator.jframework.ZCGroup;
import com.zoho.creator.jframework.ZCRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Grouped records with a check box each, for the bulk actions of RecordsActivity. Every group
 * takes one header slot followed by its records: groups of 2 and 3 records give header 0, records
 * 1 and 2, header 3, records 4 to 6. Header slots cannot be checked.
 */
public class ViewArrayAdapGroupMultiSelect extends BaseAdapter {

	/**
	 * The two types getItemViewType returns, so the list recycles header rows and record rows
	 * separately.
	 */
	private static final int TYPE_HEADER = 0, TYPE_RECORD = 1;

	private Context context;
	private List<ZCGroup> zcGroups;
	private LayoutInflater vi;
	/**
	 * One map per group, keyed by the record's index in that group.
	 */
	private List<HashMap<Integer, Boolean>> checked = new ArrayList<HashMap<Integer, Boolean>>();

	public ViewArrayAdapGroupMultiSelect(Context context, List<ZCGroup> zcGroups) {
		this.context = context;
		this.zcGroups = zcGroups;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		updateMap();
	}

	/**
	 * Adds unchecked entries for groups and records loaded since the last call; existing states
	 * are kept.
	 */
	public void updateMap() {
		for (int i = 0; i < zcGroups.size(); i++) {
			if (i >= checked.size()) {
				// A new group gets its map appended, keeping checked at the same index as its
				// group while groups are only added at the end.
				checked.add(new HashMap<Integer, Boolean>());
			}
			HashMap<Integer, Boolean> map = checked.get(i);
			for (int j = 0; j < zcGroups.get(i).getGroupRecords().size(); j++) {
				// Existing keys are left alone so ticks survive loading more records.
				if (!map.containsKey(j)) {
					map.put(j, false);
				}
			}
		}
	}

	/**
	 * Returns {group, index in group} for a record slot, or null for a header slot.
	 */
	private int[] getGroupAndRecord(int position) {
		// count is the flat position of the current group's header. With groups of 2 and 3,
		// position 4: group 0 moves count to 1, 4 is not below 3, count becomes 3; group 1 moves
		// it to 4, 4 is below 7, so {1, 0}.
		int count = 0;
		for (int i = 0; i < zcGroups.size(); i++) {
			if (count == position) {
				return null;
			}
			count++;
			int size = zcGroups.get(i).getGroupRecords().size();
			if (position < count + size) {
				return new int[] { i, position - count };
			}
			count += size;
		}
		// Positions past the end also give null and are treated as headers.
		return null;
	}

	public void toggleChecked(int position) {
		int[] groupAndRecord = getGroupAndRecord(position);
		if (groupAndRecord != null) {
			HashMap<Integer, Boolean> map = checked.get(groupAndRecord[0]);
			Boolean isChecked = map.get(groupAndRecord[1]);
			// A missing entry counts as unchecked, so the first toggle checks it.
			map.put(groupAndRecord[1], isChecked == null || !isChecked);
			notifyDataSetChanged();
		}
	}

	public List<ZCRecord> getCheckedItems() {
		List<ZCRecord> checkedItems = new ArrayList<ZCRecord>();
		// Bounded by both lists, so a group without a map yet is skipped.
		for (int i = 0; i < zcGroups.size() && i < checked.size(); i++) {
			List<ZCRecord> records = zcGroups.get(i).getGroupRecords();
			for (int j = 0; j < records.size(); j++) {
				Boolean isChecked = checked.get(i).get(j);
				if (isChecked != null && isChecked) {
					checkedItems.add(records.get(j));
				}
			}
		}
		return checkedItems;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int i = 0; i < zcGroups.size(); i++) {
			// An empty group still takes its header slot.
			count += 1 + zcGroups.get(i).getGroupRecords().size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] groupAndRecord = getGroupAndRecord(position);
		if (groupAndRecord == null) {
			return null;
		}
		return zcGroups.get(groupAndRecord[0]).getGroupRecords().get(groupAndRecord[1]);
	}

	@Override
	public long getItemId(int position) {
		// The flat position doubles as the id, so ids move when an earlier group grows.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getGroupAndRecord(position) == null ? TYPE_HEADER : TYPE_RECORD;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header slots report disabled, so the list does not treat them as clickable.
		return getGroupAndRecord(position) != null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		int[] groupAndRecord = getGroupAndRecord(position);
		if (groupAndRecord == null) {
			if (v == null) {
				v = vi.inflate(R.layout.list_header_groupby, null);
			}
			ProximaNovaTextView header = (ProximaNovaTextView) v.findViewById(R.id.list_header_title_grpby);
			// The text is parsed as HTML, so markup in group values is interpreted, not shown
			// literally.
			header.setText(Html.fromHtml(getHeaderText(position)));
			return v;
		}
		if (v == null) {
			v = vi.inflate(R.layout.list_view_multiselect, null);
		}
		ZCRecord zcRecord = zcGroups.get(groupAndRecord[0]).getGroupRecords().get(groupAndRecord[1]);
		ProximaNovaTextView title = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_title_mulsel);
		ProximaNovaTextView subtitle = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_summary_mulsel);
		CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
		title.setText(zcRecord.getPrimaryDisplay(null));
		subtitle.setText(zcRecord.getSecondaryDisplay(null));
		Boolean isChecked = checked.get(groupAndRecord[0]).get(groupAndRecord[1]);
		checkBox.setChecked(isChecked != null && isChecked);
		return v;
	}

	/**
	 * The header values joined with " - ", empty values shown as the bracket string.
	 */
	private String getHeaderText(int position) {
		int count = 0;
		int group = 0;
		for (; group < zcGroups.size(); group++) {
			// Steps a whole group at a time and stops on the group whose header sits at this
			// position; getView calls it only for header slots.
			if (count == position) {
				break;
			}
			count += 1 + zcGroups.get(group).getGroupRecords().size();
		}
		List<String> headerValues = zcGroups.get(group).getGroupHeaderValues();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < headerValues.size(); i++) {
			if (i > 0) {
				text.append(" - ");
			}
			String value = headerValues.get(i);
			text.append(value.isEmpty() ? context.getResources().getString(R.string.empty_sqre_bracket) : value);
		}
		return text.toString();
	}
}
