/*
 * Drives three screens through the app's stub server: a new valuation request from address search
 * to payment, a project announcement to a chosen audience, and the pop-out that a pushed alert
 * opens. Each test first stores canned replies on the shared `server`, keyed by action name or by
 * path. It then walks the screens with the base class's click, type and `next` helpers. The tests
 * check the parameters the app sent, using `lastRequest` or the recorded `server.requests()`, and
 * the texts or intents that result.
 */
package sg.eldaza.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import sg.eldaza.mobile.AppTestBase;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import stubserver.StubServer;

/** Steps that the job tests do not reach: a new valuation request, the alert pop-out, a new announcement. */
public class RemainingScreensCTest extends AppTestBase {

    @Test
    public void aNewValuationRequestLooksUpTheAddressAndProjectThenGoesToPayment() {
        // The helper leaves the test on the request-type choice screen with the address and
        // project replies already stored, so every later lookup in this test is answered.
        SRXValuationRequestActivity choice = newValuationRequestChoice();
        assertTrue(visibleTexts(choice.getWindow().getDecorView()).containsAll(List.of("SRX Valuation Report", "Create a new request")));
        // Picking "Create a new request" must start the form screen, which `next` returns as the
        // expected type.
        click(choice, R.id.relativeLayoutNewRequest);
        NewSrxValuationRequestActivity form = next(choice);

        type(form, R.id.editTextFloor, "05");
        type(form, R.id.editText_Unit, "12");
        AutoCompleteTextView search = (AutoCompleteTextView) form.findViewById(R.id.autoCompleteTextView_search);
        // Typing into the search field sends the walk-up search; its `query` parameter must carry
        // the typed text unchanged.
        type(form, R.id.autoCompleteTextView_search, "Palm Road");
        assertEquals("Palm Road", lastRequest("searchWithWalkup").params().get("query"));
        // The suggestion list fills only after the reply is parsed, so the test waits for the one
        // entry. It then fires the item listener directly with null views and position 0, which
        // picks that single address.
        waitFor(() -> search.getAdapter().getCount() == 1);
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The project lookup is only accepted when it carries `type` "6". That is the same value
        // the postal-code reply stored above gives as `propertySubType`.
        waitFor(() -> server.requests().stream().anyMatch(r -> "getProject".equals(r.params().get("action"))
                && "6".equals(r.params().get("type"))));
        // `settle` runs the pending work, so the spinner and size field show the project reply
        // before they are read.
        settle(null);
        assertEquals("Condominium", ((Spinner) form.findViewById(R.id.spinner_propertyType)).getSelectedItem());
        StubServer.Request project = lastRequest("getProject");
        // The lookup must send the postal code from the chosen suggestion together with the floor
        // and unit typed earlier, in the order postal, floor, unit.
        assertEquals(List.of("123456", "05", "12"), List.of(project.params().get("postal"), project.params().get("floor"), project.params().get("unit")));
        // The strata size "1000" comes from the `size` of the first project in the `getProject`
        // reply.
        assertEquals("1000", ((EditText) form.findViewById(R.id.editTextStrataSize)).getText().toString());
        type(form, R.id.editTextAskingPrice, "1300000");

        // Submitting does not call the server here. It only starts the payment screen, whose
        // intent carries the filled request as a serializable extra.
        click(form, R.id.button_submit);
        android.content.Intent payment = shadowOf(form).getNextStartedActivity();
        assertEquals(ValuationPaymentActivity.class.getName(), payment.getComponent().getClassName());
        XValuationRequestPo request = (XValuationRequestPo) payment.getSerializableExtra("ValuationRequest");
        // Each expected value traces back to a reply or an input. The project name comes from
        // `getProject`. The full address is the search address followed by "# ", the unit "12",
        // "-" and the floor "05". The size is the project size, and the postal code is the
        // suggestion's.
        assertEquals(List.of("Palm Court", "10 Palm Road# 12-05", "1000", "123456"),
                List.of(request.projectName, request.fullAddress, request.sizeSqft, request.postalCode));
    }

    /** The valuation requests (none yet) of an HRB agent, then Request New: the choice of request, with the replies that find 10 Palm Road and Palm Court. */
    private SRXValuationRequestActivity newValuationRequestChoice() {
        // The request listing is entered under an "HRB" subscription. The empty `awaitingPayment`
        // results make the listing start with no requests.
        server.setSubscription(EMAIL, "HRB");
        server.put("loadSrxValuationRequests", "{\"awaitingPayment\":{\"results\":[]}}");
        server.put("searchWithWalkup", "{\"data\":[{\"postalCode\":\"123456\",\"address\":\"10 Palm Road\",\"buildingNum\":\"10\"}]}");
        // This reply is keyed by URL path rather than by action name. It answers the address
        // lookup that follows picking a postal code.
        server.put("/srx/listing/getAddressByPostalCode/redefinedSearch.srx", "{\"data\":{\"propertyType\":\"2\",\"propertySubType\":\"6\","
                + "\"buildingNum\":\"10\",\"address\":\"10 Palm Road\"}}");
        server.put("getProject", "{\"result\":\"ok\",\"data\":[{\"name\":\"Palm Court\",\"size\":\"1000\",\"streetId\":\"77\",\"street\":\"10 Palm Road\",\"tenure\":\"Freehold\"}]}");
        // `open` with a null start screen reaches the listing through the
        // `goToRequestValuationReport` handler. Request New then leads to the choice screen
        // returned below.
        ValuationRequestListingActivity listing = open(null, "goToRequestValuationReport");
        click(listing, R.id.btnRequestNew);
        return next(listing);
    }

    @Test
    public void aNewValuationRequestIsSubmittedOnceWhenPaymentIsOpenedAgain() {
        // A successful submit reply plus a payment URL on the stub server let the payment page
        // advance without leaving the test.
        server.put("submitSrxValuationRequest", "{\"Success\":\"success\",\"valuationRequest\":{\"id\":\"900\",\"projectName\":\"Palm Court\"}}");
        server.put("getEasy2PayUrlForSrxValuation", "{\"url\":\"" + server.baseUrl() + "/easypay/form\"}");
        SRXValuationRequestActivity choice = newValuationRequestChoice();
        click(choice, R.id.relativeLayoutNewRequest);
        NewSrxValuationRequestActivity form = next(choice);
        type(form, R.id.editTextFloor, "05");
        type(form, R.id.editText_Unit, "12");
        AutoCompleteTextView search = (AutoCompleteTextView) form.findViewById(R.id.autoCompleteTextView_search);
        type(form, R.id.autoCompleteTextView_search, "Palm Road");
        waitFor(() -> search.getAdapter().getCount() == 1);
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Waiting for the strata size instead of the request makes sure the project reply has been
        // applied before the price is typed and the form submitted.
        waitFor(() -> "1000".equals(((EditText) form.findViewById(R.id.editTextStrataSize)).getText().toString()));
        type(form, R.id.editTextAskingPrice, "1300000");
        click(form, R.id.button_submit);
        ValuationPaymentActivity payment = next(form);

        // Page 0 of the pager is the confirmation page and page 1 is the payment page. Making a
        // payment needs the declaration ticked first.
        android.support.v4.view.ViewPager pages = payment.findViewById(R.id.viewPager_pages);
        click(payment, R.id.chkDeclaration);
        click(payment, R.id.buttonMakePayment);
        // Moving to page 1 marks the end of the first submit, so going back and paying again tests
        // the repeat path.
        waitFor(() -> pages.getCurrentItem() == 1);
        click(payment, R.id.imageView_back); // back to the confirmation page
        assertEquals(0, pages.getCurrentItem());
        click(payment, R.id.buttonMakePayment);
        waitFor(() -> pages.getCurrentItem() == 1);
        // Across both presses of Make Payment, exactly one submit request may reach the server.
        assertEquals(1, server.requests().stream().filter(r -> "submitSrxValuationRequest".equals(r.params().get("action"))).count());
    }

    @Test
    public void aNewAnnouncementGoesToTheChosenProjectsAudience() {
        // The broadcast messages reply lists one broadcastable project with two audiences. These
        // feed the project and audience spinners of the new-announcement screen.
        server.put("loadNewProjectsByUser", "{\"newProjectPOs\":[]}");
        server.put("loadBroadcastedMessagesByUser", "{\"dateLastLoad\":\"2026-12-01 10:00:00\",\"newProjectNotificationPOs\":[],"
                + "\"newProjectAnnouncementPOs\":[],\"broadcastableProjectPos\":[{\"name\":\"Parc One\",\"encryptedId\":\"p1\","
                + "\"audiences\":[{\"name\":\"All team members\",\"value\":\"ALL\"},{\"name\":\"Team leaders\",\"value\":\"TL\"}]}]}");
        server.put("broadcastProjectAnnouncementToTeamMembers", "{\"success\":\"Announcement sent to 12 members.\"}");
        // A staff sign-in opens the project selection list through the `goToNPM` handler.
        MainActivity main = staffSignedIn();
        tap(main, "goToNPM");
        NPMProjectSelectionActivity projects = next(main);
        // The return value is not used. The call only requires that the broadcast messages were
        // requested before the menu is opened.
        lastRequest("loadBroadcastedMessagesByUser");
        settle(null);
        click(projects, R.id.icon_menuCommunication);
        // The communication row sits in the latest popup window that the menu icon opened on the
        // application, so the click goes to that popup's content view.
        click(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.tableRowCommunication);
        CommunicationActivity communication = next(projects);
        click(communication, R.id.newAnnouncementBtn);
        NewAnnouncement announcement = next(communication);

        Spinner project = (Spinner) announcement.findViewById(R.id.spinnerProject);
        assertEquals("Parc One", project.getAdapter().getItem(0));
        // Creating with no audience and no message must stop at the required-fields alert instead
        // of sending anything.
        click(announcement, R.id.annoucementCreateBtn);
        assertEquals("Please put in all the require fields", alertMessage());

        // Choosing the project fills the audience spinner from that project's `audiences`. Index 1
        // is "Team leaders", whose value "TL" is sent as `type`.
        project.setSelection(0);
        settle(null);
        Spinner audience = (Spinner) announcement.findViewById(R.id.spinnerAudience);
        assertEquals(2, audience.getAdapter().getCount());
        audience.setSelection(1);
        settle(null);
        type(announcement, R.id.announcement_messageEditText, "Show flat opens Saturday");
        click(announcement, R.id.annoucementCreateBtn);
        // The broadcast carries the project's `encryptedId`, the chosen audience value and the
        // typed message.
        StubServer.Request broadcast = lastRequest("broadcastProjectAnnouncementToTeamMembers");
        assertEquals(List.of("p1", "TL", "Show flat opens Saturday"),
                List.of(broadcast.params().get("newProjectId"), broadcast.params().get("type"), broadcast.params().get("message")));
        // The server's `success` text comes back as an alert. Its positive button finishes the
        // screen with `msgCreation` set to true in the result intent.
        waitFor(() -> "Announcement sent to 12 members.".equals(alertMessage()));
        click(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.button1);
        settle(null);
        assertTrue(announcement.isFinishing());
        assertTrue(shadowOf(announcement).getResultIntent().getBooleanExtra("msgCreation", false));
    }

    @Test
    public void anAlertPushPopsOutItsMessageAndViewOpensMyAlerts() {
        // The push intent carries an alert criteria id and the message text. The receiver service
        // is driven by hand with this intent, not through the system.
        android.content.Intent push = new android.content.Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("AlertCriteria", "a7")
                .putExtra("payload", "3 new listings match your alert");
        org.robolectric.Robolectric.buildIntentService(sg.eldaza.mobile.dwg.activity.C2DMReceiver.class, push).create().handleIntent();
        // The pop-out is started on the application context, so its intent is taken from the
        // application's queue. The activity is then built from that same intent.
        android.content.Intent popOut = shadowOf(app).getNextStartedActivity();
        ShowNotificationMessageActivity shown = settle(org.robolectric.Robolectric.buildActivity(ShowNotificationMessageActivity.class, popOut).setup().get());
        assertTrue(visibleTexts(shown.getWindow().getDecorView()).containsAll(List.of("My Alerts", "3 new listings match your alert")));
        // The View button must start My Alerts and also finish the pop-out.
        click(shown, R.id.button_notificationView);
        assertEquals(MyAlertActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown.isFinishing());
    }
}
