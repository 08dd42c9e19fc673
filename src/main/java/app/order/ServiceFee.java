/*
 * Reads a location's service fee settings once and computes the fee for a given subtotal.
 */
package app.order;

import org.json.JSONObject;

import app.backend.AppUtils;

/**
 * A location's service fee: {"feeType": "percentage" | "fixed", "fee": n, "label": text}.
 */
public class ServiceFee {
    private final String feeType;
    private final double fee;
    private final String label;

    public ServiceFee(JSONObject json) {
        feeType = json.optString("feeType", "fixed");
        fee = json.optDouble("fee", 0);
        label = json.optString("label", "");
    }

    /** A percentage of the discounted subtotal, or the fixed amount. */
    public double computeFee(double discountedSubtotal) {
        // Any feeType other than "percentage" is charged as the fixed amount, whatever the
        // subtotal; a percentage fee of 3 on 25.00 gives 25.00 * 3 / 100 = 0.75, rounded by
        // AppUtils.roundToCents.
        return AppUtils.roundToCents(feeType.equals("percentage") ? discountedSubtotal * fee / 100.0 : fee);
    }

    /** The tooltip text; empty when the location gives none. */
    public String getLabel() {
        return label;
    }
}
