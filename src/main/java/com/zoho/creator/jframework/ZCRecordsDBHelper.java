/*
 * Declares the operations of the offline store that the framework calls; ZCRecordValue gets an
 * implementation through ZOHOCreator.getRecordDBHelper and checks it for null before use. Tables
 * are picked by a name string, in parameters named tableName, viewLinkName or formLinkName, and
 * components by app link name, app owner and component link name, sometimes with a component id.
 * Methods that return rows use nested maps, either Integer-keyed or String-keyed, whose inner maps
 * hold String values. Sync states are passed as strings, and times as long values.
 */
package com.zoho.creator.jframework;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.List;

/**
 * The offline store the app provides (SQLite): tables of cached and offline views, entries made
 * offline and their sync state, lookup choices, component and application details.
 */
public interface ZCRecordsDBHelper {

	/**
	 * Adds one column to the table named by the view link name; dropColumn and isColumnAvailable
	 * take the same name.
	 */
	void addColumn(String viewLinkName, ZCColumn column);
	void createTable(ZCView zcView, List<ZCColumn> zcColumns);
	/**
	 * Takes the table name as an explicit argument, while the overload above takes only the view.
	 */
	void createTable(String tableName, ZCView zcView, List<ZCColumn> zcColumns);
	/**
	 * Makes the choice table for one form field; getTableNameForLookUpField and the lookup time
	 * methods take the same form and field pair.
	 */
	void createTableForLookUpFieldChoices(String appLinkName, String appOwner, ZCForm zcForm, ZCField zcField);
	void createTableForOfflineSubmissions(ZCForm zcForm, boolean isSubForm, ZCForm form);
	void deleteAllLookUpFieldChoices(ZCForm zcForm, ZCField zcField);
	void deleteEntriesFromOfflineTable();
	void deleteEntriesFromTableWithCondition(String colName, String colValue, String tableName);
	/**
	 * Returns an int, while the other delete methods return nothing or, in the case of
	 * deleteTablesFromDB, a boolean.
	 */
	int deleteRow(String tableName, String compName);
	boolean deleteTablesFromDB();
	/**
	 * Takes a sync status string as well; the next method takes only the form link name and the
	 * record id.
	 */
	void deleteValueFromOfflineSubmissionsTable(String formLinkName, String recId, String syncStatus);
	void deleteValueFromOfflineSubmissionsTableWithoutCheckingStatus(String formLinkName, String recId);
	void deleteValueFromZohoBoxTable(String appLinkName, String appOwner);
	void dropColumn(String columnName, String viewLinkName);
	void dropTable(String viewLinkName);
	/**
	 * Returns Integer-keyed rows, each a String-to-String map, the same shape that
	 * readValueFromLookUpTable returns.
	 */
	HashMap<Integer, HashMap<String, String>> getActionCompLinkNameFromOfflineTable(boolean equalsCondition);
	int getAllEntriesMadeOfflineCount();
	int getAllFailedEntriesCount();
	List<String> getAppLinkNames(String appOwner);
	HashMap<Integer, HashMap<String, String>> getBulkSubmitCompFromOfflineTable(boolean equalsCondition, String applinkName, String appOwner, String complinkName);
	int getBulkSubmitEntriesCount(ZCForm zcForm, String syncStatus);
	List<String> getBulkSubmitEntriesRecIdList(String tableName, boolean isFailedEntries);
	/**
	 * Times are passed and returned as long values; compID is a String here but a long in
	 * updateComponentIDInTable, insertTableNames and isComponentStoredInOffline.
	 */
	long getComponentLastMetaModifiedTime(String appLinkName, String appOwner, String compLinkName, String compID);
	int getCurrentOfflineEntriesCount();
	long getDBStorageSize();
	HashMap<String, HashMap<String, String>> getDownloadedViewDetails(String tableName);
	HashMap<String, HashMap<String, String>> getDownloadedViewDetails(String tableName, String appOwner, String appLinkName);
	String getFormDisabledFieldsInRecord(ZCForm zcForm, boolean isSubForm, ZCForm form, String recId);
	String getFormHiddenFieldsInRecord(ZCForm zcForm, boolean isSubForm, ZCForm form, String recId);
	int getGivenTableEntriesCount(String tableName, String appLinkname, String appOwner, String compLinkName);
	byte[] getImageBitmap(String name);
	String getLastFetchedTime(String viewLinkName);
	List<String> getListOfAvailableTableNamesForOfflineViews(String tableName);
	long getLookUpDataSyncedTime(ZCForm zcForm, ZCField zcField);
	long getLookUpLastMetaModifiedTime(ZCForm zcForm, ZCField zcField);
	int getOfflineAndBulkSubmitEntryCount(String appLinkName, String appOwner);
	/**
	 * SparseArray maps int keys to values without boxing, the Android alternative to a HashMap
	 * with Integer keys.
	 */
	SparseArray<String> getOfflinedApplicationList();
	List<String> getOfflinedApplicationSectionLinkNames(String appLinkName, String appOwner);
	HashMap<String, List<ZCComponent>> getOfflinedComponentList(boolean isFailedEntries);
	HashMap<String, List<ZCComponent>> getOfflinedComponentList(boolean isFailedEntries, String appOwner, String applinkName);
	List<ZCComponent> getOfflinedFormsAllEntries(String[] appDetailsArray);
	List<String> getOfflinedFormsList();
	List<ZCApplication> getOfflinedZCApplicationList(boolean isFailedEntries);
	List<String> getOfflineEntriesRecIdList(String tableName, boolean isFailedEntries);
	HashMap<String, HashMap<String, String>> getOfflineStoredViews();
	int getOfflineUnsyncedEntriesCount();
	List<String> getRecIds(String tableName, String appLinkName, String appOwner, String compLinkName);
	String getRecordID(String viewLinkName, int rowNumber);
	List<String> getRecordIdsForView(ZCView zcView);
	int getRowsCount(String viewLinkName);
	String getSavedViewTableName(String appLinkName, String appOwner, String viewLinkName);
	boolean getStatusOfRecord(String tableName, String recId);
	List<String> getTableColumns(String viewLinkName);
	int getTableEntriesCountForForm(ZCForm zcForm);
	String getTableNameForLookUpField(ZCForm zcForm, ZCField zcField);
	List<String> getUnsyncedRecordsListIds(boolean equalsCondition, String tableName);
	String getValueOfColumnFromViewDetails(String columnName, String uniqueTableName);
	void insertIntoAppTablesList(String appLinkName, String appOwner, String tableName);
	String insertLastFetchedTime(ZCComponent zcComp, String lastFetchedTime, String action);
	/**
	 * Applies a batch in one call: choices to insert or update, keys to delete, the synced time,
	 * and two boolean flags.
	 */
	void insertLookUpChoice(ZCForm zcForm, ZCField zcField, List<ZCChoice> toInsertOrUpdateZCChoices, List<String> toDeleteZCChoices, long syncedTime, boolean canReconstructTable, boolean isThereIsUpdateRecord);
	void insertTableNames(String appLinkName, String appOwner, String compLinkName, String tableName, String appDispName, String compDispName, long compID, long lastMetaFetchedTime, boolean isOfflineComponent);
	/**
	 * recId is a boxed Long and syncStatus a String, while compId is a String here.
	 */
	void insertValueIntoOfflineTable(String compLinkName, Long recId, String action, String errorMes, String compDispName, int type, String relatedViewLinkName, String appOwner, String appLinkName, String compId, String appDispName, String syncStatus);
	void insertValueIntoTableForOfflineSubmissions(String tableName, HashMap<String, String> valuesToInsert, String recId);
	void insertValuesIntoMultiSelectTable(String tableName, String valueToInsert, Long recordId);
	void insertValuesIntoTable(String viewLinkName, HashMap<String, String> valuesToInsert, Long recordId, String action);
	void insertValuesIntoZohoBoxTable(HashMap<String, String> valuesToInsert);
	void insertViewCacheDetails(String tableName, ZCView zcComp, String appName);
	String insertViewDetails(String tableName, ZCView zcComp, ZCApplication zcApp);
	boolean isColumnAvailable(String viewLinkName, String columnName);
	boolean isComponentStoredInOffline(String appLinkName, String appOwner, String compLinkName, long compID);
	boolean isRecordIdAvailable(long recId, ZCView zcView);
	boolean isRowAvailable(String tableName, String value);
	/**
	 * Returns an int rather than the boolean that isRowAvailable gives, and adds the isAppSyncing
	 * flag.
	 */
	int isRowAvailableCheckForSyncing(String tableName, String value, boolean isAppSyncing);
	boolean isTableAvailable(String viewLinkName);
	List<String> readAppLinkNamesZohoBoxTable();
	/**
	 * ZCRecordValue.loadMoreChoices calls this with choice key 0 and reads rows by Integer key 0
	 * to size-1, taking each row's LOOKUP_KEY and LOOKUP_VALUE, so an implementation must fill
	 * rows that way for offline choices to load.
	 */
	HashMap<Integer, HashMap<String, String>> readValueFromLookUpTable(ZCForm zcForm, ZCField zcField, long choiceKey);
	/**
	 * The outer map is String-keyed and each inner map Integer-keyed; parentTableName is given
	 * alongside the view.
	 */
	HashMap<String, HashMap<Integer, String>> readValueFromTable(ZCView zcView, List<String> columnName, String parentTableName);
	String readValueFromTableBasedOnColumnValue(String tableName, String columnName, String columnValue, String columnToRead);
	HashMap<String, String> readValueFromTableWithRecId(String viewLinkName, String recID);
	HashMap<String, String> readValuesFromOfflineSubmissionsTable(String formLinkName);
	HashMap<String, String> readValuesFromZohoBoxTable(String appLinkName, String appOwner);
	/**
	 * Takes the image as a plain Object, while getImageBitmap returns the bytes for a name.
	 */
	void saveImage(Object obj, String name, boolean isSignature);
	void uninstallApplication(String appLinkName, String appOwner);
	void updateAppDispNameZohoBoxTable(String appDispName, String appLinkName, String appOwner);
	void updateAppStatusZohoBoxTable(String appStatus, String appLinkName, String appOwner);
	void updateComponentIDInTable(String tableName, String appLinkName, String appOwner, String compLinkName, long compID);
	void updateComponentLastMetaModifiedTime(String appLinkName, String appOwner, String compLinkName, String compID, long lastModifiedTime);
	void updateComponentOfflineStoringInfo(String appLinkName, String appOwner, String compLinkName, long compID, boolean isComponentStoredInOffline);
	void updateLookUpDataSyncedTime(ZCForm zcForm, ZCField zcField, long lastSyncedTime);
	void updateLookUpMetaModifiedTime(ZCForm zcForm, ZCField zcField, long lastMetaModifiedTime);
	/**
	 * Both update methods take the new value, a column name and a string identifying the row.
	 */
	void updateValuesInOfflineTable(String formLinkName, String updateValue, String colName, String recId);
	void updateValuesInOfflineViewsDetailTable(String tableName, String updateValue, String colName, String uniqueValue);
}
