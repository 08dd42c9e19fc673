/*
 * Checks through the stub server that the cart turns its state into the order payload the backend
 * expects, and that placing an order and then fetching orders round-trips. Each test starts from a
 * fresh server with location 0 chosen and two Margherita pizzas in the cart, with size option 1
 * selected. Tests set the shared static order type and the cart fields before building a payload,
 * so every assertion depends on what was set just before the build.
 */
package app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.TestServer;
import app.config.Constants;
import app.model.Address;
import app.payment.PaymentMethod;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrderPlacementTest {
    /**
     * The cart is a process-wide singleton. Values such as the order type, curbside, schedule and
     * address stay set between builds in a test unless they are cleared.
     */
    private final CartManager cart = CartManager.getInstance();

    @Before
    public void chooseLocationAndFillCart() throws Exception {
        TestServer.startFresh();
        TestServer.chooseLocation(0);
        // Option index 1 of the Size category is the one serialized as the "Large 14 in" key in
        // the payload assertions below.
        TestServer.addToCart("item-margherita", 2).getItemOptions().findCategory("Size").selectOnly(1);
    }

    @Test
    public void payloadCarriesPickUpCurbsideAndScheduleOrDeliveryDetails() throws Exception {
        // The phone is entered with punctuation, and the payload's userPhone holds only its
        // digits.
        TestServer.signUp("Ann Lee", "(512) 555-0100");
        CartManager.orderType = Fulfillment.FulfillmentType.PickUp;
        cart.setTipType(Constants.TIP_NONE);
        cart.setVehicle(new PersonName("Honda Civic", "Red"));
        cart.toggleCurbside();
        Calendar at = Calendar.getInstance();
        // A fixed instant keeps the scheduledAt string stable. It is serialized in UTC with
        // millisecond precision, whatever the device time zone.
        at.setTimeInMillis(1_800_000_000_000L);
        cart.scheduledTime = at;
        JSONObject pickUp = cart.buildOrderPayload();
        assertEquals("loc-main", pickUp.getString("locationObjectId"));
        assertEquals("sliceeat-app", pickUp.getString("appId"));
        assertEquals(PaymentMethod.PaymentMethodType.None.name(), pickUp.getString("paymentType"));
        assertEquals("item-margherita", pickUp.getString("itemObjectId0"));
        // itemsToPrep equals the quantity of 2 added in setup.
        assertEquals(2, pickUp.getInt("itemsToPrep"));
        assertEquals("[\"Large 14 in\"]", pickUp.getJSONArray("itemOptionCategories0").getJSONObject(0).getJSONArray("selectedKeys").toString());
        assertEquals("5125550100", pickUp.getString("userPhone"));
        assertEquals("Honda Civic", pickUp.getJSONObject("curbsidePickup").getString("vMakeModel"));
        assertEquals("Red", pickUp.getJSONObject("curbsidePickup").getString("vColor"));
        assertEquals("2027-01-15T08:00:00.000Z", pickUp.getString("scheduledAt"));
        // The deliveryFee key is present only in delivery payloads.
        assertFalse(pickUp.has("deliveryFee"));

        CartManager.orderType = Fulfillment.FulfillmentType.Delivery;
        // Curbside and schedule are cleared explicitly, because the singleton cart would otherwise
        // still hold them from the pick-up build.
        cart.clearCurbside();
        cart.scheduledTime = null;
        cart.selectedAddress = new Address("Ann Lee", "5125550100", "1 Main St", "", "Austin", "TX", "78702");
        cart.selectedAddress.setDistanceInMeter(2582);
        JSONObject delivery = cart.buildOrderPayload();
        assertEquals("Delivery", delivery.getString("orderType"));
        assertEquals("78702", delivery.getString("deliveryZip"));
        assertEquals(2582, delivery.getInt("orderDistanceInMeter"));
        assertEquals(2.99, delivery.getDouble("deliveryFee"), 0.001);
        // A delivery payload carries none of the pick-up-only keys, and that includes the phone.
        assertFalse(delivery.has("curbsidePickup") || delivery.has("scheduledAt") || delivery.has("userPhone"));
    }

    @Test
    public void billingDeclinesUntilApprovedThenThePlacedOrderIsListed() throws Exception {
        TestServer.signUp("Ann Lee", "5125550100");
        CartManager.orderType = Fulfillment.FulfillmentType.PickUp;
        // as the app pays with Google Pay: the token comes with the payment data
        JSONObject payload = cart.buildOrderPayload().put("paymentToken", "tok_visa_4242_12_2030_x1");
        // The same payload object is sent twice. The first attempt is declined because payments
        // have not been approved on the stub server yet in this test.
        TestServer.Result declined = new TestServer.Result();
        cart.placeOrder(payload, declined.callback());
        assertEquals("Your card was declined.", declined.await().error);

        StubServer.setPaymentsApproved(true);
        TestServer.Result placed = new TestServer.Result();
        cart.placeOrder(payload, placed.callback());
        assertNull(placed.await().error);

        // Fetching refills UserSession.orders from the server, so the checks below see what the
        // server stored, not the local cart.
        TestServer.Result listed = new TestServer.Result();
        Fulfillment.fetchOrders(listed.callback());
        assertNull(listed.await().error);
        assertEquals(1, UserSession.orders.size());
        Fulfillment order = UserSession.orders.get(0);
        // The first data value of a successful placement is the new order's object id.
        assertEquals(placed.data.get(0), order.getObjectId());
        assertEquals("Margherita Pizza", order.getOrderItems().get(0).getName());
        assertEquals(2, order.getOrderItems().get(0).getQuantity());
        // The cart is not reset after placing here, so its total still matches the stored order's
        // amount, compared within a cent.
        assertEquals(cart.getTotal(), order.getTotalAmount(), 0.01);
        assertTrue(order.isPickUp());
    }
}
