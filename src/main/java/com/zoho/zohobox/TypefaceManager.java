package com.zoho.zohobox;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Knows the text styles offered by the registered extractors and loads each style's font from the
 * assets once.
 */
public class TypefaceManager {

	private static final List<TextStyleExtractor> textStyleExtractors = new ArrayList<TextStyleExtractor>();
	private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	public static synchronized void addTextStyleExtractor(TextStyleExtractor textStyleExtractor) {
		if (!textStyleExtractors.contains(textStyleExtractor)) {
			textStyleExtractors.add(textStyleExtractor);
		}
	}

	/** The first registered style of this name, or null. */
	public static synchronized TextStyle getTextStyle(String name) {
		for (TextStyleExtractor textStyleExtractor : textStyleExtractors) {
			TextStyle textStyle = textStyleExtractor.getTextStyle(name);
			if (textStyle != null) {
				return textStyle;
			}
		}
		return null;
	}

	/**
	 * The registered style for a typeface's bold and italic flags (as set by android:textStyle):
	 * "boldItalic", "bold", "italic" or "normal"; null when none is registered.
	 */
	public static TextStyle getTextStyle(Typeface typeface) {
		int style = typeface == null ? Typeface.NORMAL : typeface.getStyle();
		if (style == Typeface.BOLD_ITALIC) {
			return getTextStyle("boldItalic");
		} else if (style == Typeface.BOLD) {
			return getTextStyle("bold");
		} else if (style == Typeface.ITALIC) {
			return getTextStyle("italic");
		}
		return getTextStyle("normal");
	}

	public static synchronized Typeface getTypeface(Context context, TextStyle textStyle) {
		Typeface typeface = typefaces.get(textStyle.getFontName());
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), textStyle.getFontName());
			typefaces.put(textStyle.getFontName(), typeface);
		}
		return typeface;
	}
}
