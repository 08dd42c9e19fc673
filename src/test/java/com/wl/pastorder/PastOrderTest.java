/*
 * Drives PastOrderActivity against the stub server. Helpers place real orders through the cart,
 * open the screen with a given intent, and read rows, dialogs and started activities back out.
 * open stores the activity and its list in fields that the row, text and shown helpers then use,
 * so open must run before them, and again after any change that only a new screen would show.
 * Orders are numbered 1001 and 1002 in placement order and listed newest first, so row 0 is the
 * latest order. Every test starts with a fresh server that approves payments.
 */
package com.wl.pastorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.Fixtures;
import app.TestServer;
import app.backend.AppUtils;
import app.model.Address;
import app.order.CartManager;
import app.order.Coupon;
import app.order.Fulfillment;
import app.order.OrderConfig;
import app.order.PersonName;
import app.order.UserSession;
import com.wl.usrapp.CartActivity;
import com.wl.usrapp.LoginActivity;
import freshbytes.sliceeat.R;
import stubserver.StubServer;

/** Past orders, their details, favourites, reorder, refresh and the order just placed. */
@RunWith(RobolectricTestRunner.class)
public class PastOrderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CartManager cart = CartManager.getInstance();
    private static final Fulfillment.FulfillmentType PICK_UP = Fulfillment.FulfillmentType.PickUp;
    /**
     * Set by open and replaced on each call, so the row helpers always read the most recent
     * screen.
     */
    private PastOrderActivity screen;
    private ListView list;

    @Before
    public void fresh() throws Exception {
        TestServer.startFresh();
        // Approving payments up front means every place call succeeds and returns an id.
        StubServer.setPaymentsApproved(true);
    }

    /** Places what the cart holds, as checkout does, and empties the cart. */
    private String place(Fulfillment.FulfillmentType type) throws Exception {
        CartManager.orderType = type;
        TestServer.Result placed = new TestServer.Result();
        // The payment token is added to the payload as checkout does; the first data value of the
        // result is the new order's id.
        cart.placeOrder(cart.buildOrderPayload().put("paymentToken", "tok_visa_4242_12_2030_x1"), placed.callback());
        String id = placed.await().data.get(0);
        // Reset empties the cart, so the next order holds only what is added after this call.
        cart.reset();
        return id;
    }

    /** Order 1001: a curbside pick-up, scheduled, with instructions; order 1002: a delivery with a coupon. */
    private void twoOrders() throws Exception {
        TestServer.chooseLocation(0);
        TestServer.signUp("Ann Lee", "5125550100");
        TestServer.addToCart("item-margherita", 2).getItemOptions().findCategory("Size").selectOnly(1);
        // The vehicle, curbside flag, schedule and instructions apply to this first order, the
        // pick-up. The list later shows them on row 1.
        cart.setVehicle(new PersonName("Honda Civic", "Red"));
        cart.toggleCurbside();
        cart.scheduledTime = Calendar.getInstance();
        cart.setOrderInstructions("Ring twice");
        place(PICK_UP);
        TestServer.addToCart("item-caesar", 2);
        cart.selectedAddress = new Address("Ann Lee", "5125550100", "1 Main St", "", "Austin", "TX", "78702");
        cart.selectedAddress.setDistanceInMeter(2582);
        // 10% of the $17.00 subtotal of two Caesar salads is the -$1.70 discount that row 0 shows
        // for order 1002.
        cart.setCoupon(new Coupon(Fixtures.json("{'couponCode':'SAVE10','percentOff':10}")));
        place(Fulfillment.FulfillmentType.Delivery);
    }

    private void open(Intent intent) throws InterruptedException {
        screen = Robolectric.buildActivity(PastOrderActivity.class, intent).setup().get();
        list = screen.findViewById(R.id.pastOrderListView);
        // The adapter is set only once the orders have loaded asynchronously, so this waits for it
        // before any row is read.
        TestServer.await(() -> list.getAdapter() != null);
    }

    private View row(int index) {
        // Robolectric does not lay out views by itself, so the list is measured and laid out on
        // each call. The tall exact height makes every row a child, and child index matches
        // adapter position because the list is not scrolled. Laying out again after a click also
        // rebinds the rows to their new state.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        return list.getChildAt(index);
    }

    private String text(int row, int id) {
        return ((TextView) row(row).findViewById(id)).getText().toString();
    }

    private int shown(int row, int id) {
        return row(row).findViewById(id).getVisibility();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        // Idling the main looper runs whatever the button click posted, such as starting the next
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String started() throws InterruptedException {
        // The activity may be started only after asynchronous work, so this waits for it.
        // getNextStartedActivity consumes the intent, so a second call sees the next start.
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The end of a pull on the list: the layout calls the screen's refresh listener (Robolectric
     * does not draw, so the layout's spinner animation never reaches that call by itself).
     */
    private void pull() throws Exception {
        // mListener is a private field of SwipeRefreshLayout that holds the screen's refresh
        // listener; it is reached by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipeContainer))).onRefresh();
    }

    @Test
    public void pastOrdersAreListedNewestFirstAndOpenOnTap() throws Exception {
        twoOrders();
        open(new Intent());
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: the delivery, placed second, is on top.
        assertEquals("1002", text(0, R.id.orderID));
        assertEquals("1001", text(1, R.id.orderID));
        assertEquals(View.GONE, shown(0, R.id.llOrderDetailView));

        // Expanding one row collapses the other, and tapping the same toggle again collapses it,
        // so at most one detail view is open at a time.
        row(1).findViewById(R.id.expandOrderDetail).performClick();
        assertEquals(View.VISIBLE, shown(1, R.id.llOrderDetailView));
        assertEquals(View.GONE, shown(0, R.id.llOrderDetailView));
        row(0).findViewById(R.id.expandOrderDetail).performClick();
        assertEquals(View.VISIBLE, shown(0, R.id.llOrderDetailView));
        assertEquals(View.GONE, shown(1, R.id.llOrderDetailView));
        row(0).findViewById(R.id.expandOrderDetail).performClick();
        assertEquals(View.GONE, shown(0, R.id.llOrderDetailView));
    }

    @Test
    public void eachRowShowsTheStoredOrder() throws Exception {
        twoOrders();
        open(new Intent());
        // The session list mirrors the on-screen order: index 0 is the delivery and index 1 the
        // pick-up.
        Fulfillment delivery = UserSession.orders.get(0);
        Fulfillment pickUp = UserSession.orders.get(1);
        assertEquals("Curbside Pickup", text(1, R.id.pickup_textView));
        // The vehicle is shown colour first, then make and model.
        assertEquals("Red Honda Civic", text(1, R.id.tvVehicleDetails));
        // The schedule row is visible because order 1001 was given a scheduled time.
        assertEquals(View.VISIBLE, shown(1, R.id.llwhen));
        assertEquals("Ring twice", text(1, R.id.tvOrderInst));
        assertEquals("Margherita Pizza", text(1, R.id.itemName));
        assertEquals("2", text(1, R.id.itemQty));
        assertEquals("Size: Large 14 in", text(1, R.id.past_option_category_view));
        ImageView image = row(1).findViewById(R.id.itemImage);
        // The item image loads asynchronously, so the test waits until a drawable is set.
        TestServer.await(() -> image.getDrawable() != null);
        // The tip label reads "Tip Amount:" for pick-up and "Driver Tip:" for delivery, as the
        // next block checks.
        assertEquals("Tip Amount:", text(1, R.id.tip_label));
        assertEquals(View.GONE, shown(1, R.id.llDelivery));
        assertEquals(View.GONE, shown(1, R.id.couponDiscountParentPastOrder));
        assertEquals(AppUtils.formatCurrency(pickUp.getTotalAmount()), text(1, R.id.orderPrice));
        // A newly placed order shows the received status and only the first live-status step.
        assertEquals("Received", text(1, R.id.orderStatus));
        assertEquals("Order received", text(1, R.id.liveOrderStatus1));
        assertEquals(View.GONE, shown(1, R.id.llLiveOrder2));

        assertEquals("Delivery", text(0, R.id.pickup_textView));
        assertEquals("Driver Tip:", text(0, R.id.tip_label));
        assertEquals(View.VISIBLE, shown(0, R.id.llDelivery));
        assertEquals(AppUtils.formatCurrency(delivery.getDeliveryFee()), text(0, R.id.deliveryPrice));
        // 10% of the $17.00 subtotal of two Caesar salads.
        assertEquals("-$1.70", text(0, R.id.discount_amt_past_order));
        assertEquals(View.VISIBLE, shown(0, R.id.llServiceFee));
        // The restaurant line is the address of the location where the order was placed, not the
        // delivery address.
        assertEquals("600 Congress Ave, Suite 101, Austin, TX 78701", text(0, R.id.orderRestaurant));
    }

    @Test
    public void signedOutTheListAsksToSignInFirst() throws Exception {
        // No sign-up has happened, so the screen asks the user to log in instead of loading
        // orders. The positive button leads to LoginActivity.
        screen = Robolectric.buildActivity(PastOrderActivity.class).setup().get();
        assertEquals("Please login to see your orders", dialogText(android.R.id.message));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), started());
    }

    @Test
    public void aFavouriteIsKeptAtTheServerAndListedUnderFavourites() throws Exception {
        twoOrders();
        open(new Intent());
        // The favourites tab filters the list to favourite orders. None exist yet, so the empty
        // message appears.
        screen.findViewById(R.id.show_fav).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("You have no favorite order.", ((TextView) screen.findViewById(R.id.no_order)).getText().toString());

        screen.findViewById(R.id.show_recent).performClick();
        // Row 1 is order 1001. The favourite toggle goes to the server, and the loading dialog is
        // shown while it does.
        row(1).findViewById(R.id.rlFavorite).performClick();
        TestServer.await(() -> !screen.loadingDialog.isShowing());
        // The filled icon resource marks the row as a favourite.
        assertEquals(R.drawable.favorite_white, shadowOf(((ImageView) row(1).findViewById(R.id.favorite_icon)).getDrawable()).getCreatedFromResId());

        // A new screen must load the favourite back from the server, which shows it was stored
        // there and not only in the row.
        open(new Intent());
        screen.findViewById(R.id.show_fav).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1001", text(0, R.id.orderID));
        // Removing the favourite while on the favourites tab drops the row at once and shows the
        // empty view.
        row(0).findViewById(R.id.rlFavorite).performClick();
        TestServer.await(() -> !screen.loadingDialog.isShowing());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_noOrder).getVisibility());
    }

    @Test
    public void pullingOnTheFavouritesTabListsTheFavouritesMadeSince() throws Exception {
        twoOrders();
        open(new Intent());
        screen.findViewById(R.id.show_fav).performClick();
        // Each pass marks one more order as a favourite directly on the model, older order first.
        // The open screen learns of it only through the pull, so the count must grow to 1, then 2.
        for (int made = 1; made <= 2; made++) {
            TestServer.Result done = new TestServer.Result();
            UserSession.orders.get(2 - made).toggleFavorite(done.callback());
            done.await();
            pull();
            TestServer.await(() -> !screen.loadingDialog.isShowing());
            assertEquals(made, list.getAdapter().getCount());
        }
    }

    @Test
    public void reorderFillsTheCartAfterAskingToClearItAndNamesWhatIsGone() throws Exception {
        twoOrders();
        open(new Intent());
        // A non-empty cart makes reorder ask before clearing it.
        TestServer.addToCart("item-cola", 1);
        row(1).findViewById(R.id.rlReorder).performClick();
        assertEquals("Cart Not Empty!", dialogText(androidx.appcompat.R.id.alertTitle));
        // Confirming clears the cola, copies order 1001's item, quantity and Large size into the
        // cart, then opens the cart.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(CartActivity.class.getName(), started());
        assertEquals(1, cart.getItemCount());
        assertEquals("Margherita Pizza", cart.getItem(0).getMenuItem().getName());
        assertEquals(2, cart.getItem(0).getQuantity());
        assertEquals("[\"Large 14 in\"]", cart.getItem(0).getItemOptions().toSelectedJson().getJSONObject(0).getJSONArray("selectedKeys").toString());

        // Marking the Caesar salad as not live means reordering order 1002 adds nothing.
        OrderConfig.getDefaultLocation().getMenu().findItem("item-caesar").live = false;
        row(0).findViewById(R.id.rlReorder).performClick();
        // This confirms clearing the cart, which still holds the Margherita from the first
        // reorder.
        press(DialogInterface.BUTTON_POSITIVE);
        // The message names the item by its object id. Its OK button still opens the cart, which
        // is now empty.
        assertEquals("item-caesar was not added as either it's not available or it's options have changed. Please review your order.", dialogText(android.R.id.message));
        assertEquals(0, cart.getItemCount());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(CartActivity.class.getName(), started());
    }

    @Test
    public void reorderFromAnotherLocationSwitchesToItFirst() throws Exception {
        // This merchant has several locations. The order is placed at location 0 and then another
        // location is selected, so the order's location differs from the current one.
        OrderConfig.merchantId = "biz-multi";
        TestServer.chooseLocation(0);
        TestServer.signUp("Ann Lee", "5125550100");
        TestServer.addToCart("item-fries", 3);
        place(PICK_UP);
        TestServer.Result chosen = new TestServer.Result();
        OrderConfig.selectLocation(OrderConfig.getLocationById("loc-soco"), chosen.callback());
        chosen.await();

        open(new Intent());
        row(0).findViewById(R.id.rlReorder).performClick();
        assertEquals("Order location different than current set location!",
                dialogText(androidx.appcompat.R.id.alertTitle));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(CartActivity.class.getName(), started());
        // Confirming switches back to the order's location before refilling the cart with the
        // three fries.
        assertEquals("loc-domain", OrderConfig.getDefaultLocation().getObjectId());
        assertEquals(3, cart.getTotalQuantity());
    }

    @Test
    public void pullingReloadsTheOrdersOnlineAndWarnsOffline() throws Exception {
        TestServer.chooseLocation(0);
        TestServer.signUp("Ann Lee", "5125550100");
        TestServer.addToCart("item-caesar", 1);
        place(PICK_UP);
        open(new Intent());
        // Only the first order exists when the screen opens. The second is placed afterwards, so
        // only a pull can show it.
        assertEquals(1, list.getAdapter().getCount());
        TestServer.addToCart("item-cola", 1);
        place(PICK_UP);
        int pageSize = UserSession.getPageSize();
        pull();
        TestServer.await(() -> list.getAdapter().getCount() == 2);
        // Each online pull widens the page size by 10.
        assertEquals(pageSize + 10, UserSession.getPageSize());

        // Removing the active network makes the next pull fail its connectivity check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull();
        assertEquals("Please check your internet connection.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogMessage)).getText().toString());
        // The offline pull leaves the page size unchanged.
        assertEquals(pageSize + 10, UserSession.getPageSize());
    }

    @Test
    public void theOrderJustPlacedShowsAloneWithItsAcceptedBanner() throws Exception {
        TestServer.chooseLocation(0);
        TestServer.signUp("Ann Lee", "5125550100");
        TestServer.addToCart("item-caesar", 1);
        String first = place(PICK_UP);
        TestServer.addToCart("item-cola", 1);
        String second = place(PICK_UP);

        // An orderId extra limits the list to that single order and shows the order-accepted
        // banner instead of the delivery-type background.
        open(new Intent().putExtra("orderId", first));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1001", text(0, R.id.orderID));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.orderAcceptedview).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.delivery_type_bg).getVisibility());

        // opened from a push: no banner
        open(new Intent().putExtra("orderId", second).putExtra("isOrderNotification", true));
        // Each open builds a new activity, so this screen lists only order 1002.
        assertEquals("1002", text(0, R.id.orderID));
        assertEquals(View.GONE, screen.findViewById(R.id.orderAcceptedview).getVisibility());
    }
}
