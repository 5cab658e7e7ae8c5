/*
 * Lets the user pick amenities of one kind, schools or lifestyles, from data cached as JSON in
 * default shared preferences. The intent's amenityType picks which group of the cached JSON to
 * read. loadAmenities splits that group into a sorted list per subtype, shows the first in the
 * list view and lets a spinner switch among them. An alphabet index scrolls the list, and Done
 * returns the chosen ids as a comma-separated string plus a summary text.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.AmenityAdapter;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.domain.AmenityPO;

public class SelectAmenityActivity extends BaseActivity {
	String amenityJSON = "";
	AmenityAdapter adapter;
	ListView listView, alphabetList; 
	Spinner typeSpinner;
	Map<String, List<AmenityPO>> maps = new HashMap<String, List<AmenityPO>>();
	List<String> amenityTypeList = new ArrayList<String>();
	int amenityType;
	/**
	 * Index into the JSON groups array; stays -1 when amenityType is neither 1 nor 2.
	 */
	int groupPosition = -1;
	String amenityTypeName = "";
	
	@Override
	int getRootLayout() {
		return R.layout.select_amenity_layout;
	}

	@Override
	void getParametersFromIntent() {
		amenityType = getIntent().getExtras().getInt("amenityType");
		
		if (amenityType == 1) {
			groupPosition = 0;
			amenityTypeName = "Schools";
		} else if (amenityType == 2) {
			groupPosition = 1;
			amenityTypeName = "Lifestyles";
		}
		
		// An empty string here means the cached data is absent, which loadAmenities reports with
		// an alert.
		amenityJSON = PreferenceManager.getDefaultSharedPreferences(this).getString("amenity", "");
	}

	@Override
	void setViews() {
		TextView textViewType = (TextView) findViewById(R.id.textview_amenity_type);
		textViewType.setText("Select " + amenityTypeName);
		
		TitleBar2 titlebar2 = (TitleBar2) findViewById(R.id.titlebar2);
		titlebar2.setTitle(amenityTypeName);
		titlebar2.setActionText(getResources().getString(R.string.done));
		titlebar2.setActionHandler(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectionDone();
			}
		});

		listView = (ListView) findViewById(R.id.amenityListView);
		alphabetList = (ListView) findViewById(R.id.alphabetList);
		typeSpinner = (Spinner) findViewById(R.id.typeSpinner);
		loadAmenities();
		
		// Alphabet index: jump to the first amenity starting with the tapped letter
		final List<String> letters = new ArrayList<String>(Arrays.asList("ABCDEFGHIJKLMNOPQRSTUVWXYZ".split("")));
		letters.remove(0);
		alphabetList.setAdapter(new ArrayAdapter<String>(this, R.layout.alphabet_item_layout, letters));
		alphabetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Before loadAmenities has built an adapter there is no list to scroll.
				if (adapter == null) {
					return;
				}
				String letter = letters.get(position);
				// Scans the current subtype's list from the top and selects the first amenity
				// whose upper-cased name starts with the letter; with no match the list position
				// is unchanged.
				for (int i = 0 ; i < adapter.getAmenityList().size() ; i ++) {
					AmenityPO amenity = adapter.getAmenityList().get(i);
					if (amenity.getName().toUpperCase().startsWith(letter)) {
						listView.setSelection(i);
						break;
					}
				}
			}
		});
	}
	
	
    /**
     * Get amenities from saved preferences
     */
	public void loadAmenities() {
		if (amenityJSON.equals("")) {
			showAlertDialog(null, "Still initializing amenity data, please come back in a moment");
		} else {
			try {
				JSONObject jObject = new JSONObject(amenityJSON);
				// Reads result.groups[groupPosition].elements; a missing key or out-of-range index
				// throws JSONException, which is only printed below, leaving adapter null so Done
				// and the alphabet index do nothing.
				JSONArray elements = jObject.getJSONObject("result").getJSONArray("groups").getJSONObject(groupPosition).getJSONArray("elements");
				
				for (int i = 0 ; i < elements.length() ; i ++) {
					String type = elements.getJSONObject(i).getString("name");
					amenityTypeList.add(type);
					
					JSONArray amenityArray = elements.getJSONObject(i).getJSONArray("amenities");
					List<AmenityPO> amenities = new ArrayList<AmenityPO>();
					for (int j = 0 ; j < amenityArray.length() ; j ++) {
						AmenityPO aPO = new AmenityPO();
						JSONObject amenity = amenityArray.getJSONObject(j);
						aPO.setName(amenity.getString("name"));
						aPO.setId(amenity.getString("id"));
						aPO.setLongitude(amenity.getString("longitude"));
						aPO.setLatitude(amenity.getString("latitude"));
						amenities.add(aPO);
					}
					
					// Sorting relies on AmenityPO's own natural ordering.
					Collections.sort(amenities);
					maps.put(type, amenities);
				}
				
				// The list starts with the first subtype, matching the spinner's first entry.
				adapter = new AmenityAdapter(this, maps.get(amenityTypeList.get(0)));
				listView.setAdapter(adapter);
				
				ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, amenityTypeList);
				spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				typeSpinner.setAdapter(spinnerAdapter);
				typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						adapter.setAmenityList(maps.get(amenityTypeList.get(position)));
						// Switching subtype drops any ids picked under the previous one, so the
						// result holds ids from one subtype only.
						adapter.getSelectedAmenityIds().clear();
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Return the selected amenities to the calling activity
	 */
	private void selectionDone() {
		if (adapter == null) {
			return;
		}
		if (adapter.getSelectedAmenityIds().size() == 0) {
			// The message drops the last letter of the plural name, so Schools becomes "school".
			showAlertDialog(null, "Please select at least 1 " + amenityTypeName.substring(0, amenityTypeName.length() - 1).toLowerCase());
		} else {
			Intent i = new Intent();
			String ids = "";
			for (String s : adapter.getSelectedAmenityIds()) {
				ids += s + ",";
			}
			// Removes the trailing comma, e.g. ids 12 and 40 give "12,40," and then "12,40"; at
			// least one id is selected here, so the string is never empty.
			ids = ids.substring(0, ids.length() - 1);
			i.putExtra("selectedAmenityIds", ids);
			i.putExtra("resultText", adapter.getSelectedAmenityIds().size() + " " + amenityTypeName + " selected");
			setResult(RESULT_OK, i);
			finish();
		}
	}

}
