package com.zoho.creator.jframework;

import java.util.ArrayList;
import java.util.List;

/**
 * A form: its fields and buttons, the message shown after a successful submit, the fields a bulk
 * edit sets, and for a subform the field of the main form that holds it.
 */
public class ZCForm {

	private String appOwner;
	private String appLinkName;
	private String componentName;
	private String componentLinkName;
	private List<ZCField> fields = new ArrayList<ZCField>();
	private List<ZCButton> buttons = new ArrayList<ZCButton>();
	private List<ZCField> bulkEditFields = new ArrayList<ZCField>();
	private String successMessage = "";
	private ZCField baseSubFormField = null;
	int formType = 1;
	long componentID = -1;

	public ZCForm(String appOwner, String appLinkName, String componentName, String componentLinkName) {
		this.appOwner = appOwner;
		this.appLinkName = appLinkName;
		this.componentName = componentName;
		this.componentLinkName = componentLinkName;
	}

	public String getAppOwner() {
		return appOwner;
	}

	public String getAppLinkName() {
		return appLinkName;
	}

	public String getComponentName() {
		return componentName;
	}

	public String getComponentLinkName() {
		return componentLinkName;
	}

	public List<ZCField> getFields() {
		return fields;
	}

	void addField(ZCField field) {
		field.setBaseForm(this);
		fields.add(field);
	}

	ZCField getField(String fieldName) {
		for (ZCField field : fields) {
			if (field.getFieldName().equals(fieldName)) {
				return field;
			}
		}
		return null;
	}

	public List<ZCButton> getButtons() {
		return buttons;
	}

	void addButton(ZCButton button) {
		buttons.add(button);
	}

	/**
	 * 1 for a plain form; 2 when its entries are collected on the device and sent later in a bulk
	 * submission.
	 */
	public int getFormType() {
		return formType;
	}

	public String getSuccessMessage() {
		return successMessage;
	}

	void setSuccessMessage(String successMessage) {
		this.successMessage = successMessage;
	}

	public ZCField getBaseSubFormField() {
		return baseSubFormField;
	}

	void setBaseSubFormField(ZCField baseSubFormField) {
		this.baseSubFormField = baseSubFormField;
	}

	public List<ZCField> getBulkEditFields() {
		return bulkEditFields;
	}

	public void addBulkEditField(ZCField field) {
		if (!bulkEditFields.contains(field)) {
			bulkEditFields.add(field);
		}
	}

	public void removeBulkEditField(ZCField field) {
		bulkEditFields.remove(field);
	}

	/**
	 * Sends the form's values: a new record, the edit of record recordId (formEntryType 3), or the
	 * bulk edit of the current bulk-edit records with the bulk-edit fields (formEntryType 4).
	 * Files picked on the device are uploaded first.
	 */
	public ZCResponse submitForm(ZCButton button, int formEntryType, long recordId) throws ZCException {
		return ZOHOCreator.submitForm(this, button, formEntryType, recordId);
	}

	/**
	 * Runs the field's on-user-input script on the server with the form's current values, and puts
	 * what the script sets into the fields (marking them to be built again).
	 */
	public void onUserInput(ZCField field) throws ZCException {
		ZOHOCreator.onUserInput(this, field);
	}

	/**
	 * Runs the subform's "on delete row" script on the server for the entry being removed; the
	 * values the script sets are put into this form's fields.
	 */
	public void onDeleteRowForSubForm(ZCField subFormField, long recordId, int position) throws ZCException {
		ZOHOCreator.onDeleteRow(this, subFormField, recordId, position);
	}
}
