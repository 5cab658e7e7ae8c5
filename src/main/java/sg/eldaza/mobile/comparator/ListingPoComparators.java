/*
 * Comparators for ListingPO that order by date or by asking price. Each puts entries whose value
 * cannot be read after all others, in either direction. Both start from result -1, which is the
 * value left when only the second value is missing, and prices go through the shared extractPrice
 * helper.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;
import java.util.Date;

import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.ListingPO;

public class ListingPoComparators {

	/**
	 * Returns null for empty text, for text without two digits or commas in a row, or for a parse
	 * of zero. So "$5" or "TBC" give null, while "$1,200" goes on to the parser.
	 */
	private static Double extractPrice(String price) {
		Double priceValue;
		if (StringUtil.isNullOrEmpty(price) || !price.matches(".*[0-9,]{2,}.*")) {
			priceValue = null;
		} else {
			priceValue = StringUtil.parseSimpleMoneyString(price);
			if (priceValue != null && priceValue == 0) {
				priceValue = null;
			}
		}
		return priceValue;
	}

	public static class DateComparator implements Comparator<ListingPO> {

		private boolean isOldToNew;
		private boolean isDatePosted;

		public DateComparator(boolean isOldToNew, boolean isDatePosted) {
			this.isOldToNew = isOldToNew;
			this.isDatePosted = isDatePosted;
		}

		@Override
		public int compare(ListingPO po1, ListingPO po2) {
			int result = -1;
			String date1 = isDatePosted ? po1.getActualDatePosted() : po1.getDateCreate();
			String date2 = isDatePosted ? po2.getActualDatePosted() : po2.getDateCreate();
			if (!StringUtil.isNullOrEmpty(date1)) {
				// A missing time is taken as midnight so both strings fit the dd-MMM-yyyy HH:mm:ss
				// pattern. The time comes from getTimePosted whichever date field is used.
				date1 = StringUtil.isNullOrEmpty(po1.getTimePosted()) ? date1 + " 00:00:00" : date1 + " " + po1.getTimePosted();
			}
			if (!StringUtil.isNullOrEmpty(date2)) {
				date2 = StringUtil.isNullOrEmpty(po2.getTimePosted()) ? date2 + " 00:00:00" : date2 + " " + po2.getTimePosted();
			}
			Date dateValue1 = StringUtil.isNullOrEmpty(date1) ? null : DateUtil.convert(date1, "dd-MMM-yyyy HH:mm:ss");
			Date dateValue2 = StringUtil.isNullOrEmpty(date2) ? null : DateUtil.convert(date2, "dd-MMM-yyyy HH:mm:ss");
			if (dateValue1 != null) {
				if (dateValue2 != null) {
					// When isOldToNew is false the result is negated, so newer dates come first.
					result = dateValue1.compareTo(dateValue2) * (isOldToNew ? 1 : -1);
				}
			} else {
				result = dateValue2 == null ? 0 : 1;
			}
			return result;
		}
	}

	public static class PriceComparator implements Comparator<ListingPO> {

		private boolean isLowToHigh;

		public PriceComparator(boolean isLowToHigh) {
			this.isLowToHigh = isLowToHigh;
		}

		@Override
		public int compare(ListingPO po1, ListingPO po2) {
			int result = -1;
			String price1 = po1.getAskingPrice();
			String price2 = po2.getAskingPrice();
			Double priceValue1 = extractPrice(price1);
			Double priceValue2 = extractPrice(price2);
			if (priceValue1 != null) {
				if (priceValue2 != null) {
					// When isLowToHigh is false the result is negated, so higher prices come
					// first.
					result = priceValue1.compareTo(priceValue2) * (isLowToHigh ? 1 : -1);
				}
			} else {
				result = priceValue2 == null ? 0 : 1;
			}
			return result;
		}
	}
}
