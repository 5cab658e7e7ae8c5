/*
 * Carries indicative loan figures as text: the maximum and chosen loan amount, tenure, monthly
 * instalment, and servicing ratio utilisation rates with their maximums.
 */
package sg.eldaza.mobile.domain;

public class IndicativeIpaPO {

    public String maximumLoanAmount; 
    public String monthlyInstallment;
    public String mortgageServicingRatioUtilisationRate;
    public String mortgageServicingRatioUtilisationRateMax;
    public String totalDebtServicingRatioUtilisationRate;
    public String totalDebtServicingRatioUtilisationRateMax;
    public String loanAmount;
    public String tenure;
}
