/*
 * Robolectric tests of how a push token is handled and of the Messages screen, run against the
 * stub Parse server that TestServer starts before each test. The token test hands a token to the
 * messaging service, then follows it into UserSession, onto the server's installation record and
 * into an order payload built by the CartManager singleton. The screen test checks the custom
 * action bar that NotificationMessages installs.
 */
package com.wl.usrapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.wl.fcm.MyFirebaseInstanceIDService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.TestServer;
import app.order.CartManager;
import app.order.Fulfillment;
import app.order.UserSession;
import freshbytes.sliceeat.R;

/** A new push token reaches the installation and the orders; the Messages screen. */
@RunWith(RobolectricTestRunner.class)
public class PushAndMessagesTest {
    @Before
    public void server() throws Exception {
        // Each test needs its own stub server, because the token test reads the installation back
        // from it.
        TestServer.startFresh();
    }

    /** The GCMSenderId of this device's installation as the stub Parse server keeps it. */
    private static String tokenAtTheServer() {
        // Until the installation has been saved it has no objectId, so there is nothing to fetch
        // and null is returned.
        String id = ParseInstallation.getCurrentInstallation().getObjectId();
        try {
            // Fetching by objectId reads the server's copy rather than the local installation, so
            // this shows what was actually stored.
            return id == null ? null : ParseObject.createWithoutData("_Installation", id).fetch().getString("GCMSenderId");
        } catch (com.parse.ParseException e) {
            // A failed fetch reads as no token yet, so a caller waiting on the value gets null
            // instead of an exception.
            return null;
        }
    }

    @Test
    public void aNewTokenIsSavedOnTheInstallationAndSentWithOrders() throws Exception {
        // The session copy of the token is asserted right away, but the server copy is awaited,
        // because saving the installation can finish later.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onNewToken("fcm-token-7");
        assertEquals("fcm-token-7", UserSession.getDeviceToken());
        TestServer.await(() -> "fcm-token-7".equals(tokenAtTheServer()));

        // The payload needs a chosen location, a signed-in user and a cart item, and the order
        // type is set directly on the static CartManager field.
        TestServer.chooseLocation(0);
        TestServer.signUp("Ann Lee", "5125550100");
        TestServer.addToCart("item-caesar", 1);
        CartManager.orderType = Fulfillment.FulfillmentType.PickUp;
        // The payload's deviceToken field must hold the same token the service received.
        assertEquals("fcm-token-7", CartManager.getInstance().buildOrderPayload().getString("deviceToken"));
    }

    @Test
    public void theMessagesScreenShowsItsTitleAndBackArrow() throws Exception {
        TestServer.chooseLocation(0);
        // setup() drives the activity through create, start and resume, so the action bar is
        // already in place.
        AppCompatActivity messages = Robolectric.buildActivity(NotificationMessages.class).setup().get();
        // The title and the left icon both live in the action bar's custom view, not in its
        // standard title.
        View bar = messages.getSupportActionBar().getCustomView();
        assertEquals("Messages", ((TextView) bar.findViewById(R.id.action_bar_title)).getText().toString());
        ImageButton menu = bar.findViewById(R.id.menu_icon);
        // getCreatedFromResId shows which drawable resource the icon came from, so this checks for
        // the back arrow and not just for some icon.
        assertEquals(R.drawable.ic_arrow_back_black_24dp, shadowOf(menu.getDrawable()).getCreatedFromResId());
    }
}
