/*
 * Robolectric UI tests for print classifieds, 360 virtual tour booking, client folders,
 * transactions, an agent's listings, and the loan document history. Most tests register JSON
 * replies on the stub server before opening a screen, walk it by clicks and row taps, then check
 * the shown texts, the next activity's intent extras, and the parameters of the requests sent. The
 * private helpers hold shared flows: pastClassifiedsPicker, mrTansFolder, twoListingFolder,
 * classifiedFromListing and firstAgentsListings each open a screen a fixed way and return the next
 * activity. pastClassifieds and activeSale build reply JSON. The document tests instead seed the
 * local SQLite store through MortgageAppDataSource before opening the screen.
 */
package sg.eldaza.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import sg.eldaza.mobile.AppTestBase;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.CollateDocumentPO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource;

/** Print classifieds, 360 tours, client folders, transactions, an agent's listings, document history. */
public class ClassifiedsClientsJobsTest extends AppTestBase {

	/**
	 * The current bookings reply has one sale entry and one ad entry, while P is empty.
	 */
	@Test
	public void printClassifiedsShowsTheBookingsAndCreatesOneFromAListing() {
		server.put("getPcRequestsByUserId", "{\"requests\":{\"P\":[],\"S\":[{\"text\":\"Palm Court 3br for sale\",\"pcCode\":\"PC77\",\"colorScreeningInd\":\"0\","
				+ "\"propertyType\":\"C\",\"transactionType\":\"S\",\"classification\":\"D10\",\"salesRep\":\"Ann\",\"selectedDates\":[\"05-01-2027\"]}],"
				+ "\"A\":[{\"finalizedImageUrl\":\"/pc/1.png\",\"selectedDates\":[\"06-01-2027\"]}]}}");
		server.put("findAllListingsByUserId", "{\"Active\":[{\"type\":\"sale\",\"category\":\"V\",\"total\":1,\"listingPOs\":[{\"id\":\"A1\",\"name\":\"Palm Court\","
				+ "\"type\":\"S\",\"subtype\":\"1\",\"propertyType\":\"Condo\",\"district\":\"D10\",\"exclusive\":\"No\",\"almsUniqueListing\":\"No\",\"almsListing\":\"No\","
				+ "\"source\":\"A\",\"listingPhoto\":\"/photo/1.jpg\",\"xValueCache\":\"1300000\",\"dateExp\":\"01-Jan-2027\",\"roomRental\":\"false\"}]}]}");
		ViewPrintClassifiedsActivity classifieds = open("HRB", "goToPrintClassifieds");
		ListView bookings = classifieds.findViewById(R.id.listView_classifiedsBooking);
		List<String> texts = rows(bookings);
		// A row's ad text is shown with a trailing space. A dd-MM-yyyy selected date is shown as
		// yyyy-MM-dd followed by its weekday in brackets.
		assertTrue(texts.toString(), texts.contains("Palm Court 3br for sale ") && texts.contains("Ann") && texts.contains("2027-01-05 (Tue)"));
		// The count covers the S and A entries together: 1 + 1 = 2.
		assertEquals("Current Booking (2)", ((TextView) classifieds.findViewById(R.id.textView_booking)).getText().toString());
		click(classifieds, R.id.button_create);
		PrintClassifiedsListingPickerActivity picker = next(classifieds);
		click(picker, R.id.viewGroup_fromListingContainer);
		settle(null);
		ListView listings = picker.findViewById(R.id.listView_listingsSale);
		assertTrue(rows(listings).toString(), rows(listings).contains("Palm Court"));
		// The row view's own click handler starts the create screen; performItemClick is not used
		// here.
		listings.getAdapter().getView(0, null, listings).performClick();
		Intent create = shadowOf(picker).getNextStartedActivity();
		assertEquals(CreatePrintClassifiedsActivity.class.getName(), create.getComponent().getClassName());
		// The whole listing travels as a serializable extra, so its id can be read back from the
		// intent.
		assertEquals("A1", ((ListingPO) create.getSerializableExtra("listingData")).getId());
		assertEquals("FromPostListing", create.getStringExtra("fromType"));
	}

	@Test
	public void aBookingWhoseDatesAreAllAheadAwaitsPublication() {
		// A date 14 days ahead: 14 × 24 × 3600 × 1000 = 1,209,600,000 ms, formatted the way the
		// server sends dates.
		String ahead = new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date(System.currentTimeMillis() + 14L * 24 * 3600 * 1000));
		server.put("getPcRequestsByUserId", "{\"requests\":{\"S\":[],\"A\":[{\"finalizedImageUrl\":\"/pc/1.png\",\"selectedDates\":[\"" + ahead + "\"]}]}}");
		ViewPrintClassifiedsActivity classifieds = open("HRB", "goToPrintClassifieds");
		ListView bookings = classifieds.findViewById(R.id.listView_classifiedsBooking);
		List<String> statuses = new java.util.ArrayList<>();
		for (int i = 0; i < bookings.getAdapter().getCount(); i++) {
			TextView status = bookings.getAdapter().getView(i, null, bookings).findViewById(R.id.textView_status);
			// Rows without a status view are skipped, so only booking rows are compared.
			if (status != null) {
				statuses.add(status.getText().toString());
			}
		}
		// With every date ahead of today, the single booking reads as awaiting publication.
		assertEquals(List.of(classifieds.getString(R.string.awaitPublication)), statuses);
	}

	@Test
	public void aSoldAdForAVerifiedTransactionIsBookedOnAChosenDate() {
		server.put("getPcRequestsByUserId", "{\"requests\":{\"S\":[],\"A\":[]}}");
		// One past ad, listing 321, plus a SOLD tag in extraSaleTag.
		server.put("getPastPcRequestsByUserId", "{\"requests\":{\"A\":[{\"marketingCircleListingPropertyId\":321,\"text\":\"Palm Court 3br sold\","
				+ "\"transactionType\":\"S\",\"propertyType\":\"C\",\"pcCode\":\"PC9\",\"selectedDates\":[\"01-11-2026\"]}]},"
				+ "\"extraSaleTag\":[{\"id\":\"4\",\"type\":\"SOLD\",\"url\":\"/tags/sold.png\",\"userSubmitted\":\"N\"}]}");
		server.put("getPcCode", "{\"code\":{\"code\":\"PC321\"}}");
		ViewPrintClassifiedsActivity classifieds = open("HRB", "goToPrintClassifieds");
		click(classifieds, R.id.textView_past);
		click(classifieds, R.id.viewGroup_soldPrintClassifieds);
		SoldPrintClassifideListingPickerActivity picker = next(classifieds);
		// The sold picker asks for past requests with transacted "Y"; the past picker at the
		// rebooking test sends "N".
		assertEquals("Y", lastRequest("getPastPcRequestsByUserId").params().get("transacted"));
		ListView list = picker.findViewById(R.id.listView_srxVerifiedTransactions);
		// Row 0 is a heading that counts the verified transactions, so the first one is at adapter
		// position 1.
		assertTrue(rows(list).toString(), rows(list).contains(" (1) Verified Transactions"));
		list.getAdapter().getView(1, null, list).performClick();
		CreateSoldRentedPrintClassifiedActivity create = next(picker);
		click(create, "Next");
		// Next with no publication date picked is refused.
		assertEquals("Please select a publication date.", alertMessage());
		GridView dates = create.findViewById(R.id.gridView_dates);
		int last = dates.getAdapter().getCount() - 1;
		// The grid holds at least 28 day cells, four weeks of seven days.
		assertTrue("a month's weeks: " + (last + 1), last + 1 >= 28);
		dates.getAdapter().getView(last, null, dates).findViewById(R.id.textView_date).performClick();
		// After a date is picked, Next reaches the ad text step, which is filled from the past
		// ad's text.
		click(create, "Next");
		assertTrue(visibleTexts(create.getWindow().getDecorView()).contains("Palm Court 3br sold"));
		click(create, "Next");
		List<String> summary = visibleTexts(create.getWindow().getDecorView());
		// The summary shows the picked date with a weekday suffix; the test expects it to be a
		// Sunday.
		assertTrue(summary.toString(), summary.stream().anyMatch(text -> text.endsWith("(Sun)")));
		// The code is requested with the past ad's marketingCircleListingPropertyId.
		assertEquals("321", lastRequest("getPcCode").params().get("listingPropertyId"));
		click(create, "Submit");
		waitFor(() -> "Your classified has been created successfully.".equals(alertMessage()));
		assertTrue(lastRequest("submitPcRequest").params().get("request").contains("Palm Court 3br sold"));
		// The publications parameter carries the picked dates under selectedDates.
		assertTrue(lastRequest("submitPcRequest").params().get("publications").contains("selectedDates"));
	}

	@Test
	public void theRemarksAndSalesRepTypedForASoldAdSurviveComingBackFromTheSummary() {
		server.put("getPcRequestsByUserId", "{\"requests\":{\"S\":[],\"A\":[]}}");
		server.put("getPastPcRequestsByUserId", "{\"requests\":{\"A\":[{\"marketingCircleListingPropertyId\":321,\"text\":\"Palm Court 3br sold\","
				+ "\"transactionType\":\"S\",\"propertyType\":\"C\",\"pcCode\":\"PC9\",\"selectedDates\":[\"01-11-2026\"]}]},"
				+ "\"extraSaleTag\":[{\"id\":\"4\",\"type\":\"SOLD\",\"url\":\"/tags/sold.png\",\"userSubmitted\":\"N\"}]}");
		server.put("getPcCode", "{\"code\":{\"code\":\"PC321\"}}");
		ViewPrintClassifiedsActivity classifieds = open("HRB", "goToPrintClassifieds");
		click(classifieds, R.id.textView_past);
		click(classifieds, R.id.viewGroup_soldPrintClassifieds);
		SoldPrintClassifideListingPickerActivity picker = next(classifieds);
		ListView list = picker.findViewById(R.id.listView_srxVerifiedTransactions);
		list.getAdapter().getView(1, null, list).performClick();
		CreateSoldRentedPrintClassifiedActivity create = next(picker);
		GridView dates = create.findViewById(R.id.gridView_dates);
		dates.getAdapter().getView(dates.getAdapter().getCount() - 1, null, dates).findViewById(R.id.textView_date).performClick();
		click(create, "Next");
		EditText remarks = create.findViewById(R.id.editText_remarks);
		// Remarks start as "None" when the step opens.
		assertEquals("None", remarks.getText().toString());
		type(create, R.id.editText_remarks, "Thank you, buyers");
		type(create, R.id.editText_salesRep, "Ben");
		click(create, "Next");
		// Back from the summary must keep both typed fields; the same EditText instance is read
		// again.
		click(create, R.id.imageView_back);
		assertEquals("Thank you, buyers", remarks.getText().toString());
		assertEquals("Ben", ((EditText) create.findViewById(R.id.editText_salesRep)).getText().toString());
	}

	@Test
	public void rebookingAPastClassifiedCopiesItIntoANewOne() {
		SoldPrintClassifideListingPickerActivity picker = pastClassifiedsPicker("{\"requests\":{\"A\":[{\"marketingCircleListingPropertyId\":654,\"text\":\"Palm Court 3br for rent\","
				+ "\"xValue\":\"4200\",\"selectedDates\":[\"01-11-2026\"]}]},\"extraSaleTag\":[]}");
		assertEquals("N", lastRequest("getPastPcRequestsByUserId").params().get("transacted"));
		ListView list = picker.findViewById(R.id.listView_srxVerifiedTransactions);
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(visibleTexts(row).toString(), visibleTexts(row).contains("2026-11-01 (Sun)"));
		// The Book Others button on the row starts a new classified with the past ad's id, text
		// and xValue copied into extras.
		row.findViewById(R.id.btnBookOthers).performClick();
		Intent rebook = shadowOf(picker).getNextStartedActivity();
		assertEquals(CreatePrintClassifiedsActivity.class.getName(), rebook.getComponent().getClassName());
		assertEquals("654", rebook.getStringExtra("encryptedListingRefId"));
		assertEquals("Palm Court 3br for rent", rebook.getStringExtra("adText"));
		assertEquals("4200", rebook.getStringExtra("xValue"));
	}

	/** Print Classifieds with no current bookings, its past tab and then its past classifieds, which the server replies with as given. */
	private SoldPrintClassifideListingPickerActivity pastClassifiedsPicker(String pastRequests) {
		server.put("getPcRequestsByUserId", "{\"requests\":{\"S\":[],\"A\":[]}}");
		server.put("getPastPcRequestsByUserId", pastRequests);
		ViewPrintClassifiedsActivity classifieds = open("HRB", "goToPrintClassifieds");
		click(classifieds, R.id.textView_past);
		click(classifieds, R.id.viewGroup_PastPrintClassified);
		return next(classifieds);
	}

	/**
	 * Builds a past-requests reply with count ads whose ids run from first to first + count - 1;
	 * for example, (10, 10) gives ids 10 to 19, joined by commas with none before the first.
	 */
	private static String pastClassifieds(int first, int count) {
		StringBuilder rows = new StringBuilder();
		for (int i = first; i < first + count; i++) {
			rows.append(rows.length() > 0 ? "," : "").append("{\"marketingCircleListingPropertyId\":" + i + ",\"text\":\"Ad " + i
					+ "\",\"selectedDates\":[\"01-11-2026\"]}");
		}
		return "{\"requests\":{\"A\":[" + rows + "]},\"extraSaleTag\":[]}";
	}

	@Test
	public void pastClassifiedsKeepLoadingPagesAsTheUserScrolls() {
		SoldPrintClassifideListingPickerActivity picker = pastClassifiedsPicker(pastClassifieds(0, 10));
		com.costum.android.widget.LoadMoreListView list = picker.findViewById(R.id.listView_srxVerifiedTransactions);
		// A touch-scroll state is reported before onScroll, as a user's drag would report it.
		list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		server.put("getPastPcRequestsByUserId", pastClassifieds(10, 10));
		int count = list.getAdapter().getCount();
		// First visible count - 5 plus 5 visible ends exactly at the last item, which asks for the
		// next page.
		list.onScroll(list, count - 5, 5, count);
		// The second page adds its 10 rows to the same adapter.
		waitFor(() -> list.getAdapter().getCount() == count + 10);
		server.put("getPastPcRequestsByUserId", pastClassifieds(20, 1));
		list.onScroll(list, count + 5, 5, count + 10);
		// After 20 loaded ads the third page request starts at "20".
		waitFor(() -> "20".equals(lastRequest("getPastPcRequestsByUserId").params().get("start")));
	}

	@Test
	public void tappingAPastClassifiedsRowCopiesItsXValueToo() {
		SoldPrintClassifideListingPickerActivity picker = pastClassifiedsPicker("{\"requests\":{\"A\":[{\"marketingCircleListingPropertyId\":654,\"text\":\"Palm Court 3br for rent\","
				+ "\"xValue\":\"4200\",\"selectedDates\":[\"01-11-2026\"]}]},\"extraSaleTag\":[]}");
		ListView list = picker.findViewById(R.id.listView_srxVerifiedTransactions);
		// Tapping the row itself, not its button, also copies the xValue.
		list.getAdapter().getView(1, null, list).performClick();
		Intent rebook = shadowOf(picker).getNextStartedActivity();
		assertEquals("654", rebook.getStringExtra("encryptedListingRefId"));
		assertEquals("4200", rebook.getStringExtra("xValue"));
	}

	@Test
	public void bookingA360TourListsTheActiveListingsAndOpensTheBooking() {
		server.put("findAllListingsByUserId", "{\"Active\":[{\"type\":\"sale\",\"category\":\"V\",\"total\":1,\"listingPOs\":"
				+ "[{\"id\":\"A1\",\"projectName\":\"Palm Court\",\"propertyType\":\"Condo\",\"quality\":\"80\",\"accurateInd\":true,"
				+ "\"exclusive\":\"No\",\"almsUniqueListing\":\"No\",\"almsListing\":\"No\",\"source\":\"A\",\"subtype\":\"1\",\"xValueDisplayInd\":\"0\",\"dateExp\":\"01-Jan-2027\"}]}]}");
		// The activity class is named as it stands; the handler opens its top-up screen first.
		book_v_360_virtual_tour_activity tour = open("HRB", "goToTopUpV360");
		tap(tour, "goToBookV360");
		ActiveListingPickerActivity picker = next(tour);
		ListView list = picker.findViewById(R.id.listView_listingsSale);
		assertTrue(rows(list).toString(), rows(list).contains("Palm Court"));
		list.getAdapter().getView(0, null, list).performClick();
		SrxCirclesPostEditListingActivity booking = next(picker);
		// The booking screen is told by this extra that it was reached to book a 360 tour.
		assertEquals("V360_BOOK", booking.getIntent().getStringExtra("postCircleListingFromType"));
		click(booking, R.id.button_v360);
		waitFor(() -> booking.getString(R.string.postEditListing_v360Sent).equals(alertMessage()));
		// The tour request carries the picked listing's id.
		assertEquals("A1", lastRequest("requestListingVirtualTour").params().get("listingId"));
	}

	@Test
	public void myClientsShowsTheFoldersAndOpensOne() {
		server.put("findTagsWithCodesByUser", "{\"agentFolders\":[{\"id\":\"T9\",\"clientName\":\"Mr Tan\",\"userCode\":\"C123\",\"sharedStatus\":\"N\",\"shortlist\":[]}]}");
		MyClientActivity clients = open("HRB", "goToMyClient");
		// The folder list is wrapped in FolderListLayout, which exposes its ListView.
		ListView list = ((FolderListLayout) clients.findViewById(R.id.folder_list)).getListView();
		assertTrue(rows(list).toString(), rows(list).contains("Mr Tan"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent intent = shadowOf(clients).getNextStartedActivity();
		assertEquals(MyClientProjectListingsActivity.class.getName(), intent.getComponent().getClassName());
		// The folder's client name is passed to the listings screen.
		assertEquals("Mr Tan", intent.getStringExtra("clientName"));
	}

	@Test
	public void aClientFolderListsItsShortlistAndOpensAListing() {
		server.put("loadFullListingDetails", "{\"listing\":{\"listingPhotoPO\":{\"listingImageLinks\":[]},\"agentPO\":{\"name\":\"Jane Lee\",\"mobile\":\"91234567\"},"
				+ "\"listingDetailPO\":{\"listingPO\":{\"id\":\"7\",\"type\":\"S\",\"propertyType\":\"Condominium\",\"rooms\":\"3\",\"roomType\":2,\"leaseTerm\":0,\"monthlyUtilitiesCost\":0},"
				+ "\"fullAddress\":\"1 Palm Road\",\"facilities\":[],\"primaryAmenitiesGroups\":[],\"latitude\":\"1.3\",\"longitude\":\"103.8\"}}}");
		MyClientProjectListingsActivity folder = mrTansFolder("{\"listings\":[{\"id\":\"S1\",\"encryptedRefId\":\"E1\",\"refId\":\"7\",\"agentConnectTagId\":\"T9\",\"notesLastUpdated\":\"\","
				+ "\"refListing\":{\"listingType\":\"P\",\"id\":\"7\",\"type\":\"S\",\"name\":\"Palm Court\",\"askingPrice\":\"1200000\",\"size2\":\"1,000 sqft\",\"rooms\":\"3\",\"liveInd\":\"1\",\"listingPhoto\":\"/photo/7.jpg\"}}]}");
		ListView list = folder.findViewById(R.id.listView_result);
		assertTrue(rows(list).toString(), rows(list).contains("Palm Court"));
		// A PENDING shared status is shown as "Waiting for Connect".
		assertEquals("Waiting for Connect", ((TextView) folder.findViewById(R.id.textView_ClientStatus)).getText().toString());
		// The first shortlist request names the tapped folder's id.
		assertEquals("T9", server.requests().stream().filter(r -> "loadShortlistByFolder".equals(r.params().get("action")))
				.findFirst().get().params().get("agentConnectTagId"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		MyClientProjectListingDetailActivity detail = next(folder);
		List<String> texts = visibleTexts(detail.getWindow().getDecorView());
		// The detail screen shows the address, the agent name and the property type from the full
		// listing reply.
		assertTrue(texts.toString(), texts.contains("1 Palm Road") && texts.contains("Jane Lee") && texts.contains("Condominium"));
	}

	/** Mr Tan's folder (awaiting connection) from My Clients, with the shortlist the server replies with as given. */
	private MyClientProjectListingsActivity mrTansFolder(String shortlist) {
		// Every call here uses folder T9 with a PENDING status; only the shortlist reply differs
		// between tests.
		server.put("findTagsWithCodesByUser", "{\"agentFolders\":[{\"id\":\"T9\",\"clientName\":\"Mr Tan\",\"userCode\":\"C123\",\"sharedStatus\":\"PENDING\",\"shortlist\":[]}]}");
		server.put("loadShortlistByFolder", shortlist);
		MyClientActivity clients = open("HRB", "goToMyClient");
		ListView folders = ((FolderListLayout) clients.findViewById(R.id.folder_list)).getListView();
		folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
		return next(clients);
	}

	@Test
	public void aClientFolderListsAListingThatHasNoPhoto() {
		MyClientProjectListingsActivity folder = mrTansFolder("{\"listings\":[{\"id\":\"S1\",\"encryptedRefId\":\"E1\",\"refId\":\"7\",\"agentConnectTagId\":\"T9\",\"notesLastUpdated\":\"\","
				+ "\"refListing\":{\"listingType\":\"P\",\"id\":\"7\",\"type\":\"S\",\"name\":\"Palm Court\",\"askingPrice\":\"1200000\",\"size2\":\"1,000 sqft\",\"rooms\":\"3\",\"liveInd\":\"1\"}}]}");
		ListView list = folder.findViewById(R.id.listView_result);
		assertTrue(rows(list).toString(), rows(list).contains("Palm Court"));
	}

	@Test
	public void eachListingInAClientFolderShowsOnlyItsOwnXValue() {
		// Only listing 17 has an xValue; listing 7 gets none.
		server.put("/srx/listing/loadXValues/redefinedSearch.srx", "{\"result\":{\"P\":[{\"lisingId\":\"17\",\"xValue\":900000}],\"R\":[]}}");
		String listing = "{\"id\":\"S%s\",\"encryptedRefId\":\"E%s\",\"refId\":\"%s\",\"agentConnectTagId\":\"T9\",\"notesLastUpdated\":\"\","
				+ "\"refListing\":{\"listingType\":\"P\",\"id\":\"%s\",\"type\":\"S\",\"name\":\"%s\",\"askingPrice\":\"1200000\",\"size2\":\"1,000 sqft\",\"rooms\":\"3\",\"liveInd\":\"1\"}}";
		// The format fills id, encrypted id, refId, listing id and name, giving listing 7 first
		// and listing 17 second.
		MyClientProjectListingsActivity folder = mrTansFolder("{\"listings\":[" + String.format(listing, 1, 1, 7, 7, "Palm Court") + "," + String.format(listing, 2, 2, 17, 17, "Orchid Park") + "]}");
		ListView list = folder.findViewById(R.id.listView_result);
		// The xValue arrives in a later request, so the test waits for the formatted "$900,000".
		waitFor(() -> rows(list).contains("$900,000"));
		View orchid = list.getAdapter().getView(1, null, list);
		assertTrue(visibleTexts(orchid).contains("$900,000"));
		assertTrue(!visibleTexts(list.getAdapter().getView(0, null, list)).contains("$900,000"));
		// the list scrolls: Orchid Park's row is reused for Palm Court
		assertTrue(!visibleTexts(list.getAdapter().getView(0, orchid, list)).contains("$900,000"));
	}

	@Test
	public void myTransactionsShowsProjectsByPropertyType() {
		server.put("loadTransactionsByProject", "{\"transactions\":[{\"propertyType\":\"Condominium\",\"projects\":[{\"id\":\"5\",\"name\":\"Palm Court\",\"tenure\":\"Freehold\","
				+ "\"transactionKeyVOs\":[{\"id\":\"K1\"}]}]}]}");
		server.put("loadTransactionsByTransactionKeys", "{\"transactionPO\":{\"transactionInfo\":[{\"key\":\"Tenure\",\"value\":\"Freehold\"}],"
				+ "\"transactionList\":[{\"type\":\"S\",\"address\":\"1 Palm Road #05-01\",\"price\":\"1500000\"}]}}");
		// Opened with null rather than "HRB" as open's first argument.
		MyTransactionProjectListingsActivity screen = open(null, "goToMyTransactions");
		ListView list = screen.findViewById(R.id.listView_result);
		List<String> texts = rows(list);
		assertTrue(texts.toString(), texts.contains("Condominium") && texts.contains("Palm Court"));
		// Position 1 is the project row after the "Condominium" heading at row 0.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		MyTransactionsListingActivity transactions = next(screen);
		// The project id 5 goes as crunchResearchStreetId, and its transaction keys go as JSON.
		assertEquals("5", lastRequest("loadTransactionsByTransactionKeys").params().get("crunchResearchStreetId"));
		assertTrue(lastRequest("loadTransactionsByTransactionKeys").params().get("transactionKeys").contains("\"id\":\"K1\""));
		texts = rows(transactions.findViewById(R.id.listview_transactions));
		// One sale in the reply gives "Sale Transactions (1)"; the transaction info lines are
		// listed too.
		assertTrue(texts.toString(), texts.contains("Sale Transactions (1)") && texts.contains("1 Palm Road #05-01") && texts.contains("Tenure"));
	}

	/** Opens Find Agents and taps the first agent row, which opens that agent's listings. */
	private SearchListingsAgentListingsProjectListingsActivity firstAgentsListings() {
		SearchAgentActivity find = open("HRB", "goToFindAgents");
		ListView agents = find.findViewById(R.id.listview_agents);
		int row = 0;
		// Skips rows that are not AgentPO items, such as headings, to reach the first agent.
		while (!(agents.getAdapter().getItem(row) instanceof AgentPO)) {
			row++;
		}
		// The row index is passed as both position and id.
		agents.performItemClick(agents.getAdapter().getView(row, null, agents), row, row);
		SearchListingsAgentListingsProjectListingsActivity listings = next(find);
		return listings;
	}

	@Test
	public void anAgentFromFindAgentsShowsTheAgentsListings() {
		server.put("findCobrokeAgents", "{\"data\":{\"numContacts\":1,\"contacts\":[{\"contactInformation\":{\"userId\":\"55\",\"name\":\"Lim Bee\","
				+ "\"contactNumber\":\"98765432\",\"agencyName\":\"Good Homes\",\"ceaRegNo\":\"R123\"},\"listings\":[],\"listingKeys\":{}}]}}");
		server.put("retrieveCobrokeListingsByUserId", "{\"result\":[{\"id\":\"A88\",\"encryptedId\":\"E88\",\"listingType\":\"A\",\"type\":\"S\",\"subtype\":\"1\","
				+ "\"propertyType\":\"Condominium\",\"name\":\"Palm Court\",\"address\":\"1 Palm Road\",\"askingPrice\":\"1200000\",\"rooms\":\"3\","
				+ "\"exclusive\":\"No\",\"almsListing\":\"Yes\",\"almsUniqueListing\":\"No\",\"source\":\"A\",\"xValueDisplayInd\":\"0\"}]}");
		server.put("/srx/listing/loadXValues/redefinedSearch.srx", "{\"result\":{\"P\":[],\"R\":[{\"lisingId\":\"88\",\"xValue\":1300000}]}}");
		SearchListingsAgentListingsProjectListingsActivity listings = firstAgentsListings();
		ListView list = listings.findViewById(R.id.cobroke_listview);
		List<String> texts = rows(list);
		assertTrue(texts.toString(), texts.contains("Palm Court"));
		assertTrue(server.requests().stream().anyMatch(r -> "retrieveCobrokeListingsByUserId".equals(r.params().get("action"))
				&& "55".equals(r.params().get("cobrokeAgentUserId"))));
		// The xValue lookup asks for id "88" for the listing whose id is "A88".
		assertTrue(server.requests().stream().anyMatch(r -> String.valueOf(r.params().get("entries")).contains("\"ids\":[\"88\"]")));
	}

	@Test
	public void documentHistoryListsTheStoredApplicationsAndFiltersThem() {
		// Two applications are written to the local store and the store is closed before the
		// screen reads it.
		MortgageAppDataSource data = new MortgageAppDataSource(app);
		data.open();
		for (String name : new String[] { "Alice Lim", "Bob Ng" }) {
			CollateDocumentPO po = new CollateDocumentPO();
			po.applicantName = name;
			po.applicantMobileNum = "9123";
			data.createMortgageApplication(po);
		}
		data.close();
		MortgageDocChooser chooser = open(null, "goToLoanSupportDocs");
		click(chooser, R.id.relativeLayoutViewHistory);
		ManageDocumentActivity history = next(chooser);
		ListView list = history.findViewById(R.id.listView_ManageDocuments);
		List<String> texts = rows(list);
		// Both stored applications are listed under "Completed (2)".
		assertTrue(texts.toString(), texts.contains("Completed (2)") && texts.contains("Alice Lim") && texts.contains("Bob Ng"));
		// The lowercase query still matches the capitalised name.
		type(history, R.id.editTextSearchDocuments, "bob");
		settle(null);
		texts = rows(list);
		assertTrue(texts.toString(), texts.contains("Bob Ng") && !texts.contains("Alice Lim"));
	}

	@Test
	public void aDocumentAssignedToABankIsPassedToTheNextScreen() {
		CollateDocumentPO po = new CollateDocumentPO();
		po.assignments = new sg.eldaza.mobile.domain.MortgageApplicationBankAssignmentPO();
		po.assignments.bank = new sg.eldaza.mobile.domain.MortgageApplicationApprovedBanksPO();
		po.assignments.bank.name = "First Bank";
		// Round-trips the intent through a Parcel so the nested bank objects must survive
		// serialization.
		android.os.Parcel parcel = android.os.Parcel.obtain();
		new Intent().putExtra("CollateDoc", po).writeToParcel(parcel, 0);
		// Rewinds the parcel to its start; otherwise reading begins at the end of what was
		// written.
		parcel.setDataPosition(0);
		Intent passed = Intent.CREATOR.createFromParcel(parcel);
		assertEquals("First Bank", ((CollateDocumentPO) passed.getSerializableExtra("CollateDoc")).assignments.bank.name);
	}

	@Test
	public void subscriptionsTheHandlersExcludeGetTheSubscriptionAlert() {
		MainActivity main = launch();
		// The subscription type is set after launch but before login.
		server.setSubscription(EMAIL, "NPI");
		tap(main, "goToPrintClassifieds");
		logInThroughDialog(EMAIL, PASSWORD);
		waitFor(() -> EMAIL.equals(UserDao.getUserEmail(app)));
		shadowOf(main).getNextStartedActivity();
		for (String handler : new String[] { "goToPrintClassifieds", "goToTopUpV360", "goToMyClient", "goToMyTransactions" }) {
			// Clears recorded alerts each time, so alertMessage reads this handler's alert and not
			// the previous one.
			ShadowAlertDialog.reset();
			tap(main, handler);
			// The handler name is the failure message, so a failing case names its handler.
			assertEquals(handler, main.getString(R.string.subscription_alert), alertMessage());
			assertEquals(handler, null, shadowOf(main).getNextStartedActivity());
		}
	}

	@Test
	public void folderStatusesShowAndDeletingAFolderAsksTheServer() {
		server.put("findTagsWithCodesByUser", "{\"agentFolders\":[{\"id\":\"T1\",\"clientName\":\"Mr Tan\",\"userCode\":\"C1\",\"sharedStatus\":\"NOT SENT\",\"shortlist\":[]},"
				+ "{\"id\":\"T2\",\"clientName\":\"Ms Lee\",\"userCode\":\"C2\",\"sharedStatus\":\"ACCEPTED\",\"shortlist\":[]}]}");
		server.put("removeTagWithUserCode", "{\"successMessage\":\"Folder removed.\"}");
		MyClientActivity clients = open("HRB", "goToMyClient");
		ListView list = ((FolderListLayout) clients.findViewById(R.id.folder_list)).getListView();
		// A NOT SENT status reads "Uninvited" and an ACCEPTED one reads "Active".
		assertTrue(visibleTexts(list.getAdapter().getView(0, null, list)).contains("Uninvited"));
		assertTrue(visibleTexts(list.getAdapter().getView(1, null, list)).contains("Active"));
		tap(clients, "showDelete");
		assertEquals(View.VISIBLE, clients.findViewById(R.id.button_cancel).getVisibility());
		// The row's delete button is taken from a fresh adapter view once delete mode is on.
		list.getAdapter().getView(0, null, list).findViewById(R.id.button_delete).performClick();
		waitFor(() -> "Folder removed.".equals(alertMessage()));
		// The removed folder's id is sent as agentConnectTagId.
		assertEquals("T1", lastRequest("removeTagWithUserCode").params().get("agentConnectTagId"));
	}

	@Test
	public void anErrorReplyIsShownInsteadOfTheTransactions() {
		server.put("loadTransactionsByProject", "{\"error\":\"Transactions are unavailable.\"}");
		MyTransactionProjectListingsActivity screen = open(null, "goToMyTransactions");
		// Waits for an alert to exist before reading its message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Transactions are unavailable.".equals(alertMessage()));
		assertEquals("Transactions are unavailable.", alertMessage());
		// The error reply leaves the project list empty.
		assertEquals(0, ((ListView) screen.findViewById(R.id.listView_result)).getAdapter().getCount());
	}

	@Test
	public void anAgentWithoutCobrokeListingsOpensOnTheProjectsByMobile() {
		server.put("findCobrokeAgents", "{\"data\":{\"numContacts\":1,\"contacts\":[{\"contactInformation\":{\"userId\":\"55\",\"name\":\"Lim Bee\","
				+ "\"contactNumber\":\"98765432\"},\"listings\":[],\"listingKeys\":{}}]}}");
		server.put("retrieveCobrokeListingsByUserId", "{\"result\":[]}");
		// With no cobroke listings, the screen falls back to looking up the agent's projects by
		// mobile.
		server.put("findUserListingsByMobile", "{\"matchingProjectStreetListings2\":[{\"propertyType\":\"Condominium\",\"projects\":[{\"id\":\"5\",\"name\":\"Palm Court\"}]}]}");
		SearchListingsAgentListingsProjectListingsActivity listings = firstAgentsListings();
		assertEquals("98765432", lastRequest("findUserListingsByMobile").params().get("mobile"));
		// The project layout is shown and the cobroke listing layout is hidden.
		assertEquals(View.VISIBLE, listings.findViewById(R.id.relativeLayout_data).getVisibility());
		assertEquals(View.GONE, listings.findViewById(R.id.agentCobrokeListingLayout).getVisibility());
	}

	@Test
	public void aClientCodeIsCheckedBeforeTheClientIsAdded() {
		server.put("findTagsWithCodesByUser", "{\"agentFolders\":[]}");
		// This first reply does not accept the code, so no add request may follow.
		server.put("validateClientCode", "{\"successMessage\":\"\"}");
		MyClientActivity clients = open("HRB", "goToMyClient");
		enterClientCode(clients, "BAD1");
		waitFor(() -> "Please check your client code!".equals(alertMessage()));
		assertTrue(server.requests().stream().noneMatch(r -> "addClientWithUserCode".equals(r.params().get("action"))));
		// A "valid" reply lets the add request go out with the typed code.
		server.put("validateClientCode", "{\"successMessage\":\"valid\"}");
		enterClientCode(clients, "GOOD2");
		waitFor(() -> server.requests().stream().anyMatch(r -> "addClientWithUserCode".equals(r.params().get("action"))));
		assertEquals("GOOD2", lastRequest("addClientWithUserCode").params().get("userCode"));
	}

	/**
	 * Fills the code dialog's EditText view and presses its button2 to submit, then settles so the
	 * check request runs.
	 */
	private static void enterClientCode(MyClientActivity clients, String code) {
		tap(clients, "enterClientCode");
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(code);
		click(dialog, android.R.id.button2);
		settle(null);
	}

	@Test
	public void theV360PickerListsAnActiveListingWithoutASubtype() {
		// An empty subtype with a built size of 1000; the picker must still list the row.
		server.put("findAllListingsByUserId", "{\"Active\":[{\"type\":\"sale\",\"category\":\"V\",\"total\":1,\"listingPOs\":"
				+ "[{\"id\":\"A1\",\"projectName\":\"Palm Court\",\"propertyType\":\"Condo\",\"quality\":\"80\",\"accurateInd\":true,\"built\":\"1000\","
				+ "\"exclusive\":\"No\",\"almsUniqueListing\":\"No\",\"almsListing\":\"No\",\"source\":\"A\",\"subtype\":\"\",\"xValueDisplayInd\":\"0\",\"dateExp\":\"01-Jan-2027\"}]}]}");
		book_v_360_virtual_tour_activity tour = open("HRB", "goToTopUpV360");
		tap(tour, "goToBookV360");
		ActiveListingPickerActivity picker = next(tour);
		ListView list = picker.findViewById(R.id.listView_listingsSale);
		assertTrue(rows(list).toString(), rows(list).contains("Palm Court"));
	}

	@Test
	public void aPdfOfAnAgentsChosenListingsIsExported() {
		server.put("findCobrokeAgents", "{\"data\":{\"numContacts\":1,\"contacts\":[{\"contactInformation\":{\"userId\":\"55\",\"name\":\"Lim Bee\","
				+ "\"contactNumber\":\"98765432\",\"agencyName\":\"Good Homes\",\"ceaRegNo\":\"R123\"},\"listings\":[],\"listingKeys\":{}}]}}");
		server.put("retrieveCobrokeListingsByUserId", "{\"result\":[{\"id\":\"A88\",\"encryptedId\":\"E88\",\"listingType\":\"A\",\"type\":\"S\",\"subtype\":\"1\","
				+ "\"propertyType\":\"Condominium\",\"name\":\"Palm Court\",\"address\":\"1 Palm Road\",\"askingPrice\":\"1200000\",\"rooms\":\"3\","
				+ "\"exclusive\":\"No\",\"almsListing\":\"Yes\",\"almsUniqueListing\":\"No\",\"source\":\"A\",\"xValueDisplayInd\":\"0\"}]}");
		server.put("/srx/listing/loadXValues/redefinedSearch.srx", "{\"result\":{\"P\":[],\"R\":[]}}");
		server.put("exportListingAsPDF", "{\"result\":\"ok\"}");
		SearchListingsAgentListingsProjectListingsActivity listings = firstAgentsListings();
		waitFor(() -> rows(listings.findViewById(R.id.cobroke_listview)).contains("Palm Court"));
		// The More menu leads to the PDF listing choice and then the summary-with-contact choice.
		click(listings, R.id.btnMore);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // PDF Listing
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // summary with contact
		// Check-all ticks the agent's listings, so the only listing id A88 is sent.
		click(listings, R.id.listings_checkAll);
		click(listings, R.id.btnSend);
		click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
		java.util.Map<String, String> export = lastRequest("exportListingAsPDF").params();
		assertTrue(export.get("listingPropertyId"), export.get("listingPropertyId").contains("A88"));
		// The summary-with-contact choice sets both flags to "true".
		assertEquals("true", export.get("isSummaryReport"));
		assertEquals("true", export.get("displayContacts"));
	}

	/** Mr Tan's folder from My Clients, holding Palm Court (E1) and Orchid Park (E2); its controller, created and shown. */
	private org.robolectric.android.controller.ActivityController<MyClientProjectListingsActivity> twoListingFolder() {
		// Folder T9 with two shortlisted listings, S1 (ref 7) and S2 (ref 8); the sixth format
		// argument fills the photo path.
		server.put("findTagsWithCodesByUser", "{\"agentFolders\":[{\"id\":\"T9\",\"clientName\":\"Mr Tan\",\"userCode\":\"C123\",\"sharedStatus\":\"PENDING\",\"shortlist\":[]}]}");
		String listing = "{\"id\":\"S%s\",\"encryptedRefId\":\"E%s\",\"refId\":\"%s\",\"agentConnectTagId\":\"T9\",\"notesLastUpdated\":\"\","
				+ "\"refListing\":{\"listingType\":\"P\",\"id\":\"%s\",\"type\":\"S\",\"name\":\"%s\",\"askingPrice\":\"1200000\",\"size2\":\"1,000 sqft\",\"rooms\":\"3\",\"liveInd\":\"1\",\"listingPhoto\":\"/photo/%s.jpg\"}}";
		server.put("loadShortlistByFolder", "{\"listings\":[" + String.format(listing, 1, 1, 7, 7, "Palm Court", 7) + "," + String.format(listing, 2, 2, 8, 8, "Orchid Park", 8) + "]}");
		MyClientActivity clients = open("HRB", "goToMyClient");
		ListView folders = ((FolderListLayout) clients.findViewById(R.id.folder_list)).getListView();
		folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
		// Builds the folder from the started intent with its own controller, so callers can drive
		// its lifecycle.
		org.robolectric.android.controller.ActivityController<MyClientProjectListingsActivity> folder = org.robolectric.Robolectric
				.buildActivity(MyClientProjectListingsActivity.class, shadowOf(clients).getNextStartedActivity()).setup();
		settle(null);
		ListView list = folder.get().findViewById(R.id.listView_result);
		// Checks that the shortlist has loaded before the controller is returned.
		assertTrue(rows(list).toString(), rows(list).contains("Orchid Park"));
		return folder;
	}

	@Test
	public void aFilteredClientFolderOpensTheListingThatWasTapped() {
		MyClientProjectListingsActivity folder = twoListingFolder().get();
		type(folder, R.id.editText_SearchProject, "orchid");
		ListView list = folder.findViewById(R.id.listView_result);
		// Only the two listing names are compared, since the rows also hold other texts.
		assertEquals(List.of("Orchid Park"), rows(list).stream().filter(t -> t.equals("Palm Court") || t.equals("Orchid Park")).toList());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent detail = shadowOf(folder).getNextStartedActivity();
		// Position 0 in the filtered list must open Orchid Park (E2, S2), not the first unfiltered
		// listing.
		assertEquals("E2", detail.getStringExtra("encryptedId"));
		assertEquals("S2", detail.getStringExtra("shortListId"));
	}

	@Test
	public void aClientFolderCanBeSearchedAfterComingBackFromAListing() {
		org.robolectric.android.controller.ActivityController<MyClientProjectListingsActivity> folder = twoListingFolder();
		ListView list = folder.get().findViewById(R.id.listView_result);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Replays leaving the folder for a listing and coming back before the search is used.
		folder.pause().stop().restart().start().resume();
		settle(null);
		type(folder.get(), R.id.editText_SearchProject, "palm");
		// Searching after the return must still filter the same list view.
		assertTrue(rows(list).toString(), rows(list).contains("Palm Court") && !rows(list).contains("Orchid Park"));
	}

	@Test
	public void aListingTheServerDoesNotRemoveStaysInTheFolder() {
		server.put("removeShortlistsFromFolder", "{\"error\":\"Listing could not be removed.\"}");
		MyClientProjectListingsActivity folder = twoListingFolder().get();
		ListView list = folder.findViewById(R.id.listView_result);
		// Deleting the first listing asks first; button1 confirms.
		list.getAdapter().getView(0, null, list).findViewById(R.id.imgButtonDeleteShortlist).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
		waitFor(() -> "Listing could not be removed.".equals(alertMessage()));
		// The ids go as a JSON array string.
		assertEquals("[\"S1\"]", lastRequest("removeShortlistsFromFolder").params().get("shortlistIds"));
		// On an error reply both listings stay listed.
		assertTrue(rows(list).toString(), rows(list).contains("Palm Court") && rows(list).contains("Orchid Park"));
	}

	/**
	 * Builds a one-listing active sale reply. Photo is inserted as it stands, so it must be empty
	 * or a complete field ending in a comma.
	 */
	private static String activeSale(String name, String photo) {
		return "{\"Active\":[{\"type\":\"sale\",\"category\":\"V\",\"total\":1,\"listingPOs\":[{\"id\":\"A1\",\"name\":\"" + name + "\","
				+ "\"type\":\"S\",\"subtype\":\"1\",\"propertyType\":\"Condo\",\"district\":\"D10\",\"exclusive\":\"No\",\"almsUniqueListing\":\"No\",\"almsListing\":\"No\","
				+ "\"source\":\"A\"," + photo + "\"xValueCache\":\"1300000\",\"dateExp\":\"01-Jan-2027\",\"roomRental\":\"false\"}]}]}";
	}

	@Test
	public void theListingStepOpenedAgainShowsTheListingsLoadedAgain() {
		server.put("getPcRequestsByUserId", "{\"requests\":{\"S\":[],\"A\":[]}}");
		server.put("findAllListingsByUserId", activeSale("Palm Court", "\"listingPhoto\":\"/photo/1.jpg\","));
		ViewPrintClassifiedsActivity classifieds = open("HRB", "goToPrintClassifieds");
		click(classifieds, R.id.button_create);
		PrintClassifiedsListingPickerActivity picker = next(classifieds);
		click(picker, R.id.viewGroup_fromListingContainer);
		settle(null);
		// Backing out of the listing step and opening it again must load the listings again.
		click(picker, R.id.imageView_back);
		// Changes the reply between visits; only the second name may show.
		server.put("findAllListingsByUserId", activeSale("Bay Point", "\"listingPhoto\":\"/photo/1.jpg\","));
		click(picker, R.id.viewGroup_fromListingContainer);
		settle(null);
		List<String> texts = rows((ListView) picker.findViewById(R.id.listView_listingsSale));
		assertTrue(texts.toString(), texts.contains("Bay Point") && !texts.contains("Palm Court"));
	}

	@Test
	public void aListingWithoutAPhotoStartsAClassifiedWithoutOne() {
		server.put("getPcRequestsByUserId", "{\"requests\":{\"S\":[],\"A\":[]}}");
		server.put("findAllListingsByUserId", activeSale("Palm Court", ""));
		ViewPrintClassifiedsActivity classifieds = open("HRB", "goToPrintClassifieds");
		click(classifieds, R.id.button_create);
		PrintClassifiedsListingPickerActivity picker = next(classifieds);
		click(picker, R.id.viewGroup_fromListingContainer);
		settle(null);
		ListView listings = picker.findViewById(R.id.listView_listingsSale);
		listings.getAdapter().getView(0, null, listings).performClick();
		Intent create = shadowOf(picker).getNextStartedActivity();
		assertEquals("A1", ((ListingPO) create.getSerializableExtra("listingData")).getId());
		// With no listingPhoto field, no image URL extra is set.
		assertEquals(null, create.getStringExtra("listingImageUrl"));
	}

	/** A classified created from the one active listing given, through Print Classifieds' listing step; the create screen, opened. */
	private CreatePrintClassifiedsActivity classifiedFromListing(String activeListings) {
		server.put("getPcRequestsByUserId", "{\"requests\":{\"S\":[],\"A\":[]}}");
		server.put("findAllListingsByUserId", activeListings);
		ViewPrintClassifiedsActivity classifieds = open("HRB", "goToPrintClassifieds");
		click(classifieds, R.id.button_create);
		PrintClassifiedsListingPickerActivity picker = next(classifieds);
		click(picker, R.id.viewGroup_fromListingContainer);
		settle(null);
		ListView listings = picker.findViewById(R.id.listView_listingsSale);
		listings.getAdapter().getView(0, null, listings).performClick();
		return next(picker);
	}

	@Test
	public void aListingWithNoCachedXValueStartsAClassifiedThatAsksForIt() {
		// Drops the cached xValue field, so the create screen requests the xValue itself.
		classifiedFromListing(activeSale("Palm Court", "").replace("\"xValueCache\":\"1300000\",", ""));
		waitFor(() -> server.requests().stream().anyMatch(r -> r.path().endsWith("/loadXValues/redefinedSearch.srx")));
	}

	@Test
	public void theRemarksAndSalesRepTypedForAClassifiedSurviveGoingBackToThem() {
		CreatePrintClassifiedsActivity create = classifiedFromListing(activeSale("Palm Court", "\"askingPrice\":\"1400000\",\"cdResearchSubType\":\"6\","));
		// the ad text step, opened directly as Next from the earlier steps opens it
		((android.support.v4.view.ViewPager) create.findViewById(R.id.viewPager_pages)).setCurrentItem(2, false);
		settle(null);
		EditText remarks = create.findViewById(R.id.editText_remarks);
		EditText salesRep = create.findViewById(R.id.editText_salesRep);
		// Remarks start as "None" here as well.
		assertEquals("None", remarks.getText().toString());
		type(create, R.id.editText_remarks, "View after 6pm");
		type(create, R.id.editText_salesRep, "Ben");
		type(create, R.id.editText_adText, "Palm Court 3br near the MRT");
		click(create, "Next");
		click(create, R.id.imageView_back);
		// Going back to the step must keep the remarks and sales rep typed before Next.
		assertEquals("View after 6pm", remarks.getText().toString());
		assertEquals("Ben", salesRep.getText().toString());
	}

	/** The ad text step of a classified from a listing with the given asking price field, reached as Next reaches it; its remarks as the step fills them. */
	private String remarksOnTheAdTextStep(String askingPrice) {
		// The asking price text is inserted as it stands, so it must be empty or end in a comma.
		CreatePrintClassifiedsActivity create = classifiedFromListing(activeSale("Palm Court", askingPrice + "\"cdResearchSubType\":\"6\","));
		((android.support.v4.view.ViewPager) create.findViewById(R.id.viewPager_pages)).setCurrentItem(2, false);
		settle(null);
		return ((EditText) create.findViewById(R.id.editText_remarks)).getText().toString();
	}

	@Test
	public void aListingWithoutAnAskingPriceReachesTheAdTextStep() {
		// No asking price field at all still reaches the step with the default remarks.
		assertEquals("None", remarksOnTheAdTextStep(""));
	}

	@Test
	public void aListingPricedAsViewToOfferReachesTheAdTextStep() {
		// A non-numeric asking price still reaches the step with the default remarks.
		assertEquals("None", remarksOnTheAdTextStep("\"askingPrice\":\"View to offer\","));
	}

	@Test
	public void aDocumentDeletedWhileFilteredStaysGone() {
		MortgageAppDataSource data = new MortgageAppDataSource(app);
		data.open();
		for (String name : new String[] { "Alice Lim", "Bob Ng" }) {
			CollateDocumentPO po = new CollateDocumentPO();
			po.applicantName = name;
			data.createMortgageApplication(po);
		}
		data.close();
		MortgageDocChooser chooser = open(null, "goToLoanSupportDocs");
		click(chooser, R.id.relativeLayoutViewHistory);
		ManageDocumentActivity history = next(chooser);
		ListView list = history.findViewById(R.id.listView_ManageDocuments);
		type(history, R.id.editTextSearchDocuments, "bob");
		settle(null);
		// Searches the filtered list for the row holding the second name, since headings may come
		// before it.
		int row = 0;
		while (!visibleTexts(list.getAdapter().getView(row, null, list)).contains("Bob Ng")) {
			row++;
		}
		// A long press asks to delete the document; button1 confirms.
		list.getAdapter().getView(row, null, list).performLongClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
		settle(null);
		// Clears the filter so the full list is rebuilt; the deleted document must not return.
		type(history, R.id.editTextSearchDocuments, "");
		settle(null);
		List<String> texts = rows(list);
		assertTrue(texts.toString(), texts.contains("Alice Lim") && !texts.contains("Bob Ng"));
	}
}
