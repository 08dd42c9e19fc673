/*
 * Runs on the main thread after the location switch. An error string shows an alert; otherwise the
 * activity reorders the saved order. Both are reached through the callback's owning listener.
 */
package com.wl.pastorder;

import app.backend.AppUtils;

class PostResultRunnable implements Runnable {
    final MainThreadResultCallback callback;
    final String error;

    PostResultRunnable(MainThreadResultCallback callback, String error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        if (error != null) {
            AppUtils.createAlertDialog(callback.owner.context, "Error", error, "Ok").show();
        } else {
            callback.owner.pastOrderActivity.reorder(callback.owner.fulfillment);
        }
    }
}
