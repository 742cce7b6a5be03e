package com.ld.sdk.account.api;

/** Stand-in for the leidian (LD) game SDK (a sign-in and billing service, not part of this project). */
public interface EntryCallback {
    void callback(int code, String msg);
}
