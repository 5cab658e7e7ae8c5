/*
 * Searches projects around a postal code and radius taken from the intent's SearchCriteriaPO, and
 * lists them through the inherited project-results screen. loadProject posts the search on a
 * background thread, then returns to the UI thread so the helper can fill the inherited
 * transactionsMap before handleProjectResult draws it. loadTransaction fetches sale or rental
 * transaction summaries with the same criteria plus the inherited price bounds. Tapping a project
 * opens SearchResultUnitActivity with the project and this screen's projectType.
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

public class SearchTransactionsByCurrentLocationActivity extends SearchTransactionsResultProjectsActivity implements AdapterView.OnItemClickListener {

	private static final String ACTION_SEARCH_PROJECT_BY_TYPE = "searchProjectsByType";

	private static final String PARAM_PROJECT_TYPE = "projectType";
	protected static final String PARAM_SEARCH_RADIUS = "searchRadius";
	protected static final String PARAM_POSTAL_CODE = "postalCode";
	protected static final String PARAM_CD_RESEARCH_SUBTYPE_LIST = "cdResearchSubtypes";
	protected static final String PARAM_TYPE_OF_AREA = "typeOfArea";
	protected static final String PARAM_TENURE_TYPE = "tenureType";
	protected static final String PARAM_BUILT = "built";
	protected static final String PARAM_BUILT_MAX = "builtMax";
	protected static final String PARAM_AGE = "age";
	protected static final String PARAM_AGE_MAX = "ageMax";
	private static final String PARAM_SEARCH_TYPE = "searchType";
	private static final String PARAM_SEARCH_BY_TRANSACTION = "searchByTransaction";
	protected static final String PARAM_TYPE = "type";

	private static final String RESPONSE_PARAM_PROJECTS = "Projects";

	private String projectType;
	private SearchCriteriaPO searchCriteriaPO;

	@Override
	void getParametersFromIntent() {
		this.searchCriteriaPO = (SearchCriteriaPO)getIntent().getSerializableExtra("SearchCriteria");
		this.projectType = getIntent().getStringExtra("projectType");
	}

	@Override
	void setViews() {
		showViewOption = true;
		super.setViews();

		// Sets RESULT_CANCELED before going back, so a caller that started this screen for a
		// result sees a cancellation.
		t2.setBackHandler(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				onBackPressed();
			}
		});
	}

	@Override
	void loadProject() {
		// The dialog is hidden only in the success callback. On an exception, the ExceptionHandler
		// runs on the UI thread instead.
		showProgressDialog();

		// doPost returns the reply synchronously, so it runs off the UI thread, and the results
		// are applied back on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = PackageUtil.getBaseUrl(SearchTransactionsByCurrentLocationActivity.this) + "/mobile/android/search.mobile3";

					Map<String, String> parametersMap = new HashMap<String, String>();

					parametersMap.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);
					parametersMap.put(PARAM_PROJECT_TYPE, projectType);
					parametersMap.put(PARAM_SEARCH_RADIUS, searchCriteriaPO.getRadius());
					parametersMap.put(PARAM_POSTAL_CODE, searchCriteriaPO.getPostalCode());
					parametersMap.put(PARAM_CD_RESEARCH_SUBTYPE_LIST, searchCriteriaPO.getPropertyType());
					parametersMap.put(PARAM_TYPE_OF_AREA, searchCriteriaPO.getTypeOfArea());
					parametersMap.put(PARAM_TENURE_TYPE, searchCriteriaPO.getTenure());
					parametersMap.put(PARAM_BUILT, searchCriteriaPO.getMinSize());
					parametersMap.put(PARAM_BUILT_MAX, searchCriteriaPO.getMaxSize());
					parametersMap.put(PARAM_AGE, searchCriteriaPO.getMinAge());
					parametersMap.put(PARAM_AGE_MAX, searchCriteriaPO.getMaxAge());
					// Project searches send "NO" here, while transaction searches send "true".
					parametersMap.put(PARAM_SEARCH_BY_TRANSACTION, "NO");

					String radius = searchCriteriaPO.getRadius();
					// A radius of "0" selects search type "2". Any other value, including null,
					// selects "4"; for example, "1" gives "4".
					if ("0".equals(radius))
						parametersMap.put(PARAM_SEARCH_TYPE, "2");
					else
						parametersMap.put(PARAM_SEARCH_TYPE, "4");

					jsonResponse = JSONHTTPPoster.doPost(SearchTransactionsByCurrentLocationActivity.this, url, parametersMap);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// handleResponse must run first, because it fills transactionsMap from
							// jsonResponse before handleProjectResult renders the results.
							handleResponse();
							handleProjectResult(false);
							hideProgressDialog();
						}
					});
				} catch (Exception e) {
					runOnUiThread(new ExceptionHandler(SearchTransactionsByCurrentLocationActivity.this, e));
				}
			}
		}).start();
	}

	private void handleResponse() {
		SearchResidentialTransactionsHelper.handleSearchResult(this, jsonResponse, getJacksonObjMapper(), transactionsMap);
	}

	@Override
	@AuthenticationAspect.RequireAuthenticationClient
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object selectItem = adapter.getItem(position);
		// Only ProjectPO rows navigate; rows of any other type are ignored.
		if (selectItem instanceof ProjectPO) {
			//navigate to search result unit activity
			ProjectPO projectPO = (ProjectPO) adapter.getItem(position);
			Intent intent = new Intent(this, SearchResultUnitActivity.class);
			intent.putExtra("ProjectPO", projectPO);
			intent.putExtra("projectType", this.projectType);
			startActivity(intent);
		}
	}

	@Override
	void loadTransaction(final boolean isSale) {
		// Clearing first keeps the previous rows from showing while the new request is pending.
		adapter.clear();

		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/android/search.mobile3",
				populateSalesTransactionsRequestParameterMap(isSale), "transactionSummaryPO", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject jsonObject) throws Exception {
				handleTransactionsResponse(jsonObject, isSale);
			}
		}).execute();
	}

	private Map<String, String> populateSalesTransactionsRequestParameterMap(boolean isSale) {
		Map<String, String> parametersMap = new HashMap<String, String>();

		parametersMap.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);
		// This "1" is replaced below by "2" or "4", because putting a value on an existing HashMap
		// key overwrites it.
		parametersMap.put(PARAM_SEARCH_TYPE, "1");
		parametersMap.put(PARAM_PROJECT_TYPE, projectType);
		parametersMap.put(PARAM_SEARCH_RADIUS, searchCriteriaPO.getRadius());
		parametersMap.put(PARAM_POSTAL_CODE, searchCriteriaPO.getPostalCode());
		parametersMap.put(PARAM_CD_RESEARCH_SUBTYPE_LIST, searchCriteriaPO.getPropertyType());
		parametersMap.put(PARAM_TYPE_OF_AREA, searchCriteriaPO.getTypeOfArea());
		parametersMap.put(PARAM_TENURE_TYPE, searchCriteriaPO.getTenure());
		parametersMap.put(PARAM_BUILT, searchCriteriaPO.getMinSize());
		parametersMap.put(PARAM_BUILT_MAX, searchCriteriaPO.getMaxSize());
		parametersMap.put(PARAM_AGE, searchCriteriaPO.getMinAge());
		parametersMap.put(PARAM_AGE_MAX, searchCriteriaPO.getMaxAge());
		String radius = searchCriteriaPO.getRadius();
		if ("0".equals(radius))
			parametersMap.put(PARAM_SEARCH_TYPE, "2");
		else
			parametersMap.put(PARAM_SEARCH_TYPE, "4");
		parametersMap.put(PARAM_SEARCH_BY_TRANSACTION, String.valueOf(true));

		// "S" requests sale transactions and "R" requests rental transactions.
		if (isSale)
			parametersMap.put(PARAM_TYPE, "S");
		else
			parametersMap.put(PARAM_TYPE, "R");

		// The inherited price bounds are sent only when non-empty, so an unset bound leaves that
		// side of the range open.
		if (!StringUtil.isNullOrEmpty(price))
			parametersMap.put("price", price);
		if (!StringUtil.isNullOrEmpty(priceMax))
			parametersMap.put("priceMax", priceMax);
		return parametersMap;
	}

}
