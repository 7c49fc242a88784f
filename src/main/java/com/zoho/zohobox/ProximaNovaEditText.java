package com.zoho.zohobox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText in the registered font: the style follows android:textStyle (bold, italic) until
 * setTextStyle picks another.
 */
public class ProximaNovaEditText extends EditText {

	public ProximaNovaEditText(Context context, AttributeSet attrs) {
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
