/*
 * Builds, on first show, a dialog that shows the current asking price read-only and pre-fills a
 * currency field with it; later calls reuse the same dialog. Once the dialog is shown, the Update
 * button's listener is replaced. A tap then passes the new number string and the dialog to the
 * callback without dismissing, so dismissal is left to the callback.
 */
package sg.eldaza.mobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.CurrencyEditText;

public class ChangeListingPriceDialog {

    private Context context;
    private AlertDialog dialog;
    private String askingPrice;
    private TextView textViewAskingPriceOld;
    private CurrencyEditText editTextAskingPriceNew;
    private OnOptionClickListener callback;

    public interface OnOptionClickListener{
        void onUpdateClicked(String askingPrice, Dialog dialog);
    }

    public ChangeListingPriceDialog(Context context, String askingPrice, OnOptionClickListener callback) {
        this.context = context;
        this.askingPrice = askingPrice;
        this.callback = callback;
    }

    public void show() {
        if (dialog == null) {
            View root = View.inflate(context, R.layout.change_listing_price_dialog, null);
            // Find the views
            textViewAskingPriceOld = (TextView) root.findViewById(R.id.textView_askingPriceOld);
            if(StringUtil.isNullOrEmpty(askingPrice)) {
                textViewAskingPriceOld.setText(null);
            } else {
                // askingPrice must parse as a double here; for example "250000" is shown as
                // "$250,000", and the pattern has no decimal places, so cents are rounded away.
                textViewAskingPriceOld.setText(new DecimalFormat("$###,###").format(Double.parseDouble(askingPrice)));
            }
            editTextAskingPriceNew = (CurrencyEditText) root.findViewById(R.id.editText_askingPriceNew);
            editTextAskingPriceNew.setText(askingPrice);
            dialog = new AlertDialog.Builder(context).setTitle(R.string.changeListingPrice_title).setView(root)
                    .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                        // This listener only makes the builder create the Update button; the
                        // handler that actually runs is set after show().
                        public void onClick(DialogInterface dialog, int which) {
                            // See below to override to prevent dismissal
                        }
                    }).setNegativeButton(R.string.cancel, null).create();
        }
        if (!dialog.isShowing()) {
            dialog.show();
            // getButton returns the button only once the dialog has been shown, so this must
            // follow show(); replacing the listener stops the automatic dismiss on tap.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onUpdateClicked(editTextAskingPriceNew.getNumberString(), dialog);
                }
            });
        }
    }

}
