/*
 * Base screen that gives subclasses a themed custom action bar, an optional footer button and a
 * navigation drawer. onCreate sets the shared layout, binds the bar's views into fields and
 * colours them. Subclasses then pick a mode that decides whether the edit button or the cart badge
 * shows, and they may override onEditStart and onEditEnd. setupDrawer inflates a second copy of
 * the bar into the support action bar and repoints the menu, cart and edit fields at it. After
 * that, setMode and updateCartBadge act on that copy, while titleView and subtitleView still point
 * at the content-layout views.
 */
package com.wl.usrapp;

import app.order.CartManager;
import app.order.DrawerMenuItem;
import app.order.OrderConfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.wl.pastorder.PastOrderActivity;

import freshbytes.sliceeat.R;

import java.util.ArrayList;

import app.adapters.DrawerMenuAdapter;
import app.config.ThemeColors;

public class BaseActionBarActivity extends AppCompatActivity
        implements View.OnClickListener {

    RelativeLayout navbar;
    TextView titleView;
    TextView subtitleView;
    ImageButton menuButton;
    RelativeLayout cartBackground;
    TextView cartText;
    ImageView cartImage;
    TextView editButton;

    Button footerButton;

    /**
     * Filled only by setupDrawer. The drawer adapter is built from this same list, so click
     * positions index it directly.
     */
    private java.util.ArrayList<DrawerMenuItem> menuItems;
    /**
     * Screen key given to setupDrawer; it picks the action bar layout there and is compared
     * against in the drawer listener.
     */
    String currentScreen="";
    protected Context context;

    protected DrawerLayout drawerLayout;
    ListView listView;
    /**
     * Reads the default display's size in pixels through Display.getSize.
     */
    private Point getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public enum ActionBarMode {
        Edit,
        Cart,
        None
    }

    ActionBarMode mode;
    protected void setMode(ActionBarMode m) {
        mode = m;
        // Cart mode only refreshes the badge; it does not show cartImage or cartText again if an
        // earlier mode or setupDrawer hid them.
        if (mode == ActionBarMode.Cart) {
            updateCartBadge();
            editButton.setVisibility(View.GONE);
        } else {
            if (mode == ActionBarMode.Edit) {
                editButton.setVisibility(View.VISIBLE);
                editButton.setTextColor(ThemeColors.getIconColor());
            } else {
                editButton.setVisibility(View.GONE);
            }
            // Both Edit and None hide every cart badge view.
            cartBackground.setVisibility(View.GONE);
            cartImage.setVisibility(View.GONE);
            cartText.setVisibility(View.GONE);
        }
    }

    /**
     * Hooks called by toggleEditMode; they are empty here so subclasses override only what they
     * need.
     */
    public void onEditStart() {}

    public void onEditEnd() {}

    /**
     * The button's own label holds the edit state. A tap on "Edit" switches it to "Done" and calls
     * onEditStart, and any other label switches back and calls onEditEnd.
     */
    protected void toggleEditMode() {
        if (editButton.getText().toString().equals("Edit")) {
            editButton.setText("Done");
            onEditStart();
        } else {
            editButton.setText("Edit");
            onEditEnd();
        }
    }

    public int getScreenHeight() {
        return getScreenSize().y;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name. getIdentifier returns 0 when it is absent, and
        // the method then returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    protected void setFooterHidden(Boolean doHide) {
        footerButton.setVisibility(doHide ? View.GONE : View.VISIBLE);
    }

    /**
     * With more than one location, for example 3, the user goes to location search; with 0 or 1
     * the user goes straight to MainActivity.
     */
    void openHomeScreen() {
        Intent intent;
        if (OrderConfig.getLocationCount() > 1) {
            intent = new Intent(context, SearchLocationActivity.class);
        } else {
            intent = new Intent(context, MainActivity.class);
        }
        // CLEAR_TOP removes any activities above an existing instance of the target in the back
        // stack, and finish() also drops this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    void goHome(){
        openHomeScreen();
    }
    /**
     * Must run after setContentView, since each lookup searches the content layout. applyTheme,
     * setMode and the other helpers use these fields without null checks.
     */
    protected void bindViews() {
        navbar = (RelativeLayout)findViewById(R.id.navbar);
        titleView = (TextView)findViewById(R.id.action_bar_title);
        subtitleView = (TextView)findViewById(R.id.action_bar_subtitle);
        editButton = (TextView)findViewById(R.id.edit);
        cartBackground = (RelativeLayout)findViewById(R.id.cart_background);
        cartImage = (ImageView)findViewById(R.id.cart_image);
        cartText = (TextView)findViewById(R.id.cart_text);
        menuButton = (ImageButton) findViewById(R.id.menu_icon);
        footerButton = (Button) findViewById(R.id.footer_btn);


        cartBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseActionBarActivity.this, CartActivity.class);
                startActivity(intent);
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, which is called below.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_action_bar);
        // Set before binding, so intents built later from context, such as in openHomeScreen and
        // the drawer, have a Context to use.
        context = this;

        bindViews();
        applyTheme();

        // By default the content-layout menu icon closes the screen. setupDrawer later points
        // menuButton at the action bar copy and gives that copy a drawer-opening listener.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshed on every resume so the badge reflects cart changes made in other screens. Screens
     * whose setMode or setupDrawer hid the cart image get no badge back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (cartImage.getVisibility() == View.VISIBLE)
            updateCartBadge();
    }


    // Builds the drawer menu and a custom action bar laid out for the given screen.
    @SuppressLint("ResourceAsColor")
    public void setupDrawer(ListView lv,String currentScreen){
        this.currentScreen=currentScreen;
        // Three entries in this order. DrawerItemClickListener tells them apart by comparing their
        // title strings.
        menuItems = new java.util.ArrayList<>();
        menuItems.add(new DrawerMenuItem(getResources().getString(R.string.menu_home),R.drawable.home_icon));
        menuItems.add(new DrawerMenuItem(getResources().getString(R.string.menu_order),R.drawable.pastordericon));
        menuItems.add(new DrawerMenuItem(getResources().getString(R.string.menu_account),R.drawable.nameicon));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        listView=lv;
        DrawerMenuAdapter drawerMenuAdapter = new DrawerMenuAdapter(context,menuItems);

        listView.setAdapter(drawerMenuAdapter);
        listView.setOnItemClickListener(new BaseActionBarActivity.DrawerItemClickListener());

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ThemeColors.primaryColor));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);


        LayoutInflater inflator = getLayoutInflater();
        // Inflated with no parent, so the root's XML layout params are dropped; the explicit
        // match-parent width and wrap-content height below are used instead.
        View v = inflator.inflate(R.layout.custom_action_bar, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        getSupportActionBar().setCustomView(v, layoutParams);


        menuButton=(ImageButton)v.findViewById(R.id.menu_icon);
        v.setBackgroundColor(ThemeColors.primaryColor);
        if(menuButton!=null)
        {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(Gravity.LEFT);

                }
            });
        }
        TextView titleText= (TextView) v.findViewById(R.id.action_bar_title);
        TextView subtitleText= (TextView) v.findViewById(R.id.action_bar_subtitle);
        // From here on these fields refer to the action bar copy, so setMode, updateCartBadge and
        // the onResume check all use it. The content-layout badge views keep whatever state they
        // had.
        cartBackground = (RelativeLayout)v.findViewById(R.id.cart_background);
        cartImage = (ImageView)v.findViewById(R.id.cart_image);
        cartText = (TextView)v.findViewById(R.id.cart_text);
        editButton = (TextView)v.findViewById(R.id.edit);
        cartImage.setColorFilter(ThemeColors.getIconColor());
        cartText.setTextColor(ThemeColors.primaryColor);
        editButton.setTextColor(ThemeColors.getIconColor());
        // A screen name matching no case falls to default and keeps the bar as inflated, apart
        // from the colours set around the switch.
        switch(this.currentScreen){
            // The main screen shows the default location's name and address, plus a cart badge
            // that opens CartActivity.
            case "MainActivity":
                editButton.setVisibility(View.GONE);
                cartBackground.setVisibility(View.VISIBLE);
                titleText.setText(OrderConfig.getDefaultLocation().name);
                subtitleText.setText(OrderConfig.getDefaultLocation().getAddress());
                cartBackground.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BaseActionBarActivity.this, CartActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            case "PastOrder":
            case "SearchLocation":
                cartBackground.setVisibility(View.GONE);
                cartImage.setVisibility(View.GONE);
                cartText.setVisibility(View.GONE);
                titleText.setText(OrderConfig.getName());
                subtitleText.setVisibility(View.GONE);
                break;
            case "MyAccount":
                titleText.setText("My Account");
                subtitleText.setVisibility(View.GONE);
                // Edit mode also hides the cart views. The listener below is needed because
                // bindViews only wired the content-layout edit button, not this copy.
                setMode(BaseActionBarActivity.ActionBarMode.Edit);
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleEditMode();
                    }
                });
                break;
            case "Messages":
                cartBackground.setVisibility(View.GONE);
                cartImage.setVisibility(View.GONE);
                cartText.setVisibility(View.GONE);
                titleText.setText("Messages");
                subtitleText.setVisibility(View.GONE);

                break;
            case "CartActivity":
                cartBackground.setVisibility(View.GONE);
                break;
            default:
                break;
        }



        menuButton.setColorFilter(ThemeColors.getIconColor());
        titleText.setTextColor(ThemeColors.textColor);
        subtitleText.setTextColor(ThemeColors.textColor);

        // footer button
        ((Button) v.findViewById(R.id.footer_btn)).setVisibility(View.GONE);

    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            drawerLayout.closeDrawers();
            // Matches on the title text rather than the position, so each item's action follows
            // its string resource.
            if(menuItems.get(position).getTitle().equals(getResources().getString(R.string.menu_home))){
                goHome();
            }else if(menuItems.get(position).getTitle().equals(getResources().getString(R.string.menu_order))){
                if(!currentScreen.equalsIgnoreCase("PastOrderActivity")){
                    startActivity(new Intent(context, PastOrderActivity.class));
                }
            }else if(menuItems.get(position).getTitle().equals(getResources().getString(R.string.menu_account))){
                if(!currentScreen.equalsIgnoreCase("MyAccountActivity")) {
                    startActivity(new Intent(context, MyAccountActivity.class));
                }
            } else if(menuItems.get(position).getTitle().equals(getResources().getString(R.string.messages))){
                if(!currentScreen.equalsIgnoreCase("NotificationMessages")) {
                    startActivity(new Intent(context, NotificationMessages.class));
                }
            }
            // Runs after every tap, so the current screen closes even when no new screen was
            // started because that screen was already open.
            finish();
        }
    }

    /**
     * A null title or subtitle clears its text and hides its view, while an empty string stays
     * visible. These are the content-layout views from bindViews, not the ones setupDrawer puts in
     * the action bar.
     */
    protected void setTitles(String title, String subtitle) {
        titleView.setText(title != null ? title : "");
        subtitleView.setText(subtitle != null ? subtitle : "");
        titleView.setVisibility(title != null ? View.VISIBLE : View.GONE);
        subtitleView.setVisibility(subtitle != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs bindViews first, because every field used here is dereferenced without a null check.
     */
    protected void applyTheme() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.action_bar_layout);
        layout.setBackgroundColor(ThemeColors.primaryColor);

        menuButton.setColorFilter(ThemeColors.getIconColor());
        titleView.setTextColor(ThemeColors.textColor);
        subtitleView.setTextColor(ThemeColors.textColor);
        cartImage.setColorFilter(ThemeColors.getIconColor());
        cartText.setTextColor(ThemeColors.primaryColor);
        editButton.setTextColor(ThemeColors.getIconColor());

        footerButton.setBackgroundColor(ThemeColors.primaryColor);
        // setStatusBarColor exists from API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the
        // window paint that colour itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeColors.getStatusBarColor());
        }

    }

    protected void setFooterText(String text) {
        footerButton.setText(text);
    }
    /**
     * Inverse of setFooterHidden. A null argument to either Boolean parameter throws on unboxing.
     */
    protected void setFooterVisible(Boolean doDisplay) {
        footerButton.setVisibility(doDisplay ? View.VISIBLE : View.GONE);
    }

    /**
     * Visibility depends on getItemCount, while the number shown comes from getTotalQuantity. When
     * the count is 0, only the background is hidden, and cartImage and cartText keep their current
     * visibility.
     */
    public void updateCartBadge() {
        if (CartManager.getInstance().getItemCount() > 0) {
            cartBackground.setVisibility(View.VISIBLE);
            // Joining the number with "" turns it into text. Passing the int directly would make
            // setText treat it as a resource id.
            cartText.setText("" + CartManager.getInstance().getTotalQuantity());
        } else {
            cartBackground.setVisibility(View.GONE);
        }
    }
}
