/*
 * Android screen where the user narrows a home search to one landmark choice: schools, lifestyle
 * amenities, districts or HDB towns, MRT stations, or the device's current location. Each picker
 * is started for a result, and onActivityResult writes the returned ids and label into the shared
 * HomeSearchCriteriaPO and the matching text view. The current-location path asks
 * CurrentLocationProvider for a fix, which calls back gotLocation or gotNoLocation; gotLocation
 * then posts the coordinates to the server to resolve an address. Done and "any" both hand hPO and
 * the result text back to the caller.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.aspect.AuthenticationAspect;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.CurrentLocationProvider;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SelectLocationActivity extends BaseActivity implements CurrentLocationProvider.OnLocationResult {
	/**
	 * Request codes let onActivityResult tell which picker answered, and so which text view and
	 * criteria field to fill.
	 */
	private static final int REQUEST_CODE_SELECT_SCHOOL = 1;
	private static final int REQUEST_CODE_SELECT_LIFESTYLE = 2;
	private static final int REQUEST_CODE_SELECT_DISTRICTS = 3;
	private static final int REQUEST_CODE_SELECT_HDB_TOWNS = 4;
	private static final int REQUEST_CODE_SELECT_MRT = 5;
	/**
	 * Sent as the "action" parameter with the coordinates so the server resolves them to an
	 * address.
	 */
	private static final String ACTION_FIND_LOCATION_WITH_GEO_INFO = "findPostalCodeForCurrentLocation";
 
	public SelectLocationActivity() {
		super();
	}

	TextView textViewSchool;
	TextView textViewLifestyle;
	TextView textViewDistricts;
	TextView textViewHDB;
	TextView textViewMRT;
	TextView textViewCurrentLocation;
	ProgressDialog locationProgressDialog;
	
	TitleBar2 titlebar2;
	HomeSearchCriteriaPO hPO;
	/**
	 * Label returned to the caller as "resultText"; clearDisplay resets it to the "any" string.
	 */
	String result = "";
	
	// When set, show HDB town selection. Otherwise, show district selection.
	boolean showHDB;
	LinearLayout districtLayout;
	LinearLayout hdbLayout;
	
	@Override
	int getRootLayout() {
		return R.layout.select_location_layout;
	}
	
	@Override
	void getParametersFromIntent() {
		// Defaults to false when the extra is absent, so the district row is shown.
		showHDB = getIntent().getBooleanExtra("showHDB", false);
		// The caller must pass this extra, because clearDisplay in setViews dereferences hPO.
		hPO = (HomeSearchCriteriaPO) getIntent().getSerializableExtra("searchCriteriaPO");
	}
	
	@Override
	void setViews() {
		districtLayout = (LinearLayout) findViewById(R.id.linerlayout_districts);
		hdbLayout = (LinearLayout) findViewById(R.id.linearlayout_hdb_towns);
		if (showHDB) {
			districtLayout.setVisibility(View.GONE);
			hdbLayout.setVisibility(View.VISIBLE);
		} else {
			districtLayout.setVisibility(View.VISIBLE);
			hdbLayout.setVisibility(View.GONE);
		}
		
		textViewSchool = (TextView) findViewById(R.id.textview_selected_school);
		textViewLifestyle = (TextView) findViewById(R.id.textview_selected_lifestyle);
		textViewDistricts = (TextView) findViewById(R.id.textview_selected_districts);
		textViewHDB = (TextView) findViewById(R.id.textview_selected_hdb_towns);
		textViewCurrentLocation = (TextView) findViewById(R.id.textview_gps_location);
		textViewMRT = (TextView) findViewById(R.id.textview_selected_mrt);
		// Runs on entry, so any landmark ids and search text type already in the incoming criteria
		// are wiped and the type becomes "feature".
		clearDisplay();
		
		titlebar2 = (TitleBar2) findViewById(R.id.titlebar2);
		titlebar2.setTitle("Landmark");
		titlebar2.setActionText(getResources().getString(R.string.done));
		// With nothing picked, result still holds the "any" string set by clearDisplay, and that
		// is what the caller receives.
		titlebar2.setActionHandler(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("searchCriteriaPO", hPO);
				i.putExtra("resultText", result);
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		});
	}
	
	public void selectSchools(View v) {
		Intent i = new Intent(this, SelectAmenityActivity.class);
		i.putExtra("amenityType", 1);
		startActivityForResult(i, REQUEST_CODE_SELECT_SCHOOL);
	}
	
	public void selectLifestyles(View v) {
		Intent i = new Intent(this, SelectAmenityActivity.class);
		i.putExtra("amenityType", 2);
		startActivityForResult(i, REQUEST_CODE_SELECT_LIFESTYLE);
	}
	
	public void selectDistricts(View v) {
		Intent i = new Intent(this, SelectDistrictActivity.class);
		// The same picker serves districts and HDB towns; this flag selects which list it is asked
		// for.
		i.putExtra("isDistrict", true);
		startActivityForResult(i, REQUEST_CODE_SELECT_DISTRICTS);
	}
	
	public void selectMRTs(View v) {
		Intent i = new Intent(this, SelectMRTsActivity.class);
		startActivityForResult(i, REQUEST_CODE_SELECT_MRT);
	}
	
	public void selectHDBTowns(View v) {
		Intent i = new Intent(this, SelectDistrictActivity.class);
		i.putExtra("isDistrict", false);
		startActivityForResult(i, REQUEST_CODE_SELECT_HDB_TOWNS);
	}
	
	/**
	 * Select "any" for all.
	 */
	public void anyOver(View v) {
		// Clearing first means the returned hPO has empty ids and the result text is the "any"
		// string.
		clearDisplay();
		Intent i = new Intent();
		i.putExtra("searchCriteriaPO", hPO);
		i.putExtra("resultText", result);
		setResult(Activity.RESULT_OK, i);
		finish();
	}
	
	/**
	 * Check user is logged in before using the current location.
	 */
	@AuthenticationAspect.RequireAuthenticationClient
	public void getCurrentLocation(View v) {
		// The activity is passed both as context and as the listener that receives gotLocation or
		// gotNoLocation.
		CurrentLocationProvider currentLocationProvider = new CurrentLocationProvider(this, this);

    	// Created before the try so the catch block always has a dialog to dismiss, even if show()
    	// itself throws.
    	ProgressDialog pd = new ProgressDialog(this);
		try {
			pd = ProgressDialog.show(this, getString(R.string.pleaseWait),
					getString(R.string.checkingCurrentLocation));
			pd.setCancelable(true);
			// Kept in a field so the asynchronous location callbacks can dismiss it.
			locationProgressDialog = pd;
			currentLocationProvider.getLocation();
		} catch (Exception e) {
			pd.dismiss();
			// Any exception from showing the dialog or starting the lookup is reported as GPS
			// being unavailable.
			textViewCurrentLocation.setText(getResources().getString(R.string.GPSUnavailable));
			textViewCurrentLocation.setVisibility(View.VISIBLE);
			showAlertDialog(getResources().getString(R.string.GPSUnavailable),
					getResources().getString(R.string.goToLocationSetting));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the earlier selection and label untouched.
		if (resultCode == Activity.RESULT_OK) {
			// Only one landmark kind survives: picking schools after districts wipes the district
			// ids, because every field is cleared before the new one is set.
			clearDisplay();
			result = data.getStringExtra("resultText");
			switch (requestCode) {
				case REQUEST_CODE_SELECT_SCHOOL:
					textViewSchool.setText(result);
					// Schools, lifestyles and MRT all share selectedAmenitiesIds, so only the
					// latest of them is kept.
					hPO.setSelectedAmenitiesIds(data.getStringExtra("selectedAmenityIds"));
					Log.d("SCHOOL IDS", hPO.getSelectedAmenitiesIds());
					break;
				case REQUEST_CODE_SELECT_LIFESTYLE:
					textViewLifestyle.setText(result);
					hPO.setSelectedAmenitiesIds(data.getStringExtra("selectedAmenityIds"));
					Log.d("LIFESTYLE IDS", hPO.getSelectedAmenitiesIds());
					break;
				case REQUEST_CODE_SELECT_DISTRICTS:
					hPO.setSelectedDistrictIds(data.getStringExtra("selectedIds"));
					textViewDistricts.setText(result);
					Log.d("DISTRICT IDS", hPO.getSelectedDistrictIds());
					break;
				case REQUEST_CODE_SELECT_HDB_TOWNS:
					hPO.setSelectedHdbTownIds(data.getStringExtra("selectedIds"));
					textViewHDB.setText(result);
					Log.d("HDB TOWN IDS", hPO.getSelectedHdbTownIds());
					break;
				case REQUEST_CODE_SELECT_MRT:
					// The MRT picker returns its ids under "ids", not "selectedIds" as the
					// district pickers do.
					hPO.setSelectedAmenitiesIds(data.getStringExtra("ids"));
					textViewMRT.setText(result);
					Log.d("MRT IDS", hPO.getSelectedAmenitiesIds());
					break;
			}
		}
	}

	protected void clearDisplay() {
	    // Clear all selection.
		textViewSchool.setText("");
		textViewLifestyle.setText("");
		textViewDistricts.setText("");
		textViewHDB.setText("");
		textViewMRT.setText("");
		textViewCurrentLocation.setText("");
		textViewCurrentLocation.setVisibility(View.GONE);
		hPO.setSelectedHdbTownIds("");
		hPO.setSelectedDistrictIds("");
		hPO.setSelectedAmenitiesIds("");
		// "feature" marks a selection-based search; gotLocation switches it to "keyword" once an
		// address arrives.
		hPO.setSearchType("feature");
		result = getResources().getString(R.string.any);
	}

	public void gotNoLocation() {
		// Both the base class dialog and the one from getCurrentLocation are closed, since either
		// may be showing.
		hideProgressDialog();
		if (locationProgressDialog != null) {
			locationProgressDialog.dismiss();
		}
	    textViewCurrentLocation.setText("");
	    textViewCurrentLocation.setVisibility(View.GONE);
	    showAlertDialog(null, getString(R.string.canNotFindLocation));
	}
	
	public void gotLocation(Location location) {
		hideProgressDialog();
		if (locationProgressDialog != null) {
			locationProgressDialog.dismiss();
		}
		// Clearing before the request means the old selection is gone even if the request fails,
		// and result reads "any" until a response sets the address.
		clearDisplay();
	    
		Map<String, String> parameters = new HashMap<String, String>();
		// Coordinates go as decimal strings, e.g. latitude 1.3521 becomes "1.3521".
		parameters.put("latitude", String.valueOf(location.getLatitude()));
		parameters.put("longitude", String.valueOf(location.getLongitude()));
		parameters.put("action", ACTION_FIND_LOCATION_WITH_GEO_INFO);
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		new SimpleRequestResponseTask(this, url, parameters, "po", false,
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					public void handleResponse(JSONObject json) throws Exception {
						// A response without po.address throws here, and the text view and
						// criteria are then left as cleared.
						String address = json.getJSONObject("po").getString("address");
						textViewCurrentLocation.setText(address);
						textViewCurrentLocation.setVisibility(View.VISIBLE);
						// The address serves both as the label returned to the caller and as the
						// keyword search text.
						result = address;
						hPO.setSearchText(result);
						hPO.setSearchType("keyword");
					}
				}).execute();
	}
}
