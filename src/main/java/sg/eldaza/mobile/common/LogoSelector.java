/*
 * Maps agency id strings to drawable resource ids for agency logos. The map is filled once when
 * the class loads.
 */
package sg.eldaza.mobile.common;

import java.util.HashMap;
import java.util.Map;

import sg.eldaza.mobile.activity.R;

public class LogoSelector {
	/**
	 * The map is public and mutable, so any caller can add or replace entries.
	 */
	public static Map<String, Integer> LOGO_MAP = new HashMap<String, Integer>();
	
	static {
		LOGO_MAP.put("3", R.drawable.agency_propnex);
		LOGO_MAP.put("4", R.drawable.agency_hsr);
		LOGO_MAP.put("6", R.drawable.agency_era);
		LOGO_MAP.put("13", R.drawable.agency_orangetee);
		LOGO_MAP.put("5", R.drawable.agency_dwg);
		LOGO_MAP.put("28", R.drawable.agency_cnh);
		LOGO_MAP.put("19", R.drawable.agency_ecg);
		LOGO_MAP.put("7", R.drawable.agency_dtz);
		LOGO_MAP.put("15", R.drawable.agency_remax);
		LOGO_MAP.put("18", R.drawable.agency_savills);
		LOGO_MAP.put("8", R.drawable.agency_huttons);
		LOGO_MAP.put("125", R.drawable.agency_c21);
		LOGO_MAP.put("48", R.drawable.agency_slp);
	}
	
	/**
	 * Returns null for any id without an entry, including null, so callers need a fallback image.
	 */
	public static Integer getLogo(String agencyId) {
		return LOGO_MAP.get(agencyId);
	}
}
