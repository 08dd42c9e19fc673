/*
 * Shows the shared cart as an order screen, with the item list plus a footer for order type,
 * address, curbside, coupon, tips and totals, and runs checkout from there. onResume rebuilds the
 * adapters through loadCart. Most user actions change cart state and then call refreshOrderTypeUi,
 * updateTipSelection or refreshTotals, which call one another to redraw the footer. Checkout runs
 * placeOrder's checks and then a payment choice: either a saved card from the card panel, or a
 * Google Pay token read in onActivityResult. Both paths end in submitPayment. Results from
 * loadCards and from coupon validation are posted to uiHandler, and the coupon flow passes its
 * result through CouponCallback to a success or failure task.
 */
package com.wl.usrapp;

import app.backend.AppUtils;
import app.backend.ApiClient;
import app.backend.BackendService;
import app.backend.SimpleResultCallback;
import app.backend.TimeUtils;
import app.backend.Tooltip;
import app.adapters.AddressSpinnerAdapter;
import app.adapters.CartOrderAdapter;
import app.adapters.PaymentCardAdapter;
import app.order.CartItem;
import app.order.CartManager;
import app.order.Coupon;
import app.order.Fulfillment.FulfillmentType;
import app.order.OrderConfig;
import app.order.ParseUserAccount;
import app.order.PersonName;
import app.order.UserSession;
import app.model.Address;
import app.payment.PaymentCard;
import app.payment.PaymentMethod;
import app.payment.PaymentRequests;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.wl.pastorder.PastOrderActivity;

import app.dialogs.LoadingDialog;

import freshbytes.sliceeat.R;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.Constants;
import app.config.ThemeColors;
import app.callback.DistanceCallback;
import app.callback.ResultCallback;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class CartActivity extends BaseActionBarActivity {

    /**
     * Request code for the Google Pay sheet opened in requestPayment; onActivityResult matches it
     * to read the returned token.
     */
    private static final int PAY_WITH_GOOGLE_REQ_CODE = 42;
    TextView noTipText, tip10Text, tip15Text, tip20Text, txtTipCustom, deliveryTypeText,
            pickupTypeText, addressText, subTotalText, totalText, scheduleOrderText, deliveryCostText, taxText, tipText,
            serviceFeeText, tipTitleText, discountAmountText, couponText, editPaymentCardsText;
    Button scheduleOrderButton;
    LinearLayout deliveryTypeBg, deliveryParent, serviceFeeParent,
            tipParent, curbsideCheckboxLayout, curbsideLayout,
            couponDiscountParent, tipLayout;
    RelativeLayout customTipLayout,paymentCardLayout;
    ImageView pickupConfirmCheckbox, scheduleOrderIcon, serviceFeeToolTip, curbsideCheckbox;
    EditText orderInstructionEdit, vehicleMakeModelEdit, vehicleColorEdit;
    ToggleButton couponApplyToggle;
    ListView orderListView;
    RecyclerView cardRecyclerView;
    TextView curbsideInstructionText;

    PaymentCardAdapter cardAdapter;
    /**
     * Process-wide cart shared with other screens; CartManager.orderType is a static field, so the
     * chosen fulfilment type also outlives this activity.
     */
    final CartManager cart = CartManager.getInstance();
    /**
     * Footer row of orderListView that holds totals, tips, coupon, address and instruction views;
     * most of those children are looked up through it rather than through the activity.
     */
    View footerView;
    AddressSpinnerAdapter addressAdapter;
    CartOrderAdapter itemAdapter;
    LoadingDialog paymentProgressDialog;
    private PaymentsClient paymentClient;
    /**
     * Built once when the activity object is constructed, so it dials the default location's
     * number as it was then; it is started from onRequestPermissionsResult when request code 1 is
     * granted.
     */
    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + OrderConfig.getDefaultLocation().getPhoneNumber()));
    /**
     * Text shown in red in the address row while Delivery has no valid address; onCreate seeds it,
     * and the checks in selectDeliveryAddressAt replace it with the reason a chosen address was
     * dropped.
     */
    String deliveryErrorMessage = "";
    /**
     * Stays false until the isReadyToPay task in fetchPaymentConfig completes with true;
     * placeOrder passes the value it holds at that moment to the payment dialog, so a tap before
     * the task completes sees false.
     */
    boolean customerPaymentAllowed = false;

    /**
     * Main-thread handler; loadCards results and coupon validation results are posted here so that
     * their view updates run on the UI thread.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Copies the instruction box into the cart; called from onPause and before the payment payload
     * is built, so the latest text is sent with the order.
     */
    private void saveOrderInstruction() {
        String instruction = orderInstructionEdit.getText().toString();
        cart.setOrderInstructions(instruction);
    }

    /**
     * cart.toggleCurbside runs first, so the checkbox image and the panel below reflect the new
     * state. Turning curbside off hides the panel, empties both vehicle fields and drops the
     * stored curbside data.
     */
    private void toggleCurbside() {
        cart.toggleCurbside();
        curbsideCheckbox.setImageResource(cart.curbsidePickup ? R.drawable.ic_check_box : R.drawable.ic_check_box_outline_blank);
        if(cart.curbsidePickup) {
            curbsideLayout.setVisibility(VISIBLE);
            curbsideInstructionText.setText(!TextUtils.isEmpty(OrderConfig.getDefaultLocation().curbsideInstructions) ? OrderConfig.getDefaultLocation().curbsideInstructions : "");
        }
        else {
            curbsideLayout.setVisibility(GONE);
            resetCurbside();
            clearCurbsidePickup();
        }
    }

    /**
     * Stored only when both fields have text. showCurbsideDetails reads the values back with
     * getLastName for make and model and getFirstName for color, so this argument order must stay
     * paired with those reads.
     */
    private void saveVehicleDetails() {
        String color = vehicleColorEdit.getText().toString();
        String model = vehicleMakeModelEdit.getText().toString();
        if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(color))
            cart.setVehicle(new PersonName(model, color));
    }

    /**
     * Curbside is offered only for PickUp at a location that allows it, and a curbside choice
     * already stored reopens its details. Any other order type wipes the curbside state and the
     * vehicle fields.
     */
    private void updateCurbsideVisibility() {
        if (CartManager.orderType == FulfillmentType.PickUp) {
            if(OrderConfig.getDefaultLocation().curbsidePickup) {
                curbsideCheckboxLayout.setVisibility(VISIBLE);
                if(cart.curbsidePickup) {
                    showCurbsideDetails(); //show details
                }
            }
            else {
                curbsideCheckboxLayout.setVisibility(GONE);
            }
        }
        else {
            curbsideCheckboxLayout.setVisibility(GONE);
            resetCurbside();
        }
    }

    /**
     * Redraws the order-type section. It first sets shared defaults: tips and address visible, the
     * address in black, the delivery-fee row hidden. Each branch then overrides them. With no type
     * chosen, both tabs are drawn unselected and the address and tips are hidden.
     */
    private void refreshOrderTypeUi() {

        refreshTotals();
        tipLayout.setVisibility(VISIBLE);
        tipParent.setVisibility(VISIBLE);
        addressText.setVisibility(VISIBLE);
        deliveryParent.setVisibility(GONE);
        addressText.setTextColor(Color.BLACK);
        if (CartManager.orderType == FulfillmentType.PickUp) {
            deliveryTypeText.setBackgroundColor(Color.WHITE);
            deliveryTypeText.setTextColor(ThemeColors.primaryColor);
            pickupTypeText.setBackgroundColor(ThemeColors.primaryColor);
            pickupTypeText.setTextColor(Color.WHITE);
            addressText.setText(AppUtils.formatAddress(OrderConfig.getDefaultLocation()));
            setTipVisibility(true);
        }
        else if (CartManager.orderType == FulfillmentType.Delivery) {
            deliveryParent.setVisibility(VISIBLE);
            deliveryCostText.setText(AppUtils.formatCurrency(cart.getDeliveryFee()));
            pickupTypeText.setBackgroundColor(Color.WHITE);
            pickupTypeText.setTextColor(ThemeColors.primaryColor);
            deliveryTypeText.setTextColor(Color.WHITE);
            deliveryTypeText.setBackgroundColor(ThemeColors.primaryColor);
            // A missing address, or one that fails isValid, shows deliveryErrorMessage in red
            // instead; this is how a failed range check in selectDeliveryAddressAt reaches the
            // screen.
            if(cart.selectedAddress != null && cart.selectedAddress.isValid()) {
                addressText.setText(cart.selectedAddress.getAddressText(true));
            }
            else {
                addressText.setText(deliveryErrorMessage);
                addressText.setTextColor(Color.RED);
            }
            setTipVisibility(false);
        }
        else {
            deliveryTypeText.setBackgroundColor(Color.WHITE);
            deliveryTypeText.setTextColor(ThemeColors.primaryColor);
            pickupTypeText.setBackgroundColor(Color.WHITE);
            pickupTypeText.setTextColor(ThemeColors.primaryColor);
            addressText.setVisibility(GONE);
            tipLayout.setVisibility(GONE);
            tipParent.setVisibility(GONE);
        }
        // Both depend on the order type and the location count, so the pickup checkbox and
        // curbside panel are refreshed with every order-type redraw.
        updatePickupCheckbox();
        updateCurbsideVisibility();
    }

    // Setup services fee
    private void setupServiceFee() {
        // A location without a service fee leaves the row as the layout inflated it. This runs on
        // every refreshTotals, so the tooltip click listener is set again each time.
        if (OrderConfig.getDefaultLocation().hasServiceFee()) {
            serviceFeeParent.setVisibility(VISIBLE);
            // The info icon appears only when there is a label for the tooltip to show.
            serviceFeeToolTip.setVisibility(TextUtils.isEmpty(cart.getServiceFeeLabel()) ? View.GONE : View.VISIBLE);
            // mutate gives this view its own drawable state, so the tint does not spread to other
            // views that share the same resource drawable.
            Drawable toolTipDrawable = serviceFeeToolTip.getDrawable().mutate();
            toolTipDrawable.setColorFilter(getResources().getColor(R.color.black_light_color), PorterDuff.Mode.SRC_IN);
            serviceFeeText.setText(AppUtils.formatCurrency(cart.getServiceFee()));
            serviceFeeToolTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Tooltip(CartActivity.this, cart.getServiceFeeLabel()).show(serviceFeeToolTip, true);
                }
            });
        }
    }

    /**
     * Delivery always shows the tip row. For pickup, the row is hidden only when the location
     * hides pickup tips; otherwise the visible state that refreshOrderTypeUi just set is kept.
     */
    private void setTipVisibility(boolean isPickup) {
        if(!isPickup) {
            tipLayout.setVisibility(VISIBLE);
            tipParent.setVisibility(VISIBLE);
            return;
        }
        if(OrderConfig.getDefaultLocation().isHidePickUpTip()) {
            tipLayout.setVisibility(GONE);
            tipParent.setVisibility(GONE);
        }
    }

    /**
     * Restores the coupon section from the cart after a resume. With a valid coupon,
     * setChecked(true) fires the toggle listener if the toggle was unchecked; that runs
     * applyCoupon and validates the code with the server again. An invalid stored coupon only
     * restores its code text.
     */
    private void refreshCouponUi() {
        Coupon coupon = cart.getCoupon();
        if(coupon != null) {
            couponText.setText(coupon.getCouponCode());
            if(coupon.isCouponValid()) {
                couponApplyToggle.setChecked(true);
                couponDiscountParent.setVisibility(VISIBLE);
                discountAmountText.setText("-" + AppUtils.formatCurrency(cart.getDiscountAmount()));
            }
        }
    }

    /**
     * Builds the cart UI. It must run after super.onCreate has set context, because the coupon
     * button styling uses it.
     */
    private void bindCartViews() {
        // activity_cart is added into base_container from the base layout rather than set as the
        // content view, so views of the base class such as footerButton remain in use.
        LayoutInflater inflater = getLayoutInflater();

        LinearLayout baseLinearLayout = findViewById(R.id.base_container);
        View cartLayout = inflater.inflate(R.layout.activity_cart, null);
        baseLinearLayout.addView(cartLayout);
        customTipLayout=findViewById(R.id.custom_tip_bg);
        paymentCardLayout=findViewById(R.id.paymentCardScreenRltv);
        TextView payLoc=findViewById(R.id.pay_to_loc);
        payLoc.setText("Pay "+OrderConfig.getDefaultLocation().getName());
        payLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        TextView addNewCrd=findViewById(R.id.add_new_card);
        addNewCrd.setTextColor(ThemeColors.primaryColor);
        // Both card-panel buttons are routed to onClick, which tells them apart by id.
        addNewCrd.setOnClickListener(this);
        TextView cancle=findViewById(R.id.cancel_crd_pymnt);
        cancle.setOnClickListener(this);

    
        orderListView = findViewById(R.id.orderList);
        // Totals, tips, coupon and instructions sit in this footer so they scroll after the last
        // cart item; it is attached before loadCart sets the list adapter.
        footerView = inflater.inflate(R.layout.footer_layout, null,
                false);
        orderListView.addFooterView(footerView);
        // The address row is read from the footer, while the order-type tabs and the checkboxes
        // below are looked up on the activity.
        addressText = footerView.findViewById(R.id.address_text_view);
        deliveryTypeText = findViewById(R.id.order_type_delivery);
        pickupTypeText = findViewById(R.id.order_type_pickup);
        pickupConfirmCheckbox = findViewById(R.id.pickup_confirm_checkbox);
        pickupConfirmCheckbox.setColorFilter(ThemeColors.primaryColor);
        pickupConfirmCheckbox.setOnClickListener(this);
        // A tap on the address text is handled like a tap on the pickup checkbox; in Delivery
        // mode, onClick also reopens the address popup for the same tap.
        addressText.setOnClickListener(this);
        // curbside checkbox
        curbsideCheckbox = findViewById(R.id.checkboxCurbside);
        curbsideCheckbox.setColorFilter(ThemeColors.primaryColor);
        curbsideCheckboxLayout = findViewById(R.id.llCheckboxCurbside);
        curbsideCheckbox.setOnClickListener(this);
        curbsideCheckboxLayout.setOnClickListener(this);
        curbsideLayout = findViewById(R.id.llCurbside);
        curbsideInstructionText = findViewById(R.id.tvCurbsideInstruction);
        vehicleColorEdit = findViewById(R.id.etVehicleColor);
        vehicleMakeModelEdit = findViewById(R.id.etVehicleMakeModel);
        subTotalText = footerView.findViewById(R.id.sub_total_amt);
        totalText = footerView.findViewById(R.id.total_amt);
        scheduleOrderIcon = footerView.findViewById(R.id.schedule_order_icon);
        scheduleOrderText = footerView.findViewById(R.id.schedule_order_textv);
        scheduleOrderButton = footerView.findViewById(R.id.schedule_order_chbutton);
        // The underline flag is ORed into the existing paint flags so other text flags are kept.
        scheduleOrderButton.setPaintFlags(scheduleOrderButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        deliveryCostText = footerView.findViewById(R.id.deliveryCost);
        taxText = footerView.findViewById(R.id.taxText);
        tipText = footerView.findViewById(R.id.tipText);
        serviceFeeText = footerView.findViewById(R.id.serviceFeeText);
        serviceFeeToolTip = findViewById(R.id.serviceFeeToolTip);
        ((TextView) footerView.findViewById(R.id.taxLabel)).setText("Taxes:");
        LinearLayout subTotalParent = footerView.findViewById(R.id.subTotalParent);
        deliveryParent = footerView.findViewById(R.id.deliveryParent);
        LinearLayout taxParent = footerView.findViewById(R.id.taxParent);
        serviceFeeParent = footerView.findViewById(R.id.serviceFeeParent);
        tipParent = footerView.findViewById(R.id.tipParent);
        tipTitleText = footerView.findViewById(R.id.tipTitle);
        couponDiscountParent = footerView.findViewById(R.id.couponDiscountParent);
        discountAmountText = couponDiscountParent.findViewById(R.id.discount_amt);
        // promocode
        LinearLayout applyCouponLayout = footerView.findViewById(R.id.apply_coupon_lyt);
        // Cast to EditText although the field is declared as TextView. The cursor is shown when
        // the box is tapped and hidden when the keyboard's Done action is pressed.
        couponText = (EditText) applyCouponLayout.findViewById(R.id.coupon_txt);
        couponText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                couponText.setCursorVisible(true);
            }
        });
        couponText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId==EditorInfo.IME_ACTION_DONE)
                couponText.setCursorVisible(false);
                // Returning false leaves the action unconsumed, so the default Done handling, such
                // as closing the keyboard, still runs.
                return false;
            }
        });
        couponApplyToggle = (ToggleButton)applyCouponLayout.findViewById(R.id.couponApplyButton);
        couponApplyToggle.setTextColor(ThemeColors.primaryColor);
        AppUtils.setBorderedBackground(context,couponApplyToggle);
        couponApplyToggle.setOnClickListener(this);
        // Calls to setChecked from refreshCouponUi, removeCoupon, applyCoupon and the placeOrder
        // dialog also land here whenever the checked state changes. A change to checked starts a
        // server validation, and a change to unchecked clears the coupon.
        couponApplyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    couponText.setCursorVisible(false);
                    applyCoupon();
                }
                else{
                    removeCoupon();
                }
            }
        });

        // order instructions
        orderInstructionEdit = footerView.findViewById(R.id.orderInstruction);
        // ADJUST_PAN moves the window instead of resizing it, so the keyboard does not shrink the
        // list while the footer's instruction box is being edited.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // setRawInputType changes the keyboard type without resetting the box's other text
        // settings, such as multi-line display.
        orderInstructionEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        tipLayout = footerView.findViewById(R.id.tip_layout);
        noTipText = footerView.findViewById(R.id.txt_no_tip);
        tip10Text = footerView.findViewById(R.id.txt_tip_10);
        tip15Text = footerView.findViewById(R.id.txt_tip_15);
        tip20Text = footerView.findViewById(R.id.txt_tip_20);
        txtTipCustom = footerView.findViewById(R.id.txt_tip_custom);


        // All tip, order-type, footer and schedule clicks go to onClick, which tells them apart by
        // view id.
        noTipText.setOnClickListener(this);
        tip10Text.setOnClickListener(this);
        tip15Text.setOnClickListener(this);
        tip20Text.setOnClickListener(this);
        txtTipCustom.setOnClickListener(this);
        pickupTypeText.setOnClickListener(this);
        deliveryTypeText.setOnClickListener(this);
        footerButton.setOnClickListener(this);
        scheduleOrderButton.setOnClickListener(this);
        LinearLayout addAnotherItem = findViewById(R.id.addAnotherItem);
        addAnotherItem.setOnClickListener(this);
    }

    /**
     * Builds the saved-card list and shows the card panel; it runs after each successful
     * loadCards, and a new adapter is created on every call.
     */
    private void setupCardList() {
        cardRecyclerView = (RecyclerView) findViewById(R.id.cardList);
        editPaymentCardsText = findViewById(R.id.edit_pymnt_crd_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        cardRecyclerView.setLayoutManager(layoutManager);
        cardAdapter = new PaymentCardAdapter(context, false);
        cardRecyclerView.setAdapter(cardAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(cardRecyclerView.getContext(),
                layoutManager.getOrientation());
        cardRecyclerView.addItemDecoration(dividerItemDecoration);

        // One button switches between Edit and Done by comparing its current text with the edit
        // string; Edit puts the card adapter into select mode and Done takes it out.
        editPaymentCardsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editPaymentCardsText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.edit))) {
                    editPaymentCardsText.setText(getResources().getString(R.string.done));
                    cardAdapter.setSelectMode(true);
                } else {
                    editPaymentCardsText.setText(getResources().getString(R.string.edit));
                    cardAdapter.setSelectMode(false);
                }
            }
        });
        paymentCardLayout.setVisibility(VISIBLE);
    }

    /**
     * Asks Google Pay whether this device can pay, using the request JSON from PaymentRequests. A
     * null JSON or a null request sets false at once; otherwise the answer arrives later, and only
     * a true result changes the flag.
     */
    private void fetchPaymentConfig() {
        // Ready to pay request
        JSONObject readyPayJson = PaymentRequests.getReadyRequestJson();
        if(readyPayJson==null) {
            customerPaymentAllowed = false;
            return;
        }

        IsReadyToPayRequest readyToPayRequest =
                IsReadyToPayRequest.fromJson(readyPayJson.toString());

        if(readyToPayRequest == null) {
            customerPaymentAllowed = false;
            return;
        }

        Task<Boolean> readyToPayTask = paymentClient.isReadyToPay(readyToPayRequest);

        readyToPayTask.addOnCompleteListener(
                new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        try {
                            // getResult rethrows a failed task's error as ApiException; a failure
                            // leaves customerPaymentAllowed unchanged.
                            boolean result =
                                    task.getResult(ApiException.class);

                            if (result) {
                                customerPaymentAllowed = true;
                            }

                        } catch (ApiException exception) {
                        }
                    }
                });
    }

    /**
     * Empties the coupon box, hides the discount row, clears the cart's coupon, and redraws the
     * totals and the footer button. If the toggle was checked, setChecked(false) fires its
     * listener, which calls this method once more; that second pass finds the toggle already off
     * and goes no deeper.
     */
    final void removeCoupon() {
        couponText.setText("");
        couponText.setClickable(true);
        couponText.setCursorVisible(false);
        couponApplyToggle.setChecked(false);
        couponDiscountParent.setVisibility(GONE);
        cart.clearCoupon();
        refreshTotals();
        updatePlaceOrderButton();
    }

    /**
     * The vehicle is kept while cart.curbsidePickup is still on and dropped otherwise;
     * cart.clearCurbside runs in both cases.
     */
    private void clearCurbsidePickup() {
        if (!cart.curbsidePickup) {
            cart.clearVehicle();
        }
        cart.clearCurbside();
    }

    /**
     * Clears curbside data in the cart and resets the checkbox, the panel and both vehicle fields
     * to empty. It is used when curbside is switched off, when the order type leaves PickUp, and
     * after an order is placed.
     */
    private void resetCurbside() {
        clearCurbsidePickup();
        curbsideCheckbox.setImageResource(R.drawable.ic_check_box_outline_blank);
        curbsideLayout.setVisibility(GONE);
        vehicleMakeModelEdit.setText("");
        vehicleColorEdit.setText("");
    }

    private void clearOrderInstruction() {
        cart.setOrderInstructions("");
        orderInstructionEdit.setText("");
    }

    /**
     * Dropping the address makes refreshOrderTypeUi show deliveryErrorMessage in the address row,
     * so callers set that message first.
     */
    private void clearDeliveryAddress() {
        cart.selectedAddress = null;
        refreshOrderTypeUi();
    }

    /**
     * Fills the vehicle fields from the stored vehicle only when one exists; otherwise whatever
     * the user already typed stays.
     */
    private void showCurbsideDetails() {
        curbsideCheckbox.setImageResource(R.drawable.ic_check_box);
        curbsideLayout.setVisibility(VISIBLE);
        curbsideInstructionText.setText(!TextUtils.isEmpty(OrderConfig.getDefaultLocation().curbsideInstructions) ? OrderConfig.getDefaultLocation().curbsideInstructions : "");
        if (cart.getVehicle() != null) {
            vehicleMakeModelEdit.setText(cart.getVehicle().getLastName());
            vehicleColorEdit.setText(cart.getVehicle().getFirstName());
        }
    }

    /**
     * Storing an address always switches the order to Delivery. ind is the 1-based list position,
     * not the index into savedAddresses.
     */
    private void selectDeliveryAddress(Address address, int ind) {
        cart.selectedAddress = address;
        address.index = ind;
        CartManager.orderType = FulfillmentType.Delivery;
    }

    private void applyThemeColors() {
        ((ImageView)findViewById(R.id.add_item_icon)).setColorFilter(ThemeColors.primaryColor);
        findViewById(R.id.separator).setBackgroundColor(ThemeColors.primaryColor);
        deliveryTypeBg = footerView.findViewById(R.id.delivery_type_bg);
        deliveryTypeBg.setBackgroundColor(ThemeColors.primaryColor);
        deliveryTypeText.setBackgroundColor(ThemeColors.primaryColor);
        pickupTypeText.setBackgroundColor(ThemeColors.primaryColor);
        orderListView.setDivider(new ColorDrawable(ThemeColors.primaryColor));
        // setDividerHeight takes pixels, so the divider is one pixel high on every screen density.
        orderListView.setDividerHeight(1);
        orderInstructionEdit.setBackgroundColor(ThemeColors.secondaryColor1);
    }

    /**
     * Opens the saved-address list as a popup at the top of the order-type bar, using the
     * addressAdapter made in loadCart. A touch outside dismisses it and redraws the order type, so
     * Delivery with no address shows the address prompt. Row 0 does nothing, rows 1 to size select
     * an address, and row size+1 opens AddAddressActivity.
     */
    private void showAddressPopup(View anchor)
    {
        LayoutInflater layoutInflator=(LayoutInflater) getBaseContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflator.inflate(R.layout.floating_list, null);
        final PopupWindow popup = new PopupWindow(popupView,  ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popup.setOutsideTouchable(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_OUTSIDE){
                    popup.dismiss();
                    refreshOrderTypeUi();
                    return true;
                }
                return false;
            }
        });

        ListView lv = (ListView)popupView.findViewById(R.id.groupList);
        lv.setAdapter(addressAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with 3 saved addresses, rows 1 to 3 pick savedAddresses 0 to 2, and row
                // 4 opens the add screen, whose result returns under request code 99.
                if (position==UserSession.savedAddresses.size()+1){
                    Intent i = new Intent(CartActivity.this, AddAddressActivity.class);
                    i.putExtra("selectedIndex", -1);
                    startActivityForResult(i, 99);
                } else if (position > 0) {
                    selectDeliveryAddressAt(position);
                    popup.dismiss();
                }
            }
        });
        // The vertical offset is the order-type bar's y position inside its parent, rounded to
        // whole pixels.
        popup.showAtLocation(deliveryTypeText, Gravity.TOP | Gravity.START,0, Math.round(deliveryTypeBg.getY()));
    }

    /**
     * Example: a location named Cafe with 3 items gives the title "Cafe (3) ", with the location
     * address as the subtitle.
     */
    private void updateHeaderTitle() {
        setTitles(OrderConfig.getDefaultLocation().getName()+ " (" + cart.getTotalQuantity() + ") " , OrderConfig.getDefaultLocation().getAddress());
    }


    /**
     * This method only ever shows the delivery row; it is refreshOrderTypeUi that hides the row
     * for other order types.
     */
    private void updateDeliveryCost() {
        if (CartManager.orderType == FulfillmentType.Delivery) {
            if (deliveryParent.getVisibility() == View.GONE) {
                deliveryParent.setVisibility(View.VISIBLE);
            }
            deliveryCostText.setText(AppUtils.formatCurrency(cart.getDeliveryFee()));
        }
    }

    /**
     * Redraws totals and then the tip row; updateTipSelection ends by calling refreshTotals again.
     */
    public void refreshCart() {
        refreshTotals();
        updateTipSelection();
    }

    /**
     * With no saved addresses, only an alert is shown. Otherwise the address is stored at once and
     * then geocoded and range-checked in two asynchronous steps. A failure or an out-of-range
     * result clears the address again and sets deliveryErrorMessage.
     */
    void selectDeliveryAddressAt(int position) {
        if (UserSession.savedAddresses.isEmpty()) {
            AppUtils.createAlertDialog(context, "No delivery address present!", "Please add delivery address to proceed!", "Ok").show();
        }
        else {
            // The position is 1-based, so position 1 maps to savedAddresses index 0. onActivityResult
            // passes size() to select the last saved entry.
            Address addr = UserSession.savedAddresses.get(position-1);
            selectDeliveryAddress(addr, position);
            // Built now so that both failure callbacks can quote the address they tried.
            String message = getString(R.string.COULD_NOT_CALCULATE_DISTANCE) + "' " + addr.getAddressText(false) + " '" + getString(R.string.VERIFY_ADDRESS);
            AppUtils.geocodeAddress(context, addr.getAddressText(false), new SimpleResultCallback<LatLng>() {
                @Override
                public void onError(String error) {
                    // A failed geocode and a failed distance check are handled alike; the message
                    // is set before clearDeliveryAddress so that the redraw shows it.
                    deliveryErrorMessage = getString(R.string.COULD_NOT_CALCULATE_DISTANCE) + getString(R.string.VERIFY_ADDRESS);
                    clearDeliveryAddress();
                    AppUtils.createAlertDialog(context, getString(R.string.DELIVERY_RADIUS_EXCEEDED), message, "Ok").show();
                }

                @Override
                public void onSuccess(LatLng location) {
                    cart.checkDeliveryRange(location, new DistanceCallback() {
                        @Override
                        public void onError(String error) {
                            deliveryErrorMessage = getString(R.string.COULD_NOT_CALCULATE_DISTANCE) + getString(R.string.VERIFY_ADDRESS);
                            clearDeliveryAddress();
                            AppUtils.createAlertDialog(context, getString(R.string.DELIVERY_RADIUS_EXCEEDED), message, "Ok").show();
                        }

                        @Override
                        public void onSuccess(String result) {
                            // Boolean.parseBoolean returns true only for the text true in any
                            // letter case, and that is read here as out of range. Any other text,
                            // null included, keeps the address and redraws.
                            if(Boolean.parseBoolean(result)) {
                                deliveryErrorMessage = getString(R.string.NOT_AVAILABLE_FOR_DELIVERY);
                                clearDeliveryAddress();
                                new AlertDialog.Builder(context)
                                        .setTitle(getString(R.string.DELIVERY_RADIUS_EXCEEDED))
                                        .setMessage(getString(R.string.NOT_AVAILABLE_FOR_DELIVERY))
                                        .setNegativeButton("Ok", null).show();
                            } else {
                                refreshOrderTypeUi();
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * cart.pickupConfirmed is the pickup-location confirmation, which placeOrder requires when
     * more than one location exists.
     */
    void togglePickupConfirm(){
        cart.pickupConfirmed = !cart.pickupConfirmed;
        updatePickupCheckbox();
    }

    /**
     * Recomputes every footer amount from the cart. It does not call updateTipSelection, so
     * updateTipSelection can end by calling it without a loop.
     */
    public void refreshTotals() {
        updateDeliveryCost();
        setupServiceFee();
        subTotalText.setText(AppUtils.formatCurrency(cart.getItemsSubtotal()));
        totalText.setText(AppUtils.formatCurrency(cart.getTotal()));
        taxText.setText(AppUtils.formatCurrency(cart.getTaxes()));
        // The discount row is refreshed here only when a coupon exists and cart.hasDiscount() is true.
        if(cart.getCoupon() != null && cart.hasDiscount()) {
            discountAmountText.setText("-"+AppUtils.formatCurrency(cart.getDiscountAmount()));
        }
        // Shows cart.getTipLabel, the same label that the custom-tip panel displays.
        tipTitleText.setText(cart.getTipLabel());
        updateHeaderTitle();

        // While the card panel is showing, footerButton keeps the pay label set after loadCards
        // instead of going back to the place-order text.
        if(paymentCardLayout.getVisibility() == GONE)
            updatePlaceOrderButton();
        updateTipText();
    }

    // Validates the order before showing the payment options
    void placeOrder() {
        AlertDialog.Builder alert;
        // The footer text picks the mode. When it lacks PLACE ORDER, a tap pays at once with the
        // selected saved card and skips every check below.
        if (!footerButton.getText().toString().contains("PLACE ORDER")){
            PaymentCard card= UserSession.getSelectedPaymentOption();
            // Card payment needs a payment method type other than None and a selected card;
            // passing true adds customerId to the payload.
            if (UserSession.getPaymentMethod().getType()!= PaymentMethod.PaymentMethodType.None &&
                    card !=null)
                submitPayment(card.getToken(),true);
            else
            {
                alert = AppUtils.createAlertDialog(context, "Error", "Please select payment method", "Ok");
                alert.show();
            }
            return;

        }

        // Checks run in order, and the first one that fails picks the alert: order type, then a
        // valid address for Delivery, then pickup confirmation when there is more than one
        // location.
        if(CartManager.orderType != FulfillmentType.PickUp && CartManager.orderType != FulfillmentType.Delivery) {
            alert = AppUtils.createAlertDialog(context, "Alert!", "Please select delivery medium to proceed", "Ok");
        } else if (CartManager.orderType == FulfillmentType.Delivery &&
                (cart.selectedAddress == null || !cart.selectedAddress.isValid())) {
            alert = AppUtils.createAlertDialog(context, "Alert!", "Please select delivery address to proceed", "Ok");
        } else if(OrderConfig.getLocationCount() > 1 && CartManager.orderType == FulfillmentType.PickUp && !cart.pickupConfirmed) {
            alert = AppUtils.createAlertDialog(context, "Alert!", "Please confirm the Pick Up location", "Ok");
        }
        else {
            // Curbside needs both vehicle fields; each missing field shows its own alert and
            // returns at once.
            if(cart.curbsidePickup) {
                if (TextUtils.isEmpty(vehicleColorEdit.getText().toString())) {
                    alert = AppUtils.createAlertDialog(context, "Alert!", "Please enter vehicle color ", "Ok");
                    alert.show();
                    return;
                }
                if (TextUtils.isEmpty(vehicleMakeModelEdit.getText().toString())) {
                    alert = AppUtils.createAlertDialog(context, "Alert!", "Please enter vehicle make and model ", "Ok");
                    alert.show();
                    return;
                }
                saveVehicleDetails();
            }
            // Check if coupon text box is empty or null
            if(couponText.getText()!=null && !couponText.getText().toString().isEmpty() && !cart.hasDiscount()){
                // A typed code while cart.hasDiscount() is false blocks checkout until the user applies
                // or removes it. This builder is used by the call at the end of the method.
                alert =  new AlertDialog.Builder(this).setTitle("Alert").setMessage(" Coupon code is entered but not applied")
                        .setPositiveButton("Apply Coupon", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                couponApplyToggle.setChecked(true);
                            }
                        })
                        .setNegativeButton("Remove Coupon", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeCoupon();
                            }
                        });

            }

            // Only place order if all checks are verified
            else {
                // Item availability at the scheduled time is the last check. The payment dialog
                // then receives customerPaymentAllowed as it stands at this moment.
                if (!validateSchedule()) return;

                AppUtils.showPaymentDialog(CartActivity.this, this, customerPaymentAllowed);
                return;

            }
        }
        // Reached only from branches that assigned alert; the success path returns earlier.
        alert.show();
    }
    /**
     * Called from every onResume, so the adapters are created again each time. A tap on an item
     * opens ItemDetailActivity with the item id and its list position.
     */
    public void loadCart() {
        addressAdapter = new AddressSpinnerAdapter(context);
        itemAdapter = new CartOrderAdapter(this, new CartOrderAdapter.OnCartItemClickListener() {
            @Override
            public void onItemClick(CartItem item, int position) {
                Intent intent = new Intent(CartActivity.this, ItemDetailActivity.class);
                intent.putExtra("item_id", item.getMenuItem().getItemId());
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        orderListView.setAdapter(itemAdapter);
        refreshOrderTypeUi();
        refreshCouponUi();
        orderInstructionEdit.setText(cart.getOrderInstructions());
        updateTipSelection();
    }

    public void goToHome() {

        Intent intent = ThemeColors.getHomeIntent(getApplicationContext());
        startActivity(intent);
        finish();
    }

    /**
     * A logged-out user has the coupon cleared and is sent to log in. Otherwise the trimmed code
     * is validated against the current subtotal, and CouponCallback closes the loading dialog and
     * then applies or rejects the result.
     */
    public void applyCoupon() {
        if (ApiClient.isNotLoggedIn()) {
            removeCoupon();
            goToLogin();
            return;
        }

        String value = couponText.getText().toString().trim();
        if(value != null && !value.isEmpty()) {
            Coupon coupon = new Coupon(value);
            LoadingDialog d = LoadingDialog.show(context, "", false, false, null);
            coupon.validate(cart.getItemsSubtotal(), new CouponCallback(this, d, coupon));
        }
        else {
            AlertDialog.Builder alert = AppUtils.createAlertDialog(context, "Alert!", "Please enter coupon code to apply", "Ok");
            alert.show();
            // Unchecking fires the toggle listener, which runs removeCoupon and empties the box.
            couponApplyToggle.setChecked(false);
        }
    }
   
    /**
     * Builds the order payload from the cart, adds the payment token and places the order.
     * isForCardPyamnt is true for saved cards, which adds the user's customerId; the Google Pay
     * path passes false.
     */
    void submitPayment(String stripeToken,Boolean isForCardPyamnt) {
        if (ApiClient.isNotLoggedIn()) {
            goToLogin();
            return;
        }

        saveOrderInstruction();
        JSONObject param = cart.buildOrderPayload();
        // A null payload stops here with a support alert, and nothing is sent.
        if(param == null) {
            AlertDialog.Builder alert = AppUtils.createAlertDialog(context, "Alert!", "Something went wrong, please contact support.", "Ok");
            alert.show();
            Log.d("CartCollection", "getParam() returns null");
            return;
        }

        try {
            param.put("paymentToken", stripeToken);
            if (isForCardPyamnt){
                param.put("customerId", ParseUserAccount.getCurrentUser().getCustomerId());
            }
            if(ApiClient.isNotLoggedIn()) {
                goToLogin();
                return;
            }

            LoadingDialog d = LoadingDialog.show(context, "", false, false, null);
            // The callback dismisses the dialog first for both outcomes. On success, the cart
            // items, instructions and curbside data are cleared before the past-order screen opens
            // with the first returned id.
            cart.placeOrder(param, new ResultCallback() {

                @Override
                public void onResult(ArrayList<String> arr, String error) {
                    d.dismiss();
                    if (error != null) {
                        AlertDialog.Builder alert = AppUtils.createAlertDialog(context, "Error", error, "Ok");
                        alert.show();
                        return;
                    }
                    // clear the cart items
                    cart.clearItems();
                    clearOrderInstruction();
                    resetCurbside();
                    cart.clearVehicle();

                    Intent i = new Intent(context, PastOrderActivity.class);
                    // Pass last place order id
                    i.putExtra("orderId", arr.get(0));
                    startActivity(i);
                    finish();
                }
            });

        } catch (JSONException e) {
            // A JSONException from put leaves the order unsent and only prints the stack trace.
            e.printStackTrace();
        }
    }
    void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);

    }
    /**
     * The add-new-card button uses the same request code 100, and onActivityResult refreshes the
     * card list for it.
     */
    void goToAddCard()
    {
        Intent intent = new Intent(this, AddCardDetailActivity.class);
        startActivityForResult(intent, 100);
    }



    /**
     * Each preset label shows its tip type and the amount cart.getTipForType gives for it, through
     * the tip_label format.
     */
    public void updateTipLabels() {
        noTipText.setText(Constants.TIP_NONE);
        tip10Text.setText(getString(R.string.tip_label, Constants.TIP_TEN, AppUtils.formatCurrency(cart.getTipForType(Constants.TIP_TEN))));
        tip15Text.setText(getString(R.string.tip_label, Constants.TIP_FIFTEEN, AppUtils.formatCurrency(cart.getTipForType(Constants.TIP_FIFTEEN))));
        tip20Text.setText(getString(R.string.tip_label, Constants.TIP_TWENTY, AppUtils.formatCurrency(cart.getTipForType(Constants.TIP_TWENTY))));
        txtTipCustom.setText(getString(R.string.tip_label, Constants.TIP_CUSTOM, AppUtils.formatCurrency(cart.getTipForType(Constants.TIP_CUSTOM))));
    }

    /**
     * onStop also calls this, so leaving the screen always ends edit mode.
     */
    void exitEditMode() {
        cart.setEditMode(false);
        editButton.setText("Edit");
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * The edit button's text doubles as the mode flag, so it must stay exactly Edit or Done.
     */
    @Override
    protected void toggleEditMode() {
        if (editButton.getText().toString().equals("Edit")) {
            enterEditMode();
        } else {
            exitEditMode();
        }
    }

    /**
     * Puts every tip option back to unselected so that updateTipSelection can highlight a single
     * one.
     */
    public void resetTipColors() {

        noTipText.setBackgroundColor(Color.WHITE);
        tip10Text.setBackgroundColor(Color.WHITE);
        tip15Text.setBackgroundColor(Color.WHITE);
        tip20Text.setBackgroundColor(Color.WHITE);
        txtTipCustom.setBackgroundColor(Color.WHITE);
        noTipText.setTextColor(Color.BLACK);
        tip10Text.setTextColor(Color.BLACK);
        tip15Text.setTextColor(Color.BLACK);
        tip20Text.setTextColor(Color.BLACK);
        txtTipCustom.setTextColor(Color.BLACK);
    }

    void enterEditMode() {
        cart.setEditMode(true);
        editButton.setText("Done");
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the amount for whichever tip type the cart currently holds.
     */
    public void updateTipText() {
        tipText.setText(AppUtils.formatCurrency(cart.getTipForType(cart.getTipType())));
    }
    @Override
    protected void bindViews() {
        super.bindViews();
        // The base class's menu button is shown as a back arrow on this screen.
        menuButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
    }

    /**
     * Handles three request codes: 99 from AddAddressActivity, 100 from AddCardDetailActivity, and
     * PAY_WITH_GOOGLE_REQ_CODE from the Google Pay sheet.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 99 && resultCode == RESULT_OK) {
            addressAdapter.notifyDataSetChanged();
            // Example: after a fourth address is added, size() is 4, and selectDeliveryAddressAt
            // reads savedAddresses.get(3).
            selectDeliveryAddressAt(UserSession.savedAddresses.size());
            return;
        }
        else if(requestCode == 100 && resultCode == RESULT_OK) {
            // Only a card list that setupCardList has already built is refreshed. Code 100 then
            // falls into the switch below, which has no case for it.
            if(cardAdapter != null) {
                cardAdapter.notifyDataSetChanged();
            }
        }
        switch (requestCode) {
            case PAY_WITH_GOOGLE_REQ_CODE:
                switch (resultCode) {
                    case RESULT_OK:
                        // The token string inside tokenizationData is itself JSON; its id field is
                        // sent as the payment token, without a customerId.
                        String paymentInfo = PaymentData.getFromIntent(data).toJson();
                        try {
                            JSONObject paymentMethodData = new JSONObject(paymentInfo).getJSONObject("paymentMethodData");
                            JSONObject tokenizationData = paymentMethodData.getJSONObject("tokenizationData");
                            String token = tokenizationData.getString("token");
                            JSONObject jsonBody = new JSONObject(token);
                            submitPayment(jsonBody.getString("id"), false);
                        } catch (JSONException e) {
                            // Unparseable payment data leaves the order unsent and only prints the
                            // stack trace.
                            e.printStackTrace();
                        }
                        break;
                    case RESULT_CANCELED:
                        break;
                    case AutoResolveHelper.RESULT_ERROR:
                        AutoResolveHelper.getStatusFromIntent(data);
                        break;
                }
                break;
        }
    }

    /**
     * Each click runs three separate checks: the card-cancel test, the pickup and curbside pair,
     * and the long else-if chain that starts at add_new_card. One tap can match two of them; in
     * Delivery mode, a tap on the address text flips pickupConfirmed and also reopens the address
     * popup.
     */
    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.cancel_crd_pymnt)
        {
            // Resetting the footer text takes placeOrder back out of saved-card mode before the
            // panel is hidden.
            updatePlaceOrderButton();
            paymentCardLayout.setVisibility(GONE);
        }
        if (v.getId() == pickupConfirmCheckbox.getId() || v.getId() == addressText.getId()) {
            togglePickupConfirm();
        }
        else if (v.getId() == curbsideCheckbox.getId() || v.getId() == curbsideCheckboxLayout.getId()) {
            toggleCurbside();
        }
        if (v.getId()==R.id.add_new_card)
            startActivityForResult(new Intent(context, AddCardDetailActivity.class), 100);
        else if (v.getId() == R.id.addAnotherItem) {
            Intent i = ThemeColors.getHomeIntent(context);
            startActivity(i);
            finish();
        }
        else if (v.getId() == R.id.footer_btn) {
            if (ParseUserAccount.getCurrentUser() != null)
                placeOrder();
            else
                goToLogin();
        }
        else if (v.getId() == R.id.order_type_delivery || (CartManager.orderType == FulfillmentType.Delivery && v.getId() == R.id.address_text_view)) {
            // Choosing Delivery preselects the twenty tip. The type is set before the availability
            // and login checks, so it stays Delivery even when delivery is unavailable or the user
            // must log in first.
            CartManager.orderType = FulfillmentType.Delivery;
            cart.setTipType(Constants.TIP_TWENTY);
            updateTipSelection();
            if (!OrderConfig.getDefaultLocation().hasDeliveryInfo()) {
                AppUtils.createAlertDialog(context, "Alert!", getString(R.string.DELIVERY_NOT_AVAILABLE), "Ok").show();
                refreshOrderTypeUi();
            }
            else {
                if (ApiClient.isNotLoggedIn()) {
                    goToLogin();
                } else {
                    // Saved addresses are reloaded into UserSession before the popup lists them.
                    UserSession.loadSavedAddresses();
                    showAddressPopup(v);
                }
            }
        }
        else if (v.getId() == R.id.order_type_pickup) {
            // Choosing Pickup selects no tip and then redraws the section for pickup.
            CartManager.orderType = FulfillmentType.PickUp;
            cart.setTipType(Constants.TIP_NONE);
            updateTipSelection();
            refreshOrderTypeUi();
        }
        else if (v.getId()==R.id.btnDialogCancel)
            AppUtils.dismissCurrentDialog();
        else if(v.getId()==R.id.txtGooglePay){
            AppUtils.dismissCurrentDialog();
            requestPayment(v);
        }
        else if(v.getId()==R.id.txtPayWithCard){
            AppUtils.dismissCurrentDialog();
            if (ApiClient.isNotLoggedIn()){
                goToLogin();
                return;
            }
            // Without a customerId, the add-card screen opens instead of the card list.
            if(ParseUserAccount.getCurrentUser().getCustomerId()!=null)
            {

                paymentProgressDialog = LoadingDialog.show(context, "", false, false, null);
                BackendService.loadCards(new ResultCallback() {
                    @Override
                    public void onResult(final ArrayList<String> arr, final String error) {

                        // The result is posted to uiHandler so that dismissing the dialog and
                        // showing the card list both run on the main thread.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                paymentProgressDialog.dismiss();
                                if (error==null){

                                    // The pay label replaces the place-order text, so the next
                                    // footer tap pays with the selected card through placeOrder.
                                    footerButton.setText(getString(R.string.pay_label, AppUtils.formatCurrency(cart.getTotal())));
                                    setupCardList();

                                }
                                else {
                                    AppUtils
                                            .createAlertDialog(context,
                                                    "Error", error, "Ok").show();
                                }
                            }
                        });

                    }
                });

            }else{

                goToAddCard();
            }



        }
        else if (v.getId() == R.id.schedule_order_chbutton) {

                // The schedule screen sets cart.scheduledTime, and updateScheduleUi in onResume
                // shows the new time on return.
                Intent i = new Intent(context, ScheduleOrderActivity.class);
                startActivity(i);

        }
        else if (v.getId() == R.id.txt_no_tip) {
            // Each preset sets the cart's tip type and then redraws the tip row and the totals.
            cart.setTipType(Constants.TIP_NONE);
            updateTipSelection();
        }
        else if (v.getId() == R.id.txt_tip_10) {
            cart.setTipType(Constants.TIP_TEN);
            updateTipSelection();
        }
        else if (v.getId() == R.id.txt_tip_15) {
            cart.setTipType(Constants.TIP_FIFTEEN);
            updateTipSelection();
        }
        else if (v.getId() == R.id.txt_tip_20) {
            cart.setTipType(Constants.TIP_TWENTY);
            updateTipSelection();
        }
        else if (v.getId() == R.id.txt_tip_custom) {
            // Shows the custom-tip panel and opens the keyboard for its amount box; each tap sets
            // a new Done listener in place of the previous one.
            customTipLayout.setVisibility(VISIBLE);
            ((TextView)findViewById(R.id.custom_tip_lbl)).setText(cart.getTipLabel());
            EditText inputNumber=(EditText)findViewById(R.id.custom_tip_edt_txt);
            inputNumber.requestFocus();
            TextView done=(TextView)findViewById(R.id.doneTxtVew);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String amount = inputNumber.getText().toString();
                    if(!amount.isEmpty()) {
                        // Text that is no number, such as a lone decimal point, leaves the tip
                        // unchanged as empty input does.
                        try {
                            // Example: text 7.5 parses to 7.5, is rounded with roundToCents and
                            // stored under TIP_CUSTOM. The tip type changes only after parsing
                            // succeeds.
                            double actualValue = AppUtils.roundToCents(Double.parseDouble(amount));
                            cart.setTipType(Constants.TIP_CUSTOM);
                            cart.tipPercentages.put(Constants.TIP_CUSTOM, actualValue);

                            updateTipSelection();
                        } catch (NumberFormatException e) {
                        }
                    }
                    // The keyboard is hidden and the panel closed whether or not an amount was
                    // accepted.
                    InputMethodManager manager = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    customTipLayout.setVisibility(GONE);
                }
            });
            InputMethodManager manager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(inputNumber, InputMethodManager.SHOW_IMPLICIT);

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views must exist before the header, theme and payment setup below use them.
        bindCartViews();

        updateHeaderTitle();
        setMode(ActionBarMode.Edit);
        setFooterVisible(true);
        // Must follow bindCartViews, because it reads footerView and the order list.
        applyThemeColors();
        // The address row shows this message for Delivery until an address is chosen.
        deliveryErrorMessage = getString(R.string.SELECT_DELIVERY_ADDRESS);
        cartBackground.setVisibility(View.GONE);
        cartText.setVisibility(View.GONE);
        // The payments client must exist before fetchPaymentConfig and requestPayment use it.
        paymentClient = Wallet.getPaymentsClient(this, new Wallet.WalletOptions.Builder().setEnvironment(1).build());
        fetchPaymentConfig();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps typed instructions in the cart when the screen is left without placing an order.
        saveOrderInstruction();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; when granted, it places the call held in callIntent.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                } else {
                    AppUtils.showCenteredToast(context, "Permission denied !");
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list and footer each time the screen returns, for example from the item,
        // schedule, login or address screens.
        loadCart();
        updateScheduleUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        exitEditMode();
    }

    /**
     * The confirmation checkbox appears only for PickUp with more than one location, the same
     * condition placeOrder checks.
     */
    void updatePickupCheckbox(){
        if (OrderConfig.getLocationCount() > 1 && CartManager.orderType == FulfillmentType.PickUp) {
            pickupConfirmCheckbox.setImageResource(cart.pickupConfirmed ? R.drawable.ic_check_box : R.drawable.ic_check_box_outline_blank);
            pickupConfirmCheckbox.setVisibility(VISIBLE);
        }
        else {
            pickupConfirmCheckbox.setVisibility(GONE);
        }
    }

    /**
     * Opens the Google Pay sheet, and AutoResolveHelper delivers the outcome to onActivityResult
     * under PAY_WITH_GOOGLE_REQ_CODE. A null request JSON or a null request does nothing.
     */
    public void requestPayment(View view) {

        JSONObject paymentDataRequestJson = PaymentRequests.getPaymentRequestJson();
        if (paymentDataRequestJson == null) {
            return;
        }
        PaymentDataRequest request =
                PaymentDataRequest.fromJson(paymentDataRequestJson.toString());
        if (request != null) {
            AutoResolveHelper.resolveTask(
                    paymentClient.loadPaymentData(request), this, PAY_WITH_GOOGLE_REQ_CODE);
        }
    }
    /**
     * For Delivery with delivery info, a positive getAmountToMinimum disables the button and shows
     * the shortfall; for example, 4.5 gives You need, then 4.5 formatted as currency, then more
     * for delivery. Every other case, Delivery without delivery info included, enables the button
     * with the place-order label and the total.
     */
    public void updatePlaceOrderButton() {

        if(CartManager.orderType == FulfillmentType.Delivery) {
            if(!OrderConfig.getDefaultLocation().hasDeliveryInfo()) {
                addressText.setText(getString(R.string.DELIVERY_NOT_AVAILABLE));
            }
            else {
                double amount = cart.getAmountToMinimum();
                if (amount > 0) {
                    footerButton.setText("You need " + AppUtils.formatCurrency(amount) + " more for delivery");
                    footerButton.setEnabled(false);
                    return;
                }
            }
        }
        footerButton.setText(getString(R.string.place_order_label, AppUtils.formatCurrency(cart.getTotal())));
        footerButton.setEnabled(true);
    }

    /**
     * With no scheduled time, the order is shown as as soon as possible with the time icon; a set
     * time is shown with the calendar icon.
     */
    void updateScheduleUi() {
        scheduleOrderIcon.setImageResource(cart.scheduledTime == null ? R.drawable.time : R.drawable.calendar);
        scheduleOrderText.setText(cart.scheduledTime == null ? "As soon as possible" : TimeUtils.formatDateTime(cart.scheduledTime));
    }

    /**
     * Redraws the labels and resets all options, then highlights the option that matches
     * cart.getTipType; a type that matches none leaves every option unselected. It ends with
     * refreshTotals, so the totals include the new tip.
     */
    public void updateTipSelection() {
        updateTipLabels();
        resetTipColors();
        String tipType = cart.getTipType();
        if (tipType.equals(Constants.TIP_NONE)) {
            noTipText.setBackgroundColor(ThemeColors.primaryColor);
            noTipText.setTextColor(Color.WHITE);
        } else if (tipType.equals(Constants.TIP_TEN)) {
            tip10Text.setBackgroundColor(ThemeColors.primaryColor);
            tip10Text.setTextColor(Color.WHITE);
        } else if (tipType.equals(Constants.TIP_FIFTEEN)) {
            tip15Text.setBackgroundColor(ThemeColors.primaryColor);
            tip15Text.setTextColor(Color.WHITE);
        } else if (tipType.equals(Constants.TIP_TWENTY)) {
            tip20Text.setBackgroundColor(ThemeColors.primaryColor);
            tip20Text.setTextColor(Color.WHITE);
        } else if (tipType.equals(Constants.TIP_CUSTOM)) {
            txtTipCustom.setBackgroundColor(ThemeColors.primaryColor);
            txtTipCustom.setTextColor(Color.WHITE);
            txtTipCustom.setText(getString(R.string.tip_label,Constants.TIP_CUSTOM, AppUtils.formatCurrency(cart.getTipForType(Constants.TIP_CUSTOM))));
        }
        updateTipText();
        refreshTotals();
    }
 
    /**
     * Checks each cart item against cart.scheduledTime and stops at the first availability
     * message; that alert's Schedule button opens the schedule screen. An empty cart passes.
     */
    boolean validateSchedule() {
        for (CartItem item : cart.items) {
            String error = item.getMenuItem().getAvailabilityMessage(cart.scheduledTime);
            if (error != null) {
                new AlertDialog.Builder(context)
                        .setTitle("Alert")
                        .setMessage(error)
                        .setPositiveButton("Schedule", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(context, ScheduleOrderActivity.class);
                                startActivity(i);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //nop
                            }
                        }).show();
                return false;
            }
        }
        return true;
    }
}
