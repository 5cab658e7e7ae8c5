/*
 * Builds the dialog once in the constructor. labels are the rows shown and items are the values
 * returned, matched by position. show does nothing while the dialog is already up, so repeated
 * calls don't stack copies.
 */
package sg.eldaza.mobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import sg.eldaza.mobile.activity.R;

/**
 * List of labels; tapping row n closes the dialog and passes n and items[n] to the Actions.
 */
public class SimpleActionSelectionDialog {

    private Dialog dialog;

    public SimpleActionSelectionDialog(Context context, String title, String[] labels, final String[] items, final Actions actions) {
        dialog = new AlertDialog.Builder(context).setTitle(title).setItems(labels, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // items needs an entry at every label position, since which indexes the labels.
                actions.onActionSelected(which, items[which]);
            }

        }).setNeutralButton(R.string.cancel, null).create();
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public interface Actions {
        public void onActionSelected(int position, String item);
    }
}
