/*
 * Wraps a single-choice AlertDialog built from KeyLabelAction items: labels come from the items in
 * list order, the item whose key equals selectedKey starts checked, and tapping an item runs its
 * doAction() while the dialog stays open until dismiss() or Cancel.
 */
package sg.eldaza.mobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

import sg.eldaza.mobile.activity.R;

public class SimpleActionSelectionDialog3 {

    private Dialog dialog;

    public SimpleActionSelectionDialog3(Context context, String title, final String selectedKey, final List<KeyLabelAction> keyLabelActions) {

        String[] labels = new String[keyLabelActions.size()];
        // Stays -1, so nothing is checked, when selectedKey is null or matches no key; if several
        // keys match, the last one wins.
        int selectedIndex = -1;
        for (int n = 0; n < keyLabelActions.size(); n++) {
            labels[n] = keyLabelActions.get(n).getLabel();
            if (selectedKey != null && selectedKey.equals(keyLabelActions.get(n).getKey())) {
                selectedIndex = n;
            }
        }

        dialog = new AlertDialog.Builder(context).setTitle(title).setSingleChoiceItems(labels, selectedIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is a list index, because labels were filled in the same order as
                // keyLabelActions.
                keyLabelActions.get(which).doAction();
            }

        }).setNeutralButton(R.string.cancel, null).create();
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface KeyLabelAction {
        public String getLabel();

        public String getKey();

        public void doAction();
    }
}
