package federal.finahub.facepaylib.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Converts a date to the CYYDDD form: the century since 1900, the two-digit year, then the day of
 * the year. For example 2024-03-05 gives "124065".
 */
public class DateToJulianDateConverter {

  public static String toJulian(String pattern, String date) throws ParseException {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new SimpleDateFormat(pattern).parse(date));
    int year = calendar.get(Calendar.YEAR);
    return String.format("%d%02d%03d", year / 100 - 19, year % 100, calendar.get(Calendar.DAY_OF_YEAR));
  }
}
