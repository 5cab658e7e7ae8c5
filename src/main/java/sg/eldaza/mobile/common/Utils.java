package sg.eldaza.mobile.common;

import java.io.Closeable;
import java.io.IOException;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class Utils {

	/**
	 * Before Android 6 the overlay permission is granted at install time.
	 */
	public static boolean canDrawOverlays(Context context) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
	}

	/**
	 * Closes c if it is there; a failure to close is only logged.
	 */
	public static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
