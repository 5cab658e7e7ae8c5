/*
 * Loads the transactions for the project passed in through the intent and shows them.
 * getParametersFromIntent reads a ProjectPO extra. getData posts the project id together with its
 * transaction keys, serialized as a JSON array string. The response's "transactionPO" object is
 * parsed into the inherited transactionHolder, and then populateDisplay(true, false) is called.
 * populateRequestParameterMap dereferences projectPO, so it must already be set when getData runs.
 */
package sg.eldaza.mobile.activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.DomainObjectsToJsonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.TransactionsHolder;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyAlertTransactionListingActivity extends TransactionListingBaseActivity {
	protected static String ACTION_LOAD_GENERAL_INFORMATION = "loadTransactionsByTransactionKeys";

	protected static final String PARAM_CRUNCH_RESEARCH_STREET_ID = "crunchResearchStreetId";
	protected static final String PARAM_TRANSACTION_KEYS = "transactionKeys";

	private ProjectPO projectPO;

	@Override
	void getParametersFromIntent() {
		projectPO = (ProjectPO) getIntent().getSerializableExtra("ProjectPO");
	}

	@Override
	void getData() {
		/**
		 * API mobile/cobroke/postCobrokeListing2.cobroke Is called with action :
		 * loadTransactionsByTransactionKeys
		 */

		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";

		// Catches failures while building and starting the request, such as an error converting
		// the transaction keys, and hands them to ExceptionHandler.
		try {
			SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, url, populateRequestParameterMap(),
					"transactionPO", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

						@Override
						public void handleResponse(JSONObject json) throws Exception {
							// Replaces the inherited transactionHolder before populateDisplay
							// reads it.
							JSONObject transactionPODataObject = (JSONObject) json.get("transactionPO");
							transactionHolder = getJacksonObjMapper().readValue(transactionPODataObject.toString(),
									TransactionsHolder.class);
							populateDisplay(true, false);
						}

					});

			task.execute();

		} catch (Exception e) {
			(new ExceptionHandler(this, e)).run();
		}
	}

	private Map<String, String> populateRequestParameterMap() throws Exception {

		Map<String, String> parametersMap = new HashMap<String, String>();

		parametersMap.put("action", ACTION_LOAD_GENERAL_INFORMATION);
		parametersMap.put(PARAM_CRUNCH_RESEARCH_STREET_ID, projectPO.getId());
		// The key list is sent as the text of a JSON array in a single form parameter.
		parametersMap.put(PARAM_TRANSACTION_KEYS, DomainObjectsToJsonUtil
				.convertTransactionKeyVOToJsonArray(projectPO.getTransactionKeyVOs()).toString());
		return parametersMap;

	}

}
