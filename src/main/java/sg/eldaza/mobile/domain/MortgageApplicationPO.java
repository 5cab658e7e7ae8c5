/*
 * Serializable public-field record of a mortgage application: applicant and property details,
 * status, and linked banker, bank, agent and rate objects. Amounts, prices and dates are held as
 * unparsed strings, and the linked objects stay null until assigned.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class MortgageApplicationPO implements Serializable{
	public String id;
	public String name;
	public String contact;

	public String cdResearchSubtype;
	public String email;
	public String requestorUserId;
	public String postalCode;
	public String address;
	public String unitFloor;
	public String unitNo;
	public String purchasePrice;
	public String amount;
	public String bankerStatus;
	public String dateCreate;
	public String bankerId;
	public String bankPackageId;
	public String applicationType;
	
	public String fullAddress;
	public String model;
	public String size;
	
	public BankerPO bankerPO;
	public BankPO bankPO;
	public AgentPO agentPO;
	public MortgageRatePo ratePO;
}
