/*
 * Stores the application context of whatever context init receives.
 */
package com.pritatro.utils;

import android.content.Context;

public class ResUtils {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
