/*
 * Opens the app's SQLite database and, when upgrading from version 1, migrates it. The migration
 * adds columns to table_names and builds app_tables_list, which records which cached tables belong
 * to which app and owner. onCreate creates nothing. The migration uses isColumnAvailable so that
 * only missing columns are added. Then addTablesToAppTablesList scans sqlite_master and passes
 * each parsed table name to insertIntoAppTablesList, which skips rows that are already present.
 */
package com.zoho.zohobox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.regex.Pattern;

public class RecordsDataBaseStorage extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "zohocreator";
    private String tableName;

    public RecordsDataBaseStorage(Context context) 
    {
        super(context, RecordsDataBaseStorage.DATABASE_NAME, null, RecordsDataBaseStorage.DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Only an upgrade from version 1 does any work; other old versions leave the schema as it
    	// is. Any exception is printed and swallowed, so the remaining steps in the block are
    	// skipped but the upgrade call still returns normally.
    	if(oldVersion == 1){
    		//Updation for version 2
    		try {
				// Each ALTER is guarded because ADD COLUMN fails if the column already exists.
				// Existing rows receive the DEFAULT value.
				if (! isColumnAvailable(db, "table_names", "COMP_ID")) {
					db.execSQL("ALTER TABLE table_names ADD COLUMN COMP_ID text DEFAULT '-1'");
				}
				if (! isColumnAvailable(db, "table_names", "LAST_META_FETCH_TIME")) {
					db.execSQL("ALTER TABLE table_names ADD COLUMN LAST_META_FETCH_TIME text DEFAULT '-1'");
				}
				if (! isColumnAvailable(db, "table_names", "IS_STORED_OFFLINE")) {
					db.execSQL("ALTER TABLE table_names ADD COLUMN IS_STORED_OFFLINE text DEFAULT 'false'");
				}
				
				db.execSQL("CREATE TABLE IF NOT EXISTS app_tables_list(" +
						"APP_LINK_NAME text, " +
    					"APP_OWNER text, " +
    					"TABLE_NAME text," +
    					"PRIMARY KEY(APP_LINK_NAME, APP_OWNER, TABLE_NAME))");
				addTablesToAppTablesList(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
    		
    	}
	}
    
    public void setTableName(String tableName){
    	this.tableName = tableName;
    }
    
    public boolean isColumnAvailable(SQLiteDatabase dataBase, String tName, String cName) {
        boolean isColumnAvailable = false;

        Cursor ti = dataBase.rawQuery("PRAGMA table_info([" + tName + "])", null);
        if (ti.moveToFirst()) {
            do {
                String col = ti.getString(1);
                if (col.equals(cName)) {
                    isColumnAvailable = true;
                    break;
                }
            } while (ti.moveToNext());
        }
        ti.close();

        return isColumnAvailable;
    }
    
    public void insertIntoAppTablesList(SQLiteDatabase db, String appLinkName, String appOwner, String tableName){
    	Cursor rs = null;
    	try {
    		ContentValues values = new ContentValues();
			values.put("APP_LINK_NAME", appLinkName);
			values.put("APP_OWNER", appOwner);
			values.put("TABLE_NAME", tableName);
			
			String[] whereArgs = {appLinkName, appOwner, tableName};
			rs = db.rawQuery("SELECT * FROM [app_tables_list] WHERE APP_LINK_NAME=? AND APP_OWNER=? AND TABLE_NAME=?", whereArgs);
			// Inserts only when no row with the same three values exists, so calling this twice
			// for one table adds a single row.
			if (rs.getCount()<=0){
				db.insert("app_tables_list", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	finally{
    		if (rs!=null && !rs.isClosed()) {
				rs.close();
			}
    	}
    }
    
    public boolean addTablesToAppTablesList(SQLiteDatabase db){
    	try
         {
    		  	Cursor c = db.rawQuery("SELECT name FROM sqlite_master " +
  	                   "WHERE type='table'", null);
  	           // When there are no rows, the cursor is already past the end, so the loop body
  	           // never runs.
  	           c.moveToFirst();
  	           while ( !c.isAfterLast() ) {
  	               String tableName = c.getString( 0 );
  	               if (!tableName.equals("android_metadata")
  	                       && (tableName.startsWith("zc_") || tableName.startsWith("zclookup_"))) {
						// The separator is matched literally. For example, "zc_app_owner_x" splits
						// into [zc, app, owner, x], giving app "app" and owner "owner". A report
						// cache ("zc_owner_app_x_cache", and its "..._cache_field" tables) names the
						// owner first.
						String[] tableNameArray = tableName.split(Pattern.quote("_"));
						boolean isOwnerFirst = tableName.endsWith("_cache") || tableName.contains("_cache_");
						// index 2 is read below, so at least three parts are needed
						if (tableNameArray.length >= (3) ) {
							String appLinkName = tableNameArray[isOwnerFirst ? 2 : 1];
							String appOwner = tableNameArray[isOwnerFirst ? 1 : 2];
							insertIntoAppTablesList(db, appLinkName, appOwner, tableName);
						}
				   }
  	           c.moveToNext();
  	           }
  	           c.close();
         } catch (Exception e) {
			e.printStackTrace();
		}
    	// Returns false on every path, including success.
    	return false;
    }
}
