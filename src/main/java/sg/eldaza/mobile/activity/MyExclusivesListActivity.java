/*
 * Shows the agent's exclusive listings in two sections: unsubmitted forms, parsed into
 * UnsubmittedCeaFormPO objects and shown through a section of the layout's multi-section adapter,
 * and submitted project listings passed as raw JSON to ProjectListingsLayout. setViews finds the
 * views and starts retrieveExclusives, and only its asynchronous callback assigns the adapter and
 * myExclusiveListAdapter fields that the delete and action-bar methods later use. Those button
 * handlers switch between a normal mode, a delete mode and an action-bar mode by toggling button
 * visibility and the adapter's delete flag. Deleting a form posts a remove request, then reloads
 * both sections and restores the normal buttons.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.MyExclusivesListAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.UnsubmittedCeaFormPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

@SuppressWarnings({ "deprecation" })
@Deprecated
public class MyExclusivesListActivity extends BaseActivity implements ProjectListingsInterface {
    protected static final String PARAM_APP_NAME = "appName";
    // Request parameter key; populateRequestParameterMap always sends it with the value "true".
    protected static final String PARAM_CEA_FORM_SUPPORT = "ceaFormSupport";
    // Key under which deleteExclusive sends the id of the form to remove.
    private static final String PARAM_FORM_ID = "formId";
    // Action value for the listing request; it is not final, so code can reassign it at runtime.
    protected static String ACTION_AGENT_CONNECT_FIND_EXCLUSIVE_LISTING = "findProjectBasedExclusiveListingsByUserId";

    private Button actionButton;
    private Button deleteButton;
    private Button deleteCancelButton;
    private TextView submitExclusive;
    private MultiSectionsAdapter adapter;
    private ListView listView;
    private ProjectListingsLayout listingLayout;

    // Backing list for myExclusiveListAdapter; retrieveExclusives replaces it with a new list on
    // each load.
    private List<UnsubmittedCeaFormPO> unsubmittedCeaFormPoList = new ArrayList<UnsubmittedCeaFormPO>();
    private MyExclusivesListAdapter myExclusiveListAdapter;

    @Override
    int getRootLayout() {
        return R.layout.my_exclusives_list;
    }

    @Override
    void getParametersFromIntent() {
    }

    @Override
    void setViews() {
        listingLayout = (ProjectListingsLayout) findViewById(R.id.relativeLayout_data);
        listingLayout.setShowDeleteListing(true);

        // The initial button state is submit and delete visible, cancel hidden; hideActionBar,
        // showCancelDelete and a finished delete return to this same combination.
        submitExclusive = (TextView) findViewById(R.id.button_submitExclusives);
        submitExclusive.setVisibility(View.VISIBLE);

        deleteButton = (Button) findViewById(R.id.button_delete);
        deleteButton.setVisibility(View.VISIBLE);

        deleteCancelButton = (Button) findViewById(R.id.button_cancel);
        deleteCancelButton.setVisibility(View.GONE);

        actionButton = ( Button ) findViewById(R.id.button_action);

        // The listing request is sent every time setViews runs.
        retrieveExclusives();
    }

    // Posts the listing request and, in the callback, builds the unsubmitted section from the
    // "unsubmittedExclusives" array and the submitted section from the
    // "matchingProjectStreetListings2" array of the same response.
    private void retrieveExclusives() {
        // A fresh list makes a reload after a delete start empty instead of appending the forms
        // again to the previous results.
        unsubmittedCeaFormPoList = new ArrayList<UnsubmittedCeaFormPO>();
        String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
        new SimpleRequestResponseTask(this, url, populateRequestParameterMap(), "unsubmittedExclusives", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {
                // The unsubmitted section is placed in the same multi-section adapter that the
                // layout renders, so both parts share one list view.
                adapter = listingLayout.getAdapter();

                /** ========= Unsubmitted ========== **/
                JSONArray unsubmittedCeaFormPOJsonArray = (JSONArray) json.get("unsubmittedExclusives");

                for (int i = 0; i < unsubmittedCeaFormPOJsonArray.length(); i++) {
                    JSONObject unsubmittedCeaFormPOJsonObj = unsubmittedCeaFormPOJsonArray.getJSONObject(i);
                    // Each element is turned back into a JSON string and read by Jackson; a parse
                    // failure throws out of handleResponse, which declares Exception.
                    UnsubmittedCeaFormPO unsubmittedCeaFormPo = getJacksonObjMapper().readValue(unsubmittedCeaFormPOJsonObj.toString(), UnsubmittedCeaFormPO.class);

                    unsubmittedCeaFormPoList.add(unsubmittedCeaFormPo);
                }

                // A new adapter is built on every response around the list just filled, and it is
                // added under the fixed section key "form", which each reload passes again.
                myExclusiveListAdapter = new MyExclusivesListAdapter(MyExclusivesListActivity.this, unsubmittedCeaFormPoList);
                adapter.updateOrAddSection("form", new SimpleSectionTitleAdapter(MyExclusivesListActivity.this, getString(R.string.myExclusive_unsubmittedExclusives)), false, myExclusiveListAdapter);
                adapter.notifyDataSetChanged();

                /** ========= Submitted ========== **/
                JSONArray categoriesArray = (JSONArray) json.get("matchingProjectStreetListings2");
                // The header text is set before the submitted listings are handed to the layout
                // for display.
                listingLayout.setHeaderTitle(getString(R.string.myExclusive_submittedExclusives));
                listingLayout.handleProjectsDisplay(categoriesArray);
            }
        }).execute();
    }

    public void goToMyExclusivesMenu(View view) {
        Intent intent = new Intent(this, MyExclusivesMenuActivity.class);
        startActivity(intent);
    }

    // Builds the two parameters of the listing request: the action name and the CEA form flag.
    private Map<String, String> populateRequestParameterMap() {
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", ACTION_AGENT_CONNECT_FIND_EXCLUSIVE_LISTING);
        parametersMap.put(PARAM_CEA_FORM_SUPPORT, "true");

        return parametersMap;
    }

    @Override
    public void checkAllSectionsProjects(boolean checked) {
        listingLayout.checkAllSectionsProjects(checked);
    }

    @Override
    public void checkAllProjectsInSection(int sectionId, boolean checked) {
        listingLayout.checkAllProjectsInSection(sectionId, checked);
    }

    @Override
    public void addSelectedProject(ProjectPO po) {
        listingLayout.addSelectedProject(po);
    }

    @Override
    public void removeSelectedProject(ProjectPO removePO) {
        listingLayout.removeSelectedProject(removePO);
    }

    @Override
    public void checkSectionHeaderCheckBox(boolean checkStatus, int section) {
        listingLayout.checkSectionHeaderCheckBox(checkStatus, section);
    }

    @Override
    public void sort(int option) {
        listingLayout.sort(option);
    }

    // Entering action-bar mode hides delete, cancel and submit and turns the delete controls off
    // on unsubmitted rows; notifyDataSetChanged makes the rows redraw without them.
    public void showActionBar(View view) {
        listingLayout.showActionBar(true);

        deleteButton.setVisibility(View.GONE);
        deleteCancelButton.setVisibility(View.GONE);
        myExclusiveListAdapter.setShowDelete(false);
        submitExclusive.setVisibility(View.GONE);

        adapter.notifyDataSetChanged();
    }

    // Leaves action-bar mode; unlike showCancelDelete it changes neither the action button nor the
    // rows' delete flag.
    public void hideActionBar(View view) {
        hideActionButtons();

        deleteButton.setVisibility(View.VISIBLE);
        deleteCancelButton.setVisibility(View.GONE);
        submitExclusive.setVisibility(View.VISIBLE);
    }

    private void hideActionButtons() {
        listingLayout.showActionBar(false);
    }

    public void exportPDF(View view) {
        // Export is delegated to the layout with a null view.
        listingLayout.exportPDF(null);
    }

    // Enters delete mode: rows show delete controls and, of the bottom buttons, only cancel stays
    // visible.
    public void showDelete(View view) {
        // The adapter exists only once the first listing response has been handled, so before that
        // the tap does nothing.
        if (myExclusiveListAdapter == null) {
            return;
        }
        myExclusiveListAdapter.setShowDelete(true);
        adapter.notifyDataSetChanged();

        deleteButton.setVisibility(View.GONE);
        deleteCancelButton.setVisibility(View.VISIBLE);
        submitExclusive.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
    }

    // Reverses showDelete, restoring the normal buttons and hiding the row delete controls.
    public void showCancelDelete(View view) {
        myExclusiveListAdapter.setShowDelete(false);
        adapter.notifyDataSetChanged();

        deleteButton.setVisibility(View.VISIBLE);
        deleteCancelButton.setVisibility(View.GONE);
        submitExclusive.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
    }

    // Only the positive button calls deleteExclusive; the negative listener is empty, so the
    // dialog simply closes.
    public void showPromptToDeleteExclusive(final UnsubmittedCeaFormPO po) {
        new AlertDialog.Builder(MyExclusivesListActivity.this).setTitle(R.string.app_name).setMessage("Do you really want to delete?").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                deleteExclusive(po);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    // Sends removeUnsubmittedExclusive with the form's id to the same endpoint as the listing
    // request.
    private void deleteExclusive(final UnsubmittedCeaFormPO po) {
        String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "removeUnsubmittedExclusive");
        parametersMap.put(PARAM_FORM_ID, po.getFormId());
        new SimpleRequestResponseTask(this, url, parametersMap, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {
                // The response must contain a "Success" string, which is shown to the user as the
                // alert message.
                String msg = json.getString("Success");
                showAlertDialog(getString(R.string.app_name), msg);

                // Reloading rebuilds the list and the "form" section, so the removed form
                // disappears only after the server has answered.
                retrieveExclusives();

                hideActionButtons();
                hideActionButtons();

                // Restores the same normal-mode buttons as showCancelDelete.
                deleteButton.setVisibility(View.VISIBLE);
                deleteCancelButton.setVisibility(View.GONE);
                submitExclusive.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
            }
        }).execute();
    }

    public void goToMyListings( View view ) {
        Intent intent = new Intent( this, MyListingProjectListingsActivity.class );
        startActivity( intent );
    }

    public void goToMyCircleListings( View v ){
        // currentMenu is static state on BaseActivity.GlobalVariables, so the value stays visible
        // to other activities after this one starts the next screen.
        BaseActivity.GlobalVariables.currentMenu = "myCircleListings";
        Intent intent = new Intent( this, MyCircleListingsProjectListingsActivity.class );
        startActivity( intent );
    }
}
