package com.zoho.zohobox;

import com.zoho.creator.jframework.ZCChoice;
import com.zoho.creator.jframework.ZCField;

import java.util.List;

/**
 * What a form's field layouts and pickers call back on the form (FormFragment implements it).
 */
public interface ZCFormMethodsInterface {

	/**
	 * Keeps a copy of a choice field's current selection while a picker screen is open.
	 */
	public void setTempChoices(List<ZCChoice> choices);

	/**
	 * A field's value was changed by the user: runs the field's on-user-input script if it has one.
	 */
	public void checkAndCallOnUserInput(ZCField zcField);
}
