/*
 * Serializable holder for a listing key: a string id, an optional Integer info id and three flags,
 * filled through constructors or setters with no checks or derived values.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class ListingPropertyKeyPO implements Serializable {
	
	private String id;
	private boolean exclusive;
	private boolean unread;
	/**
	 * Boxed, so it may be null, unlike the three primitive flags, which default to false.
	 */
	private Integer listingPropertyInfoId;
	private boolean clientListings;
	
	public ListingPropertyKeyPO () {
		
	}
	
	/**
	 * Leaves unread and clientListings at false; use the five-argument constructor or the setters
	 * to set them.
	 */
	public ListingPropertyKeyPO (String id, boolean exclusive, Integer listingPropertyInfoId) {
		this.id = id;
		this.exclusive = exclusive;
		this.listingPropertyInfoId = listingPropertyInfoId;
	}
	
	public ListingPropertyKeyPO(String id, boolean exclusive, boolean unread,
			Integer listingPropertyInfoId, boolean clientListings) {
		this.id = id;
		this.exclusive = exclusive;
		this.unread = unread;
		this.clientListings = clientListings;
		this.listingPropertyInfoId = listingPropertyInfoId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public boolean isExclusive() {
		return exclusive;
	}
	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}
	public boolean isUnread() {
		return unread;
	}
	public void setUnread(boolean unread) {
		this.unread = unread;
	}
	public Integer getListingPropertyInfoId() {
		return listingPropertyInfoId;
	}
	public void setListingPropertyInfoId(Integer listingPropertyInfoId) {
		this.listingPropertyInfoId = listingPropertyInfoId;
	}
	public boolean isClientListings() {
		return clientListings;
	}

	public void setClientListings(boolean clientListings) {
		this.clientListings = clientListings;
	}
}
