/*
 * Models one group of options on a menu item, together with its limits on how many may be chosen,
 * and applies selection changes to those options. Options come from JSON either as an "options"
 * array of one-key objects or as the remaining keys of the category object, each mapped to a
 * price. Every quantity change goes through ItemOption.setQty, and getSelectedCount sums those
 * quantities so canSelectMore can hold the total to maxChoose, where 0 means no limit. The two
 * listener classes turn UI events into these calls, using each option's index as its list
 * position.
 */
package app.order;

import android.view.View;
import android.widget.CheckBox;

import app.backend.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemOptionCategory implements Cloneable {
    /**
     * Each option's index must equal its position in this list, because the selection methods look
     * options up by that index.
     */
    private ArrayList<ItemOption> options = new ArrayList<>();
    private int minChoose;
    private int maxChoose;
    private String categoryName;
    private boolean required;
    private boolean allowOptionQty;


    public ItemOptionCategory() {
    }

    /**
     * Keys that are absent keep their defaults of null, false or 0. categoryName is read before
     * the options are parsed so the object form can stamp it on each option; the array form leaves
     * the options' category unset.
     */
    public ItemOptionCategory(int categoryIndex, JSONObject json) throws JSONException {
        if (json.has("category")) {
            this.categoryName = json.getString("category");
        }
        if (json.has("required")) {
            required = json.getBoolean("required");
        }
        if (json.has("minChoose")) {
            minChoose = json.optInt("minChoose");
        }
        if (json.has("maxChoose")) {
            maxChoose = json.optInt("maxChoose");
        }
        if (json.has("allowOptionQty")) {
            allowOptionQty = json.getBoolean("allowOptionQty");
        }

        options.clear();
        if (json.has("options")) {
            JSONArray array = json.getJSONArray("options");
            parseOptions(array);
        } else {
            parseOptionsFromObject(json);
        }

    }


    /**
     * Returns null when no option matches, using the same matching rule as indexOfOption.
     */
    private ItemOption findOption(String optionName) {
        if (optionName == null) {
            throw new IllegalArgumentException("optionName must not be null");
        }
        int itemIndex = indexOfOption(optionName);
        return itemIndex == -1 ? null : options.get(itemIndex);
    }

    /**
     * Matching ignores surrounding spaces and letter case, so " large" finds "Large ". The first
     * match wins, -1 means no match, and a null name throws IllegalArgumentException.
     */
    private int indexOfOption(String optionName) {
        if (optionName == null) {
            throw new IllegalArgumentException("optionName must not be null");
        }

        String trimmedName = optionName.trim();
        for (int index = 0; index < options.size(); index++) {
            ItemOption option = options.get(index);
            if (option.getName().trim().equalsIgnoreCase(trimmedName)) {
                return index;
            }
        }

        return -1;
    }

    public boolean isAllowOptionQty() {
        return allowOptionQty;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Writes a plain-text outline: the category name at the given indent, then one line per option
     * two levels deeper. Each option is marked " ( ) " when exactly one must be chosen and " [ ] "
     * otherwise, e.g. " [ ] Cheese (1.5)".
     */
    public void appendTo(int level, StringBuilder b) {
        AppUtils.appendSpaces(level, b);
        b.append(this.categoryName);
        b.append(System.lineSeparator());

        for (ItemOption option : options) {
            AppUtils.appendSpaces(level + 2, b);
            boolean radioButton = minChoose == 1 && maxChoose == 1;
            b.append(radioButton ? " ( ) " : " [ ] ");
            b.append(option.getName());
            b.append(" (");
            b.append(String.valueOf(option.getPrice()));
            b.append(")");
            b.append(System.lineSeparator());
        }
    }

    /**
     * All names are checked before any quantity changes, so an unknown name returns its error
     * message and leaves the selection as it was. On success each name adds one to its option, and
     * a name listed twice adds two. Increments past maxChoose are dropped without an error, and
     * null means success.
     */
    public String selectOptions(ArrayList<String> selectedOptions) {
        String missing = findMissingOption(selectedOptions);
        if (missing != null) {
            return missing;
        }
        for (String labelName : selectedOptions) {
            int itemIndex = indexOfOption(labelName);
            if (itemIndex != -1) {
                incrementQty(itemIndex);
            }
        }
        return null;
    }

    /**
     * Every key other than the five settings becomes an option whose value must be a number, or
     * getDouble throws JSONException. The index comes from the list size, so it stays equal to the
     * list position. For {"category":"Size","Small":0,"Large":1.5} this adds Small at 0 and Large
     * at 1.5, both in category Size.
     */
    public void parseOptionsFromObject(JSONObject categoryJson) throws JSONException {
        Iterator keys = categoryJson.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            if (key.equals("category") || key.equals("required") ||
                    key.equals("minChoose") || key.equals("maxChoose") ||
                    key.equals("allowOptionQty")) {
                // it's not option
                continue;
            }
            double optionPrice = categoryJson.getDouble(key);
            int index = options.size();
            ItemOption modifier = new ItemOption(index);
            modifier.setName(key);
            modifier.setPrice(optionPrice);
            modifier.setCategory(categoryName);
            modifier.setQty(0);
            options.add(modifier);
        }
    }

    /**
     * @param optionsArray the options, as a json array
     */
    public void parseOptions(JSONArray optionsArray) {
        // Each option's index is its array position. If an entry fails to parse, the stack trace
        // is printed, the options before it are kept and the rest are skipped.
        try {
            for (int i = 0; i < optionsArray.length(); i++) {
                JSONObject optionObject = optionsArray.getJSONObject(i);
                ItemOption itemOption = new ItemOption(i, optionObject);
                options.add(itemOption);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives quantity 1 to the option at selectedIndex and 0 to all others, as a single-choice
     * group needs; an index outside the list clears every option.
     */
    public void selectOnly(int selectedIndex) {
        for (int i = 0; i < options.size(); i++) {
            options.get(i).setQty(i == selectedIndex ? 1 : 0);
        }
    }

    /**
     * Clearing sets quantity 0 whatever it was. Selecting sets 1 only while canSelectMore allows
     * it; otherwise nothing changes.
     */
    public void toggleOption(int labelIndex) {
        if(options.get(labelIndex).getQty()>0){
            options.get(labelIndex).setQty(0);
        }else {
            if(canSelectMore()){
                options.get(labelIndex).setQty(1);
            }else {
                return;
            }

        }


    }

    public String findMissingOption(ArrayList<String> optionNames) {
        for (String optionName : optionNames) {
            ItemOption itemOption = findOption(optionName);
            if (itemOption == null) {
                return "Option '" + optionName + "' doesn't exist under '" +
                        categoryName + "'";
            }
        }
        return null;
    }

    /**
     * maxChoose 0 means unlimited. With maxChoose 2 and quantities summing to 2, this returns
     * false.
     */
    public boolean canSelectMore() {
        int selectedItems = getSelectedCount();

        return selectedItems < maxChoose || maxChoose == 0;
    }

    /**
     * For minChoose 2 with one option chosen in category "Sauce", this returns "Sauce must choose
     * 2 options". minChoose 0 never yields an error, and null means the minimum is met.
     */
    public String getMinChooseError() {
        int numChosen = getSelectedCount();
        if (minChoose != 0 && numChosen < minChoose) {

            return categoryName + " must choose " + minChoose + (minChoose > 1 ? " options" : " option");
        }
        return null;
    }

    /**
     * Options are copied one by one, so selections made on the copy do not reach this category.
     */
    public ItemOptionCategory copy() {
        ItemOptionCategory newClone = new ItemOptionCategory();
        newClone.categoryName = categoryName;
        newClone.required = required;
        newClone.minChoose = minChoose;
        newClone.maxChoose = maxChoose;
        newClone.allowOptionQty = this.allowOptionQty;
        for (ItemOption option : options) {
            ItemOption newOption = option.copy();
            newClone.options.add(newOption);
        }
        return newClone;
    }

    /**
     * Equality and hashCode use only the category name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ItemOptionCategory that = (ItemOptionCategory) o;

        if (categoryName != null ? !categoryName.equals(that.categoryName) : that.categoryName != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return categoryName != null ? categoryName.hashCode() : 0;
    }

    /**
     * Quantity never goes below 0, so decrementing an unchosen option leaves it at 0.
     */
    public void decrementQty(int labelIndex) {
        if (options.get(labelIndex).getQty() > 0) {
            options.get(labelIndex).setQty(options.get(labelIndex).getQty() - 1);
        } else {
            options.get(labelIndex).setQty(0);
        }
    }

    public String getTitle() {
        return getCategoryName().trim() + getChooseHint();
    }

    public String getCategoryName() {
        return categoryName;
    }

    public ArrayList<ItemOption> getOptions() {
        return options;
    }

    public String getChooseHint() {
        // Required examples: min 1/max 3 gives " (Choose up to 3)", min 2/max 4 gives " (Choose
        // min 2, max 4)", and min 2/max 2 gives " (Choose 2)". A required category with minChoose
        // 0, or with minChoose 1 and no upper limit, gets no hint.
        if (isRequired()) {
            if (minChoose == 1 && maxChoose == 1) {
                return "";
            } else if (minChoose == 1 && maxChoose != minChoose && maxChoose != 0) {
                return (" (Choose up to " + maxChoose + ")");
            } else if (minChoose > 1 && maxChoose != minChoose) {
                return (" (Choose min " + minChoose + ", max " + maxChoose + ")");
            } else if (minChoose > 1 && maxChoose == minChoose) {
                return (" (Choose " + maxChoose + ")");
            }
        } else {

            if (minChoose == 0 && maxChoose == 0) {
                return "";
            }

            // An optional category with maxChoose 3 gets " (Choose up to 3 )", with a space before
            // the closing parenthesis.
            return (" (Choose up to " + maxChoose + " )");
        }
        return "";
    }

    @Override
    public String toString() {
        return "ItemOptionCategory{" +
                "categoryName='" + categoryName + '\'' +
                ", isRequired=" + required +
                ", minChoose=" + minChoose +
                ", maxChoose=" + maxChoose +
                ", itemOptions=" + options +
                '}';
    }

    public String getRequiredLabel() {
        return required ? "Required" : "Optional";
    }

    /**
     * Sums quantities rather than counting options, so one option at quantity 3 counts as 3
     * against maxChoose. Only options whose selectedObservable is true are added, and setQty keeps
     * that flag equal to quantity above 0.
     */
    public int getSelectedCount() {
        int selectedItems = 0;
        for (ItemOption option : options) {
            if (option.getSelectedObservable().get()) {
                selectedItems += option.getQty();
            }
        }
        return selectedItems;
    }

    public boolean isSingleChoice() {
        return minChoose == 1 && maxChoose == 1;
    }

    /**
     * Does nothing once the total has reached maxChoose.
     */
    public void incrementQty(int labelIndex) {
        if (canSelectMore()) {
            options.get(labelIndex).setQty(options.get(labelIndex).getQty() + 1);
        }
    }

    /**
     * Maps a quantity control onto the category: checked adds one and unchecked removes one, for
     * the option found by its index.
     */
    public static class OptionQtyListener {

        public void apply(ItemOptionCategory category, ItemOption option, boolean checked) {


            int idx = option.getIndex();
            if (checked) {
                category.incrementQty(idx);
            } else {
                category.decrementQty(idx);
            }
        }
    }

    public static class OptionCheckListener {

        public void apply(View view, ItemOptionCategory category, ItemOption option,
                          boolean fromForm) {


            int idx = option.getIndex();
            // A change from a form treats the group as single choice. Otherwise the view must be a
            // CheckBox. If the box was just checked while the group is full, it is unchecked to
            // match toggleOption, which also refuses to select. The view is then redrawn and laid
            // out again.
            if (fromForm) {
                category.selectOnly(idx);
            } else {

                CheckBox checkBox = (CheckBox) view;

                if (checkBox.isChecked()) {
                    if (!category.canSelectMore()) {
                        checkBox.setChecked(false);
                    }
                }
                category.toggleOption(idx);
                view.invalidate();
                view.requestLayout();


            }
        }
    }
}
