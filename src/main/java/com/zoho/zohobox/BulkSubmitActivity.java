/*
 * Shows the current form's records saved for bulk submission in two groups, unsynced and failed,
 * and lets the user open one in FormActivity, swipe it away, or submit them all. The `state` field
 * decides what the shared ZCAsyncTask does: with LOAD_ALL_ENTRIES, doInBackground reloads and
 * splits the records and onPostExecute rebuilds the list; with SYNC_ENTRIES, it pushes the offline
 * actions and then shows a result dialog that switches back to loading. Each flow sets `state`
 * before it creates and runs a new task. Reloads after an edit or a sync, and each deletion, call
 * setResult(RESULT_OK) for the calling screen. Back is ignored while a bulk submission is running.
 */
package com.zoho.zohobox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCForm;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

/**
 * Acts as the ZCTaskInvoker of its own ZCAsyncTask, so the task's background and post-execute work
 * is the two methods below.
 */
public class BulkSubmitActivity extends ActionBarActivity implements ZCTaskInvoker {

	/**
	 * Built only in onPostExecute when records exist, so it stays null on an empty form; deletion
	 * and configuration changes check for that.
	 */
	private BaseAdapter bulkListAdapter;
	private static final int LOAD_ALL_ENTRIES = 300;
	private static final int SYNC_ENTRIES = 301;
	private static final int DELETE_BULK_ENTRY = 320;
	private static final int BULK_ENTRIES_EDIT = 311;
	/**
	 * Read by both doInBackground and onPostExecute, so it must be set before a new ZCAsyncTask is
	 * created, as each caller here does.
	 */
	private int state = LOAD_ALL_ENTRIES;
	private LinearLayout noBulkSubmitEntriesLayout = null;
	private ZCAsyncTask zcAsyncTask = null;
	private int progressBarID = 0;
	private ZCForm currentForm = null;
	private ZCView currentView = null;
	/**
	 * Filled from zcRecords by getSyncStatus(): false goes here and true goes to
	 * failedBulkEntries. A load replaces both lists, and a delete removes from them in place.
	 */
	private List<ZCRecord> unSyncedBulkEntries = new ArrayList<ZCRecord>();
	private List<ZCRecord> failedBulkEntries = new ArrayList<ZCRecord>();
	/**
	 * Filled when Submit is tapped, from the offline table for this form; SYNC_ENTRIES only sends
	 * it when it is non-empty.
	 */
	private HashMap<Integer, HashMap<String,String>> bulkSubmissionsDetailMap = new HashMap<Integer, HashMap<String,String>>();
	private List<ZCRecord> zcRecords = new ArrayList<ZCRecord>();
	private PinnedHeaderListView bulkEntryListview = null;
	/**
	 * Font scale at creation, compared in onConfigurationChanged to decide whether the list must
	 * be rebuilt.
	 */
	private float activityFontScale = 0.0f;
	private RelativeLayout submitButton = null;
	/**
	 * Kept in a field because the delayed delete runnable reads it after the slide-out animation
	 * ends.
	 */
	private ZCRecord entryToDelete = null;

	boolean mSwiping = false;
	boolean mItemPressed = false;
	/**
	 * Status string passed with the record id to the offline-table deletes: "3" for a failed
	 * entry, "2" for an unsynced one.
	 */
	private String syncStatus = "2";
	final HashMap<Integer, Integer> mItemIdTopMap = new HashMap<Integer, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
		// Theme is applied before super.onCreate and setContentView so the inflated views pick it
		// up.
		MobileUtil.setTheme(zcApp.getThemeColor(), BulkSubmitActivity.this);
		super.onCreate(savedInstanceState);
		// Falls back to 1 when the system font scale setting is absent.
		activityFontScale = android.provider.Settings.System.getFloat(getContentResolver(), android.provider.Settings.System.FONT_SCALE, 1);
		setContentView(R.layout.activity_bulk_submit);
		this.setProgressBarId(R.id.relativelayout_progressbar);
		noBulkSubmitEntriesLayout = (LinearLayout) findViewById(R.id.no_bulk_submit_entries);

		Toolbar bulkSubmitTitle = (Toolbar) findViewById(R.id.bulk_submit_toolbar);
		bulkSubmitTitle.setTitle("");
		setSupportActionBar(bulkSubmitTitle);
		MobileUtil.setTitleBarFromTheme(BulkSubmitActivity.this, bulkSubmitTitle,
				3, "");

		setListenerForToolbarButtons(bulkSubmitTitle);
		ProximaNovaTextView titleTextView = (ProximaNovaTextView) findViewById(R.id.actionBarTitle);
		titleTextView.setTextStyle(ProximaNovaTextStyle.SEMI_BOLD);
		titleTextView.setText(getResources().getString(R.string.bulk_submission));
		// Set for the life of this screen and cleared again in onBackPressed.
		MobileUtil.setFromBulkSubmissionListView(true);
		currentForm = ZOHOCreator.getCurrentForm();

		bulkEntryListview = (PinnedHeaderListView) findViewById(R.id.bulk_submit_entries_listview);

		// First run uses the initial state LOAD_ALL_ENTRIES.
		zcAsyncTask = new ZCAsyncTask(this);
		zcAsyncTask.execute();
	}

	@Override
	public void doInBackground() throws ZCException,
			CloneNotSupportedException {

		if (state == LOAD_ALL_ENTRIES) {
			List<ZCRecord> loadedFailedEntries = new ArrayList<ZCRecord>();
			List<ZCRecord> loadedUnSyncedEntries = new ArrayList<ZCRecord>();
			zcRecords.clear();
			// The clear above only empties the old list; the field is then replaced by the list
			// the framework returns.
			zcRecords = ZOHOCreator.loadBulkSubmissionRecords(currentForm, false);

			// Walks backwards, so each group is in reverse load order: loaded [A, B, C], all
			// unsynced, gives unSyncedBulkEntries [C, B, A].
			for (int i = zcRecords.size() - 1; i >= 0; i--) {
				if (zcRecords.get(i).getSyncStatus()) {
					loadedFailedEntries.add(zcRecords.get(i));
				}
				else {
					loadedUnSyncedEntries.add(zcRecords.get(i));
				}
			}
			// The lists are swapped in only after the loop ends, so the fields always hold a
			// complete split.
			failedBulkEntries = loadedFailedEntries;
			unSyncedBulkEntries = loadedUnSyncedEntries;
		}
		else if (state == SYNC_ENTRIES) {
			if (bulkSubmissionsDetailMap != null && bulkSubmissionsDetailMap.size() > 0) {
				MobileUtil.updateOfflinePerformedActions(false, true, bulkSubmissionsDetailMap, BulkSubmitActivity.this);
			}
		}
	}

	@Override
	public void onPostExecute() {
		if (state == LOAD_ALL_ENTRIES) {
				if (bulkEntryListview != null && noBulkSubmitEntriesLayout != null){
					// Submit is shown only when unsynced entries exist; a form with failed entries
					// alone hides it.
					if(unSyncedBulkEntries.size() > 0){
						setToolbarDoneLayoutEnabled(true);
					}else{
						setToolbarDoneLayoutEnabled(false);
					}
					if (zcRecords.size() > 0) {
						bulkListAdapter = new BulkSubmissionListAdapter(BulkSubmitActivity.this, unSyncedBulkEntries,
								failedBulkEntries);
						bulkEntryListview.setAdapter(bulkListAdapter);
						noBulkSubmitEntriesLayout.setVisibility(View.GONE);
						bulkEntryListview.setVisibility(View.VISIBLE);
						bulkEntryListview.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
							
							@Override
		                    public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
								// Positions are per section, so the record is fetched with both
								// section and position.
								ZCRecord zcRecord = (ZCRecord) ((BulkSubmissionListAdapter)bulkListAdapter).getItem(section, position);
								Intent intent = new Intent(BulkSubmitActivity.this, FormActivity.class);
								intent.putExtra("recordposition", position);
								intent.putExtra("BULK_SUBMISSION", true);
								intent.putExtra("BULK_SUBMISSION_RECORD_EDIT", true);
								intent.putExtra("RECORDSTATUS", zcRecord.getSyncStatus());
								intent.putExtra("ZC_FORM_TYPE", getIntent().getIntExtra("ZC_FORM_TYPE", 1));
								// Both branches hand the record to FormActivity through the
								// "BULKSUBMITENTRY" user object; only unsynced entries also get
								// the component link and record id.
								if (zcRecord.getSyncStatus()) {
									intent.putExtra("ISFAILEDENTRY", true);
									MobileUtil.setUserObject("BULKSUBMITENTRY",(ZCRecord) zcRecord);
								}
								else {
									intent.putExtra("BULK_SUBMIT_ENTRIES_UNSYNCED", true);
									intent.putExtra("COMPCOMPLETELINK", ZOHOCreator.getCurrentForm().getAppLinkName()
											+ "_" + ZOHOCreator.getCurrentForm().getAppOwner() + "_"
											+ ZOHOCreator.getCurrentForm().getComponentLinkName());
									intent.putExtra("RECORDLINKID", zcRecord.getRecordId());
									MobileUtil.setUserObject("BULKSUBMITENTRY",(ZCRecord) zcRecord);
								}
								// The result comes back in onActivityResult, which reloads the
								// list on RESULT_OK.
								startActivityForResult(intent, BULK_ENTRIES_EDIT);
		                    }
							
							
		                    @Override
		                    public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
		                    }
		                });
		
						bulkEntryListview.setOnRightMenuItemClickListener(new SwipeMenuListView.OnRightMenuItemClickListener() {
							@Override
							public boolean onRightMenuItemClick(int position, SwipeMenu menu, int index, View listViewItemView) {
								// Only the right-menu item at index 1 deletes; the left menu
								// deletes on any item.
								if(index == 1){
									// The group position map holds "section#split#position"
									// strings, so "1#split#0" yields section 1 and position 0.
									String[] positionSplit = MobileUtil.getBulkEntriesGroupPositionMap().get(position).split("#split#");
									int pos = Integer.parseInt(positionSplit[1]);
									int section = Integer.parseInt(positionSplit[0]);
									
									deleteBulkEntryWithAnimation(section, pos, listViewItemView);
								}
								return true;
							}
						});
						
						bulkEntryListview.setOnLeftMenuItemClickListener(new SwipeMenuListView.OnLeftMenuItemClickListener() {
							@Override
							public boolean onLeftMenuItemClick(int position, SwipeMenu menu, int index, View listViewItemView) {
									String[] positionSplit = MobileUtil.getBulkEntriesGroupPositionMap().get(position).split("#split#");
									int pos = Integer.parseInt(positionSplit[1]);
									int section = Integer.parseInt(positionSplit[0]);
									
									deleteBulkEntryWithAnimation(section, pos, listViewItemView);
								return true;
							}
						});
					}
					else {
						noBulkSubmitEntriesLayout.setVisibility(View.VISIBLE);
						bulkEntryListview.setVisibility(View.GONE);
					}
				}
		}
		else if (state == SYNC_ENTRIES) {
			// Success message by default; a failed count of 1 uses the single-entry string, and a
			// count of 3 gives "3 " followed by the failed-entries string.
			String alertMsg = currentForm.getSuccessMessage();
			if (MobileUtil.failedBulkEntriesCount > 0) {
				if(MobileUtil.failedBulkEntriesCount == 1){
					alertMsg = getResources().getString(R.string.one_failed_entry);
					}else{
						alertMsg =MobileUtil.failedBulkEntriesCount+" "+ getResources().getString(R.string.failed_entries);
					}
				
			}
			final AlertDialog dialog = MobileUtil.showAlertDialog(this, alertMsg, "");
			// Not cancelable, so the dialog can only close through its button, which clears the
			// running flag and reloads.
			dialog.setCancelable(false);
			dialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ZOHOCreator.setBulkSubmissionRunning(false);
					state=LOAD_ALL_ENTRIES;
					// Tells the calling screen that entries changed even if every submission
					// failed.
					BulkSubmitActivity.this.setResult(RESULT_OK);
					zcAsyncTask = new ZCAsyncTask(BulkSubmitActivity.this);
					zcAsyncTask.execute();
					dialog.dismiss();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	// Any return from FormActivity clears the running flag, but only RESULT_OK triggers a reload.
	ZOHOCreator.setBulkSubmissionRunning(false);
	if(resultCode == RESULT_OK){
		state = LOAD_ALL_ENTRIES;
		setResult(RESULT_OK);
		 zcAsyncTask = new ZCAsyncTask(this);
		 zcAsyncTask.execute();
	}
		
	}

	@Override
	public Context getContext() {
		return BulkSubmitActivity.this;
	}

	@Override
	public void setProgressBarId(int progressBarId) {
		progressBarID = progressBarId;
	}

	@Override
	public int getProgressBarId() {
		return progressBarID;
	}

	/**
	 * Reload page and crouton are not used here: the setters ignore their input, and the getters
	 * return 0 and false.
	 */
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
	@Override
	public void onBackPressed() {
		// While a submission runs, both the system back key and the toolbar cancel button do
		// nothing.
		if(!ZOHOCreator.isBulkSubmissionRunning()){
			MobileUtil.setFromBulkSubmissionListView(false);
			super.onBackPressed();
		}
	}
	private void setListenerForToolbarButtons(Toolbar mToolbar) {
		if (mToolbar != null) {
			// CANCEL BUTTON
			RelativeLayout cancelLayout = (RelativeLayout) mToolbar.findViewById(R.id.backCancelActionLayout);
			cancelLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();

				}
			});

			// DONE BUTTON
			submitButton = (RelativeLayout) mToolbar.findViewById(R.id.doneActionLayout);
			ProximaNovaTextView submitActionTextView = (ProximaNovaTextView) mToolbar.findViewById(R.id.doneActionTextView);
			MobileUtil.setTextAllCaps(submitActionTextView, getResources().getString(R.string.Submit), MobileUtil.isToolbarButtonTextCaps());
			submitButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (MobileUtil.isNetworkAvailable(BulkSubmitActivity.this)) {
						// The detail map is rebuilt from the offline table on each tap; if it is
						// empty, no dialog is shown and nothing is submitted.
						bulkSubmissionsDetailMap = new RecordsDBHelper(getApplicationContext())
								.getBulkSubmitCompFromOfflineTable(false, currentForm.getAppLinkName(), currentForm
										.getAppOwner(), currentForm.getComponentLinkName());
						if (bulkSubmissionsDetailMap != null && bulkSubmissionsDetailMap.size() > 0) {
							final AlertDialog dialog = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(BulkSubmitActivity.this, "", getResources()
									.getString(R.string.bulk_submit_confirmation_msg), getResources().getString(
									R.string.ok));
							dialog.findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											MobileUtil.setLoaderType(999);
											MobileUtil.setLoaderText(getResources().getString(R.string.submitting));
											// The running flag is set before the task starts, so
											// back stays blocked until the result dialog is
											// dismissed.
											ZOHOCreator.setBulkSubmissionRunning(true);
											state = SYNC_ENTRIES;
											zcAsyncTask = new ZCAsyncTask(BulkSubmitActivity.this);
											zcAsyncTask.execute();
											dialog.dismiss();
										}
									});
						}
					}
					 else {
						MobileUtil.showAlertDialog(BulkSubmitActivity.this,
								getResources().getString(R.string.nonetwork_in_zohocreator), "");
					}
				}
			});
		}
	}
	/**
	 * Hides the Submit button rather than disabling it, and does nothing if the toolbar was never
	 * set up.
	 */
	private void setToolbarDoneLayoutEnabled(boolean isEnabled) {
		if (submitButton != null){
			if(isEnabled){
				submitButton.setVisibility(View.VISIBLE);
			}else{
				submitButton.setVisibility(View.GONE);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Replays a configuration change when the app's configuration no longer matches the
		// system's.
		if (MobileUtil.isAppConfigurationDifferentFromSystem(this)) {
			onConfigurationChanged(Resources.getSystem().getConfiguration());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		float currentFontScale = android.provider.Settings.System.getFloat(getContentResolver(),
				android.provider.Settings.System.FONT_SCALE, 1);
		// Only a font scale change resets the adapter, so the rows are inflated again with the new
		// display metrics.
		if (currentFontScale != activityFontScale) {
			activityFontScale = currentFontScale;
			MobileUtil.changeDisplayMetricsForConfiguration(this, getResources().getConfiguration());
			if (bulkEntryListview != null && bulkListAdapter != null){
				bulkEntryListview.setAdapter(bulkListAdapter);
			}
		}

	}
	/**
	 * Removes the record from its in-memory list at once, plays a 600 ms slide-out on the row, and
	 * then updates the adapter and deletes the record from both offline tables.
	 */
	private void deleteBulkEntryWithAnimation(int section, int position, View viewToRemove){
		if (bulkListAdapter != null) {
			entryToDelete = (ZCRecord) ((BulkSubmissionListAdapter)bulkListAdapter).getItem(section, position);
			if (entryToDelete != null) {
				if(entryToDelete.getSyncStatus()){
					syncStatus = "3";
					// The in-section position is used directly as the index into the list that
					// matches the record's status.
					failedBulkEntries.remove(position);
				}
				else{
					syncStatus = "2";
					unSyncedBulkEntries.remove(position);
				}
				
				// The list stays disabled until the delayed runnable finishes, so no second swipe
				// can start while a deletion is pending.
				bulkEntryListview.setEnabled(false);
				final Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out);
				anim.setDuration(600);
				viewToRemove.startAnimation(anim);
				// Delayed by the animation's duration, so the row leaves the adapter only after it
				// has slid out.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						((BulkSubmissionListAdapter) bulkListAdapter).removeEntry(unSyncedBulkEntries, failedBulkEntries, (BulkSubmissionListSwipeMenuAdapter) bulkEntryListview.getAdapter());
							ZCRecordsDBHelper dbHelper = ZOHOCreator.getRecordDBHelper();
							// Deletes from the form's own table "zc_<app>_<owner>_<component>" and
							// from "offline_action", using the same record id and status.
							dbHelper.deleteValueFromOfflineSubmissionsTable("zc_"
									+ currentForm.getAppLinkName() + "_"
									+ currentForm.getAppOwner() + "_"
									+ currentForm.getComponentLinkName(), ""+entryToDelete.getRecordId(),syncStatus);
							dbHelper.deleteValueFromOfflineSubmissionsTable("offline_action",""+entryToDelete.getRecordId(),syncStatus);
							BulkSubmitActivity.this.setResult(RESULT_OK);
							setToolbarDoneLayoutEnabled(unSyncedBulkEntries.size() > 0);
							// Once both groups are empty, the placeholder replaces the list and
							// Submit is hidden.
							if(unSyncedBulkEntries.size() < 1 && failedBulkEntries.size() < 1){
								noBulkSubmitEntriesLayout.setVisibility(View.VISIBLE);
								bulkEntryListview.setVisibility(View.GONE);
								setToolbarDoneLayoutEnabled(false);
							}

						anim.cancel();
						bulkEntryListview.setEnabled(true);

					}
				}, anim.getDuration());
			}
		}
	}
}
