/*
 * Connects the Beldelin platform interface to the nubia GameSdk. init reads settings from
 * metadata, starts the SDK and registers the quit and password-reset listeners. doLogin gets a
 * nubia session and trades it for a Beldelin account. purchase asks the server for an order, then
 * hands that order to GameSdk.doPay. State is shared through instance fields: appId and appKey are
 * set in init and reused by login and payment, doLogin stores mActivity and mLoginListener for the
 * real-name flow and the reset relogin, and timeStamp ties each order request to its payment call,
 * so init must run before login or purchase.
 */
package com.beldelin.platform.android.gamecenter.nubia;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.nubia.nbgame.sdk.GameSdk;
import cn.nubia.nbgame.sdk.entities.AppInfo;
import cn.nubia.nbgame.sdk.interfaces.CallbackListener;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinLoginAppDialog;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinProxyStub;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BeldelinProxyStubImpl4nubia implements BeldelinProxyStub {

    private static final String TAG = "KunlunProxyStubImpl4nubia";
    private BeldelinProxy beldelinProxy;
    private Activity mActivity;
    /**
     * Written by each purchase call and sent again as data_timestamp by doPay, so the order
     * request and the payment request of one purchase carry the same value.
     */
    private String timeStamp;
    private String appKey;
    private int appId;
    /**
     * Built by showRealName and stays null until the first real-name prompt; closeDialog checks
     * for null before touching it.
     */
    BeldelinLoginAppDialog dialog;
    /**
     * Stored by exit and called from the quit listener registered in init, just before the process
     * is terminated.
     */
    private Beldelin.ExitCallback exitCallback;
    /**
     * Set by doLogin; both the password-reset listener and realNameListener report through it
     * later.
     */
    private Beldelin.LoginListener mLoginListener;

    @Override
    public void init(Activity act, final Beldelin.initCallback initCallback) {
        this.mActivity = act;
        beldelinProxy = BeldelinProxy.getInstance();
        BeldelinUtil.logd(TAG, "init");
        // Marks account switching as unavailable in the metadata shared through BeldelinProxy,
        // before any SDK call is made.
        beldelinProxy.getMetaData().putBoolean("Beldelin.canChangeAccount", false);
        AppInfo appInfo = new AppInfo();
        // 0 = landscape, 1 = portrait
        int orientation = beldelinProxy.getMetaData().getBoolean("Beldelin.nubia.isLandScape")
                ? 0 : 1;
        boolean canUseAdjunct = beldelinProxy.getMetaData().getBoolean("Beldelin.nubia.canUseAdjunct");
        appId = beldelinProxy.getMetaData().getInt("Beldelin.nubia.appId");
        appKey = beldelinProxy.getMetaData().getString("Beldelin.nubia.appKey");
        appInfo.setOrientation(orientation);
        appInfo.setCanUseAdjunct(canUseAdjunct);
        appInfo.setAppId(appId);
        appInfo.setAppKey(appKey);
        //初始化
        GameSdk.initSdk(act, appInfo, new CallbackListener<Bundle>() {
            @Override
            public void callback(int responseCode, Bundle extraInfo) {
                String msg;
                // Only response code 0 counts as success; any other code reaches the caller as -1,
                // with the raw code kept in the message text.
                if (responseCode == 0) {
                    msg = "初始化成功：" + responseCode;
                    initCallback.onComplete(0, msg);
                } else {
                    msg = "sdk初始化失败,errorCode:" + responseCode;
                    initCallback.onComplete(-1,msg);
                }
                BeldelinUtil.logd(TAG, msg);
            }
        });
        GameSdk.setQuitListener(new CallbackListener<Bundle>() {

            @Override
            public void callback(int responseCode, Bundle extra) {
                BeldelinUtil.logd(TAG, "GameSdk游戏退出回调");
                if (exitCallback != null) {
                    exitCallback.onComplete();
                }
                // The process exits after the exit callback whatever responseCode is, so that
                // callback is the game's last chance to act.
                System.exit(0);
            }
        });
        GameSdk.setFindPwdSuccessListener(new CallbackListener<Bundle>() {

            @Override
            public void callback(int responseCode, Bundle extraInfo) {
                // A missing flag defaults to false, so only a flagged reset starts a fresh login,
                // and only after doLogin has stored an activity and a listener.
                boolean zteOrNubiaResetPwd = extraInfo.getBoolean("zteOrNubiaResetPwd",
                        false);
                if (zteOrNubiaResetPwd) {
                    if (mActivity != null && mLoginListener != null) {
                        doLogin(mActivity, mLoginListener);
                    }
                }
            }
        });
    }

    @Override
    public void doLogin(final Activity act, final Beldelin.LoginListener loginListener) {
        BeldelinUtil.logd(TAG, "login");
        mActivity = act;
        mLoginListener = loginListener;
        // An existing nubia session skips the login activity and goes straight to the Beldelin
        // server login.
        if (GameSdk.isLogined()) {
            String msg = String.format("账号:%s 昵称:%s 登录成功",
                    GameSdk.getLoginGameId(), GameSdk.getNickName());
            doBeldelinLogin(act, loginListener);
        } else {
            // Response 0 goes on to the server exchange, while code 22 and every other failure
            // report -2 to the listener, differing only in the message.
            GameSdk.openLoginActivity(act, new CallbackListener<Bundle>() {
                @Override
                public void callback(int responseCode, Bundle extraInfo) {
                    String msg;
                    if (responseCode == 0) {
                        msg = String.format("账号:%s 昵称:%s 登录成功",
                                GameSdk.getLoginGameId(), GameSdk.getNickName());
                        doBeldelinLogin(act, loginListener);
                    } else if (responseCode == 22) {
                        msg = "登录需要安装努比亚联运中心服务，无法获得安装和更新需要权限";
                        loginListener.onComplete(-2, msg, null);
                    } else {
                        msg = "登录失败,responseCode:" + responseCode;
                        loginListener.onComplete(-2, msg, null);
                    }
                    BeldelinUtil.logd(TAG, msg);
                }
            });
        }
    }

    /**
     * Exchanges the nubia uid, game id and session for a Beldelin account through thirdPartyLogin.
     */
    public void doBeldelinLogin(Activity act, final Beldelin.LoginListener loginListener) {
        // All three values come from the current SDK session, so this must only run after the SDK
        // reports a logged-in user.
        String uid = GameSdk.getLoginUid();
        String game_id = GameSdk.getLoginGameId();
        String session_id = GameSdk.getSessionId();
        List<String> params = new ArrayList<String>();
        // Each entry is a pre-formed key":"value fragment that BeldelinUtil.listToJson assembles
        // into the login payload.
        params.add("appid\":\"" + appId);
        params.add("uid\":\"" + uid);
        params.add("game_id\":\"" + game_id);
        params.add("session_id\":\"" + session_id);
        String paramStr = BeldelinUtil.listToJson(params);
        // The progress dialog opened here is hidden first thing in the completion callback, on
        // success and on failure alike.
        BeldelinToastUtil.showProgressDialog(act, "", "加载中……");
        Beldelin.thirdPartyLogin(act, paramStr, "nubia", Beldelin.isDebug(), new Beldelin.RegistListener() {
            @Override
            public void onComplete(int code, String msg, BeldelinEntity entity) {
                BeldelinToastUtil.hideProgressDialog();
                // When the login succeeds and real-name verification is required, the login result
                // is held back here. realNameListener reports it later through mLoginListener,
                // which is the same listener doLogin stored. The handler never reads message.obj.
                if (code == 0 && BeldelinUtil.isNeedRealName()) {
                    Message message = Message.obtain();
                    message.obj = entity;
                    message.what = 1;
                    realnameHander.sendMessage(message);
                } else {
                    // On this path the listener hears the result before the indulge check runs;
                    // isCertification picks whether the check reads the entity's indulge field or
                    // the raw third-party data.
                    if (loginListener != null) {
                        loginListener.onComplete(code, msg, entity);
                        if (BeldelinUtil.isCertification()) {
                            checkVerifiedInfo(entity);
                        } else {
                            checkVerifiedInfoChannel(entity);
                        }
                    }
                }
            }
        });
    }

    /**
     * 直接从third 返回的 data 里进行判断
     * @param entity
     */
    private void checkVerifiedInfoChannel(BeldelinEntity entity) {
        try{
            // Empty third-party data, or data without an indulge key, leaves indulge time
            // untouched; any parse error is caught and only logged.
            if (TextUtils.isEmpty(entity.getThirdPartyData())) {
                return;
            }
            JSONObject object = new JSONObject(entity.getThirdPartyData());
            if(!object.has("indulge")){
                return;
            }
            // String.valueOf lets indulge be stored as a number or as a string, so 3 and "3" both
            // skip setIndulgeTime; every other value calls it.
            if ("3".equals(String.valueOf(object.get("indulge")))) {
                BeldelinUtil.logd(TAG, "实名认证成功，成年人");
            } else {
                BeldelinUtil.logd(TAG, "实名认证失败，成年人");
                beldelinProxy.setIndulgeTime(entity);
            }
        }catch (Exception e){
            BeldelinUtil.logd(TAG, e.getMessage());
        }
    }
    
    /**
     * 直接从kunlun登录接口的entity返回进行判断
     * @param entity
     */
    private void checkVerifiedInfo(BeldelinEntity entity) {
        try{
            // Applies the same rule as checkVerifiedInfoChannel, but to the indulge field returned
            // by the Beldelin login itself.
            if (TextUtils.isEmpty(entity.getIndulge())) {
                return;
            }
            if ("3".equals(String.valueOf(entity.getIndulge()))) {
                BeldelinUtil.logd(TAG, "实名认证成功，成年人");
            } else {
                BeldelinUtil.logd(TAG, "实名认证失败，成年人");
                beldelinProxy.setIndulgeTime(entity);
            }
        }catch (Exception e){
            BeldelinUtil.logd(TAG, e.getMessage());
        }
    }

    /**
     * A message with what 1 opens the real-name dialog; any other value dismisses it, and
     * realNameListener sends 2 after a successful check. The no-argument Handler constructor binds
     * to the looper of the thread that creates this object.
     */
    Handler realnameHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                showRealName();
            } else {
                if (mActivity != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        }

    };

    private void showRealName(){
        if (mActivity == null){
            return;
        }
        // Each call builds a new dialog and replaces the field, so closeDialog and the handler
        // only ever act on the latest one.
        dialog = new BeldelinLoginAppDialog(mActivity, null);
        dialog.isFromPurchase = true;
        // Consuming the back key means the prompt cannot be closed with it; every other key is
        // passed on.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        // A finishing activity gets no dialog, so realNameListener is attached only when the
        // prompt is really shown.
        if (!mActivity.isFinishing()) {
            dialog.show();
            dialog.showRealName(realNameListener);
        }
    }

    /**
     * Finishes the login that doBeldelinLogin held back. Code 0 reports success with the stored
     * user entity. On failure, the type from getTypeFromMark2(1000) decides: 2, 7 and 6 still
     * report code 0 with the user entity, and 1 reports -102 with no entity. Any other type leaves
     * the listener uncalled and the dialog open.
     */
    Beldelin.DialogListener realNameListener = new Beldelin.DialogListener() {
        @Override
        public void onComplete(int code, String msg) {
            if (code == 0) {
                // This message and closeDialog both dismiss the dialog; closeDialog runs first,
                // and the handler's isShowing check then finds nothing to dismiss.
                Message message2 = Message.obtain();
                message2.what = 2;
                realnameHander.sendMessage(message2);
                mLoginListener.onComplete(code, msg, Beldelin.getUserEntity());
                checkVerifiedInfo(Beldelin.getUserEntity());
                closeDialog();
            } else {
                String type = BeldelinUtil.getTypeFromMark2(1000);
                if ("2".equals(type) || "7".equals(type) || "6".equals(type)){
                    mLoginListener.onComplete(0, "login success", Beldelin.getUserEntity());
                    checkVerifiedInfo(Beldelin.getUserEntity());
                    closeDialog();
                }
                if ("1".equals(type)){
                    mLoginListener.onComplete(-102, "登录失败，需要实名认证", null);
                    closeDialog();
                }
            }
        }
    };

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void reLogin(Activity act, Beldelin.LoginListener loginListener) {
        BeldelinUtil.logd(TAG, "relogin");
        // Logging out and logging back in is left wholly to the SDK; nothing is reported through
        // the listener here.
        GameSdk.logoutNubliaAndLogin(act);
    }

    @Override
    public void purchase(final Activity act, final String itemName, int price, final int appRate, String regstr, final Beldelin.PurchaseDialogListener purchaseDialogListener) {
        BeldelinUtil.logd(TAG, "purchase:" + itemName + "," + price + "," + appRate + "," + regstr);
        // Hands regstr and the purchase listener to the platform before the order request, which
        // only begins once the progress dialog is up.
        Beldelin.prepareSingleChannelPurchase(act, regstr, purchaseDialogListener);
        BeldelinToastUtil.showProgressDialog(act, "", "加载中……");
        // Dividing by 100.0 turns price into a decimal string: 1999 gives 19.99 and 600 gives 6.0.
        // The same string later fills both amount and price in doPay.
        final String amount = String.valueOf(price / 100.0);
        BeldelinUtil.logd(TAG, "amount:" + amount);
        List<String> argument = new ArrayList<String>();
        timeStamp = String.valueOf(System.currentTimeMillis());
        argument.add("app_id\":\"" + appId);
        argument.add("uid\":\"" + GameSdk.getLoginUid());
        argument.add("amount\":\"" + amount);
        argument.add("product_name\":\"" + itemName);
        argument.add("product_des\":\"" + itemName);
        argument.add("number\":\"1");
        argument.add("data_timestamp\":\"" + timeStamp);
        // These fragments are attached as extra order data before getOrder asks the server for a
        // nubia order.
        Beldelin.setPayOrderExt(argument);
        BeldelinUtil.logd(TAG, "argument:" + argument.toString());
        Beldelin.getOrder("nubia", new Beldelin.GetOrderListener() {
            @Override
            public void onComplete(int responseCode, String msg, BeldelinDataEntity entity) {
                BeldelinToastUtil.hideProgressDialog();
                if (responseCode == 0) {
                    String data = entity.getData();
                    try {
                        // The order data must hold order_id and sign; a missing key throws
                        // JSONException, which is reported as -1 with a toast.
                        JSONObject jsonObject = BeldelinUtil.parseJson(data);
                        final String orderId = jsonObject.getString("order_id");
                        final String sign = jsonObject.getString("sign");
                        BeldelinUtil.logd(TAG, "sign:" + sign);
                        // runOnUiThread sends doPay to the activity's UI thread, whatever thread
                        // the order callback arrives on.
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doPay(act, itemName, amount, appRate, orderId, sign, purchaseDialogListener);
                            }
                        });
                    } catch (JSONException e) {
                        BeldelinToastUtil.showMessage(act, "生成订单失败，请稍后再试");
                        purchaseDialogListener.onComplete(-1, "生成订单失败，请稍后再试");
                    }
                } else {
                    BeldelinToastUtil.showMessage(act, msg);
                    purchaseDialogListener.onComplete(responseCode, msg);
                }
            }
        });
    }

    @Override
    public void purchase(final Activity act, String productCode, final String itemName, int price, int appRate, String regstr, final Beldelin.PurchaseDialogListener purchaseDialogListener) {
        // Ignores productCode and behaves exactly like the overload above.
        purchase(act, itemName, price, appRate, regstr, purchaseDialogListener);
    }

    private void doPay(final Activity act, String itemName, String amount, int appRate, final String orderId, String sign,
                       final Beldelin.PurchaseDialogListener purchaseDialogListener) {
        // Builds the SDK payment request from the live session, the server's order id and sign,
        // appKey from init, and the amount and timestamp from purchase; the quantity is always 1.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token_id", GameSdk.getSessionId());
        params.put("uid", GameSdk.getLoginUid());
        params.put("app_id", "" + appId);
        params.put("amount", "" + amount);
        params.put("price", "" + amount);
        params.put("number", "1");
        params.put("product_name", itemName);
        params.put("product_des", itemName);
        params.put("cp_order_id", orderId);
        params.put("app_key", appKey);
        params.put("cp_order_sign", sign);
        params.put("data_timestamp", timeStamp);
        params.put("game_id",GameSdk.getLoginGameId());
        GameSdk.doPay(act, params, new CallbackListener<String>() {
            @Override
            public void callback(int responseCode, String msg) {
                BeldelinUtil.logd(TAG, "responseCode:" + responseCode + ";msg:" + msg);
                // Only 0 also notifies the proxy-wide purchaseListener with the order id; 10001
                // reaches the dialog listener as -1, and any other code as -2 with the raw code
                // and message.
                if (responseCode == 0) {
                    purchaseDialogListener.onComplete(0, msg);
                    BeldelinToastUtil.showMessage(act, "充值完成");
                    if (beldelinProxy.purchaseListener != null){
                        beldelinProxy.purchaseListener.onComplete(0, orderId);
                    }
                }  else if(responseCode == 10001){
                    purchaseDialogListener.onComplete(-1, "支付取消：" + msg);
                } else  {
                    purchaseDialogListener.onComplete(-2, "支付失败,responseCode:" + responseCode + ",msg:" + msg);
                }
            }

        });
    }

    @Override
    public void exit(Activity activity, Beldelin.ExitCallback exitCallback) {
        // The callback is only stored here; it fires from the quit listener set in init, right
        // before System.exit.
        this.exitCallback = exitCallback;
        BeldelinUtil.logd(TAG, "exit");
        GameSdk.openExitActivity(activity);
    }

    @Override
    public void onCreate(Application application) {
        BeldelinUtil.logd(TAG, "onCreate");

    }

    @Override
    public void onStop(Activity activity) {
        BeldelinUtil.logd(TAG, "onStop");
        // Paired with onResume: the hide broadcast goes out when the activity stops, and the show
        // broadcast when it comes back.
        GameSdk.sendHidebroadcast(activity);
    }

    @Override
    public void onResume(Activity activity) {
        BeldelinUtil.logd(TAG, "onResume");
        GameSdk.sendShowbroadcast(activity);
    }

    @Override
    public void onPause(Activity activity) {
        BeldelinUtil.logd(TAG, "onPause");
    }

    @Override
    public void onRestart(Activity activity) {
        BeldelinUtil.logd(TAG, "onRestart");
    }

    @Override
    public void onDestroy(Activity activity) {
        BeldelinUtil.logd(TAG, "onDestroy");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only logs the result; nothing is forwarded to GameSdk.
        BeldelinUtil.logd(TAG, "onActivityResult: requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
    }

}
