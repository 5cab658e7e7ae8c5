/*
 * Extends BasicInfoPO with a large set of string fields plus a list of TransactionKeyVO entries,
 * so one object carries both the inherited price strings and these details. Most members are plain
 * accessors. The rest build display text by prefixing a label to a field, parse cdResearchSubtype
 * into an int with zero as fallback, or turn the transaction list into a count sentence or null.
 * None of these helpers caches its result; each recomputes from the current field values on every
 * call.
 */
package sg.com.evnefen.xvaluewidget.domain;

import java.util.List;

/**
 * Inherits Serializable from BasicInfoPO, so a whole object serializes only if every field value
 * does; String and boolean always do, while the List field does only if its implementation and its
 * TransactionKeyVO elements do.
 */
public class ProjectPO extends BasicInfoPO {

    private String id;
    private String projectType;
    private String name;
    private String completed;
    private String tenure;
    private String red;
    private String green;
    private String blue;
    /**
     * The only primitive field; it defaults to false, while every other field defaults to null.
     */
    private boolean virtual;
    private String proprietary;
    private String propertyType;
    private String agencyName;
    private String agencyProprietaryName;
    private String streetKey;
    private String streetName;
    private String crunchResearchStreetId;
    /**
     * ProjectPO keeps its own district, tenure and developer; they are unrelated to the same-named
     * fields of ListingDetailsPO.
     */
    private String district;
    private String noOfUnits;
    private String developer;
    private String size;
    private String rooms;
    /**
     * listingPhoto and photoUrl are independent fields with separate accessors; neither falls back
     * to the other.
     */
    private String listingPhoto;
    private String listingProperties;
    private String rentalListing;
    private String saleListing;
    /**
     * Listing keys and counts are kept as strings; nothing here splits or parses them.
     */
    private String listingKeys;
    private String saleListingKeys;
    private String rentalListingKeys;
    private String unread;
    private String totalListings;
    private String distance;
    private String estateDistance;
    private String blkNo;
    private String latitude;
    private String longitude;
    private String cdResearchSubtype;
    private String model;
    private String photoUrl;
    /**
     * No initializer, so this stays null until setTransactionKeyVOs is called;
     * getTransactionKeyVOsDescription checks for that.
     */
    private List<TransactionKeyVO> transactionKeyVOs;


    public String getListingPhoto() {
        return listingPhoto;
    }

    public void setListingPhoto(String listingPhoto) {
        this.listingPhoto = listingPhoto;
    }

    public String getRooms() {
        return rooms;
    }

    public void setRooms(String rooms) {
        this.rooms = rooms;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getEstateDistance() {
        return estateDistance;
    }

    /**
     * String concatenation turns a null estateDistance into the text null, for example Distance
     * from Project: null; no unit or formatting is added.
     */
    public String getEstateDistanceDescription() {
        return "Distance from Project: " + estateDistance;
    }

    public void setEstateDistance(String estateDistance) {
        this.estateDistance = estateDistance;
    }

    /**
     * Reads the field set through setDistance; for a distance of 1.2 km the result is Distance:
     * 1.2 km.
     */
    public String getDistanceDescription() {
        return "Distance: " + distance;

    }

    public String getRed() {
        return red;
    }

    public void setRed(String red) {
        this.red = red;
    }

    public String getGreen() {
        return green;
    }

    public void setGreen(String green) {
        this.green = green;
    }

    public String getBlue() {
        return blue;
    }

    public void setBlue(String blue) {
        this.blue = blue;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    public String getAgencyProprietaryName() {
        return agencyProprietaryName;
    }

    public void setAgencyProprietaryName(String agencyProprietaryName) {
        this.agencyProprietaryName = agencyProprietaryName;
    }

    public String getId() {
        return id;
    }

    /**
     * equals and hashCode are not overridden here, so two instances with the same id are still
     * distinct objects.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getCdResearchSubtype() {
        return cdResearchSubtype;
    }

    /**
     * Converts cdResearchSubtype with Integer.parseInt and falls back to 0 when it cannot be
     * parsed. For example, 12 gives 12 and -3 gives -3, while null, empty, 12.0, abc or a
     * space-padded 5 all give 0, because parseInt neither trims nor accepts decimals. A stored 0
     * and an unparseable value therefore look the same.
     */
    public int getCdResearchSubtypeInt() {
        int cdResearchSubtypeInt = 0;

        try {
            cdResearchSubtypeInt = Integer.parseInt(cdResearchSubtype);
        } catch (NumberFormatException e) {
        }

        return cdResearchSubtypeInt;
    }

    public void setCdResearchSubtype(String cdResearchSubtype) {
        this.cdResearchSubtype = cdResearchSubtype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public String getTenure() {
        return tenure;
    }

    public void setTenure(String tenure) {
        this.tenure = tenure;
    }

    public String getDistrict() {
        return district;
    }

    /**
     * Same prefix pattern as the other description getters; a null district yields District: null.
     */
    public String getDistrictDescription() {
        return "District: " + district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getCompleted() {
        return completed;
    }

    /**
     * Prefixes the raw completed string without parsing or validating it.
     */
    public String getCompletedDescription() {
        return "Completed: " + completed;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public String getStreetKey() {
        return streetKey;
    }

    public void setStreetKey(String streetKey) {
        this.streetKey = streetKey;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getBlkNo() {
        return blkNo;
    }

    public void setBlkNo(String blkNo) {
        this.blkNo = blkNo;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getProprietary() {
        return proprietary;
    }

    public void setProprietary(String proprietary) {
        this.proprietary = proprietary;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public String getTotalListings() {
        return totalListings;
    }

    public void setTotalListings(String totalListings) {
        this.totalListings = totalListings;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public String getCrunchResearchStreetId() {
        return crunchResearchStreetId;
    }

    public void setCrunchResearchStreetId(String crunchResearchStreetId) {
        this.crunchResearchStreetId = crunchResearchStreetId;
    }

    public String getListingProperties() {
        return listingProperties;
    }

    public void setListingProperties(String listingProperties) {
        this.listingProperties = listingProperties;
    }

    public String getRentalListing() {
        return rentalListing;
    }

    public void setRentalListing(String rentalListing) {
        this.rentalListing = rentalListing;
    }

    public String getSaleListing() {
        return saleListing;
    }

    public void setSaleListing(String saleListing) {
        this.saleListing = saleListing;
    }

    public String getListingKeys() {
        return listingKeys;
    }

    public void setListingKeys(String listingKeys) {
        this.listingKeys = listingKeys;
    }

    public String getSaleListingKeys() {
        return saleListingKeys;
    }

    public void setSaleListingKeys(String saleListingKeys) {
        this.saleListingKeys = saleListingKeys;
    }

    public String getRentalListingKeys() {
        return rentalListingKeys;
    }

    public void setRentalListingKeys(String rentalListingKeys) {
        this.rentalListingKeys = rentalListingKeys;
    }

    public String getUnread() {
        return unread;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }

    /**
     * Prefixes the totalListings string as stored; it is not counted from the listing key fields.
     */
    public String getTotalListingsDescription() {
        return "Listings: " + totalListings;
    }

    public String getNoOfUnits() {
        return noOfUnits;
    }

    public void setNoOfUnits(String noOfUnits) {
        this.noOfUnits = noOfUnits;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public List<TransactionKeyVO> getTransactionKeyVOs() {
        return transactionKeyVOs;
    }

    public void setTransactionKeyVOs(List<TransactionKeyVO> transactionKeyVOs) {
        this.transactionKeyVOs = transactionKeyVOs;
    }

    /**
     * Returns null rather than a zero count when the list is missing or empty; with three entries
     * it returns Number of Transactions: 3.
     */
    public String getTransactionKeyVOsDescription() {
        int transactionKeyVOsCount = 0;
        String descripton = null;
        // Reads the list through its getter twice, so a subclass overriding getTransactionKeyVOs
        // controls what is counted.
        if (getTransactionKeyVOs() != null) {
            transactionKeyVOsCount = getTransactionKeyVOs().size();
        }

        // Only a positive count builds the text; zero leaves descripton as null.
        if (transactionKeyVOsCount > 0) {
            descripton = "Number of Transactions: " + transactionKeyVOsCount;
        }
        return descripton;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
