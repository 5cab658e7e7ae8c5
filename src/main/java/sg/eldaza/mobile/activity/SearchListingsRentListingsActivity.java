/*
 * Shows the rental listings of one project without a listing request to the server.
 * getParametersFromIntent reads the project as JSON through PackageUtil, keyed by the intent's
 * "ProjectPO" extra, and parses it with Gson. getListingsResult builds the project info section.
 * On a worker thread it parses the project's rentalListing string as a JSON array and maps each
 * element to a HomeListingPO, then hands the list to setUpListingDetailsSection on the UI thread.
 */
package sg.eldaza.mobile.activity;

import android.widget.SimpleAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

import sg.eldaza.mobile.adapter.SearchResultListingsProjectInfoAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.BasicInfoPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ProjectPO;

public class SearchListingsRentListingsActivity extends
		SearchResultListingsActivity {

	protected final static String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";
	protected final static String PARAM_LISTING_PROPERTY_ID2 = "listingPropertyId2";

	protected final static String PARAM_CRUNCH_RESEARCH_STREET_ID = "crunchResearchStreetId";

	private ProjectPO projectPO;

	protected static String ACTION_AGENT_CONNECT_LOAD_LISTINGS_BY_KEYS = "loadListingsByKeys";

	@Override
	void getParametersFromIntent() {
		// The base parameters are read first, then the project is added on top.
		super.getParametersFromIntent();
		String projectPOJson = PackageUtil
				.getValueByKeyFromSharedPreference(this, null,
						getIntent().getStringExtra("ProjectPO"), null);
		// Gson returns null for null input, so the stored JSON must exist; getListingsResult
		// dereferences projectPO at once.
		projectPO = new Gson().fromJson(projectPOJson, ProjectPO.class);
	}

	@Override
	void getListingsResult() {

		setUpProjectDetailsSection(projectPO);

		// A new list is assigned on each load, replacing the inherited reference rather than
		// clearing the old list.
		salesListingPOList = new ArrayList<HomeListingPO>();

		try {
			showProgressDialog();

			new Thread(new Runnable() {

				public void run() {
					try {
						// build a JSONArray holder from the string
						
						String listingsString = projectPO
								.getRentalListing();
						JSONArray listingHolder = null;
						
						// A string that is not a JSON array throws here, and the catch below
						// reports it.
						listingHolder = new JSONArray(listingsString);
						
						for (int j = 0; j < listingHolder.length(); j++) {

							// Each element is turned back into text and read by the Jackson
							// mapper; entries keep array order, so "[{..},{..}]" yields two
							// listings at indices 0 and 1.
							HomeListingPO homeListingPO = getJacksonObjMapper()
									.readValue(listingHolder.get(j).toString(),
											HomeListingPO.class);
							salesListingPOList.add(homeListingPO);

						}

						// The list is built on the worker thread but displayed only on the UI
						// thread, where the dialog is also hidden.
						runOnUiThread(new Runnable() {

							public void run() {

								setUpListingDetailsSection(salesListingPOList);

								hideProgressDialog();

							}
						});

					} catch (Exception e) {
						runOnUiThread(new ExceptionHandler(
								SearchListingsRentListingsActivity.this, e));
					}
				}
			}).start();
		} catch (Exception e) {
			// This outer catch covers failures while showing the dialog or starting the thread,
			// and handles them directly on the current thread.
			new ExceptionHandler(this, e).run();
		}

	}

	@Override
	protected void setUpProjectDetailsSection(BasicInfoPO po) {
		// The argument is cast, so callers must pass a ProjectPO, as getListingsResult does.
		ProjectPO projectPO = (ProjectPO) po;

		String[] from = { "description", "data" };
		int[] to = { R.id.textview_description, R.id.textview_data };

		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();

		// Only the name row passes true as the last argument; every other row passes false. Rows
		// with a null or empty value are skipped.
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

		// The from and to arrays bind each row's "description" and "data" keys to the two text
		// views of the row layout; the project is handed to the adapter as well.
		SimpleAdapter projectInfoAdapter = new SearchResultListingsProjectInfoAdapter(
				this, fillMaps, R.layout.search_result_by_listings_project_info_row,
				from, to,(ProjectPO) po);
		
		// The rows are registered under the key "Info" with a title from the projectDetails
		// string, then the list is told to redraw.
		adapter.updateOrAddSection(
							"Info", 
							new SimpleSectionTitleAdapter(
									this, getString(R.string.searchResultListings_projectDetails)), 
							false, 
							projectInfoAdapter);

		adapter.notifyDataSetChanged();

	}
}
