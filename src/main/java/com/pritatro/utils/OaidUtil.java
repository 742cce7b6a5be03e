package com.pritatro.utils;

import android.app.Application;
import android.content.Context;

/**
 * No OAID provider is part of this app, so the id stays empty and every observer hears onError.
 */
public class OaidUtil {
    private static final String TAG = "OaidUtil";

    public interface OaidObserver {
        void onIdLoaded(String oaid);

        void onError(String e);
    }

    private static String oaid = "";

    public static void initInApplication(Application context) {
        LogUtil.d(TAG, "initInApplication");
    }

    public static void init(Context context, boolean isDebug) {
        LogUtil.d(TAG, "init");
    }

    public static void getOaid(Context context, OaidObserver observer) {
        if (observer != null) {
            observer.onError("no OAID provider");
        }
    }

    public static String getOaidImmediate() {
        return oaid;
    }
}
