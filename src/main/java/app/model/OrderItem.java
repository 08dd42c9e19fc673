/*
 * Reads one line of a past order from JSON into fixed fields at construction, using defaults for
 * missing keys. It formats the line for an order row: instructions are cut to a label, and chosen
 * options are grouped per category with repeat counts. Only selectedOptions stays as raw JSON, and
 * getOptionsSummary walks it anew on every call.
 */
package app.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An item of a past order: {itemObjectId, itemName, itemQty, itemOrderInst, itemTotal, imageUrl,
 * itemOptionCategories: [{optionCategoryName, selectedKeys: [..]}]}, where an option chosen n
 * times is listed n times.
 */
public class OrderItem {
    private final String itemId;
    private final String name;
    private final int quantity;
    private final String instructions;
    private final double totalPrice;
    private final String imageUrl;
    /** May be null when the order kept no options. */
    public JSONArray selectedOptions;

    public OrderItem(JSONObject json) {
        // itemId is null when absent, unlike name, which becomes "".
        itemId = json.optString("itemObjectId", null);
        name = json.optString("itemName");
        // A missing quantity counts as one.
        quantity = json.optInt("itemQty", 1);
        // Checking isNull covers both a missing key and JSON null, so instructions is never null
        // and never the text "null"; getInstructionsLabel depends on that when it calls length().
        instructions = json.isNull("itemOrderInst") ? "" : json.optString("itemOrderInst");
        totalPrice = json.optDouble("itemTotal", 0);
        // A missing, JSON-null or empty imageUrl all become null, so callers test only for null.
        imageUrl = json.isNull("imageUrl") || json.optString("imageUrl").isEmpty() ? null : json.optString("imageUrl");
        selectedOptions = json.optJSONArray("itemOptionCategories");
    }

    public String getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getInstructions() {
        return instructions;
    }

    /** The instructions as the row shows them, cut short; "" when there are none. */
    public String getInstructionsLabel() {
        // Instructions of 50 characters become their first 40 plus "...", 43 characters in all;
        // exactly 40 characters are shown unchanged.
        return instructions.length() > 40 ? instructions.substring(0, 40) + "..." : instructions;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** One line per option category: "Toppings: Cheese x2, Olives". */
    public String getOptionsSummary() {
        ArrayList<String> lines = new ArrayList<>();
        for (int i = 0; selectedOptions != null && i < selectedOptions.length(); i++) {
            JSONObject category = selectedOptions.optJSONObject(i);
            JSONArray keys = category.optJSONArray("selectedKeys");
            // LinkedHashMap keeps the order in which keys first appear while counting repeats:
            // ["Cheese", "Olives", "Cheese"] gives Cheese=2, Olives=1, shown as "Cheese x2,
            // Olives".
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (int k = 0; keys != null && k < keys.length(); k++) {
                counts.merge(keys.optString(k), 1, Integer::sum);
            }
            ArrayList<String> options = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                options.add(entry.getValue() > 1 ? entry.getKey() + " x" + entry.getValue() : entry.getKey());
            }
            // A category with no selectedKeys still gives a line, with nothing after the colon.
            lines.add(category.optString("optionCategoryName") + ": " + TextUtils.join(", ", options));
        }
        return TextUtils.join("\n", lines);
    }
}
