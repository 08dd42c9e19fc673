// Stand-in for Google Pay's PaymentsClient (play-services-wallet is not served; a billing
// service). It answers "not ready to pay", so the app offers no Google Pay, unless a test's own
// call to setReadyToPay says otherwise; a payment sheet then is started for a result that carries
// the PaymentData.
package com.google.android.gms.wallet;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    private static boolean readyToPay;

    final Activity activity;
    final int environment;

    PaymentsClient(Activity activity, int environment) {
        this.activity = activity;
        this.environment = environment;
    }

    /** For tests only: whether this device can pay with Google Pay. */
    public static void setReadyToPay(boolean ready) {
        readyToPay = ready;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        // The request is ignored, and the answer is only the static flag, which is false until a
        // test sets it; the library asks the device and the user's account.
        return Tasks.forResult(readyToPay);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        if (!readyToPay) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED, "Google Pay is not available")));
        }
        return Tasks.forResult(new PaymentData(request.toJson()));
    }
}
