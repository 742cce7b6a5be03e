package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.beldelin.platform.android.onestore.OnestoreIAP;
import com.beldelin.platform.android.twitter.TwitterSdk;
import com.beldelin.platform.android.umfPay.UmfIAP;

import java.lang.reflect.Method;

/**
 * Stand-in for the platform's proxy (the maker's sign-in and billing SDK is not part of this
 * project). It reads the manifest meta-data, loads the adapter
 * gamecenter.&lt;channel&gt;.BeldelinProxyStubImpl4&lt;channel&gt; for Beldelin.channel when one exists
 * and forwards the account, payment and lifecycle calls to it; methods outside BeldelinProxyStub go
 * by reflection. Without an adapter it uses its own guest login, TwitterSdk for the Twitter login
 * type, and OnestoreIAP or UmfIAP for those pay types; its own billing answers unpaid unless a test
 * sets {@link #ownBillingPaid}.
 */
public class BeldelinProxy {
    private static final String TAG = "BeldelinProxy";
    private static final BeldelinProxy instance = new BeldelinProxy();

    /** Only a test sets this: the platform's own billing then answers paid. */
    public static boolean ownBillingPaid = false;

    public Beldelin.LogoutListener logoutListener;
    public Beldelin.PurchaseListener purchaseListener;
    public Beldelin.ExitCallback exitCallback;
    public String channelServerId = "";
    public Bundle roleInfo = new Bundle();
    public String goodsID = "";

    String serverId = "";
    private Bundle metaData = new Bundle();
    private String channel = "";
    private String loginType = "";
    private BeldelinProxyStub stub;
    private boolean onestoreStarted = false;
    private int indulgeTime = -1;

    public static BeldelinProxy getInstance() {
        return instance;
    }

    void load(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            metaData = meta == null ? new Bundle() : new Bundle(meta);
        } catch (PackageManager.NameNotFoundException e) {
            metaData = new Bundle();
        }
        channel = String.valueOf(metaData.get("Beldelin.channel"));
        stub = null;
        try {
            stub = (BeldelinProxyStub) Class.forName("com.beldelin.platform.android.gamecenter." + channel
                    + ".BeldelinProxyStubImpl4" + channel).getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            Log.i(TAG, "no adapter for channel " + channel);
        }
    }

    public Bundle getMetaData() {
        return metaData;
    }

    public String getChannel() {
        return channel;
    }

    public BeldelinProxyStub getStub() {
        return stub;
    }

    public void setLoginType(String type) {
        loginType = type == null ? "" : type;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setServerId(String id) {
        serverId = id;
        callOptional("setChannelServerId", id);
    }

    /** Minors get a 90-minute daily allowance; a verified adult ("3") none. */
    public void setIndulgeTime(BeldelinEntity entity) {
        indulgeTime = "3".equals(entity.getIndulge()) ? -1 : 90;
    }

    public int getIndulgeTime() {
        return indulgeTime;
    }

    public void init(Activity activity, Beldelin.initCallback callback) {
        if (stub != null) {
            stub.init(activity, callback);
            return;
        }
        if (metaData.containsKey("onestore.publickey")) {
            onestoreStarted = true;
            OnestoreIAP.getInstance(activity).initOnestore((code, msg) -> Log.i(TAG, "onestore init " + code + " " + msg));
        }
        callback.onComplete(0, "init success");
    }

    public void doLogin(Activity activity, Beldelin.LoginListener listener) {
        if (stub != null) {
            stub.doLogin(activity, listener);
        } else if ("twitter".equalsIgnoreCase(loginType)) {
            TwitterSdk.getInstance(activity).login(activity, listener);
        } else {
            Beldelin.thirdPartyLogin(activity, Beldelin.guestToken(activity), "beldelin", Beldelin.isDebug(), listener::onComplete);
        }
    }

    public void reLogin(Activity activity, Beldelin.LoginListener listener) {
        if (stub != null) {
            stub.reLogin(activity, listener);
            return;
        }
        Beldelin.logout(activity);
        doLogin(activity, listener);
    }

    /** The adapter's own logout where it has one, else the platform's; the logout listener hears it. */
    public void logout(Activity activity) {
        if (callOptional("logout", activity)) {
            return;
        }
        if ("twitter".equalsIgnoreCase(loginType)) {
            TwitterSdk.getInstance(activity).logout(activity);
        }
        Beldelin.logout(activity);
        if (logoutListener != null) {
            logoutListener.onLogout("logout");
        }
    }

    public void purchase(Activity activity, String productName, int price, int count, String ext, Beldelin.PurchaseDialogListener listener) {
        if (stub != null) {
            stub.purchase(activity, productName, price, count, ext, listener);
        } else {
            purchase(activity, "", productName, price, count, ext, listener);
        }
    }

    /**
     * payType picks the own channel's store: "onestore", "umf" (also "wx", "alipay"), or the
     * platform's own billing for anything else. An adapter gets it as its goods id.
     */
    public void purchase(Activity activity, String payType, String productName, int price, int count, String ext, Beldelin.PurchaseDialogListener listener) {
        if (stub != null) {
            stub.purchase(activity, payType, productName, price, count, ext, listener);
            return;
        }
        Beldelin.prepareSingleChannelPurchase(activity, ext, listener);
        if ("onestore".equals(payType)) {
            onestoreStarted = true;
            OnestoreIAP.getInstance(activity).purchase(activity, goodsID, productName);
        } else if ("umf".equals(payType) || "wx".equals(payType) || "alipay".equals(payType)) {
            UmfIAP.purchase(activity, productName, String.valueOf(price), payType);
        } else {
            Beldelin.getOrder("beldelin", (code, msg, order) -> {
                if (code != 0) {
                    Beldelin.purchaseClose(code, msg);
                } else if (ownBillingPaid) {
                    if (purchaseListener != null) purchaseListener.onComplete(0, Beldelin.getOrderId());
                    Beldelin.purchaseClose(0, "purchase success");
                } else {
                    Beldelin.purchaseClose(-1, "purchase not paid");
                }
            });
        }
    }

    /** An adapter without its own exit dialog, and the own channels, answer onNodialog. */
    public void exit(Activity activity, Beldelin.ExitCallback callback) {
        exitCallback = callback;
        if (stub != null) {
            stub.exit(activity, callback);
        } else {
            callback.onNodialog();
        }
    }

    public void submitRoleInfo(Activity activity, Bundle role) {
        roleInfo = role;
        callOptional("submitRoleInfo", activity, role);
    }

    public void onStart(Activity activity) {
        callOptional("onStart", activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        callOptional("onNewIntent", activity, intent);
    }

    public void onStop(Activity activity) {
        if (stub != null) stub.onStop(activity);
    }

    public void onResume(Activity activity) {
        if (stub != null) stub.onResume(activity);
    }

    public void onPause(Activity activity) {
        if (stub != null) stub.onPause(activity);
    }

    public void onRestart(Activity activity) {
        if (stub != null) stub.onRestart(activity);
    }

    public void onDestroy(Activity activity) {
        if (stub != null) {
            stub.onDestroy(activity);
        } else if (onestoreStarted) {
            OnestoreIAP.getInstance(activity).onDestroy();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (stub != null) {
            stub.onActivityResult(activity, requestCode, resultCode, data);
            return;
        }
        if (onestoreStarted) {
            OnestoreIAP.getInstance(activity).onActivityResult(requestCode, resultCode, data);
        }
        if ("twitter".equalsIgnoreCase(loginType)) {
            TwitterSdk.getInstance(activity).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Calls the adapter's method of that name outside the interface: with these arguments when the
     * parameter counts match, or with none when it takes none. False when there is no such method.
     */
    private boolean callOptional(String name, Object... args) {
        if (stub == null) return false;
        for (Class<?> c = stub.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name)) continue;
                if (m.getParameterCount() != args.length && m.getParameterCount() != 0) continue;
                try {
                    m.setAccessible(true);
                    m.invoke(stub, m.getParameterCount() == 0 ? new Object[0] : args);
                    return true;
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    Log.i(TAG, name + " not called: " + e);
                }
            }
        }
        return false;
    }
}
