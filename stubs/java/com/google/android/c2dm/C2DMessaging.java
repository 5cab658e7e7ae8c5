// Stand-in for Android C2DM (push service absent; no push server): registering makes a local
// registration id, kept in the "com.google.android.c2dm" preferences and reused, and hands it to
// the app's receiver service <package>.C2DMReceiver, as the push service's reply would.
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class C2DMessaging {
	static final String PREFERENCE = "com.google.android.c2dm";
	static final String REGISTRATION_ID = "dm_registration";

	public static void register(Context context, String senderId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		String registrationId = prefs.getString(REGISTRATION_ID, null);
		if (registrationId == null) {
			registrationId = "local-" + UUID.randomUUID();
			prefs.edit().putString(REGISTRATION_ID, registrationId).commit();
		}
		Intent reply = new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT);
		reply.setClassName(context, context.getPackageName() + ".C2DMReceiver");
		reply.putExtra(C2DMBaseReceiver.EXTRA_REGISTRATION_ID, registrationId);
		context.startService(reply);
	}
}
