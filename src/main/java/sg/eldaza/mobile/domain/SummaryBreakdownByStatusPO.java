/*
 * Holds, for one chart label, the number of reserved, sold and available items, and derives their
 * total on demand.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class SummaryBreakdownByStatusPO implements Serializable {
	
	private static final long serialVersionUID = -2081512703791385398L;
	private String yLabel;
	private int reservedCount;
	private int soldCount;
	private int availableCount;
	
	public String getyLabel() {
		return yLabel;
	}
	public void setyLabel(String yLabel) {
		this.yLabel = yLabel;
	}
	public int getReservedCount() {
		return reservedCount;
	}
	public void setReservedCount(int reservedCount) {
		this.reservedCount = reservedCount;
	}
	public int getSoldCount() {
		return soldCount;
	}
	public void setSoldCount(int soldCount) {
		this.soldCount = soldCount;
	}
	public int getAvailableCount() {
		return availableCount;
	}
	
	public void setAvailableCount(int availableCount) {
		this.availableCount = availableCount;
	}
	/**
	 * Sums the three counts on every call instead of storing a total, so the result always
	 * reflects the latest setters. For 3 available, 2 sold and 1 reserved it returns 6.
	 */
	public int getTotalCount() {
		return availableCount+soldCount+reservedCount;
	}
}
