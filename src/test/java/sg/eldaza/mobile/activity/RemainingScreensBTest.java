/*
 * Robolectric tests for photo, gallery, watermark, chat photo, PDF report and guide screens, each
 * driven from canned stub server replies. Two shared setups lead to a photo screen:
 * postCircleListing posts a new circle listing and lands on its photo manager, and editPhotos
 * opens an own listing's photo editor from My Listings. Where a screen returns a result, the test
 * passes it back by hand (deliver or receiveResult) and then checks both the request parameters
 * and the visible text. photo builds the JSON for one photo entry, and editText finds the text
 * field inside a dialog.
 */
package sg.eldaza.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sg.eldaza.mobile.AppTestBase;
import sg.eldaza.mobile.dao.UserDao;
import stubserver.StubServer;

/** Steps on photo, gallery and guide screens that the jobs' own tests stop short of. */
public class RemainingScreensBTest extends AppTestBase {

    /**
     * Builds one photo entry; the URLs derive from the id, so photo("71", "Living room") gives url
     * /p/71.jpg and thumbnail /p/71s.jpg. The caption is inserted as it stands, so it must not
     * contain quotes or backslashes.
     */
    private static String photo(String id, String caption) {
        return "{\"id\":\"" + id + "\",\"type\":\"photo\",\"url\":\"/p/" + id + ".jpg\",\"thumbnailUrl\":\"/p/" + id + "s.jpg\",\"caption\":\"" + caption + "\"}";
    }

    private void signIn(String subscription) {
        // Delegates to the two-argument signIn with "goToFeedback" as the dashboard action.
        signIn(subscription, "goToFeedback");
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if the tree has
     * none; it reaches a dialog's text field without knowing its id.
     */
    private static EditText editText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void idle() {
        // Runs every task queued on the main looper, so work posted while a result is handled
        // completes before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a finished screen's result to the screen that started it, as the system does. */
    private static void deliver(Activity to, Activity from) {
        // from.getIntent() is the intent that started the finished screen, and it serves as the
        // request intent that receiveResult expects.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** A new circle listing is posted from the circle listings screen and goes on to its photos. */
    private ManagePhotoActivity postCircleListing() {
        // Signs in first, because the circle listings screen is built directly rather than reached
        // from the dashboard.
        signIn("HRB");
        server.put("findAllListingsByUserId", MyListingsJobsTest.reply());
        // The create reply's id 555 becomes the listing id that later photo load, upload and
        // delete requests carry.
        server.put("createUpdateALMSListing", "{\"id\":\"555\"}");
        server.put("loadSRXPhotos", "{\"photoPOs\":[" + photo("71", "Living room") + "]}");
        MyCircleListingsProjectListingsActivity circle = settle(Robolectric.buildActivity(MyCircleListingsProjectListingsActivity.class,
                new Intent(app, MyCircleListingsProjectListingsActivity.class)).setup().get());
        click(circle, R.id.button_submitCircleListings);
        SrxCirclesPostEditListingActivity editor = next(circle);
        type(editor, R.id.editText_postalCode, "238801");
        type(editor, R.id.editText_address, "8 Lily Lane");
        type(editor, R.id.editText_askingPrice, "1500000");
        click(editor, R.id.button_post);
        // Posting starts the photo screen only once the create request has returned, so the test
        // waits for the started intent.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        ManagePhotoActivity photos = next(editor);
        // The caption from the loadSRXPhotos reply appearing shows that the existing photo has
        // loaded.
        waitFor(() -> visibleTexts(photos.getWindow().getDecorView()).contains("Living room"));
        return photos;
    }

    @Test
    public void aNewCircleListingGetsAPhotoTakenCaptionedAndUploaded() throws Exception {
        ManagePhotoActivity photos = postCircleListing();
        assertTrue(visibleTexts(photos.getWindow().getDecorView()).contains("8 Lily Lane"));
        assertEquals("555", lastRequest("loadSRXPhotos").params().get("listingId"));

        click(photos, R.id.ButtonTakePhoto);
        // Item 0 of the photo source dialog is the camera, as the ACTION_IMAGE_CAPTURE assertion
        // confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(photos).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a real 64 by 48 JPEG and decodes it, so the bitmap handed back as the camera's
        // "data" extra has image content.
        File jpeg = File.createTempFile("camera", ".jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Bitmap shot = BitmapFactory.decodeFile(jpeg.getPath());
        shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        ShowPictureAndSetCaptionActivity caption = next(photos);
        assertEquals("Set Caption For Photo", ((TextView) caption.findViewById(R.id.TextViewPageTitle)).getText().toString());

        click(caption, R.id.ButtonCallSetCaption);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The caption dialog's field is found by walking its view tree; button1 is the positive
        // button that applies "Kitchen".
        editText(dialog.getWindow().getDecorView()).setText("Kitchen");
        click(dialog, android.R.id.button1);
        click(caption, R.id.ButtonUpload);
        // The caption screen finishing is the sign of a successful upload; the retry test relies
        // on the opposite.
        waitFor(caption::isFinishing);
        StubServer.Request upload = lastRequest("uploadSRXPhoto");
        assertEquals(List.of("555", "Kitchen"), List.of(upload.params().get("listingId"), upload.params().get("caption")));
        // listingPhoto carries the encoded image as text, so a length over 100 shows that image
        // data was sent.
        assertTrue(upload.params().get("listingPhoto").length() > 100);

        // The reply is swapped before the result is delivered, so the reload triggered by the
        // result returns two photos.
        server.put("loadSRXPhotos", "{\"photoPOs\":[" + photo("71", "Living room") + "," + photo("72", "Kitchen") + "]}");
        deliver(photos, caption);
        assertEquals("Successfully Upload the Photo", ShadowToast.getTextOfLatestToast());
        Gallery gallery = photos.findViewById(R.id.GallerySavePhoto);
        waitFor(() -> gallery.getAdapter().getCount() == 2);
        // After the reload the title shows the caption of the newly added photo.
        assertEquals("Kitchen", ((TextView) photos.findViewById(R.id.TextViewPageTitle)).getText().toString());
    }

    @Test
    public void aFailedPhotoUploadKeepsTheCaptionScreenOpenToRetry() throws Exception {
        ManagePhotoActivity photos = postCircleListing();
        click(photos, R.id.ButtonTakePhoto);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(photos).getNextStartedActivity();
        shadowOf(photos).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        ShowPictureAndSetCaptionActivity caption = next(photos);
        server.put("uploadSRXPhoto", ""); // an empty reply: the upload fails
        click(caption, R.id.ButtonUpload);
        android.view.View buttons = caption.findViewById(R.id.LinearLayoutThreeButton);
        // Waits for either outcome so the test cannot hang; on failure the screen shows its
        // three-button row again instead of finishing.
        waitFor(() -> caption.isFinishing() || buttons.getVisibility() == android.view.View.VISIBLE);
        assertEquals(false, caption.isFinishing());
    }

    @Test
    public void aPhotoOfANewCircleListingIsDeletedAndDoneShowsTheCircleListings() {
        ManagePhotoActivity photos = postCircleListing();
        // Tapping the large image asks to delete the shown photo; button1 confirms. The delete
        // carries listing 555 and photo 71.
        click(photos, R.id.ImageSwitcher01);
        click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
        StubServer.Request delete = lastRequest("deleteSRXPhoto");
        assertEquals(List.of("555", "71"), List.of(delete.params().get("listingId"), delete.params().get("photoId")));
        waitFor(() -> "Delete Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting the only photo empties the gallery.
        assertEquals(0, ((Gallery) photos.findViewById(R.id.GallerySavePhoto)).getAdapter().getCount());

        click(photos, R.id.ButtonDone);
        Intent done = shadowOf(photos).getNextStartedActivity();
        // Done returns to the circle listings screen with the flag that marks a listing as just
        // posted.
        assertEquals(MyCircleListingsProjectListingsActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(done.getBooleanExtra("isPostedCircleListing", false));
    }

    private MyListingsActivity openMyListings(String subscription) {
        // My Listings is reached from the dashboard's "goToESubmit" action.
        return open(subscription, "goToESubmit");
    }

    /** An own listing's photos, opened for editing from its row in My Listings. */
    private PhotoEditingActivity editPhotos() {
        // My Listings with one active sale listing, id 101, and one photo in its photo reply.
        server.put("findAllListingsByUserId", MyListingsJobsTest.reply(MyListingsJobsTest.group("Active", "sale", "V", 1,
                MyListingsJobsTest.listing("101", "Palm Court", "1250000"))));
        server.put("loadListingPhotos", "{\"data\":{\"listingImageLinks\":[" + photo("71", "Living room") + "]}}");
        MyListingsActivity screen = openMyListings("HRB");
        ListView list = (ListView) screen.findViewById(R.id.listView_listings);
        // The listing's row is at position 1; tapping its photo opens the media editor, which
        // starts the photo editor on its own, as awaited below.
        list.getAdapter().getView(1, null, list).findViewById(R.id.imageView_photo).performClick();
        SrxCirclesPostEditListingActivity media = next(screen);
        waitFor(() -> shadowOf(media).peekNextStartedActivity() != null);
        return next(media);
    }

    @Test
    public void aWatermarkIsChosenForAListingsPhotos() {
        // User info supplies the name and mobile number that the watermark preview draws.
        server.put("loadUserInfo", "{\"Name\":\"Ann Tan\",\"Mobile\":\"91234567\"}");
        PhotoEditingActivity editing = editPhotos();
        click(editing, R.id.btnWaterMark);
        WatermarkActivity watermark = next(editing);
        Gallery preview = watermark.findViewById(R.id.galleryBig);
        // The name appearing in the first preview item shows that the user info has loaded.
        waitFor(() -> visibleTexts(preview.getAdapter().getView(0, null, preview)).contains("Ann Tan"));

        click(watermark, R.id.textViewMobile);
        // After choosing mobile and green, the preview shows only the mobile number.
        click(watermark, R.id.viewGreen);
        assertEquals(List.of("91234567"), visibleTexts(preview.getAdapter().getView(0, null, preview)));
        click(watermark, R.id.btnDone);
        waitFor(watermark::isFinishing);
        StubServer.Request update = lastRequest("updateListingPhotosWatermark");
        assertEquals("101", update.params().get("listingPropertyId"));
        // The first two fields of the option follow the choices: mobile and green give "M_G_",
        // compared with "N_W_" for the untouched defaults in the next test.
        assertTrue(update.params().get("watermarkOption"), update.params().get("watermarkOption").startsWith("M_G_"));
        // The same option string goes back to the photo editor as the result's "watermark" extra.
        assertEquals(update.params().get("watermarkOption"), shadowOf(watermark).getResultIntent().getStringExtra("watermark"));
    }

    @Test
    public void aWatermarkLeftAsItCameIsSentAsItCameWhenTheAgentsDetailsDoNotLoad() {
        // No loadUserInfo reply is registered here, so the agent's details never load.
        PhotoEditingActivity editing = editPhotos();
        click(editing, R.id.btnWaterMark);
        WatermarkActivity watermark = next(editing);
        click(watermark, R.id.btnDone);
        waitFor(watermark::isFinishing);
        // no option came in: name, white, serif, plain
        assertEquals("N_W_Ser_P", lastRequest("updateListingPhotosWatermark").params().get("watermarkOption"));
    }

    @Test
    public void anOwnListingsPhotoOpensFullScreenAtThatPhoto() {
        String listing = MyListingsJobsTest.listing("101", "Palm Court", "1250000");
        server.put("findAllListingsByUserId", MyListingsJobsTest.reply(MyListingsJobsTest.group("Active", "sale", "V", 1, listing)));
        // The detail reply's empty image list is replaced with two photos.
        server.put("loadFullListingDetails", MyListingsJobsTest.detail(listing).replace("\"listingImageLinks\":[]",
                "\"listingImageLinks\":[" + photo("71", "Living room") + "," + photo("72", "Pool") + "]"));
        MyListingsActivity screen = openMyListings("HRB");
        ListView list = (ListView) screen.findViewById(R.id.listView_listings);
        list.getAdapter().getView(1, null, list).performClick();
        ListingDetailViewActivity detail = next(screen);
        Gallery photos = detail.findViewById(R.id.gallery_bigView);
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
        // Clicking the second photo opens the full-screen view at that photo, and its counter
        // reads "2 / 2", counted from 1.
        photos.getAdapter().getView(1, null, photos).findViewById(R.id.imageView_row).performClick();
        ViewListingBigPhotosActivity big = next(detail);
        List<String> texts = visibleTexts(big.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Pool", "2 / 2")));
    }

    @Test
    public void aShortlistedListingsPhotosAndMapOpenFullScreen() {
        // One client folder for the shortlist; the next reply holds that folder's one shortlisted
        // listing.
        server.put("findTagsWithCodesByUser", "{\"agentFolders\":[{\"id\":\"T9\",\"clientName\":\"Mr Tan\",\"userCode\":\"C123\",\"sharedStatus\":\"PENDING\",\"shortlist\":[]}]}");
        server.put("loadShortlistByFolder", "{\"listings\":[{\"id\":\"S1\",\"encryptedRefId\":\"E1\",\"refId\":\"7\",\"agentConnectTagId\":\"T9\",\"notesLastUpdated\":\"\","
                + "\"refListing\":{\"listingType\":\"P\",\"id\":\"7\",\"type\":\"S\",\"name\":\"Palm Court\",\"askingPrice\":\"1200000\",\"size2\":\"1,000 sqft\",\"rooms\":\"3\",\"liveInd\":\"1\",\"listingPhoto\":\"/photo/7.jpg\"}}]}");
        // The full detail reply gives two photos and the latitude and longitude that the map
        // intent must carry.
        server.put("loadFullListingDetails", "{\"listing\":{\"listingPhotoPO\":{\"listingImageLinks\":[" + photo("71", "Living room") + "," + photo("72", "Pool")
                + "]},\"agentPO\":{\"name\":\"Jane Lee\",\"mobile\":\"91234567\"},\"listingDetailPO\":{\"listingPO\":{\"id\":\"7\",\"type\":\"S\",\"propertyType\":\"Condominium\","
                + "\"rooms\":\"3\",\"roomType\":2,\"leaseTerm\":0,\"monthlyUtilitiesCost\":0},\"fullAddress\":\"1 Palm Road\",\"facilities\":[],\"primaryAmenitiesGroups\":[],"
                + "\"latitude\":\"1.3\",\"longitude\":\"103.8\"}}}");
        MyClientActivity clients = open("HRB", "goToMyClient");
        ListView folders = ((FolderListLayout) clients.findViewById(R.id.folder_list)).getListView();
        folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
        MyClientProjectListingsActivity folder = next(clients);
        ListView list = folder.findViewById(R.id.listView_result);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MyClientProjectListingDetailActivity detail = next(folder);

        android.support.v4.view.ViewPager pager = detail.findViewById(R.id.pager_BigImage);
        // Moving the pager to item 1 before clicking makes the full-screen gallery open at index 1
        // of the 2 photos.
        pager.setCurrentItem(1);
        click(detail, R.id.pager_BigImage);
        MyClientProjectListingDetailShowBigImageActivity gallery = next(detail);
        android.support.v4.view.ViewPager big = gallery.findViewById(R.id.pager);
        assertEquals(List.of(2, 1), List.of(big.getAdapter().getCount(), big.getCurrentItem()));
        assertTrue(visibleTexts(gallery.getWindow().getDecorView()).contains("Gallery"));

        click(detail, R.id.view_Map);
        // getNextStartedActivity consumes the intent, so the map screen is then built directly
        // from it and must show the listing's name.
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(MyClientProjectListingDetailShowMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(List.of("1.3", "103.8"), List.of(map.getStringExtra("latitude"), map.getStringExtra("longitude")));
        Activity mapScreen = settle(Robolectric.buildActivity(MyClientProjectListingDetailShowMapActivity.class, map).setup().get());
        assertTrue(visibleTexts(mapScreen.getWindow().getDecorView()).contains("Palm Court"));
    }

    @Test
    public void theClassifiedsGuideOpensByItselfForANewAdvertiserAndFromItsLink() {
        // An empty request map marks a new advertiser, for whom the guide opens by itself.
        server.put("getPcRequestsByUserId", "{\"requests\":{}}");
        ViewPrintClassifiedsActivity classifieds = open("HRB", "goToPrintClassifieds");
        waitFor(() -> shadowOf(classifieds).peekNextStartedActivity() != null);
        ClassifiedInfoGuide guide = next(classifieds);
        List<String> texts = visibleTexts(guide.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Print Classifieds Guide") && texts.stream().anyMatch(t -> t.startsWith("Booking a print classified")));

        tap(classifieds, "goToClassifiedInfoGuide");
        // Counts the loads made so far; the fresh screen below is expected to add at least two
        // more.
        int loads = (int) server.requests().stream().filter(r -> "getPcRequestsByUserId".equals(r.params().get("action"))).count();
        assertEquals(ClassifiedInfoGuide.class.getName(), shadowOf(classifieds).getNextStartedActivity().getComponent().getClassName());
        ViewPrintClassifiedsActivity again = settle(Robolectric.buildActivity(ViewPrintClassifiedsActivity.class,
                new Intent(app, ViewPrintClassifiedsActivity.class)).setup().get());
        waitFor(() -> server.requests().stream().filter(r -> "getPcRequestsByUserId".equals(r.params().get("action"))).count() >= loads + 2);
        settle(null);
        // A second opening of the classifieds screen does not start the guide by itself, even
        // after its loads have returned.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aChatsSharedPhotoOpensFullScreenWithItsIndex() {
        // The subscription is set on the stub server, because this test signs in through the app's
        // own login dialog rather than a helper.
        server.setSubscription(EMAIL, "HRB");
        server.put("loadSsmConversations", "{\"Success\":[{\"conversationId\":\"c1\",\"otherUser\":\"21\",\"otherUserName\":\"Alice Tan\","
                + "\"otherUserNumber\":\"91234567\",\"message\":\"See you\",\"dateSent\":\"2026-12-01 10:00:00\",\"type\":\"1\",\"unreadInd\":\"false\"}]}");
        server.put("getSsmConversationInfo", "{\"groupMembers\":[{\"userId\":\"21\",\"name\":\"Alice Tan\",\"mobile\":\"91234567\"}],"
                + "\"photos\":[[\"/t1.jpg\",\"/p1.jpg\"],[\"/t2.jpg\",\"/p2.jpg\"]]}");
        server.put("loadSsmMessages", "{\"messages\":{\"total\":0,\"results\":[]}}");
        MainActivity main = launch();
        tap(main, "goToSSM");
        // The first tap may start a screen before the login dialog appears; that screen is
        // consumed so it does not count as the chats screen.
        if (shadowOf(main).peekNextStartedActivity() != null) {
            next(main);
        }
        logInThroughDialog(EMAIL, PASSWORD);
        waitFor(() -> EMAIL.equals(UserDao.getUserEmail(app)));
        // Drains every started intent, so the next tap's screen is the first one left.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the dialog's return to the dashboard
        }
        tap(main, "goToSSM");
        SSMConversationsActivity chats = next(main);
        ListView conversations = ((com.handmark.pulltorefresh.library.PullToRefreshListView) chats.findViewById(R.id.listview_conversations)).getRefreshableView();
        // Waits for more than one child and clicks the last one, using its real position from
        // getPositionForView rather than an assumed index.
        waitFor(() -> conversations.getChildCount() > 1);
        android.view.View row = conversations.getChildAt(conversations.getChildCount() - 1);
        conversations.performItemClick(row, conversations.getPositionForView(row), 0);
        SSMMessageActivity chat = next(chats);
        lastRequest("getSsmConversationInfo");
        settle(null);
        click(chat, R.id.linearLayout_titleCenter);
        SSMMessageChatInfoActivity info = next(chat);
        click(info, R.id.relativeLayout_ssmSharedMedia);
        SSMPhotoGalleryActivity gallery = next(info);
        android.widget.GridView grid = gallery.findViewById(R.id.gridview_ssm_photos);
        // Opens the second of the two shared photos, so the index reads "2 of 2".
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        SSMPhotoBigActivity big = next(gallery);
        assertEquals("2 of 2", ((TextView) big.findViewById(R.id.textView_index)).getText().toString());
        click(big, R.id.button_ssmPhotoArrowRight);
        // Pressing right on the last photo only shows the end-of-gallery toast; pressing left then
        // moves to "1 of 2".
        assertEquals(app.getString(R.string.endOfGallery), ShadowToast.getTextOfLatestToast());
        click(big, R.id.button_ssmPhotoArrowLeft);
        assertEquals("1 of 2", ((TextView) big.findViewById(R.id.textView_index)).getText().toString());
    }

    @Test
    public void aCompletedValuationsReportOpensInAPdfViewer() {
        // One completed valuation whose reportPdfUrl points at the stub server.
        server.put("loadSrxValuationRequests", "{\"awaitingPayment\":{\"results\":[]},\"completedValuations\":{\"results\":[{\"id\":\"509\","
                + "\"projectName\":\"Palm Court\",\"fullAddress\":\"10 Palm Road\",\"propertyType\":\"Condominium\",\"sizeSqft\":\"1000\",\"postalCode\":\"123456\","
                + "\"status\":\"C\",\"price\":\"1500\",\"dateCreate\":\"01 Dec 2026\",\"reportPdfUrl\":\"" + server.baseUrl() + "/reports/509.pdf\"}]}}");
        ValuationRequestListingActivity listing = open("HRB", "goToRequestValuationReport");
        // Switches to the completed requests list; settle lets its load run before the rows are
        // read.
        click(listing, R.id.textViewCompletedRequest);
        settle(null);
        ListView rows = (ListView) listing.findViewById(R.id.listViewPastRequest);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertTrue(visibleTexts(row).toString(), visibleTexts(row).contains("Palm Court"));
        row.findViewById(R.id.imageViewValuationReport).performClick();
        Activity pdf = next(listing);
        // The intermediate screen finishes itself and hands the report to an ACTION_VIEW intent
        // with the PDF MIME type and the report URL.
        assertTrue(pdf.isFinishing());
        Intent viewer = shadowOf(pdf).getNextStartedActivity();
        assertEquals(List.of(Intent.ACTION_VIEW, "application/pdf", server.baseUrl() + "/reports/509.pdf"),
                List.of(viewer.getAction(), viewer.getType(), viewer.getDataString()));
    }

    @Test
    public void aClientsPhotoInTheShortlistChatOpensInTheGallery() {
        // Signs in with a null subscription.
        signIn(null);
        server.put("getNotesByShortlistIdBeforeTime", "{\"data\":[{\"messageId\":\"n1\",\"message\":\"\",\"photoUrl\":\"/notes/p1.jpg\",\"thumbUrl\":\"/notes/t1.jpg\","
                + "\"dateSent\":\"2026-12-01 10:00:00\",\"sourceUserEncryptedId\":\"cl1\",\"sourceUserName\":\"Carol\"},{\"messageId\":\"n2\",\"message\":\"\","
                + "\"photoUrl\":\"/notes/p2.jpg\",\"thumbUrl\":\"/notes/t2.jpg\",\"dateSent\":\"2026-12-01 10:01:00\",\"sourceUserEncryptedId\":\"cl1\",\"sourceUserName\":\"Carol\"}]}");
        MyClientChatActivity notes = settle(Robolectric.buildActivity(MyClientChatActivity.class,
                new Intent(app, MyClientChatActivity.class).putExtra("shortListId", "s9")).setup().get());
        ListView list = notes.findViewById(R.id.listViewNotesArea);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        android.view.View photo = null;
        // Scans from the last row upward for a row that has a photo view; at least one row must
        // have one, or the index runs below zero.
        for (int i = list.getAdapter().getCount() - 1; photo == null; i--) {
            photo = list.getAdapter().getView(i, null, list).findViewById(R.id.imageViewPhoto);
        }
        photo.performClick();
        MyClientChatShowImageActivity gallery = next(notes);
        android.support.v4.view.ViewPager pager = gallery.findViewById(R.id.pager);
        // The tapped photo is the later of the two, so the gallery opens at index 1 of 2.
        assertEquals(List.of(2, 1), List.of(pager.getAdapter().getCount(), pager.getCurrentItem()));
        assertTrue(visibleTexts(gallery.getWindow().getDecorView()).contains("Gallery"));
    }

    @Test
    public void aCircleListingsPhotoInTheResultsOpensItsPhotos() throws Exception {
        // A listing search reply with one listing, id 101, carrying an address that the photo
        // screen shows as its heading.
        server.put(ListingSearchJobsTest.SRXS, ListingSearchJobsTest.listingResult(ListingSearchJobsTest.listing("101", "Bishan Park Condo", "1200000")
                .put("address", "5 Bishan St 13"), null));
        server.put("loadListingPhotos", "{\"data\":{\"listingImageLinks\":[" + photo("71", "Living room") + "," + photo("72", "Pool") + "]}}");
        SearchListingsActivity search = open("HRB", "goToResidentialListing");
        type(search, R.id.textview_keyword, "Bishan");
        click(search, R.id.searchImageView);
        AdvancedSearchActivity advanced = next(search);
        click(advanced, R.id.button_advanced_search);
        SearchListingsResultProjectListingsActivity results = next(advanced);
        ListView list = ListingSearchJobsTest.listings(results);
        // Tapping the result's listing image opens the photo viewer, which loads two photos.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageView_listingImg).performClick();
        ViewListingPhotoActivity photos = next(results);
        Gallery gallery = photos.findViewById(R.id.GallerySavePhoto);
        waitFor(() -> gallery.getAdapter().getCount() == 2);
        List<String> texts = visibleTexts(photos.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("5 Bishan St 13", "Living room")));
        StubServer.Request sent = lastRequest("loadListingPhotos");
        // The photo load sends the listing id together with the exclusive and almsListing flags.
        assertEquals(List.of("101", "No", "Yes"), List.of(sent.params().get("listingPropertyId"), sent.params().get("exclusive"), sent.params().get("almsListing")));
    }

    @Test
    public void thePhotoLibraryPickerAsksForAtLeastOnePhoto() {
        // Mounted storage and the granted read/write permissions let the library picker open.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoEditingActivity editing = editPhotos();
        click(editing, R.id.btnAddMore);
        // Item 1 of the add-more dialog picks from the photo library.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ExternalPhotoPickerActivity picker = next(editing);
        assertTrue(visibleTexts(picker.getWindow().getDecorView()).contains("0 Selected"));
        // Confirming with nothing selected shows a prompt and leaves the picker open.
        MyListingsJobsTest.action(picker, app.getString(R.string.ok));
        assertEquals("Please choose at least one.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertTrue(!picker.isFinishing());
    }

    @Test
    public void aPhotoDeleteTheServerRefusesKeepsThePhoto() {
        ManagePhotoActivity photos = postCircleListing();
        // An Error reply makes the delete fail; its text is shown in a dialog and the photo stays
        // in the gallery.
        server.put("deleteSRXPhoto", "{\"Error\":\"Photo is in use\"}");
        click(photos, R.id.ImageSwitcher01);
        click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
        waitFor(() -> "Photo is in use".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(1, ((Gallery) photos.findViewById(R.id.GallerySavePhoto)).getAdapter().getCount());
    }
}
