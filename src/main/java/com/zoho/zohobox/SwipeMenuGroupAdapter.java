/*
 * Wraps another sectioned adapter so that each grouped record row sits inside a swipe layout with
 * right and left action menus, plus an optional footer action bar, and runs record actions when
 * the user taps, long-presses or taps a swipe-menu slot. getItemView binds a row and calls
 * setLeftAndRightMenu, which builds both menus through setMenu, setSwipeMenuItem and
 * setColorForLayouts. It then installs list-wide listeners. Each listener turns a flat list
 * position into a group index and a record index through MobileUtil's "group##record" map, then
 * calls MobileUtil.executeAction or MobileUtil.setMoreActionsDialog. Row content and section
 * headers come from the wrapped adapter, but section and row counts come from the view's groups.
 * On a bulk-action screen rows show a selection checkbox or check badge instead of swipe menus,
 * and taps toggle each record's selected flag.
 */
package com.zoho.zohobox;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnLeftMenuItemClickListener;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnRightMenuItemClickListener;
import com.baoyz.swipemenulistview.SwipeMenuView;
import com.zoho.creator.jframework.RecordActionType;
import com.zoho.creator.jframework.ZCAction;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCGroup;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordAction;
import com.zoho.creator.jframework.ZCTheme;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

/**
 * Observer registration and enabled, empty and stable-id queries go to the wrapped adapter, while
 * section and row counts come from zcGroups, so both must describe the same records.
 */
public class SwipeMenuGroupAdapter  extends SectionedBaseAdapter implements SwipeMenuView.OnSwipeItemClickListener{
	/**
	 * Wrapped adapter that builds each row's content view and each section header; the constructor
	 * casts the given ListAdapter to this type.
	 */
	private SectionedBaseAdapter mAdapter;
	private Context mContext;

	/**
	 * Menu views from the most recent setLeftAndRightMenu call; these fields are shared across
	 * rows and are handed to the SwipeMenuLayout being bound.
	 */
	private SwipeMenuView menuViewRight;

    private SwipeMenuView menuViewLeft;
	
	
	/**
	 * Swipe actions of the record bound most recently, overwritten on every setLeftAndRightMenu
	 * call.
	 */
	private ZCRecordAction onRightSwipeRecordAction = null;
	private ZCRecordAction onLeftSwipeRecordAction = null;
	private static final int ON_TAP_RECORD = 0;
	private static final int ON_RIGHT_SWIPE_RECORD = 1;
	private static final int ON_LEFT_SWIPE_RECORD = 2;
	private static final int ON_LONG_PRESS_RECORD = 3;
	private static final int RECORD_MENU_ACTION = 4;
	/**
	 * Card style flag from the view; it selects rounded menu drawables, per-row padding and the
	 * triangle check badge instead of a plain CheckBox.
	 */
	private boolean isPadding = false;
	
    /**
     * Set through the public setters and called from onItemClick when a menu view reports a tap.
     */
    private OnLeftMenuItemClickListener onLeftMenuItemClickListener;
    private OnRightMenuItemClickListener onRightMenuItemClickListener;
    
    private int topPadding;
    private int leftPadding;
    private int bottomPadding;
    private int rightPadding;
    private int padding;
    private int topPaddingForFirstCell;
    /**
     * Screen density from the display metrics, read in the constructor.
     */
    private float scale = 0;
    /**
     * -1 until setMenu builds this side, then the number of slots shown (0 to 3), counting a More
     * slot.
     */
    private int rightMenuSize = -1;
    private int leftMenuSize = -1;
    private boolean isRightMenuHasMore = false;
    private boolean isLeftMenuHasMore = false;
    
    
    private int dividerColor;
    private int dividerLeftPadding;
    private int cellBorderColor;
    private int cellBGColor;
    /**
     * Maps a flat list position to a "group##record" string such as "2##5"; init replaces it with
     * MobileUtil's map when the view is grouped.
     */
    HashMap<Integer,String> groupPositionHashMap = new HashMap<Integer, String>();
    private List<ZCGroup> zcGroups;
    /**
     * True when the hosting activity currently shows one of the calendar fragments; it only
     * changes the first-cell top padding.
     */
    private boolean isCalendarFrag = false;
    private boolean isBulkActionScreen = false;
    /**
     * Colour for a selected row's stroke and check badge on the bulk-action screen.
     */
    private int selectionColor;
    private ZCView zcView;
	/**
	 * zcView is dereferenced here before init runs, so it must be non-null, and the adapter
	 * argument must be a SectionedBaseAdapter or the cast throws ClassCastException.
	 */
	public SwipeMenuGroupAdapter(Context context,ListAdapter adapter, ZCView zcView) {
		this.mAdapter = (SectionedBaseAdapter) adapter;
		this.mContext = context;
		this.zcView = zcView;
		isPadding = zcView.isPadding();
		scale = mContext .getResources().getDisplayMetrics().density;
		// Example: at density 2.0 this gives 20 - 6 = 14 pixels.
		this.padding = (int) ((10 * scale )) - 6;
		zcGroups = zcView.getGroups();
		init();
	}

	private void init()
	{
		if(zcView != null)
		{
			if(zcView.isGrouped())
			{
				// Only grouped views replace the empty default map, so the flat-position lookups
				// in getItemView find nothing for ungrouped views.
				groupPositionHashMap = MobileUtil.getGroupPostionHashMap();

			}
		}
		// Looks up the fragment in R.id.fragment_place; only these two activity types are checked,
		// so any other host leaves isCalendarFrag false.
		if(mContext instanceof ComponentsInBottomBarActivity || mContext instanceof CalenderActivity) {
			Fragment frag = null;
			if (mContext instanceof ComponentsInBottomBarActivity) {
				frag = ((ComponentsInBottomBarActivity)mContext).getSupportFragmentManager().findFragmentById(R.id.fragment_place);
			} else if (mContext instanceof CalenderActivity) {
				frag = ((CalenderActivity)mContext).getSupportFragmentManager().findFragmentById(R.id.fragment_place);
			}
			if (frag != null && (frag instanceof CalendarFragment ||
					frag instanceof CalendarListDayViewFragment || frag instanceof CalendarListFragment ||
					frag instanceof CalendarWeekViewFragment || frag instanceof CalendarDayViewFragment)) {
				isCalendarFrag = true;
			}
		}
		// Theme paddings are in dp and are converted to pixels once here, then reused for every
		// row in getItemView and setFooterLayout.
		topPadding = MobileUtil.dp2px(ZCTheme.getRecordListingCellPaddingTop(), mContext);
		leftPadding = MobileUtil.dp2px(ZCTheme.getRecordListingCellPaddingLeft(), mContext);
	    bottomPadding = MobileUtil.dp2px(ZCTheme.getRecordListingCellPaddingBottom(), mContext);
	    rightPadding = MobileUtil.dp2px(ZCTheme.getRecordListingCellPaddingRight(), mContext); 
		topPaddingForFirstCell = MobileUtil.dp2px(ZCTheme.getRecordListingWidthBetweenTitlebarToListview(), mContext);
		// Color.parseColor throws IllegalArgumentException if a theme string is not a recognised
		// colour.
		dividerColor = Color.parseColor(ZCTheme.getRecordListingDividerColor());
		// Rounds to the nearest pixel; for example 15 dp at density 1.5 gives 22.5 + 0.5,
		// truncated to 23.
		dividerLeftPadding = (int)(ZCTheme.getRecordListingDividerLeftPadding() * mContext.getResources().getDisplayMetrics().density + 0.5);
		cellBorderColor = Color.parseColor(ZCTheme.getRecordListingCellBorderColor());
		cellBGColor = Color.parseColor(ZCTheme.getRecordListingCardBackgroundColor());
		if(zcView != null) {
			isBulkActionScreen = zcView.isBulkActionScreen();
		}
		// Clears the selected flag on every record in every group when the bulk-action screen is
		// opened, so selections always start empty.
		if(isBulkActionScreen)
		{
				for(int j = 0; j<zcView.getGroups().size(); j++) {
					List<ZCRecord> zcRecords = zcGroups.get(j).getGroupRecords();
					for (int i = 0; i < zcRecords.size(); i++) {
						ZCRecord zcRecord = zcRecords.get(i);
						zcRecord.setSelected(false);
					}
				}
		}
		// A theme value beginning with "#" is parsed as a colour; any other value falls back to
		// the activity's theme colour, which requires mContext to be an Activity.
		if(ZCTheme.getBulkActionScreenSelectionColor().startsWith("#")) {
			selectionColor = Color.parseColor(ZCTheme.getBulkActionScreenSelectionColor());
		} else {
			selectionColor = MobileUtil.getThemeColor((android.app.Activity) mContext);
		}
	}
	
    /**
     * Binds one row's swipe menus and installs the list-wide listeners. For a new row it creates a
     * SwipeMenuLayout; for a recycled row it gives the existing layout the new menu views. Returns
     * the layout either way.
     */
    private SwipeMenuLayout setLeftAndRightMenu(final ZCRecord zcRecord,SwipeMenu menuRight,SwipeMenu menuLeft,final SwipeMenuListView listView, View contentView, boolean isNewlyConstructed, SwipeMenuLayout layout) {
        // These fields are overwritten per row, so after binding they hold the actions of the last
        // row bound.
        onRightSwipeRecordAction = zcRecord.getOnRightSwipeRecordAction();
        onLeftSwipeRecordAction = zcRecord.getOnLeftSwipeRecordAction();
        // Menus are rebuilt only when the record has both a right and a left swipe action;
        // otherwise menuViewRight and menuViewLeft keep the views an earlier call built, and those
        // are what the layout receives.
        if(onRightSwipeRecordAction  != null && onLeftSwipeRecordAction!= null) {
            // The SwipeMenu may come from a recycled row, so its old items are cleared before
            // setMenu adds new ones; without this, items would pile up on every rebind.
            menuRight.getMenuItems().removeAll(menuRight.getMenuItems());
            SwipeMenu menu = setMenu(onRightSwipeRecordAction, listView, menuRight,true);
            menuViewRight = new SwipeMenuView(menu);
            // Taps on a slot of this menu view go to this adapter's onItemClick, which forwards
            // them to the registered side listeners.
            menuViewRight.setOnSwipeItemClickListener(this);

            menuLeft.getMenuItems().removeAll(menuLeft.getMenuItems());
            SwipeMenu menuLeftNew = setMenu(onLeftSwipeRecordAction, listView, menuLeft ,false);
            menuViewLeft = new SwipeMenuView(menuLeftNew);
            menuViewLeft.setOnSwipeItemClickListener(this);
        }
        // The list view holds one listener of each kind, so every call replaces the listeners set
        // for the previous row. The swipe and long-press handlers look up the record from the
        // resolved indices.
        listView.setOnRightMenuItemClickListener(new OnRightMenuItemClickListener() {
			
			@Override
			public boolean onRightMenuItemClick(int position, SwipeMenu menu, int index,View view) {
				HashMap<String,String> actionsMap = new HashMap<String, String>();
				// Both indices stay -1 unless the view is grouped and the map has an entry for
				// this position, and in that case the listener returns without running anything.
				int groupPosition = -1;
				int positionOfRecordInGroup = -1;
				if(zcView != null) {
					if (zcView.isGrouped()) {
						HashMap<Integer, String> groupPositionHashMap = MobileUtil.getGroupPostionHashMap();
						// The size check treats the map keys as the flat positions 0 to size-1.
						if (groupPositionHashMap != null && position < groupPositionHashMap.size()) {
							String groupPosString = groupPositionHashMap.get(position);
							// A value such as "3##7" splits into group 3 and record 7 within that
							// group.
							String[] token = groupPosString.split("##");
							groupPosition = Integer.parseInt(token[0]);
							positionOfRecordInGroup = Integer.parseInt(token[1]);
						}
					}
				}
				if(positionOfRecordInGroup == -1 || groupPosition == -1)
				{
					return false;
				}
				ZCRecord zcRecord = zcGroups.get(groupPosition).getGroupRecords().get(positionOfRecordInGroup);
				// At most three slots are shown; with more than three actions the last visible
				// slot is More.
				int rightMenuSize = Math.min(zcRecord.getOnRightSwipeRecordAction().getActions().size(), 3);
				boolean isRightMenuHasMore = zcRecord.getOnRightSwipeRecordAction().getActions().size() > 3;
				// Right menu items are added in reverse order
				int i = rightMenuSize - 1 - index;
				// Example with 5 right actions: rightMenuSize is 3, so a tap on menu index 0 gives
				// i = 2, the More slot, and opens the dialog; menu index 2 gives i = 0 and runs
				// actions.get(0).
				if(isRightMenuHasMore && i == rightMenuSize - 1)
				{
					i = 100;
				}
				 
       		  if(isRightMenuHasMore && i == 100)
       		  {            			 
       			// Passes the More slot index (rightMenuSize - 1) together with the group and
       			// record indices to the dialog helper.
       			MobileUtil.setMoreActionsDialog((android.app.Activity) mContext, zcRecord.getOnRightSwipeRecordAction(), (rightMenuSize -1), position,groupPosition, positionOfRecordInGroup,listView, zcView, false);
       			     			 
       		  }else
       		  {
					MobileUtil.executeAction((android.app.Activity) mContext, zcRecord.getOnRightSwipeRecordAction().getActions().get(i), position,groupPosition, positionOfRecordInGroup,listView, zcView, false);
       			 
       		  }
				// Returns false on every path, including after running an action.
				return false;
			}
		});
        listView.setOnLeftMenuItemClickListener(new OnLeftMenuItemClickListener() {
			
			@Override
			public boolean onLeftMenuItemClick(int position, SwipeMenu menu, int index,View view) {
 
				HashMap<String,String> actionsMap = new HashMap<String, String>();
				int groupPosition = -1;
				int positionOfRecordInGroup = -1;
				if(zcView != null) {
					if (zcView.isGrouped()) {
						HashMap<Integer, String> groupPositionHashMap = MobileUtil.getGroupPostionHashMap();
						if (groupPositionHashMap != null && position < groupPositionHashMap.size()) {
							String groupPosString = groupPositionHashMap.get(position);
							String[] token = groupPosString.split("##");
							groupPosition = Integer.parseInt(token[0]);
							positionOfRecordInGroup = Integer.parseInt(token[1]);
						}
					}
				}

				if(positionOfRecordInGroup == -1 || groupPosition == -1)
				{
					return false;
				}

				ZCRecord zcRecord = zcGroups.get(groupPosition).getGroupRecords().get(positionOfRecordInGroup);
				int leftMenuSize = Math.min(zcRecord.getOnLeftSwipeRecordAction().getActions().size(), 3);
				boolean isLeftMenuHasMore = zcRecord.getOnLeftSwipeRecordAction().getActions().size() > 3;
				// Left items are added in label order, so the menu index is the action index with
				// no reversal.
				int i = index;
				// Example with 4 left actions: leftMenuSize is 3, so index 2 opens the More
				// dialog, while index 1 runs actions.get(1).
				if(isLeftMenuHasMore && i == leftMenuSize -1)
				{
					i = 100;
				}    
				if(isLeftMenuHasMore && i == 100)
       		    {            			 
       			  MobileUtil.setMoreActionsDialog((android.app.Activity) mContext, zcRecord.getOnLeftSwipeRecordAction(), (leftMenuSize-1), position,groupPosition, positionOfRecordInGroup,listView, zcView, false);          			 
       		    }else
       		    {
       			  MobileUtil.executeAction((android.app.Activity) mContext, zcRecord.getOnLeftSwipeRecordAction().getActions().get(i), position,groupPosition, positionOfRecordInGroup,listView, zcView, false);       			 
       		    }
				  
 
				return false;
			}
		});
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				//Do not show edit dailog if bulk action is enabled
				if(zcView != null && !zcView.isBulkActionScreen()) {
					// The click position is shifted down by one before the map lookup; a shifted
					// value below zero leaves both indices at -1.
					position = position - 1;
					HashMap<String, String> actionsMap = new HashMap<String, String>();
					int groupPosition = -1;
					int positionOfRecordInGroup = -1;
					if (position >= 0 && zcView != null) {
						if (zcView.isGrouped()) {
							HashMap<Integer, String> groupPositionHashMap = MobileUtil.getGroupPostionHashMap();
							if (groupPositionHashMap != null && position < groupPositionHashMap.size()) {
								String groupPosString = groupPositionHashMap.get(position);
								String[] token = groupPosString.split("##");
								groupPosition = Integer.parseInt(token[0]);
								positionOfRecordInGroup = Integer.parseInt(token[1]);
							}
						}
					}
					// zcRecord is null whenever either index is -1, and the next condition checks
					// the indices before it dereferences the record.
					ZCRecord zcRecord = (groupPosition != -1 && positionOfRecordInGroup != -1) ? zcGroups.get(groupPosition).getGroupRecords().get(positionOfRecordInGroup) : null;
					// Runs a long-press action only while listView.isMenuClosed is false and the
					// record has a long-press action that is not DO_NOTHING and lists at least one
					// action.
					if (!listView.isMenuClosed && positionOfRecordInGroup != -1 && groupPosition != -1
							&& zcRecord.getOnLongPressRecordAction() != null && zcRecord.getOnLongPressRecordAction().getRecordActionType() != RecordActionType.DO_NOTHING
							&& zcRecord.getOnLongPressRecordAction().getActions().size() > 0) {
						// SHOW_HEADER_OR_PERFORM_ACTION runs the first action directly; every
						// other type opens a dialog of the actions starting at index 0.
						if (zcRecord.getOnLongPressRecordAction().getRecordActionType() == RecordActionType.SHOW_HEADER_OR_PERFORM_ACTION) {
							MobileUtil.executeAction((android.app.Activity) mContext, zcRecord.getOnLongPressRecordAction().getActions().get(0), position, groupPosition,positionOfRecordInGroup, listView, zcView, false);
						} else {
							MobileUtil.setMoreActionsDialog((android.app.Activity) mContext, zcRecord.getOnLongPressRecordAction(), 0, position,groupPosition, positionOfRecordInGroup, listView, zcView, false);
						}
					}
				}
				// Returning true consumes the long press, so no item click follows it, even when
				// no action ran.
				return true;
			}
		});
        
        listView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Same one-position shift as the long-press handler, so both handlers resolve the
				// same flat position.
				position = position - 1;
				HashMap<String, String> actionsMap = new HashMap<String, String>();
				int groupPosition = -1;
				int positionOfRecordInGroup = -1;
                ZCGroup zcGrp;
                ZCRecord zcRecord;
                if (position >= 0 && zcView != null)
                {
                	if(zcView.isGrouped())
                	{
                		HashMap<Integer,String> groupPositionHashMap = MobileUtil.getGroupPostionHashMap();
						if(groupPositionHashMap != null && position < groupPositionHashMap.size()) {
							String groupPosString = groupPositionHashMap.get(position);
							String[] token = groupPosString.split("##");
							groupPosition = Integer.parseInt(token[0]);
							positionOfRecordInGroup = Integer.parseInt(token[1]);
						}
                	}
                }
                // Rows that cannot be mapped to a group and a record, such as any row of an
                // ungrouped view, are ignored.
                if(groupPosition == -1 || positionOfRecordInGroup == -1)
                {
                	return;
                }
                zcGrp = zcGroups.get(groupPosition);
			    zcRecord = zcGrp.getGroupRecords().get(positionOfRecordInGroup);
				// Outside bulk action, a tap runs the record's tap action under the same
				// conditions as a long press; on the bulk-action screen a tap only toggles
				// selection.
				if(zcView != null && !zcView.isBulkActionScreen()) {
					if(!listView.isMenuClosed && positionOfRecordInGroup != -1 && groupPosition != -1
							&& zcRecord.getOnTapRecordAction() != null && zcRecord.getOnTapRecordAction().getRecordActionType() != RecordActionType.DO_NOTHING
							&& zcRecord.getOnTapRecordAction().getActions().size() > 0) {
						if (zcRecord.getOnTapRecordAction().getRecordActionType() == RecordActionType.SHOW_HEADER_OR_PERFORM_ACTION) {
							MobileUtil.executeAction((android.app.Activity) mContext, zcRecord.getOnTapRecordAction().getActions().get(0), position, groupPosition,positionOfRecordInGroup, listView, zcView, false);
						} else {
							MobileUtil.setMoreActionsDialog((android.app.Activity) mContext, zcRecord.getOnTapRecordAction(), 0, position,groupPosition, positionOfRecordInGroup, listView, zcView, false);
						}
					}
				}
				else {
					// Flips the record's selected flag and then repaints the tapped row in place,
					// so the row matches the flag without a full rebind.
					if (zcRecord.isSelected()) {
						zcRecord.setSelected(false);
					} else {
						zcRecord.setSelected(true);
					}
					// The padded style shows selection as a visible check image, a 3-pixel stroke
					// and a badge fill in selectionColor; an unselected row gets a grey stroke and
					// fill and a hidden check. The casts require these exact drawable layer types.
					if (isPadding) {
						ImageView checkBox = (ImageView) view.findViewById(R.id.check);
						LinearLayout parentItemLayout = (LinearLayout) view.findViewById(R.id.parent_item_layout);
						LayerDrawable bgDrawableSwipingLayout = (LayerDrawable) parentItemLayout.getBackground();
						GradientDrawable shapeSwipingLayout = (GradientDrawable) bgDrawableSwipingLayout.findDrawableByLayerId(R.id.swipingLayoutDrawable);

						RelativeLayout parentLayout = (RelativeLayout)view.findViewById(R.id.checkbox_multi_select_padding);
						LayerDrawable bgDrawable = (LayerDrawable) parentLayout.getBackground();
						RotateDrawable rotateDrawable = (RotateDrawable) bgDrawable.findDrawableByLayerId(R.id.bulkActionTriangle);
						GradientDrawable shape  =(GradientDrawable)rotateDrawable.getDrawable();

						if (checkBox != null && shape != null && shapeSwipingLayout != null) {
							if (zcRecord.isSelected()) {
								checkBox.setVisibility(View.VISIBLE);
								shapeSwipingLayout.setStroke(3,selectionColor);
								shape.setColor(selectionColor);
							} else {
								checkBox.setVisibility(View.GONE);
								shapeSwipingLayout.setStroke(3,Color.parseColor("#AAAAAA"));
								shape.setColor(Color.parseColor("#AAAAAA"));
							}
						}
					} else {
						// The unpadded style reflects selection through the CheckBox's checked
						// state only.
						CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_multi_select);
						checkBox.setChecked(zcRecord.isSelected());
					}
				}
			 
			}
		});        
 
        
		// The SwipeMenuLayout position is the record's index in MobileUtil.getRecords(zcView);
		// indexOf gives -1 if the record is not in that list.
		if(isNewlyConstructed) {
			layout = new SwipeMenuLayout(contentView,menuViewRight,menuViewLeft,
					listView,MobileUtil.getRecords(zcView).indexOf(zcRecord), mContext, isPadding, zcView);
		}
		else {
			layout.setMenuView (menuViewRight, menuViewLeft,MobileUtil.getRecords(zcView).indexOf(zcRecord));
		}
		return layout;
    }
    /**
     * Builds one side's swipe menu from the record action. It also records that side's size and
     * More flag.
     */
    private SwipeMenu setMenu(ZCRecordAction recordAction, SwipeMenuListView listView, SwipeMenu menu,boolean right) {
	    int maxActionSize = 0;
		boolean hasMore = false;
		int menuActionSize = 0;
		// listView.getWidth() is 0 before the list has been laid out, which makes every slot width
		// 0.
		int screenWidth = listView.getWidth();
		if (isPadding) {
			// Subtracts twice the sum of the theme's left and right padding values from the list
			// width.
			screenWidth = (listView.getWidth() - ((ZCTheme.getRecordListingCellPaddingLeft() + ZCTheme.getRecordListingCellPaddingRight())*2));
		}

		//Menus other than a single perform action use 80% of the width
		if(!recordAction.getRecordActionType().equals(RecordActionType.SHOW_HEADER_OR_PERFORM_ACTION)) {
		   screenWidth = (int) (screenWidth*(0.8));
		}
		List<ZCAction> actions = recordAction.getActions();
		HashMap<String,String> actionDisplayNamesMap = recordAction.getActionDisplayLablesMap();
        String[] label = null;
        Drawable[] background = null;
	    int[] width = null;
	    boolean moreMenuRequired = false;
        int dividerWidth = 1;
	    // Three or more actions give three equal slots; when the width is not divisible by 3 it is
	    // first cut down to a multiple of 3.
	    if(actions.size() >= 3) {
	    	maxActionSize = 3;
	    	width = new int[maxActionSize];
	    	width[0] = screenWidth/3;
	    	width[1] = screenWidth/3;
	    	width[2] = screenWidth/3;
	    	if(screenWidth%3 == 0){
				width[0] = screenWidth/3;
				width[1] = screenWidth/3;
				width[2] = screenWidth/3;
			} else {
	    		// Example: 800 becomes 798 and each slot is 266; after the cut, screenWidth % 3 is
	    		// 0, so the third slot gets nothing extra.
	    		screenWidth   = screenWidth -(screenWidth%3);
				width[0] = screenWidth/3;
				width[1] = screenWidth/3; 
				width[2] = (screenWidth/3) + (screenWidth%3);
			}	
			 // With more than three actions, the third slot's label becomes More in the label loop
			 // below.
			 if(actions.size()>3)
	          {
	        	  //Max 3 actions are allowed. So more menu is added
				  width[2] = (screenWidth/3) + (screenWidth%3);
				  moreMenuRequired = true;
	          } 
            menuActionSize =  maxActionSize;
            label =  new String[menuActionSize];
            background =  new Drawable[menuActionSize];
	    } else if(actions.size() == 2){
	    	maxActionSize = 2;
			menuActionSize =  maxActionSize;
			width = new int[maxActionSize];

			// Example: 801 pixels is trimmed to 800, giving two slots of 400.
			if(screenWidth%2 == 0){
				width[0] = screenWidth/2;
				width[1] = screenWidth/2;
			} else {
				screenWidth   = screenWidth -(screenWidth%2);
				width[0] = screenWidth/2;
				width[1] = (screenWidth/2) + (screenWidth%2);
			}
            label =  new String[menuActionSize];
            background = new Drawable[menuActionSize];
	    } else if(actions.size() == 1){
			maxActionSize = 1;
			menuActionSize =  maxActionSize;
			width = new int[maxActionSize];
			// A single action takes the whole computed width; with zero actions the arrays stay
			// null, menuActionSize stays 0 and no item is added.
			width[0] = screenWidth;
            label =  new String[menuActionSize];
            background = new Drawable[menuActionSize];
		}

		for (int j = 0; j < menuActionSize; j++) {
			// The last slot gets the More label when there are more than three actions, and
			// otherwise the display name of its own action.
			if(j == menuActionSize -1) {
				if(moreMenuRequired) {
					label[j] = mContext.getResources().getString(R.string.more);
				} else {
					label[j] = actionDisplayNamesMap.get(actions.get(j).getId());
				}
				// A lone perform-action slot in the padded style gets the perform-action drawable;
				// other last slots get the center drawable.
				if (menuActionSize == 1 && isPadding && recordAction.getRecordActionType() == RecordActionType.SHOW_HEADER_OR_PERFORM_ACTION) {
					background[j] = mContext.getResources().getDrawable(R.drawable.round_corner_right_performaction);
				} else {
					background[j] = mContext.getResources().getDrawable(R.drawable.round_corner_right_action_center);
				}
			} else {
				label[j] = actionDisplayNamesMap.get(actions.get(j).getId());
				// In the padded style the first slot's rounded drawable depends on which side the
				// menu is on.
				if (j == 0 && isPadding) {
					if(right) {
						background[j] = mContext.getResources().getDrawable(R.drawable.round_corner_right_action_right);
					} else {
						background[j] = mContext.getResources().getDrawable(R.drawable.round_corner_right_action_left);
					}
				} else {
					background[j] = mContext.getResources().getDrawable(R.drawable.round_corner_right_action_center);
				}
			}
		}
		if(menuActionSize > 0) {
			if(right) {
				int tempSize = menuActionSize;
				// The right menu adds the slots last to first, so menu index 0 holds
				// label[menuActionSize - 1]; the right-click handler undoes this with
				// rightMenuSize - 1 - index.
				while (tempSize > 0) {
					SwipeMenuItem item = setSwipeMenuItem(tempSize - 1, label, width, background, menuActionSize,dividerWidth, right);
                    menu.addMenuItem(item);
					tempSize -= 1;
				}
			} else {
				// The left menu adds the slots in label order, so a menu index equals the slot
				// index.
				for (int j = 0; j < menuActionSize; j++) {
					SwipeMenuItem item = setSwipeMenuItem(j,label,width,background,menuActionSize,dividerWidth,right);
                    menu.addMenuItem(item);
				}
			}
		}
	    // Records this side's size and More flag in the adapter fields; the click handlers compute
	    // their own values from the record instead.
	    if(right) {
			rightMenuSize = menuActionSize;
			isRightMenuHasMore = moreMenuRequired;
		} else {
			leftMenuSize = menuActionSize;
			isLeftMenuHasMore = moreMenuRequired;
		}
		return menu;
    }

    /**
     * Builds the SwipeMenuItem for slot j from the prepared label, width and background arrays; it
     * uses the background array only in the padded style.
     */
    private SwipeMenuItem setSwipeMenuItem(int j,String[] label,int[] width,Drawable[] background,int menuActionSize,int dividerWidth,boolean right) {
		SwipeMenuItem item = new SwipeMenuItem(mContext);
		item.setTitle(label[j]);
		GradientDrawable shapeRight = null;
		if (isPadding) {
 
			item.setBackground(background[j]);
			// The padded-style drawables must be LayerDrawables, and the layer that gets coloured
			// depends on the slot and on the menu size.
			LayerDrawable bgDrawableRight = (LayerDrawable) item.getBackground();
			
			// For the first slot of a multi-slot menu, the layer id is picked by side: the left
			// menu colours the shape_right_action_right layer and the right menu colours
			// shape_right_action_left.
			if (menuActionSize > 1 && j == 0) {
				if(!right) {
				  shapeRight = (GradientDrawable) bgDrawableRight.findDrawableByLayerId(R.id.shape_right_action_right);
				} else {
				  shapeRight = (GradientDrawable) bgDrawableRight.findDrawableByLayerId(R.id.shape_right_action_left);
				}
			} else if (menuActionSize == 1 && j == 0) {
				shapeRight = (GradientDrawable) bgDrawableRight.findDrawableByLayerId(R.id.shape_right_performaction);
			} else {
				shapeRight = (GradientDrawable) bgDrawableRight.findDrawableByLayerId(R.id.shape_right_action_center);
			}
			setColorForLayouts(shapeRight,item);
		} else {
			setColorForLayouts(null,item);
		}
		// Each slot uses a 16-unit title, the width computed in setMenu and a 1-pixel divider.
		item.setTitleSize(16);
		item.setWidth(width[j]);
		item.setDividerWidth(dividerWidth);
		return item;
	}

	/**
	 * Applies theme colours to a slot. With a shape it fills that drawable layer; without one it
	 * replaces the slot background with a plain ColorDrawable.
	 */
	private void setColorForLayouts(GradientDrawable shape,SwipeMenuItem item) {
		int shapeBgColor = Color.parseColor("#1f2024");
		int shapeStrokeColor = Color.parseColor("#ffffff");
		int dividerColor = Color.parseColor("#404040");
		// A theme background beginning with "#" is parsed; otherwise the current application's
		// theme colour is used, and the hard-coded default stays if there is no current
		// application.
		if(ZCTheme.getRecordListingMenuItemBackgroundColor().startsWith("#")) {
			shapeBgColor = Color.parseColor(ZCTheme.getRecordListingMenuItemBackgroundColor());
		} else {
			ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
			if(zcApp != null) {
				shapeBgColor = MobileUtil.getThemeColor(zcApp.getThemeColor(), (Activity) mContext);
			}
		}
		int textColor = Color.parseColor(ZCTheme.getRecordListingMenuItemTextColor());
		// The theme divider colour always replaces the local default declared above.
		dividerColor = Color.parseColor(ZCTheme.getRecordListingMenuItemDividerColor());

		if (shape != null) {
			shape.setColor(shapeBgColor);
		} else {
			item.setBackground(new ColorDrawable(shapeBgColor));
		}
		item.setTitleColor(textColor);
		item.setDividerColor(dividerColor);
	}

	/**
	 * Called by a SwipeMenuView slot tap; forwards the view's position and the slot index to
	 * whichever side listeners are registered, calling the left listener first.
	 */
	@Override
	public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
		if (onLeftMenuItemClickListener != null) {
			onLeftMenuItemClickListener.onLeftMenuItemClick(view.getPosition(), menu, index,view);
		}

		if (onRightMenuItemClickListener != null) {
			onRightMenuItemClickListener.onRightMenuItemClick(view.getPosition(), menu, index,view);
		}
	}

	/**
     * register MenuItem Click listener
     *
     * @param onMenuItemClickListener
     */
    public void setOnLeftMenuItemClickListener(
            OnLeftMenuItemClickListener onMenuItemClickListener) {
        this.onLeftMenuItemClickListener = onMenuItemClickListener;
    }

    /**
     * register MenuItem Click listener
     *
     * @param onMenuItemClickListener
     */
    public void setOnRightMenuItemClickListener(
            OnRightMenuItemClickListener onMenuItemClickListener) {
        this.onRightMenuItemClickListener = onMenuItemClickListener;
    }	
	/**
	 * Observer registration is delegated, so change notifications from the wrapped adapter reach
	 * the list directly.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mAdapter.isEnabled(position);
	}

	@Override
	public boolean hasStableIds() {
		return mAdapter.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		return mAdapter.isEmpty();
	}

	/**
	 * Returns the ZCRecord at this row of this section; out-of-range indices throw from List.get.
	 */
	@Override
	public Object getItem(int section, int position) {
        ZCGroup zcGrp = zcGroups.get(section);
        List<ZCRecord> zcGrpVal = zcGrp.getGroupRecords();
        return zcGrpVal.get(position);         
     }

	@Override
	public long getItemId(int section, int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public int getSectionCount() {
				 
		// One section per group in the view.
		return zcGroups.size();
	}

	@Override
	public int getCountForSection(int section) {
		ZCGroup zcGrp = zcGroups.get(section);
        List<ZCRecord> zcGrpVal = zcGrp.getGroupRecords();
		return zcGrpVal.size();
	}
	/**
	 * Builds a row for a section and position. It inflates a template, then takes one of three
	 * paths: swipe menus for a normal screen, or a plain checkbox or padded check badge on the
	 * bulk-action screen. It finishes with padding or a divider.
	 */
	@SuppressLint("NewApi") @Override
	public View getItemView(int section, int position, View convertView,
			android.view.ViewGroup parent) {
        SwipeMenuLayout layout = null;
        LayoutInflater inflater = (LayoutInflater) this.mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new template is inflated on every call, but it is only kept for a new row; a recycled
        // row is bound through convertView instead.
        View v = inflater.inflate(R.layout.test, null);
		// With no groups the unbound template is returned as-is.
		if(zcGroups.size() != 0)
		{
			ZCGroup zcGroup = zcGroups.get(section);
			ZCRecord zcRecord = (ZCRecord) zcGroup.getGroupRecords().get(position);
			// The parent must be a SwipeMenuListView, since the menus and listeners are installed
			// on it.
			SwipeMenuListView listView = (SwipeMenuListView)parent;
			LinearLayout parentLayout = (LinearLayout)v.findViewById(R.id.lstparentlayout);
				// Find the flat list position of this section/row
				int recordPosition = -1;
				if(groupPositionHashMap != null) {
					if(section >=0 && position >=0) {
						// Reverse lookup over the whole map for the entry whose value equals
						// "section##position"; if several entries match, the last one iterated
						// wins, and it stays -1 when none match.
						Iterator iter = groupPositionHashMap.entrySet().iterator();

						while (iter.hasNext()) {
							@SuppressWarnings("rawtypes")
							Map.Entry e = (Map.Entry) iter.next();
							@SuppressWarnings("unchecked")
							Object value = e.getValue();
							if (value.equals(Integer.toString(section) + "##" + Integer.toString(position))) {
								@SuppressWarnings("unchecked")
								Integer key = (Integer) e.getKey();
								recordPosition = key;
							}
						}
					}
				}
				LinearLayout parentItemLayout = (LinearLayout)v.findViewById(R.id.parent_item_layout);
				int drawableId = R.drawable.record_lisitng_card_flat_theme_background;
				// Shadow width 1 selects the rounded card, 2 the material card, and any other
				// value the flat card.
				if(ZCTheme.getRecordListingCardsShadowWidth() == 1) {
					drawableId = R.drawable.round_corner_without_record_menu;
				} else if(ZCTheme.getRecordListingCardsShadowWidth() == 2) {
					drawableId = R.drawable.round_corner_material_record_listing;
				}
				if(isPadding) {
					// setBackground exists only from API 16, so older devices use the deprecated
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						parentItemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(drawableId));
					} else {
						parentItemLayout.setBackground(mContext.getResources().getDrawable(drawableId));
					}
				}

				if (!isBulkActionScreen) {
					// A new row gets its content view from the wrapped adapter and two empty
					// menus, and the swipe layout is inserted into lst_item_layout.
					if (convertView == null) {
						View contentView = mAdapter.getItemView(section, position, null, parent);
						SwipeMenu menuRight = new SwipeMenu(mContext);
						SwipeMenu menuLeft = new SwipeMenu(mContext);
						LinearLayout swipingLayout = (LinearLayout) v.findViewById(R.id.lst_item_layout);
						LinearLayout footerLayout = (LinearLayout) v.findViewById(R.id.footer_layout_record_three_button);

						// When bulk action is switched on from the listing, the unpadded style
						// slides the checkbox closed and the padded style hides the badge.
						if(MobileUtil.isBulkActionToRecordListing) {
							if(!isPadding) {
								CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox_multi_select);
								checkBox.setVisibility(View.VISIBLE);
								runCloseAnimation(checkBox);
							} else {
								RelativeLayout checkBoxLayout = (RelativeLayout)v.findViewById(R.id.checkbox_multi_select_padding);
								checkBoxLayout.setVisibility(View.GONE);
							}
						}
						layout = setLeftAndRightMenu(zcRecord, menuRight, menuLeft, listView, contentView, true, layout);
						 
						// The footer bar appears only when the record has a menu action with at
						// least one action.
						if (zcRecord.getRecordMenuAction() != null && zcRecord.getRecordMenuAction().getActions().size() > 0) {
							LinearLayout menuFooterlayout = setFooterLayout(footerLayout, zcRecord,section,position,listView);
							menuFooterlayout.setVisibility(View.VISIBLE);
						} else {
							footerLayout.setVisibility(View.GONE);
						}
						// The swipe layout must be child 0 of lst_item_layout, because the
						// recycled path reads it back from that index.
						swipingLayout.addView(layout, 0);
						layout.setPosition(recordPosition);
						convertView = parentLayout;
					} else {
						LinearLayout swipingLayout = (LinearLayout) convertView.findViewById(R.id.lst_item_layout);
						LinearLayout footerLayout = (LinearLayout) convertView.findViewById(R.id.footer_layout_record_three_button);
						if (zcRecord.getRecordMenuAction() != null && zcRecord.getRecordMenuAction().getActions().size() > 0) {
							LinearLayout menuFooterlayout = setFooterLayout(footerLayout, zcRecord,section,position,listView);
							menuFooterlayout.setVisibility(View.VISIBLE);
						} else {
							footerLayout.setVisibility(View.GONE);
						}

						SwipeMenuLayout layout1 = (SwipeMenuLayout) swipingLayout.getChildAt(0);
						// The old content view is passed back to the wrapped adapter so it can be
						// rebound instead of inflated again.
						View contentView = mAdapter.getItemView(section, position, layout1.getContentView(), parent);
						layout1 = setLeftAndRightMenu(zcRecord, layout1.getMenuViewRight().getSwipeMenu(), layout1.getMenuViewLeft().getSwipeMenu(), listView, contentView, false, layout1);
						layout1.setPosition(recordPosition);
					}

					// Colours the card layer with the theme's background and a 1-pixel border;
					// this needs the background to be a LayerDrawable with the
					// swipingLayoutDrawable layer.
					if (parentItemLayout.getBackground() != null) {
						LayerDrawable bgDrawable = (LayerDrawable) parentItemLayout.getBackground();
						GradientDrawable shape = (GradientDrawable) bgDrawable.findDrawableByLayerId(R.id.swipingLayoutDrawable);
						shape.setColor(cellBGColor);
						shape.setStroke(1, cellBorderColor);
					}
				} else if (isBulkActionScreen && !isPadding) {
					LinearLayout swipingLayout = (LinearLayout) v.findViewById(R.id.lst_item_layout);
					LinearLayout footerLayout = (LinearLayout) v.findViewById(R.id.footer_layout_record_three_button);

					if (convertView == null) {
						// The bulk paths ask the wrapped adapter for a flat-position view using
						// recordPosition, not the section and row indices.
						View contentView = mAdapter.getView(recordPosition, null, parent);
						swipingLayout.addView(contentView);
						convertView = parentLayout;
						CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox_multi_select);
						runAnimation(checkBox);
					} else {
						View contentView = mAdapter.getView(recordPosition, convertView, parent);
						// On recycling, the view returned by the wrapped adapter becomes the row,
						// so the checkbox lookup below searches that view.
						convertView = contentView;
					}
					footerLayout.setVisibility(View.GONE);
					// The checkbox is set from the record's selected flag on every bind, so
					// recycled rows do not keep another record's check state.
					boolean check = zcRecord.isSelected();
					if (convertView != null) {
						CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_multi_select);
						if (checkBox != null) {
							checkBox.setChecked(check);
						}
					}
				} else if (isBulkActionScreen && isPadding) {
					if (convertView == null) {
						LinearLayout swipingLayout = (LinearLayout) v.findViewById(R.id.lst_item_layout);
						LinearLayout footerLayout = (LinearLayout) v.findViewById(R.id.footer_layout_record_three_button);
						View contentView = mAdapter.getView(recordPosition, null, parent);
						swipingLayout.addView(contentView);
						convertView = parentLayout;
						if (zcRecord.getRecordMenuAction() != null && zcRecord.getRecordMenuAction().getActions().size() > 0) {
							LinearLayout menuFooterlayout = setFooterLayout(footerLayout, zcRecord,section,position,listView);
							menuFooterlayout.setVisibility(View.VISIBLE);
						} else {
							footerLayout.setVisibility(View.GONE);
						}
					} else {
						LinearLayout footerLayout = (LinearLayout) convertView.findViewById(R.id.footer_layout_record_three_button);
						if (zcRecord.getRecordMenuAction() != null && zcRecord.getRecordMenuAction().getActions().size() > 0) {
							LinearLayout menuFooterlayout = setFooterLayout(footerLayout, zcRecord,section,position,listView);
							menuFooterlayout.setVisibility(View.VISIBLE);
						} else {
							footerLayout.setVisibility(View.GONE);
						}
						View contentView = mAdapter.getView(recordPosition, convertView, parent);
						convertView = contentView;
					}

					if (convertView != null) {
						GradientDrawable shapeSwipingLayoutGradiendtdrawable = null;
						GradientDrawable shapeParentItem = null;
						boolean checked = zcRecord.isSelected();
						LinearLayout parentItemLayout1 = (LinearLayout) convertView.findViewById(R.id.parent_item_layout);

						RelativeLayout checkBox = (RelativeLayout) convertView.findViewById(R.id.checkbox_multi_select_padding);
						// The check badge is brought to the front so the row content added earlier
						// does not cover it.
						checkBox.setVisibility(View.VISIBLE);
						checkBox.bringToFront();

						if (parentItemLayout1.getBackground() != null) {
							LayerDrawable bgDrawableParentItem = (LayerDrawable) parentItemLayout1.getBackground();
							shapeParentItem = (GradientDrawable) bgDrawableParentItem.findDrawableByLayerId(R.id.swipingLayoutDrawable);
						}
						if (checkBox.getBackground() != null) {
							LayerDrawable bgDrawableSwipingLayout = (LayerDrawable) checkBox.getBackground();
							RotateDrawable shapeSwipingLayout = (RotateDrawable) bgDrawableSwipingLayout.findDrawableByLayerId(R.id.bulkActionTriangle);
							shapeSwipingLayoutGradiendtdrawable = (GradientDrawable) shapeSwipingLayout.getDrawable();
						}

						ImageView checkBoxImage = (ImageView) convertView.findViewById(R.id.check);
						// The check image is tinted white; visibility, stroke and badge colour
						// follow the record's selected flag, as in the tap handler.
						checkBoxImage.setColorFilter(Color.WHITE);
						if (checkBoxImage != null && shapeParentItem != null && shapeSwipingLayoutGradiendtdrawable != null) {
							if (checked) {
								checkBoxImage.setVisibility(View.VISIBLE);
								shapeParentItem.setStroke(3, selectionColor);
								shapeSwipingLayoutGradiendtdrawable.setColor(selectionColor);
							} else {
								checkBoxImage.setVisibility(View.GONE);
								shapeParentItem.setStroke(3, Color.parseColor("#AAAAAA"));
								shapeSwipingLayoutGradiendtdrawable.setColor(Color.parseColor("#AAAAAA"));
							}
						}
					}
				}

				// The divider lookup runs on every path and requires the row layout to contain
				// divider_above_header.
				View divider = convertView.findViewById(R.id.divider_above_header);
				if (isPadding) {
					if(isCalendarFrag) {
						// In a calendar fragment the first-cell spacing is recomputed from the
						// calendar theme value.
						topPaddingForFirstCell = MobileUtil.dp2px(ZCTheme.getCalendarRecordListingWidthBetweenTitlebarToListview(), mContext);
					}
					// The first row of a section gets 10 dp of top padding and the other rows get
					// the theme's top padding; the left, right and bottom paddings are the same
					// for all rows.
					if (position == 0 && position == zcGroups.get(section).getGroupRecords().size() - 1) {
						convertView.setPadding(leftPadding, MobileUtil.dp2px(10, mContext), rightPadding, bottomPadding);
					} else if (position == 0) {
						convertView.setPadding(leftPadding, MobileUtil.dp2px(10, mContext), rightPadding, bottomPadding);
					} else if (position == zcGroups.get(section).getGroupRecords().size() - 1) {
						convertView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
					} else {
						convertView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
					}
					// The padded card style hides the divider; the flat style shows it in the
					// theme divider colour.
					divider.setVisibility(View.GONE);
				} else {
					divider.setVisibility(View.VISIBLE);
					divider.setBackgroundColor(dividerColor);
				}
				// Whichever view was bound, whether the new template, a recycled row or a
				// wrapped-adapter view, is what the list receives.
				v = convertView;
			}
		return v;
	}

	/**
	 * Slides a visible checkbox shut by animating its width from its unconstrained measured width
	 * down to 0, then hides it.
	 */
	private void runCloseAnimation(final CheckBox checkBox) {

		if(checkBox.getVisibility() != View.GONE ) {
			final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			checkBox.measure(widthSpec, heightSpec);

			// The measure call above gives the checkbox's natural width, which is the animation's
			// starting width.
			ValueAnimator mAnimator = slideAnimator(checkBox, checkBox.getMeasuredWidth(), 0);
			mAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animator) {

					// Hiding happens only when the animation ends, so the box stays visible while
					// it shrinks.
					checkBox.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationStart(Animator animator) {


				}

				@Override
				public void onAnimationCancel(Animator animator) {

				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});
			mAnimator.start();
		}
	}
	/**
	 * Lays out the record's footer menu across the list width, minus the row's side padding in the
	 * padded style, and passes the record's flat position to MobileUtil.updateMenuLayout.
	 */
	private LinearLayout setFooterLayout(LinearLayout footerLayout, ZCRecord zcRecord,int section,int positionOfRecordInGroup,SwipeMenuListView listView) {
		int screenWidth = listView.getWidth();
		if (isPadding) {
			// Uses the pixel paddings from init, so the footer lines up with the padded card.
			screenWidth = (listView.getWidth() - (leftPadding + rightPadding));
		}
		HashMap<String,String> actionsMap = new HashMap<String, String>();
		int recordPosition = -1;
		// Find the flat list position of this section/row
		if(mAdapter != null) {
			// recordPosition stays -1 for an ungrouped view or when no map entry matches
			// "section##position".
			if (zcView.isGrouped() == true) {
				HashMap<Integer,String> groupPositionHashMap = MobileUtil.getGroupPostionHashMap();
				if(groupPositionHashMap != null && section >=0 && positionOfRecordInGroup >=0)
				{
					Iterator iter = groupPositionHashMap.entrySet().iterator();
					while (iter.hasNext()) {
						@SuppressWarnings("rawtypes")
						Map.Entry e = (Map.Entry)iter.next();
						@SuppressWarnings("unchecked")
						Object value = e.getValue();
						if(value.equals(Integer.toString(section)+"##"+ Integer.toString(positionOfRecordInGroup))) {
						    @SuppressWarnings("unchecked")
							Integer key = (Integer)e.getKey();
							recordPosition = key;
						}
					}
				}
			}
		}
		MobileUtil.updateMenuLayout(footerLayout, zcRecord.getRecordMenuAction(), mContext, listView, zcView, screenWidth ,recordPosition,section,positionOfRecordInGroup,false);
		return footerLayout;
	}
	/**
	 * Always passes null as convertView, so the wrapped adapter builds a new header view on every
	 * call.
	 */
	@Override
	public View getSectionHeaderView(int section, View convertView,
			android.view.ViewGroup parent) {
		
		return mAdapter.getSectionHeaderView(section, null, parent);
	}

	
	/**
	 * Builds a bold, centred, 55 dp tall grey label at 16 sp with a white shadow and 4 dp side
	 * padding.
	 */
	private ProximaNovaTextView createTextView(){

		ProximaNovaTextView btnOneTxtView = new ProximaNovaTextView(mContext,null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		btnOneTxtView.setLayoutParams(params);
		// Heights go through dp2px; for example 55 dp at density 2.0 becomes 110 pixels.
		btnOneTxtView.setHeight(dp2px(55));
		btnOneTxtView.setGravity(Gravity.CENTER);
		btnOneTxtView.setTextStyle(ProximaNovaTextStyle.BOLD);
		btnOneTxtView.setShadowLayer(2, 0, 2, Color.WHITE);
		btnOneTxtView.setTextColor(Color.parseColor("#787b85"));
		btnOneTxtView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		btnOneTxtView.setPadding(dp2px(4), 0, dp2px(4), 0);

		return btnOneTxtView;
	}
	/**
	 * Converts dp to pixels with the display metrics and truncates toward zero; for example 4 dp
	 * at density 1.5 gives 6.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics()); 
	}

	/**
	 * Reverse of runCloseAnimation: makes a hidden checkbox visible, then grows its width from 0
	 * to its measured width.
	 */
	private void runAnimation(final CheckBox checkBox) {
		if(checkBox.getVisibility() != View.VISIBLE) {
			checkBox.setVisibility(View.VISIBLE);


			final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			checkBox.measure(widthSpec, heightSpec);

			ValueAnimator mAnimator = slideAnimator(checkBox, 0, checkBox.getMeasuredWidth());
			mAnimator.start();
		}
	}

	/**
	 * Returns an unstarted animator; each frame writes the animated value into the checkbox's
	 * layout width, and the caller adds listeners and starts it.
	 */
	@SuppressLint("NewApi")
	private ValueAnimator slideAnimator(final CheckBox checkBox, int start, int end) {

		ValueAnimator animator = ValueAnimator.ofInt(start, end);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {

				// Setting the layout params again asks for a new layout, so each frame's width
				// takes effect.
				int value = (Integer) valueAnimator.getAnimatedValue();

				ViewGroup.LayoutParams layoutParams = checkBox.getLayoutParams();
				layoutParams.width = value;
				checkBox.setLayoutParams(layoutParams);
			}
		});
		return animator;
	}
}
