/*
 * Robolectric tests that start screens directly by intent, with the extras each screen reads, and
 * check what they show, send and return. Each test first registers canned JSON on the test server
 * with server.put(action, json), then starts the screen through open, which signs in through the
 * LoginDialog when the app needs a login and then starts a fresh instance. Checks then read
 * visible views, the latest AlertDialog, intents queued by the shadow application or activity,
 * activity results, and the requests the server recorded with their action and other parameters.
 * Stubs are put before the screen starts because several screens request data as soon as they are
 * created.
 */
package sg.eldaza.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import sg.eldaza.mobile.AppTestBase;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.LoginDialog;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.PropertyTrackerClientPO;
import sg.eldaza.mobile.domain.SummarySummaryPO;
import sg.eldaza.mobile.domain.UnitPO;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import sg.eldaza.mobile.helper.LoginHelper;

/** Screens nothing in the code starts, started by intent with their extras. */
public class OrphanScreensATest extends AppTestBase {

    /** Starts the screen; a signed-out user signs in on the LoginDialog it shows, then it is started again. */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // When a login is needed, the first instance exists only to show the LoginDialog; it is
        // left behind, and the instance returned below is built after the stored email matches, so
        // it starts already signed in.
        if (LoginHelper.needToLoginClient(app)) {
            Robolectric.buildActivity(screen, intent).setup();
            logInThroughDialog(EMAIL, PASSWORD);
            // Login completes asynchronously, so the test blocks until UserDao holds the signed-in
            // email before going on.
            waitFor(() -> EMAIL.equals(UserDao.getUserEmail(app)));
            // the login returns to the dashboard; that start is not the screen's own
            settle(null);
            // Each queued started intent is drained so that a later next or getNextStartedActivity
            // sees only intents the screen under test starts itself.
            while (shadowOf(app).getNextStartedActivity() != null) {
            }
        }
        // Both paths return a screen built after sign-in and settled, so tests can read its views
        // straight away.
        return settle(Robolectric.buildActivity(screen, intent).setup().get());
    }

    private Intent intent(Class<?> screen) {
        return new Intent(app, screen);
    }

    /**
     * Returns null when no AlertDialog has been shown yet, otherwise the message of the most
     * recent one as a string, so a test can compare it with a resource string or a literal.
     */
    private static String alertText() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    /**
     * True when any recorded request carried the given value in its action parameter, whichever
     * path it used.
     */
    private boolean sent(String action) {
        return server.requests().stream().anyMatch(r -> action.equals(r.params().get("action")));
    }

    @Test
    public void crashReportSendsTheStoredTraceOnce() {
        // The crash screen below is built bare, so this call is what signs the user in first,
        // which the later userId check relies on.
        open(HomeClosingActivity.class, intent(HomeClosingActivity.class));
        Robolectric.buildActivity(HandleUncaughtExceptionActivity.class, intent(HandleUncaughtExceptionActivity.class)).setup();
        assertEquals(app.getString(R.string.handleUncaughtException_message), alertText());
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is held before any click so that its later text and enabled state
        // can be read from the same dialog.
        Button send = report.getButton(AlertDialog.BUTTON_POSITIVE);
        click(report, android.R.id.button1);
        settle(null);
        // With no trace stored yet, a click on the positive button sends nothing.
        assertFalse(sent("emailException"));

        // Storing a trace under the screen's preference key is what gives the second click
        // something to send.
        PackageUtil.setValueByKeyToSharedPreference(app, null, HandleUncaughtExceptionActivity.KEY_UNCAUGHT_EXCEPTION_MESSAGE, "java.lang.IllegalStateException: x");
        click(report, android.R.id.button1);
        // The send is asynchronous, so the test waits until the button reads Sent, then checks it
        // was disabled so the same trace cannot be sent again from it.
        waitFor(() -> "Sent".equals(send.getText().toString()));
        assertFalse(send.isEnabled());
        // The report goes to the exceptions path carrying the stored trace as stackTrace and the
        // signed-in user's id as userId.
        assertTrue(server.requests().stream().anyMatch(r -> r.path().endsWith("/mobile/iphone/exceptions.mobile3")
                && "java.lang.IllegalStateException: x".equals(r.params().get("stackTrace"))
                && UserDao.getUserId(app).equals(r.params().get("userId"))));
    }

    @Test
    public void homeClosingAsksToSignInThenShowsItsProgressPage() {
        Robolectric.buildActivity(HomeClosingActivity.class, intent(HomeClosingActivity.class)).setup();
        // A screen built while signed out shows the LoginDialog at once, before open signs in and
        // rebuilds it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        HomeClosingActivity screen = open(HomeClosingActivity.class, intent(HomeClosingActivity.class));
        assertTrue(screen.findViewById(R.id.layout_account_template).isShown());
    }

    @Test
    public void elevationUnitsOpensWithItsUnitLayout() {
        ElevationUnitsListViewActivity screen = open(ElevationUnitsListViewActivity.class, intent(ElevationUnitsListViewActivity.class));
        assertTrue(screen.findViewById(R.id.priceValue).isShown());
        // Nothing is passed or stubbed, so the unit layout shows with an adapter holding zero
        // rows.
        assertEquals(0, screen.adapter.getCount());
    }

    @Test
    public void agentResultListOpensEmpty() {
        SearchResultAgentActivity screen = open(SearchResultAgentActivity.class, intent(SearchResultAgentActivity.class));
        ListView list = screen.findViewById(R.id.listview_listings);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void xtvPlaysTheGivenVideoAndClosesWithoutOne() {
        // Built without open, so no sign-in takes place; the videoID extra is what the screen
        // plays, shown here as a text naming abc123.
        XTVActivity screen = settle(Robolectric.buildActivity(XTVActivity.class, intent(XTVActivity.class).putExtra("videoID", "abc123")).setup().get());
        assertTrue(visibleTexts(screen.findViewById(R.id.youtube_player)).contains("Video abc123 (no player here)"));
        // Without a videoID extra the screen finishes itself during setup.
        XTVActivity none = Robolectric.buildActivity(XTVActivity.class, intent(XTVActivity.class)).setup().get();
        assertTrue(none.isFinishing());
    }

    @Test
    public void propertyTrackerRowOpensItsPageInTheBrowser() {
        // The tracker's urlForSharing points back at the test server, so the browser's loaded URL
        // can be compared exactly.
        server.put("loadMyPropertyTrackers", "{\"result\":[{\"ptUserId\":\"77\",\"address\":\"8 Orchid Lane\",\"postalCode\":\"123456\","
                + "\"urlForSharing\":\"" + server.baseUrl() + "/tracker/77\"}]}");
        PropertyTrackerTotalActivity total = open(PropertyTrackerTotalActivity.class, intent(PropertyTrackerTotalActivity.class));
        ListView list = total.findViewById(R.id.listView_propertyTrackers);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Tapping position 0, the only row, starts the browser screen with the tracker's sharing
        // URL and the title my Property Tracker.
        list.performItemClick(null, 0, 0);
        WebBrowserActivity browser = next(total);
        assertEquals("my Property Tracker", ((TextView) browser.findViewById(R.id.textView_title)).getText().toString());
        assertEquals(server.baseUrl() + "/tracker/77", shadowOf((WebView) browser.findViewById(R.id.webViewDefault)).getLastLoadedUrl());
    }

    /** Starts the mortgage calculator by intent, without signing in. */
    private MortgageCalculatorActivity mortgageCalculator() {
        return settle(Robolectric.buildActivity(MortgageCalculatorActivity.class, intent(MortgageCalculatorActivity.class)).setup().get());
    }

    @Test
    public void mortgageCalculatorFillsTheLoanAndInstalmentsAndNamesEmptyFields() {
        MortgageCalculatorActivity screen = mortgageCalculator();
        click(screen, R.id.ButtonCalulate);
        // Both fields are empty, so the alert lists each missing field on its own line; startsWith
        // allows further lines after these two.
        assertTrue(alertText(), alertText().startsWith("Purchase Price not entered\nDown Payment Percent not entered\n"));

        type(screen, R.id.EditTextPurchasePrice, "125000");
        type(screen, R.id.EditTextDnPaymentPercent, "20");
        // Typing price and percent fills the other fields at once: 20 percent of 125000 gives a
        // down payment of $25,000 and a loan of 125000 minus 25000, $100,000.
        assertEquals("$25,000", ((EditText) screen.findViewById(R.id.EditTextDnPayment)).getText().toString());
        assertEquals("$100,000", ((EditText) screen.findViewById(R.id.EditTextHousingLoan)).getText().toString());
        type(screen, R.id.EditTextLoanPeriod, "1");
        type(screen, R.id.EditTextAnnualInterest, "12");
        click(screen, R.id.ButtonCalulate);
        // Loan 100000 over 1 year at 12 percent is 12 months at 0.01, and 100000 × 0.01 / (1 −
        // 1.01^−12) is about 8884.88, shown with the fraction dropped as $8,884.
        assertEquals("$8,884", ((EditText) screen.findViewById(R.id.EditTextMonthlyInstallment)).getText().toString());
        // The total is twelve times the shown instalment, 8884 × 12 = 106608, and the interest is
        // that total less the 100000 loan, 6608.
        assertEquals("$106,608", ((EditText) screen.findViewById(R.id.EditTextTotalPayment)).getText().toString());
        assertEquals("$6,608", ((EditText) screen.findViewById(R.id.EditTextInterestPaid)).getText().toString());
    }

    @Test
    public void advancedTransactionSearchFindsThePostalCodeThenListsNearbyProjects() {
        // The location stub gives one road with postal code 238801 and locationType 2, which the
        // result screen passes on in its project search.
        server.put("searchLocation", "{\"locations\":[{\"key\":\"Roads\",\"value\":[{\"additionalInfo\":\"\",\"additionalInfo2\":\"\",\"latitude\":1.3,"
                + "\"longitude\":103.8,\"location\":\"Orchard Road\",\"locationType\":2,\"postalCode\":\"238801\"}]}]}");
        server.put("searchProjectsByType", "{\"Projects\":[[\"1 project\"],[\"Condominium\",{\"id\":\"77\",\"name\":\"Palm Court\",\"cdResearchSubtype\":\"6\"}]]}");
        // The keywordText extra pre-fills the one-character keyword O, so the first search is
        // refused with the atLeast2Chars alert.
        AdvancedSearchTransactionActivity search = open(AdvancedSearchTransactionActivity.class,
                intent(AdvancedSearchTransactionActivity.class).putExtra("keywordText", "O"));
        click(search, R.id.button_advanced_search);
        assertEquals(app.getString(R.string.atLeast2Chars), alertText());
        type(search, R.id.textview_advanced_search_keyword, "Orchard");
        click(search, R.id.button_advanced_search);
        // The search runs asynchronously and ends by starting the result screen, so the test waits
        // for that intent before taking it with next.
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        SearchResidentialTransactionsByAdvancedSearchActivity result = next(search);
        ListView list = result.findViewById(R.id.listView_result);
        waitFor(() -> rows(list).contains("Palm Court"));
        assertTrue(server.requests().stream().anyMatch(r -> "searchLocation".equals(r.params().get("action")) && "Orchard".equals(r.params().get("searchString"))));
        // The project search carries the found postal code 238801 and projectType 2.
        assertTrue(server.requests().stream().anyMatch(r -> "searchProjectsByType".equals(r.params().get("action"))
                && "238801".equals(r.params().get("postalCode")) && "2".equals(r.params().get("projectType"))));
    }

    @Test
    public void linkXListingListsPotentialListingsAndTiesTheChosenOne() throws Exception {
        // The listing JSON from the shared helper gets the extra fields the linkable list reads,
        // such as quality, subtype, built area and expiry date.
        JSONObject listing = ListingSearchJobsTest.listing("A123", "Palm Court #05-12", "1200000")
                .put("quality", "75").put("subtype", "6").put("built", "1000").put("dateExp", "01-Jan-2027").put("xValueDisplayInd", "0");
        server.put("findPotentialXListings", "{\"possibleXListings\":[" + listing + "]}");
        server.put("tieListingToSrxValuation", "{\"Success\":\"ok\"}");
        XValuationRequestPo request = new XValuationRequestPo();
        // The valuation request id 9 travels in the intent extra and reappears as the
        // srxValuationRequestId parameter of findPotentialXListings.
        request.srxValuationRequestId = "9";
        LinkXListingPriceActivity screen = open(LinkXListingPriceActivity.class,
                intent(LinkXListingPriceActivity.class).putExtra("xValuationRequestPo", request));
        assertEquals("Link X-Listing Price", ((TextView) screen.findViewById(R.id.textView_title)).getText().toString());
        click(screen, R.id.viewGroup_selectFromExisting);
        settle(null);
        ListView list = screen.findViewById(R.id.listViewLinkableListingListView);
        // The list is loaded after the click on select from existing, so the adapter may still be
        // null while the test waits.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(rows(list).toString(), rows(list).contains("Palm Court #05-12"));
        assertTrue(server.requests().stream().anyMatch(r -> "findPotentialXListings".equals(r.params().get("action")) && "9".equals(r.params().get("srxValuationRequestId"))));

        // The row view is built by the adapter and clicked directly, which shows a confirmation
        // AlertDialog.
        list.getAdapter().getView(0, null, list).performClick();
        // The dialog's second button, android.R.id.button2, is what confirms the tie here.
        click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button2);
        waitFor(() -> "Your listing is now an X-Listing!".equals(alertText()));
        // The tie request carries listingId 123 for the chosen listing, and the screen then sets
        // RESULT_OK for its caller.
        assertTrue(server.requests().stream().anyMatch(r -> "tieListingToSrxValuation".equals(r.params().get("action")) && "123".equals(r.params().get("listingId"))));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void unitSaleListingsAskForTheUnitAndListTheListings() throws Exception {
        // The stub gives a summary with Listings 2 and a median price, plus two listings whose
        // quality values 75 and 40 are shown as percentages.
        server.put("loadHomeReportSaleListings", "{\"SaleListings\":{\"basicInfo\":{\"Listings\":\"2\",\"Median Price\":\"$1,250,000\"},\"listings\":["
                + ListingSearchJobsTest.listing("101", "Palm Court", "1200000").put("quality", "75") + ","
                + ListingSearchJobsTest.listing("102", "Elm Tower", "900000").put("quality", "40") + "]}}");
        UnitPO unit = new UnitPO();
        unit.setBlock("12");
        unit.setFloor("05");
        unit.setUnit("03");
        ProjectPO project = new ProjectPO();
        project.setId("77");
        project.setCdResearchSubtype("6");
        project.setStreetKey("S1");
        SearchTransactionsSalesListingsActivity screen = open(SearchTransactionsSalesListingsActivity.class,
                intent(SearchTransactionsSalesListingsActivity.class).putExtra("UnitPO", unit).putExtra("ProjectPO", project));
        ListView list = screen.findViewById(R.id.listview_listings);
        waitFor(() -> list.getAdapter() != null && rows(list).contains("Palm Court"));
        // The rows hold a Listings heading with the count from basicInfo, each listing's name, and
        // its quality as a percentage.
        assertTrue(rows(list).toString(), rows(list).containsAll(List.of("Listings (2)", "Elm Tower", "75%", "40%")));
        assertTrue(rows(list).toString(), rows(list).containsAll(List.of("Project Details", "Median Price", "$1,250,000")));
        // Floor 05 and unit 03 are sent joined as #05-03, next to the block, the project id and
        // the street key.
        assertTrue(server.requests().stream().anyMatch(r -> "loadHomeReportSaleListings".equals(r.params().get("action"))
                && "77".equals(r.params().get("id")) && "12".equals(r.params().get("block")) && "#05-03".equals(r.params().get("unit"))
                && "S1".equals(r.params().get("streetKey"))));
    }

    @Test
    public void myAccountShowsProfileManagerRenewalAndPackages() {
        server.put("loadSubscriptionPackages2", "{\"userInfo\":[{\"key\":\"Name\",\"value\":\"Ann Tan\"}],"
                + "\"accountManager\":[{\"key\":\"Email\",\"value\":\"ben@example.com\"}],\"Subscriptions\":[{\"subscriptionType\":\"HRB\",\"subscriptionDesc\":\"Home Report\",\"color\":\"00FF00\"}],"
                + "\"SubscriptionInfo\":{\"items\":[{\"subscriptionTypeDescription\":\"Professional 12 months\",\"amount\":\"$999\",\"url\":\"http://pay.example/p\",\"color\":\"000000\",\"isRenewal\":\"yes\"}]},"
                + "\"SubscriptionPackagesInfo\":[{\"description\":\"Professional\",\"subfeatures\":[\"Listing alerts\",\"X-Value\"]}]}");
        MyAccountActivity screen = open(MyAccountActivity.class, intent(MyAccountActivity.class));
        // The account data loads asynchronously, so the test waits up to 5000 ms until the last
        // package feature, X-Value, is visible.
        waitUntil(() -> visibleTexts(screen.getWindow().getDecorView()).contains("X-Value"), 5000);
        List<String> texts = visibleTexts(screen.getWindow().getDecorView());
        // Profile and manager entries are shown as key colon value, the subscription description
        // with surrounding spaces, and the renewal as Renew at plus the amount.
        assertTrue(texts.toString(), texts.containsAll(List.of("Name: Ann Tan", "Email: ben@example.com", " Home Report  ",
                "Professional 12 months", "Renew at $999", "Professional", "Listing alerts")));
        click(screen, R.id.imageView_email);
        Intent mail = shadowOf(screen).getNextStartedActivity();
        // The started mail intent may be wrapped in a chooser; its EXTRA_INTENT is unwrapped when
        // present, otherwise the intent itself is read.
        Intent sendTo = mail.getParcelableExtra(Intent.EXTRA_INTENT) == null ? mail : (Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ben@example.com", sendTo.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void ssmAgentPickerSearchesByNameAndReturnsTheTappedAgent() {
        server.put("findAgentsByName", "{\"data\":{\"numContacts\":\"1\",\"contacts\":[{\"contactInformation\":{\"userId\":\"31\",\"name\":\"Dan Koh\","
                + "\"contactNumber\":\"93334444\"},\"listings\":[],\"listingKeys\":{\"R\":[],\"S\":[]}}]}}");
        SSMSearchAgentActivity screen = open(SSMSearchAgentActivity.class, intent(SSMSearchAgentActivity.class));
        type(screen, R.id.editText_searchAgent, "Da");
        tap(screen, "search");
        // Two characters are refused with the atLeast3Chars alert before any request is made.
        assertEquals(app.getString(R.string.atLeast3Chars), alertText());
        type(screen, R.id.editText_searchAgent, "Dan");
        tap(screen, "search");
        ListView list = screen.findViewById(R.id.listview_agents);
        waitFor(() -> rows(list).contains("Dan Koh"));
        // The name search also sends ssmCapable true.
        assertTrue(server.requests().stream().anyMatch(r -> "findAgentsByName".equals(r.params().get("action"))
                && "Dan".equals(r.params().get("name")) && "true".equals(r.params().get("ssmCapable"))));
        // Dan's row sits at list position 1, and tapping it ends the picker with RESULT_FIRST_USER
        // and the tapped AgentPO in the result intent.
        list.performItemClick(null, 1, 0);
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
        assertEquals("Dan Koh", ((AgentPO) shadowOf(screen).getResultIntent().getSerializableExtra("AgentPO")).getName());
    }

    @Test
    public void exportSummaryCountsTheUnitsAndSharesTheChartAsAnImage() {
        ArrayList<SummarySummaryPO> summary = new ArrayList<>();
        // Counts 5, 2 and 3 for statuses A, R and S make up the summary passed in the summaryList
        // extra.
        for (String[] sc : new String[][] { { "A", "5" }, { "R", "2" }, { "S", "3" } }) {
            SummarySummaryPO po = new SummarySummaryPO();
            po.setStatus(sc[0]);
            po.setCount(sc[1]);
            summary.add(po);
        }
        ExportSummaryActivity screen = open(ExportSummaryActivity.class,
                intent(ExportSummaryActivity.class).putExtra("title", "Palm Court").putExtra("summaryList", summary));
        assertEquals("Palm Court", ((TextView) screen.findViewById(R.id.textView_title)).getText().toString());
        assertEquals("5", ((TextView) screen.findViewById(R.id.textView_totalAvailable)).getText().toString());
        assertEquals("2", ((TextView) screen.findViewById(R.id.textView_totalReserved)).getText().toString());
        // The total is the sum of all three counts, 5 + 2 + 3 = 10.
        assertEquals("10", ((TextView) screen.findViewById(R.id.textView_totalTotal)).getText().toString());
        View export = screen.findViewById(R.id.textView_exportAsImage);
        // The export reacts to the touch listener's ACTION_UP, so the listener is called directly
        // with an up event.
        shadowOf(export).getOnTouchListener().onTouch(export, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The chooser wraps an ACTION_SEND intent whose stream is the saved
        // exportSummaryImage.png.
        assertTrue(String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith("exportSummaryImage.png"));
        // the image is shared read-only through the app's provider
        android.net.Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void ssmComposeSendsToTheChosenAgentAndABlastClosesAfterSending() {
        server.put("sendSsm", "{\"Success\":\"1\"}");
        AgentPO dan = new AgentPO();
        dan.setUserId("31");
        dan.setName("Dan Koh");
        dan.setContactNumber("93334444");
        ArrayList<AgentPO> agents = new ArrayList<>(List.of(dan));
        SSMComposeActivity chat = open(SSMComposeActivity.class, intent(SSMComposeActivity.class)
                .putExtra("AgentPOList", agents).putExtra("conversationType", Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE));
        assertEquals("Dan Koh", ((TextView) chat.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("93334444", ((TextView) chat.findViewById(R.id.textView_ssmAgentNumber)).getText().toString());
        type(chat, R.id.TextView_Message, "Is unit 5 still open?");
        tap(chat, "sendMessage");
        waitFor(() -> sent("sendSsm"));
        settle(null);
        // After the send request, the typed message is shown in the conversation's message layout.
        assertTrue(visibleTexts(chat.findViewById(R.id.linearlayout_message)).contains("Is unit 5 still open?"));
        // A one-to-one send passes the chosen agent's id as a JSON array and isBlast false, and
        // the screen stays open.
        assertTrue(server.requests().stream().anyMatch(r -> "sendSsm".equals(r.params().get("action")) && "[\"31\"]".equals(r.params().get("userIds"))
                && "false".equals(r.params().get("isBlast")) && "Is unit 5 still open?".equals(r.params().get("message"))));
        assertFalse(chat.isFinishing());

        SSMComposeActivity blast = open(SSMComposeActivity.class, intent(SSMComposeActivity.class)
                .putExtra("AgentPOList", agents).putExtra("conversationType", Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY));
        assertEquals("SSM Blast", ((TextView) blast.findViewById(R.id.titleTextView)).getText().toString());
        // In blast mode each recipient is listed as name, number in brackets and a trailing
        // semicolon with a space.
        assertEquals("Dan Koh (93334444); ", ((TextView) blast.findViewById(R.id.textView_ssmGroupReceipients)).getText().toString());
        type(blast, R.id.TextView_Message, "New launch on Saturday");
        tap(blast, "sendMessage");
        // A blast closes its screen once sent, so the test waits for finishing rather than for the
        // request.
        waitFor(blast::isFinishing);
        assertTrue(server.requests().stream().anyMatch(r -> "true".equals(r.params().get("isBlast")) && "New launch on Saturday".equals(r.params().get("message"))));
    }

    /** Opens a one-to-one compose screen to Dan Koh (user 31). */
    private SSMComposeActivity chatWithDan() {
        AgentPO dan = new AgentPO();
        dan.setUserId("31");
        dan.setName("Dan Koh");
        // No contact number is set here, since the photo tests below only need a recipient id.
        return open(SSMComposeActivity.class, intent(SSMComposeActivity.class)
                .putExtra("AgentPOList", new ArrayList<>(List.of(dan))).putExtra("conversationType", Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE));
    }

    @Test
    public void ssmComposeSendsAGalleryPhotoRotatedOnlyByItsOrientationAndKeepsThePickedFile() throws Exception {
        SSMComposeActivity chat = chatWithDan();
        // Two gallery images are made, one marked as rotated by 90 degrees and one with an
        // undefined orientation.
        android.net.Uri turned = NewsChatJobsTest.galleryPhoto(chat, "turned.jpg", android.media.ExifInterface.ORIENTATION_ROTATE_90);
        android.net.Uri plain = NewsChatJobsTest.galleryPhoto(chat, "plain.jpg", android.media.ExifInterface.ORIENTATION_UNDEFINED);
        java.io.File turnedFile = NewsChatJobsTest.galleryFile(chat, turned);
        java.io.File plainFile = NewsChatJobsTest.galleryFile(chat, plain);
        // The rotated file's bytes are read before sending so they can be compared afterwards.
        byte[] before = java.nio.file.Files.readAllBytes(turnedFile.toPath());
        for (android.net.Uri picked : List.of(turned, plain)) {
            click(chat, R.id.imageButton_ssmCamera);
            // The camera button opens a choice dialog, and its second item starts the gallery pick
            // whose result is fed back with the photo's URI.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        }
        // Each photo is uploaded as a file part named filename, so two such requests mean both
        // picks were sent.
        waitFor(() -> server.requests().stream().filter(r -> r.files().containsKey("filename")).count() == 2);
        // the turned photo goes out rotated from a copy; the picked file keeps its bytes
        assertTrue(java.util.Arrays.equals(before, java.nio.file.Files.readAllBytes(turnedFile.toPath())));
        // an undefined orientation needs no turn, so that photo goes out as it is
        assertEquals(plainFile.length(), (long) server.requests().stream().filter(r -> r.files().containsKey("filename")).reduce((x, y) -> y).get().files().get("filename"));
    }

    @Test
    public void ssmComposeTellsTheUserWhenAPhotoCannotBeSent() throws Exception {
        SSMComposeActivity chat = chatWithDan();
        // a photo from an app that gives no file path
        click(chat, R.id.imageButton_ssmCamera);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(NewsChatJobsTest.photoWithoutPath(chat)));
        // A picked photo that has no file path ends with the emptyMessage alert.
        assertEquals(chat.getString(R.string.emptyMessage), alertText());
        // a gallery photo while the network is down
        PackageUtil.setBaseUrl(app, "http://127.0.0.1:9");
        click(chat, R.id.imageButton_ssmCamera);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(NewsChatJobsTest.galleryPhoto(chat, "view.jpg", android.media.ExifInterface.ORIENTATION_NORMAL)));
        waitFor(() -> chat.getString(R.string.generalErrorMessage).equals(alertText()));
    }

    private static PropertyTrackerClientPO client(String id, String name, String lat, String lon, String mobile) {
        PropertyTrackerClientPO po = new PropertyTrackerClientPO();
        po.userId = id;
        po.name = name;
        po.latitude = lat;
        po.longitude = lon;
        po.mobileNum = mobile;
        // Each client gets a capital gain of 0, with the other fields taken from the arguments.
        po.capitalGainQuantum = "0";
        return po;
    }

    @Test
    public void trackerMapInSmsModeSelectsTheTappedClientAndHandsTheListBack() {
        // Ann at 1.3000, 103.8300 and Ben at 1.3050, 103.8320 are the clients drawn as map
        // markers, and Ann is also passed as the Target.
        ArrayList<PropertyTrackerClientPO> clients = new ArrayList<>(List.of(
                client("1", "Ann", "1.3000", "103.8300", "81234567"), client("2", "Ben", "1.3050", "103.8320", "91234567")));
        PropertyTrackerMapActivity screen = open(PropertyTrackerMapActivity.class, intent(PropertyTrackerMapActivity.class)
                .putExtra("ClientLists", clients).putExtra("Target", client("1", "Ann", "1.3000", "103.8300", "81234567")).putExtra("SMSMode", true));
        TextView count = screen.findViewById(R.id.selectedCountForSMS);
        // In SMS mode no client starts selected, even the target.
        assertEquals("0 selected", count.getText().toString());

        MapFragment fragment = (MapFragment) screen.getFragmentManager().findFragmentById(R.id.fragment_map);
        View map = fragment.getView();
        // The map view is drawn once into an off-screen bitmap before its projection is asked for
        // screen coordinates.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        Point at = fragment.getMap().getProjection().toScreenLocation(new LatLng(1.3050, 103.8320));
        // The touch lands 5 pixels above Ben's position, on the marker drawn above that point, and
        // the down and up pair counts as one tap.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y - 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at.x, at.y - 5, 0));
        assertEquals("1 selected", count.getText().toString());

        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        @SuppressWarnings("unchecked")
        List<PropertyTrackerClientPO> back = (List<PropertyTrackerClientPO>) shadowOf(screen).getResultIntent().getSerializableExtra("ClientLists");
        // Back returns the client list with RESULT_OK; only the tapped Ben is selected, while Ann,
        // the target, stays unselected.
        assertFalse(back.get(0).selected);
        assertTrue(back.get(1).selected);
    }

    @Test
    public void mortgageCalculatorAtZeroInterestSpreadsTheLoanOverTheMonths() {
        MortgageCalculatorActivity screen = mortgageCalculator();
        type(screen, R.id.EditTextPurchasePrice, "125000");
        type(screen, R.id.EditTextDnPaymentPercent, "20");
        type(screen, R.id.EditTextLoanPeriod, "1");
        type(screen, R.id.EditTextAnnualInterest, "0");
        click(screen, R.id.ButtonCalulate);
        // With zero interest the loan is split evenly: 100000 / 12 = 8333.33, shown as $8,333.
        assertEquals("$8,333", ((EditText) screen.findViewById(R.id.EditTextMonthlyInstallment)).getText().toString());
    }

    @Test
    public void mortgageCalculatorUsesAHousingLoanTheUserTyped() {
        MortgageCalculatorActivity screen = mortgageCalculator();
        type(screen, R.id.EditTextPurchasePrice, "125000");
        type(screen, R.id.EditTextDnPaymentPercent, "20");
        // A loan typed after the percent replaces the filled-in $100,000, so the instalment is
        // worked out on 50000.
        type(screen, R.id.EditTextHousingLoan, "50000");
        type(screen, R.id.EditTextLoanPeriod, "1");
        type(screen, R.id.EditTextAnnualInterest, "12");
        click(screen, R.id.ButtonCalulate);
        // half of the $8,884 that the filled-in $100,000 gives
        assertEquals("$4,442", ((EditText) screen.findViewById(R.id.EditTextMonthlyInstallment)).getText().toString());
    }
}
