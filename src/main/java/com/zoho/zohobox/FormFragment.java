/*
 * Displays one Creator form and drives everything a user does with it. It reads the host intent,
 * loads the form on a ZCAsyncTask, and builds one field layout and one button layout per item.
 * When a button or the toolbar's Done is used, it copies the views into record values, checks the
 * required fields, and then sends the entry, keeps it in the offline tables or finishes a subform
 * row. Every background step goes through the single state field: startTask sets state and runs a
 * ZCAsyncTask, and doInBackground and onPostExecute both branch on that value. Pickers started by
 * the field layouts hand their values back through MobileUtil user objects and onActivityResult,
 * which rebuilds the affected field and queues its on-user-input script. Scripts run one at a time
 * from currentOnUserInputFields, and a button tapped meanwhile is replayed once the queue is
 * empty.
 */
package com.zoho.zohobox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCButton;
import com.zoho.creator.jframework.ZCButtonType;
import com.zoho.creator.jframework.ZCChoice;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCForm;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZCResponse;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZCTheme;
import com.zoho.creator.jframework.ZCUserInput;
import com.zoho.creator.jframework.ZOHOCreator;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Shows one form: a ZCFieldlLayoutAndroid per field and a ZCButtonLayout per button. It is hosted
 * by FormActivity (and OfflineFormActivity) and, for individual apps, by
 * ComponentsInBottomBarActivity in R.id.fragment_place.
 *
 * What it shows and what a submit does comes from the host activity's intent:
 * FORM_ENTRY_TYPE 1 (default) adds a record, 2 adds one from a calendar with the start and end
 * date fields filled (START_DATE_FIELD, END_DATE_FIELD, CAL_SELECTED_STARTDATE,
 * CAL_SELECTED_ENDDATE), 3 edits record RECORDLINKID, 4 bulk-edits the current bulk-edit records
 * with the form's bulk-edit fields. A current subform (ZOHOCreator.setCurrentSubForm) with
 * "recordposition" edits one subform row; BULK_SUBMISSION and OFFLINE_ENTRY_EDIT edit an entry
 * kept in the offline tables. Without a network a submit keeps the entry in the offline tables.
 */
public class FormFragment extends Fragment implements ZCTaskInvoker, ZCFormMethodsInterface {

	/**
	 * Task states; the value held in state picks the branch that doInBackground and onPostExecute
	 * both take.
	 */
	private static final int LOAD = 1;
	private static final int SUBMIT = 2;
	private static final int ON_USER_INPUT = 3;
	private static final int SAVE_OFFLINE = 4;
	private static final int LINK_NAME_ERROR = 5;
	/** Set by setState("OPENURL"), as in ViewFragment. */
	private static final int OPEN_URL = 20;

	/**
	 * Request codes this fragment passes to startActivityForResult: 32 from onOptionsItemSelected
	 * and 34 from startPreview. Both are at most 0xffff, so onActivityResult does not discard
	 * them.
	 */
	private static final int REQUEST_CODE_BULK_SUBMIT = 32;
	/** MobileUtil.callQRCodeBarCodeScannerActivity starts the scanner with this code. */
	private static final int REQUEST_CODE_SCANNER = 33;
	private static final int REQUEST_CODE_PREVIEW = 34;
	/**
	 * Item id of the only menu item onCreateOptionsMenu adds.
	 */
	private static final int MENU_BULK_SUBMISSION = 1;

	/** Sync status of an entry saved because there was no network. */
	private static final String SYNC_STATUS_OFFLINE_ENTRY = "0";
	/** Sync status of an entry waiting in a bulk-submission form's queue. */
	private static final String SYNC_STATUS_BULK_ENTRY = "2";

	/**
	 * Views looked up once in onCreateView; fieldsContainer holds only field layouts, so child
	 * positions follow formFields.
	 */
	private View fragmentView;
	private ScrollView scrollView;
	private LinearLayout fieldsContainer;
	private LinearLayout buttonsContainer;
	private View extraView;

	/**
	 * The form being shown. It is null until a LOAD task finishes, and doButtonClick,
	 * onActivityResult and checkAndCallOnUserInput all return early while it is null.
	 */
	private ZCForm zcForm;
	/**
	 * Index i here belongs to index i in fieldLayouts; getFieldLayout, reBuildUI, setFieldValues
	 * and checkMandatoryFields all rely on that alignment.
	 */
	private List<ZCField> formFields = new ArrayList<ZCField>();
	private List<ZCFieldlLayoutAndroid> fieldLayouts = new ArrayList<ZCFieldlLayoutAndroid>();
	private List<ZCButtonLayout> buttonLayouts = new ArrayList<ZCButtonLayout>();
	/**
	 * Read from ZCTheme once in onCreateView and passed to every field layout built afterwards.
	 */
	private int formLayoutType;

	/**
	 * The most recent task; each startTask replaces it, so onBackPressed can cancel only the last
	 * one.
	 */
	private ZCAsyncTask formTask;
	private int state = LOAD;
	/**
	 * Ids handed to ZCAsyncTask through the getters below; reloadPageId is switched to the message
	 * layout while an on-user-input script runs.
	 */
	private int progressBarId;
	private int reloadPageId;
	private boolean showCrouton;

	/**
	 * Read and written by the field and button layouts through the public accessors at the end of
	 * the class.
	 */
	private boolean backButtonPressed = false;
	/**
	 * When this is true and the script queue empties, onPostExecute clicks zcButton again;
	 * doButtonClick and resetCurrentOnUserInputFields clear it.
	 */
	private boolean buttonClickDone = false;
	private boolean onUserInputRunning = false;
	/**
	 * True while layouts are torn down or replaced, so code reacting to view removal can tell
	 * through isRemoveLayoutDone.
	 */
	private boolean removeLayoutDone = false;
	private boolean rulesRunning = false;
	/**
	 * Set in doButtonClick and saveOffline; while it is true, doButtonClick ignores further
	 * clicks.
	 */
	private boolean isSubmitting = false;
	/**
	 * Button of the latest click, or null for the toolbar's Done; afterSubmit reads its type.
	 */
	private ZCButton zcButton;
	/** Fields whose on-user-input script waits to run, in order; the first one is running. */
	private List<ZCField> currentOnUserInputFields = new ArrayList<ZCField>();
	/**
	 * Field whose script the running ON_USER_INPUT task runs; it stays at the head of the queue
	 * until onPostExecute removes it.
	 */
	private ZCField onUserInputField;
	/**
	 * Copied in by setTempChoices; if a choice picker (requests 1 or 2) returns without OK, these
	 * are put back onto the record value.
	 */
	private List<ZCChoice> tempChoices = new ArrayList<ZCChoice>();
	/** Image files picked for file-upload fields, by field name, shown as their preview. */
	private HashMap<String, Bitmap> bitMapHashMap = new HashMap<String, Bitmap>();
	/**
	 * Video copies still running; entries remove themselves when they finish.
	 */
	private List<VideoCompression> videoQueue = new ArrayList<VideoCompression>();

	/**
	 * Written by the SUBMIT task in the background and read by afterSubmit on the main thread.
	 */
	private ZCResponse response;
	/**
	 * Entry id sent to storeFormEntryOffline and replaced by the id it returns; saveOffline passes
	 * -1 for a new entry.
	 */
	private long offlineEntryId = -1;
	private String offlineSyncStatus = SYNC_STATUS_OFFLINE_ENTRY;
	/**
	 * Set by the LINK_NAME_ERROR look-up when a form with the same display name is found.
	 */
	private boolean isZCComponentObtained = false;

	/**
	 * Defaults apply when the host is not a FormActivity, because readIntent then returns before
	 * setting them.
	 */
	private int formEntryType = 1;
	private long recordLinkId = -1;
	/**
	 * Row index inside the base subform field; onBackPressed may remove that row.
	 */
	private int recordPosition = -1;
	private boolean isSubForm = false;
	private boolean isBulkSubmission = false;
	private boolean isOfflineEntryEdit = false;
	private boolean isFeedbackForm = false;
	private boolean isOfflineForm = false;

	/**
	 * Stored by setValuesforOpenUrl and passed unchanged to
	 * MobileUtil.setCurrentComponentForOpenUrlOtherApps after the OPEN_URL task.
	 */
	private boolean isOpenUrlContainsPage;
	private String openUrlQueryString;
	private String openUrlCompLinkName;
	private String openUrlAppLinkName;
	private String openUrlAppOwner;
	private int openUrlOtherAppRequestCode = -1;
	private String openUrlOtherAppWindowType;
	private boolean isOpenRecSummary;
	/**
	 * Loaded by the OPEN_URL task; it stays at its previous value when the app names are empty.
	 */
	private List<ZCSection> zcSections;

	/**
	 * True when the intent opens one row of the current subform: a current subform is set, the
	 * row position is given, and the entry is not an offline or bulk-submission one. Edits of a
	 * whole record pass ISFORMSUBFORM false.
	 */
	static boolean isSubFormEntry(Intent intent) {
		// Example: recordposition 2 with ISFORMSUBFORM absent (so it counts as true) and neither
		// offline flag set gives true, but only while a current subform exists.
		return ZOHOCreator.getCurrentSubForm() != null && intent.hasExtra("recordposition")
				&& intent.getBooleanExtra("ISFORMSUBFORM", true) && !intent.getBooleanExtra("BULK_SUBMISSION", false)
				&& !intent.getBooleanExtra("OFFLINE_ENTRY_EDIT", false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called, so the bulk-submission item can be added.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached here, because the fragment manager adds the returned view to the container.
		fragmentView = inflater.inflate(R.layout.fragment_form, container, false);
		scrollView = (ScrollView) fragmentView.findViewById(R.id.formScrollView);
		fieldsContainer = (LinearLayout) fragmentView.findViewById(R.id.formFieldsContainer);
		buttonsContainer = (LinearLayout) fragmentView.findViewById(R.id.formButtonsContainer);
		extraView = fragmentView.findViewById(R.id.extraView);
		// The bar above the keyboard shows while an edit box has focus; its Done hides the keyboard.
		extraView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard and moves focus to the fields container, so no edit box keeps
				// focus and re-shows the bar.
				keyboard();
				requestFocusToParent();
				extraView.setVisibility(View.GONE);
			}
		});
		fragmentView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
			@Override
			public void onGlobalFocusChanged(View oldFocus, View newFocus) {
				// This only shows the bar; hiding it happens only in the Done click above.
				if (newFocus instanceof ProximaNovaEditText) {
					extraView.setVisibility(View.VISIBLE);
				}
			}
		});
		// Set before the first task starts, so the LOAD task already has both ids.
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);
		formLayoutType = ZCTheme.getLayoutType();
		// Must run before startTask(LOAD), because loadForm branches on the flags readIntent sets.
		readIntent();
		startTask(LOAD);
		return fragmentView;
	}

	private void readIntent() {
		Activity activity = getActivity();
		// In the bottom-bar host every default stays, so loadForm takes its last branch and loads
		// the selected form.
		if (!(activity instanceof FormActivity)) {
			return;
		}
		Intent intent = activity.getIntent();
		isOfflineForm = activity instanceof OfflineFormActivity;
		formEntryType = intent.getIntExtra("FORM_ENTRY_TYPE", 1);
		recordLinkId = intent.getLongExtra("RECORDLINKID", -1);
		recordPosition = intent.getIntExtra("recordposition", -1);
		isBulkSubmission = intent.getBooleanExtra("BULK_SUBMISSION", false);
		isOfflineEntryEdit = intent.getBooleanExtra("OFFLINE_ENTRY_EDIT", false);
		isFeedbackForm = intent.getBooleanExtra("IS_FEEDBACK_FORM", false);
		isSubForm = isSubFormEntry(intent);
		// Only when no RECORDLINKID was passed; an explicit id wins over the stored entry.
		if (isBulkSubmission && recordLinkId == -1) {
			// Failed entries come only as the BULKSUBMITENTRY record.
			ZCRecord entry = (ZCRecord) MobileUtil.getUserObject("BULKSUBMITENTRY");
			if (entry != null) {
				recordLinkId = entry.getRecordId();
			}
		}
	}

	private void startTask(int taskState) {
		// State is set before execute, so the background branch and the post-execute branch match
		// this task.
		state = taskState;
		formTask = new ZCAsyncTask(this);
		formTask.execute();
	}

	@Override
	public void doInBackground() throws ZCException, CloneNotSupportedException {
		if (state == LOAD) {
			loadForm();
		} else if (state == SUBMIT) {
			// Only an edit (type 3) sends the record id; adds, calendar adds and bulk edits send
			// -1.
			long recordId = (formEntryType == 3) ? recordLinkId : -1;
			response = zcForm.submitForm(zcButton, formEntryType, recordId);
		} else if (state == SAVE_OFFLINE) {
			// The id returned here is what afterOfflineSave's caller sees; it replaces the id
			// passed in through saveOffline.
			offlineEntryId = ZOHOCreator.storeFormEntryOffline(zcForm, offlineEntryId, offlineSyncStatus);
			if (isOfflineEntryEdit) {
				// The entries screen shows the current view; it is read again with the edited entry.
				ZOHOCreator.loadFormOfflinedRecords(zcForm, false);
			}
		} else if (state == ON_USER_INPUT) {
			zcForm.onUserInput(onUserInputField);
		} else if (state == LINK_NAME_ERROR) {
			// Path built from the current app's owner and link name: owner "a" and link name "b"
			// give files/sections_aList.xml with "_b" between, i.e. sections_a_bList.xml.
			File sectionsFile = new File(getActivity().getFilesDir().getPath() + "/sections_"
					+ ZOHOCreator.getCurrentApplication().getAppOwner() + "_"
					+ ZOHOCreator.getCurrentApplication().getAppLinkName() + "List.xml");
			if (sectionsFile.exists()) {
				sectionsFile.delete();
			}
			List<ZCSection> sections = ZOHOCreator.loadSelectedApplication(ZOHOCreator.getCurrentApplication(), false,
					MobileUtil.isZohoBoxApp(getActivity()));
			// The form is found by display name and type "form"; isZCComponentObtained ends the
			// outer loop once the inner break finds a match.
			String compDispName = ZOHOCreator.getCurrentComponent().getComponentName();
			isZCComponentObtained = false;
			for (int i = 0; i < sections.size() && !isZCComponentObtained; i++) {
				List<ZCComponent> components = sections.get(i).getComponents();
				for (int j = 0; j < components.size(); j++) {
					ZCComponent zcComp = components.get(j);
					if (zcComp.getType().equals("form") && zcComp.getComponentName().equals(compDispName)) {
						ZOHOCreator.setCurrentComponent(zcComp);
						isZCComponentObtained = true;
						break;
					}
				}
			}
		} else if (state == OPEN_URL) {
			// Both names must be non-empty; otherwise the URL is reported, and zcSections keeps
			// whatever it held before.
			if (openUrlAppLinkName != null && openUrlAppOwner != null && openUrlAppLinkName.length() > 0 && openUrlAppOwner.length() > 0) {
				zcSections = ZOHOCreator.getSectionList(openUrlAppLinkName, openUrlAppOwner, false, MobileUtil.isZohoBoxApp(getContext()));
			} else {
				ZOHOCreator.submitUnsupportedUrl("Applinkname and appowner empty inside FormFragment open url load sections state..");
			}
		}
	}

	/**
	 * Picks where the form comes from. A subform row, a bulk edit and the offline entries use the
	 * form that is already current; everything else loads it.
	 */
	private void loadForm() throws ZCException {
		// False inside OfflineFormActivity even with a network, and passed as such to every load
		// call below.
		boolean isNetworkAvailable = MobileUtil.isNetworkAvailable(getContext()) && !isOfflineForm;
		// Branch order matters: a subform row is checked first, then bulk edits and the offline
		// form (which reuse the current form as is), then stored entries, which are loaded into
		// the current form by recordLinkId.
		if (isSubForm) {
			zcForm = ZOHOCreator.getCurrentSubForm();
		} else if (formEntryType == 4 || isOfflineForm) {
			zcForm = ZOHOCreator.getCurrentForm();
		} else if (isBulkSubmission || isOfflineEntryEdit) {
			zcForm = ZOHOCreator.getCurrentForm();
			ZOHOCreator.loadOfflineEntryIntoForm(zcForm, recordLinkId);
		} else {
			// A top-level form: a subform left current by an earlier screen does not apply.
			ZOHOCreator.setCurrentSubForm(null);
			if (formEntryType == 3) {
				ZOHOCreator.loadFormForEditRecord(recordLinkId, isNetworkAvailable);
			} else if (isFeedbackForm) {
				ZOHOCreator.loadFeedbackForm(isNetworkAvailable);
			} else {
				ZOHOCreator.loadSelectedForm(isNetworkAvailable);
			}
			zcForm = ZOHOCreator.getCurrentForm();
		}
	}

	@Override
	public void onPostExecute() {
		// The fragment is no longer attached, so the result is dropped.
		if (getActivity() == null) {
			return;
		}
		if (state == LOAD) {
			// A failed load closes FormActivity as cancelled; in the bottom-bar host nothing
			// happens, because finishWithResult reloads only on OK.
			if (zcForm == null) {
				finishWithResult(Activity.RESULT_CANCELED, null);
				return;
			}
			buildForm();
		} else if (state == SUBMIT) {
			afterSubmit();
		} else if (state == SAVE_OFFLINE) {
			afterOfflineSave();
		} else if (state == ON_USER_INPUT) {
			// The finished field leaves the queue, the changed fields are rebuilt, and the next
			// queued field, if any, starts at once.
			currentOnUserInputFields.remove(onUserInputField);
			reBuildUI();
			if (!currentOnUserInputFields.isEmpty()) {
				runNextOnUserInput();
			} else {
				onUserInputRunning = false;
				// A button tapped while the script ran is performed now.
				if (buttonClickDone && zcButton != null) {
					doButtonClick(zcButton);
				}
			}
		} else if (state == LINK_NAME_ERROR) {
			if (isZCComponentObtained) {
				// Cleared so a later look-up starts fresh, then the form is loaded with the
				// component the look-up set as current.
				isZCComponentObtained = false;
				startTask(LOAD);
			} else {
				final android.app.AlertDialog dialog = MobileUtil.showAlertDialog(getActivity(), getString(R.string.form_unable_to_find) + " "
						+ ZOHOCreator.getCurrentComponent().getComponentName(), "");
				dialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Records the failure in MobileUtil's user objects before the screen
						// closes.
						MobileUtil.setUserObject("ISLINKNAMEERROR", true);
						dialog.dismiss();
						getActivity().finish();
					}
				});
			}
		} else if (state == OPEN_URL) {
			MobileUtil.setCurrentComponentForOpenUrlOtherApps(zcSections, openUrlAppOwner, openUrlAppLinkName, openUrlCompLinkName,
					openUrlQueryString, isOpenUrlContainsPage, getActivity(), openUrlOtherAppWindowType, openUrlOtherAppRequestCode,
					isOpenRecSummary);
		}
	}

	/**
	 * Builds a layout per field and button. A bulk edit shows only the chosen fields; a subform
	 * row and a bulk edit are finished with the toolbar's Done, so they get no form buttons.
	 */
	private void buildForm() {
		// Type 4 shows only the bulk-edit fields, so formFields and the layouts both follow that
		// shorter list.
		if (formEntryType == 4) {
			formFields = zcForm.getBulkEditFields();
		} else {
			formFields = zcForm.getFields();
		}
		// The dates go into the record values before the layouts are built below, so the layouts
		// start from them.
		if (formEntryType == 2) {
			setCalendarDates();
		}
		if (getActivity() instanceof FormActivity) {
			((FormActivity) getActivity()).setFormTitle(zcForm.getComponentName());
		}
		// Raised during teardown; each old layout's audio is stopped before its view is removed.
		removeLayoutDone = true;
		for (int i = 0; i < fieldLayouts.size(); i++) {
			fieldLayouts.get(i).cancelAudioPlaying();
		}
		fieldsContainer.removeAllViews();
		fieldLayouts.clear();
		for (int i = 0; i < formFields.size(); i++) {
			ZCFieldlLayoutAndroid fieldLayout = new ZCFieldlLayoutAndroid(this, formFields.get(i), formLayoutType);
			fieldLayout.constructLayout();
			fieldsContainer.addView(fieldLayout);
			fieldLayouts.add(fieldLayout);
		}
		buttonsContainer.removeAllViews();
		buttonLayouts.clear();
		if (!isSubForm && formEntryType != 4) {
			List<ZCButton> buttons = zcForm.getButtons();
			for (int i = 0; i < buttons.size(); i++) {
				ZCButtonLayout buttonLayout = new ZCButtonLayout(getActivity(), buttons.get(i));
				buttonsContainer.addView(buttonLayout);
				buttonLayouts.add(buttonLayout);
			}
		}
		removeLayoutDone = false;
		// Scrolls to the top, and the menu is rebuilt now that zcForm is known, so the
		// bulk-submission item can appear.
		scrollView.scrollTo(0, 0);
		getActivity().supportInvalidateOptionsMenu();
	}

	/**
	 * Fills the start and end date fields with the day picked in the calendar. The calendar
	 * screens send "dd-MMM-yyyy[ HH:mm:ss]" or "yyyy-MM-dd HH:mm:ss"; the field gets the first form.
	 */
	private void setCalendarDates() {
		Intent intent = getActivity().getIntent();
		String startField = intent.getStringExtra("START_DATE_FIELD");
		String endField = intent.getStringExtra("END_DATE_FIELD");
		// Field names from the intent win; the current view's start and end fields fill in only
		// missing ones.
		if (ZOHOCreator.getCurrentView() != null) {
			if (startField == null && ZOHOCreator.getCurrentView().getStartDateField() != null) {
				startField = ZOHOCreator.getCurrentView().getStartDateField().getFieldName();
			}
			if (endField == null && ZOHOCreator.getCurrentView().getEndDateField() != null) {
				endField = ZOHOCreator.getCurrentView().getEndDateField().getFieldName();
			}
		}
		setDateValue(startField, intent.getStringExtra("CAL_SELECTED_STARTDATE"));
		setDateValue(endField, intent.getStringExtra("CAL_SELECTED_ENDDATE"));
	}

	private void setDateValue(String fieldName, String value) {
		if (fieldName == null || value == null || value.length() == 0) {
			return;
		}
		ZCField field = getField(fieldName);
		if (field == null) {
			return;
		}
		// Patterns are tried in order and the first that parses wins; a date-only value fails the
		// two timed patterns and parses with the third.
		String[] patterns = { "dd-MMM-yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy" };
		java.util.Date date = null;
		for (int i = 0; i < patterns.length && date == null; i++) {
			try {
				date = new SimpleDateFormat(patterns[i], Locale.US).parse(value);
			} catch (ParseException e) {
				date = null;
			}
		}
		if (date == null) {
			return;
		}
		// Date-time fields keep the time; every other field gets the date alone.
		String pattern = (field.getType() == FieldType.DATE_TIME) ? "dd-MMM-yyyy HH:mm:ss" : "dd-MMM-yyyy";
		field.getRecordValue().setValue(new SimpleDateFormat(pattern, Locale.US).format(date));
	}

	private ZCField getField(String fieldName) {
		for (int i = 0; i < formFields.size(); i++) {
			if (formFields.get(i).getFieldName().equals(fieldName)) {
				return formFields.get(i);
			}
		}
		return null;
	}

	private ZCFieldlLayoutAndroid getFieldLayout(ZCField field) {
		// Uses the alignment with fieldLayouts; a field not in formFields gives -1 and so null.
		int index = formFields.indexOf(field);
		if (index >= 0 && index < fieldLayouts.size()) {
			return fieldLayouts.get(index);
		}
		return null;
	}

	/**
	 * Copies what the field views hold into the fields' record values. Choice, file, image,
	 * signature and subform values are written into the record value by their pickers already.
	 */
	public void setFieldValues() {
		// Bounded by both lists, so a layout without a field, or a field without a layout, is
		// skipped.
		for (int i = 0; i < fieldLayouts.size() && i < formFields.size(); i++) {
			ZCFieldlLayoutAndroid layout = fieldLayouts.get(i);
			ZCField field = formFields.get(i);
			ZCRecordValue recValue = field.getRecordValue();
			FieldType type = field.getType();
			if (type == FieldType.NAME) {
				recValue.setPrefixValue(getText(layout, R.id.fieldValueEditTextPrefix));
				recValue.setFirstNameValue(getText(layout, R.id.fieldValueEditTextFirstName));
				recValue.setLastNameValue(getText(layout, R.id.fieldValueEditTextLastName));
				recValue.setSuffixValue(getText(layout, R.id.fieldValueEditTextSuffix));
			} else if (type == FieldType.ADDRESS) {
				recValue.setAddressLine1Value(getText(layout, R.id.fieldValueEditTextAddressLine1));
				recValue.setAddressLine2Value(getText(layout, R.id.fieldValueEditTextAddressLine2));
				recValue.setDistrictCityValue(getText(layout, R.id.fieldValueEditTextCity));
				recValue.setStateProvinceValue(getText(layout, R.id.fieldValueEditTextState));
				recValue.setPostalCodeValue(getText(layout, R.id.fieldValueEditTextPostalCode));
				recValue.setCountryValue(getText(layout, R.id.fieldValueEditTextCountry));
			} else if (type == FieldType.PHONE_NUMBER) {
				String number = getText(layout, R.id.fieldValueEditTextPhoneNumber);
				// An empty number stores "" instead of the bare dial code; dial code "+1" with
				// number "5550100" stores "+15550100".
				recValue.setValue(number.length() == 0 ? "" : getText(layout, R.id.fieldValueEditTextDialCode) + number);
			} else if (type == FieldType.DECISION_CHECK_BOX) {
				LinearLayout container = (LinearLayout) layout.findViewById(R.id.fieldValueContainerLayout);
				// Each CompoundButton found overwrites the value, so the last one decides.
				for (int j = 0; container != null && j < container.getChildCount(); j++) {
					if (container.getChildAt(j) instanceof CompoundButton) {
						recValue.setValue(((CompoundButton) container.getChildAt(j)).isChecked() ? "true" : "false");
					}
				}
			} else if (type == FieldType.RICH_TEXT) {
				EditText editText = (EditText) layout.findViewById(R.id.fieldValueEditText);
				if (editText != null) {
					// The edit box's styled text is turned into HTML; an empty box stores ""
					// instead.
					recValue.setValue(editText.getText().length() == 0 ? "" : Html.toHtml(editText.getText()));
				}
			} else if (type == FieldType.URL) {
				String url = getText(layout, R.id.fieldValueEditText);
				// A URL is stored both as the value and as the URL value.
				recValue.setValue(url);
				recValue.setUrlValue(url);
			} else if (type == FieldType.SINGLE_LINE || type == FieldType.EXTERNAL_LINK || type == FieldType.EMAIL
					|| type == FieldType.NUMBER || type == FieldType.DECIMAL || type == FieldType.CURRENCY
					|| type == FieldType.PERCENTAGE || type == FieldType.MULTI_LINE || type == FieldType.DATE
					|| type == FieldType.DATE_TIME) {
				// Plain text types read the single edit box; types not listed here keep what their
				// pickers wrote.
				recValue.setValue(getText(layout, R.id.fieldValueEditText));
			}
		}
	}

	private String getText(View layout, int editTextId) {
		EditText editText = (EditText) layout.findViewById(editTextId);
		// A missing view gives "", so a layout without that box stores an empty part.
		if (editText == null || editText.getText() == null) {
			return "";
		}
		return editText.getText().toString();
	}

	/**
	 * Builds again the fields the rules or an on-user-input script changed (those marked rebuild
	 * required), and re-applies the buttons' hidden and disabled flags.
	 */
	public void reBuildUI() {
		// Held for all rebuilds below; buttons are re-applied every time, while fields are rebuilt
		// only when flagged.
		removeLayoutDone = true;
		for (int i = 0; i < fieldLayouts.size() && i < formFields.size(); i++) {
			if (formFields.get(i).isRebuildRequired()) {
				rebuildFieldLayout(i);
			}
		}
		for (int i = 0; i < buttonLayouts.size(); i++) {
			buttonLayouts.get(i).rebuildButtonLayout();
		}
		removeLayoutDone = false;
	}

	private void rebuildField(ZCField field) {
		// A null field or one not shown gives index -1 and is ignored, so callers may pass a
		// missing user object straight in.
		int index = formFields.indexOf(field);
		if (index >= 0 && index < fieldLayouts.size()) {
			removeLayoutDone = true;
			rebuildFieldLayout(index);
			removeLayoutDone = false;
		}
	}

	private void rebuildFieldLayout(int index) {
		ZCField field = formFields.get(index);
		ZCRecordValue recValue = field.getRecordValue();
		// Both path and name null means the file was cleared.
		if (field.getType() == FieldType.FILE_UPLOAD && recValue.getFilePath() == null && recValue.getFileName() == null) {
			// The file was removed, so its preview is dropped too.
			bitMapHashMap.remove(field.getFieldName());
		}
		ZCFieldlLayoutAndroid oldLayout = fieldLayouts.get(index);
		// Audio in the old layout is stopped, and the new one takes exactly the old view's
		// container slot.
		oldLayout.cancelAudioPlaying();
		ZCFieldlLayoutAndroid newLayout = new ZCFieldlLayoutAndroid(this, field, formLayoutType);
		newLayout.constructLayout();
		int position = fieldsContainer.indexOfChild(oldLayout);
		fieldsContainer.removeViewAt(position);
		fieldsContainer.addView(newLayout, position);
		// Replacing the list entry keeps fieldLayouts aligned with formFields.
		fieldLayouts.set(index, newLayout);
	}

	/**
	 * Marks each shown required field that has no value and scrolls to the first of them.
	 */
	private boolean checkMandatoryFields() {
		ZCFieldlLayoutAndroid firstEmpty = null;
		for (int i = 0; i < fieldLayouts.size() && i < formFields.size(); i++) {
			ZCField field = formFields.get(i);
			// Hidden required fields are skipped; every empty shown one is marked, not only the
			// first.
			if (field.isRequired() && !field.isHidden() && isEmpty(field)) {
				ZCFieldlLayoutAndroid layout = fieldLayouts.get(i);
				View alertView = layout.findViewById(R.id.mandatoryAlertView);
				if (alertView == null) {
					alertView = layout.findViewById(field.getType() == FieldType.NAME ? R.id.mandatoryAlertViewFirstName : R.id.mandatoryAlertViewAddressLine1);
				}
				if (alertView != null) {
					alertView.setVisibility(View.VISIBLE);
				}
				if (firstEmpty == null) {
					firstEmpty = layout;
				}
			}
		}
		if (firstEmpty != null) {
			// Scrolls to the top of the first empty field in form order.
			scrollView.smoothScrollTo(0, firstEmpty.getTop());
			Toast.makeText(getActivity(), R.string.form_fill_required_fields, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private boolean isEmpty(ZCField field) {
		ZCRecordValue recValue = field.getRecordValue();
		FieldType type = field.getType();
		if (type == FieldType.SUB_FORM) {
			return field.getSubFormEntriesSize() == 0;
		} else if (FieldType.isMultiChoiceField(type)) {
			return recValue.getChoiceValues() == null || recValue.getChoiceValues().isEmpty();
		} else if (FieldType.isChoiceField(type)) {
			return recValue.getChoiceValue() == null;
		} else if (FieldType.isPhotoField(type) || type == FieldType.SIGNATURE || type == FieldType.FILE_UPLOAD
				|| type == FieldType.AUDIO || type == FieldType.VIDEO) {
			return recValue.getFileValue() == null && recValue.getFilePath() == null && isBlank(recValue.getValue());
		} else if (type == FieldType.NAME) {
			// A name is empty only when first and last name are both blank; prefix and suffix do
			// not count.
			return isBlank(recValue.getFirstNameValue()) && isBlank(recValue.getLastNameValue());
		} else if (type == FieldType.ADDRESS) {
			// An address is empty only when all six parts are blank.
			return isBlank(recValue.getAddressLine1Value()) && isBlank(recValue.getAddressLine2Value()) && isBlank(recValue.getDistrictCityValue())
					&& isBlank(recValue.getStateProvinceValue()) && isBlank(recValue.getPostalCodeValue()) && isBlank(recValue.getCountryValue());
		} else if (type == FieldType.DECISION_CHECK_BOX) {
			// Anything but "true" counts as empty, so a required decision box must be ticked.
			return !"true".equals(recValue.getValue());
		} else if (type == FieldType.FORMULA || type == FieldType.NOTES) {
			// Formula and note fields never block a submit.
			return false;
		}
		return isBlank(recValue.getValue());
	}

	private static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * Runs a button: a reset button loads the form again; submit (or the toolbar's Done, button
	 * null) checks the required fields, then finishes a subform row, keeps the entry in the
	 * offline tables (offline entries, bulk-submission entries, or no network) or sends it.
	 */
	public void doButtonClick(ZCButton button) {
		// Cleared first, so a replayed click from onPostExecute does not repeat itself.
		buttonClickDone = false;
		if (isSubmitting || zcForm == null) {
			return;
		}
		zcButton = button;
		keyboard();
		if (isResetButton(button)) {
			startTask(LOAD);
			return;
		}
		// View contents go into the record values first, because checkMandatoryFields and every
		// save path read record values.
		setFieldValues();
		// Only submit and Done check required fields; a plain BUTTON goes ahead with empty
		// required fields.
		if ((button == null || button.getButtonType() == ZCButtonType.SUBMIT) && !checkMandatoryFields()) {
			return;
		}
		// The first matching branch decides. Example: a new entry in a form of type 2 with a
		// network is still added to the bulk queue with status "2", not sent.
		if (isSubForm) {
			finishWithResult(Activity.RESULT_OK, null);
		} else if (isBulkSubmission) {
			saveOffline(recordLinkId, SYNC_STATUS_BULK_ENTRY);
		} else if (isOfflineEntryEdit || isOfflineForm) {
			saveOffline(isOfflineEntryEdit ? recordLinkId : -1, SYNC_STATUS_OFFLINE_ENTRY);
		} else if (formEntryType != 3 && formEntryType != 4 && zcForm.getFormType() == 2) {
			saveOffline(-1, SYNC_STATUS_BULK_ENTRY);
		} else if (!MobileUtil.isNetworkAvailable(getContext())) {
			// Without a network, a bulk edit or a plain BUTTON only shows a message; everything
			// else is stored offline, with the record id for an edit.
			if (formEntryType == 4 || (button != null && button.getButtonType() == ZCButtonType.BUTTON)) {
				MobileUtil.showAlertDialog(getActivity(), getString(R.string.no_network_connection), "");
			} else {
				saveOffline(formEntryType == 3 ? recordLinkId : -1, SYNC_STATUS_OFFLINE_ENTRY);
			}
		} else {
			isSubmitting = true;
			MobileUtil.setLoaderText(getString(R.string.submitting));
			startTask(SUBMIT);
		}
	}

	/**
	 * A reset button: link name "reset", or a type other than submit and button (ZCButtonLayout
	 * draws those as reset buttons).
	 */
	private static boolean isResetButton(ZCButton button) {
		// A SUBMIT button whose link name is "Reset" counts as reset, because the name is matched
		// ignoring case.
		return button != null && ("reset".equalsIgnoreCase(button.getLinkName())
				|| (button.getButtonType() != ZCButtonType.SUBMIT && button.getButtonType() != ZCButtonType.BUTTON));
	}

	private void saveOffline(long entryId, String syncStatus) {
		isSubmitting = true;
		offlineEntryId = entryId;
		offlineSyncStatus = syncStatus;
		startTask(SAVE_OFFLINE);
	}

	private void afterSubmit() {
		// Without a response there is no message and the form stays as it is.
		if (response == null) {
			return;
		}
		// On an error the screen stays, keeping the user's values.
		if (response.isError()) {
			MobileUtil.showAlertDialog(getActivity(), response.getMainErrorMessage(), "");
			return;
		}
		String message = response.getSuccessMessage();
		if (isBlank(message)) {
			message = zcForm.getSuccessMessage();
		}
		if (!isBlank(message)) {
			Toast.makeText(getActivity(), Html.fromHtml(message), Toast.LENGTH_SHORT).show();
		}
		// A plain BUTTON keeps the form open with its values after the message.
		if (zcButton != null && zcButton.getButtonType() == ZCButtonType.BUTTON) {
			return;
		}
		// Edits, bulk edits, feedback, and forms started for a result close; getCallingActivity is
		// non-null only for a screen started for a result.
		if (formEntryType == 3 || formEntryType == 4 || isFeedbackForm || getActivity().getCallingActivity() != null) {
			finishWithResult(Activity.RESULT_OK, null);
		} else {
			// A form opened on its own stays open, empty, for the next entry.
			startTask(LOAD);
		}
	}

	private void afterOfflineSave() {
		// The sync status chosen in doButtonClick decides which message is shown.
		boolean isBulkEntry = SYNC_STATUS_BULK_ENTRY.equals(offlineSyncStatus);
		Toast.makeText(getActivity(), isBulkEntry ? R.string.form_added_to_bulk_submission : R.string.form_saved_offline, Toast.LENGTH_SHORT).show();
		// Offline entry edits and offline-saved record edits return OFFLINE_EDIT, passing the
		// caller's RECORDSTATUS back unchanged.
		if (isOfflineEntryEdit || (formEntryType == 3 && !isBulkEntry)) {
			Intent data = new Intent();
			data.putExtra("OFFLINE_EDIT", true);
			data.putExtra("RECORDSTATUS", getActivity().getIntent().getBooleanExtra("RECORDSTATUS", false));
			finishWithResult(Activity.RESULT_OK, data);
		} else if (isBulkSubmission || getActivity().getCallingActivity() != null) {
			finishWithResult(Activity.RESULT_OK, null);
		} else {
			startTask(LOAD);
		}
	}

	/**
	 * In FormActivity this closes the screen with the result. In the bottom-bar screen the form
	 * stays, and a successful save shows it again empty.
	 */
	private void finishWithResult(int resultCode, Intent data) {
		// Pending video copies are stopped before the screen or the form goes away, so they cannot
		// write into it afterwards.
		stopVideoCompressions();
		if (isSubForm) {
			ZOHOCreator.setCurrentSubForm(null);
		}
		if (getActivity() instanceof FormActivity) {
			getActivity().setResult(resultCode, data);
			getActivity().finish();
		} else if (resultCode == Activity.RESULT_OK) {
			startTask(LOAD);
		}
	}

	/**
	 * Back leaves the form. A subform row that was added for this screen and not saved is taken
	 * out of the subform again.
	 */
	public void onBackPressed() {
		backButtonPressed = true;
		keyboard();
		// Stops the task still pending so its result does not land on a closing screen.
		if (formTask != null) {
			formTask.cancelAsyncTask();
		}
		stopVideoCompressions();
		if (isSubForm) {
			ZCField baseSubFormField = (ZCField) MobileUtil.getUserObject("BASESUBFORMFIELD");
			// Only a new row (no record id) at a valid position is removed: with 3 rows, position
			// 3 is out of range and nothing is removed.
			if (recordLinkId == -1 && baseSubFormField != null && recordPosition >= 0 && recordPosition < baseSubFormField.getSubFormEntriesSize()) {
				baseSubFormField.removeSubFormEntry(recordPosition);
			}
			ZOHOCreator.setCurrentSubForm(null);
		}
		for (int i = 0; i < fieldLayouts.size(); i++) {
			fieldLayouts.get(i).cancelAudioPlaying();
		}
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().finish();
	}

	@Override
	public void onDestroyView() {
		// Left true, since the views are going away for good.
		removeLayoutDone = true;
		for (int i = 0; i < fieldLayouts.size(); i++) {
			fieldLayouts.get(i).cancelAudioPlaying();
		}
		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The item is offered only for new entries of a form of type 2, outside subform,
		// bulk-submission and bulk-edit screens.
		if (zcForm != null && !isSubForm && !isBulkSubmission && formEntryType != 3 && formEntryType != 4 && zcForm.getFormType() == 2) {
			menu.add(Menu.NONE, MENU_BULK_SUBMISSION, Menu.NONE, R.string.bulk_submission);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_BULK_SUBMISSION) {
			Intent intent = new Intent(getActivity(), BulkSubmitActivity.class);
			// BulkSubmitActivity gets the form type; its result comes back with code 32 and is not
			// handled in the switch below.
			intent.putExtra("ZC_FORM_TYPE", zcForm.getFormType());
			startActivityForResult(intent, REQUEST_CODE_BULK_SUBMIT);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Results of the pickers the field layouts start. Most of them have written into the field's
	 * record value already (kept in MobileUtil's user objects under the names used below), so the
	 * field is built again and its on-user-input script runs.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A host activity passes results on again with the fragment's request index in the high
		// bits; those were delivered here already.
		if (zcForm == null || getActivity() == null || requestCode > 0xffff) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			// A cancelled choice picker gets the saved choices back, and a cancelled subform row
			// clears the current subform and rebuilds the base field.
			if (requestCode == 1 || requestCode == 2) {
				ZCRecordValue recValue = (ZCRecordValue) MobileUtil.getUserObject("choiceValue");
				if (recValue != null) {
					recValue.setChoiceValues(tempChoices);
					rebuildField(recValue.getField());
				}
			} else if (requestCode == 3) {
				ZOHOCreator.setCurrentSubForm(null);
				rebuildField((ZCField) MobileUtil.getUserObject("BASESUBFORMFIELD"));
			}
			return;
		}
		// Preview results are handled before the generic FIELD_ID test below, which would
		// otherwise start a new preview.
		if (requestCode == REQUEST_CODE_PREVIEW) {
			setCapturedOrScannedValue(data);
			return;
		}
		// Scanner results, and any result carrying FIELD_ID, go through PreviewActivity first.
		if (requestCode == REQUEST_CODE_SCANNER || (data != null && data.hasExtra("FIELD_ID"))) {
			startPreview(requestCode, data);
			return;
		}
		switch (requestCode) {
		case 1:
		case 2:
		case 9:
		case 13:
		case 16:
		// These choice-like pickers all leave their record value in the "choiceValue" user object.
		case 17: {
			ZCRecordValue recValue = (ZCRecordValue) MobileUtil.getUserObject("choiceValue");
			if (recValue != null) {
				rebuildField(recValue.getField());
				checkAndCallOnUserInput(recValue.getField());
			}
			break;
		}
		// The subform row screen has closed, so the current subform is cleared and the base field
		// shows the new row count.
		case 3: {
			ZOHOCreator.setCurrentSubForm(null);
			ZCField subFormField = (ZCField) MobileUtil.getUserObject("BASESUBFORMFIELD");
			rebuildField(subFormField);
			if (subFormField != null) {
				checkAndCallOnUserInput(subFormField);
			}
			break;
		}
		case 6:
			setPickedImage(data);
			break;
		// A camera result only rebuilds the field; no on-user-input script is queued here.
		case 12:
			rebuildField(getFieldOf("CAMERA_FIELD"));
			break;
		case 14: {
			ZCField field = getFieldOf("SIGNATURERECVALUE");
			rebuildField(field);
			if (field != null) {
				checkAndCallOnUserInput(field);
			}
			break;
		}
		case 15:
			setPickedFile(data);
			break;
		case 30:
		case 31:
			setPickedVideo(data);
			break;
		case 39:
			setChosenText(R.id.fieldValueEditTextCountry, true);
			break;
		case 40:
			setChosenText(R.id.fieldValueEditTextPrefix, false);
			break;
		case 41:
			setChosenDialCode();
			break;
		case 42:
			setContactNumber(data);
			break;
		case 43:
			setPlace(data);
			break;
		default:
			break;
		}
	}

	private ZCField getFieldOf(String userObjectName) {
		// A missing user object gives null, which rebuildField ignores.
		ZCRecordValue recValue = (ZCRecordValue) MobileUtil.getUserObject(userObjectName);
		return recValue == null ? null : recValue.getField();
	}

	/**
	 * A scanned text (scanner, request 33) or a picture (CameraActivity, FIELD_ID) is shown in
	 * PreviewActivity before it is set. The scanner's answer names no field: the field is the one
	 * MobileUtil kept as the user object SCAN_FIELD_ID, or else the one scan field whose value it
	 * kept as "SCAN_FIELD_" + field name.
	 */
	private void startPreview(int requestCode, Intent data) {
		String fieldId = data == null ? null : data.getStringExtra("FIELD_ID");
		// The loop stops at the first field whose key is set: with fields "a" and "b" and only
		// "SCAN_FIELD_b" set, fieldId becomes "SCAN_FIELD_b".
		if (fieldId == null && requestCode == REQUEST_CODE_SCANNER) {
			fieldId = (String) MobileUtil.getUserObject("SCAN_FIELD_ID");
			for (int i = 0; fieldId == null && i < formFields.size(); i++) {
				String scanFieldId = "SCAN_FIELD_" + formFields.get(i).getFieldName();
				if (MobileUtil.getUserObject(scanFieldId) != null) {
					fieldId = scanFieldId;
				}
			}
		}
		if (fieldId == null || data == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), PreviewActivity.class);
		intent.putExtra("FIELD_ID", fieldId);
		// Only scanner results carry text; camera results go on with FIELD_ID alone.
		if (data.hasExtra("SCAN_RESULT")) {
			intent.putExtra("SCAN_RESULT", data.getStringExtra("SCAN_RESULT"));
		}
		startActivityForResult(intent, REQUEST_CODE_PREVIEW);
	}

	/**
	 * PreviewActivity returns FIELD_ID: the captured image is the user object
	 * "CapturedImage" + field name; a scanner's text comes as SCAN_RESULT; IS_RETAKE asks again.
	 */
	private void setCapturedOrScannedValue(Intent data) {
		if (data == null) {
			return;
		}
		// FIELD_ID is the key under which the field's record value was stored as a user object.
		ZCRecordValue recValue = (ZCRecordValue) MobileUtil.getUserObject(data.getStringExtra("FIELD_ID"));
		if (recValue == null) {
			return;
		}
		ZCField field = recValue.getField();
		boolean isPhoto = FieldType.isPhotoField(field.getType());
		// Retake starts the camera or the scanner again, and nothing is set.
		if (data.getBooleanExtra("IS_RETAKE", false)) {
			if (isPhoto) {
				startCamera(field);
			} else {
				MobileUtil.callQRCodeBarCodeScannerActivity(field, (android.support.v7.app.ActionBarActivity) getActivity(), this);
			}
			return;
		}
		if (isPhoto) {
			Bitmap bitmap = (Bitmap) MobileUtil.getUserObject("CapturedImage" + field.getFieldName());
			if (bitmap != null) {
				recValue.setFileValue(bitmap);
				// Field "photo" gets a name such as "photo_<current millis>.jpg".
				recValue.setFileName(field.getFieldName() + "_" + System.currentTimeMillis() + ".jpg");
				recValue.setFileUploaded(true);
			}
			rebuildField(field);
		} else if (data.hasExtra("SCAN_RESULT")) {
			String scanResult = data.getStringExtra("SCAN_RESULT");
			recValue.setValue(scanResult);
			ZCFieldlLayoutAndroid layout = getFieldLayout(field);
			EditText editText = layout == null ? null : (EditText) layout.findViewById(R.id.fieldValueEditText);
			if (editText != null) {
				editText.setText(scanResult);
			}
		}
		// The script is queued for both photos and scans, even when no bitmap was found.
		checkAndCallOnUserInput(field);
	}

	private void startCamera(ZCField field) {
		// Stored under CAMERA_FIELD for requests 6 and 12, and under the field name, which is the
		// FIELD_ID later looked up in setCapturedOrScannedValue.
		MobileUtil.setUserObject("CAMERA_FIELD", field.getRecordValue());
		MobileUtil.setUserObject(field.getFieldName(), field.getRecordValue());
		Intent intent = new Intent(getActivity(), CameraActivity.class);
		intent.putExtra("FIELD_ID", field.getFieldName());
		ZCUserInput zcUserInput = field.getZCUserInput();
		if (zcUserInput != null) {
			intent.putExtra("DEFAULT_CAMERA", zcUserInput.getDefaultCamera());
			intent.putExtra("COMPONENT_DISP_NAME", field.getDisplayName());
			intent.putExtra("IS_CAMEAR_SWITCHING_ALLOWED", zcUserInput.isCameraSwitchAllowed());
			intent.putExtra("IS_IMG_FROM_GALLERY_ALLOWED", zcUserInput.isImageFromGalleryAllowed());
			intent.putExtra("IS_SELF_TIMER_ENABLED", zcUserInput.isTimerEnabled());
		}
		MobileUtil.checkCameraPermission((android.support.v7.app.ActionBarActivity) getActivity(), intent, 24, 1);
	}

	private void setPickedImage(Intent data) {
		ZCRecordValue recValue = (ZCRecordValue) MobileUtil.getUserObject("CAMERA_FIELD");
		// An empty pick or a lost record value does nothing.
		if (recValue == null || data == null || data.getData() == null) {
			return;
		}
		Bitmap bitmap = null;
		try {
			InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
			if (in != null) {
				// The whole image is decoded; a read error or an undecodable stream ends in the
				// toast below.
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (IOException e) {
			bitmap = null;
		}
		if (bitmap == null) {
			Toast.makeText(getActivity(), R.string.form_file_not_read, Toast.LENGTH_SHORT).show();
			return;
		}
		recValue.setFileValue(bitmap);
		recValue.setFileName(getDisplayName(data.getData()));
		recValue.setFileUploaded(true);
		rebuildField(recValue.getField());
		checkAndCallOnUserInput(recValue.getField());
	}

	/**
	 * Copies the picked file into the app's cache, where the submit uploads it from. An image is
	 * also shown as the field's preview.
	 */
	private void setPickedFile(Intent data) {
		ZCRecordValue recValue = (ZCRecordValue) MobileUtil.getUserObject("UPLOADFILE");
		if (recValue == null || data == null || data.getData() == null) {
			return;
		}
		String name = getDisplayName(data.getData());
		// Target is cache/uploads/<current millis>_<name>, so picking the same file twice makes
		// two distinct copies.
		File target = new File(new File(getActivity().getCacheDir(), "uploads"), System.currentTimeMillis() + "_" + name);
		if (!copyToFile(data.getData(), target)) {
			Toast.makeText(getActivity(), R.string.form_file_not_read, Toast.LENGTH_SHORT).show();
			return;
		}
		String fieldName = recValue.getField().getFieldName();
		recValue.setFilePath(target.getAbsolutePath());
		recValue.setFileName(name);
		// A file-upload field stores the file name as its value and the cached copy as its path.
		recValue.setValue(name);
		recValue.setFileUploaded(true);
		// decodeFile gives null for non-images, so their preview is dropped and the field is
		// marked as not an image.
		Bitmap bitmap = BitmapFactory.decodeFile(target.getAbsolutePath());
		if (bitmap != null) {
			bitMapHashMap.put(fieldName, bitmap);
			recValue.setFileUploadImageType(true);
		} else {
			bitMapHashMap.remove(fieldName);
			recValue.setFileUploadImageType(false);
		}
		rebuildField(recValue.getField());
		checkAndCallOnUserInput(recValue.getField());
	}

	private void setPickedVideo(Intent data) {
		ZCRecordValue recValue = (ZCRecordValue) MobileUtil.getUserObject("VIDEO_FIELD_RECORD_VALUE_OBJ");
		if (recValue == null || data == null || data.getData() == null) {
			return;
		}
		String name = System.currentTimeMillis() + "_" + getDisplayName(data.getData());
		// Target is the video download location under external storage; the field is set only when
		// the copy finishes.
		File target = new File(Environment.getExternalStorageDirectory(), MobileUtil.getVideoFieldDownloadLocation(getActivity()) + name);
		VideoCompression compression = new VideoCompression(recValue, data.getData(), target);
		// Queued before it starts, so isVideoCompressionRunning and stopVideoCompressions see it
		// at once.
		videoQueue.add(compression);
		compression.start();
	}

	private void setChosenText(int editTextId, boolean isCountry) {
		ZCRecordValue recValue = (ZCRecordValue) MobileUtil.getUserObject("choiceValue");
		// Null when the user object is missing or its field has no layout on this screen.
		ZCFieldlLayoutAndroid layout = recValue == null ? null : getFieldLayout(recValue.getField());
		if (layout == null) {
			return;
		}
		EditText editText = (EditText) layout.findViewById(editTextId);
		if (editText != null) {
			// The picker already wrote the country or prefix into the record value, so only the
			// edit box is updated.
			editText.setText(isCountry ? recValue.getCountryValue() : recValue.getPrefixValue());
		}
		checkAndCallOnUserInput(recValue.getField());
	}

	private void setChosenDialCode() {
		ZCRecordValue recValue = (ZCRecordValue) MobileUtil.getUserObject("choiceValue");
		ZCFieldlLayoutAndroid layout = recValue == null ? null : getFieldLayout(recValue.getField());
		if (layout == null || recValue.getselectedRegionCode() == null) {
			return;
		}
		EditText dialCode = (EditText) layout.findViewById(R.id.fieldValueEditTextDialCode);
		EditText number = (EditText) layout.findViewById(R.id.fieldValueEditTextPhoneNumber);
		String regionCode = recValue.getselectedRegionCode();
		// The dial code is "+" followed by what MobileUtil returns for the region; the number box
		// gets a sample number as hint.
		String dial = "+" + MobileUtil.getDialCodeFormRegion(regionCode);
		dialCode.setText(dial);
		number.setHint(MobileUtil.getSamplePhoneNumber(regionCode, dial));
		checkAndCallOnUserInput(recValue.getField());
	}

	/**
	 * Puts the first phone number of the picked contact into the phone field. A number written
	 * without "+" keeps the dial code the field shows.
	 */
	private void setContactNumber(Intent data) {
		ZCRecordValue recValue = (ZCRecordValue) MobileUtil.getUserObject("choiceValue");
		ZCFieldlLayoutAndroid layout = recValue == null ? null : getFieldLayout(recValue.getField());
		if (layout == null || data == null || data.getData() == null) {
			return;
		}
		String phoneNumber = null;
		// Two queries: the picked contact's id, then the first phone row for that id.
		Cursor contact = getActivity().getContentResolver().query(data.getData(), new String[] { ContactsContract.Contacts._ID }, null, null, null);
		if (contact != null) {
			if (contact.moveToFirst()) {
				String contactId = contact.getString(0);
				Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
				if (phones != null) {
					if (phones.moveToFirst()) {
						phoneNumber = phones.getString(0);
					}
					phones.close();
				}
			}
			contact.close();
		}
		if (phoneNumber == null) {
			Toast.makeText(getActivity(), R.string.form_no_contact_number, Toast.LENGTH_SHORT).show();
			return;
		}
		// Keeps only "+" and digits: "+1 (555) 010-0100" becomes "+15550100100".
		phoneNumber = phoneNumber.replaceAll("[^+0-9]", "");
		EditText dialCode = (EditText) layout.findViewById(R.id.fieldValueEditTextDialCode);
		EditText number = (EditText) layout.findViewById(R.id.fieldValueEditTextPhoneNumber);
		// With "+", the region and dial code come from the number; "+15550100100" with dial "+1"
		// leaves "5550100100". If the dial prefix does not match, only the "+" is dropped.
		if (phoneNumber.startsWith("+")) {
			String regionCode = MobileUtil.getRegionCodeFromNumber(phoneNumber);
			String dial = "+" + MobileUtil.getDialCodeFormRegion(regionCode);
			recValue.setselectedRegionCode(regionCode);
			dialCode.setText(dial);
			number.setText(phoneNumber.startsWith(dial) ? phoneNumber.substring(dial.length()) : phoneNumber.substring(1));
		} else {
			number.setText(phoneNumber);
		}
		// The value is built from what the two boxes show now.
		recValue.setValue(dialCode.getText().toString() + number.getText().toString());
		checkAndCallOnUserInput(recValue.getField());
	}

	/**
	 * AutoCompletePlacesActivity returns the chosen place as JSON ("places"); its parts fill the
	 * address field.
	 */
	private void setPlace(Intent data) {
		ZCRecordValue recValue = (ZCRecordValue) MobileUtil.getUserObject("choiceValue");
		if (recValue == null || data == null || data.getStringExtra("places") == null) {
			return;
		}
		try {
			// optString gives "" for missing keys, so a part absent from the place clears the old
			// value.
			JSONObject place = new JSONObject(data.getStringExtra("places"));
			recValue.setAddressLine1Value(place.optString("addressLine1"));
			recValue.setAddressLine2Value(place.optString("addressLine2"));
			recValue.setDistrictCityValue(place.optString("districtCity"));
			recValue.setStateProvinceValue(place.optString("stateProvince"));
			recValue.setPostalCodeValue(place.optString("postalCode"));
			recValue.setCountryValue(place.optString("country"));
		} catch (JSONException e) {
			Toast.makeText(getActivity(), R.string.form_file_not_read, Toast.LENGTH_SHORT).show();
			return;
		}
		rebuildField(recValue.getField());
		checkAndCallOnUserInput(recValue.getField());
	}

	private String getDisplayName(Uri uri) {
		String name = null;
		// Uses the provider's display name, then the last path segment, then "file"; "/" is
		// replaced so "a/b.txt" becomes "a_b.txt" and cannot add folders.
		Cursor cursor = getActivity().getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		if (name == null) {
			name = uri.getLastPathSegment();
		}
		return name == null ? "file" : name.replace('/', '_');
	}

	private boolean copyToFile(Uri uri, File target) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getActivity().getContentResolver().openInputStream(uri);
			if (in == null) {
				return false;
			}
			// Folders are created first. Null streams and IOExceptions give false, and closing
			// errors after that are only logged.
			target.getParentFile().mkdirs();
			out = new FileOutputStream(target);
			MobileUtil.copyStream(in, out);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// One denied permission is enough for the toast; the loop stops there.
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(getActivity(), R.string.form_permission_needed, Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

	/**
	 * Runs the field's on-user-input script when it has one and the network is there; scripts of
	 * several fields run one after another. Without a script nothing waits, so a tapped button
	 * goes ahead.
	 */
	@Override
	public void checkAndCallOnUserInput(ZCField zcField) {
		// True while the last task exists and has not finished.
		boolean isTaskRunning = formTask != null && formTask.getStatus() != android.os.AsyncTask.Status.FINISHED;
		// Skipped when there is no script, no network, rules are running, or a task other than a
		// script is running. Clearing the flag only when nothing is queued keeps a running queue
		// marked as running.
		if (zcField == null || zcForm == null || rulesRunning || !zcField.isOnUserInputExists()
				|| !MobileUtil.isNetworkAvailable(getContext()) || (isTaskRunning && state != ON_USER_INPUT)) {
			if (currentOnUserInputFields.isEmpty()) {
				onUserInputRunning = false;
			}
			return;
		}
		// Values are copied first, so the script sees what the views show.
		setFieldValues();
		// A field already waiting is not queued twice.
		if (!currentOnUserInputFields.contains(zcField)) {
			currentOnUserInputFields.add(zcField);
		}
		onUserInputRunning = true;
		// While a script task runs, the field only waits; onPostExecute starts it when that task
		// ends.
		if (!isTaskRunning) {
			runNextOnUserInput();
		}
	}

	private void runNextOnUserInput() {
		// The head of the queue runs; it stays in the list until onPostExecute removes it.
		onUserInputField = currentOnUserInputFields.get(0);
		// A failing script shows its message in the message layout, not the reload page over the
		// form.
		setReloadPageId(R.id.relativelayoutformessagedisplay);
		startTask(ON_USER_INPUT);
	}

	public void resetCurrentOnUserInputFields() {
		// Drops waiting scripts and any deferred button click together.
		currentOnUserInputFields.clear();
		onUserInputRunning = false;
		buttonClickDone = false;
	}

	public void setReloadPageIdAfterOnUserInput() {
		// Puts back the default reload page that runNextOnUserInput replaced.
		setReloadPageId(R.id.networkerrorlayout);
	}

	@Override
	public void setTempChoices(List<ZCChoice> choices) {
		// Copied, so later changes to the caller's list do not change what is restored on cancel.
		tempChoices = new ArrayList<ZCChoice>(choices);
	}

	public void setValuesforOpenUrl(boolean isOpenUrlContainsPage, String openurl, String queryString, String compLinkName,
			String appLinkName, String appOwnerName, boolean showCrouton, int openUrlOtherAppRequestCode,
			String openUrlOtherAppWindowType, boolean isOpenRecSummary) {
		this.isOpenUrlContainsPage = isOpenUrlContainsPage;
		setState(openurl);
		this.openUrlQueryString = queryString;
		this.openUrlCompLinkName = compLinkName;
		this.openUrlAppLinkName = appLinkName;
		this.openUrlAppOwner = appOwnerName;
		setShowCrouton(showCrouton);
		this.openUrlOtherAppRequestCode = openUrlOtherAppRequestCode;
		this.openUrlOtherAppWindowType = openUrlOtherAppWindowType;
		this.isOpenRecSummary = isOpenRecSummary;
		// Not started through startTask, so the OPEN_URL state set by setState above stays in
		// force.
		formTask = new ZCAsyncTask(this);
		formTask.execute();
	}

	/**
	 * Only "LINK_NAME_ERROR" and "OPENURL" change the state. ZCAsyncTask runs an activity's task
	 * again after a link-name error but not a fragment's, so a link-name error starts the look-up
	 * of the component here.
	 */
	public void setState(String state) {
		// A link-name error starts its task at once; OPENURL only sets the state, which
		// setValuesforOpenUrl then runs.
		if (state.equals("LINK_NAME_ERROR")) {
			startTask(LINK_NAME_ERROR);
		}
		if (state.equals("OPENURL")) {
			this.state = OPEN_URL;
		}
	}

	public void keyboard() {
		// Without a focused view there is no window token, so nothing is hidden.
		if (getActivity() != null && getActivity().getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}

	public void requestFocusToParent() {
		fieldsContainer.requestFocus();
	}

	private void stopVideoCompressions() {
		// Each copy is marked stopped before the list is emptied; when it finishes, its file is
		// deleted.
		for (int i = 0; i < videoQueue.size(); i++) {
			videoQueue.get(i).stopCompression();
		}
		videoQueue.clear();
	}

	public View getFragmentView() {
		return fragmentView;
	}

	public View getExtraView() {
		return extraView;
	}

	public boolean isBackButtonPressed() {
		return backButtonPressed;
	}

	public void setBackButtonPressed(boolean backButtonPressed) {
		this.backButtonPressed = backButtonPressed;
	}

	public boolean isbuttonClickDone() {
		return buttonClickDone;
	}

	public void setButtonClickDone(boolean buttonClickDone) {
		this.buttonClickDone = buttonClickDone;
	}

	public boolean isOnUserInputRunning() {
		return onUserInputRunning;
	}

	public void setOnUserInputRunning(boolean onUserInputRunning) {
		this.onUserInputRunning = onUserInputRunning;
	}

	public boolean isRemoveLayoutDone() {
		return removeLayoutDone;
	}

	public boolean isRulesRunning() {
		return rulesRunning;
	}

	public void setRulesRunning(boolean rulesRunning) {
		this.rulesRunning = rulesRunning;
	}

	public void setZCButton(ZCButton zcButton) {
		this.zcButton = zcButton;
	}

	public void setIsSubmitting(boolean isSubmitting) {
		this.isSubmitting = isSubmitting;
	}

	public boolean isVideoCompressionRunning() {
		// True until every queued copy has reached finished.
		return !videoQueue.isEmpty();
	}

	public List<VideoCompression> getVideoQueue() {
		return videoQueue;
	}

	public HashMap<String, Bitmap> getBitMapHashMap() {
		return bitMapHashMap;
	}

	@Override
	public Context getContext() {
		// The host activity; null once the fragment is detached.
		return getActivity();
	}

	@Override
	public boolean getShowCrouton() {
		return showCrouton;
	}

	@Override
	public void setShowCrouton(boolean showCrouton) {
		this.showCrouton = showCrouton;
	}

	@Override
	public int getReloadPageId() {
		return reloadPageId;
	}

	@Override
	public void setReloadPageId(int reloadPageId) {
		this.reloadPageId = reloadPageId;
	}

	@Override
	public int getProgressBarId() {
		return progressBarId;
	}

	@Override
	public void setProgressBarId(int progressBarId) {
		this.progressBarId = progressBarId;
	}

	/**
	 * Brings a picked or recorded video into the app's video folder on a worker thread and then
	 * sets it on the field. Re-encoding needs a codec this host lacks, so the video is kept as it
	 * was recorded. stopCompression drops the copy.
	 */
	public class VideoCompression {

		/**
		 * The field's record value, the picked video and the file the copy writes to.
		 */
		private final ZCRecordValue recValue;
		private final Uri source;
		private final File target;
		/**
		 * Written by stopCompression and read in finished.
		 */
		private volatile boolean isStopped = false;
		private Thread thread;

		VideoCompression(ZCRecordValue recValue, Uri source, File target) {
			this.recValue = recValue;
			this.source = source;
			this.target = target;
		}

		public String getFieldLinkName() {
			return recValue.getField().getFieldName();
		}

		void start() {
			// Bound to the main looper, so finished runs on the UI thread, where videoQueue and
			// the views are touched.
			final Handler handler = new Handler(Looper.getMainLooper());
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The copy runs off the main thread; only its outcome is posted back.
					final boolean isCopied = copyToFile(source, target);
					handler.post(new Runnable() {
						@Override
						public void run() {
							finished(isCopied);
						}
					});
				}
			});
			thread.start();
		}

		private void finished(boolean isCopied) {
			// Leaves the queue first, so isVideoCompressionRunning is already false for a last
			// copy while its result is set.
			videoQueue.remove(this);
			// A stopped or failed copy deletes its target; only a failure, not a stop, shows a
			// toast.
			if (isStopped || !isCopied) {
				target.delete();
				if (!isStopped && getActivity() != null) {
					Toast.makeText(getActivity(), R.string.form_file_not_read, Toast.LENGTH_SHORT).show();
				}
				return;
			}
			recValue.setFilePath(target.getAbsolutePath());
			recValue.setFileName(target.getName());
			// Unlike a file upload, a video's value is the full path of the copy.
			recValue.setValue(target.getAbsolutePath());
			recValue.setFileUploaded(true);
			// The field is rebuilt and its script queued only while the fragment is still
			// attached.
			if (getActivity() != null) {
				rebuildField(recValue.getField());
				checkAndCallOnUserInput(recValue.getField());
			}
		}

		public void stopCompression() {
			isStopped = true;
			if (thread != null) {
				thread.interrupt();
			}
		}
	}
}
