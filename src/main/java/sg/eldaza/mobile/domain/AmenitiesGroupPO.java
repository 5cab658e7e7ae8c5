/*
 * getAmenities returns the stored list itself, so adding to it changes the group; setAmenities can
 * replace it, even with null.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * One amenity category with its amenities. The list starts empty.
 */
public class AmenitiesGroupPO {
	private String category;
	private List<AmenityPO> amenities = new ArrayList<AmenityPO>();

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public List<AmenityPO> getAmenities() {
		return amenities;
	}

	public void setAmenities(List<AmenityPO> amenities) {
		this.amenities = amenities;
	}
}
