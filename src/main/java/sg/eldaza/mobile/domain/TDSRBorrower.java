/*
 * Computes loan affordability for a primary borrower together with a second borrower B2, using
 * income, age and installments inherited from Borrower. setChosenPropertyType must run first
 * because it fills maxTenure, maxBorrowAge, maxMSR and interestRate, which the payment and loan
 * methods read. getLoanPaymentWith_Borrower2 yields the monthly amount left for a new loan, and
 * the MSR, TDSR and loan methods build on it. Loan amounts come from getPVWithRate over a tenure
 * in months.
 */
package sg.eldaza.mobile.domain;

public class TDSRBorrower extends Borrower {

	int selectedPropertyType;

	public int maxTenure ; // maximum loan tenure for selected property
	public int maxBorrowAge ; // maximum age
	public int maxMSR ; // maximum monthly servicing ratio MSR
	public double  interestRate ; // interest rate of selected property

	public final static int TDSR_PrivateProperty = 0;
	public final static int TDSR_HDB = 1;
	public final static int TDSR_ExecutiveCondominium = 2;
	public final static int TDSR_CommercialProperty = 3;
	public final static int TDSR_InternationalProperty = 4;

	/**
	 * Values outside 0 to 4 match no case, so the four limits keep their previous values, which
	 * are zero on a fresh object.
	 */
	public void setChosenPropertyType(int restchosenPropertyType) {
		this.selectedPropertyType = restchosenPropertyType;
		
		switch (selectedPropertyType) {
		case TDSR_HDB: {
			maxTenure = 25;
			maxBorrowAge = 65;
			maxMSR = 30;
			interestRate = 3.5;
			break;
		}
		case TDSR_ExecutiveCondominium: {
			maxTenure = 30;
			maxBorrowAge = 65;
			maxMSR = 30;
			interestRate = 3.5;
			break;
		}
		case TDSR_CommercialProperty: {
			maxTenure = 30;
			maxBorrowAge = 70;
			maxMSR = 60;
			interestRate = 4.5;
			break;
		}
		case TDSR_PrivateProperty: {
			maxTenure = 30;
			maxBorrowAge = 65;
			maxMSR = 60;
			interestRate = 3.5;
			break;
		}
		case TDSR_InternationalProperty: {
			maxTenure = 30;
			maxBorrowAge = 75;
			maxMSR = 60;
			interestRate = 3.5;
			break;
		}

		}

	}

	public int getSelectedPropertyType()
	{
		return selectedPropertyType;
	}
	
	/**
	 * Subtracts the result of getTDSRWith_Borrower2 from a fixed 60 and floors at 0. A ratio of 45
	 * leaves 15, and 70 leaves 0.
	 */
	public double getAvailableRatioForBorrowWith_Borrower2(TDSRBorrower B2)
	{
		    double availableRate;
		    availableRate = 60 - getTDSRWith_Borrower2(B2);
		    
		    if(availableRate < 0)
		    {
		    	availableRate = 0;
		    }
		    
		    return availableRate;
	}

	/**
	 * An age of 0 is treated as absent. If only the primary age is 0, the second borrower's age is
	 * returned; otherwise the primary age is used, so two zeros give 0. With both ages set, each
	 * age is weighted by its income and divided by the combined income. If that total is 10000,
	 * age 40 on 6000 and age 50 on 4000 give 44, truncated by the cast.
	 */
	public int getIncomeWeightedAvgAge_WithBorrower2(Borrower B2) {
		int weightAge;

		if (age != 0 && B2.age != 0) {

			weightAge = (int) ((getTotalIncome() * age + B2.getTotalIncome()
					* B2.age) / (getTotalIncomeWith_Borrower2(B2)));

			if (weightAge < 0) {
				weightAge = 0;
			}
		} else if ((age == 0) && (B2.age != 0)) {
			weightAge = B2.age;
		} else {
			weightAge = age;
		}

		return weightAge;
	}

	/**
	 * Takes whichever borrower has more years left until 65, then caps the result at 30 and floors
	 * it at 0. It uses these literals rather than maxBorrowAge or maxTenure. Ages 40 and 50 give
	 * 25.
	 */
	public double getLoanTenureWith_Borrower2(Borrower B2)
	{
		int result;
		
		if(B2.age != 0)
		{
			if((65 - age) > (65 - B2.age))
			{
				result =  65 - age;				
			}
			else
			{
				result =  65 - B2.age;	
			}
		}
		else
		{
			result =  65 - age;	
		}
		
		if(result > 30)
		{
			result = 30;
		}
		
		if(result < 0)
		{
			result = 0;
		}
		
		return result;
	}

	/**
	 * Uses a fixed 3.5 percent yearly rate and 30 percent of combined income, less both
	 * installments, whatever the chosen property type. Incomes of 5000 each with 1000 in
	 * installments give a 2000 payment.
	 */
	public double getPropertyLoan_R_With_Borrower2(Borrower B2) {

		double rate;
		double pmt;
		double nper;

		double Pv;

		rate = 0.002916666666666666666666666667; // 0.035 / 12
		pmt = (getTotalIncome() + B2.getTotalIncome())*0.3 - (housingLoanInstallment + B2.housingLoanInstallment);
		nper = getLoanTenureWith_Borrower2(B2) * 12;

		Pv = getPVWithRate(rate, nper, pmt);

		if (Pv > 0) {
			pmt = Pv;
		} else {
			Pv = 0;

		}

		if (Pv < 0) {
			Pv = 0;
		}

		return Pv;
	}

	/**
	 * Let L be maxMSR times combined income over 100. If the available ratio reaches maxMSR, the
	 * result is L minus the installments. Otherwise it is 0 when the installments exceed L, or
	 * income times the available ratio over 100. For example, maxMSR 30, income 10000 and
	 * installments 1000 give 2000. The result is not clamped here and can be negative.
	 */
	public double getLoanPaymentWith_Borrower2(TDSRBorrower B2) 
	{

		double pmt = 0.00;

		if ((housingLoanInstallment +  B2.housingLoanInstallment) > 0) {

			if (getAvailableRatioForBorrowWith_Borrower2(B2) >= maxMSR) {

				pmt = (maxMSR * getTotalIncomeWith_Borrower2(B2) / 100) - (housingLoanInstallment + B2.housingLoanInstallment);

			} else {

				if ((housingLoanInstallment +  B2.housingLoanInstallment) > (maxMSR * getTotalIncomeWith_Borrower2(B2) / 100)) {

					pmt = 0;

				}

				else {

					pmt = getTotalIncomeWith_Borrower2(B2) * getAvailableRatioForBorrowWith_Borrower2(B2) / 100;
				}

			}

		} else {
			pmt = ((getAvailableRatioForBorrowWith_Borrower2(B2) >= maxMSR) ? maxMSR
					: getAvailableRatioForBorrowWith_Borrower2(B2))
					* getTotalIncomeWith_Borrower2(B2) / 100 - (housingLoanInstallment + B2.housingLoanInstallment);
		}

		return pmt;
	}

	/**
	 * Adds the new-loan payment to both borrowers' getTotalDebtService and prints both inputs to
	 * standard output.
	 */
	public double getMonthlyPmtIncludeAmtBorrowWith_Borrower2(TDSRBorrower B2)
	{
		                  double monthlyPmtAfterBorrow;	
		                  double amountToBorrow = 0.00;
		                  double monthlyDebt  = 0.00;

		                  amountToBorrow = getLoanPaymentWith_Borrower2(B2);
		                  monthlyDebt = getTotalDebtService() + B2.getTotalDebtService();

		                  System.out.println("%f -- amount to borrow" + amountToBorrow);
		                  System.out.println("%f -- monthly debt" + monthlyDebt);

		                  monthlyPmtAfterBorrow = amountToBorrow + monthlyDebt;
		                  
		                  return monthlyPmtAfterBorrow;		                  
	}
	
	/**
	 * The monthly total is computed twice, once for the log line and once for the ratio. A
	 * combined income of zero gives an infinite or NaN double rather than an exception.
	 */
	public double getTDSRAfterBorrowWith_Borrower2(TDSRBorrower B2)
	{
		                  double TDSR;
		                  System.out.println(" -- monthly payment aft borrow" + getMonthlyPmtIncludeAmtBorrowWith_Borrower2(B2));
		                  System.out.println(" -- total income" + getTotalIncomeWith_Borrower2(B2));

		                  TDSR = getMonthlyPmtIncludeAmtBorrowWith_Borrower2(B2) / getTotalIncomeWith_Borrower2(B2) * 100;
		                  
		                  return TDSR;		                  
	}
	
	/**
	 * A 2000 payment with 1000 in installments on 10000 income returns 30.
	 */
	public double getMSRAfterBorrowWith_Borrower2(TDSRBorrower B2)
	{
		  double paymentAftBorrow = getLoanPaymentWith_Borrower2(B2) + (housingLoanInstallment + B2.housingLoanInstallment);
		                  
		  return (100 * paymentAftBorrow) /getTotalIncomeWith_Borrower2(B2) ;
	}

	public double getPropertyLoanWith_Borrower2(TDSRBorrower B2)
	{
		    double rate;
		    double nper;
		    double pmt;
		    
		    double Pv ;

		    rate = interestRate / 1200;
		    pmt = getLoanPaymentWith_Borrower2(B2);
		    nper = getLoanTenureWith_Borrower2(B2) * 12;
		    
		    if(pmt <= 0)
		    {
		    	pmt = 0;
		    }
		    
		    Pv = getPVWithRate(rate,  nper,  pmt);
		    
		    if(Pv <= 0)
		    	Pv = 0;
		    
		    return Pv;		                  
	}
	
	public double getPropertyLoanWith_Borrower2withDesiredTenure(
			TDSRBorrower B2, String eRestDesiredTenure) {

		double rate;
		double nper;
		double pmt;

		double Pv;

		rate = interestRate / 1200;
		pmt = getLoanPaymentWith_Borrower2(B2);
		// Throws NumberFormatException for null or non-numeric text. This tenure bypasses the age
		// limit and the 30-year cap applied by getLoanTenureWith_Borrower2.
		nper = Integer.parseInt(eRestDesiredTenure) * 12;

		if (pmt <= 0) {
			pmt = 0;
		}

		Pv = getPVWithRate(rate, nper, pmt);

		if (Pv > 0) {
			pmt = Pv;

		} else {
			pmt = 0;
		}

		return pmt;
	}

}
