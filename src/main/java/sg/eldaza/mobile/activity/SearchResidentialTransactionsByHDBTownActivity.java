/*
 * Searches HDB residential data with projectType fixed at "2", using only the SearchCriteria extra
 * from the intent. The project mode posts the towns, property types and age range on a background
 * thread with searchType "5" and searchByTransaction "NO", stores the reply in jsonResponse, then
 * parses it into transactionsMap and shows the projects on the UI thread. The transaction mode
 * sends the same criteria plus the price bounds and sale or rental type through
 * SimpleRequestResponseTask. Tapping a project opens the unit screen with projectType "2".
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

public class SearchResidentialTransactionsByHDBTownActivity extends SearchTransactionsResultProjectsActivity implements AdapterView.OnItemClickListener {
	protected static final String PARAM_AGE = "age";
	protected static final String PARAM_AGE_MAX = "ageMax";
	protected static final String PARAM_TYPE = "type";
	protected static final String PARAM_HDB_TOWN_LIST = "hdbTowns";

	protected static final String PARAM_CD_RESEARCH_SUBTYPE_LIST = "cdResearchSubtypes";
	private static final String ACTION_SEARCH_PROJECT_BY_TYPE = "searchProjectsByType";
	private static final String PARAM_SEARCH_TYPE = "searchType";
	private static final String PARAM_SEARCH_BY_TRANSACTION = "searchByTransaction";
	private static final String PARAM_PROJECT_TYPE = "projectType";

	private SearchCriteriaPO searchCriteriaPO;

	@Override
	void getParametersFromIntent() {
		// The only extra read; project type, search type and endpoint are fixed in this class.
		searchCriteriaPO = (SearchCriteriaPO) this.getIntent().getSerializableExtra("SearchCriteria");
	}

	@Override
	void setViews() {
		showViewOption = true;
		super.setViews();
	}

	@Override
	void loadProject() {
		showProgressDialog();
		// The post blocks, so it runs off the UI thread; Android rejects network calls made on the
		// main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String authMobileUrl = PackageUtil.getBaseUrl(SearchResidentialTransactionsByHDBTownActivity.this) + "/mobile/android/search.mobile3";
					Map<String, String> parametersMap = new HashMap<String, String>();
					// default key value
					parametersMap.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);
					parametersMap.put(PARAM_PROJECT_TYPE, "2");
					// Criteria values are put without null checks, so an absent criterion becomes
					// a null value in the map.
					parametersMap.put(PARAM_HDB_TOWN_LIST, searchCriteriaPO.getHdbTowns());
					parametersMap.put(PARAM_CD_RESEARCH_SUBTYPE_LIST, searchCriteriaPO.getPropertyType());
					parametersMap.put(PARAM_AGE, searchCriteriaPO.getMinAge());
					parametersMap.put(PARAM_AGE_MAX, searchCriteriaPO.getMaxAge());
					parametersMap.put(PARAM_SEARCH_BY_TRANSACTION, "NO");
					parametersMap.put(PARAM_SEARCH_TYPE, "5");
					System.out.println("parametersMap******************" + parametersMap);
					jsonResponse = JSONHTTPPoster.doPost(SearchResidentialTransactionsByHDBTownActivity.this, authMobileUrl, parametersMap);
					// handleResponse fills transactionsMap before handleProjectResult(false) is
					// called, and both touch views, so they run on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							handleResponse();
							handleProjectResult(false);
							hideProgressDialog();
						}
					});

				} catch (Exception ex) {
					// A failed post or a null searchCriteriaPO is reported through
					// ExceptionHandler on the UI thread.
					runOnUiThread(new ExceptionHandler(SearchResidentialTransactionsByHDBTownActivity.this, ex));
				}
			}
		}).start();

	}

	private void handleResponse() {
		SearchResidentialTransactionsHelper.handleSearchResult(this, jsonResponse, getJacksonObjMapper(), transactionsMap);
	}

	@Override
	@AuthenticationAspect.RequireAuthenticationClient
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Object obj = adapter.getItem(position);
		// Only ProjectPO rows open the unit screen; any other item type is ignored.
		if (obj instanceof ProjectPO) {
			ProjectPO projectPO = (ProjectPO) adapter.getItem(position);
			Intent intent = new Intent(this, SearchResultUnitActivity.class);
			intent.putExtra("ProjectPO", projectPO);
			intent.putExtra("projectType", "2");
			this.startActivity(intent);
		}
	}

	@Override
	void loadTransaction(final boolean isSale) {
		// Old rows are removed before the new request starts.
		adapter.clear();
		// "transactionSummaryPO" is passed as the task's fourth argument; isSale is final so the
		// callback can forward it.
		new SimpleRequestResponseTask(SearchResidentialTransactionsByHDBTownActivity.this, PackageUtil.getBaseUrl(SearchResidentialTransactionsByHDBTownActivity.this) + "/mobile/android/search.mobile3", populateSalesTransactionsRequestParameterMap(isSale), "transactionSummaryPO", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			public void handleResponse(JSONObject response) throws Exception {
				handleTransactionsResponse(response, isSale);
			}
		}).execute();
	}

	private Map<String, String> populateSalesTransactionsRequestParameterMap(boolean isSale) {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);
		// HashMap.put replaces this entry when "5" is put under the same key below, so the request
		// carries searchType "5".
		parametersMap.put(PARAM_SEARCH_TYPE, "1");
		parametersMap.put(PARAM_PROJECT_TYPE, "2");
		parametersMap.put(PARAM_HDB_TOWN_LIST, searchCriteriaPO.getHdbTowns());
		parametersMap.put(PARAM_CD_RESEARCH_SUBTYPE_LIST, searchCriteriaPO.getPropertyType());
		parametersMap.put(PARAM_AGE, searchCriteriaPO.getMinAge());
		parametersMap.put(PARAM_AGE_MAX, searchCriteriaPO.getMaxAge());
		parametersMap.put(PARAM_SEARCH_TYPE, "5");
		// Sends the text "true" for searchByTransaction.
		parametersMap.put(PARAM_SEARCH_BY_TRANSACTION, String.valueOf(true));
		// The price bounds are parent fields and are sent only when non-empty.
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
		return parametersMap;
	}
}
