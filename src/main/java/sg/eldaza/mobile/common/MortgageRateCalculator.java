/*
 * Sums yearly mortgage rates over the years a package's lock-in covers and returns the sum and the
 * count of years in a RatePo, leaving any averaging to the caller. The yearly list is first sorted
 * in place by YearComparator. Years that are empty come first, then the other years in ascending
 * order, with year 0 last.
 */
package sg.eldaza.mobile.common;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sg.eldaza.mobile.domain.MortgageRatePo;
import sg.eldaza.mobile.domain.RatePo;
import sg.eldaza.mobile.domain.YearlyRatePO;

public class MortgageRateCalculator {
	/**
	 * Example: rateType "1" and lockInPeriod "2", with years 1, 2 and 3 at rates 1.5, 1.8 and 2.0,
	 * give totalRate 3.3 and numberOfYears 2. With lockInPeriod "0", up to the first three entries
	 * count, skipping those with an empty rate or year 0. A null list leaves the new RatePo's
	 * fields unset.
	 */
	public static RatePo calculateAverageRate(MortgageRatePo mortgageRatePo) {
		List<YearlyRatePO> rates = mortgageRatePo.yearlyRates;
		if (rates != null) {
			Collections.sort(rates, new YearComparator());
		}
		RatePo ratePo = new RatePo();
		if (rates != null) {
			double totalRate = 0;
			int numOfYears = 0;
			if ("0".equalsIgnoreCase(mortgageRatePo.lockInPeriod)) {
				for (int y = 0; y < 3; y++) {
					if (y < rates.size()) {
						YearlyRatePO yearlyRatePo = rates.get(y);
						if (!StringUtil.isNullOrEmpty(yearlyRatePo.rate) && !StringUtil.isNullOrEmpty(yearlyRatePo.rate) && !"0".equalsIgnoreCase(yearlyRatePo.year)) {
							numOfYears++;
							totalRate += Double.parseDouble(yearlyRatePo.rate);
						}
					}
				}
			} else if ("1".equalsIgnoreCase(mortgageRatePo.rateType)) {
				int lockInPeriod = Integer.parseInt(mortgageRatePo.lockInPeriod);
				for (int i = 0; i < lockInPeriod; i++) {
					if (i < rates.size()) {
						YearlyRatePO yearlyRatePo = rates.get(i);
						if (!"0".equalsIgnoreCase(yearlyRatePo.year)) {
							numOfYears++;
							totalRate += Double.parseDouble(yearlyRatePo.rate);
						}
					}
				}
			} else if ("2".equalsIgnoreCase(mortgageRatePo.rateType)) {
				// Type "2" counts every entry within the lock-in, year 0 included.
				int lockInPeriod = Integer.parseInt(mortgageRatePo.lockInPeriod);
				for (int i = 0; i < lockInPeriod; i++) {
					if (i < rates.size()) {
						YearlyRatePO yearlyRatePo = rates.get(i);
						numOfYears++;
						totalRate += Double.parseDouble(yearlyRatePo.rate);
					}
				}
			}

			ratePo.numberOfYears = numOfYears;
			ratePo.totalRate = totalRate;
		}
		return ratePo;
	}

	public static class YearComparator implements Comparator<YearlyRatePO> {
		@Override
		public int compare(YearlyRatePO rate, YearlyRatePO other) {
			int i  = -1;
			if (StringUtil.isNullOrEmpty(rate.year)) {
				if (StringUtil.isNullOrEmpty(other.year)) {
					i = 0;
				}
			} else if (StringUtil.isNullOrEmpty(other.year)) { 
				i = 1;
			} else {
					Integer yearleft = Integer.parseInt(rate.year);
					Integer yearRight = Integer.parseInt(other.year);
					// year 0 sorts after every other year
					if (yearleft == 0) {
						i = 1;
					} else {
						if (yearRight == 0) {
							i = -1;
						} else {
							i = yearleft.compareTo(yearRight);
						}
					}
			}

			return i;
		}
	}
}
