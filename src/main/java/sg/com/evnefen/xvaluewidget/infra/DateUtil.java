/*
 * Date helpers over SimpleDateFormat and Calendar for parsing, formatting, shifting by months and
 * comparing month and year.
 */
package sg.com.evnefen.xvaluewidget.infra;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    public static final String DATE_YYYYMMDD_FORMAT ="yyyy-MM-dd";
    public static final String DATE_MMMYYYY_FORMAT = "MMM yyyy";

    /**
     * A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe;
     * unparseable input returns null, so callers must check.
     */
    public static Date convert(String inputDate, String inputFormat){
        SimpleDateFormat formatter = new SimpleDateFormat(inputFormat);
        Date result = null;
        try {
            result = formatter.parse(inputDate);
        } catch (ParseException e) {
            // unparseable input yields null
        }
        return result;
    }

    public static String convert(Date input, String outputFormat){
        SimpleDateFormat formatter = new SimpleDateFormat(outputFormat);
        return formatter.format(input);
    }

    /**
     * Calendar clamps the day when the target month is shorter, so the 31st plus one month in a
     * 30-day month lands on the 30th; a negative amt moves back.
     */
    public static Date addMonth(Date refDate, int amt) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(refDate);
        cal.add(Calendar.MONTH, amt);
        return cal.getTime();
    }

    /**
     * Compares the MMM yyyy text of both dates, so day and time are ignored; if either date is
     * null, the result is false.
     */
    public static boolean isSameMonthYear(Date date1, Date date2) {
        return date1 != null && date2 != null && convert(date1,DATE_MMMYYYY_FORMAT).equals(convert(date2,DATE_MMMYYYY_FORMAT));
    }
}
