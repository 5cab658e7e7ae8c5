// Stand-in for the Google Maps Android API (Play services host absent): no map tiles here. The map
// keeps the markers, circles, lines and camera it is given, draws them on a plain view and calls
// its listeners (taps, long-press drags, camera moves) on the main thread.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapContents;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public final class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	final MapContents contents = new MapContents(new Runnable() {
		@Override
		public void run() {
			if (view != null) {
				view.invalidate();
			}
		}
	});
	private final Handler handler = new Handler(Looper.getMainLooper());
	CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
	View view;
	OnMarkerClickListener markerClickListener;
	OnMarkerDragListener markerDragListener;
	OnCameraChangeListener cameraChangeListener;
	InfoWindowAdapter infoWindowAdapter;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		return contents.addMarker(options);
	}

	public Circle addCircle(CircleOptions options) {
		return contents.addCircle(options);
	}

	public Polyline addPolyline(PolylineOptions options) {
		return contents.addPolyline(options);
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
		cameraMoved();
	}

	void cameraMoved() {
		if (view != null) {
			view.invalidate();
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(camera);
				}
			}
		});
	}

	/**
	 * With no view, or a view that is not laid out yet, this stub projects onto an assumed screen
	 * of 320 by 480 dp; the real GoogleMap projects onto its own map view.
	 */
	public Projection getProjection() {
		float density = view != null ? view.getResources().getDisplayMetrics().density : 1f;
		int width = view != null && view.getWidth() > 0 ? view.getWidth() : (int) (320 * density);
		int height = view != null && view.getHeight() > 0 ? view.getHeight() : (int) (480 * density);
		return new Projection(camera, width, height, density);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
		if (view != null) {
			view.invalidate();
		}
	}

	/** Nothing is fetched, so the map counts as loaded at once; the callback runs on the main thread. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		if (callback != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onMapLoaded();
				}
			});
		}
	}
}
