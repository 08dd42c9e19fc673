/*
 * Turns backend responses into app state and reports the outcome through a ResultCallback, always
 * passing null as data and either an error message or null for success. Each public method starts
 * an ApiClient request, and its OkHttp callback reads the body as JSON. On a data key it writes
 * into shared state: the cached payment card list in UserSession, the business config and
 * locations in OrderConfig, or a MenuCatalog the caller supplies. An error object yields its
 * message, and in the card calls an invalid session token code also logs the user out.
 * loadGroupAndItems chains the group load and the item load.
 */
package app.backend;

import app.order.Label;
import app.order.GroupDetail;
import app.order.ItemDetail;
import app.order.LocationDetail;
import app.order.MenuCatalog;
import app.order.OrderConfig;
import app.order.ParseUserAccount;
import app.order.UserSession;

import app.payment.PaymentCard;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import app.config.Constants;
import app.callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendService {
    /**
     * Registers a card token for the current user through ApiClient.createCustomer, sending
     * customerId, token, userId and the user's email under customerDetails. On success, parseCards
     * replaces the cached card list with the returned one. No callback happens if ApiClient finds
     * the user logged out.
     */
    public static void saveCard(final Context context, String token, final ResultCallback callback) {
        ParseUserAccount user = ParseUserAccount.getCurrentUser();
        JSONObject params = new JSONObject();
        try {
            params.put("customerId", user.getCustomerId());
            params.put("token", token);
            params.put("userId", user.getObjectId());

            JSONObject customerDetail = new JSONObject();
            customerDetail.put("email", user.getEmail());

            params.put("customerDetails", customerDetail);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onResult(null, "Something error occurred while saving card. Please try again later.");
        }

        ApiClient.createCustomer(params, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject responseObject = new JSONObject(response.body().string());
                    // The backend answers with either a data array or an error object. A body with
                    // neither makes getJSONObject throw, which lands in the generic message below.
                    if (responseObject.has("data")) {
                        JSONArray paymentOptions = responseObject.getJSONArray("data");
                        parseCards(paymentOptions, callback);
                    } else {
                        String error = responseObject.getJSONObject("error").getString("message");
                        // An invalid session token code runs UserSession.logOut before the message
                        // is passed on, so the caller gets the error after logout has happened.
                        if (responseObject.getJSONObject("error").getInt("code") == ParseException.INVALID_SESSION_TOKEN)
                            UserSession.logOut();

                        callback.onResult(null, error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult(null, "Something went wrong. Please try again later.");
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures such as timeouts or a lost connection report the shared
                // network message rather than the exception text.
                callback.onResult(null, Constants.NETWORK_ERROR_MESSAGE);
            }
        });
    }

    /**
     * Deletes a stored card on the backend and, on success, drops it from the cached list. Nothing
     * changes locally if the backend returns an error.
     */
    public static void deleteCard(final String token, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("customerId", ParseUserAccount.getCurrentUser().getCustomerId());
            params.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.deletePaymentMethod(params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike saveCard, a transport failure here reports the exception's own localized
                // message.
                callback.onResult(null, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject responseObject = new JSONObject(response.body().string());
                    if (responseObject.has("data")) {
                        ArrayList<PaymentCard> paymentOptions = UserSession.getPaymentOptions();
                        // Removal goes through the iterator so the list can shrink during the loop
                        // without a ConcurrentModificationException. Every card whose token
                        // matches, ignoring case, is removed.
                        for (Iterator<PaymentCard> iterator = paymentOptions.iterator(); iterator.hasNext(); ) {
                            PaymentCard card = iterator.next();
                            if (card.getToken().equalsIgnoreCase(token))
                                iterator.remove();
                        }
                        callback.onResult(null, null);
                    } else {
                        String error = responseObject.getJSONObject("error").getString("message");
                        if (responseObject.getJSONObject("error").getInt("code") == ParseException.INVALID_SESSION_TOKEN)
                            UserSession.logOut();

                        callback.onResult(null, error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult(null, "Something went wrong. Please try again later.");
                }
            }
        });
    }

    /**
     * Requests the groups for bizId, and for locId when one is given. parseGroups then adds them
     * to catalog and passes the allowed group ids to catalog.filterGroups.
     */
    private static void loadGroupDetails(String bizId, String locId, final MenuCatalog catalog, final ResultCallback callback) {
        ApiClient.getGroupDetails(bizId, locId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(null, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // TextUtils.isEmpty treats null and "" alike, so either one selects the
                    // business-level group ids from OrderConfig. Any other locId uses the default
                    // location's ids rather than looking locId up.
                    ArrayList<String> groupIds = TextUtils.isEmpty(locId) ? OrderConfig.getGroupIds() : OrderConfig.getDefaultLocation().getGroupIds();
                    Label error = parseGroups(response, catalog, groupIds);
                    // A backend error arrives as a Label whose text becomes the error string. A
                    // malformed body reports the JSONException message instead.
                    callback.onResult(null, error != null ? error.getText() : null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult(null, e.getMessage());
                }
            }
        });
    }

    /**
     * Requests items for the same bizId and locId and lets parseItems load them into catalog.
     * Errors are reported the same way as for groups.
     */
    private static void loadItemDetails(String bizId, String locId, final MenuCatalog catalog, final ResultCallback callback) {

        ApiClient.getItemDetails(bizId, locId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(null, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    Label error = parseItems(response, catalog);
                    callback.onResult(null, error != null ? error.getText() : null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult(null, e.getMessage());
                }
            }
        });
    }

    /**
     * Fetches every location of a business. parseBusinessDetails stores the business config and
     * the location list in OrderConfig before the callback runs.
     */
    public static void loadBusinessDetails(String bizId, final ResultCallback callback) {
        ApiClient.getAllLocations(bizId, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    Label error = parseBusinessDetails(response);
                    callback.onResult(null, error != null ? error.getText() : null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult(null, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(null, Constants.NETWORK_ERROR_MESSAGE);
            }
        });
    }

    /**
     * Runs the two loads one after another. The item request starts only after the group load
     * reports no error, and the first error is passed straight to callback.
     */
    public static void loadGroupAndItems(final String bizId, final String locId, final MenuCatalog catalog, final ResultCallback callback) {
        loadGroupDetails(bizId, locId, catalog, new ResultCallback() {
            @Override
            public void onResult(ArrayList<String> data, String error) {
                if (error != null) {
                    callback.onResult(null, error);
                } else {
                    loadItemDetails(bizId, locId, catalog, new ResultCallback() {
                        @Override
                        public void onResult(ArrayList<String> data, String error) {
                            if (error != null)
                                callback.onResult(null, error);
                            else
                                callback.onResult(null, null);

                        }
                    });
                }
            }
        });
    }

    /**
     * Reloads the user's saved cards by clearing the cached UserSession list and refilling it from
     * the response. Unlike parseCards, it does not select a card or refetch the user. A malformed
     * card entry aborts the loop and reports the generic message.
     */
    public static void loadCards(final ResultCallback callback) {
        ApiClient.findCustomerData(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject responseObject = new JSONObject(response.body().string());
                    if (responseObject.has("data")) {
                        JSONArray paymentOptions = responseObject.getJSONArray("data");
                        final ArrayList<PaymentCard> cards = UserSession.getPaymentOptions();
                        cards.clear();
                        for (int i = 0; i < paymentOptions.length(); i++) {
                            PaymentCard card = new PaymentCard(paymentOptions.getJSONObject(i));
                            cards.add(card);
                        }
                        callback.onResult(null, null);
                    } else {
                        int code = responseObject.getJSONObject("error").getInt("code");
                        String error = responseObject.getJSONObject("error").getString("message");
                        if (code == ParseException.INVALID_SESSION_TOKEN)
                            UserSession.logOut();

                        callback.onResult(null, error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult(null, "Something went wrong. Please try again later.");
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(null, Constants.NETWORK_ERROR_MESSAGE);
            }
        });
    }

    /**
     * error.message must exist or a JSONException is thrown. error.code defaults to 0 when it is
     * missing or not numeric.
     */
    private static Label parseError(JSONObject response) throws JSONException, IOException {
        JSONObject error = response.getJSONObject("error");
        final String text = error.getString("message");
        final int code = error.optInt("code", 0);

        return new Label(code, text);
    }

    /**
     * Returns null on success and a Label only for an error response. A data object missing
     * BusinessDetail or BusinessLocations throws a JSONException to the caller.
     */
    private static Label parseBusinessDetails(Response response) throws JSONException, IOException {
        JSONObject resObject = new JSONObject(response.body().string());

        if (resObject.has("error")) {
            return parseError(resObject);
        } else {
            resObject = resObject.getJSONObject("data");
            // The business config is parsed before the locations are touched, so a failure here
            // leaves the previous location list intact.
            OrderConfig.parseConfig(resObject.getJSONObject("BusinessDetail"));
            JSONArray objectArray = resObject.getJSONArray("BusinessLocations");

            // The locations are cleared only once parsing has reached this point, and then each
            // entry is added. An entry whose LocationDetail constructor throws is logged and
            // skipped, so the rest still load.
            OrderConfig.clearLocations();
            for (int i = 0; i < objectArray.length(); i++) {
                try {
                    LocationDetail location = new LocationDetail(objectArray.getJSONObject(i));
                    OrderConfig.addLocation(location);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Exception", "Caused By : " + objectArray.getJSONObject(i));
                }
            }
        }
        return null;
    }

    /**
     * Adds each parsed group to catalog, then sorts and filters. A bad entry is logged and
     * skipped, and an error response leaves the catalog untouched.
     */
    private static Label parseGroups(Response response, MenuCatalog catalog, ArrayList<String> groupIds) throws JSONException, IOException {
        JSONObject resObject = new JSONObject(response.body().string());

        if (resObject.has("error")) {
            return parseError(resObject);
        } else {
            JSONArray objectArray = resObject.getJSONArray("data");
            for (int i = 0; i < objectArray.length(); i++) {
                try {
                    GroupDetail group = new GroupDetail(objectArray.getJSONObject(i));
                    catalog.addGroup(group);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Exception", "Caused By : " + objectArray.getJSONObject(i));
                }
            }

            // Sorting and filtering each run once, after every group has been added, and sorting
            // comes first.
            catalog.sortGroups();
            catalog.filterGroups(groupIds);
        }
        return null;
    }

    /**
     * Returns null on success or a Label for an error response. Malformed item entries are logged
     * and skipped.
     */
    private static Label parseItems(Response response, MenuCatalog catalog) throws JSONException, IOException {
        JSONObject resObject = new JSONObject(response.body().string());

        if (resObject.has("error")) {
            return parseError(resObject);
        } else {
            JSONArray objectArray = resObject.getJSONArray("data");

            // clearItems and resetItems run only when the response carries data, so an error
            // response leaves the catalog's items as they were. Both calls happen before any new
            // item is added.
            catalog.clearItems();
            catalog.resetItems();

            for (int i = 0; i < objectArray.length(); i++) {
                try {
                    ItemDetail itemDetail = new ItemDetail(objectArray.getJSONObject(i), catalog);
                    catalog.addItem(itemDetail);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Exception", "Caused By : " + objectArray.getJSONObject(i));
                }
            }
        }
        return null;
    }

    /**
     * Each valid card is cached and selected in turn, so the last valid card ends up selected. The
     * callback runs once, after all cards, even for an empty array.
     */
    private static void parseCards(JSONArray paymentOptions, final ResultCallback callback) {
        // This is the shared UserSession list, so clearing it changes what every other reader of
        // the cached cards sees.
        final ArrayList<PaymentCard> cards = UserSession.getPaymentOptions();
        cards.clear();
        for (int i = 0; i < paymentOptions.length(); i++) {
            try {
                PaymentCard card = new PaymentCard(paymentOptions.getJSONObject(i));
                cards.add(card);
                UserSession.selectPaymentOption(card);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Without a customer id on the current user, the account is refetched in the background.
        // The callback then waits for that fetch and passes its error message if it fails;
        // otherwise the callback is called at once.
        if (ParseUserAccount.getCurrentUser().getCustomerId() == null) {
            ParseUserAccount.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject user, ParseException e) {
                    if (e == null)
                        callback.onResult(null, null);
                    else {
                        e.printStackTrace();
                        callback.onResult(null, e.getMessage());
                    }
                }
            });
        } else {
            callback.onResult(null, null);
        }
    }
}
