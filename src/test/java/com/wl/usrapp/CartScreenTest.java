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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentsClient;
import com.wl.pastorder.PastOrderActivity;

import org.json.JSONArray;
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
import app.order.CartItem;
import app.order.CartManager;
import app.order.Fulfillment;
import app.order.OrderConfig;
import app.order.ParseUserAccount;
import freshbytes.sliceeat.R;
import stubserver.StubServer;

/** Job 8: the cart and checkout. */
@RunWith(RobolectricTestRunner.class)
public class CartScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CartManager cart = CartManager.getInstance();

    @Before
    public void server() throws Exception {
        TestServer.startFresh();
        PaymentsClient.setReadyToPay(false);
        TestServer.chooseLocation(0);
    }

    static CartActivity openCart() {
        CartActivity screen = Robolectric.buildActivity(CartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next alert the app shows after the previous dialog. */
    static Dialog nextDialog(Dialog previous) throws InterruptedException {
        TestServer.await(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private ParseUserAccount signUpWith(Address... addresses) throws Exception {
        ParseUserAccount user = TestServer.signUp("Ann Lee", "5125550100");
        JSONArray saved = new JSONArray();
        for (Address address : addresses) saved.put(address.toJson());
        user.setAddresses(saved);
        return user;
    }

    /** Taps a row of the delivery address popup. */
    private static void pickAddressRow(CartActivity screen, int row) {
        click(screen, R.id.order_type_delivery);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = popup.getContentView().findViewById(R.id.groupList);
        rows.performItemClick(null, row, row);
    }

    @Test
    public void checkoutSignsInPaysWithASavedCardIsDeclinedThenApprovedAndOpensTheOrder() throws Exception {
        CartItem caesar = TestServer.addToCart("item-caesar", 2);
        caesar.getItemOptions().getCategory(0).selectOnly(0);
        PaymentsClient.setReadyToPay(true);
        CartActivity screen = openCart();
        click(screen, R.id.order_type_pickup);
        assertEquals("PLACE ORDER $25.59", text(screen, R.id.footer_btn));
        click(screen, R.id.footer_btn);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        signUpWith();
        TestServer.Result saved = new TestServer.Result();
        BackendService.saveCard(app, "tok_visa_4242_12_2030_x1", saved.callback());
        assertNull(saved.await().error);
        click(screen, R.id.footer_btn);
        Dialog payment = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, payment.findViewById(R.id.txtGooglePay).getVisibility());
        payment.findViewById(R.id.txtPayWithCard).performClick();
        TestServer.await(() -> screen.findViewById(R.id.paymentCardScreenRltv).getVisibility() == View.VISIBLE);
        assertEquals("Pay $25.59", text(screen, R.id.footer_btn));
        RecyclerView cards = screen.findViewById(R.id.cardList);
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 1000);
        TextView card = cards.getChildAt(0).findViewById(R.id.adapter_text);
        assertEquals("Visa \u2022\u2022\u2022\u2022 4242 (12/30)", card.getText().toString());
        card.performClick();

        click(screen, R.id.footer_btn);
        Dialog declined = nextDialog(payment);
        assertEquals("Your card was declined.", message(declined));
        assertEquals(1, cart.getItemCount());

        StubServer.setPaymentsApproved(true);
        click(screen, R.id.footer_btn);
        TestServer.await(screen::isFinishing);
        Intent placed = shadowOf(app).getNextStartedActivity();
        assertEquals(PastOrderActivity.class.getName(), placed.getComponent().getClassName());
        assertTrue(placed.getStringExtra("orderId").length() > 0);
        assertEquals(0, cart.getItemCount());
    }

    @Test
    public void googlePayPaysWithTheTokenThePaymentSheetAnswers() throws Exception {
        signUpWith();
        TestServer.addToCart("item-caesar", 1);
        PaymentsClient.setReadyToPay(true);
        StubServer.setPaymentsApproved(true);
        CartActivity screen = openCart();
        click(screen, R.id.order_type_pickup);
        click(screen, R.id.footer_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtGooglePay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sheet = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AutoResolveHelper.ACTION_PAYMENT_SHEET, sheet.getAction());
        shadowOf(screen).receiveResult(sheet, Activity.RESULT_OK, new Intent().putExtra(PaymentData.EXTRA_PAYMENT_DATA,
                "{'paymentMethodData':{'tokenizationData':{'token':'{\\'id\\':\\'tok_visa_4242_12_2030_gp\\'}'}}}".replace('\'', '"')));
        TestServer.await(screen::isFinishing);
        assertEquals(PastOrderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void itemsShowTheirOptionsAndInstructionsOpenForEditingAndDeletingTheLastGoesHome() throws Exception {
        CartItem caesar = TestServer.addToCart("item-caesar", 2);
        caesar.getItemOptions().getCategory(0).selectOnly(1);
        caesar.setInstructions("No croutons");
        CartActivity screen = openCart();
        ListView list = screen.findViewById(R.id.orderList);
        View row = list.getChildAt(0);
        assertEquals("Caesar Salad", ((TextView) row.findViewById(R.id.itemNameText)).getText().toString());
        assertEquals("$26.00", ((TextView) row.findViewById(R.id.itemNamePrice)).getText().toString());
        assertEquals("Instructions: No croutons", ((TextView) row.findViewById(R.id.itemChefInstruction)).getText().toString());
        RecyclerView options = row.findViewById(R.id.selected_option_category_view);
        TextView option = options.getChildAt(0).findViewById(R.id.selectedCartItemOption);
        assertEquals("Shrimp", option.getText().toString());

        row.performClick();
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("position", -1));
        option.performClick();
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("position", -1));

        assertEquals(View.GONE, row.findViewById(R.id.deleteOrder).getVisibility());
        click(screen, R.id.edit);
        assertEquals("Done", text(screen, R.id.edit));
        row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.deleteOrder).getVisibility());
        row.findViewById(R.id.deleteOrder).performClick();
        assertEquals(0, cart.getItemCount());
        assertEquals(ThemeColors.getHomeIntent(app).getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDeliveryAddressInRangeGetsItsFeeOneOutOfRangeIsRefusedAndANewOneIsSelected() throws Exception {
        Address downtown = new Address("Ann Lee", "5125550100", "700 Lavaca St", "", "Austin", "TX", "78701");
        Address cedarPark = new Address("Ann Lee", "5125550100", "1 Main St", "", "Cedar Park", "TX", "78613");
        signUpWith(downtown, cedarPark);
        TestServer.addToCart("item-cola", 2);
        CartActivity screen = openCart();
        assertEquals("Select a delivery address", text(screen, R.id.address_text_view));

        pickAddressRow(screen, 1);
        TestServer.await(() -> cart.selectedAddress != null && cart.selectedAddress.getDistanceInMeter() > 0);
        assertEquals(downtown.getAddressText(true), text(screen, R.id.address_text_view));
        assertEquals("You need $6.00 more for delivery", text(screen, R.id.footer_btn));
        assertFalse(screen.findViewById(R.id.footer_btn).isEnabled());
        TestServer.addToCart("item-caesar", 1);
        screen.refreshCart();
        assertEquals("$4.99", text(screen, R.id.deliveryCost));
        assertTrue(screen.findViewById(R.id.footer_btn).isEnabled());

        Dialog before = ShadowDialog.getLatestDialog();
        pickAddressRow(screen, 2);
        AlertDialog refused = (AlertDialog) nextDialog(before);
        assertEquals("This address is outside the delivery area.", message(refused));
        assertNull(cart.selectedAddress);
        assertEquals("This address is outside the delivery area.", text(screen, R.id.address_text_view));

        pickAddressRow(screen, 3);
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(AddAddressActivity.class.getName(), add.getComponent().getClassName());
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class, add).setup().get();
        String[][] fields = {{"Ann Lee", "5125550100", "1100 E 5th St", "Austin", "TX", "78702"}};
        int[] ids = {R.id.nameText, R.id.phoneText, R.id.addressLine1, R.id.cityText, R.id.stateText, R.id.zipcodeText};
        for (int i = 0; i < ids.length; i++) ((TextView) form.findViewById(ids[i])).setText(fields[0][i]);
        form.findViewById(R.id.footer_btn).performClick();
        TestServer.await(form::isFinishing);
        shadowOf(screen).receiveResult(add, shadowOf(form).getResultCode(), null);
        TestServer.await(() -> cart.selectedAddress != null && cart.selectedAddress.getDistanceInMeter() > 0);
        assertEquals("78702", cart.selectedAddress.getZipcode());
    }

    @Test
    public void deliveryAtALocationWithoutItSaysItIsUnavailable() throws Exception {
        TestServer.startFresh();
        OrderConfig.merchantId = "biz-multi";
        TestServer.chooseLocation(2);
        signUpWith();
        TestServer.addToCart("item-fries", 1);
        CartActivity screen = openCart();
        assertEquals("Delivery is not available right now.", text(screen, R.id.address_text_view));
        Dialog before = ShadowDialog.getLatestDialog();
        click(screen, R.id.order_type_delivery);
        assertEquals("Delivery is not available right now.", message(nextDialog(before)));
    }

    @Test
    public void pickUpWhereTheLocationHidesTheTipHidesTheTipChoiceToo() throws Exception {
        TestServer.startFresh();
        OrderConfig.merchantId = "biz-multi";
        TestServer.chooseLocation(1);
        assertTrue(OrderConfig.getDefaultLocation().isHidePickUpTip());
        TestServer.addToCart("item-fries", 1);
        CartActivity screen = openCart();
        assertTrue(screen.findViewById(R.id.txt_tip_15).isShown());
        click(screen, R.id.order_type_pickup);
        assertFalse(screen.findViewById(R.id.tipText).isShown());
        assertFalse(screen.findViewById(R.id.txt_tip_15).isShown());
    }

    @Test
    public void aValidCouponShowsItsDiscountAndAnInvalidOneIsClearedWithTheServersReason() throws Exception {
        signUpWith();
        TestServer.addToCart("item-caesar", 2);
        CartActivity screen = openCart();
        click(screen, R.id.order_type_pickup);
        assertEquals("$17.00", text(screen, R.id.sub_total_amt));
        assertEquals("$1.40", text(screen, R.id.taxText));
        assertEquals("$0.51", text(screen, R.id.serviceFeeText));
        assertEquals("$18.91", text(screen, R.id.total_amt));
        click(screen, R.id.serviceFeeToolTip);
        View tip = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("A 3% service fee supports our kitchen staff.", ((TextView) tip.findViewById(R.id.tooltip_text)).getText().toString());

        ((EditText) screen.findViewById(R.id.coupon_txt)).setText("SAVE10");
        click(screen, R.id.couponApplyButton);
        TestServer.await(() -> screen.findViewById(R.id.couponDiscountParent).getVisibility() == View.VISIBLE);
        assertEquals("-$1.70", text(screen, R.id.discount_amt));
        assertEquals("$17.16", text(screen, R.id.total_amt));

        click(screen, R.id.couponApplyButton);
        assertEquals(View.GONE, screen.findViewById(R.id.couponDiscountParent).getVisibility());
        ((EditText) screen.findViewById(R.id.coupon_txt)).setText("EXPIRED20");
        Dialog before = ShadowDialog.getLatestDialog();
        click(screen, R.id.couponApplyButton);
        assertEquals("This coupon expired on 2020-12-31.", message(nextDialog(before)));
        assertEquals("", text(screen, R.id.coupon_txt));
        assertFalse(((android.widget.ToggleButton) screen.findViewById(R.id.couponApplyButton)).isChecked());
        assertNull(cart.getCoupon());
        assertEquals("$18.91", text(screen, R.id.total_amt));
    }

    @Test
    public void theChosenTipSetsTheTotalAndCurbsideAsksForTheVehicle() throws Exception {
        signUpWith();
        TestServer.addToCart("item-caesar", 2);
        CartActivity screen = openCart();
        click(screen, R.id.order_type_pickup);
        assertEquals("Tip Amount:", text(screen, R.id.tipTitle));
        assertEquals("$0.00", text(screen, R.id.tipText));
        assertEquals("15%\n$2.55", text(screen, R.id.txt_tip_15));
        click(screen, R.id.txt_tip_15);
        assertEquals("$2.55", text(screen, R.id.tipText));
        assertEquals("$21.46", text(screen, R.id.total_amt));

        click(screen, R.id.txt_tip_custom);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.custom_tip_bg).getVisibility());
        ((EditText) screen.findViewById(R.id.custom_tip_edt_txt)).setText("4");
        click(screen, R.id.doneTxtVew);
        assertEquals(View.GONE, screen.findViewById(R.id.custom_tip_bg).getVisibility());
        assertEquals("Custom\n$4.00", text(screen, R.id.txt_tip_custom));
        assertEquals("$22.91", text(screen, R.id.total_amt));

        click(screen, R.id.checkboxCurbside);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llCurbside).getVisibility());
        assertEquals(OrderConfig.getDefaultLocation().curbsideInstructions, text(screen, R.id.tvCurbsideInstruction));
        ((EditText) screen.findViewById(R.id.etVehicleMakeModel)).setText("Honda Civic");
        Dialog before = ShadowDialog.getLatestDialog();
        click(screen, R.id.footer_btn);
        assertEquals("Please enter vehicle color ", message(nextDialog(before)));
        ((EditText) screen.findViewById(R.id.etVehicleColor)).setText("Blue");
        click(screen, R.id.footer_btn);
        assertEquals("Blue", cart.getVehicle().getFirstName());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.txtPayWithCard).getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.txtGooglePay).getVisibility());
    }
}
