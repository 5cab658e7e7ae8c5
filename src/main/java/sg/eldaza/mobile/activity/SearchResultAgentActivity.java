/*
 * Shows the search_result_by_agent layout and binds its listings list to a MultiSectionsAdapter.
 */
package sg.eldaza.mobile.activity;

import android.widget.ListView;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;

public class SearchResultAgentActivity extends BaseActivity {

	private ListView listView;
	private MultiSectionsAdapter adapter;

	@Override
	void getParametersFromIntent() {

	}

	@Override
	int getRootLayout() {
		return R.layout.search_result_by_agent;
	}

	@Override
	void setViews() {
		// Done in setViews so the list and adapter are bound once the layout is set.
		listView = (ListView) findViewById(R.id.listview_listings);
		adapter = new MultiSectionsAdapter(this, 100);
		listView.setAdapter(adapter);
	}
}
