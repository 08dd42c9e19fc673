/*
 * Keeps the one shared shopping cart and computes the amounts sent with an order. Items, coupon,
 * tip type, address, vehicle and the static orderType feed the subtotal, tax, delivery fee,
 * service fee and tip methods. getTotal adds these up, and buildOrderPayload writes them with item
 * and fulfillment details into the JSON that placeOrder submits. Pricing rules are read from
 * OrderConfig's default location, which must be set before amounts are read. reset, clearItems and
 * reorder rebuild the cart between orders.
 */
package app.order;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.parse.ParseException;

import app.backend.ApiClient;
import app.backend.AppUtils;
import app.callback.DistanceCallback;
import app.callback.ResultCallback;
import app.config.Constants;
import app.model.Address;
import app.model.OrderItem;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartManager
{
    /**
     * Static and public, so any class can switch the order type; reset puts it back to Delivery.
     */
    public static Fulfillment.FulfillmentType orderType = Fulfillment.FulfillmentType.Delivery;
    /**
     * orderType is declared first, so it is already Delivery when this eager instance is built,
     * and tipType starts as TIP_TWENTY.
     */
    private static final CartManager instance = new CartManager();
    public Address selectedAddress;
    public ArrayList<CartItem> items;
    /**
     * Tip fractions keyed by the Constants tip keys; TIP_CUSTOM and TIP_NONE map to 0.0.
     */
    public Map<String, Double> tipPercentages;
    public boolean curbsidePickup;
    public Calendar scheduledTime;
    /**
     * Discount last computed from the coupon. getSubtotal reads this stored value, which
     * setCoupon, getDiscountAmount and clearCoupon refresh.
     */
    private double discountAmount;
    private PersonName vehicle;
    /**
     * Main-thread handler, replaced on each placeOrder call and used to deliver that call's
     * result.
     */
    private Handler handler;
    private Coupon coupon;
    private String orderInstructions;
    private String tipType;
    /**
     * reorder leaves this true except for delivery orders; reset clears it.
     */
    public boolean pickupConfirmed;

    private CartManager()
    {
        pickupConfirmed = false;
        // tipType holds a tip key from Constants: pick-up starts with no tip, every
        // other type with 20%. reset and reorder repeat this rule and must stay in step.
        tipType = orderType == Fulfillment.FulfillmentType.PickUp ? Constants.TIP_NONE : Constants.TIP_TWENTY;

        tipPercentages = new HashMap<>();
        discountAmount = 0.0;
        tipPercentages.put(Constants.TIP_TEN, 0.1);
        tipPercentages.put(Constants.TIP_FIFTEEN, 0.15);
        tipPercentages.put(Constants.TIP_TWENTY, 0.2);
        tipPercentages.put(Constants.TIP_CUSTOM, 0.0);
        tipPercentages.put(Constants.TIP_NONE, 0.0);

        curbsidePickup = false;
        items = new ArrayList<>();
        orderInstructions = "";
        discountAmount = 0.0;
    }

    private JSONObject buildCurbsideDetails()
    {
        JSONObject obj = new JSONObject();
        try
        {
            // The vehicle's last-name field carries make and model and its first-name field the
            // colour, so a vehicle must be set before this runs.
            obj.put("vMakeModel", getVehicle().getLastName());
            obj.put("vColor", getVehicle().getFirstName());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return obj;
    }
    public static CartManager getInstance()
    {
        return instance;
    }
    // Finds the saved address matching the fulfillment's delivery details
    private Address findSavedAddress(Fulfillment fulfillment){
        // Reloads the saved addresses, then returns the first one whose seven fields all match the
        // fulfillment details, ignoring case. A missing detail key reads as "" through optString.
        // The match is also stored in selectedAddress.
        UserSession.loadSavedAddresses();
        for(int i=0; i<UserSession.savedAddresses.size(); i++){
            if (fulfillment.getDetails().optString("name").equalsIgnoreCase(UserSession.savedAddresses.get(i).getName())
                    && fulfillment.getDetails().optString("phone").equalsIgnoreCase(UserSession.savedAddresses.get(i).getPhone())
                    && fulfillment.getDetails().optString("deliveryAddLine1").equalsIgnoreCase(UserSession.savedAddresses.get(i).getAddressLine1())
                    && fulfillment.getDetails().optString("deliveryAddLine2").equalsIgnoreCase(UserSession.savedAddresses.get(i).getAddressLine2())
                    && fulfillment.getDetails().optString("deliveryCity").equalsIgnoreCase(UserSession.savedAddresses.get(i).getCity())
                    && fulfillment.getDetails().optString("deliveryState").equalsIgnoreCase(UserSession.savedAddresses.get(i).getState())
                    && fulfillment.getDetails().optString("deliveryZip").equalsIgnoreCase(UserSession.savedAddresses.get(i).getZipcode())){
                selectedAddress = UserSession.savedAddresses.get(i);
                return selectedAddress;
            }
        }
        return null;
    }
    private Double calculateItemTaxes(LocationDetail location)
    {
        double totalTax = 0;
        for (CartItem item : items)
        {
            double totalPrice = item.getTotalPrice();
            Integer itemTaxId = item.getMenuItem().getTaxId();
            // Each line is taxed at the rate of its own tax id, or at the location rate when it
            // has none; rates are percents.
            double taxPercentage = itemTaxId == null ? location.getTaxes() : location.getTaxAt(itemTaxId);
            // Example: a 10.00 line at 8.25 adds 0.825; only the final sum is rounded to cents.
            totalTax = totalTax + (totalPrice * taxPercentage / 100.0);
        }

        return AppUtils.roundToCents(totalTax);
    }

    public PersonName getVehicle()
    {
        return vehicle;
    }

    public boolean hasDiscount()
    {
        // True when the coupon carries a positive percent or a positive amount; a NaN value counts
        // as no discount.
        return coupon != null
                && (!Double.isNaN(coupon.getPercentOff()) && coupon.getPercentOff() > 0.0
                || !Double.isNaN(coupon.getAmountOff()) && coupon.getAmountOff() > 0.0
        );
    }

    public void checkDeliveryRange(LatLng latLng, DistanceCallback distanceCallback) {
        // With an empty fee type neither callback is called. When both PolyUtil checks are false for
        // the point, "true" is reported at once without a distance request.
        if(!OrderConfig.getDefaultLocation().deliveryInfo.getFeeType().isEmpty()) {
            ArrayList<LatLng> deliveryArea = OrderConfig.getDefaultLocation().deliveryInfo.getCoordinates();
            // When the area is null or empty, the polygon test is skipped and the distance is
            // requested directly.
            if(deliveryArea != null && deliveryArea.size() > 0){
                if(!PolyUtil.containsLocation(latLng.latitude, latLng.longitude, deliveryArea, true) &&
                        !PolyUtil.isLocationOnEdge(latLng, deliveryArea, true)) {
                    distanceCallback.onSuccess("true");
                    return;
                }
            }

            OrderConfig.getDefaultLocation().computeDistance(latLng, new DistanceCallback() {
                @Override public void onError(String errorMessage) {
                    distanceCallback.onError(errorMessage);
                }
                @Override public void onSuccess(String result) {
                    // The result is parsed as whole metres and stored on selectedAddress, which
                    // must not be null here; a non-integer result throws inside this callback.
                    // "true" means the distance exceeds the location's getMaxDeliveryDistance(), and -1
                    // from it is reported as an error.
                    int distance = Integer.parseInt(result);
                    selectedAddress.setDistanceInMeter(distance);
                    int maxDistance = OrderConfig.getDefaultLocation().getMaxDeliveryDistance();
                    if(maxDistance == -1)
                        distanceCallback.onError("Error with computing distance");
                    else
                        distanceCallback.onSuccess(distance > maxDistance ? "true" : "false");
                }
            });
        }
    }

    public int getTotalQuantity()
    {
        // Sums quantities, unlike getItemCount, which counts lines: lines of 2 and 3 give 5 here
        // and 2 there.
        int quantity = 0;

        for (CartItem item : items)
        {
            quantity += item.getQuantity();
        }

        return quantity;
    }

    public void placeOrder(JSONObject paymentObject, final ResultCallback callback)
    {
        // The handler posts each response back to the main thread, so callback runs there.
        handler = new Handler(Looper.getMainLooper());
        System.out.println("CartCollection: ="+ paymentObject);
        ApiClient.acceptPayment(paymentObject, new Callback()
        {
            @Override
            public void onResponse(Call call, final Response response) throws IOException
            {
                try
                {
                    // The body is read and parsed inside the posted Runnable, that is, on the main
                    // thread.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                JSONObject responseObj = new JSONObject(response.body().string());
                                // A "data" object means success, and its orderId is passed as the
                                // only entry of the id list; otherwise the "error" object supplies
                                // the message.
                                if (responseObj.has("data"))
                                {
                                    JSONObject dataObj = responseObj.getJSONObject("data");
                                    ArrayList<String> newIdList = new ArrayList<>();
                                    newIdList.add(dataObj.getString("orderId"));
                                    callback.onResult(newIdList, null);
                                }
                                else
                                {
                                    String errMsg = responseObj.getJSONObject("error").getString("message");
                                    // An invalid-session-token code logs the user out before the
                                    // error is reported.
                                    if (responseObj.getJSONObject("error").getInt("code") == ParseException.INVALID_SESSION_TOKEN){
                                        UserSession.logOut();
                                    }
                                    callback.onResult(null, errMsg);
                                }
                            }
                            catch(Exception e)
                            {
                                // Any failure while reading or parsing the body, including a
                                // missing "error" object, reaches the callback as one message
                                // instead of being thrown.
                                String errMsg = "An unexpected error occurred while placing order! errMsg: " + e.getMessage();
                                callback.onResult(null, errMsg);
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, final IOException e)
            {
                // Network failures are also posted to the main thread, carrying the IOException
                // message.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onResult(null, e.getMessage());
                    }
                });
            }
        });
    }

    public void clearCoupon()
    {
        // The discount is cleared together with the coupon.
        coupon = null;
        discountAmount = 0.0;
    }

    public void reset()
    {
        // clearItems also drops the coupon, the discount and the selected address.
        clearItems();
        clearVehicle();
        pickupConfirmed = false;
        curbsidePickup = false;
        // The constructor starts instructions as "", but reset leaves them null.
        orderInstructions = null;
        scheduledTime = null;
        orderType = Fulfillment.FulfillmentType.Delivery;
        // orderType was just set to Delivery, so this yields TIP_TWENTY.
        tipType = orderType == Fulfillment.FulfillmentType.PickUp ? Constants.TIP_NONE : Constants.TIP_TWENTY;
    }

    public void clearVehicle()
    {
        vehicle = null;
    }

    public void clearCurbside()
    {
        curbsidePickup = false;
    }

    public void setCoupon(Coupon coupon)
    {
        this.coupon = coupon;

        double percent = coupon.getPercentOff();
        double amount = coupon.getAmountOff();
        // The discount is fixed from the current items subtotal: a 10 percent coupon on 40.00
        // stores 4.00. A NaN percent falls back to the amount off. The value is not recomputed
        // when items change until getDiscountAmount runs.
        discountAmount = !Double.isNaN(percent) ? getItemsSubtotal() * percent / 100.0 : amount;
    }

    public void setEditMode(boolean editMode)
    {
        for (CartItem cartItem : items)
        {
            cartItem.setEditMode(editMode);
        }
    }

    public void setOrderInstructions(String orderInstructions)
    {
        // The hint text of the instructions field is ignored, and the previous instructions are
        // kept.
        if (!"Special instructions (ex. gate code is..)".equals(orderInstructions))
        {
            this.orderInstructions = orderInstructions;
        }
    }

    public void setTipType(String tipType)
    {
        this.tipType = tipType;
    }

    public void setVehicle(PersonName vehicle)
    {
        this.vehicle = vehicle;
    }

    public void toggleCurbside()
    {
        curbsidePickup = !curbsidePickup;
    }

    public void setItem(CartItem item, int adapterPosition)
    {
        // ArrayList.set replaces the line at that position and throws IndexOutOfBoundsException
        // when the position is out of range.
        items.set(adapterPosition, item);
    }

    public void addItem(CartItem item)
    {
        items.add(item);
    }

    public double getDeliveryFee()
    {
        // There is no fee without delivery info or a selected address; otherwise the fee depends
        // on the stored distance and the discounted subtotal.
        if(OrderConfig.getDefaultLocation().deliveryInfo == null || selectedAddress == null)
            return 0.0;

        DeliveryFeeInfo deliveryFeeInfo = OrderConfig.getDefaultLocation().deliveryInfo;
        return deliveryFeeInfo.calculateFee(selectedAddress.getDistanceInMeter(), getSubtotal());
    }

    public double getTipForType(String tipType)
    {
        if (tipType.equals(Constants.TIP_NONE))
        {
            return 0;
        }
        else if(tipType.equals(Constants.TIP_CUSTOM)){
            // A custom tip is the stored map value used as an amount, not as a fraction; it starts
            // at 0.0.
            return tipPercentages.get(tipType);
        }
        else
        {
            // Other keys are fractions of the items subtotal before the discount: TIP_FIFTEEN on
            // 50.00 gives 7.50. A key missing from the map gives null, and unboxing it throws
            // NullPointerException.
            return getItemsSubtotal() * tipPercentages.get(tipType);
        }
    }

    public double getTaxes()
    {
        LocationDetail location = OrderConfig.getDefaultLocation();
        DeliveryFeeInfo deliveryFeeInfo = OrderConfig.getDefaultLocation().deliveryInfo;
        double deliveryFeeTax = 0.0;
        // The delivery fee is taxed at the location rate only for delivery orders whose fee info
        // marks the fee as taxable.
        if (orderType == Fulfillment.FulfillmentType.Delivery && deliveryFeeInfo != null && deliveryFeeInfo.isTaxDeliveryFee())
        {
            deliveryFeeTax = getDeliveryFee() * location.getTaxes() / 100.0;
        }
        // With tax enabled, each item is taxed at its own rate on its total before the discount.
        // Otherwise the discounted subtotal is taxed at the location rate. Example: a subtotal of
        // 20.00 at 8 plus a taxed fee of 5.00 gives 1.60 + 0.40 = 2.00.
        double itemTaxes = location.isTaxEnabled() ? calculateItemTaxes(location) : getSubtotal() * location.getTaxes() / 100.0;
        return AppUtils.roundToCents(itemTaxes + deliveryFeeTax);
    }

    public void clearItems()
    {
        items.clear();
        clearCoupon();
        selectedAddress = null;
    }

    public int getItemCount()
    {
        return items.size();
    }

    public String reorder(Fulfillment fulfillment)
    {
        // reset empties the cart and sets orderType to Delivery before the old order's lines are
        // added.
        reset();

        ArrayList<String> reorderErrItemIds = new ArrayList<>();
        String reorderErr = "";
        for (OrderItem orderItem : fulfillment.getOrderItems())
        {
            ItemDetail menuItem = OrderConfig.getDefaultLocation().getMenu().findItem(orderItem.getItemId());
            // Items missing from the current menu, or not live, are skipped and recorded by id;
            // option failures below are recorded by menu name.
            if (menuItem == null || !menuItem.isLive())
            {
                reorderErrItemIds.add(orderItem.getItemId());
                continue;
            }
            // The cart line copies the menu's option categories, so validateOptions makes its
            // selections on that copy.
            CartItem item = new CartItem(menuItem, menuItem.getOptionCategories(),
                    orderItem.getQuantity(), orderItem.getInstructions());
            try
            {
                JSONArray selectedOptions;
                selectedOptions = orderItem.selectedOptions;
                // Lines without saved options are added without replaying any selections.
                if (selectedOptions != null && !item.validateOptions(selectedOptions))
                {
                    reorderErrItemIds.add(menuItem.getName());
                    continue;
                }
                addItem(item);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                // An error while replaying options skips the line in the same way as a failed
                // validation.
                reorderErrItemIds.add(menuItem.name);
            }
        }

        if (reorderErrItemIds.size() > 0) {
            String joinedMenuItemNames = TextUtils.join(",", reorderErrItemIds);
            // All skipped entries share one message, joined by commas, e.g. "a,b was not added
            // ...".
            reorderErr = joinedMenuItemNames + " was not added as either it's not available or it's options have changed. Please review your order.";
        }
        setOrderInstructions(fulfillment.getOrderInstructions());
        orderType = fulfillment.getOrderType();
        // The tip default is applied again because orderType changed after reset.
        tipType = orderType == Fulfillment.FulfillmentType.PickUp ? Constants.TIP_NONE : Constants.TIP_TWENTY;
        pickupConfirmed = true;

        // Curbside is restored only if the location still has it enabled. Delivery orders end with
        // pickupConfirmed false and an address matched from saved entries, which may be null.
        if (fulfillment.isPickUp() && fulfillment.getLocation().curbsidePickup) {
            this.vehicle = fulfillment.getVehicle();
            this.curbsidePickup = true;
        }else if(fulfillment.isDelivery()){
            pickupConfirmed = false;
            this.selectedAddress = findSavedAddress(fulfillment);
        }

        return reorderErr;
    }

    public double getAmountToMinimum()
    {

        DeliveryFeeInfo deliveryFeeInfo = OrderConfig.getDefaultLocation().deliveryInfo;
        // A positive value means the subtotal is short of the delivery minimum: a minimum of 15.00
        // and a subtotal of 12.50 give 2.50. A negative value means the minimum is met.
        return deliveryFeeInfo.getMinAmount() - getSubtotal();
    }

    public double getSubtotal()
    {
        // Uses the stored discount, so it reflects the last coupon computation.
        return AppUtils.roundToCents(getItemsSubtotal() - discountAmount);
    }

    public CartItem getItem(int adapterPosition)
    {
        return items.get(adapterPosition);
    }

    public ArrayList<CartItem> getItems()
    {
        return items;
    }

    public Coupon getCoupon()
    {
        return coupon;
    }

    public double getDiscountAmount()
    {
        // Recomputes and stores the discount by the same rule as setCoupon, which also updates
        // what getSubtotal subtracts.
        if (coupon == null)
        {
            discountAmount = 0.0;
        }
        else
        {
            double percent = coupon.getPercentOff();
            double amount = coupon.getAmountOff();
            discountAmount = !Double.isNaN(percent) ? getItemsSubtotal() * percent / 100.0 : amount;
        }

        return discountAmount;
    }

    public String getOrderInstructions()
    {
        return orderInstructions;
    }

    public JSONObject buildOrderPayload()
    {
        try
        {
            JSONObject paymentObject = new JSONObject();
            paymentObject.put("userObjectId", ParseUserAccount.getCurrentUser().getObjectId());
            paymentObject.put("appId", AppUtils.getAppId());
            paymentObject.put("deviceToken", UserSession.getDeviceToken());
            paymentObject.put("locationObjectId", OrderConfig.getDefaultLocation().getObjectId());
            paymentObject.put("paymentType", UserSession.getPaymentMethod().getType().name());
            paymentObject.put("itemsToPrep", getTotalQuantity());

            // Items are flattened into numbered keys, itemObjectId0, itemQty0 and so on, and
            // itemCount tells the reader how many indices exist.
            int itemCount = items.size();
            paymentObject.put("itemCount", itemCount);
            int i = 0;
            for (CartItem cartItem : items)
            {
                paymentObject.put("itemObjectId" + i, cartItem.getMenuItem().getItemId());
                paymentObject.put("itemQty" + i, cartItem.getQuantity());
                paymentObject.put("itemOrderInst" + i, cartItem.getInstructions());
                paymentObject.put("itemOptionCategories" + i, cartItem.getItemOptions().toSelectedJson());
                i++;
            }

            // taxes, serviceFee and totalAmount are computed from the cart as it stands when the
            // payload is built.
            paymentObject.put("taxes", getTaxes());
            paymentObject.put("serviceFee", getServiceFee());
            paymentObject.put("totalAmount", AppUtils.roundToCents(getTotal()));
            paymentObject.put("orderOriginatedFrom", "phone");
            paymentObject.put("deviceType", "android");

            paymentObject.put("orderType", orderType.name());

            if (orderType == Fulfillment.FulfillmentType.Delivery)
            {
                // A delivery payload needs a selected address: its fields, both distances and the
                // delivery fee are written. Other order types send the user's phone digits
                // instead.
                selectedAddress.writeTo(paymentObject);
                paymentObject.put("orderDistanceInMeter", selectedAddress.getDistanceInMeter());
                paymentObject.put("orderDistance", selectedAddress.getDistance());
                paymentObject.put("deliveryFee", getDeliveryFee());
            }
            else
            {
                paymentObject.put("userPhone", AppUtils.stripNonDigits(ParseUserAccount.getCurrentUser().getPhoneNumber()));
            }

            // This "tipAmount" is the tip chosen through tipType, not the discount.
            paymentObject.put("tipAmount", AppUtils.roundToCents(getTipForType(getTipType())));
            paymentObject.put("orderInstructions", orderInstructions);

            // subTotal is the items total before the discount; the discount is sent separately,
            // with the coupon code.
            paymentObject.put("subTotal", getItemsSubtotal());

            if (scheduledTime != null)
            {
                paymentObject.put("scheduledAt", AppUtils.toJsonDate(scheduledTime));
            } 
            if (getCoupon() != null)
            {
                paymentObject.put("couponCode", getCoupon().getCouponCode());
                paymentObject.put("discountAmount", getDiscountAmount());
            }
            if (curbsidePickup)
            {
                paymentObject.put("curbsidePickup", buildCurbsideDetails());
            }
            System.out.println("paymentObject ===========> " + paymentObject);

            return paymentObject;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // A JSONException is printed and null is returned instead of a partial payload.
        return null;
    }

    public String getTipType()
    {
        return tipType;
    }

    public double getServiceFee()
    {
        if (OrderConfig.getDefaultLocation().hasServiceFee())
        {
            // The service fee is computed on the discounted subtotal.
            return OrderConfig.getDefaultLocation().serviceFee.computeFee(getSubtotal());
        }

        return 0.0;
    }

    public String getServiceFeeLabel()
    {
        if (OrderConfig.getDefaultLocation().hasServiceFee())
        {
            return OrderConfig.getDefaultLocation().serviceFee.getLabel();
        }

        return "";
    }

    public double getItemsSubtotal()
    {
        double total = 0.0;

        for (CartItem item : items)
        {
            total += item.getTotalPrice();
        }

        return AppUtils.roundToCents(total);
    }

    public String getTipLabel(){
        if(orderType == Fulfillment.FulfillmentType.PickUp){
            return "Tip Amount:";
        }
        else
            return "Driver Tip:";
    }

    public double getTotal()
    {
        // The total adds the discounted subtotal, the delivery fee for delivery orders, taxes, the
        // service fee and the tip. It is left unrounded here, and buildOrderPayload rounds it.
        // Example: 20.00 + 5.00 + 2.00 + 1.00 + 4.00 = 32.00.
        double total = getSubtotal();

        if (orderType == Fulfillment.FulfillmentType.Delivery)
        {
            total += getDeliveryFee();
        }

        total += getTaxes();
        total += getServiceFee();
        total += getTipForType(tipType);

        return total;
    }


}
