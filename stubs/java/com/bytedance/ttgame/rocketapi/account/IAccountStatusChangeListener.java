package com.bytedance.ttgame.rocketapi.account;

/** Stand-in for the nvsgames (GSDK RocketCn) game SDK (a sign-in and billing service, not part of this project). */
public interface IAccountStatusChangeListener {
    void onLogout();

    void onSwitchAccount(UserInfoResult userInfoResult);

    void onExitGame(boolean exit);
}
