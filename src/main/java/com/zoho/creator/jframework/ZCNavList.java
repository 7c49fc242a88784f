package com.zoho.creator.jframework;

import java.util.ArrayList;
import java.util.List;

/**
 * The applications the signed-in user can open, as the navigation list shows them.
 */
public class ZCNavList {

	private List<ZCApplication> applications = new ArrayList<ZCApplication>();

	public ZCNavList(List<ZCApplication> applications) {
		this.applications = applications;
	}

	public List<ZCApplication> getApplications() {
		return applications;
	}
}
