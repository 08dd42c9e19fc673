/*
 * Robolectric tests that drive the item detail screen through its views. Each test restarts the
 * test server with location 0 and opens the activity with an item_id extra, plus a cart position
 * when it edits an entry. It then taps option rows and buttons and runs the main looper so posted
 * updates land. Finally it checks the shared CartManager singleton, the dialogs shown and the next
 * activity started. The option list is one flat LinearLayout of headers and options, so rows are
 * addressed by index.
 */
package com.wl.usrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.TestServer;
import app.config.ThemeColors;
import app.order.CartItem;
import app.order.CartManager;
import app.order.OrderConfig;
import freshbytes.sliceeat.R;

/** The item screen, its bound option rows, adding and editing a cart entry. */
@RunWith(RobolectricTestRunner.class)
public class ItemScreenTest {
    /**
     * Application whose shadow records which activity the screen started next.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same singleton the screen writes to, so the assertions read what the footer button
     * stored.
     */
    private final CartManager cart = CartManager.getInstance();

    @Before
    public void server() throws Exception {
        // Runs before every test, so each one starts from the state startFresh sets up. Location 0
        // holds the items opened below.
        TestServer.startFresh();
        TestServer.chooseLocation(0);
    }

    /**
     * Runs the activity through create, start and resume, then drains the main looper so work the
     * screen posted during setup has run before views are read. It is package-visible and static
     * so other tests can reuse it.
     */
    static ItemDetailActivity open(Intent intent) {
        ItemDetailActivity item = Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return item;
    }

    /** Row i of the option list (headers and options in order). */
    private static View row(ItemDetailActivity item, int i) {
        // Indices count every child. In the margherita menu, row 0 is the Size header, rows 1 and
        // 2 are size options and row 4 is the Extra Toppings header.
        return ((LinearLayout) item.findViewById(R.id.optionList)).getChildAt(i);
    }

    /** Taps a view and lets the bindings catch up. */
    private static void tap(View row, int id) {
        row.findViewById(id).performClick();
        // Without idling, checked states and quantity labels updated through posted work would
        // still show their old values.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean checked(View row, int id) {
        return ((CompoundButton) row.findViewById(id)).isChecked();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void optionsFollowTheirRulesAndAddToOrderStoresTheChoice() throws Exception {
        ItemDetailActivity item = open(new Intent().putExtra("item_id", "item-margherita"));
        // The header's title and its required label are joined with a space to check both at once.
        assertEquals("Size Required", text(row(item, 0), R.id.optionCategoryTitle) + " " + text(row(item, 0), R.id.optionCategoryRequired));
        assertEquals("Extra Toppings (Choose up to 3 ) Optional",
                text(row(item, 4), R.id.optionCategoryTitle) + " " + text(row(item, 4), R.id.optionCategoryRequired));
        assertEquals("Large 14 in +$4.50", text(row(item, 2), R.id.optionRadio));
        // A single-choice option shows a radio, and its checkbox is hidden.
        assertEquals(View.GONE, row(item, 2).findViewById(R.id.optionCheck).getVisibility());

        // With no size picked, the footer shows the custom message dialog instead of adding, and
        // OK must dismiss it.
        item.findViewById(R.id.footer_btn).performClick();
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals("Size must choose 1 option", text(message.getWindow().getDecorView(), R.id.txtDialogMessage));
        message.findViewById(R.id.btnDialogOk).performClick();
        assertFalse(message.isShowing());

        // Picking Large and then Small shows that radios in one category exclude each other, and
        // that single-choice options never show a quantity stepper.
        tap(row(item, 2), R.id.optionRadio);
        tap(row(item, 1), R.id.optionRadio);
        assertTrue(checked(row(item, 1), R.id.optionRadio));
        assertFalse(checked(row(item, 2), R.id.optionRadio));
        assertEquals(View.GONE, row(item, 1).findViewById(R.id.optionQtyLayout).getVisibility());

        // quantities count toward maxChoose (3)
        tap(row(item, 5), R.id.optionCheck);
        assertEquals(View.VISIBLE, row(item, 5).findViewById(R.id.optionQtyLayout).getVisibility());
        // Checking Mushrooms sets its quantity to 1, so three plus taps would give 4, but the
        // label stops at 3, the category's limit.
        for (int i = 0; i < 3; i++) tap(row(item, 5), R.id.optionQtyPlus);
        assertEquals("3", text(row(item, 5), R.id.optionQty));
        // With 3 already counted, checking Olives is refused. Lowering Mushrooms to 2 frees one
        // slot, and the same tap then succeeds.
        tap(row(item, 6), R.id.optionCheck);
        assertFalse(checked(row(item, 6), R.id.optionCheck));
        tap(row(item, 5), R.id.optionQtyMinus);
        tap(row(item, 6), R.id.optionCheck);
        assertTrue(checked(row(item, 6), R.id.optionCheck));

        // Item quantity starts at 1, and +1, +1, -1 leaves 2.
        for (int id : new int[] {R.id.incrItyQty, R.id.incrItyQty, R.id.decrItemQty}) item.findViewById(id).performClick();
        assertEquals("2", text(item.getWindow().getDecorView(), R.id.qty_label));
        ((EditText) item.findViewById(R.id.editChefInstruction)).setText("No basil");
        item.findViewById(R.id.footer_btn).performClick();

        // A valid add finishes the screen and stores the entry at cart index 0.
        assertTrue(item.isFinishing());
        CartItem added = cart.getItem(0);
        assertEquals(2, added.getQuantity());
        assertEquals("No basil", added.getInstructions());
        // Mushrooms appears twice because each unit of an option's quantity is written as its own
        // key.
        assertEquals("[{\"optionCategoryName\":\"Size\",\"selectedKeys\":[\"Small 10 in\"]},"
                + "{\"optionCategoryName\":\"Extra Toppings\",\"selectedKeys\":[\"Mushrooms\",\"Mushrooms\",\"Olives\"]}]",
                added.getItemOptions().toSelectedJson().toString());
        // The expected total is quantity 2 times the item's 11.99 plus 3 for the chosen options,
        // with a 0.001 tolerance for double arithmetic.
        assertEquals(2 * (11.99 + 3), added.getTotalPrice(), 0.001);
    }

    @Test
    public void anEntryOpenedFromTheCartIsEditedAsACopyAndUpdateReplacesIt() throws Exception {
        // Seeds the cart with one caesar entry. The position 0 extra makes the screen edit that
        // entry instead of adding a new one.
        CartItem entry = TestServer.addToCart("item-caesar", 1);
        entry.setInstructions("Dressing aside");
        ItemDetailActivity item = open(new Intent().putExtra("item_id", "item-caesar").putExtra("position", 0));
        assertEquals("UPDATE", text(item.getWindow().getDecorView(), R.id.footer_btn));
        assertEquals("Dressing aside", text(item.getWindow().getDecorView(), R.id.editChefInstruction));

        // Checking option row 1 and raising the quantity must leave the stored entry untouched,
        // because the screen works on a copy.
        tap(row(item, 1), R.id.optionCheck);
        item.findViewById(R.id.incrItyQty).performClick();
        assertEquals(1, entry.getQuantity());
        assertEquals(0, entry.getItemOptions().getSelectedOptions().size());

        // UPDATE swaps the copy in. The cart keeps one entry, but it is a new object with quantity
        // 2 and a total of 2 times (8.5 + 3).
        item.findViewById(R.id.footer_btn).performClick();
        assertEquals(1, cart.getItems().size());
        assertNotSame(entry, cart.getItem(0));
        assertEquals(2, cart.getItem(0).getQuantity());
        assertEquals(2 * (8.5 + 3), cart.getItem(0).getTotalPrice(), 0.001);
    }

    @Test
    public void anItemClosedAtTheChosenTimeAsksToScheduleAndHiddenInstructionsStayHidden() throws Exception {
        // Static flag read by the screen. While it is set, the chef-instruction area stays hidden.
        ThemeColors.setChefInstructionHidden(true);
        // brunch is served on weekends only
        ZonedDateTime monday = ZonedDateTime.now(ZoneId.of("America/Chicago")).with(TemporalAdjusters.next(DayOfWeek.MONDAY))
                .withHour(12).withMinute(0);
        // Next Monday at noon falls outside the brunch group's hours, so the item counts as closed
        // at the scheduled time.
        cart.scheduledTime = GregorianCalendar.from(monday);
        ItemDetailActivity item = open(new Intent().putExtra("item_id", "item-pancakes"));
        assertEquals(View.GONE, item.findViewById(R.id.chef_ins_bg).getVisibility());

        item.findViewById(R.id.footer_btn).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // Adding a closed item shows a system AlertDialog whose message is built from the item's
        // hours, which read as closed here.
        assertTrue(text(prompt.getWindow().getDecorView(), android.R.id.message)
                .startsWith("Buttermilk Pancakes is available between closed."));
        // Accepting the prompt opens scheduling. Nothing is added and the item screen stays open.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScheduleOrderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cart.getItems().isEmpty());
        assertFalse(item.isFinishing());
    }

    @Test
    public void theImagesPageWithTheIndicatorAndOpenZoomable() throws Exception {
        ItemDetailActivity item = open(new Intent().putExtra("item_id", "item-margherita"));
        ViewPager pager = item.findViewById(R.id.view_pager);
        // The margherita has two images, so the pager has two pages.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // Changing the page moves the indicator with it.
        assertEquals(1, ((CirclePageIndicator) item.findViewById(R.id.indicator)).getCurrentPage());

        // Tapping an image opens the full-screen viewer with the item's image URL list as an
        // extra.
        pager.getChildAt(0).findViewById(R.id.imgVwpager).performClick();
        Intent images = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderConfig.getDefaultLocation().getMenu().findItem("item-margherita").getImageUrls(),
                images.getStringArrayListExtra("imageUrlArrayList"));
        // Builds the viewer from that intent to check that it pages the same two URLs.
        ImageActivity screen = Robolectric.buildActivity(ImageActivity.class, images).setup().get();
        ViewPager zoomable = screen.findViewById(R.id.myfivepanelpager);
        assertEquals(2, zoomable.getAdapter().getCount());
        SubsamplingScaleImageView page = zoomable.getChildAt(0).findViewById(R.id.imgVwpager);
        // Image loading is asynchronous, so the test polls until the first page has decoded its
        // image.
        TestServer.await(page::hasImage);
    }
}
