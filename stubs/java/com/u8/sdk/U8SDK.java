package com.u8.sdk;

import android.content.Intent;

/** Stand-in for the maowan (U8 / Kaopu) game SDK (a sign-in and billing service, not part of this project). */
/* The lifecycle hooks: nothing to do in the stand-in. */
public class U8SDK {
    private static final U8SDK instance = new U8SDK();

    public static U8SDK getInstance() {
        return instance;
    }

    public void onStart() { }
    public void onStop() { }
    public void onResume() { }
    public void onPause() { }
    public void onRestart() { }
    public void onDestroy() { }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    public void onNewIntent(Intent intent) { }
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) { }
}
