/*
 * Adds setter-only fields. latitude and longitude are primitives that start at 0.0, so an unset
 * coordinate can't be told from a real zero.
 */
package sg.eldaza.mobile.domain;

/**
 * A location search result with its extra address lines and coordinates.
 */
public class LocationResultPO2 extends LocationResultPO {
	private String additionalInfo;
	private String additionalInfo2;
	private double latitude;
	private double longitude;

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	public void setAdditionalInfo2(String additionalInfo2) {
		this.additionalInfo2 = additionalInfo2;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
