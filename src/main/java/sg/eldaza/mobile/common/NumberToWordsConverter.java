/*
 * Splits the number into three-digit groups from the lowest up, spells each group with
 * belowThousand and puts its scale word after it; a negative number is spelled as its positive
 * value with "Minus" in front.
 */
package sg.eldaza.mobile.common;

/**
 * Writes a whole number in English words, e.g. 1250000 gives "One Million Two Hundred Fifty
 * Thousand".
 */
public class NumberToWordsConverter {

	private static final String[] UNITS = { "", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten",
			"Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen" };
	private static final String[] TENS = { "", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety" };
	private static final String[] SCALES = { "", " Thousand", " Million", " Billion", " Trillion", " Quadrillion", " Quintillion" };

	public static String convert(long number) {
		if (number == 0) {
			return "Zero";
		}
		if (number < 0) {
			return "Minus " + convert(-number);
		}
		String words = "";
		// Each pass takes the next three digits and shifts scale up, prepending to what is built
		// so far: 1250000 gives group 0 (skipped), then 250 as "Two Hundred Fifty Thousand", then
		// 1 as "One Million" in front.
		for (int scale = 0; number > 0; scale++, number /= 1000) {
			int group = (int) (number % 1000);
			if (group > 0) {
				words = belowThousand(group) + SCALES[scale] + (words.isEmpty() ? "" : " " + words);
			}
		}
		return words;
	}

	private static String belowThousand(int n) {
		String words = n >= 100 ? UNITS[n / 100] + " Hundred" : "";
		n %= 100;
		// Numbers below 20 come straight from UNITS because the teens are irregular; 45 gives
		// "Forty" plus " Five".
		String rest = n < 20 ? UNITS[n] : TENS[n / 10] + (n % 10 > 0 ? " " + UNITS[n % 10] : "");
		// A space goes in only when both halves exist, so 300 gives "Three Hundred" and 7 gives
		// "Seven".
		return words.isEmpty() || rest.isEmpty() ? words + rest : words + " " + rest;
	}
}
