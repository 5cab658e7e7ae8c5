/*
 * Serializable public-field banker record with contact details and a string active indicator.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class MortgageApplicationBankerPO implements Serializable {
	public String bankId;
	public String name;
	public String contact;
	public String email;
	public String activeInd;
}
