/*
 * Shows a dialog with the current expiry date, a proposed new end date, the credits that change
 * needs and the user's total credits. Dates are formatted dd/MM/yyyy and credit values carry the
 * unit label. Tapping the date field opens a date picker, and the picked date is only reported to
 * onEndDatePicked. The shown date and credit cost change only when the caller passes them back
 * through refreshDynamicViews. The Update button's listener is replaced after show() so a tap
 * calls onUpdateClicked without dismissing; refreshDynamicViews and dismiss use views and a dialog
 * that exist only after the first show().
 */
package sg.eldaza.mobile.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.DateUtil;

public class ExtendListingExpiryDialog {

    private Context context;
    private AlertDialog dialog;
    private Date endDateOld;
    private Date endDateNew;
    private TextView textViewCreditsRequired;
    private String creditsRequired;
    private String totalCredits;
    private EditText editTextEndDateNew;
    private OnOptionClickListener callback;
    private Date minDate;

    public interface OnOptionClickListener{
        void onEndDatePicked(Date endDateAsDate);
        void onUpdateClicked(Dialog dialog);
    }

    public ExtendListingExpiryDialog(Context context, Date endDateOld, Date endDateNew, String creditsRequired, String totalCredits, OnOptionClickListener callback) {
        this.context = context;
        this.callback = callback;
        this.endDateOld = endDateOld;
        this.endDateNew = endDateNew;
        this.creditsRequired = creditsRequired;
        this.totalCredits = totalCredits;
        // minDate keeps the first endDateNew; refreshDynamicViews does not change it, so the
        // picker can never go earlier than the date given at construction.
        minDate = endDateNew;   // For the calendar to know what is the earliest date to be picked from
    }

    public void show() {
        if (dialog == null) {
            View root = View.inflate(context, R.layout.extend_listing_expiry_dialog, null);
            // Find the views
            TextView textViewCurrentExpiry = (TextView) root.findViewById(R.id.textView_currentExpiryValue);
            textViewCurrentExpiry.setText(DateUtil.convert(endDateOld, "dd/MM/yyyy"));
            editTextEndDateNew = (EditText) root.findViewById(R.id.editText_endDateNew);
            editTextEndDateNew.setText(DateUtil.convert(endDateNew, "dd/MM/yyyy"));
            editTextEndDateNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    // The picker opens at the latest endDateNew, which refreshDynamicViews may
                    // have moved.
                    calendar.setTime(endDateNew);
                    DatePickerDialog datePickerDialogEndDate = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // A fresh Calendar keeps the current time of day; only the year, month
                            // and day are replaced.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, year);
                            // monthOfYear is zero-based like Calendar.MONTH, so it is set without
                            // an offset; for example March arrives as 2.
                            calendar.set(Calendar.MONTH, monthOfYear);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            callback.onEndDatePicked(calendar.getTime());
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    // setMinDate takes epoch milliseconds.
                    datePickerDialogEndDate.getDatePicker().setMinDate(minDate.getTime());
                    datePickerDialogEndDate.show();
                }
            });
            textViewCreditsRequired = (TextView) root.findViewById(R.id.textView_creditsRequiredValue);
            // Shows the value followed by the unit; for example "3" becomes "3 " plus the cr
            // string.
            textViewCreditsRequired.setText(creditsRequired + " " + context.getString(R.string.cr));
            TextView textViewTotalCredits = (TextView) root.findViewById(R.id.textView_totalCreditsValue);
            textViewTotalCredits.setText(totalCredits + " " + context.getString(R.string.cr));

            dialog = new AlertDialog.Builder(context).setTitle(R.string.extendListingExpiry_title).setView(root)
                    .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // See below to override to prevent dismissal
                            callback.onUpdateClicked(ExtendListingExpiryDialog.this.dialog);
                        }
                    }).setNegativeButton(R.string.cancel, null).create();
        }
        if (!dialog.isShowing()) {
            dialog.show();
            // getButton works only after show(); this listener replaces the builder's one, so the
            // dialog stays open until the callback dismisses it.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onUpdateClicked(dialog);
                }
            });
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Call only after show(), since both views are found there; the new values are also kept so a
     * later picker opens at the new date.
     */
    public void refreshDynamicViews(Date endDate, String creditsRequired) {
        this.endDateNew = endDate;
        this.creditsRequired = creditsRequired;
        editTextEndDateNew.setText(DateUtil.convert(endDateNew, "dd/MM/yyyy"));
        textViewCreditsRequired.setText(creditsRequired + " " + context.getString(R.string.cr));
    }

}
