package com.zoho.creator.jframework;

/**
 * A failed framework call. The type tells the app what to do: 10 signs the user out, 7 and 8 retry
 * after a link name was not found, 5 is shown as a plain message, 2 is an error reported by the
 * server (at sign-in: the user has no subscription), 1 a network failure.
 */
public class ZCException extends Exception {

	public static final int NETWORK_ERROR = 1;
	public static final int ERROR_OCCURED = 2;
	public static final int INFORMATION = 5;
	public static final int LINK_NAME_ERROR = 7;
	public static final int APP_LINK_NAME_ERROR = 8;
	public static final int NO_AUTH = 10;

	private int type;
	private String detail;

	public ZCException(String message, int type, String detail) {
		super(message);
		this.type = type;
		this.detail = detail;
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return "ZCException type " + type + ": " + getMessage() + (detail == null ? "" : " (" + detail + ")");
	}
}
