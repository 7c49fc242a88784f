package com.zoho.zohobox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zoho.creator.jframework.ZCColumn;

import java.util.List;

/**
 * Column chooser of SearchRecordsActivity: exactly one column is ticked at a time. It starts on
 * the column that already carries a search condition, or on the first column.
 */
public class SelectionArrayAdapter extends ArrayAdapter<ZCColumn> {

	private List<ZCColumn> zcColumns;
	private LayoutInflater vi;
	private int checkedPosition = 0;

	public SelectionArrayAdapter(Context context, List<ZCColumn> zcColumns) {
		super(context, 0, zcColumns);
		this.zcColumns = zcColumns;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < zcColumns.size(); i++) {
			if (zcColumns.get(i).getCondition() != null) {
				checkedPosition = i;
				break;
			}
		}
	}

	public void toggleChecked(int position) {
		checkedPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * Null only when the view has no columns.
	 */
	public ZCColumn getCheckedItem() {
		if (checkedPosition < zcColumns.size()) {
			return zcColumns.get(checkedPosition);
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = vi.inflate(R.layout.choice_single_select, null);
		}
		ProximaNovaTextView title = (ProximaNovaTextView) v.findViewById(R.id.recText);
		ImageView tick = (ImageView) v.findViewById(R.id.tickImg);
		title.setTextStyle(ProximaNovaTextStyle.NORMAL);
		title.setText(zcColumns.get(position).getDisplayName());
		tick.setVisibility(position == checkedPosition ? View.VISIBLE : View.INVISIBLE);
		return v;
	}
}
