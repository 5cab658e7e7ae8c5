/*
 * Holds three address parts as plain strings; nothing checks, trims or joins them, so each stays
 * null until it is set.
 */
package sg.eldaza.mobile.domain;

/**
 * Address parts returned for a postal code.
 */
public class AddressPropertyTypePO {
	private String buildingNum;
	private String streetName;
	private String buildingName;

	public String getBuildingNum() {
		return buildingNum;
	}

	public void setBuildingNum(String buildingNum) {
		this.buildingNum = buildingNum;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}
}
