/*
 * Holds the criteria of a home listing search as text, each with a default, so a new instance
 * already asks for results from index 0, at most 10 of them, ordered by "datePostedDesc" and
 * sorted by "distance". Callers change criteria through setters or, for some criteria, by writing
 * public fields directly, and read them back through getters. The text search and the district,
 * HDB town and amenity selections share one rule: setting any of them first clears all four
 * through clearAll. Only the most recently set of those four survives, so the order of these
 * setter calls matters.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class HomeSearchCriteriaPO implements Serializable {
    /**
     * The version id is fixed at 1, so copies serialized before a field was added still load. Java
     * does not run field initializers when it deserializes this class, so any field missing from
     * the stream comes back null rather than its default such as "" or "10".
     */
    private static final long serialVersionUID = 1L;
    /**
     * Every criterion, numbers and flags included, is a String, and an unused bound is the empty
     * string rather than zero or null.
     */
    private String startResultIndex = "0";
    private String maxResults = "10";
    private String searchText = "";
    private String searchType = "keyword";
    private String isSale = "true";
    private String projectsPropertyType = "";
    private String orderCriteria = "datePostedDesc";
    private String sortCriteria = "distance";
    private String filterBy = "none";
    private String minBedrooms = "";
    private String maxBedrooms = "";
    private String minSalePrice = "";
    private String maxSalePrice = "";
    private String minRentPrice = "";
    private String maxRentPrice = "";
    private String minBuiltSize = "";
    private String maxBuiltSize = "";
    private String minLandSize = "";
    private String maxLandSize = "";
    private String propertySubType = "";
    private String selectedDistrictIds = "";
    private String selectedHdbTownIds = "";
    private String selectedMrts = "";
    private String selectedSchools = "";
    private String site = "";
    /**
     * The default is the literal text "undefined", not empty, so a check for an empty string will
     * not treat new projects as unset.
     */
    private String newProjects = "undefined";
    private String selectedAmenitiesIds = "";
    private String channelsFilter = "1";
    private String radiusInKm = "2";
    private String cdTenure = "";
    private String distance = "";
    private String minPSF = "";
    private String maxPSF = "";
    private String builtYearMin = "";
    private String builtYearMax = "";
    private String minProjectAgeInYears = "";
    private String maxProjectAgeInYears = "";
    /**
     * A comma separated list of thirteen codes. It is public so other code can read the default
     * that cdResearchSubTypes starts with and restore it.
     */
    public static final String CD_RESEARCH_SUBTYPES = "6,7,5,8,10,1,2,3,16,17,4,18,19";
    private String cdResearchSubTypes=CD_RESEARCH_SUBTYPES;
    private String calcLightweightProjects="true";
    private String resultGrouping="byListing";
    private String wantedListingGroups="srxstp,tableLP";
    private String isRoomRental="";
    private String excludePublicListings="false";
    private String version="1";
    /**
     * From here several criteria are public fields with no getter or setter, and code reads and
     * writes them directly. Fields without an initializer, such as floor, furnish and isTenanted,
     * start as null rather than empty.
     */
    public String minBlk="";
    public String maxBlk="";
    private String typeOfArea="";
    public String floor;
    private String crunchResearchStreetIds="";
    private String maxDaysOnMarket="";
    private String sourceUserId="";
    /**
     * maxProjectAge and minProjectAge start as null, while maxProjectAgeInYears and
     * minProjectAgeInYears start empty; each pair has its own accessors and neither updates the
     * other.
     */
    private String maxProjectAge;
    private String minProjectAge;
    public String furnish;
    public String bedrooms="";
    public String buyer_race;
    public String buyer_citizenship;
    public String models;
    public String condition;
    public String roomType;
    public String modelsNotRequired;
    public String vt360Filter="";
    public String marketingCircleId="";
    public String isTenanted; 
    public String pcFilter="";
    public String posterType="";
    public String spvFilter="";
    public String getStartResultIndex() {
        return startResultIndex;
    }
    /**
     * Setters here store the value as given, with no trimming, parsing or range check, so a
     * minimum larger than its maximum is kept as it is.
     */
    public void setStartResultIndex(String startResultIndex) {
        this.startResultIndex = startResultIndex;
    }
    public String getMaxResults() {
        return maxResults;
    }
    public void setMaxResults(String maxResults) {
        this.maxResults = maxResults;
    }
    public String getSearchText() {
        return searchText;
    }
    public void setSearchText(String searchText) {
        // Clears the text and the district, town and amenity selections before the new text is
        // stored. For example, setting districts and then calling this leaves selectedDistrictIds
        // empty.
        clearAll();
        this.searchText = searchText;
    }
    public String getSearchType() {
        return searchType;
    }
    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }
    public String getIsSale() {
        return isSale;
    }
    public void setIsSale(String isSale) {
        this.isSale = isSale;
    }
    public String getProjectsPropertyType() {
        return projectsPropertyType;
    }
    public void setProjectsPropertyType(String projectsPropertyType) {
        this.projectsPropertyType = projectsPropertyType;
    }
    public String getFilterBy() {
        return filterBy;
    }
    public void setFilterBy(String filterBy) {
        this.filterBy = filterBy;
    }
    public String getMinBedrooms() {
        return minBedrooms;
    }
    public void setMinBedrooms(String minBedrooms) {
        this.minBedrooms = minBedrooms;
    }
    public String getMaxBedrooms() {
        return maxBedrooms;
    }
    public void setMaxBedrooms(String maxBedrooms) {
        this.maxBedrooms = maxBedrooms;
    }
    public String getMinSalePrice() {
        return minSalePrice;
    }
    public void setMinSalePrice(String minSalePrice) {
        this.minSalePrice = minSalePrice;
    }
    public String getMaxSalePrice() {
        return maxSalePrice;
    }
    public void setMaxSalePrice(String maxSalePrice) {
        this.maxSalePrice = maxSalePrice;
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
    public String getMinBuiltSize() {
        return minBuiltSize;
    }
    public void setMinBuiltSize(String minBuiltSize) {
        this.minBuiltSize = minBuiltSize;
    }
    public String getMaxBuiltSize() {
        return maxBuiltSize;
    }
    public void setMaxBuiltSize(String maxBuiltSize) {
        this.maxBuiltSize = maxBuiltSize;
    }
    public String getMinLandSize() {
        return minLandSize;
    }
    public void setMinLandSize(String minLandSize) {
        this.minLandSize = minLandSize;
    }
    public String getMaxLandSize() {
        return maxLandSize;
    }
    public void setMaxLandSize(String maxLandSize) {
        this.maxLandSize = maxLandSize;
    }
    public String getPropertySubType() {
        return propertySubType;
    }
    public void setPropertySubType(String propertySubType) {
        this.propertySubType = propertySubType;
    }
    public String getSelectedDistrictIds() {
        return selectedDistrictIds;
    }
    public void setSelectedDistrictIds(String selectedDistrictIds) {
        // Same clearing rule as setSearchText: any text search, HDB town or amenity selection made
        // earlier is dropped, and the district list replaces it.
        clearAll();
        this.selectedDistrictIds = selectedDistrictIds;
    }
    public String getSelectedHdbTownIds() {
        return selectedHdbTownIds;
    }
    public void setSelectedHdbTownIds(String selectedHdbTownIds) {
        // Clears the other three location or text criteria first, so a town selection cannot be
        // combined with districts, amenities or text.
        clearAll();
        this.selectedHdbTownIds = selectedHdbTownIds;
    }
    public String getSelectedMrts() {
        return selectedMrts;
    }
    public void setSelectedMrts(String selectedMrts) {
        // Unlike districts and towns, MRT and school selections do not call clearAll, so they stay
        // alongside whichever of the four cleared criteria is set.
        this.selectedMrts = selectedMrts;
    }
    public String getSelectedSchools() {
        return selectedSchools;
    }
    public void setSelectedSchools(String selectedSchools) {
        this.selectedSchools = selectedSchools;
    }
    public String getSite() {
        return site;
    }
    public void setSite(String site) {
        this.site = site;
    }
    public String getNewProjects() {
        return newProjects;
    }
    public void setNewProjects(String newProjects) {
        this.newProjects = newProjects;
    }
    public String getSelectedAmenitiesIds() {
        return selectedAmenitiesIds;
    }
    public void setSelectedAmenitiesIds(String selectedAmenitiesIds) {
        // Clears text, districts and towns before storing the amenity ids; selecting amenities
        // after a district search therefore discards the districts.
        clearAll();
        this.selectedAmenitiesIds = selectedAmenitiesIds;
    }
    public String getChannelsFilter() {
        return channelsFilter;
    }
    public void setChannelsFilter(String channelsFilter) {
        this.channelsFilter = channelsFilter;
    }
    public String getRadiusInKm() {
        return radiusInKm;
    }
    public void setRadiusInKm(String radiusInKm) {
        // The radius defaults to "2" and is separate from distance, which defaults to empty;
        // neither setter touches the other.
        this.radiusInKm = radiusInKm;
    }
    public String getCdTenure() {
        return cdTenure;
    }
    public void setCdTenure(String cdTenure) {
        this.cdTenure = cdTenure;
    }
    public String getDistance() {
        return distance;
    }
    /**
     * The parameter is named dist but is stored in distance unchanged.
     */
    public void setDistance(String dist) {
        this.distance = dist;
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
    public String getBuiltYearMin() {
        return builtYearMin;
    }
    public void setBuiltYearMin(String builtYearMin) {
        this.builtYearMin = builtYearMin;
    }
    public String getBuiltYearMax() {
        return builtYearMax;
    }
    public void setBuiltYearMax(String builtYearMax) {
        this.builtYearMax = builtYearMax;
    }
    public String getCdResearchSubTypes() {
        return cdResearchSubTypes;
    }
    public void setCdResearchSubTypes(String cdResearchSubTypes) {
        this.cdResearchSubTypes = cdResearchSubTypes;
    }
    public String getCalcLightweightProjects() {
        return calcLightweightProjects;
    }
    public void setCalcLightweightProjects(String calcLightweightProjects) {
        this.calcLightweightProjects = calcLightweightProjects;
    }
    public String getResultGrouping() {
        return resultGrouping;
    }
    public void setResultGrouping(String resultGrouping) {
        this.resultGrouping = resultGrouping;
    }
    public String getIsRoomRental() {
        return isRoomRental;
    }
    public void setIsRoomRental(String isRoomRental) {
        this.isRoomRental = isRoomRental;
    }
    public String getMinProjectAgeInYears() {
        return minProjectAgeInYears;
    }
    public void setMinProjectAgeInYears(String minProjectAgeInYears) {
        this.minProjectAgeInYears = minProjectAgeInYears;
    }
    public String getMaxProjectAgeInYears() {
        return maxProjectAgeInYears;
    }
    public void setMaxProjectAgeInYears(String maxProjectAgeInYears) {
        this.maxProjectAgeInYears = maxProjectAgeInYears;
    }
    public String getWantedListingGroups() {
        return wantedListingGroups;
    }
    public void setWantedListingGroups(String wantedListingGroups) {
        this.wantedListingGroups = wantedListingGroups;
    }
    public String getOrderCriteria() {
        return orderCriteria;
    }
    public void setOrderCriteria(String orderCriteria) {
        this.orderCriteria = orderCriteria;
    }
    public String getSortCriteria() {
        return sortCriteria;
    }
    public void setSortCriteria(String sortCriteria) {
        this.sortCriteria = sortCriteria;
    }
    public String getFilterUserId() {
        // Reads the field declared at the end of the class, which has no initializer and so
        // returns null until setFilterUserId runs.
        return filterUserId;
    }
    public void setFilterUserId(String filterUserId) {
        this.filterUserId = filterUserId;
    }
    public String getExcludePublicListings() {
        return excludePublicListings;
    }
    public void setExcludePublicListings(String excludePublicListings) {
        this.excludePublicListings = excludePublicListings;
    }
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
   
    public String getTypeOfArea() {
        return typeOfArea;
    }
    public void setTypeOfArea(String typeOfArea) {
        this.typeOfArea = typeOfArea;
    }
    public String getCrunchResearchStreetIds() {
        return crunchResearchStreetIds;
    }
    public void setCrunchResearchStreetIds(String crunchResearchStreetIds) {
        this.crunchResearchStreetIds = crunchResearchStreetIds;
    }
    public String getMaxDaysOnMarket() {
        return maxDaysOnMarket;
    }
    public void setMaxDaysOnMarket(String maxDaysOnMarket) {
        this.maxDaysOnMarket = maxDaysOnMarket;
    }
    public String getSourceUserId() {
        return sourceUserId;
    }
    public void setSourceUserId(String sourceUserId) {
        this.sourceUserId = sourceUserId;
    }
    public String getMaxProjectAge() {
        return maxProjectAge;
    }
    public void setMaxProjectAge(String maxProjectAge) {
        this.maxProjectAge = maxProjectAge;
    }
    public String getMinProjectAge() {
        return minProjectAge;
    }
    public void setMinProjectAge(String minProjectAge) {
        this.minProjectAge = minProjectAge;
    }  
    
    /**
     * Resets exactly four criteria to empty and leaves price, size, paging and all other criteria
     * untouched. It is private, so only the four setters that call it trigger the reset.
     */
    private void clearAll(){
        selectedAmenitiesIds="";
        selectedDistrictIds="";
        selectedHdbTownIds="";
        searchText="";
    }
    /**
     * Declared after the methods but still an ordinary instance field; it starts as null.
     */
    private String filterUserId;
    
   
}
