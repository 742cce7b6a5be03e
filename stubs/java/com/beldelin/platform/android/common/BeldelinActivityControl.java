package com.beldelin.platform.android.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the platform's activity control (the maker's SDK is not part of this project): the
 * logic one BeldelinActivity runs, with that activity in {@link #activity}.
 */
public class BeldelinActivityControl {
    protected Activity activity;

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
