/*
 * Reads network facts from the device: local addresses by walking the network interfaces, Wi-Fi
 * state from the active network, and the mobile-data switch through reflection. Every method
 * catches its errors and answers "" or false instead of throwing.
 */
package com.pritatro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtil {

    public static String getIpV4() {
        return getIp(true);
    }

    public static String getIpV6() {
        return getIp(false);
    }

    /**
     * The first non-loopback address of that family on an interface that is up, or "".
     */
    private static String getIp(boolean v4) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down or loopback are skipped as a whole.
                if (!ni.isUp() || ni.isLoopback()) continue;
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address.isLoopbackAddress()) continue;
                    // The first match wins, in the order the interfaces and their addresses are
                    // listed.
                    if (v4 && address instanceof Inet4Address) return address.getHostAddress();
                    if (!v4 && address instanceof Inet6Address) {
                        String text = address.getHostAddress();
                        // The scope suffix is removed, so "fe80::1%wlan0" becomes "fe80::1".
                        int zone = text.indexOf('%');
                        return zone < 0 ? text : text.substring(0, zone);
                    }
                }
            }
        } catch (Exception e) {
            // Logged only, and the method then falls through to "".
            LogUtil.e("NetworkUtil", "getIp:" + e.getMessage());
        }
        return "";
    }

    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Only a connected active network of type Wi-Fi counts; mobile or other types give
            // false.
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether mobile data is switched on, read through the hidden getMobileDataEnabled by
     * reflection; false when it cannot be read.
     */
    public static boolean isMobileNetOpenedRef(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            // The method is hidden, so it has to be made accessible before invoke.
            method.setAccessible(true);
            // The result is unboxed here; a missing method or a failed invoke goes to the catch
            // and gives false.
            return (Boolean) method.invoke(cm);
        } catch (Throwable e) {
            return false;
        }
    }
}
