/*
 * Lists subform records with checkboxes for choosing which records to remove. Check state is kept
 * in a position-to-Boolean map seeded false when the adapter is built. getView inflates a fresh
 * row every time and fills it with each record's primary and secondary display text. toggleChecked
 * and the getters work from the same map.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoveSubformRecordAdapter extends ArrayAdapter<ZCRecord> {

    private Context context;
    private List<ZCRecord> zcRecords;
    private LayoutInflater inflater;
    private ZCField zcField;
    /**
     * Entries exist only for the records present at construction; this adapter never adds any
     * later.
     */
    private HashMap<Integer, Boolean> recsChecked = new HashMap<Integer, Boolean>();

    public RemoveSubformRecordAdapter( Context context,  List<ZCRecord> zcRecords, ZCField zcField ) {
        super(context, 0, zcRecords);
        this.context = context;
        this.zcRecords = zcRecords;
        this.zcField = zcField;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for(int i = 0; i < this.zcRecords.size(); i++)
            recsChecked.put(i, false);
    }

    /**
     * The position must have a map entry, since the stored Boolean is unboxed.
     */
    public void toggleChecked(int position){

        Boolean checkStatus = recsChecked.get(position);
        if(checkStatus)
            recsChecked.put(position, false);
        else
            recsChecked.put(position, true);
        notifyDataSetChanged();
    }

    public List<ZCRecord> getCheckedItems(){

        List<ZCRecord> records = new ArrayList<ZCRecord>();
        // Keys are 0..size-1, so i indexes zcRecords directly; checked records come back in list
        // order.
        for(int i = 0; i < recsChecked.size(); i++){
            if(recsChecked.get(i)){
                records.add(zcRecords.get(i));
            }
        }
        return records;
    }

    public List<Integer> getCheckedItemPositions() {

        List<Integer> positions = new ArrayList<Integer>();
        for(int i = 0; i < recsChecked.size(); i++){
            if(recsChecked.get(i)){
                positions.add(i);
            }
        }
        return positions;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // A new row is inflated on every call and convertView is ignored, so no state carries over
        // from another position.
        View v = inflater.inflate(R.layout.list_view_multiselect, null);
        ViewHolder holder = new ViewHolder();

        holder.title = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_title_mulsel);
        holder.checkbox = (CheckBox) v.findViewById(R.id.checkbox);
        holder.subtitle = (ProximaNovaTextView) v.findViewById(R.id.list_item_entry_summary_mulsel);
        if (holder.title != null) {
            holder.title.setText(zcRecords.get(position).getPrimaryDisplay(null));
        }
        if( holder.subtitle != null) {
            holder.subtitle.setText(zcRecords.get(position).getSecondaryDisplay(null));
        }
        // Without a map entry the checkbox keeps the state set by the layout.
        Boolean checkStatus = recsChecked.get(position);
        if(checkStatus != null)
            holder.checkbox.setChecked(checkStatus);
        return v;
    }

    private class ViewHolder {

        CheckBox checkbox;
        ProximaNovaTextView title;
        ProximaNovaTextView subtitle;
    }
}
