// Stand-in for Google Analytics (Play services host absent): hands out trackers that send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** configResId names the tracker's XML configuration; nothing is read from it here. */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
