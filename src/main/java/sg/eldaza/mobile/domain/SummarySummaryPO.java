package sg.eldaza.mobile.domain;

import java.io.Serializable;

/**
 * A unit count for one status (A, R or S).
 */
public class SummarySummaryPO implements Serializable {
	private String status;
	private String count;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
