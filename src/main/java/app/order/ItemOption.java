/*
 * Holds one choosable option of a menu item: its name, price, chosen quantity and an out-of-stock
 * flag, either parsed from a one-key JSON object or filled in through setters. setQty keeps the
 * plain quantity and the two data-binding observables in step, so bound views and isSelected
 * agree. Equality and hashing use only the name. copy produces an independent option with the same
 * index and state.
 */
package app.order;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;

import app.backend.AppUtils;
import app.interfaces.Selectable;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemOption implements Selectable {
    /**
     * Within this class, both observables are written only by setQty and copy, so a view bound to
     * them shows the same state that getQty returns.
     */
    public final ObservableBoolean selectedObservable = new ObservableBoolean();
    public final ObservableInt quantityObservable = new ObservableInt();
    /**
     * Position of this option in its category's option list; the category's selection methods use
     * it as a list index, so it must match that position.
     */
    private final int index;
    private boolean oos = false;
    private String category, optionName;
    private int optionQty;
    private double optionPrice;

    /**
     * Expects exactly one key, e.g. {"Cheese": {"price": 1.5, "oos": true}}, which gives name
     * "Cheese", price 1.5 and quantity 0. Any other key count throws IllegalArgumentException, and
     * a missing or non-numeric price throws JSONException. The category is not set here.
     */
    public ItemOption(int index, JSONObject optionJson) throws JSONException {
        this.index = index;

        if (optionJson.length() != 1) {
            throw new IllegalArgumentException("length() must be 1. optionJson : " + optionJson.toString());
        }

        Iterator<String> keysIterator = optionJson.keys();
        String key = keysIterator.next();
        JSONObject value = optionJson.getJSONObject(key);
        optionName = key;
        optionPrice = value.getDouble("price");
        optionQty = 0;
        // The oos entry is removed from the nested object after it is read, which also changes the
        // caller's JSON.
        if (value.has("oos")) {
            oos = value.getBoolean("oos");
            value.remove("oos");
        } else {
            oos = false;
        }
    }

    /**
     * Leaves name and category null and price and quantity zero until the setters or copy fill
     * them.
     */
    public ItemOption(int index) {
        this.index = index;
    }

    /**
     * Returns an empty string for an unchosen option. Otherwise it gives the trimmed name, then ":
     * qty" only when the quantity is above 1, then " x $price" only for a positive price. For "
     * Cheese " with quantity 2 and price 1.5 the result is "Cheese: 2 x $1.5"; with quantity 1 and
     * price 0 it is "Cheese".
     */
    @Override
    public String getSummary() {
        StringBuilder b = new StringBuilder();

        if (optionQty == 0) {
            return ("");
        }

        b.append(optionName.trim());
        if (optionQty > 1) {
            b.append(": ");
            b.append(optionQty);
        }
        if (optionPrice > 0) {
            b.append(" x ");
            b.append("$");
            b.append(optionPrice);
        }

        return b.toString();
    }

    /**
     * The copy keeps its own quantity and observables, so changing its selection leaves this
     * option untouched.
     */
    public ItemOption copy() {
        ItemOption newClone = new ItemOption(index);
        newClone.oos = oos;
        newClone.optionQty = optionQty;
        newClone.optionName = optionName;
        newClone.optionPrice = optionPrice;
        newClone.category = category;
        newClone.selectedObservable.set(selectedObservable.get());
        newClone.quantityObservable.set(quantityObservable.get());

        return newClone;
    }

    public int getIndex() {
        return index;
    }

    public ObservableBoolean getSelectedObservable() {
        return selectedObservable;
    }

    /**
     * Any non-zero price, including a negative one, is appended after " +" in AppUtils' currency
     * format; a zero price shows only the trimmed name.
     */
    public String getDisplayName() {
        String name = getName().trim();

        if (getPrice() != 0) {
            return name + " +" + AppUtils.formatCurrency(getPrice());
        } else {
            return name;
        }
    }

    /**
     * Compares only the option name, exactly and case-sensitively, so price, quantity and index
     * play no part; hashCode follows the same rule.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ItemOption that = (ItemOption) o;

        if (optionName != null ? !optionName.equals(that.optionName) : that.optionName != null)
            return false;

        return true;
    }

    public String getName() {
        return optionName;
    }

    public double getPrice() {
        return optionPrice;
    }

    public int getQty() {
        return optionQty;
    }

    @Override
    public int hashCode() {
        return optionName != null ? optionName.hashCode() : 0;
    }

    public ObservableInt getQuantityObservable() {
        return quantityObservable;
    }

    /**
     * True for any positive quantity, which is the same value setQty writes to selectedObservable.
     */
    public boolean isSelected() {
        return getQty() > 0;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setName(String optionName) {
        this.optionName = optionName;
    }

    public void setPrice(double optionPrice) {
        this.optionPrice = optionPrice;
    }

    /**
     * Every quantity change should pass through here so both observables track it: 0 deselects,
     * and any positive value selects.
     */
    public void setQty(int optionQty) {
        selectedObservable.set(optionQty > 0);
        quantityObservable.set(optionQty);
        this.optionQty = optionQty;
    }

    @Override
    public String toString() {
        return "ItemOption{" +
                "optionQty=" + optionQty +
                ", optionName='" + optionName + '\'' +
                ", optionPrice=" + optionPrice +
                ", optionCategory='" + category + '\'' +
                ", oos=" + oos +
                ", index=" + index +
                '}';
    }
}
