/*
 * Robolectric tests that drive the own-listings screen, and the screens it leads to, against a
 * stub server. Each test first puts canned JSON replies into the server, keyed by action name. It
 * then opens the listings screen and taps rows, action-bar items, dialogs and the quick menu.
 * Finally it checks the visible texts, the parameters the server recorded and the activities that
 * were started. The static helpers build the replies: listing makes one row, group wraps rows
 * under a tab key, reply fills in the missing tabs, and form makes a one-row form step. A reply
 * must be put before the tap that fetches it, and several tests swap a reply partway through so
 * that the next fetch sees new data.
 */
package sg.eldaza.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import sg.eldaza.mobile.AppTestBase;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import stubserver.StubServer;

/** Own listings, their management, and CEA exclusives. */
public class MyListingsJobsTest extends AppTestBase {

    /** One own listing as the listing search replies carry it. */
    static String listing(String id, String name, String price) {
        // Both projectName and name take the given name. The price goes in verbatim as a string,
        // so callers can pass forms such as "28000000.00" or "S$1,250,000" to test how prices are
        // shown. encryptedId is always "E" followed by the id, which the price-change test expects
        // back. A test finds the exact text "\"exclusive\":\"No\"" and replaces it, so its
        // spelling must not change.
        return "{\"id\":\"" + id + "\",\"encryptedId\":\"E" + id + "\",\"projectName\":\"" + name + "\",\"name\":\"" + name + "\",\"type\":\"S\","
                + "\"subtype\":\"1\",\"propertyType\":\"Condominium\",\"askingPrice\":\"" + price + "\",\"built\":\"1000\","
                + "\"rooms\":\"3\",\"quality\":\"80\",\"accurateInd\":true,\"exclusive\":\"No\",\"almsUniqueListing\":\"No\","
                + "\"almsListing\":\"Yes\",\"source\":\"A\",\"xValueDisplayInd\":\"0\",\"dateExp\":\"31-Dec-2026\","
                + "\"latitude\":\"1.3\",\"longitude\":\"103.8\",\"listingPhoto\":\"/p/" + id + ".jpg\"}";
    }

    /**
     * Returns a bare "key":[...] fragment, not a whole object, holding exactly one group. total is
     * written unquoted and kept apart from the number of rows, so a test can claim more rows than
     * it sends (the paging test sends 25 rows with a total of 26). With no rows, listingPOs is an
     * empty array.
     */
    static String group(String key, String type, String category, int total, String... rows) {
        return "\"" + key + "\":[{\"type\":\"" + type + "\",\"category\":\"" + category + "\",\"total\":" + total
                + ",\"listingPOs\":[" + String.join(",", rows) + "]}]";
    }

    /** A findAllListingsByUserId reply: the given groups, every other group empty (the server sends all of them). */
    static String reply(String... groups) {
        // The given fragments are joined first, so a raw fragment such as the CEA Drafts text also
        // counts as present.
        StringBuilder json = new StringBuilder("{").append(String.join(",", groups));
        // Example: reply(group("Expired", ...)) starts as {"Expired":[...]. Active, Drafts,
        // TakenOff and Transaction are then added as empty arrays, giving all five keys.
        for (String key : new String[] { "Active", "Drafts", "TakenOff", "Expired", "Transaction" }) {
            // The check is for the quoted key followed by a colon anywhere in the text built so
            // far, so a tab given by the caller is never added twice.
            if (!json.toString().contains("\"" + key + "\":")) {
                // A comma is written only when something follows the opening brace, so reply()
                // with no groups yields {"Active":[],"Drafts":[],...} with no leading comma.
                json.append(json.length() > 1 ? "," : "").append("\"").append(key).append("\":[]");
            }
        }
        return json.append("}").toString();
    }

    /**
     * Tests put their findAllListingsByUserId reply before calling this and read rows right after
     * it returns, so the reply must be in place first.
     */
    private MyListingsActivity openMyListings() {
        MyListingsActivity listings = open(null, "goToESubmit");
        settle(null);
        return listings;
    }

    /** The texts of every row the list's adapter gives, as the user scrolls through them. */
    static List<String> rows(MyListingsActivity screen) {
        // The list is cast from the listings view id; the paging test reads the same view as a
        // LoadMoreListView.
        ListView list = (ListView) screen.findViewById(R.id.listView_listings);
        List<String> texts = new ArrayList<>();
        // Each row view is built fresh with a null convertView, so rows beyond the visible area
        // are read too, in adapter order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A position whose view is null adds nothing.
            if (row != null) {
                texts.addAll(visibleTexts(row));
            }
        }
        return texts;
    }

    /**
     * Each group key maps to a tab: Active is shown first, textView_draft shows Drafts,
     * textView_past shows Expired and textView_transaction shows Transaction.
     */
    @Test
    public void myListingsShowsEachTabFromTheServersGroups() {
        server.put("findAllListingsByUserId", reply(group("Active", "sale", "V", 2, listing("101", "Palm Court", "1250000"),
                listing("102", "Kay Villas", "980000")), group("Drafts", "sale", "V", 1, listing("103", "Draft Towers", "700000")),
                group("Expired", "sale", "V", 1, listing("104", "Old Lodge", "500000")),
                group("Transaction", "sale", "V", 1, listing("105", "Sold Court", "900000"))));
        MyListingsActivity screen = openMyListings();
        List<String> texts = visibleTexts(screen.getWindow().getDecorView());
        // The header counts come from total 2 in the Active group, not from counting the rows.
        assertTrue(texts.toString(), texts.contains("Active (2)") && texts.contains("Sale (2)"));
        // Prices are shown with a dollar sign and thousands separators, e.g. 1250000 becomes
        // $1,250,000.
        assertTrue(rows(screen).containsAll(List.of("Palm Court", "$1,250,000", "Kay Villas", "$980,000")));

        click(screen, R.id.textView_draft);
        settle(null);
        assertTrue(rows(screen).contains("Draft Towers"));
        click(screen, R.id.textView_past);
        settle(null);
        assertTrue(rows(screen).contains("Old Lodge"));
        click(screen, R.id.textView_transaction);
        settle(null);
        assertTrue(rows(screen).contains("Sold Court"));
        // The Transaction tab asks for its group as a JSON array parameter, ["Transaction"].
        assertTrue(server.requests().stream().anyMatch(r -> "[\"Transaction\"]".equals(r.params().get("group"))));
    }

    @Test
    public void aListingPricedInTensOfMillionsWithCentsShowsItsPrice() {
        // The cents part is dropped: "28000000.00" is shown as $28,000,000.
        server.put("findAllListingsByUserId", reply(group("Active", "sale", "V", 1, listing("101", "Palm Court", "28000000.00"))));
        MyListingsActivity screen = openMyListings();
        assertTrue(rows(screen).toString(), rows(screen).contains("$28,000,000"));
    }

    @Test
    public void aListingPricedInSingaporeDollarsShowsItsPrice() {
        // A price sent as "S$1,250,000" is shown with a plain dollar sign, $1,250,000.
        server.put("findAllListingsByUserId", reply(group("Active", "sale", "V", 1, listing("101", "Palm Court", "S$1,250,000"))));
        MyListingsActivity screen = openMyListings();
        assertTrue(rows(screen).toString(), rows(screen).contains("$1,250,000"));
    }

    @Test
    public void aTermIsAdaptedAsItsOwnTitleRow() {
        // The activity is created with new and never launched; only its term-to-row adapter method
        // is called.
        sg.eldaza.mobile.domain.CeaFormTermPO term = new sg.eldaza.mobile.domain.CeaFormTermPO();
        term.setTerm("Owner pays the marketing costs");
        List<sg.eldaza.mobile.domain.CeaFormRowPO> rows = new MyExclusivesCeaFormBaseActivity().adaptTermPoAsRowPo(term);
        // One term yields exactly one row, and its rowValue is the term text.
        assertEquals(1, rows.size());
        assertEquals("Owner pays the marketing costs", rows.get(0).getRowValue());
    }

    /**
     * Wraps one listing JSON into a loadFullListingDetails reply, with an agent, an address, empty
     * facilities, amenities and photo links, and numeric fuzzy coordinates.
     */
    static String detail(String listing) {
        return "{\"listing\":{\"agentPO\":{\"photo\":\"\",\"name\":\"Ann Tan\",\"ceaRegNo\":\"R1\",\"agencyName\":\"Eldaza\","
                + "\"agencyLogo\":\"\",\"subscription\":\"HRB\",\"mobile\":\"91234567\"},\"listingDetailPO\":{\"listingPO\":" + listing
                + ",\"fullAddress\":\"1 Palm Road\",\"developer\":\"\",\"facilities\":[],\"primaryAmenitiesGroups\":[],"
                + "\"fuzzyLatitude\":1.3,\"fuzzyLongitude\":103.8},\"listingPhotoPO\":{\"listingImageLinks\":[]}}}";
    }

    /** Taps the item with this label on the screen's action bar. */
    static void action(android.app.Activity screen, String label) {
        // Items are matched by their exact label.
        ActionsLinearLayout bar = (ActionsLinearLayout) screen.findViewById(R.id.viewGroup_actionBar);
        for (ActionsLinearLayout.ActionItem item : bar.getActionItems()) {
            if (label.equals(item.getLabel())) {
                // The item's listener is called directly with the bar as the clicked view, so the
                // item need not be laid out or visible.
                item.getOnClickListener().onClick(bar);
                // Idling the main looper runs the work the listener posted, so the caller sees its
                // dialogs or started screens at once.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing label fails the test at once rather than doing nothing.
        throw new AssertionError("no action " + label);
    }

    /** Opens the quick menu drawer, as a swipe from the screen's edge does, and taps the item. */
    static void quickMenu(android.app.Activity screen, int id) {
        ((android.support.v4.widget.DrawerLayout) screen.findViewById(R.id.drawerLayout_global)).openDrawer(android.view.Gravity.START, false);
        // The drawer was opened just above with animation off, so its item can be clicked straight
        // away.
        click(screen, id);
    }

    /**
     * Both replies are put before the screen opens, so the list and the detail screen reached from
     * it load this one listing.
     */
    private ListingDetailViewActivity openFirstActiveListing() {
        server.put("findAllListingsByUserId", reply(group("Active", "sale", "V", 1, listing("101", "Palm Court", "1250000"))));
        server.put("loadFullListingDetails", detail(listing("101", "Palm Court", "1250000")));
        MyListingsActivity screen = openMyListings();
        ListView list = (ListView) screen.findViewById(R.id.listView_listings);
        // In the listing tabs, position 1 is the first listing's row; the PDF test ties position 2
        // to the second listing, id 102.
        list.getAdapter().getView(1, null, list).performClick();
        return next(screen);
    }

    @Test
    public void anOwnListingsPriceIsChangedAndTheListingTakenOff() {
        ListingDetailViewActivity detail = openFirstActiveListing();
        // Edit opens a dialog with an options list, and its first option leads to the asking-price
        // dialog.
        action(detail, "Edit");
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_options);
        options.getAdapter().getView(0, null, options).performClick();
        AlertDialog price = ShadowAlertDialog.getLatestAlertDialog();
        type(price, R.id.editText_askingPriceNew, "1300000");
        // button1 is the dialog's positive button; tests use it throughout to confirm.
        click(price, android.R.id.button1);
        // The new price is sent as listedPrice; waiting for it covers the request being sent on a
        // background thread.
        waitFor(() -> server.requests().stream().anyMatch(r -> "1300000".equals(r.params().get("listedPrice"))));
        StubServer.Request sent = server.requests().stream().filter(r -> r.params().containsKey("listedPrice")).findFirst().get();
        // The update names the listing by its encrypted id, which listing() built as "E101".
        assertEquals("E101", sent.params().get("encryptedId"));
        assertEquals("true", sent.params().get("finaliseChanges"));
        // The price dialog closes and the detail reloads under its "Please wait.." dialog; the user waits for it.
        waitFor(() -> !price.isShowing() && !ShadowAlertDialog.getLatestAlertDialog().isShowing());

        server.put("createUpdateALMSListing", "{\"id\":\"101\"}");
        action(detail, "Take Off");
        click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
        waitFor(() -> "Take Off Successfully!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Taking off sends the listing update with post=false; the create test sends post=true.
        assertTrue(server.requests().stream().anyMatch(r -> "false".equals(r.params().get("post"))));
        // The detail screen ends with RESULT_OK after taking the listing off.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void oneListingIsRepostedFromItsRowAndThenAllRepostableOnes() {
        server.put("findAllListingsByUserId", reply(group("Active", "sale", "V", 2, listing("101", "Palm Court", "1250000"),
                listing("102", "Kay Villas", "980000"))));
        // postingCost 2 and credits 40 are the numbers the repost dialogs are checked against
        // below.
        server.put("loadCreditsAndCost", "{\"postingCost\":2,\"credits\":40}");
        MyListingsActivity screen = openMyListings();
        ListView list = (ListView) screen.findViewById(R.id.listView_listings);
        // Tapping the repost button of the first listing's row reposts only that listing.
        list.getAdapter().getView(1, null, list).findViewById(R.id.button_repost).performClick();
        // The dialog gains its cost view only after the costs reply is in, so the test waits for
        // it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textView_cost) != null);
        AlertDialog repost = ShadowAlertDialog.getLatestAlertDialog();
        List<String> shown = visibleTexts(repost.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Palm Court") && shown.contains("Cost: 2 Credit"));
        click(repost, android.R.id.button1);
        waitFor(() -> "Repost Successfully!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The repost sends plain numeric ids as a JSON array, here [101], not encrypted ids.
        assertTrue(server.requests().stream().anyMatch(r -> "[101]".equals(r.params().get("listingIds"))));

        // The refresh icon reposts every repostable listing, and the ids come from this reply.
        server.put("findListingIdsOfRepostableListings", "{\"ids\":[101,102]}");
        click(screen, R.id.imageView_refresh);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm) != null);
        android.app.Dialog all = ShadowDialog.getLatestDialog();
        // The count 2 comes from the two ids in the repostable reply.
        assertEquals("You have selected (2) listings.", ((TextView) all.findViewById(R.id.textViewListingCount)).getText().toString());
        // The balance 40 comes from the credits in the loadCreditsAndCost reply.
        assertEquals("Credit Balance:40 credits", ((TextView) all.findViewById(R.id.textViewCreditBalance)).getText().toString());
        click(all, R.id.btnConfirm);
        // Both ids go out in one request, as [101,102].
        waitFor(() -> server.requests().stream().anyMatch(r -> "[101,102]".equals(r.params().get("listingIds"))));
        // Success is shown as a toast, and the test also waits until no alert dialog is left
        // showing.
        waitFor(() -> "Reposting Successfully".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void tickedListingsAreExportedAsAPdfThatOpensInAViewer() {
        server.put("findAllListingsByUserId", reply(group("Active", "sale", "V", 2, listing("101", "Palm Court", "1250000"),
                listing("102", "Kay Villas", "980000"))));
        // The reply points at a file on the stub server itself, so the app's download of the PDF
        // shows up among the recorded requests.
        server.put("exportListingAsPDF", "{\"url\":\"" + server.baseUrl() + "/files/listings.pdf\"}");
        MyListingsActivity screen = openMyListings();
        // "PDF Listing" switches the list into selection mode; "Download PDF" then exports what is
        // ticked.
        action(screen, "PDF Listing");
        action(screen, "Download PDF");
        // Exporting with nothing ticked is refused before any request is sent.
        assertEquals("Please choose at least one.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        ListView list = (ListView) screen.findViewById(R.id.listView_listings);
        // Ticks only the second listing, id 102.
        list.getAdapter().getView(2, null, list).findViewById(R.id.checkBox_select).performClick();
        action(screen, "Download PDF");
        // The third choice, index 2, is checked below to mean a full report, not a summary, with
        // contacts shown.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path().endsWith("/files/listings.pdf")));
        StubServer.Request sent = server.requests().stream().filter(r -> "exportListingAsPDF".equals(r.params().get("action"))).findFirst().get();
        // The ticked rows are sent as a JSON array of id and exclusive pairs, one per ticked row.
        assertEquals("[{\"id\":\"A102\",\"exclusive\":\"No\"}]", sent.params().get("listingPropertyId"));
        assertEquals("false", sent.params().get("isSummaryReport"));
        assertEquals("true", sent.params().get("displayContacts"));
        // The viewer is started only after the download, so the test waits for it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("application/pdf", shadowOf(app).getNextStartedActivity().getType());
    }

    @Test
    public void listingsOfAConnectedPortalAccountAreImported() {
        // An HRB subscription may import; the NPI test shows a basic subscription being refused.
        server.setSubscription(EMAIL, "HRB");
        server.put("findAllListingsByUserId", reply());
        // Of the three portal listings, 9002 is imported; 9001 is not, and 9003 has no imported
        // field and no property_name.
        server.put("getActiveListings", "{\"result\":{\"listings\":[{\"listing_id\":\"9001\",\"type_code\":\"Sale\","
                + "\"property_name\":\"Bay Tower\",\"imported\":\"false\"},{\"listing_id\":\"9002\",\"type_code\":\"Rent\","
                + "\"property_name\":\"Hill View\",\"imported\":\"true\"},{\"listing_id\":\"9003\",\"type_code\":\"Sale\","
                + "\"street_name\":\"Orchard Road\"}]}}");
        MyListingsActivity screen = openMyListings();
        action(screen, "Import GURU");
        PGImportActivity portal = next(screen);
        waitFor(() -> visibleTexts(portal.getWindow().getDecorView()).contains("GURU Dashboard"));
        List<String> texts = visibleTexts(portal.getWindow().getDecorView());
        // 9003 counts as not imported, giving "(2 )", and its label falls back to the street name,
        // "Sale - Orchard Road".
        assertTrue(texts.toString(), texts.containsAll(List.of("GURU Dashboard", "Not Imported (2 )", "Imported (1 )",
                "Sale - Bay Tower", "Sale - Orchard Road")));

        // Select mode, then check all, then import: each button needs the previous one.
        click(portal, R.id.btnSelect);
        click(portal, R.id.listings_checkAll);
        click(portal, R.id.btnImport);
        // In this confirm dialog, button2 is the one that goes on with the import, as the result
        // below shows.
        click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button2);
        waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Listings Imported"));
        // Both not-imported listings succeed, so it reads "Succeed 2, Failed 0".
        assertEquals("Listings Imported\nSucceed 2, Failed 0", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // One importListing request is sent per not-imported listing, in list order; the already
        // imported 9002 is never sent.
        assertEquals(List.of("9001", "9003"), server.requests().stream().filter(r -> "importListing".equals(r.params().get("action")))
                .map(r -> r.params().get("listingId")).toList());
    }

    @Test
    public void aListingIsCreatedFromTheQuickMenuAndItsPhotosEdited() {
        server.setSubscription(EMAIL, "HRB");
        server.put("findAllListingsByUserId", reply(group("Active", "sale", "V", 1, listing("101", "Palm Court", "1250000"))));
        MyListingsActivity screen = openMyListings();
        quickMenu(screen, R.id.quickMenu_createListing);
        SrxCirclesPostEditListingActivity editor = next(screen);
        // Posting with an empty postal code and asking price is refused with an alert, before any
        // request.
        click(editor, R.id.button_post);
        assertEquals("Please key in the postal code and the asking price.",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        type(editor, R.id.editText_postalCode, "238801");
        type(editor, R.id.editText_askingPrice, "1500000");
        type(editor, R.id.editText_rooms, "3");
        // The reply's id, 555, is what the editor later hands back as its listingID result.
        server.put("createUpdateALMSListing", "{\"id\":\"555\",\"encryptedId\":\"E555\"}");
        click(editor, R.id.button_post);
        waitFor(editor::isFinishing);
        StubServer.Request sent = server.requests().stream().filter(r -> "238801".equals(r.params().get("postalCode"))).findFirst().get();
        // A new sale listing goes out with post=true and listingType S.
        assertEquals(List.of("1500000", "true", "S"), List.of(sent.params().get("listedPrice"), sent.params().get("post"), sent.params().get("listingType")));
        assertEquals("555", shadowOf(editor).getResultIntent().getStringExtra("listingID"));

        // Photo 71 is the listing's own photo and 72 is a project photo; the cover test below uses
        // 71.
        server.put("loadListingPhotos", "{\"data\":{\"listingImageLinks\":[{\"id\":\"71\",\"url\":\"/p/71.jpg\",\"thumbnailUrl\":\"/p/71s.jpg\","
                + "\"urlBig\":\"/p/71b.jpg\",\"caption\":\"Living room\",\"position\":1,\"projectPhoto\":false},"
                + "{\"id\":\"72\",\"url\":\"/p/72.jpg\",\"caption\":\"Pool\",\"position\":2,\"projectPhoto\":true}]}}");
        server.put("setListingCoverPhoto", "{\"result\":\"success\"}");
        ListView list = (ListView) screen.findViewById(R.id.listView_listings);
        // Tapping a row's photo opens the listing editor again, and that editor itself starts the
        // photo editing screen.
        list.getAdapter().getView(1, null, list).findViewById(R.id.imageView_photo).performClick();
        SrxCirclesPostEditListingActivity media = next(screen);
        // The photo screen is started by the editor after it loads, so the test waits for it
        // before taking it.
        waitFor(() -> shadowOf(media).peekNextStartedActivity() != null);
        PhotoEditingActivity photos = next(media);
        assertTrue(visibleTexts(photos.getWindow().getDecorView()).contains("Living room"));
        click(photos, R.id.btnSetCoverPhoto);
        // The cover is set with the photo's id and the listing's plain id, 101, not its encrypted
        // id.
        waitFor(() -> server.requests().stream().anyMatch(r -> "setListingCoverPhoto".equals(r.params().get("action"))
                && "71".equals(r.params().get("photoId")) && "101".equals(r.params().get("listingPropertyId"))));
        click(photos, R.id.btnWaterMark);
        // The watermark button starts WatermarkActivity straight from the photo screen.
        assertEquals(WatermarkActivity.class.getName(), shadowOf(photos).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCopiedListingsPhotosWaitUntilTheCopyIsSaved() {
        // The only change from listing() is exclusive "Yes", made by text replacement.
        server.put("findAllListingsByUserId", reply(group("Expired", "sale", "V", 1,
                listing("104", "Old Lodge", "500000").replace("\"exclusive\":\"No\"", "\"exclusive\":\"Yes\""))));
        MyListingsActivity screen = openMyListings();
        click(screen, R.id.textView_past);
        settle(null);
        ListView list = (ListView) screen.findViewById(R.id.listView_listings);
        // The first row with a copy button that exists and is visible is clicked; other rows are
        // skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View copy = list.getAdapter().getView(i, null, list).findViewById(R.id.button_copy);
            if (copy != null && copy.getVisibility() == View.VISIBLE) {
                copy.performClick();
                break;
            }
        }
        SrxCirclesPostEditListingActivity copy = next(screen);
        click(copy, R.id.button_photos);
        // A copy not yet saved has no listing on the server, so asking for its photos shows the
        // saveFirst message instead.
        assertEquals(copy.getString(R.string.postEditListing_saveFirst), alertMessage());
    }

    @Test
    public void aCeaExclusiveDraftGetsItsPhotosUpdatedAndIsDeleted() {
        // A CEA Drafts group carries formData instead of listingPOs, and category X tells it
        // apart.
        server.put("findAllListingsByUserId", reply("\"Drafts\":[{\"type\":\"sale\",\"category\":\"X\",\"total\":1,\"formData\":[{\"formId\":\"F9\","
                + "\"formType\":5,\"propertyClassification\":\"Residential\",\"propertyString\":\"8 Lily Lane\",\"listPrice\":900000}]}]"));
        MyListingsActivity screen = openMyListings();
        click(screen, R.id.textView_draft);
        settle(null);
        // The CEA exclusive sub-tab of Drafts shows the forms; switching to it fetches with
        // category X.
        click(screen, R.id.textViewCEAExclusive);
        settle(null);
        // The row title joins form type and classification, "Form 5 - Residential", and listPrice
        // 900000 is shown as $900,000.
        assertTrue(rows(screen).toString(), rows(screen).containsAll(List.of("Form 5 - Residential", "8 Lily Lane", "$900,000")));
        assertTrue(server.requests().stream().anyMatch(r -> "X".equals(r.params().get("category"))));

        server.put("getCeaFormListingPhotos", "{\"photos\":[{\"id\":\"31\",\"url\":\"/p/31.jpg\",\"thumbnailUrl\":\"/p/31s.jpg\",\"caption\":\"Front\",\"position\":1}]}");
        ListView list = (ListView) screen.findViewById(R.id.listView_listings);
        // Here position 0 is the form's own row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageView_photo).performClick();
        UploadExclusivePhotosActivity photos = next(screen);
        click(photos, R.id.textView_done);
        waitFor(() -> "Uploaded Successfully".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The update names the form by formId and sends the photo list as JSON in updatePhotos.
        assertTrue(server.requests().stream().anyMatch(r -> "F9".equals(r.params().get("formId"))
                && String.valueOf(r.params().get("updatePhotos")).contains("\"id\":\"31\"")));

        // An empty dataArray is enough to open the agreement screen for deleting.
        server.put("getCeaFormViewController", "{\"dataArray\":[]}");
        list.getAdapter().getView(0, null, list).performClick();
        MyExclusivesAgreementActivity agreement = next(screen);
        action(agreement, "Delete Draft");
        click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
        waitFor(agreement::isFinishing);
        // The draft is removed with removeUnsubmittedExclusive for the same formId, after the
        // confirm.
        assertTrue(server.requests().stream().anyMatch(r -> "removeUnsubmittedExclusive".equals(r.params().get("action"))
                && "F9".equals(r.params().get("formId"))));
    }

    @Test
    public void aBasicSubscriptionIsRefusedCreatingImportingAndSigningAndAServerErrorIsShown() {
        // NPI is the basic subscription, which every action below refuses.
        server.setSubscription(EMAIL, "NPI");
        // An error field in the reply is shown to the user as an alert with its text.
        server.put("findAllListingsByUserId", "{\"error\":\"Listings are not available now.\"}");
        MyListingsActivity screen = openMyListings();
        waitFor(() -> "Listings are not available now.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        String refusal = app.getString(R.string.subscription_alert);
        for (String label : List.of("Create Listing", "Import GURU", "Sign Exclusive")) {
            action(screen, label);
            // The label is passed as the assertion message, so a failure names the action that was
            // not refused.
            assertEquals(label, refusal, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        }
        quickMenu(screen, R.id.quickMenu_createListing);
        assertEquals(refusal, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // No action started any screen: each one stopped at the subscription alert.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /** A CEA form step's dataArray: one section holding one required text row. */
    static String form(String key, String title, String value) {
        // The returned object is left unclosed, so callers append "}" or further fields, as the
        // additional-terms reply adds agencyTerms and terms. The single row has rowType 3 and is
        // marked required and visible.
        return "{\"dataArray\":[{\"sectionTitle\":\"" + title + "\",\"sectionSubtitle\":\"\",\"rowArray\":[{\"rowType\":3,\"rowTitle\":\"" + title
                + "\",\"rowValue\":\"" + value + "\",\"keyValue\":\"" + key + "\",\"required\":true,\"visible\":true,\"pickerSelection\":[]}]}]";
    }

    /** The text box of the form row with this key. */
    static EditText field(View view, String key) {
        // Form text boxes carry their row's key as the view tag; a null tag fails the equals
        // check.
        if (view instanceof EditText && key.equals(view.getTag())) {
            return (EditText) view;
        }
        // Depth-first search in child order: the first match wins, and null comes back when no box
        // has this key.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((android.view.ViewGroup) view).getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aCeaExclusiveAgreementIsFilledSignedByAllPartiesAndSubmitted() {
        server.setSubscription(EMAIL, "HRB");
        server.put("findAllListingsByUserId", reply());
        // The property address starts empty, so the first Save & Next must be refused.
        server.put("getCeaFormViewController", form("propertyAddress", "Property address", "") + "}");
        server.put("getCeaFormExclusiveDetailsViewController", form("commencementDate", "Commencement", "01 Dec, 2026") + "}");
        server.put("getAdditionalTerms", form("terms", "Terms", "None") + ",\"agencyTerms\":[],\"terms\":[]}");
        // Two parties give the estate agent row and one client row on the parties screen.
        server.put("getCeaFormPartiesInfo", "{\"partiesInfo\":[{\"name\":\"Ann Tan\",\"partySignature\":\"\"},{\"name\":\"Bob Lee\",\"partySignature\":\"\"}]}");
        MyListingsActivity screen = openMyListings();
        quickMenu(screen, R.id.quickMenu_createExclusive);
        MyExclusivesMenuActivity menu = next(screen);
        tap(menu, "goToForm5Activity");
        MyExclusivesAgreementActivity agreement = next(menu);
        assertTrue(visibleTexts(agreement.getWindow().getDecorView()).contains("Form 5: Sale of Residential Property"));
        action(agreement, "Save & Next");
        // An empty required row blocks Save & Next with this alert.
        assertEquals("Please fill in all required fields.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The box is found by its row key and typed into directly.
        field(agreement.findViewById(R.id.viewGroup_rowsContainer), "propertyAddress").setText("8 Lily Lane");
        action(agreement, "Save & Next");
        MyExclusivesDetailsActivity details = next(agreement);
        action(details, "Save & Next");
        MyExclusivesAdditionalTermsActivity terms = next(details);
        action(terms, "Save & Next");
        MyExclusivesPartiesToAgreementActivity parties = next(terms);
        // Earlier steps' answers travel forward: the details request carries the address in its
        // dataDictionary.
        assertTrue(server.requests().stream().anyMatch(r -> "getCeaFormExclusiveDetailsViewController".equals(r.params().get("action"))
                && r.params().get("dataDictionary").contains("\"propertyAddress\":\"8 Lily Lane\"")));
        List<String> texts = visibleTexts(parties.getWindow().getDecorView());
        // The first party is shown as "Estate Agent" and the second as "Client 1", not by their
        // names.
        assertTrue(texts.toString(), texts.containsAll(List.of("Estate Agent", "Client 1")));
        action(parties, "Save & Next");
        // Save & Next is refused while any party's signature is empty.
        assertEquals("All parties must sign before you continue.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        // Both party forms must be in place before signing starts, since each sign() opens one.
        putPartyForms("Bob Lee");
        sign(parties, 0);
        sign(parties, 1);

        server.put("getCeaFormAdditionalPage", form("summary", "Summary", "8 Lily Lane") + "}");
        server.put("submitSignaturesForCeaForm", "{\"Success\":\"Submitted\",\"numAgentsNotified\":\"3\","
                + "\"notificationMsg\":\"3 agents were told\",\"exclusiveListingId\":\"X77\"}");
        action(parties, "Save & Next");
        // The confirmation screen starts only after the additional page loads, so the test waits
        // for it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        MyExclusivesConfirmationPageActivity confirmation = next(parties);
        action(confirmation, "Submit");
        click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        android.content.Intent alert = shadowOf(app).getNextStartedActivity();
        // Submitting starts SendAlertActivity.
        assertEquals(SendAlertActivity.class.getName(), alert.getComponent().getClassName());
        // The Success extra carries the reply's notificationMsg, not its Success value.
        assertEquals(List.of("3 agents were told", "X77"), List.of(alert.getStringExtra("Success"), alert.getStringExtra("exclusiveListingId")));
        // The length check only asserts that a well-filled dataDictionary was sent.
        assertTrue(server.requests().stream().anyMatch(r -> "submitSignaturesForCeaForm".equals(r.params().get("action"))
                && r.params().get("dataDictionary").length() > 100));
    }

    /**
     * Sets the replies of the party forms a signer opens: the estate agent's party form names Ann Tan, a client's
     * names the given client; each has a signature row, and the terms ask to be read.
     */
    private void putPartyForms(String client) {
        // The form has a required name row (rowType 3) and an optional signature row (rowType 5)
        // keyed partySignature, the key sign() looks for.
        String partyForm = "{\"dataArray\":[{\"sectionTitle\":\"Party\",\"sectionSubtitle\":\"\",\"rowArray\":[{\"rowType\":3,\"rowTitle\":\"Name\",\"rowValue\":\"Ann Tan\","
                + "\"keyValue\":\"name\",\"required\":true,\"visible\":true,\"pickerSelection\":[]},{\"rowType\":5,\"rowTitle\":\"Signature\","
                + "\"rowValue\":\"\",\"keyValue\":\"partySignature\",\"required\":false,\"visible\":true,\"pickerSelection\":[]}]}]}";
        server.put("getCeaFormEstateAgentPartyViewController", partyForm);
        // The client's form is the same text with the name swapped; replace changes every
        // occurrence, and here there is one.
        server.put("getCeaFormPartyViewController", partyForm.replace("Ann Tan", client));
        // The terms reply nests its sections under Success and holds one required toggle row
        // (rowType 7) keyed understoodTerms, which sign() ticks.
        server.put("getTermsAndConditionsText", "{\"Success\":{\"sections\":[{\"sectionTitle\":\"Terms\",\"sectionSubtitle\":\"\",\"rowArray\":[{\"rowType\":7,"
                + "\"rowTitle\":\"I have read the terms\",\"rowValue\":\"false\",\"keyValue\":\"understoodTerms\",\"required\":true,"
                + "\"visible\":true,\"pickerSelection\":[]}]}]}}");
    }

    /** Signs one party the way a user does: its details, the terms, the signature pad, then Done. */
    private void sign(MyExclusivesPartiesToAgreementActivity parties, int position) {
        ListView list = (ListView) parties.findViewById(R.id.ListViewCEAFormDetails);
        // The item click gets the freshly built row view, with the position also used as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        MyExclusivesPartyInformationActivity party = next(parties);
        android.view.ViewGroup rows = (android.view.ViewGroup) party.findViewById(R.id.viewGroup_rowsContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The signature row is found by its key, stored as a tag under the LinearLayoutCEARow
            // id; clicking it opens the terms screen.
            if ("partySignature".equals(String.valueOf(rows.getChildAt(i).getTag(R.id.LinearLayoutCEARow)))) {
                rows.getChildAt(i).performClick();
            }
        }
        MyExclusiveTermsAndConditionsActivity terms = next(party);
        ListView termRows = (ListView) terms.findViewById(R.id.ListViewCEAFormDetails);
        for (int i = 0; i < termRows.getAdapter().getCount(); i++) {
            // Only the toggle tagged understoodTerms is ticked; rows without a toggle are skipped.
            View toggle = termRows.getAdapter().getView(i, null, termRows).findViewById(R.id.ToggleButtonCEAFormToggleButton);
            if (toggle != null && "understoodTerms".equals(toggle.getTag())) {
                toggle.performClick();
            }
        }
        // Sign is taken only after the terms are ticked, and it opens the signature pad.
        action(terms, "Sign");
        MyExclusivesSignatureCaptureActivity pad = next(terms);
        View canvas = pad.findViewById(R.id.SignatureCaptureView);
        // A down, move and up stroke from (10,10) to (60,40) gives the pad something drawn to
        // save.
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 60, 40, 0));
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 60, 40, 0));
        click(pad, R.id.ButtonSaveSignature);
        // Results are handed back by hand, innermost screen first: pad to terms, then terms to
        // party.
        deliver(terms, pad);
        deliver(party, terms);
        settle(null);
        // Done on the party screen is what finishes it, and its result then goes to the parties
        // list.
        action(party, "Done");
        waitFor(party::isFinishing);
        deliver(parties, party);
        settle(null);
    }

    /** Hands a finished screen's result to the screen that started it, as the system does. */
    private static void deliver(android.app.Activity to, android.app.Activity from) {
        // ShadowActivity.receiveResult matches the intent that started `from` against what `to`
        // started for a result, so `to` must have started it that way; the code and data are what
        // `from` set before finishing.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void listingsJustImportedFromThePortalMoveToTheImportedTab() {
        server.setSubscription(EMAIL, "HRB");
        server.put("findAllListingsByUserId", reply());
        // One listing not imported and one already imported; the second half of the test flips the
        // first one.
        String portalListings = "{\"result\":{\"listings\":[{\"listing_id\":\"9001\",\"type_code\":\"Sale\","
                + "\"property_name\":\"Bay Tower\",\"imported\":\"false\"},{\"listing_id\":\"9002\",\"type_code\":\"Rent\","
                + "\"property_name\":\"Hill View\",\"imported\":\"true\"}]}}";
        server.put("getActiveListings", portalListings);
        MyListingsActivity screen = openMyListings();
        action(screen, "Import GURU");
        PGImportActivity portal = next(screen);
        click(portal, R.id.btnSelect);
        click(portal, R.id.listings_checkAll);
        click(portal, R.id.btnImport);
        // button2 goes on with the import here, as in the import test.
        click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button2);
        waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Listings Imported"));

        click(portal, R.id.textViewImported);
        List<String> imported = rows((ListView) portal.findViewById(R.id.listView_PG));
        // After the import, the imported tab lists both the listing just imported and the one
        // imported before.
        assertTrue(imported.toString(), imported.containsAll(List.of("Sale - Bay Tower", "Rent - Hill View")));
        // The emptied tab fetches again; the portal now reports Bay Tower imported too.
        server.put("getActiveListings", portalListings.replace("\"false\"", "\"true\""));
        click(portal, R.id.textViewNot_Imported);
        // The not-imported tab refetches and no longer lists the listing just imported.
        org.junit.Assert.assertFalse(rows((ListView) portal.findViewById(R.id.listView_PG)).contains("Sale - Bay Tower"));
    }

    @Test
    public void expiredListingsPastTheFirstPageLoadWhenTheUserScrollsToTheEnd() {
        // A first page of 25 expired rows; the total of 26 tells the list that one more row
        // exists.
        String[] page = new String[25];
        for (int i = 0; i < page.length; i++) {
            page[i] = listing(String.valueOf(200 + i), "Old Lodge " + i, "500000");
        }
        server.put("findAllListingsByUserId", reply(group("Expired", "sale", "V", 26, page)));
        MyListingsActivity screen = openMyListings();
        click(screen, R.id.textView_past);
        settle(null);
        // The last row of the first page is shown.
        assertTrue(rows(screen).contains("Old Lodge 24"));

        // The next fetch returns the one remaining row.
        server.put("findAllListingsByUserId", reply(group("Expired", "sale", "V", 26, listing("300", "Late Lodge", "450000"))));
        com.costum.android.widget.LoadMoreListView list = (com.costum.android.widget.LoadMoreListView) screen.findViewById(R.id.listView_listings);
        int count = list.getAdapter().getCount();
        // A touch-scroll state first, then a scroll whose first visible item plus visible count
        // equals the count (count-5 + 5 = count), so the list reaches its end and asks for more.
        list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.onScroll(list, count - 5, 5, count);
        waitFor(() -> rows(screen).contains("Late Lodge"));
        // The load-more request asks for page index "2".
        assertEquals("2", lastRequest("findAllListingsByUserId").params().get("index"));
        // The rows of the first page are kept, and the new row is added to them.
        assertTrue(rows(screen).contains("Old Lodge 24"));
    }

    @Test
    public void removingAClientKeepsTheSignaturesOfTheOtherParties() {
        server.setSubscription(EMAIL, "HRB");
        server.put("findAllListingsByUserId", reply());
        // The address is filled in the reply, so the agreement's first Save & Next goes through
        // without typing.
        server.put("getCeaFormViewController", form("propertyAddress", "Property address", "8 Lily Lane") + "}");
        server.put("getCeaFormExclusiveDetailsViewController", form("commencementDate", "Commencement", "01 Dec, 2026") + "}");
        server.put("getAdditionalTerms", form("terms", "Terms", "None") + ",\"agencyTerms\":[],\"terms\":[]}");
        // Three parties: the estate agent, then two clients shown as Client 1 and Client 2.
        server.put("getCeaFormPartiesInfo", "{\"partiesInfo\":[{\"name\":\"Ann Tan\",\"partySignature\":\"\"},{\"name\":\"Bob Lee\",\"partySignature\":\"\"},"
                + "{\"name\":\"Cara Ng\",\"partySignature\":\"\"}]}");
        MyListingsActivity screen = openMyListings();
        quickMenu(screen, R.id.quickMenu_createExclusive);
        MyExclusivesMenuActivity menu = next(screen);
        tap(menu, "goToForm5Activity");
        MyExclusivesAgreementActivity agreement = next(menu);
        action(agreement, "Save & Next");
        MyExclusivesDetailsActivity details = next(agreement);
        action(details, "Save & Next");
        MyExclusivesAdditionalTermsActivity terms = next(details);
        action(terms, "Save & Next");
        MyExclusivesPartiesToAgreementActivity parties = next(terms);
        // Both client rows open forms with the same name; only the agent is signed before the
        // delete.
        putPartyForms("Cara Ng");
        // Position 0 is the estate agent's row.
        sign(parties, 0);

        // The user swipes Client 1's row to the right, taps its delete button and confirms.
        ListView list = (ListView) parties.findViewById(R.id.ListViewCEAFormDetails);
        // withText finds the row's label, whose parent is the whole row that is swiped.
        View row = (View) withText(list, "Client 1").getParent();
        // The swipe runs along the row's vertical middle so every event lands on it.
        int y = (row.getTop() + row.getBottom()) / 2;
        // The touches move right from x 10 to x 250 in steps, which reveals the row's delete
        // button.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_MOVE, 90, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 40, android.view.MotionEvent.ACTION_MOVE, 170, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 60, android.view.MotionEvent.ACTION_UP, 250, y, 0));
        settle(null);
        click((View) withText(list, "Client 1").getParent(), R.id.ButtonDelete);
        click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
        waitFor(() -> server.requests().stream().anyMatch(r -> "deleteCeaFormParty".equals(r.params().get("action"))));
        // partyOrder 1 is the first client, after the agent at 0.
        assertEquals("1", lastRequest("deleteCeaFormParty").params().get("partyOrder"));

        // After the delete, position 1 is the remaining client, so this signs the second party
        // still listed.
        sign(parties, 1);
        server.put("getCeaFormAdditionalPage", form("summary", "Summary", "8 Lily Lane") + "}");
        action(parties, "Save & Next");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        List<String> signatures = shadowOf(app).getNextStartedActivity().getStringArrayListExtra("signaturesList");
        // Two signatures remain, the agent's and the remaining client's, and neither was emptied
        // by the delete.
        assertEquals(2, signatures.size());
        assertTrue(signatures.toString(), signatures.stream().allMatch(s -> s != null && !s.isEmpty()));
    }
}
