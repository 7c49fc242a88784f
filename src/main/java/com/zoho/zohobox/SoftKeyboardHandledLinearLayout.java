package com.zoho.zohobox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its listener when the soft keyboard shows or hides, seen as the window
 * resizing it: shrinking in height by more than a keyboard's minimum (100dp) at the same width
 * means shown, growing back by as much means hidden.
 */
public class SoftKeyboardHandledLinearLayout extends LinearLayout {

	private SoftKeyboardVisibilityChangeListener listener;
	private boolean isKeyboardShown = false;

	public SoftKeyboardHandledLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSoftKeyboardVisibilityChangeListener(SoftKeyboardVisibilityChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (oldh == 0 || w != oldw) {
			return;
		}
		int keyboardHeight = (int) (100 * getResources().getDisplayMetrics().density);
		if (!isKeyboardShown && oldh - h > keyboardHeight) {
			isKeyboardShown = true;
			if (listener != null) {
				listener.onSoftKeyboardShow();
			}
		} else if (isKeyboardShown && h - oldh > keyboardHeight) {
			isKeyboardShown = false;
			if (listener != null) {
				listener.onSoftKeyboardHide();
			}
		}
	}

	public interface SoftKeyboardVisibilityChangeListener {
		void onSoftKeyboardShow();

		void onSoftKeyboardHide();
	}
}
