/*
 * Loads general information for one research street and hands it to the base class to display.
 * getParametersFromIntent takes the street id from the intent. retrieveData sends that id with a
 * fixed action to the cobroke endpoint and passes the reply's "GeneralInfo" object to
 * handleDisplay, so the id must be set before the request is built.
 */
package sg.eldaza.mobile.activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SearchListingsGeneralInfoActivity extends
		GeneralInfoBaseActivity {

	public static final String PARAM_CRUNCH_RESEARCH_STREET_ID = "crunchResearchStreetId";
	public static String ACTION_AGENT_CONNECT_FIND_GENERAL_INFORMATION = "findGeneralInformationByCrunchResearchStreet";

	private String crunchResearchStreetId;

	@Override
	protected void retrieveData() {
		String url = PackageUtil.getBaseUrl(this)
				+ "/mobile/cobroke/postCobrokeListing2.cobroke";
		new SimpleRequestResponseTask(this, url, populateRequestParameterMap(),
				"GeneralInfo",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json)
							throws Exception {
						 
						// org.json's get throws when "GeneralInfo" is missing, and the cast fails
						// if the value is not a JSON object; either way handleDisplay is skipped.
						JSONObject generalInfoDataObject = (JSONObject) json
								.get("GeneralInfo");

						 
						
						handleDisplay(generalInfoDataObject);
						 

					}
				}).execute();
	}

	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> parametersMap = new HashMap<String, String>();

		parametersMap.put("action",
				ACTION_AGENT_CONNECT_FIND_GENERAL_INFORMATION);

		// If the intent had no id, a null value is stored here, which HashMap allows.
		parametersMap.put(PARAM_CRUNCH_RESEARCH_STREET_ID, crunchResearchStreetId);

		return parametersMap;

	}

	@Override
	void getParametersFromIntent() {
		this.crunchResearchStreetId = getIntent().getStringExtra(
				"crunchResearchStreetId");
	}

}
