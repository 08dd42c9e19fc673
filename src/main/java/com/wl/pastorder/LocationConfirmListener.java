/*
 * Handles the confirm button of the dialog warning that a reorder's location differs from the
 * current one. A click asks OrderConfig to switch to the order's location, passing a
 * MainThreadResultCallback that holds this listener, so the activity, context and order reach the
 * reorder step once the switch completes.
 */
package com.wl.pastorder;

import app.order.Fulfillment;
import app.order.LocationDetail;
import app.order.OrderConfig;

import android.content.Context;
import android.content.DialogInterface;

import app.callback.ResultCallback;

class LocationConfirmListener implements DialogInterface.OnClickListener {
    final PastOrderActivity pastOrderActivity;
    final LocationDetail location;
    final Context context;
    final Fulfillment fulfillment;

    LocationConfirmListener(PastOrderActivity pastOrderActivity, LocationDetail location, Context context, Fulfillment order) {
        this.pastOrderActivity = pastOrderActivity;
        this.location = location;
        this.context = context;
        this.fulfillment = order;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ResultCallback callback = new MainThreadResultCallback(this);
        OrderConfig.selectLocation(location, callback);
    }
}
