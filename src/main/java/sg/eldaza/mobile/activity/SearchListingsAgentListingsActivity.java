/*
 * Shows one agent's listings on the listing-results screen. getParametersFromIntent reads the
 * agent and the search criteria from the intent. getListingsResult then builds an info section
 * from the agent and posts the criteria to the server. It rebuilds the shared salesListingPOList
 * from the reply and passes that list to setUpListingDetailsSection. getListingsResult depends on
 * agentPO and searchCriteria, so getParametersFromIntent must have run first.
 */
package sg.eldaza.mobile.activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SearchResultListingDetailsAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.BasicInfoPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.fragment.ViewByListingsFragment;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SearchListingsAgentListingsActivity extends SearchResultListingsActivity {

	/**
	 * Set from the intent's "AgentPO" extra and read again when the listings are loaded and the
	 * info section is built.
	 */
	private AgentPO agentPO;

	protected static String ACTION_AGENT_CONNECT_LOAD_LISTINGS_BY_KEYS = "loadListingsByKeys";
	protected static String ACTION_AGENT_CONNECT_LOAD_LISTINGS_BY_AGENTS = "loadListingsByAgents";

	protected final static String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";

	protected final static String PARAM_LISTING_PROPERTY_ID2 = "listingPropertyId2";

	protected final static String PARAM_CRUNCH_RESEARCH_STREET_ID = "crunchResearchStreetId";
	protected final static String PARAM_AGENT_USERID = "agentUserId";

	@Override
	void getParametersFromIntent() {
		// The intent must carry both "AgentPO" and "SearchCriteria" extras, because both objects
		// are dereferenced right away and in getListingsResult.
		agentPO = (AgentPO) getIntent().getSerializableExtra("AgentPO");
		this.searchCriteria = (HomeSearchCriteriaPO) getIntent()
				.getSerializableExtra("SearchCriteria");
		// Grouping and start index are overwritten whatever the incoming criteria held, so results
		// come per listing from the first result onward.
		searchCriteria.setResultGrouping("byListing");
		searchCriteria.setStartResultIndex("0");
		// this is related to the number of listings shown
		searchCriteria.setMaxResults(agentPO.getListingSize());
	}

	@Override
	void getListingsResult() {

		// The agent section is built from local data before the request goes out, so it does not
		// depend on the server reply.
		setUpProjectDetailsSection(agentPO);

		Map<String, String> map = ViewByListingsFragment
				.populateRequestParameterMap(searchCriteria);
		
		// Added after the criteria are turned into parameters, so this flag rides along with every
		// request from this screen.
		map.put("useS3PhotoUrl", "true");
		
		// call server to get the agent's listings
		new SimpleRequestResponseTask(
				this,
				PackageUtil.getBaseUrl(this)
						+ "/srx/project/findCrunchResearchStreets/redefinedSearch.srx",
				map, "listingResult",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json)
							throws Exception {
						
						// org.json's getJSONObject throws when a key is missing, so a reply
						// without listingResult, srxStpListings or listingPropertyListings aborts
						// here, before the current list is touched.
						JSONObject listingResult = json.getJSONObject("listingResult");
						JSONObject srxStpListings = listingResult.getJSONObject("srxStpListings");
						JSONObject listingPropertyListings = listingResult.getJSONObject("listingPropertyListings");
						
						
						//get the SRX stp listings first
						JSONArray srxListingPOs = srxStpListings.getJSONArray("listingPOs");
						// Both arrays are fetched before the list is cleared, so a reply missing
						// either "listingPOs" array leaves the previous results in place.
						JSONArray publicListingPOs = listingPropertyListings.getJSONArray("listingPOs");
						
						// The old entries are replaced, not appended to, each time a reply
						// arrives.
						salesListingPOList.clear();
						
						for (int i = 0; i < srxListingPOs.length(); i++) {
							JSONObject j = (JSONObject) srxListingPOs
									.getJSONObject(i);
							HomeListingPO po = null;
							po = SearchResultListingDetailsAdapter
									.jsonToHomeListingPO(j);
							salesListingPOList.add(po);
						}
						
						// Public listings go after the SRX ones, so with 3 SRX and 2 public
						// entries the list holds SRX at indices 0 to 2 and public at 3 and 4.
						for (int i = 0; i < publicListingPOs.length(); i++) {
							JSONObject j = (JSONObject) publicListingPOs
									.getJSONObject(i);
							HomeListingPO po = null;
							po = SearchResultListingDetailsAdapter
									.jsonToHomeListingPO(j);
							salesListingPOList.add(po);
						}
						 
						 
						setUpListingDetailsSection(salesListingPOList);
					}
				}).execute();

	}

	@Override
	protected void setUpProjectDetailsSection(BasicInfoPO po) {
		// The argument is cast, so callers must pass an AgentPO, as getListingsResult does with
		// agentPO.
		AgentPO agentPO = (AgentPO) po;

		String[] from = { "description", "data" };
		int[] to = { R.id.textview_description, R.id.textview_data };

		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();

		// Each optional row is added only when its value is neither null nor empty, so the rows
		// keep this fixed order with blank fields skipped.
		if (!StringUtil.isNullOrEmpty(agentPO.getName()))
			createRow(po, fillMaps,
					getString(R.string.searchResultListings_name),
					agentPO.getName());
		if (!StringUtil.isNullOrEmpty(agentPO.getContactNumber()))
			createRow(po, fillMaps,
					getString(R.string.searchResultListings_contactNumber),
					agentPO.getContactNumber());
		if (!StringUtil.isNullOrEmpty(po.getMedianPSF()))
			createRow(po, fillMaps,
					getString(R.string.searchResultListings_medianPSF),
					agentPO.getMedianPSF());
		if (!StringUtil.isNullOrEmpty(po.getPsfRange()))
			createRow(po, fillMaps,
					getString(R.string.searchResultListings_psfRange),
					agentPO.getPsfRange());
		if (!StringUtil.isNullOrEmpty(po.getPriceRange()))
			createRow(po, fillMaps,
					getString(R.string.searchResultListings_priceRange),
					agentPO.getPriceRange());
		if (!StringUtil.isNullOrEmpty(po.getRentMedianPSF()))
			createRow(po, fillMaps,
					getString(R.string.searchResultListings_rentMedianPSF),
					agentPO.getRentMedianPSF());
		if (!StringUtil.isNullOrEmpty(po.getRentPSFRange()))
			createRow(po, fillMaps,
					getString(R.string.searchResultListings_rentPsfRange),
					agentPO.getRentPSFRange());
		if (!StringUtil.isNullOrEmpty(po.getRentPriceRange()))
			createRow(po, fillMaps,
					getString(R.string.searchResultListings_rentPriceRange),
					agentPO.getRentPriceRange());
		// row for the "more listings" entry, carrying the agent's user id
		createRow(po, fillMaps, "morelistings", agentPO.getUserId());

		adapter.notifyDataSetChanged();
	}

	/**
	 * Appends one map whose keys match the "description" and "data" names used to bind rows to
	 * their two text views.
	 */
	protected void createRow(BasicInfoPO po,
			List<HashMap<String, String>> fillMaps, String description,
			String data) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("description", description);
		map.put("data", data);
		fillMaps.add(map);
	}

}
