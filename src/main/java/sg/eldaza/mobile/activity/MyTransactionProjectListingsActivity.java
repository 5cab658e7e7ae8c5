/*
 * Lists the user's transactions grouped by property type and opens the detail screen for a tapped
 * project. setViews wires the back button and the list, then requests data straight away. The
 * response's "transactions" array is mapped with Jackson into one record per property type. Each
 * record becomes a titled section in a MultiSectionsAdapter, with a project adapter under it. Item
 * clicks act only on project rows and pass the tapped ProjectPO to MyTransactionsListingActivity.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SearchTransactionsResultProjectAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.AgentConnectPropertyTypeProjectPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyTransactionProjectListingsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	protected static String ACTION_AGENT_CONNECT_LOAD_TRANSACTIONS = "loadTransactionsByProject";
	protected static final String PARAM_APP_NAME = "appName";
	
	private MultiSectionsAdapter adapter;
	private ListView listView;
	private ImageView imageView_backButton;
	
	@Override
	int getRootLayout() {
		return R.layout.my_transactions_project_listings;
	}


	@Override
	void getParametersFromIntent() {
	}


	@Override
	void setViews() {

		imageView_backButton = (ImageView) findViewById(R.id.imageView_back);
		imageView_backButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(final View v) {
		    	MyTransactionProjectListingsActivity.this.onBackPressed();
		    }
		});
		
		
		listView = (ListView)findViewById(R.id.listView_result);
		adapter = new MultiSectionsAdapter(this, 50);

		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

		// The empty view shows whenever the adapter has no rows, including the time before the
		// response arrives.
		listView.setEmptyView(findViewById(R.id.txtEmpty));
		
		// Data is fetched once, when the views are set up, so coming back to this screen does not
		// refresh it.
		retrieveListings();

	}

	@SuppressWarnings("unchecked")
	private void retrieveListings(){
		
		final Context context = this;
		
		String baseUrl = PackageUtil.getBaseUrl(context);
		String url = baseUrl+ "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> params = populateRequestParameterMap();
		
		new SimpleRequestResponseTask(this, url, params, "transactions", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject jObj) throws Exception {
				
				// The key read here matches the key given to the task constructor.
				JSONArray transactionsArray = (JSONArray)jObj.get("transactions");
				
				
				List<AgentConnectPropertyTypeProjectPO> sectionPOs = new ArrayList<AgentConnectPropertyTypeProjectPO>();

				
				for (int i = 0; i < transactionsArray.length(); i++) {
					final JSONObject propertyTypeTransactionPOObject = transactionsArray.getJSONObject(i);

					final AgentConnectPropertyTypeProjectPO propertyTypeTransactionsPO = getJacksonObjMapper().readValue(propertyTypeTransactionPOObject.toString(),
							AgentConnectPropertyTypeProjectPO.class);
					
					// The property type acts both as the section key and as its header text.
					final String title = propertyTypeTransactionsPO.getPropertyType();
					
					// The trailing false arguments are passed to the section and project adapters,
					// whose meaning is defined there.
					adapter.updateOrAddSection(title,new SimpleSectionTitleAdapter(
							MyTransactionProjectListingsActivity.this, title), false,
							new SearchTransactionsResultProjectAdapter(
									MyTransactionProjectListingsActivity.this,
									propertyTypeTransactionsPO.getProjects(), false));
					
					
				}
				
				// Notifying once after the loop redraws the list a single time, however many
				// sections arrived.
				adapter.notifyDataSetChanged();
			}
		}).execute();	
	}
	
	
	public Map<String, String> populateRequestParameterMap() {
		
		final Map<String, String> m = new HashMap<String, String>();
		m.put("action", ACTION_AGENT_CONNECT_LOAD_TRANSACTIONS);
		
		return m;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Positions also cover section header rows, so only items that are ProjectPO open the
		// detail screen.
		final Object obj = adapter.getItem(position);
		if (obj instanceof ProjectPO){
			final ProjectPO projectPO = (ProjectPO) adapter.getItem(position);
			final Intent intent = new Intent(this, MyTransactionsListingActivity.class);
			// The receiver reads this key with getSerializableExtra, so key and type must stay in
			// step with it.
			intent.putExtra("ProjectPO", projectPO);
			startActivity(intent);
		}
	}

}
