/*
 * Adapts the Beldelin proxy stub calls to JYSDK: init, login, role reporting, purchase, account
 * switch, exit and Activity lifecycle forwarding. Results arrive asynchronously through one
 * GlobalListener, which switches on the SDK result code. It hands each outcome to whichever
 * Beldelin init, login or purchase listener is currently stored in the instance fields. A
 * successful SDK login is followed by a Beldelin third-party login. A purchase first fetches a
 * server order through Beldelin.getOrder and only then calls JYSDK pay. Each step is reported
 * through reportAction, so init must run first because it stores the Activity and the config
 * values that later calls read.
 */
package com.beldelin.platform.android.gamecenter.jingyou;

import static com.jingyougz.sdk.core.openapi.base.open.bean.GlobalCode.*;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.jingyougz.sdk.core.openapi.JYSDK;
import com.jingyougz.sdk.core.openapi.base.open.bean.PayInfo;
import com.jingyougz.sdk.core.openapi.base.open.bean.PayResult;
import com.jingyougz.sdk.core.openapi.base.open.bean.RoleInfo;
import com.jingyougz.sdk.core.openapi.base.open.bean.UserInfo;
import com.jingyougz.sdk.core.openapi.base.open.listener.GlobalListener;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinProxyStub;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.pritatro.utils.NetworkUtil;
import com.pritatro.utils.PhoneUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Activity and one listener of each kind at a time. Each new init, doLogin, reLogin or
 * purchase call replaces the stored listener, so an SDK result goes to the most recent caller.
 */
public class BeldelinProxyStubImpl4jingyou implements BeldelinProxyStub {

    /**
     * Set only in init. globalListener, doBeldelinLogin and onRequestPermissionsResult use this
     * stored Activity rather than any Activity passed to later calls.
     */
    private Activity activity;
    /**
     * Replaced by each purchase call and read by globalListener's pay cases, which map success to
     * 0, cancel to -1 and failure to -2.
     */
    private Beldelin.PurchaseDialogListener purchaseDialogListener;
    /**
     * Completed by globalListener with 0 on init success, or with -1 and the SDK error text on
     * failure.
     */
    private Beldelin.initCallback initCallback;
    /**
     * Set by doLogin and reLogin. On SDK login failure it is completed directly with -1. After SDK
     * login success it is completed from the Beldelin thirdPartyLogin callback.
     */
    private Beldelin.LoginListener loginListener;
    private static String TAG = "KunlunProxyStubImpl4jingyou";

    /**
     * Shared formatter for the millisecond-precision time field in reportAction details.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);

    /**
     * Event codes passed to reportAction, both as the JYSDK event id and as the code for the
     * Beldelin user info listener. The _KL codes are used for the result of the Beldelin-side
     * login that follows an SDK login.
     */
    private static final int JY_INIT_CALL = 10000;
    private static final int JY_INIT_SUCCESS = 10001;
    private static final int JY_INIT_FAIL = 10002;
    private static final int JY_LOGIN_CALL = 10003;
    private static final int JY_LOGIN_SUCCESS = 10004;
    private static final int JY_LOGIN_SUCCESS_KL = 10005;
    private static final int JY_LOGIN_FAIL = 10006;
    private static final int JY_LOGIN_FAIL_KL = 10007;
    private static final int JY_GET_ORDER_START = 10008;
    private static final int JY_GET_ORDER_SUCCESS = 10009;
    private static final int JY_GET_ORDER_FAIL = 10010;
    private static final int JY_LOGOUT_CALL = 10011;
    private static final int JY_LOGOUT_SUCCESS = 10012;
    private static final int JY_LOGOUT_FAIL = 10013;
    private static final int JY_PAY_CALL = 10014;
    private static final int JY_PAY_SUCCESS = 10015;
    private static final int JY_PAY_FAIL = 10016;
    private static final int JY_PAY_CANCEL = 10017;
    private static final int JY_EXIT_CALL = 10018;

    /**
     * 初始化
     * @param activity
     * @param initCallback
     */
    @Override
    public void init(Activity activity, Beldelin.initCallback initCallback) {
        this.activity = activity;
        this.initCallback = initCallback;
        // Config is read before any SDK call so that app_id and channel_id are ready for purchase.
        // A failed read leaves them at their initial values.
        initParam(activity);
        JYSDK.getInstance().logDebug(Beldelin.isDebug());
        // The SDK's onCreate is given a null Bundle, so no saved instance state is passed on.
        JYSDK.getInstance().onCreate(activity, null);
        // The listener is registered before init so the init result is delivered to
        // globalListener, which then completes initCallback.
        JYSDK.getInstance().setGlobalListener(globalListener);
        JYSDK.getInstance().init(activity);
    }

    /**
     * Expects asset JSON shaped like {"game":{"app_id":...,"channel_id":...}}. optString yields an
     * empty value for a missing key. A missing "game" object leaves jygame null, and the resulting
     * exception is caught with both fields unchanged.
     */
    private void initParam(Activity activity) {
        try {
            String str_config = loadPemFromAssetFile(activity, "jygame/config/jy_config.json");
            Log.e(TAG, "loadPemFromAssetFiles:" + str_config);
            JSONObject obj = new JSONObject(str_config);
            JSONObject jygame = obj.optJSONObject("game");
            app_id = jygame.optString("app_id");
            channel_id = jygame.optString("channel_id");
            Log.e(TAG, "app_id:" + app_id);
            Log.e(TAG, "channel_id:" + channel_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the asset as text line by line, adding '\n' after every line, so a file with lines "a"
     * and "b" returns "a\nb\n". On any exception it logs and returns whatever was read so far,
     * which is nothing if opening failed.
     */
    public static String loadPemFromAssetFile(Context ctx, String assetName) {
        InputStream cert = null;
        StringBuilder buf = new StringBuilder();
        try {
            cert = ctx.getAssets().open(assetName);
            BufferedReader buffer = new BufferedReader(new InputStreamReader(cert));
            String line = null;
            while ((line = buffer.readLine()) != null) {
                buf.append(line).append('\n');
            }
            if (cert != null) {
                cert.close();
                buffer.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, "loadPemFromAssetFile failed");
        }
        return buf.toString();
    }

    /**
     * 角色信息上报接口
     * @param activity
     * @param bundle zoneName            服务器名称
     *               roleId              role id
     *               roleName            role name
     *               roleLevel           role level
     *               submitType          submit type
     */
    public void submitRoleInfo(Activity activity, Bundle bundle) {
        // roleLevel must be a decimal integer string. It is parsed here, outside the try, so a
        // non-numeric value throws NumberFormatException to the caller before any SDK log is sent.
        String serverId = Beldelin.getServerId();
        String zoneName = bundle.getString("zoneName");
        String roleId = bundle.getString("roleId");
        String roleName = bundle.getString("roleName");
        int roleLevel = Integer.parseInt(bundle.getString("roleLevel"));
        BeldelinUtil.logd(TAG, "submitRoleInfo: serverId:" + serverId + " zoneName:" + zoneName + " roleId:" + roleId + " roleName:" + roleName + " roleLevel:" + roleLevel);
        try {
            String submitType = bundle.getString("submitType");
            // Switching on a null String throws NullPointerException, which the catch below
            // absorbs, so an absent submitType sends nothing; unknown types are ignored. Each
            // branch builds the same RoleInfo and differs only in the SDK log call: enterServer,
            // createRole or upgrade.
            switch (submitType) {
                case "enterServer":
                    RoleInfo roleInfo1 = new RoleInfo();
                    roleInfo1.setServerId(Beldelin.getServerId());
                    roleInfo1.setServerName(bundle.getString("zoneName"));
                    roleInfo1.setRoleId(bundle.getString("roleId"));
                    roleInfo1.setRoleName(bundle.getString("roleName"));
                    roleInfo1.setRoleLevel(Integer.parseInt(bundle.getString("roleLevel")));
                    JYSDK.getInstance().sendEnterGameLog(activity, roleInfo1);
                    Log.d(TAG, "sendEnterGameLog");
                    break;
                case "createRole":
                    RoleInfo roleInfo2 = new RoleInfo();
                    roleInfo2.setServerId(Beldelin.getServerId());
                    roleInfo2.setServerName(bundle.getString("zoneName"));
                    roleInfo2.setRoleId(bundle.getString("roleId"));
                    roleInfo2.setRoleName(bundle.getString("roleName"));
                    roleInfo2.setRoleLevel(Integer.parseInt(bundle.getString("roleLevel")));
                    JYSDK.getInstance().sendCreateRoleLog(activity, roleInfo2);
                    Log.d(TAG, "sendCreateRoleLog");
                    break;
                case "upgrade":
                    RoleInfo roleInfo = new RoleInfo();
                    roleInfo.setServerId(Beldelin.getServerId());
                    roleInfo.setServerName(bundle.getString("zoneName"));
                    roleInfo.setRoleId(bundle.getString("roleId"));
                    roleInfo.setRoleName(bundle.getString("roleName"));
                    roleInfo.setRoleLevel(Integer.parseInt(bundle.getString("roleLevel")));
                    JYSDK.getInstance().sendRoleLevelLog(activity, roleInfo);
                    Log.d(TAG, "sendRoleLevelLog");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录接口
     * @param activity
     * @param loginListener
     */
    @Override
    public void doLogin(Activity activity, Beldelin.LoginListener loginListener) {
        // The loading-end log is sent at most once per instance, on the first login attempt. It
        // pairs with sendLoadingStartLog, which globalListener sends on init success.
        if(!isUploadLoadingEndLog){
            JYSDK.getInstance().sendLoadingEndLog(activity);
            isUploadLoadingEndLog = true;
        }
        // Stored before the SDK login starts so that globalListener and doBeldelinLogin can
        // complete this listener.
        this.loginListener = loginListener;
        reportAction(activity, JY_LOGIN_CALL, "JY_LOGIN_CALL", "");
        JYSDK.getInstance().login(activity);
    }

    /**
     * Single SDK callback for all result codes. gloError is turned into text, empty when null, and
     * reused both as the reported detail and as the message passed to Beldelin listeners.
     */
    GlobalListener globalListener = (code, data, gloError) -> {
        String error = "";
        if (gloError != null) {
            error = gloError.toString();
        }
        Log.d(TAG, "code:" + code + " error:" + error);
        switch (code) {
            case CODE_OF_INIT_SUCCESS:
                JYSDK.getInstance().sendLoadingStartLog(activity);
                reportAction(activity, JY_INIT_SUCCESS, "JY_INIT_SUCCESS", "");
                if (initCallback != null) {
                    initCallback.onComplete(0, "init success.");
                }
                break;
            case CODE_OF_INIT_FAILURE:
                reportAction(activity, JY_INIT_FAIL, "JY_INIT_FAIL", error);
                if (initCallback != null) {
                    initCallback.onComplete(-1, "init err:" + error);
                }
                break;
            case CODE_OF_LOGIN_SUCCESS:
                // A login success reaches loginListener only after doBeldelinLogin's Beldelin
                // login completes. If data is not a UserInfo, the failure is only reported and
                // loginListener is not called.
                if (data instanceof UserInfo) {
                    UserInfo userInfo = (UserInfo) data;
                    doBeldelinLogin(userInfo);
                    reportAction(activity, JY_LOGIN_SUCCESS, "JY_LOGIN_SUCCESS", "openid:" + userInfo.getOpenId());
                } else {
                    reportAction(activity, JY_LOGIN_FAIL, "JY_LOGIN_FAIL", "data is not instanceof UserInfo");
                }
                break;
            case CODE_OF_LOGIN_FAILURE:
                BeldelinUtil.logd(TAG, "CODE_OF_LOGIN_FAILURE:" + error);
                reportAction(activity, JY_LOGIN_FAIL, "JY_LOGIN_FAIL", error);
                if (loginListener != null) {
                    loginListener.onComplete(-1, error, null);
                }
                break;
            // An SDK logout success is forwarded to the Beldelin logout listener with "reLogin", and
            // that listener is only called if it is set.
            case CODE_OF_LOGOUT_SUCCESS:
                if (BeldelinProxy.getInstance().logoutListener != null) {
                    BeldelinProxy.getInstance().logoutListener.onLogout("reLogin");
                }
                reportAction(activity, JY_LOGOUT_SUCCESS, "JY_LOGOUT_SUCCESS", "");
                break;
            case CODE_OF_LOGOUT_FAILURE:
                reportAction(activity, JY_LOGOUT_FAIL, "JY_LOGOUT_FAIL", error);
                break;
            case CODE_OF_PAY_SUCCESS:
                // Each pay result appends the order pair to the error text. With cpOrderNo "C7",
                // orderNo "J3" and no SDK error, the detail becomes " order:C7_J3".
                if (data instanceof PayResult) {
                    PayResult payResult = (PayResult) data;
                    error += " order:" + payResult.getCpOrderNo() + "_" + payResult.getOrderNo();
                }
                // The purchase listener is optional here; pay results are still reported when none
                // is set.
                if (purchaseDialogListener != null) {
                    purchaseDialogListener.onComplete(0, "jingyou pay success");
                }
                reportAction(activity, JY_PAY_SUCCESS, "JY_PAY_SUCCESS", error);
                break;
            case CODE_OF_PAY_FAILURE:
                if (data instanceof PayResult) {
                    PayResult payResult = (PayResult) data;
                    error += " order:" + payResult.getCpOrderNo() + "_" + payResult.getOrderNo();
                }
                if (purchaseDialogListener != null) {
                    purchaseDialogListener.onComplete(-2, error);
                }
                reportAction(activity, JY_PAY_FAIL, "JY_PAY_FAIL", error);
                break;
            case CODE_OF_PAY_CANCEL:
                if (data instanceof PayResult) {
                    PayResult payResult = (PayResult) data;
                    error += " order:" + payResult.getCpOrderNo() + "_" + payResult.getOrderNo();
                }
                if (purchaseDialogListener != null) {
                    purchaseDialogListener.onComplete(-1, error);
                }
                reportAction(activity, JY_PAY_CANCEL, "JY_PAY_CANCEL", error);
                break;
            default:
                break;
        }
    };

    /**
     * 执行昆仑登录
     * @param userInfo
     */
    private void doBeldelinLogin(UserInfo userInfo){
        // Turns the SDK's UserInfo into a JSON login payload and passes it to
        // Beldelin.thirdPartyLogin under the "jingyou" channel name, using the Activity stored by
        // init.
        String token = userInfo.getAccessToken();
        String openId = userInfo.getOpenId();
        String pfOpenId = userInfo.getPfOpenId();
        BeldelinUtil.logd(TAG, "openId:" + openId + " pfOpenId:" + pfOpenId);
        List<String> submit = new ArrayList<>();
        // Each entry is a key":"value fragment for BeldelinUtil.listToJson, e.g. openId "42" gives
        // open_id":"42. Values are concatenated as they are.
        submit.add("open_id\":\"" + openId);
        submit.add("pf_openid\":\"" + pfOpenId);
        submit.add("access_token\":\"" + token);
        String jsonString = BeldelinUtil.listToJson(submit);
        // The Beldelin account login runs only after the SDK login succeeds. On retCode 0 the
        // listener is notified only if one was set, and certification is logged alongside the
        // result.
        Beldelin.thirdPartyLogin(activity, jsonString, "jingyou", Beldelin.isDebug(), (retCode, retMsg, ext) -> {
            BeldelinUtil.logd(TAG, "retCode:" + retCode + " retMsg:" + retMsg);
            if (retCode == 0) {
                if (loginListener != null) {
                    boolean cer = BeldelinUtil.isCertification();
                    BeldelinUtil.logd(TAG, "certification:" + cer);
                    loginListener.onComplete(retCode, retMsg, ext);
                    // The success event carries the certification flag and the age field's value
                    // at this moment.
                    reportAction(activity, JY_LOGIN_SUCCESS_KL, "JY_LOGIN_SUCCESS_KL", "certification:" + cer + " age:" + age);
                    reportAction(activity, 123, "JY_LOGIN_SUCCESS_KL", "certification:" + cer + " age:" + age);
                }
            } else {
                // On a non-zero retCode, loginListener receives the Beldelin retCode and retMsg
                // with a null ext.
                reportAction(activity, JY_LOGIN_FAIL_KL, "JY_LOGIN_FAIL_KL", "retCode:" + retCode + " retMsg:" + retMsg);
                loginListener.onComplete(retCode, retMsg, null);
            }
        });
    }

    /**
     * Reported as "age:" in the JY_LOGIN_SUCCESS_KL event details.
     */
    int age = 0;
    /**
     * Guards doLogin so that sendLoadingEndLog is sent once per instance.
     */
    boolean isUploadLoadingEndLog = false;

    /**
     * Filled by initParam from the asset config and sent as order extension fields in purchase.
     */
    String app_id = "";
    String channel_id = "";
    /**
     * Set by the goodsServerId purchase overload and used as the PayInfo product id. The shorter
     * overload reuses the last value set.
     */
    private String goodsId = "";

    /**
     * 购买道具接口
     * @param activity
     * @param productName
     * @param price
     * @param count
     * @param orderNo
     * @param purchaseDialogListener
     */
    @Override
    public void purchase(Activity activity, String productName, int price, int count, String orderNo, Beldelin.PurchaseDialogListener purchaseDialogListener) {
        // The listener replaces any earlier purchase's listener. The progress dialog shown below
        // is hidden in the getOrder callback whatever the retCode.
        this.purchaseDialogListener = purchaseDialogListener;
        BeldelinUtil.logd(TAG, "purchase:" + productName + "," + price + "," + count + "," + orderNo);
        Log.e(TAG, "purchase:" + productName + "," + price + "," + count + "," + orderNo);
        // The Beldelin purchase is prepared and the order extension (price, app_id, channel_id) is
        // set before getOrder, so the server order is created with these values.
        Beldelin.prepareSingleChannelPurchase(activity, orderNo, purchaseDialogListener);
        BeldelinToastUtil.showProgressDialog(activity, "", "加载中……");
        List<String> submit = new ArrayList<>();
        // The price goes into the order extension unchanged, while the SDK PayInfo below receives
        // it divided by 100.
        submit.add("price\":\"" + price);
        submit.add("app_id\":\"" + app_id);
        submit.add("channel_id\":\"" + channel_id);
        Beldelin.setPayOrderExt(submit);
        reportAction(activity, JY_GET_ORDER_START, "JY_GET_ORDER_START", "");
        Beldelin.getOrder("jingyou", (retCode, retMsg, ext) -> {
            BeldelinUtil.logd(TAG, "getOrder:retCode:" + retCode + ";retMsg:" + retMsg);
            BeldelinToastUtil.hideProgressDialog();
            if (retCode == 0) {
                // ext data must be JSON containing an order_id string. A missing order_id raises
                // JSONException, and the caller then gets -1 with a toast.
                String orderInfo = ext.getData();
                try {
                    JSONObject data = BeldelinUtil.parseJson(orderInfo);
                    String orderId = data.getString("order_id");
                    BeldelinUtil.logd(TAG, "getOrder:orderId:" + orderId);
                    reportAction(activity, JY_GET_ORDER_SUCCESS, "JY_GET_ORDER_SUCCESS", "orderId：" + orderId);
                    // The SDK pay call is posted to the UI thread. PayInfo is built there from the
                    // orderId, price and productName captured by the lambdas.
                    activity.runOnUiThread(() -> {
                        PayInfo payInfo = new PayInfo();
                        payInfo.setOrderNo(orderId);
                        // Integer division drops the remainder: a price of 650 gives 6, and 99
                        // gives 0.
                        payInfo.setPrice(price / 100);
                        payInfo.setProductId(goodsId);
                        payInfo.setProductName(productName);
                        // Extra joins the server order id and Beldelin.getProductId() with three
                        // underscores, e.g. order "A1" and product "p9" give "A1___p9".
                        payInfo.setExtra(orderId + "___" + Beldelin.getProductId());
                        payInfo.setNotifyUrl("");
                        reportAction(activity, JY_PAY_CALL, "JY_PAY_CALL", "orderId:" + orderId);
                        JYSDK.getInstance().pay(activity, payInfo);
                    });
                } catch (JSONException e) {
                    reportAction(activity, JY_GET_ORDER_FAIL, "JY_GET_ORDER_FAIL", e.getMessage());
                    BeldelinToastUtil.showMessage(activity, "生成订单失败，请稍后再试");
                    purchaseDialogListener.onComplete(-1, "生成订单失败，请稍后再试");
                }
            } else {
                // A non-zero retCode from getOrder is passed to the listener as it is, and retMsg
                // is also shown as a toast.
                reportAction(activity, JY_GET_ORDER_FAIL, "JY_GET_ORDER_FAIL", "retCode:" + retCode + " retMsg:" + retMsg);
                BeldelinToastUtil.showMessage(activity, retMsg);
                purchaseDialogListener.onComplete(retCode, retMsg);
            }
        });
    }

    @Override
    public void purchase(Activity activity, String goodsServerId, String goodsName, int goodsPriceMoney, int goodsCount, String callBackInfo, Beldelin.PurchaseDialogListener purchaseDialogListener) {
        // callBackInfo is passed on as the Beldelin order number, and goodsServerId becomes the SDK
        // product id.
        goodsId = goodsServerId;
        // Delegates with callBackInfo in the orderNo position, after goodsId has been set for the
        // PayInfo product id.
        purchase(activity,goodsName,goodsPriceMoney,goodsCount,callBackInfo,purchaseDialogListener);
    }

    /**
     * 切换账号接口
     * @param activity
     * @param loginListener
     */
    @Override
    public void reLogin(Activity activity, Beldelin.LoginListener loginListener) {
        // Stores the new listener, asks the SDK to log out, then starts a new login right away
        // without waiting for the logout result. A later CODE_OF_LOGOUT_SUCCESS still notifies the
        // Beldelin logout listener with "reLogin".
        BeldelinUtil.logd(TAG, "logout");
        this.loginListener = loginListener;
        reportAction(activity, JY_LOGOUT_CALL, "JY_LOGOUT_CALL", "");
        JYSDK.getInstance().logout(activity);
        doLogin(activity, loginListener);
    }

    /**
     * 退出接口
     * @param activity
     * @param exitCallback
     */
    @Override
    public void exit(Activity activity, Beldelin.ExitCallback exitCallback) {
        // Reports the exit request and hands it to JYSDK.exitGame.
        reportAction(activity, JY_EXIT_CALL, "JY_EXIT_CALL", "");
        JYSDK.getInstance().exitGame(activity);
    }

    /**
     * 上报方法
     * @param activity
     * @param code
     * @param action
     * @param action_value
     */
    public static void reportAction(final Activity activity,
                                    final int code,
                                    final String action,
                                    final String action_value) {
        // Builds a ||-separated diagnostic string, e.g.
        // "code=10003||action=JY_LOGIN_CALL||action_value=||netWorkInfo=wifi:true
        // mobileNet:false||device_info=..." followed by OS_version, simInfo and time. It is used
        // only for the debug log and the Beldelin user info listener.
        final String codeInfo = "code=" + code;
        final String actionInfo = "action=" + action;
        final String actionValueInfo = "action_value=" + action_value;
        final String netWorkInfo = "netWorkInfo=wifi:" + NetworkUtil.isWifiConnected(activity)
                + " mobileNet:" + NetworkUtil.isMobileNetOpenedRef(activity);
        final String deviceInfo = "device_info=" + Build.MANUFACTURER + "_"
                + Build.BRAND + "_" + Build.MODEL;
        final String osVersion = "OS_version=" + Build.VERSION.SDK_INT;
        final String simInfo = "simInfo=" + PhoneUtil.getSimStateStr(activity);
        final String time = "time=" + dateFormat.format(System.currentTimeMillis());

        final String details = codeInfo + "||" + actionInfo + "||" + actionValueInfo + "||"
                + netWorkInfo + "||" + deviceInfo + "||" + osVersion + "||" + simInfo + "||" + time;
        BeldelinUtil.logd(TAG, "reportAction:" + details);

        // The SDK event log gets only the action name and its value, keyed by the code as a
        // string, e.g. event id "10003".
        Map<String, String> xMap = new HashMap<>();
        xMap.put("name", action);
        xMap.put("details", action_value);
        JYSDK.getInstance().sendEventLog(activity, code + "", xMap);
        // The Beldelin user info listener is optional; when it is set it receives the full details
        // string rather than the bare value.
        if (Beldelin.getUserInfoListener() != null) {
            Beldelin.getUserInfoListener().callBack(code, action, details);
        }
    }

    /**
     * 以下是生命周期方法
     */
    @Override
    public void onCreate(Application application) {
        /**
         * 初始化SDK
         */
        JYSDK.getInstance().applicationOnCreate(application);
    }

    /**
     * Each lifecycle callback from here on forwards to the JYSDK method of the same name with the
     * same arguments.
     */
    public void onStart(Activity activity) {
        BeldelinUtil.logd(TAG, "onStart");
        JYSDK.getInstance().onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        JYSDK.getInstance().onStop(activity);
    }

    @Override
    public void onResume(Activity activity) {
        JYSDK.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        JYSDK.getInstance().onPause(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        JYSDK.getInstance().onRestart(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        JYSDK.getInstance().onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        JYSDK.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        JYSDK.getInstance().onConfigurationChanged(activity, newConfig);
    }

    /**
     * No Activity is passed in, so the one stored by init is used; before init that field is null.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        JYSDK.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        JYSDK.getInstance().onNewIntent(activity, intent);
    }
}
