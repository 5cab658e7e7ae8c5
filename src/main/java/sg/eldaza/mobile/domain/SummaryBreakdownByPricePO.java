/*
 * Holds one row of a price breakdown: its label plus the average PSF, minimum price and maximum
 * price. All values stay strings, so any sorting or arithmetic must parse them first; compared as
 * text, "900" sorts after "1200".
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

/**
 * Price figures of one row label (yLabel), as the text the query returns.
 */
public class SummaryBreakdownByPricePO implements Serializable {
	private String yLabel;
	private String avgPSF;
	private String minPrice;
	private String maxPrice;

	public String getyLabel() {
		return yLabel;
	}

	public void setyLabel(String yLabel) {
		this.yLabel = yLabel;
	}

	public String getAvgPSF() {
		return avgPSF;
	}

	public void setAvgPSF(String avgPSF) {
		this.avgPSF = avgPSF;
	}

	public String getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}

	public String getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(String maxPrice) {
		this.maxPrice = maxPrice;
	}
}
