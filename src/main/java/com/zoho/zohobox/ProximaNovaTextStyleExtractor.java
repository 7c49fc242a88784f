/*
 * Singleton TextStyleExtractor whose style set is every ProximaNovaTextStyle constant, returned as
 * a fresh values() array.
 */
package com.zoho.zohobox;

public class ProximaNovaTextStyleExtractor extends TextStyleExtractor {
	

	private static final ProximaNovaTextStyleExtractor INSTANCE = new ProximaNovaTextStyleExtractor();

	public static TextStyleExtractor getInstance() {
		return INSTANCE;
	}

	public TextStyle[] getTextStyles() {
		return ProximaNovaTextStyle.values();
	}

}
