/*
 * Shows the rental report for a project or unit. A request built from the intent's ProjectPO and
 * optional UnitPO is sent through SimpleRequestResponseTask to the same home-report endpoint, and
 * its RentalTransactionData object is mapped into a RentalInfoHolder. The handler fills the
 * rental-yield percentile table and reveals the real-time and officially published rental rows
 * with their counts. It also keeps those holders and the listing holder in fields. Click handlers
 * later serialize these fields to JSON to open the rental transaction or listing screens, so they
 * see data only after the response has been handled.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.domain.ListingHolder;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.RentalInfoHolder;
import sg.eldaza.mobile.domain.RentalYieldPO;
import sg.eldaza.mobile.domain.TransactionsHolder;
import sg.eldaza.mobile.domain.UnitPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SearchResultRentalInfoActivity extends BaseActivity {

	protected static String ACTION_LOAD_RENTAL_INFORMATION = "loadHomeReportRentalInformationRevised";

	private static final String PARAM_BLOCK = "block";
	private static final String PARAM_UNIT = "unit";
	private static final String PARAM_ID = "id";
	private static final String PARAM_STREET_KEY = "streetKey";

	// To take parameters when get from previous activity
	private UnitPO unitPO;
	private ProjectPO projectPO;
	private TitleBar2 t2;
	private ListingHolder listingHolder;
	private TransactionsHolder realTimeRentalHolder;
	private TransactionsHolder publicRentalHolder;
	/**
	 * Taken from the "subtitle" extra and forwarded to the transactions screen as "ProjectName".
	 */
	private String projecttitle="";

	@Override
	int getRootLayout() {
		return R.layout.search_result_rental_info;
	}

	@Override
	void getParametersFromIntent() {
		this.projectPO = (ProjectPO) getIntent().getSerializableExtra("ProjectPO");
		this.unitPO = (UnitPO) getIntent().getSerializableExtra("UnitPO");
		projecttitle = getIntent().getStringExtra("subtitle");
	}

	@Override
	void setViews() {
		t2 = (TitleBar2) findViewById(R.id.titlebar2);
		t2.setTitle("Rental Transactions");
		// call service for rental information
		getRentalInfo();
	}

	void getRentalInfo() {
		String url = PackageUtil.getBaseUrl(this)
				+ "/mobile/android/loadHomeReport.mobile3";

		new SimpleRequestResponseTask(this, url,
				populateRequestParameterMap(),
				"RentalTransactionData",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject response)
							throws Exception {
						JSONObject rentalInfoDataObject = (JSONObject) response
								.get("RentalTransactionData");

						RentalInfoHolder rentalInfoHolder = getJacksonObjMapper()
								.readValue(
										rentalInfoDataObject.toString(),
										RentalInfoHolder.class);
						// rental yield
						populateRentalTransactedInfo(rentalInfoHolder
								.getRentalYield());

						// realtime rental transaction
						realTimeRentalHolder = rentalInfoHolder
								.getRentalTransactionPO();
						// Each rental row is revealed only when its holder is present; otherwise
						// its visibility is left as the layout declares it.
						if (realTimeRentalHolder != null)
							populateRentalInformation(
									realTimeRentalHolder.getTransactionList(),
									R.id.textView_realTimeRental,
									R.string.searchResultRentalInfo_realTimeRentalTransactions,
									R.id.linearlayout_realTimeRental);

						// officially published rental info
						publicRentalHolder = rentalInfoHolder
								.getRentalOfficialTransactionPO();
						if (publicRentalHolder != null)
							populateRentalInformation(
									publicRentalHolder.getTransactionList(),
									R.id.textView_publicRental,
									R.string.searchResultRentalInfo_publicRentalTransactions,
									R.id.linearlayout_publicRental);

						// rental listing
						listingHolder = rentalInfoHolder.getRentalListingPO();
					}
				}).execute();
	}

	/**
	 * The minimum-size cell is fixed at "1 sqft", and the three psf cells show the 25th
	 * percentile, median and 75th percentile from the yield object.
	 */
	private void populateRentalTransactedInfo(RentalYieldPO rentalYield) {
		((TextView) findViewById(R.id.TextViewMinSize)).setText("1 sqft");
		((TextView) findViewById(R.id.TextViewMinTwentyFivePercentile)).setText(rentalYield.getPsfQuarter());
		((TextView) findViewById(R.id.TextViewMinMedianPercentile)).setText(rentalYield.getPsfMedian());
		((TextView) findViewById(R.id.TextViewMinSeventyFivePercentile)).setText(rentalYield.getPsf75());
	}

	private void populateRentalInformation(List<?> list, int textViewId,
			int title, int linearlayoutID) throws Exception {
		// This only ever makes the row visible: a null or empty list leaves it untouched. A list
		// of 5 shows "<title> (5)".
		if (list != null && list.size() > 0) {
			String content = getString(title) + " (" + list.size() + ")";
			TextView rentalTV = (TextView) findViewById(textViewId);
			rentalTV.setText(content);
			LinearLayout linearLayout = (LinearLayout) findViewById(linearlayoutID);
			linearLayout.setVisibility(View.VISIBLE);
		}
	}

	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action",
				ACTION_LOAD_RENTAL_INFORMATION);
		parametersMap.put(PARAM_ID, generateParamID());

		// unitPO may be null for a project-level report, in which case only action, id and
		// streetKey are sent.
		if (null != unitPO && !unitPO.isLastSold()) {
			parametersMap.put(PARAM_BLOCK, unitPO.getBlock());
			if (CommonUtil.isHDB(projectPO.getCdResearchSubtypeInt())) {
				parametersMap.put(PARAM_UNIT, " Flr " + unitPO.getFloorFr()
						+ " to " + unitPO.getFloorTo() + " ("
						+ unitPO.getSize() + " sqm)");
			} else if (null != unitPO.getFloor()) {
				parametersMap.put(PARAM_UNIT, "#" + unitPO.getFloor() + "-"
						+ unitPO.getUnit());
			}
		}
		parametersMap
				.put(PARAM_STREET_KEY, projectPO.getStreetKey());
		return parametersMap;
	}

	private String generateParamID() {
		// A null unit falls back to the project id. Otherwise the same rule as the sale report
		// applies: the landed street id or the project id for a unit not from the last-sold list,
		// and the unit's project id for a last-sold unit.
		return (null != unitPO ?
					(!unitPO.isLastSold() 					
						? (	
							CommonUtil.isLanded(projectPO.getCdResearchSubtypeInt()) 
							&& null != unitPO.getCrunchResearchStreetId() ? unitPO
								.getCrunchResearchStreetId().toString()
								: projectPO.getId()
		
						)
					: unitPO.getProjectID())
				:projectPO.getId());
	}

	public void goToRealTimeTransactionsActivity(View view) {
		goToRentalTransactionsActivity(realTimeRentalHolder, true);
	}

	public void goToPublicTransactionsActivity(View view) {
		goToRentalTransactionsActivity(publicRentalHolder, false);
	}

	/**
	 * The roomRental flag is both sent as "showRoomRental" and used to pick the screen title, true
	 * for real-time and false for official data.
	 */
	private void goToRentalTransactionsActivity(
			TransactionsHolder transactionsHolder, boolean roomRental) {
		try {
			Intent intent = new Intent(this, RentalTransactionsActivity.class);
			intent.putExtra("TransactionHolder", getJacksonObjMapper()
					.writeValueAsString(transactionsHolder));			
			intent.putExtra("showRoomRental", roomRental);
			intent.putExtra("ProjectName",projecttitle);
			if(roomRental)
				intent.putExtra("title",getResources().getString(R.string.searchResultRentalInfo_realTimeRentalTransactions));
			else
				intent.putExtra("title",getResources().getString(R.string.searchResultRentalInfo_publicRentalTransactions));
			
			startActivity(intent);
		} catch (Exception e) {
			new ExceptionHandler(SearchResultRentalInfoActivity.this, e).run();
		}
	}

	public void goToRentalTransactionsActivity(View view) {
		try {
			Intent intent = new Intent(this,
					SearchTransactionsRentalListingsActivity.class);
			// The listing JSON is handed over through the target's static field instead of an
			// intent extra, so it must be set before startActivity.
			SearchTransactionsRentalListingsActivity.RENTAL_LISTING_DATA = getJacksonObjMapper()
					.writeValueAsString(listingHolder);
			// The listing screen's subtitle is the project name, not the "subtitle" extra this
			// screen received.
			intent.putExtra("subtitle", projectPO.getName());
			startActivity(intent);
		} catch (Exception e) {
			new ExceptionHandler(SearchResultRentalInfoActivity.this, e).run();
		}
	}
}
