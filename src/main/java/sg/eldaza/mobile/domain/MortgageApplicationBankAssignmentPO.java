/*
 * Links an application id to a bank and an assigned banker; acceptedInd defaults to false.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class MortgageApplicationBankAssignmentPO implements Serializable {
	public int applicationId;
	public MortgageApplicationBankerPO assignedBanker;
	public boolean acceptedInd;
	public MortgageApplicationApprovedBanksPO bank;
}
