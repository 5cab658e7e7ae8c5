/*
 * Shows a map for a postal code. onCreate reads the postal code and project name from the
 * launching intent, wires the back and home buttons, and starts a request that looks up
 * coordinates. The response's "latlng" object is parsed into latitude and longitude. The map is
 * taken from the fragment, marked with the project name and centred at zoom 15. showSelector opens
 * a dialog offering two other map choices for the same postal code and project name.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.MapSelectorDialog;
import sg.eldaza.mobile.listener.GoHomeListener;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class GoogleMapActivity extends FragmentActivity {

	private static String ACTION_FIND_LAT_LNG="findLatLng";
	/**
	 * Request parameter name for the postal code; onCreate reads the intent extra through the same
	 * literal text.
	 */
	public static final String PARAM_POSTAL_CODE="postalCode";

	private String postalCode;
	private GoogleMap map;
	private ImageView mapReturn;
    private String projectName;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.google_map);

		mapReturn = (ImageView) findViewById(R.id.imageView_back);
		mapReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GoogleMapActivity.this.onBackPressed();
			}
		});

		Intent intent = getIntent();
		// getExtras returns null for an intent with no extras, and this line would then throw.
		postalCode = intent.getExtras().getString("postalCode");

        projectName = intent.getExtras().getString("projectName");


		BaseActivity.setTitle((TextView) findViewById(R.id.textView_titleGlobal), "");
		View viewMenu = findViewById(R.id.imageView_menuGlobal);
		if (viewMenu != null) {
			viewMenu.setOnClickListener(new GoHomeListener(this));
		}


		// The request runs asynchronously. postalCode must already be set, because
		// populateRequestParameterMap reads it when the task is built.
		new SimpleRequestResponseTask(
			    this, PackageUtil.getBaseUrl(this) + "/mobile/android/latlng.mobile3", populateRequestParameterMap(), "latlng", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			        public void handleResponse(final JSONObject json) throws Exception {
			        	JSONObject latlngObj = (JSONObject)json.get("latlng");
			        	String latStr = latlngObj.getString("latitude");
			        	String lngStr = latlngObj.getString("longitude");
			        	// Double.parseDouble throws NumberFormatException if either value is not
			        	// numeric, and the map is then never set up.
			        	setUpMapIfNeeded(Double.parseDouble(latStr),Double.parseDouble(lngStr));
			        }
		    }).execute();
	}

	private Map<String, String> populateRequestParameterMap() {
		final Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_FIND_LAT_LNG);
		parametersMap.put(PARAM_POSTAL_CODE, postalCode);

		return parametersMap;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setUpMapIfNeeded(final double lat, final double lng) {
		// Do a null check to confirm that we have not already instantiated the map.
		if (map == null) {
			// Try to obtain the map from the SupportMapFragment.
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			// If getMap returns null, no marker is placed, and a later call would try to obtain
			// the map again.
			map = mapFragment.getMap();
			// Check if we were successful in obtaining the map.
			if (map != null) {
				zoomToMap(lat, lng);
			}
		}
	}

    private void zoomToMap(double lat, double lng) {
		LatLng latlng = new LatLng(lat, lng);
		map.addMarker(new MarkerOptions().position(latlng).title(projectName));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
	}

    public void showSelector(final View view)
    {
        String[] items = new String[]{
            "OneMap",
            "Lithosheet"
        };

        MapSelectorDialog.show(this, items, postalCode, projectName);
    }
}
