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
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.LoginDialog;
import sg.eldaza.mobile.helper.LoginHelper;

/** Jobs H1-H2: the dashboard and signing in. */
public class HomeJobsTest extends AppTestBase {

    @Test
    public void openingTheAppShowsTheDashboardAndHidesStaffRows() {
        MainActivity main = launch();
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("Residential listings"));
        assertEquals(View.GONE, main.findViewById(R.id.textView_staffOnly).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.viewGroup_switchServersContainer).getVisibility());
        tap(main, "GoToMyOffice");
        ScrollView scroll = main.findViewById(R.id.main_scroll_view);
        View office = main.findViewById(R.id.textViewMyOffice);
        assertTrue(office.getTop() + " not in view at " + scroll.getScrollY(), office.getTop() >= scroll.getScrollY()
                && office.getBottom() <= scroll.getScrollY() + scroll.getHeight());
    }

    @Test
    public void aStoredSuperAccountShowsTheStaffRows() {
        PackageUtil.setSuperAccount(app, "7", "boss@example.com");
        MainActivity main = launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.textView_staffOnly).getVisibility());
        assertEquals("boss@example.com", ((TextView) main.findViewById(R.id.textView_superAccountValue)).getText().toString());
    }

    @Test
    public void aGatedHandlerAsksToLogInAndTheServerSignsTheUserIn() {
        MainActivity main = launch();
        tap(main, "goToMortgageConnect");
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        logInThroughDialog(EMAIL, PASSWORD);
        waitFor(() -> EMAIL.equals(UserDao.getUserEmail(app)));
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(server.requests().stream().anyMatch(r -> "login".equals(r.params().get("action"))
                && EMAIL.equals(r.params().get("username"))));

        tap(main, "goToMyAccount");
        assertEquals(MyDashboardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsTheServersError() {
        MainActivity main = launch();
        tap(main, "goToMortgageConnect");
        logInThroughDialog(EMAIL, "wrong");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid email or password.", shadowOf(alert).getMessage().toString());
        assertTrue(LoginHelper.needToLoginClient(app));
    }
}
