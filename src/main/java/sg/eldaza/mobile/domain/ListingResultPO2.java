package sg.eldaza.mobile.domain;

import java.util.List;

/**
 * One group of the user's listings: sale or rent, its category, the total count and the
 * listings of this page.
 */
public class ListingResultPO2 {
	private String type;
	private String category;
	private int total;
	private List<ListingPO> listingPOs;

	public String getType() {
		return type;
	}

	public String getCategory() {
		return category;
	}

	public int getTotal() {
		return total;
	}

	public List<ListingPO> getListingPOs() {
		return listingPOs;
	}
}
