// Stand-in for Google Sign-In's GoogleSignInApi (play-services-auth is not served; a sign-in
// service): the sign-in screen is started with getSignInIntent; its result Intent carries the
// account in GoogleSignInAccount's extras. No result, or one without an account, is a failed
// sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {
    String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    GoogleSignInApi INSTANCE = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || data.getExtras() == null || data.getStringExtra(GoogleSignInAccount.EXTRA_ID) == null) {
                return new GoogleSignInResult(null, new Status(CommonStatusCodes.CANCELED, "Sign-in was cancelled"));
            }
            return new GoogleSignInResult(new GoogleSignInAccount(data.getExtras()), Status.RESULT_SUCCESS);
        }
    };
}
