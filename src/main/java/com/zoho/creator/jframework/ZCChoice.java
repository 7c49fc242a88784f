package com.zoho.creator.jframework;

/**
 * A choice of a choice or lookup field: the key sent to the server and the value shown. A choice
 * taken from another service (CRM) can also be shown as a record, so it is one.
 */
public class ZCChoice extends ZCRecord {

	private String key;
	private String value;

	public ZCChoice(String key, String value) {
		super(-1);
		this.key = key;
		this.value = value;
		setCrmDisplayName(value);
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ZCChoice && key != null && key.equals(((ZCChoice) obj).key);
	}

	@Override
	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
