/*
 * Holds a time of day in 24-hour form, e.g. 2:30 PM as 14:30.
 */
package app.backend;

public class TimeOfDay {
	public int hour;
	public int minute;

	public TimeOfDay(int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
	}
}
