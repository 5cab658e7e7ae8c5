/*
 * Holds the profile of a new project for a marketing circle: descriptive text, location, contacts,
 * media, elevation-plan blocks and unit types, price lists and agent management, plus a per-menu
 * access list. Most members are plain accessors. getAccess and hasMenuControl look up the access
 * list by menu key and test the stored level against the ACCESS_* codes. getLatestPriceUpdDate and
 * getLatestPhotoPriceUpdDate pull an update timestamp from the elevation-plan prices or the first
 * price-list photo, and fall back to a fixed string. The access list and the lists these read must
 * be filled before those calls.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.StringUtil;

public class MarketingCircleNewProjectProfilePO {
	/**
	 * Menu keys, matched against KeyValue.getKey() in the access list by getAccess and
	 * hasMenuControl.
	 */
	public static String ACCESS_PROJECT_DETAILS = "projectDetails";
	public static String ACCESS_ELEVATION_PLAN = "elevationPlan";
	public static String ACCESS_CLIENT_MGT = "clientMan";
	public static String ACCESS_AGENT_MGT = "agtMan";
	public static String ACCESS_DUTY_ROSTER = "dutyRoster";
	public static String ACCESS_STATUS_VIEW = "statusView";
	public static String ACCESS_MGT_VIEW = "manView";
	public static String ACCESS_SUMMARY = "summaryView";

	/**
	 * Access levels stored as KeyValue values: "2" and "1" both count as control in
	 * hasMenuControl, and "0" does not.
	 */
	public static String ACCESS_FULL_ACCESS = "2";
	public static String ACCESS_HALF_ACCESS = "1";
	public static String ACCESS_NO_ACCESS = "0";

	private String cdResearchSubtype;
	private String circleId;
	private String address;
	private String agency;
	private String oneMapUrl;
	private String thumbnailCoverPhotoUrl;
	/**
	 * Every list field starts as an empty ArrayList, so its getter returns a non-null list unless
	 * a setter was given null; siteMap and the string fields start as null.
	 */
	private List<NewProjectBedroomsPO> roomTypes = new ArrayList<NewProjectBedroomsPO>();
	private String projectName;
	private String description;
	private String coverPhotoUrl;
	private String publicLink;
	private String agencyId;
	private String summary;
	private String tenure;
	/**
	 * Counts, areas, ratios and coordinates are held as strings and stored unparsed.
	 */
	private String totalUnits;
	private String landAreaSqm;
	private String postInd;
	private String contactName;
	private String contact;
	private String streetName;
	private String propertyTypeName;
	private String tenureName;
	private String topDate;
	private String completionDate;
	private String mukim;
	private String landlot;
	private String typeOfArea;
	private String dateUpd;
	private String plotRatio;
	private String latitude;
	private String longitude;
	private String developer;
	private String editMode;
	private String baseCurrency;
	private String tagline;
	/**
	 * photos and pricelists share the NewProjectPhotoPO type; getLatestPhotoPriceUpdDate reads
	 * pricelists and uses only its first entry.
	 */
	private List<NewProjectPhotoPO> photos = new ArrayList<NewProjectPhotoPO>();
	private List<NewProjectFeaturePO> features = new ArrayList<NewProjectFeaturePO>();
	private List<NewProjectBrochurePO> brochures = new ArrayList<NewProjectBrochurePO>();
	/**
	 * getLatestPriceUpdDate reads prices through the first block's units, not through pricelists.
	 */
	private List<NewProjectElevationPlanBlockPO> epBlocks = new ArrayList<NewProjectElevationPlanBlockPO>();
	private List<NewProjectElevationPlanUnitTypePO> epUnitTypes = new ArrayList<NewProjectElevationPlanUnitTypePO>();
	private List<NewProjectPhotoPO> pricelists = new ArrayList<NewProjectPhotoPO>();
	/**
	 * A single photo rather than a list, so it stays null until set.
	 */
	private NewProjectPhotoPO siteMap;
	private List<NewProjectAgentManagementPO> agentManagement = new ArrayList<NewProjectAgentManagementPO>();

	/**
	 * Menu access entries, one KeyValue per menu key with a level compared against the ACCESS_*
	 * codes; duplicate keys are allowed, but getAccess returns only the first.
	 */
	private List<KeyValue> access = new ArrayList<KeyValue>();
	/**
	 * canSendEmail and showroomMgmt are strings, not booleans, and nothing here interprets them.
	 */
	private String canSendEmail;
	private String showroomMgmt;
	
	private String contact2;
	private String contact3;
	private String contactName2;
	private String contactName3;

	/**
	 * Stored and returned as given; nothing here encrypts or decrypts it.
	 */
	private String encryptedId;
	
	/**
	 * Held independently of the access list; hasMenuControl does not read it.
	 */
	private String userRole;
	
	/**
	 * Starts empty like the other lists and is only stored and returned here.
	 */
	private List<NewProjectElevationPlanUnitPriceTypesPO> priceTypes = new ArrayList<NewProjectElevationPlanUnitPriceTypesPO>();
	
	

	public NewProjectPhotoPO getSiteMap() {
		return siteMap;
	}

	public void setSiteMap(NewProjectPhotoPO siteMap) {
		this.siteMap = siteMap;
	}

	public String getBaseCurrency() {
		return baseCurrency;
	}

	public void setBaseCurrency(String baseCurrency) {
		this.baseCurrency = baseCurrency;
	}

	public String getAgencyId() {
		return agencyId;
	}

	public void setAgencyId(String agencyId) {
		this.agencyId = agencyId;
	}

	public String getDateUpd() {
		return dateUpd;
	}

	public void setDateUpd(String dateUpd) {
		this.dateUpd = dateUpd;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getOneMapUrl() {
		return oneMapUrl;
	}

	public void setOneMapUrl(String oneMapUrl) {
		this.oneMapUrl = oneMapUrl;
	}

	public String getTenure() {
		return tenure;
	}

	public void setTenure(String tenure) {
		this.tenure = tenure;
	}

	public String getTopDate() {
		return topDate;
	}

	public void setTopDate(String topDate) {
		this.topDate = topDate;
	}

	public String getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(String completionDate) {
		this.completionDate = completionDate;
	}

	public String getTotalUnits() {
		return totalUnits;
	}

	public void setTotalUnits(String totalUnits) {
		this.totalUnits = totalUnits;
	}

	public String getPlotRatio() {
		return plotRatio;
	}

	public void setPlotRatio(String plotRatio) {
		this.plotRatio = plotRatio;
	}

	public String getMukim() {
		return mukim;
	}

	public void setMukim(String mukim) {
		this.mukim = mukim;
	}

	public String getLandlot() {
		return landlot;
	}

	public void setLandlot(String landlot) {
		this.landlot = landlot;
	}

	public String getLandAreaSqm() {
		return landAreaSqm;
	}

	public void setLandAreaSqm(String landAreaSqm) {
		this.landAreaSqm = landAreaSqm;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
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

	public String getEncryptedId() {
		return encryptedId;
	}

	public void setEncryptedId(String encryptedId) {
		this.encryptedId = encryptedId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCoverPhotoUrl() {
		return coverPhotoUrl;
	}

	public void setCoverPhotoUrl(String coverPhotoUrl) {
		this.coverPhotoUrl = coverPhotoUrl;
	}

	public String getTypeOfArea() {
		return typeOfArea;
	}

	public void setTypeOfArea(String typeOfArea) {
		this.typeOfArea = typeOfArea;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getPublicLink() {
		return publicLink;
	}

	public void setPublicLink(String publicLink) {
		this.publicLink = publicLink;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getCdResearchSubtype() {
		return cdResearchSubtype;
	}

	public void setCdResearchSubtype(String cdResearchSubtype) {
		this.cdResearchSubtype = cdResearchSubtype;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getThumbnailCoverPhotoUrl() {
		return thumbnailCoverPhotoUrl;
	}

	public void setThumbnailCoverPhotoUrl(String thumbnailCoverPhotoUrl) {
		this.thumbnailCoverPhotoUrl = thumbnailCoverPhotoUrl;
	}

	public String getPostInd() {
		return postInd;
	}

	public void setPostInd(String postInd) {
		this.postInd = postInd;
	}

	public String getEditMode() {
		return editMode;
	}

	public void setEditMode(String editMode) {
		this.editMode = editMode;
	}

	public String getTagline() {
		return tagline;
	}

	public void setTagline(String tagline) {
		this.tagline = tagline;
	}

	public List<NewProjectBedroomsPO> getRoomTypes() {
		return roomTypes;
	}

	/**
	 * This setter and the list setters below store the given list itself in place of the default
	 * empty list, so later changes to that list show through the getter.
	 */
	public void setRoomTypes(List<NewProjectBedroomsPO> roomTypes) {
		this.roomTypes = roomTypes;
	}

	public String getPropertyTypeName() {
		return propertyTypeName;
	}

	public void setPropertyTypeName(String propertyTypeName) {
		this.propertyTypeName = propertyTypeName;
	}

	public String getTenureName() {
		return tenureName;
	}

	public void setTenureName(String tenureName) {
		this.tenureName = tenureName;
	}

	public List<NewProjectPhotoPO> getPhotos() {
		return photos;
	}

	public void setPhotos(List<NewProjectPhotoPO> photos) {
		this.photos = photos;
	}

	public List<NewProjectFeaturePO> getFeatures() {
		return features;
	}

	public void setFeatures(List<NewProjectFeaturePO> features) {
		this.features = features;
	}

	public List<NewProjectBrochurePO> getBrochures() {
		return brochures;
	}

	public void setBrochures(List<NewProjectBrochurePO> brochures) {
		this.brochures = brochures;
	}

	public List<NewProjectElevationPlanBlockPO> getEpBlocks() {
		return epBlocks;
	}

	public void setEpBlocks(List<NewProjectElevationPlanBlockPO> epBlocks) {
		this.epBlocks = epBlocks;
	}

	public List<NewProjectElevationPlanUnitTypePO> getEpUnitTypes() {
		return epUnitTypes;
	}

	public void setEpUnitTypes(List<NewProjectElevationPlanUnitTypePO> epUnitTypes) {
		this.epUnitTypes = epUnitTypes;
	}

	public List<NewProjectPhotoPO> getPricelists() {
		return pricelists;
	}

	public void setPricelists(List<NewProjectPhotoPO> pricelists) {
		this.pricelists = pricelists;
	}

	public List<NewProjectAgentManagementPO> getAgentManagement() {
		return agentManagement;
	}

	public void setAgentManagement(List<NewProjectAgentManagementPO> agentManagement) {
		this.agentManagement = agentManagement;
	}

	/**
	 * Scans access in order and returns the first entry whose key equals name, or null when none
	 * matches or the list is empty. Each entry's key must be non-null, since equals is called on
	 * it; a null name simply never matches.
	 */
	public KeyValue getAccess(String name) {
		Iterator<KeyValue> iterator = access.iterator();
		while (iterator.hasNext()) {
			KeyValue k = iterator.next();
			if (k.getKey().equals(name)) {
				return k;
			}
		}
		return null;
	}

	/**
	 * Requires an access entry for menu, because the result of getAccess is dereferenced without a
	 * null check. Returns true for a value of "2" or "1"; a value of "0" or null gives false,
	 * because the constants are the receivers of equals.
	 */
	public boolean hasMenuControl(String menu) {
		KeyValue accessObj = getAccess(menu);
		return ACCESS_FULL_ACCESS.equals(accessObj.getValue()) || ACCESS_HALF_ACCESS.equals(accessObj.getValue());
	}

	public List<KeyValue> getAccess() {
		return access;
	}

	public void setAccess(List<KeyValue> access) {
		this.access = access;
	}

	public String getCanSendEmail() {
		return canSendEmail;
	}

	public void setCanSendEmail(String canSendEmail) {
		this.canSendEmail = canSendEmail;
	}

	/**
	 * Takes the price list of the unit at index 1, the second unit, in the first elevation-plan
	 * block, so that block needs at least two units once any block exists. Only the first price's
	 * date is read. A null or empty price list, an empty date or no blocks all return the fixed
	 * fallback. Both steps print diagnostics to standard output.
	 */
	public String getLatestPriceUpdDate() {
		if (getEpBlocks().size() > 0) {
			List<NewProjectElevationPlanUnitPricesPO> prices = getEpBlocks().get(0).getUnits().get(1).getPrices();
			System.out.println("price list count in getLatestPriceUpdDate" + (prices != null ? prices.size() : 0));
			if (prices != null && !prices.isEmpty()) {
				String priceUpdDte = prices.get(0).getPriceUpdDte();
				System.out.println("priceListDateUpd" + priceUpdDte);
				if (!StringUtil.isNullOrEmpty(priceUpdDte)) {
					return priceUpdDte;
				}
			}
		}
		// Fallback in the same yyyy-MM-dd HH:mm:ss shape as the converted value in
		// getLatestPhotoPriceUpdDate, returned whenever no date is found.
		return "1900-01-01 00:00:00";
	}
	/**
	 * Reads dateUpd from the first price-list photo only; later photos are ignored. A null or
	 * empty list, or an empty date, leaves the fallback in place.
	 */
	public String getLatestPhotoPriceUpdDate() {
		
		String priceListDateUpd = "";
		List<NewProjectPhotoPO> priceList = getPricelists();
		if (priceList != null && !priceList.isEmpty()) {
			NewProjectPhotoPO photoPO = priceList.get(0);
			priceListDateUpd = photoPO.getDateUpd();
		}
		if(!StringUtil.isNullOrEmpty(priceListDateUpd)){
			// The inner convert parses the stored text with the pattern dd MMM yy HH:mm, and the
			// outer one formats the result as yyyy-MM-dd HH:mm:ss to match the fallback. Text in
			// another shape depends on how DateUtil handles a failed parse.
			return DateUtil.convert(DateUtil.convert(priceListDateUpd, "dd MMM yy HH:mm" ), "yyyy-MM-dd HH:mm:ss");
		}

		return "1900-01-01 00:00:00";
	}

	public String getShowroomMgmt() {
		return showroomMgmt;
	}

	public void setShowroomMgmt(String showroomMgmt) {
		this.showroomMgmt = showroomMgmt;
	}

	public String getContact2() {
		return contact2;
	}

	public void setContact2(String contact2) {
		this.contact2 = contact2;
	}

	public String getContact3() {
		return contact3;
	}

	public void setContact3(String contact3) {
		this.contact3 = contact3;
	}

	public String getContactName2() {
		return contactName2;
	}

	public void setContactName2(String contactName2) {
		this.contactName2 = contactName2;
	}

	public String getContactName3() {
		return contactName3;
	}

	public void setContactName3(String contactName3) {
		this.contactName3 = contactName3;
	}

	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}

	public List<NewProjectElevationPlanUnitPriceTypesPO> getPriceTypes() {
		return priceTypes;
	}

	public void setPriceTypes(List<NewProjectElevationPlanUnitPriceTypesPO> priceTypes) {
		this.priceTypes = priceTypes;
	}

}
