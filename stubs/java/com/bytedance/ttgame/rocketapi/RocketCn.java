package com.bytedance.ttgame.rocketapi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

/** Stand-in for the nvsgames (GSDK RocketCn) game SDK (a sign-in and billing service, not part of this project). */
import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.framework.module.spi.IModuleApi;
import com.bytedance.ttgame.module.secure.api.ISecureService;
import com.bytedance.ttgame.rocketapi.account.IAccountCallback;
import com.bytedance.ttgame.rocketapi.account.IAccountStatusChangeListener;
import com.bytedance.ttgame.rocketapi.account.IExitCallback;
import com.bytedance.ttgame.rocketapi.account.RealVerifyInfo;
import com.bytedance.ttgame.rocketapi.account.UserInfoResult;
import com.bytedance.ttgame.rocketapi.callback.InitCallback;
import com.bytedance.ttgame.rocketapi.callback.InitResult;
import com.bytedance.ttgame.rocketapi.pay.IPayCallback;
import com.bytedance.ttgame.rocketapi.pay.RocketPayInfo;
import com.bytedance.ttgame.rocketapi.pay.RocketPayResult;
import com.bytedance.ttgame.rocketapi.realname.ICertificateService;
import com.bytedance.ttgame.rocketapi.realname.IRealNameService;

/*
 * The user agrees to the privacy terms, init succeeds, login succeeds for a verified guest user
 * derived from the device's Android ID, logout succeeds, pay fails with -2 (cancelled) unless a
 * test sets paid, and exit has no dialog of its own. A test may make init or the real-name query
 * fail.
 */
public class RocketCn {
    private static final RocketCn instance = new RocketCn();

    /** Only a test sets this: payments then succeed. */
    public static boolean paid = false;

    /** Only a test sets these: init, or the real-name query, then fails with the error. */
    public static GSDKError initError = null;
    public static GSDKError realNameError = null;

    private boolean agreed = false;
    private UserInfoResult user;
    private int payCount = 0;

    public static RocketCn getInstance() {
        return instance;
    }

    public boolean isAgreedPrivacyProtection() {
        return agreed;
    }

    /**
     * Agrees at once without showing any privacy terms, unlike the GSDK, where this call puts its
     * privacy dialog in front of the user.
     */
    public void privacyProtection(Activity activity, ICallback<Boolean> callback) {
        agreed = true;
        callback.onSuccess(true);
    }

    public Object getComponent(Class<?> type) {
        if (type == IRealNameService.class) {
            return (IRealNameService) (activity, listener) -> {
                if (realNameError != null) listener.onFail(new RealVerifyInfo(false, false, realNameError));
                else listener.onResponse(new RealVerifyInfo(true, false, new GSDKError(0, "")));
            };
        }
        if (type == ICertificateService.class) {
            return (ICertificateService) (activity, callback) -> callback.onResult(new GSDKError(0, "verified"));
        }
        if (type == ISecureService.class) {
            return new ISecureService() {
            };
        }
        return null;
    }

    public void init(Application application, InitCallback callback, IModuleApi[] modules) {
        if (initError != null) {
            callback.onFailed(initError);
            return;
        }
        String androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        callback.onSuccess(new InitResult("did" + androidId));
    }

    public void setDebug(Activity activity, boolean debug) { }
    public void setBOEEnable(Activity activity, boolean enable, String header) { }
    public void setSandboxEnable(Activity activity, boolean enable) { }
    public void onAccountStatusChangedListener(Activity activity, IAccountStatusChangeListener listener) { }

    /**
     * Signs in with no login page and no server call, unlike the GSDK; the id is the hex hash of
     * "nvs" plus the Android ID, so the same Android ID always gives the same user id.
     */
    public void login(Activity activity, IAccountCallback<UserInfoResult> callback) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        user = new UserInfoResult(new UserInfoResult.Data(Integer.toHexString(("nvs" + androidId).hashCode()),
                new UserInfoResult.ExtraData(1)), new GSDKError(0, ""));
        callback.onSuccess(user);
    }

    public boolean isLogin() {
        return user != null;
    }

    public void logout(Activity activity, IAccountCallback<UserInfoResult> callback) {
        UserInfoResult old = user;
        user = null;
        callback.onSuccess(old == null ? new UserInfoResult(null, new GSDKError(0, "")) : old);
    }

    /**
     * Answers at once with no checkout page, unlike the GSDK's pay; paid order ids run NVS1, NVS2
     * and on from one count kept in this instance.
     */
    public void pay(Activity activity, RocketPayInfo info, IPayCallback<RocketPayResult> callback) {
        if (paid) callback.onSuccess(new RocketPayResult("NVS" + (++payCount), new GSDKError(0, "")));
        else callback.onFailed(new RocketPayResult(null, new GSDKError(-2, "pay cancelled")));
    }

    public void exit(Activity activity, IExitCallback callback) {
        callback.noExitDialog();
    }

    public void onNewIntent(Activity activity, Intent intent) { }
    public void onRestart(Activity activity) { }
    public void onDestroy() { }
    public void onActivityResultForCurrent(Activity activity, int requestCode, int resultCode, Intent data) { }
}
