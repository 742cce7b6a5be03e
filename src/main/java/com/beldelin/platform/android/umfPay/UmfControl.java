/*
 * Runs one UMF payment inside a Beldelin controlled activity. The constructor fills a UmfRequest
 * from the server order and picks a channel. onCreate initializes the UMF plugin and starts the
 * payment, and onActivityResult maps the returned code to Beldelin.purchaseClose and the purchase
 * listener. The channel comes from UmfIAP's static value, which this class clears once a result
 * arrives.
 */
package com.beldelin.platform.android.umfPay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.beldelin.platform.android.common.BeldelinActivityControl;
import com.umf.pay.plugin.UmfPayment;
import com.umf.pay.sdk.UmfRequest;

class UmfControl extends BeldelinActivityControl {

    private String payInfo;
    private String orderId;
    private boolean isDebug;

    private static final String TAG = "beldelinUmfControl";

    private UmfRequest request;

    /**
     * The channel is whatever UmfIAP.purchase stored. Any value other than "wx" or "alipay",
     * including an empty one, is sent as "upay".
     */
    UmfControl(String merId, String payInfo, String orderId, String tradeNo, String amount, String sign, boolean isDebug) {
        this.payInfo = payInfo;
        this.orderId = orderId;
        this.isDebug = isDebug;

        request = new UmfRequest();
        request.merId = merId;
        request.tradeNo = tradeNo;
        request.amount = amount;
        request.sign = sign;

        request.channel = UmfIAP.getChannel();
        if (!request.channel.equals("wx") && !request.channel.equals("alipay")) {
            request.channel = "upay";
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The plugin is configured and initialized with the application before pay launches its
        // screen from the controlled activity.
        UmfPayment.setDebug(isDebug);
        UmfPayment.init(this.activity.getApplication());
        BeldelinUtil.logd(TAG, "request:" + request);
        UmfPayment.pay(this.activity, request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BeldelinUtil.logd(TAG, "onActivityResult:" + requestCode + ":resultCode:" + resultCode + ":data:" + data);
        String payCode = "";
        String payMsg = "";
        // Code and message are read only for request code 6568 with non-null data. Otherwise both
        // stay empty, and the result falls to the final branch as failure code 1.
        if (requestCode == 6568 && data != null) {
            payCode = data.getStringExtra("code");
            payMsg = data.getStringExtra("msg");
            BeldelinUtil.logd(TAG, "payCode:" + payCode + ":payMsg:" + payMsg);
        }
        // The shared channel is cleared and the activity finished before any outcome is reported,
        // whichever branch follows.
        UmfIAP.setChannel("");
        activity.finish();
        if ("040406".equals(payCode)) {//支付取消
            Beldelin.purchaseClose(999, this.payInfo);
        } else if ("0000".equals(payCode)) {//支付成功
            if (!TextUtils.isEmpty(payMsg))
                BeldelinToastUtil.showMessage(activity, payMsg);

            // Only on success does the purchase listener get code 0 with the server's order id,
            // and only if both exist. After that purchaseClose reports 0.
            if (BeldelinProxy.getInstance().purchaseListener != null && this.orderId != null) {
                BeldelinProxy.getInstance().purchaseListener.onComplete(0, this.orderId);
            }
            Beldelin.purchaseClose(0, "umf purchase success");
        } else {
            Beldelin.purchaseClose(1, "umf purchase finish");//其他情况视为失败
        }
    }

}
