/*
 * Checks the selection rules of item option categories: single choice, maximum and minimum counts,
 * quantities, copies, and turning selections into JSON and back for reorders. The fixture has a
 * required one-choice Size, with Small at 0 and Large at 3. It also has optional Toppings allowing
 * two picks with quantities, where Olives at 0.5 and Ham at 1.25 are plain keys on the category
 * rather than an options array. The quote swap turns the single-quoted text into valid JSON before
 * it is parsed.
 */
package app.order;

import static app.Fixtures.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionRulesTest {

    private static OptionCategoryList options() throws Exception {
        OptionCategoryList list = new OptionCategoryList();
        list.load(new JSONArray(("[{'category':'Size','required':true,'minChoose':1,'maxChoose':1,"
                + "'options':[{'Small':{'price':0}},{'Large':{'price':3}}]},"
                + "{'category':'Toppings','minChoose':0,'maxChoose':2,'allowOptionQty':true,'Olives':0.5,'Ham':1.25}]").replace('\'', '"')));
        return list;
    }

    @Test
    public void singleChoiceMaxChooseAndMinChooseRules() throws Exception {
        // Before any choice, the required Size reports the min-choose error. selectOnly replaces
        // the earlier choice, so choosing Small then Large leaves only Large.
        OptionCategoryList list = options();
        ItemOptionCategory size = list.findCategory("Size");
        assertTrue(size.isSingleChoice());
        assertEquals("Size must choose 1 option", list.getFirstMinChooseError());
        size.selectOnly(0);
        size.selectOnly(1);
        assertEquals(1, size.getSelectedCount());
        assertTrue(size.getOptions().get(1).isSelected());
        assertNull(list.getFirstMinChooseError());

        ItemOptionCategory toppings = list.findCategory("Toppings");
        // Olives takes one pick and Ham one, which reaches the limit of 2, so the second increment
        // on Ham is refused and its quantity stays 1. Toggling Ham off frees a pick, and
        // decrementing Olives twice stops at 0. Only Large remains priced, at 3.0.
        toppings.toggleOption(0);
        toppings.incrementQty(1);
        toppings.incrementQty(1);
        assertEquals(2, toppings.getSelectedCount());
        assertEquals(1, toppings.getOptions().get(1).getQty());
        toppings.toggleOption(1);
        assertEquals(1, toppings.getSelectedCount());
        toppings.decrementQty(0);
        toppings.decrementQty(0);
        assertEquals(0, toppings.getOptions().get(0).getQty());
        assertEquals(" (Choose up to 2 )", toppings.getChooseHint());
        assertEquals("Optional", toppings.getRequiredLabel());
        assertEquals(3.0, list.getSelectedTotal(), 0.001);
    }

    @Test
    public void aCopyKeepsItsOwnSelections() throws Exception {
        OptionCategoryList list = options();
        // Incrementing in the copy leaves the original at 0, so the copy holds its own option
        // state.
        OptionCategoryList copy = list.copy();
        copy.findCategory("Toppings").incrementQty(0);
        assertEquals(0, list.findCategory("Toppings").getSelectedCount());
        assertEquals(1, copy.findCategory("Toppings").getSelectedCount());
    }

    @Test
    public void selectedJsonRepeatsNamesPerQuantityAndReorderValidatesIt() throws Exception {
        OptionCategoryList list = options();
        list.findCategory("Size").selectOnly(1);
        list.findCategory("Toppings").incrementQty(1);
        list.findCategory("Toppings").incrementQty(1);
        // Ham at quantity 2 is written as two "Ham" keys. Validating that JSON against fresh
        // options restores the picks, so the unit price is 9 + 3 + 2 × 1.25 = 14.5. An unknown
        // category makes validation fail.
        JSONArray selected = list.toSelectedJson();
        assertEquals("[{\"optionCategoryName\":\"Size\",\"selectedKeys\":[\"Large\"]},"
                + "{\"optionCategoryName\":\"Toppings\",\"selectedKeys\":[\"Ham\",\"Ham\"]}]", selected.toString());

        ItemDetail item = new ItemDetail(json("{'objectId':'pz','itemName':'Pizza','itemPrice':9}"), new MenuCatalog());
        CartItem reordered = new CartItem(item, options(), 1, "");
        assertTrue(reordered.validateOptions(selected));
        assertEquals(9 + 3 + 2 * 1.25, reordered.getUnitPrice(), 0.001);

        assertFalse(new CartItem(item, options(), 1, "").validateOptions(
                new JSONArray("[{\"optionCategoryName\":\"Crust\",\"selectedKeys\":[\"Thin\"]}]")));
        // more picks than the category allows no longer fit
        assertFalse(new CartItem(item, options(), 1, "").validateOptions(
                new JSONArray("[{\"optionCategoryName\":\"Toppings\",\"selectedKeys\":[\"Ham\",\"Ham\",\"Olives - extra\"]}]")));
    }
}
