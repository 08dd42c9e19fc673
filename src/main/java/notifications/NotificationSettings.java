/*
 * Keeps a push-notification preference in private shared preferences, on by default, and mirrors
 * each change in the push channel subscription.
 */
package notifications;

import android.content.Context;

import com.parse.ParsePush;

/**
 * Whether the user gets push notifications: a stored flag, on until turned off, kept in step
 * with the app's push channel.
 */
public class NotificationSettings {
    private static final String PREFS = "notifications";
    private static final String KEY_ENABLED = "enabled";
    public static final String CHANNEL = "freshbytes.sliceeat";

    public static boolean isEnabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, true);
    }

    /** Turns notifications off when on, or on when off, subscribing to the channel or leaving it. */
    public static void toggle(Context context) {
        boolean enabled = !isEnabled(context);
        // The flag is saved with apply before the subscription change starts; neither waits for
        // the other, and a failed subscription leaves the saved flag unchanged.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).apply();
        if (enabled) {
            ParsePush.subscribeInBackground(CHANNEL);
        } else {
            ParsePush.unsubscribeInBackground(CHANNEL);
        }
    }
}
