/*
 * Checks how WeChat responses come back. respond serialises a response into a bundle and has
 * MMessageActV2 start the given entry activity the way WeChat would. It then builds that activity
 * from the started intent. Entry activities post a typed map on the default EventBus, and the
 * MainActivity built by DartSide turns it into the matching Dart call. Later tests post such maps
 * directly to check the type-to-method table, the stop on destroy, and unknown types.
 */
package com.quaberio.manghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quaberio.manghe.wxapi.WXEntryActivity;
import com.quaberio.manghe.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** WeChat's responses, relayed by the entry activities over EventBus to MainActivity and on to Dart. */
public class WechatResponseTest extends DartSide {

    /** Opens the entry activity the way WeChat does, with the response in the intent. */
    private Activity respond(Class<? extends Activity> entryActivity, BaseResp resp) {
        Bundle bundle = new Bundle();
        // toBundle writes the response fields under the SDK's keys, so the entry activity's
        // handler can rebuild the response.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = entryActivity.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send starts an activity instead of delivering the response directly, so the intent is
        // taken back with nextStarted.
        MMessageActV2.send(activity, args);
        // The SDK's handler accepts an intent only when it carries this token, so the token is
        // added to the started intent.
        Intent intent = nextStarted().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // setup runs onCreate, where the entry activity handles the intent and posts its event.
        return Robolectric.buildActivity(entryActivity, intent).setup().get();
    }

    private Activity respondFromMiniProgram(String extMsg) {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = extMsg;
        return respond(WXEntryActivity.class, resp);
    }

    @Test
    public void authResponseReachesDart() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "c1";

        respond(WXEntryActivity.class, resp);

        MethodCall call = lastOnDart();
        assertEquals("wechatAuthCallbackMethod", call.method);
        // ERR_OK is 0. The auth code c1 is passed through under code.
        assertEquals(map("type", "wechatAuth", "errCode", 0, "code", "c1"), call.arguments);
    }

    @Test
    public void miniProgramResponseReachesDartAsUnipayResult() {
        respondFromMiniProgram("{\"errCode\":-1}");

        MethodCall call = lastOnDart();
        assertEquals("unipayWXPayCallback", call.method);
        // extMsg is parsed as JSON, and its errCode is sent under the unipayWXPayCallback type.
        assertEquals(map("type", "unipayWXPayCallback", "errCode", -1), call.arguments);
    }

    @Test
    public void miniProgramResponseWithoutErrCodeGivesZero() {
        respondFromMiniProgram("{}");

        // A JSON object without errCode gives 0.
        assertEquals(map("type", "unipayWXPayCallback", "errCode", 0), lastOnDart().arguments);
    }

    @Test
    public void miniProgramResponseWithoutJsonExtMsgGivesErrCommAndCloses() {
        for (String extMsg : new String[] {null, "not json"}) {
            // Both a null and an unparsable extMsg give -1, and the entry activity still finishes.
            Activity entry = respondFromMiniProgram(extMsg);

            assertEquals(map("type", "unipayWXPayCallback", "errCode", -1), lastOnDart().arguments);
            assertTrue(entry.isFinishing());
        }
    }

    @Test
    public void miniProgramResponseIsNotRelayedForHangzhouBank() {
        // The flag set by the sendHangZhouBank methods stops WXEntryActivity from relaying, so
        // Dart gets nothing.
        SelectPayWay.setUseHangzhongbankPay(true);

        respondFromMiniProgram("{\"errCode\":0}");

        assertTrue(dart.getInvokedOnDart().isEmpty());
    }

    @Test
    public void payResponseReachesDart() {
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;

        respond(WXPayEntryActivity.class, resp);

        MethodCall call = lastOnDart();
        assertEquals("wechatPayCallbackMethod", call.method);
        // ERR_USER_CANCEL is -2, reported under the wechatPay type.
        assertEquals(map("type", "wechatPay", "errCode", -2), call.arguments);
    }

    @Test
    public void everyKnownEventTypeReachesItsDartMethod() {
        // wechatAuth, wechatPay and changeSMS map to differently named methods. Every other type
        // here is used as its own method name.
        String[][] typeAndMethod = {
                {"wechatAuth", "wechatAuthCallbackMethod"},
                {"wechatPay", "wechatPayCallbackMethod"},
                {"changeSMS", "changeSMSLoginCallbackMethod"},
                {"unipayWXPayCallback", "unipayWXPayCallback"},
                {"unipayAliMPPayCallback", "unipayAliMPPayCallback"},
                {"unipayClondQuickPayCallback", "unipayClondQuickPayCallback"},
                {"callBackAndroidImei", "callBackAndroidImei"},
                {"hangzhouBankAliMPPayCallback", "hangzhouBankAliMPPayCallback"},
        };
        for (String[] pair : typeAndMethod) {
            // The check right after post requires the subscriber to run on the posting thread.
            EventBus.getDefault().post(map("type", pair[0]));

            assertEquals(pair[1], lastOnDart().method);
        }
    }

    @Test
    public void destroyedMainActivityGetsNoMoreEvents() {
        ActivityController<MainActivity> destroyed = Robolectric.buildActivity(MainActivity.class).setup();
        BinaryMessenger destroyedDart = destroyed.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // Destroying this second MainActivity must unregister it from EventBus. The fixture's
        // activity stays registered, but only this activity's messenger is checked.
        destroyed.destroy();

        EventBus.getDefault().post(map("type", "wechatPay"));

        assertTrue(destroyedDart.getInvokedOnDart().isEmpty());
    }

    @Test
    public void unknownEventTypeIsIgnored() {
        // A type outside the table must reach no Dart method.
        EventBus.getDefault().post(map("type", "somethingElse"));

        assertTrue(dart.getInvokedOnDart().isEmpty());
    }
}
