package com.bytedance.ttgame.rocketapi.account;

import com.bytedance.ttgame.base.GSDKError;

/** Stand-in for the nvsgames (GSDK RocketCn) game SDK (a sign-in and billing service, not part of this project). */
public class RealVerifyInfo {
    private final boolean verify;
    private final boolean needParentVerify;
    private final GSDKError gsdkError;

    public RealVerifyInfo(boolean verify, boolean needParentVerify, GSDKError gsdkError) {
        this.verify = verify;
        this.needParentVerify = needParentVerify;
        this.gsdkError = gsdkError;
    }

    public boolean isVerify() { return verify; }
    public boolean isNeedParentVerify() { return needParentVerify; }
    public GSDKError getGsdkError() { return gsdkError; }
}
