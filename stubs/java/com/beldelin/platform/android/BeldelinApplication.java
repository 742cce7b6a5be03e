package com.beldelin.platform.android;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the platform's application hooks (the maker's SDK is not part of this project):
 * onCreate reads the manifest, loads the channel's adapter and hands onCreate to it.
 */
public class BeldelinApplication {

    public static void onCreate(Application application) {
        BeldelinProxy proxy = BeldelinProxy.getInstance();
        proxy.load(application);
        if (proxy.getStub() != null) {
            proxy.getStub().onCreate(application);
        }
    }

    public static void attachBaseContext(Context context) {
        Log.i("BeldelinApplication", "attachBaseContext");
    }
}
