package com.zoho.zohobox;

import android.content.Context;

import java.util.Locale;

/**
 * One country of the phone-number pickers: its region code (ISO 3166, e.g. "IN"), display name
 * and international dialling code without the plus (e.g. 91).
 */
public class Country {

	private String code;
	private String name;
	private int dialCode;

	public Country(String code, String name, int dialCode) {
		this.code = code;
		this.name = name;
		this.dialCode = dialCode;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getDialCode() {
		return dialCode;
	}

	/**
	 * The flag drawable named "flag_" and the lower-case region code (e.g. flag_in) when the app
	 * has one, else the plain flag_default.
	 */
	public int getResId(Context context) {
		int resId = context.getResources().getIdentifier("flag_" + code.toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName());
		if (resId == 0) {
			resId = R.drawable.flag_default;
		}
		return resId;
	}
}
