// Stand-in for the Parse SDK's Facebook utilities (Facebook login is a sign-in service that can't
// be had here). Logging in starts the Facebook login screen for a result; that result's extras
// (EXTRA_PREFIX + id, access_token, expiration_date, and the profile's email and name) become the
// "facebook" authData, with which the Parse SDK logs in at the Parse server. No result, or one
// without an id, fails the log-in. Linking an account goes the same way, then links the authData
// to the user.
package com.parse.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import bolts.Task;

public final class ParseFacebookUtils {
    public static final String AUTH_TYPE = "facebook";
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 0xface;
    public static final String EXTRA_PREFIX = "facebook.";

    private static LogInCallback pendingLogIn;
    private static ParseUser linkingUser;
    private static boolean initialized;

    private ParseFacebookUtils() {
    }

    public static synchronized void initialize(Context context) {
        if (!initialized) {
            ParseUser.registerAuthenticationCallback(AUTH_TYPE, authData -> true);
            initialized = true;
        }
    }

    public static void logInWithReadPermissionsInBackground(Activity activity, Collection<String> permissions, LogInCallback callback) {
        pendingLogIn = callback;
        Intent login = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(login, REQUEST_CODE);
    }

    public static void linkWithReadPermissionsInBackground(ParseUser user, Activity activity, Collection<String> permissions,
                                                           SaveCallback callback) {
        linkingUser = user;
        logInWithReadPermissionsInBackground(activity, permissions, (linked, e) -> callback.done(e));
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pendingLogIn == null) {
            return false;
        }
        final LogInCallback callback = pendingLogIn;
        final ParseUser user = linkingUser;
        pendingLogIn = null;
        linkingUser = null;
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_PREFIX + "id") == null) {
            callback.done(null, new ParseException(ParseException.OTHER_CAUSE, "Facebook login was cancelled"));
            return true;
        }
        Map<String, String> authData = new HashMap<>();
        for (String key : data.getExtras().keySet()) {
            if (key.startsWith(EXTRA_PREFIX)) {
                authData.put(key.substring(EXTRA_PREFIX.length()), data.getStringExtra(key));
            }
        }
        Task<?> done = user != null ? user.linkWithInBackground(AUTH_TYPE, authData) : ParseUser.logInWithInBackground(AUTH_TYPE, authData);
        done.continueWith(task -> {
            Exception error = task.getError();
            callback.done(user != null ? user : (ParseUser) task.getResult(), error == null || error instanceof ParseException
                    ? (ParseException) error : new ParseException(error));
            return null;
        }, Task.UI_THREAD_EXECUTOR);
        return true;
    }
}
