// Stand-in for Chinaums unified pay's request (a billing service, not rebuilt).
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
