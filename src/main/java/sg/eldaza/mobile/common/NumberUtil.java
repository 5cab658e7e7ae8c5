/*
 * Converts square feet to square metres and formats price strings with thousands separators or as
 * whole thousands.
 */
package sg.eldaza.mobile.common;

import java.text.DecimalFormat;

public class NumberUtil {

	public static final double CONVERSION_SQM_SQFT = 10.7639104;

	private static String suffix[] = { "", "k", "m", "b", "t" };
	private static int MAX_LENGTH = 4;	

	public static Integer convertToSqM(final Integer sqFeet) {		
	    // Example: 1000 sq ft divided by 10.7639104 is about 92.90, which rounds to 93.
	    return (int) Math.round(sqFeet / CONVERSION_SQM_SQFT);		
	}

	public static Double convertToSqMDouble(final Integer sqFeet, int decimal) {		
	    Double value = sqFeet / CONVERSION_SQM_SQFT;
	    
	    return roundDouble(value, decimal);
    }
	
	public static final double roundDouble(double d, int places) {

	    // Example: 3.14159 at 2 places becomes round(314.159) = 314, then 3.14.
	    return Math.round(Math.pow(10, places) * d) / Math.pow(10, places);
	}
	
	public static String formatPriceComma(String price) {
		int priceInt;
		String s = "";
		try {
			// Only whole numbers within int range parse. For example, "1234567" gives
			// "$1,234,567", while "1234.5" gives "".
			priceInt = Integer.parseInt(price);

			DecimalFormat formatter = new DecimalFormat("#,##0");
			s = "$" + formatter.format(priceInt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	public static String formatPriceCommaWithCurrency(String price, String sign) {
		int priceInt;
		String s = "";
		try {
			priceInt = Integer.parseInt(price);

			DecimalFormat formatter = new DecimalFormat("#,##0");
			s = sign + formatter.format(priceInt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	public static String formatPriceCommaWithCurrencyKformat(String price, String sign) {
		String s = "";
		try {
			// Divides by 1000 and truncates toward zero, so "1999" gives sign plus "1k" and
			// "1250000" gives sign plus "1250k".
			double priceamount = Double.parseDouble(price) / 1000.00;
		    String r = Integer.toString((int)priceamount);
		    r+="k";
		    s = sign + r; 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	
	
}
