package com.beldelin.platform.android.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the platform's host activity (the maker's SDK is not part of this project): it runs
 * the control BeldelinActivityUtil.start handed over and passes it its results.
 */
public class BeldelinActivity extends Activity {
    private BeldelinActivityControl control;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        control = BeldelinActivityUtil.pending;
        BeldelinActivityUtil.pending = null;
        if (control == null) {
            finish();
            return;
        }
        control.activity = this;
        control.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (control != null) {
            control.onActivityResult(requestCode, resultCode, data);
        }
    }
}
