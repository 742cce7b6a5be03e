package com.bytedance.ttgame.rocketapi.pay;

/** Stand-in for the nvsgames (GSDK RocketCn) game SDK (a sign-in and billing service, not part of this project). */
public interface IPayCallback<T> {
    void onSuccess(T result);

    void onFailed(T result);
}
