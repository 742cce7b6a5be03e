package com.bytedance.ttgame.rocketapi.account;

/** Stand-in for the nvsgames (GSDK RocketCn) game SDK (a sign-in and billing service, not part of this project). */
public interface IExitCallback {
    void onExit();

    void noExitDialog();
}
