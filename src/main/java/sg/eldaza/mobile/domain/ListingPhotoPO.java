/*
 * Pairs a postal code with a list of photo entries; the list starts empty and its getter returns
 * that same list, so photos can be added in place.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

public class ListingPhotoPO {
	private String postalCode;
	private List<PhotoPO> listingImageLinks = new ArrayList<PhotoPO>();
	public List<PhotoPO> getListingImageLinks() {
		return listingImageLinks;
	}

	public void setListingImageLinks(List<PhotoPO> listingImageLinks) {
		this.listingImageLinks = listingImageLinks;
	}
	public String getPostalCode() {
		return postalCode;
	}
	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
}
