package sg.eldaza.mobile.common;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Random;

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

	/**
	 * A file in directory named prefix, a random number from 0 to 9999 and suffix, that no existing
	 * file uses, so writing it replaces no stored file. Example: ("Mortgage-", ".png") gives
	 * "Mortgage-42.png".
	 */
	public static File unusedNumberedFile(File directory, String prefix, String suffix) {
		Random generator = new Random();
		File file;
		do {
			file = new File(directory, prefix + generator.nextInt(10000) + suffix);
		} while (file.exists());
		return file;
	}
}
