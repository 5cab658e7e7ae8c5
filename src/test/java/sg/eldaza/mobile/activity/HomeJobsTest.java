/*
 * Robolectric tests that drive MainActivity through its dashboard and sign-in flow. Each test
 * launches the activity, taps handlers by name, then checks view visibility, dialogs, started
 * intents and the requests the fake server recorded. One test replaces the "login" reply before
 * launching, so that stub must be set before the app asks for it.
 */
package sg.eldaza.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import sg.eldaza.mobile.AppTestBase;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.LoginDialog;
import sg.eldaza.mobile.helper.LoginHelper;

/** The dashboard (staff rows for a staff user) and signing in. */
public class HomeJobsTest extends AppTestBase {

    @Test
    public void openingTheAppShowsTheDashboardAndANonStaffUserSeesNoStaffRows() {
        assertTrue(visibleTexts(signIn(null, "goToMortgageConnect").getWindow().getDecorView()).contains("Residential listings"));
        MainActivity main = launch();
        // Waits for the staff check for EMAIL to reach the server, then for the new-projects row
        // to hide, so the staff rows are asserted only after that reply has been applied.
        waitFor(() -> server.requests().stream().anyMatch(r -> "isStreetSineUser".equals(r.params().get("action")) && EMAIL.equals(r.params().get("uid"))));
        waitFor(() -> main.findViewById(R.id.viewGroup_newProjectsContainer).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.textView_staffOnly).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.viewGroup_switchServersContainer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.viewGroup_superAccountContainer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.viewGroup_logOutContainer).getVisibility());
        tap(main, "GoToMyOffice");
        ScrollView scroll = main.findViewById(R.id.main_scroll_view);
        View office = main.findViewById(R.id.textViewMyOffice);
        // The office label must lie fully inside the scroll window from scrollY to scrollY plus
        // height. For example, scrollY 800 and height 600 need top of at least 800 and bottom of
        // at most 1400. The failure message reports the top and scroll values.
        assertTrue(office.getTop() + " not in view at " + scroll.getScrollY(), office.getTop() >= scroll.getScrollY()
                && office.getBottom() <= scroll.getScrollY() + scroll.getHeight());
    }

    @Test
    public void aStaffUserWhoSignsInSeesTheStaffRows() {
        MainActivity main = staffSignedIn();
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewGroup_switchServersContainer).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewGroup_superAccountContainer).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewGroup_logOutContainer).getVisibility());
        assertEquals(EMAIL, ((TextView) main.findViewById(R.id.textView_logOutValue)).getText().toString());
    }

    @Test
    public void aGatedHandlerAsksToLogInAndTheServerSignsTheUserIn() {
        MainActivity main = launch();
        tap(main, "goToMortgageConnect");
        // A gated handler tapped while signed out must show the login dialog rather than open its
        // screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        logInThroughDialog(EMAIL, PASSWORD);
        waitFor(() -> EMAIL.equals(UserDao.getUserEmail(app)));
        // After a successful login the activity starts MainActivity again; getNextStartedActivity
        // returns started intents in order.
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(server.requests().stream().anyMatch(r -> "login".equals(r.params().get("action"))
                && EMAIL.equals(r.params().get("username"))));

        // Once signed in, the same kind of gated tap goes straight to the account screen.
        tap(main, "goToMyAccount");
        assertEquals(MyDashboardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingUpgradeOnTheUpgradeNoticeAfterSigningInStillOpensTheDashboard() {
        // The login reply carries an upgradeAvailable message, which makes the app show the
        // upgrade notice after signing in.
        server.put("login", "{\"user\":{\"id\":\"1001\",\"userid\":\"" + EMAIL + "\",\"upgradeAvailable\":\"A new version is out.\"}}");
        MainActivity main = launch();
        tap(main, "goToMortgageConnect");
        logInThroughDialog(EMAIL, PASSWORD);
        waitFor(() -> EMAIL.equals(UserDao.getUserEmail(app)));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version is out.", shadowOf(notice).getMessage().toString());
        click(notice, notice.getButton(AlertDialog.BUTTON_POSITIVE).getId());
        java.util.List<String> started = new java.util.ArrayList<>();
        // Drains every started intent. It records the class name, or the action when the intent
        // has no component, so both the MainActivity restart and the ACTION_VIEW from Upgrade can
        // be checked whatever their order.
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null;) {
            started.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
        assertTrue(started.toString(), started.contains(MainActivity.class.getName()));
        assertTrue(started.toString(), started.contains(Intent.ACTION_VIEW));
    }

    @Test
    public void aWrongPasswordShowsTheServersError() {
        MainActivity main = launch();
        tap(main, "goToMortgageConnect");
        logInThroughDialog(EMAIL, "wrong");
        // Waits up to 30000 for an alert with this exact message, since a different alert may
        // already be the latest one.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Invalid email or password.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 30000);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid email or password.", shadowOf(alert).getMessage().toString());
        // A failed login must leave the client still needing to sign in.
        assertTrue(LoginHelper.needToLoginClient(app));
    }
}
