/*
 * Holds a valuation request's inputs and results as public fields with no accessors or checks.
 * Sizes, prices and percentages are kept as strings, so callers must parse them.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

/**
 * X Value valuation page Model
 */
public class XValuationRequestPo implements Serializable {
    public String typeOfArea;
    public String block;
    public String postalCode;
    public String propertyType;
    public String projectId;
    public String projectName;
    public String fullAddress;
    public String saleOrRental;
    public String sizeSqft;
    public String listingPrice;
    public String dateRequestedReadable;
    public String srxValuationPrice;
    public String requestId;
    public String id;
    public String srxValuationRequestId;
    public String srxValuationStatus;
    public String pesSize;
    public String pesAdjustment;
    public String goodWillPercent;
    public String xValue;
    public String xValuePlus;
    /**
     * Both flags default to false, which is what a request reports when they are never set.
     */
    public boolean usingPes;

    public boolean usingReno;

    public String renovationCost;
    public String renovationYear;
    public ListingPO xListing;

}
