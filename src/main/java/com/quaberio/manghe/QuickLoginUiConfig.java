/*
 * Builds the dialog-mode QuickLogin authorisation page and adds a text view that switches to SMS
 * login. Clicking that view posts a map with type changeSMS on the default EventBus, then closes
 * the page through the QuickLogin instance passed in.
 */
package com.quaberio.manghe;

import android.content.Context;
import android.widget.TextView;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.UnifyUiConfig;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 易盾一键登录授权页配置
 */
public class QuickLoginUiConfig {

    /**
     * 弹窗形式的授权页，带一个切换短信登录的选项：点击后通知Flutter并关闭授权页
     */
    public static UnifyUiConfig getDialogUiConfig(Context context, QuickLogin login) {
        TextView changeSMSView = new TextView(context);
        changeSMSView.setText("切换短信登录");
        return new UnifyUiConfig.Builder()
                .setDialogMode(true)
                .addCustomView(changeSMSView, (viewContext, view) -> {
                    // Subscribers pick the Dart callback by the type key. WechatResponseTest shows
                    // changeSMS reaching changeSMSLoginCallbackMethod.
                    Map<String, Object> map = new HashMap<>();
                    map.put("type", "changeSMS");
                    EventBus.getDefault().post(map);
                    // The event is posted before the page closes, and the page closes through the
                    // same login object the caller gave.
                    login.quitActivity();
                })
                .build(context);
    }
}
