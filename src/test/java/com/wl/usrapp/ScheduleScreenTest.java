/*
 * Robolectric tests of ScheduleOrderActivity, run against the stub server. Choosing a date and a
 * time slot must set cart.scheduledTime, the cart screen must show it, reopening the screen must
 * restore it, and choosing "as soon as possible" must clear it. Other tests switch between pickup
 * and delivery and check the dialog shown when every day ahead is closed. The tests share static
 * state: ScheduleOrderActivity.selectedSlot, CartManager.orderType and the CartManager singleton.
 * The main looper is idled after each interaction, so work the screen posts has run before
 * anything is asserted.
 */
package com.wl.usrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.wl.usrapp.CartScreenTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.Fixtures;
import app.TestServer;
import app.backend.TimeUtils;
import app.order.CartManager;
import app.order.Fulfillment;
import app.order.OrderConfig;
import freshbytes.sliceeat.R;

/** Scheduling the order. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleScreenTest {
    /**
     * Used to read which activity the cart screen started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the singleton, so it holds the same scheduledTime the screens read and write.
     */
    private final CartManager cart = CartManager.getInstance();

    @Before
    public void server() throws Exception {
        TestServer.startFresh();
        // selectedSlot is static and outlives any one activity, so it is cleared here; otherwise a
        // slot from an earlier test would seed the screen.
        ScheduleOrderActivity.selectedSlot = null;
    }

    /**
     * Builds the screen from the given intent and idles the main looper, so that anything posted
     * during setup has run before the caller asserts.
     */
    private static ScheduleOrderActivity open(Intent intent) {
        ScheduleOrderActivity screen = Robolectric.buildActivity(ScheduleOrderActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void aChosenDateAndTimeSlotIsSetInTheCartWhichShowsItAndAsapClearsIt() throws Exception {
        TestServer.chooseLocation(0);
        TestServer.addToCart("item-cola", 1);
        ActivityController<CartActivity> cartScreen = Robolectric.buildActivity(CartActivity.class).setup();
        // With nothing scheduled, the cart shows the as-soon-as-possible label.
        assertEquals("As soon as possible", text(cartScreen.get(), R.id.schedule_order_textv));
        cartScreen.get().findViewById(R.id.schedule_order_chbutton).performClick();
        // The intent that the cart screen started is replayed here, so the schedule screen opens
        // with whatever the cart passed to it.
        ScheduleOrderActivity screen = open(shadowOf(app).getNextStartedActivity());
        assertEquals("Set", text(screen, R.id.footer_btn));

        // the last day offered: its slots start at the store's midnight opening whatever the time now
        ArrayList<Calendar> dates = OrderConfig.getDefaultLocation().getAvailableDates(CartManager.orderType);
        // Index of the last day offered, whose slots begin at midnight (see the note above).
        int day = dates.size() - 1;
        RecyclerView dateList = screen.findViewById(R.id.dateList);
        // A RecyclerView creates no item views until it is measured and laid out. The
        // 4000-pixel-wide layout keeps every date on screen, so getChildAt(day) can reach the last
        // one.
        dateList.measure(0, 0);
        dateList.layout(0, 0, 4000, 200);
        dateList.getChildAt(day).findViewById(R.id.sch_date_btn).performClick();
        String weekday = TimeUtils.dayName(dates.get(day).get(Calendar.DAY_OF_WEEK));
        assertEquals(weekday + " Delivery Hours", text(screen, R.id.textView_weekday));
        // This location is open around the clock, so the hours run from midnight to 11:59 PM.
        assertEquals("12:00 AM - 11:59 PM", text(screen, R.id.textView_weekday_openHour));
        Spinner slots = screen.findViewById(R.id.spinner);
        assertEquals("12:00 AM", slots.getSelectedItem());
        // The slots are 15 minutes apart: index 0 is 12:00 AM and index 2 is 12:30 AM, as the next
        // assertions show.
        slots.setSelection(2);
        // The spinner's selection callback runs through the looper, so selectedSlot is only
        // updated after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12:30 AM", TimeUtils.formatTime(ScheduleOrderActivity.selectedSlot));
        // Going back to index 0 shows that selectedSlot follows every selection, not only the
        // first change.
        slots.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12:00 AM", TimeUtils.formatTime(ScheduleOrderActivity.selectedSlot));
        slots.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Set copies the slot into the cart and closes the screen.
        screen.findViewById(R.id.footer_btn).performClick();
        assertTrue(screen.isFinishing());
        Calendar chosen = cart.scheduledTime;
        // Only the day of the year and the minute are compared. Slot 2 gives minute 30, and the
        // day is the last date in the list.
        assertEquals(dates.get(day).get(Calendar.DAY_OF_YEAR), chosen.get(Calendar.DAY_OF_YEAR));
        assertEquals(30, chosen.get(Calendar.MINUTE));

        // The cart screen shows the new time only after a pause and resume, as happens when the
        // user comes back from the schedule screen.
        cartScreen.pause().resume();
        assertEquals(TimeUtils.formatDateTime(chosen), text(cartScreen.get(), R.id.schedule_order_textv));

        // reopened, the screen shows the cart's time on its own day
        screen = open(new Intent());
        assertEquals(weekday + " Delivery Hours", text(screen, R.id.textView_weekday));
        // Opened with an empty intent, the screen takes both its day and its slot from
        // cart.scheduledTime.
        assertEquals("12:30 AM", ((Spinner) screen.findViewById(R.id.spinner)).getSelectedItem());
        assertEquals(TimeUtils.formatDateTime(chosen), TimeUtils.formatDateTime(ScheduleOrderActivity.selectedSlot));
        // Choosing as-soon-as-possible hides the schedule picker instead of removing it, which is
        // why the expected state is INVISIBLE.
        screen.findViewById(R.id.asap_txtview).performClick();
        assertEquals("As soon as possible", text(screen, R.id.sch_label));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.schedule_view).getVisibility());
        // Switching the order type afterwards must not bring back a scheduled time.
        screen.findViewById(R.id.ot_pickup_txtview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("As soon as possible", text(screen, R.id.sch_label));
        screen.findViewById(R.id.footer_btn).performClick();
        // Set with as-soon-as-possible chosen leaves the cart with no scheduled time at all.
        assertNull(cart.scheduledTime);
    }

    @Test
    public void switchingToPickUpReloadsItsHoursAndDeliveryWhereThereIsNoneIsRefused() throws Exception {
        // The other business is selected before a location is chosen. The refusal asserted below
        // shows that delivery is unavailable at its location 2.
        OrderConfig.merchantId = "biz-multi";
        TestServer.chooseLocation(2);
        ScheduleOrderActivity screen = open(new Intent());
        // In delivery mode the screen shows the not-available notice in place of the hours.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.delv_available).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.open_hour_layout).getVisibility());
        screen.findViewById(R.id.footer_btn).performClick();
        // Set is refused with a dialog, and the activity stays open.
        TextView refused = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Delivery is not available right now.", refused.getText().toString());
        assertFalse(screen.isFinishing());

        // The pickup tab sets the static order type and swaps the notice back for the hours.
        screen.findViewById(R.id.ot_pickup_txtview).performClick();
        assertEquals(Fulfillment.FulfillmentType.PickUp, CartManager.orderType);
        assertEquals(View.GONE, screen.findViewById(R.id.delv_available).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.open_hour_layout).getVisibility());
        // The hours label for pickup must equal the location's openHours entry for the weekday
        // name of the first pickup date.
        Calendar first = OrderConfig.getDefaultLocation().getAvailableDates(Fulfillment.FulfillmentType.PickUp).get(0);
        assertTrue(text(screen, R.id.textView_weekday).endsWith(" Pick Up Hours"));
        assertEquals(OrderConfig.getDefaultLocation().getOpenHours().get(TimeUtils.dayName(first.get(Calendar.DAY_OF_WEEK))),
                text(screen, R.id.textView_weekday_openHour));
        // With pickup chosen, Set is accepted and the screen closes.
        screen.findViewById(R.id.footer_btn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLocationClosedOnEveryDayAheadSaysSoAndCloses() throws Exception {
        TestServer.chooseLocation(0);
        // A location is chosen first, and then the default location is replaced with one whose
        // openHours are closed on every day.
        Fixtures.useLocation("{'objectId':'shut','timeZone':'America/Chicago','openHours':{'SUN':'closed','MON':'closed',"
                + "'TUE':'closed','WED':'closed','THU':'closed','FRI':'closed','SAT':'closed'}}");
        ScheduleOrderActivity screen = open(new Intent());
        AlertDialog closed = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog appears during setup itself. Its text names a three-day window.
        assertEquals("This location is closed for next 3 days", ((TextView) closed.findViewById(android.R.id.message)).getText().toString());
        // The negative button closes the whole screen; the looper is idled so the dismissal's work
        // has run.
        closed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void switchingToAnOrderTypeClosedOnEveryDayAheadSaysSo() throws Exception {
        TestServer.chooseLocation(0);
        // A single literal serves both maps. Replacing "closed" turns it into open hours around
        // the clock, while the unchanged literal becomes deliveryHours, closed on every day.
        String closed = "{'SUN':'closed','MON':'closed','TUE':'closed','WED':'closed','THU':'closed','FRI':'closed','SAT':'closed'}";
        Fixtures.useLocation("{'objectId':'no-delivery','timeZone':'America/Chicago','openHours':"
                + closed.replace("closed", "12:00 AM - 11:59 PM") + ",'deliveryHours':" + closed + "}");
        // Starting in pickup lets the screen open without the closed dialog, so the dialog can
        // only come from the switch to delivery.
        CartManager.orderType = Fulfillment.FulfillmentType.PickUp;
        ActivityController<ScheduleOrderActivity> screen = Robolectric.buildActivity(ScheduleOrderActivity.class).setup();
        screen.get().findViewById(R.id.ot_delivery_txtview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This location is closed for next 3 days", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
    }
}
