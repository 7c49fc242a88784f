package com.zoho.creator.jframework;

/**
 * An installable application package offered to the user, with the look of its launcher icon.
 */
public class MCAppInfo {

	private String appOwner;
	private String appLinkName;
	private String appDispName;
	private String apkPackageName;
	private String apkFilePath;
	private String appIconName;
	private int isAlphabetIcon;
	private int themeColor;

	public MCAppInfo(String appOwner, String appLinkName, String appDispName, String apkPackageName, String apkFilePath,
			String appIconName, int isAlphabetIcon, int themeColor) {
		this.appOwner = appOwner;
		this.appLinkName = appLinkName;
		this.appDispName = appDispName;
		this.apkPackageName = apkPackageName;
		this.apkFilePath = apkFilePath;
		this.appIconName = appIconName;
		this.isAlphabetIcon = isAlphabetIcon;
		this.themeColor = themeColor;
	}

	public String getAppOwner() {
		return appOwner;
	}

	public String getAppLinkName() {
		return appLinkName;
	}

	public String getAppDispName() {
		return appDispName;
	}

	public String getApkPackageName() {
		return apkPackageName;
	}

	public String getApkFilePath() {
		return apkFilePath;
	}

	public String getAppIconName() {
		return appIconName;
	}

	public int getIsAlphabetIcon() {
		return isAlphabetIcon;
	}

	public int getThemeColor() {
		return themeColor;
	}
}
