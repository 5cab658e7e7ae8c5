/*
 * Searches projects by a text passed in the intent and shows the matches through the inherited
 * project-results screen. loadProject posts the text to the search endpoint on a worker thread and
 * stores the raw reply in jsonResponse. Back on the UI thread, the reply and transactionsMap go to
 * SearchResidentialTransactionsHelper, results are handled, and the progress dialog is closed.
 * Exceptions on the worker thread go to ExceptionHandler on the UI thread.
 */
package sg.eldaza.mobile.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.Map;

import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.helper.SearchResidentialTransactionsHelper;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class SearchListingsByLocationActivity extends
		SearchTransactionsResultProjectsActivity implements
		AdapterView.OnItemClickListener {

	private static final String ACTION_SEARCH_PROJECT_BY_TYPE = "searchProjectsByType";

	protected static final String PARAM_SEARCH_RADIUS = "searchRadius";

	protected static final String PARAM_SEARCH_TEXT = "searchText";

	protected static final String PARAM_TYPE = "type";

	protected static final String PARAM_POSTAL_CODE = "postalCode";

	private static final String PARAM_SEARCH_TYPE = "searchType";

	private static final String PARAM_PROJECT_TYPE = "projectType";

	private static final String PARAM_SEARCH_BY_TRANSACTION = "searchByTransaction";

	private String searchText;

	@Override
	void getParametersFromIntent() {
		this.searchText = getIntent().getStringExtra("searchText");
	}

	@Override
	void setViews() {
		// The view option is offered only when no search text came in; the flag is set before
		// super.setViews so the parent sees it.
		if (StringUtil.isNullOrEmpty(searchText))
			showViewOption = true;
		else
			showViewOption = false;
		super.setViews();
	}

	@Override
	void loadProject() {
		showProgressDialog();
		// The post runs off the UI thread, and every view update is posted back through
		// runOnUiThread because Android views may only be touched on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = PackageUtil
							.getBaseUrl(SearchListingsByLocationActivity.this)
							+ "/mobile/android/search.mobile3";
					Map<String, String> parametersMap = new HashMap<String, String>();

					parametersMap.put("action",
							ACTION_SEARCH_PROJECT_BY_TYPE);
					parametersMap.put(PARAM_SEARCH_TEXT, searchText);
					// These three values are sent unchanged with every search; only searchText
					// varies between requests.
					parametersMap.put(PARAM_SEARCH_TYPE, "2");
					parametersMap.put(PARAM_PROJECT_TYPE, "1");
					parametersMap.put(PARAM_SEARCH_BY_TRANSACTION, "NO");
					jsonResponse = JSONHTTPPoster.doPost(
							SearchListingsByLocationActivity.this, url,
							parametersMap);
					runOnUiThread(new Runnable() {

						public void run() {
							// The reply goes to the helper first, then the project results are
							// handled, and the dialog is hidden only after both steps.
							handleResponse();
							handleProjectResult(false);
							hideProgressDialog();
						}
					});
				} catch (Exception e) {
					// Any exception from building the URL or from the post is reported on the UI
					// thread instead of being handled in the worker.
					runOnUiThread(new ExceptionHandler(
							SearchListingsByLocationActivity.this, e));
				}
			}
		}).start();
	}

	private void handleResponse() {
		SearchResidentialTransactionsHelper.handleSearchResult(this,
				jsonResponse, getJacksonObjMapper(), transactionsMap);
	}

	/**
	 * Transactions are not loaded on this screen, so this override does nothing.
	 */
	@Override
	void loadTransaction(boolean fromSpinnerChange) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Only clicks on ProjectPO rows are forwarded; taps on any other item type are ignored.
		Object obj = (Object) adapter.getItem(position);
		if (obj instanceof ProjectPO) {
			ProjectPO po = (ProjectPO) adapter.getItem(position);
			goToNextActivity(po);
		}

	}

	private void goToNextActivity(ProjectPO po) {
	}

}
