/*
 * Serializable public-field record for one approved bank; activeInd is a string, not a boolean.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class MortgageApplicationApprovedBanksPO implements Serializable {

	public int id;
	public String name;
    public String shortName;
    public String logoUrl;
    public String activeInd;
}
