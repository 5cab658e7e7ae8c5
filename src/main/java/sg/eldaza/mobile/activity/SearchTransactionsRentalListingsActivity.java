/*
 * Rental listings screen that reuses the SearchResultListingsActivity flow with rental-specific
 * project details. Its data comes from the static RENTAL_LISTING_DATA field, not from the intent.
 * getListingsResult parses the data into a ListingHolder, builds the project info section and the
 * listing section, and keeps the listings in salesListingPOList. The overridden
 * setUpProjectDetailsSection replaces the labels with rental ones.
 */
package sg.eldaza.mobile.activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.SearchResultListingsProjectInfoAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.BasicInfoPO;
import sg.eldaza.mobile.domain.ListingHolder;

public class SearchTransactionsRentalListingsActivity extends SearchResultListingsActivity {

	/**
	 * Static and shared by every instance. getParametersFromIntent copies its value at that
	 * moment, so a caller must assign the JSON before starting this activity.
	 */
	public static String RENTAL_LISTING_DATA = "";
	
	private String data;

	@Override
	void getParametersFromIntent() {
		data = RENTAL_LISTING_DATA;
	}

	@Override
	void getListingsResult() {
		try {
			// A parse failure goes to ExceptionHandler and skips both sections and the
			// salesListingPOList assignment.
			ListingHolder holder = getJacksonObjMapper().readValue(data, ListingHolder.class);
			setUpProjectDetailsSection(holder.getBasicInfoPO());
			setUpListingDetailsSection(holder.getListings());
			salesListingPOList = holder.getListings();
		} catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}
	}

	
	@Override
	protected void setUpProjectDetailsSection(BasicInfoPO po) {
		// These arrays bind each row map's "description" and "data" entries to the two text views
		// of the row layout.
		String[] from = new String[] { "description", "data" };
		int[] to = new int[] { R.id.textview_description, R.id.textview_data };
		final List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
		Map<String, String> map = new HashMap<String, String>();

		// Each statistic row is added only when its value is not null or empty, in a fixed order:
		// listings, median price, average price, median psf, price range and psf range. The last
		// three use rental label strings.
		if (!StringUtil.isNullOrEmpty(po.getListingSize())) {
			createRow(po, fillMaps, getString(R.string.searchResultListings_listings), po.getListingSize(), false);
		}
		if (!StringUtil.isNullOrEmpty(po.getMedianPrice())) {
			createRow(po, fillMaps, getString(R.string.searchResultListings_medianPrice), po.getMedianPrice(), false);
		}
		if (!StringUtil.isNullOrEmpty(po.getAvgPrice())) {
			createRow(po, fillMaps, getString(R.string.searchResultListings_avgPrice), po.getAvgPrice(), false);
		}
		if (!StringUtil.isNullOrEmpty(po.getMedianPSF())) {
			createRow(po, fillMaps, getString(R.string.searchResultListings_rentMedianPSF), po.getMedianPSF(), false);
		}
		if (!StringUtil.isNullOrEmpty(po.getPriceRange())) {
			createRow(po, fillMaps, getString(R.string.searchResultListings_rentPriceRange), po.getPriceRange(), false);
		}
		if (!StringUtil.isNullOrEmpty(po.getPsfRange())) {
			createRow(po, fillMaps, getString(R.string.searchResultListings_rentPsfRange), po.getPsfRange(), false);
		}
		// The "show help" row is appended last, whatever data is present.
		createRow(po, fillMaps, "show help", "show help", false);

		SearchResultListingsProjectInfoAdapter adapter = new SearchResultListingsProjectInfoAdapter(this, fillMaps,
				R.layout.search_result_by_listings_project_info_row, from, to, null);
		// this.adapter is the inherited multi-section list adapter, while the local adapter holds
		// the rows; the rows are placed in the "Info" section under the project-details title.
		this.adapter.updateOrAddSection("Info", new SimpleSectionTitleAdapter(this, getString(R.string.searchResultListings_projectDetails)), false, adapter);
		this.adapter.notifyDataSetChanged();
	}
}
