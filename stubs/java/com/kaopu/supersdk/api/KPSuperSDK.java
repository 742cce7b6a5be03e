package com.kaopu.supersdk.api;

import android.content.Intent;

/** Stand-in for the maowan (U8 / Kaopu) game SDK (a sign-in and billing service, not part of this project). */
public class KPSuperSDK {
    public static void onNewIntent(Intent intent) {
    }
}
