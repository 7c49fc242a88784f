package com.zoho.zohobox;

/**
 * Markup that ZohoMarkUpBuilder cannot build: what is wrong, and where (the XPath of the element
 * at fault, e.g. "/page/layout[1]/row[2]/text[1]"). A page posts both back to the server.
 */
public class MarkUpException extends Exception {

	private String exceptionMessage;
	private String xPathMessage;

	public MarkUpException(String exceptionMessage, String xPathMessage) {
		super(exceptionMessage + " (" + xPathMessage + ")");
		this.exceptionMessage = exceptionMessage;
		this.xPathMessage = xPathMessage;
	}

	public String getExceptionMessage() {
		return exceptionMessage;
	}

	public String getxPathMessage() {
		return xPathMessage;
	}
}
