/*
 * Checks cart totals against hand-worked numbers for a pick-up order, a delivery order and a cart
 * with no coupon or tip. Each test starts from the same cart: two pizzas with two extra cheeses
 * each, at 10 + 2 × 1.5 = 13 each, and one salad at 6, giving 32.00 in items over 3 units. The
 * pizza has tax id 0 and the salad tax id 1, which pick rates from a location's taxConfig list
 * when it is enabled. Fixtures.useLocation installs the location whose tax, fee and delivery rules
 * apply, and the static orderType is set per test.
 */
package app.order;

import static app.Fixtures.json;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Fixtures;
import app.config.Constants;
import app.model.Address;

@RunWith(RobolectricTestRunner.class)
public class CartManagerTest {

    /**
     * CartManager is a single shared instance, so fillCart resets it before every test.
     */
    private final CartManager cart = CartManager.getInstance();

    static ItemDetail pizza() throws Exception {
        return new ItemDetail(json("{'objectId':'pz','itemName':'Pizza','itemPrice':10,'itemTaxId':0,"
                + "'optionCategories':[{'category':'Extras','minChoose':0,'maxChoose':3,'allowOptionQty':true,"
                + "'options':[{'Extra cheese':{'price':1.5}}]}]}"), new MenuCatalog());
    }

    static ItemDetail salad() throws Exception {
        return new ItemDetail(json("{'objectId':'sd','itemName':'Salad','itemPrice':6,'itemTaxId':1}"), new MenuCatalog());
    }

    @Before
    public void fillCart() throws Exception {
        cart.reset();
        ItemDetail pizza = pizza();
        CartItem twoPizzas = new CartItem(pizza, pizza.getOptionCategories(), 2, "");
        twoPizzas.getItemOptions().getCategory(0).incrementQty(0);
        twoPizzas.getItemOptions().getCategory(0).incrementQty(0);
        cart.addItem(twoPizzas);
        cart.addItem(new CartItem(salad(), salad().getOptionCategories(), 1, null));
    }

    private static Coupon coupon(String reply) {
        Coupon coupon = new Coupon("CODE");
        coupon.applyResponse(json(reply));
        return coupon;
    }

    /**
     * 10% off 32.00 is 3.20, leaving 28.80. Taxes are 26.00 × 10% = 2.60 plus 6.00 × 5% = 0.30.
     * The 2% service fee on 28.80 is 0.576, shown as 0.58. The 15% tip is on the 32.00 items
     * subtotal, giving 4.80. The total is 28.80 + 2.90 + 0.58 + 4.80 = 37.08.
     */
    @Test
    public void pickUpTotalsUsePerItemTaxesPercentCouponTipAndServiceFee() throws Exception {
        Fixtures.useLocation("{'objectId':'loc1','timeZone':'America/Chicago','taxes':8,"
                + "'taxConfig':{'enabled':true,'taxes':[10,5]},'serviceFee':{'feeType':'percentage','fee':2,'label':'Service'}}");
        CartManager.orderType = Fulfillment.FulfillmentType.PickUp;
        cart.setTipType(Constants.TIP_FIFTEEN);
        cart.setCoupon(coupon("{'isCouponValid':true,'percentOff':10}"));

        assertEquals(32.00, cart.getItemsSubtotal(), 0.001);
        assertEquals(3.20, cart.getDiscountAmount(), 0.001);
        assertEquals(28.80, cart.getSubtotal(), 0.001);
        // 26.00 at item rate 10% plus 6.00 at 5%, before the discount
        assertEquals(2.90, cart.getTaxes(), 0.001);
        assertEquals(0.58, cart.getServiceFee(), 0.001);
        assertEquals(4.80, cart.getTipForType(cart.getTipType()), 0.001);
        assertEquals(37.08, cart.getTotal(), 0.001);
        assertEquals("Tip Amount:", cart.getTipLabel());
    }

    /**
     * 5 off 32.00 leaves 27.00, and with no address the fee is 0. At 3000 m the 0–5000 range
     * applies, and 27.00 falls in the 20–1000 band, so the fee is 3.00. The 8% base rate gives
     * 2.16 on 27.00 and, with taxDeliveryFee true, 0.24 on the fee. The custom tip is a fixed
     * 7.00, and the 20 minimum less 27.00 gives −7.00.
     */
    @Test
    public void deliveryTotalsUseBaseRateAmountCouponCustomTipAndTaxedFee() throws Exception {
        String delivery = "'deliveryInfo':{'minAmount':20,'feeType':'fixed','taxDeliveryFee':%s,'feeMatrix':["
                + "{'rangeStart':0,'rangeEnd':5000,'feeArray':[{'priceStart':0,'priceEnd':19.99,'fee':5},{'priceStart':20,'priceEnd':1000,'fee':3}]}]}";
        LocationDetail location = Fixtures.useLocation("{'objectId':'loc2','timeZone':'America/Chicago','taxes':8,"
                + String.format(delivery, "true") + "}");
        CartManager.orderType = Fulfillment.FulfillmentType.Delivery;
        cart.setCoupon(coupon("{'isCouponValid':true,'amountOff':5}"));
        cart.setTipType(Constants.TIP_CUSTOM);
        cart.tipPercentages.put(Constants.TIP_CUSTOM, 7.0);
        assertEquals(0.0, cart.getDeliveryFee(), 0.001);
        cart.selectedAddress = new Address("Ann", "5125550100", "1 Main St", "", "Austin", "TX", "78701");
        cart.selectedAddress.setDistanceInMeter(3000);

        assertEquals(27.00, cart.getSubtotal(), 0.001);
        assertEquals(3.00, cart.getDeliveryFee(), 0.001);
        assertEquals(2.16 + 0.24, cart.getTaxes(), 0.001);
        assertEquals(27.00 + 3.00 + 2.40 + 7.00, cart.getTotal(), 0.001);
        assertEquals(-7.00, cart.getAmountToMinimum(), 0.001);
        assertEquals("Driver Tip:", cart.getTipLabel());

        // Parsing only deliveryInfo into the same location turns off tax on the fee while the 8%
        // rate stays, leaving 2.16.
        location.parse(json("{" + String.format(delivery, "false") + "}"));
        assertEquals(2.16, cart.getTaxes(), 0.001);
        // pick-up orders pay no delivery fee even with an address chosen
        CartManager.orderType = Fulfillment.FulfillmentType.PickUp;
        assertEquals(27.00 + 2.16 + 7.00, cart.getTotal(), 0.001);
    }

    /**
     * Clearing the coupon drops the 50% off, and TIP_NONE adds nothing. With 0% tax, the total
     * equals the 32.00 items subtotal.
     */
    @Test
    public void noTipAndClearedCouponLeaveTheItemsSubtotal() throws Exception {
        Fixtures.useLocation("{'objectId':'loc3','timeZone':'America/Chicago','taxes':0}");
        cart.setCoupon(coupon("{'isCouponValid':true,'percentOff':50}"));
        cart.clearCoupon();
        cart.setTipType(Constants.TIP_NONE);
        assertEquals(32.00, cart.getTotal(), 0.001);
        assertEquals(3, cart.getTotalQuantity());
    }
}
