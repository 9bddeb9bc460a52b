/*
 * Receives callbacks from the WeChat SDK, turns them into plain maps, posts them on the default
 * EventBus and then closes itself. onCreate builds an IWXAPI and passes the launching intent to
 * handleIntent, which calls back onResp on this handler. onResp tags a login result as
 * "wechatAuth" with its errCode and code, and a mini-program launch result as
 * "unipayWXPayCallback" with an errCode read from the extMsg JSON. Subscribers tell the events
 * apart by the "type" key.
 */
package com.quaberio.manghe.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quaberio.manghe.SelectPayWay;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private Button button;
    private static final String TAG = "debug";
    private IWXAPI api;
    private static final String wechatAppId = "YOUR_WECHAT_APP_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api is created before handleIntent so the SDK can dispatch the launching intent to
        // onReq or onResp on this instance.
        api = WXAPIFactory.createWXAPI(this, wechatAppId, false);
        // The boolean from handleIntent is only logged and does not change the flow.
        boolean result = api.handleIntent(getIntent(), this);
        Log.e("微信EnterActivity", " sacvsa"+ result);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            String code = ((SendAuth.Resp) resp).code;
            // A null code is replaced with an empty string, so the posted map never holds null
            // under "code".
            if(code == null || code.length() == 0)
                code = "";
            Map<String, Object> map = new HashMap<>();
            map.put("type", "wechatAuth");
            map.put("errCode", ((SendAuth.Resp) resp).errCode);
            map.put("code",code);
            EventBus.getDefault().post(map);
        }
        // This check runs independently of the auth check above, so a response matching neither is
        // dropped. Mini-program results are forwarded only when
        // SelectPayWay.getUseHangzhongbankPay() returns false.
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM && !SelectPayWay.getUseHangzhongbankPay()) {
            // The cast is sound because the type check above has already matched
            // COMMAND_LAUNCH_WX_MINIPROGRAM.
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
            String extraData = launchMiniProgramResp.extMsg;
            Log.d(TAG, "onResp   ---   " + extraData);
            Log.d(TAG, "onResp   ---   errStr：" +resp.errStr+
                    " --- errCode： "+resp.errCode+ " --- transaction： "+resp.transaction+
                    " --- openId："+resp.openId+
                    " --- extMsg："+launchMiniProgramResp.extMsg
            );
            JSONObject json = null;
            try {
                json = JSONObject.parseObject(extraData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // fastjson's getIntValue returns 0 for a missing key, so an absent errCode reads as 0.
            // An extMsg that is missing or not JSON reads as ERR_COMM.
            int errCode = json == null ? BaseResp.ErrCode.ERR_COMM : json.getIntValue("errCode");
            System.out.print("-->> 72"+errCode);
            Map<String, Object> data = new HashMap<>();
            data.put("type", "unipayWXPayCallback");
            data.put("errCode", errCode);
            EventBus.getDefault().post(data);

        }
        // finish runs for every response, ignored types included, so the activity does not stay
        // open after dispatch.
        finish();
    }
}
