package com.zoho.creator.jframework;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the XML answers of the server (a <response> element) into the model, and writes view
 * records into the offline store.
 */
public class XMLParser {

	// ---------------------------------------------------------------- element helpers

	static List<Element> children(Element parent, String tagName) {
		List<Element> toReturn = new ArrayList<Element>();
		if (parent == null) {
			return toReturn;
		}
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && (tagName == null || node.getNodeName().equals(tagName))) {
				toReturn.add((Element) node);
			}
		}
		return toReturn;
	}

	static Element child(Element parent, String tagName) {
		List<Element> list = children(parent, tagName);
		return list.size() > 0 ? list.get(0) : null;
	}

	static String attr(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : "";
	}

	static boolean attrBool(Element element, String name) {
		return Boolean.parseBoolean(attr(element, name));
	}

	static int attrInt(Element element, String name, int defaultValue) {
		String value = attr(element, name);
		if (value.length() == 0) {
			return defaultValue;
		}
		try {
			return (int) Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	static long attrLong(Element element, String name, long defaultValue) {
		String value = attr(element, name);
		if (value.length() == 0) {
			return defaultValue;
		}
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	static double attrDouble(Element element, String name) {
		String value = attr(element, name);
		if (value.length() == 0) {
			return 0;
		}
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- session and applications

	static ZOHOUser parseUser(Element user, String authToken) {
		List<String> emails = new ArrayList<String>();
		for (Element email : children(user, "email")) {
			emails.add(email.getTextContent());
		}
		return new ZOHOUser(authToken, attr(user, "loginName"), attr(user, "displayName"), emails);
	}

	static ZCApplication parseApplication(Element element) {
		long createdTime = attrLong(element, "createdTime", -1);
		String name = element.hasAttribute("appName") ? attr(element, "appName") : attr(element, "appDisplayName");
		ZCApplication application = new ZCApplication(attr(element, "appOwner"), name, attr(element, "appLinkName"),
				attrBool(element, "shared"), createdTime == -1 ? null : new Date(createdTime));
		application.setThemeColor(attrInt(element, "themeColor", 0));
		return application;
	}

	static List<ZCApplication> parseApplications(Element response) {
		List<ZCApplication> toReturn = new ArrayList<ZCApplication>();
		for (Element element : children(child(response, "applications"), "application")) {
			toReturn.add(parseApplication(element));
		}
		return toReturn;
	}

	static HashMap<String, String> parseAttributes(Element element) {
		HashMap<String, String> toReturn = new HashMap<String, String>();
		for (int i = 0; i < element.getAttributes().getLength(); i++) {
			Node node = element.getAttributes().item(i);
			toReturn.put(node.getNodeName(), node.getNodeValue());
		}
		return toReturn;
	}

	/**
	 * Sets the theme from a <theme> element: one attribute per property.
	 */
	static void parseTheme(Element theme) {
		ZCTheme.reset();
		if (theme == null) {
			return;
		}
		for (int i = 0; i < theme.getAttributes().getLength(); i++) {
			Node node = theme.getAttributes().item(i);
			ZCTheme.setProperty(node.getNodeName(), node.getNodeValue());
		}
	}

	/**
	 * The sections of an application answer, with their components and start-screen grids.
	 */
	static List<ZCSection> parseSections(Element response, String appOwner, String appLinkName) {
		List<ZCSection> toReturn = new ArrayList<ZCSection>();
		HashMap<String, ZCComponent> components = new HashMap<String, ZCComponent>();
		List<Element> sectionElements = children(child(response, "sections"), "section");
		for (Element element : sectionElements) {
			ZCSection section = new ZCSection(appOwner, appLinkName, attr(element, "sectionName"), attr(element, "sectionLinkName"),
					attrBool(element, "hidden"), attrLong(element, "sectionID", -1), attrLong(element, "modifiedTime", 0));
			if (element.hasAttribute("iconPosition")) {
				section.iconPosition = attr(element, "iconPosition");
			}
			section.isIconHidden = attrBool(element, "iconHidden");
			for (Element compElement : children(element, "component")) {
				ZCComponent component = new ZCComponent(appOwner, appLinkName, attr(compElement, "type"), attr(compElement, "componentName"),
						attr(compElement, "componentLinkName"), attrInt(compElement, "sequence", 0));
				component.setComponentID(attrLong(compElement, "componentID", -1));
				component.setCalendarType(attrInt(compElement, "calendarType", 0));
				component.setNotificationEnabled(attrBool(compElement, "notificationEnabled"));
				component.setShouldStoredInOffline(attrBool(compElement, "offline"));
				section.addComponent(component);
				components.put(component.getComponentLinkName(), component);
			}
			toReturn.add(section);
		}
		// Cells name their component by link name, which may be in any section.
		for (int i = 0; i < sectionElements.size(); i++) {
			for (Element rowElement : children(child(sectionElements.get(i), "rows"), "row")) {
				toReturn.get(i).addRow(parseRow(rowElement, components));
			}
		}
		return toReturn;
	}

	static ZCRow parseRow(Element rowElement, HashMap<String, ZCComponent> components) {
		ZCRow row = new ZCRow(attrDouble(rowElement, "height"));
		for (Element cellElement : children(rowElement, "cell")) {
			ZCCell cell = new ZCCell();
			cell.type = attr(cellElement, "type");
			cell.linkName = attr(cellElement, "linkName");
			cell.displayName = attr(cellElement, "displayName");
			cell.zcComponent = components == null ? null : components.get(cell.linkName);
			cell.calendarType = attrInt(cellElement, "calendarType", 0);
			cell.componentWidth = attrDouble(cellElement, "componentWidth");
			cell.componentHeight = attrDouble(cellElement, "componentHeight");
			cell.marginLeft = attrDouble(cellElement, "marginLeft");
			cell.marginTop = attrDouble(cellElement, "marginTop");
			cell.horizontalAlignment = attrInt(cellElement, "horizontalAlignment", 0);
			cell.verticalAlignment = attrInt(cellElement, "verticalAlignment", 0);
			cell.borderRight = attrInt(cellElement, "borderRight", 0);
			cell.borderBottom = attrInt(cellElement, "borderBottom", 0);
			cell.background = attrInt(cellElement, "background", 0);
			cell.displayType = attrInt(cellElement, "displayType", 0);
			cell.iconLocation = attr(cellElement, "iconLocation");
			cell.fontSize = attrInt(cellElement, "fontSize", 1);
			if (cellElement.hasAttribute("fontStyle")) {
				cell.fontStyle = attr(cellElement, "fontStyle");
			}
			if (cellElement.hasAttribute("opacity")) {
				cell.opacity = attr(cellElement, "opacity");
			}
			cell.recordComponentDisplayType = attrInt(cellElement, "recordComponentDisplayType", 0);
			cell.fieldType = attrInt(cellElement, "fieldType", 0);
			String fieldsList = attr(cellElement, "fieldsList");
			if (fieldsList.length() > 0) {
				cell.isFieldsList = true;
				for (String fieldName : fieldsList.split(",")) {
					cell.fieldsList.add(fieldName.trim());
				}
			}
			Element onTap = child(cellElement, "onTap");
			if (onTap != null) {
				cell.onTapCellAction = parseRecordAction(onTap);
			}
			row.addCell(cell);
		}
		return row;
	}

	// ---------------------------------------------------------------- actions

	static ZCAction parseAction(Element element) {
		ActionType type = ActionType.getActionType(attrInt(element, "type", -1));
		long customActionId = attrLong(element, "customActionId", -1);
		ZCAction action;
		if (type == ActionType.CUSTOM_ACTION && !element.hasAttribute("id")) {
			action = new ZCAction(attr(element, "customActionName"), customActionId);
			action.setActionType(type);
		} else {
			action = new ZCAction(type, attr(element, "id"));
			action.setCustomActionId(customActionId);
		}
		action.setcustomActionType(attr(element, "customActionType"));
		action.setConfirmationMessage(attr(element, "confirmationMessage"));
		action.setcustomActionConfirmationMsg(attr(element, "confirmationMessage"));
		List<String> fieldLinkNames = new ArrayList<String>();
		for (String name : attr(element, "fieldLinkNames").split(",")) {
			if (name.trim().length() > 0) {
				fieldLinkNames.add(name.trim());
			}
		}
		action.setActionFieldLinkNames(fieldLinkNames);
		action.setContentString(attr(element, "content"));
		action.setCustomFunctionName(attr(element, "customFunctionName"));
		action.setPageActionDisplayName(attr(element, "label"));
		return action;
	}

	static ZCRecordAction parseRecordAction(Element element) {
		List<ZCAction> actions = new ArrayList<ZCAction>();
		HashMap<String, String> labels = new HashMap<String, String>();
		for (Element actionElement : children(element, "action")) {
			ZCAction action = parseAction(actionElement);
			actions.add(action);
			labels.put(action.getId(), attr(actionElement, "label"));
		}
		ZCRecordAction recordAction = new ZCRecordAction(actions, labels);
		String type = attr(element, "type");
		for (RecordActionType recordActionType : RecordActionType.values()) {
			if (recordActionType.name().equals(type)) {
				recordAction.setRecordActionType(recordActionType);
			}
		}
		recordAction.setRevealFirstAction(attrBool(element, "revealFirst"));
		return recordAction;
	}

	// ---------------------------------------------------------------- forms

	/**
	 * A form with its buttons, fields and, when the answer holds one, a record's values in them.
	 */
	static ZCForm parseForm(Element element) {
		ZCForm form = new ZCForm(attr(element, "appOwner"), attr(element, "appLinkName"), attr(element, "componentName"),
				attr(element, "componentLinkName"));
		form.setSuccessMessage(attr(element, "successMessage"));
		form.formType = attrInt(element, "formType", 1);
		form.componentID = attrLong(element, "componentID", -1);
		for (Element button : children(child(element, "buttons"), "button")) {
			ZCButton zcButton = new ZCButton(attr(button, "name"), attr(button, "linkName"),
					"SUBMIT".equals(attr(button, "type")) ? ZCButtonType.SUBMIT : ZCButtonType.BUTTON);
			zcButton.setHidden(attrBool(button, "hidden"));
			zcButton.setDisabled(attrBool(button, "disabled"));
			form.addButton(zcButton);
		}
		for (Element fieldElement : children(child(element, "fields"), "field")) {
			form.addField(parseField(fieldElement));
		}
		Element record = child(element, "record");
		if (record != null) {
			for (Element valueElement : children(record, "value")) {
				ZCField field = form.getField(attr(valueElement, "field"));
				if (field != null) {
					field.setRecordValue(parseRecordValue(valueElement, field));
				}
			}
		}
		return form;
	}

	static ZCField parseField(Element element) {
		ZCField field = new ZCField(attr(element, "fieldName"), FieldType.getFieldType(attr(element, "type")), attr(element, "displayName"));
		field.isRequired = attrBool(element, "required");
		field.isUnique = attrBool(element, "unique");
		field.setHidden(attrBool(element, "hidden"));
		field.isDisabled = attrBool(element, "disabled");
		field.isLookup = attrBool(element, "lookup");
		field.hasFilterApplied = attrBool(element, "hasFilterApplied");
		field.selectchoices = attrInt(element, "selectchoices", 0);
		// A limit the answer leaves out is no limit (the server checks only those it sends); the
		// form's input filters take it as the largest count. A NUMBER has no decimals.
		field.maxChar = attrInt(element, "maxChar", Integer.MAX_VALUE);
		field.maxDecimalCharLength = attrInt(element, "maxDecimalCharLength", field.getType() == FieldType.NUMBER ? 0 : Integer.MAX_VALUE);
		field.currencyType = attr(element, "currencyType");
		field.defaultCountry = attr(element, "defaultCountry");
		for (Element country : children(child(element, "allowedCountries"), "country")) {
			field.allowedCountries.add(country.getTextContent());
		}
		int maximumRows = attrInt(element, "maximumRows", 0);
		field.maximumRows = maximumRows == 0 ? -1 : maximumRows;
		field.isOnDeleteRowExists = attrBool(element, "onDeleteRowExists");
		field.linkedViewLinkName = attr(element, "linkedView");
		field.isMapEnabled = attrBool(element, "mapEnabled");
		field.isAnnotate = attrBool(element, "annotate");
		field.setAnnotationType(attrInt(element, "annotationType", 0));
		field.imageType = attrInt(element, "imageType", 0);
		field.isPresetImage = attrBool(element, "presetImage");
		field.duration = attrInt(element, "duration", 0);
		if (element.hasAttribute("externalFieldType")) {
			field.externalFieldType = "SALES_FORCE".equals(attr(element, "externalFieldType")) ? ExternalField.SALES_FORCE : ExternalField.ZOHO_CRM;
		}
		field.moduleType = attr(element, "moduleType");
		field.isConditionField = attrBool(element, "conditionField");
		field.isOnUserInputExists = attrBool(element, "onUserInput");
		if (element.hasAttribute("lastMetaModifiedTime")) {
			field.lastMetaModifiedTime = attr(element, "lastMetaModifiedTime");
		}
		field.getRecordValue().setAllowotherchoice(attrBool(element, "allowOtherChoice"));
		field.getPreviousRecordValue().setAllowotherchoice(attrBool(element, "allowOtherChoice"));

		Element choices = child(element, "choices");
		if (choices != null) {
			field.getRecordValue().setChoices(parseChoices(choices));
			field.getRecordValue().setLastReachedForChoices(true);
			// A field that allows another choice offers it last, as "Other".
			if (field.getRecordValue().isAllowotherchoice()) {
				field.getRecordValue().getChoices().add(new ZCChoice(ZCRecordValue.allowOtherChoiceKey, "Other"));
			}
		}
		for (Element subField : children(child(element, "subFields"), "subField")) {
			String name = attr(subField, "name");
			String displayName = attr(subField, "displayName");
			if (name.equals("prefix")) {
				field.isPrefix = true;
				field.prefixDisplayName = displayName;
			} else if (name.equals("first_name")) {
				field.isFirstName = true;
				field.firstNameDisplayName = displayName;
			} else if (name.equals("last_name")) {
				field.isLastName = true;
				field.lastNameDisplayName = displayName;
			} else if (name.equals("suffix")) {
				field.isSuffix = true;
				field.suffixDisplayName = displayName;
			} else if (name.equals("address_line_1")) {
				field.isAddressLine1 = true;
				field.addressLine1DisplayName = displayName;
			} else if (name.equals("address_line_2")) {
				field.isAddressLine2 = true;
				field.addressLine2DisplayName = displayName;
			} else if (name.equals("district_city")) {
				field.isDistrictCity = true;
				field.districtCityDisplayName = displayName;
			} else if (name.equals("state_province")) {
				field.isStateProvince = true;
				field.stateProvinceDisplayName = displayName;
			} else if (name.equals("postal_code")) {
				field.isPostalCode = true;
				field.postalCodeDisplayName = displayName;
			} else if (name.equals("country")) {
				field.isCountry = true;
				field.countryDisplayName = displayName;
			}
		}
		Element userInput = child(element, "userInput");
		if (userInput != null) {
			ZCUserInput input = field.getZCUserInput();
			input.setBarCode(attrBool(userInput, "barcode"));
			input.setQRCode(attrBool(userInput, "qrcode"));
			input.setManualEntryDisabled(attrBool(userInput, "manualEntryDisabled"));
			input.setDefaultCamera(attrInt(userInput, "defaultCamera", 0));
			input.setCameraSwitchAllowed(!userInput.hasAttribute("cameraSwitchAllowed") || attrBool(userInput, "cameraSwitchAllowed"));
			input.setImageFromGalleryAllowed(!userInput.hasAttribute("imageFromGalleryAllowed") || attrBool(userInput, "imageFromGalleryAllowed"));
			input.setTimerEnabled(attrBool(userInput, "timerEnabled"));
			input.setShowOnLoad(attrBool(userInput, "showOnLoad"));
		}
		Element rule = child(element, "rule");
		if (rule != null) {
			ZCField.Rule fieldRule = new ZCField.Rule();
			fieldRule.operator = attrInt(rule, "operator", 18);
			fieldRule.value = attr(rule, "value");
			fieldRule.action = attr(rule, "action");
			for (Element target : children(rule, "field")) {
				fieldRule.fieldNames.add(target.getTextContent());
			}
			field.fieldRule = fieldRule;
		}
		Element subform = child(child(element, "subform"), "form");
		if (subform != null) {
			field.setSubForm(parseForm(subform));
		}
		return field;
	}

	static List<ZCChoice> parseChoices(Element choices) {
		List<ZCChoice> toReturn = new ArrayList<ZCChoice>();
		for (Element choice : children(choices, "choice")) {
			toReturn.add(new ZCChoice(attr(choice, "key"), choice.getTextContent()));
		}
		return toReturn;
	}

	// ---------------------------------------------------------------- results

	static ZCResponse parseResult(Element result) {
		ZCResponse response = new ZCResponse();
		response.setError(attrBool(result, "isError"));
		// The screens show a failed action's status after its first comma: "Failure,<why>".
		response.setStatus(attr(result, "status") + (response.isError() && attr(result, "mainErrorMessage").length() > 0 ? "," + attr(result, "mainErrorMessage") : ""));
		response.setSuccessMessage(attr(result, "successMessage"));
		response.setActionsSuccessMessage(attr(result, "actionsSuccessMessage"));
		response.setActionsSuccessMessageDuration(attrInt(result, "actionsSuccessMessageDuration", 0));
		String mainError = attr(result, "mainErrorMessage");
		for (Element fieldError : children(result, "fieldError")) {
			mainError = mainError + (mainError.length() > 0 ? "\n" : "") + attr(fieldError, "field") + ": " + fieldError.getTextContent();
		}
		response.setMainErrorMessage(mainError);
		response.setOpenURLValueForCustomAction(attr(result, "openUrl"));
		return response;
	}

	// ---------------------------------------------------------------- views

	/**
	 * Fills a view with the metadata of a <view> element: columns, filters, grouping, sorting,
	 * actions, layout and calendar fields.
	 */
	static void parseViewMetadata(Element element, ZCView view) {
		view.setComponentName(attr(element, "componentName"));
		view.componentID = attrLong(element, "componentID", -1);
		view.reportType = attrInt(element, "reportType", 1);
		view.calendarViewType = attrInt(element, "calendarViewType", 1);
		view.isCalenderDayView = view.calendarViewType == 2;
		if (element.hasAttribute("dateFormat")) {
			view.dateFormat = attr(element, "dateFormat");
		}
		view.timeZone = attr(element, "timeZone");
		view.formLinkName = attr(element, "form");
		view.pageSize = attrInt(element, "pageSize", 20);
		view.isAddAllowed = attrBool(element, "addAllowed");
		view.isEditAllowed = attrBool(element, "editAllowed");
		view.isDeleteAllowed = attrBool(element, "deleteAllowed");
		view.isDuplicateAllowed = attrBool(element, "duplicateAllowed");
		view.isNotificationEnabled = attrBool(element, "notificationEnabled");
		view.isCustomLayout = attrBool(element, "customLayout");
		view.isPadding = attrBool(element, "padding");
		view.primaryLinkName = attr(element, "primaryLinkName");
		view.primaryDisplayName = attr(element, "primaryDisplayName");
		view.titleFieldName = attr(element, "titleField");
		view.isAllDay = attrBool(element, "allDay");
		view.isGlobalSearchResultView = attrBool(element, "globalSearchResult");

		List<ZCColumn> columns = new ArrayList<ZCColumn>();
		view.columnFields.clear();
		for (Element fieldElement : children(child(element, "columns"), "field")) {
			ZCField field = parseField(fieldElement);
			view.columnFields.put(field.getFieldName(), field);
			columns.add(new ZCColumn(field.getFieldName(), field.getType(), field.getDisplayName()));
		}
		view.getColumns().clear();
		view.addColumns(columns);
		view.startDateField = view.columnFields.get(attr(element, "startDateField"));
		view.endDateField = view.columnFields.get(attr(element, "endDateField"));

		view.secondaryLinkNamesList.clear();
		for (Element name : children(child(element, "secondaryLinkNames"), "name")) {
			view.secondaryLinkNamesList.add(name.getTextContent());
		}
		List<ZCFilter> filters = new ArrayList<ZCFilter>();
		for (Element filterElement : children(child(element, "filters"), "filter")) {
			ZCFilter filter = new ZCFilter(attr(filterElement, "linkName"), attr(filterElement, "displayName"));
			for (Element valueElement : children(filterElement, "value")) {
				ZCFilterValue value = new ZCFilterValue(attr(valueElement, "value"), attr(valueElement, "displayValue"));
				value.setSelected(attrBool(valueElement, "selected"));
				filter.addValue(value);
			}
			filters.add(filter);
		}
		view.getFilters().clear();
		view.addFilters(filters);
		view.customFilters.clear();
		view.setSelectedCustomFilter(null);
		for (Element customFilterElement : children(child(element, "customFilters"), "customFilter")) {
			ZCCustomFilter customFilter = new ZCCustomFilter(attr(customFilterElement, "name"), attrLong(customFilterElement, "id", -1));
			view.customFilters.add(customFilter);
			if (attrBool(customFilterElement, "selected")) {
				view.setSelectedCustomFilter(customFilter);
			}
		}
		view.setGroupByColumns(parseOrderColumns(child(element, "groupBy"), view));
		view.offlineGroupByColumns = new ArrayList<ZCColumn>(view.getGroupByColumns());
		view.setSortByColumns(parseOrderColumns(child(element, "sortBy"), view));

		Element actions = child(element, "actions");
		for (Element recordActionElement : children(actions, "recordAction")) {
			String name = attr(recordActionElement, "name");
			ZCRecordAction recordAction = parseRecordAction(recordActionElement);
			if (name.equals("header")) {
				view.headerMenuAction = recordAction;
			} else if (name.equals("navigation")) {
				view.navigationMenuAction = recordAction;
			} else if (name.equals("recordMenu")) {
				view.recordMenuAction = recordAction;
			} else if (name.equals("onTap")) {
				view.onTapRecordAction = recordAction;
			} else if (name.equals("onLongPress")) {
				view.onLongPressRecordAction = recordAction;
			} else if (name.equals("leftSwipe")) {
				view.onLeftSwipeRecordAction = recordAction;
			} else if (name.equals("rightSwipe")) {
				view.onRightSwipeRecordAction = recordAction;
			}
		}
		view.recordCustomActions.clear();
		for (Element actionElement : children(child(actions, "customActions"), "action")) {
			ZCAction action = new ZCAction(attr(actionElement, "customActionName"), attrLong(actionElement, "customActionId", -1));
			action.setActionType(ActionType.CUSTOM_ACTION);
			action.setConfirmationMessage(attr(actionElement, "confirmationMessage"));
			action.setcustomActionConfirmationMsg(attr(actionElement, "confirmationMessage"));
			view.recordCustomActions.add(action);
		}
		view.rows.clear();
		for (Element rowElement : children(child(element, "rows"), "row")) {
			view.rows.add(parseRow(rowElement, null));
		}
		Element layout = child(element, "layout");
		view.customLayoutXML = layout == null ? "" : layout.getTextContent().trim();
		view.zcTabs.clear();
		for (Element tab : children(child(element, "tabs"), "tab")) {
			view.zcTabs.add(new ZCTab(attr(tab, "name"), attrInt(tab, "tabLayoutType", 0)));
		}
	}

	private static List<ZCColumn> parseOrderColumns(Element parent, ZCView view) {
		List<ZCColumn> toReturn = new ArrayList<ZCColumn>();
		for (Element columnElement : children(parent, "column")) {
			ZCColumn column = view.getColumn(attr(columnElement, "fieldName"));
			if (column != null) {
				column.setSortOrderForGroupByAscending(!columnElement.hasAttribute("ascending") || attrBool(columnElement, "ascending"));
				toReturn.add(column);
			}
		}
		return toReturn;
	}

	/**
	 * A page of records of a <records> element; grouped answers also fill the page's groups.
	 */
	static void parseRecords(Element recordsElement, ZCView view, List<ZCRecord> pageRecords, List<ZCGroup> pageGroups) {
		view.isLastReached = attrBool(recordsElement, "lastReached");
		view.totalCount = attrInt(recordsElement, "total", 0);
		List<Element> groupElements = children(recordsElement, "group");
		view.isGrouped = groupElements.size() > 0 || view.getGroupByColumns().size() > 0;
		for (Element recordElement : children(recordsElement, "record")) {
			pageRecords.add(parseRecord(recordElement, view));
		}
		for (Element groupElement : groupElements) {
			List<String> headers = new ArrayList<String>();
			for (Element header : children(groupElement, "header")) {
				headers.add(header.getTextContent());
			}
			ZCGroup group = new ZCGroup(headers);
			for (Element recordElement : children(groupElement, "record")) {
				ZCRecord record = parseRecord(recordElement, view);
				group.addRecord(record);
				pageRecords.add(record);
			}
			pageGroups.add(group);
		}
	}

	static ZCRecord parseRecord(Element recordElement, ZCView view) {
		ZCRecord record = new ZCRecord(attrLong(recordElement, "id", -1));
		for (Element valueElement : children(recordElement, "value")) {
			String fieldName = attr(valueElement, "field");
			ZCField field = view.columnFields.get(fieldName);
			if (field == null) {
				field = new ZCField(fieldName, FieldType.SINGLE_LINE, fieldName);
			}
			record.addValue(parseRecordValue(valueElement, field));
		}
		record.setOnTapRecordAction(view.onTapRecordAction);
		record.setOnLongPressRecordAction(view.onLongPressRecordAction);
		record.setOnLeftSwipeRecordAction(view.onLeftSwipeRecordAction);
		record.setOnRightSwipeRecordAction(view.onRightSwipeRecordAction);
		record.setRecordMenuAction(view.recordMenuAction);
		if (recordElement.hasAttribute("startTime")) {
			// Event times are taken as the clock times the record shows, so a calendar puts each
			// event on the day and hour its dates read (and its add form sends).
			record.setStartTime(parseDate(attr(recordElement, "startTime"), view.dateFormat, null));
			record.setEndTime(parseDate(attr(recordElement, "endTime"), view.dateFormat, null));
			record.setEventTitle(attr(recordElement, "title"));
		}
		return record;
	}

	static ZCRecordValue parseRecordValue(Element valueElement, ZCField field) {
		ZCRecordValue recordValue = new ZCRecordValue(field, attr(valueElement, "value"));
		recordValue.setAllowotherchoice(field.getRecordValue().isAllowotherchoice());
		recordValue.setChoices(field.getRecordValue().getChoices());
		List<ZCChoice> choices = new ArrayList<ZCChoice>();
		for (Element choice : children(valueElement, "choice")) {
			choices.add(new ZCChoice(attr(choice, "key"), attr(choice, "value")));
		}
		if (FieldType.isMultiChoiceField(field.getType())) {
			recordValue.setChoiceValues(choices);
		} else if (choices.size() > 0 && recordValue.isAllowotherchoice() && recordValue.getChoices().size() > 0 && !recordValue.getChoices().contains(choices.get(0))) {
			// A value outside the field's choices is its Other choice (the last) with the value in its box.
			recordValue.setChoiceValue(recordValue.getChoices().get(recordValue.getChoices().size() - 1));
			recordValue.setOtherChoiceValue(choices.get(0).getKey());
		} else if (choices.size() > 0) {
			recordValue.setChoiceValue(choices.get(0));
		}
		recordValue.setValue(attr(valueElement, "value"));
		recordValue.setDisplayValue(attr(valueElement, "display"));
		List<Element> parts = children(valueElement, "part");
		if (parts.size() > 0) {
			HashMap<String, String> partValues = new HashMap<String, String>();
			for (Element part : parts) {
				partValues.put(attr(part, "name"), attr(part, "value"));
			}
			if (field.getType() == FieldType.NAME) {
				recordValue.setNameValues(get(partValues, "prefix"), get(partValues, "first_name"), get(partValues, "last_name"), get(partValues, "suffix"));
			} else {
				recordValue.setAddressValues(get(partValues, "address_line_1"), get(partValues, "address_line_2"), get(partValues, "district_city"),
						get(partValues, "state_province"), get(partValues, "postal_code"), get(partValues, "country"));
			}
		}
		recordValue.setUrlValue(attr(valueElement, "url"));
		if (valueElement.hasAttribute("fileName")) {
			recordValue.setFileName(attr(valueElement, "fileName"));
			recordValue.setFileValueId(attr(valueElement, "fileName"));
		}
		if (valueElement.hasAttribute("bgColor") || valueElement.hasAttribute("textColor") || valueElement.hasAttribute("fontSize")
				|| valueElement.hasAttribute("bold") || valueElement.hasAttribute("italic")) {
			recordValue.setStyle(valueElement.hasAttribute("bgColor") ? attr(valueElement, "bgColor") : null,
					valueElement.hasAttribute("textColor") ? attr(valueElement, "textColor") : null,
					valueElement.hasAttribute("fontSize") ? attr(valueElement, "fontSize") : null,
					attrBool(valueElement, "bold"), attrBool(valueElement, "italic"), attrBool(valueElement, "underline"),
					attrBool(valueElement, "lineThrough"));
		}
		List<Element> rows = children(valueElement, "row");
		if (rows.size() > 0 && field.getSubForm() != null) {
			ZCForm subForm = field.getSubForm();
			for (Element rowElement : rows) {
				ZCRecord entry = new ZCRecord(attrLong(rowElement, "id", -1));
				for (Element rowValue : children(rowElement, "value")) {
					ZCField subField = subForm.getField(attr(rowValue, "field"));
					if (subField != null) {
						entry.addValue(parseRecordValue(rowValue, subField));
					}
				}
				field.addSubFormEntry(entry);
			}
		}
		return recordValue;
	}

	private static String get(HashMap<String, String> map, String key) {
		String value = map.get(key);
		return value == null ? "" : value;
	}

	/**
	 * A date or date-time value in the given format (with " HH:mm:ss" or " HH:mm" after it for
	 * date-times), read in the time zone; null when it cannot be read.
	 */
	static Date parseDate(String value, String dateFormat, String timeZone) {
		if (value == null || value.length() == 0) {
			return null;
		}
		String[] patterns = { dateFormat + " HH:mm:ss", dateFormat + " HH:mm", dateFormat, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			SimpleDateFormat format = ZOHOCreator.format(pattern, timeZone);
			format.setLenient(false);
			try {
				Date date = format.parse(value);
				if (format.format(date).length() == value.length()) {
					return date;
				}
			} catch (ParseException e) {
				// tried with the next pattern
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- offline store

	/**
	 * The FORMAT_OPTIONS_RECORD column of an offline table row: JSON with the record's id (read
	 * with the row's other columns, in the same order) and the styles of its values.
	 */
	static String formatOptions(ZCRecord record) {
		try {
			JSONObject formats = new JSONObject();
			for (ZCRecordValue value : record.getValues()) {
				if (!ZCRecordValue.NO_BG_COLOR.equals(value.getBgColor()) || value.getTextColor() != null || value.getFontSize() != null || value.isBold()
						|| value.isItalic() || value.isUnderLine() || value.isLineThrough()) {
					JSONObject format = new JSONObject();
					format.put("bgColor", value.getBgColor());
					format.put("textColor", value.getTextColor());
					format.put("fontSize", value.getFontSize());
					format.put("bold", value.isBold());
					format.put("italic", value.isItalic());
					format.put("underline", value.isUnderLine());
					format.put("lineThrough", value.isLineThrough());
					formats.put(value.getField().getFieldName(), format);
				}
			}
			JSONObject options = new JSONObject();
			options.put("id", String.valueOf(record.getRecordId()));
			options.put("formats", formats);
			return options.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A record rebuilt from the FORMAT_OPTIONS_RECORD column: its id, and the styles put on the
	 * values already added to it.
	 */
	static void applyFormatOptions(String options, ZCRecord record) {
		try {
			JSONObject object = new JSONObject(options);
			record.setRecordId(Long.parseLong(object.getString("id")));
			JSONObject formats = object.getJSONObject("formats");
			for (ZCRecordValue value : record.getValues()) {
				JSONObject format = formats.optJSONObject(value.getField().getFieldName());
				if (format != null) {
					value.setStyle(format.has("bgColor") ? format.getString("bgColor") : null,
							format.has("textColor") ? format.getString("textColor") : null,
							format.has("fontSize") ? format.getString("fontSize") : null, format.optBoolean("bold"),
							format.optBoolean("italic"), format.optBoolean("underline"), format.optBoolean("lineThrough"));
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes the records of a view answer into an offline table (one column per view column;
	 * multi choice values also into the column's own table; dates as epoch milliseconds), then
	 * records the total and the number of rows stored in the table's details row.
	 */
	public static void domParseAndInsertRecord(String response, ZCView view, int totalCount, String tableName,
			int downloadedCount, int startIndex, List<ZCColumn> columns, boolean isCaching) {
		ZCRecordsDBHelper helper = ZOHOCreator.getRecordDBHelper();
		Document document = ZOHOCreator.stringToDocument(response);
		if (helper == null || document == null) {
			return;
		}
		Element root = document.getDocumentElement();
		Element metadata = child(child(root, "metadata"), "view");
		if (metadata != null && view.columnFields.size() == 0) {
			parseViewMetadata(metadata, view);
		}
		Element recordsElement = child(root, "records");
		if (recordsElement == null) {
			return;
		}
		List<ZCRecord> records = new ArrayList<ZCRecord>();
		parseRecords(recordsElement, view, records, new ArrayList<ZCGroup>());
		for (ZCRecord record : records) {
			HashMap<String, String> values = new HashMap<String, String>();
			values.put("FORMAT_OPTIONS_RECORD", formatOptions(record));
			for (ZCColumn column : columns) {
				ZCRecordValue value = record.getRecordValue(column.getFieldName());
				if (value == null) {
					continue;
				}
				String toStore = value.getDisplayValue();
				if (column.getType() == FieldType.DATE || column.getType() == FieldType.DATE_TIME) {
					Date date = parseDate(value.getValue(), view.dateFormat, view.timeZone);
					toStore = date == null ? "" : String.valueOf(date.getTime());
				} else if (FieldType.isNumberField(column.getType()) || column.getType() == FieldType.DECISION_CHECK_BOX) {
					toStore = value.getValue();
				}
				values.put(column.getFieldName(), toStore);
				if (FieldType.isMultiChoiceField(column.getType()) && toStore.length() > 0) {
					helper.insertValuesIntoMultiSelectTable(tableName + "_" + column.getFieldName(), toStore, record.getRecordId());
				}
			}
			helper.insertValuesIntoTable(tableName, values, record.getRecordId(), "add");
		}
		String detailsTable = isCaching ? "auto_cache_view_details" : "view_details";
		helper.updateValuesInOfflineViewsDetailTable(detailsTable, String.valueOf(view.totalCount), "TOTAL_RECORDS_COUNT", tableName);
		helper.updateValuesInOfflineViewsDetailTable(detailsTable, String.valueOf(helper.getRowsCount(tableName)), "DOWNLOADED_COUNT", tableName);
	}
}
