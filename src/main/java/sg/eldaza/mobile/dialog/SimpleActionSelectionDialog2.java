/*
 * Reads each action's text once in the constructor to build the rows, and keeps the list so that a
 * tap runs the action at the same position. show is a no-op while the dialog is already showing.
 */
package sg.eldaza.mobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

import sg.eldaza.mobile.activity.R;

/**
 * List of actions, each showing its own text; tapping a row closes the dialog and runs that row's
 * action.
 */
public class SimpleActionSelectionDialog2 {

    private Dialog dialog;

    public SimpleActionSelectionDialog2(Context context, String title, final List<TextAndAction> textAndActions) {
        // The texts are copied now, so a later change to an action's text doesn't change its row.
        String[] texts = new String[textAndActions.size()];
        for (int n = 0; n < textAndActions.size(); n++) {
            texts[n] = textAndActions.get(n).getText();
        }

        dialog = new AlertDialog.Builder(context).setTitle(title).setItems(texts, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Looks up the list at tap time, so the list must keep its order and size after
                // the dialog is built.
                textAndActions.get(which).doAction();
            }

        }).setNeutralButton(R.string.cancel, null).create();
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public interface TextAndAction {
        public String getText();

        public void doAction();
    }
}
