/*
 * Robolectric UI tests for the alert criteria, customer enquiry, agent search, blacklist, mass SMS
 * and SSM, exclusive-listing alert and agent CV screens. Each test first registers canned JSON
 * replies on the shared stub server, keyed by action name or request path. It then opens a screen
 * through one of the main screen's handler names, waits until an expected text is on screen, and
 * drives the views. Finally it checks two things: the parameters of the requests the app sent, and
 * the alert messages it showed. The private helpers wrap those checks: said and sent search
 * everything recorded so far rather than only the latest item, so their order against other
 * dialogs does not matter.
 */
package sg.eldaza.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import sg.eldaza.mobile.AppTestBase;
import sg.eldaza.mobile.dao.UserDao;
import stubserver.StubServer;

/** Alerts, customer enquiries, find agents, blacklist, mass SMS/SSM, agent CV. */
public class AlertsAgentsJobsTest extends AppTestBase {

	/**
	 * Two agent contacts used as the find-agents reply. The first (user 55, mobile 98765432) has
	 * hasToken "true" and the second (user 56) has "false", which the mass SSM choice dialog test
	 * relies on.
	 */
	private static final String AGENTS = "{\"data\":{\"numContacts\":2,\"contacts\":["
			+ "{\"contactInformation\":{\"userId\":\"55\",\"name\":\"Lim Bee\",\"contactNumber\":\"98765432\",\"agencyName\":\"Good Homes\",\"ceaRegNo\":\"R123\",\"hasToken\":\"true\"},\"listings\":[],\"listingKeys\":{}},"
			+ "{\"contactInformation\":{\"userId\":\"56\",\"name\":\"Ong Kai\",\"contactNumber\":\"91112222\",\"agencyName\":\"Fine Realty\",\"ceaRegNo\":\"R456\",\"hasToken\":\"false\"},\"listings\":[],\"listingKeys\":{}}]}}";

	/**
	 * Set only by the tests that launch the main screen themselves rather than going through open.
	 */
	private MainActivity main;

	/** Whether any alert shown so far carries the message (a progress dialog may cover it). */
	private static boolean said(String message) {
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& shadowOf((AlertDialog) d).getMessage() != null && message.equals(shadowOf((AlertDialog) d).getMessage().toString()));
	}

	/**
	 * Presses the positive button (button1) of the most recent alert, then settles so the work the
	 * button starts can run before the next step.
	 */
	private static void confirm() {
		click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
		settle(null);
	}

	/**
	 * True when any recorded request has the given action and carries value under key; the match
	 * is exact, so "98765432," does not match "98765432".
	 */
	private boolean sent(String action, String key, String value) {
		return server.requests().stream().anyMatch(r -> action.equals(r.params().get(action == null ? "" : "action")) && value.equals(r.params().get(key)));
	}

	/**
	 * Looks through every visible text under the activity's decor view, so a match can come from
	 * any part of the window.
	 */
	private static boolean shows(Activity a, String text) {
		return visibleTexts(a.getWindow().getDecorView()).contains(text);
	}

	/**
	 * Polls for up to 10000 ms, then checks once more so the failure message can list what was on
	 * screen and the latest alert's message instead of a bare timeout.
	 */
	private static void waitShows(Activity a, String text) {
		waitUntil(() -> shows(a, text), 10000);
		if (!shows(a, text)) {
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			throw new AssertionError(text + " not in " + visibleTexts(a.getWindow().getDecorView())
					+ (alert == null ? "" : " alert: " + shadowOf(alert).getMessage()));
		}
	}

	@Test
	public void myAlertsListsCriteriaAndDeletesOne() {
		server.put("loadAgentConnectNetworksSummary", "{\"userNetworks\":[{\"id\":\"31\",\"networkName\":\"Bishan condos\",\"searchType\":\"District 20\",\"type\":\"Sale\",\"listingNotificationPOsRevised\":[]}]}");
		server.put("removeAgentConnectNetwork", "{\"Success\":\"Criteria removed.\"}");
		// The alerts summary reply must be registered before the screen opens, since its load is
		// what fills the list.
		MyAlertActivity alerts = open("HRB", "goToMyAlerts");
		waitShows(alerts, "Bishan condos");
		// One network in the reply gives the header count "Criteria (1)".
		assertTrue(shows(alerts, "Criteria (1)"));
		// Delete mode has to be on before the row's delete button is clicked.
		tap(alerts, "showDelete");
		settle(null);
		ListView list = alerts.findViewById(R.id.listview_alerts);
		// The single criterion is child 1 of the list view; child 0 is not a criterion row.
		click(list.getChildAt(1), R.id.button_delete);
		// The id sent is the network's "id" field from the summary reply.
		waitFor(() -> sent("removeAgentConnectNetwork", "agentConnectNetworkId", "31"));
		waitFor(() -> said("Criteria removed."));
	}

	@Test
	public void aTrialSubscriptionIsRefusedAlertsAgentsAndCv() {
		// The subscription is set before login so the logged-in user carries the trial type from
		// the start.
		server.setSubscription(EMAIL, "TRI");
		main = launch();
		tap(main, "goToMyAlerts");
		logInThroughDialog(EMAIL, PASSWORD);
		waitFor(() -> EMAIL.equals(UserDao.getUserEmail(app)));
		// Drains the activity started after login, so the null check inside the loop sees only
		// what each handler starts.
		shadowOf(main).getNextStartedActivity();
		// Each of the three handlers must show the subscription alert and start no activity.
		for (String handler : new String[] { "goToMyAlerts", "goToFindAgents", "goToAgentCv" }) {
			tap(main, handler);
			assertEquals(main.getString(R.string.subscription_alert), alertMessage());
			assertEquals(null, shadowOf(main).getNextStartedActivity());
		}
	}

	/**
	 * One unread enquiry with id 12; its row shows as name plus mobile in brackets.
	 */
	private static final String ENQUIRIES = "{\"srxEnquiryInfoList\":[{\"id\":\"12\",\"name\":\"Tan Ah Kow\",\"message\":\"Is it available?\",\"date\":\"2026-12-01 10:00\",\"source\":\"SRX\",\"mobileLocalNum\":\"91234567\",\"email\":\"tan@example.com\",\"unReadInd\":\"1\"}]}";

	@Test
	public void customerEnquiriesListAndBulkDelete() {
		server.put("loadAgentEnquiries", ENQUIRIES);
		CustomerEnquiryActivity list = open("HRB", "goToCustomerEnquiry");
		waitShows(list, "Tan Ah Kow (91234567)");
		assertTrue(shows(list, "Customer enquiries (1)"));
		click(list.getWindow().getDecorView(), "Edit");
		// In edit mode the check-all box selects every enquiry row, so Delete covers all of them.
		click(list, R.id.checkbox_customerEnquiryCheckAll);
		click(list.getWindow().getDecorView(), "Delete");
		confirm();
		// Ids go as a JSON array string, so one enquiry is sent as "[12]".
		waitFor(() -> sent("deleteSRXAgentEnquiry", "enquiryIds", "[12]"));
		// After the delete the row disappears and the header count drops from 1 to 0 without a
		// reload being awaited.
		assertFalse(shows(list, "Tan Ah Kow (91234567)"));
		assertTrue(shows(list, "Customer enquiries (0)"));
	}

	@Test
	public void readOneEnquiryCallAndDelete() {
		server.put("loadAgentEnquiries", ENQUIRIES);
		CustomerEnquiryActivity list = open("HRB", "goToCustomerEnquiry");
		waitShows(list, "Tan Ah Kow (91234567)");
		// The pull-to-refresh wrapper is not itself a ListView; its refreshable view holds the
		// rows.
		ListView rows = list.<com.handmark.pulltorefresh.library.PullToRefreshListView>findViewById(R.id.listview_customerEnquiries).getRefreshableView();
		// The first enquiry is at child 1 and position 1 of the refreshable list.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		CustomerEnquiryDetailActivity detail = next(list);
		// Opening the detail marks the enquiry read with its id.
		waitFor(() -> sent("markAgentEnquiryRead", "enquiryId", "12"));
		assertTrue(shows(detail, "Is it available?"));
		click(detail, R.id.textview_ceCall);
		// The call button shows a prompt whose message is the same "name (mobile)" text as the
		// row.
		assertEquals("Tan Ah Kow (91234567)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		tap(detail, "deleteEnquiryPrompt");
		confirm();
		waitFor(() -> sent("deleteSRXAgentEnquiry", "enquiryIds", "[12]"));
		// Deleting from the detail screen finishes it with RESULT_OK.
		waitFor(detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	@Test
	public void findAgentsByNameAndMobile() {
		server.put("findCobrokeAgents", AGENTS);
		String tanMei = "{\"data\":{\"contacts\":[{\"contactInformation\":{\"userId\":\"57\",\"name\":\"Tan Mei\",\"contactNumber\":\"93334444\"},\"listings\":[],\"listingKeys\":{}}]}}";
		server.put("findAgentsByName", tanMei);
		server.put("findAgentsByMobile", tanMei);
		SearchAgentActivity find = open("HRB", "goToFindAgents");
		waitShows(find, "Lim Bee");
		assertTrue(shows(find, "Agents (2)"));
		// A text starting with letters runs a name search.
		type(find, R.id.editText_searchAgent, "Tan");
		tap(find, "search");
		waitShows(find, "Tan Mei");
		assertTrue(sent("findAgentsByName", "name", "Tan"));
		assertTrue(shows(find, "Agents (1)"));
		// A digit-only text runs a mobile search with the typed digits.
		type(find, R.id.editText_searchAgent, "9333");
		tap(find, "search");
		waitFor(() -> sent("findAgentsByMobile", "mobile", "9333"));
		waitShows(find, "Tan Mei");
		// Two characters are refused locally with the at-least-3-characters alert; no search is
		// awaited.
		type(find, R.id.editText_searchAgent, "Ta");
		tap(find, "search");
		assertEquals(find.getString(R.string.atLeast3Chars), alertMessage());
	}

	/**
	 * Takes the row view straight from the adapter with no recycled view, so the row need not be
	 * laid out; the click goes to that view's own checkbox.
	 */
	private static void tickRow(SearchAgentActivity find, int row) {
		ListView list = find.findViewById(R.id.listview_agents);
		list.getAdapter().getView(row, null, list).findViewById(R.id.checkBox_check).performClick();
	}

	@Test
	public void blacklistAndUnblacklistAgents() {
		server.put("findCobrokeAgents", AGENTS);
		server.put("findBlacklistedAgents", "{\"data\":{\"contacts\":[{\"contactInformation\":{\"userId\":\"58\",\"name\":\"Koh Ben\",\"contactNumber\":\"95556666\",\"blacklisted\":\"YES\"},\"listings\":[],\"listingKeys\":{}}]}}");
		server.put("blackListAgent", "{\"result\":\"ok\"}");
		server.put("removeAgentFromBlackList", "{\"result\":\"ok\"}");
		SearchAgentActivity find = open("HRB", "goToFindAgents");
		waitShows(find, "Lim Bee");
		tap(find, "showActionBar");
		// Row 1 is the first agent; the blacklist request then carries that agent's mobile.
		tickRow(find, 1);
		tap(find, "blacklistAgent");
		confirm();
		// Mobiles are sent each followed by a comma, so one agent gives "98765432,".
		waitFor(() -> sent("blackListAgent", "mobile", "98765432,"));
		waitFor(() -> said(find.getString(R.string.searchListingsAgentresult_blacklistSuccess)));

		// The blacklisted list replaces the shown agents, so row 1 is now the blacklisted agent.
		tap(find, "loadBlacklistedAgent");
		waitShows(find, "Koh Ben");
		tap(find, "showActionBar");
		tickRow(find, 1);
		tap(find, "unblackListAgent");
		confirm();
		waitFor(() -> sent("removeAgentFromBlackList", "mobile", "95556666,"));
		waitFor(() -> said(find.getString(R.string.searchListingsAgentresult_unblacklistSuccess)));
	}

	@Test
	public void massSmsAndSsmToChosenAgents() {
		server.put("findCobrokeAgents", AGENTS);
		server.put("findAgentsByName", AGENTS);
		server.put("leadTracking", "{\"result\":\"ok\"}");
		SearchAgentActivity find = open("HRB", "goToFindAgents");
		waitShows(find, "Lim Bee");
		// The search runs by name even though the text is an agency name, and the reply reuses the
		// two-agent list.
		type(find, R.id.editText_searchAgent, "Good Homes");
		tap(find, "search");
		waitFor(() -> sent("findAgentsByName", "name", "Good Homes"));
		// Lets the search results settle before mass SMS mode is switched on; otherwise the ticks
		// could land on stale rows.
		settle(null);
		tap(find, "massSMS");
		tickRow(find, 1);
		tickRow(find, 2);
		tap(find, "sendmassSMS");
		// Several dialogs can be shown, so the recipient-choice dialog is picked out by the view
		// it contains.
		Dialog choice = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.textView_all) != null).findFirst().get();
		// Of the two ticked agents, one has hasToken "false", and the dialog counts exactly one
		// without SSM.
		assertEquals("Agents without SSM (1)", ((TextView) choice.findViewById(R.id.textView_withoutSSM)).getText().toString());
		click(choice, R.id.textView_all);
		// Choosing all sends both user ids joined by a comma; medium "1" marks the SMS lead.
		waitFor(() -> sent("leadTracking", "toUserId", "55,56"));
		assertTrue(sent("leadTracking", "medium", "1"));

		tap(find, "hideActionBar");
		tap(find, "massSSM");
		tickRow(find, 1);
		tap(find, "sendMassSSM");
		// Mass SSM with one ticked agent is tracked with medium "4" and then opens the SSM message
		// screen.
		waitFor(() -> sent("leadTracking", "medium", "4"));
		assertEquals(SSMMessageActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void massMessagesNeedARecipient() {
		server.put("findCobrokeAgents", AGENTS);
		SearchAgentActivity find = open("HRB", "goToFindAgents");
		waitShows(find, "Lim Bee");
		tap(find, "massSMS");
		tap(find, "sendmassSMS");
		// Sending with no ticked agent shows the no-recipient alert in both modes.
		assertEquals(find.getString(R.string.searchListingsAgentresult_smsNoRecipientError), alertMessage());
		tap(find, "hideActionBar");
		tap(find, "massSSM");
		tap(find, "sendMassSSM");
		assertEquals(find.getString(R.string.ssm_noRecipientSelected), alertMessage());
	}

	/**
	 * The agentCvPO field is a JSON string nested inside the reply, hence the escaped quotes; its
	 * aboutMe text is what the view screen shows.
	 */
	private static final String CV = "{\"result\":{\"name\":\"Lim Bee\",\"agencyName\":\"Good Homes\",\"ceaRegNo\":\"R123\",\"mobile\":\"98765432\",\"userId\":\"1001\",\"agentCvPO\":\"{\\\"encryptedId\\\":\\\"cv9\\\",\\\"aboutMe\\\":\\\"Ten years in District 20\\\",\\\"showProfile\\\":true,\\\"districtsCovered\\\":[]}\"}}";

	@Test
	public void viewMyAgentCv() {
		server.put("/srx/agent/loadUserAgentWithCv/redefinedSearch.srx", CV);
		ViewAgentCvActivity cv = open("HRB", "goToAgentCv");
		waitShows(cv, "Ten years in District 20");
		assertTrue(shows(cv, "Lim Bee"));
		// With a CV present, the create prompt is absent.
		assertFalse(shows(cv, "Create my Agent CV"));
	}

	@Test
	public void aCurrentListingWithoutASubtypeShowsItsSizeInMyAgentCv() {
		server.put("/srx/agent/loadUserAgentWithCv/redefinedSearch.srx", "{\"result\":{\"name\":\"Lim Bee\",\"userId\":\"1001\","
				+ "\"agentCvPO\":\"{\\\"encryptedId\\\":\\\"cv9\\\",\\\"aboutMe\\\":\\\"Ten years in District 20\\\",\\\"showListings\\\":true}\"}}");
		// A sale listing with an empty subtype and a built size of 1000.
		server.put("/srx/listing/findActiveAndTransactedListingsByUserId/redefinedSearch.srx", "{\"activeListings\":[{\"type\":\"sale\","
				+ "\"listingPOs\":[{\"id\":\"71\",\"name\":\"Sky Vue\",\"subtype\":\"\",\"built\":\"1000\"}]}]}");
		ViewAgentCvActivity cv = open("HRB", "goToAgentCv");
		waitShows(cv, "Ten years in District 20");
		click(cv, R.id.textView_currentListingTab);
		waitShows(cv, "Sky Vue");
		// 1000 square feet is about 92.9 square metres, which is shown rounded as 93.
		assertTrue(shows(cv, "1,000 sqft / 93 sqm"));
	}

	@Test
	public void withoutACvTheMarketingPanelOffersToCreateOne() {
		// A null agentCvPO means no CV, so the marketing panel offers creation instead.
		server.put("/srx/agent/loadUserAgentWithCv/redefinedSearch.srx", "{\"result\":{\"name\":\"Lim Bee\",\"userId\":\"1001\",\"agentCvPO\":null}}");
		ViewAgentCvActivity cv = open("HRB", "goToAgentCv");
		waitShows(cv, "Create my Agent CV");
		assertTrue(shows(cv, "agentcv.example/LimBee"));
		click(cv.getWindow().getDecorView(), "Create my Agent CV");
		confirm();
		// Confirming the create prompt opens the settings page, selected by the "pageId" extra.
		assertEquals("settings", shadowOf(cv).getNextStartedActivity().getStringExtra("pageId"));
	}

	/** Opens my agent CV, waits for its Who Am I ("Ten years in District 20"), taps Edit and picks the Who Am I page. */
	private EditAgentCvActivity whoAmIEditor() {
		ViewAgentCvActivity cv = open("HRB", "goToAgentCv");
		waitShows(cv, "Ten years in District 20");
		click(cv.getWindow().getDecorView(), "Edit");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		return next(cv);
	}

	@Test
	public void editWhoAmIInMyAgentCv() {
		server.put("/srx/agent/loadUserAgentWithCv/redefinedSearch.srx", CV);
		server.put("/srx/agent/saveUpdateUserAgentCv/redefinedSearch.srx", "{\"result\":\"success\"}");
		EditAgentCvActivity edit = whoAmIEditor();
		EditText whoAmI = edit.findViewById(R.id.editText_whoAmI);
		waitFor(() -> "Ten years in District 20".equals(whoAmI.getText().toString()));
		// Builds 501 'x' characters by replacing each NUL of a fresh char array; saving that text
		// triggers the character-limit alert.
		type(edit, R.id.editText_whoAmI, new String(new char[501]).replace('\0', 'x'));
		// Runs 100 ms of posted main-looper work so the typed text has been handled before Save is
		// clicked.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		click(edit.getWindow().getDecorView(), edit.getString(R.string.save));
		assertEquals(edit.getString(R.string.editAgentCv_hitWhoAmICharLimit), alertMessage());
		type(edit, R.id.editText_whoAmI, "Fifteen years in Bishan");
		click(edit.getWindow().getDecorView(), edit.getString(R.string.save));
		waitFor(() -> said(edit.getString(R.string.editAgentCv_agentCvSavedSuccessfully)));
		assertTrue(server.requests().stream().anyMatch(r -> r.path().contains("saveUpdateUserAgentCv")
				&& r.params().get("data").contains("\"aboutMe\":\"Fifteen years in Bishan\"")));
	}

	@Test
	public void seeWhatAnAlertMatched() {
		server.put("loadAgentConnectNetworksSummary", "{\"userNetworks\":[{\"id\":\"31\",\"networkName\":\"Bishan condos\",\"unread\":\"YES\",\"listingNotificationPOsRevised\":[]}]}");
		// The detail reply has two condo projects (ids 7 and 9) and one HDB transaction project
		// (id 8).
		server.put("loadAgentConnectNetworkDetail", "{\"userNetwork\":{\"id\":\"31\",\"listingNotificationPOsRevised\":[{\"propertyType\":\"Condo\",\"projects\":[{\"id\":\"7\",\"name\":\"Bishan Loft\"},{\"id\":\"9\",\"name\":\"Sky Vue\"}]}],"
				+ "\"transactionProjectPOs\":[{\"propertyType\":\"HDB\",\"projects\":[{\"id\":\"8\",\"name\":\"Block 123 Bishan St 12\",\"transactionKeyVOs\":[{\"id\":\"T1\"}]}]}]}}");
		server.put("updateNetworkRead", "{\"result\":\"ok\"}");
		MyAlertActivity alerts = open("HRB", "goToMyAlerts");
		waitShows(alerts, "Bishan condos");
		ListView list = alerts.findViewById(R.id.listview_alerts);
		// Tapping the preview image on the first criterion opens the matched-listings screen.
		click(list.getChildAt(1), R.id.ImageView_Preview);
		MyAlertViewAlertsActivity matched = next(alerts);
		waitShows(matched, "Bishan Loft");
		assertTrue(sent("loadAgentConnectNetworkDetail", "networkId", "31"));
		// Opening a criterion marked unread sends a read update for network 31.
		waitFor(() -> sent("updateNetworkRead", "networkId", "31"));
		server.put("exportProjectListingAsPDF", "{\"result\":\"ok\"}");
		tap(matched, "showActionBar");
		// The project list is the first child of the data container rather than a view with its
		// own id.
		ListView projects = (ListView) ((ViewGroup) matched.findViewById(R.id.relativeLayout_data)).getChildAt(0);
		for (String name : new String[] { "Bishan Loft", "Sky Vue" }) {
			// withText finds the name's text view; two parents up is the row that holds the
			// checkbox.
			click((View) withText(projects, name).getParent().getParent(), R.id.checkBox_resultProject);
		}
		tap(matched, "exportPDF");
		// Both ticked projects are exported; their ids may come in either order, so both joins are
		// accepted.
		String exported = lastRequest("exportProjectListingAsPDF").params().get("crunchResearchStreetIds");
		assertTrue(exported, "7,9".equals(exported) || "9,7".equals(exported));
		((android.widget.Spinner) matched.findViewById(R.id.spinner_viewOption)).setSelection(1);
		// Spinner position 1 switches to the transactions view.
		waitShows(matched, "Block 123 Bishan St 12");
		ListView transactions = (ListView) ((ViewGroup) matched.findViewById(R.id.relativeLayout_projectTransactions)).getChildAt(0);
		transactions.performItemClick(transactions.getChildAt(1), 1, 0);
		next(matched);
		// The HDB project's id 8 is passed as the street id when its transactions are loaded.
		waitFor(() -> sent("loadTransactionsByTransactionKeys", "crunchResearchStreetId", "8"));
	}

	@Test
	public void alertOtherAgentsAboutAnExclusiveListing() {
		// The reply gives both the success alert text and an SMS text.
		server.put("notifyExclusiveListing", "{\"numAgentsNotified\":\"12\",\"Success\":\"12 agents alerted about your exclusive.\",\"SuccessSMS\":\"New exclusive at Bishan Loft, call me.\"}");
		main = launch();
		tap(main, "goToMyAlerts");
		logInThroughDialog(EMAIL, PASSWORD);
		waitFor(() -> EMAIL.equals(UserDao.getUserEmail(app)));
		// The extras the exclusive confirmation page passes on.
		android.content.Intent intent = new android.content.Intent(app, SendAlertActivity.class)
				.putExtra("Success", "Your exclusive at Bishan Loft matches 12 alerts.")
				.putExtra("exclusiveListingId", "E77").putExtra("numAgentsNotified", "12");
		// Builds the send screen directly with the extras the earlier page would pass, after the
		// login above.
		SendAlertActivity send = settle(org.robolectric.Robolectric.buildActivity(SendAlertActivity.class, intent).setup().get());
		assertTrue(shows(send, "Your exclusive at Bishan Loft matches 12 alerts."));
		click(send, R.id.ButtonSendNow);
		// The confirmation prompt puts the numAgentsNotified extra into its text.
		assertEquals("Send this alert to 12 agents?", alertMessage());
		confirm();
		// The exclusiveListingId extra is sent as listingPropertyId.
		waitFor(() -> sent("notifyExclusiveListing", "listingPropertyId", "E77"));
		waitFor(() -> said("12 agents alerted about your exclusive."));
	}

	/** The list with that id that has an adapter (the pager's pages share ids). */
	private static ListView withAdapter(View view, int id) {
		// A depth-first search: the first view with the id whose adapter is set wins. It casts any
		// view with the id to ListView.
		if (view.getId() == id && ((ListView) view).getAdapter() != null) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = withAdapter(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		// Null when no view in the tree matches.
		return null;
	}

	@Test
	public void addAnAlertCriterionByDistrict() {
		// An empty criteria list, so adding starts from a blank screen.
		server.put("loadAgentConnectNetworksSummary", "{\"userNetworks\":[]}");
		server.put("addAgentConnectNetwork", "{\"Success\":\"Alert criteria added.\"}");
		MyAlertActivity alerts = open("HRB", "goToMyAlerts");
		settle(null);
		tap(alerts, "goToAddNewCriteria");
		MyAlertAddNewCriteriaActivity add = next(alerts);
		click(add, R.id.button_searchByDistrictOption);
		settle(null);
		// The district list is looked up by adapter because pager pages share the same view id.
		ListView districts = withAdapter(add.getWindow().getDecorView(), R.id.listView_district);
		districts.getAdapter().getView(0, null, districts).findViewById(R.id.checkBox_district).performClick();
		tap(add, "goToDistrictSearchResult");
		// The refine panel is the second child of the district list's grandparent container.
		View refine = ((ViewGroup) districts.getParent().getParent()).getChildAt(1);
		assertTrue(refine.isShown());
		type(refine, R.id.editText_criteriaName, "Marina homes");
		tap(add, "exitRefineSearchPanel");
		waitFor(() -> said("Alert criteria added."));
		// The district key sent is the first entry of the districtKey resource array, matching the
		// row 0 that was ticked.
		String firstDistrict = add.getResources().getStringArray(R.array.districtKey)[0];
		assertTrue(sent("addAgentConnectNetwork", "districts", firstDistrict));
		assertTrue(sent("addAgentConnectNetwork", "networkName", "Marina homes"));
		// Among the alerts still showing, the success alert is picked out by its message; its
		// neutral button (button3) returns to the alerts list.
		click(ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing()).map(d -> (AlertDialog) d)
				.filter(d -> "Alert criteria added.".equals(String.valueOf(shadowOf(d).getMessage()))).findFirst().get(), android.R.id.button3);
		settle(null);
		assertEquals(MyAlertActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addAnAlertCriterionByCurrentLocation() {
		server.put("loadAgentConnectNetworksSummary", "{\"userNetworks\":[]}");
		server.put("findPostalCodeForCurrentLocation", "{\"postalCode\":\"570150\",\"po\":\"{\\\"address\\\":\\\"150 Bishan St 11\\\"}\"}");
		server.put("addAgentConnectNetwork", "{\"Success\":\"Alert criteria added.\"}");
		// Enabling GPS on the shadow location manager lets the screen receive the simulated fix.
		android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		MyAlertActivity alerts = open("HRB", "goToMyAlerts");
		settle(null);
		tap(alerts, "goToAddNewCriteria");
		MyAlertAddNewCriteriaActivity add = next(alerts);
		click(add, R.id.button_searchByCurrentLocationOption);
		settle(null);
		android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(1.35);
		fix.setLongitude(103.85);
		// Delivers the fix to registered listeners; the postal-code lookup then sends its latitude
		// as the text "1.35".
		shadowOf(locations).simulateLocation(fix);
		waitShows(add, "150 Bishan St 11");
		assertTrue(sent("findPostalCodeForCurrentLocation", "latitude", "1.35"));
		// The fields sit in the screen's currentLocationView panel, not directly in the activity's
		// content.
		type(add.currentLocationView, R.id.editText_criteriaName, "Near home");
		click(add.currentLocationView, "Add alert");
		waitFor(() -> said("Alert criteria added."));
		StubServer.Request sent = lastRequest("addAgentConnectNetwork");
		assertEquals("570150", sent.params().get("postalCode"));
		assertEquals("Near home", sent.params().get("networkName"));
		// The add request carries the postal code from the lookup reply, the typed name, and
		// locationType "5".
		assertEquals("5", sent.params().get("locationType"));
	}

	@Test
	public void aBlacklistErrorFromTheServerIsShown() {
		server.put("findCobrokeAgents", AGENTS);
		// An "error" reply is shown as its message instead of the success alert.
		server.put("blackListAgent", "{\"error\":\"You cannot blacklist this agent.\"}");
		SearchAgentActivity find = open("HRB", "goToFindAgents");
		waitShows(find, "Lim Bee");
		tap(find, "showActionBar");
		tickRow(find, 1);
		tap(find, "blacklistAgent");
		confirm();
		waitFor(() -> said("You cannot blacklist this agent."));
		assertFalse(said(find.getString(R.string.searchListingsAgentresult_blacklistSuccess)));
	}

	@Test
	public void aCvWithNoDistrictsChosenOpensInTheEditor() {
		// Drops the districtsCovered field, so the CV has no district list at all.
		server.put("/srx/agent/loadUserAgentWithCv/redefinedSearch.srx", CV.replace(",\\\"districtsCovered\\\":[]", ""));
		EditAgentCvActivity edit = whoAmIEditor();
		EditText whoAmI = edit.findViewById(R.id.editText_whoAmI);
		waitFor(() -> "Ten years in District 20".equals(whoAmI.getText().toString()));
	}

	@Test
	public void checkAllInTheBlacklistUnblacklistsEveryShownAgent() {
		// Check-all in the blacklist view sends every shown agent's mobile.
		server.put("findCobrokeAgents", AGENTS);
		server.put("findBlacklistedAgents", "{\"data\":{\"contacts\":["
				+ "{\"contactInformation\":{\"userId\":\"58\",\"name\":\"Koh Ben\",\"contactNumber\":\"95556666\",\"blacklisted\":\"YES\"},\"listings\":[],\"listingKeys\":{}},"
				+ "{\"contactInformation\":{\"userId\":\"59\",\"name\":\"Lee Choo\",\"contactNumber\":\"95557777\",\"blacklisted\":\"YES\"},\"listings\":[],\"listingKeys\":{}}]}}");
		server.put("removeAgentFromBlackList", "{\"result\":\"ok\"}");
		SearchAgentActivity find = open("HRB", "goToFindAgents");
		waitShows(find, "Lim Bee");
		tap(find, "loadBlacklistedAgent");
		waitShows(find, "Lee Choo");
		tap(find, "showActionBar");
		tickRow(find, 0); // the header's check all
		tap(find, "unblackListAgent");
		confirm();
		// Two mobiles, each followed by a comma.
		assertEquals("95556666,95557777,", lastRequest("removeAgentFromBlackList").params().get("mobile"));
	}

	@Test
	public void deleteDoesNothingWhenTheCriteriaFailedToLoad() {
		// An "error" reply to the summary load leaves the criteria list unloaded.
		server.put("loadAgentConnectNetworksSummary", "{\"error\":\"Please try again later.\"}");
		MyAlertActivity alerts = open("HRB", "goToMyAlerts");
		waitFor(() -> said("Please try again later."));
		// Cancels the error alert so the next tap reaches the screen.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		settle(null);
		tap(alerts, "showDelete");
		// With nothing loaded, showDelete leaves the delete button shown and the cancel button
		// hidden, so the screen does not enter delete mode.
		assertEquals(View.VISIBLE, alerts.findViewById(R.id.button_delete).getVisibility());
		assertEquals(View.GONE, alerts.findViewById(R.id.button_cancel).getVisibility());
	}
}
