/*
 * Shows the sale-transaction report for one unit: the UnitPO and ProjectPO from the intent become
 * form parameters, which are posted on a background thread. The JSON reply is then mapped on the
 * UI thread into a SaleTransactionHolder. That holder fills the selected unit's last-sold details
 * and three summary rows (comparable units, latest project transactions, comparable projects);
 * each row shows a count or is hidden when empty. The lists are kept in fields so the click
 * handlers can serialize them to JSON for the detail screens. Those fields are only filled once
 * handleResponse has run.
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

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.SaleTransactionHolder;
import sg.eldaza.mobile.domain.TransactionPO;
import sg.eldaza.mobile.domain.TransactionsHolder;
import sg.eldaza.mobile.domain.UnitPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class SearchResultProjectTransactionInfoActivity extends BaseActivity {
	
	/**
	 * Both objects come from the intent under the "UnitPO" and "ProjectPO" keys and drive both the
	 * request parameters and the HDB/landed display choices.
	 */
	private UnitPO unitPO;
	private ProjectPO projectPO;
	private TitleBar2 t2;
	private List<ProjectPO> comparableProjectsTransactionHolder;
	private TransactionsHolder latestProjectsTransactionHolder;
	private TransactionsHolder comparableUnitTransactionsHolder;
	
	private LinearLayout comparableUnitsLinearLayout;
	private LinearLayout latestProjectTransactionLinearLayout;
	private LinearLayout comparableProjectLinearLayout;
	/**
	 * Filled from the unit-transactions list in the response: the count decides whether the owners
	 * row is shown, and the JSON string is what goToNumOwner forwards.
	 */
	private int noOwnerCount=0;
	private String noOwnerStr;
	
	/**
	 * Sent as the "action" parameter; the same loadHomeReport endpoint also serves the rental
	 * report, which picks its data by a different action value.
	 */
	private static String ACTION_LOAD_SALES_TRANSACTION = "loadHomeReportSaleTransactionRevised";
	
	/**
	 * Key of the response object holding the sale data, checked before it is read.
	 */
	private static final String RESPONSE_PARAM_SALES_TRANSACTION_DATA = "SaleTransactionData";
	
	private static final String PARAM_BLOCK = "block";
	private static final String PARAM_UNIT = "unit";
	private static final String PARAM_ID = "id";
	private static final String PARAM_STREET_KEY = "streetKey";
	private static final String PARAM_COMPARABLE_PROJECT = "comparableProject";

	@Override
	int getRootLayout() {
		return R.layout.search_result_sales_transaction_info;
	}

	@Override
	void getParametersFromIntent() {
		unitPO = (UnitPO) getIntent().getSerializableExtra("UnitPO");
		projectPO = (ProjectPO)getIntent().getSerializableExtra("ProjectPO");
	}

	@Override
	void setViews() {
		t2 = (TitleBar2) findViewById(R.id.titlebar2);
		t2.setTitle(getString(R.string.title_residentialTransaction));
		comparableUnitsLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_latestComparableUnits);
		comparableProjectLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_comparableProject);
		latestProjectTransactionLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_latestProjectTransaction);
		
		// The load starts only after the three row layouts are looked up, because handleResponse
		// writes into them.
		getProjectInfo();
	}
	
	void getProjectInfo() {
		showProgressDialog();
		
		// The post runs off the UI thread, and both the result handling and the error handler are
		// sent back through runOnUiThread, since Android views may only be touched on the UI
		// thread.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					String url = PackageUtil.getBaseUrl(SearchResultProjectTransactionInfoActivity.this) + "/mobile/android/loadHomeReport.mobile3";
					Map<String, String> parametersMap = populateRequestParameterMap();
					
					// The reply is stored in the shared jsonResponse field, which handleResponse
					// reads once it runs on the UI thread.
					jsonResponse = JSONHTTPPoster.doPost(SearchResultProjectTransactionInfoActivity.this, url, parametersMap);

					runOnUiThread(new Runnable() {
						public void run() {
							handleResponse();
							hideProgressDialog();
						}
					});
				} catch (Exception e) {
					runOnUiThread(new ExceptionHandler(SearchResultProjectTransactionInfoActivity.this, e));
				}
			}
		});

		thread.start();
	}

	/**
	 * A unit not from the last-sold list uses its street id for landed projects when one is
	 * present, and otherwise the project id; a last-sold unit uses its own project id.
	 */
	private String generateParamID() {
		return (!unitPO.isLastSold() 
				? ( 	
						CommonUtil.isLanded( projectPO.getCdResearchSubtypeInt()) && null!=unitPO.getCrunchResearchStreetId() ? 
							unitPO.getCrunchResearchStreetId().toString()	: 
							projectPO.getId() 
				  ) 
				: unitPO.getProjectID());
	}
	
	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_LOAD_SALES_TRANSACTION);
		parametersMap.put(PARAM_ID, generateParamID());
		
		// Block and unit are sent only for a unit not from the last-sold list, so last-sold
		// requests carry just action, id and streetKey.
		if (!unitPO.isLastSold()) {
			parametersMap.put(PARAM_BLOCK, unitPO.getBlock());

			if (CommonUtil.isHDB(projectPO.getCdResearchSubtypeInt())) {
				// For example floorFr 4, floorTo 6 and size 90 give " Flr 4 to 6 (90 sqm)".
				parametersMap.put(PARAM_UNIT, " Flr " + unitPO.getFloorFr() + " to " + unitPO.getFloorTo()
						+ " (" + unitPO.getSize() + " sqm)");
			} else if (unitPO.getFloor() !=null){
				// For example floor 12 and unit 34 give "#12-34"; with no floor, no unit parameter
				// is sent.
				parametersMap.put(PARAM_UNIT, "#" + unitPO.getFloor() + "-" + unitPO.getUnit());
			}
		}
		parametersMap.put(PARAM_STREET_KEY, projectPO.getStreetKey());
		return parametersMap;
	}
	
	private void handleResponse(){
		try {
			// Nothing is displayed unless checkResponse accepts the reply for the
			// SaleTransactionData key.
			if(JSONHTTPPoster.checkResponse(SearchResultProjectTransactionInfoActivity.this, jsonResponse, RESPONSE_PARAM_SALES_TRANSACTION_DATA, true )){
				JSONObject saleTransactionDataObject = (JSONObject)jsonResponse.get(RESPONSE_PARAM_SALES_TRANSACTION_DATA);
				// The org.json object is turned back into a string so Jackson can bind it to the
				// domain holder.
				SaleTransactionHolder stHolder = getJacksonObjMapper().readValue(saleTransactionDataObject.toString(), SaleTransactionHolder.class);
				
				if(null!=stHolder){
					//copy unit owner array
					List<TransactionPO> noOwnerList =  stHolder.getUnitTransactions();
					// This must run before populateSelectedUnitTransaction, which reads
					// noOwnerCount to decide whether the owners row is shown.
					noOwnerCount = noOwnerList.size();
					// Serialized once here so goToNumOwner can pass the list as a plain string
					// extra.
					noOwnerStr = getJacksonObjMapper().writeValueAsString(noOwnerList);
					
					System.out.println("noOwnerStr "+noOwnerStr);
					populateSelectedUnitTransaction(stHolder.getLastSold());
					
					//field data to comparableUnitsTransactionHolder
					comparableUnitTransactionsHolder  = stHolder.getComparableTransactionPO();
					populateLatestComparableUnits(comparableUnitTransactionsHolder);

					latestProjectsTransactionHolder = stHolder.getRecentTransactionPO();
					populateLatestProjectTransactions(latestProjectsTransactionHolder);

					comparableProjectsTransactionHolder = stHolder.getComparableProjects();
					populateComparableProject();
				}
			}
			
		} catch (Exception e) {
			new ExceptionHandler(SearchResultProjectTransactionInfoActivity.this, e).run();
		}
	}

	private void populateLatestComparableUnits(TransactionsHolder transactionsHolder) throws Exception {
		// For example a list of 3 transactions shows "<comparable units label> (3)"; a null or
		// empty list hides the whole row.
		if(transactionsHolder.getTransactionList()!=null && transactionsHolder.getTransactionList().size()>0){
			String content = getString(R.string.searchresultsalestransactionsinfo_comparableUnits) + " (" + transactionsHolder.getTransactionList().size() + ")";
			TextView comparableUnitsTV = (TextView)findViewById(R.id.textView_latestComparableUnits);
			comparableUnitsTV.setText(content);
			comparableUnitsLinearLayout.setVisibility(View.VISIBLE);
		} else {
			comparableUnitsLinearLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Public View-argument handlers like this one match the signature Android needs for layout
	 * onClick bindings; both transaction rows share goToComparableTransactionsActivity.
	 */
	public void goToComparableUnitActivity(View view){
		goToComparableTransactionsActivity(comparableUnitTransactionsHolder);
	}
	
	public void goToLatestProjectTransactionActivity(View view){
		goToComparableTransactionsActivity(latestProjectsTransactionHolder);
	}
	
	private void goToComparableTransactionsActivity(TransactionsHolder transactionsHolder)
	{
		try{
			Intent intent = new Intent(this, ComparableSalesTransactionsActivity.class);
			// The holder travels as a JSON string under "TransactionHolder" rather than as a
			// serialized object.
			intent.putExtra("TransactionHolder", getJacksonObjMapper().writeValueAsString(transactionsHolder));
			startActivity(intent);
		} catch (Exception e) {
			new ExceptionHandler(SearchResultProjectTransactionInfoActivity.this, e).run();
		} 
	}
	
	private void populateComparableProject() throws Exception {
		if(comparableProjectsTransactionHolder!=null && comparableProjectsTransactionHolder.size()>0)
		 {
			String content = getString(R.string.searchresultsalestransactionsinfo_comparableProjects) + " (" + comparableProjectsTransactionHolder.size() + ")";
			TextView latestProjectTV = (TextView) findViewById(R.id.textView_comparableProjects);
			latestProjectTV.setText(content);
			comparableProjectLinearLayout.setVisibility(View.VISIBLE);
		} else {
			comparableProjectLinearLayout.setVisibility(View.GONE);
		}
	}
	public void goToComparableProjectActivity(View view){
		try{
				Intent intent = new Intent(this, SearchTransactionsComparableProjectsActivity.class);
				// The comparable-projects list is passed as JSON under the "comparableProject"
				// key.
				intent.putExtra(PARAM_COMPARABLE_PROJECT, getJacksonObjMapper().writeValueAsString(comparableProjectsTransactionHolder));
				startActivity(intent);

		} catch (Exception e) {
			new ExceptionHandler(SearchResultProjectTransactionInfoActivity.this, e).run();
		} 
	}
	
	private void populateLatestProjectTransactions(TransactionsHolder transactionsHolder) throws Exception {
		if(transactionsHolder.getTransactionList()!=null && transactionsHolder.getTransactionList().size()>0){
			String content = getString(R.string.searchresultsalestransactionsinfo_latestProjectTransactions) + " (" + transactionsHolder.getTransactionList().size() + ")";
			TextView comparableProjectTV = (TextView) findViewById(R.id.textView_lastestProjectTransactions);
			comparableProjectTV.setText(content);
			latestProjectTransactionLinearLayout.setVisibility(View.VISIBLE);
		} else {
			latestProjectTransactionLinearLayout.setVisibility(View.GONE);
		}
	}
	private void populateSelectedUnitTransaction(TransactionPO lastSoldTransactionPO) throws Exception {
		String psf = "";
		// Only non-HDB projects show the per-square-foot figure, for example a price of 1200000
		// with psf 1100 displays "1200000 ($1100)".
		if(!CommonUtil.isHDB(projectPO.getCdResearchSubtypeInt())){
			psf =  " ($" +lastSoldTransactionPO.getPsf() + ")";
		}
		TextView addressTV = (TextView) findViewById(R.id.textView_address);
		addressTV.setText(lastSoldTransactionPO.getAddress());
		
		TextView priceTV = (TextView) findViewById(R.id.textView_price);
		priceTV.setText(lastSoldTransactionPO.getPrice() + psf);

		TextView sizeTV = (TextView) findViewById(R.id.textView_size);
		sizeTV.setText(lastSoldTransactionPO.getSize());
		
		TextView contractDateTV = (TextView) findViewById(R.id.textView_contractDate);
		contractDateTV.setText(lastSoldTransactionPO.getDateSold());
		
		//lease year showing LAND TENURE
		String tenure =  lastSoldTransactionPO.getTenure();
		LinearLayout linearLayoutLandTenure = (LinearLayout)findViewById(R.id.linearLayout_landTenure);
		TextView textViewLandTenure = (TextView)findViewById(R.id.textView_landTenure);
		// An empty tenure hides its row and clears the text, so no stale value remains if the view
		// is reused.
		if(StringUtil.isNullOrEmpty(tenure)){
 			linearLayoutLandTenure.setVisibility(View.GONE); 
 			textViewLandTenure.setText(null);
		} else {
			linearLayoutLandTenure.setVisibility(View.VISIBLE);
			textViewLandTenure.setText(tenure);
		}
		
		//numbers of owner
		TextView numOwnersTV = (TextView) findViewById(R.id.textView_numOwners);
		// For example a count of 2 shows "2 (based on resale caveats)"; a count of 0 hides the
		// owners row.
		if(noOwnerCount >0)
			numOwnersTV.setText((noOwnerCount) + " (based on resale caveats)");
		else
			((LinearLayout)findViewById(R.id.linearlayout_numOwners)).setVisibility(View.GONE);
		 
		
		LinearLayout layoutCompleted = (LinearLayout)findViewById(R.id.layout_completedDate);
		TextView textViewCompletedDate = (TextView) findViewById(R.id.textView_completedDate);
 		// The lease-commencement value fills the completed-date row, which is hidden when that
 		// value is empty.
 		if(StringUtil.isNullOrEmpty(lastSoldTransactionPO.getLeaseCommence())){
 			layoutCompleted.setVisibility(View.GONE); 
 		} else {
 			textViewCompletedDate.setText(lastSoldTransactionPO.getLeaseCommence());
			layoutCompleted.setVisibility(View.VISIBLE);
 		}
 		
 		TextView textViewPostalCode = (TextView) findViewById(R.id.textView_postalCode);
 		LinearLayout layoutPostalCode = (LinearLayout)findViewById(R.id.layout_postal_code);
 		// The postal-code row is shown only when the transaction carries a postal code.
 		if(StringUtil.isNullOrEmpty(lastSoldTransactionPO.getPostalCode())){
 			layoutPostalCode.setVisibility(View.GONE); 
 		} else {
 			textViewPostalCode.setText(lastSoldTransactionPO.getPostalCode());
 			layoutPostalCode.setVisibility(View.VISIBLE);
 		}
 		
	}
	public void goToNumOwner(View view){
		try{
				Intent intent = new Intent(this, SearchTransactionsNumOwnerActivity.class);
				// Forwards the JSON list captured in handleResponse; the owners row is hidden when
				// that list is empty.
				intent.putExtra("numOwners", noOwnerStr);
				startActivity(intent);
 
		} catch (Exception e) {
			new ExceptionHandler(SearchResultProjectTransactionInfoActivity.this, e).run();
		} 
	}
}
