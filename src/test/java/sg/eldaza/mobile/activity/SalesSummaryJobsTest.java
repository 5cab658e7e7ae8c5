/*
 * Checks the new-project sales summary tab against canned project replies. The `summary` helper
 * stores login, project list, project details and unit replies on the stub server and marks a
 * super account. It then opens the project from the NPM list and switches to the summary tab
 * through the slide-out menu. The tests read the status counts and the chosen price type. One test
 * also reads a unit's stored price back from the local unit table.
 */
package sg.eldaza.mobile.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import sg.eldaza.mobile.AppTestBase;
import sg.eldaza.mobile.common.PackageUtil;

/** The new-project sales summary. */
public class SalesSummaryJobsTest extends AppTestBase {

    /**
     * There are six units on one block. Two are "A", one is "R" and three are "S", all with empty
     * price lists, which gives the status counts checked below.
     */
    private static final String UNITS = "{\"id\":\"u1\",\"floor\":\"02\",\"stack\":\"01\",\"availability\":\"A\",\"prices\":[]},"
            + "{\"id\":\"u2\",\"floor\":\"02\",\"stack\":\"02\",\"availability\":\"A\",\"prices\":[]},"
            + "{\"id\":\"u3\",\"floor\":\"03\",\"stack\":\"01\",\"availability\":\"R\",\"prices\":[]},"
            + "{\"id\":\"u4\",\"floor\":\"03\",\"stack\":\"02\",\"availability\":\"S\",\"prices\":[]},"
            + "{\"id\":\"u5\",\"floor\":\"04\",\"stack\":\"01\",\"availability\":\"S\",\"prices\":[]},"
            + "{\"id\":\"u6\",\"floor\":\"04\",\"stack\":\"02\",\"availability\":\"S\",\"prices\":[]}";

    /** The Marina Vista project's summary tab, on the given price types and units. */
    private NPMProjectInformationActivity summary(String priceTypes, String units) {
        // The login reply ties the signed-in user to agency "12". The project list and detail
        // replies below describe the single project the helper opens.
        server.put("login", "{\"user\":{\"id\":\"1001\",\"userid\":\"" + EMAIL + "\",\"agency\":\"12\"}}");
        server.put("loadBroadcastedMessagesByUser", "{\"dateLastLoad\":\"2026-12-01\",\"newProjectNotificationPOs\":[],"
                + "\"newProjectAnnouncementPOs\":[],\"broadcastableProjectPos\":[]}");
        server.put("loadNewProjectsByUser", "{\"newProjectPOs\":[{\"encryptedId\":\"P1\",\"projectName\":\"Marina Vista\",\"agency\":\"Acme Realty\",\"agencyId\":\"AG-12\"}]}");
        // The details reply grants the `summaryView` access key value "2". The unit reply embeds
        // the given price types and units, so each test picks its own data.
        server.put("loadNewProjectsDetailsById", "{\"numUnattendedClients\":0,\"newProjectPO\":{\"encryptedId\":\"P1\",\"projectName\":\"Marina Vista\","
                + "\"userRole\":\"A\",\"canSendEmail\":\"No\",\"features\":[],\"roomTypes\":[],\"access\":[{\"key\":\"summaryView\",\"value\":\"2\"}]}}");
        server.put("loadNewProjectsById", "{\"numUnattendedClients\":0,\"newProjectPO\":{\"encryptedId\":\"P1\",\"projectName\":\"Marina Vista\",\"userRole\":\"A\","
                + "\"priceTypes\":[" + priceTypes + "],\"epBlocks\":[{\"id\":\"b1\",\"name\":\"1\",\"units\":[" + units + "]}]}}");
        // Marks the app as signed in under a super account with id "7" before the list is opened.
        PackageUtil.setSuperAccount(app, "7", "boss@example.com");
        NPMProjectSelectionActivity list = open(null, "goToNPM");
        ListView rows = list.findViewById(R.id.listView_result);
        ListAdapter adapter = rows.getAdapter();
        // Each row is built from the adapter, and any row whose texts include the project name is
        // clicked. A reply with that name on one row opens exactly that project.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, rows);
            if (visibleTexts(row).contains("Marina Vista")) {
                row.performClick();
            }
        }
        NPMProjectInformationActivity project = next(list);
        // The title view appears once the project screen has inflated its layout, which the menu
        // touches below need.
        waitFor(() -> project.findViewById(R.id.textView_title) != null);

        // The menu icon and then the summary tab take touch-up events, not clicks. The summary
        // tab's load is awaited by its `loadNewProjectsById` request.
        touchUp(project.findViewById(R.id.imageview_menu));
        touchUp(project.getMenuView().findViewById(R.id.bouncingtab_summary));
        waitFor(() -> server.requests().stream().anyMatch(r -> "loadNewProjectsById".equals(r.params().get("action"))));
        settle(null);
        return project;
    }

    @Test
    public void theSalesSummaryShowsTheUnitCountsByStatus() {
        NPMProjectInformationActivity project = summary("", UNITS);
        // The table option shows the status counts. With the `UNITS` data that is 2 available, 1
        // reserved and 3 sold, and the total is all 6 units.
        click(project, R.id.textView_tableOpt);
        settle(null);

        assertEquals("2", ((TextView) project.findViewById(R.id.textView_available)).getText().toString());
        assertEquals("1", ((TextView) project.findViewById(R.id.textView_reserved)).getText().toString());
        assertEquals("3", ((TextView) project.findViewById(R.id.textView_sold)).getText().toString());
        assertEquals("6", ((TextView) project.findViewById(R.id.textView_total)).getText().toString());
    }

    @Test
    public void theUnitsAreSavedAtTheDefaultPriceTypeWhenItIsNotTheFirst() {
        // The first price type has `defaultDisplayInd` "0" and the second "1". So "Launch price"
        // must be the one shown, and the unit's stored price must be its 900000 rather than the
        // first type's 1000000.
        NPMProjectInformationActivity project = summary("{\"id\":\"1\",\"priceType\":\"List price\",\"defaultDisplayInd\":\"0\"},"
                + "{\"id\":\"2\",\"priceType\":\"Launch price\",\"defaultDisplayInd\":\"1\"}",
                "{\"id\":\"u1\",\"floor\":\"02\",\"stack\":\"01\",\"availability\":\"A\",\"prices\":[{\"priceTypeId\":\"1\",\"priceType\":\"List price\","
                + "\"price\":\"1000000\",\"priceUpdDte\":\"01-12-26 10:00:00\"},{\"priceTypeId\":\"2\",\"priceType\":\"Launch price\",\"price\":\"900000\","
                + "\"priceUpdDte\":\"01-12-26 10:00:00\"}]}");
        assertEquals("Launch price", ((TextView) project.findViewById(R.id.textView_priceTypeName)).getText().toString());
        // The unit table is opened directly to read what the summary load saved, and is closed
        // after the read.
        sg.eldaza.mobile.dao.ElevationPlanUnitDao units = new sg.eldaza.mobile.dao.ElevationPlanUnitDao(app);
        units.open();
        String price = units.getUnitById("u1").getPrice();
        units.close();
        assertEquals("900000", price);
    }
}
