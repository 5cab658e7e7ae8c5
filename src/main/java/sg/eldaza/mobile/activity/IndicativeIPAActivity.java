/*
 * Shows indicative loan figures for one application. It takes an ApplicationPO from the launching
 * intent and wires the back, home, report, disclaimer and archive controls. It then asks the
 * server for that application's figures and fills the loan, tenure, MSR and TDSR views from the
 * reply. The view fields looked up in setViews are the ones the response callback writes into.
 * Leaving through back or the home button hands the ApplicationPO back to the caller as RESULT_OK.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.MortageReportUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.IndicativeIpaPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class IndicativeIPAActivity extends BaseActivity {

	/**
	 * Formats money as whole dollars with grouping and no decimals, e.g. 450000.0 becomes
	 * $450,000; every amount the response fills in goes through it.
	 */
	DecimalFormat formatter = new DecimalFormat("$#,###");
	ApplicationPO applicationPO;
	TextView editTextLoanAmount, textViewMaxLoanAmount, textViewMonthlyInstallment, textViewTenureYear;
	ProgressBar progressBarTDSR, progressBarMSR;
	View layoutMSR, layoutIndicativeLoanAmount;
	TextView textViewMSRProgress, textViewTDSRProgress;
	TextView textViewMaxTDSR, textViewMaxMSR;

	@Override
	int getRootLayout() {
		return R.layout.indicative_ipa_layout;
	}

	@Override
	void getParametersFromIntent() {
		// applicationPO must be present, because loadIndicativeIpa reads its id as soon as
		// setViews runs.
		applicationPO = (ApplicationPO) getIntent().getSerializableExtra("APPLICATION_PO");
	}

	@Override
	void setViews() {
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// Goes through onBackPressed, which sets RESULT_OK with applicationPO again, so both exits
		// give the caller the same result.
		findViewById(R.id.btnGoClientFinancingHome).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("APPLICATION_PO", applicationPO);
				setResult(Activity.RESULT_OK, intent);
				onBackPressed();
			}
		});

		editTextLoanAmount = (TextView) findViewById(R.id.textViewLoanAmountValue);
		textViewMaxLoanAmount = (TextView) findViewById(R.id.textViewMaxLoanValue);
		textViewMonthlyInstallment = (TextView) findViewById(R.id.textViewMonthlyInstallmentValue);
		textViewTenureYear = (TextView) findViewById(R.id.textViewLoanTenureValue);

		progressBarTDSR = (ProgressBar) findViewById(R.id.progressBar_tdsr_loan_lmt);
		progressBarMSR = (ProgressBar) findViewById(R.id.progressBar_msr_loan_lmt);

		layoutMSR = (View) findViewById(R.id.msr_layout);
		layoutIndicativeLoanAmount = (View) findViewById(R.id.idicativeLoanAmountLayout);
		textViewMSRProgress = (TextView) findViewById(R.id.textView_quality_msr);
		textViewTDSRProgress = (TextView) findViewById(R.id.textView_quality_tdsr);
		textViewMaxTDSR = (TextView) findViewById(R.id.textViewMaxTDSR);
		textViewMaxMSR = (TextView) findViewById(R.id.textViewMaxMSR);

		findViewById(R.id.downloadReportLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes this application's id and object to the report helper, together with
				// fixed report arguments that are handed on unchanged.
				MortageReportUtil.downloadReport(applicationPO.id, "6", IndicativeIPAActivity.this, applicationPO, false, "indicative_pre_qualification_cert");
			}
		});

		findViewById(R.id.textViewDisclaimer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UIUtil.getAlertDialog(IndicativeIPAActivity.this, "Agent Connect", getString(R.string.indicative_calculator_disclaimer)).show();
			}
		});

		findViewById(R.id.btnArchive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(IndicativeIPAActivity.this, ArchiveActivity.class);
				// The archive screen opens even without an application; the portfolio id and
				// application extras are only added when one is loaded.
				if (applicationPO != null) {
					intent.putExtra("clientPortfolioItemId", applicationPO.clientPortfolioItemId);
					intent.putExtra("APPLICATION_PO", applicationPO);
				}
				startActivity(intent);
			}
		});
		// The request starts last, after every view field above has been looked up, because the
		// response callback writes into those fields.
		loadIndicativeIpa();
	}

	/**
	 * Every back navigation, the home button included, returns applicationPO to the caller as
	 * RESULT_OK.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("APPLICATION_PO", applicationPO);
		setResult(Activity.RESULT_OK, intent);
		super.onBackPressed();
	}

	/**
	 * Posts action loadIndicativeIpa with the application id to the mortgage endpoint;
	 * handleResponse then decodes the reply's "result" string into an IndicativeIpaPO with Gson.
	 */
	private void loadIndicativeIpa() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadIndicativeIpa");
		parameters.put("id", String.valueOf(applicationPO.id));

		new SimpleRequestResponseTask(IndicativeIPAActivity.this,
				PackageUtil.getBaseUrl(this) + "/mobile/cobroke/mortgage.cobroke",
				parameters,
				"result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject jobj) throws Exception {
				// A reply without a result field leaves every view as the layout defined it.
				if (jobj.has("result")) {
					Type returnType = new TypeToken<IndicativeIpaPO>() {
					}.getType();
					IndicativeIpaPO appPO = new Gson().fromJson(jobj.getString("result"), returnType);
					Double loanAmount = 0.0;
					if (!StringUtil.isNullOrEmpty(appPO.loanAmount)) {
						loanAmount = Double.parseDouble(appPO.loanAmount);
					}
					// A missing or empty loan amount counts as 0.0, which hides the loan amount
					// block, though the formatted "$0" text is still set.
					if (loanAmount <= 0.0) {
						layoutIndicativeLoanAmount.setVisibility(View.GONE);
					} else {
						layoutIndicativeLoanAmount.setVisibility(View.VISIBLE);
					}
					editTextLoanAmount.setText(formatter.format(loanAmount));

					// An empty maximum is shown as it came, without formatting.
					if (!StringUtil.isNullOrEmpty(appPO.maximumLoanAmount)) {
						textViewMaxLoanAmount.setText(formatter.format(Double.parseDouble(appPO.maximumLoanAmount)));
					} else {
						textViewMaxLoanAmount.setText(appPO.maximumLoanAmount);
					}

					// Unlike the maximum, the installment is also checked with
					// CommonUtil.isDouble, so non-numeric text is shown verbatim instead of being
					// parsed.
					if (!StringUtil.isNullOrEmpty(appPO.monthlyInstallment) && CommonUtil.isDouble(appPO.monthlyInstallment)) {
						textViewMonthlyInstallment.setText(formatter.format(Double.parseDouble(appPO.monthlyInstallment)));
					} else {
						textViewMonthlyInstallment.setText(appPO.monthlyInstallment);
					}

					textViewTenureYear.setText(appPO.tenure+ " years");

					double mortgageServicingRatioUtilisationRate;
					if (StringUtil.isNullOrEmpty(appPO.mortgageServicingRatioUtilisationRate)) {
						mortgageServicingRatioUtilisationRate = 0.0;
					} else {
						mortgageServicingRatioUtilisationRate = Double.parseDouble(appPO.mortgageServicingRatioUtilisationRate);
					}
					double rationUtilisationRateMax;
					if (StringUtil.isNullOrEmpty(appPO.mortgageServicingRatioUtilisationRateMax)) {
						rationUtilisationRateMax = 0.0;
					} else {
						rationUtilisationRateMax = Double.parseDouble(appPO.mortgageServicingRatioUtilisationRateMax);
					}

					// The formula treats the rate as a percentage and the maximum as a fraction,
					// so the bar value is rate / maximum: rate 18 with maximum 0.3 gives 18 / 30 *
					// 100 = 60. A maximum of zero or less forces 0 instead of dividing.
					Double msrProgress = rationUtilisationRateMax > 0.0 ? mortgageServicingRatioUtilisationRate / (100 * rationUtilisationRateMax) * 100.0 : 0.0;
					progressBarMSR.setProgress((int)(Math.round(msrProgress)));
					// The maximum is shown as a whole percentage, e.g. 0.3 becomes "30 % ".
					textViewMaxMSR.setText(String.valueOf(Math.round(100 * rationUtilisationRateMax)) + " % ");
					// A bar value of zero hides the MSR section, which also happens whenever the
					// maximum is missing.
					if (msrProgress <= 0.0) {
						layoutMSR.setVisibility(View.GONE);
					} else {
						layoutMSR.setVisibility(View.VISIBLE);
					}
					// Colour bands: up to 49 green, above 49 up to 85 yellow, above 85 red, so the
					// 60 from the example turns yellow.
					if (msrProgress <= 49) {
						progressBarMSR.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
					} else if (msrProgress > 49 && msrProgress <= 85) {
						progressBarMSR.setProgressDrawable(getResources().getDrawable(R.drawable.progress_yellow));
					} else {
						progressBarMSR.setProgressDrawable(getResources().getDrawable(R.drawable.progress_red));
					}
					// Shows the raw rate rather than the bar value, e.g. "18.0%".
					textViewMSRProgress.setText(String.valueOf(mortgageServicingRatioUtilisationRate) + "%");

					double tdsrRationUtilisationRate;
					if(StringUtil.isNullOrEmpty(appPO.totalDebtServicingRatioUtilisationRate)) {
						tdsrRationUtilisationRate = 0.0;
					} else {
						tdsrRationUtilisationRate = Double.parseDouble(appPO.totalDebtServicingRatioUtilisationRate);
					}

					double totalDebtServicingRatioUtilisationRateMax;
					if(StringUtil.isNullOrEmpty(appPO.totalDebtServicingRatioUtilisationRateMax)) {
						totalDebtServicingRatioUtilisationRateMax = 0.0;
					} else {
						totalDebtServicingRatioUtilisationRateMax = Double.parseDouble(appPO.totalDebtServicingRatioUtilisationRateMax);
					}

					// Same formula as MSR: rate 40 with maximum 0.55 gives 40 / 55 * 100 ≈ 72.7,
					// rounded to 73 on the bar and coloured yellow by the same bands. Unlike MSR,
					// the TDSR section is never hidden, even at zero.
					Double tdsr = totalDebtServicingRatioUtilisationRateMax > 0.0 ? tdsrRationUtilisationRate / (100 * totalDebtServicingRatioUtilisationRateMax) * 100.0 : 0.0;
					progressBarTDSR.setProgress((int)(Math.round(tdsr)));
					textViewMaxTDSR.setText(String.valueOf(Math.round(100 * totalDebtServicingRatioUtilisationRateMax)) + " % ");
					if (tdsr <= 49) {
						progressBarTDSR.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
					} else if (tdsr > 49 && tdsr <= 85) {
						progressBarTDSR.setProgressDrawable(getResources().getDrawable(R.drawable.progress_yellow));
					} else {
						progressBarTDSR.setProgressDrawable(getResources().getDrawable(R.drawable.progress_red));
					}
					textViewTDSRProgress.setText(String.valueOf(tdsrRationUtilisationRate) + "%");
				}
			}
		}).execute();
	}
}
