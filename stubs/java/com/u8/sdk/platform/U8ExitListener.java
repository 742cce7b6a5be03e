package com.u8.sdk.platform;

/** Stand-in for the maowan (U8 / Kaopu) game SDK (a sign-in and billing service, not part of this project). */
public interface U8ExitListener {
    void onGameExit();
}
