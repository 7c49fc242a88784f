package com.zoho.creator.jframework;

/**
 * Types of form fields and view columns. On the wire a type is its constant name.
 */
public enum FieldType {
	SINGLE_LINE,
	MULTI_LINE,
	EMAIL,
	EXTERNAL_LINK,
	URL,
	NUMBER,
	DECIMAL,
	CURRENCY,
	PERCENTAGE,
	FORMULA,
	RICH_TEXT,
	NOTES,
	NAME,
	ADDRESS,
	PHONE_NUMBER,
	DATE,
	DATE_TIME,
	DECISION_CHECK_BOX,
	DROPDOWN,
	RADIO,
	NEW_RADIO,
	NEW_PICKLIST,
	USERS,
	MULTISELECT,
	CHECKBOXES,
	EXTERNAL_FIELD,
	IMAGE,
	SIGNATURE,
	FILE_UPLOAD,
	AUDIO,
	VIDEO,
	SUB_FORM;

	/**
	 * The type named on the wire; an unknown name is read as a single line.
	 */
	static FieldType getFieldType(String name) {
		if (name != null) {
			for (FieldType type : values()) {
				if (type.name().equals(name)) {
					return type;
				}
			}
		}
		return SINGLE_LINE;
	}

	public static boolean isSingleChoiceField(FieldType type) {
		return type == DROPDOWN || type == RADIO || type == NEW_RADIO || type == NEW_PICKLIST || type == USERS;
	}

	public static boolean isMultiChoiceField(FieldType type) {
		return type == MULTISELECT || type == CHECKBOXES;
	}

	public static boolean isChoiceField(FieldType type) {
		return isSingleChoiceField(type) || isMultiChoiceField(type);
	}

	public static boolean isNumberField(FieldType type) {
		return type == NUMBER || type == DECIMAL || type == CURRENCY || type == PERCENTAGE;
	}

	public static boolean isPhotoField(FieldType type) {
		return type == IMAGE;
	}

	public static boolean isDateField(ZCColumn column) {
		return column.getType() == DATE || column.getType() == DATE_TIME;
	}

	/**
	 * Fields a bulk edit cannot set the same value into for many records: files and media,
	 * computed values, subforms and notes.
	 */
	public static boolean isBulkEditUNSupportedField(FieldType type) {
		return type == FORMULA || type == NOTES || type == SUB_FORM || type == IMAGE || type == SIGNATURE
				|| type == FILE_UPLOAD || type == AUDIO || type == VIDEO || type == EXTERNAL_FIELD;
	}
}
