/*
 * Forwards the location-switch result to the main looper as a PostResultRunnable, so the follow-up
 * dialog or reorder runs on the UI thread. Only the error is passed on; the data list is dropped.
 */
package com.wl.pastorder;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import app.callback.ResultCallback;

class MainThreadResultCallback implements ResultCallback {
    final LocationConfirmListener owner;
    MainThreadResultCallback(LocationConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ArrayList<String> data, String error) {
        new Handler(Looper.getMainLooper()).post(new PostResultRunnable(this, error));
    }
}
