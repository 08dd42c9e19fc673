/*
 * Smoke-tests every activity in the manifest. After a fresh server, a chosen location and a
 * signed-in user, each activity is built through create, start and resume with the extras its
 * callers supply. Each one must either show its window or already be finishing.
 */
package com.wl.usrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.TestServer;
import app.order.UserSession;
import stubserver.StubServer;

/** Every activity of the manifest can be created, started and resumed with the extras its callers give. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    @Test
    public void everyActivityOfTheManifestComesUp() throws Exception {
        TestServer.startFresh();
        TestServer.chooseLocation(0);
        // The user returned by sign-up is also stored as the session's current user, which screens
        // read on creation.
        UserSession.currentUser = TestServer.signUp("Ann Lee", "5125550100");

        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The count is fixed, so adding or removing a manifest activity means updating it.
        assertEquals(21, activities.length);
        for (ActivityInfo info : activities) {
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), info.name);
            // Only these screens get extras, and they are matched by class-name suffix.
            if (info.name.endsWith("ItemDetailActivity")) {
                intent.putExtra("item_id", "item-margherita");
            } else if (info.name.endsWith("ImageActivity")) {
                intent.putStringArrayListExtra("imageUrlArrayList", new ArrayList<>(Arrays.asList(StubServer.baseUrl() + "/images/item.png")));
            } else if (info.name.endsWith("AddAddressActivity")) {
                intent.putExtra("selectedIndex", -1);
            }
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Finishing counts as a pass because a screen may close itself during setup. The class
            // name is used as the failure message.
            assertTrue(info.name, activity.getWindow().getDecorView().isShown() || activity.isFinishing());
        }
    }
}
