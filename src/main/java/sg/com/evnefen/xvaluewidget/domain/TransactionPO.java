/*
 * A serializable record of one property transaction, with nearly every figure, date and location
 * kept as a String, so values pass through as received without parsing. Besides plain accessors,
 * it carries display colours for the address and proprietary source, both starting as blue. It
 * also has four derived checks that read the min/max price and psf fields as YES flags. The sale
 * boolean and the type string sit side by side; the class never keeps them in step, so callers set
 * each one.
 */
package sg.com.evnefen.xvaluewidget.domain;

import java.io.Serializable;

public class TransactionPO implements Serializable {
    /**
     * These are the values meant for the type field; nothing in this class checks that type holds
     * one of them.
     */
    public static final String TRANSACTION_TYPE_RENT = "R";
    public static final String TRANSACTION_TYPE_SALE = "S";
    /**
     * The marker that the four isHighest/isLowest checks compare against, ignoring case.
     */
    private static final String YES_IND = "YES";

    /**
     * Kept as text, so sorting or arithmetic on size, psf or price needs parsing by the caller; as
     * strings, 1200 sorts before 900.
     */
    private String address;
    private String dateSold;
    private String projectName;
    private String propertyType;
    private String size;
    private String psf;
    private String price;
    private String noOfOwners;
    private String proprietarySource;
    /**
     * The default display colour for the address; callers override it through setAddressColor.
     */
    private String addressColor = "blue";
    private String proprietarySourceColor = "blue";
    /**
     * A String, unlike the boolean unread in TransactionKeyVO, so its meaning depends on whatever
     * text the caller stores.
     */
    private String unRead;
    private boolean sale;
    private String type;
    private String cov;
    private String valuation;
    private String roomRentalInd;
    /**
     * The explicit false matches the field default; it becomes true only through setDummy.
     */
    private boolean dummy = false;

    /**
     * These four hold a YES-style flag rather than an amount, as the isHighest/isLowest checks
     * below show; any other text or null reads as false.
     */
    private String maxPrice;
    private String minPrice;
    private String maxPsf;
    private String minPsf;
    /**
     * Coordinates are strings too, so map code must parse them before use.
     */
    private String latitude;
    private String longitude;
    private String postalCode;
    private String typeOfSale;
    private String instructions;
    private String typeOfArea;
    private String flatModel;
    private String tenure;
    private String leaseCommence;

    public String getTypeOfArea() {
        return typeOfArea;
    }

    public void setTypeOfArea(String typeOfArea) {
        this.typeOfArea = typeOfArea;
    }

    public String getTypeOfSale() {
        return typeOfSale;
    }

    public void setTypeOfSale(String typeOfSale) {
        this.typeOfSale = typeOfSale;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getProjectName() {
        return projectName;
    }

    /**
     * Set independently of type; storing the sale constant in type does not update this flag.
     */
    public boolean isSale() {
        return sale;
    }

    public void setSale(boolean sale) {
        this.sale = sale;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public String getUnRead() {
        return unRead;
    }

    public void setUnRead(String unRead) {
        this.unRead = unRead;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPsf() {
        return psf;
    }

    public void setPsf(String psf) {
        this.psf = psf;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDateSold() {
        return dateSold;
    }

    public void setDateSold(String dateSold) {
        this.dateSold = dateSold;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNoOfOwners() {
        return noOfOwners;
    }

    public void setNoOfOwners(String noOfOwners) {
        this.noOfOwners = noOfOwners;
    }

    public String getProprietarySource() {
        return proprietarySource;
    }

    public void setProprietarySource(String proprietarySource) {
        this.proprietarySource = proprietarySource;
    }

    public String getAddressColor() {
        return addressColor;
    }

    public void setAddressColor(String addressColor) {
        this.addressColor = addressColor;
    }

    public String getProprietarySourceColor() {
        return proprietarySourceColor;
    }

    public void setProprietarySourceColor(String proprietarySourceColor) {
        this.proprietarySourceColor = proprietarySourceColor;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getMaxPsf() {
        return maxPsf;
    }

    public void setMaxPsf(String maxPsf) {
        this.maxPsf = maxPsf;
    }

    public String getMinPsf() {
        return minPsf;
    }

    public void setMinPsf(String minPsf) {
        this.minPsf = minPsf;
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

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getFlatModel() {
        return flatModel;
    }

    public void setFlatModel(String flatModel) {
        this.flatModel = flatModel;
    }

    /**
     * True only when maxPrice equals YES ignoring case: yes or Yes give true, while Y, true or
     * null give false.
     */
    public boolean isHighestPrice() {
        return getMaxPrice() != null && YES_IND.equalsIgnoreCase(getMaxPrice());
    }

    /**
     * The same YES test, applied to minPrice.
     */
    public boolean isLowestPrice() {
        return getMinPrice() != null && YES_IND.equalsIgnoreCase(getMinPrice());
    }

    /**
     * The same YES test, applied to maxPsf.
     */
    public boolean isHighestPsf() {
        return getMaxPsf() != null && YES_IND.equalsIgnoreCase(getMaxPsf());
    }

    /**
     * The same YES test, applied to minPsf.
     */
    public boolean isLowestPsf() {
        return getMinPsf() != null && YES_IND.equalsIgnoreCase(getMinPsf());
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCov() {
        return cov;
    }

    public void setCov(String cov) {
        this.cov = cov;
    }

    public String getValuation() {
        return valuation;
    }

    public void setValuation(String valuation) {
        this.valuation = valuation;
    }

    /**
     * The indicator is stored as raw text; nothing here interprets it.
     */
    public String getRoomRentalInd() {
        return roomRentalInd;
    }

    public void setRoomRentalInd(String roomRentalInd) {
        this.roomRentalInd = roomRentalInd;
    }

    public boolean isDummy() {
        return dummy;
    }

    public void setDummy(boolean dummy) {
        this.dummy = dummy;
    }

    /**
     * Lease start and tenure are stored as given, with no link between them checked here.
     */
    public String getLeaseCommence() {
        return leaseCommence;
    }

    public void setLeaseCommence(String leaseCommence) {
        this.leaseCommence = leaseCommence;
    }

    public String getTenure() {
        return tenure;
    }

    public void setTenure(String tenure) {
        this.tenure = tenure;
    }

}
