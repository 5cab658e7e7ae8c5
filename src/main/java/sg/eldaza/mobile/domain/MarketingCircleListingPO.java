/*
 * Extends ListingPO with marketing-circle data: a circle name and circle list, admin and exclusive
 * markers, a priority and per-channel entries. Only the private fields have accessors; the four
 * public fields are read and written directly.
 */
package sg.eldaza.mobile.domain;

import java.util.List;

public class MarketingCircleListingPO extends ListingPO {
	/**
	 * This and isListingAdmin are strings, not booleans, so any value, including null, is stored
	 * exactly as given.
	 */
	private String exclusiveListing;
	private String isListingAdmin;
	private String marketingCircleName;
	private List<CirclePO> marketingCirclePOs;
	private Integer priorityInd;
	
	/**
	 * Both lists start as null, not empty, until their setters are called.
	 */
	private List<MarketingCircleListingPropertyChannelPO> listingChannels;
	/**
	 * Public with no getters or setters, unlike the private fields above.
	 */
	public String cdResearchType;
	public String cdResearchSubType;
	public String unitNo;
	public String listedPrice;

	public MarketingCircleListingPO() {
	}

	public String getExclusiveListing() {
		return exclusiveListing;
	}
	public void setExclusiveListing(String exclusiveListing) {
		this.exclusiveListing = exclusiveListing;
	}
	public String getIsListingAdmin() {
		return isListingAdmin;
	}
	public void setIsListingAdmin(String isListingAdmin) {
		this.isListingAdmin = isListingAdmin;
	}
	public String getMarketingCircleName() {
		return marketingCircleName;
	}
	public void setMarketingCircleName(String marketingCircleName) {
		this.marketingCircleName = marketingCircleName;
	}
	public List<CirclePO> getMarketingCirclePOs() {
		return marketingCirclePOs;
	}
	public void setMarketingCirclePOs(List<CirclePO> marketingCirclePOs) {
		this.marketingCirclePOs = marketingCirclePOs;
	}
	public Integer getPriorityInd() {
		return priorityInd;
	}
	public void setPriorityInd(Integer priorityInd) {
		this.priorityInd = priorityInd;
	}

	public List<MarketingCircleListingPropertyChannelPO> getListingChannels() {
		return listingChannels;
	}

	public void setListingChannels(List<MarketingCircleListingPropertyChannelPO> listingChannels) {
		this.listingChannels = listingChannels;
	}
	

}
