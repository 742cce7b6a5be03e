package cn.nubia.nbgame.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.provider.Settings;

/** Stand-in for the nubia game SDK (a sign-in and billing service, not part of this project). */
import cn.nubia.nbgame.sdk.entities.AppInfo;
import cn.nubia.nbgame.sdk.interfaces.CallbackListener;

import java.util.HashMap;

/*
 * Init succeeds (0); the login screen signs in a guest user derived from the device's Android ID
 * (0), with a session id derived from that user; logoutNubliaAndLogin signs out and in again
 * through the last login listener; doPay answers 10001 (cancelled) unless a test sets paid (0); the
 * exit screen asks first and its confirm calls the quit listener.
 */
public class GameSdk {
    /** Only a test sets this: payments then succeed. */
    public static boolean paid = false;

    private static String uid;
    private static String session;
    private static CallbackListener<Bundle> loginListener;
    private static CallbackListener<Bundle> quitListener;

    public static void initSdk(Activity activity, AppInfo appInfo, CallbackListener<Bundle> listener) {
        listener.callback(0, new Bundle());
    }

    public static void setQuitListener(CallbackListener<Bundle> listener) {
        quitListener = listener;
    }

    public static void setFindPwdSuccessListener(CallbackListener<Bundle> listener) {
    }

    public static boolean isLogined() {
        return uid != null;
    }

    public static String getLoginUid() {
        return uid;
    }

    public static String getLoginGameId() {
        return uid == null ? null : "g" + uid;
    }

    public static String getNickName() {
        return uid == null ? null : "guest" + uid;
    }

    public static String getSessionId() {
        return session;
    }

    public static void openLoginActivity(Activity activity, CallbackListener<Bundle> listener) {
        loginListener = listener;
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        uid = String.valueOf(Math.abs((long) ("nubia" + androidId).hashCode()));
        session = Integer.toHexString(("session" + uid).hashCode());
        listener.callback(0, new Bundle());
    }

    public static void logoutNubliaAndLogin(Activity activity) {
        uid = null;
        session = null;
        if (loginListener != null) {
            openLoginActivity(activity, loginListener);
        }
    }

    public static void doPay(Activity activity, HashMap<String, String> params, CallbackListener<String> listener) {
        if (paid) listener.callback(0, "order " + params.get("cp_order_id") + " paid " + params.get("amount"));
        else listener.callback(10001, "cancelled");
    }

    public static void openExitActivity(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("退出游戏？")
                .setPositiveButton("退出", (d, w) -> {
                    if (quitListener != null) quitListener.callback(0, new Bundle());
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static void sendHidebroadcast(Activity activity) {
    }

    public static void sendShowbroadcast(Activity activity) {
    }
}
