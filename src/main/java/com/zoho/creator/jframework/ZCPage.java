package com.zoho.creator.jframework;

import android.view.View;

import java.util.HashMap;

/**
 * A page component: its markup (XML the app builds views from) and the views built for it, keyed
 * by device and orientation ("phone_portrait", "phone_landscape").
 */
public class ZCPage {

	private String appOwner;
	private String appLinkName;
	private String componentLinkName;
	private String xmlStringForPage;
	private HashMap<String, View> customViewsMap = new HashMap<String, View>();

	ZCPage(String appOwner, String appLinkName, String componentLinkName, String xmlStringForPage) {
		this.appOwner = appOwner;
		this.appLinkName = appLinkName;
		this.componentLinkName = componentLinkName;
		this.xmlStringForPage = xmlStringForPage;
	}

	String getAppOwner() {
		return appOwner;
	}

	String getAppLinkName() {
		return appLinkName;
	}

	String getComponentLinkName() {
		return componentLinkName;
	}

	public String getXmlStringForPage() {
		return xmlStringForPage;
	}

	public HashMap<String, View> getCustomViewsMap() {
		return customViewsMap;
	}
}
