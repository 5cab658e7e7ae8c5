/*
 * Supplies four comparators that sort MortgageRatePo lists by average early-year rate, lock-in
 * period, rate type or bank short name, each built with a flag that picks the direction. The three
 * string-based ones share one pattern. Two non-empty values compare by string order, and the flag
 * multiplies the result by 1 or -1. An empty value goes after a non-empty one in both directions.
 * Each comparator reads only fields of the two items and its own flag, so one instance can be
 * reused across sorts.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.MortgageRatePo;
import sg.eldaza.mobile.domain.YearlyRatePO;

public class MortgageComparators {
	public static class RateComparator implements Comparator<MortgageRatePo> {
		/**
		 * True gives ascending order, because the compareTo result is multiplied by 1 rather than
		 * -1.
		 */
		private boolean isLowToHigh = false;

		public RateComparator(boolean isLowToHigh) {
			this.isLowToHigh = isLowToHigh;
		}

		/**
		 * Averages the rates of years "1", "2" and "3" on each side, skipping null or empty rate
		 * strings, then compares the two averages. Entries for other years are ignored. For
		 * example, rates 3.0, 3.5 and 4.0 average to 3.5.
		 */
		@Override
		public int compare(MortgageRatePo lhs, MortgageRatePo rhs) {
			int result = 0;
			Double totalRate1 = 0d;
			int numOfYears1 = 0;
			Double totalRate2 = 0d;
			int numOfYears2 = 0;
			if (lhs.yearlyRates != null) {
				for (YearlyRatePO yearlyRatePo : lhs.yearlyRates) {
					if (StringUtil.isNullOrEmpty(yearlyRatePo.rate)) {
						continue;
					}
					// Year labels match case-insensitively as exact strings, so " 1" or "01" are
					// not counted. A rate string that is not a number makes parseDouble throw
					// NumberFormatException.
					if ("1".equalsIgnoreCase(yearlyRatePo.year) || "2".equalsIgnoreCase(yearlyRatePo.year) || "3".equalsIgnoreCase(yearlyRatePo.year)) {
						numOfYears1++;
						totalRate1 += Double.parseDouble(yearlyRatePo.rate);
					}
				}
			}

			// With no counted year the division is 0.0 / 0, which gives NaN. Double.compareTo
			// treats NaN as larger than every number, so such an item goes last when ascending and
			// first when descending.
			Double rate1 = totalRate1 / numOfYears1;

			if (rhs.yearlyRates != null) {
				for (YearlyRatePO yearlyRatePo : rhs.yearlyRates) {
					if (StringUtil.isNullOrEmpty(yearlyRatePo.rate)) {
						continue;
					}

					if ("1".equalsIgnoreCase(yearlyRatePo.year) || "2".equalsIgnoreCase(yearlyRatePo.year) || "3".equalsIgnoreCase(yearlyRatePo.year)) {
						numOfYears2++;
						totalRate2 += Double.parseDouble(yearlyRatePo.rate);
					}
				}
			}

			Double rate2 = totalRate2 / numOfYears2;

			if (rate1 != null) {
				if (rate2 == null) {
					result = -1;
				} else {
					int compareTo = rate1.compareTo(rate2);
					// Example: averages 3.2 and 3.5 with isLowToHigh true give compareTo -1, so
					// the 3.2 item comes first; with false the sign flips.
					result = (isLowToHigh ? 1 : -1) * compareTo;
				}
			} else {
				result = rate2 == null ? 0 : 1;
			}

			return result;
		}
	}

	public static class PeriodComparator implements Comparator<MortgageRatePo> {
		/**
		 * True keeps String.compareTo order; false reverses it.
		 */
		private boolean isAToZ;

		public PeriodComparator(boolean isAToZ) {
			this.isAToZ = isAToZ;
		}

		@Override
		public int compare(MortgageRatePo lhs, MortgageRatePo rhs) {
			// Items with a null or empty lock-in period sort after the others. Non-empty
			// periods compare as plain strings, so "10" sorts before "2".
			int result = -1;
			String lockInPeriod1 = lhs.lockInPeriod;
			String lockInPeriod2 = rhs.lockInPeriod;
			if (!StringUtil.isNullOrEmpty(lockInPeriod1) && !StringUtil.isNullOrEmpty(lockInPeriod2)) {
				int compareTo = lockInPeriod1.compareTo(lockInPeriod2);
				result = (isAToZ ? 1 : -1) * compareTo;
			} else if (StringUtil.isNullOrEmpty(lockInPeriod1)) {
				result = StringUtil.isNullOrEmpty(lockInPeriod2) ? 0 : 1;
			}

			return result;
		}
	}


	public static class RateTypeComparator implements Comparator<MortgageRatePo> {
		private boolean isAToZ;

		public RateTypeComparator(boolean isAToZ) {
			this.isAToZ = isAToZ;
		}

		@Override
		public int compare(MortgageRatePo lhs, MortgageRatePo rhs) {
			// As with the period, items with an empty rate type sort after the others. Otherwise the order
			// is case-sensitive string order.
			int result = -1;
			String rateType1 = lhs.rateType;
			String rateType2 = rhs.rateType;
			if (!StringUtil.isNullOrEmpty(rateType1) && !StringUtil.isNullOrEmpty(rateType2)) {
				int compareTo = rateType1.compareTo(rateType2);
				result = (isAToZ ? 1 : -1) * compareTo;
			} else if (StringUtil.isNullOrEmpty(rateType1)) {
				result = StringUtil.isNullOrEmpty(rateType2) ? 0 : 1;
			}

			return result;
		}
	}
	
	public static class BankRateComparator implements Comparator<MortgageRatePo> {
		private boolean isAToZ = false;

		public BankRateComparator(boolean isAtoZ) {
			this.isAToZ = isAtoZ;
		}

		@Override
		public int compare(MortgageRatePo po1, MortgageRatePo po2) {
			// Bank short names compare ignoring case. Items with a missing bankPO or an empty
			// shortName sort after the others.
			int result = -1;

			// Starts empty so a missing bankPO counts as an empty name and falls into the
			// sort-last branch.
			String bankName1 = "";
			String bankName2 = "";
			
			if (po1.bankPO != null) {
				bankName1 = po1.bankPO.shortName;
			}
			
			if (po2.bankPO != null) {
				bankName2 = po2.bankPO.shortName;
			}

			if (!StringUtil.isNullOrEmpty(bankName1) && !StringUtil.isNullOrEmpty(bankName2)) {
				int compareTo = bankName1.compareToIgnoreCase(bankName2);
				// compareToIgnoreCase treats "abc" and "ABC" as equal, returning 0.
				result = (isAToZ ? 1 : -1) * compareTo;
			} else if (StringUtil.isNullOrEmpty(bankName1)) {
				result = StringUtil.isNullOrEmpty(bankName2) ? 0 : 1;
			}
			
			return result;
		}
	}
}
