package com.bytedance.ttgame.framework.module.callback;

/** Stand-in for the nvsgames (GSDK RocketCn) game SDK (a sign-in and billing service, not part of this project). */
public interface ICallback<T> {
    void onSuccess(T result);

    void onFailed(T result);
}
