package com.zoho.creator.jframework;

/**
 * How a field takes input on the device: scanned codes, camera options, a timer.
 */
public class ZCUserInput {

	private boolean isBarCode = false;
	private boolean isQRCode = false;
	private boolean isManualEntryDisabled = false;
	private int defaultCamera = 0;
	private boolean isCameraSwitchAllowed = true;
	private boolean isImageFromGalleryAllowed = true;
	private boolean isTimerEnabled = false;
	private boolean isShowOnLoad = false;

	ZCUserInput() {
	}

	public boolean isBarCode() {
		return isBarCode;
	}

	void setBarCode(boolean isBarCode) {
		this.isBarCode = isBarCode;
	}

	public boolean isQRCode() {
		return isQRCode;
	}

	void setQRCode(boolean isQRCode) {
		this.isQRCode = isQRCode;
	}

	public boolean isManualEntryDisabled() {
		return isManualEntryDisabled;
	}

	void setManualEntryDisabled(boolean isManualEntryDisabled) {
		this.isManualEntryDisabled = isManualEntryDisabled;
	}

	public int getDefaultCamera() {
		return defaultCamera;
	}

	void setDefaultCamera(int defaultCamera) {
		this.defaultCamera = defaultCamera;
	}

	public boolean isCameraSwitchAllowed() {
		return isCameraSwitchAllowed;
	}

	void setCameraSwitchAllowed(boolean isCameraSwitchAllowed) {
		this.isCameraSwitchAllowed = isCameraSwitchAllowed;
	}

	public boolean isImageFromGalleryAllowed() {
		return isImageFromGalleryAllowed;
	}

	void setImageFromGalleryAllowed(boolean isImageFromGalleryAllowed) {
		this.isImageFromGalleryAllowed = isImageFromGalleryAllowed;
	}

	public boolean isTimerEnabled() {
		return isTimerEnabled;
	}

	void setTimerEnabled(boolean isTimerEnabled) {
		this.isTimerEnabled = isTimerEnabled;
	}

	public boolean isShowOnLoad() {
		return isShowOnLoad;
	}

	void setShowOnLoad(boolean isShowOnLoad) {
		this.isShowOnLoad = isShowOnLoad;
	}
}
