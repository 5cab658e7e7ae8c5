/*
 * Holds one property listing as a flat, serializable bag of values: identity, pricing, location,
 * seller and agency details, photos, videos, a virtual tour, and assorted flags and research
 * fields. Most values are Strings passed in and out unchanged by getter/setter pairs, while a
 * group of public fields has no accessors and is read and written directly. The only derived value
 * is getAlmsListingOrAlmsUniqueListing, which folds two string flags into a Yes/No label. Some
 * lists and nested objects start as empty instances and others as null, so callers must know which
 * before dereferencing.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it, and instances serialized before the change then fail to deserialize
 * with InvalidClassException.
 */
@SuppressWarnings("serial")
public class ListingPO implements Serializable{
	
    private String projectName;
    private String type;
    private String id;
    /**
     * Storage behind two accessor pairs, getLisingId/setLisingId and getListingId/setListingId;
     * writing through either pair changes what the other pair reads.
     */
    private String lisingId;
    private String listingPhoto;
    /**
     * Starts as an empty list, so getListingImageLinks returns a list rather than null unless null
     * was passed to setListingImageLinks.
     */
    private List<PhotoPO> listingImageLinks = new ArrayList<PhotoPO>();
    /**
     * A Boolean wrapper, so null means never set and is distinct from false; unboxing it into a
     * boolean while null throws NullPointerException.
     */
    private Boolean isUserUploadedListingPhoto;
    private String listingType;
    private String agentConnectListingPropertyId;
    private String agent;
    private String age;    
    private String address;
    private String block;
    private String datePosted;
    private String actualDatePosted;
    private String dom;
    /**
     * Starts as a fresh instance, so getAdditionalInfo returns an object until a caller explicitly
     * sets null.
     */
    private ListingAdditionaInfoPO additionalInfo = new ListingAdditionaInfoPO();	
	private String sellerName;
	private String sellerContact;
	private String sellerUserId;
	private String sellerHasToken;
	private String agency;
	private String encryptedAgency;
	private String encryptedId;
	private String dateExp;
	private String dateCreate;
	private String nearestMrt;
	private String nearestBusstop;
	/**
	 * Primitive int, so an unset valuation reads as 0 and cannot be told apart from a real zero.
	 */
	private int valuation;
	private String floor;
	private String furnish;
	/**
	 * The fixtures, features and area arrays stay null until set, and their getters hand back the
	 * stored array itself, so writing into an element changes this listing.
	 */
	private String fixtures[];
	private String features[];
	private String area[];
	private String askingPrice;
	private String districtHdbTown;
	private String minPrice;
	private String  maxPrice;
	private String timePosted;
	private String latitude;
	private String longitude;
	private String quality;
	private String status;
	private String source;
	private String postalCode;
	private String fuzzyPostalCode;
	private String size;
	private String district;
	private String subtype;
	/**
	 * Null until setBurnRate is called; the getter returns the stored map, so changes made through
	 * it change this listing.
	 */
	private HashMap<String, Integer> burnRate;
	private String proprietarySource;
	private String unitNumber;
	private String minPsf;
	private String maxPsf;
	private String model;
	private String tenure;
	private String xValue;
	private String psf;
	private String unitFloor;
	private String rooms;
	private String bathroom;
	private String listingHeader;	
	private String position;	
	private String licenseNumber;
	private String unRead;
	private String oneMapUrl;
	private String completeString;
	private String oneMapDescription;
	private String bid;
	private String notesLastUpdated;	
	private String xValueDiff;
	private String xValueFormatted;
	private String pcCode;
	private String pcCodeExpiry;
	private String pcCodePublishing;
	/**
	 * Primitive int, so it defaults to 0 when never set.
	 */
	private int crunchResearchStreetId;
	private String roomRental;
	/**
	 * These Integer wrappers are null when unset; unboxing them into int in that state throws
	 * NullPointerException.
	 */
	private Integer monthlyUtilitiesCost;
	private Integer leaseTerm;
	private Integer roomType;	
	private String xValueCache;
	private String yearsSincePropertyComplete;
	private String propertyType;
	private Boolean liveInd;
	
	/**
	 * Starts as a CustomDate whose time is null, so getDateAvailableFrom().getTime() yields null
	 * rather than throwing until a time is stored.
	 */
	private CustomDate dateAvailableFrom = new CustomDate();
	
	private String builtYear;
	
	private String tenureCode;
	
	/**
	 * Public with no accessor, so it is read and written directly; being an Integer it is null
	 * until assigned.
	 */
	public Integer priorityInd;
	
	private VirtualTourPO virtualTour = new VirtualTourPO();

	/*CD Research Suggestion*/
	public boolean accurateInd;
	public String cdResearchType;
	public String cdResearchSubType;

	private String xValueDisplayInd;
	public String hdbOwnerCitizenshipType;
	public String hdbOwnerRaceType;

	public String developer;
	/**
	 * Null until setRefListing is called, unlike additionalInfo and virtualTour, which start as
	 * instances.
	 */
	private ProjectPO refListing;

	public String electricalSupplyPhase;
	public String electricalSupplyUnit;
	public String cargoLiftCapacityUnit;
	public String cargoLiftCapacity;
	public String postalHdbTownId;
	public String electricalSupplyValue;
	public String parkingFees;
	public String numPassengerLifts;
	public String numParkingLot;
	public String ownerType;
	public String category;
	/**
	 * Public boolean, false by default; nothing in this class compares it with the fixtures,
	 * features or area arrays, so keeping them consistent is left to the code that fills this
	 * object.
	 */
	public boolean noFeaturesFixturesAreasInd;
	public String numCargoLifts;
	public boolean xListingInd;
	public String floorLoading;
	public String airconOperatingHours;
	public String airconIncludedInRental;
	public String airconType;
	public String exclusiveListing;
	public String furnishLevel;
	public String ceilingHeight;
	public String propertyClassification;

	/**
	 * Both public lists start as null, unlike listingImageLinks and videoPOs, which start empty,
	 * so check for null before iterating them.
	 */
	public List<CirclePO> marketingCirclePOs;
	public String isListingAdmin;
	public List<MarketingCircleListingPropertyChannelPO> listingChannels;
	public String marketingCircleName;

	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getDateCreate() {
		return dateCreate;
	}
	public void setDateCreate(String dateCreate) {
		this.dateCreate = dateCreate;
	}

	public String getTimePosted() {
		return timePosted;
	}
	public void setTimePosted(String timePosted) {
		this.timePosted = timePosted;
	}
	public String getBuiltYear() {
		return builtYear;
	}
	public void setBuiltYear(String builtYear) {
		this.builtYear = builtYear;
	}
	public String getYearsSincePropertyComplete() {
		return yearsSincePropertyComplete;
	}
	public void setYearsSincePropertyComplete(String yearsSincePropertyComplete) {
		this.yearsSincePropertyComplete = yearsSincePropertyComplete;
	}
	public String getTenureCode() {
		return tenureCode;
	}
	public void setTenureCode(String tenureCode) {
		this.tenureCode = tenureCode;
	}
	/**
	 * Returns the held CustomDate itself; calling setTime on it changes this listing's date
	 * without going through setDateAvailableFrom.
	 */
	public CustomDate getDateAvailableFrom() {
		return dateAvailableFrom;
	}

	public void setDateAvailableFrom(CustomDate dateAvailableFrom) {
		this.dateAvailableFrom = dateAvailableFrom;
	}

	/**
	 * Wraps a single time string. It is Serializable because default serialization of ListingPO
	 * needs every non-transient field's object to be serializable, and being static it carries no
	 * reference to an enclosing listing.
	 */
	public static class CustomDate implements Serializable
	{
		private String time;

		public void setTime(String time) {
			this.time = time;
		}

		public String getTime() {
			return time;
		}
	}

	/**
	 * Reads the same field as getListingId.
	 */
	public String getLisingId() {
		return lisingId;
	}
	public void setLisingId(String lisingId) {
		this.lisingId = lisingId;
	}
	public Boolean getIsUserUploadedListingPhoto() {
		return isUserUploadedListingPhoto;
	}
	public void setIsUserUploadedListingPhoto(Boolean isUserUploadedListingPhoto) {
		this.isUserUploadedListingPhoto = isUserUploadedListingPhoto;
	}
	
	public String getListingHeader() {
		return listingHeader;
	}
	public void setListingHeader(String listingHeader) {
		this.listingHeader = listingHeader;
	}
	public Integer getMonthlyUtilitiesCost() {
		return monthlyUtilitiesCost;
	}
	public void setMonthlyUtilitiesCost(Integer monthlyUtilitiesCost) {
		this.monthlyUtilitiesCost = monthlyUtilitiesCost;
	}
	public Integer getLeaseTerm() {
		return leaseTerm;
	}
	public void setLeaseTerm(Integer leaseTerm) {
		this.leaseTerm = leaseTerm;
	}
	public Integer getRoomType() {
		return roomType;
	}
	public void setRoomType(Integer roomType) {
		this.roomType = roomType;
	}

	public ProjectPO getRefListing() {
		return refListing;
	}

	public void setRefListing(ProjectPO refListing) {
		this.refListing = refListing;
	}

	public String getNotesLastUpdated() {
		return notesLastUpdated;
	}
	public void setNotesLastUpdated(String notesLastUpdated) {
		this.notesLastUpdated = notesLastUpdated;
	}
	/**
	 * Shares lisingId with getLisingId/setLisingId, for example setLisingId("A") followed by
	 * setListingId("B") leaves both getters returning "B".
	 */
	public String getListingId() {
		return lisingId;
	}
	public void setListingId(String listingId) {
		this.lisingId = listingId;
	}
	/**
	 * xValue, xValueCache, xValueDiff, xValueFormatted and xValueDisplayInd are separate fields;
	 * setting xValue does not update any of the others.
	 */
	public String getxValue() {
		return xValue;
	}
	public void setxValue(String xValue) {
		this.xValue = xValue;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getListingPhoto() {
		return listingPhoto;
	}
	public void setListingPhoto(String listingPhoto) {
		this.listingPhoto = listingPhoto;
	}
	public String getListingType() {
		return listingType;
	}
	public void setListingType(String listingType) {
		this.listingType = listingType;
	}
	public String getEncryptedId() {
		return encryptedId;
	}
	public void setEncryptedId(String encryptedId) {
		this.encryptedId = encryptedId;
	}	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	
	public String getAgentConnectListingPropertyId() {
		return agentConnectListingPropertyId;
	}
	public void setAgentConnectListingPropertyId(
			String agentConnectListingPropertyId) {
		this.agentConnectListingPropertyId = agentConnectListingPropertyId;
	}
	/**
	 * These fields are declared among the methods; a field's scope is the whole class, so their
	 * position does not affect the accessors that use them.
	 */
	private String askingPriceModel;
	private String askingPriceAgent;
	private String askingPriceModelAgent;
	
	/**
	 * Prices, sizes and psf values are held as text; no parsing, range check or formatting happens
	 * here, so any string, including null or empty, is accepted as given.
	 */
	public String getAskingPrice() {
		return askingPrice;
	}
	public void setAskingPrice(String askingPrice) {
		this.askingPrice = askingPrice;
	}
	public String getAskingPriceModel() {
		return askingPriceModel;
	}
	public void setAskingPriceModel(String askingPriceModel) {
		this.askingPriceModel = askingPriceModel;
	}
	public String getAskingPriceAgent() {
		return askingPriceAgent;
	}
	public void setAskingPriceAgent(String askingPriceAgent) {
		this.askingPriceAgent = askingPriceAgent;
	}
	public String getAskingPriceModelAgent() {
		return askingPriceModelAgent;
	}
	public void setAskingPriceModelAgent(String askingPriceModelAgent) {
		this.askingPriceModelAgent = askingPriceModelAgent;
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
	public String getRooms() {
		return rooms;
	}
	public void setRooms(String rooms) {
		this.rooms = rooms;
	}
	public String getDatePosted() {
		return datePosted;
	}
	public void setDatePosted(String datePosted) {
		this.datePosted = datePosted;
	}
	public String getDateExp() {
		return dateExp;
	}
	public void setDateExp(String dateExp) {
		this.dateExp = dateExp;
	}
	public String getDom() {
		return dom;
	}
	public void setDom(String dom) {
		this.dom = dom;
	}
	public String getSellerName() {
		return sellerName;
	}
	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}
	public String getSellerContact() {
		return sellerContact;
	}
	public void setSellerContact(String sellerContact) {
		this.sellerContact = sellerContact;
	}
	public String getAgent() {
		return agent;
	}
	public void setAgent(String agent) {
		this.agent = agent;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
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
	/**
	 * Reads a field declared further down the class.
	 */
	public String getHidden() {
		return hidden;
	}
	public void setHidden(String hidden) {
		this.hidden = hidden;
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
	/**
	 * Returns the held object, so edits made through it change this listing.
	 */
	public ListingAdditionaInfoPO getAdditionalInfo() {
		return additionalInfo;
	}
	public void setAdditionalInfo(ListingAdditionaInfoPO additionalInfo) {
		this.additionalInfo = additionalInfo;
	}
	public String getExclusive() {
		return exclusive;
	}
	public void setExclusive(String exclusive) {
		this.exclusive = exclusive;
	}
	/**
	 * Like hidden, remarks and remarksAgent, this starts as null because these fields have no
	 * initializer.
	 */
	private String exclusive;
	private String hidden;
	private String remarks;
	private String remarksAgent;
	
	/**
	 * The alms flags are free-form strings; only almsListing and almsUniqueListing feed
	 * getAlmsListingOrAlmsUniqueListing.
	 */
	public String getAlmsListing() {
		return almsListing;
	}
	public void setAlmsListing(String almsListing) {
		this.almsListing = almsListing;
	}
	public String getAlmsUniqueListing() {
		return almsUniqueListing;
	}
	public void setAlmsUniqueListing(String almsUniqueListing) {
		this.almsUniqueListing = almsUniqueListing;
	}
	public String getAlmsTeamListing() {
		return almsTeamListing;
	}
	public void setAlmsTeamListing(String almsTeamListing) {
		this.almsTeamListing = almsTeamListing;
	}
	private String almsListing;
	private String almsUniqueListing;
	private String almsTeamListing;
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getOwnListing() {
		return ownListing;
	}
	public void setOwnListing(String ownListing) {
		this.ownListing = ownListing;
	}
	public String getCov() {
		return cov;
	}
	public void setCov(String cov) {
		this.cov = cov;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getProprietarySource() {
		return proprietarySource;
	}
	public void setProprietarySource(String proprietarySource) {
		this.proprietarySource = proprietarySource;
	}
	public String getUnRead() {
		return unRead;
	}
	public void setUnRead(String unRead) {
		this.unRead = unRead;
	}
	
	
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getRemarksAgent() {
		return remarksAgent;
	}
	public void setRemarksAgent(String remarksAgent) {
		this.remarksAgent = remarksAgent;
	}
	public String getAgency() {
		return agency;
	}
	public void setAgency(String agency) {
		this.agency = agency;
	}
	public String getEncryptedAgency() {
		return encryptedAgency;
	}
	public void setEncryptedAgency(String encryptedAgency) {
		this.encryptedAgency = encryptedAgency;
	}
	
	public String getSellerUserId() {
		return sellerUserId;
	}
	public void setSellerUserId(String sellerUserId) {
		this.sellerUserId = sellerUserId;
	}
	public String getSellerHasToken() {
		return sellerHasToken;
	}
	public void setSellerHasToken(String sellerHasToken) {
		this.sellerHasToken = sellerHasToken;
	}
	public String getSubtype() {
		return subtype;
	}
	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}
	public String getCeaRegNo() {
		return ceaRegNo;
	}
	public void setCeaRegNo(String ceaRegNo) {
		this.ceaRegNo = ceaRegNo;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getPropertyType() {
		return propertyType;
	}
	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}
	public String getNearestMrt() {
		return nearestMrt;
	}
	public void setNearestMrt(String nearestMrt) {
		this.nearestMrt = nearestMrt;
	}
	public String getNearestBusstop() {
		return nearestBusstop;
	}
	public void setNearestBusstop(String nearestBusstop) {
		this.nearestBusstop = nearestBusstop;
	}
	public String getTenure() {
		return tenure;
	}
	public void setTenure(String tenure) {
		this.tenure = tenure;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getLicenseNumber() {
		return licenseNumber;
	}
	public void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}
	public String getAgencyName() {
		return agencyName;
	}
	public void setAgencyName(String agencyName) {
		this.agencyName = agencyName;
	}
	public String getOneMapUrl() {
		return oneMapUrl;
	}
	public void setOneMapUrl(String oneMapUrl) {
		this.oneMapUrl = oneMapUrl;
	}
	public String getCompleteString() {
		return completeString;
	}
	public void setCompleteString(String completeString) {
		this.completeString = completeString;
	}
	public String getOneMapDescription() {
		return oneMapDescription;
	}
	public void setOneMapDescription(String oneMapDescription) {
		this.oneMapDescription = oneMapDescription;
	}
	public String getBlacklisted() {
		return blacklisted;
	}
	public void setBlacklisted(String blacklisted) {
		this.blacklisted = blacklisted;
	}
	public String getTakeoverFee() {
		return takeoverFee;
	}
	public void setTakeoverFee(String takeoverFee) {
		this.takeoverFee = takeoverFee;
	}
	public String getBuilt() {
		return built;
	}
	public void setBuilt(String built) {
		this.built = built;
	}
	public String getLand() {
		return land;
	}
	public void setLand(String land) {
		this.land = land;
	}
	public String getRenewable() {
		return renewable;
	}
	public void setRenewable(String renewable) {
		this.renewable = renewable;
	}
	/**
	 * Returns the stored list itself rather than a copy.
	 */
	public List<PhotoPO> getListingImageLinks() {
		return listingImageLinks;
	}
	public void setListingImageLinks(List<PhotoPO> listingImageLinks) {
		this.listingImageLinks = listingImageLinks;
	}
	public String getRoomRental() {
		return roomRental;
	}
	public void setRoomRental(String roomRental) {
		this.roomRental = roomRental;
	}
	
	public String getActualDatePosted() {
		return actualDatePosted;
	}
	public void setActualDatePosted(String actualDatePosted) {
		this.actualDatePosted = actualDatePosted;
	}
	
	public String getDistrictHdbTown() {
		return districtHdbTown;
	}
	public void setDistrictHdbTown(String districtHdbTown) {
		this.districtHdbTown = districtHdbTown;
	}
	/**
	 * Returns the stored array, which may be null if no features were set.
	 */
	public String[] getFeatures() {
		return features;
	}
	public void setFeatures(String[] features) {
		this.features = features;
	}
	public String[] getFixtures() {
		return fixtures;
	}
	public void setFixtures(String[] fixtures) {
		this.fixtures = fixtures;
	}
	public String[] getArea() {
		return area;
	}
	public void setArea(String[] area) {
		this.area = area;
	}
	
	public String getQuality() {
		return quality;
	}
	public void setQuality(String quality) {
		this.quality = quality;
	}
	/**
	 * May return null when no burn rate map has been set.
	 */
	public HashMap<String, Integer> getBurnRate() {
		return burnRate;
	}
	public void setBurnRate(HashMap<String, Integer> burnRate) {
		this.burnRate = burnRate;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getFurnish() {
		return furnish;
	}
	public void setFurnish(String furnish) {
		this.furnish = furnish;
	}
	public String getFloor() {
		return floor;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	public String getBathroom() {
		return bathroom;
	}
	public void setBathroom(String bathroom) {
		this.bathroom = bathroom;
	}
	public String getDaysToExpiry() {
		return daysToExpiry;
	}
	public void setDaysToExpiry(String daysToExpiry) {
		this.daysToExpiry = daysToExpiry;
	}
	public String getBlock() {
		return block;
	}
	public void setBlock(String block) {
		this.block = block;
	}
	public String getUnitFloor() {
		return unitFloor;
	}

	public void setUnitFloor(String unitFloor) {
		this.unitFloor = unitFloor;
	}
	
	public String getUnitNumber() {
		return unitNumber;
	}
	public void setUnitNumber(String unitNumber) {
		this.unitNumber = unitNumber;
	}
	
	
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public int getCrunchResearchStreetId() {
		return crunchResearchStreetId;
	}
	public void setCrunchResearchStreetId(int crunchResearchStreetId) {
		this.crunchResearchStreetId = crunchResearchStreetId;
	}
	/**
	 * The boolean field is named isShowUnitInd, while its accessors are isShowUnitInd and
	 * setShowUnitInd; it defaults to false.
	 */
	public boolean isShowUnitInd() {
		return isShowUnitInd;
	}
	public void setShowUnitInd(boolean isShowUnitInd) {
		this.isShowUnitInd = isShowUnitInd;
	}
	public boolean isPostSSMMessage() {
		return postSSMMessage;
	}
	public void setPostSSMMessage(boolean postSSMMessage) {
		this.postSSMMessage = postSSMMessage;
	}
	public boolean isPostWallMessage() {
		return postWallMessage;
	}
	public void setPostWallMessage(boolean postWallMessage) {
		this.postWallMessage = postWallMessage;
	}
	private boolean isShowUnitInd;
	private boolean postSSMMessage;
	private boolean postWallMessage;
	
	private String tenanted;
	private Integer tenantedAmount;
	
	public String getTenanted() {
		return tenanted;
	}
	public void setTenanted(String tenanted) {
		this.tenanted = tenanted;
	}
	public Integer getTenantedAmount() {
		return tenantedAmount;
	}
	public void setTenantedAmount(Integer tenantedAmount) {
		this.tenantedAmount = tenantedAmount;
	}
	/**
	 * The takeover flag and takeoverAmount are stored independently, so a false flag can coexist
	 * with a non-null amount and the reverse; takeoverFee is a third, separate string.
	 */
	public boolean isTakeover() {
		return takeover;
	}
	public void setTakeover(boolean takeover) {
		this.takeover = takeover;
	}
	public Integer getTakeoverAmount() {
		return takeoverAmount;
	}
	public void setTakeoverAmount(Integer takeoverAmount) {
		this.takeoverAmount = takeoverAmount;
	}
	private boolean takeover;
	private Integer takeoverAmount;
	/**
	 * Returns 0 if setValuation was never called.
	 */
	public int getValuation() {
		return valuation;
	}
	public void setValuation(int valuation) {
		this.valuation = valuation;
	}
	/**
	 * These fields back accessors defined earlier in the class and are all null until their
	 * setters run.
	 */
	private String name;
	
	private String land;
	private String renewable;
	private String cov;
	private String built;
	private String blacklisted;
	private String ownListing;
	private String takeoverFee;

	private String agencyName;
	private String daysToExpiry;
	private String ceaRegNo;

	/**
	 * Starts as an empty list, so getVideoPOs returns a list rather than null unless null was set.
	 */
	private List<videoPO> videoPOs = new ArrayList<videoPO>();

	public Boolean getLiveInd() {
		return liveInd;
	}

	public void setLiveInd(Boolean liveInd) {
		this.liveInd = liveInd;
	}

	/**
	 * Returns "Yes" when either almsListing or almsUniqueListing equals "yes" ignoring case,
	 * otherwise "No". For example, "YES" with null gives "Yes", while "no" with "y" gives "No";
	 * almsTeamListing is never consulted.
	 */
	public String getAlmsListingOrAlmsUniqueListing() {
		// With the literal on the left, a null field makes equalsIgnoreCase return false instead
		// of throwing, so unset flags count as "No".
		if("yes".equalsIgnoreCase(getAlmsListing()) || "yes".equalsIgnoreCase(getAlmsUniqueListing())) {
			return "Yes";
		} else {
			return "No";
		}
	}

	public String getFuzzyPostalCode() {
		return fuzzyPostalCode;
	}

	public void setFuzzyPostalCode(String fuzzyPostalCode) {
		this.fuzzyPostalCode = fuzzyPostalCode;
	}

	public String getxValueDisplayInd() {
		return xValueDisplayInd;
	}

	public void setxValueDisplayInd(String xValueDisplayInd) {
		this.xValueDisplayInd = xValueDisplayInd;
	}

	public String getPcCode() {
		return pcCode;
	}
	public void setPcCode(String pcCode) {
		this.pcCode = pcCode;
	}

	/**
	 * Returns the stored list itself; adding to it adds videos to this listing.
	 */
	public List<videoPO> getVideoPOs() {
		return videoPOs;
	}

	public void setVideoPOs(List<videoPO> videoPOs) {
		this.videoPOs = videoPOs;
	}

	public String getPcCodeExpiry() {
		return pcCodeExpiry;
	}
	public void setPcCodeExpiry(String pcCodeExpiry) {
		this.pcCodeExpiry = pcCodeExpiry;
	}
	public String getPcCodePublishing() {
		return pcCodePublishing;
	}
	public void setPcCodePublishing(String pcCodePublishing) {
		this.pcCodePublishing = pcCodePublishing;
	}
	public String getxValueCache() {
		return xValueCache;
	}
	public void setxValueCache(String xValueCache) {
		this.xValueCache = xValueCache;
	}
	public String getxValueDiff() {
		return xValueDiff;
	}
	public void setxValueDiff(String xValueDiff) {
		this.xValueDiff = xValueDiff;
	}
	public String getxValueFormatted() {
		return xValueFormatted;
	}
	public void setxValueFormatted(String xValueFormatted) {
		this.xValueFormatted = xValueFormatted;
	}

	/**
	 * Starts as a fresh instance, so this returns an object until null is set.
	 */
	public VirtualTourPO getVirtualTour() {
		return virtualTour;
	}

	public void setVirtualTour(VirtualTourPO virtualTour) {
		this.virtualTour = virtualTour;
	}
}
