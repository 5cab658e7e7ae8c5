// Stand-in for the Google Maps Android API (Play services host absent): how a circle is to be made.
package com.google.android.gms.maps.model;

public final class CircleOptions {
	LatLng center;
	double radius;
	float strokeWidth = 10f;
	int strokeColor = 0xff000000;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}
}
