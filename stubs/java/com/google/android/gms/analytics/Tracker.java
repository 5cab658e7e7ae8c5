// Stand-in for Google Analytics (Play services host absent): hits are only logged, never sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	Tracker() {
	}

	public void send(Map<String, String> hit) {
		Log.d("Tracker", "hit not sent (no analytics here): " + hit);
	}
}
