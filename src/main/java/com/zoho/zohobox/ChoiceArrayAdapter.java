/*
 * Backs a multi-select choice list by keeping a checked flag for each choice key. The flags are
 * seeded from the passed selection and from the hosting MultiSelectActivity's searched selections.
 * Toggling a row flips its flag and adds or removes that choice in the activity's
 * searched-selection list, so the adapter and the activity share the selection state. getView
 * shows the flag as a checkbox or as a visible tick image, depending on formLayoutType.
 * getSelectedItems merges both sources into one result without repeating a key, and the context
 * passed in must be a MultiSelectActivity because the constructor, toggleChecked and
 * getSelectedItems all cast it.
 */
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
import java.util.HashMap;
import java.util.List;

public class ChoiceArrayAdapter extends ArrayAdapter<ZCChoice> {
	
	private ViewHolder holder;
	private LayoutInflater vi; 
	private int formLayoutType;

	List<ZCChoice> zcChoices;
	private List<ZCChoice> selectedChoices=null;
	/**
	 * Maps each choice key to its checked flag. The constructor puts an entry for every key in
	 * zcChoices, so toggleChecked, getView and getSelectedItems can unbox a lookup directly.
	 */
	private HashMap <String, Boolean> checkedChoice =new HashMap<String, Boolean>();
	private Context context = null;
	
		
	public ChoiceArrayAdapter(Context context, int textViewResourceId,
			List<ZCChoice> zcChoices, List<ZCChoice> searchedChoices, boolean isMultiSelList, String title, int formLayoutType) {
		super(context, textViewResourceId,zcChoices);
		this.context=context;
		this.zcChoices=zcChoices;
		this.formLayoutType=formLayoutType;

		this.selectedChoices= searchedChoices;
		
		// Each choice is marked true if its key matches any key in searchedChoices, ignoring case,
		// and false otherwise, so searchedChoices must not be null. Example: keys A and B with
		// searchedChoices [b] gives A=false and B=true.
		for (int i =0 ; i< zcChoices.size() ; i++)
		{
			for(int j=0; j< selectedChoices.size();j++)
			{
				if (zcChoices.get(i).getKey().equalsIgnoreCase(selectedChoices.get(j).getKey()))
				{
					checkedChoice.put(zcChoices.get(i).getKey(), true);
					break;
				}
			}
			if (!checkedChoice.containsKey(zcChoices.get(i).getKey())) 
			{
				checkedChoice.put(zcChoices.get(i).getKey(), false);
			}
		}
		
		// Choices already picked during an earlier search are marked as well. This pass matches
		// keys exactly and only ever sets true, so it never clears a flag set above.
		if(((MultiSelectActivity)context).getSearchedSelectedChoices()!=null) { //scenario for search
			List<ZCChoice> selSearchedChoices = ((MultiSelectActivity)context).getSearchedSelectedChoices();
			 for (int i =0 ; i< zcChoices.size() ; i++)
				{
					for(int j=0; j< selSearchedChoices.size();j++)
					{
						if (zcChoices.get(i).getKey().equals(selSearchedChoices.get(j).getKey()))
						{
							checkedChoice.put(zcChoices.get(i).getKey(), true);
							break;
						}
					}
				}
		}
		
		vi =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Flips the flag at a list position and mirrors the change into the activity's
	 * searched-selection list. It then redraws so the row shows the new state.
	 */
	public void toggleChecked(int positon)
	{
		if (checkedChoice.get(zcChoices.get(positon).getKey()))
		{
			checkedChoice.put(zcChoices.get(positon).getKey(), false);
			((MultiSelectActivity)context).removeSelectedSearchedChoice(zcChoices.get(positon));
		}
		else
		{
			checkedChoice.put(zcChoices.get(positon).getKey(), true);
			((MultiSelectActivity)context).setSearchedSelectedChoices(zcChoices.get(positon));
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {

	// Inflates only when there is no recycled row. Types 3 and 1 have their own layouts, and every
	// other value uses the default multi-select layout.
	if (convertview == null) {
		if(formLayoutType == 3){
			convertview = vi.inflate(R.layout.multi_select_item_new_form_layout, null);
		}else if(formLayoutType == 1){
			convertview = vi.inflate(R.layout.android_choice_list_item, null);
		}else {
			convertview = vi.inflate(R.layout.choice_multi_select, null);
		}
	}

	ZCChoice zcchoice = zcChoices.get(position);
	
	if(formLayoutType==1){
		TextView txtViewItem=(TextView)convertview.findViewById(R.id.recText);
		txtViewItem.setText(zcchoice.getValue());
		CheckBox checkedInfoView=(CheckBox)convertview.findViewById(R.id.choiceCheckBox);
		if (checkedChoice.get(zcchoice.getKey()))
		{
			checkedInfoView.setChecked(true);
		}
		else
		{
			checkedInfoView.setChecked(false);
		}
	}
	else{
		// Rows not of type 1 show the checked state through the image's visibility. INVISIBLE
		// rather than GONE keeps the row's layout the same whether it is checked or not.
		holder = new ViewHolder();

		holder.text = (TextView) convertview.findViewById(R.id.textview);
		holder.image = (ImageView) convertview.findViewById(R.id.imageview);
		
		if (holder.text != null) {
			holder.text.setText(zcchoice.getValue());
		}
		
		if (checkedChoice.get(zcchoice.getKey())) {

			holder.image.setVisibility(View.VISIBLE);
		
		}
		else
		{
			holder.image.setVisibility(View.INVISIBLE);
		}
	}
	return convertview;
	}

	private static class ViewHolder {
		TextView text;
		ImageView image;
		
	}	
	
	/**
	 * Returns the checked choices in list order, then appends each searched-selected choice whose
	 * key is not yet present. Example: list A, B with only B checked and searched-selected [B, C]
	 * gives [B, C].
	 */
	public ArrayList<ZCChoice> getSelectedItems()
	{
		ArrayList<ZCChoice> selChoiceList = new ArrayList<ZCChoice>();
		for(int i=0; i< zcChoices.size(); i++)
		{
			if (checkedChoice.get(zcChoices.get(i).getKey())){
				if(!selChoiceList.contains(zcChoices.get(i))) {
					selChoiceList.add(zcChoices.get(i));
				}
			}
		}
		
		List<ZCChoice> searchSelChoices= ((MultiSelectActivity)context).getSearchedSelectedChoices();
		for (int i=0; i<searchSelChoices.size();i++) {
			boolean isAlready = false;
			for (int j=0; j<selChoiceList.size(); j++) {
				if (searchSelChoices.get(i).getKey().equals(selChoiceList.get(j).getKey())) {
					isAlready = true;
					break;
				}
			}
			if (!isAlready){
				selChoiceList.add(searchSelChoices.get(i));
			}
		}
		 return selChoiceList;	
	}
 
}
