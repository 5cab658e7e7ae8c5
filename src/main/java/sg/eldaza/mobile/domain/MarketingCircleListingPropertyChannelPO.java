/*
 * Serializable record of one listing channel: an Integer id, a Short channel type and two
 * live-request flags, all set together by the single constructor and changed later through
 * setters.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class MarketingCircleListingPropertyChannelPO implements Serializable{
	
	private Integer id;
	private Short channelType;
	/**
	 * Boxed Booleans, so each flag may be true, false or null; unboxing a null one into a boolean
	 * throws NullPointerException.
	 */
	private Boolean liveRequested;
	private Boolean liveRequestedPending;
	
	public MarketingCircleListingPropertyChannelPO(Integer id,
			Short channelType, Boolean liveRequested,
			Boolean liveRequestedPending) {
		super();
		this.id = id;
		this.channelType = channelType;
		this.liveRequested = liveRequested;
		this.liveRequestedPending = liveRequestedPending;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Short getChannelType() {
		return channelType;
	}
	public void setChannelType(Short channelType) {
		this.channelType = channelType;
	}
	public Boolean getLiveRequested() {
		return liveRequested;
	}
	public void setLiveRequested(Boolean liveRequested) {
		this.liveRequested = liveRequested;
	}
	public Boolean getLiveRequestedPending() {
		return liveRequestedPending;
	}
	public void setLiveRequestedPending(Boolean liveRequestedPending) {
		this.liveRequestedPending = liveRequestedPending;
	}

}
