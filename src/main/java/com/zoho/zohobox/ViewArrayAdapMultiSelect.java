/*
 * Shows each record with a check box whose state lives in recsChecked, keyed by list position.
 * toggleChecked flips one entry and refreshes the list, getView reads the entry for each row, and
 * getCheckedItems collects the records whose positions are true; updateMap adds false entries for
 * positions loaded since its last call.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.zoho.creator.jframework.ZCRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Records of a view with a check box each, for the bulk actions of RecordsActivity. The check
 * states are kept per list position; updateMap adds unchecked entries for records loaded later.
 */
public class ViewArrayAdapMultiSelect extends ArrayAdapter<ZCRecord> {

	private List<ZCRecord> zcRecords;
	private LayoutInflater vi;
	/**
	 * Keyed by position, not by record, so a state stays with its slot if the list is reordered or
	 * shortened.
	 */
	private HashMap<Integer, Boolean> recsChecked = new HashMap<Integer, Boolean>();

	public ViewArrayAdapMultiSelect(Context context, List<ZCRecord> zcRecords) {
		super(context, 0, zcRecords);
		this.zcRecords = zcRecords;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		updateMap();
	}

	public void updateMap() {
		for (int i = 0; i < zcRecords.size(); i++) {
			// Existing entries are kept so ticks survive loading more records.
			if (!recsChecked.containsKey(i)) {
				recsChecked.put(i, false);
			}
		}
	}

	public void toggleChecked(int position) {
		Boolean checked = recsChecked.get(position);
		// A missing entry counts as unchecked, so the first toggle checks it.
		recsChecked.put(position, checked == null || !checked);
		notifyDataSetChanged();
	}

	public List<ZCRecord> getCheckedItems() {
		List<ZCRecord> checkedItems = new ArrayList<ZCRecord>();
		for (int i = 0; i < zcRecords.size(); i++) {
			Boolean checked = recsChecked.get(i);
			if (checked != null && checked) {
				checkedItems.add(zcRecords.get(i));
			}
		}
		return checkedItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = vi.inflate(R.layout.list_view_multiselect, null);
		}
		ProximaNovaTextView title = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_title_mulsel);
		ProximaNovaTextView subtitle = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_summary_mulsel);
		CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
		ZCRecord zcRecord = zcRecords.get(position);
		title.setText(zcRecord.getPrimaryDisplay(null));
		subtitle.setText(zcRecord.getSecondaryDisplay(null));
		Boolean checked = recsChecked.get(position);
		// Set on every bind, as a recycled row would otherwise show the previous row's state; a
		// missing entry shows unchecked.
		checkBox.setChecked(checked != null && checked);
		return v;
	}
}
