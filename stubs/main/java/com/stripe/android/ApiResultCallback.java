// Stand-in for the Stripe Android SDK's ApiResultCallback (Stripe is a billing service that can't
// be had here).
package com.stripe.android;

public interface ApiResultCallback<ResultType> {
    void onSuccess(ResultType result);

    void onError(Exception e);
}
