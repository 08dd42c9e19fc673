/*
 * Holds one cart line: a menu item, its own copy of the option categories, a quantity, chef
 * instructions and an edit-mode flag. Prices are worked out on demand from the item price plus the
 * total of the selected options. validateOptions replays saved option selections onto the copied
 * categories.
 */
package app.order;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CartItem
{
    private final ItemDetail menuItem;
    private final OptionCategoryList itemOptions;
    private int quantity;
    private String instructions;
    private boolean editMode;

    public CartItem(ItemDetail menuItem, OptionCategoryList itemOptions, int quantity, String instructions)
    {
        this.menuItem = menuItem;
        // Storing a copy keeps selections made on this line from changing the categories that were
        // passed in.
        this.itemOptions = itemOptions.copy();
        this.quantity = quantity;
        setInstructions(instructions);
    }

    public CartItem copy()
    {
        // Going through the constructor copies the options again, so the copy's selections are
        // independent, while the menu item itself is shared.
        CartItem copy = new CartItem(menuItem, itemOptions, quantity, instructions);
        copy.editMode = editMode;
        return copy;
    }

    public String getInstructions()
    {
        return instructions;
    }

    public ItemDetail getMenuItem()
    {
        return menuItem;
    }

    public OptionCategoryList getItemOptions()
    {
        return itemOptions;
    }

    public double getUnitPrice()
    {
        // Unit price is the item price plus the selected options; getTotalPrice multiplies it by
        // quantity. Example: 8.00 plus 1.50 of options at quantity 2 gives 19.00.
        return menuItem.getPrice() + itemOptions.getSelectedTotal();
    }

    public int getQuantity()
    {
        return quantity;
    }

    public double getTotalPrice()
    {
        return getUnitPrice() * quantity;
    }

    public boolean isEditMode()
    {
        return editMode;
    }

    public Boolean validateOptions(JSONArray selectedOptions) throws JSONException
    {
        // Each entry names a category and its selected keys; an empty array returns true.
        for (int i = 0; i < selectedOptions.length(); i++)
        {
            String optionCategoryName = selectedOptions.getJSONObject(i).getString("optionCategoryName");
            ItemOptionCategory category = itemOptions.findCategory(optionCategoryName);
            if (category == null)
            {
                // Stops at the first unknown category; selections already applied to earlier
                // categories stay on this line's options.
                return false;
            }
            JSONArray keys = selectedOptions.getJSONObject(i).getJSONArray("selectedKeys");
            ArrayList<String> selectedKeys = new ArrayList<>();
            for (int j = 0; j < keys.length(); j++)
            {
                // Only the text before the first "-" is kept, trimmed, so "abc - Large" yields
                // "abc".
                String key = keys.get(j).toString().split("-")[0].trim();
                selectedKeys.add(key);
            }
            category.selectOptions(selectedKeys);

            // A count that differs from the number of keys means some keys matched no option in
            // the category.
            if (category.getSelectedCount() != selectedKeys.size())
            {
                return false;
            }
        }

        return true;
    }

    public void setEditMode(boolean editMode)
    {
        this.editMode = editMode;
    }

    public void setInstructions(String instructions)
    {
        this.instructions = instructions;
    }

    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }

    @Override
    public String toString()
    {
        return "CartItem{" +
                ", instructionsForChef='" + instructions + '\'' +
                ", qty=" + quantity +
                ", editMode=" + editMode +
                '}';
    }
}
