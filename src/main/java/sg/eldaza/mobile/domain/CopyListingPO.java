/*
 * Carries the fields of one listing as public fields with no accessors or logic, so any code
 * holding an instance reads and writes them directly with no checks. It is Serializable, and its
 * list and array fields hold whatever reference was assigned.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.List;

public class CopyListingPO implements Serializable{
	public String id;	
	public String listingPropertyId;
	public String blk;
	public String postalCode;
	public String projectName;
	public String buildingName;
	public String listingHeader;	
	public String listedPrice;
	public String areaAsString;
	public String furnish;
	public String furnishLevel;
	/**
	 * No initializer, so this stays null until assigned and readers must test it before iterating.
	 */
	public List<MarketingCircleListingPropertyChannelPO> channels;	
	public String model;
	public String modelDescription;
	public String modelOthers;
	/**
	 * Primitive flags such as this one and clusterHouse default to false, while the Boolean fields
	 * below default to null, so only the Boolean ones can tell unset apart from false.
	 */
	public boolean accurateInd;
	
	public String bedrooms;
	public String bathroom;
	public String floor;
	
	public Boolean emailInterestedAgents;
	public Boolean endDate;
	public String numOfInterestedParties;
	public String numOfInterestedPartiesInPrivateCircles;
	public String numOfBuyRentLeads;
	public Boolean noFeaturesFixturesAreasInd;
	
	public String remarks;
	
	public Boolean emailPostingAgent;
	public String remarksAgent;
	public String postalHdbTownId;	
	
	public String xValueDisplayInd;
	
	public String listedPriceAgentModel;
	public String listedPriceModel;
	public String listedPriceAgent;
	public String unitFloor;
	public String unitNo;
	
	/**
	 * Kept apart from featuresAsString; nothing in this class keeps the array and the string in
	 * step, so a writer that changes one must set the other itself.
	 */
	public String[] features;
	public Boolean enterUnitCheckbox;
	
	public String externalPortalImportId;		
	public boolean clusterHouse;
	
	public String bedroomType;
	public String roomRental;
	
	public String takeover;
	public String takeoverAmount;
	public String tenanted;
	public String tenantedAmount;
	
	public String editMode ;
	public String type;
	
	public String message;
	public String ownerType;
	public String electricalSupplyUnit ;
	public String electricalSupplyValue;
	public String electricalSupplyPhase;
	public String numCargoLifts;
	public String cargoLiftCapacityUnit;
	public String cargoLiftCapacity;
	public String numPassengerLifts;
	public String ceilingHeight;
		
	public String featuresAsString;
	public String builtYear;
	public String watermarkOption;
	public String category;
	public String tenure;
	public String quality;
	public String leaseTerm;
	public String fromExclusive;
	
	public String circleSelector;
	public String listingType;
	public String typeDesc;
	public String roomType;
	public String builtArea;
	public String landArea;
	public String monthlyUtilitiesCost;
	public String uniqueListing; 
	
	//air con related fields
	public String airconIncludedInRental;
	public String airconRentalPrice;
	public String airconType;
	public String airconOperatingHours;
	
	// parking fees
	public String parkingFees; 	
	
	public String propertyType;
	public String propertyDescription;
	public String virtualTour;
	public String fbToken;
	public String fbUserId;
	public String cdAgency;
	
	public String stPropertyImportId;
	public String developer;
	public String numParkingLot;
	
	public Boolean encryptedId ;
}
