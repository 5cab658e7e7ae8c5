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

    private static final String UNITS = "{\"id\":\"u1\",\"floor\":\"02\",\"stack\":\"01\",\"availability\":\"A\",\"prices\":[]},"
            + "{\"id\":\"u2\",\"floor\":\"02\",\"stack\":\"02\",\"availability\":\"A\",\"prices\":[]},"
            + "{\"id\":\"u3\",\"floor\":\"03\",\"stack\":\"01\",\"availability\":\"R\",\"prices\":[]},"
            + "{\"id\":\"u4\",\"floor\":\"03\",\"stack\":\"02\",\"availability\":\"S\",\"prices\":[]},"
            + "{\"id\":\"u5\",\"floor\":\"04\",\"stack\":\"01\",\"availability\":\"S\",\"prices\":[]},"
            + "{\"id\":\"u6\",\"floor\":\"04\",\"stack\":\"02\",\"availability\":\"S\",\"prices\":[]}";

    @Test
    public void theSalesSummaryShowsTheUnitCountsByStatus() {
        server.put("login", "{\"user\":{\"id\":\"1001\",\"userid\":\"" + EMAIL + "\",\"agency\":\"12\"}}");
        server.put("loadBroadcastedMessagesByUser", "{\"dateLastLoad\":\"2026-12-01\",\"newProjectNotificationPOs\":[],"
                + "\"newProjectAnnouncementPOs\":[],\"broadcastableProjectPos\":[]}");
        server.put("loadNewProjectsByUser", "{\"newProjectPOs\":[{\"encryptedId\":\"P1\",\"projectName\":\"Marina Vista\",\"agency\":\"Acme Realty\",\"agencyId\":\"AG-12\"}]}");
        server.put("loadNewProjectsDetailsById", "{\"numUnattendedClients\":0,\"newProjectPO\":{\"encryptedId\":\"P1\",\"projectName\":\"Marina Vista\","
                + "\"userRole\":\"A\",\"canSendEmail\":\"No\",\"features\":[],\"roomTypes\":[],\"access\":[{\"key\":\"summaryView\",\"value\":\"2\"}]}}");
        server.put("loadNewProjectsById", "{\"numUnattendedClients\":0,\"newProjectPO\":{\"encryptedId\":\"P1\",\"projectName\":\"Marina Vista\",\"userRole\":\"A\","
                + "\"priceTypes\":[],\"epBlocks\":[{\"id\":\"b1\",\"name\":\"1\",\"units\":[" + UNITS + "]}]}}");
        PackageUtil.setSuperAccount(app, "7", "boss@example.com");
        NPMProjectSelectionActivity list = open(null, "goToNPM");
        ListView rows = list.findViewById(R.id.listView_result);
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, rows);
            if (visibleTexts(row).contains("Marina Vista")) {
                row.performClick();
            }
        }
        NPMProjectInformationActivity project = next(list);
        waitFor(() -> project.findViewById(R.id.textView_title) != null);

        touchUp(project.findViewById(R.id.imageview_menu));
        touchUp(project.getMenuView().findViewById(R.id.bouncingtab_summary));
        waitFor(() -> server.requests().stream().anyMatch(r -> "loadNewProjectsById".equals(r.params().get("action"))));
        settle(null);
        click(project, R.id.textView_tableOpt);
        settle(null);

        assertEquals("2", ((TextView) project.findViewById(R.id.textView_available)).getText().toString());
        assertEquals("1", ((TextView) project.findViewById(R.id.textView_reserved)).getText().toString());
        assertEquals("3", ((TextView) project.findViewById(R.id.textView_sold)).getText().toString());
        assertEquals("6", ((TextView) project.findViewById(R.id.textView_total)).getText().toString());
    }
}
