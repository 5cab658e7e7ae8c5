/*
 * Serializable bean of price and rent figures, each held as a private String behind a plain getter
 * and setter. Nothing is computed, parsed or checked, so a field returns null until its setter
 * runs and returns exactly the text that was set. Some fields are declared further down the class
 * next to their accessors rather than in the block at the top.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class BasicInfoPO implements Serializable {

	/**
	 * These values are stored as text, so any formatting comes from whoever calls the setter.
	 */
	private String avgPrice;
	private String avgPSF;
	private String psfRange;
	private String priceRange;
	private String medianPrice;
	private String askingPrice;

	/**
	 * Rent figures are held apart from the sale figures above and are never derived from them.
	 */
	private String rentPriceRange;
	private String rentPSFRange;

	public String getMedianPrice() {
		return medianPrice;
	}

	public void setMedianPrice(String medianPrice) {
		this.medianPrice = medianPrice;
	}

	public String getAskingPrice() {
		return askingPrice;
	}

	public void setAskingPrice(String askingPrice) {
		this.askingPrice = askingPrice;
	}

	public String getAvgPSF() {
		return avgPSF;
	}

	public void setAvgPSF(String avgPSF) {
		this.avgPSF = avgPSF;
	}

	public String getPsfRange() {
		return psfRange;
	}

	public void setPsfRange(String psfRange) {
		this.psfRange = psfRange;
	}

	public String getPriceRange() {
		return priceRange;
	}

	public void setPriceRange(String priceRange) {
		this.priceRange = priceRange;
	}

	public String getAvgPrice() {
		return avgPrice;
	}

	public void setAvgPrice(String avgPrice) {
		this.avgPrice = avgPrice;
	}

	/**
	 * Declared between methods; like the rest, it starts as null.
	 */
	private String listingSize;

	public String getListingSize() {
		return listingSize;
	}

	public void setListingSize(String listingSize) {
		this.listingSize = listingSize;
	}

	private String medianPSF;

	public String getMedianPSF() {
		return medianPSF;
	}

	public void setMedianPSF(String medianPSF) {
		this.medianPSF = medianPSF;
	}

	private String rentMedianPSF;

	public String getRentMedianPSF() {
		return rentMedianPSF;
	}

	public void setRentMedianPSF(String rentMedianPSF) {
		this.rentMedianPSF = rentMedianPSF;
	}

	public String getRentPriceRange() {
		return rentPriceRange;
	}

	public void setRentPriceRange(String rentPriceRange) {
		this.rentPriceRange = rentPriceRange;
	}

	public String getRentPSFRange() {
		return rentPSFRange;
	}

	public void setRentPSFRange(String rentPSFRange) {
		this.rentPSFRange = rentPSFRange;
	}

}
