/*
 * Lets the user pick one country for a phone-number field from a searchable list, and stores the
 * pick back into a shared record value. onCreate fetches that ZCRecordValue through
 * MobileUtil.getUserObject, builds the list of allowed countries, puts a search box in the list
 * header and wires its listeners. PhoneNumberSpinnerAdapter reports each tap back through
 * setSearchedSelectedChoices, so selChoice holds the current pick that the title shows. The
 * toolbar's done button writes the pick's dial code and region code into the record value and
 * finishes with RESULT_OK, while its cancel button just goes back.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberSpinnerActivity extends ZCActionBarActivity {

    private ListView listCountry;
    private int progressBarId;
    private int reloadPageId;
    private PhoneNumberSpinnerAdapter adapCountry;
    private int formLayoutType;
    private EditText editTxtLookUp;
    private String searchString = "";
    private TextView textViewCancel;
    private LinearLayout searchResultLayout;
    /**
     * Rows the adapter shows. The adapter is built over this list, so search and cancel change
     * what is displayed by emptying and refilling it.
     */
    List<Country> countryList = new ArrayList<>();
    ProximaNovaTextView titleTextView = null;
    private Country selChoice;
    private List<Country> countriesForSearch;
    /**
     * Full set of allowed countries, left unchanged so that each search and each cancel can
     * rebuild countryList from it.
     */
    private List<Country> allCountriesList = new ArrayList<>();
    private View searchHeaderLayout;

    String field = "", selCountryName = "";
    /**
     * Shared record being edited. getSelectedChoice sets it, and it stays null when no record was
     * stored, in which case the activity finishes.
     */
    private ZCRecordValue recordValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
        // Skips all setup when the helper restarts the app from its splash screen instead.
        if (!MobileUtil.startAppFromSplashIfAppKilled(this)) {
            MobileUtil.setTheme(zcApp.getThemeColor(), PhoneNumberSpinnerActivity.this);
            setContentView(R.layout.activity_look_up_spinner);
            Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBar);
            mToolbar.setTitle("");
            setSupportActionBar(mToolbar);
            setListenerForToolbarButtons(mToolbar);
            MobileUtil.setTitleBarFromTheme(PhoneNumberSpinnerActivity.this, mToolbar, 2, "");
            MobileUtil.changeShadowVisibility(PhoneNumberSpinnerActivity.this, mToolbar, false, true);

            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            titleTextView = (ProximaNovaTextView) findViewById(R.id.actionBarTitle);

            // formLayoutType stays 0 without this extra, which selects the non-1 layout below.
            if (getIntent().hasExtra("formLayout")) {
                formLayoutType = getIntent().getIntExtra("formLayout", -1);
            }
            if (getIntent().hasExtra("field")) {
                field = getIntent().getStringExtra("field");
            }
            if (getIntent().hasExtra("selCountryRegionCode")) {
                selCountryName = getIntent().getStringExtra("selCountryRegionCode");
            }

            // This call also sets recordValue. When no record is stored it has already called
            // finish, so the return below stops setup before recordValue is dereferenced.
            selChoice = getSelectedChoice();
            if (recordValue == null) {
                return;
            }
            if (selChoice != null) {
                titleTextView.setText(selChoice.getName());
            } else {
                titleTextView.setText(getString(R.string.noselected_in_lookupspinneractivity));
            }

            listCountry = (ListView) findViewById(R.id.listViewLookUpSpinner);

            ZCField zcField = recordValue.getField();
            // Only countries whose code matches an allowed code, ignoring case, are kept, and they
            // follow the order of the allowed codes. Codes with no match are skipped, and the
            // break keeps one entry per code. For allowed codes b then a, the list holds country b
            // then country a. With no allowed codes, every country in ZCCountries.COUNTRIES is
            // listed in its own order.
            if (zcField.getAllowedCountries().size() > 0) {
                for (String allowedCountry : zcField.getAllowedCountries()) {
                    for (Country country : ZCCountries.COUNTRIES) {
                        if (allowedCountry.equalsIgnoreCase(country.getCode())) {
                            countryList.add(country);
                            allCountriesList.add(country);
                            break;
                        }
                    }
                }
            } else {
                for (Country country : ZCCountries.COUNTRIES) {
                    countryList.add(country);
                    allCountriesList.add(country);
                }
            }

            // Layout type 1 uses its own search header and drops the list dividers.
            if (formLayoutType == 1) {
                searchHeaderLayout = getLayoutInflater().inflate(R.layout.android_serach_textview_layout, null);
            } else {
                searchHeaderLayout = getLayoutInflater().inflate(R.layout.search_textview, null);
            }
            View dividerView = findViewById(R.id.dividerView);
            // The header takes list position 0, so each row position passed to the click listener
            // is one more than its adapter index.
            listCountry.addHeaderView(searchHeaderLayout);
            if (formLayoutType == 1) {
                dividerView.setVisibility(View.GONE);
                listCountry.setDivider(null);
                listCountry.setDividerHeight(0);
            }
            editTxtLookUp = (EditText) searchHeaderLayout.findViewById(R.id.edittextSearch);
            editTxtLookUp.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            textViewCancel = (TextView) searchHeaderLayout.findViewById(R.id.textViewSearchCancel);
            searchResultLayout = (LinearLayout) searchHeaderLayout.findViewById(R.id.searchResultLayout);

            SoftKeyboardHandledLinearLayout softKeyBoardHadler = (SoftKeyboardHandledLinearLayout) findViewById(R.id.layoutForListViewLookUpSingleSelect);
            softKeyBoardHadler.setOnSoftKeyboardVisibilityChangeListener(new SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener() {
                @Override
                public void onSoftKeyboardShow() {
                }

                @Override
                public void onSoftKeyboardHide() {
                    // When the keyboard closes, the box shows the last submitted search rather
                    // than any unsubmitted edit. With no submitted search it returns to its
                    // centered, empty, unfocused state.
                    findViewById(R.id.listViewLookUpSpinner).requestFocus();
                    if (searchString.length() != 0) {
                        editTxtLookUp.setText(searchString);
                        editTxtLookUp.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        textViewCancel.setVisibility(View.VISIBLE);
                    } else {
                        textViewCancel.setVisibility(View.GONE);
                        searchResultLayout.setVisibility(View.GONE);
                        editTxtLookUp.setText("");
                        editTxtLookUp.setGravity(Gravity.CENTER);
                        editTxtLookUp.clearFocus();
                    }
                }
            });

            // Restores a search stored on the record by showing its text and the search-result
            // banner. The list itself is built unfiltered from countryList below.
            if (recordValue.getSearchString() != null && recordValue.getSearchString().length() > 0) {
                editTxtLookUp.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                textViewCancel.setVisibility(View.VISIBLE);
                editTxtLookUp.setText(recordValue.getSearchString());
                searchResultLayout.setVisibility(View.VISIBLE);
                TextView searchResultTextView = (TextView) searchHeaderLayout.findViewById(R.id.searchResultTextView);
                searchResultTextView.setText(getResources().getString(R.string.search_result_for));
                TextView searchResultValue = (TextView) searchHeaderLayout.findViewById(R.id.searchResultValue);
                searchResultValue.setText(" \"" + recordValue.getSearchString() + "\"");
            }

            // selChoice decides which row starts checked.
            adapCountry = new PhoneNumberSpinnerAdapter(PhoneNumberSpinnerActivity.this, countryList, selChoice);
            listCountry.setAdapter(adapCountry);

            // toggleChecked updates selChoice through setSearchedSelectedChoices before the title
            // is refreshed here. Tapping the already checked row therefore clears the pick and
            // shows the no-selection text.
            listCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // the search header occupies list position 0
                    adapCountry.toggleChecked(position - 1);

                    if (selChoice != null) {
                        titleTextView.setText(selChoice.getName());
                    } else {
                        titleTextView.setText(getString(R.string.noselected_in_lookupspinneractivity));
                    }
                }
            });

            // Gaining focus left-aligns the text and shows cancel. Losing focus only recenters the
            // text and leaves cancel visible.
            editTxtLookUp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        editTxtLookUp.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        textViewCancel.setVisibility(View.VISIBLE);
                    } else {
                        editTxtLookUp.setGravity(Gravity.CENTER);
                    }
                }
            });

            editTxtLookUp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search key filters. For any other action the keyboard is still
                    // hidden, and returning true consumes the event.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchString = editTxtLookUp.getText().toString();
                        // countryList is refilled from allCountriesList first, so every search
                        // runs against all allowed countries and not against the result of the
                        // previous search.
                        countryList.clear();
                        for (int i = 0; i < allCountriesList.size(); i++) {
                            countryList.add(allCountriesList.get(i));
                        }
                        // Copied before adapCountry.clear() below, which empties the same
                        // countryList the adapter shows.
                        countriesForSearch = new ArrayList<Country>(countryList);
                        List<Country> searchedChoices = new ArrayList<Country>();
                        for (int i = 0; i < countriesForSearch.size(); i++) {
                            // Case-insensitive substring match on the name: "an" matches any name
                            // containing "an" or "AN", and an empty search matches every country.
                            if (countriesForSearch.get(i).getName().toLowerCase().contains(searchString.toString().toLowerCase())) {
                                searchedChoices.add(countriesForSearch.get(i));
                            }
                        }
                        adapCountry.clear();
                        adapCountry.addAll(searchedChoices);
                        adapCountry.notifyDataSetChanged();
                        editTxtLookUp.clearFocus();
                        editTxtLookUp.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                        // Shows the empty-state layout when nothing matched and hides it
                        // otherwise.
                        if (searchedChoices.size() == 0) {
                            LinearLayout noDataLayout = (LinearLayout) findViewById(R.id.singleSelOptionsEmpty);
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            LinearLayout noDataLayout = (LinearLayout) findViewById(R.id.singleSelOptionsEmpty);
                            noDataLayout.setVisibility(View.GONE);
                        }

                        searchResultLayout.setVisibility(View.VISIBLE);
                        TextView searchResultTextView = (TextView) searchHeaderLayout.findViewById(R.id.searchResultTextView);
                        searchResultTextView.setText(getResources().getString(R.string.search_result_for));
                        TextView searchResultValue = (TextView) searchHeaderLayout.findViewById(R.id.searchResultValue);
                        searchResultValue.setText(" \"" + searchString + "\"");
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTxtLookUp.getWindowToken(), 0);
                    return true;
                }
            });

            textViewCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the adapter empties countryList, which the loop then refills with
                    // all allowed countries before the list is notified.
                    searchString = "";
                    LinearLayout emptyTextView = (LinearLayout) findViewById(R.id.singleSelOptionsEmpty);
                    emptyTextView.setVisibility(View.GONE);
                    adapCountry.clear();
                    for (int i = 0; i < allCountriesList.size(); i++) {
                        countryList.add(allCountriesList.get(i));
                    }
                    adapCountry.notifyDataSetChanged();
                    textViewCancel.setVisibility(View.GONE);
                    searchResultLayout.setVisibility(View.GONE);
                    editTxtLookUp.setText("");
                    editTxtLookUp.setGravity(Gravity.CENTER);
                    editTxtLookUp.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTxtLookUp.getWindowToken(), 0);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Builds the allowed-country list the same way onCreate does, and needs recordValue to be set
     * first. With no allowed codes it returns ZCCountries.COUNTRIES itself rather than a new list,
     * so changing the result changes that shared list.
     */
    public List<Country> getCountriesList() {
        List<Country> countries = new ArrayList<>();
        ZCField zcField = recordValue.getField();
        if (zcField.getAllowedCountries().size() > 0) {
            for (String allowedCountry : zcField.getAllowedCountries()) {
                for (Country country : ZCCountries.COUNTRIES) {
                    if (allowedCountry.equalsIgnoreCase(country.getCode())) {
                        countries.add(country);
                        break;
                    }
                }
            }
        } else {
            countries = ZCCountries.COUNTRIES;
        }
        return countries;
    }

    /**
     * Loads the shared record stored under "choiceValue". If there is none, the activity cancels,
     * finishes and returns selChoice unchanged, which is null on the first call. Otherwise the
     * record's region code is mapped to its Country.
     */
    private Country getSelectedChoice() {
        recordValue = (ZCRecordValue) MobileUtil.getUserObject("choiceValue");
        if (recordValue == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            String regionCode = recordValue.getselectedRegionCode();
            selChoice = MobileUtil.getCountryFromRegionCode(regionCode);
        }
        return selChoice;
    }

    /**
     * The adapter calls this after each toggle with the checked country, or with null when no
     * country is checked.
     */
    public void setSearchedSelectedChoices(Country selChoice) {
        this.selChoice = selChoice;
    }

    public Country getSearchedSelectedChoices() {
        return selChoice;
    }

    /**
     * Done and cancel sit inside the toolbar's custom layout, so their listeners are set on views
     * found within it.
     */
    private void setListenerForToolbarButtons(Toolbar mToolbar) {
        if (mToolbar != null) {
            RelativeLayout doneLayout = (RelativeLayout) mToolbar.findViewById(R.id.doneActionLayout);
            RelativeLayout cancelLayout = (RelativeLayout) mToolbar.findViewById(R.id.backCancelActionLayout);
            ProximaNovaTextView view1 = (ProximaNovaTextView) cancelLayout.findViewById(R.id.backCancelActionTextView);
            doneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    // With no pick, the record keeps its previous dial and region codes. The
                    // result intent carries no extras either way, so the pick is passed on only by
                    // updating recordValue.
                    if (selChoice != null) {
                        String dialCode = "+" + selChoice.getDialCode();
                        recordValue.setDialCode(dialCode);
                        recordValue.setselectedRegionCode(selChoice.getCode());
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTxtLookUp.getWindowToken(), 0);
                    setResult(RESULT_OK, i);
                    finish();
                }
            });

            // Goes back without writing anything to recordValue.
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTxtLookUp.getWindowToken(), 0);
                    onBackPressed();
                }
            });

        }
    }
}
