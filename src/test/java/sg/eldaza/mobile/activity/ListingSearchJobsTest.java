/*
 * Drives the app's listing-search screens end to end against a local server whose replies each
 * test sets with server.put, then checks both what the screens show and the parameters the app
 * sent. The static helpers build search replies from listing(), and listingResult() wraps them in
 * the reply's two listing groups. A shared chain of helpers (residentialResults, agentListings,
 * openFirstListing) walks from a signed-in home screen to the results, the agents' listings or a
 * listing's detail, so later tests start from a known screen. last() reads back the newest request
 * sent to a path, and each test asserts on that request after acting.
 */
package sg.eldaza.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import sg.eldaza.mobile.AppTestBase;
import stubserver.StubServer;

/** Listing search, owner listings, current location, agents, detail, folders, bulk actions. */
public class ListingSearchJobsTest extends AppTestBase {

	/**
	 * Path of the search request; tests set its reply with server.put and read back what the app
	 * sent with last(SRXS), so both must use this exact string.
	 */
	static final String SRXS = "/srx/project/findCrunchResearchStreets/redefinedSearch.srx";

	/**
	 * Every field name a listing in the search reply carries, split on single spaces by listing().
	 */
	private static final String KEYS = "askingPrice size psf rooms actualDatePosted distanceDesc dom sellerName agent address name"
			+ " latitude longitude postalCode id type agentConnectListingPropertyId hidden maxPrice minPrice maxPsf minPsf exclusive"
			+ " almsListing almsUniqueListing status ownListing cov model agency proprietarySource unRead remarks sellerUserId"
			+ " sellerHasToken subtype agencyName listingPhoto roomRental renewable listingType encryptedId encryptedAgency source"
			+ " propertyType nearestMrt nearestBusstop tenure oneMapDescription oneMapUrl completeString blacklisted takeoverFee land"
			+ " built stPropertyImportId block xValueDisplayInd pcCode pcCodePublishing";

	/** One listing as the search reply carries it. */
	static JSONObject listing(String id, String name, String price) throws JSONException {
		JSONObject j = new JSONObject();
		// Gives every field an empty string first, so only the fields set below carry values in a
		// test reply.
		for (String k : KEYS.split(" ")) {
			j.put(k, "");
		}
		// Nested under agentPO; the owner-listing test removes it to get a listing without an
		// agent.
		JSONObject agent = new JSONObject().put("email", "tan@example.com").put("name", "Tan Ah Kow").put("agency", "1")
				.put("userId", "55").put("ceaRegNo", "R001").put("agencyName", "Realty").put("mobile", "91234567").put("hasToken", "N");
		// The derived values are checked later: for id "101", encryptedId becomes "E101" and
		// sellerUserId "5101".
		return j.put("id", id).put("encryptedId", "E" + id).put("name", name).put("askingPrice", price).put("valuation", 0)
				.put("alsInd", false).put("agentPO", agent).put("propertyType", "Condo").put("source", "P").put("exclusive", "No")
				.put("almsListing", "Yes").put("almsUniqueListing", "No").put("listingType", "A").put("sellerUserId", "5" + id);
	}

	static String listingResult(JSONObject srx, JSONObject pub) {
		// Puts srx in the first group and pub in the second; a null pub leaves the second array
		// empty, giving one listing in all.
		return "{\"listingResult\":{\"srxStpListings\":{\"listingPOs\":[" + srx + "]},\"listingPropertyListings\":{\"listingPOs\":["
				+ (pub == null ? "" : pub) + "]}}}";
	}

	static ListView listings(android.app.Activity results) {
		ListView list = (ListView) results.findViewById(R.id.listView_listings);
		// The adapter is set and filled after the reply arrives, so the list is returned only once
		// it exists and has at least one row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	static List<String> row(ListView list, int i) {
		// Builds row i afresh with no view to reuse, so the texts reflect the adapter's current
		// data for that position.
		return visibleTexts(list.getAdapter().getView(i, null, list));
	}

	StubServer.Request last(String path) {
		List<StubServer.Request> all = server.requests();
		// Walks from the newest request back, so a path requested several times yields its latest
		// parameters.
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).path().equals(path)) {
				return all.get(i);
			}
		}
		// Fails the test outright when the path was never requested, instead of returning null.
		throw new AssertionError("nothing sent to " + path);
	}

	/** L1 path: residential search for "Bishan" through the advanced search, on two listings. */
	SearchListingsResultProjectListingsActivity residentialResults() throws Exception {
		// Sends the first listing in the first group and the second in the other, so the two rows
		// also show that the screen joins both groups.
		server.put(SRXS, listingResult(listing("101", "Bishan Park Condo", "1200000"), listing("102", "Sky Habitat", "1500000")));
		return bishanResults();
	}

	@Test
	public void residentialKeywordSearchShowsTheListingsTab() throws Exception {
		SearchListingsResultProjectListingsActivity results = residentialResults();
		ListView list = listings(results);
		// Two rows, one from each group of the reply, in reply order.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(row(list, 0).contains("Bishan Park Condo"));
		assertTrue(row(list, 1).contains("Sky Habitat"));
		assertEquals("Bishan", ((TextView) results.findViewById(R.id.textView_title)).getText().toString());
		// The count label is matched among all visible texts of the whole window, not by view id.
		assertTrue(visibleTexts(results.getWindow().getDecorView()).contains("2 listings"));
		StubServer.Request sent = last(SRXS);
		// A keyword search asks for results grouped by listing; the Agents tab later asks for
		// "byAgent".
		assertEquals("byListing", sent.params().get("resultGrouping"));
		assertEquals("Bishan", sent.params().get("searchText"));
		assertEquals("keyword", sent.params().get("searchType"));
	}

	@Test
	public void anOwnersListingWithoutAnAgentShowsItsClassifiedCode() throws Exception {
		// Sets pcCode, the value the row shows as "Code: PC77" once the agent is gone.
		JSONObject owner = listing("104", "Thomson Grand", "1100000").put("pcCode", "PC77");
		// Removing agentPO is what makes the row show the code; the assertion passes the texts as
		// its message so a failure lists them.
		owner.remove("agentPO");
		server.put(SRXS, listingResult(owner, null));
		SearchListingsResultProjectListingsActivity results = bishanResults();
		List<String> texts = row(listings(results), 0);
		assertTrue(texts.toString(), texts.contains("Thomson Grand") && texts.contains("Code: PC77"));
	}

	@Test
	public void residentialAdvancedSearchWithNoKeywordSendsTheAskingPriceRange() throws Exception {
		server.put(SRXS, listingResult(listing("103", "Thomson Grand", "1100000"), null));
		MainActivity main = signedIn("HRB", "goToResidentialListing");
		SearchListingsActivity search = next(main);
		tap(search, "goToAdvancedSearch");
		AdvancedSearchActivity advanced = next(search);
		// Picks positions 1 and 3 of the asking-price range, which the request must carry as the
		// min and max below.
		tap(advanced, "selectAskingPriceRange");
		pickRange(advanced, 1, 3);
		click(advanced, R.id.button_advanced_search);
		SearchListingsResultProjectListingsActivity results = next(advanced);
		assertTrue(row(listings(results), 0).contains("Thomson Grand"));
		// Expected bounds of the picked range as the request carries them: 500000 and 1500000.
		assertEquals("500000", last(SRXS).params().get("minSalePrice"));
		assertEquals("1500000", last(SRXS).params().get("maxSalePrice"));
	}

	/**
	 * One agent whose userId "55" and listingPropertiesCount "2" reappear as the filterUserId and
	 * maxResults of the agent's listing search.
	 */
	static final String AGENTS = "{\"matchedContacts\":{\"numContacts\":1,\"contacts\":[{\"contactInformation\":"
			+ "{\"emailAddress\":\"tan@example.com\",\"name\":\"Tan Ah Kow\",\"contactNumber\":\"91234567\",\"agency\":\"1\","
			+ "\"userId\":\"55\",\"ceaRegNo\":\"R001\",\"agencyName\":\"Realty\",\"trainingAttended\":\"0\",\"totalTraining\":\"0\","
			+ "\"listingPropertiesCount\":\"2\",\"blacklisted\":\"false\",\"licenseNumber\":\"L1\",\"hasToken\":\"N\"}}]}}";

	/** The results' Agents tab, then the agent's row. */
	SearchListingsAgentListingsActivity agentListings() throws Exception {
		// Sets the reply the Agents tab loads once the sort-by-agent tab is tapped.
		server.put("findCobrokeOpportunitiesByContacts", AGENTS);
		SearchListingsResultProjectListingsActivity results = residentialResults();
		// Waits for the listings tab to fill before switching tabs, so the switch does not race
		// the first search.
		listings(results);
		click(results, R.id.textView_sortByAgent);
		// The agents list view may not exist until the tab is built, so the wait checks for the
		// view before its adapter.
		waitFor(() -> results.findViewById(R.id.listview_present_agents) != null
				&& ((ListView) results.findViewById(R.id.listview_present_agents)).getAdapter().getCount() > 0);
		ListView agents = (ListView) results.findViewById(R.id.listview_present_agents);
		View agentRow = agents.getAdapter().getView(0, null, agents);
		assertTrue(visibleTexts(agentRow).contains("Tan Ah Kow"));
		// The agents request goes to the shared cobroke path, so it is found by that path and told
		// apart by resultGrouping.
		assertEquals("byAgent", last("/mobile/cobroke/postCobrokeListing2.cobroke").params().get("resultGrouping"));
		// The click goes to the row's inner layout, not to the row itself.
		agentRow.findViewById(R.id.linearLayout_agentListing).performClick();
		SearchListingsAgentListingsActivity agentListings = next(results);
		ListView list = (ListView) agentListings.findViewById(R.id.listview_listings);
		// Returns only once the agent's listings have arrived.
		waitFor(() -> list.getAdapter().getCount() > 0);
		return agentListings;
	}

	@Test
	public void theAgentsTabListsAgentsAndOpensOneAgentsListings() throws Exception {
		SearchListingsAgentListingsActivity agentListings = agentListings();
		assertTrue(visibleTexts(agentListings.getWindow().getDecorView()).contains("Tan Ah Kow"));
		// Both values come from AGENTS: filterUserId is the agent's userId and maxResults the
		// agent's listing count.
		assertEquals("55", last(SRXS).params().get("filterUserId"));
		assertEquals("2", last(SRXS).params().get("maxResults"));
	}

	@Test
	public void theAgentsTabBlacklistsOnlyTheAgentsStillTicked() throws Exception {
		// Adds a second agent to AGENTS by raising numContacts to 2 and appending a second contact
		// before the closing brackets.
		String lim = AGENTS.replace("\"numContacts\":1", "\"numContacts\":2").replace("}}]}}", "}},{\"contactInformation\":"
				+ "{\"emailAddress\":\"lim@example.com\",\"name\":\"Lim Bee\",\"contactNumber\":\"98765432\",\"agency\":\"2\","
				+ "\"userId\":\"56\",\"ceaRegNo\":\"R002\",\"agencyName\":\"Homes\",\"trainingAttended\":\"0\",\"totalTraining\":\"0\","
				+ "\"listingPropertiesCount\":\"1\",\"blacklisted\":\"false\",\"licenseNumber\":\"L2\",\"hasToken\":\"N\"}}]}}");
		server.put("findCobrokeOpportunitiesByContacts", lim);
		server.put("blackListAgent", "{\"result\":\"ok\"}");
		SearchListingsResultProjectListingsActivity results = residentialResults();
		listings(results);
		click(results, R.id.textView_sortByAgent);
		ListView agents = (ListView) results.findViewById(R.id.listview_present_agents);
		waitFor(() -> agents.getAdapter().getCount() == 2);
		// Tick trace: row 0 ticked gives {0}; check-all gives {0, 1}; row 0 unticked again gives
		// {1}, so only the second agent is sent.
		click(results, "Action");
		agents.getAdapter().getView(0, null, agents).findViewById(R.id.checkBox_check).performClick();
		click(results, R.id.agents_checkAll);
		agents.getAdapter().getView(0, null, agents).findViewById(R.id.checkBox_check).performClick();
		click(results, "Blacklist");
		// button1 is the dialog's positive button, confirming the blacklist.
		click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
		// Mobile numbers are sent joined with a trailing comma, here one number followed by ",".
		assertEquals("98765432,", lastRequest("blackListAgent").params().get("mobile"));
	}

	/** Chooses More > PDF Listing > summary with contact, ticks the first listing's row, and taps Send. */
	void choosePdfAndTickFirst(SearchListingsAgentListingsActivity agentListings, boolean tick) {
		click(agentListings, R.id.button_action);
		// Two menu choices in a row: item 2 of the first dialog, then item 0 of the dialog that
		// replaces it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		tickFirstAndSend(agentListings, tick);
	}

	void tickFirstAndSend(SearchListingsAgentListingsActivity agentListings, boolean tick) {
		ListView list = (ListView) agentListings.findViewById(R.id.listview_listings);
		// With tick false the loop never runs, so Send is tapped with nothing ticked.
		for (int i = 0; tick && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The row is found by its text, not its position, because the list can hold a title
			// row before the listings.
			if (visibleTexts(row).contains("Bishan Park Condo")) {
				row.findViewById(R.id.checkBox_check).performClick();
				break;
			}
		}
		click(agentListings, R.id.btnSend);
	}

	@Test
	public void bulkPdfExportSendsTheTickedListings() throws Exception {
		// The export reply carries an empty url; the test checks only the request the app sends.
		server.put("exportListingAsPDF", "{\"url\":\"\"}");
		SearchListingsAgentListingsActivity agentListings = agentListings();
		choosePdfAndTickFirst(agentListings, true);
		click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
		// Waits until some request carries the export action before reading the newest request on
		// the cobroke path.
		waitFor(() -> server.requests().stream().anyMatch(r -> "exportListingAsPDF".equals(r.params().get("action"))));
		StubServer.Request sent = last("/mobile/cobroke/postCobrokeListing2.cobroke");
		assertEquals("exportListingAsPDF", sent.params().get("action"));
		// Only the ticked row, the listing with id 101, has to appear among the ids sent.
		assertTrue(sent.params().get("listingPropertyId").contains("101"));
		assertEquals("true", sent.params().get("isSummaryReport"));
		assertEquals("true", sent.params().get("displayContacts"));
	}

	@Test
	public void tickingEveryListingTicksTheCheckAllBoxAndUntickingItClearsThem() throws Exception {
		SearchListingsAgentListingsActivity agentListings = agentListings();
		click(agentListings, R.id.button_action);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ListView list = (ListView) agentListings.findViewById(R.id.listview_listings);
		// Looks for the title row by its "Listings (" text; the listing rows follow it.
		int title = 0;
		while (visibleTexts(list.getAdapter().getView(title, null, list)).stream().noneMatch(t -> t.startsWith("Listings ("))) {
			title++;
		}
		// Ticks each listing row after the title, which should leave the title's check-all box
		// ticked.
		for (int i = title + 1; i < list.getAdapter().getCount(); i++) {
			list.getAdapter().getView(i, null, list).findViewById(R.id.checkBox_check).performClick();
		}
		android.widget.CheckBox all = list.getAdapter().getView(title, null, list).findViewById(R.id.checkBox_check);
		assertTrue(all.isChecked());
		all.performClick();
		// Rows are built afresh after the click, so these checks read the state the adapter now
		// keeps, not the old views.
		org.junit.Assert.assertFalse(((android.widget.CheckBox) list.getAdapter().getView(title, null, list).findViewById(R.id.checkBox_check)).isChecked());
		org.junit.Assert.assertFalse(((android.widget.CheckBox) list.getAdapter().getView(title + 1, null, list).findViewById(R.id.checkBox_check)).isChecked());
	}

	@Test
	public void bulkPdfExportNeedsASelectionAndShowsTheServersError() throws Exception {
		server.put("exportListingAsPDF", "{\"error\":\"Export is not available now.\"}");
		SearchListingsAgentListingsActivity agentListings = agentListings();
		// With nothing ticked, Send shows the no-recipient message instead of sending.
		choosePdfAndTickFirst(agentListings, false);
		assertEquals(app.getString(R.string.searchListingProjectListings_smsNoRecipientError),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		choosePdfAndTickFirst(agentListings, true);
		click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
		// The server's error text is shown as the newest dialog's message once the export reply
		// arrives.
		waitFor(() -> "Export is not available now.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void bulkSsmTracksTheTickedListingsAndOpensTheComposer() throws Exception {
		SearchListingsAgentListingsActivity agentListings = agentListings();
		click(agentListings, R.id.button_action);
		// Item 0 of the action dialog starts the bulk message flow instead of the PDF flow.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		tickFirstAndSend(agentListings, true);
		waitFor(() -> shadowOf(agentListings).peekNextStartedActivity() != null);
		assertEquals(SSMMessageActivity.class.getName(), shadowOf(agentListings).getNextStartedActivity().getComponent().getClassName());
		StubServer.Request sent = last("/mobile/cobroke/postCobrokeListing2.cobroke");
		assertEquals("sendBulkSSMTracking", sent.params().get("action"));
		// The ticked listing must be in the sent ids and the unticked second listing must not.
		assertTrue(sent.params().get("listingPropertyId").contains("Bishan Park Condo"));
		assertTrue(!sent.params().get("listingPropertyId").contains("Sky Habitat"));
		// A second request, told apart by medium "4", goes out for the ticked listing after the
		// composer opens.
		waitFor(() -> server.requests().stream().anyMatch(r -> "4".equals(r.params().get("medium"))));
		StubServer.Request lead = server.requests().stream().filter(r -> "4".equals(r.params().get("medium"))).findFirst().get();
		// Both values derive from listing("101"): sellerUserId "5" + "101" and encryptedId "E" +
		// "101".
		assertEquals("5101", lead.params().get("toUserId"));
		assertEquals("E101", lead.params().get("circleListingId"));
	}

	@Test
	public void theListingsTabPagesByMaxResultsAndASortReloadsFromTheStart() throws Exception {
		StringBuilder page = new StringBuilder();
		// Fifty listings with ids 400 to 449; the same reply answers every later page and sort
		// too.
		for (int i = 0; i < 50; i++) {
			page.append(i == 0 ? "" : ",").append(listing("" + (400 + i), "Unit " + i, "100000"));
		}
		server.put(SRXS, "{\"listingResult\":{\"srxStpListings\":{\"listingPOs\":[" + page + "]}}}");
		MainActivity main = signedIn("HRB", "goToFSBOListing");
		SearchListingsResultProjectListingsActivity results = next(main);
		ListView list = listings(results);
		assertEquals(50, list.getAdapter().getCount());
		View more = results.findViewById(R.id.button_loadMore);
		// A full page of 50 leaves the load-more button visible.
		assertEquals(View.VISIBLE, more.getVisibility());
		click(results, R.id.button_loadMore);
		waitFor(() -> list.getAdapter().getCount() == 100);
		// The next page starts at index 50, right after the first 50 rows, and appends to them,
		// giving 100.
		assertEquals("50", last(SRXS).params().get("startResultIndex"));

		click(results, R.id.textViewSort);
		android.widget.PopupMenu sort = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
		// Fires the popup's listener with the ascending-price item directly, as a tap on that item
		// would.
		shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().findItem(R.id.price_asc_option));
		waitFor(() -> "priceAsc".equals(last(SRXS).params().get("orderCriteria")));
		// A new sort restarts at index 0 and replaces the rows, so the count falls back from 100
		// to 50.
		assertEquals("0", last(SRXS).params().get("startResultIndex"));
		waitFor(() -> list.getAdapter().getCount() == 50);
	}

	/**
	 * Detail reply for listing 101; the detail screen is taken as ready once fullAddress shows in
	 * the address view.
	 */
	static final String DETAIL = "{\"listing\":{\"agentPO\":{\"photo\":\"\",\"name\":\"Tan Ah Kow\",\"ceaRegNo\":\"R001\",\"agencyName\":\"Realty\","
			+ "\"agencyLogo\":\"\",\"subscription\":\"HRB\",\"mobile\":\"91234567\"},\"listingDetailPO\":{\"listingPO\":{\"id\":\"101\","
			+ "\"name\":\"Bishan Park Condo\",\"askingPrice\":\"1200000\",\"type\":\"S\",\"address\":\"5 Bishan St 13\","
			+ "\"propertyType\":\"Condominium\",\"district\":\"D20\",\"rooms\":\"3\",\"size\":\"1000\",\"psf\":\"1200\",\"tenure\":\"99\"},"
			+ "\"fullAddress\":\"5 Bishan Street 13\",\"developer\":\"\",\"facilities\":[],\"primaryAmenitiesGroups\":[],"
			+ "\"fuzzyLatitude\":1.35,\"fuzzyLongitude\":103.85},\"listingPhotoPO\":{\"listingImageLinks\":[]}}}";

	ListingDetailViewActivity openFirstListing() throws Exception {
		return openFirstListing(DETAIL);
	}

	/** Opens the first residential result's detail, with the given reply for the listing's details. */
	private ListingDetailViewActivity openFirstListing(String details) throws Exception {
		// The detail screen sends both requests; the second reply's result "0" is the indicator
		// value the detail gets.
		server.put("loadFullListingDetails", details);
		server.put("getIncludePublicListingIndicator", "{\"result\":\"0\"}");
		SearchListingsResultProjectListingsActivity results = residentialResults();
		ListView list = listings(results);
		// Opens the detail by clicking the first row's view itself.
		list.getAdapter().getView(0, null, list).performClick();
		ListingDetailViewActivity detail = next(results);
		// The address comes from fullAddress, not listingPO's address, so this also proves which
		// field the screen reads.
		waitFor(() -> "5 Bishan Street 13".equals(((TextView) detail.findViewById(R.id.textView_address)).getText().toString()));
		return detail;
	}

	@Test
	public void aResultRowOpensTheListingDetail() throws Exception {
		ListingDetailViewActivity detail = openFirstListing();
		assertEquals("Tan Ah Kow", ((TextView) detail.findViewById(R.id.textView_agentName)).getText().toString());
		// The detail is requested by the encrypted id from listing(), "E" + "101".
		assertEquals("E101", last("/mobile/cobroke/postCobrokeListing2.cobroke").params().get("encryptedListingRefId"));

		// Granting the call permission first lets the dialog's positive button start the call.
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		click(detail, R.id.imageView_call);
		android.app.AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm message joins the agent's name and mobile with two spaces.
		assertEquals("Tan Ah Kow  91234567", shadowOf(call).getMessage().toString());
		click(call, android.R.id.button1);
		// Lets the work queued by the positive button run before the started call is read.
		settle(null);
		android.content.Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(android.content.Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:91234567", dial.getDataString());
	}

	@Test
	public void theDetailAddsTheListingToAClientFolder() throws Exception {
		// One folder in the reply; the list still shows more than one row, so it holds a row
		// besides the folders.
		server.put("findTagsWithCodesByUser", "{\"agentFolders\":[{\"id\":\"7\",\"clientName\":\"Mr Lim\",\"userCode\":\"LIM7\",\"sharedStatus\":\"N\",\"shortlist\":[]}]}");
		ListingDetailViewActivity detail = openFirstListing();
		click(detail.findViewById(R.id.titleBar), R.id.actionButton);
		AddToClientFolderActivity folders = next(detail);
		ListView list = (ListView) folders.findViewById(R.id.listview_folders);
		waitFor(() -> list.getAdapter().getCount() > 1);
		// Row 0 is the first folder, whose id "7" must be sent as the tag id.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && app.getString(R.string.myclient_listing_added_successfully)
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		StubServer.Request sent = last("/mobile/cobroke/postCobrokeListing2.cobroke");
		assertEquals("shortlistItemsToFolder", sent.params().get("action"));
		assertEquals("7", sent.params().get("agentConnectTagId"));
		// The sent id pairs listingType "A" with id "101", both set by listing().
		assertTrue(sent.params().get("listingPropertyId").contains("A101"));

		server.put("addNewTagWithCode", "{\"successMessage\":\"Folder added.\"}");
		// The reload after adding returns the old folder and the new one, so the list grows past
		// two rows.
		server.put("findTagsWithCodesByUser", "{\"agentFolders\":[{\"id\":\"7\",\"clientName\":\"Mr Lim\",\"userCode\":\"LIM7\",\"sharedStatus\":\"N\",\"shortlist\":[]},"
				+ "{\"id\":\"8\",\"clientName\":\"Ms Ong\",\"userCode\":\"ONG8\",\"sharedStatus\":\"N\",\"shortlist\":[]}]}");
		View newFolder = folders.findViewById(R.id.layout_new_folder);
		assertTrue(visibleTexts(newFolder).contains("New folder"));
		click(folders, R.id.layout_new_folder);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Ms Ong");
		click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
		waitFor(() -> list.getAdapter().getCount() > 2);
		// Reads the first add request, since only one is sent, and checks the typed name went out.
		assertEquals("Ms Ong", server.requests().stream().filter(r -> "addNewTagWithCode".equals(r.params().get("action"))).findFirst().get().params().get("clientName"));
		// The new folder is expected in row 1, right after the existing folder.
		assertTrue(visibleTexts(list.getAdapter().getView(1, null, list)).contains("Ms Ong"));
	}

	@Test
	public void commercialSearchSearchesCommercialTypes() throws Exception {
		server.put(SRXS, listingResult(listing("201", "Paya Lebar Square", "900000"), null));
		MainActivity main = signedIn("HRC", "goToCommercialListing");
		SearchListingsActivity search = next(main);
		tap(search, "goToAdvancedSearch");
		AdvancedSearchActivity advanced = next(search);
		click(advanced, R.id.button_advanced_search);
		SearchListingsResultProjectListingsActivity results = next(advanced);
		assertTrue(row(listings(results), 0).contains("Paya Lebar Square"));
		// A commercial search sends a fixed list of sub-types, here "11,12,13,14,15,20".
		assertEquals("11,12,13,14,15,20", last(SRXS).params().get("cdResearchSubTypes"));
		// With no keyword typed, the advanced search sends the "feature" search type instead of
		// "keyword".
		assertEquals("feature", last(SRXS).params().get("searchType"));
	}

	@Test
	public void ownerListingsOpenStraightOnTheListingsTab() throws Exception {
		server.put(SRXS, listingResult(listing("301", "Owner Flat", "500000"), null));
		MainActivity main = signedIn("HRB", "goToFSBOListing");
		SearchListingsResultProjectListingsActivity results = next(main);
		ListView list = listings(results);
		assertTrue(row(list, 0).contains("Owner Flat"));
		// Owner listings on this screen show no Delete action.
		assertTrue(!row(list, 0).contains("Delete"));
		assertEquals("FSBO/FROB", ((TextView) results.findViewById(R.id.textView_title)).getText().toString());
		// This entry point opens the listings tab with its sub header hidden.
		assertEquals(View.GONE, results.findViewById(R.id.sub_header_layout).getVisibility());
		assertEquals("owner", last(SRXS).params().get("posterType"));
		assertEquals("tableLP", last(SRXS).params().get("wantedListingGroups"));
	}

	@Test
	public void ownerAndCommercialListingsRefuseOtherCodes() {
		MainActivity main = signedIn("HRA", "goToFSBOListing");
		// Opening owner listings with this code shows the subscription alert in place of the
		// screen.
		assertEquals(app.getString(R.string.subscription_alert),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Dismissing the first alert lets the next check see a dialog the commercial tap shows
		// itself.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		tap(main, "goToCommercialListing");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Neither tap may start a screen.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void currentLocationFillsTheAdvancedSearchWithTheAddress() {
		server.put("findPostalCodeForCurrentLocation", "{\"po\":{\"address\":\"Bishan Street 13\",\"buildingNo\":\"5\"}}");
		MainActivity main = signedIn("HRB", "goToResidentialListing");
		SearchListingsActivity search = next(main);
		// Permissions and an enabled GPS provider must be in place before the tap, or the location
		// request cannot start.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		tap(search, "getCurrentLocation");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(1.35);
		fix.setLongitude(103.85);
		fix.setTime(System.currentTimeMillis());
		// Delivers the fix to the listeners the tap registered; the app then looks up the address
		// for those coordinates.
		shadowOf(lm).simulateLocation(fix);
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);

		StubServer.Request sent = last("/mobile/cobroke/postCobrokeListing2.cobroke");
		// The looked-up coordinates are sent as text, here latitude "1.35".
		assertEquals("1.35", sent.params().get("latitude"));
		AdvancedSearchActivity advanced = next(search);
		// The advanced search opens in current-location mode with the address from the reply as
		// its keyword.
		assertEquals("CURRENTLOCATION", advanced.getIntent().getStringExtra("landMarkSearchOpt"));
		assertEquals("Bishan Street 13", advanced.getIntent().getStringExtra("keywordText"));
	}

	@Test
	public void locationSearchNeedsASubscription() {
		// A null code signs in without a subscription, which the location button refuses with the
		// alert.
		MainActivity main = signedIn(null, "goToResidentialListing");
		SearchListingsActivity search = next(main);
		tap(search, "getCurrentLocation");
		assertEquals(app.getString(R.string.subscription_alert),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void aCapitalisedKeywordKeepsItsSuggestionsWhenALetterIsDeleted() {
		server.put("/common/autolocation.suggestions", "{\"entries\":[{\"displayText\":\"Bishan Park\",\"type\":\"CONDO\"},{\"displayText\":\"Bishan Street 13\",\"type\":\"CONDO\"}]}");
		MainActivity main = signedIn("HRB", "goToResidentialListing");
		SearchListingsActivity search = next(main);
		android.widget.AutoCompleteTextView keyword = search.findViewById(R.id.textview_keyword);
		// the screen's window shows and has the focus, as the window manager tells it
		keyword.getViewRootImpl().dispatchAppVisibility(true);
		((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(keyword.getViewRootImpl())).callWindowFocusChanged(true);
		keyword.requestFocus(); // the user taps into the field
		// Typing four letters asks the server for suggestions and shows them in the popup.
		type(search, R.id.textview_keyword, "Bish");
		waitFor(keyword::isPopupShowing);
		// Deleting a letter must keep the popup showing, with both suggestions from the earlier
		// reply.
		type(search, R.id.textview_keyword, "Bis"); // a letter deleted: the field filters the suggestions that came back
		settle(null);
		assertTrue(keyword.isPopupShowing());
		ListView suggestions = org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		// Both suggestions start with "Bis", so the local filter keeps both.
		assertTrue(rows(suggestions).toString(), rows(suggestions).containsAll(List.of("Bishan Park", "Bishan Street 13")));
	}

	@Test
	public void aCommercialDetailShowsItsKnownSpecialFeatures() throws Exception {
		// Adds a classification and two feature codes to the detail reply, after which the
		// special-feature bar must be visible.
		ListingDetailViewActivity detail = openFirstListing(DETAIL.replace("\"tenure\":\"99\"", "\"tenure\":\"99\",\"propertyClassification\":\"3\",\"features\":[\"99\",\"1\"]"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.viewGroup_specialFeatureBar).getVisibility());
	}
}
