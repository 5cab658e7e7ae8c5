package sg.eldaza.mobile.domain;

/**
 * A price type of a new project. defaultDisplayInd "1" marks the one shown first.
 */
public class NewProjectElevationPlanUnitPriceTypesPO {
	private String priceType;
	private String defaultDisplayInd;

	public String getPriceType() {
		return priceType;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	public String getDefaultDisplayInd() {
		return defaultDisplayInd;
	}

	public void setDefaultDisplayInd(String defaultDisplayInd) {
		this.defaultDisplayInd = defaultDisplayInd;
	}
}
