package com.pritatro.conversion.proxy;

import android.app.Activity;
import android.util.Log;

import com.pritatro.modulebase.data.EventData;

/**
 * Stand-in for the ad-conversion SDK (media attribution, an ad service not part of this project):
 * it logs what it is given.
 */
public class ConversionAdManager {
    private static final String TAG = "ConversionAdManager";

    public static void init(Activity activity, AdInitConfig config) {
        Log.i(TAG, "init afid:" + (config == null ? null : config.getAfid()));
    }

    public static void initDelay(Activity activity, AdInitConfig config) {
        Log.i(TAG, "initDelay afid:" + (config == null ? null : config.getAfid()));
    }

    public static void onActivityResume(Activity activity) {
        Log.i(TAG, "onActivityResume " + activity);
    }

    public static void onActivityPause(Activity activity) {
        Log.i(TAG, "onActivityPause " + activity);
    }

    public static void reportEvent(EventData eventData) {
        Log.i(TAG, "reportEvent " + eventData.getDataType());
    }
}
