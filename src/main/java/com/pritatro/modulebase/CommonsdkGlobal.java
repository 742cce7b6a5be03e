/*
 * Holds static settings and the current EventData shared by the reporting code. initConfig sets
 * isDebug from the manifest; the getter and setter hold one event at a time.
 */
package com.pritatro.modulebase;

import android.content.Context;

import com.pritatro.modulebase.data.EventData;
import com.pritatro.utils.ManifestUtil;

/**
 * Process-wide values shared by the reporting calls.
 */
public class CommonsdkGlobal {

    public static String sdkVersion = "1.0.0";

    public static boolean isDebug = false;

    public static boolean isSwiftSdk = false;

    public static String appsFlyerUID = "";

    public static String trace_id = "";

    /**
     * Null until setEventData is called.
     */
    private static EventData eventData;

    /**
     * isDebug follows the "Beldelin.debugMode" meta-data.
     */
    public static void initConfig(Context context) {
        // Only the exact text "true" turns debug on; a missing key reads as "", which gives false.
        isDebug = "true".equals(ManifestUtil.getMetaString(context, "Beldelin.debugMode"));
    }

    public static EventData getEventData() {
        return eventData;
    }

    public static void setEventData(EventData data) {
        eventData = data;
    }
}
