/*
 * Pairs a custom filter's display name with a numeric id that only package code can read.
 */
package com.zoho.creator.jframework;

public class ZCCustomFilter {

	private String name;
	private long id;

	public ZCCustomFilter(String name, long id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	long getId() {
		return id;
	}
}
