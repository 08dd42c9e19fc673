/*
 * Robolectric tests for the two menu screens: one sectioned list, and a pager with a fragment per
 * section. Each test restarts the test server, picks a merchant and location, and reads the rows
 * the list adapters build. It also checks the scroll position after a category is picked from the
 * floating popup, and the cart bar. Group opening hours are compared with today's entry from the
 * loaded menu, not a fixed string, so the results don't depend on the weekday the tests run.
 */
package com.wl.usrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.TestServer;
import app.backend.AppUtils;
import app.config.Constants;
import app.order.OrderConfig;
import freshbytes.sliceeat.R;

/** The menu as a list and as tabs. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    @Before
    public void server() throws Exception {
        // Only restarts the server. Each test chooses its own merchant and location afterwards.
        TestServer.startFresh();
    }

    /** The title of each row: section headers and item names. */
    private static String rows(ListView list) {
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Asks the adapter for every view directly, so rows that are off screen are included
            // too.
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.header_title);
            // Header rows carry header_title and item rows list_view_item_name. A header for a
            // group with hours shows its name, a line break and the hours.
            rows.add((title != null ? title : (TextView) row.findViewById(R.id.list_view_item_name)).getText().toString());
        }
        return rows.toString();
    }

    /** Taps a row of the category popup. */
    private static void pickCategory(View screen, int row) {
        screen.findViewById(R.id.floating_btn_icon).performClick();
        // Reads the latest PopupWindow Robolectric recorded and unwraps its content through first
        // children until the ListView is reached. The row index is then passed as both position
        // and id, with no view.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        while (!(popup instanceof ListView)) popup = ((ViewGroup) popup).getChildAt(0);
        ((ListView) popup).performItemClick(null, row, row);
        // The resulting scroll is applied on the looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String hoursToday(String groupId) {
        // Today's hours string for a group, taken from the same menu data the screens render.
        return OrderConfig.getDefaultLocation().getMenu().findGroup(groupId).getOpenHours().get(Constants.DAYS_OF_WEEK[AppUtils.getTodayIndex()]);
    }

    private static String next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theListMenuShowsLiveItemsBySectionOpensThemAndTheCart() throws Exception {
        // Switches to the multi-section merchant before any location is chosen.
        OrderConfig.merchantId = "biz-multi";
        TestServer.chooseLocation(0);
        ActivityController<MenuWithoutFragmentActivity> controller = Robolectric.buildActivity(MenuWithoutFragmentActivity.class).setup();
        MenuWithoutFragmentActivity menu = controller.get();
        ListView list = menu.findViewById(R.id.list);
        // Breakfast has hours, so its header row includes today's hours after a line break.
        assertEquals("[Burgers, Classic Burger, Mushroom Swiss Burger, Sides, Fries, Onion Rings, Breakfast\n" + hoursToday("grp-breakfast")
                + ", Breakfast Taco, Shakes, Vanilla Shake]", rows(list));
        // The cart bar stays hidden while the cart is empty.
        assertEquals(View.GONE, menu.findViewById(R.id.view_cart).getVisibility());

        // Row 4 is Fries, and tapping its left part opens the item screen with its id.
        list.getAdapter().getView(4, null, list).findViewById(R.id.leftParent).performClick();
        assertEquals("item-fries", shadowOf(menu.getApplication()).getNextStartedActivity().getStringExtra("item_id"));
        // Category 2 is Breakfast, whose header sits at position 6: Burgers takes 0–2 and Sides
        // 3–5.
        pickCategory(menu.findViewById(R.id.base_container), 2);
        assertEquals(6, list.getFirstVisiblePosition());

        TestServer.addToCart("item-fries", 2);
        // Pausing and resuming makes the screen re-read the cart, which now holds two fries
        // totalling $7.50.
        controller.pause().resume();
        assertEquals("2", ((TextView) menu.findViewById(R.id.item_count)).getText().toString());
        assertEquals("$7.50", ((TextView) menu.findViewById(R.id.cart_price)).getText().toString());
        menu.findViewById(R.id.view_cart).performClick();
        assertEquals(CartActivity.class.getName(), next());

        // Marking both burgers not live and then resuming rebuilds the rows, which changes where
        // category 1 lands.
        OrderConfig.getDefaultLocation().getMenu().findItem("item-classic-burger").live = false;
        OrderConfig.getDefaultLocation().getMenu().findItem("item-mushroom-burger").live = false;
        controller.pause().resume();
        pickCategory(menu.findViewById(R.id.base_container), 1);
        assertEquals(2, list.getFirstVisiblePosition());
    }

    @Test
    public void theListScreenOfATabsBusinessScrollsToThePickedCategory() throws Exception {
        TestServer.chooseLocation(0);
        MenuWithoutFragmentActivity menu = Robolectric.buildActivity(MenuWithoutFragmentActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.list);
        pickCategory(menu.findViewById(R.id.base_container), 4);
        // Checks only that row 11 is within the visible range, not that it is the first visible
        // row.
        assertTrue(list.getFirstVisiblePosition() <= 11 && 11 <= list.getLastVisiblePosition());
    }

    @Test
    public void theTabMenuHasOneTabPerSectionWithItsGroupsHoursAndPopup() throws Exception {
        TestServer.chooseLocation(0);
        // One cola in the cart, so each page's cart bar shows $2.00.
        TestServer.addToCart("item-cola", 1);
        FragmentMenuActivity menu = Robolectric.buildActivity(FragmentMenuActivity.class).setup().get();
        TabLayout tabs = menu.findViewById(R.id.tabs);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals("[Pizzas, Salads, Drinks, Weekend Brunch]", titles.toString());

        View pizzas = page(menu, 0);
        ListView list = pizzas.findViewById(R.id.list);
        assertEquals("[Classic Pizzas, Margherita Pizza, Pepperoni Pizza, Specialty Pizzas, BBQ Chicken Pizza, Veggie Supreme]", rows(list));
        // The pizza groups have no hours, so the section's hours line is hidden.
        assertEquals(View.GONE, pizzas.findViewById(R.id.parent_grp_opn_hr).getVisibility());
        assertEquals("$2.00", ((TextView) pizzas.findViewById(R.id.cart_price)).getText().toString());
        pickCategory(pizzas, 1);
        // Category 1 is Specialty Pizzas, at position 3 after Classic Pizzas and its two items.
        assertEquals(3, list.getFirstVisiblePosition());

        ((ViewPager) menu.findViewById(R.id.container)).setCurrentItem(3);
        // Lets the pager create and attach the brunch page before page() looks for its fragment.
        shadowOf(Looper.getMainLooper()).idle();
        View brunch = page(menu, 3);
        // Brunch shows today's hours both in the section line and in its group header.
        assertEquals(hoursToday("grp-brunch"), ((TextView) brunch.findViewById(R.id.parent_grp_opn_hr)).getText().toString());
        assertEquals("[Weekend Brunch\n" + hoursToday("grp-brunch") + ", Buttermilk Pancakes]", rows(brunch.findViewById(R.id.list)));
        brunch.findViewById(R.id.view_cart).performClick();
        assertEquals(CartActivity.class.getName(), next());
    }

    /**
     * Finds the fragment whose section_number argument matches. If the pager hasn't created that
     * page, the test fails.
     */
    private static View page(FragmentMenuActivity menu, int section) {
        for (Fragment fragment : menu.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("section_number") == section) return fragment.getView();
        }
        throw new AssertionError("no page " + section);
    }
}
