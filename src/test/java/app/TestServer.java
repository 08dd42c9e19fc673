/*
 * Gives every test one shared stub backend and a blank app state, plus helpers that drive the app
 * the way its screens do. startFresh must run first in each test. On first use it starts the
 * server, and every time it wipes server data and clears the static app state that would otherwise
 * carry over between tests in one JVM. chooseLocation must come before addToCart, because adding
 * reads the menu of the location that choosing sets. Every asynchronous helper waits through
 * await, which keeps pumping the main looper so callbacks posted there are delivered.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import app.backend.BackendService;
import app.config.ThemeColors;
import app.order.CartItem;
import app.order.CartManager;
import app.order.ItemDetail;
import app.order.OrderConfig;
import app.order.ParseUserAccount;
import app.order.UserSession;
import stubserver.StubServer;

/** The stub server for a test: started once per JVM, its state and the app's state reset per test. */
public final class TestServer {
    private TestServer() {
    }

    /** Starts the server if needed and forgets what earlier tests left: users, orders, the signed-in user, the business. */
    public static void startFresh() throws Exception {
        // ensureStarted comes before reset so the reset reaches a running server; later calls in
        // the same JVM reuse that server.
        StubServer.ensureStarted();
        StubServer.reset();
        UserSession.logOut();
        CartManager.getInstance().reset();
        OrderConfig.merchantId = "YOUR_MERCHANT_ID";
        ThemeColors.menuType = ThemeColors.MenuType.Tabs;
        ThemeColors.setChefInstructionHidden(false);
        // Both fields are set back to null by reflection, so no location or group choice from an
        // earlier test carries over.
        for (String name : new String[] {"defaultLocation", "groupSelection"}) {
            Field field = OrderConfig.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The location list and the id map beside it are both emptied, so a later load finds only
        // the locations of the business it loads.
        OrderConfig.getLocations().clear();
        Field byId = OrderConfig.class.getDeclaredField("locationsById");
        byId.setAccessible(true);
        ((HashMap<?, ?>) byId.get(null)).clear();
    }

    /** Loads the business OrderConfig names and chooses one of its locations, as the first screens do. */
    public static void chooseLocation(int index) throws InterruptedException {
        // The business must load before a location is selected, because the index points into the
        // list that loading fills; a failure at either step becomes an AssertionError carrying the
        // callback's message.
        Result loaded = new Result();
        BackendService.loadBusinessDetails(OrderConfig.getMerchantId(), loaded.callback());
        if (loaded.await().error != null) {
            throw new AssertionError(loaded.error);
        }
        Result chosen = new Result();
        OrderConfig.selectLocation(OrderConfig.getLocations().get(index), chosen.callback());
        if (chosen.await().error != null) {
            throw new AssertionError(chosen.error);
        }
    }

    /** Adds quantity of an item of the chosen location's menu to the cart. */
    public static CartItem addToCart(String itemId, int quantity) {
        // Relies on chooseLocation having set the default location and its menu.
        ItemDetail item = OrderConfig.getDefaultLocation().getMenu().findItem(itemId);
        CartItem cartItem = new CartItem(item, item.getOptionCategories(), quantity, "");
        CartManager.getInstance().addItem(cartItem);
        return cartItem;
    }

    /** Runs the main looper until done() holds, so callbacks posted from network threads arrive. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is 15 seconds. Each pass runs the main-looper tasks that are due, then
        // sleeps 10 ms so network threads can progress before done is checked again.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A new user signed up (and so signed in) through the Parse SDK. */
    public static ParseUserAccount signUp(String name, String phone) throws ParseException {
        ParseUserAccount user = new ParseUserAccount();
        // A random eight-character suffix gives each call its own username and email, so repeated
        // sign-ups don't collide.
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("secret1");
        user.setName(name);
        user.setPhoneNumber(phone);
        user.signUp();
        // signUp also signs the new user in, so the current user is the account just created.
        return ParseUserAccount.getCurrentUser();
    }

    /** Collects what an app callback reports. */
    public static final class Result {
        public final ArrayList<String> data = new ArrayList<>();
        public String error;
        public boolean done;

        public app.callback.ResultCallback callback() {
            // A null list adds nothing. The message, null on success, replaces any earlier one.
            // done is set last, so await sees the other fields already written.
            return (list, message) -> {
                if (list != null) data.addAll(list);
                error = message;
                done = true;
            };
        }

        /**
         * Returns itself so a caller can wait and read error or data in one expression.
         */
        public Result await() throws InterruptedException {
            TestServer.await(() -> done);
            return this;
        }
    }

}
