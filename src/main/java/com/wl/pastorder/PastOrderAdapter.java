/*
 * Shows a list of past orders as expandable rows, each with totals, fees, up to three status steps
 * and a nested list of ordered items. getView inflates or reuses a row and caches its child views
 * in a ViewHolder stored as the row's tag. It then fills every field from the Fulfillment at that
 * position, rebuilds the item rows through bindInnerItems, and finally calls toggleDetails to
 * decide whether the detail section is open. Expansion state is shared across rows in
 * expandedPosition and singleExpand; an expand tap updates both and calls notifyDataSetChanged so
 * every visible row is bound again. Reorder and favorite taps are passed to the hosting
 * PastOrderActivity.
 */
package com.wl.pastorder;

import app.order.Fulfillment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;

import app.model.OrderItem;

import com.bumptech.glide.request.target.Target;

import app.backend.AppUtils;
import app.backend.TimeUtils;

import com.bumptech.glide.Glide;

import freshbytes.sliceeat.R;

import java.util.ArrayList;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import app.config.ThemeColors;

public class PastOrderAdapter extends BaseAdapter {

    /**
     * Position a tap asked to toggle, or -1 after that row was closed again. It starts at 0, so
     * when the constructor sets singleExpand to false, the first row can open on its first bind.
     */
    private int expandedPosition;
    /**
     * When true, toggleDetails collapses every row whatever expandedPosition holds. It takes the
     * constructor's expanded flag, and the first expand-icon tap sets it to false; nothing sets it
     * back to true.
     */
    private boolean singleExpand;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept by reference rather than copied, so changes the caller makes to this list appear after
     * notifyDataSetChanged; getCount and getView read it by position.
     */
    private ArrayList<Fulfillment> orders;

    public PastOrderAdapter(Context context, boolean expanded, ArrayList<Fulfillment> orders) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.orders = orders;
        singleExpand = expanded;
    }

    /**
     * Settles whether one row's detail section is open. Only the row at expandedPosition, and only
     * while singleExpand is false, can open: hidden details are shown with the up icon. If they
     * are already shown, expandedPosition drops to -1 and the code falls through to collapse them.
     * Every other case collapses with the down icon. Example: tap row 2 once and the rebind opens
     * it; tap it again and the rebind finds it visible, resets to -1 and closes it. The check
     * reads the holder's current visibility, so a reused row brings its last state into it.
     */
    void toggleDetails(final int position, final ViewHolder holder) {
        if (!singleExpand && expandedPosition == position) {
            if (holder.detailLayout.getVisibility() != View.VISIBLE) {
                holder.expandIcon.setImageResource(R.drawable.up_icon);
                holder.detailLayout.setVisibility(View.VISIBLE);
                return;
            } else
                expandedPosition = -1;
        }
        holder.expandIcon.setImageResource(R.drawable.down_icon);
        holder.detailLayout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the nested item list for one order from scratch. The container is emptied first, so
     * a reused row never keeps item rows from the order it showed before. One newly inflated row
     * is then added per OrderItem, in list order, so none of their visibility changes needs
     * undoing. An order with no items leaves the container empty.
     */
    public void bindInnerItems(ViewHolder holder, Fulfillment fulfillment) {

        holder.orderItemLayout.removeAllViews();
        ArrayList<OrderItem> items = fulfillment.getOrderItems();
        for (int i = 0; i < items.size(); i++) {
            final OrderItem item = items.get(i);
            // Inflated without a parent, so the XML root's layout attributes are dropped and
            // addView later gives the row the container's default layout params.
            View rowView = inflater
                    .inflate(R.layout.inner_item_row_screen, null);
            final ImageView imageView = (ImageView) rowView
                    .findViewById(R.id.itemImage);
            TextView quantityTxt = (TextView) rowView
                    .findViewById(R.id.itemQty);
            TextView itemNameTxt = (TextView) rowView
                    .findViewById(R.id.itemName);
            TextView itemOrdInstTxt = (TextView) rowView
                    .findViewById(R.id.itemOrderInst);

            TextView itemCategory = (TextView) rowView
                    .findViewById(R.id.past_option_category_view);

            TextView itemTotal = (TextView) rowView
                    .findViewById(R.id.itemQtyPrice);
            itemTotal.setTextColor(Color.BLACK);

            // Concatenating with an empty string yields a String, so setText never treats the
            // quantity as a resource id.
            quantityTxt.setText(item.getQuantity()
                    + "");
            itemNameTxt.setText(item.getName());
            // An empty label hides the instruction line, and no click listener is attached to it.
            if (!(item.getInstructionsLabel().isEmpty())) {
                itemOrdInstTxt.setText(item.getInstructionsLabel());
                // The dialog shows item.getInstructions(), while the row shows item.getInstructionsLabel().
                itemOrdInstTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.createAlertDialog(view.getContext(),
                                "Chef Instructions", item.getInstructions(), "Ok").show();
                    }
                });
            } else
                itemOrdInstTxt.setVisibility(View.GONE);

            itemTotal
                    .setText(AppUtils.formatCurrency(item.getTotalPrice()));
            // A failure while building the options summary is only logged. The category text then
            // keeps whatever the newly inflated layout holds, and the rest of the row still binds.
            try {
                itemCategory.setText(item.getOptionsSummary());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Items without an image URL hide the image view instead of starting a load.
            if (item.getImageUrl() != null) {

                Glide.with(context)
                        .load(item.getImageUrl()).centerCrop()
                        .listener(new RequestListener<String, GlideDrawable>() {
                            // Returning false lets Glide go on and put the loaded drawable into
                            // the target itself.
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model,
                                             Target<GlideDrawable> target, boolean isFromMemoryCache,
                                             boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model,
                                             Target<GlideDrawable> target,
                                             boolean isFirstResource) {
                                // A failed load hides the image so the row closes up around it;
                                // returning false still lets Glide run its own failure handling on
                                // the target.
                                imageView.setVisibility(View.GONE);
                                return false;
                            }
                        }).into(imageView);
            } else
                imageView.setVisibility(View.GONE);

            holder.orderItemLayout.addView(rowView);
        }
    }

    @Override
    public int getCount() {
        // Row count follows the orders list directly, so an empty list shows no rows.
        return orders.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position; rows are bound straight from orders rather than through
        // this method.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh inflation looks up child views. A reused row takes its holder from the tag,
        // so every later step must overwrite each field it depends on rather than rely on layout
        // defaults.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_list_item, parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.instLayout = (LinearLayout) convertView.findViewById(R.id.llOrderInst);
            viewHolder.whenLayout = (LinearLayout) convertView.findViewById(R.id.llwhen);
            viewHolder.reorderLayout = (RelativeLayout) convertView.findViewById(R.id.rlReorder);
            viewHolder.status = (TextView) convertView.findViewById(R.id.orderStatus);
            viewHolder.statusIndicator = (TextView) convertView.findViewById(R.id.orderStatusIndicatorTxtview);
            viewHolder.quantity = (TextView) convertView.findViewById(R.id.orderQuantity);
            viewHolder.favoriteLayout = (RelativeLayout) convertView.findViewById(R.id.rlFavorite);
            viewHolder.price = (TextView) convertView.findViewById(R.id.orderPrice);
            viewHolder.payment = (TextView) convertView.findViewById(R.id.orderPayment);
            viewHolder.orderId = (TextView) convertView.findViewById(R.id.orderID);
            viewHolder.placedDate = (TextView) convertView.findViewById(R.id.placedDate);
            viewHolder.restaurant = (TextView) convertView.findViewById(R.id.orderRestaurant);
            viewHolder.vehicleDetails = (TextView) convertView.findViewById(R.id.tvVehicleDetails);
            viewHolder.detailLayout = (LinearLayout) convertView.findViewById(R.id.llOrderDetailView);
            viewHolder.expandIcon = (ImageView) convertView.findViewById(R.id.expandOrderDetail);
            viewHolder.priceBottom = (TextView) convertView.findViewById(R.id.orderPriceBottom);
            viewHolder.pickupText = (TextView) convertView.findViewById(R.id.pickup_textView);
            LinearLayout mainLayout = (LinearLayout) convertView.findViewById(R.id.llPickup);
            viewHolder.liveOrder1Layout = (LinearLayout) convertView.findViewById(R.id.llLiveOrder1);
            viewHolder.liveOrder2Layout = (LinearLayout) convertView.findViewById(R.id.llLiveOrder2);
            viewHolder.liveOrder3Layout = (LinearLayout) convertView.findViewById(R.id.llLiveOrder3);
            viewHolder.liveStatus1 = (TextView) convertView.findViewById(R.id.liveOrderStatus1);
            viewHolder.liveStatus2 = (TextView) convertView.findViewById(R.id.liveOrderStatus2);
            viewHolder.liveStatus3 = (TextView) convertView.findViewById(R.id.liveOrderStatus3);
            viewHolder.subTotal = (TextView) convertView.findViewById(R.id.subTotalPrice);
            viewHolder.discount = (TextView) convertView.findViewById(R.id.discount_amt_past_order);
            viewHolder.deliveryPrice = (TextView) convertView.findViewById(R.id.deliveryPrice);
            viewHolder.taxPrice = (TextView) convertView.findViewById(R.id.taxPrice);
            viewHolder.serviceFeeText = (TextView) convertView.findViewById(R.id.serviceFee);
            viewHolder.favoriteIcon = (ImageView) convertView.findViewById(R.id.favorite_icon);
            viewHolder.totalLabel = (TextView) convertView.findViewById(R.id.txtTotalLabel);
            viewHolder.totalBottom = (TextView) convertView.findViewById(R.id.txtTotalBottom);
            viewHolder.refreshText = (TextView) convertView.findViewById(R.id.txtRefresh);
            viewHolder.whenText = (TextView) convertView.findViewById(R.id.when_txtview);
            viewHolder.orderInstText = (TextView) convertView.findViewById(R.id.tvOrderInst);
            viewHolder.tipAmount = (TextView) convertView.findViewById(R.id.tip_amount);
            viewHolder.tipLabel = (TextView) convertView.findViewById(R.id.tip_label);
            viewHolder.deliveryLayout = (LinearLayout) convertView.findViewById(R.id.llDelivery);
            viewHolder.serviceFeeLayout = (LinearLayout) convertView.findViewById(R.id.llServiceFee);
            LinearLayout mainView = (LinearLayout) convertView.findViewById(R.id.parentPastorder);
            viewHolder.vehicleLayout = (LinearLayout) convertView.findViewById(R.id.llVehicleDetails);
            viewHolder.couponLayout = (LinearLayout) convertView.findViewById(R.id.couponDiscountParentPastOrder);
            viewHolder.separator1 = (TextView) convertView.findViewById(R.id.separator1);
            viewHolder.separator2 = (TextView) convertView.findViewById(R.id.separator2);
            viewHolder.separator3 = (TextView) convertView.findViewById(R.id.separator3);
            viewHolder.separator4 = (TextView) convertView.findViewById(R.id.separator4);
            viewHolder.separator5 = (TextView) convertView.findViewById(R.id.separator5);
            viewHolder.separator6 = (TextView) convertView.findViewById(R.id.separator6);
            viewHolder.separator7 = (TextView) convertView.findViewById(R.id.separator7);
            viewHolder.orderItemLayout = (LinearLayout) convertView.findViewById(R.id.orderItemLayout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Colors are applied again on each bind, for both fresh and reused rows.
        viewHolder.applyColors(viewHolder);

        final Fulfillment fulfillment = orders.get(position);
        // The icon resource comes from the fulfillment, but the red tint is the same for every
        // row.
        viewHolder.favoriteIcon.setImageResource(fulfillment.getFavoriteIconRes());
        viewHolder.favoriteIcon.setColorFilter(Color.RED);
        viewHolder.payment.setText(fulfillment.getPaymentLabel());
        // The same formatted total is written both at the top and at the bottom of the row.
        viewHolder.price
                .setText(AppUtils.formatCurrency(fulfillment
                        .getTotalAmount()));
        viewHolder.priceBottom
                .setText(AppUtils.formatCurrency(fulfillment
                        .getTotalAmount()));
        // Discount text is only written when hasCoupon() holds. A stale value from a recycled row stays
        // hidden because couponLayout is set to GONE in that case.
        if (fulfillment.hasCoupon()) {
            viewHolder.discount.setText("-"
                    + AppUtils.formatCurrency(fulfillment.getCoupon()
                    .getDiscountAmount()));
        }
        viewHolder.orderId.setText(String
                .valueOf(fulfillment.getOrderNumber()));
        viewHolder.placedDate.setText(TimeUtils.formatDateTime(fulfillment.getCreatedAt()));
        viewHolder.couponLayout
                .setVisibility(fulfillment.hasCoupon() ? View.VISIBLE
                        : View.GONE);
        // Tip, subtotal, delivery, tax and service fee amounts are written on each bind, even when
        // their layouts are hidden, so showing a layout never reveals another order's value.
        viewHolder.tipAmount.setText(AppUtils.formatCurrency(fulfillment.getTipAmount()));
        viewHolder.subTotal
                .setText(AppUtils.formatCurrency(fulfillment
                        .getSubTotal()));
        viewHolder.deliveryPrice
                .setText(AppUtils.formatCurrency(fulfillment
                        .getDeliveryFee()));
        viewHolder.taxPrice
                .setText(AppUtils.formatCurrency(fulfillment
                        .getTaxes()));
        viewHolder.serviceFeeText
                .setText(AppUtils.formatCurrency(fulfillment
                        .getServiceFee()));
        viewHolder.deliveryLayout
                .setVisibility(fulfillment.isDelivery() ? View.VISIBLE
                        : View.GONE);
        viewHolder.serviceFeeLayout
                .setVisibility(fulfillment.hasServiceFee() ? View.VISIBLE
                        : View.GONE);
        viewHolder.tipLabel.setText(fulfillment
                .getTipLabel());
        viewHolder.pickupText.setText(fulfillment.getFulfillmentLabel());
        viewHolder.quantity.setText(fulfillment.getItemCountLabel());
        viewHolder.status.setText(fulfillment.getStatusLabel());
        // Vehicle details are read only for curbside orders; other orders hide the layout, so any
        // old vehicle text stays unseen.
        if (fulfillment.isCurbside()) {
            viewHolder.vehicleLayout.setVisibility(View.VISIBLE);
            viewHolder.vehicleDetails.setText(fulfillment.getVehicle().getFullName());
        } else
            viewHolder.vehicleLayout.setVisibility(View.GONE);

        // displaying when
        if (fulfillment.getScheduledAt() != null) {
            // The scheduled time is formatted and its row shown only when one exists; otherwise
            // the row is hidden and its old text is never seen.
            viewHolder.whenText.setText((TimeUtils.formatDateTime(fulfillment.getScheduledAt())));
            viewHolder.whenLayout.setVisibility(View.VISIBLE);
        } else
            viewHolder.whenLayout.setVisibility(View.GONE);

        // TextUtils.isEmpty treats null and empty alike, so both hide the instructions block.
        if (!TextUtils.isEmpty(fulfillment.getOrderInstructions())) {
            viewHolder.instLayout.setVisibility(View.VISIBLE);
            viewHolder.orderInstText.setText(fulfillment.getOrderInstructions());
        } else
            viewHolder.instLayout.setVisibility(View.GONE);

        // Refresh styling and the status indicator are set again on every bind, because a reused
        // view may have shown another order.
        AppUtils.styleRefreshText(viewHolder.refreshText);
        AppUtils.setStatusIndicator(viewHolder.statusIndicator,
                fulfillment.getStatus());
        // Runs on every bind, even while the details are collapsed, so the item rows are inflated
        // again each time this row is bound.
        bindInnerItems(viewHolder, fulfillment);
        // Without getLocation() the restaurant text is cleared, so a recycled row keeps no other
        // order's.
        if (fulfillment.getLocation() != null)
            viewHolder.restaurant.setText(AppUtils.formatAddress(fulfillment
                    .getLocation()));
        else
            viewHolder.restaurant.setText("");

        // liveOrderStatus
        viewHolder.liveOrder1Layout
                .setVisibility(fulfillment.getStatusHistory().size() > 0 ? View.VISIBLE
                        : View.GONE);
        viewHolder.liveOrder2Layout
                .setVisibility(fulfillment.getStatusHistory().size() > 1 ? View.VISIBLE
                        : View.GONE);
        viewHolder.liveOrder3Layout
                .setVisibility(fulfillment.getStatusHistory().size() > 2 ? View.VISIBLE
                        : View.GONE);
        // At most three status steps are shown, one layout per history entry. Example: a history
        // of 2 shows layouts 1 and 2, hides 3, fills their texts from entries 0 and 1, and bolds
        // only liveStatus2. With 0 entries all three are hidden. With 4 or more, all three show
        // entries 0 to 2 and none is bold, because the bold checks match counts 1 to 3 only.
        int liveStatCount = fulfillment.getStatusHistory().size();

        for (int i = 0; i < liveStatCount; i++) {
            TextView txt = null;
            switch (i) {
                case 0:
                    txt = viewHolder.liveStatus1;
                    break;
                case 1:
                    txt = viewHolder.liveStatus2;
                    break;
                case 2:
                    txt = viewHolder.liveStatus3;
                    break;
                // Entries past the third have no text view, so continue skips them before txt,
                // still null, would be used.
                default:
                    continue;
            }
            txt.setText(fulfillment.getStatusHistory().get(i).getText());
        }
        // The typeface is set on all three views on every bind, so a reused row drops the bold
        // from a step it highlighted before.
        viewHolder.liveStatus1.setTypeface(null,
                liveStatCount == 1 ? Typeface.BOLD : Typeface.NORMAL);
        viewHolder.liveStatus2.setTypeface(null,
                liveStatCount == 2 ? Typeface.BOLD : Typeface.NORMAL);
        viewHolder.liveStatus3.setTypeface(null,
                liveStatCount == 3 ? Typeface.BOLD : Typeface.NORMAL);

        // Listeners are replaced on every bind so a reused view acts on its current position and
        // fulfillment.
        viewHolder.expandIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks this row as the one to toggle and turns off singleExpand.
                // notifyDataSetChanged then binds all visible rows again, and toggleDetails opens
                // or closes this row and collapses the others.
                expandedPosition = position;
                singleExpand = false;
                notifyDataSetChanged();
            }
        });

        // Both this handler and the favorite handler cast context to PastOrderActivity. The
        // adapter must therefore be built with that activity as its Context, or a tap throws
        // ClassCastException.
        viewHolder.reorderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PastOrderActivity) context).reorderWithCartCheck(fulfillment);
            }
        });

        viewHolder.favoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PastOrderActivity) context).toggleFavorite(fulfillment, position);
            }
        });
        // Called last, after every field is bound, to settle the detail section from
        // expandedPosition and singleExpand.
        toggleDetails(position, viewHolder);
        return convertView;
    }

    /**
     * Holds the child views found once per inflated row, kept in the row's tag between binds. Its
     * one method sets colors on its own views from fixed colors and ThemeColors.
     */
    private class ViewHolder {
        LinearLayout instLayout, whenLayout,orderItemLayout, liveOrder1Layout, liveOrder2Layout,
                liveOrder3Layout, deliveryLayout, serviceFeeLayout, vehicleLayout,
                couponLayout, detailLayout;
        RelativeLayout reorderLayout, favoriteLayout;
        TextView status, statusIndicator, quantity, price, payment, orderId,
                placedDate, restaurant, vehicleDetails,
                priceBottom, pickupText, liveStatus1, liveStatus2,
                liveStatus3, subTotal, discount, deliveryPrice,
                taxPrice, serviceFeeText, totalLabel, totalBottom,
                refreshText, whenText, orderInstText, tipAmount,
                tipLabel, separator1, separator2, separator3,
                separator4, separator5, separator6, separator7;
        ImageView favoriteIcon, expandIcon;

        /**
         * Called as viewHolder.applyColors(viewHolder), so the parameter is the same holder as
         * this. Amounts and live statuses turn black, separators light gray, and the refresh
         * background and expand icon take ThemeColors.primaryColor.
         */
        public void applyColors(ViewHolder viewHolder) {
            // Amounts and live statuses share one text color, and all seven separators share one
            // background color.
            TextView textViews[] = new TextView[]{price, totalLabel, totalBottom, priceBottom, liveStatus3, liveStatus1, liveStatus2};
            TextView lineSeperators[] = new TextView[]{separator2, separator1, separator3, separator4,
                    separator5, separator6, separator7};
            ThemeColors.setTextColor(textViews, Color.BLACK);
            ThemeColors.setBackgroundColor(lineSeperators, Color.LTGRAY);
            refreshText.setBackgroundColor(ThemeColors.primaryColor);
            viewHolder.expandIcon.setColorFilter(ThemeColors.primaryColor);
        }
    }
}
