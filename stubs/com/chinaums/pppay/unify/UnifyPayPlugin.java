// Stand-in for Chinaums unified pay (a billing service, not rebuilt): hands the payment to the wallet that
// payChannel names (01 WeChat, 02 Alipay, 04 Alipay mini program) by starting an intent that carries payData.
// It answers unpaid: nothing reports a payment by itself.
package com.chinaums.pppay.unify;

import android.content.Context;
import android.content.Intent;

public class UnifyPayPlugin {
    private final Context context;

    private UnifyPayPlugin(Context context) {
        this.context = context;
    }

    public static UnifyPayPlugin getInstance(Context context) {
        return new UnifyPayPlugin(context);
    }

    public void sendPayRequest(UnifyPayRequest request) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("01".equals(request.payChannel) ? "com.tencent.mm" : "com.eg.android.AlipayGphone");
        intent.putExtra("payChannel", request.payChannel);
        intent.putExtra("payData", request.payData);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
