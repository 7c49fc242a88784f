/*
 * Wraps the offline-entries sectioned adapter so that each entry row sits inside a swipe layout
 * with a right-hand delete menu. Its sections and group position map are read from MobileUtil at
 * construction, and updateRecords replaces both later. Row content, section headers and data-set
 * observers are delegated to the wrapped adapter, so that adapter's notifyDataSetChanged reaches
 * lists watching this one. Menu taps are passed to the left and right listeners together with the
 * row's flat entry position, which getItemView finds by matching "section#split#position" in the
 * map.
 */
package com.zoho.zohobox;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuView;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCTheme;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class BulkSubmissionListSwipeMenuAdapter extends SectionedBaseAdapter implements SwipeMenuView.OnSwipeItemClickListener {
 
	private Context context = null;
	/**
	 * The wrapped adapter; it supplies each row's content view and every section header.
	 */
	private SectionedBaseAdapter adapter = null;
	private List<List<ZCRecord>> bulkSubmissionZCRecords = new ArrayList<List<ZCRecord>>();
	private SwipeMenuListView.OnRightMenuItemClickListener onRightMenuItemClickListener;
	private SwipeMenuListView.OnLeftMenuItemClickListener onLeftMenuItemClickListener;
	/**
	 * Hold the menu views last built by setSwipeMenuLayout, which sets them and places them in a
	 * layout in the same call.
	 */
	private SwipeMenuView rightMenuView;
	private SwipeMenuView leftMenuView;
	/**
	 * Maps a flat entry index to a "section#split#position" string; getItemView searches its
	 * values to find a row's entry index.
	 */
	HashMap<Integer, String> groupPositionMap = new HashMap<Integer,String>();

	
	public BulkSubmissionListSwipeMenuAdapter(Context context, ListAdapter adapter) {
		this.context = context;
		// The cast throws ClassCastException unless the adapter passed in is a
		// SectionedBaseAdapter.
		this.adapter = (SectionedBaseAdapter) adapter;
		bulkSubmissionZCRecords = MobileUtil.getBulkSubmissionEntries();
		groupPositionMap  = MobileUtil.getBulkEntriesGroupPositionMap();
	}

	@Override
	public Object getItem(int section, int position) {
		return bulkSubmissionZCRecords.get(section).get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		// Every item reports id 0; the flat entry index is given to the swipe layout instead.
		return 0;
	}

	@Override
	public int getSectionCount() {
		return bulkSubmissionZCRecords.size();
	}

	@Override
	public int getCountForSection(int section) {
		return bulkSubmissionZCRecords.get(section).size();
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		SwipeMenuLayout swipeMenuLayout  = null;
		int entryPosition = 0;
		// The parent must be a SwipeMenuListView, since its width sizes the menu items.
		SwipeMenuListView swipeMenuListview = (SwipeMenuListView) parent;
		ZCRecord zcRecord = bulkSubmissionZCRecords.get(section).get(position);
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// A new bulk_entries_list is inflated on every call, but it becomes the row only when
		// there is no convertView to reuse.
		View v = li.inflate(R.layout.bulk_entries_list, null);
		View currentRecordView = adapter.getItemView(section, position, null, parent);
		// With no sections the bare inflated layout, or the given convertView, is returned, and no
		// entry position is looked up.
		if(bulkSubmissionZCRecords.size() < 1){
			if (convertView == null) {
				convertView = v;
			}
		}else {
			// Find the flat entry position whose map value is "section#split#position"
			if (groupPositionMap != null && section >= 0 && position >= 0) {

				// The scan does not stop at a match, so entryPosition ends as the last matching
				// key in map order, or stays 0; e.g. section 0, position 2 looks for "0#split#2".
				Iterator<Map.Entry<Integer, String>> iterator = groupPositionMap
						.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry iterator1 = (Map.Entry) iterator.next();
					Integer key = (Integer) iterator1.getKey();
					String value = (String) iterator1.getValue();
					if (value.equals(section + "#split#" + position)) {
						entryPosition = key;
					}
				}
			}
			LinearLayout parentLayout = (LinearLayout) v.findViewById(R.id.bulkList_parentlayout);

				if (convertView == null) {

					
					// A new row gets two empty menus, which setSwipeMenuLayout fills and wraps
					// around the content view.
					SwipeMenu rightMenu = new SwipeMenu(context);
					SwipeMenu leftMenu = new SwipeMenu(context);
					swipeMenuLayout = setSwipeMenuLayout(swipeMenuListview,currentRecordView,zcRecord,rightMenu,leftMenu,swipeMenuLayout,true,entryPosition);
			        LinearLayout swipingLayout = (LinearLayout) v.findViewById(R.id.bulkList_itemlayout);
					// Inserted at index 0, where the recycle branch later reads it back as child 0
					// of the row's first child.
					swipingLayout.addView(swipeMenuLayout,0);
					swipeMenuLayout.setPosition(entryPosition);
					convertView = parentLayout;

				
	}else{
		// Reuse the swipe layout held by the recycled row
		LinearLayout swipingLayout1 = (LinearLayout) ((LinearLayout) convertView).getChildAt(0);
		swipeMenuLayout = (SwipeMenuLayout) swipingLayout1.getChildAt(0);
		
			// A recycled row keeps its content view and its SwipeMenu objects; the menus are
			// refilled, new menu views are attached, and the position is updated so taps report
			// this entry.
			currentRecordView = adapter.getItemView(section, position, swipeMenuLayout.getContentView(), parent);
			setSwipeMenuLayout(swipeMenuListview,currentRecordView,zcRecord,swipeMenuLayout.getMenuViewRight().getSwipeMenu(),swipeMenuLayout.getMenuViewLeft().getSwipeMenu(),swipeMenuLayout,false,entryPosition).setPosition(entryPosition);
			

		}
	}
		return convertView;
	}
	/**
	 * Empties both menus, refills them and wraps each in a new SwipeMenuView that reports taps to
	 * this adapter. When newlyConstructed is true it builds a layout around the content view;
	 * otherwise it swaps the menu views into the given layout. If either menu is null, the menu
	 * views held in the fields from the previous call are used.
	 */
	private SwipeMenuLayout setSwipeMenuLayout(SwipeMenuListView swipeMenuListview,View currentRecordView,ZCRecord zcRecord,SwipeMenu rightMenu,SwipeMenu leftMenu,SwipeMenuLayout swipeMenuLayout,boolean newlyConstructed,int entryPosition){
		if(rightMenu != null && leftMenu != null){
			rightMenu.getMenuItems().removeAll(rightMenu.getMenuItems());
			rightMenu = setMenuItems(swipeMenuListview,rightMenu,true);
			rightMenuView = new SwipeMenuView(rightMenu);
			rightMenuView.setOnSwipeItemClickListener(this);
			leftMenu.getMenuItems().removeAll(leftMenu.getMenuItems());
			leftMenu = setMenuItems(swipeMenuListview,leftMenu,false);
			leftMenuView = new SwipeMenuView(leftMenu);
			leftMenuView.setOnSwipeItemClickListener(this);
		}
		if(newlyConstructed) {
			swipeMenuLayout = new SwipeMenuLayout(currentRecordView, rightMenuView,leftMenuView, swipeMenuListview,entryPosition,context,false,null);
		} else {
			swipeMenuLayout.setMenuView(rightMenuView,leftMenuView, entryPosition);
		}
		return swipeMenuLayout;
	}
	/**
	 * Only the right menu gets items: a two-line confirmation text that takes the list width less
	 * 75 dp, then a 75 dp delete icon, so together they span the list width. The left menu comes
	 * back empty.
	 */
	private SwipeMenu setMenuItems(SwipeMenuListView swipeMenuListview,SwipeMenu menu,boolean isRightMenu){
		if(isRightMenu){
				SwipeMenuItem item = new SwipeMenuItem(context);
				item.setTitle(context.getResources().getString(R.string.do_you_want_to_delete_this_entry));
				setColorForLayouts(null,item);
				item.setTitleSize(16);
				item.setMaxLines(2);
				item.setTextGravity(Gravity.LEFT);
				item.setWidth(swipeMenuListview.getWidth() - MobileUtil.dp2px(75, context));
				item.setDividerWidth(0);
				item.setGravity(Gravity.CENTER_VERTICAL);
				item.setPaddingLeft(MobileUtil.dp2px(15, context));
				menu.addMenuItem(item);
				SwipeMenuItem deleteItem = new SwipeMenuItem(context);
				setColorForLayouts(null,deleteItem);
				deleteItem.setTitleSize(16);
				deleteItem.setIcon(R.drawable.ic_action_delete);
				deleteItem.setWidth(MobileUtil.dp2px(75, context));
				deleteItem.setDividerWidth(0);
				deleteItem.setGravity(Gravity.CENTER);
				menu.addMenuItem(deleteItem);
		}
		return menu;
	
	}
	
	/**
	 * The background comes from the theme when its value starts with "#", otherwise from the
	 * current application's theme colour, and otherwise stays dark. Text and divider colours are
	 * always read from the theme, and a non-null shape takes the background in place of the item.
	 */
	private void setColorForLayouts(GradientDrawable shape,SwipeMenuItem item){
		int shapeBgColor = Color.parseColor("#1f2024"),textColor=0,dividerColor = Color.parseColor("#ffffff");
		
		if (ZCTheme.getRecordListingMenuItemBackgroundColor().startsWith("#")) {
			shapeBgColor = Color.parseColor(ZCTheme.getRecordListingMenuItemBackgroundColor());
		} else {
			ZCApplication currentApplication = ZOHOCreator.getCurrentApplication();
			if(currentApplication != null)
				shapeBgColor = MobileUtil.getThemeColor(currentApplication.getThemeColor(), (Activity) context);
		}
		
		textColor = Color.parseColor(ZCTheme.getRecordListingMenuItemTextColor());
		dividerColor = Color.parseColor(ZCTheme.getRecordListingMenuItemDividerColor());
		if(shape != null) {
			shape.setColor(shapeBgColor);
		}
		else {
			item.setBackground(new ColorDrawable(shapeBgColor));
		}
		item.setTitleColor(textColor);
		item.setDividerColor(dividerColor);
	
	}
	

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		// Each header is built fresh by the wrapped adapter, and the recycled convertView is
		// ignored.
		return adapter.getSectionHeaderView(section, null, parent);
	}
	@Override
	public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
		if (onLeftMenuItemClickListener != null) {
			onLeftMenuItemClickListener.onLeftMenuItemClick(view.getPosition(),
					menu, index,view);
		}
		if (onRightMenuItemClickListener != null) {
			onRightMenuItemClickListener.onRightMenuItemClick(view.getPosition(),
					menu, index,view);
		}
	}

	public void setOnLeftMenuItemClickListener(
			SwipeMenuListView.OnLeftMenuItemClickListener onMenuItemClickListener) {
		this.onLeftMenuItemClickListener = onMenuItemClickListener;
	}
	
	public void setOnRightMenuItemClickListener(
			SwipeMenuListView.OnRightMenuItemClickListener onMenuItemClickListener) {
		this.onRightMenuItemClickListener = onMenuItemClickListener;
	}

	/**
	 * Observers are attached to the wrapped adapter, so its change notifications redraw lists that
	 * use this adapter.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}
	
	
	/**
	 * Called from the wrapped adapter's removeEntry with the rebuilt sections and map; the list
	 * passed in is stored as given.
	 */
	public void updateRecords(List<List<ZCRecord>> zcRecords, HashMap<Integer, String> groupPositionMap2) {
		this.bulkSubmissionZCRecords = zcRecords;
		this.groupPositionMap = groupPositionMap2;
		this.notifyDataSetChanged();
	}
}
