/*
 * A serializable client record of name, salutation, phone and identity fields.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class ClientPortfolioPO implements Serializable
{
	public int id;
	public String name;
	public String salutation;
	public int phoneCountryCode;
	public String phoneNum;
	public String email;
	public String nric;
	public String passportNum;
	
	/**
	 * Starts false for every new instance.
	 */
	public boolean isInEditMode = false;
}
