package com.bytedance.ttgame.rocketapi.pay;

import com.bytedance.ttgame.base.GSDKError;

/** Stand-in for the nvsgames (GSDK RocketCn) game SDK (a sign-in and billing service, not part of this project). */
public class RocketPayResult {
    public final String orderId;
    public final GSDKError gsdkError;

    public RocketPayResult(String orderId, GSDKError gsdkError) {
        this.orderId = orderId;
        this.gsdkError = gsdkError;
    }

    @Override
    public String toString() {
        return "RocketPayResult{" + orderId + ", " + gsdkError + "}";
    }
}
