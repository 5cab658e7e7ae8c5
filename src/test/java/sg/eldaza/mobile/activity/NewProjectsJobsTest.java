/*
 * Drives the new-project screens through a scripted fake server and checks both what they show and
 * what they ask the server for. Each test first registers canned replies on the shared `server`,
 * keyed by the request's action name, and only then opens the screen that sends those requests;
 * afterwards it searches `server.requests()` to check the parameters that went out. Helpers build
 * on one another: `projectList` signs in and opens the project list, `project` taps a row to reach
 * the project information screen, `openTab` drives its side menu, and `elevationPlan` and
 * `openUnit` go deeper into the unit plan. Several tests register a second reply under an action
 * already used and expect the later request to get it, so the order of `put` calls relative to
 * taps matters.
 */
package sg.eldaza.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;

import sg.eldaza.mobile.AppTestBase;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.dao.UserDao;

/** New-project marketing, project photos, model picker, FAQ and fees. */
public class NewProjectsJobsTest extends AppTestBase {

    /**
     * Hillside comes first in the reply, but its agency id is not the one tied to the login's
     * agency "12". The list test expects Marina Vista above it, so the screen must reorder rather
     * than keep the reply's order.
     */
    private static final String PROJECTS = "{\"newProjectPOs\":["
            + "{\"encryptedId\":\"P2\",\"projectName\":\"Hillside Residences\",\"agency\":\"Other Realty\",\"agencyId\":\"AG-99\",\"address\":\"9 Hill St\"},"
            + "{\"encryptedId\":\"P1\",\"projectName\":\"Marina Vista\",\"agency\":\"Acme Realty\",\"agencyId\":\"AG-12\",\"address\":\"1 Marina Rd\"}]}";

    /** The staff dashboard, signed in as an agent of agency 12, with the project list answered. */
    private NPMProjectSelectionActivity projectList() {
        // Uses the default two-project reply; callers that need an empty or altered list use the
        // overload.
        return projectList(PROJECTS);
    }

    /**
     * All three replies are registered before `open`, because opening the dashboard action is what
     * fires these requests. A reply put afterwards would miss them.
     */
    private NPMProjectSelectionActivity projectList(String projects) {
        server.put("login", "{\"user\":{\"id\":\"1001\",\"userid\":\"" + EMAIL + "\",\"agency\":\"12\"}}");
        // The broadcast reply carries only empty lists, so no notification or announcement pops up
        // over the project list.
        server.put("loadBroadcastedMessagesByUser", "{\"dateLastLoad\":\"2026-12-01\",\"newProjectNotificationPOs\":[],"
                + "\"newProjectAnnouncementPOs\":[],\"broadcastableProjectPos\":[]}");
        server.put("loadNewProjectsByUser", projects);
        // Set before the screen is opened, so the activity started next can read it.
        PackageUtil.setSuperAccount(app, "7", "boss@example.com");
        // Taps the dashboard action for new projects, and the started activity comes back as the
        // selection screen.
        return open(null, "goToNPM");
    }

    @Test
    public void listsProjectsByAgencyOwnFirstAndSearches() {
        NPMProjectSelectionActivity list = projectList();
        ListView rows = list.findViewById(R.id.listView_result);
        List<String> shown = rows(rows);
        // `rows` gathers the visible texts of every row. Agency, name and address of both projects
        // must each appear.
        assertTrue(shown.containsAll(List.of("Acme Realty", "Marina Vista", "1 Marina Rd", "Other Realty", "Hillside Residences")));
        assertTrue(shown.indexOf("Marina Vista") < shown.indexOf("Hillside Residences"));
        // The list holds the two projects only, with no extra catch-all entry added.
        assertTrue(!shown.contains("Any to Any"));
        // The count label reports the full number, 2, when no search text is entered.
        assertEquals("Displaying 2 new projects", ((TextView) list.findViewById(R.id.npm_display_proj_count)).getText().toString());

        // The search text is lowercase and still matches "Hillside", so the filter ignores case.
        // The label then switches to its "Search results" wording with the filtered count, 1.
        type(list, R.id.npm_searchBox, "hill");
        shown = rows(rows);
        assertTrue(shown.contains("Hillside Residences"));
        assertTrue(!shown.contains("Marina Vista"));
        assertEquals("Search results: 1 new projects", ((TextView) list.findViewById(R.id.npm_display_proj_count)).getText().toString());
    }

    /**
     * Details reply for P1. `numUnattendedClients` feeds the menu badge, and `canSendEmail` "Yes"
     * is what the details view's e-mail entry is checked against. With `showroomMgmt` "Yes" and
     * these access pairs, the menu test expects client management and status view shown but the
     * summary tab gone; summaryView is the only pair set to "0".
     */
    private static final String PROJECT = "{\"numUnattendedClients\":3,\"newProjectPO\":{\"encryptedId\":\"P1\",\"projectName\":\"Marina Vista\","
            + "\"tagline\":\"Live by the bay\",\"developer\":\"Bay Developers\",\"totalUnits\":\"120\",\"canSendEmail\":\"Yes\",\"showroomMgmt\":\"Yes\","
            + "\"features\":[{\"feature\":\"Infinity pool\"}],\"roomTypes\":[{\"bedrooms\":\"2\",\"bedroomMinSize\":\"700\",\"bedroomMaxSize\":\"850\",\"bedroomNumberOfUnits\":\"40\"}],"
            + "\"access\":[{\"key\":\"projectDetails\",\"value\":\"2\"},{\"key\":\"elevationPlan\",\"value\":\"2\"},{\"key\":\"clientMan\",\"value\":\"1\"},"
            + "{\"key\":\"dutyRoster\",\"value\":\"2\"},{\"key\":\"statusView\",\"value\":\"2\"},{\"key\":\"summaryView\",\"value\":\"0\"}]}}";

    /** The new projects list, then a tap on the Marina Vista row. */
    private NPMProjectInformationActivity project() {
        // Uses the standard details reply; tests that need altered details pass their own JSON to
        // the overload.
        return project(PROJECT);
    }

    /**
     * The details reply has to be in place before the row tap, since the tap triggers
     * `loadNewProjectsDetailsById`.
     */
    private NPMProjectInformationActivity project(String reply) {
        server.put("loadNewProjectsDetailsById", reply);
        NPMProjectSelectionActivity list = projectList();
        ListView rows = list.findViewById(R.id.listView_result);
        ListAdapter adapter = rows.getAdapter();
        // Each row is built fresh with a null convert view, and only a row showing "Marina Vista"
        // is clicked. This relies on the click handling being attached to the row view itself, not
        // to the ListView's item listener.
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, rows);
            if (visibleTexts(row).contains("Marina Vista")) {
                row.performClick();
            }
        }
        // `next` returns the activity started by the tap. The wait follows because the details
        // fill in after the reply arrives.
        NPMProjectInformationActivity project = next(list);
        waitFor(() -> project.findViewById(R.id.textView_title) != null);
        return project;
    }

    @Test
    public void opensTheProjectsDetailsWithTheMenuItsAccessAllowsAndItsPhotoGallery() throws Exception {
        // Real PNG bytes from the app's resources, so the gallery gets an image it can decode
        // rather than arbitrary data.
        byte[] png = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/drawable/launcher_icon_small.png"));
        // Port 0 lets the system pick a free port, and the real port is read back when building
        // the base URL.
        com.sun.net.httpserver.HttpServer photos = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same image, so both photo URLs resolve.
        photos.createContext("/", exchange -> {
            // The declared length equals the byte count, so the response is sent with a fixed
            // length rather than chunked.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        photos.start();
        try {
            String base = "http://127.0.0.1:" + photos.getAddress().getPort();
            // Inserts a `photos` array just before the `features` key, which keeps the rest of the
            // standard reply unchanged and the JSON valid.
            NPMProjectInformationActivity project = project(PROJECT.replace("\"features\"",
                    "\"photos\":[{\"url\":\"" + base + "/p1.png\"},{\"url\":\"" + base + "/p2.png\"}],\"features\""));
            // The row's `encryptedId`, P1, is what the details request sends as `newProjectId`.
            assertTrue(server.requests().stream().anyMatch(r -> "loadNewProjectsDetailsById".equals(r.params().get("action"))
                    && "P1".equals(r.params().get("newProjectId"))));
            List<String> texts = visibleTexts(project.findViewById(R.id.fragment_content));
            // "700 - 850" comes from the room type's minimum and maximum sizes, and "40" from its
            // unit count. The list's own text is the message on failure, so a missing entry is
            // easy to spot.
            assertTrue(texts.toString(), texts.containsAll(List.of("Marina Vista", "Project Details", "Live by the bay", "Infinity pool", "700 - 850", "40", "E-mail clients")));
            // The badge shows the reply's `numUnattendedClients` of 3.
            assertEquals("3", ((TextView) project.findViewById(R.id.textView_menuUnattendedCount)).getText().toString());
            android.view.View menu = project.getMenuView();
            assertEquals(android.view.View.VISIBLE, menu.findViewById(R.id.bouncingtab_clientMgt).getVisibility());
            assertEquals(android.view.View.VISIBLE, menu.findViewById(R.id.bouncingtab_statusView).getVisibility());
            // Only summaryView, the pair set to "0", leaves its tab hidden.
            assertEquals(android.view.View.GONE, menu.findViewById(R.id.bouncingtab_summary).getVisibility());

            // once both photos are in, the slideshow's photo opens the gallery of them
            waitFor(((android.widget.ImageView) project.findViewById(R.id.imageview_splash))::hasOnClickListeners);
            // After the click listener exists, tapping the splash image opens the photo gallery
            // overlay.
            click(project, R.id.imageview_splash);
            sg.eldaza.mobile.component.PhotoGalleryRelativeLayout gallery = project.findViewById(R.id.relativeLayout_photoGallery);
            assertTrue(gallery.isShown());
            // The pager inside the gallery has one page for each of the two photo URLs in the
            // reply.
            assertEquals(2, ((android.support.v4.view.ViewPager) gallery.getChildAt(0)).getAdapter().getCount());
            // The back label closes the gallery. The details text is then checked again to show
            // the content underneath was kept.
            touchUp(gallery.findViewById(R.id.textView_galleryBack));
            assertTrue(!gallery.isShown());
            assertTrue(visibleTexts(project.findViewById(R.id.fragment_content)).contains("Live by the bay"));
        } finally {
            // Stopping with no delay in `finally` frees the port and server threads even when an
            // assertion fails.
            photos.stop(0);
        }
    }

    /** Opens the side menu and taps one of its tabs. */
    private static void openTab(NPMProjectInformationActivity project, int tab) {
        // The menu button toggles the menu, so it is only tapped while the menu is closed. Tapping
        // an open menu would close it and the tab tap would miss.
        if (!project.isMenuShowing()) {
            touchUp(project.findViewById(R.id.imageview_menu));
        }
        touchUp(project.getMenuView().findViewById(tab));
        // Lets the tab's screen and any request it starts settle before the caller inspects views.
        settle(null);
    }

    @Test
    public void theProjectTeamListsMembersWithTheirRolesAndNumbers() {
        // The second member has no `roleDesc`, only a group leader description and name. The row
        // is expected to show them joined as "Leader : name" in place of a role.
        server.put("getAllCoreTeam", "{\"allDutyMembers\":[{\"id\":\"m1\",\"name\":\"Alice Tan\",\"mobile\":\"91234567\",\"role\":\"L\","
                + "\"roleDesc\":\"Team leader\",\"onDutyToday\":true},{\"id\":\"m2\",\"name\":\"Bob Lim\",\"mobile\":\"98765432\",\"role\":\"C\","
                + "\"groupLeaderDesc\":\"Leader\",\"groupLeaderName\":\"Alice Tan\",\"onDutyToday\":false}]}");
        NPMProjectInformationActivity project = project();
        openTab(project, R.id.bouncingtab_projectTeam);
        // The team list is filled only after the `getAllCoreTeam` reply arrives, so the test waits
        // for an adapter before reading rows.
        waitFor(() -> ((ListView) project.findViewById(R.id.listView_names)).getAdapter() != null);
        ListView names = project.findViewById(R.id.listView_names);
        List<String> first = visibleTexts(names.getAdapter().getView(0, null, names));
        List<String> second = visibleTexts(names.getAdapter().getView(1, null, names));
        // Row numbers are 1-based positions, so the first member shows "1" and the second "2".
        assertTrue(first.toString(), first.containsAll(List.of("1", "Alice Tan", "Team leader", "91234567")));
        assertTrue(second.toString(), second.containsAll(List.of("2", "Bob Lim", "Leader : Alice Tan", "98765432")));
        // The team request is scoped to the open project's id, P1.
        assertTrue(server.requests().stream().anyMatch(r -> "getAllCoreTeam".equals(r.params().get("action")) && "P1".equals(r.params().get("newProjectId"))));
    }

    @Test
    public void theDutyRosterShowsAMembersDutyDaysForTheMonth() {
        // Member m1 is on duty on the first two days. The third day lists only m9, who is not in
        // the member list. Selecting m1 is expected to total 2, so only days whose duty members
        // include the selected id are counted.
        server.put("getFullRoster", "{\"allDutyMembers\":[{\"id\":\"m1\",\"name\":\"Alice Tan\",\"ceaRegNo\":\"R001\"}],\"dutyDays\":["
                + "{\"date\":\"3 (Wed)\",\"month\":\"December\",\"year\":\"2025\",\"peak\":\"Yes\",\"dutyMembers\":[{\"id\":\"m1\",\"duty\":\"Yes\",\"attendance\":\"Yes\"}]},"
                + "{\"date\":\"10 (Wed)\",\"month\":\"December\",\"year\":\"2025\",\"dutyMembers\":[{\"id\":\"m1\",\"duty\":\"Yes\"}]},"
                + "{\"date\":\"11 (Thu)\",\"month\":\"December\",\"year\":\"2025\",\"dutyMembers\":[{\"id\":\"m9\",\"duty\":\"Yes\"}]}]}");
        NPMProjectInformationActivity project = project();
        openTab(project, R.id.bouncingtab_dutyRoster);
        waitFor(() -> ((ListView) project.findViewById(R.id.listView_names)).getAdapter() != null);
        ListView names = project.findViewById(R.id.listView_names);
        android.view.View row = names.getAdapter().getView(0, null, names);
        // Each row is a single text made of position, tab, name and the registration number in
        // brackets.
        assertEquals(List.of("1\t Alice Tan(R001)"), visibleTexts(row));
        // Unlike the project rows, roster rows are selected through the ListView's item click. The
        // month label is built from the days' month and year fields.
        names.performItemClick(row, 0, 0);
        assertEquals("Alice Tan", ((TextView) project.findViewById(R.id.textView_selectedAgentName)).getText().toString());
        assertEquals("December 2025", ((TextView) project.findViewById(R.id.textView_month)).getText().toString());
        assertEquals("2", ((TextView) project.findViewById(R.id.textView_totalDutyDays)).getText().toString());
    }

    @Test
    public void aMemberOfARosterWithoutDutyDaysCanBeTapped() {
        // A roster whose `dutyDays` array is empty, to check that selecting a member with no days
        // still works.
        server.put("getFullRoster", "{\"allDutyMembers\":[{\"id\":\"m1\",\"name\":\"Alice Tan\",\"ceaRegNo\":\"R001\"}],\"dutyDays\":[]}");
        NPMProjectInformationActivity project = project();
        openTab(project, R.id.bouncingtab_dutyRoster);
        waitFor(() -> ((ListView) project.findViewById(R.id.listView_names)).getAdapter() != null);
        ListView names = project.findViewById(R.id.listView_names);
        // The only check is that the tap completes and the list stays on screen, with no error
        // raised on an empty day list.
        names.performItemClick(names.getAdapter().getView(0, null, names), 0, 0);
        assertTrue(names.isShown());
    }

    /**
     * Zoe comes first in the reply and Adam second. Adam's appointment has an empty status with
     * status name "Pending", while Zoe's has status "F", "Follow-Up". The status view test expects
     * only Adam among pending and unattended clients.
     */
    private static final String CLIENTS = "{\"clients\":["
            + "{\"id\":\"c1\",\"name\":\"Zoe Ng\",\"mobile\":\"81110000\",\"email\":\"zoe@example.com\",\"servedBy\":\"Alice Tan\","
            + "\"appointments\":[{\"id\":\"a1\",\"status\":\"F\",\"statusName\":\"Follow-Up\",\"dateAppointment\":\"2026-12-20 10:00\",\"typeName\":\"Invite\"}]},"
            + "{\"id\":\"c2\",\"name\":\"Adam Koh\",\"mobile\":\"82220000\",\"email\":\"adam@example.com\","
            + "\"appointments\":[{\"id\":\"a2\",\"status\":\"\",\"statusName\":\"Pending\",\"dateAppointment\":\"2026-12-18 15:00\",\"typeName\":\"Walk-In\"}]}]}";

    @Test
    public void clientManagementListsAndSearchesClientsAndTheStatusViewShowsWhoWaits() {
        server.put("loadClients", CLIENTS);
        // One member is on duty today and one is not. The status view's on-duty list is expected
        // to hold only the first.
        server.put("getAllCoreTeam", "{\"allDutyMembers\":[{\"id\":\"m1\",\"name\":\"Alice Tan\",\"mobile\":\"91234567\",\"onDutyToday\":true},"
                + "{\"id\":\"m2\",\"name\":\"Bob Lim\",\"mobile\":\"98765432\",\"onDutyToday\":false}]}");
        NPMProjectInformationActivity project = project();
        openTab(project, R.id.bouncingtab_clientMgt);
        // The list view can exist before the reply fills it, so the wait also requires both
        // clients to be loaded.
        waitFor(() -> project.findViewById(R.id.listView_clients) != null
                && ((ListView) project.findViewById(R.id.listView_clients)).getAdapter().getCount() == 2);
        ListView clients = project.findViewById(R.id.listView_clients);
        // Adam shows first even though the reply lists him second, so clients are sorted by name.
        // A row's first four texts are name, mobile, email and status name.
        assertEquals(List.of("Adam Koh", "82220000", "adam@example.com", "Pending"), visibleTexts(clients.getAdapter().getView(0, null, clients)).subList(0, 4));
        assertEquals("Zoe Ng", visibleTexts(clients.getAdapter().getView(1, null, clients)).get(0));
        // Lowercase "zoe" leaves one row, and index 3 of its texts is the appointment's status
        // name.
        type(project, R.id.editText_search, "zoe");
        clients = project.findViewById(R.id.listView_clients);
        assertEquals(1, clients.getAdapter().getCount());
        assertEquals("Follow-Up", visibleTexts(clients.getAdapter().getView(0, null, clients)).get(3));

        // The status view tab is reached from the same open menu state as client management.
        openTab(project, R.id.bouncingtab_statusView);
        waitFor(() -> project.findViewById(R.id.listView_queueAgents) != null
                && ((ListView) project.findViewById(R.id.listView_queueAgents)).getAdapter() != null);
        List<String> pending = visibleTexts(project.findViewById(R.id.linearlayout_pendingAppts));
        // The pending panel shows the waiting client's name, appointment time and appointment
        // type, and nothing else.
        assertEquals(List.of("Adam Koh", "2026-12-18 15:00", "Walk-In"), pending);
        ListView unattended = project.findViewById(R.id.listView_unattendedClients);
        assertEquals(1, unattended.getAdapter().getCount());
        assertEquals("Adam Koh", visibleTexts(unattended.getAdapter().getView(0, null, unattended)).get(0));
        ListView onDuty = project.findViewById(R.id.listView_queueAgents);
        assertEquals(1, onDuty.getAdapter().getCount());
        assertEquals("Alice Tan", visibleTexts(onDuty.getAdapter().getView(0, null, onDuty)).get(0));
    }

    @Test
    public void aClientsLongerMobileCannotBeClearedInTheClientInfo() {
        // Zoe's mobile gets two extra leading digits, and her appointment an empty
        // `availableStates`. This is the client whose info is then edited.
        server.put("loadClients", CLIENTS.replace("81110000", "6581110000").replace("\"Invite\"", "\"Invite\",\"availableStates\":[]"));
        NPMProjectInformationActivity project = project();
        openTab(project, R.id.bouncingtab_clientMgt);
        waitFor(() -> project.findViewById(R.id.listView_clients) != null
                && ((ListView) project.findViewById(R.id.listView_clients)).getAdapter().getCount() == 2);
        ListView clients = project.findViewById(R.id.listView_clients);
        // Position 1 is Zoe, because the list is sorted by name.
        clients.performItemClick(clients.getAdapter().getView(1, null, clients), 1, 0);
        touchUp(project.findViewById(R.id.textView_updateClientInfo));
        // Clearing the mobile and pressing update must raise the "mobile not entered" alert rather
        // than send the change.
        type(project, R.id.editText_mobile, "");
        touchUp(project.findViewById(R.id.textView_update));
        assertEquals(project.getString(R.string.npm_clientManagement_addClientMobileNotEntered), alertMessage());
    }

    @Test
    public void theStatusViewSearchFiltersPeopleWithoutAnEmail() {
        // Cara has no email field, and neither does Alice in the team reply. The search must still
        // match on name for records that lack an email.
        server.put("loadClients", "{\"clients\":[{\"id\":\"c2\",\"name\":\"Adam Koh\",\"mobile\":\"82220000\",\"email\":\"adam@example.com\"},"
                + "{\"id\":\"c3\",\"name\":\"Cara Lim\",\"mobile\":\"83330000\"}]}");
        server.put("getAllCoreTeam", "{\"allDutyMembers\":[{\"id\":\"m1\",\"name\":\"Alice Tan\",\"mobile\":\"91234567\",\"onDutyToday\":true},"
                + "{\"id\":\"m3\",\"name\":\"Ben Koh\",\"mobile\":\"93334444\",\"email\":\"ben@example.com\",\"onDutyToday\":true}]}");
        NPMProjectInformationActivity project = project();
        openTab(project, R.id.bouncingtab_statusView);
        waitFor(() -> project.findViewById(R.id.listView_queueAgents) != null
                && ((ListView) project.findViewById(R.id.listView_queueAgents)).getAdapter() != null
                && ((ListView) project.findViewById(R.id.listView_unattendedClients)).getAdapter() != null);
        ListView unattended = project.findViewById(R.id.listView_unattendedClients);
        ListView onDuty = project.findViewById(R.id.listView_queueAgents);
        // "koh" matches one client and one on-duty member. Filtering may land after typing, so the
        // counts are awaited rather than read at once.
        type(project, R.id.editText_search, "koh");
        waitFor(() -> unattended.getAdapter().getCount() == 1 && onDuty.getAdapter().getCount() == 1);
        assertEquals("Adam Koh", visibleTexts(unattended.getAdapter().getView(0, null, unattended)).get(0));
        assertEquals("Ben Koh", visibleTexts(onDuty.getAdapter().getView(0, null, onDuty)).get(0));
    }

    @Test
    public void anAgencyWithoutProjectsIsToldWhomToContact() {
        // An empty project array makes the screen show the contact message in an alert instead of
        // filling the list.
        NPMProjectSelectionActivity list = projectList("{\"newProjectPOs\":[]}");
        String message = "Contact client service at 55501234 to have your Project listed";
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.AlertDialog
                && message.equals(shadowOf((android.app.AlertDialog) d).getMessage().toString())));
        // No adapter is set at all when there are no projects.
        assertEquals(null, ((ListView) list.findViewById(R.id.listView_result)).getAdapter());
    }

    @Test
    public void aProjectWithoutShowroomManagementHidesTheShowroomTabs() {
        // Removing the key together with its trailing comma keeps the JSON valid. Without
        // `showroomMgmt`, the three showroom tabs are hidden even though the access pairs still
        // allow them, while the elevation plan stays.
        NPMProjectInformationActivity project = project(PROJECT.replace("\"showroomMgmt\":\"Yes\",", ""));
        android.view.View menu = project.getMenuView();
        assertEquals(android.view.View.VISIBLE, menu.findViewById(R.id.bouncingtab_elevationPlan).getVisibility());
        assertEquals(android.view.View.GONE, menu.findViewById(R.id.bouncingtab_clientMgt).getVisibility());
        assertEquals(android.view.View.GONE, menu.findViewById(R.id.bouncingtab_dutyRoster).getVisibility());
        assertEquals(android.view.View.GONE, menu.findViewById(R.id.bouncingtab_statusView).getVisibility());
    }

    @Test
    public void theModelPickerListsTheSubtypesModelsAndReturnsTheChecked() {
        // Only CONDO and APT are requested. The test expects exactly two boxes, so CONDO's other
        // two names are not listed, and D'LEEDON, which appears under both types, gets a single
        // box.
        server.put("loadModels", "{\"Success\":{\"CONDO\":[\"D'LEEDON\",\"EXECUTIVE CONDOMINIUM\",\"N.A\"],\"APT\":[\"D'LEEDON\",\"THE SAIL\"],\"HDB\":[\"5-ROOM\"]}}");
        // The model screen needs a stored login before it requests models.
        signIn();
        // as AdvancedSearchActivity.goToModelType sends it
        android.content.Intent intent = new android.content.Intent(app, ModelActivity.class)
                .putExtra("cdResearchSubTypes", "CONDO,APT").putExtra("selected", "D'LEEDON,");
        // `setup` runs the activity through create, start and resume, and `settle` lets the model
        // request run.
        ModelActivity models = settle(org.robolectric.Robolectric.buildActivity(ModelActivity.class, intent).setup().get());
        // Boxes are added once the reply arrives, so the wait is on the layout's child count.
        waitFor(() -> ((android.view.ViewGroup) models.findViewById(R.id.modelLayout)).getChildCount() == 2);
        android.view.ViewGroup boxes = models.findViewById(R.id.modelLayout);
        java.util.Map<String, android.widget.CheckBox> byName = new java.util.HashMap<>();
        for (int i = 0; i < boxes.getChildCount(); i++) {
            android.widget.CheckBox box = (android.widget.CheckBox) boxes.getChildAt(i);
            byName.put(box.getText().toString(), box);
        }
        assertEquals(java.util.Set.of("D'LEEDON", "THE SAIL"), byName.keySet());
        assertTrue(byName.get("D'LEEDON").isChecked());
        // Checking THE SAIL and unchecking the preselected box leaves THE SAIL as the only checked
        // name.
        byName.get("THE SAIL").setChecked(true);
        byName.get("D'LEEDON").setChecked(false);
        click(models, "Done");
        android.content.Intent result = shadowOf(models).getResultIntent();
        // The result keeps the input's format, checked names each followed by a comma. `value`
        // carries "1" with one box checked.
        assertEquals("THE SAIL,", result.getStringExtra("key"));
        assertEquals("1", result.getStringExtra("value"));
    }

    private void signIn() {
        // Signs in through the dashboard's mortgage action, which leaves a stored login for
        // screens opened directly afterwards.
        signIn(null, "goToMortgageConnect");
    }

    @Test
    public void projectPhotosAreAskedForTheProjectAndNoneFoundIsSaid() {
        // An empty `result` array is what should produce the "No Photos Found." alert.
        server.put("loadProjectPhotos", "{\"result\":[]}");
        signIn();
        sg.eldaza.mobile.domain.ProjectPO projectPO = new sg.eldaza.mobile.domain.ProjectPO();
        // The project's id becomes the request's `projectId` parameter, and its name becomes the
        // screen title.
        projectPO.setId("77");
        projectPO.setName("Palm Court");
        // as SearchTransactionsResultProjectAdapter sends it
        android.content.Intent intent = new android.content.Intent(app, ProjectPhotoActivity.class).putExtra("ProjectPO", projectPO);
        ProjectPhotoActivity photos = settle(org.robolectric.Robolectric.buildActivity(ProjectPhotoActivity.class, intent).setup().get());
        assertEquals("Palm Court", ((TextView) photos.findViewById(R.id.TextViewTitle)).getText().toString());
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.AlertDialog
                && "No Photos Found.".equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()))));
        // Besides the project id, the request always asks to include street view.
        assertTrue(server.requests().stream().anyMatch(r -> "loadProjectPhotos".equals(r.params().get("action"))
                && "77".equals(r.params().get("projectId")) && "Yes".equals(r.params().get("includeStreetView"))));
    }

    /**
     * A plan with one block holding one unit on floor 02, stack 01, available, with a single price
     * type flagged as default. The `appt` client c1 is the id sent when interest is shown, and
     * `numInterested` "2" is shown as "(2)" in the list view.
     */
    private static final String PLAN = "{\"numUnattendedClients\":0,\"appt\":{\"id\":\"a1\",\"client\":{\"id\":\"c1\",\"name\":\"Zoe Ng\"}},"
            + "\"newProjectPO\":{\"encryptedId\":\"P1\",\"projectName\":\"Marina Vista\",\"baseCurrency\":\"SGD\",\"latestPhotoPriceUpdDate\":\"2026-11-01\","
            + "\"access\":[{\"key\":\"elevationPlan\",\"value\":\"2\"}],\"priceTypes\":[{\"id\":\"1\",\"priceType\":\"List price\",\"defaultDisplayInd\":\"1\"}],"
            + "\"epBlocks\":[{\"id\":\"b1\",\"name\":\"Blk 1\",\"units\":[{\"id\":\"u1\",\"floor\":\"02\",\"stack\":\"01\",\"size\":\"700\","
            + "\"availability\":\"A\",\"priceUpd\":\"01-12-26 10:00:00\",\"specialSymbols\":[],\"numInterested\":\"2\",\"block\":\"Blk 1\",\"unitType\":\"A1\",\"roomType\":\"2BR\","
            + "\"prices\":[{\"priceTypeId\":\"1\",\"priceType\":\"List price\",\"price\":\"1000000\",\"priceUpdDte\":\"01-12-26 10:00:00\"}]}]}]}}";

    /** The Marina Vista project, then the side menu's elevation plan tab. */
    private NPMProjectInformationActivity elevationPlan() {
        // The plan uses a separate action from the details reply, and both replies are answered
        // during this flow.
        server.put("loadNewProjectsById", PLAN);
        NPMProjectInformationActivity project = project();
        openTab(project, R.id.bouncingtab_elevationPlan);
        // The tab's own settle covers the tap, and this second one lets the plan finish drawing
        // from its reply.
        settle(null);
        return project;
    }

    @Test
    public void theElevationPlanShowsTheBlocksUnitsInThePriceTypeAndCurrency() {
        NPMProjectInformationActivity project = elevationPlan();
        assertTrue(server.requests().stream().anyMatch(r -> "loadNewProjectsById".equals(r.params().get("action"))));
        assertEquals("SGD", ((TextView) project.findViewById(R.id.textView_currencyType)).getText().toString());
        assertEquals("List price", ((TextView) project.findViewById(R.id.textView_priceType)).getText().toString());
        List<String> texts = visibleTexts(project.findViewById(R.id.fragment_content));
        // "#02-01" joins floor and stack. The price 1000000 is grouped with commas behind the
        // currency symbol. "Available (1)" counts the block's one available unit.
        assertTrue(texts.toString(), texts.containsAll(List.of("Block Blk 1", "Floor 02", "#02-01", "700 sqft", " S$ 1,000,000", "Available (1)")));
        // Switches the plan to its list view, where floor, stack, size and the interested count
        // appear as separate texts.
        touchUp(project.findViewById(R.id.textView_list));
        texts = visibleTexts(project.findViewById(R.id.fragment_content));
        assertTrue(texts.toString(), texts.containsAll(List.of("02", "01", "700 sqft", "(2)", "List View")));
    }

    /** Taps the only unit's row in the list view: the pull header and the floor title come first. */
    private static android.view.View openUnit(NPMProjectInformationActivity project) {
        // The pull-to-refresh wrapper holds the real ListView, which is the one that takes item
        // clicks.
        ListView units = ((com.handmark.pulltorefresh.library.PullToRefreshListView) project.findViewById(R.id.blockListView)).getRefreshableView();
        // A null view is accepted here because the click is handled by position.
        units.performItemClick(null, 2, 0);
        android.view.View popup = project.findViewById(R.id.relativeLayout_updatePopup);
        assertEquals(android.view.View.VISIBLE, popup.getVisibility());
        return popup;
    }

    /**
     * Overloads differ only in what they search, a view subtree or the whole activity window.
     */
    private static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aUnitGetsItsBuyerAndIsSoldAtANewPrice() {
        NPMProjectInformationActivity project = elevationPlan();
        android.view.View popup = openUnit(project);
        assertEquals("Available", text(popup, R.id.textView_statusAvailability));
        assertEquals("S$ 1,000,000", text(popup, R.id.textView_price));

        // Showing interest gets back the unchanged plan, so the unit stays available.
        server.put("updateUnitInformation", PLAN);
        touchUp(popup.findViewById(R.id.textView_showInterest));
        waitFor(() -> server.requests().stream().anyMatch(r -> "updateUnitInformation".equals(r.params().get("action"))
                && "u1".equals(r.params().get("unitId")) && "c1".equals(r.params().get("clientId"))));
        // The condition never holds, so this simply spends the full one-second wait.
        waitUntil(() -> false, 1000); // the plan is redrawn from the reply

        // The sale reply flips the unit to sold at the new price. The popup and the legend are
        // expected to refresh from this reply, not from the typed text.
        server.put("updateUnitInformation", PLAN.replace("\"availability\":\"A\"", "\"availability\":\"S\"").replace("\"1000000\"", "\"1050000\""));
        touchUp(popup.findViewById(R.id.textView_markSold));
        // The price is typed with grouping commas, but the request checked below carries
        // "1050000", so the commas are removed before sending.
        type(popup, R.id.editText_updatePrice, "1,050,000");
        touchUp(popup.findViewById(R.id.textView_confirmSale));
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mark this unit as sold at the price entered?", shadowOf(confirm).getMessage().toString());
        // `button1` is the dialog's positive button, which confirms the sale.
        click(confirm, android.R.id.button1);
        waitFor(() -> "Sold".equals(text(popup, R.id.textView_statusAvailability)));
        assertTrue(server.requests().stream().anyMatch(r -> "updateUnitInformation".equals(r.params().get("action")) && "u1".equals(r.params().get("unitId"))
                && "S".equals(r.params().get("unitAvailability")) && "1050000".equals(r.params().get("price")) && "1".equals(r.params().get("priceTypeId"))));
        assertEquals("S$ 1,050,000", text(popup, R.id.textView_price));
        // A sold unit no longer offers the mark-sold action.
        assertEquals(android.view.View.GONE, popup.findViewById(R.id.textView_markSold).getVisibility());
        // The block's legend now counts the one unit as sold.
        waitFor(() -> "Sold (1)".equals(text(project, R.id.textView_sold)));
    }

    @Test
    public void aUnitsRemarksAreListedAndANewOneIsPosted() {
        // One remark exists before posting, with its colour given as a hex string.
        server.put("loadUnitRemarks", "{\"remarks\":[{\"name\":\"Alice Tan\",\"datePosted\":\"01 Dec 26 10:00\",\"remark\":\"Buyer asked for a discount\",\"color\":\"336699\"}]}");
        NPMProjectInformationActivity project = elevationPlan();
        touchUp(openUnit(project).findViewById(R.id.textView_viewRemarks));
        android.view.View remarks = project.findViewById(R.id.relativeLayout_viewRemarksContent);
        waitFor(() -> ((android.view.ViewGroup) remarks.findViewById(R.id.linearlayout_remarks)).getChildCount() == 1);
        // The remarks title uses the same "#floor-stack" label as the plan.
        assertEquals("Remarks for unit #02-01", text(remarks, R.id.textView_remarkTitle));
        assertEquals(List.of("Alice Tan", "01 Dec 26 10:00", "Buyer asked for a discount"), visibleTexts(remarks.findViewById(R.id.linearlayout_remarks)));

        server.put("updateUnitInformation", PLAN);
        // After posting, the remarks are reloaded. This second reply lists the new remark first,
        // so the list grows to two entries.
        server.put("loadUnitRemarks", "{\"remarks\":[{\"name\":\"Agent\",\"datePosted\":\"15 Dec 26 09:00\",\"remark\":\"Second viewing booked\",\"color\":\"000000\"},"
                + "{\"name\":\"Alice Tan\",\"datePosted\":\"01 Dec 26 10:00\",\"remark\":\"Buyer asked for a discount\",\"color\":\"336699\"}]}");
        type(remarks, R.id.editText_addRemark, "Second viewing booked");
        touchUp(remarks.findViewById(R.id.textView_addRemarks));
        waitFor(() -> ((android.view.ViewGroup) remarks.findViewById(R.id.linearlayout_remarks)).getChildCount() == 2);
        // The post goes through the same unit update action, carrying the remark text and the
        // project id.
        assertTrue(server.requests().stream().anyMatch(r -> "updateUnitInformation".equals(r.params().get("action")) && "u1".equals(r.params().get("unitId"))
                && "Second viewing booked".equals(r.params().get("remarks")) && "P1".equals(r.params().get("newProjectId"))));
        // The input is cleared after a successful post.
        assertEquals("", text(remarks, R.id.editText_addRemark));
        // Each remark contributes name, date and text, so index 2 is the first remark's text,
        // which is the newly posted one.
        assertEquals("Second viewing booked", visibleTexts(remarks.findViewById(R.id.linearlayout_remarks)).get(2));
    }

    @Test
    public void floorPlansAreEmailedForAUnitTypeWithoutFloorPlans() {
        server.put("loadClients", CLIENTS);
        NPMProjectInformationActivity project = elevationPlan();
        touchUp(openUnit(project).findViewById(R.id.textView_emailFloorPlan));
        // The PLAN reply lists no floor plans for unit type A1, and the test still expects the
        // client picker to open.
        ListView clients = project.findViewById(R.id.listview_emailClient);
        waitFor(() -> clients.getAdapter() != null && clients.getAdapter().getCount() == 2);
        // Row 0 is Zoe here, the reply's first client, unlike the name-sorted client management
        // list.
        touchUp(clients.getAdapter().getView(0, null, clients));
        // The started activity is a chooser, and the mail intent sits inside it under
        // `EXTRA_INTENT`.
        android.content.Intent mail = shadowOf(project).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("zoe@example.com", mail.getStringArrayExtra(android.content.Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void theEmailIntroSendsTheProjectToThePickedClientsWithTheMessage() {
        server.put("loadClients", CLIENTS);
        NPMProjectInformationActivity project = project();
        // The e-mail entry on the details view opens the intro form, and the client list loads
        // after `loadClients` replies.
        click(project, R.id.npm_sendEmail);
        waitFor(() -> ((ListView) project.findViewById(R.id.listView_clients)).getAdapter() != null);
        EditText address = project.findViewById(R.id.editText_emailAdd);
        // Focusing the address field is what shows the client picker.
        address.requestFocus();
        assertEquals(android.view.View.VISIBLE, project.findViewById(R.id.npm_LL_emailClients).getVisibility());
        ListView clients = project.findViewById(R.id.listView_clients);
        assertEquals(List.of("Zoe Ng", "zoe@example.com"), visibleTexts(clients.getAdapter().getView(0, null, clients)));
        touchUp(clients.getAdapter().getView(0, null, clients));
        touchUp(clients.getAdapter().getView(1, null, clients));
        // Tapped clients' addresses are appended in tap order, separated by commas with no spaces.
        assertEquals("zoe@example.com,adam@example.com", address.getText().toString());

        EditText content = project.findViewById(R.id.editText_emailContent);
        // Moving focus to the message hides the picker again.
        content.requestFocus();
        assertEquals(android.view.View.GONE, project.findViewById(R.id.npm_LL_emailClients).getVisibility());
        type(project, R.id.editText_emailContent, "Marina Vista launches this weekend");
        touchUp(project.findViewById(R.id.textView_sendEmail));
        // The send request carries the project id, the joined addresses, the message and the
        // signed-in user's email.
        waitFor(() -> server.requests().stream().anyMatch(r -> "sendIntroEmail".equals(r.params().get("action")) && "P1".equals(r.params().get("newProjectId"))
                && "zoe@example.com,adam@example.com".equals(r.params().get("email")) && "Marina Vista launches this weekend".equals(r.params().get("message"))
                && EMAIL.equals(r.params().get("username"))));
        assertEquals("Message has successfully sent...", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // After sending, the form closes back to the project's root view.
        assertEquals(android.view.View.VISIBLE, project.findViewById(R.id.relativeLayout_root).getVisibility());
    }

    @Test
    public void faqAndFeesOpensFromTheValuationRequestsWithItsThreeTabs() {
        server.put("loadSrxValuationRequests", "{\"awaitingPayment\":{\"results\":[]}}");
        // The subscription is set for the test account before the valuation screen checks it.
        server.setSubscription(EMAIL, "HRB");
        MainActivity main = launch();
        // The first tap happens while signed out, so it leads to the login dialog rather than the
        // listing.
        tap(main, "goToRequestValuationReport");
        logInThroughDialog(EMAIL, PASSWORD);
        waitFor(() -> EMAIL.equals(UserDao.getUserEmail(app)));
        // Drains every started activity left by the login, so the `next` after the second tap gets
        // the listing and not a leftover dashboard intent.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the login's return to the dashboard
        }
        tap(main, "goToRequestValuationReport");
        ValuationRequestListingActivity requests = next(main);
        click(requests, R.id.imageViewFAndQ);
        FAQAndFeesActivity faq = next(requests);
        List<String> texts = visibleTexts(faq.getWindow().getDecorView());
        // All three tab titles and the sample report link appear on the first, Benefits, view.
        assertTrue(texts.toString(), texts.containsAll(List.of("FAQ and Fees", "Benefits", "FAQ", "Fees", "View a sample valuation report")));
        click(faq, R.id.textViewTab1);
        String questions = text(faq, R.id.textViewQuestions);
        // The FAQ text is one string whose first question is followed by a blank line and its
        // answer.
        assertTrue(questions, questions.startsWith("1. How much does a valuation cost?\n\nPlease refer to fee structure."));
        assertTrue(visibleTexts(faq.getWindow().getDecorView()).contains(questions));
        // Choosing the fees tab shows the fee structure and hides the FAQ layout, so only one
        // tab's content is visible at a time.
        click(faq, R.id.textViewTab2);
        assertEquals(android.view.View.VISIBLE, faq.findViewById(R.id.layout_feesStructure).getVisibility());
        assertEquals(android.view.View.GONE, faq.findViewById(R.id.layout_faq).getVisibility());
    }
}
