package com.bytedance.ttgame.rocketapi.callback;

/** Stand-in for the nvsgames (GSDK RocketCn) game SDK (a sign-in and billing service, not part of this project). */
public class InitResult {
    public final String did;

    public InitResult(String did) {
        this.did = did;
    }
}
