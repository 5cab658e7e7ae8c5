/*
 * A serializable bundle for one mortgage application. It holds the agent's user info, the bankers
 * and the ids of chosen banks, bank assignments, documents, applicant and loan details, and the
 * property address.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.List;

public class CollateDocumentPO implements Serializable {

		public AgentPO userInfo;
		public List<MortgageApplicationBankerPO> bankers;
		public List<Integer> selectedBanksId;
		public MortgageApplicationBankAssignmentPO assignments;
		public List<MortgageApplicationDocumentPO> documents;
		public String id;
		public String dateCreate;
		public String applicantName;
		public String applicantMobileNum;
		public String applicantEmail;
		public String loanAmount;
		public String applicationType;
		/**
		 * These address fields start as empty strings rather than null.
		 */
		public String address = "";
		public String unitFloor = "";
		public String unitNo = "";
		public String postalCode = "";
		public String size = "";
		public String mortgage_lead_id;
		public String salutation;
		public String actionByBanker;
		public String pdfUrl;
		
		public String cdResearchSubtype = "";
		public String crunchResearchStreetId = "";
		/**
		 * These flags are held as strings, not booleans, and start as "true".
		 */
		public String citizenshipInd = "true";
		public String employedInd = "true";
		
	}
