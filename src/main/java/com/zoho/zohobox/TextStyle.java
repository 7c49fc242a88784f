package com.zoho.zohobox;

/**
 * A text style: its name and the path of its font file in the assets.
 */
public interface TextStyle {

	String getName();

	String getFontName();
}
