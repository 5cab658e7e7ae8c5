/*
 * Shows a project's transaction data as a sectioned list, with an info section and then separate
 * Sale and Rent sections. setViews builds the view and adapter, calls the subclass's getData, then
 * reads the project name from the launching intent. Subclasses are expected to fill
 * transactionHolder and call populateDisplay or populateDisplay2, which turn the holder's info
 * pairs and transaction list into adapter sections. filterRentalTransactions rebuilds the list
 * from scratch so that only rentals, or only room rentals, are shown.
 */
package sg.eldaza.mobile.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sg.com.evnefen.xvaluewidget.infra.StringUtil;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SearchResultByTransactionsRentalSectionTitleAdapter;
import sg.eldaza.mobile.adapter.SearchResultTransactionsDetailsAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.domain.KeyValueMap;
import sg.eldaza.mobile.domain.TransactionPO;
import sg.eldaza.mobile.domain.TransactionsHolder;

public abstract class TransactionListingBaseActivity extends BaseActivity {

	protected ListView listView;
	/**
	 * Shared by every populate method; each one adds or updates sections by key on this single
	 * adapter.
	 */
	protected MultiSectionsAdapter adapter;
	
	/**
	 * Must be set, normally by getData, before any populate or filter method runs, or they fail
	 * with a NullPointerException.
	 */
	protected TransactionsHolder transactionHolder;

	protected TitleBar2 t2;
	
	/**
	 * Stays empty unless the intent extras carry a ProjectName entry.
	 */
	public  String projectName = "";
	
	@Override
	int getRootLayout() {
		return R.layout.search_result_by_transactions;
	}

	@Override
	void getParametersFromIntent() {
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("ProjectName")) {
			 projectName = getIntent().getExtras().getString("ProjectName");
		}
		
	}
	/**
	 * Same extras lookup as getParametersFromIntent; setViews calls it so projectName is read
	 * again after getData.
	 */
	void getParameters() {
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("ProjectName")) {
			projectName = getIntent().getExtras().getString("ProjectName");	
		}
		
	}


	@Override
	void setViews() {
		t2 = (TitleBar2) findViewById(R.id.titlebar2);		
		t2.setTitle(getString(R.string.title_residentialTransaction));
		
		listView = (ListView) findViewById(R.id.listview_transactions);
		
		// The second argument is passed straight to the sectioned adapter, whose code is not part
		// of this class.
		adapter = new MultiSectionsAdapter(TransactionListingBaseActivity.this, 50);
		listView.setAdapter(adapter);
		listView.setClickable(false);
		
		// Data is requested before projectName is read here, so populateDisplay2 run inside
		// getData uses whatever projectName already held.
		getData();
		getParameters();
	}
	
	abstract void getData();
	
	protected void populateDisplay(boolean isSale, boolean showRoomRental) {
		populateTransactionInfo(transactionHolder.getTransactionInfo());
		populateTransactions(transactionHolder.getTransactionList(), isSale, showRoomRental);
	}

	// Like populateDisplay, but puts the project name first in the info section
protected void populateDisplay2(boolean isSale, boolean showRoomRental) {
		
		System.out.println("populateDisplay2 ************");
		transactionHolder.getTransactionInfo();
		// The Project row is inserted at index 0 of the list the holder returned, so it is shown
		// above all the other info rows.
		List<KeyValueMap> map = transactionHolder.getTransactionInfo();
		  KeyValueMap title = new KeyValueMap();
		   title.setKey("Project");
		   title.setValue(projectName);
		   map.add(0, title);
		populateTransactionInfo2(map);
		populateTransactions(transactionHolder.getTransactionList(), isSale, showRoomRental);
	}
	
	protected void populateTransactionInfo(List<KeyValueMap> la) {
		final String[] from = new String[] { "description", "data" };
		final int[] to = new int[] { R.id.textview_description, R.id.textview_data };

		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
		// Each pair becomes one row map keyed by description and data, which SimpleAdapter binds
		// to the two text views in order.
		for (KeyValueMap kvMap : la) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("description", kvMap.getKey());
			// Every value must be a String, or this cast throws a ClassCastException.
			data.put("data", (String) kvMap.getValue());
			fillMaps.add(data);
		}
		

		SimpleAdapter projectInfoAdapter = new SimpleAdapter(this, fillMaps,
				R.layout.search_result_by_transactions_project_info_row, from,
				to);

		// Uses the section key Info, so calling this again targets the same section rather than
		// adding a new key.
		adapter.updateOrAddSection("Info", new SimpleSectionTitleAdapter(
				this, getString(R.string.searchResultListings_transactionInfo), R.layout.simple_section_title_light_blue),
				false, projectInfoAdapter);
		adapter.notifyDataSetChanged();
	}

	protected void populateTransactionInfo2(List<KeyValueMap> la) {
		System.out.println("I am here ********************* populateTransactionInfo2");

		final String[] from = new String[] { "description", "data" };
		final int[] to = new int[] { R.id.textview_description, R.id.textview_data };

		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
		for (KeyValueMap kvMap : la) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("description", kvMap.getKey());
			data.put("data", (String) kvMap.getValue());
			fillMaps.add(data);
			System.out.println("kvMap.getKey()"+ kvMap.getKey());
			System.out.println("kvMap.getKey()"+ kvMap.getValue());
		}
		
		SimpleAdapter projectInfoAdapter = new SimpleAdapter(this, fillMaps,
				R.layout.search_result_by_transactions_project_info_row, from,
				to);

		adapter.updateOrAddSection("Info", new SimpleSectionTitleAdapter(
				this, getString(R.string.searchResultListings_transactionInfo), R.layout.simple_section_title_light_blue),
				false, projectInfoAdapter);
		adapter.notifyDataSetChanged();
		}
		
	/**
	 * Splits transactions by type: S goes to sale and R goes to rent, and any other type is
	 * dropped. For types S, R, R and X the titles read Sale Transactions (1) and Rent Transactions
	 * (2).
	 */
	protected void populateTransactions(List<TransactionPO> la, boolean isSale, boolean showRoomRental) {
		List<TransactionPO> saleList = new ArrayList<TransactionPO>();
		List<TransactionPO> rentList = new ArrayList<TransactionPO>();
		
		for (int i=0; i<la.size(); i++) {			
			TransactionPO po = (TransactionPO) la.get(i);
			
			// Transactions with a blank type are left out of both the Sale and Rental sections
			if (!StringUtil.isNullOrEmpty(po.getType())){
				if (po.getType().equals("S")) {
					saleList.add(po);
				} else if (po.getType().equals("R")) {
					rentList.add(po);
				}
			}	
		}		
				
		// An empty group adds no section, and a section already shown under that key is left
		// untouched.
		if(saleList.size() > 0) {
			String layoutName = "Sale Transactions";
			adapter.updateOrAddSection("Details", new SimpleSectionTitleAdapter(
					this, layoutName + " (" + saleList.size() + ")", R.layout.simple_section_title_light_blue, "SALE"), false,
					new SearchResultTransactionsDetailsAdapter(this, saleList, true));
		}
		
		if(rentList.size() > 0) {
			String layoutName = "Rent Transactions";
			int noOfTransaction = rentList.size();
			// A single dummy entry stands for no transactions, so the count shown is 0
			if(rentList.size()==1){
				TransactionPO po = la.get(0);
				if(po.isDummy()) noOfTransaction =0;
			}
			
			// The rental title adapter is given the rent list and the showRoomRental flag along
			// with the title text.
			adapter.updateOrAddSection("Details2", new SearchResultByTransactionsRentalSectionTitleAdapter(
					this, rentList, layoutName + " (" + noOfTransaction + ")", showRoomRental), false,
					new SearchResultTransactionsDetailsAdapter(this, rentList, false));
		}

		// Runs even when no section changed, for example when the list is empty.
		adapter.notifyDataSetChanged();
	}
	
	public void filterRentalTransactions(List<TransactionPO> rentList, boolean showAllRentals) {
		// Clearing first removes the old Details and Details2 sections, since populateTransactions
		// never removes a section it skips.
		adapter.clear();
		
		populateTransactionInfo(transactionHolder.getTransactionInfo());
		
		// With showAllRentals the caller's list is passed as is, and entries of type S in it would
		// still form a sale section.
		if(showAllRentals) {
			populateTransactions(rentList, false, true);
			return;
		}
		
		// A rental is kept only when roomRentalInd equals Yes, ignoring case. Of three rentals,
		// one marked yes, only that one is kept.
		List<TransactionPO> roomRentalList = new ArrayList<TransactionPO>();
		for(TransactionPO po: rentList) {
			if("Yes".equalsIgnoreCase(po.getRoomRentalInd())) {
				roomRentalList.add(po);
			}
		}
		
		if(roomRentalList.size()==0){
			// No room rentals: use a single dummy entry as a placeholder
			TransactionPO po = new TransactionPO();
			po.setDummy(true);
			roomRentalList.add(po);
		}	
		// Passes isSale as false and showRoomRental as true in both branches.
		populateTransactions(roomRentalList, false, true);		
	}
}
