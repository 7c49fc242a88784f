/*
 * A filter with a link name and a display name. Package code adds its selectable values in order,
 * and getValues returns the live list, so callers see later additions.
 */
package com.zoho.creator.jframework;

import java.util.ArrayList;
import java.util.List;

public class ZCFilter {

	private String filterLinkName;
	private String displayName;
	private List<ZCFilterValue> values = new ArrayList<ZCFilterValue>();

	public ZCFilter(String filterLinkName, String displayName) {
		this.filterLinkName = filterLinkName;
		this.displayName = displayName;
	}

	public String getFilterLinkName() {
		return filterLinkName;
	}

	public String getDisplayName() {
		return displayName;
	}

	void addValue(ZCFilterValue value) {
		values.add(value);
	}

	public List<ZCFilterValue> getValues() {
		return values;
	}
}
