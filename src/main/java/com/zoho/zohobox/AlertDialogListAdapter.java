package com.zoho.zohobox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Single-choice list for a dialog (the export formats of RecordsActivity). A tap ticks one row and
 * clears the others; getCheckedItem gives the ticked text, or null while none is ticked.
 */
public class AlertDialogListAdapter extends ArrayAdapter<String> {

	private List<String> items;
	private LayoutInflater vi;
	private int checkedPosition = -1;

	public AlertDialogListAdapter(Context context, List<String> items) {
		super(context, 0, items);
		this.items = items;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Ticks the row, or clears it when it is the ticked one.
	 */
	public void toggleChecked(int position) {
		if (checkedPosition == position) {
			checkedPosition = -1;
		} else {
			checkedPosition = position;
		}
		notifyDataSetChanged();
	}

	public String getCheckedItem() {
		if (checkedPosition < 0 || checkedPosition >= items.size()) {
			return null;
		}
		return items.get(checkedPosition);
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
		title.setText(items.get(position));
		tick.setVisibility(position == checkedPosition ? View.VISIBLE : View.INVISIBLE);
		return v;
	}
}
