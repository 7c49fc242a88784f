/*
 * Holds the outcome of a record action: whether it failed, a status, success and error messages, a
 * duration for the actions message, and a URL a custom action may open. Code in the package builds
 * it through the package-private constructor and setters; callers outside the package can only
 * read it.
 */
package com.zoho.creator.jframework;

/**
 * Answer of a record action (delete, duplicate, custom action, switch update).
 */
public class ZCResponse {

	/**
	 * Starts false, so a response that no setter touched reads as no error, with empty messages.
	 */
	private boolean isError = false;
	private String status = "";
	private String successMessage = "";
	private String mainErrorMessage = "";
	private String actionsSuccessMessage = "";
	private int actionsSuccessMessageDuration = 0;
	/**
	 * Stays null until a custom action sets a URL to open.
	 */
	private String openURLValueForCustomAction = null;

	ZCResponse() {
	}

	public boolean isError() {
		return isError;
	}

	void setError(boolean isError) {
		this.isError = isError;
	}

	public String getStatus() {
		return status;
	}

	void setStatus(String status) {
		this.status = status;
	}

	public String getSuccessMessage() {
		return successMessage;
	}

	void setSuccessMessage(String successMessage) {
		this.successMessage = successMessage;
	}

	public String getMainErrorMessage() {
		return mainErrorMessage;
	}

	void setMainErrorMessage(String mainErrorMessage) {
		this.mainErrorMessage = mainErrorMessage;
	}

	public String getActionsSuccessMessage() {
		return actionsSuccessMessage;
	}

	void setActionsSuccessMessage(String actionsSuccessMessage) {
		this.actionsSuccessMessage = actionsSuccessMessage;
	}

	public int getActionsSuccessMessageDuration() {
		return actionsSuccessMessageDuration;
	}

	void setActionsSuccessMessageDuration(int actionsSuccessMessageDuration) {
		this.actionsSuccessMessageDuration = actionsSuccessMessageDuration;
	}

	public String getOpenURLValueForCustomAction() {
		return openURLValueForCustomAction;
	}

	void setOpenURLValueForCustomAction(String openURLValueForCustomAction) {
		this.openURLValueForCustomAction = openURLValueForCustomAction;
	}
}
