package com.jingyougz.sdk.core.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

/** Stand-in for the jingyou game SDK (a sign-in and billing service, not part of this project). */
import com.jingyougz.sdk.core.openapi.base.open.bean.GlobalCode;
import com.jingyougz.sdk.core.openapi.base.open.bean.PayInfo;
import com.jingyougz.sdk.core.openapi.base.open.bean.PayResult;
import com.jingyougz.sdk.core.openapi.base.open.bean.RoleInfo;
import com.jingyougz.sdk.core.openapi.base.open.bean.UserInfo;
import com.jingyougz.sdk.core.openapi.base.open.listener.GlobalListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * Init and login succeed (a guest user derived from the device's Android ID); logout reports
 * through the global listener; pay answers cancel unless a test sets paid, and login fails only
 * when a test sets loginError. Role and event logs are kept in logs.
 */
public class JYSDK {
    private static final String TAG = "JYSDK.stand-in";
    private static final JYSDK instance = new JYSDK();

    /** Only a test sets this: payments then succeed. */
    public static boolean paid = false;

    /** Only a test sets this: login then fails with this error. */
    public static String loginError = null;

    public final List<String> logs = new ArrayList<>();
    private GlobalListener listener;
    private int payCount = 0;

    public static JYSDK getInstance() {
        return instance;
    }

    private void report(int code, Object data, String error) {
        if (listener != null) listener.onCallback(code, data, error);
    }

    private synchronized void log(String entry) {
        Log.i(TAG, entry);
        logs.add(entry);
    }

    public void logDebug(boolean debug) { }
    public void applicationOnCreate(Application application) { log("applicationOnCreate"); }
    public void onCreate(Activity activity, Bundle savedInstanceState) { }
    public void setGlobalListener(GlobalListener globalListener) { listener = globalListener; }

    public void init(Activity activity) {
        report(GlobalCode.CODE_OF_INIT_SUCCESS, null, null);
    }

    public void login(Activity activity) {
        if (loginError != null) {
            report(GlobalCode.CODE_OF_LOGIN_FAILURE, null, loginError);
            return;
        }
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The token is only the hex hashCode of the open id, so it is the same on every login from
        // one device; a real sign-in token is issued by the SDK's server.
        report(GlobalCode.CODE_OF_LOGIN_SUCCESS, new UserInfo("jy" + androidId, "pf" + androidId,
                Integer.toHexString(("jy" + androidId).hashCode())), null);
    }

    public void logout(Activity activity) {
        report(GlobalCode.CODE_OF_LOGOUT_SUCCESS, null, null);
    }

    public void pay(Activity activity, PayInfo payInfo) {
        PayResult result = new PayResult(payInfo.getOrderNo(), "JY" + (++payCount));
        if (paid) report(GlobalCode.CODE_OF_PAY_SUCCESS, result, null);
        else report(GlobalCode.CODE_OF_PAY_CANCEL, result, null);
    }

    public void exitGame(Activity activity) {
        log("exitGame");
        activity.finish();
    }

    public void sendLoadingStartLog(Activity activity) { log("loadingStart"); }
    public void sendLoadingEndLog(Activity activity) { log("loadingEnd"); }
    public void sendEnterGameLog(Activity activity, RoleInfo roleInfo) { log("enterGame " + roleInfo); }
    public void sendCreateRoleLog(Activity activity, RoleInfo roleInfo) { log("createRole " + roleInfo); }
    public void sendRoleLevelLog(Activity activity, RoleInfo roleInfo) { log("roleLevel " + roleInfo); }
    public void sendEventLog(Activity activity, String eventId, Map<String, String> values) { log("event " + eventId + " " + values); }
    public void onStart(Activity activity) { }
    public void onStop(Activity activity) { }
    public void onResume(Activity activity) { }
    public void onPause(Activity activity) { }
    public void onRestart(Activity activity) { }
    public void onDestroy(Activity activity) { }
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { }
    public void onConfigurationChanged(Activity activity, Configuration newConfig) { }
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) { }
    public void onNewIntent(Activity activity, Intent intent) { }
}
