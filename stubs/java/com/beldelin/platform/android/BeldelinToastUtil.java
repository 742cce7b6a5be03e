package com.beldelin.platform.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Stand-in for the platform's toast and progress helpers (the maker's SDK is not part of this
 * project). Each runs on the main thread.
 */
public class BeldelinToastUtil {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    private static ProgressDialog progress;

    public static void showMessage(final Context context, final String msg) {
        handler.post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }

    public static void showProgressDialog(final Context context, final String title, final String msg) {
        handler.post(() -> {
            if (progress != null) progress.dismiss();
            progress = ProgressDialog.show(context, title, msg);
        });
    }

    public static void hideProgressDialog() {
        handler.post(() -> {
            if (progress != null) progress.dismiss();
            progress = null;
        });
    }
}
