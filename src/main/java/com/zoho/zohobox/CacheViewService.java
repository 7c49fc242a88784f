/*
 * Started service that stores a view's already-fetched records response in a local cache table on
 * a worker thread. The view comes from the "CACHEDZCVIEW" user object; its records string is taken
 * and cleared. On a fresh load, an existing cache table and its details row are dropped before the
 * table is recreated and registered, and if the response carries metadata, the document without
 * its records element is written to an XML file. On a load-more, only the records are inserted.
 * Each start then calls stopSelf with its own start id.
 */
package com.zoho.zohobox;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zoho.creator.jframework.XMLParser;
import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.io.File;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CacheViewService extends Service {
    private static final String TAG = "CacheService";
    @Override
    public void onCreate() {
        Log.i(TAG, "Service onCreate");

    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {

        Log.i(TAG, "Service onStartCommand");

        //Creating new thread for my service
        //Always write your long running tasks in a separate thread, to avoid ANR
        new Thread(new Runnable() {
            @Override
            public void run() {

            	// The shared view object is the source of all data below; the intent supplies only
            	// the load-more flag.
            	ZCView view = (ZCView)MobileUtil.getUserObject("CACHEDZCVIEW");
            	// These extras are overwritten below with the view's own owner, app and component
            	// names.
            	String appLinkName = intent.getStringExtra("APP_LINK_NAME"), appOwner = intent.getStringExtra("APP_OWNER"), compLinkName = intent.getStringExtra("COMP_LINK_NAME");
            	ZCView zcView = null;
            	zcView = new ZCView(view.getAppOwner(), view.getAppLinkName(), "view", view.getComponentName(), view.getComponentLinkName());
				
				zcView.addColumns(view.getColumns());
				zcView.addFilters(view.getFilters());
				zcView.setSelectedCustomFilter(view.getSelectedCustomFilter());
				zcView.setGroupByColumns(view.getGroupByColumns());
				zcView.setSortByColumns(view.getSortByColumns());
				
                
				String xmlResponseString = view.getRecordsString();   
				// Clears the string on the shared view so the same response is not held or cached
				// twice.
				view.setRecordsString(null);
				boolean isFromLoadMore = false;
				
				if(intent.hasExtra("ISLOADMORE") && intent.getBooleanExtra("ISLOADMORE", false))
					isFromLoadMore = true;
				
                ZCView dummyView = view;
                ZCRecordsDBHelper recordsDBHelper = ZOHOCreator.getRecordDBHelper();
                // Creates and registers the framework's records helper if none has been set yet,
                // so later users share it.
                if (recordsDBHelper == null) {
                    ZOHOCreator.setRecordsDBHelper(new RecordsDBHelper(CacheViewService.this));
                    recordsDBHelper = ZOHOCreator.getRecordDBHelper();
                }
                String recordLinkId = intent.getStringExtra("START"), lastCachedRecordId = intent
                        .getStringExtra("END");
                appLinkName = view.getAppLinkName();
                appOwner = view.getAppOwner();
                List<ZCColumn> zcColumns = view.getColumns();
                compLinkName = view.getComponentLinkName();
                
                // For owner "o", app "a" and component "c", the table is "zc_o_a_c_cache" and the
                // file is "zc_o_a_c_cache.xml" in the app's files directory.
                String tableName = "zc_" + appOwner + "_" + appLinkName + "_" + compLinkName + "_cache";
                
                File cacheFile = new File(getFilesDir()+"/"+"zc_" + appOwner + "_" + appLinkName + "_" + compLinkName + "_cache.xml");
                
                List<String> tableNamesList = recordsDBHelper.getListOfAvailableTableNamesForOfflineViews("auto_cache_view_details");
               
                long currentTime = System.currentTimeMillis();
                // Without a non-empty response nothing is cached, and the service goes straight to
                // stopping itself.
                if (view != null && xmlResponseString != null && xmlResponseString.length() > 0) {
					// A fresh load replaces any earlier cache of this view; a load-more keeps the
					// table and appends to it.
					if (tableNamesList.contains(tableName) && !isFromLoadMore) {
						recordsDBHelper.deleteRow("auto_cache_view_details", tableName);
						recordsDBHelper.dropTable(tableName);
					}
					if(!isFromLoadMore){
						recordsDBHelper.createTable(tableName, dummyView, zcColumns);
						recordsDBHelper.insertViewCacheDetails(tableName, view,
								ZOHOCreator.getCurrentApplication().getAppName());
						
						Document toReturn = ZOHOCreator.stringToDocument(xmlResponseString);
						Node responseNode;
						NodeList responseNodes;
						
						NodeList nodeList = toReturn.getChildNodes();
						boolean isMetaDataAvailable = false;
						
						// Searches the top-level nodes for a "response" node with a direct
						// "metadata" child and stops at the first match.
						for (int i = 0; i < nodeList.getLength(); i++) {
							
							if(nodeList.item(i).getNodeName().equals("response")){
							
								responseNode = nodeList.item(i);
								responseNodes =  responseNode.getChildNodes();
								
								for (int j = 0; j < responseNodes.getLength(); j++) {
									if(responseNodes.item(j).getNodeName().equals("metadata")){
										isMetaDataAvailable = true;
										break;
									}
								}
								
								if(isMetaDataAvailable){
									break;
								}
							}
						}
						
						if(isMetaDataAvailable)
						{
							// Saves the response structure without the row data, which goes to the
							// cache table instead.
							ZOHOCreator.writeResponseToFile(ZOHOCreator.getString(ZOHOCreator.removeElementFromViewDocument(toReturn, "records")), cacheFile);
						}
					}
				
					// Runs for both fresh and load-more responses, inserting the parsed records
					// into the cache table.
					XMLParser.domParseAndInsertRecord(xmlResponseString, dummyView, view.getRecordsCount(), tableName,
                        dummyView.getRecordsCount(), 0, zcColumns, true);

                		}
                	// Reached even when there was nothing to cache, so every start ends by
                	// requesting a stop for its own start id.
                	CacheViewService.this.stopSelf(startId);
            	}
        }).start();

        // Not restarted if the system kills it; an interrupted cache is only rebuilt by a new
        // start.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "Service onBind");
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Service onDestroy");
    }
}
