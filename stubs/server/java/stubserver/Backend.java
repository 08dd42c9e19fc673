// Stand-in for the business backend the app posts function envelopes to ({functionName, params,
// userId, userSession} -> {data} or {error:{code,message}}): businesses, locations, menus and coupons
// from stubs/data/business.json; orders and saved cards kept in memory. User calls need a live session
// token of the stub Parse server (else code 209). Billing answers unpaid: acceptPayment declines
// unless a test switched approval on (StubServer.setPaymentsApproved).
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Reply;

final class Backend {
    private static final int INVALID_SESSION = 209;
    private static final int REFUSED = 141;
    private static final int DECLINED = 402;

    private static JSONObject data;
    private static final List<JSONObject> orders = new ArrayList<>();
    private static final Map<String, JSONObject> customers = new HashMap<>();
    private static int lastOrderNumber = 1000;

    private Backend() {
    }

    static void clear() {
        orders.clear();
        customers.clear();
        lastOrderNumber = 1000;
    }

    static Reply call(String path, String body) throws JSONException {
        try {
            JSONObject req = new JSONObject(body);
            String function = req.optString("functionName");
            JSONObject params = req.optJSONObject("params");
            if (params == null) {
                params = new JSONObject();
            }
            return new Reply(200, new JSONObject().put("data", run(path + "/" + function, req, params)));
        } catch (Fail f) {
            return error(f.code, f.getMessage());
        } catch (Exception e) {
            return error(REFUSED, "Bad request: " + e.getMessage());
        }
    }

    private static Reply error(int code, String message) throws JSONException {
        return new Reply(400, new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
    }

    private static Object run(String function, JSONObject req, JSONObject p) throws JSONException {
        switch (function) {
            case "/BusinessDetail/getAllLocations":
                return getAllLocations(p.optString("bizId"));
            case "/GroupDetail/getGroupDetails":
                return menu("groups", p);
            case "/ItemDetail/getItemDetails":
                return menu("items", p);
            case "/Coupon/validateCoupon":
                if (req.has("userSession")) {
                    sessionUser(req);
                }
                return validateCoupon(p);
            case "/Order/acceptPayment":
                return acceptPayment(sessionUser(req), p);
            case "/Order/get":
                return order(sessionUser(req), p.optString("objectId"));
            case "/Order/getPastOrders":
                return pastOrders(sessionUser(req), p);
            case "/Order/markFavoriteOrder":
                return order(sessionUser(req), p.optString("orderId")).put("isFavorite", p.optBoolean("isFavorite"));
            case "/UserAccount/createCustomer":
                return createCustomer(sessionUser(req), p);
            case "/UserAccount/findCustomerData":
                return p.optString("customerId").isEmpty() ? new JSONArray() : customer(sessionUser(req), p.optString("customerId")).getJSONArray("cards");
            case "/UserAccount/deletePaymentMethod":
                return deleteCard(customer(sessionUser(req), p.optString("customerId")), p.optString("token"));
            default:
                throw new Fail(REFUSED, "Unknown function " + function);
        }
    }

    private static JSONObject sessionUser(JSONObject req) throws JSONException {
        JSONObject user = ParseServer.userForSession(req.optString("userSession", null));
        if (user == null || !user.getString("objectId").equals(req.optString("userId"))) {
            throw new Fail(INVALID_SESSION, "Invalid session token");
        }
        return user;
    }

    private static JSONObject data() throws JSONException {
        if (data == null) {
            data = StubServer.readJson("business.json");
        }
        return data;
    }

    private static JSONObject find(String kind, String id) throws JSONException {
        JSONArray all = data().getJSONArray(kind);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("objectId").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject getAllLocations(String bizId) throws JSONException {
        JSONObject business = find("businesses", bizId);
        if (business == null) {
            throw new Fail(REFUSED, "No business with id " + bizId);
        }
        return new JSONObject().put("BusinessDetail", business).put("BusinessLocations", select("locations", bizId, null));
    }

    /** The business's groups or items; with a locId, only those in the location's groupIds. */
    private static JSONArray menu(String kind, JSONObject p) throws JSONException {
        String locId = p.optString("locId", null);
        JSONObject loc = locId == null ? null : find("locations", locId);
        if (locId != null && (loc == null || !loc.getString("bizId").equals(p.optString("bizId")))) {
            throw new Fail(REFUSED, "No location with id " + locId);
        }
        return select(kind, p.optString("bizId"), loc == null ? null : loc.getJSONArray("groupIds"));
    }

    private static JSONArray select(String kind, String bizId, JSONArray groupIds) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray all = data().getJSONArray(kind);
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            JSONObject group = o.optJSONObject("groupDetailPointer");
            String groupId = group == null ? o.getString("objectId") : group.getString("objectId");
            if (o.getString("bizId").equals(bizId) && (groupIds == null || contains(groupIds, groupId))) {
                result.put(o);
            }
        }
        return result;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject validateCoupon(JSONObject p) throws JSONException {
        String code = p.optString("couponCode").trim();
        double subTotal = p.optDouble("subTotal", 0);
        JSONArray all = data().getJSONArray("coupons");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (!c.getString("code").equalsIgnoreCase(code) || !c.getString("bizId").equals(p.optString("bizId"))) {
                continue;
            }
            if (c.has("expiresAt") && LocalDate.parse(c.getString("expiresAt")).isBefore(LocalDate.now())) {
                throw new Fail(REFUSED, "This coupon expired on " + c.getString("expiresAt") + ".");
            }
            if (subTotal < c.optDouble("minSubTotal", 0)) {
                throw new Fail(REFUSED, String.format("This coupon needs a subtotal of at least $%.2f.", c.getDouble("minSubTotal")));
            }
            JSONObject reply = new JSONObject().put("isCouponValid", true).put("couponCode", c.getString("code"));
            if (c.has("percentOff")) {
                return reply.put("percentOff", c.getDouble("percentOff"));
            }
            return reply.put("amountOff", Math.min(c.getDouble("amountOff"), subTotal));
        }
        throw new Fail(REFUSED, "Invalid coupon code.");
    }

    /** Stores the order CartManager sends (items under itemObjectId0.., itemQty0.., ...) once paid. */
    private static JSONObject acceptPayment(JSONObject user, JSONObject p) throws JSONException {
        JSONObject loc = find("locations", p.optString("locationObjectId"));
        if (loc == null) {
            throw new Fail(REFUSED, "No location with id " + p.optString("locationObjectId"));
        }
        int count = p.optInt("itemCount");
        if (count < 1) {
            throw new Fail(REFUSED, "The order has no items.");
        }
        JSONArray items = new JSONArray();
        for (int i = 0; i < count; i++) {
            items.put(orderItem(loc, p.optString("itemObjectId" + i), p.optInt("itemQty" + i, 1),
                    p.optString("itemOrderInst" + i), p.optJSONArray("itemOptionCategories" + i)));
        }

        if (!StubServer.paymentsApproved()) {
            throw new Fail(DECLINED, "Your card was declined.");
        }
        String token = p.optString("paymentToken");
        if (p.optString("paymentType").equals("Card")) {
            if (findCard(customer(user, p.optString("customerId")).getJSONArray("cards"), token) < 0) {
                throw new Fail(REFUSED, "No such payment method: " + token);
            }
        } else if (token.isEmpty()) {
            throw new Fail(REFUSED, "No payment token.");
        }

        JSONObject order = new JSONObject(p.toString());
        for (int i = 0; i < count; i++) {
            for (String key : new String[]{"itemObjectId", "itemQty", "itemOrderInst", "itemOptionCategories"}) {
                order.remove(key + i);
            }
        }
        JSONObject details = new JSONObject()
                .put("name", p.optString("name", user.optString("name")))
                .put("phone", p.optString("phone", p.optString("userPhone", user.optString("phoneNumber"))));
        for (String key : new String[]{"deliveryAddLine1", "deliveryAddLine2", "deliveryCity", "deliveryState", "deliveryZip"}) {
            if (p.has(key)) {
                details.put(key, p.get(key));
            }
        }
        String now = StubServer.now();
        order.put("objectId", StubServer.newId("", 10)).put("orderNumber", ++lastOrderNumber)
                .put("createdAt", now).put("updatedAt", now)
                .put("userId", user.getString("objectId")).put("bizId", loc.getString("bizId"))
                .put("status", "received").put("statusHistory", new JSONArray().put(new JSONObject().put("text", "Order received").put("createdAt", now)))
                .put("isFavorite", false).put("items", items).put("details", details);
        orders.add(order);
        return new JSONObject().put("orderId", order.getString("objectId"));
    }

    private static JSONObject orderItem(JSONObject loc, String itemId, int qty, String instructions, JSONArray options) throws JSONException {
        JSONObject item = find("items", itemId);
        if (item == null || !item.optBoolean("live", true) || !item.getString("bizId").equals(loc.getString("bizId"))) {
            throw new Fail(REFUSED, "Item " + itemId + " is not available.");
        }
        if (options == null) {
            options = new JSONArray();
        }
        double unit = item.getDouble("itemPrice");
        for (int c = 0; c < options.length(); c++) {
            JSONObject chosen = options.getJSONObject(c);
            JSONObject category = category(item, chosen.getString("optionCategoryName"));
            JSONArray keys = chosen.getJSONArray("selectedKeys");
            for (int k = 0; k < keys.length(); k++) {
                unit += optionPrice(item, category, keys.getString(k));
            }
        }
        JSONArray media = item.optJSONArray("mediaArray");
        return new JSONObject().put("itemObjectId", itemId).put("itemName", item.getString("itemName"))
                .put("itemQty", qty).put("itemOrderInst", instructions).put("itemOptionCategories", options)
                .put("itemTotal", StubServer.cents(unit * qty))
                .put("imageUrl", media != null && media.length() > 0 ? media.getJSONObject(0).getString("url") : JSONObject.NULL);
    }

    private static JSONObject category(JSONObject item, String name) throws JSONException {
        JSONArray categories = item.optJSONArray("optionCategories");
        for (int i = 0; categories != null && i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("category").equals(name.trim())) {
                return categories.getJSONObject(i);
            }
        }
        throw new Fail(REFUSED, "Option category '" + name + "' doesn't exist for " + item.getString("itemName") + ".");
    }

    /** Options come as {"options":[{"name":{"price":p,"oos":b}}]} or as "name": price keys of the category. */
    private static double optionPrice(JSONObject item, JSONObject category, String name) throws JSONException {
        JSONArray options = category.optJSONArray("options");
        for (int i = 0; options != null && i < options.length(); i++) {
            JSONObject option = options.getJSONObject(i).optJSONObject(name);
            if (option != null && option.optBoolean("oos")) {
                throw new Fail(REFUSED, name + " is out of stock.");
            }
            if (option != null) {
                return option.getDouble("price");
            }
        }
        if (options == null && category.has(name) && category.opt(name) instanceof Number) {
            return category.getDouble(name);
        }
        throw new Fail(REFUSED, "Option '" + name + "' doesn't exist for " + item.getString("itemName") + ".");
    }

    private static JSONObject order(JSONObject user, String orderId) throws JSONException {
        for (JSONObject o : orders) {
            if (o.getString("objectId").equals(orderId) && o.getString("userId").equals(user.getString("objectId"))) {
                return o;
            }
        }
        throw new Fail(REFUSED, "No order with id " + orderId);
    }

    private static JSONArray pastOrders(JSONObject user, JSONObject p) throws JSONException {
        int limit = p.optInt("limit", 20);
        JSONArray result = new JSONArray();
        for (int i = orders.size() - 1; i >= 0 && (limit <= 0 || result.length() < limit); i--) {
            JSONObject o = orders.get(i);
            if (o.getString("userId").equals(user.getString("objectId")) && o.getString("bizId").equals(p.optString("bizId", o.getString("bizId")))) {
                result.put(o);
            }
        }
        return result;
    }

    /** The user's customer; the first card creates it and records its id as customerId on the Parse user. */
    private static JSONArray createCustomer(JSONObject user, JSONObject p) throws JSONException {
        String customerId = user.optString("customerId", null);
        String given = p.optString("customerId", null);
        if (given != null && !given.equals(customerId)) {
            throw new Fail(REFUSED, "No such customer: " + given);
        }
        JSONObject card = cardFromToken(p.optString("token"));
        if (customerId == null) {
            customerId = StubServer.newId("cus_", 14);
            customers.put(customerId, new JSONObject().put("userId", user.getString("objectId")).put("cards", new JSONArray()));
            ParseServer.setField(user, "customerId", customerId);
        }
        JSONObject customer = customer(user, customerId);
        customer.getJSONArray("cards").put(card.put("customer", customerId));
        return customer.getJSONArray("cards");
    }

    private static JSONObject customer(JSONObject user, String customerId) throws JSONException {
        JSONObject customer = customers.get(customerId);
        if (customer == null || !customer.getString("userId").equals(user.getString("objectId"))) {
            throw new Fail(REFUSED, "No such customer: " + customerId);
        }
        return customer;
    }

    /** The card stand-in makes tokens locally as tok_BRAND_LAST4_MONTH_YEAR_NONCE, e.g. tok_visa_4242_12_2030_x1. */
    private static JSONObject cardFromToken(String token) throws JSONException {
        String[] parts = token.split("_");
        if (parts.length < 5 || !parts[0].equals("tok") || !parts[2].matches("\\d{4}") || !parts[3].matches("\\d{1,2}") || !parts[4].matches("\\d{4}")) {
            throw new Fail(REFUSED, "No such token: " + token);
        }
        Map<String, String> brands = Map.of("visa", "Visa", "mastercard", "MasterCard", "amex", "American Express", "discover", "Discover");
        return new JSONObject().put("id", StubServer.newId("card_", 24))
                .put("brand", brands.getOrDefault(parts[1].toLowerCase(), "Unknown"))
                .put("last4", parts[2]).put("exp_month", Integer.parseInt(parts[3])).put("exp_year", Integer.parseInt(parts[4]));
    }

    private static int findCard(JSONArray cards, String cardId) throws JSONException {
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("id").equals(cardId)) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject deleteCard(JSONObject customer, String cardId) throws JSONException {
        int index = findCard(customer.getJSONArray("cards"), cardId);
        if (index < 0) {
            throw new Fail(REFUSED, "No such payment method: " + cardId);
        }
        customer.getJSONArray("cards").remove(index);
        return new JSONObject().put("id", cardId).put("deleted", true);
    }
}
