/*
 * Builds AlertDialogs that show who() as title or message and hand the number or address to
 * CallUtil or to an email Intent when the user confirms. Each dialog is only created; the caller
 * shows it, and Cancel just closes it.
 */
package sg.eldaza.mobile.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.CallUtil;
import sg.eldaza.mobile.common.StringUtil;

/**
 * Dialogs that contact a person through the phone's own apps: call, SMS (with a message filled in)
 * and email (with subject and message filled in). Each names the person and the number or address.
 */
public class ContactDialog {

    /**
     * Offers a call or an SMS to the number.
     */
    public static Dialog generatePhoneDialog(final Context context, String name, final String phoneNumber, final String message) {
        // Row 0 is Call and any other row is SMS, so the label order must match the which test
        // below.
        return new AlertDialog.Builder(context).setTitle(who(name, phoneNumber))
                .setItems(new String[] { context.getString(R.string.call), context.getString(R.string.sms) }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            CallUtil.makeCall(context, phoneNumber);
                        } else {
                            CallUtil.SendSMS(context, phoneNumber, message);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).create();
    }

    /**
     * A confirmation dialog; only the positive button places the call.
     */
    public static Dialog generateCallDialog(final Context context, String name, final String phoneNumber) {
        return new AlertDialog.Builder(context).setTitle(R.string.call).setMessage(who(name, phoneNumber))
                .setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CallUtil.makeCall(context, phoneNumber);
                    }
                }).setNegativeButton(R.string.cancel, null).create();
    }

    /**
     * A confirmation dialog that sends the SMS with the given message when confirmed.
     */
    public static Dialog generateSmsDialog(final Context context, String name, final String phoneNumber, final String message) {
        return new AlertDialog.Builder(context).setTitle(R.string.sms).setMessage(who(name, phoneNumber))
                .setPositiveButton(R.string.sms, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CallUtil.SendSMS(context, phoneNumber, message);
                    }
                }).setNegativeButton(R.string.cancel, null).create();
    }

    /**
     * The positive button opens an app that handles mailto: URIs, with the subject and message
     * filled in.
     */
    public static Dialog generateEmailDialog(final Context context, String name, final String emailAddress, final String subject, final String message) {
        return new AlertDialog.Builder(context).setTitle(R.string.send).setMessage(who(name, emailAddress))
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // trim drops surrounding spaces from the address before it goes into the
                        // URI.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress.trim()));
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                        // Starting an activity from a context that is not an Activity needs
                        // FLAG_ACTIVITY_NEW_TASK, or Android refuses to start it.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                }).setNegativeButton(R.string.cancel, null).create();
    }

    /**
     * "Tan (91234567)", or the number alone when there is no name.
     */
    private static String who(String name, String contact) {
        return StringUtil.isNullOrEmpty(name) ? contact : name + " (" + contact + ")";
    }
}
