/*
 * Maps screen class names to short title keys through one static lookup table, filled once when
 * the class loads. The static block runs before any use of the class, so getTitle sees the full
 * set of entries unless some caller has changed the public map since. Several screens share one
 * key, so the value groups screens by area. For example, every calculator screen resolves to
 * "calculator". Lookups use the exact, case-sensitive string, and a name with no entry gives null.
 */
package sg.eldaza.mobile.common;

import java.util.HashMap;
import java.util.Map;

public class PageTitleUtil {
	/**
	 * Public, static and not final, so any code can add, replace or remove entries after loading,
	 * or reassign the map. Keys are plain strings, not Class objects, so a renamed screen class no
	 * longer finds its entry until its key here is changed to match.
	 */
	public static Map<String, String> PAGE_TITLE_MAP = new HashMap<String, String>();
	static {
		PAGE_TITLE_MAP.put("CalculatorsMenuActivity", "calculator");
		PAGE_TITLE_MAP.put("CapitalGainCalculatorActivity", "calculator");
		PAGE_TITLE_MAP.put("FeedbackActivity", "feedback");
		PAGE_TITLE_MAP.put("FindAgentBaseActivity", "findAgents");
		PAGE_TITLE_MAP.put("ListingNotesActivity", "residentialListing");
		PAGE_TITLE_MAP.put("ListingsPhotoActivity", "residentialListing");
		// Keys need not end in "Activity". This key, and the interface-named key further down,
		// must still match exactly the string callers pass.
		PAGE_TITLE_MAP.put("MortgageAffordabilityCalculator", "calculator");
		PAGE_TITLE_MAP.put("MortgageCalculatorActivity", "calculator");
		PAGE_TITLE_MAP.put("MortgageCalculatorAmortizationActivity", "calculator");
		PAGE_TITLE_MAP.put("MyAccountActivity", "myAccount");
		PAGE_TITLE_MAP.put("MyAlertActivity", "alerts");
		PAGE_TITLE_MAP.put("MyAlertAddNewCriteriaActivity", "alerts");
		PAGE_TITLE_MAP.put("MyAlertAddNewCriteriaByKeywordActivity", "alerts");
		PAGE_TITLE_MAP.put("MyAlertTransactionListingActivity", "alerts");
		PAGE_TITLE_MAP.put("MyAlertViewAlertsActivity", "alerts");
		PAGE_TITLE_MAP.put("MyCircleListingsProjectListingsActivity", "myCircleListings");
		PAGE_TITLE_MAP.put("MyClientActivity", "myClient");
		PAGE_TITLE_MAP.put("MyClientProjectListingsActivity", "myClient");
		PAGE_TITLE_MAP.put("MyExclusivesAdditionalTermsActivity", "myExclusives");
		PAGE_TITLE_MAP.put("MyExclusivesAgreementActivity", "myExclusives");
		PAGE_TITLE_MAP.put("MyExclusivesCeaFormBaseActivity", "myExclusives");
		PAGE_TITLE_MAP.put("MyExclusivesCeaFormInterface", "myExclusives");
		PAGE_TITLE_MAP.put("MyExclusivesCeaFormRowHelpActivity", "myExclusives");
		PAGE_TITLE_MAP.put("MyExclusivesConfirmationPageActivity", "myExclusives");
		PAGE_TITLE_MAP.put("MyExclusivesDetailsActivity", "myExclusives");
		PAGE_TITLE_MAP.put("MyExclusivesListActivity", "myExclusives");
		PAGE_TITLE_MAP.put("MyExclusivesMenuActivity", "myExclusives");
		PAGE_TITLE_MAP.put("MyExclusivesNewTermActivity", "myExclusives");
		PAGE_TITLE_MAP.put("MyExclusivesPartiesToAgreementActivity", "myExclusives");
		PAGE_TITLE_MAP.put("MyExclusivesPartyInformationActivity", "myExclusives");
		PAGE_TITLE_MAP.put("MyExclusivesSignatureCaptureActivity", "myExclusives");
		PAGE_TITLE_MAP.put("MyExclusiveTermsAndConditionsActivity", "myExclusives");
		PAGE_TITLE_MAP.put("MyTransactionProjectListingsActivity", "myTransactions");
		PAGE_TITLE_MAP.put("MyTransactionsListingActivity", "myTransactions");
		PAGE_TITLE_MAP.put("RentalYieldGainCalculatorActivity", "calculator");
		PAGE_TITLE_MAP.put("SearchAgentActivity", "findAgents");
		PAGE_TITLE_MAP.put("SearchListingsActivity", "residentialListing");
		PAGE_TITLE_MAP.put("SearchListingsAgentListingsActivity", "residentialListing");
		PAGE_TITLE_MAP.put("SearchListingsAgentListingsProjectListingsActivity", "residentialListing");
		PAGE_TITLE_MAP.put("SearchListingsByKeywordActivity", "residentialListing");
		PAGE_TITLE_MAP.put("SearchListingsByLocationActivity", "residentialListing");
		PAGE_TITLE_MAP.put("SearchListingsRentListingsActivity", "residentialListing");
		PAGE_TITLE_MAP.put("SearchListingsRentListingsByKeysActivity", "residentialListing");
		PAGE_TITLE_MAP.put("SearchListingsResultProjectListingsActivity", "residentialListing");
		PAGE_TITLE_MAP.put("SearchListingsSalesListingsActivity", "residentialListing");
		PAGE_TITLE_MAP.put("SearchListingsSalesListingsByKeysActivity", "residentialListing");
		PAGE_TITLE_MAP.put("SearchListingsSalesRentListingsActivity", "residentialListing");
		PAGE_TITLE_MAP.put("SearchListingsSalesRentListingsByKeysActivity", "residentialListing");
		// The only key that resolves to "residentialTransaction".
		PAGE_TITLE_MAP.put("SearchResidentialTransactionsByHDBTownActivity", "residentialTransaction");
		PAGE_TITLE_MAP.put("SearchResultAgentActivity", "residentialListing");
		PAGE_TITLE_MAP.put("SearchResultListingsActivity", "residentialListing");
		PAGE_TITLE_MAP.put("SendAlertActivity", "alerts");
		PAGE_TITLE_MAP.put("ShowPictureAndSetCaptionActivity", "myExclusives");
		PAGE_TITLE_MAP.put("SrxCirclesPostEditListingActivity", "myCircleListings");
		PAGE_TITLE_MAP.put("SSMComposeActivity", "ssm");
		PAGE_TITLE_MAP.put("SSMConversationsActivity", "ssm");
		PAGE_TITLE_MAP.put("SSMMessageActivity", "ssm");
		PAGE_TITLE_MAP.put("SSMSearchAgentActivity", "ssm");
		PAGE_TITLE_MAP.put("TrainingsActivity", "trainings");
		PAGE_TITLE_MAP.put("TrainingsDetailsActivity", "trainings");
		PAGE_TITLE_MAP.put("TransactionListingBaseActivity", "myTransactions");
		PAGE_TITLE_MAP.put("ValuationRequestsActivity", "valuation");
		PAGE_TITLE_MAP.put("NewIndicativeValuationActivity", "valuation");
	} // End of static block
	
	/**
	 * Returns the title key for an exact class-name string. It returns null when the name has no
	 * entry, and also for a null classname, because HashMap allows a null key and the static block
	 * stores none.
	 */
	public static String getTitle(String classname){
		return PAGE_TITLE_MAP.get(classname);
	} // End of getTitle method
	
}
