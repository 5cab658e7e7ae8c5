/*
 * Covers the transaction search screens and the pickers and landmark screens that feed the listing
 * search. It also covers the MOP locator and the floor plan search. Each test stores canned
 * replies on the shared stub `server`, signs in with a subscription code and follows the screens
 * with the base class's helpers. It then checks the parameters recorded in `server.requests()` and
 * the texts shown. `unitScreen`, `latestSalesRows` and `landmarkPicker` open shared starting
 * screens. `alertText`, `clickAction`, `stationRow` and `slide` read alerts, find views and run
 * pager animations. A result from a picker screen is passed back by hand with `receiveResult`,
 * using the intent peeked when the picker was started.
 */
package sg.eldaza.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import sg.eldaza.mobile.AppTestBase;

/** Transactions, project information, floor plans, MOP, NPM, pickers. */
public class TransactionsJobsTest extends AppTestBase {

	/**
	 * A project entry shared by the search replies. Its id "77" and `cdResearchSubtype` "6" show
	 * up again as request parameters in the later tests.
	 */
	private static final String PROJECT = "{\"id\":\"77\",\"name\":\"Palm Court\",\"cdResearchSubtype\":\"6\",\"streetKey\":\"S1\",\"district\":\"10\",\"tenure\":\"Freehold\"}";

	/** Taps the item of an action bar that shows the given label. */
	private static void clickAction(android.view.ViewGroup bar, String label) {
		// Only the bar's direct children are checked. The first one whose visible texts include
		// the label gets the click, and the search stops there.
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (visibleTexts(bar.getChildAt(i)).contains(label)) {
				bar.getChildAt(i).performClick();
				return;
			}
		}
		// With no matching item, the failure lists every text in the bar, so a renamed action
		// shows up in the message.
		throw new AssertionError("no action " + label + " in " + visibleTexts(bar));
	}

	private static String alertText() {
		android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The result is null when no alert has been shown yet, which lets `waitFor` poll it.
		// `String.valueOf` turns an alert without a message into the text "null".
		return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
	}

	@Test
	public void keywordSearchListsProjectsByPropertyType() {
		// The first inner array holds the count heading. The second starts with the property type
		// and then lists its projects, so both the type and both project names must appear as
		// rows.
		server.put("searchProjectsByType", "{\"Projects\":[[\"2 projects\"],[\"Condominium\"," + PROJECT
				+ ",{\"id\":\"78\",\"name\":\"Elm Tower\"}]]}");
		MainActivity main = signedIn("HRB", "goToResidentialTransaction");
		SearchTransactionsActivity search = next(main);
		type(search, R.id.textview_keyword, "Palm");
		click(search, R.id.searchImageView2);
		SearchTransactionsByKeywordActivity result = next(search);
		waitFor(() -> server.requests().stream().anyMatch(r -> "searchProjectsByType".equals(r.params().get("action"))));
		settle(null);
		ListView list = result.findViewById(R.id.listView_result);
		List<String> texts = rows(list);
		assertTrue(texts.toString(), texts.contains("Condominium") && texts.contains("Palm Court") && texts.contains("Elm Tower"));
	}

	/** The path to a project's unit screen: keyword search, then the first project row. */
	private SearchResultUnitActivity unitScreen(String handler) {
		// One unit on block 12, floor 05, unit 03 is enough for the unit screen. Its list is
		// expected to hold two rows for it.
		server.put("searchProjectsByType", "{\"Projects\":[[\"1 project\"],[\"Condominium\"," + PROJECT + ",{\"id\":\"78\",\"name\":\"Elm Tower\"}]]}");
		server.put("loadBlockFloorUnits", "{\"blockFloorUnit\":[{\"projectID\":\"77\",\"block\":\"12\",\"floor\":\"05\",\"unit\":\"03\",\"size\":\"1200\"}]}");
		MainActivity main = signedIn("HRB", handler);
		SearchTransactionsActivity search = next(main);
		type(search, R.id.textview_keyword, "Palm");
		click(search, R.id.searchImageView2);
		SearchTransactionsByKeywordActivity result = next(search);
		ListView list = result.findViewById(R.id.listView_result);
		// Position 1 is clicked once the list has more than its heading row, which opens the first
		// project.
		waitFor(() -> list.getAdapter().getCount() > 1);
		list.performItemClick(null, 1, 0);
		SearchResultUnitActivity units = next(result);
		ListView unitList = units.findViewById(R.id.listView_result);
		// The helper returns only after the unit list has its two rows, so callers may click row 1
		// straight away.
		waitFor(() -> unitList.getAdapter() != null && unitList.getAdapter().getCount() == 2);
		return units;
	}

	/**
	 * The sale data shared by the unit tests. It has one last sale, two unit transactions, one
	 * comparable and two recent project transactions with a median psf entry. The `(1)` and `(2)`
	 * counts and the list rows checked below come from these.
	 */
	private static final String SALE_DATA = "{\"SaleTransactionData\":{\"lastSold\":{\"address\":\"12 Palm Rd #05-03\",\"price\":\"1,500,000\",\"psf\":\"1,250\",\"size\":\"1200\",\"dateSold\":\"Mar 2024\"},"
			+ "\"unitTransactions\":[{\"type\":\"S\",\"price\":\"1,500,000\"},{\"type\":\"S\",\"price\":\"990,000\"}],"
			+ "\"comparableTransactionPO\":{\"transactionInfo\":[],\"transactionList\":[{\"type\":\"S\",\"price\":\"1,400,000\"}]},"
			+ "\"comparableProjects\":[],"
			+ "\"recentTransactionPO\":{\"transactionInfo\":[{\"key\":\"Median psf\",\"value\":\"1,180\"}],\"transactionList\":[{\"type\":\"S\",\"address\":\"12 Palm Rd #07-01\",\"price\":\"1,420,000\"},{\"type\":\"S\",\"address\":\"12 Palm Rd #02-04\",\"price\":\"1,300,000\"}]}}}";

	@Test
	public void aUnitRowShowsItsLastSaleOwnersAndComparables() {
		server.put("loadHomeReportSaleTransactionRevised", SALE_DATA);
		SearchResultUnitActivity units = unitScreen("goToResidentialTransaction");
		ListView unitList = units.findViewById(R.id.listView_result);
		// Row 1 of the unit list is the single unit. Its click opens the transaction info screen.
		unitList.getAdapter().getView(1, null, unitList).performClick();
		SearchResultProjectTransactionInfoActivity info = next(units);
		// The price line joins the last sale's `price` and its `psf` in parentheses. The wait also
		// confirms the sale data arrived.
		waitFor(() -> "1,500,000 ($1,250)".equals(((TextView) info.findViewById(R.id.textView_price)).getText().toString()));
		// The request turns floor "05" and unit "03" into `unit` "#05-03" and sends the block
		// separately.
		assertTrue(server.requests().stream().anyMatch(r -> "#05-03".equals(r.params().get("unit")) && "12".equals(r.params().get("block"))));
		List<String> texts = visibleTexts(info.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("12 Palm Rd #05-03") && texts.contains("Mar 2024"));
		// Some label must end in "(1)", which matches the single comparable transaction.
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith("(1)")));

		tap(info, "goToComparableUnitActivity");
		ComparableSalesTransactionsActivity comparables = next(info);
		ListView list = comparables.findViewById(R.id.listview_transactions);
		assertTrue(rows(list).toString(), rows(list).contains("1,400,000"));
		// The owners screen is opened from the info screen. The info screen stays current because
		// each `tap` starts its screen from there.
		tap(info, "goToNumOwner");
		SearchTransactionsNumOwnerActivity owners = next(info);
		ListView ownerList = owners.findViewById(R.id.listview_transactions);
		// The owners list must show four rows, including the "Selected Unit Transactions" heading.
		assertEquals(4, ownerList.getAdapter().getCount());
		assertTrue(rows(ownerList).contains("Selected Unit Transactions"));
	}

	@Test
	public void aUnitsLatestProjectTransactionsOpenTheProjectsRecentSales() {
		server.put("loadHomeReportSaleTransactionRevised", SALE_DATA);
		SearchResultUnitActivity units = unitScreen("goToResidentialTransaction");
		ListView unitList = units.findViewById(R.id.listView_result);
		unitList.getAdapter().getView(1, null, unitList).performClick();
		SearchResultProjectTransactionInfoActivity info = next(units);
		// The latest project transactions label ends in "(2)", the size of the recent transaction
		// list. Waiting for it means the data is in before the tap.
		waitFor(() -> ((TextView) info.findViewById(R.id.textView_lastestProjectTransactions)).getText().toString().endsWith("(2)"));
		tap(info, "goToLatestProjectTransactionActivity");
		ComparableSalesTransactionsActivity latest = next(info);
		ListView list = latest.findViewById(R.id.listview_transactions);
		assertTrue(rows(list).toString(), rows(list).containsAll(List.of("12 Palm Rd #07-01", "12 Palm Rd #02-04")));
	}

	@Test
	public void latestSalesListTheRecentTransactions() {
		// The latest sales list shows the recent section's info entries and a heading with its
		// count, followed by its rows.
		List<String> texts = latestSalesRows(SALE_DATA);
		assertTrue(texts.toString(), texts.contains("Median psf") && texts.contains("1,180") && texts.contains("Sale Transactions (2)"));
		assertTrue(texts.toString(), texts.contains("12 Palm Rd #07-01"));
	}

	/** A project's Latest Sales from its unit screen, once its rows are in, with the sale transactions the server replies with as given. */
	private List<String> latestSalesRows(String saleData) {
		server.put("loadHomeReportSaleTransactionRevised", saleData);
		SearchResultUnitActivity units = unitScreen("goToResidentialTransaction");
		tap(units, "goToLast30Transactions");
		Latest30SalesTransactionsActivity latest = next(units);
		ListView list = latest.findViewById(R.id.listview_transactions);
		// More than three rows means the heading, the info entry and at least one transaction have
		// been bound.
		waitFor(() -> list.getAdapter().getCount() > 3);
		return rows(list);
	}

	@Test
	public void aLatestSaleWithoutAPropertyTypeShowsItsTypeOfSaleAlone() {
		// The replace adds `typeOfSale` "Resale" to the one recent transaction at "12 Palm Rd
		// #07-01". That address occurs once in `SALE_DATA`, so only that entry changes.
		List<String> texts = latestSalesRows(SALE_DATA.replace("\"address\":\"12 Palm Rd #07-01\",", "\"address\":\"12 Palm Rd #07-01\",\"typeOfSale\":\"Resale\","));
		assertTrue(texts.toString(), texts.contains("12 Palm Rd #07-01") && texts.contains("Resale"));
	}

	@Test
	public void rentalInformationShowsYieldAndCounts() {
		// The rental reply has a yield block and two transaction lists, one with two rentals and
		// one with one. These give the percentile texts and the "(2)" and "(1)" counts.
		server.put("loadHomeReportRentalInformationRevised", "{\"RentalTransactionData\":{\"rentalYield\":{\"psfQuarter\":\"3.10\",\"psfMedian\":\"3.60\",\"psf75\":\"4.05\"},"
				+ "\"rentalTransactionPO\":{\"transactionInfo\":[],\"transactionList\":[{\"type\":\"R\",\"price\":\"4,000\"},{\"type\":\"R\",\"price\":\"3,800\"}]},"
				+ "\"rentalOfficialTransactionPO\":{\"transactionInfo\":[],\"transactionList\":[{\"type\":\"R\",\"price\":\"3,900\"}]}}}");
		SearchResultUnitActivity units = unitScreen("goToResidentialTransaction");
		tap(units, "goToRentalInformation");
		SearchResultRentalInfoActivity rental = next(units);
		// The median and 75th percentile fields show `psfMedian` and `psf75` exactly as the server
		// sent them.
		waitFor(() -> "3.60".equals(((TextView) rental.findViewById(R.id.TextViewMinMedianPercentile)).getText().toString()));
		assertEquals("4.05", ((TextView) rental.findViewById(R.id.TextViewMinSeventyFivePercentile)).getText().toString());
		assertTrue(((TextView) rental.findViewById(R.id.textView_realTimeRental)).getText().toString().endsWith("(2)"));
		assertTrue(((TextView) rental.findViewById(R.id.textView_publicRental)).getText().toString().endsWith("(1)"));

		tap(rental, "goToRealTimeTransactionsActivity");
		RentalTransactionsActivity rentals = next(rental);
		// Each real-time rental row shows the project name beside its price.
		List<String> texts = rows(rentals.findViewById(R.id.listview_transactions));
		assertTrue(texts.toString(), texts.contains("Palm Court") && texts.contains("4,000") && texts.contains("3,800"));
	}

	@Test
	public void generalInformationListsProjectInfoAndAmenities() {
		// The general info reply has four basic entries, the last being a site map list, and one
		// MRT amenity whose distance "0.4" must be shown as "0.4km".
		server.put("loadHomeReportGeneralInformation", "{\"GeneralInfo\":{\"basicInfo\":[{\"key\":\"Developer\",\"value\":\"Palm Dev\"},{\"key\":\"Postal Code\",\"value\":\"123456\"},{\"key\":\"Address\",\"value\":\"12 Palm Rd\"},{\"key\":\"Site Map\",\"value\":[\"s1\"]}],"
				+ "\"amenities\":[[{\"cdAmenitiesDescription\":\"MRT Stations\",\"name\":\"Orchard\",\"distance\":\"0.4\",\"virtualInd\":\"0\"}]]}}");
		SearchResultUnitActivity units = unitScreen("goToResidentialTransaction");
		tap(units, "goToGeneralInformation");
		SearchTransactionsGeneralInfoActivity general = next(units);
		ListView list = general.findViewById(R.id.listView_result);
		waitFor(() -> list.getAdapter().getCount() > 3);
		List<String> texts = rows(list);
		assertTrue(texts.toString(), texts.contains("Palm Dev") && texts.contains("Orchard") && texts.contains("0.4km"));

		server.put("findLatLng", "{\"latlng\":{\"latitude\":\"1.30\",\"longitude\":\"103.83\"}}");
		// Clicking the third row opens the map and looks up coordinates for the postal code
		// "123456" from the basic info.
		list.getAdapter().getView(2, null, list).findViewById(R.id.LinearLayout_generalInfo).performClick();
		GoogleMapActivity map = next(general);
		waitFor(() -> server.requests().stream().anyMatch(r -> "findLatLng".equals(r.params().get("action")) && "123456".equals(r.params().get("postalCode"))));
		settle(null);
		assertTrue(!map.isFinishing());

		// the Site Map row opens the floor plans of this (non-HDB) project for an HRB subscription
		server.put("getFloorplanByProjectOrPostalCode", "{\"floorPlanPhotos\":[{\"blk\":\"12\",\"floorNo\":\"05\",\"unitNo\":\"03\",\"url\":\"" + server.baseUrl() + "/a.png\",\"urlThumbnail\":\"" + server.baseUrl() + "/a_s.png\"}]}");
		// Every row whose texts include the floor plan label gets a click. The plans screen then
		// asks for plans by the project id "77".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (visibleTexts(row).contains("Floor Plans, Site Map & Elevation Chart")) {
				row.findViewById(R.id.LinearLayout_generalInfo).performClick();
			}
		}
		FloorPlanActivity plans = next(general);
		waitFor(() -> server.requests().stream().anyMatch(r -> "getFloorplanByProjectOrPostalCode".equals(r.params().get("action")) && "77".equals(r.params().get("crunchResearchStreetId"))));
		// A unit row's caption is built as "Blk", block, "#", floor "-" unit, which here gives
		// "Blk 12 #05-03".
		waitFor(() -> rows(plans.findViewById(R.id.listViewUnitSearchResult)).contains("Blk 12 #05-03"));
	}

	@Test
	public void aCommercialProjectsReportIsEmailed() {
		// The export options map has three entries while the report type spinner is expected to
		// hold two. Its second entry is sent as `exportType` "S".
		server.put("loadExportOptions", "{\"exportOptions\":{\"A\":\"A\",\"S\":\"YES\",\"R\":\"NO\"}}");
		server.put("exportTransactions", "{\"message\":\"The report was sent to your email.\"}");
		SearchResultUnitActivity units = unitScreen("goToCommercialTransaction");
		click(units, R.id.textView_exportTransactions);
		SearchTransactionsExportTransactionActivity export = next(units);
		android.widget.Spinner type = export.findViewById(R.id.spinner_reportType);
		waitFor(() -> type.getAdapter() != null && type.getAdapter().getCount() == 2);
		type.setSelection(1);
		type(export, R.id.editText_clientName, "Mr Tan");
		// Generating the report sends the chosen type and client name. The reply's `message` comes
		// back as an alert.
		tap(export, "generateReport");
		waitFor(() -> "The report was sent to your email.".equals(alertText()));
		assertTrue(server.requests().stream().anyMatch(r -> "exportTransactions".equals(r.params().get("action"))
				&& "S".equals(r.params().get("exportType")) && "Mr Tan".equals(r.params().get("clientName"))));
	}

	@Test
	public void districtSearchShowsSaleTransactionsAndFiltersByPrice() {
		// The district search reply adds a transaction summary with a median price and two sales.
		// These fill the sales view after the projects.
		server.put("searchProjectsByType", "{\"Projects\":[[\"1 project\"],[\"Condominium\"," + PROJECT + "]],"
				+ "\"transactionSummaryPO\":{\"transactionInfo\":[{\"key\":\"Median price\",\"value\":\"1,350,000\"}],"
				+ "\"transactionList\":[{\"type\":\"S\",\"address\":\"12 Palm Rd #07-01\",\"price\":\"1,420,000\"},{\"type\":\"S\",\"address\":\"3 Elm Ave #02-02\",\"price\":\"1,280,000\"}]}}");
		MainActivity main = signedIn("HRB", "goToResidentialTransaction");
		SearchTransactionsActivity search = next(main);
		click(search, R.id.button_searchByDistrictOption);
		ListView districts = search.districtView.findViewById(R.id.listView_district);
		// The tenth district row is ticked. The search later sends `districts` "10", so row index
		// 9 maps to district 10.
		districts.getAdapter().getView(9, null, districts).findViewById(R.id.checkBox_district).performClick();
		click(search.districtView, "Next");
		click(search.districtView.findViewById(R.id.linearlayout_size), "Select");
		// Picking range indexes 1 and 3 in the size picker gives "500 sqft to 1,000 sqft". These
		// are sent as `built` "500" and `builtMax` "1000".
		pickRange(search, 1, 3);
		TextView size = search.districtView.findViewById(R.id.textview_size_range);
		assertTrue(size.isShown());
		assertEquals("500 sqft to 1,000 sqft", size.getText().toString());
		click(search, search.getString(R.string.search));
		SearchTransactionsByDistrictActivity result = next(search);
		ListView list = result.findViewById(R.id.listView_result);
		waitFor(() -> list.getAdapter().getCount() > 1);
		assertTrue(rows(list).contains("Palm Court"));
		assertTrue(server.requests().stream().anyMatch(r -> "10".equals(r.params().get("districts")) && "1".equals(r.params().get("searchType"))
				&& "500".equals(r.params().get("built")) && "1000".equals(r.params().get("builtMax"))));

		click(result, R.id.textview_view_sales_transactions);
		// The heading shows the count of the two summary transactions with no space before the
		// parenthesis.
		waitFor(() -> rows(list).contains("Sale Transactions(2)"));
		assertTrue(rows(list).containsAll(List.of("Median price", "1,350,000", "12 Palm Rd #07-01", "3 Elm Ave #02-02")));

		list.getAdapter().getView(0, null, list).findViewById(R.id.pricefilterLayout).performClick();
		// The same indexes in the price picker give 500000 and 1500000, shown as "$500K to $1.5M".
		// The new values trigger a reload with `price` and `priceMax`.
		pickRange(result, 1, 3);
		waitFor(() -> server.requests().stream().anyMatch(r -> "500000".equals(r.params().get("price"))));
		assertTrue(server.requests().stream().anyMatch(r -> "500000".equals(r.params().get("price")) && "1500000".equals(r.params().get("priceMax"))));
		waitFor(() -> rows(list).contains("$500K to $1.5M"));
	}

	/** Draws the screen's frames for a second, so the pager's slide to the chosen page ends as on a device. */
	private static void slide(android.app.Activity activity) {
		// The bitmap matches the decor view's size. Fifty frames with 20 ms of main looper time
		// each add up to one second.
		View screen = activity.getWindow().getDecorView();
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 50; frame++) {
			screen.draw(canvas);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
	}

	@Test
	public void theTickedDistrictsStayAfterAVisitToTheCurrentLocationPage() {
		server.put("searchProjectsByType", "{\"Projects\":[[\"1 project\"],[\"Condominium\"," + PROJECT + "]]}");
		android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		// The GPS provider is enabled so the current location page can open during the round trip.
		shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		SearchTransactionsActivity search = next(signedIn("HRB", "goToResidentialTransaction"));
		click(search, R.id.button_searchByDistrictOption);
		ListView districts = search.districtView.findViewById(R.id.listView_district);
		// District 10 is ticked before the screen goes back, visits the current location page and
		// returns. `slide` lets each pager move finish.
		districts.getAdapter().getView(9, null, districts).findViewById(R.id.checkBox_district).performClick();
		search.onBackPressed();
		slide(search);
		click(search, R.id.button_searchByCurrentLocationOption);
		slide(search);
		search.onBackPressed();
		slide(search);
		click(search, R.id.button_searchByDistrictOption);
		click(search.districtView, "Next");
		click(search, search.getString(R.string.search));
		next(search);
		// The tick must survive the trip, so the later search still sends `districts` "10".
		waitFor(() -> server.requests().stream().anyMatch(r -> "10".equals(r.params().get("districts"))));
	}

	@Test
	public void subscriptionsThatTheTransactionSearchesRefuse() {
		// Under the "TRI" subscription, both the residential and the commercial handler stop at
		// the subscription alert. Neither starts a screen.
		MainActivity main = signedIn("TRI", "goToResidentialTransaction");
		assertEquals(app.getString(R.string.subscription_alert), alertText());
		tap(main, "goToCommercialTransaction");
		assertEquals(app.getString(R.string.subscription_alert), alertText());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void anHdbTransactorCannotSearchByDistrict() {
		MainActivity main = signedIn("HRH", "goToResidentialTransaction");
		SearchTransactionsActivity search = next(main);
		click(search, R.id.button_searchByDistrictOption);
		// Under "HRH" the district option is refused with this alert. The text is compared
		// exactly, including its trailing space.
		assertEquals("HDB Transactor are not allowed to use this feature. ", alertText());
		click(search, R.id.button_searchByHDBTownOption);
		// Searching by HDB town with no town chosen gives the selection error.
		click(search, search.getString(R.string.search));
		assertEquals(app.getString(R.string.searchByHDBTown_selectErrMsg), alertText());
		// A one-letter keyword is refused with the at-least-two-characters message.
		type(search, R.id.textview_keyword, "P");
		click(search, R.id.searchImageView2);
		assertEquals(app.getString(R.string.atLeast2Chars), alertText());
	}

	@Test
	public void projectListingsAreSearchedByTheProjectsName() {
		StringBuilder listing = new StringBuilder("{\"valuation\":0,\"alsInd\":false,\"agentPO\":{},\"address\":\"12 Palm Rd\",\"name\":\"Palm Court\",\"askingPrice\":\"$1,600,000\"");
		// Each named key is added with an empty string value, so the single listing in the reply
		// holds all these fields next to the few real values set at the start.
		for (String key : ("size psf rooms actualDatePosted distanceDesc dom sellerName agent latitude longitude postalCode id type hidden maxPrice minPrice maxPsf minPsf exclusive "
				+ "almsListing almsUniqueListing status ownListing cov model agency proprietarySource unRead remarks sellerUserId sellerHasToken subtype agencyName listingPhoto "
				+ "roomRental renewable listingType encryptedId encryptedAgency source propertyType nearestMrt nearestBusstop tenure oneMapDescription oneMapUrl completeString "
				+ "blacklisted takeoverFee land built stPropertyImportId block xValueDisplayInd pcCode pcCodePublishing agentConnectListingPropertyId").split(" ")) {
			listing.append(",\"").append(key).append("\":\"\"");
		}
		// This reply is keyed by path. Both the listing search here and the project search in a
		// later test use that path.
		server.put("/srx/project/findCrunchResearchStreets/redefinedSearch.srx", "{\"listingResult\":{\"srxStpListings\":{\"listingPOs\":[" + listing + "}]}}}");
		SearchResultUnitActivity units = unitScreen("goToResidentialTransaction");
		tap(units, "goToSalesListings");
		SearchTransactionsSalesRentalListingsActivity listings = next(units);
		TextView count = listings.findViewById(R.id.textView_listingsCount);
		waitFor(() -> count != null && "1 listings".equals(count.getText().toString()));
		// The sales listings search uses the project name as its text and marks it as a sale. It
		// passes the project's subtype "6" on.
		assertTrue(server.requests().stream().anyMatch(r -> "Palm Court".equals(r.params().get("searchText")) && "true".equals(r.params().get("isSale"))
				&& "6".equals(r.params().get("cdResearchSubTypes"))));
	}

	@Test
	public void thePriceRangePickerRefusesAMaximumBelowTheMinimum() {
		// Both wheels of the picker get the same asking price keys and values, so the two picks
		// are compared on one scale.
		android.content.Intent intent = new android.content.Intent(app, DoublePickerActivity.class)
				.putExtra("picker1Key", app.getResources().getStringArray(R.array.askingPriceKey))
				.putExtra("picker2Key", app.getResources().getStringArray(R.array.askingPriceKey))
				.putExtra("picker1Value", app.getResources().getStringArray(R.array.askingPriceValue))
				.putExtra("picker2Value", app.getResources().getStringArray(R.array.askingPriceValue));
		DoublePickerActivity picker = org.robolectric.Robolectric.buildActivity(DoublePickerActivity.class, intent).setup().get();
		((android.widget.NumberPicker) picker.findViewById(R.id.picker1_advanced_search)).setValue(3);
		((android.widget.NumberPicker) picker.findViewById(R.id.picker2_advanced_search)).setValue(2);
		// A maximum at wheel index 2 is below the minimum at index 3. The picker shows the alert
		// and stays open.
		click(picker, R.id.actionButton);
		assertEquals("Max value must be greater than min value", alertText());
		assertTrue(!picker.isFinishing());
	}

	@Test
	public void keywordSearchByLocationOpensTheProjectsNearby() {
		// The location reply groups places under headings. "Roads" is the heading, and "Orchard
		// Road" is row 1 of the list.
		server.put("searchLocation", "{\"locations\":[{\"key\":\"Roads\",\"value\":[{\"location\":\"Orchard Road\",\"postalCode\":\"238801\",\"locationType\":2}]}]}");
		server.put("searchProjectsByType", "{\"Projects\":[[\"1 project\"],[\"Condominium\"," + PROJECT + "]]}");
		MainActivity main = signedIn("HRB", "goToResidentialTransaction");
		SearchTransactionsActivity search = next(main);
		// Ticking the by-distance box makes the keyword search return places, not projects.
		click(search, R.id.checkbox_bydistance);
		type(search, R.id.textview_keyword, "Orchard");
		click(search, R.id.searchImageView2);
		SearchTransactionsByKeywordActivity result = next(search);
		ListView list = result.findViewById(R.id.listView_result);
		waitFor(() -> list.getAdapter().getCount() > 1);
		assertTrue(rows(list).toString(), rows(list).containsAll(List.of("Roads", "Orchard Road")));
		list.performItemClick(null, 1, 0);
		SearchTransactionsByLocationActivity nearby = next(result);
		ListView projects = nearby.findViewById(R.id.listView_result);
		waitFor(() -> rows(projects).contains("Palm Court"));
		// Opening the road searches projects around its postal code with a `searchRadius` of
		// "0.5".
		assertTrue(server.requests().stream().anyMatch(r -> "238801".equals(r.params().get("postalCode")) && "0.5".equals(r.params().get("searchRadius"))));
	}

	@Test
	public void currentLocationSearchUsesThePostalCodeOfTheFix() {
		// The address comes from inside the `po` field, which is itself a JSON string. The postal
		// code "238801" is used for the project search that follows.
		server.put("findPostalCodeForCurrentLocation", "{\"postalCode\":\"238801\",\"po\":\"{\\\"address\\\":\\\"1 Orchard Rd\\\"}\"}");
		server.put("searchProjectsByType", "{\"Projects\":[[\"1 project\"],[\"Office\"," + PROJECT + "]]}");
		android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		MainActivity main = signedIn("HRB", "goToCommercialTransaction");
		SearchTransactionsActivity search = next(main);
		click(search, R.id.button_searchByCurrentLocationOption);
		android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(1.30);
		fix.setLongitude(103.83);
		// The simulated fix has latitude 1.30, which is sent as "1.3", so the request check below
		// matches that text.
		shadowOf(locations).simulateLocation(fix);
		TextView address = search.currentLocationView.findViewById(R.id.textView_currentLocation);
		waitFor(() -> "1 Orchard Rd".equals(address.getText().toString()));
		// The coordinates sent are the fix's own values, before any postal lookup.
		assertTrue(server.requests().stream().anyMatch(r -> "1.3".equals(r.params().get("latitude")) && "103.83".equals(r.params().get("longitude"))));
		click(search, search.getString(R.string.search));
		SearchTransactionsByCurrentLocationActivity result = next(search);
		ListView list = result.findViewById(R.id.listView_result);
		waitFor(() -> rows(list).contains("Palm Court"));
		// the panel's spinners get new adapters after the radius is preset, so the first radius ("0") is sent
		assertTrue(server.requests().stream().anyMatch(r -> "238801".equals(r.params().get("postalCode")) && "2".equals(r.params().get("searchType"))
				&& "0".equals(r.params().get("searchRadius"))
				&& "3".equals(r.params().get("projectType"))));
	}

	@Test
	public void aProjectsFloorPlansOpenInTheBigPhotoScreen() {
		// Stored recent searches are empty. The floor plan reply has three photos: one with unit
		// and size, one with only block and floor, and one with block, floor and unit.
		server.put("loadRecentSearches", "{\"result\":[]}");
		server.put("searchFloorPlans", "{\"entries\":[{\"projectName\":\"Palm Court\",\"streetName\":\"Palm Rd\",\"crunchResearchStreetId\":\"77\",\"cdResearchSubtype\":\"6\"}]}");
		server.put("getFloorplanByProjectOrPostalCode", "{\"floorPlanPhotos\":[{\"blk\":\"12\",\"floorNo\":\"05\",\"unitNo\":\"03\",\"size\":\"1200\",\"crunchResearchProjectPhotosUnitFloorplanId\":\"9\",\"url\":\"" + server.baseUrl() + "/3br.png\",\"urlThumbnail\":\"" + server.baseUrl() + "/3br_s.png\"},"
				+ "{\"blk\":\"9\",\"floorNo\":\"03\",\"url\":\"" + server.baseUrl() + "/9.png\"},{\"blk\":\"7\",\"floorNo\":\"14\",\"unitNo\":\"06\",\"url\":\"" + server.baseUrl() + "/7.png\"}]}");
		MainActivity main = signedIn("HRB", "goToMopLocator");
		// Signing in through the MOP locator handler starts that screen. Taking its intent off the
		// queue lets `next(main)` return the floor plans screen.
		shadowOf(main).getNextStartedActivity();
		tap(main, "goToFloorPlans");
		FloorPlanActivity plans = next(main);
		server.put("/common/autolocation.suggestions", "{\"entries\":[{\"displayText\":\"Lorikeet Park\"},{\"displayText\":\"Lorikeet Vale\"}]}");
		android.widget.AutoCompleteTextView keyword = plans.findViewById(R.id.textview_keyword);
		// the screen's window shows and, the progress dialog closed, has the focus back, as the window manager tells it
		keyword.getViewRootImpl().dispatchAppVisibility(true);
		((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(keyword.getViewRootImpl())).callWindowFocusChanged(true);
		keyword.requestFocus(); // the user taps into the field
		type(plans, R.id.textview_keyword, "Lorikee");
		// The first batch of typed text fetches suggestions and sets the adapter. More typing then
		// filters those suggestions in the field.
		waitFor(() -> keyword.getAdapter() != null);
		type(plans, R.id.textview_keyword, "Lorikeet"); // typing on, the field filters the suggestions that came back
		waitFor(keyword::isPopupShowing);
		// the suggestion picked from the list that shows under the field
		ListView suggestions = org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		assertEquals(List.of("Lorikeet Park", "Lorikeet Vale"), rows(suggestions));
		// The click goes to row 1 of the popup list, and the floor plan search is then sent with
		// "Lorikeet Vale" as its query.
		suggestions.performItemClick(suggestions.getChildAt(1), 1, suggestions.getItemIdAtPosition(1));
		waitFor(() -> server.requests().stream().anyMatch(r -> "searchFloorPlans".equals(r.params().get("action")) && "Lorikeet Vale".equals(r.params().get("query"))));
		ListView found = plans.findViewById(R.id.listViewSearchResult);
		waitFor(() -> rows(found).contains("Palm Court"));
		found.getAdapter().getView(0, null, found).performClick();
		waitFor(() -> server.requests().stream().anyMatch(r -> "77".equals(r.params().get("crunchResearchStreetId"))));
		ListView units = plans.findViewById(R.id.listViewUnitSearchResult);
		// the pager moves to the unit page with a smooth scroll: let its frames run
		waitFor(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			// Each poll adds 100 ms of main looper time so the pager's scroll can finish. The unit
			// row for a photo with a size reads "Blk 12 #05-03 (1200) sqft".
			return units.getAdapter() != null && rows(units).contains("Blk 12 #05-03 (1200) sqft");
		});
		units.getAdapter().getView(0, null, units).performClick();
		FloorPlanBigPhotoActivity photo = next(plans);
		TextView caption = photo.findViewById(R.id.textViewBlockDetail);
		assertEquals("Blk 12 #05-03 (1200) sqft", caption.getText().toString());
		((android.support.v4.view.ViewPager) photo.findViewById(R.id.imageViewFlooPlanPhotoPager)).setCurrentItem(1);
		assertEquals("Blk 9 Level 03", caption.getText().toString());
	}

	@Test
	public void mopLocatorListsBlocksAndTheirUnitCounts() {
		// One block whose unit details hold a single "4-room" entry of 40 units. The list row
		// joins number, street and postal code with two spaces each.
		server.put("loadAllHdbMop", "{\"result\":[{\"buildingNumber\":\"101\",\"addressString\":\"Punggol Way\",\"postalCode\":\"820101\",\"leaseCommencementDate\":\"2019\","
				+ "\"mopDetails\":[{\"unitType\":\"4-room\",\"noOfUnit\":\"40\"}]}]}");
		MainActivity main = signedIn("HRB", "goToMopLocator");
		MopListActivity mop = next(main);
		ListView list = mop.findViewById(R.id.listView_mop);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		List<String> texts = rows(list);
		// The unit line is "4-room: 40" followed by the units string. The lease line shows the
		// commencement year after the lease label.
		assertTrue(texts.toString(), texts.contains("101  Punggol Way  820101") && texts.contains("4-room: 40 " + app.getString(R.string.units)));
		assertTrue(texts.toString(), texts.contains(app.getString(R.string.leaseCommence) + ": 2019"));
	}

	@Test
	public void theMopLocatorRefusesATrialSubscription() {
		// The "TRI" subscription is refused at the MOP locator too, and no screen is started.
		MainActivity main = signedIn("TRI", "goToMopLocator");
		assertEquals(app.getString(R.string.subscription_alert), alertText());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theMopLocatorSaysWhenNoBlockIsFound() {
		// An empty result list from the MOP reply leads to the no-result alert on the locator
		// screen.
		server.put("loadAllHdbMop", "{\"result\":[]}");
		MainActivity main = signedIn("HRB", "goToMopLocator");
		next(main);
		waitFor(() -> app.getString(R.string.noResult).equals(alertText()));
	}

	@Test
	public void districtsPickedThroughTheLandmarkPickerAreShownAndSearched() {
		MainActivity main = signedIn("HRB", "goToResidentialListing");
		SearchListingsActivity listings = next(main);
		click(listings, R.id.searchImageView);
		AdvancedSearchActivity advanced = next(listings);
		tap(advanced, "selectLocation");
		// The intent is peeked and not taken, so it can be matched with the picker's result later
		// while `next` still returns the location screen.
		android.content.Intent toLocation = shadowOf(advanced).peekNextStartedActivity();
		SelectLocationActivity location = next(advanced);
		tap(location, "selectDistricts");
		android.content.Intent toDistricts = shadowOf(location).peekNextStartedActivity();
		SelectDistrictActivity districts = next(location);
		ListView list = districts.findViewById(R.id.listview_district_or_hdb);
		// Rows 8 and 9 are ticked, which the result reports as district ids "9,10". Each row index
		// maps to a district one higher.
		list.getAdapter().getView(8, null, list).findViewById(R.id.checkBox_district).performClick();
		list.getAdapter().getView(9, null, list).findViewById(R.id.checkBox_district).performClick();
		click(districts, R.id.actionButton);
		// The district screen's result code and intent are handed to the location screen's
		// `onActivityResult` with the intent that started it. The location screen then shows the
		// count.
		shadowOf(location).receiveResult(toDistricts, shadowOf(districts).getResultCode(), shadowOf(districts).getResultIntent());
		assertEquals("2 Districts Selected", ((TextView) location.findViewById(R.id.textview_selected_districts)).getText().toString());
		click(location, R.id.actionButton);
		android.content.Intent picked = shadowOf(location).getResultIntent();
		// The location screen returns its search criteria with the ids joined by commas. The same
		// "2 Districts Selected" text goes back as `resultText`.
		assertEquals("9,10", ((sg.eldaza.mobile.domain.HomeSearchCriteriaPO) picked.getSerializableExtra("searchCriteriaPO")).getSelectedDistrictIds());
		assertEquals("2 Districts Selected", picked.getStringExtra("resultText"));
		assertTrue(location.isFinishing());
		shadowOf(advanced).receiveResult(toLocation, shadowOf(location).getResultCode(), picked);
		assertEquals("2 Districts Selected", ((TextView) advanced.findViewById(R.id.textView_LocationTitle)).getText().toString());
		click(advanced, R.id.button_advanced_search);
		next(advanced);
		// The advanced search sends `selectedDistrictIds` "9,10" with the listing search it opens.
		waitFor(() -> server.requests().stream().anyMatch(r -> "9,10".equals(r.params().get("selectedDistrictIds"))));
	}

	@Test
	public void nearbyProjectsOfAListingSearchAreExportedAsPdf() {
		// The project search reply holds two projects. The nearby projects list must show both,
		// and the PDF export must send both ids.
		server.put("/srx/project/findCrunchResearchStreets/redefinedSearch.srx", "{\"listingResult\":{},\"result\":{\"total\":2,\"srxProjectDetailsPOs\":["
				+ "{\"id\":\"77\",\"encryptedId\":\"e77\",\"name\":\"Palm Court\",\"projectType\":\"Condominium\",\"cdResearchSubtype\":\"6\",\"totalListings\":\"4\"},"
				+ "{\"id\":\"78\",\"encryptedId\":\"e78\",\"name\":\"Elm Tower\",\"projectType\":\"Condominium\",\"cdResearchSubtype\":\"6\",\"totalListings\":\"2\"}]}}");
		MainActivity main = signedIn("HRB", "goToResidentialListing");
		SearchListingsActivity listings = next(main);
		type(listings, R.id.textview_keyword, "Palm");
		click(listings, R.id.searchImageView);
		AdvancedSearchActivity advanced = next(listings);
		click(advanced, R.id.actionButton);
		SearchListingsResultProjectListingsActivity result = next(advanced);
		// Sorting by project listing switches to the nearby projects view. That view exists only
		// after this click, so the wait checks for it first.
		click(result, R.id.textView_sortByProjectListing);
		waitFor(() -> result.findViewById(R.id.listview_nearby_projects) != null
				&& rows(result.findViewById(R.id.listview_nearby_projects)).contains("Palm Court"));
		assertTrue(rows(result.findViewById(R.id.listview_nearby_projects)).contains("Elm Tower"));
		assertTrue(server.requests().stream().anyMatch(r -> "byCrunchResearchStreet".equals(r.params().get("resultGrouping")) && "Palm".equals(r.params().get("searchText"))));
		android.view.ViewGroup actions = result.findViewById(R.id.view_nearby_projects_actions);
		// "Action" opens the action items. Check All then selects every project before "PDF
		// Listing" is chosen.
		clickAction(actions, "Action");
		click(result, R.id.projects_checkAll);
		clickAction(actions, "PDF Listing");
		assertEquals("A PDF report of the selected projects will be sent to your email.", alertText());
		// The positive button confirms the PDF alert. The export request then carries both street
		// ids, joined by a comma in either order.
		click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
		waitFor(() -> server.requests().stream().anyMatch(r -> "exportProjectListingAsPDF".equals(r.params().get("action"))));
		assertTrue(server.requests().stream().anyMatch(r -> "exportProjectListingAsPDF".equals(r.params().get("action"))
				&& List.of("77,78", "78,77").contains(r.params().get("crunchResearchStreetIds"))));
	}

	/** Signs in with a subscription, opens the residential listing search, its advanced search and from that the landmark picker. */
	private SelectLocationActivity landmarkPicker() {
		MainActivity main = signedIn("HRB", "goToResidentialListing");
		SearchListingsActivity listings = next(main);
		click(listings, R.id.searchImageView);
		AdvancedSearchActivity advanced = next(listings);
		tap(advanced, "selectLocation");
		SelectLocationActivity location = next(advanced);
		return location;
	}

	@Test
	public void mrtStationsArePickedThroughTheLandmarkPickerAndOneIsRequired() {
		SelectLocationActivity location = landmarkPicker();
		tap(location, "selectMRTs");
		android.content.Intent toMrts = shadowOf(location).peekNextStartedActivity();
		SelectMRTsActivity mrts = next(location);
		// Confirming with no station ticked must bring the one-station-required alert.
		click(mrts, R.id.actionButton);
		assertEquals("Please select at least 1 MRT station", alertText());
		// The checkbox is taken as the second child of the row that holds the station's name.
		android.view.ViewGroup row = stationRow(mrts.findViewById(R.id.linearlayout_mrt_lines), "Pioneer MRT (EW28)");
		((android.widget.CheckBox) row.getChildAt(1)).setChecked(true);
		click(mrts, R.id.actionButton);
		// The result carries the picked station's id as the text "4951". The location screen shows
		// "1 MRTs selected" once it gets that result.
		assertEquals("4951", shadowOf(mrts).getResultIntent().getStringExtra("ids"));
		shadowOf(location).receiveResult(toMrts, shadowOf(mrts).getResultCode(), shadowOf(mrts).getResultIntent());
		assertEquals("1 MRTs selected", ((TextView) location.findViewById(R.id.textview_selected_mrt)).getText().toString());
	}

	private static android.view.ViewGroup stationRow(android.view.View view, String name) {
		// This is a depth-first search over the view tree. It returns the first group that
		// directly holds a `TextView` with exactly the given text, or null if no such group
		// exists.
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				android.view.View child = group.getChildAt(i);
				if (child instanceof TextView && name.equals(((TextView) child).getText().toString())) {
					return group;
				}
				// A child that is not a match is searched in turn. A view that is not a group
				// returns null right away.
				android.view.ViewGroup found = stationRow(child, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void theSinglePickerSetsHowLongAListingHasBeenActive() {
		MainActivity main = signedIn("HRB", "goToResidentialListing");
		SearchListingsActivity listings = next(main);
		click(listings, R.id.searchImageView);
		AdvancedSearchActivity advanced = next(listings);
		tap(advanced, "selectActiveSince");
		android.content.Intent toPicker = shadowOf(advanced).peekNextStartedActivity();
		SinglePickerActivity picker = next(advanced);
		((android.widget.NumberPicker) picker.findViewById(R.id.picker_advanced_search)).setValue(3);
		click(picker, R.id.actionButton);
		// Wheel index 3 returns the key "7". The advanced search screen shows "1 week" for it once
		// the result is delivered.
		assertEquals("7", shadowOf(picker).getResultIntent().getStringExtra("key"));
		shadowOf(advanced).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertTrue(visibleTexts(advanced.getWindow().getDecorView()).contains("1 week"));
	}

	@Test
	public void currentLocationRentTransactionsAreReloadedWithBothBoundsOfThePickedRange() {
		// The current location reply gives the postal code. The search reply adds one rental
		// summary entry, so the rental view has a row to filter.
		server.put("findPostalCodeForCurrentLocation", "{\"postalCode\":\"238801\",\"po\":\"{\\\"address\\\":\\\"1 Orchard Rd\\\"}\"}");
		server.put("searchProjectsByType", "{\"Projects\":[[\"1 project\"],[\"Office\"," + PROJECT + "]],"
				+ "\"transactionSummaryPO\":{\"transactionInfo\":[{\"key\":\"Median rent\",\"value\":\"4,200\"}],"
				+ "\"transactionList\":[{\"type\":\"R\",\"address\":\"12 Palm Rd #07-01\",\"price\":\"4,500\"}]}}");
		android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		SearchTransactionsActivity search = next(signedIn("HRB", "goToCommercialTransaction"));
		click(search, R.id.button_searchByCurrentLocationOption);
		android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(1.30);
		fix.setLongitude(103.83);
		shadowOf(locations).simulateLocation(fix);
		waitFor(() -> "1 Orchard Rd".equals(((TextView) search.currentLocationView.findViewById(R.id.textView_currentLocation)).getText().toString()));
		click(search, search.getString(R.string.search));
		SearchTransactionsByCurrentLocationActivity result = next(search);
		ListView list = result.findViewById(R.id.listView_result);
		waitFor(() -> rows(list).contains("Palm Court"));
		// Switching to rental transactions sets the type that the reload below must keep as `type`
		// "R".
		click(result, R.id.textview_view_rental_transactions);
		waitFor(() -> rows(list).contains("12 Palm Rd #07-01"));

		list.getAdapter().getView(0, null, list).findViewById(R.id.pricefilterLayout).performClick();
		// In the rent picker, indexes 1 and 3 give a `price` of "1000" and a `priceMax` of "3000".
		// The reload sends both bounds together.
		pickRange(result, 1, 3);
		waitFor(() -> server.requests().stream().anyMatch(r -> r.params().containsKey("price")));
		assertTrue(server.requests().stream().anyMatch(r -> "1000".equals(r.params().get("price")) && "3000".equals(r.params().get("priceMax"))
				&& "R".equals(r.params().get("type"))));
	}

	@Test
	public void anInterchangeStaysPickedWhenUncheckedUnderItsOtherLine() {
		SelectLocationActivity location = landmarkPicker();
		tap(location, "selectMRTs");
		SelectMRTsActivity mrts = next(location);
		android.view.ViewGroup lines = mrts.findViewById(R.id.linearlayout_mrt_lines);
		List<android.widget.CheckBox> jurongEast = new java.util.ArrayList<>();
		for (int i = 0; i < lines.getChildCount(); i++) {
			// Jurong East has a row under each of its two lines. One checkbox is collected from
			// each line, in line order.
			android.view.ViewGroup row = stationRow(lines.getChildAt(i), "Jurong East (EW24 NS1)");
			if (row != null) {
				jurongEast.add((android.widget.CheckBox) row.getChildAt(1));
			}
		}
		jurongEast.get(0).setChecked(true);
		jurongEast.get(1).setChecked(true);
		// Ticking the station under both lines and then unticking it under the second must still
		// return its id "4469".
		jurongEast.get(1).setChecked(false);
		click(mrts, R.id.actionButton);
		assertEquals("4469", shadowOf(mrts).getResultIntent().getStringExtra("ids"));
	}

	@Test
	public void aFilteredUnitOpensItsOwnFloorPlan() {
		server.put("loadRecentSearches", "{\"result\":[]}");
		server.put("searchFloorPlans", "{\"entries\":[{\"projectName\":\"Palm Court\",\"crunchResearchStreetId\":\"77\",\"cdResearchSubtype\":\"6\"}]}");
		server.put("getFloorplanByProjectOrPostalCode", "{\"floorPlanPhotos\":[{\"blk\":\"12\",\"floorNo\":\"05\",\"url\":\"" + server.baseUrl() + "/12.png\"},"
				+ "{\"blk\":\"9\",\"floorNo\":\"03\",\"url\":\"" + server.baseUrl() + "/9.png\"}]}");
		MainActivity main = signedIn("HRB", "goToMopLocator");
		shadowOf(main).getNextStartedActivity();
		tap(main, "goToFloorPlans");
		FloorPlanActivity plans = next(main);
		type(plans, R.id.textview_keyword, "Pal");
		click(plans, R.id.searchImageView);
		ListView found = plans.findViewById(R.id.listViewSearchResult);
		waitFor(() -> rows(found).contains("Palm Court"));
		found.getAdapter().getView(0, null, found).performClick();
		ListView units = plans.findViewById(R.id.listViewUnitSearchResult);
		waitFor(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return units.getAdapter() != null && rows(units).contains("Blk 12 Level 05");
		});
		// The unit filter text keeps only the block 9 row, so position 0 of the filtered list is
		// that unit.
		type(plans, R.id.textview_keyword_unit, "Blk 9");
		waitFor(() -> !rows(units).contains("Blk 12 Level 05") && rows(units).contains("Blk 9 Level 03"));
		units.getAdapter().getView(0, null, units).performClick();
		FloorPlanBigPhotoActivity photo = next(plans);
		// The big photo screen opens on the filtered unit's own photo, not on the first photo of
		// the reply.
		assertEquals("Blk 9 Level 03", ((TextView) photo.findViewById(R.id.textViewBlockDetail)).getText().toString());
	}
}
