package com.bytedance.ttgame.rocketapi.realname.callback;

import com.bytedance.ttgame.base.GSDKError;

/** Stand-in for the nvsgames (GSDK RocketCn) game SDK (a sign-in and billing service, not part of this project). */
public interface IRealNameCallback {
    void onResult(GSDKError result);
}
