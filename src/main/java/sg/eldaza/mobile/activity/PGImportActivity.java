/*
 * Signs the user in to an external listing portal through the app's server, shows that portal's
 * listings split into imported and not-imported groups, and imports the ones the user selects.
 * Every server call posts an action to the same cobroke endpoint with portalType 1. Login and
 * getActiveListings responses are parsed into PGListingPO objects and split into importedList and
 * unimportedList by their imported string, and pgList, which the adapter displays, is refilled
 * from one of the two according to sub_tab. An import runs as a chain in which each response marks
 * the row at the head of importListingIndex, drops the head of toImportListings and starts the
 * next request, so the two lists must stay in step. Back reports RESULT_OK only once an import has
 * been confirmed.
 */
package sg.eldaza.mobile.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.PGListingDetailAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.PGListingPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Switches between a login form and a listing dashboard. The adapter is built over pgList, and the
 * code calls notifyDataSetChanged after each change to pgList so the rows match it.
 */
public class PGImportActivity extends BaseActivity {

    // header views
    private ImageView imageViewBack;
    private TextView textViewTitle, textViewLogout;

    // common
    private Button btnLogin, btnSelect, btnCancel, btnImport;
    private CheckBox checkBoxAll;
    private LinearLayout pgLoginLayout, pgListingLayout;

    // login
    private EditText editText_email, editText_password;

    // to show listings
    private ListView pgListView;
    private TextView textViewListingCount, textViewUnimported, textViewImported;
    private PGListingDetailAdapter pgAdapter;

    // entity objects
    List<PGListingPO> pgList = new ArrayList<PGListingPO>();
    /**
     * Queue of listings still to send in the current import run; its head is the listing whose
     * request is in flight. When an import starts it is replaced by the adapter's selection.
     */
    List<PGListingPO> toImportListings = new ArrayList<PGListingPO>();
    /**
     * Last result object from login or getActiveListings. The Cancel handler parses its listings
     * string again when the cache it needs is empty.
     */
    private JSONObject jsonPGObject;
    /**
     * Names the group pgList shows. It is compared with equals, so it must hold one of the two
     * constant strings below.
     */
    private String sub_tab;
    private String TAB_UNIMPORTED = "UnImported";
    private String TAB_IMPORTED = "Imported";
    /**
     * Caches of the last fetched listings, split by their imported value. Both are cleared before
     * every login or fetch request and refilled in its response.
     */
    private List<PGListingPO> importedList = new ArrayList<>();
    private List<PGListingPO> unimportedList = new ArrayList<>();
    /**
     * leftToImportListings is the run's total and alreadyImportedListing counts requests started,
     * which gives the progress text n/total. successfulImport and failedImport feed the summary
     * dialog.
     */
    private int leftToImportListings = 0, alreadyImportedListing = 0, successfulImport = 0, failedImport = 0;
    /**
     * Adapter positions of the selected listings, in the same order as toImportListings; the head
     * is the row to mark when the current response arrives.
     */
    private ArrayList<Integer> importListingIndex = new ArrayList<>();
    /**
     * Set once the user confirms an import; the back button turns it into RESULT_OK.
     */
    private boolean changesMade = false;

    @Override
    int getRootLayout() {
        return R.layout.pg_main;
    }

    @Override
    void getParametersFromIntent() {
    }

    @Override
    void setViews() {
        // header
        imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        textViewTitle = (TextView) findViewById(R.id.textView_title);
        textViewLogout = (TextView) findViewById(R.id.textview_logout);
        // common
        pgLoginLayout = (LinearLayout) findViewById(R.id.pgLoginLayout);
        pgListingLayout = (LinearLayout) findViewById(R.id.layout_pgListing);
        btnLogin = (Button) findViewById(R.id.buttonLogin);
        // login
        editText_email = (EditText) findViewById(R.id.editText_email);
        editText_password = (EditText) findViewById(R.id.editText_password);
        // to show listings
        pgListView = (ListView) findViewById(R.id.listView_PG);
        textViewListingCount = (TextView) findViewById(R.id.textview_total_listing_count);
        btnSelect = (Button) findViewById(R.id.btnSelect);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnImport = (Button) findViewById(R.id.btnImport);
        checkBoxAll = (CheckBox) findViewById(R.id.listings_checkAll);
        checkBoxAll.setVisibility(View.GONE);
        textViewUnimported = (TextView) findViewById(R.id.textViewNot_Imported);
        textViewImported = (TextView) findViewById(R.id.textViewImported);

        // The not-imported group is shown first; the underline block further down keys off this
        // value.
        sub_tab = TAB_UNIMPORTED;

        // configure click events
        configureActions();

        // back button action
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setResult is called before onBackPressed so the caller receives this result when
                // the activity finishes.
                if (changesMade) {
                    setResult(RESULT_OK);
                } else {
                    setResult(RESULT_CANCELED);
                }
                PGImportActivity.this.onBackPressed();
            }
        });

        // login button
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String pgEmail = editText_email.getText().toString();
                final String pgPassword = editText_password.getText().toString();

                // Both fields must be filled before a login request is sent; the header checkbox
                // is unchecked either way.
                if (StringUtil.isNullOrEmpty(pgEmail) || StringUtil.isNullOrEmpty(pgPassword)) {
                    Toast.makeText(PGImportActivity.this, "Please provide your GURU account", Toast.LENGTH_LONG).show();
                } else {
                    UIUtil.hideKeyboard(PGImportActivity.this);
                    loginToPG(pgEmail, pgPassword);
                }
                checkBoxAll.setChecked(false);
            }
        });

        // logout text view
        textViewLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only when the user taps YES in the confirmation dialog built below.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> parametersMap = new HashMap<String, String>();
                        parametersMap.put("action", "logout");
                        parametersMap.put("portalType", "1");

                        // The response only switches to the login form when result equals
                        // "success"; any other reply leaves the current view in place.
                        SimpleRequestResponseTask task = new SimpleRequestResponseTask(PGImportActivity.this,
                                PackageUtil.getBaseUrl(PGImportActivity.this) + "/mobile/cobroke/external.cobroke",
                                parametersMap, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                            @Override
                            public void handleResponse(JSONObject json) throws Exception {
                                if (json.has("result") && json.getString("result").equals("success")) {
                                    showLoginView();
                                }
                            }

                        }).setCloseWhenError(false);
                        // The reset below runs in the dialog handler, not in handleResponse, so
                        // lists, checkboxes and tab are cleared whether or not the server reports
                        // success.
                        task.execute();
                        checkBoxAll.setChecked(false);
                        checkBoxAll.setVisibility(View.GONE);
                        clearCheckBoxes(false);
                        importedList.clear();
                        unimportedList.clear();
                        pgList.clear();
                        // pgAdapter is always set by this point, because setViews creates it
                        // before the logout link can be tapped.
                        pgAdapter.notifyDataSetChanged();
                        // Resets the tab to not-imported so the next login shows that group.
                        sub_tab = TAB_UNIMPORTED;
                        if (sub_tab.equals(TAB_UNIMPORTED)) {
                            textViewUnimported.setBackgroundResource(R.drawable.textunderline);
                            textViewImported.setBackgroundResource(0);
                        } else if (sub_tab.equals(TAB_IMPORTED)) {
                            textViewUnimported.setBackgroundResource(0);
                            textViewImported.setBackgroundResource(R.drawable.textunderline);
                        } else {
                            sub_tab = TAB_UNIMPORTED;
                            textViewUnimported.setBackgroundResource(R.drawable.textunderline);
                            textViewImported.setBackgroundResource(0);
                        }
                    }
                };
                // The positive button is labelled NO and does nothing; the negative button,
                // labelled YES, runs the logout listener.
                UIUtil.getAlertDialogBuilder(PGImportActivity.this)
                        .setMessage("Are you sure to Logout?").setPositiveButton("NO", null).setNegativeButton("YES", listener).create().show();
            }
        });

        // Check all box OnClick Event
        checkBoxAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                checkBoxAllClick(checked);
            }
        });

        // Underlines the tab label that matches sub_tab, falling back to not-imported.
        if (sub_tab.equals(TAB_UNIMPORTED)) {
            textViewUnimported.setBackgroundResource(R.drawable.textunderline);
            textViewImported.setBackgroundResource(0);
        } else if (sub_tab.equals(TAB_IMPORTED)) {
            textViewUnimported.setBackgroundResource(0);
            textViewImported.setBackgroundResource(R.drawable.textunderline);
        } else {
            sub_tab = TAB_UNIMPORTED;
            textViewUnimported.setBackgroundResource(R.drawable.textunderline);
            textViewImported.setBackgroundResource(0);
        }

        // imported tab view
        textViewImported.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewUnimported.setBackgroundResource(0);
                textViewImported.setBackgroundResource(R.drawable.textunderline);
                sub_tab = TAB_IMPORTED;
                pgList.clear();
                if (pgAdapter != null) {
                    pgAdapter.notifyDataSetChanged();
                }

                System.out.println("imported Size " + unimportedList.size());
                if (importedList.isEmpty()) {
                    // A fetch clears both caches and fills pgList only when its response arrives.
                    // Until then the count set below reads 0, and the response overwrites it.
                    showPGListing(true);
                } else {
                    pgList.addAll(importedList);
                }

                checkBoxAll.setChecked(false);
                checkBoxAll.setVisibility(View.GONE);
                // Leaves selection mode: the checkbox column is hidden and every row's state is
                // reset.
                clearCheckBoxes(false);

                if (pgAdapter != null) {
                    pgAdapter.notifyDataSetChanged();
                }
                Integer totalCount = pgList.size();
                // Shows the count followed by the localized label, e.g. "4 " plus the imported
                // string.
                textViewListingCount.setText(totalCount + " " + getString(R.string.imported));

            }
        });

        // un imported tab view
        textViewUnimported.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewUnimported.setBackgroundResource(R.drawable.textunderline);
                textViewImported.setBackgroundResource(0);
                sub_tab = TAB_UNIMPORTED;
                pgList.clear();
                if (pgAdapter != null) {
                    pgAdapter.notifyDataSetChanged();
                }

                System.out.println("imported Size " + unimportedList.size());
                if (unimportedList.isEmpty()) {
                    showPGListing(false);
                } else {
                    pgList.addAll(unimportedList);
                }

                checkBoxAll.setChecked(false);
                checkBoxAll.setVisibility(View.GONE);
                clearCheckBoxes(false);
                if (pgAdapter != null) {
                    pgAdapter.notifyDataSetChanged();
                }

                Integer totalCount = pgList.size();
                textViewListingCount.setText(totalCount + " " + getString(R.string.notImported));
            }
        });

        // showPGListing creates an adapter only when pgAdapter is null, so one is set here before
        // the first request starts.
        pgAdapter = new PGListingDetailAdapter(this, pgList, false);
        pgListView.setAdapter(pgAdapter);
        pgAdapter.notifyDataSetChanged();
        // Fetches the listings for the default not-imported group. If the portal session is
        // missing, the response's error key shows the login form instead.
        showPGListing(false);
        // A second adapter over the same pgList replaces the first on the list view, together with
        // the empty view, and every later call reaches this instance through pgAdapter.
        pgAdapter = new PGListingDetailAdapter(this, pgList, false);
        pgListView.setEmptyView(findViewById(android.R.id.empty));
        pgListView.setAdapter(pgAdapter);
    }

    private void updateListingNumbers() {
        // Tab labels show the cache sizes, e.g. 3 imported and 5 not imported give "Imported (3 )"
        // and "Not Imported (5 )".
        textViewImported.setText("Imported (" + importedList.size() + " )");
        textViewUnimported.setText("Not Imported (" + unimportedList.size() + " )");
    }

    /**
     * Checking fills a new array sized to the adapter count with true (4 rows give four trues).
     * Unchecking installs an all-false array and keeps the checkbox column shown. Both paths then
     * recompute the Import label and redraw the visible rows.
     */
    private void checkBoxAllClick(boolean checked) {
        if (checked) {
            boolean checkStates[] = new boolean[pgAdapter.getCount()];
            Arrays.fill(checkStates, true);
            pgAdapter.checkBoxState = checkStates;
            changeImportCount();
            pgListView.invalidateViews();
        } else {
            clearCheckBoxes(true);
            pgListView.invalidateViews();
            changeImportCount();
        }
    }

    /**
     * Fetches the active listings. The flag chooses which group fills pgList and which label the
     * count gets. A response with an error key returns the user to the login form.
     */
    private void showPGListing(final Boolean imported) {
        UIUtil.hideKeyboard(PGImportActivity.this);
        // The caches are cleared before the request so the response handler can append to them
        // without keeping stale entries.
        importedList.clear();
        unimportedList.clear();
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "getActiveListings");
        parametersMap.put("portalType", "1");
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this,
                PackageUtil.getBaseUrl(this) + "/mobile/cobroke/external.cobroke",
                parametersMap, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {
                if (json.has("error")) {
                    showLoginView();
                } else if (json.has("result")) {
                    pgList.clear();
                    JSONObject result = json.getJSONObject("result");
                    // Kept so Cancel can rebuild a cache from the same listings string later.
                    jsonPGObject = result;
                    List<PGListingPO> list = new Gson().fromJson(result.getString("listings"),
                            new TypeToken<List<PGListingPO>>() {
                            }.getType());

                    // Only the exact string "true" puts a listing in importedList; equals is
                    // case-sensitive.
                    for (int i = 0; i < list.size(); i++) {
                        final PGListingPO po = list.get(i);
                        if (!StringUtil.isNullOrEmpty(po.imported) && po.imported.equals("true")) {
                            importedList.add(po);
                        }
                    }

                    // A listing goes to unimportedList when isNullOrEmpty accepts its imported
                    // value or the value is exactly "false".
                    for (int i = 0; i < list.size(); i++) {
                        final PGListingPO po = list.get(i);
                        if (StringUtil.isNullOrEmpty(po.imported)) {
                            unimportedList.add(po);
                        } else {
                            if (!StringUtil.isNullOrEmpty(po.imported) && po.imported.equals("false")) {
                                unimportedList.add(po);
                            }
                        }
                    }

                    // The boolean argument is captured by the anonymous handler, which is why the
                    // parameter is final.
                    if (imported) {
                        pgList.addAll(importedList);
                    } else {
                        pgList.addAll(unimportedList);
                    }
                    // Covers the case where no adapter exists yet when the response arrives.
                    if (pgAdapter == null) {
                        pgAdapter = new PGListingDetailAdapter(PGImportActivity.this, pgList, false);
                        pgListView.setAdapter(pgAdapter);
                    }
                    pgAdapter.notifyDataSetChanged();
                    Integer totalCount = pgList.size();
                    if (imported) {
                        textViewListingCount.setText(totalCount + " " + getString(R.string.imported));
                    } else {
                        textViewListingCount.setText(totalCount + " " + getString(R.string.notImported));
                    }
                    // Refreshes both tab labels, then shows the dashboard in browse mode.
                    updateListingNumbers();
                    showPGListingView();
                }
            }
        }).setCloseWhenError(false).setCheckResponse(false);
        task.execute();
    }

    /**
     * Shows the credential form and hides the dashboard and the logout link.
     */
    private void showLoginView() {
        pgLoginLayout.setVisibility(View.VISIBLE);
        textViewTitle.setText("Connect Account");
        textViewLogout.setVisibility(View.GONE);
        pgListingLayout.setVisibility(View.GONE);
    }

    /**
     * Puts the dashboard in browse mode: Select is visible, while Cancel, Import and the header
     * checkbox are hidden.
     */
    private void showPGListingView() {
        checkBoxAll.setVisibility(View.GONE);
        btnSelect.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.GONE);
        btnImport.setVisibility(View.GONE);
        pgListingLayout.setVisibility(View.VISIBLE);
        textViewTitle.setText("GURU Dashboard");
        textViewLogout.setVisibility(View.VISIBLE);
        pgLoginLayout.setVisibility(View.GONE);
    }

    /**
     * Sends the entered credentials as portalUsername and portalPassword. A successful response
     * goes through the same split as showPGListing, but the group comes from sub_tab instead of a
     * parameter.
     */
    private void loginToPG(String pgUserName, String pgPassword) {
        importedList.clear();
        unimportedList.clear();
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "login");
        parametersMap.put("portalType", "1");
        parametersMap.put("portalUsername", pgUserName);
        parametersMap.put("portalPassword", pgPassword);

        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this,
                PackageUtil.getBaseUrl(this) + "/mobile/cobroke/external.cobroke",
                parametersMap, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {
                if (json.has("error")) {
                    showLoginView();
                } else if (json.has("result")) {
                    JSONObject result = json.getJSONObject("result");
                    jsonPGObject = result;
                    List<PGListingPO> list = new Gson().fromJson(result.getString("listings"),
                            new TypeToken<List<PGListingPO>>() {
                            }.getType());

                    // Same classification as in showPGListing: "true" marks imported, while an
                    // empty value or "false" marks not imported.
                    for (int i = 0; i < list.size(); i++) {
                        final PGListingPO po = list.get(i);
                        if (!StringUtil.isNullOrEmpty(po.imported) && po.imported.equals("true")) {
                            importedList.add(po);
                        }
                    }
                    for (int i = 0; i < list.size(); i++) {
                        final PGListingPO po = list.get(i);
                        if (StringUtil.isNullOrEmpty(po.imported)) {
                            unimportedList.add(po);
                        } else {
                            if (!StringUtil.isNullOrEmpty(po.imported) && po.imported.equals("false")) {
                                unimportedList.add(po);
                            }
                        }
                    }
                    if (sub_tab.equals(TAB_IMPORTED)) {
                        pgList.addAll(importedList);
                    } else {
                        pgList.addAll(unimportedList);
                    }
                    if (pgAdapter == null) {
                        pgAdapter = new PGListingDetailAdapter(PGImportActivity.this, pgList, false);
                        pgListView.setAdapter(pgAdapter);
                    }
                    pgAdapter.notifyDataSetChanged();
                    Integer totalCount = pgList.size();
                    if (sub_tab.equals(TAB_IMPORTED)) {
                        textViewListingCount.setText(totalCount + " " + getString(R.string.imported));
                    } else {
                        textViewListingCount.setText(totalCount + " " + getString(R.string.notImported));
                    }
                    updateListingNumbers();
                    showPGListingView();
                }
            }

        }).setCloseWhenError(false);

        task.execute();
    }

    /**
     * Select enters selection mode, Cancel returns to browse mode and rebuilds the rows, and
     * Import asks for confirmation before starting the import chain.
     */
    private void configureActions() {
        // select button actions
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnCancel.setVisibility(View.VISIBLE);
                btnImport.setVisibility(View.VISIBLE);
                btnImport.setText("Import");
                btnSelect.setVisibility(View.GONE);
                checkBoxAll.setChecked(false);
                checkBoxAll.setVisibility(View.VISIBLE);
                // Shows the checkbox column with a new all-false state array, so no row starts
                // selected.
                clearCheckBoxes(true);
            }
        });

        // cancel button actions
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSelect.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
                btnImport.setVisibility(View.GONE);
                checkBoxAll.setVisibility(View.GONE);
                checkBoxAll.setChecked(false);
                clearCheckBoxes(false);
                // Cancel rebuilds pgList from the current tab's cache and only parses jsonPGObject
                // again when that cache is empty. For example, after an import has moved rows out
                // of unimportedList, the not-imported tab reuses the shrunken cache, so the
                // imported rows disappear from it.
                pgList.clear();
                pgAdapter.notifyDataSetChanged();
                List<PGListingPO> list = null;
                try {
                    list = new Gson().fromJson(jsonPGObject.getString("listings"),
                            new TypeToken<List<PGListingPO>>() {
                            }.getType());
                } catch (JSONException e) {

                    e.printStackTrace();
                }

                // sub_tab chooses the list here. setViews, the tab clicks and the logout handler
                // assign sub_tab.
                if (sub_tab.equals(TAB_IMPORTED)) {
                    if (importedList.size() > 0) {
                        pgList.addAll(importedList);
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            final PGListingPO po = list.get(i);
                            if (!StringUtil.isNullOrEmpty(po.imported) && po.imported.equals("true")) {
                                importedList.add(po);
                            }
                        }
                        pgList.addAll(importedList);
                    }
                } else {
                    if (unimportedList.size() > 0) {
                        pgList.addAll(unimportedList);
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            final PGListingPO po = list.get(i);
                            if (StringUtil.isNullOrEmpty(po.imported)) {
                                unimportedList.add(po);
                            } else {
                                if (!StringUtil.isNullOrEmpty(po.imported) && po.imported.equals("false")) {
                                    unimportedList.add(po);
                                }
                            }
                        }
                        pgList.addAll(unimportedList);
                    }
                }

                // invalidateViews redraws the visible rows, which also drops the per-row marks and
                // colours set during an import.
                pgAdapter.notifyDataSetChanged();
                pgListView.invalidateViews();
            }
        });

        // import button actions
        btnImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Counters are reset for every run. changesMade is set on confirmation,
                        // before any request has answered.
                        successfulImport = 0;
                        failedImport = 0;
                        alreadyImportedListing = 0;
                        changesMade = true;
                        toImportListings.clear();
                        importListingIndex.clear();
                        pgListView.invalidateViews();
                        // Both lists come from the adapter and replace the cleared ones. The chain
                        // pairs the head of one with the head of the other, so they must come in
                        // the same order.
                        toImportListings = pgAdapter.getSelectedListings();
                        importListingIndex = pgAdapter.getSelectedListingIndex();
                        // With nothing selected, no request is sent and no summary is shown.
                        if (toImportListings.size() > 0) {
                            // For example, three selected listings give a total of 3, and the
                            // progress text then reads 1/3, 2/3 and 3/3.
                            leftToImportListings = toImportListings.size();
                            PGListingPO po = toImportListings.get(0);
                            importPGListingOneByOne(po);
                        }
                    }
                };
                UIUtil.getAlertDialogBuilder(PGImportActivity.this)
                        .setMessage("Do you want to import all these listings?").setPositiveButton("NO", null).setNegativeButton("YES", listener).create().show();
            }
        });
    }

    // imports the given listing, then continues with the next selected one
    private void importPGListingOneByOne(final PGListingPO po) {
        // Incremented before the task is built because the progress text attached to the task
        // reads this counter at construction time.
        alreadyImportedListing++;
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "importListing");
        parametersMap.put("portalType", "1");
        // The portal's listing identifier is the only per-listing value sent.
        parametersMap.put("listingId", po.listing_id);

        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this,
                PackageUtil.getBaseUrl(this) + "/mobile/cobroke/external.cobroke",
                parametersMap, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {

                // A response with an error key counts as a failure, and its text is shown on the
                // row at the head of importListingIndex before that head is removed.
                if (json.has("error")) {
                    failedImport++;
                    if (importListingIndex.size() > 0) {
                        int done_Index = importListingIndex.get(0);
                        updateError(json.getString("error"), done_Index);
                        importListingIndex.remove(0);
                    }
                } else {
                    // Any response without an error key counts as a success, and the matching row
                    // is moved to the imported group.
                    successfulImport++;
                    if (importListingIndex.size() > 0) {
                        int done_Index = importListingIndex.get(0);
                        updateView(done_Index);
                        importListingIndex.remove(0);
                    }
                }
                //remove from toImportListings after view has been updated
                if (toImportListings.size() > 0) {
                    // The next request starts only inside this response handler, so imports never
                    // overlap. The final response shows the summary, e.g. "Succeed 2, Failed 1".
                    toImportListings.remove(0);
                    if (toImportListings.size() > 0) {
                        PGListingPO po = toImportListings.get(0);
                        importPGListingOneByOne(po);
                    } else {
                        pgAdapter.notifyDataSetChanged();
                        UIUtil.getAlertDialogWithoutTitle(PGImportActivity.this, "Listings Imported" + "\n" + "Succeed " + successfulImport + ", Failed " + failedImport).show();
                    }
                } else {
                    // Reached only when the queue was already empty when this response arrived; it
                    // still shows the summary.
                    pgAdapter.notifyDataSetChanged();
                    UIUtil.getAlertDialogWithoutTitle(PGImportActivity.this, "Listings Imported" + "\n" + "Succeed " + successfulImport + ", Failed " + failedImport).show();
                }
            }
        }).setCloseWhenError(false).setCheckResponse(false).setLoadingTitleMessage(null, getString(R.string.pg_ImportListing) + " " + alreadyImportedListing + "/" + leftToImportListings);
        task.execute();
    }

    /**
     * Installs a new all-false state array sized to the adapter's current count, and the flag
     * shows or hides the checkbox column. pgAdapter must already exist.
     */
    private void clearCheckBoxes(boolean show) {
        pgAdapter.showCheckBox = show;
        pgAdapter.checkBoxState = new boolean[pgAdapter.getCount()]; // refresh
    }

    /**
     * setChecked does not fire the OnClickListener, so this syncs the header box without
     * re-running checkBoxAllClick.
     */
    public void checkHeaderCheckedBox(boolean check) {
        checkBoxAll.setChecked(check);
    }

    public void changeImportCount() {
        // The label shows the number of checked rows, e.g. 2 checked give "Import (2)", and falls
        // back to "Import" at zero.
        int count = pgAdapter.checkedCount();
        if (count > 0) {
            btnImport.setText("Import " + "(" + count + ")");
        } else {
            btnImport.setText("Import");
        }
    }

    /**
     * Marks a listing as imported: isImportSucceed becomes 1 and any error text is cleared. The
     * listing moves to importedList only if removing it from unimportedList succeeded, so a
     * listing that is already imported is not added twice.
     */
    private void updateView(int index) {

        PGListingPO po = (PGListingPO) pgAdapter.getItem(index);
        po.isImportSucceed = 1;
        po.errorMessage = "";
        if (unimportedList.remove(po)) {
            importedList.add(po);
            updateListingNumbers();
        }
        // The adapter position is turned into a child index of the visible rows; e.g. position 7
        // with first visible 5 gives child 2. Rows scrolled off screen have no child, so only the
        // listing's fields change for them.
        View v = pgListView.getChildAt(index - pgListView.getFirstVisiblePosition());
        if (v != null) {
            TextView textViewError = (TextView) v.findViewById(R.id.textViewErrorMsg);
            textViewError.setVisibility(View.GONE);
            textViewError.setText("");
            ImageView imgMark = (ImageView) v.findViewById(R.id.imgViewMark);
            imgMark.setImageResource(R.drawable.correct_mark);
            imgMark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks a failed listing with isImportSucceed 2 and the server's error text. When the row is
     * on screen, it also gets a red background, a visible message and a cross icon.
     */
    private void updateError(String errorText, int index) {
        PGListingPO po = (PGListingPO) pgAdapter.getItem(index);
        po.isImportSucceed = 2;
        po.errorMessage = errorText;
        View v = pgListView.getChildAt(index - pgListView.getFirstVisiblePosition());
        if (v != null) {
            TextView textViewError = (TextView) v.findViewById(R.id.textViewErrorMsg);
            textViewError.setVisibility(View.VISIBLE);
            textViewError.setText(errorText);
            v.setBackgroundColor(getResources().getColor(R.color.error_bg_red));
            ImageView imgMark = (ImageView) v.findViewById(R.id.imgViewMark);
            imgMark.setImageResource(R.drawable.red_cross);
            imgMark.setVisibility(View.VISIBLE);
        }
    }

}
