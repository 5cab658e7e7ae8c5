/*
 * Drives the valuation screens end to end under Robolectric against a stub server: X-Value Plus
 * with its renovation adjustment and PDF report, indicative valuations with similar transactions
 * and deletion, valuation report booking, payment and photos, and the property tracker's sign-up,
 * edit, removal and invites. Each test stubs replies with server.put, opens a screen through the
 * AppTestBase helpers, acts on its views, then waits for an expected request or text before
 * asserting. Assertions cover both what the screen shows and the parameters the app sent, read
 * back from server.requests(). Screens chain through next(...), which is called only after an
 * action that starts an activity. The X_VALUES and TRACKERS fixtures and the two opening helpers
 * are shared by several tests.
 */
package sg.eldaza.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.robolectric.shadows.ShadowAlertDialog;

import sg.eldaza.mobile.AppTestBase;

/** X-Value Plus, valuation reports, indicative valuations, property tracker. */
public class ValuationJobsTest extends AppTestBase {

    /**
     * Renders the adapter row at the given position with no view to recycle, so the row is always
     * inflated fresh, and returns the texts visibleTexts finds in it. The list keeps no state from
     * this call.
     */
    private static List<String> row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // The ListView itself is passed as the parent so the row inflates with the same layout
        // parameters it would get on screen.
        return visibleTexts(adapter.getView(position, null, list));
    }

    /**
     * Reads a view's current text by id. It throws ClassCastException if the id is not a TextView,
     * and NullPointerException if the activity has no such view.
     */
    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * One sale result and an empty rental block, so the tabs read Sale (1) and Rent (0). The
     * requestId 55 and projectId 31 reappear in the valuation-detail and report requests. The
     * xValue 1234567.6 is shown as $1,234,568 because the .6 rounds up to the whole dollar.
     */
    private static final String X_VALUES = "{\"sale\":{\"total\":\"1\",\"results\":[{\"requestId\":\"55\",\"projectName\":\"Palm Court\","
            + "\"fullAddress\":\"10 Palm Road\",\"propertyType\":\"Condominium\",\"sizeSqft\":\"1000\",\"pesSize\":\"0\","
            + "\"xValue\":\"1234567.6\",\"xValuePlus\":\"0\",\"listingPrice\":\"1300000\",\"goodWillPercent\":\"0\","
            + "\"dateRequestedReadable\":\"01 Dec 2026\",\"saleOrRental\":\"S\",\"projectId\":\"31\"}]},\"rental\":{\"total\":\"0\",\"results\":[]}}";

    /**
     * Covers the list row, the detail screen before any renovation is entered, and the
     * recalculation after a renovation cost and year are keyed in.
     */
    @Test
    public void xValuePlusListsValuationsAndWorksOutTheRenovationAdjustment() {
        server.put("getXValues", X_VALUES);
        XValuePlusActivity list = open("HRB", "goToXValuePlus");
        // The tab label changes only once the getXValues reply has been parsed, so waiting on it
        // ensures the list is filled before rows are read.
        waitFor(() -> shown(list, R.id.textViewTab1).equals("Sale (1)"));
        assertEquals("Rent (0)", shown(list, R.id.textViewTab2));
        ListView sale = (ListView) list.findViewById(R.id.listView_XValuePlusSale);
        List<String> texts = row(sale, 0);
        assertTrue(texts.toString(), texts.contains("Palm Court"));
        assertTrue(texts.contains("Requested on: 01 Dec 2026"));
        // Shows the rounding of 1234567.6, and 1300000 gets thousands separators as the listing
        // price.
        assertTrue(texts.contains("$1,234,568"));
        assertTrue(texts.contains("$1,300,000"));

        // A click on a freshly built row view still reaches the list's row handler, which starts
        // the detail screen that next(list) returns.
        sale.getAdapter().getView(0, null, sale).performClick();
        NewXValueActivity detail = next(list);
        assertEquals("$1,234,568", shown(detail, R.id.textViewXValueResult));
        // With xValuePlus at 0 the detail invites input instead of showing a renovation summary.
        assertEquals("Key in External Area & Renovation", shown(detail, R.id.textViewXValuePlustDetail));

        // The renovation year is derived from the current year, so the fixture and the assertions
        // stay valid whatever year the test runs in.
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        // The stubbed updateRequest reply carries xValue 1000000 and xValuePlus 1030000, which
        // differ from the list row. The later assertions therefore show that the screen redraws
        // from this reply.
        server.put("updateRequest", "{\"request\":{\"requestId\":\"55\",\"xValue\":\"1000000\",\"xValuePlus\":\"1030000\","
                + "\"renovationCost\":\"50000\",\"renovationYear\":\"" + (year - 4) + "\",\"pesSize\":\"0\",\"pesAdjustment\":\"0\","
                + "\"sizeSqft\":\"1000\",\"listingPrice\":\"1030000\",\"goodWillPercent\":\"0\"}}");
        type(detail, R.id.editTextRenovationCost, "50000");
        ((Spinner) detail.findViewById(R.id.spinnerRenovationYear)).setSelection(5); // four years ago
        // Waiting on the header text confirms the updateRequest reply has been applied before the
        // computed figures are read.
        click(detail, R.id.buttonCalculateXValuePlus);
        waitFor(() -> shown(detail, R.id.textViewXValuePlusHeader).equals("$1,030,000"));
        // 1,000,000 + 80 % of 50,000 x (10 - 4) / 10
        assertEquals("= $1,024,000", shown(detail, R.id.textViewXValuePlusResult));
        // The rounded figure is taken from the server's xValuePlus of 1030000, not from the
        // 1,024,000 the screen works out itself.
        assertEquals("=~ $1,030,000", shown(detail, R.id.textViewXValuePlusAdj));
        // Once a renovation is saved, the detail line that held the prompt shows the cost and its
        // year instead.
        assertEquals("Reno: $50,000 (" + (year - 4) + ")", shown(detail, R.id.textViewXValuePlustDetail));
        // The request must name the row's id 55 and echo the cost and the year exactly as entered.
        // This ties spinner index 5 to the year four years back.
        assertTrue(server.requests().stream().anyMatch(r -> "updateRequest".equals(r.params().get("action"))
                && "55".equals(r.params().get("id")) && "50000".equals(r.params().get("renovationCost"))
                && String.valueOf(year - 4).equals(r.params().get("renovationYear"))));
    }

    /**
     * Guards against stale rows: a search whose reply is empty must clear the list, not leave the
     * earlier results on screen.
     */
    @Test
    public void aSearchThatFindsNothingLeavesNoEarlierRows() {
        server.put("getXValues", X_VALUES);
        XValuePlusActivity list = open("HRB", "goToXValuePlus");
        ListView sale = (ListView) list.findViewById(R.id.listView_XValuePlusSale);
        waitFor(() -> shown(list, R.id.textViewTab1).equals("Sale (1)"));
        // This reply is registered only after the first load has finished, so the search is
        // answered by it and the first load by X_VALUES.
        server.put("getXValues", "{\"sale\":{\"total\":\"0\",\"results\":[]},\"rental\":{\"total\":\"0\",\"results\":[]}}");
        type(list, R.id.textview_keyword, "Orchid");
        click(list, R.id.searchImageView);
        // Sale (0) comes from the empty reply's total of 0, so it shows that the search reply has
        // been handled.
        waitFor(() -> shown(list, R.id.textViewTab1).equals("Sale (0)"));
        // The keyword typed into the search box is sent as the search parameter of the getXValues
        // call.
        assertEquals("Orchid", lastRequest("getXValues").params().get("search"));
        assertTrue(rows(sale).toString(), !rows(sale).contains("Palm Court"));
    }

    /**
     * Returning from the request form reloads the list. The reload must replace the rent rows,
     * because appending would show Bay Point twice.
     */
    @Test
    public void comingBackFromANewXValueOnTheRentTabListsEachRentRowOnce() {
        // Swaps X_VALUES's empty rental block for one rent row, keeping the sale row so both tabs
        // have data.
        server.put("getXValues", X_VALUES.replace("\"rental\":{\"total\":\"0\",\"results\":[]}", "\"rental\":{\"total\":\"1\",\"results\":["
                + "{\"requestId\":\"56\",\"projectName\":\"Bay Point\",\"fullAddress\":\"2 Bay Road\",\"propertyType\":\"Condominium\",\"sizeSqft\":\"800\","
                + "\"pesSize\":\"0\",\"xValue\":\"3500\",\"xValuePlus\":\"0\",\"listingPrice\":\"3600\",\"goodWillPercent\":\"0\","
                + "\"dateRequestedReadable\":\"02 Dec 2026\",\"saleOrRental\":\"R\",\"projectId\":\"32\"}]}"));
        XValuePlusActivity list = open("HRB", "goToXValuePlus");
        ListView rent = (ListView) list.findViewById(R.id.listView_XValuePlusRent);
        // The rent tab is selected first so that the form is opened from, and returns to, the rent
        // tab.
        click(list, R.id.textViewTab2);
        waitFor(() -> rows(rent).contains("Bay Point"));
        click(list, R.id.btnGetXValue);
        RequestXValuePlusActivity form = next(list);
        // Counts the getXValues loads so far, so the wait below can tell when the reload triggered
        // by coming back has been sent.
        long loads = server.requests().stream().filter(r -> "getXValues".equals(r.params().get("action"))).count();
        click(form, R.id.imageView_back);
        // Robolectric does not deliver activity results by itself, so the form's result code and
        // intent are handed back to the list by hand.
        shadowOf(list).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor(() -> server.requests().stream().filter(r -> "getXValues".equals(r.params().get("action"))).count() > loads);
        // Lets the reload's reply reach the adapter before the rows are counted.
        settle(null);
        assertEquals(rows(rent).toString(), 1, rows(rent).stream().filter("Bay Point"::equals).count());
    }

    /**
     * A single tracked home. ptUserId 77 is the id sent back in the update and remove requests,
     * and unitFloor 05 with unitNo 12 makes the #05-12 shown in the row.
     */
    private static final String TRACKERS = "{\"result\":[{\"ptUserId\":\"77\",\"address\":\"8 Orchid Lane\",\"postalCode\":\"123456\","
            + "\"unitFloor\":\"05\",\"unitNo\":\"12\",\"cdResearchSubtype\":\"4\",\"size\":\"1000\","
            + "\"capitalGainQuantum\":\"150000\",\"capitalGainPercent\":\"12.5\"}]}";

    /**
     * Edits the tracked home's size and saves it, then reopens the same row and deletes it. Each
     * step must finish the screen with RESULT_OK and send the matching action.
     */
    @Test
    public void propertyTrackerListsTrackedHomesUpdatesAndRemovesOne() {
        server.put("loadMyPropertyTrackers", TRACKERS);
        // The returned MainActivity is the dashboard, and tapping its tracker entry starts the
        // tracker screen.
        MainActivity main = signIn("HRB", "goToPropertTracker");
        tap(main, "goToPropertTracker");
        // The tracker screen starts only after the tracker load replies, so the test waits for a
        // started activity before taking it with next.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        PropertyTrackerTotalActivity total = next(main);
        ListView list = (ListView) total.findViewById(R.id.listView_propertyTrackers);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // 150000 is shown as $150k and 12.5 keeps its decimal. The row also shows the unit and
        // postal code, followed by the Edit button's label.
        assertEquals("[8 Orchid Lane, #05-12 123456, Capital Gain: $150k ( 12.5% ), Edit]", row(list, 0).toString());

        // Only the row's edit button opens the editor. A click on the row itself is not used here.
        list.getAdapter().getView(0, null, list).findViewById(R.id.button_editPropertyTracker).performClick();
        PropertyTrackerActivity update = next(total);
        // The editor is prefilled from the tracker row: the postal code, and the size of 1000 that
        // the test then changes.
        assertEquals("123456", shown(update, R.id.textViewPostalCode));
        assertEquals("1000", shown(update, R.id.editTextSize));
        type(update, R.id.editTextSize, "1100");
        // buttonSignUp is the save action on this screen as well as on the sign-up screen.
        click(update, R.id.buttonSignUp);
        waitFor(update::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        // The update must send the edited size of 1100 along with the unchanged unit floor and
        // number and the tracker id.
        assertTrue(server.requests().stream().anyMatch(r -> "updateCurrentAddress".equals(r.params().get("action"))
                && "77".equals(r.params().get("ptUserId")) && "05".equals(r.params().get("unitFloor"))
                && "12".equals(r.params().get("unitNo")) && "1100".equals(r.params().get("size"))));

        // A fresh row view is built again, because the list stays open after the first editor
        // finishes.
        list.getAdapter().getView(0, null, list).findViewById(R.id.button_editPropertyTracker).performClick();
        PropertyTrackerActivity edit = next(total);
        // The trash icon removes the tracker and finishes the editor without any confirmation step
        // that the test has to handle.
        click(edit, R.id.imageViewTrash);
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(server.requests().stream().anyMatch(r -> "removeMyPropertyTracker".equals(r.params().get("action"))
                && "77".equals(r.params().get("ptUserId"))));
    }

    /**
     * A user with no tracked homes is sent straight to the sign-up form. After signing up, the
     * invite prompt appears.
     */
    @Test
    public void aNewUserSignsUpAHomeThenIsAskedToInvite() {
        // An empty result makes the app open the first-time form instead of the list.
        server.put("loadMyPropertyTrackers", "{\"result\":[]}");
        server.put("searchWithWalkup", "{\"data\":[{\"address\":\"10 Palm Road\",\"postalCode\":\"123456\",\"buildingNum\":\"10\"}]}");
        // This stub is keyed by path, not by action, so it answers the address lookup made after a
        // suggestion is picked. Its subtype 6 and STRATA area type feed the signup parameters
        // checked below.
        server.put("/srx/listing/getAddressByPostalCode/redefinedSearch.srx",
                "{\"data\":{\"propertyType\":\"2\",\"propertySubType\":\"6\",\"buildingNum\":\"10\",\"typeOfArea\":\"STRATA\"}}");
        // Supplies streetId 31 and size 1000, which the size lookup fills into the form and the
        // signup sends.
        server.put("getProject", "{\"result\":\"ok\",\"data\":[{\"streetId\":\"31\",\"size\":\"1000\",\"pesSize\":\"0\"}]}");
        server.put("signup", "{\"result\":\"success\"}");
        MainActivity main = signIn("HRC", "goToPropertTracker");
        tap(main, "goToPropertTracker");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        PropertyTrackerActivity tracker = next(main);
        // The intent extra marks the first-time mode. 0 is only the default used when the extra is
        // absent.
        assertEquals(PropertyTrackerActivity.FOR_TYPE_FIRST_TIME, tracker.getIntent().getIntExtra(PropertyTrackerActivity.FOR_TYPE, 0));
        // Dismisses the introduction and shows the form fields.
        click(tracker, "Start Now");

        android.widget.AutoCompleteTextView search = (android.widget.AutoCompleteTextView) tracker.findViewById(R.id.editTextPostalCode);
        type(tracker, R.id.editTextPostalCode, "Palm Road");
        // The suggestion list fills only after the searchWithWalkup reply, so picking before it
        // has one entry would find nothing.
        waitFor(() -> search.getAdapter().getCount() == 1);
        // Calls the listener directly with position 0, the one suggestion, because no popup view
        // exists to click.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0); // the suggestion picked
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path().endsWith("/getAddressByPostalCode/redefinedSearch.srx")));
        // Lets the lookup reply set the property type options before a type is chosen.
        settle(null);
        ((Spinner) tracker.findViewById(R.id.spinner_propertyType)).setSelection(5); // Condominium
        // The field ids and their hints are crossed: the value typed into editTextUnit is sent as
        // unitFloor, and the one typed into editTextFloor as unitNo.
        type(tracker, R.id.editTextUnit, "05"); // the field hinted Floor
        type(tracker, R.id.editTextFloor, "12"); // the field hinted Unit
        // The size is filled from the getProject reply only after this button is clicked.
        click(tracker, R.id.btnGetSize);
        waitFor(() -> "1000".equals(shown(tracker, R.id.editTextSize)));
        click(tracker, R.id.buttonSignUp);
        waitFor(() -> server.requests().stream().anyMatch(r -> "signup".equals(r.params().get("action"))));
        settle(null);
        // The request carries the lookup's subtype as cdResearchSubtype and getProject's streetId
        // and size. S is the land type sent for a STRATA area.
        assertTrue(server.requests().stream().anyMatch(r -> "signup".equals(r.params().get("action"))
                && "123456".equals(r.params().get("postalCode")) && "05".equals(r.params().get("unitFloor"))
                && "12".equals(r.params().get("unitNo")) && "6".equals(r.params().get("cdResearchSubtype"))
                && "1000".equals(r.params().get("size")) && "31".equals(r.params().get("streetId"))
                && "S".equals(r.params().get("landType"))));
        // the share reminder follows
        assertNotNull(withText(tracker.getWindow().getDecorView(), "Invite Now"));
    }

    /**
     * Unlike the condo case, the lookup reply has no area type. The tenure picked on the form
     * decides the tenure parameter.
     */
    @Test
    public void aLandedHomeSignedUpAsLeaseholdIsSentAsLeasehold() {
        server.put("loadMyPropertyTrackers", "{\"result\":[]}");
        server.put("searchWithWalkup", "{\"data\":[{\"address\":\"8 Orchid Lane\",\"postalCode\":\"123456\",\"buildingNum\":\"8\"}]}");
        server.put("/srx/listing/getAddressByPostalCode/redefinedSearch.srx",
                "{\"data\":{\"propertyType\":\"3\",\"propertySubType\":\"5\",\"buildingNum\":\"8\"}}");
        server.put("getProject", "{\"result\":\"ok\",\"data\":[{\"streetId\":\"41\",\"size\":\"1600\",\"pesSize\":\"0\"}]}");
        server.put("signup", "{\"result\":\"success\"}");
        MainActivity main = signIn("HRC", "goToPropertTracker");
        tap(main, "goToPropertTracker");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        PropertyTrackerActivity tracker = next(main);
        click(tracker, "Start Now");
        android.widget.AutoCompleteTextView search = (android.widget.AutoCompleteTextView) tracker.findViewById(R.id.editTextPostalCode);
        type(tracker, R.id.editTextPostalCode, "Orchid Lane");
        waitFor(() -> search.getAdapter().getCount() == 1);
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path().endsWith("/getAddressByPostalCode/redefinedSearch.srx")));
        // Each settle lets the reply or selection before it take effect before the next spinner is
        // set.
        settle(null);
        ((Spinner) tracker.findViewById(R.id.spinner_propertyType)).setSelection(4); // Terrace
        settle(null);
        ((Spinner) tracker.findViewById(R.id.spinnerTenure)).setSelection(2); // Leasehold
        click(tracker, R.id.btnGetSize);
        waitFor(() -> "1600".equals(shown(tracker, R.id.editTextSize)));
        click(tracker, R.id.buttonSignUp);
        // lastRequest reads the most recent signup call, so the check holds only if the click sent
        // it.
        assertEquals("2", lastRequest("signup").params().get("tenure"));
    }

    /**
     * With the TRI code, both entries show the subscription alert. No screen opens and no trackers
     * are loaded.
     */
    @Test
    public void aTrialSubscriptionIsRefusedXValuePlusAndThePropertyTracker() {
        MainActivity main = signIn("TRI", "goToXValuePlus");
        tap(main, "goToXValuePlus");
        assertEquals(main.getString(R.string.subscription_alert), alertMessage());
        // Clears Robolectric's record of shown dialogs so the next alertMessage reads the tracker
        // tap's dialog, not the first one.
        ShadowAlertDialog.reset();
        tap(main, "goToPropertTracker");
        assertEquals(main.getString(R.string.subscription_alert), alertMessage());
        // getNextStartedActivity returns null when nothing was started by either tap.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertTrue(server.requests().stream().noneMatch(r -> "loadMyPropertyTrackers".equals(r.params().get("action"))));
    }

    /**
     * The first row shows its sale and rent estimates. Opening its similar transactions shows a
     * notice and an average psf row.
     */
    @Test
    public void indicativeValuationsListAndTheirSimilarTransactions() {
        // A single request row, id 9, whose estimates 950000 and 3200 appear formatted in the row
        // and whose date appears as the submitted date.
        server.put("getRequests", "{\"result\":\"ok\",\"data\":[{\"id\":\"9\",\"date\":{\"time\":\"1764590400000\"},"
                + "\"type\":\"Condominium\",\"address\":\"3 Lake View\",\"size\":\"1000\",\"streetId\":\"31\","
                + "\"autoPrice\":\"950000\",\"autoRent\":\"3200\",\"hdb\":false}]}");
        // Two comparables, one fewer than the five the notice below refers to, with psf 1000 and
        // 1100.5.
        server.put("getValuationDetail", "{\"data\":{\"note\":\"Two recent sales\",\"comparables\":["
                + "{\"address\":\"5 Lake View\",\"size\":\"1000\",\"price\":\"1000000\",\"psf\":\"1000\",\"valuerPsf\":\"1000\"},"
                + "{\"address\":\"7 Lake View\",\"size\":\"1000\",\"price\":\"1100500\",\"psf\":\"1100.5\",\"valuerPsf\":\"1100.5\"}]}}");
        ValuationRequestsActivity list = indicativeValuations();
        // The pull-to-refresh wrapper holds the real ListView, whose adapter adds the header and
        // footer around the data rows.
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listView_requests)).getRefreshableView();
        // the pull header, the request rows, the load-more row
        waitFor(() -> rows.getAdapter().getCount() == 3);
        // Position 1 is the only request row, because position 0 is the pull header.
        android.view.View first = rows.getAdapter().getView(1, null, rows);
        List<String> texts = visibleTexts(first);
        assertTrue(texts.toString(), texts.contains("3 Lake View"));
        // The sale and rent labels come from string resources, so the check follows the app's
        // resources, not fixed English words.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith("$950,000 (" + list.getString(R.string.sale)
                + ") / $3,200 (" + list.getString(R.string.rent) + ")")));
        assertTrue(texts.contains(list.getString(R.string.valuationReqeusts_dateSubmitted) + ": 01/12/2025"));

        first.findViewById(R.id.button_viewSale).performClick();
        ValuationViewSimilarTransactionsActivity similar = next(list);
        // The detail request uses the row's id 9, so the waiter confirms the right valuation is
        // fetched.
        waitFor(() -> server.requests().stream().anyMatch(r -> "getValuationDetail".equals(r.params().get("action"))
                && "9".equals(r.params().get("id"))));
        settle(null);
        // fewer than five comparables for a non-member: the notice
        assertEquals(similar.getString(R.string.valuationViewSimilarTransactions_notSrxMemberMessage), alertMessage());
        // The table's texts include the average row and the server's note.
        List<String> table = visibleTexts(similar.findViewById(R.id.tableView_transactions));
        // (1,000 + 1,100.5) / 2
        assertTrue(table.toString(), table.contains(similar.getString(R.string.valuationViewSimilarTransactions_averageComparablePsf)
                + similar.getString(R.string.colon) + " $1,050.25"));
        assertTrue(table.contains("Two recent sales"));
    }

    /**
     * With a pesSize but no size, the similar transactions still open. A single comparable's psf
     * of 1000 becomes the average.
     */
    @Test
    public void aValuationWithAnExternalAreaButNoSizeShowsItsSimilarTransactions() {
        // This row sets includePES and pesSize 200 and leaves out size and autoRent, so the row
        // still renders without them.
        server.put("getRequests", "{\"result\":\"ok\",\"data\":[{\"id\":\"9\",\"date\":{\"time\":\"1764590400000\"},"
                + "\"type\":\"Condominium\",\"address\":\"3 Lake View\",\"pesSize\":\"200\",\"includePES\":\"YES\",\"streetId\":\"31\","
                + "\"autoPrice\":\"950000\",\"hdb\":false}]}");
        server.put("getValuationDetail", "{\"data\":{\"comparables\":["
                + "{\"address\":\"5 Lake View\",\"size\":\"1000\",\"price\":\"1000000\",\"psf\":\"1000\",\"valuerPsf\":\"1000\"}]}}");
        ValuationRequestsActivity list = indicativeValuations();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listView_requests)).getRefreshableView();
        waitFor(() -> rows.getAdapter().getCount() == 3);
        // The view-sale button is reached inside a freshly built row at position 1, the one data
        // row.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.button_viewSale).performClick();
        ValuationViewSimilarTransactionsActivity similar = next(list);
        waitFor(() -> server.requests().stream().anyMatch(r -> "getValuationDetail".equals(r.params().get("action"))));
        settle(null);
        List<String> table = visibleTexts(similar.findViewById(R.id.tableView_transactions));
        // The whole-number average is shown as $1,000 with no decimals, unlike the $1,050.25 case.
        assertTrue(table.toString(), table.contains(similar.getString(R.string.valuationViewSimilarTransactions_averageComparablePsf)
                + similar.getString(R.string.colon) + " $1,000"));
    }

    /**
     * A request awaiting payment goes through slot picking, the declaration and referral checks,
     * payment in a WebView, and the status check. It ends at photo upload.
     */
    @Test
    public void valuationReportRequestBookingAndPayment() {
        // Status P is the one shown as Pending payment. The postal code 123456 is sent when
        // fetching booking slots, and id 501 when fetching the payment page.
        server.put("loadSrxValuationRequests", "{\"awaitingPayment\":{\"results\":[{\"id\":\"501\",\"projectName\":\"Palm Court\","
                + "\"fullAddress\":\"10 Palm Road\",\"propertyType\":\"Condominium\",\"sizeSqft\":\"1000\",\"postalCode\":\"123456\","
                + "\"status\":\"P\",\"price\":\"1500\",\"dateCreate\":\"01 Dec 2026\"}]}}");
        server.put("getAvailableValuationBookingTimes", "{\"timings\":[\"15 Dec 2026 10:00\",\"16 Dec 2026 14:00\"]}");
        // The payment page address points back at the stub server, so its last loaded URL can be
        // compared.
        server.put("getEasy2PayUrlForSrxValuation", "{\"url\":\"" + server.baseUrl() + "/easypay/form\"}");
        // A YES result is what leads to the completion dialog below.
        server.put("getEasyPayStatus", "{\"result\":\"YES\"}");
        ValuationRequestListingActivity listing = open("HRB", "goToRequestValuationReport");
        ListView rows = (ListView) listing.findViewById(R.id.listViewCurrentRequest);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        android.view.View first = rows.getAdapter().getView(0, null, rows);
        // rows(...) is read separately from the single row view so that the row can also be
        // clicked.
        List<String> texts = rows(rows);
        assertTrue(texts.toString(), texts.contains("Palm Court"));
        assertTrue(texts.contains("Pending payment..."));

        first.performClick();
        ValuationPaymentActivity payment = next(listing);
        assertEquals("Palm Court", shown(payment, R.id.textViewName));
        // The price is shown as given, 1500, with no thousands separator.
        assertEquals("Fee Payable\nSGD $1500", shown(payment, R.id.textViewFeesPayable));

        // the booking time, from the slots the server offers
        waitFor(() -> server.requests().stream().anyMatch(r -> "getAvailableValuationBookingTimes".equals(r.params().get("action"))
                && "123456".equals(r.params().get("postalCode"))));
        settle(null);
        click(payment, R.id.textViewValuationTime);
        // Tapping the time field opens a picker screen listing the offered slots.
        SinglePickerActivity picker = next(payment);
        ((android.widget.NumberPicker) picker.findViewById(R.id.picker_advanced_search)).setValue(1);
        click(picker, R.id.actionButton);
        // Hands the picker's result back to the payment screen, since Robolectric does not deliver
        // it.
        shadowOf(payment).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("16 Dec 2026 14:00", shown(payment, R.id.textViewValuationTime));

        click(payment, R.id.buttonMakePayment);
        // With the declaration unchecked, the payment is refused before the referral code is
        // looked at.
        assertEquals("Please acknowledge the message before proceeding to make payment.", alertMessage());
        type(payment, R.id.editTextReferralCode, "12");
        click(payment, R.id.chkDeclaration);
        click(payment, R.id.buttonMakePayment);
        // A two-digit code is rejected once the declaration is ticked.
        assertEquals("Referral Code must be a 4-digit number!", alertMessage());
        // An empty referral code passes the check, so the same click now goes on to request the
        // payment page.
        type(payment, R.id.editTextReferralCode, "");
        click(payment, R.id.buttonMakePayment);
        // The payment request carries the request id 501 and the picked slot as the inspection
        // date.
        waitFor(() -> server.requests().stream().anyMatch(r -> "getEasy2PayUrlForSrxValuation".equals(r.params().get("action"))
                && "501".equals(r.params().get("requestId")) && "16 Dec 2026 14:00".equals(r.params().get("inspectionDate"))));
        settle(null);
        android.webkit.WebView web = (android.webkit.WebView) payment.findViewById(R.id.webViewPayment);
        assertEquals(server.baseUrl() + "/easypay/form", shadowOf(web).getLastLoadedUrl());

        // the payment page returns to the app with its reference
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/easypay/return?refCode=EP77");
        waitFor(() -> server.requests().stream().anyMatch(r -> "getEasyPayStatus".equals(r.params().get("action"))
                && "EP77".equals(r.params().get("easypayRef"))));
        settle(null);
        // The latest dialog is the completion notice shown once the status reply is YES.
        android.app.Dialog done = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        click(done, R.id.btnClose);
        // Closing the notice starts the photo upload screen.
        assertEquals(ValuationPhotoUploadActivity.class.getName(),
                shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A request whose status is S shows the waiting message. Its photo screen lists the server's
     * photos and deletes one.
     */
    @Test
    public void aPaidRequestShowsItsPhotosAndDeletesOne() {
        // Status S, unlike P, shows the waiting message and opens the photo screen instead of the
        // payment screen.
        server.put("loadSrxValuationRequests", "{\"awaitingPayment\":{\"results\":[{\"id\":\"502\",\"projectName\":\"Palm Court\","
                + "\"fullAddress\":\"10 Palm Road\",\"sizeSqft\":\"1000\",\"status\":\"S\",\"dateCreate\":\"01 Dec 2026\"}]}}");
        // One exterior photo with id p1, and every other room category empty.
        server.put("loadSrxValuationRequestPhotos", "{\"photos\":{\"exteriorPhotos\":[{\"id\":\"p1\",\"url\":\"" + server.baseUrl()
                + "/photo/p1.jpg\",\"photoType\":\"E\"}],\"livingRoomPhotos\":[],\"externalViewFromLivingRoomPhotos\":[],"
                + "\"diningroomPhotos\":[],\"kitchenPhotos\":[],\"yardPhotos\":[],\"toiletPhotos\":[],\"bathroomPhotos\":[],"
                + "\"bedroomPhotos\":[],\"storeroomPhotos\":[]}}");
        ValuationRequestListingActivity listing = open("HRB", "goToRequestValuationReport");
        ListView rows = (ListView) listing.findViewById(R.id.listViewCurrentRequest);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        assertTrue(rows(rows).contains(listing.getString(R.string.srxValuationWaitingMessage)));
        rows.getAdapter().getView(0, null, rows).performClick();
        ValuationPhotoUploadActivity photos = next(listing);

        // The tap is given to the Next label's action item, which is what loads the photos.
        click(photos, photos.getString(R.string.next)); // the label's action item takes the tap
        waitFor(() -> server.requests().stream().anyMatch(r -> "loadSrxValuationRequestPhotos".equals(r.params().get("action"))
                && "502".equals(r.params().get("requestId"))));
        settle(null);
        android.widget.GridView exterior = (android.widget.GridView) photos.findViewById(R.id.gridView_photos_exterior);
        // the server's photo, then the add-photo cell
        assertEquals(2, exterior.getAdapter().getCount());

        // Only the server photo's cell has a delete icon at position 0, since the add-photo cell
        // comes after it.
        exterior.getAdapter().getView(0, null, exterior).findViewById(R.id.imageViewDelete).performClick();
        // The count drops to 1, leaving only the add-photo cell.
        waitFor(() -> exterior.getAdapter().getCount() == 1);
        assertTrue(server.requests().stream().anyMatch(r -> "deleteSrxValuationRequestPhoto".equals(r.params().get("action"))
                && "502".equals(r.params().get("requestId")) && "p1".equals(r.params().get("photoId"))));
    }

    /**
     * When a request has only sizeSqm, the row shows the sqm figure and its status instead of a
     * sqft size.
     */
    @Test
    public void aRequestWithOnlyASqmSizeShowsNoSqftFigure() {
        server.put("loadSrxValuationRequests", "{\"awaitingPayment\":{\"results\":[{\"id\":\"503\",\"projectName\":\"Palm Court\","
                + "\"fullAddress\":\"10 Palm Road\",\"sizeSqm\":\"93\",\"status\":\"S\",\"dateCreate\":\"01 Dec 2026\"}]}}");
        ValuationRequestListingActivity listing = open("HRB", "goToRequestValuationReport");
        ListView rows = (ListView) listing.findViewById(R.id.listViewCurrentRequest);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        // The row text combines the size, the sqm unit label from resources, and the status code
        // in brackets.
        assertTrue(rows(rows).toString(), rows(rows).contains("93 " + listing.getString(R.string.sqm) + " (S)"));
    }

    /**
     * A new X-Value request needs a size. Focusing the size field looks up the unit, after which
     * the submit opens the result.
     */
    @Test
    public void requestingAnXValueLooksUpTheUnitAndShowsTheValuation() {
        server.put("getXValues", "{\"sale\":{\"total\":\"0\",\"results\":[]},\"rental\":{\"total\":\"0\",\"results\":[]}}");
        server.put("searchWithWalkup", "{\"data\":[{\"address\":\"10 Palm Road\",\"postalCode\":\"123456\",\"buildingNum\":\"10\"}]}");
        server.put("/srx/listing/getAddressByPostalCode/redefinedSearch.srx",
                "{\"data\":{\"propertyType\":\"2\",\"propertySubType\":\"6\",\"buildingNum\":\"10\",\"typeOfArea\":\"STRATA\"}}");
        // The project reply's tenure LEASE is sent as tenure 2, and STRATA as land type S. Size
        // 1000 fills the strata size field.
        server.put("getProject", "{\"result\":\"ok\",\"data\":[{\"streetId\":\"31\",\"size\":\"1000\",\"pesSize\":\"0\","
                + "\"tenure\":\"LEASE\",\"lastConstructed\":\"2010-05-01\",\"pesSizeVerified\":false}]}");
        // This reply carries the new request id 60, and getXValue then supplies the valuation
        // shown on the result screen.
        server.put("addAutoRequest", "{\"id\":\"60\",\"result\":\"1150000\"}");
        server.put("getXValue", "{\"xValue\":{\"requestId\":\"60\",\"projectName\":\"Palm Court\",\"propertyType\":\"Condominium\","
                + "\"sizeSqft\":\"1000\",\"pesSize\":\"0\",\"xValue\":\"1150000\",\"xValuePlus\":\"0\",\"goodWillPercent\":\"0\","
                + "\"listingPrice\":\"1150000\"}}");
        XValuePlusActivity list = open("HRB", "goToXValuePlus");
        click(list, R.id.btnGetXValue);
        RequestXValuePlusActivity form = next(list);

        android.widget.AutoCompleteTextView search = (android.widget.AutoCompleteTextView) form.findViewById(R.id.autoCompleteTextView_search);
        type(form, R.id.autoCompleteTextView_search, "Palm Road");
        waitFor(() -> search.getAdapter().getCount() == 1);
        search.getOnItemClickListener().onItemClick(null, null, 0, 0); // the suggestion picked
        Spinner type = (Spinner) form.findViewById(R.id.spinner_propertyType);
        // The type spinner ends up with the single Condominium option that matches the lookup.
        waitFor(() -> type.getAdapter() != null && type.getAdapter().getCount() == 1);
        assertEquals("Condominium", type.getSelectedItem());

        type(form, R.id.editTextFloor, "05");
        type(form, R.id.editText_Unit, "12");
        click(form, R.id.button_submit);
        // no size yet: the unit has not been looked up
        assertEquals(form.getString(R.string.newIndicativeValuation_sizeNotValid), alertMessage());

        // Gaining focus, not a click, starts the getProject lookup with the postal code, subtype,
        // floor and unit.
        form.findViewById(R.id.editTextStrataSize).requestFocus(); // the size field looks the unit up
        waitFor(() -> "1000".equals(shown(form, R.id.editTextStrataSize)));
        click(form, R.id.button_submit);
        // A started activity shows that the submit passed validation and sent addAutoRequest.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertTrue(server.requests().stream().anyMatch(r -> "getProject".equals(r.params().get("action"))
                && "123456".equals(r.params().get("postal")) && "6".equals(r.params().get("type"))
                && "05".equals(r.params().get("floor")) && "12".equals(r.params().get("unit"))));
        assertTrue(server.requests().stream().anyMatch(r -> "addAutoRequest".equals(r.params().get("action"))
                && "31".equals(r.params().get("streetId")) && "1000".equals(r.params().get("size"))
                && "2".equals(r.params().get("tenure")) && "S".equals(r.params().get("landType"))));

        // The result screen is filled from the getXValue reply, so the test waits for its text.
        NewXValueActivity result = next(form);
        waitFor(() -> "$1,150,000".equals(shown(result, R.id.textViewXValueResult)));
    }

    /**
     * The invite screen shows the general invite link and a QR code. Sharing by e-mail first
     * fetches a separate e-mail link with source 2 and puts it in the message instead.
     */
    @Test
    public void invitingFriendsSharesTheTrackerLinkByEmail() {
        server.put("loadMyPropertyTrackers", TRACKERS);
        server.put("getInviteUrls", "{\"result\":{\"inviteUrlQrCode\":\"http://tracker.example/qr/77\",\"inviteUrl\":\"http://tracker.example/i/77\"}}");
        server.put("/srx/tracker/getInviteUrl/propertyTracker.srx", "{\"result\":\"http://tracker.example/e/77\"}");
        // The dashboard code HRD leads to the tracker list, because TRACKERS is not empty.
        MainActivity main = signIn("HRD", "goToPropertTracker");
        tap(main, "goToPropertTracker");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        PropertyTrackerTotalActivity total = next(main);
        click(total, R.id.button_inviteFriends);
        PropertyTrackerActivity invite = next(total);
        waitFor(() -> "http://tracker.example/i/77".equals(shown(invite, R.id.textViewURL)));
        // The message is the share text, two spaces, then the general invite link.
        String message = invite.getString(R.string.shareMessage) + "  http://tracker.example/i/77";
        assertEquals(message, shown(invite, R.id.editText_inviteMessage));
        click(invite, R.id.imageViewQRCode);
        android.app.Dialog qr = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The QR dialog must hold an image once the invite URLs have loaded.
        assertTrue(((android.widget.ImageView) qr.findViewById(R.id.imageViewQRCode)).getDrawable() != null);
        qr.dismiss();

        click(invite, R.id.imageViewMail);
        waitFor(() -> shadowOf(invite).peekNextStartedActivity() != null);
        assertTrue(server.requests().stream().anyMatch(r -> r.path().endsWith("/getInviteUrl/propertyTracker.srx")
                && "2".equals(r.params().get("source"))));
        android.content.Intent chooser = shadowOf(invite).getNextStartedActivity();
        // The chooser wraps the mail intent as its EXTRA_INTENT, and its text is the share text
        // with the e-mail link.
        android.content.Intent mail = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        // the e-mail link takes the place of the general one
        assertEquals(invite.getString(R.string.shareMessage) + "  http://tracker.example/e/77",
                mail.getStringExtra(android.content.Intent.EXTRA_TEXT));
    }

    /** The dashboard shows the Indicative valuations row (goToValuation) to staff only. */
    private ValuationRequestsActivity indicativeValuations() {
        // The valuations entry needs a staff sign-in, so this helper uses staffSignedIn, not
        // signIn.
        MainActivity main = staffSignedIn();
        tap(main, "goToValuation");
        return next(main);
    }

    /**
     * Submitting is blocked while the address check replies No, and goes through once it replies
     * Yes.
     */
    @Test
    public void aNewIndicativeValuationNeedsAnAddressTheServerKnows() {
        server.put("getRequests", "{\"result\":\"ok\",\"data\":[]}");
        server.put("searchWithWalkup", "{\"data\":[{\"address\":\"10 Palm Road\",\"postalCode\":\"123456\",\"buildingNum\":\"10\"}]}");
        server.put("/srx/listing/getAddressByPostalCode/redefinedSearch.srx",
                "{\"data\":{\"propertyType\":\"2\",\"propertySubType\":\"6\",\"buildingNum\":\"10\"}}");
        server.put("getProject", "{\"result\":\"ok\",\"data\":[{\"streetId\":\"31\",\"size\":\"1000\",\"pesSize\":\"0\"}]}");
        // Registered first with No, then replaced with Yes before the second submit.
        server.put("/srx/tracker/checkAddress/propertyTracker.srx", "{\"result\":\"No\"}");
        server.put("addAutoRequest", "{\"result\":\"ok\"}");
        ValuationRequestsActivity list = indicativeValuations();
        click(list, R.id.button_new);
        NewIndicativeValuationActivity form = next(list);

        android.widget.AutoCompleteTextView search = (android.widget.AutoCompleteTextView) form.findViewById(R.id.autoCompleteTextView_search);
        type(form, R.id.autoCompleteTextView_search, "Palm Road");
        waitFor(() -> search.getAdapter().getCount() == 1);
        search.getOnItemClickListener().onItemClick(null, null, 0, 0); // the suggestion picked
        Spinner type = (Spinner) form.findViewById(R.id.spinner_propertyType);
        waitFor(() -> type.getAdapter() != null && type.getAdapter().getCount() == 1);
        type(form, R.id.editText_floor, "05");
        type(form, R.id.editText_unit, "12");
        // Focusing the size field starts the unit lookup, which fills in 1000.
        form.findViewById(R.id.editText_size).requestFocus(); // the size field looks the unit up
        waitFor(() -> "1000".equals(shown(form, R.id.editText_size)));

        click(form, R.id.button_submit);
        // The check sends the postal code and the unit number typed into editText_unit.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path().endsWith("/checkAddress/propertyTracker.srx")
                && "123456".equals(r.params().get("postalCode")) && "12".equals(r.params().get("unitNo"))));
        settle(null);
        assertEquals("Invalid Address,Please key in valid Address", alertMessage());
        // When the address is rejected, the app must not go on to add the request.
        assertTrue(server.requests().stream().noneMatch(r -> "addAutoRequest".equals(r.params().get("action"))));

        server.put("/srx/tracker/checkAddress/propertyTracker.srx", "{\"result\":\"Yes\"}");
        click(form, R.id.button_submit);
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The accepted request sends streetId 31 and floor 05, with the fixed values B for
        // saleOrRent and NO for includePes, and the form finishes with RESULT_OK.
        assertTrue(server.requests().stream().anyMatch(r -> "addAutoRequest".equals(r.params().get("action"))
                && "31".equals(r.params().get("streetId")) && "05".equals(r.params().get("floor"))
                && "B".equals(r.params().get("saleOrRent")) && "NO".equals(r.params().get("includePes"))));
    }

    @Test
    public void aValuationsSimilarTransactionsAndTheirAveragePsf() {
        // The two comparables give an average psf of 1,050.25 and two list rows.
        ValuationViewSimilarTransactions_2Activity similar = similarTransactions("{\"data\":{\"comparables\":["
                + "{\"address\":\"5 Palm Road\",\"size\":\"1000\",\"price\":\"1000000\",\"psf\":\"1000\",\"valuerPsf\":\"1000\"},"
                + "{\"address\":\"7 Palm Road\",\"size\":\"1000\",\"price\":\"1100500\",\"psf\":\"1100.5\",\"valuerPsf\":\"1100.5\"}]}}");
        // The detail is fetched with id 55, the requestId of the X_VALUES row.
        waitFor(() -> server.requests().stream().anyMatch(r -> "getValuationDetail".equals(r.params().get("action"))
                && "55".equals(r.params().get("id"))));
        settle(null);
        // (1,000 + 1,100.5) / 2
        assertEquals(similar.getString(R.string.valuationViewSimilarTransactions_averageComparablePsf)
                + similar.getString(R.string.colon) + " $1,050.25", shown(similar, R.id.textView_avarageComparable));
        ListView rows = (ListView) similar.findViewById(R.id.listView_transactions);
        assertEquals(2, rows.getAdapter().getCount());
        // Row 1 is the second comparable, because this list has no header rows.
        assertTrue(visibleTexts(rows.getAdapter().getView(1, null, rows)).contains("7 Palm Road"));
    }

    /** XValue+ with X_VALUES: the first sale row's valuation, then its similar transactions, whose detail the server replies with as given. */
    private ValuationViewSimilarTransactions_2Activity similarTransactions(String valuationDetail) {
        // getXValues is stubbed so the list holds the sale row that is clicked below.
        server.put("getXValues", X_VALUES);
        server.put("getValuationDetail", valuationDetail);
        XValuePlusActivity list = open("HRB", "goToXValuePlus");
        ListView sale = (ListView) list.findViewById(R.id.listView_XValuePlusSale);
        waitFor(() -> sale.getAdapter().getCount() > 0);
        sale.getAdapter().getView(0, null, sale).performClick();
        NewXValueActivity detail = next(list);
        // Taps the detail screen's similar-transactions action and returns the screen it starts.
        tap(detail, "showSRXSaleOrRentTransaction");
        return next(detail);
    }

    /**
     * The second comparable has no size, price or psf. Drawn into the first row's recycled view,
     * it must not keep the first row's values.
     */
    @Test
    public void aSimilarTransactionShownInAReusedRowShowsOnlyItsOwnValues() {
        ValuationViewSimilarTransactions_2Activity similar = similarTransactions("{\"data\":{\"comparables\":["
                + "{\"address\":\"5 Palm Road\",\"size\":\"1000\",\"price\":\"1000000\",\"psf\":\"1000\",\"valuerPsf\":\"1000\"},"
                + "{\"address\":\"7 Palm Road\",\"valuerPsf\":\"1100.5\"}]}}");
        ListView rows = (ListView) similar.findViewById(R.id.listView_transactions);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // the list hands the first row's view back for the second row, as when scrolling
        android.view.View reused = rows.getAdapter().getView(1, rows.getAdapter().getView(0, null, rows), rows);
        // The reused view's texts must match those of a view built from scratch for the same row.
        assertEquals(visibleTexts(rows.getAdapter().getView(1, null, rows)), visibleTexts(reused));
    }

    /**
     * The download icon generates a report, downloads the PDF, and opens it with a PDF viewer
     * intent.
     */
    @Test
    public void theValuationReportIsGeneratedDownloadedAndOpened() {
        server.put("getXValues", X_VALUES);
        server.put("generateXValuePropertyReport", "{\"url\":\"" + server.baseUrl() + "/reports/55.pdf\"}");
        // Storage permissions are granted up front, since the download writes the PDF to external
        // storage.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        XValuePlusActivity list = open("HRB", "goToXValuePlus");
        ListView sale = (ListView) list.findViewById(R.id.listView_XValuePlusSale);
        waitFor(() -> sale.getAdapter().getCount() > 0);
        sale.getAdapter().getView(0, null, sale).performClick();
        NewXValueActivity detail = next(list);
        // The icon with the Facebook-named id inside the header is the one that downloads the
        // report.
        click(detail.findViewById(R.id.header), R.id.imgShareFacebook); // the download icon
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // Sends requestId 55 and the row's projectId 31 as id, asking for the full report.
        assertTrue(server.requests().stream().anyMatch(r -> "generateXValuePropertyReport".equals(r.params().get("action"))
                && "55".equals(r.params().get("requestId")) && "31".equals(r.params().get("id"))
                && "true".equals(r.params().get("showFullReport"))));
        // The app then fetches the PDF at the URL the generate reply gave.
        assertTrue(server.requests().stream().anyMatch(r -> "/reports/55.pdf".equals(r.path())));
        android.content.Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file name is the project name, the report label, and today's date in dd-MMM-yyyy
        // with the default locale, so the test builds the expected date the same way.
        assertTrue(view.getData().getPath().endsWith("/pdf/agentconnect/Palm Court_X-Value_report_"
                + new java.text.SimpleDateFormat("dd-MMM-yyyy").format(new java.util.Date()) + ".pdf"));
    }

    /**
     * Delete mode is entered from the bottom bar. The row's delete button then asks for
     * confirmation before the request is deleted.
     */
    @Test
    public void deletingAnIndicativeValuationAfterConfirming() {
        server.put("getRequests", "{\"result\":\"ok\",\"data\":[{\"id\":\"9\",\"date\":{\"time\":\"1764590400000\"},"
                + "\"address\":\"3 Lake View\",\"autoPrice\":\"950000\"}]}");
        server.put("deleteRequest", "{\"result\":\"ok\"}");
        ValuationRequestsActivity list = indicativeValuations();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listView_requests)).getRefreshableView();
        waitFor(() -> rows.getAdapter().getCount() == 3);
        // the Delete button of the bottom bar (rows carry their own)
        android.view.ViewGroup bar = (android.view.ViewGroup) list.findViewById(R.id.button_new).getParent();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).getId() == R.id.button_delete) {
                click(bar.getChildAt(i), R.id.button_delete);
            }
        }
        // The row's delete button becomes visible once the bar's button has been clicked.
        android.view.View row = rows.getAdapter().getView(1, null, rows).findViewById(R.id.button_delete);
        assertEquals(android.view.View.VISIBLE, row.getVisibility());
        row.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.areYouSureToDelete), shadowOf(confirm).getMessage().toString());
        // android.R.id.button1 is the dialog's positive button.
        click(confirm, android.R.id.button1);
        // The count drops from 3 to 2, leaving only the header and the load-more row.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertTrue(server.requests().stream().anyMatch(r -> "deleteRequest".equals(r.params().get("action"))
                && "9".equals(r.params().get("id"))));
    }
}
