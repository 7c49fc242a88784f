package com.zoho.zohobox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the registered font: the style follows android:textStyle (bold, italic) until
 * setTextStyle picks another.
 */
public class ProximaNovaTextView extends TextView {

	public ProximaNovaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextStyle textStyle = TypefaceManager.getTextStyle(getTypeface());
		if (textStyle != null) {
			setTextStyle(textStyle);
		}
	}

	public void setTextStyle(TextStyle textStyle) {
		setTypeface(TypefaceManager.getTypeface(getContext(), textStyle));
	}
}
