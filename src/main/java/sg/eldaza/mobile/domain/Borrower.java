/*
 * Holds one borrower's monthly income and debt amounts and turns them into loan figures.
 * getTotalIncome and the debt sums feed the percentage ratios from getMSR and getTDSR, and
 * getRemaningHousingInstallment chains these calls together. Age and tenure helpers plus two
 * present-value formulas give a maximum loan, and the _Borrower2 methods add a second Borrower's
 * income and debt. All state sits in fields that have no range checks, and the ratio methods
 * divide by income without guarding against zero.
 */
package sg.eldaza.mobile.domain;

public class Borrower {
	private double fixedMthlySalary;
	private double mthlyBonusCommision;
	private double mthlyIncomeFrmTrades;
	private double dividends;
	private double interest;
	private double rentFrmProperty;
	private double royaltyChargeEstateTrustIncome;
	private double gainsProfitsOfIncomeNature;
	/**
	 * Public, unlike the other amounts, so it can be changed without going through its setter.
	 */
	public double housingLoanInstallment;
	private double carLoanMonthlyInstallment;
	private double personalLoanMonthlyInstallment;
	private double overdraftLoanMonthlyRepayment;
	private double creditcardLoanMonthlyRepayment;
	/**
	 * No constructor sets this field, so it stays 0 until setAge is called or it is assigned
	 * directly.
	 */
	public int age;
	
	public Borrower() {
		this.fixedMthlySalary = 0;
		this.mthlyBonusCommision = 0;
		this.mthlyIncomeFrmTrades = 0;
		this.dividends = 0;
		this.interest = 0;
		this.rentFrmProperty = 0;
		this.royaltyChargeEstateTrustIncome = 0;
		this.gainsProfitsOfIncomeNature = 0;
		this.housingLoanInstallment = 0;
		this.carLoanMonthlyInstallment = 0;
		this.personalLoanMonthlyInstallment = 0;
		this.overdraftLoanMonthlyRepayment = 0;
		this.creditcardLoanMonthlyRepayment = 0;
	}

	/**
	 * The four non-housing debts are left at 0.
	 */
	public Borrower(double fixedMthlySalary, double mthlyBonusCommision,
			double mthlyIncomeFrmTrades, double dividends,
			double interest, double rentFrmProperty,
			double royaltyChargeEstateTrustIncome,
			double gainsProfitsOfIncomeNature, double housingLoanInstallment) {
		this.fixedMthlySalary = fixedMthlySalary;
		this.mthlyBonusCommision = mthlyBonusCommision;
		this.mthlyIncomeFrmTrades = mthlyIncomeFrmTrades;
		this.dividends = dividends;
		this.interest = interest;
		this.rentFrmProperty = rentFrmProperty;
		this.royaltyChargeEstateTrustIncome = royaltyChargeEstateTrustIncome;
		this.gainsProfitsOfIncomeNature = gainsProfitsOfIncomeNature;
		this.housingLoanInstallment = housingLoanInstallment;
		
	}
	public Borrower(double fixedMthlySalary, double mthlyBonusCommision,
			double mthlyIncomeFrmTrades, double dividends,
			double interest, double rentFrmProperty,
			double royaltyChargeEstateTrustIncome,
			double gainsProfitsOfIncomeNature, double housingLoanInstallment,
			double carLoanMonthlyInstallment,
			double personalLoanMonthlyInstallment,
			double overdraftLoanMonthlyRepayment,
			double creditcardLoanMonthlyRepayment) {
		this.fixedMthlySalary = fixedMthlySalary;
		this.mthlyBonusCommision = mthlyBonusCommision;
		this.mthlyIncomeFrmTrades = mthlyIncomeFrmTrades;
		this.dividends = dividends;
		this.interest = interest;
		this.rentFrmProperty = rentFrmProperty;
		this.royaltyChargeEstateTrustIncome = royaltyChargeEstateTrustIncome;
		this.gainsProfitsOfIncomeNature = gainsProfitsOfIncomeNature;
		this.housingLoanInstallment = housingLoanInstallment;
		this.carLoanMonthlyInstallment = carLoanMonthlyInstallment;
		this.personalLoanMonthlyInstallment = personalLoanMonthlyInstallment;
		this.overdraftLoanMonthlyRepayment = overdraftLoanMonthlyRepayment;
		this.creditcardLoanMonthlyRepayment = creditcardLoanMonthlyRepayment;
	}
	public double getFixedMthlySalary() {
		return fixedMthlySalary;
	}
	public void setFixedMthlySalary(double fixedMthlySalary) {
		this.fixedMthlySalary = fixedMthlySalary;
	}
	public double getMthlyBonusCommision() {
		return mthlyBonusCommision;
	}
	public void setMthlyBonusCommision(double mthlyBonusCommision) {
		this.mthlyBonusCommision = mthlyBonusCommision;
	}
	public double getMthlyIncomeFrmTrades() {
		return mthlyIncomeFrmTrades;
	}
	public void setMthlyIncomeFrmTrades(double mthlyIncomeFrmTrades) {
		this.mthlyIncomeFrmTrades = mthlyIncomeFrmTrades;
	}
	public double getDividends() {
		return dividends;
	}
	public void setDividends(double dividends) {
		this.dividends = dividends;
	}
	public double getInterest() {
		return interest;
	}
	public void setInterest(double interest) {
		this.interest = interest;
	}
	public double getRentFrmProperty() {
		return rentFrmProperty;
	}
	public void setRentFrmProperty(double rentFrmProperty) {
		this.rentFrmProperty = rentFrmProperty;
	}
	public double getRoyaltyChargeEstateTrustIncome() {
		return royaltyChargeEstateTrustIncome;
	}
	public void setRoyaltyChargeEstateTrustIncome(
			double royaltyChargeEstateTrustIncome) {
		this.royaltyChargeEstateTrustIncome = royaltyChargeEstateTrustIncome;
	}
	public double getGainsProfitsOfIncomeNature() {
		return gainsProfitsOfIncomeNature;
	}
	public void setGainsProfitsOfIncomeNature(double gainsProfitsOfIncomeNature) {
		this.gainsProfitsOfIncomeNature = gainsProfitsOfIncomeNature;
	}
	
	public double getHousingLoanInstallment() {
		return housingLoanInstallment;
	}
	public void setHousingLoanInstallment(double housingLoanInstallment) {
		this.housingLoanInstallment = housingLoanInstallment;
	}
	
	
	public double getCarLoanMonthlyInstallment() {
		return carLoanMonthlyInstallment;
	}

	public void setCarLoanMonthlyInstallment(double carLoanMonthlyInstallment) {
		this.carLoanMonthlyInstallment = carLoanMonthlyInstallment;
	}

	public double getPersonalLoanMonthlyInstallment() {
		return personalLoanMonthlyInstallment;
	}

	public void setPersonalLoanMonthlyInstallment(
			double personalLoanMonthlyInstallment) {
		this.personalLoanMonthlyInstallment = personalLoanMonthlyInstallment;
	}

	public double getOverdraftLoanMonthlyRepayment() {
		return overdraftLoanMonthlyRepayment;
	}

	public void setOverdraftLoanMonthlyRepayment(
			double overdraftLoanMonthlyRepayment) {
		this.overdraftLoanMonthlyRepayment = overdraftLoanMonthlyRepayment;
	}

	public double getCreditcardLoanMonthlyRepayment() {
		return creditcardLoanMonthlyRepayment;
	}

	public void setCreditcardLoanMonthlyRepayment(
			double creditcardLoanMonthlyRepayment) {
		this.creditcardLoanMonthlyRepayment = creditcardLoanMonthlyRepayment;
	}

	
	
	
	
	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}
	
	
	/**
	 * Unlike the constructors, this also sets age back to 0.
	 */
	public void reset() {
			this.fixedMthlySalary = 0;
			this.mthlyBonusCommision = 0;
			this.mthlyIncomeFrmTrades = 0;
			this.dividends = 0;
			this.interest = 0;
			this.rentFrmProperty = 0;
			this.royaltyChargeEstateTrustIncome = 0;
			this.gainsProfitsOfIncomeNature = 0; 
			this.housingLoanInstallment = 0;
			this.carLoanMonthlyInstallment = 0;
			this.personalLoanMonthlyInstallment = 0;
			this.overdraftLoanMonthlyRepayment = 0;
			this.creditcardLoanMonthlyRepayment = 0;
			this.age =0;
		}


	/**
	 * Bonus and the five investment-type incomes count at 70%, while salary and trade income count
	 * in full. Example: salary 5000, bonus 1000, dividends 500 and trades 200 give 5000 + 700 +
	 * 350 + 200 = 6250.
	 */
	public double getTotalIncome() {
       
		double thirtyPercentOfBonusCommision = mthlyBonusCommision* 0.3;
        double NetEmpIncome = fixedMthlySalary + mthlyBonusCommision
        		                                                - thirtyPercentOfBonusCommision;
    	
        double totalAdds = dividends + interest
				                           + rentFrmProperty + royaltyChargeEstateTrustIncome
				                           + gainsProfitsOfIncomeNature;
        double totalLess = totalAdds*0.3;
        double totalIncome = mthlyIncomeFrmTrades + NetEmpIncome +totalAdds - totalLess;
      
			return totalIncome;
	

	}
	
	public double getTotalLoan(){
		return housingLoanInstallment;
	}
		
	/**
	 * Gives a percentage. With 1500 of loans and 6250 of income the result is 24. A zero income
	 * gives Infinity, or NaN when totalLoan is also 0.
	 */
	public double getMSR(double totalLoan, double totalIncome) {
		
		double MSR =( totalLoan / totalIncome)*100;
		return MSR;
	}

	public double getTotalDebtServiceNonProperty(){
		
		double totalDebtService = carLoanMonthlyInstallment +
				personalLoanMonthlyInstallment + overdraftLoanMonthlyRepayment + creditcardLoanMonthlyRepayment;
		return totalDebtService;
	
	}
			
	
			/**
			 * Adds the housing installment to the sum passed in, so passing
			 * getTotalDebtServiceNonProperty() matches the no-argument overload.
			 */
			public double getTotalDebtService(double totalDebtServiceNonProperty){

double totalDebtObligation = totalDebtServiceNonProperty +
			housingLoanInstallment ;

 


return totalDebtObligation; 
}


public double getTotalDebtService(){
	
	double totalDebt = carLoanMonthlyInstallment +
			creditcardLoanMonthlyRepayment + personalLoanMonthlyInstallment + overdraftLoanMonthlyRepayment+ housingLoanInstallment;
	
	
	
	return totalDebt;
}
	


public double getTDSR(double totalDebtService, double totalIncome) {

double TDSR = (totalDebtService / totalIncome)*100;

return TDSR;
}

/**
 * Weights age by this person's share of household income, so adding the results for each borrower
 * gives the weighted average. Example: ages 40 and 50 with incomes 6000 and 4000 out of 10000 give
 * 24 + 20 = 44.
 */
public double getIncomeWeightedAvgAge(int age, double incomeByIndividual, double incomeByHouseHold){
	double income_weightedAvgAge = age * incomeByIndividual / incomeByHouseHold;
	return income_weightedAvgAge;
}

/**
 * Sixty-five minus age, capped at 30. An age of 44 gives 21, an age of 30 gives 30, and an age
 * over 65 gives a negative value that is not floored.
 */
public double getMaxMortgageLoanTenure(double IncomeWeightedAvgAge){
	double maxMortgageLoanTenure = 65-IncomeWeightedAvgAge;
	 return Math.min(30, maxMortgageLoanTenure);
	 
}
/**
 * rate is an annual percent and maxMortgage is in years. The method returns the loan whose monthly
 * payment equals the given installment: payment × ((1+i)^n − 1) / (i(1+i)^n). Example: 3.6%, 25
 * years and 2000 a month give i = 0.003, n = 300 and about 395,000. A zero rate makes the divisor
 * zero, so the method returns 0.
 */
public double getMaxPropertyLoan(double rate,double maxMortgage,double totalmthlyLoanInstallement ){
	double max_Mortgage = maxMortgage;
	double iIntendedNewPropertyLoanMonthlyRepayment = totalmthlyLoanInstallement;
	double iloanPeriod = max_Mortgage  * 12;
	double iinterest = rate/12/100;
	double temp1 =1 + iinterest;
	double temp = Math.pow(temp1, iloanPeriod);
	double temp2 = temp - 1;
	double maxYearlyMortgage = iIntendedNewPropertyLoanMonthlyRepayment * temp2;
  
    double result = (iinterest * temp) == 0 ? 0 : (maxYearlyMortgage / (iinterest * temp));
	
	return  result;
}



 /**
  * Converts an annual percent rate to a monthly fraction, then uses the end-of-period
  * present-value formula with a negative sign for positive payments. A zero rate falls back to
  * −(pmt × nper + fv), so 100 over 12 periods gives −1200.
  */
 public double PV(double rate, double nper, double per, double fv,int pmt){
     
        double d = rate / 1200;

        double pv_value;
        if(d == 0){
            pv_value = -(pmt*nper + fv);
        }else{
        	double x =Math.pow( (1 + d), -nper);
        	double y = Math.pow( (1 + d), nper);
        	pv_value = -((fv * d - pmt + (pmt * y)) * x) / d;
        
        }
        return pv_value;
    };
    
     
    /**
     * Returns 0 when the debt ratio is over 60 or housing already takes at least 30% of income.
     * Otherwise it returns the gap up to 30%. Example: income 6250, housing 1000 and other debts
     * 500 give a ratio of 24 and 0.16, so the result is 1875 − 1000 = 875.
     */
    public double getRemaningHousingInstallment() {
    	double remainingInstallment = 0.0;
 		double totalIncome = getTotalIncome();
		double totalDebtNonProperty = getTotalDebtServiceNonProperty();
		double totalDebt = getTotalDebtService(totalDebtNonProperty);
		if(getTDSR(totalDebt,totalIncome)>60)
		{
			return 0;
		} else if((housingLoanInstallment / totalIncome) >= 0.3){
			return 0;
		}
		else{
			remainingInstallment = totalIncome*0.3 - housingLoanInstallment;			
		}
    	return remainingInstallment;
    }

	/**
	 * Adds each borrower's full debt, housing included. A null argument throws
	 * NullPointerException, as do the two methods below.
	 */
	public double getTotalDebtServiceWith_Borrower2(Borrower B2) {
		return  getTotalDebtService() + B2.getTotalDebtService();
	}
	
 	
	public double getTotalIncomeWith_Borrower2(Borrower B2) {
		return (getTotalIncome() + B2.getTotalIncome());
	}

	public double getTDSRWith_Borrower2(Borrower B2) {
		double TDSR = (getTotalDebtServiceWith_Borrower2(B2) / getTotalIncomeWith_Borrower2(B2))*100;
		// Only a negative ratio is clamped to 0. NaN fails this test and is returned as it is.
		if(TDSR<0){
			TDSR = 0;
		}
		return TDSR;
	}
	

	/**
	 * Here rate is a per-period fraction, not a percent, and the result is positive. Example:
	 * 0.01, 12 periods and 100 give about 1125.5. A zero rate gives NaN.
	 */
	public double getPVWithRate(double rate, double nper, double pmt){
		double pv = (1-(Math.pow((1+ rate),(-nper))))* pmt / rate;
		return pv;
	}
	
	
	
	
}
