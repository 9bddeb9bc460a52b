/*
 * Checks the requests MainActivity sends through the WeChat SDK. App registration goes out as a
 * broadcast; auth, pay, image and text share go out as started intents;
 * sendHangZhouBankWechatPay's mini-program launch goes out as a content-provider query.
 * installWechat fakes enough of an installed WeChat for the pay and mini-program paths: a package
 * whose meta-data names a pay entry class, plus MiniProgramProvider registered under the SDK's
 * provider authority. The provider records the query it receives.
 */
package com.quaberio.manghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

/** Requests that MainActivity sends to WeChat through the real WeChat SDK. */
public class WechatRequestTest extends DartSide {
    /**
     * JUnit makes a new test instance per test, so arguments start null in each test.
     */
    private final MiniProgramProvider miniPrograms = new MiniProgramProvider();

    /** Installs WeChat with its pay entry and its mini-program provider. */
    private void installWechat() {
        Bundle metaData = new Bundle();
        // The SDK reads this meta-data to choose the component a pay request starts.
        // sendPayBuildsThePayRequest checks that the intent goes to com.tencent.mm.PayEntry.
        metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        install("com.tencent.mm", metaData);
        // Registering under this authority routes the SDK's mini-program query to miniPrograms.
        ShadowContentResolver.registerProviderInternal("com.tencent.mm.sdk.comm.provider", miniPrograms);
    }

    @Test
    public void registerAppTellsWechatTheAppId() {
        call("wechatRegisterMethod", null);

        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent register = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER", register.getAction());
        // The app id travels inside the registration content string.
        assertEquals("weixin://registerapp?appid=YOUR_WECHAT_APP_ID", register.getStringExtra("_mmessage_content"));
    }

    @Test
    public void sendAuthAsksForUserInfoWithTheState() {
        call("wechatSendAuth", map("state", "s1"));

        Intent intent = nextStarted();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", intent.getStringExtra("_wxapi_sendauth_req_scope"));
        assertEquals("s1", intent.getStringExtra("_wxapi_sendauth_req_state"));
    }

    @Test
    public void sendPayBuildsThePayRequest() {
        installWechat();
        // Seconds, truncated like the timestamp, so the check below brackets the call: before ≤
        // timestamp ≤ now.
        long before = System.currentTimeMillis() / 1000;

        call("wechatSendPay", map("prepayId", "p1", "nonceStr", "n1", "sign", "s1", "partnerId", "m1"));

        Intent intent = nextStarted();
        assertEquals("com.tencent.mm.PayEntry", intent.getComponent().getClassName());
        assertEquals("p1", intent.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals("n1", intent.getStringExtra("_wxapi_payreq_noncestr"));
        assertEquals("s1", intent.getStringExtra("_wxapi_payreq_sign"));
        assertEquals("m1", intent.getStringExtra("_wxapi_payreq_partnerid"));
        // The package value is fixed. The other fields are copied from the call's arguments.
        assertEquals("Sign=WXPay", intent.getStringExtra("_wxapi_payreq_packagevalue"));
        long timeStamp = Long.parseLong(intent.getStringExtra("_wxapi_payreq_timestamp"));
        assertTrue(timeStamp >= before && timeStamp <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void imageShareSendsTheScaledImageToASession() throws Exception {
        // A 40-pixel square goes in with width 10 and height 20. The sent bytes must decode to 10
        // by 20, so the image is scaled to exactly those sizes rather than kept square.
        call("wechatImageShare", map("imagePath", png(40).getPath(), "width", 10, "height", 20));

        Intent intent = nextStarted();
        // Scene 0 is the chat session. The default of -1 makes a missing extra fail.
        assertEquals(0, intent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        byte[] sent = intent.getByteArrayExtra("_wximageobject_imageData");
        Bitmap bitmap = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(10, bitmap.getWidth());
        assertEquals(20, bitmap.getHeight());
    }

    @Test
    public void imageShareOfAMissingFileSendsNothing() {
        call("wechatImageShare", map("imagePath", "/no/such/file.png", "width", 10, "height", 20));

        assertNull(nextStarted());
    }

    @Test
    public void textShareSendsTheTextToASession() {
        call("wechatTextShare", map("text", "hello"));

        Intent intent = nextStarted();
        assertEquals("hello", intent.getStringExtra("_wxtextobject_text"));
        assertEquals(0, intent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void hangzhouBankWechatPayLaunchesTheMiniProgramAndSetsTheFlag() {
        installWechat();

        call("sendHangZhouBankWechatPay", map("tokenCode", "t1"));

        // The provider joins the query URI and selection arguments into one string. These checks
        // look for the mini-program id and for the payment path carrying the token, and the string
        // is printed on failure.
        assertTrue(miniPrograms.arguments, miniPrograms.arguments.contains("YOUR_MINI_PROGRAM_ID"));
        assertTrue(miniPrograms.arguments, miniPrograms.arguments.contains("/pages/payment/payment?tokenCode=t1"));
        assertTrue(SelectPayWay.getUseHangzhongbankPay());
    }

    @Test
    public void hangzhouBankWechatPayWithoutTokenLaunchesNothing() {
        installWechat();

        // An empty tokenCode must neither query the provider nor set the flag. Compare
        // sendHangZhouBankAliPay, which sets the flag regardless.
        call("sendHangZhouBankWechatPay", map("tokenCode", ""));

        assertNull(miniPrograms.arguments);
        assertFalse(SelectPayWay.getUseHangzhongbankPay());
    }

    /** WeChat's side of the mini-program launch: keeps the arguments it is queried with. */
    public static class MiniProgramProvider extends ContentProvider {
        String arguments;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the latest query is kept, as the URI followed by the selection arguments.
            // Returning null gives the SDK no cursor.
            arguments = uri + " " + Arrays.toString(selectionArgs);
            return null;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded. The remaining methods do nothing and
            // return empty values.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
