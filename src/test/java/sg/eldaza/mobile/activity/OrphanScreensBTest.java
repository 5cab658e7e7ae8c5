package sg.eldaza.mobile.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import sg.eldaza.mobile.AppTestBase;
import sg.eldaza.mobile.dao.UserDao;

public class OrphanScreensBTest extends AppTestBase {

    private void signIn() {
        MainActivity main = launch();
        tap(main, "goToFeedback");
        logInThroughDialog(EMAIL, PASSWORD);
        waitFor(() -> EMAIL.equals(UserDao.getUserEmail(app)));
        shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void smoke() {
        signIn();
        Class<?>[] all = {Mortgage_LatestRateActivity.class, Mortgage_BankerDetailActivity.class, MortgageConnectActivity.class,
                MediaActivity.class, rotateActivity.class, ListingNotesActivity.class, ListingsPhotoActivity.class,
                MyListingProjectListingsActivity.class, MyCircleListingsProjectListingsActivity.class,
                MyCircleTeamListingsProjectListingsActivity.class, MyExclusivesListActivity.class, MyClientFriendsInfoActivity.class,
                SearchListingsByKeywordActivity.class, SearchListingsByLocationActivity.class, SearchListingsRentListingsActivity.class,
                SearchListingsRentListingsByKeysActivity.class, SearchListingsSalesListingsActivity.class,
                SearchListingsSalesListingsByKeysActivity.class, SearchListingsSalesRentListingsActivity.class,
                SearchListingsSalesRentListingsByKeysActivity.class};
        for (Class<?> c : all) {
            try {
                @SuppressWarnings("unchecked")
                Activity a = Robolectric.buildActivity((Class<Activity>) c, new Intent(app, c)).setup().get();
                settle(null);
                System.out.println("SMOKE OK " + c.getSimpleName() + " " + visibleTexts(a.getWindow().getDecorView()));
            } catch (Throwable t) {
                System.out.println("SMOKE FAIL " + c.getSimpleName() + " " + t);
                StackTraceElement[] st = t.getStackTrace();
                for (int i = 0; i < Math.min(6, st.length); i++) System.out.println("   at " + st[i]);
                if (t.getCause() != null) System.out.println("   cause " + t.getCause());
            }
        }
        System.out.println("SMOKE REQ " + server.requests());
    }
}
