/*
 * Receives a refreshed Firebase messaging token, stores it in the user session, and writes it to
 * the current Parse installation under the GCMSenderId key, saving in the background without
 * waiting for the result.
 */
package com.wl.fcm;

import app.order.UserSession;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.parse.ParseInstallation;
import com.parse.ParseObject;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    private void sendRegistrationToServer(String token) {
        ParseObject installation = ParseInstallation.getCurrentInstallation();
        installation.put("GCMSenderId", token);
        installation.saveInBackground();
        System.out.println("sendRegistrationToServer: " + token);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        UserSession.setDeviceToken(token);
        sendRegistrationToServer(token);
    }
}
