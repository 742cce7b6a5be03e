package com.beldelin.platform.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the platform's action tracking (the maker's service is not part of this project):
 * it logs each action.
 */
public class BeldelinTrackingUtills {
    private static final BeldelinTrackingUtills instance = new BeldelinTrackingUtills();

    public static BeldelinTrackingUtills getInstance(Context context) {
        return instance;
    }

    public void reportAction(String action, String value, String extra) {
        Log.i("BeldelinTracking", action + "|" + value + "|" + extra);
    }

    public String getSuccessTag(String action) {
        return action + "Success";
    }

    public String getErrTag(String action) {
        return action + "Err";
    }
}
