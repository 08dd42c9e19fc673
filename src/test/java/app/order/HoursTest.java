/*
 * Checks opening-hours parsing and the scheduling built on it, in the America/Chicago zone. An
 * hours string is either "closed" or one or more "hh:mm AM - hh:mm PM" ranges joined by " | ",
 * given per weekday. The business fixture sets a 30-minute slot interval, pick-up and delivery
 * offsets, and two days of ordering ahead, and each test installs a location through
 * Fixtures.useLocation. Times are built for tomorrow so that no check depends on how much of today
 * has passed.
 */
package app.order;

import static app.Fixtures.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Fixtures;
import app.backend.TimeRange;
import app.backend.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class HoursTest {
    private static final String ZONE = "America/Chicago";

    @Before
    public void business() throws Exception {
        // orderType is static, so each test resets it to pick-up rather than inherit another
        // test's value.
        Fixtures.useBusiness("{'schIntervalMins':30,'schPickUpOffsetMins':15,'schDeliveryOffsetMins':45,'schAheadDays':2}");
        CartManager.orderType = Fulfillment.FulfillmentType.PickUp;
    }

    /**
     * Gives the same hours to all seven days. The comma is skipped only while the builder still
     * holds just the opening brace.
     */
    private static String everyDay(String hours) {
        StringBuilder days = new StringBuilder("{");
        for (String day : new String[] {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"}) {
            days.append(days.length() > 1 ? "," : "").append("'").append(day).append("':'").append(hours).append("'");
        }
        return days.append("}").toString();
    }

    /**
     * Seconds and milliseconds are zeroed, so comparisons with range ends at whole minutes are
     * exact.
     */
    private static Calendar tomorrowAt(int hour, int minute) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(ZONE));
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    @Test
    public void rangesAreInclusiveAndDaysMatchIgnoringCase() throws Exception {
        // A range includes its end minute: 14:30 counts but 14:31 does not. A range whose end is
        // earlier in the day than its start does not cover 23:00.
        ArrayList<TimeRange> ranges = TimeUtils.parseHours("11:00 AM - 02:30 PM | 05:00 PM - 10:00 PM");
        assertEquals(2, ranges.size());
        assertTrue(ranges.get(0).contains(tomorrowAt(14, 30)));
        assertFalse(ranges.get(0).contains(tomorrowAt(14, 31)));
        assertFalse(TimeUtils.parseHours("10:00 PM - 02:00 AM").get(0).contains(tomorrowAt(23, 0)));

        Calendar noon = tomorrowAt(12, 0);
        String day = TimeUtils.dayName(noon.get(Calendar.DAY_OF_WEEK));
        // The map key is the lower-case day name, which isOpenAt still matches. "closed" and a
        // missing day both count as shut.
        HashMap<String, String> hours = new HashMap<>();
        hours.put(day.toLowerCase(), "11:00 AM - 02:30 PM");
        assertTrue(TimeUtils.isOpenAt(noon, hours));
        hours.put(day.toLowerCase(), "closed");
        assertFalse(TimeUtils.isOpenAt(noon, hours));
        hours.clear();
        assertFalse(TimeUtils.isOpenAt(noon, hours));
    }

    /**
     * With a 30-minute interval, the morning range gives 10:00 to 11:30 and the evening range
     * gives 5:00 and 5:30. No slot is offered at a range's end, 12:00 or 6:00. With no delivery
     * hours, delivery uses openHours and yields the same six slots.
     */
    @Test
    public void slotsFollowTheIntervalInsideEachRangeAndDeliveryFallsBackToOpenHours() throws Exception {
        LocationDetail location = Fixtures.useLocation("{'objectId':'h1','timeZone':'" + ZONE + "',"
                + "'openHours':" + everyDay("10:00 AM - 12:00 PM | 05:00 PM - 06:00 PM") + "}");
        Calendar midnight = tomorrowAt(0, 0);
        ArrayList<Calendar> slots = location.getAvailableTimes(Fulfillment.FulfillmentType.PickUp, midnight);
        ArrayList<String> times = new ArrayList<>();
        for (Calendar slot : slots) {
            times.add(TimeUtils.formatTime(slot));
        }
        assertEquals("[10:00 AM, 10:30 AM, 11:00 AM, 11:30 AM, 05:00 PM, 05:30 PM]", times.toString());
        assertEquals(6, location.getAvailableTimes(Fulfillment.FulfillmentType.Delivery, midnight).size());
    }

    @Test
    public void todayIsOfferedOnlyWhenItHasSlotsLeft() throws Exception {
        // Today's entry is replaced with "closed", so only today is shut. With two days ahead, two
        // dates come back, and the first is not today.
        String today = TimeUtils.dayName(Calendar.getInstance(TimeZone.getTimeZone(ZONE)).get(Calendar.DAY_OF_WEEK));
        LocationDetail location = Fixtures.useLocation("{'objectId':'h2','timeZone':'" + ZONE + "',"
                + "'pickUpHours':" + everyDay("12:00 AM - 11:59 PM").replace("'" + today + "':'12:00 AM - 11:59 PM'", "'" + today + "':'closed'") + "}");
        ArrayList<Calendar> dates = location.getAvailableDates(Fulfillment.FulfillmentType.PickUp);
        assertEquals(2, dates.size());
        assertFalse(TimeUtils.isToday(dates.get(0)));
    }

    /**
     * g1 has hours, g2 is its child and g3 its grandchild. sortGroups runs after all three are
     * added, so the parent links can resolve. Items in g2 and g3 both report g1's hours, while an
     * item pointing to an unknown group gets no message.
     */
    @Test
    public void itemMessagesNameTheClosedLocationOrTheGroupHours() throws Exception {
        Fixtures.useLocation("{'objectId':'h3','timeZone':'" + ZONE + "','openHours':" + everyDay("12:00 AM - 11:59 PM") + "}");
        MenuCatalog catalog = new MenuCatalog();
        catalog.addGroup(new GroupDetail(json("{'objectId':'g1','groupName':'Lunch','openHours':" + everyDay("10:00 AM - 02:00 PM") + "}")));
        catalog.addGroup(new GroupDetail(json("{'objectId':'g2','groupName':'Pizzas','parentGroup':{'objectId':'g1'}}")));
        catalog.addGroup(new GroupDetail(json("{'objectId':'g3','groupName':'Slices','parentGroup':{'objectId':'g2'}}")));
        catalog.sortGroups();
        ItemDetail pizza = new ItemDetail(json("{'objectId':'i1','itemName':'Pizza','itemPrice':9,'groupDetailPointer':{'objectId':'g2'}}"), catalog);
        ItemDetail slice = new ItemDetail(json("{'objectId':'i2','itemName':'Slice','itemPrice':3,'groupDetailPointer':{'objectId':'g3'}}"), catalog);
        ItemDetail stray = new ItemDetail(json("{'objectId':'i3','itemName':'Stray','itemPrice':3,'groupDetailPointer':{'objectId':'nowhere'}}"), catalog);

        assertNull(pizza.getAvailabilityMessage(tomorrowAt(11, 0)));
        assertNull(stray.getAvailabilityMessage(tomorrowAt(9, 0)));
        String early = pizza.getAvailabilityMessage(tomorrowAt(9, 0));
        assertTrue(early, early.startsWith("Pizza is available between 10:00 AM - 02:00 PM."));
        String slicesEarly = slice.getAvailabilityMessage(tomorrowAt(9, 0));
        assertTrue(slicesEarly, slicesEarly.startsWith("Slice is available between 10:00 AM - 02:00 PM."));

        // Installing a location closed every day turns the message for the same item and time into
        // the closed-location one.
        Fixtures.useLocation("{'objectId':'h4','timeZone':'" + ZONE + "','openHours':" + everyDay("closed") + "}");
        String closed = pizza.getAvailabilityMessage(tomorrowAt(11, 0));
        assertTrue(closed, closed.startsWith("Pizza is not available to order at scheduled time:"));
    }
}
