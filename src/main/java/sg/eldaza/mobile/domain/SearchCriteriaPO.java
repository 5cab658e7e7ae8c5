/*
 * Carries the filters of a property search as text, storing each filter exactly as set and never
 * parsing, trimming or checking it. Nearly every field starts as an empty string, so callers can
 * read and join values without null checks. roomRental, bedrooms and bedroomsMax are the
 * exceptions and start null. Ranges come as separate min and max fields whose order is not
 * enforced, so a min above its max is kept as given. The class is Serializable, so a filled-in
 * criteria object can be written out and read back with its string fields intact.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class SearchCriteriaPO implements Serializable{
    /**
     * An empty string here means the filter was not given. A caller that tests these fields for
     * null will never see null unless a setter passed it in.
     */
    private String districts = "";
    private String hdbTowns = "";
    private String propertyType = "";
    private String typeOfArea = "";
    private String tenure = "";
    private String minSize = "";
    private String maxSize = "";
    private String completion = "";
    private String minAge = "";
    private String maxAge = "";
    /**
     * radius and postalCode are separate strings with no link enforced between them, and setting
     * one neither clears nor checks the other.
     */
    private String radius = "";
    private String postalCode = "";
    private String minPrice = "";
    private String maxPrice = "";
    /**
     * The rent bounds are kept apart from the sale bounds minPrice and maxPrice, and minRentPSF
     * and maxRentPSF likewise from minPSF and maxPSF. One object can therefore hold both sets at
     * once, and nothing here chooses between them.
     */
    private String minRentPrice = "";
    private String maxRentPrice = "";
    private String minBedroom = "";
    private String maxBedroom = "";
    private String maxCOV = "";
    private String activeSince = "";
    private String minPSF = "";
    private String maxPSF = "";
    private  String minRentPSF = "";
    private  String maxRentPSF = "";
    /**
     * saleRent and listingsType are free text with no fixed set of values checked here. Whatever
     * the caller sets is exactly what other code reads back.
     */
    private String saleRent = "";
    private String listingsType = "";
    private String model="";
    /**
     * projectName, locationName and locationType are independent strings. This class does not
     * check that a location type matches its name.
     */
    private String projectName = "";
    private String locationName = "";
    private String locationType = "";

    public String getMinBedroom() {
        return minBedroom;
    }

    public void setMinBedroom(String minBedroom) {
        this.minBedroom = minBedroom;
    }

    public String getMaxBedroom() {
        return maxBedroom;
    }

    public void setMaxBedroom(String maxBedroom) {
        this.maxBedroom = maxBedroom;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getMinRentPrice() {
        return minRentPrice;
    }

    public void setMinRentPrice(String minRentPrice) {
        this.minRentPrice = minRentPrice;
    }

    public String getMaxRentPrice() {
        return maxRentPrice;
    }

    public void setMaxRentPrice(String maxRentPrice) {
        this.maxRentPrice = maxRentPrice;
    }

    public String getMaxCOV() {
        return maxCOV;
    }

    public void setMaxCOV(String maxCOV) {
        this.maxCOV = maxCOV;
    }

    public String getActiveSince() {
        return activeSince;
    }

    public void setActiveSince(String activeSince) {
        this.activeSince = activeSince;
    }

    public String getMinPSF() {
        return minPSF;
    }

    public void setMinPSF(String minPSF) {
        this.minPSF = minPSF;
    }

    public String getMaxPSF() {
        return maxPSF;
    }

    public void setMaxPSF(String maxPSF) {
        this.maxPSF = maxPSF;
    }

    public String getMinRentPSF() {
        return minRentPSF;
    }

    public void setMinRentPSF(String minRentPSF) {
        this.minRentPSF = minRentPSF;
    }

    public String getMaxRentPSF() {
        return maxRentPSF;
    }

    public void setMaxRentPSF(String maxRentPSF) {
        this.maxRentPSF = maxRentPSF;
    }

    public String getSaleRent() {
        return saleRent;
    }

    public void setSaleRent(String saleRent) {
        this.saleRent = saleRent;
    }

    public String getListingsType() {
        return listingsType;
    }

    public void setListingsType(String listingsType) {
        this.listingsType = listingsType;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public String getDistricts() {
        return districts;
    }

    public void setDistricts(String districts) {
        this.districts = districts;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public String getTypeOfArea() {
        return typeOfArea;
    }

    public void setTypeOfArea(String typeOfArea) {
        this.typeOfArea = typeOfArea;
    }

    public String getTenure() {
        return tenure;
    }

    public String getHdbTowns() {
        return hdbTowns;
    }

    public void setHdbTowns(String hdbTowns) {
        this.hdbTowns = hdbTowns;
    }

    public void setTenure(String tenure) {
        this.tenure = tenure;
    }

    public String getMinSize() {
        return minSize;
    }

    public void setMinSize(String minSize) {
        this.minSize = minSize;
    }

    public String getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(String maxSize) {
        this.maxSize = maxSize;
    }

    public String getCompletion() {
        return completion;
    }

    public void setCompletion(String completion) {
        this.completion = completion;
    }

    public String getMinAge() {
        return minAge;
    }

    public void setMinAge(String minAge) {
        this.minAge = minAge;
    }

    public String getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(String maxAge) {
        this.maxAge = maxAge;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }
    
    /**
     * Unlike the fields above, this has no initializer and starts null, so a caller must handle
     * null as well as empty.
     */
    private String roomRental;
    
    /**
     * Public fields with no getters or setters, read and written directly. Both start null rather
     * than empty, and they sit apart from minBedroom and maxBedroom, which have accessors and
     * start empty.
     */
    public  String bedrooms,bedroomsMax;
    
	public String getRoomRental() {
		return roomRental;
	}

	public void setRoomRental(String roomRental) {
		this.roomRental = roomRental;
	}

}
