/*
 * Drives CartActivity through checkout against the stub server. Each test starts fresh with
 * location 0 and Google Pay reported not ready, fills the singleton cart, opens the screen, then
 * taps, types and reads views. Every helper idles the main looper after acting so posted UI work
 * is done before assertions, while asynchronous server replies are awaited with TestServer.await.
 * Two Caesar salads without options give a $17.00 subtotal, which the tip and coupon tests build
 * on.
 */
package com.wl.usrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentsClient;
import com.wl.pastorder.PastOrderActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.TestServer;
import app.backend.BackendService;
import app.config.ThemeColors;
import app.model.Address;
import app.order.CartManager;
import app.order.OrderConfig;
import freshbytes.sliceeat.R;
import stubserver.StubServer;

/** The cart and checkout. */
@RunWith(RobolectricTestRunner.class)
public class CartScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CartManager cart = CartManager.getInstance();

    @Before
    public void server() throws Exception {
        TestServer.startFresh();
        // Google Pay stays unavailable unless a test turns it on, so the payment dialog hides its
        // Google Pay option by default.
        PaymentsClient.setReadyToPay(false);
        TestServer.chooseLocation(0);
    }

    private static CartActivity openCart() {
        CartActivity screen = Robolectric.buildActivity(CartActivity.class).setup().get();
        // Idling runs work the screen posted during setup, such as its first cart refresh.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a view of the screen, or types into it when text is given. */
    private static void tap(Activity screen, int id, String... text) {
        // Text is set directly on the view, so text watchers run as they would for typing, but no
        // key events are sent.
        if (text.length > 0) ((TextView) screen.findViewById(id)).setText(text[0]);
        else screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the next alert the app shows. */
    private static String alert(Runnable action) throws InterruptedException {
        // The previous dialog is remembered so the wait ends only for a new alert that is showing,
        // not one left over from an earlier step.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void signUpWith(Address... addresses) throws Exception {
        JSONArray saved = new JSONArray();
        for (Address address : addresses) saved.put(address.toJson());
        // The addresses are stored on the signed-up user as JSON. With none given, the user has no
        // saved addresses.
        TestServer.signUp("Ann Lee", "5125550100").setAddresses(saved);
    }

    private static Address address(String line1, String city, String zip) {
        return new Address("Ann Lee", "5125550100", line1, "", city, "TX", zip);
    }

    /** Taps a row of the delivery address popup. */
    private static void pickAddressRow(CartActivity screen, int row) {
        // Tapping delivery opens the address popup. Saved addresses start at row 1 in the order
        // given, and the row after them opens the add-address screen, as the delivery test uses.
        tap(screen, R.id.order_type_delivery);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) popup.findViewById(R.id.groupList)).performItemClick(null, row, row);
    }

    private String next() {
        // This consumes the next started activity, so repeated calls return later starts.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void checkoutSignsInPaysWithASavedCardIsDeclinedThenApprovedAndOpensTheOrder() throws Exception {
        // Option 0 of the first category is chosen, and the footer total below follows from that
        // option's price.
        TestServer.addToCart("item-caesar", 2).getItemOptions().getCategory(0).selectOnly(0);
        PaymentsClient.setReadyToPay(true);
        CartActivity screen = openCart();
        tap(screen, R.id.order_type_pickup);
        assertEquals("PLACE ORDER $25.59", text(screen, R.id.footer_btn));
        tap(screen, R.id.footer_btn);
        // Without a signed-in user, placing the order sends the user to login first.
        assertEquals(LoginActivity.class.getName(), next());

        signUpWith();
        TestServer.Result saved = new TestServer.Result();
        // The saved card becomes the first entry of the card list shown after choosing to pay by
        // card.
        BackendService.saveCard(app, "tok_visa_4242_12_2030_x1", saved.callback());
        assertNull(saved.await().error);
        tap(screen, R.id.footer_btn);
        Dialog payment = ShadowDialog.getLatestDialog();
        // Google Pay is offered because readiness was turned on for this test.
        assertEquals(View.VISIBLE, payment.findViewById(R.id.txtGooglePay).getVisibility());
        payment.findViewById(R.id.txtPayWithCard).performClick();
        TestServer.await(() -> screen.findViewById(R.id.paymentCardScreenRltv).getVisibility() == View.VISIBLE);
        assertEquals("Pay $25.59", text(screen, R.id.footer_btn));
        RecyclerView cards = screen.findViewById(R.id.cardList);
        // RecyclerView children exist only after a measure and layout pass, which Robolectric does
        // not run by itself.
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 1000);
        TextView card = cards.getChildAt(0).findViewById(R.id.adapter_text);
        assertEquals("Visa \u2022\u2022\u2022\u2022 4242 (12/30)", card.getText().toString());
        card.performClick();

        // Payments have not been approved yet in this test, so the stub declines, and the cart
        // keeps its item for another try.
        assertEquals("Your card was declined.", alert(() -> tap(screen, R.id.footer_btn)));
        assertEquals(1, cart.getItemCount());
        StubServer.setPaymentsApproved(true);
        tap(screen, R.id.footer_btn);
        // On success the screen finishes, opens the past-orders screen with the new order id, and
        // empties the cart.
        TestServer.await(screen::isFinishing);
        Intent placed = shadowOf(app).getNextStartedActivity();
        assertEquals(PastOrderActivity.class.getName(), placed.getComponent().getClassName());
        assertTrue(placed.hasExtra("orderId"));
        assertEquals(0, cart.getItemCount());
    }

    @Test
    public void googlePayPaysWithTheTokenThePaymentSheetAnswers() throws Exception {
        signUpWith();
        TestServer.addToCart("item-caesar", 1);
        PaymentsClient.setReadyToPay(true);
        StubServer.setPaymentsApproved(true);
        CartActivity screen = openCart();
        tap(screen, R.id.order_type_pickup);
        tap(screen, R.id.footer_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtGooglePay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing Google Pay starts the payment sheet for a result, and the test answers as the
        // sheet would.
        Intent sheet = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AutoResolveHelper.ACTION_PAYMENT_SHEET, sheet.getAction());
        // The token field is itself a JSON string whose id is the payment token. It is nested
        // under paymentMethodData.tokenizationData in the payment data extra.
        JSONObject token = new JSONObject().put("token", new JSONObject().put("id", "tok_visa_4242_12_2030_gp").toString());
        shadowOf(screen).receiveResult(sheet, Activity.RESULT_OK, new Intent().putExtra(PaymentData.EXTRA_PAYMENT_DATA,
                new JSONObject().put("paymentMethodData", new JSONObject().put("tokenizationData", token)).toString()));
        TestServer.await(screen::isFinishing);
        assertEquals(PastOrderActivity.class.getName(), next());
    }

    @Test
    public void itemsShowTheirOptionsAndInstructionsOpenForEditingAndDeletingTheLastGoesHome() throws Exception {
        TestServer.addToCart("item-caesar", 2).getItemOptions().getCategory(0).selectOnly(1);
        cart.getItem(0).setInstructions("No croutons");
        CartActivity screen = openCart();
        ListView list = screen.findViewById(R.id.orderList);
        View row = list.getChildAt(0);
        // Two servings with option 1, Shrimp, cost $26.00, against $17.00 for two plain Caesar
        // salads.
        assertEquals("$26.00", ((TextView) row.findViewById(R.id.itemNamePrice)).getText().toString());
        assertEquals("Instructions: No croutons", ((TextView) row.findViewById(R.id.itemChefInstruction)).getText().toString());
        TextView option = ((RecyclerView) row.findViewById(R.id.selected_option_category_view)).getChildAt(0).findViewById(R.id.selectedCartItemOption);
        assertEquals("Shrimp", option.getText().toString());
        row.performClick();
        // Both the row and its option chip open item editing for cart position 0.
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("position", -1));
        option.performClick();
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("position", -1));

        assertEquals(View.GONE, row.findViewById(R.id.deleteOrder).getVisibility());
        tap(screen, R.id.edit);
        // Edit mode shows only in freshly bound rows, so the row is built again from the adapter
        // instead of reusing the old view.
        row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.deleteOrder).performClick();
        assertEquals(0, cart.getItemCount());
        // Deleting the last item sends the user to the theme's home screen and finishes the cart.
        assertEquals(ThemeColors.getHomeIntent(app).getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDeliveryAddressInRangeGetsItsFeeOneOutOfRangeIsRefusedAndANewOneIsSelected() throws Exception {
        signUpWith(address("700 Lavaca St", "Austin", "78701"), address("1 Main St", "Cedar Park", "78613"));
        TestServer.addToCart("item-cola", 2);
        CartActivity screen = openCart();
        // No address is selected until one is picked, and the distance arrives asynchronously
        // after the pick.
        assertEquals("Select a delivery address", text(screen, R.id.address_text_view));
        pickAddressRow(screen, 1);
        TestServer.await(() -> cart.selectedAddress != null && cart.selectedAddress.getDistanceInMeter() > 0);
        assertEquals(address("700 Lavaca St", "Austin", "78701").getAddressText(true), text(screen, R.id.address_text_view));
        // Below the delivery minimum, the footer names the shortfall and is disabled. Adding one
        // Caesar salad ($8.50, half the $17.00 two-salad subtotal) covers the $6.00 gap.
        assertEquals("You need $6.00 more for delivery", text(screen, R.id.footer_btn));
        assertFalse(screen.findViewById(R.id.footer_btn).isEnabled());
        TestServer.addToCart("item-caesar", 1);
        // refreshCart is called by hand because the cart changed outside the screen.
        screen.refreshCart();
        assertEquals("$4.99", text(screen, R.id.deliveryCost));
        assertTrue(screen.findViewById(R.id.footer_btn).isEnabled());

        // An address outside the area is refused: the selection is cleared and the address line
        // shows the reason.
        assertEquals("This address is outside the delivery area.", alert(() -> pickAddressRow(screen, 2)));
        assertNull(cart.selectedAddress);
        assertEquals("This address is outside the delivery area.", text(screen, R.id.address_text_view));

        pickAddressRow(screen, 3);
        // The add-address screen is built from the intent the cart started, then filled field by
        // field.
        Intent add = shadowOf(app).getNextStartedActivity();
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class, add).setup().get();
        String[] values = {"Ann Lee", "5125550100", "1100 E 5th St", "Austin", "TX", "78702"};
        int[] ids = {R.id.nameText, R.id.phoneText, R.id.addressLine1, R.id.cityText, R.id.stateText, R.id.zipcodeText};
        for (int i = 0; i < ids.length; i++) tap(form, ids[i], values[i]);
        tap(form, R.id.footer_btn);
        TestServer.await(form::isFinishing);
        // The form's result code is handed back to the cart, which then selects and measures the
        // new address.
        shadowOf(screen).receiveResult(add, shadowOf(form).getResultCode(), null);
        TestServer.await(() -> cart.selectedAddress != null && cart.selectedAddress.getDistanceInMeter() > 0);
        assertEquals("78702", cart.selectedAddress.getZipcode());
    }

    @Test
    public void theLocationDecidesWhetherThereIsDeliveryAndAPickUpTip() throws Exception {
        // The fresh start is repeated so the merchant can be changed before a location is chosen.
        // Location 2 of this merchant has no delivery.
        TestServer.startFresh();
        OrderConfig.merchantId = "biz-multi";
        TestServer.chooseLocation(2);
        signUpWith();
        TestServer.addToCart("item-fries", 1);
        CartActivity screen = openCart();
        assertEquals("Delivery is not available right now.", text(screen, R.id.address_text_view));
        assertEquals("Delivery is not available right now.", alert(() -> tap(screen, R.id.order_type_delivery)));

        TestServer.Result soco = new TestServer.Result();
        // At location 1 the tip choices show at first but disappear once pick-up is chosen, unlike
        // location 0 in the tip test.
        OrderConfig.selectLocation(OrderConfig.getLocations().get(1), soco.callback());
        soco.await();
        CartActivity socoCart = openCart();
        assertTrue(socoCart.findViewById(R.id.txt_tip_15).isShown());
        tap(socoCart, R.id.order_type_pickup);
        assertFalse(socoCart.findViewById(R.id.tipText).isShown());
        assertFalse(socoCart.findViewById(R.id.txt_tip_15).isShown());
    }

    @Test
    public void aValidCouponShowsItsDiscountAndAnInvalidOneIsClearedWithTheServersReason() throws Exception {
        signUpWith();
        TestServer.addToCart("item-caesar", 2);
        CartActivity screen = openCart();
        // Pick-up totals: the $17.00 subtotal plus $1.40 tax plus a $0.51 service fee gives
        // $18.91.
        tap(screen, R.id.order_type_pickup);
        assertEquals("$17.00 $1.40 $0.51 $18.91", text(screen, R.id.sub_total_amt) + " " + text(screen, R.id.taxText) + " "
                + text(screen, R.id.serviceFeeText) + " " + text(screen, R.id.total_amt));
        tap(screen, R.id.serviceFeeToolTip);
        // The tooltip shows the cart's service fee label.
        assertEquals(cart.getServiceFeeLabel(), ((TextView) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tooltip_text)).getText().toString());

        tap(screen, R.id.coupon_txt, "SAVE10");
        tap(screen, R.id.couponApplyButton);
        TestServer.await(() -> screen.findViewById(R.id.couponDiscountParent).getVisibility() == View.VISIBLE);
        // SAVE10 takes 10% of $17.00. The total falls by $1.75, from $18.91 to $17.16, which is
        // $0.05 more than the discount itself.
        assertEquals("-$1.70", text(screen, R.id.discount_amt));
        assertEquals("$17.16", text(screen, R.id.total_amt));

        // Tapping apply while a coupon is applied removes it.
        tap(screen, R.id.couponApplyButton);
        assertEquals(View.GONE, screen.findViewById(R.id.couponDiscountParent).getVisibility());
        tap(screen, R.id.coupon_txt, "EXPIRED20");
        // The alert shows the server's reason; the field is cleared, no coupon is kept, and the
        // total returns to $18.91.
        assertEquals("This coupon expired on 2020-12-31.", alert(() -> tap(screen, R.id.couponApplyButton)));
        assertEquals("", text(screen, R.id.coupon_txt));
        assertNull(cart.getCoupon());
        assertEquals("$18.91", text(screen, R.id.total_amt));
    }

    @Test
    public void theChosenTipSetsTheTotalAndCurbsideAsksForTheVehicle() throws Exception {
        signUpWith();
        TestServer.addToCart("item-caesar", 2);
        CartActivity screen = openCart();
        tap(screen, R.id.order_type_pickup);
        assertEquals("Tip Amount: $0.00", text(screen, R.id.tipTitle) + " " + text(screen, R.id.tipText));
        // The 15% button shows its amount, 15% of $17.00 = $2.55. Choosing it raises the total to
        // $18.91 + $2.55 = $21.46.
        assertEquals("15%\n$2.55", text(screen, R.id.txt_tip_15));
        tap(screen, R.id.txt_tip_15);
        assertEquals("$2.55 $21.46", text(screen, R.id.tipText) + " " + text(screen, R.id.total_amt));

        tap(screen, R.id.txt_tip_custom);
        tap(screen, R.id.custom_tip_edt_txt, "4");
        tap(screen, R.id.doneTxtVew);
        assertEquals(View.GONE, screen.findViewById(R.id.custom_tip_bg).getVisibility());
        // A custom tip of 4 gives $18.91 + $4.00 = $22.91.
        assertEquals("Custom\n$4.00 $22.91", text(screen, R.id.txt_tip_custom) + " " + text(screen, R.id.total_amt));
        tap(screen, R.id.txt_tip_custom);
        // An entry of only a dot is ignored: the panel closes and the previous $4.00 tip stays.
        tap(screen, R.id.custom_tip_edt_txt, ".");
        tap(screen, R.id.doneTxtVew);
        assertEquals(View.GONE, screen.findViewById(R.id.custom_tip_bg).getVisibility());
        assertEquals("Custom\n$4.00 $22.91", text(screen, R.id.txt_tip_custom) + " " + text(screen, R.id.total_amt));

        tap(screen, R.id.checkboxCurbside);
        // Curbside shows the location's own instructions.
        assertEquals(OrderConfig.getDefaultLocation().curbsideInstructions, text(screen, R.id.tvCurbsideInstruction));
        tap(screen, R.id.etVehicleMakeModel, "Honda Civic");
        // A make and model without a colour blocks checkout with an alert.
        assertEquals("Please enter vehicle color ", alert(() -> tap(screen, R.id.footer_btn)));
        tap(screen, R.id.etVehicleColor, "Blue");
        tap(screen, R.id.footer_btn);
        // The typed colour is kept as the vehicle's first name. Google Pay is hidden because
        // readiness is off in this test.
        assertEquals("Blue", cart.getVehicle().getFirstName());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.txtGooglePay).getVisibility());
    }

    @Test
    public void aRecycledRowShowsTheImageOfItsNewItem() throws Exception {
        TestServer.addToCart("item-cola", 1);
        TestServer.addToCart("item-caesar", 1);
        ListView list = openCart().findViewById(R.id.orderList);
        View row = list.getAdapter().getView(0, null, list);
        // The Cola row has no image, while the Caesar row has one. Binding the Caesar item into
        // the recycled Cola row must make the image visible again.
        assertEquals(View.GONE, row.findViewById(R.id.itemImage).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, row, list).findViewById(R.id.itemImage).getVisibility());
    }
}
