// Stand-in for NetEase quick login (a sign-in service, not rebuilt). The prefetch reports the device's number,
// masked, when it has a ready SIM, and an error otherwise; onePass opens a plain authorisation dialog with a
// login button and the config's custom views, and the login button reports a fresh token and access code.
package com.netease.nis.quicklogin;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.Map;
import java.util.UUID;

public class QuickLogin {
    private final Context context;
    private UnifyUiConfig uiConfig;
    private Dialog dialog;

    private QuickLogin(Context context) {
        this.context = context;
    }

    /**
     * Unlike the real SDK, which uses businessId to identify the business, this stub ignores it
     * and returns a new instance on every call.
     */
    public static QuickLogin getInstance(Context context, String businessId) {
        return new QuickLogin(context);
    }

    public void setUnifyUiConfig(UnifyUiConfig uiConfig) {
        this.uiConfig = uiConfig;
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            listener.onGetMobileNumberError(UUID.randomUUID().toString(), "no ready SIM");
            return;
        }
        // The real SDK gets the masked number from the carrier; this stub reads the SIM's line-1
        // number and masks it here. A null number becomes "null", which is under seven characters,
        // so it gives "****".
        String number = String.valueOf(tm.getLine1Number());
        String masked = number.length() < 7 ? "****" : number.substring(0, 3) + "****" + number.substring(number.length() - 4);
        listener.onGetMobileNumberSuccess(UUID.randomUUID().toString(), masked);
    }

    public void onePass(QuickLoginTokenListener listener) {
        dialog = uiConfig.dialogMode ? new Dialog(uiConfig.context)
                : new Dialog(uiConfig.context, android.R.style.Theme_NoTitleBar_Fullscreen);
        LinearLayout page = new LinearLayout(uiConfig.context);
        page.setOrientation(LinearLayout.VERTICAL);
        Button loginButton = new Button(uiConfig.context);
        loginButton.setText("本机号码一键登录");
        loginButton.setOnClickListener(v -> listener.onGetTokenSuccess(UUID.randomUUID().toString(), UUID.randomUUID().toString()));
        page.addView(loginButton);
        for (Map.Entry<View, UnifyUiConfig.CustomViewListener> custom : uiConfig.customViews.entrySet()) {
            custom.getKey().setOnClickListener(v -> custom.getValue().onClick(uiConfig.context, v));
            if (custom.getKey().getParent() != null) {
                ((ViewGroup) custom.getKey().getParent()).removeView(custom.getKey());
            }
            page.addView(custom.getKey());
        }
        dialog.setContentView(page);
        dialog.show();
    }

    public void quitActivity() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
