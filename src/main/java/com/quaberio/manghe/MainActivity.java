/*
 * Connects a Flutter UI to native payment, login, sharing and analytics SDKs over one
 * MethodChannel named by channelNameBetweenFlutterAndNative. onCreate builds the WeChat API
 * object, registers with EventBus and installs a handler that sends each incoming call.method to a
 * helper. Apart from the store-channel query, results are not returned through the call's result;
 * they go back later as separate invokeMethod calls. Those replies pass through onMessageEvent,
 * which picks a Flutter callback name from the map's "type" key, whether the map comes from
 * EventBus, from onActivityResult or from the IMEI branch. The fields api, channel and login are
 * set in onCreate or by an earlier channel call and are used by later calls.
 */
package com.quaberio.manghe;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.unionpay.UPPayAssistEx;

import io.flutter.Log;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends FlutterActivity so that getFlutterEngine() supplies the engine whose binary messenger
 * carries the channel and on which the generated plugins are registered.
 */
public class MainActivity extends FlutterActivity {

    /**
     * The Dart side must create its MethodChannel with exactly this string, or its calls never
     * reach the handler set in onCreate.
     */
    private static final String channelNameBetweenFlutterAndNative = "flutter&native";
    /**
     * Names Flutter sends on the channel. Each one is compared with call.method in the onCreate
     * handler; a name that matches none is ignored and gets no reply at all.
     */
    private static final String wechatRegisterMethodName = "wechatRegisterMethod";
    private static final String wechatSendAuthRequestMethodName = "wechatSendAuth";
    private static final String wechatSendPayRequestMethodName = "wechatSendPay";
    private static final String alipaySendPayRequestMethodName = "alipaySendPay";
    private static final String wechatImageShareRequestMethodName = "wechatImageShare";
    private static final String saveImageToGalleryRequestMethodName = "saveImageToGallery";
    private static final String askStoreChannelRequestMethodName = "askStoreChannel";
    private static final String askLaunchMarketRequestMethodName = "askLaunchMarket";
    private static final String wechatTextShareRequestMethodName = "wechatTextShare";
    private static final String yidunLoginInitRequestMethodName = "yidunLoginInit";
    private static final String askStartQuickLoginActionRequestMethodName = "startQuickLogin";
    private static final String askStartUmengInitActionRequestMethodName = "startUmengInit";
    private static final String sendHangZhouBankWechatMiniProgramsPay = "sendHangZhouBankWechatPay";
    private static final String sendHangZhouBankAlipayMiniProgramsPay = "sendHangZhouBankAliPay";
    private static final String askGetImeiStringRequestMethodName = "getAndroidImei";


    private static final String unipayWXPayRequestMethodName = "unipayWXPay";
    private static final String unipayAliMPPayRequestMethodName = "unipayAliMPPay";
    private static final String unipayCloudQuickPayRequestMethodName = "unipayCloudQuickPay";


    /**
     * Names this activity invokes on Flutter to report results. The unipay, IMEI and hangzhouBank
     * values are also the literal "type" strings onMessageEvent matches, so changing one of them
     * means changing the matching literal there and in every sender.
     */
    private static final String wechatAuthCallbackFlutterMethod = "wechatAuthCallbackMethod";
    private static final String wechatPayCallbackFlutterMethod = "wechatPayCallbackMethod";
    private static final String alipayCallbackFlutterMethod = "alipayCallbackMethod";
    private static final String quickLoginResultCallbackFlutterMethod = "quickLoginResultCallbackMethod";
    private static final String changeSMSLoginCallbackFlutterMethod = "changeSMSLoginCallbackMethod";
    private static final String unipayWXPayCallbackFlutterMethod = "unipayWXPayCallback";
    private static final String unipayAliMPPayCallbackFlutterMethod = "unipayAliMPPayCallback";
    private static final String unipayCloudQuickPayCallbackFlutterMethod = "unipayClondQuickPayCallback";
    private static final String hangzhouBankAliMPPayCallbackFlutterMethod = "hangzhouBankAliMPPayCallback";
    private static final String askGetImeiStringCallbackFlutterMethod = "callBackAndroidImei";


    /**
     * Identifiers handed to the SDKs: wechatAppId goes to createWXAPI, registerApp and every
     * PayReq; hangzhouMiniProgramId is the mini program userName; the last two feed Umeng setup
     * and QuickLogin.getInstance.
     */
    private static final String wechatAppId = "YOUR_WECHAT_APP_ID";
    private static final String hangzhouMiniProgramId = "YOUR_MINI_PROGRAM_ID";
    private static final String umengRegisterAppKey = "YOUR_UMENG_APP_KEY";
    private static final String yidunBusinessId = "YOUR_YIDUN_BUSINESS_ID";

    /**
     * Created once in onCreate and used by every WeChat request; sendWechatRegister registers the
     * app id on this same instance.
     */
    private IWXAPI api;
    /**
     * Assigned only when the Flutter engine is non-null. Every callbackFlutter* method
     * dereferences it, so all result reporting depends on this assignment.
     */
    private MethodChannel channel;

    /**
     * Stays null until Flutter sends yidunLoginInit. startQuickLogin dereferences it, so Flutter
     * must call that init before startQuickLogin.
     */
    private QuickLogin login;

    /**
     * The order matters: api must exist before any channel call uses it, and plugins are
     * registered on the engine before the channel handler is installed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("MainActivity", "MainActivity onCreate 方法");
        // 创建微信API实例
        api = WXAPIFactory.createWXAPI(this, wechatAppId, false);

        GeneratedPluginRegistrant.registerWith(getFlutterEngine());


        //注册EventBus
        EventBus.getDefault().register(this);

        //预初始化友盟SDK
        UMConfigure.preInit(this, umengRegisterAppKey, "");
        // preInit above only stages the key; the full UMConfigure.init with the store channel runs
        // later, in startUmengInit, when Flutter asks for it.
        UMConfigure.setLogEnabled(true);

        if(getFlutterEngine()!=null){
            channel = new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), channelNameBetweenFlutterAndNative);
            // Runs for each call from Flutter. Branches that start an SDK flow return right away,
            // and their outcome reaches Flutter later through onMessageEvent or a callbackFlutter*
            // method.
            channel.setMethodCallHandler((call, result) -> {
                if (wechatRegisterMethodName.equals(call.method)) {
                    Log.e("channel", "收到Flutter的微信注册通讯");
                    sendWechatRegister();
                } else if (wechatSendAuthRequestMethodName.equals(call.method)) {
                    Log.e("channel", "收到Flutter的微信授权通讯");
                    sendWechatAuth(call);
                } else if (wechatSendPayRequestMethodName.equals(call.method)) {
                    Log.e("channel", "收到Flutter的微信支付通讯");
                    sendWechatPay(call);
                } else if (alipaySendPayRequestMethodName.equals(call.method)) {
                    Log.e("channel", "收到Flutter的支付宝支付通讯");
                    sendAlipay(call);
                } else if (wechatImageShareRequestMethodName.equals(call.method)) {
                    Log.e("channel", "收到Flutter的图片分享通讯");
                    sendWechatImageShare(call);
                } else if (unipayWXPayRequestMethodName.equals(call.method)) { //银联微信支付处理
                    Log.e("channel", "收到Flutter的银联支付微信支付");
                    // appPayRequest is passed to the UnifyPay plugin unchanged; if the argument is
                    // missing, payData is null.
                    String appPayRequest = call.argument("appPayRequest");
                    unipayWX(appPayRequest);
                } else if (unipayAliMPPayRequestMethodName.equals(call.method)) { //银联支付宝小程序支付处理
                    Log.e("channel", "收到Flutter的银联支付支付宝小程序支付");
                    String appPayRequest = call.argument("appPayRequest");
                    unipayAliPayMiniPro(appPayRequest);
                } else if (unipayCloudQuickPayRequestMethodName.equals(call.method)) { //银联云闪付支付处理
                    Log.e("channel", "收到Flutter的银联支付云闪付支付");
                    // For cloud quick pay, appPayRequest must be a JSON string;
                    // unipayCloudQuickPay parses it for the "tn" field.
                    String appPayRequest = call.argument("appPayRequest");
                    unipayCloudQuickPay(appPayRequest);
                } else if (saveImageToGalleryRequestMethodName.equals(call.method)) {
                    Log.e("channel", "收到Flutter的保存图片通讯");
                    toSaveImageToGallery(call);
                } else if (askStoreChannelRequestMethodName.equals(call.method)) {
                    Log.e("channel", "收到Flutter的获取渠道号的通讯");
                    // Replies with the UMENG_CHANNEL meta-data on this activity's manifest entry,
                    // or "common" when that value is absent or the component lookup throws. This
                    // is the only branch that answers through result.
                    PackageManager packageManager = MainActivity.this.getPackageManager();
                    try {
                        ActivityInfo activityInfo = packageManager.getActivityInfo(MainActivity.this.getComponentName(), PackageManager.GET_META_DATA);
                        if (activityInfo != null) {
                            String channelStr = activityInfo.metaData.getString("UMENG_CHANNEL");
                            Log.e("channel", "渠道号---->" + channelStr);
                            result.success(channelStr == null ? "common" : channelStr);
                        } else {
                            result.success("common");
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        result.success("common");
                    }
                } else if (askLaunchMarketRequestMethodName.equals(call.method)) {
                    Log.e("channel", "收到Flutter的获取跳转到应用市场的通讯");
                    // The arguments arrive as a map whose appPkg is the app to show and whose
                    // marketPkg is the store app to open it in.
                    Map valueMap = (Map) call.arguments;
                    String appPkg = (String) valueMap.get("appPkg");
                    String marketPkg = (String) valueMap.get("marketPkg");
                    launchApplicationMarket(MainActivity.this, appPkg, marketPkg);
                } else if (wechatTextShareRequestMethodName.equals(call.method)) {
                    Log.e("channel", "收到Flutter的分享文本的通讯");
                    sendWechatTextShare(call);
                } else if (yidunLoginInitRequestMethodName.equals(call.method)) {
                    Log.e("channel", "收到Flutter的初始化易盾快速登录的通讯");
                    // Creates the QuickLogin instance that startQuickLogin later uses and applies
                    // the dialog UI built by QuickLoginUiConfig. Flutter gets no reply.
                    login = QuickLogin.getInstance(getApplicationContext(), yidunBusinessId);
                    login.setUnifyUiConfig(QuickLoginUiConfig.getDialogUiConfig(MainActivity.this, login));
                } else if (askStartQuickLoginActionRequestMethodName.equals(call.method)) {
                    Log.e("channel", "收到Flutter启动一键登录请求");
                    startQuickLogin();
                } else if (askStartUmengInitActionRequestMethodName.equals(call.method)) {
                    startUmengInit();
                } else if (askGetImeiStringRequestMethodName.equals(call.method)) {
                    // Tries the telephony device id. If that call throws, a fresh random UUID is
                    // used, so repeated calls can return different values. The value goes back as
                    // errCode in a callBackAndroidImei map that is fed straight into
                    // onMessageEvent.
                    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    String imeiString = "";
                    try {
                        imeiString = tm.getDeviceId();
                    } catch (Exception e) {
                        // 无法获取设备号时使用随机UUID
                        UUID uuid = UUID.randomUUID();
                        imeiString = uuid.toString();
                    }
                    Log.e("-->>> 116 ", imeiString);
                    Map valueMap = new HashMap();
                    valueMap.put("type", askGetImeiStringCallbackFlutterMethod);
                    valueMap.put("errCode", imeiString);
                    onMessageEvent(valueMap);
                } else if (sendHangZhouBankWechatMiniProgramsPay.equals(call.method)) {
                    // Does nothing for a missing or empty tokenCode. Otherwise it launches the
                    // WeChat mini program with the token in the payment page path; for example,
                    // tokenCode "abc" gives path /pages/payment/payment?tokenCode=abc.
                    String tokenCode = call.argument("tokenCode");
                    if (tokenCode != null && !tokenCode.isEmpty()) {
                        SelectPayWay.setUseHangzhongbankPay(true);
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = hangzhouMiniProgramId; // 填小程序原始id
                        req.path = "/pages/payment/payment?tokenCode=" + tokenCode;
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 0正式版 1测试版 2体验版
                        api.sendReq(req);
                    }
                } else if (sendHangZhouBankAlipayMiniProgramsPay.equals(call.method)) {
                    // Unlike the WeChat branch, this one sets the SelectPayWay flag before
                    // checking the token, so the flag is set even when tokenCode is empty and
                    // nothing is launched.
                    SelectPayWay.setUseHangzhongbankPay(true);
                    String tokenCode = call.argument("tokenCode");
                    if (tokenCode != null && !tokenCode.isEmpty()) {
                        String openalipayPageURL = "alipays://platformapi/startapp?appId=10000007&qrcode=https://pay.hzbank.com.cn/ifsp-payweb/appPayReceive/" + tokenCode;
                        Intent intent = new Intent();
                        Uri uri = Uri.parse(openalipayPageURL);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters what onCreate registered, so a destroyed activity gets no more events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 微信注册方法
     */
    private void sendWechatRegister() {
        //向微信注册
        Boolean onRegistWechatState = api.registerApp(wechatAppId);
        // The registration result is only logged; Flutter is not told whether it succeeded.
        if (onRegistWechatState) {
            Log.e("微信注册","注册成功！");
        }else{
            Log.e("微信注册","注册失败！");
        }
    }

    /**
     * 微信授权方法
     */
    private void sendWechatAuth(MethodCall call) {
        // Expects the arguments as a map with a "state" value, which goes into the auth request
        // unchanged. The outcome is handled later as a "wechatAuth" map in onMessageEvent.
        Map arguments = (Map) call.arguments;
        String state = (String) arguments.get("state");
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        Boolean isSendAuth = api.sendReq(req);
        if(isSendAuth){
            Log.e("微信授权","授权成功~");
        }else{
            Log.e("微信授权","授权失败~");
        }
    }

    /**
     * 支付宝支付调起方法
     */
    private void sendAlipay(MethodCall call){
        final String orderInfo = call.argument("orderInfo");   // 订单信息

        // payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is
        // posted to mHandler so that channel is used on the main thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(MainActivity.this);
                Map<String,String> result = alipay.payV2(orderInfo,true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The field is initialized while the activity is constructed on the main thread, so the
     * no-argument Handler binds to the main looper. msg.what is not checked, and every message is
     * treated as an Alipay result.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("alipay","支付宝支付回调在安卓~~");
            Map payResult = (Map) msg.obj;
            // Turns resultStatus into a string code and replaces an empty memo with a default
            // text. For example, an empty memo reaches Flutter as {code: <resultStatus as text>,
            // memo: "支付操作完成"}.
            String  resultCode = String.valueOf(payResult.get("resultStatus"));
            String memo = (String) payResult.get("memo");

            String finalMemo = memo.length() == 0 ? "支付操作完成" : memo;

            Map resultsMap = new HashMap();
            resultsMap.put("code", resultCode);
            resultsMap.put("memo", finalMemo);

            callbackFlutterAlipayResult(resultsMap);
        }
    };
    /**
     * 微信支付调用方法
     */
    private void sendWechatPay(MethodCall call){
        // Flutter supplies prepayId, nonceStr, sign and partnerId for the order; this method adds
        // the fixed package value, the appId and the timestamp.
        final String prepayId = call.argument("prepayId");
        final String nonceStr = call.argument("nonceStr");
        final String sign = call.argument("sign");
        final String partnerId = call.argument("partnerId");

        final PayReq request = new PayReq();
        request.partnerId = partnerId;  // 微信支付分配的商户号
        request.prepayId = prepayId;
        request.packageValue = "Sign=WXPay";
        request.appId = wechatAppId;
        request.nonceStr = nonceStr;
        request.sign = sign;

        Date date = new Date();
        // Converts milliseconds to whole seconds; for example, a getTime() of 1234567 gives
        // timeStamp "1234".
        long signTime = date.getTime()/1000;
        Log.e("plugins", "signTime ------> $timeStamp");
        request.timeStamp = String.valueOf(signTime);

        // The pay outcome is not returned here; it is handled later as a "wechatPay" map in
        // onMessageEvent.
        api.sendReq(request);
    }

    /**
     * 接收自定义事件
     * 可接收EventBus发送的或本类直接传入的消息
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Map valueMap) {
        // With sticky = true, registering in onCreate also delivers the latest sticky Map event
        // already posted. ThreadMode.MAIN runs this on the main thread, where invokeMethod is
        // called. Every map needs a "type" string, and maps with an unknown type are dropped.
        Log.e("MainActivity", "=======>>>>>  bus 通知");
        String type = (String) valueMap.get("type");
        if(type.equals("wechatAuth")){
            callbackFlutterWechatAuthResult(valueMap);
        }else if (type.equals("wechatPay")){
            callbackFlutterWechatPayResult(valueMap);
        }else if(type.equals("changeSMS")){
            Log.e("EventBus", "切换短信验证码登录方式~");
            callbackFlutterToChangeSMSLogin();
        }else if(type.equals("unipayWXPayCallback")){
            Log.e("EventBus", "银联微信支付回调~");
            callbackFlutterUnipayWechatPayResult(valueMap);
        }else if(type.equals("unipayAliMPPayCallback")){
            Log.e("EventBus", "银联支付宝小程序支付回调~");
            callbackFlutterUnipayAliMPPayResult(valueMap);
        }else if(type.equals("unipayClondQuickPayCallback")){
            Log.e("EventBus", "银联云闪付支付回调~");
            callbackFlutterUnipayCloudQuickResult(valueMap);
        }else if(type.equals("callBackAndroidImei")){
            Log.e("EventBus", "获取imei回调~");
            callbackFlutterGetAndroidImeiResult(valueMap);
        }else if(type.equals("hangzhouBankAliMPPayCallback")){
            Log.e("EventBus", "杭州银行支付宝小程序支付回调~");
            callbackFlutterHangzhouBankAliMPPayResult(valueMap);
        }
    }

    /**
     * 分享图片到微信会话
     */
    private void sendWechatImageShare(MethodCall call){
        // Reads the file at imagePath and shares it as an image to a WeChat chat (WXSceneSession).
        // If the file can't be opened or decoded, the method returns without sending anything or
        // telling Flutter.
        String imagePath = call.argument("imagePath");
        int width = call.argument("width");
        int height = call.argument("height");

        Bitmap cacheBitmap = null;
        try (InputStream imageStream = getContentResolver().openInputStream(Uri.fromFile(new File(imagePath)))) {
            cacheBitmap = BitmapFactory.decodeStream(imageStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (cacheBitmap == null) {
            return;
        }

        // Scales to exactly the width and height Flutter passes, with filtering; for example, 300
        // and 300 give a 300×300 bitmap whatever the source's aspect ratio.
        Bitmap bitmap = Bitmap.createScaledBitmap(cacheBitmap, width, height, true);
        WXImageObject imageObject = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        Log.e("main", "微信图片分享 ------> $imagePath");

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // The current time in milliseconds gives each request its own transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);
    }

    /**
     * 发送文本到微信会话
     */
    private void sendWechatTextShare(MethodCall call){
        // The same text is used both as the shared payload and as the message description.
        String text = call.argument("text");

        WXTextObject textObject = new WXTextObject();
        textObject.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);
    }

    /**
     * 保存图片至本地相册
     */
    private void toSaveImageToGallery(MethodCall call){
        // Only an image that decodes is saved; whether the save worked is only logged and not sent
        // to Flutter.
        String imagePath = call.argument("imagePath");
        Bitmap cacheBitmap = null;
        try (InputStream imageStream = getContentResolver().openInputStream(Uri.fromFile(new File(imagePath)))) {
            cacheBitmap = BitmapFactory.decodeStream(imageStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(cacheBitmap != null){
            Boolean savedOrNot = saveImageToGallery(this, cacheBitmap);
            if(savedOrNot){
                Log.e("ImageSave", "保存成功！");
            }else{
                Log.e("ImageSave", "保存失败！");
            }
        }
    }

    /**
     * 跳转到应用市场
     */
    private static void launchApplicationMarket(Context context, String appPkgName, String marketPkgName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + appPkgName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(marketPkgName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 调起易盾快速登录
     */
    private void startQuickLogin(){
        // Two steps: prefetch the phone number, then onePass shows the authorization page. A token
        // success sends {success: true, token, accessCode} and closes the page. A prefetch error
        // sends {success: false}. A token error only shows a toast and sends nothing to Flutter.
        login.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String YD, String mobileNumber) {
                Log.e("QuickLogin", "一键登录预取号成功");
                // 预取号成功之后再拉起授权页
                login.onePass(new QuickLoginTokenListener() {
                    @Override
                    public void onGetTokenSuccess(String token, String accessCode) {
                        Log.e("QuickLogin", "一键登录获取token成功~");
                        Map resultsMap = new HashMap();
                        resultsMap.put("success", true);
                        resultsMap.put("token", token);
                        resultsMap.put("accessCode", accessCode);
                        callbackFlutterQuickLoginResult(resultsMap);
                        // 登录成功后关闭授权页
                        login.quitActivity();
                    }

                    @Override
                    public void onGetTokenError(String YD, String msg) {
                        Log.e("一键登录获取token失败~", msg);
                        Toast.makeText(MainActivity.this.getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onGetMobileNumberError(String YD, String msg) {
                Log.e("一键登录预取号失败", msg);
                Map resultsMap = new HashMap();
                resultsMap.put("success", false);
                callbackFlutterQuickLoginResult(resultsMap);
                login.quitActivity();
            }
        });
    }

    /**
     * 初始化友盟SDK
     */
    private void startUmengInit(){
        // Reads the same UMENG_CHANNEL meta-data as the askStoreChannel branch and completes the
        // Umeng init started by preInit in onCreate, falling back to "common" when the value is
        // absent or the lookup throws.
        PackageManager packageManager = MainActivity.this.getPackageManager();
            try {
                ActivityInfo activityInfo = packageManager.getActivityInfo(MainActivity.this.getComponentName(), PackageManager.GET_META_DATA);
                if(activityInfo != null){
                    String channelStr = activityInfo.metaData.getString("UMENG_CHANNEL");
                    Log.e("channel","渠道号---->" + channelStr);
                    UMConfigure.init(this, umengRegisterAppKey, channelStr == null ? "common": channelStr, UMConfigure.DEVICE_TYPE_PHONE, "");
                }else{
                    UMConfigure.init(this, umengRegisterAppKey, "common", UMConfigure.DEVICE_TYPE_PHONE, "");
                }
            } catch(PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                UMConfigure.init(this, umengRegisterAppKey, "common", UMConfigure.DEVICE_TYPE_PHONE,  "");
            }
    }

    /**
     * 微信授权回调flutter
     */
    private void callbackFlutterWechatAuthResult(Map errorCodeMap){
        // Each callbackFlutter* method forwards its map unchanged to Flutter under a fixed method
        // name, so whatever keys the sender put in the map are what Dart receives.
        channel.invokeMethod(wechatAuthCallbackFlutterMethod, errorCodeMap);
    }

    /**
     * 微信支付回调flutter
     */
    private void callbackFlutterWechatPayResult(Map errorCodeMap){
        channel.invokeMethod(wechatPayCallbackFlutterMethod, errorCodeMap);
    }

    /**
     * 支付宝回调flutter
     */
    private void callbackFlutterAlipayResult(Map errorCodeMap){
        channel.invokeMethod(alipayCallbackFlutterMethod, errorCodeMap);
    }

    /**
     * 通知flutter切换短信登录方式
     */
    private void callbackFlutterToChangeSMSLogin(){
        // Switching to SMS login carries no data, so Flutter receives an empty map.
        Map emptyMap = new HashMap();
        channel.invokeMethod(changeSMSLoginCallbackFlutterMethod, emptyMap);
    }

    /**
     * 一键登录回调flutter
     */
    private void callbackFlutterQuickLoginResult(Map tokenMap){
        channel.invokeMethod(quickLoginResultCallbackFlutterMethod, tokenMap);
    }
    /**
     * 银联微信支付回调flutter
     */
    private void callbackFlutterUnipayWechatPayResult(Map resultMap){
        channel.invokeMethod(unipayWXPayCallbackFlutterMethod, resultMap);
    }
    /**
     * 银联支付宝小程序支付回调flutter
     */
    private void callbackFlutterUnipayAliMPPayResult(Map resultMap){
        channel.invokeMethod(unipayAliMPPayCallbackFlutterMethod, resultMap);
    }

    /**
     * 杭州银行支付宝小程序支付回调flutter
     */
    private void callbackFlutterHangzhouBankAliMPPayResult(Map resultMap){
        channel.invokeMethod(hangzhouBankAliMPPayCallbackFlutterMethod, resultMap);
    }
    /**
     * 银联云闪付支付回调flutter
     */
    private void callbackFlutterUnipayCloudQuickResult(Map resultMap){
        channel.invokeMethod(unipayCloudQuickPayCallbackFlutterMethod, resultMap);
    }

    /**
     * 设备imei回调flutter
     */
    private void callbackFlutterGetAndroidImeiResult(Map resultMap){
        channel.invokeMethod(askGetImeiStringCallbackFlutterMethod, resultMap);
    }

    /**
     * bitmap转为Byte[]
     */
    private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle ) {
        // Encodes the bitmap as PNG; the quality argument has no effect on lossless PNG. When
        // needRecycle is true, the bitmap is recycled and the caller must not use bmp again.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 保存图片至相册
     */
    private static boolean saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "gongzhonghaoQr";
        // Files go into a gongzhonghaoQr folder under the external storage root and are named by
        // the current time in milliseconds, for example 1234567.jpg. mkdir creates only that last
        // folder, not its parents.
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);

        // Starts as true and is replaced by compress's return value. An IOException while opening,
        // writing or closing makes the method return false instead.
        boolean savedOrNot = true;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                savedOrNot = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                // close runs in finally, so the stream is released even if compress or flush
                // throws.
                fos.close();
            }

            // 最后通知图库更新
            Uri uri = Uri.fromFile(file);
            // The media scanner broadcast makes the new file show up in the gallery. It is sent
            // whenever writing didn't throw, even if compress returned false.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));
        } catch (IOException e) {
            Log.e("ImageSave", e.toString());
            e.printStackTrace();
            return false;
        }
        if(!savedOrNot){
            Log.e("ImageSave", "----------------> 照片保存失败");
        }
        return savedOrNot;
    }

    /**
     * 银联微信支付
     * @param payData  appPayRequest 支付数据
     */
    private void unipayWX(String payData ){
        // Logs payData and hands it to UnifyPayPlugin. The result is handled later as an
        // unipayWXPayCallback map in onMessageEvent.
        UnifyPayRequest msg = new UnifyPayRequest();
        msg.payChannel = "01"; //银联通道标识 01:微信
        msg.payData = payData; // 支付数据
        Log.d("ddebug", "payWX ===> " + msg.payData);
        UnifyPayPlugin.getInstance(this).sendPayRequest(msg);
    }

    /**
     * 银联支付宝支付
     * @param payData  appPayRequest 支付数据
     */
    private void unipayAliPay(String payData){
        UnifyPayRequest msg = new UnifyPayRequest();
        msg.payChannel = "02"; //银联通道标识 02:支付宝
        msg.payData = payData; // 支付数据
        UnifyPayPlugin.getInstance(this).sendPayRequest(msg);
    }

    /**
     * 银联支付宝小程序支付
     * @param payData  appPayRequest 支付数据
     */
    private void unipayAliPayMiniPro(String payData){
        // Same request shape as unipayWX with a different channel code; the result is handled
        // later as an unipayAliMPPayCallback map.
        UnifyPayRequest msg = new UnifyPayRequest();
        msg.payChannel = "04"; //银联通道标识 04:支付宝小程序
        msg.payData = payData; // 支付数据
        UnifyPayPlugin.getInstance(this).sendPayRequest(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned activity whose extras carry pay_result is treated as a cloud quick pay
        // result. success maps to 0, fail to -100, cancel to -1, and any other string keeps -2;
        // because the comparison ignores case, "FAIL" also gives -100. The code reaches Flutter as
        // errCode in an unipayClondQuickPayCallback map.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ddebug", "---onActivityResult---");
        if (data == null) {
            return ;
        }
        Bundle bundle = data.getExtras();
        if (bundle == null) {
            return ;
        }
        int errCode = -2; // 支付错误码。
        String payResult = bundle.getString("pay_result");
        if (payResult == null) {
            return ;
        }
        if (payResult.equalsIgnoreCase("success")) {
            errCode = 0;
        } else if (payResult.equalsIgnoreCase("fail")) {
            errCode = -100;
        } else if (payResult.equalsIgnoreCase("cancel")) {
            errCode = -1;
        }
        Map valueMap = new HashMap();
        valueMap.put("type", "unipayClondQuickPayCallback");
        valueMap.put("errCode", errCode);
        onMessageEvent(valueMap);
    }

    /**
     * 判断手机是否安装了某款应用
     */
    private boolean isAppInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that isn't installed, which
        // leaves packageInfo null, so the method returns false.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        if (packageInfo == null) {
            System.out.println("没有安装");
            return false;
        } else {
            System.out.println("已经安装");
            return true;
        }
    }


    private void unipayCloudQuickPay(String appPayRequest){
        // data keeps this default if the JSON can't be parsed or has no "tn". In that case nothing
        // is launched and only the log shows the failure.
        String data = "空";
        Log.e("UPay", appPayRequest);
        try {
            JSONObject jsonObject = new JSONObject(appPayRequest);
            data = jsonObject.getString("tn");
            // With the com.unionpay app installed, the tn goes to UPPayAssistEx.startPay and the
            // outcome is read back in onActivityResult. Without it, the store page for
            // com.unionpay opens instead and Flutter gets no callback.
            if(isAppInstalled(this, "com.unionpay") ) {//判断设备是否安装银联支付app
                //调用起支付
                UPPayAssistEx.startPay(MainActivity.this, null, null, data, "00");

            }else {
                // 未安装银联支付app时跳转应用市场下载
                Uri uri = Uri.parse("market://details?id=com.unionpay");//下载地址
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("test", "云闪付支付 tn = " + data);
    }
}
