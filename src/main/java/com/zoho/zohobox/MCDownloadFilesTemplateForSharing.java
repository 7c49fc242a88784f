package com.zoho.zohobox;

import android.graphics.Bitmap;

/**
 * One file to prepare before records are shared: the file at localPathToStore (relative to the
 * external storage directory) is downloaded from urlToDownload, or written from contentToStore
 * (text), or from bitmapToStore (a picture already in memory), whichever is given.
 */
public class MCDownloadFilesTemplateForSharing {

	private String urlToDownload;
	private String localPathToStore;
	private String contentToStore;
	private Bitmap bitmapToStore;

	public MCDownloadFilesTemplateForSharing(String urlToDownload, String localPathToStore, String contentToStore, Bitmap bitmapToStore) {
		this.urlToDownload = urlToDownload;
		this.localPathToStore = localPathToStore;
		this.contentToStore = contentToStore;
		this.bitmapToStore = bitmapToStore;
	}

	public String getUrlToDownload() {
		return urlToDownload;
	}

	public String getLocalPathToStore() {
		return localPathToStore;
	}

	public String getContentToStore() {
		return contentToStore;
	}

	public Bitmap getBitmapToStore() {
		return bitmapToStore;
	}
}
