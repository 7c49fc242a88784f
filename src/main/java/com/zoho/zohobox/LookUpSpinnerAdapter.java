package com.zoho.zohobox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCChoice;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list of LookUpSpinnerActivity. At most one choice is checked, matched by key;
 * each tap reports the checked choice (or null) back to the activity.
 */
public class LookUpSpinnerAdapter extends ArrayAdapter<ZCChoice> {

	private String checkedKey;
	private LookUpSpinnerActivity activity;
	private LayoutInflater vi;
	private int formLayoutType;

	public LookUpSpinnerAdapter(LookUpSpinnerActivity activity, List<ZCChoice> zcChoices, ZCChoice selChoice, int formLayoutType) {
		// The adapter keeps its own copy: clear() and addAll() then leave the record value's
		// choice list alone.
		super(activity, 0, new ArrayList<ZCChoice>(zcChoices));
		this.activity = activity;
		this.formLayoutType = formLayoutType;
		this.checkedKey = (selChoice == null) ? null : selChoice.getKey();
		vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Checks the tapped choice, or unchecks it when it was the checked one.
	 */
	public void toggleChecked(int position) {
		if (position < 0 || position >= getCount()) {
			return;
		}
		ZCChoice choice = getItem(position);
		if (choice.getKey().equals(checkedKey)) {
			checkedKey = null;
			activity.setSearchedSelectedChoices(null);
		} else {
			checkedKey = choice.getKey();
			activity.setSearchedSelectedChoices(choice);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Layout type 1 rows carry a check box, the others a tick image.
		if (convertView == null) {
			if (formLayoutType == 1) {
				convertView = vi.inflate(R.layout.android_choice_list_item, null);
			} else {
				convertView = vi.inflate(R.layout.choice_single_select, null);
			}
		}
		ZCChoice choice = getItem(position);
		boolean isChecked = choice.getKey().equals(checkedKey);
		((TextView) convertView.findViewById(R.id.recText)).setText(choice.getValue());
		if (formLayoutType == 1) {
			((CheckBox) convertView.findViewById(R.id.choiceCheckBox)).setChecked(isChecked);
		} else {
			((ImageView) convertView.findViewById(R.id.tickImg)).setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
		}
		return convertView;
	}
}
