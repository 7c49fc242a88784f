/*
 * Wraps a ListAdapter so that each record row sits inside a card layout that can carry left and
 * right swipe menus, a footer of record actions, and selection marks for a bulk action screen.
 * getView picks one of three paths from isBulkActionScreen and isPadding: swipeable rows built
 * through setLeftAndRightMenu and setMenu, plain check-box rows, or padded cards with a corner
 * selection mark. setMenu sizes up to three menu items from the list width, and setSwipeMenuItem
 * with setColorForLayouts colours each item from theme values. The record list is reloaded into
 * zcRecords on every getView call, and the listeners installed on the list read that field when a
 * tap happens, so taps act on the records of the latest bind. Count, ids, view types and data-set
 * observers are passed straight to the wrapped adapter.
 */
package com.baoyz.swipemenulistview;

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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.WrapperListAdapter;

import com.zoho.creator.jframework.RecordActionType;
import com.zoho.creator.jframework.ZCAction;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordAction;
import com.zoho.creator.jframework.ZCTheme;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.zohobox.CalendarDayViewFragment;
import com.zoho.zohobox.CalendarFragment;
import com.zoho.zohobox.CalendarListDayViewFragment;
import com.zoho.zohobox.CalendarListFragment;
import com.zoho.zohobox.CalendarWeekViewFragment;
import com.zoho.zohobox.CalenderActivity;
import com.zoho.zohobox.ComponentsInBottomBarActivity;
import com.zoho.zohobox.MobileUtil;
import com.zoho.zohobox.ProximaNovaTextStyle;
import com.zoho.zohobox.ProximaNovaTextView;
import com.zoho.zohobox.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the click listener for every SwipeMenuView it creates. It forwards those taps to
 * the listeners stored through the two public setters.
 */
public class SwipeMenuAdapter extends BaseAdapter implements WrapperListAdapter, SwipeMenuView.OnSwipeItemClickListener {

	/**
	 * Supplies the content view of each row and answers all count, id and view-type queries.
	 */
	private ListAdapter mAdapter;
	private Context mContext;
	private SwipeMenuListView.OnLeftMenuItemClickListener onLeftMenuItemClickListener;
	private SwipeMenuListView.OnRightMenuItemClickListener onRightMenuItemClickListener;
	/**
	 * Overwritten on each setLeftAndRightMenu call, so these two fields hold the menu views of the
	 * most recently bound row only.
	 */
	private SwipeMenuView menuViewLeft;
	private SwipeMenuView menuViewRight;
	/**
	 * Also rewritten per bind from the record being bound. The list-level listeners re-read the
	 * actions from zcRecords instead of using these fields.
	 */
	private ZCRecordAction onRightSwipeRecordAction = null;
	private ZCRecordAction onLeftSwipeRecordAction = null;
	/**
	 * Read once from zcView in the constructor. When true, rows use card backgrounds, list
	 * paddings, and rounded menu-item drawables.
	 */
	private boolean isPadding = false;
	private float scale = 0;

	/**
	 * Fixed 15 dp converted to pixels for the current display.
	 */
	private int padding;
	private int cellBorderColor;
	private int cellBGColor;

	/**
	 * Pixel values converted from the theme's dp settings. They are applied to every row when
	 * isPadding is set. The row at position 0 uses topPaddingForFirstCell in place of topPadding.
	 */
	private int leftPadding;
	private int rightPadding;
	private int topPadding;
	private int bottomPadding;
	private int topPaddingForFirstCell;

	/**
	 * Replaced from MobileUtil.getRecords on every getView call. The click listeners index this
	 * field at tap time.
	 */
	private List<ZCRecord> zcRecords = new ArrayList<ZCRecord>();
	/**
	 * Set in init when the hosting activity's fragment_place holds one of the calendar fragments.
	 * It switches the first row's top padding to the calendar theme value.
	 */
	private boolean isCalendarFrag = false;
	/**
	 * Starts from zcView in init and is also set to true by the long-click listener. getView
	 * chooses its branch from it.
	 */
	private boolean isBulkActionScreen = false;
	private int selectionColor;
	private ZCView zcView;

	/**
	 * The context is cast to Activity in several places, so it must be an Activity.
	 * Color.parseColor throws IllegalArgumentException if a theme colour string is not a valid
	 * colour. init runs last because it needs mContext and zcView already assigned.
	 */
	public SwipeMenuAdapter(Context context, ListAdapter adapter,
			ZCView zcView) {
		mAdapter = adapter;
		mContext = context;
		this.zcView = zcView;

		if(zcView!=null){
			this.isPadding=zcView.isPadding();
		}
		scale = mContext.getResources().getDisplayMetrics().density;
		padding = MobileUtil.dp2px(15, mContext);
		cellBorderColor = Color.parseColor(ZCTheme.getRecordListingCellBorderColor());
		cellBGColor =  Color.parseColor(ZCTheme.getRecordListingCardBackgroundColor());
		init();
	}

	/**
	 * Computes the per-adapter settings that do not change between rows: calendar detection,
	 * paddings, the bulk-screen reset and the selection colour.
	 */
	private void init() {
		Fragment frag = null;
		if (mContext instanceof ComponentsInBottomBarActivity
				|| mContext instanceof CalenderActivity) {
			if (mContext instanceof ComponentsInBottomBarActivity) {
				frag = ((ComponentsInBottomBarActivity) mContext)
						.getSupportFragmentManager().findFragmentById(
								R.id.fragment_place);
			} else if (mContext instanceof CalenderActivity) {
				frag = ((CalenderActivity) mContext)
						.getSupportFragmentManager().findFragmentById(
								R.id.fragment_place);
			}
			if (frag != null
					&& (frag instanceof CalendarFragment
							|| frag instanceof CalendarListDayViewFragment
							|| frag instanceof CalendarListFragment
							|| frag instanceof CalendarWeekViewFragment || frag instanceof CalendarDayViewFragment)) {
				this.isCalendarFrag = true;
			}
		}

		// Theme values are in dp; each is converted to pixels once here rather than per row.
		topPadding = MobileUtil.dp2px(ZCTheme.getRecordListingCellPaddingTop(), mContext);
		leftPadding = MobileUtil.dp2px(ZCTheme.getRecordListingCellPaddingLeft(), mContext);
		bottomPadding = MobileUtil.dp2px(ZCTheme.getRecordListingCellPaddingBottom(), mContext);
		rightPadding = MobileUtil.dp2px(ZCTheme.getRecordListingCellPaddingRight(), mContext);
		topPaddingForFirstCell = MobileUtil.dp2px(ZCTheme.getRecordListingWidthBetweenTitlebarToListview(), mContext);

		if(this.zcView != null){
			this.isBulkActionScreen = this.zcView.isBulkActionScreen();
		}
		// Clears the selected flag on every record, so a bulk screen built by this adapter starts
		// with nothing selected.
		if (this.isBulkActionScreen) {
			List<ZCRecord> zcRecords = MobileUtil.getRecords(zcView);
			for (int i = 0; i < zcRecords.size(); i++) {
				zcRecords.get(i).setSelected(false);
			}
		}

		// A theme value starting with "#" is parsed as a colour. Anything else falls back to the
		// activity's theme colour, which requires mContext to be an Activity.
		if (ZCTheme.getBulkActionScreenSelectionColor().startsWith("#")){
			selectionColor = Color.parseColor(ZCTheme.getBulkActionScreenSelectionColor());
		}
		else{
			selectionColor = MobileUtil.getThemeColor((Activity)mContext);
		}

	}

	@Override
	public int getCount() {
		return mAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mAdapter.getItemId(position);
	}

	/**
	 * Each call inflates a fresh R.layout.test tree, even when a recycled view is passed in. That
	 * tree is returned only when there is no convertView. A recycled convertView must be a view
	 * this method returned before, because its child ids and the SwipeMenuLayout at index 0 of
	 * lst_item_layout are looked up directly. The parent must be a SwipeMenuListView on the swipe
	 * and padded bulk paths, because it is cast.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int recordPosition, View convertView, ViewGroup parent) {

		LinearLayout parentLayout;
		LinearLayout swipingLayout;
		LinearLayout footerLayout;
		SwipeMenuLayout layout = null;

		// Refreshing here keeps the tap listeners, which read zcRecords later, in step with the
		// rows just bound.
		zcRecords = MobileUtil.getRecords(zcView);

		LayoutInflater inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v =  inflater.inflate(R.layout.test, null);
		parentLayout = (LinearLayout) v.findViewById(R.id.lstparentlayout);

		/*****************************card theme**********************/

		int drawable = R.drawable.record_lisitng_card_flat_theme_background;
		// A shadow width of 0 or any other value keeps the flat background. 1 and 2 select the
		// rounded variants.
		if(ZCTheme.getRecordListingCardsShadowWidth()==1){
			drawable = R.drawable.round_corner_without_record_menu;

		}else if(ZCTheme.getRecordListingCardsShadowWidth()==2){
			drawable = R.drawable.round_corner_material_record_listing;

		}

		LinearLayout parentItemLayout = (LinearLayout) v.findViewById(R.id.parent_item_layout);
		if(isPadding){
			// setBackground exists only from API 16. Older devices use the deprecated
			// setBackgroundDrawable.
			if(Build.VERSION.SDK_INT  < Build.VERSION_CODES.JELLY_BEAN){
				parentItemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(drawable));
			}
			else{
				parentItemLayout.setBackground(mContext.getResources().getDrawable(drawable));
			}
		}

		/**************************** ends *****************************************/

		if(zcRecords.size() > recordPosition){
			// Only rows with a matching record get menus, footers or selection marks. Other rows
			// fall through to the plain layout returned at the end.
			ZCRecord zcRecord = zcRecords.get(recordPosition);
			if( !(isBulkActionScreen) ) {
				SwipeMenuListView listView = (SwipeMenuListView)parent;
				// New row path: builds two empty SwipeMenus, fills them in setLeftAndRightMenu,
				// and inserts the resulting SwipeMenuLayout at index 0 of lst_item_layout. The
				// recycled path later relies on that index.
				if (convertView == null) {
					View contentView = mAdapter.getView(recordPosition, null, parent);
					SwipeMenu menuRight = new SwipeMenu(mContext);
					SwipeMenu menuLeft = new SwipeMenu(mContext);

					swipingLayout = (LinearLayout) v.findViewById(R.id.lst_item_layout);
					footerLayout = (LinearLayout) v.findViewById( R.id.footer_layout_record_three_button );

					// In the swipe listing with bulk mode enabled on MobileUtil, the unpadded
					// check box is collapsed by animation, while the padded corner mark is hidden
					// outright.
					if(MobileUtil.isBulkActionToRecordListing){

						if(!isPadding){

							CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox_multi_select);
							checkBox.setVisibility(View.VISIBLE);
							runCloseAnimation(checkBox);

						}
						else{

							RelativeLayout checkBoxLayout = (RelativeLayout)v.findViewById( R.id.checkbox_multi_select_padding );
							checkBoxLayout.setVisibility(View.GONE);

						}
					}

					layout = setLeftAndRightMenu(zcRecord, menuRight, menuLeft,listView, contentView,true, layout);
					// The footer is shown only when the record has a menu action with at least one
					// action. An empty action list hides it the same way as a null menu action.
					if(zcRecord.getRecordMenuAction() != null && zcRecord.getRecordMenuAction().getActions().size() > 0){
						footerLayout = setFooterLayout(footerLayout, zcRecord, recordPosition, listView);
						footerLayout.setVisibility( View.VISIBLE );
					}else{
						footerLayout.setVisibility(View.GONE);
					}
					swipingLayout.addView(layout,0);
					layout.setPosition(recordPosition);
					convertView = parentLayout;

				} else {
					// Recycled path: reuses the existing SwipeMenuLayout and its two SwipeMenus.
					// setLeftAndRightMenu clears and refills them rather than building new ones.
					swipingLayout = (LinearLayout) convertView.findViewById(R.id.lst_item_layout);
					footerLayout = (LinearLayout) convertView.findViewById( R.id.footer_layout_record_three_button );
					if(zcRecord.getRecordMenuAction() != null && zcRecord.getRecordMenuAction().getActions().size() > 0){
						footerLayout = setFooterLayout(footerLayout, zcRecord, recordPosition, listView);
						footerLayout.setVisibility( View.VISIBLE );
					}else{
						footerLayout.setVisibility(View.GONE);
					}
					layout = (SwipeMenuLayout)swipingLayout.getChildAt(0);

					// The old content view is handed back to the wrapped adapter so it can rebind
					// in place.
					View contentView = mAdapter.getView(recordPosition, layout.getContentView(), parent);
					layout = setLeftAndRightMenu(zcRecord, layout.getMenuViewRight().getSwipeMenu(),layout.getMenuViewLeft().getSwipeMenu(),listView, contentView,false, layout);
					layout.setPosition(recordPosition);
				}	

				// The card background is expected to be a LayerDrawable with a GradientDrawable
				// layer swipingLayoutDrawable. That layer is tinted with the theme card colour and
				// a 1 px theme border.
				if(parentItemLayout.getBackground()!=null){
					LayerDrawable bgDrawable=(LayerDrawable)parentItemLayout.getBackground();
					GradientDrawable shape=(GradientDrawable)bgDrawable.findDrawableByLayerId(R.id.swipingLayoutDrawable);

					shape.setColor(cellBGColor);
					shape.setStroke(1, cellBorderColor);
				}					
			} else if (isBulkActionScreen && !isPadding) {
				swipingLayout = (LinearLayout) v.findViewById(R.id.lst_item_layout);
				footerLayout = (LinearLayout) v.findViewById( R.id.footer_layout_record_three_button );
				if(convertView == null){
					View contentView = mAdapter.getView(recordPosition, null, parent);
					swipingLayout.addView(contentView);
					convertView = parentLayout;
					CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox_multi_select);
					runAnimation(checkBox);
				}
				else{
					// On reuse, the wrapped adapter's view becomes the row itself, and the check
					// box is then looked up inside it. If it has no checkbox_multi_select, the
					// null check skips the checked state.
					View contentView = mAdapter.getView(recordPosition, convertView, parent);
					convertView = contentView;
				}

				footerLayout.setVisibility( View.GONE );
				CheckBox checkBox=null;
				// The check state always comes from the record's selected flag, so a recycled row
				// shows the state of its new record.
				boolean checked = zcRecord.isSelected();

				if(null!=convertView){
					checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_multi_select);
					if(checkBox!=null){
						checkBox.setChecked(checked);
					}
				}
			} else if (isBulkActionScreen && isPadding) {
				SwipeMenuListView listView = (SwipeMenuListView)parent;
				if(convertView == null) {
					swipingLayout = (LinearLayout) v.findViewById(R.id.lst_item_layout);
					footerLayout = (LinearLayout) v.findViewById( R.id.footer_layout_record_three_button );
					View contentView = mAdapter.getView(recordPosition, null, parent);
					swipingLayout.addView(contentView);
					convertView = parentLayout;
					if(zcRecord.getRecordMenuAction() != null && zcRecord.getRecordMenuAction().getActions().size() > 0){
						footerLayout = setFooterLayout(footerLayout, zcRecord, recordPosition, listView);
						footerLayout.setVisibility( View.VISIBLE );
					}else{
						footerLayout.setVisibility(View.GONE);
					}
					RelativeLayout checkBoxLayout = (RelativeLayout) v.findViewById(R.id.checkbox_multi_select_padding);
					checkBoxLayout.setVisibility(View.VISIBLE);
					checkBoxLayout.bringToFront();
				}
				else{
					footerLayout = (LinearLayout) convertView.findViewById( R.id.footer_layout_record_three_button );
					if(zcRecord.getRecordMenuAction() != null && zcRecord.getRecordMenuAction().getActions().size() > 0){
						footerLayout = setFooterLayout(footerLayout, zcRecord, recordPosition, listView);
						footerLayout.setVisibility( View.VISIBLE );
					}else{
						footerLayout.setVisibility(View.GONE);
					}
					View contentView = mAdapter.getView(recordPosition, convertView, parent);
					convertView = contentView;

				}
				// A selected record draws a 3 px stroke in the selection colour around the card
				// and fills the rotated corner triangle with the same colour. An unselected record
				// uses grey for both. No colour is changed unless both shapes were found.
				if(null!=convertView){
					GradientDrawable shapeParentItem=null;
					GradientDrawable shapeSwipingLayoutGradiendtdrawable=null;

					boolean checked = zcRecord.isSelected();
					LinearLayout parentItemLayout1 = (LinearLayout)convertView.findViewById(R.id.parent_item_layout);
					RelativeLayout checkBoxLayout = (RelativeLayout) convertView.findViewById(R.id.checkbox_multi_select_padding);

					if(parentItemLayout1.getBackground()!=null){
						LayerDrawable bgDrawableParentItem=(LayerDrawable)parentItemLayout1.getBackground();
						shapeParentItem = (GradientDrawable)bgDrawableParentItem.findDrawableByLayerId(R.id.swipingLayoutDrawable);
					}
					if(checkBoxLayout.getBackground()!=null){
						LayerDrawable bgDrawableSwipingLayout=(LayerDrawable)checkBoxLayout.getBackground();
						RotateDrawable shapeSwipingLayout = (RotateDrawable)bgDrawableSwipingLayout.findDrawableByLayerId(R.id.bulkActionTriangle);
						shapeSwipingLayoutGradiendtdrawable = (GradientDrawable)shapeSwipingLayout.getDrawable();
					}

					ImageView checkBox = (ImageView) convertView.findViewById(R.id.check);
					checkBox.setColorFilter(Color.WHITE);
					if(checkBox!=null){
						if(shapeParentItem!=null && shapeSwipingLayoutGradiendtdrawable!=null){
							if (checked){
								checkBox.setVisibility(View.VISIBLE);
								shapeParentItem.setStroke(3, selectionColor);
								shapeSwipingLayoutGradiendtdrawable.setColor(selectionColor);
							} else {
								checkBox.setVisibility(View.GONE);
								shapeParentItem.setStroke(3, Color.parseColor("#AAAAAA"));
								shapeSwipingLayoutGradiendtdrawable.setColor(Color.parseColor("#AAAAAA"));
							}
						}
					}
				}
			}
			// Row 0 gets the larger top gap below the title bar, recomputed from the calendar
			// theme when hosted in a calendar fragment. Later rows use the regular top padding.
			if(convertView!=null && isPadding) {
				if(isCalendarFrag) {
					topPaddingForFirstCell = MobileUtil.dp2px(ZCTheme
							.getCalendarRecordListingWidthBetweenTitlebarToListview(), mContext);
				}

				if(recordPosition == 0) {
					convertView.setPadding(leftPadding, topPaddingForFirstCell, rightPadding, bottomPadding);
				}else {
					convertView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
				}
			}
		}
		// Reached when no branch produced a view, for example a position beyond zcRecords. The
		// fresh layout is returned with its footer hidden.
		if(convertView == null){
			footerLayout = (LinearLayout) v.findViewById( R.id.footer_layout_record_three_button );
			footerLayout.setVisibility(View.GONE);
			convertView = parentLayout;
		}
		return convertView;
	}

	/**
	 * Measures the check box with UNSPECIFIED specs to get its natural width. It then animates the
	 * width from that value down to 0 and marks the box GONE at the end. Nothing happens if the
	 * box is already GONE.
	 */
	private void runCloseAnimation(final CheckBox checkBox) {
		if (checkBox.getVisibility() != View.GONE){
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			checkBox.measure(widthSpec, heightSpec);

			ValueAnimator mAnimator = slideAnimator(checkBox, checkBox.getMeasuredWidth(), 0);

			mAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animator) {
					checkBox.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationStart(Animator animation) {}

				@Override
				public void onAnimationCancel(Animator animation) {}

				@Override
				public void onAnimationRepeat(Animator animation) {}
			});
			mAnimator.start();
		}
	}

	/**
	 * Reverse of runCloseAnimation: makes the box visible, then grows its width from 0 to the
	 * measured width. It runs only when the box is not already VISIBLE.
	 */
	private void runAnimation(CheckBox checkBox) {
		if (checkBox.getVisibility() != View.VISIBLE){
			checkBox.setVisibility(View.VISIBLE);
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			checkBox.measure(widthSpec, heightSpec);

			ValueAnimator mAnimator = slideAnimator(checkBox, 0, checkBox.getMeasuredWidth());
			mAnimator.start();
		}
	}

	@SuppressLint("NewApi")
	private ValueAnimator slideAnimator(final CheckBox checkBox, int start, int end) {

		ValueAnimator animator = ValueAnimator.ofInt(start, end);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {

				// Update width
				int value = (Integer) valueAnimator.getAnimatedValue();

				ViewGroup.LayoutParams layoutParams = checkBox.getLayoutParams();
				layoutParams.width = value;
				checkBox.setLayoutParams(layoutParams);
			}
		});
		return animator;
	}

	/**
	 * The footer spans the list width, less the side paddings when rows are padded. The layout
	 * work is done by MobileUtil.updateMenuLayout.
	 */
	private LinearLayout setFooterLayout(LinearLayout footerLayout,ZCRecord zcRecord,final int recordPosition, SwipeMenuListView listView){
		int screenWidth = listView.getWidth();
		if(isPadding){
			screenWidth = listView.getWidth() - (leftPadding + rightPadding);
		}	
		MobileUtil.updateMenuLayout(footerLayout, zcRecord.getRecordMenuAction(), mContext, listView, zcView, screenWidth, recordPosition, -1, -1, false);
		return footerLayout;
	}

	/**
	 * Clears and rebuilds both swipe menus for the record, wraps them in new SwipeMenuViews whose
	 * taps come back to onItemClick, and reinstalls all four list-level listeners. A new
	 * SwipeMenuLayout is created when isNewlyConstructed is true; otherwise the given layout is
	 * updated. The row index passed on is zcRecords.indexOf(zcRecord), which is -1 if the record
	 * is not in the list.
	 */
	private SwipeMenuLayout setLeftAndRightMenu(final ZCRecord zcRecord,SwipeMenu menuRight, SwipeMenu menuLeft, final SwipeMenuListView listView, View contentView,boolean isNewlyConstructed, SwipeMenuLayout layout){
		onRightSwipeRecordAction = zcRecord.getOnRightSwipeRecordAction();
		onLeftSwipeRecordAction = zcRecord.getOnLeftSwipeRecordAction();

		menuRight.getMenuItems().removeAll(menuRight.getMenuItems());
		menuRight = setMenu(onRightSwipeRecordAction, listView, menuRight, true);
		menuViewRight = new SwipeMenuView(menuRight);
		menuViewRight.setOnSwipeItemClickListener(this);

		menuLeft.getMenuItems().removeAll(menuLeft.getMenuItems());
		menuLeft = setMenu(onLeftSwipeRecordAction, listView, menuLeft, false);
		menuViewLeft = new SwipeMenuView(menuLeft);
		menuViewLeft.setOnSwipeItemClickListener(this);

		// The list-level listeners are replaced on every getView call. They read the tapped row's
		// record and its menu size when the tap happens, not when the row is bound.
		listView.setOnRightMenuItemClickListener(new SwipeMenuListView.OnRightMenuItemClickListener() {

			@Override
			public boolean onRightMenuItemClick(int position, SwipeMenu menu, int index,View view) {
				// Right menu items are added in reverse order, so the tapped index is flipped.
				// With 5 actions the size is 3 and "more" is the last label. Tapping index 0 gives
				// i = 2, which matches size - 1 and becomes 100, so the dialog opens with 2.
				// Tapping index 2 gives i = 0 and runs action 0.
				List<ZCAction> rightActions = zcRecords.get(position).getOnRightSwipeRecordAction().getActions();
				int rightMenuSize = Math.min(rightActions.size(), 3);
				boolean isRightMenuHasMore = rightActions.size() > 3;
				int i = (rightMenuSize-1)-index;
				if( isRightMenuHasMore && i == (rightMenuSize - 1) ) {
					i=100;
				}
				if( isRightMenuHasMore && i == 100 ) {
					MobileUtil.setMoreActionsDialog((Activity)mContext,zcRecords.get(position).getOnRightSwipeRecordAction(), rightMenuSize-1, position, -1, -1,listView, zcView, false);
				} else {
					MobileUtil.executeAction((Activity)mContext, zcRecords.get(position).getOnRightSwipeRecordAction().getActions().get(i), position, -1, -1,listView, zcView, false);
				}
				return false;
			}
		});
		listView.setOnLeftMenuItemClickListener(new SwipeMenuListView.OnLeftMenuItemClickListener() {

			@Override
			public boolean onLeftMenuItemClick(int position, SwipeMenu menu,
					int index,View view) {

				// Left items keep their order, so the index maps directly. With 4 or more actions,
				// index 2 is the "more" item and opens the dialog with 2. Index 0 or 1 runs that
				// action.
				List<ZCAction> leftActions = zcRecords.get(position).getOnLeftSwipeRecordAction().getActions();
				int leftMenuSize = Math.min(leftActions.size(), 3);
				boolean isLeftMenuHasMore = leftActions.size() > 3;
				if( isLeftMenuHasMore && index == (leftMenuSize - 1) ) {
					index=100;
				}

				if( isLeftMenuHasMore && index == 100 ) {
					MobileUtil.setMoreActionsDialog((Activity)mContext,
							zcRecords.get(position).getOnLeftSwipeRecordAction(),
							leftMenuSize-1, position, -1, -1,listView, zcView, false);	                    
				} else {
					MobileUtil.executeAction((Activity)mContext, zcRecords.get(position).getOnLeftSwipeRecordAction().getActions().get(index), position, -1, -1,listView, zcView, false); 
				}
				return false;
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions here are one ahead of record indexes: position 1 is record 0. An
				// action runs only when the list's isMenuClosed is false, the long-press action
				// exists, is not DO_NOTHING, and has actions. SHOW_HEADER_OR_PERFORM_ACTION runs
				// the first action directly; other types open the action dialog.
				if(zcView != null && !zcView.isBulkActionScreen()) {
					if(null!=listView.getsnackbar()){
						listView.getsnackbar().dismiss();
					}

					if(!listView.isMenuClosed && zcRecords.get(position - 1).getOnLongPressRecordAction() != null && zcRecords.get(position - 1).getOnLongPressRecordAction().getRecordActionType() != RecordActionType.DO_NOTHING && zcRecords.get(position - 1).getOnLongPressRecordAction().getActions().size() > 0){
						if(zcRecords.get(position - 1).getOnLongPressRecordAction().getRecordActionType() == RecordActionType.SHOW_HEADER_OR_PERFORM_ACTION){
							MobileUtil.executeAction((Activity)mContext,(ZCAction) zcRecords.get(position - 1).getOnLongPressRecordAction().getActions().get(0), position - 1, -1, -1, null,zcView, false);
						} else {
							MobileUtil.setMoreActionsDialog((Activity)mContext, zcRecords.get(position - 1).getOnLongPressRecordAction(), 0, position - 1, -1,-1, null, zcView, false);
						}
					}
					// Setting this adapter flag makes later getView calls take the bulk branches.
					// Returning true consumes the long press in every case.
					isBulkActionScreen = true;
				}
				return true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, final long id) {
				// Outside bulk mode, a tap runs the record's tap action under the same conditions
				// as the long press. In bulk mode it toggles the record's selected flag instead.
				if(zcView != null && !zcView.isBulkActionScreen()){
					if(null!=listView.getsnackbar()){
						listView.getsnackbar().dismiss();
					}

					if(!listView.isMenuClosed && zcRecords.get(position - 1).getOnTapRecordAction() != null && zcRecords.get(position - 1).getOnTapRecordAction().getRecordActionType() != RecordActionType.DO_NOTHING && zcRecords.get(position - 1).getOnTapRecordAction().getActions().size() > 0){
						if(zcRecords.get(position - 1).getOnTapRecordAction().getRecordActionType() == RecordActionType.SHOW_HEADER_OR_PERFORM_ACTION){
							MobileUtil.executeAction((Activity)mContext,(ZCAction) zcRecords.get(position - 1).getOnTapRecordAction().getActions().get(0), position - 1, -1, -1, listView,zcView, false);
						} else {
							MobileUtil.setMoreActionsDialog((Activity)mContext, zcRecords.get(position - 1).getOnTapRecordAction(), 0, position - 1, -1, -1, listView, zcView, false);
						}
					}
				} else {
					if(zcRecords.get(position - 1).isSelected()){
						zcRecords.get(position - 1).setSelected(false);
					} else {
						zcRecords.get(position - 1).setSelected(true);
					}

					// Updates the tapped row's view directly instead of rebinding it, using the
					// same colours as getView. Padded rows require the LayerDrawable backgrounds
					// with the swipingLayoutDrawable and bulkActionTriangle layers, because they
					// are cast.
					if (isPadding) {

						ImageView checkBox = (ImageView) view.findViewById(R.id.check);
						LinearLayout parentItemLayout1 = (LinearLayout)view.findViewById(R.id.parent_item_layout);
						LayerDrawable bgDrawableParentItem=(LayerDrawable)parentItemLayout1.getBackground();
						GradientDrawable shapeSwipingLayout = (GradientDrawable)bgDrawableParentItem.findDrawableByLayerId(R.id.swipingLayoutDrawable);

						RelativeLayout parentLayout = (RelativeLayout) view.findViewById(R.id.checkbox_multi_select_padding);
						LayerDrawable bgDrawableChecklayout=(LayerDrawable)parentLayout.getBackground();
						RotateDrawable  rotateDrawable = (RotateDrawable)bgDrawableChecklayout.findDrawableByLayerId(R.id.bulkActionTriangle);
						GradientDrawable shape = (GradientDrawable) rotateDrawable.getDrawable();

						if(checkBox!=null && shape!=null && shapeSwipingLayout!=null){
							if (zcRecords.get(position - 1).isSelected()){
								checkBox.setVisibility(View.VISIBLE);
								shapeSwipingLayout.setStroke(3, selectionColor);
								shape.setColor(selectionColor);

							} else {
								checkBox.setVisibility(View.GONE);
								shapeSwipingLayout.setStroke(3, Color.parseColor("#AAAAAA"));
								shape.setColor(Color.parseColor("#AAAAAA"));
							}
						}
					} else {

						CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_multi_select);
						checkBox.setChecked(zcRecords.get(position - 1).isSelected());
					}
				}
			}
		});

		// New rows get a fresh SwipeMenuLayout. Recycled rows only swap in the new menu views and
		// index.
		if(isNewlyConstructed){
			layout = new SwipeMenuLayout(contentView, menuViewRight, menuViewLeft,
					listView,zcRecords.indexOf(zcRecord), mContext, isPadding, zcView);
		} else {
			layout.setMenuView(menuViewRight, menuViewLeft,zcRecords.indexOf(zcRecord));
		}

		return layout;
	}

	/**
	 * Builds at most three items from the record action. For types other than
	 * SHOW_HEADER_OR_PERFORM_ACTION, the menu gets 80% of the width, for example 1040 gives 832.
	 * With more than three actions, the third label becomes the localized "more" entry.
	 */
	private SwipeMenu setMenu(ZCRecordAction recordAction, SwipeMenuListView listView, SwipeMenu menu, boolean isRightMenu){
		int screenWidth = listView.getWidth();
		if(isPadding){
			// The left and right pixel paddings are subtracted. For example, width 1080 with
			// paddings 20 and 20 gives 1080 - 40 = 1040.
			screenWidth = listView.getWidth() - (leftPadding + rightPadding);
		}
		if(!recordAction.getRecordActionType().equals(RecordActionType.SHOW_HEADER_OR_PERFORM_ACTION)){
			screenWidth =  (int) (screenWidth*.8);
		}

		List<ZCAction> actions = recordAction.getActions();
		HashMap<String,String> actionDisplayNamesMap = recordAction.getActionDisplayLablesMap();

		int size=0;
		String[] labels = null;
		Drawable[] backgrounds = null;
		int[] dimensions = null;
		boolean isMoreMenuRequired = false;

		// The width is trimmed to a multiple of 3 and split evenly. For example, 1000 becomes 999,
		// giving 333, 333 and 333.
		if (actions.size() >= 3){
			size=3;
			labels= new String[size];
			backgrounds = new Drawable[size]; 
			dimensions = new int[size];

			if(screenWidth%3==0){
				dimensions[0]=screenWidth/3;
				dimensions[1]=screenWidth/3;
				dimensions[2]=screenWidth/3;
			}else{

				screenWidth=screenWidth-(screenWidth%3);
				dimensions[0]=screenWidth/3;
				dimensions[1]=screenWidth/3;
				dimensions[2]=screenWidth/3+(screenWidth%3);
			}

			if (actions.size()>3){
				isMoreMenuRequired=true;
			}
		}
		else if (actions.size() == 2){
			size=2;
			labels= new String[size];
			backgrounds = new Drawable[size]; 
			// An odd width loses one pixel: 1001 becomes 1000, giving 500 and 500.
			if(screenWidth%2==0){
				dimensions = new int[2];
				dimensions[0]=screenWidth/2;
				dimensions[1]=screenWidth/2;
			}
			else{
				screenWidth=screenWidth-(screenWidth%2);
				dimensions = new int[2];
				dimensions[0]=screenWidth/2;
				dimensions[1]=screenWidth/2+(screenWidth%2);
			}				
		}
		else if (actions.size() == 1){
			size=1;
			labels= new String[size];
			backgrounds = new Drawable[size]; 
			dimensions = new int[1];
			dimensions[0]=screenWidth;				
		}

		for(int k=0; k<size; k++){
			if(k == size - 1){
				if(isMoreMenuRequired) {
					labels[k] = mContext.getResources().getString(R.string.more);
				} else {
					// The display-name map, keyed by action id, takes priority. The action's own
					// page display name is used when the map has no entry.
					String actionLabel =  actionDisplayNamesMap.get(actions.get(k).getId());
					if(actionLabel==null){
						actionLabel =actions.get(k).getPageActionDisplayName();
					}
					labels[k] = actionLabel;
				}
				// The last item gets the rounded right-edge drawable. The single-item padded
				// SHOW_HEADER_OR_PERFORM_ACTION menu uses its own perform-action drawable.
				if(size == 1 && isPadding && recordAction.getRecordActionType() == RecordActionType.SHOW_HEADER_OR_PERFORM_ACTION){
					backgrounds[k] = mContext.getResources().getDrawable(R.drawable.round_corner_right_performaction);
				} else {
					backgrounds[k] = mContext.getResources().getDrawable(R.drawable.round_corner_right_action_center);
				}
			} else{
				String actionLabel =  actionDisplayNamesMap.get(actions.get(k).getId());
				if(actionLabel==null){
					actionLabel =actions.get(k).getPageActionDisplayName();
				}
				labels[k] = actionLabel;
				// In a padded multi-item menu, the first item uses a side-specific edge drawable.
				// Other middle items use the center drawable.
				if(k == 0 && isPadding){
					if(isRightMenu){
						backgrounds[k] = mContext.getResources().getDrawable(R.drawable.round_corner_right_action_right);	

					} else {
						backgrounds[k] = mContext.getResources().getDrawable(R.drawable.round_corner_right_action_left);
					}
				} else {

					backgrounds[k] = mContext.getResources().getDrawable(R.drawable.round_corner_right_action_center);
				}
			}
		}

		if(size > 0){
			// The right menu adds items from the last label to the first, so the list-level right
			// listener has to flip the tapped index. The left menu adds them in label order.
			if(isRightMenu){
				for(int i = size;i >0;i--){
					SwipeMenuItem item = setSwipeMenuItem(i-1, labels, dimensions, backgrounds, size,1, isRightMenu);
					menu.addMenuItem(item);
				}
			} else {
				for(int i = 0;i < size;i++){
					SwipeMenuItem item = setSwipeMenuItem(i, labels, dimensions, backgrounds, size, 1, isRightMenu);
					menu.addMenuItem(item);
				}
			}
		}

		return menu;
	}

	/**
	 * Sets the title, theme colours, 16-unit title size, precomputed width and divider width for
	 * one item. When padded, the background must be a LayerDrawable. The layer to tint is chosen
	 * by item position and menu side. If findDrawableByLayerId returns null, setColorForLayouts
	 * replaces the background with a plain colour.
	 */
	private SwipeMenuItem setSwipeMenuItem(int i , String[] labels,int[] dimensions,Drawable[] backgrounds,int size, int dividerWidth, boolean isRightMenu){
		SwipeMenuItem item = new SwipeMenuItem(
				mContext);
		item.setTitle(labels[i]);
		if(isPadding){
			item.setBackground(backgrounds[i]);
			LayerDrawable bgDrawableRight=(LayerDrawable)item.getBackground();
			GradientDrawable shapeRight;
			if(size>1 && i==0) {
				if(!isRightMenu)
					shapeRight=(GradientDrawable)bgDrawableRight.findDrawableByLayerId(R.id.shape_right_action_right);
				else
					shapeRight=(GradientDrawable)bgDrawableRight.findDrawableByLayerId(R.id.shape_right_action_left);
			}else if(size == 1 && i==0) {
				shapeRight=(GradientDrawable)bgDrawableRight.findDrawableByLayerId(R.id.shape_right_performaction);
			}else
				shapeRight=(GradientDrawable)bgDrawableRight.findDrawableByLayerId(R.id.shape_right_action_center);
			setColorForLayouts(shapeRight, item);
		}else {
			setColorForLayouts(null, item);
		}

		item.setTitleSize(16);
		item.setWidth(dimensions[i]);
		item.setDividerWidth(dividerWidth);
		return item;
	}

	/**
	 * Starts from fixed default colours. The background is taken from the theme when the value
	 * starts with "#", otherwise from the current application's theme colour, and stays at the
	 * default if there is no current application. Text and divider colours are always parsed from
	 * the theme, so those strings must be valid colours.
	 */
	private void setColorForLayouts(GradientDrawable shape,SwipeMenuItem item){
		int shapeBgColor=Color.parseColor("#e7e8ec");
		int shapeDottedBgColor;
		int textColor;
		int dividerColor;

		shapeBgColor=Color.parseColor("#e7e8ec");
		shapeDottedBgColor=Color.parseColor("#30343f");
		textColor=Color.parseColor("#d8d9d8");

		/* The theme color is used if the swipe menu background color is not set */
		if(ZCTheme.getRecordListingMenuItemBackgroundColor().startsWith("#")){
			shapeBgColor=Color.parseColor(ZCTheme.getRecordListingMenuItemBackgroundColor());

		} else {
			ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
			if (zcApp != null){
				shapeBgColor=MobileUtil.getThemeColor(zcApp.getThemeColor(), (Activity)mContext);
			}
		}

		textColor=Color.parseColor(ZCTheme.getRecordListingMenuItemTextColor());
		dividerColor=Color.parseColor(ZCTheme.getRecordListingMenuItemDividerColor());

		// A padded item keeps its shaped drawable and only tints the layer. An unpadded item gets
		// a flat ColorDrawable.
		if(shape!=null)
			shape.setColor(shapeBgColor);
		else
			item.setBackground(new ColorDrawable(shapeBgColor));
		item.setTitleColor(textColor);
		item.setDividerColor(dividerColor);
	}


	@Override
	public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
		if (onLeftMenuItemClickListener != null) {
			onLeftMenuItemClickListener.onLeftMenuItemClick(view.getPosition(),
					menu, index, view);
		}
		if (onRightMenuItemClickListener != null) {
			onRightMenuItemClickListener.onRightMenuItemClick(view.getPosition(), menu, index,view);
		}
	}

	public void setOnLeftMenuItemClickListener(
			SwipeMenuListView.OnLeftMenuItemClickListener onMenuItemClickListener) {
		onLeftMenuItemClickListener = onMenuItemClickListener;
	}

	public void setOnRightMenuItemClickListener(
			SwipeMenuListView.OnRightMenuItemClickListener onMenuItemClickListener) {
		onRightMenuItemClickListener = onMenuItemClickListener;
	}

	/**
	 * Observers attach to the wrapped adapter, so its change notifications reach the list
	 * directly.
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
		return true;
	}

	@Override
	public int getItemViewType(int position) {
		return mAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return mAdapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return mAdapter.isEmpty();
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return mAdapter;
	}

	/**
	 * Builds a bold, centered text view 55 dp tall, with 16 sp grey text, a white shadow and 4 dp
	 * side padding, sized to wrap its content.
	 */
	private ProximaNovaTextView createTextView() {
		ProximaNovaTextView btnOneTxtView = new ProximaNovaTextView(mContext, null);
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btnOneTxtView.setLayoutParams(params);
		btnOneTxtView.setHeight(dp2px(55));
		btnOneTxtView.setGravity(Gravity.CENTER);
		btnOneTxtView.setTextStyle(ProximaNovaTextStyle.BOLD);
		btnOneTxtView.setShadowLayer(2, 0, 2, Color.WHITE);

		btnOneTxtView.setTextColor(Color.parseColor("#787b85"));
		btnOneTxtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		btnOneTxtView.setPadding(dp2px(4), 0, dp2px(4), 0);
		return btnOneTxtView;
	}

	/**
	 * Converts dp with the display density and truncates toward zero. For example, 55 dp at
	 * density 2.0 gives 110 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				mContext.getResources().getDisplayMetrics());
	}
}
