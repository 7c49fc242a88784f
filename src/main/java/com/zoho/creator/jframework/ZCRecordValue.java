/*
 * Holds one field's value as raw text, an optional server display text, the selected choice or
 * choices, and the parts and style that some field types or views need. getDisplayValue derives
 * the shown text from these in a fixed order, and the choice setters clear the server text so that
 * a new selection shows. The offered choices are paged: reloadChoices empties the list and resets
 * the end flag, then loadMoreChoices appends one page per call. It uses the current list size as
 * the offset for the server, or the stored lookup table when offline. The name, address, phone,
 * file and annotation parts are plain holders that callers fill.
 */
package com.zoho.creator.jframework;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The value of one field in a record or in a form being filled in. Choice fields keep the
 * selected choice(s) and the list of choices offered, which lookups load page by page; name,
 * address and file fields keep their parts; a view may style the value.
 */
public class ZCRecordValue {

	/**
	 * Key of the "other" choice a field offers when it allows a value outside its choices.
	 */
	public static String allowOtherChoiceKey = "-otherchoice-";

	/**
	 * Page size for lookup choices: loadMoreChoices asks for this many and treats any shorter page
	 * as the last one.
	 */
	static final int CHOICES_PAGE_SIZE = 50;

	/**
	 * Field this value belongs to; loadMoreChoices passes it to the server call and reads its base
	 * form offline, and toString prints its name.
	 */
	private ZCField field;
	private String value = "";
	/**
	 * Text the server sent for display; while it is non-null it overrides every other source in
	 * getDisplayValue.
	 */
	private String displayValue = null;

	/**
	 * Single selected choice; setChoiceValue also copies its key into value.
	 */
	private ZCChoice choiceValue = null;
	/**
	 * Selected choices of a multi-choice field, joined for display when no single choice is set.
	 */
	private List<ZCChoice> choiceValues = new ArrayList<ZCChoice>();
	/**
	 * Choices loaded so far; its size is the offset of the next page request.
	 */
	private List<ZCChoice> choices = new ArrayList<ZCChoice>();
	private boolean isLastReachedForChoices = false;
	/**
	 * Filter passed to the server lookup call; the offline branch of loadMoreChoices does not read
	 * it.
	 */
	private String searchString = null;
	private boolean isLookupLoadingStarted = false;
	private boolean isAllowotherchoice = false;
	private String otherChoiceValue = null;

	private String prefixValue = "";
	private String firstNameValue = "";
	private String lastNameValue = "";
	private String suffixValue = "";

	private String addressLine1Value = "";
	private String addressLine2Value = "";
	private String districtCityValue = "";
	private String stateProvinceValue = "";
	private String postalCodeValue = "";
	private String countryValue = "";

	private String urlValue = "";
	private String selectedRegionCode = null;
	private String dialCode = null;

	private String fileName = null;
	private String filePath = null;
	private Bitmap fileValue = null;
	private String fileValueId = null;
	private boolean isFileUploaded = false;
	private boolean isFileUploadImageType = false;
	private String annotateJson = null;
	private String timeStamp = null;

	/** "#00000000" (transparent, parses to 0) when the value has no background; the lists parse it as it is. */
	private String bgColor = NO_BG_COLOR;
	/**
	 * Transparent fill, used both as the initial bgColor and in place of a null colour in
	 * setStyle, so getBgColor never returns null.
	 */
	static final String NO_BG_COLOR = "#00000000";
	private String textColor = null;
	private String fontSize = null;
	private boolean isBold = false;
	private boolean isItalic = false;
	private boolean isUnderLine = false;
	private boolean isLineThrough = false;
	private boolean isTextColorApplied = false;

	public ZCRecordValue(ZCField field, String value) {
		this.field = field;
		this.value = value;
	}

	public ZCField getField() {
		return field;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * The value as shown: the one the server sent, else the selected choice value(s) joined with
	 * ", ", else the value.
	 */
	public String getDisplayValue() {
		// Order of sources: the server display text, then the single choice, then the joined
		// choices, then the raw value.
		if (displayValue != null) {
			return displayValue;
		}
		if (choiceValue != null) {
			return choiceValue.getValue();
		}
		// Example: choices valued "Red" and "Blue" give "Red, Blue", because the separator goes
		// before every item but the first.
		if (choiceValues.size() > 0) {
			StringBuilder builder = new StringBuilder();
			for (ZCChoice choice : choiceValues) {
				if (builder.length() > 0) {
					builder.append(", ");
				}
				builder.append(choice.getValue());
			}
			return builder.toString();
		}
		// This can be null if the constructor or setValue was given null.
		return value;
	}

	void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	public ZCChoice getChoiceValue() {
		return choiceValue;
	}

	public void setChoiceValue(ZCChoice choiceValue) {
		this.choiceValue = choiceValue;
		// Cleared so that the display follows the new selection rather than older server text.
		this.displayValue = null;
		// A null choice empties value to "" instead of leaving the previous key.
		this.value = choiceValue == null ? "" : choiceValue.getKey();
	}

	public List<ZCChoice> getChoiceValues() {
		return choiceValues;
	}

	public void setChoiceValues(List<ZCChoice> choiceValues) {
		this.choiceValues = choiceValues;
		// Only the display is reset; value keeps whatever it held, unlike in setChoiceValue.
		this.displayValue = null;
	}

	public List<ZCChoice> getChoices() {
		return choices;
	}

	void setChoices(List<ZCChoice> choices) {
		this.choices = choices;
	}

	public boolean isLastReachedForChoices() {
		return isLastReachedForChoices;
	}

	void setLastReachedForChoices(boolean isLastReachedForChoices) {
		this.isLastReachedForChoices = isLastReachedForChoices;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public boolean isLookupLoadingStarted() {
		return isLookupLoadingStarted;
	}

	public void setLookupLoadingStarted(boolean isLookupLoadingStarted) {
		this.isLookupLoadingStarted = isLookupLoadingStarted;
	}

	public boolean isAllowotherchoice() {
		return isAllowotherchoice;
	}

	void setAllowotherchoice(boolean isAllowotherchoice) {
		this.isAllowotherchoice = isAllowotherchoice;
	}

	public String getOtherChoiceValue() {
		return otherChoiceValue;
	}

	public void setOtherChoiceValue(String otherChoiceValue) {
		this.otherChoiceValue = otherChoiceValue;
	}

	/**
	 * Loads the first page of choices again, filtered by the search string when one is set: from
	 * the server, or offline from the stored lookup table.
	 */
	public void reloadChoices(boolean isNetworkAvailable) throws ZCException {
		// A fresh list rather than a clear, so a list obtained earlier from getChoices keeps its
		// old items.
		choices = new ArrayList<ZCChoice>();
		// Reset together with the list, so the flag reflects only the pages of this reload.
		isLastReachedForChoices = false;
		loadMoreChoices(isNetworkAvailable);
	}

	/**
	 * Appends the next page of choices; the last page sets isLastReachedForChoices.
	 */
	public void loadMoreChoices(boolean isNetworkAvailable) throws ZCException {
		List<ZCChoice> page;
		if (isNetworkAvailable) {
			// The offset is the number of choices held, for example 50 after one full page, passed
			// as the start index together with the page size.
			page = ZOHOCreator.loadLookupChoices(field, searchString, choices.size(), CHOICES_PAGE_SIZE);
		} else {
			page = new ArrayList<ZCChoice>();
			ZCRecordsDBHelper helper = ZOHOCreator.getRecordDBHelper();
			// Without a helper or a base form the offline page stays empty, and the length check
			// below then ends the list.
			if (helper != null && field.getBaseForm() != null) {
				// Rows are read with choice key 0 and fetched by Integer key 0 to size-1, so the
				// map must be keyed that way; each row's LOOKUP_KEY and LOOKUP_VALUE become one
				// choice.
				HashMap<Integer, HashMap<String, String>> rows = helper.readValueFromLookUpTable(field.getBaseForm(), field, 0);
				for (int i = 0; i < rows.size(); i++) {
					page.add(new ZCChoice(rows.get(i).get("LOOKUP_KEY"), rows.get(i).get("LOOKUP_VALUE")));
				}
			}
		}
		choices.addAll(page);
		// Example: a page of 37 marks the end, but a page of exactly 50 does not, so one more call
		// is needed, and it may return nothing.
		isLastReachedForChoices = page.size() < CHOICES_PAGE_SIZE;
		// The "Other" choice is appended only once the end is reached, so it stays after every
		// loaded page.
		if (isLastReachedForChoices && isAllowotherchoice) {
			// The "Other" choice ends the list, as XMLParser adds it to a field's own choices.
			choices.add(new ZCChoice(allowOtherChoiceKey, "Other"));
		}
	}

	public String getPrefixValue() {
		return prefixValue;
	}

	public String getFirstNameValue() {
		return firstNameValue;
	}

	public String getLastNameValue() {
		return lastNameValue;
	}

	public String getSuffixValue() {
		return suffixValue;
	}

	public void setPrefixValue(String prefixValue) {
		this.prefixValue = prefixValue;
	}

	public void setFirstNameValue(String firstNameValue) {
		this.firstNameValue = firstNameValue;
	}

	public void setLastNameValue(String lastNameValue) {
		this.lastNameValue = lastNameValue;
	}

	public void setSuffixValue(String suffixValue) {
		this.suffixValue = suffixValue;
	}

	/**
	 * Sets all four name parts in one call, for code in this package.
	 */
	void setNameValues(String prefixValue, String firstNameValue, String lastNameValue, String suffixValue) {
		this.prefixValue = prefixValue;
		this.firstNameValue = firstNameValue;
		this.lastNameValue = lastNameValue;
		this.suffixValue = suffixValue;
	}

	public String getAddressLine1Value() {
		return addressLine1Value;
	}

	public String getAddressLine2Value() {
		return addressLine2Value;
	}

	public String getDistrictCityValue() {
		return districtCityValue;
	}

	public String getStateProvinceValue() {
		return stateProvinceValue;
	}

	public String getPostalCodeValue() {
		return postalCodeValue;
	}

	public String getCountryValue() {
		return countryValue;
	}

	public void setAddressLine1Value(String addressLine1Value) {
		this.addressLine1Value = addressLine1Value;
	}

	public void setAddressLine2Value(String addressLine2Value) {
		this.addressLine2Value = addressLine2Value;
	}

	public void setDistrictCityValue(String districtCityValue) {
		this.districtCityValue = districtCityValue;
	}

	public void setStateProvinceValue(String stateProvinceValue) {
		this.stateProvinceValue = stateProvinceValue;
	}

	public void setPostalCodeValue(String postalCodeValue) {
		this.postalCodeValue = postalCodeValue;
	}

	public void setCountryValue(String countryValue) {
		this.countryValue = countryValue;
	}

	/**
	 * Sets all six address parts in one call, for code in this package.
	 */
	void setAddressValues(String addressLine1Value, String addressLine2Value, String districtCityValue,
			String stateProvinceValue, String postalCodeValue, String countryValue) {
		this.addressLine1Value = addressLine1Value;
		this.addressLine2Value = addressLine2Value;
		this.districtCityValue = districtCityValue;
		this.stateProvinceValue = stateProvinceValue;
		this.postalCodeValue = postalCodeValue;
		this.countryValue = countryValue;
	}

	public String getUrlValue() {
		return urlValue;
	}

	public void setUrlValue(String urlValue) {
		this.urlValue = urlValue;
	}

	public String getselectedRegionCode() {
		return selectedRegionCode;
	}

	public void setselectedRegionCode(String selectedRegionCode) {
		this.selectedRegionCode = selectedRegionCode;
	}

	String getDialCode() {
		return dialCode;
	}

	public void setDialCode(String dialCode) {
		this.dialCode = dialCode;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public Bitmap getFileValue() {
		return fileValue;
	}

	public void setFileValue(Bitmap fileValue) {
		this.fileValue = fileValue;
	}

	String getFileValueId() {
		return fileValueId;
	}

	public void setFileValueId(String fileValueId) {
		this.fileValueId = fileValueId;
	}

	boolean isFileUploaded() {
		return isFileUploaded;
	}

	public void setFileUploaded(boolean isFileUploaded) {
		this.isFileUploaded = isFileUploaded;
	}

	public boolean isFileUploadImageType() {
		return isFileUploadImageType;
	}

	public void setFileUploadImageType(boolean isFileUploadImageType) {
		this.isFileUploadImageType = isFileUploadImageType;
	}

	/**
	 * Keeps the annotation drawn over an image (as JSON) and the time it was made.
	 */
	public void setAnnotateJson(String annotateJson, String timeStamp) {
		this.annotateJson = annotateJson;
		this.timeStamp = timeStamp;
	}

	public String getAnnotateJson() {
		return annotateJson;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getBgColor() {
		return bgColor;
	}

	public String getTextColor() {
		return textColor;
	}

	public String getFontSize() {
		return fontSize;
	}

	public boolean isBold() {
		return isBold;
	}

	public boolean isItalic() {
		return isItalic;
	}

	public boolean isUnderLine() {
		return isUnderLine;
	}

	public boolean isLineThrough() {
		return isLineThrough;
	}

	public boolean isTextColorApplied() {
		return isTextColorApplied;
	}

	/**
	 * Style a view gives the value: colours as "#rrggbb" (null for none), size, and text
	 * decorations.
	 */
	void setStyle(String bgColor, String textColor, String fontSize, boolean isBold, boolean isItalic,
			boolean isUnderLine, boolean isLineThrough) {
		// A null background falls back to NO_BG_COLOR; an empty string is kept as it is.
		this.bgColor = bgColor != null ? bgColor : NO_BG_COLOR;
		this.textColor = textColor;
		// True only for a non-empty colour, so both null and "" count as no colour applied.
		this.isTextColorApplied = textColor != null && textColor.length() > 0;
		this.fontSize = fontSize;
		this.isBold = isBold;
		this.isItalic = isItalic;
		this.isUnderLine = isUnderLine;
		this.isLineThrough = isLineThrough;
	}

	@Override
	public String toString() {
		// Prints the field name, "=" and the display value; with no field the name part is empty,
		// as in "=abc".
		return (field == null ? "" : field.getFieldName()) + "=" + getDisplayValue();
	}
}
