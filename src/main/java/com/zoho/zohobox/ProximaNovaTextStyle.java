/*
 * Lists the Proxima Nova font styles, each pairing a short style name with the relative path of
 * its .otf font file.
 */
package com.zoho.zohobox;

public enum ProximaNovaTextStyle implements TextStyle {
	NORMAL("normal", "proximanova/ProximaNova-Regular.otf"),
	LIGHT("light", "proximanova/ProximaNova-Light.otf"),
	BOLD("bold", "proximanova/ProximaNova-Bold.otf"),
	ITALIC("italic", "proximanova/ProximaNovaRegularItalic.otf"),
	BLACK("black", "proximanova/ProximaNova-Black.otf"),
	BOLD_ITALIC("boldItalic", "proximanova/ProximaNova-BoldIt.otf"),
	EXTRA_BOLD("extraBold", "proximanova/ProximaNova-Extrabold.otf"),
	LIGHT_ITALIC("lightItalic","proximanova/ProximaNova-LightItalic.otf"),
	SEMI_BOLD("semiBold", "proximanova/ProximaNova-Semibold.otf"),
	SEMI_BOLD_ITALIC("semiBoldItalic", "proximanova/ProximaNova-SemiboldItalic.otf");
	

	/**
	 * Both fields are set once by the constructor and only read through the getters.
	 */
	private String mName;

	private String mFontName;

	private ProximaNovaTextStyle(String name, String fontName) {
		mName = name;
		mFontName = fontName;
	}

	public String getFontName() {
		return mFontName;
	}

	public String getName() {
		return mName;
	}
}
