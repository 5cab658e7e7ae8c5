// Stand-in for Google Analytics (Play services host absent): hits are only logged, never sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	Tracker() {
	}

	public void setScreenName(String screenName) {
		Log.d("Tracker", "screen " + screenName);
	}

	public void setAppName(String appName) {
		Log.d("Tracker", "app " + appName);
	}

	public void send(Map<String, String> hit) {
		Log.d("Tracker", "hit not sent (no analytics here): " + hit);
	}
}
