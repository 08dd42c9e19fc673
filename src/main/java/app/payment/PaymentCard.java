/*
 * Turns one saved-card JSON object into an immutable card with a display label, plus a mutable
 * selected flag for choosing among cards.
 */
package app.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A saved payment card as the backend returns it: {id, brand, last4, exp_month, exp_year}.
 */
public class PaymentCard {
    private final String token;
    private final String brand;
    private final String last4;
    private final int expMonth;
    private final int expYear;
    private boolean selected;

    public PaymentCard(JSONObject json) throws JSONException {
        // id and last4 are required, so a card missing either throws JSONException; brand falls
        // back to "Card" and a missing expiry field becomes 0.
        token = json.getString("id");
        brand = json.optString("brand", "Card");
        last4 = json.getString("last4");
        expMonth = json.optInt("exp_month");
        expYear = json.optInt("exp_year");
    }

    /** The card's id at the payment processor; orders are paid and cards deleted with it. */
    public String getToken() {
        return token;
    }

    /** "Visa •••• 4242 (12/29)". */
    public String getLabel() {
        // The month is padded to two digits and the year cut to its last two, so month 3 of 2029
        // shows as (03/29).
        return brand + " \u2022\u2022\u2022\u2022 " + last4 + String.format(" (%02d/%02d)", expMonth, expYear % 100);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
