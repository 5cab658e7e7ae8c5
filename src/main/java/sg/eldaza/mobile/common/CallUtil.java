package sg.eldaza.mobile.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import sg.eldaza.mobile.activity.R;

/**
 * Phone calls and SMS through the phone's own apps.
 */
public class CallUtil {

	public static void callPhone(Context context, String number) {
		callPhone(context, number, null);
	}

	/**
	 * Asks first; the name, when given, is shown with the number.
	 */
	public static void callPhone(final Context context, final String number, String name) {
		String who = StringUtil.isNullOrEmpty(name) ? number : name + " (" + number + ")";
		UIUtil.getAlertDialogBuilder(context).setMessage("Call " + who + "?")
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						makeCall(context, number);
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	/**
	 * Calls at once when the call permission is granted, otherwise opens the dialler with the
	 * number filled in.
	 */
	public static void makeCall(Context context, String number) {
		boolean canCall = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
		Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim()));
		start(context, intent);
	}

	public static void SendSMS(Context context, String number, String message) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number.trim()));
		intent.putExtra("sms_body", message);
		start(context, intent);
	}

	/**
	 * A context that is not an activity needs a new task to start one.
	 */
	static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
