/*
 * Reads a location's tax settings once and answers rate lookups by index.
 */
package app.order;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-item tax rates of a location: {"enabled": true, "taxes": [8.25, 10.0]}; an item's
 * itemTaxId is an index into the rates, which are percentages.
 */
public class TaxConfig {
    private final boolean enabled;
    private final JSONArray taxes;

    public TaxConfig(JSONObject json) {
        enabled = json != null && json.optBoolean("enabled", false);
        // A null config or one without "taxes" gets an empty array, so getTax never sees null.
        taxes = json == null || json.optJSONArray("taxes") == null ? new JSONArray() : json.optJSONArray("taxes");
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The rate at index, or 0 for an index the location doesn't list. */
    public Double getTax(int index) {
        // enabled is not consulted here; with rates [8.25, 10.0], index 1 gives 10.0 and index 2
        // gives 0.0.
        return taxes.optDouble(index, 0.0);
    }
}
