/*
 * Reads string-array resources by id and converts between a position in the array and the string
 * stored there.
 */
package sg.eldaza.mobile.common;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtil {	

	public static String getSelectedValue(Context ctx, int res, int idx) {
		Resources resources = ctx.getResources();
		String[] keyArray = resources.getStringArray(res);
		// An index outside the array throws ArrayIndexOutOfBoundsException.
		return keyArray[idx];
	}
	
	/**
	 * Returns the index of the first exact, case-sensitive match, or -1; a null input never
	 * matches.
	 */
	public static int getSelectedIndex(Context ctx, int res, String input) {
		Resources resources = ctx.getResources();
		String[] keyArray = resources.getStringArray(res);
		for(int i=0; i<keyArray.length; i++) {
			String value = keyArray[i];
			if (value.equals(input))
				return i;
		}		
		return -1;
	}
	
	public static String[] getResourceByName(Context ctx, int res) {
		Resources resources = ctx.getResources();
		return resources.getStringArray(res);
	}
	
}
