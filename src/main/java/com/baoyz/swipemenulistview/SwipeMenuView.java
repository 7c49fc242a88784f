package com.baoyz.swipemenulistview;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The buttons of one swipe menu side by side, in the menu's order. A tap on a button tells the
 * listener the menu and the button's index; getPosition is the row's position, set by the
 * SwipeMenuLayout that holds this view.
 */
public class SwipeMenuView extends LinearLayout implements View.OnClickListener {

	private SwipeMenu mMenu;
	private OnSwipeItemClickListener onItemClickListener;
	private int position;
	private int mMenuWidth;

	public SwipeMenuView(SwipeMenu menu) {
		super(menu.getContext());
		mMenu = menu;
		setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			addItem(items.get(i), i);
		}
	}

	private void addItem(SwipeMenuItem item, int index) {
		FrameLayout button = new FrameLayout(getContext());
		button.setTag(Integer.valueOf(index));
		button.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
		if (item.getBackground() != null) {
			button.setBackgroundDrawable(item.getBackground());
		}
		button.setOnClickListener(this);

		LinearLayout content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(item.getGravity());
		content.setPadding(item.getPaddingLeft(), 0, 0, 0);
		button.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (item.getIcon() != null) {
			ImageView icon = new ImageView(getContext());
			icon.setImageDrawable(item.getIcon());
			content.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (!TextUtils.isEmpty(item.getTitle())) {
			TextView title = new TextView(getContext());
			title.setText(item.getTitle());
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			title.setTextColor(item.getTitleColor());
			title.setMaxLines(item.getMaxLines());
			title.setEllipsize(TextUtils.TruncateAt.END);
			title.setGravity(item.getTextGravity());
			content.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// The divider lies over the button's leading edge, so it adds nothing to the widths
		// the adapters share out. The first button has none.
		if (index > 0 && item.getDividerWidth() > 0) {
			View divider = new View(getContext());
			divider.setBackgroundColor(item.getDividerColor());
			button.addView(divider, new FrameLayout.LayoutParams(item.getDividerWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
		}
		addView(button);
		mMenuWidth += item.getWidth();
	}

	@Override
	public void onClick(View v) {
		if (onItemClickListener != null) {
			onItemClickListener.onItemClick(this, mMenu, ((Integer) v.getTag()).intValue());
		}
	}

	public SwipeMenu getSwipeMenu() {
		return mMenu;
	}

	public void setOnSwipeItemClickListener(OnSwipeItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/** The summed width of the buttons, which is how far the row slides to show this menu. */
	public int getMenuWidth() {
		return mMenuWidth;
	}

	public interface OnSwipeItemClickListener {
		void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
	}
}
