package com.zoho.zohobox;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The country table of the phone-number screens: every region libphonenumber knows, with its
 * dialling code and its name in the device language, sorted by name.
 */
public class ZCCountries {

	public static final List<Country> COUNTRIES = buildCountries();

	private static List<Country> buildCountries() {
		PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
		List<Country> countries = new ArrayList<Country>();
		for (String regionCode : phoneNumberUtil.getSupportedRegions()) {
			String name = new Locale("", regionCode).getDisplayCountry();
			countries.add(new Country(regionCode, name, phoneNumberUtil.getCountryCodeForRegion(regionCode)));
		}
		final Collator collator = Collator.getInstance();
		Collections.sort(countries, new Comparator<Country>() {
			@Override
			public int compare(Country first, Country second) {
				return collator.compare(first.getName(), second.getName());
			}
		});
		return countries;
	}
}
