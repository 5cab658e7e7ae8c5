/*
 * Wraps a single AlertDialog that has only an OK button; the caller sets its title and message on
 * it, then calls show.
 */
package sg.eldaza.mobile.dialog;

import android.app.AlertDialog;
import android.content.Context;

import sg.eldaza.mobile.activity.R;

/**
 * Explains a field: its title and help message, closed with OK.
 */
public class HelpDialog {

    private AlertDialog dialog;

    public HelpDialog(Context context) {
        dialog = new AlertDialog.Builder(context).setPositiveButton(R.string.ok, null).create();
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setMsg(String msg) {
        dialog.setMessage(msg);
    }

    public void show() {
        dialog.show();
    }
}
