/*
 * Lets the user pick a place by name and returns its location to the calling screen. Each text
 * change cancels the earlier suggestion request and starts a new ZCAsyncTask with this activity as
 * invoker, and Done starts one more for the chosen place's location. The single state field, set
 * just before each execute, chooses what doInBackground fetches and what onPostExecute does:
 * rebuild the suggestion adapter from the names map, or return the location in a "places" extra
 * with RESULT_OK.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AutoCompletePlacesActivity extends ActionBarActivity implements ZCTaskInvoker {
    private static final int AUTO_COMPLETE_CODE = 998;
    private static final int GET_LATLONG_CODE = 999;
    private AutoCompleteTextView mapPlacestxtView;
    AdapterForPlacesAutoComplete adap ;
    String search_text[];
    String url;
    private String location = "";
    /**
     * Suggestions from the latest lookup: the keys are listed in the dropdown, and the value for a
     * picked key becomes the field text.
     */
    HashMap<String,String> names = new HashMap<String,String>();
    List<String> placesName;
    /**
     * Key of the picked suggestion, passed to the location lookup on Done; it is empty until one
     * is picked.
     */
    String selItem = "";
    String browserKey = "YOUR_BROWSER_KEY";
    /**
     * Chooses the branch for the next doInBackground and onPostExecute; it is read when they run,
     * not when the task starts.
     */
    int state = AUTO_COMPLETE_CODE;
    /** The last suggestion request, cancelled by a newer one and when Done starts the location lookup. */
    private ZCAsyncTask placesTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_complete_places);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBarMapView);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);


        placesName = new ArrayList<String>();

        mapPlacestxtView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewMapPlaces);
        // Suggestions drop down after one typed character.
        mapPlacestxtView.setThreshold(1);
        mapPlacestxtView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                Toast.makeText(AutoCompletePlacesActivity.this, adap.getItem(position).toString(), Toast.LENGTH_SHORT).show();
                // The field shows the mapped value, while selItem keeps the key for the location
                // lookup.
                mapPlacestxtView.setText(names.get(adap.getItem(position)));
                selItem = adap.getItem(position);
            }
        });
        // names is still empty at this point, so the adapter starts with no suggestions.
        Iterator it = names.entrySet().iterator();

        while (it.hasNext())
        {
            Map.Entry pairs = (Map.Entry)it.next();
            placesName.add((String)pairs.getKey());
        }
        adap = new AdapterForPlacesAutoComplete(getContext(),placesName,names );
        mapPlacestxtView.setAdapter(adap);
        adap.setNotifyOnChange(true);
        mapPlacestxtView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Limit -1 keeps trailing empty parts; only the text before the first comma is
                // searched, so "Paris, France" gives "Paris".
                search_text = mapPlacestxtView.getText().toString().split(",", -1);

                // The URL is only logged, with the key masked; the lookup itself goes through
                // ZOHOCreator.getListOfPlaces.
                url = "https://maps.googleapis.com/maps/api/place/autocomplete/json?input="+search_text[0]+"&location=37.76999,-122.44696&radius=500&sensor=true&key="+ browserKey;
               Log.d("URL",url.replace(browserKey, "***"));
                // The request for the newer text replaces one still under way.
                if (placesTask != null) {
                    placesTask.cancelAsyncTask();
                }
                placesTask = new ZCAsyncTask(AutoCompletePlacesActivity.this);
                state = AUTO_COMPLETE_CODE;
                placesTask.execute();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { 
        boolean result;

        int id = item.getItemId();
        if (id == R.id.action_done) { //fetching the location of the selected place
            // A suggestion request still under way would end under the location state and close
            // the screen with no location.
            if (placesTask != null) {
                placesTask.cancelAsyncTask();
            }
            ZCAsyncTask task = new ZCAsyncTask(AutoCompletePlacesActivity.this);
            state = GET_LATLONG_CODE;
            task.execute();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onPostExecute() {
        if(state == AUTO_COMPLETE_CODE)
        {   Iterator it = names.entrySet().iterator();
            // A fresh list and adapter are built from the new map rather than changing the old
            // adapter's list.
            placesName = new ArrayList<String>();
            while (it.hasNext())
            {
                Map.Entry pairs = (Map.Entry)it.next();
                placesName.add((String)pairs.getKey());
            }
            adap = new AdapterForPlacesAutoComplete(getContext(),placesName,names );
            mapPlacestxtView.setAdapter(adap);
            adap.setNotifyOnChange(true);
            adap.notifyDataSetChanged();
        }
        else{
            // Returns the fetched location to the calling screen under the "places" key.
            Intent data = new Intent();
            data.putExtra("places",location);
            setResult(RESULT_OK,data);
            finish();

        }


    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void doInBackground() throws ZCException {
        if(state == AUTO_COMPLETE_CODE) {
               // All whitespace is removed from the search text, so "New York" is sent as
               // "NewYork".
               names = ZOHOCreator.getListOfPlaces(search_text[0].replaceAll("\\s",""),browserKey);
        }
        else{
            location = ZOHOCreator.getLocationInfoForPlace(selItem,browserKey);
        }

    }

    @Override
    public void setProgressBarId(int progressBarId) {

    }

    /**
     * The setters here discard their argument, and the getters return 0 or false.
     */
    @Override
    public int getProgressBarId() {
        return 0;
    }

    @Override
    public void setReloadPageId(int reloadPageId) {

    }

    @Override
    public int getReloadPageId() {
        return 0;
    }

    @Override
    public void setShowCrouton(boolean isShowCrouton) {

    }

    @Override
    public boolean getShowCrouton() {
        return false;
    }
}
