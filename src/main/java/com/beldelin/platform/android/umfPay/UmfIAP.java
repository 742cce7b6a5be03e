/*
 * Starts a UMF purchase. It resolves the merchant id and pay type from metadata, attaches them
 * with the amount and goods name as order extras, and requests an order from the Beldelin server.
 * The order data holds either a url, which is opened in a view intent, or a trade number, order id
 * and sign, which are handed to a UmfControl activity. CHANNEL is static state shared with
 * UmfControl: purchase sets it to the pay type, and it is reset when the purchase ends here or
 * when UmfControl gets its result.
 */
package com.beldelin.platform.android.umfPay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.beldelin.platform.android.common.BeldelinActivityUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UmfIAP {
    private static final String TAG = "beldelinUmfIAP";
    /**
     * Holds the pay type of the purchase being run. It is set by purchase and cleared when that
     * purchase ends.
     */
    private static String CHANNEL = "";

    public static String getChannel() {
        return CHANNEL;
    }

    static void setChannel(String channel) {
        CHANNEL = channel;
    }

    /**
     * The payType argument is replaced by the Beldelin.umf_paytype metadata entry whenever that
     * key is present.
     */
    public static void purchase(final Context context, final String product_name, final String product_price, String payType) {

        BeldelinToastUtil.showProgressDialog(context, "", "加载中……");
        // For product name "Gem" and price "6.00", payInfo is "Gem/6.00". It is passed to
        // purchaseClose when the order request fails, and by UmfControl on cancel.
        final String payInfo = product_name + "/" + product_price;//自定义字段
        String merId = "";
        // A parsed value of 0 falls back to a fixed string. Any other number is used in decimal
        // form, so 12345 becomes "12345".
        int merId_ = BeldelinUtil.parseInt(BeldelinProxy.getInstance().getMetaData().get("Beldelin.umf_merId"));//商户编号
        if (merId_ == 0) {
            merId = "UMF_MER_ID_PLACEHOLDER";
        } else {
            merId = merId_ + "";
        }
        final String paramsMerId = merId;

        final boolean isDebug = BeldelinProxy.getInstance().getMetaData().getBoolean("Beldelin.debugMode");

        //支付类型
        if (BeldelinProxy.getInstance().getMetaData().containsKey("Beldelin.umf_paytype")) {
            payType = BeldelinProxy.getInstance().getMetaData().getString("Beldelin.umf_paytype");
        }

        setChannel(payType);
        List<String> payExt = new ArrayList<String>();

        // Entries use the key":"value form that the other JSON-building helpers take. For example,
        // pay type "wx" gives paytype":"wx.
        payExt.add("mer_id\":\"" + paramsMerId);
        payExt.add("paytype\":\"" + payType);
        payExt.add("amount\":\"" + product_price);
        payExt.add("goods_inf\":\"" + product_name);
        Beldelin.setPayOrderExt(payExt);


        Beldelin.getOrder("umf", new Beldelin.GetOrderListener() {
            @Override
            public void onComplete(int resultCode, String message, BeldelinDataEntity beldelinDataEntity) {
                // The progress dialog shown at the start is hidden first, whatever the result
                // code.
                BeldelinToastUtil.hideProgressDialog();
                if (resultCode == 0) {
                    String dataString = beldelinDataEntity.getData();
                    try {
                        JSONObject result = BeldelinUtil.parseJson(dataString);
                        // With a url, the payment page opens in a view intent, and the purchase is
                        // closed at once with code 0 and no wait for the payment outcome.
                        if (result.has("url")) {
                            String url = result.getString("url");//第三方支付窗口
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(intent);
                            setChannel("");
                            Beldelin.purchaseClose(resultCode, "open h5 payment windows");
                        } else {
                            // If any of these three fields is missing, getString throws
                            // JSONException. The catch turns that into a toast and purchaseClose
                            // with -1.
                            String trade_no = result.getString("trade_no");//联动订单号
                            String order_id = result.getString("order_id");//计费订单号
                            String sign = result.getString("sign");
                            UmfControl umfControl = new UmfControl(paramsMerId, payInfo, order_id, trade_no, product_price, sign, isDebug);
                            BeldelinActivityUtil.start(context, umfControl);
                        }
                    } catch (JSONException e) {
                        setChannel("");
                        BeldelinToastUtil.showMessage(context, "生成订单失败，请稍后再试");
                        Beldelin.purchaseClose(-1, "umfPurchase create order error");
                    }
                } else {
                    setChannel("");
                    // A toast is shown only for positive codes other than 999. Negative codes and
                    // 999 close silently, and every failure closes with payInfo as the message.
                    if (resultCode > 0 && resultCode != 999) {
                        BeldelinToastUtil.showMessage(context, message);
                    }
                    Beldelin.purchaseClose(resultCode, payInfo);
                }
            }
        });
    }


}
