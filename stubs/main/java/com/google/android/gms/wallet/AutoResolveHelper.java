// Stand-in for Google Pay's AutoResolveHelper (play-services-wallet is not served; a billing
// service): a successful payment task starts the payment sheet for a result; the sheet's answer
// (RESULT_OK with PaymentData, RESULT_CANCELED, or RESULT_ERROR with a status) comes back to the
// activity under the request code.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    public static final String ACTION_PAYMENT_SHEET = "com.google.android.gms.wallet.PAYMENT_SHEET";
    public static final String EXTRA_STATUS_CODE = "com.google.android.gms.wallet.StatusCode";
    public static final String EXTRA_STATUS_MESSAGE = "com.google.android.gms.wallet.StatusMessage";

    private AutoResolveHelper() {
    }

    public static void resolveTask(Task<PaymentData> task, final Activity activity, final int requestCode) {
        // Only a successful task does anything here, while the library also reports a failed task
        // to the activity as RESULT_ERROR under the request code.
        task.addOnSuccessListener(activity, paymentData -> activity.startActivityForResult(
                new Intent(ACTION_PAYMENT_SHEET).putExtra(PaymentData.EXTRA_PAYMENT_DATA, paymentData.toJson()), requestCode));
    }

    public static Status getStatusFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        return new Status(data.getIntExtra(EXTRA_STATUS_CODE, 0), data.getStringExtra(EXTRA_STATUS_MESSAGE));
    }
}
