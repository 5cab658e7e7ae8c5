/*
 * Holds one category name and the amenities filed under it, as two fields with plain getters and
 * setters.
 */
package sg.com.evnefen.xvaluewidget.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * One amenity category with its amenities. The list starts empty.
 */
public class AmenitiesGroupPO {
    private String category;
    private List<AmenitiesPO> amenities = new ArrayList<AmenitiesPO>();

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<AmenitiesPO> getAmenities() {
        return amenities;
    }

    /**
     * The list is replaced outright, so getAmenities returns whatever is passed here, null
     * included.
     */
    public void setAmenities(List<AmenitiesPO> amenities) {
        this.amenities = amenities;
    }
}
