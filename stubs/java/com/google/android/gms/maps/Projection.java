// Stand-in for the Google Maps Android API (Play services host absent): turns map positions into
// screen points and back (Web Mercator, 256 dp tiles) for the camera and view size it was made with.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	private final double worldSize;
	private final double centerX;
	private final double centerY;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height, float density) {
		this.worldSize = 256d * density * Math.pow(2, camera.zoom);
		this.centerX = worldX(camera.target.longitude);
		this.centerY = worldY(camera.target.latitude);
		this.width = width;
		this.height = height;
	}

	private double worldX(double longitude) {
		return (longitude + 180d) / 360d * worldSize;
	}

	private double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85d, Math.min(85d, latitude))));
		return (0.5d - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}

	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round(worldX(location.longitude) - centerX + width / 2d),
				(int) Math.round(worldY(location.latitude) - centerY + height / 2d));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = point.x - width / 2d + centerX;
		double y = point.y - height / 2d + centerY;
		double longitude = x / worldSize * 360d - 180d;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
		return new LatLng(latitude, longitude);
	}

	/**
	 * Only the bounds box is filled here; the real VisibleRegion also carries the four corner
	 * points nearLeft, nearRight, farLeft and farRight.
	 */
	public VisibleRegion getVisibleRegion() {
		LatLng southwest = fromScreenLocation(new Point(0, height));
		LatLng northeast = fromScreenLocation(new Point(width, 0));
		return new VisibleRegion(new LatLngBounds(southwest, northeast));
	}
}
