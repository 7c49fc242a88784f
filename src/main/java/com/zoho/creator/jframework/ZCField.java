/*
 * Holds a form field's metadata and its live value; package code sets most flags directly, because
 * they are package-private fields. Each field starts with empty current and previous values bound
 * to itself. For a subform field, setSubForm links the subform and this field both ways, and the
 * entries are kept in an ordered list. getSubForm(entry) loads one entry's values into the
 * subform's fields, so the same subform object serves every entry in turn.
 */
package com.zoho.creator.jframework;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of a form: its type and flags, its current value (and the value before the last edit),
 * the parts of a name or address field, the options of lookups, images and scanned input, and
 * for a subform field the subform and its entries.
 */
public class ZCField {

	private String fieldName;
	private FieldType type;
	private String displayName;
	/**
	 * null until ZCForm.addField attaches the field to its form.
	 */
	private ZCForm baseForm = null;

	/**
	 * The current value; getSubForm(entry) replaces it with the entry's own value object.
	 */
	private ZCRecordValue recordValue;
	/**
	 * Starts as an empty value bound to this field, like recordValue.
	 */
	private ZCRecordValue previousRecordValue;

	boolean isRequired = false;
	boolean isUnique = false;
	private boolean isHidden = false;
	boolean isDisabled = false;
	boolean isLookup = false;
	boolean hasFilterApplied = false;
	int selectchoices = 0;
	String currencyType = "";
	int maxChar = 0;
	int maxDecimalCharLength = 0;
	String defaultCountry = "";
	List<String> allowedCountries = new ArrayList<String>();
	/**
	 * Kept as a string, "0" until package code sets it.
	 */
	String lastMetaModifiedTime = "0";
	boolean isRebuildRequired = false;

	String prefixDisplayName = "";
	String firstNameDisplayName = "";
	String lastNameDisplayName = "";
	String suffixDisplayName = "";
	boolean isPrefix = false;
	boolean isFirstName = false;
	boolean isLastName = false;
	boolean isSuffix = false;

	String addressLine1DisplayName = "";
	String addressLine2DisplayName = "";
	String districtCityDisplayName = "";
	String stateProvinceDisplayName = "";
	String postalCodeDisplayName = "";
	String countryDisplayName = "";
	boolean isAddressLine1 = false;
	boolean isAddressLine2 = false;
	boolean isDistrictCity = false;
	boolean isStateProvince = false;
	boolean isPostalCode = false;
	boolean isCountry = false;
	boolean isMapEnabled = false;

	boolean isAnnotate = false;
	private int annotationType = 0;
	int imageType = 0;
	boolean isPresetImage = false;
	int duration = 0;
	/**
	 * Each field gets its own ZCUserInput at creation.
	 */
	ZCUserInput zcUserInput = new ZCUserInput();

	ExternalField externalFieldType = null;
	String moduleType = "";

	Rule fieldRule = null;
	boolean isConditionField = false;
	boolean isOnUserInputExists = false;

	private ZCForm subForm = null;
	private List<ZCRecord> subFormEntries = new ArrayList<ZCRecord>();
	/**
	 * Stays -1 until setSubFormEntryPosition is called.
	 */
	private int subFormEntryPosition = -1;
	/**
	 * The total row limit of the subform; getMaximumRows treats any negative value as no limit.
	 */
	int maximumRows = -1;
	boolean isOnDeleteRowExists = false;
	String linkedViewLinkName = "";

	/**
	 * A rule on this field's value: when the condition holds, the "then" fields are shown (or
	 * enabled) and the "else" fields hidden (or disabled); when it does not, the other way round.
	 */
	static class Rule {
		int operator;
		String value;
		String action;
		List<String> fieldNames = new ArrayList<String>();
	}

	public ZCField(String fieldName, FieldType type, String displayName) {
		this.fieldName = fieldName;
		this.type = type;
		this.displayName = displayName;
		// Both values start empty and bound to this field, so the getters return a value before
		// any data is loaded.
		this.recordValue = new ZCRecordValue(this, "");
		this.previousRecordValue = new ZCRecordValue(this, "");
	}

	public String getFieldName() {
		return fieldName;
	}

	public FieldType getType() {
		return type;
	}

	public String getDisplayName() {
		return displayName;
	}

	public ZCForm getBaseForm() {
		return baseForm;
	}

	void setBaseForm(ZCForm baseForm) {
		this.baseForm = baseForm;
	}

	public ZCRecordValue getRecordValue() {
		return recordValue;
	}

	void setRecordValue(ZCRecordValue recordValue) {
		this.recordValue = recordValue;
	}

	public ZCRecordValue getPreviousRecordValue() {
		return previousRecordValue;
	}

	public boolean isRequired() {
		return isRequired;
	}

	public boolean isUnique() {
		return isUnique;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public boolean isDisabled() {
		return isDisabled;
	}

	public boolean isLookup() {
		return isLookup;
	}

	public boolean hasFilterApplied() {
		return hasFilterApplied;
	}

	public int getSelectchoices() {
		return selectchoices;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	/**
	 * Most characters the value may have; 0 for no limit.
	 */
	public int getMaxChar() {
		return maxChar;
	}

	/**
	 * Most digits after the decimal point.
	 */
	public int getMaxDecimalCharLength() {
		return maxDecimalCharLength;
	}

	public String getDefaultCountry() {
		return defaultCountry;
	}

	public List<String> getAllowedCountries() {
		return allowedCountries;
	}

	public String getLastMetaModifiedTime() {
		return lastMetaModifiedTime;
	}

	public boolean isRebuildRequired() {
		return isRebuildRequired;
	}

	public boolean isOnUserInputExists() {
		return isOnUserInputExists;
	}

	public void setRebuildRequired(boolean isRebuildRequired) {
		this.isRebuildRequired = isRebuildRequired;
	}

	public String getPrefixDisplayName() {
		return prefixDisplayName;
	}

	public String getFirstNameDisplayName() {
		return firstNameDisplayName;
	}

	public String getLastNameDisplayName() {
		return lastNameDisplayName;
	}

	public String getSuffixDisplayName() {
		return suffixDisplayName;
	}

	public boolean isPrefix() {
		return isPrefix;
	}

	public boolean isFirstName() {
		return isFirstName;
	}

	public boolean isLastName() {
		return isLastName;
	}

	public boolean isSuffix() {
		return isSuffix;
	}

	public String getAddressLine1DisplayName() {
		return addressLine1DisplayName;
	}

	public String getAddressLine2DisplayName() {
		return addressLine2DisplayName;
	}

	public String getDistrictCityDisplayName() {
		return districtCityDisplayName;
	}

	public String getStateProvinceDisplayName() {
		return stateProvinceDisplayName;
	}

	public String getPostalCodeDisplayName() {
		return postalCodeDisplayName;
	}

	public String getCountryDisplayName() {
		return countryDisplayName;
	}

	public boolean isAddressLine1() {
		return isAddressLine1;
	}

	public boolean isAddressLine2() {
		return isAddressLine2;
	}

	public boolean isDistrictCity() {
		return isDistrictCity;
	}

	public boolean isStateProvince() {
		return isStateProvince;
	}

	public boolean isPostalCode() {
		return isPostalCode;
	}

	public boolean isCountry() {
		return isCountry;
	}

	public boolean isMapEnabled() {
		return isMapEnabled;
	}

	public boolean isAnnotate() {
		return isAnnotate;
	}

	public int getAnnotationType() {
		return annotationType;
	}

	public void setAnnotationType(int annotationType) {
		this.annotationType = annotationType;
	}

	public int getImageType() {
		return imageType;
	}

	public boolean isPresetImage() {
		return isPresetImage;
	}

	public int getDuration() {
		return duration;
	}

	public ZCUserInput getZCUserInput() {
		return zcUserInput;
	}

	public ExternalField getExternalFieldType() {
		return externalFieldType;
	}

	public String getModuleType() {
		return moduleType;
	}

	/**
	 * Returns the package-private Rule typed as Object, so code outside the package can test it
	 * for null but cannot read its parts.
	 */
	public Object getFieldRule() {
		return fieldRule;
	}

	public boolean isConditionField() {
		return isConditionField;
	}

	public ZCForm getSubForm() {
		return subForm;
	}

	void setSubForm(ZCForm subForm) {
		this.subForm = subForm;
		// Links the subform back to the field that holds it; subForm must not be null here.
		subForm.setBaseSubFormField(this);
	}

	/**
	 * The subform with the values of this entry put into its fields, for editing the entry.
	 */
	public ZCForm getSubForm(ZCRecord entry) {
		// The subform's fields are shared by all entries, so each field is rebound to this entry's
		// value, and the last entry's values stay in that entry's record. setSubForm must have
		// been called first.
		for (ZCField field : subForm.getFields()) {
			ZCRecordValue value = entry.getRecordValue(field.getFieldName());
			// A field with no value in the entry gets an empty one, which is added to the entry so
			// later edits through the field land in that entry.
			if (value == null) {
				value = new ZCRecordValue(field, "");
				entry.addValue(value);
			}
			field.setRecordValue(value);
		}
		return subForm;
	}

	/**
	 * Adds an entry with an empty value for each subform field, and returns it.
	 */
	public ZCRecord addAndGetNewSubFormEntry() {
		List<ZCRecordValue> values = new ArrayList<ZCRecordValue>();
		for (ZCField field : subForm.getFields()) {
			values.add(new ZCRecordValue(field, ""));
		}
		// Built with id -1 and appended last, so its position is the list size before the add.
		ZCRecord entry = new ZCRecord(-1, values);
		subFormEntries.add(entry);
		return entry;
	}

	void addSubFormEntry(ZCRecord entry) {
		subFormEntries.add(entry);
	}

	public int getSubFormEntriesSize() {
		return subFormEntries.size();
	}

	public ZCRecord getSubFormEntry(int position) {
		// A position out of range throws IndexOutOfBoundsException, as List.get does.
		return subFormEntries.get(position);
	}

	public void removeSubFormEntry(int position) {
		// Later entries shift down by one, so any positions held for them change.
		subFormEntries.remove(position);
	}

	public void setSubFormEntryPosition(int subFormEntryPosition) {
		this.subFormEntryPosition = subFormEntryPosition;
	}

	List<ZCRecord> getSubFormEntries() {
		return subFormEntries;
	}

	/**
	 * How many more subform rows may be added; 0 means no more, -1 no limit.
	 */
	public int getMaximumRows() {
		// Any negative limit is reported as -1.
		if (maximumRows < 0) {
			return -1;
		}
		// Example: a limit of 5 with 3 entries leaves 2; with 6 entries the difference is -1,
		// which max clamps to 0.
		return Math.max(0, maximumRows - subFormEntries.size());
	}

	public boolean isOnDeleteRowExists() {
		return isOnDeleteRowExists;
	}

	/**
	 * The report that shows a record's rows of this subform; empty when there is none.
	 */
	public String getLinkedViewLinkName() {
		return linkedViewLinkName;
	}

	@Override
	public String toString() {
		return fieldName + " (" + type + ")";
	}
}
