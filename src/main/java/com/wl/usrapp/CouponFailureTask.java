/*
 * Runs on the main thread after a failed coupon check. It closes the loading dialog, marks the
 * coupon invalid with the server's message, clears the coupon from the cart and the screen, shows
 * the coupon's error, and logs out on an invalid session.
 */
package com.wl.usrapp;

import app.backend.AppUtils;
import app.order.UserSession;

import com.parse.ParseException;

class CouponFailureTask implements Runnable {

    final CouponCallback callback;
    final String message;
    final String code;
    CouponFailureTask(CouponCallback c,String m,String code){
        callback=c;
        this.message=m;
        this.code=code;
    }

    @Override
    public void run() {
        callback.loadingDialog.dismiss();
        callback.coupon.invalidate(message);
        callback.activity.removeCoupon();
        AppUtils.createAlertDialog(callback.activity.context, "Alert!", callback.coupon.getErrorMessage(), "Ok").show();
        // Error code 209 logs the user out
        if (Integer.parseInt(code)==ParseException.INVALID_SESSION_TOKEN)
            UserSession.logOut();
    }
}
