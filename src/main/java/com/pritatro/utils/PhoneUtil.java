/*
 * Reads device identity and capacity for reporting: the Android id, IMEI, SIM country, operator
 * and state through TelephonyManager, and storage and memory sizes in whole megabytes. getIMEI is
 * the only method that catches failures.
 */
package com.pritatro.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class PhoneUtil {
    /**
     * 1,048,576 bytes. Sizes are divided with truncation, so 1,572,864 bytes gives 1.
     */
    private static final long MB = 1024 * 1024;

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The device IMEI where READ_PHONE_STATE is granted and the system still gives it, else "".
     */
    public static String getIMEI(Context context) {
        // Without the permission it returns "" at once and never asks for it.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            // Catching Throwable also covers a refused access and a system that lacks this call.
            String imei = telephony(context).getImei();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The SIM's country, or the locale's when there is no SIM, upper case.
     */
    public static String getCountryIso(Context context) {
        // An empty SIM value falls back to the locale's country, e.g. "us" becomes "US".
        String iso = telephony(context).getSimCountryIso();
        if (iso == null || iso.isEmpty()) {
            iso = Locale.getDefault().getCountry();
        }
        // Locale.ROOT keeps the upper-casing the same whatever the device language is.
        return iso.toUpperCase(Locale.ROOT);
    }

    public static long getRomTotalSizeM(Context context) {
        // Measures the data partition, not external storage.
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes() / MB;
    }

    public static long getRomAvailableSizeM(Context context) {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes() / MB;
    }

    public static long getTotalMemoryM(Context context) {
        // Total RAM the system reports, in MB.
        return memoryInfo(context).totalMem / MB;
    }

    public static long getAvailMemoryM(Context context) {
        return memoryInfo(context).availMem / MB;
    }

    /**
     * MCC and MNC of the SIM's operator, e.g. "46000", or "" without a SIM.
     */
    public static String getSimOperatorCode(Context context) {
        String code = telephony(context).getSimOperator();
        return code == null ? "" : code;
    }

    /**
     * Any state other than the five listed gives "unknown".
     */
    public static String getSimStateStr(Context context) {
        switch (telephony(context).getSimState()) {
            case TelephonyManager.SIM_STATE_ABSENT:
                return "absent";
            case TelephonyManager.SIM_STATE_READY:
                return "ready";
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                return "pin_required";
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                return "puk_required";
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                return "network_locked";
            default:
                return "unknown";
        }
    }

    /**
     * The service is looked up again on every call.
     */
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        return mi;
    }
}
