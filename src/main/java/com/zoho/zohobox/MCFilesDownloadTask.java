package com.zoho.zohobox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Prepares the files of a share action in the background (downloads each URL, writes each text
 * content or picture to its local path under the external storage directory), then attaches the
 * files that are ready to the share intent and starts it. The pending list is emptied once the
 * intent is sent, so the next share starts from a clean list.
 */
public class MCFilesDownloadTask extends AsyncTask<Object, Object, Object> {

	private Activity activity;
	private List<MCDownloadFilesTemplateForSharing> filesToStore;
	private Intent sharingIntent = null;
	private int requestCode = -1;
	private boolean addShareContentAsFile = true;
	private ProgressDialog progressDialog = null;

	public MCFilesDownloadTask(Activity activity, List<MCDownloadFilesTemplateForSharing> filesToStore) {
		this.activity = activity;
		this.filesToStore = filesToStore;
	}

	/**
	 * The intent is started with startActivityForResult and this request code; -1 starts it
	 * without a result. When addShareContentAsFile is false the text contents are left out of the
	 * attached files (the intent still carries them as its text).
	 */
	public void setIntentForSharingAction(Intent sharingIntent, int requestCode, boolean addShareContentAsFile) {
		this.sharingIntent = sharingIntent;
		this.requestCode = requestCode;
		this.addShareContentAsFile = addShareContentAsFile;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading), true);
	}

	@Override
	protected Object doInBackground(Object... params) {
		for (int i = 0; i < filesToStore.size(); i++) {
			MCDownloadFilesTemplateForSharing fileToStore = filesToStore.get(i);
			File file = getLocalFile(fileToStore);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			try {
				if (fileToStore.getUrlToDownload() != null) {
					downloadFile(fileToStore.getUrlToDownload(), file);
				} else if (fileToStore.getContentToStore() != null) {
					OutputStream out = new FileOutputStream(file);
					try {
						out.write(fileToStore.getContentToStore().getBytes("UTF-8"));
					} finally {
						out.close();
					}
				} else if (fileToStore.getBitmapToStore() != null) {
					OutputStream out = new FileOutputStream(file);
					try {
						fileToStore.getBitmapToStore().compress(file.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
					} finally {
						out.close();
					}
				}
			} catch (IOException e) {
				// A file that could not be prepared is left out of the share.
				e.printStackTrace();
				file.delete();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (sharingIntent != null) {
			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (int i = 0; i < filesToStore.size(); i++) {
				MCDownloadFilesTemplateForSharing fileToStore = filesToStore.get(i);
				if (fileToStore.getContentToStore() != null && !addShareContentAsFile) {
					continue;
				}
				File file = getLocalFile(fileToStore);
				if (file.exists()) {
					uris.add(Uri.fromFile(file));
				}
			}
			sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			filesToStore.clear();
			try {
				activity.startActivityForResult(sharingIntent, requestCode);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(activity, "There are no share clients installed.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private File getLocalFile(MCDownloadFilesTemplateForSharing fileToStore) {
		return new File(Environment.getExternalStorageDirectory().toString(), fileToStore.getLocalPathToStore());
	}

	private void downloadFile(String urlToDownload, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlToDownload).openConnection();
		try {
			if (conn.getResponseCode() >= 400) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + urlToDownload);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				MobileUtil.copyStream(in, out);
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
