/*
 * Stores in the default shared preferences whether a shortcut menu button is shown, and turns it
 * back on once on the first day of each month. The read path runs the monthly check before it
 * reads the flag. A stored month number keeps the reset to once per month.
 */
package sg.eldaza.mobile.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class LocalUtil {

	public static boolean showShotCutMenuButton(Context context) {
		checkShortCutMenuForMonthly(context);

		// Defaults to true when the flag has never been saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SHOW_SHOTCUT_MENU", true);
	}

	public static void saveShotCutMenuButtonStatus(Context context, boolean showShotCut) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("SHOW_SHOTCUT_MENU", showShotCut);
		editor.apply();
	}

	public static void changeMonth(Context context, int month) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("SHOW_SHOTCUT_MENU_MONTH", month);
		editor.apply();
	}

	public static boolean showMonthlyChecking(Context context) {
		boolean ok = false;
		// The stored value is a zero-based Calendar month, and the default 0 means January. So the
		// first run on 1 January does not trigger the reset.
		int month = PreferenceManager.getDefaultSharedPreferences(context).getInt("SHOW_SHOTCUT_MENU_MONTH", 0);
		int newMonth = Calendar.getInstance().get(Calendar.MONTH);
		// Saves the new month as a side effect, so a second call in the same month returns false.
		if (month != newMonth) {
			changeMonth(context, newMonth);
			ok = true;
		}
		return ok;
	}

	public static void checkShortCutMenuForMonthly(Context context) {
		// Only day 1 runs the check. If the app is not used on the 1st, that month's reset never
		// happens.
		int date = Calendar.getInstance().get(Calendar.DATE);
		if (date == 1) {
			if (showMonthlyChecking(context))
				saveShotCutMenuButtonStatus(context, true);
		}
	}

}
