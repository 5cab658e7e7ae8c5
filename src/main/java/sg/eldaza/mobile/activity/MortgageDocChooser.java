/*
 * Presents a loan supporting documents screen with two entry rows: one leads through a disclaimer
 * dialog to LoanSupportDocActivity, and the other opens ManageDocumentActivity directly. The
 * superclass hooks supply the layout and wire the views. The disclaimer dialog is built anew on
 * each tap of the submit row, and no other state is kept between taps.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class MortgageDocChooser extends BaseActivity {

    /**
     * Row references are looked up in setViews and are used only there, to attach click handlers.
     */
    private ViewGroup relativeLayout_submitapplication;
    private ViewGroup relativeLayout_history;


    @Override
    int getRootLayout() {
        return R.layout.mortgage_connect_step_one;
    }

    @Override
    void getParametersFromIntent() {

    }

    @Override
    void setViews() {
        relativeLayout_submitapplication = (ViewGroup) findViewById(R.id.relativeLayout_submitapplication);
        relativeLayout_history = (ViewGroup) findViewById(R.id.relativeLayoutViewHistory);

        // Submitting does not start the next screen directly; the user must first accept the
        // disclaimer.
        relativeLayout_submitapplication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisclaimer();
            }
        });

        relativeLayout_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MortgageDocChooser.this, ManageDocumentActivity.class);
                startActivity(i);
            }
        });

        ((TextView) findViewById(R.id.textView_title)).setText("Loan Supporting\n Documents Management");
        ((ImageView) findViewById(R.id.imageView_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back arrow behaves exactly like the system back key.
                onBackPressed();
            }
        });
    }

    /**
     * Builds a personal-data consent dialog whose buttons behave like those in showDisclaimer:
     * consenting opens LoanSupportDocActivity, and cancelling only closes the dialog.
     */
    void showPDPA(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the button constant passed in by the dialog; no neutral button is set,
                // so only these two cases can arise.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent i = new Intent(MortgageDocChooser.this, LoanSupportDocActivity.class);
                        startActivity(i);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("PDA")
                .setMessage("You aggress that Northwind Realty may collect, use and disclose your personal data, " +
                        "which you have provided in this form, for providing marketing material that you have " +
                        "agreed to receive, in accordance with the Personal Data Protection Act 2012 and our data protection policy www.northwind-realty.example")
                .setPositiveButton("I Consent", dialogClickListener).setNegativeButton("Cancel", dialogClickListener).show();
    }

    /**
     * Shows the disclaimer text from string resources. Choosing I Consent starts
     * LoanSupportDocActivity without finishing this screen, so back returns here; Cancel only
     * dismisses the dialog and leaves the user on this screen.
     */
    void showDisclaimer(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent i = new Intent(MortgageDocChooser.this, LoanSupportDocActivity.class);
                        startActivity(i);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Disclaimer")
                .setMessage(getString(R.string.mortgage_image_disclaimer))
                .setPositiveButton("I Consent", dialogClickListener).setNegativeButton("Cancel", dialogClickListener).show();
    }


}
