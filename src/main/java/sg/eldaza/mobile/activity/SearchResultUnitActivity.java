/*
 * Loads the units of one project from the server, lists them with a keyword filter, and opens
 * related screens for that project. setViews finds the views and calls getTransactionsResult,
 * which posts the project's id, subtype and street key in the background. The callback stores the
 * reply in the inherited jsonResponse, and handleResponseFromServer builds unitList with a
 * synthetic last-sold record first, followed by the parsed units, then attaches the adapter. The
 * click handlers read unitList through getLastSoldUnit, so before a reply arrives they pass a null
 * "UnitPO" extra.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.type.TypeFactory;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.SearchResultUnitAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.UnitPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.LeadGenerationTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SearchResultUnitActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final String PARAM_ID = "id";
	private static final String PARAM_CD_RESEARCH_SUBTYPE = "cdResearchSubtype";
	private static final String PARAM_STREET_KEY = "streetKey";
	/**
	 * Key of the JSON array of units in the server reply, used both to validate the reply and to
	 * read the array.
	 */
	private static final String RESPONSE_PARAM_BLK_FLR_UNIT = "blockFloorUnit";
	private static String SERVLET_URL_LOAD_BLK_FLR = "/mobile/android/loadBlockFloorUnit.mobile3";
	private static String ACTION_LOAD_BLK_FLR_UNIT = "loadBlockFloorUnits";

	private ProjectPO projectPO;
	private TitleBar2 t2;
	private ListView listView;
	private int position;
	private int previousPosition = -1;
	private SearchResultUnitAdapter adapter;
	private EditText editTextSearch;
	/**
	 * Null until a valid reply is handled. Its first element is always the synthetic last-sold
	 * record, and the adapter gets a separate list, so the adapter's changes to its own list do
	 * not alter this one.
	 */
	private List<UnitPO> unitList;
	/**
	 * Taken from the intent and passed to the adapter. The value "3" also shows the
	 * export-transactions link.
	 */
	private String projectType;

	@Override
	int getRootLayout() {
		return R.layout.search_result_by_unit;
	}

	@Override
	void getParametersFromIntent() {
		// projectPO must be present: setViews and the request map dereference it without a null
		// check.
		this.projectPO = (ProjectPO)getIntent().getSerializableExtra("ProjectPO");
		this.projectType = getIntent().getStringExtra("projectType");
	}

	@Override
	void setViews() {
		t2 = (TitleBar2)findViewById(R.id.titlebar2);
		t2.setTitle(projectPO.getName());

		listView = (ListView) findViewById(R.id.listView_result);
		// Starts the request before the search box and listeners are set up; the reply arrives
		// later, which is why the text watcher checks for a null adapter.
		getTransactionsResult();

		editTextSearch = (EditText) findViewById(R.id.edittext_search);

		LinearLayout exportTransationsLayout = (LinearLayout) findViewById(R.id.linearlayout_exportTransactions);
		if ("3".equals(projectType)) {
			exportTransationsLayout.setVisibility(View.VISIBLE);

			TextView textViewExportTransactions = (TextView) findViewById(R.id.textView_exportTransactions);
			textViewExportTransactions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), SearchTransactionsExportTransactionActivity.class);
					// getLastSoldUnit returns null if the unit list has not loaded yet, so the
					// export screen can receive a null UnitPO.
					intent.putExtra("UnitPO", getLastSoldUnit());
					intent.putExtra("ProjectPO", projectPO);
					startActivity(intent);
				}
			});
		} else
			exportTransationsLayout.setVisibility(View.GONE);

		final View activityRootView = findViewById(R.id.relativeLayout_selectUnit);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				Rect r = new Rect();
				activityRootView.getWindowVisibleDisplayFrame(r);
				// The visible frame shrinks when the soft keyboard covers the window. For example,
				// a root height of 1920 with a visible frame of 1200 gives 720, which is above
				// 100, so the dropdown bar is hidden. A gap of 100 or less shows it again.
				int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
				if (heightDiff > 100)
					findViewById(R.id.linearLayout_dropdown).setVisibility(View.GONE);
				else
					findViewById(R.id.linearLayout_dropdown).setVisibility(View.VISIBLE);
			}
		});

		editTextSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// The adapter exists only after a valid reply, so typing before then filters
				// nothing. The keyword is trimmed, so "  abc " filters on "abc".
				if (adapter != null && adapter.getFilter() != null) {
					String keyword = editTextSearch.getText().toString();
					adapter.getFilter().filter(keyword.trim());
				}
			}
		});
		//close keyboard while user scroll the list!
		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				UIUtil.removeKeyboard(SearchResultUnitActivity.this, editTextSearch);
				// Returning false leaves the event unconsumed, so the list still scrolls normally.
				return false;
			}
		});
	}

	void getTransactionsResult() {
		Map<String, String> parametersMap = populateRequestParameterMap();

		// The progress bar, response check, close-on-error and exception propagation are all
		// turned off. The reply is validated later by handleResponseFromServer, and a failure only
		// prints a line.
		new SimpleRequestResponseTask(SearchResultUnitActivity.this, PackageUtil.getBaseUrl(this) + SERVLET_URL_LOAD_BLK_FLR, parametersMap,
				null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject jsonObject) {
				jsonResponse = jsonObject;
				handleResponseFromServer();
			}
		}) {
			@Override
			protected void actionOnFailure() {
				System.out.println("actionFailure ");
			}
		}.setCloseWhenError(false).setShowProgressBar(false).setCheckResponse(false).setSuppressException(true).execute();
	}

	private void handleResponseFromServer() {
		try {
			// If the reply lacks a valid unit array, nothing is built and any earlier unitList and
			// adapter stay in place.
			if (JSONHTTPPoster.checkResponse(this, jsonResponse, RESPONSE_PARAM_BLK_FLR_UNIT, true)) {
				this.unitList = new ArrayList<UnitPO>();

				//unit is a virtual record, use to get last sold unit
				UnitPO lastSold = new UnitPO();
				lastSold.setLastSold(true);
				lastSold.setProjectID(projectPO.getId());
				unitList.add(lastSold);

				JSONArray unitJSONArray = (JSONArray) jsonResponse.get(RESPONSE_PARAM_BLK_FLR_UNIT);
				// Jackson maps the array into an ArrayList of UnitPO. A parse error jumps to the
				// catch, leaving unitList holding only the synthetic record and no adapter set.
				List<UnitPO> resultList = getJacksonObjMapper().readValue(unitJSONArray.toString(), TypeFactory.collectionType(ArrayList.class, UnitPO.class));
				unitList.addAll(resultList);

				List<UnitPO> unitPOListForAdapter = new ArrayList<UnitPO>();
				unitPOListForAdapter.addAll(unitList);

				adapter = new SearchResultUnitAdapter(this, unitPOListForAdapter, projectPO, projectType);
				adapter.notifyDataSetChanged();
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
			}
		} catch(Exception e) {
			new ExceptionHandler(this, e).run();
		}
	}

	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> parametersMap = new HashMap<String, String>();

		parametersMap.put("action", ACTION_LOAD_BLK_FLR_UNIT);
		// These three project fields identify the project whose blocks, floors and units are
		// requested.
		parametersMap.put(PARAM_ID, projectPO.getId());
		parametersMap.put(PARAM_CD_RESEARCH_SUBTYPE, projectPO.getCdResearchSubtype());
		parametersMap.put(PARAM_STREET_KEY, projectPO.getStreetKey());
		return parametersMap;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/*-------clicks------------------------------------------------------------*/
	public void goToLast30Transactions(View v) {
		Intent intent = new Intent(this, Latest30SalesTransactionsActivity.class);
		intent.putExtra("ProjectName", projectPO.getName());
		goToActivity(intent);
	}

	public void goToSalesListings(View v) {
		Intent intent = new Intent(this, SearchTransactionsSalesRentalListingsActivity.class);
		HomeSearchCriteriaPO searchCriteria = new HomeSearchCriteriaPO();
		// Only the literal "(Estate)" is removed, so "Orchid (Estate)" becomes "Orchid " with the
		// space kept.
		searchCriteria.setSearchText(projectPO.getName().replace("(Estate)",""));
		searchCriteria.setCrunchResearchStreetIds("");
		searchCriteria.setMaxResults("50");
		searchCriteria.setOrderCriteria("");
		searchCriteria.setCdResearchSubTypes(projectPO.getCdResearchSubtype());
		intent.putExtra("searchCriteria", searchCriteria);

		// Started directly rather than through goToActivity, so this screen gets no UnitPO or
		// ProjectPO extras, only the search criteria.
		startActivity(intent);

		//lead generation
		new LeadGenerationTask(SearchResultUnitActivity.this).setFeature("1").setFromUserId(UserDao.getUserId(this)).setMedium("5").setCrunchResearchStreetId(projectPO == null ? null : projectPO.getId()).run();
	}

	public void goToRentalInformation(View v) {
		Intent intent = new Intent(this, SearchResultRentalInfoActivity.class);
		intent.putExtra("subtitle", projectPO.getName());
		goToActivity(intent);
	}

	public void goToGeneralInformation(View v) {
		Intent intent = new Intent(this, SearchTransactionsGeneralInfoActivity.class);
		intent.putExtra("title", this.getResources().getString(R.string.searchTransactionSelectUnit_genrealInformation));
		intent.putExtra("subtitle", projectPO.getName());
		goToActivity(intent);

		//lead generation
		new LeadGenerationTask(SearchResultUnitActivity.this).setFeature("5").setFromUserId(UserDao.getUserId(this)).setMedium("5").setCrunchResearchStreetId(projectPO == null ? null : projectPO.getId()).run();
	}

	/**
	 * Attaches the last-sold record and the project to every screen opened through this helper.
	 */
	private void goToActivity(Intent intent) {
		intent.putExtra("UnitPO", getLastSoldUnit());
		intent.putExtra("ProjectPO", projectPO);
		startActivity(intent);
	}

	/**
	 * Returns the first entry flagged as last sold. With the list built above, that is always
	 * index 0. It returns null while unitList is unset.
	 */
	private UnitPO getLastSoldUnit() {
		if (unitList != null) {
			for (UnitPO unitPO : unitList) {
				if (unitPO.isLastSold())
					return unitPO;
			}
		}

		return null;
	}

}
