package com.beldelin.platform.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * Stand-in for the platform's channel adapter interface (the maker's SDK is not part of this
 * project): the methods each game-center adapter implements.
 */
public interface BeldelinProxyStub {
    void init(Activity activity, Beldelin.initCallback initCallback);

    void doLogin(Activity activity, Beldelin.LoginListener loginListener);

    void reLogin(Activity activity, Beldelin.LoginListener loginListener);

    void purchase(Activity activity, String productName, int price, int count, String ext, Beldelin.PurchaseDialogListener listener);

    void purchase(Activity activity, String goodsId, String productName, int price, int count, String ext, Beldelin.PurchaseDialogListener listener);

    void exit(Activity activity, Beldelin.ExitCallback exitCallback);

    void onCreate(Application application);

    void onStop(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
