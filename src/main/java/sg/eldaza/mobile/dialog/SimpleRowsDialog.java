/*
 * Shows the rows of any BaseAdapter in a ListView inside a titled AlertDialog whose only button,
 * Cancel, just closes it.
 */
package sg.eldaza.mobile.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.BaseAdapter;
import android.widget.ListView;

import sg.eldaza.mobile.activity.R;

public class SimpleRowsDialog {

    private AlertDialog dialog;

    public SimpleRowsDialog(Context context, String title, BaseAdapter adapter) {
        super();
        // Only the dialog builder gets the MyDialog theme; the ListView below is created from the
        // plain context.
        final ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.MyDialog); 
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        builder.setView(listView);
        builder.setTitle(title);
        builder.setNeutralButton(R.string.cancel, null);
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }
}
