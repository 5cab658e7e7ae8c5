/*
 * Carries one valuation request as public fields with no accessors, so callers read and write them
 * directly. No rule keeps related values in step, such as sizeSqft with sizeSqm or price with
 * listingPrice.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class SrxValuationRequestPO implements Serializable {
	public String id;
	public boolean fromSPV;
	public String projectName;
    public String fullAddress;
    public String propertyType;
    public String unitFloor;
	public String postalCode;
	public String sizeSqft;
    public String sizeSqm;
	public String pesSize;
	public String price;
	public String listingPrice;
	public ListingPO xListing;
	public String sourceXValueId;
	public String preparedFor;
	public String reportPdfUrl;
	public boolean paymentStatus;
	public String status;
	public String dateCreate;
	public String renovationYear;
	public String renovationCost;
	public String goodWillPercent;
	public String srxValuationPrice;
	public boolean encryptedId;
}
