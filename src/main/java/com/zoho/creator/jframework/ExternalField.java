package com.zoho.creator.jframework;

/**
 * The outside service an external field takes its choices from.
 */
public enum ExternalField {
	ZOHO_CRM,
	SALES_FORCE
}
