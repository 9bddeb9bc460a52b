// Stand-in for UnionPay's payment assistant (a billing service, not rebuilt): starts the UnionPay app's payment
// for a result, carrying tn and mode. The result comes back only through the activity's onActivityResult.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public final class UPPayAssistEx {
    private static final int PAY_REQUEST_CODE = 10;

    private UPPayAssistEx() {
    }

    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent().setPackage("com.unionpay");
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, PAY_REQUEST_CODE);
    }
}
