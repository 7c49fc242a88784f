/*
 * Builds a LinearLayout that shows one form button described by a ZCButton and passes its touches
 * to the form fragment that hosts it. The two-argument constructor first finds that fragment; both
 * constructors then call constructLayoutForButton. That method inflates one of two layouts, chosen
 * by the ZCTheme layout type, applies the background, text, enabled state and visibility, and
 * stores the clickable view in button. rebuildButtonLayout later applies the model's disabled and
 * hidden flags to that same view again.
 */
package com.zoho.zohobox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCButton;
import com.zoho.creator.jframework.ZCButtonType;
import com.zoho.creator.jframework.ZCTheme;
import com.zoho.creator.jframework.ZOHOCreator;

public class ZCButtonLayout extends LinearLayout {

	/**
	 * id stays 0 unless the three-argument constructor sets it.
	 */
	int id = 0, count;
	View view = null;
	LayoutInflater inflater = null;
	/**
	 * Set only by the two-argument constructor, and stays null if the fragment is neither a
	 * FormFragment nor a PageFragment; the touch listener finds the fragment again on its own.
	 */
	private ZCFormMethodsInterface zcFormMethodInterface = null;
	private Context context;
	private ZCButton zcButton;
	float scale;
	/**
	 * Set in both layout branches and used by rebuildButtonLayout, which returns without doing
	 * anything while it is null.
	 */
	LinearLayout button = null;

	public ZCButtonLayout(Context context, ZCButton zcButton) {
		super(context);
		this.zcButton = zcButton;
		this.context = context;
		// The context must be an Activity, or this cast throws ClassCastException.
		inflater = ((Activity) context).getLayoutInflater();
		if (context instanceof FormActivity) {
			zcFormMethodInterface = (FormFragment) ((FormActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_place);
		} else {
			// Any context that is not a FormActivity is cast to ComponentsInBottomBarActivity, so
			// other activity types fail here.
			Fragment frag = ((ComponentsInBottomBarActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_place);
			if (frag instanceof FormFragment) {
				zcFormMethodInterface = (FormFragment) frag;
			} else if (frag instanceof PageFragment) {
				PageFragment pageFrag = (PageFragment) frag;
				int viewFragID = pageFrag.getViewFragmentID();
				// A view fragment ID of 0 means there is no child lookup, so the page fragment
				// itself reaches the FormFragment cast below.
				if (viewFragID != 0) {
					frag = pageFrag.getChildFragmentManager().findFragmentById(viewFragID);
				}
				zcFormMethodInterface = (FormFragment) frag;

			}
		}
		constructLayoutForButton();
	}

	/**
	 * Skips the fragment lookup, so zcFormMethodInterface stays null.
	 */
	public ZCButtonLayout(Context context, ZCButton zcButton, int id) {
		super(context);
		this.zcButton = zcButton;
		this.context = context;
		this.id = id;
		inflater = ((Activity) context).getLayoutInflater();
		constructLayoutForButton();
	}

	public ZCButtonType getButtonType() {
		return zcButton.getButtonType();
	}

	private void constructLayoutForButton() {

		// Pixels per dp, for example 2.0 on an xhdpi screen, used below to turn theme dp values
		// into pixels.
		scale = getContext().getResources().getDisplayMetrics().density;
		LinearLayout linearlayout = new LinearLayout(getContext());
		linearlayout.setOrientation(VERTICAL);
		OnTouchListener touchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {

				// The button's display name is checked first, then its link name; each comparison
				// ignores case, and any other button gets the generic loading text.
				if (zcButton.getName().equalsIgnoreCase("submit")) {
					MobileUtil.setLoaderText(getResources().getString(R.string.submitting));
				} else if (zcButton.getLinkName().equalsIgnoreCase("update")) {
					MobileUtil.setLoaderText(getResources().getString(R.string.updating));
				} else {
					MobileUtil.setLoaderText(getResources().getString(R.string.loading));
				}
				// The fragment is looked up on every touch, so the listener acts on whatever
				// fragment holds fragment_place at that moment.
				if (context instanceof FormActivity) {
					FragmentManager fm = ((FormActivity) context).getSupportFragmentManager();
					((FormFragment) fm.findFragmentById(R.id.fragment_place)).keyboard();
					if (event.getAction() == MotionEvent.ACTION_UP) {

						((FormFragment) fm.findFragmentById(R.id.fragment_place)).setButtonClickDone(true);
						((FormFragment) fm.findFragmentById(R.id.fragment_place)).setZCButton(zcButton);
						View currentFocus = ((FormFragment) fm.findFragmentById(R.id.fragment_place)).getActivity().getCurrentFocus();
						if (currentFocus != null) {
							currentFocus.clearFocus();
						}
						// While user input handling is running, the click is recorded through
						// setButtonClickDone and setZCButton but doButtonClick is not called.
						if (!((FormFragment) fm.findFragmentById(R.id.fragment_place)).isOnUserInputRunning()) {
							((FormFragment) fm.findFragmentById(R.id.fragment_place)).doButtonClick(zcButton);
						}
					}
				} else {
					FragmentManager fm = ((ComponentsInBottomBarActivity) context).getSupportFragmentManager();
					Fragment frag = ((ComponentsInBottomBarActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_place);
					if (frag instanceof PageFragment) {
						PageFragment pageFrag = (PageFragment) frag;
						int viewFragID = pageFrag.getViewFragmentID();
						if (viewFragID != 0) {
							frag = pageFrag.getChildFragmentManager().findFragmentById(viewFragID);
						}
					}
					FormFragment formFrag = (FormFragment) frag;
					formFrag.keyboard();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						formFrag.setButtonClickDone(true);
						formFrag.setZCButton(zcButton);
						// Unlike the FormActivity branch, which clears the focused view, this
						// branch moves focus to the parent.
						if (formFrag.getActivity().getCurrentFocus() != null) {
							formFrag.requestFocusToParent();
						}
						if (!formFrag.isOnUserInputRunning()) {
							formFrag.doButtonClick(zcButton);
						}
					}
				}
				// Returning false leaves the event unconsumed, so the view's default touch
				// handling still runs.
				return false;
			}
		};
		// layout type 3: iOS-style buttons
		if (ZCTheme.getLayoutType() == 3) {
			view = inflater.inflate(R.layout.ios_button_layout, null);
			LinearLayout layoutForButton = (LinearLayout) view.findViewById(R.id.layoutForButton);
			LinearLayout buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);
			button = buttonLayout;
			GradientDrawable drawable = new GradientDrawable();
			ProximaNovaTextView buttonTextView = (ProximaNovaTextView) view.findViewById(R.id.buttonTextView);

			// Falls back to the action bar colour when there is no current application.
			int themeColorId = getResources().getColor(R.color.actionbar_bg_color);

			ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
			if (zcApp != null) {
				themeColorId = MobileUtil.getThemeColor(zcApp.getThemeColor(), (Activity) getContext());
			}
			// SUBMIT and BUTTON share the submit styling; every other button type gets the reset
			// styling.
			if (zcButton.getButtonType() == ZCButtonType.SUBMIT || zcButton.getButtonType() == ZCButtonType.BUTTON) {
				drawable.setShape(GradientDrawable.RECTANGLE);
				// The +0.5 makes the int cast round: a width of 1 dp at scale 2.0 gives 2.5, which
				// truncates to 2 px.
				drawable.setStroke((int) (ZCTheme.getSubmitButtonBorderWidth() * scale + 0.5f), themeColorId);
				// Theme colours are stored without the leading hash; Color.parseColor throws
				// IllegalArgumentException on a malformed value.
				drawable.setColor(Color.parseColor("#" + ZCTheme.getSubmitButtonColor()));
				drawable.setCornerRadius(ZCTheme.getSubmitButtonCornerRadius() * scale + 0.5f);

				buttonTextView.setTextColor(themeColorId);
				buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getSubmitButtonTextSize());

			} else {
				drawable.setShape(GradientDrawable.RECTANGLE);
				drawable.setStroke((int) (ZCTheme.getResetButtonBorderWidth() * scale + 0.5f), themeColorId);
				drawable.setColor(Color.parseColor("#" + ZCTheme.getResetButtonColor()));
				drawable.setCornerRadius(ZCTheme.getResetButtonCornerRadius() * scale + 0.5f);

				buttonTextView.setTextColor(themeColorId);
				buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getResetButtonTextSize());
			}

			buttonLayout.setBackgroundDrawable(drawable);
			buttonTextView.setText(zcButton.getName());
			buttonLayout.setOnTouchListener(touchListener);
			if (zcButton.isDisabled()) {
				// A zero-duration animation with fillAfter keeps the view at 20% opacity as the
				// disabled look.
				AlphaAnimation alpha = new AlphaAnimation(1F, 0.2F);
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				buttonLayout.startAnimation(alpha);
				buttonLayout.setEnabled(false);
			} else {
				buttonLayout.setEnabled(true);
				buttonLayout.clearAnimation();
			}
			if (zcButton.isHidden()) {
				// GONE also removes the button's space from the layout.
				buttonLayout.setVisibility(GONE);
			} else {
				buttonLayout.setVisibility(VISIBLE);
			}
			linearlayout.addView(layoutForButton);
		} else {
			view = inflater.inflate(R.layout.layout_for_button_submit, null);
			LinearLayout linearLayoutForSubmitButton = (LinearLayout) view.findViewById(R.id.linearlayoutForBtnSubmit);
			// Here button is the submit button view that rebuildButtonLayout updates.
			button = (LinearLayout) view.findViewById(R.id.buttonSubmit);
			ProximaNovaTextView buttonTextView = (ProximaNovaTextView) view.findViewById(R.id.buttonTextView);
			button.setGravity(Gravity.CENTER);
			buttonTextView.setText(zcButton.getName());

			button.setFocusable(true);
			button.setFocusableInTouchMode(true);
			int submitButtonBackGroundId;
			// layout type 2: classic buttons
			if (ZCTheme.getLayoutType() == 2) {
				submitButtonBackGroundId = R.drawable.classic_submit_button_bg;
			} else {
				submitButtonBackGroundId = R.drawable.material_button_bg;
			}
			if (zcButton.getButtonType() == ZCButtonType.SUBMIT || zcButton.getButtonType() == ZCButtonType.BUTTON) {
				button.setBackgroundDrawable(getContext().getResources().getDrawable(submitButtonBackGroundId));
			} else {
				button.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.round_crnr_cancl_button));
			}
			// The final state is not focusable in touch mode, so the first tap goes to the touch
			// listener instead of being used to take focus.
			button.setFocusableInTouchMode(false);

			button.setOnTouchListener(touchListener);
			if (zcButton.isDisabled()) {
				AlphaAnimation alpha = new AlphaAnimation(1F, 0.2F);
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				button.startAnimation(alpha);
				button.setEnabled(false);
			} else {
				button.setEnabled(true);
				linearLayoutForSubmitButton.clearAnimation();
			}
			if (zcButton.isHidden()) {
				button.setVisibility(GONE);
			} else {
				button.setVisibility(VISIBLE);
			}
			// Added with fill-parent parameters, so the button area fills this layout.
			linearlayout.addView(linearLayoutForSubmitButton, idleLinearlayoutParams());
		}
		addView(linearlayout, idleLinearlayoutParams());
	}

	private LinearLayout.LayoutParams idleLinearlayoutParams() {
		// Fills the parent in both width and height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		return params;
	}

	/**
	 * Call after the model's disabled or hidden flags change; it updates only enabled state,
	 * opacity and visibility, and leaves colours and text as built.
	 */
	public void rebuildButtonLayout() {
		if (button != null) {
			if (zcButton.isDisabled()) {
				AlphaAnimation alpha = new AlphaAnimation(1F, 0.2F);
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				button.startAnimation(alpha);
				button.setEnabled(false);
			} else {
				button.setEnabled(true);
				button.clearAnimation();
			}
			if (zcButton.isHidden()) {
				button.setVisibility(GONE);
			} else {
				button.setVisibility(VISIBLE);
			}
		}

	}

	public ZCButton getButton() {
		return zcButton;
	}
}
