/*
 * Lets the user pick one choice for a lookup or choice field, with search and paged loading, and
 * writes the pick back to a shared ZCRecordValue. onCreate fetches that record value from
 * MobileUtil's object store, builds the list with a search header and a loading footer, and either
 * shows the cached choices or starts a ZCAsyncTask. Each task run sets the state field first;
 * doInBackground then loads, reloads or extends the choices, and onPostExecute rebuilds the
 * adapter for that same state. Done copies selChoice (and any other-choice text) into the record
 * value and finishes with RESULT_OK.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCChoice;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own ZCTaskInvoker and as the list's scroll listener, so one set of fields is shared
 * by the UI callbacks, the task callbacks and the paging trigger.
 */
public class LookUpSpinnerActivity extends ZCActionBarActivity implements ZCTaskInvoker,
        AbsListView.OnScrollListener {
    /**
     * Holds the record value's current choice list; doInBackground and getSelectedChoice reassign
     * it, and each adapter built in onPostExecute is created over it.
     */
    private List<ZCChoice> zcChoices = new ArrayList<ZCChoice>();
    private ListView listLookUp;
    private LinearLayout otherChoiceValueLayout;
    private ProximaNovaEditText otherChoiceValueEditText;
    private LookUpSpinnerAdapter adapLookUp;
    private RelativeLayout footer;
    /**
     * First visible list position, saved on every scroll so that onPostExecute can restore it
     * after a load-more swaps the adapter.
     */
    private int currentListSelection;
    private EditText editTxtLookUp;
    /**
     * Shared object read from MobileUtil under "choiceValue"; every load, search and final
     * selection goes through it, and it stays null only when getSelectedChoice has already
     * finished the activity.
     */
    private ZCRecordValue recordValue;
    /**
     * The choice currently picked, or null for none; it drives the title, the other-choice input
     * and what Done writes back.
     */
    private ZCChoice selChoice = null;
    /**
     * The most recent task; a new one is created per run, and onScroll only starts another when
     * this one reports FINISHED.
     */
    private ZCAsyncTask lookUpTask;
    /**
     * Request codes checked in onActivityResult; only CRM_RECORD_SUMMARY is passed to
     * startActivityForResult in this class.
     */
    private static final int SEARCH_REQUEST_CODE = 11;
    private static final int CRM_RECORD_SUMMARY = 12;
    private boolean isSalesForce = false;
    /**
     * Last text submitted from the search box; the keyboard-hide listener restores it into the
     * box, and an empty value resets the header to its idle look.
     */
    private String searchString = "";
    /**
     * Snapshot of the record value's choices taken for in-memory filtering, so the filter loop
     * iterates a copy rather than the list the adapter is refilled from.
     */
    private List<ZCChoice> choicesForSearch;
    private TextView textViewCancel;
    private LinearLayout searchResultLayout;
    private boolean isCRM = false;
    ProximaNovaTextView titleTextView = null;
    private View searchHeaderLayout;
    /**
     * Layout variant from the "formLayout" extra: 1 selects the alternative search header and
     * drops dividers, 2 skips the other-choice restore in onCreate, 3 uses inset dividers; it
     * stays 0 when the extra is absent.
     */
    private int formLayoutType;
    /**
     * Values for state: set just before each execute() so that doInBackground and onPostExecute
     * branch the same way for that run.
     */
    private static final int LOAD = 997;
    private static final int SEARCH = 998;
    private static final int LOADMORE = 999;
    private int state;
    /**
     * Display density, used to turn dp into pixels with the (dp * scale) + 0.5f rounding seen in
     * onCreate.
     */
    private float scale;
    private int progressBarId;
    private int reloadPageId;
    /**
     * Font scale read at creation; onConfigurationChanged compares against it to decide whether
     * text sizes must be refreshed, and updates it.
     */
    private float activityFontScale = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings.System.FONT_SCALE falls back to 1 when unset, so a default system gives
        // activityFontScale = 1.
        activityFontScale = android.provider.Settings.System.getFloat(
                getContentResolver(), Settings.System.FONT_SCALE, 1);
        ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
        // All setup is skipped when MobileUtil restarts the app from the splash screen, leaving
        // the views unbound.
        if (!MobileUtil.startAppFromSplashIfAppKilled(this)) {
            MobileUtil.setTheme(zcApp.getThemeColor(), this);
            setContentView(R.layout.activity_look_up_spinner);
            Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBar);
            mToolbar.setTitle("");
            setSupportActionBar(mToolbar);
            setListenerForToolbarButtons(mToolbar);
            MobileUtil.setTitleBarFromTheme(this, mToolbar,
                    2, "");
            MobileUtil.changeShadowVisibility(this, mToolbar, false, true);
            setProgressBarId(R.id.relativelayout_progressbar);
            setReloadPageId(R.id.networkerrorlayout);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);


            titleTextView = (ProximaNovaTextView) findViewById(R.id.actionBarTitle);
            isCRM = getIntent().getBooleanExtra("ISCRM", false);
            // getSelectedChoice also assigns recordValue and finishes the activity when none is
            // stored, which is why the null check follows at once.
            selChoice = getSelectedChoice();
            // Nothing below may run without a record value, since the search, list and Done
            // handlers all dereference it.
            if (recordValue == null) {
                return;
            }
            isSalesForce = getIntent().getBooleanExtra("ISSALESFORCE", false);
            // hasExtra keeps formLayoutType at its default 0 when the caller gives no layout, so
            // the -1 fallback is only used if the extra exists with a different type.
            if (getIntent().hasExtra("formLayout")) {
                formLayoutType = getIntent().getIntExtra("formLayout", -1);
            }


            // The title shows the picked value; an empty value counts as no selection and falls
            // through to the placeholder text.
            if (selChoice != null && !selChoice.getValue().isEmpty()) {
                titleTextView.setText(selChoice.getValue());
            } else {
                if (getIntent().getBooleanExtra("ISFEEDBACK", false)) {
                    titleTextView.setText(getString(R.string.noselectedapplication_in_lookupspinneractivity));
                } else {
                    titleTextView.setText(getString(R.string.noselected_in_lookupspinneractivity));
                }
            }
            listLookUp = (ListView) findViewById(R.id.listViewLookUpSpinner);
            otherChoiceValueLayout = (LinearLayout) findViewById(R.id.otherChoiceValueLayout);
            otherChoiceValueEditText = (ProximaNovaEditText) findViewById(R.id
                    .otherChoiceValueEditText);
            // Layout 1 inflates a different search header; both variants must provide the ids
            // looked up below, such as edittextSearch and textViewSearchCancel.
            if (formLayoutType == 1) {
                searchHeaderLayout = getLayoutInflater().inflate(
                        R.layout.android_serach_textview_layout, null);

            } else {
                searchHeaderLayout = getLayoutInflater().inflate(R.layout.search_textview, null);
            }
            View dividerView = (View) findViewById(R.id.dividerView);

            // The search box is added as a list header, so it occupies position 0 and every choice
            // row is offset by one in the click handler.
            listLookUp.addHeaderView(searchHeaderLayout);
            if (formLayoutType == 1) {
                dividerView.setVisibility(View.GONE);
                listLookUp.setDivider(null);
                listLookUp.setDividerHeight(0);
            }
            editTxtLookUp = (EditText) searchHeaderLayout.findViewById(R.id.edittextSearch);
            editTxtLookUp.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            textViewCancel = (TextView) searchHeaderLayout.findViewById(R.id.textViewSearchCancel);
            searchResultLayout = (LinearLayout) searchHeaderLayout
                    .findViewById(R.id.searchResultLayout);
            // Density converts dp to pixels; with scale 2.0 the 1dp divider becomes (int) 2.5 = 2
            // px and the 15dp margin becomes (int) 30.5 = 30 px.
            scale = getContext().getResources().getDisplayMetrics().density;
            SoftKeyboardHandledLinearLayout softKeyBoardHadler = (SoftKeyboardHandledLinearLayout) findViewById(R.id
                    .layoutForListViewLookUpSingleSelect);
            // On keyboard hide the list takes focus and the search box is put back in line with
            // searchString, so text typed but never submitted is replaced by the last submitted
            // search.
            softKeyBoardHadler
                    .setOnSoftKeyboardVisibilityChangeListener(new SoftKeyboardHandledLinearLayout
                            .SoftKeyboardVisibilityChangeListener() {

                        @Override
                        public void onSoftKeyboardShow() {
                        }

                        @Override
                        public void onSoftKeyboardHide() {
                            findViewById(R.id.listViewLookUpSpinner).requestFocus();
                            if (searchString.length() != 0) {
                                editTxtLookUp.setText(searchString);
                                editTxtLookUp.setGravity(Gravity.LEFT
                                        | Gravity.CENTER_VERTICAL);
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
            // The footer is only attached in onPostExecute while more choices remain, and it is
            // detached again before a server search.
            footer = (RelativeLayout) getLayoutInflater().inflate(R.layout.footer, null);
            // Layout 3 hides the divider after the header and insets the others, matching the 15dp
            // left margin given to dividerView.
            if (formLayoutType == 3) {
                listLookUp.setHeaderDividersEnabled(false);
                listLookUp.setDivider(getResources().getDrawable(R.drawable.divider_with_margin));
                listLookUp.setDividerHeight((int) ((1.0f * scale) + 0.5f));
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.WRAP_CONTENT, (int) ((1.0f * scale) + 0.5f));
                lparams.setMargins((int) ((15.0f * scale) + 0.5f), 0, 0, 0);
                dividerView.setLayoutParams(lparams);
            }
            // Choices that are not fully loaded are fetched by a LOAD task; otherwise the cached
            // list is shown at once and no task is created here.
            if (!recordValue.isLastReachedForChoices()) {
                lookUpTask = new ZCAsyncTask(this);
                state = LOAD;
                lookUpTask.execute();
            } else {

                // Both adapter branches are built the same way; only the non-2 layouts also reopen
                // the other-choice input with the stored other-choice text.
                zcChoices = recordValue.getChoices();
                if (formLayoutType == 2) {
                    adapLookUp = new LookUpSpinnerAdapter(this, zcChoices, selChoice,
                            formLayoutType);
                    listLookUp.setAdapter(adapLookUp);
                } else {
                    adapLookUp = new LookUpSpinnerAdapter(this, zcChoices, selChoice,
                            formLayoutType);
                    listLookUp.setAdapter(adapLookUp);
                    if (selChoice != null && selChoice.getKey().equals(ZCRecordValue.allowOtherChoiceKey)) {
                        otherChoiceValueLayout.setVisibility(View.VISIBLE);
                        otherChoiceValueEditText.setText(recordValue.getOtherChoiceValue());
                    }
                }
                // The empty-state panel is toggled here only for the cached path; after a LOAD,
                // onPostExecute toggles it along with the list container.
                if (zcChoices.size() > 0) {
                    ((LinearLayout) findViewById(R.id.singleSelOptionsEmpty)).setVisibility(View
                            .GONE);
                } else {
                    ((LinearLayout) findViewById(R.id.singleSelOptionsEmpty))
                            .setVisibility(View.VISIBLE);
                }

                // A search left on the record value from an earlier visit is shown again in the
                // header, so the displayed list matches the filtered choices.
                if (recordValue.getSearchString() != null && recordValue
                        .getSearchString().length() > 0) {
                    editTxtLookUp.setGravity(Gravity.LEFT
                            | Gravity.CENTER_VERTICAL);
                    textViewCancel.setVisibility(View.VISIBLE);
                    editTxtLookUp.setText(recordValue.getSearchString());
                    searchResultLayout.setVisibility(View.VISIBLE);
                    TextView searchResultTextView = (TextView) searchHeaderLayout
                            .findViewById(R.id.searchResultTextView);
                    searchResultTextView.setText(getResources().getString(R.string
                            .search_result_for));
                    TextView searchResultValue = (TextView) searchHeaderLayout
                            .findViewById(R.id.searchResultValue);
                    searchResultValue.setText(" \"" + recordValue.getSearchString() + "\"");
                }
            }
            listLookUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In CRM mode (unless the ISUSERS extra is set) a tap opens the record detail
                    // screen instead of selecting, passing the record value through the shared
                    // object store.
                    if (isCRM && !getIntent().getBooleanExtra("ISUSERS", false)) {
                        Intent i = new Intent(LookUpSpinnerActivity.this,
                                RecordsDetailActivity.class);
                        i.putExtra("ISCRMCHOICES", true);
                        // Subtracting one skips the search header: tapping position 3 refers to
                        // choice index 2.
                        i.putExtra("POSITION", position - 1);
                        MobileUtil.setUserObject("ZCRECORDVALUE", recordValue);
                        startActivityForResult(i, CRM_RECORD_SUMMARY);

                    } else {
                        // selChoice is read right after toggleChecked, so any change made to it
                        // during that call through setSearchedSelectedChoices is what the title
                        // and other-choice input reflect.
                        adapLookUp.toggleChecked(position - 1);
                        // Picking the other-choice key shows the free-text input; any other pick,
                        // or clearing the pick, hides it and empties its text so no stale value is
                        // saved.
                        if (selChoice != null) {
                            titleTextView.setText(selChoice.getValue());
                            if (selChoice.getKey().equals(ZCRecordValue.allowOtherChoiceKey)) {
                                otherChoiceValueLayout.setVisibility(View.VISIBLE);
                            } else {
                                otherChoiceValueLayout.setVisibility(View.GONE);
                                otherChoiceValueEditText.setText("");
                            }
                        } else {
                            otherChoiceValueLayout.setVisibility(View.GONE);
                            otherChoiceValueEditText.setText("");
                            if (getIntent().getBooleanExtra("ISFEEDBACK", false)) {
                                titleTextView.setText(getString(R.string.noselectedapplication_in_lookupspinneractivity));
                            } else {
                                titleTextView.setText(getString(R.string.noselected_in_lookupspinneractivity));
                            }
                        }
                    }
                }
            });

            textViewCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a search stored on the record value needs a server reload to drop the
                    // filter; a search done in memory only requires the list to be refilled below.
                    if (recordValue.getSearchString() != null && recordValue
                            .getSearchString().length() > 0) {
                        recordValue.setSearchString(null);
                        lookUpTask = new ZCAsyncTask(LookUpSpinnerActivity.this);
                        state = SEARCH;
                        lookUpTask.execute();
                    }
                    searchString = "";

                    ((LinearLayout) findViewById(R.id.singleSelOptionsEmpty)).setVisibility(View.GONE);
                    // The adapter is refilled from the record value's choices straight away,
                    // before any reload started above completes; onPostExecute then replaces the
                    // adapter with the reloaded list.
                    adapLookUp.clear();
                    adapLookUp.addAll(recordValue.getChoices());
                    adapLookUp.notifyDataSetChanged();
                    textViewCancel.setVisibility(View.GONE);
                    searchResultLayout.setVisibility(View.GONE);
                    editTxtLookUp.setText("");
                    editTxtLookUp.setGravity(Gravity.CENTER);
                    editTxtLookUp.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTxtLookUp.getWindowToken(), 0);


                }
            });

            // Focus moves the text to the left and shows Cancel; losing focus recentres it but
            // leaves Cancel visible.
            editTxtLookUp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        editTxtLookUp.setGravity(Gravity.LEFT
                                | Gravity.CENTER_VERTICAL);
                        textViewCancel.setVisibility(View.VISIBLE);
                    } else {
                        editTxtLookUp.setGravity(Gravity.CENTER);
                    }
                }
            });


            editTxtLookUp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search action runs a search; the keyboard is hidden and true is
                    // returned for every editor action.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchString = editTxtLookUp.getText().toString();
                        // Precedence makes this (isCRM && all loaded) || not all loaded: a server
                        // search runs whenever choices are still paged, or always in CRM mode;
                        // otherwise the loaded list is filtered here.
                        if (isCRM && recordValue.isLastReachedForChoices() || !recordValue
                                .isLastReachedForChoices()) {
                            listLookUp.removeFooterView(footer);
                            recordValue.setSearchString(searchString);
                            lookUpTask = new ZCAsyncTask(LookUpSpinnerActivity.this);
                            state = SEARCH;
                            lookUpTask.execute();
                            searchResultLayout.setVisibility(View.VISIBLE);
                            TextView searchResultTextView = (TextView) searchHeaderLayout
                                    .findViewById(R.id.searchResultTextView);
                            searchResultTextView.setText(getResources().getString(R.string
                                    .search_result_for));
                            TextView searchResultValue = (TextView) searchHeaderLayout
                                    .findViewById(R.id.searchResultValue);
                            searchResultValue.setText(" \"" + searchString + "\"");
                        } else {
                            // Case-insensitive substring filter: searching "ab" keeps "Cabin"
                            // because "cabin" contains "ab"; an empty search keeps every choice.
                            choicesForSearch = new ArrayList<ZCChoice>(recordValue.getChoices());
                            List<ZCChoice> searchedChoices = new ArrayList<ZCChoice>();
                            for (int i = 0; i < choicesForSearch.size(); i++) {
                                if (choicesForSearch.get(i).getValue().toLowerCase().contains
                                        (searchString.toString().toLowerCase())) {
                                    searchedChoices.add(choicesForSearch.get(i));
                                }
                            }
                            adapLookUp.clear();
                            adapLookUp.addAll(searchedChoices);
                            adapLookUp.notifyDataSetChanged();
                            editTxtLookUp.clearFocus();
                            editTxtLookUp.setGravity(Gravity.LEFT
                                    | Gravity.CENTER_VERTICAL);
                            if (searchedChoices.size() == 0) {
                                ((LinearLayout) findViewById(R.id.singleSelOptionsEmpty))
                                        .setVisibility(View.VISIBLE);
                            } else {
                                ((LinearLayout) findViewById(R.id.singleSelOptionsEmpty))
                                        .setVisibility(View.GONE);
                            }
                            searchResultLayout.setVisibility(View.VISIBLE);
                            TextView searchResultTextView = (TextView) searchHeaderLayout.findViewById(R.id.searchResultTextView);
                            searchResultTextView.setText(getResources().getString(R.string
                                    .search_result_for));
                            TextView searchResultValue = (TextView) searchHeaderLayout
                                    .findViewById(R.id.searchResultValue);
                            searchResultValue.setText(" \"" + searchString + "\"");

                        }

                    }

                    // Hiding the keyboard fires the keyboard-hide listener, which writes
                    // searchString back into the box.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTxtLookUp.getWindowToken(), 0);

                    return true;
                }
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown items go to the superclass; Done and Cancel report the item as handled.
        boolean returnValue = true;
        switch (item.getItemId()) {
            case R.id.done: {
                Intent i = new Intent();
                // Mirrors the toolbar Done button: the other-choice text is saved only when the
                // other-choice key is picked, otherwise it is cleared to null.
                if (selChoice != null && selChoice.getKey().equals(ZCRecordValue.allowOtherChoiceKey)) {
                    recordValue.setChoiceValue(selChoice);
                    String value = otherChoiceValueEditText.getText().toString();
                    recordValue.setOtherChoiceValue(value);
                } else {
                    recordValue.setChoiceValue(selChoice);
                    recordValue.setOtherChoiceValue(null);
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTxtLookUp.getWindowToken(), 0);
                // The result Intent carries no extras; the pick travels only in the shared record
                // value changed above.
                setResult(RESULT_OK, i);
                finish();
                break;
            }
            case R.id.cancel: {
                InputMethodManager immm = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                immm.hideSoftInputFromWindow(editTxtLookUp.getWindowToken(), 0);
                // Cancel leaves through onBackPressed, so no result is set here and the record
                // value's choice stays unchanged.
                onBackPressed();
                break;
            }
            default: {
                returnValue = super.onOptionsItemSelected(item);
                break;
            }
        }
        return returnValue;
    }


    @Override
    public void onPostExecute() {
        // After each run the footer reflects whether more pages exist; once all choices are
        // loaded, scroll-triggered paging is switched off.
        if (recordValue.isLastReachedForChoices()) {
            listLookUp.removeFooterView(footer);
            listLookUp.setOnScrollListener(null);
        } else {
            // The footer count check stops a second copy being added when a later run still has
            // pages left; the scroll listener is registered only here, after lookUpTask has been
            // assigned.
            if (listLookUp.getFooterViewsCount() == 0) {
                listLookUp.addFooterView(footer);
                listLookUp.setOnScrollListener(this);
            }
        }

        if (state == LOADMORE) {
            // Load-more replaces the adapter with one built over the enlarged choices list. The
            // setSelection call restores the scroll position saved in onScroll.
            // The selection is resolved again after more choices arrive, because the other-choice
            // object may only now be in the list. A choice the user has changed is kept.
            if (selChoice == recordValue.getChoiceValue()) {
                selChoice = getSelectedChoice();
            }
            adapLookUp = new LookUpSpinnerAdapter(this, zcChoices, selChoice, formLayoutType);
            listLookUp.setAdapter(adapLookUp);
            listLookUp.setSelection(currentListSelection);

        } else if (state == LOAD) {
            // With no choices the whole list container is hidden and the empty panel shown
            // instead.
            if (zcChoices.size() > 0) {
                findViewById(R.id.singleSelOptionsEmpty).setVisibility(View.GONE);
                findViewById(R.id.layoutForListViewLookUpSingleSelect).setVisibility(View.VISIBLE);
                adapLookUp = new LookUpSpinnerAdapter(this, zcChoices, selChoice, formLayoutType);
                listLookUp.setAdapter(adapLookUp);
            } else {
                findViewById(R.id.singleSelOptionsEmpty).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutForListViewLookUpSingleSelect).setVisibility(View.GONE);
            }


        } else if (state == SEARCH) {


            // A server search fills the header from the record value's stored search string so the
            // box and the "results for" line agree with what was searched.
            if (recordValue.getSearchString() != null) {
                editTxtLookUp.setGravity(Gravity.LEFT
                        | Gravity.CENTER_VERTICAL);
                textViewCancel.setVisibility(View.VISIBLE);
                editTxtLookUp.setText(recordValue.getSearchString());
                searchResultLayout.setVisibility(View.VISIBLE);
                TextView searchResultTextView = (TextView) searchHeaderLayout
                        .findViewById(R.id.searchResultTextView);
                searchResultTextView.setText(getResources().getString(R.string
                        .search_result_for));
                TextView searchResultValue = (TextView) searchHeaderLayout.findViewById(R.id.searchResultValue);
                searchResultValue.setText(" \"" + recordValue.getSearchString() + "\"");
            }

            if (zcChoices.size() == 0) {
                ((LinearLayout) findViewById(R.id.singleSelOptionsEmpty))
                        .setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout) findViewById(R.id.singleSelOptionsEmpty)).setVisibility(View
                        .GONE);
            }
            adapLookUp = new LookUpSpinnerAdapter(this, zcChoices, selChoice, formLayoutType);
            // A search result under 50 rows drops the footer and paging: 30 results leave no
            // footer, while 50 keep it.
            if (adapLookUp.getCount() < 50) {
                listLookUp.removeFooterView(footer);
                listLookUp.setOnScrollListener(null);
            }
            listLookUp.setAdapter(adapLookUp);
            // Setting an adapter can leave the search box centred; non-empty text is pushed back
            // to the left.
            if (editTxtLookUp.getText().length() != 0) {
                editTxtLookUp.setGravity(Gravity.LEFT
                        | Gravity.CENTER_VERTICAL);
            }


        }

        // Restores the loading indicator that onScroll turns off before a load-more, so later LOAD
        // and SEARCH runs show it.
        MobileUtil.setShowLoading(true);

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void doInBackground() throws ZCException {
        // The work step of the task; it reads only state and recordValue, and all view changes
        // wait for onPostExecute.
        if (state == LOADMORE) {
            recordValue.loadMoreChoices(MobileUtil.isNetworkAvailable(getContext()));
        } else if (state == LOAD) {
            // The first LOAD for a record value reloads it and marks it started; later LOADs on
            // the same record value read its current choices without fetching.
            if (!recordValue.isLookupLoadingStarted()) {
                recordValue.reloadChoices(MobileUtil.isNetworkAvailable(getContext()));
                recordValue.setLookupLoadingStarted(true);
            }
        } else if (state == SEARCH) {
            // A search always reloads, relying on the search string having been stored on
            // recordValue before execute(), or cleared by Cancel.
            recordValue.reloadChoices(MobileUtil.isNetworkAvailable(getContext()));
        }
        // Runs for every state, so onPostExecute always sees the record value's latest list.
        zcChoices = recordValue.getChoices();
    }


    @Override
    public void setProgressBarId(int progressBarId) {
        this.progressBarId = progressBarId;
    }

    @Override
    public int getProgressBarId() {
        return progressBarId;
    }

    @Override
    public void setReloadPageId(int reloadPageId) {
        this.reloadPageId = reloadPageId;
    }

    @Override
    public int getReloadPageId() {
        return reloadPageId;
    }

    /**
     * Ignored, and getShowCrouton always reports false, so the setShowCrouton(true) call in
     * onScroll has no effect.
     */
    @Override
    public void setShowCrouton(boolean isShowCrouton) {
    }

    @Override
    public boolean getShowCrouton() {
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
            totalItemCount) {
        // Saved on every scroll so a load-more can restore the view to this row.
        currentListSelection = firstVisibleItem;
        // Header and footer are counted in totalItemCount; with firstVisibleItem 40, 12 visible
        // and a total of 52, the last row is on screen and paging fires.
        int loadedItems = firstVisibleItem + visibleItemCount;
        // The FINISHED check keeps only one task at a time, and paging stops once the record value
        // reports its last page.
        if (loadedItems == totalItemCount && lookUpTask.getStatus() == AsyncTask.Status.FINISHED &&
                !recordValue.isLastReachedForChoices()) {
            lookUpTask = new ZCAsyncTask(this);
            // Load-more runs without the full-screen loader; onPostExecute switches it back on.
            MobileUtil.setShowLoading(false);
            setShowCrouton(true);
            state = LOADMORE;
            lookUpTask.execute();
        }
    }

    /**
     * Public access to selChoice for outside code; it changes only the field, not the title or
     * other-choice input.
     */
    public void setSearchedSelectedChoices(ZCChoice selChoice) {
        this.selChoice = selChoice;
    }

    public ZCChoice getSearchedSelectedChoices() {
        return this.selChoice;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful search result reruns a server SEARCH without the footer; a cancelled one
        // just redraws the current rows.
        if (resultCode == RESULT_OK && requestCode == SEARCH_REQUEST_CODE) {
            listLookUp.removeFooterView(footer);
            lookUpTask = new ZCAsyncTask(this);
            state = SEARCH;
            lookUpTask.execute();
        } else if (resultCode == RESULT_CANCELED && requestCode == SEARCH_REQUEST_CODE) {
            adapLookUp.notifyDataSetChanged();
        } else if (resultCode == RESULT_OK && requestCode == CRM_RECORD_SUMMARY) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears focus on return so the search box is not left active with the keyboard open.
        editTxtLookUp.clearFocus();
        // If the app's configuration differs from the system one, the system configuration is
        // applied through onConfigurationChanged.
        if (MobileUtil.isAppConfigurationDifferentFromSystem(this)) {
            onConfigurationChanged(Resources.getSystem().getConfiguration());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MobileUtil.changeDisplayMetricsForConfiguration(this, getResources().getConfiguration());
        float currentFontScale = android.provider.Settings.System.getFloat(
                getContentResolver(), Settings.System.FONT_SCALE, 1);
        // Only a real font scale change rebuilds views; a rotation at the same scale leaves them
        // untouched.
        if (currentFontScale != activityFontScale) {
            activityFontScale = currentFontScale;
            // Setting the same adapter again makes the list recreate its rows at the new text
            // size; both may be null if onCreate returned early.
            if (listLookUp != null && adapLookUp != null) {
                listLookUp.setAdapter(adapLookUp);
            }
            // The header texts and the empty-state text are resized from dimension resources,
            // which resolve against the updated display metrics.
            if (searchHeaderLayout != null) {
                ((TextView) searchHeaderLayout.findViewById(R.id.searchResultTextView))
                        .setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.search_textview_size));
                ((TextView) searchHeaderLayout.findViewById(R.id.searchResultValue))
                        .setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.search_value_size));
                ((TextView) findViewById(R.id.noOptionsAvailableText))
                        .setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.no_options_available_textsize));
            }
        }
    }

    private ZCChoice getSelectedChoice() {
        // Side effect: assigns recordValue, which onCreate and every handler depend on; a null
        // object cancels and finishes the activity.
        recordValue = (ZCRecordValue) MobileUtil.getUserObject("choiceValue");
        if (recordValue == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            selChoice = recordValue.getChoiceValue();
            // For a stored other-choice pick with text, selChoice is swapped for the entry in the
            // choices list whose key is the other-choice key, so it is the same object the list
            // holds.
            if (selChoice != null && recordValue.isAllowotherchoice() && selChoice.getKey()
                    .equals(ZCRecordValue.allowOtherChoiceKey) && recordValue.getOtherChoiceValue() != null) {
                zcChoices = recordValue.getChoices();
                // If no entry carries the other-choice key, the loop ends with selChoice still
                // being the record value's stored choice.
                for (int i = 0; i < zcChoices.size(); i++) {
                    if (zcChoices.get(i).getKey().equals(ZCRecordValue.allowOtherChoiceKey)) {
                        selChoice = zcChoices.get(i);
                        break;
                    }
                }
            }
        }
        return selChoice;
    }

    private void setListenerForToolbarButtons(Toolbar toolbar) {
        // A null toolbar just leaves both buttons without listeners.
        if(toolbar != null) {
            RelativeLayout doneLayout = (RelativeLayout) toolbar.findViewById(R.id.doneActionLayout);
            RelativeLayout cancelLayout = (RelativeLayout) toolbar.findViewById(R.id.backCancelActionLayout);
            final ProximaNovaTextView cancelTextView = (ProximaNovaTextView) cancelLayout.findViewById(R.id.backCancelActionTextView);
            doneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same write-back as the Done menu item: the choice and, for the other-choice
                    // key, the typed text are stored on recordValue before finishing with
                    // RESULT_OK.
                    Intent i = new Intent();
                    if (selChoice != null && selChoice.getKey().equals(ZCRecordValue.allowOtherChoiceKey)) {
                        recordValue.setChoiceValue(selChoice);
                        String value = otherChoiceValueEditText.getText().toString();
                        recordValue.setOtherChoiceValue(value);
                    } else {
                        recordValue.setChoiceValue(selChoice);
                        recordValue.setOtherChoiceValue(null);
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTxtLookUp.getWindowToken(), 0);
                    setResult(RESULT_OK, i);
                    finish();
                }
            });
            // Back/Cancel hides the keyboard first, then leaves without a result, so the record
            // value is not changed.
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager immm = (InputMethodManager) getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    immm.hideSoftInputFromWindow(editTxtLookUp.getWindowToken(), 0);
                    onBackPressed();
                }
            });
        }
    }
}
