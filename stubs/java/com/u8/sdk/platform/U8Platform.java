package com.u8.sdk.platform;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

/** Stand-in for the maowan (U8 / Kaopu) game SDK (a sign-in and billing service, not part of this project). */
import com.u8.sdk.PayParams;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.verify.UToken;

import java.util.ArrayList;
import java.util.List;

/*
 * Init answers 1, login 4 with a guest user derived from the device's Android ID, logout calls
 * onLogout, pay answers 33 (cancelled) unless a test sets paid (10), and exit calls onGameExit.
 * Submitted role data is kept in extraData.
 */
public class U8Platform {
    private static final U8Platform instance = new U8Platform();

    /** Only a test sets this: payments then succeed. */
    public static boolean paid = false;

    public final List<String> extraData = new ArrayList<>();
    private U8InitListener listener;
    private Activity activity;

    public static U8Platform getInstance() {
        return instance;
    }

    public void init(Activity activity, U8InitListener initListener) {
        this.activity = activity;
        listener = initListener;
        listener.onInitResult(1, "init success");
    }

    public void login(Activity activity) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        listener.onLoginResult(4, new UToken(Math.abs((long) ("u8" + androidId).hashCode()), Integer.toHexString(("u8" + androidId).hashCode())));
    }

    public void logout() {
        listener.onLogout();
    }

    public synchronized void submitExtraData(UserExtraData data) {
        Log.i("U8Platform", "submitExtraData " + data);
        extraData.add(data.toString());
    }

    public void pay(Activity activity, PayParams params) {
        if (paid) listener.onPayResult(10, "order " + params.getOrderID() + " paid " + params.getPrice());
        else listener.onPayResult(33, "cancelled");
    }

    public void exitSDK(U8ExitListener exitListener) {
        exitListener.onGameExit();
    }
}
