package sg.eldaza.mobile.domain;

import java.io.Serializable;

/**
 * A unit count for one row label (yLabel) and one status (xLabel: A, R or S).
 */
public class SummaryBreakdownPO implements Serializable {
	private String yLabel;
	private String xLabel;
	private String count;

	public String getyLabel() {
		return yLabel;
	}

	public void setyLabel(String yLabel) {
		this.yLabel = yLabel;
	}

	public String getxLabel() {
		return xLabel;
	}

	public void setxLabel(String xLabel) {
		this.xLabel = xLabel;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
