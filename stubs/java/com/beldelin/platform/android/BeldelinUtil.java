package com.beldelin.platform.android;

import android.content.Context;
import android.util.Log;

import com.pritatro.utils.ManifestUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for the platform's helpers (the maker's account and payment SDK is not part of this
 * project).
 */
public class BeldelinUtil {

    public static void logd(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** Application meta-data as text, "" when absent. */
    public static String getMetadata(Context context, String key) {
        return ManifestUtil.getMetaString(context, key);
    }

    /**
     * Joins key":"value fragments into a JSON object text: ["a\":\"1", "b\":\"2"] gives
     * {"a":"1","b":"2"}.
     */
    public static String listToJson(List<String> list) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append('"').append(list.get(i)).append('"');
        }
        return sb.append('}').toString();
    }

    public static JSONObject parseJson(String json) throws JSONException {
        return new JSONObject(json);
    }

    /** An int from a number or numeric text; 0 for anything else. */
    public static int parseInt(Object value) {
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String readPrefs(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void savePrefs(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * The current user's real-name type as the platform reports it: "3" a verified adult (the
     * stand-in's users), "1" not verified, "2", "6" and "7" the kinds of minor. Only a test sets
     * another.
     */
    public static String realNameType = "3";

    /** Every user but a verified adult is asked for real-name verification. */
    public static boolean isNeedRealName() {
        return !"3".equals(realNameType);
    }

    public static boolean isCertification() {
        return false;
    }

    /** The real-name type of the current user. */
    public static String getTypeFromMark2(int mark) {
        return realNameType;
    }
}
