/*
 * Shows the default location's menu as one list of live items with a header per group, plus a cart
 * bar and a floating button. The floating button opens a popup of groups; picking one dismisses
 * the popup and scrolls the list to that group's header, using the section offsets loadMenuItems
 * stored. onResume rebuilds the list and shows the cart bar with quantity and subtotal only when
 * the cart holds items, and tapping the bar opens CartActivity. addMenuView runs in onCreate
 * before onResume, since both onResume and scrollToCategory use the list and cart views it finds.
 */
package com.wl.usrapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapters.GroupListAdapter;
import app.adapters.MenuListAdapter;
import app.backend.AppUtils;
import app.order.CartManager;
import app.order.GroupDetail;
import app.order.ItemDetail;
import app.order.OrderConfig;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.adapters.SectionedHeaderAdapter;

import freshbytes.sliceeat.R;

import java.util.ArrayList;

import app.config.ThemeColors;

public class MenuWithoutFragmentActivity extends BaseActionBarActivity {

    private ListView itemList;
    private GridView itemGrid;
    TextView itemCountText, cartPriceText;
    RelativeLayout cartView;

    private void showPopupMenu(FloatingActionButton floatingBtnIcon) {
        // The popup is built on a themed wrapper context so that its rows and frame use
        // PopupMenuStyle.
        final Context wrapper = new ContextThemeWrapper(context, R.style.PopupMenuStyle);

        final ListPopupWindow popup = new ListPopupWindow(wrapper);

        popup.setModal(true);

        popup.setAdapter(new GroupListAdapter(wrapper));

        popup.setAnchorView(floatingBtnIcon);

        // Width is a fixed 600 pixels, while height wraps to the group rows.
        popup.setContentWidth(600);

        popup.setHeight(ListPopupWindow.WRAP_CONTENT);

        popup.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(wrapper, R.drawable.custom_white_frame));

        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup position is passed on unchanged as the category index, so the popup
                // must list groups in the same order loadMenuItems walks them.
                popup.dismiss();
                scrollToCategory(position);
            }
        });

        popup.show();

    }

    // Load items in ListView
    private void loadMenuItems() {
        // Each section records the flat index at which its group's first live item lands in
        // allItems.
        ArrayList<SectionedHeaderAdapter.Section> sections = new ArrayList<SectionedHeaderAdapter.Section>();

        int offset = 0, catItemCount;
        ArrayList<ItemDetail> allItems = new ArrayList<>();
        ArrayList<GroupDetail> groupList = OrderConfig.getDefaultLocation().getMenu().getGroups();

        // offset is the running count of live items so far. For groups with 3 and 2 live items,
        // sections start at 0 and 3. A group with no live items still gets a header, at the same
        // offset as the next group.
        for (int i = 0; i < groupList.size(); i++) {
            GroupDetail category = groupList.get(i);
            sections.add(new SectionedHeaderAdapter.Section(offset, category.getDisplayName()));
            catItemCount = 0;
            for (ItemDetail itm : category.getItems()) {
                if (itm.isLive()) {
                    catItemCount++;
                    allItems.add(itm);
                }
            }
            offset += catItemCount;
        }

        MenuListAdapter listAdapter = new MenuListAdapter(context, allItems, "");

        SectionedHeaderAdapter adapter = new SectionedHeaderAdapter(context, listAdapter, R.layout.menu_item_header, R.id.header_title);

        adapter.setSections(sections.toArray(new SectionedHeaderAdapter.Section[0]));

        itemList.setAdapter(adapter);
    }


    private void addMenuView() {
        LinearLayout baseContainer = (LinearLayout) findViewById(R.id.base_container);

        // Inflated with no parent and then added to base_container from the base layout, so the
        // lookups below search this inflated view.
        View menuview = getLayoutInflater().inflate(R.layout.activity_menu, null);
        baseContainer.addView(menuview);

        itemList = (ListView) menuview.findViewById(R.id.list);
        itemList.setVisibility(View.VISIBLE);


        cartView = (RelativeLayout) menuview.findViewById(R.id.view_cart);
        cartView.setBackgroundColor(ThemeColors.primaryColor);
        itemCountText = (TextView) cartView.findViewById(R.id.item_count);
        cartPriceText = (TextView) cartView.findViewById(R.id.cart_price);
        // Cart taps go to this activity's onClick, which opens the cart screen.
        cartView.setOnClickListener(this);


        final FloatingActionButton floatingBtnIcon = (FloatingActionButton) menuview.findViewById(R.id.floating_btn_icon);
        floatingBtnIcon.setColorFilter(ThemeColors.primaryColor);
        floatingBtnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(floatingBtnIcon);
            }
        });
    }

    private void openCart() {
        Intent i = new Intent(this, CartActivity.class);
        startActivity(i);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Replaces the base class's menu icon with a back arrow once the views are bound.
        menuButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_cart:
                openCart();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addMenuView();
        setFooterVisible(false);
        setMode(ActionBarMode.None);
        setTitles(OrderConfig.getDefaultLocation().name, OrderConfig.getDefaultLocation().getAddress());

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list and the cart bar are rebuilt on every resume, so changes made on the cart
        // screen show on return.
        loadMenuItems();
        int totalQuantity = CartManager.getInstance().getTotalQuantity();
        if (totalQuantity > 0) {
            // Concatenated with an empty string so that setText receives text rather than an int,
            // which it would read as a resource id.
            itemCountText.setText("" + totalQuantity);
            cartPriceText.setText(AppUtils.formatCurrency(CartManager.getInstance().getItemsSubtotal()));
            cartView.setVisibility(View.VISIBLE);
        } else {
            cartView.setVisibility(View.GONE);

        }
    }

    /**
     * A category index becomes the list row of its header, which the sectioned adapter placed
     * after the live items of every earlier group, as loadMenuItems lists them in every mode. For
     * example, groups with 3 and 2 live items turn pos 2 into 2 + 5 = 7.
     */
    void scrollToCategory(int pos) {
        pos = ((SectionedHeaderAdapter) itemList.getAdapter()).getSectionedPosition(pos);
        // List mode jumps so the header sits at the top; the other menu types smooth-scroll to it
        // instead.
        if (ThemeColors.menuType == ThemeColors.MenuType.List)
            itemList.setSelectionFromTop(pos, 0);
        else
            itemList.smoothScrollToPosition(pos);
    }

}
