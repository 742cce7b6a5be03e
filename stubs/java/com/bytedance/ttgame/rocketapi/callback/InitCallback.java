package com.bytedance.ttgame.rocketapi.callback;

import com.bytedance.ttgame.base.GSDKError;

/** Stand-in for the nvsgames (GSDK RocketCn) game SDK (a sign-in and billing service, not part of this project). */
public interface InitCallback {
    void onSuccess(InitResult initResult);

    void onFailed(GSDKError gsdkError);
}
