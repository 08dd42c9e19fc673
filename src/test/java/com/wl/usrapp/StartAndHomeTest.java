/*
 * Robolectric tests drive the splash and home screens against a stub backend and check which
 * screen each start-up path, tap or push opens. Every test begins from TestServer.startFresh, then
 * sets the order state it needs (a chosen location, a merchant id, a cart, a signed-up user)
 * before building an activity, because the screens read that state while they are set up.
 * Robolectric only records the intents an activity starts. So nextStarted pops them from the
 * shadow application's queue, newest first, and a test builds the next screen itself from the
 * captured intent when it must look inside it.
 */
package com.wl.usrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.google.firebase.FirebaseApp;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.wl.pastorder.PastOrderActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.TestServer;
import app.config.Constants;
import app.order.CartManager;
import app.order.Fulfillment;
import app.order.OrderConfig;
import app.order.ParseUserAccount;
import freshbytes.sliceeat.R;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {
    /**
     * Robolectric creates a new Application for each test; every shadowOf(app) call below reads
     * the intents this one has started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        TestServer.startFresh();
    }

    /** The next activity the app starts, once it has started one. */
    private Intent nextStarted() throws InterruptedException {
        // Waits on peek, which leaves the intent queued, then takes it with get, so each call
        // consumes exactly one started intent, the most recent.
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private Activity launchSplash(Intent extras) throws InterruptedException {
        // setup() runs create, start, post-create and resume, so whatever the splash does on
        // launch has begun when this returns; the intent's extras are how a notification tap is
        // imitated.
        return Robolectric.buildActivity(SplashActivity.class, extras).setup().get();
    }

    private MainActivity home() throws InterruptedException {
        // A location must be chosen before MainActivity is built; the assertions below compare the
        // screen's views with OrderConfig.getDefaultLocation().
        TestServer.chooseLocation(0);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startOpensHomeForOneLocationAndTheSearchForSeveral() throws Exception {
        Activity splash = launchSplash(new Intent());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Handing over to home also finishes the splash.
        assertTrue(splash.isFinishing());

        TestServer.startFresh();
        // Set after the second startFresh so the reset cannot undo it; with this merchant the
        // start goes to the location search instead of home.
        OrderConfig.merchantId = "biz-multi";
        launchSplash(new Intent());
        assertEquals(SearchLocationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theAppStartsParseAgainstTheStubWithItsPushChannel() throws Exception {
        assertTrue(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
        assertNull(ParseUserAccount.getCurrentUser());
        // ParseObject.create returns the subclass registered for a class name, so this shows
        // ParseUserAccount is registered for _User.
        assertTrue(ParseObject.create("_User") instanceof ParseUserAccount);
        assertFalse(FirebaseApp.getApps(app).isEmpty());
        // Parse gives an installation an objectId only once the backend has saved it, so waiting
        // for one shows the installation reached the stub.
        TestServer.await(() -> ParseInstallation.getCurrentInstallation().getObjectId() != null);
        assertTrue(ParseInstallation.getCurrentInstallation().getList("channels").contains("freshbytes.sliceeat"));
    }

    @Test
    public void withTheBackendDownTryAgainRetriesAndThenProceeds() throws Exception {
        // With the backend stopped the splash cannot load, so it must fall back to the error
        // dialog.
        StubServer.stop();
        try {
            launchSplash(new Intent());
            TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            // Restarted in finally so a timed-out wait cannot leave the stub down for later tests,
            // and before the retry click so that the retry can succeed.
            StubServer.ensureStarted();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Constants.NETWORK_ERROR_MESSAGE, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Close App", ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aPushOpensThatPastOrderOverTheFirstScreen() throws Exception {
        TestServer.chooseLocation(0);
        TestServer.signUp("Ann Lee", "5125550100");
        TestServer.addToCart("item-caesar", 1);
        CartManager.orderType = Fulfillment.FulfillmentType.PickUp;
        StubServer.setPaymentsApproved(true);
        TestServer.Result placed = new TestServer.Result();
        // With payments approved on the stub the order goes through; the payload is the cart's
        // own, with a test payment token added.
        CartManager.getInstance().placeOrder(CartManager.getInstance().buildOrderPayload().put("paymentToken", "tok_visa_4242_12_2030_x1"), placed.callback());
        // The first entry of the result's data is taken as the new order's id.
        String orderId = placed.await().data.get(0);

        launchSplash(new Intent().putExtra("isOrderNotification", true).putExtra("orderId", orderId));
        // Two starts are expected, the first screen and the past order; waiting until the newest
        // is PastOrderActivity means both have happened, past order last.
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null
                && shadowOf(app).peekNextStartedActivity().getComponent().getClassName().equals(PastOrderActivity.class.getName()));
        // started last, so on top of the first screen
        Intent pastOrder = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Robolectric records started activities but does not launch them, so the screen is built
        // here from the captured intent.
        Activity screen = Robolectric.buildActivity(PastOrderActivity.class, pastOrder).setup().get();
        // The order number view may exist only once the order has loaded, so it is waited for
        // rather than read at once.
        TestServer.await(() -> screen.findViewById(R.id.orderID) != null);
        assertEquals("1001", ((TextView) screen.findViewById(R.id.orderID)).getText().toString());
    }

    @Test
    public void homeShowsTheLocationAndTogglesItsDetailPanel() throws Exception {
        MainActivity home = home();
        assertEquals("Wood-fired pizzas, salads and lemonade in the heart of downtown.",
                ((TextView) home.findViewById(R.id.descSingleViewTxtVw)).getText().toString());
        assertEquals(OrderConfig.getDefaultLocation().getAddress(), ((TextView) home.findViewById(R.id.address_txt)).getText().toString());
        assertEquals("Open", ((TextView) home.findViewById(R.id.openSingleViewTxtVw)).getText().toString());
        assertEquals(OrderConfig.getDefaultLocation().getName(),
                ((TextView) home.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title)).getText().toString());
        // The bar shows the first background from its layout up: the business's primary colour.
        View bar = home.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_layout);
        // Climbs from the title layout to the first ancestor with any background; the cast in the
        // next assert then requires that drawable to be a plain ColorDrawable.
        while (bar.getBackground() == null) {
            bar = (View) bar.getParent();
        }
        assertEquals(Color.rgb(46, 125, 50), ((ColorDrawable) bar.getBackground()).getColor());

        View panel = home.findViewById(R.id.location_detail_backview);
        // The toggle is checked against the starting visibility, so the test holds whichever state
        // the panel starts in; hidden must be GONE, not INVISIBLE.
        int before = panel.getVisibility();
        home.findViewById(R.id.logo_layout).performClick();
        assertEquals(before == View.VISIBLE ? View.GONE : View.VISIBLE, panel.getVisibility());
        home.findViewById(R.id.location_address_layout).performClick();
        assertEquals(before, panel.getVisibility());

        TestServer.addToCart("item-caesar", 2);
        // The cart was changed outside the screen, so the badge is refreshed by hand before it is
        // read; two of one item reads "2", a count of units rather than lines.
        home.updateCartBadge();
        assertEquals("2", ((TextView) home.getSupportActionBar().getCustomView().findViewById(R.id.cart_text)).getText().toString());
    }

    @Test
    public void anAnnouncementShowsOnHomeAndOpensTheMessages() throws Exception {
        // Not via home(), because the announcement has to be set on the chosen location after
        // choosing it and before setup reads it.
        TestServer.chooseLocation(0);
        OrderConfig.getDefaultLocation().announcement = "Closed on Thanksgiving";
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Closed on Thanksgiving", ((TextView) home.findViewById(R.id.msg_desc)).getText().toString());
        home.findViewById(R.id.message_layout).performClick();
        assertEquals(NotificationMessages.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void detailRowsOpenTheMapCallAndWebsite() throws Exception {
        MainActivity home = home();
        ListView rows = home.findViewById(R.id.locationDetailList);
        // Rows by position: 0 opens the map, 1 the phone call, 2 the website.
        rows.performItemClick(null, 0, 0);
        assertTrue(nextStarted().getDataString().startsWith("http://maps.google.com/maps?q=loc:30."));
        rows.performItemClick(null, 2, 0);
        // Peeked first so the action can be checked before nextStarted consumes the same intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).peekNextStartedActivity().getAction());
        assertTrue(nextStarted().getDataString().startsWith("http"));

        rows.performItemClick(null, 1, 0);
        // Calling first asks for CALL_PHONE with request code 1; Robolectric shows no permission
        // dialog, so that code and a result of 0 (PackageManager.PERMISSION_GRANTED) are fed back
        // by hand.
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        home.onRequestPermissionsResult(1, new String[] {Manifest.permission.CALL_PHONE}, new int[] {0});
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + OrderConfig.getDefaultLocation().getPhoneNumber(), call.getDataString());
    }

    @Test
    public void theMenuButtonOpensTheMenuTheBusinessNames() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.menuBtn).performClick();
        // Moves the main looper's clock on three seconds so that work the tap posted with a delay
        // runs before the started intent is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(FragmentMenuActivity.class.getName(), nextStarted().getComponent().getClassName());

        TestServer.startFresh();
        // For this merchant the same tap opens a different menu screen.
        OrderConfig.merchantId = "biz-multi";
        home = home();
        home.findViewById(R.id.menuBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MenuWithoutFragmentActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theDrawerLeadsToOrdersAndAccount() throws Exception {
        MainActivity home = home();
        ListView drawer = home.findViewById(R.id.left_drawer);
        // Drawer rows by position: 1 opens past orders, 2 the account.
        drawer.performItemClick(null, 1, 1);
        assertEquals(PastOrderActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A new home screen is built for the second row, so the finishing check below concerns
        // this screen alone.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        assertEquals(MyAccountActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void theAppFollowsGoingToTheBackgroundAndBack() throws Exception {
        // What Android does when the process starts: the manifest's startup provider runs, and
        // ProcessLifecycleOwner follows this app's activities (the library keeps one per process,
        // while Robolectric makes an Application per test).
        Field initializer = AppInitializer.class.getDeclaredField("sInstance");
        // Clearing the private static singleton makes the provider build a new initializer for
        // this test's Application; if the library renames the field, getDeclaredField throws
        // NoSuchFieldException.
        initializer.setAccessible(true);
        initializer.set(null, null);
        // The authority is the application id followed by .androidx-startup, as the startup
        // library declares it in the manifest.
        Robolectric.setupContentProvider(InitializationProvider.class, "freshbytes.sliceeat.androidx-startup");
        TestServer.chooseLocation(0);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
        assertTrue(ApplicationLifeCycle.isInForeground());
        home.pause().stop();
        // ProcessLifecycleOwner reports the stop only after a delay of under a second, so the
        // looper clock is moved on a full second; idle() alone does not advance time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ApplicationLifeCycle.isInForeground());
        // Coming back is reported without that delay, so a plain idle suffices.
        home.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ApplicationLifeCycle.isInForeground());
    }
}
