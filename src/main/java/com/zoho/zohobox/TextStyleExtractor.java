package com.zoho.zohobox;

/**
 * Offers a font family's text styles to TypefaceManager.
 */
public abstract class TextStyleExtractor {

	public abstract TextStyle[] getTextStyles();

	/** The style of this name, or null. */
	public TextStyle getTextStyle(String name) {
		for (TextStyle textStyle : getTextStyles()) {
			if (textStyle.getName().equals(name)) {
				return textStyle;
			}
		}
		return null;
	}
}
