/*
 * Lists the sale listings of one project by parsing them from the project record itself rather
 * than fetching them. The project is read as Gson JSON from shared preferences, keyed by the
 * "ProjectPO" intent extra, after the parent class has read its own parameters. getListingsResult
 * first fills the project details section. It then parses the project's sale-listing JSON array on
 * a worker thread and hands the finished list to the UI thread for display.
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

public class SearchListingsSalesListingsActivity extends
		SearchResultListingsActivity {

	private ProjectPO projectPO;

	@Override
	void getParametersFromIntent() {
		super.getParametersFromIntent();

		// The intent carries only a shared-preference key, and the project JSON itself is stored
		// under that key.
		String projectPOJson = PackageUtil.getValueByKeyFromSharedPreference(
				this, null, getIntent().getStringExtra("ProjectPO"), null);
		projectPO = new Gson().fromJson(projectPOJson, ProjectPO.class);

	}

	@Override
	void getListingsResult() {

		// The details section is built from fields already in hand, so it appears before the
		// listings are parsed.
		setUpProjectDetailsSection(projectPO);
		// A fresh list on each call; the worker fills it, and the UI only receives it after the
		// whole loop has finished.
		salesListingPOList = new ArrayList<HomeListingPO>();

		try {
			showProgressDialog();

			// create a thread to parse the project's sale listings.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String listingsString = projectPO.getSaleListing();

						// getSaleListing holds a JSON array; each element is turned back into a
						// string and read into a HomeListingPO with Jackson, so one malformed
						// element ends the loop and sends the error to ExceptionHandler.
						JSONArray listingHolder = new JSONArray(
								listingsString);
						for (int j = 0; j < listingHolder.length(); j++) {
							HomeListingPO homeListingPO = getJacksonObjMapper()
									.readValue(listingHolder.get(j)
													.toString(),
											HomeListingPO.class);
							salesListingPOList.add(homeListingPO);
						}

						// update the list view with the latest sales listing
						// information.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setUpListingDetailsSection(salesListingPOList);
								hideProgressDialog();
							}
						});
					} catch (Exception e) {
						// Errors are reported on the UI thread, and the listing section is then
						// not updated.
						runOnUiThread(new ExceptionHandler(
								SearchListingsSalesListingsActivity.this, e));
					}
				}
			}).start();
		} catch (Exception e) {
			// Catches failures while showing the dialog or starting the thread.
			new ExceptionHandler(this, e).run();
		}
	}

	/**
	 * Set up the project details section.
	 */
	@Override
	protected void setUpProjectDetailsSection(BasicInfoPO po) {
		// The caller must pass a ProjectPO, or the cast throws.
		ProjectPO projectPO = (ProjectPO) po;
		String[] from = { "description", "data" };
		int[] to = { R.id.textview_description, R.id.textview_data };

		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();

		// Rows are added in this fixed order and only for non-empty values; a project with just a
		// name and a median PSF gets three rows: name, median PSF and the help row.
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

		if (!StringUtil.isNullOrEmpty(projectPO.getRentMedianPSF())) {
			createRow(po, fillMaps,
					getString(R.string.searchResultListings_rentMedianPSF),
					projectPO.getRentMedianPSF(), false);
		}
		
		if (!StringUtil.isNullOrEmpty(projectPO.getRentPSFRange())) {
			createRow(po, fillMaps, getString(R.string.searchResultListings_rentPsfRange),
					projectPO.getRentPSFRange(), false);
		}
		if (!StringUtil.isNullOrEmpty(projectPO.getRentPriceRange())) {
			createRow(po, fillMaps,
					getString(R.string.searchResultListings_rentPriceRange),
					projectPO.getRentPriceRange(), false);
		}
		// The help row is always appended, even when no other row was added.
		createRow(po, fillMaps, "show help","show help",false);
		
		SimpleAdapter projectInfoAdapter = new SearchResultListingsProjectInfoAdapter(
				this, fillMaps, R.layout.search_result_by_listings_project_info_row, from, to, projectPO);

		// The section is filed under the key "Info" with the project-details title, and
		// notifyDataSetChanged redraws the list.
		adapter.updateOrAddSection("Info", new SimpleSectionTitleAdapter(this,
				getString(R.string.searchResultListings_projectDetails)), false,
				projectInfoAdapter);
		adapter.notifyDataSetChanged();
	}
}
