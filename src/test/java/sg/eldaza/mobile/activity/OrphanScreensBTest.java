/*
 * Robolectric tests that sign in, open one screen directly from an intent carrying the extras it
 * reads, and check what it shows and sends. Each test first queues JSON replies by action name on
 * the stub server, then opens the screen through open. Assertions cover row texts, the parameters
 * of the last request for an action, and the activity or dialog the screen opens next. List
 * contents are read by walking the view tree for every ListView and having each adapter build all
 * of its rows, so rows that are off screen still count.
 */
package sg.eldaza.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import sg.eldaza.mobile.AppTestBase;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.HomeListingPO;
import stubserver.StubServer.Request;

/** Screens nothing in the code starts, opened by intent with the extras they read. */
public class OrphanScreensBTest extends AppTestBase {

    /**
     * A single listing object reused inside several replies, either as a JSON fragment or,
     * escaped, inside a stored project string.
     */
    private static final String LISTING = "{\"id\":\"L1\",\"address\":\"1 Palm Road\",\"type\":\"S\",\"subtype\":\"1\",\"propertyType\":\"Condo\",\"askingPrice\":\"1500000\","
            + "\"exclusive\":\"No\",\"almsUniqueListing\":\"No\",\"almsListing\":\"No\",\"source\":\"A\",\"xValueDisplayInd\":\"0\"}";

    /**
     * Every screen here is opened only after signing in through the base class; the arguments are
     * passed as they stand.
     */
    private void signIn() {
        signIn(null, "goToFeedback");
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        signIn();
        return settle(Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get());
    }

    /**
     * Depth-first search that adds each ListView in tree order to found and returns that same
     * list. The ListView check comes before the ViewGroup check, so a list's own child views are
     * never searched; its rows are built from the adapter instead.
     */
    private static List<ListView> lists(View view, List<ListView> found) {
        if (view instanceof ListView) {
            found.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The texts of every row of every list on the screen, rows built by their adapters. */
    private static List<String> rows(Activity activity) {
        List<String> texts = new ArrayList<>();
        // A list with no adapter is skipped by the loop condition rather than failing. Passing
        // null as convertView makes the adapter build a new row every time, so the texts match
        // what the adapter would show even for rows never laid out.
        for (ListView list : lists(activity.getWindow().getDecorView(), new ArrayList<>())) {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                texts.addAll(visibleTexts(list.getAdapter().getView(i, null, list)));
            }
        }
        return texts;
    }

    /** Taps the first list row showing the given text. */
    private static void tapRow(Activity activity, String text) {
        for (ListView list : lists(activity.getWindow().getDecorView(), new ArrayList<>())) {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Rows are built on their own and are not attached to the list, so performClick
                // runs only a click listener set on the row view itself, not the ListView's
                // item-click listener.
                View row = list.getAdapter().getView(i, null, list);
                if (visibleTexts(row).contains(text)) {
                    row.performClick();
                    return;
                }
            }
        }
        // The failure message includes every row text on the screen, which shows what was loaded
        // in place of the expected row.
        throw new AssertionError("no row " + text + " in " + rows(activity));
    }

    private void waitForRow(Activity activity, String text) {
        // The rows are rebuilt on every check, so a list the adapter fills after a server reply
        // arrives is still seen.
        waitFor(() -> rows(activity).contains(text));
    }

    @Test
    public void requestedRatesListOpensABankerDetailWithItsXValue() {
        server.put("retrieveMortgageApplicationByRequestor", "{\"result\":[{\"id\":\"9\",\"name\":\"Tan Ah Kow\",\"contact\":\"91234567\",\"email\":\"tan@example.com\","
                + "\"applicationType\":\"2\",\"amount\":\"800000\",\"bankerStatus\":\"3\",\"cdResearchSubtype\":\"6\",\"postalCode\":\"123456\","
                + "\"size\":\"1200\"}]}");
        server.put("loadXValue", "{\"xValue\":\"1234567.6\"}");
        Mortgage_LatestRateActivity rates = open(Mortgage_LatestRateActivity.class, new Intent());
        waitForRow(rates, "Tan Ah Kow");
        assertEquals("Requested Rates (1)", ((TextView) rates.findViewById(R.id.textViewRequestedRateNumber)).getText().toString());
        assertTrue(rows(rates).contains("Loan Approved"));

        tapRow(rates, "Tan Ah Kow");
        Mortgage_BankerDetailActivity detail = next(rates);
        TextView xValue = detail.findViewById(R.id.textViewXValue);
        // The x-value arrives through a separate loadXValue request after the detail opens, so the
        // test waits for it. The reply value 1234567.6 is shown rounded to whole dollars with
        // grouping: $1,234,568.
        waitFor(() -> "$1,234,568".equals(xValue.getText().toString()));
        assertEquals("Tan Ah Kow", ((TextView) detail.findViewById(R.id.textViewClientname)).getText().toString());
        assertEquals("Loan Approved", ((TextView) detail.findViewById(R.id.textViewStatus)).getText().toString());
        // The x-value request takes the postal code from the tapped application and sends
        // saleOrRent "S".
        Request request = lastRequest("loadXValue");
        assertEquals("123456", request.params().get("postalCode"));
        assertEquals("S", request.params().get("saleOrRent"));
    }

    @Test
    public void theRequestedRatesCsvStaysInTheAppsFilesAndOpensThroughItsProvider() throws Exception {
        server.put("retrieveMortgageApplicationByRequestor", "{\"result\":[{\"id\":\"9\",\"name\":\"Tan Ah Kow\",\"contact\":\"91234567\",\"email\":\"tan@example.com\","
                + "\"applicationType\":\"2\",\"amount\":\"800000\",\"bankerStatus\":\"3\"}]}");
        // Storage permissions are granted first so the export is not held up by a permission
        // prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Mortgage_LatestRateActivity rates = open(Mortgage_LatestRateActivity.class, new Intent());
        waitForRow(rates, "Tan Ah Kow");
        // Export the requested rates, then expect a VIEW intent with a content URI and a read
        // grant, so the viewer reads the file through the provider.
        tap(rates, "generateMortgageAppList");
        Intent view = shadowOf(rates).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        java.io.File csv = new java.io.File(view.getData().getPath());
        // Both paths are made canonical before the prefix check, so symlinks or ".." segments
        // cannot make a file elsewhere look as if it were inside the app's files directory. The
        // check treats the URI's path as the file's location.
        assertTrue(csv.getCanonicalPath().startsWith(app.getFilesDir().getCanonicalPath()));
        // The email is expected in quotes, which means the CSV quotes its fields.
        assertTrue(new String(java.nio.file.Files.readAllBytes(csv.toPath())).contains("\"tan@example.com\""));
    }

    @Test
    public void aRequestedRatesReplyWithoutApplicationsShowsTheEducationScreen() {
        // An empty result array is expected to give a zero count, show the educational image and
        // hide the list.
        server.put("retrieveMortgageApplicationByRequestor", "{\"result\":[]}");
        Mortgage_LatestRateActivity rates = open(Mortgage_LatestRateActivity.class, new Intent());
        TextView count = rates.findViewById(R.id.textViewRequestedRateNumber);
        waitFor(() -> "Requested Rates (0)".equals(count.getText().toString()));
        assertEquals(View.VISIBLE, rates.findViewById(R.id.imageViewEducationalScreen).getVisibility());
        assertEquals(View.GONE, rates.findViewById(R.id.listViewlatestRate).getVisibility());
    }

    @Test
    public void mortgageConnectChooserGoesFromStepOneToTheBankerRequest() {
        MortgageConnectActivity connect = open(MortgageConnectActivity.class, new Intent());
        ViewPager pager = connect.findViewById(R.id.viewPager_pages);
        assertEquals(0, pager.getCurrentItem());
        click(connect, R.id.relativeLayout_submitapplication);
        // Moving the main looper's clock forward by a second runs posted work and any delayed page
        // change before the current page is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
        click(connect, R.id.relativeLayoutRequestForBanker);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void listingNotesSavesTheRemarksOfTheListing() {
        server.put("saveAdditionalListingInfo", "{\"listing\":" + LISTING + "}");
        HomeListingPO listing = new HomeListingPO();
        listing.setId("L1");
        listing.setSubtype("2");
        listing.setAddress("1 Palm Road");
        ListingNotesActivity notes = open(ListingNotesActivity.class, new Intent().putExtra(HomeListingPO.class.getSimpleName(), listing));
        type(notes, R.id.EditTextValueRemarks, "Owner keen");
        click(notes, R.id.ButtonSave);
        Request request = lastRequest("saveAdditionalListingInfo");
        assertEquals("Owner keen", request.params().get("remarks"));
        // The listing id is checked only for appearing in quotes inside the parameter, which
        // allows the id to be sent inside a JSON value.
        assertTrue(request.params().get("listingPropertyId").contains("\"L1\""));
        String saved = app.getString(R.string.listingNotes_listingInfoSaveSuccessfully);
        // The success dialog is shown after the reply, so the test waits both for a dialog to
        // exist and for it to hold the success text.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && saved.equals(alertMessage()));
        assertEquals(saved, alertMessage());
    }

    @Test
    public void listingsPhotoLoadsThePhotosOfTheListing() {
        server.put("loadSRXPhotos", "{\"photoPOs\":[{\"id\":\"P1\",\"type\":\"U\",\"caption\":\"Living room\",\"url\":\"/p1.jpg\","
                + "\"thumbnailUrl\":\"/t1.jpg\"}]}");
        ListingsPhotoActivity photos = open(ListingsPhotoActivity.class,
                new Intent().putExtra("projectName", "Palm Court").putExtra("listingId", "L1"));
        assertEquals("L1", lastRequest("loadSRXPhotos").params().get("listingId"));
        assertEquals("Palm Court", ((TextView) photos.findViewById(R.id.TextViewTitle)).getText().toString());
        TextView caption = photos.findViewById(R.id.TextViewPageTitle);
        waitFor(() -> "Living room".equals(caption.getText().toString()));
        // The photo url is relative, so seeing a request for /p1.jpg on the stub server shows the
        // image is fetched from the same server.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path().equals("/p1.jpg")));
    }

    /**
     * Builds the grouped-projects reply: one property-type group holding the given project
     * objects. For example, category("HDB", p) gives [{"propertyType":"HDB","projects":[p]}].
     */
    private static String category(String type, String project) {
        return "[{\"propertyType\":\"" + type + "\",\"projects\":[" + project + "]}]";
    }

    @Test
    public void myListingsByProjectOpenASaleProjectsListings() {
        server.put("findUserListingsByUserId", "{\"matchingProjectStreetListings2\":" + category("Condominium",
                "{\"name\":\"Palm Court\",\"crunchResearchStreetId\":\"77\",\"saleListingKeys\":\"11,12\"}") + "}");
        server.put("loadListingsByKeys", "{\"projectStreetListingPO\":{\"listings\":{\"S\":[" + LISTING + "]}}}");
        MyListingProjectListingsActivity mine = open(MyListingProjectListingsActivity.class, new Intent());
        assertEquals("YES", lastRequest("findUserListingsByUserId").params().get("groupByProjectStreet"));
        waitForRow(mine, "Palm Court");
        tapRow(mine, "Palm Court");
        SearchListingsSalesListingsByKeysActivity sales = next(mine);
        Request request = lastRequest("loadListingsByKeys");
        // The project's saleListingKeys go out unchanged as listingPropertyId, together with the
        // project's street id.
        assertEquals("11,12", request.params().get("listingPropertyId"));
        assertEquals("77", request.params().get("crunchResearchStreetId"));
        // "Listings (1)" counts the single listing under "S" in the by-keys reply.
        waitForRow(sales, "Listings (1)");
    }

    @Test
    public void myCircleListingsShowDraftsAndOpenASaleAndRentProject() {
        server.put("findCircleListingsByUserId", "{\"draftListings\":{\"listingPOs\":[" + LISTING + "]},\"matchingProjectStreetListings2\":"
                + category("Condominium", "{\"name\":\"Palm Court\",\"crunchResearchStreetId\":\"77\",\"saleListingKeys\":\"11\",\"rentalListingKeys\":\"21\"}") + "}");
        server.put("loadListingsByKeys", "{\"projectStreetListingPO\":{\"listings\":{\"S\":[" + LISTING + "],\"R\":[" + LISTING + "]}}}");
        MyCircleListingsProjectListingsActivity circle = open(MyCircleListingsProjectListingsActivity.class, new Intent());
        waitForRow(circle, "Palm Court");
        assertTrue(rows(circle).contains(app.getString(R.string.draft) + " (1)"));
        tapRow(circle, "Palm Court");
        // A project with both sale and rental keys opens the combined screen. Sale keys are sent
        // as listingPropertyId and rental keys as listingPropertyId2, and each section counts its
        // own list.
        SearchListingsSalesRentListingsByKeysActivity both = next(circle);
        waitFor(() -> rows(both).containsAll(List.of("Sale Listings (1)", "Rent Listings (1)")));
        Request request = lastRequest("loadListingsByKeys");
        assertEquals("11", request.params().get("listingPropertyId"));
        assertEquals("21", request.params().get("listingPropertyId2"));
    }

    @Test
    public void myCircleTeamListingsLoadTheChosenTypeAndOpenARentProject() {
        server.put("searchCircleListingsForTeam", "{\"result\":" + category("HDB",
                "{\"name\":\"Blk 5 Elm\",\"crunchResearchStreetId\":\"78\",\"rentalListingKeys\":\"31\"}") + "}");
        server.put("loadListingsByKeys", "{\"projectStreetListingPO\":{\"listings\":{\"R\":[" + LISTING + "]}}}");
        MyCircleTeamListingsProjectListingsActivity team = open(MyCircleTeamListingsProjectListingsActivity.class, new Intent().putExtra("type", "1"));
        assertEquals("1", lastRequest("searchCircleListingsForTeam").params().get("cdResearchType"));
        waitForRow(team, "Blk 5 Elm");
        tapRow(team, "Blk 5 Elm");
        SearchListingsRentListingsByKeysActivity rent = next(team);
        assertEquals("31", lastRequest("loadListingsByKeys").params().get("listingPropertyId2"));
        waitForRow(rent, "Listings (1)");

        // Choosing the commercial tab starts the same screen again with type "3" instead of
        // reloading in place.
        click(team, R.id.textView_commercial);
        assertEquals("3", shadowOf(team).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void rentListingsByKeysShowTheProjectDetailsAboveTheListings() {
        PackageUtil.setValueByKeyToSharedPreference(app, null, "ProjectPO",
                "{\"name\":\"Palm Court\",\"propertyType\":\"Condominium\",\"rentalListingKeys\":\"21\",\"crunchResearchStreetId\":\"77\"}");
        server.put("loadListingsByKeys", "{\"projectStreetListingPO\":{\"listings\":{\"R\":[" + LISTING + "]}}}");
        SearchListingsRentListingsByKeysActivity rent = open(SearchListingsRentListingsByKeysActivity.class, new Intent().putExtra("ProjectPO", "ProjectPO"));
        waitForRow(rent, "Listings (1)");
        // A project-details heading, the project name and its property type are expected among the
        // rows next to the listing count.
        assertTrue(rows(rent).toString(), rows(rent).containsAll(List.of(app.getString(R.string.searchResultListings_projectDetails), "Palm Court", "Condominium")));
    }

    @Test
    public void myExclusivesListShowsBothKindsAndDeletesAnUnsubmittedOne() {
        server.put("findProjectBasedExclusiveListingsByUserId", "{\"unsubmittedExclusives\":[{\"formId\":\"F1\",\"formType\":5,"
                + "\"propertyString\":\"9 Elm Walk\"}],\"matchingProjectStreetListings2\":"
                + category("Condominium", "{\"name\":\"Palm Court\",\"saleListingKeys\":\"11\"}") + "}");
        MyExclusivesListActivity exclusives = open(MyExclusivesListActivity.class, new Intent());
        assertEquals("true", lastRequest("findProjectBasedExclusiveListingsByUserId").params().get("ceaFormSupport"));
        waitForRow(exclusives, "Palm Court");
        List<String> rows = rows(exclusives);
        assertTrue(rows.toString(), rows.contains(app.getString(R.string.myExclusive_unsubmittedExclusives)) && rows.contains("9 Elm Walk")
                && rows.contains(app.getString(R.string.myExclusive_submittedExclusives)));

        // Delete mode must be switched on before a row is tapped; the tap then asks for
        // confirmation, and the positive button sends the removal with the row's formId.
        tap(exclusives, "showDelete");
        tapRow(exclusives, "9 Elm Walk");
        click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
        assertEquals("F1", lastRequest("removeUnsubmittedExclusive").params().get("formId"));
    }

    @Test
    public void friendsInfoShowsWhoStartedTheShortlist() {
        server.put("getNotesInfo", "{\"owner\":\"Mary Lim\",\"dateCreated\":\"01/02/2026\",\"dateModified\":\"03/02/2026\","
                + "\"nonAgentFriends\":[{\"name\":\"Ann\",\"shortlistShared\":\"true\"}]}");
        MyClientFriendsInfoActivity info = open(MyClientFriendsInfoActivity.class,
                new Intent().putExtra("shortListId", "S9").putExtra("encryptedUserId", "E1"));
        TextView owner = info.findViewById(R.id.labelStartedByName);
        waitFor(() -> "Mary Lim".equals(owner.getText().toString()));
        assertEquals("03/02/2026", ((TextView) info.findViewById(R.id.labelDateModifiedDate)).getText().toString());
        Request request = lastRequest("getNotesInfo");
        assertEquals("S9", request.params().get("shortlistId"));
        assertEquals("E1", request.params().get("encryptedUserId"));
    }

    @Test
    public void friendsInfoListsTheNonAgentFriendsAndWhetherTheyShare() {
        server.put("getNotesInfo", "{\"owner\":\"Mary Lim\",\"dateCreated\":\"01/02/2026\",\"dateModified\":\"03/02/2026\","
                + "\"nonAgentFriends\":[{\"name\":\"Ann\",\"shortlistShared\":\"true\"},{\"name\":\"Ben\",\"shortlistShared\":\"false\"}]}");
        MyClientFriendsInfoActivity info = open(MyClientFriendsInfoActivity.class,
                new Intent().putExtra("shortListId", "S9").putExtra("encryptedUserId", "E1"));
        waitFor(() -> rows(info).containsAll(List.of("Ann (Shared)", "Ben (Unshared)")));
    }

    @Test
    public void keywordSearchListsTheLocationsFound() {
        server.put("searchLocation", "{\"locations\":[{\"key\":\"Streets\",\"value\":[{\"location\":\"Orchard Road\",\"postalCode\":\"238801\"}]}]}");
        SearchListingsByKeywordActivity search = open(SearchListingsByKeywordActivity.class, new Intent().putExtra("searchText", "Orchard"));
        assertEquals("Orchard", lastRequest("searchLocation").params().get("searchString"));
        waitForRow(search, "Orchard Road");
        assertTrue(rows(search).contains("Streets"));
    }

    @Test
    public void locationSearchListsTheProjectsFound() {
        // The reply's Projects field is an array of arrays; a project object inside it is expected
        // to appear as a row by its name.
        server.put("searchProjectsByType", "{\"Projects\":[[\"1 project\"],[\"Condominium\",{\"id\":\"77\",\"name\":\"Palm Court\"}]]}");
        SearchListingsByLocationActivity search = open(SearchListingsByLocationActivity.class, new Intent().putExtra("searchText", "Palm"));
        assertEquals("Palm", lastRequest("searchProjectsByType").params().get("searchText"));
        waitForRow(search, "Palm Court");
    }

    @Test
    public void storedProjectScreensShowItsSaleAndRentListings() {
        PackageUtil.setValueByKeyToSharedPreference(app, null, "ProjectPO", "{\"name\":\"Palm Court\",\"saleListing\":\"[" + LISTING.replace("\"", "\\\"")
                + "]\",\"rentalListing\":\"[" + LISTING.replace("\"", "\\\"") + "," + LISTING.replace("\"", "\\\"") + "]\"}");
        // The same intent is retargeted for each screen with setClass. The later screens are built
        // directly because the user is already signed in.
        Intent intent = new Intent().putExtra("ProjectPO", "ProjectPO");
        Activity sales = open(SearchListingsSalesListingsActivity.class, intent);
        waitForRow(sales, "Listings (1)");
        assertTrue(rows(sales).contains("Palm Court"));
        Activity rent = settle(Robolectric.buildActivity(SearchListingsRentListingsActivity.class, intent.setClass(app, SearchListingsRentListingsActivity.class)).setup().get());
        waitForRow(rent, "Listings (2)");
        Activity both = settle(Robolectric.buildActivity(SearchListingsSalesRentListingsActivity.class,
                intent.setClass(app, SearchListingsSalesRentListingsActivity.class)).setup().get());
        // The combined screen counts both arrays: 1 sale + 2 rent gives "Listings (3)".
        waitForRow(both, "Listings (3)");
    }

    @Test
    public void mediaScreenOpensOnItsChooserAndRotateScreenOnItsLayout() {
        MediaActivity media = open(MediaActivity.class, new Intent());
        assertNotNull(media.findViewById(R.id.viewPager_pages));
        assertEquals(1, ((ViewPager) media.findViewById(R.id.viewPager_pages)).getAdapter().getCount());
        rotateActivity rotate = settle(Robolectric.buildActivity(rotateActivity.class, new Intent(app, rotateActivity.class)).setup().get());
        assertTrue(visibleTexts(rotate.getWindow().getDecorView()).contains("Home"));
        waitFor(() -> server.requests().stream().anyMatch(r -> "getListingVirtualTourDetails".equals(r.params().get("action"))));
    }

    @Test
    public void aBankerDetailWhosePackageHasNoYearlyRatesShowsNoRate() {
        server.put("retrieveMortgageApplicationByRequestor", "{\"result\":[{\"id\":\"9\",\"name\":\"Tan Ah Kow\",\"contact\":\"91234567\",\"applicationType\":\"2\","
                + "\"amount\":\"800000\",\"bankerStatus\":\"3\",\"ratePO\":{\"packageName\":\"Fixed 2 years\",\"yearlyRates\":[]}}]}");
        Mortgage_LatestRateActivity rates = open(Mortgage_LatestRateActivity.class, new Intent());
        waitForRow(rates, "Tan Ah Kow");
        tapRow(rates, "Tan Ah Kow");
        Mortgage_BankerDetailActivity detail = next(rates);
        assertEquals("Fixed 2 years", ((TextView) detail.findViewById(R.id.textViewSubHeader)).getText().toString());
        assertEquals("-", ((TextView) detail.findViewById(R.id.textViewRate)).getText().toString());
    }

    @Test
    public void listingsPhotoKeepsAPhotoTheServerRefusesToDelete() {
        server.put("loadSRXPhotos", "{\"photoPOs\":[{\"id\":\"P1\",\"type\":\"U\",\"caption\":\"Living room\",\"url\":\"/p1.jpg\",\"thumbnailUrl\":\"/t1.jpg\"},"
                + "{\"id\":\"P2\",\"type\":\"U\",\"caption\":\"Kitchen\",\"url\":\"/p2.jpg\",\"thumbnailUrl\":\"/t2.jpg\"}]}");
        server.put("deleteSRXPhoto", "{\"Error\":\"Photo is in use\"}");
        ListingsPhotoActivity photos = open(ListingsPhotoActivity.class,
                new Intent().putExtra("projectName", "Palm Court").putExtra("listingId", "L1"));
        android.widget.Gallery gallery = photos.findViewById(R.id.GallerySavePhoto);
        // Wait until both photos are in the gallery and the first image has been requested before
        // tapping, so the delete acts on a loaded photo.
        waitFor(() -> gallery.getAdapter().getCount() == 2 && server.requests().stream().anyMatch(r -> r.path().equals("/p1.jpg")));
        settle(null);
        // Tapping the shown image asks for confirmation; the positive button sends the delete
        // request.
        photos.findViewById(R.id.ImageSwitcher01).performClick();
        click(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
        // The server's error text is shown in a dialog, and the gallery still holds both photos
        // afterwards.
        waitFor(() -> "Photo is in use".equals(String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(2, gallery.getAdapter().getCount());
    }
}
