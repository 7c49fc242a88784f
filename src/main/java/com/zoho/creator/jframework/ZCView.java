package com.zoho.creator.jframework;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A report of an application: its metadata (columns, filters, grouping, sorting, actions,
 * layout, calendar fields, permissions) and the records loaded so far, page by page. The query
 * state a reload sends is the columns' search conditions, the selected filter values, the
 * selected custom filter and the group-by and sort-by columns.
 */
public class ZCView {

	private String appOwner;
	private String appLinkName;
	private String type;
	private String componentName;
	private String componentLinkName;
	long componentID = -1;

	int reportType = 1;
	int calendarViewType = 1;
	boolean isCalenderDayView = false;
	String dateFormat = "dd-MMM-yyyy";
	String timeZone = "";
	String formLinkName = "";
	int pageSize = 20;

	private List<ZCColumn> columns = new ArrayList<ZCColumn>();
	HashMap<String, ZCField> columnFields = new HashMap<String, ZCField>();
	private List<ZCFilter> filters = new ArrayList<ZCFilter>();
	List<ZCCustomFilter> customFilters = new ArrayList<ZCCustomFilter>();
	private ZCCustomFilter selectedCustomFilter = null;
	private List<ZCColumn> groupByColumns = new ArrayList<ZCColumn>();
	List<ZCColumn> offlineGroupByColumns = new ArrayList<ZCColumn>();
	private List<ZCColumn> sortByColumns = new ArrayList<ZCColumn>();

	boolean isAddAllowed = false;
	boolean isEditAllowed = false;
	boolean isDeleteAllowed = false;
	boolean isDuplicateAllowed = false;
	boolean isNotificationEnabled = false;
	boolean isCustomLayout = false;
	String customLayoutXML = "";
	boolean isPadding = false;
	String primaryDisplayName = "";
	String primaryLinkName = "";
	List<String> secondaryLinkNamesList = new ArrayList<String>();
	List<ZCTab> zcTabs = new ArrayList<ZCTab>();
	List<ZCRow> rows = new ArrayList<ZCRow>();
	ZCField startDateField = null;
	ZCField endDateField = null;
	String titleFieldName = "";
	boolean isAllDay = false;
	boolean isGlobalSearchResultView = false;
	String globalSearchText = null;

	ZCRecordAction headerMenuAction = null;
	ZCRecordAction navigationMenuAction = null;
	ZCRecordAction onTapRecordAction = null;
	ZCRecordAction onLongPressRecordAction = null;
	ZCRecordAction recordMenuAction = null;
	ZCRecordAction onLeftSwipeRecordAction = null;
	ZCRecordAction onRightSwipeRecordAction = null;
	List<ZCAction> recordCustomActions = new ArrayList<ZCAction>();

	private List<ZCRecord> records = new ArrayList<ZCRecord>();
	private List<ZCGroup> groups = new ArrayList<ZCGroup>();
	boolean isGrouped = false;
	boolean isLastReached = false;
	int totalCount = 0;
	private HashMap<Date, List<ZCRecord>> eventRecordsMap = new HashMap<Date, List<ZCRecord>>();
	private ZCPair<Integer, Integer> recordsMonthYear = null;
	private String recordsString = null;
	private boolean isStoredInOffline = false;
	private boolean isBulkActionScreen = false;
	String queryString = null;
	/** A record's subform rows (loadViewForSubformSummary): the parent view and record; -1 otherwise. */
	long subformParentViewId = -1;
	long subformRecordId = -1;
	boolean isLinkedSubform = false;

	public ZCView(String appOwner, String appLinkName, String type, String componentName, String componentLinkName) {
		this.appOwner = appOwner;
		this.appLinkName = appLinkName;
		this.type = type;
		this.componentName = componentName;
		this.componentLinkName = componentLinkName;
	}

	public String getAppOwner() {
		return appOwner;
	}

	public String getAppLinkName() {
		return appLinkName;
	}

	String getType() {
		return type;
	}

	public String getComponentName() {
		return componentName;
	}

	void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getComponentLinkName() {
		return componentLinkName;
	}

	public long getComponentID() {
		return componentID;
	}

	public int getReportType() {
		return reportType;
	}

	public int getCalendarViewType() {
		return calendarViewType;
	}

	public boolean isCalenderDayView() {
		return isCalenderDayView;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public List<ZCColumn> getColumns() {
		return columns;
	}

	public void addColumns(List<ZCColumn> columns) {
		this.columns.addAll(columns);
	}

	ZCColumn getColumn(String fieldName) {
		for (ZCColumn column : columns) {
			if (column.getFieldName().equals(fieldName)) {
				return column;
			}
		}
		return null;
	}

	public List<ZCFilter> getFilters() {
		return filters;
	}

	public void addFilters(List<ZCFilter> filters) {
		this.filters.addAll(filters);
	}

	public List<ZCCustomFilter> getCustomFilters() {
		return customFilters;
	}

	public ZCCustomFilter getSelectedCustomFilter() {
		return selectedCustomFilter;
	}

	public void setSelectedCustomFilter(ZCCustomFilter selectedCustomFilter) {
		this.selectedCustomFilter = selectedCustomFilter;
	}

	public List<ZCColumn> getGroupByColumns() {
		return groupByColumns;
	}

	public void setGroupByColumns(List<ZCColumn> groupByColumns) {
		this.groupByColumns = groupByColumns;
	}

	public List<ZCColumn> getOfflineGroupByColumns() {
		return offlineGroupByColumns;
	}

	public List<ZCColumn> getSortByColumns() {
		return sortByColumns;
	}

	public void setSortByColumns(List<ZCColumn> sortByColumns) {
		this.sortByColumns = sortByColumns;
	}

	public boolean isAddAllowed() {
		return isAddAllowed;
	}

	public boolean isEditAllowed() {
		return isEditAllowed;
	}

	public boolean isDeleteAllowed() {
		return isDeleteAllowed;
	}

	public boolean isDuplicateAllowed() {
		return isDuplicateAllowed;
	}

	public boolean isNotificationEnabled() {
		return isNotificationEnabled;
	}

	public boolean isCustomLayout() {
		return isCustomLayout;
	}

	public String getCustomLayoutXML() {
		return customLayoutXML;
	}

	public boolean isPadding() {
		return isPadding;
	}

	public String getPrimaryDisplayName() {
		return primaryDisplayName;
	}

	public String getPrimaryLinkName() {
		return primaryLinkName;
	}

	public List<String> getSecondaryLinkNamesList() {
		return secondaryLinkNamesList;
	}

	public List<ZCTab> getZCTabs() {
		return zcTabs;
	}

	public List<ZCRow> getRows() {
		return rows;
	}

	public ZCField getStartDateField() {
		return startDateField;
	}

	public ZCField getEndDateField() {
		return endDateField;
	}

	public boolean getIsAllDay() {
		return isAllDay;
	}

	public boolean isGlobalSearchResultView() {
		return isGlobalSearchResultView;
	}

	public ZCRecordAction getHeaderMenuAction() {
		return headerMenuAction;
	}

	public ZCRecordAction getNavigationMenuAction() {
		return navigationMenuAction;
	}

	public ZCRecordAction getOnTapRecordAction() {
		return onTapRecordAction;
	}

	public ZCRecordAction getOnLongPressRecordAction() {
		return onLongPressRecordAction;
	}

	public List<ZCAction> getRecordCustomActions() {
		return recordCustomActions;
	}

	/**
	 * Every action of the view's record menus and header, each once.
	 */
	public List<ZCAction> getActionsList() {
		List<ZCAction> actions = new ArrayList<ZCAction>();
		ZCRecordAction[] recordActions = { headerMenuAction, recordMenuAction, onTapRecordAction, onLongPressRecordAction,
				onLeftSwipeRecordAction, onRightSwipeRecordAction, navigationMenuAction };
		List<String> ids = new ArrayList<String>();
		for (ZCRecordAction recordAction : recordActions) {
			if (recordAction != null) {
				for (ZCAction action : recordAction.getActions()) {
					if (!ids.contains(action.getId())) {
						ids.add(action.getId());
						actions.add(action);
					}
				}
			}
		}
		return actions;
	}

	public List<ZCRecord> getRecords() {
		return records;
	}

	public void addRecords(List<ZCRecord> toAdd) {
		records.addAll(toAdd);
	}

	public void clearRecords() {
		records.clear();
		groups.clear();
		eventRecordsMap.clear();
	}

	public int getRecordsCount() {
		return records.size();
	}

	/**
	 * Link names of the columns the records are grouped by, in order.
	 */
	public List<String> getGroupedListLinkNames() {
		List<String> linkNames = new ArrayList<String>();
		for (ZCColumn column : groupByColumns) {
			linkNames.add(column.getFieldName());
		}
		return linkNames;
	}

	public List<ZCGroup> getGroups() {
		return groups;
	}

	public boolean isGrouped() {
		return isGrouped;
	}

	public boolean isLastReached() {
		return isLastReached;
	}

	public boolean isHasMoreElements() {
		return !isLastReached;
	}

	public HashMap<Date, List<ZCRecord>> getEventRecordsMap() {
		return eventRecordsMap;
	}

	public ZCPair<Integer, Integer> getRecordsMonthYear() {
		return recordsMonthYear;
	}

	void setRecordsMonthYear(ZCPair<Integer, Integer> recordsMonthYear) {
		this.recordsMonthYear = recordsMonthYear;
	}

	/**
	 * The raw answer (XML) of the last record fetch from the server.
	 */
	public String getRecordsString() {
		return recordsString;
	}

	public void setRecordsString(String recordsString) {
		this.recordsString = recordsString;
	}

	public boolean isStoredInOffline() {
		return isStoredInOffline;
	}

	public void setStoredInOffline(boolean isStoredInOffline) {
		this.isStoredInOffline = isStoredInOffline;
	}

	public boolean isBulkActionScreen() {
		return isBulkActionScreen;
	}

	public void setBulkActionScreen(boolean isBulkActionScreen) {
		this.isBulkActionScreen = isBulkActionScreen;
	}

	/**
	 * Takes a page of records: appended to the records, and into the last group or a new one when
	 * the page is grouped.
	 */
	void addPage(List<ZCRecord> pageRecords, List<ZCGroup> pageGroups) {
		records.addAll(pageRecords);
		for (ZCGroup group : pageGroups) {
			ZCGroup last = groups.size() > 0 ? groups.get(groups.size() - 1) : null;
			if (last != null && last.getGroupHeaderValues().equals(group.getGroupHeaderValues())) {
				last.getGroupRecords().addAll(group.getGroupRecords());
			} else {
				groups.add(group);
			}
		}
	}

	/**
	 * Loads the first page again with the current search, filters, grouping and sorting.
	 */
	public void reloadRecords(boolean isNetworkAvailable, boolean isFromCached) throws ZCException {
		clearRecords();
		isLastReached = false;
		ZOHOCreator.loadRecords(this, isNetworkAvailable, isFromCached, false);
	}

	/**
	 * Reloads, and returns the records of the first page; the view keeps their groups, and the
	 * caller adds the records (addRecords) in place of those it cleared.
	 */
	public List<ZCRecord> getReloadRecords(boolean isNetworkAvailable, boolean isFromCached) throws ZCException {
		reloadRecords(isNetworkAvailable, isFromCached);
		List<ZCRecord> reloaded = new ArrayList<ZCRecord>(records);
		records.clear();
		return reloaded;
	}

	/**
	 * Loads the next page; nothing when the last was reached.
	 */
	public void loadMore(boolean isNetworkAvailable, boolean isFromCached) throws ZCException {
		if (!isLastReached) {
			ZOHOCreator.loadRecords(this, isNetworkAvailable, isFromCached, true);
		}
	}

	/**
	 * The next page of a global search result, returned and not kept: the caller adds it
	 * (addRecords).
	 */
	public List<ZCRecord> loadMoreGlobalSearchResult() throws ZCException {
		int before = records.size();
		if (!isLastReached) {
			ZOHOCreator.loadRecords(this, true, false, true);
		}
		List<ZCRecord> page = records.subList(before, records.size());
		List<ZCRecord> loaded = new ArrayList<ZCRecord>(page);
		page.clear();
		return loaded;
	}

	/**
	 * The records of a month (0 = January) for a calendar, keyed by each day they cover.
	 */
	public HashMap<Date, List<ZCRecord>> loadCalendarRecords(int month, int year, boolean isFromCached) throws ZCException {
		ZOHOCreator.loadCalendarRecords(this, month, year, isFromCached);
		return eventRecordsMap;
	}

	public ZCResponse deleteRecords(List<Long> recordIds, boolean isNetworkAvailable) throws ZCException {
		return ZOHOCreator.deleteRecords(this, recordIds, isNetworkAvailable);
	}

	public ZCResponse duplicateRecords(List<Long> recordIds) throws ZCException {
		return ZOHOCreator.recordsAction(this, "duplicate", null, recordIds);
	}

	public ZCResponse customAction(long customActionId, List<Long> recordIds) throws ZCException {
		return ZOHOCreator.recordsAction(this, "customaction", "customActionId=" + customActionId, recordIds);
	}

	@Override
	public String toString() {
		return "View " + appOwner + "/" + appLinkName + "/" + componentLinkName + " records: " + records.size();
	}
}
