package com.ld.sdk.account.api;

/** Stand-in for the leidian (LD) game SDK (a sign-in and billing service, not part of this project). */
public interface PayCallback {
    void paySuccess(String orderId, String amount, String token);

    void payFail(String message);

    void payCancel();
}
