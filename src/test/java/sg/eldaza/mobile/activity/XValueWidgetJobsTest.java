/*
 * Drives the listing detail's X-Value widget and the advanced search's school picker through the
 * app under Robolectric, against the base class's stub server and, in the widget tests, a second
 * StubServer on port 80. Each widget test registers its loadXValueTrend reply before openListing,
 * because opening the detail is what sends the widget's request. It then checks the rendered views
 * and the parameters of the first request the port-80 stub recorded. openListing and
 * locationWithAmenities both build on listingSearch, queueing replies on the shared server before
 * any screen asks for them. Each port-80 stub is stopped in a finally block so the next test can
 * bind the port again.
 */
package sg.eldaza.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;

import sg.eldaza.mobile.AppTestBase;
import stubserver.StubServer;

/**
 * The X-Value widget in a listing's detail. The widget posts to its own fixed host, which
 * the test JVM's hosts file (pom.xml argLine) points at 127.0.0.1; a second stand-in answers on port 80.
 */
public class XValueWidgetJobsTest extends AppTestBase {

	/**
	 * Path the widget's trend request must arrive on, compared with the first request the port-80
	 * stub records.
	 */
	static final String TREND = "/mobile/iphone/consumer.mobile3";

	/** Signs in with a subscription and opens the residential listing search. */
	SearchListingsActivity listingSearch() {
		return open("HRB", "goToResidentialListing");
	}

	/** Opens the first search result's detail (as ListingSearchJobsTest does), with the listing's fields given. */
	ListingDetailViewActivity openListing(String listingFields) throws Exception {
		// Splices coordinates and the caller's fields into the detail reply right after its tenure
		// entry, so they sit in the same JSON object; the comma before listingFields is already
		// supplied. If the base DETAIL text stops containing that exact tenure pair, replace
		// changes nothing and none of these fields reach the app.
		server.put("loadFullListingDetails", ListingSearchJobsTest.DETAIL.replace("\"tenure\":\"99\"", "\"tenure\":\"99\",\"latitude\":\"1.35\",\"longitude\":\"103.85\"," + listingFields));
		server.put("getIncludePublicListingIndicator", "{\"result\":\"0\"}");
		// A single search result with id 101, which the widget later sends as listingId.
		server.put(ListingSearchJobsTest.SRXS, ListingSearchJobsTest.listingResult(ListingSearchJobsTest.listing("101", "Bishan Park Condo", "1200000"), null));
		SearchListingsActivity search = listingSearch();
		type(search, R.id.textview_keyword, "Bishan");
		click(search, R.id.searchImageView);
		AdvancedSearchActivity advanced = next(search);
		click(advanced, R.id.button_advanced_search);
		SearchListingsResultProjectListingsActivity results = next(advanced);
		ListView list = ListingSearchJobsTest.listings(results);
		// Clicking the first row's view starts the detail activity that next(results) returns.
		list.getAdapter().getView(0, null, list).performClick();
		return next(results);
	}

	/**
	 * A missing id or a view that is not a TextView fails with an exception rather than returning
	 * an empty string.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void theDetailShowsTheXTrendChartAndLatestTransactions() throws Exception {
		// Started before the detail opens so that the widget's request finds a listener.
		StubServer widgetHost = StubServer.start(80, null);
		try {
			widgetHost.put("loadXValueTrend", "{\"data\":[{\"key\":\"2024-05-01\",\"value\":500000},{\"key\":\"2024-02-01\",\"value\":470000},"
					+ "{\"key\":\"2024-04-01\",\"value\":480000}],"
					+ "\"transactions\":{\"recentTransactionPO\":{\"transactionInfo\":[{\"key\":\"Project\",\"value\":\"Bishan Park Condo\"}],"
					+ "\"transactionList\":[{\"address\":\"5 Bishan St 13 #07-03\",\"price\":\"$1,180,000\",\"psf\":\"$1,180\","
					+ "\"size\":\"1,000 sqft\",\"dateSold\":\"Mar 2024\"}]}},"
					+ "\"projectAmenities\":{\"latitude\":\"1.35\",\"longitude\":\"103.85\",\"primaryAmenitiesGroups\":"
					+ "[{\"category\":\"MRT Stations\",\"amenities\":[{\"name\":\"Bishan MRT\",\"distance\":\"0.4 km\"}]}]}}");
			ListingDetailViewActivity detail = openListing("\"postalCode\":\"579827\",\"subtype\":\"6\",\"built\":\"1000\",\"unitFloor\":\"05\",\"unitNumber\":\"12\"");
			// The widget fills in asynchronously; polling until the value text is non-empty
			// ensures the reply has been applied before the checks below.
			waitFor(() -> detail.findViewById(R.id.xValueTV) != null && text(detail.findViewById(R.id.viewGroup_xTrendContainer), R.id.xValueTV).length() > 0);
			ViewGroup container = (ViewGroup) detail.findViewById(R.id.viewGroup_xTrendContainer);
			// The loaded trend section stays collapsed until its bar is tapped.
			assertEquals(View.GONE, container.getVisibility());
			click(detail, R.id.viewGroup_xTrendBar);
			assertEquals(View.VISIBLE, container.getVisibility());
			assertEquals("-", text(detail.getWindow().getDecorView(), R.id.textView_xTrendIndicator));

			StubServer.Request sent = widgetHost.requests().get(0);
			assertEquals(TREND, sent.path());
			assertEquals("579827", sent.params().get("postalCode"));
			assertEquals("6", sent.params().get("cdResearchSubtype"));
			// The listing's built value of 1000 is sent as size 93; in the next test an empty
			// built value is sent as 0.
			assertEquals("93", sent.params().get("size"));
			assertEquals("S", sent.params().get("saleOrRent"));
			// Here both unit fields pass through unchanged; the next test shows B1 and 12A being
			// left out.
			assertEquals("05", sent.params().get("unitFloor"));
			assertEquals("12", sent.params().get("unitNo"));
			assertEquals("101", sent.params().get("listingId"));

			// Feb, (Mar filled with 0), Apr, May: the latest month is the X-Value, its change from April below it.
			assertEquals(3, ((SeekBar) container.findViewById(R.id.chart_seekbar)).getMax());
			assertEquals("$500,000", text(container, R.id.xValueTV));
			// 500,000 for May minus 480,000 for April.
			assertEquals("$20,000", text(container, R.id.day30ChangeTV));
			assertEquals("$500,000 (May 2024)", text(container, R.id.highestXValueTV));
			// The lowest is February's 470,000, not the 0 filled in for March.
			assertEquals("$470,000 (Feb 2024)", text(container, R.id.lowestXValueTV));
			// Drawing the chart selects the latest month; the seek bar moves the popup to another month.
			ViewGroup chartContainer = (ViewGroup) container.findViewById(R.id.chartContainer);
			View chart = chartContainer.getChildAt(0);
			// The chart is given an explicit 800 by 400 frame and drawn once onto an offscreen
			// bitmap, so its drawing runs within the test.
			chart.layout(0, 0, 800, 400);
			chart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(800, 400, android.graphics.Bitmap.Config.ARGB_8888)));
			assertTrue(visibleTexts(chartContainer).containsAll(List.of("May 2024", "$500,000")));
			((SeekBar) container.findViewById(R.id.chart_seekbar)).setProgress(1);
			// Progress 1 is the second of the four months, March, and its filled-in value shows as
			// $0.
			assertTrue(visibleTexts(chartContainer).containsAll(List.of("Mar 2024", "$0")));
			assertFalse(visibleTexts(chartContainer).contains("May 2024"));
			List<String> shown = visibleTexts(container);
			// The heading counts the single entry in transactionList.
			assertTrue(shown.contains("Latest 1 Transactions"));
			assertTrue(shown.contains("5 Bishan St 13 #07-03"));
			// The reply's price and psf are combined into one line.
			assertTrue(shown.contains("$1,180,000 ($1,180)"));
			assertTrue(shown.contains("Sold on Mar 2024"));
			// The detail asks for no amenities section: its rows are built but stay hidden.
			assertEquals(View.GONE, container.findViewById(R.id.amenitiesSection).getVisibility());
			assertFalse(shown.contains("Bishan MRT (0.4 km)"));
			// A walk starting from the group container, which sits inside the hidden section,
			// still finds the row, so the row exists while its section is GONE.
			assertTrue(visibleTexts(container.findViewById(R.id.amenitiesGroupContainer)).contains("Bishan MRT (0.4 km)"));
		} finally {
			// Frees port 80 even when an assertion above fails.
			widgetHost.stop();
		}
	}

	/** Waits until the widget shows its no-info screen and asserts that its loading screen is hidden. */
	private static void assertShowsNoInfoScreen(ListingDetailViewActivity detail) {
		// The null check comes first because findViewById returns null until the no-info view is
		// in the hierarchy.
		waitFor(() -> detail.findViewById(R.id.noInfoScreen) != null && detail.findViewById(R.id.noInfoScreen).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, detail.findViewById(R.id.viewGroup_xTrendContainer).findViewById(R.id.loadingScreen).getVisibility());
	}

	@Test
	public void aReplyWithoutTrendOrTransactionsShowsTheNoInfoScreenAndOddUnitsAreNotSent() throws Exception {
		StubServer widgetHost = StubServer.start(80, null);
		try {
			// An empty JSON object carries neither data nor transactions.
			widgetHost.put("loadXValueTrend", "{}");
			ListingDetailViewActivity detail = openListing("\"postalCode\":\"579827\",\"subtype\":\"6\",\"built\":\"\",\"unitFloor\":\"B1\",\"unitNumber\":\"12A\"");
			assertShowsNoInfoScreen(detail);
			View container = detail.findViewById(R.id.viewGroup_xTrendContainer);
			// With nothing to show, the scrolling content is hidden as well.
			assertEquals(View.GONE, container.findViewById(R.id.scrollView).getVisibility());
			StubServer.Request sent = widgetHost.requests().get(0);
			// An empty built value is sent as size 0.
			assertEquals("0", sent.params().get("size"));
			// B1 and 12A are left out of the request entirely rather than sent.
			assertFalse(sent.params().containsKey("unitFloor"));
			assertFalse(sent.params().containsKey("unitNo"));
		} finally {
			widgetHost.stop();
		}
	}

	@Test
	public void schoolsArePickedThroughTheAmenityPickerAndOneIsRequired() {
		// Two groups: the first holds Primary Schools, listing Rosyth before Ai Tong, and the
		// second holds a mall.
		SelectLocationActivity location = locationWithAmenities("{\"result\":{\"groups\":["
				+ "{\"elements\":[{\"name\":\"Primary Schools\",\"amenities\":[{\"name\":\"Rosyth School\",\"id\":\"31\",\"latitude\":\"1.37\",\"longitude\":\"103.87\"},"
				+ "{\"name\":\"Ai Tong School\",\"id\":\"32\",\"latitude\":\"1.36\",\"longitude\":\"103.83\"}]}]},"
				+ "{\"elements\":[{\"name\":\"Malls\",\"amenities\":[{\"name\":\"Junction 8\",\"id\":\"41\",\"latitude\":\"1.35\",\"longitude\":\"103.85\"}]}]}]}}");
		tap(location, "selectSchools");
		// Peeked, not consumed, so next(location) can still open the picker and the same intent
		// can carry the result back at the receiveResult call.
		android.content.Intent toSchools = shadowOf(location).peekNextStartedActivity();
		SelectAmenityActivity schools = next(location);
		assertEquals("Select Schools", text(schools.getWindow().getDecorView(), R.id.textview_amenity_type));
		ListView list = schools.findViewById(R.id.amenityListView);
		// Ai Tong comes first even though the reply lists Rosyth first, so row 1, clicked below,
		// is Rosyth with id 31.
		assertEquals("Ai Tong School", text(list.getAdapter().getView(0, null, list), R.id.textview_amenity_name));

		// Confirming with nothing checked shows an alert and keeps the picker open.
		click(schools, R.id.actionButton);
		assertEquals("Please select at least 1 school",
				String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertFalse(schools.isFinishing());

		list.getAdapter().getView(1, null, list).findViewById(R.id.amenity_checkbox).performClick();
		click(schools, R.id.actionButton);
		// The picker's result code and intent are handed back to the location picker under the
		// peeked intent, which is how its label gets updated.
		shadowOf(location).receiveResult(toSchools, shadowOf(schools).getResultCode(), shadowOf(schools).getResultIntent());
		assertEquals("1 Schools selected", text(location.getWindow().getDecorView(), R.id.textview_selected_school));
		click(location, R.id.actionButton);
		android.content.Intent picked = shadowOf(location).getResultIntent();
		// Only Rosyth's id, 31, ends up in the criteria.
		assertEquals("31", ((sg.eldaza.mobile.domain.HomeSearchCriteriaPO) picked.getSerializableExtra("searchCriteriaPO")).getSelectedAmenitiesIds());
	}

	/** The advanced search's location picker, reached from the listing search once the amenities the server replies with as given are loaded. */
	private SelectLocationActivity locationWithAmenities(String amenities) {
		// Must be registered before listingSearch, because the wait below expects the amenities to
		// be fetched while the search opens.
		server.put("/srx/project/getAmenitiesForProjectSearch/redefinedSearch.srx", amenities);
		SearchListingsActivity search = listingSearch();
		// Waits until the amenity preference is non-empty, so the reply has been stored before the
		// location picker opens.
		waitFor(() -> !android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("amenity", "").isEmpty());
		click(search, R.id.searchImageView);
		AdvancedSearchActivity advanced = next(search);
		tap(advanced, "selectLocation");
		return next(advanced);
	}

	@Test
	public void aSchoolPickedAtTheTopStaysPickedAfterScrollingAwayAndBack() {
		StringBuilder schools = new StringBuilder();
		// Forty schools, with ids 10 to 49.
		for (int i = 10; i < 50; i++) {
			// A comma precedes every entry except the first, which keeps the array valid JSON.
			schools.append(i == 10 ? "" : ",").append("{\"name\":\"School " + i + "\",\"id\":\"" + i + "\",\"latitude\":\"1.3\",\"longitude\":\"103.8\"}");
		}
		SelectLocationActivity location = locationWithAmenities("{\"result\":{\"groups\":["
				+ "{\"elements\":[{\"name\":\"Primary Schools\",\"amenities\":[" + schools + "]}]},{\"elements\":[]}]}}");
		tap(location, "selectSchools");
		SelectAmenityActivity picker = next(location);
		ListView list = picker.findViewById(R.id.amenityListView);
		// Rows exist only after the list has laid itself out.
		waitFor(() -> list.getChildCount() > 0);
		// Checks School 10, the first row.
		click(list.getChildAt(0), R.id.amenity_checkbox);
		// getCount() - 1 is the last position; scrolling there and back takes the first row off
		// the screen and builds it again on the way back.
		for (int to : new int[] { list.getAdapter().getCount() - 1, 0 }) { // down to the last school and back up
			list.setSelection(to);
			waitFor(() -> {
				// Each poll advances the main looper by 100 ms so the scroll can progress.
				shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				return to == 0 ? list.getFirstVisiblePosition() == 0 : list.getLastVisiblePosition() == to;
			});
		}
		click(picker, R.id.actionButton);
		assertTrue(picker.isFinishing());
		// Only School 10's id comes back, so its check survived the scroll.
		assertEquals("10", shadowOf(picker).getResultIntent().getStringExtra("selectedAmenityIds"));
	}

	@Test
	public void aReplyWithAnEmptyTrendShowsTheNoInfoScreen() throws Exception {
		StubServer widgetHost = StubServer.start(80, null);
		try {
			// A data array with no entries leads to the same no-info screen as a reply with no
			// data at all.
			widgetHost.put("loadXValueTrend", "{\"data\":[]}");
			ListingDetailViewActivity detail = openListing("\"postalCode\":\"579827\",\"subtype\":\"6\",\"built\":\"1000\"");
			assertShowsNoInfoScreen(detail);
		} finally {
			widgetHost.stop();
		}
	}
}
