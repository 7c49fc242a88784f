package com.zoho.zohobox;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * The check box of the app's option lists (for example the sort order), tinted by the theme.
 */
public class CustomCheckBox extends AppCompatCheckBox {

	public CustomCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
