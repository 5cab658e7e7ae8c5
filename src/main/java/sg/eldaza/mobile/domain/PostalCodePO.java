/*
 * Pairs the address text returned for a postal code with its building number, each stored and
 * returned unchanged.
 */
package sg.eldaza.mobile.domain;

/**
 * The address found for a postal code.
 */
public class PostalCodePO {
	private String address;
	private String buildingNo;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBuildingNo() {
		return buildingNo;
	}

	public void setBuildingNo(String buildingNo) {
		this.buildingNo = buildingNo;
	}
}
