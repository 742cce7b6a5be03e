package com.umf.pay.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umf.pay.sdk.UmfRequest;

import java.lang.reflect.Method;

/**
 * Stand-in for the UMF payment plug-in (a payment service, not part of this project). pay hands
 * the paying activity its result as the real plug-in does, request code 6568: "040406" (cancelled)
 * unless a test sets {@link #paid}, then "0000".
 */
public class UmfPayment {
    public static final int REQUEST_CODE = 6568;

    /** Only a test sets this: payments then succeed. */
    public static boolean paid = false;

    public static void setDebug(boolean debug) {
        Log.i("UmfPayment", "debug " + debug);
    }

    public static void init(Application application) {
        Log.i("UmfPayment", "init");
    }

    public static void pay(final Activity activity, UmfRequest request) {
        Log.i("UmfPayment", "pay " + request);
        final Intent data = new Intent();
        data.putExtra("code", paid ? "0000" : "040406");
        data.putExtra("msg", paid ? "支付成功" : "支付取消");
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
                    try {
                        Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                        m.setAccessible(true);
                        m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                        return;
                    } catch (NoSuchMethodException ignored) {
                    }
                }
            } catch (Exception e) {
                Log.e("UmfPayment", "result not delivered", e);
            }
        });
    }
}
