/*
 * One document of an application; applicationId is a string while the portfolio ids are ints, and
 * selectedInd may be null.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class MortgageApplicationDocumentPO implements Serializable {
	public int id;
	public String applicationId;
	public String agentID;
	public String documentType;
	public int portfolioId;
	public int portfolioItemId;
	public String url;
	public Boolean selectedInd;
	public String createdDate;
}
