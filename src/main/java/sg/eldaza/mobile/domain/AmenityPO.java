package sg.eldaza.mobile.domain;

/**
 * An amenity as the X-Value widget has it, plus its id and coordinates. Ordered by name,
 * ignoring case.
 */
public class AmenityPO extends sg.com.evnefen.xvaluewidget.domain.AmenitiesPO implements Comparable<AmenityPO> {
	private String id;
	private String latitude;
	private String longitude;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	@Override
	public int compareTo(AmenityPO another) {
		return getName().compareToIgnoreCase(another.getName());
	}
}
