/*
 * Robolectric tests that drive the app through a stub server. Each test registers canned JSON
 * replies per action with server.put, walks from a signed-in dashboard through several screens,
 * and then checks two things: the parameters the stub server recorded through lastRequest, and
 * what the screens show. unitScreen is the shared path from a keyword transaction search to a
 * project's unit screen, used by the comparables, rental and project-information tests.
 * positionOf, shown, unwrapped and page read list rows, visible text and private page views that
 * the assertions need.
 */
package sg.eldaza.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import sg.eldaza.mobile.AppTestBase;
import sg.eldaza.mobile.domain.LocationResultPO;
import sg.eldaza.mobile.domain.ProjectPO;

/** Steps the job tests do not reach: an alert by keyword, an HDB town search, comparables, rentals, project information rows, latest transactions, property types, other debts. */
public class RemainingScreensATest extends AppTestBase {

	/**
	 * The one project the keyword search returns; its id 77 matches the projectID of the
	 * block-floor-unit reply that unitScreen registers.
	 */
	private static final String PROJECT = "{\"id\":\"77\",\"name\":\"Palm Court\",\"cdResearchSubtype\":\"6\",\"streetKey\":\"S1\",\"district\":\"10\",\"tenure\":\"Freehold\"}";

	/**
	 * Walks the adapter in order and returns the first position whose item is an instance of type.
	 * It looks by type rather than at a fixed index, so rows of other item types ahead of it do
	 * not shift the click. If there is no match it fails and lists the rows that were shown.
	 */
	private static int positionOf(ListView list, Class<?> type) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (type.isInstance(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " row in " + rows(list));
	}

	/**
	 * Joins every visible text in the window into one string, so a contains check matches a
	 * substring of any text on the screen.
	 */
	private static String shown(Activity activity) {
		return visibleTexts(activity.getWindow().getDecorView()).toString();
	}

	/** Transactions keyword search, the first project, its unit screen. */
	private SearchResultUnitActivity unitScreen(String subscription) {
		// The reply holds a count header array followed by the typed project entry, which is why
		// the result list is awaited past one row and item 1 is clicked.
		server.put("searchProjectsByType", "{\"Projects\":[[\"1 project\"],[\"Condominium\"," + PROJECT + "]]}");
		server.put("loadBlockFloorUnits", "{\"blockFloorUnit\":[{\"projectID\":\"77\",\"block\":\"12\",\"floor\":\"05\",\"unit\":\"03\",\"size\":\"1200\"}]}");
		// The subscription code is passed through to signedIn; these tests use "HRB", and "HRH"
		// for the project information rows.
		SearchTransactionsActivity search = next(signedIn(subscription, "goToResidentialTransaction"));
		type(search, R.id.textview_keyword, "Palm");
		click(search, R.id.searchImageView2);
		SearchTransactionsByKeywordActivity result = next(search);
		ListView list = result.findViewById(R.id.listView_result);
		// The lists fill only after the stub server's reply arrives, so each count is polled with
		// waitFor instead of being read at once.
		waitFor(() -> list.getAdapter().getCount() > 1);
		list.performItemClick(null, 1, 0);
		SearchResultUnitActivity units = next(result);
		ListView unitList = units.findViewById(R.id.listView_result);
		// The unit list must hold exactly two rows; callers build and click row 1 of it.
		waitFor(() -> unitList.getAdapter() != null && unitList.getAdapter().getCount() == 2);
		return units;
	}

	@Test
	public void aKeywordAlertIsAddedForTheChosenLocationAndRentCriteria() {
		// An empty network list means the alerts screen starts with no saved criteria.
		server.put("loadAgentConnectNetworksSummary", "{\"userNetworks\":[]}");
		server.put("searchLocation", "{\"locations\":[{\"key\":\"Roads\",\"value\":[{\"location\":\"Orchard Road\",\"postalCode\":\"238801\",\"locationType\":2}]}]}");
		server.put("addAgentConnectNetwork", "{\"Success\":\"Alert criteria added.\"}");
		MyAlertActivity alerts = next(signedIn("HRB", "goToMyAlerts"));
		tap(alerts, "goToAddNewCriteria");
		MyAlertAddNewCriteriaActivity add = next(alerts);
		type(add, R.id.textview_keyword, "Orchard");
		click(add, R.id.searchImageView2);
		MyAlertAddNewCriteriaByKeywordActivity keyword = next(add);
		ListView list = keyword.findViewById(R.id.listView_result);
		waitFor(() -> rows(list).contains("Orchard Road"));
		// The location row is chosen by type, so the click lands on the Orchard Road entry with
		// postal code 238801 and location type 2.
		list.performItemClick(null, positionOf(list, LocationResultPO.class), 0);
		// Choosing a location is what makes the radius spinner appear.
		assertTrue(keyword.findViewById(R.id.spinner_radius).isShown());
		tap(keyword, "displayRentInfo");
		((Spinner) keyword.findViewById(R.id.spinner_rentMinPrice)).setSelection(2);
		type(keyword, R.id.editText_criteriaName, "Orchard rentals");
		// Leaving the refine panel sends addAgentConnectNetwork. Its postal code and location type
		// come from the chosen location, and saleOrRent "R" comes from the earlier displayRentInfo
		// tap.
		tap(keyword, "exitRefineSearchPanel");
		stubserver.StubServer.Request request = lastRequest("addAgentConnectNetwork");
		assertEquals("238801", request.params().get("postalCode"));
		assertEquals("2", request.params().get("locationType"));
		assertEquals("R", request.params().get("saleOrRent"));
		assertEquals(app.getResources().getStringArray(R.array.askingPriceRentKey)[2], request.params().get("askingMin"));
		// The radius spinner is never touched, so the expected searchType is radiusDistanceKey[2],
		// the value the screen starts with.
		assertEquals(app.getResources().getStringArray(R.array.radiusDistanceKey)[2], request.params().get("searchType"));
		assertEquals("Orchard rentals", request.params().get("networkName"));
		// Waits for a dialog whose message equals the reply's Success text; button3 is the
		// dialog's neutral button.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Alert criteria added.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button3);
		settle(null);
		// Dismissing the success dialog sends the keyword screen back to the alerts list.
		assertEquals(MyAlertActivity.class.getName(), shadowOf(keyword).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void hdbTownSearchListsBlocksAndTheirSales() {
		// One action serves both requests. The first carries the project list, the later sales
		// request carries the transaction summary, and the recorded params tell them apart.
		server.put("searchProjectsByType", "{\"Projects\":[[\"1 project\"],[\"HDB\",{\"id\":\"90\",\"name\":\"Blk 101 Ang Mo Kio\",\"district\":\"20\"}]],"
				+ "\"transactionSummaryPO\":{\"transactionInfo\":[{\"key\":\"Median price\",\"value\":\"450,000\"}],\"transactionList\":[{\"type\":\"S\",\"address\":\"101 AMK Ave 3\",\"price\":\"450,000\"}]}}");
		SearchTransactionsActivity search = next(signedIn("HRB", "goToResidentialTransaction"));
		click(search, R.id.button_searchByHDBTownOption);
		ListView towns = search.hdbTownView.findViewById(R.id.listView_hdbtown);
		// Builds the first town's row view and ticks its checkbox, so the hdbTowns param must
		// equal hdbKey[0].
		towns.getAdapter().getView(0, null, towns).findViewById(R.id.checkBox_hdbtown).performClick();
		click(search, search.getString(R.string.search));
		SearchResidentialTransactionsByHDBTownActivity result = next(search);
		ListView list = result.findViewById(R.id.listView_result);
		waitFor(() -> rows(list).contains("Blk 101 Ang Mo Kio"));
		stubserver.StubServer.Request request = lastRequest("searchProjectsByType");
		assertEquals(app.getResources().getStringArray(R.array.hdbKey)[0], request.params().get("hdbTowns"));
		// Project type "2" marks this as an HDB search.
		assertEquals("2", request.params().get("projectType"));

		// The sales link re-queries the same action with type "S"; the same list then shows the
		// summary key/value and the transaction address.
		click(result, R.id.textview_view_sales_transactions);
		waitFor(() -> rows(list).containsAll(List.of("Median price", "450,000", "101 AMK Ave 3")));
		assertEquals("S", lastRequest("searchProjectsByType").params().get("type"));
	}

	@Test
	public void comparableProjectsOpenTheirOwnTransactions() {
		// Sale data whose transaction lists are all empty and which has one comparable project, id
		// 78; only that project gives the comparable section content.
		server.put("loadHomeReportSaleTransactionRevised", "{\"SaleTransactionData\":{\"lastSold\":{\"address\":\"12 Palm Rd #05-03\"},\"unitTransactions\":[],"
				+ "\"comparableTransactionPO\":{\"transactionList\":[]},\"recentTransactionPO\":{\"transactionList\":[]},"
				+ "\"comparableProjects\":[{\"id\":\"78\",\"name\":\"Elm Tower\",\"district\":\"11\"}]}}");
		server.put("loadProjectTransactions", "{\"transactionPO\":{\"transactionInfo\":[{\"key\":\"Median psf\",\"value\":\"1,180\"}],"
				+ "\"transactionList\":[{\"type\":\"S\",\"address\":\"3 Elm Ave #07-01\",\"price\":\"1,420,000\"}]}}");
		SearchResultUnitActivity units = unitScreen("HRB");
		ListView unitList = units.findViewById(R.id.listView_result);
		// Row 1 of the unit list is built and clicked directly, which opens the project
		// transaction info screen.
		unitList.getAdapter().getView(1, null, unitList).performClick();
		SearchResultProjectTransactionInfoActivity info = next(units);
		// The comparable-project section shows only after the sale data has loaded.
		waitFor(() -> info.findViewById(R.id.linearlayout_comparableProject).isShown());
		tap(info, "goToComparableProjectActivity");
		SearchTransactionsComparableProjectsActivity projects = next(info);
		ListView list = projects.findViewById(R.id.listView_result);
		// The header reads "Projects (1)", so its count follows the length of comparableProjects.
		assertTrue(rows(list).toString(), rows(list).containsAll(List.of(app.getString(R.string.projects) + " (1)", "Elm Tower")));
		list.performItemClick(null, positionOf(list, ProjectPO.class), 0);
		ComparableTransactionFromProjectActivity transactions = next(projects);
		waitFor(() -> shown(transactions).contains("3 Elm Ave #07-01"));
		assertTrue(shown(transactions), shown(transactions).contains("1,180"));
		// The project transactions are fetched for the comparable's id 78, not for the searched
		// project's 77.
		assertEquals("78", lastRequest("loadProjectTransactions").params().get("id"));
	}

	@Test
	public void rentalListingsOfTheProjectAreListed() {
		String listing = "{\"id\":\"L1\",\"address\":\"12 Palm Rd\",\"type\":\"R\",\"subtype\":\"1\",\"propertyType\":\"Condo\",\"askingPrice\":\"$4,000\","
				+ "\"exclusive\":\"No\",\"almsUniqueListing\":\"No\",\"almsListing\":\"No\",\"source\":\"A\",\"xValueDisplayInd\":\"0\"}";
		// The rental reply fills the yield median (3.60), one listing, and basic info with a
		// listing size of 1 and a median price.
		server.put("loadHomeReportRentalInformationRevised", "{\"RentalTransactionData\":{\"rentalYield\":{\"psfMedian\":\"3.60\"},"
				+ "\"rentalTransactionPO\":{\"transactionList\":[]},\"rentalOfficialTransactionPO\":{\"transactionList\":[]},"
				+ "\"rentalListingPO\":{\"listings\":[" + listing + "],\"basicInfoPO\":{\"listingSize\":\"1\",\"medianPrice\":\"$4,100\"}}}}");
		SearchResultUnitActivity units = unitScreen("HRB");
		tap(units, "goToRentalInformation");
		SearchResultRentalInfoActivity rental = next(units);
		// The yield text appearing is the sign that the rental data has loaded before the listings
		// screen is opened.
		waitFor(() -> "3.60".equals(((TextView) rental.findViewById(R.id.TextViewMinMedianPercentile)).getText().toString()));
		tap(rental, "goToRentalTransactionsActivity");
		SearchTransactionsRentalListingsActivity listings = next(rental);
		ListView list = listings.findViewById(R.id.listview_listings);
		// The listings screen shows the count header, the listing's address and asking price, and
		// a project-details block carrying the median price.
		assertTrue(rows(list).toString(), rows(list).containsAll(List.of("Listings (1)", "12 Palm Rd", "$4,000", "Project Details", "Median Price", "$4,100")));
	}

	@Test
	public void projectInformationRowsOpenTheirDetailSiteMapAndMapScreens() {
		// Three basic-info rows. Postal Code is a plain value, Facilities nests key/value pairs
		// (one of them with an empty key), and Site Map holds an array of ids.
		server.put("loadHomeReportGeneralInformation", "{\"GeneralInfo\":{\"basicInfo\":[{\"key\":\"Postal Code\",\"value\":\"123456\"},"
				+ "{\"key\":\"Facilities\",\"value\":[{\"key\":\"Pool\",\"value\":\"Yes\"},{\"key\":\"\",\"value\":\"Gym\"}]},{\"key\":\"Site Map\",\"value\":[\"s1\"]}],\"amenities\":[]}}");
		SearchResultUnitActivity units = unitScreen("HRH");
		tap(units, "goToGeneralInformation");
		SearchTransactionsGeneralInfoActivity general = next(units);
		ListView list = general.findViewById(R.id.listView_result);
		waitFor(() -> rows(list).contains("Facilities"));
		List<Activity> opened = new ArrayList<>();
		// Clicks every row whose layout has a click listener and collects the screen each one
		// opens. Exactly three open, in list order: the postal code row gives the map, Facilities
		// gives the detail, and Site Map gives the web page.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list).findViewById(R.id.LinearLayout_generalInfo);
			if (row != null && row.hasOnClickListeners()) {
				row.performClick();
				opened.add(next(general));
			}
		}
		assertEquals(3, opened.size());
		// an HRH subscription has no floor plans: the Site Map row opens the site map page
		WebView siteMap = opened.get(2).findViewById(R.id.WebView_SiteMap);
		// The site map URL appends the id array's JSON text, ["s1"], unencoded after siteMapId=.
		assertEquals(server.baseUrl() + "/mobile/sitemap.mobile3?action=loadSiteMap&siteMapId=[\"s1\"]", shadowOf(siteMap).getLastLoadedUrl());
		// The facilities detail shows both key and value of the Pool pair, and the value of the
		// entry whose key is empty.
		assertTrue(shown(opened.get(1)), shown(opened.get(1)).contains("Pool") && shown(opened.get(1)).contains("Yes") && shown(opened.get(1)).contains("Gym"));

		Activity map = opened.get(0);
		tap(map, "showSelector");
		AlertDialog selector = ShadowAlertDialog.getLatestAlertDialog();
		List<String> choices = new ArrayList<>();
		for (int i = 0; i < selector.getListView().getAdapter().getCount(); i++) {
			choices.add(String.valueOf(selector.getListView().getAdapter().getItem(i)));
		}
		// The map choice is found by its label, so the order of the selector's items does not
		// matter.
		shadowOf(selector).clickOnItem(choices.indexOf("OneMap"));
		OneMapActivity oneMap = next(map);
		assertEquals(app.getString(R.string.map_oneMap), ((TextView) oneMap.findViewById(R.id.textView_title)).getText().toString());
		// The map URL is the constant followed by the postal code 123456 from the first info row.
		assertEquals(sg.eldaza.mobile.common.Constants.ONE_MAP_URL + "123456", shadowOf((WebView) oneMap.findViewById(R.id.webView_map)).getLastLoadedUrl());
	}

	@Test
	public void latestTransactionsOfAValuationsProjectShowInATable() {
		// One valuation request whose streetId 31 differs from its id 9; the later assertion on
		// the id param tells the two apart.
		server.put("getRequests", "{\"result\":\"ok\",\"data\":[{\"id\":\"9\",\"date\":{\"time\":\"1764590400000\"},\"type\":\"Condominium\",\"address\":\"3 Lake View\","
				+ "\"size\":\"1000\",\"streetId\":\"31\",\"autoPrice\":\"950000\",\"autoRent\":\"3200\",\"hdb\":false}]}");
		server.put("getValuationDetail", "{\"data\":{\"comparables\":[{\"address\":\"5 Lake View\",\"size\":\"1000\",\"price\":\"1000000\",\"psf\":\"1000\",\"valuerPsf\":\"1000\"}]}}");
		server.put("loadHomeReportSaleTransactionRevised", "{\"SaleTransactionData\":{\"recentTransactionPO\":{\"transactionList\":[{\"address\":\"9 Lake View #03-01\","
				+ "\"price\":\"1,010,000\",\"psf\":\"1,010\",\"dateSold\":\"May 2025\",\"size\":\"1000\",\"typeOfSale\":\"Resale\",\"proprietarySource\":\"SRX\"}]}}}");
		MainActivity main = staffSignedIn();
		tap(main, "goToValuation");
		ValuationRequestsActivity requests = next(main);
		// The pull-to-refresh view wraps a ListView; getRefreshableView returns the inner list
		// that holds the rows.
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) requests.findViewById(R.id.listView_requests)).getRefreshableView();
		// With one request in the reply the list holds three rows, and the request's own row is at
		// position 1.
		waitFor(() -> list.getAdapter().getCount() == 3);
		list.getAdapter().getView(1, null, list).findViewById(R.id.button_viewSale).performClick();
		ValuationViewSimilarTransactionsActivity similar = next(requests);
		lastRequest("getValuationDetail");
		settle(null);
		click(similar, R.id.button_latest30Transactions);
		// The latest-transactions button fetches sale data first and only then starts the table
		// screen, so the wait ensures the request has been recorded.
		waitFor(() -> shadowOf(similar).peekNextStartedActivity() != null);
		assertEquals("31", lastRequest("loadHomeReportSaleTransactionRevised").params().get("id"));
		Latest30TransactionsTableActivity table = next(similar);
		List<String> texts = visibleTexts(table.findViewById(R.id.tableView_transactions));
		// The table shows its type-of-sale header and every field of the one recent transaction.
		assertTrue(texts.toString(), texts.containsAll(List.of(app.getString(R.string.typeOfSale), "SRX", "9 Lake View #03-01", "1,010,000", "Resale", "May 2025")));
	}

	@Test
	public void choosingAPropertyGroupSelectsItsSubtypes() {
		SearchListingsActivity listings = next(signedIn("HRB", "goToResidentialListing"));
		click(listings, R.id.searchImageView);
		AdvancedSearchActivity advanced = next(listings);
		tap(advanced, "goToSelectPropertyType");
		// The intent is peeked before next consumes it, because receiveResult below needs the
		// request intent.
		Intent toPicker = shadowOf(advanced).peekNextStartedActivity();
		RefineSearchSelectPropertyActivity picker = next(advanced);
		// The checkbox is found by its tag. Ticking the condo/apartment group selects the group
		// and its three subtypes, in the order asserted below.
		CheckBox condominiums = picker.getWindow().getDecorView().findViewWithTag(RefineSearchSelectPropertyActivity.PROPERTY_TYPE_CONDO_APART);
		condominiums.performClick();
		click(picker, R.id.actionButton);
		Intent picked = shadowOf(picker).getResultIntent();
		assertEquals(Arrays.asList(RefineSearchSelectPropertyActivity.PROPERTY_TYPE_CONDO_APART, RefineSearchSelectPropertyActivity.PROPERTY_TYPE_CONDO,
				RefineSearchSelectPropertyActivity.PROPERTY_TYPE_EXCLUSIVE_CONDO, RefineSearchSelectPropertyActivity.PROPERTY_TYPE_WALK_UP),
				Arrays.asList(picked.getStringArrayExtra("selectedPropertyType")));
		// The picker's result is handed back by hand. The advanced search screen then counts all
		// four entries, group included, as "4 Selected".
		shadowOf(advanced).receiveResult(toPicker, shadowOf(picker).getResultCode(), picked);
		assertTrue(shown(advanced), shown(advanced).contains("4 Selected"));
	}

	@Test
	public void otherDebtsChosenForTheNeedsAnalysisShowTheirOwnRows() {
		// Answers the mortgage access check with 1, after which the dashboard starts the client
		// folder screen awaited below.
		server.put("hasMortgageRateAccess", "{\"result\":1}");
		server.put("findClientPortfolios", "{\"result\":{\"results\":[{\"id\":5,\"name\":\"Alice Lim\"}]}}");
		server.put("loadClientPortfolioMappings", "{\"itemCategories\":[{\"key\":1,\"value\":\"Financing\"}]}");
		// Portfolio items are keyed by category "1", matching mapping key 1; there is one
		// financing item with one application subitem that has a main applicant.
		server.put("loadClientPortfolioItemsAndConsents", "{\"portfolioConsents\":[],\"portfolioItems\":{\"1\":[{\"id\":41,\"clientPortfolioId\":5,\"type\":1,\"category\":1,"
				+ "\"subitems\":[{\"id\":21,\"applicationType\":3,\"progress\":40,\"applicants\":[{\"givenName\":\"Alice\",\"mainApplicantInd\":true,\"financialInfo\":[]}]}]}]}}");
		MainActivity main = signedIn("HRB", "goToMortgageConnect");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Mortgage_Client_Folder_Activity folders = next(main);
		ListView clients = folders.findViewById(R.id.listViewClients);
		// The client count is read through unwrapped, so header views added to the list do not
		// count toward the single client.
		waitFor(() -> unwrapped(clients).getCount() == 1);
		unwrapped(clients).getView(0, null, clients).performClick();
		Mortgage_ClientFolder_Activity folder = next(folders);
		ListView categories = folder.findViewById(R.id.listViewClientFolder);
		// Waits for both the one category row and the items request, so the folder's item data has
		// arrived before the category is opened.
		waitFor(() -> categories.getAdapter().getCount() == 1 && server.requests().stream().anyMatch(r -> "loadClientPortfolioItemsAndConsents".equals(r.params().get("action"))));
		settle(null);
		categories.getAdapter().getView(0, null, categories).performClick();
		Mortgage_Financing_Activity financing = next(folder);
		// The financing screen keeps its pages in a private list. Page 0 holds the overview list;
		// clicking its first row fills page 1, which holds the indicative IPA entry.
		ListView overview = page(financing, 0).findViewById(R.id.listViewClientFolder);
		overview.getAdapter().getView(0, null, overview).performClick();
		settle(null);
		click(page(financing, 1), R.id.layout_indicative_ipa);
		IndicativeIPACalculatorActivity calculator = next(financing);
		click(calculator, R.id.show_other_eligible_financial_commitments);
		// Peeked for the same reason as in the property type test: receiveResult needs the
		// starting intent.
		Intent toPicker = shadowOf(calculator).peekNextStartedActivity();
		OtherEligibleAccessActivity picker = next(calculator);
		ListView debts = picker.findViewById(R.id.listViewOtherAssets);
		assertEquals(app.getString(R.string.other_eligible_debt), ((TextView) picker.findViewById(R.id.textViewTitle)).getText().toString());
		// Ticks only the row whose checkbox text is the personal loan label; every other debt is
		// left unchosen.
		for (int i = 0; i < debts.getAdapter().getCount(); i++) {
			CheckBox debt = debts.getAdapter().getView(i, null, debts).findViewById(R.id.chkSelectEligible);
			if (app.getString(R.string.personal_loan).equals(debt.getText().toString())) {
				debt.performClick();
			}
		}
		click(picker, R.id.btnSave);
		shadowOf(calculator).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Only the chosen debt gets its own row in the calculator: the personal loan layout is
		// visible while the term loan layout stays gone.
		assertEquals(View.VISIBLE, calculator.findViewById(R.id.personal_loan_layout).getVisibility());
		assertEquals(View.GONE, calculator.findViewById(R.id.term_loan_layout).getVisibility());
	}

	/**
	 * A ListView with header or footer views wraps its adapter in HeaderViewListAdapter; returning
	 * the wrapped adapter makes counts and positions exclude those views.
	 */
	private static android.widget.ListAdapter unwrapped(ListView list) {
		android.widget.ListAdapter adapter = list.getAdapter();
		return adapter instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	@SuppressWarnings("unchecked")
	private static View page(Activity activity, int index) {
		try {
			java.lang.reflect.Field field = activity.getClass().getDeclaredField("pages");
			field.setAccessible(true);
			return ((List<View>) field.get(activity)).get(index);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
