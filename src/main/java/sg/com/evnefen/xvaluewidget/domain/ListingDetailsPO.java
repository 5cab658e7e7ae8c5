/*
 * Mutable holder of ten string fields and six lists. Scalar values, latitude and longitude
 * included, are kept as strings with no parsing. Each list starts as an empty ArrayList, so a
 * fresh instance never returns null from its list getters; only passing null to a setter changes
 * that. Getters hand out the stored list itself and setters keep the given reference, so callers
 * share and can mutate the same list.
 */
package sg.com.evnefen.xvaluewidget.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike BasicInfoPO, this class does not implement Serializable.
 */
public class ListingDetailsPO {

    private String developer;
    private String topDate;
    private String tenure;
    private String completeDate;
    private String numberOfUnits;
    private String district;
    private String region;
    private String fullAddress;
    private String latitude;
    private String longitude;

    /**
     * Initialized at construction, so callers can add to the list without a null check.
     */
    private List<AmenitiesGroupPO> primaryAmenitiesGroups = new ArrayList<>();
    private List<AmenitiesGroupPO> secondaryAmenitiesGroups = new ArrayList<>();
    private List<NameValuePO> facilities = new ArrayList<>();
    private List<NameValuePO> features = new ArrayList<>();
    private List<NameValuePO> fixtures = new ArrayList<>();
    /**
     * area is a list of name-value entries, not a single value.
     */
    private List<NameValuePO> area = new ArrayList<>();

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getTopDate() {
        return topDate;
    }

    public void setTopDate(String topDate) {
        this.topDate = topDate;
    }

    public String getTenure() {
        return tenure;
    }

    public void setTenure(String tenure) {
        this.tenure = tenure;
    }

    public String getCompleteDate() {
        return completeDate;
    }

    public void setCompleteDate(String completeDate) {
        this.completeDate = completeDate;
    }

    public String getNumberOfUnits() {
        return numberOfUnits;
    }

    public void setNumberOfUnits(String numberOfUnits) {
        this.numberOfUnits = numberOfUnits;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getLatitude() {
        return latitude;
    }

    /**
     * The parameter is named latLong, but only the latitude field is set; longitude needs its own
     * setter call.
     */
    public void setLatitude(String latLong) {
        this.latitude = latLong;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public List<AmenitiesGroupPO> getPrimaryAmenitiesGroups() {
        // Returns the live list, not a copy; adding to it changes this object's contents.
        return primaryAmenitiesGroups;
    }

    /**
     * Keeps the caller's list reference as is, so later changes to that list show through here,
     * and a null argument makes the getter return null.
     */
    public void setPrimaryAmenitiesGroups(List<AmenitiesGroupPO> primaryAmenitiesGroups) {
        this.primaryAmenitiesGroups = primaryAmenitiesGroups;
    }

    public List<AmenitiesGroupPO> getSecondaryAmenitiesGroups() {
        return secondaryAmenitiesGroups;
    }

    public void setSecondaryAmenitiesGroups(List<AmenitiesGroupPO> secondaryAmenitiesGroups) {
        this.secondaryAmenitiesGroups = secondaryAmenitiesGroups;
    }

    public List<NameValuePO> getFacilities() {
        return facilities;
    }

    public void setFacilities(List<NameValuePO> facilities) {
        this.facilities = facilities;
    }

    public List<NameValuePO> getFeatures() {
        return features;
    }

    public void setFeatures(List<NameValuePO> features) {
        this.features = features;
    }

    public List<NameValuePO> getFixtures() {
        return fixtures;
    }

    public void setFixtures(List<NameValuePO> fixtures) {
        this.fixtures = fixtures;
    }

    public List<NameValuePO> getArea() {
        return area;
    }

    public void setArea(List<NameValuePO> area) {
        this.area = area;
    }

}
