package sg.eldaza.mobile.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers around SimpleDateFormat and Calendar. Each call builds its own formatter or
 * calendar, so no instance is shared between calls.
 */
public class DateUtil {

	public static final String DATE_DDMMMYYYY_HHMM_FORMAT = "dd MMM yyyy HH:mm";
	public static final String DATE_DDMMMMYYYY_FORMAT = "dd-MMMM-yyyy";
	public static final String DATE_DDMMMYYYY_FORMAT = "dd MMM yyyy";
	public static final String DATE_YYYYMMDD_FORMAT = "yyyy-MM-dd";
	public static final String DATE_DDMMYYYY_FORMAT = "dd-MM-yyyy";
	public static final String DATE_DDMMYY_HHMMSS_FORMAT = "dd-MM-yy HH:mm:ss";
	public static final String DATE_YYYYMMDDHHMMSS_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_DDMMM_FORMAT  = "dd-MMM";
	public static final String DATE_DDMMMEEE_FORMAT  = "dd MMM (EEE)";
	public static final String DATE_HHMM_FORMAT  = "HH:mm";
	public static final String DATE_MMMDD_FORMAT  = "MMM-dd";
	public static final String DATE_DDMMMYY_HHMM_FORMAT = "dd MMM yy HH:mm";
	
	/**
	 * Keys are Calendar month constants, which run from 0 to 11, not from 1 to 12.
	 */
	private static Map<Integer, String> MONTH_LONG_LABEL_MAP = new HashMap<Integer, String>();
	static {
		MONTH_LONG_LABEL_MAP.put(Calendar.JANUARY, "January");
		MONTH_LONG_LABEL_MAP.put(Calendar.FEBRUARY, "February");
		MONTH_LONG_LABEL_MAP.put(Calendar.MARCH, "March");
		MONTH_LONG_LABEL_MAP.put(Calendar.APRIL, "April");
		MONTH_LONG_LABEL_MAP.put(Calendar.MAY, "May");
		MONTH_LONG_LABEL_MAP.put(Calendar.JUNE, "June");
		MONTH_LONG_LABEL_MAP.put(Calendar.JULY, "July");
		MONTH_LONG_LABEL_MAP.put(Calendar.AUGUST, "August");
		MONTH_LONG_LABEL_MAP.put(Calendar.SEPTEMBER, "September");
		MONTH_LONG_LABEL_MAP.put(Calendar.OCTOBER, "October");
		MONTH_LONG_LABEL_MAP.put(Calendar.NOVEMBER, "November");
		MONTH_LONG_LABEL_MAP.put(Calendar.DECEMBER, "December");
	}
	
	
	/**
	 * Returns null for null or for any value outside 0 to 11.
	 */
	public static String getMonthLongLabel(Integer month) {
		return MONTH_LONG_LABEL_MAP.get(month);
	}
	
	public static String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_HHMM_FORMAT);

		return formatter.format(new Date());
	}
	
	/**
	 * Parses with US month and day names. Returns null instead of throwing when the text does not
	 * match the format.
	 */
	public static Date convert(String inputDate, String inputFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(inputFormat, Locale.US);
		Date result = null;
		
		try {
			result = formatter.parse(inputDate);
		} catch(ParseException e) {
		}
		
		return result;
	}
	
	
	/**
	 * This uses the device's default locale, so month names must be in that language. Returns null
	 * when parsing fails.
	 */
	public static Date convertToFormat(String inputDate, String inputFormat) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(inputFormat);
		Date result = null;
		try 
	    {
			
	        Date d1 = dateFormat.parse(inputDate);
	        System.out.print("formateed date result " + d1);
	        result = d1;
	    } 
		catch ( ParseException ex ) 
	    {
	    }
		return result;
	}
	
	/**
	 * A null date or null format gives an empty string rather than an exception.
	 */
	public static String convert(Date input, String outputFormat) {
		if(input != null && outputFormat != null) {
			SimpleDateFormat formatter = new SimpleDateFormat(outputFormat, Locale.US);
			return formatter.format(input);
		} else {
			return "";
		}
	}
	
	/**
	 * HOUR 0 together with AM_PM AM gives midnight of today in the default time zone.
	 */
	public static Date getSysdateWithoutTime() {
		Calendar today = Calendar.getInstance();

		today.set(Calendar.HOUR, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.AM_PM, Calendar.AM);
		today.set(Calendar.MILLISECOND, 0);

		return today.getTime();
	}
	
	/**
	 * Add number of hours to the given date
	 * @param amt, number of hours that you want add
	 * @return The new date
	 */
	public static Date addHour(Date refDate, int amt)
	{
		Calendar cal = Calendar.getInstance();

		cal.setTime(refDate);

		cal.add(Calendar.HOUR, amt);
		return cal.getTime();
	}
	
	/**
	 * Add number of minute to the given date
	 * @param amt, number of minutes that you want add
	 * @return The new date
	 */
	public static Date addMinute(Date refDate, int amt)
	{
		Calendar cal = Calendar.getInstance();

		cal.setTime(refDate);

		cal.add(Calendar.MINUTE, amt);
		return cal.getTime();
	}
	
	/**
	 * Add number of months to the given date
	 * @param amt, number of months that you want add
	 * @return The new date
	 */
	public static Date addMonth(Date refDate, int amt)
	{
		Calendar cal = Calendar.getInstance();

		cal.setTime(refDate);

		cal.add(Calendar.MONTH, amt);
		return cal.getTime();
	}

	/**
	 * Add number of days to the given date
	 * @param amt, number of days that you want add
	 * @return The new date
	 */
	public static Date addDay(Date refDate, int amt)
	{
		Calendar cal = Calendar.getInstance();

		cal.setTime(refDate);

		cal.add(Calendar.DATE, amt);
		return cal.getTime();
	}
	
	/**
	 * Get which day of the week the given date is.
	 * Sunday = 1;
	 * Monday = 2;
	 * .
	 * .
	 * .
	 * Saturday = 7;
	 */
	public static int getDayOfWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DAY_OF_WEEK); 
	}

	/**
	 * Get arbitrary field from the given date.  Example:
	 * <p/>
	 * Get day of month: getDateField(date, Calendar.DAY_OF_MONTH);
	 */
	public static int getDateField(Date date, int field) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(field); 
	}
	
	/**
	 * Both arguments are truncated in place by removeTime, so the caller's calendars lose their
	 * time of day. The count grows one day per loop step and is 0 when end is on or before start.
	 */
	public static int differenceInDays(Calendar startDate, Calendar endDate) {
		
		startDate = removeTime(startDate);
		endDate  = removeTime(endDate);
		
		int daysBetween = 0;
		
		Calendar date = (Calendar) startDate.clone();
		
		while (date.before(endDate)) {
		    date.add(Calendar.DAY_OF_MONTH, 1);
		    daysBetween++;
		}
		
		return daysBetween;
	}

	public static int differenceInDaysCanBeNegative(Calendar startDate, Calendar endDate) {

		startDate = removeTime(startDate);
		endDate  = removeTime(endDate);

		// Rounding to the nearest whole day absorbs a daylight saving shift of up to an hour. For
		// example, two days is 172800000 ms, and 172800000 / 24 / 3600 / 1000 = 2.
		return (int) Math.round((endDate.getTimeInMillis() - startDate.getTimeInMillis()) / 24.0 / 3600 / 1000);
	}

	/**
	 * Changes and returns the same Calendar instance that was passed in.
	 */
	public static Calendar removeTime(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);		
		return cal;
	}	
	
	/**
	 * Warning: Month value is not 1-12
	 */
	public static Date changeDate(Date dateToChange, int field, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateToChange);
		calendar.add(field, amount);
		return calendar.getTime();
	}
	
	/**
	 * @return true if the date is today, false otherwise
	 */
	public static boolean isToday(Date date) {
		if (date == null) {
			throw new IllegalArgumentException("The date must not be null");
		}
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date);
		Calendar cal2 = Calendar.getInstance();
		// Compared in the default time zone. ERA stops the same year number in another era from
		// matching.
		return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
			cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
			cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}
	
	public static boolean isSameDay(Date date1, Date date2) {
		// Same day means the ddMMyyyy strings are equal. A null input becomes empty text instead
		// of throwing.
		return convert(date1, "ddMMyyyy").equals(convert(date2, "ddMMyyyy"));
	}

	public static Date getFirstDayOfTheMonth(Date date) {
		// Formatting to MMyyyy drops the day and the time, and parsing back fills in day 1 at
		// 00:00. For example, day 17 of month 03 becomes day 1 of month 03.
		return convert(convert(date, "MMyyyy"), "MMyyyy");
	}

	public static Date getLastDayOfTheMonth(Date date) {
		// Takes the first day of the next month and subtracts one day, so a February date gives
		// the 28th or 29th.
		return addDay(convert(convert(addMonth(date,1), "MMyyyy"), "MMyyyy"), -1);
	}
}
