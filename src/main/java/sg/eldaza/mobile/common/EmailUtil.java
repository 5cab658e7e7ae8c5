package sg.eldaza.mobile.common;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

/**
 * Opens the mail app chooser with the address, subject and body filled in.
 */
public class EmailUtil {

	public static void sendTextEmail(Context context, String email, String subject, String message) {
		send(context, email, subject, message, "message/rfc822");
	}

	public static void sendHTMLEmail(Context context, String email, String subject, String html) {
		send(context, email, subject, Html.fromHtml(html), "text/html");
	}

	private static void send(Context context, String email, String subject, CharSequence body, String type) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		CallUtil.start(context, Intent.createChooser(intent, "Send mail..."));
	}
}
