package com.melravan.norrazo.utils;

import android.content.res.Resources;

import com.melravan.norrazo.R;

import java.util.List;

/**
 * Province and city names from the string resources provincer_&lt;p&gt; (province p, from 0) and
 * provincer_&lt;p&gt;_&lt;c&gt; (its cities, from 1). Each list ends at the first missing name.
 */
public class CityHelper {
	private static final String PREFIX = "provincer_";

	/**
	 * Replaces the list's contents with every province name.
	 */
	public void loadProvinces(Resources res, List<String> provinces) {
		provinces.clear();
		// There is no upper bound: the loop stops at the first number without a resource, so a gap
		// in the numbering cuts the list there.
		for (int p = 0;; p++) {
			String name = getName(res, PREFIX + p);
			if (name == null) {
				break;
			}
			provinces.add(name);
		}
	}

	/**
	 * Replaces the list's contents with the cities of the province at provinceIndex.
	 */
	public void loadCities(Resources res, int provinceIndex, List<String> cities) {
		cities.clear();
		// Cities are numbered from 1, provinces from 0.
		for (int c = 1;; c++) {
			String name = getName(res, PREFIX + provinceIndex + "_" + c);
			if (name == null) {
				break;
			}
			cities.add(name);
		}
	}

	/**
	 * Position of name in the list; 0 when it is not there.
	 */
	public int findIndex(String name, List<String> list) {
		int index = list.indexOf(name);
		// A name not in the list, null included, maps to 0, the first entry, so a lookup always
		// selects something.
		return index < 0 ? 0 : index;
	}

	private static String getName(Resources res, String resName) {
		// getIdentifier returns 0 when no string has that name. R's package must be the one the
		// resources are built under.
		int id = res.getIdentifier(resName, "string", R.class.getPackage().getName());
		return id == 0 ? null : res.getString(id);
	}
}
