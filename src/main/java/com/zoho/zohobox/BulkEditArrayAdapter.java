/*
 * Shows a form's fields as a checkable list and turns the ticks into the bulk-edit field set of
 * the form that was current when the adapter was built. The constructor starts every field
 * unticked. toggleChecked flips one flag and redraws, and getView reads the flags to set each
 * row's checkbox. setSelectedFields then walks the flags in order, adding ticked fields to zcForm
 * and removing unticked ones, and an external field's "_ID" partner is added or removed along with
 * it. The checkbox side is read from the theme once, at construction.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCForm;
import com.zoho.creator.jframework.ZCTheme;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.List;

public class BulkEditArrayAdapter extends ArrayAdapter<ZCField> {
	
	private List<ZCField> zcFields = null;
	/**
	 * One flag per entry of zcFields, by index; it is sized once in the constructor, so positions
	 * are valid only below that original size.
	 */
	private boolean[] selectedItem = null;
	private Context context = null;
	private LayoutInflater vi;
	private ViewHolder holder;
	/**
	 * Read when the adapter is created, so setSelectedFields edits this form even if another form
	 * becomes current later.
	 */
	private ZCForm zcForm = ZOHOCreator.getCurrentForm();
	/**
	 * Pixels per dp; getView rounds dp to pixels as (int)(dp * deviceScale + 0.5), e.g. 7 dp at
	 * scale 2.0 gives (int)14.5 = 14.
	 */
	private float deviceScale = 1;
	private boolean isChkBoxPositionRight;

	public BulkEditArrayAdapter(Context context, List<ZCField> zcFields) {
		super(context, 0, zcFields);
		this.context = context;
		this.zcFields = zcFields;
		selectedItem = new boolean[zcFields.size()];
		this.zcFields = zcFields; 
		for (int i = 0; i< this.zcFields.size(); i++){
			this.selectedItem[i] = false;
		}
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		deviceScale=context.getResources().getDisplayMetrics().density ;
		initializeVariableForNewLayout();
	}
	
	/**
	 * Flips one entry's flag and redraws the list so getView shows the new tick; a position
	 * outside the array throws.
	 */
	public void toggleChecked(int position) {
		if(selectedItem[position]){
			selectedItem[position] = false;
		}else{
			selectedItem[position] = true;
		}  
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {

		ZCField zcField = zcFields.get(position);
		 if (convertview == null) {
 			convertview = vi.inflate(R.layout.list_choice_item_adapter, null);
			holder = new ViewHolder();				
			holder.text = (ProximaNovaTextView) convertview
					.findViewById(R.id.textview);
			holder.chkbox = (CheckBox) convertview						
					.findViewById(R.id.list_choice_item_adapter_checkbox);
		 	holder.text.setTextStyle(ProximaNovaTextStyle.NORMAL);
			if(!isChkBoxPositionRight) {
				// Move the checkbox to the left edge and place the text to its right
				RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams) holder.text.getLayoutParams();
				textViewParams.addRule(RelativeLayout.RIGHT_OF, holder.chkbox.getId());
				holder.text.setPadding((int) (7 * deviceScale + 0.5f), (int) (4 * deviceScale + 0.5f), (int) (12 * deviceScale + 0.5f), (int) (4 * deviceScale + 0.5f));

				RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) holder.chkbox.getLayoutParams();
				// Passing 0 clears any right alignment on the checkbox, so the left alignment
				// added next is its only horizontal anchor.
				linearParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				linearParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				linearParams.setMargins((int) (15 * deviceScale + 0.5f), (int) (10 * deviceScale + 0.5f), (int) (10 * deviceScale + 0.5f), (int) (10 * deviceScale + 0.5f));
			}
			// The holder rides on the row, so a recycled row skips the lookups and layout changes
			// already made when it was first inflated.
			convertview.setTag(holder);
         } else {
				holder = (ViewHolder) convertview.getTag();
			}
		 	holder.chkbox = (CheckBox) convertview.findViewById(R.id.list_choice_item_adapter_checkbox);
	        if (holder.text != null) {
		        String strName = zcField.getDisplayName();
		        holder.text.setText(strName);
		    }
		   
		    // The checkbox is set from the adapter's flag each time, because a recycled row would
		    // otherwise keep an earlier row's tick.
		    Boolean check = selectedItem[position];
		    if(check) {
		    	holder.chkbox.setChecked(true);
		    }else{
		    	holder.chkbox.setChecked(false);
		    }
		    return convertview;
	}
	
	/**
	 * Counts the ticked entries, e.g. flags {true, false, true} give 2.
	 */
	public int getSelectedFieldSize(){
		int fieldSize = 0;
		for(int i =0; i <selectedItem.length; i++){
			if(selectedItem[i])
				fieldSize++;
		}
		return fieldSize;
	}
	
	/**
	 * Call this once the ticks are final; it adds and removes, so a field unticked since an
	 * earlier call is taken back out of the form.
	 */
	public void setSelectedFields(){
		for(int i =0; i <selectedItem.length; i++){
			if(selectedItem[i]){
				// An external field is edited together with its linked "_ID" field
				if(zcFields.get(i).getType().equals(FieldType.EXTERNAL_FIELD)) {
					String externalFieldLinkName = zcFields.get(i).getFieldName() + "_ID";
					// The partner is searched among all of the form's fields, since it need not be
					// in this adapter's list; only the first name match is added.
					List<ZCField> allZCFields = zcForm.getFields();
					for(int k=0;k<allZCFields.size(); k++) {
						ZCField zcField = allZCFields.get(k);
						if(zcField.getFieldName().equals(externalFieldLinkName)){
							zcForm.addBulkEditField(zcField);
							break;
						}
					}
				}
				zcForm.addBulkEditField(zcFields.get(i));
			}else{
				// Matching is by object reference, so only the same ZCField object that was added
				// is found; the size is read again on every pass.
				for(int j =0;j<zcForm.getBulkEditFields().size(); j++){
					if(zcForm.getBulkEditFields().get(j) == zcFields.get(i)){
						ZCField toRemoveZCField = (ZCField) zcForm.getBulkEditFields().get(j);
						if(toRemoveZCField.getType().equals(FieldType.EXTERNAL_FIELD)) {
							// Unticking an external field also drops its "_ID" partner, looked up
							// this time among the bulk-edit fields.
							String externalFieldLinkName = toRemoveZCField.getFieldName() + "_ID";
							List<ZCField> allBulkEditZCFields = zcForm.getBulkEditFields();
							for(int k=0;k<allBulkEditZCFields.size(); k++) {
								ZCField zcField = allBulkEditZCFields.get(k);
								if(zcField.getFieldName().equals(externalFieldLinkName)){
									zcForm.removeBulkEditField(zcField);
									break;
								}
							}
						}
						zcForm.removeBulkEditField(toRemoveZCField);
					}
				}
			}
		}
	}

	/**
	 * Sets isChkBoxPositionRight from the theme; getView reads it only while building a new row.
	 */
	private void initializeVariableForNewLayout() {
		// 2 means the checkbox is placed on the right
		if(ZCTheme.getFilterGroupScreenCheckBoxPosition() == 2) {
			isChkBoxPositionRight = true;
		}else{
			isChkBoxPositionRight = false;
		}

	}

	/**
	 * Caches one row's text and checkbox views and is stored as the row's tag.
	 */
	private static class ViewHolder {
		
		ProximaNovaTextView text;
		CheckBox chkbox;  
	}  

}
