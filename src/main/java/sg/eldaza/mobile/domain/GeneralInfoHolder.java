/*
 * Groups key-value entries with amenities held as a list of lists; both start as empty ArrayLists,
 * so getters return non-null unless a setter stores null.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

public class GeneralInfoHolder {

    private List<KeyValueMap> basicInfo = new ArrayList<>();
    private List<List<AmenitiesPO>> amenities = new ArrayList<List<AmenitiesPO>>();

    public List<KeyValueMap> getBasicInfo() {
        return basicInfo;
    }

    /**
     * Keeps the caller's list itself, so later changes through either reference are shared.
     */
    public void setBasicInfo(List<KeyValueMap> basicInfo) {
        this.basicInfo = basicInfo;
    }

    public List<List<AmenitiesPO>> getAmenities() {
        return amenities;
    }

    public void setAmenities(List<List<AmenitiesPO>> amenities) {
        this.amenities = amenities;
    }
}
