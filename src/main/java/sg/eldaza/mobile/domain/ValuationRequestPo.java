/*
 * Holds one valuation request as received: ids, a date, type, an hdb flag, address, block, street,
 * encrypted project id, photo, sizes, PES inclusion, lease commencement and the automatic price
 * and rent. Every field has only a getter, so code in this class never assigns a value, and each
 * field reads null, or false for hdb, unless it is filled some other way.
 */
package sg.eldaza.mobile.domain;

/**
 * An indicative valuation request. Prices, sizes and ids are the text received.
 */
public class ValuationRequestPo {
	private String id;
	private String rentId;
	private ListingPO.CustomDate date;
	private String type;
	/**
	 * A primitive boolean read through isHdb, so it is false unless the field is assigned.
	 */
	private boolean hdb;
	private String address;
	private String block;
	private String streetId;
	private String encryptedProjectId;
	private String photoUrl;
	private String size;
	private String pesSize;
	private String includePES;
	private String leaseCommence;
	/**
	 * autoPrice and autoRent are text, so any arithmetic or comparison on them needs parsing
	 * first.
	 */
	private String autoPrice;
	private String autoRent;

	public String getId() {
		return id;
	}

	public String getRentId() {
		return rentId;
	}

	public ListingPO.CustomDate getDate() {
		return date;
	}

	public String getType() {
		return type;
	}

	public boolean isHdb() {
		return hdb;
	}

	public String getAddress() {
		return address;
	}

	public String getBlock() {
		return block;
	}

	public String getStreetId() {
		return streetId;
	}

	public String getEncryptedProjectId() {
		return encryptedProjectId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getSize() {
		return size;
	}

	public String getPesSize() {
		return pesSize;
	}

	public String getIncludePES() {
		return includePES;
	}

	public String getLeaseCommence() {
		return leaseCommence;
	}

	public String getAutoPrice() {
		return autoPrice;
	}

	public String getAutoRent() {
		return autoRent;
	}
}
