/*
 * Builds the month-by-month amortization table from the loan amount, period in years and annual
 * rate passed in the launching intent's extras. setViews computes the same annuity installment as
 * the calculator screen and adds one row per month with month number, installment, interest,
 * principal and remaining balance, then a total row. setViews parses the three strings set by
 * getParametersFromIntent, so that method must run first.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;

import sg.eldaza.mobile.common.CommonUtil;

public class MortgageCalculatorAmortizationActivity
        extends BaseActivity {
    // Inputs
    private String iloanAmtStr;
    private String iloanPeriodStr;
    private String iinterestStr;

    private TableLayout amoritzationTableLayout;
    private Runnable generateTableRunnable;


    @Override
    int getRootLayout() {
        return R.layout.calculator_mortgage_amortization;
    }

    /**
     * Keys match the ones put by MortgageCalculatorActivity.onClick(). The loan amount arrives as
     * a number string such as "400000.0" or "400000".
     */
    @Override
    void getParametersFromIntent() {
        Intent intent = getIntent();
        // Each value is a number string, so Double.parseDouble in setViews can read it directly.
        iloanAmtStr = intent.getExtras().getString("ploanAmt");
        iloanPeriodStr = intent.getExtras().getString("ploanPeriod");
        iinterestStr = intent.getExtras().getString("pinterest");
    }

    @Override
    void setViews() {
        // Computes the installment, then adds one row per month followed by the footer.
        amoritzationTableLayout = (TableLayout) findViewById(R.id.TableLayoutAmortizationTable);
        double iloanAmt = Double.parseDouble(iloanAmtStr);
        double iloanPeriod = Double.parseDouble(iloanPeriodStr) * 12;
        double iinterest = (Double.parseDouble(iinterestStr) / 12) / 100;

        double onePlusRate = 1 + iinterest;
        double compoundFactor = Math.pow(onePlusRate, iloanPeriod);

        double numerator = iloanAmt * iinterest * compoundFactor;
        double denominator = compoundFactor - 1;

        double monthlyPayment = iinterest == 0 ? iloanAmt / iloanPeriod : numerator / denominator;
        // A zero period gives an infinite or NaN installment; the error is shown and no rows are
        // added.
        if (Double.isNaN(monthlyPayment) || Double.isInfinite(monthlyPayment)) {
            showAlertDialog("Error Encountered", getString(R.string.calculator_loanPeriod) + " must be more than 0\n");
            return;
        }
        BigDecimal monthlyPaymentDB = new BigDecimal(monthlyPayment);
        monthlyPaymentDB.setScale(5, BigDecimal.ROUND_DOWN);


        // The balance is kept in whole units, so interest and principal are whole numbers too.
        long balance = (long) iloanAmt;

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
        layoutParams.setMargins(1, 1, 1, 1);

        // One row per month, k = 0 to n − 1; with n = 300 there are 300 rows and month labels 1 to
        // 300.
        for (int k = 0; k < iloanPeriod; k++) {
            // Interest is charged on the balance left after the previous month: 400000 × 0.0021667
            // ≈ 866.67, truncated to 866.
            long interest = (long) (balance * iinterest);
            // Principal is the truncated installment minus that interest: 1815 − 866 = 949.
            long principal = (long) monthlyPayment - interest;
            // The balance comes from the closed form P·(1 − ((1+r)^(k+1) − 1)/((1+r)^n − 1)), not
            // from subtracting principal: first month ≈ 400000 − 948.01, truncated to 399051. At k
            // = n − 1 the fraction is 1, so it ends near 0. At zero rate it falls linearly: 120000
            // over 120 months leaves 119000 after month 1.
            balance = (long) (iloanAmt * (((1 - (iinterest == 0 ? (k + 1) / iloanPeriod
                    : (Math.pow(onePlusRate, k + 1) - 1) / (Math.pow(onePlusRate, iloanPeriod) - 1))))));

            // Now actually create a TableRow object
            TableRow tr = new TableRow(this);
            tr.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.FILL_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));

            tr.setLayoutParams(layoutParams);
            tr.setOrientation(TableRow.VERTICAL);

            TextView mthTextView = new TextView(this);
            setTextBoxStyle(mthTextView);
            mthTextView.setText("" + (k + 1));

            TextView amountTextView = new TextView(this);
            setTextBoxStyle(amountTextView);
            // Every row shows the same installment in whole units.
            amountTextView.setText(CommonUtil.formatToCurrency(monthlyPaymentDB.intValue()));

            TextView interestTextView = new TextView(this);
            setTextBoxStyle(interestTextView);
            interestTextView.setText(CommonUtil.formatToCurrency(interest));

            TextView principleTextView = new TextView(this);
            setTextBoxStyle(principleTextView);
            principleTextView.setText(CommonUtil.formatToCurrency(principal));

            TextView balanceTextView = new TextView(this);
            setTextBoxStyle(balanceTextView);
            balanceTextView.setText(CommonUtil.formatToCurrency(balance));

            tr.addView(mthTextView, layoutParams);
            tr.addView(amountTextView, layoutParams);
            tr.addView(interestTextView, layoutParams);
            tr.addView(principleTextView, layoutParams);
            tr.addView(balanceTextView, layoutParams);

            amoritzationTableLayout.addView(tr, new TableLayout.LayoutParams(
                    TableRow.LayoutParams.FILL_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
        }

        generateTableFooter(iloanAmt, iloanPeriod, monthlyPayment, layoutParams);
    }

    /**
     * Adds the black "Total" row. The total payment uses the unrounded installment, 1815.04 × 300
     * ≈ 544512, so it can differ from the calculator screen's 1815 × 300. Total interest is that
     * total minus the loan, and the principal and balance columns both show the loan amount.
     */
    private void generateTableFooter(double iloanAmt, double iloanPeriod, double monthlyPayment,
                                     TableRow.LayoutParams layoutParams) {
        // Now actually create a TableRow object
        TableRow tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.FILL_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));

        tr.setBackgroundResource(R.color.black);
        tr.setOrientation(TableRow.VERTICAL);

        double totalPayment = monthlyPayment * iloanPeriod;
        BigDecimal totalPaymentDB = new BigDecimal(totalPayment);
        totalPaymentDB.setScale(5, BigDecimal.ROUND_DOWN);

        double totalInterest = totalPaymentDB.intValue() - iloanAmt;
        BigDecimal totalInterestDB = new BigDecimal(totalInterest);
        totalInterestDB.setScale(5, BigDecimal.ROUND_DOWN);

        TextView mthTextView = new TextView(this);
        mthTextView.setText("Total");
        setTextBoxStyle(mthTextView);

        TextView amountTextView = new TextView(this);
        amountTextView.setText(CommonUtil.formatToCurrency(totalPaymentDB.intValue()));
        setTextBoxStyle(amountTextView);

        TextView interestTextView = new TextView(this);
        interestTextView.setText(CommonUtil.formatToCurrency(totalInterestDB.intValue()));
        setTextBoxStyle(interestTextView);

        TextView principleTextView = new TextView(this);
        principleTextView.setText(CommonUtil.formatToCurrency(iloanAmt));
        setTextBoxStyle(principleTextView);

        TextView balanceTextView = new TextView(this);
        balanceTextView.setText(CommonUtil.formatToCurrency(iloanAmt));
        setTextBoxStyle(balanceTextView);

        tr.addView(mthTextView, layoutParams);
        tr.addView(amountTextView, layoutParams);
        tr.addView(interestTextView, layoutParams);
        tr.addView(principleTextView, layoutParams);
        tr.addView(balanceTextView, layoutParams);

        amoritzationTableLayout.addView(tr, new TableLayout.LayoutParams(
                TableRow.LayoutParams.FILL_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Gives each cell white background, black 12dip text and centered content, so month, body and
     * footer cells look alike.
     */
    private void setTextBoxStyle(TextView textView) {
        textView.setBackgroundResource(R.color.white);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setGravity(Gravity.CENTER);
    }
}
