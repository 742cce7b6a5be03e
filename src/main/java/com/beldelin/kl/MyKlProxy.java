/*
 * Connects the game's activity to the platform proxy singleton and to the reporting module. init
 * starts reporting, then the platform. The shared platformLogin callback serves both doLogin and
 * reLogin: it stores the user in Beldelin and passes a JSON of that user to loginlistener.
 * Purchases and role submits go through to the proxy and are also reported as EventData built by
 * user(), which reads back the stored user and server id. Lifecycle calls go to the proxy, and
 * resume and pause also go to the reporting module.
 */
package com.beldelin.kl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.beldelin.help.LogHelper;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinConf;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.pritatro.conversion.proxy.AdInitConfig;
import com.pritatro.modulebase.CommonSdkApi;
import com.pritatro.modulebase.data.EventData;
import com.pritatro.utils.PhoneUtil;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The game's bridge from MainActivity to the platform (BeldelinProxy, Beldelin). Results go back
 * through the listeners MainActivity sets; logins, role submits and purchases are also reported
 * to the data-reporting module.
 */
public class MyKlProxy {

    /**
     * On success ret_code is 0 and msg is the user JSON from userJson; on failure ret_code is
     * non-zero and msg is the platform's message.
     */
    public interface LoginListener {
        void onComplete(int ret_code, String msg);
    }

    public interface LogoutListener {
        void onLogout(String msg);
    }

    /**
     * Optional second receiver of every purchase result, set through setPurchaseSuccessListener;
     * purchase skips it when it is null.
     */
    public interface PurchaseListener {
        void onComplete(int ret_code, String msg);
    }

    /**
     * Receives the platform's raw code and message, before the event is reported and before
     * purchaseListener is called.
     */
    public interface PurchaseDialogListener {
        void onComplete(int retCode, String msg);
    }

    /**
     * Receives the platform's init code and message unchanged, whether or not the code is 0.
     */
    public interface initCallback {
        void onComplete(int retCode, Object o);
    }

    /**
     * Exactly one of the two methods is called for an exit, depending on the button the player
     * presses or on the channel's own dialog.
     */
    public interface ExitCallback {
        void onComplete();

        void onCancel();
    }

    /**
     * platformLogin calls this without a null check, so it has to be set before doLogin or
     * reLogin.
     */
    public LoginListener loginlistener;
    /**
     * Used for platform calls, the exit dialog and ShowWeb; mainContext is used for reporting and
     * the device id.
     */
    public Activity mainActivity;
    public Context mainContext;
    /**
     * The last role JSON that parsed in submitRoleInfo; it is kept even if the proxy call after it
     * throws.
     */
    public JSONObject roleinfo_data;
    /**
     * Stays false after a non-zero init code, and nothing in this class resets it.
     */
    public boolean hasInit = false;

    private LogoutListener logoutListener;
    private PurchaseListener purchaseListener;
    /**
     * Sent as "area" in both the login JSON and the purchase success JSON; it is "" until
     * SetProductArea is called.
     */
    private String productArea = "";
    /**
     * Taken from the default locale's country when the object is built, e.g. "US"; setLocation
     * replaces it, and it goes into the login JSON as "location".
     */
    private String location = Locale.getDefault().getCountry();

    /**
     * Each call fetches the singleton, so goodsID and logoutListener live on that shared object,
     * not in this class.
     */
    private BeldelinProxy proxy() {
        return BeldelinProxy.getInstance();
    }

    /**
     * Starts the reporting module, then the platform. hasInit is set once the platform answers 0.
     */
    public void init(final initCallback callback) {
        // The early reporting step runs before the platform init and takes the "Beldelin_afid"
        // config param.
        CommonSdkApi.initMainActivityEarly(mainActivity, new AdInitConfig(BeldelinConf.getParam("Beldelin_afid")));
        proxy().init(mainActivity, (code, msg) -> {
            Log.i(LogHelper.LogTag, "platform init:" + code + " " + msg);
            if (code == 0) {
                hasInit = true;
                // The second reporting step runs only after a successful platform init; its result
                // is only logged.
                CommonSdkApi.initAfterPrivacyAgreed(mainActivity, (c, m) -> Log.i(LogHelper.LogTag, "report init:" + c));
            }
            // Called for every code after hasInit has been updated, so the callback already sees
            // the new value.
            callback.onComplete(code, msg);
        });
    }

    private final Beldelin.LoginListener platformLogin = (code, msg, entity) -> {
        if (code == 0 && entity != null) {
            // The user is stored first because user() reads it back to fill the account and user
            // id of the login event.
            Beldelin.setUser(entity);
            CommonSdkApi.reportEvent(mainContext, user(new EventData(EventData.DataType.LOGIN)).setLoginType(proxy().getLoginType()));
            loginlistener.onComplete(0, userJson(entity));
        } else {
            // A code of 0 without an entity becomes -1, so this branch never reports success.
            // Examples: (0, msg, null) gives (-1, msg), and (5, msg, e) gives (5, msg).
            loginlistener.onComplete(code == 0 ? -1 : code, msg);
        }
    };

    /**
     * If a put throws, the error is logged and the JSON built so far is returned, so the keys
     * after the failing one are missing.
     */
    private String userJson(BeldelinEntity entity) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", entity.getUserId());
            json.put("uname", entity.getUserName());
            json.put("token", entity.getToken());
            json.put("channel", entity.getChannel());
            json.put("product_id", Beldelin.getProductId());
            json.put("area", productArea);
            json.put("location", location);
        } catch (Exception e) {
            Log.i(LogHelper.LogTag, "userJson:" + e);
        }
        return json.toString();
    }

    /**
     * Sets both account and user id to the same uid, which is "" while no user is stored.
     */
    private EventData user(EventData data) {
        BeldelinEntity entity = Beldelin.getUserEntity();
        String uid = entity == null ? "" : entity.getUserId();
        return data.setAccount(uid).setUserId(uid).setServerId(Beldelin.getServerId());
    }

    public void doLogin() {
        proxy().doLogin(mainActivity, platformLogin);
    }

    public void reLogin() {
        proxy().reLogin(mainActivity, platformLogin);
    }

    /**
     * Behaves exactly like reLogin.
     */
    public void showReLogin() {
        reLogin();
    }

    public void doLogout() {
        proxy().logout(mainActivity);
    }

    public void SetLoginType(String type) {
        proxy().setLoginType(type);
    }

    public boolean CheckUid(String uid) {
        BeldelinEntity entity = Beldelin.getUserEntity();
        // Returns false while no user is logged in; otherwise compares the ids exactly.
        return entity != null && entity.getUserId().equals(uid);
    }

    /**
     * A channel with its own exit dialog answers onComplete; otherwise this shows one with the
     * game's texts, whose confirm completes and whose cancel cancels.
     */
    public void exit(final String exitHead, final String exitMessage, final String exitTip, final ExitCallback callback) {
        proxy().exit(mainActivity, new Beldelin.ExitCallback() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }

            @Override
            public void onNodialog() {
                // Posted to the UI thread, where the dialog is shown. Because it is not
                // cancelable, the player has to press one of the buttons, so one callback always
                // fires.
                mainActivity.runOnUiThread(() -> new AlertDialog.Builder(mainActivity)
                        .setTitle(exitHead)
                        .setMessage(exitMessage)
                        .setCancelable(false)
                        .setPositiveButton(exitTip, (d, w) -> callback.onComplete())
                        .setNegativeButton("取消", (d, w) -> callback.onCancel())
                        .create()
                        .show());
            }
        });
    }

    /**
     * On a game-center channel productId goes to the adapter as its goods id; on the own channels
     * good_type picks the store. Success hands {"data":{…}} with the order to the purchase
     * listener, any other code the code and message.
     */
    public void purchase(Activity activity, final String productId, String product_info, String good_type,
                         final int currencyAmount, int rateAmount, final String extnInfo, final PurchaseDialogListener listener) {
        // goodsID is set on the shared proxy before the purchase call starts.
        proxy().goodsID = productId;
        // Falls back to productId when product_info is null or empty; for example ("gem60", "")
        // gives "gem60".
        String name = product_info == null || product_info.isEmpty() ? productId : product_info;
        String first = proxy().getStub() != null ? productId : good_type;
        proxy().purchase(activity, first, name, currencyAmount, rateAmount, extnInfo, (code, msg) -> {
            // The caller's listener hears the result first, before the report and before
            // purchaseListener.
            listener.onComplete(code, msg);
            // The order id is read from Beldelin after the result arrives, for failed purchases as
            // well as successful ones.
            String orderId = Beldelin.getOrderId();
            CommonSdkApi.reportEvent(mainContext, user(new EventData(EventData.DataType.PURCHASE))
                    .setGoodsId(productId).setGoodsName(name).setOrderId(orderId).setPrice(currencyAmount)
                    .setPaymentChannel(proxy().getChannel()).setExtraData(extnInfo)
                    .setPurchaseState(code == 0 ? EventData.PurchaseState.SUCCESS : EventData.PurchaseState.FAIL));
            // Without a success listener, the flow ends after the report.
            if (purchaseListener == null) return;
            if (code != 0) {
                purchaseListener.onComplete(code, msg);
                return;
            }
            try {
                JSONObject data = new JSONObject();
                data.put("order_id", orderId);
                data.put("product_id", productId);
                data.put("amount", currencyAmount);
                data.put("ext", extnInfo);
                data.put("area", productArea);
                // For example, order "o1", product "gem60", amount 6, ext "x" and area "" give a
                // "data" object holding exactly those five values.
                purchaseListener.onComplete(0, new JSONObject().put("data", data).toString());
            } catch (Exception e) {
                // If building the JSON throws, a successful purchase reaches purchaseListener as
                // -1 with the exception text.
                purchaseListener.onComplete(-1, e.toString());
            }
        });
    }

    /**
     * The role JSON's fields go to the platform as text; submitType createRole, enterServer and
     * upgrade are also reported. A bad JSON or a role the channel refuses is only logged.
     */
    public void submitRoleInfo(String productId, String jsondata) {
        try {
            JSONObject json = new JSONObject(jsondata);
            Bundle bundle = new Bundle();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // roleCTime is stored as a long (0 when it is not a number); every other key is
                // stored as text, so a roleLevel of 12 becomes "12".
                if (key.equals("roleCTime")) {
                    bundle.putLong(key, json.optLong(key));
                } else {
                    bundle.putString(key, json.optString(key));
                }
            }
            // Stored before the proxy call, so it reflects this JSON even if that call fails.
            roleinfo_data = json;
            proxy().submitRoleInfo(mainActivity, bundle);
            EventData.DataType type = null;
            String submitType = json.optString("submitType");
            if (submitType.equals("createRole")) type = EventData.DataType.CREATE_ROLE;
            else if (submitType.equals("enterServer")) type = EventData.DataType.ENTERGAME;
            else if (submitType.equals("upgrade")) type = EventData.DataType.LEVEL_UP;
            // Any other submitType reaches only the platform and is not reported.
            if (type != null) {
                // roleLevel is read with optInt, so a missing or non-numeric value reports level
                // 0.
                CommonSdkApi.reportEvent(mainContext, user(new EventData(type)).setRoleId(json.optString("roleId"))
                        .setRoleName(json.optString("roleName")).setLevel(json.optInt("roleLevel"))
                        .setVipLevel(json.optString("vipLevel")).setRolePower(json.optString("rolePower")));
            }
        } catch (Exception e) {
            Log.i(LogHelper.LogTag, "submitRoleInfo error:" + e);
        }
    }

    public void setBeldelinServerId(String serverId) {
        proxy().setServerId(serverId);
    }

    public int getIndulgeTime() {
        return proxy().getIndulgeTime();
    }

    public void SetProductArea(String areaCode) {
        productArea = areaCode;
    }

    public String GetProductArea() {
        return productArea;
    }

    public void setLocation(String loc) {
        location = loc;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Always reads the current locale and ignores setLocation.
     */
    public String getSystemLocation() {
        return Locale.getDefault().getCountry();
    }

    /**
     * The language code of the default locale, e.g. "en".
     */
    public String getSystemLang() {
        return Locale.getDefault().getLanguage();
    }

    public void ShowWeb(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainActivity.startActivity(intent);
    }

    /** The host's first address, or "" when it does not resolve. */
    public String GetDnsip(String host) {
        try {
            // getByName may do a network lookup, so the caller can block until it finishes.
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public String GetOpenUDID() {
        // The device's ANDROID_ID, or "" when the system gives none.
        return PhoneUtil.getAndroidID(mainContext);
    }

    public void setLogoutListener(LogoutListener listener) {
        logoutListener = listener;
        // The proxy's callback reads the field each time it fires, so the listener set most
        // recently is the one called.
        proxy().logoutListener = msg -> logoutListener.onLogout(msg);
    }

    public void setPurchaseSuccessListener(PurchaseListener listener) {
        purchaseListener = listener;
    }

    public void onStart(Activity activity) {
        proxy().onStart(activity);
    }

    public void onStop(Activity activity) {
        proxy().onStop(activity);
    }

    public void onResume(Activity activity) {
        proxy().onResume(activity);
        // The reporting module is told after the proxy, on both resume and pause.
        CommonSdkApi.onActivityResume(activity);
    }

    public void onPause(Activity activity) {
        proxy().onPause(activity);
        CommonSdkApi.onActivityPause(activity);
    }

    public void onRestart(Activity activity) {
        proxy().onRestart(activity);
    }

    public void onDestroy(Activity activity) {
        proxy().onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        proxy().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        proxy().onNewIntent(activity, intent);
    }
}
