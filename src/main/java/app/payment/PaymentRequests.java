/*
 * Builds the JSON bodies for the Google Pay readiness check and for the payment itself, both from
 * one shared base that allows four card networks with PAN-only and 3-D Secure cryptogram
 * authentication. The payment request adds gateway tokenization and reads the cart total,
 * publishable key and merchant name from shared app state at call time, so it reflects the cart at
 * that moment.
 */
package app.payment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import app.order.CartManager;
import app.order.OrderConfig;
import app.order.UserSession;

/**
 * Google Pay API (version 2) requests: whether the user can pay, and the payment of the cart's
 * total, tokenized for the card processor. Null when a request can't be built.
 */
public class PaymentRequests {

    private static JSONObject baseRequest() throws JSONException {
        JSONObject cardParameters = new JSONObject()
                .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                .put("allowedCardNetworks", new JSONArray().put("AMEX").put("DISCOVER").put("MASTERCARD").put("VISA"));
        JSONObject card = new JSONObject().put("type", "CARD").put("parameters", cardParameters);
        return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0)
                .put("allowedPaymentMethods", new JSONArray().put(card));
    }

    public static JSONObject getReadyRequestJson() {
        try {
            return baseRequest();
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject getPaymentRequestJson() {
        try {
            JSONObject request = baseRequest();
            JSONObject tokenization = new JSONObject().put("type", "PAYMENT_GATEWAY").put("parameters",
                    new JSONObject().put("gateway", "stripe").put("stripe:version", "2018-10-31")
                            .put("stripe:publishableKey", UserSession.getStripePublishableKey()));
            // Index 0 is the single CARD method that baseRequest always adds, so the tokenization
            // is attached to it.
            request.getJSONArray("allowedPaymentMethods").getJSONObject(0).put("tokenizationSpecification", tokenization);
            // Locale.US keeps the decimal separator a dot on every device; a total of 12.5 is sent
            // as "12.50".
            request.put("transactionInfo", new JSONObject().put("totalPriceStatus", "FINAL")
                    .put("totalPrice", String.format(Locale.US, "%.2f", CartManager.getInstance().getTotal()))
                    .put("currencyCode", "USD"));
            request.put("merchantInfo", new JSONObject().put("merchantName", OrderConfig.getName()));
            return request;
        } catch (JSONException e) {
            return null;
        }
    }
}
