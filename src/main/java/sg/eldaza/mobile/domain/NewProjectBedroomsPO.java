/*
 * Carries one bedroom-type row of a new project, such as its room type, size range and number of
 * units, as text fields with getters and setters and no validation.
 */
package sg.eldaza.mobile.domain;

public class NewProjectBedroomsPO {

	/**
	 * Every value here, including the sizes and the unit count, is a string, so a caller must
	 * parse it before doing arithmetic, and null means the value was never set.
	 */
	private String bedrooms;
	private String roomType;
	private String bedroomMinSize;
	private String bedroomMaxSize;
	private String bedroomNumberOfUnits;

	public String getBedrooms() {
		return bedrooms;
	}
	public void setBedrooms(String bedrooms) {
		this.bedrooms = bedrooms;
	}
	public String getRoomType() {
		return roomType;
	}
	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}
	public String getBedroomMinSize() {
		return bedroomMinSize;
	}
	public void setBedroomMinSize(String bedroomMinSize) {
		this.bedroomMinSize = bedroomMinSize;
	}
	public String getBedroomMaxSize() {
		return bedroomMaxSize;
	}
	public void setBedroomMaxSize(String bedroomMaxSize) {
		this.bedroomMaxSize = bedroomMaxSize;
	}
	public String getBedroomNumberOfUnits() {
		return bedroomNumberOfUnits;
	}
	public void setBedroomNumberOfUnits(String bedroomNumberOfUnits) {
		this.bedroomNumberOfUnits = bedroomNumberOfUnits;
	}

}
