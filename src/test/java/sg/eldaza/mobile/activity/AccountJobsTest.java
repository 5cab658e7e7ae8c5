/*
 * Robolectric tests of sign-in upkeep and account screens, each run against the stub server that
 * AppTestBase provides as `server`. A test scripts answers with server.put(action, json) before
 * launching, signs in through the login dialog a gated handler shows, and walks screens with tap,
 * next and click. It then asserts on views, on started intents or services, on user data kept by
 * UserDao and PackageUtil, and on the requests the server recorded, matched by their "action"
 * parameter. The private helpers find the alert with a given message, press dialog buttons, unwrap
 * header-wrapped list adapters and draw frames so the drawer animation can run.
 */
package sg.eldaza.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import sg.eldaza.mobile.AppTestBase;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.LoginDialog;
import stubserver.StubServer;

/** Sign-in upkeep, my account, staff tools, trainings, feedback, feng shui, VIP sign-up. */
public class AccountJobsTest extends AppTestBase {

    /** Opens the app and signs in, with the subscription code given, through the dialog a gated handler shows. */
    private MainActivity signIn(String code) {
        // Delegates to the AppTestBase overload and uses "goToFeedback" as the gated handler whose
        // tap brings up the login dialog.
        return signIn(code, "goToFeedback");
    }

    /** The alert shown last, once it shows the message (not the progress dialog before it). */
    private static AlertDialog alertShown(String message) {
        // Matching the message as well as isShowing skips the progress dialog, or an older alert
        // that is still the latest. String.valueOf turns a null message into "null" instead of
        // throwing. The poll gives up after 30000.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 30000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog alert) {
        // Assumes the alert has a message; a null message makes toString throw a
        // NullPointerException.
        return shadowOf(alert).getMessage().toString();
    }

    private static void press(AlertDialog alert, int button) {
        // Looks up the button by its dialog constant (BUTTON_POSITIVE or BUTTON_NEGATIVE) and
        // clicks it through the shared click helper, using the button's view id.
        click(alert, alert.getButton(button).getId());
    }

    private static View row(ListView list, int position) {
        android.widget.ListAdapter adapter = list.getAdapter();
        // A ListView with header or footer views wraps its adapter in HeaderViewListAdapter, whose
        // positions count the headers. Unwrapping it makes position 0 the first data row.
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Passing a null convertView builds a fresh row view that is not attached to the list, so
        // rows can be read and clicked without scrolling.
        return adapter.getView(position, null, list);
    }

    /** Draws the screen's frames until the quick menu drawer has slid open (its slide runs as the screen draws). */
    private static void slideOpen(MainActivity main) {
        View drawer = main.findViewById(R.id.viewGroup_globalQuickMenuContainer);
        View screen = main.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // Runs at most 50 frames of 20 ms each, so at most one second of main-looper time. It
        // stops early once the drawer is shown and its left edge has reached 0 or more.
        for (int frame = 0; frame < 50 && (!drawer.isShown() || drawer.getLeft() < 0); frame++) {
            screen.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    private boolean sent(String action) {
        // True if any recorded request carried this action, whatever its other parameters were.
        return server.requests().stream().anyMatch(r -> action.equals(r.params().get("action")));
    }

    @Test
    public void forgottenPasswordIsSentAndTheServersAnswerShown() {
        // While nobody is signed in, the gated tap shows the login dialog, and its forgot-password
        // link asks for confirmation first.
        MainActivity main = launch();
        tap(main, "goToFeedback");
        Dialog login = ShadowDialog.getLatestDialog();
        type(login, R.id.editText_username, EMAIL);
        click(login, R.id.textView_forgetPassword);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        press(ask, AlertDialog.BUTTON_POSITIVE);
        // Checks the shown message and also that a retrievePassword request carried the typed
        // address as userName.
        assertEquals("Your password has been sent to " + EMAIL + ".", message(alertShown("Your password has been sent to " + EMAIL + ".")));
        assertTrue(server.requests().stream().anyMatch(r -> "retrievePassword".equals(r.params().get("action"))
                && EMAIL.equals(r.params().get("userName"))));
    }

    @Test
    public void aLockedAccountIsOfferedAResetThatTheServerConfirms() {
        // A login answer with resetable "true" makes the app show the errorMsg text as a prompt
        // that offers the reset.
        server.put("login", "{\"user\":{\"resetable\":\"true\",\"errorMsg\":\"Your account is locked.\"}}");
        MainActivity main = launch();
        tap(main, "goToFeedback");
        logInThroughDialog(EMAIL, PASSWORD);
        AlertDialog prompt = alertShown("Your account is locked.");
        assertEquals("Your account is locked.", message(prompt));
        press(prompt, AlertDialog.BUTTON_POSITIVE);
        // Pressing the positive button sends resetAccount for the same userName, and the
        // confirmation alert follows.
        assertEquals("Your account has been reset. Please log in again.", message(alertShown("Your account has been reset. Please log in again.")));
        assertTrue(server.requests().stream().anyMatch(r -> "resetAccount".equals(r.params().get("action"))
                && EMAIL.equals(r.params().get("userName"))));
    }

    @Test
    public void anHourAfterLoginAScreenSignsInAgainSilently() {
        signIn("HRB");
        // The last login time is moved back 2 × 3,600,000 ms, which is two hours, in the
        // yyyy-MM-dd HH:mm:ss form UserDao stores. The next gated screen then counts the session
        // as expired.
        UserDao.setUserLastLoginDate(app, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 2 * 3600_000L)));
        MainActivity main = launch();
        tap(main, "goToFengShui");
        next(main);
        // The silent sign-in is told apart from the first one by its empty password parameter.
        waitFor(() -> server.requests().stream().anyMatch(r -> "login".equals(r.params().get("action")) && "".equals(r.params().get("password"))));
        settle(null);
        // After a successful silent sign-in the stored email stays the same.
        assertEquals(EMAIL, UserDao.getUserEmail(app));
    }

    @Test
    public void aRefusedSilentLoginLogsOutAndAsksToLogIn() {
        signIn("HRB");
        // A last login date in 2000 forces the silent sign-in. server.reset() runs before it, and
        // the test then expects the stored user to be cleared and the login dialog to return.
        UserDao.setUserLastLoginDate(app, "2000-01-01 00:00:00");
        server.reset();
        MainActivity main = launch();
        tap(main, "goToFengShui");
        next(main);
        waitFor(() -> UserDao.getUserEmail(app) == null);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loggingOutFromTheStaffRowClearsTheUserAndTheNextGatedTapAsksToLogIn() {
        MainActivity main = staffSignedIn();
        // Only staff users get the log-out row, so the test checks that it is visible first.
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewGroup_logOutContainer).getVisibility());
        tap(main, "goToLogOut");
        Activity logOut = next(main);
        assertNull(UserDao.getUserEmail(app));
        // The log-out screen clears the user, starts MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(logOut).getNextStartedActivity().getComponent().getClassName());
        assertTrue(logOut.isFinishing());
        // A fresh MainActivity shows that the log-out lasted: the gated tap opens the login dialog
        // and starts no activity.
        main = launch();
        tap(main, "goToFeedback");
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void versionInfoUpdateAndSocialLinks() throws Exception {
        MainActivity main = signIn("HRB");
        tap(main, "clickShortcuts");
        // The drawer has to finish sliding open before its version-info item can be tapped.
        slideOpen(main);
        tap(main, "clickVersionInfo");
        Dialog info = ShadowDialog.getLatestDialog();
        // The version line is the main_currentVersion string, then ": ", then the installed
        // version name.
        assertEquals(main.getString(R.string.main_currentVersion) + ": " + PackageUtil.getAppVersionName(app),
                ((TextView) info.findViewById(R.id.textView_version)).getText().toString());
        click(info, R.id.textView_close);
        assertFalse(info.isShowing());

        View update = main.findViewById(R.id.actionButton);
        assertEquals(View.VISIBLE, update.getVisibility());
        click(main, R.id.actionButton);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        tap(main, "goToFacebook");
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertTrue(facebook.getDataString().contains("facebook.com"));
    }

    @Test
    public void theUpdateButtonIsHiddenWhenTheServersVersionIsTheCurrentOne() {
        // The login answer puts "5.56.5" under the key currrentVersion, which the test expects to
        // be the app's own version, so no update is offered. signIn(null) signs in without a
        // subscription code.
        server.put("login", "{\"user\":{\"id\":\"1001\",\"userid\":\"" + EMAIL + "\",\"currrentVersion\":\"5.56.5\"}}");
        signIn(null);
        MainActivity main = launch();
        assertEquals(View.GONE, main.findViewById(R.id.actionButton).getVisibility());
    }

    /**
     * Dashboard answer used by the account tests. The test expects the virtual-tour credits, 2
     * complimentary plus 3 paid, to show as "5", the 1500 listing credits as "1,500", and the
     * single enquiry as "Carol (98765432)".
     */
    private static final String DASHBOARD = "{\"userInfo\":[{\"key\":\"Name\",\"value\":\"Ann Tan\"},{\"key\":\"Mobile.\",\"value\":\"91234567\"},"
            + "{\"key\":\"Email\",\"value\":\"agent@example.com\"},{\"key\":\"CEA Reg. No.\",\"value\":\"R0001\"},"
            + "{\"key\":\"Subscription\",\"value\":\"Professional\"},{\"key\":\"Expiry Date\",\"value\":\"31 Dec 2099\"}],"
            + "\"userAgencyInfo\":[],\"accountManager\":[{\"key\":\"Account Manager\",\"value\":\"Ben Lim\"}],\"Subscriptions\":[],"
            + "\"SubscriptionInfo\":{\"items\":[{\"subscriptionTypeDescription\":\"Professional 12 months\",\"amount\":\"$999\",\"url\":\"http://pay.example/p\",\"color\":\"#000000\",\"isRenewal\":\"false\"}]},"
            + "\"virtualTourCreditDetails\":{\"complimentaryCredit\":2,\"paidCredits\":3},\"listingCreditsInfo\":[{\"key\":\"credits\",\"value\":1500}],"
            + "\"buyListingCreditsInfo\":[],\"latestSRXEnquiryInfoList\":[{\"id\":\"12\",\"name\":\"Carol\",\"mobileLocalNum\":\"98765432\","
            + "\"message\":\"Is it still available?\",\"date\":\"2026-12-01 10:00\",\"source\":\"SRX\",\"unReadInd\":\"1\"}]}";

    @Test
    public void myAccountShowsProfilePackageCreditsEnquiriesAndStats() {
        server.put("loadSubscriptionPackages2", DASHBOARD);
        server.put("getUserAnalyticalStatistic", "{\"enquiriesCount\":1234,\"listingViewsCount\":56}");
        MainActivity main = signIn("HRB");
        tap(main, "goToMyAccount");
        MyDashboardActivity dashboard = next(main);
        // Both the statistics call and the packages call answer on their own, so the test waits
        // for a value from each before reading the screen.
        waitFor(() -> "56".equals(((TextView) dashboard.findViewById(R.id.textView_dashboardTotalListingViews)).getText().toString()));
        waitFor(() -> "Ann Tan".equals(((TextView) dashboard.findViewById(R.id.textview_dashName)).getText().toString()));
        List<String> texts = visibleTexts(dashboard.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Professional 12 months"));
        assertTrue(texts.contains("1,500"));
        assertTrue(texts.contains("5"));
        assertTrue(texts.contains("Carol (98765432)"));
        // 1,234 is the enquiriesCount from getUserAnalyticalStatistic with its digits grouped.
        assertTrue(texts.contains("1,234"));
        assertEquals("R0001", ((TextView) dashboard.findViewById(R.id.textview_dashCEA)).getText().toString());
        View views = dashboard.findViewById(R.id.textView_dashboardTotalListingViews);
        // Scrolls the listing-views count into view. getGlobalVisibleRect returning true shows it
        // can be reached on the 780dp-high screen.
        views.requestRectangleOnScreen(new android.graphics.Rect(0, 0, views.getWidth(), views.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(views.getGlobalVisibleRect(new android.graphics.Rect()));
    }

    @Test
    public void theShortcutSwitchStartsTheChatHeadWhichOpensTheHelpChatbot() {
        server.put("loadSubscriptionPackages2", DASHBOARD);
        server.put("getUserAnalyticalStatistic", "{\"enquiriesCount\":0,\"listingViewsCount\":0}");
        server.put("/mobile/cobroke/bot.cobroke", "{\"result\":{\"response\":\"Hi, I can help with listings.\"}}");
        // Overlay permission is granted so ChatHeadService can add its floating window.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = signIn("HRB");
        tap(main, "goToMyAccount");
        MyDashboardActivity dashboard = next(main);
        Switch shortcut = dashboard.findViewById(R.id.switchShotCut);
        // The switch starts out checked. The first click turns the shortcut off, clears the
        // LocalUtil flag and stops ChatHeadService.
        assertTrue(shortcut.isChecked());
        click(dashboard, R.id.switchShotCut);
        assertFalse(sg.eldaza.mobile.common.LocalUtil.showShotCutMenuButton(app));
        assertEquals(ChatHeadService.class.getName(), shadowOf(dashboard).getNextStoppedService().getComponent().getClassName());
        // Clearing the started services makes the next getNextStartedService return the start
        // caused by the second click.
        shadowOf(dashboard).clearStartedServices();
        click(dashboard, R.id.switchShotCut);
        Intent service = shadowOf(dashboard).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), service.getComponent().getClassName());

        // The service is built by hand from the intent the dashboard started. The last view added
        // to its window manager is taken as the head icon.
        ChatHeadService head = Robolectric.buildService(ChatHeadService.class, service).create().get();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(head.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
        View icon = windows.get(windows.size() - 1);
        // DOWN and UP at the same point, 10 ms apart, count as a tap rather than a drag, and the
        // tap starts ChatBoxActivity from the application context.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatBoxActivity.class.getName(), chat.getComponent().getClassName());

        ChatBoxActivity box = settle(Robolectric.buildActivity(ChatBoxActivity.class, chat).setup().get());
        type(box, R.id.TextView_Message, "listings");
        click(box, R.id.ButtonSend);
        // The typed text travels as the "message" parameter, and the bot's stubbed response must
        // then show in the chat.
        waitFor(() -> server.requests().stream().anyMatch(r -> "listings".equals(r.params().get("message"))));
        waitFor(() -> visibleTexts(box.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("I can help with listings")));
    }

    @Test
    public void staffSwitchServerFromTheListOrByKeyInSetAlsCircleAndLogInAsAnAgent() throws Exception {
        // A second stub server on port 0 with no data directory serves as the "Staging" target
        // that findAllServers lists.
        StubServer other = StubServer.start(0, null);
        try {
            server.put("findAllServers", "{\"result\":{\"Staging\":\"" + other.baseUrl() + "\"}}");
            MainActivity main = staffSignedIn();
            tap(main, "goToSwitchServers");
            SwitchServersActivity list = next(main);
            android.view.ViewGroup rows = list.findViewById(R.id.viewGroup_fromServerContainer);
            // The list is complete at five rows, and the first row holds the Staging name and URL.
            waitFor(() -> rows.getChildCount() == 5);
            assertEquals(List.of("Staging", other.baseUrl()), visibleTexts(rows.getChildAt(0)));
            rows.getChildAt(0).performClick();
            press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
            assertEquals(other.baseUrl(), PackageUtil.getBaseUrl(app));
            assertTrue(list.isFinishing());
            main = launch();
            tap(main, "goToFeedback");
            next(main);
            // After the switch, feedback loads from the other server, and the original server sees
            // no loadFeedback request.
            waitFor(() -> other.requests().stream().anyMatch(r -> "loadFeedback".equals(r.params().get("action"))));
            assertFalse(sent("loadFeedback"));
        } finally {
            other.stop();
        }

        SwitchServersActivity servers = settle(Robolectric.buildActivity(SwitchServersActivity.class).setup().get());
        keyIn(servers);
        assertEquals(View.VISIBLE, servers.findViewById(R.id.viewGroup_keyInContainer).getVisibility());
        String host = server.baseUrl().replace("http://", "");
        type(servers, R.id.editText_keyInServer, host);
        click(servers, R.id.button_submitKeyIn);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(servers.getString(R.string.switchServers_setNewServerTo, host), message(confirm));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals("http://" + host, PackageUtil.getBaseUrl(app));
        assertTrue(servers.isFinishing());

        servers = settle(Robolectric.buildActivity(SwitchServersActivity.class).setup().get());
        tap(servers, "setALSCircle");
        // Choosing the item at index 1 of the circle list is expected to store "1781" as the ALS
        // circle id.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("1781", UserDao.getAlsCircleId(app));

        // The agent search answers with one contact, whose userId and emailAddress become the
        // signed-in user.
        server.put("findAgentsByName", "{\"data\":{\"numContacts\":1,\"contacts\":[{\"contactInformation\":{\"userId\":\"555\",\"name\":\"Dan Ong\","
                + "\"emailAddress\":\"dan@example.com\",\"agencyName\":\"Big Realty\"},\"listings\":[],\"listingKeys\":{}}]}}");
        tap(servers, "loginAsAgent");
        AgentLoginActivity agents = next(servers);
        type(agents, R.id.textview_keyword, "Dan");
        click(agents, R.id.searchImageView2);
        ListView list = agents.findViewById(R.id.listView_agents);
        waitFor(() -> list.getAdapter() instanceof android.widget.HeaderViewListAdapter
                && ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
        row(list, 0).performClick();
        // The negative button signs in as the found agent. The staff email is kept as the
        // super-account email, and the super-account screen then refuses to act.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("dan@example.com", UserDao.getUserEmail(app));
        assertEquals("555", UserDao.getUserId(app));
        assertEquals(EMAIL, PackageUtil.getSuperAccountEmail(app));
        SuperAccountActivity superAccount = settle(Robolectric.buildActivity(SuperAccountActivity.class).setup().get());
        assertEquals("Cannot set as Super Account", ((TextView) superAccount.findViewById(R.id.textView_email)).getText().toString());

        servers = settle(Robolectric.buildActivity(SwitchServersActivity.class).setup().get());
        // Logging out of the agent account brings back the staff user's email.
        click(servers, R.id.btnLogOutFromAgentAccount);
        assertEquals(EMAIL, UserDao.getUserEmail(app));
    }

    /** Taps the action bar item "manually key in". */
    private static void keyIn(SwitchServersActivity servers) {
        // Clicks every action-bar child whose visible texts include the "manually key in" label.
        // There is no break, so matching children are each clicked, and nothing happens if none
        // match.
        android.view.ViewGroup bar = servers.findViewById(R.id.viewGroup_actionBar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (visibleTexts(bar.getChildAt(i)).contains(servers.getString(R.string.switchServers_manuallyKeyIn))) {
                bar.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void switchServerKeyInRefusesAnEmptyAddress() {
        MainActivity main = staffSignedIn();
        tap(main, "goToSwitchServers");
        SwitchServersActivity servers = next(main);
        keyIn(servers);
        type(servers, R.id.editText_keyInServer, "");
        click(servers, R.id.button_submitKeyIn);
        // An empty address raises the serverUrlIsEmpty alert and leaves the base URL unchanged.
        assertEquals(servers.getString(R.string.switchServers_serverUrlIsEmpty), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(server.baseUrl(), PackageUtil.getBaseUrl(app));
    }

    @Test
    public void superAccountIsSetToTheStaffUserAndTheDashboardShowsIt() {
        MainActivity main = staffSignedIn();
        tap(main, "goToSuperAccount");
        SuperAccountActivity screen = next(main);
        // The super-account screen offers the signed-in staff email. Setting it finishes the
        // screen, and MainActivity shows it afterwards.
        assertEquals(EMAIL, ((TextView) screen.findViewById(R.id.textView_email)).getText().toString());
        click(screen, R.id.button_setSuperAccount);
        waitFor(screen::isFinishing);
        assertEquals(EMAIL, PackageUtil.getSuperAccountEmail(app));
        main = launch();
        assertEquals(EMAIL, ((TextView) main.findViewById(R.id.textView_superAccountValue)).getText().toString());
    }

    /**
     * One training with two schedules. The fourth entry of a schedule is the places left (12 and
     * 0) and the fifth is the schedule id sent on registration (S9 and S10), as the assertions
     * below rely on.
     */
    private static final String TRAININGS = "{\"TrainingInfo\":[{\"title\":\"Negotiation Basics\",\"cost\":\"$50\",\"registered\":\"\",\"attended\":\"Attended\","
            + "\"syllabus\":[\"Opening offers\",\"Closing\"],\"schedules\":[[\"05-Jan-2027 09:00 AM\",\"Hall A, \",\"Level 2\",\"12\",\"S9\",\"Hall A\",\"\"],"
            + "[\"06-Jan-2027 09:00 AM\",\"Hall B, \",\"Level 3\",\"0\",\"S10\",\"Hall B\",\"\"]]}]}";

    @Test
    public void trainingsListDetailsAndRegister() {
        server.put("loadTrainingInfo", TRAININGS);
        server.put("registerTraining", "{\"Status\":\"You are registered for Negotiation Basics.\"}");
        MainActivity main = signIn("HRB");
        tap(main, "goToTrainings");
        TrainingsActivity trainings = next(main);
        ListView list = trainings.findViewById(R.id.listview_trainings);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View first = row(list, 0);
        assertEquals("Negotiation Basics", ((TextView) first.findViewById(R.id.TextView_TrainingTitle)).getText().toString());
        assertEquals("Attended", ((TextView) first.findViewById(R.id.TextView_Attended)).getText().toString());
        first.performClick();

        TrainingsDetailsActivity details = next(trainings);
        assertEquals("Negotiation Basics", ((TextView) details.findViewById(R.id.textView_trainingTitle)).getText().toString());
        ListView sections = details.findViewById(R.id.listview_trainingsDetails);
        View full = null;
        View open = null;
        java.util.List<String> shown = new java.util.ArrayList<>();
        // Sorts the rows: a visible Register button marks the open slot, and a Register button
        // that exists but is hidden marks the full slot. Rows without that button, such as the
        // syllabus rows, only add their texts. If no row has a visible button, open stays null and
        // the later lookup throws.
        for (int i = 0; i < sections.getAdapter().getCount(); i++) {
            View v = row(sections, i);
            shown.addAll(visibleTexts(v));
            View register = v.findViewById(R.id.ButtonRegister);
            if (register != null && register.getVisibility() == View.VISIBLE) {
                open = v;
            } else if (register != null) {
                full = v;
            }
        }
        assertTrue(shown.toString(), shown.containsAll(java.util.List.of("Opening offers", "Closing")));
        assertEquals("12 places left.", ((TextView) open.findViewById(R.id.TextViewPlacesLeft)).getText().toString());
        assertEquals(View.VISIBLE, full.findViewById(R.id.ButtonFull).getVisibility());
        open.findViewById(R.id.ButtonRegister).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(confirm).endsWith("'Negotiation Basics' on 05-Jan-2027 09:00 AM"));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        // Waits for an alert other than the confirmation before looking for the server's Status
        // message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        assertEquals("You are registered for Negotiation Basics.", message(alertShown("You are registered for Negotiation Basics.")));
        assertTrue(server.requests().stream().anyMatch(r -> "registerTraining".equals(r.params().get("action"))
                && "S9".equals(r.params().get("trainingScheduleId"))));
    }

    @Test
    public void gatedScreensRefuseSubscriptionsTheirHandlersExclude() {
        // With the TRI code, both gated handlers show subscription_alert instead of opening their
        // screens.
        MainActivity main = signIn("TRI");
        tap(main, "goToTrainings");
        assertEquals(main.getString(R.string.subscription_alert), message(ShadowAlertDialog.getLatestAlertDialog()));
        tap(main, "goToFeedback");
        assertEquals(main.getString(R.string.subscription_alert), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void feedbackShowsEmailRateAndLikeWhenTheServerSaysYes() {
        // Only the exact value "Yes" turns on the email, rate and like buttons.
        server.put("loadFeedback", "{\"display\":\"Yes\"}");
        MainActivity main = signIn("HRB");
        tap(main, "goToFeedback");
        FeedbackActivity feedback = next(main);
        waitFor(() -> sent("loadFeedback"));
        settle(null);
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.ButtonEmailUs).getVisibility());
        click(feedback, R.id.ButtonEmailUs);
        Intent email = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        // The chooser wraps the mail intent in EXTRA_INTENT, and that intent carries one recipient
        // address.
        Intent mail = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        click(feedback, R.id.ButtonRateUs);
        assertEquals(PackageUtil.getPlayStoreUrl(app), shadowOf(feedback).getNextStartedActivity().getDataString());
        click(feedback, R.id.ButtonLikeUs);
        assertEquals(Intent.ACTION_VIEW, shadowOf(feedback).getNextStartedActivity().getAction());
    }

    @Test
    public void feedbackOffersOnlyRatingForAnyOtherDisplayValue() {
        // The lowercase "yes" does not match, so only rating is offered and the like label falls
        // back to feedback_likeOurApplication.
        server.put("loadFeedback", "{\"display\":\"yes\"}");
        MainActivity main = signIn("HRB");
        tap(main, "goToFeedback");
        FeedbackActivity feedback = next(main);
        waitFor(() -> feedback.findViewById(R.id.ButtonEmailUs).getVisibility() == View.GONE);
        assertEquals(View.GONE, feedback.findViewById(R.id.ButtonLikeUs).getVisibility());
        assertEquals(feedback.getString(R.string.feedback_likeOurApplication),
                ((TextView) feedback.findViewById(R.id.TextViewLikeUs)).getText().toString());
    }

    @Test
    public void fengShuiShowsItsExplanation() {
        MainActivity main = signIn("HRB");
        tap(main, "goToFengShui");
        Activity fengShui = next(main);
        String shown = ((TextView) fengShui.findViewById(R.id.textView_explanation)).getText().toString();
        // The text must not be empty and must contain no "<", so its markup was rendered rather
        // than shown raw.
        assertFalse(shown.isEmpty());
        assertFalse(shown.contains("<"));
    }

    @Test
    public void vipProgrammeSignUpListsSlotsAndRegisters() {
        // With hasMortgageRateAccess answering 0, the gated tap leads to SrxVipActivity. Slot V1
        // has 3 places and slot V2 has 0.
        server.put("hasMortgageRateAccess", "{\"result\":0}");
        server.put("loadTrainingSchedule", "{\"trainingInfo\":{\"title\":\"VIP Mortgage\",\"syllabus\":[\"Rates\",\"Fees\"],"
                + "\"schedules\":[[\"05-Jan-2027 09:00 AM\",\"\",\"\",\"3\",\"V1\",\"\",\"\"],[\"07-Jan-2027 09:00 AM\",\"\",\"\",\"0\",\"V2\",\"\",\"\"]]}}");
        server.put("registerTraining", "{\"Error\":\"Please top up first.\"}");
        MainActivity main = signIn("HRB");
        tap(main, "goToMortgageConnect");
        waitFor(() -> sent("hasMortgageRateAccess"));
        // The access check answers asynchronously, so the test waits for the request and lets the
        // app settle before reading the next activity.
        settle(null);
        SrxVipActivity vip = next(main);
        click(vip, R.id.btnSignUpNow);
        SignUpSrxVipProgramActivity signUp = next(vip);
        ListView slots = signUp.findViewById(R.id.listViewSchedule);
        waitFor(() -> slots.getAdapter() != null);
        ListView syllabus = signUp.findViewById(R.id.listViewSyllabus);
        assertTrue(visibleTexts(row(syllabus, 0)).contains("Rates"));
        assertTrue(visibleTexts(row(syllabus, 1)).contains("Fees"));
        View open = row(slots, 0);
        // 05-Jan-2027 is a Tuesday. The slot with 0 places is labelled "Full".
        assertEquals("Tuesday", ((TextView) open.findViewById(R.id.textViewDayofWeek)).getText().toString());
        assertEquals("Full", ((TextView) row(slots, 1).findViewById(R.id.textViewTrainingStatus)).getText().toString());
        open.findViewById(R.id.btnSignUpNow).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        // registerTraining answers with an "Error" field, and its text is shown as an alert after
        // the confirmation.
        assertEquals("Please top up first.", message(alertShown("Please top up first.")));
        assertTrue(server.requests().stream().anyMatch(r -> "V1".equals(r.params().get("trainingScheduleId"))));
    }

    @Test
    public void topUpWithAPackageListedAfterTheBestValueOneOpensThatPackagesPage() {
        // Adds two credit packages. The first is marked bestValue "1" and the second "0", with
        // 3000 credits for 80 that show as "3,000 credits  $80.00 SGD".
        server.put("loadSubscriptionPackages2", DASHBOARD.replace("\"buyListingCreditsInfo\":[]", "\"buyListingCreditsInfo\":["
                + "{\"credit\":\"1000\",\"amt\":30,\"bestValue\":\"1\",\"url\":\"http://pay.example/c1\"},"
                + "{\"credit\":\"3000\",\"amt\":80,\"bestValue\":\"0\",\"url\":\"http://pay.example/c3\"}]"));
        server.put("getUserAnalyticalStatistic", "{\"enquiriesCount\":0,\"listingViewsCount\":0}");
        MainActivity main = signIn("HRB");
        tap(main, "goToMyAccount");
        MyDashboardActivity dashboard = next(main);
        // Waiting for the credits value makes sure the dashboard has loaded before Top Up is
        // tapped.
        waitFor(() -> "1,500".equals(((TextView) dashboard.findViewById(R.id.MyCreditsValue)).getText().toString()));
        click(dashboard, R.id.textView_TopUp);
        Dialog dialog = ShadowDialog.getLatestDialog();
        withText(dialog.getWindow().getDecorView(), "3,000 credits  $80.00 SGD").performClick();
        click(dialog, R.id.textViewCreditSubmit);
        // Choosing the second package and submitting opens that package's own url.
        assertEquals("http://pay.example/c3", shadowOf(dashboard).getNextStartedActivity().getDataString());
    }
}
