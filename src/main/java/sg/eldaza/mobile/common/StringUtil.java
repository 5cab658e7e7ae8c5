/*
 * Static helpers for text: blank checks, joining lists and arrays, digit extraction and money
 * parsing, comma grouping, padding, area-unit conversion, and reflection-based lookup of values by
 * field or getter name. Many methods treat null, whitespace-only text and the literal "null" (any
 * case) alike through isNullOrEmpty, so such inputs are skipped or give an empty or default
 * result. The reflection helpers swallow every exception, returning null or whatever they found
 * before the failure.
 */
package sg.eldaza.mobile.common;

import android.util.Patterns;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtil {	    

	/**
	 * Accepts 1 to 256 local-part characters from letters, digits and + . _ % -, then @, then a
	 * label of up to 65 characters starting with a letter or digit, then one or more dot-separated
	 * labels of up to 26 characters each.
	 */
	public static final Pattern EMAIL_ADDRESS = Pattern
		      .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
	
	public static boolean isValidEmail(String checkString) {
        // Uses the Android framework pattern. checkString must not be null, since matcher throws
        // on null.
        Pattern p = Patterns.EMAIL_ADDRESS;
        return p.matcher(checkString).matches();
    }
	
	public static boolean isNullOrEmpty(String text){
		
		// Trims before comparing, so "  " and "NULL" count as empty along with "" and null.
		return (text == null) ||
			   ("".equals(text.trim())) || 
			   ("null".equalsIgnoreCase(text.trim()));
	} 
	
	public static int compareString(String s1, String s2) {
		// Blank values, as isNullOrEmpty defines them, equal each other and sort before any
		// non-blank value. Otherwise String.compareTo decides, case-sensitively, so "B" sorts
		// before "a".
		int result = 0;
		if (StringUtil.isNullOrEmpty(s1)) {
			if (StringUtil.isNullOrEmpty(s2))
				result = 0;
			else
				result = -1;
		} else if (StringUtil.isNullOrEmpty(s2))
			result = 1;
		else
			result = s1.compareTo(s2);
		return result;
	}
	
	public static String listToString(List list, String delimiter, String fieldName){
		  StringBuilder sb = new StringBuilder("");
		  String result = "";
		  if(list != null && !list.isEmpty()){
		    for(int n=0; n<list.size(); n++){
		    	Object object = list.get(n);
		    	if(object != null){
		    		String appended = null;
					if (fieldName != null) {
						try {
							// getDeclaredField sees only fields declared by the element's own
							// class, not inherited ones. On any failure appended stays null, and
							// the text "null" is appended in its place.
							Field field = object.getClass().getDeclaredField(fieldName);
							field.setAccessible(true);
							appended = field.get(object).toString();
						} catch (Exception e) {
	
						}
					} else {
						appended = object.toString();
					}
					if (n == 0)
						sb.append(appended);
					else
						sb.append(delimiter + appended);
		    	}
		    	
		    }
		    result = sb.toString();
		  }
		  return result;
	} // End of listToString method
	
	public static String listStringToString(List<String> list, String delimiter){
		  StringBuilder sb = new StringBuilder("");
		  String result = "";
		  if(list != null && !list.isEmpty()){
		    for(int n=0; n<list.size(); n++){
		    	String object = list.get(n);
		    	if(object != null){
		    		String appended = object;
					if (n == 0)
						sb.append(appended);
					else
						sb.append(delimiter + appended);
		    	}
		    	
		    }
		    result = sb.toString();
		  }
		  return result;
	} // End of listStringToString method
	
	public static String convertStringArrayToString(String[] array){
		  String result = "";
		  // Null elements become the text "null" through concatenation. The trailing comma is cut
		  // below, so {"a","b"} gives "a,b", and a null or empty array gives "".
		  for(int i = 0; array != null && i < array.length; i++){
			  result += array[i] + ",";
		  }
		  if(result.length() > 0)
			  result = result.substring(0,result.length()-1);
		  return result;
	} // End of convertStringArrayToString method
	
	public static boolean isInteger(String input) {
		boolean valid = false;
		try {
			// Accepts an optional sign and only values within int range, so "2147483648" and null
			// both give false.
			Integer.parseInt(input);
			valid = true;
		} catch (Exception e) {
		}
		return valid;
	} // End of method isInteger
	
	public static String replaceCenterDot(String value){
		String result = "";
		if(value != null){
			char[] chars = value.toCharArray();
			// U+FFFD is the Unicode replacement character; each one in the input becomes a dot.
			for (int n = 0; n < chars.length; n++)
			    if (chars[n] == '\uFFFD')
			       chars[n] = '.';
			for(char c : chars){
				result += String.valueOf(c);
			}
		}else{
			result = "";
		}
		return result;
	}
	
	public static boolean isValidPostCode(String postCode){
		System.out.println("postalcode length"+(postCode == null ? 0 : postCode.length()));
		if(isNullOrEmpty(postCode)){
			return false;
		}
		// Requires exactly six ASCII digits, so "123456" passes while "12345" and "12 3456" fail.
		return postCode.matches("[0-9]{6}");
	}
	
	public static String extractNumberFromString(String source) {
		String number = "";
		if (!isNullOrEmpty(source))
			for (int n = 0; n < source.length(); n++) {
				// Keeps only digits, dropping signs and decimal points, so "S$1,250.50" gives
				// "125050".
				String letter = source.substring(n, n + 1);
				if (letter.matches("[0-9]"))
					number += letter;
			}
		return number;
	}
	
	public static String extractDecimalNumberFromString(String source) {
		String number = "";
		if (!isNullOrEmpty(source))
			for (int n = 0; n < source.length(); n++) {
				String letter = source.substring(n, n + 1);
				// Keeps digits and the decimal point, so "$1.5M" gives "1.5".
				if (letter.matches("[0-9.]"))
					number += letter;
			}
		return number;
	} // End of extractDecimalNumberFromString method
	
	/**
	 * add comma to a simply number string, re-format as readable money figure
	 */
	public static String addCommasToNumber(String number) {
		String crunchedNumber = "";
		if (!isNullOrEmpty(number))
			for (int n = 0; n < number.length(); n++) {
				
				// Takes characters from the right and puts a comma before every third one, so
				// "1234567" becomes "1,234,567". Every character is counted, not just digits.
				String letter = number.substring(number.length() - n - 1,
						number.length() - n);
				if (n != 0 && n % 3 == 0) {
					crunchedNumber = letter + "," + crunchedNumber;
				} else {
					crunchedNumber = letter + crunchedNumber;
				}
			}
		return crunchedNumber;
	} // End of addCommasToNumber method
	
	public static String padLeft(String str, Integer length, char toPadChar) {
		if (isNullOrEmpty(str)) {
			return str;
		}
		// A null or blank str comes back unchanged. Padding is added only when str is shorter, so
		// ("42", 5, '0') gives "00042", and a longer str is never cut.
		int toPadNum = length - str.length();
		if (toPadNum > 0) {
			String toPadStr = "";
			for(int i = 0; i < toPadNum; i++) {
				toPadStr += toPadChar;
			}
			str = toPadStr + str;
		}
		return str;
	} // End of padLeft method
	
	public static String getNationalityShortForm(String nationality) {
		return isNullOrEmpty(nationality) ? "" : "L".equals(nationality) ? "SG"
				: "P".equals(nationality) ? "PR" : "F".equals(nationality) ? "FR"
						: "";
	}
	
	public static double sqftToSqm(double sqft) {
		// The two factors are rounded reciprocals. For example, 100 sqft gives 9.2903 sqm, and
		// converting back gives about 99.9999, not exactly 100.
		return sqft * 0.092903;
	} // End of sqftToSqm method
	
	public static double sqmToSqft(double sqm) {
		return sqm * 10.7639;
	} // End of sqmToSqft method
	
	public static Object getValueByAttributeName(Object object, String attributeName) {
		Object value = null;
		try {
			// Reads a field declared directly on the object's runtime class, including private
			// ones through setAccessible. Inherited fields, a null object or any other failure
			// give null.
			Field field = object.getClass().getDeclaredField(attributeName);
			field.setAccessible(true);
			value = field.get(object);
		} catch (Exception e) {
		
		}
		return value;
	} // End of getValueByAttributeName method
	
	public static Object getValueByPropertyName(Object object, String propertyName) {
		Object result = null;
		try {
			// A method counts when deleting every occurrence of the lower-cased name leaves "",
			// "is" or "get", so for "name" both getName() and name() match but setName() does not.
			// The scan goes on after a match, so the last match wins. Any exception, such as
			// invoking a method that takes arguments, ends the scan with the result found so far.
			Method methods[] = object.getClass().getDeclaredMethods();
			for (Method method : methods) {
				String methodName = method.getName().toLowerCase();
				propertyName = propertyName.toLowerCase();
				if (methodName.contains(propertyName)) {
					String prefix = methodName.replace(propertyName, "");
					if (prefix.equals("") || prefix.equals("is") || prefix.equals("get")) {
						result = method.invoke(object);
					}
				}
			}
		} catch (Exception e) {
		
		}
		return result;
	} // End of getValueByPropertyName method
	
	public static boolean isDouble(String input) {
		boolean valid = false;
		try {
			// Only NumberFormatException is caught, so input must not be null, since
			// Double.parseDouble(null) throws NullPointerException. "1e3", "NaN" and " 2 " all
			// give true.
			Double.parseDouble(input);
			valid = true;
		} catch (NumberFormatException e) {
		}
		return valid;
	} // End of isDouble method
	
	public static Object getValueByPublicPropertyName(Object object, String propertyName) {
		Object result = null;
		try {
			// Same matching as getValueByPropertyName, but over public methods including inherited
			// ones, so the property name "class" reaches getClass().
			Method methods[] = object.getClass().getMethods();
			for (Method method : methods) {
				String methodName = method.getName().toLowerCase();
				propertyName = propertyName.toLowerCase();
				if (methodName.contains(propertyName)) {
					String prefix = methodName.replace(propertyName, "");
					if (prefix.equals("") || prefix.equals("is") || prefix.equals("get")) {
						result = method.invoke(object);
					}
				}
			}
		} catch (Exception e) {
		
		}
		return result;
	} // End of getValueByPublicPropertyName method
	
	public static Double parseSimpleMoneyString(String money) {
		Double d = null;
		if (!isNullOrEmpty(money)) {
			// Used only to check that the text holds at least one digit; the value itself is
			// parsed from the stripped text below.
			String number = extractNumberFromString(money);
			if (!isNullOrEmpty(number)) {
				int times = 1;
				// Suffixes are checked in the order K, M, B. Everything but digits and the decimal
				// point is stripped, so "$1.5M" gives "1.5" and 1500000.0, and "S$1,200" gives 1200.0.
				if (money.toUpperCase().contains("K"))
					times = 1000;
				else
				if (money.toUpperCase().contains("M"))
					times = 1000000;
				else
				if (money.toUpperCase().contains("B"))
					times = 1000000000;
				// Throws NumberFormatException when more than one decimal point survives the
				// stripping, as in "1.2.3M".
				String actualNumber = money.replaceAll("[^0-9.]", "");
				d = Double.parseDouble(actualNumber) * times;
			}
		}
		return d;
	} // End of parseSimpleMoneyString method
	
	public static String combineStrings(String delimiter, String ... values) {
		String result = "";
		int length = values.length;
		if (length > 0) {
			for (int index = 0 ; index < length; index++) {
				String value = values[index];
				// The delimiter goes only between kept values, so ("-", "a", null, " ", "b") gives
				// "a-b".
				if (!StringUtil.isNullOrEmpty(value))
					if (result.length() == 0)
						result += value;
					else
						result += delimiter + value;
			}
		}
		return result;
	} // End of combineStrings
	
	public static boolean parseBoolean(String value) {
		if(value != null){
			value = value.trim();
			// Compares the trimmed value. "yes" and "true" match in any case and "1" matches
			// exactly; anything else, including null, gives false.
			if("yes".equalsIgnoreCase(value) || "1".equals(value) || "true".equalsIgnoreCase(value)){
				return true;
			}
		}
		return false;
	}
	
	// get index match item in given list
	public static int findIndexFromList(List<String> list, String matchingValue) {
		int position = -1;
		if(list != null && matchingValue != null){
			for(int i = 0; i < list.size(); i++){
				String value = list.get(i);
				// Ignores case and stops at the first match. Gives -1 when nothing matches or
				// either argument is null.
				if(value != null && value.equalsIgnoreCase(matchingValue)){
					position = i;
					break;
				}
			}
		}
		return position;
	}
	
	// true when the digits in the given price form a positive number
	public static boolean whetherHasPrice(String price) {
		boolean hasPrice = false;
		if(!isNullOrEmpty(price)){
			// Decimal points are dropped, so "0.50" becomes "050" and still counts as a price.
			String priceStr = extractNumberFromString(price);
			// Parsed as a double, so a long run of digits (such as a price with its cents) cannot overflow.
			if(!isNullOrEmpty(priceStr) && Double.parseDouble(priceStr) > 0){
				hasPrice = true;
			}
		}
		return hasPrice;
	}
	
	// return first item match
	public static int getIndexFromList(List<String> list, String matchingValue) {
		int position = 0;
		if(list != null){
			for(int i = 0; i < list.size(); i++){
				String value = list.get(i);
				// Skips blank entries and ignores case. With no match, or with a null list, the
				// result is 0.
				if(!isNullOrEmpty(value) && value.equalsIgnoreCase(matchingValue)){
					position = i;
					break;
				}
			}
		}
		return position;
	}
}
