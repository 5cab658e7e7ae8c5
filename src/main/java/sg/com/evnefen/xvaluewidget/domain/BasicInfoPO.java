/*
 * Serializable holder of eleven string values with getters and setters only; no value is parsed or
 * checked, so a null stays null. RentalInfoHolder fills seven of these fields from its string map,
 * while medianPSF and the three rent fields are set only through their own setters.
 */
package sg.com.evnefen.xvaluewidget.domain;

import java.io.Serializable;

/**
 * Implements Serializable with no explicit serialVersionUID, so the JVM derives one from the class
 * shape, and adding or removing a field changes it for stored or passed copies.
 */
public class BasicInfoPO implements Serializable {

    private String askingPrice;
    private String avgPSF;
    private String priceRange;
    private String psfRange;
    private String avgPrice;
    private String listingSize;
    private String medianPrice;
    private String medianPSF;

    // For rental transactions
    private String rentMedianPSF;
    /**
     * Like rentMedianPSF, this is not filled by RentalInfoHolder.getBasicInfoPO, so it stays null
     * unless set directly.
     */
    private String rentPriceRange;
    private String rentPSFRange;

    public String getMedianPrice() {
        return medianPrice;
    }

    public void setMedianPrice(String medianPrice) {
        this.medianPrice = medianPrice;
    }

    public String getAskingPrice() {
        return askingPrice;
    }

    public void setAskingPrice(String askingPrice) {
        this.askingPrice = askingPrice;
    }

    public String getAvgPSF() {
        return avgPSF;
    }

    public void setAvgPSF(String avgPSF) {
        this.avgPSF = avgPSF;
    }

    public String getPsfRange() {
        return psfRange;
    }

    public void setPsfRange(String psfRange) {
        this.psfRange = psfRange;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(String priceRange) {
        this.priceRange = priceRange;
    }

    public String getAvgPrice() {
        return avgPrice;
    }

    public void setAvgPrice(String avgPrice) {
        this.avgPrice = avgPrice;
    }

    public String getListingSize() {
        return listingSize;
    }

    public void setListingSize(String listingSize) {
        this.listingSize = listingSize;
    }

    public String getMedianPSF() {
        return medianPSF;
    }

    public void setMedianPSF(String medianPSF) {
        this.medianPSF = medianPSF;
    }

    public String getRentMedianPSF() {
        return rentMedianPSF;
    }

    public void setRentMedianPSF(String rentMedianPSF) {
        this.rentMedianPSF = rentMedianPSF;
    }

    public String getRentPriceRange() {
        return rentPriceRange;
    }

    public void setRentPriceRange(String rentPriceRange) {
        this.rentPriceRange = rentPriceRange;
    }

    public String getRentPSFRange() {
        return rentPSFRange;
    }

    public void setRentPSFRange(String rentPSFRange) {
        this.rentPSFRange = rentPSFRange;
    }
}
