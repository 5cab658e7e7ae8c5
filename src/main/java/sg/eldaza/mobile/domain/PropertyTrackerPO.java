/*
 * Carries one property-tracker record as public fields, all text except one Boolean, with no
 * methods or defaults, so every field is null until assigned. Numbers and dates such as size,
 * coordinates, capital gain figures and view counts are kept as text, as are the fields ending in
 * Ind.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

/**
 * Entity class used to hold download property info as returned in 
 * JSON data.
 */
public class PropertyTrackerPO implements Serializable {
	public String size;
	public String buildingKey;
	public String streetKey;
	public String projectName;
	public String postalCode;
	public String lastPtViewDate;
	public String longitude;
	public String source;
	public String latitude;
	public String numPtViews;
	public String ptUserId;
	public String cdResearchType;
	public String cdResearchSubtype;
	public String capitalGainDate;
	public String capitalGainLastTransactedDate;
	public String capitalGainLastTransactedPrice;
	public String capitalGainPercent;
	public String capitalGainQuantum;
	public String capitalGainRentXValue;
	public String capitalGainRentalYield;
	public String capitalGainXValue;
	public String distance;
	public String unitNo;
	public String unitFloor;
	public String buildingNumber;
	
	public String inviteId;
	public String socialId;
	public String userId;
	public String name;
	public String address;
	public String streetId;
	public String inviteUser;
	public String userToken;
	public String urlForSharing;

	public String photoUrl;

	public String landType;
	public String landTypeDescription;
    public String builtYear;
    public String propertyTypeString;
    public String tenure;
	public String tenureDescription;
    public String district;
    public String dateOtpVerifiedFormatted;

	/**
	 * Boxed Boolean, so it has three states: null when never set, true or false.
	 */
	public Boolean validForSignUp;
	public String enewsletterInd;
	public String model;

	public String mobileNum;
	public String listingAlertInd;
	public String listingAlertFrequency;
	public String transactionAlertInd;

	
}
