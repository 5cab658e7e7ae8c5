/*
 * Holds one property transaction record: project, address, price and size figures, location, owner
 * count and tenure details, all as strings. Four string fields act as flags rather than amounts.
 * isHighestPrice, isLowestPrice, isHighestPsf and isLowestPsf return true only when the matching
 * field equals "YES", ignoring case. The two colour fields start as "blue" and dummy starts as
 * false, so a fresh record already carries those values. Everything else is a direct getter and
 * setter with no validation.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

@SuppressWarnings({"SimplifiableIfStatement", "serial", "unused"})
public class TransactionPO implements Serializable {
    // Compared case-insensitively, so "YES", "yes" and "Yes" all count, while "Y" or "true" do
    // not.
    private static final String YES_IND = "YES";
    public static final String TRANSACTION_TYPE_SALE = "S";
    public static final String TRANSACTION_TYPE_RENT = "R";

    private String projectName;
    private String propertyType;
    private String size;
    // Price per square foot is held as text. It is not recalculated when price or size changes.
    private String psf;
    private String price;
    private String dateSold;
    private String address;
    // Starts as "blue" on every new instance. setAddressColor can replace it with any string, null
    // included.
    private String addressColor = "blue";
    private String proprietarySource;
    private String proprietarySourceColor = "blue";
    // Despite the amount-like names, the is-methods below read these four fields as indicators.
    // "YES" marks the record as the extreme, and any other value or null does not.
    private String maxPrice;
    private String minPrice;
    private String maxPsf;
    private String minPsf;
    private String flatModel;
    private String latitude;
    private String longitude;
    private String postalCode;
    // The type string and the sale boolean are independent. Setting one leaves the other
    // unchanged, so the two can disagree.
    private String type;
    // A text indicator rather than a boolean, holding whatever the caller stores.
    private String unRead;
    private String noOfOwners;
    private String cov;
    private String valuation;
    private String roomRentalInd;
    private String typeOfArea;
    private String typeOfSale;


    // Explicitly false, so a record is marked dummy only through setDummy.
    private boolean dummy = false;
    private String instructions;
    private boolean sale;

    private String leaseCommence;
    private String tenure;
    private String source;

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

    // The null check short-circuits first. "YES" in any case returns true, while "NO", "Y" or null
    // return false.
    public boolean isHighestPrice() {
        if (getMaxPrice() != null && YES_IND.equalsIgnoreCase(getMaxPrice())) {
            return true;
        }
        return false;
    }

    // Same rule as isHighestPrice, applied to minPrice.
    public boolean isLowestPrice() {
        if (getMinPrice() != null && YES_IND.equalsIgnoreCase(getMinPrice())) {
            return true;
        }
        return false;
    }

    // Same rule, applied to maxPsf.
    public boolean isHighestPsf() {
        if (getMaxPsf() != null && YES_IND.equalsIgnoreCase(getMaxPsf())) {
            return true;
        }
        return false;
    }

    // Same rule, applied to minPsf.
    public boolean isLowestPsf() {
        if (getMinPsf() != null && YES_IND.equalsIgnoreCase(getMinPsf())) {
            return true;
        }
        return false;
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

    public String getLeaseCommence() {
        return leaseCommence;
    }

    public void setLeaseCommence(String leaseCommence) {
        this.leaseCommence = leaseCommence;
    }

    // Tenure and leaseCommence are separate strings, and nothing here derives a remaining lease
    // from them.
    public String getTenure() {
        return tenure;
    }

    public void setTenure(String tenure) {
        this.tenure = tenure;
    }

    public String getSource() {
        return source;
    }

    // Stores source separately from proprietarySource. Neither setter touches the other field.
    public void setSource(String source) {
        this.source = source;
    }
}
