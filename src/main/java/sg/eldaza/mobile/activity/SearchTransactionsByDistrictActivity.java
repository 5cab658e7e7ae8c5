/*
 * Runs a search by district and shows the matching projects, and can then list sale or rental
 * transactions for the same criteria, all through the same search endpoint.
 * getParametersFromIntent stores the search criteria and project type from the launching intent,
 * and both loadProject and loadTransaction build their requests from those fields, so it must run
 * before either. loadProject posts on its own background thread; the reply goes into the inherited
 * jsonResponse, and SearchResidentialTransactionsHelper turns it into the inherited
 * transactionsMap, which handleProjectResult then shows. loadTransaction uses
 * SimpleRequestResponseTask instead, and a tap on a project in the project listing opens
 * SearchResultUnitActivity.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.aspect.AuthenticationAspect;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.SearchCriteriaPO;
import sg.eldaza.mobile.helper.SearchResidentialTransactionsHelper;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * This activity is a place to search by District
 * 
 */

public class SearchTransactionsByDistrictActivity extends SearchTransactionsResultProjectsActivity implements AdapterView.OnItemClickListener {

    /**
     * key
     */
    private static final String PARAM_DISTRICTS = "districts";

    /**
     * Action for the project search; it holds the same string as ACTION_SEARCH_PROJECT_BY_TYPE,
     * which the transaction search uses, so both requests name one server action and differ only
     * in their other parameters.
     */
    private static final String ACTION_SEARCH_BY_TYPE = "searchProjectsByType";

    /** Model object */
    private SearchCriteriaPO searchCriteriaPO;

    /**
     * Taken from the "projectType" extra; it is sent as the projectType parameter in both requests
     * and passed on to SearchResultUnitActivity when a project is tapped.
     */
    private String projectType;

    private static final String PARAM_PROJECT_TYPE = "projectType";

    /**
     * Both requests in this activity send "1" under this key.
     */
    private static final String PARAM_SEARCH_TYPE = "searchType";

    /**
     * The project search sends "NO" under this key, while the transaction search sends "true" from
     * String.valueOf(true).
     */
    private static final String PARAM_SEARCH_BY_TRANSACTION = "searchByTransaction";

    protected static final String PARAM_CD_RESEARCH_SUBTYPE_LIST = "cdResearchSubtypes";

    protected static final String PARAM_TYPE_OF_AREA = "typeOfArea";

    protected static final String PARAM_TENURE_TYPE = "tenureType";

    protected static final String PARAM_BUILT = "built";

    protected static final String PARAM_BUILT_MAX = "builtMax";

    protected static final String PARAM_AGE = "age";

    protected static final String PARAM_AGE_MAX = "ageMax";

    /**
     * Only the transaction request sets this, to "S" for sale or "R" for rent.
     */
    protected static final String PARAM_TYPE = "type";

    public static String PARAM_SEARCH_RADIUS = "searchRadius";

    public static String ACTION_SEARCH_PROJECT_BY_TYPE = "searchProjectsByType";

    @Override
    void getParametersFromIntent() {

        // getSerializableExtra gives null when the extra is absent, and both request builders call
        // getters on this object with no null check, so the launching intent must carry
        // "SearchCriteria".
        searchCriteriaPO = (SearchCriteriaPO) getIntent().getSerializableExtra("SearchCriteria");
        projectType = getIntent().getStringExtra("projectType");
    }

    @Override
    void setViews() {
        // The flag is set before the base setViews runs, so the base class sees true whenever it
        // reads the flag.
        showViewOption = true;
        super.setViews();
    }

    @Override
    void loadProject() {

        // Shown on the UI thread before the worker starts; it is hidden only in the success
        // runnable further down.
        showProgressDialog();

        // The HTTP post runs on its own thread because Android does not allow network calls on the
        // main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    String url = PackageUtil.getBaseUrl(SearchTransactionsByDistrictActivity.this)
                                    + "/mobile/android/search.mobile3";

                    Map<String, String> parametersMap = new HashMap<String, String>();
                    parametersMap.put("action", ACTION_SEARCH_BY_TYPE);

                    parametersMap.put(SearchTransactionsByDistrictActivity.PARAM_PROJECT_TYPE, projectType);

                    parametersMap.put(SearchTransactionsByDistrictActivity.PARAM_DISTRICTS,
                                    searchCriteriaPO.getDistricts());

                    parametersMap.put(SearchTransactionsByDistrictActivity.PARAM_CD_RESEARCH_SUBTYPE_LIST,
                                    searchCriteriaPO.getPropertyType());
                    parametersMap.put(SearchTransactionsByDistrictActivity.PARAM_TYPE_OF_AREA, searchCriteriaPO.getTypeOfArea());
                    parametersMap.put(SearchTransactionsByDistrictActivity.PARAM_TENURE_TYPE, searchCriteriaPO.getTenure());

                    // built and builtMax carry the size range from getMinSize and getMaxSize, and
                    // age and ageMax carry the age range.
                    parametersMap.put(PARAM_BUILT, searchCriteriaPO.getMinSize());
                    parametersMap.put(SearchTransactionsByDistrictActivity.PARAM_BUILT_MAX, searchCriteriaPO.getMaxSize());

                    parametersMap.put(SearchTransactionsByDistrictActivity.PARAM_AGE, searchCriteriaPO.getMinAge());
                    parametersMap.put(SearchTransactionsByDistrictActivity.PARAM_AGE_MAX, searchCriteriaPO.getMaxAge());

                    parametersMap.put(SearchTransactionsByDistrictActivity.PARAM_SEARCH_BY_TRANSACTION, "NO");
                    parametersMap.put(SearchTransactionsByDistrictActivity.PARAM_SEARCH_TYPE, "1");

                    // jsonResponse is an inherited field written here on the worker thread;
                    // handleResponse reads it only after runOnUiThread has posted the runnable
                    // below.
                    jsonResponse = JSONHTTPPoster.doPost(SearchTransactionsByDistrictActivity.this, url, parametersMap);

                    // UI work goes back to the main thread, in this order: handleResponse fills
                    // transactionsMap, handleProjectResult reads it, and then the dialog is
                    // hidden.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            handleResponse();
                            handleProjectResult(false);
                            hideProgressDialog();
                        }
                    });
                } catch (Exception e) {
                    // Covers failures in building the URL and in the post; the ExceptionHandler is
                    // posted to the UI thread. Anything thrown later inside the posted runnable is
                    // outside this try.
                    runOnUiThread(new ExceptionHandler(SearchTransactionsByDistrictActivity.this, e));
                }
            }
        }).start();

    }

    /**
     * Passes the stored reply, the Jackson mapper and transactionsMap to the helper, which fills
     * the map from the JSON.
     */
    private void handleResponse() {
        SearchResidentialTransactionsHelper.handleSearchResult(SearchTransactionsByDistrictActivity.this, jsonResponse,
                        getJacksonObjMapper(), transactionsMap);
    }

    @Override
    @AuthenticationAspect.RequireAuthenticationClient
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

        // Taps count only while the project listing view is showing; in any other view they do
        // nothing.
        if (CURRENT_VIEW == CURRENT_VIEW_PROJECT_LISTINGS) {

            Object obj = adapter.getItem(position);
            // Only ProjectPO items open the unit screen; a tap on any other kind of adapter item
            // is ignored.
            if (obj instanceof ProjectPO) {
                ProjectPO po = (ProjectPO) adapter.getItem(position);
                Intent intent = new Intent(this, SearchResultUnitActivity.class);
                intent.putExtra("ProjectPO", po);
                intent.putExtra("projectType", projectType);
                startActivity(intent);
            }
        }

    }

    @Override
    void loadTransaction(final boolean isSale) {
        // The old rows are cleared and the list is refreshed before the request starts, so earlier
        // results are gone while the task runs.
        adapter.clear();
        adapter.notifyDataSetChanged();

        SimpleRequestResponseTask task = new SimpleRequestResponseTask(SearchTransactionsByDistrictActivity.this, PackageUtil
                        .getBaseUrl(SearchTransactionsByDistrictActivity.this)
                        + "/mobile/android/search.mobile3", populateSalesTransactionsRequestParameterMap(isSale),
                        "transactionSummaryPO", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                            @Override
                            public void handleResponse(final JSONObject json) throws Exception {
                                // isSale is captured by the callback, so the response handler
                                // knows whether the rows are sales or rentals.
                                handleTransactionsResponse(json, isSale);
                            }

                        });

        task.execute();
    }

    /**
     * Holds the same criteria as the project search, plus searchByTransaction "true", the sale or
     * rent type and any price bounds.
     */
    private Map<String, String> populateSalesTransactionsRequestParameterMap(boolean isSale) {

        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);
        parametersMap.put(SearchTransactionsByDistrictActivity.PARAM_SEARCH_TYPE, "1");

        parametersMap.put(SearchTransactionsByDistrictActivity.PARAM_PROJECT_TYPE, projectType);

        parametersMap.put(SearchTransactionsByDistrictActivity.PARAM_DISTRICTS, searchCriteriaPO.getDistricts());

        parametersMap.put(SearchTransactionsByDistrictActivity.PARAM_CD_RESEARCH_SUBTYPE_LIST,
                        searchCriteriaPO.getPropertyType());
        parametersMap.put(SearchTransactionsByDistrictActivity.PARAM_TYPE_OF_AREA, searchCriteriaPO.getTypeOfArea());
        parametersMap.put(SearchTransactionsByDistrictActivity.PARAM_TENURE_TYPE, searchCriteriaPO.getTenure());

        parametersMap.put(PARAM_BUILT, searchCriteriaPO.getMinSize());
        parametersMap.put(SearchTransactionsByDistrictActivity.PARAM_BUILT_MAX, searchCriteriaPO.getMaxSize());

        parametersMap.put(SearchTransactionsByDistrictActivity.PARAM_AGE, searchCriteriaPO.getMinAge());
        parametersMap.put(SearchTransactionsByDistrictActivity.PARAM_AGE_MAX, searchCriteriaPO.getMaxAge());

        parametersMap.put(SearchTransactionsByDistrictActivity.PARAM_SEARCH_BY_TRANSACTION, String.valueOf(true));

        // For example, loadTransaction(true) sends type=S and loadTransaction(false) sends type=R.
        if (isSale) {
            parametersMap.put(SearchTransactionsByDistrictActivity.PARAM_TYPE, "S");// sale
        } else {
            parametersMap.put(SearchTransactionsByDistrictActivity.PARAM_TYPE, "R");// rent
        }

        // price and priceMax are inherited fields; a bound goes into the request only when it is
        // not null or empty, so an empty bound leaves it out entirely.
        if (StringUtil.isNullOrEmpty(price) == false) {
            parametersMap.put("price", price);
        }
        if (StringUtil.isNullOrEmpty(priceMax) == false) {
            parametersMap.put("priceMax", priceMax);
        }
        System.out.println("price and priceMax" + price + " " + priceMax);
        return parametersMap;

    }
}
