/*
 * Checks the payment channel methods. The Alipay call finishes on a worker thread and hands its
 * result to Dart through the main looper. The unipay methods start WeChat or UnionPay with a
 * channel code and the request JSON. onActivityResult maps pay_result strings to Dart error codes.
 * sendHangZhouBankAliPay opens an alipays URI and sets the SelectPayWay flag.
 */
package com.quaberio.manghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import io.flutter.plugin.common.MethodCall;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Alipay, UnionPay, Chinaums and Hangzhou bank payments, and the cloud quick pay result. */
public class PaymentTest extends DartSide {

    @Test
    public void alipayResultReachesDartOnTheMainThread() throws InterruptedException {
        // This snapshot of live threads lets the threads started by the Alipay call be told apart
        // and joined.
        Set<Thread> threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());

        call("alipaySendPay", map("orderInfo", "app_id=1&biz_content=x"));
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!threadsBefore.contains(thread)) {
                // Waits up to 10 seconds for each new thread. For a thread that has already ended,
                // join returns at once.
                thread.join(10000);
            }
        }
        // Nothing may reach Dart yet: the worker has ended, but its result is still queued on the
        // main looper. This proves the result is handed to the main thread.
        assertTrue("the result waits for the main thread", dart.getInvokedOnDart().isEmpty());
        // Running the queued main-thread tasks delivers the result.
        shadowOf(Looper.getMainLooper()).idle();

        MethodCall call = lastOnDart();
        assertEquals("alipayCallbackMethod", call.method);
        Map<?, ?> result = (Map<?, ?>) call.arguments;
        // Only the shape is checked: code must be exactly four digits and memo must be non-empty.
        // The result map is printed on failure.
        assertTrue(String.valueOf(result), ((String) result.get("code")).matches("\\d{4}"));
        assertTrue(String.valueOf(result), !((String) result.get("memo")).isEmpty());
    }

    @Test
    public void unipayWechatPayGoesToWechatOnChannel01() {
        call("unipayWXPay", map("appPayRequest", "{\"order\":1}"));

        Intent intent = nextStarted();
        assertEquals("com.tencent.mm", intent.getPackage());
        // The channel code tells the routes apart (01 here, 04 for the Alipay mini-program).
        // payData is the appPayRequest string unchanged.
        assertEquals("01", intent.getStringExtra("payChannel"));
        assertEquals("{\"order\":1}", intent.getStringExtra("payData"));
    }

    @Test
    public void unipayAlipayMiniProgramPayGoesOnChannel04() {
        call("unipayAliMPPay", map("appPayRequest", "{\"order\":2}"));

        Intent intent = nextStarted();
        assertEquals("04", intent.getStringExtra("payChannel"));
        assertEquals("{\"order\":2}", intent.getStringExtra("payData"));
    }

    @Test
    public void cloudQuickPayStartsUnionPayAndItsResultReachesDart() {
        // With com.unionpay installed, UnionPay is started for a result. Without it, the store
        // page is opened instead, as the next test shows.
        install("com.unionpay", null);

        call("unipayCloudQuickPay", map("appPayRequest", "{\"tn\":\"T9\"}"));

        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.unionpay", pay.intent.getPackage());
        assertEquals("T9", pay.intent.getStringExtra("tn"));
        // tn is taken from the appPayRequest JSON and passed on together with a fixed mode.
        assertEquals("00", pay.intent.getStringExtra("mode"));
        // Feeding the result back through the shadow runs MainActivity.onActivityResult, which
        // maps success to errCode 0.
        shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        MethodCall call = lastOnDart();
        assertEquals("unipayClondQuickPayCallback", call.method);
        assertEquals(map("type", "unipayClondQuickPayCallback", "errCode", 0), call.arguments);
    }

    @Test
    public void cloudQuickPayWithoutUnionPayOpensItsStorePage() {
        call("unipayCloudQuickPay", map("appPayRequest", "{\"tn\":\"T9\"}"));

        assertEquals("market://details?id=com.unionpay", nextStarted().getDataString());
    }

    @Test
    public void cloudQuickPayWithoutTnStartsNothing() {
        install("com.unionpay", null);

        call("unipayCloudQuickPay", map("appPayRequest", "{}"));

        assertNull(nextStarted());
        // A request without tn must start nothing at all: neither the store page nor UnionPay.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void payResultsMapToErrorCodes() {
        String[] payResults = {"SUCCESS", "fail", "cancel", "other"};
        // These are parallel arrays. SUCCESS gives 0 here and success gives 0 above, so the match
        // ignores case. fail gives -100, cancel gives -1, and any other string gives -2.
        int[] errCodes = {0, -100, -1, -2};
        for (int i = 0; i < payResults.length; i++) {
            // The mapping is driven by the pay_result extra. Request code 1 and RESULT_OK are the
            // same in every case.
            shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("pay_result", payResults[i]));

            assertEquals(map("type", "unipayClondQuickPayCallback", "errCode", errCodes[i]), lastOnDart().arguments);
        }
    }

    @Test
    public void resultsWithoutPayResultAreIgnored() {
        // Three cases, each of which must send nothing to Dart: a null intent, an intent without
        // extras, and one with only other extras.
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null);
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("other", "x"));

        assertTrue(dart.getInvokedOnDart().isEmpty());
    }

    @Test
    public void hangzhouBankAlipayOpensTheReceiptPageAndSetsTheFlag() {
        call("sendHangZhouBankAliPay", map("tokenCode", "t2"));

        // The token is appended to a fixed receipt URL, which becomes the qrcode parameter of the
        // alipays URI.
        assertEquals("alipays://platformapi/startapp?appId=10000007&qrcode=https://pay.hzbank.com.cn/ifsp-payweb/appPayReceive/t2",
                nextStarted().getDataString());
        assertTrue(SelectPayWay.getUseHangzhongbankPay());
    }

    @Test
    public void hangzhouBankAlipaySetsTheFlagEvenWithoutToken() {
        call("sendHangZhouBankAliPay", map());

        assertNull(nextStarted());
        // Unlike sendHangZhouBankWechatPay, this sets the flag even when there is no token and
        // nothing is started.
        assertTrue(SelectPayWay.getUseHangzhongbankPay());
    }
}
