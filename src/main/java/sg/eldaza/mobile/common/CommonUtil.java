/*
 * Static helpers that classify numeric property sub-type codes into groups, map codes and labels
 * to short labels or code strings, and turn typed price, per-square-foot and size text into plain
 * numbers. The integer constants are the shared vocabulary: the group checks, the short-label map
 * and the label-to-code converter all compare against the same values, so changing one value means
 * changing every place that uses it. The two lookup maps are filled by static blocks when the
 * class loads, and no method writes to them afterwards. The remaining helpers format numbers with
 * DecimalFormat, parse dates with SimpleDateFormat, and scale density-independent units to pixels
 * using the device display metrics.
 */
package sg.eldaza.mobile.common;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import sg.eldaza.mobile.activity.R;

@SuppressWarnings("deprecation")
public class CommonUtil {

    /**
     * Numeric sub-type codes. 1 to 20 are single sub-types, and 9 is not defined. 81, 82, 85 and
     * 86 are group codes that containsHDB, isCommercial, isLanded and isCondoAndApartment accept
     * alongside their members.
     */
    public static final int CD_RESEARCH_SUBTYPE_HDB3ROOM = 1;
    public static final int CD_RESEARCH_SUBTYPE_HDB4ROOM = 2;
    public static final int CD_RESEARCH_SUBTYPE_HDB5ROOM = 3;
    public static final int CD_RESEARCH_SUBTYPE_HDBEXE = 4;
    public static final int CD_RESEARCH_SUBTYPE_TERRACE = 5;
    public static final int CD_RESEARCH_SUBTYPE_CONDO = 6;
    public static final int CD_RESEARCH_SUBTYPE_APT = 7;
    public static final int CD_RESEARCH_SUBTYPE_SEMIDETACHED = 8;
    public static final int CD_RESEARCH_SUBTYPE_DETACHED = 10;
    public static final int CD_RESEARCH_SUBTYPE_OFFICE = 11;
    public static final int CD_RESEARCH_SUBTYPE_RETAIL = 12;
    public static final int CD_RESEARCH_SUBTYPE_SHOPHOUSE = 13;
    public static final int CD_RESEARCH_SUBTYPE_WAREHOUSE = 14;
    public static final int CD_RESEARCH_SUBTYPE_FACTORY = 15;
    public static final int CD_RESEARCH_SUBTYPE_HDB1ROOM = 16;
    public static final int CD_RESEARCH_SUBTYPE_HDB2ROOM = 17;
    public static final int CD_RESEARCH_SUBTYPE_HDBHUDC = 18;
    public static final int CD_RESEARCH_SUBTYPE_HDBJUMBO = 19;
    public static final int CD_RESEARCH_SUBTYPE_HDB_SHOPHOUSE = 20;
    public static final int CD_RESEARCH_SUBTYPE_LANDED = 85;
    public static final int CD_RESEARCH_SUBTYPE_HDB = 81;
    public static final int CD_RESEARCH_SUBTYPE_COMMERCIAL = 82;
    public static final int CD_RESEARCH_SUBTYPE_CONDO_APT = 86;

    /**
     * Short display labels, reached through TYPE_SHORT_LABEL by getHousingTypeLabelShort. Nothing
     * in this class compares against them, so editing one changes only what is shown.
     */
    public static final String PROPERTY_SHORT_LABEL_CONDOMINIUM = "Condo";
    public static final String PROPERTY_SHORT_LABEL_APARTMENT = "Apt";
    public static final String PROPERTY_SHORT_LABEL_HDB_1_ROOM = "HDB 1 Rm";
    public static final String PROPERTY_SHORT_LABEL_HDB_2_ROOM = "HDB 2 Rm";
    public static final String PROPERTY_SHORT_LABEL_HDB_3_ROOM = "HDB 3 Rm";
    public static final String PROPERTY_SHORT_LABEL_HDB_4_ROOM = "HDB 4 Rm";
    public static final String PROPERTY_SHORT_LABEL_HDB_5_ROOM = "HDB 5 Rm";
    public static final String PROPERTY_SHORT_LABEL_HDB_EXECUTIVE = "HDB Exec";
    public static final String PROPERTY_SHORT_LABEL_HDB_HUDC = "HUDC";
    public static final String PROPERTY_SHORT_LABEL_HDB_SHOP_HOUSE = "HDB Shop Hse";
    public static final String PROPERTY_SHORT_LABEL_HDB_JUMBO = "HDB JB";

    public static final String PROPERTY_SHORT_LABEL_TERRACE = "Ter";
    public static final String PROPERTY_SHORT_LABEL_SEMI_DETACHED = "Semi-D";
    public static final String PROPERTY_SHORT_LABEL_DETACHED = "Det";

    public static final String PROPERTY_SHORT_LABEL_COMMERCIAL_OFFICE = "Ofc";
    public static final String PROPERTY_SHORT_LABEL_COMMERCIAL_RETAIL = "Retail";
    public static final String PROPERTY_SHORT_LABEL_COMMERCIAL_SHOP_HOUSE = "Shop Hse";
    public static final String PROPERTY_SHORT_LABEL_INDUSTRIAL_WAREHOUSE = "Warehouse";
    public static final String PROPERTY_SHORT_LABEL_INDUSTRIAL_FACTORY = "Factory";


    /**
     * Pattern suited to convertStringToDate: two-digit day, abbreviated month name and four-digit
     * year. A formatter built from it without a locale reads month names in the default locale.
     */
    public static final String DATE_DDMMMYYYY_FORMAT = "dd-MMM-yyyy";

    /**
     * Code-to-short-label lookup filled once by the static block below. Each of the 19 single
     * sub-types is a key, while the group codes 81, 82, 85 and 86 have no entry.
     */
    private static final LinkedHashMap<Integer, String> TYPE_SHORT_LABEL = new LinkedHashMap<Integer, String>();

    static {
        TYPE_SHORT_LABEL.put(CommonUtil.CD_RESEARCH_SUBTYPE_CONDO, PROPERTY_SHORT_LABEL_CONDOMINIUM);
        TYPE_SHORT_LABEL.put(CommonUtil.CD_RESEARCH_SUBTYPE_APT, PROPERTY_SHORT_LABEL_APARTMENT);
        TYPE_SHORT_LABEL.put(CommonUtil.CD_RESEARCH_SUBTYPE_TERRACE, PROPERTY_SHORT_LABEL_TERRACE);
        TYPE_SHORT_LABEL.put(CommonUtil.CD_RESEARCH_SUBTYPE_SEMIDETACHED, PROPERTY_SHORT_LABEL_SEMI_DETACHED);
        TYPE_SHORT_LABEL.put(CommonUtil.CD_RESEARCH_SUBTYPE_DETACHED, PROPERTY_SHORT_LABEL_DETACHED);


        TYPE_SHORT_LABEL.put(CommonUtil.CD_RESEARCH_SUBTYPE_HDB1ROOM, PROPERTY_SHORT_LABEL_HDB_1_ROOM);
        TYPE_SHORT_LABEL.put(CommonUtil.CD_RESEARCH_SUBTYPE_HDB2ROOM, PROPERTY_SHORT_LABEL_HDB_2_ROOM);
        TYPE_SHORT_LABEL.put(CommonUtil.CD_RESEARCH_SUBTYPE_HDB3ROOM, PROPERTY_SHORT_LABEL_HDB_3_ROOM);
        TYPE_SHORT_LABEL.put(CommonUtil.CD_RESEARCH_SUBTYPE_HDB4ROOM, PROPERTY_SHORT_LABEL_HDB_4_ROOM);
        TYPE_SHORT_LABEL.put(CommonUtil.CD_RESEARCH_SUBTYPE_HDB5ROOM, PROPERTY_SHORT_LABEL_HDB_5_ROOM);
        TYPE_SHORT_LABEL.put(CommonUtil.CD_RESEARCH_SUBTYPE_HDBEXE, PROPERTY_SHORT_LABEL_HDB_EXECUTIVE);
        TYPE_SHORT_LABEL.put(CommonUtil.CD_RESEARCH_SUBTYPE_HDBHUDC, PROPERTY_SHORT_LABEL_HDB_HUDC);
        TYPE_SHORT_LABEL.put(CommonUtil.CD_RESEARCH_SUBTYPE_HDBJUMBO, PROPERTY_SHORT_LABEL_HDB_JUMBO);

        TYPE_SHORT_LABEL.put(CommonUtil.CD_RESEARCH_SUBTYPE_OFFICE, PROPERTY_SHORT_LABEL_COMMERCIAL_OFFICE);
        TYPE_SHORT_LABEL.put(CommonUtil.CD_RESEARCH_SUBTYPE_RETAIL, PROPERTY_SHORT_LABEL_COMMERCIAL_RETAIL);
        TYPE_SHORT_LABEL.put(CommonUtil.CD_RESEARCH_SUBTYPE_SHOPHOUSE, PROPERTY_SHORT_LABEL_COMMERCIAL_SHOP_HOUSE);

        TYPE_SHORT_LABEL.put(CommonUtil.CD_RESEARCH_SUBTYPE_FACTORY, PROPERTY_SHORT_LABEL_INDUSTRIAL_FACTORY);
        TYPE_SHORT_LABEL.put(CommonUtil.CD_RESEARCH_SUBTYPE_WAREHOUSE, PROPERTY_SHORT_LABEL_INDUSTRIAL_WAREHOUSE);

        TYPE_SHORT_LABEL.put(CommonUtil.CD_RESEARCH_SUBTYPE_HDB_SHOPHOUSE, PROPERTY_SHORT_LABEL_HDB_SHOP_HOUSE);
    }

    /**
     * Word-to-abbreviation table keyed by whole capitalised words, for example "Bukit" to "Bt".
     * HashMap matches keys with String.equals, so lookups are case-sensitive and "bukit" has no
     * entry.
     */
    private static HashMap<String, String> converter = new HashMap<String, String>();

    static {
        converter.put("Drive", "Dr");
        converter.put("Road", "Rd");
        converter.put("Close", "Cl");
        converter.put("Avenue", "Ave");
        converter.put("Crescent", "Cres");
        converter.put("Street", "St");
        converter.put("Central", "Ctrl");
        converter.put("North", "Nth");
        converter.put("South", "Sth");
        converter.put("Place", "Pl");
        converter.put("Commonwealth", "C'wealth");
        converter.put("Square", "Sq");
        converter.put("House", "Hse");
        converter.put("Drive", "Dr");
        converter.put("Heights", "Hts");
        converter.put("Jalan", "Jln");
        converter.put("Second", "2Nd");
        converter.put("Block", "Blk");
        converter.put("Terrace", "Ter");
        converter.put("Park", "Pk");
        converter.put("Gardens", "Gdns");
        converter.put("Industrial", "Ind");
        converter.put("Estate", "Est");
        converter.put("Bukit", "Bt");
        converter.put("Mamor", "Ma'mor");
        converter.put("Kampong", "Kg");
        converter.put("Kings", "King's");
        converter.put("Georges", "George's");
        converter.put("Lorong", "Lor");
        converter.put("Market", "Mkt");
        converter.put("Upper", "Upp");
        converter.put("Park", "Pk");
        converter.put("Queens", "Queen's");
        converter.put("Tanjong", "Tg");
        converter.put("Centre", "Ctr");
        converter.put("Secondary", "Sec");
        converter.put("Primary", "Pri");
        converter.put("School", "Sch");

    }

    /**
     * keySet returns a live view of converter, not a copy, so it always reflects the map's current
     * contents.
     */
    private static Set<String> keys = converter.keySet();

    /**
     * True only for codes 1 to 4, which is the range below CD_RESEARCH_SUBTYPE_TERRACE. The lower
     * bound excludes zero and negatives, and any code of 5 or more returns false.
     */
    public static boolean isHDB(int CD_RESEARCH_SUBTYPE) {
        if ((CD_RESEARCH_SUBTYPE < CD_RESEARCH_SUBTYPE_TERRACE) && (CD_RESEARCH_SUBTYPE > 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matches terrace (5), semi-detached (8), detached (10) and the group code 85. Everything
     * else, including 0, returns false.
     */
    public static boolean isLanded(int CD_RESEARCH_SUBTYPE) {
        if ((CD_RESEARCH_SUBTYPE == CD_RESEARCH_SUBTYPE_TERRACE) ||
                (CD_RESEARCH_SUBTYPE == CD_RESEARCH_SUBTYPE_DETACHED) ||
                (CD_RESEARCH_SUBTYPE == CD_RESEARCH_SUBTYPE_SEMIDETACHED) ||
                (CD_RESEARCH_SUBTYPE == CD_RESEARCH_SUBTYPE_LANDED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares against the full names while ignoring case, so "terrace" and "DETACHED" match but
     * "Terrace House" and "Semi-D" do not. The argument is dereferenced for toLowerCase, so null
     * throws NullPointerException.
     */
    public static boolean isLandedString(String CD_RESEARCH_SUBTYPE) {
        if ("Terrace".toLowerCase().equalsIgnoreCase(CD_RESEARCH_SUBTYPE.toLowerCase()) ||
                "Semi-Detached".toLowerCase().equalsIgnoreCase(CD_RESEARCH_SUBTYPE.toLowerCase()) ||
                "Detached".toLowerCase().equalsIgnoreCase(CD_RESEARCH_SUBTYPE.toLowerCase())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Covers office, retail, both shophouse kinds, warehouse, factory, group code 82 and the
     * literal 21, which has no named constant here. Code 20 therefore counts as commercial.
     */
    public static boolean isCommercial(int CD_RESEARCH_SUBTYPE) {
        if ((CD_RESEARCH_SUBTYPE == CD_RESEARCH_SUBTYPE_OFFICE) ||
                (CD_RESEARCH_SUBTYPE == CD_RESEARCH_SUBTYPE_RETAIL) ||
                (CD_RESEARCH_SUBTYPE == CD_RESEARCH_SUBTYPE_SHOPHOUSE) ||
                (CD_RESEARCH_SUBTYPE == CD_RESEARCH_SUBTYPE_HDB_SHOPHOUSE) ||
                (CD_RESEARCH_SUBTYPE == CD_RESEARCH_SUBTYPE_WAREHOUSE) ||
                (CD_RESEARCH_SUBTYPE == CD_RESEARCH_SUBTYPE_FACTORY) ||
                (CD_RESEARCH_SUBTYPE == CD_RESEARCH_SUBTYPE_COMMERCIAL) ||
                (CD_RESEARCH_SUBTYPE == 21)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for condo (6), apartment (7) and their group code 86.
     */
    public static boolean isCondoAndApartment(int CD_RESEARCH_SUBTYPE) {
        if ((CD_RESEARCH_SUBTYPE == CD_RESEARCH_SUBTYPE_APT) || (CD_RESEARCH_SUBTYPE == CD_RESEARCH_SUBTYPE_CONDO) || (CD_RESEARCH_SUBTYPE == CD_RESEARCH_SUBTYPE_CONDO_APT)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Boxes the code and looks it up in TYPE_SHORT_LABEL. Unmapped codes such as 0 or 81 give null
     * rather than an empty string, so callers that display the result must handle null.
     */
    public static String getHousingTypeLabelShort(int subType) {

        return TYPE_SHORT_LABEL.get(subType);

    }

    /**
     * Takes a comma-separated code list such as "3,16" and returns on the first matching item, so
     * later items are never parsed. For example, "3,x" returns true without reaching the bad item,
     * while "x,3" throws.
     */
    public static boolean containsHDB(String cdResearhSubTypes) {
        String[] types = cdResearhSubTypes.split(",");
        for (int i = 0; i < types.length; i++) {
            Integer value = Integer.parseInt(types[i]);
            // True when any listed code is 4 or below (zero and negatives included) or equals 16, 17,
            // 18, 19 or 81. Every item must be a plain integer, and an empty or non-numeric item
            // throws NumberFormatException.
            if (value <= CD_RESEARCH_SUBTYPE_HDBEXE || value == CD_RESEARCH_SUBTYPE_HDB1ROOM || value == CD_RESEARCH_SUBTYPE_HDB2ROOM || value == CD_RESEARCH_SUBTYPE_HDBHUDC || value == CD_RESEARCH_SUBTYPE_HDBJUMBO || value == CD_RESEARCH_SUBTYPE_HDB) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same list format and early return as containsHDB, matching codes 6, 7 and 86. Items
     * are not trimmed, so "5, 6" throws NumberFormatException on " 6".
     */
    public static boolean containsApartmentsAndCondo(String cdResearchSubTypes) {
        String[] types = cdResearchSubTypes.split(",");

        for (int i = 0; i < types.length; i++) {
            Integer value = Integer.parseInt(types[i]);
            if (value == CD_RESEARCH_SUBTYPE_CONDO || value == CD_RESEARCH_SUBTYPE_APT || value == CD_RESEARCH_SUBTYPE_CONDO_APT) {
                return true;
            }
        }
        return false;

    }

    /**
     * Rounds to a whole number with DecimalFormat's default HALF_EVEN mode and adds grouping
     * commas: 1234.5 gives "$1,234" and 1235.5 gives "$1,236". The dollar sign is prepended to
     * already-formatted text, so a negative value comes out as "$-1,234".
     */
    public static String formatToCurrency(double psf) {
        DecimalFormat formatter = new DecimalFormat("#,##0");
        return "$" + formatter.format(psf);
    }

    /**
     * Reports whether Double.parseDouble accepts the text, and a null input is caught and gives
     * false. The parser also accepts padded text like " 1.5 " and forms such as "1e3", "NaN" and
     * "Infinity", so true does not guarantee plain digits.
     */
    public static boolean isDouble(String input) {
        boolean valid = false;

        try {
            Double.parseDouble(input);
            valid = true;

        } catch (NumberFormatException e) {

        } catch (NullPointerException e) {

        }
        return valid;

    }

    /**
     * Normalises price text such as "$2.5M" or "1,250k". It strips every '$' and comma, and a
     * trailing K/k or M/m sets a multiplier. Trace: "$2.5M" becomes "2.5", then 2500000.0, then
     * "2500000". Null or empty input returns null.
     */
    public static String convertPriceStringToIntegerString(String priceString) {
        boolean thousandsIndicator = false, millionIndicator = false;
        String result = null;
        Double resultValue = null;
        if (StringUtil.isNullOrEmpty(priceString)) {
            return null;
        }

        priceString = priceString.replaceAll("\\$", "").replaceAll(",", "");
        // replace removes every K/k in the text, not just the trailing one. Because the K check
        // runs first, "3MK" loses its K, then its M, and sets both flags; the million branch wins
        // and gives 3000000.
        if (priceString.endsWith("K") || priceString.endsWith("k")) {
            priceString = priceString.replace("K", "").replace("k", "");
            thousandsIndicator = true;
        }
        if (priceString.endsWith("M") || priceString.endsWith("m")) {
            priceString = priceString.replace("M", "").replace("m", "");
            millionIndicator = true;
        }
        try {
            resultValue = Double.parseDouble(priceString);
            if (millionIndicator) {
                resultValue *= 1000000;
            } else if (thousandsIndicator) {
                resultValue *= 1000;
            }
            if (resultValue == null) {
                result = null;
            } else {
                // intValue truncates toward zero and clamps to the int range. "2.99" gives "2",
                // and "3000M" (3.0E9) gives "2147483647".
                result = resultValue.intValue() + "";
            }
        } catch (Exception e) {
            // not a number: hand back the cleaned-up text
            result = priceString;
        }

        return result;
    }

    /**
     * Applies the same normalisation as convertPriceStringToIntegerString but returns an Integer
     * and has no catch, so unparseable text throws NumberFormatException to the caller. "CALL" in
     * any letter case skips conversion and yields null, as do null and empty input.
     */
    public static Integer convertPriceStringToInteger(String priceString) {
        boolean thousandsIndicator = false, millionIndicator = false;
        Integer result = null;
        if (StringUtil.isNullOrEmpty(priceString)) {
            return null;
        }

        if (!priceString.equalsIgnoreCase("CALL")) {
            priceString = priceString.replaceAll("\\$", "").replaceAll(",", "");
            if (priceString.endsWith("K") || priceString.endsWith("k")) {
                priceString = priceString.replace("K", "").replace("k", "");
                thousandsIndicator = true;
            }
            if (priceString.endsWith("M") || priceString.endsWith("m")) {
                priceString = priceString.replace("M", "").replace("m", "");
                millionIndicator = true;
            }

            // Text left non-numeric after stripping, such as "POA", throws here.
            Double resultValue = Double.parseDouble(priceString);
            if (millionIndicator) {
                resultValue *= 1000000;
            } else if (thousandsIndicator) {
                resultValue *= 1000;
            }
            if (resultValue != null) {
                result = resultValue.intValue();
            }
        }

        return result;

    }

    /**
     * Per-square-foot variant. A trailing "PSF" or "psf" is removed and trimmed before the K/M
     * check, so "$1.2K psf" becomes "1.2K" and then 1200.0. Mixed case such as "Psf" is not
     * stripped, so the parse fails and the cleaned text is returned.
     */
    public static String convertPSFPriceStringToIntegerString(String priceString) {
        boolean thousandsIndicator = false, millionIndicator = false;
        String result = null;
        Double resultValue = null;
        if (StringUtil.isNullOrEmpty(priceString)) {
            return null;
        }

        priceString = priceString.replaceAll("\\$", "").replaceAll(",", "");
        if (priceString.endsWith("PSF") || priceString.endsWith("psf")) {
            priceString = priceString.replace("PSF", "").replace("psf", "").trim();
        }
        if (priceString.endsWith("K") || priceString.endsWith("k")) {
            priceString = priceString.replace("K", "").replace("k", "");
            thousandsIndicator = true;
        }
        if (priceString.endsWith("M") || priceString.endsWith("m")) {
            priceString = priceString.replace("M", "").replace("m", "");
            millionIndicator = true;
        }
        try {
            resultValue = Double.parseDouble(priceString);
            if (millionIndicator) {
                resultValue *= 1000000;
            } else if (thousandsIndicator) {
                resultValue *= 1000;
            }
            if (resultValue == null) {
                result = null;
            } else {
                // Double's own toString keeps a decimal part, as in "1200.0", and switches to
                // exponent form for large values, as in "1.5E7" for 15000000.0.
                result = resultValue + "";
            }
        } catch (Exception e) {
            // not a number: hand back the cleaned-up text
            result = priceString;
        }

        return result;
    }

    /**
     * Strips a trailing "SQFT" or "sqft" and truncates to a whole number, so "850.7 sqft" gives
     * "850". Unlike the price helpers it removes no commas, so "1,200 sqft" fails to parse and
     * "1,200" is returned as text.
     */
    public static String convertSizeStringToIntegerString(String sizeString) {
        String result = null;
        Double resultValue = null;
        if (StringUtil.isNullOrEmpty(sizeString)) {
            return null;
        }

        if (sizeString.endsWith("SQFT") || sizeString.endsWith("sqft")) {
            sizeString = sizeString.replace("SQFT", "").replace("sqft", "").trim();
        }
        try {
            resultValue = Double.parseDouble(sizeString);
            if (resultValue == null) {
                result = null;
            } else {
                result = resultValue.intValue() + "";
            }
        } catch (Exception e) {
            // not a number: hand back the cleaned-up text
            result = sizeString;
        }

        return result;
    }

    /**
     * Each call builds its own SimpleDateFormat, and unparseable text gives null. The formatter is
     * lenient by default, so an out-of-range day rolls into the next month instead of failing.
     * parse also reads only a leading match, so trailing characters are ignored.
     */
    public static Date convertStringToDate(String inputDate, String inputFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(inputFormat);
        Date result = null;
        try {
            result = formatter.parse(inputDate);
        } catch (ParseException e) {

        }
        return result;
    }

    /**
     * True for any non-empty text except exactly "HRA". The comparison is case-sensitive, so "hra"
     * gives true, while null or empty gives false.
     */
    public static boolean isProfessionalAndAbove(String subscriptionType) {

        if (!StringUtil.isNullOrEmpty(subscriptionType) && !subscriptionType.equals("HRA")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Always prints three decimals with HALF_EVEN rounding and no grouping: 2.5f gives "2.500" and
     * 12345f gives "12345.000".
     */
    public static String convertFloatToDecimalString(Float value) {
        DecimalFormat formatter = new DecimalFormat("0.000");
        return formatter.format(value);
    }

    /**
     * Pattern "0" prints the int with no grouping and no decimals, so 12345 gives "12345".
     */
    public static String convertIntToDecimalString(int value) {
        DecimalFormat formatter = new DecimalFormat("0");
        return formatter.format(value);
    }

    /**
     * Uses the same three-decimal, ungrouped pattern as the Float version, so 1.0 gives "1.000".
     */
    public static String convertDoubleToDecimalString(Double value) {
        DecimalFormat formatter = new DecimalFormat("0.000");
        return formatter.format(value);
    }

    /**
     * this method converts a property type label to its sub property type code
     */
    public static String getCDResearchSubPropertyTypeString(String cdResearchSubType) {

        // Exact, case-sensitive match whose results are the same numbers as the single sub-type
        // constants. Some codes accept two spellings, such as "Terrace" and "Terrace House", and
        // "HDB 1 Room" is singular while the others say "Rooms". No label yields a group code,
        // anything unmatched gives "", and a null label throws NullPointerException at the first
        // equals.
        String subPropertyType;
        if (cdResearchSubType.equals("HDB 3 Rooms")) {
            subPropertyType = "1";
        } else if (cdResearchSubType.equals("HDB 4 Rooms")) {
            subPropertyType = "2";
        } else if (cdResearchSubType.equals("HDB 5 Rooms")) {
            subPropertyType = "3";
        } else if (cdResearchSubType.equals("HDB Executive")) {
            subPropertyType = "4";
        } else if (cdResearchSubType.equals("Terrace") || cdResearchSubType.equals("Terrace House")) {
            subPropertyType = "5";
        } else if (cdResearchSubType.equals("Condominium")) {
            subPropertyType = "6";
        } else if (cdResearchSubType.equals("Apartment")) {
            subPropertyType = "7";
        } else if (cdResearchSubType.equals("Semi-Detached") || cdResearchSubType.equals("Semi-Detached House")) {
            subPropertyType = "8";
        } else if (cdResearchSubType.equals("Detached") || cdResearchSubType.equals("Detached House")) {
            subPropertyType = "10";
        } else if (cdResearchSubType.equals("Office")) {
            subPropertyType = "11";
        } else if (cdResearchSubType.equals("Shop") || cdResearchSubType.equals("Retail")) {
            subPropertyType = "12";
        } else if (cdResearchSubType.equals("Shop House")) {
            subPropertyType = "13";
        } else if (cdResearchSubType.equals("Warehouse")) {
            subPropertyType = "14";
        } else if (cdResearchSubType.equals("Factory")) {
            subPropertyType = "15";
        } else if (cdResearchSubType.equals("HDB 1 Room")) {
            subPropertyType = "16";
        } else if (cdResearchSubType.equals("HDB 2 Rooms")) {
            subPropertyType = "17";
        } else if (cdResearchSubType.equals("HDB HUDC")) {
            subPropertyType = "18";
        } else if (cdResearchSubType.equals("HDB Jumbo")) {
            subPropertyType = "19";
        } else if (cdResearchSubType.equals("HDB Shophouse")) {
            subPropertyType = "20";
        } else {
            subPropertyType = "";
        }
        return subPropertyType;
    }

    /**
     * this method is to convert dp to pixel
     */
    public static int dp2px(int dp, Context context) {
        // Adds 0.5 before the int cast to round to the nearest pixel. At density 1.5, 10 dp gives
        // 15.0 + 0.5, which casts to 15, and 3 dp gives 4.5 + 0.5 = 5. For negative dp the cast
        // truncates toward zero, so rounding differs on that side.
        float scale = context.getResources().getDisplayMetrics().density;
        int pixels = (int) (dp * scale + 0.5f);

        return pixels;
    }

    /**
     * get mortgage property type string value converted from integer value
     */
    public static String getMortgagePropertyTypeString(String integerMortgage) {
        // Calling equalsIgnoreCase on the literal means a null argument falls through to the last
        // branch and returns "".
        if ("1".equalsIgnoreCase(integerMortgage))
            return "HDB";
        else if ("2".equalsIgnoreCase(integerMortgage))
            return "Private";
        else if ("3".equalsIgnoreCase(integerMortgage))
            return "Commercial";
        else
            return "";
    }

    /**
     * get mortgage property type string from the string array resources
     */
    public static String getMortgagePropertyTypeString(Context context, String cdResearchSubType) {
        // The key and value arrays are parallel: the value is read at the index where the key was
        // found. Both resources must therefore list entries in the same order, and the value array
        // must be at least as long as the key array. Only the first matching key is used.
        String[] propertyTypeKeys = context.getResources().getStringArray(R.array.mortgagePropertyTypeKey);
        String[] propertyTypeValues = context.getResources().getStringArray(R.array.mortgagePropertyTypeValue);
        List<String> keysList = new ArrayList<String>(
                Arrays.asList(propertyTypeKeys));
        List<String> valueList = new ArrayList<String>(
                Arrays.asList(propertyTypeValues));
        int propertyTypeKeyIndex = keysList.indexOf(cdResearchSubType);

        if (propertyTypeKeyIndex >= 0) {
            return valueList.get(propertyTypeKeyIndex);
        } else return "";
    }

    /**
     * Same rounding and grouping as formatToCurrency but without the dollar sign, so 1234567.5
     * gives "1,234,568".
     */
    public static String formatWithComma(double value) {
        DecimalFormat formatter = new DecimalFormat("#,##0");
        return formatter.format(value);
    }

}
