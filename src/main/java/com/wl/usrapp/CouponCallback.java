/*
 * Receives the asynchronous result of a coupon check started by applyCoupon and posts it to
 * CartActivity's uiHandler as a CouponSuccessTask or a CouponFailureTask, carrying the activity,
 * loading dialog and coupon they need.
 */
package com.wl.usrapp;

import app.backend.ResultCallback;
import app.order.Coupon;

import app.dialogs.LoadingDialog;

import org.json.JSONObject;

class CouponCallback implements ResultCallback<JSONObject> {

        final CartActivity activity;
        final LoadingDialog loadingDialog;
        final Coupon coupon;

        CouponCallback(CartActivity act, LoadingDialog d, Coupon c) {
            activity = act;
            loadingDialog = d;
            coupon = c;
        }

        @Override
        public void onError(String errorString, String errorCode) {
            activity.uiHandler.post(new CouponFailureTask(this, errorString, errorCode));
        }

        @Override
        public void onSuccess(JSONObject response) {
            activity.uiHandler.post(new CouponSuccessTask(this, response));
        }
    }
