package com.zoho.zohobox;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.List;
import java.util.Locale;

/**
 * A report opened from the section list (or a link, a notification or an open-URL action): the
 * current component's records in a ViewFragment, hosted as MCRecordListActivity does. The section
 * list passes ISFROMSECTION, which makes the report use and refresh its cache table, the same as
 * ISCACHED from the start screen.
 */
public class ViewActivity extends MCRecordListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (!getIntent().hasExtra("ISCACHED") && getIntent().hasExtra("ISFROMSECTION")) {
			getIntent().putExtra("ISCACHED", getIntent().getBooleanExtra("ISFROMSECTION", false));
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Exports records of the current view as a file ("PDF", "XLS" or "CSV", any case) into the
	 * public Downloads folder through the system download manager. selectedRecordIds null exports
	 * every record of the view.
	 */
	public static void downloadFile(String format, Activity activity, List<Long> selectedRecordIds) {
		ZCView zcView = ZOHOCreator.getCurrentView();
		if (zcView == null) {
			return;
		}
		String extension = format.toLowerCase(Locale.ENGLISH);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ZOHOCreator.getExportURL(extension, selectedRecordIds)));
		request.setTitle(zcView.getComponentName() + "." + extension);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, zcView.getComponentLinkName() + "." + extension);
		DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		downloadManager.enqueue(request);
		Toast.makeText(activity, activity.getString(R.string.export_started, zcView.getComponentName() + "." + extension), Toast.LENGTH_SHORT).show();
	}
}
