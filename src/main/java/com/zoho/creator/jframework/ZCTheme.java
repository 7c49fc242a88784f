/*
 * Resolves each theme property by looking first in a process-wide map of overrides and then in a
 * fixed map of defaults, and hands the result out as a string, an int, a float or a boolean.
 * Overrides arrive through setProperty, which accepts only names that have a default, and reset
 * empties them so the next application's theme starts from the defaults. Because both maps are
 * static, every caller sees the same theme. The numeric getters parse the stored string on each
 * call rather than caching the number.
 */
package com.zoho.creator.jframework;

import java.util.HashMap;
import java.util.Map;

/**
 * Look of the running application: colours, sizes and layout codes. Each property has a default
 * and can be set from the application's theme sent with its sections. Most colours are
 * "#rrggbb"; the form field and button colours are "rrggbb" (the app adds the "#"); a colour
 * given as "theme" stands for the application's own theme colour.
 */
public class ZCTheme {

	/**
	 * Every property name the theme knows, with its default as a string; setProperty uses its keys
	 * as the list of accepted names, so a new property needs an entry here before any theme can
	 * set it.
	 */
	private static final Map<String, String> DEFAULTS = new HashMap<String, String>();
	/**
	 * Overrides for the current application, keyed like DEFAULTS; an absent key means the default
	 * applies, and nothing here is ever copied into DEFAULTS.
	 */
	private static final Map<String, String> values = new HashMap<String, String>();
	static {
		// Read as an int by getLayoutType; the only property that also has a public setter,
		// setLayoutType.
		DEFAULTS.put("layoutType", "1");
		DEFAULTS.put("titleTextColor", "#ffffff");
		// A default of "theme" comes back from the getter as that literal word, so the caller has
		// to put the application colour in its place.
		DEFAULTS.put("menuIconColor", "theme");
		DEFAULTS.put("bulkActionScreenSelectionColor", "theme");

		DEFAULTS.put("bottomBarBackgroundColor", "#ffffff");
		DEFAULTS.put("bottomBarDividerWidth", "0");
		// Sizes are stored as strings and parsed on each read, so "56" comes back as the int 56
		// from getBottomBarHeight.
		DEFAULTS.put("bottomBarHeight", "56");
		DEFAULTS.put("bottomBarIconColor", "#757575");
		DEFAULTS.put("bottomBarSelectedBackgroundColor", "#ffffff");
		DEFAULTS.put("bottomBarSelectedIconColor", "theme");
		DEFAULTS.put("bottomBarSelectedTextColor", "theme");
		DEFAULTS.put("bottomBarSeparatorBackgroundColor", "#dddddd");
		DEFAULTS.put("bottomBarTextColor", "#757575");
		DEFAULTS.put("bottomBarTextSize", "12");
		DEFAULTS.put("noOfItemsInBottomBar", "4");
		DEFAULTS.put("positionOfTextWithRespectToIconInBottomBar", "2");
		DEFAULTS.put("widthOfSepatatorAboveBottombar", "1");

		DEFAULTS.put("calendarFreeScrollViewBackgroundColor", "#ffffff");
		DEFAULTS.put("calendarFreeScrollViewSelectionBackgroundColor", "theme");
		DEFAULTS.put("calendarMonthViewTodaySelectionColor", "theme");
		DEFAULTS.put("calendarRecordListingWidthBetweenTitlebarToListview", "0");

		DEFAULTS.put("componentIconColor", "theme");
		DEFAULTS.put("componentIconWidth", "40");
		DEFAULTS.put("componentTextColor", "theme");
		DEFAULTS.put("componentTextSize", "14");

		// The form field colours here and the reset and submit button colours below are kept
		// without a leading "#", matching what setProperty strips from incoming values for those
		// four names.
		DEFAULTS.put("fieldNameColor", "555555");
		DEFAULTS.put("fieldNameSize", "14");
		DEFAULTS.put("fieldValueColor", "222222");
		DEFAULTS.put("fieldValueSize", "16");
		DEFAULTS.put("formCardLeftMargin", "0");
		DEFAULTS.put("formCardRightMargin", "0");

		DEFAULTS.put("filterGroupScreenCheckBoxPosition", "1");
		DEFAULTS.put("filterGroupScreenDividerLeftPadding", "16");
		// Stored as text; the getter parses it with Boolean.parseBoolean.
		DEFAULTS.put("filterGroupScreenGroupByScreenIsDividerRequired", "true");

		DEFAULTS.put("recordListingBackgroundColor", "#eeeeee");
		DEFAULTS.put("recordListingCardBackgroundColor", "#ffffff");
		DEFAULTS.put("recordListingCardsShadowWidth", "0");
		DEFAULTS.put("recordListingCellBorderColor", "#dddddd");
		DEFAULTS.put("recordListingCellPaddingBottom", "8");
		DEFAULTS.put("recordListingCellPaddingLeft", "16");
		DEFAULTS.put("recordListingCellPaddingRight", "16");
		DEFAULTS.put("recordListingCellPaddingTop", "8");
		DEFAULTS.put("recordListingDividerColor", "#dddddd");
		DEFAULTS.put("recordListingDividerLeftPadding", "16");
		DEFAULTS.put("recordListingGroupHeaderBottomPadding", "4");
		DEFAULTS.put("recordListingGroupHeaderTextColor", "#757575");
		DEFAULTS.put("recordListingGroupHeaderTextSize", "14");
		DEFAULTS.put("recordListingGroupHeaderTopPadding", "8");
		DEFAULTS.put("recordListingHeaderNotificationTextBackgroundColor", "theme");
		DEFAULTS.put("recordListingHeaderNotificationTextColor", "#ffffff");
		DEFAULTS.put("recordListingMenuItemBackgroundColor", "theme");
		DEFAULTS.put("recordListingMenuItemDividerColor", "#ffffff");
		DEFAULTS.put("recordListingMenuItemTextColor", "#ffffff");
		DEFAULTS.put("recordListingWidthBetweenTitlebarToListview", "0");

		DEFAULTS.put("resetButtonBorderWidth", "1");
		DEFAULTS.put("resetButtonColor", "757575");
		DEFAULTS.put("resetButtonCornerRadius", "4");
		DEFAULTS.put("resetButtonTextSize", "16");
		DEFAULTS.put("submitButtonBorderWidth", "0");
		DEFAULTS.put("submitButtonColor", "1e88e5");
		DEFAULTS.put("submitButtonCornerRadius", "4");
		DEFAULTS.put("submitButtonTextSize", "16");

		DEFAULTS.put("sectionListingBackgroundColor", "#eeeeee");
		DEFAULTS.put("sectionListingCardsShadowWidth", "0");
		DEFAULTS.put("sectionListingWidthBetweenTitlebarToListview", "0");
	}

	/**
	 * Override first, then default; a name in neither map gives null.
	 */
	private static String get(String name) {
		String value = values.get(name);
		return value == null ? DEFAULTS.get(name) : value;
	}

	/**
	 * Parses as a float and truncates toward zero, so a theme value of "56.7" gives 56 and "-0.5"
	 * gives 0; text that is not a number throws NumberFormatException, which no getter catches.
	 */
	private static int getInt(String name) {
		return (int) Float.parseFloat(get(name));
	}

	/**
	 * Same parse as getInt without the truncation, so "14.5" stays 14.5.
	 */
	private static float getFloat(String name) {
		return Float.parseFloat(get(name));
	}

	/**
	 * Sets one property of the theme; a name the theme does not have is ignored.
	 */
	static void setProperty(String name, String value) {
		// Unknown names and null values are dropped without notice, so a theme carrying extra keys
		// cannot add properties.
		if (DEFAULTS.containsKey(name) && value != null) {
			// The app adds the "#" to these itself.
			if (value.startsWith("#") && (name.equals("fieldNameColor") || name.equals("fieldValueColor")
					|| name.equals("submitButtonColor") || name.equals("resetButtonColor"))) {
				// Strips one leading "#" only for the four bare colours, so "#1e88e5" for
				// submitButtonColor is stored as "1e88e5", while the same text for titleTextColor
				// keeps its "#".
				value = value.substring(1);
			}
			// A later call for the same name replaces the earlier value; nothing checks that the
			// value parses as the getter's type.
			values.put(name, value);
		}
	}

	/**
	 * Back to the defaults, before another application's theme is read.
	 */
	static void reset() {
		// Clears only the overrides, including a layout type set through setLayoutType; DEFAULTS
		// is untouched, so every getter falls back to its default afterwards.
		values.clear();
	}

	public static int getLayoutType() {
		// 1 unless the theme or setLayoutType stored another value; parsed through getInt, so
		// "2.0" is read as 2.
		return getInt("layoutType");
	}

	public static void setLayoutType(int layoutType) {
		// Writes the override directly, skipping setProperty's name check, and it stays until
		// reset clears it.
		values.put("layoutType", String.valueOf(layoutType));
	}

	public static String getTitleTextColor() {
		return get("titleTextColor");
	}

	public static String getMenuIconColor() {
		return get("menuIconColor");
	}

	public static String getBulkActionScreenSelectionColor() {
		return get("bulkActionScreenSelectionColor");
	}

	public static String getBottomBarBackgroundColor() {
		return get("bottomBarBackgroundColor");
	}

	public static int getBottomBarDividerWidth() {
		// The bottom bar widths, heights and text size are truncated to ints, unlike the float
		// sizes of the form and filter properties further down.
		return getInt("bottomBarDividerWidth");
	}

	public static int getBottomBarHeight() {
		return getInt("bottomBarHeight");
	}

	public static String getBottomBarIconColor() {
		return get("bottomBarIconColor");
	}

	public static String getBottomBarSelectedBackgroundColor() {
		return get("bottomBarSelectedBackgroundColor");
	}

	public static String getBottomBarSelectedIconColor() {
		return get("bottomBarSelectedIconColor");
	}

	public static String getBottomBarSelectedTextColor() {
		return get("bottomBarSelectedTextColor");
	}

	public static String getBottomBarSeparatorBackgroundColor() {
		return get("bottomBarSeparatorBackgroundColor");
	}

	public static String getBottomBarTextColor() {
		return get("bottomBarTextColor");
	}

	public static int getBottomBarTextSize() {
		return getInt("bottomBarTextSize");
	}

	public static int getNoOfItemsInBottomBar() {
		return getInt("noOfItemsInBottomBar");
	}

	public static int getPositionOfTextWithRespectToIconInBottomBar() {
		return getInt("positionOfTextWithRespectToIconInBottomBar");
	}

	public static int getWidthOfSepatatorAboveBottombar() {
		return getInt("widthOfSepatatorAboveBottombar");
	}

	public static String getCalendarFreeScrollViewBackgroundColor() {
		return get("calendarFreeScrollViewBackgroundColor");
	}

	public static String getCalendarFreeScrollViewSelectionBackgroundColor() {
		return get("calendarFreeScrollViewSelectionBackgroundColor");
	}

	public static String getCalendarMonthViewTodaySelectionColor() {
		return get("calendarMonthViewTodaySelectionColor");
	}

	public static int getCalendarRecordListingWidthBetweenTitlebarToListview() {
		return getInt("calendarRecordListingWidthBetweenTitlebarToListview");
	}

	public static String getComponentIconColor() {
		return get("componentIconColor");
	}

	public static int getComponentIconWidth() {
		return getInt("componentIconWidth");
	}

	public static String getComponentTextColor() {
		return get("componentTextColor");
	}

	public static float getComponentTextSize() {
		// Returned as a float, unlike the bottom bar text size, which is truncated to an int.
		return getFloat("componentTextSize");
	}

	public static String getFieldNameColor() {
		return get("fieldNameColor");
	}

	public static float getFieldNameSize() {
		return getFloat("fieldNameSize");
	}

	public static String getFieldValueColor() {
		return get("fieldValueColor");
	}

	public static float getFieldValueSize() {
		return getFloat("fieldValueSize");
	}

	public static int getFormCardLeftMargin() {
		return getInt("formCardLeftMargin");
	}

	public static int getFormCardRightMargin() {
		return getInt("formCardRightMargin");
	}

	public static int getFilterGroupScreenCheckBoxPosition() {
		return getInt("filterGroupScreenCheckBoxPosition");
	}

	public static float getFilterGroupScreenDividerLeftPadding() {
		return getFloat("filterGroupScreenDividerLeftPadding");
	}

	public static boolean isFilterGroupScreenGroupByScreenIsDividerRequired() {
		// Only "true", in any letter case, gives true; any other stored text, including "1" or
		// "yes", gives false.
		return Boolean.parseBoolean(get("filterGroupScreenGroupByScreenIsDividerRequired"));
	}

	public static String getRecordListingBackgroundColor() {
		return get("recordListingBackgroundColor");
	}

	public static String getRecordListingCardBackgroundColor() {
		return get("recordListingCardBackgroundColor");
	}

	public static int getRecordListingCardsShadowWidth() {
		return getInt("recordListingCardsShadowWidth");
	}

	public static String getRecordListingCellBorderColor() {
		return get("recordListingCellBorderColor");
	}

	public static int getRecordListingCellPaddingBottom() {
		return getInt("recordListingCellPaddingBottom");
	}

	public static int getRecordListingCellPaddingLeft() {
		return getInt("recordListingCellPaddingLeft");
	}

	public static int getRecordListingCellPaddingRight() {
		return getInt("recordListingCellPaddingRight");
	}

	public static int getRecordListingCellPaddingTop() {
		return getInt("recordListingCellPaddingTop");
	}

	public static String getRecordListingDividerColor() {
		return get("recordListingDividerColor");
	}

	public static float getRecordListingDividerLeftPadding() {
		return getFloat("recordListingDividerLeftPadding");
	}

	public static float getRecordListingGroupHeaderBottomPadding() {
		return getFloat("recordListingGroupHeaderBottomPadding");
	}

	public static String getRecordListingGroupHeaderTextColor() {
		return get("recordListingGroupHeaderTextColor");
	}

	public static float getRecordListingGroupHeaderTextSize() {
		return getFloat("recordListingGroupHeaderTextSize");
	}

	public static float getRecordListingGroupHeaderTopPadding() {
		return getFloat("recordListingGroupHeaderTopPadding");
	}

	public static String getRecordListingHeaderNotificationTextBackgroundColor() {
		return get("recordListingHeaderNotificationTextBackgroundColor");
	}

	public static String getRecordListingHeaderNotificationTextColor() {
		return get("recordListingHeaderNotificationTextColor");
	}

	public static String getRecordListingMenuItemBackgroundColor() {
		return get("recordListingMenuItemBackgroundColor");
	}

	public static String getRecordListingMenuItemDividerColor() {
		return get("recordListingMenuItemDividerColor");
	}

	public static String getRecordListingMenuItemTextColor() {
		return get("recordListingMenuItemTextColor");
	}

	public static int getRecordListingWidthBetweenTitlebarToListview() {
		return getInt("recordListingWidthBetweenTitlebarToListview");
	}

	public static float getResetButtonBorderWidth() {
		// The button border widths, corner radii and text sizes are all read as floats, so a value
		// such as "1.5" keeps its fraction.
		return getFloat("resetButtonBorderWidth");
	}

	public static String getResetButtonColor() {
		return get("resetButtonColor");
	}

	public static float getResetButtonCornerRadius() {
		return getFloat("resetButtonCornerRadius");
	}

	public static float getResetButtonTextSize() {
		return getFloat("resetButtonTextSize");
	}

	public static float getSubmitButtonBorderWidth() {
		return getFloat("submitButtonBorderWidth");
	}

	public static String getSubmitButtonColor() {
		// Comes back without a "#" both for the default and for a theme value that had one,
		// because setProperty strips it.
		return get("submitButtonColor");
	}

	public static float getSubmitButtonCornerRadius() {
		return getFloat("submitButtonCornerRadius");
	}

	public static float getSubmitButtonTextSize() {
		return getFloat("submitButtonTextSize");
	}

	public static String getSectionListingBackgroundColor() {
		return get("sectionListingBackgroundColor");
	}

	public static int getSectionListingCardsShadowWidth() {
		// With no theme value these give the defaults of 0 shadow width and 0 gap below the title
		// bar.
		return getInt("sectionListingCardsShadowWidth");
	}

	public static int getSectionListingWidthBetweenTitlebarToListview() {
		return getInt("sectionListingWidthBetweenTitlebarToListview");
	}
}
