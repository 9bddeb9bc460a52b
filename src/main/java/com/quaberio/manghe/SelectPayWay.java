package com.quaberio.manghe;

/**
 * Remembers whether the current payment goes through Hangzhou bank, whose WeChat mini-program results
 * WXEntryActivity does not relay as UnionPay results.
 */
public class SelectPayWay {
    private static boolean useHangzhongbankPay;

    public static void setUseHangzhongbankPay(boolean use) {
        useHangzhongbankPay = use;
    }

    public static boolean getUseHangzhongbankPay() {
        return useHangzhongbankPay;
    }
}
