package com.zoho.zohobox;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZCTab;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the record summary pager: the record's fields as label/value rows of a table.
 * Audio, video and file fields get MobileUtil's views; image and signature fields are downloaded
 * by MCImageDownloaderTask (or taken from the SummaryFragment's memory cache). The page view is
 * tagged with its record so SummaryFragment can find it, and its table is handed to printing when
 * the summary was opened for a bulk print of this record. A subform value with a report over its
 * form opens the record's rows in a summary of their own.
 */
public class RecordsSummaryFragment extends Fragment {

	/**
	 * Image downloads of every page; cancelAllImageFillingTask stops them before a form opens.
	 */
	private static final List<MCImageDownloaderTask> allImageTasks = new ArrayList<MCImageDownloaderTask>();

	private ZCRecord zcRecord;
	private int pageIndex;
	private List<ZCTab> zcTabs;
	private ZohoMarkUpBuilder markUpBuilder;
	private List<MCImageDownloaderTask> imageTasks = new ArrayList<MCImageDownloaderTask>();

	public RecordsSummaryFragment() {
	}

	/**
	 * pageIndex is 1-based.
	 */
	public RecordsSummaryFragment(ZCRecord zcRecord, int pageIndex, List<ZCTab> zcTabs, ZohoMarkUpBuilder markUpBuilder) {
		this.zcRecord = zcRecord;
		this.pageIndex = pageIndex;
		this.zcTabs = zcTabs;
		this.markUpBuilder = markUpBuilder;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View pageView = inflater.inflate(R.layout.fragment_records_summary, container, false);
		if (zcRecord == null) {
			return pageView;
		}
		pageView.setTag(zcRecord);
		TableLayout table = (TableLayout) pageView.findViewById(R.id.tablelayout);
		float scale = getResources().getDisplayMetrics().density;
		int padding = (int) (8 * scale);
		List<ZCRecordValue> values = zcRecord.getValues();
		for (int i = 0; values != null && i < values.size(); i++) {
			ZCRecordValue recordValue = values.get(i);
			if (recordValue.getField() != null && recordValue.getField().isHidden()) {
				continue;
			}
			TableRow row = new TableRow(getActivity());
			TextView label = new TextView(getActivity());
			label.setText(recordValue.getField() != null ? recordValue.getField().getDisplayName() : "");
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			label.setPadding(padding, padding, padding, padding);
			row.addView(label);
			row.addView(getValueView(recordValue, padding));
			table.addView(row);
		}
		if (getActivity().getIntent().getBooleanExtra("fromBulkPrint", false) && getActivity().getIntent().getIntExtra("POSITION", -1) == pageIndex - 1) {
			MobileUtil.getRecordSummaryTableLayoutList().add(table);
		}
		return pageView;
	}

	private View getValueView(ZCRecordValue recordValue, int padding) {
		View valueView;
		FieldType type = recordValue.getField() != null ? recordValue.getField().getType() : null;
		String displayValue = MobileUtil.getShownValue(recordValue, getActivity());
		if (type == FieldType.AUDIO) {
			valueView = MobileUtil.getViewForAudioField(getActivity(), recordValue);
		} else if (type == FieldType.VIDEO) {
			valueView = MobileUtil.getViewForVideoField(getActivity(), recordValue, zcRecord);
		} else if (type == FieldType.FILE_UPLOAD) {
			valueView = MobileUtil.getViewForFileUploadField(getActivity(), recordValue);
		} else if (type != null && (FieldType.isPhotoField(type) || type == FieldType.SIGNATURE)) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setAdjustViewBounds(true);
			imageView.setMaxHeight((int) (160 * getResources().getDisplayMetrics().density));
			if (displayValue != null && displayValue.length() > 0) {
				loadBitmap(displayValue, imageView, recordValue);
			} else {
				imageView.setImageResource(R.drawable.imagedrawable);
			}
			valueView = imageView;
		} else {
			TextView textView = new TextView(getActivity());
			textView.setText(Html.fromHtml(displayValue == null ? "" : displayValue));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			if (type == FieldType.SUB_FORM && recordValue.getField().getLinkedViewLinkName().length() > 0) {
				textView.setOnClickListener(getSubformRowsOpener(recordValue.getField()));
			}
			valueView = textView;
		}
		valueView.setPadding(padding, padding, padding, padding);
		return valueView;
	}

	/**
	 * Opens the subform rows of this page's record, read through the report over the subform's
	 * form (SummaryFragment's subform record summary).
	 */
	private View.OnClickListener getSubformRowsOpener(final ZCField subformField) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZCView parentView = ZOHOCreator.getCurrentView();
				ZOHOUser zohoUser = getActivity().getIntent().getParcelableExtra("ZOHOUSER");
				Intent intent = new Intent(getActivity(), RecordsSummaryActivity.class);
				intent.putExtra("ZOHOUSER", zohoUser);
				intent.putExtra("IS_SUBFORM_RECORD_SUMMAR", true);
				intent.putExtra("SUBFORM_REC_ID", zcRecord.getRecordId());
				intent.putExtra("LINKED_VIEW_APP_LINKNAME", parentView.getAppLinkName());
				intent.putExtra("LINKED_VIEW_LINK_NAME", subformField.getLinkedViewLinkName());
				intent.putExtra("LINK_SUB_VIEW_COMPONENT_ID", parentView.getComponentID());
				intent.putExtra("IS_LINKED_SUBFORM", true);
				getActivity().startActivity(intent);
			}
		};
	}

	/**
	 * The image goes in behind a placeholder that carries its task, as MCImageDownloaderTask
	 * expects. A bitmap the summary already holds is handed to the task's result step at once, which
	 * shows it and sets the tap that opens the preview, as after a download; otherwise the download
	 * starts.
	 */
	private void loadBitmap(String imageName, ImageView imageView, ZCRecordValue recordValue) {
		Bitmap cached = null;
		if (getParentFragment() instanceof SummaryFragment) {
			cached = ((SummaryFragment) getParentFragment()).getBitmapFromMemCache(imageName);
		}
		MCImageDownloaderTask task = new MCImageDownloaderTask(imageView, getActivity());
		Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.imagedrawable);
		imageView.setImageDrawable(new MCRecordListAdapter.AsyncDrawable(getResources(), placeholder, task));
		task.setRecordValue(recordValue);
		if (cached != null) {
			task.onPostExecute(cached);
			return;
		}
		imageTasks.add(task);
		synchronized (allImageTasks) {
			allImageTasks.add(task);
		}
		task.execute(imageName);
	}

	/**
	 * Stops this page's image downloads.
	 */
	public void cancelTask() {
		for (int i = 0; i < imageTasks.size(); i++) {
			MCImageDownloaderTask task = imageTasks.get(i);
			if (task.getStatus() != AsyncTask.Status.FINISHED) {
				task.cancel(true);
			}
		}
		synchronized (allImageTasks) {
			allImageTasks.removeAll(imageTasks);
		}
		imageTasks.clear();
	}

	/**
	 * Stops the image downloads of every page.
	 */
	public static void cancelAllImageFillingTask() {
		synchronized (allImageTasks) {
			for (int i = 0; i < allImageTasks.size(); i++) {
				MCImageDownloaderTask task = allImageTasks.get(i);
				if (task.getStatus() != AsyncTask.Status.FINISHED) {
					task.cancel(true);
				}
			}
			allImageTasks.clear();
		}
	}

	@Override
	public void onDestroyView() {
		cancelTask();
		super.onDestroyView();
	}
}
