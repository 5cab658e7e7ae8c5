/*
 * Loads recent sales transactions for a project or unit and hands them to the inherited listing
 * display. The intent supplies a UnitPO, a ProjectPO and optionally a project name. getData posts
 * a request built from these values. handleDisplay decodes the SaleTransactionData object with the
 * inherited Jackson mapper, stores its recent transactions in transactionHolder and calls
 * populateDisplay. projectPO is read on every request path, so it must be present even when unitPO
 * is absent.
 */
package sg.eldaza.mobile.activity;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.SaleTransactionHolder;
import sg.eldaza.mobile.domain.UnitPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class Latest30SalesTransactionsActivity extends TransactionListingBaseActivity {

	private static final String RESPONSE_PARAM_SALES_TRANSACTION_DATA = "SaleTransactionData";
	private static String ACTION_LOAD_SALES_TRANSACTION = "loadHomeReportSaleTransactionRevised";
	private static final String PARAM_ID = "id";
	private static final String PARAM_BLOCK = "block";
	private static final String PARAM_UNIT = "unit";
	private static final String PARAM_STREET_KEY = "streetKey";
	private UnitPO unitPO;
	private ProjectPO projectPO;
	private String data;

	@Override
	void getParametersFromIntent() {

		unitPO = (UnitPO) getIntent().getSerializableExtra("UnitPO");
		projectPO = (ProjectPO) getIntent().getSerializableExtra("ProjectPO");
	}

	void getParam() {
		Bundle bundle = getIntent().getExtras();
		// Sets the inherited projectName only when the extra exists; otherwise the value already
		// held stays.
		if (bundle != null && bundle.containsKey("ProjectName")) {
			projectName = getIntent().getExtras().getString("ProjectName");
		}
	}

	@Override
	void setViews() {
		super.setViews();
		// Runs after super.setViews, so projectName is not yet set while the base class builds its
		// views.
		getParam();
	}

	@Override
	void getData() {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/android/loadHomeReport.mobile3";

		new SimpleRequestResponseTask(this,
				url,
				populateRequestParameterMap(),
				RESPONSE_PARAM_SALES_TRANSACTION_DATA, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject jobj) throws Exception {
				handleDisplay(jobj);
			}
		}).execute();
	}

	private void handleDisplay(JSONObject jobj) {
		JSONObject saleTransactionDataObject;
		try {
			saleTransactionDataObject = (JSONObject) jobj.get(RESPONSE_PARAM_SALES_TRANSACTION_DATA);
			// A SaleTransactionData value that is not an object, or a mapping failure, throws and
			// is routed to ExceptionHandler; a null holder leaves the list undisplayed.
			SaleTransactionHolder saleTransactionHolder = getJacksonObjMapper().readValue(saleTransactionDataObject.toString(), SaleTransactionHolder.class);
			if (null != saleTransactionHolder) {
				this.transactionHolder = saleTransactionHolder.getRecentTransactionPO();
				populateDisplay(true, false);
			}

		} catch (Exception ex) {
			new ExceptionHandler(this, ex).run();
		}
	}

	/**
	 * With no unit the project id is used, and a unit marked last sold uses its own project id.
	 * For any other unit, a landed project with a street id on the unit sends that street id, e.g.
	 * "42"; otherwise the project id is sent.
	 */
	private String generateParamID() {
		String recentTransactionId = null;
		if (unitPO != null) {
			if (!unitPO.isLastSold()) {
				if (CommonUtil.isLanded(projectPO.getCdResearchSubtypeInt())
						&& unitPO.getCrunchResearchStreetId() != null) {
					recentTransactionId = unitPO.getCrunchResearchStreetId().toString();
				} else {
					recentTransactionId = projectPO.getId();

				}
			} else {
				recentTransactionId = unitPO.getProjectID();
			}
		} else {
			recentTransactionId = projectPO.getId();
		}
		return recentTransactionId;
	}

	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_LOAD_SALES_TRANSACTION);
		parametersMap.put(PARAM_ID, generateParamID());
		// Block and unit are sent only for a unit not marked last sold. HDB projects send a floor
		// range with size, e.g. " Flr 3 to 5 (90 sqm)" with its leading space. Other projects send
		// text like "#05-12", and only when a floor is known.
		if (unitPO != null) {
			if (!unitPO.isLastSold()) {
				parametersMap.put(PARAM_BLOCK, unitPO.getBlock());
				if (CommonUtil.isHDB(projectPO.getCdResearchSubtypeInt())) {
					parametersMap.put(PARAM_UNIT, " Flr " + unitPO.getFloorFr() + " to " + unitPO.getFloorTo() + " (" + unitPO.getSize() + " sqm)");
				} else if (unitPO.getFloor() != null) {
					parametersMap.put(PARAM_UNIT, "#" + unitPO.getFloor() + "-" + unitPO.getUnit());
				}
			}
		}
		// streetKey is added on every request, for units and projects alike.
		parametersMap.put(PARAM_STREET_KEY, projectPO.getStreetKey());
		return parametersMap;
	}

}
