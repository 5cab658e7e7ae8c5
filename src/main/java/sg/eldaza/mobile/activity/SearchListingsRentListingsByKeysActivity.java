/*
 * Shows the rental listings of one project by fetching them from the server by key.
 * getParametersFromIntent restores the project from JSON read through PackageUtil and parsed with
 * Gson. getListingsResult builds the project info section, then posts the project's rental listing
 * keys and street id with the load-by-keys action. The reply's projectStreetListingPO object is
 * read by Jackson into AgentConnectProjectStreetListingsHolder, and the list under key "R" becomes
 * salesListingPOList for setUpListingDetailsSection.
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

public class SearchListingsRentListingsByKeysActivity extends
		SearchResultListingsActivity {

	protected final static String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";
	protected final static String PARAM_LISTING_PROPERTY_ID2 = "listingPropertyId2";

	protected final static String PARAM_CRUNCH_RESEARCH_STREET_ID = "crunchResearchStreetId";

	protected static final String RESPONSE_PROJECT_STREET_LISTING_PO = "projectStreetListingPO";

	private ProjectPO projectPO;

	protected static String ACTION_AGENT_CONNECT_LOAD_LISTINGS_BY_KEYS = "loadListingsByKeys";

	@Override
	void getParametersFromIntent() {
		// Base parameters first; the project JSON must exist, since Gson yields null for null
		// input and projectPO is dereferenced when listings load.
		super.getParametersFromIntent();
		String projectPOJson = PackageUtil
				.getValueByKeyFromSharedPreference(this, null,
						getIntent().getStringExtra("ProjectPO"), null);
		projectPO = new Gson().fromJson(projectPOJson, ProjectPO.class);
	}

	@Override
	void getListingsResult() {

		// Built from the locally restored project before the request, so it shows even if the
		// request fails.
		setUpProjectDetailsSection(projectPO);

		String url = PackageUtil.getBaseUrl(this)
				+ "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> parametersMap = new HashMap<String, String>();

		parametersMap.put("action",
				ACTION_AGENT_CONNECT_LOAD_LISTINGS_BY_KEYS);
		// The keys go under "listingPropertyId2", not "listingPropertyId", alongside the street id
		// that identifies the project street.
		parametersMap.put(PARAM_LISTING_PROPERTY_ID2,
				projectPO.getRentalListingKeys());
		parametersMap.put(PARAM_CRUNCH_RESEARCH_STREET_ID,
				projectPO.getCrunchResearchStreetId());

		// load the rental listings of the project street by their keys
		new SimpleRequestResponseTask(this, url, parametersMap,
				RESPONSE_PROJECT_STREET_LISTING_PO,
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json)
							throws Exception {
						// org.json's get throws if the reply lacks this key, and the cast fails if
						// the value is not a JSON object.
						JSONObject projectStreetListingPO = (JSONObject) json
								.get(RESPONSE_PROJECT_STREET_LISTING_PO);

						// The org.json object is turned back into text so the Jackson mapper can
						// bind it to the holder type.
						AgentConnectProjectStreetListingsHolder holder = getJacksonObjMapper()
								.readValue(
										projectStreetListingPO.toString(),
										AgentConnectProjectStreetListingsHolder.class);

						Map<String, List<HomeListingPO>> listings = holder
								.getListings();
						// Only the list under key "R" is kept and other entries are dropped;
						// Map.get gives null when "R" is absent, and that null replaces the field.
						salesListingPOList = listings.get("R");

						setUpListingDetailsSection(salesListingPOList);

					}
				}).execute();

	}

	@Override
	void setUpProjectDetailsSection(BasicInfoPO po) {
		// The argument is cast, so callers must pass a ProjectPO; getListingsResult passes the
		// restored project.
		ProjectPO projectPO = (ProjectPO) po;

		String[] from = { "description", "data" };
		int[] to = { R.id.textview_description, R.id.textview_data };

		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();

		// Only the name row passes true as the last argument; optional rows with null or empty
		// values are left out, and the rest keep this order.
		if (!StringUtil.isNullOrEmpty(projectPO.getName()))
			createRow(
					po,
					fillMaps,
					getString(R.string.searchResultListings_name),
					projectPO.getName(),
					true
							);
		if (!StringUtil.isNullOrEmpty(projectPO.getPropertyType()))
			createRow(po, fillMaps,
					getString(R.string.searchResultListings_propertyType),
					projectPO.getPropertyType(), false
							);
		if (!StringUtil.isNullOrEmpty(po.getMedianPSF()))
			createRow(po, fillMaps,
					getString(R.string.searchResultListings_medianPSF),
					po.getMedianPSF(), false
							);
		if (!StringUtil.isNullOrEmpty(po.getPsfRange()))
			createRow(po, fillMaps,
					getString(R.string.searchResultListings_psfRange),
					po.getPsfRange(), false
							);
		if (!StringUtil.isNullOrEmpty(po.getPriceRange()))
			createRow(po, fillMaps,
					getString(R.string.searchResultListings_priceRange),
					po.getPriceRange(), false
							);
		if (!StringUtil.isNullOrEmpty(projectPO.getRentMedianPSF()))
			createRow(po, fillMaps,
					getString(R.string.searchResultListings_rentMedianPSF),
					projectPO.getRentMedianPSF(), false
							);
		if (!StringUtil.isNullOrEmpty(projectPO.getRentPSFRange()))
			createRow(po, fillMaps,
					getString(R.string.searchResultListings_rentPsfRange),
					projectPO.getRentPSFRange(), false
							);
		if (!StringUtil.isNullOrEmpty(projectPO.getRentPriceRange()))
			createRow(po, fillMaps,
					getString(R.string.searchResultListings_rentPriceRange),
					projectPO.getRentPriceRange(), false
							);
		// show help is added to the row
		createRow(po, fillMaps, "show help", "show help", false);

		// The from and to arrays map each row's "description" and "data" keys to the row layout's
		// two text views; the project goes to the adapter too.
		SimpleAdapter projectInfoAdapter = new SearchResultListingsProjectInfoAdapter(
				this, fillMaps, R.layout.search_result_by_listings_project_info_row, from, to, projectPO);
		// The rows are registered under the key "Info" with the projectDetails title, and the list
		// is redrawn right after.
		adapter.updateOrAddSection("Info", new SimpleSectionTitleAdapter(this,
				getString(R.string.searchResultListings_projectDetails)), false,
				projectInfoAdapter);
		adapter.notifyDataSetChanged();

	}
}
