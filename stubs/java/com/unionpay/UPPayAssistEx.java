// Stand-in for the UnionPay payment control (com.unionpay): the billing service can't be reached
// here, so starting a payment only logs the request; nothing is paid and no result comes back.
package com.unionpay;

import android.content.Context;
import android.util.Log;

public class UPPayAssistEx {

    private static final String TAG = "UPPayAssistEx";

    public static void startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        Log.i(TAG, "startPay tn=" + orderInfo + " mode=" + mode + ": not paid (no UnionPay service)");
    }
}
