/*
 * Wraps one past order's JSON and answers display questions by reading that JSON on demand; only
 * the items, the status steps and the favourite flag are parsed up front. fetchOrder and
 * fetchOrders send requests through ApiClient and give the replies to OrdersCallback, which on the
 * main thread replaces the shared UserSession.orders list before reporting to the caller.
 * MainThreadCallback is the common reply reader: it reads the body on the network thread, then
 * parses and dispatches on the main looper. A session error logs the user out. toggleFavorite
 * reuses it, so the local flag changes only after the backend accepts.
 */
package app.order;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.backend.ApiClient;
import app.backend.AppUtils;
import app.backend.TimeUtils;
import app.callback.ResultCallback;
import app.model.OrderItem;
import freshbytes.sliceeat.R;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * A past order of the signed-in user, as the backend keeps it: the order payload that was sent,
 * plus objectId, orderNumber, createdAt, status, statusHistory, isFavorite and items.
 */
public class Fulfillment {

    public enum FulfillmentType { PickUp, Delivery, DineIn }

    private final JSONObject json;
    private final ArrayList<OrderItem> orderItems = new ArrayList<>();
    private final ArrayList<Label> statusHistory = new ArrayList<>();
    private boolean favorite;

    public Fulfillment(JSONObject json) {
        this.json = json;
        // The flag is copied out of the JSON because toggleFavorite changes it locally, while json
        // keeps the value as loaded.
        favorite = json.optBoolean("isFavorite", false);
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            orderItems.add(new OrderItem(items.optJSONObject(i)));
        }
        JSONArray history = json.optJSONArray("statusHistory");
        for (int i = 0; history != null && i < history.length(); i++) {
            JSONObject step = history.optJSONObject(i);
            // A status step may be an object with "text" or a plain string; both become a Label
            // whose text is that value.
            statusHistory.add(new Label(0, step != null ? step.optString("text") : history.optString(i)));
        }
    }

    /** Loads the user's recent orders into UserSession.orders; the callback runs on the main thread. */
    public static void fetchOrders(final ResultCallback callback) {
        // UserSession.orders is cleared only when a reply carries data, so after an error the
        // previously loaded orders remain.
        ApiClient.getPastOrders(new OrdersCallback(callback));
    }

    /** Loads one order into UserSession.orders (alone); the callback runs on the main thread. */
    public static void fetchOrder(String orderId, final ResultCallback callback) {
        ApiClient.getOrder(orderId, new OrdersCallback(callback));
    }

    public static ArrayList<Fulfillment> filterFavorites(ArrayList<Fulfillment> orders) {
        ArrayList<Fulfillment> favorites = new ArrayList<>();
        for (Fulfillment order : orders) {
            if (order.isFavorite()) {
                favorites.add(order);
            }
        }
        return favorites;
    }

    /** Marks the order as a favourite, or not, at the backend, then here. */
    public void toggleFavorite(final ResultCallback callback) {
        // newValue is computed before the request but applied only in onData, so a failed request
        // leaves favorite unchanged and the callback receives the error message.
        final boolean newValue = !favorite;
        ApiClient.markFavoriteOrder(getObjectId(), newValue, new MainThreadCallback(callback) {
            @Override
            void onData(Object data) {
                favorite = newValue;
            }
        });
    }

    /** Listener for status updates of this order; null detaches it. No updates are sent. */
    public void setCallback(ResultCallback callback) {
    }

    public String getObjectId() {
        return json.optString("objectId");
    }

    public String getLocationId() {
        return json.optString("locationObjectId");
    }

    public LocationDetail getLocation() {
        // The location is looked up in OrderConfig on every call, by the order's locationObjectId.
        return OrderConfig.getLocationById(getLocationId());
    }

    public boolean isFavorite() {
        return favorite;
    }

    /** A filled heart for a favourite, else an outline. */
    public int getFavoriteIconRes() {
        return favorite ? R.drawable.favorite_white : R.drawable.favorite_border_white;
    }

    /** The delivery contact and address; empty for other orders. */
    public JSONObject getDetails() {
        JSONObject details = json.optJSONObject("details");
        // A fresh empty object stands in for missing details, so callers can read keys with opt
        // methods without a null check.
        return details != null ? details : new JSONObject();
    }

    public ArrayList<OrderItem> getOrderItems() {
        return orderItems;
    }

    public String getOrderInstructions() {
        return json.isNull("orderInstructions") ? "" : json.optString("orderInstructions");
    }

    public FulfillmentType getOrderType() {
        // A missing orderType counts as PickUp; any value present must exactly match an enum name,
        // case included, or valueOf throws IllegalArgumentException.
        return FulfillmentType.valueOf(json.optString("orderType", FulfillmentType.PickUp.name()));
    }

    public boolean isPickUp() {
        return getOrderType() == FulfillmentType.PickUp;
    }

    public boolean isDelivery() {
        return getOrderType() == FulfillmentType.Delivery;
    }

    public boolean isCurbside() {
        // Curbside is read apart from orderType; getFulfillmentLabel tests it first, so a curbside
        // order reads "Curbside Pickup" whatever its type.
        return json.optJSONObject("curbsidePickup") != null;
    }

    /** The curbside vehicle: make and model as last name, colour as first name; null without one. */
    public PersonName getVehicle() {
        JSONObject vehicle = json.optJSONObject("curbsidePickup");
        // PersonName takes the last name first, so the make and model go in as the last name and
        // the colour as the first, and getFullName reads "colour makeModel".
        return vehicle == null ? null : new PersonName(vehicle.optString("vMakeModel"), vehicle.optString("vColor"));
    }

    public String getPaymentLabel() {
        // Any paymentType other than "Card", a missing one included, reads as Google Pay.
        return "Card".equals(json.optString("paymentType")) ? "Paid by card" : "Paid with Google Pay";
    }

    public double getTotalAmount() {
        return json.optDouble("totalAmount", 0);
    }

    public double getSubTotal() {
        return json.optDouble("subTotal", 0);
    }

    public double getTipAmount() {
        return json.optDouble("tipAmount", 0);
    }

    public double getDeliveryFee() {
        return json.optDouble("deliveryFee", 0);
    }

    public double getTaxes() {
        return json.optDouble("taxes", 0);
    }

    public double getServiceFee() {
        return json.optDouble("serviceFee", 0);
    }

    public boolean hasServiceFee() {
        return getServiceFee() > 0;
    }

    /** The coupon used, from couponCode and discountAmount. */
    public Coupon getCoupon() {
        return new Coupon(json);
    }

    public boolean hasCoupon() {
        // A couponCode whose discount is zero or below shows no coupon.
        return json.has("couponCode") && getCoupon().getDiscountAmount() > 0;
    }

    public Object getOrderNumber() {
        // orderNumber is returned as whatever JSON value the backend sent; without it the objectId
        // string is shown instead.
        return json.has("orderNumber") ? json.opt("orderNumber") : getObjectId();
    }

    public Calendar getCreatedAt() {
        return parseDate(json.optString("createdAt", null));
    }

    /** When the order was scheduled for; null for an order placed as soon as possible. */
    public Calendar getScheduledAt() {
        return parseDate(json.optString("scheduledAt", null));
    }

    public String getTipLabel() {
        // Only PickUp orders get "Tip Amount:"; Delivery and DineIn both read "Driver Tip:".
        return isPickUp() ? "Tip Amount:" : "Driver Tip:";
    }

    public String getFulfillmentLabel() {
        if (isCurbside()) {
            return "Curbside Pickup";
        }
        switch (getOrderType()) {
            case Delivery:
                return "Delivery";
            case DineIn:
                return "Dine In";
            default:
                return "Pick Up";
        }
    }

    public String getItemCountLabel() {
        int count = json.optInt("itemsToPrep", 0);
        // The count comes from itemsToPrep, not from the size of orderItems: 1 gives "1 Item", 0
        // gives "0 Items".
        return count + (count == 1 ? " Item" : " Items");
    }

    /** The status as the backend keeps it ("placed", "accepted", ...). */
    public String getStatus() {
        return json.optString("status");
    }

    /** The status for display: "Accepted". */
    public String getStatusLabel() {
        String status = getStatus();
        // An empty status is returned as is, because substring(0, 1) would throw on it; "accepted"
        // becomes "Accepted".
        return status.isEmpty() ? status : status.substring(0, 1).toUpperCase(Locale.US) + status.substring(1);
    }

    /** The order's status steps so far, oldest first. */
    public ArrayList<Label> getStatusHistory() {
        return statusHistory;
    }

    private static Calendar parseDate(String iso) {
        if (iso == null || iso.isEmpty()) {
            return null;
        }
        LocationDetail location = OrderConfig.getDefaultLocation();
        // Times are shown in the default location's zone when it has one, otherwise in the
        // device's zone.
        String zone = location != null && location.getTimeZone() != null ? location.getTimeZone() : TimeZone.getDefault().getID();
        try {
            return TimeUtils.toCalendar(AppUtils.jsonDateFormat().parse(iso), zone, false);
        } catch (ParseException e) {
            // An unparseable date gives null, just as a missing one does, so getCreatedAt can also
            // be null.
            return null;
        }
    }

    /**
     * Reads a backend reply ({data} or {error: {code, message}}; 209 ends the session) and
     * reports it on the main thread.
     */
    private abstract static class MainThreadCallback implements Callback {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final ResultCallback callback;

        MainThreadCallback(ResultCallback callback) {
            this.callback = callback;
        }

        abstract void onData(Object data) throws JSONException;

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read here, on the thread OkHttp calls back on, because reading it may
            // block and it can be read only once; only the resulting string crosses to the main
            // thread.
            final String body = response.body().string();
            handler.post(() -> {
                try {
                    JSONObject reply = new JSONObject(body);
                    if (reply.has("data")) {
                        // onData runs before the caller's callback, so shared state such as
                        // UserSession.orders is already updated when the caller sees success (a
                        // null error).
                        onData(reply.get("data"));
                        callback.onResult(null, null);
                    } else {
                        // A reply with neither "data" nor "error" makes getJSONObject throw, which
                        // ends in the generic message below.
                        JSONObject error = reply.getJSONObject("error");
                        if (error.optInt("code") == com.parse.ParseException.INVALID_SESSION_TOKEN) {
                            // Logging out clears the user's client-side state before the caller
                            // sees the error message.
                            UserSession.logOut();
                        }
                        callback.onResult(null, error.optString("message"));
                    }
                } catch (JSONException e) {
                    // This also catches JSONException thrown from onData, so a malformed order
                    // reaches the caller as the same generic message.
                    callback.onResult(null, "Something went wrong. Please try again later.");
                }
            });
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            // Network failures pass the exception's message; the result argument is always null in
            // this class.
            handler.post(() -> callback.onResult(null, e.getMessage()));
        }
    }

    /** Replaces UserSession.orders with the order or orders of the reply. */
    private static class OrdersCallback extends MainThreadCallback {
        OrdersCallback(ResultCallback callback) {
            super(callback);
        }

        @Override
        void onData(Object data) throws JSONException {
            // Clearing first makes the reply replace the list rather than extend it; a
            // single-object reply from fetchOrder leaves the list holding only that order.
            UserSession.orders.clear();
            if (data instanceof JSONArray) {
                JSONArray orders = (JSONArray) data;
                for (int i = 0; i < orders.length(); i++) {
                    UserSession.orders.add(new Fulfillment(orders.getJSONObject(i)));
                }
            } else {
                UserSession.orders.add(new Fulfillment((JSONObject) data));
            }
        }
    }
}
