// Stand-in for Google Play services' GoogleApiClient (play-services-base is not served; the client
// connects only through the Google Play services app on a device): connecting fails with
// SERVICE_MISSING, reported to the connection-failed listener as a device without it would.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final OnConnectionFailedListener failedListener;

    private GoogleApiClient(OnConnectionFailedListener failedListener) {
        this.failedListener = failedListener;
    }

    public void connect() {
        if (failedListener != null) {
            failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        }
    }

    public void disconnect() {
    }

    public static final class Builder {
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
        }

        /**
         * This only stores the listener. Unlike Play services, the client is not connected with
         * the activity's start, so only connect() reports the failure.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(failedListener);
        }
    }
}
