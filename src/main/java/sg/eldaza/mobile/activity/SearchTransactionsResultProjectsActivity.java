/*
 * Shows the results of a residential transaction search in one sectioned list, with three tabs:
 * projects, sale transactions and rental transactions. setViews wires the tabs, creates the
 * adapter and transactionsMap, and then calls the abstract loadProject. Project data goes through
 * transactionsMap into handleProjectResult. Transaction data goes through loadTransaction and
 * handleTransactionsResponse into an "Info" section and a "Details" section. A price range chosen
 * in DoublePickerActivity comes back through onActivityResult, which stores the bounds, empties
 * the list and reloads the current tab.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import sg.eldaza.mobile.R;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SearchResultTransactionsDetailsAdapter;
import sg.eldaza.mobile.adapter.SearchTransactionsResultProjectAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.domain.KeyValueMap;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.TransactionPO;
import sg.eldaza.mobile.domain.TransactionsHolder;

public abstract class SearchTransactionsResultProjectsActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * Sent with the picker launch and checked in onActivityResult, so that only the price picker's
	 * result changes the filter.
	 */
	private static final int REQUEST_CODE_SELECT_PRICE_RANGE = 5;
	
	protected static final String RESPONSE_PARAM_TRANSACTION_SUMMARY_PO = "transactionSummaryPO";
	/**
	 * Tab identifiers. CURRENT_VIEW is static, so one value is shared by every instance in the
	 * process and keeps the last tab chosen after this activity is gone.
	 */
	protected static int CURRENT_VIEW_PROJECT_LISTINGS = 1;
	protected static int CURRENT_VIEW_SALES_TRANSACTIONS = 2;
	protected static int CURRENT_VIEW_RENT_TRANSACTIONS = 3;
	protected static int CURRENT_VIEW = CURRENT_VIEW_PROJECT_LISTINGS;
	
	protected TextView viewByProjectsTV;
	protected TextView viewSalesTransactionsTV; 
	protected TextView viewRentalTransactionsTV; 
	
	protected MultiSectionsAdapter adapter; 
	protected ListView listView;
	
	protected boolean showViewOption = false;
	private boolean firstLoad = true;
	/**
	 * Text passed to the Info section title. Choosing either transaction tab resets it to "Any to
	 * Any".
	 */
	private String priceFilter = "Any to Any";
	
	/**
	 * Picker keys for the lower and upper price bounds. The sale tab resets them to "Any" and the
	 * rent tab resets them to empty strings.
	 */
	protected String price = "Any";
	protected String priceMax = "Any";
	
	/**
	 * Maps each section title to its projects. LinkedHashMap keeps insertion order, so
	 * handleProjectResult adds the sections in the order the keys were put.
	 */
	protected Map<String, List<ProjectPO>> transactionsMap;
	
	protected TitleBar2 t2;
	
	@Override
	int getRootLayout() {
		return R.layout.search_transactions_result_by_project;
	}
	
	@Override
	void setViews() {
		t2 = (TitleBar2) findViewById(R.id.titlebar2);
		t2.setTitle(getString(R.string.title_residentialTransaction));

		viewByProjectsTV = (TextView)findViewById(R.id.textview_view_by_project);
		viewSalesTransactionsTV = (TextView)findViewById(R.id.textview_view_sales_transactions);
		viewRentalTransactionsTV = (TextView)findViewById(R.id.textview_view_rental_transactions);
		
		
		// Each tab listener highlights its own tab (tab_blue background, white text) and puts the
		// other two back to blueTransparent99 with textBlue text.
		viewByProjectsTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CURRENT_VIEW = CURRENT_VIEW_PROJECT_LISTINGS;
				viewByProjectsTV.setBackgroundColor(getResources().getColor(R.color.tab_blue));
				viewByProjectsTV.setTextColor(getResources().getColor(R.color.white));
				viewSalesTransactionsTV.setBackgroundColor(getResources().getColor(R.color.blueTransparent99));
				viewSalesTransactionsTV.setTextColor(getResources().getColor(R.color.textBlue));
				viewRentalTransactionsTV.setBackgroundColor(getResources().getColor(R.color.blueTransparent99));
				viewRentalTransactionsTV.setTextColor(getResources().getColor(R.color.textBlue));
				System.out.println("viewByProjectsTV");
				loadProject();
			}
		});
		
		viewSalesTransactionsTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CURRENT_VIEW = CURRENT_VIEW_SALES_TRANSACTIONS;
				viewByProjectsTV.setBackgroundColor(getResources().getColor(R.color.blueTransparent99));
				viewByProjectsTV.setTextColor(getResources().getColor(R.color.textBlue));
				viewSalesTransactionsTV.setBackgroundColor(getResources().getColor(R.color.tab_blue));
				viewSalesTransactionsTV.setTextColor(getResources().getColor(R.color.white));
				viewRentalTransactionsTV.setBackgroundColor(getResources().getColor(R.color.blueTransparent99));
				viewRentalTransactionsTV.setTextColor(getResources().getColor(R.color.textBlue));
				
				// Clears any earlier price filter so the sale list loads unfiltered.
				priceFilter = "Any to Any";
				price = "Any";
				priceMax = "Any";
				loadTransaction(true);
			}
		});
		
		viewRentalTransactionsTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CURRENT_VIEW = CURRENT_VIEW_RENT_TRANSACTIONS;
				viewByProjectsTV.setBackgroundColor(getResources().getColor(R.color.blueTransparent99));
				viewByProjectsTV.setTextColor(getResources().getColor(R.color.textBlue));
				viewSalesTransactionsTV.setBackgroundColor(getResources().getColor(R.color.blueTransparent99));
				viewSalesTransactionsTV.setTextColor(getResources().getColor(R.color.textBlue));
				viewRentalTransactionsTV.setBackgroundColor(getResources().getColor(R.color.tab_blue));
				viewRentalTransactionsTV.setTextColor(getResources().getColor(R.color.white));
				
				priceFilter = "Any to Any";
				// The rent tab uses empty strings as its unbounded values, not "Any".
				price = "";
				priceMax = "";
				loadTransaction(false);
			}
		});

		
		// Created before the loadProject call at the end of this method, so the first load can
		// already fill the map.
		transactionsMap = new LinkedHashMap<String, List<ProjectPO>>();
		listView = (ListView) findViewById(R.id.listView_result);
		adapter = new MultiSectionsAdapter(this, 50);  
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// The tabs are made visible only when showViewOption is true. Otherwise they keep the
		// visibility set in the layout.
		if(showViewOption){
			viewByProjectsTV.setVisibility(View.VISIBLE);
			viewSalesTransactionsTV.setVisibility(View.VISIBLE);
			viewRentalTransactionsTV.setVisibility(View.VISIBLE);
		}
		
		System.out.println("setViewFinal");
		// The first content shown is always the project view, whatever CURRENT_VIEW holds.
		loadProject();
	}

	@Override
	void getParametersFromIntent() {
		
	}

	/**
	 * Called at the end of setViews and again each time the project tab is tapped.
	 */
	abstract void loadProject();

	protected void setProjectsNumberText(String msg){ 
		TextView tv = (TextView) findViewById(R.id.textView_projectsNumber);
		tv.setText(msg);
	}

	/**
	 * Empty by default. isSale is true from the sale tab and false from the rent tab.
	 */
	void loadTransaction(boolean isSale) {}

	/**
	 * Nothing happens when the map is null or empty, so the list keeps what it showed before.
	 * Otherwise the adapter is cleared first, so stale sections go, and one section is added per
	 * key. Each section has the key as its title and its projects listed by
	 * SearchTransactionsResultProjectAdapter. Any exception is shown through ExceptionHandler
	 * instead of being thrown.
	 */
	protected void handleProjectResult(boolean showDistanceFromProject){
		if (transactionsMap != null && transactionsMap.size() > 0) {      
			try {
				adapter.clear();
				Set<String> keys = transactionsMap.keySet();
				for (Iterator<String> i = keys.iterator(); i.hasNext();) {
					String key = i.next();
					adapter.updateOrAddSection(key, new SimpleSectionTitleAdapter(
							this, key, R.layout.simple_section_title_light_blue), false,
							new SearchTransactionsResultProjectAdapter(this, transactionsMap.get(key), showDistanceFromProject));
				}
				adapter.notifyDataSetChanged();
			
			} catch (Exception e) {			
				new ExceptionHandler(this, e).run();
			}
		}
	}

	/**
	 * Turns each key/value pair into a row map for SimpleAdapter. from and to match by position,
	 * so "description" goes to textview_description and "data" goes to textview_data. Each value
	 * must be a String, because the cast throws otherwise.
	 */
	protected  void populateTransactionInfo(List<KeyValueMap> infoList, Boolean isSale){
		String from[] = {"description", "data"};
		int to[] = {R.id.textview_description, R.id.textview_data};

		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
		for (KeyValueMap kvMap : infoList ) {
			HashMap<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("description", kvMap.getKey());
			dataMap.put("data", (String) kvMap.getValue());
			fillMaps.add(dataMap);
		}

		SimpleAdapter projectInfoAdapter = new SimpleAdapter(this, fillMaps, R.layout.search_result_by_transactions_project_info_row, from, to);
		
		// The title adapter gets isSale and the current priceFilter, so the Info header shows the
		// range in force, e.g. "Any to Any".
		adapter.updateOrAddSection("Info", new SimpleSectionTitleAdapter(
				this, getString(R.string.searchResultListings_transactionInfo), R.layout.transaction_info_title, isSale, priceFilter), false,
				projectInfoAdapter);
		adapter.notifyDataSetChanged();
	}

	protected  void populateTransactions(List<TransactionPO> transactions, boolean isSale){
		String title;
		if(isSale){
			title = "Sale Transactions";
		}else{
			title = "Rent Transactions";
		}
		// The title includes the count. For example, 12 sales give "Sale Transactions(12)".
		adapter.updateOrAddSection("Details", new SimpleSectionTitleAdapter(
				this, title + "(" + transactions.size() + ")", R.layout.simple_section_title_light_blue, "SALE"), false,
				new SearchResultTransactionsDetailsAdapter(this, transactions,isSale));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads the transactionSummaryPO object and maps it with Jackson into a TransactionsHolder. A
	 * null or empty transaction list shows a no-result dialog and leaves the list as it was.
	 * Otherwise Info is filled before Details. Parse errors are thrown to the caller.
	 */
	protected void handleTransactionsResponse(JSONObject json, boolean isSale) throws Exception { 
		JSONObject transactionPODataObject = (JSONObject) json.get(RESPONSE_PARAM_TRANSACTION_SUMMARY_PO);
		TransactionsHolder holder = getJacksonObjMapper().readValue(transactionPODataObject.toString(), TransactionsHolder.class);
		if(holder.getTransactionList() == null || holder.getTransactionList().size() == 0){
			UIUtil.getAlertDialog(this, getString(R.string.error), getString(R.string.noResult)).show();
			return;
		}
		
		populateTransactionInfo(holder.getTransactionInfo(), isSale);
		populateTransactions(holder.getTransactionList(), isSale);
	}
	
	/**
	 * Sale and rent use different price arrays. The same keys and values go to both pickers, so
	 * the minimum and the maximum share one set of options.
	 */
	public void selectAskingPriceRange(Boolean isSale) {
		String[] values;
		String[] keys;
		
		if(isSale){
			values = getResources().getStringArray(R.array.askingPriceValue);
			keys = getResources().getStringArray(R.array.askingPriceKey);
		}else{
			values = getResources().getStringArray(R.array.askingPriceRentValue);
			keys = getResources().getStringArray(R.array.askingPriceRentKey);
		}

		goToDoublePickerActivity(keys,keys, values, values, getResources().getString(R.string.askingPrice), REQUEST_CODE_SELECT_PRICE_RANGE);
		
	}
	
	/**
	 * The arrays and title travel as Intent extras. startActivityForResult means the choice comes
	 * back to onActivityResult with the same requestCode.
	 */
	private void goToDoublePickerActivity(String[] key1, String[] key2, String[] value1, String[] value2, String title, int requestCode) {
		Intent i = new Intent(this, sg.eldaza.mobile.activity.DoublePickerActivity.class);
		i.putExtra("picker1Key", key1);
		i.putExtra("picker2Key", key2);
		
		i.putExtra("picker1Value", value1);
		i.putExtra("picker2Value", value2);
		
		i.putExtra("title", title);
		startActivityForResult(i, requestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("activity Result "+requestCode+" - "+resultCode);
		// A cancelled picker, or any other request code, leaves the filter and the list unchanged.
		if (requestCode == REQUEST_CODE_SELECT_PRICE_RANGE && resultCode == RESULT_OK) {
			String value1 = data.getStringExtra("value1");
			String value2 = data.getStringExtra("value2");
			String key1 = data.getStringExtra("key1");
			String key2 = data.getStringExtra("key2");
			
			// Both branches store the returned keys as the bounds, clear the list and reload the
			// current tab's transactions. They differ only in the filter text, e.g. values "A" and "B" give "A
			// to B".
			if(value1.equals("Any") && value2.equals("Any")){
				priceFilter = "Any to Any";
				adapter.notifyDataSetChanged();
				price = key1;
				priceMax = key2;
				adapter.clear();
				adapter.notifyDataSetChanged();
				
				// true reloads sales. This includes the project tab, because only the rent tab
				// gives false.
				loadTransaction(CURRENT_VIEW != CURRENT_VIEW_RENT_TRANSACTIONS);
				
			}else{
				priceFilter = value1 +" to "+value2;
				adapter.notifyDataSetChanged();
				price = key1;
				priceMax = key2;
				System.out.println("price and priceMax"+price+" "+priceMax);
				adapter.clear();
				adapter.notifyDataSetChanged();

				loadTransaction(CURRENT_VIEW != CURRENT_VIEW_RENT_TRANSACTIONS);
			}

		}
	}
}
