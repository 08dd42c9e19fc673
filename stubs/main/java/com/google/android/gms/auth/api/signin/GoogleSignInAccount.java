// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth is not served; a sign-in
// service): the signed-in Google account. The sign-in result Intent carries it in these extras.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

public final class GoogleSignInAccount {
    public static final String EXTRA_ID = "googleSignIn.id";
    public static final String EXTRA_EMAIL = "googleSignIn.email";
    public static final String EXTRA_DISPLAY_NAME = "googleSignIn.displayName";
    public static final String EXTRA_ID_TOKEN = "googleSignIn.idToken";
    public static final String EXTRA_PHOTO_URL = "googleSignIn.photoUrl";

    private final Bundle extras;

    GoogleSignInAccount(Bundle extras) {
        this.extras = extras;
    }

    public String getId() {
        return extras.getString(EXTRA_ID);
    }

    public String getEmail() {
        return extras.getString(EXTRA_EMAIL);
    }

    public String getDisplayName() {
        return extras.getString(EXTRA_DISPLAY_NAME);
    }

    public String getIdToken() {
        return extras.getString(EXTRA_ID_TOKEN);
    }

    public Uri getPhotoUrl() {
        String url = extras.getString(EXTRA_PHOTO_URL);
        return url == null ? null : Uri.parse(url);
    }
}
