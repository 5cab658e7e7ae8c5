/*
 * Gives BaseActivity its layout and builds a MultiSectionsAdapter in setViews, held in a protected
 * field; no intent parameters are read.
 */
package sg.eldaza.mobile.activity;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;

public class ElevationUnitsListViewActivity extends BaseActivity {
	
	protected MultiSectionsAdapter adapter;
	
	@Override
	int getRootLayout() {
		return R.layout.npm_elevation_plan_block_listview_layout;
	}

	@Override
	void getParametersFromIntent() {
		
	}
	
	@Override
	void setViews() {
		
		adapter = new MultiSectionsAdapter(this, 50);
	}
}
