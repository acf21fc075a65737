package com.belrerel.wendys.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * Provinces for the address spinners and the cities of each; a city must match a store's info1
 * for delivery to find that store.
 */
public class ProvinceCityConstant {

	public static final String[] PROVINCE_ARRAY = { "Metro Manila", "Cebu", "Davao del Sur" };

	/**
	 * Every name in PROVINCE_ARRAY needs a key here, spelled the same way, or get returns null for
	 * its cities.
	 */
	public static final Map<String, String[]> PROVINCE_CITY_MAP = new HashMap<String, String[]>();

	static {
		PROVINCE_CITY_MAP.put("Metro Manila", new String[] { "Makati City", "Manila", "Pasig City",
				"Quezon City", "Taguig City" });
		PROVINCE_CITY_MAP.put("Cebu", new String[] { "Cebu City", "Lapu-Lapu City", "Mandaue City" });
		PROVINCE_CITY_MAP.put("Davao del Sur", new String[] { "Davao City", "Digos City" });
	}
}
