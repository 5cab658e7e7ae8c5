/*
 * Lists a project's sale listings by asking the server for them by their keys. The project is read
 * during the parameter step from JSON in shared preferences. getListingsResult posts the project's
 * sale-listing keys and street id to the cobroke endpoint. The response holds a listings holder
 * whose map is read at key "S", and that list fills the sales section. setUpProjectDetailsSection
 * builds the project info rows shown with the listings.
 */
package sg.eldaza.mobile.activity;

import android.widget.SimpleAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SearchResultListingsProjectInfoAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.AgentConnectProjectStreetListingsHolder;
import sg.eldaza.mobile.domain.BasicInfoPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SearchListingsSalesListingsByKeysActivity extends
		SearchResultListingsActivity2 {

	private ProjectPO projectPO;

	@Override
	void getParametersFromIntent() {
		// Parent parameters are read first, then the project JSON stored in shared preferences
		// under the key given by the "ProjectPO" extra.
		super.getParametersFromIntent();

		String projectPOJson = PackageUtil.getValueByKeyFromSharedPreference(
				this, null, getIntent().getStringExtra("ProjectPO"), null);
		projectPO = new Gson().fromJson(projectPOJson, ProjectPO.class);

	}

	@Override
	void getListingsResult() {
		System.out.println("SearchListingsSalesListingsByKeysActivity");
		// The endpoint is the configured base URL plus a fixed path.
		String url = PackageUtil.getBaseUrl(this)
				+ "/mobile/cobroke/postCobrokeListing2.cobroke";

		Map<String, String> parametersMap = new HashMap<String, String>();
		// The request names the load-by-keys action and sends the project's sale-listing keys and
		// street id; the same response key is used below to pull the payload out of the reply.
		parametersMap.put("action", ACTION_AGENT_CONNECT_LOAD_LISTINGS_BY_KEYS);
		parametersMap.put(PARAM_LISTING_PROPERTY_ID,
				projectPO.getSaleListingKeys());
		parametersMap.put(PARAM_CRUNCH_RESEARCH_STREET_ID,
				projectPO.getCrunchResearchStreetId());

		// load the sale listings by their keys from the server
		new SimpleRequestResponseTask(this, url, parametersMap,
				RESPONSE_PROJECT_STREET_LISTING_PO,
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {
						// retrieve listing homePO from json.
						JSONObject projectStreetListingPO = (JSONObject) json
								.get(RESPONSE_PROJECT_STREET_LISTING_PO);
						AgentConnectProjectStreetListingsHolder holder = getJacksonObjMapper()
								.readValue(
										projectStreetListingPO.toString(),
										AgentConnectProjectStreetListingsHolder.class);
						Map<String, List<HomeListingPO>> listings = holder
								.getListings();
						// Only the "S" entry is shown; if the map has no such entry,
						// salesListingPOList becomes null and is still passed on.
						salesListingPOList = listings.get("S");

						setUpListingDetailsSection(salesListingPOList);
					}
				}).execute();

	}

	@Override
	void setUpProjectDetailsSection(BasicInfoPO po) {
		// The caller must pass a ProjectPO, or the cast throws.
		ProjectPO projectPO = (ProjectPO) po;
		String[] from = { "description", "data" };
		int[] to = { R.id.textview_description, R.id.textview_data };

		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();

		// Rows follow a fixed order: name, property type, median PSF, PSF range and price range,
		// each only when non-empty, then the help row, which is always added.
		if (!StringUtil.isNullOrEmpty(projectPO.getName())) {
			createRow(po, fillMaps, getString(R.string.searchResultListings_name),
					projectPO.getName(), true);
		}
		if (!StringUtil.isNullOrEmpty(projectPO.getPropertyType())) {
			createRow(po, fillMaps,
					getString(R.string.searchResultListings_propertyType),
					projectPO.getPropertyType(), false);
		}

		if (!StringUtil.isNullOrEmpty(po.getMedianPSF())) {
			createRow(po, fillMaps, getString(R.string.searchResultListings_medianPSF),
					po.getMedianPSF(), false);
		}
		if (!StringUtil.isNullOrEmpty(po.getPsfRange())) {
			createRow(po, fillMaps, getString(R.string.searchResultListings_psfRange),
					po.getPsfRange(), false);
		}
		if (!StringUtil.isNullOrEmpty(po.getPriceRange())) {
			createRow(po, fillMaps,
					getString(R.string.searchResultListings_priceRange),
					po.getPriceRange(), false);
		}

		createRow(po, fillMaps, "show help","show help",false);
		
		SimpleAdapter projectInfoAdapter = new SearchResultListingsProjectInfoAdapter(
				this, fillMaps, R.layout.search_result_by_listings_project_info_row, from, to, projectPO);

		// Filed under the key "Info" with the project-details title, after which the list is told
		// to redraw.
		adapter.updateOrAddSection("Info", new SimpleSectionTitleAdapter(this,
				getString(R.string.searchResultListings_projectDetails)), false,
				projectInfoAdapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Property ID list
	 */
	protected static final String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";
	protected static final String PARAM_LISTING_PROPERTY_ID2 = "listingPropertyId2";

	protected static final String PARAM_CRUNCH_RESEARCH_STREET_ID = "crunchResearchStreetId";
	/**
	 * The key to retrieve the project response data from the simple request
	 * response task.
	 */
	protected static final String RESPONSE_PROJECT_STREET_LISTING_PO = "projectStreetListingPO";

	/**
	 * The action to load the listings by listing property ID(s).
	 */
	protected static String ACTION_AGENT_CONNECT_LOAD_LISTINGS_BY_KEYS = "loadListingsByKeys";

}
