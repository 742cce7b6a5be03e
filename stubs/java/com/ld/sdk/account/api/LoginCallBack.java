package com.ld.sdk.account.api;

/** Stand-in for the leidian (LD) game SDK (a sign-in and billing service, not part of this project). */
public interface LoginCallBack {
    void loginSuccess(String uid, String username, String loginToken);

    void loginFail(String msg);

    void loginLogout();

    void exitGame();

    void accountCancellation();
}
