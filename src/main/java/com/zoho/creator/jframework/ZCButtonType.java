/*
 * Kinds of form button: one that submits, and a plain one.
 */
package com.zoho.creator.jframework;

public enum ZCButtonType {
	SUBMIT,
	BUTTON
}
