/*
 * Hands the number and message unchanged to CallUtil.SendSMS.
 */
package sg.eldaza.mobile.common;

import android.content.Context;

public class SmsUtil {

	public static void sendSms(Context context, String number, String message) {
		CallUtil.SendSMS(context, number, message);
	}
}
