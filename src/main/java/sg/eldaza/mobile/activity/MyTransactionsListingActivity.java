/*
 * Loads the full transaction details for one project chosen on the project list screen.
 * getParametersFromIntent reads the ProjectPO, and getData posts its id and its transaction keys
 * to the cobroke endpoint. The response's "transactionPO" object is deserialized into the
 * inherited transactionHolder, and populateDisplay(true, false) from the base class then renders
 * it. getData therefore depends on getParametersFromIntent having run first.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.common.DomainObjectsToJsonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.TransactionsHolder;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyTransactionsListingActivity extends TransactionListingBaseActivity {

	protected static String ACTION_LOAD_GENERAL_INFORMATION = "loadTransactionsByTransactionKeys";
	protected static final String PARAM_TRANSACTION_KEYS = "transactionKeys";
	protected static final String PARAM_CRUNCH_RESEARCH_STREET_ID = "crunchResearchStreetId";
	
	private ProjectPO projectPO;
	
	@Override
	void getParametersFromIntent() {
		projectPO = (ProjectPO)getIntent().getSerializableExtra("ProjectPO");

	}

	@SuppressWarnings("unchecked")
	@Override
	void getData() {
		
		final Context context = this;
		String baseUrl = PackageUtil.getBaseUrl(context);
		String url = baseUrl + "/mobile/cobroke/postCobrokeListing2.cobroke";
		
		// Exceptions from building the parameter map or starting the task, such as a missing
		// ProjectPO, go to ExceptionHandler instead of crashing.
		try {
			new SimpleRequestResponseTask(this, url, populateRequestParameterMap(), "transactionPO", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

				@Override
				public void handleResponse(JSONObject jObj) throws Exception {
					
					
					JSONObject transactionPODataObject = (JSONObject) jObj.get("transactionPO");
					
					
					// The inherited field must be assigned before populateDisplay runs, since the
					// display is built from it.
					transactionHolder = getJacksonObjMapper().readValue(transactionPODataObject.toString(),
							TransactionsHolder.class);					

					populateDisplay(true, false);
				}
			}).execute();
		} catch (Exception e) {
			new ExceptionHandler(this,e).run();
		}	
	}
	
	
	private Map<String, String> populateRequestParameterMap() throws Exception {
		
		final Map<String, String> m = new HashMap<String, String>();
		m.put("action", ACTION_LOAD_GENERAL_INFORMATION);
		
		  
		// The project's id is sent as the street identifier.
		m.put(PARAM_CRUNCH_RESEARCH_STREET_ID, projectPO.getId());
		
		
		final JSONArray transactionKeysArray = DomainObjectsToJsonUtil.convertTransactionKeyVOToJsonArray(projectPO.getTransactionKeyVOs());

		// The parameter map holds only strings, so the key array travels as its JSON text.
		m.put(PARAM_TRANSACTION_KEYS, transactionKeysArray.toString());
		
		return m;
	}


}
