/*
 * Runs a residential search from the criteria, postal code and project type in the launching
 * intent, in one of two modes against the same mobile search endpoint. The project mode posts on a
 * background thread, stores the reply in the shared jsonResponse field, then on the UI thread
 * parses it into transactionsMap and shows the projects. The transaction mode asks for sales ("S")
 * or rentals ("R") through SimpleRequestResponseTask and hands the reply to
 * handleTransactionsResponse. Both modes read the fields that getParametersFromIntent sets, so it
 * must have run first. Tapping a project row opens the unit screen with that project and the same
 * projectType.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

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

public class SearchResidentialTransactionsByAdvancedSearchActivity extends SearchTransactionsResultProjectsActivity implements AdapterView.OnItemClickListener {

	protected static final String PARAM_BUILT = "built";
	protected static final String PARAM_AGE = "age";
	protected static final String PARAM_AGE_MAX = "ageMax";
	protected static final String PARAM_TYPE = "type";
	protected static final String PARAM_SEARCH_RADIUS = "searchRadius";
	protected static final String PARAM_DISTRICT = "districts";
	protected static final String PARAM_HDB_TOWN_LIST = "hdbTowns";

	protected static final String PARAM_CD_RESEARCH_SUBTYPE_LIST = "cdResearchSubtypes";
	protected static final String PARAM_TENURE = "tenureType";
	private static final String ACTION_SEARCH_PROJECT_BY_TYPE = "searchProjectsByType";
	private static final String PARAM_SEARCH_TYPE = "searchType";
	private static final String PARAM_SEARCH_BY_TRANSACTION = "searchByTransaction";
	private static final String PARAM_PROJECT_TYPE = "projectType";
	private String keyword;
	private SearchCriteriaPO searchCriteriaPO;
	private String postalCode;
	TextView txtKeyword;

	/**
	 * Overwritten in getParametersFromIntent by the "projectType" extra, and kept empty when the
	 * caller did not supply it.
	 */
	private String projectType = "";

	@Override
	void getParametersFromIntent() {
		searchCriteriaPO = (SearchCriteriaPO) this.getIntent().getSerializableExtra("SearchCriteria");
		keyword = this.getIntent().getStringExtra("searchText");
		postalCode = this.getIntent().getStringExtra("postalCode");
		// A missing extra becomes "", so the trim() when transactions are loaded and the
		// projectType sent with each request are never null.
		projectType = this.getIntent().getStringExtra("projectType") == null ? "" : this.getIntent().getStringExtra("projectType");
		System.out.println("projectType ******" + projectType);
	}

	@Override
	void setViews() {
		// Set before super.setViews() so the flag is already true when the base setup runs.
		showViewOption = true;
		super.setViews();
	}

	@Override
	void loadProject() {
		showProgressDialog();
		// The post blocks, so it runs off the UI thread; Android rejects network calls made on the
		// main thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					String authMobileUrl = PackageUtil.getBaseUrl(SearchResidentialTransactionsByAdvancedSearchActivity.this) + "/mobile/android/search.mobile3";
					Map<String, String> parametersMap = new HashMap<String, String>();
					// default key value
					parametersMap.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);
					parametersMap.put(PARAM_PROJECT_TYPE, projectType);
					parametersMap.put(PARAM_SEARCH_TYPE, "4");
					parametersMap.put(PARAM_SEARCH_BY_TRANSACTION, "NO");
					// Each absent criterion is sent as "" rather than null, so the map holds no
					// null values from searchCriteriaPO.
					parametersMap.put(PARAM_CD_RESEARCH_SUBTYPE_LIST, searchCriteriaPO.getPropertyType() == null ? "" : searchCriteriaPO.getPropertyType());
					parametersMap.put(PARAM_AGE, searchCriteriaPO.getMinAge() == null ? "" : searchCriteriaPO.getMinAge());
					parametersMap.put(PARAM_AGE_MAX, searchCriteriaPO.getMaxAge() == null ? "" : searchCriteriaPO.getMaxAge());
					parametersMap.put(PARAM_TENURE, searchCriteriaPO.getTenure() == null ? "" : searchCriteriaPO.getTenure());
					parametersMap.put(PARAM_BUILT, searchCriteriaPO.getMinSize() == null ? "" : searchCriteriaPO.getMinSize());
					parametersMap.put("builtMax", searchCriteriaPO.getMaxSize() == null ? "" : searchCriteriaPO.getMaxSize());
					parametersMap.put("typeOfArea", searchCriteriaPO.getTypeOfArea() == null ? "" : searchCriteriaPO.getTypeOfArea());
					// With no radius the request asks for radius "0".
					parametersMap.put(PARAM_SEARCH_RADIUS, searchCriteriaPO.getRadius() == null ? "0" : searchCriteriaPO.getRadius());
					// Sent untrimmed and may be null here, unlike the transaction request, which
					// trims it.
					parametersMap.put("postalCode", postalCode);
					System.out.println("parametersMap****************** load Project" + parametersMap);
					// The reply is kept in the jsonResponse field, which handleResponse reads
					// later on the UI thread.
					jsonResponse = JSONHTTPPoster.doPost(SearchResidentialTransactionsByAdvancedSearchActivity.this, authMobileUrl, parametersMap);
					// View updates must happen on the UI thread; handleResponse runs first so
					// transactionsMap is filled before handleProjectResult(false) is called.
					runOnUiThread(new Runnable() {
						public void run() {
							handleResponse();
							handleProjectResult(false);
							hideProgressDialog();
						}
					});

				} catch (Exception ex) {
					// Any failure in building or posting the request, including a null
					// searchCriteriaPO, is handed to ExceptionHandler on the UI thread.
					runOnUiThread(new ExceptionHandler(SearchResidentialTransactionsByAdvancedSearchActivity.this, ex));
				}
			}
		}).start();
	}

	private void handleResponse() {
		// Parses jsonResponse with the activity's Jackson mapper and fills the shared
		// transactionsMap.
		SearchResidentialTransactionsHelper.handleSearchResult(this, jsonResponse, getJacksonObjMapper(), transactionsMap);
	}

	@Override
	@AuthenticationAspect.RequireAuthenticationClient
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Object obj = adapter.getItem(position);
		// Only ProjectPO rows open the unit screen; any other item type in the adapter is ignored.
		if (obj instanceof ProjectPO) {
			ProjectPO projectPO = (ProjectPO) adapter.getItem(position);
			Intent intent = new Intent(this, SearchResultUnitActivity.class);
			intent.putExtra("ProjectPO", projectPO);
			intent.putExtra("projectType", projectType);
			this.startActivity(intent);
		}
	}

	@Override
	void loadTransaction(final boolean isSale) {
		// Old rows are removed before the request starts, so the list never mixes a previous
		// result with the new one.
		adapter.clear();
		System.out.println("Url*****" + PackageUtil.getBaseUrl(SearchResidentialTransactionsByAdvancedSearchActivity.this) + "/mobile/android/search.mobile3");
		// isSale is final so the callback can pass it on; the task is given "" as its fourth
		// argument.
		new SimpleRequestResponseTask(SearchResidentialTransactionsByAdvancedSearchActivity.this, PackageUtil.getBaseUrl(SearchResidentialTransactionsByAdvancedSearchActivity.this) + "/mobile/android/search.mobile3", populateSalesTransactionsRequestParameterMap(isSale), "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			public void handleResponse(JSONObject response) throws Exception {
				handleTransactionsResponse(response, isSale);
			}
		}).execute();
	}

	private Map<String, String> populateSalesTransactionsRequestParameterMap(boolean isSale) {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);
		// postalCode and projectType are trimmed, so the postalCode extra must be present; a missing
		// one throws NullPointerException here.
		parametersMap.put("postalCode", postalCode.trim());
		parametersMap.put(PARAM_SEARCH_BY_TRANSACTION, "Yes");
		// An absent radius is sent as "0"; a present one is trimmed, so " 2 " is sent as "2".
		parametersMap.put(PARAM_SEARCH_RADIUS, (searchCriteriaPO.getRadius() == null ? "0" : searchCriteriaPO.getRadius().trim()));
		parametersMap.put(PARAM_SEARCH_TYPE, "4");
		parametersMap.put(PARAM_PROJECT_TYPE, projectType.trim());
		// The price bounds are fields from the parent activity and are sent only when non-empty.
		if (!StringUtil.isNullOrEmpty(price)) {
			parametersMap.put("price", price);
		}
		if (!StringUtil.isNullOrEmpty(priceMax)) {
			parametersMap.put("priceMax", priceMax);
		}
		// true gives type "S" (sales), false gives "R" (rentals).
		if (isSale) {
			parametersMap.put(PARAM_TYPE, "S");
		} else {
			parametersMap.put(PARAM_TYPE, "R");
		}
		System.out.println("parametersMap****************** load transation" + parametersMap);
		return parametersMap;
	}
}
