/*
 * Runs on the main thread once the server answers a coupon check, and applyResponse decides
 * whether the coupon is valid. A valid coupon is stored in the cart, the discount row shown and
 * the totals redrawn. An invalid one is removed through removeCoupon and its error message shown.
 */
package com.wl.usrapp;

import app.backend.AppUtils;

import android.view.View;

import org.json.JSONObject;

class CouponSuccessTask implements Runnable {

    final CouponCallback callback;
    final JSONObject response;

    CouponSuccessTask(CouponCallback c,JSONObject r){
        callback=c;
        response=r;
    }

    @Override
    public void run() {
        callback.loadingDialog.dismiss();
        callback.coupon.applyResponse(response);
        if(callback.coupon.isCouponValid()) {
            callback.activity.cart.setCoupon(callback.coupon);
            callback.activity.couponDiscountParent.setVisibility(View.VISIBLE);
            callback.activity.discountAmountText.setText("-" + AppUtils.formatCurrency(callback.activity.cart.getDiscountAmount()));
            callback.activity.refreshTotals();
        }
        else {
            callback.activity.removeCoupon();
            AppUtils.createAlertDialog(callback.activity.context, "Alert!", callback.coupon.getErrorMessage(), "Ok").show();
        }
    }
}
