package com.jingyougz.sdk.core.openapi.base.open.listener;

/** Stand-in for the jingyou game SDK (a sign-in and billing service, not part of this project). */
public interface GlobalListener {
    void onCallback(int code, Object data, String error);
}
