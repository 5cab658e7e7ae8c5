/*
 * Shows the status of one loan application passed in the intent and offers report, certificate and
 * archive actions. getParametersFromIntent reads the APPLICATION_PO and APP_TYPE extras and calls
 * finish when the PO is missing or has id 0. setViews fills the validity, amount and tenure fields
 * from that PO and wires buttons that call MortageReportUtil with the PO's id. APP_TYPE selects
 * the title, certificate label, certificate report code and disclaimer behaviour. Values other
 * than 1 and 2 get the loan labels but no certificate download.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import sg.eldaza.mobile.common.MortageReportUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.ApplicationPO;

public class ApplicationStatusActivity extends BaseActivity {


    private ApplicationPO applicationPO;

    private TextView textViewLabelInstallment;
    private TextView textViewInstallmentValue;
    private TextView textViewCertificate;
    /**
     * Defaults to 0 when the intent has no APP_TYPE extra. Values 1 and 2 select the IPA and loan
     * certificate variants respectively.
     */
    private int APP_TYPE = 0;

    @Override
    int getRootLayout() {
        return R.layout.activity_application_status;
    }

    @Override
    void getParametersFromIntent() {
        applicationPO = (ApplicationPO) this.getIntent().getSerializableExtra("APPLICATION_PO");
        APP_TYPE = this.getIntent().getIntExtra("APP_TYPE", 0);
        // A missing PO, or one with id 0, closes the screen, since every action below needs a real
        // application id.
        if (applicationPO == null) {
            finish();
        } else if (applicationPO.id == 0) {
            finish();
        }
    }

    @Override
    void setViews() {

        View viewScheduleLoanAcceptance = findViewById(R.id.scheduleLoanAcceptance);
        View mortgageProgressReport = findViewById(R.id.viewLayout_progress_report);
        textViewLabelInstallment = (TextView) findViewById(R.id.textViewMonthlyInstallment);
        textViewInstallmentValue = (TextView) findViewById(R.id.textViewMonthlyInstallmentValue);
        textViewCertificate = (TextView) findViewById(R.id.textViewCertificate);
        // Both branches hide the scheduling section and footer and show the progress report. Only
        // the title and certificate label differ: 1 gives the IPA texts, and every other value
        // gives the loan texts.
        if (APP_TYPE == 1) {
            viewScheduleLoanAcceptance.setVisibility(View.GONE);
            mortgageProgressReport.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_footer).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.textView_title)).setText("IPA Application Status");
            textViewCertificate.setText("Download IPA Cert");
        } else {
            viewScheduleLoanAcceptance.setVisibility(View.GONE);
            mortgageProgressReport.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_footer).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.textView_title)).setText("Loan Application Status");
            textViewCertificate.setText("Download Loan Certificate");
        }

        // bankerValidUntil is shown under the installment label. A null or empty value hides both
        // the label and its value.
        if (!StringUtil.isNullOrEmpty(applicationPO.bankerValidUntil)) {
            textViewInstallmentValue.setText(applicationPO.bankerValidUntil);
            textViewLabelInstallment.setVisibility(View.VISIBLE);
            textViewInstallmentValue.setVisibility(View.VISIBLE);
        } else {
            textViewInstallmentValue.setText("-");
            textViewLabelInstallment.setVisibility(View.GONE);
            textViewInstallmentValue.setVisibility(View.GONE);
        }

        TextView textViewLoanAmount = (TextView) findViewById(R.id.textViewLoanAmountValue);
        TextView textViewTenure = (TextView) findViewById(R.id.textViewLoanTenureValue);

        if (applicationPO != null) {
            // A zero or negative amount is shown as "-".
            if (applicationPO.loanAmount > 0)
                textViewLoanAmount.setText(String.valueOf(applicationPO.loanAmount));
            else
                textViewLoanAmount.setText("-");

            // A tenure of 0 shows "-", 1 shows "1 year" and 5 shows "5 years".
            if (applicationPO.loanTenure == 0)
                textViewTenure.setText("-");
            else if (applicationPO.loanTenure > 1)
                textViewTenure.setText(applicationPO.loanTenure + " years");
            else
                textViewTenure.setText(applicationPO.loanTenure + " year");
        }


        ((Button) findViewById(R.id.btnViewReport)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // View Report passes no PO and false, while Send To Client below passes the PO and
                // true. Both use the same application id.
                MortageReportUtil.downloadProgressReport(applicationPO.id, ApplicationStatusActivity.this, null, false);
            }
        });

        ((Button) findViewById(R.id.btnSendToClient)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MortageReportUtil.downloadProgressReport(applicationPO.id, ApplicationStatusActivity.this, applicationPO, true);
            }
        });


        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes through onBackPressed, whereas the save button calls finish
                // directly.
                onBackPressed();
            }
        });
        findViewById(R.id.btnSaveAndExist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.downloadLoanCertificate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 requests report code "4" with file name IPA_Certificate, and type 2
                // requests code "7" with Loan_Certificate. Any other type leaves the click without
                // effect.
                if (APP_TYPE == 1) {
                    MortageReportUtil.downloadReport(applicationPO.id, "4", ApplicationStatusActivity.this, applicationPO, false, "IPA_Certificate");
                } else if (APP_TYPE == 2) {
                    MortageReportUtil.downloadReport(applicationPO.id, "7", ApplicationStatusActivity.this, applicationPO, false, "Loan_Certificate");
                }
            }
        });

        TextView textViewDisclaimer = (TextView) findViewById(R.id.textViewDisclaimer);
        // The disclaimer is hidden for type 2 and shown otherwise. Clicks open the alert only for
        // type 1, so for type 0 the text is visible but inert.
        if (APP_TYPE == 2)
            textViewDisclaimer.setVisibility(View.GONE);
        else
            textViewDisclaimer.setVisibility(View.VISIBLE);
        textViewDisclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (APP_TYPE == 1) {
                    UIUtil.getAlertDialog(ApplicationStatusActivity.this, "Agent Connect", getString(R.string.application_status_disclaimer)).show();
                }

            }
        });

        findViewById(R.id.btnArchive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes both the portfolio item id and the whole PO to ArchiveActivity.
                Intent intent = new Intent(ApplicationStatusActivity.this, ArchiveActivity.class);
                intent.putExtra("clientPortfolioItemId", applicationPO.clientPortfolioItemId);
                intent.putExtra("APPLICATION_PO", applicationPO);
                startActivity(intent);
            }
        });
    }


}
