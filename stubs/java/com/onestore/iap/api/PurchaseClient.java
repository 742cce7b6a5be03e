/*
 * Listeners are called synchronously, before each call returns, whereas the real client answers
 * later through ONE store's service and through activity results.
 */
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ONE store's IAP client (a billing service, not part of this project). It connects
 * and supports billing at once; a purchase answers "user canceled" (code 1) unless a test sets
 * {@link #paid}, when it answers a purchase that stays unconsumed until consumeAsync.
 */
public class PurchaseClient {
    private static final String TAG = "onestore.stand-in";

    /** Only a test sets this: purchases then succeed. */
    public static boolean paid = false;

    private static final List<PurchaseData> unconsumed = new ArrayList<>();
    private int count = 0;

    public interface ErrorListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends ErrorListener {
        void onSuccess();
    }

    public interface QueryProductsListener extends ErrorListener {
        void onSuccess(List<ProductDetail> productDetails);
    }

    public interface PurchaseFlowListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface QueryPurchaseListener extends ErrorListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface LoginFlowListener extends ErrorListener {
        void onSuccess();
    }

    private final String publicKey;

    public PurchaseClient(Context context, String publicKey) {
        this.publicKey = publicKey;
    }

    public void connect(ServiceConnectionListener listener) {
        listener.onConnected();
    }

    public void terminate() {
        Log.i(TAG, "terminate");
    }

    public static void launchUpdateOrInstallFlow(Activity activity) {
        Log.i(TAG, "launchUpdateOrInstallFlow");
    }

    public void isBillingSupportedAsync(int apiVersion, BillingSupportedListener listener) {
        listener.onSuccess();
    }

    public void queryProductsAsync(int apiVersion, ArrayList<String> productIds, String productType, QueryProductsListener listener) {
        List<ProductDetail> details = new ArrayList<>();
        // A detail is returned for every requested id, known or not, and productType is ignored;
        // the real query returns only products registered in the store.
        for (String id : productIds) details.add(new ProductDetail(id));
        listener.onSuccess(details);
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId, String productName,
                                        String productType, String developerPayload, String gameUserId, boolean promotionApplicable,
                                        PurchaseFlowListener listener) {
        if (!paid) {
            listener.onError(new IapResult(1, "user canceled"));
            return;
        }
        String orderId = "ONESTORE" + System.currentTimeMillis() + (++count);
        PurchaseData data = new PurchaseData(productId, developerPayload,
                "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId + "\",\"developerPayload\":\"" + developerPayload + "\"}",
                Integer.toHexString((publicKey + orderId).hashCode()));
        synchronized (unconsumed) {
            unconsumed.add(data);
        }
        listener.onSuccess(data);
    }

    public void queryPurchasesAsync(int apiVersion, String productType, QueryPurchaseListener listener) {
        List<PurchaseData> list;
        synchronized (unconsumed) {
            list = new ArrayList<>(unconsumed);
        }
        listener.onSuccess(list, productType);
    }

    public void consumeAsync(int apiVersion, PurchaseData purchaseData, ConsumeListener listener) {
        boolean removed;
        synchronized (unconsumed) {
            // PurchaseData does not override equals, so only the very object handed out by a
            // purchase or query is matched here.
            removed = unconsumed.remove(purchaseData);
        }
        if (removed) listener.onSuccess(purchaseData);
        else listener.onError(new IapResult(8, "item not owned"));
    }

    public void launchLoginFlowAsync(int apiVersion, Activity activity, int requestCode, LoginFlowListener listener) {
        listener.onSuccess();
    }

    /**
     * This is always false because no Intent is read here, unlike the real method, which parses
     * the payment screen's result.
     */
    public boolean handlePurchaseData(Intent data) {
        return false;
    }

    public boolean handleLoginData(Intent data) {
        return false;
    }
}
