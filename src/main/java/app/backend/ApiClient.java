/*
 * Sends the app's backend requests through OkHttp. Most methods wrap a call in a JSON envelope of
 * functionName and params and hand it to postFunction; user calls also add userId and userSession
 * taken from the current ParseUserAccount. postFunction posts the envelope to BASE_URL plus an
 * endpoint path with the web key header and enqueues it. The caller's Callback gets the raw
 * response on an OkHttp worker thread, and nothing is parsed here. acceptPayment, createCustomer,
 * deletePaymentMethod, getOrder and getPastOrders return without calling back when isNotLoggedIn
 * is true. An exception caught while building a request is only printed, so the callback is not
 * called then either.
 */
package app.backend;

import android.net.Uri;

import app.order.OrderConfig;
import app.order.ParseUserAccount;
import app.order.UserSession;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import app.config.Constants;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Read once when the class loads. Each endpoint path starts with a slash and is appended as
     * is, so "/Order" gives BASE_URL followed by /Order.
     */
    public static final String BASE_URL = AppUtils.getBaseUrl();
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Headers is immutable, so this single instance is reused by every postFunction request.
     */
    public static final Headers WEB_KEY_HEADERS = new Headers.Builder().set("X-WL-Web-Key", "YOUR_WEB_KEY").build();

    /**
     * orderHash is nested unchanged under params and posted to /Order. Nothing is sent, and the
     * callback is not called, when there is no user or session token.
     */
    public static void acceptPayment(JSONObject orderHash, final Callback callback) {
        if (isNotLoggedIn())
            return;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("functionName", "acceptPayment");
            jsonObject.put("userId", getCurrentUserId());
            jsonObject.put("userSession", getCurrentSessionToken());
            jsonObject.put("params", orderHash);

            postFunction("/Order", jsonObject, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike postFunction, this request gets no body and no WEB_KEY_HEADERS value.
     */
    public static void fetchUrl(String url, final Callback callback) {
        // Request.Builder defaults to GET. url throws IllegalArgumentException for a string that
        // is not an http or https URL, and this method does not catch it.
        Request request = new Request.Builder().url(url).build();
        buildHttpClient().newCall(request)
                .enqueue(callback);
    }

    /**
     * Posts to /UserAccount with the caller's params nested unchanged. BackendService.saveCard
     * parses the returned card list from this response.
     */
    public static void createCustomer(JSONObject params, final Callback callback) {
        if (isNotLoggedIn())
            return;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("functionName", "createCustomer");
            jsonObject.put("userId", getCurrentUserId());
            jsonObject.put("userSession", getCurrentSessionToken());
            jsonObject.put("params", params);

            postFunction("/UserAccount", jsonObject, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same envelope as createCustomer under a different functionName.
     * BackendService.deleteCard fills params with customerId and token.
     */
    public static void deletePaymentMethod(JSONObject params, final Callback callback) {
        if (isNotLoggedIn())
            return;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("functionName", "deletePaymentMethod");
            jsonObject.put("userId", getCurrentUserId());
            jsonObject.put("userSession", getCurrentSessionToken());
            jsonObject.put("params", params);

            postFunction("/UserAccount", jsonObject, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every JSON call here goes through this method. The URL is plain concatenation, so path must
     * begin with a slash. The call runs asynchronously, so this method returns before any response
     * arrives.
     */
    public static void postFunction(String path, JSONObject params, final Callback callback) {
        String url = BASE_URL + path;
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, params.toString());
        // headers replaces the builder's whole header set with WEB_KEY_HEADERS, and post sets the
        // method to POST with the JSON body.
        Request request = new Request.Builder()
                .headers(WEB_KEY_HEADERS)
                .post(body)
                .url(url)
                .build();

        // A new client is built on each call, so requests share no connection pool or dispatcher.
        buildHttpClient().newCall(request)
                .enqueue(callback);
    }

    /**
     * Needs no login: the envelope carries only functionName and a params object holding bizId.
     */
    public static void getAllLocations(final String bizId, final Callback callback) {
        try {
            JSONObject params = new JSONObject();
            params.put("bizId", bizId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("functionName", "getAllLocations");
            jsonObject.put("params", params);

            postFunction("/BusinessDetail", jsonObject, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static OkHttpClient buildHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect, write and read each get their own one-minute limit, and a timeout reaches the
        // callback's onFailure.
        builder.connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES);
        return builder.build();
    }

    public static void getGroupDetails(final String bizId, final String locId, final Callback callback) {
        try {
            JSONObject params = new JSONObject();
            params.put("bizId", bizId);
            // locId is left out when null, but an empty string is still sent.
            if (locId != null)
                params.put("locId", locId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("functionName", "getGroupDetails");
            jsonObject.put("params", params);

            postFunction("/GroupDetail", jsonObject, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void getItemDetails(String bizId, String locId, final Callback callback) {
        try {
            JSONObject params = new JSONObject();
            params.put("bizId", bizId);
            if (locId != null)
                params.put("locId", locId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("functionName", "getItemDetails");
            jsonObject.put("params", params);

            postFunction("/ItemDetail", jsonObject, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other calls, this request goes to the geocoding base URL through JsonPostTask
     * with a ResultCallback, and the key travels as a query parameter rather than a header.
     */
    public static void geocodeAddress(String address, ResultCallback<JSONObject> callback, boolean callOnMainThread) {
        String apiEndPoint = "/maps/api/geocode/json";
        // The address is percent-encoded, so an '&' or '=' in it stays part of the address.
        String query = "address=" + Uri.encode(address) + "&key=" + Constants.MAPS_API_KEY;

        try {
            URI base = URI.create(AppUtils.getGoogleApiBaseUrl());
            URI uri = new URI(base.getScheme(), base.getAuthority(), apiEndPoint, null, null);
            String url = uri + "?" + query;
            JsonPostTask task = new JsonPostTask(url, callback, callOnMainThread);
            task.execute();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Any failure here, including one from the task, is only printed and the callback is
            // not invoked.
            e.printStackTrace();
        }
    }

    /**
     * Fetches one order by id, posting functionName "get" to /Order with the id as
     * params.objectId.
     */
    public static void getOrder(String orderId, final Callback callback) {
        if (isNotLoggedIn())
            return;

        try {
            JSONObject params = new JSONObject();
            params.put("objectId", orderId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", getCurrentUserId());
            jsonObject.put("userSession", getCurrentSessionToken());
            jsonObject.put("functionName", "get");
            jsonObject.put("params", params);

            postFunction("/Order", jsonObject, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getPastOrders(final Callback callback) {
        if (isNotLoggedIn())
            return;

        try {
            JSONObject params = new JSONObject();
            params.put("bizId", OrderConfig.getMerchantId());
            params.put("userId", getCurrentUserId());
            // userId is sent both in the envelope and inside params, and limit comes from
            // UserSession's page size.
            params.put("limit", UserSession.getPageSize());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("functionName", "getPastOrders");
            jsonObject.put("userId", getCurrentUserId());
            jsonObject.put("userSession", getCurrentSessionToken());
            jsonObject.put("params", params);

            postFunction("/Order", jsonObject, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the guarded calls, this reads the current user directly with no isNotLoggedIn check.
     * If there is no user, the exception is caught and printed, and the callback is not called.
     */
    public static void findCustomerData(final Callback callback) {
        try {
            JSONObject params = new JSONObject();
            params.put("customerId", ParseUserAccount.getCurrentUser().getCustomerId());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("functionName", "findCustomerData");
            jsonObject.put("userId", ParseUserAccount.getCurrentUser().getObjectId());
            jsonObject.put("userSession", ParseUserAccount.getCurrentUser().getSessionToken());
            jsonObject.put("params", params);

            postFunction("/UserAccount", jsonObject, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCurrentUserId() {
        return ParseUserAccount.getCurrentUser() == null ? null : ParseUserAccount.getCurrentUser().getObjectId();
    }

    public static String getCurrentSessionToken() {
        return ParseUserAccount.getCurrentUser() == null ? null : ParseUserAccount.getCurrentUser().getSessionToken();
    }

    /**
     * True when there is no current user, or when that user lacks an object id or a session token.
     * The guarded calls return silently in that case.
     */
    public static boolean isNotLoggedIn() {
        return getCurrentUserId() == null || getCurrentSessionToken() == null;
    }

    /**
     * There is no login check here. With no user, JSONObject.put drops the null userId and
     * userSession keys, and a null isFavoriteOrder likewise leaves isFavorite out.
     */
    public static void markFavoriteOrder(String orderId, Boolean isFavoriteOrder, final Callback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("functionName", "markFavoriteOrder");
            jsonObject.put("userId", getCurrentUserId());
            jsonObject.put("userSession", getCurrentSessionToken());

            JSONObject params = new JSONObject();
            params.put("orderId", orderId);
            params.put("isFavorite", isFavoriteOrder);
            jsonObject.put("params", params);

            postFunction("/Order", jsonObject, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the merchant id and default location id along with the code and subtotal to /Coupon.
     * JSONObject.put rejects a NaN or infinite subTotal with a JSONException, which is only
     * printed.
     */
    public static void validateCoupon(String couponCode, double subTotal, final Callback callback) {
        try {
            JSONObject params = new JSONObject();
            params.put("bizId", OrderConfig.getMerchantId());
            params.put("locId", OrderConfig.getDefaultLocation().getObjectId());
            params.put("couponCode", couponCode);
            params.put("subTotal", subTotal);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("functionName", "validateCoupon");
            jsonObject.put("userId", getCurrentUserId());
            jsonObject.put("userSession", getCurrentSessionToken());
            jsonObject.put("params", params);

            postFunction("/Coupon", jsonObject, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
