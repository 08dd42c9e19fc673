/*
 * Ordered list of an item's ItemOptionCategory objects, filled from JSON by load. It answers
 * selection questions across all categories: the first min-choose error, the selected options,
 * their summed price and the JSON of chosen options. copy builds a new list from each category's
 * own copy().
 */
package app.order;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.interfaces.Selectable;

public class OptionCategoryList {
    private final ArrayList<ItemOptionCategory> categories = new ArrayList<ItemOptionCategory>();

    /**
     * Categories are checked in list order, so the error comes from the earliest failing category;
     * null means every category passes.
     */
    public String getFirstMinChooseError() {
        for (ItemOptionCategory category : categories) {
            if (category.getMinChooseError() != null) {
                return category.getMinChooseError();
            }
        }

        return null;
    }

    public int getCount() {
        return categories.size();
    }

    public OptionCategoryList copy() {
        OptionCategoryList optionCategoryList = new OptionCategoryList();

        for (int i = 0; i < categories.size(); i++) {
            ItemOptionCategory ioc = categories.get(i);
            optionCategoryList.categories.add(ioc.copy());
        }

        return optionCategoryList;
    }

    /**
     * The position is 0-based; an out-of-range value throws IndexOutOfBoundsException.
     */
    public ItemOptionCategory getCategory(int position) {
        return categories.get(position);
    }

    /**
     * Only the argument is trimmed. Names are compared exactly and case-sensitively, and the first
     * match is returned. A null argument throws NullPointerException.
     */
    public ItemOptionCategory findCategory(String categoryName) {
        categoryName = categoryName.trim();

        for (ItemOptionCategory category : categories) {
            if (category.getCategoryName().equals(categoryName)) {
                return category;
            }
        }
        return null;
    }

    // Each selected option name is repeated once per selected quantity
    public JSONArray toSelectedJson() throws JSONException {
        JSONArray optionCategoryArray = new JSONArray();

        for (ItemOptionCategory category : categories) {
            JSONArray selectedOptions = new JSONArray();

            for (ItemOption option : category.getOptions()) {
                if (option.isSelected()) {
                    // Example: "Extra shot" selected with qty 2 gives selectedKeys ["Extra shot",
                    // "Extra shot"].
                    for (int i = 0; i < option.getQty(); i++) {
                        selectedOptions.put(option.getName());
                    }
                }
            }

            // Categories with nothing selected are left out, so an item without selections gives
            // an empty array.
            if (selectedOptions.length() != 0) {
                JSONObject categoryJson = new JSONObject();

                categoryJson.put("optionCategoryName", category.getCategoryName());
                categoryJson.put("selectedKeys", selectedOptions);

                optionCategoryArray.put(categoryJson);
            }
        }

        return optionCategoryArray;
    }

    /**
     * Each selected option appears once, whatever its quantity.
     */
    public ArrayList<Selectable> getSelectedOptions() {
        ArrayList<Selectable> selectedOptions = new ArrayList<>();
        Iterator<ItemOptionCategory> iterator = categories.iterator();

        while (iterator.hasNext()) {
            for (ItemOption option : iterator.next().getOptions()) {
                if (option.isSelected()) {
                    selectedOptions.add(option);
                }
            }
        }

        return selectedOptions;
    }

    /**
     * Sums qty × price over every option with a positive quantity, using qty rather than
     * isSelected. The item's own price is not included. Example: 2 × 0.50 + 1 × 1.25 = 2.25.
     */
    public double getSelectedTotal() {
        double total = 0;

        for (ItemOptionCategory category : categories) {
            for (ItemOption option : category.getOptions()) {
                if (option.getQty() > 0) {
                    total += (option.getQty() * option.getPrice());
                }
            }
        }
        return total;
    }

    public void appendTo(int level, StringBuilder sb) {
        for (ItemOptionCategory category : categories) {
            category.appendTo(level, sb);
        }
    }

    /**
     * Clears first, so a reload replaces the categories. Each category receives its index in the
     * array as its position.
     */
    public void load(JSONArray itemOptionCategoryArray) throws JSONException {
        this.categories.clear();

        for (int i = 0; i < itemOptionCategoryArray.length(); i++) {
            JSONObject optionCategoryJson = itemOptionCategoryArray.getJSONObject(i);
            ItemOptionCategory itemOptionCategory = new ItemOptionCategory(i, optionCategoryJson);
            categories.add(itemOptionCategory);
        }
    }
}
