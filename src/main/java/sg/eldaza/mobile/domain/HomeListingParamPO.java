/*
 * Carries the listing parameters id, exclusive and clientListings as plain strings with getters
 * and setters; it applies no checks or defaults and does not implement Serializable.
 */
package sg.eldaza.mobile.domain;

public class HomeListingParamPO {
	
	private String id;
	
	private String exclusive;
	
    private String clientListings;

	public String getClientListings() {
		return clientListings;
	}

	public void setClientListings(String clientListings) {
		this.clientListings = clientListings;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getExclusive() {
		return exclusive;
	}

	public void setExclusive(String exclusive) {
		this.exclusive = exclusive;
	}
}
