/*
 * Fetches bank packages, sorts them and shows each as a two-line row. A tap leads to a banker
 * choice, and save then posts the application and returns the server's copy to the caller. The
 * rates list is the shared state: setViews fills it from the application's own package or through
 * loadRates, showRates renders it, and the row click reads it by position. setViews relies on the
 * fields that getParametersFromIntent sets.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.MortgageRateCalculator;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.comparator.MortgageComparators;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.BankerPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.MortgageRatePo;
import sg.eldaza.mobile.domain.RatePo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Lists the bank packages (lowest average rate first) and lets the agent pick one and then one of
 * its bankers. The choice is saved on the application (APPLICATION_PO, APP_TYPE, linked to the
 * first consent and the portfolio item when new) and returned as APPLICATION_PO with RESULT_OK.
 * With SELECT_BANKER_REQUEST true and a package already on the application, only that package is
 * offered, so just the banker is chosen.
 */
public class Mortgage_Find_Mortgage_Activity extends BaseActivity {

	/**
	 * Boolean extra key. When it is true, only a banker is asked for, on the package the
	 * application already has.
	 */
	public static final String SELECT_BANKER_REQUEST = "SELECT_BANKER_REQUEST";
	/**
	 * Both the package load and the application save post to this path, told apart by the action
	 * parameter.
	 */
	private static final String URL_MORTGAGE = "/mobile/cobroke/mortgage.cobroke";

	private boolean selectBankerRequest;
	private ApplicationPO applicationPO;
	private int applicationType;
	private List<ClientPortfolioConsentPO> portfolioConsentsList;
	private ClientPortfolioItemPO portfolioItemPO;

	private ListView listViewRates;
	private TextView textViewNoData;
	/**
	 * Rows are built from this list in the same order, so a clicked position maps straight to an
	 * entry here.
	 */
	private final List<MortgageRatePo> rates = new ArrayList<MortgageRatePo>();

	@Override
	int getRootLayout() {
		return R.layout.activity_mortgage_find_mortgage;
	}

	@SuppressWarnings("unchecked")
	@Override
	void getParametersFromIntent() {
		selectBankerRequest = getIntent().getBooleanExtra(SELECT_BANKER_REQUEST, false);
		applicationPO = (ApplicationPO) getIntent().getSerializableExtra("APPLICATION_PO");
		applicationType = getIntent().getIntExtra("APP_TYPE", 0);
		portfolioConsentsList = (List<ClientPortfolioConsentPO>) getIntent().getSerializableExtra("portfolioConsentsList");
		portfolioItemPO = (ClientPortfolioItemPO) getIntent().getSerializableExtra("portfolioItems");
	}

	@Override
	void setViews() {
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		listViewRates = (ListView) findViewById(R.id.listView_rates);
		textViewNoData = (TextView) findViewById(R.id.textView_noData);
		listViewRates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectBanker(rates.get(position));
			}
		});
		// A banker-only request shows the saved package alone and makes no request. If the
		// application or its package is missing, the full list is loaded instead.
		if (selectBankerRequest && applicationPO != null && applicationPO.mortgageRateBankPackage != null) {
			rates.add(applicationPO.mortgageRateBankPackage);
			showRates();
		} else {
			loadRates();
		}
	}

	private void loadRates() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadMortgageRatePackages");
		// APP_TYPE defaults to 0 when absent, so the type is sent only when the caller gave one.
		if (applicationType != 0) {
			parameters.put("applicationType", String.valueOf(applicationType));
		}
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + URL_MORTGAGE, parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				Type listType = new TypeToken<List<MortgageRatePo>>() {
				}.getType();
				// The result field holds a JSON array as a string. A null result leaves rates
				// empty, so the no-data text shows.
				List<MortgageRatePo> result = new Gson().fromJson(json.getString("result"), listType);
				rates.clear();
				if (result != null) {
					rates.addAll(result);
				}
				// Sorting happens in place before rendering, so the list and the rows keep the
				// same order.
				Collections.sort(rates, new MortgageComparators.RateComparator(true));
				showRates();
			}
		}).execute();
	}

	private void showRates() {
		textViewNoData.setVisibility(rates.isEmpty() ? View.VISIBLE : View.GONE);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (MortgageRatePo po : rates) {
			Map<String, String> row = new HashMap<String, String>();
			// A package without a bank shows just its package name.
			row.put("title", (po.bankPO != null ? po.bankPO.shortName + " - " : "") + po.packageName);
			RatePo ratePo = MortgageRateCalculator.calculateAverageRate(po);
			// rateType "1" shows Fixed and "2" shows Floating. Any other value leaves the label
			// blank.
			String type = "1".equals(po.rateType) ? "Fixed" : "2".equals(po.rateType) ? "Floating" : "";
			// A total of 7.50 over 3 years shows "2.50 %". Zero years shows "-" instead of
			// dividing by zero.
			String average = ratePo.numberOfYears == 0 ? "-" : String.format("%.2f %%", ratePo.totalRate / ratePo.numberOfYears);
			row.put("detail", type + " " + po.lockInPeriod + " Yr(s) lock-in, " + average);
			rows.add(row);
		}
		listViewRates.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "title", "detail" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	private void selectBanker(final MortgageRatePo ratePo) {
		// A null banker list counts as empty, so the package is saved with no banker and no
		// dialog.
		final List<BankerPO> bankers = ratePo.bankers == null ? new ArrayList<BankerPO>() : ratePo.bankers;
		if (bankers.isEmpty()) {
			save(ratePo, null);
			return;
		}
		String[] names = new String[bankers.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = bankers.get(i).name;
		}
		// Cancel closes the dialog without saving, which leaves the list open for another pick.
		new AlertDialog.Builder(this).setTitle(R.string.findMortgage_selectBanker).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes names, and names was built in the same order as bankers.
				save(ratePo, bankers.get(which));
			}
		}).setNegativeButton(R.string.cancel, null).show();
	}

	private void save(MortgageRatePo ratePo, BankerPO banker) {
		// Only a new application (null, or id 0) gets the consent and portfolio links. An existing
		// one keeps its own.
		if (applicationPO == null || applicationPO.id == 0) {
			if (applicationPO == null) {
				applicationPO = new ApplicationPO();
			}
			// The links are set only when both a consent and a portfolio item were passed, and the
			// first consent is the one used.
			if (portfolioConsentsList != null && portfolioConsentsList.size() > 0 && portfolioItemPO != null) {
				applicationPO.clientPortfolioConsentId = portfolioConsentsList.get(0).id;
				applicationPO.clientPortfolioItemId = portfolioItemPO.id;
			}
		}
		applicationPO.mortgageRateBankPackage = ratePo;
		applicationPO.mortgageBanker = banker;
		// An absent APP_TYPE leaves the application's own type unchanged.
		if (applicationType != 0) {
			applicationPO.applicationType = applicationType;
		}
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "addUpdateMortgageApplication");
		parameters.put("application", new Gson().toJson(applicationPO));
		// false marks this as a draft save rather than a submission.
		parameters.put("isSubmission", String.valueOf(false));
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + URL_MORTGAGE, parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				// The caller gets the copy the server returns, not the one that was sent.
				ApplicationPO saved = new Gson().fromJson(json.getString("result"), ApplicationPO.class);
				Intent data = new Intent();
				// The cast selects the Serializable overload of putExtra.
				data.putExtra("APPLICATION_PO", (Serializable) saved);
				setResult(RESULT_OK, data);
				finish();
			}
		}).execute();
	}
}
