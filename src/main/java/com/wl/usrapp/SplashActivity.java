/*
 * Startup screen that first notes whether it was launched from an order notification, then loads
 * the business details for the configured merchant, then loads the default location's menu. Each
 * step runs only after the previous one succeeds. A network error offers to retry or close the
 * app, and any other business-detail error exits after its alert. Once the menu is loaded, the app
 * moves to SearchLocationActivity if there is more than one location, otherwise to MainActivity.
 * For a notification launch, PastOrderActivity is then opened with the order id.
 */
package com.wl.usrapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.wl.pastorder.PastOrderActivity;

import app.backend.AppUtils;
import app.backend.BackendService;

import app.order.OrderConfig;

import freshbytes.sliceeat.R;

import java.util.ArrayList;

import app.config.Constants;

import app.callback.ResultCallback;

public class SplashActivity extends Activity {

    private Context context;
    /**
     * Set only in onCreate from the launch extras, and read after the menu has loaded.
     */
    private boolean hasPendingOrder;
    private String pendingOrderId;

    /**
     * The backend callback is posted to the main looper, so the dialogs and the next steps are
     * built on the UI thread whatever thread the callback uses.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_splash);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            bundle.getString("locId");
            String orderId = bundle.getString("orderId");
            boolean isOrderNotification = bundle.getBoolean("isOrderNotification");
            // Only an order notification records the order id. Other extras are ignored.
            if(isOrderNotification) {
                hasPendingOrder = true;
                pendingOrderId = orderId;
            }
        }
        loadConfig();
    }

    void loadConfig() {
        // Loads the business details and then either reports the error or continues to
        // loadSession.
        BackendService.loadBusinessDetails(OrderConfig.getMerchantId(), new ResultCallback() {
            @Override
            public void onResult(ArrayList<String> data, final String errorMessage) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (errorMessage != null) {
                            // A network error is recognized by exact equality with
                            // Constants.NETWORK_ERROR_MESSAGE. Try Again starts a fresh request
                            // through loadConfig, and both other buttons end the process with exit
                            // code 1.
                            if (errorMessage.equals(Constants.NETWORK_ERROR_MESSAGE)) {
                                new androidx.appcompat.app.AlertDialog.Builder(context)
                                        .setTitle("Error!")
                                        .setMessage(errorMessage)
                                        .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                loadConfig();
                                            }
                                        })
                                        .setNegativeButton("Close App", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                System.exit(1);
                                            }
                                        })
                                        .show();
                            } else {
                                AppUtils.createAlertDialogWithListener(context, "Error!", errorMessage, "Ok",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                System.exit(1);
                                            }
                                        }).show();
                            }
                            return;
                        }
                        loadSession();
                    }
                });
            }
        });
    }

    /**
     * Passes the notification flag and order id on to PastOrderActivity, then finishes the splash
     * screen.
     */
    void openPastOrder(String orderId) {
        Intent intent = new Intent(this, PastOrderActivity.class);
        intent.putExtra("isOrderNotification", true);
        intent.putExtra("orderId", orderId);
        startActivity(intent);
        finish();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP is set on the next screen, and the splash screen finishes so that
     * Back does not return to it.
     */
    void openNextScreen() {
        Intent nextScreenIntent;
        if (OrderConfig.getLocationCount() > 1) {
            nextScreenIntent = new Intent(context, SearchLocationActivity.class);
        } else {
            nextScreenIntent = new Intent(context, MainActivity.class);
        }
        nextScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(nextScreenIntent);
        finish();
    }

    void loadSession() {
        // Relies on the default location being available once the business details have loaded. A
        // menu error shows an alert and leaves the app on the splash screen.
        OrderConfig.getDefaultLocation().loadMenu(new ResultCallback() {
            @Override
            public void onResult(ArrayList<String> data, String error) {
                if (error != null) {
                    AppUtils.createAlertDialog(context, "Error", error, "Ok").show();
                    return;
                }
                openNextScreen();
                // PastOrderActivity is started right after the next screen, so it opens above it.
                if (hasPendingOrder) {
                    openPastOrder(pendingOrderId);
                }
            }
        });
    }
}
