package sg.eldaza.mobile.domain;

import java.io.Serializable;

/**
 * One price of a unit, kept as the text received, with its type and update date.
 */
public class NewProjectElevationPlanUnitPricesPO implements Serializable {
	private String price;
	private String priceType;
	private String priceTypeId;
	private String priceUpdDte;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceType() {
		return priceType;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	public String getPriceTypeId() {
		return priceTypeId;
	}

	public void setPriceTypeId(String priceTypeId) {
		this.priceTypeId = priceTypeId;
	}

	public String getPriceUpdDte() {
		return priceUpdDte;
	}

	public void setPriceUpdDte(String priceUpdDte) {
		this.priceUpdDte = priceUpdDte;
	}
}
