package sg.eldaza.mobile.activity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Full-screen map of a client listing: a marker titled with the project name at the "latitude"
 * and "longitude" extras (strings), at zoom 15 as on the listing detail screen.
 */
public class MyClientProjectListingDetailShowMapActivity extends BaseActivity implements OnMapReadyCallback {

	private String latitude, longitude, projectName;

	@Override
	int getRootLayout() {
		return R.layout.my_client_project_listing_detail_show_map;
	}

	@Override
	void getParametersFromIntent() {
		latitude = getIntent().getStringExtra("latitude");
		longitude = getIntent().getStringExtra("longitude");
		projectName = getIntent().getStringExtra("projectName");
	}

	@Override
	void setViews() {
		textViewTitleGlobal.setText(projectName);
		((MapFragment) getFragmentManager().findFragmentById(R.id.map_showMap)).getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		LatLng latlng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
		map.addMarker(new MarkerOptions().position(latlng).title(projectName));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
	}
}
