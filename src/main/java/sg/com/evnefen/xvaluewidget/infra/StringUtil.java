/*
 * String helpers for emptiness checks and dollar price formatting.
 */
package sg.com.evnefen.xvaluewidget.infra;

import java.text.DecimalFormat;

public class StringUtil {

    /**
     * A real null, whitespace-only text and the word null in any case all count as empty.
     */
    public static boolean isNullOrEmpty(String text) {
        return text == null || "".equals(text.trim()) || "null".equalsIgnoreCase(text.trim());
    }

    /**
     * 1234567 becomes $1,234,567; null, decimals or values beyond int range fail parsing and
     * return an empty string.
     */
    public static String formatPriceComma(String price) {
        String result = "";
        try {
            int priceInt = Integer.parseInt(price);
            DecimalFormat  myFormatter = new  DecimalFormat ("#,##0");
            result = "$" + myFormatter.format(priceInt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
