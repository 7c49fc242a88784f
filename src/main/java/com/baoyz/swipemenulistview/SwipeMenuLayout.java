package com.baoyz.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zoho.creator.jframework.ZCView;

/**
 * One row of a SwipeMenuListView: the row's content with its two menus beside it. Swiping the row
 * to the right slides the content right and shows the right-swipe menu (menuViewRight) on its
 * left; swiping to the left shows the left-swipe menu (menuViewLeft) on its right. A menu opens
 * when the row is let go past half its width, else the row slides back.
 */
public class SwipeMenuLayout extends FrameLayout {

	private static final int ANIMATION_DURATION = 200;

	private View mContentView;
	private SwipeMenuView mMenuViewRight;
	private SwipeMenuView mMenuViewLeft;
	private SwipeMenuListView mListView;
	private int mPosition;
	/** How far the content is moved: above 0 to the right, below 0 to the left. */
	private int mOffset = 0;
	private ValueAnimator mAnimator;

	/**
	 * The card padding (isPadding) and the view's theme (zcView) are applied by the adapters to
	 * the row around this layout, so this layout needs neither.
	 */
	public SwipeMenuLayout(View contentView, SwipeMenuView menuViewRight, SwipeMenuView menuViewLeft,
			SwipeMenuListView listView, int position, Context context, boolean isPadding, ZCView zcView) {
		super(context);
		mContentView = contentView;
		mListView = listView;
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setMenuViews(menuViewRight, menuViewLeft);
		addView(mContentView);
		setPosition(position);
	}

	private void setMenuViews(SwipeMenuView menuViewRight, SwipeMenuView menuViewLeft) {
		if (mMenuViewRight != null) {
			removeView(mMenuViewRight);
		}
		if (mMenuViewLeft != null) {
			removeView(mMenuViewLeft);
		}
		mMenuViewRight = menuViewRight;
		mMenuViewLeft = menuViewLeft;
		// The menus go under the content, which is always the last child.
		addView(mMenuViewRight, 0);
		addView(mMenuViewLeft, 0);
	}

	/** New menus for a rebound row. A row bound to another position starts closed. */
	public void setMenuView(SwipeMenuView menuViewRight, SwipeMenuView menuViewLeft, int position) {
		setMenuViews(menuViewRight, menuViewLeft);
		if (position != mPosition) {
			closeMenu();
		}
		setPosition(position);
		requestLayout();
	}

	public void setPosition(int position) {
		mPosition = position;
		mMenuViewRight.setPosition(position);
		mMenuViewLeft.setPosition(position);
	}

	public View getContentView() {
		return mContentView;
	}

	public SwipeMenuView getMenuViewRight() {
		return mMenuViewRight;
	}

	public SwipeMenuView getMenuViewLeft() {
		return mMenuViewLeft;
	}

	public boolean isOpen() {
		return mOffset != 0;
	}

	/** Whether x, in this layout's coordinates, is over a menu that is in view. */
	boolean isOverMenu(float x) {
		if (mOffset > 0) {
			return x < mOffset;
		}
		if (mOffset < 0) {
			return x >= getWidth() + mOffset;
		}
		return false;
	}

	int getOffset() {
		return mOffset;
	}

	/** Moves the content by offset, as far as the menu on that side reaches. */
	void swipe(int offset) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		setOffset(offset);
	}

	private void setOffset(int offset) {
		mOffset = Math.max(-mMenuViewLeft.getMenuWidth(), Math.min(offset, mMenuViewRight.getMenuWidth()));
		requestLayout();
		invalidate();
	}

	/** After a swipe: opens the menu shown past its half, else closes. */
	void settle() {
		int rightWidth = mMenuViewRight.getMenuWidth();
		int leftWidth = mMenuViewLeft.getMenuWidth();
		if (mOffset > 0 && mOffset > rightWidth / 2) {
			animateTo(rightWidth);
		} else if (mOffset < 0 && -mOffset > leftWidth / 2) {
			animateTo(-leftWidth);
		} else {
			animateTo(0);
		}
	}

	public void smoothCloseMenu() {
		animateTo(0);
	}

	/** Closes at once, with no animation. */
	public void closeMenu() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		setOffset(0);
	}

	private void animateTo(int target) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		if (target != 0 && mListView != null) {
			mListView.onMenuOpened(this);
		}
		mAnimator = ValueAnimator.ofInt(mOffset, target);
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			mContentView.measure(widthMeasureSpec, heightMeasureSpec);
			width = mContentView.getMeasuredWidth();
		}
		mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		int height = mContentView.getMeasuredHeight();
		int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mMenuViewRight.measure(MeasureSpec.makeMeasureSpec(mMenuViewRight.getMenuWidth(), MeasureSpec.EXACTLY), menuHeightSpec);
		mMenuViewLeft.measure(MeasureSpec.makeMeasureSpec(mMenuViewLeft.getMenuWidth(), MeasureSpec.EXACTLY), menuHeightSpec);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = mContentView.getMeasuredHeight();
		mContentView.layout(mOffset, 0, mOffset + width, height);
		mMenuViewRight.layout(mOffset - mMenuViewRight.getMenuWidth(), 0, mOffset, height);
		mMenuViewLeft.layout(mOffset + width, 0, mOffset + width + mMenuViewLeft.getMenuWidth(), height);
	}
}
