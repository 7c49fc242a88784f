package com.zoho.creator.jframework;

/**
 * What a page's custom function answered: a log message and an optional URL to open.
 */
public class ZCCustomFunctionResponse {

	private String logMessage;
	private String openUrlValue;
	private String openUrlWindowType;

	ZCCustomFunctionResponse(String logMessage, String openUrlValue, String openUrlWindowType) {
		this.logMessage = logMessage;
		this.openUrlValue = openUrlValue;
		this.openUrlWindowType = openUrlWindowType;
	}

	public String getLogMessage() {
		return logMessage;
	}

	public String getOpenUrlValue() {
		return openUrlValue;
	}

	public String getOpenUrlWindowType() {
		return openUrlWindowType;
	}
}
