package com.beldelin.platform.android.common;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the platform's control launcher (the maker's SDK is not part of this project): it
 * starts a BeldelinActivity that runs the given control.
 */
public class BeldelinActivityUtil {
    static BeldelinActivityControl pending;

    public static void start(Context context, BeldelinActivityControl control) {
        pending = control;
        Intent intent = new Intent(context, BeldelinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
