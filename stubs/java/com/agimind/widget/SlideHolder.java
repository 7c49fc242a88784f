package com.agimind.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlideHolder sliding-menu widget (no registry serves it), written from the app's
 * calls. Declared in layouts with two children: the first is the menu, the second the content.
 * Opening slides the content to the right by the menu's width and shows the menu behind it;
 * closing slides it back. A horizontal drag moves the content when the holder is enabled, and a
 * tap on the content while open closes the menu.
 */
public class SlideHolder extends FrameLayout {

	private static final int ANIMATION_DURATION = 250;

	private boolean mOpened = false;
	private boolean mAllowInterceptTouch = true;
	private boolean mRefreshing = false;
	private int mOffset = 0;
	private ValueAnimator mAnimator;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mDownOffset;
	private boolean mDragging = false;
	private boolean mTapOnOpenContent = false;

	public SlideHolder(Context context) {
		this(context, null);
	}

	public SlideHolder(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideHolder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Opens a closed menu and closes an open one. */
	public void toggle() {
		if (mOpened) {
			close();
		} else {
			open();
		}
	}

	public void open() {
		mOpened = true;
		animateTo(getMenuWidth());
	}

	public void close() {
		mOpened = false;
		animateTo(0);
	}

	/** True from the moment the menu is opened until it is closed again. */
	public boolean isOpened() {
		return mOpened;
	}

	/** Whether a drag that starts over a child view may be taken over to slide the menu. */
	public void setAllowInterceptTouch(boolean allow) {
		mAllowInterceptTouch = allow;
	}

	/** While the menu's content is refreshing, drags leave the holder where it is. */
	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		if (refreshing) {
			mDragging = false;
		}
	}

	private View getMenuView() {
		return getChildCount() > 1 ? getChildAt(0) : null;
	}

	private View getContentView() {
		return getChildCount() > 1 ? getChildAt(1) : (getChildCount() == 1 ? getChildAt(0) : null);
	}

	private int getMenuWidth() {
		View menu = getMenuView();
		return menu == null ? 0 : menu.getMeasuredWidth();
	}

	private void animateTo(int target) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		if (getMenuView() != null) {
			getMenuView().setVisibility(target > 0 || mOffset > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		mAnimator = ValueAnimator.ofInt(mOffset, target);
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				requestLayout();
			}
		});
		mAnimator.start();
	}

	private void setOffset(int offset) {
		mOffset = Math.max(0, Math.min(offset, getMenuWidth()));
		View menu = getMenuView();
		if (menu != null) {
			menu.setVisibility(mOffset > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		View menu = getMenuView();
		View content = getContentView();
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
		if (menu != null) {
			// A menu declared wider than the holder, or match_parent, leaves a strip of the
			// content in view so that it can be tapped to close the menu.
			int maxMenuWidth = Math.max(0, width - (int) (56 * getResources().getDisplayMetrics().density));
			ViewGroup.LayoutParams lp = menu.getLayoutParams();
			int menuSpec;
			if (lp != null && lp.width >= 0) {
				menuSpec = MeasureSpec.makeMeasureSpec(Math.min(lp.width, maxMenuWidth), MeasureSpec.EXACTLY);
			} else if (lp != null && lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
				menuSpec = MeasureSpec.makeMeasureSpec(maxMenuWidth, MeasureSpec.AT_MOST);
			} else {
				menuSpec = MeasureSpec.makeMeasureSpec(maxMenuWidth, MeasureSpec.EXACTLY);
			}
			menu.measure(menuSpec, heightSpec);
			if (!mDragging && (mAnimator == null || !mAnimator.isRunning())) {
				// At rest the content sits where the state says, also when the menu was opened
				// before the holder was first measured.
				mOffset = mOpened ? menu.getMeasuredWidth() : 0;
			}
			mOffset = Math.min(mOffset, menu.getMeasuredWidth());
			menu.setVisibility(mOffset > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		View menu = getMenuView();
		View content = getContentView();
		if (menu != null) {
			menu.layout(0, 0, menu.getMeasuredWidth(), height);
		}
		if (content != null) {
			content.layout(mOffset, 0, mOffset + width, height);
		}
	}

	private boolean isOverContent(float x) {
		return mOffset > 0 && x >= mOffset;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = mOffset;
			mDragging = false;
			// While open, a touch on the content belongs to the holder: it closes the menu.
			mTapOnOpenContent = mOpened && isOverContent(ev.getX());
			return mTapOnOpenContent;
		case MotionEvent.ACTION_MOVE:
			if (mAllowInterceptTouch && startsDrag(ev)) {
				mDragging = true;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	private boolean startsDrag(MotionEvent ev) {
		if (!isEnabled() || mRefreshing || getMenuView() == null) {
			return false;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		return Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
				&& ((dx > 0 && mOffset < getMenuWidth()) || (dx < 0 && mOffset > 0));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = mOffset;
			mTapOnOpenContent = mOpened && isOverContent(ev.getX());
			return mTapOnOpenContent || (isEnabled() && !mRefreshing && getMenuView() != null);
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && startsDrag(ev)) {
				mDragging = true;
			}
			if (mDragging) {
				if (mAnimator != null) {
					mAnimator.cancel();
				}
				getParent().requestDisallowInterceptTouchEvent(true);
				setOffset(mDownOffset + (int) (ev.getX() - mDownX));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mDragging = false;
				if (mOffset > getMenuWidth() / 2) {
					open();
				} else {
					close();
				}
			} else if (mTapOnOpenContent) {
				close();
			}
			mTapOnOpenContent = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				if (mOpened) {
					open();
				} else {
					close();
				}
			}
			mTapOnOpenContent = false;
			return true;
		default:
			return true;
		}
	}
}
