// Stand-in for the Google Maps Android API (Play services host absent).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
