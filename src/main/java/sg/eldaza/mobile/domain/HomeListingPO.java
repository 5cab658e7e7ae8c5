/*
 * Holds one property listing, mostly as string fields, and is Serializable so it can be passed or
 * stored as a whole. Yes/no facts such as exclusivity, ownership, blacklisting and the price or
 * PSF extremes are kept as strings; helper methods turn them into booleans, some comparing
 * case-sensitively and some not. Two getters, for agency name and seller contact, pull values from
 * an attached AgentPO when one is set and keep what they pulled. Nested comparators sort listings
 * by size, asking price, PSF or posting date by parsing the string fields, and static sort ids and
 * labels name those orders.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Java serialization also writes the object-typed fields additionalInfo, agentPO and virtualTour,
 * so each non-null one must itself be serializable or writing the listing fails.
 */
public class HomeListingPO implements Serializable {

	private String rooms;
	private String block;
	private String id;
	private String size;
	private String psf;
	private String latitude;
	private String longitude;
	private String agency;
	private String agentConnectListingPropertyId;
	private String hidden;
	private String maxPrice;
	private String minPrice;
	private String maxPsf;
	private String minPsf;
	private String model;
	private String status;
	private String exclusive;
	private String valuation;
	private String type;
	private String unRead;
	private String cov;
	private String proprietarySource;
	private String datePosted;
	private String postalCode;
	private String blacklisted;
	private String takeoverFee;
	private ListingAdditionaInfoPO additionalInfo;
	private String ceaRegNo;
	private String distance;
	private String name;
	
	/**
	 * A "Yes" flag, read case-insensitively by checkIsOwnListing.
	 */
	private String ownListing;
	
	private String sellerUserId;
	
	private String sellerHasToken;
	
	/**
	 * Compared case-sensitively to "Yes" by the circle-listing helpers, so "YES" does not count.
	 */
	private String almsListing;
	
	private String almsUniqueListing;
	
	private String stPropertyImportId;
	
	private String agencyName;
	
	private String listingPhoto;
	
	private String dom;
	
	private String propertyType;
	
	private String source;
	
	private String licenseNumber;

	private String pcCode;
	
	private String pcCodePublishing;

	private String listingType;
	
	/**
	 * A public field separate from the private listingType; getListingType and setListingType
	 * neither read nor write it.
	 */
	public String ListingType;
	
	/**
	 * Public flag with no accessor, so callers read and write it directly; it defaults to false.
	 */
	public boolean alsInd;
	
	public String builtAreaPricePsf;
	
	public String landAreaPricePsf;
	
	private String encryptedId;
	
	private String encryptedAgency;
	
	private String nearestMrt;
	
	private String nearestBusstop;
	
	private String tenure;
	
	private String oneMapUrl;
	
	private String oneMapDescription;
	
	private String completeString;
	
	private String built;
	
	private String land;
	
	private String roomRental;
	
	private String renewable;
	
	/**
	 * Starts as null, while xValueDisplayInd below starts as a non-null string, so callers of
	 * getxValue must handle null.
	 */
	private String xValue = null;
	
	private String xValueDisplayInd = "";
	
	private boolean xListingInd;
	
    public String getStPropertyImportId() {
		return stPropertyImportId;
	}

	public void setStPropertyImportId(String stPropertyImportId) {
		this.stPropertyImportId = stPropertyImportId;
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}
	
	// Takes the agency name from the attached agent, if there is one
	public String getAgencyName() {
		// Overwrites the stored name instead of only returning the agent's, so a value given to
		// setAgencyName is replaced on the first read while an agent is attached, and the agent's
		// name stays even after agentPO is later cleared.
		if (agentPO != null){
			agencyName = agentPO.agencyName;
		}
    	return agencyName;
    }



    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }
    
    public String getValuation() {
		return valuation;
	}

	public void setValuation(String valuation) {
		this.valuation = valuation;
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

	
	/**
	 * @return the remarks
	 */
	public String getRemarks() {
		return remarks;
	}



	/**
	 * @param remarks the remarks to set
	 */
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}



	private String sellerName;
	
	private String sellerContact;

	private String askingPrice;
    
    private String remarks;

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public String getAskingPrice() {
		return askingPrice;
	}

	public void setAskingPrice(String askingPrice) {
		this.askingPrice = askingPrice;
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

	// Falls back to the agent's mobile when the contact is "N.A."
	public String getSellerContact() {
		// The fallback needs an attached agent and a contact equal to "N.A." in any case, such as
		// "n.a."; a null or other contact is returned unchanged. The swap is stored, so later
		// reads return the agent's mobile even if agentPO is removed.
		if (agentPO != null) {
			if ("N.A.".equalsIgnoreCase(sellerContact)) {
				sellerContact = agentPO.getMobile();
			}
		}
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

	private String agent;
	
	private String address;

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
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public void setAgentConnectListingPropertyId(String agentConnectListingPropertyId) {
		this.agentConnectListingPropertyId = agentConnectListingPropertyId;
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

	public String getExclusive() {
		return exclusive;
	}

	public void setExclusive(String exclusive) {
		this.exclusive = exclusive;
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
	
	public ListingAdditionaInfoPO getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(ListingAdditionaInfoPO additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	public String getCeaRegNo() {
		return ceaRegNo;
	}

	public void setCeaRegNo(String ceaRegNo) {
		this.ceaRegNo = ceaRegNo;
	}

	/**
	 * maxPrice holds a flag, not an amount: "YES" or "yes" gives true, and null or anything else
	 * gives false. The three methods below apply the same rule to minPrice, maxPsf and minPsf.
	 */
	public boolean isHighestPrice() {
		return this.getMaxPrice() != null
				&& "YES".equalsIgnoreCase(this.getMaxPrice());
	}

	public boolean isLowestPrice() {
		return this.getMinPrice() != null
				&& "YES".equalsIgnoreCase(this.getMinPrice());
	}

	public boolean isHighestPsf() {
		return this.getMaxPsf() != null
				&& "YES".equalsIgnoreCase(this.getMaxPsf());
	}

	public boolean isLowestPsf() {
		return this.getMinPsf() != null
				&& "YES".equalsIgnoreCase(this.getMinPsf());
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
	
	public String getListingPhoto() {
		return listingPhoto;
	}

	public void setListingPhoto(String listingPhoto) {
		this.listingPhoto = listingPhoto;
	}
	
    /**
     * Every check here uses an exact, case-sensitive "Yes" with the literal on the left, so null
     * fields give false without an exception. For example, exclusive = "Yes" returns true, but
     * exclusive = "YES" returns false unless an ALMS flag is "Yes".
     */
    public boolean listingIsExclusiveOrCircleListing() {
        return "Yes".equals(getExclusive()) || "Yes".equals(getAlmsUniqueListing()) || "Yes".equals(getAlmsListing());
    }

    public boolean listingIsExclusive() {
        return "Yes".equals(getExclusive());
    }

    /**
     * Unique circle listings are a subset of circle listings: almsUniqueListing = "Yes" makes both
     * this and listingIsUniqueCircleListing true.
     */
    public boolean listingIsCircleListing() {
        return "Yes".equals(getAlmsUniqueListing()) || "Yes".equals(getAlmsListing());
    }

    public boolean listingIsUniqueCircleListing() {
        return "Yes".equals(getAlmsUniqueListing());
    }
	
	/**
	 * Unlike the circle and exclusive checks, this compares ignoring case, so "YES" and "yes"
	 * count as an own listing, while null gives false.
	 */
	public boolean checkIsOwnListing(){
		boolean isOwnListing = false;
		String ownListing = this.getOwnListing();
		if(ownListing != null && ownListing.equalsIgnoreCase("Yes")){
			isOwnListing = true;
		}
		return isOwnListing;
	}

	public String getPcCode() {
		return pcCode;
	}

	public void setPcCode(String pcCode) {
		this.pcCode = pcCode;
	}

	public String getPcCodePublishing() {
		return pcCodePublishing;
	}

	public void setPcCodePublishing(String pcCodePublishing) {
		this.pcCodePublishing = pcCodePublishing;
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

	public String getEncryptedAgency() {
		return encryptedAgency;
	}

	public void setEncryptedAgency(String encryptedAgency) {
		this.encryptedAgency = encryptedAgency;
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

	public String getTenure() {
		return tenure;
	}

	public void setTenure(String tenure) {
		this.tenure = tenure;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * These static getters return the sort constants declared below, one id or label per getter.
	 */
	public static int getSortByPriceId() {
		return SORT_BY_PRICE_ID;
	}

	public static int getSortByPsfId() {
		return SORT_BY_PSF_ID;
	}

	public static int getSortBySizeId() {
		return SORT_BY_SIZE_ID;
	}

	public static int getSortByDateId() {
		return SORT_BY_DATE_ID;
	}

	public static String getSortByPrice() {
		return SORT_BY_PRICE;
	}

	public static String getSortByPsf() {
		return SORT_BY_PSF;
	}

	public static String getSortBySize() {
		return SORT_BY_SIZE;
	}

	public static String getSortByDate() {
		return SORT_BY_DATE;
	}

	public static String getYesInd() {
		return YES_IND;
	}

	/**
	 * Orders listings ascending by size parsed as a double, for example "850" before "1200.5". A
	 * null or non-numeric size on either side makes the pair compare as equal (0) instead of
	 * throwing.
	 */
	public static class SizeComparator implements
			java.util.Comparator<HomeListingPO> {

		@Override
		public int compare(HomeListingPO obj1, HomeListingPO obj2) {
			int result = 0;
			// parseDouble throws NullPointerException on null and NumberFormatException on bad
			// text; the broad catch covers both and leaves result at 0.
			try {
				Double size1 = Double.parseDouble(obj1.getSize());
				Double size2 = Double.parseDouble(obj2.getSize());
				result = size1.compareTo(size2);
			} catch (Exception e) {
			}
			return result;
		}

	}

	/**
	 * Sorts by askingPrice, not by the maxPrice or minPrice flags, using the same parse rule and
	 * 0-on-failure behaviour as SizeComparator.
	 */
	public static class PriceComparator implements
			java.util.Comparator<HomeListingPO> {

		@Override
		public int compare(HomeListingPO obj1, HomeListingPO obj2) {
			int result = 0;
			try {
				Double price1 = Double.parseDouble(obj1.getAskingPrice());
				Double price2 = Double.parseDouble(obj2.getAskingPrice());
				result = price1.compareTo(price2);
			} catch (Exception e) {
			}
			return result;
		}

	}

	/**
	 * Ascending by psf parsed as a double; a missing or unparseable value on either side gives 0.
	 */
	public static class PSFComparator implements
			java.util.Comparator<HomeListingPO> {

		@Override
		public int compare(HomeListingPO obj1, HomeListingPO obj2) {
			int result = 0;
			try {
				Double psf1 = Double.parseDouble(obj1.getPsf());
				Double psf2 = Double.parseDouble(obj2.getPsf());
				result = psf1.compareTo(psf2);
			} catch (Exception e) {
			}
			return result;
		}

	}

	public static class DateComparator implements
			java.util.Comparator<HomeListingPO> {

		@Override
		public int compare(HomeListingPO obj1, HomeListingPO obj2) {
			// A new formatter is built for each comparison, so no SimpleDateFormat instance, which
			// is not thread-safe, is shared between concurrent sorts. The pattern expects a
			// two-digit day, the full English month name and a four-digit year, separated by
			// hyphens.
			DateFormat formatter = new SimpleDateFormat("dd-MMMM-yyyy",
					Locale.ENGLISH);
			int result = 0;
			// A datePosted that is null or does not match the pattern makes the pair compare as
			// equal, so such listings keep no defined place among dated ones.
			try {
				Date date1 = formatter.parse(obj1.getDatePosted());
				Date date2 = formatter.parse(obj2.getDatePosted());
				result = date1.compareTo(date2);
			} catch (Exception e) {
			}
			return result;
		}

	}

	/**
	 * The numeric ids 1 to 4 pair with the labels below: price with "Price", PSF with "PSF", size
	 * with "Size" and date with "Date".
	 */
	public static final int SORT_BY_PRICE_ID = 1;

	public static final int SORT_BY_PSF_ID = 2;

	public static final int SORT_BY_SIZE_ID = 3;

	public static final int SORT_BY_DATE_ID = 4;

	public static final String SORT_BY_PRICE = "Price";

	public static final String SORT_BY_PSF = "PSF";

	public static final String SORT_BY_SIZE = "Size";

	public static final String SORT_BY_DATE = "Date";

	/**
	 * Private but exposed through getYesInd; listingIsBlacklisted compares against it ignoring
	 * case.
	 */
	private static final String YES_IND = "YES";

	private String subtype;

	public String getRoomRental() {
		return roomRental;
	}

	public void setRoomRental(String roomRental) {
		this.roomRental = roomRental;
	}

	public String getRenewable() {
		return renewable;
	}

	public void setRenewable(String renewable) {
		this.renewable = renewable;
	}

	/**
	 * True for "YES" in any case; a null blacklisted field gives false because the constant is the
	 * receiver.
	 */
	public boolean listingIsBlacklisted() {
		return YES_IND.equalsIgnoreCase(getBlacklisted());
	}

	public String getxValue() {
		return xValue;
	}

	public void setxValue(String xValue) {
		this.xValue = xValue;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getBlock() {
		return block;
	}

	public void setBlock(String block) {
		this.block = block;
	}

	public String getxValueDisplayInd() {
		return xValueDisplayInd;
	}

	public void setxValueDisplayInd(String xValueDisplayInd) {
		this.xValueDisplayInd = xValueDisplayInd;
	}

	/**
	 * When set, this agent feeds getAgencyName and getSellerContact, which copy its values into
	 * this listing's own fields.
	 */
	private AgentPO agentPO;

	public AgentPO getAgentPO() {
		return agentPO;
	}

	public void setAgentPO(AgentPO agentPO) {
		this.agentPO = agentPO;
	}

	/**
	 * Created eagerly, so getVirtualTour returns a non-null object unless setVirtualTour(null) has
	 * been called.
	 */
	private VirtualTourPO virtualTour = new VirtualTourPO();

	public VirtualTourPO getVirtualTour() {
		return virtualTour;
	}

	public void setVirtualTour(VirtualTourPO virtualTour) {
		this.virtualTour = virtualTour;
	}

	/**
	 * A primitive flag, so it reads false until it is set.
	 */
	public boolean isxListingInd() {
		return xListingInd;
	}

	public void setxListingInd(boolean xListingInd) {
		this.xListingInd = xListingInd;
	}
	
	private String cdResearchSubType;

	public String getCdResearchSubType() {
		return cdResearchSubType;
	}

	public void setCdResearchSubType(String cdResearchSubType) {
		this.cdResearchSubType = cdResearchSubType;
	}

	private String bathroom;

	public String getBathroom() {
		return bathroom;
	}

	public void setBathroom(String bathroom) {
		this.bathroom = bathroom;
	}

	private String consoleBedroom;

	public String getConsoleBedroom() {
		return consoleBedroom;
	}

	public void setConsoleBedroom(String consoleBedroom) {
		this.consoleBedroom = consoleBedroom;
	}
	
	private String quality;

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	private String askingPriceModel;

	public String getAskingPriceModel() {
		return askingPriceModel;
	}

	public void setAskingPriceModel(String askingPriceModel) {
		this.askingPriceModel = askingPriceModel;
	}

}
