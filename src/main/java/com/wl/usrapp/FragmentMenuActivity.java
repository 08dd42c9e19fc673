/*
 * Shows the default location's menu as scrollable tabs, one page per menu section. Each page lists
 * every menu group's items under group headers and has a cart summary bar. The activity inflates
 * its layout into base_container, builds a MenuPagerAdapter and binds the TabLayout to the
 * ViewPager so tab titles come from getPageTitle. The menu's selected section is shared by all
 * pages, so each MenuSectionFragment calls selectSection with its own stored number before reading
 * from the menu. A floating button opens a group popup that scrolls the list to the chosen group.
 */
package com.wl.usrapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import app.adapters.GroupListAdapter;
import app.adapters.MenuListAdapter;
import app.backend.AppUtils;
import app.order.CartManager;
import app.order.GroupDetail;
import app.order.ItemDetail;
import app.order.OrderConfig;

import app.adapters.SectionedHeaderAdapter;

import freshbytes.sliceeat.R;

import app.config.ThemeColors;

import java.util.ArrayList;

public class FragmentMenuActivity extends BaseActionBarActivity {

    private ViewPager viewPager;
    private MenuPagerAdapter sectionAdapter;

    @Override
    protected void bindViews() {
        super.bindViews();
        menuButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupTabs();
        setFooterVisible(false);
        setMode(ActionBarMode.None);
        // The action bar shows the default location's name as the title and its address as the
        // subtitle.
        setTitles(OrderConfig.getDefaultLocation().name,OrderConfig.getDefaultLocation().getAddress());
    }

    /**
     * The layout must be added before the pager and tabs are looked up. setupWithViewPager creates
     * one tab per adapter page, and scrollable mode lets many sections fit on the bar.
     */
    private void setupTabs(){
        LinearLayout baseLayout = (LinearLayout) findViewById(R.id.base_container);
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.activity_item_list, null);
        baseLayout.addView(v);

        sectionAdapter = new MenuPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(sectionAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * One tab page for each menu section
     */
    public class MenuPagerAdapter extends FragmentPagerAdapter
    {
        MenuPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a fresh fragment carrying only its position. FragmentPagerAdapter calls
            // getItem only for positions it has not already created.
            return MenuSectionFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // With no default location the pager has zero pages and so no tabs.
            if(OrderConfig.getDefaultLocation()!=null){
                return OrderConfig.getDefaultLocation().getMenu().getSectionCount();
            }
            else return 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position indexes getSections(), and that GroupDetail gives the title.
            return OrderConfig.getDefaultLocation().getMenu().getSections().get(position).getGroupName();
        }
    }

    /**
     * Fragment for one menu tab; lists all menu groups under section headers
     */
    public static class MenuSectionFragment extends Fragment
    {
        private ListView itemList;
        TextView headerText;

        RelativeLayout cartView;
        TextView itemCountText;
        TextView cartPriceText;

        public MenuSectionFragment() {
        }

        /**
         * The section number goes into the argument Bundle under "section_number". Fragment
         * arguments survive the fragment being recreated, so every later method reads it from
         * there.
         */
        public static MenuSectionFragment newInstance(int sectionNumber) {
            MenuSectionFragment fragment = new MenuSectionFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Selects this page's section on the shared menu before building the group adapter, since
         * another page may have changed it. The popup is 600 pixels wide. A click dismisses it and
         * passes the clicked group index to scrollToSection.
         */
        private void showPopupMenu(FloatingActionButton floatingButton){
            int sectionNumber = getArguments().getInt("section_number");
            OrderConfig.getDefaultLocation().getMenu().selectSection(sectionNumber);

            ContextThemeWrapper context = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.PopupMenuStyle);
            final ListPopupWindow popup = new ListPopupWindow(context);

            popup.setModal(true);
            popup.setAdapter(new GroupListAdapter(context));
            popup.setAnchorView(floatingButton);
            popup.setContentWidth(600);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.custom_white_frame));
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    popup.dismiss();
                    scrollToSection(position);
                }
            });
            popup.show();
        }

        /**
         * Flattens every group's items into one list and records a Section for each group holding
         * the index of that group's first item. For groups of 3, 2 and 4 items the sections start
         * at 0, 3 and 5, over 9 items. SectionedHeaderAdapter then inserts a header row for each
         * section.
         */
        private void loadItemList(){

            ArrayList<SectionedHeaderAdapter.Section> sections = new ArrayList<>();
            ArrayList<ItemDetail> menuItems = new ArrayList<>();

            ArrayList<GroupDetail> groups = OrderConfig.getDefaultLocation().getMenu().getGroups();
            int index=0;
            for(int i=0;i<groups.size();i++){
                sections.add( new SectionedHeaderAdapter.Section(index,groups.get(i).getDisplayName()));
                menuItems.addAll(groups.get(i).getItems());
                index += groups.get(i).getItems().size();
            }

            MenuListAdapter adapter = new MenuListAdapter(getActivity().getApplicationContext(),menuItems,"");
            SectionedHeaderAdapter sectionedAdapter = new SectionedHeaderAdapter(getActivity().getApplicationContext(),adapter,R.layout.menu_item_header, R.id.header_title);
            SectionedHeaderAdapter.Section[] sectionArray = new SectionedHeaderAdapter.Section[sections.size()];
            sectionArray = sections.toArray(sectionArray);
            sectionedAdapter.setSections(sectionArray);
            itemList.setAdapter(sectionedAdapter);
        }

        /**
         * The bar shows only when the cart's total quantity is positive, with the count and the
         * formatted items subtotal. At zero it is removed from layout.
         */
        private void updateCartView(){
            int itemCount = CartManager.getInstance().getTotalQuantity();
            if(itemCount > 0)
            {
                itemCountText.setText("" + itemCount);
                cartPriceText.setText(AppUtils.formatCurrency(CartManager.getInstance().getItemsSubtotal()));
                cartView.setVisibility(View.VISIBLE);
            }
            else{
                cartView.setVisibility(View.GONE);
            }
        }

        /**
         * Converts a group index into a list row. Each earlier group adds one header row (counted
         * by i itself) plus its items. With groups of 3 and 2 items and i = 2, the result is 2 + 3
         * + 2 = 7, which is the third group's header row. Index 0 needs no adjustment.
         */
        void scrollToSection(int i){
            if(i != 0){
                //take header line into account
                ArrayList<GroupDetail> groups = OrderConfig.getDefaultLocation().getMenu().getGroups();
                int extraScroll = 0;
                for(int j= 0; j<i;j++){
                    extraScroll += groups.get(j).getItemCount();
                }
                i += extraScroll;
            }

            itemList.setSelectionFromTop(i,0);
        }

        /**
         * Shows today's opening hours for the selected section and hides the text when it is null
         * or empty.
         */
        void updateHeader(){

            String txt = OrderConfig.getDefaultLocation().getMenu().getCurrentSection().getTodayOpenHours();
            if(!TextUtils.isEmpty(txt)){
                headerText.setVisibility(View.VISIBLE);
                headerText.setText(txt);
            }
            else headerText.setVisibility(View.GONE);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            int sectionNumber = getArguments().getInt("section_number");
            // The section is selected before loadItemList and updateHeader, because both read the
            // shared menu state.
            OrderConfig.getDefaultLocation().getMenu().selectSection(sectionNumber);

            itemList = (ListView) rootView.findViewById(R.id.list);
            itemList.setVisibility(View.VISIBLE);
            loadItemList();

            headerText = (TextView)rootView.findViewById(R.id.parent_grp_opn_hr);
            updateHeader();

            cartView = (RelativeLayout) rootView.findViewById(R.id.view_cart);
            cartView.setBackgroundColor(ThemeColors.accentColor);
            itemCountText = (TextView)cartView.findViewById(R.id.item_count);
            cartPriceText = (TextView)cartView.findViewById(R.id.cart_price);
            // Tapping the cart bar opens the cart screen.
            cartView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), CartActivity.class);
                    startActivity(intent);
                }
            });
            final FloatingActionButton floatingButton = (FloatingActionButton)rootView.findViewById(R.id.floating_btn_icon);
            floatingButton.setColorFilter(ThemeColors.accentColor);
            floatingButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    showPopupMenu(floatingButton);
                }
            });
            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // The list and cart bar are rebuilt on every resume, so cart changes made on other
            // screens show on return. The neighbouring tabs have selected their own sections since.
            OrderConfig.getDefaultLocation().getMenu().selectSection(getArguments().getInt("section_number"));
            loadItemList();
            updateCartView();
        }


    }
}
