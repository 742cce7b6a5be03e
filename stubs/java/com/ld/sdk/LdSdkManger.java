package com.ld.sdk;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

/** Stand-in for the leidian (LD) game SDK (a sign-in and billing service, not part of this project). */
import com.ld.sdk.account.api.EntryCallback;
import com.ld.sdk.account.api.ExitCallBack;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;
import com.ld.sdk.account.api.UserEmpowerCallback;

import java.util.ArrayList;
import java.util.List;

/*
 * The user grants the permissions, init succeeds, login succeeds for a guest user derived from the
 * device's Android ID, the charge view answers cancel unless a test sets paid, and the exit view
 * confirms. Role entries are kept in games.
 */
public class LdSdkManger {
    private static final LdSdkManger instance = new LdSdkManger();

    /** Only a test sets this: payments then succeed. */
    public static boolean paid = false;

    public final List<String> games = new ArrayList<>();
    private int payCount = 0;

    public static LdSdkManger getInstance() {
        return instance;
    }

    public void checkUserEmpower(Activity activity, String permissions, UserEmpowerCallback callback) {
        callback.callback(true);
    }

    public void init(Activity activity, LdInfo info, InitCallBack callBack) {
        if (info.gameId == null) callBack.onFail("gameId is null");
        else callBack.onSuccess();
    }

    public void showLoginView(Activity activity, LoginCallBack callBack) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        callBack.loginSuccess("ld" + androidId, "guest", Integer.toHexString(("ld" + androidId).hashCode()));
    }

    public synchronized void enterGame(Activity activity, LdGameInfo info, EntryCallback callback) {
        Log.i("LdSdkManger", "enterGame " + info);
        games.add(info.toString());
        callback.callback(0, "ok");
    }

    public void showChargeView(Activity activity, LdPayInfo payInfo, PayCallback callback) {
        if (paid) callback.paySuccess(payInfo.orderId, payInfo.amount, "LD" + (++payCount));
        else callback.payCancel();
    }

    public void showExitView(Activity activity, ExitCallBack callBack) {
        callBack.onFinish(0, "exit");
    }
}
