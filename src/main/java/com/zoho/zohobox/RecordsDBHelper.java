/*
 * Keeps a client's offline data in one SQLite database: fixed bookkeeping tables made in the
 * constructor, plus per-component tables made on demand and named from app link name, owner and
 * component link name. Record and form tables are keyed by REC_ID, multi-choice columns get side
 * tables, lookup fields get zclookup_ tables, and the create methods register each new table in
 * app_tables_list so uninstallApplication can drop it. Offline submissions live in their form
 * table and in offline_action, both carrying SYNC_STATUS, which the count and list methods filter
 * on. readValueFromTable builds a paged, parameterized query whose placeholders come from
 * getWhereClauseForSearch and whose values come from getConditionValue.
 */
package com.zoho.zohobox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCChoice;
import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCCondition;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCFilter;
import com.zoho.creator.jframework.ZCFilterValue;
import com.zoho.creator.jframework.ZCForm;
import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;

public class RecordsDBHelper implements ZCRecordsDBHelper {

	/**
	 * Storage helper that hands out SQLiteDatabase handles; every method asks it for a handle at
	 * the start of the call instead of keeping one in a field.
	 */
	private RecordsDataBaseStorage db;
	/**
	 * Context given to the constructor; in the code shown it is used only to build the storage
	 * helper.
	 */
	private Context context;
	private String currentTableName = "";
	/**
	 * Creates each fixed table with CREATE TABLE IF NOT EXISTS, so building a new helper on an
	 * existing database is a no-op for tables that already exist. The same clause means a column
	 * added to one of these definitions later will not appear in databases that already hold the
	 * table; only new databases get it.
	 */
	public RecordsDBHelper(Context context) {
		this.context = context;
		db = new RecordsDataBaseStorage(context);
		SQLiteDatabase dataBase = db.getWritableDatabase();
	    try {
	      // One row per downloaded view, keyed by VIEW_LINK_NAME, which insertLastFetchedTime
	      // builds as appLinkName_appOwner_componentLinkName; getLastFetchedTime and
	      // getOfflineStoredViews read it back.
	      dataBase.execSQL("CREATE TABLE IF NOT EXISTS records_lastFetchTime(" +
	          "VIEW_LINK_NAME text PRIMARY KEY," +
	          "LAST_FETCH_TIME text," +
	          "VIEW_DISP_NAME text, " +
	          "VIEW_LINK_ID text, " +
	          "APP_LINK_NAME text, " +
	          "APP_OWNER text, " +
	          "COMP_LINK_NAME text" +
	      ")");
	      
	      // App-level table keyed by the pair (APP_LINK_NAME, APP_OWNER). SQLiteDatabase.insert
	      // reports a key clash by returning -1 rather than throwing, so inserting the same pair
	      // twice leaves the first row unchanged.
	      dataBase.execSQL("CREATE TABLE IF NOT EXISTS zoho_box(" +
	          "APP_LINK_NAME text," +
	          "APP_OWNER text," +
	          "APP_DISP_NAME text," +
	          "INSTALLED_TIME text," +
	          "CREATOR_URL text," +
	          "ACCOUNTS_URL text," +
	          "APP_STATUS text," +
	          "SERVICE_TYPE text," + 
	          "APP_ICON_NAME text," +
	          "THEME_COLOR text, " +
	          "IS_ALPHABET_ICON text, " +
	          "PRIMARY KEY (APP_LINK_NAME, APP_OWNER)" + 
	      ")");

	      // One row per offline submission. Several readers use column positions, so this order is
	      // a contract: 0 COMP_LINK_NAME, 1 REC_ID, 2 ACTION, 3 COMP_DISP_NAME, 4 SYNC_STATUS, 5
	      // APP_OWNER, 6 RELATED_VIEW_LINK_NAME, 7 APP_LINK_NAME, 8 COMP_ID, 9 APP_DISPLAY_NAME.
	      // There is no key, so insertValueIntoOfflineTable looks up REC_ID itself before choosing
	      // insert or update.
	      dataBase.execSQL("CREATE TABLE IF NOT EXISTS offline_action(" +
	          "COMP_LINK_NAME text," +
	          "REC_ID text , " +
	          "ACTION text, " +
	          "COMP_DISP_NAME text, " +
	          "SYNC_STATUS text, " +
	          "APP_OWNER text, " +
	          "RELATED_VIEW_LINK_NAME text, " +
	          "APP_LINK_NAME text, "+
	          "COMP_ID text, "+
	          "APP_DISPLAY_NAME text)");

	      // Per-component registry keyed by app, owner and component link name.
	      // getOfflinedComponentList reads it by position (0 APP_LINK_NAME, 1 APP_OWNER, 2
	      // COMP_LINK_NAME, 4 APP_DISPLAY_NAME, 5 COMP_DISP_NAME), so a column added in front
	      // would shift every reader. COMP_DISP_NAME has no declared type, which SQLite allows.
	      // IS_STORED_OFFLINE holds "true" or "false" as written by Boolean.toString.
	      dataBase.execSQL("CREATE TABLE IF NOT EXISTS table_names(" +
	    		  "APP_LINK_NAME text," +
	    		  "APP_OWNER text," +
				  "COMP_LINK_NAME text, " +
				  "TABLE_NAME text, " +
				  "APP_DISPLAY_NAME text, " +
				  "COMP_DISP_NAME," +
				  "COMP_ID text, " +
				  "LAST_META_FETCH_TIME text," +
				  "IS_STORED_OFFLINE text, " +
				  "PRIMARY KEY (APP_LINK_NAME, APP_OWNER, COMP_LINK_NAME)" +
			")");

	    // One row per downloaded view, keyed by TABLE_NAME. getDownloadedViewDetails reads columns
	    // 0 to 17 by position, so this order must stay in step with that method. Counts and
	    // START_INDEX are kept as text.
	    dataBase.execSQL("CREATE TABLE IF NOT EXISTS view_details(" +
        "TABLE_NAME text PRIMARY KEY," +
        "VIEW_DISP_NAME text, " +
        "VIEW_LINK_ID text, " +
        "APP_LINK_NAME text, " +
        "APP_OWNER text, " +
        "COMP_LINK_NAME text, " +
        "APP_DISP_NAME text, " +
        "DATE_FORMAT text, " +
        "TIME_ZONE text, " +
        "STATUS text, " +
        "CUSTOM_FILTER_ID text, " +
        "CUSTOM_FILTER_NAME text," +
        "START_INDEX text, " +
        "TOTAL_RECORDS_COUNT text, " +
        "DOWNLOADED_COUNT text, " +
        "TIME_STAMP text, "+
        "SEARCH_CRITERIA text, "+
        "FILTER_CRITERIA text, "+
        "GROUP_BY_COLUMNS text" +
    ")");
	
	// Same layout as view_details plus a trailing IS_CACHING column, so getDownloadedViewDetails
	// can read either table with the same positions; new columns must go after GROUP_BY_COLUMNS to
	// keep positions 0 to 17 unchanged.
	dataBase.execSQL("CREATE TABLE IF NOT EXISTS auto_cache_view_details(" +
      "TABLE_NAME text PRIMARY KEY," +
      "VIEW_DISP_NAME text, " +
      "VIEW_LINK_ID text, " +
      "APP_LINK_NAME text, " +
      "APP_OWNER text, " +
      "COMP_LINK_NAME text, " +
      "APP_DISP_NAME text, " +
      "DATE_FORMAT text, " +
      "TIME_ZONE text, " +
      "STATUS text, " +
      "CUSTOM_FILTER_ID text, " +
      "CUSTOM_FILTER_NAME text," +
      "START_INDEX text, " +
      "TOTAL_RECORDS_COUNT text, " +
      "DOWNLOADED_COUNT text, " +
      "TIME_STAMP text, "+
      "SEARCH_CRITERIA text, "+
      "FILTER_CRITERIA text, "+
      "GROUP_BY_COLUMNS text," +
      "IS_CACHING text" +
  ")");

	  // One row per lookup table, keyed by TABLE_NAME, holding the field's metadata time and the
	  // last data sync time. createTableForLookUpField writes -1 as the sync time and
	  // updateLookUpMetaModifiedTime resets it to -1.
	  dataBase.execSQL("CREATE TABLE IF NOT EXISTS lookup_synced_details(" +
			"APP_LINK_NAME text, " +
			"APP_OWNER text, " +
			"TABLE_NAME text, " +
			"LAST_META_MODIFIED_TIME text," +
			"LAST_DATA_SYNCED_TIME text, " +
			"PRIMARY KEY(TABLE_NAME)" +
		")");

	  // Lists every table created on demand for an app so uninstallApplication can drop them. The
	  // composite key makes a repeated registration of the same table fail inside insert, which
	  // returns -1 and leaves a single row.
	  dataBase.execSQL("CREATE TABLE IF NOT EXISTS app_tables_list(" +
			"APP_LINK_NAME text, " +
			"APP_OWNER text, " +
			"TABLE_NAME text," +
			"PRIMARY KEY(APP_LINK_NAME, APP_OWNER, TABLE_NAME)" +
		")");

	  getTableColumns("offline_action");
	    }catch (SQLException exn) {
			// Schema errors are rethrown so construction fails rather than producing a helper
			// whose fixed tables are missing.
			throw exn;
	    }

	}

	@Override
	public void addColumn(String viewLinkName, ZCColumn column) {
        SQLiteDatabase dataBase = db.getWritableDatabase();
        try{
          if(!isColumnAvailable(viewLinkName, column.getFieldName())) {
            dataBase.execSQL("ALTER TABLE ["+viewLinkName+"] ADD COLUMN "+column.getFieldName()+" text;");
          }
        } catch(Exception e) {
       	e.printStackTrace();
        }
    }
	@Override
	public int getAllEntriesMadeOfflineCount() {
		int count = 0;
        SQLiteDatabase dataBase = db.getWritableDatabase();
        Cursor cursor = dataBase.rawQuery("select * from offline_action", null);
        if(cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
		return count;
	}
	
	@Override
	public boolean isRowAvailable(String tableName, String value) {
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor rs = null;
        try
        {
          String[] values = new String[1];
          values[0] = value;
          rs = database.rawQuery("SELECT * FROM [" + tableName + "] WHERE TABLE_NAME=?", values);
          if (rs.getCount() <= 0)
          {
            return false;
          }
          return true;
        }
        catch (Exception e)
        {
          return false;
        } finally {
	        if (rs != null) {
	            rs.close();
	        }
        }
    }
    
    @Override
    public boolean isColumnAvailable(String viewLinkName, String columnName) {
        SQLiteDatabase dataBase = db.getWritableDatabase();
        Cursor ti = dataBase.rawQuery("PRAGMA table_info([" + viewLinkName + "])", null);
        try {
          if (ti.moveToFirst()) {
            do {
              String col = ti.getString(1);
              if (col.equals(columnName)) {
                  return true;
              }
            } while (ti.moveToNext());
          }
          return false;
        } finally {
          ti.close();
        }
    }
    @Override
	public void createTable(ZCView zcView, List<ZCColumn> zcColumns) {
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try {
			dataBase.execSQL("CREATE TABLE IF NOT EXISTS [zc_"+zcView.getAppLinkName()+"_"+zcView.getAppOwner()+"_"+zcView.getComponentLinkName()+"]" +
					"(REC_ID text PRIMARY KEY, " +
					"FORMAT_OPTIONS_RECORD text)"
					);
			
			// Registering right after creation is what lets uninstallApplication find and drop the
			// table; on a repeat call the register insert clashes with the key and returns -1.
			insertIntoAppTablesList(zcView.getAppLinkName(), zcView.getAppOwner(), "zc_"+zcView.getAppLinkName()+"_"+zcView.getAppOwner()+"_"+zcView.getComponentLinkName());
			
			for(int i=0; i < zcColumns.size(); i++) {
				ZCColumn column = zcColumns.get(i);
				addColumn("zc_"+zcView.getAppLinkName()+"_"+zcView.getAppOwner()+"_"+zcView.getComponentLinkName(), column);
			}
		}catch (SQLException exn) {
			exn.printStackTrace();
		}
	}
	@Override
	public void createTable(String tableName, ZCView zcView, List<ZCColumn> zcColumns) {
		SQLiteDatabase dataBase = db.getWritableDatabase();
	    try {
	      dataBase.execSQL("CREATE TABLE IF NOT EXISTS ["+tableName+"]" +
          "(REC_ID text PRIMARY KEY, " +
          "FORMAT_OPTIONS_RECORD text)"
          );
          
          insertIntoAppTablesList(zcView.getAppLinkName(), zcView.getAppOwner(), tableName);
	      
	      for(int i=0; i < zcColumns.size(); i++) {
	        ZCColumn column = zcColumns.get(i);
	        addColumn(tableName, column);
	        if((FieldType.isMultiChoiceField(column.getType()))){
	  	      // Side table named tableName_fieldName holds one (REC_ID, MULTI_SEL_VAL) row per
	  	      // selected value; insertValuesIntoMultiSelectTable fills it and readValueFromTable
	  	      // searches it. It has no key, and it is registered on its own so uninstall drops it
	  	      // too.
	  	      dataBase.execSQL("CREATE TABLE IF NOT EXISTS ["+tableName+"_"+column.getFieldName()+"](REC_ID text, MULTI_SEL_VAL text)");
	  	      
	  	      insertIntoAppTablesList(zcView.getAppLinkName(), zcView.getAppOwner(), tableName+"_"+column.getFieldName());
		      }
        }
       }catch (SQLException exn) {
			  exn.printStackTrace();
	  }
	}
	@Override
	public void deleteEntriesFromOfflineTable() {
        SQLiteDatabase dataBase = db.getWritableDatabase();
        try{
          String whereClause = "SYNC_STATUS = ?";
          String whereArgs[]  = { "0" };
          dataBase.delete("offline_action",whereClause,whereArgs);
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
	}
    
    @Override
	public boolean getStatusOfRecord(String tableName, String recId) {
		boolean isSynced = false;
        SQLiteDatabase database = db.getWritableDatabase();
		try {
			Cursor cursor = database.rawQuery("select * from [zc_"+tableName+"] WHERE REC_ID = ?", new String[] { recId });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				if (	cursor.getString((cursor.getColumnIndex("SYNC_STATUS"))).equals("1") ||
						cursor.getString((cursor.getColumnIndex("SYNC_STATUS"))).equals("3")) {
					isSynced = true;
				}
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isSynced;
	}
    
	@Override
	public void dropColumn(String columnName, String viewLinkName) {
    	try {
	        SQLiteDatabase dataBase = db.getWritableDatabase();
	        List<String> updatedTableColumns = getTableColumns(viewLinkName);
	        // List.remove(Object) drops only the first match; a name that is not present leaves
	        // the list unchanged and the rebuild copies every column.
	        updatedTableColumns.remove(columnName);
	        String columnsSeperated = TextUtils.join(",", updatedTableColumns);
	        dataBase.execSQL("ALTER TABLE ["+viewLinkName+"] RENAME TO ["+viewLinkName+"_old];");
	        // REC_ID is created here, so the loop's isColumnAvailable check skips it instead of
	        // trying to add it twice.
	        dataBase.execSQL("CREATE TABLE IF NOT EXISTS ["+viewLinkName+"](REC_ID text PRIMARY KEY)");
	        
	        for(int i=0; i<updatedTableColumns.size(); i++) {
	        	String col = updatedTableColumns.get(i);
	        	if(!isColumnAvailable(viewLinkName, col)) {
	        		dataBase.execSQL("ALTER TABLE ["+viewLinkName+"] ADD COLUMN "+col+" text;");
	        	}
	        }
	        // The same comma-joined list is used on both sides, so values are copied by column
	        // name rather than by position.
	        String query = "INSERT INTO ["+viewLinkName+"]("+columnsSeperated+") SELECT "+columnsSeperated+" FROM ["+viewLinkName+"_old]";
            dataBase.execSQL(query);
	        dataBase.execSQL("DROP TABLE ["+viewLinkName+"_old];");
    	}catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }

	@Override
	public void dropTable(String viewLinkName) {
        SQLiteDatabase database = db.getWritableDatabase();
		try {
			database.execSQL("DROP TABLE IF EXISTS [" + viewLinkName + "]");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public List<ZCApplication> getOfflinedZCApplicationList(boolean isFailedEntries) {
		List<ZCApplication> zcApps = new ArrayList<ZCApplication>();
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        if(isFailedEntries){
          cursor = database.rawQuery("select * from offline_action WHERE SYNC_STATUS = 1", null);
        } else {
        	cursor = database.rawQuery("select * from offline_action WHERE SYNC_STATUS = 0", null);
        }
        List <String> tableNames = new ArrayList<String>();
        HashMap<String, ZCApplication> hashMap = new HashMap<String, ZCApplication>();
        cursor.moveToFirst();
  		while (!cursor.isAfterLast()) {
  				// Key is APP_OWNER (5) + "_split_" + APP_LINK_NAME (7); the application is built
  				// from owner, APP_DISPLAY_NAME (9) and app link name, read by position from the
  				// offline_action layout.
  				if(!tableNames.contains(cursor.getString(5)+"_split_"+cursor.getString(7))){
  					tableNames.add(cursor.getString(5)+"_split_"+cursor.getString(7));
  					ZCApplication zcApp = new ZCApplication(cursor.getString(5), cursor.getString(9), 
								cursor.getString(7), true, null);
					zcApps.add(zcApp);
  					hashMap.put(cursor.getString(5)+"_split_"+cursor.getString(7) ,zcApp );
  				}
              	hashMap.get(cursor.getString(5)+"_split_"+cursor.getString(7)).increaseEntriesCount();
				cursor.moveToNext();
		}
		return zcApps;

	}
	
	@Override
	public HashMap<String, List<ZCComponent>> getOfflinedComponentList(boolean isFailedEntries) {
		HashMap<String, List<ZCComponent>> hashMap = new HashMap<String, List<ZCComponent>>();
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from table_names", null);
        cursor.moveToFirst();
        HashMap<String, String> dispHashMap = new HashMap<String, String>();
        List <String> compNames = new ArrayList<String>();
        while (!cursor.isAfterLast()) {
            for(int i=0; i<cursor.getColumnCount(); i++) {
              
            }
            // Boolean.parseBoolean gives true only for "true" in any case and false for null or
            // anything else, so rows without the flag count as not stored offline.
            boolean isComponentStoredInOffline = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("IS_STORED_OFFLINE")));
        	// The group key includes APP_DISPLAY_NAME (column 4), so rows of one app carry the
        	// same display name only if insertTableNames kept them aligned; otherwise they fall
        	// into separate groups.
        	List<ZCComponent> comps = hashMap.get(cursor.getString(1)+"_split_"+cursor.getString(0)+"_split_"+cursor.getString(4));
        	if(comps != null && comps.size() > 0) {
        		// Constructor arguments come by position: owner (1), app link name (0), type
        		// "form", component display name (5) and component link name (2).
        		ZCComponent zcComp = new ZCComponent(cursor.getString(1), cursor.getString(0), "form", cursor.getString(5), cursor.getString(2), 0);
        		zcComp.setShouldStoredInOffline(isComponentStoredInOffline);
        		hashMap.get(cursor.getString(1)+"_split_"+cursor.getString(0)+"_split_"+cursor.getString(4)).add(zcComp);
        	}else {
        		List<ZCComponent> zcComps = new ArrayList<ZCComponent>();
            	ZCComponent zcComp = new ZCComponent(cursor.getString(1), cursor.getString(0), "form", cursor.getString(5), cursor.getString(2), 0);
            	zcComp.setShouldStoredInOffline(isComponentStoredInOffline);
	            zcComps.add(zcComp);
	            hashMap.put(cursor.getString(1)+"_split_"+cursor.getString(0)+"_split_"+cursor.getString(4), zcComps);
	            // dispHashMap maps appLinkName+owner, joined with no separator, to the display
	            // name used in the group key, so the second pass can rebuild that key from an
	            // offline_action row; it is written only when a group is first created.
	            dispHashMap.put(cursor.getString(0)+cursor.getString(1) ,cursor.getString(4));
        	}
        	// compNames records "owner_split_app_split_componentLinkName" for every registered
        	// component so the second pass can tell whether an offline row's component already has
        	// an object.
        	compNames.add(cursor.getString(1)+"_split_"+cursor.getString(0)+"_split_"+cursor.getString(2));
        	
			cursor.moveToNext();
        }
		Cursor cursor1 = null;
		if (isFailedEntries) {
			// Offline rows are read by the same positions as in
			// getActionCompLinkNameFromOfflineTable: 0 component link name, 3 display name, 5
			// owner, 7 app link name.
			cursor1 = database.rawQuery("select * from offline_action WHERE SYNC_STATUS = 1", null);
		} else {
			cursor1 = database.rawQuery("select * from offline_action WHERE SYNC_STATUS = 0", null);
		}

		cursor1.moveToFirst();
  		while (!cursor1.isAfterLast()) {
  			
              // Key order is app link name (7) then owner (5), the same order as columns 0 and 1
              // when dispHashMap was filled. When the app has no table_names row the app link name
              // stands in for the display name in the group key.
              String dispName = dispHashMap.get(cursor1.getString(7)+cursor1.getString(5));
              if(dispName == null) {
            	  dispName = cursor1.getString(7);
              }
				// Component not yet known: it is created with its count already raised to 1 and
				// its name recorded, so later rows for the same component take the branch below.
				if (!compNames.contains(cursor1.getString(5) + "_split_" + cursor1.getString(7) + "_split_" + cursor1.getString(0))) {

					ZCComponent zcComp = new ZCComponent(cursor1.getString(5), cursor1.getString(7), "form", cursor1.getString(3), cursor1.getString(0),
							0);
					zcComp.increaseOfflineEntriesCount();
					List<ZCComponent> newComps = hashMap.get(cursor1.getString(5) + "_split_" + cursor1.getString(7) + "_split_" + dispName);
					if (newComps == null) {
						newComps = new ArrayList<ZCComponent>();
						hashMap.put(cursor1.getString(5) + "_split_" + cursor1.getString(7) + "_split_" + dispName, newComps);
					}
					newComps.add(zcComp);
					compNames.add(cursor1.getString(5) + "_split_" + cursor1.getString(7) + "_split_" + cursor1.getString(0));
				} else {
					// Known component: the group is searched for the entry whose owner, app and
					// link name match the row, and only that entry's count is raised.
					List<ZCComponent> comps = hashMap.get(cursor1.getString(5) + "_split_" + cursor1.getString(7) + "_split_" + dispName);
					for (int i = 0; i < comps.size(); i++) {
						if ((comps.get(i).getAppOwner() + "_split_" + comps.get(i).getAppLinkName() + "_split_" + comps.get(i).getComponentLinkName()).equals(cursor1.getString(5)
								+ "_split_" + cursor1.getString(7) + "_split_" + cursor1.getString(0))) {

							comps.get(i).increaseOfflineEntriesCount();

						}
					}
				}
				List<ZCComponent> comps1 = hashMap.get(cursor1.getString(5) + "_split_" + cursor1.getString(7) + "_split_" + dispName);
				if(comps1 != null) {
					for(int i=0; i<comps1.size(); i++) {
						
					}
				}
				cursor1.moveToNext();
		}

		return hashMap;
	}
	
	@Override
	public List<ZCComponent> getOfflinedFormsAllEntries(String[] appDetailsArray) {
		
		SQLiteDatabase database = db.getWritableDatabase();
		database.rawQuery("select * from offline_action WHERE APP_LINK_NAME=? AND APP_OWNER = ?", appDetailsArray);
		List <ZCComponent> comps = new ArrayList<ZCComponent>();
		return comps;
		
	}
	
	@Override
	public List<String> getOfflineEntriesRecIdList(String tableName, boolean isFailedEntries) {
		List<String> recIds = new ArrayList<String>();
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor cursor = null;
        if(isFailedEntries){
        	cursor = database.rawQuery("select * from [zc_"+tableName+"] WHERE SYNC_STATUS = 1", null);
        }else {
            cursor = database.rawQuery("select * from [zc_"+tableName+"] WHERE SYNC_STATUS = 0", null);
        }
        cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			recIds.add(cursor.getString((cursor.getColumnIndex("REC_ID"))));
			cursor.moveToNext();
		}
		return recIds;
	}
    
	@Override
	public HashMap<Integer, HashMap<String, String>> getActionCompLinkNameFromOfflineTable(boolean equalsCondition) {
		HashMap<Integer, HashMap<String, String>> toReturn = new HashMap<Integer, HashMap<String, String>>();
		SQLiteDatabase dataBase = db.getWritableDatabase();
		Cursor cursor;
		try {
			if (!equalsCondition) {
				cursor = dataBase.rawQuery("select * from offline_action WHERE SYNC_STATUS = 0", null);
			} else {
				cursor = dataBase.rawQuery("select * from offline_action WHERE SYNC_STATUS = 1 OR SYNC_STATUS = 0", null);
			}
			int i = 0;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Positions follow the offline_action layout set in the constructor; adding a
				// column in front there would scramble these keys.
				map.put("COMP_LINK_NAME", cursor.getString(0));
				map.put("ACTION", cursor.getString(2));
				map.put("COMP_DISP_NAME", cursor.getString(3));
				map.put("APP_OWNER", cursor.getString(5));
				map.put("RELATED_VIEW_LINK_NAME", cursor.getString(6));
				map.put("APP_LINK_NAME", cursor.getString(7));
				map.put("COMP_ID", cursor.getString(8));
				map.put("REC_ID", cursor.getString(1));
				toReturn.put(i++, map);
				cursor.moveToNext();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return toReturn;
	}
	@Override
	public SparseArray<String> getOfflinedApplicationList() {
        SparseArray<String> sArray = new SparseArray<String>();
		SQLiteDatabase dataBase = db.getWritableDatabase();
        Cursor cursor = dataBase.rawQuery("select * from table_names", null);
        cursor.moveToFirst();
        int j=0;
        while (!cursor.isAfterLast()) {
        	String value = cursor.getString(1)+"_SPLIT_"+cursor.getString(0); 
  			// Dedup walk over keys 0 to size-1: break on a match, and when the last index is
  			// reached without one, append. With ["a"] and value "b": i=0 misses, equals size-1, so
  			// "b" goes in at key 1; the loop then sees size 2, reads "b" at i=1 and breaks, so
  			// appending inside the loop cannot add it twice.
  			for(int i=0; i<sArray.size(); i++) {
  				if(sArray.get(i).equals(value)) {
  					break;
  				}
  				if(i == sArray.size()-1) {
  					sArray.put(j++, value);
  				}
                }
  			// The loop body never runs while the array is empty, so the first value is added here.
  			if(sArray.size() == 0) {
  				sArray.put(j++, value);
  			}
  			cursor.moveToNext();
  		}  
        cursor = dataBase.rawQuery("select * from auto_cache_view_details", null);
        cursor.moveToFirst();  
        while (!cursor.isAfterLast()) {
        	// In auto_cache_view_details columns 4 and 3 are APP_OWNER and APP_LINK_NAME, giving
        	// the same owner-first shape as columns 1 and 0 of table_names above.
        	String value = cursor.getString(4)+"_SPLIT_"+cursor.getString(3); 
  			for(int i=0; i<sArray.size(); i++) {
  				if(sArray.get(i).equals(value)) {
  					break;
  				}
  				if(i == sArray.size()-1) {
  					sArray.put(j++, value);
  				}
                }
  			if(sArray.size() == 0) {
  				sArray.put(j++, value);
  			}
  			cursor.moveToNext();
  		}  
        return sArray;
	}
	@Override
	public List<String> getUnsyncedRecordsListIds(boolean equalsCondition, String tableName) {
		List<String> recIdsList = new ArrayList<String>();
        SQLiteDatabase dataBase = db.getWritableDatabase();
        try {
        	Cursor cursor = dataBase.rawQuery("select * from [zc_"+tableName+"]", null);
        	if(!equalsCondition) {
            	cursor = dataBase.rawQuery("select * from [zc_"+tableName+"] WHERE SYNC_STATUS = 0", null);
            }
            cursor.getCount();
              cursor.moveToFirst();
              cursor.getCount();
              String[] colList = cursor.getColumnNames();
              for(int i=0; i< colList.length; i++) {
                
      		   }
              int colCount = cursor.getColumnCount();
              while (!cursor.isAfterLast()) {
                String colVal = cursor.getString(cursor.getColumnIndex("REC_ID"));
      			recIdsList.add(colVal);
      			cursor.moveToNext();
      		  }

        } catch(Exception ex) {
        	ex.printStackTrace();
        }
        return recIdsList;
		
	}

	@Override
	public String getLastFetchedTime(String viewLinkName) {

		String toReturn = "";
		SQLiteDatabase dataBase = db.getWritableDatabase();
		String columns[] = { "LAST_FETCH_TIME" };
		Cursor cursor = dataBase.query("records_lastFetchTime", columns, "VIEW_LINK_NAME=?", new String[] { viewLinkName }, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			toReturn = cursor.getString(0);
		}
		return toReturn;
	}
	@Override
	public String getRecordID(String viewLinkName,int rowNumber) {
		SQLiteDatabase database = db.getWritableDatabase();
		try {
			String []columns = {"REC_ID"};
			Cursor cursor = database.query(false, "["+ viewLinkName +"]", columns, null, null, null, null, null, null);
			cursor.moveToFirst();
			int count =0;
			while(!cursor.isAfterLast()){
				if(count == rowNumber){
					return cursor.getString(0);
				}
				count = count + 1;
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	public int getRowsCount(String viewLinkName) {
		int count = 0;
		SQLiteDatabase database = db.getWritableDatabase();
		try {
			Cursor c = database.rawQuery("select * from [" + viewLinkName + "]", null);
			count = c.getCount();
			c.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return count;
	}

	@Override
	public List<String> getTableColumns(String viewLinkName) {
		SQLiteDatabase dataBase = db.getWritableDatabase();
		List<String> colNames = new ArrayList<String>();
		Cursor ti = dataBase.rawQuery("PRAGMA table_info([" + viewLinkName + "])", null);
		if (ti.moveToFirst()) {
			do {
				colNames.add(ti.getString(1));

			} while (ti.moveToNext());
		}
		return colNames;
	}

	@Override
	public String insertLastFetchedTime(ZCComponent zcComp, String lastFetchedTime, String action) {
			SQLiteDatabase dataBase = db.getWritableDatabase();
			try 
			{  
				ContentValues values = new ContentValues();
				values.put("LAST_FETCH_TIME", lastFetchedTime);
				if (action.equalsIgnoreCase("add")) 
				{
					values.put("VIEW_LINK_NAME", zcComp.getAppLinkName()+"_"+zcComp.getAppOwner()+"_"+zcComp.getComponentLinkName());
					values.put("VIEW_DISP_NAME", zcComp.getComponentName());
					values.put("COMP_LINK_NAME", zcComp.getComponentLinkName());
					values.put("VIEW_LINK_ID", zcComp.getComponentID());
					values.put("APP_LINK_NAME", zcComp.getAppLinkName());
					values.put("APP_OWNER", zcComp.getAppOwner());
					dataBase.insert("records_lastFetchTime", null, values);
				} 
				else if (action.equalsIgnoreCase("delete")) 
				{
					String columns[] = { "LAST_FETCH_TIME" };
					dataBase.query("records_lastFetchTime", columns, "VIEW_LINK_NAME=?", new String[] { zcComp.getAppLinkName()+"_"+zcComp.getAppOwner()+"_"+zcComp.getComponentLinkName() }, null, null, null);
					dataBase.delete("records_lastFetchTime", "VIEW_LINK_NAME = ?", new String[] { zcComp.getAppLinkName()+"_"+zcComp.getAppOwner()+"_"+zcComp.getComponentLinkName() });
				}
				else 
				{
					// No row for the key means update changes nothing; no row is created here.
					dataBase.update("records_lastFetchTime", values, "VIEW_LINK_NAME=?", new String[] { zcComp.getAppLinkName()+"_"+zcComp.getAppOwner()+"_"+zcComp.getComponentLinkName() });
				}
			} 
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
			return null;
	}

    @Override
    public void insertValueIntoOfflineTable(String compLinkName, Long recId, String action, String errorMes, String compDispName, int type,
			String relatedViewLinkName, String appOwner, String appLinkName, String compId, String appDispName, String syncStatus) {
        SQLiteDatabase dataBase = db.getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put("COMP_LINK_NAME", compLinkName);
            values.put("REC_ID", ""+recId);
            values.put("SYNC_STATUS", syncStatus);
            values.put("COMP_DISP_NAME", compDispName);
            values.put("APP_OWNER", appOwner);
            values.put("APP_LINK_NAME", appLinkName);
            values.put("COMP_ID", compId);
            values.put("RELATED_VIEW_LINK_NAME", relatedViewLinkName);
            values.put("APP_DISPLAY_NAME", appDispName);
            Cursor cursor = dataBase.rawQuery("select * from offline_action WHERE REC_ID=?", new String[] {""+recId});
            if(cursor.getCount() > 0) {
                dataBase.update("offline_action", values, "REC_ID=?", new String[] {""+recId});
            }else {
                values.put("ACTION", action);
                dataBase.insert("offline_action", null, values);
            }
            
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
        
    }

    /**
     * Copies each key/value pair into the row values; keys must be existing column names or the
     * write fails and is printed. "add" upserts by REC_ID, "modify" updates an existing row and
     * does nothing when the row is absent, and any other action deletes the row.
     */
    @Override
	public void insertValuesIntoTable(String viewLinkName, HashMap<String, String> valuesToInsert, Long recordId, String action) {
		try {
			SQLiteDatabase database = db.getWritableDatabase();
			ContentValues values = new ContentValues();
			// String.valueOf on a null Long gives "null", which would then be used as the REC_ID.
			String recId = String.valueOf(recordId);
			if (valuesToInsert != null) {
				SortedSet<String> keys = new TreeSet<String>(valuesToInsert.keySet());
				for (String key : keys) {
					values.put(key, valuesToInsert.get(key));
				}
			}
			if (action.equalsIgnoreCase("add")) {
				// Only "add" puts REC_ID into the values, so the insert path stores the key; the
				// other paths match on it through the WHERE clause.
				values.put("REC_ID", recId);
				Cursor cursor = database.rawQuery("SELECT * FROM [" + viewLinkName + "] WHERE REC_ID=?", new String[] { recId });
				if (cursor.getCount() > 0) {
					database.update("[" + viewLinkName + "]", values, "REC_ID=?", new String[] { recId });
				} else {
					database.insert("[" + viewLinkName + "]", null, values);
				}
			} else if (action.equalsIgnoreCase("modify")) {
				database.update("[" + viewLinkName + "]", values, "REC_ID=?", new String[] { recId });
			} else {
				database.delete("[" + viewLinkName + "]", "REC_ID=?", new String[] { recId });
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isRecordIdAvailable(long recId, ZCView zcView) {
		boolean result = false;
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor c;
		try {
			c = database.rawQuery("select * from [zc_"+zcView.getAppLinkName()+"_"+zcView.getAppOwner()+"_"+zcView.getComponentLinkName()+"] WHERE REC_ID=?", new String[] { String.valueOf(recId) });
			if (c.getCount() > 0) {
	            	result = true;
	        }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
        return result;
	}
    @Override
    public boolean isTableAvailable(String viewLinkName) {
        SQLiteDatabase database = db.getWritableDatabase();
        Cursor rs = null;
        boolean result = true;
        try {
        	rs = database.rawQuery("SELECT * FROM [" + viewLinkName + "] WHERE 1=0", null);
        }
        catch (Exception e) {
        	result = false;
        } finally {
	        if (rs != null) {
	            rs.close();
	        }
        }
        return result;
    }

	@Override
	public List<String> getRecordIdsForView(ZCView zcView) {
		List<String> toReturn = new ArrayList<String>();
		SQLiteDatabase dataBase = db.getWritableDatabase();
		String[] columns = { "REC_ID" };
		Cursor cursor = dataBase.query("[zc_" + zcView.getAppLinkName()+"_"+zcView.getAppOwner()+"_"+zcView.getComponentLinkName()+"]", columns, null, null, null, null, null);
		if (cursor.getCount() > 0) 
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				toReturn.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
		return toReturn;
	}

	@Override
	public HashMap<String, HashMap<Integer, String>> readValueFromTable(ZCView zcView, List<String> columnName, String parentTableName) {
		HashMap<String, HashMap<Integer, String>> toReturn = new HashMap<String, HashMap<Integer, String>>();
		
		SQLiteDatabase database = db.getWritableDatabase();
		// The table comes from the framework's current component rather than zcView, and
		// getConditionValue reads the same component, so the current component must be the view
		// being read.
		String tableName = ZOHOCreator.getCurrentComponent().getOfflineStoredTableName();
		List<ZCColumn> zcColumns = zcView.getColumns();
		StringBuffer whereClause = new StringBuffer();
		List<String> valueList = new ArrayList<String>();
		List<ZCColumn> conditionCols = new ArrayList<ZCColumn>();
		
		// Only columns that carry a condition take part in filtering.
		for (int j = 0; j < zcColumns.size(); j++) 
		{
			ZCColumn zcColumn = zcColumns.get(j);
			ZCCondition condition = zcColumn.getCondition();
			if (condition != null) 
			{
				conditionCols.add(zcColumn);
			}
		}
		// Multi-choice conditions search the side table tableName_fieldName instead of the main
		// table. With a bound value of "%red%" and side rows (1,"red"), (2,"blue"), (3,"red"),
		// REC_IDs 1 and 3 come back and become (REC_ID = ? OR REC_ID = ?) with values "1" and "3".
		for (int j = 0; j < conditionCols.size(); j++) 
		{
			ZCColumn zcColumn = conditionCols.get(j);
			if ((FieldType.isMultiChoiceField(zcColumn.getType()))) {
				String[] columns = {"REC_ID"};
				String searchWhereClause = "MULTI_SEL_VAL LIKE ?";
				List<String> searchValue = getConditionValue(zcColumn, zcView, parentTableName);
				List<String> resultRecId = new ArrayList<String>();
				Cursor cursor = database.query(false, "["+tableName+"_"+zcColumn.getFieldName()+"]", columns, searchWhereClause.toString(), searchValue.toArray(new String[searchValue.size()]), null, null, null, null);
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					resultRecId.add(cursor.getString(0));
					cursor.moveToNext();
				}
				// AND joins a group to the clause only when something came before it, so the first
				// group has no leading AND.
				if (!whereClause.toString().isEmpty()) {
					whereClause.append(" AND ");
				}
				whereClause.append("(");
				for (int m = 0; m < resultRecId.size(); m++) {
					whereClause.append("REC_ID = ?");
					valueList.add(resultRecId.get(m));
					if (m != resultRecId.size() - 1) {
						whereClause.append(" OR ");
					}
				}
				// With no matching record a single REC_ID = ? is added so the group never becomes
				// an empty (), which SQLite would reject.
				if (resultRecId.size() == 0) {
					whereClause.append("REC_ID = ?");
					valueList.add("");
				}
				whereClause.append(")");
				
			}
		}
		// Plain conditions take their predicate text from getWhereClauseForSearch and their values
		// from getConditionValue; the two must agree on the number of ?s. A range predicate such
		// as (CAST(x as REAL) >= ? AND CAST(x as REAL) < ?) needs two values.
		for (int j = 0; j < conditionCols.size(); j++) 
		{
			ZCColumn zcColumn = conditionCols.get(j);
			if (!(FieldType.isMultiChoiceField(zcColumn.getType()))) {
				if (!whereClause.toString().isEmpty()) {
					whereClause.append(" AND ");
				}
				String searchWhereClause = getWhereClauseForSearch(zcColumn);
				List<String> searchValue = getConditionValue(zcColumn, zcView, parentTableName);
				whereClause.append(searchWhereClause);
				valueList.addAll(searchValue);
			}
		}
		List<ZCFilter> filters = zcView.getFilters();
		if (filters.size() > 0) 
		{
			// Groups the display values of selected filter values by filter link name: values of
			// one filter are joined with OR and different filters with AND, so Status {Open,
			// Closed} plus Region {North} gives (Status IS ? OR Status IS ?) AND (Region IS ?).
			// Filter order follows HashMap iteration, which does no harm because text and values
			// are appended together.
			HashMap<String, List<String>> filterMap = new HashMap<String, List<String>>();
			for (int i = 0; i < filters.size(); i++) 
			{
				ZCFilter filter = filters.get(i);
				List<ZCFilterValue> filterValues = filter.getValues();
				for (int j = 0; j < filterValues.size(); j++) 
				{
					ZCFilterValue filterValue = filterValues.get(j);
					if (filterValue.isSelected()) 
					{
						String filterLinkName = filter.getFilterLinkName();
						List<String> filterValueList = filterMap.get(filterLinkName);
						if (filterValueList == null) 
						{
							filterValueList = new ArrayList<String>();
							filterMap.put(filterLinkName, filterValueList);
						}
						filterValueList.add(filterValue.getDisplayValue());
						filterMap.put(filterLinkName, filterValueList);
					}
				}
			}
			// Adds the joining AND only when earlier conditions exist and at least one filter
			// value was selected; with nothing selected the clause is left as it was.
			if (!whereClause.toString().isEmpty() && filterMap.size() > 0) 
			{
				whereClause.append(" AND ");
			}
			int count = 0;
			for (Map.Entry<String, List<String>> entry : filterMap.entrySet()) 
			{
				String filterLinkName = entry.getKey();
				boolean isDateFilter = false;
				boolean isMultiSelectFilter = false;
				// The filter's kind comes from the view column with the same field name: date or
				// date-time columns get a month range, multi-choice columns a substring LIKE, and
				// anything else IS, which also matches NULL when the bound value is null.
				for (int j = 0; j < zcColumns.size(); j++)
				{
					ZCColumn zcColumn = zcColumns.get(j);
					if (zcColumn.getFieldName().equals(filterLinkName) && (zcColumn.getType().equals(FieldType.DATE) || zcColumn.getType().equals(FieldType.DATE_TIME)))
					{
						isDateFilter = true;
						break;
					} else if(zcColumn.getFieldName().equals(filterLinkName) && (FieldType.isMultiChoiceField(zcColumn.getType())))
					{
						isMultiSelectFilter = true;
						break;
					}
				}
				List<String> filterValueList = entry.getValue();
				whereClause.append("(");
				for (int i = 0; i < filterValueList.size(); i++) 
				{
					if (isDateFilter)
					{
						// A date filter value is a month token and a year token separated by " -
						// "; they are parsed with the "MMM/yyyy" pattern in the default locale.
						// The bound values are the first day of that month at 00:00:00 and its
						// last day at 23:59:59 in milliseconds, compared with the column cast to
						// REAL, so stored date values must be epoch milliseconds. For a 30-day
						// month the days used are 1 and 30.
						whereClause.append("(CAST("+filterLinkName +" as REAL)" + " >= " +"? AND CAST("+filterLinkName +" as REAL)" + " <= " + "?)");
						String val = filterValueList.get(i);
						String[] token = val.split(" - ");
						Calendar calendar = Calendar.getInstance();
						calendar.clear();
						SimpleDateFormat formatter = new SimpleDateFormat("MMM/yyyy");
						try 
						{
							Date dateVal = formatter.parse(token[0]+"/"+token[1]);
							calendar.setTime(dateVal);
							int minDaysVal = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
							int maxDaysVal = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
							
							calendar.clear();
							calendar.setTime(dateVal);
							calendar.set(Calendar.DAY_OF_MONTH, minDaysVal);
							valueList.add("" + calendar.getTimeInMillis());
							
							calendar.clear();
							calendar.setTime(dateVal);
							calendar.set(Calendar.DAY_OF_MONTH, maxDaysVal);
							calendar.set(Calendar.HOUR_OF_DAY, 23);
							calendar.set(Calendar.MINUTE, 59);
							calendar.set(Calendar.SECOND, 59);
							valueList.add("" + calendar.getTimeInMillis());
						} catch (ParseException e) 
						{
							e.printStackTrace();
							// On a parse failure two values are still added so the two ?s in the
							// text keep a value each.
							valueList.add("");
							valueList.add("");
						}
					}else if(isMultiSelectFilter){
						// Multi-choice columns keep the selections as one text value, so each
						// selection is matched as a substring with %value%.
						whereClause.append(filterLinkName + " LIKE ?");
						valueList.add("%"+filterValueList.get(i)+"%");
					} else 
					{
						whereClause.append(filterLinkName + " IS ?");
						valueList.add(filterValueList.get(i));
					}
					if (i != filterValueList.size() - 1) 
					{
						whereClause.append(" OR ");
					}
				}
				whereClause.append(")");
				// AND goes between filter groups but not after the last one.
				if (count != filterMap.size() - 1) 
				{
					whereClause.append(" AND ");
				}
				count++;
			}
		}
		
		// Uses the view's group-by columns, or its offline group-by columns when the view has
		// none.
		List<ZCColumn> groupByColumns = zcView.getGroupByColumns();
		if(groupByColumns.size() == 0 && zcView.getOfflineGroupByColumns().size() > 0) {
			groupByColumns = zcView.getOfflineGroupByColumns();
		}
		StringBuffer sortByBuffer = new StringBuffer();
		if(groupByColumns.size() > 0) {
			for(int i=0; i<groupByColumns.size(); i++) {
				String toSort = "ASC";
				if(!groupByColumns.get(i).isSortOrderForGroupByAscending()) {
					toSort = "DESC";
				}
				// Numeric columns are stored as text, so they sort through CAST(... as REAL),
				// putting "10" after "9"; other columns sort by their stored text.
				if(FieldType.isNumberField(groupByColumns.get(i).getType())) {
	        	    sortByBuffer.append("CAST("+groupByColumns.get(i).getFieldName()+" as REAL) "+toSort);
				} else {
					sortByBuffer.append(groupByColumns.get(i).getFieldName()+ " " + toSort);
				}
				if(i != groupByColumns.size()-1){
					sortByBuffer.append(",");
				}
			}
		}
		// A null order lets SQLite return rows in its own order when no group-by column exists.
		String sortByStr = null;
		if(!(sortByBuffer.toString().isEmpty())) {
			sortByStr = sortByBuffer.toString();
		}
		
		// One query per requested column with the same clause, order and page, so row index n
		// refers to the same record in every column's map as long as the table does not change
		// between the queries.
		for (int i = 0; i < columnName.size(); i++)
		{
			HashMap<Integer, String> mapValue = new HashMap<Integer, String>();
			String[] columns = {columnName.get(i)};
			// The offset is the number of records MobileUtil.getRecords already holds for the
			// view, so each call returns the next 50; "offset,limit" is SQLite's LIMIT
			// offset,count form, so 100 loaded gives "100,50" and rows 101 to 150.
			int offset = MobileUtil.getRecords(zcView).size();
			int limit = 50;
			
			// For auto-cached views the limit becomes the table's full row count, so one call
			// returns every row past the offset.
			if(parentTableName.equals("auto_cache_view_details")) {
				limit = getRowsCount(tableName);
			}
			
			Cursor cursor;
			if (whereClause.toString().isEmpty()) 
			{
				cursor = database.query(false, "["+tableName+"]", columns, null, null, null, null, sortByStr, offset + "," + limit);
			} else {
				String[] searchWhereClauseValues = valueList.toArray(new String[valueList.size()]);
				cursor = database.query(false, "["+tableName+"]", columns, whereClause.toString(), searchWhereClauseValues, null, null, sortByStr, offset + "," + limit);
			}
			cursor.moveToFirst();
			int count = 0;
			while (!cursor.isAfterLast()) 
			{
				mapValue.put(count, cursor.getString(0));
				count++;
				cursor.moveToNext();
			}
			toReturn.put(columnName.get(i), mapValue);
		}
		return toReturn;
	}
	@Override
	public HashMap<String, String> readValueFromTableWithRecId(String viewLinkName, String recID) {
		HashMap<String, String> toReturn = new HashMap<String, String>();
		SQLiteDatabase database = db.getWritableDatabase();
		try {
		    Cursor cursor = database.rawQuery("select * from ["+viewLinkName+"] WHERE REC_ID=?", new String[] { recID });
		    Cursor ti = database.rawQuery("PRAGMA table_info([" + viewLinkName + "])", null);
		    ti.moveToFirst();
		    ti.moveToNext();
		    cursor.moveToFirst();
		    if (cursor.moveToFirst()) {
		    	while (!ti.isAfterLast()) {
		            String colName = ti.getString(1);
		            String value = cursor.getString(cursor.getColumnIndex(colName));
		            toReturn.put(colName, value);
		            ti.moveToNext();
		        }
		    }
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return toReturn;
	}
	@Override
	public void saveImage(Object obj, String name, boolean isSignature) {
        byte[] bytes = null;
		
        if(obj instanceof Bitmap) {
    	Bitmap bitmap = (Bitmap)obj;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		if(isSignature){
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		} else {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
		}
		bytes = stream.toByteArray();  
		} else {
			 try { 
		           InputStream is = (InputStream) obj;
		           // For a ByteArrayInputStream available() is the exact remaining count, so one
		           // read fills the buffer; other streams are read in 1024-byte chunks until read
		           // returns -1, because their available() is only an estimate.
		           if (is instanceof ByteArrayInputStream) { 
		               int size1 = is.available();  
		               byte[] buf = new byte[size1]; 
		               is.read(buf, 0, size1);
		               bytes = buf;
		           } else {
		               int bufferSize = 1024;
		               byte[] buffer = new byte[bufferSize];
		               int len = 0;
		               ByteArrayOutputStream bos = null;
		               // A null stream skips reading and leaves bytes null.
		               if(null != is) {
		                   bos = new ByteArrayOutputStream();
		                   while( (len = is.read(buffer, 0, bufferSize)) != -1 ) {
		                       bos.write(buffer, 0, len);
		                   }
		                   bytes = bos.toByteArray();
		               }
		           }
		       } catch (IOException e) { 
		           e.printStackTrace();
		       } 
		}
            

            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            try
             {
              fos = new FileOutputStream(new File(name));
              bos = new BufferedOutputStream(fos);
              if(bytes != null){
            	  bos.write(bytes);
              }
              
             } catch (FileNotFoundException e) {
              e.printStackTrace();
             } catch (IOException e) {
              e.printStackTrace();
             }finally {
            	// Closing the buffered stream flushes it and closes the file stream under it;
            	// errors during close are ignored.
            	if(bos != null) {
            		try {
            		  bos.flush();
                      bos.close();
                      fos.close();
            		}catch(Exception ex) {
            			
            		}
                 }
             }
	}
	@Override
	public byte[] getImageBitmap(String name) {
        InputStream is;
        
		try {
			File file = new File(name);
			 is = new FileInputStream(file);
			 long length = file.length();

		       
		        byte[] bytes1 = new byte[(int)length];
		         
		        int offset = 0;
		        int numRead = 0;
		        while (offset < bytes1.length
		               && (numRead=is.read(bytes1, offset, bytes1.length-offset)) >= 0) {
		            offset += numRead;
		        }
		         
		         
		         
		        is.close();
		        return bytes1;
		}catch(IOException ex) {
			ex.printStackTrace();
		}
		return null;

	}
	@Override
	public void updateValuesInOfflineTable(String formLinkName, String updateValue, String colName, String recId) {
		SQLiteDatabase dataBase = db.getWritableDatabase();
        try {
        	ContentValues values = new ContentValues();
    		values.put(colName, updateValue);
    		dataBase.update("["+formLinkName+"]", values, "REC_ID=?", new String[] { recId } );
      } catch(Exception ex) {
      	ex.printStackTrace();
      }
	}

	@Override
	public boolean deleteTablesFromDB() {
		SQLiteDatabase writableDatabase = db.getWritableDatabase();
		try {
			Cursor c = writableDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					String tableName = c.getString(0);
					if (!tableName.equals("android_metadata")) {
						dropTable(tableName);
					}
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public void createTableForOfflineSubmissions(ZCForm zcForm, boolean isSubForm, ZCForm form) {
		String tableName = zcForm.getAppLinkName()+"_"+zcForm.getAppOwner()+"_"+zcForm.getComponentLinkName();
		if(isSubForm) {
			// A subform's table is named from the parent form's app link name, owner and link name
			// plus the subform's link name; form is only read when isSubForm is true.
			tableName = form.getAppLinkName()+"_"+form.getAppOwner()+"_"+form.getComponentLinkName()+"_"+zcForm.getComponentLinkName();
		}
        SQLiteDatabase dataBase = db.getWritableDatabase();
	    try {
	      dataBase.execSQL("CREATE TABLE IF NOT EXISTS [zc_"+tableName+"](REC_ID text PRIMARY KEY)");
		  insertIntoAppTablesList(zcForm.getAppLinkName(), zcForm.getAppOwner(), "zc_"+tableName);

	      List<ZCField> zcFields = zcForm.getFields();
	      for(int i=0; i<zcFields.size(); i++) {
	    	ZCField field = zcFields.get(i);
	    	String colName = field.getFieldName();
	    	if(!isColumnAvailable("zc_"+tableName, colName)) {
	    		dataBase.execSQL("ALTER TABLE [zc_"+tableName+"] ADD COLUMN "+colName+" text;");
	    	}
	    	if(field.getType() == FieldType.SUB_FORM) {
	    		ZCForm subForm = field.getSubForm();
	    		// The recursion passes zcForm as the parent, so a subform inside a subform is
	    		// named from its direct parent's link name, not the whole chain of forms.
	    		createTableForOfflineSubmissions(subForm, true, zcForm);
	    	}
	      }
	      // These two columns are checked first so repeat calls can add them to tables made before
	      // they existed.
	      if(!isColumnAvailable("zc_"+tableName, "ZC_FORM_HIDDEN_FIELDS")) {
	    	  dataBase.execSQL("ALTER TABLE [zc_"+tableName+"] ADD COLUMN ZC_FORM_HIDDEN_FIELDS text");
	      }
	      if(!isColumnAvailable("zc_"+tableName, "ZC_FORM_DISABLED_FIELDS")) {
	    	  dataBase.execSQL("ALTER TABLE [zc_"+tableName+"] ADD COLUMN ZC_FORM_DISABLED_FIELDS text");
	      }
          // These five ALTERs are not checked, so on an existing table the first one throws a
          // duplicate-column error and the catch skips the rest; because they run last, all field
          // columns, subform tables and the two checked columns are already in place by then.
          dataBase.execSQL("ALTER TABLE [zc_"+tableName+"] ADD COLUMN ERROR_MES text;");
          dataBase.execSQL("ALTER TABLE [zc_"+tableName+"] ADD COLUMN FORM_TYPE text;");
          dataBase.execSQL("ALTER TABLE [zc_"+tableName+"] ADD COLUMN APP_OWNER text;");
          dataBase.execSQL("ALTER TABLE [zc_"+tableName+"] ADD COLUMN APP_LINK_NAME text;");
          dataBase.execSQL("ALTER TABLE [zc_"+tableName+"] ADD COLUMN SYNC_STATUS text;");
        } catch (SQLException exn) {
          exn.printStackTrace();
        }
	}
	@Override
	public void insertValueIntoTableForOfflineSubmissions(String tableName, HashMap<String, String> valuesToInsert, String recId) {
		try{
	        SQLiteDatabase database = db.getWritableDatabase();
	    	ContentValues values = new ContentValues();
	    	if(valuesToInsert != null) {
            	SortedSet<String> keys = new TreeSet<String>(valuesToInsert.keySet());
                for (String key : keys) { 
                	values.put(key, valuesToInsert.get(key));
            	}
	    		Cursor cursor = database.rawQuery("select * from ["+tableName+"] WHERE REC_ID=?", new String[] {""+recId});
		    	if(cursor.getCount() > 0) {
	                database.update("["+tableName+"]", values, "REC_ID=?", new String[] {""+recId});
	    		} else {
	                database.insert("["+tableName+"]", null, values);
	    		}
	    	}
        } catch(SQLException exn) {
        	exn.printStackTrace();
        }
	}
	
	@Override
	public void deleteValueFromOfflineSubmissionsTable(String formLinkName, String recId, String syncStatus){
		SQLiteDatabase dataBase = db.getWritableDatabase();
        try{
          String whereClause = "REC_ID = ? AND SYNC_STATUS = ?" ;
          String whereArgs[] = { recId, syncStatus };
          dataBase.delete("["+formLinkName+"]",whereClause,whereArgs);
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
	}
	
	@Override
	public HashMap<String, String> readValuesFromOfflineSubmissionsTable(String formLinkName) {
		HashMap<String, String> toReturn = new HashMap<String, String>();
		SQLiteDatabase database = db.getWritableDatabase();
		try {
		    Cursor cursor = database.rawQuery("select * from [" + formLinkName + "]", null);
		    Cursor ti = database.rawQuery("PRAGMA table_info([" + formLinkName + "])", null);
		    ti.moveToFirst();
		    ti.moveToNext();
		    cursor.moveToFirst();
		    if (cursor.moveToFirst()) {
		    	while (!ti.isAfterLast()) {
		            String colName = ti.getString(1);
		            String value = cursor.getString(cursor.getColumnIndex(colName));
		            toReturn.put(colName, value);
		            ti.moveToNext();
		        }
		    }
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return toReturn;
	}
	
	@Override
	public void createTableForLookUpFieldChoices(String appLinkName,
	         String appOwner, ZCForm zcForm, ZCField zcField) {
		SQLiteDatabase dataBase = db.getWritableDatabase();
		String tableNameWithoutBraces = getTableNameForLookUpField(zcForm, zcField);
		String tableName = "[" + tableNameWithoutBraces + "]";
		
		try {
			dataBase.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(LOOKUP_KEY text PRIMARY KEY, LOOKUP_VALUE text)");
			insertIntoAppTablesList(appLinkName, appOwner, tableNameWithoutBraces);
			String selectionArgs[] = { tableNameWithoutBraces };
			ContentValues values = new ContentValues();
			values.put("APP_LINK_NAME", appLinkName);
			values.put("APP_OWNER", appOwner);
			values.put("TABLE_NAME", tableNameWithoutBraces);
			values.put("LAST_META_MODIFIED_TIME", Long.valueOf(zcField.getLastMetaModifiedTime()));
			values.put("LAST_DATA_SYNCED_TIME", Integer.valueOf(-1));
			Cursor cursor = dataBase.rawQuery("SELECT * FROM lookup_synced_details WHERE TABLE_NAME=?", selectionArgs);
			if(cursor.getCount() <= 0){
				dataBase.insert("lookup_synced_details", null, values);
			}
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
	}

	@Override
	public void insertLookUpChoice(ZCForm zcForm, ZCField zcField, List<ZCChoice> toInsertOrUpdateZCChoices,
			List<String> toDeleteZCChoices, long syncedTime, boolean canReconstructTable, boolean isThereIsUpdateRecord) {
	  SQLiteDatabase dataBase = db.getWritableDatabase();
	  String tableNameWithoutBraces = getTableNameForLookUpField(zcForm, zcField);
	  String tableName = "[" + tableNameWithoutBraces + "]";
		
	  if(toInsertOrUpdateZCChoices != null) {
  		if(toInsertOrUpdateZCChoices.size() > 0) {
  			
  		}
  		for(int i=0; i<toInsertOrUpdateZCChoices.size(); i++) {
  			try {
  			  ZCChoice zcChoice = toInsertOrUpdateZCChoices.get(i);
  			  ContentValues values = new ContentValues();
  				values.put("LOOKUP_KEY", zcChoice.getKey());
  				values.put("LOOKUP_VALUE", zcChoice.getValue());
  				// Without isThereIsUpdateRecord each choice is inserted directly; a key already
  				// present makes that insert return -1 and the choice is skipped. With it set, each
  				// key is looked up first and then inserted or updated.
  				if(!isThereIsUpdateRecord){
  					dataBase.insert(tableName, null, values);
  				} else {
	  		    	// Each choice has its own try, so one failing choice does not stop the rest.
	  		    	Cursor cursor = dataBase.rawQuery( "select LOOKUP_VALUE" + " from " + tableName + " WHERE LOOKUP_KEY=?", new String[] { zcChoice.getKey() } );
          	        if(cursor.getCount() <= 0){
	  		    		dataBase.insert(tableName, null, values);
	  		    	} else if(cursor.getCount() == 1) {
	  		    		dataBase.update(tableName, values, "LOOKUP_KEY=?", new String[] { zcChoice.getKey() });
	  		    	}
	  		    	cursor.close();
  				}
  			} catch(Exception ex) {
  				ex.printStackTrace();
  			}
  		}
	  }
	  if(toDeleteZCChoices != null){
  		for(int j=0; j<toDeleteZCChoices.size(); j++) {
  			try {
          String zcChoiceLookUpKey = toDeleteZCChoices.get(j);
  				// Deletes go by key, and a key that is not present deletes nothing.
  				dataBase.delete(tableName, " LOOKUP_KEY=?", new String[] { zcChoiceLookUpKey });
  			} catch(Exception ex) {
  			  ex.printStackTrace();
  			}
  		}
	  }
		
	  if(canReconstructTable) {
  		// rebuild the table so the choices are stored sorted by value
  		String tempTableName = "[" + tableNameWithoutBraces + "_temp_zc_lookup]";
  		// CREATE TABLE ... AS SELECT copies columns and rows in the given order but no
  		// constraints, so the renamed table keeps the value order for later unordered reads and
  		// has no LOOKUP_KEY primary key. The three statements run outside a transaction and
  		// outside any try.
  		dataBase.execSQL("CREATE TABLE IF NOT EXISTS " + tempTableName + " AS SELECT * FROM "+ tableName +" ORDER BY LOOKUP_VALUE COLLATE NOCASE");
  		dataBase.execSQL("DROP TABLE " + tableName);
  		dataBase.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + tableName);
	  }
		dataBase.close();
		// The handle is closed above; updateLookUpDataSyncedTime gets its own handle from the
		// storage helper.
		if(syncedTime != -1) {
      updateLookUpDataSyncedTime(zcForm, zcField, syncedTime);
		}
	}
	
	@Override
	public HashMap<Integer, HashMap<String, String>> readValueFromLookUpTable(ZCForm zcForm, ZCField zcField, long choiceKey) {
		String tableName = "[" + getTableNameForLookUpField(zcForm, zcField) + "]";
		HashMap<Integer, HashMap<String, String>> toReturn = new HashMap<Integer, HashMap<String, String>>();
		SQLiteDatabase database = db.getWritableDatabase();
		String searchString = zcField.getRecordValue().getSearchString();
		try {
			String[] columns = { "LOOKUP_KEY", "LOOKUP_VALUE" };
			int offset = zcField.getRecordValue().getChoices().size();
			int limit = 50;
			Cursor cursor;
			
			String whereClause = "LOOKUP_KEY = ?";
			if(searchString != null && !searchString.isEmpty()) {
				whereClause = "LOOKUP_VALUE LIKE ?";
				cursor = database.query(false, tableName, columns, whereClause, new String[] { "%"+searchString+"%" }, null, null, null, null);
			} else {
				if (choiceKey == 0) {
					cursor = database.query(false, tableName, columns, null, null, null, null, null, offset + "," + limit);
				} else {
					cursor = database.query(false, tableName, columns, whereClause, new String[] { String.valueOf(choiceKey) }, null, null, null, offset + "," + limit);
				}
			}
			cursor.moveToFirst();
			int count = 0;
			while (!cursor.isAfterLast()) {
				HashMap<String, String> lookUPMap = new HashMap<String, String>();
				lookUPMap.put("LOOKUP_KEY", cursor.getString(0));
				lookUPMap.put("LOOKUP_VALUE", cursor.getString(1));
				toReturn.put(count, lookUPMap);
				count++;
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return toReturn;
	}
	
	/**
	 * Turns a column's condition into a SQL predicate with ? placeholders, matching the operator
	 * string against ZCCondition.getOperatorString for fixed codes. The first matching branch
	 * wins, so a code listed in more than one group takes the earlier branch. The number of ?s
	 * must equal the number of values getConditionValue returns for the same operator; an operator
	 * in no group gives "".
	 */
	private String getWhereClauseForSearch(ZCColumn zcColumn){
		StringBuffer toReturn = new StringBuffer();
		String linkName = zcColumn.getFieldName();
		ZCCondition condition = zcColumn.getCondition();
		String operator = condition.getOperatorString();
		if(operator.equals(ZCCondition.getOperatorString(18)) || operator.equals(ZCCondition.getOperatorString(49)) || operator.equals(ZCCondition.getOperatorString(50)) || operator.equals(ZCCondition.getOperatorString(29)) ||
				operator.equals(ZCCondition.getOperatorString(32))|| operator.equals(ZCCondition.getOperatorString(33))||operator.equals(ZCCondition.getOperatorString(31))) {
			// Numeric fields compare through CAST as REAL so "9" and "9.0" match and comparisons
			// are numeric; other fields compare as stored text.
			if(FieldType.isNumberField(zcColumn.getType())) {
      	       toReturn.append("CAST("+linkName+" as REAL)" + " = ?");
	        } else {
               toReturn.append(linkName + " = ?");
	        }
		} else if(operator.equals(ZCCondition.getOperatorString(26)) || operator.equals(ZCCondition.getOperatorString(24)) || operator.equals(ZCCondition.getOperatorString(25)) || operator.equals(ZCCondition.getOperatorString(28))){
			// The % wildcards are not written here; getConditionValue puts them into the bound
			// value.
			toReturn.append(linkName + " LIKE ?");
		} else if(operator.equals(ZCCondition.getOperatorString(19)) || operator.equals(ZCCondition.getOperatorString(30))){
			if(FieldType.isNumberField(zcColumn.getType())) {
			  toReturn.append("CAST("+linkName+" as REAL)" + " != ?");
		  } else {
			  toReturn.append(linkName + " != ?");
		  }
			
		} else if(operator.equals(ZCCondition.getOperatorString(27))){
			toReturn.append(linkName + " NOT LIKE ?");
		} else if(operator.equals(ZCCondition.getOperatorString(20))){
			// These single comparisons always cast to REAL, so they expect numbers or millisecond
			// timestamps in the column.
			toReturn.append("CAST("+linkName+" as REAL)"+" < ?");
		} else if(operator.equals(ZCCondition.getOperatorString(21))){
			toReturn.append("CAST("+linkName+" as REAL)"+" > ?");
		} else if(operator.equals(ZCCondition.getOperatorString(22))) {
			toReturn.append("CAST("+linkName+" as REAL)"+" <= ?");
		} else if(operator.equals(ZCCondition.getOperatorString(23))) {
			toReturn.append("CAST("+linkName+" as REAL)"+" >= ?");
		} else if(operator.equals(ZCCondition.getOperatorString(34))) {
			// Open interval: both bounds excluded.
			toReturn.append("CAST("+linkName+" as REAL)"+" > ? AND CAST("+linkName+" as REAL)"+" < ?");
		} else if(operator.equals(ZCCondition.getOperatorString(32)) || operator.equals(ZCCondition.getOperatorString(31)) || operator.equals(ZCCondition.getOperatorString(34)) || 
				operator.equals(ZCCondition.getOperatorString(35)) || operator.equals(ZCCondition.getOperatorString(36)) || operator.equals(ZCCondition.getOperatorString(64)) ||
				operator.equals(ZCCondition.getOperatorString(37)) || operator.equals(ZCCondition.getOperatorString(38)) || operator.equals(ZCCondition.getOperatorString(52)) ||
				operator.equals(ZCCondition.getOperatorString(51)) || operator.equals(ZCCondition.getOperatorString(53)) || operator.equals(ZCCondition.getOperatorString(70)) ||
				operator.equals(ZCCondition.getOperatorString(55)) || operator.equals(ZCCondition.getOperatorString(56)) || operator.equals(ZCCondition.getOperatorString(57)) ||
				operator.equals(ZCCondition.getOperatorString(71))|| operator.equals(ZCCondition.getOperatorString(54))) {
			// Half-open range [start, end) over millisecond values supplied by getConditionValue.
			toReturn.append("(");
			toReturn.append("CAST("+linkName+" as REAL)"+" >= ? AND CAST("+linkName+" as REAL)"+" < ?"+"");
			toReturn.append(") ");
		} else if(operator.equals(ZCCondition.getOperatorString(33)) || operator.equals(ZCCondition.getOperatorString(39)) || operator.equals(ZCCondition.getOperatorString(65)) ||
				operator.equals(ZCCondition.getOperatorString(40)) || operator.equals(ZCCondition.getOperatorString(41)) || operator.equals(ZCCondition.getOperatorString(42)) ||
				operator.equals(ZCCondition.getOperatorString(43))){
			toReturn.append("(");	
			// Range (start, end]: start excluded, end included.
			toReturn.append("CAST("+linkName+" as REAL)"+" > ? AND CAST("+linkName+" as REAL)"+" <= ?"+"");
			toReturn.append(") ");
		} else if(operator.equals(ZCCondition.getOperatorString(60)) || operator.equals(ZCCondition.getOperatorString(59)) || operator.equals(ZCCondition.getOperatorString(61)) ||
				operator.equals(ZCCondition.getOperatorString(62)) || operator.equals(ZCCondition.getOperatorString(63)) || operator.equals(ZCCondition.getOperatorString(66)) ||
				operator.equals(ZCCondition.getOperatorString(67))){
			toReturn.append("(");
			// Closed range [start, end]; getConditionValue gives start-of-day and end-of-day
			// milliseconds.
			toReturn.append("CAST("+linkName+" as REAL)"+" >= ? AND CAST("+linkName+" as REAL)"+" <= ?"+"");
			toReturn.append(") ");
		} else if(operator.equals(ZCCondition.getOperatorString(69)) || operator.equals(ZCCondition.getOperatorString(44)) || operator.equals(ZCCondition.getOperatorString(68)) ||
				operator.equals(ZCCondition.getOperatorString(45)) || operator.equals(ZCCondition.getOperatorString(46)) || operator.equals(ZCCondition.getOperatorString(46)) ||
				operator.equals(ZCCondition.getOperatorString(48)) || operator.equals(ZCCondition.getOperatorString(47))){
			toReturn.append("(");
			toReturn.append("CAST("+linkName+" as REAL)"+" >= ? AND CAST("+linkName+" as REAL)"+" <= ?"+"");
			toReturn.append(") ");
		} else if(operator.equals(ZCCondition.getOperatorString(58))){
			toReturn.append("(");
			// Closed range whose two ends come from the condition's own "a;b" value, converted to
			// milliseconds for date fields.
			toReturn.append("CAST("+linkName+" as REAL)"+" >= ? AND CAST("+linkName+" as REAL)"+" <= ?"+"");
	        toReturn.append(") ");
		}
		return toReturn.toString();
	}
	/**
	 * Builds the bound values for a column's condition. A value "a;b" splits into value and
	 * secondValue. Operators with relative time ranges replace them with millisecond bounds worked
	 * out in the view's time zone, taken from its details row. The last block decides how many
	 * values to return and adds any wildcards, which must match the ? count from
	 * getWhereClauseForSearch.
	 */
	private List<String> getConditionValue(ZCColumn zcColumn, ZCView zcView, String parentTableName) {
		
		List<String> valList = new ArrayList<String>();
		ZCCondition condition = zcColumn.getCondition();
		String operator = condition.getOperatorString();
		String value = condition.getValue();
		String secondValue = "";
		// Only the first two parts are kept: "5;10" gives value "5" and secondValue "10".
		if(value.contains(";")) {
			String[] token = value.split(";");
			value = token[0];
			secondValue = token[1];
		}
		ZCRecordsDBHelper dBHelper = ZOHOCreator.getRecordDBHelper();
		// parentTableName is view_details or auto_cache_view_details; the current component's
		// stored table must have a row there, because its DATE_FORMAT and TIME_ZONE are read
		// without a null check.
		HashMap<String, HashMap<String, String>> downloadedViewDetailsMap = dBHelper.getDownloadedViewDetails(parentTableName);
		ZCComponent zcComp = ZOHOCreator.getCurrentComponent();
		String tableName = zcComp.getOfflineStoredTableName();
		HashMap<String, String> currentViewDetails = downloadedViewDetailsMap.get(tableName);
		// An unrecognized TIME_ZONE id is treated as GMT by TimeZone.getTimeZone, which would move
		// every computed bound.
		String dateFormat = currentViewDetails.get("DATE_FORMAT");
        String timeZone = currentViewDetails.get("TIME_ZONE");
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		if (zcColumn.getType().equals(FieldType.DATE_TIME)) 
		{
			sdf = new SimpleDateFormat(dateFormat+" hh:mm a");
		}
		sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
		if(operator.equals(ZCCondition.getOperatorString(32))){
			// Sets the process-wide default time zone, which stays changed after this method
			// returns. getStartOfDay and getEndOfDay use Calendar.getInstance() in the default
			// zone, so each range branch sets it first to get day edges in the view's zone. Here
			// the range is [00:00 today, 00:00 tomorrow).
			TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
			Date startDate = getStartOfDay(cal.getTime());
			cal.add(Calendar.DATE, 1);
			Date endDate = getStartOfDay(cal.getTime());
			value = ""+startDate.getTime();
			secondValue = ""+endDate.getTime();
		} else if(operator.equals(ZCCondition.getOperatorString(31)) || operator.equals(ZCCondition.getOperatorString(34)) || operator.equals(ZCCondition.getOperatorString(35)) || 
				operator.equals(ZCCondition.getOperatorString(36)) || operator.equals(ZCCondition.getOperatorString(64)) || operator.equals(ZCCondition.getOperatorString(37))||
				operator.equals(ZCCondition.getOperatorString(38))) {
			TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
			Calendar cal = Calendar.getInstance();
            Date startDate = null;
            Date endDate = null;
            // Past ranges: the end is 00:00 today and the start is 00:00 a fixed number of days
            // earlier (1, 7, 30, 60, 90 or 120), or the condition's value in days for one
            // operator; today itself falls outside.
            if(operator.equals(ZCCondition.getOperatorString(31))) {
            	endDate = getStartOfDay(cal.getTime());
            	cal.add(Calendar.DATE, -1);
            	startDate = getStartOfDay(cal.getTime());
            }else if(operator.equals(ZCCondition.getOperatorString(34))) {
            	endDate = getStartOfDay(cal.getTime());
            	cal.add(Calendar.DATE, -7);
            	startDate = getStartOfDay(cal.getTime());
            } else if(operator.equals(ZCCondition.getOperatorString(35))) {
            	endDate = getStartOfDay(cal.getTime());
            	cal.add(Calendar.DATE, -30);
            	startDate = getStartOfDay(cal.getTime());
            }else if(operator.equals(ZCCondition.getOperatorString(36))) {
            	endDate = getStartOfDay(cal.getTime());
            	cal.add(Calendar.DATE, -60);
            	startDate = getStartOfDay(cal.getTime());
            } else if(operator.equals(ZCCondition.getOperatorString(37))) {
            	endDate = getStartOfDay(cal.getTime());
            	cal.add(Calendar.DATE, -90);
            	startDate = getStartOfDay(cal.getTime());
            } else if(operator.equals(ZCCondition.getOperatorString(38))) {
            	endDate = getStartOfDay(cal.getTime());
            	cal.add(Calendar.DATE, -120);
            	startDate = getStartOfDay(cal.getTime());
            } else if(operator.equals(ZCCondition.getOperatorString(64))) {
            	endDate = getStartOfDay(cal.getTime());
            	// The condition value must be a plain integer here, since Integer.parseInt throws
            	// for anything else and nothing catches it.
            	cal.add(Calendar.DATE, -Integer.parseInt(zcColumn.getCondition().getValue()));
            	startDate = getStartOfDay(cal.getTime());
            }
            value = ""+startDate.getTime();
			secondValue = ""+endDate.getTime();
		} else if(operator.equals(ZCCondition.getOperatorString(33)) || operator.equals(ZCCondition.getOperatorString(39)) || operator.equals(ZCCondition.getOperatorString(40)) || 
				operator.equals(ZCCondition.getOperatorString(41)) || operator.equals(ZCCondition.getOperatorString(42)) || operator.equals(ZCCondition.getOperatorString(43)) ||
				operator.equals(ZCCondition.getOperatorString(65))) {
			TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
			Date startDate = null;
            Date endDate = null;
			// Future ranges: the start is 23:59:59.999 today and the end is the same time 1, 7,
			// 30, 60, 90, 120 or a given number of days later, so with the (start, end] predicate
			// today is excluded and the last day included.
			if(operator.equals(ZCCondition.getOperatorString(33))) {
            	startDate = getEndOfDay(cal.getTime());
            	cal.add(Calendar.DATE, 1);
            	endDate = getEndOfDay(cal.getTime());
             }else if(operator.equals(ZCCondition.getOperatorString(39))) {
            	startDate = getEndOfDay(cal.getTime());
            	cal.add(Calendar.DATE, 7);
            	endDate = getEndOfDay(cal.getTime());
            }else if(operator.equals(ZCCondition.getOperatorString(40))) {
            	startDate = getEndOfDay(cal.getTime());
            	cal.add(Calendar.DATE, 30);
            	endDate = getEndOfDay(cal.getTime());
            } else if(operator.equals(ZCCondition.getOperatorString(41))) {
            	startDate = getEndOfDay(cal.getTime());
            	cal.add(Calendar.DATE, 60);
            	endDate = getEndOfDay(cal.getTime());
            }else if(operator.equals(ZCCondition.getOperatorString(42))) {
            	startDate = getEndOfDay(cal.getTime());
            	cal.add(Calendar.DATE, 90);
            	endDate = getEndOfDay(cal.getTime());
            }else if(operator.equals(ZCCondition.getOperatorString(43))) {
            	startDate = getEndOfDay(cal.getTime());
            	cal.add(Calendar.DATE, 120);
            	endDate = getEndOfDay(cal.getTime());
            } else if(operator.equals(ZCCondition.getOperatorString(65))) {
            	startDate = getEndOfDay(cal.getTime());
            	cal.add(Calendar.DATE, Integer.parseInt(zcColumn.getCondition().getValue()));
            	endDate = getEndOfDay(cal.getTime());
            }
            value = ""+startDate.getTime();
			secondValue = ""+endDate.getTime();
		} else if(operator.equals(ZCCondition.getOperatorString(60)) || operator.equals(ZCCondition.getOperatorString(59)) || operator.equals(ZCCondition.getOperatorString(61)) ||
			operator.equals(ZCCondition.getOperatorString(62)) || operator.equals(ZCCondition.getOperatorString(63)) || operator.equals(ZCCondition.getOperatorString(66)) ||
		    operator.equals(ZCCondition.getOperatorString(67))) {
		      TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
		      Calendar fromCal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
		      // Times are set to the day edges here; getStartOfDay and getEndOfDay below also
		      // clear the milliseconds.
		      fromCal.set(Calendar.HOUR_OF_DAY, 00);
		      fromCal.set(Calendar.MINUTE, 00);
		      fromCal.set(Calendar.SECOND, 00);
		      // Calendar numbers days of the week from 1 for Sunday to 7 for Saturday, so weeks
		      // run Sunday to Saturday. On a Wednesday (4): the first branch spans -3 to +3 days,
		      // the second -10 to -4 (last week), the following-week branch +4 to +10, and the one
		      // with a count of 2 weeks ahead spans +4 to +17.
		      int weekNoOfToday = fromCal.get(Calendar.DAY_OF_WEEK);
		      Calendar toCal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
		      toCal.set(Calendar.HOUR_OF_DAY, 23);
		      toCal.set(Calendar.MINUTE, 59);
		      toCal.set(Calendar.SECOND, 59);

		      if(operator.equals(ZCCondition.getOperatorString(59)))
		      {
		    	fromCal.add(Calendar.DAY_OF_MONTH, -(weekNoOfToday-1));
		        toCal.add(Calendar.DAY_OF_MONTH, 7 - weekNoOfToday);
		      } else if(operator.equals(ZCCondition.getOperatorString(60)))
		      {
		        fromCal.add(Calendar.DAY_OF_MONTH, -(weekNoOfToday+6));
		        toCal.add(Calendar.DAY_OF_MONTH, -weekNoOfToday);
		      }  else if(operator.equals(ZCCondition.getOperatorString(66)))
		      {
		        int nextNWeeks = Integer.parseInt(zcColumn.getCondition().getValue());
		        // Going back N weeks: on a Wednesday with N 2 the start is -(14-1+4) = -17 days,
		        // the Sunday two weeks before this one, and the end is -4, last Saturday.
		        fromCal.add(Calendar.DAY_OF_MONTH, -(nextNWeeks*7-1+weekNoOfToday));
		        toCal.add(Calendar.DAY_OF_MONTH, -weekNoOfToday);
		      } else if(operator.equals(ZCCondition.getOperatorString(61)))
		      {
		    	fromCal.add(Calendar.DAY_OF_MONTH, 7 - weekNoOfToday + 1);
			    toCal.add(Calendar.DAY_OF_MONTH, 7 - weekNoOfToday + 7);
		      } else if(operator.equals(ZCCondition.getOperatorString(67)))
		      {
		    	int nextNWeekDays = Integer.parseInt(zcColumn.getCondition().getValue()) * 7;
		        fromCal.add(Calendar.DAY_OF_MONTH, 7 - weekNoOfToday + 1);
			    toCal.add(Calendar.DAY_OF_MONTH, 7 - weekNoOfToday + nextNWeekDays);
			  } else if(operator.equals(ZCCondition.getOperatorString(62)))
			  {
				fromCal.add(Calendar.DAY_OF_MONTH, -(weekNoOfToday+6));
		    	toCal.add(Calendar.DAY_OF_MONTH, 7 - weekNoOfToday);
			  } else if(operator.equals(ZCCondition.getOperatorString(63)))
		      {
		    	fromCal.add(Calendar.DAY_OF_MONTH, -(weekNoOfToday-1));
		        toCal.add(Calendar.DAY_OF_MONTH, 7 - weekNoOfToday + 7);
		      }
		      // The start is midnight of the from day and the end is 23:59:59.999 of the to day,
		      // both in the default zone set above.
		      value = ""+getStartOfDay(fromCal.getTime()).getTime();
		      secondValue = ""+getEndOfDay(toCal.getTime()).getTime();
		} else if(operator.equals(ZCCondition.getOperatorString(69)) || operator.equals(ZCCondition.getOperatorString(44)) || operator.equals(ZCCondition.getOperatorString(68)) ||
			operator.equals(ZCCondition.getOperatorString(45)) || operator.equals(ZCCondition.getOperatorString(46)) || operator.equals(ZCCondition.getOperatorString(46)) ||
		    operator.equals(ZCCondition.getOperatorString(48)) || operator.equals(ZCCondition.getOperatorString(47))) {
			// Month ranges. Most operators build month-start strings in the "yyyy-M-01" shape and
			// convert them to milliseconds below; the two that count N months use Calendar's
			// zero-based months directly.
			Calendar fromDate = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
			Calendar toDate =  Calendar.getInstance(TimeZone.getTimeZone(timeZone));
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
            dateFormatter.setTimeZone(TimeZone.getTimeZone(timeZone));
            Date todayDate = new Date();
            String todayDateStr = dateFormatter.format(todayDate);
            String startDateStr = "";
            String endDateStr = "";
            // Year and month are read from the "yyyy-MM-dd" form of the present instant in the
            // view's zone: characters 0 to 3 and 5 to 6.
            String currYear = todayDateStr.substring(0, 4);
            String currMonth = todayDateStr.substring(5, 7);
            int currMonInt = new Integer(currMonth).intValue();
            int currYearInt = new Integer(currYear).intValue();

            if(operator.equals(ZCCondition.getOperatorString(44)))
            {
            	int lastMonthInt = 0;
            	int searchyearInt = currYearInt;
            	// In January the previous month is December of the previous year: start
            	// (Y-1)-12-01, end Y-1-01.
            	if(currMonInt == 1) {
            		lastMonthInt = 12;
            		searchyearInt = currYearInt-1;
            	} else {
            		lastMonthInt = currMonInt - 1;
            	}
            	startDateStr = searchyearInt+"-"+lastMonthInt+"-01";
                endDateStr = currYear+"-"+currMonth+"-01";
            }else if(operator.equals(ZCCondition.getOperatorString(68))){
            	Calendar cal =  Calendar.getInstance(TimeZone.getTimeZone(timeZone));
          	    int currMonth1 = cal.get(Calendar.MONTH);
          		int currYear1 = cal.get(Calendar.YEAR);
          		int fromMonth = currMonth1-Integer.parseInt(zcColumn.getCondition().getValue());
          		int fromYear = currYear1;
          		// A loop rather than one step so N above 12 works: from index 1 with N 14, -13
          		// becomes -1 and then 11, two years back.
          		while(fromMonth < 0){
          			fromMonth = 12 + fromMonth;
          			fromYear--;
          		}
          		int toMonth = currMonth1-1;
          		if(Integer.parseInt(zcColumn.getCondition().getValue()) == 0){
          			toMonth = currMonth1;
          		}
          		int toYear = currYear1;
          		while(toMonth < 0) {
          			toMonth = 12 + toMonth;
          			toYear--;
          		}
          		// set(year, month, 1) then getActualMaximum gives the month's length, 28 to 31,
          		// which is then set as the day; the time of day is left as it was and is replaced
          		// later by getStartOfDay and getEndOfDay.
          		toDate.set(toYear, toMonth, 1);
          		int endDayOfToMonth = toDate.getActualMaximum(Calendar.DAY_OF_MONTH);
          		fromDate.set(fromYear, fromMonth, 1);
          		toDate.set(toYear, toMonth, endDayOfToMonth);
            }else if(operator.equals(ZCCondition.getOperatorString(69))){
            	Calendar cal =  Calendar.getInstance(TimeZone.getTimeZone(timeZone));
          	    int currMonth1 = cal.get(Calendar.MONTH);
          		int currYear1 = cal.get(Calendar.YEAR);
          		int fromMonth = currMonth1+1;
          		if(Integer.parseInt(zcColumn.getCondition().getValue()) == 0){
          			fromMonth = currMonth1;
          		}
          		int fromYear = currYear1;
          		// fromMonth can only reach 12 (index 11 plus 1), and 12 - 12 gives 0 with the year
          		// moved forward.
          		while(fromMonth > 11){
          			fromMonth = 12 - fromMonth;
          			fromYear++;
          		}
          		int toMonth = currMonth1+Integer.parseInt(zcColumn.getCondition().getValue());
          		int toYear = currYear1;
          		while(toMonth > 11) {
          			toMonth = toMonth - 12;
          			toYear++;
          		}
          		toDate.set(toYear, toMonth, 1);
          		int endDayOfToMonth = toDate.getActualMaximum(Calendar.DAY_OF_MONTH);
          		fromDate.set(fromYear, fromMonth, 1);
          		toDate.set(toYear, toMonth, endDayOfToMonth);
            }else if(operator.equals(ZCCondition.getOperatorString(45)))
            {
                // Current month: from the first of this month to the first of the next, moving to
                // January of next year when this month is December.
                int nextMonthInt = currMonInt + 1;
                int yearInt = currYearInt;

                if(currMonInt == 12)
                {
                    yearInt = currYearInt + 1;
                    nextMonthInt = 1;
                }

                startDateStr = currYear+"-"+currMonth+"-01";
                endDateStr = yearInt+"-"+nextMonthInt+"-01";
            } else if(operator.equals(ZCCondition.getOperatorString(46)))
            {
                int nextMonthInt = currMonInt + 1;
                int endMonthInt = currMonInt + 2;
                int yearInt = currYearInt;
                int startYearInt = currYearInt;

                // In November the end month 13 % 12 = 1 falls in next year; in December the start
                // becomes January of next year and the end 14 % 12 = 2.
                if(currMonInt == 11 || currMonInt == 12)
                {
                    yearInt = currYearInt + 1;
                    endMonthInt = endMonthInt % 12;
                    if(currMonInt == 12)
                    {
                        startYearInt = yearInt;
                        nextMonthInt = 1;
                    }
                }

                startDateStr = startYearInt+"-"+nextMonthInt+"-01";
                endDateStr = yearInt+"-"+endMonthInt+"-01";
            } else if(operator.equals(ZCCondition.getOperatorString(47))){
            	// From the first of the previous month to the first of the next, wrapping the year
            	// at either end.
            	int startMonInt = currMonInt-1;
                int endMonInt = currMonInt+1;
                int startYrInt = currYearInt;
                int endYrInt = currYearInt;
            	if(currMonInt == 1) {
                	startMonInt = 12;
                	startYrInt = currYearInt-1;
                } else if(currMonInt == 12){
                	endMonInt = 1;
                	endYrInt = currYearInt+1;
                }
            	startDateStr = startYrInt+"-"+startMonInt+"-01";
                endDateStr = endYrInt+"-"+endMonInt+"-01";
            } else if(operator.equals(ZCCondition.getOperatorString(48)))
            {
            	int startMonInt = currMonInt;
                int endMonInt = currMonInt + 2;
                int startYrInt = currYearInt;
                int endYrInt = currYearInt;
                
                // From the first of this month to the first of the month two ahead, wrapped the
                // same way as above.
                if(currMonInt == 11 || currMonInt == 12)
                {
                    endMonInt = endMonInt % 12;
                    endYrInt = currYearInt + 1;
                }
                
            	startDateStr = startYrInt+"-"+startMonInt+"-01";
                endDateStr = endYrInt+"-"+endMonInt+"-01";
            }
            
            // The "yyyy-M-01" strings go through the framework's getDateFormatModifiedDateTime
            // with source pattern yyyy-MM-dd and the view's format, then are parsed back with that
            // format in English locale by getConvertedTime; a failed parse gives a null Date.
            if(!operator.equals(ZCCondition.getOperatorString(68)) && !operator.equals(ZCCondition.getOperatorString(69))){
            	startDateStr = ZOHOCreator.getDateFormatModifiedDateTime("yyyy-MM-dd",dateFormat, startDateStr);
            	endDateStr = ZOHOCreator.getDateFormatModifiedDateTime("yyyy-MM-dd",dateFormat, endDateStr);
            	TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
            	Calendar fromCal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
            	Calendar toCal =  Calendar.getInstance(TimeZone.getTimeZone(timeZone));
                Date startDate = getConvertedTime(startDateStr, dateFormat);
            	Date endDate = getConvertedTime(endDateStr, dateFormat);
            	fromCal.setTime(startDate);
            	toCal.setTime(endDate);
            	value = ""+getStartOfDay(fromCal.getTime()).getTime();
            	secondValue = ""+getEndOfDay(toCal.getTime()).getTime();
            }else{
            	// The two N-month operators already have Calendar dates, so they skip the string
            	// round trip.
            	TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
            	Calendar fromCal =  Calendar.getInstance(TimeZone.getTimeZone(timeZone));
              	fromCal.setTime(fromDate.getTime());
              	Calendar toCal =  Calendar.getInstance(TimeZone.getTimeZone(timeZone));
              	toCal.setTime(toDate.getTime());
            	value = ""+getStartOfDay(fromCal.getTime()).getTime();
            	secondValue = ""+getEndOfDay(toCal.getTime()).getTime();
            	
            }
            
		} else if(operator.equals(ZCCondition.getOperatorString(55)) || operator.equals(ZCCondition.getOperatorString(56)) || operator.equals(ZCCondition.getOperatorString(57)) || 
				operator.equals(ZCCondition.getOperatorString(71)) || operator.equals(ZCCondition.getOperatorString(54)) || operator.equals(ZCCondition.getOperatorString(70)) ||
				operator.equals(ZCCondition.getOperatorString(76))) {
			// Year ranges run from Jan 1 of the start year to Jan 1 of start plus span. The
			// branches below set the start year and span, e.g. a start N years back with span N,
			// or last year with span 2; in year Y with N 3 that gives (Y-3)-01-01 to Y-01-01.
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
            dateFormatter.setTimeZone(TimeZone.getTimeZone(timeZone));
            Date todayDate = new Date();
            String todayDateStr = dateFormatter.format(todayDate);
            String currYear = todayDateStr.substring(0, 4);

            int currYearInt = new Integer(currYear).intValue();
            int startYearInt = currYearInt;
            int endYearInt = currYearInt;
            int nValForYearInc = 1;
            if(operator.equals(ZCCondition.getOperatorString(70)))
            {
                startYearInt = currYearInt - Integer.parseInt(condition.getValue());
                nValForYearInc = Integer.parseInt(condition.getValue());
            } else if(operator.equals(ZCCondition.getOperatorString(76)))
            {
                startYearInt = currYearInt-Integer.parseInt(condition.getValue());
                nValForYearInc = Integer.parseInt(condition.getValue());
            } else if(operator.equals(ZCCondition.getOperatorString(54)))
            {
                startYearInt = currYearInt - 2;
                nValForYearInc = 2;
            } else if(operator.equals(ZCCondition.getOperatorString(71)))
            {
                startYearInt = currYearInt + 1;
                nValForYearInc = Integer.parseInt(condition.getValue());
            } else if(operator.equals(ZCCondition.getOperatorString(55)))
            {
                startYearInt = currYearInt + 1;
                nValForYearInc = 2;
            } else if(operator.equals(ZCCondition.getOperatorString(56)))
            {
                startYearInt = currYearInt - 1;
                nValForYearInc = 2;
            } else
                if(operator.equals(ZCCondition.getOperatorString(57)))
                    nValForYearInc = 2;

            // The end year is the start year plus the span in years.
            endYearInt = startYearInt + nValForYearInc;
            String startDateStr = startYearInt+"-01-01";
            String endDateStr = endYearInt+"-01-01";
            startDateStr = ZOHOCreator.getDateFormatModifiedDateTime("yyyy-MM-dd",dateFormat, startDateStr);
            endDateStr = ZOHOCreator.getDateFormatModifiedDateTime("yyyy-MM-dd",dateFormat, endDateStr);
            TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
            Calendar fromCal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
            Calendar toCal =  Calendar.getInstance(TimeZone.getTimeZone(timeZone));
            Date startDate = getConvertedTime(startDateStr, dateFormat);
            Date endDate = getConvertedTime(endDateStr, dateFormat);
            fromCal.setTime(startDate);
            toCal.setTime(endDate);
            value = ""+getStartOfDay(fromCal.getTime()).getTime();
            secondValue = ""+getEndOfDay(toCal.getTime()).getTime();
		} else if(operator.equals(ZCCondition.getOperatorString(52)) || operator.equals(ZCCondition.getOperatorString(51)) || operator.equals(ZCCondition.getOperatorString(53))) {
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
            dateFormatter.setTimeZone(TimeZone.getTimeZone(timeZone));
            Date todayDate = new Date();
            String todayDateStr = dateFormatter.format(todayDate);
            String currYear = todayDateStr.substring(0, 4);
            
            int currYearInt = new Integer(currYear).intValue();
            int searchYearInt = currYearInt;
            
            if(operator.equals(ZCCondition.getOperatorString(53))){
            	searchYearInt = currYearInt+1;
            } else if(operator.equals(ZCCondition.getOperatorString(51))) {
            	searchYearInt = currYearInt-1;
            }
            
            String startDateStr = searchYearInt+"-01-01";
            String endDateStr = (searchYearInt+1)+"-01-01";
            
            startDateStr = ZOHOCreator.getDateFormatModifiedDateTime("yyyy-MM-dd",dateFormat, startDateStr);
            endDateStr = ZOHOCreator.getDateFormatModifiedDateTime("yyyy-MM-dd",dateFormat, endDateStr);
            TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
            Calendar fromCal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
            Calendar toCal =  Calendar.getInstance(TimeZone.getTimeZone(timeZone));
            Date startDate = getConvertedTime(startDateStr, dateFormat);
            Date endDate = getConvertedTime(endDateStr, dateFormat);
            fromCal.setTime(startDate);
            toCal.setTime(endDate);
            value = ""+getStartOfDay(fromCal.getTime()).getTime();
            secondValue = ""+getEndOfDay(toCal.getTime()).getTime();
		} 
		// For date fields with a plain comparison operator the entered value, written in the
		// view's date format, becomes milliseconds in the view's zone; DATE values get " 00:00:00"
		// added first so they parse as midnight, and for the two-ended operator both ends are
		// converted.
		if((FieldType.isDateField(zcColumn))) {
			if((operator.equals(ZCCondition.getOperatorString(18)) || operator.equals(ZCCondition.getOperatorString(19)) || operator.equals(ZCCondition.getOperatorString(20)) 
					|| operator.equals(ZCCondition.getOperatorString(21)) || operator.equals(ZCCondition.getOperatorString(22)) || operator.equals(ZCCondition.getOperatorString(23)) 
					|| operator.equals(ZCCondition.getOperatorString(58)))){
				if(FieldType.DATE.equals(zcColumn.getType())) {
	        		 value = value + " 00:00:00";
	        		 value = ""+ZOHOCreator.convertDateTimeStringToLong(value, dateFormat, timeZone);
	        		 if(operator.equals(ZCCondition.getOperatorString(58))) {
	        			 secondValue = secondValue + " 00:00:00";
	        			 secondValue = ""+ZOHOCreator.convertDateTimeStringToLong(secondValue, dateFormat, timeZone);
	        		}
	        	 }else if(FieldType.DATE_TIME.equals(zcColumn.getType())) {
	        		 value = ""+ZOHOCreator.convertDateTimeStringToLong(value, dateFormat, timeZone);
	         		 if(operator.equals(ZCCondition.getOperatorString(58))) {
	         			secondValue = ""+ZOHOCreator.convertDateTimeStringToLong(secondValue, dateFormat, timeZone);
	         		}
	        	 }
			}
    	}
		// Operator codes 18 to 23, 31, 32 and 33 return only value, one bound value for one ?.
		// Otherwise the value gets %value% for three codes, a trailing % for one and a leading %
		// for another; two codes return the literal "true" or "false"; two return the raw value;
		// and the rest return value plus secondValue for the two-ended operator or any operator
		// ZCCondition.isDateRelatedCondition accepts.
		String toReturn = value;
		if(!(operator.equals(ZCCondition.getOperatorString(18)) || operator.equals(ZCCondition.getOperatorString(19)) || operator.equals(ZCCondition.getOperatorString(20))
				|| operator.equals(ZCCondition.getOperatorString(21)) || operator.equals(ZCCondition.getOperatorString(22)) || operator.equals(ZCCondition.getOperatorString(23))
				|| operator.equals(ZCCondition.getOperatorString(32)) || operator.equals(ZCCondition.getOperatorString(31)) ||operator.equals(ZCCondition.getOperatorString(33)))) {
			if(operator.equals(ZCCondition.getOperatorString(26)) || operator.equals(ZCCondition.getOperatorString(27)) || operator.equals(ZCCondition.getOperatorString(28))) {
				 toReturn = "%"+value+"%";
				 valList.add(toReturn);
			}else if(operator.equals(ZCCondition.getOperatorString(49))){
				toReturn = "true";
				valList.add(toReturn);
			} else if(operator.equals(ZCCondition.getOperatorString(50))){
				toReturn = "false";
				valList.add(toReturn);
			} else if(operator.equals(ZCCondition.getOperatorString(30)) || operator.equals(ZCCondition.getOperatorString(29))){
				toReturn = value;
				valList.add(toReturn);
			} else if(operator.equals(ZCCondition.getOperatorString(24))){
				toReturn = value+"%";
				valList.add(toReturn);
			} else if(operator.equals(ZCCondition.getOperatorString(25))){
				toReturn = "%"+value;
				valList.add(toReturn);
			}else {
				valList.add(toReturn);
				if(operator.equals(ZCCondition.getOperatorString(58))||ZCCondition.isDateRelatedCondition(operator)){
					valList.add(secondValue);
				}
			}
		} else {
			toReturn = value;
            valList.add(toReturn);
		}
		return valList;
	}
    @Override
	public HashMap<String, HashMap<String, String>> getOfflineStoredViews() {
		HashMap<String, HashMap<String, String>> toReturn = new HashMap<String, HashMap<String, String>>();
		SQLiteDatabase dataBase = db.getWritableDatabase();
		String[] columns = {"VIEW_LINK_NAME", "VIEW_DISP_NAME", "APP_LINK_NAME", "APP_OWNER", "COMP_LINK_NAME"};
		Cursor cursor = dataBase.query("records_lastFetchTime", columns, null, null, null, null, null);
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				HashMap<String, String> map = new HashMap<String, String>();
				String linkName = cursor.getString(0);
				String dispName = cursor.getString(1);
				map.put("VIEW_DISP_NAME", dispName);
				map.put("APP_LINK_NAME", cursor.getString(2));
				map.put("APP_OWNER", cursor.getString(3));
				map.put("COMP_LINK_NAME", cursor.getString(4));
				toReturn.put(linkName, map);
				cursor.moveToNext();
			}
		}
		return toReturn;
	}
	@Override
	public long getDBStorageSize() {
		SQLiteDatabase dataBase = db.getWritableDatabase();
		final File dbFile = new File(dataBase.getPath());
		long size = dbFile.length();
		return size;
	}
	@Override
	public void insertTableNames(String appLinkName, String appOwner,
			String compLinkName, String tableName, String appDispName,
			String compDispName, long compID, long lastMetaFetchedTime, boolean isOfflineComponent) {
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("TABLE_NAME", tableName);
			values.put("APP_LINK_NAME", appLinkName);
			values.put("APP_OWNER", appOwner);
			values.put("COMP_LINK_NAME", compLinkName);
			values.put("APP_DISPLAY_NAME", appDispName);
			values.put("COMP_DISP_NAME", compDispName);
			values.put("COMP_ID", Long.toString(compID));
			values.put("LAST_META_FETCH_TIME", Long.toString(lastMetaFetchedTime));
			values.put("IS_STORED_OFFLINE", Boolean.toString(isOfflineComponent));

			dataBase.insert("table_names", null, values);

			if (appDispName != null && !appDispName.isEmpty()) {
				String[] whereArgs = new String[] { appLinkName, appOwner };
				ContentValues updateAppDisplayName = new ContentValues();
				updateAppDisplayName.put("APP_DISPLAY_NAME", appDispName);
				dataBase.update("table_names", updateAppDisplayName, "APP_LINK_NAME=? AND APP_OWNER=?", whereArgs);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	@Override
	public List<String> getAppLinkNames(String appOwner) {
		List<String> appLinkNames = new ArrayList<String>();
		SQLiteDatabase dataBase = db.getWritableDatabase();
		String[] values = new String[1];
		values[0] = appOwner;
		Cursor cursor = dataBase.rawQuery("SELECT * FROM [table_names] WHERE APP_OWNER=?", values);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			if(!appLinkNames.contains(cursor.getString(cursor.getColumnIndex("APP_LINK_NAME")))) {
				appLinkNames.add(cursor.getString(cursor.getColumnIndex("APP_LINK_NAME")));
			}
			cursor.moveToNext();
       }
		cursor = dataBase.rawQuery("SELECT * FROM [auto_cache_view_details] WHERE APP_OWNER=?", values);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			if(!appLinkNames.contains(cursor.getString(cursor.getColumnIndex("APP_LINK_NAME")))) {
				appLinkNames.add(cursor.getString(cursor.getColumnIndex("APP_LINK_NAME")));
			}
			cursor.moveToNext();
		}
		return appLinkNames;
	}
	@Override
	public List<String> getOfflinedApplicationSectionLinkNames(
			String appLinkName, String appOwner) {
		List<String> compLinkNames = new ArrayList<String>();
		SQLiteDatabase dataBase = db.getWritableDatabase();
		String[] values = new String[2];
		values[0] = appOwner;
		values[1] = appLinkName;
		Cursor cursor = dataBase.rawQuery("SELECT * FROM [table_names] WHERE APP_OWNER=? AND APP_LINK_NAME=?", values);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			
			compLinkNames.add(cursor.getString(cursor.getColumnIndex("COMP_LINK_NAME")));
			cursor.moveToNext();
		}
		cursor = dataBase.rawQuery("SELECT * FROM [auto_cache_view_details] WHERE APP_OWNER=? AND APP_LINK_NAME=?", values);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			String compLnkName = cursor.getString(cursor.getColumnIndex("COMP_LINK_NAME"));
			if(!compLinkNames.contains(compLnkName)) {
				compLinkNames.add(compLnkName);
			}
			cursor.moveToNext();
		}
		return compLinkNames;
	}
	@Override
	public List<String> getOfflinedFormsList() {
		List<String> toReturn = new ArrayList<String>();
		SQLiteDatabase dataBase = db.getWritableDatabase();
		String[] columns = {"TABLE_NAME"};
		Cursor cursor = dataBase.query("table_names", columns, null, null, null, null, null);
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				String formList = cursor.getString(0);
				toReturn.add(formList);
				cursor.moveToNext();
			}
		}
		return toReturn;
	}
	/**
	 * Registered table name for a component, or "" when none is registered.
	 */
	String readTableName(String appLinkName, String appOwner, String compLinkName)
    {
    	String toReturn = "";
		SQLiteDatabase dataBase = db.getWritableDatabase();
		String columns[] = { "TABLE_NAME" };
		Cursor cursor = dataBase.query("table_names", columns, "APP_LINK_NAME=? AND APP_OWNER=? AND COMP_LINK_NAME=?", new String[] { appLinkName, appOwner, compLinkName }, null, null, null);
		if (cursor.getCount() > 0) 
		{
			cursor.moveToFirst();
			toReturn = cursor.getString(0);
		}
		return toReturn;
    }

	
	@Override
	public int getAllFailedEntriesCount() {
		int count = 0;
        SQLiteDatabase dataBase = db.getWritableDatabase();
        Cursor cursor = dataBase.rawQuery("select * from offline_action WHERE SYNC_STATUS = 1", null);
        if(cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
		return count;
	}
	
    /**
     * Runs any SQL string and returns two cursors: index 0 is the result when it has rows,
     * otherwise null, and index 1 is a one-column MatrixCursor holding "Success" or the exception
     * message. The result cursor is left on its first row and still open, so the caller must close
     * it.
     */
    public ArrayList<Cursor> getData(String query) {
    	SQLiteDatabase sqlDB = db.getWritableDatabase();
		   String[] columns = new String[] { "mesage" };
		   ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
		   Cursor c;
		   MatrixCursor Cursor2 = new MatrixCursor(columns);
		   alc.add(null);
		   alc.add(null);
		   String maxQuery = query;
		       try {
		           c = sqlDB.rawQuery(maxQuery, null);
		           Cursor2.addRow(new Object[] { "Success" });
		           alc.set(1, Cursor2);
		           if (null != c && c.getCount() > 0) {
		        	   alc.set(0, c);
		                 c.moveToFirst();

		             }

		            } catch (SQLException sqlEx) {
		            	Log.d("printing exception", sqlEx.getMessage());
		            	Cursor2.addRow(new Object[] { ""+sqlEx.getMessage() });
		                alc.set(1, Cursor2);

		            } catch (Exception ex) {
		            	Log.d("printing exception", ex.getMessage());
		            	Cursor2.addRow(new Object[] { ""+ex.getMessage() });
                        alc.set(1, Cursor2);

		            }
		       return alc;
		}

	@Override
	public String insertViewDetails(String tableName, ZCView zcComp, ZCApplication zcApp) {
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("TABLE_NAME", tableName);
			values.put("VIEW_DISP_NAME", zcComp.getComponentName());
			values.put("COMP_LINK_NAME", zcComp.getComponentLinkName());
			values.put("VIEW_LINK_ID", zcComp.getComponentID());
			values.put("APP_LINK_NAME", zcComp.getAppLinkName());
			values.put("APP_OWNER", zcComp.getAppOwner());
			values.put("APP_DISP_NAME", zcApp.getAppName());
			values.put("DATE_FORMAT", zcComp.getDateFormat());
			values.put("TIME_ZONE", zcComp.getTimeZone());
			values.put("STATUS", "0");
			values.put("TOTAL_RECORDS_COUNT", "0");
			values.put("DOWNLOADED_COUNT", "200");
			values.put("TIME_STAMP", System.currentTimeMillis()+"");
			values.put("CUSTOM_FILTER_ID", "");
			values.put("CUSTOM_FILTER_NAME", "");
			values.put("SEARCH_CRITERIA", "");
			values.put("FILTER_CRITERIA", "");
			dataBase.insert("view_details", null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;

	}
	
	@Override
	public HashMap<String, HashMap<String, String>> getDownloadedViewDetails(String tableName) {
		return getDownloadedViewDetails(tableName, null, null);
	}
	
	@Override
	public HashMap<String, HashMap<String, String>> getDownloadedViewDetails(String tableName, String appOwner, String appLinkName) {
	    LinkedHashMap<String, HashMap<String, String>> toReturn = new LinkedHashMap<String, HashMap<String, String>>();
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try 
		{
			Cursor cursor;

			if(appOwner != null && appLinkName != null){
				String[] whereArgs = new String[] { appOwner, appLinkName };
				  cursor = dataBase.query(tableName, null, "APP_OWNER=? AND APP_LINK_NAME=?", whereArgs, null, null, "TIME_STAMP DESC");
			} else
				 cursor = dataBase.rawQuery("select * from " + tableName + " ORDER BY TIME_STAMP DESC", null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				HashMap<String, String> map = new HashMap<String, String>();
				// Columns are read by position from the shared view-details layout;
				// TOTAL_RECORDS_COUNT is returned under the key "TOTAL_COUNT".
				map.put("COMP_LINK_NAME", cursor.getString(5));
				map.put("VIEW_DISP_NAME", cursor.getString(1));
				map.put("TABLE_NAME", cursor.getString(0));
				map.put("APP_OWNER", cursor.getString(4));
				map.put("APP_LINK_NAME", cursor.getString(3));
				map.put("APP_DISP_NAME", cursor.getString(6));
				map.put("DATE_FORMAT", cursor.getString(7));
				map.put("TIME_ZONE", cursor.getString(8));
				map.put("CUSTOM_FILTER_ID", cursor.getString(10));
				map.put("CUSTOM_FILTER_NAME", cursor.getString(11));
				map.put("STATUS", cursor.getString(9));
				map.put("START_INDEX", cursor.getString(12));
				map.put("DOWNLOADED_COUNT", cursor.getString(14));
				map.put("TOTAL_COUNT", cursor.getString(13));
				map.put("TIME_STAMP", cursor.getString(15));
				map.put("SEARCH_CRITERIA", cursor.getString(16));
				map.put("FILTER_CRITERIA", cursor.getString(17));
				toReturn.put(cursor.getString(0), map);
				cursor.moveToNext();
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		return toReturn;
	}
	
	@Override
	public void deleteEntriesFromTableWithCondition(String colName, String colValue, String tableName){
		SQLiteDatabase dataBase = db.getWritableDatabase();
        try{
          String whereClause = colName + " = ?";
          String whereArgs[]  = { colValue };
          dataBase.delete(tableName,whereClause,whereArgs);
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
	}
	@Override
	public List<String> getListOfAvailableTableNamesForOfflineViews(String tableName) {
		List<String> toReturn = new ArrayList<String>();
		SQLiteDatabase dataBase = db.getWritableDatabase();
		String columns[] = { "TABLE_NAME" };
		Cursor cursor = dataBase.query(tableName, columns, null, null, null, null, null);
		if (cursor.getCount() > 0) 
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
					{
				toReturn.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}

		return toReturn;
	}
	
	@Override
	public void updateValuesInOfflineViewsDetailTable(String tableName, String updateValue, String colName, String uniqueValue) {
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try 
		{
			ContentValues values = new ContentValues();
			values.put(colName, updateValue);
			dataBase.update("[" + tableName + "]", values, "TABLE_NAME=?", new String[] { uniqueValue });
		} catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public String getValueOfColumnFromViewDetails(String columnName, String uniqueTableName) {
		SQLiteDatabase dataBase = db.getWritableDatabase();
		String columns[] = { columnName };
		Cursor cursor = dataBase.query("view_details", columns, "TABLE_NAME=?", new String[] { uniqueTableName }, null, null, null);
		String toReturn = "";
		if (cursor.getCount() > 0) 
		{
			cursor.moveToFirst();
			toReturn = cursor.getString(0);
		}
		cursor.close();
		return toReturn;
	}
	
	@Override
	public String readValueFromTableBasedOnColumnValue(String tableName, String columnName, String columnValue, String columnToRead) {
		SQLiteDatabase dataBase = db.getWritableDatabase();
		String columns[] = { columnToRead };
		Cursor cursor = dataBase.query(tableName, columns, columnName + "=?", new String[] { columnValue }, null, null, null);
		String toReturn = "";
		if (cursor.getCount() > 0) 
		{
			cursor.moveToFirst();
			toReturn = cursor.getString(0);
		}
		cursor.close();
		
		return toReturn;
	}
	
	/**
	 * Sets 00:00:00.000 on the same calendar day in the default time zone, which is why
	 * getConditionValue sets the default zone before calling.
	 */
	public static Date getStartOfDay(Date date) {
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);

	    calendar.set(Calendar.HOUR_OF_DAY, 0);
	    calendar.set(Calendar.MINUTE, 0);
	    calendar.set(Calendar.SECOND, 0);
	    calendar.set(Calendar.MILLISECOND, 0);

	    return calendar.getTime();
	}

	/**
	 * Sets 23:59:59.999 on the same calendar day in the default time zone.
	 */
	public static Date getEndOfDay(Date date) {
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);

	    calendar.set(Calendar.HOUR_OF_DAY, 23);
	    calendar.set(Calendar.MINUTE, 59);
	    calendar.set(Calendar.SECOND, 59);
	    calendar.set(Calendar.MILLISECOND, 999);

	    return calendar.getTime();
	}
	
	/**
	 * Parses with the view's pattern in English locale and the default time zone, returning null
	 * when parsing fails.
	 */
	private Date getConvertedTime(String dateStr, String dateFormat){
		DateFormat format = new SimpleDateFormat(dateFormat,Locale.ENGLISH);
        Date date = null;
		try {
			date = format.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return date;
	}
	@Override
	public void insertValuesIntoMultiSelectTable(String tableName, String valueToInsert, Long recordId) {
		 SQLiteDatabase database = db.getWritableDatabase();
		 ContentValues values = new ContentValues();
		 String token[] = valueToInsert.split(", ");
		 for(int i=0;i<token.length;i++){
			 values.put("REC_ID", ""+recordId);
	    	 values.put("MULTI_SEL_VAL", token[i]);
	    	 database.insert("["+tableName+"]", null, values);
	    	 values = new ContentValues();
		 }
	}
	@Override
	public int getCurrentOfflineEntriesCount() {
		int count = 0;
        SQLiteDatabase dataBase = db.getWritableDatabase();
        Cursor cursor = dataBase.rawQuery("select * from offline_action WHERE SYNC_STATUS = 0", null);
        if(cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
		return count;
	}
	@Override
	public int getOfflineUnsyncedEntriesCount() {
		int count = 0;
        SQLiteDatabase dataBase = db.getWritableDatabase();
        Cursor cursor = dataBase.rawQuery("select * from offline_action WHERE SYNC_STATUS = 0", null);
        if(cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
		return count;
	}
	@Override
	public List<String> getRecIds(String tableName, String appLinkName, String appOwner, String compLinkName) {
	    List<String> recIds = new ArrayList<String>();
	    SQLiteDatabase dataBase = db.getWritableDatabase();
	    String values[] = new String[3];
	    values[0] = appOwner;
	    values[1] = appLinkName;
	    values[2] = compLinkName;
	    Cursor cursor = dataBase.rawQuery("SELECT * FROM [" + tableName + "] WHERE APP_OWNER=? AND APP_LINK_NAME=? AND COMP_LINK_NAME=?", values);
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) 
	    {
	      recIds.add(cursor.getString(cursor.getColumnIndex("REC_ID")));
	      cursor.moveToNext();
	    }
	    return recIds;
	}
	@Override
	public int deleteRow(String tableName, String compName) {
		SQLiteDatabase dataBase = db.getWritableDatabase();
		return dataBase.delete("[" + tableName + "]", "TABLE_NAME=?", new String[] { compName });
	}
	
	@Override
	public void insertViewCacheDetails(String tableName, ZCView zcComp,
			String appName) {
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("TABLE_NAME", tableName);
			values.put("VIEW_DISP_NAME", zcComp.getComponentName());
			values.put("COMP_LINK_NAME", zcComp.getComponentLinkName());
			values.put("VIEW_LINK_ID", zcComp.getComponentID());
			values.put("APP_LINK_NAME", zcComp.getAppLinkName());
			values.put("APP_OWNER", zcComp.getAppOwner());
			values.put("APP_DISP_NAME", appName);
			values.put("DATE_FORMAT", zcComp.getDateFormat());
			values.put("TIME_ZONE", zcComp.getTimeZone());
			values.put("STATUS", "0");
			values.put("TOTAL_RECORDS_COUNT", "0");
			values.put("DOWNLOADED_COUNT", "50");
			values.put("TIME_STAMP", System.currentTimeMillis()+"");
			values.put("CUSTOM_FILTER_ID", "");
			values.put("CUSTOM_FILTER_NAME", "");
			values.put("SEARCH_CRITERIA", "");
			values.put("FILTER_CRITERIA", "");
			dataBase.insert("auto_cache_view_details", null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	
	}
	
	@Override
	public void deleteValueFromOfflineSubmissionsTableWithoutCheckingStatus(String formLinkName, String recId){
		SQLiteDatabase dataBase = db.getWritableDatabase();
        try{
          String whereClause = "REC_ID = ?" ;
          String whereArgs[] = { recId };
          dataBase.delete("["+formLinkName+"]",whereClause,whereArgs);
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
	}
	
	@Override
	public int getGivenTableEntriesCount(String tableName, String appLinkname, String appOwner, String compLinkName) {
		SQLiteDatabase dataBase = db.getWritableDatabase();
		String values[] = new String[3];
	    values[0] = appOwner;
	    values[1] = appLinkname;
	    values[2] = compLinkName;
	    Cursor cursor = dataBase.rawQuery("select * from [" + tableName + "] WHERE APP_OWNER=? AND APP_LINK_NAME=? AND COMP_LINK_NAME=?", values);
	    int count = cursor.getCount();
	    cursor.close();
	    return count;
	}
	
	@Override
	public void insertValuesIntoZohoBoxTable(HashMap<String, String> valuesToInsert) {
		SQLiteDatabase dataBase = db.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			if (valuesToInsert != null) {
				SortedSet<String> keys = new TreeSet<String>(valuesToInsert.keySet());
				for (String key : keys) {
					values.put(key, valuesToInsert.get(key));
				}
			}
			dataBase.insert("zoho_box", null , values);
			dataBase.close();
		} catch (SQLException exn) {
			throw exn;
		}
	}
	
	@Override
	public void updateAppDispNameZohoBoxTable(String appDispName, String appLinkName, String appOwner) {
		SQLiteDatabase dataBase = db.getWritableDatabase();
	    try 
	    {
	      ContentValues values = new ContentValues();
	      String[] appDetails = appDispName.split("##");
	      String newAppDispName = appDetails[0];
	      String newIsAlphabetIcon = appDetails[1];
	      String newThemeColor = null;
	      String newAppIconName = null;
	      if (newIsAlphabetIcon.equals("0")) 
	      {
	        newThemeColor = null;
	        newAppIconName = null;
	      }
	      else 
	      {
	        newThemeColor = appDetails[2];
	        newAppIconName = appDetails[3];
	      }
	      values.put("APP_DISP_NAME", newAppDispName);
	      values.put("IS_ALPHABET_ICON", newIsAlphabetIcon);
	      values.put("THEME_COLOR", newThemeColor);
	      values.put("APP_ICON_NAME", newAppIconName);
	      
	      dataBase.update("zoho_box", values, "APP_LINK_NAME=? AND APP_OWNER=?", new String[] { appLinkName, appOwner });
	    }
	    catch (Exception ex)
	    {
	      ex.printStackTrace();
	    }
	}
	
	@Override
	public void updateAppStatusZohoBoxTable(String appStatus, String appLinkName, String appOwner) {
		SQLiteDatabase dataBase = db.getWritableDatabase();
	    try 
	    {
	      ContentValues values = new ContentValues();
	      values.put("APP_STATUS", "1");
	      dataBase.update("zoho_box", values, "APP_LINK_NAME=? AND APP_OWNER=?", new String[] { appLinkName, appOwner });
	    } catch (Exception ex) 
	    {
	      ex.printStackTrace();
	    }
	}
	
	@Override
	public HashMap<String, String> readValuesFromZohoBoxTable(String appLinkName, String appOwner) {
		HashMap<String, String> toReturn = new HashMap<String, String>();
		SQLiteDatabase database = db.getWritableDatabase();
		try {
			List<String> tableCols = getTableColumns("zoho_box");
			String[] columns = new String[tableCols.size()];
			tableCols.toArray(columns);
			Cursor cursor = database.query(false, "[zoho_box]", columns, "APP_LINK_NAME=? AND APP_OWNER=?", new String[]{appLinkName, appOwner}, null, null, "INSTALLED_TIME", null);
			Cursor ti = database.rawQuery("PRAGMA table_info([" + "zoho_box" + "])", null);
			ti.moveToFirst();
			ti.moveToNext();
			cursor.moveToFirst();
			if (cursor.moveToFirst()) {
				while (!ti.isAfterLast()) {
					String colName = ti.getString(1);
					String value = cursor.getString(cursor.getColumnIndex(colName));
					toReturn.put(colName, value);
					ti.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return toReturn;
	}
	
	@Override
	public void deleteValueFromZohoBoxTable(String appLinkName, String appOwner){
		SQLiteDatabase dataBase = db.getWritableDatabase();
        try{
          String whereClause = "APP_LINK_NAME = ? AND APP_OWNER = ?" ;
          String whereArgs[] = { appLinkName, appOwner };
          dataBase.delete("[zoho_box]",whereClause,whereArgs);
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
	}
	
	@Override
	public List<String> readAppLinkNamesZohoBoxTable() {
	    List<String> toReturn = new ArrayList<String>();
	    String[] columns = { "APP_LINK_NAME", "APP_OWNER" };
	    SQLiteDatabase dataBase = db.getWritableDatabase();
	    try 
	    {
	      Cursor cursor = dataBase.query(false, "zoho_box", columns, null, null, null, null, "INSTALLED_TIME", null);
	      cursor.moveToFirst();
	      while (!cursor.isAfterLast()) 
	      {
	        String linkName = cursor.getString(cursor.getColumnIndex("APP_LINK_NAME"));
	        String ownerName = cursor.getString(cursor.getColumnIndex("APP_OWNER"));
	        toReturn.add(linkName + "##" + ownerName);	        
	        cursor.moveToNext();
	      }
	    } 
	    catch (Exception ex) 
	    {
	      ex.printStackTrace();
	    }
	    return toReturn;
	}
	
	@Override
	public HashMap<String, List<ZCComponent>> getOfflinedComponentList(boolean isFailedEntries, String appOwner, String applinkName) {
		HashMap<String, List<ZCComponent>> hashMap = new HashMap<String, List<ZCComponent>>();
        SQLiteDatabase database = db.getWritableDatabase();
        String[] appArray = { applinkName, appOwner };
        Cursor tableCursor = database.rawQuery("select * from table_names WHERE APP_LINK_NAME=? AND APP_OWNER=?", appArray);
        tableCursor.moveToFirst();
        HashMap<String, String> dispHashMap = new HashMap<String, String>();
        List <String> compNames = new ArrayList<String>();
        while (!tableCursor.isAfterLast()) {
            for(int i=0; i<tableCursor.getColumnCount(); i++) {
              
            }
            boolean isComponentStoredInOffline = Boolean.parseBoolean(tableCursor.getString(tableCursor.getColumnIndex("IS_STORED_OFFLINE")));
            // Rows not flagged for offline storage never get a group or a compNames entry, so
            // their offline rows find nothing to count.
            if(isComponentStoredInOffline) {
				List<ZCComponent> comps = hashMap.get(tableCursor.getString(1) + "_split_" + tableCursor.getString(0) + "_split_"
						+ tableCursor.getString(4));
				if (comps != null && comps.size() > 0) {
					ZCComponent newZCComp = new ZCComponent(tableCursor.getString(1), tableCursor.getString(0), "form", tableCursor.getString(5),
							tableCursor.getString(2), 0);
					newZCComp.setShouldStoredInOffline(isComponentStoredInOffline);
					hashMap.get(tableCursor.getString(1) + "_split_" + tableCursor.getString(0) + "_split_" +tableCursor.getString(4)).add(newZCComp);
				} else {
					List<ZCComponent> zcComps = new ArrayList<ZCComponent>();
					ZCComponent zcComp = new ZCComponent(tableCursor.getString(1), tableCursor.getString(0), "form", tableCursor.getString(5),
							tableCursor.getString(2), 0);
					zcComp.setShouldStoredInOffline(isComponentStoredInOffline);
	          		zcComps.add(zcComp);
	          		hashMap.put(tableCursor.getString(1) + "_split_" + tableCursor.getString(0) + "_split_" +tableCursor.getString(4), zcComps);
	          		dispHashMap.put(tableCursor.getString(0)+tableCursor.getString(1) ,tableCursor.getString(4));
				}
				compNames.add(tableCursor.getString(1)+"_split_"+tableCursor.getString(0)+"_split_"+tableCursor.getString(2));
            }
        	
			tableCursor.moveToNext();
        }
		Cursor cursor = null;
		if (isFailedEntries) {
			cursor = database.rawQuery("select * from offline_action WHERE SYNC_STATUS = 1 AND APP_LINK_NAME=? AND APP_OWNER=?", appArray);
		} else {
			cursor = database.rawQuery("select * from offline_action WHERE SYNC_STATUS = 0 AND APP_LINK_NAME=? AND APP_OWNER=?", appArray);
		}

		cursor.moveToFirst();
  		while (!cursor.isAfterLast()) {
  			  
              String dispName = dispHashMap.get(cursor.getString(7)+cursor.getString(5));
              if(dispName == null) {
            	  dispName = cursor.getString(7);
              }
				List<ZCComponent> comps = hashMap.get(cursor.getString(5) + "_split_" + cursor.getString(7) + "_split_" + dispName);
				// The group can be missing when the app has no flagged component, so the null
				// check stops the loop instead of failing.
				for (int i = 0; comps != null && i < comps.size(); i++) {
					if ((comps.get(i).getAppOwner() + "_split_" + comps.get(i).getAppLinkName() + "_split_" + comps.get(i).getComponentLinkName()).equals(cursor.getString(5)
							+ "_split_" + cursor.getString(7) + "_split_" + cursor.getString(0))) {

						comps.get(i).increaseOfflineEntriesCount();

					}
				}
				List<ZCComponent> comps1 = hashMap.get(cursor.getString(5) + "_split_" + cursor.getString(7) + "_split_" + dispName);
				if(comps1 != null) {
					for(int i=0; i<comps1.size(); i++) {
						
					}
				}
				cursor.moveToNext();
		}

		return hashMap;
	}
	
	@Override
	public HashMap<Integer, HashMap<String, String>> getBulkSubmitCompFromOfflineTable(boolean equalsCondition, String applinkName, String appOwner,
	        String complinkName) {
		HashMap<Integer, HashMap<String, String>> toReturn = new HashMap<Integer, HashMap<String, String>>();
		SQLiteDatabase dataBase = db.getWritableDatabase();
		String[] appArray = { applinkName, appOwner, complinkName };
		Cursor cursor;
		try {
			if (!equalsCondition) {
				cursor = dataBase.rawQuery("select * from offline_action WHERE SYNC_STATUS = 2 AND APP_LINK_NAME=? AND APP_OWNER=? AND COMP_LINK_NAME=?",
						appArray);
			} else {
				cursor = dataBase.rawQuery("select * from offline_action WHERE SYNC_STATUS = 3 AND APP_LINK_NAME=? AND APP_OWNER=? AND COMP_LINK_NAME=?",
						appArray);
			}
			int i = 0;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("COMP_LINK_NAME", cursor.getString(0));
				map.put("ACTION", cursor.getString(2));
				map.put("COMP_DISP_NAME", cursor.getString(3));
				map.put("APP_OWNER", cursor.getString(5));
				map.put("RELATED_VIEW_LINK_NAME", cursor.getString(6));
				map.put("APP_LINK_NAME", cursor.getString(7));
				map.put("COMP_ID", cursor.getString(8));
				map.put("REC_ID", cursor.getString(1));
				toReturn.put(i++, map);
				cursor.moveToNext();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return toReturn;
	}
	
	@Override
	public List<String> getBulkSubmitEntriesRecIdList(String tableName, boolean isFailedEntries) {
		List<String> recIds = new ArrayList<String>();
		try {
			SQLiteDatabase database = db.getWritableDatabase();
			Cursor cursor = null;
			if (isFailedEntries) {
				cursor = database.rawQuery("select * from [zc_" + tableName + "] WHERE SYNC_STATUS = 3", null);
			} else {
				cursor = database.rawQuery("select * from [zc_" + tableName + "] WHERE SYNC_STATUS = 2", null);
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				recIds.add(cursor.getString((cursor.getColumnIndex("REC_ID"))));
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return recIds;
	}
	
	@Override
	public long getComponentLastMetaModifiedTime(String appLinkName, String appOwner, String compLinkName, String compID) {
		long lastMetaModifiedTime = -1;
		SQLiteDatabase database = db.getReadableDatabase();
		String[] values = new String[4];
		values[0] = appOwner;
		values[1] = appLinkName;
		values[2] = compLinkName;
		values[3] = compID;

		try {
			Cursor cursor = database.rawQuery("SELECT LAST_META_FETCH_TIME FROM " + "table_names" + " WHERE APP_OWNER=? AND APP_LINK_NAME=? AND COMP_LINK_NAME=? AND COMP_ID=? ", values);
			if (cursor.moveToFirst()) {
				lastMetaModifiedTime = cursor.getLong(cursor.getColumnIndex("LAST_META_FETCH_TIME"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return lastMetaModifiedTime;
	}
	
	@Override
	public void updateComponentLastMetaModifiedTime(String appLinkName, String appOwner, String compLinkName, String compID, long lastModifiedTime) {
		SQLiteDatabase database = db.getWritableDatabase();
		String[] whereValues = new String[4];
		whereValues[0] = appOwner;
		whereValues[1] = appLinkName;
		whereValues[2] = compLinkName;
		whereValues[3] = compID;

		ContentValues contentValues = new ContentValues();
		contentValues.put("LAST_META_FETCH_TIME", Long.toString(lastModifiedTime));
		try{
		    database.update("table_names", contentValues, "APP_OWNER=? AND APP_LINK_NAME=? AND COMP_LINK_NAME=? AND COMP_ID=?", whereValues);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public void updateLookUpDataSyncedTime(ZCForm zcForm, ZCField zcField, long lastSyncedTime) {
    	String tableName = getTableNameForLookUpField(zcForm, zcField);
    	SQLiteDatabase database = db.getWritableDatabase();
		String[] whereArgs = new String[] { tableName};
		ContentValues values = new ContentValues();
		values.put("LAST_DATA_SYNCED_TIME", Long.toString(lastSyncedTime));
		try {
			database.update("lookup_synced_details", values, "TABLE_NAME=?", whereArgs);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	@Override
	public long getLookUpDataSyncedTime(ZCForm zcForm, ZCField zcField) {
    	String tableName = getTableNameForLookUpField(zcForm, zcField);
    	long lastDataSyncedTime = -1;
    	SQLiteDatabase database = db.getWritableDatabase();
		String[] whereArgs = new String[] { tableName };
		try {
			Cursor cursor = database.rawQuery("SELECT LAST_DATA_SYNCED_TIME FROM " + "lookup_synced_details" + " WHERE TABLE_NAME=?", whereArgs);
			if (cursor.moveToFirst()) {
				lastDataSyncedTime = cursor.getLong(cursor.getColumnIndex("LAST_DATA_SYNCED_TIME"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return lastDataSyncedTime;
	}
	@Override
	public void updateLookUpMetaModifiedTime(ZCForm zcForm, ZCField zcField, long lastMetaModifiedTime) {
    	String tableName = getTableNameForLookUpField(zcForm, zcField);
    	SQLiteDatabase database = db.getWritableDatabase();
		String[] whereArgs = new String[] { tableName };
		ContentValues values = new ContentValues();
		values.put("LAST_META_MODIFIED_TIME", Long.toString(lastMetaModifiedTime));
		values.put("LAST_DATA_SYNCED_TIME", "-1");
		try {
			database.update("lookup_synced_details", values, "TABLE_NAME=?", whereArgs);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	@Override
	public long getLookUpLastMetaModifiedTime(ZCForm zcForm, ZCField zcField) {
    	String tableName = getTableNameForLookUpField(zcForm, zcField);
    	long lastMetaModifiedTime = -1;
    	SQLiteDatabase database = db.getWritableDatabase();
		String[] whereArgs = new String[] { tableName };
		try {
			Cursor cursor = database.rawQuery("SELECT LAST_META_MODIFIED_TIME FROM " + "lookup_synced_details" + " WHERE TABLE_NAME=?", whereArgs);
			if (cursor.moveToFirst()) {
				lastMetaModifiedTime = cursor.getLong(cursor.getColumnIndex("LAST_META_MODIFIED_TIME"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return lastMetaModifiedTime;
	}
	@Override
	public void deleteAllLookUpFieldChoices(ZCForm zcForm, ZCField zcField) {
		SQLiteDatabase dataBase = db.getWritableDatabase();
		String tableNameWithoutBraces = getTableNameForLookUpField(zcForm, zcField);
	    String tableName = "[" + tableNameWithoutBraces + "]";
	    try {
	        String whereArgs[] = { tableNameWithoutBraces };
	        dataBase.delete("lookup_synced_details", " TABLE_NAME=?", whereArgs);
	    	dataBase.execSQL("DROP TABLE IF EXISTS " + tableName);
	    } catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public String getTableNameForLookUpField(ZCForm zcForm, ZCField zcField) {
		
		ZCField tempZCField = zcField;
		String extraLinkInTableName = zcField.getFieldName();

		// walk up through nested subforms, prefixing each subform link name
		while (true) {
			ZCForm tempZCForm = tempZCField.getBaseForm();
			if (tempZCForm.getBaseSubFormField() == null) {
				String tableName = "zclookup_"+tempZCForm.getAppLinkName()+"_"+tempZCForm.getAppOwner()+"_"+tempZCForm.getComponentLinkName()+"_"+extraLinkInTableName;
				return tableName;
			} else {
				if (!extraLinkInTableName.equals("")) {
					extraLinkInTableName = tempZCForm.getComponentLinkName() + "_" + extraLinkInTableName;
				} else {
					extraLinkInTableName = tempZCForm.getComponentLinkName();
				}
				tempZCField = tempZCForm.getBaseSubFormField();
			}

		}
	}
	@Override
	public void uninstallApplication(String appLinkName, String appOwner) {
		SQLiteDatabase database = db.getWritableDatabase();
		try {
			String[] whereArgs = new String[] { appLinkName, appOwner };
			String whereClause = "APP_LINK_NAME=? AND APP_OWNER=?";
			database.delete("lookup_synced_details", whereClause, whereArgs);
			database.delete("table_names", whereClause, whereArgs);
			database.delete("offline_action", whereClause, whereArgs);
			database.delete("view_details", whereClause, whereArgs);
			database.delete("auto_cache_view_details", whereClause, whereArgs);
			
			Cursor cursor = database.query(false, "app_tables_list", new String[]{"TABLE_NAME"}, whereClause, whereArgs, null, null, null, null);
			if(cursor.moveToFirst()) {
				do {
					String tableNameToDelete = cursor.getString(cursor.getColumnIndex("TABLE_NAME"));
				    // Each drop has its own try, so one failing table does not stop the rest from
				    // being dropped.
				    try {
                        database.execSQL("DROP TABLE IF EXISTS [" + tableNameToDelete + "]");
				    } catch (Exception e) {
				    	e.printStackTrace();
				    }
				}while(cursor.moveToNext());
				// Registrations are deleted only when at least one existed, after every drop has
				// been tried.
				database.delete("app_tables_list", whereClause, whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void insertIntoAppTablesList(String appLinkName, String appOwner, String tableName) {
		SQLiteDatabase database = db.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("APP_LINK_NAME", appLinkName);
			values.put("APP_OWNER", appOwner);
			values.put("TABLE_NAME", tableName);
			database.insert("app_tables_list", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public String getFormHiddenFieldsInRecord(ZCForm zcForm, boolean isSubForm, ZCForm form, String recId) {
        String tableName = zcForm.getAppLinkName()+"_"+zcForm.getAppOwner()+"_"+zcForm.getComponentLinkName();
		if(isSubForm) {
			tableName = form.getAppLinkName()+"_"+form.getAppOwner()+"_"+form.getComponentLinkName()+"_"+zcForm.getComponentLinkName();
		}
		SQLiteDatabase database = db.getReadableDatabase();
		try {
			Cursor cursor = database.rawQuery("select * from [zc_"+tableName+"] WHERE REC_ID=?", new String[] { recId });
			// A new cursor sits before the first row, so moveToNext lands on the first row.
			if(cursor.moveToNext()) {
				return cursor.getString(cursor.getColumnIndex("ZC_FORM_HIDDEN_FIELDS"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	@Override
	public String getFormDisabledFieldsInRecord(ZCForm zcForm, boolean isSubForm, ZCForm form, String recId) {
        String tableName = zcForm.getAppLinkName()+"_"+zcForm.getAppOwner()+"_"+zcForm.getComponentLinkName();
		if(isSubForm) {
			tableName = form.getAppLinkName()+"_"+form.getAppOwner()+"_"+form.getComponentLinkName()+"_"+zcForm.getComponentLinkName();
		}
		SQLiteDatabase database = db.getReadableDatabase();
		try {
			Cursor cursor = database.rawQuery("select * from ["+("zc_"+tableName)+"] WHERE REC_ID=?", new String[] { recId });
			if(cursor.moveToNext()) {
				return cursor.getString(cursor.getColumnIndex("ZC_FORM_DISABLED_FIELDS"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public int getBulkSubmitEntriesCount(ZCForm zcForm, String syncStatus) {
		int count = 0;
    	String tableName = zcForm.getAppLinkName()+"_"+zcForm.getAppOwner()+"_"+zcForm.getComponentLinkName();
		SQLiteDatabase database = db.getReadableDatabase();
		try {
			Cursor cursor = database.rawQuery("select * from [zc_"+tableName+"] WHERE SYNC_STATUS = ?", new String[] { syncStatus });
			if(cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	@Override
	public int getOfflineAndBulkSubmitEntryCount(String appLinkName, String appOwner) {
		int i = 0;
		SQLiteDatabase dataBase = db.getReadableDatabase();
		try 
		{
			String[] whereArgs = new String[] { appLinkName, appOwner };
			Cursor cursor = dataBase.rawQuery("select * from offline_action WHERE APP_LINK_NAME=? AND APP_OWNER=?", whereArgs);
			if(cursor != null) {
				i = cursor.getCount();
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return i;
	}
	
	@Override
	public int getTableEntriesCountForForm(ZCForm zcForm) {
		int i = 0;
		if(zcForm != null) {
			SQLiteDatabase dataBase = db.getReadableDatabase();
			try 
			{
				String[] whereArgs = new String[] { zcForm.getAppLinkName(), zcForm.getAppOwner(), zcForm.getComponentLinkName() };
				Cursor cursor = dataBase.rawQuery("select * from offline_action WHERE APP_LINK_NAME=? AND APP_OWNER=? AND COMP_LINK_NAME=?", whereArgs);
				if(cursor != null) {
					i = cursor.getCount();
					cursor.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return i;
	}
	@Override
	public boolean isComponentStoredInOffline(String appLinkName, String appOwner, String compLinkName, long compID) {
		boolean result = false;
		SQLiteDatabase database = db.getReadableDatabase();
		String[] values = new String[4];
		values[0] = appOwner;
		values[1] = appLinkName;
		values[2] = compLinkName;
		values[3] = Long.toString(compID);
		try {
			Cursor cursor = database.rawQuery("SELECT IS_STORED_OFFLINE FROM " + "table_names" + " WHERE APP_OWNER=? AND APP_LINK_NAME=? AND COMP_LINK_NAME=? AND COMP_ID=? ", values);
			if (cursor.moveToFirst()) {
				String isCompStoredInOffline = cursor.getString(cursor.getColumnIndex("IS_STORED_OFFLINE"));
				result = Boolean.parseBoolean(isCompStoredInOffline);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	@Override
	public void updateComponentOfflineStoringInfo(String appLinkName, String appOwner, String compLinkName, long compID, boolean isComponentStoredInOffline) {
		SQLiteDatabase database = db.getWritableDatabase();
		String[] whereValues = new String[4];
		whereValues[0] = appOwner;
		whereValues[1] = appLinkName;
		whereValues[2] = compLinkName;
		whereValues[3] = Long.toString(compID);

		ContentValues contentValues = new ContentValues();
		contentValues.put("IS_STORED_OFFLINE", Boolean.toString(isComponentStoredInOffline));
		try{
		    database.update("table_names", contentValues, "APP_OWNER=? AND APP_LINK_NAME=? AND COMP_LINK_NAME=? AND COMP_ID=?", whereValues);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	@Override
	public int isRowAvailableCheckForSyncing(String tableName, String value, boolean isAppSyncing)
	  {
		int i = 0;
	    SQLiteDatabase database = db.getWritableDatabase();
	    Cursor rs = null;
	    try
	    {
	      String[] values = new String[1];
	      values[0] = value;
	      rs = database.rawQuery("SELECT * FROM [" + tableName + "] WHERE TABLE_NAME=?", values);
	      if (rs.getCount() <= 0) 
	      {
	        return i;
	      }
	      // 2 means the row exists in table_names without a valid component id
	      if (isAppSyncing && tableName.equals("table_names"))
	      {
	    	rs.moveToFirst();
	        int columnIndexForCompID = rs.getColumnIndex("COMP_ID");
	        // A COMP_ID that is present and not "-1" counts as a valid component ID.
	        if((!rs.isNull(columnIndexForCompID) && (!(rs.getString(columnIndexForCompID).equals("-1"))))) {
	        	return 1;
	        }
	        
	        return 2;
	        
	      }
	      
	      return 1;
	    }
	    catch (Exception e)
	    {
	      
	    }finally {
	        if (rs != null) {
	            rs.close();
	        }
	    }
	    return i;
	  }
	@Override
	public void updateComponentIDInTable(String tableName, String appLinkName, String appOwner, String compLinkName, long compID) {
		SQLiteDatabase database = db.getWritableDatabase();
		String[] whereValues = new String[3];
		whereValues[0] = appOwner;
		whereValues[1] = appLinkName;
		whereValues[2] = compLinkName;
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("COMP_ID",  Long.toString(compID));
		try{
		    database.update("table_names", contentValues, "APP_OWNER=? AND APP_LINK_NAME=? AND COMP_LINK_NAME=?", whereValues);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	@Override
	public String getSavedViewTableName(String appLinkName, String appOwner,String viewLinkName) {
		SQLiteDatabase database = db.getWritableDatabase();
		String[] whereValues = new String[3];
		whereValues[0] = appLinkName;
		whereValues[1] = appOwner;
		whereValues[2] = viewLinkName;
		try{
		   Cursor cursor =  database.query("view_details", new String[]{"TABLE_NAME"} , "APP_LINK_NAME=? AND APP_OWNER=? AND COMP_LINK_NAME=?", whereValues, null, null, null);
		    if(cursor.moveToFirst()) {
		    	String value = cursor.getString(cursor.getColumnIndex("TABLE_NAME"));
		    	return value;
		    }
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}
}
