package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Context;

import com.pritatro.utils.EncodeUtil;
import com.pritatro.utils.PhoneUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the maker's account and payment platform (a sign-in and billing service, not part
 * of this project). thirdPartyLogin answers with a user computed from the channel's token (or the
 * failure a test sets), getOrder with a new order, and purchaseClose ends the current purchase
 * through the listener that prepareSingleChannelPurchase stored.
 */
public class Beldelin {

    public interface initCallback {
        void onComplete(int code, String msg);
    }

    public interface LoginListener {
        void onComplete(int code, String msg, BeldelinEntity entity);
    }

    public interface RegistListener {
        void onComplete(int code, String msg, BeldelinEntity entity);
    }

    public interface GetOrderListener {
        void onComplete(int code, String msg, BeldelinDataEntity entity);
    }

    public interface PurchaseDialogListener {
        void onComplete(int code, String msg);
    }

    public interface DialogListener {
        void onComplete(int code, String msg);
    }

    public interface ExitCallback {
        void onComplete();

        void onNodialog();
    }

    public interface LogoutListener {
        void onLogout(String msg);
    }

    public interface PurchaseListener {
        void onComplete(int code, String msg);
    }

    public interface UserInfoListener {
        void callBack(int code, String action, String details);
    }

    private static BeldelinEntity user;
    private static List<String> payOrderExt = new ArrayList<>();
    private static PurchaseDialogListener purchaseDialogListener;
    private static String partnersOrderId = "";
    private static String orderId = "";
    private static int orderCount = 0;
    private static UserInfoListener userInfoListener;

    /** Only a test sets this: thirdPartyLogin then fails with this code and no user. */
    public static int loginError = 0;

    public static boolean isDebug() {
        return "true".equals(String.valueOf(BeldelinProxy.getInstance().getMetaData().get("Beldelin.debugMode")));
    }

    public static String getProductId() {
        Object id = BeldelinProxy.getInstance().getMetaData().get("Beldelin.productId");
        return id == null ? "" : String.valueOf(id);
    }

    public static String getServerId() {
        return BeldelinProxy.getInstance().serverId;
    }

    public static BeldelinEntity getUserEntity() {
        return user;
    }

    public static void setUser(BeldelinEntity entity) {
        user = entity;
    }

    public static void logout(Activity activity) {
        user = null;
    }

    public static UserInfoListener getUserInfoListener() {
        return userInfoListener;
    }

    public static boolean hasTwitterSdk() {
        try {
            Class.forName("com.twitter.sdk.android.core.Twitter");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Signs the channel's user in: the token must be a JSON object, and the same channel and token
     * fields always give the same user id.
     */
    public static void thirdPartyLogin(Context context, String token, String channel, boolean debug, RegistListener listener) {
        if (loginError != 0) {
            listener.onComplete(loginError, "login failed", null);
            return;
        }
        JSONObject fields;
        try {
            fields = new JSONObject(token);
        } catch (Exception e) {
            listener.onComplete(-1, "invalid token", null);
            return;
        }
        String uid = EncodeUtil.md5(channel + "|" + fields).substring(0, 16);
        String third = "{\"sdk_open_id\":\"" + uid + "\",\"channel\":\"" + channel + "\"}";
        BeldelinEntity entity = new BeldelinEntity(uid, channel + "_" + uid.substring(0, 6), EncodeUtil.md5(uid + "|" + System.nanoTime()), channel, third);
        user = entity;
        listener.onComplete(0, "login success", entity);
    }

    /** The device's guest token for the platform's own login. */
    static String guestToken(Context context) {
        return "{\"device_id\":\"" + PhoneUtil.getAndroidID(context) + "\"}";
    }

    public static void setPayOrderExt(List<String> ext) {
        payOrderExt = new ArrayList<>(ext);
    }

    public static void prepareSingleChannelPurchase(Activity activity, String ext, PurchaseDialogListener listener) {
        partnersOrderId = ext;
        purchaseDialogListener = listener;
    }

    public static String getPartenersOrderId() {
        return partnersOrderId;
    }

    /** The id of the order getOrder made last. */
    public static String getOrderId() {
        return orderId;
    }

    /**
     * Makes a new server order for the current user: order_id, trade_no and sign, with the order
     * extension fields set before it. No user gives -3.
     */
    public static void getOrder(String channel, GetOrderListener listener) {
        if (user == null) {
            listener.onComplete(-3, "not logged in", null);
            return;
        }
        try {
            JSONObject order = new JSONObject(BeldelinUtil.listToJson(payOrderExt));
            orderId = Beldelin.getProductId() + System.currentTimeMillis() + (++orderCount);
            order.put("order_id", orderId);
            order.put("trade_no", channel + orderId);
            order.put("uid", user.getUserId());
            StringBuilder signed = new StringBuilder();
            for (Iterator<String> keys = order.keys(); keys.hasNext(); ) {
                String key = keys.next();
                signed.append(key).append('=').append(order.get(key)).append('&');
            }
            order.put("sign", EncodeUtil.md5(signed.toString()));
            listener.onComplete(0, "ok", new BeldelinDataEntity(order.toString()));
        } catch (Exception e) {
            listener.onComplete(-2, "order failed:" + e.getMessage(), null);
        }
    }

    public static void purchaseClose(int code, String msg) {
        PurchaseDialogListener listener = purchaseDialogListener;
        purchaseDialogListener = null;
        if (listener != null) {
            listener.onComplete(code, msg);
        }
    }

    public static void purchaseClose(String msg) {
        purchaseClose(-1, msg);
    }
}
