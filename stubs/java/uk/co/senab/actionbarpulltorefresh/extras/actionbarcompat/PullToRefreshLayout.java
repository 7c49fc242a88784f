/*
 * A pull is tracked from press to release. The press records the point and the visible child under
 * it. A move that goes downward past the touch slop, more down than sideways, over content that
 * cannot scroll up, starts the pull and fills the bar in percent of the threshold. Releasing at or
 * past the threshold starts the refresh.
 */
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Stand-in for the pull-to-refresh library's layout (no registry serves the library), written from
 * the app's calls. Once set up with ActionBarPullToRefresh, pulling a pullable child down from its
 * top by a third of the layout's height starts a refresh: the listener is called with the pulled
 * child and a progress bar runs along the top until setRefreshComplete.
 */
public class PullToRefreshLayout extends FrameLayout {

	private final int mTouchSlop;
	private ProgressBar mProgressBar;
	private boolean mAllChildrenArePullable = false;
	private OnRefreshListener mListener;
	private boolean mRefreshing = false;

	private float mDownX;
	private float mDownY;
	private View mPullTarget;
	private boolean mPulling = false;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Called by ActionBarPullToRefresh.SetupWizard.setup. */
	public void setup(boolean allChildrenArePullable, OnRefreshListener listener) {
		mAllChildrenArePullable = allChildrenArePullable;
		mListener = listener;
		if (mProgressBar == null) {
			// In this stub the progress bar is added as a child of the layout itself, whereas the
			// library shows its progress in a header over the action bar.
			mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
			mProgressBar.setMax(100);
			mProgressBar.setVisibility(View.GONE);
			int height = (int) (4 * getResources().getDisplayMetrics().density);
			addView(mProgressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
		}
	}

	/** Shows or stops the refresh progress without calling the listener. */
	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		if (mProgressBar != null) {
			mProgressBar.setIndeterminate(refreshing);
			mProgressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
			mProgressBar.bringToFront();
		}
	}

	public void setRefreshComplete() {
		setRefreshing(false);
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	private int getPullThreshold() {
		int threshold = getHeight() / 3;
		return threshold > 0 ? threshold : (int) (100 * getResources().getDisplayMetrics().density);
	}

	/** The direct child under the point, if the children are pullable. */
	private View findPullableChild(float x, float y) {
		if (!mAllChildrenArePullable || mListener == null || mRefreshing) {
			return null;
		}
		View child = childUnder(this, x, y);
		return child == mProgressBar ? null : child;
	}

	private static View childUnder(ViewGroup parent, float x, float y) {
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			View child = parent.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()
					&& y >= child.getTop() && y < child.getBottom()) {
				return child;
			}
		}
		return null;
	}

	/** True when some view under the point is scrolled down, so a pull would only scroll it. */
	private static boolean canScrollUpAt(View view, float x, float y) {
		if (view.canScrollVertically(-1)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			float contentX = x + view.getScrollX();
			float contentY = y + view.getScrollY();
			View child = childUnder((ViewGroup) view, contentX, contentY);
			if (child != null) {
				return canScrollUpAt(child, contentX - child.getLeft(), contentY - child.getTop());
			}
		}
		return false;
	}

	private boolean startsPull(MotionEvent ev) {
		if (mPullTarget == null || mRefreshing) {
			return false;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		return dy > mTouchSlop && dy > Math.abs(dx)
				&& !canScrollUpAt(mPullTarget, mDownX - mPullTarget.getLeft(), mDownY - mPullTarget.getTop());
	}

	private void onDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mPulling = false;
		mPullTarget = findPullableChild(mDownX, mDownY);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && startsPull(ev)) {
				mPulling = true;
			}
			return mPulling;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			return mPullTarget != null;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && startsPull(ev)) {
				mPulling = true;
			}
			if (mPulling && mProgressBar != null) {
				int progress = (int) Math.min(100, Math.max(0, (ev.getY() - mDownY) * 100 / getPullThreshold()));
				mProgressBar.setIndeterminate(false);
				mProgressBar.setProgress(progress);
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.bringToFront();
			}
			return mPulling || mPullTarget != null;
		case MotionEvent.ACTION_UP:
			if (mPulling) {
				mPulling = false;
				if (ev.getY() - mDownY >= getPullThreshold()) {
					setRefreshing(true);
					mListener.onRefreshStarted(mPullTarget);
				} else {
					setRefreshing(false);
				}
				return true;
			}
			return mPullTarget != null;
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				setRefreshing(mRefreshing);
			}
			return true;
		default:
			return mPulling;
		}
	}
}
