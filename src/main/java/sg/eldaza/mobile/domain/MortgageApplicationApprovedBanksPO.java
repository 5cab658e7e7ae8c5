package sg.eldaza.mobile.domain;

/**
 * Plain public-field holder. activeInd is a String flag, not a boolean.
 */
public class MortgageApplicationApprovedBanksPO {

	public int id;
	public String name;
    public String shortName;
    public String logoUrl;
    public String activeInd;
}
