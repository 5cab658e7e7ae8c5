/*
 * Holds one listing's data as private fields reached through plain get/set pairs that store and
 * return values as given, with no validation, conversion or copying. Callers fill an instance
 * through setters and read it back through getters; the only derived value is
 * getAlmsListingOrAlmsUniqueListing, which folds two yes/no text flags into one answer. Primitive
 * fields start at 0 or false, and wrapper, string, map and array fields start at null.
 * listingImageLinks alone starts as an empty list. The nested CustomDate wraps the single time
 * string used for dateAvailableFrom.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * serial silences the warning for the missing serialVersionUID, so the default one computed from
 * the class shape is used and adding or removing fields changes it; unused silences warnings for
 * private members not read inside the class.
 */
@SuppressWarnings({ "serial", "unused" })
public class CreateListingPO implements Serializable{
	private String almsUniqueListing;
	private String almsListing;
	private String almsTeamListing;
	private String ownListing;	
	private String status;	
	private String remarks;
	private String remarksAgent;
	private String agency;
	private String encryptedAgency;
	private String sellerUserId;
	private String sellerHasToken;
	private String type;
	private String subtype;
	private String agent;
	private String bid;	
	private String cov;
	private String source;
	private String proprietarySource;
	private String ceaRegNo;
	private String model;
	// Backs two accessor pairs, getLisingId/setLisingId and getListingId/setListingId, so a value
	// written through either name is read back through both.
	private String lisingId;
	private String id;
	// Text, unlike the plain id above; the two are set separately and nothing here derives one
	// from the other.
	private String encryptedId;
	
	private String listingType;
	
	// A primitive int, so an instance never given a valuation reports 0 rather than null, and
	// callers cannot tell unset from a real zero.
	private int valuation;
	
	private String listingHeader;
	// Held by reference and null until set; this class never reads into it.
	private ProjectPO refListing;
	private String projectName;
	private String district;
	private String districtHdbTown;
	private String postalCode;
	private String block;
	private String unitNumber;
	private String unitFloor;
	// Address and coordinates are kept as text with no numeric parse here, so a value that is not
	// a number is stored exactly as given.
	private String address;
	private String latitude;
	private String longitude;
	private String xValue;
	private String hidden;
	private String propertyType;
	private String nearestMrt;
	private String nearestBusstop;
	
	// Prices, psf and the min/max bounds below are kept as text with no parsing or range check
	// here, so a min larger than its max is stored without complaint unless the caller checks.
	private String askingPrice;
	private String askingPriceModel;
	private String askingPriceAgent;
	private String askingPriceModelAgent;
	private String psf;
	
	private String roomRental;
	// Unlike the price fields these are Integer wrappers, null when unset; unboxing one into an
	// int without a null test throws NullPointerException.
	private Integer monthlyUtilitiesCost;
	private Integer roomType;
	private Integer leaseTerm;
	private String minPrice;
	private String maxPrice;
	private String minPsf;
	private String maxPsf;
	private String fuzzyPostalCode;
	private String size;
	private String rooms;
	private String bathroom;
	private String tenure;	
	private String tenureCode;
	private String age;
	
	// The availability date stays as the string inside CustomDate; null here means there is no
	// date object at all, which differs from a CustomDate whose time is null.
	private CustomDate dateAvailableFrom;
	
	// This array, features and area are stored and returned as the same reference, so changing an
	// element of an array a getter returned changes this object's data too.
	private String[] fixtures;
	
	private String land;
	private String built;
	private String[] features;	
	private String furnish;
	private String quality;
	private String floor;
	private String renewable;	
	
	private String licenseNumber;
	private String agencyName;
	private String oneMapUrl;
	private String completeString;
	private String oneMapDescription;

	private String listingPhoto;
	// Starts as an empty list so a fresh instance's getter never yields null; only passing null to
	// the setter makes it null.
	private List<PhotoPO> listingImageLinks = new ArrayList<PhotoPO>();
		
	private String unRead;
	
	// Primitive, so it reads 0 when never set.
	private int crunchResearchStreetId;
	
	// dom, daysToExpiry and the date fields below are plain strings; no date arithmetic happens
	// here, so a count such as daysToExpiry is whatever the caller set, not computed from dateExp.
	private String dom;
	private String daysToExpiry;
	private String blacklisted;
	private String sellerName;
	private String sellerContact;
	private String dateCreate;
	private String datePosted;
	private String dateExp;	
	private String takeoverFee;
	
	// Both posting flags are primitive booleans and read as false until a setter is called.
	private boolean postSSMMessage;
	
	private boolean postWallMessage;
	
	// Three states: null, true or false; an if on this value unboxes it and throws
	// NullPointerException when it was never set.
	private Boolean liveInd;
	
	private String timePosted;
	
	private ListingAdditionaInfoPO additionalInfo;
	
	private String actualDatePosted;
	
	// Wrapper type, so null when unset; its getter uses the get prefix rather than is, which bean
	// tools read as a property named isUserUploadedListingPhoto.
	private Boolean isUserUploadedListingPhoto;
	
	private String notesLastUpdated;
	
	private String tenanted;
	
	private Integer tenantedAmount;
	
	private String yearsSincePropertyComplete;
	
    // takeover is a primitive that defaults to false while takeoverAmount is an Integer that stays
    // null, so a true takeover flag does not ensure an amount is present.
    private boolean takeover;
	
	private Integer takeoverAmount;
	
	private String builtYear;
	// Declared as HashMap rather than Map, so setBurnRate accepts only HashMap instances; null
	// until set.
	private HashMap<String,Integer> burnRate;
	
	private String name;
	private String exclusive;	
	// Stored and returned by reference like the other arrays, and null until set.
	private String[] area;
	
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

	public CustomDate getDateAvailableFrom() {
		return dateAvailableFrom;
	}

	public void setDateAvailableFrom(CustomDate dateAvailableFrom) {
		this.dateAvailableFrom = dateAvailableFrom;
	}

	// Reads the same field as getListingId; both names return lisingId.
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

	// Alias of getLisingId reading the same field, so either property name resolves to one value.
	public String getListingId() {
		return lisingId;
	}
	
	// Writes the same field as setLisingId, so whichever of the two setters ran last decides the
	// value.
	public void setListingId(String listingId) {
		this.lisingId = listingId;
	}
	
	// The lower-case x after get and set makes bean tools name the property xValue, matching the
	// field.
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
	
	// Reads a field declared further down, after CustomDate; a method body may use a field
	// declared anywhere in the class.
	public String getAgentConnectListingPropertyId() {
		return agentConnectListingPropertyId;
	}
	
	public void setAgentConnectListingPropertyId(
			String agentConnectListingPropertyId) {
		this.agentConnectListingPropertyId = agentConnectListingPropertyId;
	}
	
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

	// Returns the live list, not a copy, so items a caller adds or removes change this object.
	public List<PhotoPO> getListingImageLinks() {
		return listingImageLinks;
	}
		
	// Stores the caller's list itself; passing null replaces the initial empty list with null.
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

	// Returns the stored map itself, so caller edits show up here; null unless setBurnRate was
	// called.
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

	// floor and unitFloor are separate fields; setting one leaves the other as it was.
	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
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

	public int getCrunchResearchStreetId() {
		return crunchResearchStreetId;
	}

	public void setCrunchResearchStreetId(int crunchResearchStreetId) {
		this.crunchResearchStreetId = crunchResearchStreetId;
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

	// With a primitive boolean field, the is prefix lets bean tools see a property named takeover.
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

	public int getValuation() {
		return valuation;
	}

	public void setValuation(int valuation) {
		this.valuation = valuation;
	}

	// Returns the wrapper unchanged, so null comes back when it was never set.
	public Boolean getLiveInd() {
		return liveInd;
	}

	public void setLiveInd(Boolean liveInd) {
		this.liveInd = liveInd;
	}

	// A static nested type, so it can be created without a CreateListingPO, as new
	// CreateListingPO.CustomDate(); it keeps one time string and does no parsing.
	public static class CustomDate{
		private String time;

		public void setTime(String time) {
			this.time = time;
		}

		public String getTime() {
			return time;
		}
	
	}
	
	// Returns Yes when either almsListing or almsUniqueListing equals yes in any letter case,
	// otherwise No; for example YES with null gives Yes, while y with no gives No.
	public String getAlmsListingOrAlmsUniqueListing() {
		// The literal comes first so a null flag gives false instead of throwing, and the second
		// test runs only when the first one fails.
		if ("yes".equalsIgnoreCase(getAlmsListing()) || "yes".equalsIgnoreCase(getAlmsUniqueListing())) {
			return "Yes";
		}
		return "No";
	}

	// Backs getAgentConnectListingPropertyId and its setter near the top of the class; null until
	// set.
	private String agentConnectListingPropertyId;

	// The field and its getter share the name isShowUnitInd; with the is getter and the
	// setShowUnitInd setter, bean tools see a property named showUnitInd.
	private boolean isShowUnitInd;
	
	private String position;

	public String getFurnish() {
		return furnish;
	}

	public void setFurnish(String furnish) {
		this.furnish = furnish;
	}

	public String getBathroom() {
		return bathroom;
	}

	public void setBathroom(String bathroom) {
		this.bathroom = bathroom;
	}

	public boolean isShowUnitInd() {
		return isShowUnitInd;
	}

	public void setShowUnitInd(boolean isShowUnitInd) {
		this.isShowUnitInd = isShowUnitInd;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
	
	// Stored apart from postalCode; nothing here derives one from the other, so the caller sets
	// each one.
	public String getFuzzyPostalCode() {
		return fuzzyPostalCode;
	}

	public void setFuzzyPostalCode(String fuzzyPostalCode) {
		this.fuzzyPostalCode = fuzzyPostalCode;
	}

	
}
