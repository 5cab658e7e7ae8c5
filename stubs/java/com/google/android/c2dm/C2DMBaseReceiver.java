// Stand-in for Android C2DM (push service absent; no push server): the app's receiver is an
// IntentService (and so a Context) that turns registration replies into onRegistered/onError and
// delivered messages into onMessage, on its worker thread.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Intent;
import android.content.Context;
import android.util.Log;

import java.io.IOException;

public abstract class C2DMBaseReceiver extends IntentService {
	static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_ERROR = "error";

	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	public abstract void onRegistered(Context context, String registrationId) throws IOException;

	protected abstract void onMessage(Context context, Intent intent);

	public abstract void onError(Context context, String errorId);

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
			String error = intent.getStringExtra(EXTRA_ERROR);
			if (error != null) {
				onError(this, error);
				return;
			}
			try {
				onRegistered(this, intent.getStringExtra(EXTRA_REGISTRATION_ID));
			} catch (IOException e) {
				Log.e("C2DM", "registration not passed on", e);
			}
		} else if (C2DM_INTENT.equals(intent.getAction())) {
			onMessage(this, intent);
		}
	}
}
