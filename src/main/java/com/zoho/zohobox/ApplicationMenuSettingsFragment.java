/*
 * Loads and lists one menu of the current application in a background task, then opens the tapped
 * row. A state flag decides what the shared doInBackground/onPostExecute pair does. LOAD builds
 * title/subtitle rows for downloads, notifications or offline forms. OPEN_OFFLINE_ENTRIES loads
 * the chosen form and its offline records and then starts the records summary. Loaded data sits in
 * lists whose indexes match the rows; the offline-form lists are published only in onPostExecute,
 * together with the new adapter.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One menu of the current application, chosen by the POSITION argument:
 * <ul>
 * <li>0 downloads: the reports stored for offline use (view_details), opened as STORED_VIEW;</li>
 * <li>1 notifications: the application's notifications, each opening its record summary;</li>
 * <li>2 offline entries: the forms with entries made offline, each opening those entries, and then the
 * forms with entries the server refused, each opening those (edited and sent again, or deleted).</li>
 * </ul>
 * ZOHOUSER is passed on. When ApplicationMenuSettings was opened from a notification
 * (notification, APP_OWNER, RFIDCONTENT) the notifications menu opens that notification's record
 * first.
 */
public class ApplicationMenuSettingsFragment extends Fragment implements ZCTaskInvoker {

	public static final int DOWNLOADS = 0, NOTIFICATIONS = 1, OFFLINE_ENTRIES = 2;
	/**
	 * Which job the next task runs: LOAD fills the rows, OPEN_OFFLINE_ENTRIES loads one form's
	 * records before opening them.
	 */
	private static final int LOAD = 1, OPEN_OFFLINE_ENTRIES = 2;
	/**
	 * Only REQUEST_CODE_OFFLINE_ENTRIES leads to a reload when its activity returns.
	 */
	private static final int REQUEST_CODE_OFFLINE_ENTRIES = 21, REQUEST_CODE_NOTIFICATION = 22;

	private int position = DOWNLOADS;
	private int state = LOAD;
	private ZOHOUser zohoUser;
	private View fragmentView;
	private ListView listView;
	private TextView emptyTextView;
	private int progressBarId, reloadPageId;
	private boolean isShowCrouton = false;

	/**
	 * Rows as {title, subtitle}, with what each row opens kept at the same index below.
	 */
	private List<String[]> rows = new ArrayList<String[]>();
	private List<HashMap<String, String>> downloads = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> notifications = new ArrayList<HashMap<String, String>>();
	/**
	 * Forms behind the offline-entry rows, with the failed flag at the same index; taps read these
	 * lists.
	 */
	private List<ZCComponent> offlineForms = new ArrayList<ZCComponent>();
	private List<Boolean> offlineFormsFailed = new ArrayList<Boolean>();
	/**
	 * Filled by doInBackground and copied into offlineForms only in onPostExecute, when the
	 * matching adapter is set.
	 */
	private List<ZCComponent> loadedOfflineForms = new ArrayList<ZCComponent>();
	private List<Boolean> loadedOfflineFormsFailed = new ArrayList<Boolean>();
	/**
	 * The form whose entries are being opened and whether they are its failed entries; both are
	 * set before the OPEN_OFFLINE_ENTRIES task starts.
	 */
	private ZCComponent selectedForm;
	private boolean isSelectedFormFailed;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without arguments the fragment shows downloads and has no user to pass on.
		if (getArguments() != null) {
			position = getArguments().getInt("POSITION", DOWNLOADS);
			zohoUser = getArguments().getParcelable("ZOHOUSER");
		}
		fragmentView = inflater.inflate(R.layout.fragment_application_menu_settings, container, false);
		listView = (ListView) fragmentView.findViewById(R.id.app_menu_settings_list);
		emptyTextView = (TextView) fragmentView.findViewById(R.id.app_menu_settings_empty);
		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				openRow(index);
			}
		});
		Intent hostIntent = getActivity().getIntent();
		// Opens the notification's record at once only on first creation, so a rotation doesn't
		// open it again. It also requires the host to have been opened from a notification that
		// carries a record id.
		if (savedInstanceState == null && getActivity() instanceof ApplicationMenuSettings && position == NOTIFICATIONS
				&& hostIntent.getBooleanExtra("notification", false)
				&& hostIntent.getStringExtra("RFIDCONTENT") != null) {
			openNotification(hostIntent.getStringExtra("RFIDCONTENT"), hostIntent.getStringExtra("APP_OWNER"));
		}
		return fragmentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Started once the view is in the activity, so the task shows and hides the same progress bar.
		load();
	}

	private void load() {
		// Forces LOAD so the task rebuilds rows rather than reopening a form.
		state = LOAD;
		new ZCAsyncTask(this).execute();
	}

	@Override
	public void doInBackground() throws ZCException {
		ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
		// Opening entries: the form is made current and loaded, then its offline records are
		// loaded, the failed or the unsynced ones according to the flag.
		if (state == OPEN_OFFLINE_ENTRIES) {
			ZOHOCreator.setCurrentComponent(selectedForm);
			ZOHOCreator.loadSelectedForm(false);
			ZOHOCreator.loadFormOfflinedRecords(ZOHOCreator.getCurrentForm(), isSelectedFormFailed);
			return;
		}
		ZCRecordsDBHelper dbHelper = ZOHOCreator.getRecordDBHelper();
		List<String[]> newRows = new ArrayList<String[]>();
		if (position == NOTIFICATIONS) {
			List<HashMap<String, String>> list = ZOHOCreator.getNotificationList(zcApp.getAppLinkName(), zcApp.getAppOwner());
			// A null list from the framework becomes empty, which shows the empty text.
			notifications = list != null ? list : new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < notifications.size(); i++) {
				newRows.add(new String[] { notifications.get(i).get("MESSAGE"), notifications.get(i).get("TIME") });
			}
		} else if (position == OFFLINE_ENTRIES) {
			List<ZCComponent> newOfflineForms = new ArrayList<ZCComponent>();
			List<Boolean> newOfflineFormsFailed = new ArrayList<Boolean>();
			// Unsynced forms are collected first and failed ones after, so a form with both kinds
			// can appear twice, once with each flag.
			for (boolean isFailedEntries : new boolean[] { false, true }) {
				HashMap<String, List<ZCComponent>> formsMap = dbHelper.getOfflinedComponentList(isFailedEntries, zcApp.getAppOwner(), zcApp.getAppLinkName());
				for (List<ZCComponent> forms : formsMap.values()) {
					for (int i = 0; i < forms.size(); i++) {
						// Forms with zero entries are skipped; the row, form and flag are appended
						// together so their indexes stay aligned.
						int count = forms.get(i).getOfflineEntriesCount();
						if (count > 0) {
							newOfflineForms.add(forms.get(i));
							newOfflineFormsFailed.add(isFailedEntries);
							// Example: 3 unsynced entries use the offline_entries_count format
							// with 3; 1 failed entry gives one_failed_entry; 4 failed entries give
							// "4 " followed by failed_entries.
							newRows.add(new String[] { forms.get(i).getComponentName(), !isFailedEntries ? getString(R.string.offline_entries_count, count)
									: count == 1 ? getString(R.string.one_failed_entry) : count + " " + getString(R.string.failed_entries) });
						}
					}
				}
			}
			loadedOfflineForms = newOfflineForms;
			loadedOfflineFormsFailed = newOfflineFormsFailed;
		} else {
			// Rows follow the order of the map's values, and the downloads list keeps that order,
			// so a tapped index finds the same view.
			downloads = new ArrayList<HashMap<String, String>>(dbHelper.getDownloadedViewDetails("view_details", zcApp.getAppOwner(), zcApp.getAppLinkName()).values());
			for (int i = 0; i < downloads.size(); i++) {
				String status = downloads.get(i).get("STATUS");
				int statusText = R.string.download_in_progress;
				// STATUS "1" means complete and "2" failed; any other value, including none, shows
				// as in progress.
				if ("1".equals(status)) {
					statusText = R.string.download_complete;
				} else if ("2".equals(status)) {
					statusText = R.string.download_failed;
				}
				newRows.add(new String[] { downloads.get(i).get("VIEW_DISP_NAME"), getString(statusText) });
			}
		}
		// The rows are replaced in one assignment after all data has been gathered.
		rows = newRows;
	}

	@Override
	public void onPostExecute() {
		if (state == OPEN_OFFLINE_ENTRIES) {
			// Back to LOAD so the reload after returning builds rows.
			state = LOAD;
			String formName = selectedForm.getComponentName();
			Intent intent = new Intent(getActivity(), RecordsSummaryActivity.class);
			intent.putExtra("OFFLINE_ENTRIES", true);
			// True for unsynced entries, false for failed ones.
			intent.putExtra("IS_OFFLINE_ENTRIES_UNSYNCED", !isSelectedFormFailed);
			intent.putExtra("POSITION", 0);
			// The component is passed as owner, app link name, component link name and display
			// name, joined with _split_.
			intent.putExtra("TOCONSTRUCTCOMP", selectedForm.getAppOwner() + "_split_" + selectedForm.getAppLinkName() + "_split_"
					+ selectedForm.getComponentLinkName() + "_split_" + formName);
			intent.putExtra("ZOHOUSER", zohoUser);
			startActivityForResult(intent, REQUEST_CODE_OFFLINE_ENTRIES);
			return;
		}
		// With no rows the empty text shows instead of the list.
		emptyTextView.setVisibility(rows.size() == 0 ? View.VISIBLE : View.GONE);
		listView.setVisibility(rows.size() == 0 ? View.GONE : View.VISIBLE);
		offlineForms = loadedOfflineForms;
		offlineFormsFailed = loadedOfflineFormsFailed;
		listView.setAdapter(new RowsAdapter(getActivity(), rows));
	}

	private void openRow(int index) {
		if (position == NOTIFICATIONS) {
			// Indexes map straight onto notifications, which doInBackground filled in row order.
			HashMap<String, String> notification = notifications.get(index);
			String owner = notification.get("APP_OWNER");
			// A notification without its own owner falls back to the current application's owner.
			if (owner == null) {
				owner = ZOHOCreator.getCurrentApplication().getAppOwner();
			}
			openNotification(notification.get("RFID"), owner);
		} else if (position == OFFLINE_ENTRIES) {
			selectedForm = offlineForms.get(index);
			isSelectedFormFailed = offlineFormsFailed.get(index);
			state = OPEN_OFFLINE_ENTRIES;
			new ZCAsyncTask(this).execute();
		} else {
			HashMap<String, String> details = downloads.get(index);
			// The stored view is rebuilt as the current component of type view from the details
			// saved with the download; the record list then reads the table named in TABLE_NAME.
			ZOHOCreator.setCurrentComponent(new ZCComponent(details.get("APP_OWNER"), details.get("APP_LINK_NAME"), "view",
					details.get("VIEW_DISP_NAME"), details.get("COMP_LINK_NAME"), 0));
			Intent intent = new Intent(getActivity(), MCRecordListActivity.class);
			intent.putExtra("STORED_VIEW", true);
			intent.putExtra("TABLE_NAME", details.get("TABLE_NAME"));
			intent.putExtra("ZOHOUSER", zohoUser);
			startActivity(intent);
		}
	}

	private void openNotification(String rfid, String appOwner) {
		Intent intent = new Intent(getActivity(), RecordsSummaryActivity.class);
		intent.putExtra("notification", true);
		intent.putExtra("notificationList", true);
		intent.putExtra("RFIDCONTENT", rfid);
		intent.putExtra("APP_OWNER", appOwner);
		intent.putExtra("ZOHOUSER", zohoUser);
		startActivityForResult(intent, REQUEST_CODE_NOTIFICATION);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Entries may have been edited, deleted or sent; the downloads may have finished.
		if (requestCode == REQUEST_CODE_OFFLINE_ENTRIES) {
			load();
		}
	}

	/**
	 * Back leaves the screen hosting this menu.
	 */
	public void onBackPressed() {
		getActivity().finish();
	}

	public View getFragmentView() {
		return fragmentView;
	}

	@Override
	public Context getContext() {
		// Returns the host activity, which is null once the fragment is detached.
		return getActivity();
	}

	@Override
	public boolean getShowCrouton() {
		return isShowCrouton;
	}

	@Override
	public void setShowCrouton(boolean showCrouton) {
		this.isShowCrouton = showCrouton;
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
	 * Title and subtitle rows in the app list's row layout.
	 */
	private static class RowsAdapter extends BaseAdapter {
		private List<String[]> rows;
		private LayoutInflater inflater;

		RowsAdapter(Context context, List<String[]> rows) {
			this.rows = rows;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// Recycled rows are reused, so both texts are set every time to avoid showing
				// stale content.
				v = inflater.inflate(R.layout.list_app_item, null);
			}
			// Titles may hold HTML and are rendered through Html.fromHtml; a null title or
			// subtitle shows as empty.
			String[] row = rows.get(position);
			((ProximaNovaTextView) v.findViewById(R.id.list_item_entry_title_record)).setText(Html.fromHtml(row[0] == null ? "" : row[0]));
			((ProximaNovaTextView) v.findViewById(R.id.list_item_entry_subtitle_record)).setText(row[1] == null ? "" : row[1]);
			return v;
		}
	}
}
