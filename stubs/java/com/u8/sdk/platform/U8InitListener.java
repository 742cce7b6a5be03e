package com.u8.sdk.platform;

import com.u8.sdk.verify.UToken;

/** Stand-in for the maowan (U8 / Kaopu) game SDK (a sign-in and billing service, not part of this project). */
public interface U8InitListener {
    void onInitResult(int code, String msg);

    void onLoginResult(int code, UToken uToken);

    void onSwitchAccount(UToken uToken);

    void onLogout();

    void onPayResult(int code, String msg);
}
