package sg.eldaza.mobile.domain;

/**
 * An amenity as the X-Value widget has it, plus its type description and virtual flag
 * ("0" when the distance is real).
 */
public class AmenitiesPO extends sg.com.evnefen.xvaluewidget.domain.AmenitiesPO {
	private String cdAmenitiesDescription;
	private String virtualInd;

	public String getCdAmenitiesDescription() {
		return cdAmenitiesDescription;
	}

	public void setCdAmenitiesDescription(String cdAmenitiesDescription) {
		this.cdAmenitiesDescription = cdAmenitiesDescription;
	}

	public String getVirtualInd() {
		return virtualInd;
	}

	public void setVirtualInd(String virtualInd) {
		this.virtualInd = virtualInd;
	}
}
