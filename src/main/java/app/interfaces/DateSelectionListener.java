/*
 * Callback through which a chosen day is handed over as a Calendar.
 */
package app.interfaces;

import java.util.Calendar;

public interface DateSelectionListener {
    void onDateSelected(Calendar date);
}
