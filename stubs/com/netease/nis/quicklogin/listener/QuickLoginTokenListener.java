// Stand-in for NetEase quick login's one-pass token listener (a sign-in service, not rebuilt).
package com.netease.nis.quicklogin.listener;

public interface QuickLoginTokenListener {
    void onGetTokenSuccess(String YDToken, String accessCode);

    void onGetTokenError(String YDToken, String msg);
}
