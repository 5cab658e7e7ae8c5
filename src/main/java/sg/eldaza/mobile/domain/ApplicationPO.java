/*
 * Plain serializable record of one loan application, with every field public and no constructor or
 * logic, so ints default to 0, booleans to false and references to null until a caller assigns
 * them. It holds the property, loan, status and date details plus a nested banker, applicant list,
 * requestor, progress list and rate package. Java serialization of an instance succeeds only if
 * every non-null referenced object is itself serializable.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.List;

public class ApplicationPO implements Serializable {
    public int id;
    public int clientPortfolioItemId;
    public int packagePropertyType;
    public int packageVersion;
    public int purchasePropertyType;
    public int cdResearchSubtype;
    public int applicationType;
    public int packageBuilt;
    public boolean bankerReadInd;
    public int bankerStatus;
    public boolean submitted;
    /**
     * Dates here and below are kept as text and are never parsed or checked in this class.
     */
    public String dateSubmission;
    public String dateComplete;
    public int progress;
    public int loanAmount;
    public int tenure;
    public int xValue;
    public String remoteSigningUrl;
    public String bankerNote;
    public int loanTenure;
    public int sveValuationRequestId;
    public int purchaseFrom;
    public boolean mas632Ind;
    public int mas632Option;
    public int clientPortfolioConsentId;
    public int purchasePrice;
    public int cashDownpayment;
    public int cpfDownpayment;
    public BankerPO mortgageBanker;
    public List<ApplicantPO> applicants;
    public AgentPO requestor;
    public int titleDeedId;
    public int titleDeedStatus;
    public int crunchResearchStreetId;
    public String bankerValidUntil;
    public String otpDate;
    public String topDate;
    public String dateLease;
    /**
     * An array with no initializer, so it stays null until it is set.
     */
    public int[] documents;
    public List<MortgageProgress> progressItems;
    public MortgageRatePo mortgageRateBankPackage;
    public String address;
    public String unitNo;
    public String blk;
    public String unitFloor;
    public int postalCode;
    public int size;
    public int landSize;
    public String landType;
    public String model;
}
