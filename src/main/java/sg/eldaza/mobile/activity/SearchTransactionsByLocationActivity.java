/*
 * Runs a search by postal code and radius and shows the matching projects, and can then list sale
 * or rental transactions for the same area. getParametersFromIntent stores the criteria and
 * project type, and both request builders then read those fields. loadProject and loadTransaction
 * both go through SimpleRequestResponseTask against the same search endpoint. The project reply is
 * stored in the inherited jsonResponse and turned into transactionsMap by
 * SearchResidentialTransactionsHelper before handleProjectResult shows it. Building the
 * transaction request can also write default subtypes back into the shared criteria object, so
 * later requests send them too.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.SearchCriteriaPO;
import sg.eldaza.mobile.helper.SearchResidentialTransactionsHelper;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SearchTransactionsByLocationActivity extends SearchTransactionsResultProjectsActivity implements AdapterView.OnItemClickListener {

    /** Model object */
    private SearchCriteriaPO searchCriteriaPO;

    private String projectType;

    private String isProject;

    private static final String ACTION_SEARCH_PROJECT_BY_TYPE = "searchProjectsByType";

    private static final String PARAM_PROJECT_TYPE = "projectType";

    private static final String PARAM_SEARCH_BY_TRANSACTION = "searchByTransaction";

    /**
     * Sent from getRadius; in the transaction search its value also decides the searchType.
     */
    protected static final String PARAM_SEARCH_RADIUS = "searchRadius";

    protected static final String PARAM_CD_RESEARCH_SUBTYPE_LIST = "cdResearchSubtypes";

    protected static final String PARAM_TYPE_OF_AREA = "typeOfArea";

    protected static final String PARAM_TENURE_TYPE = "tenureType";

    private static final String PARAM_SEARCH_TYPE = "searchType";

    protected static final String PARAM_BUILT_MAX = "builtMax";

    protected static final String PARAM_BUILT = "built";

    protected static final String PARAM_POSTAL_CODE = "postalCode";

    protected static final String PARAM_AGE = "age";

    protected static final String PARAM_AGE_MAX = "ageMax";

    /**
     * bedrooms and bedroomsMax are read straight from public fields of SearchCriteriaPO rather
     * than through getters.
     */
    protected static final String PARAM_BEDROOM_MIN = "bedrooms";

    protected static final String PARAM_BEDROOM_MAX = "bedroomsMax";

    protected static final String PARAM_TYPE = "type";

    protected static final String PARAM_SEARCH_TEXT = "searchText";

    @Override
    void getParametersFromIntent() {
        // Unlike loadProject, the transaction parameter builder does not check this for null, so a
        // transaction search needs the "SearchCriteria" extra to be present.
        searchCriteriaPO = (SearchCriteriaPO) getIntent().getSerializableExtra("SearchCriteria");
        projectType = getIntent().getStringExtra("projectType");
        isProject = getIntent().getStringExtra("isProject");
    }

    @Override
    void setViews() {
        System.out.println("SearchTransactionsByLocationActivity");
        showViewOption = true;
        super.setViews();
    }

    @Override
    void loadProject() {

        // Unlike the district search, no thread is started by hand here; SimpleRequestResponseTask
        // makes the call.
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);
        parametersMap.put(SearchTransactionsByLocationActivity.PARAM_PROJECT_TYPE, projectType);

        // With no criteria the request carries only action, projectType and searchByTransaction,
        // and even searchType is left out, because it is set inside this block.
        if (searchCriteriaPO != null) {
            parametersMap.put(SearchTransactionsByLocationActivity.PARAM_SEARCH_RADIUS, searchCriteriaPO.getRadius());
            parametersMap.put(SearchTransactionsByLocationActivity.PARAM_POSTAL_CODE, searchCriteriaPO.getPostalCode());
            parametersMap.put(SearchTransactionsByLocationActivity.PARAM_CD_RESEARCH_SUBTYPE_LIST,
                            searchCriteriaPO.getPropertyType());
            parametersMap.put(SearchTransactionsByLocationActivity.PARAM_TYPE_OF_AREA, searchCriteriaPO.getTypeOfArea());
            parametersMap.put(SearchTransactionsByLocationActivity.PARAM_TENURE_TYPE, searchCriteriaPO.getTenure());
            parametersMap.put(SearchTransactionsByLocationActivity.PARAM_BUILT, searchCriteriaPO.getMinSize());
            parametersMap.put(SearchTransactionsByLocationActivity.PARAM_BUILT_MAX, searchCriteriaPO.getMaxSize());
            parametersMap.put(SearchTransactionsByLocationActivity.PARAM_AGE, searchCriteriaPO.getMinAge());
            parametersMap.put(SearchTransactionsByLocationActivity.PARAM_AGE_MAX, searchCriteriaPO.getMaxAge());
            // The project search sends searchType "3"; the transaction search sends "2" or "4".
            parametersMap.put(SearchTransactionsByLocationActivity.PARAM_SEARCH_TYPE, "3");
            parametersMap.put(SearchTransactionsByLocationActivity.PARAM_BEDROOM_MIN, searchCriteriaPO.bedrooms);
            parametersMap.put(SearchTransactionsByLocationActivity.PARAM_BEDROOM_MAX, searchCriteriaPO.bedroomsMax);
        }
        parametersMap.put(SearchTransactionsByLocationActivity.PARAM_SEARCH_BY_TRANSACTION, "NO");

        // The fourth argument is null here, while the transaction search passes
        // "transactionSummaryPO".
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(SearchTransactionsByLocationActivity.this, PackageUtil
                        .getBaseUrl(SearchTransactionsByLocationActivity.this)
                        + "/mobile/android/search.mobile3", parametersMap, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                            @Override
                            public void handleResponse(final JSONObject json) throws Exception {
                                System.out.println("handle response" + json.toString());
                                // The reply is stored before handleResponseFromServer, because
                                // that method reads jsonResponse instead of taking a parameter.
                                jsonResponse = json;
                                handleResponseFromServer();
                                handleProjectResult(false);
                            }

                        });

        // Each setter returns the task, so they chain before execute. loadTransaction does not
        // call these setters and runs with the task's defaults.
        task.setCloseWhenError(false).setShowProgressBar(true).setCheckResponse(false).execute();

    }

    private void handleResponseFromServer() {
        SearchResidentialTransactionsHelper.handleSearchResult(SearchTransactionsByLocationActivity.this, jsonResponse,
                        getJacksonObjMapper(), transactionsMap);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

        // Unlike the district activity, this does not check which view is showing; a tap on any
        // ProjectPO opens the unit screen.
        Object obj = adapter.getItem(position);
        if (obj instanceof ProjectPO) {
            ProjectPO po = (ProjectPO) adapter.getItem(position);

            goToNextActivity(po);
        }

    }

    private void goToNextActivity(ProjectPO po) {
        System.out.println("SearchResultUnitActivity towards");
        Intent intent = new Intent(this, SearchResultUnitActivity.class);
        intent.putExtra("ProjectPO", po);
        intent.putExtra("projectType", projectType);
        startActivity(intent);
    }

    @Override
    void loadTransaction(final boolean isSale) {
        adapter.clear();

        SimpleRequestResponseTask task = new SimpleRequestResponseTask(SearchTransactionsByLocationActivity.this, PackageUtil
                        .getBaseUrl(SearchTransactionsByLocationActivity.this)
                        + "/mobile/android/search.mobile3", populateSalesTransactionsRequestParameterMap(isSale),
                        "transactionSummaryPO", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                            @Override
                            public void handleResponse(final JSONObject json) throws Exception {
                                handleTransactionsResponse(json, isSale);
                            }

                        });

        task.execute();
    }

    /**
     * Besides building the map, this can change searchCriteriaPO by storing default subtypes in
     * it, and loadProject will send those subtypes if it runs later.
     */
    private Map<String, String> populateSalesTransactionsRequestParameterMap(boolean isSale) {

        Map<String, String> parametersMap = new HashMap<String, String>();
        System.out.println("searchCriteriaPO.getPropertyType() " + searchCriteriaPO.getPropertyType());
        System.out.println("getProject Type " + projectType);

        // default subtypes per project type when none was chosen
        if (StringUtil.isNullOrEmpty(searchCriteriaPO.getPropertyType()) == true) {
            // projectType must not be null when no property type was chosen, or equals throws.
            // Types other than "2" and "3" leave the subtype empty.
            if (projectType.equals("2")) {
                searchCriteriaPO.setPropertyType("18,6,10,17,8,4,2,5,1,86,85,80,81,16,3,19,7");
            } else if (projectType.equals("3")) {
                searchCriteriaPO.setPropertyType("14,20,11,12,15,13,82");

            }
        }
        parametersMap.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);

        // This "1" does not reach the server, because searchType is put again below and
        // HashMap.put replaces the value for a key that already exists.
        parametersMap.put(SearchTransactionsByLocationActivity.PARAM_SEARCH_TYPE, "1");

        parametersMap.put(SearchTransactionsByLocationActivity.PARAM_PROJECT_TYPE, projectType);

        parametersMap.put(SearchTransactionsByLocationActivity.PARAM_SEARCH_RADIUS, searchCriteriaPO.getRadius());

        parametersMap.put(SearchTransactionsByLocationActivity.PARAM_POSTAL_CODE, searchCriteriaPO.getPostalCode());

        parametersMap.put(SearchTransactionsByLocationActivity.PARAM_CD_RESEARCH_SUBTYPE_LIST,
                        searchCriteriaPO.getPropertyType());
        parametersMap.put(SearchTransactionsByLocationActivity.PARAM_TYPE_OF_AREA, searchCriteriaPO.getTypeOfArea());
        parametersMap.put(SearchTransactionsByLocationActivity.PARAM_TENURE_TYPE, searchCriteriaPO.getTenure());

        parametersMap.put(SearchTransactionsByLocationActivity.PARAM_BUILT, searchCriteriaPO.getMinSize());

        parametersMap.put(SearchTransactionsByLocationActivity.PARAM_BUILT_MAX, searchCriteriaPO.getMaxSize());

        parametersMap.put(SearchTransactionsByLocationActivity.PARAM_AGE, searchCriteriaPO.getMinAge());
        parametersMap.put(SearchTransactionsByLocationActivity.PARAM_AGE_MAX, searchCriteriaPO.getMaxAge());

        parametersMap.put(SearchTransactionsByLocationActivity.PARAM_BEDROOM_MIN, searchCriteriaPO.bedrooms);
        parametersMap.put(SearchTransactionsByLocationActivity.PARAM_BEDROOM_MAX, searchCriteriaPO.bedroomsMax);

        // For example, radius "0" sends searchType "2", and "1" sends "4". A null radius also
        // sends "4", since "0".equals(null) is false.
        String radius = searchCriteriaPO.getRadius();
        if ("0".equals(radius)) {
            parametersMap.put(SearchTransactionsByLocationActivity.PARAM_SEARCH_TYPE, "2");
        } else {
            parametersMap.put(SearchTransactionsByLocationActivity.PARAM_SEARCH_TYPE, "4");
        }

        // String.valueOf(true) gives "true", while the project search sends "NO" under this key.
        parametersMap.put(SearchTransactionsByLocationActivity.PARAM_SEARCH_BY_TRANSACTION, String.valueOf(true));
        if (isSale) {
            parametersMap.put(SearchTransactionsByLocationActivity.PARAM_TYPE, "S");// sale
        } else {
            parametersMap.put(SearchTransactionsByLocationActivity.PARAM_TYPE, "R");// rent
        }
        // A price bound goes into the request only when it is not null or empty.
        if (StringUtil.isNullOrEmpty(price) == false) {
            parametersMap.put("price", price);
        }
        if (StringUtil.isNullOrEmpty(priceMax) == false) {
            parametersMap.put("priceMax", priceMax);
        }

        return parametersMap;

    }

}
