/*
 * Runs each calculator screen end to end under Robolectric. signedIn sets the subscription on the
 * base class's stub server, taps the dashboard's calculators action, logs in through the dialog
 * and drains the queued activity starts; calculators then taps again to open the basic calculator.
 * drawer picks an entry from that calculator's side drawer. The tests type into fields, click
 * buttons and read results back as text through shown, row and alertMessage. Expected figures are
 * worked out by hand in comments beside the asserts, and helpers such as rentalYield and pick fix
 * the inputs and the order of taps.
 */
package sg.eldaza.mobile.calculators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import sg.eldaza.mobile.AppTestBase;
import sg.eldaza.mobile.activity.ABSDCalculatorActivity;
import sg.eldaza.mobile.activity.CapitalGainCalculatorActivity;
import sg.eldaza.mobile.activity.MainActivity;
import sg.eldaza.mobile.activity.MortgageAffordabilityCalculator;
import sg.eldaza.mobile.activity.MortgageCalculatorAmortizationActivity;
import sg.eldaza.mobile.activity.MortgageServicingRatioCalculatorActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.RentalYieldGainCalculatorActivity;
import sg.eldaza.mobile.activity.SimpleCalculatorActivity;
import sg.eldaza.mobile.activity.SinglePickerActivity;
import sg.eldaza.mobile.activity.TotalDebtServiceRatioCalculatorActivity;
import sg.eldaza.mobile.dao.UserDao;

/** The calculators, reached from the dashboard and the calculators drawer. */
public class CalculatorJobsTest extends AppTestBase {

    private MainActivity signedIn(String subscription) {
        server.setSubscription(EMAIL, subscription);
        MainActivity main = launch();
        // This first tap leads to the login dialog; callers tap again to reach the calculators.
        tap(main, "goToCalculators");
        logInThroughDialog(EMAIL, PASSWORD);
        // Login finishes asynchronously, and the stored email marks that it has finished.
        waitFor(() -> EMAIL.equals(UserDao.getUserEmail(app)));
        // getNextStartedActivity removes each queued intent, so the loop empties the queue and
        // later checks see only new starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the login's return to the dashboard
        }
        return main;
    }

    private SimpleCalculatorActivity calculators() {
        MainActivity main = signedIn("HRB");
        tap(main, "goToCalculators");
        return next(main);
    }

    /** Opens the calculator at the given drawer position, from the title's drawer button. */
    private <T extends Activity> T drawer(int position) {
        // Positions used below: 1 servicing ratio, 2 debt service ratio, 3 capital gain, 4 rental
        // yield, 5 stamp duty, 6 affordability. A wrong position fails with a ClassCastException
        // where the caller assigns the result.
        SimpleCalculatorActivity basic = calculators();
        click(basic, R.id.ButtonIconSimpleCalculator);
        ListView list = (ListView) basic.findViewById(R.id.left_drawer);
        // No row view is passed, and the position also serves as the item id.
        list.performItemClick(null, position, position);
        return next(basic);
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void press(Activity a, String keys) {
        // Keys are separated by single spaces, and each must match a button's label exactly.
        for (String key : keys.split(" ")) {
            // A label with no matching button makes keyOf return null, so the click throws.
            keyOf(a.getWindow().getDecorView(), key).performClick();
        }
    }

    /**
     * Searches depth-first in child order; the first Button whose text equals the label wins.
     */
    private static View keyOf(View view, String label) {
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = keyOf(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void basicCalculatorWorksSumsAndChainsFromTheResult() {
        SimpleCalculatorActivity basic = calculators();
        // 12 + 3.
        press(basic, "1 2 + 3 =");
        assertEquals("15", shown(basic, R.id.textView_simpleCalculatorDisplay));
        // A repeated = applies + 3 again: 15 + 3.
        press(basic, "=");
        assertEquals("18", shown(basic, R.id.textView_simpleCalculatorDisplay));
        // x starts from the shown result: 18 x 2.
        press(basic, "x 2 =");
        assertEquals("36", shown(basic, R.id.textView_simpleCalculatorDisplay));
        // C clears first; 7 / 2 shows the decimal 3.5 rather than 3.
        press(basic, "C 7 / 2 =");
        assertEquals("3.5", shown(basic, R.id.textView_simpleCalculatorDisplay));
    }

    @Test
    public void calculatorsAreRefusedForATrialSubscription() {
        MainActivity main = signedIn("TRI");
        tap(main, "goToCalculators");
        // signedIn already drained the earlier starts, so the null below means this tap started
        // nothing.
        assertEquals(main.getString(R.string.subscription_alert), alertMessage());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void capitalGainIsAnnualised() {
        CapitalGainCalculatorActivity gain = drawer(3);
        type(gain, R.id.EditTextSellingPrice, "1200000");
        type(gain, R.id.EditTextPurchasePrice, "1000000");
        type(gain, R.id.EditTextNumofYrHolding, "2");
        click(gain, R.id.ButtonCalulateCapitalGain);
        // ((1,200,000 / 1,000,000)^(1/2) - 1) * 100 = 9.5445...
        assertEquals("9.545", shown(gain, R.id.EditTextAnnualizedCapitalGainPerYr));
    }

    @Test
    public void capitalGainListsMissingAndNonNumericFields() {
        CapitalGainCalculatorActivity gain = drawer(3);
        type(gain, R.id.EditTextSellingPrice, "1200000");
        type(gain, R.id.EditTextNumofYrHolding, "two");
        click(gain, R.id.ButtonCalulateCapitalGain);
        // Each problem gets its own line ending in a newline: the purchase price is missing, and
        // "two" is not a number.
        assertEquals("Purchase Price not entered\nNo. of Years Holding must be a number\n", alertMessage());
        // Nothing is written to the result when validation fails.
        assertEquals("", shown(gain, R.id.EditTextAnnualizedCapitalGainPerYr));
    }

    /**
     * Opens the rental yield calculator, fills in a $1,000,000 sale with 20 % down, $3,000 rent a month, $36,000
     * income, $2,000 taxes, $3,000 expenses and $11,000 bank loan, with the given yearly interest rate and
     * expenses per month, and calculates.
     */
    private RentalYieldGainCalculatorActivity rentalYield(String yearlyInterestRate, String expensesPerMonth) {
        RentalYieldGainCalculatorActivity rent = drawer(4);
        type(rent, R.id.EditTextRentalYieldSalePrice, "1000000");
        type(rent, R.id.EditTextRentalYieldDownPayment, "20");
        type(rent, R.id.EditTextRentalYieldYrlyInterestRate, yearlyInterestRate);
        type(rent, R.id.EditTextRentalYieldGrossRentPerMth, "3000");
        type(rent, R.id.EditTextRentalYieldExpensesPerMth, expensesPerMonth);
        type(rent, R.id.EditTextRentalYieldIncome, "36000");
        type(rent, R.id.EditTextRentalYieldTaxes, "2000");
        type(rent, R.id.EditTextRentalYieldExpenses, "3000");
        type(rent, R.id.EditTextRentalYieldBankLoan, "11000");
        click(rent, R.id.ButtonCalulateRentalYield);
        return rent;
    }

    @Test
    public void rentalYieldAndReturnOnEquity() {
        RentalYieldGainCalculatorActivity rent = rentalYield("3", "10");
        // gross rent 12 x 3,000; gross income less 10 % expenses; net income less 3 % on the 800,000 loan
        assertEquals("$36,000", shown(rent, R.id.EditTextRentalYieldGrossRent));
        assertEquals("$32,400", shown(rent, R.id.EditTextRentalYieldGrossIncome));
        assertEquals("$8,400", shown(rent, R.id.EditTextRentalYieldNetIncome));
        // 36,000 gross rent over the 1,000,000 price, as a percentage with three decimals.
        assertEquals("3.600", shown(rent, R.id.EditTextRentalYieldGrossYield));
        // The 32,400 gross income over the same price.
        assertEquals("3.240", shown(rent, R.id.EditTextRentalYieldNetYield));
        // 20 % of 1,000,000.
        assertEquals("$200,000", shown(rent, R.id.EditTextRentalYieldDownPaymentResult));
        // (36,000 - (2,000 + 3,000 + 11,000)) / 200,000
        assertEquals("0.1", shown(rent, R.id.EditTextRentalYieldROE));
    }

    @Test
    public void affordabilityGivesTheLoanAndPriceAPaymentCovers() {
        MortgageAffordabilityCalculator afford = drawer(6);
        type(afford, R.id.EditTextMaxMthlyMortgagePayment, "1000");
        type(afford, R.id.EditTextInterestRate, "5");
        type(afford, R.id.EditTextTermofLoanPeriod, "25");
        type(afford, R.id.EditTextLoanToValue, "80");
        click(afford, R.id.ButtonCalulateMaxLoanAmt);
        // 1,000 x ((1+i)^300 - 1) / (i (1+i)^300), i = 5/1200 -> 171,060.05; / 80 %
        assertEquals("$171,060", shown(afford, R.id.EditTextMaxLoanAmount));
        // 171,060.05 / 0.8 = 213,825.06, shown without cents.
        assertEquals("$213,825", shown(afford, R.id.EditTextMaxTotalPropPrice));

        // At a zero rate i is 0, so the formula becomes 0 divided by 0.
        type(afford, R.id.EditTextInterestRate, "0");
        click(afford, R.id.ButtonCalulateMaxLoanAmt);
        assertEquals("Infinite or invalid result.\nPls try again.", alertMessage());
    }

    private static String row(TableLayout table, int index) {
        // Every cell must be a TextView; the texts are joined with single spaces.
        TableRow row = (TableRow) table.getChildAt(index);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            text.append(i == 0 ? "" : " ").append(((TextView) row.getChildAt(i)).getText());
        }
        return text.toString();
    }

    /** Opens the spinner's drop-down, as a user taps it, and taps the row that shows the text. */
    private void pick(Activity a, int spinner, String text) {
        click(a, spinner);
        // The opened drop-down is the app's most recent popup window, whose content is a ListView.
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Every row that shows the text is clicked, not only the first.
            if (visibleTexts(row).contains(text)) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
            }
        }
        // Comparing with a String means the spinner's items are the strings themselves.
        assertEquals(text, ((Spinner) a.findViewById(spinner)).getSelectedItem());
    }

    @Test
    public void stampDutiesMortgageAndItsAmortizationTable() {
        ABSDCalculatorActivity duty = drawer(5);
        pick(duty, R.id.spinner_typeofBuyer, "Singaporean purchasing Secondary Homes");
        pick(duty, R.id.spinner_holdingPeriod, "Less than 1 Year");
        // Only the price is typed; the period and rate keep the values the screen opens with,
        // which the figures below show to be 25 years at 3.5 %.
        type(duty, R.id.EditTextPurchasePrice1, "500000");
        // blank down payment % is 20 %: 100,000 down and a 400,000 loan
        assertEquals("$100,000", shown(duty, R.id.EditTextDnPayment1));
        assertEquals("$400,000", shown(duty, R.id.EditTextHousingLoan1));
        click(duty, R.id.Button_CalulateSale);
        // 400,000 x i (1+i)^300 / ((1+i)^300 - 1), i = 3.5/1200 -> 2,002.49 a month, 600,748.28 in all
        assertEquals("$2,002", shown(duty, R.id.EditTextMonthlyInstallment1));
        assertEquals("$600,748", shown(duty, R.id.EditTextTotalPayment1));
        assertEquals("$200,748", shown(duty, R.id.EditTextInterestPaid1));
        // 5,400 + 3 % of (500,000 - 360,000); ABSD 7 %; SSD 16 %
        assertEquals("$9,600", shown(duty, R.id.EditTextbuyerStampDuty));
        // 7 % of 500,000.
        assertEquals("$35,000", shown(duty, R.id.EditTextadditionalBuyerStampDuty));
        // 9,600 + 35,000.
        assertEquals("$44,600", shown(duty, R.id.EditTexttotalBuyerStampDuty));
        // 100,000 down payment + 44,600 in duties.
        assertEquals("$144,600", shown(duty, R.id.EditTexttotalInitialCashLayout));
        // 16 % of 500,000.
        assertEquals("$80,000", shown(duty, R.id.EditTextsellerStampDuty));

        click(duty, R.id.Button_AmortizationTable);
        MortgageCalculatorAmortizationActivity table = next(duty);
        // The loan reaches the table as the string extra ploanAmt.
        assertEquals("400000", table.getIntent().getStringExtra("ploanAmt"));
        TableLayout rows = (TableLayout) table.findViewById(R.id.TableLayoutAmortizationTable);
        // One header row, one row per month and one total row.
        assertEquals(1 + 300 + 1, rows.getChildCount());
        // month 1: interest (long)(400,000 x i) = 1,166; principal 2,002 - 1,166; closed-form balance
        assertEquals("1 $2,002 $1,166 $836 $399,164", row(rows, 1));
        // 399,164 x 3.5/1200 is about 1,164.2, cut to 1,164; 2,002 - 1,164 = 838.
        assertEquals("2 $2,002 $1,164 $838 $398,325", row(rows, 2));
        // The last month's interest is 5, and the balance reaches 0.
        assertEquals("300 $2,002 $5 $1,997 $0", row(rows, 300));
        // The totals match the calculator's total payment and interest paid.
        assertEquals("Total $600,748 $200,748 $400,000 $400,000", row(rows, 301));
    }

    @Test
    public void rentalStampDutyAndTheSaleChecks() {
        ABSDCalculatorActivity duty = drawer(5);
        // Calculating with no price shows an alert instead of results.
        click(duty, R.id.Button_CalulateSale);
        assertEquals("Purchase Price cannot empty", alertMessage());
        // The table needs a loan, and the loan comes from the price.
        click(duty, R.id.Button_AmortizationTable);
        assertEquals("Loan amout cannot empty, need to type puchase price first", alertMessage());

        click(duty, R.id.stampDutyRentBtn);
        // The rent button swaps which form is visible and disables the table button.
        assertEquals(View.GONE, duty.findViewById(R.id.stampDutySalesCalculatorLayout).getVisibility());
        assertEquals(View.VISIBLE, duty.findViewById(R.id.stampDutyRentalCalculatorLayout).getVisibility());
        assertFalse(duty.findViewById(R.id.Button_AmortizationTable).isEnabled());
        type(duty, R.id.EditTextLeaseTerm, "24");
        type(duty, R.id.EditTextRentPerMonth, "1800");
        type(duty, R.id.EditTextServiceMaintenanceChargesPerMonth, "200");
        click(duty, R.id.Button_CalulateRent);
        // 24 x 2,000 x 0.4 % = 192, no premium; the total fields show no currency sign
        assertEquals("2,000", shown(duty, R.id.EditTextTotalAmountPerMonth));
        assertEquals("192", shown(duty, R.id.EditTextTotalRentalStampDuty));
        // A premium adds to the duty on the next calculation.
        type(duty, R.id.EditTextPremiumConsideration, "200000");
        click(duty, R.id.Button_CalulateRent);
        // + 1,800 + 2 % of 20,000
        assertEquals("2,392", shown(duty, R.id.EditTextTotalRentalStampDuty));
    }

    @Test
    public void mortgageServicingRatioOfOneAndTwoBorrowers() {
        MortgageServicingRatioCalculatorActivity msr = drawer(1);
        type(msr, R.id.EditTextFixedMonthlySalaryB1, "10000");
        type(msr, R.id.EditTextMonthlyBonusCommisionB1, "2000");
        type(msr, R.id.EditTextRentalFromPropertyB1, "1000");
        type(msr, R.id.EditTextExistingHousingLoadMonthlyInstallmentB1, "3000");
        click(msr, R.id.ButtonCalulate);
        // income 10,000 + 70 % of 2,000 + 70 % of 1,000; 3,000 / 12,100
        assertEquals("$12,100", shown(msr, R.id.calculator_totalIncome));
        assertEquals("$3,000", shown(msr, R.id.calculator_totalLoan));
        assertEquals("24.79", shown(msr, R.id.calculator_MSR));

        click(msr, R.id.ButtonAddBorrower2);
        assertEquals(View.VISIBLE, msr.findViewById(R.id.Borrower2).getVisibility());
        type(msr, R.id.EditTextFixedMonthlySalaryB2, "5000");
        type(msr, R.id.EditTextExistingHousingLoadMonthlyInstallmentB2, "3000");
        click(msr, R.id.ButtonCalulate);
        // 12,100 + 5,000.
        assertEquals("$17,100", shown(msr, R.id.calculator_totalIncome));
        // 6,000 in loans / 17,100.
        assertEquals("35.09", shown(msr, R.id.calculator_MSR));
        // At 35.09 the ratio is drawn in red.
        assertEquals(Color.RED, ((TextView) msr.findViewById(R.id.calculator_MSR)).getCurrentTextColor());

        // A second click removes borrower 2, and the ratio updates without another calculate
        // click.
        click(msr, R.id.ButtonAddBorrower2);
        assertEquals("24.79", shown(msr, R.id.calculator_MSR));

        type(msr, R.id.EditTextDividendsB1, "abc");
        // The check runs as the field is typed into, with no calculate click.
        assertEquals("Dividends must be a number\n", alertMessage());
    }

    @Test
    public void debtServicingRatioAndMaximumLoanForAnHdbFlat() {
        TotalDebtServiceRatioCalculatorActivity tdsr = drawer(2);
        tap(tdsr, "selectPropertyType");
        SinglePickerActivity picker = next(tdsr);
        ((NumberPicker) picker.findViewById(R.id.picker_advanced_search)).setValue(1);
        click(picker, R.id.actionButton);
        // The result is returned under the picker's own starting intent.
        shadowOf(tdsr).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("HDB", shown(tdsr, R.id.propertyEditText));
        assertEquals("25", shown(tdsr, R.id.mortgageLoanTenureEditText));

        type(tdsr, R.id.EditTextFixedMonthlySalaryB1, "10000");
        type(tdsr, R.id.CurrencyEditTextCarLoanMonthlyInstallmentB1, "1000");
        type(tdsr, R.id.EditTextBorrower1Age, "40");
        click(tdsr, R.id.ButtonCalulate);
        assertEquals("$10,000", shown(tdsr, R.id.calculator_totalIncome));
        assertEquals("$1,000", shown(tdsr, R.id.calculator_totalDebtService));
        // existing TDSR 10 % leaves 50; HDB caps MSR at 30: new instalment 3,000
        assertEquals("30.00%", shown(tdsr, R.id.calculator_MSR));
        // (1,000 car loan + 3,000 new instalment) / 10,000.
        assertEquals("40.00%", shown(tdsr, R.id.calculator_TDSR));
        assertEquals(View.VISIBLE, tdsr.findViewById(R.id.TDSRsummary).getVisibility());
        // With one borrower, the weighted age is simply 40.
        assertEquals("40", shown(tdsr, R.id.EditTextIncomeWeightedAverageAge));
        assertEquals("25", shown(tdsr, R.id.EditTextMaxMortgageLoanTenure));
        // (1 - (1 + 3.5/1200)^-300) x 3,000 / (3.5/1200)
        assertEquals("$599,253", shown(tdsr, R.id.EditTextMaxPropertyLoanResidential));
    }

    @Test
    public void thePropertyLoanAtTheHdbRateIsThePresentValueOfThePayment() {
        sg.eldaza.mobile.domain.TDSRBorrower b1 = new sg.eldaza.mobile.domain.TDSRBorrower();
        b1.setFixedMthlySalary(10000);
        // An empty TDSRBorrower stands for no second borrower; the assertion allows a difference
        // of 1.
        b1.setAge(40);
        // 30 % of 10,000 over 25 years at 3.5 %: (1 - (1 + 3.5/1200)^-300) x 3,000 / (3.5/1200)
        assertEquals(599253, b1.getPropertyLoan_R_With_Borrower2(new sg.eldaza.mobile.domain.TDSRBorrower()), 1);
    }

    @Test
    public void debtServicingRatioChecksIncomeAgeAndAMissingDebt() {
        TotalDebtServiceRatioCalculatorActivity tdsr = drawer(2);
        click(tdsr, R.id.ButtonDisplayTDSRsummary); // summary folded: no age check
        assertEquals(View.GONE, tdsr.findViewById(R.id.TDSRSummaryDetails).getVisibility());
        // With no income, the income alert comes first.
        click(tdsr, R.id.ButtonCalulate);
        assertEquals("Please fill in your income.", alertMessage());

        type(tdsr, R.id.EditTextFixedMonthlySalaryB1, "10000");
        click(tdsr, R.id.ButtonDisplayTDSRsummary);
        // Once the summary is open, 70 falls outside 21 to 65.
        type(tdsr, R.id.EditTextBorrower1Age, "70");
        click(tdsr, R.id.ButtonCalulate);
        assertEquals("Borrower 1 age should not be more than 65 or less than 21.", alertMessage());

        type(tdsr, R.id.EditTextBorrower1Age, "40");
        click(tdsr, R.id.ButtonCalulate);
        // With a valid age and no debt, the app asks for confirmation instead of calculating.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have not specified any debt obligation for borrower 1, do you want to continue calculation?",
                shadowOf(confirm).getMessage().toString());
        // button1 is the dialog's positive button.
        click(confirm, android.R.id.button1);
        // private property, no debt: the whole 60 % goes to the new loan
        assertEquals("60.00%", shown(tdsr, R.id.calculator_TDSR));
        assertEquals("-", shown(tdsr, R.id.calculator_MSR));
    }

    @Test
    public void debtServicingRatioChecksBorrower2AgeWhenBorrower1HasNoDebt() {
        TotalDebtServiceRatioCalculatorActivity tdsr = drawer(2);
        type(tdsr, R.id.EditTextFixedMonthlySalaryB1, "10000");
        type(tdsr, R.id.EditTextBorrower1Age, "40");
        click(tdsr, R.id.ButtonAddBorrower2);
        type(tdsr, R.id.EditTextFixedMonthlySalaryB2, "5000");
        click(tdsr, R.id.ButtonCalulate); // borrower 2's age left empty
        assertEquals("Borrower 2 age should not be more than 65 or less than 21.", alertMessage());
    }

    @Test
    public void stampDutyMortgageAtAZeroRateSpreadsTheLoanEvenly() {
        ABSDCalculatorActivity duty = drawer(5);
        pick(duty, R.id.spinner_typeofBuyer, "Singaporean purchasing Secondary Homes");
        type(duty, R.id.EditTextPurchasePrice1, "500000");
        // The period and the zero rate are typed explicitly.
        type(duty, R.id.EditTextLoanPeriod1, "25");
        type(duty, R.id.EditTextAnnualInterest1, "0");
        click(duty, R.id.Button_CalulateSale);
        // 400,000 over 300 months with no interest
        assertEquals("$1,333", shown(duty, R.id.EditTextMonthlyInstallment1));
        // 400,000 / 300 = 1,333.33, shown as $1,333, and the total equals the loan.
        assertEquals("$400,000", shown(duty, R.id.EditTextTotalPayment1));
        assertEquals("$0", shown(duty, R.id.EditTextInterestPaid1));
    }

    @Test
    public void borrower2RemovedAndAddedAgainCountsTheAmountsItsFieldsShow() {
        MortgageServicingRatioCalculatorActivity msr = drawer(1);
        type(msr, R.id.EditTextFixedMonthlySalaryB1, "10000");
        click(msr, R.id.ButtonAddBorrower2);
        type(msr, R.id.EditTextFixedMonthlySalaryB2, "5000");
        click(msr, R.id.ButtonAddBorrower2);
        click(msr, R.id.ButtonAddBorrower2);
        // borrower 2's field still shows 5,000
        click(msr, R.id.ButtonCalulate);
        // 10,000 + 5,000.
        assertEquals("$15,000", shown(msr, R.id.calculator_totalIncome));
    }

    @Test
    public void anAmortizationTableAtZeroInterestRepaysTheLoanEvenly() {
        ABSDCalculatorActivity duty = drawer(5);
        type(duty, R.id.EditTextPurchasePrice1, "500000");
        // The period is left blank, and the table still runs 300 months.
        type(duty, R.id.EditTextAnnualInterest1, "0");
        click(duty, R.id.Button_AmortizationTable);
        MortgageCalculatorAmortizationActivity table = next(duty);
        TableLayout rows = (TableLayout) table.findViewById(R.id.TableLayoutAmortizationTable);
        assertEquals(1 + 300 + 1, rows.getChildCount());
        // 400,000 / 300 a month, no interest
        assertEquals("1 $1,333 $0 $1,333 $398,666", row(rows, 1));
        // After month 1, 400,000 - 1,333.33 = 398,666.67 appears as 398,666; by month 300 the
        // balance is 0.
        assertEquals("300 $1,333 $0 $1,333 $0", row(rows, 300));
    }

    @Test
    public void rentalYieldTakesADollarSignInAPercentAndKeepsADecimalRate() {
        // Expenses are typed as $10, with a 2.5 % rate.
        RentalYieldGainCalculatorActivity rent = rentalYield("2.5", "$10");
        // 32,400 gross income less 2.5 % on the 800,000 loan
        assertEquals("$32,400", shown(rent, R.id.EditTextRentalYieldGrossIncome));
        // 2.5 % of 800,000 is 20,000, and 32,400 - 20,000 = 12,400. The unchanged 32,400 shows
        // that the dollar sign was accepted.
        assertEquals("$12,400", shown(rent, R.id.EditTextRentalYieldNetIncome));
    }
}
