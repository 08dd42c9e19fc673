/*
 * Exercises the backend calls against the stub server: loading business details and menus, error
 * replies and an unreachable server, coupon validation, geocoding and distance, saving cards, and
 * a maps service answering 503. Each test starts from startFresh, and most first load a business
 * so that OrderConfig has a default location to work from. Asynchronous replies are caught in
 * Result objects or atomic references and waited for with TestServer.await. Tests that stop the
 * stub server restart it in a finally block, because that one server serves every later test in
 * the JVM.
 */
package app.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.TestServer;
import app.callback.DistanceCallback;
import app.config.Constants;
import app.order.Coupon;
import app.order.MenuCatalog;
import app.order.OrderConfig;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BackendServiceTest {

    @Before
    public void server() throws Exception {
        TestServer.startFresh();
    }

    /**
     * Loads the business with the given id, waits for its callback and returns the filled Result.
     */
    static TestServer.Result loadBusiness(String bizId) throws InterruptedException {
        TestServer.Result result = new TestServer.Result();
        BackendService.loadBusinessDetails(bizId, result.callback());
        return result.await();
    }

    /**
     * A multi-location business fills the name, the location count and the per-location menu flag.
     * Loading a second business afterwards replaces the locations and leaves one.
     */
    @Test
    public void businessDetailsFillTheConfigWithOneOrSeveralLocations() throws Exception {
        assertNull(loadBusiness("biz-multi").error);
        assertEquals("Northside Grill", OrderConfig.getName());
        assertEquals(3, OrderConfig.getLocationCount());
        assertFalse(OrderConfig.isMenuSameForAllLocation());

        assertNull(loadBusiness("YOUR_MERCHANT_ID").error);
        assertEquals(1, OrderConfig.getLocationCount());
        assertEquals("loc-main", OrderConfig.getLocations().get(0).getObjectId());
    }

    /**
     * Loads the groups and items into a fresh catalog, passing null as the second argument. The
     * test checks that each item links to its group, carries option categories and keeps its live
     * flag, and that the catalog has several sections.
     */
    @Test
    public void groupsAndItemsFillTheCatalog() throws Exception {
        loadBusiness("YOUR_MERCHANT_ID");
        MenuCatalog catalog = new MenuCatalog();
        TestServer.Result result = new TestServer.Result();
        BackendService.loadGroupAndItems("YOUR_MERCHANT_ID", null, catalog, result.callback());
        assertNull(result.await().error);
        assertEquals("grp-pizza-classic", catalog.findItem("item-margherita").getGroup().getGroupId());
        assertTrue(catalog.findItem("item-margherita").getOptionCategories().getCount() > 1);
        assertFalse(catalog.findItem("item-veggie-supreme").isLive());
        assertTrue(catalog.getSectionCount() > 1);
    }

    /**
     * An error reply arrives as the server's own message, while a stopped server yields the app's
     * generic network message. The finally block restarts the server even when the assertion
     * fails.
     */
    @Test
    public void anErrorReplyAndADeadServerReachTheCallbackAsMessages() throws Exception {
        assertEquals("No business with id nowhere", loadBusiness("nowhere").error);
        StubServer.stop();
        try {
            assertEquals(Constants.NETWORK_ERROR_MESSAGE, loadBusiness("YOUR_MERCHANT_ID").error);
        } finally {
            StubServer.ensureStarted();
        }
    }

    /**
     * A valid code replies with a JSONObject. An invalid one goes to onError, which stores the
     * message and the numeric code joined by a slash, so the type of the stored value shows which
     * path ran.
     */
    @Test
    public void couponsAreValidatedAtTheBackend() throws Exception {
        loadBusiness("YOUR_MERCHANT_ID");
        AtomicReference<Object> reply = new AtomicReference<>();
        ResultCallback<JSONObject> callback = new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                reply.set(result);
            }

            @Override
            public void onError(String error, String code) {
                reply.set(error + "/" + Integer.parseInt(code));
            }
        };
        new Coupon("SAVE10").validate(30, callback);
        TestServer.await(() -> reply.get() != null);
        Coupon coupon = new Coupon("SAVE10");
        // The reply is applied to a fresh Coupon to read its percentage off, which is 10 for this
        // code.
        coupon.applyResponse((JSONObject) reply.get());
        assertEquals(10.0, coupon.getPercentOff(), 0.001);

        // Cleared so the next await waits for the new reply instead of returning the old one at
        // once.
        reply.set(null);
        new Coupon("EXPIRED20").validate(30, callback);
        TestServer.await(() -> reply.get() != null);
        assertTrue(String.valueOf(reply.get()), reply.get() instanceof String);
    }

    /** What geocoding the address reports: a LatLng, or the error message. */
    private static Object geocode(String address) throws InterruptedException {
        AtomicReference<Object> found = new AtomicReference<>();
        AppUtils.geocodeAddress(RuntimeEnvironment.getApplication(), address, new SimpleResultCallback<LatLng>() {
            @Override
            public void onSuccess(LatLng result) {
                found.set(result);
            }

            @Override
            public void onError(String error) {
                found.set(String.valueOf(error));
            }
        });
        TestServer.await(() -> found.get() != null);
        return found.get();
    }

    /** What the default location measures from point: metres, or "error " and the message. */
    private static String distanceFrom(LatLng point) throws InterruptedException {
        AtomicReference<String> distance = new AtomicReference<>();
        // Needs a loaded business, since it measures from the default location.
        OrderConfig.getDefaultLocation().computeDistance(point, new DistanceCallback() {
            @Override
            public void onSuccess(String result) {
                distance.set(result);
            }

            @Override
            public void onError(String errorMessage) {
                distance.set("error " + errorMessage);
            }
        });
        TestServer.await(() -> distance.get() != null);
        return distance.get();
    }

    @Test
    public void addressesAreGeocodedAndDistancesMeasured() throws Exception {
        loadBusiness("YOUR_MERCHANT_ID");
        // The geocoded point lies within 0.05 degrees of latitude 30.26, and its distance from the
        // default location is about 2582 metres, give or take 50. An address the service can't
        // resolve yields a message instead of a LatLng.
        LatLng point = (LatLng) geocode("Austin, TX 78702");
        assertEquals(30.26, point.latitude, 0.05);
        assertEquals(2582, Integer.parseInt(distanceFrom(point)), 50);
        assertTrue(geocode("99999") instanceof String);
    }

    /**
     * calls is reset before each save, and the loop waits for the first callback. The 300 ms sleep
     * after the last save lets any extra callback arrive, so the final count of 1 shows the second
     * save also reports once.
     */
    @Test
    public void savingACardCallsBackOnceHoweverManyCardsTheCustomerHas() throws Exception {
        TestServer.signUp("Ann Lee", "5125550100");
        AtomicInteger calls = new AtomicInteger();
        for (String token : new String[] {"tok_visa_4242_12_2030_a", "tok_visa_1881_11_2031_b"}) {
            calls.set(0);
            BackendService.saveCard(RuntimeEnvironment.getApplication(), token, (list, error) -> calls.incrementAndGet());
            TestServer.await(() -> calls.get() > 0);
        }
        Thread.sleep(300);
        assertEquals(1, calls.get());
    }

    @Test
    public void aBusyMapsServiceReachesTheGeocodeAndDistanceCallbacksAsErrors() throws Exception {
        loadBusiness("YOUR_MERCHANT_ID");
        StubServer.stop();
        // The stub is stopped to free its port. A plain HTTP server on the same port then answers
        // every path with 503, so maps requests sent to the stub's base URL get an error status.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(StubServer.baseUrl()).getPort()), 0);
        busy.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, 0);
            exchange.getResponseBody().write("Service Unavailable".getBytes());
            exchange.close();
        });
        busy.start();
        try {
            assertTrue(geocode("Austin, TX 78702") instanceof String);
            assertTrue(distanceFrom(new LatLng(30.26, -97.7)).startsWith("error "));
        } finally {
            // The busy server stops with no delay so the stub can take its port again.
            busy.stop(0);
            StubServer.ensureStarted();
        }
    }
}
