/*
 * Date and time helpers for opening hours. Hours arrive as a map from day names to text such as
 * "11:00 AM - 2:30 PM | 5:00 PM - 10:00 PM", which parseHours and parseTimeOfDay turn into
 * TimeRange lists. isOpenAt then checks a Calendar against the ranges for its weekday. Other
 * helpers format calendars for display and compare or truncate dates.
 */
package app.backend;

import app.order.OrderConfig;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TimeUtils {

  public static Calendar toCalendar(Date date, String timeZone, Boolean zeroSeconds) {
    // now() only supplies a Calendar instance. The zone is set before the time, so the fields are
    // computed in the requested zone.
    Calendar calendar = TimeUtils.now();
    calendar.setTimeZone(TimeZone.getTimeZone(timeZone));
    calendar.setTime(date);
    if (zeroSeconds) {
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
    }
    return calendar;
  }

  public static ArrayList<TimeRange> parseHours(String hoursSeparatedByPipe) throws ParseException {
    ArrayList<TimeRange> hours = new ArrayList<>();
    // "11:00 AM - 2:30 PM | 5:00 PM" yields one range, (11:00, 14:30), because a segment without a
    // dash is skipped. Parts after a second dash are ignored.
    String[] hourComponents = hoursSeparatedByPipe.trim().split("\\|");
    for (String hourRange : hourComponents) {
      hourRange = hourRange.trim();
      String[] ranges = hourRange.split("-");
      if (ranges.length > 1) {
        TimeOfDay start = parseTimeOfDay(ranges[0].trim());
        TimeOfDay end = parseTimeOfDay(ranges[1].trim());
        hours.add(new TimeRange(start, end));
      }
    }
    return hours;
  }

  public static boolean isOpenAt(Calendar calendar, HashMap<String, String> hoursMap) {
    int day = calendar.get(Calendar.DAY_OF_WEEK);
    String day_name = dayName(day);
    ArrayList<TimeRange> hours = getHoursForDay(day_name, hoursMap);
    // Null covers a missing day, a "closed" value and unparsable hours, and all three are treated
    // as closed.
    if (hours != null) {
      for (TimeRange hour : hours) {
        if (hour.contains(calendar)) {
          return true;
        }
      }
    }
    return false;
  }

  public static Calendar now() {
    return Calendar.getInstance();
  }

  /**
   * Formats Date to "Sun 06, Jan 2017 01:15 PM" format.
   */
  public static String formatDateTime(Calendar calendar) {
    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd, MMM yyyy hh:mm a", Locale.getDefault());
    // The formatter takes its calendar and zone from the argument, so the text shows that
    // calendar's zone rather than the device's.
    dateFormat.setCalendar(calendar);
    dateFormat.setTimeZone(calendar.getTimeZone());
    return dateFormat.format(calendar.getTime());
  }

  /**
   * Formats only time to "06:15 AM" format.
   */
  public static String formatTime(Calendar calendar) {
    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    timeFormat.setCalendar(calendar);
    timeFormat.setTimeZone(calendar.getTimeZone());
    return timeFormat.format(calendar.getTime());
  }

  public static TimeOfDay parseTimeOfDay(String time12) throws ParseException {
    SimpleDateFormat sdfInput = new SimpleDateFormat("hh:mm a");
    SimpleDateFormat sdfOutput = new SimpleDateFormat("HH:mm");
    // Parsing with the 12-hour pattern and reformatting in 24-hour form does the AM/PM conversion:
    // "2:30 PM" becomes "14:30", then (14, 30), and "12:05 AM" becomes (0, 5). Text that does not
    // match the pattern throws ParseException.
    Date date = sdfInput.parse(time12);
    String output = sdfOutput.format(date);
    String[] parts = output.split(":");
    int hour = Integer.parseInt(parts[0].trim());
    int min = Integer.parseInt(parts[1].trim());
    return new TimeOfDay(hour, min);
  }

  public static ArrayList<TimeRange> getHoursForDay(String day_name, HashMap<String, String> hoursMap) {
    String strHours = findHoursValue(day_name, hoursMap);
    if (strHours != null) {
      // A day marked closed, in any letter case, gives null rather than an empty list.
      if (strHours.equalsIgnoreCase("closed"))
        return null;
      else {
        try {
          return TimeUtils.parseHours(strHours);
        } catch (ParseException e) {
          e.printStackTrace();
        }
      }
    }
    return null;
  }

  public static String findHoursValue(String day_name, HashMap<String, String> hoursMap) {
    // Keys match ignoring case, so "sun" and "SUN" both match. If several such keys exist, the
    // HashMap's iteration order decides which one is used.
    for (Map.Entry<String, String> entry : hoursMap.entrySet()) {
      if (entry.getKey().equalsIgnoreCase(day_name)) {
        return entry.getValue();
      }
    }
    return null;
  }

  public static String dayName(int day) {
    switch (day) {
      case Calendar.SUNDAY:
        return "SUN";
      case Calendar.MONDAY:
        return "MON";
      case Calendar.TUESDAY:
        return "TUE";
      case Calendar.WEDNESDAY:
        return "WED";
      case Calendar.THURSDAY:
        return "THU";
      case Calendar.FRIDAY:
        return "FRI";
      case Calendar.SATURDAY:
        return "SAT";
    }
    return "INVALID";
  }

  public static Boolean isToday(Calendar instant) {
    // Compares year, month and day of month against the current time of the default order
    // location. Each calendar's fields are read in its own time zone.
    Calendar today = OrderConfig.getDefaultLocation().getNow();
    return (today.get(Calendar.MONTH) == instant.get(Calendar.MONTH) &&
        (today.get(Calendar.YEAR) == instant.get(Calendar.YEAR)) &&
        (today.get(Calendar.DAY_OF_MONTH) == instant.get(Calendar.DAY_OF_MONTH)));

  }

  public static boolean isSameDay(Calendar calendar1, Calendar calendar2) {
    return ((calendar1.get(calendar1.YEAR) == calendar2.get(calendar2.YEAR)) &&
        (calendar1.get(calendar1.DAY_OF_YEAR) == calendar2.get(calendar2.DAY_OF_YEAR)));
  }

  public static Calendar startOfDay(Calendar calendar) {
    // Mutates and returns the same object, so clone first to keep the original.
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar;
  }
}
