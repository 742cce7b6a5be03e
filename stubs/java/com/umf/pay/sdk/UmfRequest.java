package com.umf.pay.sdk;

/** Stand-in for the UMF payment request (a payment service, not part of this project). */
public class UmfRequest {
    public String merId;
    public String tradeNo;
    public String amount;
    public String sign;
    public String channel;

    @Override
    public String toString() {
        return "UmfRequest{merId=" + merId + ", tradeNo=" + tradeNo + ", amount=" + amount + ", channel=" + channel + "}";
    }
}
