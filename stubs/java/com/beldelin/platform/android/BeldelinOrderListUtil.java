package com.beldelin.platform.android;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's order verification (the maker's billing service is not part of this
 * project): it keeps each store purchase handed to it.
 */
public class BeldelinOrderListUtil {
    private static final BeldelinOrderListUtil instance = new BeldelinOrderListUtil();
    public final List<Bundle> purchases = new ArrayList<>();

    public static BeldelinOrderListUtil getInstance(Context context) {
        return instance;
    }

    public synchronized void platFormPurchase(Bundle purchase) {
        Log.i("BeldelinOrderList", "platFormPurchase " + purchase);
        purchases.add(purchase);
    }

    public void doUnFinishedPurchase() {
        Log.i("BeldelinOrderList", "doUnFinishedPurchase");
    }
}
