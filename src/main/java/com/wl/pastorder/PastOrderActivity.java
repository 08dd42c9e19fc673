/*
 * Shows the signed-in user's past orders with a recent/favourites toggle and lets the user mark
 * favourites and reorder. Each resume reads the intent extras, then either prompts for login or
 * fetches orders: one order when an orderId extra is present, otherwise the full list, which lands
 * in UserSession.orders and is shown through the current tab. The orders field holds what the
 * adapter shows, and selectedPosition indexes into it, so favourite toggling and icon updates rely
 * on the two staying in step. A reorder checks the order's location against the current one, then
 * the cart, before CartManager rebuilds the cart and the cart screen opens.
 */
package com.wl.pastorder;

import app.backend.ApiClient;
import app.backend.AppUtils;
import app.backend.DialogHelper;
import app.backend.NetworkChecker;
import app.backend.SessionStore;
import app.order.CartManager;
import app.order.Fulfillment;
import app.order.LocationDetail;
import app.order.OrderConfig;
import app.order.UserSession;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wl.usrapp.BaseActionBarActivity;
import com.wl.usrapp.CartActivity;
import com.wl.usrapp.LoginActivity;

import app.dialogs.LoadingDialog;

import freshbytes.sliceeat.R;

import java.util.ArrayList;

import app.config.Constants;
import app.config.ThemeColors;
import app.callback.ResultCallback;

public class PastOrderActivity extends BaseActionBarActivity {

    ListView pastOrderListView;

    /**
     * This list backs the adapter. It is either UserSession.orders itself or the list returned by
     * Fulfillment.filterFavorites for the favourites tab.
     */
    ArrayList<Fulfillment> orders;

    PastOrderAdapter pastOrderAdapter;

    TextView recentButton;

    TextView favButton;

    TextView noOrderText;

    LinearLayout noOrderLayout;

    LinearLayout deliveryTypeLayout;

    LoadingDialog loadingDialog;

    /**
     * This is set from the intent extras on each resume. When it is non-null, loadOrders fetches
     * only this order and a favourite toggle skips re-showing the tab.
     */
    private String orderId;

    /**
     * This becomes true once an extra named isOrderNotification is seen and is never set back to
     * false here, so it stays true for the life of the activity.
     */
    private boolean fromNotification;

    /**
     * A value of -1 means no row has been toggled. Otherwise it holds the adapter position of the
     * last row whose favourite was toggled.
     */
    int selectedPosition = -1;

    /**
     * This names the tab that loadOrders and updateFavoriteIcon re-show; the screen starts on
     * recent.
     */
    Boolean showingRecent = Boolean.TRUE;

    /**
     * Only the stored intent is replaced here; its extras are read by loadOrderExtras on the
     * following onResume.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SessionStore(getApplicationContext());
        setContentView(R.layout.drawer00base);
        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        // The screen's own layout is inflated into the base layout's stub, so the views looked up
        // in initViews exist only after this step.
        ViewStub viewStub = (ViewStub) findViewById(R.id.includeBase);
        viewStub.setLayoutResource(R.layout.past_order_list_screen);
        viewStub.inflate();
        ListView drawer = (ListView) findViewById(R.id.left_drawer);
        setupDrawer(drawer, "PastOrder");
        setFooterVisible(Boolean.FALSE);
        setMode(BaseActionBarActivity.ActionBarMode.None);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Extras are re-read before loading, so an intent delivered through onNewIntent decides
        // between the single-order fetch and the full-list fetch.
        loadOrderExtras();
        if (ApiClient.isNotLoggedIn()) {
            // Without a login nothing is fetched; Cancel just closes the prompt and leaves the
            // list as it was.
            new AlertDialog.Builder(this)
                    .setTitle("Alert!")
                    .setMessage("Please login to see your orders")
                    .setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            openLogin();
                        }
                    })
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
        } else {
            loadOrders();
        }
    }

    /**
     * When there are no extras, orderId and fromNotification keep their earlier values, so a
     * previous orderId still applies.
     */
    private void loadOrderExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            orderId = extras.getString("orderId");
           if (extras.containsKey("isOrderNotification")) {
               fromNotification = true;
           }
        }
    }

    /**
     * The accepted banner shows only when a specific order was requested and the screen was not
     * opened from a notification.
     */
    private void updateAcceptedView() {
        LinearLayout acceptedLayout = findViewById(R.id.orderAcceptedview);
        if (orderId == null || this.fromNotification) {
            acceptedLayout.setVisibility(View.GONE);
        } else {
            acceptedLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each pull-to-refresh grows the session page size by 10 before fetching, so a page size of 20
     * becomes 30. This happens even when the user then has to log in. With no connection, a
     * message is shown and the page size is untouched.
     */
    private void reloadOrders() {
        if (new NetworkChecker(context).isConnected()) {
            UserSession.setPageSize(UserSession.getPageSize() + 10);
            if (ApiClient.isNotLoggedIn()) {
                openLogin();
            } else {
                loadOrders();
            }
        } else {
            DialogHelper.showMessageDialog(context, getResources().getString(R.string.check_internet_connection), false);
        }
    }

    /**
     * Every callback path dismisses the loading dialog first. With an orderId, the result is read
     * from UserSession.orders rather than from the callback data, and the delivery-type bar is
     * hidden. The full-list path instead re-shows whichever tab showingRecent names.
     */
    public void loadOrders() {
        loadingDialog = LoadingDialog.show(PastOrderActivity.this.context, "", false, false, null);
        if (orderId != null) {
            Fulfillment.fetchOrder(orderId, new ResultCallback() {
                @Override
                public void onResult(ArrayList<String> data, String error) {
                    PastOrderActivity.this.loadingDialog.dismiss();
                    if (error != null) {
                        AppUtils.createAlertDialog(PastOrderActivity.this.context, "Error!", error, "Ok").show();
                    } else if (UserSession.orders.isEmpty()){
                        AppUtils.createAlertDialog(PastOrderActivity.this.context, "", "No order found!", "Ok").show();
                    } else {
                        PastOrderActivity.this.orders = UserSession.orders;
                        if (!fromNotification) {
                            updateAcceptedView();
                        }
                        PastOrderActivity.this.deliveryTypeLayout.setVisibility(View.GONE);
                        PastOrderActivity.this.updateAdapter();
                    }
                }
            });
        } else {
            Fulfillment.fetchOrders(new ResultCallback() {
                @Override
                public void onResult(ArrayList<String> data, String error) {
                    PastOrderActivity.this.loadingDialog.dismiss();
                    if (error != null) {
                        AppUtils.createAlertDialog(PastOrderActivity.this.context, "Error!", error, "Ok").show();
                    } else if (!UserSession.orders.isEmpty()){
                        if (showingRecent) {
                            showRecentOrders();
                        } else {
                            showFavoriteOrders();
                        }
                    } else {
                        AppUtils.createAlertDialog(PastOrderActivity.this.context, "", "No order found!", "Ok").show();
                    }
                }
            });
        }
    }

    /**
     * The activity itself is the click listener for both tab buttons; see onClick.
     */
    void initViews() {
        pastOrderListView = (ListView) findViewById(R.id.pastOrderListView);
        recentButton = (TextView) findViewById(R.id.show_recent);
        recentButton.setOnClickListener(this);
        favButton = (TextView) findViewById(R.id.show_fav);
        favButton.setOnClickListener(this);
        noOrderLayout = (LinearLayout) findViewById(R.id.ll_noOrder);
        noOrderText = (TextView) findViewById(R.id.no_order);
        deliveryTypeLayout = findViewById(R.id.delivery_type_bg);
        deliveryTypeLayout.setBackgroundColor(ThemeColors.accentColor);
       final SwipeRefreshLayout swipeRefresh = findViewById(R.id.swipeContainer);
        swipeRefresh.setVisibility(View.VISIBLE);

        // Configure the refreshing colors
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                          reloadOrders();
                          // The swipe spinner is cleared as soon as reloadOrders returns; any
                          // progress shown comes from the loading dialog that loadOrders opens.
                          swipeRefresh.setRefreshing(false);
                        }
                });
    }

    private void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * The position must index the orders list currently shown, because updateFavoriteIcon reads
     * orders at selectedPosition after the server call returns.
     */
    void toggleFavorite(Fulfillment order, int position) {
        if (ApiClient.isNotLoggedIn()) {
            openLogin();
            return;
        }
        selectedPosition = position;
	    loadingDialog = LoadingDialog.show(PastOrderActivity.this.context, "", false, false, null);
        order.toggleFavorite(new ResultCallback() {
            @Override
            public void onResult(ArrayList<String> data, String error) {
                PastOrderActivity.this.loadingDialog.dismiss();
                if (error != null) {
                    AppUtils.createAlertDialog(PastOrderActivity.this.context, "Error!", error, "Ok").show();
                } else {
                    updateFavoriteIcon();
                 }
            }
        });
    }

    /**
     * The order's callback is cleared before it goes to CartManager. A non-empty error string is
     * shown first, and its Ok button still opens the cart; with no errors, the cart opens at once.
     */
    void reorder(Fulfillment order) {
        order.setCallback(null);
        String errors = CartManager.getInstance().reorder(order);
        // The returned string must not be null, because isEmpty is called on it directly.
        if (!errors.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(errors)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(PastOrderActivity.this, CartActivity.class);
                            startActivity(intent);
                        }
                    })
                    .show();
        } else {
            Intent intent = new Intent(this, CartActivity.class);
            startActivity(intent);
        }
    }

    /**
     * This is reached when the order's location differs from the default. An unknown location
     * shows a not-found message whose Ok opens the cart without reordering. A known location asks
     * for confirmation, and LocationConfirmListener then switches the location and reorders.
     * Neither branch asks about a non-empty cart.
     */
    void checkLocationBeforeReorder(Fulfillment order) {
        LocationDetail location = OrderConfig.getLocationById(order.getLocationId());
        if (location == null) {
            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(Constants.LOCATION_NOT_FOUND_MESSAGE)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(PastOrderActivity.this, CartActivity.class);
                            startActivity(intent);
                        }
                    })
                    .show();

        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Order location different than current set location!")
                    .setMessage("This order location: " + AppUtils.formatAddress(location) +
                            "\n\n is different than your current set location:\n\n" +
                            AppUtils.formatAddress(OrderConfig.getDefaultLocation()) +
                            ".\n\nDo you want to continue?")
                    .setPositiveButton("Ok", new LocationConfirmListener(this, location, this, order))
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
        }
    }

    /**
     * This is the entry point for a reorder. A location mismatch goes to
     * checkLocationBeforeReorder; otherwise a non-empty cart must be confirmed and cleared before
     * reorder runs. For example, 3 items in the cart gives the message "3 items from the cart will
     * be cleared".
     */
    void reorderWithCartCheck(Fulfillment order) {
        LocationDetail currentLocation = OrderConfig.getDefaultLocation();
        // getDefaultLocation must return a location here, because its objectId is read directly.
        if (!currentLocation.objectId.equals(order.getLocationId())) {
            checkLocationBeforeReorder(order);
            return;
        }
        int cartCount = CartManager.getInstance().getItemCount();
        if (cartCount > 0) {
            new AlertDialog.Builder(this)
                    .setTitle("Cart Not Empty!")
                    .setMessage(cartCount + " items from the cart will be cleared. \n\nDo you want to continue?")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            CartManager.getInstance().clearItems();
                            reorder(order);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();

        } else {
            reorder(order);
        }
    }

    /**
     * The adapter is rebuilt from the current orders field each time, so callers must assign
     * orders first.
     */
    void updateAdapter() {
        pastOrderAdapter = new PastOrderAdapter(context, true, orders);
        pastOrderListView.setAdapter(pastOrderAdapter);
    }

    void showFavoriteOrders() {
        // With no session orders at all, only the empty message appears; the tab colours,
        // showingRecent and the list stay unchanged.
        if (UserSession.orders.size() <= 0) {
            showNoFavorites();
        } else {
            showingRecent = Boolean.FALSE;
            favButton.setBackgroundColor(ThemeColors.accentColor);
            favButton.setTextColor(Color.WHITE);
            recentButton.setBackgroundColor(Color.WHITE);
            recentButton.setTextColor(ThemeColors.accentColor);
            // The filtered list replaces orders. It is always taken from the full session list, so
            // a reload shows new favourites; switching back to recent restores that list.
            orders = Fulfillment.filterFavorites(UserSession.orders);
            // An empty filter result still reaches updateAdapter below, so the list empties behind
            // the no-favourites message.
            if (orders.size() > 0) {
                noOrderLayout.setVisibility(View.GONE);
            } else {
                showNoFavorites();
            }
            updateAdapter();
        }
    }

    void showNoFavorites() {
        noOrderLayout.setVisibility(View.VISIBLE);
        noOrderText.setText("You have no favorite order.");
    }

    void showRecentOrders() {
        // orders is reassigned before the check, so even when the session list is empty, later
        // reads use it. In that case only the delivery bar is hidden; the tab state, the adapter
        // and the no-order layout stay as they were.
        orders = UserSession.orders;
        if (orders != null && orders.size() > 0) {
            showingRecent = Boolean.TRUE;
            recentButton.setBackgroundColor(ThemeColors.accentColor);
            recentButton.setTextColor(Color.WHITE);
            favButton.setBackgroundColor(Color.WHITE);
            favButton.setTextColor(ThemeColors.accentColor);
            noOrderLayout.setVisibility(View.GONE);
            deliveryTypeLayout.setVisibility(View.VISIBLE);
            updateAdapter();
        } else {
            deliveryTypeLayout.setVisibility(View.GONE);
        }
    }

    void updateFavoriteIcon() {
        if (selectedPosition == -1) {
            return;
        }
        // The adapter position is turned into a child index by subtracting the first visible
        // position, so row 12 with row 10 at the top is child 2. A row scrolled off screen returns
        // early and skips the tab re-show below.
        int index = selectedPosition - pastOrderListView.getFirstVisiblePosition();
        View view = pastOrderListView.getChildAt(index);
        if (view == null) {
            return;
        }
        ImageView favIcon = (ImageView) view.findViewById(R.id.favorite_icon);
        Fulfillment order = orders.get(selectedPosition);
        int resourceId = order.isFavorite() ? R.drawable.favorite_white : R.drawable.favorite_border_white;
        favIcon.setImageResource(resourceId);
        // In the list view, the whole tab is rebuilt so the favourites filter reflects the change;
        // the single-order view only updates the icon.
        if (orderId == null) {
            if (showingRecent) {
                showRecentOrders();
            } else {
                showFavoriteOrders();
            }
        }
    }

    @Override
   public void onClick(View view) {
        // Only the two tab buttons are handled; clicks with any other id do nothing.
        if (view.getId() == R.id.show_recent) {
            showRecentOrders();
        }
        if (view.getId() == R.id.show_fav) {
            showFavoriteOrders();
       }
    }

    @Override
    protected void onStop() {
       super.onStop();
    }

}
