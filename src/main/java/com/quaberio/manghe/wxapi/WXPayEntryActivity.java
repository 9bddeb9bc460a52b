/*
 * Receives WeChat Pay results from the SDK and forwards them as a "wechatPay" event on the default
 * EventBus, then closes itself. onCreate passes the launching intent to handleIntent, which calls
 * onResp, and only responses of type COMMAND_PAY_BY_WX are posted.
 */
package com.quaberio.manghe.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    private String wechatAppId = "YOUR_WECHAT_APP_ID";
    private static final String TAG = "debug";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, wechatAppId, false);
        boolean result = api.handleIntent(getIntent(), this);
        Log.i("savedInstanceState", " sacvsa"+ result);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("微信支付回调", "安卓接收到回调了...");
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            Map<String, Object> map = new HashMap<>();
            map.put("type", "wechatPay");
            // This is the SDK's raw result code, for example BaseResp.ErrCode.ERR_OK (0) on
            // success.
            map.put("errCode",resp.errCode);
            EventBus.getDefault().post(map);
        }

        // finish runs for every response type, so non-pay responses also close the activity
        // without posting anything.
        finish();
    }
}
