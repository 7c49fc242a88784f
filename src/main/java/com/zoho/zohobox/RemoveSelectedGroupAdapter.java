/*
 * Shows a list of columns, each with a checkbox, for choosing which to remove. Check state lives
 * in a position-to-Boolean map, not in the views, so recycled rows redraw from the map.
 * toggleChecked flips one entry and refreshes the list. getCheckedItems and
 * getCheckedItemPositions read the map in position order. The theme decides whether the checkbox
 * sits left or right of the title.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoveSelectedGroupAdapter extends ArrayAdapter<ZCColumn> {

    private Context context;
    private List<ZCColumn> zcColumn;
    private LayoutInflater vi;

    /**
     * Seeded false for every column. getView, toggleChecked and both getters unbox these values,
     * so each position used needs an entry; updateMap adds entries for columns added later.
     */
    private HashMap<Integer, Boolean> recsChecked = new HashMap<Integer, Boolean>();
    boolean pressFlag = false;
    private boolean isChkBoxPositionRight;
    /**
     * Screen density, used to turn the dp paddings and margins below into pixels.
     */
    private float deviceScale = 1.0f;

    public RemoveSelectedGroupAdapter (Context context, List<ZCColumn> zcColumn){
        super(context, 0, zcColumn);

        this.context = context;
        this.zcColumn = zcColumn;
        this.vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for(int i = 0; i < this.zcColumn.size(); i++){
            recsChecked.put(i, false);
        }

        deviceScale = context.getResources().getDisplayMetrics().density;
        initializeVariableForNewLayout();
    }

    public void toggleChecked(int position){
        Boolean checkStatus = recsChecked.get(position);
        if(checkStatus){
            recsChecked.put(position, false);
        }else{
            recsChecked.put(position, true);
        }
        notifyDataSetChanged();
    }

    public List<ZCColumn> getCheckedItems(){
        List<ZCColumn> columns = new ArrayList<ZCColumn>();
        // Keys run 0..size-1 because they are seeded and filled contiguously, so i indexes
        // zcColumn directly.
        for(int i = 0; i < recsChecked.size(); i++){
            if(recsChecked.get(i)){
                columns.add(zcColumn.get(i));
            }
        }
        return columns;
    }

    public List<Integer> getCheckedItemPositions(){
        List<Integer> positions = new ArrayList<Integer>();
        for(int i = 0; i < recsChecked.size(); i++){
            if(recsChecked.get(i)){
                positions.add(i);
            }
        }
        return positions;
    }

    @Override
    public View getView(int position, View convertView, android.view.ViewGroup parent){

        View v = convertView;
        ViewHolder holder = new ViewHolder();
        // Layout rules are set only on fresh inflation; recycled views keep the rules applied when
        // they were first built.
        if(convertView == null){
            v = vi.inflate(R.layout.list_item_remove_selected_group, null);

            holder.title = (ProximaNovaTextView)v.findViewById(R.id.list_item_entry_title);
            holder.checkBox = (CheckBox)v.findViewById(R.id.list_item_remove_selected_group_checkbox);
            if (!isChkBoxPositionRight) {
                RelativeLayout.LayoutParams textViewLayoutParams = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
                textViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, holder.checkBox.getId());
                // Pixels are dp * density + 0.5, truncated. Example: 7dp at density 1.5 gives 10.5
                // + 0.5 = 11 px.
                holder.title.setPadding((int) ((7 * deviceScale) + 0.5f), (int) ((4 * deviceScale) + 0.5f), (int) ((12 * deviceScale) + 0.5f), (int) ((4 * deviceScale) + 0.5f));
                RelativeLayout.LayoutParams chkBoxLayoutParams = (RelativeLayout.LayoutParams) holder.checkBox.getLayoutParams();
                chkBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // A rule value of 0 removes ALIGN_PARENT_RIGHT, so the checkbox is not pinned to
                // both edges.
                chkBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                chkBoxLayoutParams.setMargins((int) ((15 * deviceScale) + 0.5f), (int) ((10 * deviceScale) + 0.5f), (int) ((10 * deviceScale) + 0.5f), (int) ((10 * deviceScale) + 0.5f));
            }
        }
        // Looked up again for both new and recycled views, so the holder is complete before it is
        // stored as the tag.
        holder.title = (ProximaNovaTextView)v.findViewById(R.id.list_item_entry_title);
        holder.checkBox = (CheckBox)v.findViewById(R.id.list_item_remove_selected_group_checkbox);
        v.setTag(holder);
        if(holder.title != null){
            holder.title.setText(zcColumn.get(position).getDisplayName());
        }
        Boolean checkStatus = recsChecked.get(position);
        if(checkStatus){
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }

        return v;
    }

    /**
     * Adds false for new positions only; existing check states are kept and no entries are
     * removed.
     */
    public void updateMap(){
        for(int i = 0; i < zcColumn.size(); i++){
            if(!recsChecked.containsKey(i)){
                recsChecked.put(i, false);
            }
        }
    }

    private class ViewHolder{

        CheckBox checkBox;
        ProximaNovaTextView title;
    }

    private void initializeVariableForNewLayout() {

        // Theme value 2 places the checkbox on the right; any other value places it on the left.
        if (ZCTheme.getFilterGroupScreenCheckBoxPosition() == 2) {
            isChkBoxPositionRight = true;
        } else {
            isChkBoxPositionRight = false;
        }
    }
}
