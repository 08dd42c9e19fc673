/*
 * Describes a window between two times of day and tests whether a given instant falls inside it on
 * that instant's own date.
 */
package app.backend;

import java.util.Calendar;

public class TimeRange {
  public TimeOfDay start;
  public TimeOfDay end;

  public TimeRange(TimeOfDay start, TimeOfDay end) {
    this.start = start;
    this.end = end;
  }

  public boolean contains(Calendar calendar) {
    // Cloning leaves the argument unchanged and gives both bounds its date and time zone. Seconds
    // and milliseconds are zeroed so each bound falls exactly on the minute.
    Calendar startDate = (Calendar) calendar.clone();
    startDate.set(Calendar.HOUR_OF_DAY, start.hour);
    startDate.set(Calendar.MINUTE, start.minute);
    startDate.set(Calendar.SECOND, 0);
    startDate.set(Calendar.MILLISECOND, 0);
    Calendar endDate = (Calendar) calendar.clone();
    endDate.set(Calendar.HOUR_OF_DAY, end.hour);
    endDate.set(Calendar.MINUTE, end.minute);
    endDate.set(Calendar.SECOND, 0);
    endDate.set(Calendar.MILLISECOND, 0);

    System.out.println("StartDate:" + startDate.get(Calendar.HOUR_OF_DAY) + " : " + startDate.get(Calendar.MINUTE) + " " +
        (startDate.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM"));
    System.out.println("EndDate: " + endDate.get(Calendar.HOUR_OF_DAY) + " : " + endDate.get(Calendar.MINUTE) + " " +
        (endDate.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM"));
    System.out.println("FromDate:" + calendar.get(Calendar.HOUR_OF_DAY) + " : " + calendar.get(Calendar.MINUTE) + " " +
    (calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM"));

    // Both bounds are inclusive: for 11:00–14:30, 14:30:00.000 is inside but 14:30:05 is not.
    return (calendar.after(startDate) || calendar.equals(startDate)) && (calendar.before(endDate) || calendar.equals(endDate));
  }
}
