/*
 * Shows a checklist of either districts or HDB towns, chosen by the intent's isDistrict flag, with
 * display values and keys taken from parallel string-array resources. Keys passed in are
 * pre-checked, and Done returns the checked keys as a comma-separated string with a count summary.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import sg.eldaza.mobile.adapter.SelectDistrictAdapter;
import sg.eldaza.mobile.adapter.SelectHDBTownAdapter;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.TitleBar2;

public class SelectDistrictActivity extends BaseActivity {
	boolean isDistrict;							// Indicate whether is for Districts or HDB
	ListView listView;
	TitleBar2 titlebar2;
	/**
	 * Comma-separated keys from the intent; left null when the extra is absent, and then nothing
	 * is pre-checked.
	 */
	String keys;								// Keys to be checked when opening
	
	@Override
	int getRootLayout() {
		return R.layout.select_district_layout;
	}
	
	@Override
	void getParametersFromIntent() {
		isDistrict = getIntent().getBooleanExtra("isDistrict", true);
		
		if (getIntent().getStringExtra("keys") != null) {
			keys = getIntent().getStringExtra("keys");
		}
	}

	@Override
	void setViews() {
		listView = (ListView) findViewById(R.id.listview_district_or_hdb);
		
		if (isDistrict) {
			listView.setAdapter(new SelectDistrictAdapter(this, getResources().getStringArray(R.array.districtValue)));
		} else {
			listView.setAdapter(new SelectHDBTownAdapter(this, getResources().getStringArray(R.array.hdbValue)));
		}
		
		titlebar2 = (TitleBar2) findViewById(R.id.titlebar2);
		titlebar2.setTitle(isDistrict ? "Districts" : "HDB Towns");
		titlebar2.setActionText("Done");
		
		titlebar2.setActionHandler(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean[] checkboxStates = null;
				// Shadows the keys field; this array holds resource keys whose indexes line up
				// with the checkbox states.
				String[] keys = null;
				String resultIds = "";
				
				if (isDistrict) {
					keys = getResources().getStringArray(R.array.districtKey);
					SelectDistrictAdapter adapter = (SelectDistrictAdapter) listView.getAdapter();
					checkboxStates = adapter.getCheckBoxState();
				} else {
					keys = getResources().getStringArray(R.array.hdbKey);
					SelectHDBTownAdapter adapter = (SelectHDBTownAdapter) listView.getAdapter();
					checkboxStates = adapter.getCheckBoxState();
				}
				
				int count = 0;
				for (int i = 0 ; i < checkboxStates.length ; i ++) {
					if (checkboxStates[i]) {
						resultIds += keys[i] + ",";
						count ++;
					}
				}
				
				if (count > 0) {
					resultIds = resultIds.substring(0, resultIds.length() - 1);
					Intent i = new Intent();
					// Example: two districts checked give "2 Districts Selected"; one HDB town
					// gives "1 HDB Town Selected".
					i.putExtra("resultText", count + " " + (isDistrict ? "District" : "HDB Town") + (count > 1 ? "s" : "") + " Selected");
					i.putExtra("selectedIds", resultIds);
					setResult(RESULT_OK, i);
					finish();
				}
				// With nothing checked the activity closes without calling setResult, so the
				// caller gets no selected ids.
				if (count == 0) finish();
			}
		});
		
		
		/**
		 * Select the districts based on saved districts
		 */
		if (!StringUtil.isNullOrEmpty(keys)) {
			// Each saved key is matched case-insensitively to a resource key and the checkbox at
			// that index is set; unknown keys are skipped and duplicates just set the same box
			// again.
			String savedKeys[] = keys.split(",");
			if (isDistrict) {
				SelectDistrictAdapter adapter = (SelectDistrictAdapter) listView.getAdapter();
				boolean[] checkboxStates = adapter.getCheckBoxState();
				String[] resourceKeys = getResources().getStringArray(R.array.districtKey);
				for (int i = 0 ; i < savedKeys.length ; i ++) {
					String k = savedKeys[i];
					for (int j = 0 ; j < resourceKeys.length ; j ++) {
						if (k.equalsIgnoreCase(resourceKeys[j])) {
							checkboxStates[j] = true;
							break;
						}
					}
				}
				
				// Redraws the list so the pre-checked boxes show.
				adapter.notifyDataSetChanged();
			} else {
				SelectHDBTownAdapter adapter = (SelectHDBTownAdapter) listView.getAdapter();
				boolean[] checkboxStates = adapter.getCheckBoxState();
				String[] resourceKeys = getResources().getStringArray(R.array.hdbKey);
				for (int i = 0 ; i < savedKeys.length ; i ++) {
					String k = savedKeys[i];
					for (int j = 0 ; j < resourceKeys.length ; j ++) {
						if (k.equalsIgnoreCase(resourceKeys[j])) {
							checkboxStates[j] = true;
							break;
						}
					}
				}
				
				adapter.notifyDataSetChanged();
			}
		}
	}
}
