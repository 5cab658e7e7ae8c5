/*
 * Serializable public-field record of one applicant, holding personal and employment values, a
 * list of ApplicantFinancialInfoPO entries and one ApplicantAddressPO. Both nested types implement
 * Serializable as well, and financialInfo and residentialAddress stay null until assigned.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.List;

public class ApplicantPO implements Serializable {
    public int id;
    public String nric;
    public String dob;
    public String givenName;
    public String surname;
    public int highestEducation;
    public int salutation;
    public String phoneNum;
    public String email;
    public String signatureUrl;
    public int maritalStatus;
    public String maritalStatusOther;
    public boolean mainApplicantInd;
    public List<ApplicantFinancialInfoPO> financialInfo;
    public int employmentStatus;
    public int employmentDuration;
    public String company;
    public String designation;
    public ApplicantAddressPO residentialAddress;
}
